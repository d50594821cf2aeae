/*
 * A BaseActivity screen that only shows the help_activity layout and has no logic of its own.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;

import com.syvolin.auntmm.R;

public class HelpActivity extends BaseActivity {

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.help_activity );
	}
}
