package com.braravik.LearningCenter.studyTask;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the older main screen's study-task tab and reads its list and popups. */
abstract class StudyTaskTestCase extends AppTestCase {

    ActivityController<MainActivity> controller;
    MainActivity main;
    ListView list;
    StudyTaskFragment fragment;

    /** Logs in, opens the older main screen's study-task tab and waits for its first list. */
    void openTab() throws Exception {
        storeAccount("13800000001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.action_study_task).performClick();
        waitFor(() -> main.findViewById(android.R.id.list) != null);
        fragment = (StudyTaskFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        list = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> rows().size() > 0);
    }

    /** The rows' texts (name, then teacher or homework name). */
    List<String> rows() {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(texts(row.findViewById(R.id.tv_study_task_name)) + "/" + texts(row.findViewById(R.id.tv_study_task_teacher_name)));
        }
        return out;
    }

    View popup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView().findViewById(id);
    }

    /** Switches the list from the title's popup and waits for its first page of rows of the given kind. */
    void switchTo(int id, Class<?> kind) throws Exception {
        main.findViewById(R.id.ll_base_top_title_container).performClick();
        popup(id).performClick();
        waitFor(() -> !rows().isEmpty() && kind.isInstance(list.getAdapter().getItem(list.getHeaderViewsCount())));
    }

    /** Taps a knowledge label to show its wheel and again to take the centred point, until that point has loaded. */
    void pick(int labelId, String expected) throws Exception {
        View label = popup(labelId);
        waitFor(() -> {
            if (label.isEnabled() && label.hasOnClickListeners()) {
                label.performClick();
                label.performClick();
            }
            return expected.equals(texts(label));
        });
    }
}
