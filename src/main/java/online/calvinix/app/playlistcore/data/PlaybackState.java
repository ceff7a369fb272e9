package online.calvinix.app.playlistcore.data;

/**
 * Playback states published to the playlist listeners. The order is fixed: listeners switch on the
 * ordinals. FINISHSLEEPTIME means the sleep timer (or "to the end of the chapter") ran out, FINISH
 * that the last item of the playlist ended.
 */
public enum PlaybackState {
    RETRIEVING,
    PREPARING,
    PLAYING,
    PAUSED,
    SEEKING,
    STOPPED,
    ERROR,
    FINISHSLEEPTIME,
    FINISH
}
