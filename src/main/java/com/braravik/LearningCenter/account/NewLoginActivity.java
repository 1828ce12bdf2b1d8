/*
 * Runs the phone-number login screen. On creation it clears the stored account and restores the
 * last user name from the "<package>_preferences" file. The name field is kept in the "xxx xxxx
 * xxxx" form, 13 characters. The login button is enabled through watchers that each field adds to
 * the other field once its own rule passes: 13 characters for the name, at least 6 for the
 * password. A successful login saves the typed name, stores the account, uploads device info, sets
 * the push alias to the name without spaces and opens the main screen. Failure codes lead to a
 * dialog offering registration, a wrong-credentials dialog or a network-error dialog.
 */
package com.braravik.LearningCenter.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.api.AccountApi;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.ConfirmSubtitleDialog;
import com.braravik.LearningCenter.util.DeviceUtil;
import com.braravik.LearningCenter.user.api.MessageApi;

import java.util.Set;

/**
 * Also handles the register and forgot-password links and the show-password checkbox.
 */
public class NewLoginActivity extends AbstractActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private ClearEditText userNameEdit;
    private EditText passwordEdit;
    private SharedPreferences preferences;
    private TextView loginButton;
    /**
     * Shared snapshots of the two fields. The watchers write them, and the nested watchers and
     * login click handlers read them, so a tap logs in with the values from the latest edit.
     */
    private String userNameText;
    private String passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // Any stored account is dropped each time this screen is created, before the user logs in
        // again.
        DataManagerFactory.localManager().clearAccount();

        preferences = getSharedPreferences(this.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        // The stored name keeps its spaces (it is saved as displayed), so it arrives already
        // formatted. If it has 13 characters, the name watcher arms the password check straight
        // away.
        userNameEdit.setText(preferences.getString("userName", ""));
        if (!TextUtils.isEmpty(userNameEdit.getText())) {
            passwordEdit.requestFocus();//如果存在已经登录保存的用户名信息，则自动设置密码输入框获取焦点
        }

        MessageApi.requestMessages(NewLoginActivity.this,null,null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_new;
    }

    private void initViews() {
        userNameEdit = (ClearEditText) findViewById(R.id.ed_login_clear_user_name);
        passwordEdit = (EditText) findViewById(R.id.ed_login_password);
        CheckBox checkPwdIsShown= (CheckBox) findViewById(R.id.cb_login_password_is_shown);
        // Toggling the checkbox calls onCheckedChanged, which switches password masking.
        checkPwdIsShown.setOnCheckedChangeListener(this);
        loginButton= (TextView) findViewById(R.id.btn_login);
        TextView registerButton= (TextView) findViewById(R.id.tv_register_account_btn);
        registerButton.setOnClickListener(this);
        TextView forgetPwdButton= (TextView) findViewById(R.id.tv_forget_pwd_btn);
        forgetPwdButton.setOnClickListener(this);

        // Formats the name, and once the name reaches 13 characters it attaches the password-side
        // check.
        TextWatcher userNameWatcher=createUserNameWatcher();
        userNameEdit.addTextChangedListener(userNameWatcher);
        TextWatcher passwordWatcher=createPasswordWatcher();
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    private TextWatcher createPasswordWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshed on each password edit so the nested name watcher sees the current
                // password length.
                passwordText= passwordEdit.getText().toString();

                // Login needs 13 characters in the name (11 digits and 2 spaces) and at least 6 in
                // the password. In this branch the name rule is checked by a watcher added to the
                // name field, so it takes effect on the next name edit; that watcher checks the
                // password again, as it may have been shortened since.
                if(passwordText.length()>=6){
                    userNameEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The nested watcher formats too, so name edits keep their spacing
                            // whichever watchers are attached.
                            formatUserNameInput(s);
                            userNameText = userNameEdit.getText().toString();
                            if (userNameText.length() == 13 && passwordText.length() >= 6) {
                                // White marks the button as active and the light blue below marks
                                // it as inactive; clickability follows the colour.
                                loginButton.setTextColor(Color.parseColor("#ffffff"));
                                loginButton.setClickable(true);
                                loginButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // "138 1234 5678" becomes "13812345678" before it is sent.
                                        String[] userNameStrs = userNameText.split(" ");
                                        final String noBlankUserName = TextUtils.join("", userNameStrs);

                                        login(noBlankUserName, passwordText);
                                    }
                                });
                            } else {
                                loginButton.setTextColor(Color.parseColor("#6ed4fa"));
                                loginButton.setClickable(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }else {
                    loginButton.setTextColor(Color.parseColor("#6ed4fa"));
                    loginButton.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Same spacing rule as the forgot-password screen: at length 4 or 9 it inserts a space, or
     * removes a trailing one. For example, "1234" becomes "123 4" and "123 4567 " becomes "123
     * 4567". The text it produces has length 3, 5, 8 or 10, so the setText it triggers does not
     * reformat again.
     */
    private void formatUserNameInput(CharSequence s) {
        String contents = s.toString();
        int len = contents.length();

        if(len==4){
            if(contents.substring(3).equals(" ")){
                contents = contents.substring(0, 3);
                userNameEdit.setText(contents);
                userNameEdit.setSelection(contents.length());
            }else{
                contents = contents.substring(0, 3) + " "+ contents.substring(3);
                userNameEdit.setText(contents);
                userNameEdit.setSelection(contents.length());
            }

        }else if(len==9){
            if(contents.substring(8).equals(" ")){
                contents = contents.substring(0, 8);
                userNameEdit.setText(contents);
                userNameEdit.setSelection(contents.length());
            }else{
                contents = contents.substring(0, 8) + " "+ contents.substring(8);
                userNameEdit.setText(contents);
                userNameEdit.setSelection(contents.length());
            }
        }
    }

    private TextWatcher createUserNameWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatUserNameInput(s);

                // Read back from the field, not from s, because formatUserNameInput may just have
                // replaced the text.
                userNameText= userNameEdit.getText().toString();
                // Mirror of the password watcher. Reaching 13 characters adds a watcher to the
                // password field that enables login once the password has 6 or more characters
                // and the name (which may have changed since) still has 13.
                if(userNameText.length()==13){
                    passwordEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            passwordText= passwordEdit.getText().toString();
                            // Both conditions are checked again here, because the name may have
                            // dropped below 13 characters after this watcher was attached.
                            if(passwordText.length()>=6 && userNameText.length()==13){
                                loginButton.setTextColor(Color.parseColor("#ffffff"));
                                loginButton.setClickable(true);
                                loginButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The spaces are dropped, however many groups the name holds.
                                        String[] userNameStrs = userNameText.split(" ");
                                        final String noBlankUserName = TextUtils.join("", userNameStrs);

                                        login(noBlankUserName,passwordText);
                                    }
                                });
                            }else{
                                loginButton.setTextColor(Color.parseColor("#6ed4fa"));
                                loginButton.setClickable(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }else{
                    loginButton.setTextColor(Color.parseColor("#6ed4fa"));
                    loginButton.setClickable(false);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Shows the wait dialog; each of the three outcomes shown here (success, server error code,
     * Volley error) hides it again.
     */
    private void login(String username, String pwd) {
        ViewUtils.showWaitDialog(this);
        AccountManager.login(username, pwd, new ApiCallbacks.ResponseListener() {

            @Override
            public void onUIResponse(JSONObject data) {
                this.handleSuccess(data);
            }

            @Override
            public void onDataResponse(JSONObject data) {
                this.handleData(data);
            }

            public void handleData(JSONObject response) {
                String userName = "";
                // The name is saved only when a response object is present; setAccount below
                // receives the response either way.
                if (response != null) {
                    //登录成功
                    userName = userNameEdit.getText().toString();
                    SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // This is the key read in onCreate and onResume; the value keeps its display
                    // spaces.
                    editor.putString("userName",userName);
                    editor.apply();
                }

                DataManagerFactory.localManager().setAccount(response);
                //上传设备信息
                AccountApi.uploadDeviceInfo(DeviceUtil.getDeviceInfo(NewLoginActivity.this), null, null);

                //登录成功，设置推送别名，用于给某台设备发送消息
                String[] userNameStrings = userName.split(" ");
                // The alias is the bare digits, for example "13812345678" for "138 1234 5678".
                setPushAlias(TextUtils.join("", userNameStrings));
            }

            public void handleSuccess(JSONObject response) {
                //关闭等待对话框
                ViewUtils.hideWaitDialog();

                //跳转首页
                Intent intent = new Intent(NewLoginActivity.this, NewMainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // 关闭等待对话框
                ViewUtils.hideWaitDialog();
                // 处理各种错误码
                switch (response.getIntValue("code")) {
                    // -2 means the number is not registered: offer to cancel or go to
                    // registration.
                    case -2: {
                        ConfirmSubtitleDialog confirmSubtitleDialog = new ConfirmSubtitleDialog(NewLoginActivity.this,
                                "此手机号未注册");
                        confirmSubtitleDialog.setSubTitle("你是否需要注册新账号？");
                        confirmSubtitleDialog.setLeftButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSubtitleDialog.dismiss();
                            }
                        });
                        confirmSubtitleDialog.setRightButton("注册新账号", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转注册第一页
                                Intent toRegister = new Intent(NewLoginActivity.this, NewRegisterActivity.class);
                                // This path starts registration without a request code, so
                                // onActivityResult's case 33 does not close the login screen
                                // afterwards.
                                toRegister.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                NewLoginActivity.this.startActivity(toRegister);
                            }
                        });
                        // Back and outside taps cannot dismiss it; only the dialog buttons act on
                        // it.
                        confirmSubtitleDialog.setCancelable(false);
                        DataManagerFactory.alertManager().showDialog(confirmSubtitleDialog);
                        break;
                    }
                    case -1:
                    // -1 and 0 share the wrong-credentials dialog; any other code only hides the
                    // wait dialog.
                    case 0: {
                        DataManagerFactory.alertManager().showAlertSubTitleDialog(NewLoginActivity.this, "账号或密码错误", "请查看后重新输入", null, null);
                        break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Volley errors arrive here instead of onFailResponse and are reported as a network
            // problem.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待对话框
                ViewUtils.hideWaitDialog();
                // 弹出网络异常的错误提示
                DataManagerFactory.alertManager().showAlertSubTitleDialog(NewLoginActivity.this, "网络连接异常", "请查看网络或稍后再试", null, null);
            }
        });
    }

    private void setPushAlias(String userName) {
        // The callback only logs the result code and alias; a failed alias is not retried here.
        JPushInterface.setAlias(NewLoginActivity.this,userName,new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                Log.d("NewLoginActivity", "别名设置：" + code + "---" + s);
            }
        });
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, for example from
        // forgot-password. It restores the saved name and always clears the password, so login has
        // to be re-armed by typing.
        String userName = preferences.getString("userName", "");
        if (!TextUtils.isEmpty(userName)) {
            // Setting a 13-character name fires the name watcher, which attaches the password
            // check again.
            userNameEdit.setText(userName);
        } else {
            userNameEdit.setText("");
        }
        passwordEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_register_account_btn:
                // 跳转注册第一页
                Intent toRegister = new Intent(NewLoginActivity.this, NewRegisterActivity.class);
                toRegister.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 33 is matched in onActivityResult.
                startActivityForResult(toRegister, 33);
                break;
            case R.id.tv_forget_pwd_btn:
                pushActivity(NewForgetPwdActivity.class);//忘记密码界面
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a RESULT_OK from registration closes login; other results leave this screen
            // open.
            case 33:
                if (resultCode == RESULT_OK) {
                    finish();//注册界面返回成功时关闭登录界面
                }
                break;
        }
    }

    /**
     * Switches between plain and masked password text. The cursor is then moved to the end so it
     * stays after the last character when the transformation changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //选中就直接显示密码了
            if (isChecked) {
                //设置EditText的密码为可见的
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //设置EditText的密码为不可见的
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        //设置光标
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
}
