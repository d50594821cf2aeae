/*
 * Shows the certificate upload screen on top of the PictureBaseActivity photo base. It assigns the
 * inherited photo view field and enables the submit button only while the checkbox is checked.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.syvolin.auntmm.R;

public class AddCertActivity extends PictureBaseActivity {
    private CheckBox mCheckBox;
    private Button mSubmitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cert_activity);

        mPhotoImg = (ImageView) findViewById(R.id.cert_photo);
        mCheckBox = (CheckBox) findViewById(R.id.cert_checkbox);
        mSubmitBtn = (Button) findViewById(R.id.cert_submit);

        // Submit follows the checkbox state on every change, so it is enabled only while the box
        // is checked.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSubmitBtn.setEnabled(isChecked);
            }
        });
    }

    public void onAddClick(View view) {

    }


}
