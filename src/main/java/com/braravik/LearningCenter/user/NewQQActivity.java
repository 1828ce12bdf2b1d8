/*
 * Edits the user's QQ number, prefilled from the "QQ" extra, and saves it through UserApi.saveQQ
 * when the commit button is tapped. An empty field shows an alert and sends nothing. A response
 * with code 1 puts the new number into the result intent under "QQ" with RES_CODE_SET_QQ_SUCCESS
 * and closes the screen. On failure the base handler runs, and a response with code 0 also shows
 * its desc text in an alert.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.Widgets.ClearEditText;

public class NewQQActivity extends AbstractActivity implements View.OnClickListener {
    private ClearEditText qqEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Must come after initViews, because qqEditText is only assigned there.
        String qq = getIntent().getStringExtra("QQ");
        if (qq != null){
            qqEditText.setText(qq);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_userinfo_qq_new;
    }

    public void initViews() {
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_back_text)).setText(R.string.action_back_text);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.qq_number_text);
        TextView tvCommit = ((TextView) findViewById(R.id.tv_action_commit));
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setText(R.string.determine);
        tvCommit.setOnClickListener(this);

        qqEditText = (ClearEditText) findViewById(R.id.et_user_info_qq);
    }

    @Override
    public void onClick(View v) {
        // Guards the getId call below against a null view.
        if (v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.ll_custom_back_container:
                    finish();
                    break;
                case R.id.tv_action_commit:
                    // Declared final, like newQQ, so that the anonymous callback can capture it
                    // and fill it once the save succeeds.
                    final Intent intent = new Intent();
                    // The text is not trimmed, so input made only of spaces passes the empty check
                    // and is sent as is.
                    final String newQQ = qqEditText.getText().toString();
                    if (newQQ.isEmpty()) {
                        DataManagerFactory.alertManager().showAlertDialog(this, "内容不能为空", null, null);
                        return;
                    }
                    UserApi.saveQQ(newQQ, new ApiCallbacks.ArrayCallback() {
                        @Override
                        public boolean validate(JSONObject result) {
                            return result.getIntValue("code") == 1;
                        }

                        @Override
                        public void onUIResponse(JSONArray list) {
                            onQQFinished(list);
                        }

                        @Override
                        public void onDataResponse(JSONArray list) {
                            onQQSaved(list);
                        }

                        public void onQQSaved(JSONArray list) {
                            // Runs only after validate has accepted the response, so the caller
                            // receives the number exactly as typed.
                            intent.putExtra("QQ",newQQ);
                            NewQQActivity.this.setResult(ResultCode.RES_CODE_SET_QQ_SUCCESS,intent);
                            NewQQActivity.this.finish();
                        }

                        public void onQQFinished(JSONArray list) {

                        }

                        @Override
                        public void onFailResponse(JSONObject json) {
                            NewQQActivity.super.onFailResponse(json);
                            // Besides the base handling, a code 0 response shows the server's desc
                            // message to the user.
                            if (json.getIntValue("code") == 0) {
                                DataManagerFactory.alertManager().showAlertDialog(NewQQActivity.this, json.getString("desc"), null, null);
                            }
                        }
                    }, this);
            }
        }
    }
}
