/*
 * Lets the user write an answer to one question in an HTML editor page loaded in the custom
 * WebView, or view a saved answer when it is read-only. The question comes in as a serialized
 * OneQuesInfo extra with a status int: status 0 loads the editor with the current answer, and any
 * other value shows the answer as static HTML with the save and image controls hidden. Saving
 * takes a round trip: the Save button calls the page's returnContent, the page calls back through
 * the JavaScript handler, and saveAnswer posts the content. On success it returns the server's
 * updated OneQuesInfo to the caller. Adding a picture goes from album or camera through
 * onActivityResult, then an upload-token request, then uploadToQiniu, which appends an img tag to
 * the editor.
 */
package com.braravik.LearningCenter.studyTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ReqCode;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.studyTask.data.OneQuesInfo;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AnswerTextQuizActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * The question being answered, replaced by the server's copy after a successful save; while it
     * is null, initView loads nothing into the WebView.
     */
    private OneQuesInfo oneQuesInfo;
    /**
     * 0 means editable, and it is also the default when the extra is absent; any other value makes
     * the screen read-only.
     */
    private int status;
    private WebView wvAnswerOneQue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_homework_quiz_for_short);

        initView();
    }

    private void initView() {
        // initActionBar
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText("题目");

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText("作答");

        TextView tvOperationText = (TextView) findViewById(R.id.tv_action_commit);
        tvOperationText.setVisibility(View.VISIBLE);
        tvOperationText.setText("保存");
        tvOperationText.setOnClickListener(this);

        ImageView ivAlbum = (ImageView)findViewById(R.id.iv_do_homework_short_album);
        ivAlbum.setOnClickListener(this);
        ImageView ivCamera = (ImageView)findViewById(R.id.iv_do_homework_short_camera);
        ivCamera.setOnClickListener(this);

        wvAnswerOneQue = (WebView) findViewById(R.id.wv_do_homework_short_container);

        // 接收传递过来的数据
        status = getIntent().getIntExtra("status", 0);
        oneQuesInfo = (OneQuesInfo)getIntent().getSerializableExtra("oneQuesInfo");

        if (oneQuesInfo != null) {
            String answer = oneQuesInfo.getAnswer();
            Log.d("AnswerTextQuizActivity", "answer:" + answer);
            if (status == 0) {
                // The handler is installed only in editable mode, so in read-only mode no page
                // callback can reach saveAnswer.
                wvAnswerOneQue.setJavascriptHandler(new WebView.JavascriptHandler() {
                    @Override
                    public JSONObject responseForJavaScript(String javaScriptName,
                            JSONObject parameter) {
                        if ("returnContent".equals(javaScriptName)) {
                            // "returnContent" is the same name onClick passes to
                            // executeJavascriptFunction, so this branch completes the Save round
                            // trip with the page's current HTML.
                            saveAnswer(parameter.getString("content"));
                        }
                        return null;
                    }

                    @Override
                    public void pageResize(int w, int h) {
                    }

                    @Override
                    public void pageFinishLoad() {
                    }
                });

                String url = "file:///android_asset/ueditor1_4_3-utf8-jsp/index.html";
                if (answer != null && !answer.equals("")) {
                    // Uri.encode percent-encodes the HTML so it fits in the query string, e.g.
                    // "<p>a</p>" becomes "%3Cp%3Ea%3C%2Fp%3E"; a null or empty answer loads the
                    // bare editor.
                    url += "?" + Uri.encode(answer);
                }
                wvAnswerOneQue.loadUrl(url);
            } else {
                // Read-only mode renders the stored answer HTML directly, with no base URL.
                wvAnswerOneQue.loadDataWithBaseURL(null, answer, "text/html", "utf-8", null);
                findViewById(R.id.rl_do_homework_short_operation_container).setVisibility(View.GONE);
                tvOperationText.setVisibility(View.GONE);
            }

        }
    }

    private void saveAnswer(String content) {

        // Both quiz-id parameters carry the same getHomeWorkQuizId value; the answer goes in as
        // the raw HTML from the page.
        Map<String, String> map = new HashMap<String, String>();
        map.put("homeWorkId", String.valueOf(oneQuesInfo.getHomeWorkId()));
        map.put("homeWorkQuizId", String.valueOf(oneQuesInfo.getHomeWorkQuizId()));
        map.put("toHomeWorkQuizId", String.valueOf(oneQuesInfo.getHomeWorkQuizId()));
        map.put("studentAnswer", content);

        StudyTaskManager.getSaveQuizAnswer(map, new NetworkManager.DefaultResponseListener() {

            @Override
            public void onDataResponse(JSONObject data) {
                // 保存oneQuesInfo
                oneQuesInfo = OneQuesInfo.fromJSONbject(data);
                DataManagerFactory.alertManager().showToast(AnswerTextQuizActivity.this, "保存成功", null);

                Intent backIntent = new Intent();
                backIntent.putExtra("oneQuesInfo", oneQuesInfo);
                // The request code constant is used as the result code; the caller reads the
                // updated question from the "oneQuesInfo" extra.
                setResult(ReqCode.REQ_CODE_UPDATE_ONE_QUESTION_INFO, backIntent);
                finish();
            }

            @Override
            public void onUIResponse(JSONObject data) {
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // Code -1 means the question was already answered: the screen closes with
                // REQ_CODE_QUESTION_ERROR and no data. Any other failure only shows a toast and
                // leaves the editor open so the user can retry.
                if (response.getIntValue("code") == -1) {
                    DataManagerFactory.alertManager().showToast(AnswerTextQuizActivity.this, "保存失败,题目已答!", null);
                    // 跳出答题界面
                    setResult(ReqCode.REQ_CODE_QUESTION_ERROR);
                    finish();
                } else {
                    DataManagerFactory.alertManager().showToast(AnswerTextQuizActivity.this, "保存失败", null);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport-level errors get the same toast as a server failure, and the screen
                // stays open.
                DataManagerFactory.alertManager().showToast(AnswerTextQuizActivity.this, "保存失败", null);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 crops the camera image, code 0 crops the picked image resolved from its URI to a
        // path, and code 2 reads the resulting file at IMAGE_FILE_LOCATION for upload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            BitmapUtil.startPhotoZoom(BitmapUtil.CAMERA, this);
        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    BitmapUtil.startPhotoZoom(BitmapUtil.getPath(this, originalUri), this);
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            final Bitmap bm = BitmapUtil.getSmallBitmap(BitmapUtil.IMAGE_FILE_LOCATION);
            // If no bitmap can be loaded, nothing happens and no wait dialog appears.
            if (bm != null) {
                ViewUtils.showWaitDialog(this);
                UserInfoManager.getQiNiuYunInfo(new NetworkManager.DefaultResponseListener() {

                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (data != null) {
                            // These are static fields, so all instances share the last fetched
                            // token and key, and uploadToQiniu reads them from there.
                            uploadToken = data.getString("uploadToken");
                            key = data.getString("key");
                            // 已经获取到了uploadToken，此时可以上传图片
                            uploadToQiniu(BitmapUtil.Bitmap2Bytes(bm));
                        }
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {
                        ViewUtils.hideWaitDialog();
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        ViewUtils.hideWaitDialog();
                    }
                }, this);
            }
        }

        // The base class is called for every request code, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_action_back:
                finish();
                break;

            case R.id.tv_action_commit:
                // Only asks the page to run returnContent; the save itself happens when the page
                // answers through the handler set in initView.
                wvAnswerOneQue.executeJavascriptFunction("returnContent", null);
                break;

            case R.id.iv_do_homework_short_album:
                BitmapUtil.getBitmapFromLocal(this);
                break;

            case R.id.iv_do_homework_short_camera:
                BitmapUtil.getBitmapFromCamera(this);
                break;
        }
    }

    // 图片上传
    private static String uploadToken;
    private static String key;

    /**
     * Depends on the static key and uploadToken already being set, which the code-2 path in
     * onActivityResult does just before calling this. A new UploadManager is created on every
     * call.
     */
    public void uploadToQiniu(byte[] data) {

        UploadManager uploadManager = new UploadManager();
        uploadManager.put(data, key, uploadToken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo rinfo, org.json.JSONObject response) {
                // 上传失败时没有返回内容
                if (response == null) {
                    return;
                }
                try {
                    String uploadHost = "uploads.example";
                    String fileName = response.get("key").toString();
                    String finalUrl = "http://" + uploadHost + "/" + fileName;

                    // Appends the image to the editor content, so it becomes part of the HTML sent
                    // on the next save.
                    wvAnswerOneQue.executeJavascriptFunction("appendContent", "<img class=\"input-img\" src=\"" + finalUrl + "\">");

                } catch (JSONException e) {
                    // A malformed response is only logged, and no image is inserted.
                    e.printStackTrace();
                }
            }

        }, null);

    }
}
