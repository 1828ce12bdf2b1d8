/*
 * Lists small videos for the knowledge point in NewSmallVideoNameActivity.knowledgeId, one page
 * per request, in a pull-to-refresh list. Every load goes through loadSmallVideos with status 0.
 * initViews requests page 1 itself, onRefresh and onResume start again at page 1, and onLoadMore
 * requests the next page. Replies with code 1 reach onDataResponse, which fills or extends
 * smallVideoList, while onFailResponse treats code 0 as an empty result and any other code as an
 * error. smallVideoList, currentPage and loadingMore are shared by these paths, and tapping a row
 * opens its detail screen.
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

public class NewUnplaySmallVideoFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayoutUpDown.OnRefreshListener {
    /**
     * Rows shown by the adapter. The same list is handed to setData each time, and it is cleared
     * on refresh.
     */
    private List<NewSmallVideo> smallVideoList;

    private SmallVideoAdapter smallVideoAdapter;
    private PullToRefreshLayoutUpDown refreshLayout;
    /**
     * Empty-result header, inflated once with the no-video text and reused for every later empty
     * result.
     */
    private View emptyView;
    private PullableListView listView;
    /**
     * "No more data" footer, inflated on the first empty load-more page and reused after that.
     */
    private View footerView;

    //标识当前页
    private int currentPage = 1;
    /**
     * Set by onLoadMore and cleared by onRefresh. It decides whether a page appends or replaces,
     * whether an empty result gets the footer or the header, and whether a failed request moves
     * currentPage back.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    private void initViews() {

        smallVideoList = new LinkedList<>();

        listView = (PullableListView) view.findViewById(R.id.list_view_homework_kinds_of_select);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_homework_kinds_of_select);
        refreshLayout.setOnRefreshListener(this);

        // The adapter is created before the first request starts but attached to the list after
        // it. Rows reach it through setData when the reply arrives.
        smallVideoAdapter = new SmallVideoAdapter<>(getActivity());
        // Requests page 1 for status 0 and the current knowledge point as soon as the views exist.
        loadSmallVideos(0,NewSmallVideoNameActivity.knowledgeId,currentPage);
        listView.setAdapter(smallVideoAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {

        loadingMore = false;
        currentPage = 1;
        smallVideoList.clear();
        loadSmallVideos(0,NewSmallVideoNameActivity.knowledgeId,currentPage);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        loadingMore = true;
        // The page number advances before the request. It goes back one page when the request
        // fails, but not when the page is empty.
        currentPage++;
        loadSmallVideos(0,NewSmallVideoNameActivity.knowledgeId,currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty adapter opens nothing. While a footer is attached, the last visible position is
        // skipped because it is taken to be the footer.
        if (smallVideoAdapter.getCount() != 0 && (listView.getFooterViewsCount() == 0 || position != listView.getLastVisiblePosition())) {
            NewSmallVideo smallVideo = (NewSmallVideo) smallVideoAdapter.getItem(position);

            Intent toDetailIntent = new Intent(getActivity(), NewSmallVideoDetailActivity.class);
            toDetailIntent.putExtra("SmallVideo",smallVideo);
            // Started without a request code, so the only update on return from the detail screen
            // is the reload in onResume.
            startActivity(toDetailIntent);
        }
    }

    /**
     * status and knowledgeId go to the request unchanged. pageNo starts at 1.
     */
    private void loadSmallVideos(Integer status, Integer knowledgeId, int pageNo) {

        // Dismissed in finishLoading after a successful reply.
        ViewUtils.showWaitDialog(getActivity());
        // The arguments go to the helper in its own order: page, knowledge id, status.
        AnswerCardRequest.getSmallVideos(pageNo, knowledgeId, status, new ApiCallbacks.ResponseListener() {
                    @Override
                    public void onUIResponse(JSONObject rawResponse) {
                        // After a successful page, dismisses the loading dialog and ends both
                        // indicators with 0. Error codes end them with 1 in onFailResponse.
                        finishLoading(rawResponse);
                    }

                    @Override
                    public void onDataResponse(JSONObject response) {
                        // 加载数据
                        if (null != response) {

                            // The header and footer come off before parsing, so a successful page
                            // never shows them over its rows.
                            if (listView.getHeaderViewsCount() != 0){
                                listView.removeHeaderView(emptyView);
                            }

                            if (listView.getFooterViewsCount() != 0){
                                listView.removeFooterView(footerView);
                            }
                            List<NewSmallVideo> allSVListData = new LinkedList<>();
                            JSONArray content = response.getJSONArray("content");

                            // A successful empty "content" array leaves the list as it was. Empty
                            // and end-of-list handling lives in onFailResponse under code 0.
                            if (content.size() > 0) {

                                for (int i = 0; i < content.size(); i++) {
                                    JSONObject smallVideoObj = content.getJSONObject(i);

                                    NewSmallVideo smallVideo = JSONObject.parseObject(smallVideoObj.toJSONString(), NewSmallVideo.class);

                                    allSVListData.add(smallVideo);
                                }

                                // A refresh replaces the rows with the new page, and a load-more
                                // appends it. For example, 8 videos on page 1 and 8 on page 2 give
                                // 16 rows.
                                if (!loadingMore) {
                                    smallVideoList.clear();
                                }

                                smallVideoList.addAll(allSVListData);

                                smallVideoAdapter.setData(smallVideoList);

                            }
                        }
                    }

                    public void finishLoading(JSONObject response) {
                        ViewUtils.hideWaitDialog();
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    }

                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        // Only code 1 counts as success; every other code goes to onFailResponse.
                        return rawResponse.getIntValue("code")==1;
                    }

                    @Override
                    @SuppressLint("InflateParams")
                    public void onFailResponse(JSONObject rawResponse) {
                        NewUnplaySmallVideoFragment.super.onFailResponse(rawResponse);

                        // Code 0 counts as an empty result and ends the indicators with SUCCEED.
                        // Any other code counts as an error.
                        int code = rawResponse.getIntValue("code");
                        switch (code){
                            case 0:
                                //没有数据处理
                                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);

                                // An empty load-more after rows are shown marks the end: the rows
                                // stay and the footer is added. With 16 rows and an empty page 3,
                                // currentPage stays 3 and the next load-more asks for page 4.
                                if (loadingMore && smallVideoList.size() > 0) {
                                    if (null == footerView) {
                                        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_refresh_no_more_data, null);
                                    }
                                    if (listView.getFooterViewsCount() != 0) {
                                        listView.removeFooterView(footerView);
                                    }
                                    listView.addFooterView(footerView);
                                } else {
                                    if (listView.getFooterViewsCount() != 0) {
                                        listView.removeFooterView(footerView);
                                    }
                                    // Reached on a refresh, or on a load-more while no rows are
                                    // shown. setData with the empty list removes any rows the
                                    // adapter still holds.
                                    if (smallVideoList.size() == 0) {
                                        smallVideoList.clear();
                                        smallVideoAdapter.setData(smallVideoList);
                                    }

                                    if (null == emptyView) {
                                        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_homework_empty_no_data, null);

                                        TextView tvEmptyTip = (TextView) emptyView.findViewById(R.id.tv_homework_no_data_tip_text);

                                        tvEmptyTip.setText(R.string.sv_no_search_text);
                                    }
                                    // Remove-then-add keeps a single copy of the header on the
                                    // list.
                                    if (listView.getHeaderViewsCount() != 0) {
                                        listView.removeHeaderView(emptyView);
                                    }

                                    listView.addHeaderView(emptyView);

                                }
                                break;
                            default:
                                //错误处理
                                if (loadingMore) {
                                    currentPage--;
                                }
                                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error ends the indicators with 1, and a load-more goes back one
                        // page. The rows and header stay as they were.
                        NewUnplaySmallVideoFragment.super.onErrorResponse(error);
                        if (loadingMore) {
                            currentPage--;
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
        // Each resume reloads page 1 for the current knowledge point and drops any pages loaded
        // before.
        onRefresh(refreshLayout);
    }
}
