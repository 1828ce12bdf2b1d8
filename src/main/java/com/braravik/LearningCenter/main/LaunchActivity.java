/*
 * Splash screen that checks for an app update and then opens MainActivity or LoginActivity. Every
 * outcome of the check (success, failure or network error) schedules chooseToWhere after 1500 ms.
 * onDataResponse also sets isCanTo, so a later onResume moves on at once. chooseToWhere opens
 * MainActivity with the stored account when one exists, otherwise login, and then finishes the
 * splash.
 */
package com.braravik.LearningCenter.main;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.LoginActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.user.data.UserInfoManager;

import java.io.Serializable;
import java.util.Map;

public class LaunchActivity extends AbstractActivity {

    private boolean isCanTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);

        // This activity is passed as the context and as both the response and error listener.
        UserInfoManager.validateAppVersionUpdateOrNot(this, this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only true after a successful data response.
        if (isCanTo) {
            chooseToWhere();
        }
    }

    @Override
    public void onDataResponse(JSONObject data) {
        isCanTo = true;
    }

    @Override
    public void onUIResponse(JSONObject data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chooseToWhere();
            }
        }, 1500);
    }

    @Override
    public void onFailResponse(JSONObject response) {
        // 延时后跳转至登录页或主页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chooseToWhere();
            }
        }, 1500);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base handler hides the wait dialog, logs the error and shows the network toast
        // before the delayed move.
        super.onErrorResponse(error);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chooseToWhere();
            }
        }, 1500);
    }

    // 选择跳转到登录页还是主页面
    private void chooseToWhere() {
        Map<String, ?> account = DataManagerFactory.localManager().getAccount();
        // A null or empty account leads to login. The account map must really be Serializable, or
        // the cast throws ClassCastException.
        if (account != null && !account.isEmpty()) {
            popActivity(MainActivity.class, (Serializable) account);
        } else {
            popActivity(LoginActivity.class);
        }
        // Finishing removes the splash, so Back from the next screen does not return to it.
        finish();
    }
}
