/*
 * Shows the current user's photo in the mPhotoImg view inherited from PictureBaseActivity. Once
 * the server reports a successful file upload, it deletes that user's locally stored icon.jpg.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;

import java.io.File;

public class ModifyPhoto extends PictureBaseActivity {

	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.modify_photo );
		// mPhotoImg is the base class's field, so it must be assigned before loadIcon uses it.
		mPhotoImg = (ImageView) findViewById( R.id.photo );

		loadIcon( mPhotoImg, Manager.getUid() );
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onServerData( int cmd, int status, BaseDto dto ) {
		super.onServerData( cmd, status, dto );

		if( cmd == CMD_UPLOAD_FILE && status == SUCCESS ){
			try{
				(new File( Manager.getFilePath( Manager.getUid(), "icon.jpg" ) )).delete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
