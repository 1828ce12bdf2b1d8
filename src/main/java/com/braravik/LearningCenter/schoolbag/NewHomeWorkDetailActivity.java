/*
 * Shows one homework's questions as swipeable pages, one fragment per question, with a page
 * counter and, for unfinished homework, a button to fill in or change a short answer. The homework
 * comes from the "HomeWork" extra, or from a "referenceId" extra that is loaded with status 2.
 * Status 0 first fetches the question ids and then each question separately, building the pages
 * only once all have arrived; any other status fetches every question in one request.
 * questionInfos and fragments grow together in the same order, so page i shows entry i. EventBus
 * events can move the pager to a page or close the screen.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWorkQuesInfo;
import com.braravik.LearningCenter.schoolbag.data.PagePositionEvent;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;
import com.braravik.LearningCenter.user.data.StringEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 作业详情界面
 */
public class NewHomeWorkDetailActivity extends AbstractActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private TextView tvTotalCount;
    private TextView tvCurrentIndex;
    /**
     * Taken from the HomeWork extra, and replaced by the parsed referenceId when that extra is
     * present.
     */
    private int homeWorkId;
    /**
     * Set from the size of the question or id array; it is shown as the total and passed to the
     * answer card.
     */
    private int questionCount;
    private ViewPager viewPager;
    /**
     * Question data in page order; updateQuestion replaces entries at their index.
     */
    private List<NewHomeWorkQuesInfo> questionInfos;
    /**
     * One page per entry of questionInfos at the same index; the pager adapter is built on this
     * list.
     */
    private LinkedList<Fragment> fragments;
    /**
     * The 0-based index of the page shown; it stays 0 until a page is selected.
     */
    private int currentPosition;
    private NewHomeWork homeWork;// 传递过来的作业数据
    /**
     * A value of 0 marks unfinished homework and enables the answer button; it is also passed to
     * every page fragment.
     */
    private int status;

    private RelativeLayout changeAnswerContainer;
    private TextView tvChangeOrFillAnswer;
    /**
     * Shared by all per-question loads, so that when many requests fail only the first one shows
     * an error; it is never reset.
     */
    private boolean hasErrorShown = false;

    // 未完成作业下,通过homeWorkId去获取所有题目Id--->以便于根据Id去获取所有题目的
    private Map<Integer, NewHomeWorkQuesInfo> questionInfoMap;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for StringEvent and PagePositionEvent until onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework_detail_new;
    }

    private void initView() {
        questionInfos = new LinkedList<>();
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_back_container);
        llBackContainer.setOnClickListener(this);
        LinearLayout llTopicContainer = (LinearLayout) findViewById(R.id.ll_topic_container);
        llTopicContainer.setOnClickListener(this);
        tvTotalCount = (TextView) findViewById(R.id.tv_the_total_number_of_topics);
        tvCurrentIndex = (TextView) findViewById(R.id.tv_the_current_is_which_topic);
        changeAnswerContainer = (RelativeLayout) findViewById(R.id.rl_change_or_fill_answer_container);
        tvChangeOrFillAnswer = (TextView) findViewById(R.id.tv_hw_short_change_or_fill_answer);
        Intent intent = getIntent();
        // 获取传递过来的数据
        homeWork = (NewHomeWork) intent.getSerializableExtra("HomeWork");
        // With no HomeWork extra nothing is loaded from it and homeWorkId stays 0 unless
        // referenceId supplies it.
        if (homeWork != null) {
            homeWorkId = homeWork.getHomeWorkId();
            status = homeWork.getStatus();
            // Status 0 takes the per-question path; every other status loads all questions in one
            // request.
            if (status == 0) {
                loadQuestionIds(homeWorkId);
            } else {
                loadQuestions(homeWorkId);
            }
        }
        // A non-empty referenceId is parsed as the homework id and loaded with status 2, so "42"
        // loads homework 42; if a HomeWork extra was also given, a second load starts; a
        // non-numeric value makes parseInt throw NumberFormatException.
        String referenceId = intent.getStringExtra("referenceId");
        if (referenceId != null && !referenceId.equals("")) {
            homeWorkId = Integer.parseInt(referenceId);
            status = 2;
            loadQuestions(homeWorkId);
        }
        // The pager and page list are set up after the loads start, and the response callbacks
        // that fill them rely on this having run.
        viewPager = (ViewPager) findViewById(R.id.viewpager_homework_note_detail);
        fragments = new LinkedList<>();
    }

    /**
     * In this request onUIResponse does the work and builds every page, while onDataResponse only
     * runs the empty handleSuccess.
     */
    private void loadQuestions(int homeWorkId) {// 加载作业下的所有题目
        ViewUtils.showWaitDialog(this);
        AnswerCardRequest.requestQuestions(homeWorkId, new ApiCallbacks.ArrayCallback() {

            @Override
            public void onUIResponse(JSONArray o) {
                handleComplete(o);
            }

            @Override
            public void onDataResponse(JSONArray o) {
                handleSuccess(o);
            }

            public void handleSuccess(JSONArray ja) {
            }

            // Pages are built in onUIResponse. A null array leaves the pager without
            // an adapter and the count unset.
            public void handleComplete(JSONArray ja) {
                ViewUtils.hideWaitDialog();
                if (ja != null) {
                    // An array of 5 questions sets the total to "5" and adds 5 pages in array
                    // order.
                    questionCount = ja.size();// 有多少道题目
                    tvTotalCount.setText(String.format(Locale.getDefault(), "%d", questionCount));

                    for (int i = 0; i < ja.size(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        NewHomeWorkQuesInfo homeWorkQuestionsInfo = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toJSONString(), NewHomeWorkQuesInfo.class);
                        questionInfos.add(homeWorkQuestionsInfo);
                        addQuestionFragment(homeWorkQuestionsInfo);
                    }
                    // The pager is built once, after every page has been added.
                    setupViewPager();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewHomeWorkDetailActivity.super.onFailResponse(response);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                return NetworkUtils.validate(rawResponse);
            }

        }, this);
    }

    private void loadQuestionIds(int homeWorkId) {// 加载作业下的所有题目Id
        // The callback roles are swapped compared to loadQuestions: onDataResponse only hides the
        // dialog, and onUIResponse starts the per-question loads.
        ViewUtils.showWaitDialog(this);
        AnswerCardRequest.requestQuestionIds(homeWorkId, new ApiCallbacks.ArrayCallback() {
            @Override
            public void onDataResponse(JSONArray o) {
                handleComplete(o);
            }

            @Override
            public void onUIResponse(JSONArray o) {
                handleSuccess(o);
            }

            public void handleSuccess(JSONArray ja) {
                if (ja != null) {
                    questionCount = ja.size();// 有多少道作业题目
                    // A fresh map for each id list; its keys are each question's position in that
                    // list.
                    questionInfoMap = new HashMap<>();
                    tvTotalCount.setText(String.format(Locale.getDefault(), "%d", questionCount));
                    for (int i = 0; i < questionCount; i++) {
                        // Each element is cast to int, so it must arrive as an Integer; [501, 502,
                        // 503] starts loads for 501 at index 0, 502 at 1 and 503 at 2.
                        int topicId = (int) ja.get(i);
                        loadQuestion(homeWorkId, topicId, i);
                    }
                }
            }

            public void handleComplete(JSONArray ja) {
                ViewUtils.hideWaitDialog();
            }

            @Override
            public void onFailResponse(JSONObject response) {
                NewHomeWorkDetailActivity.super.onFailResponse(response);
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                return NetworkUtils.validate(rawResponse);
            }

        }, this);
    }


    /**
     * Loads a single question; index is its position in the id list and decides which page it
     * becomes.
     */
    private void loadQuestion(int homeWorkId, int homeWorkQuizId, final int index) {
        ViewUtils.showWaitDialog(this);
        AnswerCardRequest.getHomeWorkQuizInfo(homeWorkId, homeWorkQuizId, new ApiCallbacks.ResponseListener() {
            @Override
            public void onDataResponse(JSONObject o) {
                handleComplete(o);
            }

            @Override
            public void onUIResponse(JSONObject o) {
                handleSuccess(o);
            }

            public void handleSuccess(JSONObject object) {
                if (object != null) {
                    NewHomeWorkQuesInfo homeWorkQuestionsInfo = com.alibaba.fastjson.JSONObject.parseObject(object.toJSONString(), NewHomeWorkQuesInfo.class);
                    // A repeated index overwrites its entry without growing the map.
                    questionInfoMap.put(index, homeWorkQuestionsInfo);
                    // Pages are built only once the map holds questionCount entries, and then in
                    // index order whatever the arrival order: replies for indices 2, 0 and 1 fill
                    // the map on the third, and the pages go 0, 1, 2; a question that fails keeps
                    // the map short and no pages are built.
                    if (questionInfoMap.size() == questionCount) {
                        for (int i = 0; i < questionCount; i++) {
                            NewHomeWorkQuesInfo homeWorkQuestionsInfo1 = questionInfoMap.get(i);
                            questionInfos.add(homeWorkQuestionsInfo1);
                            addQuestionFragment(homeWorkQuestionsInfo1);
                        }
                        setupViewPager();
                    }
                }
            }

            public void handleComplete(JSONObject object) {
                // Hands the raw response to the activity's base onUIResponse.
                NewHomeWorkDetailActivity.super.onUIResponse(object);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // Only the first failure across all question requests reaches the base handler.
                if (!hasErrorShown)
                    NewHomeWorkDetailActivity.super.onFailResponse(response);
                hasErrorShown = true;
            }

            @Override
            public boolean validate(JSONObject rawResponse) {
                // For a single question, success means code == 1, checked directly rather than
                // through NetworkUtils.
                return rawResponse.getIntValue("code") == 1;
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                // Network errors set the same flag, so a failure and an error together still
                // produce one message.
                if (!hasErrorShown)
                    NewHomeWorkDetailActivity.super.onErrorResponse(error);
                hasErrorShown = true;
            }
        });
    }

    private void addQuestionFragment(NewHomeWorkQuesInfo homeWorkQuestionsInfo) {
        int quizType = homeWorkQuestionsInfo.getQuizType();
        // Type 2 gets a choice page; type 1, and any other type, a page that shows the question,
        // so pager positions match questionInfos indices.
        if (quizType == 1) {
            fragments.add(NewHomeWorkQuestionsInfoIsShortFragment.newInstance(homeWorkQuestionsInfo, status));
        } else if (quizType == 2) {
            fragments.add(NewHomeWorkQuestionsInfoIsChoiceFragment.newInstance(homeWorkQuestionsInfo, status));
        } else {
            fragments.add(NewHomeWorkQuestionsInfoIsShortFragment.newInstance(homeWorkQuestionsInfo, status));
        }
    }

    private void setupViewPager() {
        // The adapter wraps the fragments list as built, and the counter starts at 1. Setting an
        // adapter does not call onPageSelected for the first page, so the first question's answer
        // button is set directly here.
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        tvCurrentIndex.setText(String.format(Locale.getDefault(), "%d",1));

        if (!questionInfos.isEmpty()) {
            NewHomeWorkQuesInfo homeWorkQuestionsInfo = questionInfos.get(0);
            updateAnswerButton(homeWorkQuestionsInfo);
        }
    }

    /**
     * Called with a question whose homeWorkQuizId matches an entry; if none matches, nothing
     * changes.
     */
    public void updateQuestion(NewHomeWorkQuesInfo homeWorkQuestionsInfo) {
        int homeWorkQuizId = homeWorkQuestionsInfo.getHomeWorkQuizId();
        for (int i = 0; i < questionInfos.size(); i++) {
            NewHomeWorkQuesInfo old = questionInfos.get(i);
            if (homeWorkQuizId == old.getHomeWorkQuizId()) {
                // The updated question replaces the old one at the same index, keeping the page
                // order. Only the first match by homeWorkQuizId is replaced; the answer button
                // follows it only when it is the page shown (neighbour pages load too).
                questionInfos.remove(i);
                questionInfos.add(i, homeWorkQuestionsInfo);
                if (i == currentPosition) updateAnswerButton(homeWorkQuestionsInfo);
                break;
            }
        }
    }

    /**
     * Shows the fill/change container only for a type 1 question of unfinished homework (status 0)
     * and hides it in every other case; the text reads fill when there is neither a text answer
     * nor any image, so an empty answer with one image reads change.
     */
    private void updateAnswerButton(NewHomeWorkQuesInfo homeWorkQuestionsInfo) {
        String answer = homeWorkQuestionsInfo.getAnswer();
        List<String> answerImgs = homeWorkQuestionsInfo.getAnswerImgs();
        int quizType = homeWorkQuestionsInfo.getQuizType();
        if (status == 0) {
            if (quizType == 1) {
                changeAnswerContainer.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(answer) && (answerImgs == null || answerImgs.size() == 0)) {
                    tvChangeOrFillAnswer.setText(R.string.hw_fill_answer);
                } else {
                    tvChangeOrFillAnswer.setText(R.string.hw_change_answer);
                }
                // Each call sets a new listener bound to this question, so the button opens the
                // answer screen for the question last passed here; request code 32 comes back
                // through onActivityResult.
                tvChangeOrFillAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        Intent toFillAnswerIntent = new Intent(NewHomeWorkDetailActivity.this, NewAnswerTextQuestionActivity.class);
                        toFillAnswerIntent.putExtra("HomeWorkQuesInfo", homeWorkQuestionsInfo);
                        startActivityForResult(toFillAnswerIntent, 32);
                    }
                });
            } else {
                changeAnswerContainer.setVisibility(View.GONE);
            }
        } else {
            changeAnswerContainer.setVisibility(View.GONE);
        }
    }

    public void refreshCurrentPage() {
        // Selects the current page again so that its initWhenLoaded runs once more.
        onPageSelected(currentPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_container:
                finish();
                break;
            case R.id.ll_topic_container:
                // The answer card gets the homework, the question total and the id.
                Intent toAnswerCardIntent = new Intent(NewHomeWorkDetailActivity.this, NewAnswerCardActivity.class);
                toAnswerCardIntent.putExtra("HomeWork", homeWork);
                toAnswerCardIntent.putExtra("QuestionNumSum", questionCount);
                toAnswerCardIntent.putExtra("homeWorkId", homeWorkId);
                startActivity(toAnswerCardIntent);
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The answer button is not touched here; the counter shows position + 1, so page index 3
        // reads "4".
        currentPosition = position;
        tvCurrentIndex.setText(String.format(Locale.getDefault(), "%d", position + 1));
        // Every page fragment is an AbstractFragment. initWhenLoaded runs again on each selection,
        // not just when the page is first created.
        AbstractFragment homeWorkQuestionsFragment = (AbstractFragment) fragments.get(position);
        homeWorkQuestionsFragment.initWhenLoaded();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        //页面滑动状态改变时会被调用该方法。注意滑动状态是包含三种，闲置、滑动、滑动完毕（end）三种状态
    }

    @Subscribe
    public void onEvent(StringEvent stringEvent) {
        // Any StringEvent, whatever its content, closes this screen.
        finish();
    }

    @Subscribe
    public void onEvent(PagePositionEvent positionEvent) {
        int position = positionEvent.getPosition();
        // Moving to a different page calls onPageSelected, which updates the counter and reruns
        // that page's initWhenLoaded.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 32, from the answer screen, is handled, and whatever its result code the
        // current page is refreshed.
        switch (requestCode) {
            case 32:
                refreshCurrentPage();
                break;
            default:
        }
    }

}
