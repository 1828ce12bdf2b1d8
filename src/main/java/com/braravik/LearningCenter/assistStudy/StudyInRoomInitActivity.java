/*
 * Runs an in-class chat screen over a Socket.IO connection and measures how tall each message
 * renders before showing it. setWebSocket registers every event listener, connects, and asks to
 * join the room. A join approval leads to a history request, and the history replaces the message
 * list. measureWebSize and webViewClient then walk the shared messages list one entry at a time,
 * using currentPosition and webView as shared state. Each entry is rendered in a hidden WebView so
 * its content height can be stored on the Message. Photos are taken or picked, uploaded with the
 * Qiniu SDK, and sent as an HTML img message.
 */
package com.braravik.LearningCenter.assistStudy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.assistStudy.data.Message;
import com.braravik.LearningCenter.assistStudy.support.ChatUtils;
import com.braravik.LearningCenter.assistStudy.view.ChatMessageAdapter;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.data.SocketIO;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.AlertDialog;
import com.braravik.LearningCenter.main.view.ConfirmDialog;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 课堂学习
 */
public class StudyInRoomInitActivity extends AbstractActivity implements View.OnClickListener {

    private EditText editText;
    private ListView listView;
    /**
     * Backing list shared by the adapter, the socket callbacks and the height-measurement loop;
     * entries are added on the UI thread before being measured.
     */
    private List<Message> messages = new ArrayList<>();
    private SocketIO socketIO;
    private LessonPlan lessonPlan;
    /**
     * Set once the first history response is applied, so later history responses on the same
     * connection are ignored; cleared by setWebSocket.
     */
    private boolean isGetHistory;
    /**
     * Debounce timer for incoming chat messages; it is replaced on every new message.
     */
    private Timer timer;
    private int lastVisiblePosition;
    private int nowVisiblePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_inroom_init);
        // Must be read before initView, which takes the title from lessonPlan.
        lessonPlan = (LessonPlan) getIntent().getSerializableExtra("data");
        initView();
        setWebSocket();
    }

    private void setWebSocket() {
        ViewUtils.showWaitDialog(this);
        // Resetting webView and currentPosition restarts measurement from the first message; a
        // WebView still loading from an earlier round is recognised and discarded in
        // onPageFinished.
        webView = null;
        currentPosition = 0;
        isGetHistory = false;
        // On reconnect the old socket is closed first, so the listeners and messages of two
        // connections never mix.
        if (socketIO != null) {
            socketIO.disconnect();
        }
        socketIO = new SocketIO();
        // All listeners are attached before connect() so no early event such as connect_error is
        // missed.
        getConnectWebSocketResult();
        getEnterRoomResult();
        getCanRequestHistoryRecordsResult();
        getChatHistoryRecordsResult();
        getChatMessageResult();
        getPcOutlineResult();
        getLessonEndResult();
        getErrorResult();
        getWebSocketErrorResult();
        socketIO.connect();
        // The join request is emitted straight after connect(); its reply starts the history
        // handshake handled below.
        enterRoom();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects so socket callbacks stop touching this activity after it is gone.
        socketIO.disconnect();
    }

    private void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(lessonPlan.getCurrPlanName());
        listView = (ListView) findViewById(R.id.list);
        adapter = new ChatMessageAdapter(this, messages);
        listView.setAdapter(adapter);
        findViewById(R.id.bottom).requestFocus();

        editText = (EditText) findViewById(R.id.edit);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME send action or a hardware Enter key; event can be null
                // for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        sendMessage(editText.getText().toString());
                        editText.setText("");
                    }
                    // The key is consumed even when the text is empty, so Enter never inserts a
                    // newline.
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.camera).setOnClickListener(this);
    }

    /**
     * Identifies the user by the stored tokenCode and the room by the lesson plan id.
     */
    private void enterRoom() {
        JSONObject data = new JSONObject();
        data.put("tokenCode", DataManagerFactory.localManager().getAccount().get("tokenCode"));
        data.put("lessonPlanId", lessonPlan.getLessonPlanId());
        socketIO.emit("uC.reqAppUserInClassRoom", data);
    }

    /**
     * Emits the text and also appends a local copy tagged with the current userId, so the sender
     * sees it without waiting for the server.
     */
    private void sendMessage(String content) {
        JSONObject data = new JSONObject();
        data.put("userId", DataManagerFactory.localManager().getAccount().get("userId"));
        data.put("content", content);
        socketIO.emit("mFC.reqChatMessages", data);
        messages.add(new Message(content, Integer.valueOf(DataManagerFactory.localManager().getAccount().get("userId").toString())));
        // Starts measuring only when no measurement is running; otherwise the running loop reaches
        // the new entry because it compares against the live list size.
        measureWebSize();
    }

    /**
     * Handles SocketIO's own error callback with a non-cancelable alert; the dialog gets this
     * activity as its listener, and onClick finishes on the ok id.
     */
    private void getErrorResult() {
        // 服务器链接异常
        socketIO.setErrorListener(new SocketIO.SocketIOError() {
            @Override
            public void error(JSONObject raw) {
                Log.e(getClass().toString(), "错误");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManagerFactory.alertManager().showDialog(new AlertDialog(StudyInRoomInitActivity.this, "服务器连接异常，请重试")
                                .setButton(null, StudyInRoomInitActivity.this)
                                .setCancelable(false));
                    }
                });
            }
        });
    }

    private void getConnectWebSocketResult() {
        // 链接成功
        socketIO.on("connect", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                Log.e(getClass().toString(), "连接成功");
            }
        });
        // 链接失败
        socketIO.on("connect_error", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                Log.e(getClass().toString(), "连接失败");
                // Connection failure and timeout share one dialog that offers quitting or a full
                // reconnect.
                showConnectExceptionDialog("聊天连接失败,是否重连?");
            }
        });
        // 链接超时
        socketIO.on("connect_timeout", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                Log.e(getClass().toString(), "连接超时");
                showConnectExceptionDialog("聊天连接超时,是否重连?");
            }
        });
    }

    /**
     * Runs on the UI thread because socket callbacks arrive off it; the wait dialog is hidden
     * first so the prompt is visible.
     */
    private void showConnectExceptionDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideWaitDialog();
                DataManagerFactory.alertManager().showDialog(new ConfirmDialog(StudyInRoomInitActivity.this, title)
                        .setLeftButton("退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setRightButton("重连", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reconnect rebuilds the socket, re-registers every listener and
                                // shows the wait dialog again.
                                setWebSocket();
                            }
                        }).setCancelable(false));
            }
        });
    }

    private void getWebSocketErrorResult() {
        // 异常
        socketIO.on("error", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                Log.e(getClass().toString(), "WebSocket异常");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWebSocket();
                    }
                });
            }
        });
    }

    private void getEnterRoomResult() {
        // 是否进入房间?
        socketIO.on("uC.resAppUserInClassRoom", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                if (data == null) {
                    Log.e(getClass().toString(), "进入  null");
                } else {
                    Log.e(getClass().toString(), "进入  " + data.toString());
                    // Any occurrence of "false" in the reply text is treated as a refusal to join.
                    if (data.toString().contains("false")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DataManagerFactory.alertManager().showDialog(new AlertDialog(StudyInRoomInitActivity.this, "请确认您和老师都已正常进入PC上课后重试")
                                        .setButton(null, StudyInRoomInitActivity.this)
                                        .setCancelable(false));
                            }
                        });
                    }
                }

            }
        });
    }

    private void getCanRequestHistoryRecordsResult() {
        // 是否可以请求聊天记录?
        socketIO.on("dHC.resSaveQuizInfoAfterAppInRoom", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                if (data == null) {
                    Log.e(getClass().toString(), "可以请求聊天记录了  null");
                } else {
                    Log.e(getClass().toString(), "可以请求聊天记录  " + data.toString());
                    // A reply without "false" leads directly to requesting the chat history; a
                    // refusal shows the same alert as a failed join.
                    if (data.toString().contains("false")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DataManagerFactory.alertManager().showDialog(new AlertDialog(StudyInRoomInitActivity.this, "请确认您和老师都已正常进入PC上课后重试")
                                        .setButton(null, StudyInRoomInitActivity.this)
                                        .setCancelable(false));
                            }
                        });
                    } else {
                        socketIO.emit("dHC.reqAppGetChatRecord", null);
                    }
                }

            }
        });
    }

    private void getChatHistoryRecordsResult() {
        // 请求聊天记录
        socketIO.on("dHC.resAppGetChatRecord", new SocketIO.SocketIOListener() {
            @Override
            public void callback(final Object data) {
                if (data == null) {
                    Log.e(getClass().toString(), "记录  null");
                } else {
                    Log.e(getClass().toString(), "记录  " + data.toString());
                    // The flag is only set inside the posted Runnable, so two responses arriving
                    // close together can both pass this check.
                    if (!isGetHistory) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messages.clear();
                                // The payload is parsed as a JSON array of Message and replaces
                                // the list, so entries appended earlier are dropped.
                                messages.addAll(JSONArray.parseArray(data.toString(), Message.class));
                                // An empty history has nothing to measure, so the wait dialog is
                                // closed here instead of at the end of measurement.
                                if (messages.size() != 0) {
                                    measureWebSize();
                                } else {
                                    ViewUtils.hideWaitDialog();
                                }
                                isGetHistory = true;
                            }
                        });
                    }
                }

            }
        });
    }

    private void getChatMessageResult() {
        // 消息
        socketIO.on("mFC.resChatMessages", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                if (data == null) {
                    Log.e(getClass().toString(), "消息  null");
                } else {
                    Log.e(getClass().toString(), "消息  " + data.toString());
                    // Parsing happens on the socket thread; only the list mutation is posted to
                    // the UI thread.
                    final Message message = JSONObject.parseObject(data.toString(), Message.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messages.add(message);
                        }
                    });
                    // Each incoming message cancels the pending task, so a burst triggers one
                    // measureWebSize call 500 ms after the last message. For example, three
                    // messages 100 ms apart produce one measurement pass.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    measureWebSize();
                                }
                            });
                        }
                    }, 500);
                }

            }
        });
    }

    private void getPcOutlineResult() {
        // PC断开
        socketIO.on("onClose.resPleaseSaveClass", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                Log.e(getClass().toString(), "PC断开");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManagerFactory.alertManager().showDialog(new AlertDialog(StudyInRoomInitActivity.this, "您或老师已断开连接，请等候")
                                .setButton(null, StudyInRoomInitActivity.this)
                                .setCancelable(false));
                    }
                });
            }
        });
    }

    private void getLessonEndResult() {
        // 停止上课
        socketIO.on("dHC.resTeaExitRoom", new SocketIO.SocketIOListener() {
            @Override
            public void callback(Object data) {
                Log.e(getClass().toString(), "停止上课");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManagerFactory.alertManager().showDialog(new AlertDialog(StudyInRoomInitActivity.this, "课程结束，请退出")
                                .setButton(null, StudyInRoomInitActivity.this)
                                .setCancelable(false));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ok id is handled like back: both close the screen.
            case R.id.ok:
                finish();
                break;
            case R.id.ib_action_back:
                finish();
                break;
            case R.id.camera:
                // Starts photo capture; the results come back through onActivityResult.
                BitmapUtil.getBitmapFromCamera(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 crops the camera file and code 0 crops a picked image from its content
        // Uri. Code 2 means the cropped image is ready to upload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            BitmapUtil.startPhotoZoom(BitmapUtil.CAMERA, this);
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    BitmapUtil.startPhotoZoom(BitmapUtil.getPath(this, uri), this);
                }

            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ViewUtils.showWaitDialog(this);
            // Fetches an upload token and key before uploading. The wait dialog stays up until
            // upload and measurement finish, or until a failure path hides it.
            UserInfoManager.getQiNiuYunInfo(new NetworkManager.DefaultResponseListener() {
                @Override
                public void onDataResponse(JSONObject data) {
                    if (data != null) {
                        // Both values are kept in fields because uploadToQiniu reads them rather
                        // than taking them as parameters.
                        uploadToken = data.getString("uploadToken");
                        key = data.getString("key");
                        // The cropped file is reloaded scaled down. A null bitmap ends the flow
                        // with only the dialog hidden.
                        Bitmap bm = BitmapUtil.getSmallBitmap(BitmapUtil.IMAGE_FILE_LOCATION);
                        if (bm != null) {
                            uploadToQiniu(BitmapUtil.Bitmap2Bytes(bm));
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.hideWaitDialog();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onUIResponse(JSONObject data) {

                }

                @Override
                public void onFailResponse(JSONObject response) {
                    ViewUtils.hideWaitDialog();
                }
            }, this);

        }
        // Always delegates to the superclass, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter whose view type picks message alignment during measurement.
     */
    private ChatMessageAdapter adapter;
    /**
     * Off-screen WebView for the message being measured; non-null means a measurement is running,
     * which makes it a one-at-a-time lock.
     */
    private com.braravik.LearningCenter.main.view.WebView webView;
    /**
     * Index of the next message to measure; every entry below it already has its height set.
     */
    private int currentPosition;
    private String key, uploadToken;

    /**
     * Uploads the JPEG or PNG bytes with the fetched key and token. On success it sends an img tag
     * pointing at the stored key as an ordinary chat message.
     */
    private void uploadToQiniu(byte[] data) {
        UploadManager uploadManager = new UploadManager();
        // No extra upload options are used, so the SDK defaults apply.
        UploadOptions uploadOptions = null;
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                // 上传失败时没有返回内容
                if (response == null) {
                    ViewUtils.hideWaitDialog();
                    return;
                }
                try {
                    String imgUrl = "http://images.example/" + response.get("key").toString();
                    sendMessage("<img class=\"input-img\" src=\"" + imgUrl + "\">");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        uploadManager.put(data, key, uploadToken, upCompletionHandler, uploadOptions);
    }

    /**
     * Resuming re-runs measurement, which picks up any message whose measurement was discarded
     * while the screen was not resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        measureWebSize();
    }

    /**
     * Measures one message per call by loading its HTML into a hidden WebView. onPageFinished
     * records the height and calls back here for the next index.
     */
    private void measureWebSize() {
        // Runs only when idle and unmeasured entries remain. With three messages and
        // currentPosition 3 it does nothing; with currentPosition 1 it measures index 1.
        if (webView == null && currentPosition <= messages.size() - 1) {
            webView = new com.braravik.LearningCenter.main.view.WebView(this);
            // Width is the screen width minus 148 dp, so the measured height matches the narrower
            // bubble width rather than the full screen.
            webView.setLayoutParams(new ViewGroup.LayoutParams(Application.instance().getScreenSize()[0] - Application.instance().dip2px(148), ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.setWebViewClient(webViewClient);
            // Invisible but attached to the content root, so it is laid out and gets a real
            // content height without being seen.
            webView.setVisibility(View.INVISIBLE);
            ((ViewGroup) getWindow().findViewById(android.R.id.content)).addView(webView);
            // View type 0 renders as "alignRight" and every other type as "alignLeft", keeping the
            // measured layout in line with the displayed one.
            String align = adapter.getItemViewType(currentPosition) == 0 ? "alignRight" : "alignLeft";
            String html = ChatUtils.chatForH5(ChatUtils.getHtmlWithoutFace(messages.get(currentPosition).getContent()), align);
            // Records isResume at start; the height is kept only if the activity was resumed both
            // when measuring started and when it finished.
            webView.setTag(isResume);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Completes one measurement step: stores the height, tears down the WebView, and either
     * continues or refreshes the list.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // Waits 250 ms after load before reading getContentHeight, giving the page time to lay
            // out.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(getClass().toString(), view.getContentHeight() + "---" + currentPosition);
                            // A WebView that is no longer the current one belongs to a round
                            // started before a reconnect.
                            if (view != webView) {
                                // 重连后开始了新一轮测量，旧的WebView只需移除
                                ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(view);
                                view.destroy();
                                return;
                            }
                            // The index is compared with the live size, so a message added during
                            // measurement turns this into the continue branch.
                            if (currentPosition == messages.size() - 1) {
                                if ((Boolean) webView.getTag() && isResume) {
                                    final Message msg = messages.get(currentPosition);
                                    // getContentHeight is converted with dip2px before being
                                    // stored on the Message for the adapter to use.
                                    msg.setHeight(Application.instance().dip2px(view.getContentHeight()));
                                    currentPosition++;
                                    ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                    webView.removeAllViews();
                                    webView.destroy();
                                    webView = null;
                                    // The list is refreshed only after the last entry is measured,
                                    // then scrolled to the bottom, and the wait dialog is hidden.
                                    StudyInRoomInitActivity.this.adapter.notifyDataSetChanged();
                                    listView.setSelection(listView.getCount() - 1);
                                    lastVisiblePosition = listView.getCount() - 1;
                                    ViewUtils.hideWaitDialog();
                                } else {
                                    ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                    webView.removeAllViews();
                                    webView.destroy();
                                    webView = null;
                                }
                            } else {
                                if ((Boolean) webView.getTag() && isResume) {
                                    final Message msg = messages.get(currentPosition);
                                    msg.setHeight(Application.instance().dip2px(view.getContentHeight()));
                                    currentPosition++;
                                    ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                    webView.removeAllViews();
                                    webView.destroy();
                                    webView = null;
                                    // Moves straight to the next message. For example, with five
                                    // messages this chains indexes 0 to 4 and refreshes the
                                    // adapter once, at index 4.
                                    measureWebSize();
                                } else {
                                    ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(webView);
                                    webView.removeAllViews();
                                    webView.destroy();
                                    webView = null;
                                }
                            }
                        }
                    });
                }
            }, 250);
        }
    };

}
