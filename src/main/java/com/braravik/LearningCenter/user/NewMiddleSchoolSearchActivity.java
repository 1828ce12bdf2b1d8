/*
 * Searches middle schools by keyword and shows the results page by page, with pull-down refresh
 * and pull-up paging. Pressing the keyboard's search action saves the keyword, clears the list and
 * asks for page 1. Pull-down also asks for page 1 with the saved keyword. Pull-up raises pageNo
 * and sets loadingMore first. Each response's "content" array is appended to schoolList, which the
 * adapter shares. An empty page shows a no-more-data footer when paging, or a not-found hint and
 * grey background otherwise. Tapping a result posts it on EventBus and finishes; this activity
 * posts events but never registers itself.
 */
package com.braravik.LearningCenter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.user.adapter.SchoolAdapter;
import com.braravik.LearningCenter.user.data.MiddleSchoolBySearchInfo;
import com.braravik.LearningCenter.Widgets.ClearEditText;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/***
 * 所在地/中学名称/搜索中学
 */
public class NewMiddleSchoolSearchActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshLayoutUpDown.OnRefreshListener {
    /**
     * Shared with the adapter. It is cleared when a new search is submitted from the keyboard and
     * on pull-down. Every non-empty page is appended.
     */
    private List<MiddleSchoolBySearchInfo> schoolList;
    private SchoolAdapter adapter;
    private ClearEditText searchEditText;
    private TextView resultHint;
    private PullableListView listView;
    private PullToRefreshLayoutUpDown refreshLayout;
    /**
     * Null until the first keyboard search; pull-down and pull-up reuse whatever was last
     * submitted.
     */
    private String keyword;
    /**
     * Inflated the first time an empty page arrives while paging, then reused each time after
     * that.
     */
    private View noMoreFooter;
    /**
     * Chooses how an empty page is shown: true means pull-up paging (footer), false means a new
     * search or pull-down (not-found hint).
     */
    private boolean loadingMore = false;
    /**
     * One-based page number sent to the API: reset to 1 for a new keyword or pull-down,
     * incremented on pull-up, e.g. 1, then 2 after one pull-up.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_middle_school_new;
    }

    private void initViews() {
        schoolList = new LinkedList<>();

        //点击[取消]
        TextView tvSearchCancel = (TextView) findViewById(R.id.tv_goal_college_search_cancel);
        tvSearchCancel.setOnClickListener(this);
        //点击[软键盘]
        searchEditText = (ClearEditText) findViewById(R.id.iced_goal_college_search);
        searchEditText.setOnEditorActionListener(this);

        //搜索结果提示
        resultHint = (TextView) findViewById(R.id.tv_search_goal_college_result);
        listView = (PullableListView) findViewById(R.id.lv_middle_school_search);
        refreshLayout = (PullToRefreshLayoutUpDown) findViewById(R.id.ptrf_middle_school);
        // This screen receives both the pull-down (onRefresh) and pull-up (onLoadMore) callbacks.
        refreshLayout.setOnRefreshListener(this);

        adapter = new SchoolAdapter(this, schoolList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goal_college_search_cancel:
                finish();
                break;
        }
    }

    /**
     * M-搜索中学
     */
    private void searchSchools(String searchKeyWord, final int pageNo) {
        // The dialog is hidden in onUIResponse; onFailResponse only ends the pull indicators.
        ViewUtils.showWaitDialog(this);
        UserApi.searchMiddleSchools(searchKeyWord, pageNo, new ApiCallbacks.ResponseListener() {

            @Override
            public void onDataResponse(JSONObject response) {
                handleData(response);
            }

            @Override
            public boolean validate(JSONObject response) {
                // Responses without code 1 go to onFailResponse.
                return response.getIntValue("code") == 1;

            }

            @Override
            public void onUIResponse(JSONObject response) {

                hideLoading(response);
            }

            @SuppressLint("InflateParams")
            public void handleData(JSONObject successObject) {
                if (successObject != null) {
                    JSONArray data = successObject.getJSONArray("content");
                    // Both indicators are ended on every successful response, so whichever gesture
                    // started the request is closed out.
                    refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    if (data == null || data.size() == 0) {
                        // Drops any existing footer first, so the footer is never added twice when
                        // several empty pages arrive in a row.
                        if (listView.getFooterViewsCount() != 0) {
                            listView.removeFooterView(noMoreFooter);
                        }
                        // Example: after two pages, a pull-up that returns page 3 empty adds the
                        // footer; a page-1 search that returns nothing shows the hint instead.
                        if (loadingMore) {//上拉加载更多
                            if (noMoreFooter == null) {
                                noMoreFooter = LayoutInflater.from(NewMiddleSchoolSearchActivity.this).inflate(R.layout.layout_refresh_no_more_data, null);
                            }
                            // Passing false makes the footer non-selectable, so taps on it do not
                            // reach onItemClick.
                            listView.addFooterView(noMoreFooter, null, false);
                        } else {//下拉刷新
                            resultHint.setText("没找到你搜索的学校，我们换个词试试吧！");
                            listView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                        }
                    } else {
                        resultHint.setText("搜索结果");
                        listView.setBackgroundColor(Color.parseColor("#ffffff"));
                        // Appends; the list was already cleared by the callers for any page-1
                        // request, so later pages add to earlier ones.
                        schoolList.addAll(JSONArray.parseArray(data.toJSONString(), MiddleSchoolBySearchInfo.class));
                        adapter.setData(schoolList);
                    }

                }
            }

            public void hideLoading(JSONObject successObject) {
                //隐藏
                ViewUtils.hideWaitDialog();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewMiddleSchoolSearchActivity.this.onFailResponse(response);
                // Failed responses end both indicators with FAIL so the pull gestures can be used
                // again.
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
            }
        }, this);
    }

    /**
     * 点击(软键盘)
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean processed = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 收起键盘
            InputMethodManager
                    imm = (InputMethodManager) searchEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the focused view's window token, falling back to the
            // editor's own token when nothing has focus.
            imm.hideSoftInputFromWindow((getCurrentFocus() != null) ? getCurrentFocus().getWindowToken()
                    : v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            //搜索keyword
            keyword = searchEditText.getText().toString();
            //1.移除
            schoolList.clear();
            //2.添加
            loadingMore = false;
            // A new keyword always restarts at page 1.
            pageNo = 1;
            searchSchools(keyword, pageNo);

            String displayHighSchoolName = NewUserDetailActivity.highSchoolName;
            // Marks the school name held in NewUserDetailActivity's static field as selected in
            // the results.
            adapter.setSelectedName(displayHighSchoolName);

            processed = true;
        }
        // True consumes the search action; any other action returns false and is left to the
        // default handling.
        return processed;
    }

    //ListView(中学名称)的OnItemClickListener实现方法
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取MiddleSchoolBySearchInfo中某一条数据
        MiddleSchoolBySearchInfo middleSchoolBySearchInfo = (MiddleSchoolBySearchInfo) adapter.items.get(position);
        // The event posted next is received by the province and names screens, which finish on it.
        adapter.setSelectedName(middleSchoolBySearchInfo.getName());
        //EventBus事件:发布选中的学校
        EventBus.getDefault().post(middleSchoolBySearchInfo);
        finish();
    }

    //下拉刷新回调
    @Override
    public void onRefresh(PullToRefreshLayoutUpDown refreshView) {
        //下拉刷新
        loadingMore = false;

        // Pull-down restarts at page 1 on an emptied list.
        schoolList.clear();
        // Notifies at once so the old rows disappear before the page-1 response arrives.
        adapter.notifyDataSetChanged();
        pageNo = 1;//页数
        searchSchools(keyword, pageNo);
    }

    //上拉加载回调
    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown refreshView) {
        //上拉加载
        loadingMore = true;

        // Advanced before the request, so the number sent is always one past the last page asked
        // for.
        pageNo++;

        searchSchools(keyword, pageNo);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors also end both indicators with FAIL, on top of the base class's handling.
        super.onErrorResponse(error);
        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
    }
}
