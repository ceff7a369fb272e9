/*
 * Plays audio items through one ExoPlayer for a playlist layer and reports state back through a
 * MediaStatusListener; listener calls are skipped while none is set. playItem picks the URI to
 * play: a downloaded copy, an alternate file built from the item's server id, or the item's own
 * URL. It then reapplies the saved speed and the book's skip-silence flag. As the player's
 * analytics listener, it rebuilds the Equalizer, BassBoost and LoudnessEnhancer on each audio
 * session from global or per-book preferences, reads ID3 title and cover on track changes, and
 * turns errors and playback end into listener calls. Two CountDownTimers drive a sleep timer and a
 * countdown started by pause.
 */
package online.calvinix.app.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import online.calvinix.app.MainApp;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.playlistcore.api.MediaPlayerApi;
import online.calvinix.app.playlistcore.listener.MediaStatusListener;
import online.calvinix.app.utils.ShakeListener;

import org.jetbrains.annotations.NotNull;

public class AudioApi implements MediaPlayerApi<MediaItem>, AnalyticsListener {

    public Context context;
    public SimpleExoPlayer audioPlayer;
    public MediaStatusListener<MediaItem> mediaStatusListener;
    /**
     * Sleep timer from changeTimer. A non-null value means a countdown exists; changeTimer and
     * restratTime both test for that.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Countdown started by pause() when the pause-countdown preferences are set; chanelTime1
     * cancels it and sets it back to null.
     */
    public CountDownTimer countDownTimerSeve = null;
    /**
     * Created by changeTimer when the timershok preference is true; chanelTime pauses it and drops
     * it.
     */
    public ShakeListener shakeListener=null;
    /**
     * Stays null when the lookup in the constructor fails. playItem and onPlayerError test it for
     * null, and the auto-delete step in onPlayerStateChanged runs inside a try.
     */
    public DownloadTracker downloadTracker;


    /**
     * Rebuilt on each audio session in onAudioSessionIdChanged; its strength comes from the
     * bass_eq preference, or from the per-book form of that key.
     */
    public BassBoost bb = null;
    public String tit;
    /**
     * Byte length of the last cover decoded in onTracksChanged. A cover of equal length on the
     * next change is not sent again, and tags without a picture reset this to 0.
     */
    public long lenght = 0;
    /**
     * Media URL of the item last passed to playItem. onPlayerError parses it, and
     * onPlayerStateChanged compares it with the current item before auto-deleting.
     */
    public String urltemp = "";
    /**
     * Alternate URL built in playItem only when the item has a positive server id; a later item
     * without one leaves the previous value in place.
     */
    public String urltemp2 = "empty";
    /**
     * Global equalizer switch from saveeq, forced false when eqanother is true; it is read in the
     * constructor and again on every audio session.
     */
    public boolean enabeleeq = false;
    /**
     * Per-book equalizer switch, set by setEnabeleeq or by a book's _saveeq preference. While it
     * is false, onAudioSessionIdChanged applies no equalizer or bass settings.
     */
    public boolean enabeleeq1 = false;
    /**
     * Set by setBoost; decides whether setVolumeBoost enables or disables the LoudnessEnhancer.
     */
    public boolean enableLoudnes = false;
    public LoudnessEnhancer loudnessEnhancer = null;
    public Equalizer mEqualizer = null;
    /**
     * Last gain given to setVolumeBoost; it is applied again when a new audio session recreates
     * the enhancer.
     */
    public int volumeprog = 0;
    /**
     * Full length in ms of the sleep timer, kept so restratTime can start it again from the
     * beginning.
     */
    public long timersave = 0;
    /**
     * Remaining ms reported by the sleep timer's latest tick.
     */
    public long timercursave = 0;
    /**
     * Speed last accepted by chnageSpeed; playItem applies it again to every new item.
     */
    public float speedsave = 1.0f;
    public Bitmap bit;
    public PlaylistManager playlistManager;
    public SharedPreferences sharedPreferences=null;
    public Application application;
    /**
     * URI that playItem actually prepared (alternate or primary); the auto-delete on playback end
     * removes this download.
     */
    public Uri copleteUrl;
    /**
     * Set when changeTimer receives 12345678L. The next STATE_ENDED then calls onPauseGlava and
     * clears it.
     */
    public boolean stopNext=false;
    /**
     * Reads the equalizer, focus and wake-lock flags before the player exists, so the later steps
     * can act on them. The analytics listener is attached right after the build, so session, track
     * and error events reach this object from the first prepare on.
     */
    public AudioApi(Context context, Application application, PlaylistManager playlistManager) {
        try {
            // If the Application is not a MainApp, the cast fails, the field stays null and
            // playItem always plays the item's own URL.
            downloadTracker = ((MainApp) application).getDownloadTracker();
        } catch (Exception ignore) {}
        this.context = context;
        this.playlistManager = playlistManager;
        this.application = application;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // eqanother=true overrides saveeq: e.g. saveeq=true with eqanother=true leaves enabeleeq
        // false.
        if (sharedPreferences!=null&& sharedPreferences.contains("saveeq")) {
            enabeleeq = sharedPreferences.getBoolean("saveeq", false);
            if (sharedPreferences.contains("eqanother")) {
                if (sharedPreferences.getBoolean("eqanother", false) == true) {
                    enabeleeq = false;
                }
            }
        }

        // When a key is absent the flag keeps its default of false.
        if (sharedPreferences!=null&& sharedPreferences.contains("alterfokus")) {
           if ( sharedPreferences.getBoolean("alterfokus", false))
               alterfokus = true;
            else alterfokus = false;
        }
        if (sharedPreferences!=null&& sharedPreferences.contains("alterwakelock")) {
            if ( sharedPreferences.getBoolean("alterwakelock", false))
                alterwakelock=true;
            else alterwakelock=false;
        }
        bit = null;
        tit = "";
        // Built before the player so playItem can create media sources from its first call.
        mediaDataSourceFactory = buildDataSourceFactory();

        // SETUP MEDIA PLAYER
        audioPlayer = new SimpleExoPlayer.Builder(context).build();
        audioPlayer.addAnalyticsListener(this);
        // Both run after the build because they configure audioPlayer. The listener is still null
        // here, so setWakeLock sends no onWakeLock from the constructor.
        if (alterwakelock)
            setWakeLock();
        if (alterfokus)
            setAudifokus();
    }

    // Internal methods
    public DataSource.Factory mediaDataSourceFactory;

    /**
     * Requires the Application to be MainApp; otherwise the cast throws out of the constructor.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return ((MainApp) application).buildDataSourceFactory();
    }

    /**
     * A recorded download request wins over streaming. Otherwise the content type inferred from
     * the URI picks the factory: e.g. a path ending in .m3u8 gives HLS, and one ending in .mp3
     * gives TYPE_OTHER, which plays as progressive.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri, null);
        // check if downloaded
        DownloadRequest downloadRequest = ((MainApp) application).getDownloadTracker().getDownloadRequest(uri);
        if (downloadRequest != null) {
            // The download request's own media item carries what was recorded for the download, so
            // the source is rebuilt from that rather than from the bare URI.
            return new DefaultMediaSourceFactory(mediaDataSourceFactory).createMediaSource(downloadRequest.toMediaItem());
        }
        // else, stream it
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default:
                // The exception reaches playItem, whose catch returns before any speed or
                // skip-silence step.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Cancels the pause countdown and reports onFinshPause(0); when no countdown exists nothing is
     * reported.
     */
    private void chanelTime1() {
        if (countDownTimerSeve != null) {
            try {
                countDownTimerSeve.cancel();
            } catch (Exception ignore) {
            }
            countDownTimerSeve = null;
            if (mediaStatusListener != null) {
                mediaStatusListener.onFinshPause(0);
            }
        }
    }

    /**
     * Applies the global equalizer and bass settings to the current effects. A stored
     * position_present of 0 means per-band levels from seek_<band>, each defaulting to 1500 (e.g.
     * 5 bands with nothing stored all get 1500). Any other value is passed to usePreset as the
     * preset index.
     */
    private void changeEq() {
        if (sharedPreferences!=null){
        try {
            int position_present = sharedPreferences.getInt("position_present"
                    , 0);

            try {
                mEqualizer.setEnabled(true);
            } catch (Exception ignore) {
            }
            // An exception here, including one from a null mEqualizer, is caught by the outer try,
            // so the bass step below still runs.
            if (position_present == 0) {
                for (short bandIdx = 0; bandIdx < mEqualizer.getNumberOfBands(); bandIdx++) {
                    int seek = sharedPreferences.getInt("seek_" + bandIdx,
                            1500);
                    try {
                        mEqualizer.setBandLevel(bandIdx, (short) seek);

                    } catch (Exception ignore) {
                    }
                }
            } else {
                mEqualizer.usePreset((short) position_present);
            }
        } catch (Exception ignore) {
        }
        try {
            int seek = sharedPreferences.getInt(
                    "bass_eq", 0);
            // A stored 0 leaves the BassBoost untouched. A positive strength is set and enabled; a
            // negative one ends with the effect disabled.
            if (seek != 0) {
                if (bb != null) {
                    if (bb.getStrengthSupported()) {
                        try {
                            bb.setStrength((short) seek);

                        } catch (Exception ignore) {
                        }

                        if (seek > 0) {
                            bb.setEnabled(true);
                        } else {
                            bb.setEnabled(false);
                        }
                    }
                }

            }
        } catch (Exception ignore) {
        }
    }
    }

    /**
     * Same flow as changeEq, but every key starts with the current item's book folder and an
     * underscore. E.g. folder Book reads Book_position_present, Book_seek_0 and Book_bass_eq.
     * Nothing happens when the current item has no folder.
     */
    private void changeEq1() {
        String name_pres = "";
        if (sharedPreferences!=null) {
            if (playlistManager != null &&playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder())) {
                try {
                    name_pres = playlistManager.getCurrentItem().getBookFolder();
                } catch (Exception ignore) {
                }

            }
            if (!TextUtils.isEmpty(name_pres)) {
                try {
                    int position_present = sharedPreferences.getInt(name_pres + "_position_present"
                            , 0);

                    try {
                        mEqualizer.setEnabled(true);
                    } catch (Exception ignore) {
                    }
                    if (position_present == 0) {
                        for (short bandIdx = 0; bandIdx < mEqualizer.getNumberOfBands(); bandIdx++) {
                            int seek = sharedPreferences.getInt(name_pres + "_seek_" + bandIdx,
                                    1500);
                            try {
                                if (seek != 1500)
                                    mEqualizer.setBandLevel(bandIdx, (short) seek);
                                else
                                    mEqualizer.setBandLevel(bandIdx, (short) seek);

                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        mEqualizer.usePreset((short) position_present);
                    }
                } catch (Exception ignore) {
                }
                try {
                    int seek = sharedPreferences.getInt(name_pres + "_bass_eq", 0);
                    if (seek != 0) {
                        if (bb != null) {
                            if (bb.getStrengthSupported()) {
                                try {
                                    bb.setStrength((short) seek);

                                } catch (Exception ignore) {
                                }

                                if (seek > 0) {
                                    bb.setEnabled(true);
                                } else {
                                    bb.setEnabled(false);
                                }
                            }
                        }

                    }
                } catch (Exception ignore) {

                }
            }
        }
    }
public boolean alterfokus=false;
    /**
     * Declares media usage with speech content and passes true, so ExoPlayer requests and gives up
     * audio focus itself; getHandlesOwnAudioFocus reports this flag.
     */
    private void setAudifokus(){
        alterfokus=true;
        AudioAttributes audioAttributes=null;
        try {
             audioAttributes = new AudioAttributes.Builder()
                     .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_SPEECH)
                    .build();
        } catch (Exception ignore) {

        }
        if (audioPlayer!=null&&audioAttributes!=null) {
            try {
                audioPlayer.setAudioAttributes(audioAttributes, true);
            } catch (Exception ignore) {

            }
        }
    }
    public boolean alterwakelock=false;
    /**
     * Has ExoPlayer hold a wake lock during playback, then tells the listener if one is set.
     */
    private void setWakeLock(){
        alterwakelock=true;
        if (audioPlayer!=null) {
            try {
                audioPlayer.setHandleWakeLock(true);
                if (mediaStatusListener != null) {
                    mediaStatusListener.onWakeLock(true);
                }
            } catch (Exception ignore) {

            }
        }
    }
    /**
     * Cancels the sleep timer and stops the shake listener.
     */
    public void chanelTime() {
        // Clearing stopNext also cancels a pending stop at the end of the chapter.
        stopNext=false;
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception ignore) {
            }
            countDownTimer = null;
        }
        if (shakeListener!=null) {
            try {
                shakeListener.pause();
            } catch (Exception ignore) {
            }
            shakeListener=null;
        }
    }

    /**
     * Starts the sleep timer for time ms. The value 12345678L instead only marks that playback
     * should stop when the current item ends. A call while a countdown exists is ignored, so
     * restratTime or chanelTime must run first to change it. A null time throws when it is unboxed
     * for the comparison.
     */
    public void changeTimer(Long time) {
        if (context!=null&&sharedPreferences!=null) {
            // The shake listener is created once here and kept until chanelTime drops it; this
            // happens on both the countdown and the 12345678L path.
            if (sharedPreferences.contains("timershok")) {
                if (sharedPreferences.getBoolean("timershok",false)){
                    if (shakeListener==null) {
                        try {
                            shakeListener = new ShakeListener(context, playlistManager);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
        if (time==12345678L) {
            //onCompletion во время воспроизведения очередной главы
            stopNext=true;
        } else {
            stopNext=false;
            if (countDownTimer == null) {
                timersave = time;
                try {
                    // Ticks once a second. E.g. time 1800000 starts timersave at 1800000, and
                    // timercursave counts down by about 1000 per tick, each value reported to the
                    // listener.
                    countDownTimer = new CountDownTimer(time, 1000) {

                        public void onTick(long millisUntilFinished) {
                            timercursave = millisUntilFinished;
                            if (mediaStatusListener!=null)
                                mediaStatusListener.onResetTime(timersave, timercursave);
                        }

                        public void onFinish() {
                            // All the stopping below happens only while playWhenReady is true.
                            if (isPlaying()) {
                                if (sharedPreferences != null) {
                                    // With timervolume true, a ten-second fade runs before the
                                    // pause; otherwise the pause happens at once. Each stop path
                                    // pauses through the playlist manager when there is one, else
                                    // through pause(), then reports onFinsh and calls chanelTime
                                    // to clear the timer and the shake listener.
                                    if (sharedPreferences.contains("timervolume")) {
                                        if (sharedPreferences.getBoolean("timervolume", false)) {
                                            try {
                                                // Each tick lowers volume by one of ten steps,
                                                // giving setVolume(0.9, 0.9), then (0.8, 0.8), and
                                                // so on.
                                                new CountDownTimer(10_000, 1_000) {

                                                    public float volume = 10;

                                                    public void onTick(long millisUntilFinished) {
                                                        volume -= 1;
                                                        try {
                                                            setVolume(volume / 10, volume / 10);

                                                        } catch (Exception ignore) {
                                                        }
                                                    }

                                                    public void onFinish() {
                                                        // Pauses through the playlist manager only if
                                                        // playback is still on; otherwise it calls pause()
                                                        // directly.
                                                        if (isPlaying() && playlistManager != null)
                                                            playlistManager.invokePausePlay();
                                                        else
                                                            pause();
                                                        // Volume is set back with setVolume(1, 1) after the
                                                        // pause, so the next play does not start at the
                                                        // faded level.
                                                        setVolume(1, 1);
                                                        if (mediaStatusListener != null) {
                                                            mediaStatusListener.onFinsh();
                                                        }
                                                        try {
                                                            chanelTime();
                                                        } catch (Exception ignore) {
                                                        }
                                                    }
                                                }.start();
                                            } catch (Exception ignore) {
                                            }
                                        } else {
                                            if (playlistManager != null)
                                                playlistManager.invokePausePlay();
                                            else
                                                pause();

                                            if (mediaStatusListener != null) {
                                                mediaStatusListener.onFinsh();
                                            }
                                            try {
                                                chanelTime();
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    } else {
                                        if (playlistManager != null)
                                            playlistManager.invokePausePlay();
                                        else
                                            pause();
                                        if (mediaStatusListener != null) {
                                            mediaStatusListener.onFinsh();
                                        }
                                        try {
                                            chanelTime();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                } else {
                                    if (playlistManager != null)
                                        playlistManager.invokePausePlay();
                                    else
                                        pause();
                                    if (mediaStatusListener != null) {
                                        mediaStatusListener.onFinsh();
                                    }
                                    try {
                                        chanelTime();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                        }
                    }.start();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Session the effects were last built on, or 0 before any session was reported.
     */
    public int getAudiosseion() {
        return audioSessionId;
    }

    // MediaPlayerApi methods
    @Override
    public boolean handlesItem(@NotNull MediaItem item) {
        // this media player only handles audio items (media type 1)
        return item.getMediaType() == 1;
    }

    @Override
    public void setMediaStatusListener(MediaStatusListener<MediaItem> mediaStatusListener) {
        this.mediaStatusListener = mediaStatusListener;
    }

    /**
     * Prepares and starts the item, then brings speed and skip-silence in line with speedsave and
     * the book's _silence flag. The alternate URI is used unless there is no download tracker, no
     * alternate, or the primary is downloaded and the alternate is not. Any failure while
     * preparing returns before the speed step.
     */
    @Override
    public void playItem(@NotNull MediaItem mediaItem) {

        try {
            urltemp = mediaItem.getMediaUrl();
        } catch (Exception ignore) {}
        // Stays 0 when the item has no server id or it cannot be read, and then no alternate URI
        // is built.
        long lic=0;
        try {
            lic = mediaItem.getIdserver();
        } catch (Exception ignore) {}

        try {
            Uri oneFileUri = Uri.parse(urltemp);

            Uri twoFileUri=null;
           if (lic>0) {
               twoFileUri = Uri.parse("https://izib.uk/getfile" + lic+".mp3");
               try {
                   urltemp2 = twoFileUri.toString();
               } catch (Exception ignore) {}

           }
            // isDownloaded is compared with 2. E.g. primary state not 2 with an alternate present
            // plays the alternate; primary at 2 moves on to test the alternate.
            if (downloadTracker != null&&downloadTracker.isDownloaded(oneFileUri) != 2&&twoFileUri!=null) {
                mediaItem.getTitle();
                try {
                    copleteUrl=twoFileUri;
                } catch (Exception ignore) {}
                MediaSource mediaSource = buildMediaSource(twoFileUri);
                // With both reset flags true, the new source starts from its beginning and the
                // previous item's position and state are dropped. onPrepared is sent right away,
                // while the player is still loading.
                audioPlayer.prepare(mediaSource, true, true);
                if (mediaStatusListener != null) {
                    mediaStatusListener.onPrepared(this);
                }
                play();

            }else if (downloadTracker != null&&downloadTracker.isDownloaded(twoFileUri) == 2&&twoFileUri!=null) {

                MediaSource mediaSource = buildMediaSource(twoFileUri);
                try {
                    copleteUrl=twoFileUri;
                } catch (Exception ignore) {}
                audioPlayer.prepare(mediaSource, true, true);
                if (mediaStatusListener != null) {
                    mediaStatusListener.onPrepared(this);
                }
                play();
            } else {
                MediaSource mediaSource = buildMediaSource(oneFileUri);
                try {
                    copleteUrl=oneFileUri;
                } catch (Exception ignore) {}
                audioPlayer.prepare(mediaSource, true, true);
                if (mediaStatusListener!=null)
                    mediaStatusListener.onPrepared(this);
                play();
            }
        } catch (Exception ignore) {
            return;
        }
        PlaybackParameters params = null;
        try {
            // Read after prepare, so the values are the player's current ones and not those of the
            // item just loaded.
            params = audioPlayer.getPlaybackParameters();
        } catch (Exception ignore) {}
String name_present="";
        try {
            name_present=mediaItem.getBookFolder();
        } catch (Exception ignore) {}
        // The book folder names the per-book skip-silence flag; an empty folder leaves the flag
        // false.
        boolean needsilience=false;
        if (!TextUtils.isEmpty(name_present) && sharedPreferences!=null) {
            if (sharedPreferences.contains(name_present + "_silence")) {
                try {
                    needsilience = sharedPreferences.getBoolean(name_present + "_silence", false);
                } catch (Exception ignore) {
                }
            }
        }

        try {
            // With the book's silence flag on and the player lacking it, skip-silence is switched
            // on at speedsave; both branches end at speedsave. With the flag off, parameters
            // change when the speed differs from speedsave or skip-silence is still on.
            if (needsilience == true &&params!=null &&audioPlayer.getSkipSilenceEnabled()!=needsilience){
                // E.g. speedsave 1.5 with the player at 1.0 and skip-silence off: it is set to 1.5
                // with skip-silence on, and the listener hears 1.5.
                if (speedsave!=params.speed){
                    audioPlayer.setPlaybackParameters(withSilence(speedsave,params.pitch, true));
                    if (mediaStatusListener != null) {
                        mediaStatusListener.changeSpeed(speedsave);
                    }
                }else {
                    try {
                        audioPlayer.setPlaybackParameters(withSilence(params.speed,params.pitch, true));
                        if (mediaStatusListener != null) {
                            mediaStatusListener.changeSpeed(params.speed);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }else if (params!=null&& (speedsave!=params.speed || audioPlayer.getSkipSilenceEnabled()!=needsilience)){
                audioPlayer.setPlaybackParameters(withSilence(speedsave,params.pitch,needsilience));
                if (mediaStatusListener != null) {
                    mediaStatusListener.changeSpeed(speedsave);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * ExoPlayer keeps skip-silence apart from the playback parameters since 2.12: this sets it and
     * returns the parameters for the given speed and pitch.
     */
    private PlaybackParameters withSilence(float speed, float pitch, boolean skipSilence) {
        // The skip-silence change happens here, before the caller's setPlaybackParameters, so it
        // holds even if that call then throws.
        audioPlayer.setSkipSilenceEnabled(skipSilence);
        return new PlaybackParameters(speed, pitch);
    }

    /**
     * Acts only while playWhenReady is true, so a change while paused is dropped and speedsave
     * keeps its old value. The folder passed in is replaced by the current item's folder when
     * there is one, and pitch is reset to 1.0. speedsave changes only after the player accepted
     * the new parameters.
     */
    public void chnageSpeed(float speed,String name_present) {
        if (audioPlayer.getPlayWhenReady()) {
            if (playlistManager != null &&playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder())) {
                try {
                    name_present = playlistManager.getCurrentItem().getBookFolder();
                } catch (Exception ignore) {
                }

            }
            boolean needsilience=false;
            if (!TextUtils.isEmpty(name_present) && sharedPreferences!=null) {
                if (sharedPreferences.contains(name_present + "_silence")) {
                    try {
                        needsilience = sharedPreferences.getBoolean(name_present + "_silence", false);
                    } catch (Exception ignore) {
                    }
                }
            }
            try {
                audioPlayer.setPlaybackParameters(withSilence(speed, 1.0f, needsilience));
                if (mediaStatusListener != null) {
                    mediaStatusListener.changeSpeed(speed);
                }
                speedsave = speed;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Stores the flag under <folder>_silence first, so the next playItem for that book applies it
     * again. It then applies the flag at speedsave if the player's speed differs, else at the
     * current speed. Like chnageSpeed, nothing happens while paused.
     */
    public void chnageSilence(boolean needsilience,String name_present) {
        if (audioPlayer.getPlayWhenReady()) {
            if (sharedPreferences!=null) {
                if (playlistManager != null &&playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder())) {
                    try {
                        name_present = playlistManager.getCurrentItem().getBookFolder();
                    } catch (Exception ignore) {
                    }

                }
                if (!TextUtils.isEmpty(name_present)) {
                    try {
                        // apply() writes in the background and does not report failures.
                        sharedPreferences.edit().putBoolean(name_present + "_silence", needsilience).apply();
                    } catch (Exception ignore) {
                    }
                }
            }
            PlaybackParameters params = null;
            try {
                params = audioPlayer.getPlaybackParameters();
            } catch (Exception ignore) {
            }

            if (params != null) {
                try {
                    if (speedsave != params.speed) {
                        audioPlayer.setPlaybackParameters(withSilence(speedsave, params.pitch, needsilience));
                        if (mediaStatusListener != null) {
                            mediaStatusListener.changeSpeed(speedsave);
                        }
                    } else {
                        try {
                            audioPlayer.setPlaybackParameters(withSilence(params.speed, params.pitch, needsilience));
                            if (mediaStatusListener != null) {
                                mediaStatusListener.changeSpeed(params.speed);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    public void play() {
        audioPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        // When playback is true and a playback_pause key exists, a countdown of backsecpause
        // minutes starts before pausing. E.g. 5 gives 300000 ms with one tick per minute. A
        // countdown already running is cancelled first and replaced. Zero or negative minutes
        // start nothing.
        if (sharedPreferences!=null) {
            if (sharedPreferences.contains("playback")) {
                if (sharedPreferences.getBoolean("playback", false)) {
                    if (sharedPreferences.contains("playback_pause")) {
                       int time= sharedPreferences.getInt("backsecpause", 0);
                        if (time!=0) {
                            if (time>0){
                                time=time*60000;
                            }
                            if (time>0) {
                                if (countDownTimerSeve==null) {
                                    try {

                                        countDownTimerSeve = new CountDownTimer(time, 60000) {

                                            public void onTick(long millisUntilFinished) {
                                            }

                                            // chanelTime1 also reports onFinshPause(0), so on
                                            // expiry the listener receives it twice.
                                            public void onFinish() {
                                                if (mediaStatusListener != null) {
                                                    mediaStatusListener.onFinshPause(0);
                                                }
                                                try {
                                                    chanelTime1();
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }.start();
                                        if (mediaStatusListener != null) {
                                            // onFinshPause(1) marks each start of the countdown.
                                            mediaStatusListener.onFinshPause(1);
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }else if (time>0){
                                    // Cancelling the old countdown reports onFinshPause(0) before
                                    // the new one starts.
                                    chanelTime1();
                                    try {

                                        countDownTimerSeve = new CountDownTimer(time, 60000) {

                                            public void onTick(long millisUntilFinished) {
                                            }

                                            public void onFinish() {
                                                if (mediaStatusListener != null) {
                                                    mediaStatusListener.onFinshPause(0);
                                                }
                                                try {
                                                    chanelTime1();
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }.start();
                                        if (mediaStatusListener != null) {
                                            mediaStatusListener.onFinshPause(1);
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only clears playWhenReady; the prepared media and any countdown started above stay in
        // place.
        audioPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // Both timers are cancelled before stopping, so neither later pauses the player or reports
        // to the listener.
        chanelTime();
        chanelTime1();
        audioPlayer.stop();
    }


    @Override
    public void reset() {
        // stop(true) also resets the player state and drops the prepared media.
        audioPlayer.stop(true);
    }

    @Override
    public void release() {
        // Timers and native effects go before the player itself; the player cannot be used after
        // release.
        chanelTime();
        chanelTime1();
        releaseEffects();
        audioPlayer.release();
    }

    /** Frees the native audio effects made on the last audio session. */
    private void releaseEffects() {
        try {
            if (mEqualizer != null) mEqualizer.release();
        } catch (Exception ignore) {
        }
        try {
            if (bb != null) bb.release();
        } catch (Exception ignore) {
        }
        try {
            if (loudnessEnhancer != null) loudnessEnhancer.release();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void seekTo(long position) {
        // Seeks only while playWhenReady is true; a seek made while paused is dropped.
        if (isPlaying())
            audioPlayer.seekTo((int) position);
    }

    @Override
    public void setVolume(float left, float right) {
        // ExoPlayer takes one gain, computed here as left + right/2. E.g. (1, 1) gives 1.5, and
        // the fade's (0.5, 0.5) gives 0.75.
        audioPlayer.setVolume((left + (right / 2)));
    }

    @Override
    public boolean isPlaying() {
        // Reports the intent to play, so it is also true while buffering or before loading
        // finishes.
        return audioPlayer.getPlayWhenReady();
    }


    @Override
    public long getCurrentPosition() {
        return audioPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return audioPlayer.getDuration();
    }

    @Override
    public int getBufferedPercent() {
        return audioPlayer.getBufferedPercentage();
    }

    @Override
    public boolean getHandlesOwnAudioFocus() {
        // True when the constructor's preference or setAudifokus handed audio focus to ExoPlayer.
        return alterfokus;
    }

    public void setBoost(boolean enable, int vol) {
        enableLoudnes = enable;
        setVolumeBoost(vol);
    }

    /**
     * Only stores the flag. It takes effect at the next audio session, where a book's _saveeq
     * preference can still override it.
     */
    public void setEnabeleeq(boolean enableeq) {
        enabeleeq1 = enableeq;
    }

    public Bitmap getBit() {
        return bit;
    }

    public String getTit() {
        return tit;
    }

    public LoudnessEnhancer getLoudnessEnhancer() {
        return loudnessEnhancer;
    }

    public Equalizer getmEqualizer() {
        return mEqualizer;
    }

    public BassBoost getBb() {
        return bb;
    }

    public float getSpeedsave() {
        return speedsave;
    }

    /**
     * Restarts a running sleep timer from its full length timersave; with no timer it does
     * nothing. chanelTime drops the shake listener and stopNext, and changeTimer recreates the
     * listener when timershok is on. The listener then gets timercursave from the old timer's last
     * tick.
     */
    public void restratTime() {
        if (countDownTimer != null) {
            if (timersave > 0) {
                chanelTime();
                changeTimer(timersave);
                if (mediaStatusListener != null) {
                    mediaStatusListener.onResetTime(timersave, timercursave);
                }
            }
        }
    }

    /**
     * Stores vol even when it cannot be applied. With the boost on, it sets the target gain (in
     * millibels for LoudnessEnhancer) and enables the effect; with it off, it disables the effect.
     * E.g. setBoost(true, 600) gives gain 600 and the effect enabled.
     */
    public void setVolumeBoost(int vol) {
        volumeprog = vol;
        if (loudnessEnhancer != null && enableLoudnes) {
            try {
                // LoudnessEnhancer exists only from API level 19 (KITKAT), hence the check here
                // and where the enhancer is created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    loudnessEnhancer.setTargetGain(vol);
                }
            } catch (Exception ignore) {
            }
            try {
                if (!loudnessEnhancer.getEnabled()) {
                    loudnessEnhancer.setEnabled(true);
                }
            } catch (Exception ignore) {
            }
        } else if (loudnessEnhancer != null) {
            try {
                if (loudnessEnhancer.getEnabled()) {
                    loudnessEnhancer.setEnabled(false);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Analytics Listener Callbacks
     */

    // ExoPlayer 2.14 fixes the session when the player is built and no longer reports it when an
    // audio track starts (2.11's onAudioSessionId), so the effects are set up then instead.
    @Override
    public void onAudioEnabled(EventTime eventTime, com.google.android.exoplayer2.decoder.DecoderCounters counters) {
        // Every audio renderer enable runs the full effect rebuild, even when the session id is
        // unchanged.
        onAudioSessionIdChanged(eventTime, audioPlayer.getAudioSessionId());
    }

    // The session the effects were made on; 0 until then, as 2.11 reported it.
    private int audioSessionId;

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        // Runs whenever the player reports an audio session. Equalizer, BassBoost and
        // LoudnessEnhancer are released and recreated on that session at priority 1000, and stored
        // settings are applied to the new instances.
        String name_pres = "";
        // Stored before the rebuild, so getAudiosseion returns the new session even if an effect
        // constructor fails.
        this.audioSessionId = audioSessionId;
        // The old effects are released before new ones are made on the new session.
        releaseEffects();
        try {
            mEqualizer = new Equalizer(1000, audioSessionId);
        } catch (Exception ignore) {
        }
        try {
            bb = new BassBoost(1000, audioSessionId);
        } catch (Exception ignore) {
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
            }
        } catch (Exception ignore) {
        }
        // The folder picks the per-book keys read below and in changeEq1.
        try {
            if (playlistManager != null &&playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder())) {
                name_pres = playlistManager.getCurrentItem().getBookFolder();
            }
        } catch (Exception ignore) {
        }


        // Read again here, so a changed saveeq or eqanother preference applies from the next
        // session on.
        try {
            if (sharedPreferences !=null && sharedPreferences.contains("saveeq")) {
                enabeleeq = sharedPreferences.getBoolean("saveeq",
                        false);
                if (sharedPreferences.contains("eqanother")) {
                    if (sharedPreferences.getBoolean(
                            "eqanother", false)) {
                        enabeleeq = false;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        try {
            // A book's _saveeq value replaces enabeleeq1. Without that key, the previous value
            // stays, whether it came from another book or from setEnabeleeq.
            if (sharedPreferences !=null && !TextUtils.isEmpty(name_pres) && sharedPreferences.contains(name_pres + "_saveeq")) {
                enabeleeq1 = sharedPreferences.getBoolean(name_pres + "_saveeq",
                        enabeleeq1);
            }// если что то настраивали на конкретные отрывки
        } catch (Exception ignore) {
        }
        // Both flags on uses the book's own keys through changeEq1. Only enabeleeq1 on uses the
        // global keys through changeEq. With enabeleeq1 off, nothing is applied and the new
        // effects stay as created.
        if (enabeleeq==true&&mEqualizer!=null&& enabeleeq1 == true) {
            try {
                changeEq1();
            } catch (Exception ignore) {
            }
        } else if (mEqualizer!=null&&enabeleeq1 == true) {
            try {
                changeEq();
            } catch (Exception ignore) {
            }
        }
        if (enableLoudnes == true && loudnessEnhancer != null) {
            // A volumeprog of 0 is not applied again, so the new enhancer then stays as created.
            if (volumeprog > 0) setVolumeBoost(volumeprog);
        }
    }

/**
 * Sorts the error by text in its string form. "Searched too many bytes" skips to the next item, or
 * reports completion when there is no playlist manager. "Response code: 404" reports a fixed
 * message. "Unable to connect", with a download tracker, reports a second fixed message when the
 * primary or alternate URL is recorded as downloaded. Every other case calls onError with an empty
 * message.
 */
@Override
public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
      try {
          String temp=urltemp;
      } catch (Exception ignore) {}

    try {
        String temp=urltemp2;
    } catch (Exception ignore) {}
    if (error!=null&&!TextUtils.isEmpty(error.toString())&&error.toString().contains("Searched too many bytes")){
        if (playlistManager != null) {
            try {
                playlistManager.invokeNext();
            } catch (Exception ignore) {}
        } else {
            if (mediaStatusListener!=null)
            mediaStatusListener.onCompletion(this);
        }
    }else if (error!=null&&!TextUtils.isEmpty(error.toString())&&error.toString().contains("Response code: 404")) {
        if (mediaStatusListener!=null)
            mediaStatusListener.onError("Файлы удалены или перемещены на сервере! На странице книги в меню выберите перезагрузить информацию в базе.", this);
    }else if (downloadTracker != null&&error!=null&&!TextUtils.isEmpty(error.toString())&&error.toString().contains("Unable to connect")) {
        // The primary URL is checked first; the alternate is consulted only when the primary is
        // not at state 2.
        if (!TextUtils.isEmpty(urltemp)) {
            Uri oneFileUri = Uri.parse(urltemp);
            if (oneFileUri!=null&&downloadTracker != null && downloadTracker.isDownloaded(oneFileUri) == 2) {
                if (mediaStatusListener!=null)
                mediaStatusListener.onError("Файлы были загружены, но вы видимо поменяли папку или удалили их с устройства! Перекачаете заново!", this);
            }else if (!TextUtils.isEmpty(urltemp2)){
                Uri twoFileUri = Uri.parse(urltemp2);
                if (twoFileUri!=null&&downloadTracker != null && downloadTracker.isDownloaded(twoFileUri) == 2) {
                    if (mediaStatusListener!=null)
                    mediaStatusListener.onError("Файлы были загружены, но вы видимо поменяли папку или удалили их с устройства! Перекачаете заново!", this);
                }else {
                    if (mediaStatusListener!=null)
                        mediaStatusListener.onError("", this);
                }
            }else {
                if (mediaStatusListener!=null)
                mediaStatusListener.onError("", this);
            }
        }else if (!TextUtils.isEmpty(urltemp2)) {
            Uri twoFileUri = Uri.parse(urltemp2);
            if (twoFileUri!=null&&downloadTracker != null && downloadTracker.isDownloaded(twoFileUri) == 2) {
                if (mediaStatusListener!=null)
                    mediaStatusListener.onError("Файлы были загружены, но вы видимо поменяли папку или удалили их с устройства! Перекачаете заново!", this);
            }else {
                if (mediaStatusListener!=null)
                mediaStatusListener.onError("", this);
            }
        }else {
            if (mediaStatusListener!=null)
                mediaStatusListener.onError("", this);
        }
    } else {
        if (mediaStatusListener!=null)
        mediaStatusListener.onError("", this);
    }
}

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean b, int i) {
        switch (i) {
            // Reports the buffered percentage once on entering the buffering state.
            case Player.STATE_BUFFERING:
                if (mediaStatusListener != null) {
                    mediaStatusListener.onBufferingUpdate(this, getBufferedPercent());
                }

                break;
            case Player.STATE_ENDED:
                try {
                    // With deletefile on, the finished download is removed only when the prepared
                    // URI is at state 2 and the current item's URL still equals urltemp. A
                    // download is thus not removed once the playlist has moved on to another item.
                    if (sharedPreferences!=null&&sharedPreferences.contains("deletefile")&&sharedPreferences.getBoolean("deletefile",false)){
                        if (copleteUrl!=null&&playlistManager!=null&&playlistManager.getCurrentItem()!=null&&downloadTracker.isDownloaded(copleteUrl) == 2&&!TextUtils.isEmpty(urltemp)){
                            String tempcc="";
                            try {
                                tempcc = playlistManager.getCurrentItem().getMediaUrl();
                            } catch (Exception ignore) {}
                            if (!TextUtils.isEmpty(tempcc)&&TextUtils.equals(tempcc,urltemp))
                                downloadTracker.toggleDownload(false,"Автоматическое удаление", copleteUrl, "mp3");
                        }
                    }
                } catch (Exception ignore) {}
                // stopNext leads to onPauseGlava. onCompletion below still follows unless
                // playernext is true.
                if (stopNext){
                    stopNext=false;
                    if (mediaStatusListener!=null)
                        mediaStatusListener.onPauseGlava();
                }
                // playernext=true withholds onCompletion, so the listener is not told the item
                // finished.
                if (sharedPreferences!=null&&sharedPreferences.contains("playernext")&&sharedPreferences.getBoolean("playernext",false)){
                    //не даю автоматом на след главу
                }else {
                    if (mediaStatusListener != null) {
                        mediaStatusListener.onCompletion(this);
                    }
                }
                break;
        }
    }

    /**
     * Scans every format of every track group for ID3 text and picture frames. A later non-empty
     * TIT2 or TIT3 value replaces an earlier one, e.g. TIT3 wins when it follows TIT2. An
     * exception on any entry ends the whole scan but keeps what was found.
     */
    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray tracks, TrackSelectionArray trackSelections) {
            String tis="";
            Bitmap imageData=null;
            boolean errorTag=false;
            boolean errorPicture=false;
        try {
            tracksLoop:
            for (int i = 0; i < tracks.length; i++) {
                TrackGroup trackGroup = tracks.get(i);
                if (trackGroup != null && trackGroup.length > 0) {
                        for (int ii = 0; ii < trackGroup.length; ii++) {
                        Metadata metadata = null;

                            try {
                                metadata = trackGroup.getFormat(ii).metadata;
                            } catch (Exception ignore) {
                            }
                            if (metadata != null) {
                                for (int in = 0; in < metadata.length(); in++) {
                                    try {
                                        Metadata.Entry entry = metadata.get(in);
                                        if (entry != null) {
                                            if (entry instanceof TextInformationFrame) {
                                                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                                                String inid = "";
                                                try {
                                                    inid = textInformationFrame.id;
                                                } catch (Exception ignore) {
                                                }
                                                if (!TextUtils.isEmpty(inid) && (inid.equals("TIT2") || inid.equals("TIT3"))) {
                                                    String tisinid = "";
                                                    try {
                                                        tisinid = textInformationFrame.value;
                                                    } catch (Exception ignore) {
                                                    }
                                                    if (!TextUtils.isEmpty(tisinid)) {
                                                        tis = tisinid;
                                                    }

                                                }

                                            } else if (entry instanceof ApicFrame) {
                                                ApicFrame apicFrame = ((ApicFrame) entry);
                                                byte[] ddd = null;
                                                try {
                                                    ddd = apicFrame.pictureData;
                                                } catch (Exception ignore) {
                                                }
                                                if (ddd != null && ddd.length > 0) {
                                                    try {
                                                        imageData = BitmapFactory.decodeByteArray(ddd, 0, ddd.length);
                                                    } catch (Exception ignore) {

                                                    }
                                                    // Byte length works as a change check. E.g. two
                                                    // chapters sharing one 45000-byte cover send it only
                                                    // once, because the second equal length nulls the
                                                    // bitmap.
                                                    if (lenght != ddd.length) {
                                                        lenght = ddd.length;
                                                    } else {
                                                        imageData = null;
                                                    }

                                                }
                                                // Set for any picture frame, even an empty one or
                                                // one that failed to decode, so the cover-reset step
                                                // below is skipped.
                                                errorPicture = true;
                                            }
                                        }
                                        // set once any metadata entry has been read
                                        errorTag = true;
                                    } catch (Exception e) {
                                        errorTag = true;
                                        break tracksLoop;
                                    }
                                }
                            }

                    }
                }
            }
        } catch (Exception ignore) {
        }
        if (!TextUtils.isEmpty(tis)) {
            // try to repair titles stored as Windows-1251 or UTF-8 bytes read as Latin-1
            String tisCp;
            // Latin-1 turns each char up to 0xFF back into one byte, which is then read as
            // Windows-1251. Chars above 0xFF become '?', so a title that already holds such
            // letters turns into runs of '?', fails the check below and is kept as read.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    tisCp = new String(tis.getBytes(StandardCharsets.ISO_8859_1), "Windows-1251");
                }else {
                    tisCp = new String(tis.getBytes("ISO_8859_1"), "Windows-1251");
                }
            } catch (Exception ignore) {
                tisCp = tis;
            }
            // The second step re-encodes as Windows-1251 and reads UTF-8. If that produces
            // replacement characters or '??', the Windows-1251 result is kept instead.
            if (!TextUtils.isEmpty(tisCp)&&!tisCp.contains("\uFFFD\uFFFD") && !tisCp.contains("??")) {
                String tis1;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        tis1 = new String(tisCp.getBytes("Windows-1251"), StandardCharsets.UTF_8);
                    }else {
                        tis1 = new String(tisCp.getBytes("Windows-1251"), "UTF-8");
                    }
                } catch (Exception ignore) {
                    tis1 = tisCp;
                }
                if (!TextUtils.isEmpty(tis1)&&!tis1.contains("\uFFFD\uFFFD") && !tis1.contains("??")) {
                    tis = tis1;
                } else {
                    tis = tisCp;
                }
            }
        }
        // A new cover replaces bit. With no new picture, the old cover stays unless the tags held
        // no picture at all.
        if (imageData!=null){
            bit=imageData;
        }
        // tags without a picture: drop the previous cover
        if (errorTag&&!errorPicture){
            lenght=0;
            bit=imageData;
        }
        // Always overwritten, so tit becomes empty when no title frame is found.
        tit=tis;
        // The listener gets metadata only when a title or a fresh cover exists; a cover dropped by
        // the length check is sent as null.
        if (TextUtils.isEmpty(tis)&& imageData==null){

        }else if (mediaStatusListener!=null)
            mediaStatusListener.getMeta("",tis,imageData);
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean b) {
        // Forwarded only when ExoPlayer handles audio focus itself.
        if (alterfokus) {
            if (mediaStatusListener != null)
                mediaStatusListener.onPlayng(b);
        }
    }
    @Override
    public void onSeekProcessed(EventTime eventTime) {
       if (mediaStatusListener!=null)
           mediaStatusListener.onSeekComplete(this);
    }
    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        try {
            loadEventInfo.uri.toString();
        } catch (Exception ignore) {}
    }
    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int suppressionReason) {
    }
}
