/*
 * Shows the about screen. The title bar gets the back text and the title, and the version line is
 * the user_about_version format string filled with what JPushUtil.GetVersion returns. Both the
 * back arrow and the back text finish the activity.
 */
package com.braravik.LearningCenter.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.JPushUtil;
import com.braravik.LearningCenter.main.AbstractActivity;

/**
 * 关于: 显示应用名称与版本号
 */
public class AboutActivity extends AbstractActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.setting_text);
        tvBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.setting_about);

        TextView tvVersion = (TextView) findViewById(R.id.tv_about_version);
        tvVersion.setText(getString(R.string.user_about_version, JPushUtil.GetVersion(this)));
    }

    @Override
    public void onClick(View v) {
        // Every view registered here means back, so the clicked view is not checked.
        finish();
    }
}
