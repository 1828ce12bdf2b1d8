/*
 * Final step of registration. It takes the phone number passed by NewRegisterActivity, lets the
 * user choose a password, and registers the account with the phone number also used as the user
 * name. One second after registration succeeds, it logs in with the same credentials. Enabling and
 * validating the confirm button works as on the forgot-password screen. After login it saves the
 * phone number in spaced form, stores the account, uploads device info, sets the push alias, opens
 * NewMainActivity and returns RESULT_OK, so the registration screen that started it finishes too.
 */
package com.braravik.LearningCenter.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.account.api.AccountApi;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.util.DeviceUtil;

import java.util.Set;

// 第2步 注册设置密码页(2)
public class NewSetPwdFromRegisterActivity extends AbstractActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView confirmButton;
    private EditText passwordEditText;

    /**
     * Read from the "phoneNum" extra. It must hold at least 11 characters, because the login step
     * cuts it at indexes 3, 7 and 11.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public int getLayoutId() {
        // The same layout as the forgot-password screen, but the confirm button keeps the layout's
        // own label here.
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

        passwordEditText = (EditText) findViewById(R.id.ed_set_pwd_from_register_password);
        passwordEditText.addTextChangedListener(this);

        CheckBox cbPwdShown = (CheckBox) findViewById(R.id.cb_set_pwd_from_register_is_shown);
        cbPwdShown.setOnCheckedChangeListener(this);

        confirmButton = (TextView) findViewById(R.id.btn_confirm_set_pwd);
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
        // Length 8 only enables the button. ValidatorUtil checks the characters on click.
        if (strSetPwd.length() >= 8) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
            // As on the forgot-password screen, the listener captures the text of the last edit
            // and is replaced by the next one.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordEditText.clearFocus();

                    // 密码验证是否正确
                    boolean correctPwd = ValidatorUtil.isValidPassword(strSetPwd);
                    if (correctPwd) {
                        // 请求网络 成功后登录并跳转到主页
                        registerAccount(phoneNum, strSetPwd, phoneNum);
                    } else {
                        DataManagerFactory.alertManager().showAlertDialog(NewSetPwdFromRegisterActivity.this, "8位及以上，仅支持数字和字母 (区分大小写)", null, null);
                    }
                }
            });
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(Color.parseColor("#6ed4fa"));
        }
    }

    /**
     * Chains two requests: registration, then, on its success, a delayed login. Only the login's
     * success leaves this screen.
     */
    private void registerAccount(final String phoneNum, final String pwd, String userName) {
        ViewUtils.showWaitDialog(this);
        AccountManager.registerForUser(phoneNum, pwd, userName, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject result) {
                handleSuccess(result);
            }

            public void onError(Object result) {
                handleError((JSONObject) result);
            }

            public void handleError(JSONObject data) {
                // Registration errors go to the screen's failure handler, and so do the login
                // step's failures below.
                NewSetPwdFromRegisterActivity.this.onFailResponse(data);
            }

            public void handleSuccess(JSONObject data) {
                NewSetPwdFromRegisterActivity.super.onUIResponse(data);
                DataManagerFactory.alertManager().showAlertDialog(NewSetPwdFromRegisterActivity.this, "注册成功", null, null);

                // 注册成功后 请求登录并跳转到主页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.login(phoneNum, pwd, new ApiCallbacks.ResponseListener() {
                            @Override
                            public void onUIResponse(JSONObject result) {
                                // Calls the login listener's own handleSuccess below, not the
                                // registration listener's method of the same name.
                                handleSuccess(result);
                            }

                            public void onError(Object result) {
                                handleError((JSONObject) result);
                            }

                            public void handleError(JSONObject data) {

                            }

                            public void handleSuccess(JSONObject data) {
                                // 存取当前用户的手机号
                                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                // "13812345678" is saved as "138 1234 5678", the same 3-4-4 form
                                // the registration phone field shows.
                                edit.putString("userName", phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11));
                                edit.apply();

                                // The login response is stored as the current account before the
                                // device upload and before the main screen opens.
                                DataManagerFactory.localManager().setAccount(data);
                                // Null callbacks: the upload's result is not handled.
                                AccountApi.uploadDeviceInfo(DeviceUtil.getDeviceInfo(NewSetPwdFromRegisterActivity.this), null, null);
                                // 添加极光推送
                                setJPushAlias(phoneNum);

                                Intent intent = new Intent(NewSetPwdFromRegisterActivity.this, NewMainActivity.class);
                                startActivity(intent);
                                // setResult comes before finish so that NewRegisterActivity
                                // receives RESULT_OK for request 33 and closes as well.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailResponse(JSONObject response) {
                                NewSetPwdFromRegisterActivity.super.onFailResponse(response);
                            }
                        }, NewSetPwdFromRegisterActivity.this);
                    }
                }, 1000);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewSetPwdFromRegisterActivity.super.onFailResponse(response);
            }
        }, this);
    }

    private void setJPushAlias(String alias) {
        JPushInterface.setAlias(this, alias, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // The alias result is only logged; the code is not checked, so a failed alias does
                // not stop the flow.
                Log.d("NewSetPwdFromRegister", "别名设置：" + code + "---" + alias);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container: // 返回上一个页面
                // Going back does not set RESULT_OK, so the registration screen stays open.
                finish();
                break;
        }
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
