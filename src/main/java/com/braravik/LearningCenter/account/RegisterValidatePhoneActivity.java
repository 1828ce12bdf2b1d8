/*
 * A verification-code screen shared by password reset and registration. The "fromActivity" extra
 * (1 for forgot-password, 2 for register) picks which extra holds the phone number and which
 * AccountManager endpoints are called. Because sending a code and checking a code report back
 * through the same hooks, the type field records which request was made last (2 send, 1 check). A
 * successful check opens ForgetModifyPwdActivity or RegisterUserInfoActivity, passing the phone
 * number along. A register-path send that fails with -1 offers to change the number or go to
 * login.
 */
package com.braravik.LearningCenter.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.account.view.SendValidateTextView;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

/**
 * 注册界面-------------验证手机
 */
public class RegisterValidatePhoneActivity extends AbstractActivity implements View.OnClickListener, TextWatcher {

    /**
     * Passed as the "SetNewPwdActivity" extra so ForgetModifyPwdActivity can tell which screen
     * started it.
     */
    private int SET_NEW_PWD_ACTIVITY_FROM_REGISTER_VALIDATE_PHONE = 101;
    private int fromActivity;
    private String phoneNum;
    private ClearEditText clearEdVerificationCodeText;
    private SendValidateTextView btnSendMsg;
    private String verificationCode;
    private Button btnNext;
    //判断现在是请求网络发送验证码还是验证验证码  1是验证   2是发送
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_validate_phone);
        initView();
    }

    private void initView() {
        //设置顶部ActionBar
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvActionBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvActionBack.setText(R.string.action_back_text);
        tvActionBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.login_forget_fill_in_verification_code_text);
        //设置提示文本颜色
        TextView tvTips = (TextView) findViewById(R.id.tv_register_validate_normal_text);
        // Html.fromHtml gives the middle phrase a blue color and the surrounding text grey.
        Spanned Tips = Html.fromHtml("<font color=\"#666666\">" + "我们已经发送" + "</font>" + "<font color=\"#3498db\">" + "验证码短信" + "</font>" + "<font color=\"#666666\">" + "到这个号码" + "</font>");
        tvTips.setText(Tips);
        Intent intent = getIntent();
        // With no extra the value is 0, so phoneNum stays null and neither send nor check issues a
        // request below; only the countdown starts.
        fromActivity = intent.getIntExtra("fromActivity", 0);
        if (fromActivity == 1) {
            phoneNum = intent.getStringExtra("ForgetPwdPhoneNum");
        } else if (fromActivity == 2) {
            phoneNum = intent.getStringExtra("RegisterPhoneNum");
        }
        TextView tvPhoneNum = (TextView) findViewById(R.id.tv_send_msg_to_phone_number);
        tvPhoneNum.setText(phoneNum);

        clearEdVerificationCodeText = (ClearEditText) findViewById(R.id.clear_ed_verification_code_text);
        btnSendMsg = ((SendValidateTextView) findViewById(R.id.btn_send_validate_msg));
        btnSendMsg.setOnClickListener(this);
        btnNext = ((Button) findViewById(R.id.btn_register_validate_phone_next));
        clearEdVerificationCodeText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.btn_send_validate_msg:
                // The countdown starts before the request is made; the only place that stops it is
                // the register-path -1 failure.
                btnSendMsg.startCountDown();
                // type must be set before the request, because the response hooks read it to
                // decide what to do.
                type = 2;
                if (fromActivity == 1) {
                    AccountManager.sendVerificationCodeToForgetPwd(phoneNum, this, this);
                    break;
                } else if (fromActivity == 2) {
                    AccountManager.sendVerificationCodeToRegister(phoneNum, this, this);
                }
                break;
            case R.id.btn_register_validate_phone_next:
                // The code is kept in a field so onUIResponse can forward it to
                // ForgetModifyPwdActivity along with the phone number.
                verificationCode = clearEdVerificationCodeText.getText().toString();
                type = 1;
                if (fromActivity == 1) {
                    AccountManager.checkoutValidateCodeToForgetPwd(phoneNum, verificationCode, this, this);
                    break;
                } else if (fromActivity == 2) {
                    AccountManager.checkoutValidateCodeToRegister(phoneNum, verificationCode, this, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataResponse(JSONObject responseData) {
        setData(responseData);
    }

    @Override
    public void onFailResponse(JSONObject messages) {
        // getInteger may return null, so each branch checks errorCode before switching on it.
        Integer errorCode = messages.getInteger("code");
        // A failed check shows a dialog only for code 0; other codes give no message.
        if (type == 1) {
            if (errorCode != null) {
                switch (errorCode) {
                    case 0:
                        DataManagerFactory.alertManager().showAlertDialog(this, "验证码不对哦，再试试看", null, null);
                        break;
                    default:
                        break;
                }
            }
        } else if (type == 2 && fromActivity == 2) {
            if (errorCode != null) {
                switch (errorCode) {
                    case -1:
                        btnSendMsg.stopCountDown();
                        DataManagerFactory.alertManager().showConfirmDialog(this,
                                "该号码已经注册，直接登录？",
                                "换个号码", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// "Change number" returns to the phone-entry screen and
										// closes this one; "Log in" does the same with
										// LoginActivity.
										popActivity(RegisterSendPhoneCodeActivity.class);
		                                finish();
										
									}
								},
                                "登录", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										popActivity(LoginActivity.class);
										finish();
									}
								});
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onUIResponse(JSONObject responseData) {
        // Only a successful check moves on; a successful send shows nothing here beyond the
        // countdown already started.
        if (type == 1) {
            if (fromActivity == 1) {
                Intent intent = new Intent(this, ForgetModifyPwdActivity.class);
                intent.putExtra("phone", phoneNum);
                intent.putExtra("verificationCode", verificationCode);
                //跳转到设置新密码界面的来源标识
                intent.putExtra("SetNewPwdActivity", SET_NEW_PWD_ACTIVITY_FROM_REGISTER_VALIDATE_PHONE);
                startActivity(intent);
            } else if (fromActivity == 2) {
                Intent intent = new Intent(this, RegisterUserInfoActivity.class);
                intent.putExtra("phoneNum", phoneNum);
                startActivity(intent);
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no need
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher is on the code field, so Next stays disabled and without a listener until a
        // code is typed.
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
