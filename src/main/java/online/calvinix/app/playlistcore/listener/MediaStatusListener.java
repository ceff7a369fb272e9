package online.calvinix.app.playlistcore.listener;

import android.graphics.Bitmap;

import online.calvinix.app.playlistcore.api.MediaPlayerApi;
import online.calvinix.app.playlistcore.api.PlaylistItem;

/**
 * What a MediaPlayerApi reports to the playlist handler.
 */
public interface MediaStatusListener<I extends PlaylistItem> {
    void onPrepared(MediaPlayerApi<I> mediaPlayer);

    void onBufferingUpdate(MediaPlayerApi<I> mediaPlayer, int percent);

    void onSeekComplete(MediaPlayerApi<I> mediaPlayer);

    void onCompletion(MediaPlayerApi<I> mediaPlayer);

    /**
     * @param message text to show, or empty when the player has none
     */
    void onError(String message, MediaPlayerApi<I> mediaPlayer);

    /**
     * The player started or stopped playing on its own (it handles audio focus itself).
     */
    void onPlayng(boolean playing);

    void changeSpeed(float speed);

    /**
     * Sleep timer tick: full length and remaining time in milliseconds.
     */
    void onResetTime(long value, long time);

    /**
     * The sleep timer ran out and playback was paused.
     */
    void onFinsh();

    /**
     * The "to the end of the chapter" sleep timer is due: the item that just ended is the last one
     * to play.
     */
    void onPauseGlava();

    /**
     * Long-pause timer: 1 when it starts with a pause, 0 when it ran out (or was cancelled).
     * Resuming after it ran out rewinds by the "backsec" setting.
     */
    void onFinshPause(int status);

    /**
     * The player holds a wake lock itself.
     */
    void onWakeLock(boolean enabled);

    /**
     * Tags read from the file: artist, track title, cover (null when unchanged).
     */
    void getMeta(String artist, String title, Bitmap bitmap);
}
