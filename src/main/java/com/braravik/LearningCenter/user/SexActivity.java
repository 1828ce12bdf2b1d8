/*
 * Lets the user choose a sex by tapping one of two rows, which shows a check image on the chosen
 * row, and returns the choice to the caller. onCreate marks the row that matches the "Sex" extra.
 * Each row tap moves the mark and records the value, and commit returns that value with
 * RES_CODE_SET_SEX_SUCCESS.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.main.AbstractActivity;

/**
 * Desc: 性别选择
 */

public class SexActivity extends AbstractActivity  implements View.OnClickListener{

    private ImageView iv_male;
    private ImageView iv_female;

    /**
     * Set only by a row tap, so it stays null if the user commits without tapping, even when an
     * old value was shown.
     */
    private String newSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sex);
        initView();
        String oldSex = getIntent().getStringExtra("Sex");
        // Any non-null value other than "男" marks the female row; with no extra, both images keep
        // their layout visibility.
        if(oldSex != null){
            if(oldSex.equals("男")){
                iv_male.setVisibility(View.VISIBLE);
                iv_female.setVisibility(View.INVISIBLE);
            }else{
                iv_male.setVisibility(View.INVISIBLE);
                iv_female.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_sex);

        iv_male = (ImageView) findViewById(R.id.iv_male);
        iv_female = (ImageView) findViewById(R.id.iv_female);

        LinearLayout ll_male = (LinearLayout) findViewById(R.id.ll_user_info_sex_male);
        ll_male.setOnClickListener(this);

        LinearLayout ll_female = (LinearLayout) findViewById(R.id.ll_user_info_sex_female);
        ll_female.setOnClickListener(this);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view != null){
            int id = view.getId();
            switch (id){
                case R.id.ll_user_info_sex_male:
                    iv_male.setVisibility(View.VISIBLE);
                    iv_female.setVisibility(View.INVISIBLE);
                    newSex = "男";
                    break;
                case R.id.ll_user_info_sex_female:
                    iv_male.setVisibility(View.INVISIBLE);
                    iv_female.setVisibility(View.VISIBLE);
                    newSex = "女";
                    break;
                // Returns newSex whatever it holds, null included.
                case R.id.tv_action_commit:
                    Intent intent = new Intent();
                    intent.putExtra("Sex",newSex);
                    setResult(ResultCode.RES_CODE_SET_SEX_SUCCESS,intent);
                    finish();
                    break;
                // Back leaves without setResult, so the caller receives the default canceled
                // result.
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
            }
        }
    }
}
