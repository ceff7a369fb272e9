package online.calvinix.app.playlistcore.service;

import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import online.calvinix.app.playlistcore.api.PlaylistItem;
import online.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import online.calvinix.app.playlistcore.manager.ListPlaylistManager;

/**
 * Media browser service that owns the playlist handler. The handler lives from onCreate to
 * onDestroy and is lent to the playlist manager for that time. Intents with the ACTION_* actions
 * (sent by the manager while the service is not running, and by the notification buttons) are
 * passed to the handler.
 */
public abstract class BasePlaylistService<I extends PlaylistItem, M extends ListPlaylistManager<I>> extends MediaBrowserServiceCompat {
    public static final String ACTION_PLAY = "online.calvinix.app.playlistcore.PLAY";
    public static final String ACTION_PLAY_PAUSE = "online.calvinix.app.playlistcore.PLAY_PAUSE";
    public static final String ACTION_NEXT = "online.calvinix.app.playlistcore.NEXT";
    public static final String ACTION_PREVIOUS = "online.calvinix.app.playlistcore.PREVIOUS";
    public static final String ACTION_SEEK = "online.calvinix.app.playlistcore.SEEK";
    /**
     * Position in milliseconds for ACTION_PLAY and ACTION_SEEK.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_START_PAUSED = "start_paused";

    private PlaylistHandler<I> playlistHandler;

    public abstract PlaylistHandler<I> newPlaylistHandler();

    public abstract M getPlaylistManager();

    /**
     * Voice search from the media session: play what matches the query.
     */
    public abstract void search(String query);

    public PlaylistHandler<I> getPlaylistHandler() {
        return playlistHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playlistHandler = newPlaylistHandler();
        playlistHandler.setup(this);
        getPlaylistManager().setPlaylistHandler(playlistHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    playlistHandler.startItemPlayback(intent.getLongExtra(EXTRA_POSITION, 0), intent.getBooleanExtra(EXTRA_START_PAUSED, false));
                    break;
                case ACTION_PLAY_PAUSE:
                    playlistHandler.togglePlayPause();
                    break;
                case ACTION_NEXT:
                    playlistHandler.next();
                    break;
                case ACTION_PREVIOUS:
                    playlistHandler.previous();
                    break;
                case ACTION_SEEK:
                    playlistHandler.seek(intent.getLongExtra(EXTRA_POSITION, 0));
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        getPlaylistManager().setPlaylistHandler(null);
        playlistHandler.tearDown();
        super.onDestroy();
    }

    /**
     * Stops playback and the service.
     */
    public void stop() {
        playlistHandler.stop();
        stopSelf();
    }
}
