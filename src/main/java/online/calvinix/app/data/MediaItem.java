/*
 * Adapts one Samples.Sample to the PlaylistItem interface by reading each value straight from the
 * wrapped sample at call time. Some fields are remapped: the sample's series title becomes the
 * item title, and the sample's own title becomes the album. Every item reports itself as not
 * downloaded, with no local URI and media type 1.
 */
package online.calvinix.app.data;

import online.calvinix.app.playlistcore.api.PlaylistItem;

public class MediaItem implements PlaylistItem{
    public final Samples.Sample sample;

    public MediaItem(Samples.Sample sample) {
        this.sample = sample;
    }

    @Override
    public long getId() {
        // The playlist id is the sample's play index widened from int to long, not its server id.
        return sample.getIndexplay();
    }

    @Override
    public String getArtworkUrl() {
        return sample.getArtworkUrl();
    }

    @Override
    public String getTitle() {
        return sample.getSeriatitle();
    }

    @Override
    public String getAlbum() {
        return sample.getTitle();
    }

    @Override
    public String getArtist() {
        return sample.getDeklamator();
    }

    @Override
    public String getMediaUrl() {
        return sample.getMediaUrl();
    }

    /**
     * Already in milliseconds, because Sample's constructor converts seconds.
     */
    public int getDuration() {return sample.getDuration();}

    public int getSize() {return sample.getSize();}

    @Override
    public long getIdserver() { return sample.getIdserver(); }

    public String getBookFolder(){return sample.getBookfolder(); }

    @Override
    public String getThumbnailUrl() {
        return sample.getArtworkUrl();
    }

    @Override
    public boolean getDownloaded() {
        return false;
    }

    @Override
    public String getDownloadedMediaUri() {
        return null;
    }

    @Override
    public int getMediaType() {
        return 1;
    }
}
