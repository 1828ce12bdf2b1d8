/*
 * Hosts a two-segment screen that swaps a NewCourseFragment and a NewClassRecordFragment in one
 * content container, with a subject filter above them. Choosing a segment sets currentTab (1 for
 * courses, 2 for records), attaches the matching cached child fragment and reloads the subject
 * list with status 1 or 3. Tapping the subject label loads the subjects again, shows a shadow view
 * and opens a SubjectFilterPopup under the action bar; closing the popup hides the shadow.
 * EventBus subject events change the label only when they come from the tab now shown, and the
 * fragment is registered from onCreate until onDestroy.
 */
package com.braravik.LearningCenter.classroom;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.util.DisplayUtils;
import com.braravik.LearningCenter.classroom.api.CourseApi;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordSubjectSource;
import com.braravik.LearningCenter.classroom.view.SubjectFilterPopup;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.widget.SegmentView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 新的课堂Fragment
 */

public class NewClassRoomFragment extends AbstractFragment implements View.OnClickListener,SegmentView.OnSegmentClickListener
{
    /**
     * Default label text; both names hold the same string, and one of them is written into the
     * subject label whenever a segment is selected.
     */
    public static String allSubjectName = "全部学科", allSubjectLabel = "全部学科";
    private TextView subjectTextView;
    public SegmentView segmentView;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private NewCourseFragment courseFragment;
    private NewClassRecordFragment recordFragment;
    private RelativeLayout actionBarContainer;
    /**
     * Shared by three methods: onSegmentSelected replaces it with a new list, the loadSubjects
     * callback fills whatever list the field holds when the response arrives, and
     * showSubjectFilter passes it to the popup.
     */
    private List<CourseAndRecordSubjectSource> subjectList;
    /**
     * 1 means the course tab and 2 the record tab; segment positions 0 and 1 map to these values,
     * and the popup receives this value too.
     */
    private int currentTab = 1;
    private View shadowView;
    private int statusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so onEvent gets subject events for the whole
        // fragment lifetime and not only while the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWhenLoaded()
    {
        // Must be set before initViews runs, because initViews selects segment 0, which commits a
        // fragment transaction through this manager.
        fragmentManager = context.getSupportFragmentManager();
        initViews();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_classroom_new;
    }

    /**
     * 初始化视图
     */

    private void initViews()
    {
        // 状态栏高度
        statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        subjectTextView = (TextView) view.findViewById(R.id.tv_selector_all_subject);
        subjectTextView.setOnClickListener(this);
        subjectList = new LinkedList<>();
        actionBarContainer = (RelativeLayout) view.findViewById(R.id.rl_classroom_top_actionbar_container);
        shadowView = view.findViewById(R.id.view_selector_shadow);
        segmentView = (SegmentView) view.findViewById(R.id.segment_classroom);
        segmentView.setSegmentText("课程", 0);
        segmentView.setSegmentText("记录", 1);
        segmentView.setOnSegmentViewClickListener(this);
        // Selecting segment 0 here attaches the course fragment and starts the first subject load,
        // so the screen opens on the course tab.
        onSegmentSelected(segmentView, 0);
    }

    /**
     * 切换课程/记录页
     */
    @Override
    public void onSegmentSelected(View v, int position)
    {
        // Both branches follow the same steps: record the tab, reuse or create its child fragment,
        // start with an empty subject list, request that tab's subjects and reset the label.
        switch (position)
        {
            case 0:
                //课程
                currentTab = 1;
                // Child fragments are created once and then reused, so switching tabs back and
                // forth keeps the same instances.
                if (courseFragment == null)
                {
                    courseFragment = new NewCourseFragment();
                }
                currentFragment = courseFragment;
                // A new list is made before loading so that the previous tab's subjects do not
                // stay in it.
                subjectList = new LinkedList<>();
                loadSubjects(1);
                subjectTextView.setText(NewClassRoomFragment.allSubjectName);
                break;
            case 1:
                //记录
                currentTab = 2;
                if (recordFragment == null)
                {
                    recordFragment = new NewClassRecordFragment();
                }
                currentFragment = recordFragment;
                subjectList = new LinkedList<>();
                loadSubjects(3);
                subjectTextView.setText(NewClassRoomFragment.allSubjectLabel);
                break;
        }
        segmentView.setSelectedSegment(currentTab);
        // The replace is skipped when the chosen fragment is already attached, for example when
        // the segment that is already shown is tapped again.
        if (!currentFragment.isAdded())
        {
            fragmentManager.beginTransaction().replace(R.id.rl_classroom_content_container, currentFragment).commit();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_selector_all_subject:

                showSubjectFilter();
                break;
            default:
                break;
        }
    }

    /**
     * 更多头部筛选
     */
    public void showSubjectFilter()
    {
        // Set visible before the popup opens; ShadowDismissListener hides it again when the popup
        // closes.
        shadowView.setVisibility(View.VISIBLE);
        // Subjects are requested again on every open: status 1 on the course tab, 3 on the record
        // tab.
        if (currentTab == 1)
        {
            loadSubjects(1);
        }
        else if (currentTab == 2)
        {
            loadSubjects(3);
        }
        final SubjectFilterPopup subjectFilterPopup = new SubjectFilterPopup(context, subjectList, currentTab);
        // The popup opens at y = status bar height + action bar height from the top of the screen,
        // e.g. 48 + 112 = 160 pixels, which puts it just below the action bar.
        final int height = actionBarContainer.getHeight();
        subjectFilterPopup.showAtLocation(
                (View) context.findViewById(R.id.rl_classroom_top_actionbar_container),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, statusBarHeight + height);
        subjectFilterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        subjectFilterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体可点击
        subjectFilterPopup.setFocusable(true);
        subjectFilterPopup.setBackgroundDrawable(new BitmapDrawable());
        subjectFilterPopup.setOnDismissListener(new ShadowDismissListener());
    }

    class ShadowDismissListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            // Reverses the VISIBLE set in showSubjectFilter.
            shadowView.setVisibility(View.GONE);
        }
    }

    //课程的学科列表
    public void loadSubjects(final int status)   //status  1:课程    3:记录
    {
        // status is passed unchanged to CourseApi.getSubjectList, and this fragment is passed as
        // the last argument.
        CourseApi.getSubjectList(status, new ApiCallbacks.ArrayCallback()
        {
            @Override
            public boolean validate(JSONObject rawResponse) {
                // A response counts as a success only when its code field is 1; any other response
                // goes to onFailResponse.
                return rawResponse.getIntValue("code") == 1;
            }
            public void onUIResponse(JSONArray rawResponse) {
                if (rawResponse != null)
                {
                    if (subjectList != null)
                    {
                        // The list held by the field is cleared and then refilled in place, not
                        // replaced.
                        subjectList.clear();
                    }
                    List<CourseAndRecordSubjectSource> loadedSubjects = new LinkedList<>();
                    // An all-subjects entry with a null subject id is always put first; a response
                    // with 3 subjects leaves 4 entries in the list.
                    CourseAndRecordSubjectSource allSubjectsItem = new CourseAndRecordSubjectSource();
                    allSubjectsItem.setSubjectOrCurrPlanName("全部学科");
                    allSubjectsItem.setSubjectId(null);
                    loadedSubjects.add(allSubjectsItem);
                    for (int i = 0; i < rawResponse.size(); i++)
                    {
                        JSONObject obj = rawResponse.getJSONObject(i);
                        CourseAndRecordSubjectSource subject = JSONObject.parseObject(obj.toJSONString(), CourseAndRecordSubjectSource.class);
                        loadedSubjects.add(subject);
                    }
                    subjectList.addAll(loadedSubjects);
                }
            }
            public void onFinish(JSONArray rawResponse) {
            }
            @Override
            public void onFailResponse(JSONObject rawResponse) {
                // On failure the list is cut down to just the all-subjects entry, so the popup
                // still has one choice to offer.
                NewClassRoomFragment.super.onFailResponse(rawResponse);
                ViewUtils.hideWaitDialog();
                if (subjectList != null)
                {
                    subjectList.clear();
                }
                CourseAndRecordSubjectSource allSubjectsItem = new CourseAndRecordSubjectSource();
                allSubjectsItem.setSubjectOrCurrPlanName("全部学科");
                allSubjectsItem.setSubjectId(null);
                subjectList.add(allSubjectsItem);
            }
        }, this);
    }

    //全部学科的点击事件
    @Subscribe
    public void onEvent(CourseAndRecordSubjectSource courseSubjectSource)
    {
        // Type 1 events come from the course tab's filter and type 2 from the record tab's; any
        // other type changes nothing.
        int fromFragmentType = courseSubjectSource.getFromFragmentType();
        // type == 1 当前选中的是 课程
        if (fromFragmentType == 1)
        {
            String subjectOrCurrPlanName = courseSubjectSource.getSubjectOrCurrPlanName();
            // The label changes only when the fragment shown matches the event's source, so a
            // choice made for one tab does not relabel the other.
            if (currentFragment instanceof NewCourseFragment)
            {
                subjectTextView.setText(subjectOrCurrPlanName);
            }
        }
        else if (fromFragmentType == 2)
        {
            String subjectOrCurrPlanName = courseSubjectSource.getSubjectOrCurrPlanName();
            if (currentFragment instanceof NewClassRecordFragment)
            {
                subjectTextView.setText(subjectOrCurrPlanName);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void refreshCourses(){
        // Refreshes the course list only when this fragment and the course fragment are both
        // resumed; otherwise the call does nothing.
        if(!isResumed()){
            return;
        }
        if(!courseFragment.isResumed()){
            return;
        }
        courseFragment.onRefresh(null);
    }
}
