/*
 * Both pickers deliver to onActivityResult, which writes the picture to one shared file,
 * upload.jpg under Manager's data path, and then decodes that file into mPhotoImg. Subclasses must
 * set mPhotoImg before a result arrives and wire onFromGallery and onTakePhoto to their buttons.
 * Only ModifyPhoto goes on to pass the file to send.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.uploadfileDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A screen that takes a picture from the gallery or the camera and shows it in mPhotoImg. The photo
 * screen (ModifyPhoto) also uploads it as the intent's "key_type" (the icon, "1", without one) and
 * "key_id"; Add auth and Add cert only show it.
 */
public class PictureBaseActivity extends BaseActivity {
	/**
	 * These request codes tell the two results apart in onActivityResult.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;

	protected ImageView mPhotoImg;

	public void onFromGallery(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	public void onTakePhoto(View view) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one returning no intent, leaves both the file and the shown
		// picture as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Every pick reuses this path, so each result overwrites the previous picture.
		File file = new File(Manager.getDataPath(), "upload.jpg");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// The gallery returns a content URI whose bytes are copied unchanged in 4096-byte
				// chunks; the camera branch instead compresses the bitmap in the result's "data"
				// extra to JPEG at quality 90.
				if (requestCode == REQUEST_GALLERY) {
					InputStream in = getContentResolver().openInputStream(data.getData());
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
				} else {
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} finally {
				// Closing in finally releases the file even when reading or compressing throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// After a write failure nothing is shown or uploaded.
			return;
		}
		mPhotoImg.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		if (this instanceof ModifyPhoto) {
			// Without a key_type extra the upload type falls back to "1"; key_id is passed on as
			// found, null included.
			String type = getIntent().getStringExtra("key_type");
			send(new uploadfileDto(Manager.getUid(), Manager.getToken(), type == null ? "1" : type,
					getIntent().getStringExtra("key_id"), file.getPath()));
		}
	}
}
