/*
 * Robolectric tests for homework detail and answering. One test answers a choice question through
 * the page's JavaScript bridge, marks it, writes a short answer with an album picture that is
 * cropped and uploaded, and submits. Others cover already-submitted and marked homeworks, the
 * question pages made per quiz, an empty homework, and a late reply for a page that was left and
 * shown again. pageCalls stands in for the web page calling the app's equipment interface, url
 * reads what the app last loaded into a WebView, and answer looks up what the server stored for a
 * question. openDetail and tapAnswerIcon open the detail and answer screens; each next activity is
 * built by the test from its intent.
 */
package com.braravik.LearningCenter.studyTask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;
import com.braravik.LearningCenter.util.CacheDirProvider;
import com.braravik.LearningCenter.studyTask.data.HomeWorkNoteSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.HomeWorkQuestionsInfo;
import com.braravik.LearningCenter.studyTask.data.OneQuesInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkTest extends StudyTaskTestCase {

    JSONObject answer(int homeWorkQuizId) {
        // The first stored answer whose homeWorkQuizId matches, or null while none has been saved.
        for (Object o : server.list("quizAnswers")) {
            if (((JSONObject) o).getIntValue("homeWorkQuizId") == homeWorkQuizId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The page's script calling the app's "equipment" bridge. */
    static void pageCalls(View webView, String module, String json) {
        ((WebView.WebViewJavascriptInterface) shadowOf((WebView) webView).getJavascriptInterface("equipment"))
                .callWithParamAndCallbackFunction(module, json, "");
    }

    static String url(View webView) {
        // String.valueOf turns a WebView that has loaded nothing into "null", so string checks
        // never throw.
        return String.valueOf(shadowOf((WebView) webView).getLastLoadedUrl());
    }

    HomeWorkNoteDetailActivity openDetail(int homeWorkId, int status) throws Exception {
        HomeWorkNoteSelectorLesson lesson = new HomeWorkNoteSelectorLesson();
        lesson.setHomeWorkId(homeWorkId);
        lesson.setStatus(status);
        // The lesson carries only its homework id and status; status 0 is used for an open
        // homework below.
        Intent intent = new Intent().putExtra("Type", "2").putExtra("StudyTask", lesson);
        HomeWorkNoteDetailActivity detail = Robolectric.buildActivity(HomeWorkNoteDetailActivity.class, intent).setup().get();
        // The pager gets its adapter only once the homework's questions have loaded, so callers
        // can read pages at once.
        waitFor(() -> ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).getAdapter() != null);
        return detail;
    }

    /** Taps the short answer's icon once the page's own question has arrived; the screen it starts. */
    Intent tapAnswerIcon(HomeWorkNoteDetailActivity detail, int homeWorkQuizId) throws Exception {
        Intent[] next = new Intent[1];
        // The icon is clicked again on each try, since until the shown page's question arrives the
        // click may start nothing or start the screen for another question; the one-element array
        // hands the accepted intent out of the lambda.
        waitFor(() -> {
            detail.findViewById(R.id.iv_homework_questions_info_answer_status).performClick();
            next[0] = shadowOf(detail).getNextStartedActivity();
            OneQuesInfo shown = (OneQuesInfo) next[0].getSerializableExtra("oneQuesInfo");
            return shown != null && shown.getHomeWorkQuizId() == homeWorkQuizId;
        });
        return next[0];
    }

    @Test
    public void doHomeworkAnswerChoiceAndShortWithPictureMarkAndSubmit() throws Exception {
        openTab();
        switchTo(R.id.tv_pop_window_homework_note, HomeWorkNoteSelectorLesson.class);
        list.performItemClick(null, 2, 2); // 一元二次方程练习
        Intent next = waitForNextActivity(main);
        HomeWorkNoteDetailActivity detail = Robolectric.buildActivity(HomeWorkNoteDetailActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail);
        // The count text shows the homework's three questions once its details have loaded.
        waitFor(() -> "共3题".equals(texts(detail.findViewById(R.id.tv_homework_questions_info_title_number_sum))));

        pager.setCurrentItem(1);
        // For a page already made, instantiateItem returns the existing fragment, so this is the
        // page's choice WebView.
        View choice = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.wv_homework_questions_info_choice);
        // The page reports choice C, the server stores it as the student answer for quiz 5002, and
        // the app then forces C on the page.
        pageCalls(choice, "choiceAnswer", "{\"answer\":\"C\"}");
        waitFor(() -> answer(5002) != null && "C".equals(answer(5002).getString("studentAnswer")));
        waitFor(() -> "javascript:forceChoice('C')".equals(url(choice)));
        // Tapping the label area marks the question, which the server records as markStatus 1.
        detail.findViewById(R.id.ll_question_info_detail_label_topic_container).performClick();
        waitFor(() -> answer(5002).getIntValue("markStatus") == 1);

        pager.setCurrentItem(2);
        Intent toAnswer = tapAnswerIcon(detail, 5003);
        AnswerTextQuizActivity answering = Robolectric.buildActivity(AnswerTextQuizActivity.class, toAnswer).setup().get();
        View editor = answering.findViewById(R.id.wv_do_homework_short_container);
        // The answer editor is the bundled ueditor page loaded from the app's assets.
        assertEquals("file:///android_asset/ueditor1_4_3-utf8-jsp/index.html", url(editor));
        // a picture from the album, cropped by the system's cropper into its output file, then uploaded
        answering.findViewById(R.id.iv_do_homework_short_album).performClick();
        File picked = new File(answering.getCacheDir(), "picked.jpg");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        // The album's result carries the picked file; the cropper's result (null data) comes next,
        // so its 30×30 output is written to BitmapUtil.IMAGE_FILE_LOCATION before it is delivered.
        shadowOf(answering).receiveResult(shadowOf(answering).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(BitmapUtil.IMAGE_FILE_LOCATION));
        shadowOf(answering).receiveResult(shadowOf(answering).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> url(editor).startsWith("javascript:appendContent('<img"));
        // The uploaded picture's file name is taken from the img src the app appends, then found
        // non-empty under the cache's qiniu folder.
        String img = url(editor).replaceAll(".*src=\"http://uploads.example/([^\"]+)\".*", "$1");
        assertTrue(new File(new File(CacheDirProvider.getCacheDir(), "qiniu"), img).length() > 0);

        answering.findViewById(R.id.tv_action_commit).performClick();
        // Commit first asks the page for its content; the test then answers as the page would.
        assertEquals("javascript:returnContent()", url(editor));
        // Quotes are escaped twice because the HTML is placed inside a JSON string.
        String html = "<p>200(1-x)²=128，x=20%</p><img class=\\\"input-img\\\" src=\\\"http://uploads.example/" + img + "\\\">";
        pageCalls(editor, "returnContent", "{\"content\":\"" + html + "\"}");
        waitFor(answering::isFinishing);
        // The answer screen closes with result code 19, which is handed on to the detail screen as
        // its activity result.
        assertEquals(19, shadowOf(answering).getResultCode());
        assertTrue(answer(5003).getString("studentAnswer").startsWith("<p>200(1-x)²=128，x=20%</p><img"));
        shadowOf(detail).receiveResult(toAnswer, 19, shadowOf(answering).getResultIntent());

        detail.findViewById(R.id.tv_question_info_detail_submit_check).performClick();
        popup(R.id.tv_popwin_submit_check_btn_submit).performClick();
        waitFor(detail::isFinishing);
        // Submitting sets the homework's status to 1 on the server and closes the detail screen.
        assertEquals(1, server.list("homeworks").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void submittedHomeworkCannotBeSubmittedOrAnsweredAgainAndMarkedOneShowsRightAndWrong() throws Exception {
        storeAccount("13800000001");
        // Homework 1004 opened with status 2: its topic list shows right, wrong, wrong, and only
        // the third row shows the mark icon.
        HomeWorkNoteDetailActivity marked = openDetail(1004, 2);
        marked.findViewById(R.id.tv_question_info_detail_topic_list).performClick();
        waitFor(() -> popup(R.id.lv_pop_win_topic_list) != null);
        ListView topics = (ListView) popup(R.id.lv_pop_win_topic_list);
        int[] icons = {R.drawable.ic_check_right2x, R.drawable.ic_check_wrong2x, R.drawable.ic_check_wrong2x};
        for (int i = 0; i < 3; i++) {
            View row = topics.getAdapter().getView(i, null, topics);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_topic_list_detail_topic_is_right)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_topic_list_detail_topic_is_mark).getVisibility());
        }

        HomeWorkNoteDetailActivity detail = openDetail(1003, 1);
        detail.findViewById(R.id.tv_question_info_detail_submit_check).performClick();
        // Homework 1003 with status 1 is already submitted, so submitting again shows a refusal.
        assertTrue(dialogText().contains("无法再次提交"));

        // read-only: no save
        ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).setCurrentItem(1);
        AnswerTextQuizActivity shown = Robolectric.buildActivity(AnswerTextQuizActivity.class, tapAnswerIcon(detail, 5007)).setup().get();
        // For a submitted homework the answer screen hides its commit action.
        assertEquals(View.GONE, shown.findViewById(R.id.tv_action_commit).getVisibility());

        // the editor opens with the earlier answer whole; submitted meanwhile, saving is refused and both screens close
        server.list("quizAnswers").add(JSON.parseObject("{userId:1,homeWorkId:1001,homeWorkQuizId:5003,studentAnswer:'<p>第1#：20%</p>',imgUrls:[]}"));
        HomeWorkNoteDetailActivity open = openDetail(1001, 0);
        ((ViewPager) open.findViewById(R.id.viewpager_homework_note_detail)).setCurrentItem(2);
        AnswerTextQuizActivity answering = Robolectric.buildActivity(AnswerTextQuizActivity.class, tapAnswerIcon(open, 5003)).setup().get();
        // The earlier answer arrives as the editor URL's query; getQuery decodes it back whole, so
        // "#" and "%" must have been encoded or the text would be cut at "#".
        assertEquals("<p>第1#：20%</p>", Uri.parse(url(answering.findViewById(R.id.wv_do_homework_short_container))).getQuery());
        // The homework is marked submitted on the server while the editor is open.
        server.list("homeworks").getJSONObject(0).put("status", 1);
        pageCalls(answering.findViewById(R.id.wv_do_homework_short_container), "returnContent", "{\"content\":\"<p>20%</p>\"}");
        waitFor(answering::isFinishing);
        assertEquals("保存失败,题目已答!", ShadowToast.getTextOfLatestToast());
        // The refused save shows a toast and finishes with result code 255.
        assertEquals(255, shadowOf(answering).getResultCode());
    }

    @Test
    public void everyQuestionHasItsPageAnEmptyHomeworkOpensAndALateDetailStaysWithItsPage() throws Exception {
        storeAccount("13800000001");
        // a question of a third kind between the two choice questions
        server.list("quizzes").add(4, JSON.parseObject("{homeWorkQuizId:5011,homeWorkId:1002,quizId:811,quizType:3,"
                + "question:'<p>判断：since 后接时间点或时间段。</p>',knowledgeId:321,knowledgeName:'现在完成时'}"));
        ViewPager pager = (ViewPager) openDetail(1002, 0).findViewById(R.id.viewpager_homework_note_detail);
        assertEquals(3, pager.getAdapter().getCount());
        Bundle third = ((FragmentListAdapter) pager.getAdapter()).getItem(2).getArguments();
        // The third page carries quiz 5005 as its data, not the inserted 5011.
        assertEquals(5005, ((HomeWorkQuestionsInfo) third.getSerializable("data")).getHomeWorkQuizId());

        server.list("homeworks").add(JSON.parseObject("{homeWorkId:1005,userId:1,name:'空作业',learnTaskName:'第十七周学习任务',"
                + "subjectId:2,status:0,startTime:1718600000000,endTime:1719000000000}"));
        // A homework with no quizzes still opens, with zero pages.
        assertEquals(0, ((ViewPager) openDetail(1005, 0).findViewById(R.id.viewpager_homework_note_detail)).getAdapter().getCount());

        // the first page's detail comes back after the third page is shown again: the answer screen never gets it
        HomeWorkNoteDetailActivity detail = openDetail(1001, 0);
        ViewPager questions = (ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail);
        questions.setCurrentItem(2);
        tapAnswerIcon(detail, 5003);
        questions.setCurrentItem(0);
        Thread.sleep(1000); // back, but not delivered while the main looper stands
        // From now on every request for a single quiz fails, so showing page 2 again cannot fetch
        // a fresh detail.
        server.route("/appSchoolBag/findSingleHomeWorkQuiz", request -> {
            throw new LocalServer.Reply(0, "访问出错,请刷新页面！");
        });
        questions.setCurrentItem(2);
        // Idling the main looper delivers the waiting reply for page 0.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.iv_homework_questions_info_answer_status).performClick();
        // The icon still starts the answer screen for 5003, so page 0's late detail did not
        // replace the third page's question.
        assertEquals(5003, ((OneQuesInfo) shadowOf(detail).getNextStartedActivity().getSerializableExtra("oneQuesInfo")).getHomeWorkQuizId());
    }
}
