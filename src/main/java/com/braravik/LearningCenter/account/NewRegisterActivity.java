/*
 * Runs the first registration step. The user types a phone number, which is reformatted into 3-4-4
 * digit groups, asks the server for a verification code, then enters a 4-character code and
 * submits both for checking. Two text watchers read the same four view fields and together decide
 * when the send and register buttons are enabled; each strips the spaces before any request. A
 * correct code opens NewSetPwdFromRegisterActivity with request code 33, and when that screen
 * returns RESULT_OK this one finishes too. A failed send-code request picks a dialog by the
 * response code: already bound, already registered, or the server's message.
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
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.api.AccountApi;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.account.view.SendValidateTextView;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.ConfirmSubtitleDialog;

// 第1步 手机号验证注册页(1)
public class NewRegisterActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Its enabled state, text colour and click listener are reset on every edit of either field by
     * the afterTextChanged methods of both watchers.
     */
    private TextView registerButton;
    private ClearEditText phoneEditText;
    /**
     * Custom countdown view whose click listener is attached only once the phone field holds 13
     * characters.
     */
    private SendValidateTextView sendCodeButton;
    private EditText verificationCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_new;
    }

    private void initViews() {
        phoneEditText = (ClearEditText) findViewById(R.id.clear_ed_register_clear_user_name);
        // Both watchers use registerButton and sendCodeButton, so no text change may reach them
        // before those fields are assigned below.
        phoneEditText.addTextChangedListener(createPhoneTextWatcher());

        registerButton = (TextView) findViewById(R.id.btn_register);

        sendCodeButton = (SendValidateTextView) findViewById(R.id.tv_register_get_verification_code_btn);
        verificationCodeEditText = (EditText) findViewById(R.id.ed_register_verification_code);
        // The code watcher repeats the phone watcher's final check, so an edit in either field
        // re-evaluates the register button.
        verificationCodeEditText.addTextChangedListener(createCodeTextWatcher());

        TextView tvRegisterToLoginBtn = (TextView) findViewById(R.id.tv_register_to_login_btn);
        // Only this link uses the activity as its listener; the send and register buttons get
        // theirs from the watchers.
        tvRegisterToLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_to_login_btn: // 已有账号
                Intent toLogin = new Intent(this, NewLoginActivity.class);
                // With CLEAR_TOP, a login screen already in the task is brought forward and the
                // screens above it, this one included, are closed instead of stacking a second
                // copy.
                toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toLogin);
                break;
        }
    }

    private TextWatcher createPhoneTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 13 is 11 digits plus the two spaces inserted below, e.g. "138 1234 5678".
                // Enabling registerButton here does not last: Android calls afterTextChanged after
                // this method, and that also requires a 4-character code.
                if (s.length() < 13) {
                    registerButton.setEnabled(false);
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setmEnableColor(Color.parseColor("#9b9b9b"));
                } else {
                    registerButton.setEnabled(true);
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setmEnableColor(Color.parseColor("#00a0e9"));
                    // Each edit at 13 or more characters replaces this listener. It reads the
                    // field when clicked, not the s seen here.
                    sendCodeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 将空格去掉
                            String[] phoneNumStrs = phoneEditText.getText().toString().split(" ");
                            // Joins the space-separated groups into the digits sent to the server,
                            // however many groups a mid-text edit has left.
                            String noBlankPhoneNum = TextUtils.join("", phoneNumStrs);

                            // The countdown starts before the request. onFailResponse stops it so the
                            // user can ask again.
                            sendCodeButton.startCountDown();

                            sendVerificationCode(noBlankPhoneNum);
                        }
                    });
                }

                // Only the length is checked. Typing a fourth digit turns "1381" into "138 1";
                // deleting back to "138 " drops the trailing space, giving "138". At length 9,
                // "138 12345" becomes "138 1234 5", and "138 1234 " becomes "138 1234".
                String contents = s.toString();
                int length = contents.length();
                if (length == 4) {
                    if (contents.substring(3).equals(" ")) {// -1为空格
                        contents = contents.substring(0, 3);
                        // setText re-enters this watcher, but the nested call sees length 3, 5, 8
                        // or 10, matches no branch, and stops. setSelection then puts the cursor
                        // back at the end.
                        phoneEditText.setText(contents);
                        phoneEditText.setSelection(contents.length());
                    } else {// 不为空格
                        contents = contents.substring(0, 3) + " "
                                + contents.substring(3);
                        phoneEditText.setText(contents);
                        phoneEditText.setSelection(contents.length());
                    }
                } else if (length == 9) {
                    if (contents.substring(8).equals(" ")) {// -1为空格
                        contents = contents.substring(0, 8);
                        phoneEditText.setText(contents);
                        phoneEditText.setSelection(contents.length());
                    } else {// 不为空格
                        contents = contents.substring(0, 8) + " "
                                + contents.substring(8);
                        phoneEditText.setText(contents);
                        phoneEditText.setSelection(contents.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "138 1234 5678" with "1234" enables the button, while 12 characters
                // or a 3-character code disables it.
                String strUserName = phoneEditText.getText().toString();
                final String strVerCode = verificationCodeEditText.getText().toString();
                if (strUserName.length() == 13 && strVerCode.length() == 4) {
                    registerButton.setEnabled(true);
                    registerButton.setTextColor(Color.parseColor("#ffffff"));
                    String[] splitPhone = strUserName.split(" ");
                    // The values are captured now. This is enough because any later edit either
                    // replaces the listener or disables the button.
                    final String noBlankPhoneNum = TextUtils.join("", splitPhone);
                    registerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyCode(noBlankPhoneNum, strVerCode);
                        }
                    });
                } else {
                    registerButton.setEnabled(false);
                    registerButton.setTextColor(Color.parseColor("#6ed4fa"));
                }
            }
        };
    }

    private TextWatcher createCodeTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the phone watcher's afterTextChanged, so the result does not
                // depend on which field changed last.
                String strUserName = phoneEditText.getText().toString();
                final String strVerCode = verificationCodeEditText.getText().toString();
                if (strUserName.length() == 13 && strVerCode.length() == 4) {
                    registerButton.setEnabled(true);
                    registerButton.setTextColor(Color.parseColor("#ffffff"));
                    String[] splitPhone = strUserName.split(" ");
                    final String noBlankPhoneNum = TextUtils.join("", splitPhone);
                    registerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyCode(noBlankPhoneNum, strVerCode);
                        }
                    });
                } else {
                    registerButton.setEnabled(false);
                    registerButton.setTextColor(Color.parseColor("#6ed4fa"));
                }
            }
        };
    }

    /**
     * On success, only the base class's onUIResponse runs. On failure, the base handler runs, the
     * wait dialog is hidden, the countdown stops, and a dialog is chosen from the response code.
     */
    private void sendVerificationCode(final String phoneNum) {
        AccountManager.sendVerificationCodeToRegister(phoneNum, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject result) {
                handleSuccess(result);
            }

            public void onError(Object result) {
                handleError((JSONObject) result);
            }

            public void handleError(JSONObject data) {
            }

            public void handleSuccess(JSONObject data) {
                NewRegisterActivity.super.onUIResponse(data);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewRegisterActivity.super.onFailResponse(response, false);
                ViewUtils.hideWaitDialog();
                sendCodeButton.stopCountDown();// 恢复成正常状态

                // -2 该号已绑定， -1 该号已注册
                switch (response.getInteger("code")) {
                    case -2:
                        // 手机号已绑定对话框
                        ConfirmSubtitleDialog phoneRegisteredNagetiveDialog = new ConfirmSubtitleDialog(NewRegisterActivity.this, "该号码已绑定");
                        phoneRegisteredNagetiveDialog.setSubTitle(response.getString("desc"));
                        phoneRegisteredNagetiveDialog.setLeftButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The left button restarts the countdown and resends the code with
                                // null callbacks, so the outcome of the resend is not handled
                                // here.
                                sendCodeButton.startCountDown();
                                AccountApi.resendVerificationCode(phoneNum, null, null);
                            }
                        }).setRightButton("登录账号", new View.OnClickListener() {// 进行登录
                            @Override
                            public void onClick(View v) {
                                Intent toLogin = new Intent(NewRegisterActivity.this, NewLoginActivity.class);
                                toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(toLogin);
                            }
                        }).setCancelable(false).show();
                        break;
                    case -1:
                        // 当前手机号已经注册跳转到忘记密码并提示
                        final ConfirmSubtitleDialog confirmSubtitleDialog = new ConfirmSubtitleDialog(NewRegisterActivity.this, "该号码已经注册");
                        confirmSubtitleDialog.setSubTitle("你是否需要通过手机号码找回密码？");
                        confirmSubtitleDialog.setLeftButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSubtitleDialog.dismiss();
                            }
                        });
                        confirmSubtitleDialog.setRightButton("找回密码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent toForgetPwd = new Intent(NewRegisterActivity.this, NewForgetPwdActivity.class);
                                // Carries the phone number without spaces under the key
                                // "ForgetPwdPhone".
                                toForgetPwd.putExtra("ForgetPwdPhone", phoneNum);
                                startActivity(toForgetPwd);
                            }
                        });
                        confirmSubtitleDialog.setCancelable(false);
                        // Not cancelable, so only the two buttons close it; the left one dismisses
                        // it explicitly.
                        DataManagerFactory.alertManager().showDialog(confirmSubtitleDialog);
                        break;
                    case 0:
                        DataManagerFactory.alertManager().showAlertDialog(NewRegisterActivity.this, response.getString("desc"), null, null);
                        break;
                }
            }
        }, this);
    }

    private void verifyCode(final String phoneNum, String verificationCode) {
        // The wait dialog is shown here and is not hidden in this method.
        ViewUtils.showWaitDialog(this);
        AccountManager.checkoutValidateCodeToRegister(phoneNum, verificationCode, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject result) {
                handleSuccess(result);
            }

            public void onError(Object result) {
                handleError((JSONObject) result);
            }

            public void handleError(JSONObject data) {
            }

            public void handleSuccess(JSONObject data) {
                NewRegisterActivity.super.onUIResponse(data);
                Intent nextIntent = new Intent(NewRegisterActivity.this, NewSetPwdFromRegisterActivity.class);
                // The key "phoneNum" and the space-free digits match what
                // NewSetPwdFromRegisterActivity reads. Request code 33 is checked again in
                // onActivityResult.
                nextIntent.putExtra("phoneNum", phoneNum);
                startActivityForResult(nextIntent, 33);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewRegisterActivity.super.onFailResponse(response);
                // fastjson's getIntValue yields 0 when "code" is absent, so a missing code also
                // shows the wrong-code alert. Any other code shows the server's "desc".
                switch (response.getIntValue("code")) {
                    case 0:
                        DataManagerFactory.alertManager().showAlertDialog(NewRegisterActivity.this, "验证码输入错误", null, null);
                        break;
                    default:
                        DataManagerFactory.alertManager().showAlertDialog(NewRegisterActivity.this, response.getString("desc"), null, null);
                        break;
                }
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password step sets RESULT_OK only after both registration and login succeed, so this
        // screen then leaves the back stack as well. Any other result keeps it open.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
