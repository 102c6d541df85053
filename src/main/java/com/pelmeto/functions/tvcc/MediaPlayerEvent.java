/*
 * Player states sent to listeners; VoipMediaPlayer emits only Playing, Paused, Stopped and
 * EncounteredError.
 */
package com.pelmeto.functions.tvcc;

public enum MediaPlayerEvent {
    Idle, Playing, Paused, Stopped, EndReached, EncounteredError
}
