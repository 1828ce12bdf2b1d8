/*
 * Shows the middle schools of one city picked on the previous screen and hands the user's choice
 * back through EventBus. onCreate registers on the default EventBus before initViews runs.
 * initViews reads the CityId, CityName and ProvinceName extras, fills the header and the
 * province-city label, and starts loadSchools. The response handler in loadSchools appends the
 * parsed GoalCollegeInfo items to schoolList and gives them to the adapter. Tapping a row posts
 * that item and finishes; a MiddleSchoolBySearchInfo from the search screen also finishes this
 * screen, and onDestroy undoes the registration.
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
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.user.adapter.SchoolAdapter;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;
import com.braravik.LearningCenter.user.data.MiddleSchoolBySearchInfo;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 所在地/中学名称
 */
public class NewMiddleSchoolNamesActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list for the adapter; filled only by the handler in loadSchools, which runs once
     * from initViews, so it starts empty.
     */
    private List<GoalCollegeInfo> schoolList;
    private SchoolAdapter adapter;
    private int cityId;
    private String cityName = "";
    private String provinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);

        initViews();//初始化View控件
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goal_college_name_new;
    }

    public void initViews() {

        //1.接收从上一个界面传过来的value
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -100 when the CityId extra is absent; whatever value results is passed
            // unchanged to loadSchools.
            cityId = intent.getIntExtra("CityId", -100);
            // Without the extras, cityName keeps its "" default, but provinceName stays null and
            // the label below then reads "null-".
            cityName = intent.getStringExtra("CityName");
            provinceName = intent.getStringExtra("ProvinceName");
        }

        //设置自定义Header
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        //设置返回键上的城市名称
        tvBack.setText(cityName);
        //设置标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.user_detail_info_high_school);

        //2.list
        schoolList = new LinkedList<GoalCollegeInfo>();
        //2.1搜索中学名称
        LinearLayout llGoalCollegeName = (LinearLayout) findViewById(R.id.ll_goal_middle_name_search_container);
        //点击[搜索中学名称]
        llGoalCollegeName.setOnClickListener(this);

        //2.2设置省级-市级名称
        TextView tvCollegeBelongsPro = (TextView) findViewById(R.id.tv_goal_college_name_belongs_province_name);
        // Joins the two names with a hyphen, e.g. provinceName "A" and cityName "B" give "A-B".
        tvCollegeBelongsPro.setText(String.format("%s-%s", provinceName, cityName));

        // Built before loadSchools so the response handler, which calls adapter.setData, always
        // has an adapter to fill.
        adapter = new SchoolAdapter(this, schoolList);

        //显示学校名称
        loadSchools(cityId);

        //点击[学校名称]
        ListView lvGoalCollege = (ListView) findViewById(R.id.lv_goal_college_name);
        lvGoalCollege.setAdapter(adapter);
        lvGoalCollege.setOnItemClickListener(this);

        // Gives the adapter the school name held in NewUserDetailActivity's static field as the
        // selected entry when the list opens.
        String displayHighSchoolName = NewUserDetailActivity.highSchoolName;
        adapter.setSelectedName(displayHighSchoolName);
    }

    /**
     * ListView(学校名称)的OnItemClickListener实现方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the adapter's own items list rather than from schoolList.
        GoalCollegeInfo goalCollegeInfo = (GoalCollegeInfo) adapter.items.get(position);
        adapter.setSelectedName(goalCollegeInfo.getDistrictname());
        //设置值传递的来源
        goalCollegeInfo.setFromActivity("fromMidSchNamesActivity");
        //EventBus事件:发布选中的学校
        EventBus.getDefault().post(goalCollegeInfo);
        // Finishes after posting; NewMiddleSchoolProvincesActivity subscribes to GoalCollegeInfo
        // and finishes as well, so one tap closes both pickers.
        finish();
    }

    /**
     * M-获取中学名称
     */
    private void loadSchools(int areaId) {
        ViewUtils.showWaitDialog(this);
        // The wait dialog shown above is hidden only in onUIResponse; the first argument is passed
        // as 0 and the city id as the area.
        UserApi.getGoalColleges(0, areaId, new ApiCallbacks.ArrayCallback() {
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
                // Only code 1 counts as success. Any other code goes to onFailResponse.
                return response.getIntValue("code") == 1;
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // Hands failures to the activity's inherited onFailResponse; the wait dialog is
                // not hidden in this method.
                NewMiddleSchoolNamesActivity.this.onFailResponse(response);
            }

            public void handleData(JSONArray data) {
                if (data != null) {
                    // Converts the raw JSONArray to typed GoalCollegeInfo objects by serializing
                    // it and parsing it again, then appends them.
                    schoolList.addAll(JSONArray.parseArray(data.toJSONString(), GoalCollegeInfo.class));
                    adapter.setData(schoolList);
                }
            }

            public void hideLoading(JSONArray data) {
                // 隐藏[菊花]
                ViewUtils.hideWaitDialog();
            }
        }, this);
    }

    /**
     * 从[NewMiddleSchoolSearchActivity]界面传递过来的事件处理
     */
    @Subscribe
    public void onEvent(MiddleSchoolBySearchInfo event) {
        // The search screen posts MiddleSchoolBySearchInfo when a result is tapped, so a pick made
        // there also closes this screen.
        finish();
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
            case R.id.ll_goal_middle_name_search_container:
                //跳转到[NewMiddleSchoolSearchActivity]界面
                Intent toMiddleSchoolSearch = new Intent(this, NewMiddleSchoolSearchActivity.class);
                startActivity(toMiddleSchoolSearch);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate; otherwise the default bus would
        // keep the destroyed activity subscribed.
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
    }
}
