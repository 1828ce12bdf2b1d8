/*
 * Lists past lessons and lets the user narrow them by subject and date range through a shared
 * filter popup. The subject list is fetched once when the layout loads, with an "all" entry put
 * first. The lesson list is fetched on every resume and after each confirm. filterValues keeps the
 * last confirmed popup values, and getStudyRecordList turns them into request parameters; an
 * open-status flag there decides which pair of date keys applies.
 */
package com.braravik.LearningCenter.studyRecord;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;
import com.braravik.LearningCenter.studyRecord.data.ReviewSubjectSource;
import com.braravik.LearningCenter.studyRecord.data.StudyRecordManager;
import com.braravik.LearningCenter.studyRecord.view.StudyRecordAdapter;
import com.braravik.LearningCenter.studyTask.support.PopupWindowFilter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 上课记录: 已上过的课程列表, 标题栏"筛选"按学科与时间过滤 (PopupWindowFilter 类型 3)
 */
public class StudyRecordFragment extends AbstractFragment implements View.OnClickListener {

    private StudyRecordAdapter adapter;
    /**
     * Replaced rather than mutated on each successful load; the new list is handed to the adapter
     * through setData.
     */
    private List<LessonPlan> lessonPlans = new LinkedList<>();
    private List<ReviewSubjectSource> subjectSources = new LinkedList<>();
    private PopupWindowFilter popWinSelector;
    /** 筛选条件, 键同 PopupWindowFilter: filtRVSubjectId, reviewStartTime/reviewEndTime, filtReviewOpenStatus, filtReviewStartTime/filtReviewEndTime */
    private Map<String, String> filterValues = new HashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_study_record;
    }

    @Override
    public void initWhenLoaded() {
        ListView lvStudyRecord = (ListView) view.findViewById(R.id.lv_study_record);
        lvStudyRecord.setEmptyView(view.findViewById(R.id.tv_study_record_empty));
        adapter = new StudyRecordAdapter(activity, lessonPlans);
        lvStudyRecord.setAdapter(adapter);
        getSubjectList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lesson list reloads whenever the fragment returns to the foreground, keeping the
        // current filters.
        activity.setTitleAndFunction(R.id.action_study_record);
        getStudyRecordList();
    }

    /** 显示筛选框 (type 3: 回看) */
    public void showPopWinSelector(int type) {
        // A new popup is built on each call from the current filterValues; subjectSources is
        // passed as the same list object that getSubjectList fills in place.
        popWinSelector = new PopupWindowFilter(activity, type, filterValues, subjectSources, this);
        View titleBar = activity.findViewById(R.id.rl_base_top_title_container);
        int[] location = new int[2];
        titleBar.getLocationInWindow(location);
        // The y offset is the title bar's top in the window plus its height, so the popup opens
        // just below the bar; a bar at y 48 that is 96 px tall puts it at 144.
        popWinSelector.showAtLocation(titleBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + titleBar.getHeight());
    }

    /** 筛选框的"确定" */
    @Override
    public void onClick(View v) {
        // This fragment is the popup's click listener, and only the confirm button is acted on:
        // its values become the new filter map and the list is reloaded with them.
        if (v.getId() == R.id.tv_review_selector_confirm) {
            filterValues = popWinSelector.getValues();
            popWinSelector.dismiss();
            getStudyRecordList();
        }
    }

    private void getSubjectList() {
        StudyRecordManager.getReviewSubjectList(new NetworkManager.JSONArrayResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return NetworkUtils.validate(rawResponse);
            }

            @Override
            public void onDataResponse(JSONArray data) {
            }

            @Override
            public void onUIResponse(JSONArray data) {
                subjectSources.clear();
                // 第一项"全部"不限学科
                ReviewSubjectSource all = new ReviewSubjectSource();
                all.setSubjectOrCurrPlanName("全部");
                subjectSources.add(all);
                if (data != null) {
                    // Parsing round-trips through a JSON string, mapping fields by name onto
                    // ReviewSubjectSource; with null data only the "all" entry remains.
                    subjectSources.addAll(JSONArray.parseArray(data.toJSONString(), ReviewSubjectSource.class));
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
            }
        }, this);
    }

    /** 按筛选条件获取已上过的课程 (type 1) */
    private void getStudyRecordList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(1));
        params.put("pageNo", String.valueOf(1));
        // Page 1 with size 999 asks for the whole list in a single request.
        params.put("pageSize", String.valueOf(999));
        String startTime, endTime;
        // When filtReviewOpenStatus is "open", the filtReview date pair is used; any other value,
        // or no value, selects reviewStartTime and reviewEndTime.
        if ("open".equals(filterValues.get("filtReviewOpenStatus"))) {
            startTime = filterValues.get("filtReviewStartTime");
            endTime = filterValues.get("filtReviewEndTime");
        } else {
            startTime = filterValues.get("reviewStartTime");
            endTime = filterValues.get("reviewEndTime");
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("planStartTime", TimeUtil.dateToDateString(TimeUtil.timeStringToDate(startTime)));
        }
        if (!TextUtils.isEmpty(endTime)) {
            // " 23:59:59" is appended so lessons on the last chosen day are included; with no end
            // date the current time becomes the upper bound, so lessons after now are not
            // requested.
            params.put("planEndTime", TimeUtil.dateToDateString(TimeUtil.timeStringToDate(endTime)) + " 23:59:59");
        } else {
            params.put("planEndTime", TimeUtil.getNowTime());
        }
        String subjectId = filterValues.get("filtRVSubjectId");
        // With no filtRVSubjectId entry, no subjectId is sent and all subjects are returned.
        if (subjectId != null) {
            params.put("subjectId", subjectId);
        }

        ViewUtils.showWaitDialog(activity);
        RecentClassManager.getLessonPlanDetailInfo(params, new NetworkManager.DefaultResponseListener() {
            // result is filled in onDataResponse and read in onUIResponse, so those two callbacks
            // must run in that order for the same response.
            private List<LessonPlan> result;

            @Override
            public boolean validate(JSONObject rawResponse) {
                // 没有记录时服务器返回 code 0 与此描述, 按空列表处理
                if (rawResponse.getIntValue("code") == 0 && "获取用户详细上课记录或者近期课程列表为空！".equals(rawResponse.getString("desc"))) {
                    return true;
                }
                return super.validate(rawResponse);
            }

            @Override
            public void onDataResponse(JSONObject data) {
                // A fresh list is made per response and left empty when content is missing, so an
                // empty reply clears the shown list.
                result = new LinkedList<>();
                if (data != null && data.getString("content") != null) {
                    result.addAll(JSONArray.parseArray(data.getString("content"), LessonPlan.class));
                }
            }

            @Override
            public void onUIResponse(JSONObject data) {
                // The fragment's own handler runs before the new list is swapped in.
                StudyRecordFragment.super.onUIResponse(data);
                lessonPlans = result;
                adapter.setData(lessonPlans);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                StudyRecordFragment.super.onFailResponse(response);
            }
        }, this);
    }
}
