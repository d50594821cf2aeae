/*
 * Builds an Alipay order string and runs the PayTask call on a new thread for each payment, so the
 * main thread is not held while it runs. The mapped status is then posted back to the listener
 * through a main-looper Handler, so the listener may touch views.
 */
package com.syvolin.auntmm.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay's PayTask off the main thread and reports the outcome on the main
 * thread: 0 paid (9000), -2 awaiting confirmation (8000), -1 anything else.
 */
public class AliPay {

	public interface OnPayListener {
		void onPay(int status);
	}

	private final Activity mActivity;
	private final OnPayListener mListener;
	/**
	 * The Handler is bound to the main looper whatever thread builds AliPay, so onPay always runs
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AliPay(Activity activity, OnPayListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void pay(String outTradeNo, String subject, String body, String price) {
		// Each value is wrapped in double quotes and the pairs are joined with &; the values go in
		// as given.
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int status = toStatus(new PayTask(mActivity).pay(orderInfo));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onPay(status);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads resultStatus={code} out of PayTask's answer.
	 */
	private static int toStatus(String result) {
		String code = null;
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith("resultStatus=")) {
					// For "resultStatus={9000};memo={}" this gives "9000". If several parts match,
					// the last one wins; a null result, or no matching part, leaves null, which
					// maps to -1.
					code = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
		if ("9000".equals(code)) {
			return 0;
		} else if ("8000".equals(code)) {
			return -2;
		}
		return -1;
	}
}
