/*
 * Shows the login form, prefilled with the username saved under "userName" after the last login
 * response, and sends the credentials through AccountManager.login. Results arrive through the
 * AbstractActivity hooks. onDataResponse stores the account, saves the typed username, uploads the
 * device id for push and sets the push alias to that username. onUIResponse opens MainActivity,
 * and onFailResponse turns error codes into dialogs. The register and forgot-password links push
 * their own screens.
 */
package com.braravik.LearningCenter.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.JPushUtil;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.data.AccountManager;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.MainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;

/**
 * 登录界面
 */
public class LoginActivity extends AbstractActivity implements View.OnClickListener {


    private ClearEditText clearEdUsername;
    private ClearEditText clearEdPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        // The file name (package name plus "_preferences") and the "userName" key must match what
        // onDataResponse writes; with no saved value the default "" leaves the field blank.
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String username = preferences.getString("userName", "");
        clearEdUsername.setText(username);

        // The cursor moves to the password field only when a saved name actually filled the
        // username field.
        if(!TextUtils.isEmpty(clearEdUsername.getText())){
        	 clearEdPassword.requestFocus();
        }
       
    }

    private void initView() {
        clearEdUsername = ((ClearEditText) findViewById(R.id.clear_ed_login_username));
        clearEdPassword = ((ClearEditText) findViewById(R.id.clear_ed_login_password));

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        findViewById(R.id.registerSubmit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushActivity(RegisterSendPhoneCodeActivity.class);
				
			}
		});
        findViewById(R.id.forgetPwdSubmit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushActivity(ForgetPwdActivity.class);
				
			}
		});
    }


    @Override
    public void onClick(View v) {
        if(v == null) return;
        // Both fields are read before the switch, but only the btn_login case uses them.
        String username = clearEdUsername.getText().toString();
        String password = clearEdPassword.getText().toString();

        switch (v.getId()) {
            case R.id.btn_login:
                // The username is checked before the password, and each failed check breaks out so
                // userLogin is never reached with an empty field.
                if(TextUtils.isEmpty(username)){
                    clearEdUsername.requestFocus();
                    DataManagerFactory.alertManager().showToast(this, "用户名不能为空", null);
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    DataManagerFactory.alertManager().showToast(this, "密码不能为空", null);
                    clearEdPassword.requestFocus();
                    break;
                } else {
                    userLogin(username, password);
                }

            // After userLogin the login case falls into default, which only breaks.
            default:
                break;
        }
    }

    private void userLogin(String username, String password) {
    	// The wait dialog opens before the request; onFailResponse hides it on the failure path.
    	ViewUtils.showWaitDialog(this);
        // This activity is passed for both trailing arguments.
        AccountManager.login(username, password, this, this);
    }

    @Override
    public void onDataResponse(JSONObject responseData) {
        super.onDataResponse(responseData);
        setData(responseData);
        // The username is stored only when the response is non-null, but setAccount, the device
        // upload and the alias below run either way.
        if(responseData != null){
            String username = clearEdUsername.getText().toString();
            SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userName", username);
            editor.commit();
        }
        DataManagerFactory.localManager().setAccount(responseData);

        AccountManager.uploadJpushCode(JPushUtil.getImei(this), null, this);
        // The alias is the username field's current text, not a value taken from the response.
        JPushInterface.setAlias(this, clearEdUsername.getText().toString(), null);
    }

    @Override
    public void onUIResponse(JSONObject responseData) {
        super.onUIResponse(responseData);
        // finish() after startActivity takes the login screen off the back stack, so Back from
        // MainActivity does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailResponse(JSONObject messages) {
    	ViewUtils.hideWaitDialog();
        Integer errorCode = messages.getInteger("code");
        // Code -1 offers a forgot-password shortcut and -2 reports an unknown account; any other
        // code only closes the wait dialog.
        switch (errorCode) {
            case -1:
                DataManagerFactory.alertManager().showConfirmDialog(this,
                        "密码错了，再想想看",
                        "忘记密码",
                        new View.OnClickListener() {
							
                        	@Override
							public void onClick(View v) {
								// This button uses popActivity, while the link in initView uses
								// pushActivity for the same screen.
								LoginActivity.this.popActivity(ForgetPwdActivity.class);
								
							}
						}, "好的", null);
                break;
            case -2:
                DataManagerFactory.alertManager().showAlertDialog(this, "账号不存在，检查一下？", null, null);
                break;
            default:
                break;
        }
    }
}
