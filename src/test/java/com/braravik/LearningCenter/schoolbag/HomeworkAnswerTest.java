/*
 * Drives the homework answering screens against the test server's stored records: the detail pager
 * of questions, the short-answer editor with its photo picker and preview, and the answer card.
 * Each test opens screens through start or answerScreen, which record their controllers so
 * closeScreens can destroy whatever is still alive. Photo selection is passed between screens
 * through SchoolbagCache's static images and count, which login clears before each test. The tests
 * that make uploads fail place a plain file where the upload directory belongs. Results are
 * checked in the server's "quizAnswers" list via answer(), and in toasts, web view loads and view
 * text.
 */
package com.braravik.LearningCenter.schoolbag;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.ChoosePhotoActivity;
import com.braravik.LearningCenter.main.PhotoPreviewActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWorkQuesInfo;
import com.braravik.LearningCenter.schoolbag.data.SchoolbagCache;
import com.braravik.LearningCenter.util.CacheDirProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkAnswerTest extends AppTestCase {

    /** The device's image library: one photo. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; set it before
         * registering the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The other provider methods do nothing; the screens under test only read from this
         * provider.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Every controller started by a test, in start order, so closeScreens can shut them down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void login() {
        storeAccount("13800000001");
        // SchoolbagCache keeps the picked photos in static fields, which outlive a test; without
        // this, photos from one test would show up in the next.
        SchoolbagCache.clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Some tests destroy a screen themselves, such as the first answer screen in
            // aSaveAfterAFailedOne…, so already destroyed screens are skipped instead of being
            // destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Opens the detail screen for a homework built from just an id and a status, then waits until
     * the pager has an adapter and the first question's fragment has a view. It also checks the
     * total-questions label against pages, so a wrong question count fails here and not in a later
     * step.
     */
    private NewHomeWorkDetailActivity detail(int homeWorkId, int status, int pages) throws Exception {
        NewHomeWork homework = new NewHomeWork();
        homework.setHomeWorkId(homeWorkId);
        homework.setStatus(status);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHomeWorkDetailActivity.class).putExtra("HomeWork", homework);
        NewHomeWorkDetailActivity detail = start(NewHomeWorkDetailActivity.class, intent);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail);
        waitFor(() -> pager.getAdapter() != null && page(detail, 0) != null && page(detail, 0).getView() != null);
        assertEquals(String.valueOf(pages), text(detail, R.id.tv_the_total_number_of_topics));
        return detail;
    }

    private static Fragment page(NewHomeWorkDetailActivity detail, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
        // The lookup returns null until the pager has created that page, which is why callers wait
        // on it.
        return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_homework_note_detail + ":" + position);
    }

    /**
     * Returns the markup last passed to loadDataWithBaseURL on the page's question web view. It
     * throws if the page or its view has not been created yet.
     */
    private static String html(NewHomeWorkDetailActivity detail, int position) {
        WebView web = (WebView) page(detail, position).getView().findViewById(R.id.wv_hw_questions_info_choice);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JSONObject answer(int homeWorkQuizId) {
        // Linear scan that returns the first answer record for the quiz, or null when none has
        // been saved. Tests use the null result to prove that nothing was stored.
        for (Object o : server.list("quizAnswers")) {
            if (((JSONObject) o).getIntValue("homeWorkQuizId") == homeWorkQuizId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * A real touch sequence, DOWN and then UP 50 ms later at (20, 20) with the same down time. It
     * is used where a view reacts to touch events and not to performClick.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void choiceIsAnsweredInPlaceAndSaved() throws Exception {
        NewHomeWorkDetailActivity detail = detail(1001, 0, 3);
        // The stored answer of the first question (B) is written into the page as a check call, so
        // it shows as already chosen.
        assertTrue(html(detail, 0).contains("check('B');"));
        // Choice questions are answered inside the web view, so the fill-answer bar stays hidden
        // on them.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_change_or_fill_answer_container).getVisibility());

        WebView web = (WebView) page(detail, 0).getView().findViewById(R.id.wv_hw_questions_info_choice);
        ((WebView.WebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("equipment"))
                .callWithParamAndCallbackFunction("onCheck", "{\"value\":\"A\"}", null);
        // The app confirms the choice by loading a check call back into the page; after that, the
        // server must hold A for quiz 5001.
        waitFor(() -> "javascript:check('A')".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("A", answer(5001).getString("studentAnswer"));
    }

    @Test
    public void shortAnswerTakesTextAndAPickedPhotoUploadedWithIt() throws Exception {
        // A blank 64×48 JPEG is enough to be decoded, previewed and uploaded.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_0001.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Photos.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // Without the media-read permission the chooser could not query the provider and would
        // show no photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        NewHomeWorkDetailActivity detail = detail(1001, 0, 3);
        ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).setCurrentItem(2);
        waitFor(() -> detail.findViewById(R.id.rl_change_or_fill_answer_container).getVisibility() == View.VISIBLE);
        assertEquals("填写答案", text(detail, R.id.tv_hw_short_change_or_fill_answer));
        detail.findViewById(R.id.tv_hw_short_change_or_fill_answer).performClick();
        // The editor is started for a result. Its intent is kept so the result can be delivered
        // back to the detail screen at the end.
        Intent toAnswer = shadowOf(detail).getNextStartedActivityForResult().intent;

        // Built with its own controller instead of start, because the test later cycles this
        // screen's lifecycle to simulate returning from the chooser.
        ActivityController<NewAnswerTextQuestionActivity> answerScreen = Robolectric.buildActivity(NewAnswerTextQuestionActivity.class, toAnswer).setup();
        started.add(answerScreen);
        NewAnswerTextQuestionActivity answer = answerScreen.get();
        ((EditText) answer.findViewById(R.id.ed_do_homework_short_text_content)).setText("每次降价 20%");
        // The horizontal photo strip holds a single row container, and its first cell is the
        // add-photo cell while no photo is picked.
        ViewGroup cells = (ViewGroup) ((ViewGroup) answer.findViewById(R.id.hlv_bottom_image)).getChildAt(0);
        cells.getChildAt(0).performClick();
        ChoosePhotoActivity chooser = start(ChoosePhotoActivity.class, waitForNextActivity(answer));
        // The chooser's grid is nested two containers inside image_grid.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) chooser.findViewById(R.id.image_grid)).getChildAt(0)).getChildAt(0);
        waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The done button counts the selection against a limit of 9; after one tap it reads one of
        // nine.
        assertEquals("完成  (1 / 9)", text(chooser, R.id.tv_choose_image_accomplish_btn));
        chooser.findViewById(R.id.tv_choose_image_accomplish_btn).performClick();
        assertTrue(chooser.isFinishing());

        // Returning from the chooser is simulated by pausing, stopping, restarting and resuming
        // the screen; the count label shows the new selection only after this cycle.
        answerScreen.pause().stop().restart().start().resume();
        assertEquals("1/9", text(answer, R.id.tv_select_all_num));
        // With a photo picked, the first cell is that photo, so clicking it now opens the preview
        // instead of the chooser.
        cells.getChildAt(0).performClick();
        Intent toPreview = waitForNextActivity(answer);
        PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, toPreview);
        ViewPager photos = (ViewPager) preview.findViewById(R.id.viewpager_photo_preview);
        // Waits until the preview page is created and its image is decoded, so the tap lands on a
        // loaded photo.
        waitFor(() -> photos.getChildCount() == 1 && ((ImageView) photos.getChildAt(0)).getDrawable() != null);
        tap(photos.getChildAt(0));
        waitFor(preview::isFinishing);

        answer.findViewById(R.id.tv_action_commit).performClick();
        waitFor(answer::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("每次降价 20%", answer(5003).getString("studentAnswer"));
        String url = answer(5003).getJSONArray("imgUrls").getString(0);
        // The saved answer carries the uploaded photo's URL, not the local file path.
        assertTrue(url, url.startsWith("http://images.example/upload/"));
        // The upload writes its bytes under the cache dir at the URL's path after the host, for
        // example cacheDir/qiniu/upload/<name>, so a non-empty file there proves the photo was
        // sent.
        assertTrue(new File(CacheDirProvider.getCacheDir(), "qiniu/" + url.substring("http://images.example/".length())).length() > 0);

        // Hands the detail screen the editor's result code, 3602; the short-answer page then
        // refreshes from the server and shows the new text and one image.
        shadowOf(detail).receiveResult(toAnswer, 3602, null);
        View shortPage = page(detail, 2).getView();
        waitFor(() -> "每次降价 20%".equals(((TextView) shortPage.findViewById(R.id.answer)).getText().toString()));
        assertEquals(1, ((ViewGroup) shortPage.findViewById(R.id.answerImgs)).getChildCount());
        // With an answer saved, the bar's label switches from the fill-answer text to the
        // change-answer text.
        waitFor(() -> "修改答案".equals(text(detail, R.id.tv_hw_short_change_or_fill_answer)));
    }

    @Test
    public void failedUploadSavesNothingAndTheNextSaveResumes() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_0002.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // A regular file at the upload directory's path makes every upload write fail until the
        // file is removed; mkdirs on the parent lets createNewFile succeed.
        File uploads = new File(CacheDirProvider.getCacheDir(), "qiniu");
        uploads.getParentFile().mkdirs();
        assertTrue(uploads.createNewFile());
        // Seeds the selection directly, as the chooser would leave it, so the editor opens with
        // one photo already picked.
        SchoolbagCache.images.add(photo.getAbsolutePath());
        SchoolbagCache.count = 1;
        Intent toAnswer = new Intent(RuntimeEnvironment.getApplication(), NewAnswerTextQuestionActivity.class).putExtra("HomeWorkQuesInfo",
                JSON.parseObject("{homeWorkId:1001,homeWorkQuizId:5003,quizType:1}", NewHomeWorkQuesInfo.class));
        NewAnswerTextQuestionActivity answer = start(NewAnswerTextQuestionActivity.class, toAnswer);
        ((EditText) answer.findViewById(R.id.ed_do_homework_short_text_content)).setText("见图");
        answer.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload keeps the editor open so the student can retry, and no answer may reach
        // the server.
        assertFalse(answer.isFinishing());
        assertNull(answer(5003));

        // Removing the blocking file lets the next upload succeed, so the second commit must save
        // the text and close the screen.
        assertTrue(uploads.delete());
        answer.findViewById(R.id.tv_action_commit).performClick();
        waitFor(answer::isFinishing);
        assertEquals("见图", answer(5003).getString("studentAnswer"));
    }

    /**
     * Returns the controller rather than the activity so callers can cycle the screen's lifecycle,
     * as pick does.
     */
    private ActivityController<NewAnswerTextQuestionActivity> answerScreen(String info) {
        Intent toAnswer = new Intent(RuntimeEnvironment.getApplication(), NewAnswerTextQuestionActivity.class)
                .putExtra("HomeWorkQuesInfo", JSON.parseObject(info, NewHomeWorkQuesInfo.class));
        ActivityController<NewAnswerTextQuestionActivity> controller = Robolectric.buildActivity(NewAnswerTextQuestionActivity.class, toAnswer).setup();
        started.add(controller);
        return controller;
    }

    /** A photo as the chooser adds it, with the screen resumed after. */
    private static void pick(ActivityController<NewAnswerTextQuestionActivity> controller, String name) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        SchoolbagCache.images.add(photo.getAbsolutePath());
        // count is kept in step with images by hand, since the test bypasses the chooser that
        // would normally update both.
        SchoolbagCache.count += 1;
        controller.pause().stop().restart().start().resume();
    }

    /**
     * Returns the saved answer's image URLs after asserting that every one of them came from an
     * upload. A URL copied over from an earlier answer fails the assertion, and the method throws
     * if no answer was saved.
     */
    private JSONArray savedImages() {
        JSONArray urls = answer(5003).getJSONArray("imgUrls");
        for (int i = 0; i < urls.size(); i++) {
            assertTrue(urls.getString(i), urls.getString(i).startsWith("http://images.example/upload/"));
        }
        return urls;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files: a missing one gives no bitmap
    public void aPhotoThatCannotBeReadFailsTheSave() throws Exception {
        // Names a file that is never written, so decoding it gives no bitmap.
        SchoolbagCache.images.add(new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_gone.jpg").getAbsolutePath());
        SchoolbagCache.count = 1;
        NewAnswerTextQuestionActivity answer = answerScreen("{homeWorkId:1001,homeWorkQuizId:5003,quizType:1,answer:'见图'}").get();
        answer.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the failure toast, the wait dialog shown during saving must be dismissed on this
        // failure path.
        assertFalse(DataManagerFactory.alertManager().isWaitDialogShowing());
        assertNull(answer(5003));
    }

    @Test
    public void aSaveAfterAFailedOneSendsThePhotosLeftEachAsItsOwnUrl() throws Exception {
        File uploads = new File(CacheDirProvider.getCacheDir(), "qiniu");
        uploads.getParentFile().mkdirs();
        assertTrue(uploads.createNewFile());
        ActivityController<NewAnswerTextQuestionActivity> controller = answerScreen(
                "{homeWorkId:1001,homeWorkQuizId:5003,quizType:1,answer:'见图',answerImgs:['http://images.example/old.jpg']}");
        NewAnswerTextQuestionActivity answer = controller.get();
        pick(controller, "IMG_0003.jpg");
        answer.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // the kept photo is deleted, then the save is tried again
        assertTrue(uploads.delete());
        // Cell 0 holds the earlier remote image; deleting it leaves only the newly picked photo to
        // upload.
        ViewGroup cells = (ViewGroup) ((ViewGroup) answer.findViewById(R.id.hlv_bottom_image)).getChildAt(0);
        cells.getChildAt(0).findViewById(R.id.iv_homework_image_delete).performClick();
        answer.findViewById(R.id.tv_action_commit).performClick();
        waitFor(answer::isFinishing);
        // Exactly one URL: the photo left after the failed attempt is uploaded once, and nothing
        // from the failed try is added.
        assertEquals(1, savedImages().size());
        // Destroyed here so the next screen starts fresh; closeScreens skips this controller
        // because of its isDestroyed check.
        controller.pause().stop().destroy();

        // a photo added after a refused save
        JSONObject homework = (JSONObject) server.list("homeworks").stream().filter(o -> ((JSONObject) o).getIntValue("homeWorkId") == 1001).findFirst().get();
        // Status 1 marks homework 1001 as submitted on the server, so the next save is refused.
        homework.put("status", 1);
        // Clears the earlier failure toast; otherwise the wait below would pass at once on the old
        // toast.
        ShadowToast.reset();
        controller = answerScreen("{homeWorkId:1001,homeWorkQuizId:5003,quizType:1,answer:'见图'}");
        NewAnswerTextQuestionActivity again = controller.get();
        pick(controller, "IMG_0004.jpg");
        again.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the homework lets the next save through. It must upload both the photo picked
        // before the refusal and the one picked after, giving two URLs.
        homework.put("status", 0);
        pick(controller, "IMG_0005.jpg");
        again.findViewById(R.id.tv_action_commit).performClick();
        waitFor(again::isFinishing);
        assertEquals(2, savedImages().size());
    }

    @Test
    public void questionOfAnotherTypeStillGetsItsPage() throws Exception {
        server.list("quizzes").getJSONObject(1).put("quizType", 3);   // 5002: neither short answer nor choice
        NewHomeWorkDetailActivity detail = detail(1001, 0, 3);
        // A question of an unknown type still takes a page, so the count stays 3 and matches the
        // total-questions label.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).getAdapter().getCount());
    }

    @Test
    public void answerCardCountsUnansweredAndJumpsToAQuestion() throws Exception {
        NewHomeWorkDetailActivity detail = detail(1001, 0, 3);
        detail.findViewById(R.id.ll_topic_container).performClick();
        Intent toCard = waitForNextActivity(detail);
        NewAnswerCardActivity card = start(NewAnswerCardActivity.class, toCard);
        waitFor(() -> "共3题".equals(text(card, R.id.tv_answer_card_question_total_number)));
        // Only quiz 5001 starts with an answer, so two of the three questions are counted as not
        // done.
        assertEquals("还有2道题没做完，确定提交吗？", text(card, R.id.tv_answer_card_homework_is_finish_tip));
        assertEquals("提交作业", text(card, R.id.tv_question_card_commit_hw_or_ques_card_btn));
        GridView grid = (GridView) card.findViewById(R.id.gv_hw_questions_card);
        waitFor(() -> grid.getChildCount() == 3);
        // Tapping the third cell (position 2) closes the card and moves the detail pager there;
        // the current-question label counts from 1, so it reads 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(card.isFinishing());
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).getCurrentItem());
        assertEquals("3", text(detail, R.id.tv_the_current_is_which_topic));

        // Answers all three questions on the server, then opens a new card from the same intent;
        // the new card reads the answers again and reports all done.
        answer(5001).put("studentAnswer", "B");
        for (int quiz : new int[]{5002, 5003}) {
            server.list("quizAnswers").add(JSON.parseObject("{userId:1,homeWorkId:1001,homeWorkQuizId:" + quiz + ",studentAnswer:'C',imgUrls:[],status:null}"));
        }
        NewAnswerCardActivity full = start(NewAnswerCardActivity.class, toCard);
        waitFor(() -> "题目已全部完成，确定提交吗？".equals(text(full, R.id.tv_answer_card_homework_is_finish_tip)));
    }

    @Test
    public void submittedHomeworkOpensReadOnly() throws Exception {
        NewHomeWorkDetailActivity detail = detail(1003, 1, 2);
        // Homework 1003 has status 1 (submitted); its first page still shows the stored choice A.
        assertTrue(html(detail, 0).contains("check('A');"));
        WebView web = (WebView) page(detail, 0).getView().findViewById(R.id.wv_hw_questions_info_choice);
        ((WebView.WebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("equipment"))
                .callWithParamAndCallbackFunction("onCheck", "{\"value\":\"C\"}", null);
        ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).setCurrentItem(1);
        waitFor(() -> page(detail, 1).getView() != null);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_change_or_fill_answer_container).getVisibility());
        // On a submitted homework the onCheck call is ignored: the stored answer stays A and no
        // fill-answer bar appears on the next page.
        assertEquals("A", answer(5006).getString("studentAnswer"));

        detail.findViewById(R.id.ll_topic_container).performClick();
        NewAnswerCardActivity card = start(NewAnswerCardActivity.class, waitForNextActivity(detail));
        assertEquals("作业已提交，等待老师批改", text(card, R.id.tv_answer_card_homework_is_finish_tip));
        // For a submitted homework, the card's button offers a different action in place of the
        // submit label.
        assertEquals("注销作业", text(card, R.id.tv_question_card_commit_hw_or_ques_card_btn));
    }

    @Test
    public void correctedChoiceLeftUnansweredMarksTheCorrectOption() throws Exception {
        // Clears the student's answer to the second question of corrected homework 1004 before the
        // screen loads it.
        answer(5009).put("studentAnswer", null);
        NewHomeWorkDetailActivity detail = detail(1004, 2, 3);
        ((ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail)).setCurrentItem(1);
        waitFor(() -> page(detail, 1) != null && page(detail, 1).getView() != null);
        // An unanswered choice is still marked: an empty student answer with B as the correct
        // option.
        assertTrue(html(detail, 1).contains("errorAndCorrect('', 'B');"));
    }

    @Test
    public void correctedHomeworkShowsTheTeachersMarks() throws Exception {
        NewHomeWorkDetailActivity detail = detail(1004, 2, 3);
        // Status 2 (corrected) pages call errorAndCorrect with the student's answer first and the
        // correct one second, here D and D.
        assertTrue(html(detail, 0).contains("errorAndCorrect('D', 'D');"));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_homework_note_detail);
        pager.setCurrentItem(1);
        // The pager keeps the neighbours of the current page alive, so moving to page 1 also
        // creates page 2, which is read below.
        waitFor(() -> page(detail, 2) != null && page(detail, 2).getView() != null);
        assertTrue(html(detail, 1).contains("errorAndCorrect('A', 'B');"));
        pager.setCurrentItem(2);
        View shortPage = page(detail, 2).getView();
        assertEquals(View.VISIBLE, shortPage.findViewById(R.id.tag_hw_error).getVisibility());
        // The short answer is shown as its raw stored markup, tags included.
        assertEquals("<p>因为 AD = BE，CD = CE，所以 △ACD ≌ △BCE</p>", ((TextView) shortPage.findViewById(R.id.answer)).getText().toString());
        assertEquals(1, ((ViewGroup) shortPage.findViewById(R.id.answerImgs)).getChildCount());

        detail.findViewById(R.id.ll_topic_container).performClick();
        NewAnswerCardActivity card = start(NewAnswerCardActivity.class, waitForNextActivity(detail));
        waitFor(() -> "数学".equals(text(card, R.id.tv_answer_card_subject_name)));
        // The card's star rank is checked by the drawable resource it was created from.
        assertEquals(R.drawable.icon_pigai_star4, shadowOf(((ImageView) card.findViewById(R.id.iv_pigai_star_rank)).getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.tv_question_card_commit_hw_or_ques_card_btn).performClick();
        // The teacher's comment is shown only after the card's button is clicked.
        assertEquals("步骤清楚，注意写全判定条件。", text(card, R.id.tv_question_card_teacher_comment));
    }
}
