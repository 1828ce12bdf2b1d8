/*
 * Shows an about screen with a back control that closes it, a version label, and a welcome-page
 * row that opens GuideActivity. initView looks up views by id, so it runs after super.onCreate,
 * which sets up the screen from getLayoutId. This class is the click listener for both the back
 * control and the row, and onClick tells them apart by view id.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.JPushUtil;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.GuideActivity;

public class NewAboutActivity extends AbstractActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_new;
    }

    private void initView() {
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);

        TextView contentTitle = (TextView) findViewById(R.id.tv_action_title_content);
        contentTitle.setText(R.string.setting_about);
        TextView backActionText = (TextView) findViewById(R.id.tv_action_back_text);
        backActionText.setText(R.string.setting_text);

        TextView versionCode = (TextView) findViewById(R.id.tv_about_hfjy_version_code);
        // The label's layout text is read first and kept as a prefix. The value from
        // JPushUtil.GetVersion is appended right after it with no separator.
        versionCode.setText(String.format("%s%s", versionCode.getText().toString(), JPushUtil.GetVersion(this)));

        RelativeLayout rlWelPageContainer = (RelativeLayout) findViewById(R.id.rl_welcome_page_container);
        rlWelPageContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.rl_welcome_page_container:
                Intent toIntent = new Intent(this, GuideActivity.class);
                // GuideActivity gets the boolean extra "isFromAboutActivity" set to true. finish
                // is not called here, so this screen stays underneath and is shown again when the
                // guide closes.
                toIntent.putExtra("isFromAboutActivity", true);
                this.startActivity(toIntent);
                break;
        }
    }
}
