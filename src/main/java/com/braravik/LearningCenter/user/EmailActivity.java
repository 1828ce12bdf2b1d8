/*
 * Lets the user edit an email address and hand it back to the calling activity. onCreate inflates
 * the layout, wires the toolbar in initView and prefills the field from the "Email" extra. onClick
 * then either closes the screen or validates the text and returns it.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.Utils.ValidatorUtil;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

public class EmailActivity extends AbstractActivity implements View.OnClickListener{

    private ClearEditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_email);
        initView();
        // The extra is optional; without it the field stays as inflated.
        String email = getIntent().getStringExtra("Email");
        if (email != null)
        {
            etEmail.setText(email);
        }
    }

    public void initView()
    {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView)findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_action_title_content)).setText(R.string.user_detail_info_email);

        TextView  tvCommit = (TextView)findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        etEmail = (ClearEditText)findViewById(R.id.et_user_info_email);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        switch (id) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_action_commit:
                Intent it = new Intent();
                String emailContent = etEmail.getText().toString();
                boolean isEmail = ValidatorUtil.isEmail(emailContent);
                // Emptiness is checked before validity, so blank input always gets the
                // empty-content toast rather than the format error, whatever isEmail returned.
                if (emailContent.isEmpty())
                {
                    DataManagerFactory.alertManager().showToast(this, "内容不能为空", null);
                }
                else if (isEmail)
                {
                    it.putExtra("Email",emailContent);
                    // Only a value that passes ValidatorUtil.isEmail is sent back, under the same
                    // "Email" key that onCreate reads.
                    setResult(ResultCode.RES_CODE_SET_EMAIL_SUCCESS, it);
                    finish();
                }
                else
                {
                    showErrorToast();
                }
                break;
            default:
                break;
        }
    }

    private void showErrorToast() {
        // The image is built against the application context and passed to the alert manager as
        // the toast's icon; the leading newline is part of the shown message.
        ImageView image = new ImageView(getApplicationContext());
        image.setImageResource(R.drawable.btn_global_emoji3x);
        DataManagerFactory.alertManager().showToast(this, "\n邮箱格式不正确哦~", image);
    }

}
