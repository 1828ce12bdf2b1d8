/*
 * Plays audio from a URL through one MediaPlayer at a time, preparing it asynchronously. Calls to
 * play() before preparation only set playWhenPrepared, and onPrepared then sizes the seek bar,
 * shows the total time and starts playback if that flag is still set. While playing, the progress
 * runnable on the main looper refreshes the bar and the elapsed time once a second. Dragging the
 * bar seeks, and pause, stop and completion cancel the runnable and clear the button's selected
 * state.
 */
package com.braravik.LearningCenter.Utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * 录音播放器: 播放网络音频, 用 SeekBar 显示/拖动进度, 两个 TextView 显示当前/总时长 (mm:ss),
 * 播放按钮在播放时为 selected 状态
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView tvNow, tvTotal;
    private ImageView playBtn;
    private boolean prepared;
    /**
     * Starts true so the first playUrl plays once ready; playUrl never resets it, so after pause()
     * a newly loaded URL waits for play().
     */
    private boolean playWhenPrepared = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                int position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                tvNow.setText(formatTime(position));
                if (mediaPlayer.isPlaying()) {
                    // Reschedules itself only while playing, so the loop ends by itself after a
                    // pause or at the end of the track.
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public Player(SeekBar seekBar, TextView tvNow, TextView tvTotal, ImageView playBtn) {
        this.seekBar = seekBar;
        this.tvNow = tvNow;
        this.tvTotal = tvTotal;
        this.playBtn = playBtn;
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void playUrl(String url) {
        // Releases any previous player first, so this object never drives two tracks at once.
        stop();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; onPrepared arrives later and is what sets prepared.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // On failure it only logs; prepared stays false, so play() merely sets the flag and
            // nothing plays.
            Log.e("Player", "playUrl " + url, e);
        }
    }

    public void play() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            playBtn.setSelected(true);
            // Removing before posting keeps a single copy of the progress loop when play() is
            // called twice.
            handler.removeCallbacks(progress);
            handler.post(progress);
        } else {
            playWhenPrepared = true;
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playBtn.setSelected(false);
        handler.removeCallbacks(progress);
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playBtn.setSelected(false);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The bar's range is the duration in milliseconds, so bar positions pass straight to
        // seekTo.
        seekBar.setMax(mp.getDuration());
        tvTotal.setText(formatTime(mp.getDuration()));
        tvNow.setText(formatTime(0));
        if (playWhenPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playBtn.setSelected(false);
        handler.removeCallbacks(progress);
        seekBar.setProgress(seekBar.getMax());
        tvNow.setText(tvTotal.getText());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The runnable's own setProgress calls also land here with fromUser false; the check keeps
        // those from seeking back every second.
        if (fromUser && mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(progress);
            tvNow.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        // 125000 ms gives 125 s, shown as "02:05"; minutes are not capped at 59.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
