/*
 * Shows the wallet layout; its withdraw button, tied to onWithdrawClick in the layout, opens
 * WithDrawActivity.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

public class WalletActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
    }

    /**
     * Called by the layout's click handler; starts the withdraw screen without extras.
     */
    public void onWithdrawClick(View v) {
        startActivity(new Intent(this, WithDrawActivity.class));
    }
}
