/*
 * Sets or changes the withdrawal password, which Manager keeps as an MD5 hash. onCreate uses the
 * stored hash to decide whether an old password is needed, and shows either the old-password field
 * or the no-password notice. onOkClick then checks the old password, requires matching non-empty
 * new entries, and saves the new hash.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.common.Manager;

public class ModifyWithdrawPassword extends BaseActivity {

	private boolean mHasWithdrawPassword = false;

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.modify_withdraw_password );

		// Read once at creation; an empty stored value counts as having no password.
		mHasWithdrawPassword = ! TextUtils.isEmpty( Manager.getWithdrawPassword() );

		findViewById( R.id.old_password_layout ).setVisibility( mHasWithdrawPassword ? View.VISIBLE : View.GONE );
		findViewById( R.id.has_no_withdraw_password ).setVisibility( ! mHasWithdrawPassword ? View.VISIBLE : View.GONE );
	}

	public void onOkClick( View v ){
		String oldPassword = (((EditText) findViewById( R.id.old_password )).getText()
			.toString());
		String password = ((EditText) findViewById( R.id.new_password )).getText().toString();
		String confirmPassword = ((EditText) findViewById( R.id.confirm_password )).getText()
			.toString();

		if( mHasWithdrawPassword ){
			if( !checkEmpty( oldPassword, R.string.old_withdraw_password_hit ) )
				return;

			// The stored value is a hash, so the typed old password is hashed before comparing.
			if( !Util.stringToMD5( oldPassword ).equals( Manager.getWithdrawPassword() ) ){
				ToastUtils.show( this, R.string.msg_withdraw_password_unequals );
				return;
			}
		}

		// Both new entries must pass checkEmpty before they are compared. A mismatch only shows a
		// toast and keeps the screen open.
		if( checkEmpty( password, R.string.msg_password_empty ) &&
				checkEmpty( confirmPassword, R.string.msg_password_empty ) ){

			if( !password.equals( confirmPassword ) ){
				ToastUtils.show( this, R.string.msg_password_unequals );
			}else{
				// Only the hash is stored, and the screen then closes.
				Manager.setWithdrawPassword( Util.stringToMD5( password ) );
				ToastUtils.show( mContext, R.string.msg_withdraw_password_success);
				finish();
			}
		}
	}
}
