/*
 * Shows one matron's profile, taking the uid and, optionally, a JSON string of her details from
 * the launching Intent. When the Intent carries details, onCreate renders them at once and no
 * request is sent. Otherwise onServiceReady asks the server for them and onServerData renders the
 * reply. mDetailData is the only source for rendering and is passed as a string to the evaluation
 * and signing screens, whose buttons do nothing until it is set. Tapping a certificate badge opens
 * an overlay with the matching certificate image.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.TargetInfoDt2;
import com.syvolin.auntmm.view.Bar;
import com.syvolin.auntmm.view.calendar.CustomDate;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatronDetailsActivity extends BaseActivity {

	private ImageView mFavoriteImg;
	/**
	 * Stays null when the Intent has no parseable details and until the server reply arrives;
	 * every forwarding handler checks it first.
	 */
	private JSONObject mDetailData = null;

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.matron_details );

		mMatronUid = getIntent().getStringExtra( "uid" );

		mFavoriteImg = (ImageView) findViewById(R.id.favorite);

		// A missing extra and malformed JSON both end in the empty catch, leaving mDetailData null
		// so that onServiceReady fetches the details instead.
		try{
			mDetailData = new JSONObject(
				getIntent().getStringExtra( "details" ) );
		}catch(Exception e){
		}

		if( mDetailData != null )
			updateDetails();
	}

	@Override protected void onServiceReady() {
		super.onServiceReady();

		// Fetches only when onCreate got no details; both photos are loaded either way.
		if( mDetailData == null )
			send( new TargetInfoDt2( Manager.getUid(), Manager.getToken(), mMatronUid ) );

		loadIcon( (ImageView) findViewById( R.id.matron_photo ), mMatronUid );
		loadLife( (ImageView) findViewById( R.id.life_photo ), mMatronUid );
	}

	@Override protected void onServerData( int cmd, int status, BaseDto dto ) {
		super.onServerData( cmd, status, dto );

		if( cmd == CMD_GET_MATRON_INFO && status == SUCCESS ){
			try{
				mDetailData = (JSONObject) dto.getRspJson().get( "data" );
				updateDetails();
			}catch( JSONException e ){
				e.printStackTrace();
			}
		}else if( cmd == CMD_GET_MOTHER_INFO && status == SUCCESS ){
			updateDetails();
		}
	}

	public void onInterviewClick( View v ){
		startActivity( (new Intent( mContext, InterviewActivity.class ))
			.putExtra( "uid", mMatronUid ) );
	}

	public void onEvaluationClick( View v ){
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

	public void onAuthClick( View v ){
		int id = v.getId();
		String key = null, certId = null;

		// Badge codes are looked up in Manager's matron info, not in mDetailData; a null map makes
		// the click do nothing.
		Map<String, String> map = Manager.getMatronInfo().Certificate;

		if( map != null ){
			// Maps each badge to an image file name and a certificate code. For example,
			// auth_health gives key "healthy" and code "20", so the overlay loads healthy.jpg,
			// titled with getCertMap()'s entry for the map's value under "20". Any other view id
			// leaves key null and nothing is shown.
			switch( id ){
				case R.id.auth_id_car:
					key = "card";
					certId = "10";
					break;
				case R.id.auth_health:
					key = "healthy";
					certId = "20";
					break;
				case R.id.auth_care:
					key = "care";
					certId = "30";
					break;
				case R.id.auth_police:
					key = "police";
					certId = "170";
					break;
				case R.id.auth_third:
					key = "app";
					certId = "140";
					break;
			}

			if( key != null && map.containsKey( certId ) )
				showCert( Manager.getCertMap().get( map.get( certId ) ), key + ".jpg" );
		}
	}

	protected void showCert( String title, String file ){
		showOverlayView( R.layout.cert_layout );

		TextView titleTxt = (TextView) mOverViewContent.findViewById( R.id.cert_title );
		titleTxt.setText( title );

		ImageView iconImg = (ImageView) mOverViewContent.findViewById( R.id.cert_icon );
		loadImage( iconImg, mMatronUid, file, 0 );

		ImageView closeImg = (ImageView) mOverViewContent.findViewById( R.id.close );

		closeImg.setOnClickListener( new View.OnClickListener(){
			@Override public void onClick( View v ){
				hidOverlayView();
			}
		} );
	}


	/**
	 * Renders every field from mDetailData. data.get throws JSONException for a missing key, which
	 * jumps to the outer catch and skips all later fields, so keys read with get must be present.
	 */
	private void updateDetails(){
		try{
			JSONObject data = mDetailData;

			updateFavorite( mMatronUid, mFavoriteImg );

			setText( R.id.name, getString( data, "realname" ) );

			String place = getString( data, "place" );

			if( TextUtils.isEmpty( place ) ){

				setText( R.id.place, "" );
			}else{
				// Non-empty values are wrapped in full-width parentheses; empty ones clear the
				// view.
				setText( R.id.place, "（" + place + "）" );
			}

			// The same string feeds both views: toAge derives the age text, and the birth view
			// shows its first four characters, e.g. "1985-03-02" gives "1985". Shorter strings are
			// shown whole.
			String strYear = getString( data, "age" );

			setText( R.id.age, toAge( strYear ) );
			setText( R.id.birth, strYear.length() < 4 ? strYear : strYear.substring( 0, 4 ) );

			String constellation = getString( data, "constellation" );

			if( TextUtils.isEmpty( constellation ) ){

				setText( R.id.constellation, "" );
			}else{
				setText( R.id.constellation, "（" + constellation + "）" );
			}
			String animal = getString( data, "zodiac" );

			if( TextUtils.isEmpty( animal ) ){

				setText( R.id.animal, "" );
			}else{
				setText( R.id.animal, "（" + animal + "）" );
			}
			setText( R.id.salary, getString( data, "salary", "0" ) );
			// A missing workyear defaults to "0" before toAge, and 年 is appended.
			setText( R.id.workyear, toAge( getString( data, "workyear", "0" ) ) + "年" );
			setText( R.id.resume, getString( data, "resume" ) );

			Object obj = data.get( "Certificate" );

			if( obj instanceof JSONObject ){
				JSONObject mapObj = (JSONObject) obj;
				try{
					for( Iterator<String> iter = mapObj.keys(); iter.hasNext();){
						String key = iter.next();
						String cert = mapObj.getString( key );

						// Codes 30 to 33 all show the single care badge, and unknown codes are
						// ignored. Here badges are only made visible, never hidden.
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
				}catch( JSONException e ){
					e.printStackTrace();
				}
			}

			// The same Certificate value then goes to updateCert for the certificate list.
			obj = data.get( "Certificate" );
			updateCert( obj, R.id.cert_container );

			obj = data.get( "mouth" );
			updatePraise( obj, R.id.praise_container, 8 );

			CustomDate cd = new CustomDate();

			setText( R.id.moth1, cd.getMonth() + "月" );
			// Labels show this month and the next two, wrapping past 12: if getMonth() returns 11
			// they read 11月, 12月, 1月, and if it returns 12 they read 12月, 1月, 2月.
			setText( R.id.moth2, (cd.getMonth() % 12 + 1) + "月" );
			setText( R.id.moth3, ((cd.getMonth() + 1) % 12 + 1) + "月" );

			ViewGroup layout = (ViewGroup) findViewById( R.id.evaluation_container );
			// Hidden first so it shows only when an EvaluateList object is present.
			layout.setVisibility( View.GONE );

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
				// The count comes from the top-level goodstar key, not from the evaluation entry.
				btn.setText( String.format("查看全部好评(%s)", getString(data,"goodstar")) );

				layout.setVisibility( View.VISIBLE );
			}
		}catch( JSONException e ){
			e.printStackTrace();
		}
	}
}
