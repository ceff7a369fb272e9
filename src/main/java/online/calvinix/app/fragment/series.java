/*
 * Shows one paginated web listing of books and loads further pages as the user scrolls. Each load
 * runs on an AsyncTask that builds the page URL, downloads it through Navigator, parses the book
 * blocks with Jsoup into per-field string lists, and turns them into RecyclerItem rows for a
 * RecyclerAdapterBooks. The fragment fields page, currentPage, onepage, error and listItems are
 * shared between the UI callbacks and the task, and they drive paging. A list or grid layout is
 * chosen from the shared Apps.change flag. The flag is stored in preferences, and the view is
 * rebuilt by detaching and reattaching the fragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class series extends Fragment {
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Total page count, read from the pagination links only when the first page is parsed; it
     * stays 1 for a single-page listing.
     */
    public int page = 1;
    public String http;
    public String title;
    public String autor;
    public String autorUrl;
    /**
     * Starts as "", but onCreateView overwrites it from the arguments, which gives null when the
     * key is absent; later checks use TextUtils.isEmpty, which accepts both.
     */
    public String razdel = "";
    public FragmentManager fragmentManager;
    public FragmentActivity content;
    /**
     * Page number of the latest request; load-more raises it by one, and a failed later-page load
     * lowers it again so the same page is retried.
     */
    public int currentPage = 1;
    public RecyclerView listRazdel;
    public RecyclerAdapterBooks mAdapter2;
    public TextView numberProgressBar;
    /**
     * Written by doInBackground and read by onPostExecute; an empty string means the last load had
     * no error.
     */
    public String error = "";
    /**
     * Rows shown by the adapter; a null entry at the end acts as the loading placeholder while the
     * next page is fetched. The list is kept across view recreation, so onCreateView can reuse it
     * instead of fetching again.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    public SharedPreferences pm;
    public RelativeLayout gifImageView;
    /**
     * True selects a vertical list and false a grid; it mirrors the shared Apps.change flag.
     */
    public boolean change = false;
    public MenuItem menuItem = null;
    /**
     * Assigned while page 1 is parsed: true when no last-page number could be read, and load-more
     * is then never started.
     */
    public Boolean onepage;
    /**
     * Latest load task, kept so that pull-to-refresh can cancel it before it starts a new one.
     */
    private AsyncTaskHelper fetchTask;
    private String changeUrl(String href){
        String nulltext = href.trim();
        // Relative links from the page are made absolute against the site host, and
        // protocol-relative links get the https scheme. Links that already
        // start with "http" are returned only trimmed.
        if (!nulltext.startsWith("http")) {
            if(nulltext.startsWith("//")){
                nulltext = "https:"+nulltext;
            }else if(nulltext.startsWith("/")){
                nulltext = "https://books.example"+nulltext;
            }
        }
        return nulltext;
    }
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        // Re-reads the shared flag first, so a toggle made in another screen decides whether the
        // grid is rebuilt.
        try{
            change = Apps.change;
        } catch (Exception e){
        }
        if(!change){
            // Grid only. The "grid_columns" preference is a string parsed to an int. A value of
            // -1, or automatic detection turned on (the default), makes the count come from the
            // screen width. For example, "3" with automatic detection off gives 3 columns.
            int gridColumnSize = 2;
            if (pm != null && getActivity()!=null) {
                //自动检测宽度
                gridColumnSize = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if (gridColumnSize == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
                    gridColumnSize = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            else if (getActivity() != null) {
                gridColumnSize = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            // Any failure is swallowed, and the previous layout manager stays in place.
            try{
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), gridColumnSize));
            }catch (Exception ignored){
            }
        }
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // Adjusts the visibility of items in the activity's menu for this screen; report,
        // change_view and feedbook are shown, while share, reload and bagbook are hidden.
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.change_view).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        try{
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception ignored) {
        }
        if(menuItem!=null){
            // In list mode the toggle gets ic_grid, and in grid mode it gets ic_list.
            boolean changeviewNow = change;
            try{
                if(changeviewNow){
                    menuItem.setIcon(R.drawable.ic_grid);

                }
                else{
                    menuItem.setIcon(R.drawable.ic_list);

                }
            } catch (Exception ignored){
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, wires pull-to-refresh and load-more, picks the layout, and then
        // either starts the first fetch or shows rows kept from before.
        View rootRazdel = inflater.inflate(R.layout.fragment_detail, container, false);
        content = getActivity();
        if(content!=null){
            pm = PreferenceManager.getDefaultSharedPreferences(content);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "href" becomes the base URL for every fetch, and "title" is also reapplied in
            // onResume.
            http = bundle.getString("href");
            title = bundle.getString("title");
            try{
                razdel = bundle.getString("razdel");
            } catch (Exception ignored){
            }
            try{
                // Optional author name and link; the task copies them into every row only when
                // both are non-empty.
                autor = bundle.getString("autor");
            } catch (Exception ignored){
            }
            try{
                autorUrl = bundle.getString("autorUrl");
            } catch (Exception ignored){
            }
            if(content!=null){
                content.setTitle(title);
            }
        }
        swipeRefreshLayout = rootRazdel.findViewById(R.id.swiperefresh);
        // A refresh shows the loaders again, empties the rows and resets both page counters to 1.
        // The task then takes its first-page path, re-reads the page count and appends into an
        // empty list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (gifImageView!=null && gifImageView.getVisibility() == View.GONE) {
                gifImageView.setVisibility(View.VISIBLE);
            }
            if (numberProgressBar!=null && numberProgressBar.getVisibility() == View.GONE) {
                numberProgressBar.setVisibility(View.VISIBLE);
            }
            if (!listItems.isEmpty()) {
                try{
                    listItems.clear();
                } catch (Exception ignored) {
                }
            }
            page = 1;
            currentPage = 1;
            if (fetchTask != null) {
                // cancel(false) does not interrupt a running download. A cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so its rows are not added.
                fetchTask.cancel(false);
            }
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        });
        fragmentManager = content.getSupportFragmentManager();


        numberProgressBar = rootRazdel.findViewById(R.id.progressBarJurnal);
        gifImageView = rootRazdel.findViewById(R.id.animeDeatil);
        listRazdel = rootRazdel.findViewById(R.id.detail_razdel);
        try{
            change = Apps.change;
        }catch (Exception ignored){
        }


        // Uses the same rule for the grid column count as onConfigurationChanged, but here it runs
        // in both orientations because a layout manager is always needed.
        if (change) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(content);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(layoutManager);
        } else {
            int gridColumnSize;
            //自动检测宽度
            if (pm != null) {
                gridColumnSize = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if (gridColumnSize == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
                    gridColumnSize = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else {
                gridColumnSize = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), gridColumnSize));
        }
        listRazdel.setHasFixedSize(true);
        // Created anew on every onCreateView, so after the detach/attach toggle the new adapter is
        // given the kept rows further down.
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 13, content, fragmentManager);
        // Loads the next page only when rows exist, more pages remain and onepage is false. For
        // example, with page=5 and currentPage=2, currentPage becomes 3, a null placeholder is
        // appended and a new task requests "?p=3".
        mAdapter2.setOnLoadMoreListener(() -> {
            //add null , so the adapter will check view_type and show progress bar at bottom
            if (listItems.size() > 0) {
                boolean hasnext = currentPage < page;
                if (hasnext && page > 1 && !onepage) {
                    currentPage += 1;
                    // When the list holds exactly one row, no placeholder is added before the
                    // fetch.
                    if (listItems.size() != 1){
                        listItems.add(null);
                    }
                    mAdapter2.setSample(listItems);
                    // An AsyncTask instance can execute only once, so each page gets a new task.
                    fetchTask = new AsyncTaskHelper();
                    fetchTask.execute();
                }
            }
        });
        listRazdel.setAdapter(mAdapter2);
        try{
            // Tells the adapter which layout mode is active.
            mAdapter2.setChange(change);
        } catch (Exception ignored){
        }

        // Empty rows mean the first entry or a refresh, so a fetch starts. Kept rows, for example
        // after the layout toggle rebuilt the view, are handed back to the adapter and the loaders
        // are hidden.
        if(listItems.size() == 0){
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();
        }else{
            mAdapter2.setSample(listItems);
            if (gifImageView!=null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar!=null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(http)) {
            try{
                String url = http;
            } catch (Exception ignored){
            }
        }
        return rootRazdel;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the layout mode in both the shared flag and this fragment, and stores it under
        // "changeview". Detaching and reattaching the fragment then reruns onCreateView, which
        // builds the matching layout manager and reuses listItems.
        if(item.getItemId() == R.id.change_view) {
            try{
                change = Apps.change;
            }catch (Exception ignored){
            }
            if(!change){
                change = true;
                try{
                    Apps.change = true;
                }catch (Exception ignored){
                }
                if(pm!=null){
                    try{
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    }catch (Exception ignored){
                    }
                }
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Disables reordering for the detach/attach pair on SDK 26 and above.
                        ft.setReorderingAllowed(false);
                    }
                    ft.detach(series.this).attach(series.this).commit();
                } catch (Exception ignored) {
                }
            }else{
                change = false;
                try{
                    Apps.change = false;
                }catch (Exception ignored){
                }
                if(pm!=null){
                    try{
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    }catch (Exception ignored){
                    }
                }
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ft.setReorderingAllowed(false);
                    }
                    ft.detach(series.this).attach(series.this).commit();
                } catch (Exception ignored) {
                }
            }
            // The icon is updated at once, without waiting for the menu to be recreated.
            if(menuItem!=null){
                boolean changeviewNow = change;
                try{
                    if(changeviewNow){
                        menuItem.setIcon(R.drawable.ic_grid);

                    }
                    else{
                        menuItem.setIcon(R.drawable.ic_list);

                    }
                } catch (Exception ignored){
                }
            }
        }
        // The superclass result is returned, so the toggle is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume(){
        super.onResume();
        // The cast assumes the host is MainActivity; the bars are recoloured each time the
        // fragment resumes.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setColorToBars();
        }
        if(pm != null){
            // Compares the stored "dark_theme" preference with the theme the activity started
            // with, and restarts the app when they differ so that a theme changed elsewhere takes
            // effect.
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
                Util.getInstance().restartApp(getActivity());
            }
        }
        if (getActivity() != null) {
            // Restores the listing title, because other fragments may have changed the activity
            // title.
            getActivity().setTitle(title);
        }
    }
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
         * Obtained when the task is constructed, using the fragment's activity as context.
         */
        public final Navigator nav = Navigator.getInstance(content);
        public Element link = null;

        /**
         * Private, so only the fragment itself creates tasks.
         */
        private AsyncTaskHelper() {
        }

        @Override
        public ArrayList<String> doInBackground(String... strings) {
            // Cleared first so that a message left over from the previous load is not shown again.
            error = "";
            // Rewrites the field itself, so later loads already see an absolute URL.
            if (http.startsWith("/")) {
                http = "https://books.example" + http;
            }
            String newurl = http.trim();
            String userId = "";
            try{
                userId = Apps.USERID;
            }catch (Exception ignored){
            }
            // The page parameter is added only for a later page within the known count, and
            // user_id then follows with "&". For example, page 3 of 5 with a user ID of six or
            // more characters gives base + "?p=3&user_id=" + id. Page 1 gets only "?user_id=" +
            // id, or no query at all.
            if ((currentPage > 1) && (page > 1) && (currentPage <= page)) {
                newurl = newurl + "?p=" + currentPage;
                if(!TextUtils.isEmpty(userId) && userId.length()>5){
                    newurl = newurl + "&user_id=" + userId;
                }
            }else{
                if(!TextUtils.isEmpty(userId) && userId.length()>5){
                    newurl = newurl + "?user_id=" + userId;
                }
            }
            try {
                // A null or empty body is treated like a network failure and sets error_inte.
                String response = nav.get(newurl);
                if(response!=null && !response.isEmpty()) {
                    try {
                        link = Jsoup.parse(response).body();
                    } catch (Exception ignored) {
                    }
                    if (link != null) {
                        // The page count is read only when both counters are 1, that is on the
                        // first load or after a refresh. For example, a last pagination link with
                        // text " 7 " gives page=7 and onepage=false. A missing element or
                        // non-numeric text ends in the catch, which treats the listing as one
                        // page.
                        if ((currentPage == 1) && (page == 1)) {
                            try {
                                Element a = link.select("div#books_list__pn").first().select("div._8a09a3").first().select("a").last();
                                if(a!=null){
                                    String str = a.text();
                                    if (str!=null && !str.isEmpty()) {
                                        onepage = false;
                                        str = str.trim();
                                        page = Integer.parseInt(str);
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
                        // Book blocks are selected by one class, and a second class is tried when
                        // the first finds nothing.
                        Elements audioList = null;
                        try {
                            audioList = link.select("div._aab9b7");
                        } catch (Exception ignored) {
                        }
                        try {
                            if (audioList == null || audioList.isEmpty()) {
                                try {
                                    audioList = link.select("div._ccb9b7");
                                } catch (Exception ignored) {
                                }
                            }
                            // If both selections failed, this loop throws, and the outer catch
                            // reports no_new_book.
                            for (Element el : audioList) {
                                try {
                                    // An empty title is added when the link is missing, so the
                                    // slot in arrayTitle is still taken.
                                    String element = el.select("div._3dc935 > a").first().text();
                                    arrayTitle.add(element);
                                }catch (Exception e){
                                    arrayTitle.add("");
                                }
                                String id = "";
                                try {
                                    id = el.attr("id");
                                } catch (Exception ignored){
                                }
                                // The block's own id is used when present. Otherwise it comes from
                                // the id of the inner description div with "_desc" removed; for
                                // example "b12_desc" gives "b12". An empty id is stored when
                                // neither exists.
                                if (!TextUtils.isEmpty(id)) {
                                    arrayId.add(id);
                                } else {
                                    Element elemDesc = null;
                                    try {
                                        elemDesc = el.selectFirst("div._3dc935 > div");
                                    } catch (Exception ignored) {
                                    }
                                    if (elemDesc != null) {
                                        String str = "";
                                        try{
                                            str = elemDesc.attr("id");
                                        }catch (Exception ignored){
                                        }
                                        if (!TextUtils.isEmpty(str)) {
                                            id = str.replace("_desc", "");
                                            arrayId.add(id);
                                        } else {
                                            arrayId.add("");
                                        }
                                    } else {
                                        arrayId.add("");
                                    }
                                }

                                // The book link is made absolute with changeUrl, and an empty
                                // string is stored when it is missing.
                                String bookHref = "";
                                try{
                                    Element a = el.select("a._bce453").first();
                                    bookHref = a.attr("href");
                                }catch (Exception ignored){
                                }
                                try{
                                    if (bookHref != null && !bookHref.isEmpty()) {
                                        arrayHrev.add(changeUrl(bookHref));
                                    }else{
                                        arrayHrev.add("");
                                    }
                                }catch (Exception ignored){
                                    arrayHrev.add("");
                                }
                                String image = "";
                                try {
                                    // Elements.attr returns the attribute of the first matching
                                    // img that has it, or "" when there is none.
                                    image = el.select("img").attr("src");
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(image)) {
                                    arrayHrefImage.add(changeUrl(image));
                                } else {
                                    arrayHrefImage.add("");
                                }
                                // The series entry comes from the first link in the last block of
                                // this class. It is kept only when its href contains "/seri";
                                // otherwise both lists get an empty string.
                                try{
                                    Element a = el.select("div._eeab32").last().select("a").first();
                                    String href = "";
                                    try{
                                        href = a.attr("href");
                                    }catch (Exception ignored){
                                    }
                                    if (!TextUtils.isEmpty(href)&&href.contains("/seri")) {
                                        arrayHrefRazdel.add(changeUrl(href));
                                        arrayRazdel.add(a.text());
                                    } else {
                                        arrayHrefRazdel.add("");
                                        arrayRazdel.add("");
                                    }
                                }catch (Exception e){
                                    arrayHrefRazdel.add("");
                                    arrayRazdel.add("");
                                }

                                try{
                                    Element a = el.select("div._680f12").first();
                                    // This entry never has a link; only the text of the first
                                    // block of this class is stored.
                                    arrayHrefRazdel1.add("");
                                    arrayRazdel1.add(a.text());
                                }catch (Exception e){
                                    arrayHrefRazdel1.add("");
                                    arrayRazdel1.add("");
                                }

                                // The author is not read from the page: every row gets the values
                                // passed in the arguments, and the second-author slots are always
                                // empty.
                                if(!TextUtils.isEmpty(autor)&&!TextUtils.isEmpty(autorUrl)){
                                    arrayAutorHref.add(changeUrl(autorUrl));
                                    arrayAutor.add(autor);
                                    arrayAutor2.add("");
                                    arrayAutor2Href.add("");
                                }else{
                                    arrayAutor.add("");
                                    arrayAutorHref.add("");
                                    arrayAutor2.add("");
                                    arrayAutor2Href.add("");
                                }
                                // Taken from the first link in the first block of this class, and
                                // kept only when its href contains "/read"; the second slots are
                                // always empty.
                                try{
                                    Element a = el.select("div._eeab32").first().select("a").first();
                                    String text = "";
                                    try{
                                        text = a.attr("href");
                                    }catch (Exception ignored){
                                    }
                                    if ((!TextUtils.isEmpty(text)&&text.contains("/read"))) {
                                        arrayDeklamatorHref.add(changeUrl(text));
                                        arrayDeklamator.add(a.text());
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                    } else {
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                        arrayDeklamator.add("");
                                        arrayDeklamatorHref.add("");
                                    }
                                }catch (Exception e){
                                    arrayDeklamator2.add("");
                                    arrayDeklamator2Href.add("");
                                    arrayDeklamator.add("");
                                    arrayDeklamatorHref.add("");
                                }
                                try{
                                    // The duration is read from the first span of the last block
                                    // of this class. Parentheses are stripped and ":00" is
                                    // appended; for example "(1:23)" becomes "1:23:00".
                                    String text = el.select("div._3dc935").last().select("span").first().text();
                                    if(!TextUtils.isEmpty(text)){
                                        try{
                                            text = text.replace("(","").replace(")","");
                                        }catch (Exception ignored){
                                        }
                                        arrayTime.add(text + ":00");
                                    }else{
                                        arrayTime.add("");
                                    }
                                }catch (Exception ignored){
                                    arrayTime.add("");
                                }
                                // The description is looked up inside the block as the div with id
                                // + "_desc", using the id found above. Blocks without an id get an
                                // empty description.
                                if(!TextUtils.isEmpty(id)){
                                    Element elemd = null;
                                    try {
                                        elemd = el.selectFirst("div#"+id+"_desc");
                                    }catch (Exception ignored){
                                    }
                                    if(elemd!=null && elemd.hasText()){
                                        try{
                                            arrayOpis.add(elemd.text());
                                        }catch (Exception ignored){
                                            arrayOpis.add("");
                                        }
                                    }else{
                                        arrayOpis.add("");
                                    }
                                }else{
                                    arrayOpis.add("");
                                }

                                String likes = "";
                                try {
                                    Element elemd = el.selectFirst("[data-type=likes]");
                                    if(elemd!=null && elemd.hasText()){
                                        likes = elemd.text();
                                    }
                                }catch (Exception ignored){
                                }
                                // The condition is true for both "0" and an empty value, so zero
                                // counts display nothing; for example "0" becomes "" while "12"
                                // stays "12".
                                if (!TextUtils.isEmpty(likes) && likes.equals("0") || TextUtils.isEmpty(likes)) {
                                    likes = "";
                                }
                                arrayPlus.add(likes);
                                String dislikes = "";
                                try {
                                    Element elemd = el.selectFirst("[data-type=dislikes]");
                                    if(elemd!=null && elemd.hasText()){
                                        dislikes = elemd.text();
                                    }
                                }catch (Exception ignored){
                                }
                                // Same rule for dislikes: "0" or empty becomes "".
                                if (!TextUtils.isEmpty(dislikes) && dislikes.equals("0") || TextUtils.isEmpty(dislikes)) {
                                    dislikes = "";
                                }
                                arrayMinus.add(dislikes);
                            }
                        } catch (Exception e) {
                            // the book list could not be read to the end
                            error = content.getResources().getString(R.string.no_new_book);
                        }
                    } else {
                        error = content.getResources().getString(R.string.error_inte);
                    }
                } else {
                    error = content.getResources().getString(R.string.error_inte);
                }
            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException ignored) {
                error = content.getResources().getString(R.string.error_inte);
            } catch (Exception ignored) {
                error = content.getResources().getString(R.string.error_crach);
            }
            // The result is not used by onPostExecute, which reads this task's lists directly.
            return arrayTitle;
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {
            if (swipeRefreshLayout != null) {
                try{
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception ignored){
                }
            }
            if (gifImageView!=null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }
            if (error != null && !error.equals("")) {
                // Shows a centred toast with white text on red. On platform versions where
                // getView() returns null for text toasts, the null check or the catch skips the
                // styling and the plain toast still shows.
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try{
                    TextView messageTextView = toast.getView().findViewById(android.R.id.message);
                    View view = toast.getView();
                    if (messageTextView != null && view != null) {
                        messageTextView.setTextColor(Color.WHITE);
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception ignored){
                        }
                        view.setBackgroundColor(Color.RED);
                    }
                }catch (Exception ignored){
                }
                toast.show();
            }
            // A later page with results first drops the last row, which is the placeholder that
            // load-more appended, and then appends the new rows after the existing ones.
            if ((currentPage > 1) && (0 < arrayTitle.size())) {
                if (0 < listItems.size()) {
                    listItems.remove(listItems.size() - 1);
                }
                for (int pos = 0; pos < arrayTitle.size(); pos++) {
                    try{
                        // A row whose lists lack an entry at this index throws inside the try and
                        // is skipped, while the other rows are still added.
                        RecyclerItem objAndroid = new RecyclerItem(arrayRazdel1.get(pos),arrayHrefRazdel1.get(pos),arrayPlus.get(pos),arrayMinus.get(pos),arrayTime.get(pos),arrayAutorHref.get(pos),arrayAutor2Href.get(pos),arrayDeklamatorHref.get(pos),arrayDeklamator2Href.get(pos), arrayId.get(pos), arrayRazdel.get(pos), arrayHrefRazdel.get(pos), arrayAutor.get(pos),arrayAutor2.get(pos),arrayOpis.get(pos),arrayDeklamator.get(pos),arrayDeklamator2.get(pos), arrayHrefImage.get(pos), arrayHrev.get(pos), arrayTitle.get(pos));
                        listItems.add(objAndroid);
                    }catch (Exception ignored){
                    }
                }
                if (!TextUtils.isEmpty(razdel)) {
                    // Passes the razdel argument and the base URL to the adapter only when razdel
                    // is non-empty.
                    mAdapter2.setTemrzdel(razdel,http);
                }
                // The adapter's loaded state is set, as it is after a first page and after a
                // failed later page.
                mAdapter2.setLoaded();
                try{
                    mAdapter2.setSample(listItems);
                }catch (Exception ignored){
                }
            } else if (arrayTitle.size() > 0) {
                mAdapter2.setLoaded();
                for (int pos = 0; pos < arrayTitle.size(); pos++) {
                    try{
                        RecyclerItem objAndroid = new RecyclerItem(arrayRazdel1.get(pos),arrayHrefRazdel1.get(pos),arrayPlus.get(pos),arrayMinus.get(pos),arrayTime.get(pos),arrayAutorHref.get(pos),arrayAutor2Href.get(pos),arrayDeklamatorHref.get(pos),arrayDeklamator2Href.get(pos), arrayId.get(pos), arrayRazdel.get(pos), arrayHrefRazdel.get(pos), arrayAutor.get(pos),arrayAutor2.get(pos),arrayOpis.get(pos),arrayDeklamator.get(pos),arrayDeklamator2.get(pos), arrayHrefImage.get(pos), arrayHrev.get(pos), arrayTitle.get(pos));
                        listItems.add(objAndroid);
                    }catch (Exception ignored){
                    }
                }
                // Reached only when no row could be built. A lone placeholder is then shown if
                // more pages are known.
                if (listItems.isEmpty()) {
                    boolean hasnext = currentPage < page;
                    if (hasnext && page > 1 && !onepage) {
                        listItems.add(null);
                        try{
                            mAdapter2.setSample(listItems);
                        }catch (Exception ignored){
                        }
                    }
                } else {
                    try{
                        mAdapter2.setSample(listItems);
                    }catch (Exception ignored){
                    }
                    try{
                        // The layout mode is applied to the adapter again together with the new
                        // rows.
                        mAdapter2.setChange(change);
                    }catch (Exception ignored){
                    }
                }
            } else {
                // Nothing was parsed, so the connection error is shown, unless a toast above
                // already showed an error for the same load.
                boolean shown = error != null && !error.equals("");
                // A later page that returned nothing removes its placeholder and steps currentPage
                // back. For example, a failed page 3 leaves currentPage at 2, so the next scroll
                // asks for page 3 again.
                if (currentPage > 1) {
                    if (0 < listItems.size() && listItems.get(listItems.size() - 1) == null) {
                        listItems.remove(listItems.size() - 1);
                    }
                    currentPage -= 1;
                    mAdapter2.setLoaded();
                    try{
                        mAdapter2.setSample(listItems);
                    }catch (Exception ignored){
                    }
                }
                // error_inte is used only when no error was recorded, and in that case this toast
                // is the only one shown.
                if (!shown) error = content.getResources().getString(R.string.error_inte);
                Toast toastnull = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toastnull.setGravity(Gravity.CENTER, 0, 0);
                try{
                    TextView messageTextView = toastnull.getView().findViewById(android.R.id.message);
                    View view = toastnull.getView();
                    if (messageTextView != null && view != null) {
                        messageTextView.setTextColor(Color.WHITE);
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                messageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception ignored){
                        }
                        view.setBackgroundColor(Color.RED);
                    }
                }catch (Exception ignored){
                }
                // If the error was already shown by the toast above, this styled toast is built
                // but not displayed.
                if (!shown) toastnull.show();
            }
        }
    }

}
