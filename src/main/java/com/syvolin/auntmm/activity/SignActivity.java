/*
 * Lets the user book the matron whose uid and "details" JSON arrive in the intent: it picks a
 * service period, quotes a fee, collects the address and extra services, sends an order and then
 * opens payment or the order page. onCreate wires the views and seeds the start date from the
 * stored due date, and onServiceReady loads the name and salary. Every change to dates, services
 * or insurance runs updateData, which recomputes the day count and fees into fields that
 * onSubmitClick later sends. onServerData handles the order reply, the insurance fee and the
 * due-date update round trip.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.AuntOrderDt1;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.MotherInfo;
import com.syvolin.auntmm.model.TargetInfoDt1;
import com.syvolin.auntmm.model.UpdateInfoDt1;
import com.syvolin.auntmm.model.vipServiceListDt1;
import com.syvolin.auntmm.view.calendar.CalendarView;
import com.syvolin.auntmm.view.calendar.CustomDate;
import com.syvolin.auntmm.view.calendar.DateUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity {

    /**
     * Matron details parsed from the "details" extra; stays null if the extra is missing or not
     * valid JSON.
     */
    private JSONObject mDetailData = null;

    private TextView mStartDateTxt;
    private TextView mEndDateTxt;
    /**
     * Start and end are date strings rebuilt into CustomDate on every use; updateData assumes both
     * are set.
     */
    private String mStartDate;
    private String mEndDate;
    private TextView mDaysTxt;
    private CalendarView mCalendar;

    private TextView mDueDateTxt;
    private EditText mHospitalEdt;
    private EditText mAddressEdt;
    private CheckBox mServiceLactagogue;
    private CheckBox mServiceMassage;
    private CheckBox mServiceAfterrepair;
    private RadioButton mWholeMoneyBtn;
    private RadioButton mHalfMoneyBtn;

    private CheckBox mAgreeAgreement;

    private Button mSubmitBtn;
    /**
     * Divisor for the amount sent per payment: 1 for the whole-money button, 2 for the half-money
     * button.
     */
    private int mPaycount = 1;
    private int mSalary;
    private CheckBox mBuyInsurance;

    /**
     * Holds at most one of the ids 1, 2 or 3, because the three service checkboxes clear it and
     * uncheck each other.
     */
    private ArrayList<Integer> mAddServiceList = new ArrayList<Integer>();
    /**
     * Contains 1 while insurance is chosen; updateData adds the insurance total to the fee only in
     * that case.
     */
    private ArrayList<Integer> mVipServiceList = new ArrayList<Integer>();


    private int mWorkDays;
    /**
     * Per-block insurance fee from the server; 0 until the CMD_GET_VIP_FEE reply arrives, so early
     * quotes leave insurance out.
     */
    private int mInsuranceFee = 0;
    private int mInsuranceFeeTotal = 0;
    private int mTotalFee = 0;
    private String mOrderId;
    private String mOutTradeNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity);
        mMatronUid = getIntent().getStringExtra("uid");
        try {
            mDetailData = new JSONObject(getIntent().getStringExtra("details"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStartDateTxt = (TextView) findViewById(R.id.work_start);
        mEndDateTxt = (TextView) findViewById(R.id.work_end);
        mDueDateTxt = (TextView) findViewById(R.id.due_date);

        String due = Manager.getMotherInfo().EDC;
        mDueDateTxt.setText(due);

        if (!TextUtils.isEmpty(due)) {
            // Starts the period on the due date when one is stored, otherwise today.
            mStartDate = due;
        } else {
            mStartDate = new CustomDate().toString();
        }
        // A start date already in the past is moved to today.
        if (DateUtil.getGapCount(new CustomDate(), new CustomDate(mStartDate)) < 0) {
            mStartDate = new CustomDate().toString();
        }
        // End is start plus 25 days, so updateData gets 26 work days when getGapCount counts whole
        // days between the dates.
        mEndDate = DateUtil.addDay(new CustomDate(mStartDate), 25).toString();
        // Placeholders only; updateData at the end of onCreate replaces both with the real dates.
        mStartDateTxt.setText(new CustomDate().toFormatString("%04d年%02d月%02d日"));
        mEndDateTxt.setText(new CustomDate().toFormatString("%04d年%02d月%02d日"));
        mCalendar = (CalendarView) findViewById(R.id.calendar);

        mHospitalEdt = (EditText) findViewById(R.id.due_hospital);
        mAddressEdt = (EditText) findViewById(R.id.due_address);
        mAddressEdt.setText(Manager.getMotherInfo().address);

        mServiceLactagogue = (CheckBox) findViewById(R.id.service_lactagogue);
        mServiceLactagogue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking the other boxes fires their listeners, which clear the list again, so
                // the add must come after them or it would be lost.
                mAddServiceList.clear();
                if (checked) {
                    mServiceMassage.setChecked(false);
                    mServiceAfterrepair.setChecked(false);
                    mAddServiceList.add(1);
                }
                updateData();
            }
        });

        mServiceMassage = (CheckBox) findViewById(R.id.service_massage);
        mServiceMassage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mAddServiceList.clear();
                if (checked) {
                    mServiceLactagogue.setChecked(false);
                    mServiceAfterrepair.setChecked(false);
                    mAddServiceList.add(2);
                }
                updateData();
            }
        });

        mServiceAfterrepair = (CheckBox) findViewById(R.id.service_afterrepair);
        mServiceAfterrepair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mAddServiceList.clear();
                if (checked) {
                    mServiceLactagogue.setChecked(false);
                    mServiceMassage.setChecked(false);
                    mAddServiceList.add(3);
                }
                updateData();
            }
        });

        mWholeMoneyBtn = (RadioButton) findViewById(R.id.pay_mode_whole);
        mHalfMoneyBtn = (RadioButton) findViewById(R.id.pay_mode_half);
        mWholeMoneyBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mPaycount = 1;
                }
                updateSubmitButton();
            }
        });
        mHalfMoneyBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mPaycount = 2;
                }
                updateSubmitButton();
            }
        });

        mDaysTxt = (TextView) findViewById(R.id.order_dates);

        mAgreeAgreement = (CheckBox) findViewById(R.id.agree_agreement);
        mAgreeAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSubmitButton();
            }
        });

        mBuyInsurance = (CheckBox) findViewById(R.id.buy_insurance);
        // Checked before the listener is attached, so the listener does not fire and the list is
        // seeded by hand.
        mBuyInsurance.setChecked(true);
        mVipServiceList.add(1);
        mBuyInsurance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking shows a toast and leaves the list empty, which drops insurance from
                // the total.
                mVipServiceList.clear();
                if (b) {
                    mVipServiceList.add(1);
                } else {
                    ToastUtils.showLong(mContext, R.string.msg_cancel_insurance);
                }
                updateData();
            }
        });

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        updateData();
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        // Asks the server about VIP service 1; the fee used in quotes comes back in the
        // CMD_GET_VIP_FEE branch.
        ArrayList<Integer> vipService = new ArrayList<Integer>();
        vipService.add(1);
        send(new vipServiceListDt1(vipService));

        loadIcon((ImageView) findViewById(R.id.matron_photo), mMatronUid);
        setText(R.id.sign_name, getString(mDetailData, "realname"));
        // Salary from the details, 0 if absent; updateData runs again below so the quote uses it.
        mSalary = getInt(mDetailData, "salary", 0);
        setText(R.id.salary, "" + mSalary);

        updateData();
    }

    private void updateData() {
        mEndDateTxt.setText(new CustomDate(mEndDate).toFormatString("%04d年%02d月%02d日"));
        mStartDateTxt.setText(new CustomDate(mStartDate).toFormatString("%04d年%02d月%02d日"));
        mCalendar.setSelectDate(mStartDate, mEndDate);

        // Inclusive day count: the same start and end date give 1.
        mWorkDays = DateUtil.getGapCount(new CustomDate(mStartDate), new CustomDate(mEndDate)) + 1;
        mDaysTxt.setText("" + mWorkDays);

        // Fee charged per started 26-day block: 26 days give 1 block, 27 days give 2.
        mInsuranceFeeTotal = mInsuranceFee * (int) Math.ceil(mWorkDays * 1.0 / 26);
        setText(R.id.insurance_fee, "" + mInsuranceFee);
        setText(R.id.insurance_fee_total, "" + mInsuranceFeeTotal);
        // Multiplies before dividing so integer division truncates once: salary 6000 over 30 days
        // gives 180000 / 26 = 6923.
        mTotalFee = mSalary * mWorkDays / 26;
        if (mVipServiceList.contains(1)) {
            mTotalFee += mInsuranceFeeTotal;
        }

        mWholeMoneyBtn.setText(String.format("¥ %d 元", mTotalFee));
        // Half amount rounds down, e.g. 6923 shows as 3461.
        mHalfMoneyBtn.setText(String.format("¥ %d 元", mTotalFee / 2));
    }

    public void onWorkStartClick(View v) {
        // Falls back to the end date when no start is set.
        String initialDate = null;
        if (mStartDate != null) {
            initialDate = mStartDate;
        } else {
            initialDate = mEndDate;
        }
        showCalendarSelector(R.string.work_start, initialDate, mStartDate, mEndDate, new CalendarView.OnCalendarListener() {
            @Override
            public void clickDate(CustomDate date) {
                // Rejects any date whose toInteger value is below today's.
                if (date.toInteger() < new CustomDate().toInteger()) {
                    ToastUtils.show(mContext, R.string.msg_before_today);
                } else {
                    // If the new start leaves fewer than 5 days before the current end, the end is
                    // pushed to start plus 5, keeping at least 6 days inclusive.
                    if (DateUtil.getGapCount(date, new CustomDate(mEndDate)) < 5) {
                        mEndDate = DateUtil.addDay(date, 5).toString();
                    }
                    mStartDate = date.toString();
                    hidOverlayView();
                    updateData();
                }
            }
        });
    }

    public void onWorkEndClick(View v) {
        String initialDate = null;
        if (mEndDate != null) {
            initialDate = mEndDate;
        } else {
            initialDate = mStartDate;
        }
        showCalendarSelector(R.string.work_end, initialDate, mStartDate, mEndDate, new CalendarView.OnCalendarListener() {
            @Override
            public void clickDate(CustomDate date) {
                if (date.toInteger() < new CustomDate().toInteger()) {
                    ToastUtils.show(mContext, R.string.msg_before_today);
                } else if (DateUtil.getGapCount(new CustomDate(mStartDate), date) < 5) {
                    ToastUtils.show(mContext, "最短服务时间为6天");
                } else {
                    mEndDate = date.toString();
                    hidOverlayView();
                    updateData();
                }
            }
        });
    }

    public void onDueDateClick(View v) {
        // Only sends the new due date to the server; the text refreshes through the
        // CMD_UPDATE_MOTHER_INFO then CMD_GET_MOTHER_INFO replies, and the work dates are not
        // changed.
        showCalendarSelector(R.string.due_date, mDueDateTxt.getText().toString(), new CalendarView.OnCalendarListener() {
            @Override
            public void clickDate(CustomDate date) {
                send(new UpdateInfoDt1(Manager.getUid(), Manager.getToken(), "EDC", date.toString()));
                hidOverlayView();
            }
        });
    }

    private void updateSubmitButton() {
        // Enabled only with the agreement checked and a payment mode chosen; called from those
        // listeners, not from updateData.
        if (mAgreeAgreement.isChecked() && (mWholeMoneyBtn.isChecked() || mHalfMoneyBtn.isChecked())) {
            mSubmitBtn.setEnabled(true);
        } else {
            mSubmitBtn.setEnabled(false);
        }
    }

    public void onAgreementClick(View v) {
        showOverlayView(R.layout.agreenment_layout);
        ImageView closeImg = (ImageView) mOverViewContent.findViewById(R.id.close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidOverlayView();
            }
        });
    }

    public void onSubmitClick(View v) {
        String hospital = mHospitalEdt.getText().toString();
        String address = mAddressEdt.getText().toString();
        // Only the address is checked; an empty hospital is sent as is.
        if (checkEmpty(address, R.string.msg_home_address_empty)) {
            MotherInfo mi = Manager.getMotherInfo();
            ArrayList<Integer> addList = null;
            ArrayList<Integer> vipList = null;
            // Empty service lists are sent as null rather than as empty lists.
            if (mAddServiceList.size() != 0) {
                addList = mAddServiceList;
            }
            if (mVipServiceList.size() != 0) {
                vipList = mVipServiceList;
            }
            // The amount field is the total divided by mPaycount, so with half payment 6923 is
            // sent as 3461.
            send(new AuntOrderDt1(Manager.getUid(), Manager.getToken(), mMatronUid, getString(mDetailData, "name"), getString(mDetailData, "cid"),
                    mi.uid, mi.name, mi.phone, getString(mDetailData, "salary"), mStartDate, mEndDate, "" + mWorkDays, "0",
                    hospital, address, addList, vipList, "" + mTotalFee / mPaycount, getString(mDetailData, "agentfee"),
                    "1", "" + mPaycount));
            showWaiting();
        }
    }

    @Override
    protected void onServerData(int cmd, int result, BaseDto data) {
        super.onServerData(cmd, result, data);
        if (cmd == CMD_CREATE_ORDER) {
            try {
                if (result == SUCCESS) {
                    JSONObject json = data.getRspJson();
                    mOrderId = json.getString("orderid");
                    mOutTradeNo = json.getString("out_trade_no");

                    // needpay is read as a float and truncated to int; 0 skips payment and opens
                    // the order directly.
                    int needpay  = (int)getFloat(json, "needpay");
                    if (needpay == 0) {
                        paySuccess();
                    } else {
                        pay(mOrderId, mOutTradeNo, needpay);
                    }
                } else if (result == ERR_DATA_LIMIT) {
                    ToastUtils.show(mContext, R.string.msg_order_too_many);
                } else if (result == ERR_REDIS_STATUS_EQUAL) {
                    ToastUtils.show(mContext, R.string.msg_order_duplicate);
                } else {
                    ToastUtils.show(mContext, R.string.msg_order_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after success, every error toast and a JSONException alike, so the waiting
            // dialog always closes.
            hidWaitingDlg();
        } else if (cmd == CMD_GET_VIP_FEE) {
            if (result == SUCCESS) {
                try {
                    // The insurance fee sits under "feelist"; updateData then requotes the totals
                    // with it.
                    JSONObject json = data.getRspJson().getJSONObject("feelist");
                    mInsuranceFee = json.getInt("baoxian");
                    updateData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (cmd == CMD_UPDATE_MOTHER_INFO) {
            if (result == SUCCESS) {
                // After the due date is stored, reloads this user's own info so the new date can
                // be shown.
                send(new TargetInfoDt1(Manager.getUid(), Manager.getToken(), Manager.getUid()));
            }
        } else if (cmd == CMD_GET_MOTHER_INFO) {
            if (result == SUCCESS) {
                mDueDateTxt.setText(Manager.getMotherInfo().EDC);
            }
        }
    }

    @Override
    public void onPay(int result) {
        super.onPay(result);
        // Opens the order for every result value passed in.
        paySuccess();
    }

    private void paySuccess() {
        // Passes the order id from the create-order reply and closes this screen so back does not
        // return to the form.
        startActivity(new Intent(this, MyOrderActivity.class).putExtra("order_id", mOrderId));
        finish();
    }

}
