/*
 * Shows a paged list of books sorted by popularity. The list comes from HTML pages that the inner
 * AsyncTask fetches and parses with Jsoup into parallel string lists, which become RecyclerItem
 * rows shown by RecyclerAdapterBooks in a grid or a vertical list. onCreateView sets the base
 * query, builds the adapter and starts page 1. The load-more callback raises currentPage, appends
 * a null placeholder row and starts another task, and onPostExecute swaps the placeholder for the
 * new rows. The fragment and its task share listItems, page, currentPage, onepage, error and http.
 * The layout toggle writes the shared Apps.change flag and detaches and reattaches the fragment,
 * so onCreateView runs again and reuses the rows it already holds.
 */
package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.ConnectionShutdownException;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.adapter.RecyclerAdapterBooks;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.helper.Util;
import online.calvinix.app.utils.Apps;

import org.jetbrains.annotations.NotNull;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fields are public and live as long as the fragment object, not its view, so they survive the
 * detach/attach that rebuilds the view when the layout mode changes.
 */
public class ListTopBooks extends Fragment {
    /**
     * RecyclerView whose layout manager is replaced on rotation and on each view rebuild,
     * depending on change and the column preferences.
     */
    public RecyclerView listRazdel;
    public RecyclerAdapterBooks mAdapter2;
    /**
     * Base request URL; onCreateView sets it, and doInBackground may prefix the site root and
     * appends page and user parameters to a copy.
     */
    public String http;
    /**
     * Message for the current fetch; doInBackground clears it at the start and sets it on failure,
     * and onPostExecute shows it as a toast when it is non-empty.
     */
    public String error = "";
    public AppCompatSpinner spinner = null;
    public FragmentManager fragmentManager;
    public FragmentActivity content;
    /**
     * Rows collected over all loaded pages; a null entry is the loading placeholder added by the
     * load-more callback. Because it is final and kept across view rebuilds, onCreateView shows
     * these rows again instead of fetching.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Stays null until the first page's pager is parsed. The load-more check reads it only after
     * page > 1, and page is raised above 1 only in the branch that also sets onepage to false.
     */
    public Boolean onepage;
    /**
     * The most recent task. Refresh cancels it with cancel(false), so a running background step
     * still finishes, but AsyncTask then calls onCancelled instead of onPostExecute and its rows
     * are not appended.
     */
    private AsyncTaskHelper fetchTask;
    public SwipeRefreshLayout swipeRefreshLayout = null;
    public TextView numberProgressBar = null;
    public RelativeLayout gifImageView = null;
    /**
     * Total page count read from the pager when page 1 is fetched; 1 means no further pages are
     * requested.
     */
    public int page = 1;
    /**
     * Page the latest request asked for; it starts at 1 and is stepped back when a later page
     * brings no books.
     */
    public int currentPage = 1;
    /**
     * Spinner entries, filled once; a rebuilt view finds the list non-empty and does not add the
     * two entries again.
     */
    public ArrayList<String> arrayListSort = new ArrayList<>();
    /**
     * true means a vertical list and false a grid; it copies the shared Apps.change before each
     * layout decision.
     */
    public boolean change = false;
    /**
     * The change_view item saved from the menu so the toggle handler can swap its icon.
     */
    public MenuItem menuItem = null;


    /**
     * Default shared preferences, set in onCreateView only when the activity is present; later
     * code checks it for null.
     */
    public SharedPreferences pm;

    // Makes site-relative links absolute
    private String changeUrl(String link) {
        String links1;
        String links2;
        // Trimming first keeps leading spaces from defeating the startsWith checks below.
        links1 = link.trim();
        // Absolute links are only trimmed. A link beginning with a single "/" gets the site root
        // put in front of it, a link beginning with "//" gets "https:", and anything else is
        // returned trimmed as it is.
        if (links1.startsWith("http")) {
        } else if (links1.startsWith("/") && !links1.startsWith("//")) {
            links2 = "https://pda.izib.uk";
            links1 = links2 + links1;
        } else if (links1.startsWith("//")) {
            links2 = "https:";
            links1 = links2 + links1;
        }

        return links1;
    }

    /**
     * On rotation, only grid mode recomputes the column count. The preference is stored as a
     * string; a value of -1, or automatic detection (on by default), uses a count derived from the
     * screen width. Otherwise the stored number is used, for example "3" with detection off gives
     * 3 columns. Without preferences or an activity, 2 columns are used.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        try {
            // Reads the shared flag so a mode switched elsewhere in the app decides which layout
            // applies here.
            change = Apps.change;
        } catch (Exception e) {
        }
        if (!change) {
            int columns = 2;
            if (pm != null && getActivity() != null) {
                String columnStr = pm.getString("grid_columns", "-1");
                assert columnStr != null;
                columns = Integer.parseInt(columnStr);
                if (columns == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                if (getActivity() != null) {
                    columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            }
            // The try covers a configuration change that arrives before listRazdel has been looked
            // up in onCreateView.
            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            } catch (Exception e) {
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registers for the options menu, without which onCreateOptionsMenu and onOptionsItemSelected
     * are not called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Shows the report and feedbook items and hides the others, including change_view. It keeps
     * the change_view item and gives it the icon of the mode a tap would switch to: the grid icon
     * while in list mode and the list icon while in grid mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(false);
        try {
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception e) {
        }
        if (menuItem != null) {
            if (change) {
                try {
                    menuItem.setIcon(R.drawable.ic_grid);
                } catch (Exception e) {
                }
            } else {
                try {
                    menuItem.setIcon(R.drawable.ic_list);
                } catch (Exception e) {
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Rebuilt on first show and on every detach/attach from the layout toggle. It resets the base
     * URL, wires refresh, spinner, layout and adapter, then either fetches page 1 when no rows are
     * held or shows the held rows with the loading views hidden.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_new_books, container, false);

        // The base already carries a query string, which is why doInBackground can add its page
        // and user parameters with "&".
        http = "https://pda.izib.uk?sort_pop=1";

        if (getActivity() == null) {
            content = null;
        } else {
            content = getActivity();
            if (content != null) {
                pm = PreferenceManager.getDefaultSharedPreferences(content);
                content.setTitle(content.getString(R.string.book_raiting));
            }
        }

        spinner = view.findViewById(R.id.list_raiting_change);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);

        // A pull-to-refresh shows the loading views again, clears all rows and resets both
        // counters to 1. That reset is what makes doInBackground read the pager again, since it
        // only does so when currentPage and page are both 1. The old task is cancelled so its late
        // result cannot be appended to the fresh list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            RelativeLayout gifImageView1 = gifImageView;
            if (gifImageView1 != null) {
                if (gifImageView1.getVisibility() == View.GONE) {
                    gifImageView1.setVisibility(View.VISIBLE);
                }
            }
            TextView textView = numberProgressBar;
            if (textView != null) {
                if (textView.getVisibility() == View.GONE) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
            try {
                if (!listItems.isEmpty()) {
                    listItems.clear();
                }
            } catch (Exception e) {
            }
            page = 1;
            currentPage = 1;
            if (fetchTask != null) {
                fetchTask.cancel(false);
            }
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        });


        // Both branches set the same adapter; only the empty case adds the two sort entries, so
        // rebuilds never add them twice.
        if (arrayListSort.size() > 0) {
            if (content != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(content, R.layout.spinner_item_speed, arrayListSort);
                spinner.setAdapter(adapter);
            }
        } else {
            arrayListSort.add("По популярности");
            arrayListSort.add("По дате");
            if (content != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(content, R.layout.spinner_item_speed, arrayListSort);
                spinner.setAdapter(adapter);
            }
        }
        try {
            // Position 0 is this popularity view, so selecting it is a no-op.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing position 1 replaces the fragment in R.id.fragment_first with
                    // ListNewBooks. fragmentManager is assigned further down in this method, and
                    // the listener only fires after the view is laid out.
                    if (position > 0) {
                        if (position == 1) {
                            ListNewBooks listNewBooks = new ListNewBooks();
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, listNewBooks).commitAllowingStateLoss();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
        }


        numberProgressBar = view.findViewById(R.id.progressBarJurnal);
        gifImageView = view.findViewById(R.id.animeListnewbook);
        listRazdel = view.findViewById(R.id.detail_razdel_new);
        assert content != null;
        // The fragment manager comes from the host activity and is used both by the spinner switch
        // and by the adapter.
        fragmentManager = content.getSupportFragmentManager();

        try {
            change = Apps.change;
        } catch (Exception e) {
        }
        // Same column rule as onConfigurationChanged: grid when change is false, with the stored
        // or width-derived column count, otherwise a vertical LinearLayoutManager.
        if (!change) {
            int columns = 2;
            if (pm != null) {
                String columnStr = pm.getString("grid_columns", "-1");
                assert columnStr != null;
                columns = Integer.parseInt(columnStr);
                if (columns == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(mLayoutManager);
        }

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        listRazdel.setHasFixedSize(true);
        TextView textViewTop3 = view.findViewById(R.id.textViewTop3);
        // Tapping the label opens the sort spinner's dropdown.
        textViewTop3.setOnClickListener(v -> {
            try {
                spinner.performClick();
            } catch (Exception e) {
            }
        });
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content, fragmentManager);
        // Asks for the next page only once page 1 has produced rows and pages remain. For example,
        // with page 5 and currentPage 1, currentPage becomes 2, a null placeholder row is appended
        // and shown, and the new task requests "&p=2". Once currentPage reaches 5, no further
        // request is made.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if (currentPage < page && page > 1 && !onepage) {
                    currentPage = currentPage + 1;
                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    fetchTask = new AsyncTaskHelper();
                    fetchTask.execute();
                }
            }

        });
        listRazdel.setAdapter(mAdapter2);
        try {
            mAdapter2.setChange(change);
        } catch (Exception e) {
        }
        // An empty list means a first show or a refresh-free start, so page 1 is fetched.
        // Otherwise the view is being rebuilt and the held rows are shown again without any
        // network call.
        if (listItems.size() == 0) {
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        } else {
            if (content != null) {
                content.setTitle(content.getString(R.string.book_raiting));
            }
            try {
                RelativeLayout gifImageView1 = gifImageView;
                if (gifImageView1 != null) {
                    if (gifImageView1.getVisibility() == View.VISIBLE) {
                        gifImageView1.setVisibility(View.GONE);
                    }
                }
                TextView textView = numberProgressBar;
                if (textView != null) {
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
            if (listItems.size() > 0) {
                mAdapter2.setSample(listItems);
            }
        }

        if (!TextUtils.isEmpty(http)) {
            try {
                String httpLink = http;
            } catch (Exception e) {
            }
        }
        return view;
    }

    /**
     * Flips the mode flag in the fragment, in Apps.change and in the "changeview" preference, then
     * detaches and reattaches this fragment so onCreateView runs again and chooses the layout
     * manager from the new value. Rows are kept in listItems, so nothing is fetched again. For
     * example, in grid mode (change false) a tap sets change to true, rebuilds the view with a
     * vertical list and sets the menu icon to ic_grid.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change_view) {
            try {
                change = Apps.change;
            } catch (Exception e) {
            }
            if (!change) {
                change = true;
                try {
                    Apps.change = true;
                } catch (Exception e) {
                }
                if (pm != null) {
                    try {
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception e) {
                    }
                }
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // On Android O and above, reordering is turned off for this transaction so the
                    // detach and attach run as written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ft.setReorderingAllowed(false);
                    }
                    ft.detach(ListTopBooks.this).attach(ListTopBooks.this).commit();
                } catch (Exception e) {
                }
            } else {
                change = false;
                try {
                    Apps.change = false;
                } catch (Exception e) {
                }
                if (pm != null) {
                    try {
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception e) {
                    }
                }
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ft.setReorderingAllowed(false);
                    }
                    ft.detach(ListTopBooks.this).attach(ListTopBooks.this).commit();
                } catch (Exception e) {
                }
            }
            if (menuItem != null) {
                if (change) {
                    try {
                        menuItem.setIcon(R.drawable.ic_grid);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        menuItem.setIcon(R.drawable.ic_list);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Other menu items are left to the default handling, and its result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On each return to the screen, the title and bar colours are reapplied. If the dark_theme
     * preference no longer matches MainActivity.darkTheme, the app is restarted so the theme
     * changed elsewhere takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (content != null) {
            content.setTitle(content.getString(R.string.book_raiting));
        }
        // The cast assumes the host activity is a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setColorToBars();
        }
        if (pm != null) {
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
                Util.getInstance().restartApp(getActivity());
            }
        }
    }

    /**
     * Fetches and parses one page. As an inner class it reads and writes the fragment's http,
     * page, currentPage, onepage, error and listItems. Each field of a book goes into its own
     * list, and a missing field adds "" instead of being skipped. This keeps the lists aligned by
     * index, so onPostExecute builds item i from position i of every list. A new instance is
     * needed per fetch, because an AsyncTask can be executed only once.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {
        public final ArrayList<String> arrayHrev = new ArrayList<>();
        public final ArrayList<String> arrayTitle = new ArrayList<>();
        public final ArrayList<String> arrayHrefImage = new ArrayList<>();
        public final ArrayList<String> arrayAutor = new ArrayList<>();
        public final ArrayList<String> arrayAutorHref = new ArrayList<>();
        public final ArrayList<String> arrayAutor2 = new ArrayList<>();
        public final ArrayList<String> arrayAutor2Href = new ArrayList<>();
        public final ArrayList<String> arrayDeklamator = new ArrayList<>();
        public final ArrayList<String> arrayDeklamator2 = new ArrayList<>();
        public final ArrayList<String> arrayDeklamatorHref = new ArrayList<>();
        public final ArrayList<String> arrayDeklamator2Href = new ArrayList<>();
        public final ArrayList<String> arrayId = new ArrayList<>();
        public final ArrayList<String> arrayTime = new ArrayList<>();
        public final ArrayList<String> arrayHrefRazdel = new ArrayList<>();
        public final ArrayList<String> arrayRazdel = new ArrayList<>();
        public final ArrayList<String> arrayHrefRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayPlus = new ArrayList<>();
        public final ArrayList<String> arrayOpis = new ArrayList<>();
        public final ArrayList<String> arrayMinus = new ArrayList<>();
        /**
         * Created with the activity held when the task is built; every request of this task goes
         * through its get method.
         */
        public final Navigator nav = Navigator.getInstance(content);
        /**
         * Body of the parsed page, kept null when parsing fails so the branch below reports a
         * network error.
         */
        public Element link = null;

        /**
         * Private, so only the fragment creates tasks.
         */
        private AsyncTaskHelper() {
        }

        /**
         * Runs off the main thread and reports problems through error instead of throwing. The
         * returned list is the image list, but onPostExecute reads all lists from the task's
         * fields directly.
         */
        @Override
        public ArrayList<String> doInBackground(String... sUrl) {
            // Clears the last run's message so an earlier failure is not shown again.
            error = "";
            if (http.startsWith("/")) {
                http = "https://pda.izib.uk" + http;
            }
            String slink = http.trim();
            String user_id = "";
            try {
                user_id = Apps.USERID;
            } catch (Exception e) {
            }
            // The page parameter is added only after the first page, for example "&p=3" when
            // currentPage is 3 and page is 5.
            if (currentPage > 1 && page > 1 && currentPage <= page) {
                slink = slink + "&p=" + currentPage;
            }
            // A user id is appended only when it has more than 5 characters; a shorter or empty id
            // is left out.
            if (!TextUtils.isEmpty(user_id) && user_id.length() > 5) {
                slink = slink + "&user_id=" + user_id;
            }

            try {
                // A null or empty response counts as a network error, and no parsing is attempted.
                String html = nav.get(slink);
                if (html == null || html.isEmpty()) {
                    assert content != null;
                    error = content.getResources().getString(R.string.error_inte);
                } else {
                    try {
                        link = Jsoup.parse(html).body();
                    } catch (Exception e) {
                    }
                    if (link != null) {
                        // The page count is read only with the first page
                        if (currentPage == 1 && page == 1) {
                            try {
                                // The last link in the pager block holds the total count: trimmed
                                // text "12" gives page 12 and onepage false. A missing block, a
                                // missing link, empty text or text that is not a number (parseInt
                                // throws) all end with onepage true and page 1.
                                Element pg = link.select("div#books_list__pn").first();
                                if (pg != null) {
                                    Element pageparse = pg.select("div._8a09a3").first();
                                    assert pageparse != null;
                                    Elements tempElements1 = pageparse.select("a");
                                    assert tempElements1 != null;
                                    Element last_page_link = tempElements1.last();
                                    if (last_page_link != null) {
                                        String stext = last_page_link.text();
                                        if (stext != null && !stext.isEmpty()) {
                                            onepage = false;
                                            stext = stext.trim();
                                            page = Integer.parseInt(stext);
                                        } else {
                                            onepage = true;
                                            page = 1;
                                        }
                                    } else {
                                        onepage = true;
                                        page = 1;
                                    }
                                } else {
                                    onepage = true;
                                    page = 1;
                                }
                            } catch (Exception e) {
                                onepage = true;
                                page = 1;
                            }
                        }
                        Elements div = null;

                        // Book blocks are looked up under one class first and under the second
                        // class when the first finds nothing or the lookup throws.
                        try {
                            div = link.select("div#books_list").first().select("div._aab9b7");
                        } catch (Exception e) {
                        }
                        if (div != null) {
                            try {
                                if (div.isEmpty()) {
                                    try {
                                        div = link.select("div#books_list").first().select("div._ccb9b7");
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                div = link.select("div#books_list").first().select("div._ccb9b7");
                            } catch (Exception e) {
                            }
                        }
                        try {
                            // If both lookups failed, div is null, the loop throws and the catch
                            // below reports that no books were found.
                            for (Element element : div) {
                                String idsAll = "";
                                Elements text = element.select("div._3dc935 > a");
                                try {
                                    Element t = text.first();
                                    arrayTitle.add(t.text());
                                } catch (Exception e) {
                                    arrayTitle.add("");
                                }
                                // Book id, taken in order from the block's id, then from the inner
                                // description div's id with "_desc" removed (for example
                                // "b42_desc" gives "b42"), and otherwise "".
                                try {
                                    idsAll = element.attr("id");
                                } catch (Exception e) {
                                }
                                try {
                                    if (!TextUtils.isEmpty(idsAll)) {
                                        arrayId.add(idsAll);
                                    } else {
                                        Element t;
                                        try {
                                            t = element.selectFirst("div._3dc935 > div");
                                        } catch (Exception e) {
                                            t = null;
                                        }
                                        if (t != null) {
                                            String idw = "";
                                            try {
                                                idw = t.attr("id");
                                            } catch (Exception e) {
                                            }
                                            try {
                                                if (!TextUtils.isEmpty(idw)) {
                                                    idw = idw.replace("_desc", "");
                                                    arrayId.add(idw);
                                                    idsAll = idw;
                                                } else {
                                                    arrayId.add("");
                                                }
                                            } catch (Exception e) {
                                                arrayId.add("");
                                            }
                                        } else {
                                            arrayId.add("");
                                        }
                                    }
                                } catch (Exception e) {
                                    arrayId.add("");
                                }
                                try {
                                    String lnk = element.select("a._bce453").first().attr("href");
                                    if (lnk != null && !lnk.isEmpty()) {
                                        arrayHrev.add(changeUrl(lnk));
                                        // When no id was found yet, the link with its slashes
                                        // removed replaces the "" just added for this book, for
                                        // example "/book/42" gives "book42".
                                        if (TextUtils.isEmpty(idsAll)) {
                                            try {
                                                idsAll = lnk.replace("/", "");
                                            } catch (Exception e) {
                                            }
                                            try {
                                                if (!TextUtils.isEmpty(idsAll)) {
                                                    arrayId.set(arrayId.size() - 1, idsAll);
                                                } else {
                                                    arrayId.set(arrayId.size() - 1, idsAll);
                                                }
                                            } catch (Exception e) {
                                                arrayId.set(arrayId.size() - 1, idsAll);
                                            }
                                        }
                                    } else {
                                        arrayHrev.add("");
                                    }
                                } catch (Exception e) {
                                    try {
                                        arrayHrev.add("");
                                    } catch (Exception ex) {
                                    }
                                }
                                // A missing src gives "" from attr, which is stored as "".
                                try {
                                    String hrefImage = "";
                                    hrefImage = element.select("img").attr("src");
                                    try {
                                        if (!TextUtils.isEmpty(hrefImage)) {
                                            arrayHrefImage.add(changeUrl(hrefImage));
                                        } else {
                                            arrayHrefImage.add("");
                                        }
                                    } catch (Exception el) {
                                        arrayHrefImage.add("");
                                    }
                                } catch (Exception e) {
                                    try {
                                        arrayHrefImage.add("");
                                    } catch (Exception ex) {
                                    }
                                }
                                // The first link inside the last matching block fills arrayRazdel1
                                // and arrayHrefRazdel1. Any missing part falls into the catch,
                                // which stores "" in both.
                                try {
                                    Elements div3 = element.select("div._680f12");
                                    Element div4 = div3.last();
                                    Element a = div4.select("a").first();
                                    arrayHrefRazdel1.add(changeUrl(a.attr("href")));
                                    arrayRazdel1.add(a.text());
                                } catch (Exception e) {
                                    try {
                                        arrayHrefRazdel1.add("");
                                        arrayRazdel1.add("");
                                    } catch (Exception ex) {
                                    }
                                }
                                String serialBook = "";
                                String serialBookHref = "";
                                String autorBook = "";
                                String autorBookHref = "";
                                String readerBook = "";
                                String readerBookHref = "";
                                // Each link's href decides its role. The series test runs first,
                                // so an href matching more than one word counts as a series, and a
                                // later link of the same role replaces an earlier one. The
                                // second-author and second-reader lists always get "".
                                try {
                                    Elements a = element.select("div._eeab32 > a");
                                    if (a != null && !a.isEmpty()) {
                                        // Links are told apart by their path: series, author, reader
                                        for (Element g : a) {
                                            String itemprop = "";
                                            try {
                                                itemprop = g.attr("href");
                                            } catch (Exception e) {
                                            }
                                            try {
                                                if (!TextUtils.isEmpty(itemprop) && itemprop.contains("seri")) {
                                                    serialBookHref = changeUrl(itemprop);
                                                    serialBook = g.text();
                                                    continue;
                                                }
                                                if (!TextUtils.isEmpty(itemprop) && itemprop.contains("auth")) {
                                                    autorBookHref = changeUrl(itemprop);
                                                    autorBook = g.text();
                                                    continue;
                                                }
                                                if (!TextUtils.isEmpty(itemprop) && itemprop.contains("read")) {
                                                    readerBookHref = changeUrl(itemprop);
                                                    readerBook = g.text();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        arrayAutor.add(autorBook);
                                        arrayAutorHref.add(autorBookHref);
                                        arrayAutor2.add("");
                                        arrayAutor2Href.add("");
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                        arrayDeklamator.add(readerBook);
                                        arrayDeklamatorHref.add(readerBookHref);
                                        arrayHrefRazdel.add(serialBookHref);
                                        arrayRazdel.add(serialBook);
                                    } else {
                                        arrayAutor.add("");
                                        arrayAutorHref.add("");
                                        arrayAutor2.add("");
                                        arrayAutor2Href.add("");
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                        arrayDeklamator.add("");
                                        arrayDeklamatorHref.add("");
                                        arrayHrefRazdel.add("");
                                        arrayRazdel.add("");
                                    }
                                } catch (Exception e) {
                                    try {
                                        arrayAutor.add("");
                                        arrayAutorHref.add("");
                                        arrayAutor2.add("");
                                        arrayAutor2Href.add("");
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                        arrayDeklamator.add("");
                                        arrayDeklamatorHref.add("");
                                        arrayHrefRazdel.add("");
                                        arrayRazdel.add("");
                                    } catch (Exception ex) {
                                    }
                                }

                                // Duration text is turned into h:mm:ss form. For example "(2 ч. 15
                                // мин.)" loses its brackets and spaces to give "2ч.15мин.", which
                                // becomes "2:15", and ":00" is then added to give "2:15:00". A
                                // minutes-only "(45 мин.)" gives "45:00".
                                try {
                                    String dur = element.select("span._08dd3a").first().text();
                                    if (!TextUtils.isEmpty(dur)) {
                                        try {
                                            dur = dur.replace("(", "").replace(")", "");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            dur = dur.replace(" ", "").replace("ч.", ":").replace("мин.", "");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(dur)) {
                                                dur = dur.trim();
                                                arrayTime.add(dur + ":00");
                                            } else {
                                                arrayTime.add("");
                                            }
                                        } catch (Exception e) {
                                            arrayTime.add("");
                                        }
                                    } else {
                                        arrayTime.add("");
                                    }
                                } catch (Exception e) {
                                    try {
                                        arrayTime.add("");
                                    } catch (Exception ex) {
                                    }
                                }
                                // The description is the element with id equal to the book id plus
                                // "_desc" inside this block, so it can only be found when an id
                                // was found above.
                                try {
                                    if (!TextUtils.isEmpty(idsAll)) {
                                        Element opisElem = null;
                                        try {
                                            opisElem = element.selectFirst("div#" + idsAll + "_desc");
                                        } catch (Exception e) {
                                        }
                                        if (opisElem != null) {
                                            boolean opisBool = false;
                                            try {
                                                opisBool = opisElem.hasText();
                                            } catch (Exception e) {
                                            }
                                            if (opisBool) {
                                                try {
                                                    String opisStr = opisElem.text();
                                                    arrayOpis.add(opisStr);
                                                } catch (Exception e) {
                                                    arrayOpis.add("");
                                                }
                                            } else {
                                                arrayOpis.add("");
                                            }
                                        } else {
                                            arrayOpis.add("");
                                        }
                                    } else {
                                        arrayOpis.add("");
                                    }
                                } catch (Exception e) {
                                    arrayOpis.add("");
                                }
                                // Likes count; a missing element and a text of "0" are both stored
                                // as "".
                                String dcount = "";
                                try {
                                    Element likesElem = element.selectFirst("[data-type=likes]");
                                    if (likesElem != null && likesElem.hasText()) {
                                        dcount = likesElem.text();
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    // Since && binds tighter than ||, this is true for an empty
                                    // count or for "0", so "0" and "" become "" while "7" stays
                                    // "7".
                                    if (!TextUtils.isEmpty(dcount) && dcount.equals("0") || TextUtils.isEmpty(dcount)) {
                                        dcount = "";
                                    }
                                    arrayPlus.add(dcount);
                                } catch (Exception e) {
                                    arrayPlus.add("");
                                }

                                // Dislikes use the same rule as likes: "0" or missing becomes "".
                                String dcount2 = "";
                                try {
                                    Element likesElem = element.selectFirst("[data-type=dislikes]");
                                    if (likesElem != null && likesElem.hasText()) {
                                        dcount2 = likesElem.text();
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    if (!TextUtils.isEmpty(dcount2) && dcount2.equals("0") || TextUtils.isEmpty(dcount2)) {
                                        dcount2 = "";
                                    }
                                    arrayMinus.add(dcount2);
                                } catch (Exception e) {
                                    arrayMinus.add("");
                                }
                            }

                        } catch (Exception e) {
                            assert content != null;
                            error = content.getResources().getString(R.string.no_new_book);
                        }
                    } else {
                        assert content != null;
                        error = content.getResources().getString(R.string.error_inte);
                    }
                }
            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException |
                     ConnectionShutdownException e) {
                assert content != null;
                error = content.getResources().getString(R.string.error_inte);
            } catch (Exception e) {
                assert content != null;
                error = content.getResources().getString(R.string.error_crach);
            }
            return arrayHrefImage;
        }

        /**
         * Runs on the main thread. It stops the refresh animation, hides the loading views, shows
         * any error, and then handles one of three cases: a later page with books, a first page
         * with books, or no books at all.
         */
        @Override
        public void onPostExecute(ArrayList<String> result) {
            if (swipeRefreshLayout != null) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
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
            // The red background, white text and centering are inside a try because
            // toast.getView() can return null, in which case the toast is shown without styling.
            if (error != null && !error.isEmpty()) {
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity((Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL), 0, 0);
                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View v1 = toast.getView();
                    if (v != null && v1 != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        v1.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }
                toast.show();
            }
            // A later page with books appends its rows behind the rows already shown.
            if (currentPage > 1 && arrayTitle.size() > 0) {
                // Drops the loading placeholder added for the next page
                if (listItems.size() > 0) {
                    listItems.remove(listItems.size() - 1);
                }
                // A book whose lists are shorter than arrayTitle throws IndexOutOfBoundsException
                // and is skipped alone.
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayRazdel1.get(i), arrayHrefRazdel1.get(i), arrayPlus.get(i), arrayMinus.get(i), arrayTime.get(i), arrayAutorHref.get(i), arrayAutor2Href.get(i), arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i), arrayId.get(i), arrayRazdel.get(i), arrayHrefRazdel.get(i), arrayAutor.get(i), arrayAutor2.get(i), arrayOpis.get(i), arrayDeklamator.get(i), arrayDeklamator2.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayTitle.get(i)));
                    } catch (Exception ex) {
                    }
                }
                RecyclerAdapterBooks rr = mAdapter2;
                rr.setLoaded();
                try {
                    RecyclerAdapterBooks rrr = mAdapter2;
                    rrr.setChange(change);
                } catch (Exception ed) {
                }
                try {
                    RecyclerAdapterBooks r1 = mAdapter2;
                    r1.setSample(listItems);
                } catch (Exception e) {
                }
            } else {
                // First page or a refresh: listItems has no placeholder here, because refresh
                // clears it and the load-more callback does not add one for page 1.
                if (arrayTitle.size() > 0) {
                    mAdapter2.setLoaded();
                    for (int i = 0; i < arrayTitle.size(); i++) {
                        try {
                            listItems.add(new RecyclerItem(arrayRazdel1.get(i), arrayHrefRazdel1.get(i), arrayPlus.get(i), arrayMinus.get(i), arrayTime.get(i), arrayAutorHref.get(i), arrayAutor2Href.get(i), arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i), arrayId.get(i), arrayRazdel.get(i), arrayHrefRazdel.get(i), arrayAutor.get(i), arrayAutor2.get(i), arrayOpis.get(i), arrayDeklamator.get(i), arrayDeklamator2.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayTitle.get(i)));
                        } catch (Exception ex) {
                        }
                    }
                    try {
                        RecyclerAdapterBooks rr = mAdapter2;
                        rr.setSample(listItems);
                    } catch (Exception e) {
                    }
                    try {
                        RecyclerAdapterBooks rrr = mAdapter2;
                        rrr.setChange(change);
                    } catch (Exception ed) {
                    }
                } else {
                    // Records whether the error toast above already ran, so a second toast is not
                    // stacked on top of it.
                    boolean shown = error != null && !error.isEmpty();
                    // On a later page, the placeholder is removed only if it is still the last
                    // row. currentPage is stepped back so the next scroll asks for the same page
                    // again, for example 3 fails and currentPage returns to 2.
                    if (currentPage > 1) {
                        if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                            listItems.remove(listItems.size() - 1);
                        }
                        currentPage = currentPage - 1;
                        try {
                            mAdapter2.setLoaded();
                            mAdapter2.setSample(listItems);
                        } catch (Exception e) {
                        }
                    }
                    // With no books parsed, the network message is shown, unless the toast above
                    // has already shown another error for this run.
                    if (content != null && !shown) {
                        error = content.getResources().getString(R.string.error_inte);
                    }
                    Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                    toast.setGravity((Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL), 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View v1 = toast.getView();
                        if (v != null && v1 != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }
                            v1.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception e) {
                    }
                    if (!shown) toast.show();
                }
            }
        }
    }
}
