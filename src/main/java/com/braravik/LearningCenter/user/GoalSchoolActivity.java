/*
 * Lets the user pick a target university and returns its name and id to the caller. A list of
 * popular universities, loaded from a bundled JSON asset, is shown first and refiltered on every
 * keystroke. Pressing search instead queries the server for schools matching the typed text, then
 * swaps both the list's adapter and its tap handler over to those results. Both tap handlers write
 * the chosen name and id into goalSchName and school_id, which the commit button sends back.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.Utils.CharacterParser;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.data.HighSchoolInfo;
import com.braravik.LearningCenter.user.data.PopularUniversity;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.braravik.LearningCenter.user.view.HighSchoolInfoAdapter;
import com.braravik.LearningCenter.user.view.SortSchoolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class GoalSchoolActivity extends AbstractActivity implements View.OnClickListener {

    private ListView lvUniversities;
    private ClearEditText clearEdGoalUniversity;
    private CharacterParser characterParser;
    private String goalUniversity;
    private List<PopularUniversity> SourceDateList;
    private SortSchoolAdapter adapter;
    private PopularUniversity selectPopularUniversity;
    /**
     * Selection flags keyed by row position in SourceDateList order; filledData marks the row
     * whose name equals the incoming GoalUniversity, and the same map is given to the adapter.
     */
    private HashMap<Integer, Boolean> isSelect;
    private List<HighSchoolInfo> highSchoolInfosDataSource;
    private HighSchoolInfoAdapter highSchoolInfoAdapter;
    /**
     * Written by both tap handlers: the popular list supplies it by parsing a string id, while the
     * search results already hold an int.
     */
    private int school_id;
    private String goalSchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_university);
        initView();
    }

    public void initView() {

        // Read before filledData runs, because filledData compares each asset name against it to
        // preselect a row.
        goalUniversity = this.getIntent().getStringExtra("GoalUniversity");
        isSelect = new HashMap<>();

        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.user_detail_info_target_college);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        characterParser = CharacterParser.getInstance();

        SourceDateList = filledData();

        clearEdGoalUniversity = (ClearEditText) findViewById(R.id.clear_ed_popular_university);
        lvUniversities = (ListView) findViewById(R.id.lv_popular_universities);
        lvUniversities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows are read from the adapter's dataSource rather than SourceDateList, because
                // after filtering the position indexes the filtered list.
                selectPopularUniversity = adapter.dataSource.get(position);
                goalSchName = selectPopularUniversity.getSchoolName();
                // Setting the text also fires the text watcher, so the list is refiltered down to
                // the chosen name; the tick goes on the chosen row of that list.
                clearEdGoalUniversity.setText(goalSchName);
                // Popular universities carry their id as a string, so it is parsed here; a
                // non-numeric id throws NumberFormatException.
                school_id = Integer.parseInt(selectPopularUniversity.getSchoolId());
                adapter.selectedData.put(adapter.dataSource.indexOf(selectPopularUniversity), true);
                adapter.onRefresh();
            }
        });

        clearEdGoalUniversity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic setText calls from both tap
                // handlers, so choosing a row also narrows the list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearEdGoalUniversity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the soft keyboard's search action and a hardware Enter key; event
                // can be null, hence the null check. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )) {
                    // A fresh list for each search, so results of an earlier search are not kept;
                    // the response callback appends into it.
                    highSchoolInfosDataSource = new LinkedList<>();
                    getGoalSchoolFromNet(clearEdGoalUniversity.getText().toString());
                    // From here on, taps index the network results instead of the popular list,
                    // and the first listener is not set again while this activity lives.
                    lvUniversities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HighSchoolInfo highSchoolInfo = highSchoolInfosDataSource.get(position);
                            goalSchName = highSchoolInfo.getSchoolName();
                            clearEdGoalUniversity.setText(goalSchName);
                            school_id = highSchoolInfo.getSchoolId();
                        }
                    });
                    return true;
                }
                return false;
            }

        });

        // The adapter receives the isSelect map built by filledData, so it can show the incoming
        // goal university as selected.
        adapter = new SortSchoolAdapter(this, SourceDateList,isSelect);
        lvUniversities.setAdapter(adapter);

    }

    private void getGoalSchoolFromNet(String target_school) {
        // Each of the three callbacks below that end the request closes this dialog.
        ViewUtils.showWaitDialog(this);
        UserInfoManager.getHighSchools(target_school, new NetworkManager.JSONArrayResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                // A response is accepted only when its code field equals 1.
                int code = rawResponse.getIntValue("code");
                return code == 1;
            }

            @Override
            public void onDataResponse(JSONArray data) {
                if (data != null) {
                    // The array is serialized back to JSON text and parsed into HighSchoolInfo
                    // objects with fastjson, then appended to the list created when search was
                    // pressed.
                    List<HighSchoolInfo> highSchoolInfos = JSONArray.parseArray(data.toJSONString(), HighSchoolInfo.class);
                    highSchoolInfosDataSource.addAll(highSchoolInfos);
                    // A new adapter is made for every response and replaces whatever the list view
                    // showed, including the popular-university adapter.
                    highSchoolInfoAdapter = new HighSchoolInfoAdapter(GoalSchoolActivity.this, highSchoolInfosDataSource);
                    lvUniversities.setAdapter(highSchoolInfoAdapter);
                    highSchoolInfoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUIResponse(JSONArray data) {
                ViewUtils.hideWaitDialog();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                ViewUtils.hideWaitDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ViewUtils.hideWaitDialog();
            }
        });
    }

    private List<PopularUniversity> filledData() {

        List<PopularUniversity> popularUniverseList = new ArrayList<>();
        try {

            // The whole asset is read at once into a buffer sized by available() and decoded with
            // the platform default charset before JSON parsing.
            InputStream popularUniversities = getResources().getAssets().open("popularUniversities.json");
            int size = popularUniversities.available();
            byte[] buffer = new byte[size];
            popularUniversities.read(buffer);
            String json = new String(buffer);

            org.json.JSONArray jsonArray = new org.json.JSONArray(json);
            List<String> school_data = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                PopularUniversity popUniversities = new PopularUniversity();
                popUniversities.parseJSON(jsonObject);
                String schoolName = popUniversities.getSchoolName();
                school_data.add(schoolName);
                // Each flag's key is the row's index in the asset; e.g. if the third entry matches
                // GoalUniversity, isSelect holds 2 -> true and every other index false.
                if (schoolName.equals(goalUniversity)) {
                    isSelect.put(i, true);
                } else {
                    isSelect.put(i, false);
                }
                popularUniverseList.add(popUniversities);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return popularUniverseList;
    }

    private void filterData(String filterStr) {
        List<PopularUniversity> filterDateList = new ArrayList<PopularUniversity>();
        HashMap<Integer, Boolean> newIsSelect = new HashMap<>();

        // An empty filter restores the full list together with the original isSelect map, so the
        // initial preselection comes back.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
            newIsSelect = isSelect;
        } else {
            filterDateList.clear();
            int i = 0;
            for (PopularUniversity popularUniversities : SourceDateList) {
                String name = popularUniversities.getSchoolName();
                // A school matches when the filter occurs anywhere in its name, or when the string
                // getSelling derives from the name starts with the filter.
                if (name.indexOf(filterStr) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(popularUniversities);
                    // Flags are renumbered 0, 1, 2 over the matches only and all start false, so
                    // typing drops any preselection; e.g. two matches give {0: false, 1: false}.
                    newIsSelect.put(i, false);
                    i++;
                }
            }

        }
        adapter.updateListView(filterDateList, newIsSelect);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        switch (id) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.tv_action_commit:
                Intent it = new Intent();
                // Both extras are sent even if nothing was picked, giving a null name and an id of
                // 0, the int field's default.
                it.putExtra("GoalUniversity", goalSchName);
                it.putExtra("GoalUniversityId", school_id);
                setResult(ResultCode.RES_CODE_SET_GOAL_UNIVERSITY_SUCCESS, it);
                finish();
                break;
            default:
                break;
        }
    }
}
