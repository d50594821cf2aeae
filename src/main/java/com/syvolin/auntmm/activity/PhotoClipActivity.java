/*
 * Clips a square region from the shown image and writes it as a PNG to a fixed external-storage
 * path, then closes the screen.
 */
package com.syvolin.auntmm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.view.ClipSquareImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoClipActivity extends BaseActivity {
	private ClipSquareImageView mPhotoImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_clip_layout);

		mPhotoImg = (ClipSquareImageView) findViewById(R.id.image);
	}

	public void onSaveClick(View view) {
		Bitmap bitmap = mPhotoImg.clip();
		String fileName = "/sdcard/debug01.png";
		File bitmapFile = new File(fileName);
		try {
			bitmapFile.createNewFile();
			FileOutputStream bitmapWriter = new FileOutputStream(bitmapFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapWriter);
			bitmapWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The screen closes whether or not the write succeeded; an IOException is only logged.
		finish();
	}
}
