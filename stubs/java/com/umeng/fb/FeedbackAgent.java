/*
 * Stand-in for Umeng's FeedbackAgent (feedback service SDK, not available here): opens the app's
 * own feedback screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClassName(mContext, mContext.getPackageName() + ".activity.FeedbackActivity");
		mContext.startActivity(intent);
	}
}
