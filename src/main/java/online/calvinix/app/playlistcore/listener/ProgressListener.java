package online.calvinix.app.playlistcore.listener;

import online.calvinix.app.playlistcore.data.MediaProgress;

/**
 * Progress events, offered to the listeners in registration order until one returns true.
 */
public interface ProgressListener {
    boolean onProgressUpdated(MediaProgress progress);

    /**
     * A sleep timer tick: value is the timer's full length and time what is left, in milliseconds.
     */
    boolean onResetSleepTimer(long value, long time);
}
