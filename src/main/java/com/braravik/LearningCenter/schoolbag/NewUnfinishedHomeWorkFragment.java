/*
 * Shows the user's unfinished homework, one page at a time, in a pull-to-refresh list. Every load
 * goes through loadHomeWorks, which asks StudyTaskManager for a page with status 0 and the subject
 * in NewSchoolBagFragment.selectedSubjectId. onRefresh, onResume, a subject-change event and a
 * submitted-homework event start again at page 1, while onLoadMore asks for the next page. The
 * reply replaces or extends homeWorkList, or puts up a header for an empty result or a network
 * error, or adds a "no more data" footer at the end of the list. homeWorkList, currentPage and
 * loadingMore are shared by these paths, and initViews must have built the list and views before
 * any load runs.
 */
package com.braravik.LearningCenter.schoolbag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;
import com.braravik.LearningCenter.schoolbag.adapter.HomeWorkAdapter;
import com.braravik.LearningCenter.schoolbag.data.NewHWSubjectSource;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.user.data.StringEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Unfinished homework list. Pages are requested with status 0 for the subject in
 * NewSchoolBagFragment.selectedSubjectId and shown with pull-to-refresh and load-more.
 */
public class NewUnfinishedHomeWorkFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayoutUpDown.OnRefreshListener{

    /**
     * Rows shown by the adapter. The same list object is passed to setData each time, and it is
     * cleared on refresh, on an empty first page and on a network error.
     */
    private List<NewHomeWork> homeWorkList;

    private HomeWorkAdapter homeWorkAdapter;
    private PullToRefreshLayoutUpDown refreshLayout;
    /**
     * Header shown in place of rows. It holds either the empty-result layout or the network-error
     * layout, and each handler tells the two apart by a view ID that only one of them has.
     */
    private View emptyView;
    private PullableListView listView;
    /**
     * "No more data" footer, inflated on the first empty load-more page and reused after that.
     */
    private View footerView;

    //标识当前页
    private int currentPage = 1;
    private boolean clearOnLoad = false;
    /**
     * True while a load-more is the latest load. A page with rows is then appended instead of
     * replacing the list, and an empty page adds the footer instead of the empty header.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregister is in onDestroy, so both onEvent methods below receive posts
        // only between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWhenLoaded() {
        initViews();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_homework_kinds_of_select;
    }

    /**
     * Called from initWhenLoaded. It reads the inflated view, so it has to run before onRefresh or
     * loadHomeWorks touch homeWorkList, listView or refreshLayout.
     */
    private void initViews() {

        homeWorkList = new LinkedList<>();

        listView = (PullableListView) view.findViewById(R.id.list_view_homework_kinds_of_select);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_homework_kinds_of_select);
        refreshLayout.setOnRefreshListener(this);

        homeWorkAdapter = new HomeWorkAdapter(context);
        listView.setAdapter(homeWorkAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * A null subjectId sends no subject filter, and pageNo counts from 1. The wait dialog shown
     * here is dismissed by finishLoading on success and by onErrorResponse on a network error.
     */
    private void loadHomeWorks(final Integer subjectId,int pageNo) {

        ViewUtils.showWaitDialog(context);

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("status", String.valueOf(0));
        if (subjectId != null) {
            params.put("subjectId", String.valueOf(subjectId));
        }

        StudyTaskManager.findHomeWorkByConditions(params, new ApiCallbacks.ResponseListener() {
                    @Override
                    public void onDataResponse(JSONObject rawResponse) {
                        // Runs for every successful reply, before onUIResponse: dismisses the loading
                        // dialog and ends both indicators with 0. The failure paths below end them with 1.
                        finishLoading(rawResponse);
                    }

                    @Override
                    @SuppressLint("InflateParams")
                    public void onUIResponse(JSONObject response) {

                        if (null != response) {

                            // The old header and footer come off before any result is applied, so
                            // a page with rows never keeps an empty-state header above it.
                            if (listView.getHeaderViewsCount() != 0){
                                listView.removeHeaderView(emptyView);
                            }

                            if (listView.getFooterViewsCount() != 0){
                                listView.removeFooterView(footerView);
                            }

                            List<NewHomeWork> allHWListData = new LinkedList<>();

                            JSONArray content = response.getJSONArray("content");

                            if (content.size() > 0) {

                                for (int i = 0; i < content.size(); i++) {
                                    JSONObject homeWorkObj = content.getJSONObject(i);

                                    NewHomeWork homeWork = JSONObject.parseObject(homeWorkObj.toJSONString(), NewHomeWork.class);

                                    allHWListData.add(homeWork);

                                }

                                if (clearOnLoad) {
                                    homeWorkList.clear();
                                }

                                // On a refresh the new page replaces the rows, and on a load-more
                                // it is appended. For example, 10 rows from page 1 followed by 5
                                // from page 2 give 15 rows.
                                if (!loadingMore) {
                                    homeWorkList.clear();
                                }

                                homeWorkList.addAll(allHWListData);

                                homeWorkAdapter.setData(homeWorkList);

                            } else {

                                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);

                                // An empty page after rows are already shown marks the end of the
                                // list: the rows stay and the footer is added. With 15 rows and an
                                // empty page 3, the list keeps its 15 rows, currentPage stays 3,
                                // and the next load-more asks for page 4.
                                if (loadingMore && homeWorkList.size() > 0) {

                                    if(null == footerView) {
                                        footerView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_no_more_data, null);
                                    }
                                    
                                    // Removing before adding keeps the footer attached no more
                                    // than once.
                                    if (listView.getFooterViewsCount() != 0) {
                                        listView.removeFooterView(footerView);
                                    }
                                    listView.addFooterView(footerView);

                                } else {

                                    if (listView.getFooterViewsCount() != 0){
                                        listView.removeFooterView(footerView);
                                    }

                                    // An empty first page, or an empty load-more while no rows are
                                    // shown, empties the adapter before the empty header goes up.
                                    if (homeWorkList.size() > 0) {
                                        homeWorkList.clear();
                                        homeWorkAdapter.setData(homeWorkList);
                                    }

                                    // Inflated again when the header holds the network-error
                                    // layout; the tip text is chosen only at inflation.
                                    if (null == emptyView || null == emptyView.findViewById(R.id.tv_homework_no_data_tip_text)) {

                                        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_homework_empty_no_data, null);

                                        TextView tvEmptyTip = (TextView) emptyView.findViewById(R.id.tv_homework_no_data_tip_text);

                                        // The search wording is used when a subject filter is
                                        // active or NewAllHomeWorkFragment.loaded is set.
                                        // Otherwise the plain no-homework text is shown.
                                        if (NewSchoolBagFragment.subjectFiltered) {
                                            tvEmptyTip.setText(R.string.hw_no_search_text);
                                        } else if (NewAllHomeWorkFragment.loaded) {
                                            tvEmptyTip.setText(R.string.hw_no_search_text);
                                        } else {
                                            tvEmptyTip.setText(R.string.course_no_homework_text);
                                        }

                                    }

                                    // Remove-then-add keeps a single copy of the header on the
                                    // list.
                                    if (listView.getHeaderViewsCount() != 0){
                                        listView.removeHeaderView(emptyView);
                                    }
                                    listView.addHeaderView(emptyView);
                                }
                            }
                        }
                    }

                    public void finishLoading(JSONObject response) {
                        ViewUtils.hideWaitDialog();
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    }

                    @Override
                    public void onFailResponse(JSONObject rawResponse) {

                        NewUnfinishedHomeWorkFragment.super.onFailResponse(rawResponse);

                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    @SuppressLint("InflateParams")
                    public void onErrorResponse(VolleyError error) {

                        // A network error clears the rows and shows a tappable error header, so
                        // rows from an earlier page are not left beneath it.
                        ViewUtils.hideWaitDialog();

                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);

                        if (listView.getFooterViewsCount() != 0){
                            listView.removeFooterView(footerView);
                        }

                        if (homeWorkList.size() > 0) {
                            homeWorkList.clear();
                            homeWorkAdapter.setData(homeWorkList);
                        }

                        // When emptyView already holds the network-error layout, found by
                        // tv_no_data_tip_text, it is reused as is. When it is null or holds the
                        // empty-result layout, a new error layout is built.
                        if (null == emptyView || null == emptyView.findViewById(R.id.tv_no_data_tip_text)) {

                            // An empty-result header shown before is taken down and replaced.
                            if (listView.getHeaderViewsCount() != 0){
                                listView.removeHeaderView(emptyView);
                            }

                            emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);

                            ImageView ivNoDataImage = (ImageView) emptyView.findViewById(R.id.iv_course_arrangement_class_is_empty);

                            ivNoDataImage.setImageResource(R.drawable.imported_layers);

                            TextView tvNoDataTipText = (TextView) emptyView.findViewById(R.id.tv_no_data_tip_text);

                            tvNoDataTipText.setText(R.string.network_is_worry_text);

                            RelativeLayout rlNoDataContainer = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data_empty_container);

                            rlNoDataContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry reloads page 1 for the current subject, as a
                                    // pull-down does.
                                    onRefresh(refreshLayout);
                                }
                            });

                        }

                        if (listView.getHeaderViewsCount() != 0){
                            listView.removeHeaderView(emptyView);
                        }
                        listView.addHeaderView(emptyView);
                    }

                }
        );
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {

        // Resetting loadingMore and currentPage makes the reply replace the rows with page 1.
        loadingMore = false;
        currentPage = 1;
        homeWorkList.clear();
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, currentPage);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        loadingMore = true;
        // The page number advances before the request is sent, for example from 2 to 3, and the
        // reply appends that page.
        currentPage++;
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row opens only when the adapter has items and, if a footer is attached, the tapped
        // position is not the last visible one, which is taken to be the footer.
        if (homeWorkAdapter.getCount() != 0 && (listView.getFooterViewsCount() == 0 || position != listView.getLastVisiblePosition())) {
            NewHomeWork homeWork = (NewHomeWork) homeWorkAdapter.getItem(position);
            if (homeWork != null) {
                Intent toDetailIntent = new Intent(context,NewHomeWorkDetailActivity.class);
                toDetailIntent.putExtra("HomeWork", homeWork);
                // Request code 1000 tags the detail screen's result. When the fragment comes back,
                // onResume reloads page 1.
                startActivityForResult(toDetailIntent, 1000);
            }
        }
    }

    /**
     * 学科更改的消息
     */
    @Subscribe
    public void onEvent(NewHWSubjectSource hwSubjectSource){
        // A subject change reloads page 1 for the current selectedSubjectId, as a pull-down does.
        onRefresh(refreshLayout);
    }

    /**
     * 如果作业提交成功,需要刷新加载
     */
    @Subscribe
    public void onEvent(StringEvent stringEvent) {

        // Only this exact message triggers a reload. loadingMore is not reset here, but
        // homeWorkList is cleared first, so a page with rows still ends up as the only rows.
        if (stringEvent.getMsg().equals("homework had submit")) {

            currentPage = 1;
            homeWorkList.clear();
            loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, currentPage);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1 for the current subject and drops any pages loaded before.
        onRefresh(refreshLayout);
    }
}
