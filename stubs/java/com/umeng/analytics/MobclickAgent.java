/*
 * Stand-in for Umeng's MobclickAgent (analytics SDK, not available here): there is no analytics
 * server, so it only counts the resumes and pauses reported to it.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private static int sResumes;
	private static int sPauses;

	public static void onResume(Context context) {
		sResumes++;
	}

	public static void onPause(Context context) {
		sPauses++;
	}

	public static int getResumeCount() {
		return sResumes;
	}

	public static int getPauseCount() {
		return sPauses;
	}
}
