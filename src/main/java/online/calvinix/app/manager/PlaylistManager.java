/*
 * Specialises the playlist library's list manager for MediaItem and binds it to MediaService. It
 * also keeps the current item list and one AudioApi, which is registered with the manager's media
 * players.
 */
package online.calvinix.app.manager;

import android.app.Application;

import java.util.List;

import online.calvinix.app.data.MediaItem;
import online.calvinix.app.helper.AudioApi;
import online.calvinix.app.playlistcore.manager.ListPlaylistManager;
import online.calvinix.app.service.MediaService;

/**
 * Custom PlaylistManager implementation.
 */
public class PlaylistManager extends ListPlaylistManager<MediaItem> {


    public AudioApi audioApi;
    public List<MediaItem> mediaItems;

    public  PlaylistManager(Application context){
        super(context, MediaService.class);
    }

    /**
     * Each call adds the api to getMediaPlayers(). The field keeps only the latest one, and
     * earlier ones are not removed here.
     */
    public void addAudioApi(AudioApi api){
        this.audioApi = api;
        getMediaPlayers().add(this.audioApi);
    }
    public  AudioApi getAudioApi(){
        return this.audioApi;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }
}
