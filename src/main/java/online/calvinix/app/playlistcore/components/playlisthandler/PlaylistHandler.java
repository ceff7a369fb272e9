package online.calvinix.app.playlistcore.components.playlisthandler;

import online.calvinix.app.playlistcore.api.PlaylistItem;
import online.calvinix.app.playlistcore.service.BasePlaylistService;

/**
 * Plays the playlist manager's items inside the playlist service. The service creates it, hands
 * itself over in setup and releases it in tearDown; the manager sends its commands here while the
 * service runs.
 */
public interface PlaylistHandler<I extends PlaylistItem> {
    void setup(BasePlaylistService<I, ?> service);

    void tearDown();

    /**
     * Plays the manager's current item from positionMillis, or only loads it when startPaused.
     */
    void startItemPlayback(long positionMillis, boolean startPaused);

    void togglePlayPause();

    /**
     * @param transientPause true keeps audio focus (the pause is expected to end soon)
     */
    void pause(boolean transientPause);

    void stop();

    void next();

    void previous();

    void seek(long positionMillis);

    /**
     * Refreshes the media session and the notification from the current item and state.
     */
    void updateMediaControls();
}
