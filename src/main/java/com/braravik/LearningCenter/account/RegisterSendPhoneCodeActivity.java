/*
 * First registration step. It takes a phone number, checks it with ValidatorUtil.isMobileNumber
 * and, when it passes, starts RegisterValidatePhoneActivity with the number and a source flag of
 * 2. It reuses the forgot-password layout, hiding that layout's new-password hint and showing a
 * register-only spacer. The Next button gets its click listener only in onTextChanged, so it does
 * nothing until something is typed.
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

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

/**
 * 注册首页： 输入手机号
 */
public class RegisterSendPhoneCodeActivity extends AbstractActivity implements View.OnClickListener, TextWatcher {

    /**
     * RegisterValidatePhoneActivity treats 2 as the register path: it reads "RegisterPhoneNum" and
     * calls the register endpoints, while 1 selects the forgot-password path there.
     */
    private int FILL_IN_PHONE_ACTIVITY_FROM_REGISTER = 2;
    private ClearEditText clearEdPhone;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The forgot-password layout is reused, so the view ids below carry forget-pwd names.
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        //设置顶部ActionBar
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvActionBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvActionBack.setText(R.string.login_text);
        tvActionBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.register_account_text);
        //隐藏设置密码提示文字
        ((TextView) findViewById(R.id.tv_set_new_pwd_text)).setVisibility(View.GONE);
        findViewById(R.id.view_register_blank).setVisibility(View.VISIBLE);

        btnNext = (Button) findViewById(R.id.btn_forget_pwd_next);
        clearEdPhone = ((ClearEditText) findViewById(R.id.clear_ed_login_forget_pwd_phone));
        // The watcher drives btnNext's enabled state, background and listener from the phone
        // field's length.
        clearEdPhone.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.btn_forget_pwd_next:
                String phoneNum = clearEdPhone.getText().toString();
                boolean isPhoneNumber = ValidatorUtil.isMobileNumber(phoneNum);
                // This activity is not finished, so it stays beneath the validation screen and
                // Back returns to it.
                if (isPhoneNumber) {
                    Intent intent = new Intent(this, RegisterValidatePhoneActivity.class);
                    //手机号
                    intent.putExtra("RegisterPhoneNum", phoneNum);
                    //跳转到验证手机界面的标识
                    intent.putExtra("fromActivity", FILL_IN_PHONE_ACTIVITY_FROM_REGISTER);
                    startActivity(intent);
                    break;
                } else {
                    showErrorToast();
                }
                break;
            default:
                break;
        }
    }

    private void showErrorToast() {
        // A new ImageView with the emoji drawable is built for each failed check and passed as the
        // toast's icon.
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageResource(R.drawable.btn_global_emoji3x);
        DataManagerFactory.alertManager().showToast(this, "\n手机号不正确哦~", imageView);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no need
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Zero length disables the button and greys it out. Any text enables it, turns it blue and
        // sets the listener again, which just replaces the previous one.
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
        //no need
    }


}
