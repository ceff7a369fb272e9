package online.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import online.calvinix.app.MainApp;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.data.Samples;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    /**
     * Handles updating and manipulating the playlist.
     */
    public PlaylistManager playlistManager;

    public float speed;

    public long currentprogres, saveprogres;

    public int positionspeed, onnsaveList, onsaveProg, selectedPosition, onregister;

    public String plus, minus;

    public ArrayList<Song> songList;

    public String bookFolder, title, id, bookFolderTemp, oldTitle, newTitle;

    public SharedPreferences sPref;

    public TextView textSpeed;

    public Boolean savespeed;

    public FragmentActivity content;

    public TextView subtitleTextView;

    public boolean PlayorPause;

    public Boolean starter;

    public boolean clikplayelist;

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
                                if (android.os.Build.VERSION.SDK_INT >= 17)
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
                            if (android.os.Build.VERSION.SDK_INT >= 17)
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
                                            if (Build.VERSION.SDK_INT >= 17)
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
}
