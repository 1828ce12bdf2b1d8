package com.braravik.LearningCenter.user;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.util.LoadingDialogHelper;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.DialogManager;
import com.braravik.LearningCenter.main.view.ConfirmDialog;
import com.braravik.LearningCenter.user.api.MessageApi;

/**
 * Settings screen. It opens the password, common-use and about screens, checks for updates and
 * logs out.
 */
public class NewSettingActivity extends AbstractActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_new;
    }

    private void initViews() {
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        // Registered here, unlike the other screens, so the back container is handled by the
        // onClick switch.
        backContainer.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.setting_text);
        ((TextView) findViewById(R.id.tv_action_back_text)).setText(R.string.action_back_text);
        RelativeLayout rlChangePwd = (RelativeLayout) findViewById(R.id.rl_setting_change_pwd_container);
        rlChangePwd.setOnClickListener(this);
        RelativeLayout rlCommonUse = (RelativeLayout) findViewById(R.id.rl_setting_common_use_container);
        rlCommonUse.setOnClickListener(this);
        RelativeLayout rlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_setting_check_update_container);
        rlCheckUpdate.setOnClickListener(this);
        RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.rl_setting_about_container);
        rlAbout.setOnClickListener(this);
        TextView tvLogout = (TextView) findViewById(R.id.tv_setting_logout);
        tvLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_change_pwd_container:
                openActivity(NewChangePwdActivity.class);
                break;
            case R.id.rl_setting_common_use_container:
                openActivity(NewCommonUseActivity.class);
                break;
            case R.id.rl_setting_check_update_container:
                checkUpdate();
                break;
            case R.id.rl_setting_about_container:
                openActivity(NewAboutActivity.class);
                break;
            case R.id.tv_setting_logout:
                showLogoutDialog();
                break;
            case R.id.ll_custom_back_container:
                finish();
                break;
        }
    }

    private void showLogoutDialog() {
        final ConfirmDialog logoutConfirmDialog = new ConfirmDialog(this, "是否确定退出登录？");
        logoutConfirmDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutConfirmDialog.dismiss();
            }
        });
        logoutConfirmDialog.setPositiveButton("确定退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the stored login is cleared first, then the logout runs, and only
                // then are all activities closed.
                Application.getInstance().clearLoginInfo();
                Application.getInstance().logout(NewSettingActivity.this);
                Application.getInstance().finishAllActivities();
            }
        }).setPositiveButtonColor(Color.parseColor("#f43530"));

        // The dialog is not cancelable, so only its two buttons can close it.
        logoutConfirmDialog.setCancelable(false);
        DialogManager.getInstance().showDialog(logoutConfirmDialog);
    }

    /**
     * The loading dialog is shown before the request. The failure path below dismisses it.
     */
    private void checkUpdate() {
        LoadingDialogHelper.show(this);
        MessageApi.checkAppUpdate(this, new ApiCallbacks.ResponseListener() {
            public void onUpdateLoaded(JSONObject json) {

            }

            public void onUpdateChecked(JSONObject json) {
                NewSettingActivity.super.handleSuccess(json);
            }

            // A failure result from the update check is treated as meaning no newer version
            // exists, so the user is told the app is up to date.
            @Override
            public void onFailure(JSONObject json) {
                NewSettingActivity.super.handleResponse(json, false);
                LoadingDialogHelper.dismiss();
                DialogManager.getInstance().showDialog(NewSettingActivity.this, "您的软件已经是最新版本", null, null);
            }

            @Override
            public void onComplete(Object o) {
                // Completion hands the result to the base handleSuccess. onSuccess leads to
                // onUpdateLoaded, which does nothing.
                onUpdateChecked((JSONObject) o);
            }

            @Override
            public void onSuccess(Object o) {
                onUpdateLoaded((JSONObject) o);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse httpResponse = error.networkResponse;
                // HTTP 404 from the update check means this version can no longer be used.
                // Confirming sets RESULT_OK and finishes, leaving the caller to react.
                if (httpResponse != null && httpResponse.statusCode == 404) {
                    DialogManager.getInstance().showDialog(NewSettingActivity.this, "当前版本无法继续使用，请下载安装最新版本", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewSettingActivity.this.setResult(Activity.RESULT_OK);
                            NewSettingActivity.this.finish();
                        }
                    });
                } else {
                    // Every other error goes to the base handler, including one with no
                    // networkResponse at all.
                    NewSettingActivity.super.onErrorResponse(error);

                }
            }
        });
    }
}
