/*
 * The "mine" tab, showing the user's avatar, phone number and name and opening the user-detail,
 * error-book, message-centre and settings screens. initWhenLoaded takes the ImageLoader singleton,
 * binds the views and loads user info once. onResume loads the info again each time the tab shows
 * and asks the host NewMainActivity to refresh its message badge. loadUserInfo's handler fills the
 * views in handleData, and onUIResponse does nothing. onClick starts one of four activities by the
 * id of the tapped row.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.NewCuoTiBenSubjectActivity;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的-Fragment
 * 包括：我的页面UI
 */
public class NewMineFragment extends AbstractFragment implements View.OnClickListener {
    private TextView userNameText;
    private TextView userPhoneText;
    private ImageLoader imageLoader;
    private ImageView headIcon;
    /**
     * Public; this class only looks it up in initViews and never changes its visibility.
     */
    public ImageView messageAlertDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates; the layout comes from getLayoutResId.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次显示的时候刷新数据
        loadUserInfo();
        // 从消息中心等页面返回时刷新主界面的新消息红点
        ((NewMainActivity) context).refreshMessageBadge();

    }

    @Override
    public void initWhenLoaded() {
        // Assigned before initViews, because initViews calls loadUserInfo and handleData uses
        // imageLoader.
        imageLoader = ImageLoader.getInstance();
        initViews();//初始化view
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mine_new;
    }


    /**
     * 初始化View控件
     */
    private void initViews(){
        //标题
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.main_mine_text);

        //点击[用户信息]
        RelativeLayout rlUserInfoContainer = (RelativeLayout) view.findViewById(R.id.rl_mine_user_info_container);
        rlUserInfoContainer.setOnClickListener(this);

        headIcon = (ImageView) view.findViewById(R.id.iv_mine_head_icon);//头像
        userNameText = (TextView) view.findViewById(R.id.tv_mine_user_name);//姓名
        userPhoneText = (TextView) view.findViewById(R.id.tv_mine_user_phone);//手机号码

        //点击[消息中心]
        RelativeLayout rlMessageContainer = (RelativeLayout) view.findViewById(R.id.rl_mine_message_container);
        rlMessageContainer.setOnClickListener(this);

        //点击[应用设置]
        RelativeLayout rlSettingContainer = (RelativeLayout) view.findViewById(R.id.rl_mine_setting_container);
        rlSettingContainer.setOnClickListener(this);

        //点击[错题本]
        RelativeLayout rlCuoTiBenContainer = (RelativeLayout) view.findViewById(R.id.rl_mine_cuotiben_container);
        rlCuoTiBenContainer.setOnClickListener(this);

        //新消息提示红点
        messageAlertDot = (ImageView) view.findViewById(R.id.iv_mine_new_message_alert_dot);

        // Loads once after the views are bound; onResume loads again on each later showing.
        loadUserInfo();
    }

    /**
     * M-加载用户信息
     */
    private void loadUserInfo() {
        // Results go to handleData via onDataResponse; failures go to the fragment's inherited
        // onFailResponse.
        UserInfoManager.getUserInfo(new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject response) {
                handleEmpty(response);
            }

            @Override
            public void onDataResponse(JSONObject response) {
                handleData(response);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewMineFragment.this.onFailResponse(response);
            }

            public void handleData(JSONObject data) {
                if (data != null) {
                    //头像
                    String headImageUrl = data.getString("headImageUrl");
                    // A missing URL shows the bundled default picture as the view's background
                    // instead of loading an image.
                    if (headImageUrl != null) {
                        imageLoader.displayImage(headImageUrl, headIcon);
                    } else {
                        headIcon.setBackgroundResource(R.drawable.headshot_msg_stu2x);
                    }

                    //设置手机号码
                    String phoneNum = data.getString("phone");//手机号码
                    // Both checks come first because substring(7, 11) needs at least 11
                    // characters.
                    if (phoneNum != null && phoneNum.length() >= 11) {
                        // Splits the number 3-4-4, e.g. "13812345678" becomes "138 1234 5678". A
                        // shorter value leaves the label unchanged; characters past 11 are dropped.
                        phoneNum = phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11);
                        userPhoneText.setText(phoneNum);
                    }

                    // The name comes from the stored login, not from this response.
                    String userName = DataManagerFactory.localManager().getAccount().get("userName").toString();
                    // Overwrites the name label on every load, even when the phone label is left
                    // as it was.
                    userNameText.setText(userName);
                }
            }

            public void handleEmpty(JSONObject data) {

            }

        }, this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mine_user_info_container:
                //跳转到[NewUserDetailActivity]界面
                Intent toUserDetailActivity = new Intent(context, NewUserDetailActivity.class);
                startActivity(toUserDetailActivity);
                break;
            case R.id.rl_mine_cuotiben_container:
                //跳转到[NewCuoTiBenSubjectActivity]界面
                Intent toCuoTiBenActivity = new Intent(context, NewCuoTiBenSubjectActivity.class);
                startActivity(toCuoTiBenActivity);
                break;
            case R.id.rl_mine_message_container:
                //跳转到[NewMessageCenterActivity]界面
                Intent toMessageActivity = new Intent(context, NewMessageCenterActivity.class);
                startActivity(toMessageActivity);
                break;
            case R.id.rl_mine_setting_container:
                //跳转到[NewSettingActivity]界面
                Intent toSettingActivity = new Intent(context, NewSettingActivity.class);
                startActivity(toSettingActivity);
                break;
        }
    }
}
