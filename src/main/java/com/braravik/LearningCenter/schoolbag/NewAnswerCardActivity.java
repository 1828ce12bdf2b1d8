/*
 * Shows the answer card for one homework assignment and, depending on the homework's status, lets
 * the user submit it, withdraw it, or switch between the card grid and the teacher's comment.
 * initViews reads the homework id and status from the launching intent, starts the card request
 * and sets button labels for statuses 1 and 2. The request callback parses the questions into
 * questionList and the adapter (parseData), then fills the header, star rating and the status-0
 * prompt (showData). Clicking a grid cell posts a PagePositionEvent and closes the screen, while
 * submitting or withdrawing posts a StringEvent on the default EventBus.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.AlertSubtitleDialog;
import com.braravik.LearningCenter.schoolbag.adapter.AnswerCardAdapter;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;
import com.braravik.LearningCenter.schoolbag.data.PagePositionEvent;
import com.braravik.LearningCenter.schoolbag.data.QuesCardInfo;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.user.data.StringEvent;

import java.util.LinkedList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class NewAnswerCardActivity extends AbstractActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private GridView cardGridView;
    private ImageView starImage;
    private AnswerCardAdapter cardAdapter;
    /**
     * Holds every parsed question entry in server order; it is appended to in parseData and then
     * handed to the adapter.
     */
    private LinkedList<QuesCardInfo> questionList;
    private TextView homeworkNameView;
    private TextView subjectNameView;
    private TextView totalCountView;
    private TextView finishTipView;
    private TextView commitButton;
    /**
     * Status 0 means not yet submitted, 1 means submitted but not corrected, and 2 means
     * corrected; it selects button labels, what the commit button does and how the adapter is
     * built.
     */
    private int status;
    private int homeWorkId;
    private String planName;
    /**
     * Star rating as a string, set by parseData and mapped to a star drawable in showData.
     */
    private String score;
    private String subjectName;
    private TextView teacherCommentView;
    /**
     * Teacher's comment text, shown only when the user toggles away from the grid in status 2.
     */
    private String evaluation;
    /**
     * Counts entries with an empty student answer; parseData increments it per entry, and showData
     * uses it for the status-0 prompt.
     */
    private int unansweredCount;
    private TextView logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer_card_new;
    }


    private void initViews() {
        questionList = new LinkedList<>();
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);
        TextView tvActionTitleContent = (TextView) findViewById(R.id.tv_action_title_content);
        tvActionTitleContent.setText(R.string.do_question_card_text);
        Intent intent = getIntent();
        // A full homework object in the intent takes precedence; without it only an id is read and
        // the screen is treated as already corrected.
        NewHomeWork homeWork = (NewHomeWork) intent.getSerializableExtra("HomeWork");
        if (homeWork != null) {
            homeWorkId = homeWork.getHomeWorkId();
            status = homeWork.getStatus();
        } else {
            // A missing id extra falls back to 0, which is then requested as is.
            homeWorkId = intent.getIntExtra("homeWorkId", 0);
            status = 2;//已批改进入界面
        }
        requestAnswerCard(homeWorkId);

        totalCountView = (TextView) findViewById(R.id.tv_answer_card_question_total_number);
        subjectNameView = (TextView) findViewById(R.id.tv_answer_card_subject_name);
        homeworkNameView = (TextView) findViewById(R.id.tv_answer_card_homework_name);
        teacherCommentView = (TextView) findViewById(R.id.tv_question_card_teacher_comment);
        commitButton = (TextView) findViewById(R.id.tv_question_card_commit_hw_or_ques_card_btn);
        logoutButton = (TextView) findViewById(R.id.tv_question_card_logout_hw_btn);
        logoutButton.setOnClickListener(this);

        finishTipView = (TextView) findViewById(R.id.tv_answer_card_homework_is_finish_tip);
        starImage = (ImageView) findViewById(R.id.iv_pigai_star_rank);

        // Status 0 has no branch here because its prompt depends on the unanswered count, so its
        // labels are set in showData after the data arrives.
        if (status == 1) {//已提交未批改状态进入
            finishTipView.setText(R.string.hw_homework_finished_but_no_correct_text);
            starImage.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            commitButton.setText(R.string.logout_homework_text);
            commitButton.setBackgroundResource(R.drawable.blue_stroke_and_white_solid_btn_bg);
            commitButton.setTextColor(Color.parseColor("#00a4f6"));
        } else if (status == 2) {//已批改状态进入
            finishTipView.setText(R.string.hw_homework_finished_and_correct_text);
            starImage.setVisibility(View.VISIBLE);
            finishTipView.setPadding(0, 10, 0, 0);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setText(R.string.logout_homework_text);
            logoutButton.setTextColor(Color.parseColor("#00a4f6"));
            commitButton.setText(R.string.teacher_comment_text);
            commitButton.setTextColor(Color.parseColor("#ffffff"));
        }
        commitButton.setOnClickListener(this);
        cardGridView = (GridView) findViewById(R.id.gv_hw_questions_card);
        cardGridView.setSelector(R.drawable.hide_gridview_yellow_selector);
        // The adapter starts empty and receives the status once at construction; parseData later
        // supplies the questions through setData.
        cardAdapter = new AnswerCardAdapter(this, status);
        cardGridView.setAdapter(cardAdapter);
        cardGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The commit button's action depends on status: 0 submits, 1 withdraws the homework by
        // posting the event and closing, and 2 toggles between the teacher comment and the grid.
        switch (view.getId()) {
            case R.id.tv_question_card_commit_hw_or_ques_card_btn:
                if (status == 0) {
                    submitHomework(homeWorkId);
                } else if (status == 1) {
                    EventBus.getDefault().post(new StringEvent("logout homework"));
                    finish();
                } else if (status == 2) {
                    // The toggle compares the displayed text with literal strings, so these must
                    // equal the current teacher_comment_text and do_question_card_text values or
                    // neither branch runs.
                    String strQuesCardBtn = commitButton.getText().toString();//根据按钮文字来显示点击后的效果
                    if (strQuesCardBtn.equals("老师评语")) {
                        teacherCommentView.setVisibility(View.VISIBLE);
                        cardGridView.setVisibility(View.GONE);
                        commitButton.setText(R.string.do_question_card_text);
                        teacherCommentView.setText(evaluation);
                    } else if (strQuesCardBtn.equals("答题卡")) {
                        teacherCommentView.setVisibility(View.GONE);
                        cardGridView.setVisibility(View.VISIBLE);
                        // Setting the adapter again rebuilds the grid cells after it was hidden.
                        cardGridView.setAdapter(cardAdapter);
                        commitButton.setText(R.string.teacher_comment_text);
                    }
                }
                break;
            case R.id.tv_question_card_logout_hw_btn:
                if (status == 2) {//只有已批改的时候才有注销按钮，点击后注销掉当前作业
                    EventBus.getDefault().post(new StringEvent("logout homework"));
                }
                // The logout button always closes the screen; the event is posted only in status
                // 2.
                finish();
                break;
            case R.id.ll_custom_back_container:
                finish();
                break;
        }
    }

    /**
     * The wait dialog shown here is hidden either in showData or in onFailResponse.
     */
    private void requestAnswerCard(int homeWorkId) {
        ViewUtils.showWaitDialog(this);
        // showData reads the fields that parseData stores, so it depends on onDataResponse having
        // run before onUIResponse.
        AnswerCardRequest.requestAnswerCard(homeWorkId, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject object) {
                showData(object);
            }

            @Override
            public void onDataResponse(JSONObject object) {
                parseData(object);

            }

            @Override
            public boolean validate(JSONObject object) {
                // Only a response code of exactly 1 counts as success; anything else goes to
                // onFailResponse.
                return object.getIntValue("code") == 1;
            }

            public void parseData(JSONObject json) {
                if (json != null) {
                    LinkedList<QuesCardInfo> quesCardListData = new LinkedList<>();
                    score = json.getString("score");
                    // The key is read as spelled, so the server must send it under this exact
                    // name.
                    evaluation = json.getString("evalution");
                    planName = json.getString("currPlanName");
                    subjectName = json.getString("subjectName");
                    JSONArray content = json.getJSONArray("contents");
                    // The total is the size of the contents array; for example, 12 entries display
                    // as 共12题.
                    totalCountView.setText(String.format(Locale.getDefault(),"共%d题",content.size()));
                    for (int i = 0; i < content.size(); i++) {
                        JSONObject jsonObject = content.getJSONObject(i);
                        // Each entry is serialised back to JSON text and parsed into a
                        // QuesCardInfo object.
                        QuesCardInfo quesCardInfo = JSONObject.parseObject(jsonObject.toJSONString(), QuesCardInfo.class);
                        // A null or empty student answer counts the question as not done.
                        if (TextUtils.isEmpty(quesCardInfo.getStudentAnswer())) {//统计未做的题数
                            unansweredCount++;
                        }
                        quesCardListData.add(quesCardInfo);
                    }
                    // Entries are staged in a local list and then appended in one step before the
                    // adapter is updated.
                    questionList.addAll(quesCardListData);
                    cardAdapter.setData(questionList);
                }
            }

            public void showData(JSONObject json) {
                ViewUtils.hideWaitDialog();
                homeworkNameView.setText(planName);
                subjectNameView.setText(subjectName);
                // Everything below, including the star image and the status-0 prompt and buttons,
                // runs only when the response contained a score.
                if (score != null) {
                    // Scores "1" to "5" select the matching star drawable and an empty score
                    // selects the blank star; any other value leaves the image unchanged.
                    switch (score) {
                        case "1":
                            starImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_pigai_star1));
                            break;
                        case "2":
                            starImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_pigai_star2));
                            break;
                        case "3":
                            starImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_pigai_star3));
                            break;
                        case "4":
                            starImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_pigai_star4));
                            break;
                        case "5":
                            starImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_pigai_star5));
                            break;
                        case "":
                            starImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_pigai_star_nor));
                            break;
                    }
                    if (status == 0) {//答题卡未提交进入
                        if(unansweredCount>0){
                            // The formatted text places the count right after its first two
                            // characters, so the count starts at index 2.
                            finishTipView.setText(String.format(Locale.getDefault(),"还有%d道题没做完，确定提交吗？",unansweredCount));
                            SpannableStringBuilder builder = new SpannableStringBuilder(finishTipView.getText().toString());
                            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#00a0e9"));
                            // The span covers the count's digits: for 12 it colours indices 2 to 3
                            // (end index 4), and for 7 only index 2 (end index 3).
                            if(unansweredCount>9){
                                builder.setSpan(blueSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else {
                                builder.setSpan(blueSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            finishTipView.setText(builder);
                        }else {
                            // When every question has an answer, a plain ready-to-submit prompt is
                            // shown instead of the count.
                            finishTipView.setText(R.string.hw_homework_finished_to_submit_text);
                        }

                        // Status 0 hides the rating and the logout button, because the commit
                        // button now carries the submit action.
                        starImage.setVisibility(View.GONE);
                        logoutButton.setVisibility(View.GONE);
                        commitButton.setText(R.string.submit_homework_text);
                        commitButton.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }

            @Override
            public void onFailResponse(JSONObject json) {
                ViewUtils.hideWaitDialog();
                // The base activity's failure handling runs after the wait dialog is closed.
                NewAnswerCardActivity.super.onFailResponse(json);
            }
        }, this);
    }

    /**
     * Called only from the commit button while status is 0.
     */
    private void submitHomework(int homeWorkId) {
        ViewUtils.showWaitDialog(this);
        StudyTaskManager.getCommitHomeWork(homeWorkId, new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject object) {
                onSubmitted(object);
            }

            @Override
            public void onDataResponse(JSONObject object) {
                parseData(object);
            }

            public void parseData(JSONObject jsonObject) {

            }

            public void onSubmitted(JSONObject jsonObject) {
                // The wait dialog is closed before the success dialog appears so the two never
                // overlap.
                ViewUtils.hideWaitDialog();
                // The event is posted first so listeners learn of the submission; this screen
                // closes when the success dialog's button is tapped.
                EventBus.getDefault().post(new StringEvent("homework had submit"));
                DataManagerFactory.alertManager().showAlertDialog(NewAnswerCardActivity.this, "作业提交成功", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewAnswerCardActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                ViewUtils.hideWaitDialog();
                // The base handler runs first, then a dialog is added: code -1 shows the server's
                // desc text, and any other code shows a generic failure message.
                NewAnswerCardActivity.super.onFailResponse(jsonObject);
                if (jsonObject.getIntValue("code") == -1) {
                    DataManagerFactory.alertManager().showAlertDialog(NewAnswerCardActivity.this, jsonObject.getString("desc"), null, null);
                } else {
                    DataManagerFactory.alertManager().showAlertDialog(NewAnswerCardActivity.this, "作业提交失败", null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or transport error leaves the screen open so the user can submit
                // again.
                ViewUtils.hideWaitDialog();
                final AlertSubtitleDialog alertSubtitleDialog = new AlertSubtitleDialog(NewAnswerCardActivity.this, "作业提交失败");
                alertSubtitleDialog.setSubTitle("请查看网络或稍后再次提交");
                alertSubtitleDialog.setButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertSubtitleDialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed by back or outside taps, only by its own button.
                alertSubtitleDialog.setCancelable(false);
                DataManagerFactory.alertManager().showDialog(alertSubtitleDialog);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The clicked cell's index is posted as the question position, and the card then closes so
        // the listener for the event can show that question.
        EventBus.getDefault().post(new PagePositionEvent(position));//跳到所点的题目
        this.finish();
    }
}
