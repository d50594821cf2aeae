/*
 * The mother's main profile tab. It shows her photo, her name and the number of orders, favourites
 * and interviews from the cached MotherInfo, and links to the related screens. Every resume
 * redraws the screen from the cache and requests a fresh TargetInfoDt1 for her own uid. A
 * successful CMD_GET_MOTHER_INFO or CMD_GET_INTERVIEW_ORDER reply redraws it again. The address
 * editor sends an "address" update, which triggers another refresh when it succeeds.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.TargetInfoDt1;
import com.syvolin.auntmm.model.UpdateInfoDt1;

public class MyInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_activity);

		updateTab(4);
	}

	@Override
	protected void onResume() {

		// Cached values are drawn first, so the screen is filled before the new request answers.
		updateData();

		send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(), Manager
				.getUid()));

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onServiceReady() {
		send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(), Manager
				.getUid()));

		loadIcon((ImageView) findViewById(R.id.mother_photo), Manager.getUid());
	}

	private void updateData() {

		loadIcon((ImageView) findViewById(R.id.mother_photo), Manager.getUid());

		setText(R.id.info_nickname, Manager.getMotherInfo().name);

		// Each count falls back to 0 when its list is null; size is reset before each of the three
		// counts.
		int size = 0;
		if (Manager.getMotherInfo().orderidlist != null) {
			size = Manager.getMotherInfo().orderidlist.size();
		}
		setText(R.id.matron_num, size + "");

		size = 0;
		if (Manager.getMotherInfo().doclist != null) {
			size = Manager.getMotherInfo().doclist.size();
		}
		setText(R.id.favorite_num, size + "");

		size = 0;
		if (Manager.getMotherInfo().facelist != null) {
			size = Manager.getMotherInfo().facelist.size();
		}
		setText(R.id.interview_num, size + "");
	}

	@Override
	public void onPhotoClick(View view) {
		startActivity(new Intent(this, MotherInfoActivity.class));
	}

	public void onMyMatronClick(View view) {
		// Opens the order list only when there is at least one order; otherwise the click does
		// nothing.
		if (Manager.getMotherInfo().orderidlist != null
				&& Manager.getMotherInfo().orderidlist.size() > 0) {
			startActivity(new Intent(this, MyOrderActivity.class));
		}
	}

	public void onMyFavoriteClick(View view) {
		startActivity(new Intent(this, MyFavoriteActivity.class));
	}

	public void onMyInterviewClick(View view) {
		startActivity(new Intent(this, MyInterviewActivity.class));
	}

	public void onMyAddressClick(View view) {
		// The editor starts from the stored address with a limit of 33; success is handled by the
		// CMD_UPDATE_MOTHER_INFO branch of onServerData.
		showEditor(getString(R.string.my_address), R.drawable.icon_my_address,
				Manager.getMotherInfo().address, 33, new OnEditorListener() {
					@Override
					public boolean onSave(String text) {
						send(new UpdateInfoDt1(Manager.getUid(), Manager
								.getToken(), "address", text));
						showWaiting();
						return false;
					}
				});
	}

	public void onMessageClick(View view) {
		startActivity(new Intent(this, MessageActivity.class));
	}

	public void onSettingClick(View view) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	public void onHelpClick(View view) {
		startActivity(new Intent(this, HelpActivity.class));
	}

	public void onLogoutClick(View view) {
		// Auto login is turned off before the login screen opens, and this screen is finished so
		// back does not return to it.
		Manager.setAutoLogin(false);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected void onServerData(int cmd, int err, BaseDto dto) {
		super.onServerData(cmd, err, dto);
		// On success a toast is shown, the own info is requested again and the overlay closes. The
		// waiting dialog closes whatever the result.
		if (cmd == CMD_UPDATE_MOTHER_INFO) {
			if (err == SUCCESS) {
				ToastUtils.show(mContext, R.string.msg_setting_success);
				send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(),
						Manager.getUid()));
				hidOverlayView();
			}
			hidWaitingDlg();
		} else if(cmd == CMD_GET_MOTHER_INFO ||
				cmd == CMD_GET_INTERVIEW_ORDER) {
			if (err == SUCCESS) {
				updateData();
			}
		}
	}
}
