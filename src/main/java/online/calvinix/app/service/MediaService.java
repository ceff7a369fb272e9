package online.calvinix.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;
import androidx.preference.PreferenceManager;

import com.google.common.collect.Iterables;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import online.calvinix.app.MainApp;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.data.Samples;
import online.calvinix.app.helper.AudioApi;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Feed;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Serial;
import online.calvinix.app.model.Song;
import online.calvinix.app.model.book;
import online.calvinix.app.playlistcore.api.MediaPlayerApi;
import online.calvinix.app.playlistcore.components.playlisthandler.PlaylistHandler;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.service.BasePlaylistService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Generic on the app's MediaItem and PlaylistManager, and registered as a listener on that same
 * manager in onCreate, so the playlist callbacks below arrive for every item and state change it
 * reports.
 */
public class MediaService extends BasePlaylistService<MediaItem, PlaylistManager> implements PlaylistListener<MediaItem> {
    /**
     * Folder of the current book, used as the prefix of the "_songPosit", "_songDur" and
     * "_songList" preference keys. It is refreshed from the current item before each save, so a
     * stale value is only used when reading the folder throws.
     */
    public String bookfolder;
    /**
     * URL of the category opened last. The next-page branch appends the page number to it, so it
     * must stay the un-paged category URL.
     */
    public String tempul;
    /**
     * Last playlist item seen by a callback or a save path. It is re-read from the manager before
     * each save rather than trusted.
     */
    public MediaItem mediaItem;
    /**
     * Zero-based playlist position of the current item. It is stored as "<folder>_songList" and
     * later passed back to setCurrentPosition to resume.
     */
    public int curentitem = 0;
    /**
     * Default shared preferences, assigned in onCreate. Every use below checks for null, because
     * callbacks may in principle run before onCreate finishes.
     */
    public SharedPreferences mSettings;
    /**
     * Root categories built once by getGenre and reused on every later root request.
     */
    public List<RecyclerItem> listItemsGenree = new ArrayList<>();
    /**
     * Books of the list page loaded last. A "bookN" media id is an index into this list, so the
     * list must not change between sending the list and the client selecting from it.
     */
    public List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Favourite books loaded from Realm on the first favourites request and reused afterwards.
     * "favorN" ids index into it, and an empty list triggers a reload.
     */
    public List<RecyclerItem> listItemsRealmFavor = new ArrayList<>();
    /**
     * Books in progress loaded from Realm on the first request and reused afterwards. "readN" ids
     * index into it, and an empty list triggers a reload.
     */
    public List<RecyclerItem> listItemsRealmRead = new ArrayList<>();
    /**
     * Scratch holder for the Realm scans: the book whose URL equals the "lastreadinghttp"
     * preference is kept here instead of being appended, then inserted at the front of the list.
     */
    public RecyclerItem temp = null;

    // Музыкальный каталог
    public volatile State mCurrentState = State.NON_INITIALIZED;

    // Категории медиа библиотеки
    public static final String MEDIA_ID_MUSICS_NEXT_PAGE = "__NEXT_PAGE__";
    /**
     * The previous-page id is the "Назад" item. Requesting it resets paging, sets onBack and
     * returns the root categories. Next-page items use the next-page constant followed by a page
     * number, so onLoadChildren matches that constant with contains rather than equals.
     */
    public static final String MEDIA_ID_MUSICS_PREW_PAGE = "__PREW_PAGE__";
    /**
     * The root id handed to every client by onGetRoot. Loading it returns the category list.
     */
    public static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__";
    /**
     * True when the category's page count could not be read, which hides the next-page item. Every
     * category load sets it to false before fetching, and the loader may then set it to true.
     */
    public Boolean onepage;
    /**
     * Total page count read from the pager on the first page of a category. It stays 1 when there
     * is no pager.
     */
    public int page = 1;
    /**
     * Page number that the next next-page item points to. createBrowsableMediaItemNextPage
     * increments it while building that item, so after a list is sent it is one ahead of the page
     * shown.
     */
    public int currentPage = 1;
    /**
     * Set when the client goes back to the categories and cleared when a book loads. While it is
     * false and the playlist holds items, every request that is not the back item is answered with
     * the track list.
     */
    public Boolean onBack = false;

    /**
     * Playlist id passed to setId whenever a book's tracks replace the playlist.
     */
    public static final int PLAYLIST_ID = 4;

    @Override
    public PlaylistHandler<MediaItem> newPlaylistHandler() {
        // The image provider calls back into the playlist handler to refresh the media controls
        // once a cover bitmap is ready.
        MediaImageProvider bitmapProvide = new MediaImageProvider(getApplicationContext(), () -> getPlaylistHandler().updateMediaControls());
        // The handler is built for this service class and the application's shared playlist
        // manager, so notifications and controls act on the same playlist that the browser tree
        // shows.
        return new NewPlaylistHandler.Builder<>(getApplicationContext(), MediaService.class, getPlaylistManager(), bitmapProvide).build();
    }

    @Override
    public PlaylistManager getPlaylistManager() {
        // The manager lives on the application object, not the service. Its playlist therefore
        // outlives a service restart, which is why onLoadChildren can still find items after the
        // service is recreated.
        return ((MainApp) getApplication()).getPlaylistManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are loaded before the filter is built, because adding the headset action
        // depends on "pref_headset".
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An audio API is added on every create, and onDestroy releases and clears the manager's
        // players so they do not build up across restarts.
        getPlaylistManager().addAudioApi(new AudioApi(getApplicationContext(), getApplication(), getPlaylistManager()));
        getPlaylistManager().registerPlaylistListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Headset plug events are registered only when "pref_headset" is stored and true. Without
        // them the receiver reacts to noisy audio alone.
        if (mSettings != null) {
            if (mSettings.contains("pref_headset") && mSettings.getBoolean("pref_headset", false)) {
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            }
        }
        try {
            // One receiver handles all registered actions. A registration failure is swallowed,
            // and the service then runs without pause-on-unplug.
            registerReceiver(becomingNoisyReceiver, intentFilter);
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        // The idle timer is cancelled first so that its onFinish cannot call stop on a service
        // that is already tearing down.
        try {
            chanelTime1();
        }catch (Exception e){
        }
        try {
            // Saves resume state the same way as the STOPPED path: title, position, duration and
            // index, keyed by the book folder. Nothing is saved when there is no current item or
            // its folder is empty.
            mediaItem = getPlaylistManager().getCurrentItem();
        }catch (Exception e){
            mediaItem = null;
        }
        if(mediaItem != null) {
            try {
                curentitem = getPlaylistManager().getCurrentPosition();
            }catch (Exception e){
            }
            try {
                bookfolder = mediaItem.getBookFolder();
            }catch (Exception e){
            }
            // The folder check guards the keys: an empty folder would write shared keys such as
            // "_songPosit" that no book could read back.
            if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {
                try {
                    mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                }catch (Exception e){
                }
                long currentProgress = 0;
                try {
                    currentProgress = getPlaylistManager().getCurrentProgress().getPosition();
                }catch (Exception e){
                }
                // A zero position is not written, so an earlier saved position survives a destroy
                // that happens before playback began.
                if (currentProgress > 0) {
                    try {
                        mSettings.edit().putInt(bookfolder+"_songPosit", (int) currentProgress).apply();
                    }catch (Exception e){
                    }
                }

                long currentDur = 0;
                try {
                    currentDur = getPlaylistManager().getCurrentProgress().getDuration();
                }catch (Exception e){
                }
                // Duration is likewise written only when positive. Both values are cast to int, so
                // milliseconds beyond about 24.8 days would overflow.
                if (currentDur > 0) {
                    try {
                        mSettings.edit().putInt(bookfolder+"_songDur", (int) currentDur).apply();
                    }catch (Exception e){
                    }
                }
                // The index is written even when position and duration were skipped, so the
                // resumed track stays current.
                try {
                    mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                }catch (Exception e){
                }
            }
        }
        if(becomingNoisyReceiver != null) {
            try {
                unregisterReceiver(becomingNoisyReceiver);
            }catch (Exception e){
            }
        }
        try {
            // Teardown order: stop the handler, release each player, then clear the player list,
            // then drop the listener. Clearing first would leave the players unreleased.
            getPlaylistHandler().stop();
        }catch (Exception e){
        }
        try {
            for (MediaPlayerApi<MediaItem> mediaPlayer : getPlaylistManager().getMediaPlayers()) {
                mediaPlayer.release();
            }
        }catch (Exception e){
        }
        try {
            getPlaylistManager().getMediaPlayers().clear();
        }catch (Exception e){
        }
        try {
            getPlaylistManager().unRegisterPlaylistListener(this);
        }catch (Exception e){
        }
        // The base class is torn down last, after this class no longer uses the manager.
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client receives the same root id, whatever its package or hints, and no extras are
        // returned.
        return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only binds for the media-browser interface go to the base class. Any other bind gets
        // LocalBinder, which hands the caller this service instance directly.
        if (intent.getAction() != null && TextUtils.equals(intent.getAction(), MediaBrowserServiceCompat.SERVICE_INTERFACE)) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    // Turns site-relative links into absolute ones
    private String changeUrl(String u){
        // A value that already starts with "http" only loses surrounding whitespace. A
        // protocol-relative "//host/a" gets "https:" in front. A value starting with "/" gets the
        // site's https base in front, so "/a/b" becomes the base followed by "/a/b". Any other value is returned trimmed but otherwise unchanged. A null
        // argument throws NullPointerException.
        String url = u.trim();
        // Absolute URLs are left alone. Only protocol-relative and root-relative links are
        // rewritten.
        if (!url.startsWith("http")) {
            if(url.startsWith("//")){
                url = "https:"+url;
            }else if (url.startsWith("/")){
                url = "https://pda.izib.uk"+url;
            }
        }
        return url;
    }

    /**
     * Idle-stop timer, null when none is running. creatTime starts one only when it is null, so
     * repeated pause events do not restart the countdown.
     */
    public CountDownTimer countDownTimerSeve = null;

    // Stops the service when the pause lasts five hours
    private void creatTime(){
        if(countDownTimerSeve == null) {
            try {
                // Total 18,000,000 ms with a tick every 3,600,000 ms. onTick does nothing, so only
                // the finish matters.
                countDownTimerSeve = new CountDownTimer(18000000, 3600000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        // When the timer finishes it stops playback and then clears the field, so
                        // the next pause can arm a new timer.
                        try {
                            stop();
                        }catch (Exception e){
                        }
                        try {
                            chanelTime1();
                        }catch (Exception e){
                        }
                    }
                }.start();
            }catch (Exception e){
            }
        }
    }

    /**
     * Cancels and forgets the idle timer. It is called when playback starts and on destroy, so
     * only an uninterrupted pause reaches the finish.
     */
    private void chanelTime1(){
        if(countDownTimerSeve != null) {
            try {
                countDownTimerSeve.cancel();
            }catch (Exception e){
            }
            countDownTimerSeve = null;
        }
    }

    /**
     * Formats a byte count with decimal (1000-based) units. Example: 1,500,000 gives
     * log(1,500,000) / log(1000) ≈ 2.06, so exp = 2, the prefix is 'M' and the result is "1.5 MB".
     * Values under 1000, negatives included, return "<n> B". The largest long gives exp 6, the
     * last prefix in the string.
     */
    public static String humanReadableByteCount(long bytes) {
        if(bytes < 1000){
            String value = bytes + " B";
            return value;
        }
        long unit = 1000;
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = "" + ("kMGTPE").charAt(exp - 1);
        // String.format uses the default locale, so the decimal separator may be a comma, as in
        // "1,5 MB".
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Binder returned to clients that are not media browsers.
     */
    public final IBinder mBinder = new LocalBinder();

    /**
     * Records the new item, its playlist position and its folder, then announces "itemchange" on
     * both broadcast actions. A null item changes nothing, yet the call still reports that it was
     * handled.
     */
    @Override
    public boolean onPlaylistItemChanged(MediaItem item, boolean hasNext, boolean hasPrevious) {
        if(item != null) {
            mediaItem = item;
            try {
                curentitem = getPlaylistManager().getCurrentPosition();
            }catch (Exception e){
            }
            try {
                bookfolder = item.getBookFolder();
            }catch (Exception e){
            }
            // The "PlayOrPause" send is outside the try, so only the "MainPlayer" send is guarded.
            Intent broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "itemchange");
            sendBroadcast(broadcastMain);
            try {
                broadcastMain = new Intent().setAction("MainPlayer").putExtra("status", "itemchange");
                sendBroadcast(broadcastMain);
            }catch (Exception e){
            }
        }
        return true;
    }

    /**
     * Received a PlaybackState change. Each call to this method will be unique
     *
     * @param error    error message, may be empty
     * @param newState the new {@link PlaybackState}
     * @return true - if action has been handled
     */
    @Override
    public boolean onPlaybackStateChanged(@NotNull String error, PlaybackState newState) {
        // Maps each state to a "status" extra. "PlayOrPause" receives every state. "MainPlayer"
        // receives only stop (for ERROR and STOPPED), play (for PLAYING and PREPARING) and pause.
        // ERROR, STOPPED and PAUSED also save resume state, PLAYING cancels the idle timer, and
        // PAUSED arms it.
        Intent broadcastMain;
        switch (newState) {
            case ERROR:
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "error");
                sendBroadcast(broadcastMain);
                try {
                    broadcastMain = new Intent().setAction("MainPlayer").putExtra("status", "stop");
                    sendBroadcast(broadcastMain);
                }catch (Exception e){
                }
                // The toast is posted to the main looper because this callback may run on another
                // thread, and a toast needs a looper thread. An empty error shows a fixed message
                // instead of the error text.
                if(!TextUtils.isEmpty(error)) {
                    try {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                // toast.getView() can return null on newer platform levels. The
                                // null dereference is caught and the toast is still shown, just
                                // without the white-on-red styling.
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        // setTextAlignment exists only from API 17, hence the
                                        // version check.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ee) {
                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception e) {
                            }
                            toast.show();
                        });
                    } catch (Exception e) {
                    }
                }else {
                    try {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast toast = Toast.makeText(getApplicationContext(), "Проверьте настройки интернета для плеера!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ee) {
                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception e) {
                            }
                            toast.show();
                        });
                    } catch (Exception e) {
                    }
                }
                // After an error the current book's progress is saved with the same rules as in
                // onDestroy: a zero position or duration is not written, and the index always is.
                try {
                    mediaItem = getPlaylistManager().getCurrentItem();
                }catch (Exception e){
                    mediaItem = null;
                }
                if(mediaItem != null) {
                    try {
                        curentitem = getPlaylistManager().getCurrentPosition();
                    } catch (Exception e) {
                    }
                    try {
                        bookfolder = mediaItem.getBookFolder();
                    } catch (Exception e) {
                    }
                    if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {
                        try {
                            mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                        } catch (Exception e) {
                        }
                        long currentProgress = 0;
                        try {
                            currentProgress = getPlaylistManager().getCurrentProgress().getPosition();
                        } catch (Exception e) {
                        }
                        if (currentProgress > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songPosit", (int) currentProgress).apply();
                            } catch (Exception e) {
                            }
                        }

                        long currentDur = 0;
                        try {
                            currentDur = getPlaylistManager().getCurrentProgress().getDuration();
                        } catch (Exception e) {
                        }
                        if (currentDur > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songDur", (int) currentDur).apply();
                            } catch (Exception e) {
                            }
                        }
                        try {
                            mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                        } catch (Exception e) {
                        }
                    }
                }
                return true;
            case STOPPED:
                // A stop tells both listeners "stop", then saves resume state so the book can
                // continue from here.
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "stop");
                sendBroadcast(broadcastMain);
                try {
                    broadcastMain = new Intent().setAction("MainPlayer").putExtra("status", "stop");
                    sendBroadcast(broadcastMain);
                }catch (Exception e){
                }
                try {
                    mediaItem = getPlaylistManager().getCurrentItem();
                }catch (Exception e){
                    mediaItem = null;
                }
                if(mediaItem != null) {
                    try {
                        curentitem = getPlaylistManager().getCurrentPosition();
                    } catch (Exception e) {
                    }
                    try {
                        bookfolder = mediaItem.getBookFolder();
                    } catch (Exception e) {
                    }
                    if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {
                        try {
                            mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                        } catch (Exception e) {
                        }
                        long currentProgress = 0;
                        try {
                            currentProgress = getPlaylistManager().getCurrentProgress().getPosition();
                        } catch (Exception e) {
                        }
                        if (currentProgress > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songPosit", (int) currentProgress).apply();
                            } catch (Exception e) {
                            }
                        }

                        long currentDur = 0;
                        try {
                            currentDur = getPlaylistManager().getCurrentProgress().getDuration();
                        } catch (Exception e) {
                        }
                        if (currentDur > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songDur", (int) currentDur).apply();
                            } catch (Exception e) {
                            }
                        }
                        try {
                            mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                        } catch (Exception e) {
                        }
                    }
                }
                return true;
            case SEEKING:
                // Seeking is only reported to "PlayOrPause". The main player keeps its last
                // status.
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "seeking");
                sendBroadcast(broadcastMain);
                return true;
            case PLAYING:
                try {
                    // Playback resumed, so any pending idle stop is dropped.
                    chanelTime1();
                }catch (Exception e){
                }
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "play");
                sendBroadcast(broadcastMain);
                try {
                    broadcastMain = new Intent().setAction("MainPlayer").putExtra("status", "play");
                    sendBroadcast(broadcastMain);
                }catch (Exception e){
                }
                return true;
            case RETRIEVING:
                // Retrieving is announced only to "PlayOrPause".
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "retrieving");
                sendBroadcast(broadcastMain);
                return true;
            case PREPARING:
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "preparing");
                sendBroadcast(broadcastMain);
                try {
                    // During preparation the main player is already told "play", while
                    // "PlayOrPause" gets the more precise "preparing".
                    broadcastMain = new Intent().setAction("MainPlayer").putExtra("status", "play");
                    sendBroadcast(broadcastMain);
                }catch (Exception e){
                }
                return true;
            case PAUSED:
                try {
                    // Pausing arms the idle timer. If playback stays paused until it finishes, the
                    // service stops itself.
                    creatTime();
                }catch (Exception e){
                }
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "pause");
                sendBroadcast(broadcastMain);
                try {
                    broadcastMain = new Intent().setAction("MainPlayer").putExtra("status", "pause");
                    sendBroadcast(broadcastMain);
                }catch (Exception e){
                }
                // Saves resume state for the paused book. Unlike the other save paths, the
                // position is also written unconditionally after the duration check, so a zero
                // position does replace a saved one here.
                try {
                    mediaItem = getPlaylistManager().getCurrentItem();
                }catch (Exception e){
                    mediaItem = null;
                }
                if(mediaItem != null) {
                    try {
                        curentitem = getPlaylistManager().getCurrentPosition();
                    } catch (Exception e) {
                    }
                    try {
                        bookfolder = mediaItem.getBookFolder();
                    } catch (Exception e) {
                    }
                    if (mSettings != null && bookfolder != null && !bookfolder.isEmpty()) {
                        try {
                            mSettings.edit().putString("saved_text", mediaItem.getTitle()).apply();
                        } catch (Exception e) {
                        }
                        long currentProgress = 0;
                        try {
                            currentProgress = getPlaylistManager().getCurrentProgress().getPosition();
                        } catch (Exception e) {
                        }
                        if (currentProgress > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songPosit", (int) currentProgress).apply();
                            } catch (Exception e) {
                            }
                        }

                        long currentDur = 0;
                        try {
                            currentDur = getPlaylistManager().getCurrentProgress().getDuration();
                        } catch (Exception e) {
                        }
                        if (currentDur > 0) {
                            try {
                                mSettings.edit().putInt(bookfolder + "_songPosit", (int) currentProgress).apply();
                            }catch (Exception e){
                            }
                            try {
                                mSettings.edit().putInt(bookfolder + "_songDur", (int) currentDur).apply();
                            }catch (Exception e){
                            }
                        }
                        try {
                            mSettings.edit().putInt(bookfolder + "_songPosit", (int) currentProgress).apply();
                        }catch (Exception e){
                        }
                        try {
                            mSettings.edit().putInt(bookfolder + "_songList", curentitem).apply();
                        } catch (Exception e) {
                        }
                    }
                }
                return true;
            case FINISH:
                // End of the book and end of the sleep timer are only announced. Nothing is saved
                // in these two cases.
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "finish");
                sendBroadcast(broadcastMain);
                return true;
            case FINISHSLEEPTIME:
                broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "finishtime");
                sendBroadcast(broadcastMain);
                return true;
        }
        // Any state not listed falls through to here and still counts as handled.
        return true;
    }

    /**
     * Received metadata change
     *
     * @param title   song title
     * @param artist  song artist
     * @param bitmap  song bitmap
     * @return true - if action has been handled
     */
    @Override
    public boolean onMetaChanged(@NotNull String title, @NotNull String artist, Bitmap bitmap) {
        // Only announces "metachange". Title, artist and bitmap are not passed on, so listeners
        // must read them from the playlist manager.
        Intent broadcastMain = new Intent().setAction("PlayOrPause").putExtra("status", "metachange");
        sendBroadcast(broadcastMain);
        return true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Delegates unchanged. Whether the service stays bound is up to the base class.
        return super.onUnbind(intent);
    }

    @Override
    public void onLoadChildren(final String parentMediaId,
                               final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Back item: resets paging to page 1, marks onBack so the track-list shortcut stops
        // applying, and answers with the categories synchronously. Detach is called before the
        // result even though the result is sent at once.
        if (TextUtils.equals(parentMediaId, MEDIA_ID_MUSICS_PREW_PAGE)) {
            currentPage = 1;
            onepage = false;
            page = 1;
            onBack = true;
            try {
                result.detach();
            }catch (Exception e){
            }
            result.sendResult(getMediaItemsGenre());
        } else {
            // Shortcut: while a book is loaded and the client has not gone back, every id is
            // answered with the track list, so the tree stays on the book.
            if (!onBack && getPlaylistManager().getMediaItems() != null &&
                    getPlaylistManager().getMediaItems().size() > 0) {
                try {
                    result.detach();
                }catch (Exception e){
                }
                result.sendResult(getMediaItemsBook());
            } else {
                if (parentMediaId.contains(MEDIA_ID_MUSICS_NEXT_PAGE)) {
                    // A next-page request is served only while more pages exist. Example: page =
                    // 5, and after the first list currentPage = 2, so "__NEXT_PAGE__2" fetches
                    // tempul with p=2 appended.
                    if ((currentPage <= page) && page > 1 && !onepage) {
                        String pUrl = tempul;
                        try {
                            result.detach();
                        }catch (Exception e){
                        }
                        if (currentPage > 1 && page > 1 && currentPage <= page) {
                            // Subcategory URLs already carry a query string, so the page parameter
                            // is joined with '&'. Plain genre URLs get '?'.
                            if (pUrl.contains("genre1?subcategory")) {
                                pUrl = pUrl + "&p=" + currentPage;
                            } else {
                                pUrl = pUrl + "?p=" + currentPage;
                            }
                            // The state is reset so that retrieveMediaAsyncBooks fetches instead
                            // of reporting the previous page as ready.
                            mCurrentState = State.NON_INITIALIZED;
                            final String tempU = pUrl;
                            try {
                                retrieveMediaAsyncBooks(success -> {
                                    if (success) {
                                        result.sendResult(getMediaItemsBooks());
                                    } else {
                                        result.sendResult(new ArrayList<>());
                                    }
                                }, tempU);
                            } catch (Exception e) {
                            }
                        }
                        // Returns so that a next-page id cannot fall through into the category or
                        // selection branches below.
                        return;
                    }
                }
                // The root entry's media id is its href, and getGenre uses the title text itself
                // as the href for this entry and the next, so prefix matching on that text routes
                // here.
                if (parentMediaId.startsWith("Избранное")) {
                    try {
                        result.detach();
                    }catch (Exception e){
                    }
                    // The list is loaded only while it is empty. A favourite added later appears
                    // only after the list is empty again.
                    if (listItemsRealmFavor.isEmpty()) {
                        temp = null;
                        RealmConfiguration myConfig = null;
                        try {
                            // Building the config throws when Realm was never initialised in this
                            // process. The fallback initialises Realm with this service and tries
                            // again. If both attempts fail the request is left detached without a
                            // result.
                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception eee) {
                            try {
                                Realm.init(this);
                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            } catch (Exception e) {
                            }
                        }
                        if (myConfig != null) {
                            try {
                                Realm backgroundRealm = Realm.getInstance(myConfig);
                                // The scan runs in Realm's asynchronous transaction, off the main
                                // thread. The success and error callbacks send the result and
                                // close this instance.
                                backgroundRealm.executeTransactionAsync(realm -> {
                                    if (!realm.isEmpty()) {
                                        RealmResults<book> articles = realm.where(book.class).findAll();
                                        int its = articles.size();
                                        // Walks the records from last to first. With three records
                                        // the indices are 2, 1, 0, so the newest book is listed
                                        // first.
                                        for (int i = 1; i <= its; i++) {
                                            book myModel = articles.get(its - i);
                                            if(myModel != null) {
                                                String temp1 = myModel.getId();
                                                String http2 = myModel.getUrlBook();
                                                // When a record has no id, a key is derived from its
                                                // URL: the last path segment, cut at the first '-'.
                                                // Example: ".../abc/123-title" gives "123-title",
                                                // then "123". Without a '-' the whole segment is
                                                // kept. When the segment is empty or begins with
                                                // '-', the whole URL is used.
                                                if (temp1 == null || temp1.isEmpty()) {
                                                    if (http2 != null && !http2.isEmpty()) {
                                                        temp1 = "";
                                                        try {
                                                            temp1 = http2.substring(http2.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                        }
                                                        String segment = http2;
                                                        if (!TextUtils.isEmpty(temp1)) {
                                                            segment = temp1;
                                                            try {
                                                                temp1 = temp1.substring(0, temp1.indexOf("-"));
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        if (TextUtils.isEmpty(temp1)) {
                                                            temp1 = !TextUtils.isEmpty(segment) ? segment : "";
                                                        }
                                                    } else {
                                                        temp1 = "";
                                                    }
                                                }
                                                if (!temp1.isEmpty()) {
                                                    // A book counts as a favourite only when the
                                                    // preference "<key>_favorite" exists, whatever value
                                                    // it holds.
                                                    if (mSettings != null && mSettings.contains(temp1 + "_favorite")) {
                                                        try {
                                                            // The book played last is held back in temp instead
                                                            // of being appended, so it can be placed first after
                                                            // the loop.
                                                            if (mSettings.contains("lastreadinghttp") && mSettings.getString("lastreadinghttp", "").equals(http2)) {
                                                                temp = new RecyclerItem(myModel.getCategoryBook(), myModel.getUrlBook(), myModel.getCountPlus(), myModel.getCountMinus(), myModel.getTime(), myModel.getAutor1Href(), myModel.getAutor2Href(), myModel.getDeklamator1Href(), myModel.getDeklamator2Href(), myModel.getId(), myModel.getCikle(), myModel.getUrlCikle(), myModel.getAutor1(), myModel.getAutor2(), myModel.getKratkoeOpisanie(), myModel.getDeklamator1(), myModel.getDeklamator2(), myModel.getUrlImage(), myModel.getUrlBook(), myModel.getTitleBook());
                                                                continue;
                                                            }
                                                            listItemsRealmFavor.add(new RecyclerItem(myModel.getCategoryBook(), myModel.getUrlBook(), myModel.getCountPlus(), myModel.getCountMinus(), myModel.getTime(), myModel.getAutor1Href(), myModel.getAutor2Href(), myModel.getDeklamator1Href(), myModel.getDeklamator2Href(), myModel.getId(), myModel.getCikle(), myModel.getUrlCikle(), myModel.getAutor1(), myModel.getAutor2(), myModel.getKratkoeOpisanie(), myModel.getDeklamator1(), myModel.getDeklamator2(), myModel.getUrlImage(), myModel.getUrlBook(), myModel.getTitleBook()));
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Moves the last-played favourite to index 0, so "favor0"
                                        // refers to it.
                                        if(temp != null){
                                            try {
                                                listItemsRealmFavor.add(0, temp);
                                            }catch (Exception e){
                                            }
                                        }
                                    }
                                }, () -> {
                                    // With nothing found the client gets an empty list, as
                                    // getMediaItemsBooksFavor gives for an empty list.
                                    result.sendResult(getMediaItemsBooksFavor());
                                    if (!backgroundRealm.isClosed())
                                        backgroundRealm.close();
                                }, error -> {
                                    // On a failed transaction the client gets an empty list and
                                    // the cache stays empty, so the next request retries.
                                    result.sendResult(new ArrayList<>());
                                    if (!backgroundRealm.isClosed())
                                        backgroundRealm.close();
                                });
                            } catch (Exception e) {
                            }
                        }
                    }else {
                        // Served from the cache. The "favorN" indices match those sent the first
                        // time.
                        result.sendResult(getMediaItemsBooksFavor());
                    }
                } else if (parentMediaId.startsWith("Читаемые")) {
                    // Unlike the other branches, this detach is not wrapped in a try.
                    result.detach();
                    if(listItemsRealmRead.isEmpty()) {
                        temp = null;
                        RealmConfiguration myConfig = null;
                        try {
                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception eee) {
                            try {
                                Realm.init(this);
                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            } catch (Exception e) {
                            }
                        }
                        if (myConfig != null) {
                            try {
                                Realm backgroundRealm = Realm.getInstance(myConfig);
                                backgroundRealm.executeTransactionAsync(realm -> {
                                    if (!realm.isEmpty()) {
                                        RealmResults<book> articles = realm.where(book.class).findAll();
                                        int its = articles.size();
                                        for (int i = 1; i <= its; i++) {
                                            book myModel = articles.get(its - i);
                                            if(myModel != null) {
                                                String temp1 = myModel.getId();
                                                String http2 = myModel.getUrlBook();
                                                // For books in progress the key is only the last
                                                // path segment, without the '-' cut used for
                                                // favourites. Example: ".../123-title" gives
                                                // "123-title". A URL ending in '/' falls back to the
                                                // whole URL.
                                                if (temp1 == null || temp1.isEmpty()) {
                                                    if (http2 != null && !http2.isEmpty()) {
                                                        temp1 = "";
                                                        try {
                                                            temp1 = http2.substring(http2.lastIndexOf("/") + 1);
                                                        } catch (Exception e) {
                                                        }
                                                        if (TextUtils.isEmpty(temp1)) {
                                                            temp1 = http2;
                                                        }
                                                    } else {
                                                        temp1 = "";
                                                    }
                                                }
                                                if (!temp1.isEmpty()) {
                                                    // A book is in progress when a saved position
                                                    // "<key>_songPosit" exists, as written by the save
                                                    // paths.
                                                    if (mSettings != null && mSettings.contains(temp1+"_songPosit")) {
                                                        try {
                                                            if(mSettings.contains("lastreadinghttp") && mSettings.getString("lastreadinghttp", "").equals(http2)){
                                                                // The second constructor argument here is the
                                                                // category URL, whereas the favourites list passes
                                                                // the book URL in that position.
                                                                temp = new RecyclerItem(myModel.getCategoryBook(),
                                                                        myModel.getUrlCategoryBook(),
                                                                        myModel.getCountPlus(),
                                                                        myModel.getCountMinus(),
                                                                        myModel.getTime(),
                                                                        myModel.getAutor1Href(),
                                                                        myModel.getAutor2Href(),
                                                                        myModel.getDeklamator1Href(),
                                                                        myModel.getDeklamator2Href(),
                                                                        myModel.getId(),
                                                                        myModel.getCikle(),
                                                                        myModel.getUrlCikle(),
                                                                        myModel.getAutor1(),
                                                                        myModel.getAutor2(),
                                                                        myModel.getKratkoeOpisanie(),
                                                                        myModel.getDeklamator1(),
                                                                        myModel.getDeklamator2(),
                                                                        myModel.getUrlImage(),
                                                                        myModel.getUrlBook(),
                                                                        myModel.getTitleBook());
                                                                continue;
                                                            }
                                                            listItemsRealmRead.add(new RecyclerItem(myModel.getCategoryBook(),
                                                                    myModel.getUrlCategoryBook(),
                                                                    myModel.getCountPlus(),
                                                                    myModel.getCountMinus(),
                                                                    myModel.getTime(),
                                                                    myModel.getAutor1Href(),
                                                                    myModel.getAutor2Href(),
                                                                    myModel.getDeklamator1Href(),
                                                                    myModel.getDeklamator2Href(),
                                                                    myModel.getId(),
                                                                    myModel.getCikle(),
                                                                    myModel.getUrlCikle(),
                                                                    myModel.getAutor1(),
                                                                    myModel.getAutor2(),
                                                                    myModel.getKratkoeOpisanie(),
                                                                    myModel.getDeklamator1(),
                                                                    myModel.getDeklamator2(),
                                                                    myModel.getUrlImage(),
                                                                    myModel.getUrlBook(),
                                                                    myModel.getTitleBook()));
                                                        }catch (Exception e){
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Moves the last-played book in progress to index 0, so
                                        // "read0" refers to it.
                                        if(temp != null){
                                            try {
                                                listItemsRealmRead.add(0, temp);
                                            }catch (Exception e){
                                            }
                                        }
                                    }
                                }, () -> {
                                    result.sendResult(getMediaItemsBooksRead());
                                    if (!backgroundRealm.isClosed())
                                        backgroundRealm.close();
                                }, error -> {
                                    result.sendResult(new ArrayList<>());
                                    if (!backgroundRealm.isClosed())
                                        backgroundRealm.close();
                                });
                            } catch (Exception e) {
                            }
                        }
                    }else {
                        // Served from the cache, so the "readN" indices stay stable.
                        result.sendResult(getMediaItemsBooksRead());
                    }
                } else if (parentMediaId.startsWith("https://pda.izib.uk/genre") || parentMediaId.equals("https://pda.izib.uk/")) {
                    // Opening a category resets paging. The first fetch then reads the page count,
                    // because page and currentPage are both 1.
                    page = 1;
                    onepage = false;
                    currentPage = 1;
                    try {
                        result.detach();
                    }catch (Exception e){
                    }
                    // The un-paged URL is kept for later next-page requests.
                    tempul = parentMediaId;
                    mCurrentState = State.NON_INITIALIZED;
                    final String tempU = parentMediaId;
                    try {
                        retrieveMediaAsyncBooks(success -> {
                            if (success) {
                                result.sendResult(getMediaItemsBooks());
                            } else {
                                result.sendResult(new ArrayList<>());
                            }
                        }, tempU);
                    } catch (Exception e) {
                    }
                } else if (TextUtils.equals(parentMediaId, MEDIA_ID_EMPTY_ROOT)) {
                    // Root request: the category list, built on first use.
                    try {
                        result.detach();
                    }catch (Exception e){
                    }
                    try {
                        result.sendResult(getMediaItemsGenre());
                    }catch (Exception e){
                    }
                } else {
                    // "bookN" selects entry N of the current list page. The number is whatever is
                    // left after removing "book". A non-number or an index out of range yields an
                    // empty result.
                    if (parentMediaId.startsWith("book")) {
                        if(listItems != null && listItems.size() > 0) {
                            int nP = -1;
                            try {
                                nP = Integer.parseInt(parentMediaId.replace("book", ""));
                            } catch (Exception e) {
                            }
                            RecyclerItem item = null;
                            if (nP > -1) {
                                try {
                                    item = listItems.get(nP);
                                } catch (Exception e) {
                                }
                            }
                            if (item != null) {
                                try {
                                    result.detach();
                                }catch (Exception e){
                                }
                                RecyclerItem temp = item;
                                mCurrentState = State.NON_INITIALIZED;
                                try {
                                    // Loads the book's tracks. On success the track list is sent
                                    // and onBack is cleared, so later requests take the track-list
                                    // shortcut.
                                    retrieveMediaAsyncBook(success -> {
                                        if (success) {
                                            result.sendResult(getMediaItemsBook());
                                            onBack = false;
                                        } else {
                                            result.sendResult(new ArrayList<>());
                                        }
                                    }, temp.getUrl(), temp.getId());
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    result.detach();
                                }catch (Exception e){
                                }
                                result.sendResult(new ArrayList<>());
                            }
                        } else {
                            // With no list page loaded, the result is sent without detaching,
                            // which is allowed for a synchronous reply.
                            result.sendResult(new ArrayList<>());
                        }
                    }else if (parentMediaId.startsWith("read")) {
                        // "readN" indexes the books-in-progress cache, so that list must already
                        // have been sent once.
                        if(listItemsRealmRead != null && listItemsRealmRead.size() > 0) {
                            int nP = -1;
                            try {
                                nP = Integer.parseInt(parentMediaId.replace("read", ""));
                            } catch (Exception e) {
                            }
                            RecyclerItem item = null;
                            if (nP > -1) {
                                try {
                                    item = listItemsRealmRead.get(nP);
                                } catch (Exception e) {
                                }
                            }
                            if (item != null) {
                                try {
                                    result.detach();
                                }catch (Exception e){
                                }
                                RecyclerItem temp = item;
                                mCurrentState = State.NON_INITIALIZED;
                                try {
                                    retrieveMediaAsyncBook(success -> {
                                        if (success) {
                                            result.sendResult(getMediaItemsBook());
                                            onBack = false;
                                        } else {
                                            result.sendResult(new ArrayList<>());
                                        }
                                    }, temp.getUrl(), temp.getId());
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    result.detach();
                                }catch (Exception e){
                                }
                                result.sendResult(new ArrayList<>());
                            }
                        } else {
                            result.sendResult(new ArrayList<>());
                        }
                    }else if (parentMediaId.startsWith("favor")) {
                        // "favorN" indexes the favourites cache in the same way.
                        if(listItemsRealmFavor != null && listItemsRealmFavor.size() > 0) {
                            int nP = -1;
                            try {
                                nP = Integer.parseInt(parentMediaId.replace("favor", ""));
                            } catch (Exception e) {
                            }
                            RecyclerItem item = null;
                            if (nP > -1) {
                                try {
                                    item = listItemsRealmFavor.get(nP);
                                } catch (Exception e) {
                                }
                            }
                            if (item != null) {
                                try {
                                    result.detach();
                                }catch (Exception e){
                                }
                                RecyclerItem temp = item;
                                mCurrentState = State.NON_INITIALIZED;
                                try {
                                    retrieveMediaAsyncBook(success -> {
                                        if (success) {
                                            result.sendResult(getMediaItemsBook());
                                            onBack = false;
                                        } else {
                                            result.sendResult(new ArrayList<>());
                                        }
                                    }, temp.getUrl(), temp.getId());
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    result.detach();
                                }catch (Exception e){
                                }
                                result.sendResult(new ArrayList<>());
                            }
                        } else {
                            result.sendResult(new ArrayList<>());
                        }
                    }else {
                        // Any other id gets an empty list.
                        result.sendResult(new ArrayList<>());
                    }
                }
            }
        }
    }

    /**
     * Builds the root items. getGenre appends to listItemsGenree and returns that same list, so
     * the assignment keeps the cache. The list is built only once while it stays non-empty.
     */
    private List<MediaBrowserCompat.MediaItem> getMediaItemsGenre() {
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        if (listItemsGenree.size() == 0) {
            mCurrentState = State.NON_INITIALIZED;
            listItemsGenree = getGenre();
        }
        for (RecyclerItem metadata : listItemsGenree) {
            results.add(createBrowsableMediaItemForRoot(metadata));
        }
        return results;
    }

    /**
     * Titles and hrefs are filled in parallel, so entry i of one pairs with entry i of the other.
     * A new category needs an add to both lists at the same place. The first two entries use their
     * title as the href, which onLoadChildren matches by prefix.
     */
    private List<RecyclerItem> getGenre() {
        List<String> listhref = new ArrayList<>();
        List<String> listtitle = new ArrayList<>();
        listtitle.add("Избранное");
        listhref.add("Избранное");
        listtitle.add("Читаемые");
        listhref.add("Читаемые");
        listtitle.add("Новые аудиокниги");
        // This href must equal the site root exactly, because onLoadChildren accepts it by
        // equality while genre URLs are matched by prefix.
        listhref.add("https://pda.izib.uk/");
        listtitle.add("Фантастика, фэнтези");
        listhref.add("https://pda.izib.uk/genre1");
        listtitle.add("Детективы, триллеры, боевики");
        listhref.add("https://pda.izib.uk/genre4");
        listtitle.add("Аудиоспектакли, радиопостановки и литературные чтения");
        listhref.add("https://pda.izib.uk/genre7");
        listtitle.add("Бизнес, личностный рост");
        listhref.add("https://pda.izib.uk/genre14");
        listtitle.add("Биографии, мемуары, ЖЗЛ");
        listhref.add("https://pda.izib.uk/genre22");
        listtitle.add("Для детей, аудиосказки, стишки");
        listhref.add("https://pda.izib.uk/genre6");
        listtitle.add("История, культурология");
        listhref.add("https://pda.izib.uk/genre12");
        listtitle.add("Классика");
        listhref.add("https://pda.izib.uk/genre13");
        listtitle.add("ЛитРПГ");
        listhref.add("https://pda.izib.uk/genre1?subcategory=2");
        listtitle.add("Любовное Фэнтези");
        listhref.add("https://pda.izib.uk/genre1?subcategory=3");
        listtitle.add("Медицина, здоровье");
        listhref.add("https://pda.izib.uk/genre21");
        listtitle.add("Метро 2033");
        listhref.add("https://pda.izib.uk/genre1?subcategory=7");
        listtitle.add("На иностранных языках");
        listhref.add("https://pda.izib.uk/genre15");
        listtitle.add("Научно-популярное");
        listhref.add("https://pda.izib.uk/genre11");
        listtitle.add("Обучение");
        listhref.add("https://pda.izib.uk/genre17");
        listtitle.add("Попаданцы");
        listhref.add("https://pda.izib.uk/genre1?subcategory=1");
        listtitle.add("Поэзия");
        listhref.add("https://pda.izib.uk/genre18");
        listtitle.add("Приключения, военные приключения");
        listhref.add("https://pda.izib.uk/genre8");
        listtitle.add("Психология, философия");
        listhref.add("https://pda.izib.uk/genre2");
        listtitle.add("Разное");
        listhref.add("https://pda.izib.uk/genre16");
        listtitle.add("Ранобэ");
        listhref.add("https://pda.izib.uk/genre20");
        listtitle.add("Религия");
        listhref.add("https://pda.izib.uk/genre19");
        listtitle.add("Роман, проза");
        listhref.add("https://pda.izib.uk/genre3");
        listtitle.add("Ужасы, мистика, хоррор");
        listhref.add("https://pda.izib.uk/genre10");
        listtitle.add("Эзотерика, Нетрадиционные религиозно-философские учения");
        listhref.add("https://pda.izib.uk/genre5");
        listtitle.add("Этногенез");
        listhref.add("https://pda.izib.uk/genre1?subcategory=6");
        listtitle.add("Юмор, сатира");
        listhref.add("https://pda.izib.uk/genre9");
        listtitle.add("S-T-I-K-S");
        listhref.add("https://pda.izib.uk/genre1?subcategory=5");
        listtitle.add("S.T.A.L.K.E.R.");
        listhref.add("https://pda.izib.uk/genre1?subcategory=4");
        if(listtitle.size() > 0 && listhref.size() > 0) {
            for (int i = 0; i < listtitle.size(); i++) {
                try {
                    listItemsGenree.add(new RecyclerItem(listtitle.get(i), listhref.get(i)));
                } catch (Exception e) {
                    listItemsGenree.add(new RecyclerItem(listtitle.get(++i), listhref.get(i)));
                }
            }
        }
        return listItemsGenree;
    }

    /**
     * Order of the items: back first, then one "bookN" item per list entry with N equal to its
     * index in listItems, then a next-page item while pages remain. An empty list yields no items,
     * not even back. Each call that adds the next-page item also advances currentPage.
     */
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBooks() {
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        if(listItems != null && listItems.size() > 0) {
            results.add(createBrowsableMediaItemPrewPage());
            int nP = 0;
            for (RecyclerItem metadata : listItems) {
                results.add(createBrowsableMediaItemForGenre(metadata, nP));
                nP = nP + 1;
            }
            // Example: page = 3 and currentPage = 1 add "__NEXT_PAGE__2" and leave currentPage at
            // 2. A later call then offers page 3 even if page 2 was never fetched.
            if ((currentPage < page) && page > 1 && !onepage) {
                results.add(createBrowsableMediaItemNextPage());
            }
        }
        return results;
    }

    /**
     * Favourites are listed without a back item, with ids "favor0", "favor1" and so on in cache
     * order.
     */
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBooksFavor() {
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        if (listItemsRealmFavor != null && listItemsRealmFavor.size() > 0) {
            int nP = 0;
            for (RecyclerItem metadata : listItemsRealmFavor) {
                results.add(createBrowsableMediaItemForGenre1(metadata, nP));
                nP = nP + 1;
            }
        }
        return results;
    }

    /**
     * Books in progress are listed without a back item, with ids "read0", "read1" and so on in
     * cache order.
     */
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBooksRead() {
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        if (listItemsRealmRead != null && listItemsRealmRead.size() > 0) {
            int nP = 0;
            for (RecyclerItem metadata : listItemsRealmRead) {
                results.add(createBrowsableMediaItemForGenre2(metadata, nP));
                nP = nP + 1;
            }
        }
        return results;
    }

    /**
     * The current playlist as playable items, preceded by the back item. An empty or unreadable
     * playlist yields an empty list.
     */
    private List<MediaBrowserCompat.MediaItem> getMediaItemsBook() {
        List<MediaItem> mediaItems = new ArrayList<>();
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        try {
            mediaItems = getPlaylistManager().getMediaItems();
        } catch (Exception e) {
        }
        if (mediaItems != null && mediaItems.size() > 0) {
            results.add(createBrowsableMediaItemPrewPage());
            for (MediaItem metadata : mediaItems) {
                results.add(createMediaItem(metadata));
            }
        }
        return results;
    }

    /**
     * Increments currentPage before building, so the id and title name the page that will be
     * fetched. Example: currentPage 1 becomes 2, giving the id "__NEXT_PAGE__2" and the title
     * "Следующая 2".
     */
    private MediaBrowserCompat.MediaItem createBrowsableMediaItemNextPage() {
        currentPage = currentPage + 1;
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_MUSICS_NEXT_PAGE + currentPage)
                .setTitle("Следующая " + currentPage)
                .setSubtitle("Всего страниц: " + page)
                .setIconUri(Uri.parse("android.resource://online.calvinix.app/drawable/ic_action_next"))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * The same id is used every time. onLoadChildren compares it by equality.
     */
    private MediaBrowserCompat.MediaItem createBrowsableMediaItemPrewPage() {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_MUSICS_PREW_PAGE)
                .setTitle("Назад")
                .setSubtitle("к категориям")
                .setIconUri(Uri.parse("android.resource://online.calvinix.app/drawable/ic_action_prev"))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * The media id carries only the list index, so the "bookN" branch resolves it against
     * listItems as it is when the client selects.
     */
    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForGenre(RecyclerItem metadata, int nP) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("book" + nP)
                .setTitle(metadata.getTitle())
                .setSubtitle(metadata.getAutor1())
                .setIconUri(Uri.parse("android.resource://online.calvinix.app/drawable/book"))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForGenre1(RecyclerItem metadata, int nP) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("favor" + nP)
                .setTitle(metadata.getTitle())
                .setSubtitle(metadata.getAutor1())
                .setIconUri(Uri.parse("android.resource://online.calvinix.app/drawable/book"))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForGenre2(RecyclerItem metadata, int nP) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("read" + nP)
                .setTitle(metadata.getTitle())
                .setSubtitle(metadata.getAutor1())
                .setIconUri(Uri.parse("android.resource://online.calvinix.app/drawable/book"))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * The media id is the category's URL, or the title text for the two local lists. Those two get
     * their own icon and subtitle word, and every other category gets the books icon with its own
     * title in the subtitle.
     */
    private MediaBrowserCompat.MediaItem createBrowsableMediaItemForRoot(RecyclerItem metadata) {
        String title = "";
        try {
            title = metadata.getTitle();
        } catch (Exception e) {
        }
        String subTitle = title;
        String urll = "android.resource://online.calvinix.app/drawable/books";
        if (!TextUtils.isEmpty(title)) {
            if (title.equals("Избранное")) {
                subTitle = "Избранного";
                urll = "android.resource://online.calvinix.app/drawable/ic_star_border_24px_new";
            } else if (title.equals("Читаемые")) {
                subTitle = "Читаемых";
                urll = "android.resource://online.calvinix.app/drawable/play_button_new";
            }
        }
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(metadata.getUrl())
                .setTitle(title)
                .setSubtitle("Аудиокниги из " + subTitle)
                .setIconUri(Uri.parse(urll))
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Playable leaf: the media id is the item's numeric id, the displayed title is the album and
     * the subtitle is the item title. The media URI is parsed from the item's URL, and a null URL
     * throws here.
     */
    private MediaBrowserCompat.MediaItem createMediaItem(MediaItem metadata) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(String.valueOf(metadata.getId()));
        builder.setTitle(metadata.getAlbum());
        builder.setSubtitle(metadata.getTitle());
        builder.setIconUri(Uri.parse("android.resource://online.calvinix.app/drawable/play_button_new"));
        builder.setMediaUri(Uri.parse(metadata.getMediaUrl()));
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Plays the first track whose title (the item's album) contains the query, ignoring case.
     * With no match, the first track is chosen. An empty query or a missing playlist does nothing.
     */
    @Override
    public void search(@NotNull String query) {
        if (!TextUtils.isEmpty(query) && getPlaylistManager().getMediaItems() != null &&
                getPlaylistManager().getMediaItems().size() > 0) {
            List<MediaItem> mediaItems = getPlaylistManager().getMediaItems();
            MediaItem result = null;
            try {
                result = Iterables.tryFind(mediaItems, item -> item != null && item.getAlbum() != null && item.getAlbum().toUpperCase().contains(query.toUpperCase())).or(mediaItems.get(0));
            }catch (Exception e){
            }
            if(result != null) {
                // The id is treated as one-based and turned into a position. Example: id 5 selects
                // position 4, while ids 0 and below are used unchanged.
                int id = (int) result.getId();
                if (id >= 1) {
                    id = id - 1;
                }
                getPlaylistManager().setCurrentPosition(id);
                // Starts the chosen track from its beginning, not from a saved position.
                getPlaylistManager().play(0, false);
            }
        }
    }

    /**
     * Loads one book page, scrapes its details and the track list embedded in the page, replaces
     * the playlist, resumes the saved track and position, and stores the book in Realm once.
     * songList and playsongs are created per call, filled on the background thread and read in
     * onPostExecute.
     */
    private void retrieveMediaAsyncBook(final Callback callback, final String http, final String id5) {
        // When the state is already INITIALIZED, success is reported synchronously without
        // fetching, so callers reset the state first.
        if (mCurrentState == State.INITIALIZED) {
            if (callback != null) {
                callback.onMusicCatalogReady(true);
            }
            return;
        }
        ArrayList<Song> songList = new ArrayList<>();
        RealmList<Playsong> playsongs = new RealmList<>();
        // The fields hold the scraped details with defaults, such as the reader text "Чтец", used
        // when a selector finds nothing. Each call gets a new task, so the fields never carry over
        // between books.
        new AsyncTask<Void, Void, State>() {
            private RealmConfiguration myConfig;
            private final Navigator nav = Navigator.getInstance(getApplicationContext());
            private Element link = null;
            private String html = null;
            private String urlImage = "";
            private String cikle = "";
            private String urlCikle = "";
            private String deklamator = "Чтец";
            private String urlRazdel = "";
            private String razdel = "";
            private String autor = "";
            private String autorUrl = "";
            private String deklamatorUrl = "";
            private String title = "";
            private String fulltextimetplay = "";
            private RealmList<Serial> serials = new RealmList<>();
            private RealmList<Feed> feeds = new RealmList<>();

            private String id = "";
            private String size = "";
            private String kratkoe = "";

            @Override
            protected State doInBackground(Void... params) {
                try {
                    Long sizeL = 0L;
                    id = id5;
                    // The trimmed URL gets the "?nomobile=1" query. A null or empty page skips all
                    // parsing and leaves the state unchanged.
                    html = nav.get(http.trim()+"?nomobile=1");
                    if (html != null && !html.isEmpty()) {
                        try {
                            link = Jsoup.parse(html).body();
                        }catch (Exception e){
                        }
                        if (link != null) {
                            ArrayList<Element> linkAutorAll = null;
                            try {
                                // Scans the matching info blocks. A block whose text contains
                                // "Читает" gives the reader and a block containing "Автор" gives
                                // the author. In each case the name and URL come from the block's
                                // first link, and the URL is made absolute.
                                linkAutorAll = link.select("div._8f5765");
                            }catch (Exception e){
                            }
                            Element linkTemp1 = null;
                            try {
                                linkTemp1 = link.select("[itemprop=description]").first();
                                if (linkTemp1 != null && linkTemp1.hasText()) {
                                    kratkoe = linkTemp1.text();
                                }
                            }catch (Exception e){
                            }
                            if (linkAutorAll != null) {
                                for (Element linkAutorAll1 : linkAutorAll) {
                                    try {
                                        String linkTemp2 = "";
                                        try {
                                            linkTemp2 = linkAutorAll1.text();
                                        }catch (Exception e){
                                        }
                                        if (!TextUtils.isEmpty(linkTemp2) && linkTemp2.contains("Читает")) {
                                            linkTemp1 = null;
                                            try {
                                                linkTemp1 = linkAutorAll1.select("a").first();
                                            }catch (Exception e){
                                            }
                                            if (linkTemp1 != null) {
                                                try {
                                                    deklamator = linkTemp1.text();
                                                    deklamatorUrl = changeUrl(linkTemp1.attr("href"));
                                                }catch (Exception e){
                                                    deklamatorUrl = "";
                                                    deklamator = "Чтец";
                                                }
                                            }
                                        } else if (!TextUtils.isEmpty(linkTemp2) && linkTemp2.contains("Автор")) {
                                            linkTemp1 = null;
                                            try {
                                                linkTemp1 = linkAutorAll1.select("a").first();
                                            }catch (Exception e){
                                            }
                                            if (linkTemp1 != null) {
                                                try {
                                                    autor = linkTemp1.text();
                                                    autorUrl = changeUrl(linkTemp1.attr("href"));
                                                } catch (Exception e) {
                                                    autor = "";
                                                    autorUrl = "";
                                                }
                                            }
                                        }
                                    }catch (Exception e1){
                                        deklamator = "Чтец";
                                    }
                                }
                            }
                            try {
                                // The "Читает:" label is stripped only when a real name replaced
                                // the default. The default contains "Чтец", so it is left as it
                                // is.
                                if(!TextUtils.isEmpty(deklamator) && !deklamator.contains("Чтец")){
                                    deklamator = deklamator.replace("Читает:","").trim();
                                }
                            }catch (Exception e1){
                                deklamator = "Чтец";
                            }
                            ArrayList<Element> linkALLs = null;
                            try {
                                linkALLs = link.select("div._40d1c3");
                            }catch (Exception e){
                            }
                            try {
                                if (linkALLs != null && !linkALLs.isEmpty()) {
                                    String serVal;
                                    // The first matching block whose text contains "Серия" gives
                                    // the series name and its absolute link. The scan then stops,
                                    // so later series blocks are ignored.
                                    for (Element linkALL : linkALLs) {
                                        serVal = "";
                                        try {
                                            serVal = linkALL.text();
                                        }catch (Exception e){
                                        }
                                        if (!TextUtils.isEmpty(serVal) && serVal.contains("Серия")) {
                                            cikle = "";
                                            try {
                                                cikle = linkALL.select("a").first().text();
                                            } catch (Exception e1) {
                                            }
                                            urlCikle = "";
                                            try {
                                                urlCikle = linkALL.select("a").first().attr("href");
                                                if (!TextUtils.isEmpty(urlCikle)) {
                                                    urlCikle = changeUrl(urlCikle);
                                                }
                                            } catch (Exception e1) {
                                            }
                                            break;
                                        }
                                    }
                                }
                            }catch (Exception e){
                            }
                            String fullsizeTxt = "";
                            try {
                                // The total size is read as a plain byte count. Example: "1500000"
                                // becomes "1.5 MB". Non-numeric text leaves sizeL at 0 and size
                                // empty.
                                fullsizeTxt = link.select("div#total_size").text();
                            }catch (Exception e){
                            }
                            if(!TextUtils.isEmpty(fullsizeTxt)){
                                fullsizeTxt = fullsizeTxt.trim();
                            }
                            if(!TextUtils.isEmpty(fullsizeTxt)){
                                try {
                                    sizeL = Long.parseLong(fullsizeTxt);
                                }catch (Exception e){
                                }
                            }
                            if(sizeL > 0){
                                try {
                                    size = humanReadableByteCount(sizeL);
                                }catch (Exception e){
                                    size = "";
                                }
                            }
                            String nextMsg = "";
                            String referViewSerial = "";
                            try {
                                // When a block with both a series heading and part entries exists,
                                // the list holds the header "Серия и другая озвучка:", then the
                                // other voicings, then the series title and one entry per part.
                                // Otherwise it holds the header "В другой озвучке:" and the
                                // voicings.
                                Element linkSerial = link.select("div._79758c._49d1b4").first();
                                if(linkSerial != null) {
                                    linkTemp1 = linkSerial.select("div._40d1c3").first();
                                    ArrayList<Element> linkParts = linkSerial.select("div._0a3ec5");
                                    if (linkTemp1 != null && linkParts != null && linkParts.size() > 0) {
                                        try {
                                            linkALLs = link.select("[data-type=other-voice]");
                                            if (linkALLs != null && !linkALLs.isEmpty()) {
                                                serials.add(new Serial("Серия и другая озвучка:", ""));
                                                for (Element linkALL : linkALLs) {
                                                    nextMsg = "";
                                                    try {
                                                        nextMsg = linkALL.select("[data-type=other-voice-reader]").first().text();
                                                    }catch (Exception e1){
                                                    }
                                                    referViewSerial = "";
                                                    try {
                                                        referViewSerial = linkALL.select("[data-type=other-voice-book]").first().attr("href");
                                                    }catch (Exception e1){
                                                    }
                                                    // A voicing is listed only when both its reader and
                                                    // its link were found. Its label is built from the
                                                    // title field as it stands when this runs, cut
                                                    // before "(читает", followed by the reader name.
                                                    if(!TextUtils.isEmpty(nextMsg) && !TextUtils.isEmpty(referViewSerial)){
                                                        String tempTitleSer = title;
                                                        if(!TextUtils.isEmpty(tempTitleSer)){
                                                            try {
                                                                tempTitleSer = tempTitleSer.substring(0, tempTitleSer.indexOf("(читает"));
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        if(TextUtils.isEmpty(tempTitleSer)){
                                                            tempTitleSer = title;
                                                        }
                                                        try {
                                                            serials.add(new Serial(tempTitleSer + " (читает " + nextMsg + ")", changeUrl(referViewSerial)));
                                                        }catch (Exception e1){
                                                        }
                                                    }
                                                }
                                            }
                                        }catch (Exception e){
                                        }
                                        try {
                                            serials.add(new Serial(linkTemp1.text(), ""));
                                            for (Element linkPart : linkParts) {
                                                String partTitle = "";
                                                try {
                                                    partTitle = linkPart.text().trim();
                                                }catch (Exception e1){
                                                }
                                                String partUrl = "";
                                                try {
                                                    partUrl = linkPart.select("a").first().attr("href").trim();
                                                }catch (Exception e1){
                                                }
                                                // A part without a link is still listed with an
                                                // empty URL. A part without text is dropped.
                                                if (!partUrl.isEmpty() && !partTitle.isEmpty()) {
                                                    serials.add(new Serial(partTitle, changeUrl(partUrl)));
                                                } else if (!partTitle.isEmpty()) {
                                                    serials.add(new Serial(partTitle, ""));
                                                }
                                            }
                                        }catch (Exception e){
                                        }
                                    } else {
                                        try {
                                            linkALLs = link.select("[data-type=other-voice]");
                                            if (linkALLs != null && !linkALLs.isEmpty()) {
                                                serials.add(new Serial("В другой озвучке:", ""));
                                                for (Element linkALL : linkALLs) {
                                                    nextMsg = "";
                                                    try {
                                                        nextMsg = linkALL.select("[data-type=other-voice-reader]").first().text();
                                                    }catch (Exception e1){
                                                    }
                                                    referViewSerial = "";
                                                    try {
                                                        referViewSerial = linkALL.select("[data-type=other-voice-book]").first().attr("href");
                                                    }catch (Exception e1){
                                                    }
                                                    if(!TextUtils.isEmpty(nextMsg) && !TextUtils.isEmpty(referViewSerial)){
                                                        String tempTitleSer = title;
                                                        if(!TextUtils.isEmpty(tempTitleSer)){
                                                            try {
                                                                tempTitleSer = tempTitleSer.substring(0, tempTitleSer.indexOf("(читает"));
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        if(TextUtils.isEmpty(tempTitleSer)){
                                                            tempTitleSer = title;
                                                        }
                                                        try {
                                                            serials.add(new Serial(tempTitleSer + " (читает " + nextMsg + ")", changeUrl(referViewSerial)));
                                                        }catch (Exception e1){
                                                        }
                                                    }
                                                }
                                            }
                                        }catch (Exception e){
                                        }
                                    }
                                }else {
                                    try {
                                        linkALLs = link.select("[data-type=other-voice]");
                                        if (linkALLs != null && !linkALLs.isEmpty()) {
                                            serials.add(new Serial("В другой озвучке:", ""));
                                            for (Element linkALL : linkALLs) {
                                                nextMsg = "";
                                                try {
                                                    nextMsg = linkALL.select("[data-type=other-voice-reader]").first().text();
                                                }catch (Exception e1){
                                                }
                                                referViewSerial = "";
                                                try {
                                                    referViewSerial = linkALL.select("[data-type=other-voice-book]").first().attr("href");
                                                }catch (Exception e1){
                                                }
                                                if(!TextUtils.isEmpty(nextMsg) && !TextUtils.isEmpty(referViewSerial)){
                                                    String tempTitleSer = title;
                                                    if(!TextUtils.isEmpty(tempTitleSer)){
                                                        try {
                                                            tempTitleSer = tempTitleSer.substring(0, tempTitleSer.indexOf("(читает"));
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    if(TextUtils.isEmpty(tempTitleSer)){
                                                        tempTitleSer = title;
                                                    }
                                                    try {
                                                        serials.add(new Serial(tempTitleSer + " (читает " + nextMsg + ")", changeUrl(referViewSerial)));
                                                    }catch (Exception e1){
                                                    }
                                                }
                                            }
                                        }
                                    }catch (Exception e1){
                                    }
                                }
                            }catch (Exception e){
                            }
                            linkAutorAll = null;
                            try {
                                linkAutorAll = link.select("div._8f5765");
                            }catch (Exception e){
                            }
                            // Scans the same info blocks a second time for the playing time. The
                            // first block mentioning "Время" wins, and its own text without the
                            // label is kept.
                            if (linkAutorAll != null && !linkAutorAll.isEmpty()) {
                                for (Element linkAutorAll1 : linkAutorAll) {
                                    try {
                                        String linkTemp2 = "";
                                        try {
                                            linkTemp2 = linkAutorAll1.text();
                                        }catch (Exception e){
                                        }
                                        if (!TextUtils.isEmpty(linkTemp2) && linkTemp2.contains("Время")) {
                                            try {
                                                linkTemp2 = linkAutorAll1.ownText();
                                            }catch (Exception e){
                                            }
                                            try {
                                                if(!TextUtils.isEmpty(linkTemp2)) {
                                                    linkTemp2 = linkTemp2.replace("Время:", "");
                                                }
                                            }catch (Exception e1){
                                            }
                                            fulltextimetplay = linkTemp2;break;
                                        }
                                    }catch (Exception e){
                                    }
                                }
                            }
                            try {
                                linkTemp1 = link.select("div._c10a44").first();
                                if (linkTemp1 != null && linkTemp1.hasText()) {
                                    // The book title is only read at this point, so anything built
                                    // from title earlier in this method used its initial value.
                                    title = linkTemp1.text();
                                }
                            }catch (Exception e){
                                title = "";
                            }
                            linkTemp1 = null;
                            try {
                                // The category name and its absolute link come from the first link
                                // in the breadcrumb block.
                                linkTemp1 = link.selectFirst("div._7e215f > a");
                            } catch (Exception e) {
                            }
                            if (linkTemp1 != null) {
                                try {
                                    razdel = linkTemp1.text();
                                } catch (Exception e) {
                                    razdel = "";
                                }
                                referViewSerial = "";
                                try {
                                    referViewSerial = linkTemp1.attr("href");
                                } catch (Exception e) {
                                }
                                if (!TextUtils.isEmpty(referViewSerial)) {
                                    urlRazdel = changeUrl(referViewSerial);
                                }
                            }
                            try {
                                urlImage = link.select("div._306524 > img").first().attr("src");
                                urlImage = changeUrl(urlImage);
                            } catch (Exception e) {
                                urlImage = "";
                            }
                            // When no id was passed, the last path segment of the URL becomes the
                            // id. Example: ".../x/123-name" gives "123-name".
                            if(TextUtils.isEmpty(id)){
                                try {
                                    String temp = http;
                                    temp = temp.substring(temp.lastIndexOf("/") + 1).trim();
                                    id = temp;
                                }catch (Exception e){
                                }
                            }
                            String data5;
                            try {
                                // The track data is taken from the element that follows the marker
                                // block: its HTML is cut from the first "{\"id\"" through the last
                                // '}' inclusive. If either end is missing, substring throws, data5
                                // becomes empty and the task returns without tracks.
                                linkTemp1 = link.select("div._d7eb6b").first().nextElementSibling();
                            }catch (Exception e){
                                linkTemp1 = null;
                            }
                            if(linkTemp1 != null) {
                                try {
                                    data5 = linkTemp1.html();
                                }catch (Exception e){
                                    data5 = "";
                                }
                                try {
                                    data5 = data5.substring(data5.indexOf("{\"id\""), data5.lastIndexOf("}") + 1).trim();
                                }catch (Exception e){
                                    data5 = "";
                                }
                                if(TextUtils.isEmpty(data5)) {
                                    return mCurrentState;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(data5);
                                    // A passed or derived id is replaced by "book" plus the JSON
                                    // id. Example: 4821 gives "book4821". An empty id is not
                                    // replaced.
                                    if (!TextUtils.isEmpty(id) && !jsonObject.isNull("id")) {
                                        try {
                                            if (!jsonObject.isNull("id")) {
                                                String temp1 = "book" + jsonObject.getInt("id");
                                                id = temp1;
                                            }
                                        }catch (Exception e){
                                        }
                                    }
                                    String mp3_url_prefix = "";
                                    if(!jsonObject.isNull("mp3_url_prefix")) {
                                        try {
                                            mp3_url_prefix = jsonObject.getString("mp3_url_prefix");
                                        }catch (Exception e){
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(mp3_url_prefix)) {
                                                if (!mp3_url_prefix.startsWith("http")) {
                                                    if (mp3_url_prefix.startsWith("//")) {
                                                        mp3_url_prefix = "https:" + mp3_url_prefix;
                                                    } else if (mp3_url_prefix.startsWith("/")) {
                                                        mp3_url_prefix = "https:/" + mp3_url_prefix;
                                                    } else {
                                                        mp3_url_prefix = "https://" + mp3_url_prefix;
                                                    }
                                                }
                                                if (!mp3_url_prefix.endsWith("/")) {
                                                    mp3_url_prefix = mp3_url_prefix + "/";
                                                }
                                            }
                                        }catch (Exception e){
                                            mp3_url_prefix = "";
                                        }
                                    }else {
                                        mp3_url_prefix = "";
                                    }
                                    // Without a tracks array or a usable prefix no playlist can be
                                    // built, so the task returns with the state unchanged and the
                                    // callback reports failure.
                                    if(jsonObject.isNull("tracks")) {
                                        return mCurrentState;
                                    }
                                    if(TextUtils.isEmpty(mp3_url_prefix)) {
                                        return mCurrentState;
                                    }
                                    JSONArray jsonArray = jsonObject.getJSONArray("tracks");
                                    if(jsonArray != null && jsonArray.length() > 0) {
                                        int size5;
                                        int podid5;
                                        String mp3Url5;
                                        String mp3val5 = "";
                                        String title5;
                                        // Each track is an array: index 0 is read as the size, 1
                                        // as the title, 2 as the track id and 4 as the file path.
                                        // A missing field keeps 0 or an empty value, so the track
                                        // is still added.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            podid5 = 0;
                                            try {
                                                podid5 = jsonArray.getJSONArray(i).getInt(2);
                                            } catch (Exception e) {
                                            }
                                            size5 = 0;
                                            try {
                                                size5 = jsonArray.getJSONArray(i).getInt(0);
                                            } catch (Exception e) {
                                            }
                                            mp3val5 = "";
                                            try {
                                                mp3Url5 = jsonArray.getJSONArray(i).getString(4);
                                            }catch (Exception e){
                                                mp3Url5 = "";
                                            }
                                            try {
                                                if (!TextUtils.isEmpty(mp3Url5)) {
                                                    if(mp3Url5.startsWith("/")) {
                                                        mp3Url5 = mp3Url5.replaceFirst("/", "");
                                                    }
                                                    mp3val5 = mp3Url5;
                                                    mp3Url5 = mp3_url_prefix + mp3Url5;
                                                }else {
                                                    mp3Url5 = "";
                                                }
                                            }catch (Exception e){
                                                mp3Url5 = "";
                                            }
                                            title5 = "";
                                            try {
                                                title5 = jsonArray.getJSONArray(i).getString(1);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                // An untitled track takes its file path as its
                                                // title, or else the book title followed by its
                                                // zero-based index.
                                                if (TextUtils.isEmpty(title5)) {
                                                    if(!TextUtils.isEmpty(mp3val5)) {
                                                        title5 = mp3val5;
                                                    }else {
                                                        title5 = title + " " + i;
                                                    }
                                                }
                                            }catch (Exception e){
                                                break;
                                            }
                                            try {
                                                // Both lists get the same track. The number is
                                                // one-based, and Playsong also receives the
                                                // zero-based index and the bare path.
                                                songList.add(new Song(podid5, size5, (i + 1), mp3Url5, title5, deklamator, urlImage));
                                                playsongs.add(new Playsong(podid5, i, (i + 1), mp3Url5, title5, deklamator, urlImage, mp3val5, size5));
                                            }catch (Exception e1){
                                            }
                                        }
                                    }
                                 }catch (Exception e1){
                                 }
                            }
                        }
                    }
                }catch (Exception e5){
                }
                if (songList != null && songList.size() > 0) {
                    // The state becomes INITIALIZED only when at least one track was parsed. Later
                    // book requests therefore need a reset first.
                    mCurrentState = State.INITIALIZED;
                }
                return mCurrentState;
            }

            @Override
            protected void onPostExecute(State state) {
                // Runs on the main thread. Nothing changes unless tracks were parsed, and then
                // only the callback reports failure.
                if (songList.size() > 0) {
                    List<MediaItem> items = new LinkedList<>();
                    for (Song it : songList) {
                        try {
                            items.add(new MediaItem(new Samples.Sample(id5, title, it.getTitle(), it.getUrlBook(), it.getArtist(), it.getNumberBook(), it.getUrlImage(), songList.size(), it.getDuration(), it.getId())));
                        } catch (Exception e) {
                        }
                    }
                    // Resume targets default to the first track at position 0 when nothing was
                    // saved for this book.
                    int nP = 0;
                    int nP1 = 0;
                    if (mSettings != null) {
                        // The resume key is id5, the folder the items above are saved under,
                        // when it is set. Otherwise it is derived from the URL in the same way
                        // as the favorites key.
                        String temp1 = "";
                        if (!TextUtils.isEmpty(id5)) {
                            temp1 = id5;
                        }else if (!TextUtils.isEmpty(http)) {
                            String segment = http;
                            try {
                                temp1 = http.substring(http.lastIndexOf("/") + 1);
                            }catch (Exception e){
                            }
                            if (!TextUtils.isEmpty(temp1)) {
                                segment = temp1;
                                try {
                                    temp1 = temp1.substring(0, temp1.indexOf("-"));
                                } catch (Exception e) {
                                }
                            }
                            if (TextUtils.isEmpty(temp1)) {
                                temp1 = segment;
                            }
                        }
                        if(mSettings.contains(temp1+"_songList")) {
                            nP = mSettings.getInt(temp1 + "_songList", 0);
                        }
                        if(mSettings.contains(temp1+"_songPosit")) {
                            nP1 = mSettings.getInt(temp1+"_songPosit", 0);
                        }

                    }
                    // When the loaded book's title differs from the current item's title, the old
                    // book is paused, its position, index and duration are saved under its own
                    // folder, and its audio is stopped before the playlist is replaced.
                    if(getPlaylistManager().getCurrentItem() != null &&
                            !TextUtils.equals(title, getPlaylistManager().getCurrentItem().getTitle())) {
                        try {
                            getPlaylistHandler().pause(true);
                        } catch (Exception e) {
                        }
                        if (mSettings != null) {
                            String bf = getPlaylistManager().getCurrentItem().getBookFolder();
                            if(bf != null && !bf.isEmpty()) {
                                try {
                                    mSettings.edit().putInt(bf + "_songPosit", (int) getPlaylistManager().getCurrentProgress().getPosition()).apply();
                                }catch (Exception e1){
                                }
                                try {
                                    mSettings.edit().putInt(bf + "_songList", getPlaylistManager().getCurrentPosition()).apply();
                                }catch (Exception e1){
                                }
                                try {
                                    mSettings.edit().putInt(bf + "_songDur", (int) getPlaylistManager().getCurrentProgress().getDuration()).apply();
                                }catch (Exception e1){
                                }
                            }
                        }
                        try {
                            getPlaylistManager().getAudioApi().stop();
                        } catch (Exception e) {
                        }
                    }
                    // Remembers this book as the one last played. The favourites and
                    // books-in-progress scans compare "lastreadinghttp" against each record's URL
                    // to list it first.
                    if (mSettings != null) {
                        mSettings.edit().putString("saved_text", title).apply();
                        mSettings.edit().putString("lastreadingtitle", title).apply();
                        mSettings.edit().putString("lastreadinghttp", http).apply();
                        if (!TextUtils.isEmpty(id5)) {
                            mSettings.edit().putString("lastreadingbookfolder", id5).apply();
                        }
                    }

                    // Order matters: the items and id are set, the saved track is selected,
                    // playback starts from 0, and only then does a saved position over 0 seek into
                    // the track.
                    getPlaylistManager().setParameters(items, nP);
                    getPlaylistManager().setMediaItems(items);
                    getPlaylistManager().setId(PLAYLIST_ID);
                    getPlaylistManager().setCurrentPosition(nP);
                    getPlaylistManager().play(0, false);
                    if (nP1 > 0) {
                        getPlaylistManager().invokeSeekEnded(nP1);
                    }

                    try {
                        // A book is stored at most once per id5: "<id5>_reading" is set after a
                        // successful transaction and removed after a failed one, so a failure
                        // retries on the next load.
                        if(playsongs != null && playsongs.size() > 0 && mSettings != null && !mSettings.contains(id5+"_reading")) {
                            myConfig = null;
                            try {
                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            } catch (Exception eee) {
                                try {
                                    Realm.init(MediaService.this);
                                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                } catch (Exception e) {
                                }
                            }
                            if (myConfig != null) {
                                try {
                                    Realm backgroundRealm = Realm.getInstance(myConfig);
                                    backgroundRealm.executeTransactionAsync(realm -> {
                                        // In an empty Realm the book is created directly.
                                        // Otherwise a record is created only when none with the
                                        // same id exists, with the id falling back to id5.
                                        if (realm.isEmpty()) {
                                            book myModel = realm.createObject(book.class);
                                            myModel.setId(id);
                                            myModel.getSerilas().addAll(serials);
                                            myModel.getRealmList().addAll(playsongs);
                                            myModel.getFeeds().addAll(feeds);
                                            myModel.setTitleBook(title);
                                            myModel.setCategoryBook(razdel);
                                            myModel.setCountMinus("");
                                            myModel.setCikle(cikle);
                                            myModel.setUrlCikle(urlCikle);
                                            myModel.setUrlCategoryBook(urlRazdel);
                                            myModel.setCountPlus("");
                                            myModel.setTime(fulltextimetplay);
                                            myModel.setAutor1Href(autorUrl);
                                            myModel.setAutor2Href("");
                                            myModel.setDeklamator1Href(deklamatorUrl);
                                            myModel.setDeklamator2Href("");
                                            myModel.setUrlBook(http);
                                            myModel.setUrlImage(urlImage);
                                            myModel.setAutor1(autor);
                                            myModel.setAutor2("");
                                            myModel.setDeklamator1(deklamator);
                                            myModel.setDeklamator2("");
                                            myModel.setKratkoeOpisanie(kratkoe);
                                            myModel.setSize(size);
                                        } else {
                                            if (TextUtils.isEmpty(id)) {
                                                id = id5;
                                            }
                                            if(realm.where(book.class).equalTo("id", id).findAll().size() == 0) {
                                                book myModel = realm.createObject(book.class);
                                                myModel.setId(id);
                                                myModel.getSerilas().addAll(serials);
                                                myModel.getRealmList().addAll(playsongs);
                                                myModel.getFeeds().addAll(feeds);
                                                myModel.setTitleBook(title);
                                                myModel.setCategoryBook(razdel);
                                                myModel.setCountMinus("");
                                                myModel.setCikle(cikle);
                                                myModel.setUrlCikle(urlCikle);
                                                myModel.setUrlCategoryBook(urlRazdel);
                                                myModel.setCountPlus("");
                                                myModel.setTime(fulltextimetplay);
                                                myModel.setAutor1Href(autorUrl);
                                                myModel.setAutor2Href("");
                                                myModel.setDeklamator1Href(deklamatorUrl);
                                                myModel.setDeklamator2Href("");
                                                myModel.setUrlBook(http);
                                                myModel.setUrlImage(urlImage);
                                                myModel.setAutor1(autor);
                                                myModel.setAutor2("");
                                                myModel.setDeklamator1(deklamator);
                                                myModel.setDeklamator2("");
                                                myModel.setKratkoeOpisanie(kratkoe);
                                                myModel.setSize(size);
                                            }
                                        }
                                    }, () -> {
                                        try {
                                            mSettings.edit().putInt(id5 + "_reading", 1).apply();
                                        }catch (Exception e) {
                                        }
                                    }, error -> {
                                        try {
                                            mSettings.edit().remove(id5 + "_reading").apply();
                                        }catch (Exception e) {
                                        }
                                    });
                                    // The instance is closed right after the asynchronous
                                    // transaction is scheduled, not from its callbacks.
                                    if (!backgroundRealm.isClosed())
                                        backgroundRealm.close();
                                } catch (Exception e) {
                                    try {
                                        mSettings.edit().remove(id5 + "_reading").apply();
                                    }catch (Exception e1) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // The callback reports success exactly when tracks were parsed, even if the Realm
                // save failed.
                if (callback != null) {
                    if (songList.size() > 0) {
                        callback.onMusicCatalogReady(true);
                    } else {
                        callback.onMusicCatalogReady(false);
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads one page of a category, reads the page count when it is the first page, scrapes each
     * book card into parallel lists, and replaces listItems with the cards on the main thread.
     */
    private void retrieveMediaAsyncBooks(final Callback callback, final String http) {
        // An INITIALIZED state reports success without fetching. Every caller resets it before
        // asking for a new page.
        if (mCurrentState == State.INITIALIZED) {
            if (callback != null) {
                callback.onMusicCatalogReady(true);
            }
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayHrev = new ArrayList<>();
        ArrayList<String> arrayAutor = new ArrayList<>();
        ArrayList<String> arrayHrefImage = new ArrayList<>();
        ArrayList<String> arrayId = new ArrayList<>();
        new AsyncTask<Void, Void, State>() {
            private Element link = null;
            private String html = null;
            private final Navigator nav = Navigator.getInstance(getApplicationContext());

            @Override
            protected State doInBackground(Void... params) {
                try {
                    html = nav.get(http);
                    if (html != null && !html.isEmpty()) {
                        try {
                            link = Jsoup.parse(html).body();
                        }catch (Exception e){
                        }
                        if (link != null) {
                            // The pager is read only for a fresh category, when page and
                            // currentPage are both 1. The text of the pager's last link is the
                            // page count. Example: "12" gives page 12 with onepage false. Text
                            // that is not a number, or no pager at all, gives page 1 with onepage
                            // true.
                            if(page == 1 && currentPage == 1) {
                                try {
                                    Element temp = link.select("div#books_list__pn").first().select("div._8a09a3").first().select("a").last();
                                    if(temp != null) {
                                        String temp1 = temp.text();
                                        if(temp1 != null && !temp1.isEmpty()){
                                            onepage = false;
                                            try {
                                                page = Integer.parseInt(temp1.trim());
                                            }catch (NumberFormatException ex) {
                                                onepage = true;
                                                page = 1;
                                            }
                                        }else {
                                            page = 1;
                                            onepage = true;
                                        }
                                    }else {
                                        page = 1;
                                        onepage = true;
                                    }
                                }catch (NumberFormatException | NullPointerException ex) {
                                    onepage = true;
                                    page = 1;
                                }
                            }

                            // Two card selectors are tried in order, and the second is used only
                            // when the first finds nothing.
                            ArrayList<Element> link1 = null;
                            try {
                                link1 = link.select("div#books_list").first().select("div._aab9b7");
                            }catch (Exception e){
                            }
                            try {
                                if(link1 == null || link1.isEmpty()) {
                                    link1 = link.select("div#books_list").first().select("div._ccb9b7");
                                }
                            }catch (Exception e){
                            }
                            if (link1 != null) {
                                for (Element i : link1) {
                                    // Each card adds exactly one entry to every list, an empty
                                    // string on failure. This keeps index i pointing at the same
                                    // card in all five lists.
                                    String temp2 = "";
                                    try {
                                        temp2 = i.attr("id").trim();
                                    }catch (Exception e){
                                    }
                                    try {
                                        arrayList.add(i.select("div._3dc935 > a").first().text());
                                    }catch (Exception e){
                                        arrayList.add("");
                                    }
                                    try {
                                        // The card id comes from the card's id attribute, or else
                                        // from the inner block's id with "_desc" removed. Example:
                                        // "12345_desc" gives "12345".
                                        if(!TextUtils.isEmpty(temp2)) {
                                            arrayId.add(temp2);
                                        }else {
                                            Element temp1 = null;
                                            try {
                                                temp1 = i.selectFirst("div._3dc935 > div");
                                            }catch (Exception e){
                                            }
                                            if(temp1 != null) {
                                                temp2 = "";
                                                try {
                                                    temp2 = temp1.attr("id");
                                                }catch (Exception e){
                                                }
                                                if (!TextUtils.isEmpty(temp2)) {
                                                    temp2 = temp2.replace("_desc", "");
                                                    arrayId.add(temp2);
                                                } else {
                                                    arrayId.add(temp2);
                                                }
                                            }else {
                                                arrayId.add("");
                                            }
                                        }
                                    } catch (Exception e) {
                                        arrayId.add("");
                                    }
                                    try {
                                        String temp = i.select("a._bce453").first().attr("href");
                                        if (temp != null && !temp.isEmpty()) {
                                            temp = changeUrl(temp);
                                        } else {
                                            temp = "";
                                        }
                                        arrayHrev.add(temp);
                                    } catch (Exception e) {
                                        arrayHrev.add("");
                                    }
                                    try {
                                        arrayHrefImage.add(changeUrl(i.select("img").attr("src")));
                                    }catch (Exception e){
                                        arrayHrefImage.add("");
                                    }
                                    String autor = "";
                                    Element link2 = null;
                                    try {
                                        link2 = i.select("div._eeab32").first().select("a").first();
                                    }catch (Exception e){
                                    }
                                    if(link2 != null) {
                                        try {
                                            autor = link2.attr("href");
                                        }catch (Exception e){
                                            autor = "";
                                        }
                                    }
                                    try {
                                        // An author name is kept only when the first link in the
                                        // author block points to a path containing "/auth".
                                        // Otherwise the entry stays empty.
                                        if (!TextUtils.isEmpty(autor) && autor.contains("/auth")) {
                                            arrayAutor.add(link2.text());
                                        } else {
                                            arrayAutor.add("");
                                        }
                                    }catch (Exception e){
                                        arrayAutor.add("");
                                    }
                                }
                            }
                        }
                    }
                    // The state becomes INITIALIZED only when all four checked lists are
                    // non-empty, that is, when at least one card was found.
                    if (arrayAutor != null && arrayAutor.size() > 0) {
                        if (arrayHrev != null && arrayHrev.size() > 0) {
                            if (arrayList != null && arrayList.size() > 0) {
                                if(arrayId != null && arrayId.size() > 0) {
                                    mCurrentState = State.INITIALIZED;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return mCurrentState;
            }

            @Override
            protected void onPostExecute(State state) {
                // listItems is replaced only when cards were found. A fetch with no cards leaves
                // the previous page in place, and the callback then reports success if that page
                // had items.
                if (arrayList.size() > 0) {
                    if(listItems != null && listItems.size() > 0) {
                        try {
                            listItems.clear();
                        } catch (Exception e) {
                        }
                    }
                    if(listItems == null) {
                        listItems = new ArrayList<>();
                    }
                    for (int i = 0; i < arrayList.size(); i++) {
                        try {
                            // Every field comes from the same index of the parallel lists. A card
                            // that fails to build is skipped, which shifts the "bookN" indices of
                            // the cards after it.
                            listItems.add(new RecyclerItem(arrayId.get(i), "", arrayAutor.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayList.get(i)));
                        } catch (Exception e) {
                        }
                    }
                }

                if(listItems == null) {
                    listItems = new ArrayList<>();
                }

                if (callback != null) {
                    if (listItems.size() > 0) {
                        callback.onMusicCatalogReady(true);
                    } else {
                        callback.onMusicCatalogReady(false);
                    }
                }
            }
        }.execute();
    }

    /**
     * The loaders check only for INITIALIZED. Any other value makes them fetch.
     */
    public enum State {
        NON_INITIALIZED, // исходное состояние, метаданные не загружены с серверов
        INITIALIZING,    // процесс загрузки
        INITIALIZED      // метаданные загружены, готовы к использованию
    }

    /**
     * Invoked once per loader call, either synchronously when the state is already INITIALIZED or
     * from onPostExecute on the main thread.
     */
    public interface Callback {
        void onMusicCatalogReady(boolean success);
    }

    /**
     * Lets components in the same process call the service's public members directly, bypassing
     * the media-browser protocol.
     */
    public class LocalBinder extends Binder {
        public MediaService getService() {
            // Возвращает текущий сервис
            return MediaService.this;
        }
    }

    /**
     * Noisy audio, such as output leaving the headphones, pauses playback only while something is
     * playing. Headset plug is a sticky broadcast, so registering delivers its current state at
     * once, and the sticky check returns before that replay can act.
     */
    public final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                try {
                    if (getPlaylistManager().getAudioApi() != null && getPlaylistManager().getCurrentItem() != null && getPlaylistManager().getAudioApi().isPlaying()) {
                        getPlaylistManager().invokePausePlay();
                    }
                }catch (Exception e){
                }
            }else if (isInitialStickyBroadcast()) {
                return;
            }else if(intent != null && intent.getAction() != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (intent.hasExtra("state")) {
                    // State 0 (unplugged) pauses only while playing and only when
                    // "pref_headset_disconnect" is set. State 1 (plugged in) calls invokePausePlay
                    // without checking isPlaying, so it toggles whatever the current state is,
                    // when "pref_headset_connect" is set.
                    if (intent.getIntExtra("state", 0) == 0) {
                        if (mSettings != null) {
                            if (mSettings.contains("pref_headset_disconnect") && mSettings.getBoolean("pref_headset_disconnect", false)) {
                                try {
                                    if (getPlaylistManager().getAudioApi() != null && getPlaylistManager().getCurrentItem() != null && getPlaylistManager().getAudioApi().isPlaying()) {
                                        getPlaylistManager().invokePausePlay();
                                    }
                                }catch (Exception e){
                                }
                            }
                        }
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        if (mSettings != null) {
                            if (mSettings.contains("pref_headset_connect") && mSettings.getBoolean("pref_headset_connect", false)) {
                                try {
                                    if (getPlaylistManager().getAudioApi() != null && getPlaylistManager().getCurrentItem() != null) {
                                        getPlaylistManager().invokePausePlay();
                                    }
                                }catch (Exception e){
                                }
                            }
                        }
                    }
                }
            }
        }
    };

}
