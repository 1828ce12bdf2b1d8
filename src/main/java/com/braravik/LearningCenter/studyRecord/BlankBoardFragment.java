/*
 * Shows one whiteboard page by loading two image URLs, taken from a serializable entry stored
 * under the "data" argument, into two stacked ImageViews. The inflated view is kept across
 * onCreateView calls, so the images are loaded only on first creation.
 */
package com.braravik.LearningCenter.studyRecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyRecord.data.LessonQuizDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 复习笔记中的白板页: 底图 blankPageBgUrl 上叠加板书 blankPageUrl
 */
public class BlankBoardFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the cached view is detached from its old parent first, because a view that
        // still has a parent cannot be added to a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_blank_board, null);
            Bundle bundle = getArguments();
            // With no arguments or no entry, the layout is returned with both images left empty.
            if (bundle != null) {
                LessonQuizDetail.StudyBlankPagesEntity entity = (LessonQuizDetail.StudyBlankPagesEntity) bundle.getSerializable("data");
                if (entity != null) {
                    ImageLoader.getInstance().displayImage(entity.getBlankPageBgUrl(), (ImageView) view.findViewById(R.id.blank_board_bg));
                    ImageLoader.getInstance().displayImage(entity.getBlankPageUrl(), (ImageView) view.findViewById(R.id.blank_board_page));
                }
            }
        }
        return view;
    }
}
