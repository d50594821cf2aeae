/*
 * Lets the mother rate a matron for one order. The intent supplies uid, order_id and two JSON
 * strings, details and order_details, and the header shows the matron's name and total review
 * count. onOkClick checks the rating bars and the text, then sends an evaluateAuntDto that
 * includes praise phrases found in the text. A successful CMD_EVALUATE_AUNT reply shows a
 * confirmation overlay, and pressing back always hides any overlay and finishes the screen.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.evaluateAuntDto;
import com.syvolin.auntmm.view.Bar;
import com.syvolin.auntmm.view.calendar.CustomDate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyEvaluationActivity extends BaseActivity {

	private String mOrderId;

	private JSONObject mDetailData = null;
	private JSONObject mOrderDetail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_evaluation_activity);

		// mMatronUid is an inherited field; it is set here and later used both for the photo and
		// as the matron being rated.
		mMatronUid = getIntent().getStringExtra("uid");
		mOrderId = getIntent().getStringExtra("order_id");

		// Both strings are parsed in one try block. If details is missing or malformed,
		// order_details is not parsed either, and updateDetails is skipped because mDetailData
		// stays null.
		try {
			mDetailData = new JSONObject(getIntent().getStringExtra("details"));
			mOrderDetail = new JSONObject(
					getIntent().getStringExtra("order_details"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mDetailData != null) {
			updateDetails();
		}
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();

		loadIcon((ImageView) findViewById(R.id.matron_photo), mMatronUid);
	}

	@Override
	protected void onServerData(int cmd, int err, BaseDto dto) {
		super.onServerData(cmd, err, dto);
		if (cmd == CMD_EVALUATE_AUNT) {
			if (err == SUCCESS) {
				showOverlayView(R.layout.evaluation_layout);
				ImageView closeImg = (ImageView) mOverViewContent
						.findViewById(R.id.close);
				closeImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackClick(null);
					}
				});
			} else {
				ToastUtils.show(mContext, R.string.evaluation_fail);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back hides any overlay and finishes, whether or not an evaluation was sent.
		hidOverlayView();
		finish();
	}

	public void updateDetails() {
		setText(R.id.name, getString(mDetailData, "realname"));
		// The shown count is the sum of the three star counters; for example, 5 good, 2 mid and 1
		// low show "8".
		setText(R.id.evaluate_count,
				(getInt(mDetailData, "goodstar")
						+ getInt(mDetailData, "midstar") + getInt(mDetailData,
							"lowstar"))
						+ "");
	}

	public void onOkClick(View view) {
		float nursingStar = ((Bar) findViewById(R.id.nursing_star_bar))
				.getLevel();
		float careStar = ((Bar) findViewById(R.id.care_star_bar)).getLevel();
		float mealsStar = ((Bar) findViewById(R.id.meals_star_bar)).getLevel();
		float commendStar = ((Bar) findViewById(R.id.commend_bar)).getLevel();
		String evaluationText = ((TextView) findViewById(R.id.evaluate_content))
				.getText().toString();

		// All three rating bars must be non-zero, then the recommend bar, then the text must have
		// at least 6 characters. Only the first failed check is shown as a toast.
		if (nursingStar == 0 || careStar == 0 || mealsStar == 0) {
			ToastUtils.show(this, R.string.msg_star_empty);
		} else if (commendStar == 0) {
			ToastUtils.show(this, R.string.msg_commend_empty);
		} else if (evaluationText.length() < 6) {
			ToastUtils.show(this, R.string.msg_evaluation_empty);
		} else {
			Map<String, String> mouth = new HashMap<String, String>();
			String[] praiseString = getResources().getStringArray(
					R.array.praise_index);
			// Index 0 of praise_index is skipped. Each later phrase found in the text adds its
			// index as a key with value "1"; for example, matches at 2 and 5 give
			// {"2":"1","5":"1"}.
			for (int i = 1; i < praiseString.length; i++) {
				if (evaluationText.contains(praiseString[i])) {
					mouth.put(i + "", "1");
				}
			}

			// When no phrase matched, null is sent instead of an empty map.
			if (mouth.size() == 0) {
				mouth = null;
			}
			// Bar levels are cut to int, so a level of 3.5 is sent as 3. The workday comes from
			// order_details.
			send(new evaluateAuntDto(
                        Manager.getUid(),
                        Manager.getToken(),
                        mMatronUid,
                        mOrderId,
                        Manager.getUid(),
                        Manager.getAccount(),
                        Manager.getMotherInfo().name,
                        getString(mOrderDetail, "workday"),
                        new CustomDate().toString(),
                        evaluationText,
                        (int) nursingStar,
                        (int) careStar,
                        (int) mealsStar,
                        (int) commendStar,
                        mouth));
		}
	}

}
