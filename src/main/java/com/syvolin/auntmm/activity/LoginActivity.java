/*
 * Provides the login screen: it pre-fills the saved account and, when a password is stored, a
 * masked placeholder, then builds a LoginDto from the fields and sends it when OK is pressed. The
 * reply comes back through onServerData, which hides the waiting indicator and either opens the
 * home screen for the user's role or shows an error dialog. Manager supplies the saved account,
 * password, uid and role flags that both the send and the routing steps read.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.auntmm.R;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.LoginDto;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneEdt;
    private TextView mPasswordEdt;
    private ImageView mVisibilityPasswordImg;
    private Button mOkBtn;
    /**
     * Starts false, so the first toggle switches the field to visible text.
     */
    private boolean mVisibilityPassword = false;

    /**
     * Shown in place of a stored password; onOkClick treats this exact text as "unchanged", so
     * typing six asterisks by hand is also read as the stored password.
     */
    private final String DEFAULT_PASSWORD = "******";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mPhoneEdt = (EditText) findViewById(R.id.phone);
        mPasswordEdt = (EditText)findViewById(R.id.password);
        mVisibilityPasswordImg = (ImageView)findViewById(R.id.visibility_password);
        
        // The password field never receives the real stored value, only the placeholder, and only
        // when Manager holds a non-empty password.
        mPhoneEdt.setText(Manager.getAccount());
        if (!TextUtils.isEmpty(Manager.getPassword())) {
            mPasswordEdt.setText(DEFAULT_PASSWORD);
        }

        Button btnForgetPassword = (Button)findViewById(R.id.forget_password);
        mOkBtn = (Button) findViewById(R.id.ok);

        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onForgetPassword();
            }
        });
        
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
    }
    
    /**
     * Only delegates to the base class; no extra work is needed once the service is ready.
     */
    @Override
    protected void onServiceReady() {
        super.onServiceReady();
    }
    
    public void onToRegisterClick(View view) {
        startActivity(new Intent(mContext, RegisterActivity.class));
        // Finishing removes login from the back stack, unlike onForgetPassword, which leaves it
        // there so Back returns here.
        finish();
    }
    
    private void onForgetPassword() {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }
    
    public void onVisibilityPassword(View view) {
        // Each call flips the flag and swaps both the input type and the icon, so the icon always
        // shows the action the next tap will take.
        mVisibilityPassword = !mVisibilityPassword;
        if (mVisibilityPassword) {
            mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mVisibilityPasswordImg.setImageResource(R.drawable.invisibility_password);
        } else {
            mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mVisibilityPasswordImg.setImageResource(R.drawable.visibility_password);
        }
    }
    
    private void onOkClick() {
        String phone = mPhoneEdt.getText().toString();
        String pwd = mPasswordEdt.getText().toString();
        // The stored password is sent as held by Manager, while newly typed text is passed through
        // Util.stringToMD5 first.
        if (pwd.equals(DEFAULT_PASSWORD)) {
            pwd = Manager.getPassword();
        } else {
            pwd = Util.stringToMD5(pwd);
        }
        
        
        // The && short-circuits, so when the phone is empty the password check is skipped and only
        // the phone message can appear.
        if (checkEmpty(phone, R.string.msg_phone_empty) && checkEmpty(pwd, R.string.msg_password_empty)) {
            // The saved uid goes with the request only for the saved account: as the fourth
            // LoginDto argument for agents, as the third otherwise; a different phone sends
            // neither.
            if (phone.equals(Manager.getAccount())) {
                if (Manager.isAgent()) {
                    send(new LoginDto(phone, pwd, null, Manager.getUid()));
                } else {
                    send(new LoginDto(phone, pwd, Manager.getUid(), null));
                }
            } else {
                send(new LoginDto(phone, pwd, null, null));
            }
            
            // Shown after send() and hidden in onServerData when any reply arrives.
            showWaiting();
        }
    }
    
    @Override
    protected void onServerData(int cmd, int status, BaseDto dto) {
        super.onServerData(cmd, status, dto);
        // Runs before the cmd check, so a reply to any command clears the waiting indicator.
        hidWaitingDlg();
        if (cmd == CMD_LOGIN) {
            if (status == SUCCESS) {
                // Matron is checked before agent, so a user with both flags opens MatronActivity.
                if (Manager.isMatron()) {
                    startActivity(new Intent(this, MatronActivity.class));
                } else if (Manager.isAgent()) {
                    startActivity(new Intent(this, AgentActivity.class));
                } else {
                    startActivity(new Intent(this, MotherActivity.class));
                }
                // Finishing after the new screen starts keeps Back from returning to login.
                finish();
            } else if (status == ERR_ACCOUNT_UNEXIST) {
                showDialog(getString(R.string.login), getString(R.string.login_account_unexist), getString(R.string.ok), null, this);
            } else if (status == ERR_PASSWORD) {
                showDialog(getString(R.string.login), getString(R.string.login_password_err), getString(R.string.ok), null, this);
            } else {
                // Any status other than the two known errors gets the generic failure text.
                showDialog(getString(R.string.login), getString(R.string.login_fail), getString(R.string.ok), null, this);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each error dialog is given this activity as its listener, so this tap closes the
        // overlay.
        hidOverlayView();
    }
}
