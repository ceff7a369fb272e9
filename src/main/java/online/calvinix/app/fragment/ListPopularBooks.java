/*
 * Shows a paged list of popular books scraped from a web page. onCreateView sets the base URL,
 * layout manager and adapter, then starts an AsyncTaskHelper unless listItems already holds books
 * from an earlier view. The task downloads the page through Navigator, parses it with Jsoup into
 * parallel per-field lists, and on the first page reads the total page count into page and
 * onepage; onPostExecute zips those lists into RecyclerItem objects, appends them to listItems and
 * hands the list to the adapter. The adapter's load-more callback drives paging by bumping
 * currentPage, adding a null placeholder and starting a new task, while swipe-to-refresh clears
 * the list and resets both counters to 1. Grid or single-column layout follows the shared
 * Apps.change flag, which the change_view menu item toggles, saves and applies by detaching and
 * reattaching the fragment.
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

public class ListPopularBooks extends Fragment {
    /**
     * Loading indicator that is hidden once a task finishes and shown again on pull-to-refresh.
     */
    public TextView numberProgressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AppCompatSpinner spinner;
    public RecyclerView listRazdel;
    public RecyclerAdapterBooks mAdapter2;
    /**
     * Message text set by doInBackground and read by onPostExecute; an empty string means the last
     * load had no error.
     */
    public String error = "";
    public RelativeLayout gifImageView;
    /**
     * Items accumulated across all loaded pages; the fragment instance keeps it when its view is
     * recreated, so a recreated view can show it without downloading again. A null entry is the
     * temporary placeholder added while the next page loads.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Base URL of the list; doInBackground adds the page and user parameters to a local copy, so
     * this field stays the base and only gets rewritten when it begins with a slash.
     */
    public String http;
    public FragmentActivity content;
    public FragmentManager fragmentManager;
    /**
     * Total number of pages, read only during the first-page load; stays 1 when no count could be
     * found.
     */
    public int page = 1;
    /**
     * Page being requested or last loaded; the load-more listener only advances it while it is
     * below page.
     */
    public int currentPage = 1;
    /**
     * Sort labels for the spinner; filled only when empty so a recreated view does not add them
     * twice.
     */
    public ArrayList<String> arrayListSort = new ArrayList<>();
    /**
     * Set only by the first-page parse: true when no usable page count was found, which blocks
     * further load-more requests.
     */
    public Boolean onepage;
    /**
     * Most recently started download task; pull-to-refresh cancels it before starting a fresh one.
     */
    private AsyncTaskHelper fetchTask;
    public SharedPreferences pm;
    /**
     * Local copy of Apps.change: true selects a vertical single-column list, false a grid.
     */
    public boolean change = false;
    /**
     * The change_view menu item, kept so its icon can be swapped when the layout is toggled.
     */
    public MenuItem menuItem = null;

    /**
     * Relative links from the page are made absolute on the fixed host, and protocol-relative
     * links ("//...") get "https:". Links that already start with "http" are returned only trimmed.
     */
    private String changeUrl(String url) {
        String url2 = url.trim();
        // Values that start with "http" and relative paths without a leading slash, such as
        // "book.html", pass through this check unchanged apart from the trim.
        if (!url2.startsWith("http")) {
            if (url2.startsWith("/") && !url2.startsWith("//")) {
                url2 = "https://pda.izib.uk" + url2;
            } else {
                if (url2.startsWith("//")) {
                    url2 = "https:" + url2;
                }
            }
        }
        return url2;
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {

        // Reads the app-wide flag first, so a layout switch made in another screen is respected
        // here.
        try {
            change = Apps.change;
        } catch (Exception ignored) {

        }
        // Only the grid needs rebuilding, because its column count can depend on the new screen
        // width after rotation; a linear list is left alone.
        if (!change) {
            int col;
            if (pm != null && getActivity() != null) {
                // The column preference is stored as a string, with "-1" as the default meaning
                // unset. Unless automatic detection is switched off, the width-based count wins;
                // for example a stored "3" is used only when grid_columns_automatic_detection is
                // false.
                col = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if ((col == -1) || pm.getBoolean("grid_columns_automatic_detection",true))
                    col = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else if (getActivity() != null) {
                col = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else
                col = 2;
            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), col));
            } catch (Exception ignored) {

            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onCreateOptionsMenu and onOptionsItemSelected at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // Only shows or hides items that must already exist in the host's menu; findItem returns
        // null for an id that is not there.
        MenuItem report = menu.findItem(R.id.report);
        report.setVisible(true);
        MenuItem share = menu.findItem(R.id.share);
        share.setVisible(false);
        MenuItem reload = menu.findItem(R.id.reload);
        reload.setVisible(false);
        MenuItem feedbook = menu.findItem(R.id.feedbook);
        feedbook.setVisible(true);
        MenuItem bagbook = menu.findItem(R.id.bagbook);
        bagbook.setVisible(false);
        MenuItem changecolum = menu.findItem(R.id.change_view);
        changecolum.setVisible(true);
        try {
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception ignored) {
        }
        // In list mode (change true) the ic_grid icon is set, and in grid mode ic_list, matching
        // what onOptionsItemSelected does after a toggle.
        if (menuItem != null) {
            try {
                if (change) {
                    menuItem.setIcon(R.drawable.ic_grid);
                } else {
                    menuItem.setIcon(R.drawable.ic_list);
                }
            } catch (Exception r) {
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_new_books, container, false);
        // The base URL already carries a query string, which the "&p=" and "&user_id=" parts added
        // in doInBackground rely on.
        this.http = "https://pda.izib.uk?sort_pop=1";
        content = getActivity();
        if (content != null) {
            // Preferences are only obtained when the fragment is attached; pm stays null
            // otherwise, and the later layout code checks for that.
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            content.setTitle(content.getString(R.string.book_popular));
        }
        spinner = view.findViewById(R.id.list_raiting_change);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh shows the loaders again, empties the list and resets both counters to 1.
        // The next task then behaves like a first load and reads the page count again. The earlier
        // task is cancelled with cancel(false), so a running download is not interrupted, but
        // AsyncTask skips onPostExecute for a cancelled task, so its results are not shown.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (gifImageView != null && gifImageView.getVisibility() == View.GONE)
                gifImageView.setVisibility(View.VISIBLE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE)
                numberProgressBar.setVisibility(View.VISIBLE);
            if (!listItems.isEmpty()) try {
                listItems.clear();
            } catch (Exception ignored) {
            }
            page = 1;
            currentPage = 1;
            if (fetchTask != null) {
                fetchTask.cancel(false);
            }
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        });

        // The labels are kept in the fragment, so on a recreated view only the adapter has to be
        // rebuilt.
        if (arrayListSort.size() > 0) {
            if (content != null) {
                ArrayAdapter sct = new ArrayAdapter(content, R.layout.spinner_item_speed, arrayListSort);
                spinner.setAdapter(sct);
            }
        } else {
            // Index 0 is this screen's own sort order and index 1 switches to the date-sorted
            // screen, matching the position check in the listener below.
            arrayListSort.add("По популярности");
            arrayListSort.add("По дате");
            if (content != null) {
                ArrayAdapter sct = new ArrayAdapter(content, R.layout.spinner_item_speed, arrayListSort);
                spinner.setAdapter(sct);
            }
        }
        try {
            // The selection is set to 0 before the listener is attached, and position 0 is ignored
            // in onItemSelected, so the callback a Spinner fires for its initial selection does
            // not navigate away.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (position>0) {
                        // Choosing the second entry swaps this fragment for ListNewBooks in the
                        // fragment_first container; commitAllowingStateLoss lets the swap go
                        // through even after the activity has saved its state.
                        if (position == 1) {
                            ListNewBooks pop = new ListNewBooks();
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, pop).commitAllowingStateLoss();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception ignored) {
        }

        numberProgressBar = view.findViewById(R.id.progressBarJurnal);
        gifImageView = view.findViewById(R.id.animeListnewbook);
        listRazdel = view.findViewById(R.id.detail_razdel_new);
        // content is dereferenced here without a check, so the view must only be created while the
        // fragment is attached; the manager is shared by the spinner listener, the adapter and the
        // layout toggle.
        fragmentManager = content.getSupportFragmentManager();

        try {
            change = Apps.change;
        } catch (Exception ignored) {

        }
        // Grid mode uses the same column rules as onConfigurationChanged; list mode uses a
        // vertical LinearLayoutManager.
        if (!change) {
            int col;
            if (pm != null) {
                col = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if ((col == -1) || pm.getBoolean("grid_columns_automatic_detection",true))
                    col = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else {
                col = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), col));
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(content);
            llm.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(llm);
        }
        listRazdel.setHasFixedSize(true);

        TextView textViewTop3 = view.findViewById(R.id.textViewTop3);
        // Tapping the label beside the spinner opens its dropdown.
        textViewTop3.setOnClickListener(view1 -> {
            try {
                spinner.performClick();
            } catch (Exception e) {

            }
        });

        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content, fragmentManager);
        // A new page is requested only when books are already shown, more pages exist and the list
        // is not single-page. With page 5 and currentPage 2, for example, currentPage becomes 3
        // and a null placeholder is appended and shown until onPostExecute removes it.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0 && currentPage < page && page > 1 && !onepage) {
                currentPage = currentPage + 1;
                listItems.add(null);
                mAdapter2.setSample(listItems);
                fetchTask = new AsyncTaskHelper();
                fetchTask.execute();
            }
        });

        listRazdel.setAdapter(mAdapter2);

        // An empty list means a first visit, so a download starts. A non-empty one means the view
        // was recreated, for example by the detach/attach in onOptionsItemSelected, and the kept
        // items are shown straight away.
        if (listItems.size() == 0) {
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        } else {
            if (content != null) content.setTitle(content.getString(R.string.book_popular));
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
                gifImageView.setVisibility(View.GONE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                numberProgressBar.setVisibility(View.GONE);
            if (listItems.size() > 0) {
                mAdapter2.setSample(listItems);
            }
        }
        if (!TextUtils.isEmpty(this.http)) try {
            String http = this.http;
        } catch (Exception ignored) {

        }
        return view;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item2) {
        // Only change_view is handled here; every item, handled or not, is also passed to super,
        // whose result is returned.
        int id = item2.getItemId();
        if (id == R.id.change_view) {
            try {
                // The toggle is based on the current app-wide flag rather than the field, which
                // may be stale if another screen changed the layout.
                change = Apps.change;
            } catch (Exception ignored) {

            }
            if (!change) {
                change = true;
                try {
                    Apps.change = true;
                } catch (Exception ignored) {

                }
                if (pm != null) {
                    try {
                        // The new mode is stored under "changeview" so it persists beyond the
                        // in-memory Apps flag.
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    // Detaching and reattaching destroys and rebuilds the view, so onCreateView
                    // runs again and picks the new layout manager, while listItems is kept and no
                    // reload is needed.
                    FragmentTransaction tr = fragmentManager.beginTransaction();
                    // Reordering is turned off on API 26 and later for this transaction, so the
                    // detach and the attach are executed as written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tr.setReorderingAllowed(false);
                    tr.detach(this).attach(this).commit();
                } catch (Exception ignored) {

                }
            } else {
                // Same steps as the branch above, switching back to the grid.
                change = false;
                try {
                    Apps.change = false;
                } catch (Exception ignored) {

                }
                if (pm != null) {
                    try {
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception ignored) {

                    }
                }
                try {
                    FragmentTransaction tr = fragmentManager.beginTransaction();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tr.setReorderingAllowed(false);
                    tr.detach(this).attach(this).commit();
                } catch (Exception ignored) {

                }
            }
            // Keeps the icon in step with the new mode, using the same mapping as
            // onCreateOptionsMenu.
            if (menuItem != null) {
                try {
                    if (change) {
                        menuItem.setIcon(R.drawable.ic_grid);
                    } else {
                        menuItem.setIcon(R.drawable.ic_list);
                    }
                } catch (Exception e) {
                }
            }
        }

        return super.onOptionsItemSelected(item2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (content!=null) {
            // The title is set again because another fragment may have changed it while this one
            // was hidden.
            content.setTitle(content.getString(R.string.book_popular));
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setColorToBars();
        }
        if (pm != null) {
            // If the dark_theme preference no longer matches the theme the activity started with,
            // the whole app is restarted so the new theme takes effect.
            if(MainActivity.darkTheme!= pm.getBoolean("dark_theme",false))
                Util.getInstance().restartApp(getActivity());
        }

    }

    /**
     * One-shot download and parse of a single list page. Each book adds one entry at the same
     * index to every per-field list below, so onPostExecute can read index i across them. The
     * returned arrayHrefImage is only used as a size-agnostic signal; onPostExecute reads the
     * task's own lists directly.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {
        public final Navigator nav;
        public Element link = null;
        public final ArrayList<String> arrayHrev = new ArrayList<>();
        public final ArrayList<String> arrayTitle = new ArrayList<>();
        public final ArrayList<String> arrayHrefImage = new ArrayList<>();
        public final ArrayList<String> arrayAutor = new ArrayList<>();
        public final ArrayList<String> arrayAutorHref = new ArrayList<>();
        /**
         * In this parser the second-author and second-reader lists only ever receive empty
         * strings, one per book, to keep the indexes aligned.
         */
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
        public final ArrayList<String> arrayRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayHrefRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayPlus = new ArrayList<>();
        // Описание книги
        public final ArrayList<String> arrayOpis = new ArrayList<>();

        public final ArrayList<String> arrayMinus = new ArrayList<>();


        /**
         * The Navigator is obtained from the activity at construction, so a task should only be
         * created while the fragment is attached.
         */
        private AsyncTaskHelper() {
            nav = Navigator.getInstance(content);
        }

        @Override
        public ArrayList<String> doInBackground(String... params) {
            String result_src;
            // Cleared at the start of every load so an earlier message is not shown again.
            error = "";
            // A relative base is made absolute on the fixed host; this rewrites the field itself,
            // so it happens at most once.
            if (http.startsWith("/")) http = "https://pda.izib.uk" + http;
            String url = http.trim();
            String userId = "";
            try {
                userId = Apps.USERID;
            } catch (Exception ignored) {
            }
            // The page parameter is only sent from page 2 on; with currentPage 3 and page 5 the
            // URL gains "&p=3".
            if (currentPage > 1 && page > 1 && currentPage <= page) {
                url = url + "&p=" + currentPage;
            }
            // A user id is added only when it is longer than five characters; shorter or empty ids
            // are left out.
            if (!TextUtils.isEmpty(userId) && userId.length() > 5)
                url = url + "&user_id=" + userId;
            try {
                result_src = nav.get(url);
                // An empty or null body is reported as a connection error, and the empty image
                // list is returned, so no books are added.
                if (result_src == null || result_src.isEmpty()) {
                    error = content.getResources().getString(R.string.error_inte);
                    return arrayHrefImage;
                }
            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException |
                     ConnectionShutdownException ignored) {
                // Network failures map to the connection message; any other exception from the
                // download maps to the generic crash message.
                error = content.getResources().getString(R.string.error_inte);
                return arrayHrefImage;
            } catch (Exception e) {
                error = content.getResources().getString(R.string.error_crach);
                return arrayHrefImage;
            }
            try {
                // A parse failure leaves link null, which the next check turns into a connection
                // error.
                link = Jsoup.parse(result_src).body();
            } catch (Exception ignored) {
            }
            try {
                if (link == null) {
                    error = content.getResources().getString(R.string.error_inte);
                    return arrayHrefImage;
                }
            } catch (Exception e) {
                error = content.getResources().getString(R.string.error_crach);
                return arrayHrefImage;
            }
            // число страниц определяется только при первой загрузке
            if (currentPage == 1 && page == 1) {
                try {
                    // The page count is the text of the last link in the pagination block. If
                    // either block is missing, the chained calls throw and the catch treats the
                    // list as one page. With a last link reading "12", page becomes 12 and onepage
                    // false; non-numeric text makes parseInt throw, and the list is again treated
                    // as one page.
                    Element pages_list = link.select("div#books_list__pn").first()
                            .select("div._8a09a3").first().select("a").last();
                    if (pages_list != null) {
                        String value_page = pages_list.text();
                        if (value_page != null && !value_page.isEmpty()) {
                            onepage = false;
                            value_page = value_page.trim();
                            page = Integer.parseInt(value_page);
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

            // обработка списка
            Elements list_teg_div = null;
            // Two block class names are tried in turn; the second is looked up only when the first
            // finds nothing.
            try {
                Element listbooks = link.select("div#books_list").first();
                list_teg_div = listbooks.select("div._aab9b7");
            } catch (Exception ignored) {
                // можно не обрабатывать
            }
            try {
                if (list_teg_div == null || list_teg_div.isEmpty()) {

                    Element listbooks = link.select("div#books_list").first();
                    list_teg_div = listbooks.select("div._ccb9b7");
                }
            } catch (Exception ignored) {
            }
            // парсинг коллекуий
            try {
                // When neither selector matched, list_teg_div is null and iterating it throws,
                // which the outer catch reports as the no-new-books message.
                for (Element mList : list_teg_div) {
                    // назание книга
                    try {
                        // A book without a title link still gets an empty title, so all lists keep
                        // the same length.
                        String nameBook = mList.select("div._3dc935 > a").first().text();
                        arrayTitle.add(nameBook);
                    } catch (Exception e) {
                        try {
                            arrayTitle.add("");
                        } catch (Exception ignored) {

                        }
                    }
                    // ID Book
                    String id_book = "";
                    try {
                        // The id comes from the book block's own id attribute first. Failing that,
                        // it comes from the inner description div's id with "_desc" removed, so
                        // "123_desc" gives "123"; with neither, the entry is empty.
                        id_book = mList.attr("id");
                    } catch (Exception ignored) {
                    }
                    try {
                        if (!TextUtils.isEmpty(id_book)) {
                            arrayId.add(id_book);
                        } else {
                            Element div_desc = null;
                            try {
                                div_desc = mList.selectFirst("div._3dc935 > div");
                            } catch (Exception e) {
                                //  нет элемента
                            }
                            if (div_desc != null) {
                                String desc_id = "";
                                try {
                                    desc_id = div_desc.attr("id");
                                } catch (Exception ignored) {

                                }
                                try {
                                    if (!TextUtils.isEmpty(desc_id)) {
                                        id_book = desc_id.replace("_desc", "");
                                        arrayId.add(id_book);
                                    } else {
                                        arrayId.add("");
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                try {
                                    arrayId.add("");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // ссылка
                    try {
                        // A missing link or a found but empty href adds an empty entry.
                        String hrefBook = mList.select("a._bce453").first().attr("href");
                        if (hrefBook != null && !hrefBook.isEmpty()) {
                            String uri = changeUrl(hrefBook);
                            arrayHrev.add(uri);
                        } else {
                            arrayHrev.add("");
                        }
                    } catch (Exception e) {
                        try {
                            arrayHrev.add("");
                        } catch (Exception ignored) {

                        }
                    }

                    // изображение
                    String imgBook = "";
                    try {
                        // Elements.attr returns the src of the first img that has one, or an empty
                        // string when there is none.
                        imgBook = mList.select("img").attr("src");
                    } catch (Exception ignored) {
                    }
                    try {
                        if (!TextUtils.isEmpty(imgBook)) {
                            imgBook = changeUrl(imgBook);
                            arrayHrefImage.add(imgBook);
                        } else {
                            arrayHrefImage.add("");
                        }

                    } catch (Exception ignored) {
                    }


                    // раздел
                    try {
                        // The section link is the first link in the last matching div. Any missing
                        // element throws, and both the section name and link become empty.
                        Element divRazdel = mList.select("div._680f12").last();
                        Element a_div = divRazdel.select("a").first();
                        String uri = a_div.attr("href");
                        uri = changeUrl(uri);
                        arrayHrefRazdel1.add(uri);
                        String name = a_div.text();
                        arrayRazdel1.add(name);

                    } catch (Exception ignored) {
                        try {
                            arrayHrefRazdel1.add("");
                            arrayRazdel1.add("");
                        } catch (Exception ignored2) {

                        }
                    }
                    // Читает сериал ссылка и имя
                    try {
                        // Header links are sorted by a substring of their href, checked in the
                        // order "seri", "auth", "read". A later link of the same kind overwrites
                        // an earlier one, and links matching none are ignored. Exactly one entry
                        // per list is added whether or not any links were found.
                        Elements authors = mList.select("div._eeab32 > a");

                        if (authors!=null && !authors.isEmpty()) {

                            String seriesHref = "",  authorHref = "", readerHref = "";
                            String seriesName = "",  authorName = "", readerName = "";
                            for (Element element : authors) {
                                String href = "";
                                try {
                                    href = element.attr("href");
                                } catch (Exception ignored) {
                                }
                                try {
                                    if (!TextUtils.isEmpty(href) && href.contains("seri")) {
                                        seriesHref = changeUrl(href);
                                        seriesName = element.text();
                                    } else if (!TextUtils.isEmpty(href) && href.contains("auth")) {
                                        authorHref = changeUrl(href);
                                        authorName = element.text();
                                    } else if (!TextUtils.isEmpty(href) && href.contains("read")) {
                                        readerHref = changeUrl(href);
                                        readerName = element.text();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            arrayAutor.add(authorName);
                            arrayAutorHref.add(authorHref);
                            arrayAutor2.add("");
                            arrayAutor2Href.add("");
                            arrayDeklamator2.add("");
                            arrayDeklamator2Href.add("");
                            arrayDeklamator.add(readerName);
                            arrayDeklamatorHref.add(readerHref);
                            arrayHrefRazdel.add(seriesHref);
                            arrayRazdel.add(seriesName);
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
                        } catch (Exception ignored) {

                        }
                    }

                    // Время
                    String time = "";
                    try {
                        // The duration text is reduced to hours and minutes. For example "(2 ч. 30
                        // мин.)" loses its brackets, then its spaces, giving "2ч.30мин."; "ч."
                        // becomes ":" and "мин." is dropped, giving "2:30", and ":00" is appended,
                        // giving "2:30:00". A missing span throws and gives an empty time.
                        time =  mList.select("span._08dd3a").first().text();
                        if (TextUtils.isEmpty(time)) arrayTime.add("");
                        else {
                            try {
                                time = time.replace("(", "").replace(")", "");
                            } catch (Exception ignored) {
                            }
                            try {
                                time = time.replace(" ", "").replace("ч.", ":").replace("мин.", "");
                            } catch (Exception ignored) {
                            }
                            try {
                                if (TextUtils.isEmpty(time)) arrayTime.add("");
                                else {
                                    try {
                                        time = time.trim();
                                    } catch (Exception ignored) {
                                    }
                                    time = time + ":00";
                                    arrayTime.add(time);
                                }
                            } catch (Exception e) {
                                arrayTime.add("");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            arrayTime.add("");
                        } catch (Exception ignored) {
                        }
                    }

                    // Описание книги
                    Element div_desc = null;
                    try {
                        // The description is found by the id resolved above plus "_desc"; an empty
                        // id or a div without text gives an empty entry.
                        if (TextUtils.isEmpty(id_book)) arrayOpis.add("");
                        else try {
                            div_desc = mList.selectFirst("div#" + id_book + "_desc");
                            if (div_desc != null) {
                                if (div_desc.hasText()) try {
                                    arrayOpis.add(div_desc.text());
                                } catch (Exception e) {
                                    try {
                                        arrayOpis.add("");
                                    } catch (Exception ignored) {
                                    }
                                }
                                else arrayOpis.add("");
                            } else arrayOpis.add("");
                        } catch (Exception e) {
                            try {
                                arrayOpis.add("");
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }


                    // лайки
                    String plus = "";
                    try {
                        // Likes and dislikes are read from elements marked by their data-type
                        // attribute, taking the element's text when it has any.
                        Element description = mList.selectFirst("[data-type=likes]");
                        if (description != null) {
                            if (description.hasText())
                                plus = description.text();
                        }
                    } catch (Exception e) {
                        plus = "";
                    }
                    // A count of "0" is treated the same as a missing one and stored as an empty
                    // string, so only non-zero counts are shown.
                    if (!TextUtils.isEmpty(plus) && plus.equals("0") || TextUtils.isEmpty(plus)) plus = "";
                    arrayPlus.add(plus);
                    // дизлайки
                    String minus = "";
                    try {
                        Element description = mList.selectFirst("[data-type=dislikes]");
                        if (description != null) {
                            if (description.hasText())
                                minus = description.text();
                        }
                    } catch (Exception e) {
                        minus = "";
                    }
                    if (!TextUtils.isEmpty(minus) && minus.equals("0") || TextUtils.isEmpty(minus)) minus = "";
                    arrayMinus.add(minus);
                }
            } catch (Exception e) {
                // список книг не найден
                try {
                    // Any exception not caught per field, including the null list above, ends the
                    // parse with this message; fields already added for earlier books stay in the
                    // lists.
                    error = content.getResources().getString(R.string.no_new_book);
                } catch (Exception e1) {
                    error = content.getResources().getString(R.string.error_crach);
                }
                return arrayHrefImage;
            }

            return arrayHrefImage;
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {
            // Stops the pull-to-refresh spinner and hides the loading views whatever the outcome.
            if (swipeRefreshLayout != null) try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception ignored) {

            }

            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
                gifImageView.setVisibility(View.GONE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                numberProgressBar.setVisibility(View.GONE);

            // The error toast is centred, with white text on a red background. Toast.getView can
            // return null on newer Android versions, and then the styling is skipped by the null
            // check or the catch, and the toast is shown plain.
            if (error != null && !error.isEmpty()) {
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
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
                        view.setBackgroundColor(Color.RED);

                    }
                } catch (Exception ignored) {

                }
                toast.show();
            }
            // For later pages the new books are appended after the placeholder is removed; a later
            // page that brings nothing steps currentPage back so it can be requested again. The
            // first page, or a refresh, takes the else branch and simply appends.
            if (currentPage > 1) {
                // Drops the null placeholder added by the load-more listener if it is still the
                // last element of listItems.
                if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) listItems.remove(listItems.size() - 1);
                if (arrayTitle.size() == 0) currentPage--;
                // Each book's entry is read at the same index from every list; if one list is
                // short at that index, get throws and only that book is skipped.
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayRazdel1.get(i), arrayHrefRazdel1.get(i), arrayPlus.get(i), arrayMinus.get(i), arrayTime.get(i), arrayAutorHref.get(i),
                                arrayAutor2Href.get(i), arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i), arrayId.get(i), arrayRazdel.get(i), arrayHrefRazdel.get(i),
                                arrayAutor.get(i), arrayAutor2.get(i), arrayOpis.get(i), arrayDeklamator.get(i), arrayDeklamator2.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayTitle.get(i)));
                    } catch (Exception ignored) {
                    }

                }
                // Marks the load-more request as finished so the adapter can ask for the next page
                // again.
                mAdapter2.setLoaded();
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignored) {

                }
            } else {
                // On a first load or refresh, nothing is added and the adapter is left as it is
                // when the page yielded no titles.
                if (arrayTitle.size() > 0) {
                    mAdapter2.setLoaded();
                    for (int i = 0; i < arrayTitle.size(); i++) {
                        try {
                            listItems.add(new RecyclerItem(arrayRazdel1.get(i), arrayHrefRazdel1.get(i), arrayPlus.get(i), arrayMinus.get(i), arrayTime.get(i), arrayAutorHref.get(i),
                                    arrayAutor2Href.get(i), arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i), arrayId.get(i), arrayRazdel.get(i), arrayHrefRazdel.get(i),
                                    arrayAutor.get(i), arrayAutor2.get(i), arrayOpis.get(i), arrayDeklamator.get(i), arrayDeklamator2.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayTitle.get(i)));
                        } catch (Exception ignored) {

                        }
                    }
                    try {
                        mAdapter2.setSample(listItems);
                    } catch (Exception ignored) {
                    }
                } else if (error == null || error.isEmpty()) {
                    // Reached when no books were parsed and no error was shown above. A generic
                    // connection message is shown then.
                    if (content != null) {
                        // error_inte is used as the message for an empty first page when no
                        // specific error was set.
                        error = content.getResources().getString(R.string.error_inte);
                    }
                    Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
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
                            view.setBackgroundColor(Color.RED);

                        }
                    } catch (Exception ignored) {

                    }
                    toast.show();

                }
            }
        }

    }
}
