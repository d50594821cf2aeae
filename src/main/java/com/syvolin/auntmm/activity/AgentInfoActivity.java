/*
 * Shows the agency information screen by setting agent_info_activity as the content view.
 */
package com.syvolin.auntmm.activity;

import android.os.Bundle;
import android.view.View;

import com.syvolin.auntmm.R;

/**
 * 中介机构信息修改界面
 */
public class AgentInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_info_activity);
    }

    public void onEditClick(View view) {

    }
}
