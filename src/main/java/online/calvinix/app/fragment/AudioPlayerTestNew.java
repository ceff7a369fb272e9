package online.calvinix.app.fragment;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.RequestManager;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Feed;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Serial;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {
    public static final int PLAYLIST_ID = 4;
    /**
     * Static, so one buffer is shared by every instance of this fragment; anything formatted
     * through formatter is appended here, and java.util.Formatter is not safe for use from several
     * threads at once.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    /**
     * The locale is read once when the class loads, so a later change of the device locale does
     * not reach this formatter.
     */
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    public FragmentManager fragmentManager;
    public String autor2;
    // True if the user is interacting with the seek bar. False otherwise.
    public boolean userInteracting;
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
    public int time;
    public String id;
    public int onlodn;
    /**
     * Boolean wrapper fields like this one start as null, not false; unboxing one in a condition
     * before it is assigned throws NullPointerException. The primitive boolean fields start as
     * false.
     */
    public Boolean bookSeria;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog b;
    public AlertDialog b1;
    public AlertDialog b2;
    public TextView textSpeed;
    public float speed;
    public int saveSeekbar;
    public ImageButton forward;
    public boolean finishtime;
    public TextView timefull;
    public ImageButton opisani;
    public TextView subtitleTextView;
    public FragmentActivity content;
    public int selectedPosition;
    public AudioManager audioManager;
    public boolean clikplayelist;
    public Boolean timerOpen;
    public RelativeLayout relativeLayout;
    public RelativeLayout gifImageView;
    public ImageButton button30secnexn;
    public Boolean starter;

    public LinearLayout linertop;
    public RealmList<Feed> feeds;
    public RealmList<Playsong> playsongs;
    public String fulltextimetplay;
    public Boolean finish;
    public boolean loadnex;
    public TextView numberProgressBar;
    public ArrayList<Song> songList;
    public boolean clikimage;
    public TextView textViewLoadnewPlayer;
    public String autor;
    public String autorUrl;
    public String kratkoe;
    public long timText;
    public int loadpage;
    public Boolean loading;
    public RealmList<Serial> serials;
    public ArrayList<String> arrayHrev;
    public int oneclickspeed;
    /**
     * начальная позиция spinner
     */
    public int positionspeed;
    public Boolean savespeed;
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
    public String bookFolderTemp;
    public TextView boookRazdel;
    public SharedPreferences sPref;
    public boolean shouldSetDuration;
    public Boolean clickbutton;
    public Boolean donthrefcycly;
    public int onregister;
    public long tempText;
    public long saveprogres;
    public String http;
    public String deklamator;
    public String deklamatorUrl;
    public String deklamator2;
    public String deklamator2Url;
    public String razdel;
    public String auto2rUrl;
    public String title;
    public boolean revard;
    public String oldTitle;
    public String newTitle;
    public String urlImage;
    public String urlRazdel;
    public String urlCikle;
    public String cikle;
    public String size;
    public String error;
    public int onnsaveList;
    public int onsaveProg;
    public String plus;
    public String minus;
    public boolean PlayorPause;
    public long currentprogres;
    public long currentduration;
    public boolean hasnext;
    public boolean hasprev;
    public String oldUrl;
    public Bitmap bitmapOld;
    public boolean resume;
    public boolean showTime;
    public boolean showTime1;
    public long fulldurtion;
    /**
     * Being final, this receiver must be set exactly once while the fragment is constructed and
     * can never be swapped for another one afterwards.
     */
    public final BroadcastReceiver broadCastNewMessage;
}
