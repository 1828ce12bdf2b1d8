/*
 * Lets the user change their password in two server round trips. Any edit in either field runs
 * afterTextChanged, which enables the confirm button only when both fields are non-empty. Pressing
 * the button calls checkOldPassword, which asks RecentClassManager to validate the old password.
 * Only after that succeeds, and the new password passes the length and format checks, does
 * changePassword send both strings. Both request methods open a wait dialog and pass success,
 * failure and network errors to the AbstractActivity handlers through super calls. A check box
 * switches the new-password field between masked and plain text.
 */
package com.braravik.LearningCenter.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;
import com.braravik.LearningCenter.Widgets.ClearEditText;

public class NewChangePwdActivity extends AbstractActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener {

    private ClearEditText oldPasswordInput;
    private EditText newPasswordInput;
    /**
     * No click listener is set in initView, so the button does nothing until afterTextChanged
     * first sees both fields non-empty.
     */
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password_new;
    }

    private void initView() {
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView contentTitle = (TextView) findViewById(R.id.tv_action_title_content);
        contentTitle.setText(R.string.change_password);
        TextView backActionText = (TextView) findViewById(R.id.tv_action_back_text);
        backActionText.setText(R.string.setting_text);

        oldPasswordInput = (ClearEditText) findViewById(R.id.ed_change_pwd_old_pwd);
        // Both fields use this activity as their TextWatcher, so an edit in either one runs the
        // same enable check.
        oldPasswordInput.addTextChangedListener(this);

        newPasswordInput = (EditText) findViewById(R.id.ed_change_pwd_new_pwd);
        CheckBox cbPwdShown = (CheckBox) findViewById(R.id.cb_change_pwd_new_pwd_is_shown);
        cbPwdShown.setOnCheckedChangeListener(this);
        newPasswordInput.addTextChangedListener(this);

        confirmButton = (TextView) findViewById(R.id.btn_change_pwd_confirm_change);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read again on every change, because the Editable passed in says nothing
        // about the other field.
        final String strOldPwd = oldPasswordInput.getText().toString();
        final String strNewPwd = newPasswordInput.getText().toString();

        if (!TextUtils.isEmpty(strOldPwd) && !TextUtils.isEmpty(strNewPwd)) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
            // Each qualifying change replaces the listener with one that holds the strings as they
            // are now, so a click submits the latest text. Emptying a field disables the button
            // but leaves the last listener attached.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkOldPassword(strOldPwd, strNewPwd);
                }
            });
        } else {
            confirmButton.setEnabled(false);
            // "#80ffffff" is white at alpha 0x80, which is 128 of 255, or about half opacity. It
            // marks the button as inactive.
            confirmButton.setTextColor(Color.parseColor("#80ffffff"));
        }
    }

    /**
     * 初步验证用户的旧密码是否正确
     * @param strOldPwd 用户输入的旧密码
     * @param strNewPwd 用户输入的新密码
     */
    private void checkOldPassword(final String strOldPwd, final String strNewPwd) {
        ViewUtils.showWaitDialog(this);
        RecentClassManager.validateOldPwd(strOldPwd, new ApiCallbacks.ResponseListener() {

            @Override
            public void onUIResponse(JSONObject response) {
                // Both callbacks only forward, to onResponse and onData.
                onResponse(response);
            }

            @Override
            public void onDataResponse(JSONObject response) {
                onData(response);
            }

            // onData is empty, so the data-side response of the validation request does no work
            // here.
            public void onData(JSONObject response) {
            }

            public void onResponse(JSONObject response) {
                NewChangePwdActivity.super.onUIResponse(response);
                // The length and format rules run only after the server accepts the old password,
                // so a wrong old password is reported first. For example, "abc1234" has 7
                // characters and is rejected here without calling ValidatorUtil.
                if (strNewPwd.length() >= 8) {
                    boolean correctPwd = ValidatorUtil.isValidPassword(strNewPwd);
                    // isValidPassword decides the format. The second request, changePassword,
                    // starts only when it passes; otherwise the same format alert as for a short
                    // password is shown.
                    if (correctPwd) changePassword(strOldPwd, strNewPwd);
                    else DataManagerFactory.alertManager().showAlertSubTitleDialog(NewChangePwdActivity.this, "密码输入错误",
                            "密码为8位以上，仅支持数字和字母\n(区分大小写)", null, null);
                } else {
                    DataManagerFactory.alertManager().showAlertSubTitleDialog(NewChangePwdActivity.this, "密码输入错误",
                            "密码为8位以上，仅支持数字和字母\n(区分大小写)", null, null);
                }
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                NewChangePwdActivity.super.onFailResponse(jo);
                // Only code 0 gets a message, shown as a wrong old password. Any other code shows
                // nothing beyond what super.onFailResponse does.
                int code = jo.getIntValue("code");
                switch (code) {
                    case 0:
                        DataManagerFactory.alertManager().showAlertSubTitleDialog(NewChangePwdActivity.this, "密码输入错误", "旧密码错误，请查看或重新输入", null, null);
                        break;
                    default:
                        break;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NewChangePwdActivity.super.onErrorResponse(error);
            }
        });
    }

    /**
     * 修改密码
     * @param strOldPwd 旧密码
     * @param strNewPwd 新密码
     */
    private void changePassword(final String strOldPwd, final String strNewPwd) {
        ViewUtils.showWaitDialog(this);
        RecentClassManager.changePasswordByOldPwd(strOldPwd, strNewPwd, new ApiCallbacks.ResponseListener() {

            @Override
            public void onUIResponse(JSONObject response) {
                onResponse(response);
            }

            @Override
            public void onDataResponse(JSONObject response) {
                onData(response);
            }

            public void onData(JSONObject response) {
            }

            public void onResponse(JSONObject response) {
                NewChangePwdActivity.super.onUIResponse(response);
                // After the success alert, a background thread waits 1000 ms before finishing the
                // activity. The delay leaves the message on screen for about a second.
                DataManagerFactory.alertManager().showAlertDialog(NewChangePwdActivity.this, "密码重置成功", null, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NewChangePwdActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                NewChangePwdActivity.super.onFailResponse(jo);
                int code = jo.getIntValue("code");
                switch (code) {
                    // Only code -1 is handled here. Its subtitle comes from the server's "desc"
                    // field, not from a fixed string.
                    case -1:
                        DataManagerFactory.alertManager().showAlertSubTitleDialog(NewChangePwdActivity.this, "密码输入错误", jo.getString("desc"), null, null);
                        break;
                    default:
                        break;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NewChangePwdActivity.super.onErrorResponse(error);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the characters are shown as typed; HideReturnsTransformationMethod only
        // hides line breaks. When unchecked, PasswordTransformationMethod masks them.
        if (isChecked) newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Replacing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        newPasswordInput.setSelection(newPasswordInput.getText().length());
    }
}
