/*
 * Collects registration input and sends a mother registration request built from the phone number
 * alone, moving to the login screen on success. The role radio group only toggles the extra
 * fields, hiding them when the mother role is chosen and showing them otherwise. Only the phone
 * field is read and checked before sending, and a waiting dialog covers the request until a reply
 * arrives.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.RegisterMotherDto;

public class RegisterActivity extends BaseActivity {

	private RadioGroup mRoleRdg;
	private TextView mPhoneEdt;
	private TextView mRealNameEdt;
	private TextView mCardIdEdt;
	private TextView mAgeEdt;
	private TextView mNativePlace;
	private ViewGroup mMoreContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		mRoleRdg = (RadioGroup) findViewById(R.id.register_role_rd);
		mPhoneEdt = (TextView) findViewById(R.id.register_phone);
		mRealNameEdt = (TextView) findViewById(R.id.register_name);
		mCardIdEdt = (TextView) findViewById(R.id.register_card_id);
		mAgeEdt = (TextView) findViewById(R.id.register_age);
		mNativePlace = (TextView) findViewById(R.id.register_native_place);
		mMoreContainer = (ViewGroup) findViewById(R.id.register_more);

		mRoleRdg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mMoreContainer
						.setVisibility(checkedId == R.id.register_mother ? View.INVISIBLE
								: View.VISIBLE);
			}
		});
	}

	public void onToLoginClick(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes registration from the back stack.
		finish();
	}

	public void onOkClick(View view) {
		String phone = mPhoneEdt.getText().toString();
		// The empty check runs first, and because of short-circuit evaluation checkPhone sees only
		// non-empty input.
		if (checkEmpty(phone, R.string.msg_phone_empty) && checkPhone(phone)) {
			send(new RegisterMotherDto(phone));
			showWaiting();
		}
	}

	@Override
	protected void onServerData(int cmd, int status, BaseDto dto) {
		super.onServerData(cmd, status, dto);
		// Success for either registration leads to login. The waiting dialog is hidden for every
		// reply, including failures.
		if ((cmd == CMD_REGISTER_MATRON || cmd == CMD_REGISTER_MOTHER) && status == SUCCESS) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		hidWaitingDlg();
	}

}
