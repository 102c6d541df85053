/*
 * Callback that receives each state event together with the player that raised it.
 */
package com.pelmeto.functions.tvcc;

public interface MediaPlayerEventListener {
    void onEvent(AbsMediaPlayer player, MediaPlayerEvent event);
}
