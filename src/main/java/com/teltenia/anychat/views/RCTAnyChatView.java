/*
 * Shows a two-party video call as one full-size surface plus a small corner surface, and the two
 * swap places on tap. initAnyChat parses the session data and then, on the view's handler, creates
 * the SDK core and connects. Success in each SDK callback starts the next step in the order
 * connect, login, enter room, while the online-user and room-membership callbacks fill the two
 * user slots. refreshSurface re-parents both surfaces and rebinds the occupied slots after layout,
 * tap or visibility changes, and destroy leaves the room and releases the core.
 */
package com.teltenia.anychat.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.teltenia.anychat.R;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;

public class RCTAnyChatView extends RelativeLayout implements View.OnClickListener, AnyChatBaseEvent {
    private AnyChatCoreSDK core;
    private RelativeLayout layout_big, layout_small;
    private SurfaceView surface0, surface1;
    private Handler handler;
    private int roomId;
    private String mUserId;
    private boolean isVideo, switched, muteLocal, audioEnable;
    /**
     * Two display slots: slot 0 feeds surface0 and slot 1 feeds surface1. Each entry is a user id,
     * -1 for the local user, or null when the slot is free.
     */
    private Integer[] users = new Integer[2];

    public RCTAnyChatView(Context context) {
        super(context);
        initView(context);
        // The Handler is bound to the looper of the thread that constructs the view; initAnyChat
        // and onVisibilityChanged post their work to it.
        handler = new Handler();
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_anychat, this);
        layout_big = findViewById(R.id.layout_big);
        layout_small = findViewById(R.id.layout_small);
        layout_small.setOnClickListener(this);
        surface0 = findViewById(R.id.surface0);
        surface0.setZOrderOnTop(true);
        surface0.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surface1 = findViewById(R.id.surface1);
        surface1.setZOrderOnTop(true);
        surface1.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public void setMuteLocal(boolean mute) {
        Log.d("RCTAnyChatView", String.format("setMuteLocal %b", mute));
        muteLocal = mute;
        // slot 0 holds the local user (-1) unless it is muted; remote users keep their slots, and
        // one that took slot 0 while muted moves to slot 1 (when free) as surface0 goes back to
        // the local user
        if (mute && users[0] != null && users[0] == -1) {
            users[0] = null;
        } else if (!mute && (users[0] == null || users[0] != -1)) {
            Integer remote = users[0];
            users[0] = -1;
            if (remote != null) {
                setSurfaceVideo(surface0, -1);
                addUser(remote);
            }
        }
        if (core != null) {
            // Passes 0 when muted and 1 otherwise to the speak and camera controls for the local
            // id -1. Before a core exists only the slot change happens, and login, initAnyChat and
            // the enter-room callback read muteLocal later.
            core.UserSpeakControl(-1, mute ? 0 : 1);
            core.UserCameraControl(-1, mute ? 0 : 1);
        }
    }

    public void setAudioEnable(boolean enable) {
        Log.d("RCTAnyChatView", String.format("setAudioEnable %b", enable));
        audioEnable = enable;
        if (core != null) {
            // Applies to every occupied slot, so the local user (-1) in slot 0 has its speaking
            // switched along with the remote users.
            for (Integer user : users) {
                if (user != null) {
                    core.UserSpeakControl(user, enable ? 1 : 0);
                }
            }
        }
    }

    public void initAnyChat(JSONObject data) {
        destroy();
        // A cleared data prop only ends the session.
        if (data == null)
            return;
        // The work runs later on the handler's thread. initData runs before initCore, so mUserId
        // and roomId are set before Connect, and its callbacks log in with mUserId and then enter
        // roomId.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initData(data);
                initCore();
                AnyChatCoreSDK.SetSDKOptionInt(92, 1);
                AnyChatCoreSDK.SetSDKOptionInt(98, 1);
                AnyChatCoreSDK.SetSDKOptionInt(85, 0);
                core.AudioSetVolume(0, 80);
                core.AudioSetVolume(1, 80);

                if (!muteLocal) {
                    AnyChatCoreSDK.mCameraHelper.SetContext(getContext());
                    AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
                }
                refreshSurface();
            }
        });
    }

    public void destroy() {
        Log.d("RCTAnyChatView", "destroy");
        if (core != null) {
            core.LeaveRoom(-1);
            core.Logout();
            core.Release();
        }
        // Fresh slots: slot 0 is reserved for the local user unless muted. Remote users then fill
        // slot 1, or start at slot 0 when the local user is muted.
        users = new Integer[2];
        if (!muteLocal)
            users[0] = -1;
    }

    private void initData(JSONObject data) {
        Log.d("RCTAnyChatView", String.format("initCore data %s", data.toJSONString()));
        // Expects {"status": ..., "data": {"userId": ..., "finalRoomIdInt": ...}}. A status of "2"
        // turns video on; any other or missing value leaves it off.
        isVideo = "2".equals(data.getString("status"));
        JSONObject obj = data.getJSONObject("data");
        mUserId = obj.getString("userId");
        // A missing data object throws NullPointerException, and a missing or non-numeric room id
        // throws NumberFormatException. Either one is thrown inside the posted runnable, before
        // the core is created.
        roomId = Integer.parseInt(obj.getString("finalRoomIdInt"));
    }

    private void initCore() {
        core = AnyChatCoreSDK.getInstance(getContext());
        core.SetBaseEvent(this);
        core.InitSDK(Build.VERSION.SDK_INT, 0);
        core.mSensorHelper.InitSensor(getContext());
        String license = "YOUR_ANYCHAT_APP_ID";
        AnyChatCoreSDK.SetSDKOptionString(300, license);
        AnyChatCoreSDK.SetSDKOptionInt(54, 0);
        core.Connect("cloud.anychat.cn", 8906);
    }

    private void setSurfaceVideo(SurfaceView surface, int uid) {
        if (uid == -1) {
            // The local user (-1) is drawn through the camera helper registered as a surface
            // callback: it is added when video is on and removed otherwise. A remote user gets a
            // video-helper binding on the surface's holder instead.
            if (isVideo)
                surface.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
            else surface.getHolder().removeCallback(AnyChatCoreSDK.mCameraHelper);
        } else {
            int index = core.mVideoHelper.bindVideo(surface.getHolder());
            core.mVideoHelper.SetVideoUser(index, uid);
        }
        // Requires a core. Each bound user, including the local one, gets speaking from
        // audioEnable and camera from isVideo.
        core.UserSpeakControl(uid, audioEnable ? 1 : 0);
        core.UserCameraControl(uid, isVideo ? 1 : 0);
    }

    private void addUser(int uid) {
        // Clients log in as userId + "_" + muteLocal, so a name containing _true belongs to a
        // muted client (for example 42_true) and gets no slot.
        if (!core.GetUserName(uid).contains("_true")) {
            for (Integer user : users) {
                if (user != null && user == uid)
                    return;
            }
            // Takes the first free slot and binds its surface; if both slots are taken the user is
            // not shown. Duplicate ids return early above, so repeated online-user lists do no
            // harm.
            for (int i = 0; i < users.length; i++) {
                if (users[i] == null) {
                    users[i] = uid;
                    if (i == 0)
                        setSurfaceVideo(surface0, uid);
                    else if (i == 1)
                        setSurfaceVideo(surface1, uid);
                    break;
                }
            }
        }
    }

    private void removeUser(int uid) {
        // Frees the first slot holding uid so a later addUser can reuse it; no surface is rebound
        // here.
        for (int i = 0; i < users.length; i++) {
            if (users[i] != null && users[i] == uid) {
                users[i] = null;
                break;
            }
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Log.i("RCTAnyChatView", String.format("OnAnyChatConnectMessage bSuccess %b", bSuccess));
        if (bSuccess) {
            // On success logs in as mUserId plus the mute flag, for example 42_false. The login
            // callback then enters roomId.
            core.Login(mUserId + "_" + muteLocal, null);
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Log.i("RCTAnyChatView", String.format("OnAnyChatLoginMessage uid %d dwErrorCode %d", dwUserId, dwErrorCode));
        if (dwErrorCode == 0) {
            core.EnterRoom(roomId, null);
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.i("RCTAnyChatView", String.format("OnAnyChatEnterRoomMessage dwRoomId %d dwErrorCode %d", dwRoomId, dwErrorCode));
        // Once in the room, binds the local camera to surface0 unless muted; a muted client leaves
        // slot 0 for a remote user.
        if (dwErrorCode == 0) {
            if (!muteLocal)
                setSurfaceVideo(surface0, -1);
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        int[] ids = core.GetOnlineUser();
        for (int uid : ids) {
            Log.i("RCTAnyChatView", String.format("OnAnyChatOnlineUserMessage uid %d", uid));
            addUser(uid);
        }
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.i("RCTAnyChatView", String.format("OnAnyChatUserAtRoomMessage uid %d bEnter %b", dwUserId, bEnter));
        if (bEnter) {
            addUser(dwUserId);
        } else {
            removeUser(dwUserId);
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

    }

    private void refreshSurface() {
        layout_big.removeAllViews();
        layout_small.removeAllViews();
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // The corner size is 40% of the shorter side. For example, a 1080x1920 view gives 432, so
        // the small layout spans 648,1488 to 1080,1920.
        int size = (int) (Math.min(width, height) * 0.4f);
        layout_small.layout(width - size, height - size, width, height);

        // When switched, slot 0's surface fills the view and slot 1's sits in the corner;
        // unswitched is the reverse.
        if (switched) {
            layout_big.addView(surface0);
            surface0.layout(0, 0, width, height);

            layout_small.addView(surface1);
            surface1.layout(0, 0, size, size);
            surface1.setZOrderOnTop(true);
        } else {
            layout_big.addView(surface1);
            surface1.layout(0, 0, width, height);

            layout_small.addView(surface0);
            surface0.layout(0, 0, size, size);
            surface0.setZOrderOnTop(true);
        }

        // Rebinds every occupied slot after the surfaces move between layouts, once the session
        // core exists.
        for (int i = 0; i < users.length; i++) {
            if (users[i] != null && core != null) {
                if (i == 0)
                    setSurfaceVideo(surface0, users[i]);
                else if (i == 1)
                    setSurfaceVideo(surface1, users[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only layout_small listens for clicks, so tapping the corner swaps the two surfaces.
        switched = !switched;
        refreshSurface();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before the session starts, core is null and refreshSurface binds no slot. Any exception is
        // swallowed so layout completes.
        try {
            refreshSurface();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the view leaves the window, destroy runs on a new thread rather than on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                destroy();
            }
        }.start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Once the view is visible again, the surfaces are re-laid out and rebound after a
            // 1000 ms delay on the handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSurface();
                }
            }, 1000);
        }
    }
}
