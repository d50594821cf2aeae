/*
 * Shows one order's status, dates, fees, extra services and assigned matron, and lets the user
 * pay, cancel or evaluate it. Order details are requested on resume and when the service becomes
 * ready. The order reply fills the order views and then requests the matron's profile, whose reply
 * fills the matron views. Status, pay status, paid amount, total fee and the cancel flag are
 * cached from the latest order reply, and the pay and cancel handlers act on those cached values.
 * When the mother has several order ids, a button cycles through them.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.AuntOrderDt2;
import com.syvolin.auntmm.model.AuntOrderDt4;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.view.calendar.CalendarView;
import com.syvolin.auntmm.view.calendar.CustomDate;
import com.syvolin.auntmm.view.calendar.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {
	/**
	 * Position in the mother's order id list. It is used only when the intent carries no order id,
	 * and the next-order button advances it.
	 */
	private int mIndex = 0;

	private String mOrderId;
	private JSONObject mOrderDetail = null;
	private JSONObject mMatronDetail = null;
	private int mOrderStatus;
	private int mPayStatus;
	private int mPaid;
	private int mTotalFee;
	/**
	 * Instalment count, 1 or 2, set by the payment choice and built into the payment trade id.
	 */
	private int mPaycount = 1;
	/**
	 * Amount sent with the next payment; every path to pay() sets it first.
	 */
	private int mNeedPay = 0;
	/**
	 * Recomputed on each order reply before the phase checks.
	 */
	private boolean mEnableCancel = true;

	private ViewGroup mTodoContainer;
	private ViewGroup mDoingContainer;
	private ViewGroup mCompleteContainer;

	private Button mEvaluationBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		mOrderId = getIntent().getStringExtra("order_id");

		// An order id from the intent takes precedence; the list supplies its first entry only
		// when none was passed. The next button appears only when the list holds more than one id.
		if (Manager.getMotherInfo().orderidlist != null) {
			if (TextUtils.isEmpty(mOrderId))
				mOrderId = Manager.getMotherInfo().orderidlist.get(mIndex);

			if (Manager.getMotherInfo().orderidlist.size() > 1)
				findViewById(R.id.next_matron)
						.setVisibility(View.VISIBLE);
		}

		mTodoContainer = (ViewGroup) findViewById(R.id.todo_status_container);
		mDoingContainer = (ViewGroup) findViewById(R.id.doing_status_container);
		mCompleteContainer = (ViewGroup) findViewById(R.id.complete_status_container);

		mEvaluationBtn = (Button) findViewById(R.id.evaluate_now);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Details are requested from both onResume and onServiceReady, so the same order reply can
		// arrive twice; updateOrderDetail hides every phase view first, so repeats do no harm.
		getOrderDetails();
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		getOrderDetails();
	}

	private void getOrderDetails() {
		send(new AuntOrderDt2(Manager.getUid(), Manager.getToken(), Manager
				.getUid(), null, mOrderId));
	}

	@Override
	protected void onServerData(int cmd, int status, BaseDto dto) {
		super.onServerData(cmd, status, dto);
		if (cmd == CMD_GET_ORDER_INFO && status == SUCCESS) {
			try {
				mOrderDetail = dto.getRspJson().getJSONObject("data");
				updateOrderDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == CMD_GET_MATRON_INFO && status == SUCCESS) {
			try {
				mMatronDetail = dto.getRspJson().getJSONObject("data");
				updateMatronDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == CMD_CANCEL_ORDER) {
			getOrderDetails();
			hidWaitingDlg();
			if (status == SUCCESS || status == ERR_REDIS_STATUS_EQUAL) {
				ToastUtils.show(mContext, R.string.msg_order_cancel_success);
				finish();
			} else
				ToastUtils.show(mContext, R.string.msg_order_cancel_fail);
		}
	}

	private void updateOrderDetail() {
		// Cached so the pay and cancel handlers can act on the last reply received.
		mOrderStatus = getInt(mOrderDetail, "status");
		mPayStatus = getInt(mOrderDetail, "pay_status");
		mPaid = getInt(mOrderDetail, "paid");
		mTotalFee = getInt(mOrderDetail, "total_fee");
		mMatronUid = getString(mOrderDetail, "aid");
		// Chains the matron profile request; its reply comes back as CMD_GET_MATRON_INFO and fills
		// the matron views.
		send(new TargetInfoDt2(Manager.getUid(), Manager.getToken(), mMatronUid));

		setText(R.id.order_id, getString(mOrderDetail, "orderid"));
		setText(R.id.order_date, getString(mOrderDetail, "createtime"));

		String startDate = getString(mOrderDetail, "begintime");
		String endDate = getString(mOrderDetail, "endtime");

		// Day gap from the start date to today, negative before the start; a start five days ahead
		// gives -5, and the countdown shows 5.
		int orderPassed = DateUtil.getGapCount(new CustomDate(startDate),
				new CustomDate());
		mEnableCancel = true;
		mTodoContainer.setVisibility(View.GONE);
		mDoingContainer.setVisibility(View.GONE);
		mCompleteContainer.setVisibility(View.GONE);
		mEvaluationBtn.setVisibility(View.GONE);
		// The three phases exclude each other: not started, ended (end date before today), or in
		// progress. After the end, evaluation is offered only when more than 3 days have passed
		// since the start.
		if (orderPassed < 0) {
			mTodoContainer.setVisibility(View.VISIBLE);
			setText(R.id.to_order_start, "" + (-orderPassed));
			// Cancelling is refused within 3 days of the start once the order is agreed.
			if (orderPassed >= -3 && mOrderStatus == STATUS_AGREE_ORDER)
				mEnableCancel = false;
		} else if (DateUtil.getGapCount(new CustomDate(endDate),
				new CustomDate()) > 0) {
			mCompleteContainer.setVisibility(View.VISIBLE);
			if (orderPassed > 3)
				mEvaluationBtn.setVisibility(View.VISIBLE);
		} else {
			mDoingContainer.setVisibility(View.VISIBLE);
			mEvaluationBtn.setVisibility(View.VISIBLE);
		}

		// Clamped so a future order shows 0 days passed.
		orderPassed = Math.max(0, orderPassed);
		setText(R.id.order_passed, "" + orderPassed);

		// Inclusive day count minus days passed. For a start on day 1 and an end on day 10 there
		// are 9 + 1 = 10 days; on day 4 orderPassed is 3, leaving 7.
		int orderRemain = DateUtil.getGapCount(new CustomDate(startDate),
				new CustomDate(endDate))
				+ 1 - orderPassed;
		orderRemain = Math.max(0, orderRemain);
		setText(R.id.order_remain, "" + orderRemain);

		ViewGroup addServiceLayout = (ViewGroup) findViewById(R.id.add_service_layout);
		addServiceLayout.setVisibility(View.GONE);
		try {
			// Entries are 1-based codes into Manager.ADD_SERVICE. A missing key counts as none.
			JSONArray addservice = mOrderDetail.optJSONArray("addservice");
			if (addservice != null && addservice.length() != 0) {
				// Service names are joined with a trailing space after each one.
				String str = "";
				for (int i = 0; i < addservice.length(); i++)
					str += getString(Manager.ADD_SERVICE[(Integer) addservice
							.get(i) - 1]) + " ";
				setText(R.id.add_service, str);
				addServiceLayout.setVisibility(View.VISIBLE);
			}
			JSONArray vipservice = mOrderDetail.optJSONArray("vipservice");
			String str = "";
			if (vipservice != null && vipservice.length() != 0) {
				for (int i = 0; i < vipservice.length(); i++) {
					// Only code 1 adds the insurance text; other codes are skipped, and an empty
					// result shows the no-insurance text.
					int index = (Integer) vipservice.get(i);
					if (index == 1)
						str += getString(R.string.vip_svc_insurance);
				}
			}
			if (TextUtils.isEmpty(str))
				str += getString(R.string.vip_svc_insurance_none);
			setText(R.id.insurance_status, str);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CalendarView calendarView = (CalendarView) findViewById(R.id.calendar);
		calendarView.setSelectDate(startDate, endDate);
		setText(R.id.work_start,
				new CustomDate(startDate)
						.toFormatString("%04d年%02d月%02d日"));
		setText(R.id.work_end,
				new CustomDate(endDate).toFormatString("%04d年%02d月%02d日"));
		// Same inclusive count as in the remaining-days calculation, so a one-day order shows 1.
		setText(R.id.order_dates,
				""
						+ (DateUtil.getGapCount(new CustomDate(startDate),
								new CustomDate(endDate)) + 1));
		// The pay button is enabled only while total minus paid is positive.
		int total_fee = getInt(mOrderDetail, "total_fee");
		int paid = getInt(mOrderDetail, "paid");
		setText(R.id.total_fee, "" + total_fee);
		setText(R.id.paid, "" + paid);
		setText(R.id.need_pay, "" + (total_fee - paid));
		findViewById(R.id.to_pay_btn).setEnabled(total_fee - paid > 0);
	}

	private void updateMatronDetail() {
		loadIcon((ImageView) findViewById(R.id.matron_photo), mMatronUid,
				R.drawable.photo_default);
		setText(R.id.good_star, getString(mMatronDetail, "goodstar"));
		// The bar shows the mean of the three scores, so 4, 5 and 3 give 4.
		setBar(R.id.star_bar, (getFloat(mMatronDetail, "care")
				+ getFloat(mMatronDetail, "nursing") + getFloat(mMatronDetail,
				"meals")) / 3);
		setText(R.id.workyear,
				toAge(getString(mMatronDetail, "workyear", "0")) + "年");
		setText(R.id.name, getString(mMatronDetail, "realname"));
		setText(R.id.age, toAge(getString(mMatronDetail, "age")));
		// Level defaults to 1 and is used as a 1-based index into both medal arrays, so level 1
		// selects the first entry.
		int medal = getInt(mMatronDetail, "level", 1);
		((ImageView) findViewById(R.id.medal_img)).setImageResource(Manager
				.MEDAL_IMG[medal - 1]);
		((TextView) findViewById(R.id.medal_txt)).setText(Manager
				.MEDAL_STRING[medal - 1]);
	}

	public void onNextMatronClick(View view) {
		// Wraps to the first order after the last; with three ids the index goes 0, 1, 2, 0. The
		// button is shown only when the list exists and holds more than one id.
		mIndex = (++mIndex) % Manager.getMotherInfo().orderidlist.size();
		mOrderId = Manager.getMotherInfo().orderidlist.get(mIndex);
		getOrderDetails();
	}

	public void onMatronClick(View view) {
		startActivity(new Intent(mContext, MatronDetailsActivity.class)
				.putExtra("uid", mMatronUid));
	}

	public void onToPayClick(View view) {
		// An unpaid order lets the user choose full or two-instalment payment; otherwise the whole
		// remainder is paid at once. Half uses integer division, so 301 outstanding gives 150.
		if (mPayStatus == STATUS_UN_PAY) {
			showOverlayView(R.layout.pay_select_layout);
			ImageView closeImg = (ImageView) mOverViewContent
					.findViewById(R.id.close);
			closeImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidOverlayView();
				}
			});

			final RadioButton payModeWhole = (RadioButton) mOverViewContent
					.findViewById(R.id.pay_mode_whole);
			final RadioButton payModeHalf = (RadioButton) mOverViewContent
					.findViewById(R.id.pay_mode_half);
			final Button payModeBtn = (Button) mOverViewContent
					.findViewById(R.id.pay_mode_btn);

			// Labels show the outstanding amount and its integer half.
			payModeWhole.setText(String.format("¥%d元/一次性",
					(mTotalFee - mPaid)));
			payModeHalf.setText(String.format("¥%d元/分2期",
					(mTotalFee - mPaid) / 2));

			payModeWhole
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								mPaycount = 1;
								mNeedPay = mTotalFee - mPaid;
							}
							// Any check change enables the confirm button, so it stays disabled
							// until a mode is picked.
							payModeBtn.setEnabled(true);
						}
					});
			payModeHalf
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								mPaycount = 2;
								mNeedPay = (mTotalFee - mPaid) / 2;
							}
							payModeBtn.setEnabled(true);
						}
					});

			// Pays with the mode chosen last, then closes the overlay.
			payModeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pay();
					hidOverlayView();
				}
			});
		} else {
			mPaycount = 1;
			mNeedPay = mTotalFee - mPaid;
			pay();
		}
	}

	private void pay() {
		// The trade id joins order id, instalment count and user id, so order A1 paid in 2
		// instalments by uid 7 gives A1_2_uid_7.
		pay(mOrderId, mOrderId + "_" + mPaycount + "_uid_" + Manager.getUid(),
				mNeedPay);
	}

	public void onCancelOrderClick(View view) {
		if (mEnableCancel) {
			// An agreed order asks for confirmation; any other status cancels directly.
			if (mOrderStatus == STATUS_AGREE_ORDER) {
				showDialog(getString(R.string.cancel_order),
						getString(R.string.msg_cancel_order),
						getString(R.string.ok), getString(R.string.cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the first dialog button cancels; either button closes the
								// dialog.
								if (v.getId() == R.id.dialog_btn1)
									cancelOrder();
								hidOverlayView();
							}
						});
			} else
				cancelOrder();
		} else
			ToastUtils.show(mContext, R.string.disable_cancel_order);
	}

	private void cancelOrder() {
		send(new AuntOrderDt4(Manager.getUid(), Manager.getToken(), mOrderId));
		// The waiting dialog is hidden when the cancel reply reaches onServerData.
		showWaiting();
	}

	public void onEvaluateNowClick(View view) {
		// Both the order and matron replies must have arrived, because both JSON objects are
		// serialized into the extras.
		startActivity(new Intent(this, MyEvaluationActivity.class).putExtra(
				"uid", mMatronUid).putExtra("details",
				mMatronDetail.toString()).putExtra("order_details",
				mOrderDetail.toString()).putExtra("order_id", mOrderId));
	}
}
