/*
 * Shows the withdraw_activity layout with no further logic.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;

import com.syvolin.auntmm.R;

public class WithDrawActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_activity);
    }
}
