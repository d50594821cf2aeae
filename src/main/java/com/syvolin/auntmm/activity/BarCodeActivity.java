/*
 * Displays the bar-code screen by inflating bar_code_activity when created, and keeps no state or
 * data of its own.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

/**
 * 我的条码
 * 
 *
 */
public class BarCodeActivity extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_code_activity);
	}
	
	public void onTakeScanClick(View view) {

	}
	
	public void onShareClick(View view) {
		
	}
}
