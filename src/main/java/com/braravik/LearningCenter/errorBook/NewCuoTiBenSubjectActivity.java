/*
 * Screen that lists the subjects that have wrong-question entries. It requests the subject list
 * from WrongBookApi in onCreate, on every onResume and on pull-to-refresh, so the first launch
 * sends two requests. The UI callback turns each JSON entry into a WrongBookSubject, replaces the
 * shared subjects list and hands it to the adapter, or shows the empty tip. Tapping a row sends
 * that subject as a Serializable extra to NewWrongBooksActivity.
 */
package com.braravik.LearningCenter.errorBook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.api.WrongBookApi;
import com.braravik.LearningCenter.errorBook.adapter.WrongBookSubjectAdapter;
import com.braravik.LearningCenter.errorBook.data.WrongBookSubject;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;

import java.util.LinkedList;
import java.util.List;

public class NewCuoTiBenSubjectActivity extends AbstractActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {

    private WrongBookSubjectAdapter adapter;
    /**
     * The same list instance is kept for the activity's life and is cleared and refilled on each
     * load. onItemClick reads rows from it by position, so it must stay in the order the adapter
     * shows.
     */
    private List<WrongBookSubject> subjects;
    private PullToRefreshLayoutUpDown refreshLayout;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cuotiben_subject_new;
    }

    private void initViews() {
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.mine_cuotiben_text);

        emptyView = (TextView) findViewById(R.id.tv_empty_no_date_tip_text);

        // A LinkedList, so get(position) in onItemClick walks the list.
        subjects = new LinkedList<>();

        refreshLayout = (PullToRefreshLayoutUpDown) findViewById(R.id.ptrf_cuotiben);
        refreshLayout.setOnRefreshListener(this);
        loadSubjects();

        PullableListView lvWrongBookSubject = (PullableListView) findViewById(R.id.lv_cuotiben);
        adapter = new WrongBookSubjectAdapter(this);
        lvWrongBookSubject.setAdapter(adapter);
        lvWrongBookSubject.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSubjects();
    }

    private void loadSubjects() {
        // The wait dialog is shown on every load and hidden in handleData or onFailResponse,
        // whichever callback runs.
        ViewUtils.showWaitDialog(this);
        WrongBookApi.getSubjects(new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray response){
                handleData(response);
            }

            @Override
            public void onDataResponse(JSONArray response) {
                // parseData is empty, so all conversion happens in handleData inside the UI
                // callback.
                parseData(response);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                // Only a raw response whose integer "code" is 1 passes validation.
                return rawResponse.getIntValue("code") == 1;
            }

            public void parseData(JSONArray data) {

            }

            public void handleData(JSONArray data) {
                ViewUtils.hideWaitDialog();
                // 0 ends the refresh as success; onFailResponse passes 1.
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                if (data != null && data.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    List<WrongBookSubject> wrongBookSubjectsList = new LinkedList<>();
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        // Each entry is written back to text and parsed again as a
                        // WrongBookSubject, so fields are mapped by fastjson's bean rules.
                        String jsonString = jsonObject.toJSONString();
                        WrongBookSubject wrongBookSubject =
                                JSONObject.parseObject(jsonString, WrongBookSubject.class);
                        wrongBookSubjectsList.add(wrongBookSubject);
                    }
                    // The new items go into a separate list first, so subjects is only replaced
                    // after every entry has parsed.
                    subjects.clear();
                    subjects.addAll(wrongBookSubjectsList);
                    adapter.setSubjects(subjects);
                } else {
                    // A null or empty response empties the list and shows the empty tip.
                    emptyView.setVisibility(View.VISIBLE);
                    subjects.clear();
                    adapter.setSubjects(subjects);
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // The base class handles the failure first, then the dialog is hidden and the
                // refresh is ended as failed.
                NewCuoTiBenSubjectActivity.super.onFailResponse(response);
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
            }
        },this );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes subjects directly, and the row's subject is passed under the key
        // "WrongBookSubject", which NewWrongBooksActivity reads.
        WrongBookSubject wrongBookSubject = subjects.get(position);
        Intent toWrongBooksIntent = new Intent(this, NewWrongBooksActivity.class);
        toWrongBooksIntent.putExtra("WrongBookSubject", wrongBookSubject);
        startActivity(toWrongBooksIntent);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        loadSubjects();
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Load-more ends at once as a success because the whole subject list arrives in one
        // response.
        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
    }
}
