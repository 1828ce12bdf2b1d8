/*
 * Runs a small-video search screen with a history panel of past search words above a result list,
 * and the two swap visibility as the user moves between typing and browsing. Past words live in
 * SharedPreferences as one comma-joined string. That string is read into searchRecords and shown
 * newest first. A keyboard search or a tap on a past word sets isNewSearch and calls
 * performSearch, and the keyboard path also stores the word. The callback parses the server's
 * content array into searchResults for the result list, and tapping a result opens
 * NewSmallVideoDetailActivity with that item.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.ConfirmDialog;
import com.braravik.LearningCenter.schoolbag.adapter.SearchRecordAdapter;
import com.braravik.LearningCenter.schoolbag.adapter.SmallVideoAdapter;
import com.braravik.LearningCenter.schoolbag.data.SearchSmallVideoInfo;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;
import com.braravik.LearningCenter.schoolbag.view.MyListView;
import com.braravik.LearningCenter.Widgets.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewSmallVideoSearchActivity extends AbstractActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * True when the next result set should replace the list rather than append to it. A keyboard
     * search or a history tap sets it, and any other editor action clears it.
     */
    private boolean isNewSearch;
    private ClearEditText searchInput;
    private TextView clearRecordView, emptyTipView;
    private LinearLayout recordContainer;
    private ListView resultListView;

    private SharedPreferences searchPreferences;
    /**
     * Past words in display order. loadSearchRecords fills it oldest first, and callers reverse it
     * so the newest word leads.
     */
    private List<String> searchRecords;
    /**
     * Accumulated results backing the result adapter. showSearchResult empties it only when
     * isNewSearch is set.
     */
    private List<SearchSmallVideoInfo> searchResults;
    private SearchRecordAdapter recordAdapter;
    private SmallVideoAdapter resultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reverses and displays the list this builds.
        loadSearchRecords();
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_small_video_new;
    }

    private void initViews() {
        searchResults = new LinkedList<>();

        // New words are appended at the end of the stored string, so stored order is oldest first
        // and reversing puts the latest search at the top.
        Collections.reverse(searchRecords);
        recordAdapter = new SearchRecordAdapter(this, searchRecords);

        TextView tvSearchCancel = (TextView) findViewById(R.id.tv_small_video_search_cancel);
        tvSearchCancel.setOnClickListener(this);

        searchInput = (ClearEditText) findViewById(R.id.iced_small_video_search);
        searchInput.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);

        emptyTipView = (TextView) findViewById(R.id.tv_empty_no_date_tip_text);

        recordContainer = (LinearLayout) findViewById(R.id.ll_search_record_container);
        recordContainer.setVisibility(View.VISIBLE);

        MyListView lvSearchRecord = (MyListView) findViewById(R.id.lv_search_small_video_record);
        lvSearchRecord.setAdapter(recordAdapter);
        lvSearchRecord.setOnItemClickListener(this);

        resultListView = (ListView) findViewById(R.id.lv_search_small_video_result);
        resultListView.setOnItemClickListener(this);
        resultAdapter = new SmallVideoAdapter<>(this);

        clearRecordView = (TextView) findViewById(R.id.tv_clean_sv_search_record);
        // The clear link appears only when there is history to clear.
        if (!searchRecords.isEmpty()) {
            clearRecordView.setVisibility(View.VISIBLE);
            clearRecordView.setOnClickListener(this);
        } else {
            clearRecordView.setVisibility(View.GONE);
        }
    }

    private void loadSearchRecords() {
        // Private preferences file holding the single history string. The same key is rewritten by
        // onEditorAction and by the clear dialog.
        searchPreferences = getSharedPreferences("SV_SEARCH_RECORD_DATA", MODE_PRIVATE);
        searchRecords = new ArrayList<>();

        // Search records are stored as one comma-separated string
        String searchRecordStr = searchPreferences.getString("sv_search_record", "");
        if (!searchRecordStr.isEmpty()) {
            String[] splitSearchRecordStr = searchRecordStr.split(",");
            if (splitSearchRecordStr.length > 0) {
                for (String aSplitSearchRecordStr : splitSearchRecordStr) {
                    // Skips empty pieces. Appended words start with a comma, so a stored value
                    // such as ",math,art" splits into "", "math" and "art", and only the last two
                    // become records.
                    if (aSplitSearchRecordStr != null && aSplitSearchRecordStr.length() > 0)
                        searchRecords.add(aSplitSearchRecordStr);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iced_small_video_search:
                searchInput.setCursorVisible(true);
                // Reloads from preferences on each tap so words saved by searches since onCreate
                // appear. The list is rebuilt, then reversed to newest first.
                loadSearchRecords();
                Collections.reverse(searchRecords);
                recordAdapter.setData(searchRecords);
                recordContainer.setVisibility(View.VISIBLE);
                // Back to the history view, with results and the no-result tip hidden until the
                // next search.
                resultListView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
                if (!searchRecords.isEmpty()) {
                    clearRecordView.setVisibility(View.VISIBLE);
                    clearRecordView.setOnClickListener(this);
                } else {
                    clearRecordView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_small_video_search_cancel:
                finish();
                break;
            case R.id.tv_clean_sv_search_record:
                // Asks the user to confirm before wiping history.
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, "是否清空搜索记录？");
                confirmDialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setRightButton("清空", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the stored string and the in-memory list together, so a later
                        // reload from preferences matches what is shown.
                        searchPreferences.edit().putString("sv_search_record", "").apply();
                        searchRecords.clear();
                        recordAdapter.notifyDataSetChanged();
                        clearRecordView.setVisibility(View.GONE);
                    }
                });
                // Not cancelable, so the dialog closes only through its buttons.
                confirmDialog.setCancelable(false);
                DataManagerFactory.alertManager().showDialog(confirmDialog);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled;
        // Only the keyboard's search action starts a search. Any other action returns false and is
        // left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            isNewSearch = true;
            searchInput.setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Falls back to the edit field's own window token when no view holds focus.
            imm.hideSoftInputFromWindow(getCurrentFocus() != null ? getCurrentFocus().getWindowToken()
                    : textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String svSearchRecord = searchPreferences.getString("sv_search_record", "");
            String strSearchWord = searchInput.getText().toString();
            if (!strSearchWord.isEmpty()) {
                boolean include = false;
                // Checks for an exact match among stored words. A repeated word is not appended
                // again, so it keeps its older place in the history order.
                for (String splitRecordString : svSearchRecord.split(",")) {
                    if (splitRecordString.equals(strSearchWord)) {
                        include = true;
                        break;
                    }
                }
                if (!include) {
                    // Appending with a leading comma means the first word ever stored gives a
                    // string starting with a comma, which loadSearchRecords tolerates.
                    svSearchRecord += "," + strSearchWord;
                }
                searchPreferences.edit().putString("sv_search_record", svSearchRecord).apply();
                // History is hidden while the request runs, and showSearchResult later sets it
                // GONE.
                recordContainer.setVisibility(View.INVISIBLE);
                performSearch(strSearchWord);
            } else {
                DataManagerFactory.alertManager().showAlertDialog(this, "请输入搜索内容", null, null);
            }
            handled = true;
        } else {
            isNewSearch = false;
            handled = false;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.lv_search_small_video_record:
                String recordItem = (String) recordAdapter.getItem(position);
                // Null or empty entries are ignored. Otherwise the word is echoed into the input
                // and searched as a fresh search without being saved again.
                if (recordItem != null && !recordItem.equals("")) {
                    searchInput.setText(recordItem);
                    recordContainer.setVisibility(View.INVISIBLE);
                    isNewSearch = true;
                    performSearch(recordItem);
                }
                break;
            case R.id.lv_search_small_video_result:
                // Click positions map straight to adapter items because this list gets no header
                // or footer here.
                SearchSmallVideoInfo searchSmallVideoInfo = (SearchSmallVideoInfo) resultAdapter.getItem(position);
                Intent toSVDetailIntent = new Intent(this, NewSmallVideoDetailActivity.class);
                toSVDetailIntent.putExtra("SearchSmallVideoInfo", searchSmallVideoInfo);
                startActivity(toSVDetailIntent);
                break;
        }
    }

    /**
     * Shows the loading dialog, which the callback dismisses in onUIResponse or onFailResponse. validate
     * treats only code 1 as success.
     */
    private void performSearch(String content) {
        ViewUtils.showWaitDialog(this);
        AnswerCardRequest.searchSmallVideo(content, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject o) {
                finishLoading(o);
            }

            @Override
            public void onDataResponse(JSONObject o) {
                showSearchResult(o);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code") == 1;
            }

            // Receives the parsed response. A null body changes nothing on screen.
            public void showSearchResult(JSONObject data) {
                if (data != null) {
                    recordContainer.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                    // With isNewSearch false, the new items are appended after earlier results
                    // instead of replacing them.
                    if (isNewSearch)
                        searchResults.clear();
                    JSONArray contentArray = data.getJSONArray("content");
                    if (contentArray != null && contentArray.size() > 0) {
                        emptyTipView.setVisibility(View.GONE);
                        List<SearchSmallVideoInfo> searchSmallVideoInfosList = new LinkedList<>();
                        for (int i = 0; i < contentArray.size(); i++) {
                            JSONObject item = contentArray.getJSONObject(i);
                            // Each element is turned back into JSON text and bound to
                            // SearchSmallVideoInfo by fastjson's field mapping.
                            SearchSmallVideoInfo searchSmallVideoInfo = JSONObject.parseObject(item.toJSONString(),
                                    SearchSmallVideoInfo.class);
                            searchSmallVideoInfosList.add(searchSmallVideoInfo);
                        }
                        searchResults.addAll(searchSmallVideoInfosList);
                        // The adapter is attached again after each update so the list shows the
                        // full accumulated searchResults.
                        resultAdapter.setData(searchResults);
                        resultListView.setAdapter(resultAdapter);
                    } else {
                        recordContainer.setVisibility(View.GONE);
                        // A missing or empty content array shows the no-result tip and hides the
                        // list, leaving searchResults as it was.
                        emptyTipView.setVisibility(View.VISIBLE);
                        resultListView.setVisibility(View.GONE);
                    }
                }
            }

            public void finishLoading(JSONObject data) {
                ViewUtils.hideWaitDialog();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                ViewUtils.hideWaitDialog();
                // Hides the wait dialog first, then hands the failure to AbstractActivity's shared
                // handling.
                NewSmallVideoSearchActivity.super.onFailResponse(response);
            }
        }, this);
    }
}
