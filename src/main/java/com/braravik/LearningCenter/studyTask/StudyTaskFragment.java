/*
 * Shows one pull-to-refresh list that switches among three paged feeds: study tasks (type 1),
 * homework notes (type 2) and small videos (type 3), picked from a popup under the title bar. The
 * type field decides which feed the lifecycle callbacks, pull gestures and item clicks act on.
 * Each feed has its own backing list and page counters, and the single adapter is pointed at
 * whichever list the last response filled. Filter popups for notes and videos read and write the
 * shared filterValues map, and pulls replay those stored values once isHomeworkNoteFilt or
 * isSmallVideoFilt is set.
 */
package com.braravik.LearningCenter.studyTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ReqCode;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;
import com.braravik.LearningCenter.studyTask.data.HomeWorkNoteSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.SVSubjectSource;
import com.braravik.LearningCenter.studyTask.data.SmallVideoSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.StudyTask;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.studyTask.data.SubjectSource;
import com.braravik.LearningCenter.studyTask.support.PopupWindowFilter;
import com.braravik.LearningCenter.studyTask.view.StudyTaskItemAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 学习任务
 */
public class StudyTaskFragment extends AbstractFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    /**
     * Feed-switcher popup, built anew on each showPopupWindow call. onClick dismisses it, and its
     * three items are wired to onClick only inside showPopupWindow, so those cases always run
     * after it exists.
     */
    private PopupWindow popupWindow;
    /**
     * Filter popup, replaced on each showPopWinSelector call; viewClick reads the user's choices
     * back from it with getValues.
     */
    private PopupWindowFilter popWinFilter;
    /**
     * Inner ListView of the pull-to-refresh wrapper; it holds the adapter and the item click
     * listener.
     */
    private ListView studyTaskLv;
    private PullToRefreshListView studyTaskPullToLv;
    /**
     * A Handler made with no Looper argument binds to the thread that builds the fragment; both
     * pull gestures post their work through it.
     */
    private Handler handler = new Handler();
    /**
     * One adapter serves all three feeds; each successful response calls setData with its own list
     * before notifying.
     */
    private StudyTaskItemAdapter adapter;
    /**
     * Study task rows; onItemClick indexes this list when type is 1, so it must match what the
     * adapter shows.
     */
    private LinkedList<StudyTask> studyTasksDataSource;
    private LinkedList<HomeWorkNoteSelectorLesson> homeWorkNoteLinkedList;
    private LinkedList<SmallVideoSelectorLesson> smallVideoLinkedList;
    /**
     * The activity's title bar container, not a view of this fragment; its height plus
     * statusHeight is the y offset at which both popups open.
     */
    private View viewInclude;
    /**
     * Filled asynchronously by getSubjectList, so a filter popup opened before that response
     * arrives receives a list that may still be empty.
     */
    private List<SubjectSource> subjectHomeWorkSource;
    private List<SVSubjectSource> subjectSmallVideoSource;
    /**
     * Stays -1 when getStatusHeight cannot read the system dimension, which moves the popups up by
     * one pixel.
     */
    private int statusHeight;
    /**
     * False during loads from onStart and onClick, so those responses append to a list that was
     * just emptied or replaced.
     */
    private boolean isRefresh;
    /**
     * Set true when the homework filter popup is opened, not when it is confirmed, and false again
     * when the feed switcher selects homework notes.
     */
    private boolean isHomeworkNoteFilt = false;
    /**
     * Same rule as isHomeworkNoteFilt, but for the small video filter popup and the switcher's
     * small video item.
     */
    private boolean isSmallVideoFilt = false;
    /**
     * These page fields stay null until the first response for their list arrives; until then a
     * pull-up loads nothing more.
     */
    private Integer studyTasksPageNo;//总任务的页数
    /**
     * Pull-up asks for another page only while pageNo < pageCount. With pageNo 2 and pageCount 3
     * it requests page 3; on the next pull 3 < 3 fails, so only the finish toast shows.
     */
    private Integer studyTasksPageCount;
    private Integer homeWorkNotePageNo;
    private Integer homeWorkNotePageCount;
    private Integer smallVideoPageNo;
    private Integer smallVideoPageCount;
    /**
     * 1 = study tasks, 2 = homework notes, 3 = small videos; it is passed to
     * activity.setTitleAndFunction, and this fragment starts on study tasks.
     */
    private int type=1;

    /**
     * LinkedHashMap keeps keys in insertion order. Confirming a filter replaces this field with
     * the popup's map, so later resets and pulls work on that map.
     */
    Map<String, String> filterValues = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Measures the status bar before initView so the popup offset is known. onStart dereferences
     * the lists initView creates, so this setup must come first.
     */
    @Override
    public void initWhenLoaded() {
        statusHeight = getStatusHeight(activity);
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_study_task;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitleAndFunction(type);
        // Only the UI callback acts: once the lesson plan refresh returns, the activity decides
        // whether to show its alert frame. Data and failure callbacks do nothing.
        RecentClassManager.refreshLessonPlanList(null, null, new NetworkManager.DefaultResponseListener() {
            @Override
            public void onDataResponse(JSONObject data) {
            }

            @Override
            public void onUIResponse(JSONObject data) {
                activity.checkIsAlertFrameNeedShow();
            }

            @Override
            public void onFailResponse(JSONObject response) {

            }
        }, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(type==1){
            // Calling removeAll with the list itself empties it in place instead of swapping in a
            // new object.
            studyTasksDataSource.removeAll(studyTasksDataSource);
            getStudyTaskLessonList(null);
        }else if(type==2){
            homeWorkNoteLinkedList.removeAll(homeWorkNoteLinkedList);
            HashMap<String, String> hwP = new HashMap<>();
            hwP.put("status", String.valueOf(0));
            // No pageNo is sent, so whatever first page the server picks fills the list.
            getHWSelectorLessonList(hwP);
        }else if(type==3){
            smallVideoLinkedList.removeAll(smallVideoLinkedList);
            // status "0" and type "1" match the filtSVStatus and filtSVType defaults in
            // resetFilterValues.
            Map<String, String> p = new HashMap<>();
            p.put("status", String.valueOf(0));
            p.put("type", String.valueOf(1));
            getSmallVideoByConditions(p);
        }
    }

    private void initView() {
        // Seeds filterValues before any popup can read it, then starts the two subject requests
        // that feed the filter popups.
        resetFilterValues();
        getSubjectList();
        // The three backing lists are created here; the adapter starts on the study task list to
        // match type 1.
        studyTasksDataSource = new LinkedList<>();
        homeWorkNoteLinkedList = new LinkedList<>();
        smallVideoLinkedList = new LinkedList<>();
        viewInclude = activity.findViewById(R.id.rl_base_top_title_container);
        //listview 集合部分
        studyTaskPullToLv = (PullToRefreshListView) view.findViewById(R.id.refresh_lv_study_task);
        studyTaskLv = studyTaskPullToLv.getRefreshableView();
        // BOTH turns on the pull-down and pull-up gestures, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        studyTaskPullToLv.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new StudyTaskItemAdapter(activity, studyTasksDataSource);
        studyTaskLv.setAdapter(adapter);

        //刷新上拉下拉修改的状态 start
        long currentTimeMillis = System.currentTimeMillis();
        // Formats the time once at setup, so the label keeps this time until it is set again.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(currentTimeMillis);
        // The pattern has one space between date and time, so split[1] is the HH:mm:ss part, e.g.
        // "14:05:09", shown after "今天".
        String[] split = format.format(date).split(" ");
        String time = split[1];
        //刷新上拉下拉
        studyTaskPullToLv.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新：今天" + time);
        studyTaskPullToLv.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中...");
        studyTaskPullToLv.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");

        studyTaskPullToLv.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
        studyTaskPullToLv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        studyTaskPullToLv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开即可加载");
        //刷新上拉下拉修改的状态 end
        studyTaskPullToLv.setOnRefreshListener(this);
        studyTaskLv.setOnItemClickListener(this);
        // The subject callbacks read these fields when they run and add into whatever lists are
        // stored here at that time.
        subjectHomeWorkSource = new LinkedList<>();
        subjectSmallVideoSource = new LinkedList<>();
    }

    private void getSubjectList() {
        // Two independent requests, one for homework subjects and one for small video subjects,
        // each filling its own field for the matching filter popup.
        StudyTaskManager.getSubjectFromHomework(
                new NetworkManager.JSONArrayResponseListener() {
                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        // Accepts every raw response, unlike the list requests, which accept only
                        // code 1, so the subject lists are built whatever the response code.
                        return true;
                    }
                    @Override
                    public void onDataResponse(JSONArray data) {
                        if (data != null) {
                            // Starts with a "全部" entry whose id is null. Elsewhere a null subject
                            // id in filterValues leaves the subject parameter out of the request.
                            List<SubjectSource> subjectSourceList = new LinkedList<>();
                            SubjectSource subjectAll = new SubjectSource();
                            subjectAll.setSubjectName("全部");
                            subjectAll.setSubjectId(null);
                            subjectSourceList.add(subjectAll);
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                // Each element is reparsed into a SubjectSource through its JSON
                                // text; fields are mapped by fastjson's bean binding.
                                SubjectSource subjectSource = JSONObject.parseObject(item.toJSONString(), SubjectSource.class);
                                subjectSourceList.add(subjectSource);
                            }
                            // Added in one step after the loop, so if parsing throws partway, no
                            // entries reach the field.
                            StudyTaskFragment.this.subjectHomeWorkSource.addAll(subjectSourceList);
                        }
                    }
                    @Override
                    public void onUIResponse(JSONArray data) {

                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                    }
                }, this);

        //小视频的筛选条件
        StudyTaskManager.getSubjectFromSmallVideo(
                new NetworkManager.JSONArrayResponseListener() {
                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        return true;
                    }

                    @Override
                    public void onDataResponse(JSONArray data) {
                        if (data != null) {
                            List<SVSubjectSource> svSubjectSourceList = new LinkedList<>();
                            SVSubjectSource svSubjectAll = new SVSubjectSource();
                            svSubjectAll.setSubjectName("全部");
                            svSubjectAll.setSubjectId(null);
                            svSubjectSourceList.add(svSubjectAll);
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                SVSubjectSource svSubjectSource = JSONObject.parseObject(item.toJSONString(), SVSubjectSource.class);
                                svSubjectSourceList.add(svSubjectSource);
                            }
                            // Reaches the small video filter popup through showPopWinSelector with
                            // type 2.
                            StudyTaskFragment.this.subjectSmallVideoSource.addAll(svSubjectSourceList);
                        }
                    }

                    @Override
                    public void onUIResponse(JSONArray data) {
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                    }
                }, this);
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Each response clears its list only while this flag is set, so a pull-down replaces the
        // rows and a pull-up appends to them. Success, onFailResponse and a network error all
        // clear the flag.
        isRefresh = true;//刷新标志
        // The request starts 2000 ms after the gesture, and the refresh indicator stays visible
        // until a response or a network error calls onRefreshComplete.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Study tasks take no filter, only page 1.
                if (type==1) {
                    HashMap<String, String> studyTaskParams = new HashMap<>();
                    studyTaskParams.put("pageNo", String.valueOf(1));
                    getStudyTaskLessonList(studyTaskParams);
                } else if (type==2) {
                    // After a filter popup has been opened, a pull-down reloads page 1 with the
                    // stored filter instead of the defaults.
                    if (isHomeworkNoteFilt) {
                        //上次筛选条件的记录
                        HashMap<String, String> hwSelectorParmas = new HashMap<>();
                        String status = filterValues.get("filtHWStatus");
                        String filtHWSubjectId = filterValues.get("filtHWSubjectId");
                        // A null status or subject id is left out of the request rather than sent
                        // empty.
                        if (status != null) {
                            hwSelectorParmas.put("status", status);
                        }
                        if (filtHWSubjectId != null) {
                            // The stored subject id is sent under the server parameter name
                            // currPlanPropertyId.
                            hwSelectorParmas.put("currPlanPropertyId", filtHWSubjectId);
                        }
                        hwSelectorParmas.put("pageNo", String.valueOf(1));
                        getHWSelectorLessonList(hwSelectorParmas);
                    } else {
                        // Unfiltered default: page 1 with status "0", the same base as onStart.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("pageNo", String.valueOf(1));
                        params.put("status", String.valueOf(0));
                        getHWSelectorLessonList(params);
                    }
                } else if (type==3) {
                    //点击确定筛选后执行的方法
                    if (isSmallVideoFilt) {
                        HashMap<String, String> svSelectorParams = new HashMap<>();
                        // Reads knowledgeOrSubjectId for the subject, not filtSVSubjectId,
                        // matching the confirm handler.
                        String filtSVType = filterValues.get("filtSVType");
                        String filtSVSubjectId = filterValues.get("knowledgeOrSubjectId");
                        String filtSVStatus = filterValues.get("filtSVStatus");

                        if (filtSVSubjectId != null) {
                            svSelectorParams.put("knowledgeOrSubjectId", filtSVSubjectId);
                        }
                        if (filtSVStatus != null) {
                            svSelectorParams.put("status", filtSVStatus);
                        }

                        // Only "1" and "0" send a type; any other parsed number sends no type
                        // parameter.
                        if (Integer.parseInt(filtSVType) == 1) {
                            svSelectorParams.put("type", String.valueOf(1));
                        } else if (Integer.parseInt(filtSVType) == 0) {
                            svSelectorParams.put("type", String.valueOf(0));
                        }
                        svSelectorParams.put("pageNo", String.valueOf(1));
                        getSmallVideoByConditions(svSelectorParams);
                    }else{
                        // Unfiltered small video default: type "1", status "0", page 1.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", String.valueOf(1));
                        params.put("pageNo", String.valueOf(1));
                        params.put("status", String.valueOf(0));
                        getSmallVideoByConditions(params);
                    }
                }
            }
        }, 2000);
    }


    //上拉加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each branch either requests the next page or, once no page is left, closes the
                // indicator and shows the finish toast without a request.
                if (type==1) {
                    //goon添加更多
                    if (studyTasksPageNo != null && studyTasksPageNo < studyTasksPageCount) {
                        HashMap<String, String> params = new HashMap<>();
                        // The pre-increment changes the field before sending, e.g. from 2 to 3; a
                        // successful response then overwrites it with the server's pageNo.
                        params.put("pageNo", String.valueOf(++studyTasksPageNo));
                        getStudyTaskLessonList(params);
                    } else {
                        studyTaskPullToLv.onRefreshComplete();
                        showFinishToast();
                    }
                } else if (type==2) {
                    if (isHomeworkNoteFilt) {
                        // The homework page counters are shared by filtered and unfiltered loads;
                        // whichever response came last decides where paging continues.
                        if (homeWorkNotePageNo != null && homeWorkNotePageNo < homeWorkNotePageCount) {
                            //上次筛选条件的记录
                            HashMap<String, String> hwSelectorParmas = new HashMap<>();
                            String status = filterValues.get("filtHWStatus");
                            String filtHWSubjectId = filterValues.get("filtHWSubjectId");
                            if (status != null) {
                                hwSelectorParmas.put("status", status);
                            }
                            if (filtHWSubjectId != null) {
                                hwSelectorParmas.put("currPlanPropertyId", filtHWSubjectId);
                            }
                            // Filtered pull-up sends the stored filter plus the next page, so
                            // appended rows follow the same filter as the rows already shown.
                            hwSelectorParmas.put("pageNo", String.valueOf(++homeWorkNotePageNo));
                            getHWSelectorLessonList(hwSelectorParmas);
                        } else {
                            studyTaskPullToLv.onRefreshComplete();
                            showFinishToast();
                        }
                    } else {//默认值
                        // Unfiltered homework pages always carry status "0".
                        if (homeWorkNotePageNo != null && homeWorkNotePageNo < homeWorkNotePageCount) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("pageNo", String.valueOf(++homeWorkNotePageNo));
                            params.put("status", String.valueOf(0));
                            getHWSelectorLessonList(params);
                        } else {
                            studyTaskPullToLv.onRefreshComplete();
                            showFinishToast();
                        }
                    }
                } else if (type==3) {
                    if (isSmallVideoFilt) {
                        // Small video paging, like homework paging, depends on counters set by the
                        // last response.
                        if (smallVideoPageNo != null && smallVideoPageNo < smallVideoPageCount) {
                            HashMap<String, String> svSelectorParams = new HashMap<>();
                            String filtSVType = filterValues.get("filtSVType");
                            String filtSVSubjectId = filterValues.get("knowledgeOrSubjectId");
                            String filtSVStatus = filterValues.get("filtSVStatus");

                            if (filtSVSubjectId != null) {
                                svSelectorParams.put("knowledgeOrSubjectId", filtSVSubjectId);
                            }
                            if (filtSVStatus != null) {
                                svSelectorParams.put("status", filtSVStatus);
                            }

                            if (Integer.parseInt(filtSVType) == 1) {
                                svSelectorParams.put("type", String.valueOf(1));
                            } else if (Integer.parseInt(filtSVType) == 0) {
                                svSelectorParams.put("type", String.valueOf(0));
                            }
                            // Same parameter building as the filtered pull-down, but with the next
                            // page number instead of 1.
                            svSelectorParams.put("pageNo", String.valueOf(++smallVideoPageNo));
                            getSmallVideoByConditions(svSelectorParams);
                        } else {
                            studyTaskPullToLv.onRefreshComplete();
                            showFinishToast();
                        }
                    } else {
                        // Unfiltered small video pages keep type "1" and status "0" alongside the
                        // page number.
                        if (smallVideoPageNo != null && smallVideoPageNo < smallVideoPageCount) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("type", String.valueOf(1));
                            params.put("pageNo", String.valueOf(++smallVideoPageNo));
                            params.put("status", String.valueOf(0));
                            getSmallVideoByConditions(params);
                        } else {
                            studyTaskPullToLv.onRefreshComplete();
                            showFinishToast();
                        }
                    }
                }
            }
        }, 2000);
    }


    //点击事件
    @Override
    public void onClick(View view) {
        // Handles the three feed-switcher items; each sets type, updates the title bar, closes the
        // switcher and loads page 1 of its feed.
        switch (view.getId()) {
            case R.id.tv_pop_window_study_task://学习任务
                // Filter values are left as they are here, since study tasks use none.
                type=1;
                activity.setTitleAndFunction(type);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // A fresh list replaces the old one; with isRefresh false the response appends
                // page 1 to it and then hands it to the adapter.
                studyTasksDataSource= new LinkedList<>();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("pageNo", String.valueOf(1));
                    StudyTaskFragment.this.getStudyTaskLessonList(params);
                break;
            case R.id.tv_pop_window_homework_note://作业笔记
                // Resets stored filters and the filter flag, so later pulls on this feed use the
                // defaults until a filter popup is opened again.
                resetFilterValues();
                type=2;
                activity.setTitleAndFunction(type);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                isHomeworkNoteFilt = false;
                // A fresh list, so rows from an earlier homework load are not kept.
                homeWorkNoteLinkedList = new LinkedList<>();
                HashMap<String, String> p = new HashMap<>();
                p.put("status", String.valueOf(0));
                p.put("pageNo", String.valueOf(1));
                getHWSelectorLessonList(p);
                break;
            case R.id.tv_pop_window_small_video://小视频
                // Same reset as the homework case, for the small video filter.
                resetFilterValues();
                type=3;
                activity.setTitleAndFunction(type);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                isSmallVideoFilt = false;
                smallVideoLinkedList = new LinkedList<>();
                Map<String, String> parms = new HashMap<>();
                parms.put("status", String.valueOf(0));
                parms.put("type", String.valueOf(1));
                parms.put("pageNo", String.valueOf(1));
                // Default small video load: status "0", type "1", page 1.
                getSmallVideoByConditions(parms);
                break;
        }
    }


    /**
     * Writes defaults into whatever map filterValues holds now, including a map taken from
     * PopupWindowFilter.getValues on an earlier confirm.
     */
    private void resetFilterValues() {
        //作业笔记筛选条件存储数据
        filterValues.put("filtHWStatus", "0");
        // A null subject id means no subject parameter is sent for homework loads.
        filterValues.put("filtHWSubjectId", null);

        //小视频筛选条件存储数据
        filterValues.put("filtSVType", "1");
        filterValues.put("filtSVSubjectId", null);
        filterValues.put("filtSVStatus", "0");
        // This null is what the small video pull and confirm code read as "no subject or knowledge
        // point".
        filterValues.put("knowledgeOrSubjectId", null);

        // Default texts and null point ids for three knowledge point levels; they reach
        // PopupWindowFilter through the map handed over in showPopWinSelector.
        filterValues.put("filtFirstKnowLedgeText", "点击选择一级知识点");
        filterValues.put("filtSecondKnowLedgeText", "点击选择二级知识点");
        filterValues.put("filtThirdKnowLedgeText", "点击选择三级知识点");

        filterValues.put("firstKnowledgePointId", null);
        filterValues.put("secondKnowledgePointId", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        //初始化弹出筛选框的选中状态
        resetFilterValues();
    }

    //显示PopupWindow选择框
    public void showPopWinSelector(int type) {
        //供小视频和作业笔记筛选使用
        if (type == 1) {
            isHomeworkNoteFilt = true;//当前列表加载的是作业笔记的筛选条件
            // The popup gets the shared filterValues map and the subject list, and reports its
            // confirm taps through viewClick.
            popWinFilter = new PopupWindowFilter(activity, type, filterValues, subjectHomeWorkSource, viewClick);
        } else if (type == 2) {
            isSmallVideoFilt = true;//当前列表加载的是小视频的筛选条件
            popWinFilter = new PopupWindowFilter(activity, type, filterValues, subjectSmallVideoSource, viewClick);
        }
        // The offset is statusHeight plus the title bar height, so the popup opens directly below
        // the title bar.
        int height = viewInclude.getHeight();//pop向下移动的高度，居于标题栏的下方
        popWinFilter.showAtLocation((View) activity.findViewById(R.id.rl_base_top_title_container), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusHeight + height);
        popWinFilter.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWinFilter.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWinFilter.setFocusable(true);
        popWinFilter.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity; PopupDismissListener brings alpha back to 1 when this popup is
        // dismissed by any path.
        backgroundAlpha(0.7f);
        popWinFilter.setOnDismissListener(new PopupDismissListener());
    }

    //切换学习任务、作业笔记、小视频的弹出框
    public void showPopupWindow() {
        // Builds and shows a new switcher only when none is showing, so a second tap while it is
        // open does nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            int height = viewInclude.getHeight();//pop向下移动的高度，居于标题栏的下方
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params come from the PopupWindow's
            // WRAP_CONTENT sizes.
            View view = inflater.inflate(R.layout.popupwindow_study_task, null);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            //设置可触
            popupWindow.setFocusable(true);
            //设置宽度
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            //设置高度
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            //设置颜色和透明度
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Dims the whole activity window while the popup is open. PopupDismissListener sets
            // the alpha back to 1 on dismiss.
            backgroundAlpha(0.7f);

            // All three items route to this fragment's onClick, which tells them apart by view id.
            TextView tvPopStudyTask = (TextView) view.findViewById(R.id.tv_pop_window_study_task);
            tvPopStudyTask.setOnClickListener(this);
            TextView tvPopHomeWorkNote = (TextView) view.findViewById(R.id.tv_pop_window_homework_note);
            tvPopHomeWorkNote.setOnClickListener(this);
            TextView tvPopSmallVideo = (TextView) view.findViewById(R.id.tv_pop_window_small_video);
            tvPopSmallVideo.setOnClickListener(this);

            // Uses the same anchor and offset as the filter popup.
            popupWindow.showAtLocation((View) activity.findViewById(R.id.rl_base_top_title_container), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusHeight + height);
            popupWindow.setOnDismissListener(new PopupDismissListener());
        }
    }



    //popupview点击事件弹出窗口的监听(确定)
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_homework_note_selector_confirm:
                    // From here on filterValues is the popup's map, so later pulls and resets read
                    // and write it.
                    filterValues = popWinFilter.getValues();
                    homeWorkNoteLinkedList = new LinkedList<>();

                    //点击筛选条件查询作业笔记中的列表
                    HashMap<String, String> hwSelectorParmas = new HashMap<>();
                    String status = filterValues.get("filtHWStatus");
                    String filtHWSubjectId = filterValues.get("filtHWSubjectId");
                    if (status != null) {
                        hwSelectorParmas.put("status", status);
                    }
                    if (filtHWSubjectId != null) {
                        hwSelectorParmas.put("currPlanPropertyId", filtHWSubjectId);
                    }
                    // No pageNo is sent, so the filtered load starts at the server's default page.
                    getHWSelectorLessonList(hwSelectorParmas);

                    if (popWinFilter.isShowing()) {
                        popWinFilter.dismiss();
                        // Alpha is restored here, and the dismiss listener also sets it to 1 when
                        // the popup closes.
                        backgroundAlpha(1f);
                    }
                    break;
                case R.id.tv_small_video_selector_confirm:
                    // Same flow as the homework confirm, for small videos.
                    filterValues = popWinFilter.getValues();
                    smallVideoLinkedList = new LinkedList<>();
                    HashMap<String, String> svSelectorparams = new HashMap<>();
                    String filtSVType = filterValues.get("filtSVType");
                    if (filtSVType == null) {
                        filtSVType = "1";
                    }
                    // The confirm handler reads knowledgeOrSubjectId, which resetFilterValues resets to
                    // null, and falls back to type "1" when no type is stored.
                    String knowledgeOrSubjectId = filterValues.get("knowledgeOrSubjectId");
                    String filtSVStatus = filterValues.get("filtSVStatus");

                    if (knowledgeOrSubjectId != null) {
                        svSelectorparams.put("knowledgeOrSubjectId", knowledgeOrSubjectId);
                    }
                    if (filtSVStatus != null) {
                        svSelectorparams.put("status", filtSVStatus);
                    }

                    // Sends type only for "1" or "0"; other numeric values send no type, and the
                    // earlier fallback covers a missing value.
                    if (Integer.parseInt(filtSVType) == 1) {
                        svSelectorparams.put("type", String.valueOf(1));
                    } else if (Integer.parseInt(filtSVType) == 0) {
                        svSelectorparams.put("type", String.valueOf(0));
                    }
                    getSmallVideoByConditions(svSelectorparams);

                    if (popWinFilter.isShowing()) {
                        popWinFilter.dismiss();
                        backgroundAlpha(1f);
                    }
                    break;
            }
        }
    };


    /**
     * 设置弹出框设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    /**
     * 获取学习任务列表
     */
    private void getStudyTaskLessonList(Map<String, String> params) {
        ViewUtils.showWaitDialog(activity);
        StudyTaskManager.getStudyTaskList(
                params,new NetworkManager.DefaultResponseListener() {
                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (data != null) {
                            //获取页码参数
                            studyTasksPageNo = data.getInteger("pageNo");
                            studyTasksPageCount = data.getInteger("pageCount");

                            JSONArray content = data.getJSONArray("content");
                            List<StudyTask> studyTaskList = new LinkedList<>();
                            for (int i = 0; i < content.size(); i++) {
                                JSONObject obj = content.getJSONObject(i);
                                // Each element goes through its JSON text into a StudyTask with
                                // fastjson bean binding.
                                StudyTask studyTask = JSONObject.parseObject(obj.toJSONString(), StudyTask.class);
                                studyTaskList.add(studyTask);
                            }
                            //判断是否是下拉更新
                            if (isRefresh){
                                studyTasksDataSource.clear();
                            }

                            studyTasksDataSource.addAll(studyTaskList);
                            studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                            // Points the shared adapter back at the study list, which matters
                            // after the adapter showed another feed.
                            adapter.setData(studyTasksDataSource);
                            adapter.notifyDataSetChanged();
                            isRefresh=false;
                        }
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {
                        StudyTaskFragment.super.onUIResponse(data);
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        // On failure the current rows stay in place; only the indicator and the
                        // refresh flag are reset.
                        StudyTaskFragment.super.onFailResponse(response);
                        studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                        isRefresh=false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        StudyTaskFragment.super.onErrorResponse(volleyError);
                        studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                        isRefresh = false;
                    }
                });
    }

    /**
     * 显示作业笔记的列表详情
     */
    private void getHWSelectorLessonList(Map<String, String> params) {
        ViewUtils.showWaitDialog(activity);
        StudyTaskManager.findHomeWorkByConditions(
                params,new NetworkManager.JSONObjectResponseListener() {
                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        // Accepts a response only when its code is 1; getIntValue gives 0 for a
                        // missing code, so such responses are not accepted.
                        return rawResponse.getIntValue("code") == 1;
                    }

                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (data != null) {
                            homeWorkNotePageNo = data.getInteger("pageNo");
                            homeWorkNotePageCount = data.getInteger("pageCount");
                            JSONArray content = data.getJSONArray("content");
                            // The whole content array is converted in one call into
                            // HomeWorkNoteSelectorLesson objects.
                            List<HomeWorkNoteSelectorLesson> homeWorkNoteSelectorLessons = JSONArray.parseArray(content.toJSONString(), HomeWorkNoteSelectorLesson.class);

                            if (isRefresh) {
                                homeWorkNoteLinkedList.clear();
                            }

                            homeWorkNoteLinkedList.addAll(homeWorkNoteSelectorLessons);
                            studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                            adapter.setData(homeWorkNoteLinkedList);
                            adapter.notifyDataSetChanged();
                            isRefresh = false;//下拉适配判断
                        }
                    }
                    @Override
                    public void onUIResponse(JSONObject data) {
                        StudyTaskFragment.super.onUIResponse(data);
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        StudyTaskFragment.super.onFailResponse(response);
                        // Hands the adapter null and re-attaches it, unlike the study task
                        // failure, which keeps the rows.
                        adapter.setData(null);
                        studyTaskLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                        isRefresh = false;//下拉适配判断
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        StudyTaskFragment.super.onErrorResponse(volleyError);
                        studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                        isRefresh = false;
                    }
                });
    }

    /**
     * 得到小视频内容
     */
    private void getSmallVideoByConditions(Map<String, String> params) {
        ViewUtils.showWaitDialog(activity);
        StudyTaskManager.findSmallVideoByConditions(
                params,new NetworkManager.JSONObjectResponseListener() {
                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        return rawResponse.getIntValue("code") == 1;
                    }

                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (data != null) {
                            smallVideoPageNo = data.getInteger("pageNo");
                            smallVideoPageCount = data.getInteger("pageCount");
                            JSONArray contentJSONArray = data.getJSONArray("content");

                            // The content array becomes SmallVideoSelectorLesson objects in one
                            // fastjson call.
                            List<SmallVideoSelectorLesson> smallVideoSelectorLessons = JSONArray.parseArray(contentJSONArray.toJSONString(), SmallVideoSelectorLesson.class);
                            if (isRefresh) {
                                smallVideoLinkedList.clear();
                            }
                            smallVideoLinkedList.addAll(smallVideoSelectorLessons);
                            studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                            adapter.setData(smallVideoLinkedList);
                            adapter.notifyDataSetChanged();
                            isRefresh = false;//下拉适配判断
                        }
                    }
                    @Override
                    public void onUIResponse(JSONObject data) {
                        StudyTaskFragment.super.onUIResponse(data);
                    }
                    @Override
                    public void onFailResponse(JSONObject response) {
                        StudyTaskFragment.super.onFailResponse(response);
                        // As with homework, a failure leaves the adapter with null data, while a
                        // network error keeps the existing rows.
                        adapter.setData(null);
                        studyTaskLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        studyTaskPullToLv.onRefreshComplete();
                        isRefresh = false;

                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        StudyTaskFragment.super.onErrorResponse(volleyError);
                        studyTaskPullToLv.onRefreshComplete();//收起下拉刷新的视图
                        isRefresh = false;
                    }
                });
    }

    /**
     * itemClick事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type==1) {
            //根据得到的ContentType的值来判断Item的类型，做兼容处理
            StudyTask studyTask = studyTasksDataSource.get(position - 1);
            int contentType = studyTask.getContentType();
            // A study task can be a homework note (contentType 1) or a small video (2); any other
            // value opens nothing.
            if (contentType == 1) {//作业笔记
                Intent toHomeWorkNote = new Intent(activity, HomeWorkNoteDetailActivity.class);
                toHomeWorkNote.putExtra("StudyTask", studyTask);
                toHomeWorkNote.putExtra("Type", "1");
                // Each entry point uses its own request code, so a result can be matched to the
                // screen and feed that started it.
                startActivityForResult(toHomeWorkNote, ReqCode.REQ_CODE_DO_HOMEWORK_FORM_STUDY_TASK);
            } else if (contentType == 2) {//小视频
                Intent toSmallVideo = new Intent(activity, SmallVideoDetailActivity.class);
                toSmallVideo.putExtra("StudyTask", studyTask);
                toSmallVideo.putExtra("Type", "1");
                startActivityForResult(toSmallVideo, ReqCode.REQ_CODE_UPDATE_STATUS_FOR_SMALL_VIDEO_FORM_STUDY_TASK);
            }
        } else if (type==2) {
            // Homework rows go to the same detail activity as homework study tasks, but with Type
            // "2" and a different request code.
            HomeWorkNoteSelectorLesson homeWorkNoteSelectorLesson = homeWorkNoteLinkedList.get(position - 1);
            Intent toHomeWorkNote = new Intent(activity, HomeWorkNoteDetailActivity.class);
            toHomeWorkNote.putExtra("StudyTask", homeWorkNoteSelectorLesson);
            toHomeWorkNote.putExtra("Type", "2");
            startActivityForResult(toHomeWorkNote, ReqCode.REQ_CODE_DO_HOMEWORK_FORM__HOMEWORK_NOTE);
        } else if(type==3) {
            // Small video rows are sent with Type "3" and their own request code.
            SmallVideoSelectorLesson smallVideoSelectorLesson = smallVideoLinkedList.get(position - 1);
            Intent toSmallVideo = new Intent(activity, SmallVideoDetailActivity.class);
            toSmallVideo.putExtra("Type", "3");
            toSmallVideo.putExtra("StudyTask", smallVideoSelectorLesson);
            startActivityForResult(toSmallVideo, ReqCode.REQ_CODE_UPDATE_STATUS_FOR_SMALL_VIDEO_FORM_SV);
        }

    }

    /**
     * Shared by both popups, so every dismissal, by confirm, outside tap or back, restores full
     * window alpha.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    //显示已经加载完毕
    private void showFinishToast() {
        //背景图片
        ImageView image = new ImageView(activity.getApplicationContext());
        image.setImageResource(R.drawable.btn_global_emoji3x);
        DataManagerFactory.alertManager().showToast(activity, "\n数据已经全部加载完毕！",image);
    }

    //手机状态栏高度
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            // The field value is a resource id; it is parsed from its string form before being
            // passed to getDimensionPixelSize.
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

}
