/*
 * Shows the downloaded audio files tracked by the app's DownloadTracker and lets the user open a
 * file's book in the player or pass files to the tracker's toggleDownload, one file, one book or
 * all files at a time. onCreateView builds a flat file list from the tracker's download states and
 * groups it into book rows. It also loads book records from a Realm database off the main thread,
 * and the adapter matches a tapped row against these records to fill the player's arguments. The
 * toggle button and the three AsyncTask classes switch the adapter between file rows and book rows
 * through setBook and setSampleGroups. The fragment listens to the tracker only between onStart
 * and onStop, and redraws the rows on each change and on a timer while a download runs.
 */
package online.calvinix.app.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.util.Util;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import online.calvinix.app.MainActivity;
import online.calvinix.app.MainApp;
import online.calvinix.app.R;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.helper.DownloadTracker;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Song;
import online.calvinix.app.model.book;
import online.calvinix.app.service.BookDownloadService;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for the download list; registered as a DownloadTracker.Listener in onStart so
 * onDownloadsChanged can redraw progress rows.
 */
public class listdownload extends Fragment implements DownloadTracker.Listener {

    /**
     * Flat list of downloaded files, one Song per tracked download that isn't in state 3, holding
     * the decoded request title and the URI string; the adapter shows it when not in book mode.
     */
    public ArrayList<Song> songList = new ArrayList<>();
    /**
     * Book rows derived from songList: each Song holds a grouping key (file title without its part
     * number) and the URL of the first file that produced that key.
     */
    public ArrayList<Song> songListBook = new ArrayList<>();
    public SharedPreferences sharedPreferences = null;
    public Button showbook;
    /**
     * True while the adapter shows songListBook; kept in step with the adapter's bookshow flag by
     * every place that calls setBook.
     */
    public boolean show = false;
    public RealmConfiguration myConfig;
    public ProgressBar progressBar;

    /**
     * Screen title read from resources in onCreateView and set on the activity again in onResume,
     * because other fragments may change it in between.
     */
    public String titleList = "";
    public DownloadTracker downloadTracker;
    public FragmentActivity content;
    public FragmentManager fragmentManager;

    public RecylerAdapterDownload mAdapter2;
    /**
     * Book records loaded from Realm; filled once by the async transaction's success callback and
     * reused on later onCreateView calls, so the database is read only while it is empty.
     */
    public final List<RecyclerItem> listItems1 = new ArrayList<>();
    public LinearLayout linearLayout;
    /**
     * Refresh timer started by onDownloadsChanged; null means no timer is running, which lets a
     * new download start one.
     */
    public CountDownTimer countDownTimer = null;

    public listdownload() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and can change which activity menu items are
        // visible.
        setHasOptionsMenu(true);
    }

    /**
     * Formats a byte count with decimal (1000-based) units; values under 1000 keep plain bytes, so
     * 999 gives "999 B". String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1000) return bytes + " B";
        // exp counts how many times 1000 fits: for 1,500,000 bytes, log(1.5e6)/log(1000) is about
        // 2.06, truncated to 2.
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        // exp-1 indexes the prefix string, so exp 2 picks 'M' and the result is 1,500,000 / 1000^2
        // = "1.5 MB"; exp can't be 0 here because smaller counts returned above.
        String pre = ("kMGTPE").charAt(exp-1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    /**
     * Adapter with a single row type whose contents and download-button behaviour depend on
     * bookshow: file rows show per-download state, book rows offer removal of a whole book.
     */
    public final class RecylerAdapterDownload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Rows currently shown; it is the very list passed to setSampleGroups, not a copy, so
         * later changes to songList or songListBook show up here too.
         */
        public ArrayList<Song> listItems = new ArrayList<>();

        /**
         * Catalog items from Realm used only to find the book behind a tapped title.
         */
        public List<RecyclerItem> list = new ArrayList<>();
        /**
         * When true the rows are book keys and the download button acts on every file of that
         * book.
         */
        public boolean bookshow = false;

        @Override
        public int getItemCount() {

            // setSampleGroups may be passed null, so the count guards against it instead of
            // throwing.
            if (listItems == null) {
                return 0;
            } else {
                return listItems.size();
            }
        }

        /**
         * Swaps in a new row list and redraws everything; it also hides the loading spinner, so
         * the first data shown ends the loading state.
         */
        public void setSampleGroups(ArrayList<Song> sampleGroups) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // Stores the caller's list reference, so clearing songList elsewhere also empties the
            // adapter's rows.
            listItems = sampleGroups;
            notifyDataSetChanged();
        }

        public void setBook(boolean bookshow){
            this.bookshow = bookshow;
        }

        public void setListItems(List<RecyclerItem> list){
            this.list = list;
        }

        /**
         * Fills one row: sets the title, installs a click handler that opens the matching book in
         * the player, installs the download-button handler for the current mode, and in file mode
         * shows progress or size text and a state icon. Any exception leaves the row partly filled
         * instead of failing the whole list.
         */
        @Override
        public void onBindViewHolder(@NotNull final RecyclerView.ViewHolder viewHolder, final int position) {
            float percentDownloaded;
            String title1;

            if (viewHolder instanceof UserViewHolder) {
                UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
                try {
                    // position indexes listItems, which is either songList or songListBook
                    // depending on the mode.
                    final Song user = (Song) listItems.get(position);
                    String title = user.getTitle();
                    userViewHolder.txtTitle.setText(title);
                    userViewHolder.txtTitle.setFocusable(false);
                    userViewHolder.txtTitle.setTag(user);

                    String s1 = "";
                    try {
                        // Cuts the part marker out of a title: for "Book (3 из 10)" the last "("
                        // is at 5 and the last "из " at 8, so the substring (6, 11) is "3 из ". If
                        // "из " comes before "(", substring throws and s1 stays empty.
                        s1 = title.substring(title.lastIndexOf("(") + 1, title.lastIndexOf("из ") + 3);
                    } catch (Exception ignored) {
                    }
                    // Removing "3 из " turns "Book (3 из 10)" into "Book (10)", so title1 ends up
                    // as the book name plus its part count in brackets.
                    if (!TextUtils.isEmpty(s1)) {
                        try {
                            title = title.replace(s1, "").trim();
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        // Closes a gap left before the bracket, e.g. "Book (10 )" becomes "Book
                        // (10)", so titles compare equal to the keys built elsewhere.
                        title = title.replace(" )", ")");
                    } catch (Exception ignored) {
                    }
                    // title1 is captured by the click listener below and by the progress text, so
                    // both use the cleaned title rather than the displayed one.
                    title1 = title;
                    // On a tap, walks the catalog and opens the player for the first item judged
                    // to be the same book; if none matches, nothing happens.
                    userViewHolder.txtTitle.setOnClickListener(view -> {
                        // The catalog may still be loading from Realm, in which case list is empty
                        // and a tap does nothing.
                        if (list != null && list.size() > 0) {
                            for (RecyclerItem item : list) {
                                String num = "";
                                try {
                                    // Builds "(N)" from the item's track count, e.g. "(10)", to
                                    // compare with the "(10)" left in title1 after the part marker
                                    // is removed.
                                    num = "(" + item.getSize() + ")";
                                } catch (Exception ignored) {

                                }
                                String itit = "";
                                try {
                                    itit = item.getTitle();
                                } catch (Exception ignored) {

                                }

                                // Cleans the catalog title before matching: the narrator suffix in
                                // brackets is dropped, then up to two short leading prefixes
                                // ending in "." are cut.
                                if (!TextUtils.isEmpty(itit) && !TextUtils.isEmpty(item.getDeklamator1())) {
                                    // Removes the bracketed narrator phrase built from
                                    // getDeklamator1, so the remaining title can be found inside a
                                    // file's title.
                                    itit = itit.replace("(читает " + item.getDeklamator1() + ")", "");

                                    int it1 = -1;
                                    int it2 = -1;
                                    try {
                                        it1 = itit.indexOf(".");
                                    } catch (Exception ignored) {
                                    }

                                    try {
                                        // A "." at index 0 to 2 is treated as a prefix: for "12.
                                        // Name" the dot is at 2 and substring(4) leaves "Name";
                                        // the +2 skips the dot and the character after it.
                                        if (it1 >= 0 && it1 < 3) {
                                            itit = itit.substring(it1 + 2);
                                        }
                                        try {
                                            it2 = itit.indexOf(".");
                                        } catch (Exception ignored) {
                                        }

                                        // Second pass over the already shortened text, so "1. 2.
                                        // Name" also ends as "Name".
                                        if (it2 >= 0 && it2 < 3) {
                                            itit = itit.substring(it2 + 2);
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // If cleaning left nothing, the raw catalog title is used so
                                    // the contains test below still has text to match.
                                    if (TextUtils.isEmpty(itit)) {
                                        itit = item.getTitle();
                                    } else {
                                        itit = itit.trim();
                                    }
                                }

                                // Files whose URL begins with this fixed host prefix are matched
                                // only by title and track count, because their URLs can't be
                                // compared with the catalog's folder URL.
                                if (!TextUtils.isEmpty(user.getUrlBook()) && user.getUrlBook().startsWith("https://izib.uk/getfile")) {
                                    if (!TextUtils.isEmpty(item.getTitle()) && item.getSize() > 0) {
                                        if (!TextUtils.isEmpty(itit) && !TextUtils.isEmpty(num) && title1.contains(itit) && title1.contains(num)) {
                                            try {
                                                selectHref(item.getTime(), item.getPlus(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getAutor1Href(), item.getAutor2Href(),
                                                        item.getId(), item.getUrl(), item.getDeklamator1(), item.getDeklamator2(), item.getRazdel(), item.getUrlrazdel(), item.getTitle(),
                                                        item.getAutor1(), item.getAutor2(), item.getKratkoe(), item.getUrlImage());
                                            } catch (Exception ignored) {
                                            }
                                            break;
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(item.getTemurl()) && !TextUtils.isEmpty(user.getUrlBook())) {
                                    // temurl is the folder of the book's first track, so a file
                                    // URL inside that folder identifies the book directly without
                                    // comparing titles.
                                    if (user.getUrlBook().contains(item.getTemurl())) {
                                        try {
                                            selectHref(item.getTime(), item.getPlus(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getAutor1Href(), item.getAutor2Href(),
                                                    item.getId(), item.getUrl(), item.getDeklamator1(), item.getDeklamator2(), item.getRazdel(), item.getUrlrazdel(), item.getTitle(), item.getAutor1(),
                                                    item.getAutor2(), item.getKratkoe(), item.getUrlImage());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    } else {

                                        // URL didn't match, so it falls back to the title and
                                        // "(N)" test used for the host-prefix files.
                                        if (!TextUtils.isEmpty(itit)
                                                && !TextUtils.isEmpty(num) && title1.contains(itit) && title1.contains(num)) {
                                            try {
                                                selectHref(item.getTime(), item.getPlus(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getAutor1Href(), item.getAutor2Href(),
                                                        item.getId(), item.getUrl(), item.getDeklamator1(), item.getDeklamator2(), item.getRazdel(), item.getUrlrazdel(), item.getTitle(), item.getAutor1(),
                                                        item.getAutor2(), item.getKratkoe(), item.getUrlImage());
                                            } catch (Exception ignored) {
                                            }
                                            break;
                                        }
                                    }

                                } else {
                                    // Catalog items without a folder URL can be matched only by
                                    // cleaned title and track count.
                                    if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(itit)
                                            && !TextUtils.isEmpty(num) && title1.contains(itit) && title1.contains(num)) {

                                        try {
                                            selectHref(item.getTime(), item.getPlus(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getAutor1Href(), item.getAutor2Href(),
                                                    item.getId(), item.getUrl(), item.getDeklamator1(), item.getDeklamator2(), item.getRazdel(), item.getUrlrazdel(), item.getTitle(), item.getAutor1(),
                                                    item.getAutor2(), item.getKratkoe(), item.getUrlImage());
                                        } catch (Exception ignored) {
                                        }
                                        break;
                                    }
                                }

                            }
                        }
                    });

                    userViewHolder.downloadButton.setFocusable(false);
                    userViewHolder.downloadButton.setTag(user);
                    // File mode: the button acts on this single file; book mode below acts on
                    // every file of the book.
                    if (!bookshow) {
                        // Reads the URL again on click; the tracker is asked for the state of this
                        // URI at the time of the tap, not at bind time.
                        userViewHolder.downloadButton.setOnClickListener(view -> {
                            String url = "";
                            try {
                                url = user.getUrlBook();
                            } catch (Exception ignored) {

                            }
                            Uri uri = Uri.parse(url);
                            // For state codes 2 and 4 the row is also taken out of songList and
                            // the adapter is told; for other codes only the tracker is called.
                            if (downloadTracker.isDownloaded(uri) == 2 || downloadTracker.isDownloaded(uri) == 4) {
                                downloadTracker.toggleDownload(false, user.getTitle(), uri,"mp3");
                                try {
                                    // position was captured when the row was bound, and a failed
                                    // removal is ignored so the tracker call above still counts.
                                    songList.remove(position);
                                } catch (Exception ignored) {
                                }
                                try {
                                    notifyItemRemoved(position);
                                } catch (Exception ignored) {
                                }
                                try {
                                    notifyItemRangeChanged(position, listItems.size());
                                } catch (Exception ignored) {
                                }
                            } else {
                                downloadTracker.toggleDownload(false, user.getTitle(), uri,"mp3");
                            }
                        });
                    } else {

                        // Book mode: picks one of two background tasks depending on how the book's
                        // files can be recognised, then drops the book row right away.
                        userViewHolder.downloadButton.setOnClickListener(view -> {

                            String url = user.getUrlBook();

                            if (!TextUtils.isEmpty(url)) {
                                // For URLs without the fixed host prefix, the book is recognised
                                // by folder: "a/b/3.mp3" becomes "a/b", and downloadAll1 handles
                                // every file whose URL starts with it.
                                if (!url.startsWith("https://izib.uk/getfile")) {
                                    try {
                                        url = url.substring(0, url.lastIndexOf("/"));
                                    } catch (Exception ignored) {
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        // The task copies songList at construction, so changes to
                                        // the list after this call don't affect which files it
                                        // processes.
                                        new downloadAll1(songList, url).execute();
                                    }
                                    try {
                                        listItems.remove(position);
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        notifyItemRemoved(position);
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        notifyItemRangeChanged(position, listItems.size());
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    // For host-prefix URLs the folder can't be used, so the book
                                    // key (e.g. "Book (10)") is passed and downloadAll2 matches
                                    // files by name and part count.
                                    String bookTitle = user.getTitle();
                                    if (!TextUtils.isEmpty(bookTitle)) {

                                        new downloadAll2(songList, bookTitle).execute();
                                        try {
                                            listItems.remove(position);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            notifyItemRemoved(position);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            notifyItemRangeChanged(position, listItems.size());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // ind starts at 1, which selects the default download icon when the tracker is
                    // missing.
                    Uri uri = null;
                    int ind = 1;
                    if (!bookshow) {
                        if (downloadTracker != null) {
                            uri = Uri.parse(user.getUrlBook());
                            ind = downloadTracker.isDownloaded(uri);
                        }

                        // For state code 4 the row text is rewritten with the download percentage.
                        if (ind == 4 && uri != null) {
                            Download download = null;
                            try {
                                download = downloadTracker.getDownload(uri);
                            } catch (Exception ignored) {
                            }

                            // 0.7f is a marker value: if getPercentDownloaded throws, it stays
                            // 0.7f and the title is left untouched.
                            percentDownloaded = 0.7f;

                            if (download != null) {

                                try {
                                    percentDownloaded = download.getPercentDownloaded();
                                } catch (Exception ignored) {
                                }

                                if (percentDownloaded != 0.7f) {
                                    String num = "";
                                    try {
                                        // Formats the percentage with two decimals, e.g. 42.5
                                        // becomes "42.50" (or "42,50" in a comma locale) and is
                                        // appended after the title.
                                        num = String.format("%.02f", percentDownloaded);
                                    } catch (Exception ignored) {
                                    }

                                    if (!TextUtils.isEmpty(num)) {
                                        num = title1 + " Загружено: " + num + "%";
                                        userViewHolder.txtTitle.setText(num);
                                    }
                                }
                            }
                        } else if (ind == 2) {
                            // For state code 2 the row shows the stored content length instead of
                            // progress, using the same tracker URI.
                            Download download = null;
                            try {
                                download = downloadTracker.getDownload(uri);
                            } catch (Exception ignored) {
                            }

                            long progress2 = 0;
                            if (download != null) {

                                try {
                                    // contentLength may be unknown (not positive), in which case
                                    // the title is left as bound.
                                    progress2 = download.contentLength;
                                } catch (Exception ignored) {
                                }

                                if (progress2 > 0) {
                                    String num = "";
                                    try {
                                        num = humanReadableByteCount(progress2);
                                    } catch (Exception ignored) {
                                    }

                                    if (!TextUtils.isEmpty(num)) {
                                        // Example: a length of 25,300,000 bytes is appended as
                                        // "25.3 MB" after title1.
                                        num = title1 + "Размер: " + num;
                                        userViewHolder.txtTitle.setText(num);
                                    }
                                }
                            }


                        }

                        // Icon by state code: 2 selects the remove icon, 3 the error icon, 4 the
                        // loading icon, and any other code the download icon.
                        int drawab = R.drawable.ic_download_new;
                        if (ind == 2) {
                            drawab = R.drawable.ic_action_remove_list_new;

                        } else if (ind == 3) {
                            drawab = R.drawable.ic_stat_downerr_new;
                        } else if (ind == 4) {
                            drawab = R.drawable.ic_action_loading;
                        }
                        userViewHolder.downloadButton.setImageResource(drawab);
                    } else {
                        // Book rows always show the remove icon, since their button only starts
                        // the per-book task.
                        userViewHolder.downloadButton.setImageResource(R.drawable.ic_action_remove_list_new);

                    }

                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row uses the same layout, so viewType isn't consulted.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sample_list_item, viewGroup, false);

            return new UserViewHolder(view);
        }

        /**
         * Holds the title text and the action button of one row; both are looked up once per
         * inflated view.
         */
        public class UserViewHolder extends RecyclerView.ViewHolder {

            public final TextView txtTitle;
            public final ImageButton downloadButton;

            public UserViewHolder(View itemView) {
                super(itemView);
                txtTitle = (itemView.findViewById(R.id.sample_title));
                downloadButton = itemView.findViewById(R.id.download_button);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater menuInflater) {

        // Assumes the activity's menu already contains these six ids; findItem returns null for a
        // missing id and the call on it would throw.
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fields that need the activity are set only when it is attached; the rest of the method
        // still runs with them null.
        content = getActivity();
        if (content != null) {
            titleList = content.getResources().getString(R.string.spisDownload);
            try {
                content.setTitle(titleList);
            } catch (Exception ignored) {
            }

            sharedPreferences = PreferenceManager.
                    getDefaultSharedPreferences(content);

            // The tracker comes from the application object, so its download states outlive this
            // fragment.
            downloadTracker = ((MainApp) content.getApplication()).getDownloadTracker();

            // Starts the download service with its init action so tracked downloads and their
            // states are available to the tracker.
            content.startService(new Intent(content, BookDownloadService.class)
                    .setAction("com.google.android.exoplayer.downloadService.action.INIT"));

            fragmentManager = content.getSupportFragmentManager();
        }
        View rootView = inflater.inflate(R.layout.fragment_listdownload, container, false);

        final RecyclerView recyclerView = rootView.findViewById(R.id.listdownload);

        try {
            // If the builder throws (for example when Realm wasn't initialised), Realm.init is
            // called and the same configuration is built again; if that also fails myConfig stays
            // null and the load below is skipped by its catch.
            myConfig = new RealmConfiguration.Builder()
                    .name("read_list_news.realm")
                    .build();
        } catch (Exception e) {

            try {
                Realm.init(content);
                myConfig = new RealmConfiguration.Builder()
                        .name("read_list_news.realm")
                        .build();
            } catch (Exception ignored) {

            }
        }

        // Toggle between file rows and book rows; it is hidden later when no book rows exist.
        showbook = rootView.findViewById(R.id.buttonShowBook);
        show = false;
        // Only switches when book rows exist, and switches back to files only when songList isn't
        // empty, so the adapter never shows an empty mode by toggling.
        showbook.setOnClickListener(v -> {
            if (!songListBook.isEmpty()) {
                if (!show) {
                    showbook.setText("Файлы");
                    show = true;
                    mAdapter2.setBook(true);
                    mAdapter2.setSampleGroups(songListBook);

                } else {

                    // While in book mode the label offers files; in file mode it offers books,
                    // which is why the text is set opposite to the mode chosen.
                    if (!songList.isEmpty()) {
                        showbook.setText("Книги");
                        show = false;
                        mAdapter2.setBook(false);

                        mAdapter2.setSampleGroups(songList);
                    }
                }
            }
        });

        linearLayout = rootView.findViewById(R.id.lintops);

        progressBar = rootView.findViewById(R.id.progressBar4);

        (rootView.findViewById(R.id.buttonRemoveAll2)).setOnClickListener(v -> {

            // Nothing to process without a tracker or without files.
            if (downloadTracker == null || songList.size() <= 0) {
                return;
            }

            if (content != null) {
                try {
                    // Asks for confirmation first; choosing the positive button starts downloadAll
                    // on a copy of songList.
                    new AlertDialog.Builder(content)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Внимание!")
                            .setMessage("Удалить все загруженные книги?")
                            .setPositiveButton("Да", (dialog, which) -> new downloadAll(songList).execute())
                            .setNegativeButton("Нет", (dialog, which) -> dialog.dismiss())
                            .show();
                } catch (Exception ignored) {
                }

            } else {
                // Without an activity no dialog can be built, so the task starts at once.
                new downloadAll(songList).execute();
            }


        });

        // content may be null here; the layout manager is still created with it.
        recyclerView.setLayoutManager(new LinearLayoutManager(content));
        // Row size doesn't change with content, letting RecyclerView skip relayout of the list
        // itself on item changes.
        recyclerView.setHasFixedSize(true);
        mAdapter2 = new RecylerAdapterDownload();
        recyclerView.setAdapter(mAdapter2);

        // Reads the book catalog only once per fragment instance; on a later view creation the
        // cached items are handed straight to the adapter.
        if (listItems1.size() == 0) {

            try {
                // Opened on the main thread and closed by the callbacks below, not at the end of
                // this block, because the transaction finishes later.
                final Realm test = Realm.getInstance(myConfig);

                try {
                    // The transaction block runs off the main thread and fills a local list; the
                    // success callback copies it into listItems1 and hands that to the adapter.
                    // Both callbacks close the Realm instance, and so does the catch when
                    // scheduling fails.
                    final List<RecyclerItem> loaded = new ArrayList<>();
                    test.executeTransactionAsync(realm -> {
                        String url;

                        if (!realm.isEmpty()) {
                            final RealmResults<book> results = realm.where(book.class).findAll();


                            int count = results.size();
                            book book;
                            RecyclerItem item;
                            // newest books first
                            for (int i = 1; i <= count; i++) {
                                book = results.get(count - i);

                                if (book == null) {
                                    continue;
                                }

                                item = null;
                                try {
                                    item = new RecyclerItem(book.getCountPlus(), book.getCountMinus(), book.getTime(), book.getAutor1Href(), book.getAutor2Href(),
                                            book.getDeklamator1Href(), book.getDeklamator2Href(), book.getId(), book.getCategoryBook(), book.getUrlBook(), book.getAutor1(), book.getAutor2(), book.getKratkoeOpisanie(),
                                            book.getDeklamator1(), book.getDeklamator2(), book.getUrlImage(), book.getUrlBook(), book.getTitleBook());
                                } catch (Exception ignored) {
                                }

                                if (item == null) {
                                    continue;
                                }

                                // The folder URL and track count come from the book's track list;
                                // a book without tracks gets size 0 and no temurl, so only title
                                // matching applies to it.
                                url = null;
                                int count1 = 0;
                                if (book.getRealmList() != null && !book.getRealmList().isEmpty()) {
                                    try {
                                        // The first track's URL stands for the whole book, so all
                                        // tracks are assumed to share its folder.
                                        url = ((Playsong) book.getRealmList().first()).getUrlBook();
                                    } catch (Exception ignored) {

                                    }

                                    try {
                                        count1 = book.getRealmList().size();
                                    } catch (Exception ignored) {

                                    }
                                }

                                // Cuts the file name: "a/b/1.mp3" becomes "a/b"; an URL without
                                // "/" makes substring throw and keeps the full URL.
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        url = url.substring(0, url.lastIndexOf("/"));
                                    } catch (Exception ignored) {
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        item.setTemurl(url);
                                    }
                                }

                                // Size is the track count, later printed as "(N)" when matching
                                // titles.
                                item.setSize(count1);

                                try {
                                    loaded.add(item);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }, () -> {
                        // The empty check keeps a second load, started by a recreated view, from
                        // appending the same books again.
                        if (listItems1.isEmpty()) {
                            listItems1.addAll(loaded);
                        }
                        mAdapter2.setListItems(listItems1);
                        if (!test.isClosed()) {
                            test.close();
                        }
                    }, error -> {
                        if (!test.isClosed()) {
                            test.close();
                        }
                    });
                } catch (Exception e) {
                    if (!test.isClosed()) {
                        test.close();
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // Catalog already loaded by an earlier view of this fragment.
            mAdapter2.setListItems(listItems1);
        }

        // songList survives view recreation, so the earlier file list is reused instead of reading
        // the tracker again.
        if (songList.size() > 0) {
            mAdapter2.setSampleGroups(songList);
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility(View.VISIBLE);
            }

            if (listItems1.size() > 0) {
                mAdapter2.setListItems(listItems1);
            }
        } else {

            // Builds songList from the tracker's states; each request's data holds the title as
            // UTF-8 bytes.
            if (downloadTracker != null && downloadTracker.getTrackedDownloadStates() != null &&
                    downloadTracker.getTrackedDownloadStates().size() > 0) {
                String title;
                Uri uri;
                for (Map.Entry<Uri, Download> entry : downloadTracker.getTrackedDownloadStates().entrySet()) {
                    uri = entry.getKey();
                    // request.data may be empty, in which case the download has no title and is
                    // skipped below.
                    byte[] data = entry.getValue().request.data;

                    title = "";
                    if (data != null && data.length > 0) {
                        try {
                            // Decodes the stored bytes as UTF-8 into the title shown in the row.
                            title = Util.fromUtf8Bytes(data);
                        } catch (Exception ignored) {
                        }
                    }

                    if (!TextUtils.isEmpty(title)) {
                        try {
                            title = title.replace(" )", ")");
                        } catch (Exception ignored) {
                        }
                        // Downloads in state code 3 are left out of the list.
                        if (downloadTracker.isDownloaded(uri) != 3) {
                            songList.add(new Song(title, uri.toString()));
                        }
                    }

                }
            }

            if (songList.size() > 0) {
                // group the downloaded files into books by their title without the part number
                String title1 = "";
                String title2;
                String num;
                // title1 holds the key of the previous file; files whose title contains it are
                // skipped, and each new key is checked against all keys found so far before it is
                // added. Example: "Book (1 из 3)", "Book (2 из 3)", "Other (1 из 2)" give the keys
                // "Book (3)" and "Other (2)".
                for (final Song user : songList) {
                    title2 = user.getTitle();

                    num = "";
                    try {
                        // Same part-marker cut as in the adapter: "Book (2 из 3)" gives "2 из ",
                        // which is then removed to leave "Book (3)".
                        num = title2.substring(title2.lastIndexOf("(") + 1, title2.lastIndexOf("из ") + 3);
                    } catch (Exception ignored) {
                    }

                    try {
                        if (!TextUtils.isEmpty(num)) {
                            // num now becomes the grouping key itself, replacing the marker text
                            // it held.
                            num = title2.replace(num, "").trim();
                        } else {
                            // A title without "из " is keyed by everything before its last "(", so
                            // "Book (part)" gives "Book".
                            num = title2.substring(0, title2.lastIndexOf("(")).trim();
                        }
                    } catch (Exception ignored) {
                    }

                    // The first file with a title always starts a book row, because there is no
                    // previous key yet.
                    if (title1.isEmpty() && !TextUtils.isEmpty(title2)) {
                        try {
                            num = num.replace(" )", ")");
                        } catch (Exception ignored) {
                        }
                        try {
                            songListBook.add(new Song(num, user.getUrlBook()));
                        } catch (Exception ignored) {
                        }
                    } else {
                        // A title containing the previous key belongs to the same book and falls
                        // to the continue below, leaving title1 unchanged.
                        if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(title2) &&
                                !title2.contains(title1)) {
                            try {
                                boolean addSong = true;
                                // Keys equal to an existing row aren't added again; for "Book (2
                                // из 3)" the key "Book (3)" is already present, so no second row
                                // appears.
                                if (!songListBook.isEmpty()) {
                                    for (Song user1 : songListBook) {
                                        title2 = user1.getTitle();
                                        if (!num.isEmpty() && !TextUtils.isEmpty(title2) && title2.equals(num)) {
                                            addSong = false;
                                            break;
                                        }
                                    }
                                }

                                if (addSong) {
                                    try {
                                        num = num.replace(" )", ")");
                                    } catch (Exception ignored) {
                                    }
                                    songListBook.add(new Song(num, user.getUrlBook()));
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            // Skipping here also skips the title1 update, so the comparison key
                            // stays that of the last file that reached it.
                            continue;
                        }
                    }

                    // Remembers this file's key for the containment test on the next file.
                    title1 = num;
                }

                // Without any book rows the toggle has nothing to switch to, so it is hidden.
                if (songListBook.isEmpty()) {
                    showbook.setVisibility(View.GONE);
                }

                // File mode is shown first; book rows appear only after the toggle is pressed.
                mAdapter2.setSampleGroups(songList);
                if (linearLayout.getVisibility() == View.GONE) {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Covers the case where no data was handed to setSampleGroups, which is what normally
        // hides the spinner.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The timer holds the adapter through this fragment; it is cancelled so no ticks arrive
        // after the view is gone.
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception ignored) {
            }
            countDownTimer = null;
        }
    }

    @Override
    public void onDownloadsChanged(Download download) {
        if (mAdapter2 != null) {
            try {
                // Every tracker change redraws all rows, because rows are matched by URI and can't
                // be located by position here.
                mAdapter2.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }

        // While a download runs, the list is redrawn every 3 s for 30 min (1,800,000 ms, 600
        // ticks) so the progress text updates. Only one timer exists per view; it is cleared when
        // it runs out and in onDestroyView, so the next download change starts a new one.
        if (download != null && download.state == Download.STATE_DOWNLOADING) {
            if (countDownTimer == null) {
                try {
                    countDownTimer = new CountDownTimer(30 * 60000, 3000) {

                        public void onTick(long millisUntilFinished) {
                            if (mAdapter2 != null) {
                                try {
                                    mAdapter2.notifyDataSetChanged();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        public void onFinish() {
                            // Clearing the field lets the next STATE_DOWNLOADING change start a
                            // fresh timer.
                            countDownTimer = null;
                        }
                    }.start();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The activity title can change while another fragment was shown, so it is set again on
        // every resume.
        super.onResume();
        if (content != null) {
            content.setTitle(titleList);
        }

        // Assumes the host is MainActivity; the cast throws for any other activity.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setColorToBars();
        }

        if (sharedPreferences != null) {
            // If the dark theme setting changed while this screen was away, the app is restarted
            // and the rest of onResume is skipped.
            if (MainActivity.darkTheme != sharedPreferences.getBoolean("dark_theme", false)) {
                online.calvinix.app.helper.Util.getInstance().restartApp(getActivity());
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (downloadTracker != null) {
            // Paired with removeListener in onStop, so tracker callbacks reach this fragment only
            // while it is started.
            downloadTracker.addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (downloadTracker != null) {
            downloadTracker.removeListener(this);
        }

        // A final redraw after unregistering, so rows reflect the last known state when the screen
        // returns.
        if (mAdapter2 != null) {
            try {
                mAdapter2.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    private void selectHref(String time, String plus, String deklamatorHref1, String deklamatorHref2, String autorHref1, String autorHref2,
                            String id, String url, String deklamator1, String deklamator2, String razdel, String urlrazdel, String title1, String autor1,
                            String autor2, String kratkoe, String urlimage) {
        // Packs 18 values for the player fragment under fixed keys; bookseria is always false from
        // this screen.
        Bundle args = new Bundle();
        boolean bookseria = false;

        args.putBoolean("bookseria", bookseria);
        args.putString("id", id);
        args.putString("href", url);
        args.putString("title", title1);
        args.putString("razdel", razdel);
        args.putString("urlrazdel", urlrazdel);
        args.putString("deklamator", deklamator1);
        args.putString("deklamator2", deklamator2);
        args.putString("kratkoe", kratkoe);
        args.putString("autor", autor1);
        args.putString("autor2", autor2);
        args.putString("urlimage", urlimage);
        args.putString("time", time);
        args.putString("plus", plus);
        args.putString("deklamator1Url", deklamatorHref1);
        args.putString("deklamator2Url", deklamatorHref2);
        args.putString("autor1Url", autorHref1);
        args.putString("autor2Url", autorHref2);

        // The player replaces whatever is in the main container and is tagged "playerbook", so it
        // can be found by that tag.
        final Fragment yourFragment = new AudioPlayerTestNew();
        yourFragment.setArguments(args);
        final FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager != null) {
            // commitAllowingStateLoss lets a tap commit even after the activity saved its state,
            // at the cost that this transaction can be lost if the activity is then restored.
            fragmentManager.beginTransaction().replace(R.id.fragment_first, yourFragment, "playerbook").
                    addToBackStack("booksPlayer_new").commitAllowingStateLoss();
        }
    }

    /**
     * Handles one book row for files sharing a folder URL: files under that folder go to the
     * tracker, the rest are kept and regrouped into book rows afterwards.
     */
    public class downloadAll1 extends AsyncTask<Void, String, Void> {

        public ProgressDialog progressDialog = null;
        public ArrayList<Song> songs = null;
        public ArrayList<Song> songnew = null;
        public String url = "";

        public downloadAll1(ArrayList<Song> songsList, String url) {
            // Works on copies, so songList can be replaced on the main thread while the background
            // loop runs.
            songs = new ArrayList<>(songsList);
            songnew = new ArrayList<>();
            this.url = url;
        }

        /**
         * Runs on AsyncTask's background thread; each matching file waits one second before its
         * tracker call, so a 10-file book takes at least 10 seconds.
         */
        @Override
        public Void doInBackground(Void... voids) {
            String url1;
            for (Song item : songs) {
                try {
                    url1 = item.getUrlBook();
                    if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url)) {

                        // startsWith on the folder prefix: "a/b" also matches "a/bc/1.mp3", since
                        // no "/" is appended.
                        if (url1.startsWith(url)) {

                            if (downloadTracker != null) {
                                Uri uri = null;
                                try {
                                    url1 = item.getUrlBook();
                                } catch (Exception ignored) {
                                }
                                uri = Uri.parse(url1);

                                if (uri != null) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        publishProgress(item.getTitle());
                                    } catch (Exception ignored) {
                                    }
                                    // Called from the background thread; publishProgress just
                                    // before lets the dialog name the file being processed.
                                    downloadTracker.toggleDownload(true, item.getTitle(), uri,"mp3");
                                }
                            } else {
                                // Files kept when the tracker is missing, so they stay listed.
                                songnew.add(item);
                            }
                        } else {
                            songnew.add(item);
                        }
                    } else {
                        songnew.add(item);
                    }
                } catch (Exception ignored) {
                }
            }

            return null;
        }

        /**
         * Runs on the main thread before the loop; a failed dialog leaves progressDialog null,
         * which the other callbacks check.
         */
        @Override
        public void onPreExecute() {

            try {
                progressDialog = new ProgressDialog(content);
                progressDialog.setTitle("Удаление");
                progressDialog.setMessage("Удаляю...");
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ignored) {
            }

        }

        /**
         * Runs on the main thread after the loop: dismisses the dialog, rebuilds book rows from
         * the files that remain, and picks which list to show.
         */
        @Override
        public void onPostExecute(Void result) {

            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }

            // Same grouping as in onCreateView, applied to the remaining files into a local list,
            // which then replaces the field.
            if (!songnew.isEmpty()) {
                String title1 = "";
                String title2;
                boolean addSong;

                String num;
                // Local list shadowing the field; the field is written only in the branches below.
                ArrayList<Song> songListBook = new ArrayList<>();
                for (final Song user : songnew) {
                    title2 = user.getTitle();

                    num = "";
                    try {
                        num = title2.substring(title2.lastIndexOf("(") + 1, title2.lastIndexOf("из ") + 3);
                    } catch (Exception ignored) {
                    }

                    try {
                        if (!TextUtils.isEmpty(num)) {
                            num = title2.replace(num, "").trim();
                        } else {
                            num = title2.substring(0, title2.lastIndexOf("(")).trim();
                        }
                    } catch (Exception ignored) {
                    }

                    if (title1.isEmpty() && !TextUtils.isEmpty(title2)) {
                        try {
                            num = num.replace(" )", ")");
                        } catch (Exception ignored) {
                        }
                        try {
                            songListBook.add(new Song(num, user.getUrlBook()));
                        } catch (Exception ignored) {
                        }
                    } else {
                        if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(title2) &&
                                !title2.contains(title1)) {
                            try {
                                addSong = true;
                                if (!songListBook.isEmpty()) {
                                    for (Song user1 : songListBook) {
                                        title2 = user1.getTitle();
                                        if (!num.isEmpty() && !TextUtils.isEmpty(title2) && title2.equals(num)) {
                                            addSong = false;
                                            break;
                                        }
                                    }
                                }

                                if (addSong) {
                                    try {
                                        num = num.replace(" )", ")");
                                    } catch (Exception ignored) {
                                    }
                                    songListBook.add(new Song(num, user.getUrlBook()));
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            continue;
                        }
                    }

                    title1 = num;
                }

                // No groups left: the screen falls back to file mode with the remaining files and
                // the toggle is hidden.
                if (songListBook.isEmpty()) {
                    listdownload.this.songListBook = new ArrayList<>(songListBook);
                    showbook.setVisibility(View.GONE);
                    if (mAdapter2 != null) {
                        try {
                            show = false;
                            mAdapter2.setBook(false);
                            try {
                                // songList now holds only the remaining files; the copy means the
                                // task's own list isn't shared with the adapter.
                                songList = new ArrayList<>(songnew);
                            } catch (Exception ignored) {

                            }
                            mAdapter2.setSampleGroups(songList);

                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Groups remain: stays in book mode and shows the rebuilt book rows, with
                    // songList updated for a later switch back.
                    if (mAdapter2 != null) {
                        try {
                            showbook.setText("Файлы");
                            show = true;
                            mAdapter2.setBook(true);
                            try {
                                songList = new ArrayList<>(songnew);
                            } catch (Exception ignored) {

                            }
                            listdownload.this.songListBook = new ArrayList<>(songListBook);
                            mAdapter2.setSampleGroups(listdownload.this.songListBook);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                // No files remain, so both lists are emptied and the bar holding the list controls
                // is hidden.
                try {
                    songList = new ArrayList<>();
                } catch (Exception ignored) {

                }
                try {
                    songListBook = new ArrayList<>();
                } catch (Exception ignored) {

                }
                if (mAdapter2 != null) {
                    try {
                        mAdapter2.setSampleGroups(songList);
                    } catch (Exception ignored) {
                    }
                }
                // Hidden in every empty case, so the toggle and remove-all buttons aren't offered
                // with nothing to act on.
                linearLayout.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread for each publishProgress; Arrays.toString wraps the title in
         * brackets, e.g. "[Book (3 из 10)]".
         */
        @Override
        public void onProgressUpdate(String... text) {
            if (progressDialog != null) {
                try {
                    progressDialog.setMessage("Удаляю " + Arrays.toString(text));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Handles one book row for host-prefix files, matching them by the book name and part count
     * taken from the row key instead of by URL.
     */
    public class downloadAll2 extends AsyncTask<Void, String, Void> {

        public ProgressDialog progressDialog = null;
        public ArrayList<Song> songs = null;
        public ArrayList<Song> songnew = null;
        public String title1 = "";

        /**
         * Copies the file list like downloadAll1, so later list changes don't alter the set of
         * files processed.
         */
        public downloadAll2(ArrayList<Song> songsList, String title) {
            songs = new ArrayList<>(songsList);
            songnew = new ArrayList<>();
            title1 = title;
        }

        /**
         * Splits the key into a name and a count, then sends each file whose title starts with the
         * name and contains "из " plus the count to the tracker, one second apart.
         */
        @Override
        public Void doInBackground(Void... voids) {
            try {
                String namext = "";
                String numertext = "";
                if (!TextUtils.isEmpty(title1)) {
                    try {
                        // For "Book (10)" namext is "Book " with its trailing space, which every
                        // part title of that book starts with.
                        namext = title1.substring(0, title1.lastIndexOf("("));
                    } catch (Exception ignored) {
                    }
                    try {
                        // Takes the text between the last "(" and the last character, so "Book
                        // (10)" gives "10"; a key without "(" makes both values fail and nothing
                        // matches.
                        numertext = title1.substring(title1.lastIndexOf("(") + 1, title1.length() - 1);
                    } catch (Exception ignored) {
                    }
                }

                String url1, namtit1;
                for (Song item : songs) {
                    try {
                    url1 = item.getUrlBook();
                    namtit1 = item.getTitle();
                    // Example: "Book (3 из 10)" starts with "Book " and contains "из 10", so it is
                    // processed; "Book (3 из 12)" is kept.
                    if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(title1) &&
                            downloadTracker != null && !TextUtils.isEmpty(namext) &&
                            !TextUtils.isEmpty(numertext) && !TextUtils.isEmpty(namtit1) &&
                            namtit1.startsWith(namext) && namtit1.contains("из " + numertext)) {

                        if (downloadTracker != null) {
                            Uri uri = null;
                            try {
                                url1 = item.getUrlBook();
                            } catch (Exception ignored) {
                            }
                            uri = Uri.parse(url1);

                            if (uri != null) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception ignored) {
                                }
                                try {
                                    publishProgress(item.getTitle());
                                } catch (Exception ignored) {
                                }
                                downloadTracker.toggleDownload(true, item.getTitle(), uri,"mp3");
                            }
                        }
                    } else {
                        // Every non-matching file is kept for regrouping, including all files when
                        // the key couldn't be split.
                        songnew.add(item);
                    }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        public void onPreExecute() {

            try {
                progressDialog = new ProgressDialog(content);
                progressDialog.setTitle("Удаление");
                progressDialog.setMessage("Удаляю...");
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ignored) {
            }

        }

        @Override
        public void onPostExecute(Void result) {

            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }

            // Same regrouping and mode choice as downloadAll1, except the empty-group branch sets
            // the book list to a fresh empty list.
            if (!songnew.isEmpty()) {
                String title1 = "";
                String title2;
                boolean addSong;

                String num;
                ArrayList<Song> songListBook = new ArrayList<>();
                for (final Song user : songnew) {
                    title2 = user.getTitle();

                    num = "";
                    try {
                        num = title2.substring(title2.lastIndexOf("(") + 1, title2.lastIndexOf("из ") + 3);
                    } catch (Exception ignored) {
                    }

                    try {
                        if (!TextUtils.isEmpty(num)) {
                            num = title2.replace(num, "").trim();
                        } else {
                            num = title2.substring(0, title2.lastIndexOf("(")).trim();
                        }
                    } catch (Exception ignored) {
                    }

                    if (title1.isEmpty() && !TextUtils.isEmpty(title2)) {
                        try {
                            num = num.replace(" )", ")");
                        } catch (Exception ignored) {
                        }
                        try {
                            songListBook.add(new Song(num, user.getUrlBook()));
                        } catch (Exception ignored) {
                        }
                    } else {
                        if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(title2) &&
                                !title2.contains(title1)) {
                            try {
                                addSong = true;
                                if (!songListBook.isEmpty()) {
                                    for (Song user1 : songListBook) {
                                        title2 = user1.getTitle();
                                        if (!num.isEmpty() && !TextUtils.isEmpty(title2) && title2.equals(num)) {
                                            addSong = false;
                                            break;
                                        }
                                    }
                                }

                                if (addSong) {
                                    try {
                                        num = num.replace(" )", ")");
                                    } catch (Exception ignored) {
                                    }
                                    songListBook.add(new Song(num, user.getUrlBook()));
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            continue;
                        }
                    }

                    title1 = num;
                }

                // No groups left from the remaining files, so the screen returns to file mode and
                // the toggle is hidden.
                if (songListBook.isEmpty()) {
                    showbook.setVisibility(View.GONE);
                    if (mAdapter2 != null) {
                        try {
                            show = false;
                            mAdapter2.setBook(false);
                            try {
                                songList = new ArrayList<>(songnew);
                            } catch (Exception ignored) {

                            }
                            try {
                                listdownload.this.songListBook = new ArrayList<>();
                            } catch (Exception ignored) {

                            }
                            mAdapter2.setSampleGroups(songList);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    if (mAdapter2 != null) {
                        try {
                            showbook.setText("Файлы");
                            show = true;
                            mAdapter2.setBook(true);
                            try {
                                songList = new ArrayList<>(songnew);
                            } catch (Exception ignored) {

                            }
                            try {
                                listdownload.this.songListBook = new ArrayList<>(songListBook);
                            } catch (Exception ignored) {

                            }
                            mAdapter2.setSampleGroups(listdownload.this.songListBook);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                // songnew is empty here, so songList becomes empty as well, and the lists change
                // only when the adapter exists.
                if (mAdapter2 != null) {
                    try {
                        songList = new ArrayList<>(songnew);
                    } catch (Exception ignored) {

                    }

                    try {
                        songListBook = new ArrayList<>();
                    } catch (Exception ignored) {

                    }

                    try {
                        mAdapter2.setSampleGroups(songList);
                    } catch (Exception ignored) {
                    }
                }
                // Hides the control bar even when the adapter was missing and the lists were left
                // as they were.
                linearLayout.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(String... text) {
            if (progressDialog != null) {
                try {
                    progressDialog.setMessage("Удаляю " + Arrays.toString(text));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Passes every file in the list to the tracker, used by the remove-all button, and then
     * empties the screen.
     */
    public class downloadAll extends AsyncTask<Void, String, Void> {

        public ProgressDialog progressDialog = null;
        public ArrayList<Song> songs = null;

        /**
         * Snapshot of the files at the moment the task is created, taken on the main thread.
         */
        public downloadAll(ArrayList<Song> songsList) {
            songs = new ArrayList<>(songsList);
        }

        /**
         * Unlike the per-book tasks, files aren't filtered; each one is sent with a one-second
         * wait, so 20 files take at least 20 seconds.
         */
        @Override
        public Void doInBackground(Void... voids) {
            String url;
            for (Song item : songs) {
                try {
                    url = "";
                    try {
                        url = item.getUrlBook();
                    } catch (Exception ignored) {
                    }
                    // Uri.parse doesn't return null for a non-null string, so the check mainly
                    // reflects the tracker test.
                    Uri uri = Uri.parse(url);
                    if (uri != null && downloadTracker != null) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }
                        try {
                            publishProgress(item.getTitle());
                        } catch (Exception ignored) {
                        }
                        downloadTracker.toggleDownload(true, item.getTitle(), uri,"mp3");
                    }
                } catch (Exception ignored) {
                }
            }

            return null;
        }

        @Override
        public void onPreExecute() {

            try {
                progressDialog = new ProgressDialog(content);
                progressDialog.setTitle("Удаление");
                progressDialog.setMessage("Удаляю...");
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ignored) {
            }

        }

        /**
         * Clears songList in place; since the adapter holds the same list reference, its rows go
         * too, and setSampleGroups redraws them.
         */
        @Override
        public void onPostExecute(Void result) {

            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }

            if (mAdapter2 != null) {
                if (songList.size() > 0) {
                    // songListBook is left as it was; the hidden control bar keeps the toggle out
                    // of reach.
                    songList.clear();
                }
                try {
                    mAdapter2.setSampleGroups(songList);
                } catch (Exception ignored) {
                }
            }
            // Runs even without an adapter, so the controls are hidden once everything was passed
            // to the tracker.
            linearLayout.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(String... text) {
            if (progressDialog != null) {
                try {
                    progressDialog.setMessage("Удаляю " + Arrays.toString(text));
                } catch (Exception ignored) {
                }
            }
        }
    }
}
