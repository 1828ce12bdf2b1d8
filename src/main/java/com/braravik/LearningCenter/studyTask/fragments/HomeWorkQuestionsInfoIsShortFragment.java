/*
 * Shows a short-answer question (quizType 1) either as HTML in a WebView or, when there is no
 * question text, as an image loaded by ImageLoader. Whichever view is not used is hidden. The
 * question and status are put into the arguments Bundle by newInstance and read back in onCreate.
 * onCreateView inflates rootView and then calls reloadHomeWork, which needs rootView and so cannot
 * run earlier. The fragment serves as its own JavascriptHandler, returning null and ignoring page
 * events.
 */
package com.braravik.LearningCenter.studyTask.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.studyTask.data.HomeWorkQuestionsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeWorkQuestionsInfoIsShortFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeWorkQuestionsInfoIsShortFragment extends Fragment implements WebView.JavascriptHandler, HomeWorkQuestionsFragment {
    private static final String KEY_HWQI = "data";
    private static final String STATUS = "status";
    private int status;
    private HomeWorkQuestionsInfo homeWorkQueInfo;


    private ImageLoader imageLoader;
    /**
     * Holds the image URL last shown; it is set only in the image branch.
     */
    private String stuImage;
    private View rootView;

    public HomeWorkQuestionsInfoIsShortFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            homeWorkQueInfo = (HomeWorkQuestionsInfo) getArguments().getSerializable(KEY_HWQI);
            status = getArguments().getInt(STATUS);
        }
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_work_questions_info_short, container, false);
        reloadHomeWork();
        return rootView;
    }

    @Override
    public void reloadHomeWork() {
        // Both views are looked up from rootView on each call, so this works only after
        // onCreateView.
        ImageView ivShortContent = (ImageView) rootView.findViewById(R.id.iv_homework_questions_info_short_content);
        WebView wvShortDesc = (WebView) rootView.findViewById(R.id.wv_homework_questions_info_short_desc);
        int quizType = homeWorkQueInfo.getQuizType();
        String question = homeWorkQueInfo.getQuestion();
        // For any other quizType both views are left as inflated and nothing is loaded.
        if (quizType == 1) {
            // Question text takes priority: when both text and image exist, only the HTML is
            // shown.
            if (question != null) {
                ivShortContent.setVisibility(View.GONE);
                wvShortDesc.loadDataWithBaseURL(null, question, "text/html", "utf-8", null);
                wvShortDesc.setJavascriptHandler(this);
            } else if (homeWorkQueInfo.getStuImage() != null) {
                stuImage = homeWorkQueInfo.getStuImage();
                imageLoader.displayImage(stuImage, ivShortContent);
                wvShortDesc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same "data" and "status" argument keys as the choice fragment.
     */
    public static HomeWorkQuestionsInfoIsShortFragment newInstance(HomeWorkQuestionsInfo param, int status) {
        HomeWorkQuestionsInfoIsShortFragment fragment = new HomeWorkQuestionsInfoIsShortFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_HWQI, param);
        args.putInt(STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public JSONObject responseForJavaScript(String caller, JSONObject param) {
        // Calls from the page get null back and have no other effect.
        return null;
    }

    @Override
    public void pageFinishLoad() {

    }

    @Override
    public void pageResize(int width, int height) {

    }


}
