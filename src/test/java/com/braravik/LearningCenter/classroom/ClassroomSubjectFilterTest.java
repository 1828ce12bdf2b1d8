package com.braravik.LearningCenter.classroom;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.classroom.adapter.PinnedSectionAdapter;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordSubjectSource;
import com.braravik.LearningCenter.main.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClassroomSubjectFilterTest extends AppTestCase {

    NewMainActivity main;

    /** The subject names of the lessons the list holds, in order. */
    String subjects() {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.pinned_bottom_list_course)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof PinnedSectionAdapter.Item && ((PinnedSectionAdapter.Item) item).data != null) {
                names.append(((PinnedSectionAdapter.Item) item).data.getSubjectName()).append(' ');
            }
        }
        return names.toString().trim();
    }

    String label() {
        return ((TextView) main.findViewById(R.id.tv_selector_all_subject)).getText().toString();
    }

    /** Opens the subject popup, checks the subjects it offers and picks one. */
    void pick(String offered, String subject) {
        main.findViewById(R.id.tv_selector_all_subject).performClick();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_subject_filter);
        StringBuilder names = new StringBuilder();
        int position = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            String name = ((CourseAndRecordSubjectSource) grid.getItemAtPosition(i)).getSubjectOrCurrPlanName();
            names.append(name).append(' ');
            position = name.equals(subject) ? i : position;
        }
        assertEquals(offered, names.toString().trim());
        grid.performItemClick(null, position, position);
    }

    @Test
    public void pickedSubjectReloadsThatTabsListsOnly() throws Exception {
        storeAccount("13800000001");
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> subjects().contains("英语"));
        pick("全部学科 数学 物理 英语", "物理");
        waitFor(() -> subjects().equals("物理"));
        assertEquals("物理", label());
        waitFor(() -> "1节课".equals(((TextView) main.findViewById(R.id.tv_top_course_count)).getText().toString()));

        ((ViewGroup) main.findViewById(R.id.segment_classroom)).getChildAt(1).performClick();
        waitFor(() -> subjects().equals("物理 数学"));
        assertEquals("全部学科", label());
        pick("全部学科 数学 物理", "数学");
        waitFor(() -> subjects().equals("数学"));
        assertEquals("数学", label());

        pick("全部学科 数学 物理", "全部学科");
        waitFor(() -> subjects().equals("物理 数学"));
    }
}
