/*
 * Robolectric tests for the schoolbag small-video screens, run against the test server's data
 * lists. They cover the knowledge list on the main screen's small-video tab and its subject and
 * first-knowledge filter popup. They cover the all, unplayed and played pages of one knowledge
 * point, which grow by a page on each pull-up, and the search screen with its stored history. The
 * static helpers rows, page and openKnowledge read list rows as text and open a knowledge point's
 * screen, and SmallVideoPlayTest reuses them. Each test adds the controllers it starts to started
 * so closeScreens can tear them down, and login clears the fragment's static filter before every
 * test.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.schoolbag.data.SearchSmallVideoInfo;
import com.braravik.LearningCenter.schoolbag.data.SecondKnowLedge;
import com.braravik.LearningCenter.studyTask.data.KnowledgePoint;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the knowledge list and its filter, the video lists of a knowledge point, the search and its history. */
public class SmallVideoListsTest extends AppTestCase {

    /**
     * Every controller a test builds is added here, so closeScreens can pause, stop and destroy it
     * even when the test fails halfway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void login() {
        // These static filter fields outlive a test within the JVM, and
        // knowledgeListTellsNoDataFromANetworkErrorAndRetries sets subjectId to 99, so both are
        // cleared before each test or a later test would load a filtered list.
        NewSmallVideoFragment.subjectId = null;
        NewSmallVideoFragment.firstKnowledgeId = null;
        storeAccount("13800000001");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** What each row of the list shows (headers and footers included). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null list (a page not made yet) or a list without an adapter gives an empty result, so
        // waitFor conditions on size stay false instead of throwing.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row view is built fresh from the adapter, so rows outside the visible area are
            // read too; line breaks between a row's texts become spaces, e.g. title and knowledge
            // name give "韦达定理0 一元一次不等式组".
            rows.add(texts(adapter.getView(i, null, list)).replace('\n', ' '));
        }
        return rows;
    }

    /** The list of page 0 all, 1 unplayed or 2 played, or null before it is made. */
    static ListView page(NewSmallVideoNameActivity screen, int position) {
        // A FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager's id plus
        // ":" plus the position, so the page is found without holding the adapter.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_fragment_small_video_name + ":" + position);
        // A page whose fragment or view does not exist yet yields null, which rows turns into no
        // rows.
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list_view_homework_kinds_of_select);
    }

    static ActivityController<NewSmallVideoNameActivity> openKnowledge(int knowledgeId) {
        SecondKnowLedge point = new SecondKnowLedge();
        point.setKnowledgeId(knowledgeId);
        // The point carries only its knowledge id; setup runs the screen through create, start and
        // resume, and the caller must add the controller to started itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSmallVideoNameActivity.class).putExtra("SecondKnowLedge", point);
        return Robolectric.buildActivity(NewSmallVideoNameActivity.class, intent).setup();
    }

    private static void drag(View view, float fromY, float toY) {
        // The gesture is one down at fromY, then ten moves spaced 10 ms apart in even steps, then
        // an up at 120 ms on toY, all at x 10; from 780 to 20, each move goes 76 pixels up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private static void pullUp(ListView list, int lastRow) throws InterruptedException {
        // The drag starts only once the list is not shifted vertically, so a list still displaced
        // by an earlier pull is not dragged again mid-way.
        waitFor(() -> list.getTranslationY() == 0);
        list.setSelection(lastRow);
        // The drag is made only after the given row is the last visible one, that is, the list has
        // been scrolled to its end.
        waitFor(() -> list.getLastVisiblePosition() == lastRow);
        View layout = (View) list.getParent();
        // The drag goes to the list's parent layout, from 20 px above its bottom to 20 px below
        // its top, an upward pull over nearly the whole height.
        drag(layout, layout.getHeight() - 20, 20);
    }

    /** Opens the new main screen on the schoolbag's small-video tab, its knowledge list shown. */
    private NewMainActivity openSmallVideoTab() throws Exception {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        started.add(controller);
        NewMainActivity main = controller.get();
        main.findViewById(R.id.ll_main_schoolbag_container).performClick();
        // The schoolbag's segment appears only after the click is handled; its child at index 1 is
        // the small-video tab tapped next.
        waitFor(() -> main.findViewById(R.id.segment_schoolbag) != null);
        ((ViewGroup) main.findViewById(R.id.segment_schoolbag)).getChildAt(1).performClick();
        waitFor(() -> main.findViewById(R.id.list_view_small_video) != null);
        return main;
    }

    @Test
    public void filterReloadsTheKnowledgeListAndARowOpensItsVideos() throws Exception {
        // The added points have ids 312 to 316 and names 语法2 to 语法6, all level 2 under parent 301
        // in subject 3; with the server's six own points the list reaches eleven rows.
        for (int i = 2; i <= 6; i++) {   // eleven points in all
            server.list("knowledge").add(JSON.parseObject("{knowledgeId:" + (310 + i) + ",knowledgeName:'语法" + i + "',subjectId:3,level:2,parentId:301}"));
        }
        NewMainActivity main = openSmallVideoTab();
        ListView knowledge = (ListView) main.findViewById(R.id.list_view_small_video);
        waitFor(() -> rows(knowledge).size() == 11);
        assertEquals("[方程与不等式, 函数, 三角形, 运动和力, 压强, 时态, 语法2, 语法3, 语法4, 语法5, 语法6]", rows(knowledge).toString());

        PopupWindow popup = openPopupWith(main.findViewById(R.id.tv_homework_all_subject_btn), R.id.gv_sv_filter_subject, 4);
        GridView subjects = (GridView) popup.getContentView().findViewById(R.id.gv_sv_filter_subject);
        waitFor(() -> subjects.getChildCount() == 4);
        assertEquals("全部\n数学\n英语\n物理", texts(subjects));
        // Index 3 of the subject grid is 物理; choosing it shows only 全部 and 力学 in the
        // first-knowledge list, and confirming 力学 narrows the knowledge list to its two points.
        subjects.performItemClick(subjects.getChildAt(3), 3, 3);
        ListView firsts = (ListView) popup.getContentView().findViewById(R.id.lv_sv_filter_first_knowledge);
        waitFor(() -> firsts.getChildCount() == 2);
        assertEquals("全部\n力学", texts(firsts));
        firsts.performItemClick(firsts.getChildAt(1), 1, 1);
        popup.getContentView().findViewById(R.id.tv_sv_filter_confirm).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> rows(knowledge).toString().equals("[运动和力, 压强]"));

        // Row 1 is 压强; its screen's all page then shows a single video with its title and
        // knowledge name.
        knowledge.performItemClick(knowledge.getChildAt(1), 1, 1);
        // Robolectric only records the started intent, so the test builds the knowledge screen
        // from that intent itself.
        Intent next = waitForNextActivity(main);
        ActivityController<NewSmallVideoNameActivity> name = Robolectric.buildActivity(NewSmallVideoNameActivity.class, next).setup();
        started.add(name);
        waitFor(() -> rows(page(name.get(), 0)).size() == 1);
        assertEquals("液体压强的计算 液体压强", rows(page(name.get(), 0)).get(0));
    }

    @Test
    public void listsPageOnPullUp() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven unplayed videos with ids 3100 to 3110, all under second knowledge point 111,
            // each starting one minute (60000 ms) earlier than the one before.
            server.list("smallVideos").add(JSON.parseObject("{id:" + (3100 + i) + ",title:'韦达定理" + i + "',subjectId:2,firstKnowledgeId:101,secondKnowledgeId:111,"
                    + "thirdKnowledgeId:122,url:'http://video.example/play?vid=ab_" + i + "',startTime:" + (1700000000000L - i * 60000L) + ",playedBy:[]}"));
        }
        ActivityController<NewSmallVideoNameActivity> controller = openKnowledge(111);
        started.add(controller);
        NewSmallVideoNameActivity screen = controller.get();
        // The first load fills ten rows on both the all page and the unplayed page, since no added
        // video is played.
        waitFor(() -> rows(page(screen, 0)).size() == 10 && rows(page(screen, 1)).size() == 10);
        assertEquals("[根的判别式 一元二次方程, 因式分解法解一元二次方程 一元二次方程]", rows(page(screen, 0)).subList(0, 2).toString());
        assertEquals("韦达定理0 一元一次不等式组", rows(page(screen, 1)).get(1));

        ListView all = page(screen, 0);
        // The server holds 13 videos for point 111 (the eleven added plus 3001 and 3002), so the
        // first pull brings the remaining 3 for 13 rows.
        pullUp(all, 9);
        waitFor(() -> rows(all).size() == 13);
        assertEquals("韦达定理10 一元一次不等式组", rows(all).get(12));
        // A pull with nothing left to load appends one more row, the 没有更多了 footer, making 14.
        pullUp(all, 12);
        waitFor(() -> rows(all).size() == 14);
        assertEquals("没有更多了", rows(all).get(13));
    }

    @Test
    public void knowledgeListTellsNoDataFromANetworkErrorAndRetries() throws Exception {
        NewSmallVideoFragment.subjectId = 99; // a subject without points
        NewMainActivity main = openSmallVideoTab();
        ListView knowledge = (ListView) main.findViewById(R.id.list_view_small_video);
        // With no points for subject 99, the list shows a single empty row instead of nothing.
        waitFor(() -> rows(knowledge).toString().equals("[暂无微课]"));

        server.list("knowledge").add("broken"); // the server fails the next request
        // Posting a KnowledgePoint on the default EventBus is how this test makes the fragment
        // load the list again, and that load meets the broken entry.
        EventBus.getDefault().post(new KnowledgePoint());
        waitFor(() -> rows(knowledge).toString().equals("[网络不给力，点击重试]"));
        // The failure is removed and the subject filter cleared before retrying, so the retry
        // loads every point, the server's six.
        server.list("knowledge").remove("broken");
        NewSmallVideoFragment.subjectId = null;
        // The retry row is made through the adapter and its empty container clicked, because the
        // retry is taken from that container.
        knowledge.getAdapter().getView(0, null, knowledge).findViewById(R.id.rl_no_data_empty_container).performClick();
        waitFor(() -> rows(knowledge).size() == 6);
    }

    @Test
    public void aFailedPullUpAsksForTheSamePageAgain() throws Exception {
        for (int i = 0; i < 22; i++) { // 11 unplayed and 11 played by the user, besides 3002 and 3001
            // playedBy holds i % 2: even indexes get [0], odd ones [1], the logged-in user, so 11
            // are played by that user and 11 are not.
            server.list("smallVideos").add(JSON.parseObject("{id:" + (3100 + i) + ",title:'韦达定理" + i + "',subjectId:2,firstKnowledgeId:101,secondKnowledgeId:111,"
                    + "thirdKnowledgeId:122,url:'http://video.example/play?vid=ab_" + i + "',startTime:" + (1700000000000L - i * 60000L) + ",playedBy:[" + (i % 2) + "]}"));
        }
        ActivityController<NewSmallVideoNameActivity> controller = openKnowledge(111);
        started.add(controller);
        NewSmallVideoNameActivity screen = controller.get();
        int[] tabs = {R.id.tv_small_video_all_tab, R.id.tv_small_video_no_play_tab, R.id.tv_small_video_played_tab};
        // Expected rows after the second page: all has 24 videos and loads 10 + 10; unplayed has
        // 11 plus 3002 and played has 11 plus 3001, each 10 + 2.
        int[] rowsAfter = {20, 12, 12};
        for (int tab = 0; tab < 3; tab++) {
            // Clicking a tab switches the pager, so that page's fragment and list exist before the
            // wait below.
            screen.findViewById(tabs[tab]).performClick();
            final int position = tab;
            waitFor(() -> rows(page(screen, position)).size() == 10);
            ListView list = page(screen, position);
            // The count is taken first so the wait below notices the new toast rather than an
            // older one.
            int toasts = ShadowToast.shownToastCount();
            server.list("smallVideos").add("broken"); // the server fails the next request
            pullUp(list, 9);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("网络发生错误，请重试！", ShadowToast.getTextOfLatestToast());
            server.list("smallVideos").remove("broken");
            // The second pull, made after the failure is removed, must bring exactly the page that
            // failed, so the row count shows no page was skipped or appended twice.
            pullUp(list, 9);
            waitFor(() -> rows(list).size() == rowsAfter[position]);
        }
    }

    /**
     * Set by openSearch; search, results and storedRecords act on the screen opened most recently.
     */
    private NewSmallVideoSearchActivity searchScreen;

    private void openSearch() {
        ActivityController<NewSmallVideoSearchActivity> controller = Robolectric.buildActivity(NewSmallVideoSearchActivity.class).setup();
        started.add(controller);
        searchScreen = controller.get();
    }

    private void search(String words) {
        TextView input = (TextView) searchScreen.findViewById(R.id.iced_small_video_search);
        input.setText(words);
        // The search is started as the keyboard's search key would, through the editor action
        // rather than a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private ListView results() {
        return (ListView) searchScreen.findViewById(R.id.lv_search_small_video_result);
    }

    private String storedRecords() {
        // The whole history is one string under key sv_search_record in the SV_SEARCH_RECORD_DATA
        // preferences; null means nothing has been stored.
        return searchScreen.getSharedPreferences("SV_SEARCH_RECORD_DATA", Context.MODE_PRIVATE).getString("sv_search_record", null);
    }

    @Test
    public void searchFindsVideosByNameAndOpensOne() throws Exception {
        openSearch();
        search("二次");
        waitFor(() -> rows(results()).size() == 2);
        assertEquals("[因式分解法解一元二次方程 一元二次方程, 二次函数的顶点与对称轴 二次函数的图像与性质]", rows(results()).toString());
        // Row 1 is 二次函数的顶点与对称轴, video 3003, whose info is handed to the next screen as the
        // SearchSmallVideoInfo extra.
        results().performItemClick(results().getChildAt(1), 1, 1);
        Intent next = waitForNextActivity(searchScreen);
        assertEquals(3003, ((SearchSmallVideoInfo) next.getSerializableExtra("SearchSmallVideoInfo")).getId());

        search("化学");
        TextView tip = (TextView) searchScreen.findViewById(R.id.tv_empty_no_date_tip_text);
        // A word with no match shows the empty tip and hides the result list instead of showing an
        // empty list.
        waitFor(() -> tip.getVisibility() == View.VISIBLE && results().getVisibility() == View.GONE);
        // An empty word is not searched; a dialog asks for input.
        search("");
        assertTrue(dialogText().contains("请输入搜索内容"));
    }

    @Test
    public void historyKeepsEachWordOnceNewestFirstAndIsClearedAfterAsking() throws Exception {
        openSearch();
        search("二次");
        waitFor(() -> rows(results()).size() == 2);
        search("压强");
        waitFor(() -> rows(results()).size() == 1);
        search("二次");
        waitFor(() -> rows(results()).size() == 2);
        // Three searches 二次, 压强, 二次 leave two entries, each behind a comma, so the repeated word
        // is kept only once.
        assertEquals(",二次,压强", storedRecords());

        openSearch(); // again, from the stored history
        ListView records = (ListView) searchScreen.findViewById(R.id.lv_search_small_video_record);
        // The reopened screen lists the words in the reverse of their stored order.
        assertEquals("[压强, 二次]", rows(records).toString());
        // Record 0 is 压强, which finds one video.
        records.performItemClick(records.getChildAt(0), 0, 0);
        waitFor(() -> rows(results()).size() == 1);
        // a record tapped after another one replaces the results, not appends to them
        searchScreen.findViewById(R.id.iced_small_video_search).performClick();
        // Tapping the input shows the records again; record 1, 二次, must leave exactly its two
        // results, not 1 + 2 = 3.
        records.performItemClick(records.getChildAt(1), 1, 1);
        waitFor(() -> results().getVisibility() == View.VISIBLE && rows(results()).size() == 2);

        searchScreen.findViewById(R.id.iced_small_video_search).performClick();
        TextView clear = (TextView) searchScreen.findViewById(R.id.tv_clean_sv_search_record);
        clear.performClick();
        assertTrue(dialogText().contains("是否清空搜索记录？"));
        // Confirming stores an empty string rather than removing the key, empties the record list
        // and hides the clear button.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("", storedRecords());
        assertEquals(0, rows(records).size());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
