/*
 * Stand-in for the Polyv SDK's video view (com.easefun.polyvsdk.ijk.IjkVideoView), which no
 * registry serves and whose video cloud can't be had. It decodes nothing: it takes the video id,
 * reports prepared (or an error for an empty id) through the listeners on the main thread, starts
 * playing and keeps the play position on a clock (start/pause/seekTo/release), and drives the
 * platform MediaController it is given. Only the members the app calls.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends View implements MediaController.MediaPlayerControl {

    /** Why a video could not be played. */
    public enum ErrorReason {
        /** the video id was null or empty */
        VID_ERROR
    }

    public interface OnVideoPlayErrorLisener {
        boolean onVideoPlayError(ErrorReason reason);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnVideoPlayErrorLisener onVideoPlayErrorLisener;
    private MediaController mediaController;
    private View bufferingIndicator;
    private String vid;
    private int videoLayout;
    private ClockPlayer player;

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener l) {
        onVideoPlayErrorLisener = l;
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setEnabled(player != null);
        }
    }

    /** 1 = fit the view (the only mode the callers use); kept for the next layout pass. */
    public void setVideoLayout(int layout) {
        videoLayout = layout;
        requestLayout();
    }

    /** Takes the video id; the player is prepared on the main thread, then starts playing. */
    public void setVid(String vid) {
        this.vid = vid;
        releasePlayer();
        if (TextUtils.isEmpty(vid)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorLisener != null) {
                        onVideoPlayErrorLisener.onVideoPlayError(ErrorReason.VID_ERROR);
                    }
                }
            });
            return;
        }
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.VISIBLE);
        }
        final ClockPlayer p = new ClockPlayer();
        player = p;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != p) {
                    return; // released or replaced meanwhile
                }
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(View.GONE);
                }
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(p);
                }
                p.play();
            }
        });
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    public void release(boolean clearTargetState) {
        releasePlayer();
        if (clearTargetState) {
            vid = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return -1; // nothing is decoded, so the length is unknown
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : player.position();
    }

    @Override
    public void seekTo(int pos) {
        if (player != null) {
            player.seek(Math.max(0, pos));
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.playing;
    }

    @Override
    public int getBufferPercentage() {
        return player == null ? 0 : 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap shows or hides the controller once the player is ready.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && player != null && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The player: a position clock that runs while playing. */
    private static class ClockPlayer implements IMediaPlayer {
        private boolean playing;
        private boolean released;
        private int basePosition;
        private long startedAt;

        void play() {
            if (!released && !playing) {
                startedAt = SystemClock.uptimeMillis();
                playing = true;
            }
        }

        void pause() {
            if (playing) {
                basePosition = position();
                playing = false;
            }
        }

        void seek(int pos) {
            basePosition = pos;
            startedAt = SystemClock.uptimeMillis();
        }

        int position() {
            return playing ? basePosition + (int) (SystemClock.uptimeMillis() - startedAt) : basePosition;
        }

        @Override
        public void release() {
            pause();
            released = true;
        }
    }
}
