/*
 * Player contract: lifecycle controls, a Playable source, and one listener receiving
 * MediaPlayerEvent values.
 */
package com.pelmeto.functions.tvcc;

public interface AbsMediaPlayer {
    void reset();
    void play();
    void pause();
    void resume();
    void stop();
    void setMedia(Playable playable);
    void setEventListener(MediaPlayerEventListener listener);
}
