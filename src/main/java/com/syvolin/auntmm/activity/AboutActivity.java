/*
 * Shows the about screen and fills its version label with "V" plus the versionName of the
 * installed package, looked up from the package manager.
 */
package com.syvolin.auntmm.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.syvolin.auntmm.R;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        TextView versionTxt = (TextView) findViewById(R.id.version);
        versionTxt.setText(getVersionName());
    }

    private String getVersionName() {
        // Stays "Unknown" if the package manager cannot find this app's own package.
        String version = "Unknown";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = "V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return version;
    }
}
