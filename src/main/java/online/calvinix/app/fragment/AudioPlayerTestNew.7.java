package online.calvinix.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import androidx.preference.PreferenceManager;
import com.bumptech.glide.RequestManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import java.util.ArrayList;

import online.calvinix.app.MainActivity;
import online.calvinix.app.MainApp;
import online.calvinix.app.R;
import online.calvinix.app.adapter.SongAdapter;
import online.calvinix.app.adapter.SpeedAdapter;
import online.calvinix.app.adapter.SpinAdapter;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.helper.DialoNote;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Feed;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Serial;
import online.calvinix.app.model.Song;
import online.calvinix.app.model.book;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import online.calvinix.app.service.BackupAgent;
import online.calvinix.app.service.BookDownloadService;

/**
 * Player screen for one book. It picks a layout from preferences and restores per-book state
 * (position, track, speed, favourite, notes) keyed by the book folder in two forms. It loads the
 * track list from Realm or through AsyncTaskHe, and drives the shared PlaylistManager.
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    public AppCompatSpinner Spinerspeed;
    public AppCompatSpinner SpinnerPlaylist;
    public TextView TextTimer;
    public ArrayList<String> arrayHrev;
    public ArrayList<String> arrayTitle;
    public ImageView artworkView;
    public AudioManager audioManager;
    public AlertDialog b;
    public TextView bookAutor1;
    public TextView bookDeklam1;
    public String bookFolder;
    /**
     * Trimmed bookFolder plus "\n", used as the second key form for preferences and Realm ids.
     */
    public String bookFolderTemp;
    public TextView boookRazdel;
    public ImageButton button30secnexn;
    public ImageButton button30secprew;
    public FragmentActivity content;
    public TextView currentPositionView;
    public AlertDialog.Builder dialogBuilder;
    public TextView durationView;
    public RealmList<Feed> feeds;
    public ImageButton forward;
    public FragmentManager fragmentManager;
    public RelativeLayout gifImageView;
    public RequestManager glide;
    public LinearLayout linertop;
    public AppCompatSpinner listSeria;
    public RealmConfiguration myConfig;
    public ImageButton nextButton;
    public TextView numberProgressBar;
    public ImageButton opisani;
    public ImageButton playPauseButton;
    public PlaylistManager playlistManager;
    public RealmList<Playsong> playsongs;
    public ImageButton previousButton;
    public RelativeLayout relativeLayout;
    public SharedPreferences sPref;
    public SeekBar seekBar;
    public SeekBar seekBarVolume;
    public RealmList<Serial> serials;
    public ArrayList<Song> songList;
    public TextView subtitleTextView;
    public TextView textSpeed;
    public TextView textViewLoadnewPlayer;
    public TextView timefull;
    /**
     * This becomes true once any series link is longer than four characters, and it gates showing
     * the series list.
     */
    public Boolean donthrefcycly;
    public int onregister;
    public String fulltextimetplay;
    public int saveSeekbar;
    /**
     * Zero-based index into songList of the saved or picked track.
     */
    public int selectedPosition;
    public Boolean timerOpen;
    public String http;
    public String deklamator;
    public String deklamatorUrl;
    public String deklamator2;
    public String deklamator2Url;
    public String razdel;
    public String autor;
    public String autorUrl;
    public String autor2;
    public String auto2rUrl;
    public String title;
    /**
     * Title of the book held by the player. It equals newTitle when this screen's book is the one
     * loaded.
     */
    public String oldTitle;
    public String newTitle;
    public String kratkoe;
    public String urlImage;
    public String urlRazdel;
    public String size;
    public String error;
    public String plus;
    public String minus;
    /**
     * Sleep-timer preset step from 0 to 9, where 0 means off.
     */
    public int time;
    /**
     * Set just before the playlist spinner opens, so the next selection is handled as a user pick.
     */
    public boolean clikplayelist;
    public String id;
    public Boolean bookSeria;
    /**
     * Chosen sleep-timer length in milliseconds.
     */
    public long timText;
    public float speed;
    public boolean PlayorPause;
    /**
     * Saved playback position in milliseconds.
     */
    public long currentprogres;
    /**
     * Saved track length in milliseconds.
     */
    public long currentduration;
    /**
     * When true, the speed is stored per book under a _speed key.
     */
    public Boolean savespeed;
    public boolean finishtime;
    public Bitmap bitmapOld;
    /**
     * Index into the speed list, or -1 when the speed is not one of its entries.
     */
    public int positionspeed;
    public boolean clikimage;
    public boolean showTime;
    public boolean showTime1;
    public final BroadcastReceiver broadCastNewMessage;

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
                    TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                    TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                                TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                                TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                                    TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
        // the adapter selects first.
        if (positionspeed > 0) {
            try {
                Spinerspeed.setSelection(positionspeed);
            } catch (Exception ignored) {
            }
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
                                    TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                            TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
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
                                            String idserver;
                                            String artist;
                                            String url;
                                            String albumBookFolder;
                                            String neme;
                                            long duration;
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
                                                                // The flag is cleared first so that a later
                                                                // programmatic selection is not mistaken for another
                                                                // pick. The picked track is handed to loadPlaydTime
                                                                // with a progress of 0.
                                                                clikplayelist = false;
                                                                selectedPosition = position;
                                                                loadPlaydTime(selectedPosition, 0);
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
                                            String idserver;
                                            String artist;
                                            String url;
                                            String albumBookFolder;
                                            String neme;
                                            long duration;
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
                                                                // The flag is cleared first so that a later
                                                                // programmatic selection is not mistaken for a pick.
                                                                // The picked track is handed to loadPlaydTime with a
                                                                // progress of 0.
                                                                clikplayelist = false;
                                                                selectedPosition = position;
                                                                loadPlaydTime(selectedPosition, 0);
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
}
