/*
 * Tests the in-class chat screen against a local server that runs class rooms, with a second
 * socket client acting as the teacher. `open` builds the room screen for a lesson from the
 * server's lesson plans. `waitForMessages` polls until the chat list holds and shows the expected
 * messages, replaying page-finished events on the hidden WebViews the screen uses to measure
 * messages, since no HTML is rendered. `teacherEnters` connects the teacher and records every
 * "onData" payload it receives, so tests can check what the student's screen sent. The tests then
 * read the server's room records to confirm that messages, photos and teacher exits were stored.
 */
package com.braravik.LearningCenter.assistStudy;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.assistStudy.data.Message;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudyInRoomTest extends AppTestCase {

    /**
     * Kept so `leave` can pause, stop and destroy the screen after each test.
     */
    private ActivityController<StudyInRoomInitActivity> controller;
    private Socket teacher;
    /** What the teacher's client received on "onData". */
    private final List<String> teacherGot = new CopyOnWriteArrayList<String>();
    /**
     * Compares views by identity, so each measuring WebView has its page load played only once,
     * however often the poll runs.
     */
    private final Set<android.webkit.WebView> measured = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    @Before
    public void login() {
        // Rooms must be running before any screen connects; then the first server user is stored
        // as both the account and the user details.
        server.startClassRooms();
        storeAccount("13800000001");
        DataManagerFactory.localManager().setUser(server.list("users").getJSONObject(0));
    }

    @After
    public void leave() {
        // Tests that finish the screen themselves set `controller` to a new screen afterwards or
        // destroy it, so this tears down whichever screen is current.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (teacher != null) {
            teacher.disconnect();
        }
    }

    /** Opens the room of a lesson, as the "in class" bar of MainActivity (which has stored the user's details) does. */
    private StudyInRoomInitActivity open(int lessonPlanId) {
        // Takes the last lesson plan with a matching id. If none matches, the intent carries a
        // null lesson.
        LessonPlan lesson = null;
        for (Object o : server.list("lessonPlans")) {
            if (((JSONObject) o).getIntValue("lessonPlanId") == lessonPlanId) {
                lesson = JSON.toJavaObject((JSONObject) o, LessonPlan.class);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyInRoomInitActivity.class).putExtra("data", lesson);
        controller = Robolectric.buildActivity(StudyInRoomInitActivity.class, intent).setup();
        return controller.get();
    }

    /** Plays the page loads the measuring WebViews wait for (Robolectric renders no HTML). */
    private void finishPageLoads(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Looks only at the direct children of the content root, which is where the measuring
        // WebViews are added.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // `add` returns false for a WebView already handled, so `onPageFinished` fires once
            // per view.
            if (child instanceof WebView && measured.add((WebView) child)) {
                shadowOf((WebView) child).getWebViewClient().onPageFinished((WebView) child, null);
            }
        }
    }

    /** Waits until the chat list shows n messages, all measured. */
    private List<Message> waitForMessages(StudyInRoomInitActivity activity, int n) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> {
            finishPageLoads(activity);
            // Passes only when the adapter holds n items, the list shows n rows and no wait dialog
            // is up, so every message has been measured and laid out.
            return list.getAdapter().getCount() == n && list.getChildCount() == n && !DataManagerFactory.alertManager().isWaitDialogShowing();
        });
        List<Message> shown = new java.util.ArrayList<Message>();
        for (int i = 0; i < n; i++) {
            shown.add((Message) list.getAdapter().getItem(i));
        }
        return shown;
    }

    private Socket teacherEnters(int lessonPlanId) throws Exception {
        // A forced new connection keeps the teacher separate from the app's own socket. With
        // reconnection off, a `disconnect` in a test stays final.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        teacher = IO.socket("http://127.0.0.1:10010", options);
        teacher.on("onData", args -> teacherGot.add(args[0].toString()));
        teacher.connect();
        teacher.emit("onData", new org.json.JSONObject("{type:'dHC',code:'reqTeaInClassRoom',data:{lessonPlanId:" + lessonPlanId + "}}"));
        // Returns only after the server confirms the teacher is in the room, so a screen opened
        // next finds the teacher present.
        waitFor(() -> teacherGot.contains("{\"type\":\"dHC\",\"code\":\"resTeaInClassRoom\",\"result\":true}"));
        return teacher;
    }

    /**
     * Returns the first class room for the lesson, or null if there is none.
     */
    private JSONObject room(int lessonPlanId) {
        for (Object o : server.list("classRooms")) {
            if (((JSONObject) o).getIntValue("lessonPlanId") == lessonPlanId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void enteringWithTeacherInClassLoadsChatRecord() throws Exception {
        StudyInRoomInitActivity activity = open(103);
        List<Message> shown = waitForMessages(activity, 2);
        assertEquals("同学们好，今天我们复习等差数列的通项公式。", shown.get(0).getContent());
        assertEquals("老师好！", shown.get(1).getContent());
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The first record, from another user, uses view type 1. The second, the student's own,
        // uses type 0.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        WebView bubble = (WebView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.chat_layout)).getChildAt(0);
        String html = shadowOf(bubble).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<div class=\"alignLeft\">") && html.contains("同学们好，今天我们复习等差数列的通项公式。"));
        // Text shown anywhere in the window must include the lesson's subject.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("数列"));
    }

    @Test
    public void lessonNotInClassOrUnknownLoginIsRefused() throws Exception {
        // Lesson 104 is not in class, so entering is refused with a dialog, and its OK button
        // finishes the screen.
        StudyInRoomInitActivity activity = open(104);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("请确认"));
        assertEquals("请确认您和老师都已正常进入PC上课后重试\n好的", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Changing the server's token leaves the stored one outdated, so the next entry fails with
        // a connection error and loads no messages.
        server.list("users").getJSONObject(0).put("tokenCode", "token-of-a-later-login");
        StudyInRoomInitActivity second = open(103);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("服务器连接异常"));
        assertEquals(0, ((ListView) second.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void sentMessageReachesRoomAndTeacherMessageAppears() throws Exception {
        teacherEnters(103);
        StudyInRoomInitActivity activity = open(103);
        waitForMessages(activity, 2);
        EditText edit = (EditText) activity.findViewById(R.id.edit);
        edit.setText("公差是 3 吗？");
        // The send action on the keyboard is what posts the message.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("公差是 3 吗？", waitForMessages(activity, 3).get(2).getContent());
        // The teacher receives the message with the student's user id 1, and the input box is then
        // cleared.
        waitFor(() -> teacherGot.contains("{\"type\":\"mFC\",\"code\":\"resChatMessages\",\"result\":{\"userId\":1,\"content\":\"公差是 3 吗？\"}}"));
        assertEquals("", edit.getText().toString());

        teacher.emit("onData", "{\"type\":\"mFC\",\"code\":\"reqChatMessages\",\"data\":{\"userId\":901,\"content\":\"对，d = 3。\"}}");
        Message got = waitForMessages(activity, 4).get(3);
        assertEquals("对，d = 3。", got.getContent());
        assertEquals(901, got.getUserId());
        // The teacher's message comes from user 901 and is drawn with the other-user view type.
        // The server's room now holds four records.
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getItemViewType(3));
        assertEquals(4, room(103).getJSONArray("chatRecords").size());
        assertEquals("对，d = 3。", room(103).getJSONArray("chatRecords").getJSONObject(3).getString("content"));
    }

    @Test
    public void croppedPhotoIsUploadedAndSentAsImage() throws Exception {
        teacherEnters(103);
        StudyInRoomInitActivity activity = open(103);
        waitForMessages(activity, 2);
        takePhoto(activity);

        String sent = waitForMessages(activity, 3).get(2).getContent();
        assertTrue(sent, sent.matches("<img class=\"input-img\" src=\"http://images.example/upload/[-0-9a-f]+\\.jpg\">"));
        // Cuts the key out of the image tag: for a src ending in "upload/ab-1.jpg" followed by the
        // closing quote and bracket, dropping the last two characters leaves "upload/ab-1.jpg".
        String key = sent.substring(sent.indexOf("upload/"), sent.length() - 2);
        // The uploaded file must exist, with content, under the cache directory at the key's path.
        assertTrue(new File(new File(com.braravik.LearningCenter.util.CacheDirProvider.getCacheDir(), "qiniu"), key).length() > 0);
        // Dropping the 7 characters of "upload/" leaves the file name, which the teacher's copy of
        // the message must contain.
        waitFor(() -> teacherGot.stream().anyMatch(m -> m.contains("resChatMessages") && m.contains(key.substring(7))));
        assertEquals(sent, room(103).getJSONArray("chatRecords").getJSONObject(2).getString("content"));
    }

    /** Takes a photo with the camera button and crops it, as the camera and crop screens would. */
    private void takePhoto(StudyInRoomInitActivity activity) throws Exception {
        // Android 15 hands a file:// output of the camera to the media scanner, which Robolectric lacks
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        // The camera button starts an activity for a result. The test answers it in place of a
        // real camera app.
        activity.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Writes a 40 by 40 solid-colour JPEG to the file the app reads the camera output from.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(BitmapUtil.IMAGE_FILE_LOCATION)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the photo is read from the file written above.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Approving the crop is what starts the upload.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void failedPhotoUploadHidesTheWaitDialogAndSendsNothing() throws Exception {
        StudyInRoomInitActivity activity = open(103);
        waitForMessages(activity, 2);
        // the upload store is a file, not a folder: the upload fails
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uploads-file");
        assertTrue(notAFolder.createNewFile());
        // Points the upload store at a plain file, so the upload fails. The `finally` clears the
        // property so later tests upload normally.
        System.setProperty("learningcenter.uploads", notAFolder.getPath());
        try {
            takePhoto(activity);
            // The wait dialog is already up when `takePhoto` returns, and must go away once the
            // upload fails.
            assertTrue(DataManagerFactory.alertManager().isWaitDialogShowing());
            waitFor(() -> !DataManagerFactory.alertManager().isWaitDialogShowing());
        } finally {
            System.clearProperty("learningcenter.uploads");
        }
        // Nothing was added to the list or to the room's record.
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(2, room(103).getJSONArray("chatRecords").size());
    }

    @Test
    public void emoticonsAfterOtherMarkupAreAllShownAsText() throws Exception {
        // A record holding markup followed by two emoticon images, added to the room before the
        // screen loads its chat record.
        JSONObject record = new JSONObject();
        record.put("userId", 901);
        record.put("content", "<span class=\"big\">看</span><img src=\"./assets/libs/face/1.gif\">和<img src=\"./assets/libs/face/2.gif\">");
        room(103).getJSONArray("chatRecords").add(record);
        StudyInRoomInitActivity activity = open(103);
        waitForMessages(activity, 3);
        ListView list = (ListView) activity.findViewById(R.id.list);
        WebView bubble = (WebView) ((ViewGroup) list.getChildAt(2).findViewById(R.id.chat_layout)).getChildAt(0);
        String html = shadowOf(bubble).getLastLoadDataWithBaseURL().data;
        // The span is kept as it is, while each emoticon image after it becomes " [表情] " text, so
        // both emoticons show as text.
        assertTrue(html, html.contains("<div class=\"chatcontent\"><span class=\"big\">看</span> [表情] 和 [表情] </div>"));
    }

    @Test
    public void socketErrorWhileAMessageIsMeasuredReconnectsOnce() throws Exception {
        teacherEnters(103);
        StudyInRoomInitActivity activity = open(103);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // the chat record has come; its first message is being measured in a hidden WebView
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof WebView);
        // Reads the screen's connection holder and its socket by reflection, then raises an error
        // on that socket.
        Object first = ReflectionHelpers.getField(activity, "socketIO");
        ((Socket) ReflectionHelpers.getField(first, "socket")).emit("error", "transport error");
        // A different holder object in the field means the screen has reconnected.
        waitFor(() -> ReflectionHelpers.getField(activity, "socketIO") != first);
        waitForMessages(activity, 2);
        // No measuring WebView from before the error may be left in the content root.
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof WebView);
        }

        // The teacher's message still arrives, so the new connection is live.
        teacher.emit("onData", "{\"type\":\"mFC\",\"code\":\"reqChatMessages\",\"data\":{\"userId\":901,\"content\":\"对，d = 3。\"}}");
        assertEquals("对，d = 3。", waitForMessages(activity, 3).get(2).getContent());
    }

    @Test
    public void teacherLeavingEndsTheLessonAndClosingConnectionIsTold() throws Exception {
        teacherEnters(103);
        StudyInRoomInitActivity activity = open(103);
        waitForMessages(activity, 2);
        // The teacher's exit request marks the room as no longer in class and shows the
        // end-of-lesson dialog.
        teacher.emit("onData", new org.json.JSONObject("{type:'dHC',code:'reqTeaExitRoom'}"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("课程结束，请退出"));
        assertFalse(room(103).getBooleanValue("teacherInClass"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Puts the room back in class and replaces the teacher's connection, so a second screen
        // can enter and see the teacher disconnect.
        room(103).put("teacherInClass", true);
        teacher.disconnect();
        teacherEnters(103);
        StudyInRoomInitActivity second = open(103);
        waitForMessages(second, 2);
        teacher.disconnect();
        // Dropping the teacher's connection shows the disconnection dialog, whose OK button
        // finishes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("您或老师已断开连接，请等候"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void failedConnectionOffersToReconnect() throws Exception {
        // The local `server` here is the address property and hides the inherited server field.
        String server = System.getProperty("learningcenter.server");
        // nothing listens on 127.0.0.2 (the endpoint binds 127.0.0.1 only)
        System.setProperty("learningcenter.server", server.replace("127.0.0.1", "127.0.0.2"));
        StudyInRoomInitActivity activity = open(103);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("聊天连接"));
        assertEquals("聊天连接失败,是否重连?\n退出\n重连", dialogText());
        // The address is restored before reconnect is pressed, so the retry reaches the running
        // server and loads both messages.
        System.setProperty("learningcenter.server", server);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitForMessages(activity, 2);
        assertFalse(activity.isFinishing());
    }

    /** Stands in for the platform's media scanner: a scanned file gets a content Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The Uri is built from the argument's hash code, so the same argument always gives
            // the same content Uri.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode())));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Every other operation does nothing and returns null or 0; only `call` is needed.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
