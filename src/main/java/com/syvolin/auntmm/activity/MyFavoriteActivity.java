/*
 * Lists the mother's favourite matrons. The keys of MotherInfo.doclist are matron ids, and once
 * the service is ready one TargetInfoDt2 request is sent for each id. Each successful
 * CMD_GET_MATRON_INFO reply becomes one FavoriteData row appended to mFavoriteDataList, so rows
 * appear in the order the replies arrive. FavoriteAdapter draws the rows through a ViewHolder and
 * links each row and its interview and sign buttons to the matching screens. A successful
 * CMD_GET_MOTHER_INFO reply only redraws the existing rows.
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

import com.google.gson.internal.LinkedTreeMap;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.view.Bar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity {

	/**
	 * The adapter reads only this list; it starts empty and grows by one row per successful reply.
	 */
	private List<FavoriteData> mFavoriteDataList = new ArrayList<MyFavoriteActivity.FavoriteData>();

	private ListView mList;

	private BaseAdapter mAdapter;
	private LayoutInflater mInflater;
	/**
	 * Replaced in onCreate by the doclist map; only its keys are used, as matron ids.
	 */
	private LinkedTreeMap mFavoriteList = new LinkedTreeMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_activity);

		mList = (ListView) findViewById(R.id.list);

		mInflater = LayoutInflater.from(this);
		mAdapter = new FavoriteAdapter();
		mList.setAdapter(mAdapter);

		mFavoriteList = Manager.getMotherInfo().doclist;
		// The empty view is set only when there are no favourites at start. A list that is still
		// waiting for replies therefore shows blank rows rather than the empty message.
		if (mFavoriteList == null || mFavoriteList.size() == 0) {
			mList.setEmptyView(findViewById(R.id.empty_view));
		}
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();

		// Each id gets its own request; the tid carried back with each reply ties the answer to
		// its matron.
		if (mFavoriteList != null) {
			Iterator it = mFavoriteList.keySet().iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				send(new TargetInfoDt2(Manager.getUid(), Manager.getToken(), id));
			}
		}
	}

	@Override
	protected void onServerData(int cmd, int err, BaseDto dto) {
		super.onServerData(cmd, err, dto);
		if (cmd == CMD_GET_MATRON_INFO) {
			if (err == SUCCESS) {
				JSONObject jsonObj = dto.getRspJson();
				try {
					// The reply object is the original request, so its tid gives the uid of the
					// matron that was asked for.
					TargetInfoDt2 request = (TargetInfoDt2) dto;
					JSONObject auntData = (JSONObject) jsonObj.get("data");

					FavoriteData favoriteData = new FavoriteData();
					favoriteData.details = auntData;
					favoriteData.uid = request.tid;
					favoriteData.name = getString(auntData, "realname");
					favoriteData.age = toAge(getString(auntData, "age"));
					favoriteData.goodstar = getString(auntData, "goodstar");
					// The overall star value is the plain mean of care, nursing and meals; for
					// example, 4, 5 and 3 give 4.0.
					favoriteData.star = (getFloat(auntData, "care")
							+ getFloat(auntData, "nursing") + getFloat(
							auntData, "meals")) / 3;

					// A malformed mouth string only leaves praise null, and the row is still
					// added.
					try {
						favoriteData.praise = new JSONObject(getString(
								auntData, "mouth"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// workyear falls back to "0" when absent, and level falls back to 1, so the
					// medal lookup below uses index 0.
					favoriteData.workyear = toAge(getString(auntData,
							"workyear", "0"));
					favoriteData.salary = getString(auntData, "salary");
					favoriteData.medal = getInt(auntData, "level", 1);

					mFavoriteDataList.add(favoriteData);
					// notifyDataSetInvalidated runs after every addition, so the list is rebuilt
					// once per reply.
					mAdapter.notifyDataSetInvalidated();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (cmd == CMD_GET_MOTHER_INFO) {
			if (err == SUCCESS) {
				// Rows are redrawn so that per-row state, such as the favourite icon set by
				// updateFavorite, is evaluated again; no rows are added or removed here.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class FavoriteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFavoriteDataList.size();
		}

		@Override
		public FavoriteData getItem(int position) {
			return mFavoriteDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated and looked up once per new row, then reused through the holder
			// kept in the row's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_item, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.medalImg = (ImageView) convertView
						.findViewById(R.id.medal_img);
				viewHolder.medalText = (TextView) convertView
						.findViewById(R.id.medal_txt);
				viewHolder.favoriteDate = (TextView) convertView
						.findViewById(R.id.favorite_date);
				viewHolder.photoImg = (ImageView) convertView
						.findViewById(R.id.matron_photo);
				viewHolder.favoriteImg = (ImageView) convertView
						.findViewById(R.id.favorite);
				viewHolder.nameTxt = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.ageTxt = (TextView) convertView
						.findViewById(R.id.age);
				viewHolder.goodStarTxt = (TextView) convertView
						.findViewById(R.id.good_star);
				viewHolder.starBar = (Bar) convertView
						.findViewById(R.id.star_bar);
				viewHolder.workYearTxt = (TextView) convertView
						.findViewById(R.id.workyear);
				viewHolder.praiseContainer = (ViewGroup) convertView
						.findViewById(R.id.praise_container);
				viewHolder.salaryTxt = (TextView) convertView
						.findViewById(R.id.salary);
				viewHolder.interviewBtn = (Button) convertView
						.findViewById(R.id.interview_btn);
				viewHolder.signBtn = (Button) convertView
						.findViewById(R.id.sign_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FavoriteData data = mFavoriteDataList.get(position);

			loadIcon(viewHolder.photoImg, data.uid, R.drawable.photo_default);
			viewHolder.photoImg.setTag(data.uid);

			updateFavorite(data.uid, viewHolder.favoriteImg);

			// The row's click listener reads the uid back from the holder. Each bind overwrites
			// it, so a recycled row always opens the matron it currently shows.
			viewHolder.uid = data.uid;

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uid = ((ViewHolder) v.getTag()).uid;
					startActivity(new Intent(mContext,
							MatronDetailsActivity.class).putExtra("uid", uid));
				}
			});
			// Each button carries its own tag. Interview gets the uid, and sign gets the whole
			// FavoriteData so its details JSON can be passed on as a string.
			viewHolder.interviewBtn.setTag(data.uid);
			viewHolder.interviewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uid = (String) v.getTag();
					startActivity(new Intent(mContext, InterviewActivity.class)
							.putExtra("uid", uid));
				}
			});

			viewHolder.signBtn.setTag(data);
			viewHolder.signBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoriteData data = (FavoriteData) v.getTag();
					startActivity(new Intent(mContext, SignActivity.class)
							.putExtra("uid", data.uid).putExtra("details",
									data.details.toString()));
				}
			});

			// medal is 1-based, so level 1 uses index 0 of both MEDAL_IMG and MEDAL_STRING.
			viewHolder.medalImg.setImageResource(Manager.MEDAL_IMG[data.medal - 1]);
			viewHolder.medalText.setText(Manager.MEDAL_STRING[data.medal - 1]);

			viewHolder.nameTxt.setText(data.name);
			viewHolder.ageTxt.setText(data.age);
			viewHolder.goodStarTxt.setText(data.goodstar);
			viewHolder.starBar.setLevel(data.star);
			viewHolder.workYearTxt.setText(data.workyear);
			viewHolder.salaryTxt.setText(data.salary);

			updatePraise(data.praise, viewHolder.praiseContainer, 4);

			return convertView;
		}

		class ViewHolder {
			ImageView medalImg;
			TextView medalText;
			TextView favoriteDate;
			ImageView photoImg;
			ImageView favoriteImg;
			TextView nameTxt;
			TextView ageTxt;
			TextView goodStarTxt;
			Bar starBar;
			TextView workYearTxt;
			ViewGroup praiseContainer;
			TextView salaryTxt;
			Button interviewBtn;
			Button signBtn;
			String uid;
		}
	}

	/**
	 * Ready-to-show values for one row. age and workyear are already converted by toAge, and
	 * details keeps the full reply JSON to pass to SignActivity.
	 */
	class FavoriteData {
		String uid;
		int medal;
		String name;
		String age;
		String goodstar;
		JSONObject praise;
		float star;
		String workyear;
		String salary;
		JSONObject details;
	}
}
