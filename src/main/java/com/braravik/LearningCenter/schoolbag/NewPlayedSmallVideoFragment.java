/*
 * Lists small videos for NewSmallVideoNameActivity.knowledgeId, with pull-to-refresh and load-more
 * paging. initViews sends the first page request. onRefresh restarts at page 1, and onLoadMore
 * asks for the next page. All requests go through requestSmallVideos, whose callbacks rebuild
 * smallVideoList, close the refresh indicators and swap in an empty-state header or a no-more-data
 * footer. The loadingMore flag, shared between the gestures and the callbacks, chooses append or
 * replace and decides whether a failure rolls back pageNo. Tapping a row opens
 * NewSmallVideoDetailActivity for that video.
 */
package com.braravik.LearningCenter.schoolbag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;
import com.braravik.LearningCenter.schoolbag.adapter.SmallVideoAdapter;
import com.braravik.LearningCenter.schoolbag.data.NewSmallVideo;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;

import java.util.LinkedList;
import java.util.List;

public class NewPlayedSmallVideoFragment extends AbstractFragment implements AdapterView
        .OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {
    private PullableListView listView;
    private PullToRefreshLayoutUpDown refreshLayout;
    /**
     * Pages start at 1. Refresh resets to 1, and each load-more advances by one before requesting;
     * a load-more that fails goes back by one, so the next one asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Set by onLoadMore and cleared only by onRefresh; callbacks read it to choose between
     * appending to and replacing the list.
     */
    private boolean loadingMore = false;
    /**
     * The one list handed to the adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<NewSmallVideo> smallVideoList;
    private SmallVideoAdapter adapter;

    /**
     * Inflated on the first response with code 0 that is not a load-more with data, and shown as a
     * list header until the next successful response removes it.
     */
    private View emptyView;

    /**
     * The no-more-data footer, inflated once and attached when a load-more with data returns code
     * 0.
     */
    private View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void initWhenLoaded() {
        initViews();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_homework_kinds_of_select;
    }

    private void initViews() {
        // onRefresh clears this list, so it depends on initViews having run first.
        smallVideoList = new LinkedList<>();
        listView = (PullableListView)view.findViewById(R.id.list_view_homework_kinds_of_select);
        this.refreshLayout = (PullToRefreshLayoutUpDown)view.findViewById(R.id
                .ptrf_homework_kinds_of_select);
        this.refreshLayout.setOnRefreshListener(this);

        // Status is always 1 and the knowledge id is read from a static field of
        // NewSmallVideoNameActivity.
        requestSmallVideos(1, NewSmallVideoNameActivity.knowledgeId, pageNo);

        adapter = new SmallVideoAdapter<>(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Clearing loadingMore makes the next successful response replace the list instead of
        // appending to it.
        this.loadingMore = false;
        this.pageNo = 1;
        this.smallVideoList.clear();
        requestSmallVideos(1, NewSmallVideoNameActivity.knowledgeId, pageNo);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        this.loadingMore = true;
        pageNo += 1;
        requestSmallVideos(1, NewSmallVideoNameActivity.knowledgeId, pageNo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the adapter has no rows.
        if (this.adapter.getCount() == 0) {
            return;
        }

        // With a footer attached, a tap on the last visible position counts as a tap on the
        // footer. Example: ten rows plus a footer all on screen, so position 10 is the footer and
        // is ignored.
        if (this.listView.getFooterViewsCount() != 0 && position == this.listView
                .getLastVisiblePosition()) {
            return;
        }

        NewSmallVideo smallVideo = (NewSmallVideo)this.adapter.getItem(position);

        // 打开详情
        Intent toDetailIntent = new Intent(this.context,NewSmallVideoDetailActivity.class);
        // Putting the NewSmallVideo into the Intent depends on it being accepted by putExtra as
        // Serializable or Parcelable.
        toDetailIntent.putExtra("SmallVideo",smallVideo);


        this.startActivity(toDetailIntent);

    }



    /**
     * Each request shows the wait dialog, and handleComplete hides it. Note that getSmallVideos
     * takes its arguments as page, knowledge id, status.
     */
    private void requestSmallVideos(Integer status, Integer knowledgeId, int pageNo) {
        ViewUtils.showWaitDialog(context);

        AnswerCardRequest.getSmallVideos(
                pageNo, knowledgeId, status,
                new ApiCallbacks.ResponseListener() {
                    @Override
                    public void onUIResponse(JSONObject response) {
                        // onUIResponse runs handleComplete, which deals with the dialog and
                        // indicators, while onDataResponse runs handleSuccess, which updates the
                        // list.
                        handleComplete(response);
                    }

                    @Override
                    public void onDataResponse(JSONObject response) {
                        handleSuccess(response);
                    }

                    @Override
                    public boolean validate(JSONObject response) {
                        return response.getIntValue("code") == 1;
                    }

                    public void handleSuccess(JSONObject response) {
                        if (response != null) {
                            // A successful response first removes any empty-state header and
                            // no-more footer left by an earlier code-0 response.
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.removeHeaderView(emptyView);
                            }
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                            }
                            List<NewSmallVideo> allSVListData = new LinkedList<>();
                            // Each element of "content" is deserialized through a JSON string
                            // round trip into a NewSmallVideo.
                            JSONArray array = response.getJSONArray("content");
                            for (int i = 0; i < array.size(); i++) {

                                JSONObject smallVideoData = array.getJSONObject(i);
                                NewSmallVideo smallVideo = JSONObject.parseObject
                                        (smallVideoData.toJSONString(), NewSmallVideo.class);

                                allSVListData.add(smallVideo);

                            }
                            // A refresh replaces the list and a load-more appends to it. Example:
                            // page 1 returns 10 videos and a load-more on page 2 returns 10 more,
                            // giving 20 rows.
                            if (!loadingMore) {
                                smallVideoList.clear();
                            }
                            smallVideoList.addAll(allSVListData);
                            adapter.setData(smallVideoList);
                        }
                    }

                    public void handleComplete(JSONObject networkData) {
                        ViewUtils.hideWaitDialog();
                        // 0：成功，1：失败
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    }

                    @Override
                    @SuppressLint("InflateParams")
                    public void onFailResponse(JSONObject response) {
                        // The base handling runs first, then the code decides what the list shows.
                        NewPlayedSmallVideoFragment.super.onFailResponse(response);
                        int responseCode = response.getIntValue("code");
                        switch (responseCode) {
                            // Code 0 means the page has no data. During a load-more with rows
                            // present, the no-more footer is shown. Otherwise the list is emptied
                            // and the empty header with sv_no_search_text is shown. Example: a
                            // refresh that returns code 0 clears all rows and shows the header.
                            case 0:
                                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                                if (loadingMore && smallVideoList.size() > 0) {
                                    if (footerView == null) {
                                        footerView = LayoutInflater.from(context).inflate(R
                                                .layout.layout_refresh_no_more_data, null);
                                    }
                                    // The footer is removed before it is added, so the same view
                                    // is never attached twice.
                                    if (listView.getFooterViewsCount() != 0) {
                                        listView.removeFooterView(footerView);
                                    }
                                    listView.addFooterView(footerView);
                                } else {
                                    if (listView.getFooterViewsCount() != 0) {
                                        listView.removeFooterView(footerView);
                                    }
                                    if (smallVideoList.size() > 0) {
                                        smallVideoList.clear();
                                        adapter.setData(smallVideoList);
                                    }
                                    if (emptyView == null) {
                                        emptyView = LayoutInflater.from(context).inflate(R
                                                .layout.layout_homework_empty_no_data, null);
                                        ((TextView)emptyView.findViewById(R.id
                                                .tv_homework_no_data_tip_text)).setText(R.string
                                                .sv_no_search_text);
                                    }
                                    // The header gets the same remove-then-add so repeated code-0
                                    // responses keep only one copy.
                                    if (listView.getHeaderViewsCount() != 0) {
                                        listView.removeHeaderView(emptyView);
                                    }
                                    listView.addHeaderView(emptyView);
                                }
                                break;
                            default:
                                // Any other code is a failure: the load-more page number is
                                // stepped back and both indicators end in FAIL.
                                if (loadingMore) {
                                    NewPlayedSmallVideoFragment.this.pageNo--;
                                }
                                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NewPlayedSmallVideoFragment.super.onErrorResponse(error);
                        // Network errors get the same page rollback as failed codes.
                        if (loadingMore) {
                            NewPlayedSmallVideoFragment.this.pageNo--;
                        }
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, clearing the list and any load-more progress.
        onRefresh(refreshLayout);
    }
}
