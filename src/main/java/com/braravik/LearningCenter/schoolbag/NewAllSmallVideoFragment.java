/*
 * Shows a paged, pull-to-refresh list of small videos for the knowledge point in
 * NewSmallVideoNameActivity.knowledgeId, and opens a detail screen for a tapped row. initView
 * requests page 1 right away. After that, a pull-down runs onRefresh and a pull-up runs
 * onLoadMore, and both go through loadSmallVideos with a null status. Replies with code 1 fill
 * smallVideoList and the adapter, appending while loadingMore is set. Code 0 is treated as the end
 * of the data, and other codes or network errors mark the indicators as failed.
 */
package com.braravik.LearningCenter.schoolbag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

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
import com.braravik.LearningCenter.schoolbag.adapter.SmallVideoAdapter;
import com.braravik.LearningCenter.schoolbag.data.NewSmallVideo;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * 全部小视频 Fragment
 */
public class NewAllSmallVideoFragment extends AbstractFragment implements AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {

    private PullToRefreshLayoutUpDown refreshLayout;
    private PullableListView listView;

    private List<NewSmallVideo> smallVideoList;
    private SmallVideoAdapter smallVideoAdapter;

    /**
     * Pages are 1-based. onRefresh resets this to 1, and onLoadMore advances it before the
     * request; a load-more that fails goes back one page, so the next one asks for it again.
     */
    private int pageNo = 1;
    /**
     * Set by onLoadMore and cleared by onRefresh. It decides between appending and replacing rows,
     * whether an end-of-data reply adds the footer, and whether a failure steps pageNo back.
     */
    private boolean loadingMore = false;
    /**
     * Inflated on the first end-of-data load-more and then reused, so removeFooterView finds the
     * attached copy.
     */
    private View footerView;

    @Override
    public void initWhenLoaded() {
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_homework_kinds_of_select;
    }

    private void initView() {
        smallVideoList = new LinkedList<>();
        listView = (PullableListView) view.findViewById(R.id.list_view_homework_kinds_of_select);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_homework_kinds_of_select);
        refreshLayout.setOnRefreshListener(this);
        // Loading starts here, with pageNo still at 1 and status passed as null.
        loadSmallVideos(null, NewSmallVideoNameActivity.knowledgeId, pageNo);

        smallVideoAdapter = new SmallVideoAdapter<>(context);
        listView.setAdapter(smallVideoAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Resets to page 1 in replace mode and empties the rows before the reply arrives.
        this.loadingMore = false;
        pageNo = 1;
        smallVideoList.clear();
        loadSmallVideos(null, NewSmallVideoNameActivity.knowledgeId, pageNo);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Example: after pages 1 and 2 are listed, pageNo becomes 3 and the reply's rows are
        // appended.
        loadingMore = true;
        pageNo++;
        loadSmallVideos(null, NewSmallVideoNameActivity.knowledgeId, pageNo);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap on the last visible position while the footer is attached is taken as a tap on the
        // footer and ignored.
        if (listView.getFooterViewsCount() != 0 && position == listView.getLastVisiblePosition()) {
            return;
        }
        NewSmallVideo smallVideo = (NewSmallVideo) smallVideoAdapter.getItem(position);
        Intent toDetailIntent = new Intent(context, NewSmallVideoDetailActivity.class);
        toDetailIntent.putExtra("SmallVideo", smallVideo);
        // Started without a request code, so no result comes back to this fragment.
        startActivity(toDetailIntent);
    }

    private void loadSmallVideos(Integer status, Integer knowledgeId, int pageNo) {
        ViewUtils.showWaitDialog(context);
        AnswerCardRequest.getSmallVideos(pageNo, knowledgeId, status, new ApiCallbacks.ResponseListener() {
            @Override
            public boolean validate(JSONObject data) {
                // Only code 1 counts as success. Any other code goes to onFailResponse.
                return data.getIntValue("code") == 1;
            }

            @Override
            public void onUIResponse(JSONObject o) {
                handleFinish(o);
            }

            @Override
            public void onDataResponse(JSONObject o) {
                // The data callback fills the list, while onUIResponse above only closes the
                // dialog and the indicators.
                handleSuccess(o);
            }

            public void handleSuccess(JSONObject data) {
                if (data != null) {
                    // The footer is taken down on every successful page. An empty page with code 1
                    // still clears the rows unless a load-more is running.
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                    List<NewSmallVideo> allSVListData = new LinkedList<>();
                    JSONArray content = data.getJSONArray("content");
                    for (int i = 0; i < content.size(); i++) {
                        JSONObject smallVideobj = content.getJSONObject(i);
                        // Each item is turned back into a JSON string and parsed into a
                        // NewSmallVideo by fastjson.
                        NewSmallVideo smallVideo = JSONObject.parseObject(smallVideobj.toJSONString(),
                                NewSmallVideo.class);
                        allSVListData.add(smallVideo);
                    }
                    if (!loadingMore) {
                        smallVideoList.clear();
                    }
                    smallVideoList.addAll(allSVListData);
                    smallVideoAdapter.setData(smallVideoList);
                }
            }

            public void handleFinish(JSONObject data) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
            }

            @Override
            @SuppressLint("InflateParams")
            public void onFailResponse(JSONObject response) {
                NewAllSmallVideoFragment.super.onFailResponse(response);
                int code = response.getIntValue("code");
                // Code 0 is handled as no more data. Both indicators end as succeeded and pageNo
                // is not stepped back, so after a pull-up to page 3 the next pull-up asks for page
                // 4.
                if (code == 0) {
                    refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    // The footer appears only for a load-more when rows are already listed.
                    if (loadingMore && smallVideoList.size() > 0) {
                        if (footerView == null) {
                            footerView = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.layout_refresh_no_more_data, null);
                        }
                        // Removing before adding keeps at most one copy of the footer attached.
                        if (listView.getFooterViewsCount() != 0) {
                            listView.removeFooterView(footerView);
                        }
                        listView.addFooterView(footerView);
                    }
                } else {
                    // Any other code undoes the load-more step, e.g. pageNo 3 goes back to 2. A
                    // refresh stays at page 1.
                    if (loadingMore) {
                        NewAllSmallVideoFragment.this.pageNo--;
                    }
                    refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                    refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, the indicators change and a load-more goes back one page. The
                // current rows and footer stay as they are.
                NewAllSmallVideoFragment.super.onErrorResponse(volleyError);
                if (loadingMore) {
                    NewAllSmallVideoFragment.this.pageNo--;
                }
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only delegates. This fragment registers with no event bus, so there is nothing to
        // unregister.
        super.onDestroy();
    }
}
