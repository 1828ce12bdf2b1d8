/*
 * Renders one multiple-choice question as a self-built HTML page in a WebView and links it to
 * native code through a JavaScript bridge. The question arrives in the fragment arguments and is
 * drawn at once. When status is 0 it is fetched again, redrawn and passed to the hosting activity.
 * Tapping an option sends its letter through equipment.call to responseForJavaScript. In status 0
 * that saves the letter to the server and, only on success, calls the page's check function to
 * highlight it. In status 2 the page marks the given and correct letters in red and green; in
 * other statuses it shows only the previously saved choice.
 */
package com.braravik.LearningCenter.schoolbag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWorkQuesInfo;
import com.braravik.LearningCenter.schoolbag.support.AnswerCardRequest;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择题Fragment
 */
public class NewHomeWorkQuestionsInfoIsChoiceFragment extends
		AbstractFragment implements WebView.JavascriptHandler {
	/**
	 * Starts as the argument copy and is replaced by the parsed server response in loadData;
	 * buildHtml always reads the current value.
	 */
	private NewHomeWorkQuesInfo quesInfo;
	private WebView webView;
	/**
	 * Mode flag from the arguments: 0 enables fetching and saving, 2 draws the marking result, and
	 * any other value only shows the saved answer.
	 */
	private int status;

	/**
	 * Packs the question and mode under the keys "data" and "status", which onCreate reads back,
	 * so NewHomeWorkQuesInfo must be Serializable.
	 */
	public static NewHomeWorkQuestionsInfoIsChoiceFragment newInstance(
			NewHomeWorkQuesInfo homeWorkQueInfo, int status) {
		NewHomeWorkQuestionsInfoIsChoiceFragment fragment = new NewHomeWorkQuestionsInfoIsChoiceFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", homeWorkQueInfo);
		args.putInt("status", status);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			quesInfo = (NewHomeWorkQuesInfo) getArguments().getSerializable(
					"data");
			status = getArguments().getInt("status");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initWhenLoaded() {
		// The WebView must be assigned before loadHtml runs. The argument copy is drawn first so
		// the page is not blank, and loadData may redraw it after the response arrives.
		this.webView = (WebView) view.findViewById(R.id.wv_hw_questions_info_choice);
		loadHtml();
		loadData();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_home_work_questions_info_choice_new;
	}

	public void loadData() {
		// Only mode 0 refreshes from the server; other modes keep the argument data as given.
		if (this.status == 0) {
			int homeWorkId = quesInfo.getHomeWorkId();
			int homeWorkQuizId = quesInfo.getHomeWorkQuizId();
			AnswerCardRequest.getHomeWorkQuizInfo(homeWorkId, homeWorkQuizId,
					new ApiCallbacks.ResponseListener() {
						@Override
						public void onUIResponse(JSONObject data) {
							handleSuccess(data);
						}

						@Override
						public boolean validate(JSONObject data) {
							return NetworkUtils.validate(data);
						}

						public void handleSuccess(JSONObject data) {
							// A null response is ignored, so the page keeps showing the argument
							// version.
							if (null != data) {
								// Round-trips the response through a JSON string to bind it into a
								// new NewHomeWorkQuesInfo, replacing the field before the page is
								// rebuilt.
								String questions = data.toJSONString();
								quesInfo = JSONObject.parseObject(questions,
										NewHomeWorkQuesInfo.class);
								// The cast requires the host to be a NewHomeWorkDetailActivity,
								// and it fails with ClassCastException otherwise. The page is
								// redrawn before the activity receives the new question.
								NewHomeWorkDetailActivity activity = (NewHomeWorkDetailActivity) context;
								loadHtml();
								activity.updateQuestion(quesInfo);
							}
						}

						@Override
						public void onFailResponse(JSONObject data) {
							// Server failures and transport errors are handed to the host
							// context's own handlers.
							context.onFailResponse(data);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							context.onErrorResponse(error);
						}
					});
		}
	}

	@Override
	public void pageFinishLoad() {
	}

	@Override
	public void pageResize(int w, int h) {
	}

	public void loadHtml() {
		String html = buildHtml();
		// Loads the HTML with a null base URL. The handler is set on each load so that equipment
		// calls from the page reach responseForJavaScript on this fragment.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.setJavascriptHandler(this);
	}

    /**
     * 获取html
     */
	private String buildHtml() {
		String answer = quesInfo.getAnswer();
        // Normalises the saved answer to a bare upper-case letter. For example, " b<br/>" is
        // trimmed to "b<br/>", stripped to "b" and becomes "B", which matches the option ids used
        // by the page script.
        if (null != answer && !answer.isEmpty()) {
			answer = answer.trim();
			answer = answer.replaceAll("<br/>", "");
			answer = answer.toUpperCase();
		}
		String correctAnswer = quesInfo.getCorrectAnswer();
		// Trims the correct answer, removes every literal "values" substring and upper-cases the
		// rest; for example, "valuesc" becomes "C".
		if (null != correctAnswer && !correctAnswer.isEmpty()) {
			correctAnswer = correctAnswer.trim();
			correctAnswer = correctAnswer.replaceAll("values", "");
			correctAnswer = correctAnswer.toUpperCase();
		}
		StringBuilder builder = new StringBuilder();
		builder.append("<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\">\n");
		builder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n");
        // When the native bridge object exists, this defines equipment.call. Given a callback, it
        // stores the callback on equipment under module + "_callback" and passes that name to
        // native code; otherwise it passes null. Both platform branches call the same native
        // method.
        builder.append("<script>\n");
        builder.append("            if (window.equipment) {\n");
        builder.append("                  var caller;\n");
        builder.append("                  if ('android' == equipment.platform()) {\n");
        builder.append("                        caller = function(module, data, callbackFunction) {\n");
        builder.append("                            equipment.callWithParamAndCallbackFunction(module, JSON.stringify(data), callbackFunction);\n");
        builder.append("                        };\n");
        builder.append("                  } else if ('ios' == equipment.platform()) {\n");
        builder.append("                        caller = function(module, data, callbackFunction) {\n");
		builder.append("                            equipment.callWithParamAndCallbackFunction(module, JSON.stringify(data), callbackFunction);\n");
        builder.append("                        };\n");
        builder.append("                  }\n");
        builder.append("                  equipment.call = function(module, data, callback) {\n");
        builder.append("                        if (typeof (callback) == 'function') {\n");
        builder.append("                            var callbackFunction = module + '_callback';\n");
        builder.append("                            equipment[callbackFunction] = callback;\n");
        builder.append("                            caller(module, data, 'equipment[\\'' + callbackFunction + '\\']');\n");
        builder.append("                        } else {\n");
        builder.append("                            caller(module, data, null);\n");
        builder.append("                        }\n");
        builder.append("                  };\n");
        builder.append("            }\n");
        builder.append("    </script>");
		builder.append("<style>\n");
		builder.append("* {margin:0;padding:0;}\n");
		builder.append(".subject {\n");
		builder.append("\tcolor:#4a4a4a;\n");
		builder.append("\tfont-size:15.5px;\n");
		builder.append("}\n");
		builder.append(".divider {\n");
		builder.append("\tmargin-bottom:30px;\n");
		builder.append("\tbackground-color: #dcdcdc;\n");
		builder.append("\theight: 1px;\n");
		builder.append("}\n");
		builder.append("table.choice {\n");
		builder.append("\tmargin:20px 0px;\n");
		builder.append("\tmin-height:30px;\n");
		builder.append("\tborder-collapse:collapse;\n");
		builder.append("\tborder: 0px;\n");
		builder.append("}\n");
		builder.append("table.choice .icon {\n");
		builder.append("\tdisplay: inline-block;\n");
		builder.append("    width: 23px;\n");
		builder.append("    height: 23px;\n");
		builder.append("    line-height: 24px;\n");
		builder.append("    text-align: center;\n");
		builder.append("    border-radius: 23px;\n");
		builder.append("    background-color: #ffffff;\n");
		builder.append("    color: #00a0e9;\n");
		builder.append("    border: 1px solid #c8c7cc;\n");
		builder.append("}\n");
		builder.append("table.choice .text {\n");
		builder.append("\tdisplay:inline-block;\n");
		builder.append("\tmargin-left: 10px;\n");
		builder.append("\tfont-size: 15.5px;\n");
		builder.append("\tletter-spacing: 0.5px;\n");
		builder.append("\tcolor: #4a4a4a;\n");
		builder.append("\ttext-align: left;\n");
		builder.append("}\n");
		builder.append("table.choice.checked .icon {\n");
		builder.append("\tbackground-color:#00a0e9;\n");
		builder.append("\tborder: 1px solid #00a0e9;\n");
		builder.append("\tcolor:#ffffff;\n");
		builder.append("}\n");
		builder.append("table.choice.checked .text {\n");
		builder.append("\tcolor: #00a0e9;\n");
		builder.append("}\n");
		builder.append("table.choice.correct .icon {\n");
		builder.append("\tbackground-color:#009944;\n");
		builder.append("\tborder: 1px solid #009944;\n");
		builder.append("\tcolor:#ffffff;\n");
		builder.append("}\n");
		builder.append("table.choice.correct .text {\n");
		builder.append("\tcolor:#009944;\n");
		builder.append("}\n");
		builder.append("table.choice.error .icon {\n");
		builder.append("\tbackground-color:#f43530;\n");
		builder.append("\tborder: 1px solid #f43530;\n");
		builder.append("\tcolor:#ffffff;\n");
		builder.append("}\n");
		builder.append("table.choice.error .text {\n");
		builder.append("\tcolor:#f43530;\n");
		builder.append("}\n");
		builder.append("</style>\n"); // 表格样式
		builder.append("<style>\n");
		builder.append("* {text-align:left;padding:0px;margin:0px;} \n");
		builder.append("body {word-wrap: break-word; word-break: break-all;/*overflow: hidden;*/}\n");
		builder.append("</style>\n");
		// The question text and the option texts below are inserted unescaped, so any markup in
		// them is rendered as HTML.
		builder.append("<span class=\"subject\">").append(quesInfo.getQuestion()).append("</span>\n");
		builder.append("<div id=\"split_margin\" style=\"width:1px;height:20px;\"></div>\n");
		builder.append("<div class=\"divider\"></div>\n");
		// 选择题
		// 选项A
		builder.append("<table class=\"choice\" id=\"A\" onclick=\"onCheck(this)\">\n");
		builder.append("<tr>\n");
       	builder.append("\t<td style=\"width:27px\"><span class=\"icon\">A</span></td>\n"); 
		builder.append("\t<td><span class=\"text\">").append(quesInfo.getAnsA()).append("</span></td>\n");
		builder.append("</tr>\n");
		builder.append("</table>\n");
		// 选项B
		builder.append("<table class=\"choice\" id=\"B\" onclick=\"onCheck(this)\">\n");
		builder.append("<tr>\n");
        builder.append("\t<td style=\"width:27px\"><span class=\"icon\">B</span></td>\n"); 
		builder.append("\t<td><span class=\"text\">").append(quesInfo.getAnsB()).append("</span></td>\n");
		builder.append("</tr>\n");
		builder.append("</table>\n");
		// 选项C
		builder.append("<table class=\"choice\" id=\"C\" onclick=\"onCheck(this)\">\n");
		builder.append("<tr>\n");
        builder.append("\t<td style=\"width:27px\"><span class=\"icon\">C</span></td>\n"); 
		builder.append("\t<td><span class=\"text\">").append(quesInfo.getAnsC()).append("</span></td>\n");
		builder.append("</tr>\n");
		builder.append("</table>\n");
		// 选项D
		builder.append("<table class=\"choice\" id=\"D\" onclick=\"onCheck(this)\">\n");
		builder.append("<tr>\n");
        builder.append("\t<td style=\"width:27px\"><span class=\"icon\">D</span></td>\n"); 
		builder.append("\t<td><span class=\"text\">").append(quesInfo.getAnsD()).append("</span></td>\n");
		builder.append("</tr>\n");
		builder.append("</table>\n");
		builder.append("<script>\n");
		// Sends the tapped option's id to native code without a callback; the option is not
		// highlighted here but only when Java later calls check.
		builder.append("function onCheck(ele) {\n");
		builder.append("\tvar val=ele.getAttribute('id');\n");
		builder.append("\tequipment.call('onCheck', {'value':val});\n");
		builder.append("}\n");
		// Clears every option first, so only one option is ever shown as checked.
		builder.append("function check(val) {\n");
		builder.append("\tval=val.toUpperCase();\n");
		builder.append("\tclearChoice();\n");
		builder.append("\tdocument.querySelector('#'+val).className='choice checked';\n");
		builder.append("}\n");
		// An error equal to the correct letter is dropped, so only the green mark shows. For
		// example, ('B', 'C') marks B red and C green, while ('C', 'C') marks C green only. Empty
		// strings are falsy and mark nothing.
		builder.append("function errorAndCorrect(error, correct) {\n");
		builder.append("\terror=error.toUpperCase();\n");
		builder.append("\tcorrect=correct.toUpperCase();\n");
		builder.append("\tif (error==correct) {\n");
		builder.append("\t\terror=null;\n");
		builder.append("\t}\n");
		builder.append("\tif (error) {\n");
		builder.append("\t\tdocument.querySelector('#'+error).className='choice error';\n");
		builder.append("\t}\n");
		builder.append("\tif (correct) {\n");
		builder.append("\t\tdocument.querySelector('#'+correct).className='choice correct';\n");
		builder.append("\t}\n");
		builder.append("}\n");
		builder.append("function clearChoice() {\n");
		builder.append("\tvar choices=document.querySelectorAll('.choice');\n");
		builder.append("\tfor (var i=0;i<choices.length;i++) {\n");
		builder.append("\t\tchoices[i].className='choice';\n");
		builder.append("\t}\n");
		builder.append("}\n");
		int questionStatus = quesInfo.getStatus();
		// In mode 2, a question whose status is 1 passes the answer as both arguments so it is
		// drawn green; any other status compares the answer with the correct answer.
		if (this.status == 2) { // 已报告
			if (questionStatus == 1) { // 批改正确
				builder.append("errorAndCorrect('").append(escapeJsString(answer)).append("', '").append(escapeJsString(answer)).append("');\n");
            } else { // 批改错误
				builder.append("errorAndCorrect('").append(escapeJsString(answer)).append("', '").append(escapeJsString(correctAnswer)).append("');\n");
			}
		} else { // 未报告或待批改
			// Outside mode 2, the earlier choice is restored only if one was saved; otherwise no
			// option is marked.
			if (null != answer && !answer.equals("")) { // 存在作答历史
				builder.append("check('").append(escapeJsString(answer)).append("');\n");
			}
		}
		builder.append("</script>");
        builder.append("<script>\n");
        // Runs after the content above has been parsed and caps every image at the page width,
        // keeping the aspect ratio.
        builder.append("var numberOfImg=0;\n");
        builder.append("var imgs=document.getElementsByTagName('img'); \n");
        builder.append("if (imgs.length) { \n");
        builder.append("   for(var i=0;i<imgs.length;i++) { \n");  
        builder.append("       var img=imgs[i]; \n");  
        builder.append("       img.style.cssText+='max-width:100%;height:auto;'; \n");  
        builder.append("   }\n");
        builder.append("} else { \n");
        builder.append("}\n");
        builder.append("</script>");
		return builder.toString();
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * 处理JS发起的请求
	 * 
	 * @param action
	 *            请求行为
	 * @param data
	 *            额外参数
	 * @return 处理结果
	 */
	@Override
	public JSONObject responseForJavaScript(String action, JSONObject data) {
		// Only the "onCheck" action is handled, and only in mode 0. The method returns null in
		// every case, so the page gets no direct result.
		if (action.equals("onCheck")) {
			if (this.status == 0) {
				// Declared final so the success callback can pass the same letter back to the
				// page.
				final String answer = data.getString("value");
				Map<String, String> params = new HashMap<String, String>();
				params.put("homeWorkId",
						String.valueOf(this.quesInfo.getHomeWorkId()));
				params.put("homeWorkQuizId",
						String.valueOf(this.quesInfo.getHomeWorkQuizId()));
				params.put("content", answer);
				// A choice answer is saved as text only, with an empty image URL.
				params.put("imgUrl", "");
				StudyTaskManager.getSaveQuizAnswer(params,
						new ApiCallbacks.ResponseListener() {
							@Override
							public void onUIResponse(JSONObject data) {
								handleSuccess(data);
							}

							public void handleSuccess(JSONObject data) {
								// Highlights the option only after the server has accepted the
								// save, so the page shows what was stored.
								webView.executeJavascriptFunction("check", answer);
							}

							@Override
							public void onFailResponse(JSONObject data) {
								// Runs the base class failure handling first, then shows a
								// save-failed dialog. Transport errors below only show the dialog.
								NewHomeWorkQuestionsInfoIsChoiceFragment.super
										.onFailResponse(data);
								DataManagerFactory.alertManager().showAlertDialog(getActivity(), "保存失败",
										null, null);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DataManagerFactory.alertManager().showAlertDialog(getActivity(), "保存失败",
										null, null);
							}
						});
			}
		}
		return null;
	}
}
