/*
 * Keeps the playlist state and passes commands on to playback. Each command goes to the playlist
 * handler when one is set, or starts mediaServiceClass with an intent action and the position and
 * start-paused extras. The handler calls the on… methods back. Item, state and progress reports
 * are stored for the getters before the listeners see them; metadata and sleep timer ticks are
 * only passed on. Flip control reads the stored playback state to pause or resume through
 * invokePausePlay.
 */
package online.calvinix.app.playlistcore.manager;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.playlistcore.api.MediaPlayerApi;
import online.calvinix.app.playlistcore.api.PlaylistItem;
import online.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import online.calvinix.app.playlistcore.data.MediaProgress;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.data.PlaylistItemChange;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import online.calvinix.app.playlistcore.service.BasePlaylistService;

/**
 * Holds a playlist (items, current position, id), the media players the service may use and the
 * listeners. Commands go straight to the service's playlist handler while the service runs;
 * otherwise they start the service with the matching intent action. The handler reports item,
 * state, progress, metadata and sleep timer changes back here; each is kept (where a getter exists)
 * and offered to the listeners in registration order until one of them returns true.
 */
public class ListPlaylistManager<I extends PlaylistItem> {
    public final Application application;
    public final Class<? extends Service> mediaServiceClass;
    /**
     * getMediaPlayers returns this list itself, so players are added to it directly and the
     * handler sees them.
     */
    public final List<MediaPlayerApi<I>> mediaPlayers = new ArrayList<>();
    public final List<PlaylistListener<I>> playlistListeners = new ArrayList<>();
    public final List<ProgressListener> progressListeners = new ArrayList<>();
    /**
     * setParameters swaps in the caller's list as is, so later changes to that list show up here.
     */
    public List<I> items = new ArrayList<>();
    /**
     * Nothing keeps this inside the items. setParameters and setCurrentPosition take any int, and
     * getCurrentItem returns null when it is out of range.
     */
    public int currentPosition = 0;
    /**
     * Stays -1 until setId is called.
     */
    public long id = -1;
    /**
     * Set by the service between its onCreate and onDestroy, null otherwise.
     */
    public PlaylistHandler<I> playlistHandler;
    /**
     * Null until the handler reports its first item change.
     */
    public PlaylistItemChange<I> currentItemChange;
    /**
     * Changed only by onPlaybackStateChanged. Flip control relies on it to tell PLAYING from
     * PAUSED.
     */
    public PlaybackState currentPlaybackState = PlaybackState.STOPPED;
    /**
     * Reset to zeros on each item change, so a 30-second skip before the first progress report
     * counts from 0.
     */
    public MediaProgress currentProgress = new MediaProgress(0, 0, 0);
    /**
     * Non-null only while flip control is registered. enableRotation checks it so the listener is
     * never registered twice.
     */
    public SensorEventListener rotationListener;

    public ListPlaylistManager(Application application, Class<? extends Service> mediaServiceClass) {
        this.application = application;
        this.mediaServiceClass = mediaServiceClass;
    }

    public List<MediaPlayerApi<I>> getMediaPlayers() {
        return mediaPlayers;
    }

    public PlaylistHandler<I> getPlaylistHandler() {
        return playlistHandler;
    }

    public void setPlaylistHandler(PlaylistHandler<I> playlistHandler) {
        this.playlistHandler = playlistHandler;
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Replaces the items; startIndex becomes the current position. Playback is not touched.
     */
    public void setParameters(List<I> items, int startIndex) {
        this.items = items;
        currentPosition = startIndex;
    }

    public List<I> getItems() {
        return items;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * Null when the position is outside the items.
     */
    public I getCurrentItem() {
        if (items == null || currentPosition < 0 || currentPosition >= items.size()) {
            return null;
        }
        return items.get(currentPosition);
    }

    public boolean isNextAvailable() {
        // With 3 items, position 1 gives 2 < 3, which is true. Position 2 gives 3 < 3, which is
        // false.
        return items != null && currentPosition + 1 < items.size();
    }

    public boolean isPreviousAvailable() {
        // Does not look at the items, so any position above 0 counts as having a previous item.
        return currentPosition > 0;
    }

    public PlaylistItemChange<I> getCurrentItemChange() {
        return currentItemChange;
    }

    public PlaybackState getCurrentPlaybackState() {
        return currentPlaybackState;
    }

    public MediaProgress getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Plays the current item from seekPosition (milliseconds), starting the service if needed.
     */
    public void play(long seekPosition, boolean startPaused) {
        if (playlistHandler != null) {
            playlistHandler.startItemPlayback(seekPosition, startPaused);
        } else {
            startService(BasePlaylistService.ACTION_PLAY, seekPosition, startPaused);
        }
    }

    public void invokePausePlay() {
        if (playlistHandler != null) {
            playlistHandler.togglePlayPause();
        } else {
            startService(BasePlaylistService.ACTION_PLAY_PAUSE, 0, false);
        }
    }

    public void invokeNext() {
        if (playlistHandler != null) {
            playlistHandler.next();
        } else {
            startService(BasePlaylistService.ACTION_NEXT, 0, false);
        }
    }

    public void invokePrevious() {
        if (playlistHandler != null) {
            playlistHandler.previous();
        } else {
            startService(BasePlaylistService.ACTION_PREVIOUS, 0, false);
        }
    }

    /**
     * Seeks the playing item to seekPosition (milliseconds).
     */
    public void invokeSeekEnded(long seekPosition) {
        if (playlistHandler != null) {
            playlistHandler.seek(seekPosition);
        } else {
            startService(BasePlaylistService.ACTION_SEEK, seekPosition, false);
        }
    }

    public void next30Sec() {
        // Counts from the last reported progress and is not limited by the duration. At 100000 ms
        // it asks for 130000 ms.
        invokeSeekEnded(currentProgress.getPosition() + 30000);
    }

    public void prev30Sec() {
        // Clamped at the start. At 20000 ms, max(0, -10000) gives 0.
        invokeSeekEnded(Math.max(0, currentProgress.getPosition() - 30000));
    }

    private void startService(String action, long position, boolean startPaused) {
        // Both extras are always sent, even for actions that pass a fixed 0 and false.
        application.startService(new Intent(application, mediaServiceClass).setAction(action)
                .putExtra(BasePlaylistService.EXTRA_POSITION, position)
                .putExtra(BasePlaylistService.EXTRA_START_PAUSED, startPaused));
    }

    /**
     * Turns on flip control: laying the device face down pauses playback, turning it face up
     * again resumes what the flip paused.
     */
    public void enableRotation() {
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // A second call does nothing while a listener is registered, and so does a device without
        // a sensor service.
        if (rotationListener != null || sensorManager == null) {
            return;
        }
        rotationListener = new SensorEventListener() {
            // These flags belong to this one listener, so they start fresh after disableRotation
            // followed by enableRotation.
            public boolean faceDown = false;
            public boolean pausedByFlip = false;

            @Override
            public void onSensorChanged(SensorEvent event) {
                // z is about -9.8 m/s² with the screen facing the floor and +9.8 facing up.
                float z = event.values[2];
                // The gap between -8 and 8 stops small wobbles near the threshold from toggling
                // playback. A reading of -9 sets faceDown, and only a reading above 8 clears it.
                if (!faceDown && z < -8) {
                    faceDown = true;
                    // Pauses only when playing, and remembers that the flip caused the pause.
                    // Turning the device face up therefore never starts playback that the user
                    // paused.
                    if (currentPlaybackState == PlaybackState.PLAYING) {
                        pausedByFlip = true;
                        invokePausePlay();
                    }
                } else if (faceDown && z > 8) {
                    faceDown = false;
                    // Checks for PAUSED again because the toggle would pause playback that was
                    // resumed some other way while the device lay face down.
                    if (pausedByFlip && currentPlaybackState == PlaybackState.PAUSED) {
                        invokePausePlay();
                    }
                    // Cleared whether or not playback resumed, so a later face-up never acts on an
                    // old flip.
                    pausedByFlip = false;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(rotationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void disableRotation() {
        if (rotationListener != null) {
            ((SensorManager) application.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(rotationListener);
            // Clearing the field lets enableRotation register a new listener later.
            rotationListener = null;
        }
    }

    // Reports from the playlist handler. Listeners are iterated over copies, so they may
    // unregister themselves while being called.

    public void onPlaylistItemChanged(I currentItem, boolean hasNext, boolean hasPrevious) {
        // A new item resets the stored progress to zeros before any listener runs.
        currentItemChange = new PlaylistItemChange<>(currentItem, hasNext, hasPrevious);
        currentProgress = new MediaProgress(0, 0, 0);
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            // Once a listener returns true, the listeners after it never get this event.
            if (listener.onPlaylistItemChanged(currentItem, hasNext, hasPrevious)) {
                return;
            }
        }
    }

    public void onPlaybackStateChanged(String error, PlaybackState playbackState) {
        // Stored before the listeners run, so the getter and flip control see the new state even
        // when no listener handles it.
        currentPlaybackState = playbackState;
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            if (listener.onPlaybackStateChanged(error, playbackState)) {
                return;
            }
        }
    }

    /**
     * Metadata is not stored, so a listener registered later misses earlier tags.
     */
    public void onMetaChanged(String artist, String title, Bitmap bitmap) {
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            if (listener.onMetaChanged(artist, title, bitmap)) {
                return;
            }
        }
    }

    public void onProgressUpdated(MediaProgress progress) {
        // Stored first, so next30Sec and prev30Sec count from this position even when a listener
        // stops the loop.
        currentProgress = progress;
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            if (listener.onProgressUpdated(progress)) {
                return;
            }
        }
    }

    /**
     * Sleep timer ticks are not stored here and only reach the listeners.
     */
    public void onResetSleepTimer(long value, long time) {
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            if (listener.onResetSleepTimer(value, time)) {
                return;
            }
        }
    }
}
