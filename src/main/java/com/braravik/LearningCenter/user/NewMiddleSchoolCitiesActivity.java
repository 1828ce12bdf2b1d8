/*
 * Lists the cities of one province, taken from the launching Intent, and lets the user drill down
 * to a city's middle schools or jump to a school search. initViews reads the province extras,
 * fills the title bar and starts loadCities. loadCities fills the cityList shared with the
 * adapter. A tap on a row forwards that city's id and name, plus the province name, to the
 * school-name screen. The activity stays registered on EventBus from onCreate to onDestroy, and
 * closes itself when a school-search or goal-college event is posted.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.user.adapter.ProvinceAdapter;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;
import com.braravik.LearningCenter.user.data.MiddleSchoolBySearchInfo;
import com.braravik.LearningCenter.user.data.NewCityInfo;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewMiddleSchoolCitiesActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The "" default is overwritten by getStringExtra, which returns null when the Intent has no
     * ProvinceName extra.
     */
    private String provinceName = "";
    /**
     * Defaults to -100 when no ProvinceId extra is present, and is passed as the area id to
     * UserApi.getCities.
     */
    private int provinceId;
    private List<NewCityInfo> cityList;
    private ProvinceAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goal_college_name_new;
    }

    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            provinceId = intent.getIntExtra("ProvinceId", -100);
            provinceName = intent.getStringExtra("ProvinceName");
        }
        //初始化标题栏
        LinearLayout llBack = (LinearLayout)findViewById(R.id.ll_custom_back_container);
        llBack.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);
        TextView tvBack = (TextView)findViewById(R.id.tv_action_back_text);
        tvBack.setText(provinceName);
        TextView tvTitle = (TextView)findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_high_school);
        //初始化实例参数
        cityList = new LinkedList<>();
        //按条件查询
        LinearLayout llGoalCollegeName = (LinearLayout)findViewById(R.id.ll_goal_middle_name_search_container);
        llGoalCollegeName.setOnClickListener(this);
        //所在省
        TextView tvCollegeBelongsPro = (TextView)findViewById(R.id.tv_goal_college_name_belongs_province_name);
        tvCollegeBelongsPro.setText(provinceName);
        //市级
        cityAdapter = new ProvinceAdapter<>(this,cityList);
        loadCities(provinceId);
        ListView lvGoalCollege = (ListView) findViewById(R.id.lv_goal_college_name);
        lvGoalCollege.setAdapter(cityAdapter);
        lvGoalCollege.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.ll_goal_middle_name_search_container:
                Intent toMiddleSchoolSearch = new Intent(NewMiddleSchoolCitiesActivity.this,NewMiddleSchoolSearchActivity.class);
                startActivity(toMiddleSchoolSearch);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // items is read through the raw adapter type, so the element is cast back to NewCityInfo.
        // The position indexes items directly.
        final NewCityInfo cityInfo = (NewCityInfo) cityAdapter.items.get(position);
        int cityId = cityInfo.getId();
        String cityName = cityInfo.getAreaName();
        Intent toMiddleSchoolNameIntent = new Intent(NewMiddleSchoolCitiesActivity.this,NewMiddleSchoolNamesActivity.class);
        toMiddleSchoolNameIntent.putExtra("CityId", cityId);
        toMiddleSchoolNameIntent.putExtra("CityName",cityName);
        toMiddleSchoolNameIntent.putExtra("ProvinceName",provinceName);
        startActivity(toMiddleSchoolNameIntent);
    }

    private void loadCities(int areaId) {
        ViewUtils.showWaitDialog(this);
        UserApi.getCities(areaId, new ApiCallbacks.ArrayCallback() {

            @Override
            public void onDataResponse(JSONArray response) {
                if(response!= null) {
                    // The array is re-serialised and parsed into NewCityInfo objects, then
                    // appended. The list is filled only by this single load from initViews.
                    cityList.addAll(JSONArray.parseArray(response.toJSONString(),NewCityInfo.class));
                    cityAdapter.setData(cityList);
                }
            }

            @Override
            public void onUIResponse(JSONArray response) {
                // The loading dialog is dismissed here, or by the base onFailResponse.
                ViewUtils.hideWaitDialog();
            }

            @Override
            public boolean validate(JSONObject _responseHeader) {
                // A response header passes validation only when its code is exactly 1.
                return _responseHeader.getIntValue("code") == 1;
            }

            @Override
            public void onFailResponse(JSONObject errorResponse) {
                NewMiddleSchoolCitiesActivity.super.onFailResponse(errorResponse);
            }

        }, this);
    }

    /**
     * A school picked through the search flow closes this screen too, so the city list is not left
     * behind on the back stack.
     */
    @Subscribe
    public void onEvent(MiddleSchoolBySearchInfo middleSchoolBySearchInfo) {
        finish();
    }

    @Subscribe
    public void onEvent(GoalCollegeInfo goalCollegeInfo) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy pairs with the registration in onCreate, so the bus no longer
        // delivers events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
