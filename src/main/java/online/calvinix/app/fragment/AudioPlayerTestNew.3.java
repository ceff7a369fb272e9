package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;

/**
 * Player screen for one book. It reacts to playlist and progress callbacks, shows the controls and
 * play times, and can replace itself with the next book of a series.
 */
public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {

    /**
     * Shared by every instance; formatMs resets it before each use.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    public AppCompatSpinner Spinerspeed;
    public TextView TextTimer;
    public ArrayList<String> arrayHrev;
    public ArrayList<String> arrayTitle;
    public String bookFolder;
    public ImageButton button30secnexn;
    public ImageButton button30secprew;
    public FragmentActivity content;
    public FragmentManager fragmentManager;
    public RequestManager glide;
    public ImageButton nextButton;
    public ImageButton playPauseButton;
    public PlaylistManager playlistManager;
    public ImageButton previousButton;
    public SharedPreferences sPref;
    public ArrayList<Song> songList;
    public TextView textViewLoadnewPlayer;
    public TextView timefull;
    public Boolean loading;
    public String fulltextimetplay;
    public long tempText;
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
    public boolean revard;
    public String oldTitle;
    public String newTitle;
    public String kratkoe;
    public String urlImage;
    public String urlRazdel;
    public String urlCikle;
    public String cikle;
    public String size;
    public String plus;
    public String minus;
    public String id;
    public Boolean bookSeria;
    public long timText;
    public float speed;
    public boolean PlayorPause;
    public long currentduration;
    public boolean hasnext;
    public boolean hasprev;
    public String oldUrl;
    public int loadpage;
    public boolean loadnex;
    public boolean showTime;
    public boolean showTime1;
    public long fulldurtion;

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
                                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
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
     * Values starting with "http" pass through trimmed, and a path starting with "/" gets the
     * site's base address prepended. Any other value is returned trimmed but otherwise unchanged.
     * A null url throws.
     */
    private String changeUrl(String url) {
        String newvar = url.trim();
        String result = newvar;
        if (newvar.startsWith("http")) {
            result = newvar;
        } else {
            if (newvar.startsWith("/")) {
                result = "https://pda.izib.uk" + newvar;

            } else {
                if (newvar.startsWith("//")) {
                    result = "https://pda.izib.uk" + newvar.replace("//", "/");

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
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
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
}
