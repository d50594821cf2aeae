/*
 * Forwards resume and pause calls to MobclickAgent unchanged, so screens can report their
 * lifecycle without importing the analytics library.
 */
package com.syvolin.auntmm.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Static wrapper around MobclickAgent: every screen reports its resumes and pauses.
 */
public class UmengAnalyzer {

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
