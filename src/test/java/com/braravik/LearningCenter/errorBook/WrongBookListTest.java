/*
 * Robolectric tests of the wrong-book subject screen and the per-subject question list: which
 * subjects appear and which one opens, the empty tip after a reload, paging with load-more and
 * refresh, difficulty filtering through a popup, and a page request that fails and is retried. Row
 * counts after each load are checked with clip, and the server's wrongNotebookDeleted list is used
 * to make questions disappear between loads.
 */
package com.braravik.LearningCenter.errorBook;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.data.WrongBookSubject;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.user.data.StringEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WrongBookListTest extends WrongBookTestCase {

    @Test
    public void subjectListShowsSubjectsWithWrongQuestionsAndOpensOne() throws Exception {
        NewCuoTiBenSubjectActivity screen = start(NewCuoTiBenSubjectActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.lv_cuotiben);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // only the marked-wrong answers count: the math test's two, not the unmarked physics ones
        assertEquals("数学", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_wrong_book_subject_name)).getText().toString());
        // The empty tip stays hidden while a subject is listed.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty_no_date_tip_text).getVisibility());

        list.performItemClick(null, 0, 0);
        // The subject passed to the opened screen travels in the WrongBookSubject extra and must
        // have id 2.
        WrongBookSubject subject = (WrongBookSubject) waitForNextActivity(screen).getSerializableExtra("WrongBookSubject");
        assertEquals(Integer.valueOf(2), subject.getSubjectId());
    }

    @Test
    public void emptyBookSaysSoAlsoOnReload() throws Exception {
        // created only: one load in flight (resuming loads again), so replies cannot cross
        ActivityController<NewCuoTiBenSubjectActivity> controller = Robolectric.buildActivity(NewCuoTiBenSubjectActivity.class, new Intent()).create();
        started.add(controller);
        NewCuoTiBenSubjectActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.lv_cuotiben);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Marking both math questions deleted leaves the book with nothing to show on the next
        // load.
        server.list("wrongNotebookDeleted").add(JSON.parseObject("{userId:1,wrongNotebookId:5009}"));
        server.list("wrongNotebookDeleted").add(JSON.parseObject("{userId:1,wrongNotebookId:5010}"));

        // The rest of the lifecycle runs now, and its resume load sees the deletions.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> screen.findViewById(R.id.tv_empty_no_date_tip_text).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void listPagesRefreshesAndFiltersByDifficulty() throws Exception {
        addWrongChoices(10);
        NewWrongBooksActivity screen = openMathList(10);
        // Load-more appends the two rows beyond the first page of ten.
        screen.onLoadMore(null);
        clip(screen, 12);
        // Refresh goes back to the first page of ten.
        screen.onRefresh(null);
        clip(screen, 10);

        // The filter action opens a popup whose grid lists the difficulty levels.
        screen.findViewById(R.id.tv_action_commit).performClick();
        GridView levels = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_difficulty_filter);
        assertEquals(4, levels.getAdapter().getCount()); // 全部, 1, 2, 3
        assertEquals("★★★", ((TextView) levels.getAdapter().getView(3, null, levels)).getText().toString());
        // Position 3 picks the three-star level, which one question has.
        levels.performItemClick(null, 3, 3);
        clip(screen, 1);
        ListView list = list(screen);
        assertEquals("★★★", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_wrong_book_item_difficulty)).getText().toString());

        // a homework screen's text event is no filter pick
        EventBus.getDefault().post(new StringEvent("homework had submit"));
        // Runs the main looper so the posted event is delivered before the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // a refresh that finds the filtered level emptied empties the list
        server.list("wrongNotebookDeleted").add(JSON.parseObject("{userId:1,wrongNotebookId:5010}"));
        // The refresh keeps the three-star filter, and the deleted question leaves it with no
        // rows.
        screen.onRefresh(null);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void loadMoreAsksAgainForAFailedPageAndWaitsForThePageBeingRendered() throws Exception {
        addWrongChoices(10);
        NewWrongBooksActivity screen = openMathList(10);
        // The next page request fails with the busy message and is shown once in a dialog.
        failNextPage("服务器繁忙");
        screen.onLoadMore(null);
        waitFor(() -> dialogsWith("服务器繁忙") == 1);
        // The second load-more asks for the same page again and gets its two rows.
        screen.onLoadMore(null);
        clip(screen, 12);

        // pulled up at the old rows while the refreshed first page is still being rendered
        WebView web = (WebView) screen.findViewById(R.id.wv_wrong_book_demo);
        // The last loaded HTML is kept so the wait below can tell, by reference, when the refresh
        // has loaded new HTML.
        Object shown = shadowOf(web).getLastLoadDataWithBaseURL();
        screen.onRefresh(null);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != shown);
        // A pull-up during the refreshed page's rendering must leave ten rows, and the following
        // pull-up then adds the two next ones.
        screen.onLoadMore(null);
        clip(screen, 10);
        screen.onLoadMore(null);
        clip(screen, 12);
    }
}
