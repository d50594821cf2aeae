/*
 * Shows the my_address_activity layout and declares an onSaveClick handler for views in that
 * layout.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

public class MyAddressActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_activity);
		
	}
	
	public void onSaveClick(View view) {
		
	}
}
