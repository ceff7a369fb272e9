package online.calvinix.app.playlistcore.api;

/**
 * One entry of a playlist, as the players, the handler and the media session read it.
 */
public interface PlaylistItem {
    long getId();

    String getArtworkUrl();

    String getTitle();

    String getAlbum();

    String getArtist();

    String getMediaUrl();

    long getIdserver();

    String getThumbnailUrl();

    boolean getDownloaded();

    String getDownloadedMediaUri();

    int getMediaType();
}
