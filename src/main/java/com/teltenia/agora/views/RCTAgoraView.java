/*
 * Shows an Agora call in a layout with a full-size area and a small corner area, each holding one
 * of two renderer surfaces. initAgora first tears down any engine, then posts setup to the
 * handler: create the engine, apply options, create and place the surfaces, and join the channel.
 * The users array maps surface slots to uids and is kept current by the engine's event callbacks.
 * Tapping the small area swaps which surface is large. muteLocal and audioEnable are stored, so
 * they apply to the current engine and to any engine built later.
 */
package com.teltenia.agora.views;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltenia.agora.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class RCTAgoraView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout layout_big;
    private RelativeLayout layout_small;

    private RtcEngine engine;
    private Handler handler;
    private SurfaceView surface0,surface1;
    /**
     * When true, surface0 fills the big area and surface1 sits in the corner; when false, the
     * other way round.
     */
    private boolean switched;
    private boolean isVideo;

    private boolean muteLocal;
    private boolean audioEnable;
    /**
     * Slot i holds the uid rendered on surface i. null means the slot is free and 0 means the
     * local preview.
     */
    private Integer[] users = new Integer[2];

    /**
     * Engine callbacks that keep the users slots in step with remote video arriving, muting or
     * leaving.
     */
    private IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Log.i("RCTAgoraView",String.format("onFirstRemoteVideoDecoded uid %d",uid));
            // addUser ignores a uid that already holds a slot, so a repeat event for the same user
            // takes no second slot.
            addUser(uid);
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Log.i("RCTAgoraView",String.format("onUserJoined uid %d",uid));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.i("RCTAgoraView",String.format("onUserOffline uid %d",uid));
            removeUser(uid);
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            Log.i("RCTAgoraView",String.format("onUserEnableVideo uid %d enabled %b",uid,enabled));
            if(enabled){
                addUser(uid);
            }
            else{
                removeUser(uid);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Log.i("RCTAgoraView", String.format("onUserMuteVideo uid %d muted %b", uid, muted));
            if(muted){
                removeUser(uid);
            }
            else{
                // When a user unmutes, they go back into the first free slot, which may differ
                // from their old one.
                addUser(uid);
            }
        }
    };

    public RCTAgoraView(Context context) {
        super(context);
        initView(context);
        // Handler() binds to the constructing thread's looper; the posted engine setup and the
        // delayed refreshes run there.
        handler = new Handler();
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_agora,this);
        layout_big = (RelativeLayout) findViewById(R.id.layout_big);
        layout_small = (RelativeLayout) findViewById(R.id.layout_small);
        // Taps on the small area call onClick, which swaps the surfaces.
        layout_small.setOnClickListener(this);
    }
    
    public void setMuteLocal(boolean value){
        Log.d("RCTAgoraView",String.format("setMuteLocal %b",value));
        muteLocal = value;
        if(!muteLocal && (users[0] == null || users[0] != 0)){
            // Holding slot 0 for the local preview makes addUser put the first remote user on
            // surface1. During a call the local preview is bound now, and a remote user that took
            // slot 0 while muted moves to slot 1.
            Integer remote = users[0];
            users[0] = 0;
            if(engine != null){
                setSurfaceVideo(surface0,0);
                if(remote != null){
                    addUser(remote);
                }
            }
        }
        // Audio and video are muted or unmuted together, with one flag for both.
        if(engine != null){
            engine.muteLocalAudioStream(muteLocal);
            engine.muteLocalVideoStream(muteLocal);
        }
    }

    public void setAudioEnable(boolean value){
        Log.d("RCTAgoraView",String.format("setAudioEnable %b",value));
        audioEnable = value;
        if(engine != null){
            if(audioEnable){
                engine.enableAudio();
            }
            else{
                engine.disableAudio();
            }
        }
    }

    public void initAgora(final JSONObject data){
        // Teardown runs at once; engine creation is posted and happens later on the handler's
        // looper.
        destroy();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initEngine(data);
            }
        });
    }

    public void destroy(){
        Log.d("RCTAgoraView","destroy");
        if(engine != null){
            engine.leaveChannel();
        }
        // Static engine teardown, called even when no instance was created.
        RtcEngine.destroy();
        engine = null;
        // Fresh slots. Slot 0 is reserved for the local preview when not muted, so the first
        // remote user lands in slot 1 on surface1, which is the big area by default.
        users = new Integer[2];
        if(!muteLocal){
            users[0] = 0;
        }
    }

    private void initEngine(JSONObject data){
        Log.d("RCTAgoraView",String.format("initEngine data %s",JSON.toJSONString(data)));
        try{
            // Only status "2" gives a video call; any other value, or no status at all, gives
            // audio only.
            isVideo = "2".equals(data.getString("status"));
            JSONObject obj = data.getJSONObject("data");
            engine = RtcEngine.create(getContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            setVideoOptions();
            initVideoView();
            // Joins with uuid as the token and finalRoomId as the channel; uid 0 lets the engine
            // assign one.
            engine.joinChannel(obj.getString("uuid"), obj.getString("finalRoomId"), null, 0);
        }
        catch (Exception ex){
            // Any exception here, such as a missing "data" object, is only printed, and the view
            // is left without a joined channel.
            ex.printStackTrace();
        }
    }

    private void setVideoOptions() {
        if(isVideo){
            engine.enableVideo();
        }
        else{
            engine.disableVideo();
        }
        if(audioEnable){
            engine.enableAudio();
        }
        else{
            engine.disableAudio();
        }
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.setVideoProfile(10, false);
        engine.muteLocalAudioStream(muteLocal);
        engine.muteLocalVideoStream(muteLocal);
        // 100 is the engine's original level, so this doubles the recording level and quadruples
        // the playback level.
        engine.adjustRecordingSignalVolume(200);
        engine.adjustPlaybackSignalVolume(400);
    }

    private void initVideoView(){
        surface0 = RtcEngine.CreateRendererView(getContext());
        surface0.setZOrderOnTop(true);
        surface1 = RtcEngine.CreateRendererView(getContext());
        surface1.setZOrderOnTop(true);
        // For audio-only calls, both surfaces are still created and placed, but hidden.
        if(!isVideo){
            surface0.setVisibility(GONE);
            surface1.setVisibility(GONE);
        }
        if(!muteLocal){
            // Binds the local preview only when it is not muted, which matches the slot 0
            // reservation in destroy.
            setSurfaceVideo(surface0,0);
        }
        refreshSurface();
    }

    private void setSurfaceVideo(SurfaceView surface,int uid){
        // RENDER_MODE_HIDDEN fills the surface and crops whatever overflows.
        VideoCanvas canvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN,uid);
        if(uid == 0){
            engine.setupLocalVideo(canvas);
            engine.startPreview();
        }
        else{
            engine.setupRemoteVideo(canvas);
        }
    }

    /**
     * Example: with users [0,null], addUser(42) takes slot 1 and binds surface1. With [0,42],
     * addUser(7) finds no free slot and is dropped.
     */
    private void addUser(int id){
        for(Integer i:users){
            if(i != null && i.intValue() == id){
                return;
            }
        }
        for(int i=0;i<users.length;i++ ){
            if(users[i] == null ){
                users[i] = id;
                if(i == 0){
                    setSurfaceVideo(surface0,id);
                    break;
                }
                else if(i == 1){
                    setSurfaceVideo(surface1,id);
                    break;
                }
            }
        }
    }

    /**
     * Clears only the first matching slot, freeing it for the next addUser; the surface's canvas
     * is left as it is.
     */
    private void removeUser(int id){
        for(int i=0;i<users.length;i++ ){
            if(users[i] != null && users[i].intValue() == id ){
                users[i] = null;
                break;
            }
        }
    }

    private void refreshSurface(){
        // Until initEngine has created the surfaces there is nothing to place.
        if(surface0 == null || surface1 == null){
            return;
        }
        layout_big.removeAllViews();
        layout_small.removeAllViews();
        // Worked example: at 1080x1920, size is 1080*0.4 = 432, so the small area spans (648,1488)
        // to (1080,1920), the bottom-right corner.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = (int)((width < height ? width : height )*0.4f);
        layout_small.layout(width-size,height-size,width,height);
        if(switched){
            layout_big.addView(surface0);
            surface0.layout(0,0,width,height);
            layout_small.addView(surface1);
            surface1.layout(0,0,size,size);
            // Raises the corner surface again so it draws over the full-size one.
            surface1.setZOrderOnTop(true);
        }
        else{
            layout_big.addView(surface1);
            surface1.layout(0,0,width,height);
            layout_small.addView(surface0);
            surface0.layout(0,0,size,size);
            surface0.setZOrderOnTop(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Flips the big and small roles, then places the surfaces again at once.
        switched = !switched;
        refreshSurface();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try{
            // Until initEngine has run, the surfaces are null and refreshSurface returns at once.
            refreshSurface();
        }catch (Exception ex){

        }

    }

    //退出后释放
    @Override
    protected void onDetachedFromWindow() {
        // Teardown runs on a new thread, so leaveChannel and the engine's destroy run off the UI
        // thread.
        super.onDetachedFromWindow();
        new Thread(){
            @Override
            public void run() {
                super.run();
                destroy();
            }
        }.start();
    }

    // Re-lay out the surfaces one second after the view becomes visible
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == VISIBLE){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSurface();
                }
            },1000);
        }
    }
}
