/*
 * Shows the results of a site search as a list or grid of book cards, fetched page by page in the
 * background. onCreateView reads the search URL and title from the arguments, picks a layout from
 * the shared Apps.change flag and starts the first fetch; the adapter's load-more callback starts
 * one fetch per further page. Each AsyncTaskHelper downloads one page through Navigator, parses it
 * with Jsoup into parallel string lists, and onPostExecute zips those lists by index into
 * RecyclerItem objects appended to listItems. The fragment and its tasks share page, currentPage,
 * onepage, error, http and listItems. The first fetch must run with page and currentPage both at
 * 1, because only that fetch reads the total page count that later fetches depend on.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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
import org.jsoup.nodes.Node;

/**
 * Fields are public and shared with the inner task: doInBackground writes page, onepage, error and
 * http on the worker thread, and onPostExecute and the UI callbacks read them on the main thread.
 */
public class searchFragment extends Fragment {
    public RelativeLayout gifImageView;
    public TextView numberProgressBar;
    public RecyclerView listRazdel;
    public FragmentActivity content;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Total number of result pages, read from the pager on the first fetch; it stays 1 when the
     * pager is missing or unreadable, which also stops load-more.
     */
    public int page = 1;
    /**
     * Page being fetched or last fetched. Load-more raises it by one, an empty later page lowers
     * it again, and refresh resets it to 1.
     */
    public int currentPage = 1;
    /**
     * Set on the worker thread and read in onPostExecute to pick the toast text. Each fetch resets
     * it to "" first, so an old failure is not shown again.
     */
    public String error = "";
    public String title;
    /**
     * Search URL from the "href" argument. doInBackground rewrites it in place to an absolute URL,
     * so later pages start from the prefixed value and are not prefixed twice.
     */
    public String http;
    public RecyclerAdapterBooks mAdapter2;
    public SharedPreferences preferences;
    /**
     * Items of all pages loaded so far, kept across view recreation. A trailing null entry marks a
     * page fetch in progress; onPostExecute removes it before appending or when the page comes
     * back empty.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Stays null until the first fetch has parsed the pager; true means only one page is known,
     * which blocks load-more.
     */
    public Boolean onepage;
    /**
     * Most recent task. Each AsyncTask instance executes only once, so every fetch creates a new
     * one here.
     */
    private AsyncTaskHelper fetchTask;
    /**
     * Layout mode: true gives a vertical list, false a grid. It copies the static Apps.change,
     * which is read again in each callback so a toggle made elsewhere applies.
     */
    public boolean change = false;
    /**
     * The change_view menu item, kept so a layout toggle can swap its icon.
     */
    public MenuItem menuItem = null;

    /**
     * Makes a site-relative link absolute on the site's host. Values starting with "http", and
     * paths without a leading slash, come back only trimmed. A "//" prefix gets "https:" in
     * front.
     */
    private String changeUrl(String input) {

        // Trimming comes first so leading spaces do not hide the "http", "//" or "/" prefix from
        // the checks below.
        String res = input.trim();

        // The "http" test also matches "https" links, which are returned unchanged.
        if (!res.startsWith("http")) {
            if (res.startsWith("//"))
                res = "https:" + res;
            else if (res.startsWith("/"))
                res = "https://pda.izib.uk" + res;
        }

        return res;

    }

    /**
     * Recomputes the grid column count after a configuration change such as rotation; in list mode
     * nothing is changed. The "grid_columns" preference is stored as a string. A value of -1, or
     * the auto-detection flag (default true), switches to the width-based count: "3" with
     * auto-detection off gives 3 columns, while "3" with it on gives whatever width fits. Without
     * preferences or an activity the count stays 2.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        try {
            // Apps.change is read again here because the toggle may have been flipped from another
            // screen since this view was built.
            change = Apps.change;
        } catch (Exception ignore) {
        }
        if (!change) {
            int sizegrid = 2;
            if (preferences != null && getActivity() != null) {
                String o = preferences.getString("grid_columns", "-1");
                sizegrid = Integer.parseInt(String.valueOf(o));
                if (sizegrid == -1 || preferences.getBoolean("grid_columns_automatic_detection", true)) {
                    sizegrid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                if (getActivity() != null) {
                    sizegrid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            }

            try {
                // A new GridLayoutManager is needed because the column count is fixed when the
                // manager is built. The adapter and listItems stay as they are.
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), sizegrid));
            } catch (Exception ignore) {
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment would get neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {

        // Works only on items the menu already holds. This screen shows report, feedbook and
        // change_view, and hides share, reload and bagbook.
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(true);
        try {
            // Stored so onOptionsItemSelected can change the icon after a toggle.
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception ignore) {
        }
        if (menuItem != null) {
            try {
                // In list mode the item shows ic_grid and in grid mode ic_list, so the icon stands
                // for the other layout.
                if (change)
                    menuItem.setIcon(R.drawable.ic_grid);
                else
                    menuItem.setIcon(R.drawable.ic_list);
            } catch (Exception ignore) {
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        content = getActivity();

        // preferences stays null when there is no activity; the column code below then falls back
        // to the width-based count.
        if (content != null)
            preferences = PreferenceManager.getDefaultSharedPreferences(content);//заполняем
        // Without arguments, http and title stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            http = arguments.getString("href");//заполняем главный раздел
            String temp = arguments.getString("title");
            title = temp;//заполняем главный раздел
            // onResume sets the same title again each time the fragment comes back to the
            // foreground.
            content.setTitle(content.getString(R.string.serchString) + " " + temp);
        }
        numberProgressBar = view.findViewById(R.id.progressBarJurnal);
        gifImageView = view.findViewById(R.id.animSearch);//подключаем gif анимацию для авто обновления

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh starts over from page one. It clears the items and sets both counters to
        // 1, so the next fetch parses the pager again, because that block only runs when both are
        // 1. It then shows the loading views and starts a fresh task.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (gifImageView != null && gifImageView.getVisibility() == View.GONE) {
                gifImageView.setVisibility(View.VISIBLE);
            }
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE) {
                numberProgressBar.setVisibility(View.VISIBLE);
            }

            if (!listItems.isEmpty()) {
                try {
                    listItems.clear();
                } catch (Exception ignore) {
                }
            }

            page = 1;
            currentPage = 1;
            if (fetchTask != null) {
                // cancel(false) does not stop a doInBackground that is already running, but
                // AsyncTask then calls onCancelled instead of onPostExecute. The old task's
                // results are therefore never appended to the cleared list.
                fetchTask.cancel(false);
            }
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();

        });
        listRazdel = view.findViewById(R.id.new_razdel10);//подключаем список который формируем
        try {
            change = Apps.change;
        } catch (Exception ignore) {
        }
        // Grid mode uses the same column rule as onConfigurationChanged, except that there is no
        // fixed fallback of 2 here.
        if (!change) {

            int sizegrid;
            if (preferences != null) {
                String o = preferences.getString("grid_columns", "-1");
                sizegrid = Integer.parseInt(String.valueOf(o));
                if (sizegrid == -1 || preferences.getBoolean("grid_columns_automatic_detection", true)) {
                    sizegrid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else
                sizegrid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());

            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), sizegrid));

        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listRazdel.setLayoutManager(mLayoutManager);
        }
        listRazdel.setHasFixedSize(true);//фиксированная высота
        // content is used without a null check from here on, so this needs the fragment to be
        // attached to an activity.
        FragmentManager fm = content.getSupportFragmentManager();
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 5, content, fm);//заполняем адаптер
        // Load-more acts only when items exist, the first page reported more than one page
        // (onepage false), and pages remain (currentPage < page). With page 4 and currentPage 1,
        // it appends the null placeholder and fetches page 2. Once currentPage reaches 4, further
        // scrolls do nothing.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if (currentPage < page && page > 1 && !onepage) {
                    currentPage++;
                    // The placeholder goes in before the fetch starts; onPostExecute counts on the
                    // last entry being this null when it removes it.
                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    fetchTask = new AsyncTaskHelper();
                    fetchTask.execute();
                }
            }
        });
        listRazdel.setAdapter(mAdapter2);//подключаем адаптер
        try {
            // The adapter is told which mode to use for rendering each row.
            mAdapter2.setChange(change);
        } catch (Exception ignore) {
        }
        // listItems lives on the fragment instance, so when only the view is rebuilt (for example,
        // after returning from the back stack) the stored items are shown again without a new
        // fetch, and the loading views are hidden.
        if (listItems.size() == 0) {
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        } else {
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }

            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }

            if (listItems.size() > 0) {
                mAdapter2.setSample(listItems);
            }
        }

        if (!TextUtils.isEmpty(http)) {
            try {
                String findstr = http;
            } catch (Exception ignore) {
            }
        }

        return view;
    }

    /**
     * The layout toggle flips the shared Apps.change, saves it under "changeview", swaps the
     * layout manager, tells the adapter, and then updates the icon. Grid mode uses the same column
     * rule as onConfigurationChanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change_view) {
            try {
                change = Apps.change;
            } catch (Exception ignore) {
            }
            if (!change) {
                change = true;
                try {
                    // The static copy is written first, so other screens and later reads of
                    // Apps.change in this fragment see the new mode.
                    Apps.change = change;
                } catch (Exception ignore) {
                }
                if (preferences != null)
                    try {

                        // apply() queues the write in the background, so this method does not wait
                        // for the preference to reach storage.
                        preferences.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception ignore) {
                    }
                try {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    listRazdel.setLayoutManager(mLayoutManager);
                    listRazdel.setHasFixedSize(true);

                    mAdapter2.setChange(change);

                } catch (Exception ignore) {
                }
            } else {
                change = false;
                try {
                    Apps.change = change;
                } catch (Exception ignore) {
                }
                if (preferences != null)
                    try {
                        preferences.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception ignore) {
                    }
                // The fallback of 2 columns is used only when there is no activity to measure.
                int sizegrid = 2;
                if (preferences != null && getActivity() != null) {
                    String o = preferences.getString("grid_columns", "-1");
                    sizegrid = Integer.parseInt(String.valueOf(o));
                    if (sizegrid == -1 || preferences.getBoolean("grid_columns_automatic_detection", true)) {
                        sizegrid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                } else {
                    if (getActivity() != null) {
                        sizegrid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                }

                try {
                    listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), sizegrid));
                    listRazdel.setHasFixedSize(true);//фиксированная высота

                    mAdapter2.setChange(change);

                } catch (Exception ignore) {
                }

            }
            if (menuItem != null) {
                try {
                    if (change)
                        menuItem.setIcon(R.drawable.ic_grid);
                    else
                        menuItem.setIcon(R.drawable.ic_list);
                } catch (Exception ignore) {
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads and parses one result page. Every parsed element adds one entry to each of the
     * twenty lists below, with "" for any missing part. That keeps index i pointing at the same
     * book in every list, which onPostExecute depends on. An instance runs once; a new one is made
     * for each fetch.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {
        public final ArrayList<String> arrayHrev = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayTitle = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayHrefImage = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayAutor = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayAutorHref = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayAutor2 = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayAutor2Href = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayDeklamator = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayDeklamator2 = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayDeklamatorHref = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayDeklamator2Href = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayId = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayTime = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayHrefRazdel = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayRazdel = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayPlus = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayOpis = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayMinus = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayHrefRazdel1 = new ArrayList<>();//создаем массив
        public final ArrayList<String> arrayRazdel1 = new ArrayList<>();//создаем массив

        public final Navigator nav;

        public Element link = null;

        private AsyncTaskHelper() {

            // Navigator is obtained from the activity when the task is built on the main thread,
            // before doInBackground runs.
            nav = Navigator.getInstance(content);
        }

        /**
         * The params are not used; all input comes from the fragment fields. The return value is
         * always arrayTitle, and its size says how many elements were parsed. The other lists are
         * read through the task's fields.
         */
        @Override
        public ArrayList<String> doInBackground(final String... params) {
            error = "";

            // The absolute form is written back to the shared field, so later pages reuse it.
            if (http.startsWith("/"))
                http = "https://pda.izib.uk" + http;

            String mCachedHttp = http.trim();//получает главный раздел
            String userid = "";
            try {
                userid = Apps.USERID;
            } catch (Exception ignore) {
            }

            // The page suffix is added only for pages after the first, while known pages remain.
            // Because it begins with "&", http must already hold a query string. With currentPage
            // 3 and page 5, the request ends in "&p=3".
            if (currentPage > 1 && (page > 1) && currentPage <= page) {
                String nextPagePath = "&p=" + currentPage;
                mCachedHttp = mCachedHttp + nextPagePath;
            }

            String link_one = mCachedHttp;

            // A user id is attached only when it is longer than five characters; shorter or empty
            // ids leave the URL unchanged.
            if (!TextUtils.isEmpty(userid) && userid.length() > 5)
                link_one = mCachedHttp + "&user_id=" + userid;

            try {
                String response = null;
                // Network and HTTP failures thrown here are caught by the outer handlers at the
                // end, which set the same no-results message.
                response = nav.get(link_one);

                // An empty or missing body ends the fetch with no items and the no-results
                // message.
                if (response == null || response.isEmpty()) {
                    error = content.getResources().getString(R.string.no_new_book);
                    return arrayTitle;
                }

                try {
                    link = Jsoup.parse(response).body();
                } catch (Exception ignore) {
                }
                if (link == null) {

                    error = content.getResources().getString(R.string.no_new_book);
                    return arrayTitle;
                }
                // The pager is parsed only on the very first fetch. The text of the last anchor in
                // the pager block is the total page count, so "12" gives page 12 and onepage
                // false. A missing block throws on the chained calls and non-numeric text throws
                // in parseInt; both land in the catch and give a single page.
                if (currentPage == 1 && page == 1) {
                    try {
                        Element paggination;
                        paggination = link.select("div#__pn").first();
                        Element pagins = paggination.select("div._8a09a3").first();
                        Element pagins2 = pagins.select("a").last();
                        if (pagins2 != null) {
                            String textPages = pagins2.text();
                            if (textPages != null && !textPages.isEmpty()) {
                                onepage = false;
                                textPages = textPages.trim();
                                page = Integer.parseInt(textPages);
                            } else {
                                onepage = true;
                                page = 1; //текущая страница последняя
                            }

                        } else {
                            onepage = true;
                            page = 1; //текущая страница последняя
                        }

                    } catch (Exception e) {
                        onepage = true;
                        page = 1; //текущая страница последняя
                    }
                }

                Element allsearch_item = null;
                try {
                    // When this container is missing, no items are added and the no-results
                    // message is set.
                    allsearch_item = link.select("div._cb0a41").first(); //главный блок с новинками
                } catch (Exception ignore) {
                }
                if (allsearch_item != null) {
                    ArrayList<Element> listElements = null;
                    try {
                        // Two item class names are tried; the second is used only when the first
                        // matches nothing. Jsoup's Elements is an ArrayList of Element, so it fits
                        // this variable.
                        listElements = allsearch_item.select("div._aab9b7");
                    } catch (Exception ignore) {
                    }
                    if (listElements == null || listElements.isEmpty()) {
                        try {
                            listElements = allsearch_item.select("div._ccb9b7");
                        } catch (Exception ignore) {
                        }
                    }
                    if (listElements != null && listElements.size() > 0) {
                        for (Element element : listElements) {

                            try {
                                // A missing title throws on first() returning null, and the catch
                                // adds "" so the index stays aligned.
                                arrayTitle.add(element.select("div._3dc935 > a").first().text());//получаем название книги
                            } catch (Exception e) {
                                try {
                                    arrayTitle.add("");
                                } catch (Exception ignore) {
                                }
                            }

                            String idfromlink = "";
                            try {
                                // The book id comes from the element's own id. If that is empty,
                                // it comes from the id of the first div under the title block with
                                // "_desc" removed, so "b42_desc" gives "b42". The id is reused
                                // below to find the description.
                                idfromlink = element.attr("id");
                            } catch (Exception ignore) {
                            }

                            try {
                                if (!TextUtils.isEmpty(idfromlink)) {
                                    arrayId.add(idfromlink);
                                } else {
                                    Node textel = null;
                                    try {
                                        textel = element.selectFirst("div._3dc935 > div");
                                    } catch (Exception ignore) {
                                    }

                                    if (textel != null) {
                                        String idlin = "";
                                        try {
                                            idlin = textel.attr("id");
                                        } catch (Exception ignore) {
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(idlin)) {
                                                idfromlink = idlin.replace("_desc", "");
                                                arrayId.add(idfromlink);

                                            } else
                                                arrayId.add("");

                                        } catch (Exception ignore) {
                                        }
                                    } else {
                                        try {
                                            arrayId.add("");
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                            try {
                                String hrefbook = null;
                                try {
                                    // If the link is missing, this catch adds the empty entry and
                                    // hrefbook stays null, so the add below is skipped and the
                                    // element still takes a single slot.
                                    hrefbook = element.select("a._bce453").first().attr("href");//получаем ссылку на описание книги
                                } catch (Exception e) {
                                    try {
                                        arrayHrev.add("");
                                    } catch (Exception ignore) {
                                    }
                                }
                                try {
                                    if (hrefbook != null)
                                        arrayHrev.add(hrefbook.isEmpty() ? "" : changeUrl(hrefbook));
                                } catch (Exception ee) {
                                    try {
                                        arrayHrev.add("");
                                    } catch (Exception ignore) {
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    arrayHrev.add("");
                                } catch (Exception ignore) {
                                }
                            }

                            String href = "";
                            try {
                                // The cover comes from the src attribute of the first img that has
                                // one; Jsoup returns "" when there is none, which the check below
                                // turns into an empty entry.
                                href = element.select("img").attr("src");//получаем ссылку обложки
                            } catch (Exception ignore) {
                            }

                            try {
                                if (!TextUtils.isEmpty(href)) {
                                    arrayHrefImage.add(changeUrl(href));

                                } else {
                                    arrayHrefImage.add("");
                                }
                            } catch (Exception ignore) {
                            }

                            try {
                                // When the block or its link is missing, the chained calls throw,
                                // and both lists get "" in the catch.
                                Element razdel = element.select("div._680f12").first();
                                Element razdel2 = razdel.select("a").first();
                                arrayHrefRazdel1.add(changeUrl(razdel2.attr("href")));
                                arrayRazdel1.add(razdel2.text());
                            } catch (Exception ignore) {
                                try {
                                    arrayHrefRazdel1.add("");
                                    arrayRazdel1.add("");
                                } catch (Exception ee) {
                                }
                            }

                            try {
                                String avtorurl = "";
                                String avtorhref = "";
                                String deklamatorurl = "";
                                String deklamatorhref = "";
                                String categoryurl = "";
                                String categoryhref = "";
                                ArrayList<Element> listAutor1 = null;
                                try {
                                    listAutor1 = element.select("div._eeab32 > a");
                                } catch (Exception ignore) {
                                }
                                // Each anchor is sorted by a substring of its href, checked in
                                // this order: "seri" goes to the Razdel lists, "auth" to the Autor
                                // lists, and "read" to the Deklamator lists. An href that matches
                                // several goes to the first match, and hrefs that match none are
                                // ignored.
                                if (listAutor1 != null && !listAutor1.isEmpty()) {
                                    // the last link of each kind wins
                                    for (Element anchor : listAutor1) {
                                        String ahref = "";
                                        try {
                                            ahref = anchor.attr("href");
                                        } catch (Exception ignore) {
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(ahref)) {
                                                if (ahref.contains("seri")) {
                                                    categoryurl = changeUrl(ahref);
                                                    categoryhref = anchor.text();
                                                } else if (ahref.contains("auth")) {
                                                    avtorurl = changeUrl(ahref);
                                                    avtorhref = anchor.text();
                                                } else if (ahref.contains("read")) {
                                                    deklamatorurl = changeUrl(ahref);
                                                    deklamatorhref = anchor.text();
                                                }
                                            }
                                        } catch (Exception ignore) {
                                        }

                                    }

                                    // The name lists get the anchor text and the Href lists get
                                    // the absolute URL, whatever the local variable names say. The
                                    // Autor2 and Deklamator2 lists always get "" on this page.
                                    arrayAutor.add(avtorhref);
                                    arrayAutorHref.add(avtorurl);
                                    arrayAutor2.add("");
                                    arrayAutor2Href.add("");
                                    arrayDeklamator2.add("");
                                    arrayDeklamator2Href.add("");
                                    arrayDeklamator.add(deklamatorhref);
                                    arrayDeklamatorHref.add(deklamatorurl);
                                    arrayHrefRazdel.add(categoryurl);
                                    arrayRazdel.add(categoryhref);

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

                            } catch (Exception ignore) {
                                // Fills all ten lists so a failure in the anchor loop still leaves
                                // every list one entry longer.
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
                                } catch (Exception ee) {
                                }
                            }

                            String text = "";
                            try {
                                // The duration text is reshaped into colon form. "(1 ч. 20 мин.)"
                                // loses its brackets and spaces to become "1ч.20мин.", then "ч."
                                // becomes ":" and "мин." is dropped, giving "1:20"; the suffix
                                // below makes it "1:20:00". A text such as "(45 мин.)" ends up as
                                // "45:00".
                                text = element.select("span._08dd3a").first().text();//получаем период
                                if (!TextUtils.isEmpty(text)) {
                                    try {
                                        text = text.replace("(", "").replace(")", "");
                                    } catch (Exception ignore) {
                                    }
                                    try {
                                        text = text.replace(" ", "").replace("ч.", ":").replace("мин.", "");
                                    } catch (Exception ignore) {
                                    }

                                    try {
                                        if (!TextUtils.isEmpty(text)) {
                                            try {
                                                text = text.trim();
                                            } catch (Exception ignore) {
                                            }

                                            try {
                                                arrayTime.add(text + ":00");
                                            } catch (Exception ignore) {
                                            }

                                        } else {
                                            try {
                                                arrayTime.add("");
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    } catch (Exception e) {
                                        try {
                                            arrayTime.add("");
                                        } catch (Exception ignore) {
                                        }
                                    }
                                } else {
                                    try {
                                        arrayTime.add("");
                                    } catch (Exception ignore) {
                                    }
                                }

                            } catch (Exception ignore) {
                                try {
                                    arrayTime.add("");
                                } catch (Exception ignored) {
                                }
                            }

                            try {
                                // The description is looked up as the div whose id is the book id
                                // plus "_desc" inside this element; without an id the entry is "".
                                if (!TextUtils.isEmpty(idfromlink)) {

                                    Element tem = null;
                                    try {
                                        tem = element.selectFirst("div#" + idfromlink + "_desc");
                                    } catch (Exception ignore) {
                                    }

                                    if (tem != null) {
                                        try {
                                            if (tem.hasText()) {
                                                try {
                                                    arrayOpis.add(tem.text());
                                                } catch (Exception e) {
                                                    try {
                                                        arrayOpis.add("");
                                                    } catch (Exception ignore) {
                                                    }
                                                }
                                            } else {
                                                try {
                                                    arrayOpis.add("");
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        } catch (Exception e) {
                                            try {
                                                arrayOpis.add("");
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    } else {
                                        try {
                                            arrayOpis.add("");
                                        } catch (Exception ignore) {
                                        }
                                    }
                                } else {
                                    try {
                                        arrayOpis.add("");
                                    } catch (Exception ignore) {
                                    }
                                }
                            } catch (Exception ignore) {
                            }

                            String text3 = "";
                            try {
                                // The like count is found by its data-type attribute. A count of
                                // "0" is stored as "", so zero counts show as blank, the same as a
                                // missing count.
                                Element likes = element.selectFirst("[data-type=likes]");

                                if (likes != null && likes.hasText()) {
                                    text3 = likes.text();
                                }

                            } catch (Exception ignore) {
                            }

                            try {
                                if (!TextUtils.isEmpty(text3)) {

                                    if (text3.equals("0")) {
                                        text3 = "";
                                    }

                                    arrayPlus.add(text3);
                                } else {
                                    arrayPlus.add("");
                                }
                            } catch (Exception e) {
                                try {
                                    arrayPlus.add("");
                                } catch (Exception ignore) {
                                }
                            }

                            text3 = "";
                            try {
                                // Dislikes follow the same rule as likes, with "0" stored as "".
                                Element dislikes = element.selectFirst("[data-type=dislikes]");
                                if (dislikes != null && dislikes.hasText()) {
                                    text3 = dislikes.text();
                                }

                            } catch (Exception ignore) {
                            }

                            try {
                                if (!TextUtils.isEmpty(text3)) {
                                    if (text3.equals("0")) {
                                        text3 = "";
                                    }

                                    arrayMinus.add(text3);
                                } else {
                                    arrayMinus.add("");
                                }
                            } catch (Exception e) {
                                try {
                                    arrayMinus.add("");
                                } catch (Exception ignore) {
                                }
                            }

                        }

                    } else {
                        try {
                            // The container exists but holds no item elements of either class.
                            error = content.getResources().getString(R.string.no_new_book);
                        } catch (Exception ignore) {
                        }
                    }

                } else {
                    try {
                        error = content.getResources().getString(R.string.no_new_book);
                    } catch (Exception ignore) {
                    }
                }
            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException ignore) {
                // Connection, timeout, host and HTTP status errors all give the same no-results
                // message as any other failure. content is read here on the worker thread only to
                // fetch a string resource.
                error = content.getResources().getString(R.string.no_new_book);
            } catch (Exception e) {
                error = content.getResources().getString(R.string.no_new_book);
            }


            // Returns the same list whether the fetch worked or failed; an empty list sends
            // onPostExecute to its no-results branch.
            return arrayTitle;
        }

        /**
         * Runs on the main thread after each fetch that was not cancelled. It hides the refresh
         * spinner and loading views, then takes one of three cases: a later page with results
         * (remove the placeholder and append), a first page with results (append), or no results
         * (undo the page advance and show a red toast).
         */
        @Override
        public void onPostExecute(final ArrayList<String> result) {
            if (swipeRefreshLayout != null)
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignore) {
                }
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }

            if (numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }
            // This branch is for a later page with results; the first page, or a refresh that
            // reset currentPage to 1, goes to the next branch.
            if (currentPage > 1 && arrayTitle.size() > 0) {
                if (listItems.size() > 0) {
                    // The last entry is taken to be the null placeholder added by load-more, so it
                    // is removed before the new items are appended.
                    listItems.remove(listItems.size() - 1);
                }

                for (int i = 0; i < arrayTitle.size(); i++) {

                    try {
                        // Each book takes the i-th entry of every list, in the order
                        // RecyclerItem's constructor expects. If a list is shorter, get throws and
                        // only that book is skipped.
                        listItems.add(
                                new RecyclerItem(
                                        arrayRazdel1.get(i), arrayHrefRazdel1.get(i),
                                        arrayPlus.get(i), arrayMinus.get(i),
                                        arrayTime.get(i),
                                        arrayAutorHref.get(i), arrayAutor2Href.get(i),
                                        arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i),
                                        arrayId.get(i), arrayRazdel.get(i),
                                        arrayHrefRazdel.get(i), arrayAutor.get(i),
                                        arrayAutor2.get(i), arrayOpis.get(i),
                                        arrayDeklamator.get(i), arrayDeklamator2.get(i),
                                        arrayHrefImage.get(i),
                                        arrayHrev.get(i),
                                        arrayTitle.get(i)));
                    } catch (Exception ignore) {

                    }
                }
                // The adapter is told loading has finished before it gets the longer list.
                mAdapter2.setLoaded();
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignore) {
                }
            } else if (arrayTitle.size() > 0) {
                mAdapter2.setLoaded();
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(
                                new RecyclerItem(
                                        arrayRazdel1.get(i), arrayHrefRazdel1.get(i),
                                        arrayPlus.get(i), arrayMinus.get(i),
                                        arrayTime.get(i),
                                        arrayAutorHref.get(i), arrayAutor2Href.get(i),
                                        arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i),
                                        arrayId.get(i), arrayRazdel.get(i),
                                        arrayHrefRazdel.get(i), arrayAutor.get(i),
                                        arrayAutor2.get(i), arrayOpis.get(i),
                                        arrayDeklamator.get(i), arrayDeklamator2.get(i),
                                        arrayHrefImage.get(i),
                                        arrayHrev.get(i),
                                        arrayTitle.get(i)));
                    } catch (Exception ignore) {

                    }
                }

                // Titles were parsed, but no RecyclerItem could be built, so the user still gets
                // the no-results toast.
                if (listItems.isEmpty()) {
                    try {
                        error = content.getResources().getString(R.string.no_new_book);
                        final Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            // On newer Android versions getView() returns null for plain text
                            // toasts; the catch then lets the toast show without the red styling.
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1),
                                    // so older devices skip it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ignore) {
                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignore) {
                        }
                        toast.show();
                    } catch (Exception ignore) {
                    }
                }
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignore) {

                }
                try {
                    mAdapter2.setChange(change);
                } catch (Exception ignore) {
                }
            } else {
                // An empty later page removes the placeholder, but only if the last entry really
                // is null, and steps currentPage back so the next scroll retries the same page. A
                // failed page 3 leaves currentPage at 2, and the next load-more asks for page 3
                // again.
                if (currentPage > 1) {
                    if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                        listItems.remove(listItems.size() - 1);
                    }
                    currentPage--;
                    mAdapter2.setSample(listItems);
                    mAdapter2.setLoaded();
                }
                // A message set by doInBackground is shown as it is; otherwise the same no-results
                // text is used so the user always sees why nothing was added.
                if (error != null && !error.isEmpty()) {
                    try {
                        final Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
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
                                } catch (Exception ignore) {
                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignore) {
                        }
                        toast.show();
                    } catch (Exception ignore) {
                    }
                } else {
                    error = content.getResources().getString(R.string.no_new_book);
                    final Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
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
                            } catch (Exception ignore) {
                            }
                            toastView.setBackgroundColor(Color.RED);

                        }
                    } catch (Exception ignore) {
                    }
                    toast.show();

                }

            }
        }
    }

    /**
     * Each return to the foreground sets the search title again and recolours the bars. If the
     * stored "dark_theme" preference no longer matches MainActivity.darkTheme, the app is
     * restarted so the theme applies.
     */
    @Override
    public void onResume() {
        super.onResume();
        content.setTitle(content.getString(R.string.serchString) + " " + title);
        MainActivity mMainActivity = (MainActivity) getActivity();
        if (mMainActivity != null) {
            mMainActivity.setColorToBars();
        }
        // The restart runs only when the stored preference differs from the theme currently in
        // use, so an unchanged setting does not restart the app.
        if (preferences != null && MainActivity.darkTheme != preferences.getBoolean("dark_theme", false)) {
            Util.getInstance().restartApp(getActivity());
        }

    }

}
