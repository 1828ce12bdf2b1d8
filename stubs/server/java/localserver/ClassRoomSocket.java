/*
 * The local server's classroom socket.io endpoint (netty-socketio) on 127.0.0.1:10010, the port the app's SocketIO
 * names. Requests come on the "onData" event as {type, code, data} (an object or its JSON text); replies go out on
 * "onData" as {type, code: "res..." for "req...", result}, or {type, code: "0", result: reason} for a bad request.
 * Each lesson's room is kept under "classRooms" {lessonPlanId, teacherId, teacherInClass, chatRecords[{userId,
 * content}]}; the teacher is in class while the lesson runs (its plan times, see LessonRoutes) and has not left.
 * A teacher's client enters with dHC.reqTeaInClassRoom {lessonPlanId} and leaves with dHC.reqTeaExitRoom.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Date;

class ClassRoomSocket {

    static final int PORT = 10010;

    private final LocalServer server;
    private SocketIOServer socket;

    ClassRoomSocket(LocalServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:10010; while another process holds it, waits up to 30 s, then fails clearly. */
    void start() {
        for (long deadline = System.currentTimeMillis() + 30000; ; sleep(100)) {
            if (free()) {
                try {
                    socket = endpoint();
                    socket.start();
                    return;
                } catch (Exception e) {
                    stop();
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("socket.io port " + PORT + " on 127.0.0.1 is taken (another local server running?)");
            }
        }
    }

    /** Closes the port before it returns; netty's threads end in the background (they wait a quiet period). */
    void stop() {
        if (socket != null) {
            new Thread(socket::stop, "class-room-socket-stop").start();
            socket = null;
            for (int i = 0; i < 50 && !free(); i++) {
                sleep(100);
            }
        }
    }

    private SocketIOServer endpoint() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        config.setBossThreads(1);
        config.setWorkerThreads(1);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer socket = new SocketIOServer(config);
        socket.addEventListener("onData", Object.class, (client, payload, ack) -> {
            JSONObject request = payload instanceof String ? JSON.parseObject((String) payload) : (JSONObject) JSON.toJSON(payload);
            synchronized (server) {
                onData(client, request);
            }
        });
        socket.addDisconnectListener(client -> {
            synchronized (server) {
                if (client.has("teacher")) {
                    leave(client, "onClose", "resPleaseSaveClass");
                }
            }
        });
        return socket;
    }

    private static boolean free() {
        try (ServerSocket probe = new ServerSocket()) {
            probe.setReuseAddress(true);
            probe.bind(new InetSocketAddress("127.0.0.1", PORT));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void onData(SocketIOClient client, JSONObject request) {
        String type = request.getString("type"), code = request.getString("code");
        JSONObject data = request.getJSONObject("data");
        String event = type + "." + code;
        JSONObject room = client.has("lessonPlanId") ? room(client.get("lessonPlanId")) : null;
        if ("uC.reqAppUserInClassRoom".equals(event)) {
            enterAsStudent(client, data == null ? new JSONObject() : data);
        } else if ("dHC.reqTeaInClassRoom".equals(event)) {
            JSONObject lesson = lesson(data == null ? null : data.getString("lessonPlanId"));
            if (lesson == null) {
                error(client, type, "没有这节课");
                return;
            }
            room = room(lesson.getString("lessonPlanId"));
            room.put("teacherInClass", true);
            client.set("lessonPlanId", lesson.getString("lessonPlanId"));
            client.set("userId", room.getIntValue("teacherId"));
            client.set("teacher", true);
            client.joinRoom(lesson.getString("lessonPlanId"));
            reply(client, type, code, true);
        } else if (room == null) {
            error(client, type, "还未进入课堂");
        } else if ("dHC.reqAppGetChatRecord".equals(event)) {
            reply(client, type, code, room.getJSONArray("chatRecords"));
        } else if ("mFC.reqChatMessages".equals(event) && data != null && data.getString("content") != null) {
            // stored and relayed to the others in the room; the sender shows its own message
            JSONObject message = new JSONObject(true);
            message.put("userId", client.get("userId"));
            message.put("content", data.getString("content"));
            room.getJSONArray("chatRecords").add(message);
            client.getNamespace().getRoomOperations(room.getString("lessonPlanId")).sendEvent("onData", client, envelope(type, "resChatMessages", message));
        } else if ("dHC.reqTeaExitRoom".equals(event) && client.has("teacher")) {
            leave(client, "dHC", "resTeaExitRoom");
        } else {
            error(client, type, "不支持的请求 " + event);
        }
    }

    /** A student enters when the lesson is the user's, runs now, and its teacher is in class; then the quiz is ready. */
    private void enterAsStudent(SocketIOClient client, JSONObject data) {
        JSONObject user = null;
        for (Object o : server.list("users")) {
            if (data.getString("tokenCode") != null && data.getString("tokenCode").equals(((JSONObject) o).getString("tokenCode"))) {
                user = (JSONObject) o;
            }
        }
        if (user == null) {
            error(client, "uC", "登录已失效");
            return;
        }
        JSONObject lesson = lesson(data.getString("lessonPlanId"));
        String now = LessonRoutes.TIME.format(new Date());
        boolean inClass = lesson != null && user.getString("userId").equals(lesson.getString("userId"))
                && lesson.getString("planStartTime").compareTo(now) <= 0 && lesson.getString("planEndTime").compareTo(now) > 0
                && room(lesson.getString("lessonPlanId")).getBooleanValue("teacherInClass");
        reply(client, "uC", "reqAppUserInClassRoom", inClass);
        if (inClass) {
            client.set("lessonPlanId", lesson.getString("lessonPlanId"));
            client.set("userId", user.getIntValue("userId"));
            client.joinRoom(lesson.getString("lessonPlanId"));
            reply(client, "dHC", "reqSaveQuizInfoAfterAppInRoom", true);
        }
    }

    /** The teacher leaves (or the teacher's connection closes): the others in the room are told. */
    private void leave(SocketIOClient client, String type, String code) {
        String lessonPlanId = client.get("lessonPlanId");
        room(lessonPlanId).put("teacherInClass", false);
        client.del("teacher");
        client.getNamespace().getRoomOperations(lessonPlanId).sendEvent("onData", client, envelope(type, code, true));
        client.leaveRoom(lessonPlanId);
    }

    private JSONObject lesson(String lessonPlanId) {
        for (Object o : server.list("lessonPlans")) {
            if (((JSONObject) o).getString("lessonPlanId").equals(lessonPlanId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The lesson's room, made on first use (its teacher is in class while the lesson runs). */
    private JSONObject room(String lessonPlanId) {
        if (server.data.getJSONArray("classRooms") == null) {
            server.data.put("classRooms", new JSONArray());
        }
        for (Object o : server.list("classRooms")) {
            if (((JSONObject) o).getString("lessonPlanId").equals(lessonPlanId)) {
                return (JSONObject) o;
            }
        }
        JSONObject room = new JSONObject(true);
        room.put("lessonPlanId", Integer.valueOf(lessonPlanId));
        room.put("teacherInClass", true);
        room.put("chatRecords", new JSONArray());
        server.list("classRooms").add(room);
        return room;
    }

    private static JSONObject envelope(String type, String code, Object result) {
        JSONObject reply = new JSONObject(true);
        reply.put("type", type);
        reply.put("code", code);
        reply.put("result", result);
        return reply;
    }

    private static void reply(SocketIOClient client, String type, String requestCode, Object result) {
        client.sendEvent("onData", envelope(type, requestCode.replaceFirst("^req", "res"), result));
    }

    private static void error(SocketIOClient client, String type, String reason) {
        client.sendEvent("onData", envelope(type, "0", reason));
    }
}
