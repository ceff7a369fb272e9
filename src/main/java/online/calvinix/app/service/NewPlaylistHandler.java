/*
 * Drives playback for the service, which calls setup once after creating this handler and tearDown
 * before it is destroyed. In between, service commands and media session callbacks arrive at play,
 * pause, stop, next, previous, seek and startItemPlayback. startItemPlayback picks a player, hands
 * it the item and registers this object as its status listener, so the player's reports come back
 * through the MediaStatusListener methods below. Every state change goes through setState, which
 * stores the state, publishes progress, rebuilds the session and notification in
 * updateMediaControls, and tells the manager. The flags seekOnPrepared, startPaused,
 * pauseAfterItem, rewindOnResume and pausedForFocus carry a decision from one call to a later
 * callback.
 */
package online.calvinix.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import online.calvinix.app.playlistcore.api.MediaPlayerApi;
import online.calvinix.app.playlistcore.api.PlaylistItem;
import online.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import online.calvinix.app.playlistcore.data.MediaProgress;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.data.PlaylistItemChange;
import online.calvinix.app.playlistcore.listener.MediaStatusListener;
import online.calvinix.app.playlistcore.manager.ListPlaylistManager;
import online.calvinix.app.playlistcore.service.BasePlaylistService;

/**
 * Playlist handler of MediaService. It plays the manager's current item on the first media player
 * that handles it, follows the player's status callbacks (next item on completion, pause after the
 * chapter, sleep timer end, rewind after a long pause), asks for audio focus when the player does
 * not, and publishes item, state, progress (every second while playing) and tag changes through the
 * manager. It mirrors the state into a media session (controls, voice search, play by media id) and
 * a media notification that keeps the service in the foreground while playing. Main thread only.
 */
public class NewPlaylistHandler<I extends PlaylistItem> implements PlaylistHandler<I>, MediaStatusListener<I> {
    /**
     * Used both for the channel created in setup on API 26 and up and for every notification built
     * in updateMediaControls.
     */
    public static final String CHANNEL_ID = "player";
    /**
     * One id serves both startForeground and notify, so the paused notification replaces the
     * foreground one instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 1;

    public final Context context;
    public final Class<? extends Service> serviceClass;
    public final ListPlaylistManager<I> playlistManager;
    public final MediaImageProvider imageProvider;
    /**
     * Carries the progress ticks and the deferred onPrepared work; tearDown removes everything
     * posted here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AudioManager audioManager;
    public final SharedPreferences sharedPreferences;
    /**
     * Set in setup and cleared in tearDown; updateMediaControls returns early while it is null, so
     * late player reports cannot touch a destroyed service.
     */
    public BasePlaylistService<I, ?> service;
    public MediaSessionCompat mediaSession;
    /**
     * The player chosen for the current item, or null when none handles it; onPrepared compares
     * the reporting player with it to drop reports from a replaced player.
     */
    public MediaPlayerApi<I> mediaPlayer;
    /**
     * The item the player was given last; null while a new one is being handed over.
     */
    public I playingItem;
    /**
     * Written only by setState; play, isActive and updateMediaControls decide from it.
     */
    public PlaybackState state = PlaybackState.STOPPED;
    /**
     * Start position in milliseconds, applied and reset to 0 by onPrepared; 0 means play from the
     * beginning.
     */
    public long seekOnPrepared = 0;
    public boolean startPaused = false;
    /**
     * Set by onPauseGlava, consumed once by onCompletion and cleared by each startItemPlayback.
     */
    public boolean pauseAfterItem = false;
    /**
     * Set by onFinshPause when its status is 0; the next resume in play rewinds, and pause, play
     * and startItemPlayback clear it.
     */
    public boolean rewindOnResume = false;
    /**
     * Set only after a transient focus loss, so a later focus gain resumes what focus paused and
     * never undoes a pause the user made.
     */
    public boolean pausedForFocus = false;
    /**
     * Reported to the media session as the playback speed with each state update.
     */
    public float speed = 1.0f;

    public NewPlaylistHandler(Context context, Class<? extends Service> serviceClass, ListPlaylistManager<I> playlistManager, MediaImageProvider imageProvider) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.playlistManager = playlistManager;
        this.imageProvider = imageProvider;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read in play for the rewind-on-resume settings.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Publishes the player's progress for the playing item and repeats every second while it plays.
     */
    public final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            // run is called both from setState and from its own posting, so dropping any pending
            // copy first keeps a single once-a-second chain instead of starting another on each
            // state change.
            mainHandler.removeCallbacks(this);
            // playingItem is null during a handover and stays on the old item after a
            // pause-after-chapter advance, so an old item's position is never reported as the new
            // one's.
            if (mediaPlayer == null || playingItem == null || playingItem != playlistManager.getCurrentItem()) {
                return;
            }
            // Math.max turns a negative duration from the player into 0.
            playlistManager.onProgressUpdated(new MediaProgress(mediaPlayer.getCurrentPosition(),
                    Math.max(0, mediaPlayer.getDuration()), mediaPlayer.getBufferedPercent()));
            // Pause, stop and the finish states end the loop after one last update; a later
            // PLAYING state starts it again through setState.
            if (mediaPlayer.isPlaying() && isActive()) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Gain resumes only what a transient loss paused; a permanent loss pauses and gives up focus;
     * any other loss pauses, keeps the request and marks pausedForFocus. Losses are ignored while
     * nothing is active.
     */
    public final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (pausedForFocus) {
                play();
            }
        } else if (isActive()) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause(false);
            } else {
                pause(true);
                pausedForFocus = true;
            }
        }
    };

    @Override
    public void setup(BasePlaylistService<I, ?> service) {
        this.service = service;
        mediaSession = new MediaSessionCompat(context, "MediaService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause(false);
            }

            @Override
            public void onStop() {
                stop();
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }

            @Override
            public void onSeekTo(long pos) {
                seek(pos);
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // Voice search is left to the service's search.
                NewPlaylistHandler.this.service.search(query);
            }

            // Playable browse items carry the item id as media id.
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                List<I> items = playlistManager.getItems();
                // With no items or no matching id nothing happens and the state is unchanged.
                for (int i = 0; items != null && i < items.size(); i++) {
                    // Ids are compared as text, so an item id of 42 matches the media id "42".
                    if (String.valueOf(items.get(i).getId()).equals(mediaId)) {
                        playlistManager.setCurrentPosition(i);
                        startItemPlayback(0, false);
                        return;
                    }
                }
            }
        });
        // Connects browser clients to this session.
        service.setSessionToken(mediaSession.getSessionToken());
        // Notification channels exist only from API 26; low importance keeps the updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Плеер", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void tearDown() {
        // Removes pending progress ticks and onPrepared work, so none of it runs after the session
        // is released.
        mainHandler.removeCallbacksAndMessages(null);
        audioManager.abandonAudioFocus(focusListener);
        // true also removes the notification.
        service.stopForeground(true);
        mediaSession.release();
        mediaPlayer = null;
        service = null;
    }

    @Override
    public void startItemPlayback(long positionMillis, boolean startPaused) {
        // Each new start drops pending pause-after, rewind and focus decisions made for the
        // earlier item.
        I item = playlistManager.getCurrentItem();
        pauseAfterItem = false;
        rewindOnResume = false;
        pausedForFocus = false;
        // An empty playlist position stops playback instead of failing.
        if (item == null) {
            stop();
            return;
        }
        MediaPlayerApi<I> player = null;
        // The first player in the manager's list that accepts the item wins, so the list order
        // decides between players that accept the same item.
        for (MediaPlayerApi<I> candidate : playlistManager.getMediaPlayers()) {
            if (candidate.handlesItem(item)) {
                player = candidate;
                break;
            }
        }
        // The old player is stopped only when switching; if the same player handles the new item,
        // it simply gets playItem.
        if (mediaPlayer != null && mediaPlayer != player) {
            mediaPlayer.stop();
        }
        mediaPlayer = player;
        // Null during the handover, so progressUpdate skips the PREPARING update below and
        // onCompletion ignores reports that playItem triggers.
        playingItem = null;
        // The new item is published before any state, so listeners see it when PREPARING arrives.
        publishItemChange();
        // mediaPlayer stays null, so a later play tries startItemPlayback again.
        if (player == null) {
            setState(PlaybackState.ERROR, "");
            return;
        }
        seekOnPrepared = positionMillis;
        this.startPaused = startPaused;
        // The listener must be in place before playItem, because the player reports onPrepared
        // from inside that call.
        player.setMediaStatusListener(this);
        requestFocus();
        setState(PlaybackState.PREPARING, "");
        player.playItem(item);
        // Set only after playItem returns; from now on progress and completion reports count for
        // this item.
        playingItem = item;
    }

    @Override
    public void togglePlayPause() {
        // isActive also covers PREPARING and SEEKING, so toggling while an item loads pauses it.
        if (isActive()) {
            pause(false);
        } else {
            play();
        }
    }

    /**
     * Resumes the playing item. A different current item, or one that stopped, ended or failed (or
     * none loaded since the service started), is started again: a stopped or failed one from its
     * last reported position.
     */
    public void play() {
        I item = playlistManager.getCurrentItem();
        // Example: after stop on item 3, with the manager's last item change still item 3 and a
        // progress of 125000, play restarts item 3 at 125000. After a finish, or when a different
        // item was picked while paused, it starts at 0.
        if (mediaPlayer == null || item != playingItem || state == PlaybackState.STOPPED
                || state == PlaybackState.ERROR || state == PlaybackState.FINISH) {
            PlaylistItemChange<I> change = playlistManager.getCurrentItemChange();
            boolean resume = (state == PlaybackState.STOPPED || state == PlaybackState.ERROR)
                    && change != null && change.getCurrentItem() == item;
            startItemPlayback(resume ? playlistManager.getCurrentProgress().getPosition() : 0, false);
            return;
        }
        // An explicit resume ends any focus pause.
        pausedForFocus = false;
        requestFocus();
        mediaPlayer.play();
        // The rewind happens only when the "playback" setting is on.
        if (rewindOnResume && sharedPreferences.getBoolean("playback", false)) {
            // "backsec" is in seconds; its default 10000 is already milliseconds.
            long back = sharedPreferences.getInt("backsec", 10000);
            // Example: backsec 30 gives 30000 ms; at position 100000 playback resumes at 70000.
            // Math.max keeps the target at 0 or above.
            if (back != 10000 && back > 0) {
                back = back * 1000;
            }
            mediaPlayer.seekTo(Math.max(0, mediaPlayer.getCurrentPosition() - back));
        }
        rewindOnResume = false;
        setState(PlaybackState.PLAYING, "");
    }

    @Override
    public void pause(boolean transientPause) {
        // Without a player, nothing changes, not even the state.
        if (mediaPlayer == null) {
            return;
        }
        // A new pause cancels a pending rewind.
        rewindOnResume = false;
        mediaPlayer.pause();
        // A transient pause keeps the focus request, so the system can send the gain that resumes
        // playback.
        if (!transientPause) {
            audioManager.abandonAudioFocus(focusListener);
        }
        setState(PlaybackState.PAUSED, "");
    }

    @Override
    public void stop() {
        // The player is kept, and play then restarts the item because the state is STOPPED.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        audioManager.abandonAudioFocus(focusListener);
        setState(PlaybackState.STOPPED, "");
    }

    @Override
    public void next() {
        // At the last item nothing happens; the state stays as it was.
        if (playlistManager.isNextAvailable()) {
            playlistManager.setCurrentPosition(playlistManager.getCurrentPosition() + 1);
            startItemPlayback(0, false);
        }
    }

    @Override
    public void previous() {
        if (playlistManager.isPreviousAvailable()) {
            playlistManager.setCurrentPosition(playlistManager.getCurrentPosition() - 1);
            startItemPlayback(0, false);
        }
    }

    /**
     * Only while playing: the player drops seeks made while paused. SEEKING goes out first, since
     * ExoPlayer reports the seek done from within seekTo.
     */
    @Override
    public void seek(long positionMillis) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            setState(PlaybackState.SEEKING, "");
            mediaPlayer.seekTo(positionMillis);
        }
    }

    @Override
    public void updateMediaControls() {
        // After tearDown there is no session or service to update.
        if (service == null) {
            return;
        }
        int sessionState;
        // PAUSED, FINISH, FINISHSLEEPTIME and any other state show as paused in the session.
        switch (state) {
            case PLAYING:
                sessionState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                sessionState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case STOPPED:
                sessionState = PlaybackStateCompat.STATE_STOPPED;
                break;
            case ERROR:
                sessionState = PlaybackStateCompat.STATE_ERROR;
                break;
            default:
                sessionState = PlaybackStateCompat.STATE_PAUSED;
        }
        // The same actions are offered in every state; the position comes from the progress that
        // setState published just before.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(sessionState, playlistManager.getCurrentProgress().getPosition(), speed)
                .build());
        I item = playlistManager.getCurrentItem();
        // No item or a stop: the session goes inactive and the notification is removed with the
        // foreground state.
        if (item == null || state == PlaybackState.STOPPED) {
            mediaSession.setActive(false);
            service.stopForeground(true);
            return;
        }
        // May be null until the image provider has loaded the picture; the metadata and
        // notification then have no artwork.
        Bitmap artwork = imageProvider.getArtwork();
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playlistManager.getCurrentProgress().getDuration())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                .build());
        mediaSession.setActive(true);

        // Decides both the button shown and whether the service stays in the foreground.
        boolean active = isActive();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(active ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(item.getTitle())
                .setContentText(item.getAlbum())
                .setLargeIcon(artwork)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(android.R.drawable.ic_media_previous, "Назад", serviceIntent(BasePlaylistService.ACTION_PREVIOUS))
                .addAction(active ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        active ? "Пауза" : "Играть", serviceIntent(BasePlaylistService.ACTION_PLAY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, "Вперёд", serviceIntent(BasePlaylistService.ACTION_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        // Without a launch intent the notification has no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        // Only an active state keeps the service in the foreground; otherwise the notification
        // stays, updated under the same id, but the system may stop the service.
        if (active) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            service.stopForeground(false);
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent serviceIntent(String action) {
        // Each button sends its action to the service, whose onStartCommand routes it back to this
        // handler; a request code taken from the action gives each button its own PendingIntent.
        return PendingIntent.getService(context, action.hashCode(), new Intent(context, serviceClass).setAction(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean isActive() {
        // RETRIEVING, PREPARING and SEEKING count as active alongside PLAYING, since playback is
        // under way.
        return state == PlaybackState.PLAYING || state == PlaybackState.PREPARING
                || state == PlaybackState.SEEKING || state == PlaybackState.RETRIEVING;
    }

    private void requestFocus() {
        // Players that handle their own focus are left alone, and the focus listener is never
        // registered for them.
        if (mediaPlayer != null && !mediaPlayer.getHandlesOwnAudioFocus()) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void publishItemChange() {
        I item = playlistManager.getCurrentItem();
        imageProvider.updateImages(item);
        // Availability is read after the position change, so previous and next match the new item.
        playlistManager.onPlaylistItemChanged(item, playlistManager.isNextAvailable(), playlistManager.isPreviousAvailable());
    }

    /**
     * Progress goes out first, so listeners reacting to the state read a fresh position.
     */
    private void setState(PlaybackState newState, String error) {
        state = newState;
        progressUpdate.run();
        updateMediaControls();
        playlistManager.onPlaybackStateChanged(error, newState);
    }

    // MediaStatusListener: reports from the player

    /**
     * The player reports this from inside playItem, before it starts playing, so the start
     * position and the paused start are applied once playItem has returned.
     */
    @Override
    public void onPrepared(MediaPlayerApi<I> player) {
        // Posting defers this work until playItem has returned and startItemPlayback has set
        // playingItem.
        mainHandler.post(() -> {
            // A report from a player that has since been replaced is dropped.
            if (player != mediaPlayer) {
                return;
            }
            // Applied once; 0 is reset so a later prepare does not seek again.
            if (seekOnPrepared > 0) {
                player.seekTo(seekOnPrepared);
                seekOnPrepared = 0;
            }
            if (startPaused) {
                pause(false);
            } else {
                setState(PlaybackState.PLAYING, "");
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayerApi<I> player, int percent) {
        // Refreshes the buffered percent; while playing this also restarts the tick chain.
        progressUpdate.run();
    }

    @Override
    public void onSeekComplete(MediaPlayerApi<I> player) {
        // The player's own status decides, so a seek finished after a pause reports PAUSED.
        setState(player.isPlaying() ? PlaybackState.PLAYING : PlaybackState.PAUSED, "");
    }

    /**
     * Goes on with the next item; after "to the end of the chapter" it only moves to the next item
     * and stays paused. After the last item the playlist is finished.
     */
    @Override
    public void onCompletion(MediaPlayerApi<I> player) {
        // Pausing the ended player below makes it report the end once more: by then the current
        // item has moved on, and that report is not another completion.
        if (playingItem != playlistManager.getCurrentItem()) {
            return;
        }
        // Read and cleared first, so a pause after a chapter applies to one ending only.
        boolean pauseHere = pauseAfterItem;
        pauseAfterItem = false;
        // At the last item the position stays and the state becomes FINISH; play then starts the
        // item from 0.
        if (!playlistManager.isNextAvailable()) {
            setState(PlaybackState.FINISH, "");
            return;
        }
        // The manager moves on even when playback pauses here.
        playlistManager.setCurrentPosition(playlistManager.getCurrentPosition() + 1);
        if (!pauseHere) {
            startItemPlayback(0, false);
            return;
        }
        // The player still holds the ended item and playingItem stays on it, so the next play sees
        // a different current item and starts the new one from 0.
        player.pause();
        audioManager.abandonAudioFocus(focusListener);
        publishItemChange();
        setState(PlaybackState.PAUSED, "");
    }

    @Override
    public void onError(String message, MediaPlayerApi<I> player) {
        // The player's message goes to the manager with the ERROR state.
        setState(PlaybackState.ERROR, message);
    }

    @Override
    public void onPlayng(boolean playing) {
        // Only confirms a real change: PLAYING is not reported twice, and PAUSED is set only when
        // the player itself no longer plays.
        if (playing && state != PlaybackState.PLAYING) {
            setState(PlaybackState.PLAYING, "");
        } else if (!playing && state == PlaybackState.PLAYING && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            setState(PlaybackState.PAUSED, "");
        }
    }

    @Override
    public void changeSpeed(float speed) {
        // The session shows the new speed at once, with no state change.
        this.speed = speed;
        updateMediaControls();
    }

    @Override
    public void onResetTime(long value, long time) {
        // Passed on to the manager as is.
        playlistManager.onResetSleepTimer(value, time);
    }

    @Override
    public void onFinsh() {
        // FINISHSLEEPTIME is not active, so the progress ticks stop and a toggle calls play.
        setState(PlaybackState.FINISHSLEEPTIME, "");
    }

    @Override
    public void onPauseGlava() {
        // The current item plays on; onCompletion then advances and stays paused.
        pauseAfterItem = true;
        setState(PlaybackState.FINISHSLEEPTIME, "");
    }

    @Override
    public void onFinshPause(int status) {
        // Any other status cancels a pending rewind.
        rewindOnResume = status == 0;
    }

    /**
     * Nothing to do: this handler holds no wake lock of its own.
     */
    @Override
    public void onWakeLock(boolean enabled) {
    }

    @Override
    public void getMeta(String artist, String title, Bitmap bitmap) {
        // Passed on to the manager as is.
        playlistManager.onMetaChanged(artist, title, bitmap);
    }

    /**
     * Holds the constructor's arguments; each build call returns a new handler sharing the same
     * manager and image provider.
     */
    public static class Builder<I extends PlaylistItem> {
        public final Context context;
        public final Class<? extends Service> serviceClass;
        public final ListPlaylistManager<I> playlistManager;
        public final MediaImageProvider imageProvider;

        public Builder(Context context, Class<? extends Service> serviceClass, ListPlaylistManager<I> playlistManager, MediaImageProvider imageProvider) {
            this.context = context;
            this.serviceClass = serviceClass;
            this.playlistManager = playlistManager;
            this.imageProvider = imageProvider;
        }

        public NewPlaylistHandler<I> build() {
            return new NewPlaylistHandler<>(context, serviceClass, playlistManager, imageProvider);
        }
    }
}
