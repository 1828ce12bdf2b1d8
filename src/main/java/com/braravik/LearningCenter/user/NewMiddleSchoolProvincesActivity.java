/*
 * First step of the middle-school picker, listing provinces and offering a device-location
 * shortcut and a search screen. initViews gives this screen's location label and icon to the
 * Application instance, starts its shared LocationClient, and loads the province list through the
 * same callback pattern as the school list. Tapping a province row opens
 * NewMiddleSchoolCitiesActivity with ProvinceId and ProvinceName extras. Tapping the location row
 * does the same when the location label equals a loaded province name. It subscribes to both
 * school-pick event types, MiddleSchoolBySearchInfo and GoalCollegeInfo, so it finishes once a
 * school is chosen on any later screen, and onDestroy unregisters and stops the location client.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.user.adapter.ProvinceAdapter;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;
import com.braravik.LearningCenter.user.data.MiddleSchoolBySearchInfo;
import com.braravik.LearningCenter.user.data.NewProvinceInfo;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 所在地/中学名称
 */
public class NewMiddleSchoolProvincesActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Filled only by the loadProvinces handler; the location-row click searches this list, so it
     * has no effect until the provinces arrive.
     */
    private List<NewProvinceInfo> provinceList;
    private ProvinceAdapter adapter;
    /**
     * Kept as a field because onClick compares its current text with province names.
     */
    private TextView locationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);
        initViews();// 初始化View控件
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goal_middle_school_new;
    }

    public void initViews() {
        //设置自定义Header
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.personal_information_text);
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_high_school);

        //1.list
        provinceList = new LinkedList<NewProvinceInfo>();
        //1.1搜索学校
        LinearLayout llGoalCollegeSearch = (LinearLayout) findViewById(R.id.ll_goal_middle_search_container);
        //点击[搜索学校]
        llGoalCollegeSearch.setOnClickListener(this);

        //1.2定位
        LinearLayout llLocationContainer = (LinearLayout) findViewById(R.id.ll_tv_user_detail_info_goal_middle_location_container);
        ImageView ivLocationIcon = (ImageView) findViewById(R.id.iv_dingwei_icon);//定位图片
        locationText = (TextView) findViewById(R.id.tv_user_detail_info_goal_middle_location);//定位名称
        LocationClient mLocationClient = Application.instance().mLocationClient;
        // The label and icon are stored on the Application instance before the shared client is
        // started.
        Application.instance().mLocationResult = locationText;
        Application.instance().locationIcon = ivLocationIcon;
        // Started here and stopped in onDestroy.
        mLocationClient.start();
        //点击[定位]
        llLocationContainer.setOnClickListener(this);

        // Created before loadProvinces so the handler's adapter.setData call has a target.
        adapter = new ProvinceAdapter(this, provinceList);

        //1.3显示省份名称
        ListView lvGoalCollege = (ListView) findViewById(R.id.lv_goal_middle_school);
        // Requested before the ListView gets its adapter; the adapter already exists, so the order
        // does not matter to the handler.
        loadProvinces();
        //点击[省份名称]
        lvGoalCollege.setAdapter(adapter);
        lvGoalCollege.setOnItemClickListener(this);
    }

    /**
     * M-获取省份
     */
    private void loadProvinces() {
        ViewUtils.showWaitDialog(this);
        UserApi.getProvinces(new ApiCallbacks.ArrayCallback() {
            @Override
            public void onDataResponse(JSONArray response) {
                handleData(response);
            }

            @Override
            public void onUIResponse(JSONArray response) {
                hideLoading(response);
            }

            @Override
            public boolean validate(JSONObject response) {
                // Only code 1 is treated as success; any other code is handled by onFailResponse.
                return response.getIntValue("code") == 1;
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewMiddleSchoolProvincesActivity.this.onFailResponse(response);
            }

            public void handleData(JSONArray data) {
                if (data != null) {
                    // Round-trips the array through a JSON string to get typed NewProvinceInfo
                    // objects, and appends them to the list.
                    provinceList.addAll(JSONArray.parseArray(data.toJSONString(), NewProvinceInfo.class));
                    adapter.setData(provinceList);
                }
            }

            public void hideLoading(JSONArray data) {
                //隐藏dialog
                ViewUtils.hideWaitDialog();
            }
        }, this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.ll_goal_middle_search_container:
                //跳转到[NewMiddleSchoolSearchActivity]界面
                Intent toMiddleSchoolSearch = new Intent(this, NewMiddleSchoolSearchActivity.class);
                startActivity(toMiddleSchoolSearch);
                break;
            case R.id.ll_tv_user_detail_info_goal_middle_location_container:
                // Scans every loaded province and compares its name with the location label, e.g.
                // a label reading "X" matches only a province whose areaName is exactly "X"; with
                // no match the click does nothing.
                for (int i = 0; i < provinceList.size(); i++) {
                    NewProvinceInfo newProvinceInfo = provinceList.get(i);
                    //省级名称
                    String areaName = newProvinceInfo.getAreaName();
                    //对比定位信息和省级名称
                    if (locationText.getText().equals(areaName)) {
                        //省级Id
                        int id = newProvinceInfo.getId();
                        //跳转到[NewMiddleSchoolCitiesActivity]界面
                        Intent toMiddleSchoolCityIntent = new Intent(this, NewMiddleSchoolCitiesActivity.class);
                        // The city screen receives the same two extras whether the province was
                        // tapped or matched from the location.
                        toMiddleSchoolCityIntent.putExtra("ProvinceId", id);
                        toMiddleSchoolCityIntent.putExtra("ProvinceName", areaName);
                        startActivity(toMiddleSchoolCityIntent);
                    }
                }
                break;
        }
    }

    /**
     * ListView(省份)的OnItemClickListener实现方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取NewProvinceInfo中某一条数据
        NewProvinceInfo newProvinceInfo = (NewProvinceInfo) adapter.items.get(position);
        //省级Id
        int provinceId = newProvinceInfo.getId();
        //省级名称
        String provinceName = newProvinceInfo.getAreaName();
        //跳转到[NewMiddleSchoolCitiesActivity]界面
        Intent toMiddleSchoolCityIntent = new Intent(this, NewMiddleSchoolCitiesActivity.class);
        // Passes the province id and name on, so the later screens can show the "province-city"
        // label.
        toMiddleSchoolCityIntent.putExtra("ProvinceId", provinceId);
        toMiddleSchoolCityIntent.putExtra("ProvinceName", provinceName);
        startActivity(toMiddleSchoolCityIntent);
    }

    /**
     * 从[NewMiddleSchoolSearchActivity]界面传递过来的事件处理
     */
    @Subscribe
    public void onEvent(MiddleSchoolBySearchInfo event) {
        // A school picked on the search screen ends this screen as well.
        finish();
    }

    /**
     * 从[NewMiddleSchoolNamesActivity]界面传递过来的事件处理
     */
    @Subscribe
    public void onEvent(GoalCollegeInfo goalCollegeInfo) {
        // A GoalCollegeInfo posted by NewMiddleSchoolNamesActivity when a school row is tapped
        // closes this screen too.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
        // Stops the shared LocationClient started in initViews, after the EventBus unregister.
        Application.instance().mLocationClient.stop();
    }
}
