/*
 * Screen that lists one subject's wrong questions, in pages, with a difficulty filter. Each page
 * is fetched from WrongBookApi and parsed into WrongBookDetail objects in the data callback. The
 * questions are then rendered one at a time in a WebView: renderQuestions starts QuestionRenderer
 * on the first item with no clip. For each "cutData" reply, WrongBookJsHandler stores the HTML and
 * pixel height on that item, then renders the next one. After the last item, it replaces the
 * static details list (on a first page) or appends to it (on load-more), and refreshes the
 * adapter. List, filter and paging state sit in static fields that onDestroy resets. Filter picks
 * arrive as EventBus StringEvents.
 */
package com.braravik.LearningCenter.errorBook;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.util.DisplayUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.errorBook.helper.QuestionRenderer;
import com.braravik.LearningCenter.errorBook.api.WrongBookApi;
import com.braravik.LearningCenter.errorBook.popup.DifficultyFilterPopup;
import com.braravik.LearningCenter.errorBook.adapter.WrongBookDetailAdapter;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.errorBook.data.WrongBookSubject;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;
import com.braravik.LearningCenter.user.data.StringEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewWrongBooksActivity extends AbstractActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {


    /**
     * Static, so it outlives the activity. initViews replaces it with a new list and onDestroy
     * sets it to null.
     */
    public static List<WrongBookDetail> details;
    public static String difficultyFilter = "全部";
    public static Integer subjectId;
    public static String subjectName = "";
    /**
     * Chooses what happens when a page finishes rendering: false replaces details, true appends to
     * it. Only onRefresh and onLoadMore set it.
     */
    public static boolean loadingMore = false;
    /**
     * The last page that arrived; handleData writes the requested page number here only on
     * success.
     */
    public static int pageNo = 1;
    /**
     * null means no difficulty filter, matching the "全部" choice.
     */
    public static Integer difficultyFactor = null;

    /**
     * Replaced on each request, and cutData replies check their handler against this field, so
     * only the newest request's rendering goes on.
     */
    private WrongBookJsHandler jsHandler = new WrongBookJsHandler();
    private WebView webView;

    private List<String> difficultyLevels;
    private WrongBookDetailAdapter adapter;
    private View shadowView;
    private View actionBarView;
    private int actionBarOffset;

    private PullToRefreshLayoutUpDown refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Any item in details still without a clip is rendered again. When every item has one, or
        // the list is empty as on first start, the adapter is simply given the list.
        if (!renderQuestions(details)) {
            adapter.setDetails(details);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cuotiben_subject_new;
    }

    private void initViews() {

        // Added to the action bar height when the popup is placed, because its y position is
        // measured from the top of the window.
        actionBarOffset = DisplayUtils.getStatusBarHeight(this);
        actionBarView = findViewById(R.id.include_cuotiben_top_action_bar);

        details = new LinkedList<>();
        webView = (WebView) findViewById(R.id.wv_wrong_book_demo);

        difficultyLevels = new LinkedList<>();
        shadowView = findViewById(R.id.view_selector_shadow);

        // Put by NewCuoTiBenSubjectActivity under the same key. Without it, subjectName and
        // subjectId keep their static values.
        WrongBookSubject wrongBookSubject = (WrongBookSubject) getIntent().getSerializableExtra("WrongBookSubject");
        if (wrongBookSubject != null) {
            subjectName = wrongBookSubject.getSubjectName();
            subjectId = wrongBookSubject.getSubjectId();
        }

        loadDifficultyLevels(subjectId);
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);

        tvTitle.setText(subjectName);

        TextView tvAction = (TextView) findViewById(R.id.tv_action_commit);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.difficulty_text);
        tvAction.setOnClickListener(this);

        // 根据科目信息查询错题列表
        if (subjectId != null) {
            // The static pageNo and difficultyFactor are 1 and null on first use and after
            // onDestroy, so this normally asks for the unfiltered first page.
            loadWrongBooks(subjectId, difficultyFactor, pageNo);
        }

        refreshLayout = (PullToRefreshLayoutUpDown) findViewById(R.id.ptrf_cuotiben);
        refreshLayout.setOnRefreshListener(this);
        PullableListView lvWrongBooks = (PullableListView) findViewById(R.id.lv_cuotiben);
        adapter = new WrongBookDetailAdapter(this, details);
        lvWrongBooks.setAdapter(adapter);
        lvWrongBooks.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.tv_action_commit:
                showDifficultyFilter();
                break;
        }
    }

    public void showDifficultyFilter() {
        shadowView.setVisibility(View.VISIBLE);
        // A new popup is built on each tap from the levels loaded so far, so the list is empty
        // until getDifficultyLevels has answered.
        DifficultyFilterPopup errorBookDiffLevelFilter = new DifficultyFilterPopup(this, difficultyLevels);
        // 显示在标题栏下方，水平居中
        int height = actionBarView.getHeight();
        // For example, a 24 px status bar and a 48 px action bar put the popup's top edge at y =
        // 72.
        errorBookDiffLevelFilter.showAtLocation((View) findViewById(R.id.include_cuotiben_top_action_bar),
                Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, actionBarOffset + height);
        errorBookDiffLevelFilter.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        errorBookDiffLevelFilter.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        errorBookDiffLevelFilter.setFocusable(true);
        errorBookDiffLevelFilter.setBackgroundDrawable(new BitmapDrawable());
        // The listener hides the shadow that was shown at the start of this method.
        errorBookDiffLevelFilter.setOnDismissListener(new DifficultyDismissListener());
    }

    /**
     * The pageNo parameter shadows the static field, which handleData sets only once the page
     * arrives.
     */
    private void loadWrongBooks(int subjectId, Integer difficultFactor, int pageNo) {
        // A new handler for the new page: cutData calls still due to an unfinished page are dropped.
        jsHandler = new WrongBookJsHandler();
        ViewUtils.showWaitDialog(this);
        WrongBookApi.getWrongBookList(subjectId, difficultFactor, pageNo, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject response){
                handleData(response);
            }

            @Override
            public void onDataResponse(JSONObject response){
                parseData(response);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                return NetworkUtils.validate(rawResponse);
            }

            public void parseData(JSONObject data) {
                if (data != null) {
                    // Entries under "content" become WrongBookDetail objects here, in the data
                    // callback, instead of in the UI callback.
                    JSONArray content = data.getJSONArray("content");
                    List<WrongBookDetail> wrongBookDetailList = new LinkedList<>();
                    for (int i = 0; i < content.size(); i++) {
                        JSONObject jsonObject = content.getJSONObject(i);
                        String jsonString = jsonObject.toJSONString();
                        WrongBookDetail wrongBookDetail =
                                JSONObject.parseObject(jsonString, WrongBookDetail.class);
                        wrongBookDetailList.add(wrongBookDetail);
                    }
                    // The parsed list is stored back into the response object, and handleData
                    // reads it under this same key.
                    data.put("wrongBookDetailList", wrongBookDetailList);
                }
            }

            public void handleData(JSONObject data) {
                ViewUtils.hideWaitDialog();
                NewWrongBooksActivity.pageNo = pageNo;
                List<WrongBookDetail> wrongBookDetailList =
                        (List<WrongBookDetail>) data.get("wrongBookDetailList");

                // An empty page 1 (refresh or filter) empties the list; an empty later page leaves
                // it. Refresh ends here before any JS rendering finishes.
                if (!renderQuestions(wrongBookDetailList) && !loadingMore) {
                    details.clear();
                    adapter.setDetails(details);
                }
                // Both the refresh and load-more indicators are ended, whichever gesture started
                // the request.
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);

            }

            @Override
            public void onFailResponse(JSONObject response) {
                ViewUtils.hideWaitDialog();
                NewWrongBooksActivity.super.onFailResponse(response);
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);

            }
        }, this);

    }

    private void loadDifficultyLevels(int subjectId) {
        WrongBookApi.getDifficultyLevels(subjectId, new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray response){
                handleData(response);
            }

            @Override
            public void onDataResponse(JSONArray response){
                parseData(response);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code") == 1;
            }

            public void parseData(JSONArray data) {
                // Builds the filter choices as "全部" followed by each level as text; for example,
                // [1, 2, 3] becomes ["全部", "1", "2", "3"].
                if (data != null && data.size() > 0) {
                    List<String> diffLevelList = new LinkedList<>();
                    String allStr = "全部";
                    diffLevelList.add(allStr);
                    for (int i = 0; i < data.size(); i++) {
                        // Each element must be a JSON integer; any other type fails this cast.
                        int diffLevel = (Integer) data.get(i);
                        diffLevelList.add(String.valueOf(diffLevel));
                    }
                    // The levels are appended, so the choices accumulate if this runs more than
                    // once; here it runs only from initViews.
                    difficultyLevels.addAll(diffLevelList);
                }
            }

            // Nothing is done on the UI side; the choices are already stored by parseData.
            public void handleData(JSONArray data) {
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewWrongBooksActivity.super.onFailResponse(response);
                ViewUtils.hideWaitDialog();
            }
        }, this);
    }

    /**
     * Returns true when rendering has started and false when there is nothing to render, leaving
     * the caller to show the list.
     */
    private boolean renderQuestions(List<WrongBookDetail> wrongBookDetailList) {
        if (wrongBookDetailList.size() == 0) {
            return false;
        }
        Iterator<WrongBookDetail> detailIterator = wrongBookDetailList.iterator();
        WrongBookDetail aDetail = null;
        boolean findUnrendered = false;
        // 遍历列表，获取第一个没有被剪切过并且没有被缓存过的错题，去进行剪切
        while (detailIterator.hasNext()) {
            aDetail = detailIterator.next();
            // An item counts as rendered if it has a clip or a non-zero height. Only the items
            // before the first unrendered one are skipped; the handler renders every item after
            // it.
            if (aDetail.getQuestionClip() == null && aDetail.getClipHeight() == 0) {
                findUnrendered = true;
                break;
            }
        }

        if (findUnrendered) {
            jsHandler.currentDetail = aDetail;
            // A copy of the whole page is kept so that it can be added to details after the last
            // item is done. It holds the same objects, so clips set later are visible in it.
            jsHandler.cacheDetails(wrongBookDetailList);
            // The iterator now stands just after the item being rendered, so the handler continues
            // from there.
            jsHandler.detailIterator = detailIterator;
            // The handler is attached before rendering starts so that the cutData reply for this
            // item reaches it.
            webView.setJavascriptHandler(jsHandler);
            // 调用JS渲染题目
            QuestionRenderer.render(webView, aDetail);
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // Clearing the flag makes the finished page 1 replace the list instead of being appended.
        loadingMore = false;
        loadWrongBooks(subjectId, difficultyFactor, 1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout) {
        // The page still being rendered is shown first; the next one is asked for after it.
        if (jsHandler.currentDetail != null) {
            refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
            return;
        }
        loadingMore = true;
        // pageNo is raised when the page has come, so a failed page is asked for again.
        loadWrongBooks(subjectId, difficultyFactor, pageNo + 1);
    }

    /**
     * Only the filter's picks ("全部" or a number from difficultyLevels) are handled; other screens'
     * text events are ignored.
     */
    @Subscribe
    public void onEvent(StringEvent stringEvent) {
        if (!difficultyLevels.contains(stringEvent.getMsg())) {
            return;
        }
        //重置
        if (details != null && details.size() > 0) {
            // 清空之前的数据
            details.clear();
            adapter.notifyDataSetChanged();
        }
        pageNo = 1;
        String msg = stringEvent.getMsg();
        if (msg.equals("全部")) {
            difficultyFactor = null;
        } else {
            // msg is one of difficultyLevels, whose entries other than "全部" come from
            // String.valueOf on ints, so it parses.
            difficultyFactor = Integer.parseInt(msg);
        }
        loadWrongBooks(subjectId, difficultyFactor, pageNo);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops filter events from reaching a destroyed screen. Paging and filter
        // statics are reset so the next opening starts at page 1 with no filter; subjectId and
        // subjectName keep their values.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        difficultyFilter = "全部";

        if (details != null) {
            if (details.size() > 0) {
                details.clear();
            }
            details = null;
        }
        pageNo = 1;
        difficultyFactor = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row index is passed, as "selectIndex".
        Intent intent = new Intent(this, NewWrongBooksDetailActivity.class);
        intent.putExtra("selectIndex", position);
        startActivity(intent);
    }

    class DifficultyDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Hides the shadow that showDifficultyFilter made visible.
            shadowView.setVisibility(View.GONE);
        }
    }

    /**
     * currentDetail is the item being rendered (null when no page is being rendered),
     * detailIterator holds the ones after it, and detailList holds the whole page.
     */
    private class WrongBookJsHandler implements WebView.JavascriptHandler {

        Iterator<WrongBookDetail> detailIterator;
        WrongBookDetail currentDetail;
        List<WrongBookDetail> detailList = new ArrayList<>();

        public WrongBookJsHandler() {
        }

        public void cacheDetails(List<WrongBookDetail> wrongBookDetailList) {
            detailList.clear();
            detailList.addAll(wrongBookDetailList);
        }

        @Override
        public void pageResize(int width, int height) {

        }

        @Override
        public void pageFinishLoad() {

        }

        @Override
        public JSONObject responseForJavaScript(String caller, final JSONObject param) {
            if ("cutData".equals(caller)) {
                // The work is posted to the main handler, so the item, list, adapter and WebView
                // are changed on the main thread whatever thread the call arrives on.
                Application.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply belonging to a handler from an earlier request stops here
                            // without touching the list.
                            if (jsHandler != WrongBookJsHandler.this) {
                                return;
                            }
                            String html = param.getString("html");
                            int height = param.getIntValue("height");
                            // The height reported by the page goes through dip2px before it is
                            // stored on the item.
                            int h = Application.instance().dip2px(height);

                            currentDetail.setQuestionClip(html);
                            currentDetail.setClipHeight(h);

                            // Rendering the next item leads to another cutData call into this
                            // method, so the page is worked through one item per reply.
                            if (detailIterator.hasNext()) {
                                jsHandler.currentDetail = detailIterator.next();
                                QuestionRenderer.render(
                                        webView, jsHandler.currentDetail);
                            } else {
                                // A first page replaces the list and clears the WebView history;
                                // load-more keeps both and appends.
                                if (!loadingMore) {
                                    details.clear();
                                    // 清除webview历史
                                    webView.clearHistory();
                                }
                                details.addAll(detailList);
                                adapter.setDetails(details);
                                // Clearing currentDetail marks that no page is being rendered,
                                // which lets onLoadMore ask for the next page.
                                currentDetail = null;
                            }
                        } catch (Exception e) {
                            Log.e("NewWrongBooksActivity", "cutData", e);
                        }
                    }
                });
            }
            // The result is always null, so nothing is sent back to the script.
            return null;
        }
    }

}
