/*
 * Final registration step. It reads the phone number passed as "phoneNum" by the validation
 * screen, collects a username and a password typed twice, and calls
 * AccountManager.registerForUser. onDataResponse stores the returned account as the current
 * account. onUIResponse shows a success image and starts a thread on this Runnable, which waits
 * three seconds, opens MainActivity with "needToSwitchOne" and "userName" extras, and finishes.
 * The confirm button is enabled only while the username field has text.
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
import com.braravik.LearningCenter.main.MainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

/**
 * 注册界面--------------填写个人信息
 */
public class RegisterUserInfoActivity extends AbstractActivity implements View.OnClickListener, Runnable, TextWatcher {
    private String phoneNum;
    private ClearEditText clearEdUserName;
    private ClearEditText clearEdPwd;
    private ClearEditText clearEdConfirmPwd;
    private Button btnConfirm;
    private ImageView ivRegisterSuccess;
    /**
     * Captured at click time so run() forwards the name that was sent to the server, even if the
     * field changes afterwards.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user_info);
        initView();
    }

    private void initView() {
        //设置顶部ActionBar
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvActionBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvActionBack.setText(R.string.action_back_text);
        tvActionBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.register_user_info_text);
        //接收从上一个界面传递过来的数据
        phoneNum = getIntent().getStringExtra("phoneNum");
        clearEdUserName = ((ClearEditText) findViewById(R.id.clear_ed_register_user_name));
        clearEdUserName.addTextChangedListener(this);
        clearEdPwd = ((ClearEditText) findViewById(R.id.clear_ed_register_user_pwd));
        clearEdConfirmPwd = ((ClearEditText) findViewById(R.id.clear_ed_register_user_confirm_pwd));
        btnConfirm = ((Button) findViewById(R.id.btn_register_user_info_confirm));
        ivRegisterSuccess = ((ImageView) findViewById(R.id.iv_register_user_info_successed));
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.btn_register_user_info_confirm:
                userName = clearEdUserName.getText().toString();
                String pwd = clearEdPwd.getText().toString();
                String confirmPwd = clearEdConfirmPwd.getText().toString();
                // The password is checked first, then the confirmation, and both need at least 8
                // characters. For example, "abcdefg" (7) shows the toast, while two equal
                // 8-character strings reach registerForUser. The username is only required to be
                // non-empty, through the button state.
                if (pwd.length() < 8) {
                    DataManagerFactory.alertManager().showToast(this, "密码长度要在8位以上", null);
                    break;
                } else if (confirmPwd.length() < 8) {
                    DataManagerFactory.alertManager().showToast(this, "密码长度要在8位以上", null);
                    break;
                } else {
                    // Two passwords of valid length that differ get a dialog instead of a toast,
                    // and no request is sent.
                    if (pwd.equals(confirmPwd)) {
                        AccountManager.registerForUser(phoneNum, pwd, userName, this, this);
                        break;
                    } else {
                        DataManagerFactory.alertManager().showAlertDialog(this, "两个密码不一致，检查一下？", null, null);
                        break;
                    }
                }
            // Every branch of the confirm case breaks on its own, so default is reached only by
            // other views.
            default:
                break;
        }
    }

    @Override
    public void onDataResponse(JSONObject responseData) {
        setData(responseData);
        // 注册返回的账户信息即登录信息
        DataManagerFactory.localManager().setAccount(responseData);

    }

    @Override
    public void onUIResponse(JSONObject responseData) {
        ivRegisterSuccess.setVisibility(View.VISIBLE);
        // The three-second pause runs on a separate thread with this activity as its Runnable, so
        // the UI thread stays responsive while the success image shows.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        try {
            // An interrupt only prints the stack trace; navigation to MainActivity still happens.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent toRecentFragment = new Intent(this, MainActivity.class);
        // MainActivity receives a flag to switch views and the registered username.
        toRecentFragment.putExtra("needToSwitchOne", true);
        toRecentFragment.putExtra("userName", userName);
        startActivity(toRecentFragment);

        finish();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no need
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the username field has this watcher, so the password fields do not affect whether
        // the button is enabled.
        if (s.length() == 0) {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackgroundResource(R.drawable.btn_next_not_click_bg);
        } else {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackgroundResource(R.drawable.btn_blue);
            btnConfirm.setOnClickListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //no need
    }
}
