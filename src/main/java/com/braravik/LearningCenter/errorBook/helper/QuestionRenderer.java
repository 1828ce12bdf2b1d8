/*
 * Turns one wrong-question detail into a small HTML page and loads it into the given WebView. The
 * page's script reports the rendered markup and its height back to the native side once loading
 * settles.
 */
package com.braravik.LearningCenter.errorBook.helper;

import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.view.WebView;

/**
 * 在 (隐藏的) WebView 中渲染一道错题. 页面与图片加载完后, JS 通过 equipment.call 调用模块
 * "cutData", 参数 {html: 题目 html, height: 题目高度 (css px)}.
 */
public class QuestionRenderer {

    public static void render(WebView webView, WrongBookDetail detail) {
        // A null question renders as an empty div rather than the text null.
        String question = detail.getQuestion() != null ? detail.getQuestion() : "";
        // The question markup is inserted as is. The script waits for window load and then a
        // further 50 ms before measuring, and calls equipment.call only when that bridge object
        // exists.
        String html = "<div id=\"__clip\" style=\"color:#4a4a4a;font-size:15px;\">" + question + "</div>\n" +
                "<script>\n" +
                "window.addEventListener('load', function() {\n" +
                "    setTimeout(function() {\n" +
                "        var clip = document.getElementById('__clip');\n" +
                "        if (window.equipment && equipment.call) {\n" +
                "            equipment.call('cutData', {'html': clip.outerHTML, 'height': clip.offsetHeight});\n" +
                "        }\n" +
                "    }, 50);\n" +
                "});\n" +
                "</script>";
        // Each call replaces whatever page the WebView held, so only the latest detail reports
        // back.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
