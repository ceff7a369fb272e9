package online.calvinix.app.playlistcore.api;

import online.calvinix.app.playlistcore.listener.MediaStatusListener;

/**
 * A player the playlist handler can drive. The handler picks the first registered player whose
 * handlesItem accepts the item, and the player reports back through its MediaStatusListener.
 */
public interface MediaPlayerApi<I extends PlaylistItem> {
    boolean handlesItem(I item);

    void setMediaStatusListener(MediaStatusListener<I> mediaStatusListener);

    void playItem(I item);

    void play();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long position);

    void setVolume(float left, float right);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercent();

    /**
     * True when the player requests and follows audio focus itself, so the handler leaves it alone.
     */
    boolean getHandlesOwnAudioFocus();
}
