/*
 * Holds a service form with dates, day count, salary, total salary, home, hospital and interview
 * addresses, and a requirement field. Clicking republish locks the inputs against further editing.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolin.auntmm.R;

public class RepublishActivity extends BaseActivity {

	private EditText mStart;
	private EditText mEnd;
	private TextView mDates;
	private EditText mSalary;
	private TextView mTotalSalary;
	private EditText mHomeAddress;
	private EditText mHospital;
	private CheckBox mSameToHomeAddress;
	private EditText mInterviewAddress;
	private EditText mRequirement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.republish_activity);

		mStart = (EditText) findViewById(R.id.service_start);
		mEnd = (EditText) findViewById(R.id.service_end);
		mDates = (TextView) findViewById(R.id.order_dates);
		mSalary = (EditText) findViewById(R.id.service_salary);
		mTotalSalary = (TextView) findViewById(R.id.service_salary_total);
		mHomeAddress = (EditText) findViewById(R.id.service_home_address);
		mHospital = (EditText) findViewById(R.id.service_hospital);
		mSameToHomeAddress = (CheckBox) findViewById(R.id.service_same_to_home_address);
		mInterviewAddress = (EditText) findViewById(R.id.service_interview_address);
		mRequirement = (EditText) findViewById(R.id.service_request);
	}

	/**
	 * Disables each input view of the form, including the same-address checkbox. The day-count and
	 * total-salary text views are left as they are.
	 */
	private void disableEdit() {
		mStart.setEnabled(false);
		mEnd.setEnabled(false);
		mSalary.setEnabled(false);
		mHomeAddress.setEnabled(false);
		mHospital.setEnabled(false);
		mInterviewAddress.setEnabled(false);
		mSameToHomeAddress.setEnabled(false);
		mRequirement.setEnabled(false);
	}

	/**
	 * The override only locks the form. In the code shown, nothing is sent and the fields are
	 * never re-enabled.
	 */
	@Override
	public void onRepublishClick(View view) {
		disableEdit();
	}
}
