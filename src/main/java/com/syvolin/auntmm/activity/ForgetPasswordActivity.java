/*
 * Resets an account password in two server steps. onGetIdentifyCode checks the phone and sends a
 * PwdCodeDto to request a code. onOkClick checks all fields and sends a ResetPwdDto carrying the
 * password passed through Util.stringToMD5. Replies arrive in onServerData, which shows a toast
 * for each handled status and closes the screen only after a successful reset. The phone field is
 * prefilled from Manager.getAccount().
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
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.PwdCodeDto;
import com.syvolin.auntmm.model.ResetPwdDto;

/**
 * 忘记密码
 * 
 *
 */
public class ForgetPasswordActivity extends BaseActivity  {
	private EditText mPhone;
	private EditText mIdentifyCode;
	private EditText mPassword;
	private EditText mConfirmPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);

		mPhone = (EditText) findViewById(R.id.phone);
		mIdentifyCode = (EditText) findViewById(R.id.identify_code);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_password);

		mPhone.setText(Manager.getAccount());
	}

	public void onOkClick(View view) {
		String phone = mPhone.getText().toString();
		String identifyCode = mIdentifyCode.getText().toString();
		String password = mPassword.getText().toString();
		String confirmPassword = mConfirmPassword.getText().toString();

		// The checks run left to right and stop at the first one that returns false, in this
		// order: phone empty, phone format, code empty, password empty.
		if (checkEmpty(phone, R.string.msg_phone_empty)
				&& checkPhone(phone)
				&& checkEmpty(identifyCode, R.string.msg_identify_code_empty)
				&& checkEmpty(password, R.string.msg_password_empty)) {
			// The confirm field has no empty check of its own. An empty confirm with a non-empty
			// password fails this comparison and shows the mismatch toast.
			if (!password.equals(confirmPassword)) {
				ToastUtils.show(this, R.string.msg_password_unequals);
			} else {
				// Only the Util.stringToMD5 result of the password goes into the request, never
				// the typed text.
				ResetPwdDto dto = new ResetPwdDto(phone, identifyCode, Util.stringToMD5(password));
				send(dto);
			}
		}
	}

	@Override
	public void onGetIdentifyCode(View v) {
		super.onGetIdentifyCode(v);

		String phone = mPhone.getText().toString();
		// Same phone checks as onOkClick, but the toasts are shown directly here, and an empty
		// phone is reported before format.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, R.string.msg_phone_empty);
		} else if (!Util.isMobileNO(phone)) {
			ToastUtils.show(this, R.string.msg_phone_invalid);
		} else {
			PwdCodeDto dto = new PwdCodeDto(phone);
			send(dto);
		}
	}

	@Override
	protected void onServerData(int cmd, int status, BaseDto dto) {
		// super.onServerData sits inside the try, so an exception from it or from any toast is
		// printed and swallowed.
		try {
			super.onServerData(cmd, status, dto);
			
			// Any status other than SUCCESS or ERR_REDIS_CODE_EXIST shows the generic failure toast.
			if (cmd == CMD_PWD_CODE) {
				if (status == SUCCESS) {
					ToastUtils.show(this, R.string.msg_identify_code_send);
				} else if (status == ERR_REDIS_CODE_EXIST) {
					ToastUtils.show(this, R.string.msg_identify_code_try_later);
				} else {
					ToastUtils.show(this, R.string.msg_identify_code_fail);
				}
			} else if (cmd == CMD_RESET_PWD) {
				// The screen closes only on SUCCESS. ERR_IDENTIFY_CODE shows the code error. Any
				// other status shows nothing and the screen stays open.
				if (status == SUCCESS) {
					ToastUtils.show(this, R.string.msg_modify_password_success);
					finish();
				} else if (status == ERR_IDENTIFY_CODE) {
					ToastUtils.show(this, R.string.msg_identify_code_err);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
