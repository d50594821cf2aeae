/*
 * Drives the real-name verification screen. The launching intent picks the header image and text,
 * a checkbox gates the submit button, and a photo-source menu opens from onAddPhotoClick. The menu
 * is hidden after either photo source is chosen. A back press first closes an open menu before
 * leaving the screen.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;

/**
 * 月嫂/阿姨实名认证.<p>
 *     认证通过时启动该Activity响应的字样、插图不同，app通过intent的extra area进行通知
 */
public class AddAuthActivity extends PictureBaseActivity {
    private ViewGroup mAddPhotoMenu;
    private CheckBox mCheckBox;
    private Button mSubmitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_auth_activity);

        ImageView img = (ImageView) findViewById(R.id.auth_img);
        TextView txt = (TextView) findViewById(R.id.auth_txt);
        // Assigns the photo view field inherited from PictureBaseActivity.
        mPhotoImg = (ImageView) findViewById(R.id.auth_photo);
        mCheckBox = (CheckBox) findViewById(R.id.auth_checkbox);
        mSubmitBtn = (Button) findViewById(R.id.auth_submit);
        mAddPhotoMenu = (ViewGroup) findViewById(R.id.auth_menu);

        Intent intent = getIntent();
        // IMG and TXT carry resource ids; when an extra is missing, the screen falls back to
        // auth_fail and auth_title.
        img.setImageResource(intent.getIntExtra("IMG", R.drawable.auth_fail));
        txt.setText(intent.getIntExtra("TXT", R.string.auth_title));

        // Submit is enabled only while the box is checked, and it is updated on each change.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSubmitBtn.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void onBackClick(View v) {
        // Routes the on-screen back button through onBackPressed, so it also closes an open menu
        // before leaving.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A visible menu consumes the back press and is hidden; only when it is not visible does
        // the activity finish through the default handling.
        if (mAddPhotoMenu.getVisibility() == View.VISIBLE) {
            mAddPhotoMenu.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onFromGallery(View view) {
        super.onFromGallery(view);
        mAddPhotoMenu.setVisibility(View.GONE);
    }

    @Override
    public void onTakePhoto(View view) {
        super.onTakePhoto(view);
        mAddPhotoMenu.setVisibility(View.GONE);
    }

    public void onAddPhotoClick(View v) {
        mAddPhotoMenu.setVisibility(View.VISIBLE);
    }

    public void onSubmitClick(View v) {

    }
}
