/*
 * Searches high schools by name and returns the one the user taps. The keyboard search action
 * hides the keyboard, clears earlier results and calls searchSchool, which queries
 * UserInfoManager.getHighSchools. onData appends the results to searchResults, the list shared
 * with SchoolAdapter, and sets the hint text and list background by whether anything came back.
 * The currently chosen name is read from the static NewUserDetailActivity.goalUniversityName and
 * marked in the adapter. Tapping a row posts that GoalCollegeBySearchInfo on the default EventBus
 * and closes the screen.
 */
package com.braravik.LearningCenter.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.adapter.SchoolAdapter;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.braravik.LearningCenter.user.data.GoalCollegeBySearchInfo;
import com.braravik.LearningCenter.Widgets.ClearEditText;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewGoalCollegeSearchActivity extends AbstractActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {

    private ClearEditText searchInput;
    private TextView resultHint;
    private ListView resultList;
    /**
     * Created in initView and handed to the adapter. It is cleared before each search and filled
     * in onData.
     */
    private List<GoalCollegeBySearchInfo> searchResults;
    private SchoolAdapter schoolAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_goal_college_new;
    }

    private void initView() {
        searchResults = new LinkedList<>();
        TextView tvSearchCancel = (TextView) findViewById(R.id.tv_goal_college_search_cancel);
        tvSearchCancel.setOnClickListener(this);
        searchInput = (ClearEditText) findViewById(R.id.iced_goal_college_search);
        searchInput.setOnEditorActionListener(this);

        resultHint = (TextView) findViewById(R.id.tv_search_goal_college_result);
        resultList = (ListView) findViewById(R.id.lv_goal_college_search);
        schoolAdapter = new SchoolAdapter<>(this, searchResults);
        resultList.setAdapter(schoolAdapter);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goal_college_search_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void searchSchool(String schoolName) {
        ViewUtils.showWaitDialog(this);
        UserInfoManager.getHighSchools(schoolName, new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray response) {
                onResponse(response);
            }

            @Override
            public void onDataResponse(JSONArray response) {
                onData(response);
            }

            @Override
            public boolean validate(JSONObject jo) {
                // A response counts as valid only when its code is 1.
                return jo.getIntValue("code") == 1;
            }

            public void onData(JSONArray response) {
                // A null or empty array shows the not-found hint and a light grey list background.
                // Results instead get the "search results" hint and white.
                if (response != null && response.size() != 0) {
                    resultHint.setText("搜索结果");
                    resultList.setBackgroundColor(Color.parseColor("#ffffff"));
                    // The array is serialized again and parsed into GoalCollegeBySearchInfo
                    // objects. addAll appends to the list, which works because onEditorAction
                    // cleared it before the request.
                    searchResults.addAll(
                        JSONArray.parseArray(response.toJSONString(), GoalCollegeBySearchInfo.class)
                    );
                    schoolAdapter.setData(searchResults);
                } else {
                    resultHint.setText("没找到你搜索的学校，我们换个词试试吧！");
                    resultList.setBackgroundColor(Color.parseColor("#f0f0f0"));
                }
            }

            public void onResponse(JSONArray response) {
                // The UI callback only hides the wait dialog; all list changes happen in onData.
                ViewUtils.hideWaitDialog();
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                NewGoalCollegeSearchActivity.super.onFailResponse(jo);
            }
        }, this);
    }

    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        boolean isOnEditorAction = false;
        // Other editor actions return false, so their default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)
                    searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
            // Uses the window token of the focused view, or of the text view when nothing has
            // focus.
            imm.hideSoftInputFromWindow(getCurrentFocus() != null ?
                    getCurrentFocus().getWindowToken() : tv.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            String strSearch = searchInput.getText().toString();
            // Clearing before the request means a search that finds nothing leaves the list empty
            // instead of showing the previous results.
            searchResults.clear();
            searchSchool(strSearch);
            String displayGoalCollegeName = NewUserDetailActivity.goalUniversityName;
            // The selected name is set when the search starts, before any results arrive.
            schoolAdapter.setSelectedName(displayGoalCollegeName);
            //通知接受者该动作已完成并不需要再将该动作向下分发
            isOnEditorAction = true;
        }
        return isOnEditorAction;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read by position from schoolAdapter.items, the adapter's own list.
        GoalCollegeBySearchInfo goalColBySearchInfo = (GoalCollegeBySearchInfo)
                schoolAdapter.items.get(position);
        schoolAdapter.setSelectedName(goalColBySearchInfo.getSchoolName());
        // Every EventBus subscriber for GoalCollegeBySearchInfo receives the chosen school; the
        // screen finishes right after posting.
        EventBus.getDefault().post(goalColBySearchInfo);
        finish();
    }
}
