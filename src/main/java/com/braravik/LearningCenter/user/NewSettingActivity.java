/*
 * Settings menu that sends each row tap to its own action: pushing the password-change, common-use
 * or about screen, checking for an update, logging out after confirmation, or closing. The update
 * check shows a wait dialog and calls UserInfoManager.validateAppVersionUpdateOrNot with two
 * listeners, one for API results and one for Volley errors. The API failure path is shown to the
 * user as "already the latest version", and an HTTP 404 is shown as "this version can no longer be
 * used". Confirming logout clears the stored account and opens the login screen in a fresh task.
 */
package com.braravik.LearningCenter.user;

import android.app.Activity;
import android.content.Intent;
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
import com.braravik.LearningCenter.account.NewLoginActivity;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.ConfirmDialog;
import com.braravik.LearningCenter.user.data.UserInfoManager;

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

    /**
     * Wires the title bar and every menu row to this activity's single onClick, which picks the
     * action by view id.
     */
    private void initViews() {
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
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
                // pushActivity comes from the base activity and opens the given screen class.
                pushActivity(NewChangePwdActivity.class);
                break;
            case R.id.rl_setting_common_use_container:
                pushActivity(NewCommonUseActivity.class);
                break;
            case R.id.rl_setting_check_update_container:
                checkUpdate();
                break;
            case R.id.rl_setting_about_container:
                pushActivity(NewAboutActivity.class);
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
        // Left button cancels and right button confirms, so the destructive choice sits on the
        // right.
        final ConfirmDialog logoutConfirmDialog = new ConfirmDialog(this, "是否确定退出登录？");
        logoutConfirmDialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutConfirmDialog.dismiss();
            }
        });
        logoutConfirmDialog.setRightButton("确定退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the stored login is cleared first, then the login screen opens in a
                // new task that replaces every open activity.
                DataManagerFactory.localManager().clearAccount();
                startActivity(new Intent(NewSettingActivity.this, NewLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });

        // Not cancelable, so the dialog closes only through one of its two buttons.
        logoutConfirmDialog.setCancelable(false);
        DataManagerFactory.alertManager().showDialog(logoutConfirmDialog);
    }

    /**
     * The wait dialog is hidden in onDataResponse, in onFailResponse and in the 404 branch; any
     * other Volley error goes to the base onErrorResponse.
     */
    private void checkUpdate() {
        ViewUtils.showWaitDialog(this);
        UserInfoManager.validateAppVersionUpdateOrNot(this, new ApiCallbacks.ResponseListener() {
            public void onUpdateLoaded(JSONObject json) {
                ViewUtils.hideWaitDialog();
            }

            public void onUpdateChecked(JSONObject json) {
                NewSettingActivity.super.onUIResponse(json);
            }

            @Override
            public void onFailResponse(JSONObject json) {
                NewSettingActivity.super.onFailResponse(json, false);
                ViewUtils.hideWaitDialog();
                DataManagerFactory.alertManager().showAlertDialog(NewSettingActivity.this, "您的软件已经是最新版本", null, null);
            }

            @Override
            public void onUIResponse(JSONObject o) {
                // Completion hands the result to the base onUIResponse. onDataResponse leads to
                // onUpdateLoaded, which hides the wait dialog.
                onUpdateChecked((JSONObject) o);
            }

            @Override
            public void onDataResponse(JSONObject o) {
                onUpdateLoaded((JSONObject) o);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP response arrived, for example on
                // a timeout, and that case falls through to the base handler.
                NetworkResponse httpResponse = error.networkResponse;
                // A 404 status means the installed version may no longer be used; the alert's
                // button ends this screen with RESULT_OK so the opening activity can react.
                if (httpResponse != null && httpResponse.statusCode == 404) {
                    ViewUtils.hideWaitDialog();
                    DataManagerFactory.alertManager().showAlertDialog(NewSettingActivity.this, "当前版本无法继续使用，请下载安装最新版本", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The result is set before finish() so that it is delivered to the
                            // caller.
                            NewSettingActivity.this.setResult(Activity.RESULT_OK);
                            NewSettingActivity.this.finish();
                        }
                    });
                } else {
                    NewSettingActivity.super.onErrorResponse(error);

                }
            }
        });
    }
}
