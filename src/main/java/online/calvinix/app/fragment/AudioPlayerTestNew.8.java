package online.calvinix.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.RequestManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import java.util.ArrayList;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.model.book;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

import org.jetbrains.annotations.NotNull;

/**
 * Player screen for one book. It receives playback and progress callbacks from PlaylistManager
 * only between registration and onPause/onDestroyView, so all UI updates happen while it is
 * listening.
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    public PlaylistManager playlistManager;
    public String id, title, http, deklamator, newTitle, oldTitle;
    public ArrayList<String> arrayTitle;
    public boolean PlayorPause;
    public TextView TextTimer, subtitleTextView;
    public Boolean finish;
    public boolean loadnex, finishtime;
    public int oneclickspeed, loadpage;
    public float speed;
    public ImageView artworkView;
    public RequestManager glide;
    public Boolean clickbutton, starter, savespeed;
    public FragmentActivity content;
    public Bitmap bitmapOld;
    public int onregister, selectedPosition, time;
    public String bookFolder;
    public SharedPreferences sPref;
    public ArrayList<String> arrayHrev;
    public ArrayList<Song> songList;
    public int onsaveProg;
    public long currentprogres, timText, tempText;
    public Boolean timerOpen;
    public FragmentManager fragmentManager;
    public RealmConfiguration myConfig;
    public final BroadcastReceiver broadCastNewMessage;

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

}
