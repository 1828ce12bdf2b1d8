/*
 * Renders a multiple-choice question (quizType 2) as a generated HTML page in the custom WebView
 * and saves the option the student taps. A tap in the page runs choiceAns, which calls the bridge
 * with "choiceAnswer". The Java handler then posts the answer through
 * StudyTaskManager.getSaveQuizAnswer, but only while status is 0. On success the model is replaced
 * by the server's copy, and forceChoice highlights the stored option. The question and status come
 * from the arguments Bundle; onCreate reads them, and onCreateView finds the web view before
 * reloadHomeWork uses it.
 */
package com.braravik.LearningCenter.studyTask.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.studyTask.data.HomeWorkQuestionsInfo;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class HomeWorkQuestionsInfoIsChoiceFragment extends Fragment implements HomeWorkQuestionsFragment {

    /**
     * Bundle keys for the arguments; the short-answer fragment uses the same two strings.
     */
    private static final String KEY_HWQI = "data";
    private static final String STATUS = "status";
    /**
     * Only 0 lets a tap save an answer; with any other value taps do nothing and the page only
     * shows the question.
     */
    private int status;
    private HomeWorkQuestionsInfo homeWorkQueInfo;
    private WebView wvChoice;
    private ImageLoader imageLoader;

    public HomeWorkQuestionsInfoIsChoiceFragment() {
    }

    /**
     * Puts the question and status into the arguments Bundle, which Android keeps when it
     * recreates the fragment.
     */
    public static HomeWorkQuestionsInfoIsChoiceFragment newInstance(HomeWorkQuestionsInfo param, int status) {
        HomeWorkQuestionsInfoIsChoiceFragment fragment = new HomeWorkQuestionsInfoIsChoiceFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_HWQI, param);
        args.putInt(STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments homeWorkQueInfo stays null, and reloadHomeWork then throws
        // NullPointerException.
        if (getArguments() != null) {
            homeWorkQueInfo = (HomeWorkQuestionsInfo) getArguments().getSerializable(KEY_HWQI);
            status = getArguments().getInt(STATUS);
        }
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View ret = inflater.inflate(R.layout.fragment_home_work_questions_info_choice, container, false);
        // reloadHomeWork uses wvChoice, so it can only run after this lookup.
        wvChoice = (WebView) ret.findViewById(R.id.wv_homework_questions_info_choice);
        reloadHomeWork();
        return ret;
    }

    @Override
    public void reloadHomeWork() {
        // Any quizType other than 2 leaves the web view empty with no handler attached.
        if (homeWorkQueInfo.getQuizType() == 2) {
            wvChoice.setJavascriptHandler(new WebView.JavascriptHandler() {
                @Override
                public JSONObject responseForJavaScript(String backKey, JSONObject parameters) {
                    // "choiceAnswer" is the key sent by the page's choiceAns through
                    // equipment.call, with {'answer': letter}.
                    if ("choiceAnswer".equals(backKey) && status == 0) {
                        // 提交答案
                        Map<String, String> map = new HashMap<>();
                        map.put("homeWorkId", String.valueOf(homeWorkQueInfo.getHomeWorkId()));
                        map.put("homeWorkQuizId", String.valueOf(homeWorkQueInfo.getHomeWorkQuizId()));
                        map.put("toHomeWorkQuizId", String.valueOf(homeWorkQueInfo.getHomeWorkQuizId()));
                        map.put("studentAnswer", parameters.getString("answer"));
                        // The tapped option is not highlighted yet; the highlight waits for the
                        // server reply, and a failed save leaves the previous highlight in place.
                        StudyTaskManager.getSaveQuizAnswer(map, new NetworkManager.DefaultResponseListener() {
                            @Override
                            public void onDataResponse(JSONObject jsonObject) {
                                // The local model is replaced with the saved question from the
                                // reply, so a later reloadHomeWork rebuilds the page with the
                                // stored answer.
                                homeWorkQueInfo = HomeWorkQuestionsInfo.fromJSONbject(jsonObject);
                                // The server's answer text goes to forceChoice, which strips
                                // markup and spaces and uppercases it before picking the option.
                                wvChoice.executeJavascriptFunction("forceChoice", jsonObject.getString("answer"));

                            }

                            @Override
                            public void onUIResponse(JSONObject jsonObject) {

                            }

                            @Override
                            public void onFailResponse(JSONObject jsonObject) {
                                // Code -1 is treated as an answer that was already saved: a toast
                                // is shown and the host activity is closed. Other failure codes
                                // keep the page open.
                                if (jsonObject.getIntValue("code") == -1) {
                                    DataManagerFactory.alertManager().showToast(getActivity(), "保存失败,题目已答!", null);
                                    getActivity().finish();
                                } else {

                                    DataManagerFactory.alertManager().showToast(getActivity(), "保存失败", null);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On a network error the same toast is shown and the page stays
                                // open, so the student can tap again.
                                DataManagerFactory.alertManager().showToast(getActivity(), "保存失败", null);
                            }
                        });
                    }
                    // The page gets no direct result back; feedback only comes later through
                    // forceChoice.
                    return null;
                }

                @Override
                public void pageFinishLoad() {

                }

                @Override
                public void pageResize(int width, int height) {

                }
            });
            // The handler is attached before the page is loaded with a null base URL.
            wvChoice.loadDataWithBaseURL(null, buildChoice(homeWorkQueInfo), "text/html", "utf-8", null);
        }
    }

    private String buildChoice(HomeWorkQuestionsInfo homeWorkQueInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<div style=\"line-height:28px;\">");
        stringBuilder.append("<style>" +
                ".ans{list-style: none;padding:0;margin:0;} " +
                ".ans>li {vertical-align: middle; margin: 10px; padding: 5px;border-radius: 6px;border: 2px solid #bfbfbf;} " +
                ".ans>.choice {border: 2px solid #3498db;}" +
                "</style>");
        stringBuilder.append("<div style=\"margin-bottom:16px;\">");
        // The question text is inserted as raw HTML, ahead of the ordered list of four options.
        stringBuilder.append(homeWorkQueInfo.getQuestion());
        stringBuilder.append("<ol class=\"ans\">");
        // Each item calls choiceAns with its fixed letter, whatever the option text is.
        stringBuilder.append("<li onclick=\"choiceAns('A')\">A. &nbsp;<span style=\"vertical-align: middle;\">").append(homeWorkQueInfo.getAns_A()).append("</span></li>");
        stringBuilder.append("<li onclick=\"choiceAns('B')\">B. &nbsp;<span style=\"vertical-align: middle;\">").append(homeWorkQueInfo.getAns_B()).append("</span></li>");
        stringBuilder.append("<li onclick=\"choiceAns('C')\">C. &nbsp;<span style=\"vertical-align: middle;\">").append(homeWorkQueInfo.getAns_C()).append("</span></li>");
        stringBuilder.append("<li onclick=\"choiceAns('D')\">D. &nbsp;<span style=\"vertical-align: middle;\">").append(homeWorkQueInfo.getAns_D()).append("</span></li>");
        stringBuilder.append("</ol>");
        // Trace of forceChoice: " <b>c</b> " is parsed through innerHTML, so innerText gives " c
        // ", trimmed to "c" and uppercased to "C". That gives index 2, so the third li gets class
        // choice (blue border) and the others lose their class. A value outside A–D returns at
        // once and leaves the current highlight unchanged.
        stringBuilder.append("<script>\n" +
                "function choiceAns(a) {\n" +
                "\tequipment.call('choiceAnswer', {'answer':a});\n" +
                "}\n" +
                "function forceChoice(a) {\n" +
                "\tvar t=document.createElement('span');\n" +
                "\tt.innerHTML=a;\n" +
                "\ta=t.innerText;\n" +
                "\ta=a.replace(/(^\\s*)|(\\s*$)/g,'').toUpperCase();\n" +
                "\tvar index=-1;" +
                "\tif(a=='A'){\n" +
                "\t\tindex=0\n" +
                "\t} else if(a=='B') {\n" +
                "\t\tindex=1\n" +
                "\t} else if(a=='C') {\n" +
                "\t\tindex=2\n" +
                "\t} else if(a=='D') {\n" +
                "\t\tindex=3\n" +
                "\t}" +
                "if(index<0) return;" +
                "\tvar ansL=document.querySelectorAll('.ans>li');\n" +
                "\tfor(var i=0;i<ansL.length;i++) {\n" +
                "\t\tif (i==index) {\n" +
                "\t\t\tansL[i].className='choice';\n" +
                "\t\t} else {\n" +
                "\t\t\tansL[i].className='';\n" +
                "\t\t}\n" +
                "\t}\n" +
                "}\n");
        // Restores the stored answer when the page is built; a null or empty answer leaves no
        // option highlighted.
        if (homeWorkQueInfo.getAnswer() != null && !homeWorkQueInfo.getAnswer().isEmpty()) {
            // The answer is placed inside a single-quoted JavaScript literal within an inline
            // script, so it is escaped first.
            stringBuilder.append("forceChoice('" + escapeJsString(homeWorkQueInfo.getAnswer()) + "')");
        }
        stringBuilder.append("</script>");
        return stringBuilder.toString();

    }

    /**
     * Expects a non-null s, since s.length() is read at once; the caller checks for null before
     * calling.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                // %04x gives four lowercase hex digits; every escaped character is below U+10000,
                // so four digits are enough.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
