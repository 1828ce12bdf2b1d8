/*
 * Shows one short-answer homework question: its HTML in a WebView, a correct or error tag, the
 * student's text answer and a row of answer-image thumbnails. newInstance puts the question and a
 * page status into the arguments, and onCreate reads them back. initWhenLoaded renders from that
 * copy straight away, then loadData, only when the page status is 0, fetches the question again.
 * The fetched data replaces homeWorkQuesInfo, is rendered again and is passed to the host
 * NewHomeWorkDetailActivity. The page status also decides whether the correction tags can show at
 * all.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.PhotoPreviewActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.util.DensityUtil;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWorkQuesInfo;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;

import java.util.ArrayList;
import java.util.Locale;

public class NewHomeWorkQuestionsInfoIsShortFragment extends AbstractFragment implements WebView.JavascriptHandler {
    /**
     * Starts as the copy from the arguments and is replaced by the fetched response; every render
     * step reads it, with no null check.
     */
    private NewHomeWorkQuesInfo homeWorkQuesInfo;
    private WebView webView;
    private String imageUrl;
    /**
     * Page-level status from the arguments, separate from the question's own getStatus(): 0
     * triggers the fetch in loadData, and 2 enables the correct or error tags.
     */
    private int status;

    public NewHomeWorkQuestionsInfoIsShortFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment NewHomeWorkQuestionsInfoIsShortFragment.
     */
    public static NewHomeWorkQuestionsInfoIsShortFragment newInstance(
            NewHomeWorkQuesInfo questionsInfo, int status) {
        // The question and status travel through the argument Bundle under the keys "data" and
        // "status", which onCreate must read with the same keys.
        NewHomeWorkQuestionsInfoIsShortFragment fragment = new
                NewHomeWorkQuestionsInfoIsShortFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", questionsInfo);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from newInstance; without them homeWorkQuesInfo stays null, which
        // refreshContent and loadData dereference.
        if (getArguments() != null) {
            homeWorkQuesInfo = (NewHomeWorkQuesInfo) getArguments().getSerializable("data");
            status = getArguments().getInt("status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void pageResize(int w, int h) {

    }

    @Override
    public void pageFinishLoad() {

    }

    @Override
    public void initWhenLoaded() {
        // webView must be assigned before refreshContent, which loads HTML into it; view is the
        // layout inflated by AbstractFragment.
        webView = (WebView)view.findViewById(R.id.wv_hw_questions_info_short_desc);
        // Renders the argument copy first, so the question shows before loadData's request returns
        // and may render again.
        refreshContent();
        loadData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home_work_questions_info_short_new;
    }

    public void loadData() {

        // Only status 0 fetches fresh data; any other status keeps showing the passed-in question.
        if (status == 0){

            int homeWorkId = homeWorkQuesInfo.getHomeWorkId();
            int homeWorkQuizId = homeWorkQuesInfo.getHomeWorkQuizId();
            AnswerCardRequest.getHomeWorkQuizInfo(homeWorkId, homeWorkQuizId, new ApiCallbacks.ResponseListener
                    (){
                @Override
                public void onDataResponse(JSONObject response) {
                    handleComplete(response);
                }

                @Override
                public void onUIResponse(JSONObject response) {
                    handleSuccess(response);
                }

                @Override
                public boolean validate(JSONObject response) {
                    // A response passes validation only when its integer "code" field is 1.
                    return response.getIntValue("code") == 1;
                }

                public void handleSuccess(JSONObject response){
                    if (response != null) {
                        // The whole response is turned into a NewHomeWorkQuesInfo by
                        // round-tripping it through a JSON string, replacing the argument copy.
                        NewHomeWorkQuestionsInfoIsShortFragment.this.homeWorkQuesInfo = JSONObject
                                .parseObject(response.toJSONString(), NewHomeWorkQuesInfo.class);
                        // The cast assumes the hosting context is a NewHomeWorkDetailActivity; any
                        // other host throws ClassCastException here.
                        NewHomeWorkDetailActivity activity =
                                (NewHomeWorkDetailActivity)
                                        NewHomeWorkQuestionsInfoIsShortFragment.this.context;
                        // Views are redrawn from the new object, and that same object is then
                        // handed to the activity.
                        refreshContent();
                        activity.updateQuestion(NewHomeWorkQuestionsInfoIsShortFragment.this.homeWorkQuesInfo);
                    }
                }

                public void handleComplete(JSONObject networkData) {

                }

                @Override
                public void onFailResponse(JSONObject response) {
                    // Failed responses and network errors are passed to the context's handlers
                    // unchanged.
                    NewHomeWorkQuestionsInfoIsShortFragment.this.context.onFailResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NewHomeWorkQuestionsInfoIsShortFragment.this.context.onErrorResponse
                            (error);
                }
            });
        }

    }

    @Override
    public JSONObject responseForJavaScript(String type, JSONObject data) {
        return null;
    }


    /**
     * Only quiz type 1 renders anything, and other types leave the views as they are. With a
     * question present, the generated HTML is loaded, this fragment is registered as the page's
     * JavaScript handler, and the tags and answer are refreshed. With no question, and only when
     * imageUrl is already set, imageUrl takes the student image and the WebView is hidden.
     */
    public void refreshContent() {
        int quizType = homeWorkQuesInfo.getQuizType();
        String question = homeWorkQuesInfo.getQuestion();
        if (quizType == 1) {
            if (question != null) {
                String html = buildHtml();
                // A null base URL gives relative links and image paths inside the question HTML
                // nothing to resolve against.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                webView.setJavascriptHandler(this);
                refreshCheckStatus();
            } else if (imageUrl != null) {
                imageUrl = homeWorkQuesInfo.getStuImage();
                webView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Both tags are hidden first so a later render never leaves a stale tag. Tags show only when
     * the page status is 2: question status 1 shows the correct tag, and any other value shows the
     * error tag. Example: page status 2 and question status 0 show the error tag, make checkStatus
     * visible and hide split_margin.
     */
    private void refreshCheckStatus() {
        int questionStatus = homeWorkQuesInfo.getStatus();
        View checkStatusView = view.findViewById(R.id.checkStatus);
        View tagCorrect = checkStatusView.findViewById(R.id.tag_hw_correct);
        tagCorrect.setVisibility(View.GONE);
        View tagError = checkStatusView.findViewById(R.id.tag_hw_error);
        tagError.setVisibility(View.GONE);
        if (status == 2) {
            if (questionStatus == 1) {
                tagCorrect.setVisibility(View.VISIBLE);
                tagError.setVisibility(View.GONE);
            } else {
                tagCorrect.setVisibility(View.GONE);
                tagError.setVisibility(View.VISIBLE);
            }
        }

        // 两个批改标签都隐藏时隐藏 checkStatus，改为显示分隔间距。
        if (tagCorrect.getVisibility() == View.GONE && tagError.getVisibility() ==
                View.GONE) {
            checkStatusView.setVisibility(View.GONE);
            this.view.findViewById(R.id.split_margin).setVisibility(View.VISIBLE);
        } else {
            checkStatusView.setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.split_margin).setVisibility(View.GONE);
        }


        // 自己答案部分。
        String answer = homeWorkQuesInfo.getAnswer();
        final ArrayList<String> answerImgs = homeWorkQuesInfo.getAnswerImgs();
        TextView tvAnswer = (TextView)this.view.findViewById(R.id.answer);
        if (answer != null && !answer.equals("")) {
            // The TextView shows plain text, so the literal "<br/>" is removed; "a<br/>b" becomes
            // "ab", while other forms such as "<br>" stay.
            answer = answer.replaceAll("<br/>", "");
            tvAnswer.setVisibility(View.VISIBLE);
            tvAnswer.setText(answer);
        } else {
            tvAnswer.setVisibility(View.GONE);
        }

        ViewGroup answerImgsViewGroup = (ViewGroup)view.findViewById(R.id.answerImgs);
        // Cleared on every call, so rendering again after the fetch does not duplicate the
        // thumbnails.
        answerImgsViewGroup.removeAllViews();
        if (answerImgs != null && !answerImgs.isEmpty()) {
            // The first thumbnail gets a left margin of 0 and every later one gets 10: for i=0
            // left is 0 and then becomes 10, and it stays 10 for i=1, 2 and on.
            int left = 0;
            for (int i = 0; i < answerImgs.size(); i++) {
                // A final copy of the index is captured by the click listener, so each thumbnail
                // opens the preview at its own position.
                final int position = i;
                String src = answerImgs.get(position);
                ImageView img = new ImageView(getActivity());
                DensityUtil.setViewSizeAndMargins(getActivity(), img, 74.0F, 110.0F, left, 0.0F, 0.0F, 0.0F);
                if (left == 0) {
                    left = 10;
                }
                answerImgsViewGroup.addView(img);
                // The query carries the thumbnail's pixel width and height from dip2px(74) and
                // dip2px(110). A failed load shows default_error, and the image is center-cropped
                // into the view.
                Glide.with(getActivity()).load(src + String.format(Locale.getDefault(),
                        "?imageView2/2/w/%d/h/%d",
                        Application.instance().dip2px(74.0F),
                        Application.instance().dip2px(110.0F)
                )).error(R.drawable.default_error).centerCrop().into(img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                        intent.putExtra("index", position);
                        // The full image list goes with the index, so the preview can move through
                        // all the answer images.
                        intent.putStringArrayListExtra("imgs", answerImgs);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * The question markup is inserted unescaped as HTML, inside a 15px grey span, after a viewport
     * tag that disables zoom and CSS that resets spacing and forces long words to wrap. The script
     * comes after the question, so getElementsByTagName finds its images, and it limits each one
     * to the page width with auto height.
     */
    private String buildHtml() {
        return "<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\"><style>" +
                "\n* {text-align:left;padding:0px;margin:0px;} " +
                "\nbody {word-wrap: break-word; word-break: break-all;/*overflow: hidden;*/}" +
                "\n</style>" +
                "\n<span style=\"color:#4a4a4a;font-size:15px;\">" +
                homeWorkQuesInfo.getQuestion() +
                "<script>" +
                "\nvar numberOfImg=0;" +
                "\nvar imgs=document.getElementsByTagName('img'); " +
                "\nif (imgs.length) { " +
                "\n   for(var i=0;i<imgs.length;i++) { " +
                "\n       var img=imgs[i]; " +
                "\n       img.style.cssText+='max-width:100%;height:auto;'; " +
                "\n   }" +
                "\n} else { " +
                "\n}" +
                "\n</script>" +
                "</span>";
    }
}
