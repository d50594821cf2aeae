/*
 * Lists the user's interview orders and lets them cancel, pass or sign each one. Each resume or
 * service-ready event calls refresh; a successful CMD_GET_INTERVIEW_ORDER reply rebuilds
 * mInterviewDataList from the reply's "list" array with Gson and sends one TargetInfoDt2 request
 * per parsed order. Replies to those requests are matched by aunt id and merged into the entries.
 * InterviewAdapter binds each entry to a row and keeps the order fields in a ViewHolder and in
 * button tags, which the click listeners read back. Cancel and pass replies hide the waiting
 * dialog and refresh on success; after a pass, the code opens SignActivity for the matching order
 * once its details have arrived.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.ToastUtils;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.AuntOrderDt6;
import com.syvolin.auntmm.model.AuntOrderDt8;
import com.syvolin.auntmm.model.AuntOrderDt9;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.view.Bar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInterviewActivity extends BaseActivity {

	/**
	 * Status codes matching OrderData.status: 0 none, 1 paid, 2 agree, 3 refuse, 4 passed, -1
	 * canceled.
	 */
	public static final int INTERVIEW_ORDER_STATUS_NULL = 0;
	private static final int INTERVIEW_ORDER_STATUS_PAID = INTERVIEW_ORDER_STATUS_NULL + 1;
	private static final int INTERVIEW_ORDER_STATUS_AGREE = INTERVIEW_ORDER_STATUS_NULL + 2;
	private static final int INTERVIEW_ORDER_STATUS_REFUSE = INTERVIEW_ORDER_STATUS_NULL + 3;
	private static final int INTERVIEW_ORDER_STATUS_PASSED = INTERVIEW_ORDER_STATUS_NULL + 4;
	private static final int INTERVIEW_ORDER_STATUS_CANCELED = -1;

	/**
	 * Indexed directly by status 0 to 4. Any other value, including -1, falls back to
	 * interview_status_cancel in getView.
	 */
	private static final int[] INTERVIEW_STATUS_ARRAY = new int[] { R.string.interview_status_null, R.string.interview_status_paid,
			R.string.interview_status_agree, R.string.interview_status_refuse, R.string.interview_status_passed };

	/**
	 * Shared by the reply handler and the adapter. A successful list reply clears it and fills it
	 * again, and details replies change its entries in place.
	 */
	private List<InterviewData> mInterviewDataList = new ArrayList<MyInterviewActivity.InterviewData>();
	private BaseAdapter mAdapter;
	private LayoutInflater mInflater;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interview_activity);

		mList = (ListView) findViewById(R.id.list);
		mInflater = LayoutInflater.from(this);
		mAdapter = new InterviewAdapter();
		mList.setAdapter(mAdapter);

		mList.setEmptyView(findViewById(R.id.empty_view));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so the list shows the server's state after the user returns
		// from another screen.
		refresh();
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		refresh();
	}

	private void refresh() {
		send(new AuntOrderDt6(Manager.getUid(), Manager.getToken(), Manager.getUid()));
	}

	@Override
	protected void onServerData(int cmd, int status, BaseDto dto) {
		super.onServerData(cmd, status, dto);

		if (cmd == CMD_GET_INTERVIEW_ORDER && status == SUCCESS) {
			JSONObject jsonObj = dto.getRspJson();
			try {
				// The old entries are cleared before parsing. If a JSONException occurs partway
				// through, the list keeps only the entries parsed so far and the adapter is not
				// notified.
				mInterviewDataList.clear();

				JSONArray jsonArray = jsonObj.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					InterviewData interviewData = new InterviewData();
					// Each array element is read as a string and mapped by Gson onto OrderData, so
					// its field names must match the JSON keys.
					interviewData.orderData = new Gson().fromJson(jsonArray.getString(i), OrderData.class);
					if (interviewData.orderData != null) {
						// Each order triggers a details request for its aunt; the reply comes back
						// as CMD_GET_MATRON_INFO and is merged into this entry.
						send(new TargetInfoDt2(Manager.getUid(), Manager.getToken(), interviewData.orderData.aid));
					}
					mInterviewDataList.add(interviewData);
				}
				// Entries show without medal, goodstar or star until their details replies arrive.
				mAdapter.notifyDataSetInvalidated();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == CMD_GET_MATRON_INFO && status == SUCCESS) {
			// Attach the aunt's details to the matching interview entry
			for (int i = 0; i < mInterviewDataList.size(); i++) {
				try {
					InterviewData interviewData = mInterviewDataList.get(i);
					// The handler expects the dto for this command to be the TargetInfoDt2 that
					// was sent, which carries the requested aunt id in tid.
					TargetInfoDt2 targetInfo = (TargetInfoDt2) dto;

					if (interviewData != null && interviewData.orderData != null && interviewData.orderData.aid == targetInfo.tid) {
						JSONObject data = (JSONObject) dto.getRspJson().get("data");
						interviewData.details = data;
						interviewData.age = toAge(getString(data, "age"));
						interviewData.goodstar = getString(data, "goodstar");
						// The rating is the mean of three scores; for example, care 4, nursing 5
						// and meals 3 give (4 + 5 + 3) / 3 = 4.0 for the star bar.
						interviewData.star = (getFloat(data, "care") + getFloat(data, "nursing") + getFloat(data, "meals")) / 3f;
						// Defaults to 1 because getView uses medal - 1 as an index into
						// Manager.MEDAL_IMG and MEDAL_STRING, so level 1 selects the first entry.
						interviewData.medal = getInt(data, "level", 1);
						// Stops at the first entry whose aunt id matches.
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Redraws even when no entry matched, so rows that already have details are redrawn as
			// well.
			mAdapter.notifyDataSetChanged();
		} else if (cmd == CMD_GET_MOTHER_INFO && status == SUCCESS) {
			mAdapter.notifyDataSetChanged();
		} else if (cmd == CMD_CANCEL_INTERVIEW_ORDER || cmd == CMD_PASS_INTERVIEW_ORDER) {
			// Closes the waiting dialog that the cancel and pass clicks opened, for both success
			// and failure.
			hidWaitingDlg();
			if (status != SUCCESS) {
				ToastUtils.show(mContext, R.string.msg_order_error);
				return;
			}
			// The entries still in memory, with their merged details, are what the pass branch
			// below searches.
			refresh();

			if (cmd == CMD_PASS_INTERVIEW_ORDER) {
				for (int i = 0; i < mInterviewDataList.size(); i++) {
					InterviewData interviewData = mInterviewDataList.get(i);
					AuntOrderDt9 auntOrderDto = (AuntOrderDt9) dto;
					// Matches the passed order by the order id in the request that was sent.
					// SignActivity opens only if that entry's details have already been merged.
					if (interviewData != null && interviewData.orderData != null && interviewData.orderData.orderid == auntOrderDto.content.orderid
							&& interviewData.details != null) {
						startActivity(new Intent(this, SignActivity.class).putExtra("uid", interviewData.orderData.aid).putExtra("details",
								interviewData.details.toString()));
						break;
					}
				}
			}
		}
	}

	/**
	 * One row's data: the parsed order plus the aunt's details. details stays null until its
	 * details reply is merged, and getView treats a non-null details as the sign that medal,
	 * goodstar and star are filled.
	 */
	class InterviewData {
		OrderData orderData;
		JSONObject details;
		// filled in from the aunt's details
		String age;
		String goodstar;
		float star;
		int medal;
	}

	/**
	 * Gson target for one element of the "list" array. All fields are strings, and status is
	 * parsed to an int in getView.
	 */
	class OrderData {
		String orderid; // 订单ID
		String mid;
		String cid;
		String aid;
		String aname;
		String address; // 面试地址
		String facetime; // 面试时间
		String mname;
		String applycontent;
		String createtime; // 订单创建时间
		String releaseid;
		String status; // 状态：-1取消，0无，1已付款，2同意，3拒绝，4通过
	}

	/**
	 * Reads mInterviewDataList directly, and item ids are simply positions.
	 */
	class InterviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mInterviewDataList.size();
		}

		@Override
		public InterviewData getItem(int position) {
			return mInterviewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// supplied. Otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_interview_item, parent, false);
				holder = new ViewHolder();

				holder.medalImg = (ImageView) convertView.findViewById(R.id.medal_img);
				holder.medalText = (TextView) convertView.findViewById(R.id.medal_txt);
				holder.photoImg = (ImageView) convertView.findViewById(R.id.matron_photo);
				holder.favoriteImg = (ImageView) convertView.findViewById(R.id.favorite);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.name);
				holder.ageTxt = (TextView) convertView.findViewById(R.id.age);
				holder.goodStarTxt = (TextView) convertView.findViewById(R.id.good_star);
				holder.starBar = (Bar) convertView.findViewById(R.id.star_bar);
				holder.cancelInterviewBtn = (Button) convertView.findViewById(R.id.cancel_interview_btn);
				holder.passInterviewBtn = (Button) convertView.findViewById(R.id.pass_interview_btn);
				holder.signBtn = (Button) convertView.findViewById(R.id.sign_btn);
				holder.interviewStatus = (TextView) convertView.findViewById(R.id.interview_status);
				holder.interviewDate = (TextView) convertView.findViewById(R.id.interview_date);
				holder.interviewTime = (TextView) convertView.findViewById(R.id.interview_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			InterviewData data = mInterviewDataList.get(position);
			String uid = data.orderData.aid;
			loadIcon(holder.photoImg, uid, R.drawable.photo_default);
			holder.photoImg.setTag(uid);
			updateFavorite(uid, holder.favoriteImg);
			
			holder.uid = uid;
			holder.orderid = data.orderData.orderid;
			holder.mid = data.orderData.mid;
			holder.address = data.orderData.address;
			holder.facetime = data.orderData.facetime;
			// Integer.parseInt turns the status string into an int, for example "2" into AGREE. A
			// non-numeric value throws NumberFormatException.
			holder.status = Integer.parseInt(data.orderData.status);
			int status = holder.status;
			// Example: status 3 shows INTERVIEW_STATUS_ARRAY[3], while status -1 fails the range
			// check and shows the cancel text.
			if (holder.status >= 0 && holder.status < INTERVIEW_STATUS_ARRAY.length) {
				holder.interviewStatus.setText(INTERVIEW_STATUS_ARRAY[holder.status]);
			} else {
				holder.interviewStatus.setText(R.string.interview_status_cancel);
			}

			// The listener reads the holder from the clicked view, so a recycled row opens the
			// order it is currently bound to.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					startActivity(new Intent(mContext, InterviewActivity.class).putExtra("uid", viewHolder.uid)
							.putExtra("orderid", viewHolder.orderid).putExtra("address", viewHolder.address)
							.putExtra("facetime", viewHolder.facetime).putExtra("status", viewHolder.status));
				}
			});

			// The order id is stored on the button for the same reason: the listener reads it back
			// from the view at click time.
			holder.cancelInterviewBtn.setTag(holder.orderid);
			holder.cancelInterviewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String orderid = (String) v.getTag();
					showDialog(getString(R.string.interview_cancel_title), getString(R.string.interview_cancel_message),
							getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									hidOverlayView();
									// The overlay is hidden for either dialog button, but only
									// dialog_btn1 sends the cancel request and shows the waiting
									// dialog.
									if (view.getId() == R.id.dialog_btn1) {
										send(new AuntOrderDt8(Manager.getUid(), Manager.getToken(), orderid));
										showWaiting();
									}
								}
							});
				}
			});
			// Cancel is enabled only for statuses 0, 2 and 3. For example, a paid order (1) cannot
			// be canceled here.
			holder.cancelInterviewBtn.setEnabled(status != INTERVIEW_ORDER_STATUS_CANCELED
					&& status != INTERVIEW_ORDER_STATUS_PAID
					&& status != INTERVIEW_ORDER_STATUS_PASSED);

			holder.passInterviewBtn.setTag(holder.orderid);
			holder.passInterviewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String orderid = (String) v.getTag();
					send(new AuntOrderDt9(Manager.getUid(), Manager.getToken(), orderid));
					showWaiting();
				}
			});
			// The pass button is shown only for status 2. INVISIBLE keeps its space in the row
			// layout.
			holder.passInterviewBtn.setVisibility(status == INTERVIEW_ORDER_STATUS_AGREE ? View.VISIBLE : View.INVISIBLE);
			// The tag holds the InterviewData object itself, so a click sees details that are
			// merged after the row was bound.
			holder.signBtn.setTag(data);
			holder.signBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterviewData interviewData = (InterviewData) v.getTag();
					if (interviewData.details != null)
						startActivity(new Intent(mContext, SignActivity.class).putExtra("uid", interviewData.orderData.aid).putExtra(
								"details", interviewData.details.toString()));
				}
			});
			// The sign button is shown only for status 4 (passed).
			holder.signBtn.setVisibility(status == INTERVIEW_ORDER_STATUS_PASSED ? View.VISIBLE : View.INVISIBLE);
			holder.nameTxt.setText(data.orderData.aname);
			holder.ageTxt.setText(data.age);

			// facetime is split on single spaces. Only a value with exactly one space yields a
			// date part and a time part; otherwise both views are left as they were.
			if (data.orderData.facetime != null) {
				String[] s = data.orderData.facetime.split(" ");
				if ( s.length == 2 ){
					holder.interviewDate.setText(s[0]);
					holder.interviewTime.setText(s[1]);
				}
			}
			
			if (data.details != null) {
				// medal is 1-based, so level 1 reads index 0 of the medal tables.
				holder.medalImg.setImageResource(Manager.MEDAL_IMG[data.medal - 1]);
				holder.medalText.setText(Manager.MEDAL_STRING[data.medal - 1]);
				holder.goodStarTxt.setText(data.goodstar);
				holder.starBar.setLevel(data.star);
			}

			return convertView;
		}

		/**
		 * Holds the row's views together with the order fields that the row click listener passes
		 * to InterviewActivity.
		 */
		class ViewHolder {
			String uid;
			String orderid;
			String address;
			String facetime;
			String mid;
			int status;

			ImageView medalImg;
			TextView medalText;
			ImageView photoImg;
			ImageView favoriteImg;
			TextView nameTxt;
			TextView ageTxt;
			TextView goodStarTxt;
			Bar starBar;
			Button cancelInterviewBtn;
			Button passInterviewBtn;
			Button signBtn;
			TextView interviewStatus;
			TextView interviewDate;
			TextView interviewTime;
		}

	}
}
