/*
 * Checks startup: stored credentials reach the login screen, and the update check reports and
 * broadcasts versions as the app expects. Both tests launch through AppHost, and the update test
 * controls which version is offered with UmengUpdateAgent.setOfferedUpdate.
 */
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
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.service.BaseService;
import com.syvolin.auntmm.umeng.UmengUpdater;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** J1: a restart opens the login screen with the stored account, the service and image loader up. */
	@Test
	public void startsAtLoginWithStoredAccount() {
		// Seeds the preferences a previous login would have left, before onCreate reads them.
		AppHost.app().getSharedPreferences("settings_pref", Context.MODE_PRIVATE).edit()
				.putString("key_account", "13800000001").putString("key_password", "e14fcd72fc01736928c70c08a0328de5")
				.commit();
		// Running onCreate again lets it pick up the seeded preferences and record its service
		// start.
		AppHost.app().onCreate();
		// peek leaves the intent queued, so AppHost can still deliver it to the service.
		Intent started = shadowOf(AppHost.app()).peekNextStartedService();
		assertEquals(BaseService.class.getName(), started.getComponent().getClassName());
		assertTrue(ImageLoader.getInstance().isInited());

		Activity login = AppHost.launch();

		assertTrue(login instanceof LoginActivity);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.phone)).getText().toString());
		// The password field shows a six-character mask, not the stored hash.
		assertEquals("******", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertNotNull(login.findViewById(R.id.content));
	}

	/** J28: the daily check runs once a day; a newer version found is broadcast, an older one is not. */
	@Test
	public void updateCheckRunsDailyAndBroadcastsNewVersions() {
		final List<Integer> statuses = new ArrayList<Integer>();
		UmengUpdater.setUpdateListener(new UmengUpdater.UpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				statuses.add(updateStatus);
			}
		});
		UmengUpdateAgent.setOfferedUpdate(new UpdateResponse("2.0"));
		UmengUpdater.update();
		// Nothing is reported, because the day's check already ran when the Application started.
		assertTrue(statuses.isEmpty());

		UmengUpdateAgent.setOfferedUpdate(new UpdateResponse("0.9"));
		UmengUpdater.forceUpdate();
		// An older offered version yields status 1 and no broadcast; a newer one yields 0.
		assertEquals(Integer.valueOf(1), statuses.get(0));
		UmengUpdateAgent.setOfferedUpdate(new UpdateResponse("2.0"));
		UmengUpdater.forceUpdate();
		// The statics are reset before the remaining assertions, so a failure below cannot leave a
		// listener or an offer behind for later tests.
		UmengUpdateAgent.setOfferedUpdate(null);
		UmengUpdater.setUpdateListener(null);
		assertEquals(Integer.valueOf(0), statuses.get(1));
		List<Intent> broadcasts = shadowOf(AppHost.app()).getBroadcastIntents();
		// Only the newer version was broadcast, and it carries the response as a Serializable
		// extra.
		assertEquals(1, broadcasts.size());
		assertEquals(Manager.ACTION_NEW_VERSION, broadcasts.get(0).getAction());
		assertEquals("2.0", ((UpdateResponse) broadcasts.get(0).getSerializableExtra("UpdateResponse")).version);
		assertEquals("2.0", UmengUpdater.getNewVersion());
	}
}
