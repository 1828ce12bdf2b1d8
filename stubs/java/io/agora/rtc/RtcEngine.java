// Stand-in for Agora's RtcEngine (io.agora.rtc): the voice/video call engine, a device and service that no
// served package runs here. It records what it was asked (channel joined, audio/video on, mutes, volumes,
// canvases set up, left, destroyed) so a test can print it; nothing is sent anywhere.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each call only stores its arguments in public fields and returns 0, and the handler is kept but
 * never called. The Agora engine drives the camera, microphone and network, reports events through
 * the handler and can return negative error codes.
 */
public class RtcEngine {

    /** The engine made by the last create(); destroy() marks it destroyed. */
    public static RtcEngine current;

    public final String appId;
    public final IRtcEngineEventHandler handler;
    public String channel;
    public boolean videoEnabled, audioEnabled = true, speakerphone, previewing, left, destroyed;
    public boolean localAudioMuted, localVideoMuted;
    public int videoProfile, recordingVolume = 100, playbackVolume = 100;
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new LinkedHashMap<Integer, VideoCanvas>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        current = new RtcEngine(appId, handler);
        return current;
    }

    /**
     * This only sets a flag on the engine from the last create(), and that engine stays usable.
     * Agora's destroy() frees the engine's native resources.
     */
    public static synchronized void destroy() {
        if (current != null) {
            current.destroyed = true;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        left = false;
        return 0;
    }

    public int leaveChannel() {
        left = true;
        previewing = false;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackVolume = volume;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    @Override
    public String toString() {
        return "RtcEngine{channel=" + channel + ", video=" + videoEnabled + ", audio=" + audioEnabled
                + ", speakerphone=" + speakerphone + ", profile=" + videoProfile
                + ", mutedAudio=" + localAudioMuted + ", mutedVideo=" + localVideoMuted
                + ", volumes=" + recordingVolume + "/" + playbackVolume
                + ", local=" + (localCanvas != null) + ", preview=" + previewing
                + ", remote=" + remoteCanvases.keySet() + ", left=" + left + ", destroyed=" + destroyed + "}";
    }
}
