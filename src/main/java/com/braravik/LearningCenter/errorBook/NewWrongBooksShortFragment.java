/*
 * Shows one wrong-notebook question. newInstance puts a WrongBookDetail into the arguments, and
 * initWhenLoaded reads it back, binds the WebView and calls loadData, which asks the server for
 * that entry by its notebook id. onUIResponse replaces the stored detail with the parsed reply.
 * For quiz type 1 with a question, it then renders the question HTML and fills the status tags,
 * difficulty stars, add date, answer text and answer thumbnails. The answer image row stays hidden
 * until showAnswer is called, which also sets isAnswerShown.
 */
package com.braravik.LearningCenter.errorBook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.api.WrongBookApi;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.PhotoPreviewActivity;
import com.braravik.LearningCenter.main.view.WebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewWrongBooksShortFragment extends AbstractFragment {

    private ImageLoader imageLoader;
    private WebView webView;
    /**
     * Set to true by showAnswer; nothing in this class sets it back to false.
     */
    public boolean isAnswerShown;
    /**
     * Begins as the argument copy, which is used only for its notebook id; onUIResponse then
     * overwrites it with the server record.
     */
    private WrongBookDetail wrongBookDetail;


    /**
     * Puts the detail into the arguments as Serializable so it survives fragment recreation.
     * initWhenLoaded() reads it back under the same "data" key, so WrongBookDetail must stay Serializable.
     */
    public static NewWrongBooksShortFragment newInstance(WrongBookDetail wrongBookDetail) {
        NewWrongBooksShortFragment fragment = new NewWrongBooksShortFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", wrongBookDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initWhenLoaded() {
        // Expects the fragment to have been built by newInstance, which stores the detail under
        // this same key.
        wrongBookDetail = (WrongBookDetail) getArguments().getSerializable("data");
        imageLoader = ImageLoader.getInstance();
        // webView is looked up before the request goes out because onUIResponse loads the question
        // HTML into it.
        bindViews();
        loadData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_wrong_books_short_new;
    }

    private void bindViews() {
        webView = (WebView) view.findViewById(R.id.wv_hw_questions_info_short_desc);
    }

    //加载错题信息并展示
    public void loadData() {
        // Only the notebook id is sent. The full record comes back in onUIResponse and replaces the
        // one from the arguments.
        WrongBookApi.getWrongBookDetail(wrongBookDetail.getWrongNotebookId(), this, this);
    }

    /**
     * Reveals the answer text and the image row that bindCheckStatus hid; callers can check
     * isAnswerShown afterwards.
     */
    public void showAnswer() {
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.answerImgs).setVisibility(View.VISIBLE);
        isAnswerShown = true;
    }

    @Override
    public void onUIResponse(JSONObject data) {
        super.onUIResponse(data);
        // Turning the reply back into a string and parsing it as WrongBookDetail maps the JSON
        // keys onto the bean's properties.
        wrongBookDetail = JSONObject.parseObject(data.toJSONString(), WrongBookDetail.class);
        int quizType = wrongBookDetail.getQuizType();
        String question = wrongBookDetail.getQuestion();
        // For any other quiz type, or a null question, the WebView, status bar and answer views
        // are left as the layout defines them.
        if (quizType == 1 && question != null) {
            final String html = buildQuestionHtml();
            // The base URL and history URL are both null; the charset in the MIME type tells the
            // WebView the string is UTF-8.
            webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
            bindCheckStatus();
        }
    }

    /**
     * Fills the status bar, the date and stars row and the answer views from wrongBookDetail; it
     * runs only after a reply has replaced that field.
     */
    private void bindCheckStatus() {
        //批改状态栏
        int status = wrongBookDetail.getStatus();
        View checkStatusView = view.findViewById(R.id.checkStatus);
        View tagCorrect = checkStatusView.findViewById(R.id.tag_hw_correct);
        tagCorrect.setVisibility(View.GONE);
        View tagError = checkStatusView.findViewById(R.id.tag_hw_error);
        tagError.setVisibility(View.GONE);
        // Status 1 shows the correct tag; every other value, including the bean's default 0, shows
        // the error tag.
        if (status == 1) {
            tagCorrect.setVisibility(View.VISIBLE);
            tagError.setVisibility(View.GONE);
        } else {
            tagCorrect.setVisibility(View.GONE);
            tagError.setVisibility(View.VISIBLE);
        }
        // addTime is a boxed Long, so a missing value arrives as null; both null and 0 hide the
        // whole date and stars row, whatever the difficulty.
        Long addTime = wrongBookDetail.getAddTime();
        int difficultFactor = wrongBookDetail.getDifficultFactor();
        View errorMeta = checkStatusView.findViewById(R.id.error_meta);
        View star1 = errorMeta.findViewById(R.id.star1);
        star1.setVisibility(View.GONE);
        View star2 = errorMeta.findViewById(R.id.star2);
        star2.setVisibility(View.GONE);
        View star3 = errorMeta.findViewById(R.id.star3);
        star3.setVisibility(View.GONE);
        View star4 = errorMeta.findViewById(R.id.star4);
        star4.setVisibility(View.GONE);
        View star5 = errorMeta.findViewById(R.id.star5);
        star5.setVisibility(View.GONE);
        if (addTime == null || addTime == 0) {
            errorMeta.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(new Date(addTime));
            errorMeta.setVisibility(View.VISIBLE);
            TextView tvAddTime = (TextView) errorMeta.findViewById(R.id.add_time);
            tvAddTime.setText(time);
            // The cases fall through so that stars accumulate: a factor of 3 sets star3, drops
            // into case 2 for star2 and star1, and stops at default, giving three stars. Case 1
            // breaks at once, and any value outside 1 to 5 lights none.
            switch (difficultFactor) {
                case 1:
                    star1.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    star5.setVisibility(View.VISIBLE);
                case 4:
                    star4.setVisibility(View.VISIBLE);
                case 3:
                    star3.setVisibility(View.VISIBLE);
                case 2:
                    star2.setVisibility(View.VISIBLE);
                    star1.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
        // checkStatus and split_margin always take opposite visibility: the margin shows only when
        // neither tag is visible.
        if (tagCorrect.getVisibility() == View.GONE && tagError.getVisibility() == View.GONE) {
            checkStatusView.setVisibility(View.GONE);
            view.findViewById(R.id.split_margin).setVisibility(View.VISIBLE);
        } else {
            checkStatusView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.split_margin).setVisibility(View.GONE);
        }
        String answer = wrongBookDetail.getAnswer();
        ArrayList<String> answerImgs = wrongBookDetail.getAnswerImgs();
        TextView answerView = (TextView) view.findViewById(R.id.answer);
        if (!TextUtils.isEmpty(answer)) {
            // Only the literal "<br/>" form is removed; a null or empty answer leaves the
            // TextView's existing text.
            answer = answer.replaceAll("<br/>", "");
            answerView.setText(answer);
        }
        ViewGroup answerImgsViewGroup = (ViewGroup) view.findViewById(R.id.answerImgs);
        // Kept hidden here; showAnswer is what makes the row visible.
        answerImgsViewGroup.setVisibility(View.GONE);
        // Clears the thumbnails left by an earlier onUIResponse, so a reload doesn't show them twice.
        answerImgsViewGroup.removeAllViews();
        if (answerImgs != null && !answerImgs.isEmpty()) {
            for (final String src : answerImgs) {
                ImageView img = new ImageView(context);
                // Each thumbnail is 74 by 110 dp, converted to pixels by Application.dip2px.
                img.setLayoutParams(new ViewGroup.LayoutParams(Application.instance().dip2px(74.0F), Application.instance().dip2px(110.0F)));
                answerImgsViewGroup.addView(img);
                imageLoader.displayImage(src, img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoPreviewActivity.class);
                        // indexOf returns the first match, so if the same URL appears twice, both
                        // thumbnails open the preview at the first position.
                        intent.putExtra("index", answerImgs.indexOf(src));
                        // The whole list goes to PhotoPreviewActivity so it can page between every
                        // answer image.
                        intent.putStringArrayListExtra("imgs", answerImgs);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    // 构造问题Html
    private String buildQuestionHtml() {
        StringBuilder builder = new StringBuilder();
        // The viewport meta fixes the page to device width without zoom, the style strips margins
        // and breaks long words, and the question HTML is inserted unescaped inside a span. The
        // script is appended after the question, so when it runs, getElementsByTagName already
        // finds the question's images and caps each at the page width with proportional height.
        builder.append("<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\">")
                .append("<style>\n" +
                        "* {text-align:left;padding:0px;margin:0px;} \n" +
                        "body {word-wrap: break-word; word-break: break-all;/*overflow: hidden;*/}\n" +
                        "</style>\n")
                .append("<span style=\"color:#4a4a4a;font-size:15px;\">")
                .append(wrongBookDetail.getQuestion())
                .append(
                        "<script>\n" +
                                "var numberOfImg=0;\n" +
                                "var imgs=document.getElementsByTagName('img'); \n" +
                                "if (imgs.length) { \n" +
                                "   for(var i=0;i<imgs.length;i++) { \n" +
                                "       var img=imgs[i]; \n" +
                                "       img.style.cssText+='max-width:100%;height:auto;'; \n" +
                                "   }\n" +
                                "} else { \n" +
                                "}\n" +
                                "</script>"
                ).append("</span>");
        return builder.toString();
    }
}
