/*
 * Final step for setting a new password. The intent extra "SetNewPwdActivity" picks the mode: 101
 * resets the password with the phone number and verification code, and 100 changes it using the
 * old password. Typing in the new-password field enables the confirm button. A click checks length
 * and that both fields match, then sends the request with this activity as the callback. On
 * success it shows a check image, waits three seconds on a worker thread, then closes and opens
 * LoginActivity.
 */
package com.braravik.LearningCenter.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;

/**
 * 忘记密码->设置新密碼
 */
public class ForgetModifyPwdActivity extends AbstractActivity implements View.OnClickListener, Runnable, TextWatcher {
    private ClearEditText clearEdNewPwd;
    private ClearEditText clearEdVerifyPwd;
    private Button btnConfirm;
    /**
     * phoneNum and verificationCode are used only in mode 101, and oldPwd only in mode 100.
     */
    private String phoneNum;
    private String verificationCode;
    /**
     * Defaults to 0 when the extra is missing. With any value other than 100 or 101, a valid click
     * sends no request.
     */
    private int setNewPwdFromActivity;
    private ImageView pwdSuccess;
    private String oldPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
    }

    private void initView() {
        /**
         * 获取前一个Activity传递进来的Intent参数
         */
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phone");
        verificationCode = intent.getStringExtra("verificationCode");
        setNewPwdFromActivity = intent.getIntExtra("SetNewPwdActivity", 0);
        /*旧密码*/
        oldPwd = intent.getStringExtra("oldPwd");
        /**
         * 返回按钮
         */
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);
        /**
         * 标题
         */
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.login_forget_pwd_set_new_pwd);
        /**
         * 密码输入框
         */
        clearEdNewPwd = (ClearEditText) findViewById(R.id.clear_ed_new_password);
        clearEdVerifyPwd = (ClearEditText) findViewById(R.id.clear_ed_verify_new_password);
        btnConfirm = (Button) findViewById(R.id.btn_set_pwd_next);

        // Only the new-password field is watched, so the button state depends on it alone. The
        // confirm field is checked only when the button is clicked.
        clearEdNewPwd.addTextChangedListener(this);
        pwdSuccess = (ImageView) findViewById(R.id.iv_modification_pwd_success);

    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
                case R.id.btn_set_pwd_next:
                    String newPwd = clearEdNewPwd.getText().toString();
                    String verifyPwd = clearEdVerifyPwd.getText().toString();
                    // Anything under 8 characters is rejected: "1234567" fails and "12345678"
                    // passes.
                    if (newPwd.length() < 8) {
                        DataManagerFactory.alertManager().showToast(this, "密码长度要在8位以上", null);
                    } else if (verifyPwd.length() < 8) {
                        DataManagerFactory.alertManager().showToast(this, "密码长度要在8位以上", null);
                    } else if (newPwd.equals(verifyPwd)) {
                        // 101: 忘记密码重置；100: 通过旧密码修改
                        if (setNewPwdFromActivity == 101){
                            // The activity is passed for both callback arguments, so results come
                            // back through onDataResponse and onUIResponse below.
                            AccountManager.setNewPwd(phoneNum, newPwd, verificationCode, this, this);
                            }else if (setNewPwdFromActivity == 100) {
                            RecentClassManager.changePasswordByOldPwd(oldPwd,newPwd,this,this);
                        }
                    } else {
                        // A mismatch opens a dialog, while a length error only shows a toast.
                        DataManagerFactory.alertManager().showAlertDialog(this, "两个密码不一致，检查一下？", null, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDataResponse(JSONObject data) {
        // Passes the parsed response to setData from AbstractActivity.
        setData(data);
    }

    @Override
    public void onUIResponse(JSONObject data) {
        if (setNewPwdFromActivity == 101 || setNewPwdFromActivity == 100) {
            pwdSuccess.setVisibility(View.VISIBLE);
            // The three-second wait runs off the UI thread, so the success image can be drawn
            // while it waits.
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void run() {
        try {
            // 3000 ms is three seconds. If the thread is interrupted, the wait ends early and the
            // screen change still happens.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ForgetModifyPwdActivity.this.finish();
        // finish() only schedules the close, so execution continues and this line still starts the
        // login screen.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the new-password text. The click listener is attached only here, so the button does
        // nothing until the first character is typed. Setting the listener again on each keystroke
        // replaces the previous one.
        if (s.length() == 0) {
            btnConfirm.setBackgroundResource(R.drawable.btn_next_not_click_bg);
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setOnClickListener(this);
            btnConfirm.setBackgroundResource(R.drawable.btn_blue);
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
