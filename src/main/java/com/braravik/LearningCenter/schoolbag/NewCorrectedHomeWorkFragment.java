/*
 * Shows the paged list of corrected homework in a pull-to-refresh list: every request carries
 * status 2 and, when one is set, the subject id held statically in NewSchoolBagFragment. A
 * pull-down, a resume, a tap on the error view and a NewHWSubjectSource event all go through
 * onRefresh, which resets to page 1; a pull-up goes through onLoadMore, which asks for the next
 * page. Both call loadHomeWorks, whose callbacks fill homeWorkList and the adapter. When there are
 * no rows they show a shared header for the empty or error state, and when paging runs out they
 * show a footer. initView must run before any refresh, since the callbacks use the list, adapter
 * and views it creates.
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 已批改作业
 */
public class NewCorrectedHomeWorkFragment extends AbstractFragment implements AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {
    /**
     * Receives homeWorkList itself through setData after each change; the list is assigned once in
     * initView and then only cleared and refilled.
     */
    private HomeWorkAdapter adapter;
    private List<NewHomeWork> homeWorkList;
    /**
     * 1-based page sent to the server: onRefresh sets it to 1 and each onLoadMore adds 1, so a
     * refresh followed by two pull-ups asks for page 3.
     */
    private int pageNo = 1;
    private boolean isRefreshing = false;
    /**
     * True from onLoadMore until the next onRefresh; it decides whether a page's rows are appended
     * and whether an empty page shows the no-more footer or the empty header.
     */
    private boolean isLoadingMore = false;
    /**
     * Holds whichever of two layouts was inflated last, the no-data tip or the network-error view;
     * each branch tells them apart by looking up a view id that only its own layout has.
     */
    private View emptyHeaderView;
    /**
     * Inflated on the first empty page that arrives during load-more while rows exist, then reused
     * for later ones.
     */
    private View noMoreFooterView;
    private PullableListView listView;
    private PullToRefreshLayoutUpDown refreshLayout;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so subject-change events reach the fragment
        // from creation until destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWhenLoaded() {
        // The layout's views are wired here, not in onCreateView, which only defers to the base
        // class.
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_homework_kinds_of_select;
    }

    private void initView() {
        // Finds the list and refresh layout in the inflated view and registers this fragment as
        // both the refresh and the item-click listener.
        homeWorkList = new LinkedList<>();
        listView = (PullableListView) view.findViewById(R.id.list_view_homework_kinds_of_select);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_homework_kinds_of_select);
        refreshLayout.setOnRefreshListener(this);
        adapter = new HomeWorkAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载已批改(status=2)的作业列表
     */
    private void loadHomeWorks(Integer subjectId, int pageNo) {
        // Both pageNo and status are sent as strings, and subjectId is sent only when non-null, so
        // a null id asks for corrected homework of every subject; subject 7 on page 2 gives
        // {pageNo=2, status=2, subjectId=7}.
        ViewUtils.showWaitDialog(context);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("status", String.valueOf(2));
        if (subjectId != null)
            params.put("subjectId", String.valueOf(subjectId));
        StudyTaskManager.findHomeWorkByConditions(params, new ApiCallbacks.ResponseListener() {
            @Override
            public void onDataResponse(JSONObject o) {
                // The wait dialog and both refresh indicators are closed here, while onUIResponse
                // decides what the list shows.
                handleComplete(o);
            }

            @Override
            @SuppressLint("InflateParams")
            public void onUIResponse(JSONObject response) {
                // A null response leaves the list, header and footer as they were.
                if (response != null) {
                    // Any header or footer left by an earlier result is taken down first, so each
                    // result starts from a bare list.
                    if (listView.getHeaderViewsCount() != 0) listView.removeHeaderView(emptyHeaderView);
                    if (listView.getFooterViewsCount() != 0) listView.removeFooterView(noMoreFooterView);
                    List<NewHomeWork> allHWListData = new LinkedList<>();
                    // Each row of content is turned into a NewHomeWork by parsing its JSON text
                    // again.
                    JSONArray content = response.getJSONArray("content");
                    if (content.size() > 0) {
                        for (int i = 0; i < content.size(); i++) {
                            JSONObject object = content.getJSONObject(i);
                            NewHomeWork homeWork = JSONObject.parseObject(object.toJSONString(),NewHomeWork.class);
                            allHWListData.add(homeWork);
                        }
                        // A first load or refresh replaces the rows with this page, while
                        // load-more appends it; pages 1 and 2 of 10 rows each give 20 rows.
                        if(isRefreshing) homeWorkList.clear();
                        if(!isLoadingMore) homeWorkList.clear();
                        homeWorkList.addAll(allHWListData);
                        adapter.setData(homeWorkList);
                    } else {
                        // An empty page does not reach handleComplete's effect on its own here, so
                        // both indicators are finished as succeeded in this branch too.
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        // An empty page during load-more, with rows already shown, means there are
                        // no further pages, so the rows stay and the no-more footer is added below
                        // them.
                        if (isLoadingMore && homeWorkList.size() > 0) {
                            if (noMoreFooterView == null)
                                noMoreFooterView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_no_more_data,null);
                            if (listView.getFooterViewsCount() != 0)
                                listView.removeFooterView(noMoreFooterView);
                            listView.addFooterView(noMoreFooterView);
                        } else {
                            // Otherwise, on a refresh or on a load-more with nothing loaded yet,
                            // the rows are cleared and the no-data header is shown in their place.
                            if (listView.getFooterViewsCount() != 0)
                                listView.removeFooterView(noMoreFooterView);
                            if(homeWorkList.size() > 0) {
                                homeWorkList.clear();
                                adapter.setData(homeWorkList);
                            }
                            // The tip text is chosen only when the header is inflated, from the
                            // static flags of other fragments at that moment. Later empty results
                            // keep that text; a network-error header is replaced.
                            if (emptyHeaderView == null || emptyHeaderView.findViewById(R.id.tv_homework_no_data_tip_text) == null) {
                                emptyHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_homework_empty_no_data,null);
                                TextView tvEmptyTip = (TextView) emptyHeaderView.findViewById(R.id.tv_homework_no_data_tip_text);
                                if (NewSchoolBagFragment.subjectFiltered) {
                                    tvEmptyTip.setText(R.string.hw_no_search_text);
                                } else {
                                    if (NewAllHomeWorkFragment.loaded) {
                                        tvEmptyTip.setText(R.string.hw_no_search_text);
                                    } else {
                                        tvEmptyTip.setText(R.string.course_no_homework_text);
                                    }
                                }
                            }
                            // Removing the header before adding it keeps a single copy on the
                            // list.
                            if (listView.getHeaderViewsCount() != 0)
                                listView.removeHeaderView(emptyHeaderView);
                            listView.addHeaderView(emptyHeaderView);
                        }
                    }
                }
            }

            public void handleComplete(JSONObject response) {
                // Called from onDataResponse on success; failures go through onFailResponse or
                // onErrorResponse instead, which finish the indicators as failed.
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // The base fragment handles the failure response first, then both indicators are
                // finished as failed.
                NewCorrectedHomeWorkFragment.super.onFailResponse(response);
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
            }
        }, new Response.ErrorListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onErrorResponse(VolleyError volleyError) {
                // A network error drops the footer and any rows, and puts the error header where
                // the list was.
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                if (listView.getFooterViewsCount() != 0) listView.removeFooterView(noMoreFooterView);
                if(homeWorkList.size() > 0) {
                    homeWorkList.clear();
                    adapter.setData(homeWorkList);
                }
                // The error layout is recognised by tv_no_data_tip_text, so if it is already the
                // header it is reused along with its click listener.
                if (emptyHeaderView == null || emptyHeaderView.findViewById(R.id.tv_no_data_tip_text) == null) {
                    // emptyHeaderView is shared with the no-data branch. A no-data header shown
                    // before is taken down and replaced by the error layout.
                    if (listView.getHeaderViewsCount() != 0) listView.removeHeaderView(emptyHeaderView);
                    emptyHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data,null);
                    ((ImageView) emptyHeaderView.findViewById(R.id.iv_course_arrangement_class_is_empty)).setImageResource(R.drawable.imported_layers);
                    ((TextView) emptyHeaderView.findViewById(R.id.tv_no_data_tip_text)).setText(R.string.network_is_worry_text);
                    RelativeLayout rlNoDataContainer = (RelativeLayout) emptyHeaderView.findViewById(R.id.rl_no_data_empty_container);
                    rlNoDataContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the error view reloads page 1 for the current segment, as
                            // a pull-down does.
                            onRefresh(refreshLayout);
                        }
                    });
                }
                // As in the no-data branch, removing before adding keeps a single header on the
                // list.
                if (listView.getHeaderViewsCount() != 0) listView.removeHeaderView(emptyHeaderView);
                listView.addHeaderView(emptyHeaderView);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Turning off isLoadingMore makes the response replace the rows, and the rows are emptied
        // before the request is sent.
        isLoadingMore = false;
        pageNo = 1;
        homeWorkList.clear();
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, pageNo);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // The next page's rows are appended in onUIResponse; an empty page there shows the no-more
        // footer.
        isLoadingMore = true;
        pageNo = pageNo + 1;
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, pageNo);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With no rows there is no homework to open, so the tap is dropped.
        if (adapter.getCount() == 0) {
            return;
        }
        // While the no-more footer is attached, a click at the last visible position is treated as
        // the footer and ignored; with rows 0 to 9 and the footer at 10 in view, a tap at 10 does
        // nothing.
        int i = listView.getFooterViewsCount();
        if (i != 0) {
            int lastP = listView.getLastVisiblePosition();
            if (position != lastP) {
                NewHomeWork homeWork = (NewHomeWork) adapter.getItem(position);
                if (homeWork != null) {
                    Intent toDetailIntent = new Intent(context, NewHomeWorkDetailActivity.class);
                    // The homework goes in the "HomeWork" extra, which NewHomeWorkDetailActivity
                    // reads with getSerializableExtra.
                    toDetailIntent.putExtra("HomeWork", homeWork);
                    startActivityForResult(toDetailIntent, 1000);
                }
            }
        } else {
            NewHomeWork homeWork = (NewHomeWork) adapter.getItem(position);
            if (homeWork != null) {
                Intent toDetailIntent = new Intent(context, NewHomeWorkDetailActivity.class);
                toDetailIntent.putExtra("HomeWork", homeWork);
                startActivityForResult(toDetailIntent, 1000);
            }
        }
    }

    @Subscribe
    public void onEvent(NewHWSubjectSource hwSubjectSource) {
        // A subject change reloads page 1, as a pull-down does.
        onRefresh(refreshLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including a return from the detail screen, reloads page 1, so changes made
        // elsewhere show up.
        onRefresh(refreshLayout);
    }

}
