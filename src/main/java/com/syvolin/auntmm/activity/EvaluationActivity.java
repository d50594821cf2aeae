/*
 * Shows one person's rating summary and pages through their evaluations. onCreate reads the "uid"
 * extra and fills the header from the "details" JSON extra. Once the service is ready, page 0 is
 * requested. Each successful CMD_GET_EVALUATION reply is appended to mEvaluationList and triggers
 * the next page until the list reaches the server's count. The adapter reads mEvaluationList
 * directly, so every reply changes what the list shows.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.AuntEvaluationDto;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.view.Bar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价详细
 * 
 *
 */
public class EvaluationActivity extends BaseActivity {
	private LayoutInflater mInflater;
	private ListView mList;
	private BaseAdapter mAdapter;

	/**
	 * mPage is zero-based locally but sent one-based. mCount is the total reported by the latest
	 * reply, not the number of rows held.
	 */
	private int mPage = 0;
	private int mCount = 0;

	private List<EvaluationData> mEvaluationList = new ArrayList<EvaluationData>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_activity);
    	
		// Must be read before updateInfo, which loads the header photo by this uid, and before any
		// page request, which sends it.
		mMatronUid = getIntent().getStringExtra("uid");
		
    	mList = (ListView) findViewById(R.id.list);
    	mInflater = LayoutInflater.from(this);
    	mAdapter = new EvaluationAdapter();
    	mList.setAdapter(mAdapter);
    	
    	updateInfo();
	}
	
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// The first page is requested here; every later page is chained from updateEvaluation.
		getEvaluationList(0);
	}

	private void getEvaluationList(int page) {
		mPage = page;
		// The server numbering is one-based: local page 0 is sent as "1" and page 2 as "3".
		AuntEvaluationDto dto = new AuntEvaluationDto(Manager.getUid(), Manager.getToken()
								, mMatronUid, "" + (mPage + 1));
		send(dto);
	}

	@Override
	protected void onServerData(int cmd, int status, BaseDto dto) {
		super.onServerData(cmd, status, dto);
		// Only successful evaluation replies are handled here; anything else is left to the base
		// class.
		if (cmd == CMD_GET_EVALUATION && status == SUCCESS) {
			try {
				JSONObject data = (JSONObject) dto.getRspJson().get("data");
				updateEvaluation(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateInfo() {
		try {
			// If "details" cannot be parsed, the JSONException skips the rest of the header and
			// leaves those views unfilled.
			JSONObject data = new JSONObject(getIntent().getStringExtra("details"));
			loadIcon((ImageView) findViewById(R.id.matron_photo), mMatronUid);
			setText(R.id.evl_name, getString(data, "realname"));	
			float nursing = getFloat(data, "nursing");
			float care = getFloat(data, "care");
			float meals = getFloat(data, "meals");
			setBar(R.id.nursing_star_bar, nursing);
			setBar(R.id.care_star_bar, care);
			setBar(R.id.meals_star_bar, meals);
			// The total bar is the plain mean of the three scores, e.g. nursing 5, care 4, meals 3
			// gives (5+4+3)/3 = 4.0.
			setBar(R.id.total_star_bar, (nursing + care + meals) / 3);
			setBar(R.id.mother_commend_bar, getFloat(data,"stars"));
			Object mouth = data.get("mouth");
			updatePraise(mouth, R.id.praise_container, 6);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateEvaluation(JSONObject data) {
		try {
			// count is the total across all pages, used below to decide whether another page is
			// needed.
			mCount = data.getInt("count");
			JSONArray array = data.getJSONArray("list");
			
			for (int i = 0; i < array.length(); ++i) {
				EvaluationData evaluationData = new EvaluationData();
				JSONObject evaluate = (JSONObject) array.get(i);
				
				evaluationData.mid = getString(evaluate, "mid");
				evaluationData.name = getString(evaluate, "mname");
				// Same three-score mean as the header, e.g. care 5, nursing 5, meals 2 gives 12/3
				// = 4.0.
				evaluationData.star = (getFloat(evaluate, "care") + getFloat(evaluate, "nursing") + getFloat(evaluate, "meals")) / 3;
				evaluationData.workday = getString(evaluate, "workday");
				evaluationData.content = getString(evaluate, "content");
				evaluationData.time = getString(evaluate, "time");
				evaluationData.commend = getInt(evaluate, "stars");
	
				// Rows are appended, never replaced, so each page reply grows the list.
				mEvaluationList.add(evaluationData);
			}
			
			mAdapter.notifyDataSetInvalidated();
			// Pages chain until the list holds count rows. For example, with count 25 and replies
			// of 10 rows, pages 0, 1 and 2 are fetched, and the third brings the size to 25, which
			// stops the chain.
			if (mEvaluationList.size() < mCount) {
				getEvaluationList(mPage + 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class EvaluationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEvaluationList.size();
		}

		@Override
		public EvaluationData getItem(int position) {
			return mEvaluationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The child views are looked up once per inflated row and cached in its tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.evaluation_item, parent,
						false);
				holder = new ViewHolder();
				holder.medalBar = (Bar) convertView
						.findViewById(R.id.evl_medal_bar);
				holder.photoImg = (ImageView) convertView
						.findViewById(R.id.evl_mother_photo);
				holder.nameTxt = (TextView) convertView
						.findViewById(R.id.evl_name);
				holder.starBar = (Bar) convertView
						.findViewById(R.id.evl_star_bar);
				holder.workDayTxt = (TextView) convertView
						.findViewById(R.id.work_day);
				holder.contentTxt = (TextView) convertView
						.findViewById(R.id.evaluate_content);
				holder.timeTxt = (TextView) convertView
						.findViewById(R.id.evaluate_time);
				holder.commendBar = (Bar) convertView
						.findViewById(R.id.evl_commend_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EvaluationData data = mEvaluationList.get(position);
			// The photo is loaded by the evaluator's mid from this row, not by the screen's uid.
			loadIcon(holder.photoImg, data.mid, R.drawable.mother_list_photo);
			holder.nameTxt.setText(data.name);
			holder.starBar.setLevel(data.star);
			holder.workDayTxt.setText(data.workday);
			holder.contentTxt.setText(data.content);
			holder.timeTxt.setText(data.time);
			holder.commendBar.setLevel(data.commend);
			return convertView;
		}

		class ViewHolder {
			Bar medalBar;
			ImageView photoImg;
			TextView nameTxt;
			Bar starBar;
			TextView workDayTxt;
			TextView contentTxt;
			TextView timeTxt;
			Bar commendBar;
		}
	}

	/**
	 * Plain record filled per array element in updateEvaluation and read by the adapter's getView.
	 */
	class EvaluationData {
		String mid;		//母婴uid
		float medal;	//勋章
		String name; 	//姓名
		float star; 	//好评星
		String workday; // 上传工作日
		String content; // 评价内容
		String time; 	// 评论时间
		float commend; 	// 推荐星
	}
}
