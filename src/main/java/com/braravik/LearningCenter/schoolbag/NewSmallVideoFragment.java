/*
 * Shows a pull-to-refresh list of second-level knowledge entries for small videos, fetched from
 * StudyTaskManager with optional first-knowledge and subject filters read from the static fields
 * at each request. initViews runs once the base fragment is loaded and issues the first request.
 * Pull-down refresh and KnowledgePoint events on EventBus each request page 1 again. The request
 * callback either fills the shared secondKnowLedges list and hands it to the adapter, or attaches
 * a no-data or network-error header to the list. Tapping an entry opens NewSmallVideoNameActivity
 * with that entry as an extra, and tapping the search area opens the search screen.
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
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;
import com.braravik.LearningCenter.schoolbag.adapter.SecondKnowLedgeAdapter;
import com.braravik.LearningCenter.studyTask.data.KnowledgePoint;
import com.braravik.LearningCenter.schoolbag.data.SecondKnowLedge;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own click, item-click and refresh listener, so all three kinds of events
 * arrive at methods in this class.
 */
public class NewSmallVideoFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {

    /**
     * The one list the adapter shows. It is created in initViews, so onRefresh and every callback
     * rely on initViews having run first.
     */
    private LinkedList<SecondKnowLedge> secondKnowLedges;
    private SecondKnowLedgeAdapter adapter;
    private PullToRefreshLayoutUpDown refreshLayout;
    private PullableListView listView;
    /**
     * Static, so each request reads the value current at that moment rather than one captured
     * earlier. Null leaves the firstKnowledge parameter out of the request.
     */
    public static Integer firstKnowledgeId = null;
    /**
     * Null leaves the subjectId parameter out of the request.
     */
    public static Integer subjectId = null;
    /**
     * Null until a code-0 response first needs the no-data header, then reused for later ones.
     */
    private View emptyView;
    /** The network-error header, with its retry tap; emptyView is the no-data header. */
    private View errorView;

    /**
     * 加载第几页
     */
    private int pageNo = 1;
    /**
     * 当前是否处于加载更多状态
     */
    private boolean isLoadingMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive KnowledgePoint posts, and it is undone in onDestroy.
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
        return R.layout.fragment_small_video_new;
    }

    /**
     * Builds the list state, wires the search area and refresh listener, requests page 1, and
     * attaches the adapter and item-click listener.
     */
    private void initViews() {
        secondKnowLedges = new LinkedList<>();
        RelativeLayout rlSVSearchContainer = (RelativeLayout) view.findViewById(R.id.rl_small_video_search_container);
        rlSVSearchContainer.setOnClickListener(this);
        refreshLayout = (PullToRefreshLayoutUpDown) view.findViewById(R.id.ptrf_small_video);
        refreshLayout.setOnRefreshListener(this);
        loadData(firstKnowledgeId, subjectId, pageNo);
        listView = (PullableListView) view.findViewById(R.id.list_view_small_video);
        adapter = new SecondKnowLedgeAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Resetting isLoadingMore and the page and clearing the list before the request makes
        // populateList replace entries rather than append them.
        isLoadingMore = false;
        pageNo = 1;
        secondKnowLedges.clear();
        loadData(firstKnowledgeId, subjectId, pageNo);
    }

    /**
     * Reports success at once, so the pull-up gesture ends without sending any request.
     */
    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        //为了实现上拉没有任何效果
        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
    }


    /**
     * Builds string parameters from the arguments. For example, page 1 with firstKnowledgeId 5 and
     * subjectId null sends {pageNo: "1", firstKnowledge: "5"}.
     */
    private void loadData(Integer firstKnowledgeId, Integer subjectId, int pageNo) {
        ViewUtils.showWaitDialog(context);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        if (null != firstKnowledgeId) {
            params.put("firstKnowledge", String.valueOf(firstKnowledgeId));
        }
        if (null != subjectId) {
            params.put("subjectId", String.valueOf(subjectId));
        }

        StudyTaskManager.getSecondKnowledgeFromSmallVideo(params, new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray o) {
                finishLoading(o);
            }

            @Override
            public void onDataResponse(JSONArray o) {
                populateList(o);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                // Only code 1 counts as success. For example, {"code":1} passes and {"code":0}
                // does not.
                return rawResponse.getIntValue("code") == 1;
            }

            public void populateList(JSONArray data) {
                // Null data leaves the list and its headers as they were.
                if (data != null) {
                    // Removes emptyView and errorView whenever any header exists. This assumes they
                    // are the only headers ever added.
                    if (listView.getHeaderViewsCount() != 0) {
                        listView.removeHeaderView(emptyView);
                        listView.removeHeaderView(errorView);
                    }

                    // Each JSON item is turned back into a string and parsed into a
                    // SecondKnowLedge, keeping the server's order.
                    LinkedList<SecondKnowLedge> secondKnowLedgeList = new LinkedList<>();
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        SecondKnowLedge secondKnowLedge = JSONObject.parseObject(item.toJSONString(), SecondKnowLedge.class);
                        secondKnowLedgeList.add(secondKnowLedge);
                    }

                    // Outside load-more the new page replaces old entries, otherwise it is
                    // appended. For example, 3 shown and 4 received gives 4 here, or 7 when
                    // loading more.
                    if (!isLoadingMore) {
                        secondKnowLedges.clear();
                    }
                    secondKnowLedges.addAll(secondKnowLedgeList);
                    // The adapter is handed the same list object each time, not a copy made here.
                    adapter.setData(secondKnowLedges);
                }
            }

            // The data argument is unused. This only closes the wait dialog and ends both
            // indicators as successful.
            public void finishLoading(JSONArray data) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
            }

            @SuppressLint("InflateParams")
            @Override
            public void onFailResponse(JSONObject response) {
                // The failed response goes to the enclosing fragment's inherited onUIResponse
                // before the code is examined.
                NewSmallVideoFragment.super.onUIResponse(response);
                //确保请求数据正确
                int code = response.getIntValue("code");
                // Code 0 is treated as "no videos" and shows the empty header. Every other code
                // falls to default.
                switch (code) {
                    case 0:
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                        // During load-more, code 0 only ends the indicators and keeps the entries
                        // already shown.
                        if (!isLoadingMore) {
                            // Stale entries are cleared so the no-data header never sits above old
                            // items.
                            if (secondKnowLedges.size() > 0) {
                                secondKnowLedges.clear();
                                adapter.setData(secondKnowLedges);
                            }
                            // emptyView is inflated only once and then reused for no data; the
                            // network-error header is errorView.
                            if (null == emptyView) {
                                emptyView = LayoutInflater.from(context).inflate(R.layout.layout_homework_empty_no_data, null);
                                TextView tvTipText = (TextView) emptyView.findViewById(R.id.tv_homework_no_data_tip_text);
                                tvTipText.setText(R.string.small_video_no_sv_text);
                            }
                            // Removing before adding keeps the same view from being added as a
                            // header twice, and takes away a network-error header.
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.removeHeaderView(emptyView);
                                listView.removeHeaderView(errorView);
                            }
                            listView.addHeaderView(emptyView);
                        }
                        break;
                    default:
                        // Any code other than 0 marks both indicators as failed and leaves the
                        // list and headers untouched.
                        refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                        refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                        return;
                }
            }
        }, new Response.ErrorListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the refresh indicator is finished, and the list is
                // emptied so the error header stands alone, in place of a no-data header.
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                //刷新listview
                if (secondKnowLedges.size() > 0) {
                    secondKnowLedges.clear();
                    adapter.setData(secondKnowLedges);
                }
                // The error header and its retry listener are built once, on the first network
                // error, and reused afterwards.
                if (null == errorView) {
                    errorView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                    ImageView ivNoDataTipImage = (ImageView) errorView.findViewById(R.id.iv_course_arrangement_class_is_empty);
                    ivNoDataTipImage.setImageResource(R.drawable.imported_layers);
                    TextView tvTipText = (TextView) errorView.findViewById(R.id.tv_no_data_tip_text);
                    tvTipText.setText(R.string.network_is_worry_text);
                    RelativeLayout rlNoDataContainer = (RelativeLayout) errorView.findViewById(R.id.rl_no_data_empty_container);
                    // The retry listener reloads page 1 with the current static ids.
                    rlNoDataContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry passes page 1 directly and leaves the pageNo and
                            // isLoadingMore fields unchanged.
                            loadData(NewSmallVideoFragment.firstKnowledgeId, NewSmallVideoFragment.subjectId, 1);
                        }
                    });
                }
                // After this remove-then-add, the error header is the only one of the two headers
                // attached.
                if (listView.getHeaderViewsCount() != 0) {
                    listView.removeHeaderView(emptyView);
                    listView.removeHeaderView(errorView);
                }
                listView.addHeaderView(errorView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored while the adapter holds no entries.
        if (adapter.getCount() == 0) {
            return;
        }
        // Only SecondKnowLedge items open the detail screen. The entry travels under the key
        // "SecondKnowLedge", which NewSmallVideoNameActivity reads back as a Serializable.
        if (adapter.getItem(position) instanceof SecondKnowLedge) {
            SecondKnowLedge secondKnowLedge = (SecondKnowLedge) adapter.getItem(position);
            Intent toSmallVideoNameActivity = new Intent(context, NewSmallVideoNameActivity.class);
            toSmallVideoNameActivity.putExtra("SecondKnowLedge", secondKnowLedge);
            startActivity(toSmallVideoNameActivity);
        }
    }


    /**
     * 收到知识点事件后重新加载第一页
     */
    @Subscribe
    public void onEvent(KnowledgePoint knowledgePoint) {
        // Uses the current static ids and page 1 without resetting the pageNo field or clearing
        // the list first.
        loadData(firstKnowledgeId, subjectId, 1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no events are delivered after destruction.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        // Only the search container is handled here, and other ids fall through.
        switch (v.getId()) {
            case R.id.rl_small_video_search_container:
                Intent toSearchSVIntent = new Intent(context, NewSmallVideoSearchActivity.class);
                startActivity(toSearchSVIntent);
                break;
        }
    }
}
