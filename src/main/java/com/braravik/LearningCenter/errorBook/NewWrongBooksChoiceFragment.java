/*
 * Shows one multiple-choice wrong-book question in a WebView as an HTML page built in code. On
 * load it reads the WrongBookDetail passed in its arguments and requests that entry's full detail
 * by id. In onUIResponse it replaces the field with the parsed reply before rendering. buildHtml
 * turns the detail into the page: question, add date, difficulty stars, four option tables A to D
 * and, only when answers are to be shown, a script that colours the learner's and the correct
 * options. showAnswer sets the public isAnswerShown flag and re-renders, and every render passes
 * that flag, so a reply arriving later keeps the answers visible.
 */
package com.braravik.LearningCenter.errorBook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.api.WrongBookApi;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.view.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewWrongBooksChoiceFragment extends AbstractFragment {

    private WebView webView;
    private WrongBookDetail wrongBookDetail;
    /**
     * Whether rendered pages include the answer colouring; it starts false, is set only by
     * showAnswer and never reset, and the detail activity reads it to show or hide its reveal
     * button.
     */
    public boolean isAnswerShown;

    /**
     * The detail goes into the arguments Bundle under the key data; initWhenLoaded reads it back,
     * and the detail activity reads the same key to find the entry of the current page when
     * deleting.
     */
    public static NewWrongBooksChoiceFragment newInstance(WrongBookDetail wrongBookDetail) {
        NewWrongBooksChoiceFragment fragment = new NewWrongBooksChoiceFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("data", wrongBookDetail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void initWhenLoaded() {
        // Until the reply arrives this is the detail from the arguments, so a showAnswer call
        // before then renders from it.
        wrongBookDetail = (WrongBookDetail) getArguments().getSerializable("data");
        // Views are bound before the request because onUIResponse writes into webView.
        bindViews();
        loadData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_wrong_books_choice_new;
    }

    private void bindViews() {
        webView = (WebView) view.findViewById(R.id.wv_hw_questions_info_choice);
    }

    public void loadData() {
        // Only the id is sent; the reply replaces the whole detail object in onUIResponse.
        WrongBookApi.getWrongBookDetail(wrongBookDetail.getWrongNotebookId(), this, this);
    }

    @Override
    public void onUIResponse(JSONObject content) {
        super.onUIResponse(content);
        // The reply is re-serialised and mapped onto a new WrongBookDetail, so fields missing from
        // the reply take default values instead of keeping the argument's values.
        wrongBookDetail = JSONObject.parseObject(content.toJSONString(), WrongBookDetail.class);
        webView.loadDataWithBaseURL(null, buildHtml(isAnswerShown), "text/html", "utf-8", null);
    }

    public void showAnswer() {
        // Set before rendering so both this render and any later reply include the answer script.
        isAnswerShown = true;
        webView.clearHistory();
        webView.loadDataWithBaseURL(null, buildHtml(isAnswerShown), "text/html", "utf-8", null);
    }

    @SuppressLint("SimpleDateFormat")
    private String buildHtml(boolean answer) {
        // The learner's answer is normalised by trimming, removing every occurrence of the text
        // values and upper-casing, e.g. " b " gives "B"; null or empty is left as is.
        String realAnswer = wrongBookDetail.getAnswer();
        if (!TextUtils.isEmpty(realAnswer)) {
            realAnswer = realAnswer.trim().replaceAll("values", "").toUpperCase();
        }
        String correctAnswer = wrongBookDetail.getCorrectAnswer();

        // Null and empty are checked separately; a null correct answer stays null and later
        // reaches jsString, which turns it into the text null.
        if (correctAnswer != null) {
            if (!correctAnswer.isEmpty()) {
                correctAnswer = correctAnswer.trim().replaceAll("values", "").toUpperCase();
            }
        }

        Long addTime = wrongBookDetail.getAddTime();
        String date = "";
        // A missing or zero time leaves the date span empty; otherwise the milliseconds are
        // formatted in the device's default time zone, e.g. 86400000 gives 1970-01-02 in UTC.
        if (addTime != null && addTime != 0) {
            date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(addTime));
        }

        // One gray star image per unit of difficulty; zero or a negative value draws none.
        int star = wrongBookDetail.getDifficultFactor();
        StringBuilder html = new StringBuilder();
        // The first script acts only if window.equipment exists; it then adds equipment.call,
        // which stores a callback function on equipment under the module name plus _callback, e.g.
        // equipment['onCheck_callback'], and passes that expression as text with the
        // JSON-stringified data. The question text here and the option texts below are appended as
        // raw HTML, so markup inside them is rendered.
        html.append("<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\">\n" +
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
                "<script>\n" +
                "            if (window.equipment) {\n" +
                "                  var caller;\n" +
                "                  if ('android' == equipment.platform()) {\n" +
                "                        caller = function(module, data, callbackFunction) {\n" +
                "                            equipment.callWithParamAndCallbackFunction(module, JSON.stringify(data), callbackFunction);\n" +
                "                        };\n" +
                "                  } else if ('ios' == equipment.platform()) {\n" +
                "                        caller = function(module, data, callbackFunction) {\n" +
                "                            equipment.callWithParamAndCallbackFunction(module, JSON.stringify(data), callbackFunction);\n" +
                "                        };\n" +
                "                  }\n" +
                "                  equipment.call = function(module, data, callback) {\n" +
                "                        if (typeof (callback) == 'function') {\n" +
                "                            var callbackFunction = module + '_callback';\n" +
                "                            equipment[callbackFunction] = callback;\n" +
                "                            caller(module, data, 'equipment[\\'' + callbackFunction + '\\']');\n" +
                "                        } else {\n" +
                "                            caller(module, data, null);\n" +
                "                        }\n" +
                "                  };\n" +
                "            }\n" +
                "    </script>" +
                "<style>\n" +
                "* {margin:0;padding:0;}\n" +
                ".subject {\n" +
                "\tcolor:#4a4a4a;\n" +
                "\tfont-size:15.5px;\n" +
                "}\n" +
                ".divider {\n" +
                "\tmargin-bottom:30px;\n" +
                "\tbackground-color: #dcdcdc;\n" +
                "\theight: 1px;\n" +
                "}\n" +
                "table.choice {\n" +
                "\tmargin:20px 0px;\n" +
                "\tmin-height:30px;\n" +
                "\tborder-collapse:collapse;\n" +
                "\tborder: 0px;\n" +
                "}\n" +
                "table.choice .icon {\n" +
                "\tdisplay: inline-block;\n" +
                "    width: 23px;\n" +
                "    height: 23px;\n" +
                "    line-height: 24px;\n" +
                "    text-align: center;\n" +
                "    border-radius: 23px;\n" +
                "    background-color: #ffffff;\n" +
                "    color: #00a0e9;\n" +
                "    border: 1px solid #c8c7cc;\n" +
                "}\n" +
                "table.choice .text {\n" +
                "\tdisplay:inline-block;\n" +
                "\tmargin-left: 10px;\n" +
                "\tfont-size: 15.5px;\n" +
                "\tletter-spacing: 0.5px;\n" +
                "\tcolor: #4a4a4a;\n" +
                "\ttext-align: left;\n" +
                "}\n" +
                "table.choice.checked .icon {\n" +
                "\tbackground-color:#00a0e9;\n" +
                "\tborder: 1px solid #00a0e9;\n" +
                "\tcolor:#ffffff;\n" +
                "}\n" +
                "table.choice.checked .text {\n" +
                "\tcolor: #00a0e9;\n" +
                "}\n" +
                "table.choice.correct .icon {\n" +
                "\tbackground-color:#009944;\n" +
                "\tborder: 1px solid #009944;\n" +
                "\tcolor:#ffffff;\n" +
                "}\n" +
                "table.choice.correct .text {\n" +
                "\tcolor:#009944;\n" +
                "}\n" +
                "table.choice.error .icon {\n" +
                "\tbackground-color:#f43530;\n" +
                "\tborder: 1px solid #f43530;\n" +
                "\tcolor:#ffffff;\n" +
                "}\n" +
                "table.choice.error .text {\n" +
                "\tcolor:#f43530;\n" +
                "}\n" +
                ".errorMeta {\n" +
                "\theight: 43.5px;\n" +
                "\tline-height:43.5px;\n" +
                "}\n" +
                ".errorMeta>.addTime {\n" +
                "\tmargin-right:10px;\n" +
                "\tfont-size:12px;\n" +
                "\tcolor:#c8c7cc;\n" +
                "}\n" +
                ".errorMeta>.star:first-child {\n" +
                "\tmargin-left:0px;\n" +
                "}\n" +
                ".errorMeta>.star {\n" +
                "\tvertical-align: middle;\n" +
                "\twidth:13px;\n" +
                "\theight:13px;\n" +
                "\tmargin-left:5px;\n" +
                "}\n" +
                "</style>\n" +
                "<style>\n" +
                "* {text-align:left;padding:0px;margin:0px;} \n" +
                "body {word-wrap: break-word; word-break: break-all;/*overflow: hidden;*/}\n" +
                "</style>\n" +
                "<span class=\"subject\">").append(wrongBookDetail.getQuestion()).append("</span>\n");
        // Meta row holding the add date and then the star images, followed by a 1px divider line.
        html.append("<div class=\"errorMeta\">\n");
        html.append("\t<span class=\"addTime\">").append(date).append("</span>");
        for (int i = 0; i < star; i++) {
            html.append("<img src=\"file:///android_asset/star_gray_2.png\" class=\"star\"/>");
        }
        html.append("</div>\n");
        html.append("<div class=\"divider\"></div>\n");

        // Each option table's id is its letter, which the answer script uses to find it as #A to
        // #D; only these four letters have a table.
        html.append("<table class=\"choice\" id=\"A\">\n" +
                "<tr>\n" +
                "\t<td style=\"width:27px\"><span class=\"icon\">A</span></td>\n" +
                "\t<td><span class=\"text\">").append(wrongBookDetail.getAnsA()).append("</span></td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "<table class=\"choice\" id=\"B\">\n" +
                "<tr>\n" +
                "\t<td style=\"width:27px\"><span class=\"icon\">B</span></td>\n" +
                "\t<td><span class=\"text\">").append(wrongBookDetail.getAnsB()).append("</span></td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "<table class=\"choice\" id=\"C\">\n" +
                "<tr>\n" +
                "\t<td style=\"width:27px\"><span class=\"icon\">C</span></td>\n" +
                "\t<td><span class=\"text\">").append(wrongBookDetail.getAnsC()).append("</span></td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "<table class=\"choice\" id=\"D\">\n" +
                "<tr>\n" +
                "\t<td style=\"width:27px\"><span class=\"icon\">D</span></td>\n" +
                "\t<td><span class=\"text\">").append(wrongBookDetail.getAnsD()).append("</span></td>\n" +
                "</tr>\n" +
                "</table>\n");
        // The answer script is added only when answer is true; its functions set an option table's
        // class to choice, choice checked, choice error or choice correct, matching the CSS rules
        // above.
        if (answer) {
            // A letter with no matching table, such as NULL from a null answer, makes
            // querySelector return null and the className assignment throw, which the try blocks
            // swallow.
            html.append("<script>\n" +
                    "function onCheck(ele) {\n" +
                    "\tvar val=ele.getAttribute('id');\n" +
                    "\tequipment.call('onCheck', {'value':val});\n" +
                    "}\n" +
                    "function check(val) {\n" +
                    "\tval=val.toUpperCase();\n" +
                    "\tclearChoice();\n" +
                    "\tdocument.querySelector('#'+val).className='choice checked';\n" +
                    "}\n" +
                    "function errorAndCorrect(error, correct) {\n" +
                    "\terror=error.toUpperCase();\n" +
                    "\tcorrect=correct.toUpperCase();\n" +
                    "\tif (error==correct) {\n" +
                    "\t\terror=null;\n" +
                    "\t}\n" +
                    "\tif (error) {\n" +
                    "\ttry {\n" +
                    "\t\tdocument.querySelector('#'+error).className='choice error';\n" +
                    "\t}catch(e){}\n" +
                    "\t}\n" +
                    "\tif (correct) {\n" +
                    "\ttry {\n" +
                    "\t\tdocument.querySelector('#'+correct).className='choice correct';\n" +
                    "\t}catch(e){}\n" +
                    "\t}\n" +
                    "}\n" +
                    "function clearChoice() {\n" +
                    "\tvar choices=document.querySelectorAll('.choice');\n" +
                    "\tfor (var i=0;i<choices.length;i++) {\n" +
                    "\t\tchoices[i].className='choice';\n" +
                    "\t}\n" +
                    "}\n");
            // With no learner answer the correct answer is passed twice; in the script error then
            // equals correct and becomes null, so only the correct option turns green. E.g.
            // learner B and correct A make table B red and A green; learner A and correct A make A
            // green only.
            if (TextUtils.isEmpty(realAnswer)) {
                html.append("errorAndCorrect('").append(jsString(correctAnswer)).append("', '").append(jsString(correctAnswer)).append("');\n");
            } else
                html.append("errorAndCorrect('").append(jsString(realAnswer)).append("', '").append(jsString(correctAnswer)).append("');\n");
            html.append("</script>");
        }
        // Runs after all content is in the document and limits every image, stars included, to the
        // page width with proportional height.
        html.append("<script>\n" +
                "var numberOfImg=0;\n" +
                "var imgs=document.getElementsByTagName('img'); \n" +
                "if (imgs.length) { \n" +
                "   for(var i=0;i<imgs.length;i++) { \n" +
                "       var img=imgs[i]; \n" +
                "       img.style.cssText+='max-width:100%;height:auto;'; \n" +
                "   }\n" +
                "} else { \n" +
                "}\n" +
                "</script>");
        return html.toString();
    }

    /**
     * Makes a value fit inside a single-quoted JavaScript literal: ASCII letters and digits pass
     * through and every other char becomes a backslash-u escape of four hex digits, which
     * JavaScript decodes back to the same char, so a quote in the value cannot end the literal.
     * Null becomes the text null.
     */
    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                // toHexString drops leading zeros, so the digits are left-padded to four; a char
                // never needs more than four, e.g. a comma is 2c and is written as 002c.
                for (int j = hex.length(); j < 4; j++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }
}
