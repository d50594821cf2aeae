/*
 * Shows the mother's own profile from the cached MotherInfo held by Manager and lets her change
 * it. Nickname, Alipay account and due date are edited through the shared editor or calendar
 * dialogs, and each sends an UpdateInfoDt1 with one field name. Withdrawal runs as a two-step
 * overlay, tracked by mWithdrawStep: first the withdraw password, then the amount. onServerData
 * handles the replies. A successful update or withdrawal requests the own info again with
 * TargetInfoDt1, and the fields are redrawn only when a successful CMD_GET_MOTHER_INFO reply
 * arrives.
 */
package com.syvolin.auntmm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.MotherInfo;
import com.syvolin.auntmm.model.OutMoneyDt1;
import com.syvolin.auntmm.model.TargetInfoDt1;
import com.syvolin.auntmm.model.UpdateInfoDt1;
import com.syvolin.auntmm.view.calendar.CalendarView;
import com.syvolin.auntmm.view.calendar.CustomDate;

public class MotherInfoActivity extends BaseActivity {

	private TextView mNickName;
	private TextView mDueDate;
	private TextView mMoney;
	private TextView mAlipayAccount;

	/**
	 * Stage of the withdraw overlay: 0 waits for the password and 1 waits for the amount. It is
	 * reset to 0 each time the overlay is opened, so a reopened dialog always starts at the
	 * password check.
	 */
	private int mWithdrawStep = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mother_info_activity);

		mNickName = (TextView) findViewById(R.id.info_nickname);
		mDueDate = (TextView) findViewById(R.id.due_date);
		mMoney = (TextView) findViewById(R.id.money);
		mAlipayAccount = (TextView) findViewById(R.id.alipay_account);
	}

	@Override
	protected void onResume() {
		// Photo and fields are refreshed on every resume, so values changed while this screen was
		// hidden show up when it returns.
		loadIcon((ImageView) findViewById(R.id.mother_list_photo),
				Manager.getUid());

		updateData();

		super.onResume();
	}

	/**
	 * Copies the cached MotherInfo into the four text views without asking the server, so it shows
	 * new values only after the cache has been replaced.
	 */
	private void updateData() {
		MotherInfo motherInfo = Manager.getMotherInfo();
		mNickName.setText(motherInfo.name);
		mDueDate.setText(motherInfo.EDC);
		mMoney.setText(motherInfo.money);
		mAlipayAccount.setText(motherInfo.zhifubao);
	}

	@Override
	public void onPhotoClick(View view) {
		onPhotoClick("1", null);
	}

	public void onNickNameClick(View view) {

		// The editor is prefilled with the current name and given a limit of 10. onSave sends a
		// "name" update and returns false, and onServerData calls hidOverlayView only when the
		// update succeeds.
		showEditor(getString(R.string.info_nickname), 0,
				Manager.getMotherInfo().name, 10, new OnEditorListener() {
					@Override
					public boolean onSave(String text) {
						send(new UpdateInfoDt1(Manager.getUid(), Manager
								.getToken(), "name", text));
						showWaiting();
						return false;
					}
				});
	}

	public void onWithdrawClick(View view) {
		// Nothing happens when the balance is zero or negative; for example, money "0" parses to 0
		// and returns here.
		if (Float.parseFloat(Manager.getMotherInfo().money) <= 0) {
			return;
		}

		// Without a stored withdraw password the user is sent to set one first, and the overlay is
		// not opened.
		if (TextUtils.isEmpty(Manager.getWithdrawPassword())) {
			ToastUtils
					.show(mContext, R.string.msg_set_withdraw_password_first);
			startActivity(new Intent(this, ModifyWithdrawPassword.class));
			return;
		}

		mWithdrawStep = 0;

		showOverlayView(R.layout.withdraw_layout);

		// These lookups use mOverViewContent, which showOverlayView has just filled with
		// withdraw_layout, so they must come after that call.
		final TextView msgView = (TextView) mOverViewContent
				.findViewById(R.id.withdraw_message);
		final EditText passwordEdt = (EditText) mOverViewContent
				.findViewById(R.id.withdraw_password);
		final EditText contentEdt = (EditText) mOverViewContent
				.findViewById(R.id.withdraw_text);

		msgView.setText(R.string.msg_input_withdraw_password);

		Button withdrawBtn = (Button) mOverViewContent
				.findViewById(R.id.withdraw_btn);
		ImageView closeImg = (ImageView) mOverViewContent
				.findViewById(R.id.close);

		// Hides the soft keyboard of the amount field before closing, so it does not stay on
		// screen over the page.
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);

				hidOverlayView();
			}
		});

		withdrawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWithdrawStep == 0) {
					String input = passwordEdt.getText().toString();
					String withdrawPassword = Manager.getWithdrawPassword();
					// The stored password is compared with the MD5 of the typed text. On a match
					// the password field is swapped for the amount field and the message shows the
					// balance.
					if (withdrawPassword.equals(Util.stringToMD5(input))) {
						passwordEdt.setVisibility(View.GONE);
						contentEdt.setVisibility(View.VISIBLE);
						msgView.setText(getString(R.string.info_balance_tag)
								+ Manager.getMotherInfo().money
								+ getString(R.string.yuan));
						mWithdrawStep = 1;
					} else {
						ToastUtils.show(mContext,
								R.string.msg_withdraw_password_error);
					}
				} else if (mWithdrawStep == 1) {
					// An empty amount is ignored without a message. An amount above the balance
					// and one that fails to parse both end at the balance_not_enough toast.
					String input = contentEdt.getText().toString();
					if (!TextUtils.isEmpty(input)) {
						try {
							float amount = Float.parseFloat(input);
							// Example: with a balance of "100", input "120.5" fails this test and
							// falls through to the toast, while input "50" is sent as "50.0", the
							// string form of the float.
							if (amount <= Float.parseFloat(Manager
									.getMotherInfo().money)) {
								send(new OutMoneyDt1(Manager.getUid(), Manager
										.getToken(), null, "" + amount, "1", "2"));
								// The overlay closes at once; the success or failure toast comes
								// later from the CMD_WITHDRAW branch of onServerData.
								showWaiting();
								hidOverlayView();
								return;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						ToastUtils.show(mContext, R.string.balance_not_enough);
					}
				}
			}
		});
	}

	public void onAlipayAccountClick(View view) {

		showEditor(getString(R.string.info_alipay), R.drawable.icon_alipay,
				Manager.getMotherInfo().zhifubao, 30, new OnEditorListener() {
					@Override
					public boolean onSave(String text) {
						send(new UpdateInfoDt1(Manager.getUid(), Manager
								.getToken(), "zhifubao", text));
						showWaiting();
						return false;
					}
				});
	}

	public void onBarCodeClick(View view) {
		startActivity(new Intent(this, BarCodeActivity.class));
	}

	public void onDueClick(View view) {
		// The calendar opens at the stored due date, and picking a day sends it at once as the
		// "EDC" field in CustomDate.toString() form.
		showCalendarSelector(R.string.info_due, Manager.getMotherInfo().EDC,
				new CalendarView.OnCalendarListener() {
					@Override
					public void clickDate(CustomDate date) {
						send(new UpdateInfoDt1(Manager.getUid(), Manager
								.getToken(), "EDC", date.toString()));
						showWaiting();
					}
				});
	}

	@Override
	protected void onServerData(int cmd, int err, BaseDto dto) {
		super.onServerData(cmd, err, dto);
		// After a successful change the own info is requested again, with the uid as both
		// requester and target. The waiting dialog closes whatever err is.
		if (cmd == CMD_UPDATE_MOTHER_INFO) {
			if (err == SUCCESS) {
				ToastUtils.show(mContext, R.string.msg_setting_success);
				send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(),
						Manager.getUid()));
				hidOverlayView();
			}
			hidWaitingDlg();
		} else if (cmd == CMD_WITHDRAW) {
			if (err == SUCCESS) {
				ToastUtils.show(mContext, R.string.msg_withdraw_success);
				send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(),
						Manager.getUid()));
				hidOverlayView();
			} else {
				ToastUtils.show(mContext, R.string.msg_withdraw_fail);
			}

			hidWaitingDlg();
		} else if (cmd == CMD_GET_MOTHER_INFO) {
			if (err == SUCCESS) {
				updateData();
			}
		}
	}
}
