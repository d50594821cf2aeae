package com.syvolin.auntmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolin.auntmm.activity.LoginActivity;
import com.syvolin.auntmm.service.BaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** J1: a restart opens the login screen with the stored account, the service and image loader up. */
	@Test
	public void startsAtLoginWithStoredAccount() {
		AppHost.app().getSharedPreferences("settings_pref", Context.MODE_PRIVATE).edit()
				.putString("key_account", "13800000001").putString("key_password", "e10adc3949ba59abbe56e057f20f883e")
				.commit();
		AppHost.app().onCreate();
		Intent started = shadowOf(AppHost.app()).peekNextStartedService();
		assertEquals(BaseService.class.getName(), started.getComponent().getClassName());
		assertTrue(ImageLoader.getInstance().isInited());

		Activity login = AppHost.launch();

		assertTrue(login instanceof LoginActivity);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.phone)).getText().toString());
		assertEquals("******", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertNotNull(login.findViewById(R.id.content));
	}
}
