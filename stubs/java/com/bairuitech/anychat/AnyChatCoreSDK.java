// Stand-in for AnyChat's AnyChatCoreSDK (com.bairuitech.anychat): the audio/video room client, a device and
// service that no served package runs here. It plays a room on this machine: Connect, Login and EnterRoom
// succeed and report back on the main thread like the service; remoteUserEnters lets a peer come in. It records
// what it was asked (options, user, room, speak/camera control, volumes, leave/logout/release) so a test
// can print it.
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnyChatCoreSDK {

    private static AnyChatCoreSDK instance;

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    /** SDK options set so far (option id -> value). */
    public static final Map<Integer, Object> options = new LinkedHashMap<Integer, Object>();

    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent event;
    private int nextUserId = 1001;

    public String host;
    public int port;
    public String userName;
    public int userId;
    /** The room entered, -1 when in none. */
    public int roomId = -1;
    public boolean released, loggedOut;
    /** Speak / camera state per user id (-1 = the local user), 1 on, 0 off. */
    public final Map<Integer, Integer> speak = new LinkedHashMap<Integer, Integer>();
    public final Map<Integer, Integer> camera = new LinkedHashMap<Integer, Integer>();
    /** Volume per device (0 = playback, 1 = record). */
    public final Map<Integer, Integer> volumes = new LinkedHashMap<Integer, Integer>();
    /** Other users in the room: id -> login name. */
    public final Map<Integer, String> roomUsers = new LinkedHashMap<Integer, String>();

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public static int SetSDKOptionString(int optname, String value) {
        options.put(optname, value);
        return 0;
    }

    public static int SetSDKOptionInt(int optname, int value) {
        options.put(optname, value);
        return 0;
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        this.event = event;
    }

    /** Starts a fresh session. */
    public int InitSDK(int osver, int flags) {
        released = false;
        loggedOut = false;
        roomId = -1;
        userName = null;
        speak.clear();
        camera.clear();
        roomUsers.clear();
        return 0;
    }

    public int Connect(String host, int port) {
        this.host = host;
        this.port = port;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                event.OnAnyChatConnectMessage(true);
            }
        });
        return 0;
    }

    public int Login(String userName, String password) {
        this.userName = userName;
        userId = nextUserId++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                event.OnAnyChatLoginMessage(userId, 0);
            }
        });
        return 0;
    }

    public int EnterRoom(final int roomId, String password) {
        this.roomId = roomId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                event.OnAnyChatEnterRoomMessage(roomId, 0);
                event.OnAnyChatOnlineUserMessage(roomUsers.size(), roomId);
            }
        });
        return 0;
    }

    /** A peer with this login name enters the room the local user is in. */
    public void remoteUserEnters(final int uid, String name) {
        roomUsers.put(uid, name);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                event.OnAnyChatUserAtRoomMessage(uid, true);
            }
        });
    }

    public int[] GetOnlineUser() {
        int[] ids = new int[roomUsers.size()];
        int i = 0;
        for (Integer uid : roomUsers.keySet()) {
            ids[i++] = uid;
        }
        return ids;
    }

    public String GetUserName(int uid) {
        if (uid == -1 || uid == userId) {
            return userName;
        }
        String name = roomUsers.get(uid);
        return name == null ? "" : name;
    }

    public int LeaveRoom(int roomId) {
        this.roomId = -1;
        return 0;
    }

    public int Logout() {
        loggedOut = true;
        return 0;
    }

    public void Release() {
        released = true;
    }

    public int UserSpeakControl(int userId, int open) {
        speak.put(userId, open);
        return 0;
    }

    public int UserCameraControl(int userId, int open) {
        camera.put(userId, open);
        return 0;
    }

    public int AudioSetVolume(int device, int volume) {
        volumes.put(device, volume);
        return 0;
    }

    @Override
    public String toString() {
        return "AnyChatCoreSDK{host=" + host + ":" + port + ", user=" + userName + ", room=" + roomId
                + ", speak=" + speak + ", camera=" + camera + ", volumes=" + volumes
                + ", videoUsers=" + mVideoHelper.users + ", capture=" + mCameraHelper.capture
                + ", loggedOut=" + loggedOut + ", released=" + released + ", options=" + options + "}";
    }
}
