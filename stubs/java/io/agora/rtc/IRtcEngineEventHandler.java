// Stand-in for Agora's IRtcEngineEventHandler (io.agora.rtc): the channel events an RtcEngine reports.
// No Agora service runs here; RtcEngine (stand-in) keeps the handler so a test can play a remote user's events.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }
}
