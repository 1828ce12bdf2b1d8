/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer), which no
 * registry serves. Only the member the app calls: release(). The stand-in player behind it is
 * made by com.easefun.polyvsdk.ijk.IjkVideoView.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    /** Stops playback and frees the player; it can't be used afterwards. */
    void release();
}
