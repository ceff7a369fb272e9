package online.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.http2.ConnectionShutdownException;

import online.calvinix.app.MainActivity;
import online.calvinix.app.MainApp;
import online.calvinix.app.R;
import online.calvinix.app.adapter.SongAdapter;
import online.calvinix.app.adapter.SpeedAdapter;
import online.calvinix.app.adapter.SpinAdapter;
import online.calvinix.app.adapter.SpinAdaptereq;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.data.Samples;
import online.calvinix.app.helper.DialoNote;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.helper.Util;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Feed;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Serial;
import online.calvinix.app.model.Song;
import online.calvinix.app.model.book;
import online.calvinix.app.playlistcore.data.MediaProgress;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.data.PlaylistItemChange;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import online.calvinix.app.service.BackupAgent;
import online.calvinix.app.service.BookDownloadService;
import online.calvinix.app.utils.Apps;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Player fragment that mirrors playback state from broadcast "status" events: it updates the
 * subtitle, artwork, timer and volume bar, saves progress on pause, stop and error, and opens the
 * next chapter when a book finishes.
 *
 * Player screen for one book. It reacts to playlist and progress callbacks, shows the controls and
 * play times, and can replace itself with the next book of a series.
 *
 * Player screen that forwards control presses to playlistManager. Most handlers act on the loaded
 * playlist only when oldTitle equals newTitle, so oldTitle must be non-null before any of them is
 * clicked, or the click throws.
 *
 * Player screen: drives a PlaylistManager, listens for progress and playlist changes, and owns the
 * sleep timer dialog. The timer value is held in timText, in milliseconds.
 *
 * Player screen for one book. It picks a layout from preferences and restores per-book state
 * (position, track, speed, favourite, notes) keyed by the book folder in two forms. It loads the
 * track list from Realm or through AsyncTaskHe, and drives the shared PlaylistManager.
 *
 * Player screen for one book. It receives playback and progress callbacks from PlaylistManager
 * only between registration and onPause/onDestroyView, so all UI updates happen while it is
 * listening.
 *
 * Player screen for one book. It listens to the shared PlaylistManager for item and progress
 * changes, and touches its views only while oldTitle equals newTitle, that is, while the loaded
 * playlist is this book's.
 *
 * Player screen for one book. It fills the playlist spinner, series list and book details, and it
 * receives playback progress and playlist events.
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {
    public static final int PLAYLIST_ID = 4;
    /**
     * Static, so one buffer is shared by every instance of this fragment; anything formatted
     * through formatter is appended here, and java.util.Formatter is not safe for use from several
     * threads at once.
     *
     * Shared by every instance; formatMs resets it before each use.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    /**
     * The locale is read once when the class loads, so a later change of the device locale does
     * not reach this formatter.
     */
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    public FragmentManager fragmentManager;
    public String autor2 = "";
    // True if the user is interacting with the seek bar. False otherwise.
    public boolean userInteracting;
    // BINDINGS
    /************** Устанавливаем плеер *********/
    /**
     * Handles updating and manipulating the playlist.
     */
    public PlaylistManager playlistManager;
    public ImageButton previousButton;
    public ImageButton playPauseButton;
    public ImageButton nextButton;
    public RequestManager glide;
    public TextView durationView;
    public TextView currentPositionView;
    public ImageView artworkView;
    public ImageButton button30secprew;
    public SeekBar seekBar;
    /**
     * volume
     */
    public SeekBar seekBarVolume;
    public ArrayList<String> arrayTitle;
    /**
     * Spinner index of the last preset, 0 to 9, matching the order of listtime in showTimer.
     *
     * Sleep-timer preset step from 0 to 9, where 0 means off.
     */
    public int time = 0;
    public String id = "";
    public int onlodn = 0;
    public Boolean bookSeria = false;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog b;
    public AlertDialog b1;
    public AlertDialog b2;
    public TextView textSpeed;
    public float speed = 1.0f;
    public int saveSeekbar = 0;
    public ImageButton forward;
    public boolean finishtime = false;
    public TextView timefull;
    public ImageButton opisani;
    public TextView subtitleTextView;
    // TOOLS
    public FragmentActivity content;
    /**
     * Zero-based index into songList of the saved or picked track.
     */
    public int selectedPosition = 0;
    public AudioManager audioManager;
    /**
     * Set just before the playlist spinner opens, so the next selection is handled as a user pick.
     */
    public boolean clikplayelist = false;
    public Boolean timerOpen = false;
    // UI -- PLAYER
    public RelativeLayout relativeLayout;
    public RelativeLayout gifImageView;
    public ImageButton button30secnexn;
    public Boolean starter = false;
    public LinearLayout linertop;
    public RealmList<Feed> feeds;
    public RealmList<Playsong> playsongs;
    public String fulltextimetplay = "";
    public Boolean finish = false;
    public boolean loadnex = false;
    public TextView numberProgressBar;
    public ArrayList<Song> songList;
    public boolean clikimage = false;
    public TextView textViewLoadnewPlayer;
    public String autor = "";
    public String autorUrl = "";
    public String kratkoe = "";
    /**
     * Milliseconds for the sleep timer. 0 means no value chosen yet. 12345678 is the fixed marker
     * for "until end of chapter", not a real duration.
     *
     * Chosen sleep-timer length in milliseconds.
     */
    public long timText = 0;
    /**
     * Stays -1 until a finished book found its chapter index while the fragment was hidden; it is
     * paired with loadnex.
     */
    public int loadpage = -1;
    // стоит глушилка 1го запуска
    public Boolean loading = false;
    public RealmList<Serial> serials;
    /**
     * Index-aligned with arrayTitle. Header rows have an empty href.
     */
    public ArrayList<String> arrayHrev;
    public int oneclickspeed = 0;
    /**
     * начальная позиция spinner
     *
     * Index into the speed list, or -1 when the speed is not one of its entries.
     */
    public int positionspeed = 9;
    /**
     * When true, the speed is stored per book under a _speed key.
     */
    public Boolean savespeed = false;
    public RealmConfiguration myConfig;
    /**
     * spinner playlist
     */
    public AppCompatSpinner SpinnerPlaylist;
    /**
     * spinner speed
     */
    public AppCompatSpinner Spinerspeed;
    /**
     * list spisok serial
     */
    public AppCompatSpinner listSeria;
    public TextView TextTimer;
    public TextView bookAutor1;
    public TextView bookDeklam1;
    public String bookFolder;
    /**
     * Trimmed bookFolder plus "\n", used as the second key form for preferences and Realm ids.
     */
    public String bookFolderTemp;
    public TextView boookRazdel;
    public SharedPreferences sPref;
    public boolean shouldSetDuration;
    public Boolean clickbutton = false;
    /**
     * This becomes true once any series link is longer than four characters, and it gates showing
     * the series list.
     *
     * Set to true whenever a linked series or voicing entry is added, and always on the rebuild
     * path.
     */
    public Boolean donthrefcycly = false;
    // перегородка для 1-го регистра
    public int onregister = 0;
    /**
     * Must be 0 for updatateTime to pass the timer to the service.
     */
    public long tempText = 0;
    public long saveprogres = 0;
    public String http = "";
    public String deklamator = "";
    public String deklamatorUrl = "";
    public String deklamator2 = "";
    public String deklamator2Url = "";
    public String razdel = "";
    public String auto2rUrl = "";
    public String title = "";
    public boolean revard = false;
    /**
     * Title of the book held by the player. It equals newTitle when this screen's book is the one
     * loaded.
     */
    public String oldTitle = "";
    public String newTitle = "";
    public String urlImage = "";
    public String urlRazdel = "";
    public String urlCikle = "";
    public String cikle = "";
    public String size = "";
    public String error = "";
    public int onnsaveList = 0;
    public int onsaveProg = 0;
    public String plus = "";
    public String minus = "";
    public boolean PlayorPause = false;
    /**
     * Saved playback position in milliseconds.
     */
    public long currentprogres = 0;
    /**
     * Saved track length in milliseconds.
     */
    public long currentduration = 0;
    public boolean hasnext = false;
    public boolean hasprev = false;
    public String oldUrl = "";
    public Bitmap bitmapOld = null;
    // перегородка для 1 запуска плейлиста
    public boolean resume = false;
    public boolean showTime = false;
    public boolean showTime1 = false;
    public long fulldurtion = 0;

    /**
     * Being final, this receiver must be set exactly once while the fragment is constructed and
     * can never be swapped for another one afterwards.
     *
     * Every status except "error" and "changevolume" is ignored unless oldTitle equals newTitle,
     * so events for another book do not touch this screen.
     */
    public final BroadcastReceiver broadCastNewMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String status = intent.getStringExtra("status");

            // Intents without a "status" extra carry nothing to dispatch.
            if (status == null) {
                return;
            }

            switch (status) {

                case "finishtime":

                    // Counts the timer down by one and clears the open timer state.
                    if(oldTitle.equals(newTitle)) {
                        if (timText > 0 && TextTimer != null) {
                            TextTimer.setText(formatMs(timText));
                        }

                        if (time > 0) {
                            time = time - 1;
                        }

                        finishtime = true;
                        tempText = 0;
                        timerOpen = false;
                    }

                    break;
                case "itemchange":
                    if(oldTitle.equals(newTitle)) {

                        // The manager's change record is preferred because it carries the next and
                        // previous flags; the song list is only a fallback for the subtitle.
                        shouldSetDuration = true;

                        if (playlistManager != null) {
                            PlaylistItemChange change = playlistManager.getCurrentItemChange();
                            if (change != null) {

                                onPlaylistItemChanged((MediaItem) change.getCurrentItem(),
                                        change.getHasNext(), change.getHasPrevious());
                            } else{

                                if (songList != null && songList.size() > 0) {

                                    try{
                                        subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" +
                                                selectedPosition + " из " +
                                                songList.size() + ")");
                                    }catch (Exception e){}

                                }
                            }
                        }else{

                            if (songList != null && songList.size() > 0) {

                                try{
                                    subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" +
                                            selectedPosition + " из " +
                                            songList.size() + ")");
                                }catch (Exception e){}

                            }

                        }
                    }
                    break;
                case "metachange":

                    if(oldTitle.equals(newTitle)) {

                        String title = "";
                        Bitmap bit = null;

                        if (playlistManager != null && playlistManager.getAudioApi() != null) {


                            try {
                                title = playlistManager.getAudioApi().getTit();
                            }catch (Exception e){}

                            try {
                                bit = playlistManager.getAudioApi().getBit();
                            }catch (Exception e){}

                        }

                        // The subtitle shows the current item's id, or selectedPosition + 1 when
                        // no item is loaded, against the song list size.
                        if (!TextUtils.isEmpty(title) && songList != null && songList.size() > 0) {


                            if (playlistManager != null && playlistManager.getCurrentItem() != null) {

                                try {
                                    subtitleTextView.setText(title + " (" +
                                            ((MediaItem) playlistManager.getCurrentItem()).getId() +
                                            " из " + songList.size() + ")");
                                }catch (Exception e){}


                            } else {

                                try {
                                    subtitleTextView.setText(title + " (" +
                                            (selectedPosition+1) + " из " +
                                            songList.size() + ")");
                                }catch (Exception e){}


                            }


                        }


                        // This is a reference comparison, so the same Bitmap object is not passed
                        // to Glide again on repeated metadata events.
                        if (bit != null && bitmapOld != bit) {


                            bitmapOld = bit;


                            try {
                                glide.load(bit)
                                        .error(R.drawable.default_album_art)
                                        .into(artworkView);
                            } catch (Exception e) {
                            }

                        }

                    }

                    break;

                case "error":

                    // Saves under keys built from the book folder: the position and duration only
                    // when above zero, so a zero keeps the last stored value, and the playlist
                    // index always.
                    if (sPref != null && playlistManager != null && playlistManager.getCurrentItem() != null) {
                        String Drive = ((MediaItem) playlistManager.getCurrentItem()).getBookFolder();
                        if(Drive != null) {
                            if (!Drive.isEmpty()) {

                                MediaProgress progress = null;

                                long position = 0;
                                long duration = 0;

                                try {
                                    progress = playlistManager.getCurrentProgress();
                                } catch (Exception e) {
                                }


                                try {
                                    MediaItem currentItem = ((MediaItem) playlistManager.getCurrentItem());

                                    if (currentItem != null) {
                                        try {
                                            sPref.edit().putString("saved_text", ((MediaItem) playlistManager.getCurrentItem()).getTitle()).apply();
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                }


                                try {
                                    position = progress.getPosition();
                                } catch (Exception e) {
                                }


                                if (position > 0) {
                                    try {
                                        sPref.edit().putInt(Drive + "_songPosit", (int) position).apply();
                                    } catch (Exception e) {
                                    }
                                }

                                try {
                                    duration = progress.getDuration();
                                } catch (Exception e) {
                                }

                                if (duration > 0) {
                                    try {
                                        sPref.edit().putInt(Drive + "_songDur", (int) duration).apply();
                                    } catch (Exception e) {
                                    }
                                }


                                    try {
                                        sPref.edit().putInt(Drive + "_songList", (int) playlistManager.getCurrentPosition()).apply();
                                    } catch (Exception e) {
                                    }


                            }
                        }
                    }


                    break;

                case "play":

                    if(oldTitle.equals(newTitle)) {

                        // The starter branch restores saveprogres; the other branch rewinds from
                        // currentprogres. Both apply the saved speed only once, guarded by
                        // oneclickspeed.
                        if (starter) {

                            starter = false;

                            if (savespeed) {

                                if (oneclickspeed == 0) {

                                    try {
                                        playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
                                    } catch (Exception e) {
                                    }

                                    oneclickspeed = 1;

                                }

                            }

                            if (playlistManager != null && playlistManager.getCurrentItem() != null)
                                doneLoading(true);


                            // onsaveProg moves from 1 to 2 once the seek is sent, so the saved
                            // position is restored only once.
                            if (onsaveProg == 1) {

                                if (saveprogres > 0) {

                                    if (clickbutton) {

                                        clickbutton = false;

                                        boolean play = false;

                                        int time = 10000;

                                        if (sPref != null) {

                                            // Отмотка назад при продолжении воспроизведения
                                            if (sPref.getBoolean("playback", false)) {

                                                // The default 10000 is used as milliseconds; any
                                                // other positive value is read as seconds, so 15
                                                // becomes 15000 ms.
                                                time = sPref.getInt("backsec", 10000);

                                                if (time != 10000 && time > 0) {
                                                    time = time * 1000;
                                                }

                                                play = true;
                                            }

                                        }


                                                // If the position is smaller than the rewind,
                                                // playback restarts from zero instead of going
                                                // negative.
                                                if(play && saveprogres > time){
                                                    saveprogres = saveprogres - time;
                                                }else if(play && saveprogres < time){
                                                    saveprogres = 0;
                                                }

                                                if(playlistManager != null)
                                                playlistManager.invokeSeekEnded(saveprogres);

                                                onsaveProg = 2;

                                    }
                                }

                            }

                            PlayorPause = true;

                        } else {
                            if (savespeed) {
                                if (oneclickspeed == 0) {
                                    try {
                                        playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
                                    } catch (Exception e) {
                                    }
                                    oneclickspeed = 1;
                                }
                            }

                            if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                                doneLoading(true);
                            }


                            if (onsaveProg == 1) {
                                if (clickbutton) {

                                    clickbutton = false;

                                    boolean play = false;

                                    int time = 10000;

                                    if (sPref != null) {

                                        // Отмотка назад при продолжении воспроизведения
                                        if (sPref.getBoolean("playback", false)) {

                                            time = sPref.getInt("backsec", 10000);

                                            if (time != 10000 && time > 0) {
                                                time = time * 1000;
                                            }

                                            play = true;
                                        }

                                    }

                                    if (play) {

                                        if (currentprogres > time) {
                                            currentprogres = currentprogres - time;
                                        } else if (currentprogres < time) {
                                            currentprogres = 0;
                                        }

                                    }

                                    if(playlistManager != null)
                                    playlistManager.invokeSeekEnded(currentprogres);

                                    onsaveProg = 2;
                                }

                            }


                            PlayorPause = true;


                        }
                        clickbutton = false;
                    }
                    break;

                case "pause":

                    if(oldTitle.equals(newTitle)) {

                        PlayorPause = false;


                        if (sPref != null) {

                            String Drive = "";

                            try {
                                Drive = ((MediaItem) playlistManager.getCurrentItem()).getBookFolder();
                            } catch (Exception e) {
                            }


                            if (Drive != null && !Drive.isEmpty()) {

                                MediaProgress progress = null;

                                long position = 0;
                                long duration = 0;

                                try {
                                    progress = playlistManager.getCurrentProgress();
                                } catch (Exception e) {
                                }


                                MediaItem currentItem = null;

                                try {
                                    currentItem = ((MediaItem) playlistManager.getCurrentItem());

                                    if (currentItem != null) {
                                        try {
                                            sPref.edit().putString("saved_text", ((MediaItem) playlistManager.getCurrentItem()).getTitle()).apply();
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                }


                                try {
                                    position = progress.getPosition();
                                } catch (Exception e) {
                                }


                                if (position > 0) {
                                    try {
                                        sPref.edit().putInt(Drive + "_songPosit", (int) position).apply();
                                    } catch (Exception e) {
                                    }
                                }

                                try {
                                    duration = progress.getDuration();
                                } catch (Exception e) {
                                }

                                if (duration > 0) {
                                    try {
                                        sPref.edit().putInt(Drive + "_songDur", (int) duration).apply();
                                    } catch (Exception e) {
                                    }
                                }


                                try {
                                    sPref.edit().putInt(Drive + "_songList", (int) playlistManager.getCurrentPosition()).apply();
                                } catch (Exception e) {
                                }

                            }

                        }


                        if (playlistManager != null && playlistManager.getCurrentItem() != null)
                            doneLoading(false);

                    }

                    break;

                case "finish":

                    if(oldTitle.equals(newTitle)) {

                        if (sPref != null && !TextUtils.isEmpty(bookFolder)) {

                            try {
                                // Marks the book as finished before the search for the next
                                // chapter starts.
                                sPref.edit().putString(bookFolder + "_finish", "ok").apply();
                            } catch (Exception e) {
                            }
                        }


                        finish = true;
                        PlayorPause = false;


                        doneLoading(false);


                        // Looks for the finished page in arrayHrev first; if it is not found, it
                        // falls back to matching the cleaned title in arrayTitle.
                        if (!TextUtils.isEmpty(http) &&
                                !TextUtils.isEmpty(title)
                                && (!arrayHrev.isEmpty() || !arrayTitle.isEmpty())) {

                            int index = -1;

                            int i = 0;

                            for (String page : arrayHrev) {
                                if (page.equals(http)) {
                                    index = i;
                                    break;
                                }
                                i++;
                            }

                            String clearTitle = title;

                            if (!TextUtils.isEmpty(deklamator)) {

                                try {
                                    // Removes the reader suffix so the title can match list
                                    // entries that do not include it.
                                    clearTitle = clearTitle.replace("(читает " + deklamator + ")", "").trim();
                                } catch (Exception e) {
                                }

                            }


                            int sec = 0;
                            int dec = 0;

                            try {
                                sec = clearTitle.indexOf(".");
                            } catch (Exception e) {
                            }

                            try {
                                // Drops a numbering prefix when a dot appears in the first three
                                // characters, skipping the dot and the character after it. Done
                                // twice, "1. 2. Name" becomes "2. Name" and then "Name". If the
                                // dot is the last character, substring throws and the title stays
                                // as it was.
                                if (sec >= 0 && sec < 3) {
                                    clearTitle = clearTitle.substring(sec + 2);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                try {
                                    dec = clearTitle.indexOf(".");
                                } catch (Exception e) {
                                }
                                if (dec >= 0 && dec < 3) {
                                    clearTitle = clearTitle.substring(dec + 2);
                                }
                            } catch (Exception e) {
                            }


                            // If cleaning leaves nothing, matching uses the raw title.
                            if (TextUtils.isEmpty(clearTitle)) {
                                clearTitle = title;
                            } else {
                                clearTitle = clearTitle.trim();
                            }


                            if (index == -1) {

                                int pos = 0;
                                int found = -1;


                                // Ищем совпадение по названию
                                for (String cur : arrayTitle) {
                                    // The loop stops at the first entry that matches in any way,
                                    // so an earlier partial match wins over a later exact one.
                                    if (cur.equals(clearTitle)) {
                                        index = pos;
                                        break;
                                    }
                                    if (cur.contains(clearTitle) && !cur.contains("Серия") && !cur.contains("читает")) {
                                        found = pos;
                                        break;
                                    }
                                    // A partial match on an entry that contains "читает" points to
                                    // the entry after it.
                                    if (cur.contains(clearTitle) && cur.contains("читает")) {
                                        found = pos + 1;
                                        break;
                                    }
                                    pos++;
                                }

                                if (index == -1 && found != -1) {
                                    index = found;
                                }

                            }


                            if (index != -1) {

                                // открытие следующей главы
                                if (index + 1 < arrayHrev.size()) {

                                    // When the fragment is hidden, the chapter index is stored so
                                    // the next chapter can open later instead of right away.
                                    if (isVisible()) {
                                        OpenNext(index + 1);
                                    } else {

                                        loadnex = true;

                                        loadpage = index;
                                    }

                                }


                            }


                        }

                    }


                    break;
                case "stop":

                    if(oldTitle.equals(newTitle)) {

                        PlayorPause = false;

                        if (sPref != null) {

                            if (playlistManager != null && playlistManager.getCurrentItem() != null) {

                                String Drive = ((MediaItem) playlistManager.getCurrentItem()).getBookFolder();

                                if(Drive != null) {
                                    if (!Drive.isEmpty()) {

                                        MediaProgress progress = null;



                                        long position = 0;
                                        long duration = 0;

                                        try {
                                            progress = playlistManager.getCurrentProgress();
                                        } catch (Exception e) {
                                        }


                                        MediaItem currentItem = null;

                                        try {
                                            currentItem = ((MediaItem) playlistManager.getCurrentItem());

                                            if (currentItem != null) {
                                                try {
                                                    sPref.edit().putString("saved_text", ((MediaItem) playlistManager.getCurrentItem()).getTitle()).apply();
                                                } catch (Exception e) {
                                                }
                                            }
                                        } catch (Exception e) {
                                        }


                                        try {
                                            position = progress.getPosition();
                                        } catch (Exception e) {
                                        }


                                        if (position > 0) {
                                            try {
                                                sPref.edit().putInt(Drive + "_songPosit", (int) position).apply();
                                            } catch (Exception e) {
                                            }
                                        }

                                        try {
                                            duration = progress.getDuration();
                                        } catch (Exception e) {
                                        }

                                        if (duration > 0) {
                                            try {
                                                sPref.edit().putInt(Drive + "_songDur", (int) duration).apply();
                                            } catch (Exception e) {
                                            }
                                        }


                                        try {
                                            sPref.edit().putInt(Drive + "_songList", (int) playlistManager.getCurrentPosition()).apply();
                                        } catch (Exception e) {
                                        }

                                    }
                                }

                            }

                        }

                        doneLoading(false);

                    }

                    break;

                case "retrieving":
                case "preparing":
                case "seeking":

                    // Loading, preparing and seeking all show the loading state again.
                    if(oldTitle.equals(newTitle))
                        restartLoading();

                    break;
                case "changevolume":

                    if (seekBarVolume != null && audioManager != null) {
                        try {

                            // The max is set before the progress because SeekBar clamps progress
                            // to the current max.
                            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                        } catch (Exception e) {
                        }
                    }

                    break;
            }
        }
    };

    // Fragments need a public no-argument constructor
    public AudioPlayerTestNew() {
    }

    /**
     * Offers to open entry i of arrayHrev/arrayTitle in a new player. loadnex and loadpage are
     * reset first, so they are cleared even when no dialog can be shown.
     */
    private void OpenNext(int i) {
        loadnex = false;
        loadpage = -1;
        if (content==null||fragmentManager==null)return;
        try {
            AlertDialog d = new AlertDialog.Builder(content)
                    .setTitle(R.string.nextbooktitle)
                    .setMessage(R.string.nextbooksub).setCancelable(true).setPositiveButton(R.string.ok, (dialog, which) -> {
                        String mytitle = "";
                        String myhttp = "";
                        try {
                            // Missing lists or an out-of-range index fall into the catch and leave
                            // the href or title empty, which leads to the toast below.
                            if (!TextUtils.isEmpty(arrayHrev.get(i))) {
                                myhttp = arrayHrev.get(i);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (!TextUtils.isEmpty(arrayTitle.get(i))) {
                                mytitle = arrayTitle.get(i);
                            }
                        } catch (Exception e) {
                        }
                        // Normalizes the current title for comparison by dropping the suffix built
                        // from deklamator and up to two numbering prefixes.
                        String mytitle1 = title;
                        if (!TextUtils.isEmpty(deklamator)) {
                            try {
                                mytitle1 = mytitle1.replace("(читает " + deklamator + ")", "").trim();
                            } catch (Exception e) {
                            }
                        }
                        // Strip up to two leading numbering prefixes like "1. "
                        int x = 0;
                        try {
                            x = mytitle1.indexOf(".");
                        } catch (Exception e) {
                        }
                        try {
                            if (x >= 0 && x < 3) {
                                // A dot within the first three characters is treated as a number
                                // prefix, and x + 2 also skips the space after it. So "12. Name"
                                // becomes "Name", and two passes turn "1. 2. Name" into "Name".
                                mytitle1 = mytitle1.substring(x + 2);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            x = mytitle1.indexOf(".");
                        } catch (Exception e) {
                        }
                        try {
                            if (x >= 0 && x < 3) {
                                mytitle1 = mytitle1.substring(x + 2);
                            }
                        } catch (Exception e) {
                        }
                        if (TextUtils.isEmpty(mytitle1)) {
                            // If stripping leaves nothing, the comparison uses the untouched
                            // title.
                            mytitle1 = title;
                        } else {
                            mytitle1 = mytitle1.trim();
                        }
                        if (!TextUtils.isEmpty(mytitle) && !TextUtils.isEmpty(mytitle1)) {
                            // The selected entry gets the same normalization, so both titles are
                            // compared in the same form.
                            String newtitle1 = mytitle;
                            if (!TextUtils.isEmpty(deklamator)) {
                                try {
                                    newtitle1 = mytitle.replace("(читает " + deklamator + ")", "").trim();
                                } catch (Exception e) {
                                }
                            }
                            int d1 = 0;
                            try {
                                d1 = newtitle1.indexOf(".");
                            } catch (Exception e) {
                            }
                            try {
                                if (d1 >= 0 && d1 < 3) {
                                    newtitle1 = newtitle1.substring(d1 + 2);
                                }
                            } catch (Exception e) {
                            }
                            try {
                                d1 = newtitle1.indexOf(".");
                            } catch (Exception e) {
                            }
                            try {
                                if (d1 >= 0 && d1 < 3) {
                                    newtitle1 = newtitle1.substring(d1 + 2);
                                }
                            } catch (Exception e) {
                            }
                            // The current book is the selected one: move on to the following entry
                            if (!TextUtils.isEmpty(newtitle1) && mytitle1.equals(newtitle1.trim())) {
                                // At the end of the list the title is cleared, so the toast
                                // reports that there is no next book.
                                if ((i + 1) < arrayHrev.size()) {
                                    try {
                                        myhttp = arrayHrev.get(i + 1);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        mytitle = arrayTitle.get(i + 1);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    mytitle = "";
                                }
                            }
                        }
                        if (TextUtils.isEmpty(myhttp) || TextUtils.isEmpty(mytitle)) {
                            Toast toast = Toast.makeText(content,
                                    "Нет следующей книги!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);

                            try {
                                // toast.getView() can return null for text toasts on newer
                                // Android. The call then throws into the catch and the toast still
                                // shows, only unstyled.
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View view = toast.getView();
                                if (v != null && view != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception e) {
                                    }
                                    view.setBackgroundColor(Color.parseColor("#3F51B5"));
                                }
                            } catch (Exception e) {
                            }
                            toast.show();
                            return;
                        }
                        Bundle arg = new Bundle();
                        // With bookseria set to true, the new fragment's retrieveExtras reads only
                        // id, title, href and the series fields.
                        arg.putBoolean("bookseria", true);
                        arg.putString("href", myhttp);
                        arg.putString("title", mytitle);
                        Fragment playerfragment = new AudioPlayerTestNew();
                        playerfragment.setArguments(arg);
                        // commitAllowingStateLoss lets the replacement go through from the dialog
                        // even after the activity has saved its state. In that case the
                        // transaction can be lost on restore.
                        fragmentManager.beginTransaction()
                                .replace(R.id.fragment_first, playerfragment, "playerbook")
                                .commitAllowingStateLoss();
                    })

                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .create();
            d.show();
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while timText is non-zero: it shows timText in the timer view, clears tempText and
     * calls chanelTime on the audio API.
     */
    private void TimerPause() {
        if (timText != 0) {
            TextTimer.setText(formatMs(timText));
            tempText = 0;
            if (playlistManager != null && playlistManager.getAudioApi() != null) {
                playlistManager.getAudioApi().chanelTime();
            }
        }
    }

    /**
     * Values starting with "http" pass through trimmed, a protocol-relative "//" link gets
     * "https:", and a path starting with "/" gets the site's base address prepended. Any other
     * value is returned trimmed but otherwise unchanged.
     * A null url throws.
     */
    private String changeUrl(String url) {
        String newvar = url.trim();
        String result = newvar;
        if (newvar.startsWith("http")) {
            result = newvar;
        } else {
            if (newvar.startsWith("//")) {
                result = "https:" + newvar;

            } else {
                if (newvar.startsWith("/")) {
                    result = "https://pda.izib.uk" + newvar;

                }
            }

        }
        return result;
    }

    /**
     * Speed can change only while a current item is actually playing. The "speedanother"
     * preference picks showSpeed over the spinner's own dropdown. In every other state a toast
     * asks the user to start playback.
     */
    private void clickSpeed() {
        if (PlayorPause) {
            if (playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null) {
                if (playlistManager.getAudioApi().isPlaying()) {
                    if (sPref != null && sPref.contains("speedanother") && sPref.getBoolean("speedanother", false)) {
                        try {
                            showSpeed();
                        } catch (Exception e) {
                        }

                    } else {
                        try {
                            Spinerspeed.performClick();
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
            }
        }
        Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        try {
            TextView v = toast.getView().findViewById(android.R.id.message);
            View view = toast.getView();
            if (v != null && view != null) {
                v.setTextColor(Color.WHITE);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                } catch (Exception ignored) {
                }
                view.setBackgroundColor(Color.parseColor("#3F51B5"));
            }
        } catch (Exception ignored) {
        }
        toast.show();

    }

    /**
     * loading is cleared before the controls are shown again, and the play/pause image is
     * refreshed last.
     */
    private void doneLoading(boolean doCue) {
        loading = false;
        loadCompleted();
        updatePlayPauseImage(doCue);
    }

    /**
     * Gives "H:MM:SS" once an hour is reached and "MM:SS" otherwise; negatives give "--:--". For
     * example, 3,725,000 ms gives "1:02:05" and 125,000 ms gives "02:05".
     */
    private String formatMs(final long ms) {
        if (ms < 0) {
            return "--:--";
        }
        final long seconds = (ms % (1000 * 60)) / 1000;
        final long minutes = (ms % (1000 * 60 * 60)) / (1000 * 60);
        long hours = 0;
        try {
            hours = TimeUnit.MILLISECONDS.toHours(ms);
        } catch (Exception ingore) {
        }
        try {
            // The Formatter appends to the shared static builder, so the builder must be cleared
            // before each format or earlier results would lead this one. Clearing here also covers
            // the fallback format below.
            formatBuilder.setLength(0);
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                        .toString();
            }
        } catch (Exception ingore) {
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Uses decimal units (powers of 1000). Anything under 1000, negatives included, is printed as
     * plain bytes. For example, 1,500,000 gives exp 2 and "1.5 MB", with the decimal separator
     * following the default locale.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1000) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        // exp is at least 1 here because bytes is at least 1000, so charAt(exp - 1) picks "k" for
        // thousands.
        String pre = "" + "kMGTPE".charAt(exp - 1);
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    private void init() {
        setupListeners();
        glide = Glide.with(this);
    }

    /**
     * This reverses restartLoading. oldTitle must be non-null here, since equals is called on it.
     */
    private void loadCompleted() {
        textViewLoadnewPlayer.setVisibility(View.GONE);
        // Only enable skip-to-previous if we have a previous track.
        if (oldTitle.equals(newTitle)) {
            if (hasprev) {
                previousButton.setVisibility(View.VISIBLE);
            } else {
                previousButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // When the loaded book differs from the previous one, both skip buttons are shown
            // regardless of hasprev and hasnext.
            previousButton.setVisibility(View.VISIBLE);
        }
        playPauseButton.setVisibility(View.VISIBLE);
        // Only enable skip-to-next if we have a next track.
        if (oldTitle.equals(newTitle)) {
            if (hasnext) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        button30secprew.setVisibility(View.VISIBLE);
        button30secnexn.setVisibility(View.VISIBLE);
    }

    // Shows the book's full/played/remaining time and the current track's time, scaled by playback speed.
    private void loadPlaydTime(int index, long position) {
        try {
            if (timefull == null) return;
            long all = 0;
            // For index 0 or 1, when the same book is still loaded, the index comes from the
            // current item's id, shifted down by one so that id 1 maps to index 0.
            if (index <= 1) {
                try {
                    if (!TextUtils.isEmpty(oldTitle) && !TextUtils.isEmpty(newTitle) && oldTitle.equals(newTitle) && playlistManager != null && playlistManager.getCurrentItem() != null) {
                        index = (int) playlistManager.getCurrentItem().getId();
                        if (index > 0) index = index - 1;
                    }
                } catch (Exception ignored) {
                }
            }
            // Nothing is shown until a total label exists, either from the arguments or from an
            // earlier computation.
            if (TextUtils.isEmpty(fulltextimetplay)) return;
            timefull.setText(fulltextimetplay);
            if (!showTime && !showTime1) return;
            boolean recountduration = false;
            if (songList != null && songList.size() > 0) {
                if (index < songList.size()) {
                    // The book total is summed only while fulldurtion is still zero. Later calls
                    // reuse it and can leave the loop early.
                    if (fulldurtion == 0) recountduration = true;
                    int count = 0;
                    // Durations are in seconds and are turned into milliseconds here. Only songs
                    // with a positive duration count toward the index, so a zero-length song
                    // before the current one is skipped rather than counted. While recounting, the
                    // loop visits every song so that the total covers the whole list.
                    for (Song s : songList) {
                        if (s.getDuration() > 0 && count < index) {
                            all = all + (long) (s.getDuration() * 1000);
                            count++;
                        } else if (!recountduration) {
                            break;
                        }
                        if (recountduration) {
                            if (s.getDuration() > 0) {
                                fulldurtion = fulldurtion + (long) (s.getDuration() * 1000);
                            }
                        }
                    }
                    all = all + position;
                    // With nothing played yet, the plain total label stays.
                    if (all <= 0) return;
                    int percentSpeed = 0;
                    // At normal speed percentSpeed stays 0 and every time is shown unscaled.
                    // Otherwise it holds the speed in percent, so 1.5 gives 150.
                    if (speed != 1.0f) {
                        try {
                            percentSpeed = Math.round(speed * 100);
                        } catch (Exception ignored) {
                        }
                    }
                    if (fulldurtion > 0) {
                        try {
                            if (percentSpeed != 0) {
                                // Long division runs before the multiply, so the result is
                                // truncated. For example, 3,600,000 ms at 150 gives 24,000 × 100 =
                                // 2,400,000 ms, shown as 40:00. This overwrites fulltextimetplay,
                                // so the label taken from the arguments is shown only until a
                                // total can be computed.
                                fulltextimetplay = formatMs((long) ((fulldurtion / percentSpeed) * 100));
                            } else {
                                fulltextimetplay = formatMs(fulldurtion);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (TextUtils.isEmpty(fulltextimetplay)) fulltextimetplay = "";
                    String timText = "";
                    // This local timText hides the field of the same name. With showTime the line
                    // reads "total/played(-remaining)".
                    if (showTime) {
                        try {
                            if (percentSpeed != 0) {
                                timText = fulltextimetplay + "/" + formatMs((long) ((all / percentSpeed) * 100));
                            } else {
                                timText = fulltextimetplay + "/" + formatMs(all);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (fulldurtion > 0) {
                        try {
                            if (showTime) {
                                if (percentSpeed != 0) {
                                    timText = timText + "(-" + formatMs((long) (((fulldurtion - all) / percentSpeed) * 100)) + ")";
                                } else {
                                    timText = timText + "(-" + formatMs(fulldurtion - all) + ")";
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        // With both flags set, a second line shows the current track as "length/-
                        // remaining". With only showTime1, that track line replaces the book line.
                        // Both cases need a known track length and a position inside it.
                        if (showTime && showTime1 && currentduration > 0 && position < currentduration) {
                            if (percentSpeed != 0) {
                                timText = timText + "\n" + formatMs((long) ((currentduration / percentSpeed) * 100)) + "/- " + formatMs((long) (((currentduration - position) / percentSpeed) * 100));
                            } else {
                                timText = timText + "\n" + formatMs(currentduration) + "/- " + formatMs(currentduration - position);
                            }
                        } else if (showTime1 && currentduration > 0 && position < currentduration) {
                            if (percentSpeed != 0) {
                                timText = formatMs((long) ((currentduration / percentSpeed) * 100)) + "/- " + formatMs((long) (((currentduration - position) / percentSpeed) * 100));
                            } else {
                                timText = formatMs(currentduration) + "/- " + formatMs(currentduration - position);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Falls back to "total/played" when no branch produced any text.
                    if (TextUtils.isEmpty(timText)) timText = fulltextimetplay + "/" + formatMs(all);
                    timefull.setText(timText);
                }
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Without a current item nothing is hidden, so the controls never vanish when there is nothing
     * to load. loadCompleted makes them visible again.
     */
    private void restartLoading() {
        if (playlistManager == null || playlistManager.getCurrentItem() == null) {
            return;
        }
        loading = true;
        textViewLoadnewPlayer.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        button30secnexn.setVisibility(View.INVISIBLE);
        button30secprew.setVisibility(View.INVISIBLE);
    }

    /**
     * A plain book reads the full metadata set, while a series jump reads only a few keys. Keys
     * that are missing leave their fields null.
     */
    private void retrieveExtras() {
        Bundle args = getArguments();
        if (args != null) {
            try {
                id = args.getString("id");
            } catch (Exception error) {
            }
            try {
                arrayHrev = args.getStringArrayList("arrayHref");
            } catch (Exception error) {
            }
            try {
                arrayTitle = args.getStringArrayList("arrayTitle");
            } catch (Exception error) {
            }
            try {
                bookSeria = args.getBoolean("bookseria");
            } catch (Exception error) {
            }

            // getBoolean yields false when the key is absent, so arguments without it take the
            // full-metadata branch.
            if (!bookSeria) {
                try {
                    http = args.getString("href");
                } catch (Exception error) {
                }
                if (http != null && !http.isEmpty()) {
                    oldUrl = http;
                }
                try {
                    urlImage = args.getString("urlimage");
                } catch (Exception error) {
                }
                // The folder is the id if one is given. Otherwise it is the last path segment of
                // href, so ".../books/abc" gives "abc", or the whole href when href ends with "/".
                if (id != null && !id.isEmpty()) {
                    bookFolder = id;
                } else if (oldUrl != null && !oldUrl.isEmpty()) {
                    String savedir = oldUrl.substring(oldUrl.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(savedir)) {
                        bookFolder = savedir.trim();
                    } else if (!TextUtils.isEmpty(oldUrl)) {
                        bookFolder = oldUrl;
                    }
                }
                try {
                    title = args.getString("title");
                } catch (Exception error) {
                }
                if (title != null) {
                    if (title.endsWith("”") || title.contains("“")) {
                        try {
                            // Keeps the text after the first “ and drops the final character, so
                            // Author “Name” becomes Name. Without a “ the index is -1, and only
                            // the last character is removed.
                            title = title.substring(title.indexOf('“') + 1, title.length() - 1);
                        } catch (Exception ignored) {
                        }
                    }
                    if (title.isEmpty()) {
                        // An empty title falls back to the folder name. newTitle follows the title
                        // set here, and loadCompleted compares it with oldTitle.
                        title = bookFolder;
                    }
                    newTitle = title;
                }

                try {
                    deklamator = args.getString("deklamator");
                } catch (Exception error) {
                }
                try {
                    deklamator2 = args.getString("deklamator2");
                } catch (Exception error) {
                }
                try {
                    deklamatorUrl = args.getString("deklamator1Url");
                } catch (Exception error) {
                }
                try {
                    deklamator2Url = args.getString("deklamator2Url");
                } catch (Exception error) {
                }
                try {
                    autor = args.getString("autor");
                } catch (Exception error) {
                }
                try {
                    autor2 = args.getString("autor2");
                } catch (Exception error) {
                }
                try {
                    autorUrl = args.getString("autor1Url");
                } catch (Exception error) {
                }
                try {
                    auto2rUrl = args.getString("autor2Url");
                } catch (Exception error) {
                }
                try {
                    fulltextimetplay = args.getString("time");
                } catch (Exception error) {
                }
                try {
                    urlRazdel = args.getString("urlrazdel");
                } catch (Exception error) {
                }
                try {
                    cikle = args.getString("cikle");
                } catch (Exception error) {
                }
                try {
                    urlCikle = args.getString("urlcikle");
                } catch (Exception error) {
                }
                try {
                    plus = args.getString("plus");
                } catch (Exception error) {
                }
                try {
                    minus = args.getString("minus");
                } catch (Exception error) {
                }
                try {
                    kratkoe = args.getString("kratkoe");
                } catch (Exception error) {
                }
                try {
                    razdel = args.getString("razdel");
                } catch (Exception error) {
                }
            } else {
                try {
                    id = args.getString("id");
                } catch (Exception error) {
                }
                try {
                    title = args.getString("title");
                } catch (Exception error) {
                }
                try {
                    http = args.getString("href");
                } catch (Exception error) {
                }
                if (http != null && !http.isEmpty()) {
                    oldUrl = http;
                }
                try {
                    urlRazdel = args.getString("urlrazdel");
                } catch (Exception error) {
                }
                try {
                    cikle = args.getString("cikle");
                } catch (Exception error) {
                }
                try {
                    urlCikle = args.getString("urlcikle");
                } catch (Exception error) {
                }

                if (id != null && !id.isEmpty()) {
                    bookFolder = id;
                } else if (oldUrl != null && !oldUrl.isEmpty()) {
                    String savedir = oldUrl.substring(oldUrl.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(savedir)) {
                        bookFolder = savedir.trim();
                    } else if (!TextUtils.isEmpty(oldUrl)) {
                        bookFolder = oldUrl;
                    }
                }
                try {
                    title = args.getString("title");
                } catch (Exception error) {
                }
                if (title != null) {
                    if (title.endsWith("”") || title.contains("“")) {
                        try {
                            title = title.substring(title.indexOf('“') + 1, title.length() - 1);
                        } catch (Exception ignored) {
                        }
                    }
                    if (title.isEmpty()) {
                        title = bookFolder;
                    }
                    newTitle = title;
                }
            }
        }
    }

    /**
     * Builds and shows the bug-report dialog, and does nothing when content is null. The created
     * dialog is kept in b2 so the send and close buttons can dismiss it.
     */
    private void sendEmail(){
        if (content != null) {
            try {
                AlertDialog.Builder mailbuilder = new AlertDialog.Builder(content);
                Context context = content;
                LayoutInflater mailinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (mailinflater != null) {
                    View mailview = mailinflater.inflate(R.layout.sendemail_bag_dialog_layout, null);
                    final EditText editText2 = mailview.findViewById(R.id.editText2);



                    // If the prefix string cannot be read, the heading falls back to the bare
                    // title.
                    String subj = title;

                    final TextView textTitle = mailview.findViewById(R.id.textViewMailTitle);
                    try {
                        String txt = content.getResources().getString(R.string.mail_bag_title);
                        subj = txt + " " + title;
                    } catch (Exception ex) {

                    }
                    try {
                        textTitle.setText(subj);
                    } catch (Exception ex) {

                    }

                    final EditText editText = mailview.findViewById(R.id.editText);

                    Button mailsend = mailview.findViewById(R.id.mailsend);
                    try {
                        mailsend.setOnClickListener((View v) -> {

                            String mes = "";
                            try {
                                mes = editText2.getText().toString();
                            } catch (Exception ex) {

                            }

                            String em = "";
                            try {
                                em = editText.getText().toString();
                            } catch (Exception ex) {

                            }
                            // Both the message and the reply address must be non-empty. Otherwise
                            // the dialog stays open and a centered notice is shown.
                            if (!TextUtils.isEmpty(mes) && !TextUtils.isEmpty(em)) {

                                String windtitle = "";

                                String tit = windtitle;


                                try {
                                    // The report subject carries bookFolder so the book can be
                                    // identified.
                                    tit = title + "  айди книги: " + bookFolder;
                                } catch (Exception ex) {

                                }

                                Apps.onCrashEmail(content, em, mes, tit);

                                try {
                                    if (b2 != null) b2.dismiss();
                                } catch (Exception ex) {

                                }
                            } else {
                                try {
                                    Toast toast = Toast.makeText(content,
                                            "Не все данные заполнены!",
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        // getView() can be null for text toasts on newer Android,
                                        // which makes this line throw. The catch keeps show()
                                        // below reachable, so the notice still appears, just
                                        // unstyled.
                                        TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                                        View toastView = toast.getView();
                                        if (toastMessage != null && toastView != null) {
                                            toastMessage.setTextColor(Color.WHITE);
                                            try {
                                                // setTextAlignment exists only from API 17.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                    toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                }
                                            } catch (Exception ex) {

                                            }
                                            toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                        }
                                    } catch (Exception ex) {

                                    }
                                    toast.show();
                                } catch (Exception ex) {

                                }
                            }
                        });
                    } catch (Exception ex) {

                    }
                    Button mailclose = mailview.findViewById(R.id.mailclose);
                    try {
                        mailclose.setOnClickListener((View v) -> {
                            if (b2 != null) b2.dismiss();
                        });
                    } catch (Exception ex) {

                    }

                    mailbuilder.setView(mailview);
                    b2 = mailbuilder.create();
                    b2.show();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The bar maximum is the duration cast to int, so it holds at most Integer.MAX_VALUE ms, about
     * 24.8 days. currentduration keeps the full long value.
     */
    private void setDuration(long d){
        seekBar.setMax((int) d);
        currentduration = d;
        durationView.setText(formatMs(d));
    }

    /**
     * Wires every player control. The artwork and play/pause handlers run the same sequence, so a
     * change to one must be repeated in the other.
     */
    private void setupListeners(){
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());

        previousButton.setOnClickListener(v -> {
            // Acts only when oldTitle equals newTitle and an item is loaded. Otherwise the press
            // does nothing.
            if (oldTitle.equals(newTitle)) {
                if (playlistManager!= null && playlistManager.getCurrentItem()!= null)
                    playlistManager.invokePrevious();
            }});

        // The artwork acts as a second play button only if clikimage was already true when this
        // method ran. Changing it later has no effect.
        if (clikimage) artworkView.setOnClickListener(v -> {

            // bookFolderTemp is filled once, from the trimmed folder plus a trailing newline.
            // Later presses leave it unchanged while it is non-empty.
            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp))
                bookFolderTemp = bookFolder.trim() + "\n";

            // Only the presence of the _click key is checked, so the play notification goes out at
            // most once per book while the preference survives. The stored false value is not read
            // here.
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_click")) {

                try {
                    new send().execute();
                } catch (Exception ex) {}
                try {
                    sPref.edit().putBoolean(bookFolder + "_click", false).apply();
                } catch (Exception ex) {

                }
            }
            // Seeds the song position with 1 only when none is stored, so a saved position is
            // never overwritten.
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_songPosit")){
                sPref.edit().putInt(bookFolder + "_songPosit", 1).apply();
            }
            // Any _delete entry for this book is removed when it is played.
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && sPref.contains(bookFolder + "_delete")) {
                try {
                    sPref.edit().remove(bookFolder + "_delete").apply();

                } catch (Exception ex) {

                }
            }


            // Set on every press that gets this far, even when the playlist then turns out to be
            // empty.
            clickbutton = true;
                if (songList!= null && songList.size()>0) {
                    if (sPref != null) {
                        // The last-played title and page address are stored on each press. The
                        // folder is stored only when non-empty, so an empty one never replaces the
                        // previous value.
                        sPref.edit().putString("lastreadingtitle", title).apply();
                        sPref.edit().putString("lastreadinghttp", oldUrl).apply();
                        if (bookFolder!= null && !bookFolder.isEmpty()) sPref.edit().putString("lastreadingbookfolder", bookFolder).apply();
                    }

                    if (playlistManager!= null) {
                        // With no current item, the saved list index and progress are reset to 0
                        // before a new playlist is built.
                        if (playlistManager.getCurrentItem()== null) {
                            onnsaveList = 0;
                            onsaveProg = 0;
                            if (songList.size() > 0) startPlayback(setupPlaylistManager());
                            else {
                                Toast toast = Toast.makeText(content,
                                        "Плейлист не загружен!",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                                    View toastView = toast.getView();
                                    if (toastMessage != null && toastView != null) {
                                        toastMessage.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception ex){

                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ex){

                                }
                                toast.show();
                            }
                        }
                        else
                        {
                            // timerOpen is a Boolean unboxed here, so it must be non-null once an
                            // item is loaded. The timer is paused before playback changes.
                            if (timerOpen) TimerPause();
                            // Same title with an item loaded: playback only toggles between pause
                            // and play, and the handler returns without rebuilding the playlist.
                            if (oldTitle.equals(newTitle)) {
                                if (playlistManager!= null && playlistManager.getCurrentItem()!= null) {
                                    playlistManager.invokePausePlay();
                                    return;
                                }
                            }
                            // A different title replaces the current playlist with one built from
                            // songList.
                            if (songList.size() > 0) startPlayback(setupPlaylistManager());
                            else {
                                Toast toast = Toast.makeText(content,
                                        "Плейлист не загружен!",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                                    View toastView = toast.getView();
                                    if (toastMessage != null && toastView != null) {
                                        toastMessage.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception ex){

                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ex){

                                }
                                toast.show();
                            }
                        }
                    }
                    else
                    {
                        // Unlike the no-current-item path, the saved index and progress are not
                        // reset here.
                        if (songList.size() > 0) startPlayback(setupPlaylistManager());
                        else {
                            Toast toast = Toast.makeText(content,
                                    "Плейлист не загружен!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (toastMessage != null && toastView != null) {
                                    toastMessage.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ex){

                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ex){

                            }
                            toast.show();
                        }
                    }

                }
                else {

                    // Also reached when songList is null.
                    Toast toast = Toast.makeText(content,
                            "Плейлист не загружен!",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (toastMessage != null && toastView != null) {
                            toastMessage.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ex){

                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ex){

                    }
                    toast.show();

                }

        });
        // Same sequence as the artwork handler above. Keep the two identical.
        playPauseButton.setOnClickListener(v ->
        {

            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp))
                bookFolderTemp = bookFolder.trim() + "\n";

            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_click")) {

                try {
                    new send().execute();
                } catch (Exception ex) {}
                try {
                    sPref.edit().putBoolean(bookFolder + "_click", false).apply();
                } catch (Exception ex) {

                }
            }
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_songPosit")){
                sPref.edit().putInt(bookFolder + "_songPosit", 1).apply();
            }
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && sPref.contains(bookFolder + "_delete")) {
                try {
                    sPref.edit().remove(bookFolder + "_delete").apply();

                } catch (Exception ex) {

                }
            }
             clickbutton = true;

            if (songList!= null && songList.size()>0) {

                if (sPref != null) {
                    sPref.edit().putString("lastreadingtitle", title).apply();
                    sPref.edit().putString("lastreadinghttp", oldUrl).apply();
                    if (bookFolder!= null && !bookFolder.isEmpty()) sPref.edit().putString("lastreadingbookfolder", bookFolder).apply();
                }

                if (playlistManager!= null) {
                    if (playlistManager.getCurrentItem()== null) {
                        onnsaveList = 0;
                        onsaveProg = 0;
                        if (songList.size() > 0) startPlayback(setupPlaylistManager());
                        else {
                            Toast toast = Toast.makeText(content,
                                    "Плейлист не загружен!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (toastMessage != null && toastView != null) {
                                    toastMessage.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ex){

                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ex){

                            }
                            toast.show();
                        }
                    }
                    else
                    {
                        if (timerOpen) TimerPause();
                        if (oldTitle.equals(newTitle)) {
                            if (playlistManager!= null && playlistManager.getCurrentItem()!= null) {
                                playlistManager.invokePausePlay();
                                return;
                            }
                        }
                        if (songList.size() > 0) startPlayback(setupPlaylistManager());
                        else {
                            Toast toast = Toast.makeText(content,
                                    "Плейлист не загружен!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (toastMessage != null && toastView != null) {
                                    toastMessage.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ex){

                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ex){

                            }
                            toast.show();
                        }
                    }
                }
                else
                {
                    if (songList.size() > 0) startPlayback(setupPlaylistManager());
                    else {
                        Toast toast = Toast.makeText(content,
                                "Плейлист не загружен!",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (toastMessage != null && toastView != null) {
                                toastMessage.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ex){

                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ex){

                        }
                        toast.show();
                    }
                }

            }
            else {

                Toast toast = Toast.makeText(content,
                        "Плейлист не загружен!",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                    View toastView = toast.getView();
                    if (toastMessage != null && toastView != null) {
                        toastMessage.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ex){

                        }
                        toastView.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ex){

                }
                toast.show();

            }

        });

        try {
            // Wrapped because a null button30secprew makes this call throw. The catch lets setup
            // go on to the remaining buttons.
            button30secprew.setOnClickListener(v -> {
                // Seeks only while oldTitle equals newTitle and audio is actually playing, so
                // presses while paused are ignored.
                if (oldTitle.equals(newTitle)) {
                    if (playlistManager != null && playlistManager.getCurrentItem() != null
                            && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying())
                        playlistManager.prev30Sec();
                }
            });
        } catch (Exception e){}

        try {
            // Same conditions as the 30-second back button.
            button30secnexn.setOnClickListener(v -> {
                if (oldTitle.equals(newTitle)) {
                    if (playlistManager != null && playlistManager.getCurrentItem() != null
                            && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying())
                        playlistManager.next30Sec();
                }
            });
        } catch (Exception e){}

        // Same title rule as the previous button. It is not wrapped in a try, so a null nextButton
        // aborts setup here.
        nextButton.setOnClickListener(v -> {
            if (oldTitle.equals(newTitle)) {
                if (playlistManager!= null && playlistManager.getCurrentItem()!= null)
                    playlistManager.invokeNext();
            }});

    }

    /**
     * Настройка менеджера списка воспроизведения.
     */
    final boolean setupPlaylistManager() {

        try {
            playlistManager = ((MainApp) requireActivity().getApplication()).getPlaylistManager();
        } catch (Exception ignored) {
        }


        // onregister stays 1 after the first successful registration, so repeated setup calls do
        // not add this fragment as a listener twice.
        if (playlistManager != null && onregister == 0) {
            try {
                playlistManager.registerPlaylistListener(this);
                playlistManager.registerProgressListener(this);
                onregister = 1;
            } catch (Exception ignored) {
            }
        }

        // Id 4 marks a list loaded here earlier. The list is then rebuilt only when the title
        // differs from the one last loaded; the same title returns false without touching
        // playback.
        if (playlistManager != null && playlistManager.getId() == 4) {
            if (!oldTitle.equals(newTitle) && playlistManager.getCurrentItem() != null) {

                if (songList != null && songList.size() > 0) {

                    try {
                        subtitleTextView.setText(songList.get(0).getTitle() + " (" + selectedPosition + " из " + songList.size() + ")");
                    } catch (Exception ignored) {
                    }

                    if (sPref != null && playlistManager != null && playlistManager.getCurrentItem() != null) {

                        if (playlistManager.getPlaylistHandler() != null) {
                            // Playback is paused before saving, so the position saved for the
                            // outgoing book is read after playback has been halted.
                            playlistManager.getPlaylistHandler().pause(true);
                        }

                        // Progress is saved under the book folder of the item now playing, not the
                        // book about to load, so the old book can resume later.
                        String BF = playlistManager.getCurrentItem().getBookFolder();

                        if (BF != null && !BF.isEmpty()) {

                            try {
                                // The long position and duration are cast to int to fit putInt;
                                // values beyond the int range would wrap.
                                sPref.edit().putInt(BF + "_songPosit", (int) playlistManager.getCurrentProgress().getPosition()).apply();
                            } catch (Exception ignored) {
                            }

                            try {
                                sPref.edit().putInt(BF + "_songList", playlistManager.getCurrentPosition()).apply();
                            } catch (Exception ignored) {
                            }

                            try {
                                sPref.edit().putInt(BF + "_songDur", (int) playlistManager.getCurrentProgress().getDuration()).apply();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    if (playlistManager != null) {
                        if (playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                            playlistManager.getAudioApi().stop();
                        } else if (playlistManager.getAudioApi() != null && !playlistManager.getAudioApi().isPlaying()) {
                            try {
                                playlistManager.getAudioApi().stop();
                            } catch (Exception ignored) {
                            }
                            // starter is set only when the player was not already playing at the
                            // switch.
                            starter = true;
                        }
                    }

                    List<MediaItem> mediaItems = new LinkedList<>();
                    for (Song song : songList) {
                        mediaItems.add(new MediaItem(new Samples.Sample(
                                bookFolder,
                                title,
                                song.getTitle(),
                                song.getUrlBook(),
                                song.getArtist(),
                                song.getNumberBook(),
                                song.getUrlImage(),
                                songList.size(),
                                song.getDuration(),
                                song.getId()
                        )));
                    }


                    // Saved positions are read once: after onnsaveList or onsaveProg leaves 0,
                    // later calls keep selectedPosition and currentprogres as they are.
                    if (sPref != null && onnsaveList == 0 && onsaveProg == 0) {

                        if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                            // Folder names are also tried with a trailing newline, so keys saved
                            // under that form still restore. The variant is computed only while
                            // bookFolderTemp is empty.
                            bookFolderTemp = bookFolder.trim() + "\n";
                        }

                        if (sPref.contains(bookFolder + "_songList")) {

                            onnsaveList = 1;

                            // getInt defaults to the current value, so a missing key leaves
                            // selectedPosition unchanged.
                            selectedPosition = sPref.getInt(bookFolder + "_songList", selectedPosition);

                        } else if (sPref.contains(bookFolderTemp + "_songList")) {
                            onnsaveList = 1;

                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", selectedPosition);
                        }

                        try {
                            // A restored index outside the list throws here. The catch leaves the
                            // subtitle as set above.
                            subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" + selectedPosition + " из " + songList.size() + ")");
                        } catch (Exception ignored) {
                        }

                        if (sPref.contains(bookFolder + "_songPosit")) {

                            onsaveProg = 1;

                            currentprogres = sPref.getInt(bookFolder + "_songPosit", (int) currentprogres);

                            // saveprogres mirrors the restored position only in this branch; the
                            // other branch does not set it.
                            saveprogres = currentprogres;

                        } else if (sPref.contains(bookFolderTemp + "_songPosit")) {
                            onsaveProg = 1;

                            currentprogres = sPref.getInt(bookFolderTemp + "_songPosit", (int) currentprogres);

                            saveprogres = currentprogres;
                        }

                        clikplayelist = false;
                    }


                    // Both paths load the list identically; the only difference is that a restored
                    // list index moves onnsaveList from 1 to 2.
                    if (onnsaveList == 1) {
                        playlistManager.setParameters(mediaItems, selectedPosition);
                        playlistManager.setMediaItems(mediaItems);
                        onnsaveList = 2;
                    } else {
                        playlistManager.setParameters(mediaItems, selectedPosition);
                        playlistManager.setMediaItems(mediaItems);
                    }

                    // Tags the manager so the next call takes the title-change branch above.
                    playlistManager.setId(4);

                    oldTitle = newTitle;

                    if (sPref != null) {

                        // Stores the title of the list just loaded under a fixed key, shared by
                        // all books.
                        sPref.edit().putString("saved_text", newTitle).apply();
                    }

                    // Returns true once a list is loaded. With an empty list this branch still
                    // returns true after the toast, while the other branch returns false.
                    return true;
                } else {
                    Toast toast = Toast.makeText(content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                    try {
                        // getView can return null for text toasts on newer Android versions. The
                        // null checks and catch then skip the styling and show a plain toast.
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View view1 = toast.getView();
                        if (v != null && view1 != null) {
                            v.setTextColor(Color.WHITE);//message
                            try {
                                // setTextAlignment exists only from API 17.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                            view1.setBackgroundColor(Color.RED);//background
                        }
                    } catch (Exception ignored) {
                    }

                    toast.show();
                }
                return true;
            } else {
                return false;
            }
        } else {
            if (songList != null && songList.size() > 0) {

                List<MediaItem> mediaItems = new LinkedList<>();
                for (Song song : songList) {
                    // A song whose item fails to build is skipped, so mediaItems can be shorter
                    // than songList while every item still carries songList.size() as the count.
                    try {
                        mediaItems.add(new MediaItem(new Samples.Sample(
                                bookFolder,
                                title,
                                song.getTitle(),
                                song.getUrlBook(),
                                song.getArtist(),
                                song.getNumberBook(),
                                song.getUrlImage(),
                                songList.size(),
                                song.getDuration(),
                                song.getId()
                        )));
                    } catch (Exception ignored) {
                    }
                }

                if (sPref != null && onnsaveList == 0 && onsaveProg == 0) {

                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                        bookFolderTemp = bookFolder.trim() + "\n";
                    }

                    if (sPref.contains(bookFolder + "_songList")) {

                        onnsaveList = 1;

                        selectedPosition = sPref.getInt(bookFolder + "_songList", selectedPosition);

                    } else if (sPref.contains(bookFolderTemp + "_songList")) {
                        onnsaveList = 1;

                        selectedPosition = sPref.getInt(bookFolderTemp + "_songList", selectedPosition);
                    }

                    if (sPref.contains(bookFolder + "_songPosit")) {

                        onsaveProg = 1;

                        currentprogres = sPref.getInt(bookFolder + "_songPosit", (int) currentprogres);

                    } else if (sPref.contains(bookFolderTemp + "_songPosit")) {
                        onsaveProg = 1;

                        currentprogres = sPref.getInt(bookFolderTemp + "_songPosit", (int) currentprogres);
                    }
                }


                if (onnsaveList == 1 && playlistManager != null) {
                    playlistManager.setParameters(mediaItems, selectedPosition);
                    playlistManager.setMediaItems(mediaItems);
                    onnsaveList = 2;
                } else {
                    if (playlistManager != null) {
                        playlistManager.setParameters(mediaItems, selectedPosition);
                        playlistManager.setMediaItems(mediaItems);
                    }
                }

                if (playlistManager != null) {
                    playlistManager.setId(4);
                }

                oldTitle = newTitle;

                if (sPref != null) {
                    sPref.edit().putString("saved_text", newTitle).apply();
                }

                return true;
            } else {
                Toast toast = Toast.makeText(content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View view1 = toast.getView();
                    if (v != null && view1 != null) {
                        v.setTextColor(Color.WHITE);//message
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception ignored) {
                        }
                        view1.setBackgroundColor(Color.RED);//background
                    }
                } catch (Exception ignored) {
                }

                toast.show();
            }
            // Reached only when songList is null or empty.
            return false;
        }
    }

    /**
     * Покажите диалоговое окно, где нам разрешили установить скорость воспроизведения по нашему выбору.
     */
    @SuppressLint("InflateParams")
    private void showSpeed() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(content);

        LayoutInflater inflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.customspeed, null);

            SeekBar seekBar = view.findViewById(R.id.seekBar3);

            ImageButton plusB = view.findViewById(R.id.plus);
            // setProgress clamps at 0 and 58 and fires onProgressChanged. Since fromUser is not
            // checked there, the buttons change speed just like dragging.
            plusB.setOnClickListener(view1 -> {
                if (seekBar != null) {
                    try {
                        seekBar.setProgress(seekBar.getProgress() + 1);
                    } catch (Exception ignored) {
                    }
                }
            });

            ImageButton minusB = view.findViewById(R.id.minus);
            minusB.setOnClickListener(view1 -> {
                if (seekBar != null) {
                    try {
                        seekBar.setProgress(seekBar.getProgress() - 1);
                    } catch (Exception ignored) {
                    }
                }
            });

            TextView speesT = view.findViewById(R.id.textViewSpeed);

            // Max 58 gives 59 positions, one per entry of the speed list built below, so a bar
            // position is also a list index.
            seekBar.setMax(58);

            String jkjkjk = "";

            try {
                jkjkjk = content.getResources().getString(R.string.shange_speed);
            } catch (Exception ignored) {
            }

            if (!TextUtils.isEmpty(jkjkjk)) {
                try {
                    speesT.setText(String.format(jkjkjk, speed));
                } catch (Exception ignored) {
                }
            } else {
                String s1 = "Текущая скорость - " + speed;
                speesT.setText(s1);
            }

            // speeds from 0.1 to 3.0 in steps of 0.05
            ArrayList<Float> arrayList = new ArrayList<>();

            // Entry i is (10 + 5*i) / 100: position 0 is 0.10, 18 is 1.00 and 58 is 3.00. Dividing
            // whole floats yields the float nearest each decimal, so a stored 1.25f matches its
            // entry exactly.
            float f = 10.0f;

            for (int i = 0; i <= 58; i++) {
                arrayList.add(f / 100.0f);
                f = f + 5.0f;
            }

            if (!arrayList.isEmpty()) {
                try {
                    // indexOf needs an exact float match. A speed not in the list gives -1, which
                    // setProgress clamps to 0, so the bar then shows 0.10.
                    positionspeed = arrayList.indexOf(speed);
                } catch (Exception ignored) {
                }
            }

            // Set before the listener is attached, so showing the current speed does not save or
            // apply it again.
            seekBar.setProgress(positionspeed);

            // Copied into a final local because jkjkjk is reassigned above, and the anonymous
            // listener below may only capture effectively final variables.
            String finalJkjkjk = jkjkjk;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int position, boolean fromUser) {
                    // Skips repeated callbacks for the same position, so nothing is saved or
                    // reapplied twice.
                    if (position != positionspeed) {
                        positionspeed = position;

                        try {
                            speed = arrayList.get(position);
                        } catch (Exception ignored) {
                        }

                        if (speed > 0.0f) {

                            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                bookFolderTemp = bookFolder.trim() + "\n";
                            }

                            // The speed is stored per book only when savespeed is on, under
                            // bookFolder or, failing that, under the newline-suffixed
                            // bookFolderTemp key.
                            if (savespeed && sPref != null && bookFolder != null && !bookFolder.isEmpty()) {
                                sPref.edit().putFloat(bookFolder + "_speed", speed).apply();
                            } else if (savespeed && sPref != null && bookFolderTemp != null && !bookFolderTemp.isEmpty()) {
                                sPref.edit().putFloat(bookFolderTemp + "_speed", speed).apply();
                            }

                            // The new speed reaches the player only while it is playing. Otherwise
                            // only the stored value and the dialog label change, and the user gets
                            // a toast.
                            if (PlayorPause && playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi().isPlaying()) {

                                try {
                                    playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
                                } catch (Exception ignored) {
                                }

                                try {
                                    textSpeed.setText("x " + speed);
                                } catch (Exception ignored) {
                                }
                            } else {
                                Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);

                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View view1 = toast.getView();
                                    if (v != null && view1 != null) {
                                        v.setTextColor(Color.WHITE);//message
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignored) {
                                        }
                                        view1.setBackgroundColor(Color.parseColor("#3F51B5"));//background
                                    }
                                } catch (Exception ignored) {
                                }
                                toast.show();
                            }
                        }

                        if (!TextUtils.isEmpty(finalJkjkjk)) {
                            try {
                                speesT.setText(String.format(finalJkjkjk, speed));
                            } catch (Exception ignored) {
                            }
                        } else {
                            String s1 = "Текущая скорость - " + speed;
                            speesT.setText(s1);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar1) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar1) {

                }
            });

            builder.setView(view);
            builder.setTitle("Смена скорости");

            AlertDialog dialog = builder.create();
            // show it
            dialog.show();
        }
    }

    /**
     * Builds and shows the timer dialog. Pickers are prefilled from timText, and the spinner is
     * preselected from time.
     */
    private void showTimer() {
        AlertDialog.Builder adb = new AlertDialog.Builder(content);
        LayoutInflater inflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.customtimer, null);

            Button startButton = view.findViewById(R.id.start_timer_button);
            Button stoptButton = view.findViewById(R.id.stop_timer);

            long minutesLeft = 0;
            long hoursLeft = 0;
            if (timText > 0) {
                // Splits timText into hours and minutes for the pickers. For example, 5400000
                // gives 5400000 % 3600000 / 60000 = 30 minutes and 5400000 / 3600000 = 1 hour.
                // The chapter-end marker is no length, so it leaves both pickers at 0.
                if (timText != 12345678) {
                    minutesLeft = (timText % (3600 * 1000)) / (60 * 1000);

                    hoursLeft = (timText % (3600 * 1000 * 24)) / (3600 * 1000);
                }

                // Позиция в списке по текущему значению таймера
                switch ((int) timText) {
                    case 600000:
                        time = 0;
                        break; // 10 минут = 600000
                    case 1200000:
                        time = 1;
                        break; // 20 минут = 1200000
                    case 1800000:
                        time = 2;
                        break; // 30 минут = 1800000
                    case 2700000:
                        time = 3;
                        break;// 45 минут = 2700000
                    case 3600000:
                        time = 4;
                        break; // 1 час = 3600000
                    case 5400000:
                        time = 5;
                        break; // 1 час 30 минут = 5400000
                    case 7200000:
                        time = 6;
                        break; // 2 часа = 7200000
                    case 9000000:
                        time = 7;
                        break; //2 часа 30 минут  = 9000000
                    case 10800000:
                        time = 8;
                        break; // 3 часа = 10800000
                    case 12345678:
                        time = 9;
                        break; // До конца главы = 12345678
                }
            }
// Picker часов
            NumberPicker hours_picker = view.findViewById(R.id.hours_picker);
            // Hours are limited to 0 to 9 and minutes to 0 to 59. Wrapping is off so scrolling
            // past an end does not jump to the other end.
            hours_picker.setMaxValue(9);
            hours_picker.setMinValue(0);
            hours_picker.setValue((int) hoursLeft);
            hours_picker.setWrapSelectorWheel(false);

// Picker минут
            NumberPicker minutes_picker = view.findViewById(R.id.minutes_picker);
            minutes_picker.setMaxValue(59);
            minutes_picker.setMinValue(0);
            minutes_picker.setValue((int) minutesLeft);
            minutes_picker.setWrapSelectorWheel(false);

            adb.setView(view);
            adb.setTitle("Таймер сна");

            // The order here must match the index switches above and in onItemSelected.
            ArrayList<String> listtime = new ArrayList<>();
            listtime.add("10 минут");
            listtime.add("20 минут");
            listtime.add("30 минут");
            listtime.add("45 минут");
            listtime.add("1 часа");
            listtime.add("1 час и 30 минут");
            listtime.add("2 часа");
            listtime.add("2 часа и 30 минут");
            listtime.add("3 часа");
            listtime.add("До конца главы (Тестируем).");
            SpinAdaptereq spAdaptere = new SpinAdaptereq(content, listtime);
            AppCompatSpinner spinner = view.findViewById(R.id.spinnerTime);
            spinner.setAdapter(spAdaptere);
            try {
                spinner.setSelection(time);
            } catch (Exception ignored) {
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the reset when the spinner reports the preset already matching a
                    // running timer. This keeps the remaining time shown in the pickers on the
                    // first selection callback.
                    if (timText == 0 || time != position) {
                        time = position;
                        long min = 0;
                        long hour = 0;
                        switch (time) {
                            case 0:
                                min = 10;
                                break; // 10 минут = 600000
                            case 1:
                                min = 20;
                                break; // 20 минут = 1200000
                            case 2:
                                min = 30;
                                break; // 30 минут = 1800000
                            case 3:
                                min = 45;
                                break;// 45 минут = 2700000
                            case 4:
                                hour = 1;
                                break; // 1 час = 3600000
                            case 5:
                                hour = 1;
                                min = 30;
                                break; // 1 час 30 минут = 5400000
                            case 6:
                                hour = 2;
                                break; // 2 часа = 7200000
                            case 7:
                                hour = 2;
                                min = 30;
                                break; //2 часа 30 минут  = 9000000
                            case 8:
                                hour = 3;
                                break; // 3 часа = 10800000
                            // The chapter-end choice stores the marker directly and leaves both
                            // pickers at 0. This lets the start button keep the marker instead of
                            // overwriting it.
                            case 9:
                                timText = 12345678;

                        }
// Picker часов
                        try {
                            hours_picker.setValue((int) hour);
                        } catch (Exception ignored) {
                        }
// Picker минут
                        try {
                            minutes_picker.setValue((int) min);
                        } catch (Exception ignored) {
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            b1 = adb.create();

            b1.show();

            startButton.setOnClickListener(v -> {

                // Picker values override timText only when at least one is non-zero. With both at
                // 0, the start button restarts the existing timText, including the chapter-end
                // marker. When timText is still 0, nothing is started.
                long hourPicker = (long) hours_picker.getValue() * 3600 * 1000;
                long minutesPicker = (long) minutes_picker.getValue() * 60 * 1000;

                if (hourPicker > 0 || minutesPicker > 0) {
                    timText = 0;
                    timText = hourPicker + minutesPicker;
                }

                if (timText > 0) {

                    // A running timer goes through TimerPause before the new value is applied.
                    if (timerOpen) {
                        TimerPause();
                    }

                    timerOpen = true;

                    if (timText == 12345678) {
                        TextTimer.setText("До конца главы");
                    } else {
                        TextTimer.setText(formatMs(timText));
                    }

                    updatateTime();

                }

                if (b1 != null) {
                    b1.dismiss();
                }
            });

            // Stop only calls TimerPause when a timer is running. The dialog is closed in every
            // case.
            stoptButton.setOnClickListener(v -> {
                if (timerOpen) {
                    TimerPause();
                    timerOpen = false;
                }

                if (b1 != null) {
                    b1.dismiss();

                }
            });
        }
    }

    /**
     * Saves the current title, book link and folder, then switches to selectedPosition. neworold
     * forces playback even when that position is already current. Nothing plays while the manager
     * has no current item.
     */
    final void startPlayback(boolean neworold) {

        if (sPref != null) {
            sPref.edit().putString("saved_text", newTitle).apply();
            // updatateTime compares oldTitle with newTitle. Setting it here marks the saved book
            // as the one playing.
            oldTitle = newTitle;

            String lastTitle = title;
            sPref.edit().putString("lastreadingtitle", lastTitle).apply();
            String lastlink = oldUrl;
            sPref.edit().putString("lastreadinghttp", lastlink).apply();

            if (!TextUtils.isEmpty(bookFolder)) {
                sPref.edit().putString("lastreadingbookfolder", bookFolder).apply();
            }

        }

        if (playlistManager != null && playlistManager.getCurrentItem() != null) {
            if (neworold || playlistManager.getCurrentPosition() != selectedPosition) {
                playlistManager.setCurrentPosition(selectedPosition);
                // finish is cleared once used, so only the next start begins at 0. A playlist
                // click also starts at 0. Any other start resumes at currentprogres.
                if (finish) {
                    finish = false;
                    playlistManager.play(0, false);

                } else if (clikplayelist) {
                    playlistManager.play(0, false);
                } else {
                    playlistManager.play(currentprogres, false);
                }
            }

        }

    }

    /**
     * Passes timText to the audio service only while this book is playing and tempText is 0.
     * Otherwise nothing is sent, and updatePlayPauseImage calls this again when playback resumes.
     */
    private void updatateTime() {
        if (timerOpen) {
            // Передаём таймер сервису, только если текущая книга играет и таймер не на паузе
            if (playlistManager != null && playlistManager.getAudioApi() != null
                    && playlistManager.getCurrentItem() != null && oldTitle.equals(newTitle)
                    && playlistManager.getAudioApi().isPlaying() && tempText == 0) {
                playlistManager.getAudioApi().changeTimer(timText);
                if (timText == 12345678) {
                    TextTimer.setVisibility(View.VISIBLE);
                    TextTimer.setText("До конца главы");
                } else {
                    TextTimer.setText(formatMs(timText));
                }
            }
        }
    }

/*
 * CONFIGURATION
 */

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {

        // With autotheme on, or with themeplayernew at its default of true, any orientation change
        // re-attaches the fragment so its layout is rebuilt. The manual layout changes further
        // down run only when both flags are off.
        if ((sPref != null && sPref.contains("autotheme") && sPref.getBoolean("autotheme", false)) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                // Detach followed by attach recreates the fragment's view in the same transaction.
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        } else if ((sPref != null && sPref.contains("autotheme") && sPref.getBoolean("autotheme", false)) && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        }

        if (sPref != null && sPref.getBoolean("themeplayernew", true) && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        } else if (sPref != null && sPref.getBoolean("themeplayernew", true) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fragmentManager != null
        ) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(this).attach(this).commit();
            } catch (Exception ignored) {
            }
            super.onConfigurationChanged(newConfig);
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Показываем верхний блок и растягиваем картинку
            if (linertop != null) {
                linertop.setVisibility(View.VISIBLE);
            }
            try {
                if (artworkView != null) {
                    // Portrait stretches the artwork to fill. Landscape switches it back to
                    // FIT_CENTER. Each only changes the other's value, so any other scale type is
                    // left alone.
                    if (artworkView.getScaleType() == ScaleType.FIT_CENTER) {
                        artworkView.setScaleType(ScaleType.FIT_XY);
                    }
                }
            } catch (Exception ignored) {
            }
            // The settings block comes back in portrait only when showvolume is false. Landscape
            // always hides it.
            if (relativeLayout != null && sPref != null && !sPref.getBoolean("showvolume", false)) {
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
            super.onConfigurationChanged(newConfig);
            return;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Удаляем Верхний блок картинки и название,
            if (linertop != null) {
                linertop.setVisibility(View.GONE);
            }

            // Скрываем настроечный блок
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }

            try {
                if (artworkView != null && artworkView.getScaleType() == ScaleType.FIT_XY) {
                    artworkView.setScaleType(ScaleType.FIT_CENTER);
                }
            } catch (Exception ignored) {
            }

            super.onConfigurationChanged(newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replays the manager's current item, state and progress into this fragment's listener
     * methods, using the same paths as live events.
     */
    private void updateCurrentPlaybackInformation() {
        if (playlistManager != null) {
            PlaylistItemChange itemChange = playlistManager.getCurrentItemChange();
            if (itemChange != null) {
                // Mark that the track was resumed rather than newly selected
                resume = true;
                onPlaylistItemChanged((MediaItem) itemChange.getCurrentItem(), itemChange.getHasNext(), itemChange.getHasPrevious());
            }

            PlaybackState playbackState = playlistManager.getCurrentPlaybackState();
            // A STOPPED state is not forwarded. For any other state, clickbutton is reset first so
            // the update is not handled as a button press.
            if (playbackState != PlaybackState.STOPPED) {
                clickbutton = false;
                onPlaybackStateChanged("", playbackState);
            }

            MediaProgress progress = playlistManager.getCurrentProgress();
            if (progress != null) {
                onProgressUpdated(progress);
            }
        }
    }

    /**
     * Picks the icon and the accessibility description from the playing state. On switching to
     * playing, any open timer is sent again through updatateTime.
     */
    private void updatePlayPauseImage(boolean isPlaying) {
        int resId = isPlaying ? R.drawable.ic_pause_circle_outline_white : R.drawable.ic_play_circle_outline_24px_white;
        if (isPlaying) {
            if (timerOpen) {
                updatateTime();
            }
            playPauseButton.setContentDescription("Пауза");
        } else {
            playPauseButton.setContentDescription("Плей");
        }
        playPauseButton.setImageResource(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, @NotNull MenuInflater inflater) {

        // Убираем показ кнопки фидбека.
        m.findItem(R.id.share).setVisible(true);
        // All five ids must exist in the inflated menu. Otherwise findItem returns null and these
        // calls throw.
        m.findItem(R.id.reload).setVisible(true);
        m.findItem(R.id.feedbook).setVisible(false);
        m.findItem(R.id.bagbook).setVisible(true);
        m.findItem(R.id.change_view).setVisible(false);
        super.onCreateOptionsMenu(m, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        content = getActivity();
        if (content != null) {
            sPref = PreferenceManager.getDefaultSharedPreferences(content);
        }
        // themeplayernew defaults to true, so the newest layout is used unless the user turned it
        // off. clikimage is true only for that layout.
        if (sPref != null && sPref.getBoolean("themeplayernew", true)) {
            view = inflater.inflate(R.layout.audio_player_new, container, false);
            clikimage = true;
        } else {
            // The older pair of layouts is chosen by themeplayer, and a missing key means the
            // plain layout.
            if (sPref != null && sPref.contains("themeplayer")) {
                if (sPref.getBoolean("themeplayer", false)) {
                    view = inflater.inflate(R.layout.audio_player_activity_new, container, false);
                    clikimage = false;
                } else {
                    view = inflater.inflate(R.layout.audio_player_activity, container, false);
                    clikimage = false;
                }
            } else {
                view = inflater.inflate(R.layout.audio_player_activity, container, false);
                clikimage = false;
            }
        }
        // This is a last fallback so that the findViewById calls below always have a view to
        // search.
        if (view == null) {
            view = inflater.inflate(R.layout.audio_player_activity, container, false);
        }

        linertop = view.findViewById(R.id.linernewplayertop);

        if (getActivity() != null) {
            MainActivity main = (MainActivity) getActivity();
            try {
                main.setHidelayer();
            } catch (Exception e) {
            }
        }

        onregister = 0;
        if (content != null) {
            try {
                BackupAgent.requestBackup(content);
            } catch (Exception e) {
            }
        }
        if (sPref != null) {
            // savespeed is assigned only when the key exists. Otherwise it keeps the value it
            // already had.
            if (sPref.contains("savespeed")) {
                savespeed = sPref.getBoolean("savespeed", false);
            }
        }
        if (content != null) {
            fragmentManager = content.getSupportFragmentManager();
        }
        textSpeed = view.findViewById(R.id.bookPlayerSpeedText_new);
        ImageButton download = view.findViewById(R.id.imageButtonDownload);
        // The download dialog needs a loaded playlist. When the host activity is available, it
        // must also report storage permission. Without that permission, the permission is
        // requested and no dialog opens.
        download.setOnClickListener(v -> {
            if (songList != null && !songList.isEmpty()) {
                if (content != null) {
                    MainActivity mainact = (MainActivity) getActivity();
                    if (mainact != null) {
                        boolean permissionGiven = mainact.isStoragePermissionGiven();
                        if (permissionGiven) {
                            DownloadFragment dndf = new DownloadFragment();
                            dndf.setData(title, size, songList);
                            try {
                                dndf.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                            } catch (Exception e) {
                            }
                            try {
                                dndf.show(fragmentManager, "downloadDialog");
                            } catch (Exception e) {
                            }
                        } else {
                            mainact.requestStoragePermissions();
                        }
                    } else {
                        DownloadFragment dndf = new DownloadFragment();
                        dndf.setData(title, size, songList);
                        try {
                            dndf.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        } catch (Exception e) {
                        }
                        try {
                            dndf.show(fragmentManager, "downloadDialog");
                        } catch (Exception e) {
                        }
                    }
                } else {
                    DownloadFragment dndf = new DownloadFragment();
                    dndf.setData(title, size, songList);
                    try {
                        dndf.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    } catch (Exception e) {
                    }
                    try {
                        dndf.show(fragmentManager, "downloadDialog");
                    } catch (Exception e) {
                    }
                }
            } else {
                Toast toast = Toast.makeText(content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    // Styling the toast is optional. If the toast has no view or no message view,
                    // the exception is swallowed and the toast is shown unstyled.
                    TextView message = toast.getView().findViewById(android.R.id.message);
                    View view1 = toast.getView();
                    if (message != null && view1 != null) {
                        message.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        view1.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }
                toast.show();
            }
        });

        ImageButton comment = view.findViewById(R.id.imageButtonComment);
        comment.setOnClickListener(v -> {
            openOtziv(false);
        });

        if (content != null) {
            try {
                // The download service is started with its INIT action every time the view is
                // created, and a failure to start it is ignored.
                content.startService((new Intent(content, BookDownloadService.class)).setAction("com.google.android.exoplayer.downloadService.action.INIT"));
            } catch (Exception e) {
            }
            // The receiver is registered for the "PlayOrPause" action on every view creation.
            content.registerReceiver((broadCastNewMessage), new IntentFilter("PlayOrPause"));
        }

        if (sPref != null) {
            if (sPref.contains("disable_sleep")) {
                // The screen stays on only when disable_sleep is explicitly true.
                if (sPref.getBoolean("disable_sleep", false)) {
                    try {
                        view.setKeepScreenOn(true);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // This is called before bookFolder, newTitle and title are first read below.
        retrieveExtras();
        try {
            playlistManager = ((MainApp) getActivity().getApplication()).getPlaylistManager();
        } catch (Exception e) {
        }

        // oldTitle starts as the last saved title. On first run there is none, so newTitle is
        // stored and both titles match.
        if (sPref != null && sPref.contains("saved_text")) {
            oldTitle = sPref.getString("saved_text", "");
        } else {
            oldTitle = newTitle;
            if (sPref != null) {
                sPref.edit().putString("saved_text", oldTitle).apply();
            }
        }

        if (!TextUtils.isEmpty(bookFolder)) {
            if (sPref != null) {
                if (!sPref.contains(bookFolder + "_view")) {
                    sPref.edit().putString(bookFolder + "_view", "1").apply();
                }
            }
        }

        // With nothing loaded in the player, the shown book becomes the reference title and is
        // saved, so the equality checks below pass for it.
        if (playlistManager != null && playlistManager.getCurrentItem() == null) {
            oldTitle = newTitle;
            if (sPref != null) {
                sPref.edit().putString("saved_text", oldTitle).apply();
            }
        } else {
            if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                try {
                    oldTitle = playlistManager.getCurrentItem().getTitle();
                } catch (Exception e) {
                }

                // bookFolderTemp is the trimmed folder plus a newline, so " abc" gives "abc\n".
                // Preferences and Realm ids are looked up under both this form and the plain
                // folder, so it must be derived before any such lookup. It is set only while still
                // empty.
                if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                    bookFolderTemp = bookFolder.trim() + "\n";
                }
                String audioFolderUri = "";

                if (!TextUtils.isEmpty(bookFolder) && !TextUtils.isEmpty(newTitle)) {
                    try {
                        audioFolderUri = playlistManager.getCurrentItem().getBookFolder();
                    } catch (Exception e) {
                    }

                    if (!TextUtils.isEmpty(audioFolderUri)) {
                        // The shown book counts as the one loaded in the player when the player's
                        // folder matches either key form. In that case oldTitle is forced to
                        // newTitle. From here on, oldTitle.equals(newTitle) is the test for "this
                        // book is current" used by the equalizer, notes, speed, subtitle and cover
                        // code.
                        if (audioFolderUri.equals(bookFolder)) {
                            oldTitle = newTitle;
                            if (sPref != null) {
                                sPref.edit().putString("saved_text", oldTitle).apply();
                            }
                        } else if (!TextUtils.isEmpty(audioFolderUri) && !TextUtils.isEmpty(bookFolderTemp) && audioFolderUri.equals(bookFolderTemp)) {
                            oldTitle = newTitle;
                            if (sPref != null) {
                                sPref.edit().putString("saved_text", oldTitle).apply();
                            }
                        }
                    }
                }
            }
        }

        if (content != null && title != null && !title.isEmpty()) {
            content.setTitle(title);
        }

        ImageButton openPlaylists = view.findViewById(R.id.imageViewopenplaylist);
        forward = view.findViewById(R.id.bookPlayerForward_nower);
        ImageButton eqqq = view.findViewById(R.id.imageButtonEquliser);
        try {
            eqqq.setOnClickListener(v -> {
                boolean openExoEq = false;

                // The equalizer needs this book playing with a positive audio session id. That
                // session id is what the system effect panel is given.
                if (oldTitle.equals(newTitle) && playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying() && playlistManager.getAudioApi().getAudiosseion() > 0) {
                    openExoEq = true;
                }

                if (!openExoEq) {
                    Toast toast = Toast.makeText(content, "Нажмите плей и дождитесь загрузки аудиосессии!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView message = toast.getView().findViewById(android.R.id.message);
                        View view1 = toast.getView();
                        if (message != null && view1 != null) {
                            message.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }
                            view1.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e) {
                    }
                    toast.show();
                    return;
                }

                if (content != null) {
                    // With eqanother on, the system effect panel is used when some activity
                    // resolves its intent, and the app's own EqualizerFragment opens otherwise.
                    // Either way the default path below is skipped.
                    if (sPref != null && sPref.contains("eqanother")) {
                        if (sPref.getBoolean("eqanother", false)) {
                            final Intent effectIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                            if (content.getPackageManager() != null && content.getPackageManager().resolveActivity(effectIntent, 0) != null) {
                                effectIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
                                try {
                                    effectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, playlistManager.getAudioApi().getAudiosseion());
                                } catch (Exception ignored) {
                                }

                                try {
                                    startActivityForResult(effectIntent, 123);
                                } catch (Exception ignored) {
                                }
                            } else {
                                EqualizerFragment dndfa = new EqualizerFragment();
                                Bundle args2 = new Bundle();
                                try {
                                    args2.putString("bookfolder", bookFolder);
                                } catch (Exception ignored) {
                                }

                                dndfa.setArguments(args2);

                                try {
                                    dndfa.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                } catch (Exception ignored) {
                                }
                                try {
                                    dndfa.show(fragmentManager, "dialogNote");
                                } catch (Exception ignored) {
                                }
                            }
                            return;
                        }
                    }
                }

                // By default the app's equalizer dialog opens, tied to this book through its
                // folder.
                EqualizerFragment dndfa = new EqualizerFragment();
                Bundle args2 = new Bundle();

                try {
                    args2.putString("bookfolder", bookFolder);
                } catch (Exception ignored) {
                }

                dndfa.setArguments(args2);

                try {
                    dndfa.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                } catch (Exception ignored) {
                }
                try {
                    dndfa.show(fragmentManager, "dialogNote");
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }

        subtitleTextView = view.findViewById(R.id.subtitle_text_view);
        ImageButton note = view.findViewById(R.id.imageButtonOpneNote);

        if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
            bookFolderTemp = bookFolder.trim() + "\n";
        }

        // The note icon is tinted when notes exist under either folder key.
        if (sPref != null && sPref.contains(bookFolder + "_newnotes")) {
            note.setColorFilter(Color.BLUE);
        } else if (sPref != null && sPref.contains(bookFolderTemp + "_newnotes")) {
            note.setColorFilter(Color.BLUE);
        }

        if (sPref != null && sPref.contains("savetime")) {
            showTime = sPref.getBoolean("savetime", false);
        }

        if (sPref != null && sPref.contains("savetime1")) {
            showTime1 = sPref.getBoolean("savetime1", false);
        }

        note.setOnClickListener(v -> {
            boolean openNote = false;

            // Notes open only for the book currently loaded in the player.
            if (oldTitle.equals(newTitle) && playlistManager != null && playlistManager.getCurrentItem() != null) {
                openNote = true;
            }

            if (!openNote) {
                Toast toast = Toast.makeText(content, "Сначала необходимо нажать плей!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView message = toast.getView().findViewById(android.R.id.message);
                    View view1 = toast.getView();
                    if (message != null && view1 != null) {
                        message.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        view1.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                } catch (Exception e) {
                }
                toast.show();
            } else {
                DialogFragment dndf = new DialoNote();
                try {
                    dndf.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                } catch (Exception e) {
                }
                try {
                    dndf.show(fragmentManager, "dialogNote");
                } catch (Exception e) {
                }
            }
        });

        SpinnerPlaylist = view.findViewById(R.id.spinnerPlaylist);
        try {
            openPlaylists.setOnClickListener(v -> {
                if (songList != null && !songList.isEmpty()) {
                    // The flag is raised before the spinner opens so that its selection listener
                    // treats the next pick as the user's. Programmatic setSelection calls leave it
                    // false and do not switch tracks.
                    clikplayelist = true;
                    try {
                        SpinnerPlaylist.performClick();
                    } catch (Exception ignored) {
                    }
                } else {
                    Toast toast = Toast.makeText(content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView message = toast.getView().findViewById(android.R.id.message);
                        View view1 = toast.getView();
                        if (message != null && view1 != null) {
                            message.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) {
                            }
                            view1.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                }
            });
        } catch (Exception ignored) {
        }

        try {
            subtitleTextView.setOnClickListener(v -> {
                if (songList != null && !songList.isEmpty()) {
                    clikplayelist = true;
                    try {
                        SpinnerPlaylist.performClick();
                    } catch (Exception ignored) {
                    }
                } else {
                    Toast toast = Toast.makeText(content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView message = toast.getView().findViewById(android.R.id.message);
                        View view1 = toast.getView();
                        if (message != null && view1 != null) {
                            message.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) {
                            }
                            view1.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                }
            });
        } catch (Exception ignored) {
        }

        Spinerspeed = view.findViewById(R.id.spinnerSpeed_new);
        ImageButton speedButton = view.findViewById(R.id.bookPlayerSpeedButton_new);
        speedButton.setOnClickListener(v -> {
            clickSpeed();
        });

        LinearLayout linerpk = view.findViewById(R.id.linerSpeed);
        if (linerpk != null) {
            linerpk.setOnClickListener(v -> {
                clickSpeed();
            });
        }

        artworkView = view.findViewById(R.id.audio_player_image);
        currentPositionView = view.findViewById(R.id.audio_player_position);
        durationView = view.findViewById(R.id.audio_player_duration);
        seekBar = view.findViewById(R.id.audio_player_seek);
        try {
            // The theme-aware getDrawable overload exists from Lollipop onward, and earlier
            // versions use the single-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekBar.setProgressDrawable(content.getResources().getDrawable(R.drawable.seek_bar_volume, content.getTheme()));
            } else {
                seekBar.setProgressDrawable(content.getResources().getDrawable(R.drawable.seek_bar_volume));
            }
        } catch (Exception ignored) {
        }

        saveSeekbar = 0;

        if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
            bookFolderTemp = bookFolder.trim() + "\n";
        }

        // This restores the last saved position and duration for the book, trying the plain folder
        // key first and bookFolderTemp second. Both are stored as ints in milliseconds for
        // formatMs, hence the casts. saveSeekbar marks that a restore took place.
        if (sPref != null && bookFolder != null && !bookFolder.isEmpty() && sPref.contains(bookFolder + "_songPosit") && sPref.contains(bookFolder + "_songDur") && saveSeekbar == 0) {
            currentprogres = sPref.getInt(bookFolder + "_songPosit", (int) currentprogres);
            currentduration = sPref.getInt(bookFolder + "_songDur", (int) currentduration);
            saveSeekbar = 1;
            seekBar.setMax((int) currentduration);
            seekBar.setProgress((int) currentprogres);
            currentPositionView.setText(formatMs(currentprogres));
            durationView.setText(formatMs(currentduration));
            loadPlaydTime(selectedPosition, currentprogres);
        } else {
            if (sPref != null && bookFolderTemp != null && !bookFolderTemp.isEmpty() && sPref.contains(bookFolderTemp + "_songPosit") && sPref.contains(bookFolderTemp + "_songDur") && saveSeekbar == 0) {
                currentprogres = sPref.getInt(bookFolderTemp + "_songPosit", (int) currentprogres);
                currentduration = sPref.getInt(bookFolderTemp + "_songDur", (int) currentduration);
                saveSeekbar = 1;
                seekBar.setMax((int) currentduration);
                seekBar.setProgress((int) currentprogres);
                currentPositionView.setText(formatMs(currentprogres));
                durationView.setText(formatMs(currentduration));
                loadPlaydTime(selectedPosition, currentprogres);
            }
        }

        ImageButton iframe = view.findViewById(R.id.BookPlayerTimerZzzButton_new);
        boookRazdel = view.findViewById(R.id.bookPlayerRazdelBook_new2);
        bookDeklam1 = view.findViewById(R.id.decalamator_text_view);
        bookAutor1 = view.findViewById(R.id.autor_text_view);
        previousButton = view.findViewById(R.id.audio_player_previous);
        textViewLoadnewPlayer = view.findViewById(R.id.textViewLoadNew);
        playPauseButton = view.findViewById(R.id.audio_player_play_pause);
        button30secnexn = view.findViewById(R.id.bookPlayerButtonNext30sec_new);
        button30secprew = view.findViewById(R.id.bookPlayerButtonPrew30sec_new);
        nextButton = view.findViewById(R.id.audio_player_next);
        opisani = view.findViewById(R.id.bookPlayerOpis);
        listSeria = view.findViewById(R.id.list_seria_new);
        gifImageView = view.findViewById(R.id.animat1book_new);
        timefull = view.findViewById(R.id.textViewfulltime2_new);
        numberProgressBar = view.findViewById(R.id.progressBarJurnal_new);

        init();

        // These are thirty speeds from 0.1 to 3.0 in steps of 0.1, and an entry's index is its
        // value times ten minus one, so "1.0" is at 9. Entries must equal Float.toString output
        // exactly for the indexOf lookups to hit.
        ArrayList<String> arrayListSpeed = new ArrayList<String>();
        arrayListSpeed.add("0.1");
        arrayListSpeed.add("0.2");
        arrayListSpeed.add("0.3");
        arrayListSpeed.add("0.4");
        arrayListSpeed.add("0.5");
        arrayListSpeed.add("0.6");
        arrayListSpeed.add("0.7");
        arrayListSpeed.add("0.8");
        arrayListSpeed.add("0.9");
        arrayListSpeed.add("1.0");
        arrayListSpeed.add("1.1");
        arrayListSpeed.add("1.2");
        arrayListSpeed.add("1.3");
        arrayListSpeed.add("1.4");
        arrayListSpeed.add("1.5");
        arrayListSpeed.add("1.6");
        arrayListSpeed.add("1.7");
        arrayListSpeed.add("1.8");
        arrayListSpeed.add("1.9");
        arrayListSpeed.add("2.0");
        arrayListSpeed.add("2.1");
        arrayListSpeed.add("2.2");
        arrayListSpeed.add("2.3");
        arrayListSpeed.add("2.4");
        arrayListSpeed.add("2.5");
        arrayListSpeed.add("2.6");
        arrayListSpeed.add("2.7");
        arrayListSpeed.add("2.8");
        arrayListSpeed.add("2.9");
        arrayListSpeed.add("3.0");

        if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
            bookFolderTemp = bookFolder.trim() + "\n";
        }

        // Favourite state lives in a _favorite key under either folder form. The "YES" tag is what
        // the click handler below reads to decide between adding and removing.
        if (sPref != null && sPref.contains(bookFolder + "_favorite")) {
            forward.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
            forward.setTag("YES");
        } else {
            if (sPref != null && sPref.contains(bookFolderTemp + "_favorite")) {
                forward.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
                forward.setTag("YES");
            } else {
                forward.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (savespeed && sPref != null && bookFolder != null && !bookFolder.isEmpty() && sPref.contains(bookFolder + "_speed")) {
            speed = sPref.getFloat(bookFolder + "_speed", 1);

            if (!arrayListSpeed.isEmpty()) {
                try {
                    // This is the index of the saved speed in the list: 1.5 prints as "1.5" and
                    // sits at index 14. A value that is not a listed tenth, such as 1.25, gives
                    // -1.
                    positionspeed = arrayListSpeed.indexOf(Float.toString(speed).replace("f", ""));
                } catch (Exception ignored) {
                }
            }

            try {
                textSpeed.setText("x " + speed);
            } catch (Exception ignored) {
            }
        } else {
            if (savespeed && sPref != null && bookFolderTemp != null && !bookFolderTemp.isEmpty() && sPref.contains(bookFolderTemp + "_speed")) {
                speed = sPref.getFloat(bookFolderTemp + "_speed", 1);

                if (!arrayListSpeed.isEmpty()) {
                    try {
                        positionspeed = arrayListSpeed.indexOf(Float.toString(speed).replace("f", ""));
                    } catch (Exception ignored) {
                    }
                }

                try {
                    textSpeed.setText("x " + speed);
                } catch (Exception ignored) {
                }
            }
        }

        try {
            forward.setOnClickListener(v -> {
                // Adding writes only the plain-folder key. Removal checks both forms, plain first,
                // so an entry stored under bookFolderTemp is still cleared.
                if (forward.getTag() != null && !forward.getTag().equals("") && forward.getTag().equals("NO")) {
                    if (sPref != null) {
                        sPref.edit().putInt(bookFolder + "_favorite", 1).apply();
                        forward.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
                        forward.setTag("YES");
                        try {
                            Toast toast = Toast.makeText(content, R.string.book_add_favorite, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView message = toast.getView().findViewById(android.R.id.message);
                                View view2 = toast.getView();
                                if (message != null && view2 != null) {
                                    message.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    view2.setBackgroundColor(Color.parseColor("#388E3C"));
                                }
                            } catch (Exception ignored) {
                            }
                            toast.show();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                        bookFolderTemp = bookFolder.trim() + "\n";
                    }

                    if (sPref != null && sPref.contains(bookFolder + "_favorite")) {
                        sPref.edit().remove(bookFolder + "_favorite").apply();
                        forward.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        forward.setTag("NO");

                        try {
                            Toast toast = Toast.makeText(content, R.string.book_remove_favorite, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView message = toast.getView().findViewById(android.R.id.message);
                                View view2 = toast.getView();
                                if (message != null && view2 != null) {
                                    message.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    view2.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ignored) {
                            }
                            toast.show();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // This is the second key form. A book favourited under bookFolderTemp is
                        // cleared here when no plain-folder key exists.
                        if (sPref != null && sPref.contains(bookFolderTemp + "_favorite")) {
                            sPref.edit().remove(bookFolderTemp + "_favorite").apply();
                            forward.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                            forward.setTag("NO");
                            try {
                                Toast toast = Toast.makeText(content, R.string.book_remove_favorite, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView message = toast.getView().findViewById(android.R.id.message);
                                    View view2 = toast.getView();
                                    if (message != null && view2 != null) {
                                        message.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        view2.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignored) {
                                }
                                toast.show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }

        relativeLayout = view.findViewById(R.id.relavvolume);
        // 999 is not an orientation constant. If reading the configuration fails, the screen is
        // treated as not landscape and the volume row is shown.
        int orient = 999;
        try {
            orient = getResources().getConfiguration().orientation;
        } catch (Exception ignored) {
        }

        if (sPref != null) {
            // The volume row is set up only while "showvolume" is false or absent. In landscape
            // the row is still wired, but its visibility is left as inflated.
            if (!sPref.getBoolean("showvolume", false)) {
                if (relativeLayout != null) {
                    if (orient != Configuration.ORIENTATION_LANDSCAPE) {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                    seekBarVolume = view.findViewById(R.id.BookPlayerSeekBarVolume_new);
                    audioManager = (AudioManager) content.getSystemService(Context.AUDIO_SERVICE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            seekBarVolume.setProgressDrawable(content.getResources().getDrawable(R.drawable.seek_bar_volume, content.getTheme()));
                        } else {
                            seekBarVolume.setProgressDrawable(content.getResources().getDrawable(R.drawable.seek_bar_volume));
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (audioManager != null) {
                            // The bar's range is the music stream's own range, so one step of
                            // progress is one system volume step.
                            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                            seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBarVolume, int progress, boolean fromUser) {
                                    // Only user drags change the system volume. Flag 0 sets the
                                    // volume without showing the system volume UI.
                                    if (fromUser) {
                                        try {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBarVolume.getProgress(), 0);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBarVolume) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBarVolume) {

                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // The track and Realm lists are recreated for each view so a new load does not append to
        // old data. The series lists are kept, and the loader skips filling them when they are not
        // empty.
        playsongs = new RealmList<>();
        songList = new ArrayList<>();

        if (arrayTitle == null) {
            arrayTitle = new ArrayList<>();

        }
        if (arrayHrev == null) {
            arrayHrev = new ArrayList<>();
        }

        serials = new RealmList<>();
        feeds = new RealmList<>();

        // Reader, author and category links open a detail fragment in the main container. Each
        // navigation is added to the back stack, so Back returns here.
        if (deklamator != null && !deklamator.isEmpty() && deklamatorUrl != null && !deklamatorUrl.isEmpty()) {
            bookDeklam1.setVisibility(View.VISIBLE);
            bookDeklam1.setText(deklamator);
            bookDeklam1.setOnClickListener(v -> {
                Fragment detailFragment = new detailFragment();
                Bundle args = new Bundle();
                args.putString("href", deklamatorUrl);
                args.putString("title", deklamator);
                args.putString("razdel", razdel);
                detailFragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_first, detailFragment, "detailnew")
                        .addToBackStack("detail").commitAllowingStateLoss();
            });
        } else {
            bookDeklam1.setVisibility(View.GONE);
        }

        if (urlImage != null && !urlImage.isEmpty()) {
            try {
                glide.load(urlImage)
                        .error(R.drawable.default_album_art)
                        .into(artworkView);
            } catch (Exception ignored) {
            }
        } else {
            try {
                glide.load(R.drawable.default_album_art)
                        .into(artworkView);
            } catch (Exception ignored) {
            }
        }

        if (autor != null && !autor.isEmpty() && autorUrl != null && !autorUrl.isEmpty()) {
            final Fragment detailFragment = new detailFragment();
            final Bundle args = new Bundle();
            bookAutor1.setVisibility(View.VISIBLE);
            bookAutor1.setText(autor);
            bookAutor1.setOnClickListener(v -> {
                args.putString("href", autorUrl);
                args.putString("title", autor);
                args.putString("razdel", razdel);
                detailFragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_first, detailFragment, "detailnew")
                        .addToBackStack("detail").commitAllowingStateLoss();
            });
        } else {
            bookAutor1.setVisibility(View.GONE);
        }

        // Category text containing "#" is neither shown nor linked.
        if (!TextUtils.isEmpty(razdel) && !razdel.contains("#")) {
            boookRazdel.setText(razdel);

            if (!TextUtils.isEmpty(urlRazdel)) {
                boookRazdel.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(razdel) && !TextUtils.isEmpty(urlRazdel)) {
                        Fragment detailFragment = new detailFragment();
                        Bundle args = new Bundle();
                        args.putString("href", urlRazdel);
                        args.putString("title", razdel);
                        args.putString("razdel", razdel);
                        detailFragment.setArguments(args);
                        fragmentManager.beginTransaction()
                                .replace(R.id.fragment_first, detailFragment, "detailnew")
                                .addToBackStack("detail").commitAllowingStateLoss();
                    }
                });
            }
        }

        // When this book is the one playing, the player's own speed overrides the saved per-book
        // speed for both the label and the spinner index.
        if (!TextUtils.isEmpty(oldTitle) && !TextUtils.isEmpty(newTitle) && oldTitle.equals(newTitle)) {
            if (playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi().isPlaying()) {
                try {
                    textSpeed.setText("x " + playlistManager.getAudioApi().getSpeedsave());
                } catch (Exception ignored) {
                }

                if (!arrayListSpeed.isEmpty()) {
                    try {
                        positionspeed = arrayListSpeed.indexOf(Float.toString(playlistManager.getAudioApi().getSpeedsave()).replace("f", ""));
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        SpeedAdapter adapterspeed = new SpeedAdapter(content, arrayListSpeed);
        Spinerspeed.setAdapter(adapterspeed);

        // Index 0 and the -1 miss are both skipped here, which leaves the spinner on whatever item
        // the adapter selects first. A miss then takes that first index, so the guard below drops
        // the spinner's initial callback instead of applying the first speed.
        if (positionspeed > 0) {
            try {
                Spinerspeed.setSelection(positionspeed);
            } catch (Exception ignored) {
            }
        } else {
            positionspeed = 0;
        }

        try {
            Spinerspeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Setting the adapter and selection also fires this callback. When
                    // positionspeed already holds that index the guard drops the call, so only a
                    // different pick changes, saves or applies a speed.
                    if (positionspeed != position) {
                        positionspeed = position;
                        boolean changespeed = false;
                        try {
                            // If parsing fails, the previous speed stays. The speed must be above
                            // zero for anything to be saved or applied.
                            speed = Float.parseFloat(arrayListSpeed.get(position).trim());
                        } catch (Exception ignored) {
                        }
                        if (speed > 0) {
                            changespeed = true;
                        }
                        if (changespeed) {
                            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                bookFolderTemp = bookFolder.trim() + "\n";
                            }

                            // The per-book speed goes under the plain folder key when one exists,
                            // and under bookFolderTemp otherwise.
                            if (savespeed && sPref != null && bookFolder != null && !bookFolder.isEmpty()) {
                                sPref.edit().putFloat(bookFolder + "_speed", speed).apply();
                            } else {
                                if (savespeed && sPref != null && bookFolderTemp != null && !bookFolderTemp.isEmpty()) {
                                    sPref.edit().putFloat(bookFolderTemp + "_speed", speed).apply();
                                }
                            }

                            // The new speed reaches the player only while it is playing this item.
                            // Otherwise it is still stored above when savespeed is on, and a toast
                            // asks the user to press play.
                            if (PlayorPause && playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi().isPlaying()) {
                                try {
                                    playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
                                } catch (Exception ignored) {
                                }

                                try {
                                    textSpeed.setText("x " + speed);
                                } catch (Exception ignored) {
                                }
                            } else {
                                Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView message = toast.getView().findViewById(android.R.id.message);
                                    View view2 = toast.getView();
                                    if (message != null && view2 != null) {
                                        message.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        view2.setBackgroundColor(Color.parseColor("#3F51B5"));
                                    }
                                } catch (Exception ignored) {
                                }
                                toast.show();
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ignored) {
        }

        TextTimer = view.findViewById(R.id.BookPlayerTimerText_new);
        LinearLayout timerkk = view.findViewById(R.id.TimerLiner_new);
        if (timerkk != null) {
            timerkk.setOnClickListener(v -> {
                // With alttimer on, the timer dialog takes over and the preset cycle below is
                // skipped.
                if (sPref != null && sPref.contains("alttimer") && sPref.getBoolean("alttimer", false)) {
                    finishtime = false;
                    showTimer();
                    return;
                }

                // A running timer is paused before the preset changes.
                if (timerOpen) {
                    TimerPause();
                }

                // The finishtime hint is shown once and then cleared.
                if (finishtime) {
                    try {
                        Toast toast = Toast.makeText(content, "При нажатие на плей запуститься таймер со старым временем!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView message = toast.getView().findViewById(android.R.id.message);
                            View view2 = toast.getView();
                            if (message != null && view2 != null) {
                                message.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ignored) {
                                }
                                view2.setBackgroundColor(Color.parseColor("#3F51B5"));
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                    } catch (Exception ignored) {
                    }
                    finishtime = false;
                }

                // Each tap moves the sleep timer to the next preset; the last one turns it off
                switch (time) {
                    // Presets are in milliseconds: 600000 is 10 min, followed by 20, 30, 45, 60,
                    // 90, 120, 150 and 180 min. The tenth tap clears the timer. A time outside
                    // 0..9 matches no case and leaves timerOpen as it was.
                    case 0:
                        timText = 600000;
                        time = 1;
                        timerOpen = true;
                        break;
                    case 1:
                        timText = 1200000;
                        time = 2;
                        timerOpen = true;
                        break;
                    case 2:
                        timText = 1800000;
                        time = 3;
                        timerOpen = true;
                        break;
                    case 3:
                        timText = 2700000;
                        time = 4;
                        timerOpen = true;
                        break;
                    case 4:
                        timText = 3600000;
                        time = 5;
                        timerOpen = true;
                        break;
                    case 5:
                        timText = 5400000;
                        time = 6;
                        timerOpen = true;
                        break;
                    case 6:
                        timText = 7200000;
                        time = 7;
                        timerOpen = true;
                        break;
                    case 7:
                        timText = 9000000;
                        time = 8;
                        timerOpen = true;
                        break;
                    case 8:
                        timText = 10800000;
                        time = 9;
                        timerOpen = true;
                        break;
                    case 9:
                        timText = 0;
                        time = 0;
                        timerOpen = false;
                        break;
                }

                // After the last preset, time is back at 0, and the player's timer is cancelled
                // before the label is hidden.
                if (timerOpen) {
                    TextTimer.setText(formatMs(timText));
                    TextTimer.setVisibility(View.VISIBLE);
                    updatateTime();
                } else {
                    if (time == 0) {
                        if (playlistManager != null && playlistManager.getAudioApi() != null) {
                            playlistManager.getAudioApi().chanelTime();
                        }
                    }
                    TextTimer.setVisibility(View.INVISIBLE);
                }
            });
        }

        // This is the same cycle as the timer row above. Both controls share time, timText and
        // timerOpen, so either one advances the same sequence.
        iframe.setOnClickListener(v -> {
            if (sPref != null && sPref.contains("alttimer") && sPref.getBoolean("alttimer", false)) {
                finishtime = false;
                showTimer();
                return;
            }

            if (timerOpen) {
                TimerPause();
            }

            if (finishtime) {
                try {
                    Toast toast = Toast.makeText(content, "При нажатие на плей запуститься таймер со старым временем!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView message = toast.getView().findViewById(android.R.id.message);
                        View view2 = toast.getView();
                        if (message != null && view2 != null) {
                            message.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) {
                            }
                            view2.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                } catch (Exception ignored) {
                }
                finishtime = false;
            }

            switch (time) {
                // 600000 ms is 10 min and 10800000 ms is 3 h. Case 9 turns the timer off and sets
                // time back to 0.
                case 0:
                    timText = 600000;
                    time = 1;
                    timerOpen = true;
                    break;
                case 1:
                    timText = 1200000;
                    time = 2;
                    timerOpen = true;
                    break;
                case 2:
                    timText = 1800000;
                    time = 3;
                    timerOpen = true;
                    break;
                case 3:
                    timText = 2700000;
                    time = 4;
                    timerOpen = true;
                    break;
                case 4:
                    timText = 3600000;
                    time = 5;
                    timerOpen = true;
                    break;
                case 5:
                    timText = 5400000;
                    time = 6;
                    timerOpen = true;
                    break;
                case 6:
                    timText = 7200000;
                    time = 7;
                    timerOpen = true;
                    break;
                case 7:
                    timText = 9000000;
                    time = 8;
                    timerOpen = true;
                    break;
                case 8:
                    timText = 10800000;
                    time = 9;
                    timerOpen = true;
                    break;
                case 9:
                    timText = 0;
                    time = 0;
                    timerOpen = false;
                    break;
            }

            if (timerOpen) {
                TextTimer.setText(formatMs(timText));
                TextTimer.setVisibility(View.VISIBLE);
                updatateTime();
            } else {
                if (time == 0) {
                    if (playlistManager != null && playlistManager.getAudioApi() != null) {
                        playlistManager.getAudioApi().chanelTime();
                    }
                }
                TextTimer.setVisibility(View.INVISIBLE);
            }
        });

        if (!bookSeria) {
            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                bookFolderTemp = bookFolder.trim() + "\n";
            }

            boolean nnn = false;
            if (sPref != null) {
                // The Realm record is consulted only for books marked by a _reading key under the
                // trimmed folder or bookFolderTemp. Every other book goes straight to AsyncTaskHe.
                if (sPref.contains(bookFolder.trim() + "_reading")) {
                    nnn = true;
                } else {
                    if (sPref.contains(bookFolderTemp + "_reading")) {
                        nnn = true;
                    }
                }
            }

            if (nnn) {
                try {
                    // If building the configuration throws, Realm is initialised with the activity
                    // and the build is tried once more. A second failure leaves myConfig as it
                    // was.
                    myConfig = new RealmConfiguration.Builder()
                            .name("read_list_news.realm")
                            .build();
                } catch (Exception ignored) {
                    try {
                        Realm.init(content);
                        myConfig = new RealmConfiguration.Builder()
                                .name("read_list_news.realm")
                                .build();
                    } catch (Exception ignored2) {
                    }
                }

                try {
                    // If getInstance fails, control lands in the outer catch. That catch only
                    // starts AsyncTaskHe, because no Realm was opened.
                    Realm mRealm = Realm.getInstance(myConfig);
                    try {
                        // The first lambda runs as an asynchronous Realm transaction off the
                        // calling thread. The second runs on the calling thread after it succeeds,
                        // and the third runs on failure. Fields filled in the first lambda are
                        // read in the second, so all view work stays in the success callback.
                        mRealm.executeTransactionAsync(realm -> {
                                    // An empty database skips the lookup. songList then stays
                                    // empty, and the success callback falls back to AsyncTaskHe.
                                    if (!realm.isEmpty()) {
                                        // Without an id the trimmed folder is used. The record may
                                        // be stored under that value or under bookFolderTemp.
                                        if (TextUtils.isEmpty(id)) {
                                            id = bookFolder.trim();
                                        }
                                        if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                            bookFolderTemp = bookFolder.trim() + "\n";
                                        }
                                        // The query matches either id form and takes the first
                                        // match. If nothing matches, no fields change and no
                                        // tracks are added.
                                        book serki = realm.where(book.class).equalTo("id", id).or().equalTo("id", bookFolderTemp).findFirst();
                                        if (serki != null) {
                                            String hrefSerila = "";
                                            urlRazdel = serki.getUrlCategoryBook();
                                            razdel = serki.getCategoryBook();
                                            kratkoe = serki.getKratkoeOpisanie();
                                            serials = serki.getSerilas();
                                            size = serki.getSize();

                                            // Series entries are collected only while both lists
                                            // are empty, so a second load does not duplicate them.
                                            // Each link gets a trailing newline. The series list
                                            // is shown only if at least one raw link is longer
                                            // than four characters.
                                            if (arrayTitle.isEmpty() && arrayHrev.isEmpty()) {
                                                for (int w = 0; w < serials.size(); w++) {
                                                    hrefSerila = "";
                                                    try {
                                                        hrefSerila = serials.get(w).getUrlSerial();
                                                    } catch (Exception e) {
                                                    }

                                                    arrayTitle.add(serials.get(w).getTitleSerila());
                                                    arrayHrev.add(hrefSerila + "\n");
                                                    // A link counts only when it is longer than four
                                                    // characters. Shorter ones still get a list entry
                                                    // but do not enable the series list.
                                                    if (!TextUtils.isEmpty(hrefSerila) && hrefSerila.length() > 4) {
                                                        donthrefcycly = true;
                                                    }
                                                }
                                            }
                                        }

                                        if (serki != null) {
                                            playsongs = serki.getRealmList();
                                            int idserver;
                                            String artist;
                                            String url;
                                            int albumBookFolder;
                                            String neme;
                                            int duration;
                                            // Tracks are added in the order of the record's list,
                                            // and the saved _songList index is read as a position
                                            // in that order.
                                            for (Playsong playsong : playsongs) {
                                                idserver = playsong.getIdserver();
                                                albumBookFolder = playsong.getNumberBook();
                                                url = playsong.getUrlBook();
                                                neme = playsong.getTitle();
                                                artist = playsong.getArtist();
                                                duration = playsong.getDuration();
                                                String albumArtworkLink = playsong.getUrlImage();

                                                songList.add(new Song(duration, idserver, albumBookFolder, url, neme, artist, albumArtworkLink));
                                            }
                                        }
                                    }
                                }, () -> {

                                    String neme = "";
                                    try {
                                        if (songList != null && songList.size() > 0) {
                                            ArrayList<String> albumArtworkLink = new ArrayList<String>();
                                            for (Song item : songList) {
                                                // Durations are in seconds and formatMs takes
                                                // milliseconds, so 754 becomes 754000 before
                                                // formatting. A zero or negative duration shows the
                                                // bare title with no time.
                                                if (item.getDuration() > 0) {
                                                    StringBuilder builder = new StringBuilder(item.getTitle());
                                                    String durationStr = "";
                                                    try {
                                                        durationStr = formatMs(item.getDuration() * 1000);
                                                    } catch (Exception e) {
                                                    }
                                                    if (!TextUtils.isEmpty(durationStr)) {
                                                        builder.append(" (").append(durationStr).append(")");
                                                    }

                                                    if (!TextUtils.isEmpty(builder)) {
                                                        try {
                                                            albumArtworkLink.add(builder.toString().trim());
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                } else {
                                                    albumArtworkLink.add(item.getTitle());
                                                }
                                            }
                                            // The adapter and its listener are installed only when
                                            // at least one label exists. The listener is attached
                                            // after setAdapter.
                                            if (albumArtworkLink.size() > 0) {
                                                SpinAdapter adapter = new SpinAdapter(content, albumArtworkLink);
                                                SpinnerPlaylist.setAdapter(adapter);
                                                try {
                                                    SpinnerPlaylist.setPrompt("Плейлист: " + title);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    SpinnerPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                                                            // Only a pick made after opening the playlist switches the track
                                                            if (clikplayelist) {
                                                                // The picked track is handed to loadPlaydTime with a
                                                                // progress of 0 and, when this book is the one in the
                                                                // player, played from its start. The flag is cleared
                                                                // then, so that a later programmatic selection is not
                                                                // mistaken for another pick.
                                                                selectedPosition = position;
                                                                loadPlaydTime(selectedPosition, 0);
                                                                if (!TextUtils.isEmpty(oldTitle) && oldTitle.equals(newTitle)) {
                                                                    startPlayback(true);
                                                                }
                                                                clikplayelist = false;
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> parent) {
                                                        }
                                                    });
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            if (gifImageView != null) {
                                                if (gifImageView.getVisibility() == View.VISIBLE) {
                                                    gifImageView.setVisibility(View.GONE);
                                                }
                                            }
                                            if (numberProgressBar != null) {
                                                if (numberProgressBar.getVisibility() == View.VISIBLE) {
                                                    numberProgressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            // No tracks came from Realm, so the list is loaded
                                            // through AsyncTaskHe instead.
                                            new AsyncTaskHe().execute();
                                        }
                                    } catch (Exception e) {
                                    }

                                    if (arrayTitle != null && arrayTitle.size() > 0) {
                                        if (arrayHrev != null && arrayHrev.size() > 0 && donthrefcycly) {
                                            if (listSeria.getVisibility() == View.GONE) {
                                                listSeria.setVisibility(View.VISIBLE);
                                            }
                                            // The series list is shown and filled only when there
                                            // are titles, links, and at least one usable link.
                                            SongAdapter adapterRubrik = new SongAdapter(http, fragmentManager, content, arrayTitle, arrayHrev);
                                            listSeria.setAdapter(adapterRubrik);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                        bookFolderTemp = bookFolder.trim() + "\n";
                                    }
                                    if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                                        selectedPosition = sPref.getInt(bookFolder + "_songList", 0);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", 0);
                                        }
                                    }
                                    if (SpinnerPlaylist != null) {
                                        if (!songList.isEmpty()) {
                                            try {
                                                // The saved index is restored while clikplayelist is
                                                // false, so the spinner moves without the listener
                                                // loading a track. An index past the end is caught
                                                // and ignored.
                                                SpinnerPlaylist.setSelection(selectedPosition);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }

                                    // The subtitle counts from one: selectedPosition 2 in a
                                    // ten-track list reads "(3 из 10)". A saved index past the end
                                    // throws, the exception is caught, and the subtitle stays
                                    // unchanged.
                                    if (playlistManager != null && playlistManager.getCurrentItem() == null) {
                                        if (songList.size() > 0) {
                                            try {
                                                subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" + (selectedPosition + 1) + " из " + songList.size() + ")");
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else {
                                        // Another book is in the player, so the subtitle shows
                                        // this book's saved track rather than the player's state.
                                        if (!oldTitle.equals(newTitle)) {
                                            if (songList != null) {
                                                if (songList.size() > 0) {
                                                    try {
                                                        subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" + (selectedPosition + 1) + " из " + songList.size() + ")");
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        } else {
                                            if (oldTitle.equals(newTitle)) {
                                                if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                                                    String neme2 = "";
                                                    if (songList.size() > 0) {
                                                        if (playlistManager.getAudioApi() != null) {
                                                            try {
                                                                neme2 = playlistManager.getAudioApi().getTit();
                                                            } catch (Exception e) {
                                                            }
                                                            MediaItem item = playlistManager.getCurrentItem();
                                                            if (!TextUtils.isEmpty(neme2)) {
                                                                if (songList != null) {
                                                                    if (songList.size() > 0) {
                                                                        try {
                                                                            neme = songList.get(selectedPosition).getTitle();
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                        if (!TextUtils.isEmpty(neme)) {
                                                                            // The player's title replaces the label only when
                                                                            // the saved track's title does not already contain
                                                                            // it. The count then pairs the current item's id
                                                                            // with this book's track total.
                                                                            if (!neme.contains(neme2)) {
                                                                                try {
                                                                                    subtitleTextView.setText(neme2 + " (" + item.getId() + " из " + songList.size() + ")");
                                                                                } catch (Exception ignored) {
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // Without a title from the player, the current
                                                                // item's album, id and size fill the subtitle.
                                                                try {
                                                                    subtitleTextView.setText(item.getAlbum() + " (" + item.getId() + " из " + item.getSize() + ")");
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(razdel) && !razdel.contains("#")) {
                                        boookRazdel.setText(razdel);
                                        if (!TextUtils.isEmpty(urlRazdel)) {
                                            boookRazdel.setOnClickListener(v -> {
                                                if (!razdel.isEmpty()) {
                                                    Fragment detailFragment = new detailFragment();
                                                    Bundle args = new Bundle();
                                                    args.putString("href", urlRazdel);
                                                    args.putString("title", razdel);
                                                    args.putString("razdel", razdel);
                                                    detailFragment.setArguments(args);
                                                    fragmentManager.beginTransaction()
                                                            .replace(R.id.fragment_first, detailFragment, "detailnew")
                                                            .addToBackStack("detail").commitAllowingStateLoss();
                                                }
                                            });
                                        }
                                    }

                                    try {
                                        if (kratkoe != null && !kratkoe.isEmpty()) {
                                            // The description button does nothing until a
                                            // non-empty description arrives from the record.
                                            opisani.setOnClickListener(v -> {
                                                dialogBuilder = new AlertDialog.Builder(content);
                                                LayoutInflater layoutInflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                if (layoutInflater != null) {
                                                    View dialogView = layoutInflater.inflate(R.layout.opisanie_dialog_spisok, null);
                                                    final TextView textOpisa = dialogView.findViewById(R.id.textViewopisa_new);
                                                    textOpisa.setText(kratkoe);
                                                    dialogBuilder.setView(dialogView);
                                                    b = dialogBuilder.create();
                                                    b.show();
                                                    // Tapping the text closes the dialog. b always holds
                                                    // the most recently shown dialog.
                                                    textOpisa.setOnClickListener(v14 -> {
                                                        if (b != null) {
                                                            b.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                    }

                                    if (fulltextimetplay != null && !fulltextimetplay.isEmpty()) {
                                        timefull.setText(fulltextimetplay);
                                    }

                                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                        bookFolderTemp = bookFolder.trim() + "\n";
                                    }
                                    // The saved position and track index are read again from
                                    // either key form and passed together to loadPlaydTime. If a
                                    // key is missing, the values already held are kept.
                                    if (sPref != null && sPref.contains(bookFolder + "_songPosit")) {
                                        currentprogres = sPref.getInt(bookFolder + "_songPosit", (int) currentprogres);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songPosit")) {
                                            currentprogres = sPref.getInt(bookFolderTemp + "_songPosit", (int) currentprogres);
                                        }
                                    }

                                    if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                                        selectedPosition = sPref.getInt(bookFolder + "_songList", selectedPosition);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", selectedPosition);
                                        }
                                    }
                                    loadPlaydTime(selectedPosition, currentprogres);

                                    // The Realm opened for this load is closed on every path: here
                                    // after success, in the error callback, and in the catch
                                    // below.
                                    if (!mRealm.isClosed()) {
                                        mRealm.close();
                                    }
                                }, error -> {
                                    new AsyncTaskHe().execute();
                                    if (!mRealm.isClosed()) {
                                        mRealm.close();
                                    }
                                }
                        );
                    } catch (Exception ignored) {
                        new AsyncTaskHe().execute();
                        if (!mRealm.isClosed()) {
                            mRealm.close();
                        }
                    }
                } catch (Exception ignored) {
                    new AsyncTaskHe().execute();
                }
            } else {
                new AsyncTaskHe().execute();
            }
        } else {
            // With bookSeria set, the same record also supplies the cover, readers, authors,
            // runtime and vote counts, and the success callback redraws those views.
            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                bookFolderTemp = bookFolder.trim() + "\n";
            }

            boolean nnn = false;
            if (sPref != null) {
                // The Realm record is consulted only for books marked by a _reading key under the
                // trimmed folder or bookFolderTemp. Every other book goes straight to AsyncTaskHe.
                if (sPref.contains(bookFolder.trim() + "_reading")) {
                    nnn = true;
                } else {
                    if (sPref.contains(bookFolderTemp + "_reading")) {
                        nnn = true;
                    }
                }
            }

            if (nnn) {
                try {
                    // If building the configuration throws, Realm is initialised with the activity
                    // and the build is tried once more. A second failure leaves myConfig as it
                    // was.
                    myConfig = new RealmConfiguration.Builder()
                            .name("read_list_news.realm")
                            .build();
                } catch (Exception ignored) {
                    try {
                        Realm.init(content);
                        myConfig = new RealmConfiguration.Builder()
                                .name("read_list_news.realm")
                                .build();
                    } catch (Exception ignored2) {
                    }
                }

                try {
                    Realm mRealm = Realm.getInstance(myConfig);
                    try {
                        // The first lambda runs as an asynchronous Realm transaction off the
                        // calling thread. The second runs on the calling thread after it succeeds,
                        // and the third runs on failure. Fields filled in the first lambda are
                        // read in the second, so all view work stays in the success callback.
                        mRealm.executeTransactionAsync(realm -> {
                                    if (!realm.isEmpty()) {
                                        if (TextUtils.isEmpty(id)) {
                                            id = bookFolder.trim();
                                        }
                                        if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                            bookFolderTemp = bookFolder.trim() + "\n";
                                        }
                                        book serki = realm.where(book.class).equalTo("id", id).or().equalTo("id", bookFolderTemp).findFirst();
                                        if (serki != null) {
                                            String hrefSerila = "";

                                            urlRazdel = serki.getUrlCategoryBook();
                                            razdel = serki.getCategoryBook();
                                            kratkoe = serki.getKratkoeOpisanie();
                                            serials = serki.getSerilas();
                                            size = serki.getSize();

                                            // Series entries are collected only while both lists
                                            // are empty, so a second load does not duplicate them.
                                            // Each link gets a trailing newline. The series list
                                            // is shown only if at least one raw link is longer
                                            // than four characters.
                                            if (arrayTitle.isEmpty() && arrayHrev.isEmpty()) {
                                                for (int w = 0; w < serials.size(); w++) {
                                                    hrefSerila = "";
                                                    try {
                                                        hrefSerila = serials.get(w).getUrlSerial();
                                                    } catch (Exception ignored) {
                                                    }

                                                    arrayTitle.add(serials.get(w).getTitleSerila());
                                                    arrayHrev.add(hrefSerila + "\n");
                                                    if (!TextUtils.isEmpty(hrefSerila) && hrefSerila.length() > 4) {
                                                        donthrefcycly = true;
                                                    }
                                                }
                                            }

                                            // These values overwrite whatever was set before
                                            // onCreateView, and the views showing them are
                                            // refreshed in the success callback.
                                            urlImage = serki.getUrlImage();
                                            deklamator = serki.getDeklamator1();
                                            deklamator2 = serki.getDeklamator2();
                                            deklamatorUrl = serki.getDeklamator1Href();
                                            deklamator2Url = serki.getDeklamator2Href();
                                            autor = serki.getAutor1();
                                            autor2 = serki.getAutor2();
                                            autorUrl = serki.getAutor1Href();
                                            auto2rUrl = serki.getAutor2Href();
                                            String timer = serki.getTime();

                                            if (!TextUtils.isEmpty(timer)) {
                                                try {
                                                    // Whitespace is removed first so "2 ч. 15 мин" and
                                                    // "2ч.15мин" parse alike. The substring offsets
                                                    // below count on no spaces around the markers.
                                                    timer = timer.replaceAll("\\s+", "");
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            String minuti = "";
                                            String chasi = "";

                                            // Turns an "hours ч. minutes мин" text into HH:MM:00
                                            if (!TextUtils.isEmpty(timer)) {
                                                // With whitespace already stripped, "2ч.15мин"
                                                // yields hours "2" and minutes "15". A single digit
                                                // gets a leading zero, so the result is "02:15:00".
                                                // The minutes are the text between the end of "ч."
                                                // and the last "мин".
                                                if (timer.contains("ч")) {
                                                    try {
                                                        chasi = timer.substring(0, timer.indexOf("ч"));
                                                    } catch (Exception ignored) {
                                                    }
                                                    if (!TextUtils.isEmpty(chasi)) {
                                                        try {
                                                            chasi = chasi.trim();
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                    if (!TextUtils.isEmpty(chasi)) {
                                                        try {
                                                            chasi = chasi.replaceAll("\\s+", "");
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(chasi) && chasi.length() == 1) {
                                                        chasi = "0" + chasi;
                                                    }
                                                    if (timer.contains("м")) {
                                                        try {
                                                            minuti = timer.substring(timer.indexOf("ч.") + 2, timer.lastIndexOf("мин"));
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(minuti)) {
                                                        try {
                                                            minuti = minuti.trim();
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(minuti)) {
                                                        try {
                                                            minuti = minuti.replaceAll("\\s+", "");
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(minuti) && minuti.length() == 1) {
                                                        minuti = "0" + minuti;
                                                    }

                                                    // The text is replaced only when both parts are
                                                    // non-empty. "3ч." alone has no minutes, so the
                                                    // stripped source text stays as it is and is shown
                                                    // that way.
                                                    if (!TextUtils.isEmpty(chasi) && !TextUtils.isEmpty(minuti)) {
                                                        timer = chasi + ":" + minuti + ":00";
                                                    }
                                                } else {
                                                    // With no hours marker, everything before the last
                                                    // "м" is the minute count. "45мин" becomes
                                                    // "00:45:00" and "5мин" becomes "00:05:00". Text
                                                    // with neither marker is kept unchanged.
                                                    if (timer.contains("м")) {
                                                        try {
                                                            minuti = timer.substring(0, timer.lastIndexOf("м"));
                                                        } catch (Exception ignored) {
                                                        }
                                                        if (!TextUtils.isEmpty(minuti)) {
                                                            try {
                                                                minuti = minuti.trim();
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        if (!TextUtils.isEmpty(minuti)) {
                                                            try {
                                                                minuti = minuti.replaceAll("\\s+", "");
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        if (!TextUtils.isEmpty(minuti) && minuti.length() == 1) {
                                                            minuti = "0" + minuti;
                                                        }
                                                        if (!TextUtils.isEmpty(minuti)) {
                                                            timer = "00:" + minuti + ":00";
                                                        }
                                                    }
                                                }
                                            }

                                            // A non-empty runtime is kept even if it could not be
                                            // reshaped into HH:MM:00. An empty one leaves any
                                            // earlier fulltextimetplay in place.
                                            if (!TextUtils.isEmpty(timer)) {
                                                fulltextimetplay = timer;
                                            }

                                            plus = serki.getCountPlus();
                                            minus = serki.getCountMinus();
                                        }

                                        if (serki != null) {
                                            playsongs = serki.getRealmList();
                                            int idserver;
                                            String artist;
                                            String url;
                                            int albumBookFolder;
                                            String neme;
                                            int duration;
                                            for (Playsong playsong : playsongs) {
                                                idserver = playsong.getIdserver();
                                                albumBookFolder = playsong.getNumberBook();
                                                url = playsong.getUrlBook();
                                                neme = playsong.getTitle();
                                                artist = playsong.getArtist();
                                                duration = playsong.getDuration();
                                                String albumArtworkLink = playsong.getUrlImage();
                                                songList.add(new Song(duration, idserver, albumBookFolder, url, neme, artist, albumArtworkLink));
                                            }
                                        }
                                    }
                                }, () -> {

                                    String neme = "";
                                    try {
                                        if (songList != null && songList.size() > 0) {
                                            ArrayList<String> albumArtworkLink = new ArrayList<String>();
                                            for (Song item : songList) {
                                                // Durations are in seconds and formatMs takes
                                                // milliseconds, so 754 becomes 754000 before
                                                // formatting. A zero or negative duration shows the
                                                // trimmed title. Tracks with an empty title get no
                                                // label, which can shift the labels against
                                                // songList.
                                                if (item.getDuration() > 0) {
                                                    StringBuilder builder = new StringBuilder(item.getTitle());
                                                    String durationStr = "";
                                                    try {
                                                        durationStr = formatMs(item.getDuration() * 1000);
                                                    } catch (Exception ignored) {
                                                    }
                                                    if (!TextUtils.isEmpty(durationStr)) {
                                                        builder.append(" (").append(durationStr).append(")");
                                                    }

                                                    if (!TextUtils.isEmpty(builder)) {
                                                        try {
                                                            albumArtworkLink.add(builder.toString().trim());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                } else {
                                                    if (!TextUtils.isEmpty(item.getTitle())) {
                                                        try {
                                                            albumArtworkLink.add(item.getTitle().trim());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            }
                                            if (albumArtworkLink.size() > 0) {
                                                SpinAdapter adapter = new SpinAdapter(content, albumArtworkLink);
                                                SpinnerPlaylist.setAdapter(adapter);
                                                try {
                                                    SpinnerPlaylist.setPrompt("Плейлист: " + title);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    SpinnerPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                                                            // Only a pick made after opening the playlist switches the track
                                                            if (clikplayelist) {
                                                                // The picked track is handed to loadPlaydTime with a
                                                                // progress of 0 and, when this book is the one in the
                                                                // player, played from its start. The flag is cleared
                                                                // then, so that a later programmatic selection is not
                                                                // mistaken for another pick.
                                                                selectedPosition = position;
                                                                loadPlaydTime(selectedPosition, 0);
                                                                if (!TextUtils.isEmpty(oldTitle) && oldTitle.equals(newTitle)) {
                                                                    startPlayback(true);
                                                                }
                                                                clikplayelist = false;
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> parent) {
                                                        }
                                                    });
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            if (deklamator != null && !deklamator.isEmpty() && deklamatorUrl != null && !deklamatorUrl.isEmpty()) {
                                                bookDeklam1.setVisibility(View.VISIBLE);
                                                bookDeklam1.setText(deklamator);
                                                bookDeklam1.setOnClickListener(v -> {
                                                    Fragment detailFragment = new detailFragment();
                                                    Bundle args = new Bundle();
                                                    args.putString("href", deklamatorUrl);
                                                    args.putString("title", deklamator);
                                                    args.putString("razdel", razdel);
                                                    detailFragment.setArguments(args);
                                                    fragmentManager.beginTransaction()
                                                            .replace(R.id.fragment_first, detailFragment, "detailnew")
                                                            .addToBackStack("detail").commitAllowingStateLoss();
                                                });
                                            } else {
                                                bookDeklam1.setVisibility(View.GONE);
                                            }

                                            if (autor != null && !autor.isEmpty() && autorUrl != null && !autorUrl.isEmpty()) {
                                                final Fragment detailFragment = new detailFragment();
                                                final Bundle args = new Bundle();
                                                bookAutor1.setVisibility(View.VISIBLE);
                                                bookAutor1.setText(autor);
                                                bookAutor1.setOnClickListener(v -> {
                                                    args.putString("href", autorUrl);
                                                    args.putString("title", autor);
                                                    args.putString("razdel", razdel);
                                                    detailFragment.setArguments(args);
                                                    fragmentManager.beginTransaction()
                                                            .replace(R.id.fragment_first, detailFragment, "detailnew")
                                                            .addToBackStack("detail").commitAllowingStateLoss();
                                                });
                                            } else {
                                                bookAutor1.setVisibility(View.GONE);
                                            }

                                            if (urlImage != null && !urlImage.isEmpty()) {
                                                try {
                                                    glide.load(urlImage)
                                                            .error(R.drawable.default_album_art)
                                                            .into(artworkView);
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            if (gifImageView != null) {
                                                if (gifImageView.getVisibility() == View.VISIBLE) {
                                                    gifImageView.setVisibility(View.GONE);
                                                }
                                            }
                                            if (numberProgressBar != null) {
                                                if (numberProgressBar.getVisibility() == View.VISIBLE) {
                                                    numberProgressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            // No tracks came from Realm, so the list is loaded
                                            // through AsyncTaskHe instead.
                                            new AsyncTaskHe().execute();
                                        }
                                    } catch (Exception e) {
                                    }

                                    if (arrayTitle != null && arrayTitle.size() > 0) {
                                        if (arrayHrev != null && arrayHrev.size() > 0 && donthrefcycly) {
                                            if (listSeria.getVisibility() == View.GONE) {
                                                listSeria.setVisibility(View.VISIBLE);
                                            }
                                            SongAdapter adapterRubrik = new SongAdapter(http, fragmentManager, content, arrayTitle, arrayHrev);
                                            listSeria.setAdapter(adapterRubrik);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                        bookFolderTemp = bookFolder.trim() + "\n";
                                    }
                                    if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                                        selectedPosition = sPref.getInt(bookFolder + "_songList", 0);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", 0);
                                        }
                                    }
                                    if (SpinnerPlaylist != null) {
                                        if (!songList.isEmpty()) {
                                            try {
                                                // The saved index is restored while clikplayelist is
                                                // false, so the spinner moves without the listener
                                                // loading a track. An index past the end is caught
                                                // and ignored.
                                                SpinnerPlaylist.setSelection(selectedPosition);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }

                                    // The subtitle counts from one: selectedPosition 2 in a
                                    // ten-track list reads "(3 из 10)". A saved index past the end
                                    // throws, the exception is caught, and the subtitle stays
                                    // unchanged.
                                    if (playlistManager != null && playlistManager.getCurrentItem() == null) {
                                        if (songList.size() > 0) {
                                            try {
                                                subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" + (selectedPosition + 1) + " из " + songList.size() + ")");
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else {
                                        if (!oldTitle.equals(newTitle)) {
                                            if (songList != null) {
                                                if (songList.size() > 0) {
                                                    try {
                                                        subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" + (selectedPosition + 1) + " из " + songList.size() + ")");
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        } else {
                                            if (oldTitle.equals(newTitle)) {
                                                if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                                                    String neme2 = "";
                                                    if (songList.size() > 0) {
                                                        if (playlistManager.getAudioApi() != null) {
                                                            try {
                                                                neme2 = playlistManager.getAudioApi().getTit();
                                                            } catch (Exception e) {
                                                            }
                                                            MediaItem item = playlistManager.getCurrentItem();
                                                            if (!TextUtils.isEmpty(neme2)) {
                                                                if (songList != null) {
                                                                    if (songList.size() > 0) {
                                                                        try {
                                                                            neme = songList.get(selectedPosition).getTitle();
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                        if (!TextUtils.isEmpty(neme)) {
                                                                            // The player's title replaces the label only when
                                                                            // the saved track's title does not already contain
                                                                            // it. The count then pairs the current item's id
                                                                            // with this book's track total.
                                                                            if (!neme.contains(neme2)) {
                                                                                try {
                                                                                    subtitleTextView.setText(neme2 + " (" + item.getId() + " из " + songList.size() + ")");
                                                                                } catch (Exception ignored) {
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // Without a title from the player, the current
                                                                // item's album, id and size fill the subtitle.
                                                                try {
                                                                    subtitleTextView.setText(item.getAlbum() + " (" + item.getId() + " из " + item.getSize() + ")");
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(razdel) && !razdel.contains("#")) {
                                        boookRazdel.setText(razdel);
                                        if (!TextUtils.isEmpty(urlRazdel)) {
                                            boookRazdel.setOnClickListener(v -> {
                                                if (!razdel.isEmpty()) {
                                                    Fragment detailFragment = new detailFragment();
                                                    Bundle args = new Bundle();
                                                    args.putString("href", urlRazdel);
                                                    args.putString("title", razdel);
                                                    args.putString("razdel", razdel);
                                                    detailFragment.setArguments(args);
                                                    fragmentManager.beginTransaction()
                                                            .replace(R.id.fragment_first, detailFragment, "detailnew")
                                                            .addToBackStack("detail").commitAllowingStateLoss();
                                                }
                                            });
                                        }
                                    }

                                    try {
                                        if (kratkoe != null && !kratkoe.isEmpty()) {
                                            opisani.setOnClickListener(v -> {
                                                dialogBuilder = new AlertDialog.Builder(content);
                                                LayoutInflater layoutInflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                if (layoutInflater != null) {
                                                    View dialogView = layoutInflater.inflate(R.layout.opisanie_dialog_spisok, null);
                                                    final TextView textOpisa = dialogView.findViewById(R.id.textViewopisa_new);
                                                    textOpisa.setText(kratkoe);
                                                    dialogBuilder.setView(dialogView);
                                                    b = dialogBuilder.create();
                                                    b.show();
                                                    textOpisa.setOnClickListener(v14 -> {
                                                        if (b != null) {
                                                            b.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                    }

                                    if (fulltextimetplay != null && !fulltextimetplay.isEmpty()) {
                                        timefull.setText(fulltextimetplay);
                                    }

                                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                                        bookFolderTemp = bookFolder.trim() + "\n";
                                    }
                                    // The saved position and track index are read again from
                                    // either key form and passed together to loadPlaydTime. If a
                                    // key is missing, the values already held are kept.
                                    if (sPref != null && sPref.contains(bookFolder + "_songPosit")) {
                                        currentprogres = sPref.getInt(bookFolder + "_songPosit", (int) currentprogres);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songPosit")) {
                                            currentprogres = sPref.getInt(bookFolderTemp + "_songPosit", (int) currentprogres);
                                        }
                                    }

                                    if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                                        selectedPosition = sPref.getInt(bookFolder + "_songList", selectedPosition);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", selectedPosition);
                                        }
                                    }
                                    // Only this branch also restores the saved duration before
                                    // loadPlaydTime runs.
                                    if (sPref != null && sPref.contains(bookFolder + "_songDur")) {
                                        currentduration = sPref.getInt(bookFolder + "_songDur", (int) currentduration);
                                    } else {
                                        if (sPref != null && sPref.contains(bookFolderTemp + "_songDur")) {
                                            currentduration = sPref.getInt(bookFolderTemp + "_songDur", (int) currentduration);
                                        }
                                    }
                                    loadPlaydTime(selectedPosition, currentprogres);

                                    // The Realm opened for this load is closed on every path: here
                                    // after success, in the error callback, and in the catch
                                    // below.
                                    if (!mRealm.isClosed()) {
                                        mRealm.close();
                                    }
                                }, error -> {
                                    new AsyncTaskHe().execute();
                                    if (!mRealm.isClosed()) {
                                        mRealm.close();
                                    }
                                }
                        );
                    } catch (Exception ignored) {
                        new AsyncTaskHe().execute();
                        if (!mRealm.isClosed()) {
                            mRealm.close();
                        }
                    }
                } catch (Exception ignored) {
                    new AsyncTaskHe().execute();
                }
            } else {
                new AsyncTaskHe().execute();
            }
        }

        // The runtime may already be known before the async load ends. The success callback sets
        // it again once the record has been parsed.
        if (fulltextimetplay != null && !fulltextimetplay.isEmpty()) {
            timefull.setText(fulltextimetplay);
        }

        try {
            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp) ) {
                bookFolderTemp = bookFolder.trim() + "\n";
            }
            // When this same book is playing, the player's current bitmap replaces the cover
            // loaded from urlImage. A folder match under either key form counts.
            if(playlistManager != null && playlistManager.getAudioApi() != null) {
                if(!TextUtils.isEmpty(oldTitle) && !TextUtils.isEmpty(newTitle)) {
                    if(playlistManager.getAudioApi().isPlaying() && playlistManager.getCurrentItem() != null) {
                        if(!TextUtils.isEmpty(bookFolder) && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder()) && TextUtils.equals(playlistManager.getCurrentItem().getBookFolder(), bookFolder)) {
                            if (TextUtils.equals(oldTitle, newTitle)) {
                                if (playlistManager.getAudioApi().getBit() != null) {
                                    bitmapOld = playlistManager.getAudioApi().getBit();
                                    glide.load(bitmapOld)
                                            .error(R.drawable.default_album_art)
                                            .into(artworkView);
                                }
                            }
                        } else if(!TextUtils.isEmpty(bookFolderTemp) && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder()) && TextUtils.equals(playlistManager.getCurrentItem().getBookFolder(), bookFolderTemp)) {
                            if (TextUtils.equals(oldTitle, newTitle)) {
                                if (playlistManager.getAudioApi().getBit() != null) {
                                    bitmapOld = playlistManager.getAudioApi().getBit();
                                    glide.load(bitmapOld)
                                            .error(R.drawable.default_album_art)
                                            .into(artworkView);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bottom mini player stays visible only if something is queued and current; otherwise
        // it is hidden.
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            try {
                if (playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getMediaItems() != null && !playlistManager.getMediaItems().isEmpty()) {
                    mainActivity.setShowPlayer();
                } else {
                    mainActivity.setHidelayer();
                }
            } catch (Exception ignored) {
            }

        }
        if (playlistManager != null) {
            playlistManager.unRegisterPlaylistListener(this);
            playlistManager.unRegisterProgressListener(this);
            onregister = 0;
        }
        if (getActivity() != null) {
            // unregisterReceiver throws if the receiver is not registered with this activity, so
            // every path reaching here must have registered it.
            getActivity().unregisterReceiver(broadCastNewMessage);
        }
    }

    @Override
    public boolean onMetaChanged(@NotNull String artistName, @NotNull String songName, Bitmap coverBitmap) {
        // Metadata is ignored while oldTitle and newTitle differ, so a book other than the one
        // this screen shows never overwrites its subtitle or cover.
        if (!oldTitle.equals(newTitle)) {
            return true;
        }
        if (!TextUtils.isEmpty(songName) && songList != null && songList.size() > 0) {
            if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                try {
                    // The counter uses the current item's id when available, otherwise
                    // selectedPosition + 1. For example, position 0 of 12 shows "(1 из 12)".
                    subtitleTextView.setText(songName + " (" + playlistManager.getCurrentItem().getId() + " из " + songList.size() + ")");
                } catch (Exception ignored) {
                }
            } else {
                try {
                    subtitleTextView.setText(songName + " (" + (selectedPosition + 1) + " из " + songList.size() + ")");
                } catch (Exception ignored) {
                }
            }
        }
        // Reference comparison: the cover is reloaded only when a different Bitmap instance
        // arrives, not for equal content.
        if (coverBitmap != null && bitmapOld != coverBitmap) {
            bitmapOld = coverBitmap;
            try {
                glide.load(coverBitmap).error(R.drawable.default_album_art).into(artworkView);
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int ids = item.getItemId();
        if (ids == R.id.share) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Слушаю книгу \"" + title + "\" в приложение: " + content.getResources().getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=online.calvinix.app ");
            try {
                content.startActivity(Intent.createChooser(intent, content.getResources().getString(R.string.share)));
            } catch (Exception ignored) {
            }

        } else if (ids == R.id.reload) {
            if (!TextUtils.isEmpty(bookFolder)) {
                try {
                    // Building the configuration fails if Realm has not been initialised, so the
                    // retry calls Realm.init first.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception ignored) {
                    try {
                        Realm.init(content);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception ignored1) {
                    }
                }
                try {
                    Realm mRealmBuilder = Realm.getInstance(myConfig);
                    // The cached book record is removed asynchronously. The Realm instance is
                    // closed in both the success and the error callback, since this is its only
                    // owner.
                    mRealmBuilder.executeTransactionAsync(t -> {
                        // An empty Realm has no record to delete, so the query is skipped.
                        if (!t.isEmpty()) {
                            book mod = t.where(book.class).equalTo("id", bookFolder).findFirst();
                            if (mod != null) {
                                mod.deleteFromRealm();
                            }
                        }

                    }, () -> {

                        // The "_reading" flag is cleared together with the record so the book is
                        // treated as unread on reload.
                        if (sPref != null && sPref.contains(bookFolder + "_reading")) {
                            sPref.edit().remove(bookFolder + "_reading").apply();
                        }

                        if (fragmentManager != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("bookseria", true);
                            bundle.putString("href", http);
                            bundle.putString("title", title);
                            Fragment fragment = new AudioPlayerTestNew();
                            fragment.setArguments(bundle);
                            // A fresh instance with the same href and title reloads the book.
                            // commitAllowingStateLoss lets the replace run even if the callback
                            // arrives after state was saved.
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment, "playerbook").commitAllowingStateLoss();
                        }
                        if (!mRealmBuilder.isClosed()) {
                            mRealmBuilder.close();
                        }
                    }, error -> {
                        Toast toast = Toast.makeText(content, "Не удалось обновить информацию в базе!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {

                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignored) {
                                }

                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                        if (!mRealmBuilder.isClosed()) {
                            mRealmBuilder.close();
                        }

                    });
                } catch (Exception ignored) {
                }
            }
        } else if (ids == R.id.bagbook) {
            sendEmail();
        }
        // Every item falls through to super, so its result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playlistManager != null) {
            // Listeners are dropped on pause so background callbacks do not touch this fragment's
            // views; onregister is reset together with them.
            playlistManager.unRegisterPlaylistListener(this);
            playlistManager.unRegisterProgressListener(this);
            onregister = 0;
        }
    }

    @Override
    public boolean onPlaybackStateChanged(@NotNull String status, PlaybackState playbackState) {
        // case values are the ordinals of PlaybackState
        switch (playbackState.ordinal()) {
            case 0:
            case 4:
            case 1:
                // Same guard as in onMetaChanged: events for a different book are dropped.
                if (!oldTitle.equals(newTitle)) {
                    break;
                }
                restartLoading();
                break;
            case 2: {
                // While the titles differ, only the first playing event goes on, and only while
                // starter is set; clearing starter lets that happen once.
                if (!oldTitle.equals(newTitle)) {
                    if (!starter) {
                        break;
                    }
                    starter = false;
                }
                // The saved speed is applied once per fragment; oneclickspeed = 1 keeps later
                // playing events from resetting a speed the user changed.
                if (savespeed && oneclickspeed == 0) {
                    try {
                        playlistManager.getAudioApi().chnageSpeed(speed, bookFolder);
                    } catch (Exception ignored) {
                    }
                    oneclickspeed = 1;
                }
                if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                    doneLoading(true);
                }
                // One-time resume seek: onsaveProg moves from 1 to 2, so later playing events
                // never jump back to the stored position.
                if (onsaveProg == 1 && clickbutton) {
                    clickbutton = false;
                    int sec = 10000;
                    boolean savepr = false;
                    if (sPref != null && sPref.getBoolean("playback", false)) {
                        savepr = true;
                        // backsec is read as seconds, except that the default 10000 is already
                        // milliseconds. For example, backsec 15 gives 15000 ms, so a stored 60000
                        // resumes at 45000. Values of 0 or below are used unchanged.
                        sec = sPref.getInt("backsec", 10000);
                        if (sec != 10000 && sec > 0) {
                            sec = sec * 1000;
                        }
                    }
                    // When rewind is off, the stored position is used as is. A position exactly
                    // equal to sec matches neither branch and is not changed.
                    if (savepr && currentprogres > sec) {
                        currentprogres = currentprogres - sec;
                    } else if (savepr && currentprogres < sec) {
                        currentprogres = 0;
                    }
                    if (playlistManager != null) {
                        playlistManager.invokeSeekEnded(currentprogres);
                    }
                    onsaveProg = 2;
                }
                PlayorPause = true;
                clickbutton = false;
                break;
            }
            // Pause or stop saves the resume point under keys prefixed by the book folder: title,
            // position, duration and list index.
            case 5:
            case 3:
                if (!oldTitle.equals(newTitle)) {
                    break;
                }
                PlayorPause = false;
                if (sPref != null && playlistManager != null && playlistManager.getCurrentItem() != null) {
                    String bookpath = playlistManager.getCurrentItem().getBookFolder();
                    if (bookpath != null && !bookpath.isEmpty()) {
                        MediaItem current = null;
                        try {
                            current = playlistManager.getCurrentItem();
                        } catch (Exception ignored) {
                        }
                        if (current != null) {
                            try {
                                sPref.edit().putString("saved_text", current.getTitle()).apply();
                            } catch (Exception ignored) {
                            }
                        }
                        long timer;
                        try {
                            timer = playlistManager.getCurrentProgress().getPosition();
                        } catch (Exception e) {
                            timer = 0;
                        }
                        // Only positive values are written, so a zero reading never wipes an
                        // earlier resume point. The int cast holds positions up to about 24 days
                        // in milliseconds.
                        if (timer > 0) {
                            try {
                                sPref.edit().putInt(bookpath + "_songPosit", (int) timer).apply();
                            } catch (Exception ignored) {
                            }
                        }
                        long timees;
                        try {
                            timees = playlistManager.getCurrentProgress().getDuration();
                        } catch (Exception e) {
                            timees = 0;
                        }
                        if (timees > 0) {
                            try {
                                sPref.edit().putInt(bookpath + "_songDur", (int) timees).apply();
                            } catch (Exception ignored) {
                            }
                        }

                        try {
                            sPref.edit().putInt(bookpath + "_songList", playlistManager.getCurrentPosition()).apply();
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                    doneLoading(false);
                }
                break;
            case 7:
                if (!oldTitle.equals(newTitle)) {
                    break;
                }
                if (timText > 0 && TextTimer != null) {
                    TextTimer.setText(formatMs(timText));
                }
                // The remaining timer count is decremented but never goes below zero.
                if (time > 0) {
                    time = time - 1;
                }
                finishtime = true;
                tempText = 0;
                timerOpen = false;
                break;
            // Error state: shows the player's message, or a network hint when it is empty, then
            // saves the resume point the same way as a pause. This runs without the title guard.
            case 6:
                try {
                    if (!TextUtils.isEmpty(status)) {
                        Toast toast = Toast.makeText(content, status, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // On recent Android versions getView() returns null for plain text toasts,
                        // so the red styling is best-effort inside try and the toast is shown
                        // either way.
                        try {

                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignored) {
                                }

                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(content, "Проверьте настройки интернета для плеера!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {

                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignored) {
                                }

                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                    }
                } catch (Exception ignored) {
                }
                if (sPref != null && playlistManager != null && playlistManager.getCurrentItem() != null) {
                    String bookpath = playlistManager.getCurrentItem().getBookFolder();
                    if (bookpath != null && !bookpath.isEmpty()) {
                        MediaItem current = null;
                        try {
                            current = playlistManager.getCurrentItem();
                        } catch (Exception ignored) {
                        }
                        if (current != null) {
                            try {
                                sPref.edit().putString("saved_text", current.getTitle()).apply();
                            } catch (Exception ignored) {
                            }
                        }
                        long timer;
                        try {
                            timer = playlistManager.getCurrentProgress().getPosition();
                        } catch (Exception e) {
                            timer = 0;
                        }
                        if (timer > 0) {
                            try {
                                sPref.edit().putInt(bookpath + "_songPosit", (int) timer).apply();
                            } catch (Exception ignored) {
                            }
                        }
                        long timees;
                        try {
                            timees = playlistManager.getCurrentProgress().getDuration();
                        } catch (Exception e) {
                            timees = 0;
                        }
                        if (timees > 0) {
                            try {
                                sPref.edit().putInt(bookpath + "_songDur", (int) timees).apply();
                            } catch (Exception ignored) {
                            }
                        }

                        try {
                            sPref.edit().putInt(bookpath + "_songList", playlistManager.getCurrentPosition()).apply();
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            // Book finished: it is marked with "_finish", and the next entry of the series list is
            // opened.
            case 8:
                if (!oldTitle.equals(newTitle)) {
                    break;
                }
                if (sPref != null && !TextUtils.isEmpty(bookFolder)) {
                    try {
                        sPref.edit().putString(bookFolder + "_finish", "ok").apply();
                    } catch (Exception ignored) {
                    }
                }
                PlayorPause = false;
                finish = true;
                doneLoading(false);
                if (!TextUtils.isEmpty(http) && !TextUtils.isEmpty(title) && (!arrayHrev.isEmpty() || !arrayTitle.isEmpty())) {
                    int pos = -1;
                    int new_pos = 0;
                    // The first lookup is by exact href; its index is used directly as the
                    // arrayHrev position.
                    for (String h : arrayHrev) {
                        if (h.equals(http)) {
                            pos = new_pos;
                            break;
                        }
                        new_pos++;
                    }
                    String norm_t = title;
                    String bookTitle = title;
                    // The title is reduced for matching: the narrator suffix is removed, then up
                    // to two leading numbering prefixes.
                    if (!TextUtils.isEmpty(deklamator)) {
                        try {
                            bookTitle = bookTitle.replace("(читает " + deklamator + ")", "").trim();
                        } catch (Exception ignored) {
                        }
                    }
                    int driver = 0;
                    try {
                        driver = bookTitle.indexOf(".");
                    } catch (Exception ignored) {
                    }
                    try {
                        // A prefix is any first dot at index 0 to 2; the dot and the character
                        // after it are dropped. For example, "3. Name" has a dot at 1, and
                        // substring(3) gives "Name".
                        if (driver >= 0 && driver < 3) {
                            bookTitle = bookTitle.substring(driver + 2);
                        }
                    } catch (Exception ignored) {
                    }
                    try {

                        driver = 0;
                        try {
                            driver = bookTitle.indexOf(".");
                        } catch (Exception ignored) {
                        }
                        if (driver >= 0 && driver < 3) {
                            bookTitle = bookTitle.substring(driver + 2);
                        }
                    } catch (Exception ignored) {
                    }
                    // If stripping leaves nothing, the unmodified title is used for matching.
                    if (TextUtils.isEmpty(bookTitle)) {
                        bookTitle = norm_t;
                    } else {
                        bookTitle = bookTitle.trim();
                    }
                    if (pos == -1) {
                        int near = -1;
                        int k = 0;
                        // The loop stops at the first candidate of any kind, so a partial match
                        // ahead of an exact one wins. A partial match on a narrator entry points
                        // one past it.
                        for (String t : arrayTitle) {
                            if (t.equals(bookTitle)) {
                                pos = k;
                                break;
                            } else if (t.contains(bookTitle) && !t.contains("Серия") && !t.contains("читает")) {
                                near = k;
                                break;
                            } else if (t.contains(bookTitle) && t.contains("читает")) {
                                near = k + 1;
                                break;
                            }
                            k++;
                        }
                        if (pos == -1 && near != -1) {
                            pos = near;
                        }
                    }
                    // Title matches are used as arrayHrev indices, so arrayTitle and arrayHrev
                    // must stay parallel. The next book exists only while pos + 1 is in range.
                    if (pos != -1 && (pos + 1) < arrayHrev.size()) {
                        if (isVisible()) {
                            OpenNext(pos + 1);
                        } else {
                            // When hidden, the open is deferred. loadpage holds the current index,
                            // not pos + 1.
                            loadnex = true;
                            loadpage = pos;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Updates the subtitle and spinner for the new item, and returns true on every path. Setting
     * shouldSetDuration lets the next progress update with a positive duration set the seek bar
     * maximum once.
     */
    @Override
    public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
        shouldSetDuration = true;
        hasnext = hasNext;
        hasprev = hasPrevious;
        clikplayelist = false;

        // If the loaded playlist is not this book's, or there is no current item, this falls
        // through to the saved position below.
        if (oldTitle.equals(newTitle)) { // Устанавливаем на фрагменте что грузит плейлист

            if (playlistManager != null && playlistManager.getCurrentItem() != null && currentItem != null) {


                try {
                    selectedPosition = playlistManager.getCurrentPosition();
                } catch (Exception ignored) {
                }

                if (resume) { // Проверяем это первый запуск и показываем надпись из Плейлиста
                    resume = false; // переход от первого запуска
                    String titl = "";
                    if(playlistManager.getAudioApi()!=null) {
                        try {
                            titl = playlistManager.getAudioApi().getTit();
                        } catch (Exception ignored) {
                        }
                    }

                    if (!TextUtils.isEmpty(titl)) { // Проверяем если в плейлисте есть надпись, показываем ее
                        try {
                            subtitleTextView.setText(titl + " (" + currentItem.getId() + " из " + songList.size() + ")");
                        } catch (Exception ignored) {

                        }
                    } else {
                        try {
                            subtitleTextView.setText(currentItem.getAlbum() + " (" + currentItem.getId() + " из " + currentItem.getSize() + ")");
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    try {
                        subtitleTextView.setText(currentItem.getAlbum() + " (" + currentItem.getId() + " из " + currentItem.getSize() + ")");
                    } catch (Exception ignored) {
                    }
                }

                try {
                    SpinnerPlaylist.setSelection(selectedPosition);
                } catch (Exception ignored) {
                }
                return true;

            }

        }

        if (songList != null && songList.size() > 0) {
            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                // The second key form is the trimmed folder name plus a newline. Both forms are
                // looked up, the plain one first.
                bookFolderTemp = bookFolder.trim() + "\n";
            }

            // Проверяем ключи чтобы перейти в верное положение плейлиста
            if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                selectedPosition = sPref.getInt(bookFolder + "_songList", 0);
            } else if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                selectedPosition = sPref.getInt(bookFolderTemp + "_songList", 0);
            }

            try {
                // The position is shown 1-based, so selectedPosition 0 with 12 songs gives "(1 из
                // 12)". An out-of-range saved index throws and leaves the subtitle unchanged.
                subtitleTextView.setText(songList.get(selectedPosition).getTitle() + " (" + (selectedPosition + 1) + " из " + songList.size() + ")");
            } catch (Exception ignored) {
            }
        }

        return true;
    }

    /**
     * Runs on every progress tick. The duration is set once per item, then the bar follows the
     * position unless the user is dragging it.
     */
    @Override
    public boolean onProgressUpdated(MediaProgress progress) {
        if (shouldSetDuration) {
            if (progress.getDuration() > 0) {
                if (oldTitle.equals(newTitle)) {
                    shouldSetDuration = false;
                    currentduration = progress.getDuration();
                    setDuration(currentduration);

                    PlayorPause=true;

                }
            }
        }
        if (!userInteracting && oldTitle.equals(newTitle)) {
            // loading is ended only once playback has moved past zero.
            if (loading && progress.getPosition() > 0) doneLoading(true);

            // The buffer bar uses the same units as the duration: 200000 at 0.25 buffered gives
            // 50000.
            seekBar.setSecondaryProgress((int) (progress.getDuration() * progress.getBufferPercentFloat()));
            currentprogres = progress.getPosition();
            seekBar.setProgress((int) currentprogres);
            currentPositionView.setText(formatMs(currentprogres));

            loadPlaydTime(selectedPosition, currentprogres);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result means the request was interrupted, so nothing is shown. Only the first
        // permission's result is checked.
        if (grantResults.length == 0)
            return;
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast toast = Toast.makeText(getActivity(), "Вы не дали нужное разрешение!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Restyling is best effort. If the toast has no default view with a message text, the
            // plain toast is still shown.
            try{
                TextView v =  toast.getView().findViewById(android.R.id.message);
                View view =   toast.getView();
                if(v!=null && view!=null){
                    v.setTextColor(Color.WHITE);
                    try {
                        // setTextAlignment exists only from API 17.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }catch (Exception ignored){}
                    view.setBackgroundColor(Color.RED);
                }
            }catch (Exception ignored){}
            toast.show();
        }
    }

    @Override
    public boolean onResetSleepTimer(long value, long time) {
        /*********** Проверяем что это не вызванный плейлист ***************/
        if (oldTitle.equals(newTitle)) {
            timText = value;
            timerOpen = true;
            tempText = time;

            TextTimer.setText(formatMs(tempText));
            TextTimer.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (content != null && title != null && !title.isEmpty())
            content.setTitle(title);
        MainActivity mMainActivity = (MainActivity) getActivity();
        if (mMainActivity != null) {
            mMainActivity.setColorToBars();
            try {
                mMainActivity.setHidelayer();
            } catch (Exception ignored) {
            }
        }

        // A theme switched elsewhere restarts the app so the new theme takes effect.
        if (sPref != null && MainActivity.darkTheme != sPref.getBoolean("dark_theme", false)) {
            Util.getInstance().restartApp(getActivity());
        }


        ///////////////////////////////////// Работа с плеером //////////////////
        try {
           FragmentActivity activity=  getActivity();
            if (activity != null)
                playlistManager = ((MainApp) getActivity().getApplication()).getPlaylistManager();
        } catch (Exception ignored) {
        }

        // Listeners are registered on every resume.
        if (playlistManager != null) {
            onregister = 1;
            playlistManager.registerPlaylistListener(this);
            playlistManager.registerProgressListener(this);
        }

        updateCurrentPlaybackInformation();
        /////////////////////////////////////////////////////////////////////////////
        //Устанавливаем значение бара громкости
        if (seekBarVolume != null && audioManager != null) {
            try {
                seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            } catch (Exception ignored) {
            }
        }

        if (seekBar != null && currentPositionView != null && durationView != null) {
            if (!TextUtils.isEmpty(oldTitle) && !TextUtils.isEmpty(newTitle)) {
                // Saved progress is restored only for this book's playlist while it is not
                // playing, so a live position is never overwritten by a stored one.
                if (oldTitle.equals(newTitle) && playlistManager != null && playlistManager.getAudioApi()!=null && !playlistManager.getAudioApi().isPlaying()) {
                    if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp)) {
                        bookFolderTemp = bookFolder.trim() + "\n";
                    }
                    // Both _songPosit and _songDur must exist under the same key. The plain folder
                    // key wins over the newline form, and both values are read as int.
                    if (sPref != null && !TextUtils.isEmpty(bookFolder) && sPref.contains(bookFolder + "_songPosit") && sPref.contains(bookFolder + "_songDur")) {
                        currentprogres = sPref.getInt(bookFolder + "_songPosit", (int) currentprogres);
                        currentduration = sPref.getInt(bookFolder + "_songDur", (int) currentduration);
                        saveSeekbar = 1;
                        seekBar.setMax((int) currentduration);
                        seekBar.setProgress((int) currentprogres);
                        currentPositionView.setText(formatMs(currentprogres));
                        durationView.setText(formatMs(currentduration));
                        loadPlaydTime(selectedPosition, currentprogres);
                    }
                    else if (sPref != null && !TextUtils.isEmpty(bookFolderTemp) && sPref.contains(bookFolderTemp + "_songPosit") && sPref.contains(bookFolderTemp + "_songDur")) {
                        currentprogres = sPref.getInt(bookFolderTemp + "_songPosit", (int) currentprogres);
                        currentduration = sPref.getInt(bookFolderTemp + "_songDur", (int) currentduration);
                        saveSeekbar = 1;
                        seekBar.setMax((int) currentduration);
                        seekBar.setProgress((int) currentprogres);
                        currentPositionView.setText(formatMs(currentprogres));
                        durationView.setText(formatMs(currentduration));
                        loadPlaydTime(selectedPosition, currentprogres);
                    }
                }
            }
        }
        // One-shot flag: it is cleared before the dialog is shown so a later resume does not show
        // it again.
        if (revard) {
            revard = false;
            DownloadFragment downloadDialog = new DownloadFragment();
            downloadDialog.setData(title, size, songList);
            try {
                downloadDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            } catch (Exception ignored) {
            }
            try {
                downloadDialog.show(fragmentManager, "downloadDialog");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (loadnex) {
            {
                // -1 means there is no page to open.
                if (loadpage != -1)
                    OpenNext(loadpage);
            }
        }
    }

    /**
     * Opens the comments dialog for this book, passing check as "openotz".
     */
    public void openOtziv(boolean check) {

        CommentDetailBook alertDialog = new CommentDetailBook();
        Bundle args = new Bundle();
        args.putString("key_book_id", bookFolder);
        args.putString("book_name", title);
        args.putString("book_http", http);
        args.putBoolean("openotz", check);
        alertDialog.setArguments(args);
        try {
            alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        } catch (Exception ignored) {
        }
        try {
            alertDialog.show(fragmentManager, "dialogNote");
        } catch (Exception ignored) {
        }

    }

    //Отправляем на сайт запрос play.ajax
    // Notifies the book page that playback was requested
    public class send extends AsyncTask<Void, Void, Void> {

        /**
         * Resolved once for each task from content, so content must be assigned before a send is
         * created. A fresh send is needed for every request because an AsyncTask can be executed
         * only once.
         */
        public final online.calvinix.app.helper.Navigator nav;

        {
            nav = Navigator.getInstance(content);
        }

        private send() {}

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // A null http throws here, and the empty catch drops the request silently. Any
                // failure of the call itself is ignored the same way.
                AudioPlayerTestNew.this.http = AudioPlayerTestNew.this.http.trim();
                // A site-relative path such as /book/12 gets the site host prefixed, and
                // /play.ajax is then appended. An absolute http is used as given, apart from
                // trimming.
                if (AudioPlayerTestNew.this.http.startsWith("/"))
                 AudioPlayerTestNew.this.http = "https://pda.izib.uk" + AudioPlayerTestNew.this.http;

                String url =  AudioPlayerTestNew.this.http+ "/play.ajax";
                this.nav.get(url);
            } catch (Exception ex) {

            }
            return null;
        }
    }

    /**
     * Loads the book page at http, parses it and fills the outer fragment's fields. Sections whose
     * field already holds a value are skipped, so values set beforehand are kept. The result is
     * always null; outcome is reported through error.
     *
     * Task whose result step updates the player screen. It reads and writes the fragment's fields
     * directly, so the fields must be filled before it runs.
     */
    public class AsyncTaskHe extends AsyncTask<Void, Void, String> {
        /**
         * The Navigator is obtained when the task is created, so content must be set before the
         * task is constructed.
         */
        public final Navigator nav = Navigator.getInstance(content);
        /**
         * Message shown when no songs are present. When it is empty, the generic "playlist not
         * loaded" toast is shown instead.
         */
        public String delebook = "";
        public Element link1 = null;

        private AsyncTaskHe() {
        }

        @Override
        public String doInBackground(Void... unused) {
            // error is cleared first, so an earlier message is not reported again.
            error = "";
            String strLine;
            try {
                // A relative path is prefixed with the site's base address, so "/x" becomes the
                // base followed by "/x". http must be non-null; a null here is caught below as a
                // RuntimeException and reported as error_inte.
                http = http.trim();
                if (http.startsWith("/"))
                    http = "https://pda.izib.uk" + http;
                // This starts the query string, so http is expected not to carry one already.
                String surl = http + "?nomobile=1";
                String suserid = "";
                try {
                    suserid = Apps.USERID;
                } catch (Exception ignored) {

                }
                // user_id is only appended when a user id is available. A failure reading it is
                // ignored.
                if (!TextUtils.isEmpty(suserid)) surl = surl + "&user_id=" + suserid;
                strLine = nav.get(surl);
                // An empty or null page is reported as no_mp3, not as a network error.
                if (strLine == null || strLine.isEmpty()) {
                    error = content.getResources().getString(R.string.no_mp3);
                    return null;
                }

                try {
                    link1 = Jsoup.parse(strLine).body();
                } catch (Exception ignored) {

                }

                // If parsing throws, link1 stays null and the result is the same no_mp3 error.
                if (link1 == null) {
                    error = content.getResources().getString(R.string.no_mp3);
                    return null;
                }

                try {
                    Element e = link1.selectFirst("[itemprop=description]");
                    if (e != null && e.hasText())
                        kratkoe = e.text();
                } catch (Exception ignored) {

                }
                String plusstr = "";
                try {
                    Element element = link1.selectFirst("[data-type=likes]");
                    plusstr = element != null && element.hasText() ? element.text() : "";
                } catch (Exception ignored) {
                }
                // A count of "0" is treated like a missing one, so zero likes or dislikes leave
                // the field empty. "12" is kept as is.
                plus = TextUtils.isEmpty(plusstr) || plusstr.equals("0") || TextUtils.isEmpty(plusstr) ? "" : plusstr;

                String minusstr = "";
                try {
                    Element element = link1.selectFirst("[data-type=dislikes]");
                    minusstr = element != null && element.hasText() ? element.text() : "";
                } catch (Exception ignored) {
                }
                minus = TextUtils.isEmpty(minusstr) || minusstr.equals("0") || TextUtils.isEmpty(minusstr) ? "" : minusstr;


                Element e = null;
                try {
                    e = link1.selectFirst("div._79758c._f1ae22");
                } catch (Exception ignored) {

                }
                if (e != null) {
                    try {
                        // ownText takes only this element's direct text, without text from nested
                        // elements.
                        delebook = e.ownText();
                    } catch (Exception ignored) {

                    }
                }

                // автор
                if (TextUtils.isEmpty(autor)) {
                    ArrayList<Element> elementsd = null;
                    try {
                        elementsd = link1.select("div._8f5765");
                    } catch (Exception ignored) {

                    }
                    try {
                        if (elementsd != null && !elementsd.isEmpty()) {
                            for (Element elemente : elementsd) {
                                String es = "";
                                try {
                                    es = elemente.text();
                                } catch (Exception ignored) {
                                }
                                if (TextUtils.isEmpty(es))
                                    continue;
                                // учитывается только первый непустой блок
                                if (es.contains("Автор")) {
                                    final ArrayList<Element> elementsq = elemente.select("a");

                                    // With exactly one link, the second-author fields are cleared
                                    // so a value from earlier cannot stay paired with the new
                                    // first author.
                                    if (elementsq.size() == 1) {
                                        autor2 = "";
                                        auto2rUrl = "";
                                    }
                                    if (elementsq.size() == 0) {
                                        autor = "";
                                        autorUrl = "";
                                        autor2 = "";
                                        auto2rUrl = "";
                                    } else {
                                        int a11 = 0;
                                        for (Element str : elementsq) {
                                            if (a11 == 0) {
                                                autor = str.text();
                                                try {
                                                    autorUrl = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    autorUrl = "";
                                                }
                                            } else if (a11 == 1) {
                                                autor2 = str.text();
                                                try {
                                                    auto2rUrl = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    auto2rUrl = "";
                                                }
                                            }
                                            a11++;
                                        }
                                    }
                                } else {
                                    autor = "";
                                    autorUrl = "";
                                    autor2 = "";
                                    auto2rUrl = "";
                                }
                                break;
                            }
                        }
                    } catch (
                            Exception e1) {
                        autor = "";
                        autorUrl = "";
                        autor2 = "";
                        auto2rUrl = "";
                    }

                }


                // читает
                if (TextUtils.isEmpty(deklamator)) {
                    ArrayList<Element> elementsd = null;
                    try {
                        elementsd = link1.select("div._8f5765");
                    } catch (Exception ignored) {

                    }
                    try {

                        if (elementsd != null && !elementsd.isEmpty()) {
                            for (Element elemente : elementsd) {
                                String es = "";
                                try {
                                    es = elemente.text();
                                } catch (Exception ignored) {
                                }
                                // Unlike the author search, this keeps scanning blocks until one
                                // contains "Читает". The link handling is the same: two readers at
                                // most, and any exception clears all four fields.
                                if (!TextUtils.isEmpty(es) && es.contains("Читает")) {
                                    final ArrayList<Element> elementsq = elemente.select("a");
                                    if (elementsq.size() == 1) {
                                        deklamator2 = "";
                                        deklamator2Url = "";
                                    }
                                    if (elementsq.size() == 0) {
                                        deklamator = "";
                                        deklamatorUrl = "";
                                        deklamator2 = "";
                                        deklamator2Url = "";
                                    } else {
                                        int a11 = 0;
                                        for (Element str : elementsq) {
                                            if (a11 == 0) {
                                                deklamator = str.text();
                                                try {
                                                    deklamatorUrl = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    deklamatorUrl = "";
                                                }
                                            } else if (a11 == 1) {
                                                deklamator2 = str.text();
                                                try {
                                                    deklamator2Url = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    deklamator2Url = "";
                                                }
                                            }
                                            a11++;
                                        }
                                    }
                                    break;
                                }
                            }

                        }
                    } catch (Exception e1) {
                        deklamator = "";
                        deklamatorUrl = "";
                        deklamator2 = "";
                        deklamator2Url = "";
                    }
                }
                // cikle
                if (TextUtils.isEmpty(cikle) || TextUtils.isEmpty(urlCikle)) {
                    ArrayList<Element> elementsd = null;
                    try {
                        elementsd = link1.select("div._40d1c3");
                    } catch (Exception ignored) {

                    }
                    if (elementsd != null && !elementsd.isEmpty()) {
                        for (Element elemente : elementsd) {
                            String es = "";
                            try {
                                es = elemente.text();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(es) && es.contains("Серия")) {
                                try {
                                    cikle = elemente.select("a").first().text();
                                } catch (Exception ignored) {

                                }
                                try {
                                    String url = elemente.select("a").first().attr("href");
                                    if (!TextUtils.isEmpty(url))
                                        urlCikle = changeUrl(url);
                                } catch (Exception ignored) {

                                }
                                break;
                            }
                        }
                    }
                }
                // time
                if (TextUtils.isEmpty(fulltextimetplay)) {
                    ArrayList<Element> elements = null;

                    try {
                        elements = link1.select("div._8f5765");
                    } catch (Exception ignored) {

                    }
                    if (elements != null && !elements.isEmpty()) {
                        for (Element elementq : elements) {
                            String timeplay = "";
                            try {
                                timeplay = elementq.text();
                            } catch (Exception ignored) {

                            }
                            if (!TextUtils.isEmpty(timeplay) && timeplay.contains("Время")) {
                                try {
                                    // ownText leaves out text from child elements, so the label
                                    // match above uses the full text but the value is read from
                                    // this element alone. The first block containing "Время" ends
                                    // the search even when its value cannot be parsed.
                                    timeplay = elementq.ownText();
                                } catch (Exception ignored) {

                                }
                                try {
                                    if (!TextUtils.isEmpty(timeplay))
                                        timeplay = timeplay.replace("Время:", "");

                                } catch (Exception ignored) {

                                }
                                try {
                                    if (!TextUtils.isEmpty(timeplay))
                                        timeplay = timeplay.replaceAll("\\s+", "");

                                } catch (Exception ignored) {

                                }

                                if (!TextUtils.isEmpty(timeplay)) {
                                    if (timeplay.contains("ч")) {
                                        String timeplayhour = "";
                                        try {
                                            timeplayhour = timeplay.substring(0, timeplay.indexOf("ч"));
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.trim();

                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.replaceAll("\\s+", "");

                                        } catch (Exception ignored) {

                                        }

                                        String timeplaymin = "";
                                        try {
                                            if (timeplay.contains("м"))
                                                timeplaymin = timeplay.substring(timeplay.indexOf("ч.") + 2, timeplay.lastIndexOf("мин"));
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(timeplaymin))
                                                timeplaymin = timeplaymin.trim();

                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplaymin))
                                                timeplaymin = timeplaymin.replaceAll("\\s+", "");

                                        } catch (Exception ignored) {

                                        }


                                        // Worked example: own text "Время: 2 ч. 5 мин." becomes
                                        // "2ч.5мин." after the label and all whitespace are
                                        // removed. The hour is "2" and the minutes are "5"; both
                                        // are padded to "02" and "05", giving "02:05:00". A value
                                        // with no minutes, such as "3ч.", fails the final check
                                        // and is stored unconverted.
                                        if (!TextUtils.isEmpty(timeplayhour) && timeplayhour.length() == 1)
                                            timeplayhour = "0" + timeplayhour;

                                        if (!TextUtils.isEmpty(timeplaymin) && timeplaymin.length() == 1)
                                            timeplaymin = "0" + timeplaymin;

                                        if (!TextUtils.isEmpty(timeplayhour) && !TextUtils.isEmpty(timeplaymin))
                                            timeplay = timeplayhour + ":" + timeplaymin + ":00";

                                    } else if (timeplay.contains("м")) {
                                        // Minutes only: "45мин." keeps everything before the last
                                        // "м", so "45" becomes "00:45:00". A single digit is
                                        // padded, so "7мин." gives "00:07:00".
                                        String timeplayhour = "";
                                        try {
                                            timeplayhour = timeplay.substring(0, timeplay.lastIndexOf("м"));
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.trim();

                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.replaceAll("\\s+", "");

                                        } catch (Exception ignored) {

                                        }
                                        if (!TextUtils.isEmpty(timeplayhour) && timeplayhour.length() == 1)
                                            timeplayhour = "0" + timeplayhour;

                                        if (!TextUtils.isEmpty(timeplayhour))
                                            timeplay = "00:" + timeplayhour + ":00";
                                    }
                                }


                                // Whatever remains is stored, converted or not, as long as it is
                                // non-empty. An empty result leaves fulltextimetplay unchanged.
                                if (!TextUtils.isEmpty(timeplay))
                                    fulltextimetplay = timeplay;

                                break;
                            }
                        }
                    }


                }
                // размер
                if (TextUtils.isEmpty(size)) {
                    long sizebooklong = 0;
                    String sizebook = "";
                    try {
                        // #total_size is expected to hold a plain byte count. Text that is not a
                        // number, or a count of 0 or less, leaves size unchanged.
                        sizebook = link1.select("div#total_size").text();
                    } catch (Exception ignored) {

                    }

                    try {
                        if (!TextUtils.isEmpty(sizebook))
                            sizebook = sizebook.trim();
                    } catch (Exception ignored) {

                    }

                    try {
                        if (!TextUtils.isEmpty(sizebook))
                            sizebooklong = Long.parseLong(sizebook);
                    } catch (Exception ignored) {

                    }

                    if (sizebooklong > 0) {
                        try {
                            size = humanReadableByteCount(sizebooklong);
                        } catch (Exception ignored) {
                            size = "";
                        }
                    }
                }
                // раздел
                if (TextUtils.isEmpty(razdel) || TextUtils.isEmpty(urlRazdel) || !TextUtils.isEmpty(razdel) && razdel.contains("#")) {
                    Element razdelelement = null;
                    try {
                        razdelelement = link1.selectFirst("div._7e215f > a");
                    } catch (Exception ignored) {
                    }
                    if (razdelelement != null) {
                        try {
                            razdel = razdelelement.text();
                        } catch (Exception e1) {
                            razdel = "";
                        }
                        String rurl = "";
                        try {
                            rurl = razdelelement.attr("href");
                        } catch (Exception ignored) {
                        }

                        if (!TextUtils.isEmpty(rurl))
                            urlRazdel = changeUrl(rurl);
                    }
                }
                // картинка

                if (TextUtils.isEmpty(urlImage)) {
                    try {
                        // A missing block or image throws inside the try and leaves urlImage
                        // unchanged.
                        Element element = link1.select("div._306524").first();
                        String urlki = element.select("img").first().attr("src");
                        if (!TextUtils.isEmpty(urlki))
                            urlImage = changeUrl(urlki);
                    } catch (Exception ignored) {

                    }
                }

                // bookFolder is only derived when id is empty. It is the last path segment of
                // http, e.g. ".../abc" gives "abc". If http ends in "/", the segment is empty and
                // the whole http is used. http carries no query here, since "?nomobile=1" went
                // only into surl.
                if (TextUtils.isEmpty(id)) {

                    String folder = "";

                    try {
                        folder = http.substring(http.lastIndexOf("/") + 1);
                    } catch (Exception ignored) {

                    }

                    if (!TextUtils.isEmpty(folder))
                        bookFolder = folder.trim();
                    else {
                        if (!TextUtils.isEmpty(http))
                            bookFolder = http;
                    }
                }
                // серия и другие озвучки (название, автор, чтец)
                if (arrayTitle.isEmpty() && arrayHrev.isEmpty()) {
                    try {
                        Element elementverh = link1.select("div._79758c._49d1b4").first();
                        Element verh = null;
                        ArrayList<Element> elements = null;
                        if (elementverh != null) {
                            verh = elementverh.select("div._40d1c3").first();
                            elements = elementverh.select("div._0a3ec5");
                        }

                        // The series branch needs both a header block and at least one item. Other
                        // voicings are added first under their own header row, and the series
                        // header and its books come after.
                        if (verh != null && elements != null && elements.size() > 0) {
                            // сначала другие озвучки, затем книги серии
                            try {
                                ArrayList<Element> voices = link1.select("[data-type=other-voice]");
                                if (voices != null && !voices.isEmpty()) {
                                    // Header rows are added with an empty href so that arrayTitle
                                    // and arrayHrev stay the same length and index-aligned.
                                    arrayTitle.add("Серия и другая озвучка:");
                                    arrayHrev.add("");
                                    serials.add(new Serial("Серия и другая озвучка:", ""));
                                    for (Element element : voices) {
                                        String book = "";
                                        String href = "";
                                        try {
                                            book = element.select("[data-type=other-voice-reader]").first().text();
                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            href = element.select("[data-type=other-voice-book]").first().attr("href");
                                        } catch (Exception ignored) {

                                        }

                                        if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(href)) {
                                            String otherName = title;

                                            if (!TextUtils.isEmpty(otherName)) {
                                                //если тайтл содержит автора и читает, то убираем их
                                                try {
                                                    // The text from "(читает" onward is removed from the
                                                    // title. If the marker is absent, indexOf returns
                                                    // -1, substring throws and the full title is kept. A
                                                    // title that starts with the marker becomes empty
                                                    // and falls back to the full title below.
                                                    otherName = otherName.substring(0, otherName.indexOf("(читает"));
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            if (TextUtils.isEmpty(otherName))
                                                otherName = title;
                                            try {
                                                arrayTitle.add(otherName + " (читает " + book + ")");
                                                arrayHrev.add(changeUrl(href));
                                                serials.add(new Serial(otherName + " (читает " + book + ")", changeUrl(href)));
                                                donthrefcycly = true;
                                            } catch (Exception ignored) {

                                            }

                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }

                            String zagolovok = verh.text();
                            arrayTitle.add(zagolovok);
                            arrayHrev.add("");
                            serials.add(new Serial(zagolovok, ""));
                            for (Element element : elements) {
                                String book = "";
                                String href = "";
                                try {
                                    book = element.text().trim();
                                } catch (Exception ignored) {

                                }

                                try {
                                    href = element.select("a").first().attr("href").trim();
                                } catch (Exception ignored) {

                                }

                                // A series item without a link is still listed, with an empty
                                // href. Only linked items set donthrefcycly.
                                if (!href.isEmpty() && !book.isEmpty()) {
                                    donthrefcycly = true;
                                    arrayTitle.add(book);
                                    arrayHrev.add(changeUrl(href));
                                    serials.add(new Serial(book, changeUrl(href)));
                                } else if (!book.isEmpty()) {
                                    arrayTitle.add(book);
                                    arrayHrev.add("");
                                    serials.add(new Serial(book, ""));
                                }

                            }

                        } else {//нет серии

                            ArrayList<Element> voices = link1.select("[data-type=other-voice]");
                            if (voices != null && !voices.isEmpty()) {
                                arrayTitle.add("В другой озвучке:");
                                arrayHrev.add("");
                                serials.add(new Serial("В другой озвучке:", ""));
                                for (Element element : voices) {
                                    String book = "";
                                    String href = "";
                                    try {
                                        book = element.select("[data-type=other-voice-reader]").first().text();
                                    } catch (Exception ignored) {

                                    }

                                    try {
                                        href = element.select("[data-type=other-voice-book]").first().attr("href");
                                    } catch (Exception ignored) {

                                    }

                                    if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(href)) {
                                        String otherName = title;
                                        if (!TextUtils.isEmpty(otherName)) {
                                            //если тайтл содержит автора и читает, то убираем их
                                            try {
                                                otherName = otherName.substring(0, otherName.indexOf("(читает"));
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        if (TextUtils.isEmpty(otherName))
                                            otherName = title;
                                        try {
                                            arrayTitle.add(otherName + " (читает " + book + ")");
                                            arrayHrev.add(changeUrl(href));
                                            serials.add(new Serial(otherName + " (читает " + book + ")", changeUrl(href)));
                                            donthrefcycly = true;
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception ignored) {

                    }

                } else {
                    // Rebuild path: a is the shared index into both lists. Pairs with an empty
                    // title or href are not added to serials. donthrefcycly is set whether or not
                    // any pair was added.
                    int a = 0;
                    for (String title : arrayTitle) {
                        String href = "";
                        try {

                            href = arrayHrev.get(a);
                        } catch (Exception ignored) {

                        }
                        if (title != null && !title.isEmpty() && href != null && !href.isEmpty()) {
                            serials.add(new Serial(title, changeUrl(href)));
                        }
                        a++;
                    }
                    donthrefcycly = true;
                }
                // mp3

                try {
                    // If the marker div is missing, first() returns null and the call throws. That
                    // is caught by the outer handler and reported as error_inte, not no_mp3.
                    Element elementm = link1.select("div._d7eb6b").first().nextElementSibling();
                    if (elementm != null) {
                        try {
                            String playercode = elementm.html();
                            String mp3json = "";
                            try {
                                // The player data is cut from the first {"id" up to the last
                                // closing brace in the block's HTML. If either marker is missing,
                                // substring throws, mp3json stays empty and the task ends with the
                                // no_mp3 error.
                                mp3json = playercode.substring(playercode.indexOf("{\"id\""), playercode.lastIndexOf("}") + 1).trim();
                            } catch (Exception ignored) {
                            }

                            // The reader fallback runs before the JSON check, so deklamator is
                            // filled even when the task then fails. It uses the author, or the
                            // literal "Чтец" when there is no author. deklamator and autor must be
                            // non-null here; a null throws and ends in the no_mp3 error.
                            if (deklamator.isEmpty()) {
                                if (!autor.isEmpty()) {
                                    deklamator = autor;
                                } else {
                                    deklamator = "Чтец";
                                }
                            }

                            if (TextUtils.isEmpty(mp3json)) {
                                error = content.getResources().getString(R.string.no_mp3);
                                return null;
                            }

                            JSONObject player = new JSONObject(mp3json);
                            // This only replaces an id that already has a value, and the new id is
                            // "book" followed by the JSON number, e.g. 123 gives "book123". An
                            // empty id stays empty.
                            if (!TextUtils.isEmpty(id) && !player.isNull("id")) {
                                try {
                                    id = "book" + player.getInt("id");
                                } catch (Exception ignored) {

                                }
                            }

                            String mp3_url_prefix = "";
                            if (!player.isNull("mp3_url_prefix")) {

                                try {
                                    mp3_url_prefix = player.getString("mp3_url_prefix");
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(mp3_url_prefix)) {
                                    if (!mp3_url_prefix.startsWith("http")) {
                                        if (mp3_url_prefix.startsWith("//")) {
                                            //https:
                                            mp3_url_prefix = "https:" + mp3_url_prefix;
                                        } else {
                                            if (mp3_url_prefix.startsWith("/")) {
                                                //https:/
                                                mp3_url_prefix = "https:/" + mp3_url_prefix;
                                            } else {
                                                //https://
                                                mp3_url_prefix = "https://" + mp3_url_prefix;
                                            }
                                        }
                                    }
                                    if (!mp3_url_prefix.endsWith("/")) {
                                        mp3_url_prefix = mp3_url_prefix + "/";
                                    }

                                }


                            }


                            // A missing "tracks" entry, an empty prefix or an empty track array
                            // returns without setting error, so error stays "" on these paths.
                            if (!player.isNull("tracks") && !TextUtils.isEmpty(mp3_url_prefix)) {

                                JSONArray jsonArray = player.getJSONArray("tracks");

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        int trackSeconds = 0;
                                        try {
                                            // Each track is a JSON array: index 0 is the id, 1 the
                                            // title, 2 the length in seconds and 4 the file path.
                                            // A missing or mistyped entry falls back to 0 or ""
                                            // instead of skipping the track.
                                            trackSeconds = jsonArray.getJSONArray(i).getInt(2);
                                        } catch (Exception ignored) {

                                        }
                                        int trackId = 0;
                                        try {

                                            trackId = jsonArray.getJSONArray(i).getInt(0);
                                        } catch (Exception ignored) {
                                        }

                                        String mp3rl = "";
                                        try {
                                            mp3rl = jsonArray.getJSONArray(i).getString(4);
                                        } catch (Exception ignored) {
                                        }

                                        String mp3url = "";
                                        String mp3urlreplace = "";
                                        if (!TextUtils.isEmpty(mp3rl)) {
                                            if (mp3rl.startsWith("/"))
                                                mp3rl = mp3rl.replaceFirst("/", "");
                                            mp3urlreplace = mp3rl;

                                            mp3url = mp3_url_prefix + mp3rl;

                                        }

                                        String title = "";
                                        try {
                                            title = jsonArray.getJSONArray(i).getString(1);
                                        } catch (Exception ignored) {
                                        }


                                        // An untitled track uses its file path as the title. With
                                        // no path either, it uses the book title plus the
                                        // zero-based index, e.g. "Title 0".
                                        if (TextUtils.isEmpty(title)) {
                                            if (!TextUtils.isEmpty(mp3urlreplace)) {
                                                title = mp3urlreplace;
                                            } else {
                                                title = AudioPlayerTestNew.this.title + " " + i;
                                            }

                                        }

                                        try {
                                            // Song gets the one-based position. Playsong gets both
                                            // the zero-based index and the one-based position.
                                            // Both lists are appended in track order, so equal
                                            // indexes describe the same track.
                                            songList.add(new Song(trackSeconds, trackId, i + 1, mp3url, title, deklamator, urlImage));
                                            playsongs.add(new Playsong(trackSeconds, i, i + 1, mp3url, title, deklamator, urlImage, mp3urlreplace, trackId));
                                        } catch (Exception ignored) {

                                        }

                                    }

                                } else {
                                    return null;
                                }

                            } else {
                                return null;
                            }


                        } catch (Exception ignored) {
                            // Failures while reading the player block, including invalid JSON,
                            // report no_mp3.
                            String httpmp = http;
                            error = content.getResources().getString(R.string.no_mp3);
                            return null;
                        }

                    } else {
                        String httpmp = http;
                        error = content.getResources().getString(R.string.no_mp3);
                        return null;
                    }


                } catch (Exception ignored) {
                    String httpmp = http;
                    error = content.getResources().getString(R.string.error_inte);
                    return null;
                }


            } catch (HttpStatusException | UnknownHostException | ConnectException
                    | ConnectionShutdownException | MalformedURLException re) {
                String httpmp = http;
                error = content.getResources().getString(R.string.error_inte);
                return null;
            } catch (RuntimeException e) {
                String httpmp = http;
                error = content.getResources().getString(R.string.error_inte);
                return null;
            } catch (Exception fd) {
                String httpmp = http;
                error = content.getResources().getString(R.string.error_inte);
                return null;
            }
            // Success also returns null, with error still empty. Results are read from the outer
            // fields.
            return null;
        }

        @Override
        public void onPostExecute(final String strFromDoInBg) {
            // A non-empty error suppresses the no-mp3 toast below, but the rest of the screen is
            // still filled in.
            if (!TextUtils.isEmpty(error)) {
                Toast toast = Toast.makeText(content,
                    error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    // getView can return null on newer Android versions. The surrounding catch
                    // then lets the toast show without the red styling.
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View ve = toast.getView();
                    if (v != null && ve != null) {
                        v.setTextColor(Color.WHITE);
                        // setTextAlignment is only available from API 17.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                        }
                        ve.setBackgroundColor(Color.RED);
                    }
                } catch (Exception exc) {
                }
                toast.show();
            } else {
                try {
                    if (playsongs == null || playsongs.size() == 0) {
                        if (content != null) {
                            // This overwrites the error field. A later run of this method on the
                            // same fragment therefore takes the first branch and shows this text
                            // as an error.
                            error = content.getResources().getString(R.string.no_mp3);
                        }
                        Toast toast = Toast.makeText(content,
                            error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View ve = toast.getView();
                            if (v != null && ve != null) {
                                v.setTextColor(Color.WHITE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    try {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    } catch (Exception ignored) {
                                    }
                                }
                                ve.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception exc) {
                        }
                        toast.show();
                    }
                } catch (Exception ignored) {
                }
            }

            // Everything up to the backup request needs a live activity. Only the loading views
            // are hidden when content is null.
            if (content != null) {
                if (id != null && !id.isEmpty()) {
                    // A non-empty id wins as the folder key. Otherwise the last path segment of
                    // http is used, for example "a/b/kniga" gives "kniga". If http ends with "/",
                    // the segment is empty and the whole http string is used.
                    bookFolder = id;

                } else {
                    if (http != null && !http.isEmpty()) {
                        String title22 = http;
                        String nameFls = "";
                        if (title22 != null) {
                            try {
                                nameFls = title22.substring(title22.lastIndexOf("/") + 1);
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(nameFls)) {
                                bookFolder = nameFls.trim();
                            } else if (!TextUtils.isEmpty(title22)) {
                                bookFolder = title22;
                            }
                        }
                    }
                }


                try {
                    if (songList != null && songList.size() > 0) {
                        try {
                            // selectedPosition here is still the value from before the restore
                            // from preferences further down.
                            subtitleTextView.setText(songList.get(0).getTitle()
                                + " (" + selectedPosition
                                + " из " + songList.size() + ")");
                        } catch (Exception ignored) {
                        }
                        final ArrayList<String> songs = new ArrayList<>();

                        for (Song song : songList) {

                            // A zero or negative duration means the length is unknown, so only the
                            // title is listed.
                            if (song.getDuration() > 0) {


                                StringBuilder songName = new StringBuilder(song.getTitle());
                                String mediaDuration = "";
                                try {
                                    // Duration is treated as seconds and formatMs takes
                                    // milliseconds, so 125 becomes 125000. A formatting failure
                                    // leaves the title without a time.
                                    mediaDuration = formatMs(song.getDuration() * 1000);
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(mediaDuration)) {
                                    songName.append(" (")
                                        .append(mediaDuration)
                                        .append(")");
                                }
                                songs.add(songName.toString());
                            } else {
                                songs.add(song.getTitle());
                            }

                        }
                        // The playlist spinner is only set up when there is at least one entry.
                        if (songs.size() > 0) {
                            final SpinAdapter spinAdapter = new SpinAdapter(content, songs);

                            SpinnerPlaylist.setAdapter(spinAdapter);
                            try {
                                SpinnerPlaylist.setPrompt("Плейлист: " + title);
                            } catch (Exception ignored) {
                            }
                            // устанавливаем слушатель, вызываемый при выборе значения в списке
                            SpinnerPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view,
                                                           int position,
                                                           long rowId) {

                                    try {
                                        // Only a selection made while clikplayelist is set starts
                                        // playback. The flag is cleared after every selection, so
                                        // selections made from code, like the restore below, only
                                        // record the position.
                                        if (clikplayelist) {
                                            if (selectedPosition != position) {
                                                if (playlistManager != null) {
                                                    // получаем выбранный объект
                                                    try {
                                                        selectedPosition = position;
                                                        // Playback only starts when oldTitle matches
                                                        // newTitle. Otherwise the new position is just
                                                        // stored. A null oldTitle throws, and the inner
                                                        // catch skips playback.
                                                        if (oldTitle.equals(newTitle)) {
                                                            if (playlistManager.getCurrentItem() != null) {
                                                                // A current item already exists, so playback starts
                                                                // again at the chosen position.
                                                                startPlayback(true);
                                                            } else {
                                                                playlistManager.getCurrentItem();
                                                                if (songList.size() > 0) {
                                                                    // No current item yet, so the manager is set up from
                                                                    // songList first. Its result is passed to
                                                                    // startPlayback.
                                                                    boolean zastavka = setupPlaylistManager();
                                                                    startPlayback(zastavka);
                                                                } else {
                                                                    Toast toast = Toast.makeText(content,
                                                                        "Плейлист не загружен!", Toast.LENGTH_LONG);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    try {
                                                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                                                        View ve = toast.getView();
                                                                        if (v != null && ve != null) {
                                                                            v.setTextColor(Color.WHITE);
                                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                                try {
                                                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                                                } catch (Exception ignored) {
                                                                                }
                                                                            }
                                                                            ve.setBackgroundColor(Color.RED);
                                                                        }
                                                                    } catch (Exception exc) {
                                                                    }
                                                                    toast.show();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception ignored) {
                                                    }


                                                }
                                            }
                                        }

                                    } catch (Exception ignored) {
                                    }
                                    // Runs on every selection, including ignored ones, so the next
                                    // programmatic selection does not trigger playback.
                                    clikplayelist = false;
                                    selectedPosition = position;


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
                // The series list appears only when both titles and links are present and
                // donthrefcycly is true. Unboxing a null donthrefcycly would throw here, outside
                // any catch.
                if (arrayTitle.size() > 0 && arrayHrev.size() > 0) {
                    if (donthrefcycly) {
                        if (listSeria.getVisibility() == View.GONE) {
                            listSeria.setVisibility(View.VISIBLE);
                        }

                        SongAdapter songAdapter = new SongAdapter
                            (http, fragmentManager, content, arrayTitle, arrayHrev);
                        listSeria.setAdapter(songAdapter);
                    }
                }
                if (content != null) {
                    if (!TextUtils.isEmpty(bookFolder)) {
                        if (TextUtils.isEmpty(bookFolderTemp)) {
                            // bookFolderTemp is the trimmed folder plus a trailing newline. It is
                            // used as a second form of the key for preferences and the reading
                            // list. It is only set while empty, so the first value stays.
                            bookFolderTemp = bookFolder.trim() + "\n";
                        }
                    }
                    // The saved track index is looked up under bookFolder + "_songList", then
                    // under bookFolderTemp + "_songList", and falls back to 0.
                    if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                        selectedPosition = sPref.getInt(bookFolder + "_songList", 0);
                    } else {
                        if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", 0);
                        } else {
                            selectedPosition = 0;
                        }
                    }


                    if (SpinnerPlaylist != null && !songList.isEmpty()) {
                        try {
                            // Setting the selection fires onItemSelected. Whether this starts
                            // playback depends on clikplayelist at that moment.
                            SpinnerPlaylist.setSelection(selectedPosition);
                        } catch (Exception ignored) {
                        }
                    }

                    // Author, narrator and cover are only filled in when bookSeria is true.
                    // Unboxing a null value throws here.
                    if (bookSeria) {

                        if (deklamator != null && !deklamator.isEmpty() && deklamatorUrl != null && !deklamatorUrl.isEmpty()) {
                            bookDeklam1.setVisibility(View.VISIBLE);
                            bookDeklam1.setText(deklamator);
                            // A new detailFragment and Bundle are built on every tap.
                            bookDeklam1.setOnClickListener(v -> {
                                Fragment detailnews = new detailFragment();
                                Bundle args = new Bundle();
                                args.putString("href", deklamatorUrl);
                                args.putString("title", deklamator);
                                args.putString("razdel", razdel);
                                detailnews.setArguments(args);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_first, detailnews, "detailnew")
                                    .addToBackStack("detail")
                                    .commitAllowingStateLoss();
                            });
                        } else {
                            bookDeklam1.setVisibility(View.GONE);
                        }
                        if (autor != null && !autor.isEmpty() && autorUrl != null && !autorUrl.isEmpty()) {
                            // Unlike the narrator handler, one detailFragment and one Bundle are
                            // created here and reused for every tap on the author. The
                            // single-element arrays let the lambda reach them.
                            final Fragment[] detailnews = {new detailFragment()};
                            final Bundle[] args = {new Bundle()};
                            bookAutor1.setVisibility(View.VISIBLE);
                            bookAutor1.setText(autor);
                            bookAutor1.setOnClickListener(v -> {
                                args[0].putString("href", autorUrl);
                                args[0].putString("title", autor);
                                args[0].putString("razdel", razdel);
                                detailnews[0].setArguments(args[0]);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_first, detailnews[0], "detailnew")
                                    .addToBackStack("detail")
                                    .commitAllowingStateLoss();
                            });
                        } else {
                            bookAutor1.setVisibility(View.GONE);
                        }
                        if (urlImage != null && !urlImage.isEmpty()) {
                            try {
                                // If the cover fails to load, default_album_art is shown instead.
                                glide
                                    .load(urlImage)
                                    .error(R.drawable.default_album_art)
                                    .into(artworkView);

                            } catch (Exception anEx) {
                            }

                        }
                    }

                    //boookRazdel

                    if (!TextUtils.isEmpty(razdel)) {
                        // A category containing "#" is not shown and gets no click handler.
                        if (!razdel.contains("#")) {
                            boookRazdel.setText(razdel);
                            if (!TextUtils.isEmpty(urlRazdel)) {
                                boookRazdel.setOnClickListener(v -> {
                                    if (!razdel.isEmpty()) {
                                        Fragment detailnews = new detailFragment();
                                        Bundle args = new Bundle();
                                        args.putString("href", urlRazdel);
                                        args.putString("title", razdel);
                                        args.putString("razdel", razdel);
                                        detailnews.setArguments(args);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_first, detailnews, "detailnew")
                                            .addToBackStack("detail")
                                            .commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    }
                    // timefull keeps its previous text when the play time is empty.
                    if (fulltextimetplay != null && !fulltextimetplay.isEmpty()) {
                        timefull.setText(fulltextimetplay);
                    }

                    if (!TextUtils.isEmpty(bookFolder)) {
                        if (TextUtils.isEmpty(bookFolderTemp)) {
                            bookFolderTemp = bookFolder.trim() + "\n";
                        }
                    }
                    try {
                        // The reading-list save is skipped when there are no songs or no
                        // preferences, or when either "_reading" key already exists, meaning the
                        // book was saved before. A toast is shown only for the no-songs case.
                        if (playsongs == null || playsongs.size() <= 0
                            || sPref == null
                            || sPref.contains(bookFolder + "_reading")
                            || sPref.contains(bookFolderTemp + "_reading")) {
                            if (playsongs == null || playsongs.isEmpty()) {
                                if (!TextUtils.isEmpty(delebook)) {
                                    Toast toast = Toast.makeText(content,
                                        delebook, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                        View ve = toast.getView();
                                        if (v != null && ve != null) {
                                            v.setTextColor(Color.WHITE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                try {
                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            ve.setBackgroundColor(Color.RED);
                                        }
                                    } catch (Exception exc) {
                                    }
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(content,
                                        "Плейлист не загружен!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                        View ve = toast.getView();
                                        if (v != null && ve != null) {
                                            v.setTextColor(Color.WHITE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                try {
                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            ve.setBackgroundColor(Color.RED);
                                        }
                                    } catch (Exception exc) {
                                    }
                                    toast.show();
                                }
                            }
                        } else {
                            // Stores the book in the reading list unless it is already there
                            try {
                                // Building the configuration can fail before Realm has been
                                // initialised. In that case Realm.init is called with content and
                                // the build is tried once more.
                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            }
                            catch (Exception e){
                                try{
                                    Realm.init(content);
                                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                }
                                catch (Exception ignored){}
                            }
                            try {
                                Realm realm = Realm.getInstance(myConfig);
                                // The write runs asynchronously. The success callback marks the
                                // book as read-listed, and the error callback removes the mark so
                                // a later run tries again.
                                realm.executeTransactionAsync(realm1 -> {
                                    // isEmpty is true only when the database holds no objects at
                                    // all. Then no duplicate can exist and the book is created
                                    // without a lookup.
                                    if (!realm1.isEmpty()) {
                                        // Without an id, the trimmed folder is stored as the
                                        // book's id.
                                        if(TextUtils.isEmpty(id)){
                                            id=bookFolder.trim();
                                        }
                                        if(!TextUtils.isEmpty(bookFolder)){
                                            if (TextUtils.isEmpty(bookFolderTemp)) {
                                                    bookFolderTemp = bookFolder.trim() + "\n";
                                            }
                                        }
                                        // Matches either key form, so a book saved under the
                                        // newline-suffixed key is not added a second time.
                                        RealmResults<book> testPlaylist = realm1.where(book.class).equalTo("id", id).or().equalTo("id", bookFolderTemp).findAll();
                                        // A new book is created only when neither form of the id
                                        // is found.
                                        if(testPlaylist.size()==0){
                                            book booklist = realm1.createObject(book.class);
                                            booklist.setId(id);
                                            booklist.getSerilas().addAll(serials);
                                            booklist.getRealmList().addAll(playsongs);
                                            booklist.getFeeds().addAll(feeds);
                                            booklist.setTitleBook(title);
                                            booklist.setCategoryBook(razdel);
                                            booklist.setCountMinus(minus);
                                            booklist.setCikle(cikle);
                                            booklist.setUrlCikle(urlCikle);
                                            booklist.setUrlCategoryBook(urlRazdel);
                                            booklist.setCountPlus(plus);
                                            booklist.setTime(fulltextimetplay);
                                            booklist.setAutor1Href(autorUrl);
                                            booklist.setAutor2Href(auto2rUrl);
                                            booklist.setDeklamator1Href(deklamatorUrl);
                                            booklist.setDeklamator2Href(deklamator2Url);
                                            booklist.setUrlBook(http);
                                            booklist.setUrlImage(urlImage);
                                            booklist.setAutor1(autor);
                                            booklist.setAutor2(autor2);
                                            booklist.setDeklamator1(deklamator);
                                            booklist.setDeklamator2(deklamator2);
                                            booklist.setKratkoeOpisanie(kratkoe);
                                            booklist.setSize(size);

                                        }
                                     }
                                     else
                                     {
                                        book booklist = realm1.createObject(book.class);
                                        booklist.setId(id);
                                        booklist.getSerilas().addAll(serials);
                                        booklist.getRealmList().addAll(playsongs);
                                        booklist.getFeeds().addAll(feeds);
                                        booklist.setTitleBook(title);
                                        booklist.setCategoryBook(razdel);
                                        booklist.setCountMinus(minus);
                                        booklist.setCikle(cikle);
                                        booklist.setUrlCikle(urlCikle);
                                        booklist.setUrlCategoryBook(urlRazdel);
                                        booklist.setCountPlus(plus);
                                        booklist.setTime(fulltextimetplay);
                                        booklist.setAutor1Href(autorUrl);
                                        booklist.setAutor2Href(auto2rUrl);
                                        booklist.setDeklamator1Href(deklamatorUrl);
                                        booklist.setDeklamator2Href(deklamator2Url);
                                        booklist.setUrlBook(http);
                                        booklist.setUrlImage(urlImage);
                                        booklist.setAutor1(autor);
                                        booklist.setAutor2(autor2);
                                        booklist.setDeklamator1(deklamator);
                                        booklist.setDeklamator2(deklamator2);
                                        booklist.setKratkoeOpisanie(kratkoe);
                                        booklist.setSize(size);
                                    }
                                }, () -> {
                                    try{
                                        // The mark is written under bookFolder only. The check
                                        // above also accepts the bookFolderTemp form.
                                        sPref.edit().putInt(bookFolder+"_reading", 1).apply();
                                    }
                                    catch (Exception ignored){}
                                    // Closed once the transaction has finished: a realm closed
                                    // earlier gets neither callback.
                                    if (!realm.isClosed()) {
                                        realm.close();
                                    }
                                }, error -> {
                                    try{
                                        sPref.edit().remove(bookFolder+"_reading").apply();
                                    }
                                    catch (Exception ignored){}
                                    if (!realm.isClosed()) {
                                        realm.close();
                                    }
                                });
                            } catch (Exception e) {
                                // If queuing the transaction throws, the mark is removed so a
                                // later run retries the save.
                                try {
                                    sPref.edit().remove(bookFolder + "_reading").apply();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }


                // The description button only gets a handler when there is a short description.
                // Otherwise a tap does nothing here.
                if (kratkoe != null && !kratkoe.isEmpty()) {
                    try {
                        opisani.setOnClickListener(v -> {
                            dialogBuilder = new AlertDialog.Builder(content);
                            LayoutInflater inflater = (LayoutInflater) content.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            if (inflater != null) {
                                View dialogView = inflater.inflate(R.layout.opisanie_dialog_spisok, null);
                                TextView simpleview = dialogView.findViewById(R.id.textViewopisa_new);
                                simpleview.setText(kratkoe);
                                dialogBuilder.setView(dialogView);
                                b = dialogBuilder.create();
                                b.show();
                                // Tapping the description text closes the dialog.
                                simpleview.setOnClickListener(v1 -> {
                                    if (b != null) {
                                        b.dismiss();
                                    }
                                });
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }

                try {
                    // A backup is requested after the reading-list save has been queued. Any
                    // failure is ignored.
                    BackupAgent.requestBackup(content);
                } catch (Exception ignored) {
                }
            }
            // The loading views are hidden on every run, even when content is null.
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }

        }
    }

    public class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        /**
         * -1 means no seek is pending; it is set back to -1 after each committed seek.
         */
        public int seekPosition = -1;

        private SeekBarChanged() {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
            // Seek events count only while oldTitle equals newTitle; both must be non-null before
            // any SeekBar callback, or this throws.
            if (oldTitle.equals(newTitle)) {
                // saveSeekbar == 1 is a one-shot flag: it swallows exactly one progress change,
                // then resets to 0.
                if (saveSeekbar == 1) {
                    saveSeekbar = 0;
                    return;
                }
                // Programmatic progress updates are ignored; only user drags move seekPosition and
                // the time label.
                if (fromUser) {
                    seekPosition = position;
                    currentPositionView.setText(formatMs(position));
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (oldTitle.equals(newTitle)) {
                // A seek is committed only while audio is playing; otherwise the user gets a hint
                // to start playback first.
                if (playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                    userInteracting = false;
                    playlistManager.invokeSeekEnded(seekPosition);
                    seekPosition = -1;
                } else if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                    //Пусть пользователь выберет, что стоит послушать, а после будет возможность перемотки
                    Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                    // Any failure while styling leaves the toast to be shown with its default
                    // look.
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View view = toast.getView();

                        if (view != null && v != null) {
                            v.setTextColor(Color.WHITE);

                            try {
                                // setTextAlignment exists only from API 17.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }

                            view.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e) {
                    }

                    toast.show();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (oldTitle.equals(newTitle)) {
                if (playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                    // userInteracting stays true from touch start until the seek is committed in
                    // onStopTrackingTouch.
                    userInteracting = true;
                    seekPosition = seekBar.getProgress();

                } else if (playlistManager != null && playlistManager.getCurrentItem() != null) {
                    //Пусть пользователь выберет, что стоит послушать, а после будет возможность перемотки
                    Toast toast = Toast.makeText(content, R.string.clickplaynew, Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, 0, 0);

                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View view = toast.getView();

                        if (view != null && v != null) {
                            v.setTextColor(Color.WHITE);

                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }

                            view.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e) {
                    }

                    toast.show();
                }
            }
        }
    }
}
