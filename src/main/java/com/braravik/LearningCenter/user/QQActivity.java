/*
 * Edits the user's QQ text and returns it to the caller. onCreate fills the field from the "QQ"
 * extra. Commit refuses empty text and otherwise returns it with RES_CODE_SET_QQ_SUCCESS, and back
 * closes with no result set.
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
 * Desc: 用户信息修改-qq
 */

public class QQActivity extends AbstractActivity implements View.OnClickListener{

    private ClearEditText etQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qq);
        initView();
        // Read after initView, because etQQ is assigned there; a missing extra leaves the field as
        // the layout defines it.
        String qq = getIntent().getStringExtra("QQ");
        if(qq != null){
            etQQ.setText(qq);
        }
    }

    public void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_qq);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        etQQ = (ClearEditText) findViewById(R.id.et_user_info_qq);
    }

    @Override
    public void onClick(View view) {
        if(view != null){
            int id = view.getId();
            switch (id){
                case R.id.tv_action_commit:
                    Intent intent = new Intent();
                    String qq = etQQ.getText().toString();
                    // Only the empty string is rejected; text made of spaces alone passes.
                    if (qq.isEmpty()) {
                        // The early return keeps the screen open with no result, so the user can
                        // type a value.
                        DataManagerFactory.alertManager().showToast(this, "内容不能为空", null);
                        return;
                    }
                    intent.putExtra("QQ", qq);
                    setResult(ResultCode.RES_CODE_SET_QQ_SUCCESS, intent);
                    finish();
                    break;
                // Leaves without setResult, so the caller gets the default canceled result and no
                // QQ extra.
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
            }
        }
    }

}
