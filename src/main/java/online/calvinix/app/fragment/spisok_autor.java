/*
 * Shows a scrolling list of authors scraped from a website's HTML in two modes: the full catalogue
 * and a name search. Loads go through two AsyncTask classes. Each fetches a page with Navigator on
 * a background thread and pulls the link, name and count out of the markup with Jsoup into its own
 * parallel lists. Then, on the main thread, it either appends those rows to listItems or replaces
 * it. Each mode keeps its own paging state on the fragment: page, currentPage and onepage for the
 * full list, and pages, currentPages and onepages for the search. The adapter's load-more callback
 * pushes a null placeholder row and starts the next task, which removes the placeholder when it
 * finishes; error is written in the background and read afterwards to pick the message.
 */
package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.ConnectionShutdownException;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.adapter.RecyclerAdapterAutors;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.helper.ThemeColors;
import online.calvinix.app.helper.Util;

import org.jetbrains.annotations.NotNull;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fields are public and shared by the fragment and both inner tasks, which read and write them
 * from doInBackground as well as from onPostExecute.
 */
public class spisok_autor extends Fragment {
    public FragmentActivity content;
    public RecyclerAdapterAutors mAdapter2;
    public LinearLayoutManager mLayoutManager;
    public RelativeLayout gifImageView;
    public SearchView searchView;
    public TextView listAll;
    /**
     * Paging state of the search: pages is the last page number read from the first result page,
     * and currentPages is the page most recently requested.
     */
    public int pages = 1;
    public int currentPages = 1;
    /**
     * Paging state of the full list, kept the same way as pages and currentPages but separately,
     * so that switching modes can reset one without touching the other.
     */
    public int page = 1;
    public int currentPage = 1;
    /**
     * Rows handed to the adapter; a null entry at the end stands for the loading row added by the
     * load-more callback. The list survives view recreation, and onCreateView relies on that to
     * skip reloading.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Set true when the first search page has no usable pager, which stops further search page
     * loads; it is null until a search is started.
     */
    public Boolean onepages;
    /**
     * Message from the last background load; empty means no failure was recorded. Each
     * doInBackground resets it at the start.
     */
    public String error = "";
    /**
     * Base address of the full list; the full-list task appends ?p=N to it for later pages.
     */
    public String http = "https://pda.izib.uk/authors";
    /**
     * Address of the current search, including its q parameter. It is set from the arguments or by
     * a submitted query, and the search task appends &page=N to it.
     */
    public String https = "";
    public Boolean onepage;
    /**
     * True when the fragment was opened with the enable argument, which starts it in search mode;
     * the load-more callback does nothing while this is set.
     */
    public Boolean search = false;
    /**
     * Default shared preferences of the host activity; null if the fragment had no activity when
     * the view was created.
     */
    public SharedPreferences pm;

    // Turns a relative link from the page into an absolute one
    private String changeUrl(String url) {
        String href = url.trim();
        if (!href.startsWith("http")) {
            if (href.startsWith("//"))
                href = "https:" + href;
            else if (href.startsWith("/"))
                href = "https://pda.izib.uk" + href;
        }
        return href;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // Adjusts items of the activity's menu, so every one of these ids must already exist in
        // it; otherwise findItem returns null and the call fails.
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_spisok_autor, container, false);
        // The tasks use content for resources, toasts and Navigator, so it has to be set before
        // any task starts.
        content = getActivity();
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            content.setTitle(content.getString(R.string.spisAutors));
        }
        // Fallback loader color for when no preferences are available; otherwise the second entry
        // of the theme colors is passed to the adapter.
        int progressColor = -14210504;
        if (pm != null) {
            progressColor = ThemeColors.getColors(pm)[1];
        }
        // Optional arguments: "https" supplies a ready search address, and "enable" puts the
        // fragment in search mode. A failure reading either is ignored, and the default is kept.
        Bundle bundle = getArguments();
        if(bundle!=null){
            try{
                https = bundle.getString("https");
            } catch (Exception ignored) { }
            try {
                search = bundle.getBoolean("enable");
            } catch (Exception ignored){}
        }

        listAll = view.findViewById(R.id.buttonAllList);
        searchView = view.findViewById(R.id.search_list);
        searchView.setQueryHint("Имя автора");
        // Tapping the collapsed search view expands it for typing.
        searchView.setOnClickListener(view1 -> searchView.setIconified(false));

        gifImageView = view.findViewById(R.id.animeSpisok);
        mLayoutManager = new LinearLayoutManager(content);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerviewspisok);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        FragmentManager fm = content.getSupportFragmentManager();
        // Each task calls setLoaded on this adapter when a load finishes, including a next-page
        // load that yielded nothing.
        mAdapter2 = new RecyclerAdapterAutors(recyclerView, fm, progressColor);
        // Loads the next page of either the full list or the search results
        mAdapter2.setOnLoadMoreListener(() -> {
            // Nothing is loaded from here in search mode or before the first page has filled the
            // list. The full list takes precedence: while it has pages left, its next page is
            // fetched; otherwise the next search page is fetched if the search has pages left. For
            // example, page = 12 and currentPage = 3 fetches page 4.
            if (!search && listItems.size() > 0) {
                if (currentPage < page && page > 1 && !onepage) {
                    currentPage++;
                    // The null row is the placeholder that onPostExecute removes, either before
                    // appending or on failure. The counter is advanced before the task runs
                    // because doInBackground reads it to build the address.
                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    new AsyncTaskHelper().execute();
                } else if (currentPages < pages && pages > 1 && !onepages) {
                    currentPages++;
                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    new AsyncTaskSearch().execute();
                }
            }
        });
        recyclerView.setAdapter(mAdapter2);
        listAll.setOnClickListener((v) -> {
            // Going back to the full list restarts its paging at 1, so the task reads the pager
            // again and the result replaces the current rows.
            currentPage = page = 1;
            search = onepage = false;
            new AsyncTaskHelper().execute();
        });
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Queries shorter than two characters after trimming are rejected with a toast.
                if (newText != null && !newText.trim().isEmpty() && newText.trim().length() > 1) {

                    // Spaces become "+" in the query string, for example "ab cd" is sent as
                    // "authors?q=ab+cd"; "%", "+", "&" and "#" are escaped so they stay in q.
                    newText = newText.trim().replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("#", "%23").replaceAll(" ", "+");
                    https = "https://pda.izib.uk/authors?q=" + newText;
                    // Shows the loading overlay again, since the previous load hid it.
                    if(gifImageView.getVisibility() == View.GONE) gifImageView.setVisibility(View.VISIBLE);
                    // Resets search paging so the task reads the pager of the new result, and the
                    // result replaces the rows instead of being appended.
                    currentPages = 1;
                    pages = 1;
                    onepages = false;
                    new AsyncTaskSearch().execute();
                    // Collapses and empties the view right away; the query is already kept in
                    // https.
                    searchView.onActionViewCollapsed();
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                } else {
                    Toast toast = Toast.makeText(content,
                            "Необходимо минимум две буквы для поиска.", Toast.LENGTH_LONG);
                    // Toast styling is best effort: any failure while restyling is swallowed, and
                    // the toast is shown with its default look.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView tv = toast.getView().findViewById(android.R.id.message);
                        View v = toast.getView();
                        if (tv != null && v != null) {
                            tv.setTextColor(Color.WHITE);
                            try{
                                // setTextAlignment exists only from API 17, hence the version
                                // check.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) { }

                            v.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        // There are three start cases. A fresh fragment loads the full list. Search mode with no
        // rows runs the search at the address from the arguments. Retained rows, as when the view
        // is recreated for the same instance, are rebound without a request.
        if (listItems.size() == 0 && !search) {
            new AsyncTaskHelper().execute();
        } else {
            if (listItems.size() == 0) {
                currentPages = 1;
                pages = 1;
                onepages = false;
                new AsyncTaskSearch().execute();
            } else{
                content.setTitle(content.getString(R.string.spisAutors));
                if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                    gifImageView.setVisibility(View.GONE);
                }
                if(mAdapter2!=null){
                    mAdapter2.setSample(listItems);
                }
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (content != null) {
            content.setTitle(content.getResources().getString(R.string.spisAutors));
        }
        // The host is cast to MainActivity, so any other host activity makes this cast fail.
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity!=null) {
            mainActivity.setColorToBars();
        }
        // If the dark theme preference no longer matches MainActivity.darkTheme, the whole app is
        // restarted so the change takes effect.
        if (pm != null && MainActivity.darkTheme != pm.getBoolean("dark_theme", false)){
            Util.getInstance().restartApp(getActivity());
        }
    }

    /**
     * Loads one page of search results from https; paging is driven by pages, currentPages and
     * onepages.
     */
    public class AsyncTaskSearch extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * Obtained when the task is constructed, on the caller's thread, from the fragment's
         * activity.
         */
        public final Navigator nav = Navigator.getInstance(content);
        public Element link = null;
        public final ArrayList<String> arrayHrev = new ArrayList<>();
        public final ArrayList<String> arrayTitle = new ArrayList<>();
        /**
         * Parallel lists filled in the background and read in onPostExecute; index i in each list
         * belongs to the same author.
         */
        public final ArrayList<String> arrayCount = new ArrayList<>();

        /**
         * Private, so tasks are created only from within this fragment's code.
         */
        private AsyncTaskSearch() {}

        @Override
        public ArrayList<String> doInBackground(String... url) {
            try {
                error = "";
                String href = https.trim();
                // The page suffix is added only after the first page and within the known range.
                // For example, currentPages = 3 and pages = 12 turn "authors?q=ab+cd" into
                // "authors?q=ab+cd&page=3".
                if(currentPages>1 && pages > 1 && currentPages<= pages ){
                    href = href + "&page=" + currentPages;
                }
                String html = nav.get(href);
                // A null or empty response and a body that failed to parse both end the load with
                // the no-results message.
                if (html != null && !html.isEmpty()) {
                    try {
                        link = Jsoup.parse(html).body();
                    } catch (Exception ignored) { }
                } else {
                    error = content.getResources().getString(R.string.no_new_book);
                    return null;
                }
                if (link == null) {
                    error = content.getResources().getString(R.string.no_new_book);
                    return null;
                }
                // The pager is read only on the first request. The text of the last link in it is
                // the last page number, for example "12" gives pages = 12. A missing pager or
                // non-numeric text counts as a single page.
                if(currentPages==1 && pages==1){
                    try {
                        // Any missing element in this chain throws and is caught below, which
                        // counts as one page; Integer.parseInt on non-numeric text ends the same
                        // way.
                        Element last = link.select("div#authors_list__pn").first().select("div._8a09a3").first().select("a").last();
                        if(last!=null){
                            String lastPage = last.text();
                            if(lastPage!=null && !lastPage.isEmpty()){
                                onepages = false;
                                lastPage = lastPage.trim();
                                pages = Integer.parseInt(lastPage);
                            } else {
                                onepages = true;
                                pages = 1;
                            }
                        } else{
                            onepages = true;
                            pages = 1;
                        }
                    } catch (Exception e) {
                        onepages = true;
                        pages = 1;
                    }
                }
                try {
                    // Each anchor inside the list container is one author. A missing container
                    // throws inside this block; the exception is caught below, error is set, and
                    // no rows are collected.
                    Elements links = link.select("div#authors_list").first().select("a");
                    if (links != null && !links.isEmpty()) {
                        for (Element el : links) {
                            try {
                                String url1 = "";
                                try {
                                    url1 = changeUrl(el.attr("href"));
                                } catch (Exception ignored) { }

                                String title = "";
                                try {
                                    title = el.select("span._afaa49").first().text();
                                } catch (Exception ignored) { }

                                String count = "";
                                try {
                                    count = el.select("span._21e241").first().text();
                                } catch (Exception ignored) { }

                                // A row is kept only when its link, name and count are all
                                // non-empty and the count text does not contain "нет".
                                if (url1 != null && !url1.isEmpty() && title != null && !title.isEmpty() && !TextUtils.isEmpty(count) && !count.contains("нет")) {
                                    arrayTitle.add(title);
                                    arrayHrev.add(url1);
                                    arrayCount.add(count);
                                }
                            } catch (Exception e) {
                                error = content.getResources().getString(R.string.no_new_book);
                                return null;
                            }
                        }
                    } else {
                        error = content.getResources().getString(R.string.no_new_book);
                        return null;
                    }
                } catch (Exception e) {
                    error = content.getResources().getString(R.string.no_new_book);
                }
            } catch (HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e) {
                error = content.getResources().getString(R.string.no_new_book);
            } catch (Exception e) {
                error = content.getResources().getString(R.string.no_new_book);
            }
            // The return value is unused; results travel through the task's lists and the shared
            // error field.
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {

            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            // Shows the background error only while no rows are on screen yet.
            if (!error.isEmpty() && listItems.size() == 0) {
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView tv = toast.getView().findViewById(android.R.id.message);
                    View v = toast.getView();
                    if (tv != null && v != null) {
                        tv.setTextColor(Color.WHITE);
                        try{
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) { }
                        v.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {}
                toast.show();
            }
            // When a later page is appended, the last row is the null placeholder. After removing
            // it, listItems.size() equals its old index, which is why that value is passed to
            // notifyItemRemoved. New rows are then inserted one by one at the end.
            if (currentPages > 1 && arrayTitle.size() > 0) {
                if (listItems.size() > 0) {
                    listItems.remove(listItems.size() - 1);
                }
                mAdapter2.notifyItemRemoved(listItems.size());
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size() - 1);
                    } catch (Exception ignored) { }
                }
                // The button that returns to the full list is shown whenever search rows are on
                // screen.
                listAll.setVisibility(View.VISIBLE);
                mAdapter2.setLoaded();
            } else if (arrayTitle.size() > 0) {
                currentPage = 1;
                page = 1;
                onepage = false;
                if (listItems.size() > 0) {
                    try {
                        listItems.clear();
                    } catch (Exception ignored) { }
                    try {
                        mAdapter2.setSample(listItems);
                    } catch (Exception ignored) { }
                }
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size());
                    } catch (Exception ignored) { }
                }
                listAll.setVisibility(View.VISIBLE);
                mAdapter2.setLoaded();
                mAdapter2.setSample(listItems);
                try {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                } catch (Exception ignored) { }
            } else if (currentPages > 1) {
                if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                    listItems.remove(listItems.size() - 1);
                    mAdapter2.notifyItemRemoved(listItems.size());
                }
                currentPages--;
                mAdapter2.setLoaded();
            } else if (error.isEmpty() || listItems.size() > 0) {
                error = content.getResources().getString(R.string.no_new_book);
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView tv = toast.getView().findViewById(android.R.id.message);
                    View v = toast.getView();
                    if (tv != null && v != null) {
                        tv.setTextColor(Color.WHITE);
                        try{
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) { }
                        v.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();
            }
        }
    }

    /**
     * Loads one page of the full author list from http; paging is driven by page, currentPage and
     * onepage, mirroring AsyncTaskSearch.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {

        public final Navigator nav = Navigator.getInstance(content);
        public Element link = null;
        public final ArrayList<String> arrayHrev = new ArrayList<>();
        public final ArrayList<String> arrayCount = new ArrayList<>();
        public final ArrayList<String> arrayTitle = new ArrayList<>();

        private AsyncTaskHelper() {}

        @Override
        public ArrayList<String> doInBackground(String... url) {
            error = "";
            try {
                // Turns a site-relative base address into an absolute one. The field itself is
                // rewritten, so the prefix is added once.
                if (http.startsWith("/")) {
                    http = "https://pda.izib.uk" + http;
                }
                String href = http.trim();
                // Later pages use the p parameter; for example, currentPage = 2 with page = 12
                // requests "authors?p=2". The first page is requested without it.
                if(currentPage>1 && page>1 && currentPage<=page ){
                    href = href + "?p=" + currentPage;
                }
                String html = nav.get(href);
                if (html != null && !html.isEmpty()) {
                    try {
                        link = Jsoup.parse(html).body();
                    } catch (Exception ignored){}
                } else {
                    // Empty responses and unparsable bodies use the connection message here,
                    // unlike the search task.
                    error = content.getResources().getString(R.string.error_inte);
                    return null ;
                }
                if (link == null) {
                    error = content.getResources().getString(R.string.error_inte);
                    return null ;
                }
                // As in the search task, the text of the last pager link gives the page count,
                // read only on the first request. A missing pager or non-numeric text gives one
                // page and sets onepage.
                if (currentPage == 1 && page == 1) {
                    try {
                        Element last = link.select("div#authors_list__pn").first().select("div._8a09a3").first().select("a").last();
                        if(last!=null){
                            String lastPage = last.text();
                            if(lastPage!=null && !lastPage.isEmpty()){
                                onepage = false;
                                lastPage = lastPage.trim();
                                page = Integer.parseInt(lastPage);
                            } else {
                                onepage = true;
                                page = 1;
                            }
                        } else{
                            onepage = true;
                            page = 1;
                        }
                    } catch (Exception e) {
                        onepage = true;
                        page = 1;
                    }
                }
                try {
                    // Same row rules as the search task: a non-empty link, name and count, and a
                    // count without "нет".
                    Elements links = link.select("div#authors_list").first().select("a");

                    if (links != null && !links.isEmpty()) {
                        for (Element el : links) {
                            try {
                                String url1 = "";
                                try {
                                    url1 = changeUrl(el.attr("href"));
                                } catch (Exception ignored) { }

                                String title = "";
                                try {
                                    title = el.select("span._afaa49").first().text();
                                } catch (Exception ignored) { }

                                String count = "";
                                try {
                                    count = el.select("span._21e241").first().text();
                                } catch (Exception ignored) { }

                                if (url1 != null && !url1.isEmpty() && title != null && !title.isEmpty() && !TextUtils.isEmpty(count) && !count.contains("нет")) {
                                    arrayTitle.add(title);
                                    arrayHrev.add(url1);
                                    arrayCount.add(count);
                                }
                            } catch (Exception e) {
                                error = content.getResources().getString(R.string.error_inte);
                                return null;
                            }
                        }
                    } else {
                        error = content.getResources().getString(R.string.error_inte);
                        return null;
                    }
                } catch (Exception e) {
                    error = content.getResources().getString(R.string.error_inte);
                }
                // A page with no usable entries leaves the arrays empty and error empty.
                // onPostExecute then falls through to its final branches, which show the
                // connection message for the first page.
                return null;
            } catch (HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e) {
                error = content.getResources().getString(R.string.error_inte);
                return null;
            } catch (Exception e) {
                error = content.getResources().getString(R.string.error_crach);
                return null;
            }
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {

            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            // Reports the background error only while the list is still empty.
            if (!error.isEmpty() && listItems.size() == 0) {
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView tv = toast.getView().findViewById(android.R.id.message);
                    View v = toast.getView();
                    if (tv != null && v != null) {
                        tv.setTextColor(Color.WHITE);
                        try{
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) { }
                        v.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();
            }
            // Appending a later full-list page also resets the search paging, so load-more can no
            // longer continue an earlier search. Placeholder removal works as in the search task.
            if (currentPage > 1 && arrayTitle.size() > 0) {
                pages = 1;
                currentPages = 1;
                onepages = false;
                if (listItems.size() > 0) {
                    listItems.remove(listItems.size() - 1);
                }
                mAdapter2.notifyItemRemoved(listItems.size());
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size() - 1);
                    } catch (Exception ignored) { }
                }
                // The return-to-full-list button is hidden because the full list is what is shown.
                listAll.setVisibility(View.GONE);
                mAdapter2.setLoaded();
            } else if (arrayTitle.size() > 0) {
                currentPages = 1;
                pages = 1;
                onepages = false;
                if (listItems.size() > 0) {
                    try {
                        listItems.clear();
                    } catch (Exception ignored) { }
                    try {
                        mAdapter2.setSample(listItems);
                    } catch (Exception ignored) { }
                }
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size());
                    } catch (Exception ignored) { }

                }
                mAdapter2.setLoaded();
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception ignored) { }
                try {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                } catch (Exception ignored) { }
                listAll.setVisibility(View.GONE);
            } else if (currentPage > 1) {
                if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                    listItems.remove(listItems.size() - 1);
                    mAdapter2.notifyItemRemoved(listItems.size());
                }
                currentPage--;
                mAdapter2.setLoaded();
            } else {
                error = content.getResources().getString(R.string.error_inte);
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView tv = toast.getView().findViewById(android.R.id.message);
                    View v = toast.getView();
                    if (tv != null && v != null) {
                        tv.setTextColor(Color.WHITE);
                        try{
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) { }
                        v.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) { }
                toast.show();
            }
        }
    }
}
