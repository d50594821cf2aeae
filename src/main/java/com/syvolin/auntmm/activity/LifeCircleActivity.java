/*
 * A BaseActivity screen showing the life_circle layout; once the layout is set, it passes 3 to
 * updateTab.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;

import com.syvolin.auntmm.R;

public class LifeCircleActivity extends BaseActivity {

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.life_circle );
		updateTab( 3 );
	}
}
