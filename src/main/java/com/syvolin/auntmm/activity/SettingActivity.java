/*
 * Mirrors three reminder switches onto the Settings object from Manager and hands it back to
 * Manager on every toggle; the other handlers open further screens.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.common.Settings;

public class SettingActivity extends BaseActivity {
    ToggleButton mRemindOrder;
    ToggleButton mRemindOrderEnd;
    ToggleButton mRemindNewOrder;
    /**
     * Loaded in onCreate, which must run before any toggle handler writes into it.
     */
    Settings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        mRemindOrder = (ToggleButton)findViewById(R.id.remind_order);
        mRemindOrderEnd = (ToggleButton)findViewById(R.id.remind_order_end);
        mRemindNewOrder = (ToggleButton)findViewById(R.id.remind_new_order);

        mSettings = Manager.getSettings();
        // Switches show the stored values on entry; later changes flow only through the click
        // handlers.
        mRemindOrder.setChecked(mSettings.remindOrder);
        mRemindOrderEnd.setChecked(mSettings.remindOrderEnd);
        mRemindNewOrder.setChecked(mSettings.remindNewOrder);
    }

    /**
     * Reads the switch after the click has flipped it, copies that state into mSettings and passes
     * the whole object to Manager.setSettings, so the other two flags are sent again unchanged.
     */
    public void onRemindOrderClick(View view) {
        mSettings.remindOrder = mRemindOrder.isChecked();
        Manager.setSettings(mSettings);
    }

    public void onRemindOrderEnd(View view) {
        mSettings.remindOrderEnd = mRemindOrderEnd.isChecked();
        Manager.setSettings(mSettings);
    }

    public void onRemindNewOrder(View view) {
        mSettings.remindNewOrder = mRemindNewOrder.isChecked();
        Manager.setSettings(mSettings);
    }

    public void onModifyLoginPasswordClick(View view) {
        startActivity(new Intent(SettingActivity.this, ForgetPasswordActivity.class));
    }

    public void onModifyWithdrawPasswordClick(View view) {
        startActivity(new Intent(SettingActivity.this, ModifyWithdrawPassword.class));
    }

    public void onAboutMeClick(View view) {
        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
    }

    public void onShareClick(View view) {
    }

    public void onProtocolClick(View view) {
    }
}
