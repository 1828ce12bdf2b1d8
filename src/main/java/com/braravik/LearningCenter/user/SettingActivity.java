/*
 * Settings screen with three toggles, for push notifications and the voice and shake options, plus
 * an about page entry and logout. onCreate sets each toggle from the push service state or stored
 * settings, and onResume then attaches this activity as their listener. Each later change updates
 * the push service or the notification style and saves all three values. Logout asks for
 * confirmation, clears the stored account and restarts at the login screen in a fresh task.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.LoginActivity;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 设置
 */
public class SettingActivity extends AbstractActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ToggleButton togNotification;
    private ToggleButton togVoice;
    private ToggleButton togShake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // The notification toggle is checked when push is not stopped.
        if (JPushInterface.isPushStopped(this)) {
            togNotification.setChecked(false);
        } else {
            togNotification.setChecked(true);
        }
        if (Application.instance().getSettingValue("voice")) {
            togVoice.setChecked(true);
        } else {
            togVoice.setChecked(false);
        }
        if (Application.instance().getSettingValue("shake")) {
            togShake.setChecked(true);
        } else {
            togShake.setChecked(false);
        }
    }

    /**
     * Listeners are attached only here, after onCreate has set the initial states, so those
     * setChecked calls run no handler and save nothing; each resume sets the same listener again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        togNotification.setOnCheckedChangeListener(this);
        togVoice.setOnCheckedChangeListener(this);
        togShake.setOnCheckedChangeListener(this);
    }

    private void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        togNotification = (ToggleButton) findViewById(R.id.toggle_btn_setting_receive_notification);
        togVoice = (ToggleButton) findViewById(R.id.toggle_btn_setting_voice);
        togShake = (ToggleButton) findViewById(R.id.toggle_btn_setting_shake);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.setting_text);

        LinearLayout llLogout = (LinearLayout) findViewById(R.id.ll_setting_logout);
        llLogout.setOnClickListener(this);

        TextView tvLogout = (TextView) findViewById(R.id.tv_setting_logout);
        tvLogout.setOnClickListener(this);

        LinearLayout llHaiFengStuCentre = (LinearLayout) findViewById(R.id.ll_about_haifeng_study_centre_container);
        llHaiFengStuCentre.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.ll_about_haifeng_study_centre_container:
                    Intent aboutIntent = new Intent(this, AboutActivity.class);
                    startActivity(aboutIntent);
                    break;
                case R.id.ll_setting_logout:
                case R.id.tv_setting_logout:
                    showLogoffPop();
                    break;
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
            }
        }
    }

    /**
     * Only the confirm callback passed last leads to doLogOff.
     */
    private void showLogoffPop() {
        DataManagerFactory.alertManager().showConfirmDialog(this, "真的要退出登录吗？", null, null, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doLogOff();
                    }
                });
    }

    /**
     * Clears the stored account, then starts LoginActivity with NEW_TASK and CLEAR_TASK so the
     * current task's activities are removed and back cannot return to the signed-in screens.
     */
    private void doLogOff() {
        DataManagerFactory.localManager().clearAccount();
        Intent logoutIntent = new Intent(this, LoginActivity.class);
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logoutIntent);
        finish();
    }


    /**
     * Turning push off also unchecks voice and shake. Each setChecked that changes a state runs
     * this method again for that toggle, which sets a style and saves before the outer call saves
     * once more.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e(this.getClass().toString(), buttonView.getId() + "---" + isChecked);
        switch (buttonView.getId()) {
            case R.id.toggle_btn_setting_receive_notification:
                if (isChecked) {
                    JPushInterface.resumePush(this);
                } else {
                    JPushInterface.stopPush(this);
                    togVoice.setChecked(false);
                    togShake.setChecked(false);
                }
                break;
            case R.id.toggle_btn_setting_voice:
                if (isChecked) {
                    // The style number depends on both toggles: voice and shake give 1, voice only
                    // 3, shake only 4, neither 2. The shake branch below uses the same table.
                    if (togShake.isChecked()) {
                        Application.instance().setNotificationStyle(1);
                    } else {
                        Application.instance().setNotificationStyle(3);
                    }
                } else {
                    if (togShake.isChecked()) {
                        Application.instance().setNotificationStyle(4);
                    } else {
                        Application.instance().setNotificationStyle(2);
                    }
                }
                break;
            case R.id.toggle_btn_setting_shake:
                if (isChecked) {
                    if (togVoice.isChecked()) {
                        Application.instance().setNotificationStyle(1);
                    } else {
                        Application.instance().setNotificationStyle(4);
                    }
                } else {
                    if (togVoice.isChecked()) {
                        Application.instance().setNotificationStyle(3);
                    } else {
                        Application.instance().setNotificationStyle(2);
                    }
                }
                break;
        }
        // All three values are saved together after every change, with the notification value read
        // from the push service rather than from its toggle.
        Map<String, Object> settings = new HashMap<>();
        settings.put("notification", !JPushInterface.isPushStopped(this));
        settings.put("voice", togVoice.isChecked());
        settings.put("shake", togShake.isChecked());
        DataManagerFactory.localManager().setSetting(settings);
    }
}
