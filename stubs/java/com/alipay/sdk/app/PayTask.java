/*
 * Stand-in for Alipay's PayTask (billing SDK, not available here): no payment can be made, so
 * every order answers unpaid, resultStatus 6001, unless a test's own call sets another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String sResultStatus = "6001";

	/**
	 * The activity is ignored here; Alipay's own PayTask uses it to show Alipay's payment screen.
	 */
	public PayTask(Activity activity) {
	}

	/** Answers "resultStatus={code};memo={};result={}" for the order. */
	public String pay(String orderInfo) {
		return "resultStatus={" + sResultStatus + "};memo={};result={}";
	}

	/** For tests only: the status that the next payments answer. */
	public static void setResultStatus(String resultStatus) {
		sResultStatus = resultStatus;
	}
}
