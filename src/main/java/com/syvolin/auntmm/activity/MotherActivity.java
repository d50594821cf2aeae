/*
 * Browses recommended matrons one at a time, paging through a server list and showing the selected
 * matron's details. onServiceReady requests page 0. A list reply stores that page and calls
 * updateList, which either requests another page or asks for the entry's details. A details reply
 * is rendered only if it still matches the pending entry. mIndex and mPage describe what is shown,
 * while mIndexPending and mPagePending record what was requested; each is committed only when its
 * matching reply arrives.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.DefaultAuntListDto;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.view.Bar;
import com.syvolin.auntmm.view.calendar.CustomDate;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotherActivity extends BaseActivity {

	private ImageView mFavoriteImg;

	/**
	 * mPage is 0-based; the request sends page + 1.
	 */
	private int mPage = 0;
	private int mIndex = 0;

	private int mPagePending = 0;
	private int mIndexPending = 0;

	/**
	 * mCount is the server's total across all pages. mPageSize is taken from the length of the
	 * first list received and never changes afterwards.
	 */
	private int mCount = 0;
	private int mPageSize = 0;

	private JSONObject mDetailData = null;
	private JSONArray mAuntList = new JSONArray();

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.mother_activity );

		mFavoriteImg = (ImageView) findViewById(R.id.favorite);

		updateTab( 0 );

		// The guide overlay is shown once, and the flag is cleared right after.
		if( Manager.isFirstLaunch() ){
			showGuideOverlay( mLayoutInflater.inflate( R.layout.main_guide_overlay, null ) );

			Manager.disableFirstLaunch();
		}
	}

	@Override protected void onServiceReady() {
		getList( 0 );
	}


	private void getList( int page ){
		mPagePending = page;

		send( new DefaultAuntListDto( Manager.getUid(), Manager.getToken(), "" + (page + 1) ) );
	}

	private void getDetails( String matronUid ){
		// Cleared so that the photo, evaluation and sign buttons do nothing until the new details
		// arrive.
		mDetailData = null;
		send( new TargetInfoDt2( Manager.getUid(), Manager.getToken(), matronUid ) );
	}

//////////////////// BUTTON EVENTS ////////////////////

	public void onSearchClick( View v ){
		startActivity( (new Intent( this, SearchActivity.class ))
			.putExtra( "search", true ) );

		finish();
	}

	@Override public void onPhotoClick( View v ){
		// Passing the details lets MatronDetailsActivity render at once without fetching them
		// again.
		if( mDetailData != null )
			startActivity( (new Intent( this, MatronDetailsActivity.class ))
				.putExtra( "uid", mMatronUid )
				.putExtra( "details", mDetailData.toString() ) );
	}

	public void onLeftMoreClick( View v ){
		// Wraps around: with mCount 25 and mIndex 0 this asks for index 24, and onRightMoreClick
		// takes 24 back to 0.
		if( mCount > 0 )
			updateList( (mIndex - 1 + mCount) % mCount );
	}

	public void onRightMoreClick( View v ){
		if( mCount > 0 )
			updateList( (mIndex + 1) % mCount );
	}

	public void onEvaluationClick( View view ){
		if( mDetailData != null )
			startActivity( (new Intent( this, EvaluationActivity.class ))
				.putExtra( "uid", mMatronUid )
				.putExtra( "details", mDetailData.toString() ) );
	}

	public void onSignClick( View v ){
		if( mDetailData != null )
			startActivity( (new Intent( this, SignActivity.class ))
				.putExtra( "uid", mMatronUid )
				.putExtra( "details", mDetailData.toString() ) );
	}

	public void onInterviewClick( View v ){
		startActivity( (new Intent( mContext, InterviewActivity.class ))
			.putExtra( "uid", mMatronUid ) );
	}

	@Override protected void onServerData( int cmd, int status, BaseDto dto ) {
		// Every exception, not only JSON errors, is caught below and only logged.
		try{
			super.onServerData( cmd, status, dto );

			if( cmd == CMD_GET_DEFAULT_LIST && status == SUCCESS  ){
				JSONObject data = (JSONObject) dto.getRspJson().get( "data" );

				mAuntList = (JSONArray) data.get( "list" );

				if( mPageSize == 0 )
					mPageSize = mAuntList.length();

				mCount = data.getInt( "count" );
				// The pending page becomes current only now, and the pending index is then retried
				// against the newly stored page.
				mPage = mPagePending;

				updateList( mIndexPending );
			}else if( cmd == CMD_GET_MATRON_INFO && status == SUCCESS ){
				JSONObject data = (JSONObject) dto.getRspJson().get( "data" );
				mDetailData = data;
				updateDetails( data );
			}else if( cmd == CMD_GET_MOTHER_INFO && status == SUCCESS ){
				updateDetails( mDetailData );
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows a global index, first fetching its page when it lies outside the loaded one. With
	 * mPageSize 10, mPage 0 and index 24, 24 > 9, so page 24 / 10 = 2 is requested. After that
	 * reply, mPage is 2, rows 20 to 29 are loaded, and entry 24 % 10 = 4 is used. Out-of-range
	 * indexes are ignored.
	 */
	private void updateList( int index ){
		try{
			if( index >= 0 && index < mCount ){
				mIndexPending = index;

				if( index < mPage * mPageSize ){
					getList( index / mPageSize );
				}else if( index > ((mPage +1) * mPageSize - 1) ){
					getList( index / mPageSize );
				}else{
					JSONObject jsonObj = (JSONObject) mAuntList.get( index % mPageSize );

					getDetails( getString( jsonObj, "uid" ) );
				}
			}
		}catch( JSONException e ){
			e.printStackTrace();
		}
	}

	private void updateDetails( JSONObject data ){
		ViewGroup evaluationContainer = (ViewGroup) findViewById( R.id.evaluation_container );
		ViewGroup evaluationEmpty = (ViewGroup) findViewById( R.id.evaluation_empty );

		evaluationContainer.setVisibility( View.GONE );

		try{
			String uid = data.getString( "uid" );

			JSONObject jsonObj = (JSONObject) mAuntList.get( mIndexPending % mPageSize );

			// stale response for a matron that is no longer the pending one
			if( uid == null || !uid.equals( getString( jsonObj, "uid" ) ) )
				return;

			// Only a reply that matches the pending row commits the pending index and uid.
			mIndex = mIndexPending;
			mMatronUid = uid;

			// Level defaults to 1 and is 1-based: level 3 picks entry 2 of MEDAL_IMG and
			// MEDAL_STRING.
			int medal = getInt( jsonObj, "level", 1 );

			((ImageView) findViewById( R.id.medal_img )).setImageResource( Manager.MEDAL_IMG[medal - 1] );
			((TextView) findViewById( R.id.medal_txt )).setText( Manager.MEDAL_STRING[medal - 1] );

			setStarBar( R.id.mother_star_bar, jsonObj );

			setText( R.id.order_count, getString( jsonObj, "ordercount" ) );
			setText( R.id.name, getString( jsonObj, "realname" ) );

			String year = toAge(getString( jsonObj, "workyear", "0"));

			setText( R.id.workyear, year + "年" );

			loadIcon( (ImageView) findViewById( R.id.matron_photo ), mMatronUid, R.drawable.photo_default );

			// All badges are hidden first so that those of the previous matron do not linger.
			for( int id : new int[]{ R.id.auth_id_car, R.id.auth_health, R.id.auth_care, R.id.auth_police, R.id.auth_third } )
				findViewById( id ).setVisibility( View.GONE );

			Object obj = data.get( "Certificate" );

			if( obj instanceof JSONObject ){
				JSONObject mapObj = (JSONObject) obj;
				for( Iterator<String> iter = mapObj.keys(); iter.hasNext();){
					String key = iter.next();
					String cert = mapObj.getString( key );

					if( cert.equals( "10" ) ){
						findViewById( R.id.auth_id_car ).setVisibility( View.VISIBLE );
					}else if( cert.equals( "20" ) ){
						findViewById( R.id.auth_health ).setVisibility( View.VISIBLE );
					}else if( cert.equals( "30" ) || cert.equals( "31" ) || cert.equals( "32" ) ||
							cert.equals( "33" ) ){
						findViewById( R.id.auth_care ).setVisibility( View.VISIBLE );
					}else if( cert.equals( "170" ) ){
						findViewById( R.id.auth_police ).setVisibility( View.VISIBLE );
					}else if( cert.equals( "140" ) ){
						findViewById( R.id.auth_third ).setVisibility( View.VISIBLE );
					}
				}
			}

			// getString throws if salary is missing, which skips every later field.
			setText( R.id.salary, data.getString( "salary" ) );

			updateFavorite( mMatronUid, mFavoriteImg );

			CustomDate cd = new CustomDate();

			setText( R.id.moth1, cd.getMonth() + "月" );
			setText( R.id.moth2, (cd.getMonth() % 12 + 1) + "月" );
			setText( R.id.moth3, ((cd.getMonth() + 1) % 12 + 1) + "月" );

			obj = data.get( "mouth" );
			updatePraise( obj, R.id.praise_container, 6 );

			obj = data.get( "EvaluateList" );

			if( obj instanceof JSONObject ){
				JSONObject mapObj = (JSONObject) obj;

				TextView motherName = (TextView) findViewById( R.id.mother_name );
				setMotherNameTxt( motherName, mapObj );

				loadIcon( (ImageView) findViewById( R.id.mother_photo ),
						getString( mapObj, "mid" ), R.drawable.mother_list_photo );

				Bar bar = (Bar) findViewById( R.id.mother_commend_bar );
				bar.setLevel( getInt( mapObj, "stars" ) );

				TextView content = (TextView) findViewById( R.id.evaluate_content );
				content.setText( getString( mapObj, "content" ) );

				Button btn = (Button) findViewById(R.id.total_evaluation);
				btn.setText( String.format("查看全部好评(%s)", getString(data,"goodstar")) );

				evaluationContainer.setVisibility( View.VISIBLE );
			}
		}catch( JSONException e ){
			e.printStackTrace();
		}

		// The empty view shows whenever no evaluation was rendered, including after a JSON error.
		evaluationEmpty.setVisibility( evaluationContainer.getVisibility() == View.VISIBLE
			? View.GONE : View.VISIBLE );
	}
}
