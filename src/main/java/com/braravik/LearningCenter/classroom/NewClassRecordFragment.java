/*
 * Shows past lessons as a horizontal gallery of year-month entries above a pinned-section list of
 * lessons. initWhenLoaded builds the views and starts two independent requests, one for the
 * gallery and one for the list, and each success replaces its whole list. The gallery and list
 * steer each other. Picking a gallery item scrolls the list to that month's section, and scrolling
 * the list selects the matching gallery month. The flags galleryTouched, galleryDriven and
 * lastFirstVisibleItem decide which side leads. A subject filter arrives through EventBus into the
 * static subjectPicked and selectedSubjectId, and pull-to-refresh and the empty-view retry reload
 * both lists with it.
 */
package com.braravik.LearningCenter.classroom;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.braravik.LearningCenter.assistStudy.CommentDetailActivity;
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

/**
 * The fragment is its own listener for lesson taps, gallery selection and pull-to-refresh. Each of
 * these paths ends in the load methods or in moving the list or gallery.
 */
public class NewClassRecordFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance and outlives the fragment. The EventBus handler
     * sets it, and when it is true the loads filter by the picked subject.
     */
    public static boolean subjectPicked = false;

    /**
     * The same list instance is cleared and refilled on every successful load. It is then handed
     * to a fresh TopCourseAdapter, and the scroll listener searches it by year-month.
     */
    private List<CourseAndRecordTopCourse> topCourses;
    private TopCourseAdapter topCourseAdapter;

    /**
     * The adapter receives this list through setData. Replacing the reference, as onRefresh does,
     * reaches the adapter only at the next setData call.
     */
    private List<LessonPlan> lessonPlans;
    private PinnedSectionAdapter lessonAdapter;

    /**
     * Set only by onEvent, so it stays null, meaning no filter, until the first subject event
     * arrives.
     */
    private Integer selectedSubjectId;
    /**
     * Inflated on first use and then reused by both failure paths. Whichever path inflates it
     * first fixes its image and tip text for the rest of the fragment's life.
     */
    private View emptyView;
    private RelativeLayout emptyContainer;

    private CustomGallery topGallery;
    private PinnedSectionListView lessonListView;
    private PullToRefreshLayout refreshLayout;

    /**
     * When true, a gallery selection scrolls the list to the selected month. A gallery touch sets
     * it, scrolling the list down sets it, and scrolling the list up clears it.
     */
    private boolean galleryDriven = true;
    /**
     * The list's first visible position at the last scroll callback, starting at 0. Comparing
     * against it tells the scroll direction.
     */
    private int lastFirstVisibleItem;
    /**
     * True from a gallery touch until the list is next touched. While true, list scrolling neither
     * changes galleryDriven nor moves the gallery.
     */
    private boolean galleryTouched = false;

    /**
     * Static, so a lesson id can be stored here while the fragment is not in front. onResume reads
     * it and then clears it.
     */
    public static String commentedLessonPlanId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistration in onDestroy. Subject events are therefore
        // delivered for the fragment's whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initWhenLoaded() {
        // Must run before the loads, because both callbacks use the lists, adapters and views that
        // initViews creates.
        initViews();
        // The first load passes null to both requests, so they fetch every subject whatever filter
        // is set.
        loadLessonPlans(null);
        loadTopCourses(null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_course_new;
    }

    private void initViews() {
        lessonPlans = new LinkedList<>();
        topCourses = new LinkedList<>();
        topGallery = (CustomGallery) view.findViewById(R.id.gallery_top_list);
        topGallery.setCallbackDuringFling(false);
        lessonListView = (PinnedSectionListView) view.findViewById(R.id.pinned_bottom_list_course);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(this);
        lessonAdapter = new PinnedSectionAdapter(context);
        lessonListView.setAdapter(lessonAdapter);
        lessonListView.setOnItemClickListener(this);
        lessonListView.setShadowVisible(false);
        topGallery.setOnItemSelectedListener(this);
        topGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Marking the gallery as touched hands control to it. Its selections will scroll
                // the list, and list scrolling will stop moving it. Returning false lets the
                // gallery still handle the gesture.
                galleryTouched = true;
                galleryDriven = true;
                return false;
            }
        });
        lessonListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hands control back to the list, so its scrolling again drives
                // the gallery selection.
                galleryTouched = false;
                return false;
            }
        });

    }

    private void loadTopCourses(Integer subjectId) {
        ViewUtils.showWaitDialog(context);
        // The current time, formatted by TimeUtil, bounds the request so only records up to now
        // are asked for.
        String endTime = TimeUtil.dateToDateString(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("endTime", endTime);
        params.put("status", String.valueOf(1));
        if(subjectId!=null){
            params.put("subjectId",String.valueOf(subjectId));
        }
        CourseApi.getTopCourses(params, new ApiCallbacks.ArrayCallback(){

            @Override
            public void onUIResponse(final JSONArray data) {
                // A null payload leaves the gallery as it was. This callback's own onComplete does
                // nothing, so it never hides the wait dialog shown above.
                if(null != data){
                    topGallery.setVisibility(View.VISIBLE);
                    List<CourseAndRecordTopCourse> courseTopListData = new LinkedList<>();
                    for (int index = 0; index < data.size(); index++) {
                        JSONObject topCourseObj = data.getJSONObject(index);
                        // Each element is written back to a JSON string and parsed into the bean,
                        // so fastjson maps its keys onto CourseAndRecordTopCourse's properties.
                        CourseAndRecordTopCourse courseAndRecordTopCourse = JSONObject.parseObject(topCourseObj.toJSONString(), CourseAndRecordTopCourse.class);
                        courseTopListData.add(courseAndRecordTopCourse);
                    }
                    //每次加载的都是全部结果：直接清空集合，覆盖
                    topCourses.clear();
                    topCourses.addAll(courseTopListData);
                    // A new adapter is built around the refilled list on every success instead of
                    // notifying the old one.
                    topCourseAdapter = new TopCourseAdapter(context,topCourses);
                    topGallery.setAdapter(topCourseAdapter);
                }
                onComplete(data);
            }

            public void onComplete(JSONArray data) {
            }

            @Override
            public boolean validate(JSONObject rawResponse){ return rawResponse.getIntValue("code") == 1;}

            @Override
            public void onFailResponse(JSONObject response) {
                NewClassRecordFragment.super.onFailResponse(response);
                // Code 0 empties the gallery, so months from an earlier filter are not left on
                // screen.
                if (response.getIntValue("code") == 0) {
                    topCourses.clear();
                    topCourseAdapter = new TopCourseAdapter(context, topCourses);
                    topGallery.setAdapter(topCourseAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NewClassRecordFragment.super.onErrorResponse(volleyError);
            }
        });
    }
    private void loadLessonPlans(final Integer subjectId) {
        ViewUtils.showWaitDialog(context);
        // Like the gallery request, this one is bounded by the current time, sent as planEndTime.
        String planEndTime = TimeUtil.dateToDateString(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("planEndTime", planEndTime);
        params.put("type", String.valueOf(1));
        params.put("pageSize", String.valueOf(999));
        if(subjectId!=null){
            params.put("subjectId",String.valueOf(subjectId));
        }
        RecentClassManager.getLessonPlanDetailInfo(params, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject data) {
                if(null != data){
                    // Removes the empty-state header that an earlier failure may have added, so
                    // real lessons are not shown under a "no data" tip.
                    if(lessonListView.getHeaderViewsCount() != 0){
                        lessonListView.removeHeaderView(emptyView);
                    }
                    List<LessonPlan> recordBottomCourseList = new LinkedList<>();
                    JSONArray content = data.getJSONArray("content");
                    for (int index = 0; index < content.size(); index++) {
                        JSONObject lessonObj = content.getJSONObject(index);
                        LessonPlan lessonPlan = JSONObject.parseObject(lessonObj.toJSONString(), LessonPlan.class);
                        recordBottomCourseList.add(lessonPlan);
                    }
                    //每次加载的都是全部结果（一页 999 条）：直接清空集合，覆盖
                    lessonPlans.clear();
                    lessonPlans.addAll(recordBottomCourseList);
                    lessonAdapter.setData(lessonPlans);
                    //listview滚动响应
                    lessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Only list-led scrolling sets the direction. Example: last
                            // first-visible 5, now 7 gives galleryDriven true. Last 7, now 5 gives
                            // false. An unchanged position returns before any gallery update.
                            if (!galleryTouched) {

                                if (firstVisibleItem > lastFirstVisibleItem) {
                                    galleryDriven = true;
                                }
                                if (firstVisibleItem < lastFirstVisibleItem) {
                                    galleryDriven = false;
                                }
                                if (firstVisibleItem == lastFirstVisibleItem) {
                                    return;
                                }
                            }
                            // Reached on every callback while the gallery is touched, so the
                            // stored position still tracks the list during gallery-led scrolling.
                            lastFirstVisibleItem = firstVisibleItem;
                            if (!galleryTouched && topCourseAdapter != null && topCourseAdapter.courseList!=null) {
                                //逻辑：获取滑到的item的年月，使gallery指向该item
                                String topPinnedItemDate = lessonAdapter.getSectionDate(firstVisibleItem);
                                //获取到年月，循环里面的日期，相同就设置当前选中
                                for (int galleryIndex = 0; galleryIndex < topCourseAdapter.courseList.size(); galleryIndex++) {
                                    CourseAndRecordTopCourse courseAndRecordTopCourse = topCourseAdapter.courseList.get(galleryIndex);
                                    String lessonYearMonth = courseAndRecordTopCourse.getLessonYearMonth();
                                    // The loop does not stop at a match. If several gallery items
                                    // share a year-month, the last of them ends up selected.
                                    if (topPinnedItemDate.equals(lessonYearMonth)) {
                                        topGallery.setSelection(galleryIndex);
                                    }
                                }
                            }
                        }
                    });

                }
                // Runs even when data is null, so the wait dialog is hidden and the refresh
                // indicator finished in every successful case.
                onComplete(data);
            }

            public void onComplete(JSONObject data) {
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public boolean validate(JSONObject rawResponse){ return rawResponse.getIntValue("code") == 1;}

            @Override
            @SuppressLint("InflateParams")
            public void onFailResponse(JSONObject response) {
                NewClassRecordFragment.super.onFailResponse(response);
                // Any failure first marks the refresh as failed. Only the server's specific "list
                // is empty" description with code 0 then re-marks it as succeeded and shows the
                // empty state.
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                if(response.getIntValue("code")==0&&response.getString("desc").equals("获取用户详细上课记录或者近期课程列表为空！")){
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    lessonPlans.clear();
                    lessonAdapter.setData(lessonPlans);
                    if(emptyView == null){
                        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                        ((TextView)emptyView.findViewById(R.id.tv_no_data_tip_text)).setText(R.string.record_no_data_text);
                        emptyContainer = (RelativeLayout)emptyView.findViewById(R.id.rl_no_data_empty_container);
                    }
                    // Removing before adding keeps the empty view in the list at most once,
                    // however many failures happen in a row.
                    if(lessonListView.getHeaderViewsCount() != 0){
                        lessonListView.removeHeaderView(emptyView);
                    }
                    lessonListView.addHeaderView(emptyView);
                    // The retry reloads both lists. When subjectPicked is set, it uses the
                    // subjectId captured when this load began.
                    emptyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //判断是否是"全部"
                            if(subjectPicked){
                                loadLessonPlans(subjectId);
                                loadTopCourses(subjectId);
                            }
                            else{
                                loadLessonPlans(null);
                                loadTopCourses(null);
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onErrorResponse(VolleyError volleyError) {
                // A network error, unlike a server failure, hides the gallery and hides the wait
                // dialog itself. It also clears the lessons and re-attaches the adapter.
                ViewUtils.hideWaitDialog();
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                topGallery.setVisibility(View.GONE);
                if(lessonPlans!=null){
                    lessonPlans.clear();
                    lessonAdapter.setData(lessonPlans);
                    lessonListView.setAdapter(lessonAdapter);
                }
                if(emptyView == null){
                    emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_no_data, null);
                    ((ImageView)emptyView.findViewById(R.id.iv_course_arrangement_class_is_empty)).setImageResource(R.drawable.imported_layers);
                    ((TextView)emptyView.findViewById(R.id.tv_no_data_tip_text)).setText(R.string.network_is_worry_text);
                    emptyContainer = (RelativeLayout)emptyView.findViewById(R.id.rl_no_data_empty_container);
                }
                if(lessonListView.getHeaderViewsCount() != 0){
                    lessonListView.removeHeaderView(emptyView);
                }
                // The header is added after the adapter was set again above, so the empty view
                // shows above an empty list.
                lessonListView.addHeaderView(emptyView);
                // Same retry as the empty-list path, using the subjectId this load was called with
                // when a subject is picked.
                emptyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //判断是否是"全部"
                        if(subjectPicked){
                            loadLessonPlans(subjectId);
                            loadTopCourses(subjectId);
                        }
                        else{
                            loadLessonPlans(null);
                            loadTopCourses(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Unlike the retry handlers, a refresh uses the current selectedSubjectId, so a subject
        // picked after the last load is honoured.
        if (subjectPicked) {
            // A new list object is assigned here. The adapter keeps the old list until the load's
            // setData.
            lessonPlans=new LinkedList<>();
            loadLessonPlans(selectedSubjectId);
            loadTopCourses(selectedSubjectId);
        } else {
            loadLessonPlans(null);
            loadTopCourses(null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The selection highlight always follows the gallery. The list moves only when
        // galleryDriven is true, so gallery changes caused by scrolling up do not pull the list
        // back.
        topCourseAdapter.setSelectedPosition(position);
        if (galleryDriven) {
            String selectedItemYearAndMonth = topCourseAdapter.getYearMonthAt(position);
            // In effect this is a non-empty check. getYearMonthAt must not return null.
            if(!selectedItemYearAndMonth.isEmpty()){
                //利用当前gallery选中item的年月查找list点位置
                int theSameDatePos = lessonAdapter.getPositionForDate(selectedItemYearAndMonth);
                // Moves the list to the position the adapter reports for that year-month, normally
                // the matching pinned section.
                lessonListView.setSelection(theSameDatePos);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Subscribe
    public void onEvent(CourseAndRecordSubjectSource courseAndRecordSubjectSource) {
        // Only events whose fromFragmentType is 2 are handled here. Others are ignored, leaving
        // the filter unchanged.
        if (courseAndRecordSubjectSource.getFromFragmentType() == 2) {
            // When isAllSubIsClick is false, both loads run unfiltered even though a subjectId was
            // stored.
            subjectPicked = courseAndRecordSubjectSource.isAllSubIsClick();
            selectedSubjectId = courseAndRecordSubjectSource.getSubjectId();
            if (subjectPicked) {
                loadLessonPlans(selectedSubjectId);
                loadTopCourses(selectedSubjectId);
            } else {
                loadLessonPlans(null);
                loadTopCourses(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the bus stops calling this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
    //到详情页
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Pinned section headers are not clickable, so only lesson rows open the detail screen. The
        // list's position counts the empty-state header first, the adapter's does not.
        position -= lessonListView.getHeaderViewsCount();
        if(position >= 0 && !lessonAdapter.isItemViewTypePinned(lessonAdapter.getItemViewType(position))){
            Intent toComments = new Intent(context, CommentDetailActivity.class);
            // getSectionItem returns the row wrapper, and its data field is the LessonPlan sent to
            // the detail screen through Serializable.
            LessonPlan data = lessonAdapter.getSectionItem(position).data;
            toComments.putExtra("LESSON_DATA", data);
            startActivity(toComments);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A lesson id stored while the fragment was in the background is applied once here and then
        // cleared, so it is not applied again on the next resume.
        if(commentedLessonPlanId != null){
            // Lets the adapter update the row for the stored lesson without reloading either list
            // from the server.
            lessonAdapter.refreshLesson(commentedLessonPlanId);
            commentedLessonPlanId = null;
        }
    }
}
