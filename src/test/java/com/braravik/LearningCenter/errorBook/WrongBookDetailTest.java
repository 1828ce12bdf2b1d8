/*
 * Robolectric tests of the wrong-question detail pager opened from the math wrong-book list:
 * revealing answers, deleting after confirmation, a delete the server refuses, and loading the
 * next page of questions by overscrolling past the last page. Helpers open a list row into a
 * detail activity, read the pager's current fragment and the question in its data argument, read
 * the HTML last loaded into a page's WebView, and look for a record in the server's
 * wrongNotebookDeleted list. Each delete goes through the delete action and the dialog's yes
 * button, and the static NewWrongBooksActivity.details list is checked to stay in step with the
 * pager.
 */
package com.braravik.LearningCenter.errorBook;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.view.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WrongBookDetailTest extends WrongBookTestCase {

    private NewWrongBooksDetailActivity openRow(NewWrongBooksActivity list, int row) throws InterruptedException {
        // The row index serves as both the position and the id; the detail screen the list starts
        // is captured and built by start.
        list(list).performItemClick(null, row, row);
        return start(NewWrongBooksDetailActivity.class, waitForNextActivity(list));
    }

    private static ViewPager pager(NewWrongBooksDetailActivity detail) {
        return (ViewPager) detail.findViewById(R.id.viewpager_wrongbook_detail);
    }

    private static Fragment page(NewWrongBooksDetailActivity detail) {
        // Takes the adapter's item at the pager's current index; shownId checks that this
        // fragment's view sits in the pager before reading it.
        return ((FragmentPagerAdapter) pager(detail).getAdapter()).getItem(pager(detail).getCurrentItem());
    }

    /** The question of the page the pager shows (its view is the one in the pager). */
    private static int shownId(NewWrongBooksDetailActivity detail) {
        assertSame(pager(detail), page(detail).getView().getParent());
        // The question id comes from the WrongBookDetail serialized under the page's data
        // argument.
        return ((WrongBookDetail) page(detail).getArguments().getSerializable("data")).getWrongNotebookId();
    }

    private static String html(Fragment page, int webId) {
        // Null until the WebView has loaded something, so callers wait for a load before using it.
        return shadowOf((WebView) page.getView().findViewById(webId)).getLastLoadDataWithBaseURL().data;
    }

    private boolean deleted(int id) {
        // JSONObject equality compares the maps, so the stored record must hold exactly these two
        // keys.
        return server.list("wrongNotebookDeleted").contains(JSON.parseObject("{userId:1,wrongNotebookId:" + id + "}"));
    }

    private void delete(NewWrongBooksDetailActivity detail) {
        detail.findViewById(R.id.tv_action_delete).performClick();
        // The confirmation dialog must already be showing when yes is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    @Test
    public void pagesRevealAnswersAndDeleteAfterAsking() throws Exception {
        NewWrongBooksActivity list = openMathList(2);
        NewWrongBooksDetailActivity detail = openRow(list, 1);
        // Row 1 of the two-row list opens question 5010.
        assertEquals(5010, shownId(detail));
        Fragment shortPage = page(detail);
        waitFor(() -> shortPage.getView().findViewById(R.id.tag_hw_error).getVisibility() == View.VISIBLE);
        assertTrue(html(shortPage, R.id.wv_hw_questions_info_short_desc).contains("点 C 是 AB 的中点"));
        View answer = shortPage.getView().findViewById(R.id.answer);
        assertEquals(View.GONE, answer.getVisibility());
        // The bottom button reveals the answer on the current page and then hides itself.
        detail.findViewById(R.id.bottom).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(((TextView) answer).getText().toString().contains("△ACD ≌ △BCE"));
        assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());

        pager(detail).setCurrentItem(0);
        // Changing page brings the bottom button back for the new page.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom).getVisibility());
        Fragment choicePage = page(detail);
        waitFor(() -> shadowOf((WebView) choicePage.getView().findViewById(R.id.wv_hw_questions_info_choice)).getLastLoadDataWithBaseURL() != null);
        detail.findViewById(R.id.bottom).performClick();
        // Revealing on the choice page writes an errorAndCorrect call with both letters into the
        // page's HTML.
        assertTrue(html(choicePage, R.id.wv_hw_questions_info_choice).contains("errorAndCorrect('A', 'B')"));

        // Deleting question 5009 on page 0 leaves one page showing 5010, and the shared details
        // list shrinks to match.
        delete(detail);
        waitFor(() -> dialogText().contains("删除成功"));
        assertTrue(deleted(5009));
        assertEquals(1, pager(detail).getAdapter().getCount());
        assertEquals(5010, shownId(detail));
        assertEquals(1, NewWrongBooksActivity.details.size());
        // Deleting the last question finishes the detail screen, and the math list is then
        // expected to have no rows.
        delete(detail);
        waitFor(detail::isFinishing);
        assertTrue(deleted(5010));
        openMathList(0);
    }

    @Test
    public void pagesFollowTheListRowsWhenAQuestionHasNoPageType() throws Exception {
        // A quiz of type 3 answered by the same user is added, making three list rows while the
        // pager builds only two pages.
        server.list("quizzes").add(JSON.parseObject("{homeWorkQuizId:6100,homeWorkId:1004,quizId:950,quizType:3,"
                + "question:'<p>全等三角形的对应边____。</p>',correctAnswer:'相等',difficultFactor:1}"));
        server.list("quizAnswers").add(0, JSON.parseObject("{userId:1,homeWorkId:1004,homeWorkQuizId:6100,studentAnswer:'平行',imgUrls:[],markStatus:0,checkStatus:1,status:0}"));
        NewWrongBooksActivity list = openMathList(3);
        NewWrongBooksDetailActivity detail = openRow(list, 1);
        assertEquals(2, pager(detail).getAdapter().getCount());
        // Row 1 still opens 5009, so the pager follows the list rows and skips the typeless
        // question.
        assertEquals(5009, shownId(detail));

        delete(detail);
        waitFor(() -> dialogText().contains("删除成功"));
        assertTrue(deleted(5009));
        // Only the shown question is deleted.
        assertEquals(1, server.list("wrongNotebookDeleted").size());
        assertEquals(5010, shownId(detail));
        // The typeless question stays in details and is now its first entry.
        assertEquals(6100, NewWrongBooksActivity.details.get(0).getWrongNotebookId());
    }

    @Test
    public void deleteRefusedByTheServerKeepsThePage() throws Exception {
        NewWrongBooksDetailActivity detail = openRow(openMathList(2), 0);
        // With 5009 already marked deleted, the server refuses the delete.
        server.list("wrongNotebookDeleted").add(JSON.parseObject("{userId:1,wrongNotebookId:5009}"));
        delete(detail);
        waitFor(() -> dialogText().contains("删除失败"));
        assertEquals(2, pager(detail).getAdapter().getCount());
        assertEquals(5009, shownId(detail));
    }

    /** A drag past the last page: the pager's right edge is left pulled (Robolectric's edge effects never pull). */
    private static void overscroll(NewWrongBooksDetailActivity detail) {
        // Reflection sets the inner edge effect of the pager's right edge to state 1, then the
        // drag callback is called directly.
        EdgeEffectCompat rightEdge = ReflectionHelpers.getField(pager(detail), "mRightEdge");
        ReflectionHelpers.setField(ReflectionHelpers.getField(rightEdge, "mEdgeEffect"), "mState", 1);
        detail.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
    }

    @Test
    public void overscrollAtTheLastPageLoadsTheNextPage() throws Exception {
        // Ten extra wrong choices give a full first page of ten rows, leaving more to load.
        addWrongChoices(10);
        NewWrongBooksDetailActivity detail = openRow(openMathList(10), 9);
        // a page that failed to load is asked for again on the next drag
        failNextPage("服务器繁忙");
        // The first overscroll's page request fails once with the busy message.
        overscroll(detail);
        waitFor(() -> dialogsWith("服务器繁忙") == 1);
        pager(detail).setCurrentItem(8);
        pager(detail).setCurrentItem(9);   // back at the last page with the edge still pulled
        // The next page adds two questions, and the pager moves to the first of them, index 10.
        waitFor(() -> pager(detail).getAdapter().getCount() == 12);
        assertEquals(10, pager(detail).getCurrentItem());
        assertEquals(12, NewWrongBooksActivity.details.size());

        pager(detail).setCurrentItem(11);
        overscroll(detail);
        // An overscroll on the last of the twelve pages shows the no-more message and adds
        // nothing.
        waitFor(() -> dialogText().contains("暂无更多"));
        assertEquals(12, pager(detail).getAdapter().getCount());
    }
}
