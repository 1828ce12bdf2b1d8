/*
 * Shows one homework's questions as swipeable pages and lets the student tag questions, open an
 * answer screen, list all questions and submit the homework. initView reads the homework from the
 * launching intent, sizes the pager from measured view heights and requests the question list.
 * That request's callback builds one page per entry in homeWorkQueInfoDataSource, so fragments and
 * that list share indices. Each page selection sets currentIndex, redraws the header icons,
 * rebinds the click handlers to that position and fetches the question's detail, which is merged
 * into the shared list entry before the page fragment reloads. The topic list and submit-check
 * popups are built anew on each opening and anchored above the tab bar; a successful submit closes
 * the screen.
 */
package com.braravik.LearningCenter.studyTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ReqCode;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.studyTask.data.HomeWorkNoteSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.HomeWorkQuestionsInfo;
import com.braravik.LearningCenter.studyTask.data.OneQuesInfo;
import com.braravik.LearningCenter.studyTask.data.StudyTask;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.studyTask.fragments.HomeWorkQuestionsFragment;
import com.braravik.LearningCenter.studyTask.fragments.HomeWorkQuestionsInfoIsChoiceFragment;
import com.braravik.LearningCenter.studyTask.fragments.HomeWorkQuestionsInfoIsShortFragment;
import com.braravik.LearningCenter.studyTask.support.PopWinSubmitCheckFromBottom;
import com.braravik.LearningCenter.studyTask.support.PopWinTopicListFromBottom;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Activity is its own click listener for the action bar and topic-list buttons, and its own
 * page-change listener for the pager.
 */
public class HomeWorkNoteDetailActivity extends AbstractActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    // 作业标题
    private String learnTaskName;
    /**
     * Detail of the question on the current page. getEveryQueDetail fills it and the answer
     * screen's result replaces it. The status icon's click handler sends it to
     * AnswerTextQuizActivity.
     */
    private OneQuesInfo oneQuesInfo;
    // 作业ID
    private int homeWorkId;
    // 作业状态。0：未提交
    private int status;

    // fragments集合
    private LinkedList<Fragment> fragments;
    // 存储对象集合
    private List<HomeWorkQuestionsInfo> homeWorkQueInfoDataSource;

    // tabContainer高度
    private int llTabHeight;
    // rlBaseTop高度
    private int rlBaseTopHeight;
    // llTitleCountContainer高度
    private int llTitleNumHeight;
    // 获取状态栏的高度
    private int statusHeight;
    // 本地存储
    private SharedPreferences sp;
    /**
     * Assigned in onResume, which uses it to write the navigation-guide flag.
     */
    private SharedPreferences.Editor editor;

    /**
     * Its pages come from the fragments list. Its selected position is mirrored in currentIndex by
     * onPageSelected.
     */
    private ViewPager homeWorkNoteVP;
    private ImageView ivLabelTopic, ivAnswerStatus;
    private TextView tvQueNumber, tvSubmitCheck;
    private LinearLayout llLabelTopicContainer, llNavigationOperation;

    /**
     * Each of these two popups is replaced by a new instance on every opening. The click listeners
     * below dismiss whichever instance is current.
     */
    private PopWinSubmitCheckFromBottom popWinSubmitCheckFromBottom;
    private PopWinTopicListFromBottom popWinTopicListFromBottom;

    // 用来存储当前Fragment的下标
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_note_detail);
        // 获取状态栏的高度
        statusHeight = getStatusHeight(this);
        // The file name is package name plus "_preferences", the same name Android's default
        // shared preferences use. It only stores the flag for the one-time navigation guide.
        sp = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        initView();
    }

    private void initView() {
        //接收一个Activity的intent数据
        Intent intent = getIntent();
        // Both launch types pass their object under the key "StudyTask". "1" carries a StudyTask
        // and "2" a HomeWorkNoteSelectorLesson. Any other value leaves the name, id and status at
        // their field defaults.
        String type = intent.getStringExtra("Type");
        //根据传递过来的Type值不同类型判断
        if (type.equals("1")) {
            StudyTask studyTask = (StudyTask) intent.getSerializableExtra("StudyTask");
            learnTaskName = studyTask.getLearnTaskName();
            homeWorkId = studyTask.getHomeWorkId();
            status = studyTask.getStatus();
        } else if (type.equals("2")) {
            HomeWorkNoteSelectorLesson homeWorkNoteSelectorLesson = (HomeWorkNoteSelectorLesson) intent.getSerializableExtra("StudyTask");
            learnTaskName = homeWorkNoteSelectorLesson.getLearnTaskName();
            homeWorkId = homeWorkNoteSelectorLesson.getHomeWorkId();
            status = homeWorkNoteSelectorLesson.getStatus();
        }
        // ActionBar
        this.findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);

        // Action Bar Title Text
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(learnTaskName);

        // 右上角titleBar
        TextView tvOperation = (TextView) findViewById(R.id.tv_action_commit);
        // This screen does not use the action bar's commit button. Submitting goes through
        // tvSubmitCheck instead.
        tvOperation.setVisibility(View.GONE);

        // 显示全部题目
        TextView tvTopicList = (TextView) findViewById(R.id.tv_question_info_detail_topic_list);
        tvTopicList.setOnClickListener(this);
        // 提交检查
        tvSubmitCheck = (TextView) findViewById(R.id.tv_question_info_detail_submit_check);
        // 答案状态显示
        ivAnswerStatus = (ImageView) findViewById(R.id.iv_homework_questions_info_answer_status);
        // 显示题目标签
        llLabelTopicContainer = (LinearLayout) findViewById(R.id.ll_question_info_detail_label_topic_container);
        ivLabelTopic = (ImageView) findViewById(R.id.iv_question_info_detail_label_topic);

        llNavigationOperation = (LinearLayout) findViewById(R.id.ll_question_info_detail_navigation_operation_container);
        // This runs before onResume stores the shown flag. So on the very first visit the guide
        // overlay appears, and it hides when tapped.
        showNavigationOperation();
        // 第几道几题
        tvQueNumber = (TextView) findViewById(R.id.tv_homework_questions_info_title_number);
        // ViewPager容器
        homeWorkNoteVP = (ViewPager) findViewById(R.id.viewpager_homework_note_detail);
        // This is the pager's own params object. The tab listener below writes the computed height
        // into it.
        ViewGroup.LayoutParams layoutParams = homeWorkNoteVP.getLayoutParams();
        // 获取屏幕高度
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // The pager height is derived from the full display height. The three listeners below
        // supply the heights to subtract.
        final int winHeight = defaultDisplay.getHeight();
        // 获取rlBaseTop高度
        final RelativeLayout rlBaseTopContainer = (RelativeLayout) findViewById(R.id.rl_base_top_title_container);
        ViewTreeObserver baseTopObserver = rlBaseTopContainer.getViewTreeObserver();
        // 绑定监听
        baseTopObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取到rlBaseTopContainer的高度
                rlBaseTopHeight = rlBaseTopContainer.getHeight();
            }
        });
        // 获取llTitleCountContainer高度
        final LinearLayout llTitleNumberContainer = (LinearLayout) findViewById(R.id.ll_homework_questions_info_title_number_container);
        ViewTreeObserver titleNumObserver = llTitleNumberContainer.getViewTreeObserver();
        // 绑定监听
        titleNumObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取到llTitleNumberContainer的高度
                llTitleNumHeight = llTitleNumberContainer.getHeight();
            }
        });
        // 获取llTabContainer高度
        final LinearLayout llTabContainer = (LinearLayout) findViewById(R.id.ll_homework_note_detail_tab_container);
        ViewTreeObserver tabObserver = llTabContainer.getViewTreeObserver();
        // 绑定监听
        tabObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener uses the heights stored by the other two listeners and the status
                // bar height from onCreate. Example: window 1920, top bar 96, title row 80, status
                // bar 63 and tabs 120 give a pager height of 1920-96-80-63-120 = 1561 px.
                llTabHeight = llTabContainer.getHeight();
                // 设置VP的高度
                layoutParams.height = winHeight - rlBaseTopHeight
                        - llTitleNumHeight - statusHeight - llTabHeight;
            }
        });

        // Both lists must exist before the request below starts, because its callbacks append to
        // them.
        homeWorkNoteVP.setLayoutParams(layoutParams);
        fragments = new LinkedList<>();
        homeWorkQueInfoDataSource = new LinkedList<>();

        // Pages are only created when this request answers, so until then the pager has no
        // adapter.
        getQuestionsInfo(homeWorkId);
    }

    /**
     * Fetches the question list again and writes the new values into the existing entries. It then
     * opens the topic list popup with those entries.
     */
    private void showPopMenu() {
        // 显示提示框
        ViewUtils.showWaitDialog(HomeWorkNoteDetailActivity.this);
        // This is the same request that getQuestionsInfo sends, with the same homework id and the
        // same second argument.
        StudyTaskManager.getHomeWorkQuestionsById(homeWorkId, 1, new NetworkManager.JSONArrayResponseListener() {
            private List<HomeWorkQuestionsInfo> homeWorkQueInfoList;

            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code") == 1;
            }

            @Override
            public void onDataResponse(JSONArray data) {
                if (data != null) {
                    homeWorkQueInfoList = new LinkedList<>();
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        // The fetched JSON is merged into the entry already stored at the same
                        // index, so fragments that hold that entry see the new values. The reply
                        // is expected to list the questions in the same order as the first fetch.
                        HomeWorkQuestionsInfo homeWorkQueInfo = homeWorkQueInfoDataSource.get(i);
                        HomeWorkQuestionsInfo.writeData(homeWorkQueInfo, jsonObject);

                        if (i == currentIndex) {
                            HomeWorkQuestionsFragment fragment = (HomeWorkQuestionsFragment) fragments.get(currentIndex);
                            // Only the visible page is told to redraw. Other pages pick up the
                            // merged data when they reload.
                            fragment.reloadHomeWork();
                        }
                        homeWorkQueInfoList.add(homeWorkQueInfo);
                    }
                }
            }

            @Override
            public void onUIResponse(JSONArray array) {
                ViewUtils.hideWaitDialog();
                // The popup receives the refreshed entries collected in onDataResponse.
                showPopWinTopicList(homeWorkQueInfoList);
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

    /**
     * <p/>
     * 获得完整题目信息
     *
     * @param homeWorkId
     */
    private void getQuestionsInfo(int homeWorkId) {
        // 显示提示框
        ViewUtils.showWaitDialog(this);
        // A reply is accepted only when its "code" is 1. Otherwise onFailResponse just hides the
        // wait dialog, and no pages are built.
        StudyTaskManager.getHomeWorkQuestionsById(homeWorkId, 1, new NetworkManager.JSONArrayResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code") == 1;
            }

            @Override
            public void onDataResponse(JSONArray data) {
                if (data != null) {
                    List<HomeWorkQuestionsInfo> homeWorkQueInfoList = new LinkedList<>();
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        // Each array element is converted to a HomeWorkQuestionsInfo by
                        // serializing it and parsing it into that class.
                        HomeWorkQuestionsInfo homeWorkQueInfo = JSONObject.parseObject(jsonObject.toJSONString(), HomeWorkQuestionsInfo.class);
                        homeWorkQueInfoList.add(homeWorkQueInfo);
                    }
                    // This appends to the shared list. It runs once, from initView, so the list
                    // holds exactly one fetch.
                    homeWorkQueInfoDataSource.addAll(homeWorkQueInfoList);
                }
            }

            @Override
            public void onUIResponse(JSONArray data) {
                ViewUtils.hideWaitDialog();
                // 遍历，得到每道题数据
                for (int i = 0; i < homeWorkQueInfoDataSource.size(); i++) {
                    // The label is rewritten on every pass, and the last pass leaves the total.
                    // Example: with 3 questions it shows the count for 1, then 2, then 3, and ends
                    // at 3.
                    TextView tvTotalQues = (TextView) findViewById(R.id.tv_homework_questions_info_title_number_sum);
                    tvTotalQues.setText("共" + (i + 1) + "题");

                    HomeWorkQuestionsInfo homeWorkQuestionsInfo = homeWorkQueInfoDataSource.get(i);
                    // Quiz type 2 gets a choice page; type 1, and any other type, a page that
                    // shows the question, so every data entry has its page at the same position.
                    int quizType = homeWorkQuestionsInfo.getQuizType();
                    // 简答题
                    if (quizType == 1) {
                        fragments.add(HomeWorkQuestionsInfoIsShortFragment.newInstance(homeWorkQueInfoDataSource.get(i), status));
                        // 选择题
                    } else if (quizType == 2) {
                        fragments.add(HomeWorkQuestionsInfoIsChoiceFragment.newInstance(homeWorkQueInfoDataSource.get(i), status));
                    } else {
                        fragments.add(HomeWorkQuestionsInfoIsShortFragment.newInstance(homeWorkQueInfoDataSource.get(i), status));
                    }
                }
                // 将其推送给ViewPager
                FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
                homeWorkNoteVP.setAdapter(adapter);
                // 页面改变监听，主要执行了获取当前显示页面的编号
                homeWorkNoteVP.setOnPageChangeListener(HomeWorkNoteDetailActivity.this);
                // Setting an adapter does not fire onPageSelected for the first page, so it is
                // called by hand, when at least one question came back.
                if (!homeWorkQueInfoDataSource.isEmpty()) {
                    onPageSelected(0);
                }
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


    /**
     * A null view is ignored. Views other than the back controls and the topic-list button fall
     * through without action.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    // Both the back icon and its text close the screen.
                    finish();
                    break;
                case R.id.tv_question_info_detail_topic_list:
                    // 点击之后显示题目集
                    showPopMenu();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Required by OnPageChangeListener and left empty, because only page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * currentIndex is set first. The detail response is applied to the page it was asked for; the
     * answer-screen result to whatever page is current when it arrives.
     */
    @Override
    public void onPageSelected(final int position) {
        // 当前的已经切换了，此时position也要重新赋值
        currentIndex = position;
        // The title uses a 1-based number. Position 0 shows question 1.
        tvQueNumber.setText("第" + (position + 1) + "题");
        HomeWorkQuestionsInfo homeWorkQuestionsInfo = homeWorkQueInfoDataSource.get(position);
        int homeWorkId = homeWorkQuestionsInfo.getHomeWorkId();
        int homeWorkQuizId = homeWorkQuestionsInfo.getHomeWorkQuizId();
        String answer = homeWorkQuestionsInfo.getAnswer();
        // 得到每道题
        getEveryQueDetail(homeWorkId/*作业编号*/, homeWorkQuizId, homeWorkQuizId, answer);
        int hwQuizType = homeWorkQuestionsInfo.getQuizType();
        String hwAnswer = homeWorkQuestionsInfo.getAnswer();
        // 简答题直接可以点击
        if (hwQuizType == 1) {
            ivAnswerStatus.setVisibility(View.VISIBLE);
            // Both a null answer and an empty answer count as unfinished.
            if (hwAnswer == null || hwAnswer.equals("")) {
                ivAnswerStatus.setImageResource(R.drawable.btn_02_unfinished_default2x);
                // grey
            } else {
                ivAnswerStatus.setImageResource(R.drawable.btn_02_finished_default2x);
                // green
            }
            // 选择题不允许有这个按钮 (nor any other type)
        } else {
            ivAnswerStatus.setVisibility(View.GONE);
        }

        // 显示每道题的标记状态，0：未标注；1：标注；
        int markStatus = homeWorkQuestionsInfo.getMarkStatus();
        // Any mark status other than 0 or 1 leaves the tag icon as it was from the previous page.
        if (markStatus == 0) {
            ivLabelTopic.setImageResource(R.drawable.btn_ic_ques_tag_default2x);
        } else if (markStatus == 1) {
            ivLabelTopic.setImageResource(R.drawable.btn_ic_ques_tag_active2x);
        }

        // 跳转到答题界面
        ivAnswerStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toOneQuesInfoIntent = new Intent(HomeWorkNoteDetailActivity.this/*
                                                         * 当前
					 */, AnswerTextQuizActivity.class/*
                                                         * 目标
						 */);
                toOneQuesInfoIntent.putExtra("oneQuesInfo"/*
                                                         * key
			 */, oneQuesInfo/*
                                                         * value
			 */);
                toOneQuesInfoIntent.putExtra("status"/*
                                                         * key
			 */, status/*
                                                         * value
			 */);
                // When the answer screen finishes, onActivityResult handles its result.
                startActivityForResult(toOneQuesInfoIntent, ReqCode.REQ_CODE_UPDATE_ONE_QUESTION_INFO);
            }
        });

        llLabelTopicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is re-read at click time, so repeated taps keep toggling between 0 and
                // 1.
                HomeWorkQuestionsInfo homeWorkQuestionsInfo = homeWorkQueInfoDataSource.get(position);
                // 0表示未标注
                int markStatus = homeWorkQuestionsInfo.getMarkStatus();
                if (markStatus == 0) {
                    ivLabelTopic.setImageResource(R.drawable.btn_ic_ques_tag_active2x);
                    // The icon and the local status change at once. The request below sends the
                    // new value, and its callbacks never change it back.
                    homeWorkQuestionsInfo.setMarkStatus(1);
                } else if (markStatus == 1) {
                    ivLabelTopic.setImageResource(R.drawable.btn_ic_ques_tag_default2x);
                    homeWorkQuestionsInfo.setMarkStatus(0);
                }

                markStatusForQuiz(/*作业编号*/
                        homeWorkQuestionsInfo.getHomeWorkId()/*作业单个题目编号*/, homeWorkQuestionsInfo.getHomeWorkQuizId(), homeWorkQuestionsInfo.getMarkStatus()/*
                                                         * 标记状态
			 */);

                homeWorkQueInfoDataSource.set(position, homeWorkQuestionsInfo);
            }
        });

        tvSubmitCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than 0 blocks submission with an alert. Only status 0 opens the
                // submit-check popup.
                if (status != 0) {
                    DataManagerFactory.alertManager().showAlertDialog(HomeWorkNoteDetailActivity.this, "无法再次提交", null, null);
                } else {
                    // 提交前检查
                    showPopWinSubmitCheck();
                }
            }
        });
    }

    /**
     * Left empty, like onPageScrolled, because this screen does not react to scroll state changes.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Shared by every topic-list popup instance. A row's position is the question index.
     */
    private AdapterView.OnItemClickListener topicListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 关闭题目列表并跳转到所选题目
            popWinTopicListFromBottom.dismiss();
            // Moving to a different page makes ViewPager call onPageSelected, which then fetches
            // that question's detail.
            homeWorkNoteVP.setCurrentItem(position);
        }
    };

    /**
     * The parameter shadows the field. The popup shows the list it is given, which showPopMenu
     * builds from the refreshed entries.
     */
    private void showPopWinTopicList(List<HomeWorkQuestionsInfo> homeWorkQueInfoDataSource) {
        popWinTopicListFromBottom = new PopWinTopicListFromBottom(this, homeWorkQueInfoDataSource, topicListItemClick);
        LinearLayout llTabContainer = (LinearLayout) findViewById(R.id.ll_homework_note_detail_tab_container);
        int height = llTabContainer.getHeight();
        // With bottom gravity the y offset is measured up from the bottom, so the popup sits one
        // pixel above the tab bar.
        popWinTopicListFromBottom.showAtLocation((View) findViewById(R.id.fl_homework_note_detail_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height + 1);
        //控制键盘
        popWinTopicListFromBottom.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //防止虚拟软键盘被弹出菜单遮住
        popWinTopicListFromBottom.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWinTopicListFromBottom.setFocusable(true);
        //使PopWin之外点击关闭
        popWinTopicListFromBottom.setBackgroundDrawable(new BitmapDrawable());
    }


    /**
     * Submit sends the commit request but leaves the popup open. The popup is dismissed only when
     * the commit succeeds. Cancel just dismisses it.
     */
    private View.OnClickListener submitCheckItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_popwin_submit_check_btn_submit:
                    commitHomeWork(homeWorkId);
                    break;
                case R.id.tv_popwin_submit_check_btn_cancel:
                    popWinSubmitCheckFromBottom.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void showPopWinSubmitCheck() {
        popWinSubmitCheckFromBottom = new PopWinSubmitCheckFromBottom(this, submitCheckItemClick);
        LinearLayout llTabContainer = (LinearLayout) findViewById(R.id.ll_homework_note_detail_tab_container);
        int height = llTabContainer.getHeight();
        popWinSubmitCheckFromBottom.showAtLocation((View) findViewById(R.id.fl_homework_note_detail_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height + 1);
        //控制键盘
        popWinSubmitCheckFromBottom.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //防止虚拟软键盘被弹出菜单遮住
        popWinSubmitCheckFromBottom.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWinSubmitCheckFromBottom.setFocusable(true);
        //使PopWin之外点击关闭
        popWinSubmitCheckFromBottom.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * <p/>
     * 提交检查
     *
     * @param hwId 作业ID
     */
    private void commitHomeWork(int hwId) {
        // On success the popup closes, a confirmation toast shows and the screen finishes.
        // Failures go to the error handlers inherited from AbstractActivity.
        StudyTaskManager.getCommitHomeWork(hwId, new NetworkManager.JSONObjectResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                // Only a "code" of 1 counts as a successful commit.
                return rawResponse.getIntValue("code") == 1;
            }

            @Override
            public void onDataResponse(JSONObject data) {

            }

            @Override
            public void onUIResponse(JSONObject data) {
                // This callback dismisses the current instance that showPopWinSubmitCheck stored,
                // so the popup must have been opened before the commit.
                popWinSubmitCheckFromBottom.dismiss();
                showUpdataToNetToast();
                finish();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                HomeWorkNoteDetailActivity.this.onFailResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                HomeWorkNoteDetailActivity.this.onErrorResponse(volleyError);
            }
        });
    }

    /**
     * <p/>
     * 请求单个题目详细信息
     *
     * @param homeWorkId      作业编号
     * @param homeWorkQuizId  作业题目详细信息编号
     * @param toHomeWorkQuizId
     */
    private void getEveryQueDetail(int homeWorkId, int homeWorkQuizId, int toHomeWorkQuizId, String studentAnswer) {

        // The page index is captured when the request is sent. The reply is then stored against
        // that page even if the user has swiped away since.
        final int index = currentIndex;
        ViewUtils.showWaitDialog(this);
        Map<String, String> params = new HashMap<>();
        // All parameters are sent as strings.
        params.put("homeWorkId", String.valueOf(homeWorkId));
        // 问题标识
        params.put("homeWorkQuizId", String.valueOf(homeWorkQuizId));
        // 请求类型：作业未提交时为1，否则为0
        params.put("type", String.valueOf(status == 0 ? 1 : 0));

        // 显示提示框
        ViewUtils.showWaitDialog(HomeWorkNoteDetailActivity.this);
        // No reply is cached. Selecting the same page again sends a new request.
        StudyTaskManager.getQuizAnswer(params, new NetworkManager.JSONObjectResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return rawResponse.getIntValue("code") == 1;
            }

            @Override
            public void onDataResponse(JSONObject data) {
                // oneQuesInfo holds the detail of the page shown, what the answer screen receives
                // when the status icon is tapped; a late reply for a page left meanwhile leaves it.
                if (index == currentIndex) {
                    oneQuesInfo = OneQuesInfo.fromJSONbject(data);
                }
                // 得到当前的题目数据
                HomeWorkQuestionsInfo homeWorkQuestionsInfo = homeWorkQueInfoDataSource.get(index);
                // The detail is merged into the list entry. The fragment at the same index then
                // reloads from it, which relies on fragments and the data list staying aligned.
                HomeWorkQuestionsInfo.writeData(homeWorkQuestionsInfo, data);

                // 通知当前Fragment更新UI
                HomeWorkQuestionsFragment fragment = (HomeWorkQuestionsFragment) fragments.get(index);
                fragment.reloadHomeWork();
            }

            @Override
            public void onUIResponse(JSONObject data) {
                // The wait dialog is hidden on success, on a failed validation and on a network
                // error alike.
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

    /**
     * <p/>
     * 标记作业状态和作业题目状态
     *
     * @param homeWorkId            作业编号
     * @param homeWorkDetailInfoId  作业题目编号
     * @param markStatus      标记状态(0：取消标记；1：标记)
     */
    private void markStatusForQuiz(int homeWorkId, int homeWorkDetailInfoId, int markStatus) {
        // The request is sent right after the local toggle. The "type" parameter is always 1 here,
        // whatever the homework status.
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        params.put("homeWorkDetailInfoId", String.valueOf(homeWorkDetailInfoId));
        params.put("markStatus", String.valueOf(markStatus));
        params.put("type", String.valueOf(1));
        StudyTaskManager.getMarkStatusForQuiz(params, new NetworkManager.JSONObjectResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                // A reply counts as valid when NetworkUtils.validate accepts it, or when "code" is
                // 0 with one exact "desc" text. All callbacks are empty, so the result never
                // changes the screen.
                return (rawResponse.getIntValue("code") == 0 &&
                        "访问出错,请刷新页面！".equals(rawResponse.getString("desc")))
                        || NetworkUtils.validate(rawResponse);
            }

            @Override
            public void onDataResponse(JSONObject data) {
            }

            @Override
            public void onUIResponse(JSONObject data) {
            }

            @Override
            public void onFailResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    private void showNavigationOperation() {
        // The flag defaults to false, so the guide shows until onResume has stored true once.
        boolean shownNavigationOperation = sp.getBoolean("navigationOperation.shown", false);
        if (shownNavigationOperation) {
            llNavigationOperation.setVisibility(View.GONE);
        } else {
            llNavigationOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llNavigationOperation.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume writes true again. commit writes synchronously, so the flag is stored
        // before the call returns.
        editor = sp.edit();
        editor.putBoolean("navigationOperation.shown", true);
        editor.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This switches on resultCode, not requestCode, so the returned code alone selects the
        // branch.
        switch (resultCode) {
            case ReqCode.REQ_CODE_QUESTION_ERROR: {
                // The answer screen reported a question error, so this screen closes too.
                finish();
            }
            break;
            case ReqCode.REQ_CODE_UPDATE_ONE_QUESTION_INFO:
                if (data != null) {
                    // The returned detail replaces the cached one, and its answer is copied into
                    // the current entry. The status icon shows the new answer the next time
                    // onPageSelected runs for this page.
                    OneQuesInfo oneQuesInfo = (OneQuesInfo) data.getSerializableExtra("oneQuesInfo");
                    if (oneQuesInfo != null) {
                        this.oneQuesInfo = oneQuesInfo;
                        homeWorkQueInfoDataSource.get(currentIndex).setAnswer(oneQuesInfo.getAnswer());
                    }
                }
                break;
        }
    }

    /**
     * 得到状态栏的高度
     *
     * @param context
     * @return 状态栏高度
     */
    public static int getStatusHeight(Context context) {
        // Stays -1 if any step below throws. In that case the pager height formula adds 1 instead
        // of subtracting a bar height.
        int statusHeight = -1;
        try {
            // Reads the status bar height through reflection on the internal
            // com.android.internal.R$dimen class. The field holds a resource id, and
            // getDimensionPixelSize turns that id into pixels for this device.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private void showUpdataToNetToast() {
        // The emoji image is shown next to the success message in the toast. Only commitHomeWork
        // calls this, just before the screen finishes.
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.btn_global_emoji3x);
        DataManagerFactory.alertManager().showToast(this, "\n保存学生试题答案到数据库成功！", image);
    }
}
