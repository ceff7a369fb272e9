/*
 * Shows a paged list of newly added books scraped from the site's HTML, in a RecyclerView that is
 * either a grid or a vertical list depending on the shared Apps.change flag. onCreateView sets up
 * the view and starts an AsyncTaskHelper. Its doInBackground downloads one page through Navigator
 * and parses each book card into parallel string lists. Its onPostExecute zips those lists into
 * RecyclerItem objects, appends them to listItems and hands the list to the adapter. Scrolling to
 * the end raises currentPage and fetches the next page, while swipe-to-refresh resets both page
 * counters and fetches page one again. listItems, page, currentPage, onepage and error are
 * fragment fields shared by the UI thread and the background task.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * The fragment instance outlives its view, and with it listItems, arrayListSort and the page
 * counters. The detach/attach in onOptionsItemSelected therefore rebuilds the view through
 * onCreateView without discarding items that are already loaded.
 */
public class ListNewBooks extends Fragment {
    public RecyclerAdapterBooks mAdapter2;
    public RecyclerView listRazdel;
    public FragmentActivity content;
    public TextView numberProgressBar;
    public RelativeLayout gifImageView;
    public SharedPreferences pm;
    /**
     * http is the address each task fetches, and doInBackground prefixes the site root when it
     * starts with "/". error is written on the background thread and read in onPostExecute; an
     * empty string means no error.
     */
    public String http, error = "";
    public FragmentManager fragmentManager;
    public AppCompatSpinner spinner;
    public ArrayList<String> arrayListSort = new ArrayList<>();
    public SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Makes a scraped href or src absolute. A value starting with "http" is only trimmed. A value
     * starting with "//" gets "https:" prepended. Any other value starting with "/" gets the site
     * root prepended, so "/img/a.jpg" becomes the root followed by
     * "/img/a.jpg". Any other value comes back trimmed but still relative.
     */
    private String changeUrl(String urlhref) {
        String hr;
        hr = urlhref.trim();
        if (!hr.startsWith("http")) {
            if (hr.startsWith("//"))
                hr = "https:" + hr;
            else if (hr.startsWith("/"))
                hr = "https://pda.izib.uk" + hr;
        }
        return hr;
    }

    /**
     * True means list mode (LinearLayoutManager) and false means grid mode. It is copied from
     * Apps.change whenever the view is built or the mode is toggled.
     */
    public boolean change = false;
    /**
     * The change_view menu entry, kept so onOptionsItemSelected can swap its icon after a toggle
     * without the menu being rebuilt.
     */
    public MenuItem menuItem = null;


    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        try {
            // Apps.change is the app-wide flag, so a toggle made while this view existed is
            // honoured on rotation.
            change = Apps.change;
        } catch (Exception ignored) {

        }
        // Only grid mode depends on screen width, so list mode keeps its layout manager across
        // configuration changes.
        if (!change) {
            int grid;
            // Column count comes from preferences when they are available, from the screen width
            // when only the activity is available, and is a fixed 2 when the fragment has no
            // activity.
            if (pm != null && getActivity() != null) {
                // grid_columns is stored as a string, and its default "-1" means no fixed choice.
                // For example, "3" with automatic detection turned off gives 3 columns, while any
                // value with automatic detection on (the default) uses the width-based count.
                grid = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if (grid == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }

            } else if (getActivity() != null) {
                grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else grid = 2;
            try {
                // listRazdel is null until onCreateView has run; the catch absorbs a configuration
                // change that arrives before that.
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), grid));
            } catch (Exception ignored) {
            }

        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // Shows report, feedbook and change_view and hides share, reload and bagbook. findItem
        // results are used without null checks, so the host menu must contain every one of these
        // ids.
        MenuItem search = menu.findItem(R.id.report);
        search.setVisible(true);
        MenuItem item2 = menu.findItem(R.id.share);
        item2.setVisible(false);
        MenuItem reload = menu.findItem(R.id.reload);
        reload.setVisible(false);
        MenuItem bookmark = menu.findItem(R.id.feedbook);
        bookmark.setVisible(true);
        MenuItem bagbook = menu.findItem(R.id.bagbook);
        bagbook.setVisible(false);
        MenuItem pm_r = menu.findItem(R.id.change_view);
        pm_r.setVisible(true);
        MenuItem change = menu.findItem(R.id.change_view);
        change.setVisible(true);
        try {
            // Stored in a field so that a later toggle can change the icon directly.
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception ignored) {
        }
        if (menuItem != null) {
            boolean change1 = this.change;
            try {
                // List mode shows ic_grid and grid mode shows ic_list; onOptionsItemSelected
                // repeats the same mapping.
                if (change1) {
                    menuItem.setIcon(R.drawable.ic_grid);
                } else {
                    menuItem.setIcon(R.drawable.ic_list);
                }
            } catch (Exception ignored) {
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Set by the first-page parse. It is false only when the pager yields a page count; any
     * failure to read one sets it to true and page to 1.
     */
    public Boolean onepage;

    /**
     * The running or most recently started fetch; refresh cancels it before starting a new one.
     */
    private AsyncTaskHelper fetchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_new_books, container, false);
        content = getActivity();
        if (content != null) {
            // Preferences are read only while attached to an activity. Otherwise pm stays null,
            // and later uses check for that.
            pm = PreferenceManager.getDefaultSharedPreferences(content);

            content.setTitle(content.getString(R.string.book_new));

        }

        // The Book_count and NewBooks preferences are removed every time this view is created.
        if (pm != null) {
            if (pm.contains("Book_count")) {
                try {
                    pm.edit().remove("Book_count").apply();
                } catch (Exception ignored) {
                }
            }
            if (pm.contains("NewBooks")) {
                try {
                    pm.edit().remove("NewBooks").apply();
                } catch (Exception ignored) {
                }
            }
        }

        // Pull-to-refresh throws away all loaded items and starts again from page one.
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // The loading animation and progress text reappear for the reload;
                    // onPostExecute hides them again.
                    if (gifImageView != null && gifImageView.getVisibility() == View.GONE) {
                        gifImageView.setVisibility(View.VISIBLE);
                    }
                    if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE) {
                        numberProgressBar.setVisibility(View.VISIBLE);

                    }
                    if (!listItems.isEmpty()) {
                        try {
                            listItems.clear();
                        } catch (Exception ignored) {
                        }
                    }


                    // Resetting page to 1 along with currentPage makes the next doInBackground
                    // re-read the total page count from the pager. That parse runs only when both
                    // values are 1.
                    page = 1;
                    // initialize loading
                    currentPage = 1;


                    // cancel(false) does not interrupt a running doInBackground. It only stops
                    // that task's onPostExecute from being delivered, so its results never reach
                    // listItems.
                    if (fetchTask != null) {
                        fetchTask.cancel(false);
                    }
                    fetchTask = new AsyncTaskHelper();
                    fetchTask.execute();
                }
        );
        if (content != null)
            fragmentManager = content.getSupportFragmentManager();
        spinner = rootView.findViewById(R.id.list_raiting_change);
        // arrayListSort is a field that survives view rebuilds. The two sort labels are therefore
        // added only the first time, and later rebuilds reuse them instead of adding duplicates.
        if (arrayListSort.size() > 0) {
            if (content != null)
                spinner.setAdapter(new ArrayAdapter(this.content, R.layout.spinner_item_speed, arrayListSort));
        } else {
            arrayListSort.add("По дате");
            arrayListSort.add("По популярности");
            if (content != null)

                spinner.setAdapter(new ArrayAdapter(this.content, R.layout.spinner_item_speed, arrayListSort));
        }
        try {
        // Position 0 is this list itself, so the listener below ignores it and reacts only to
        // other entries.
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                if (position > 0) {
                    // Position 1 replaces this fragment inside R.id.fragment_first with
                    // ListPopularBooks and passes sort 0 as its argument. commitAllowingStateLoss
                    // lets the swap go through even after state has been saved.
                    if (position == 1) {
                        Fragment fragment = new ListPopularBooks();
                        Bundle arg = new Bundle();
                        arg.putInt("sort", 0);
                        fragment.setArguments(arg);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment).commitAllowingStateLoss();
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }  catch (Exception ignored) {
    }




        numberProgressBar = rootView.findViewById(R.id.progressBarJurnal);


        // Every fetch requests this address; doInBackground appends the paging and user query
        // parameters.
        http = "https://pda.izib.uk";




        gifImageView = rootView.findViewById(R.id.animeListnewbook);


        listRazdel = rootView.findViewById(R.id.detail_razdel_new);

        try {
            change = Apps.change;
        } catch (Exception ignored) {

        }
        // Same layout choice as in onConfigurationChanged: grid columns from preferences or screen
        // width when change is false, a vertical list when it is true.
        if (!change) {
            int grid;
            if (pm != null) {
                grid = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if (grid == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }

            } else grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), grid));
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(mLayoutManager);
        }
        listRazdel.setHasFixedSize(true);

        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content, fragmentManager);
        // Runs when the adapter reports the end of the list. A further page is fetched only after
        // at least one page is shown, when the last fetched page (currentPage) is below the total
        // (page) and the site reported more than one page. For example, page 12 with currentPage 3
        // fetches page 4, while currentPage 12 fetches nothing.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if (currentPage < page && page > 1) {
                    if (!onepage) {
                        //add null , so the adapter will check view_type and show progress bar at bottom
                        currentPage++;
                        listItems.add(null);
                        mAdapter2.setSample(listItems);
                        // The incremented currentPage is what doInBackground sends as the p query
                        // parameter. onPostExecute removes the null row again, and on an empty
                        // result steps currentPage back.
                        fetchTask = new AsyncTaskHelper();
                        fetchTask.execute();
                    }
                }

            }
        });
        listRazdel.setAdapter(mAdapter2);


        try {
            mAdapter2.setChange(change);
        } catch (Exception ignored) {
        }
        // An empty listItems means nothing has been loaded yet, so a fetch starts. A non-empty
        // list means the view is being rebuilt, for instance by the detach/attach in
        // onOptionsItemSelected. In that case the kept items are shown at once and the loading
        // indicators hidden, with no network request.
        if (listItems.size() == 0) {
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        } else {
            content.setTitle(content.getString(R.string.book_new));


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

            } catch (Exception ignored) {
            }
        }





        return rootView;
    }

    /**
     * currentPage is the last page requested and page is the total page count read from the first
     * page. Both start at 1 and are reset to 1 by refresh.
     */
    public int currentPage = 1;
    public int page = 1;

    /**
     * Each task instance owns fresh parallel lists with one entry per book card, so index i in
     * every list describes the same book. The task reads and writes the fragment's http, error,
     * page, currentPage and onepage fields.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * The catch branches below add an empty string wherever a field fails to parse, which
         * keeps every list aligned with arrayTitle.
         */
        public final ArrayList<String> arrayTitle = new ArrayList<>(), arrayHrev = new ArrayList<>(), arrayHrefImage = new ArrayList<>(),
                arrayAutor = new ArrayList<>(), arrayAutorHref = new ArrayList<>(), arrayAutor2Href = new ArrayList<>(),
                arrayDeklamator2Href = new ArrayList<>(), arrayAutor2 = new ArrayList<>(), arrayDeklamator2 = new ArrayList<>(),
                arrayDeklamator = new ArrayList<>(), arrayDeklamatorHref = new ArrayList<>(),
                arrayId = new ArrayList<>(), arrayTime = new ArrayList<>(), arrayOpis = new ArrayList<>(),

                arrayHrefRazdel = new ArrayList<>(), arrayRazdel = new ArrayList<>(), arrayHrefRazdel1 = new ArrayList<>(),
                arrayRazdel1 = new ArrayList<>(), arrayPlus = new ArrayList<>(), arrayMinus = new ArrayList<>();



        /**
         * Obtained once per task, from the fragment's activity, when the task is constructed.
         */
        public final Navigator nav = Navigator.getInstance(content);

        private AsyncTaskHelper() {
        }

        @Override
        public ArrayList<String> doInBackground(String... params) {

            Element link = null;
            // Cleared first so that a message from an earlier fetch is not shown again.
            error = "";
            Document doc;
            String hh;
            // Turns a relative http into an absolute address before any query parameters are
            // appended.
            if (http.startsWith("/")) {
                http = "https://pda.izib.uk" + http;
            }
            hh = http.trim();
            String USER_ID = "";
            try {
                USER_ID = Apps.USERID;
            } catch (Exception ignored) {
            }
            // A later page adds p, and user_id then joins as a second parameter. For example,
            // currentPage 2 of 5 with a user id longer than five characters gives
            // ?p=2&user_id=<id>. The first page with that id gives ?user_id=<id>, and with a short
            // or empty id nothing is appended.
            if (currentPage > 1 && page > 1 && currentPage <= page) {
                hh += "?p=" + currentPage;
                if (!TextUtils.isEmpty(USER_ID) && USER_ID.length() > 5) {
                    hh += "&user_id=" + USER_ID;
                }
            } else {
                if (!TextUtils.isEmpty(USER_ID) && USER_ID.length() > 5) {
                    hh += "?user_id=" + USER_ID;
                }
            }
            try {
                // Any exception from the request falls to the catches at the end. A null or empty
                // reply is reported as error_inte.
                String output = nav.get(hh);
                if (output != null && !output.isEmpty()) {
                    try {
                        // If parsing fails, link stays null and the fetch is reported as
                        // error_inte.
                        doc = Jsoup.parse(output);
                        link = doc.body();
                    } catch (Exception ignored1) {
                    }
                    if (link != null) {
                        //*********тут страницы***************//
                        if (currentPage == 1 && page == 1) {
                            // The total page count is read only on the first fetch after creation
                            // or refresh, from the text of the last link in the pager block. A
                            // last link reading 12 sets page to 12 and onepage to false. A missing
                            // pager, an empty text, or text that parseInt cannot read all fall
                            // back to a single page.
                            try {
                                Element li = link.select("div#books_list__pn").first().select("div._8a09a3").first().select("a").last();
                                if (li != null) {
                                    String tt = li.text();
                                    if (tt != null && !tt.isEmpty()) {
                                        onepage = false;
                                        page = Integer.parseInt(tt.trim());

                                    } else {
                                        onepage = true;
                                        page = 1;
                                    }

                                } else {
                                    onepage = true;
                                    page = 1;

                                }
                            } catch (Exception ignored) {
                                onepage = true;
                                page = 1;
                            }
                        }

                        Elements urlimage = null;

                        try {

                            // If the list block itself is missing, urlimage stays null and the
                            // loop below throws, which reports no_new_book.
                            urlimage = link.select("div#books_list").first().select("div._aab9b7");

                        } catch (Exception ignored) {

                        }

                        try {
                            // Cards are looked up under a second class name when the first finds
                            // none. If both searches come back empty, no card is parsed and
                            // onPostExecute treats the run as empty.
                            if (urlimage == null || urlimage.isEmpty()) {
                                try {
                                    urlimage = link.select("div#books_list").first().select("div._ccb9b7");
                                } catch (Exception ignored) {
                                }
                            }

                            for (Element json : urlimage) {
                                try {
                                    // A card without a title link still gets an entry, with an
                                    // empty title, so it is still turned into an item.
                                    arrayTitle.add(json.select("div._3dc935 > a").first().text());
                                } catch (Exception e) {
                                    arrayTitle.add("");
                                }

                                //************write ID***********//
                                Node elem = null;
                                // h is the card id. It feeds arrayId and, further down, the lookup
                                // of the description block.
                                String h = "";
                                try {
                                    h = json.attr("id");
                                } catch (Exception ignored) {
                                }

                                try {
                                    // The id comes from the card's own id attribute. Failing that,
                                    // it comes from the id of the first div directly under
                                    // div._3dc935 with "_desc" removed, so an inner id b42_desc
                                    // becomes b42.
                                    if (!TextUtils.isEmpty(h)) {
                                        arrayId.add(h);
                                    } else {
                                        try {

                                            elem = json.selectFirst("div._3dc935 > div");
                                        } catch (Exception ignored1) {
                                        }
                                        if (elem != null) {
                                            try {

                                                h = elem.attr("id");
                                            } catch (Exception ignored1) {
                                            }
                                            if (!TextUtils.isEmpty(h)) {
                                                h = h.replace("_desc", "");
                                                arrayId.add(h);

                                            } else arrayId.add("");
                                        } else arrayId.add("");

                                    }
                                } catch (Exception e) {
                                    arrayId.add("");
                                }
                                //************write Url***********//

                                try {
                                    String hrev = null;
                                    try {
                                        // A missing link adds the empty string here in the catch.
                                        // Only a found href reaches the branch below, so the list
                                        // gets one entry on both paths.
                                        hrev = json.select("a._bce453").first().attr("href");
                                    } catch (Exception e) {
                                        arrayHrev.add("");
                                        hrev = null;
                                    }
                                    if (hrev != null) {
                                        if (!hrev.isEmpty()) {
                                            arrayHrev.add(changeUrl(hrev));
                                        } else arrayHrev.add("");

                                    }

                                } catch (Exception e) {
                                    arrayHrev.add("");
                                }


                                //************write Image***********//

                                try {

                                    String img = "";
                                    try {
                                        // Elements.attr returns the src of the first matched img
                                        // that has one, or an empty string when none does, which
                                        // is stored as an empty image address.
                                        img = json.select("img").attr("src");
                                    } catch (Exception ignored) {
                                    }
                                    try {

                                        if (!TextUtils.isEmpty(img)) {
                                            arrayHrefImage.add(changeUrl(img));
                                        } else
                                            arrayHrefImage.add("");
                                    } catch (Exception e) {
                                        arrayHrefImage.add("");
                                    }


                                } catch (Exception e) {
                                    arrayHrefImage.add("");

                                }
                                //*******************************write section*******************************
                                try {


                                    // The section is the first link inside the last div._680f12 of
                                    // the card. A missing div or link throws, and both lists then
                                    // get an empty string.
                                    Element autor_sec = json.select("div._680f12").last();
                                    autor_sec = autor_sec.select("a").first();

                                    arrayHrefRazdel1.add(changeUrl(autor_sec.attr("href")));
                                    arrayRazdel1.add(autor_sec.text());

                                } catch (Exception e) {
                                    arrayHrefRazdel1.add("");
                                    arrayRazdel1.add("");
                                }

                                //**********авторы***********//

                                try {

                                    String autornow = "";


                                    String autor2now = "";


                                    String deklamatornow = "";


                                    String deklamator2now = "";

                                    String autorhrefnow = "";

                                    String autor2hrefnow = "";

                                    String deklamatorhrefnow = "";

                                    String deklamator2hrefnow = "";


                                    String hrefrazdelnow = "";
                                    String  razdelnow = "";

                                    try {
                                        String h9 = "";
                                        // Each link under div._eeab32 is classed by its href:
                                        // containing seri it is the series, else containing auth
                                        // it is the author, else containing read it is the reader.
                                        // The tests run in that order, so an href holding both
                                        // seri and auth counts as the series, and a later link of
                                        // the same kind overwrites an earlier one.
                                        Elements links = json.select("div._eeab32 > a");
                                        if (links != null && !links.isEmpty()) {
                                            for (Element elem1 : links) {
                                                try {
                                                    h9 = elem1.attr("href");
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    if (!TextUtils.isEmpty(h9) && h9.contains("seri")) {

                                                        hrefrazdelnow = changeUrl(h9);
                                                        razdelnow = elem1.text();
                                                    } else {
                                                        if (!TextUtils.isEmpty(h9) && h9.contains("auth")) {
                                                            autorhrefnow = changeUrl(h9);
                                                            autornow = elem1.text();
                                                        } else {
                                                            //find  чтец if not find then read
                                                            if (!TextUtils.isEmpty(h9) && h9.contains("read")) {
                                                                deklamatorhrefnow = changeUrl(h9);
                                                                deklamatornow = elem1.text();
                                                            }
                                                        }


                                                    }
                                                } catch (Exception ignored) {
                                                }

                                            }
                                        }

                                        // After the loop, one value per card is appended to each
                                        // of the ten lists, left empty where no link of that kind
                                        // was found.
                                        arrayAutor.add(autornow);
                                        arrayAutorHref.add(autorhrefnow);
                                        arrayAutor2.add(autor2now);
                                        arrayAutor2Href.add(autor2hrefnow);
                                        arrayDeklamator2.add(deklamator2now);
                                        arrayDeklamator2Href.add(deklamator2hrefnow);
                                        arrayDeklamator.add(deklamatornow);
                                        arrayDeklamatorHref.add(deklamatorhrefnow);
                                        arrayHrefRazdel.add(hrefrazdelnow);
                                        arrayRazdel.add(razdelnow);
                                    } catch (Exception e) {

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

                                //**********************write time*********************//
                                try {

                                    // Duration text is normalised to colon form. For example, (5
                                    // ч. 30 мин.) loses its brackets, then all spaces, then ч.
                                    // becomes a colon and мин. is dropped, leaving 5:30, which is
                                    // stored as 5:30:00.
                                    String hours = "";
                                    try {
                                        hours = json.select("span._08dd3a").first().text();
                                        if (!TextUtils.isEmpty(hours)) {
                                            try {
                                                hours = hours.replace("(", "").replace(")", "");
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                hours = hours.replace(" ", "").replace("ч.", ":").replace("мин.", "");
                                            } catch (Exception ignored) {
                                            }

                                            try {
                                                // A text made only of brackets, spaces and the unit
                                                // markers ends up empty and is stored as an empty
                                                // time.
                                                if (TextUtils.isEmpty(hours)) {
                                                    hours = "";
                                                    arrayTime.add(hours);
                                                } else {
                                                    hours = hours.trim();
                                                    arrayTime.add(hours + ":00");
                                                }
                                            } catch (Exception e) {
                                                arrayTime.add("");
                                            }

                                        } else arrayTime.add("");
                                    } catch (Exception e) {
                                        arrayTime.add("");
                                    }
                                } catch (Exception e) {
                                    arrayTime.add("");

                                }

                                //**********************write desc*********************//
                                try {

                                    Element elem1 = null;
                                    // The description is looked up inside the card as
                                    // div#<h>_desc, so it depends on the id found above. A card
                                    // with no id gets an empty description.
                                    if (!TextUtils.isEmpty(h)) {
                                        try {
                                            elem1 = json.selectFirst("div#" + h + "_desc");
                                        } catch (Exception ignored) {
                                        }
                                        if (elem1 != null && elem1.hasText()) {
                                            try {
                                                arrayOpis.add(elem1.text());
                                            } catch (Exception e) {
                                                arrayOpis.add("");
                                            }
                                        } else {
                                            arrayOpis.add("");
                                        }
                                    } else arrayOpis.add("");
                                } catch (Exception e) {
                                    arrayOpis.add("");

                                }
                                // Likes and dislikes come from the elements whose data-type is
                                // likes or dislikes. A count of 0 or a missing element is stored
                                // as an empty string, so 7 stays 7 and 0 becomes empty.
                                String plus = "";
                                try {
                                    Element el = null;
                                    try {
                                        el = json.selectFirst("[data-type=likes]");
                                    } catch (Exception ignored) {
                                    }
                                    if (el != null && el.hasText()) {
                                        try {
                                            plus = el.text();

                                        } catch (Exception ignored) {
                                            plus = "";
                                        }
                                    }
                                    try {
                                        // The condition reduces to: plus is empty or equals "0".
                                        if (!TextUtils.isEmpty(plus) && plus.equals("0") || TextUtils.isEmpty(plus)) {
                                            plus = "";
                                        }
                                        arrayPlus.add(plus);

                                    } catch (Exception ignored) {

                                        arrayPlus.add("");
                                    }

                                } catch (Exception e) {
                                    arrayPlus.add("");
                                }
                                String minus = "";
                                try {
                                    Element el = null;
                                    try {
                                        el = json.selectFirst("[data-type=dislikes]");
                                    } catch (Exception ignored) {
                                    }
                                    if (el != null && el.hasText()) {
                                        try {
                                            minus = el.text();
                                        } catch (Exception ignored) {
                                            minus = "";
                                        }
                                    }

                                    try {
                                        // Same rule as for likes.
                                        if (!TextUtils.isEmpty(minus) && minus.equals("0") || TextUtils.isEmpty(minus)) {
                                            minus = "";
                                        }
                                        arrayMinus.add(minus);

                                    } catch (Exception ignored) {

                                        arrayMinus.add("");
                                    }
                                } catch (Exception e) {
                                    arrayMinus.add("");
                                }

                            }
                            //**************************END ADD ELEMENT FOR ADD***********************************

                        } catch (Exception ex) {
                            // Any exception that escapes the per-card parsing reports no_new_book.
                            // Cards already parsed stay in the lists and are still shown by
                            // onPostExecute.
                            error = content.getResources().getString(R.string.no_new_book);
                        }


                    } else
                        error = content.getResources().getString(R.string.error_inte);
                } else
                    error = content.getResources().getString(R.string.error_inte);


            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException |
                     ConnectionShutdownException e) {
                // These exception types are reported as a connection error; any other exception is
                // reported as error_crach.
                error = content.getResources().getString(R.string.error_inte);
            } catch (Exception ignored) {

                error = content.getResources().getString(R.string.error_crach);
            }
            // arrayTitle serves only as the result. onPostExecute reads arrayTitle and the other
            // lists directly from this task instance.
            return arrayTitle;
        }

        @Override
        public void onPostExecute(ArrayList<String> url) {
            // Runs on the main thread. It restores the title, hides every loading indicator, shows
            // any error, and then merges the parsed cards into listItems.
            content.setTitle(content.getString(R.string.book_new));


            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }

            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }

            if (swipeRefreshLayout != null) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            // The error toast is shown even when some cards were parsed, so a partly failed page
            // still displays its items along with the message.
            if (error != null && !error.isEmpty()) {
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                // setting the position of the toast to center of the screen
                int gravity = Gravity.CENTER;
                toast.setGravity(gravity, 0, 0);
                try {
                    // Styling relies on toast.getView(). When that returns null the call throws,
                    // the catch skips the styling, and the plain toast is still shown.
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View view = toast.getView();
                    if (v != null && view != null) {
                        v.setTextColor(Color.WHITE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                        }
                        view.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();
            }

            // A later page. The last list entry is the null loading row added by the load-more
            // listener, so it is removed before the new cards are appended.
            if (currentPage > 1 && arrayTitle.size() > 0) {

                if (listItems.size() > 0) {
                    listItems.remove(listItems.size() - 1);
                }
                // Builds one RecyclerItem per parsed title from index i of every list, so the
                // argument order must follow RecyclerItem's constructor. If any list is shorter
                // than arrayTitle, the affected items throw and are skipped.
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {

                        listItems.add(new RecyclerItem(arrayRazdel1.get(i), arrayHrefRazdel1.get(i), arrayPlus.get(i), arrayMinus.get(i), arrayTime.get(i),
                                arrayAutorHref.get(i), arrayAutor2Href.get(i), arrayDeklamatorHref.get(i), arrayDeklamator2Href.get(i),
                                arrayId.get(i), arrayRazdel.get(i), arrayHrefRazdel.get(i), arrayAutor.get(i), arrayAutor2.get(i), arrayOpis.get(i),
                                arrayDeklamator.get(i), arrayDeklamator2.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayTitle.get(i)));

                    } catch (Exception ignored) {

                    }
                }


                mAdapter2.setLoaded();
                try {
                    mAdapter2.setChange(change);
                } catch (Exception ignored) {
                }


                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignored) {
                }
            } else if (arrayTitle.size() > 0) {

                // First page, after creation or refresh: there is no loading row, so the cards are
                // appended directly.
                mAdapter2.setLoaded();
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {

                        listItems.add(new RecyclerItem(arrayRazdel1.get(i), arrayHrefRazdel1.get(i), arrayPlus.get(i), arrayMinus.get(i), arrayTime.get(i), arrayAutorHref.get(i), arrayAutor2Href.get(i), arrayDeklamatorHref.get(i),
                                arrayDeklamator2Href.get(i), arrayId.get(i), arrayRazdel.get(i), arrayHrefRazdel.get(i), arrayAutor.get(i), arrayAutor2.get(i), arrayOpis.get(i),
                                arrayDeklamator.get(i), arrayDeklamator2.get(i), arrayHrefImage.get(i), arrayHrev.get(i), arrayTitle.get(i)));

                    } catch (Exception ignored) {

                    }
                }
                try {
                    mAdapter2.setChange(change);
                } catch (Exception ignored) {
                }
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignored) {
                }
            } else {
                // Nothing was parsed on this run. R.string.error_inte is shown unless the toast
                // above has already shown the error the fetch set.
                boolean shown = error != null && !error.isEmpty();
                // A failed later page. The null loading row is removed and currentPage steps back,
                // so the next scroll to the end requests the same page again. For example, if
                // loading page 4 fails, currentPage returns to 3 and the listener retries page 4.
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
                // When shown is true, this second toast is built but never displayed, so the user
                // sees only one message.
                if (!shown) error = content.getResources().getString(R.string.error_inte);
                Toast toast2 = Toast.makeText(content, error, Toast.LENGTH_LONG);
                // setting the position of the toast to center of the screen
                int gravity = Gravity.CENTER;
                toast2.setGravity(gravity, 0, 0);
                try {
                    TextView v = toast2.getView().findViewById(android.R.id.message);
                    View view = toast2.getView();
                    if (v != null && view != null) {
                        v.setTextColor(Color.WHITE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                        }
                        view.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                if (!shown) toast2.show();

            }


        }

    }

    /**
     * Loaded books in display order, where a null entry marks the loading row. It is a fragment
     * field and so survives view rebuilds; only the refresh listener clears it as a whole.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggles between grid and list. The new mode is written to the shared Apps.change and to
        // the changeview preference. The fragment is then detached and reattached so that
        // onCreateView runs again and builds the matching layout manager, reusing listItems.
        if (item.getItemId() == R.id.change_view) {
                try {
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
                            pm.edit().putBoolean("changeview", Apps.change).apply();
                        } catch (Exception ignored) {

                        }
                    }



                    try {

                        FragmentTransaction ft2 = fragmentManager.beginTransaction();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Turning reordering off keeps the detach and the attach as separate
                            // ordered steps, so the pair is not optimised away and the view really
                            // is recreated.
                            ft2.setReorderingAllowed(false);
                        }
                        ft2.detach(this).attach(this).commit();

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
                        FragmentTransaction ft2 = fragmentManager.beginTransaction();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ft2.setReorderingAllowed(false);
                        }
                        ft2.detach(this).attach(this).commit();
                    } catch (Exception ignored) {
                    }


                }
                // The icon follows the new mode, with the same mapping as onCreateOptionsMenu.
                if (menuItem != null) {
                    boolean change1 = change;
                    try {
                        if (change1) {
                            menuItem.setIcon(R.drawable.ic_grid);
                        } else {
                            menuItem.setIcon(R.drawable.ic_list);
                        }
                    } catch (Exception ignored) {
                    }
                }


        }
        // The method always returns the superclass result, including after a toggle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (spinner != null) {
            // Puts the sort spinner back on its first entry, so resuming this screen does not
            // leave the popular-books entry selected.
            spinner.setSelection(0);
        }

        content.setTitle(content.getString(R.string.book_new));

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setColorToBars();
        }


        // restart the app when the theme preference no longer matches the running theme
        if (pm != null) {
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {

                Util.getInstance().restartApp(getActivity());
            }

        }
    }





}
