/*
 * Checks how AliPay turns a PayTask result status into the code its listener receives. Each
 * payment first sets the stub's static status, then starts a payment and waits for the listener's
 * single call.
 */
package com.syvolin.auntmm.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.syvolin.auntmm.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

	/**
	 * The stub's status is static and outlives this test, so it is put back to the stub's default
	 * 6001 for any later test in the same process.
	 */
	@After
	public void unpaidAgain() {
		PayTask.setResultStatus("6001");
	}

	@Test
	public void payTaskStatusesMapToPaidPendingAndFailed() {
		assertEquals(0, pay("9000"));
		assertEquals(-2, pay("8000"));
		assertEquals(-1, pay("6001"));
		assertEquals(-1, pay("4000"));
	}

	private static int pay(String resultStatus) {
		PayTask.setResultStatus(resultStatus);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> statuses = new ArrayList<Integer>();
		new AliPay(activity, new AliPay.OnPayListener() {
			@Override
			public void onPay(int status) {
				statuses.add(status);
			}
		}).pay("T1", "subject", "body", "100");
		// The test waits on the listener rather than reading the list at once, so the result is
		// caught whether AliPay answers on the calling thread or later.
		AppHost.waitFor(() -> !statuses.isEmpty());
		return statuses.get(0);
	}
}
