/*
 * Creates or edits an interview order for the uid passed in. The mode comes from the "orderid"
 * extra: null means a new order sent as AuntOrderDt5, otherwise an AuntOrderDt7 changes that
 * order. Person details come from the "details" extra, or from a TargetInfoDt2 request once the
 * service is ready if that extra did not parse. Replies fill the details or close the screen. The
 * chosen time lives in mTime, which the picker changes, updateTime shows, and submit sends.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.AuntOrderDt5;
import com.syvolin.auntmm.model.AuntOrderDt7;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.MotherInfo;
import com.syvolin.auntmm.model.TargetInfoDt2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试邀约
 * 
 *
 */
public class InterviewActivity extends BaseActivity {
	private TextView mAddressTxt;
	private TextView mDateTxt;
	private TextView mTimeTxt;
	private Button mSubmitBtn;

	/**
	 * Stays null until details are parsed from the extra or from a server reply; updateDetails and
	 * onSubmitClick both read it.
	 */
	private JSONObject mDetailData = null;
	
	private Date mTime;
	private String mOrderId;	//面试单Id
	private int mStatus;		//此状态只针对修改面试单
	private String mAddress;
	private String mFaceTime;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interview_activity);

		Intent intent = getIntent();
		mMatronUid = intent.getStringExtra("uid");
		mOrderId = intent.getStringExtra("orderid");//只在修改面试单状态下不为null
		mAddress = intent.getStringExtra("address");//只在修改面试单状态下不为null
		mFaceTime = intent.getStringExtra("facetime");//只在修改面试单状态下不为null
		mStatus = intent.getIntExtra("status", 0);//此状态只针对修改面试单
		// Editable when creating an order (no order id), or when editing one with no status yet.
		// Otherwise submit, time and address controls are disabled.
		boolean editable = (mOrderId == null || mStatus == MyInterviewActivity.INTERVIEW_ORDER_STATUS_NULL) ;
		
		try {
			// On any failure mDetailData stays null, and onServiceReady then requests the details
			// from the server instead.
			mDetailData = new JSONObject(getIntent().getStringExtra("details"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAddressTxt = (TextView) findViewById(R.id.interview_address);
		mAddressTxt.setText(mAddress);
		mDateTxt = (TextView) findViewById(R.id.interview_date);
		mTimeTxt = (TextView) findViewById(R.id.interview_time);
		mSubmitBtn = ((Button) findViewById(R.id.submit_btn));
		// The label follows the mode: submit for a new order, modify for an existing one.
		mSubmitBtn.setText(mOrderId == null? R.string.submit:R.string.modify);
		mSubmitBtn.setEnabled(editable);
		findViewById(R.id.interview_time_layout).setEnabled(editable);
		findViewById(R.id.interview_address_img).setEnabled(editable);
		if( mFaceTime == null){
			mTime = new Date();
		}else{
			try{
				//格式2014-12-23 08:30:00
				String[] pieces = mFaceTime.split(" ");
				String[] day = pieces[0].split("-");
				String[] time = pieces[1].split(":");
				// The deprecated Date constructor counts years from 1900 and months from zero, so
				// year Y becomes Y-1900 and month M becomes M-1. Hours and minutes are kept and
				// seconds are dropped.
				mTime = new Date(Integer.parseInt(day[0])-1900,
						Integer.parseInt(day[1])-1, 
						Integer.parseInt(day[2]), 
						Integer.parseInt(time[0]), 
						Integer.parseInt(time[1]));//没有秒
			}catch(Exception e){
				// Any malformed "facetime" (no space, too few parts, non-numeric) falls back to
				// the current time.
				mTime = new Date();
			}
		}
		updateTime();
		
		if (mDetailData != null) {
			updateDetails();
		}
	}
	
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// The request is skipped when the intent already supplied details.
		if (mDetailData == null) {
			send(new TargetInfoDt2(Manager.getUid()
											, Manager.getToken(), mMatronUid));
		}
		
		//加载头像
		loadIcon((ImageView)findViewById( R.id.matron_photo ), mMatronUid);
	}
	
	@Override
	protected void onServerData(int cmd, int status, BaseDto dto) {
		super.onServerData(cmd, status, dto);
		
		if (cmd == CMD_GET_MATRON_INFO && status == SUCCESS) {
			try {
				mDetailData = (JSONObject) dto.getRspJson().get("data");
				updateDetails();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == CMD_CREATE_INTERVIEW_ORDER) {
			// Runs for every status of this command, before the outcome is shown.
			hidWaitingDlg();
			if (status == SUCCESS) {
				// On success the order list screen opens and this one closes, so going back does
				// not return to the form.
				startActivity(new Intent(this, MyInterviewActivity.class));
				finish();
			} else if (status == ERR_DATA_LIMIT) {
				ToastUtils.show(mContext, R.string.msg_order_too_many);
			} else if (status == ERR_REDIS_STATUS_EQUAL ||
						status == ERR_DB_DATA_EXIST) {
				// Both duplicate statuses share one message.
				ToastUtils.show(mContext, R.string.msg_order_duplicate);
			} else {
				ToastUtils.show(mContext, R.string.msg_order_error);
			}
		} else if (cmd == CMD_MODIFY_INTERVIEW_ORDER) {
			hidWaitingDlg();
			if (status == SUCCESS) {
				finish();
			} else {
				ToastUtils.show(mContext, R.string.msg_order_error);
			}
		}
	}
	
	private void updateDetails() {
		JSONObject data = mDetailData;
		
		setText(R.id.name, getString(data, "realname"));
		setStarBar(R.id.interview_star_bar, data);
		
		String age = getString(data, "age");
		// The first four characters are read as a birth year, and the age is the current year
		// minus it; the month and day are ignored. An empty field leaves the age view untouched.
		if (!age.equals("")) {
			@SuppressWarnings("deprecation")
			int curYear = (new Date()).getYear() + 1900;
			age = age.substring(0, 4);
			setText(R.id.age, "" + (curYear - Integer.parseInt(age)));
		}
		
		// Shows "0" when no salary is present.
		setText(R.id.salary, getString(data, "salary", "0"));
	}
	
	private void updateTime() {
		// One mTime feeds two views: the date as yyyy-MM-dd and the time as HH:mm.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		mDateTxt.setText(sdf.format(mTime));
		
		sdf = new SimpleDateFormat("HH:mm");
		mTimeTxt.setText(sdf.format(mTime));
	}
	
	public void onAddressEditClick( View view ){
		showEditor(getString(R.string.interview_address), R.drawable.icon_due_address, 
				mAddressTxt.getText().toString(), 33, new BaseActivity.OnEditorListener(){

			@Override
			public boolean onSave(String text) {
				mAddressTxt.setText(text);
				return true;
			}
		});
	}
	

	public void onInterviewTimeClick( View view ){
		showTimePicker( getString(R.string.interview_time), mTime, 
			new BaseActivity.OnTimePickerListener(){

			@Override
			public boolean onSave(Date time) {
				// The picked time replaces mTime and both views are refreshed; onSubmitClick reads
				// mTime, so the picked value is what gets sent.
				mTime = time;
				updateTime();
				return true;
			} 
		});
	}
	
	public void onSubmitClick(View view) {	
		String address = mAddressTxt.getText().toString();
        // The sent format has minutes but no seconds, matching the precision kept when parsing
        // "facetime".
        String time =  (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(mTime);
        
		if( checkEmpty(address, R.string.msg_interview_address_empty)){
			// The mother info supplies the requester's uid, name and phone, which only the
			// new-order request uses.
			MotherInfo mother = Manager.getMotherInfo();
			if( mOrderId == null){
				// A new order also carries the person's "realname" and "cid" from mDetailData. An
				// edit sends only the order id, the caller's uid, the address and the time.
				send(new AuntOrderDt5(Manager.getUid(), Manager.getToken()
						, mMatronUid, getString(mDetailData, "realname")
						, getString(mDetailData, "cid"), mother.uid, mother.realname
						, mother.phone, address, time));
			}else{
				send(new AuntOrderDt7(Manager.getUid(), Manager.getToken()
						, mOrderId, Manager.getUid(), address, time));
			}
			// Called only after a request is sent. An empty address shows its message and sends
			// nothing.
			showWaiting();
		}
	}
}
