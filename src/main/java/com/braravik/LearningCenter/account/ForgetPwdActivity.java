/*
 * First step of password recovery, where the user enters a phone number. The button is enabled
 * while the field has text. A click checks the number with ValidatorUtil. If it passes,
 * AccountManager is asked to send a verification code, and on success
 * RegisterValidatePhoneActivity opens with the number and a source flag. A failure reply with code
 * 0 shows a "number does not exist" toast, and an invalid number shows its own toast.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码-》找回密码
 */
public class ForgetPwdActivity extends AbstractActivity implements View.OnClickListener, TextWatcher {
    private ClearEditText clearEdPhone;
    private Button btnNext;
    /**
     * Holds the result of the most recent validation; it is read only within onClick.
     */
    private boolean mobileNumber;
    /**
     * Sent as the "fromActivity" extra so the next screen knows it was reached from the
     * forget-password flow.
     */
    private int FILL_IN_PHONE_ACTIVITY_FROM_FORGET_PWD = 1; // 从忘记密码页面进入验证手机页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        /**
         * 返回按钮
         */
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.login_text);
        tvBack.setOnClickListener(this);
        /**
         * 标题
         */
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.login_forget_pwd_text);

        btnNext = (Button) findViewById(R.id.btn_forget_pwd_next);
        clearEdPhone = (ClearEditText) findViewById(R.id.clear_ed_login_forget_pwd_phone);

        clearEdPhone.addTextChangedListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                /**
                 * 返回登录页面
                 */
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
                case R.id.btn_forget_pwd_next:
                    String phoneNum = clearEdPhone.getText().toString();
                    mobileNumber = ValidatorUtil.isMobileNumber(phoneNum);
                    if (mobileNumber) {
                        // Marks the button clickable after a valid number, undoing the false set
                        // at 554 for an invalid one.
                        btnNext.setClickable(true);
                        /**
                         * 发送验证码到注册手机
                         */
                        AccountManager.sendVerificationCodeToForgetPwd(phoneNum, new NetworkManager.JSONObjectResponseListener() {
                                    @Override
                                    public boolean validate(JSONObject rawResponse) {
                                        // fastjson getIntValue returns 0 when "code" is absent, so
                                        // only an explicit code 1 counts as success here.
                                        return rawResponse.getIntValue("code") == 1;
                                    }

                                    @Override
                                    public void onDataResponse(JSONObject data) {

                                    }

                                    @Override
                                    public void onUIResponse(JSONObject data) {

                                        /**
                                         * 进入注册验证手机页面
                                         */
                                        Intent nextIntent = new Intent(ForgetPwdActivity.this, RegisterValidatePhoneActivity.class);
                                        // phoneNum is an effectively final local variable, which
                                        // is what lets the anonymous listener capture it.
                                        nextIntent.putExtra("ForgetPwdPhoneNum", phoneNum);
                                        nextIntent.putExtra("fromActivity", FILL_IN_PHONE_ACTIVITY_FROM_FORGET_PWD);
                                        startActivity(nextIntent);

                                    }

                                    @Override
                                    public void onFailResponse(JSONObject response) {
                                        Integer code = response.getInteger("code");
                                        // Only code 0 shows the toast; any other failure code
                                        // shows nothing.
                                        if (code == 0) {
                                            showErrorToast();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                }
                        );


                    } else {
                        // This lasts only until the next keystroke, because setOnClickListener in
                        // onTextChanged makes the view clickable again.
                        btnNext.setClickable(false);

                        DataManagerFactory.alertManager().showToast(this, "手机号不正确哦~", null);


                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text disables and greys the button, and any text enables it and attaches this
        // click listener.
        if (s.length() == 0) {
            btnNext.setEnabled(false);
            btnNext.setBackgroundResource(R.drawable.btn_next_not_click_bg);

        } else {
            btnNext.setEnabled(true);
            btnNext.setBackgroundResource(R.drawable.btn_blue);
            btnNext.setOnClickListener(this);
        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showErrorToast() {
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.btn_global_emoji3x);
        // The leading newline starts the message on a new line in the toast, next to the emoji
        // image.
        DataManagerFactory.alertManager().showToast(this, "\n手机号不存在哦~", image);
    }


}
