/*
 * Lets the user choose a province, from a server-loaded list or from the device's located area,
 * and opens the school list for it. initView starts the application-wide location client and
 * stores the location text and icon views in Application fields, then loads provinces into the
 * list that backs ProvinceAdapter. A row tap, or a tap on the location area whose text matches a
 * loaded province name, sends that province's id and name to NewGoalSchoolNamesActivity. The
 * screen finishes on either a GoalCollegeInfo or a GoalCollegeBySearchInfo event, so a pick made
 * on a later screen closes it too. onDestroy unregisters from EventBus and stops the location
 * client started in initView.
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
import com.braravik.LearningCenter.user.data.GoalCollegeBySearchInfo;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;
import com.braravik.LearningCenter.user.data.NewProvinceInfo;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewGoalSchoolProvincesActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Built over provinces; onItemClick reads rows back from its items list by position.
     */
    private ProvinceAdapter adapter;
    /**
     * Filled once by the loadProvinces callback; the location shortcut searches it, so it finds
     * nothing before the load completes.
     */
    private List<NewProvinceInfo> provinces;
    /**
     * Its text is compared with each province's area name in onClick, so it must equal a name
     * exactly for the shortcut to open a screen.
     */
    private TextView locationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any later screen can post a pick, so those events reach the onEvent
        // handlers below.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goal_middle_school_new;
    }

    public void initView() {
        LinearLayout ll_return = findViewById(R.id.ll_custom_back_container);
        ll_return.setVisibility(View.VISIBLE);
        ll_return.setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.personal_information_text);
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_target_college_school);

        provinces = new LinkedList<NewProvinceInfo>();

        LinearLayout llGoalCollegeSearch = (LinearLayout) findViewById(R.id.ll_goal_middle_search_container);
        llGoalCollegeSearch.setOnClickListener(this);

        LinearLayout llLocationContainer = (LinearLayout) findViewById(R.id.ll_tv_user_detail_info_goal_middle_location_container);
        locationText = (TextView) findViewById(R.id.tv_user_detail_info_goal_middle_location);
        ImageView ivLocationIcon = (ImageView) findViewById(R.id.iv_dingwei_icon);
        // The client is shared through the Application instance; its start here is paired with the
        // stop in onDestroy.
        LocationClient mLocationClient = Application.instance().mLocationClient;
        mLocationClient.start();
        // Both views are stored on the Application instance, which keeps a reference to them while
        // this screen is alive.
        Application.instance().mLocationResult = locationText;
        Application.instance().locationIcon = ivLocationIcon;

        llLocationContainer.setOnClickListener(this);

        // Created before loadProvinces so the callback always finds an adapter to update.
        adapter = new ProvinceAdapter<NewProvinceInfo>(this, provinces);

        ListView lvGoalCollege = (ListView) findViewById(R.id.lv_goal_middle_school);

        // Loading starts before setAdapter, but the callback pushes the data through setData, so
        // either order shows the rows.
        loadProvinces();

        lvGoalCollege.setAdapter(adapter);
        lvGoalCollege.setOnItemClickListener(this);
    }

    private void loadProvinces() {
        ViewUtils.showWaitDialog(this);

        UserApi.getProvinces(new ApiCallbacks.ArrayCallback() {
            @Override
            public void onDataResponse(JSONArray o) {
                addProvinces(o);
            }

            @Override
            public void onUIResponse(JSONArray o) {
                dismissLoading(o);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                // Returns true only when the raw response's code field equals 1.
                if (rawResponse.getIntValue("code") == 1) {
                    return true;
                }
                return false;
            }

            public void addProvinces(JSONArray data) {
                if (data != null) {
                    // The array is re-serialized and parsed as NewProvinceInfo, then appended to
                    // the list the adapter was built with.
                    provinces.addAll(JSONArray.parseArray(data.toJSONString(), NewProvinceInfo.class));
                    adapter.setData(provinces);
                }
            }

            public void dismissLoading(JSONArray data) {
                ViewUtils.hideWaitDialog();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // Unlike the school-name screen, this passes false as a second argument to the
                // base failure handler.
                NewGoalSchoolProvincesActivity.super.onFailResponse(response, false);
            }

        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.ll_goal_middle_search_container:
                Intent toGoalCollegeSearch = new Intent(this, NewGoalCollegeSearchActivity.class);
                startActivity(toGoalCollegeSearch);
                break;
            case R.id.ll_tv_user_detail_info_goal_middle_location_container:
                // Open the college list of the province matching the located area
                for (int i = 0; i < provinces.size(); i++) {
                    // For example, if the location text reads the same as a loaded entry whose id
                    // is 12, the names screen opens with ProvinceId 12 and that name; a text
                    // matching no entry opens nothing.
                    NewProvinceInfo newProvinceInfo = provinces.get(i);
                    String areaName = newProvinceInfo.getAreaName();
                    if (locationText.getText().equals(areaName)) {
                        int id = newProvinceInfo.getId();
                        Intent toGoalCollegeNameIntent = new Intent(this, NewGoalSchoolNamesActivity.class);
                        toGoalCollegeNameIntent.putExtra("ProvinceId", id);
                        toGoalCollegeNameIntent.putExtra("ProvinceName", areaName);
                        startActivity(toGoalCollegeNameIntent);
                    }
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast is needed because adapter.items is read through a raw adapter type.
        NewProvinceInfo newProvinceInfo = (NewProvinceInfo) adapter.items.get(position);
        int provinceId = newProvinceInfo.getId();
        String provinceName = newProvinceInfo.getAreaName();
        Intent toGoalCollegeNameIntent = new Intent(this, NewGoalSchoolNamesActivity.class);
        // These keys are the ones NewGoalSchoolNamesActivity reads in initView.
        toGoalCollegeNameIntent.putExtra("ProvinceId", provinceId);
        toGoalCollegeNameIntent.putExtra("ProvinceName", provinceName);
        startActivity(toGoalCollegeNameIntent);
    }

    /**
     * NewGoalSchoolNamesActivity posts this when a school row is tapped, so this screen closes
     * along with it.
     */
    @Subscribe
    public void onEvent(GoalCollegeInfo goalCollegeInfo) {
        finish();
    }

    /**
     * Closes this screen when a choice comes from the search screen.
     */
    @Subscribe
    public void onEvent(GoalCollegeBySearchInfo goalColBySearchInfo) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the shared location client so it does not keep running after this screen is gone.
        Application.instance().mLocationClient.stop();
    }

}
