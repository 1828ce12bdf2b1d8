/*
 * Shows a paged, pull-to-refresh list of homework for the subject held in
 * NewSchoolBagFragment.selectedSubjectId, and opens a detail screen when a row is tapped. Every
 * reload goes through onRefresh, which resets to page 1 and calls loadHomeWorks. It is triggered
 * by a pull-down, by each onResume, by a NewHWSubjectSource event on EventBus and by tapping the
 * network-error view. onLoadMore asks for the next page and sets loadingMore, which tells the
 * reply handler to append rather than replace. The reply handlers share homeWorkList, the adapter
 * and two reusable views: a no-more-data footer and an emptyView header that holds either the
 * empty-result layout or the network-error layout.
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
 * 全部作业页面
 */
public class NewAllHomeWorkFragment extends AbstractFragment implements AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {

    /**
     * onRefresh resets it to 1 and onLoadMore increments it before the request; no reply handler
     * here changes it back.
     */
    private int pageNo = 1; // 作业的从1开始
    private PullToRefreshLayoutUpDown refreshLayout;
    private PullableListView listView;
    /**
     * Header placed above the rows when there is nothing to list. It holds whichever of the two
     * empty layouts was inflated last, and the handlers tell them apart by which tip TextView id
     * it contains.
     */
    private View emptyView;

    private List<NewHomeWork> homeWorkList;
    private HomeWorkAdapter homeWorkAdapter;
    private boolean refreshing = false;
    /**
     * Set by onLoadMore and cleared by onRefresh. While it is set, a page with rows is appended,
     * and an empty page adds the footer instead of the empty view.
     */
    private boolean loadingMore = false;
    /**
     * Inflated on the first empty load-more page and then reused, so removing it by reference
     * finds the attached copy.
     */
    private View footerView;

    /**
     * Static, so it is shared by every instance. It is set true when a page with rows arrives and
     * false when the empty-result view is shown.
     */
    public static boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives subject changes for
        // the whole life of the fragment, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWhenLoaded() {
        // Only wires up the views; no request is sent here, and loading starts through onRefresh.
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_homework_kinds_of_select;
    }

    private void initView() {
        // The list is created here, so onRefresh and the reply handlers expect initView to have
        // run before them.
        homeWorkList = new LinkedList<>();
        listView = (PullableListView) view.findViewById(R.id.list_view_homework_kinds_of_select);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_homework_kinds_of_select);
        refreshLayout.setOnRefreshListener(this);

        homeWorkAdapter = new HomeWorkAdapter(context);
        listView.setAdapter(homeWorkAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Clearing loadingMore makes the next reply replace the rows. The list is also emptied
        // now, before the reply arrives.
        this.loadingMore = false;
        pageNo = 1;
        homeWorkList.clear();
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, pageNo);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // pageNo is advanced before the request, e.g. from 1 to 2, so page 2 is asked for and its
        // rows are appended.
        loadingMore = true;
        pageNo++;
        loadHomeWorks(NewSchoolBagFragment.selectedSubjectId, pageNo);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Nothing is opened while the adapter has no rows, such as when only the empty header is
        // shown.
        if (homeWorkAdapter.getCount() == 0) {
            return;
        }
        // A tap on the last visible position while the no-more-data footer is attached is taken as
        // a tap on the footer and ignored.
        if (listView.getFooterViewsCount() != 0 && position == listView.getLastVisiblePosition()) {
            return;
        }
        NewHomeWork homeWork = (NewHomeWork) homeWorkAdapter.getItem(position);
        if (homeWork != null) {
            Intent toDetailIntent = new Intent(context, NewHomeWorkDetailActivity.class);
            toDetailIntent.putExtra("HomeWork", homeWork);
            startActivityForResult(toDetailIntent, 1000);
        }
    }

    /**
     * Shows the wait dialog and requests one page. A null subjectId leaves the key out of the
     * parameters. Example: subjectId 7 and pageNo 2 send pageNo "2" and subjectId "7" as strings.
     */
    private void loadHomeWorks(Integer subjectId, int pageNo) {
        ViewUtils.showWaitDialog(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        if (subjectId != null) {
            params.put("subjectId", String.valueOf(subjectId));
        }
        StudyTaskManager.findHomeWorkByConditions(params, new ApiCallbacks.ResponseListener() {
            @Override
            public void onDataResponse(JSONObject o) {
                // The data callback only closes the dialog and the indicators; all list and view
                // changes happen in onUIResponse.
                handleFinish(o);
            }

            @Override
            @SuppressLint("InflateParams")
            public void onUIResponse(JSONObject o) {
                handleSuccess(o);
            }

            @SuppressLint("InflateParams")
            public void handleSuccess(JSONObject data) {
                // A null body changes nothing on screen.
                if (data != null) {
                    // Any header and footer left from an earlier reply are taken down first, so
                    // each reply rebuilds them from scratch.
                    if (listView.getHeaderViewsCount() != 0) {
                        listView.removeHeaderView(emptyView);
                    }
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                    List<NewHomeWork> allHWListData = new LinkedList<NewHomeWork>();
                    JSONArray content = data.getJSONArray("content");
                    if (content.size() > 0) {
                        for (int i = 0; i < content.size(); i++) {
                            JSONObject homeWorkObj = content.getJSONObject(i);
                            // Each item is turned back into a JSON string and parsed into a
                            // NewHomeWork by fastjson.
                            NewHomeWork homeWork = JSONObject.parseObject(homeWorkObj.toJSONString(), NewHomeWork.class);
                            allHWListData.add(homeWork);
                        }
                        if (refreshing) {
                            homeWorkList.clear();
                        }
                        // On a refresh or a first load the old rows are replaced; on a load-more
                        // the new page is appended after them.
                        if (!loadingMore) {
                            homeWorkList.clear();
                        }
                        homeWorkList.addAll(allHWListData);
                        homeWorkAdapter.setData(homeWorkList);
                        loaded = true;
                    } else {
                        // An empty page also ends both indicators here.
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        // An empty page after a load-more, with rows already shown, is treated as
                        // the end of the data. Example: page 3 returns no items while 40 rows are
                        // listed, so the 40 rows stay and the footer appears below them.
                        if (loadingMore && homeWorkList.size() > 0) {
                            if (footerView == null) {
                                footerView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_no_more_data, null);
                            }
                            // Removing before adding keeps at most one copy of the footer
                            // attached.
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                            }
                            listView.addFooterView(footerView);
                        } else {
                            // 重新布局 显示空页面
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                            }
                            // Otherwise, e.g. when page 1 of a refresh comes back empty, the rows
                            // are cleared so that only the empty view shows.
                            if (homeWorkList.size() > 0) {
                                homeWorkList.clear();
                                homeWorkAdapter.setData(homeWorkList);
                            }
                            // This path and the network-error path share emptyView; each inflates
                            // its own layout when the field holds none or the other one.
                            if (emptyView == null || emptyView.findViewById(R.id.tv_homework_no_data_tip_text) == null) {
                                emptyView = LayoutInflater.from(context).inflate(R.layout.layout_homework_empty_no_data, null);
                                TextView textView = (TextView) emptyView.findViewById(R.id.tv_homework_no_data_tip_text);
                                textView.setText(R.string.course_no_homework_text);
                            }
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.removeHeaderView(emptyView);
                            }
                            listView.addHeaderView(emptyView);
                            loaded = false;
                        }
                    }
                }
            }

            // Runs for every successful reply, just before onUIResponse, and ends the dialog and
            // both indicators with 0.
            public void handleFinish(JSONObject data) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // The base fragment's failure handling runs first. Then both indicators end as
                // failed, while the rows, header and footer stay unchanged.
                NewAllHomeWorkFragment.super.onFailResponse(response);
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
            }

        }, new Response.ErrorListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the rows are dropped and the network-error view is shown in
                // their place.
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(footerView);
                }
                if (homeWorkList.size() > 0) {
                    homeWorkList.clear();
                    homeWorkAdapter.setData(homeWorkList);
                }
                if (emptyView == null || emptyView.findViewById(R.id.tv_no_data_tip_text) == null) {
                    // An empty-result header shown before is taken down and replaced.
                    if (listView.getHeaderViewsCount() != 0) {
                        listView.removeHeaderView(emptyView);
                    }
                    // The network-error layout is inflated only when the field is empty or holds
                    // the empty-result layout. An error view that is already inflated is reused
                    // along with its click listener.
                    emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                    ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_course_arrangement_class_is_empty);
                    imageView.setImageResource(R.drawable.imported_layers);
                    TextView textView = (TextView) emptyView.findViewById(R.id.tv_no_data_tip_text);
                    textView.setText(R.string.network_is_worry_text);
                    RelativeLayout rlNoDataContainer = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data_empty_container);
                    rlNoDataContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry reloads page 1, as a pull-down does.
                            onRefresh(refreshLayout);
                        }
                    });
                }
                // Removing before adding keeps a single header even when this view is already
                // attached.
                if (listView.getHeaderViewsCount() != 0) {
                    listView.removeHeaderView(emptyView);
                }
                listView.addHeaderView(emptyView);
            }
        });
    }

    @Subscribe
    public void onEvent(NewHWSubjectSource hwSubjectSource) {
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
        // Every return to the fragment reloads page 1, so pages added by load-more are dropped and
        // the list starts over.
        onRefresh(refreshLayout);
    }
}
