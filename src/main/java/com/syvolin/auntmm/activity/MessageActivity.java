/*
 * Only inflates the message layout on top of BaseActivity's shared setup.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;

import com.syvolin.auntmm.R;

public class MessageActivity extends BaseActivity {

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.message_activity );
	}
}
