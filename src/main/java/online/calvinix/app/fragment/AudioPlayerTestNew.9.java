package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;

import online.calvinix.app.MainActivity;
import online.calvinix.app.MainApp;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.helper.Util;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.data.MediaProgress;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import org.jsoup.nodes.Element;

/**
 * Player screen for one book. It listens to the shared PlaylistManager for item and progress
 * changes, and touches its views only while oldTitle equals newTitle, that is, while the loaded
 * playlist is this book's.
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    public AudioManager audioManager;
    public boolean shouldSetDuration;
    public int saveSeekbar;
    public AppCompatSpinner SpinnerPlaylist;
    public boolean hasnext;
    public boolean hasprev;
    public boolean resume; // перегородка для 1 запуска плейлиста
    public boolean userInteracting;
    public long currentprogres;
    public long currentduration;
    public long timText;
    public long tempText;
    public boolean loadnex;
    public boolean revard;
    public boolean clikplayelist;
    public int onregister; // перегородка для 1-го регистра
    public int loadpage;
    public int selectedPosition;
    public String oldTitle;
    public String newTitle;
    public String http;
    public String bookFolder;
    public String bookFolderTemp;
    public ArrayList<Song> songList;
    public Boolean loading; // стоит глушилка 1го запуска
    public Boolean timerOpen;
    public SeekBar seekBarVolume;
    public SeekBar seekBar;
    public SharedPreferences sPref;
    public FragmentActivity content;
    public TextView durationView;
    public TextView currentPositionView;
    public TextView subtitleTextView;
    public TextView   TextTimer;
    /************** Устанавливаем плеер *********/
    public PlaylistManager playlistManager;
    public boolean PlayorPause=false;
    public String title;
    public FragmentManager fragmentManager;
    public String size;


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

    public class AsyncTaskHe extends AsyncTask<Void, Void, String> {
        public final Navigator nav = Navigator.getInstance(content);
        public String delebook="";
        public Element link1 = null;

        private AsyncTaskHe() {
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            return null;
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

}
