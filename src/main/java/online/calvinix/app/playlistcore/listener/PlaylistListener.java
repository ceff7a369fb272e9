package online.calvinix.app.playlistcore.listener;

import android.graphics.Bitmap;

import online.calvinix.app.playlistcore.api.PlaylistItem;
import online.calvinix.app.playlistcore.data.PlaybackState;

/**
 * Playlist events. The manager offers each event to its listeners in the order they registered
 * and stops at the first one that returns true (handled).
 */
public interface PlaylistListener<I extends PlaylistItem> {
    boolean onPlaylistItemChanged(I currentItem, boolean hasNext, boolean hasPrevious);

    /**
     * @param error the player's message for ERROR, otherwise empty
     */
    boolean onPlaybackStateChanged(String error, PlaybackState playbackState);

    /**
     * Tags read from the playing file: artist, track title and cover (null when there is no new
     * cover).
     */
    boolean onMetaChanged(String artist, String title, Bitmap bitmap);
}
