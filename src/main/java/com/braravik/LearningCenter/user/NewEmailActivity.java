/*
 * Edits the user's email and returns it to the caller as an activity result. onCreate fills the
 * field from the "Email" extra when one is given. The commit button checks the text: empty text
 * and a bad format each get their own alert. A valid address is put back under the same "Email"
 * key with result code RES_CODE_SET_EMAIL_SUCCESS, and the screen finishes. The back control
 * finishes without setting a result.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.Widgets.ClearEditText;

public class NewEmailActivity extends AbstractActivity implements View.OnClickListener {

    private ClearEditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Intent intent = getIntent();
        // initView has to run first, because emailInput is assigned there.
        String email = intent.getStringExtra("Email");
        if (email != null) {
            emailInput.setText(email);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_userinfo_email;
    }

    public void initView() {
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);

        TextView backActionText = (TextView) findViewById(R.id.tv_action_back_text);
        backActionText.setText(R.string.action_back_text);

        TextView contentTitle = (TextView) findViewById(R.id.tv_action_title_content);
        contentTitle.setText(R.string.email_number_text);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setText(R.string.determine);
        tvCommit.setOnClickListener(this);

        emailInput = (ClearEditText) findViewById(R.id.et_user_info_email);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_custom_back_container:
                    finish();
                    break;
                case R.id.tv_action_commit:
                    Intent intent = new Intent();
                    String newEmail = emailInput.getText().toString();
                    boolean isEmail = ValidatorUtil.isEmail(newEmail);
                    // Emptiness is tested before the isEmail result, so an empty field gets
                    // "content cannot be empty" rather than the format alert.
                    if (newEmail.isEmpty()) {
                        DataManagerFactory.alertManager().showAlertDialog(this, "内容不能为空", null, null);
                    } else if (isEmail) {
                        intent.putExtra("Email", newEmail);
                        setResult(ResultCode.RES_CODE_SET_EMAIL_SUCCESS, intent);
                        finish();
                    } else {
                        DataManagerFactory.alertManager().showAlertDialog(this, "邮箱格式不正确", null, null);
                    }
                    break;
            }
        }
    }
}
