/*
 * Stand-in for the Polyv SDK's prepared callback (com.easefun.polyvsdk.ijk.OnPreparedListener),
 * which no registry serves. IjkVideoView calls it once the video id has been taken and the player
 * is ready.
 */
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {

    void onPrepared(IMediaPlayer mp);
}
