/*
 * Shows a paged, pull-to-refresh list of homework fetched with status 1 and, when one is set, the
 * subject in NewSchoolBagFragment.selectedSubjectId. onRefresh resets to page 1 and onLoadMore
 * advances pageNo, and both call loadHomeWorks. Its callback either fills homeWorkList through the
 * adapter or swaps in an empty-state header or a no-more footer. A pull-down, a tap on the
 * network-error header, an EventBus NewHWSubjectSource event and every onResume all go through
 * onRefresh. Tapping an item opens NewHomeWorkDetailActivity for that homework.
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

public class NewUnCorrectHomeWorkFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayoutUpDown.OnRefreshListener {

    private PullToRefreshLayoutUpDown refreshLayout;
    private PullableListView listView;
    private HomeWorkAdapter homeWorkAdapter;
    private List<NewHomeWork> homeWorkList;
    /**
     * Single instances reused across loads. emptyHeaderView holds either the no-data layout or the
     * network-error layout, whichever was inflated last.
     */
    private View emptyHeaderView, noMoreFooterView;

    /**
     * One-based page number of the latest request. onRefresh resets it to 1.
     */
    private int pageNo = 1;
    private boolean isRefreshing = false;
    /**
     * True from a pull-up until the next pull-down. It decides whether a page appends to
     * homeWorkList, and whether an empty page means the end of the data or no data at all.
     */
    private boolean isLoadingMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life so NewHWSubjectSource events reach onEvent. It
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWhenLoaded() {
        // Views are bound only once the base class reports its layout loaded, since initViews
        // reads the inherited view field.
        initViews();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_homework_kinds_of_select;
    }

    private void initViews() {
        homeWorkList = new LinkedList<>();

        listView = (PullableListView) view.findViewById(R.id.list_view_homework_kinds_of_select);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_homework_kinds_of_select);
        refreshLayout.setOnRefreshListener(this);
        homeWorkAdapter = new HomeWorkAdapter(context);
        listView.setAdapter(homeWorkAdapter);
        listView.setOnItemClickListener(this);
    }

    private void loadHomeWorks(Integer subjectId, int pageNo) {
        // Closed again by finishLoading when data arrives or by onErrorResponse on a network
        // error.
        ViewUtils.showWaitDialog(context);
        Map<String, String> params = new HashMap<>();
        // Every value is sent as a string, so page 2, for example, goes as "2".
        params.put("pageNo", String.valueOf(pageNo));
        params.put("status", String.valueOf(1));
        // A null subject id leaves out the filter, so homework of all subjects is requested.
        if (subjectId != null)
            params.put("subjectId", String.valueOf(subjectId));

        StudyTaskManager.findHomeWorkByConditions(params, new ApiCallbacks.ResponseListener() {

            @Override
            public void onDataResponse(JSONObject o) {
                // The callbacks split the work here: the data callback only ends the loading
                // state, while the UI callback renders.
                finishLoading(o);
            }

            @Override
            @SuppressLint("InflateParams")
            public void onUIResponse(JSONObject o) {
                showHomeWorks(o);
            }

            @SuppressLint("InflateParams")
            public void showHomeWorks(JSONObject data) {
                if (data != null) {
                    // Any header or footer from an earlier load comes down first, so each outcome
                    // below starts from a bare list.
                    if (listView.getHeaderViewsCount() != 0) {
                        listView.removeHeaderView(emptyHeaderView);
                    }
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(noMoreFooterView);
                    }
                    List<NewHomeWork> allHWListData = new LinkedList<>();
                    JSONArray content = data.getJSONArray("content");
                    if (content.size() > 0) {
                        for (int i = 0; i < content.size(); i++) {
                            JSONObject homeWorkObj = content.getJSONObject(i);
                            NewHomeWork homeWork = JSONObject.parseObject(homeWorkObj.toJSONString(), NewHomeWork.class);
                            allHWListData.add(homeWork);
                        }
                        if (isRefreshing)
                            homeWorkList.clear();
                        // A page fetched during a pull-up is appended, and any other load replaces
                        // the list. For example, 10 items on page 1 and then 5 on page 2 leave 15
                        // rows.
                        if (!isLoadingMore) {
                            homeWorkList.clear();
                        }
                        homeWorkList.addAll(allHWListData);
                        homeWorkAdapter.setData(homeWorkList);
                    } else {
                        // 数据为空
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        // Both gestures end as success because an empty page is still a valid
                        // reply.
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        // An empty page on pull-up with rows already shown marks the end of the
                        // data. The rows stay, and the no-more footer, inflated on first use, is
                        // attached once.
                        if (isLoadingMore && homeWorkList.size() > 0) {
                            if (noMoreFooterView == null)
                                noMoreFooterView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_no_more_data, null);
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(noMoreFooterView);
                            }
                            listView.addFooterView(noMoreFooterView);
                        } else {
                            // Otherwise the segment has no homework at all, so any stale rows are
                            // dropped and the empty header takes their place.
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(noMoreFooterView);
                            }
                            if (homeWorkList.size() > 0) {
                                homeWorkList.clear();
                                homeWorkAdapter.setData(homeWorkList);
                            }
                            // The tip text is chosen only when the header is inflated, so later
                            // empty results keep that text. The network-error path shares this
                            // field: each path inflates its own layout when it holds the other.
                            if (emptyHeaderView == null || emptyHeaderView.findViewById(R.id.tv_homework_no_data_tip_text) == null) {
                                emptyHeaderView = LayoutInflater.from(context)
                                        .inflate(R.layout.layout_homework_empty_no_data, null);
                                TextView tvEmptyTip = (TextView) emptyHeaderView.findViewById(R.id.tv_homework_no_data_tip_text);
                                if (NewSchoolBagFragment.subjectFiltered)
                                    tvEmptyTip.setText(R.string.hw_no_search_text);
                                else if (NewAllHomeWorkFragment.loaded)
                                    tvEmptyTip.setText(R.string.hw_no_search_text);
                                else tvEmptyTip.setText(R.string.course_no_homework_text);
                            }
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.removeHeaderView(emptyHeaderView);
                            }
                            // Removed just before, so the header is attached exactly once.
                            listView.addHeaderView(emptyHeaderView);
                        }
                    }
                }
            }

            // A refreshFinish or loadMoreFinish value of 0 ends the pull gesture as a success.
            // onFailResponse and the network error path pass 1.
            public void finishLoading(JSONObject data) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // The base fragment handles the server's failure reply, and both gestures then end
                // as failed.
                NewUnCorrectHomeWorkFragment.super.onFailResponse(response);
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
            }
        }, new Response.ErrorListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onErrorResponse(VolleyError volleyError) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                // A network error replaces the whole list with the error header, dropping the
                // footer and the rows of earlier loads.
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(noMoreFooterView);
                }
                if (homeWorkList.size() > 0) {
                    homeWorkList.clear();
                    homeWorkAdapter.setData(homeWorkList);
                }
                if (emptyHeaderView == null || emptyHeaderView.findViewById(R.id.tv_no_data_tip_text) == null) {
                    // A no-data header shown before is taken down and replaced.
                    if (listView.getHeaderViewsCount() != 0) {
                        listView.removeHeaderView(emptyHeaderView);
                    }
                    emptyHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                    ((ImageView) emptyHeaderView.findViewById(R.id.iv_course_arrangement_class_is_empty)).setImageResource(R.drawable.imported_layers);
                    ((TextView) emptyHeaderView.findViewById(R.id.tv_no_data_tip_text)).setText(R.string.network_is_worry_text);
                    RelativeLayout rlNoDataContainer = (RelativeLayout) emptyHeaderView.findViewById(R.id.rl_no_data_empty_container);
                    rlNoDataContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the error header reloads page 1 for the current segment, as
                            // a pull-down does.
                            onRefresh(refreshLayout);
                        }
                    });
                }
                if (listView.getHeaderViewsCount() != 0) {
                    listView.removeHeaderView(emptyHeaderView);
                }
                listView.addHeaderView(emptyHeaderView);
            }

        });

    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Resets paging state before the request so showHomeWorks treats the reply as a
        // replacement. The list is emptied at once rather than when the reply arrives.
        isLoadingMore = false;
        pageNo = 1;
        homeWorkList.clear();
        // The static selection in NewSchoolBagFragment is read at request time, so the latest
        // subject choice applies.
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, pageNo);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        isLoadingMore = true;
        // The page number is raised before the request, so after pages 1 and 2 a pull-up asks for
        // page 3.
        pageNo++;
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, pageNo);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // There is nothing to open while the adapter is empty, since only the empty header can be
        // tapped then.
        if (homeWorkAdapter.getCount() == 0)
            return;
        // Ignore clicks on the "no more data" footer
        if (listView.getFooterViewsCount() == 0 || position != listView.getLastVisiblePosition()) {
            // The empty header is shown only when the adapter is empty, so here the click position
            // indexes the adapter directly.
            NewHomeWork homeWork = (NewHomeWork) homeWorkAdapter.getItem(position);
            if (homeWork != null) {
                Intent toDetailIntent = new Intent(context, NewHomeWorkDetailActivity.class);
                toDetailIntent.putExtra("HomeWork", homeWork);
                // Opened with request code 1000.
                startActivityForResult(toDetailIntent, 1000);
            }
        }
    }

    /**
     * EventBus calls this for each posted NewHWSubjectSource while the fragment is registered.
     */
    @Subscribe
    public void onEvent(NewHWSubjectSource hwSubjectSource) {
        // Loads page 1 for the current segment, as a pull-down does.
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
        // Fetches page 1 afresh whenever the fragment comes back to the foreground, such as after
        // the detail screen closes.
        onRefresh(refreshLayout);
    }
}
