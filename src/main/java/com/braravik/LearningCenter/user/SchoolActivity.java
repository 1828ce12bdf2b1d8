/*
 * Edits the user's middle-school name. The field is filled from the "HighSchool" extra. Commit
 * returns non-empty text with RES_CODE_SET_HIGH_SCHOOL_SUCCESS, and back leaves without a result.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

/**
 * Desc: 用户信息修改-中学
 */
public class SchoolActivity extends AbstractActivity implements View.OnClickListener{

    private ClearEditText etHighSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_school);
        initView();
        String highSchoolString = getIntent().getStringExtra("HighSchool");
        if(highSchoolString != null){
            etHighSchool.setText(highSchoolString);
        }else{
            // Without the extra the field is set empty, so committing without typing reaches the
            // empty-text toast.
            etHighSchool.setText("");
        }
    }

    public void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_high_school);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        // The field is assigned only here, so onCreate must call initView before using it.
        etHighSchool = (ClearEditText) findViewById(R.id.clear_ed_high_school);
    }

    @Override
    public void onClick(View view) {
        if(view != null){
            int id = view.getId();
            switch (id){
                case R.id.tv_action_commit:
                    Intent intent = new Intent();
                    String newHighSchool = etHighSchool.getText().toString();
                    // Only a zero-length string is refused, and spaces alone pass; the return
                    // keeps the screen open.
                    if (newHighSchool.isEmpty()) {
                        DataManagerFactory.alertManager().showToast(this, "内容不能为空", null);
                        return;
                    }
                    intent.putExtra("HighSchool", newHighSchool);
                    setResult(ResultCode.RES_CODE_SET_HIGH_SCHOOL_SUCCESS, intent);
                    finish();
                    break;
                // No setResult on this path, so the caller sees the default canceled result and no
                // extra.
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
            }
        }
    }
}
