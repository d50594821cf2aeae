/*
 * Shows the feedback form; its submit handler makes the submit_success_layout view visible, with
 * no other processing in this class.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

/**
 * 我的反馈
 * 
 *
 */
public class FeedbackActivity extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
	}
	
	public void onSubmitClick(View view) {
		findViewById(R.id.submit_success_layout).setVisibility(View.VISIBLE);
	}
}
