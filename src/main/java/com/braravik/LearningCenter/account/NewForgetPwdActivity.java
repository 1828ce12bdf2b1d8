/*
 * Runs the forgot-password screen. The user enters a phone number and a 4-digit code, asks the
 * server to send a code, then verifies it and moves on to the set-new-password screen. The phone
 * field is kept in the "xxx xxxx xxxx" form, 13 characters, by reformatting inside its text
 * watcher. Two watchers, one per field, re-check both fields after every edit; the reset button
 * turns active only when the phone has 13 characters and the code has 4. The send-code button is
 * armed through enableSendCode, either for a phone number passed in the launching intent or once
 * typing reaches 13 characters.
 */
package com.braravik.LearningCenter.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.account.view.SendValidateTextView;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;

public class NewForgetPwdActivity extends AbstractActivity implements View.OnClickListener{

    /**
     * Fields are looked up once in initViews and read by the watchers and click listeners created
     * there.
     */
    private EditText verCodeEdit;
    private SendValidateTextView sendCodeButton;
    private EditText phoneEdit;
    /**
     * Read by both watchers, so it must be assigned before any text change reaches them; initViews
     * assigns it right after adding the watchers.
     */
    private TextView resetPwdButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd_new;
    }

    private void initViews() {
        // 返回按钮绑定事件
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.forget_password_text);
        ((TextView) findViewById(R.id.tv_action_back_text)).setText(R.string.action_back_text);

        // 普通文本输入框
        sendCodeButton = (SendValidateTextView) findViewById(R.id.tv_forget_pwd_get_verification_code_btn);//重发验证码按钮
        verCodeEdit= (EditText) findViewById(R.id.ed_forget_pwd_verification_code);//验证码
        phoneEdit= (EditText) findViewById(R.id.ed_forget_pwd_user_name);//手机号码

        // 读取传入的手机号，长度为11时视为手机号码
        Intent intentBack=getIntent();
        // Optional extra; when it is absent or empty the phone field starts blank and the send
        // button keeps its layout state.
        String oldPhoneNum=intentBack.getStringExtra("ForgetPwdPhone");//传入的手机号

        //若传入了手机号，则按"xxx xxxx xxxx"格式填入输入框
        if(oldPhoneNum!=null&&!oldPhoneNum.equals("")) {
            // Only an 11-digit value is prefilled; for example "13812345678" becomes "138 1234
            // 5678". Any other length leaves the field empty.
            if (oldPhoneNum.length() == 11) {
                String name1 = oldPhoneNum.substring(0, 3);
                String name2 = oldPhoneNum.substring(3, 7);
                String name3 = oldPhoneNum.substring(7, 11);
                String phoneNumString = name1 + " " + name2 + " " + name3;
                // This runs before the watchers are attached, so the formatting and enabling in
                // the phone watcher do not fire for the prefilled text; enableSendCode is called
                // directly instead.
                phoneEdit.setText(phoneNumString);
                enableSendCode();
            }
        }

        phoneEdit.addTextChangedListener(createPhoneWatcher());
        verCodeEdit.addTextChangedListener(createVerCodeWatcher());
        resetPwdButton= (TextView) findViewById(R.id.btn_forget_pwd_reset_pwd);//通过验证码重置密码
    }

    private TextWatcher createPhoneWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 13 means 11 digits plus 2 spaces. The reset button state set here is only
                // provisional, because afterTextChanged runs after this for the same edit and
                // decides from both fields.
                if(s.length()<13){
                    resetPwdButton.setEnabled(false);
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setmEnableColor(Color.parseColor("#9b9b9b"));
                }else{
                    resetPwdButton.setEnabled(true);
                    enableSendCode();
                }
                String contents = s.toString();
                // When formatPhoneInput calls setText, this watcher fires again with the new text.
                // That text has length 3, 5, 8 or 10, which formatPhoneInput leaves alone, so the
                // nesting stops after one level.
                formatPhoneInput(contents);
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String strUserName = phoneEdit.getText().toString();
                final String strVerCode= verCodeEdit.getText().toString();
                // Each qualifying edit replaces the click listener, so a tap always sends the
                // phone and code captured at the most recent edit that passed the check.
                if (strUserName.length() == 13&&strVerCode.length()==4) {
                    resetPwdButton.setEnabled(true);
                    resetPwdButton.setTextColor(Color.parseColor("#ffffff"));
                    // The spaces are dropped, however many groups a mid-text edit has left.
                    final String[] phoneNumStrs = strUserName.split(" ");
                    final String noBlankPhoneNum=TextUtils.join("", phoneNumStrs);
                    resetPwdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyVerificationCode(noBlankPhoneNum,strVerCode);
                        }
                    });
                } else {
                    resetPwdButton.setEnabled(false);
                    resetPwdButton.setTextColor(Color.parseColor("#6ed4fa"));
                }
            }
        };
    }

    /**
     * Colours the button as active and installs its click handler. Calling it again simply
     * replaces the handler.
     */
    private void enableSendCode() {
        sendCodeButton.setEnabled(true);
        sendCodeButton.setmEnableColor(Color.parseColor("#00a0e9"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后让两个输入框失去焦点
                verCodeEdit.clearFocus();
                phoneEdit.clearFocus();

                //发送验证码
                String[] phoneNumStrs = phoneEdit.getText().toString().split(" ");
                // Spaces are removed before sending, however many groups the field holds.
                final String noBlankPhoneNum=TextUtils.join("", phoneNumStrs);
                // The countdown starts before the request. onFailResponse resets it so a code can be
                // requested again.
                sendCodeButton.startCountDown();
                sendVerificationCode(noBlankPhoneNum);
            }
        });
    }

    /**
     * Adds or removes the space after the 3rd and the 7th digit, depending on the edit that
     * reached length 4 or 9. Typing the 4th digit turns "1234" into "123 4". Deleting back to "123
     * " trims the text to "123", so the trailing space goes away together with the deleted digit.
     * The cursor is moved to the end each time, because setText resets it.
     */
    private void formatPhoneInput(String contents) {
        int len = contents.length();

        if(len==4){
            if(contents.substring(3).equals(" ")){
                contents = contents.substring(0, 3);
                phoneEdit.setText(contents);
                phoneEdit.setSelection(contents.length());
            }else{
                contents = contents.substring(0, 3) + " "+ contents.substring(3);
                phoneEdit.setText(contents);
                phoneEdit.setSelection(contents.length());
            }

        }else if(len==9){
            // Same rule at the second gap. "123 45678" becomes "123 4567 8", and "123 4567 "
            // becomes "123 4567".
            if(contents.substring(8).equals(" ")){
                contents = contents.substring(0, 8);
                phoneEdit.setText(contents);
                phoneEdit.setSelection(contents.length());
            }else{
                contents = contents.substring(0, 8) + " "+ contents.substring(8);
                phoneEdit.setText(contents);
                phoneEdit.setSelection(contents.length());
            }
        }
    }

    /**
     * Repeats the phone watcher's afterTextChanged check, so an edit in either field re-evaluates
     * the reset button with the current contents of both.
     */
    private TextWatcher createVerCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String strUserName = phoneEdit.getText().toString();
                final String strVerCode= verCodeEdit.getText().toString();
                if (strUserName.length() == 13&&strVerCode.length()==4) {
                    resetPwdButton.setEnabled(true);
                    resetPwdButton.setTextColor(Color.parseColor("#ffffff"));
                    final String[] phoneNumStrs = strUserName.split(" ");
                    final String noBlankPhoneNum=TextUtils.join("", phoneNumStrs);
                    resetPwdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyVerificationCode(noBlankPhoneNum,strVerCode);
                        }
                    });
                } else {
                    resetPwdButton.setEnabled(false);
                    resetPwdButton.setTextColor(Color.parseColor("#6ed4fa"));
                }
            }
        };
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(String phoneNum) {
        // On success the response goes to the AbstractActivity handler; nothing is done with the
        // data itself here.
        AccountManager.sendVerificationCodeToForgetPwd(phoneNum, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject data) {
                this.handleSuccess(data);
            }

            @Override
            public void onDataResponse(JSONObject data) {
                this.handleData(data);
            }

            public void handleData(JSONObject data) {
            }

            public void handleSuccess(JSONObject data) {
                NewForgetPwdActivity.super.onUIResponse(data);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // 处理通用错误码
                NewForgetPwdActivity.super.onFailResponse(response, false);

                // 关闭等待对话框
                ViewUtils.hideWaitDialog();
                // Putting the countdown back lets the user request another code at once after a
                // failed send.
                sendCodeButton.stopCountDown();
                // 处理不通用错误码
                switch (response.getIntValue("code")) {
                    case 0:
                        // 该手机号未注册
                        DataManagerFactory.alertManager().showAlertDialog(NewForgetPwdActivity.this, "该手机号未注册", null, null);
                        break;
                    default:
                        // 弹出错误提示对话框
                        DataManagerFactory.alertManager().showAlertDialog(NewForgetPwdActivity.this, response.getString("desc"), null, null);
                        break;
                }
            }
        }, this);
    }

    /**
     * 验证验证码
     */
    private void verifyVerificationCode(final String phoneNum, final String verificationCode) {
        // 开启等待对话框
        ViewUtils.showWaitDialog(this);
        // The wait dialog shown just above is hidden in handleSuccess once the code is accepted.
        AccountManager.checkoutValidateCodeToForgetPwd(phoneNum, verificationCode, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject data) {
                this.handleSuccess(data);
            }

            @Override
            public void onDataResponse(JSONObject data) {
                this.handleData(data);
            }

            public void handleData(JSONObject data) {
            }

            public void handleSuccess(JSONObject data) {
                ViewUtils.hideWaitDialog();
                // 跳转设置新密码页
                Intent nextIntent = new Intent(NewForgetPwdActivity.this, NewSetPwdFromForgetPwdActivity.class);
                nextIntent.putExtra("phoneNum", phoneNum);
                nextIntent.putExtra("verificationCode", verificationCode);
                NewForgetPwdActivity.this.startActivity(nextIntent);
                // Finishing removes this screen, so going back from the next screen does not
                // return here.
                finish();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewForgetPwdActivity.super.onFailResponse(response);
                // The same "wrong code" message is shown whatever error code the server returns.
                DataManagerFactory.alertManager().showAlertDialog(NewForgetPwdActivity.this, "验证码输入错误", null, null);
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        // Only the back container is registered with this listener, so that is the only case
        // handled.
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
        }
    }
}
