/*
 * Final step of the forgot-password flow. The user enters a new password, which is sent to
 * AccountManager.setNewPwd together with the phone number and verification code received as Intent
 * extras. The password field's watcher enables the confirm button at 8 characters and rebinds its
 * click listener, which checks the characters with ValidatorUtil before sending. On success the
 * screen shows an alert, opens NewLoginActivity and finishes; failures go to the base class's
 * handler. A checkbox switches the field between hidden and plain text.
 */
package com.braravik.LearningCenter.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;

// 第2步 忘记密码设置密码页（2）
public class NewSetPwdFromForgetPwdActivity extends AbstractActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView confirmButton;
    private EditText passwordEditText;

    /**
     * Both are filled from Intent extras in initViews and are passed unchanged to setNewPwd; each
     * is null if the previous screen did not put it.
     */
    private String phoneNum;
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public int getLayoutId() {
        // Shares its layout with the registration password screen, so the view ids below are the
        // same and initViews relabels the confirm button.
        return R.layout.activity_set_pwd_from_register_new;
    }

    private void initViews() {
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.set_pwd_text); // 设置密码
        ((TextView) findViewById(R.id.tv_action_back_text)).setText(R.string.action_back_text); // 返回

        // 获取前一个页面传来的数据
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        // The keys "phoneNum" and "verificationCode" must match those put by the screen that
        // starts this one.
        verificationCode = intent.getStringExtra("verificationCode");

        passwordEditText = (EditText) findViewById(R.id.ed_set_pwd_from_register_password);
        passwordEditText.addTextChangedListener(this);

        CheckBox cbPwdShown = (CheckBox) findViewById(R.id.cb_set_pwd_from_register_is_shown);
        cbPwdShown.setOnCheckedChangeListener(this);

        confirmButton = (TextView) findViewById(R.id.btn_confirm_set_pwd);
        // Needed because the shared layout's button carries the registration label.
        confirmButton.setText(R.string.reset_pwd_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container: // 返回上一个页面
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 密码框是否已满足规则
        final String strSetPwd = passwordEditText.getText().toString();
        // Length 8 only enables the button. The allowed characters are checked by
        // ValidatorUtil on click, with the tip explaining the rule.
        if (strSetPwd.length() >= 8) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
            // The listener captures strSetPwd. For example, "abc12345" (8 characters) enables the
            // button and binds that value, while deleting one character disables it.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordEditText.clearFocus();

                    // 密码验证是否正确
                    boolean correctPwd = ValidatorUtil.isValidPassword(strSetPwd);
                    if (correctPwd) {
                        // 请求网络 成功后跳转到登录页
                        resetPassword(phoneNum, strSetPwd, verificationCode);
                    } else {
                        DataManagerFactory.alertManager().showAlertDialog(NewSetPwdFromForgetPwdActivity.this, "8位及以上，仅支持数字和字母 (区分大小写)", null, null);
                    }
                }
            });
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(Color.parseColor("#6ed4fa"));
        }
    }

    /**
     * Arguments reach setNewPwd in the order phone, new password, code.
     */
    private void resetPassword(String phoneNum, String newPwd, String verificationCode) {
        ViewUtils.showWaitDialog(this);
        AccountManager.setNewPwd(phoneNum, newPwd, verificationCode, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject result) {
                handleSuccess(result);
            }

            public void onError(Object result) {
                handleError((JSONObject) result);
            }

            // onError only casts and calls this empty method, so errors delivered that way change
            // nothing on screen.
            public void handleError(JSONObject data) {

            }

            public void handleSuccess(JSONObject data) {
                NewSetPwdFromForgetPwdActivity.super.onUIResponse(data);
                // 密码重置成功后跳转到登录页
                DataManagerFactory.alertManager().showAlertDialog(NewSetPwdFromForgetPwdActivity.this, "密码重置成功", null, null);

                Intent toUserEntryActivity = new Intent(NewSetPwdFromForgetPwdActivity.this, NewLoginActivity.class);
                // NewLoginActivity is started without flags, so any screens below this one that
                // have not finished stay in the back stack.
                startActivity(toUserEntryActivity);
                finish();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // A failure only calls the base handler, so the user stays here and can retry.
                NewSetPwdFromForgetPwdActivity.super.onFailResponse(response);
            }
        }, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 判断是否为选中状态 是就显示密码
        if (isChecked) {
            // HideReturnsTransformationMethod shows the password as plain text.
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 否则就隐藏密码
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 切换输入框后把光标重新移到最后
        passwordEditText.setSelection(passwordEditText.getText().length());
    }
}
