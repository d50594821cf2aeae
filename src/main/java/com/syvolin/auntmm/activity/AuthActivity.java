/*
 * Shows a screen with two tab panels, a verification list and a certificate panel, and switches
 * between them by changing tab backgrounds and panel visibility. onCreate looks up the tabs,
 * panels and list, then sets an adapter over the fixed six-entry mAuthListData array. It then
 * selects the verification tab. Each row's button opens AddAuthActivity with that row's icon and
 * label resource ids. The certificate add action opens AddCertActivity.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.auntmm.R;

/**
 * 我的认证
 * 
 *
 */
public class AuthActivity extends BaseActivity {
	private ViewGroup mMyAuthTab;
	private ViewGroup mMyCertTab;
	private ViewGroup mMyAuthLayout;
	private ViewGroup mMyCertLayout;
	
	private LayoutInflater mLayoutInflater;
	private ListView mList;
	
	/**
	 * Fixed row data: each entry pairs an item icon and label with a status icon and button text.
	 * The fifth entry uses auth_fail and auth_now, while the others use auth_ok and auth_passed.
	 */
	private AuthListData mAuthListData[] = {
			new AuthListData(R.drawable.auth_id_card, R.string.auth_id_card
						, R.drawable.auth_ok, R.string.auth_passed), 
			new AuthListData(R.drawable.auth_juwei, R.string.auth_juwei
						, R.drawable.auth_ok, R.string.auth_passed), 
			new AuthListData(R.drawable.auth_hukou, R.string.auth_hukou
						, R.drawable.auth_ok, R.string.auth_passed), 
			new AuthListData(R.drawable.auth_police, R.string.auth_police
						, R.drawable.auth_ok, R.string.auth_passed), 
			new AuthListData(R.drawable.auth_education, R.string.auth_education
						, R.drawable.auth_fail, R.string.auth_now), 
			new AuthListData(R.drawable.auth_third, R.string.auth_third
						, R.drawable.auth_ok, R.string.auth_passed)};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
    	
    	mMyAuthTab = (ViewGroup) findViewById(R.id.my_auth_tab);
    	mMyCertTab = (ViewGroup) findViewById(R.id.my_cert_tab);
    	mMyAuthLayout = (ViewGroup) findViewById(R.id.my_auth_layout);
    	mMyCertLayout = (ViewGroup) findViewById(R.id.my_cert_layout);
    	mList = (ListView) findViewById(R.id.auth_list);
    	
    	// mContext is supplied by BaseActivity. The inflater must be set before the adapter's
    	// getView runs, because getView inflates every row through it.
    	mLayoutInflater = LayoutInflater.from(mContext);
    	mList.setAdapter(new AuthAdapter());
    	// The tab handlers never read their View argument, so passing null works here and makes
    	// the verification tab the selected one on open.
    	onMyAuthClick(null);
	}
	
	private  class AuthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAuthListData.length;
		}
		
		@Override
		public AuthListData getItem(int position) {
			return mAuthListData[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused. attachToRoot is
			// false so the ListView can add the row itself.
			View view = mLayoutInflater.inflate(R.layout.auth_item, parent, false);
			ImageView authImg = (ImageView) view.findViewById(R.id.auth_img);
			TextView authTxt = (TextView) view.findViewById(R.id.auth_txt);
			ImageView authStatus = (ImageView) view.findViewById(R.id.auth_status);
			Button authBtn = (Button) view.findViewById(R.id.auth_btn);
			
			// Declared final so the click listener below can capture this row's data.
			final AuthListData data = getItem(position);
			authImg.setImageResource(data.resImg);
			authTxt.setText(data.resTxt);
			authStatus.setImageResource(data.resStatus);
			authBtn.setText(data.resBtn);
			authBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the icon and label resource ids travel to AddAuthActivity, as int
					// extras under "IMG" and "TXT".
					Intent intent = new Intent(mContext, AddAuthActivity.class);
					intent.putExtra("IMG", data.resImg);
					intent.putExtra("TXT", data.resTxt);
					startActivity(intent);
				}
			});
			return view;
		}
	}
	
	/**
	 * Holds four resource ids per row, used in getView in the order icon, label, status icon and
	 * button text.
	 */
	private class AuthListData {
		int resImg;
		int resTxt;
		int resStatus;
		int resBtn;
		
		public AuthListData(int img, int txt, int status, int btn) {
			resImg = img;
			resTxt = txt;
			resStatus = status;
			resBtn = btn;
		}
	}
	
	public void onMyAuthClick(View view) {
		// The chosen tab gets the select_background colour and the other tab's background is
		// cleared. Setting the other panel to GONE rather than INVISIBLE means it takes no space.
		mMyAuthTab.setBackground(new ColorDrawable(getResources().getColor(R.color.select_background)));
		mMyCertTab.setBackground(null);
		mMyAuthLayout.setVisibility(View.VISIBLE);
    	mMyCertLayout.setVisibility(View.GONE);
	}
	
	public void onMyCertClick(View view) {
		mMyCertTab.setBackground(new ColorDrawable(getResources().getColor(R.color.select_background)));
		mMyAuthTab.setBackground(null);
		mMyCertLayout.setVisibility(View.VISIBLE);
    	mMyAuthLayout.setVisibility(View.GONE);
	}
	
	public void onAddCert(View view) {
		startActivity(new Intent(this, AddCertActivity.class));
	}
}
