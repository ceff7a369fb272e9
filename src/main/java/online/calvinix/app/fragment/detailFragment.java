/*
 * Shows a paged list of books scraped from the HTML pages of one site and lets the user switch
 * between a grid and a vertical list. onCreateView reads the page address and title from the
 * arguments and builds the RecyclerView. It starts an AsyncTaskHelper that downloads and parses
 * one page into parallel string lists, and its onPostExecute turns them into RecyclerItem rows.
 * The fragment fields listItems, page, currentPage and onepage are shared by the swipe refresh
 * (reset to page 1), the adapter's load-more callback (next page plus a null placeholder row) and
 * the task, which reads and updates them. Genre pages get a spinner that replaces this fragment
 * with another listing, and reader or author pages get a button that opens a comment dialog.
 */
package online.calvinix.app.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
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
 * The fields are public and mutable so the inner task and the listeners can read and change them
 * directly; the view mode is mirrored in the app-wide Apps.change and stored in preferences.
 */
@SuppressWarnings("FieldCanBeLocal")
public class detailFragment extends Fragment {

    /**
     * Rows gathered across all loaded pages; a trailing null entry serves as the loading
     * placeholder while another page is fetched. The list outlives the view, so a re-created view
     * shows it again without refetching.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Default shared preferences of the host activity; null until onCreateView has run with an
     * attached activity, which is why every use checks it.
     */
    public SharedPreferences pm;
    public TextView numberProgressBar;
    public RelativeLayout gifImageView;
    public FragmentManager fragmentManager;
    /**
     * Set when the href contains "/reader"; together with autor it decides whether the review
     * button appears and whether openOtziv does anything.
     */
    public boolean declam = false;
    /**
     * Set only when the href contains "/author" and not "/reader", because the reader test runs
     * first.
     */
    public boolean autor = false;
    public RecyclerView listRazdel;
    /**
     * Page address from the "href" argument; doInBackground rewrites this field itself to an
     * absolute address when it starts with "/", so later fetches reuse the rewritten value.
     */
    public String http;
    public String title;
    /**
     * Total page count read from the pager on the first fetch; stays 1 until then, and when the
     * page has no pager.
     */
    public int page = 1;
    /**
     * Optional section label from the "razdel" argument; passed on to ListPopularCategoryBooks and
     * to the adapter through setTemrzdel.
     */
    public String razdel = "";
    /**
     * One-based number of the page being fetched or last fetched; load-more raises it before a
     * fetch and onPostExecute lowers it again when a later page returns no books.
     */
    public int currentPage = 1;
    /**
     * Message produced by doInBackground and read by onPostExecute on the main thread; an empty
     * string means the fetch succeeded.
     */
    public String error = "";
    public RecyclerAdapterBooks mAdapter2;
    public FragmentActivity content;
    /**
     * Spinner entries; filled only while empty, so a view re-created for the same fragment reuses
     * the list instead of adding the titles twice.
     */
    public ArrayList<String> arrayListSort = new ArrayList<>();
    /**
     * True when the first page had no usable pager count; load-more stays off while it is true. It
     * is null until the first page has been parsed.
     */
    public Boolean onepage;
    /**
     * Latest background fetch; a refresh cancels it before starting a new one, since an AsyncTask
     * instance can run only once.
     */
    private AsyncTaskHelper fetchTask;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * View mode copied from Apps.change: false means a grid, true a single-column vertical list.
     */
    public boolean change = false;
    /**
     * The change_view menu item, kept so onOptionsItemSelected can swap its icon after a toggle.
     */
    public MenuItem menuItem = null;

    @SuppressWarnings("StringBufferReplaceableByString")
    private String changeUrl(String http) {
        String page2 = http.trim();
        if (!page2.startsWith("http")) {
            if (page2.startsWith("//")) {
                page2 = "https:" + page2;
            } else {
                if (page2.startsWith("/")) {
                    page2 = "https://pda.izib.uk" + page2;
                }
            }
        }
        return page2;
    }

    /**
     * Rebuilds the grid layout manager when the configuration changes, so the column count fits
     * the new width; in list mode the existing LinearLayoutManager is left alone.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        try {
            change = Apps.change;
        } catch (Exception ignored) {
        }
        // Two columns remain only when no activity is attached, because every other path below
        // replaces this value.
        int gridColumns=2;
        if (!change) {
            if (pm != null && getActivity() != null) {
                String gridColumnsString = pm.getString("grid_columns", "-1");
                assert gridColumnsString != null;
                gridColumns = Integer.parseInt(gridColumnsString);
                // Automatic detection wins whenever its flag is on (default true), so a stored
                // count is used only when detection is off and the stored value is not -1.
                // Example: grid_columns "3" with detection off gives 3 columns.
                if (gridColumns == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
                    gridColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else {
                if (getActivity() != null)
                    gridColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            // listRazdel is null before onCreateView has run; the catch absorbs that case and
            // leaves the layout unchanged.
            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));
            } catch (Exception ignored) {
            }
        }
        // The super call comes after the rebuild, so the new layout manager is already in place
        // when the rest of the configuration handling runs.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the system would not call onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Adjusts the activity's shared menu for this screen: report, feedbook and change_view are
     * shown; share, reload and bagbook are hidden. The findItem results are used without null
     * checks, so the inflated menu must contain all six ids. The toggle icon then shows the other
     * mode: the grid icon while the list is active, the list icon while the grid is active.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        MenuItem itemDonate = menu.findItem(R.id.report);
        itemDonate.setVisible(true);
        MenuItem itemShare = menu.findItem(R.id.share);
        itemShare.setVisible(false);
        MenuItem itemReload = menu.findItem(R.id.reload);
        itemReload.setVisible(false);
        MenuItem itemFeed = menu.findItem(R.id.feedbook);
        itemFeed.setVisible(true);
        MenuItem itemBag = menu.findItem(R.id.bagbook);
        itemBag.setVisible(false);
        MenuItem itemChangeView = menu.findItem(R.id.change_view);
        itemChangeView.setVisible(true);
        try {
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception ignored) {
        }
        if (menuItem != null) {
            try {
                if (change)
                    menuItem.setIcon(R.drawable.ic_grid);
                else
                    menuItem.setIcon(R.drawable.ic_list);
            } catch (Exception ignored) {
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, reads the arguments, sets up the review button, the spinner for genre
     * addresses, the layout manager for the current mode and the adapter with its load-more
     * callback. It then starts the first fetch, or, when listItems survived an earlier view of
     * this same fragment, shows those rows at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        // The activity is cached in content because the background task uses it for resources and
        // the Navigator.
        content = getActivity();
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            fragmentManager = content.getSupportFragmentManager();
        }
        Bundle bundle = this.getArguments();
        // Only when arguments exist are http and title set; otherwise http stays null and every
        // URL-based branch below is skipped because TextUtils.isEmpty treats null as empty.
        if (getArguments() != null) {
            this.http = bundle.getString("href");
            this.title = bundle.getString("title");
            try {
                // getString returns null when the key is absent, so razdel can become null here;
                // every later check goes through TextUtils.isEmpty, which handles null.
                razdel = bundle.getString("razdel");
            } catch (Exception ignored) {
            }
            if (content != null)
                content.setTitle(title);
        }
        // Reader is tested before author, so an address containing both parts is treated as a
        // reader page only.
        if (!TextUtils.isEmpty(http) && http.contains("/reader")) {
            declam = true;
        } else if (!TextUtils.isEmpty(http) && http.contains("/author")) {
            autor = true;
        }
        Button buttonOT = rootView.findViewById(R.id.buttonDecOtziv);
        if (declam && buttonOT != null) {
            buttonOT.setVisibility(View.VISIBLE);
            // Both button variants call openOtziv(false); only the label differs between reader
            // and author pages.
            buttonOT.setOnClickListener(v -> openOtziv(false));
        } else {
            if (buttonOT != null && autor) {
                buttonOT.setVisibility(View.VISIBLE);
                buttonOT.setText(R.string.otivaut);
                buttonOT.setOnClickListener(v -> openOtziv(false));
            } else {
                if (buttonOT != null)
                    buttonOT.setVisibility(View.GONE);
            }
        }
        AppCompatSpinner spinner = rootView.findViewById(R.id.list_raiting_change);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // Pull-to-refresh handler: it shows the loading views again and empties both listItems and
        // the adapter. It resets both page counters to 1, so the next fetch asks for the first
        // page and reads the page count again, then replaces the running task. cancel(false) does
        // not interrupt a request already in progress, but a cancelled AsyncTask goes to
        // onCancelled instead of onPostExecute, so its results are dropped.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (gifImageView != null && gifImageView.getVisibility() == View.GONE)
                gifImageView.setVisibility(View.VISIBLE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE)
                numberProgressBar.setVisibility(View.VISIBLE);
            // Clearing is skipped when the list is already empty, which leaves the adapter
            // untouched in that case.
            if (!detailFragment.this.listItems.isEmpty()) {
                try {
                    detailFragment.this.listItems.clear();
                } catch (Exception ignored) {
                }
                try {
                    mAdapter2.setSample(new ArrayList<>());
                } catch (Exception ignored) {
                }
            }
            // Both counters must be 1: doInBackground only reads the pager when currentPage and
            // page are both 1, and only then omits the page parameter.
            page = 1;
            currentPage = 1;
            if (fetchTask != null) {
                fetchTask.cancel(false);
            }
            fetchTask = new detailFragment.AsyncTaskHelper();
            fetchTask.execute();
        });
        // Only the exact top-level genre1 address gets the subcategory spinner; its subcategory
        // addresses start with "genre1?sub" and so are also excluded from the generic genre branch
        // below.
        if (!TextUtils.isEmpty(http) && http.equals("https://pda.izib.uk/genre1")) {
            spinner.setVisibility(View.VISIBLE);
            // The entries from an earlier view are reused as they are; only an empty list is
            // filled.
            if (arrayListSort.size() > 0) {
                if (content != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(content, R.layout.spinner_item_speed,
                            arrayListSort);
                    spinner.setAdapter(adapter);
                }
            } else {
                // Entry 0 names the listing being shown and is ignored by the listener; entries 1
                // to 8 match the switch cases one to one.
                arrayListSort.add("Фантастика, фэнтези");
                arrayListSort.add("По популярности");
                arrayListSort.add("Любовное Фэнтези");
                arrayListSort.add("ЛитРПГ");
                arrayListSort.add("Попаданцы");
                arrayListSort.add("S.T.A.L.K.E.R.");
                arrayListSort.add("S-T-I-K-S");
                arrayListSort.add("Метро 2033");
                arrayListSort.add("Этногенез");
                if (content != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(content, R.layout.spinner_item_speed,
                            arrayListSort);
                    spinner.setAdapter(adapter);
                }
            }
            try {
                // The listener ignores position 0, so the selection the spinner reports once it is
                // laid out does not navigate away from this page.
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // A choice other than the first replaces this fragment in
                        // R.id.fragment_first without adding to the back stack.
                        if (position > 0) {
                            Fragment detail = null;
                            Bundle bundle;
                            // Position 1 opens the current listing sorted by popularity in
                            // ListPopularCategoryBooks; positions 2 to 8 open a fresh
                            // detailFragment for one subcategory, tagged "detailnew". The
                            // subcategory numbers do not follow menu order: positions 2 to 8 map
                            // to subcategories 3, 2, 1, 4, 5, 7 and 6.
                            switch (position) {
                                default:
                                    break;
                                case 1:
                                    detail = new ListPopularCategoryBooks();
                                    bundle = new Bundle();
                                    bundle.putString("href", http);
                                    bundle.putString("title", title);
                                    if (!TextUtils.isEmpty(razdel))
                                        bundle.putString("razdel", razdel);
                                    detail.setArguments(bundle);
                                    // commitAllowingStateLoss lets the replacement go through even
                                    // after the activity has saved its state, at the cost of that
                                    // transaction possibly being lost on restore.
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail).commitAllowingStateLoss();
                                    break;
                                case 2:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=3");
                                    bundle.putString("title", "Любовное Фэнтези");
                                    detail.setArguments(bundle);
                                    // The new instance starts with its own empty listItems and
                                    // page counters, so it fetches page 1 of the chosen
                                    // subcategory.
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                                case 3:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=2");
                                    bundle.putString("title", "ЛитРПГ");
                                    detail.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                                case 4:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=1");
                                    bundle.putString("title", "Попаданцы");
                                    detail.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                                case 5:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=4");
                                    bundle.putString("title", "S.T.A.L.K.E.R.");
                                    detail.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                                case 6:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=5");
                                    bundle.putString("title", "S-T-I-K-S");
                                    detail.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                                case 7:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=7");
                                    bundle.putString("title", "Метро 2033");
                                    detail.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                                case 8:
                                    detail = new detailFragment();
                                    bundle = new Bundle();
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=6");
                                    bundle.putString("title", "Этногенез");
                                    detail.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, detail, "detailnew").commitAllowingStateLoss();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            // Any other genre address outside the genre1 subcategories gets a two-entry sort
            // spinner: date order, which is the current listing, or popularity.
            if (!TextUtils.isEmpty(http) && !http.startsWith("https://pda.izib.uk/genre1?sub")
                    && http.startsWith("https://pda.izib.uk/genre")) {
                spinner.setVisibility(View.VISIBLE);
                if (arrayListSort.size() > 0) {
                    if (content != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(content, R.layout.spinner_item_speed,
                                arrayListSort);
                        spinner.setAdapter(adapter);
                    }
                } else {
                    // Index 0, date order, is the page already shown; only index 1 leads anywhere.
                    arrayListSort.add("По дате");
                    arrayListSort.add("По популярности");
                    if (content != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(content, R.layout.spinner_item_speed,
                                arrayListSort);
                        spinner.setAdapter(adapter);
                    }
                }
                try {
                    spinner.setSelection(0);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                                   int position, long id) {
                            // Only the popularity entry reaches here; it hands the same address,
                            // title and section to ListPopularCategoryBooks.
                            if (position > 0) {
                                Fragment detail = new ListPopularCategoryBooks();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", http);
                                bundle.putString("title", title);
                                if (!TextUtils.isEmpty(razdel))
                                    bundle.putString("razdel", razdel);
                                detail.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_first, detail).commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
                } catch (Exception ignored) {
                }
            } else {
                // Non-genre pages, such as reader, author or subcategory pages, show no spinner.
                spinner.setVisibility(View.GONE);
            }
        }

        numberProgressBar = rootView.findViewById(R.id.progressBarJurnal);
        gifImageView = rootView.findViewById(R.id.animeDeatil);
        listRazdel = rootView.findViewById(R.id.detail_razdel);
        try {
            // Apps.change carries the view mode across screens; if reading it fails, the field
            // keeps its previous value.
            change = Apps.change;
        } catch (Exception ignored) {
        }
        // Grid mode uses the same column rule as onConfigurationChanged: the stored preference
        // unless automatic detection is on or no count is stored.
        if (!change) {
            int gridColumns;
            if (pm != null) {
                String gridColumnsString = pm.getString("grid_columns", "-1");
                assert gridColumnsString != null;
                gridColumns = Integer.parseInt(gridColumnsString);
                if (gridColumns == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
                    gridColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else {
                gridColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));
        } else {
            // List mode: a single vertical column built on the cached activity.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(content);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(linearLayoutManager);
        }
        // The RecyclerView's own size does not depend on the rows it shows, which lets it skip
        // full relayouts on data changes.
        listRazdel.setHasFixedSize(true);
        // The adapter gets the RecyclerView, the number 5, the activity and the fragment manager;
        // load-more callbacks come back through the listener set below.
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 5, content, fragmentManager);
        // Load-more: it runs only when rows exist, the first page reported several pages and
        // currentPage is still below page. It advances currentPage, appends a null placeholder row
        // when the list holds more than one row, refreshes the adapter and starts a fetch.
        // Example: page 5, currentPage 1 gives currentPage 2 and a request with p=2.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if (currentPage < page && page > 1 && !onepage) {
                    currentPage = currentPage + 1;
                    if (listItems.size() != 1) {
                        listItems.add(null);
                    }
                    mAdapter2.setSample(listItems);
                    fetchTask = new detailFragment.AsyncTaskHelper();
                    fetchTask.execute();
                }
            }
        });
        // The adapter is attached only after its load-more listener is set, so scrolling cannot
        // call it without a listener.
        listRazdel.setAdapter(mAdapter2);
        try {
            // The mode is passed before any rows are set, so the first setSample already uses the
            // chosen mode.
            mAdapter2.setChange(change);
        } catch (Exception ignored) {
        }
        // An empty list means a first show or a refresh, so a fetch starts. Otherwise the fragment
        // survived a detach and attach, such as the view-mode toggle, and its rows are shown again
        // with the loading views hidden.
        if (listItems.size() == 0) {
            fetchTask = new detailFragment.AsyncTaskHelper();
            fetchTask.execute();
        } else {
            mAdapter2.setSample(listItems);
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
                gifImageView.setVisibility(View.GONE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                numberProgressBar.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(http)) {
            try {
                String page2 = http;
            } catch (Exception ignored) {
            }
        }
        return rootView;
    }

    /**
     * Toggles between grid and list: it flips change and Apps.change, saves the new value under
     * "changeview", then detaches and re-attaches this fragment so onCreateView runs again. That
     * rebuilds the layout manager and adapter for the new mode while listItems keeps the loaded
     * rows, and the icon is updated last. The result of the super call is returned for every item,
     * change_view included.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change_view) {
            try {
                change = Apps.change;
            } catch (Exception ignored) {
            }
            // The local field is refreshed from Apps.change first, so a toggle made on another
            // screen is respected before flipping.
            if (!change) {
                change = true;
                try {
                    Apps.change = true;
                } catch (Exception ignored) {
                }
                if (pm != null) {
                    try {
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // With reordering turned off, the detach and attach run as two separate steps,
                    // so the view is really torn down and rebuilt instead of the pair cancelling
                    // out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ft.setReorderingAllowed(false);
                    }
                    // commit throws once the activity state is saved; the catch then leaves the
                    // new mode stored and the old layout on screen until the next onCreateView.
                    ft.detach(detailFragment.this).attach(detailFragment.this).commit();
                } catch (Exception ignored) {
                }
            } else {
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
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ft.setReorderingAllowed(false);
                    }
                    ft.detach(detailFragment.this).attach(detailFragment.this).commit();
                } catch (Exception ignored) {
                }
            }
            // The icon is updated in both branches, so it always shows the other mode after a
            // toggle.
            if (menuItem != null) {
                try {
                    if (change)
                        menuItem.setIcon(R.drawable.ic_grid);
                    else
                        menuItem.setIcon(R.drawable.ic_list);
                } catch (Exception ignored) {
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On each return to the screen it recolours the bars, restarts the app when the dark_theme
     * preference no longer matches MainActivity.darkTheme, and sets the title again. The cast
     * requires the host activity to be MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setColorToBars();
        }
        if (pm != null) {
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false))
                Util.getInstance().restartApp(getActivity());
        }
        if (getActivity() != null)
            getActivity().setTitle(title);
    }

    /**
     * Downloads and parses one page of books. As an inner class it reads and writes the fragment's
     * http, page, currentPage, onepage and error from the background thread. It gathers each field
     * into twenty parallel lists where index i across them describes the i-th book, and
     * onPostExecute builds RecyclerItem rows from them on the main thread. Each fetch needs a new
     * instance, because an AsyncTask can run only once.
     */
    @SuppressLint("StaticFieldLeak")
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
        public final ArrayList<String> arrayPlus = new ArrayList<>();
        public final ArrayList<String> arrayMinus = new ArrayList<>();
        public final ArrayList<String> arrayOpis = new ArrayList<>();
        public final ArrayList<String> arrayHrefRazdel = new ArrayList<>();
        public final ArrayList<String> arrayRazdel = new ArrayList<>();
        public final ArrayList<String> arrayHrefRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayRazdel1 = new ArrayList<>();
        /**
         * Navigator for the fragment's activity; its get(url) supplies the page HTML, and a null
         * or empty string is treated as a network failure.
         */
        public final Navigator nav;
        /**
         * Body of the parsed page; it stays null when parsing failed, which leads to the network
         * error message.
         */
        public Element link = null;

        private AsyncTaskHelper() {
            nav= Navigator.getInstance(content);
        }

        /**
         * Builds the request address, downloads and parses it, and fills the parallel lists; it
         * returns arrayTitle, whose size tells onPostExecute whether any book was read. Example:
         * http ending in "/genre2", currentPage 3, page 5 and user id "1234567" give
         * "/genre2?p=3&user_id=1234567".
         */
        @SuppressLint("WrongThread")
        @SuppressWarnings("ConstantConditions")
        @Override
        public ArrayList<String> doInBackground(String... args) {
            // Relative addresses get the site host; the field itself is changed, so later fetches
            // start from the absolute address.
            if (http.startsWith("/"))
                http = "https://pda.izib.uk" + http;
            // Cleared so a message from the previous fetch is not shown again.
            error = "";

            String url = http.trim();
            String user = "";
            // User ids of five characters or fewer are not sent in the request.
            try {
                user = Apps.USERID;
            } catch (Exception ignored) {
                // Это нормально. Не переменной нет, ну и хрен с ней. Нет, значит нет, не страшно
            }
            // Если это не первая страница, добавляем к ссылке номер страницы с которой начнем чтение
            if (currentPage > 1 && page > 1 && currentPage <= page) {
                // Only subcategory addresses already carry a query string, so they get "&p=" while
                // other addresses get "?p=". Example: "genre1?subcategory=2" on page 2 becomes
                // "genre1?subcategory=2&p=2".
                if (url.contains("genre1?subcategory"))
                    url += "&p=" + currentPage;
                else
                    url += "?p=" + currentPage;
                // Если передали идентификатор пользователя
                if (!TextUtils.isEmpty(user) && user.length() > 5)
                    url += "&user_id=" + user;
            } else {
                // Иначе просто добавляем к адресу идентификатор пользователя
                if (!TextUtils.isEmpty(user) && user.length() > 5) {
                    // On the first page the user id starts the query unless the address already
                    // has one, for example "genre1?subcategory=2&user_id=...".
                    if (url.contains("genre1?subcategory"))
                        url += "&user_id=" + user;
                    else
                        url += "?user_id=" + user;
                }
            }

            try {
                // Network exceptions thrown here skip all parsing and land in the catches at the
                // end, which set the matching message.
                String Html = nav.get(url);
                if (Html != null && !Html.isEmpty()) {
                    // Обрабатываем html код в структурированный объект
                    try {
                        link = Jsoup.parse(Html).body();
                    } catch (Exception ignored) {
                        // Если не получилось, ну не получилось. Чему быть, тому не миновать
                    }
                }else{
                    // An empty download returns at once with no books, so onPostExecute sees an
                    // empty result together with the network error.
                    error = content.getResources().getString(R.string.error_inte);
                    return arrayTitle;
                }
                // Обрабатываем данные, если все загрузилось успешно
                if (link != null) {
                    // Пытаемся узнать количество страниц
                    // Если текущая страница - первая и мы еще не знаем количество страниц - пытаемся его получить
                    if (currentPage == 1 && page == 1) {
                        // The page count is the text of the last link inside the pager block: a
                        // last link "12" gives page 12 and onepage false. A missing block (first()
                        // returns null and the next call throws), a missing link, empty text or
                        // non-numeric text all fall back to a single page.
                        try {
                            Element div = link.select("div#books_list__pn").first()
                                    .select("div._8a09a3").first().select("a").last();
                            if (div != null) {
                                String next = div.text();
                                if (next != null && !next.isEmpty()) {
                                    onepage=false;
                                    next = next.trim();
                                    page = Integer.parseInt(next);
                                } else {
                                    onepage=true;
                                    page = 1;
                                }
                            } else {
                                onepage=true;
                                page = 1;
                            }
                        } catch (Exception ignored) {
                            // Если не получилось, значит всего 1 страница
                            onepage=true;
                            page = 1;
                        }
                    }
                    // Находим все элементы книг
                    Elements review = null;
                    // Book blocks use one of two class names; the second is tried only when the
                    // first selector finds none or fails.
                    try {
                        review = link.select("div#books_list").first().select("div._aab9b7");
                    } catch (Exception ignored) {
                    }
                    try {
                        if (review == null || review.isEmpty())
                            review = link.select("div#books_list").first().select("div._ccb9b7");
                    } catch (Exception ignored) {
                    }
                    // Получаем данные каждой книги; если список не удалось обработать - сообщаем, что книг нет
                    try {
                        // If no books list was found, review is null and the loop throws at once,
                        // which the catch below turns into the "no new books" message.
                        for (Element m : review) {
                            // Загаловок книги
                            try {
                                // A missing title is stored as "" so every list still gets one
                                // entry for this book.
                                arrayTitle.add(m.select("div._3dc935 > a").first().text());
                            } catch (Exception ignored) {
                                arrayTitle.add("");
                            }
                            // id контента в базе Izib
                            String response_txt_id = "";
                            try {
                                // attr returns "" when the block has no id, which sends control to
                                // the fallback below.
                                response_txt_id = m.attr("id");
                            } catch (Exception ignored) {
                            }
                            Element e = null;
                            if (!TextUtils.isEmpty(response_txt_id)) {
                                arrayId.add(response_txt_id);
                            } else {
                                try {
                                    // Fallback id: the id of the inner div with "_desc" removed,
                                    // e.g. "b42_desc" gives "b42". It is also copied to
                                    // response_txt_id so the description lookup further down can
                                    // use it.
                                    e = m.selectFirst("div._3dc935 > div");
                                } catch (Exception ignored) {
                                }
                                if (e != null) {
                                    // Пытаемся получить id контента другим способом
                                    String response_txt_id1 = "";
                                    try {
                                        response_txt_id1 = e.attr("id");
                                    } catch (Exception ignored) {
                                    }
                                    if (!TextUtils.isEmpty(response_txt_id1)) {
                                        response_txt_id1 = response_txt_id1.replace("_desc", "");
                                        response_txt_id = response_txt_id1;
                                        arrayId.add(response_txt_id1);
                                    } else
                                        arrayId.add("");
                                } else {
                                    arrayId.add("");
                                }
                            }
                            // href на страницу
                            String href = "";
                            try {
                                // Without a link element the catch appends one "" and sets href to
                                // null, so the block below adds nothing more and the lists stay
                                // aligned.
                                href = m.select("a._bce453").first().attr("href");
                            } catch (Exception ignored) {
                                arrayHrev.add("");
                                href = null;
                            }
                            if (href != null) {
                                try {
                                    if (!href.isEmpty()) {
                                        // Делаем ссылку абсолютной
                                        href = changeUrl(href);
                                        arrayHrev.add(href);
                                    } else {
                                        arrayHrev.add("");
                                    }
                                } catch (Exception ignored) {
                                    arrayHrev.add("");
                                }
                            }
                            // Ссылка на изображение контента
                            String href1 = "";
                            try {
                                // The src of the first image in the block is used; jsoup returns
                                // "" when there is none, which is stored as "".
                                href1 = m.select("img").attr("src");
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(href1)) {
                                href1 = changeUrl(href1);
                                arrayHrefImage.add(href1);
                            } else {
                                arrayHrefImage.add("");
                            }
                            // Ссылка и имя на раздел
                            try {
                                // Section name and link come from the first anchor in the section
                                // block; if either element is missing, both lists get "".
                                Element elements11 = m.select("div._680f12").first().select("a").first();
                                String href11 = elements11.attr("href");
                                href11 = changeUrl(href11);
                                arrayHrefRazdel1.add(href11);
                                arrayRazdel1.add(elements11.text());
                            } catch (Exception ignored) {
                                arrayHrefRazdel1.add("");
                                arrayRazdel1.add("");
                            }
                            // Автор книги
                            String autor = "";
                            // Ссылка на страницу автора
                            String autor_href = "";
                            // Первый соавтор, если есть
                            String autor2 = "";
                            String autor2_href = "";
                            String dekl = "";
                            String dekl_href = "";
                            String dekl2 = "";
                            String dekl2_href = "";
                            String razdel = "";
                            String razdel_href = "";
                            // Получаем список ссылок: серия, автор, чтец
                            try {
                                // Each link is sorted by a substring of its href: "seri" marks a
                                // series, otherwise "auth" an author, otherwise "read" a reader,
                                // and other links are ignored. A later match of the same kind
                                // overwrites an earlier one, so the last author link in the block
                                // wins.
                                Elements a = m.select("div._eeab32 > a");
                                if (a != null && !a.isEmpty()) {
                                    for (Element m1 : a) {
                                        String href_n = "";
                                        try {
                                            href_n = m1.attr("href");
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(href_n) && href_n.contains("seri")) {
                                                href_n = changeUrl(href_n);
                                                razdel_href = href_n;
                                                razdel = m1.text();
                                            } else {
                                                if (!TextUtils.isEmpty(href_n) && href_n.contains("auth")) {
                                                    href_n = changeUrl(href_n);
                                                    autor_href = href_n;
                                                    autor = m1.text();
                                                } else {
                                                    if (!TextUtils.isEmpty(href_n) && href_n.contains("read")) {
                                                        href_n = changeUrl(href_n);
                                                        dekl_href = href_n;
                                                        dekl = m1.text();
                                                    }
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    // All ten lists get one entry per book here, filled or empty,
                                    // whether or not links were found.
                                    arrayAutor.add(autor);
                                    arrayAutorHref.add(autor_href);
                                    arrayAutor2.add(autor2);
                                    arrayAutor2Href.add(autor2_href);
                                    arrayDeklamator2.add(dekl2);
                                    arrayDeklamator2Href.add(dekl2_href);
                                    arrayDeklamator.add(dekl);
                                    arrayDeklamatorHref.add(dekl_href);
                                    arrayHrefRazdel.add(razdel_href);
                                    arrayRazdel.add(razdel);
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
                            } catch (Exception ignored) {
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
                            // Время книги
                            String time0 = "";
                            try {
                                // Duration cleanup, e.g. "(2 ч. 15 мин.)" loses its parentheses,
                                // then its spaces, giving "2ч.15мин."; "ч." becomes ":" and "мин."
                                // is removed, giving "2:15", stored as "2:15:00". An empty result
                                // is stored as "".
                                time0 = m.select("span._08dd3a").first().text();
                                if (!TextUtils.isEmpty(time0)) {
                                    time0 = time0.replace("(", "").replace(")", "");
                                } else {
                                    time0 = "";
                                }
                            } catch (Exception ignored) {
                            }
                            try {
                                time0 = time0.replace(" ", "").replace("ч.", ":").replace("мин.", "");
                            } catch (Exception ignored) {
                            }
                            try {
                                if (!TextUtils.isEmpty(time0)) {
                                    time0 = time0.trim();
                                }
                            } catch (Exception ignored) {
                            }
                            try {
                                if (TextUtils.isEmpty(time0))
                                    arrayTime.add("");
                                else
                                    arrayTime.add(time0 + ":00");
                            } catch (Exception ignored) {
                                arrayTime.add("");
                            }
                            // Описание книги
                            String opis = "";
                            // The description sits in a div whose id is the book id plus "_desc";
                            // with no id, or no such div with text, "" is stored. An id that is
                            // not a valid CSS selector makes selectFirst throw, which also ends in
                            // "".
                            if (TextUtils.isEmpty(response_txt_id)) {
                                arrayOpis.add("");
                            } else {
                                Element e1 = null;
                                try {
                                    e1 = m.selectFirst("div#" + response_txt_id + "_desc");
                                } catch (Exception ignored) {
                                }
                                if(e1!=null && e1.hasText()){
                                    try {
                                        opis=e1.text();
                                        arrayOpis.add(opis);
                                    } catch (Exception ignored) {
                                        arrayOpis.add("");
                                    }
                                }else{
                                    arrayOpis.add("");
                                }
                            }
                            // Плюс книге
                            String plus = "";
                            try {
                                // Like and dislike counts come from elements with data-type likes
                                // or dislikes; a missing count and "0" are both stored as "".
                                Element el=m.selectFirst("[data-type=likes]");
                                if(el!=null && el.hasText()){
                                    plus=el.text();
                                }
                            } catch (Exception ignored) {
                            }
                            if ((!TextUtils.isEmpty(plus) && (plus.equals("0"))) || TextUtils.isEmpty(plus))
                                plus = "";
                            arrayPlus.add(plus);
                            // Минус книге
                            String minus = "";
                            try {
                                Element el=m.selectFirst("[data-type=dislikes]");
                                if(el!=null && el.hasText()){
                                    minus=el.text();
                                }
                            } catch (Exception ignored) {
                            }
                            if ((!TextUtils.isEmpty(minus) && (minus.equals("0"))) || TextUtils.isEmpty(minus))
                                minus = "";
                            arrayMinus.add(minus);
                        }
                    } catch (Exception ignored) {
                        // Any exception that escapes the book loop gives the "no new books"
                        // message; entries added before the failure stay in the lists.
                        error = content.getResources().getString(R.string.no_new_book);
                    }
                } else {
                    error = content.getResources().getString(R.string.error_inte);
                }
            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException ignored) {
                error = content.getResources().getString(R.string.error_inte);
            } catch (Exception ignored) {
                error = content.getResources().getString(R.string.error_crach);
            }
            return arrayTitle;
        }

        /**
         * Runs on the main thread once the fetch is done: it hides the loading views, stops the
         * refresh spinner and shows any error in a toast. Then it either appends a later page,
         * adds the first page, or handles the case of no books, where a failed later page is
         * rolled back.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onPostExecute(ArrayList<String> Result) {
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            // Unlike gifImageView, this view is used without a null check, so onCreateView must
            // have run before any task finishes.
            if (numberProgressBar.getVisibility() == View.VISIBLE)
                numberProgressBar.setVisibility(View.GONE);
            if (swipeRefreshLayout != null) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }
            }
            // Если получили строку с ошибкой - сообщаем пользователю об этом
            if (error != null && !error.equals("")) {
                // White centred text on a red background; toast.getView() may return null on newer
                // Android versions, and the catch then keeps the default look.
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View v1 = toast.getView();
                    if (v != null && v1 != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception ignored) {
                        }
                        v1.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();
            }
            // Заносим данные книг в список для дальнейшего отображения
            if ((currentPage > 1) && (arrayTitle.size() > 0)) {
                // Drops the last row before appending; load-more put its null placeholder there
                // whenever the list held more than one row.
                if (listItems.size() > 0)
                    listItems.remove(listItems.size() - 1);
                // Index i reads the same position from every parallel list; if any list lacks that
                // index, the constructor call throws and only that book is skipped.
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(
                                new RecyclerItem(
                                        arrayRazdel1.get(i),
                                        arrayHrefRazdel1.get(i),
                                        arrayPlus.get(i),//Plus
                                        arrayMinus.get(i),//Minus
                                        arrayTime.get(i),//Time
                                        arrayAutorHref.get(i),
                                        arrayAutor2Href.get(i),
                                        arrayDeklamatorHref.get(i),
                                        arrayDeklamator2Href.get(i),
                                        arrayId.get(i),
                                        arrayRazdel.get(i),
                                        arrayHrefRazdel.get(i),
                                        arrayAutor.get(i),//autor
                                        arrayAutor2.get(i),
                                        arrayOpis.get(i),
                                        arrayDeklamator.get(i),
                                        arrayDeklamator2.get(i),
                                        arrayHrefImage.get(i),
                                        arrayHrev.get(i),
                                        arrayTitle.get(i)
                                )
                        );
                    } catch (Exception ignored) {
                    }
                }
                // The section label is sent to the adapter together with the address only when one
                // was given.
                if (!TextUtils.isEmpty(razdel))
                    mAdapter2.setTemrzdel(razdel,http);
                mAdapter2.setLoaded();
                try {
                    mAdapter2.setChange(change);
                } catch (Exception ignored) {
                }
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignored) {
                }
            } else {
                // First page, or any page while currentPage is 1, with books: the rows go after
                // whatever listItems holds, which is empty after a refresh.
                if (arrayTitle.size() > 0) {
                    mAdapter2.setLoaded();
                    for (int i = 0; i < arrayTitle.size(); i++) {
                        try {
                            listItems.add(
                                    new RecyclerItem(
                                            arrayRazdel1.get(i),
                                            arrayHrefRazdel1.get(i),
                                            arrayPlus.get(i),//Plus
                                            arrayMinus.get(i),//Minus
                                            arrayTime.get(i),//Time
                                            arrayAutorHref.get(i),
                                            arrayAutor2Href.get(i),
                                            arrayDeklamatorHref.get(i),
                                            arrayDeklamator2Href.get(i),
                                            arrayId.get(i),
                                            arrayRazdel.get(i),
                                            arrayHrefRazdel.get(i),
                                            arrayAutor.get(i),//autor
                                            arrayAutor2.get(i),
                                            arrayOpis.get(i),
                                            arrayDeklamator.get(i),
                                            arrayDeklamator2.get(i),
                                            arrayHrefImage.get(i),
                                            arrayHrev.get(i),
                                            arrayTitle.get(i)
                                    )
                            );
                        } catch (Exception ignored) {
                        }
                    }
                    if (!TextUtils.isEmpty(razdel))
                        mAdapter2.setTemrzdel(razdel,http);
                    // The list can still be empty here only when every RecyclerItem construction
                    // failed.
                    if (!listItems.isEmpty()) {
                        try {
                            mAdapter2.setChange(change);
                        } catch (Exception ignored) {
                        }
                        try {
                            mAdapter2.setSample(listItems);
                        } catch (Exception ignored) {
                        }
                    } else {
                        // With nothing to show but more pages known, a lone null row is added so
                        // that the list is no longer empty.
                        if ((currentPage < page) && page > 1 && !onepage) {
                            listItems.add(null);
                            try {
                                mAdapter2.setChange(change);
                            } catch (Exception ignored) {
                            }
                            try {
                                mAdapter2.setSample(listItems);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    // Reached whenever no titles were parsed, on any page; it shows the network
                    // error text unless the toast above has already shown an error.
                    boolean shown = error != null && !error.equals("");
                    // A later page that produced nothing: the null placeholder is removed and
                    // currentPage goes back, so the next load-more asks for the same page again.
                    // Example: currentPage 3 becomes 2, and the next scroll requests p=3.
                    if (currentPage > 1) {
                        if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                            listItems.remove(listItems.size() - 1);
                        }
                        currentPage--;
                        mAdapter2.setLoaded();
                        try {
                            mAdapter2.setSample(listItems);
                        } catch (Exception ignored) {
                        }
                    }
                    // Without an earlier message, the network error text is used for this toast.
                    if (!shown) error = content.getResources().getString(R.string.error_inte);
                    Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View v1 = toast.getView();
                        if (v != null && v1 != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                            v1.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    // The toast is built in both cases but shown only when onPostExecute has not
                    // already shown one for this fetch.
                    if (!shown) toast.show();
                }
            }
        }
    }

    /**
     * Opens the CommentDetailBook dialog for a reader or author page and does nothing on other
     * pages. The id is the part of http after its last "/", e.g. an address ending in
     * "/author/123" gives "123"; an address without "/" is used whole because lastIndexOf returns
     * -1. The otziv flag is passed as "openotz", and "book_http" is sent empty.
     */
    public void openOtziv(boolean otziv) {
        if (declam || autor) {
            CommentDetailBook newFragment = new CommentDetailBook();
            Bundle bundle = new Bundle();
            String id = "";
            if (!TextUtils.isEmpty(http)) {
                try {
                    String bookHerfCopy = http;
                    id = bookHerfCopy.substring(bookHerfCopy.lastIndexOf("/") + 1);
                } catch (Exception ignored) {
                }
            }
            bundle.putString("key_book_id", id);
            bundle.putString("book_name", title);
            bundle.putBoolean("openotz", otziv);
            bundle.putString("book_http", "");
            newFragment.setArguments(bundle);
            try {
                // A dialog style without a title bar, with 0 meaning the theme's default.
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            } catch (Exception ignored) {
            }
            try {
                // show commits a transaction, which throws once the activity state is saved; the
                // catch turns that into a tap that opens nothing.
                newFragment.show(fragmentManager, "dialogNote");
            } catch (Exception ignored) {
            }
        }
    }
}
