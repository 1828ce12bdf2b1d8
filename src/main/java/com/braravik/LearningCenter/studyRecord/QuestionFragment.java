/*
 * Renders one quiz question from a LessonQuizDetail given in the fragment arguments under "data".
 * An HTML page is built from the question, its options and the student's answer and loaded into a
 * WebView, and an image from the detail's URL is shown in an ImageView. The view is inflated and
 * filled once, then reused on later onCreateView calls.
 */
package com.braravik.LearningCenter.studyRecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.studyRecord.data.LessonQuizDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QuestionFragment extends Fragment {
    /**
     * Cached root view; once it is set, later onCreateView calls return it without rebuilding the
     * page.
     */
    private View view;
    private LessonQuizDetail detail;
    private WebView webView;
    private ImageView imageView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view != null) {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_question,null);
            // initData must run first, because initView and buildChoice both read detail.
            initData();
            initView();
            webView.loadDataWithBaseURL(null, buildChoice(), "text/html", "utf-8", null);
        }
        return view;
    }

    /**
     * Quiz type 2 shows the question and then options A to D in a list, while any other type shows
     * only the question. The student's answer is added under a bold heading only when it is
     * non-empty.
     */
    private String buildChoice(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<div style=\"line-height:28px;\">");
        //选择题
        if(detail.getQuizType() ==2){
            // Removes list markers and spacing and hides line breaks inside option spans, so each
            // option stays on one line.
            stringBuilder.append("<style>.ans{list-style: none;padding:0;margin:0;}.ans>li>span>br{display: none;}</style>");
            stringBuilder.append("<div style=\"margin-bottom:16px;\">");
            stringBuilder.append(detail.getQuestion());
            stringBuilder.append("</div>");
            stringBuilder.append("<ol class=\"ans\">");
            stringBuilder.append("<li><span style=\"vertical-align: middle;\">")
                    .append("A. &nbsp;"+getAnswer(detail.getAnsA()))
                    .append("</span></li>");
            stringBuilder.append("<li><span style=\"vertical-align: middle;\">")
                    .append("B. &nbsp;"+getAnswer(detail.getAnsB()))
                    .append("</span></li>");
            stringBuilder.append("<li><span style=\"vertical-align: middle;\">")
                    .append("C. &nbsp;"+getAnswer(detail.getAnsC()))
                    .append("</span></li>");
            stringBuilder.append("<li><span style=\"vertical-align: middle;\">")
                    .append("D. &nbsp;"+getAnswer(detail.getAnsD()))
                    .append("</span></li>");
            stringBuilder.append("</ol>");
        }
        else{
            stringBuilder.append("<div style=\"margin-bottom:16px;\">");
            stringBuilder.append(detail.getQuestion());
            stringBuilder.append("</div>");
        }

        //学生回答
        if(!TextUtils.isEmpty(detail.getStuAnswer())){
            stringBuilder.append("<div style=\"margin-bottom:14px;font-weight:bold;\">【你的回答】</div>")
                    .append("<div>"+detail.getStuAnswer()+"</div>");
        }
        stringBuilder.append("</div>");
        return stringBuilder.toString();
    }

    private String getAnswer(String ans){
        // Drops paragraph tags so the option text runs inline after its letter: "<p>cat</p>"
        // becomes "cat" and renders as "A. &nbsp;cat".
        return ans.replaceAll("<p>","").replaceAll("</p>","");
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, detail stays null.
            detail = (LessonQuizDetail) bundle.getSerializable("data");
        }
    }

    private void initView() {
        webView = (WebView) view.findViewById(R.id.question_wv);
        imageView = (ImageView)view.findViewById(R.id.question_board);
        ImageLoader.getInstance().displayImage(detail.getImageUrl(),imageView);

    }

}
