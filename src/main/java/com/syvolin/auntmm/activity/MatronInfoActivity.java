/*
 * Shows the matron info layout; onLogoutClick is a click handler whose body is empty.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

public class MatronInfoActivity extends BaseActivity {

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.matron_info_activity );
	}

	public void onLogoutClick( View v ){
	}
}
