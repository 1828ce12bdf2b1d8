/*
 * Hosts the school-bag screen. A two-segment SegmentView switches between a homework page and a
 * micro-lecture page, and the chosen child fragment is shown in one content container. Each switch
 * refetches that page's subject list through StudyTaskManager. The shared top button opens a
 * subject filter popup built from the matching list, and the async callbacks clear and refill the
 * list object held in the field. The button's label follows EventBus events, so the fragment
 * registers in onCreate and unregisters in onDestroy.
 */
package com.braravik.LearningCenter.schoolbag;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.util.DisplayUtils;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.schoolbag.data.NewHWSubjectSource;
import com.braravik.LearningCenter.studyTask.data.SVSubjectSource;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.schoolbag.view.HwSubjectFilterPopup;
import com.braravik.LearningCenter.schoolbag.view.SvSubjectFilterPopup;
import com.braravik.LearningCenter.widget.SegmentView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 书包主界面
 *
 */
public class NewSchoolBagFragment extends AbstractFragment implements View.OnClickListener, SegmentView.OnSegmentClickListener {

    /**
     * Static, so this state is shared by every instance of the fragment and outlives it; of these
     * fields only allSubjectLabel is read in this class.
     */
    public static Integer selectedSubjectId = null;
    public static Boolean subjectFiltered = false;
    public static String allSubjectLabel = "全部学科";
    public static String allLabel = "全部";
    public static String allFilterLabel = "全部";

    /**
     * Each child fragment is created on its first selection and then reused, so switching back
     * shows the same instance.
     */
    private NewHomeWorkFragment homeWorkFragment;
    private NewSmallVideoFragment smallVideoFragment;

    /**
     * Whichever child is showing; onClick uses its type to pick the homework or the micro-lecture
     * filter popup.
     */
    private Fragment currentFragment;
    private TextView allSubjectButton;//全部学科按钮
    /**
     * Rebuilt on each segment switch and refilled by the load callbacks, with an entry whose id is
     * null always placed first.
     */
    private List<NewHWSubjectSource> hwSubjectSources;//作业各科目
    private List<SVSubjectSource> svSubjectSources;//微课各科目
    private RelativeLayout actionBarContainer;
    private View selectorShadow;
    /**
     * Status bar height in pixels, added to the action bar height so popups open just below the
     * action bar; e.g. a 72 px status bar and a 144 px action bar place the popup 216 px from the
     * top.
     */
    private int yOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must pair with the unregister in onDestroy; without this registration onEvent never
        // receives a subject.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initWhenLoaded() {
        initViews();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_schoolbag_new;
    }

    /**
     * Runs once the layout is loaded, since every lookup below reads the inflated view; it ends by
     * selecting segment 0 so the homework page shows first.
     */
    private void initViews() {
        yOffset = DisplayUtils.getStatusBarHeight(context);
        hwSubjectSources = new LinkedList<>();
        svSubjectSources = new LinkedList<>();

        allSubjectButton = (TextView) view.findViewById(R.id.tv_homework_all_subject_btn);
        allSubjectButton.setOnClickListener(this);
        actionBarContainer = (RelativeLayout) view.findViewById(R.id.rl_schoolbag_top_actionbar_container);
        selectorShadow = view.findViewById(R.id.view_selector_shadow);

        SegmentView segmentView = (SegmentView) view.findViewById(R.id.segment_schoolbag);
        segmentView.setSegmentText("作业", 0);
        segmentView.setSegmentText("微课", 1);
        segmentView.setOnSegmentViewClickListener(this);

        onSegmentSelected(segmentView, 0);
    }

    @Override
    public void onSegmentSelected(View v, int position) {
        // Position 0 is homework and 1 is micro-lecture; any other position leaves currentFragment
        // unchanged and goes straight to the attach check.
        switch (position) {
            case 0://作业页面
                allSubjectButton.setEnabled(true);
                allSubjectButton.setVisibility(View.VISIBLE);
                if (homeWorkFragment == null) {
                    homeWorkFragment = new NewHomeWorkFragment();
                }
                currentFragment = homeWorkFragment;
                // Replaced with a new empty list before the request, so entries from an earlier
                // load are dropped even if this request never answers.
                hwSubjectSources = new LinkedList<>();
                loadHwSubjects();
                allSubjectButton.setText(allSubjectLabel);
                break;
            case 1://微课页面
                if (smallVideoFragment == null) {
                    smallVideoFragment = new NewSmallVideoFragment();
                }
                currentFragment = smallVideoFragment;
                svSubjectSources = new LinkedList<>();
                loadSvSubjects();
                // On the micro-lecture page the same button reads as a general filter instead of a
                // subject label.
                allSubjectButton.setText("筛选");
                break;
            default:
                break;
        }

        // Skipping the transaction when the fragment is already attached avoids replacing it with
        // itself; otherwise replace removes whichever child was in the container.
        if (!currentFragment.isAdded()) {
            context.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_schoolbag_content_container, currentFragment).commit();
        }
    }

    /**
     * 加载学科各集合
     */
    private void loadHwSubjects() {
        // Callback for the homework subject request: validate lets NetworkUtils decide whether the
        // response counts as success, onUIResponse fills the list, and onFailResponse falls back
        // to a list holding only the all-subjects entry.
        ApiCallbacks.ArrayCallback callback = new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray data) {
                populateHwSubjects(data);
            }

            @Override
            public boolean validate(JSONObject response) {
                return NetworkUtils.validate(response);
            }

            public void populateHwSubjects(JSONArray data) {
                // A null array leaves the list as it was; a non-null one, even an empty one,
                // yields at least the all-subjects entry.
                if (data != null) {
                    allSubjectButton.setEnabled(true);
                    allSubjectButton.setVisibility(View.VISIBLE);
                    if (hwSubjectSources != null) hwSubjectSources.clear();
                    // Built in a temporary list and then added in one step, so the field holds the
                    // all-subjects entry first, followed by each server item in response order;
                    // e.g. a three-item array gives four entries.
                    List<NewHWSubjectSource> subjectSourceList = new LinkedList<>();
                    NewHWSubjectSource subjectAll = new NewHWSubjectSource();
                    subjectAll.setSubject_name("全部学科");
                    // A null subject id marks the entry that stands for no subject filter.
                    subjectAll.setSubject_id(null);
                    subjectSourceList.add(subjectAll);
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        NewHWSubjectSource subjectSource =
                                JSONObject.parseObject(item.toJSONString(), NewHWSubjectSource.class);
                        subjectSourceList.add(subjectSource);
                    }
                    hwSubjectSources.addAll(subjectSourceList);
                }
            }

            @Override
            public void onFailResponse(JSONObject error) {
                // Runs the outer fragment's failure handling first, then resets the list so the
                // popup still offers the all-subjects choice.
                NewSchoolBagFragment.super.onFailResponse(error);
                if (hwSubjectSources != null) hwSubjectSources.clear();
                NewHWSubjectSource subjectAll = new NewHWSubjectSource();
                subjectAll.setSubject_name("全部学科");
                subjectAll.setSubject_id(null);
                hwSubjectSources.add(subjectAll);
            }

        };
        StudyTaskManager.getSubjectFromHomework(callback, this);
    }


    /**
     * 加载学科各集合
     */
    private void loadSvSubjects() {
        ApiCallbacks.ArrayCallback callback = new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray data) {
                populateSvSubjects(data);
            }

            @Override
            public boolean validate(JSONObject response) {
                // Success here means only that the response's integer code field equals 1, unlike
                // the homework request, which defers to NetworkUtils.
                return response.getIntValue("code") == 1;
            }

            public void populateSvSubjects(JSONArray data) {
                if (data != null) {
                    allSubjectButton.setEnabled(true);
                    allSubjectButton.setVisibility(View.VISIBLE);
                    if (svSubjectSources != null) svSubjectSources.clear();
                    List<SVSubjectSource> svSubjectSourceList = new LinkedList<>();
                    SVSubjectSource svSubjectSourceAll = new SVSubjectSource();
                    svSubjectSourceAll.setSubjectId(null);
                    // The micro-lecture all entry is labelled 全部 with a null id, the same null-id
                    // convention the homework list uses for no filter.
                    svSubjectSourceAll.setSubjectName("全部");
                    svSubjectSourceList.add(svSubjectSourceAll);
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        SVSubjectSource svSubjectSource =
                                JSONObject.parseObject(item.toJSONString(), SVSubjectSource.class);
                        svSubjectSourceList.add(svSubjectSource);
                    }
                    svSubjectSources.addAll(svSubjectSourceList);
                }
            }

            @Override
            public void onFailResponse(JSONObject error) {
                NewSchoolBagFragment.super.onFailResponse(error);
                // On failure the filter button is disabled and hidden instead of offering a
                // fallback list; the next successful load enables and shows it again.
                allSubjectButton.setEnabled(false);
                allSubjectButton.setVisibility(View.GONE);
            }

        };
        StudyTaskManager.getSubjectFromSmallVideo(callback, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_homework_all_subject_btn:
                // The popup follows the type of the visible child, not the button's label.
                if (currentFragment instanceof NewHomeWorkFragment) {
                    showHwSubjectFilter();
                } else if (currentFragment instanceof NewSmallVideoFragment) {
                    showSvSubjectFilter();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(NewHWSubjectSource hwSubjectSource) {
        String subject_name = hwSubjectSource.getSubject_name();
        allSubjectButton.setText(subject_name);
    }

    //作业学科筛选
    public void showHwSubjectFilter() {
        // The shadow is shown before the popup and hidden again by FilterDismissListener when the
        // popup closes.
        selectorShadow.setVisibility(View.VISIBLE);
        // Starts an asynchronous reload; the popup below is built at once from the current
        // hwSubjectSources, which the callback clears and refills in place.
        loadHwSubjects();
        HwSubjectFilterPopup popupWindowHWSubjectFilter = new HwSubjectFilterPopup(context, hwSubjectSources);
        int actionbarHeight = actionBarContainer.getHeight();
        // Anchored to the top action bar container with an x offset of 0 and a y offset of yOffset
        // plus the action bar's measured height.
        popupWindowHWSubjectFilter.showAtLocation((View) context.findViewById(R.id.rl_schoolbag_top_actionbar_container),
                Gravity.TOP | Gravity.CENTER, 0, yOffset + actionbarHeight);
        popupWindowHWSubjectFilter.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindowHWSubjectFilter.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindowHWSubjectFilter.setFocusable(true);
        popupWindowHWSubjectFilter.setBackgroundDrawable(new BitmapDrawable());
        popupWindowHWSubjectFilter.setOnDismissListener(new FilterDismissListener());
    }

    //微课学科筛选
    public void showSvSubjectFilter() {
        selectorShadow.setVisibility(View.VISIBLE);
        // Same flow as the homework filter, but it reloads micro-lecture subjects and builds
        // SvSubjectFilterPopup from svSubjectSources.
        loadSvSubjects();
        SvSubjectFilterPopup popupWindowSVSubjectFilter = new SvSubjectFilterPopup(context, svSubjectSources);
        int actionbarHeight = actionBarContainer.getHeight();
        popupWindowSVSubjectFilter.showAtLocation((View) context.findViewById(R.id.rl_schoolbag_top_actionbar_container),
                Gravity.TOP | Gravity.CENTER, 0, yOffset + actionbarHeight);
        popupWindowSVSubjectFilter.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindowSVSubjectFilter.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindowSVSubjectFilter.setFocusable(true);
        popupWindowSVSubjectFilter.setBackgroundDrawable(new BitmapDrawable());
        popupWindowSVSubjectFilter.setOnDismissListener(new FilterDismissListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus no longer calls onEvent once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by both popups; hides the shadow that was shown when a filter opened.
     */
    class FilterDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            selectorShadow.setVisibility(View.GONE);
        }
    }

}
