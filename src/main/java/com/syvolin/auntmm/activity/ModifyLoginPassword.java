/*
 * Inflates the login-password form; its onOkClick handler has an empty body.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

public class ModifyLoginPassword extends BaseActivity {

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.modify_login_password );
	}

	public void onOkClick( View v ){
	}
}
