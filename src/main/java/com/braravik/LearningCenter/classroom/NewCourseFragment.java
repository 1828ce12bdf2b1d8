/*
 * Shows upcoming lesson plans in a pinned-section list below a horizontal gallery of top courses
 * labelled by year and month, and keeps the two in step. loadLessons and loadTopCourses each send
 * today's date and an optional subject id, replace their list and rebind an adapter. Touch
 * listeners decide which view leads: after a gallery touch, onItemSelected scrolls the list to the
 * matching date section, and after a list touch, onScroll moves the gallery selection.
 * Pull-to-refresh, the retry tap on the empty view, course subject events and the static
 * refreshOnResume flag all reload both requests, and a subject id is sent only when subjectPicked
 * is set.
 */
package com.braravik.LearningCenter.classroom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.assistStudy.data.LessonPlan;
import com.braravik.LearningCenter.classroom.api.CourseApi;
import com.braravik.LearningCenter.classroom.adapter.PinnedSectionAdapter;
import com.braravik.LearningCenter.classroom.adapter.TopCourseAdapter;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordSubjectSource;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordTopCourse;
import com.braravik.LearningCenter.classroom.view.CustomGallery;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.pulltorefresh.PinnedSectionListView;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayout;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewCourseFragment extends AbstractFragment implements AdapterView.OnItemSelectedListener, TopCourseAdapter.TopCourseSelectListener, PullToRefreshLayout.OnRefreshListener
{
    private List<LessonPlan> lessonList;
    private PullToRefreshLayout refreshLayout;
    private PinnedSectionListView lessonListView;
    private PinnedSectionAdapter lessonAdapter;
    private List<CourseAndRecordTopCourse> topCourseList;
    private TopCourseAdapter topCourseAdapter;

    private CustomGallery topCourseGallery;
    /**
     * When true, a gallery selection scrolls the lesson list to its date. A gallery touch sets it,
     * and onScroll sets it on downward list scrolling and clears it on upward scrolling.
     * firstVisiblePos holds the first visible row seen by the last onScroll call that got past its
     * early return.
     */
    private boolean scrollSyncEnabled = true;
    // listView滚动联动时的判断标识
    private int firstVisiblePos;

    private View emptyView;
    private RelativeLayout emptyContainer;

    /**
     * Static, so every instance shares one value; it is set from subject events and read by
     * refresh and retry to decide whether to send a subject id.
     */
    public static boolean subjectPicked = false;
    /**
     * Subject id from the last course subject event; it may be null.
     */
    private Integer currentSubjectId;
    /**
     * Static flag checked in onResume; when it is set, both lists reload once and the flag is
     * cleared.
     */
    public static boolean refreshOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(refreshOnResume){
            // This reload uses currentSubjectId even when subjectPicked is false.
            loadLessons(currentSubjectId);
            loadTopCourses(currentSubjectId);
            refreshOnResume=false;
        }
    }

    @Override
    public void initWhenLoaded()
    {
        initViews();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_course_new;
    }

    private void initViews()
    {
        lessonList = new LinkedList<>();
        topCourseList = new LinkedList<>();
        topCourseGallery = (CustomGallery) view.findViewById(R.id.gallery_top_list);
        // 请求并且加载顶部的数据
        loadTopCourses(null);
        // With callbacks off during a fling, the gallery reports a selection only after it
        // settles, not for every item it passes.
        topCourseGallery.setCallbackDuringFling(false);
        lessonListView = (PinnedSectionListView) view.findViewById(R.id.pinned_bottom_list_course);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(this);
        // The first load sends no subject filter.
        loadLessons(null);
        lessonAdapter = new PinnedSectionAdapter(context);
        lessonListView.setAdapter(lessonAdapter);
        lessonListView.setShadowVisible(false);
        topCourseGallery.setOnItemSelectedListener(this);
        // Both touch listeners return false, so each view still handles the touch itself; the
        // listeners only record which view the user is driving.
        topCourseGallery.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                galleryTouched = true;
                scrollSyncEnabled = true;
                return false;
            }
        });
        lessonListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                galleryTouched = false;
                return false;
            }
        });
    }

    /**
     * True after the user touches the gallery and false after a touch on the list; onScroll skips
     * its direction tracking and gallery update while this is true.
     */
    private boolean galleryTouched = false;

    public void loadLessons(Integer subjectId)
    {
        ViewUtils.showWaitDialog(context);
        // The start date is today formatted by TimeUtil; type 3 and a page size of 999 go with
        // every request, and subjectId is added only when it is not null.
        String planStartTime = TimeUtil.dateToDateString(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("planStartTime", planStartTime);
        params.put("type", String.valueOf(3));
        params.put("pageSize", String.valueOf(999));
        if (subjectId != null )
        {
            params.put("subjectId", String.valueOf(subjectId));
        }
        RecentClassManager.getLessonPlanDetailInfo(params, new ApiCallbacks.ResponseListener()
        {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code")==1;
            }
            public void onUIResponse(JSONObject rawResponse) {
                if (rawResponse != null)
                {
                    // Removes the empty-state header left by an earlier empty or failed load
                    // before real rows are shown.
                    if (lessonListView.getHeaderViewsCount() != 0)
                    {
                        lessonListView.removeHeaderView(emptyView);
                    }
                    List<LessonPlan> courseListData = new LinkedList<LessonPlan>();
                    JSONArray content = rawResponse.getJSONArray("content");
                    for (int i = 0; i < content.size(); i++)
                    {
                        JSONObject lessonObj = content.getJSONObject(i);
                        LessonPlan lessonPlan = JSONObject.parseObject(lessonObj.toJSONString(), LessonPlan.class);
                        courseListData.add(lessonPlan);
                    }
                    // 每次加载的都是全部结果（一页 999 条）：清空后覆盖
                    lessonList.clear();
                    lessonList.addAll(courseListData);
                    // 将数据传递给adapter
                    lessonAdapter.setData(lessonList);

                    /**
                     * 列表滑动监听器
                     */
                    lessonListView.setOnScrollListener(new AbsListView.OnScrollListener()
                    {

                        public void onScrollStateChanged(AbsListView arg0, int arg1)
                        {
                        }

                        // Direction tracking applies only while the list leads: a first visible
                        // row below firstVisiblePos sets scrollSyncEnabled, one above clears it,
                        // and an equal row ends the call. For example, with firstVisiblePos 4, row
                        // 7 turns sync on; row 2 turns it off, so the gallery change made below is
                        // not turned back into a list jump when the gallery reports its selection
                        // to onItemSelected.
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                        {
                            if (!galleryTouched)
                            {
                                if (firstVisibleItem>firstVisiblePos)
                                {
                                    scrollSyncEnabled=true;
                                }
                                if (firstVisibleItem<firstVisiblePos)
                                {
                                    scrollSyncEnabled=false;
                                }
                                if (firstVisibleItem == firstVisiblePos)
                                {
                                    // 这个判断的含义 避免firstVisiblePos没有发生变化，不做下一步的设置
                                    return;
                                }
                            }
                            // Updated on every call that reaches this point, including calls while
                            // the gallery leads, so the next comparison starts from the current
                            // row.
                            firstVisiblePos = firstVisibleItem;
                            // 联动--根据内部是否列表滚动变化
                            if (!galleryTouched && topCourseAdapter != null && topCourseAdapter.courseList != null)
                            {
                                // The loop does not stop at a match, so if several gallery items
                                // have the section's year and month, the last one ends up
                                // selected.
                                String topPinnedItemDate = lessonAdapter.getSectionDate(firstVisibleItem);
                                for (int i = 0; i < topCourseAdapter.courseList.size(); i++)
                                {
                                    CourseAndRecordTopCourse courseAndRecordTopCourse = topCourseAdapter.courseList.get(i);
                                    String lessonYearMonth = courseAndRecordTopCourse.getLessonYearMonth();
                                    if (topPinnedItemDate.equals(lessonYearMonth))
                                    {
                                        topCourseGallery.setSelection(i);
                                    }
                                }
                            }
                        }
                    });
                }
                // A success ends with onFinish, which hides the wait dialog and marks the
                // pull-to-refresh as succeeded.
                onFinish(rawResponse);
            }
            public void onFinish(JSONObject rawResponse) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
            @Override
            @SuppressLint("InflateParams")
            public void onFailResponse(JSONObject response)
            {
                NewCourseFragment.super.onFailResponse(response);
                // FAIL is set for every failure. Only code 0 goes on to reset it to SUCCEED and show
                // the empty view.
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                if (response.getIntValue("code")==0)
                {
                    // Old rows are dropped so that they do not stay on screen behind an empty
                    // result.
                    lessonList.clear();
                    lessonAdapter.setData(lessonList);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // emptyView is shared with onErrorResponse. If it already exists, its image
                    // and text are set back to the no-data content, because the network-error path
                    // may have filled them in. On first inflation the layout's own content is
                    // used.
                    if (emptyView == null)
                    {
                        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                        emptyContainer = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data_empty_container);
                    }
                    else
                    {
                        // 这里进行参数的设置
                        ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_course_arrangement_class_is_empty);
                        imageView.setImageResource(R.drawable.icn_queshen_global);
                        TextView tvHint = (TextView) emptyView.findViewById(R.id.tv_no_data_tip_text);
                        tvHint.setText(R.string.course_no_data_text);

                        emptyContainer = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data_empty_container);
                    }
                    // Removing the view before adding it again keeps at most one copy of the empty
                    // view as a header.
                    if (lessonListView.getHeaderViewsCount() != 0)
                    {
                        lessonListView.removeHeaderView(emptyView);
                    }
                    lessonListView.addHeaderView(emptyView);
                    emptyContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // 请求数据
                            if(subjectPicked){
                                // subjectId here is the argument of this loadLessons call, held by
                                // the listener, so a retry repeats the same subject filter when
                                // subjectPicked is set.
                                loadLessons(subjectId);
                                loadTopCourses(subjectId);
                            }else{
                                loadLessons(null);
                                loadTopCourses(null);
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener()
        {

            @SuppressLint("InflateParams")
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // On a network-level failure the gallery is also hidden; a later successful
                // loadTopCourses makes it visible again.
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                topCourseGallery.setVisibility(View.GONE);
                if (lessonList != null)
                {
                    lessonList.clear();
                    lessonAdapter.setData(lessonList);
                    lessonListView.setAdapter(lessonAdapter);
                }
                // The network-error image and text are set only when the view is first inflated
                // here; a view that already exists keeps its current content.
                if (emptyView == null)
                {
                    emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                    // 这里进行参数的设置
                    ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_course_arrangement_class_is_empty);
                    imageView.setImageResource(R.drawable.imported_layers);
                    TextView tvHint = (TextView) emptyView.findViewById(R.id.tv_no_data_tip_text);
                    tvHint.setText(R.string.network_is_worry_text);

                    emptyContainer = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data_empty_container);
                }
                if (lessonListView.getHeaderViewsCount() != 0)
                {
                    lessonListView.removeHeaderView(emptyView);
                }
                lessonListView.addHeaderView(emptyView);
                emptyContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // 请求数据
                        if(subjectPicked){
                            // Like the no-data retry, this repeats the subject id this load was
                            // called with.
                            loadLessons(subjectId);
                            loadTopCourses(subjectId);
                        }else{
                            loadLessons(null);
                            loadTopCourses(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载顶部的
     *
     * @param subjectId
     */
    private void loadTopCourses(Integer subjectId)
    {
        ViewUtils.showWaitDialog(context);
        // Sends today's date as startTime, status 2 and, if one is given, subjectId.
        String startTime = TimeUtil.dateToDateString(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("status", String.valueOf(2));
        if (subjectId != null )
        {
            params.put("subjectId", String.valueOf(subjectId));
        }
        CourseApi.getTopCourses(params, new ApiCallbacks.ArrayCallback()
        {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code")==1;
            }
            public void onUIResponse(JSONArray rawResponse) {
                if (rawResponse != null)
                {
                    // Reverses the GONE set after a lesson network error.
                    topCourseGallery.setVisibility(View.VISIBLE);
                    List<CourseAndRecordTopCourse> courseTopListData = new LinkedList<>();
                    for (int i = 0; i < rawResponse.size(); i++)
                    {
                        JSONObject topCourseObj = rawResponse.getJSONObject(i);
                        CourseAndRecordTopCourse courseAndRecordTopCourse = JSONObject.parseObject(topCourseObj.toJSONString(), CourseAndRecordTopCourse.class);
                        courseTopListData.add(courseAndRecordTopCourse);
                    }
                    // 每次加载的都是全部结果：清空后覆盖
                    topCourseList.clear();
                    topCourseList.addAll(courseTopListData);
                    // A new adapter is built on each success and gets this fragment as its select
                    // listener; onScroll and onItemSelected read whichever adapter the field holds
                    // at that time.
                    topCourseAdapter = new TopCourseAdapter(context, topCourseList);
                    topCourseGallery.setAdapter(topCourseAdapter);
                    topCourseAdapter.setTopCourseSelectListener(NewCourseFragment.this);
                }
            }
            // Unlike loadLessons, this callback does not hide the wait dialog or end the refresh.
            public void onFinish(JSONArray rawResponse) {
            }
            @Override
            public void onFailResponse(JSONObject response) {
                NewCourseFragment.super.onFailResponse(response);
                // Code 0 empties the gallery with a new adapter; other failure codes leave the
                // previous courses on screen.
                if (response.getIntValue("code")==0)
                {
                    topCourseList.clear();
                    topCourseAdapter = new TopCourseAdapter(context, topCourseList);
                    topCourseGallery.setAdapter(topCourseAdapter);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Network errors for the gallery go to the base fragment's handling only, so the
                // gallery keeps its last content.
                NewCourseFragment.super.onErrorResponse(volleyError);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // 按当前选择的学科刷新
        if(subjectPicked){
            // The list object is replaced before reloading, and the adapter receives the new one
            // through setData when the lessons arrive.
            lessonList = new LinkedList<>();
            loadLessons(currentSubjectId);
            loadTopCourses(currentSubjectId);
        }else{
            // Without a picked subject, both requests are sent with no filter.
            loadLessons(null);
            loadTopCourses(null);
        }
    }

    /**
     * The item is always highlighted first; the list follows only when scrollSyncEnabled is true.
     * The adapter's year-month text for the item is mapped by lessonAdapter to a list row, and
     * setSelection jumps the list to that row.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // 顶部和底部联动
        topCourseAdapter.setSelectedPosition(position);
        // 控制联动
        if (scrollSyncEnabled)
        {
            // 去获取顶部字符串年和月
            String selectedItemYearAndMonth = topCourseAdapter.getYearMonthAt(position);
            // An empty year-month string gives nothing to match, so the list stays where it is.
            if (selectedItemYearAndMonth.isEmpty())
            {
                return;
            }
            // 找到匹配的位置
            int theSameDatePos = lessonAdapter.getPositionForDate(selectedItemYearAndMonth);
            // 滚动到匹配的位置
            lessonListView.setSelection(theSameDatePos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    @Subscribe
    public void onEvent(CourseAndRecordSubjectSource courseAndRecordSubjectSource)
    {
        // Only events from the course tab (type 1) affect this fragment; record-tab events are
        // ignored.
        if (courseAndRecordSubjectSource.getFromFragmentType() == 1)
        {
            // The flag and the id are stored before loading so that later refreshes, retries and
            // onResume reuse them.
            subjectPicked = courseAndRecordSubjectSource.isAllSubIsClick();
            currentSubjectId = courseAndRecordSubjectSource.getSubjectId();
            // 刷新学科对应的结果
            if (subjectPicked)
            {
                loadLessons(currentSubjectId);
                loadTopCourses(currentSubjectId);
            }
            else
            {
                loadLessons(null);
                loadTopCourses(null);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Paired with the register call in onCreate, so subject events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
