/*
 * Shows a lesson's review notes. It loads the lesson's quiz list, then fetches each quiz's details
 * one request at a time, and pages through a question page plus that quiz's blank board pages in a
 * ViewPager. It plays the lesson recording when there is one, and it opens a chat panel with the
 * current quiz's chat records. Before the chat list is refreshed, each record's HTML is loaded
 * into an invisible WebView, one record at a time, to measure its height. That measurement is
 * driven by currentPosition and the single webView field, which measureWebSize, the WebViewClient,
 * onResume and onPageSelected all share.
 */
package com.braravik.LearningCenter.studyRecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.Player;
import com.braravik.LearningCenter.assistStudy.support.ChatUtils;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.studyRecord.data.LessonQuizDetail;
import com.braravik.LearningCenter.studyRecord.data.LessonQuizIds;
import com.braravik.LearningCenter.studyRecord.data.StudyRecordManager;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;
import com.braravik.LearningCenter.studyRecord.view.ReviewNotesChatAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程复习笔记
 */
public class ReviewNotesActivity extends AbstractActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ListView listView;

    /**
     * Created only when the quiz list carries a recording URL, so every lifecycle and click use
     * checks it for null.
     */
    private Player player;
    private SeekBar seekBar;
    private TextView tvNow, tvTotal, tvTitle;
    private ImageView btnVoice, btnChat;
    private FrameLayout frameLayout;
    private ReviewNotesChatAdapter adapter;

    /**
     * One QuestionFragment per quiz followed by one BlankBoardFragment per blank page of that
     * quiz, in quiz order; built once, after all details have arrived.
     */
    private List<Fragment> fragments;
    /**
     * The WebView measuring the entry at currentPosition; null whenever no measurement is in
     * progress, which is what lets measureWebSize start the next one.
     */
    private com.braravik.LearningCenter.main.view.WebView webView;
    /**
     * Chat records of the quiz whose chat panel was last opened; it is emptied on every page
     * change.
     */
    private List<LessonQuizDetail.AppChatRecordsEntity> entities = new ArrayList<>();
    /**
     * Kept in the same order as the quiz list, because each request is only sent after the
     * previous one has answered.
     */
    private List<LessonQuizDetail> lessonQuizDetails;
    private LessonQuizIds lessonQuizIds;
    /**
     * Index in entities of the next record to measure; reaching entities.size() means every record
     * has its height.
     */
    private int currentPosition;
    /**
     * Finishes one measurement: after a page loads it waits 250 ms, then reads the content height
     * and hands the result on the UI thread.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             // A measurement given up by onPageSelected belongs to the previous page.
                             if (view != webView) return;
                             Log.e(getClass().toString(), view.getContentHeight() + "---" + currentPosition);

                             // For the last entry, a stored height leads to refreshing the list
                             // and closing the wait dialog instead of measuring another entry.
                             if (currentPosition == entities.size() - 1) {
                                 // The tag holds isResume from when loading began, so a height is
                                 // kept only if the activity was resumed both then and now.
                                 // Otherwise the else branch throws the WebView away without
                                 // moving currentPosition, and the next onResume measures the same
                                 // entry again.
                                 if ((Boolean)webView.getTag() && isResume) {
                                     LessonQuizDetail.AppChatRecordsEntity message = entities.get(currentPosition);
                                     // getContentHeight is in CSS pixels; it is converted with
                                     // dip2px before being stored on the record.
                                     message.setHeight(Application.instance().dip2px(view.getContentHeight()));
                                     currentPosition ++;
                                     ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                     // Removed from the content view just above, then cleared,
                                     // destroyed and nulled so that measureWebSize can create the
                                     // next WebView.
                                     webView.removeAllViews();
                                     webView.destroy();
                                     webView = null;
                                     adapter.notifyDataSetChanged();
                                     ViewUtils.hideWaitDialog();
                                 }
                                 else {
                                     ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                     webView.removeAllViews();
                                     webView.destroy();
                                     webView = null;
                                 }
                             } else {
                                 // Same check as for the last entry; on success the next entry is
                                 // measured right away, so records are measured strictly one after
                                 // another.
                                 if ((Boolean)webView.getTag() && isResume) {
                                     LessonQuizDetail.AppChatRecordsEntity message = entities.get(currentPosition);
                                     message.setHeight(Application.instance().dip2px(view.getContentHeight()));
                                     currentPosition ++;
                                     ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                     webView.removeAllViews();
                                     webView.destroy();
                                     webView = null;
                                     measureWebSize();
                                 }
                                 else {
                                     ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                     webView.removeAllViews();
                                     webView.destroy();
                                     webView = null;
                                 }
                             }
                         }
                    });
                }
            }, 250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_notes);

        initView();
        initData();

        // Without a lesson plan nothing is requested and no wait dialog shows; the answer to this
        // request arrives in onDataResponse.
        if (getData() != null) {
            ViewUtils.showWaitDialog(this);
            StudyRecordManager.findLessonQuizIds(getData().getLessonPlanId(), this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.play();
        }
        // Restarts a measurement given up while paused. With nothing pending, or with a WebView
        // still loading, measureWebSize does nothing; on the first resume entities is empty, so 0
        // <= -1 fails.
        measureWebSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.stop();
    }

    @Override
    public LessonPlan getData() {
        // The data taken from the intent's "data" extra is expected to be a LessonPlan.
        return (LessonPlan) super.getData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable data = intent.getSerializableExtra("data");
            // A missing extra leaves getData() null, and onCreate then sends no request.
            if (data != null) setData(data);
        }
    }

    private void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_action_title_content)).setText(R.string.action_title_review_notes);

        tvTitle = (TextView) findViewById(R.id.review_note_tvTitle);
        btnChat = (ImageView) findViewById(R.id.review_note_btnChat);
        btnChat.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.review_note_vp);
        viewPager.setOnPageChangeListener(this);
        seekBar = (SeekBar) findViewById(R.id.review_note_sb);
        btnVoice = (ImageView) findViewById(R.id.review_note_btnVoice);
        btnVoice.setOnClickListener(this);
        tvNow = (TextView) findViewById(R.id.review_note_tvNow);
        tvTotal = (TextView) findViewById(R.id.review_note_tvTotal);
        frameLayout = (FrameLayout) findViewById(R.id.review_note_chat);
        findViewById(R.id.review_note_btnCancel).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.review_note_list);
        // The adapter is given the entities list that the measurement fills in and onPageSelected
        // clears.
        adapter = new ReviewNotesChatAdapter(this, entities);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.review_note_btnVoice:
                // No Player exists until a recording URL has been loaded, and the button does
                // nothing until then.
                if (player != null) {
                    if (player.isPlaying()) player.pause();
                    else player.play();
                }
                break;
            case R.id.review_note_btnChat:
                // Records are only loaded when the list is empty, so reopening the panel for the
                // same quiz keeps heights already measured.
                if (entities.size() == 0) {
                    try {
                        // getPageIndex is 1-based, hence the -1. A null record list makes addAll
                        // throw NullPointerException, which is turned into the "no chat records"
                        // alert.
                        entities.addAll(lessonQuizDetails.get(getPageIndex(viewPager.getCurrentItem()) - 1).getAppChatRecords());
                    } catch (NullPointerException e) {
                        DataManagerFactory.alertManager().showAlertDialog(this, "暂无聊天记录", null, null);
                        // Breaking here skips showing the panel.
                        break;
                    }

                    // An empty record list starts no WebView, so the wait dialog is not shown.
                    if (entities.size() > 0) {
                        ViewUtils.showWaitDialog(this);
                        measureWebSize();
                    }
                }
                frameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.review_note_btnCancel:
                frameLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 用不可见的WebView逐条加载聊天内容，测量其高度
     */
    private void measureWebSize() {
        // Only one WebView measures at a time; the WebViewClient calls back here once the current
        // one is done.
        if (webView == null) {
            // currentPosition past the last index means every entry already has its height.
            if (currentPosition <= entities.size() - 1) {
                webView = new com.braravik.LearningCenter.main.view.WebView(this);
                // Width is the screen width less dip2px(148), so the HTML lays out at a fixed
                // width while the height follows the content.
                webView.setLayoutParams(new ViewGroup.LayoutParams(Application.instance().getScreenSize()[0] - Application.instance().dip2px(148.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
                webView.setWebViewClient(webViewClient);
                // INVISIBLE keeps it from being drawn, while being added to the activity's content
                // view lets it be laid out.
                webView.setVisibility(View.INVISIBLE);
                ((ViewGroup)getWindow().findViewById(android.R.id.content)).addView(webView);

                // Adapter view type 0 gets right-aligned HTML; any other type gets left-aligned
                // HTML.
                String style = adapter.getItemViewType(currentPosition) == 0 ? "alignRight" : "alignLeft";
                String content = ChatUtils.chatForH5(ChatUtils.getHtmlWithoutFace(entities.get(currentPosition).getContent()), style);

                // Records whether the activity was resumed when loading started; onPageFinished
                // keeps the height only if this is true.
                webView.setTag(isResume);
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onDataResponse(final JSONObject data) {
        super.onDataResponse(data);

        // The response is parsed into LessonQuizIds through its JSON text.
        lessonQuizIds = JSONObject.parseObject(data.toJSONString(), LessonQuizIds.class);
        // An empty or missing quiz list shows the "no handouts" alert, whose button finishes the
        // activity.
        if (lessonQuizIds != null && lessonQuizIds.getQuizInfo() != null && lessonQuizIds.getQuizInfo().size() > 0) {
            findClassUrlAndChatRecordApp(0);
        } else {
            DataManagerFactory.alertManager().showAlertDialog(this, "本课程无讲义", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Requests the details of quiz number position. Each success appends one detail and requests
     * position + 1 until the count matches the quiz list, so the requests run one at a time in
     * quiz order. A failure only hides the wait dialog and ends the chain, leaving the pager
     * without an adapter.
     */
    private void findClassUrlAndChatRecordApp(final int position) {
        StudyRecordManager.findClassUrlAndChatRecordApp(getData().getLessonPlanId(), lessonQuizIds.getQuizInfo().get(position).getQuizId() + "",
                lessonQuizIds.getQuizInfo().get(position).getType() + "", new NetworkManager.DefaultResponseListener() {
                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (lessonQuizDetails == null) lessonQuizDetails = new ArrayList<>();
                        lessonQuizDetails.add(JSONObject.parseObject(data.toJSONString(), LessonQuizDetail.class));
                        // Comparing sizes works because exactly one detail is appended per
                        // answered quiz.
                        if (lessonQuizDetails.size() == lessonQuizIds.getQuizInfo().size()) {
                            ViewUtils.hideWaitDialog();
                            initFragments();
                            viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
                            // The pager starts on position 0, which is always quiz 1's question
                            // page.
                            tvTitle.setText("题目1");
                            btnChat.setVisibility(View.VISIBLE);
                            // The recording is set up only after all pages exist.
                            initMediaPlayer();
                        } else {
                            findClassUrlAndChatRecordApp(position + 1);
                        }
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {

                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        ViewUtils.hideWaitDialog();
                    }
                }, this);
    }

    private void initMediaPlayer() {
        // Without a recording URL, player stays null.
        if (!TextUtils.isEmpty(lessonQuizIds.getRecordUrl())) {
            player = new Player(seekBar, tvNow, tvTotal, btnVoice);
            player.playUrl(lessonQuizIds.getRecordUrl());
        }
    }

    /**
     * 对{@link #lessonQuizDetails}集合中的数据计算集合大小，初始化fragments
     */
    private void initFragments() {
        // For two quizzes where the first has two blank pages, the pages are: quiz 1 question, its
        // two blank boards, then quiz 2 question. getPageIndex relies on this order.
        for (LessonQuizDetail detail : lessonQuizDetails) {
            if (fragments == null) fragments = new ArrayList<>();
            QuestionFragment questionFragment = new QuestionFragment();
            setArguments(questionFragment, detail);
            fragments.add(questionFragment);

            if (detail.getStudyBlankPages() != null) {
                for (LessonQuizDetail.StudyBlankPagesEntity entity : detail.getStudyBlankPages()) {
                    BlankBoardFragment fragment = new BlankBoardFragment();
                    setArguments(fragment, entity);
                    fragments.add(fragment);
                }
            }
        }
    }

    /**
     * Each fragment receives its detail or blank page as the "data" argument.
     */
    private void setArguments(Fragment fragment, Serializable o) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", o);
        fragment.setArguments(bundle);
    }

    @Override
    public void onUIResponse(JSONObject data) {
        super.onUIResponse(data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Blank board pages show the number of the quiz they belong to.
        tvTitle.setText("题目" + getPageIndex(position));
        // Starts the chat records and their measurement over for the newly selected quiz, giving up
        // an entry of the previous quiz still being measured.
        if (webView != null) {
            ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Resetting currentPosition and entities makes the next chat click load and measure this
        // quiz's records from the start.
        currentPosition = 0;
        entities.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 计算{@link #viewPager}中当前位置对应的题目编号
     * @param position  {@link #viewPager}的位置
     * @return 所在位置对应的题目编号
     */
    public int getPageIndex(int position) {
        // At the top of each pass, pageIndex is the pager position where quiz i begins. Trace with
        // quiz 1 having two blank pages and quiz 2 none: positions 0 to 2 return 1 in the inner
        // loop, pageIndex then reaches 3, and position 3 returns 2.
        int pageIndex = 0;
        for (int i = 0; i < lessonQuizDetails.size(); i ++) {
            if (lessonQuizDetails.get(i).getStudyBlankPages() != null
                    && lessonQuizDetails.get(i).getStudyBlankPages().size() > 0) {
                for (int j = 0; j < lessonQuizDetails.get(i).getStudyBlankPages().size(); j ++) {
                    // The pre-increment lets the first check cover both the question page and the
                    // first blank page, since position <= start + 1 includes both.
                    if (position <= ++pageIndex) return i + 1;
                }
            } else if (position <= pageIndex) return i + 1;

            // This counts the question page, so quiz i with k blank pages spans k + 1 positions.
            pageIndex ++;
        }

        // Positions past the last page, or an empty detail list, give -1.
        return -1;
    }
}
