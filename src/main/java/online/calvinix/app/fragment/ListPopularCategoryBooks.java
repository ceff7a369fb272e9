/*
 * Shows a paged list of books for one category, sorted by popularity. The fragment arguments give
 * the category link and title. An AsyncTask downloads each page and parses the book cards with
 * Jsoup into parallel string lists. onPostExecute turns those lists into RecyclerItem rows,
 * appends them to the shared listItems and hands that list to RecyclerAdapterBooks. Paging state
 * is kept in page (the total, read from the first response) and currentPage, which the adapter's
 * load-more callback advances while adding a null loading cell. A menu item switches between grid
 * and single-column layouts through the global Apps.change flag, and picking the second sort
 * option replaces this fragment with detailFragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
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
import org.jsoup.select.Elements;

/**
 * Instance fields outlive the view. After a detach/attach or back navigation, onCreateView runs
 * again with listItems, page, currentPage and arrayListSort still filled, so it reuses them
 * instead of fetching page 1 again.
 */
public class ListPopularCategoryBooks extends Fragment {
    public FragmentActivity content;
    public AppCompatSpinner spinner;
    /**
     * http is the URL that is actually fetched: the category link plus the popularity query, made
     * absolute on the first fetch. href keeps the plain link that is passed on to detailFragment,
     * and razdel is forwarded in the same way.
     */
    public String title, href, http, razdel = "";
    public SharedPreferences pm;
    public SwipeRefreshLayout swipeRefreshLayout;// обновление парса если надо
    public FragmentManager fragmentManager;
    /**
     * Written by the background task, which resets it to "" at the start of every fetch, and read
     * in onPostExecute; a non-empty value means an error toast is shown.
     */
    public String error = "";
    public TextView numberProgressBar;
    public RecyclerView listRazdel;
    public RecyclerAdapterBooks mAdapter2;
    public RelativeLayout gifImageView;//progres bar
    /**
     * Rows shown by the adapter. A null entry at the end is the loading cell that exists while the
     * next page is fetched. The list is final, so the same object is handed to setSample every
     * time.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * page is the total number of pages read from the first response, and currentPage is the last
     * page requested. Both start at 1, and the pair 1/1 is what tells the task to read the page
     * count.
     */
    public int page = 1,currentPage = 1;
    /**
     * True when no page count could be read, which stops load-more from asking for further pages;
     * it stays null until the first fetch has parsed a response.
     */
    public Boolean onepage;
    /**
     * The last task started, kept so that pull-to-refresh can cancel it before starting a new one.
     */
    private AsyncTaskHelper fetchTask;
    public ArrayList<String> arrayListSort = new ArrayList<>();//массив сортировок
    /**
     * Mirrors Apps.change: false selects the grid layout, true a single vertical column.
     */
    public boolean change = false;
    /**
     * The layout toggle item, kept so that its icon can be swapped after each toggle.
     */
    public MenuItem menuItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        // Only grid mode is recalculated on a configuration change, because the column count
        // depends on screen width; list mode keeps its LinearLayoutManager.
        try {
            change = Apps.change;
        }catch (Exception ignored){
        }
        if (!change) {
            int numColumns = 2;
            if (pm != null && getActivity() != null) {
                // "grid_columns" is stored as a string. The value "-1", or automatic detection
                // (which defaults to on), means the count is taken from the screen width. For
                // example, "3" with automatic detection off gives three columns.
                String grid = pm.getString("grid_columns", "-1");
                assert grid != null;
                numColumns = Integer.parseInt(grid);
                if (numColumns == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
                    numColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            else {
                // Without preferences the width-based count is used; with no activity the default
                // of 2 is kept.
                if (getActivity() != null)
                    numColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            // listRazdel is only assigned in onCreateView, and any failure setting the layout
            // manager is swallowed so the configuration change still reaches super.
            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), numColumns));
            } catch (Exception ignored) {
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // Expects the activity's menu to already contain these ids; the fragment only toggles
        // their visibility.
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(true);
        try {
            menuItem = menu.findItem(R.id.change_view);
        }catch (Exception ignored){
        }
        if (menuItem != null) {
            try {
                // In list mode the grid icon is shown, in grid mode the list icon;
                // onOptionsItemSelected repeats this after every toggle.
                if (change) menuItem.setIcon(R.drawable.ic_grid);
                else menuItem.setIcon(R.drawable.ic_list);
            }
            catch (Exception ignored){
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_new_books, container, false);
        content = getActivity();// получаем активити
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
        }
        Bundle bundle = this.getArguments();
        // The arguments "href", "title" and optional "razdel" come from whoever opened this
        // fragment. Without arguments, http stays unset and no popularity query is added.
        if (bundle != null) {
            // Извлекаем данные из пакета и отображаем их
            http = bundle.getString("href");
            title = bundle.getString("title");
            try {
                razdel = bundle.getString("razdel");
            } catch (Exception ignored) {
            }
            if (content != null) {
                try {
                    content.setTitle(title);
                } catch (Exception ignored) {
                }
            }
        }
        // http is re-read from the arguments on every view creation, so the query is appended once
        // per view and never piles up. For example, "/cat/x" gives href "/cat/x" and http
        // "/cat/x?sort_pop=1".
        if (!TextUtils.isEmpty(http)){
            href = http;
            http = http+"?sort_pop=1";
        }
        spinner = v.findViewById(R.id.list_raiting_change);//спиннер сортировки
        swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
        // Pull-to-refresh shows the progress views again and restarts the list from page 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (gifImageView != null) if (gifImageView.getVisibility() == View.GONE)
                    gifImageView.setVisibility(View.VISIBLE);
                if (numberProgressBar != null) if (numberProgressBar.getVisibility() == View.GONE)
                    numberProgressBar.setVisibility(View.VISIBLE);
                if (!listItems.isEmpty()) {
                    try {
                        listItems.clear();
                    } catch (Exception ignored) {
                    }
                }
                // Resetting both values to 1 makes the next task read the page count again, in
                // case the category gained or lost pages.
                page = 1;
                currentPage = 1;
                // cancel(false) does not interrupt a download already running. However, a
                // cancelled AsyncTask gets onCancelled instead of onPostExecute, so its rows never
                // reach the cleared list.
                if (fetchTask != null) {
                    fetchTask.cancel(false);
                }
                fetchTask = new AsyncTaskHelper();
                fetchTask.execute();// запускаем обновление
            }
        });
        // arrayListSort survives view recreation, so it is filled only the first time; filling it
        // again would duplicate the two options.
        if(arrayListSort.size()>0){
            if (content != null) {
                spinner.setAdapter(new ArrayAdapter<>(content, R.layout.spinner_item_speed, arrayListSort));
            }
        }else {
            // Index 0 is this fragment's own popularity order, and index 1 switches to
            // detailFragment.
            arrayListSort.add("По популярности");
            arrayListSort.add("По дате");
            if (content != null) {
                spinner.setAdapter(new ArrayAdapter<>(content, R.layout.spinner_item_speed, arrayListSort));
            }
        }
        try {
            // The selection is set before the listener is attached; the spinner's initial callback
            // with position 0 is ignored anyway by the pos > 0 check.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (pos > 0) {
                        if (pos == 1) {
                            // Opens detailFragment with the plain href (without the popularity
                            // query) plus the title and, when present, razdel, replacing this
                            // fragment in the same container.
                            Fragment newFragment = new detailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("href", href);// кидаем ссылку а запускаемый класс
                            bundle.putString("title", title);// кидаем название в запускаемый класс
                            if (!TextUtils.isEmpty(razdel)) {
                                bundle.putString("razdel", razdel);// кидаем раздел в запускаемый класс
                            }
                            newFragment.setArguments(bundle);
                            // commitAllowingStateLoss lets the swap go ahead even after the
                            // activity has saved its state, accepting that the change may be lost
                            // on restore.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.fragment_first, newFragment, "detailnew")
                                    .commitAllowingStateLoss();
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }catch (Exception ignored){
        }
        numberProgressBar = v.findViewById(R.id.progressBarJurnal);//текст прогрес бара
        gifImageView = v.findViewById(R.id.animeListnewbook);//прогрес бар анимация
        listRazdel = v.findViewById(R.id.detail_razdel_new);//лист с результатами парсинга
        // Expects the fragment to be attached, because content is used here without a null check.
        fragmentManager = content.getSupportFragmentManager();//получаем фрагмент менеджер
        try {
            change = Apps.change;
        }catch (Exception ignored){
        }
        // Same column rule as in onConfigurationChanged. List mode uses one vertical column
        // instead.
        if (!change) {
            int numColumns = 2;
            if (pm != null) {
                String grid = pm.getString("grid_columns", "-1");
                assert grid != null;
                numColumns = Integer.parseInt(grid);
                if (numColumns == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
                    numColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            } else
                numColumns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), numColumns));
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);// в одну колонку
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);//вертикально
            listRazdel.setLayoutManager(mLayoutManager);
        }
        listRazdel.setHasFixedSize(true);// фиксируем размер (он не зависит от контекста)
        TextView txtViewTOP3 = v.findViewById(R.id.textViewTop3);
        // Tapping the header text opens the sort dropdown, as if the spinner itself had been
        // tapped.
        txtViewTOP3.setOnClickListener(textView -> {
            try {
                spinner.performClick();
            } catch (Exception ignored) {
            }
        });
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content, fragmentManager);// кидаем список, контекст и фрагмент менеджер
        // The adapter calls this at the end of the list. A new page is requested only when rows
        // exist, pages remain and the page count was read. For example, with page 5 and
        // currentPage 2, currentPage becomes 3 and page 3 is fetched.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if ((currentPage < page) && (page > 1) && (!onepage)) {
                    currentPage++;
                    // This null row is the loading cell. onPostExecute removes it before appending
                    // the new page, or removes it and steps currentPage back when the page brings
                    // nothing.
                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    fetchTask = new AsyncTaskHelper();
                    fetchTask.execute();// запускаем обновление
                }
            }
        });
        listRazdel.setAdapter(mAdapter2);
        try {
            // The adapter is told the current layout mode so that it can pick its row style.
            mAdapter2.setChange(change);
        }catch (Exception ignored){
        }
        // The first view creation fetches page 1. A recreated view instead reuses the retained
        // rows, restores the title and hides the progress views straight away.
        if (listItems.size() == 0) {
            fetchTask = new AsyncTaskHelper();
            fetchTask.execute();// запускаем парсинг если у нас нет данных в списке
        } else {
            if (content != null) {//устанавливаем название шапки актиивти если взяли из памяти
                try {
                    content.setTitle(title);
                } catch (Exception ignored) {
                }
            }
            if (gifImageView != null) {// удаляем анимацию бар если она есть и не скрыта
                if (gifImageView.getVisibility() == View.VISIBLE)
                    gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar != null) {//удаляем анимацию бар если она естьи не скрыта
                if (numberProgressBar.getVisibility() == View.VISIBLE)
                    numberProgressBar.setVisibility(View.GONE);
            }
            if (listItems.size() > 0) {
                mAdapter2.setSample(listItems);// заполняем каталог результатами парсинга единовременно а не в цикле
            }
        }
        if (!TextUtils.isEmpty(http)) {
            try {
            } catch (Exception e) {
            }
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.change_view) {
            try {
                change = Apps.change;
            }catch (Exception ignored){
            }
            // Both branches flip the flag here and in Apps, persist it under "changeview", and
            // then detach and reattach this fragment. That destroys and rebuilds the view, so
            // onCreateView chooses the new layout manager while listItems and the paging state are
            // kept.
            if (!change) {
                change = true;
                try {
                    Apps.change = true;
                }catch (Exception ignored){
                }
                if (pm != null) {
                    try {
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    }catch (Exception ignored){
                    }
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // setReorderingAllowed(false) stops the detach and attach from being
                        // merged into nothing, so the view is really recreated.
                        fragmentManager.beginTransaction().setReorderingAllowed(false).detach(this).attach(this).commit();
                    } else {
                        fragmentManager.beginTransaction().detach(this).attach(this).commit();
                    }
                }catch (Exception ignored){
                }
            } else {
                change = false;
                try {
                    Apps.change = false;
                }catch (Exception ignored){
                }
                if (pm != null) {
                    try {
                        pm.edit().putBoolean("changeview", Apps.change).apply();
                    }catch (Exception ignored){
                    }
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        fragmentManager.beginTransaction().setReorderingAllowed(false).detach(this).attach(this).commit();
                    } else {
                        fragmentManager.beginTransaction().detach(this).attach(this).commit();
                    }
                }catch (Exception ignored){
                }
            }
            // Same icon rule as in onCreateOptionsMenu, applied to the new mode.
            if (menuItem != null) {
                try {
                    if (change) menuItem.setIcon(R.drawable.ic_grid);
                    else menuItem.setIcon(R.drawable.ic_list);
                }
                catch (Exception ignored){
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground downloads and parses one page off the main thread into the lists below, and
     * onPostExecute turns them into rows on the main thread. A new instance is created for every
     * fetch, because an AsyncTask runs only once, so the lists always start empty.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * Body of the downloaded page, or null if parsing failed.
         */
        public Element link = null;
        /**
         * Parallel lists with one entry per book card, where index i of every list describes the
         * same book. Each parsing step adds its entry on success or "" on failure so the lists
         * stay aligned for onPostExecute.
         */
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
        public final ArrayList<String> arrayRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayHrefRazdel1 = new ArrayList<>();
        public final ArrayList<String> arrayPlus = new ArrayList<>();
        public final ArrayList<String> arrayOpis = new ArrayList<>();
        public final ArrayList<String> arrayMinus = new ArrayList<>();
        /**
         * Performs the HTTP GET that returns the page as text.
         */
        public final Navigator nav;

        private AsyncTaskHelper() {
            nav = Navigator.getInstance(content);
        }

        @Override
        public ArrayList<String> doInBackground(String... strings) {
            // Cleared first so that an error from an earlier fetch is not shown again.
            error = "";
            // This changes the shared http field, so a site-relative link is made absolute only
            // once and later pages reuse the result.
            if (http.startsWith("/")) {
                http = "https://pda.izib.uk" + http;
            }
            String url = http.trim();
            String USERID = "";
            try {
                USERID = Apps.USERID;
            } catch (Exception ignored) {
            }
            // Page 1 uses the base URL. Later pages add "&p=N", relying on the "?sort_pop=1"
            // already present; for example, currentPage 3 of 7 appends "&p=3".
            if ((currentPage > 1) && (page > 1) && (currentPage <= page)) {
                url = url + "&p=" + currentPage;
            }
            // The user id is added only when it is longer than 5 characters.
            if (!TextUtils.isEmpty(USERID) && USERID.length() > 5) {
                url = url + "&user_id=" + USERID;
            }
            try {
                // A null or empty response is reported as the connection error, like a network
                // exception.
                String pageload = nav.get(url);
                if (pageload != null && !pageload.isEmpty()) {
                    try {
                        link = Jsoup.parse(pageload).body();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (link != null) {
                            // The page count is read only on the first fetch after creation or
                            // refresh: the text of the last link in the pagination block is the
                            // page number, so "12" gives page 12. A missing block or non-numeric
                            // text lands in the catch, which sets onepage and page 1 and so
                            // disables load-more.
                            if ((currentPage == 1) && (page == 1)) {
                                try {
                                    String pages = link.select("div#books_list__pn").first().select("div._8a09a3").first().select("a").last()
                                            .text();
                                    if ((pages != null) && (!pages.isEmpty())) {
                                        onepage = false;
                                        pages = pages.trim();
                                        page = Integer.parseInt(pages);
                                    } else {
                                        onepage = true;
                                        page = 1;
                                    }
                                } catch (Exception ignored) {
                                    onepage = true;
                                    page = 1;
                                }
                            }
                            // Cards are looked up with one class name first and, if none match,
                            // with a second one. If the list container itself is missing, the
                            // exception from the second lookup reaches the outer catch and sets
                            // the no-new-books error.
                            Elements div1 = null;
                            try {
                                div1 = link.select("div#books_list").first().select("div._aab9b7");
                            } catch (Exception ignored) {
                            }
                            if ((div1 == null) || (div1.isEmpty())) {
                                div1 = link.select("div#books_list").first().select("div._ccb9b7");
                            }
                            for (Element elem : div1) {
                                try {
                                    // A card without a title link still gets an entry, so the
                                    // lists keep their alignment.
                                    arrayTitle.add(elem.select("div._3dc935 > a").first().text());
                                } catch (Exception ignored) {
                                    arrayTitle.add("");
                                }
                                // The id comes from the card's own id attribute or, failing that,
                                // from the description div's id with "_desc" removed, so
                                // "123_desc" gives "123". The same id is used below to find the
                                // description.
                                String id = "";
                                try {
                                    id = elem.attr("id");
                                } catch (Exception ignored) {
                                }
                                try {
                                    if (!TextUtils.isEmpty(id)) {
                                        arrayId.add(id);
                                    } else {
                                        Element idc = null;
                                        try {
                                            idc = elem.selectFirst("div._3dc935 > div");
                                        } catch (Exception ignored) {
                                        }
                                        if (idc != null) {
                                            String idd = "";
                                            try {
                                                idd = idc.attr("id");// из id описания убираем суффикс _desc
                                            } catch (Exception ignored) {
                                            }
                                            if (!TextUtils.isEmpty(idd)) {
                                                id = idd.replace("_desc", "");
                                                arrayId.add(id);
                                            } else arrayId.add("");
                                        } else
                                            arrayId.add("");
                                    }
                                } catch (Exception ignored) {
                                    arrayId.add("");
                                }
                                try {
                                    // This local variable hides the field of the same name and
                                    // holds only this card's link.
                                    String link = elem.select("a._bce453").first().attr("href");
                                    if (link != null) {
                                        if (!link.isEmpty()) {
                                            // Site-relative and protocol-relative links are made
                                            // absolute by changeUrl.
                                            arrayHrev.add(changeUrl(link));
                                        } else arrayHrev.add("");
                                    } else arrayHrev.add("");
                                } catch (Exception ignored) {
                                    arrayHrev.add("");
                                }
                                String img = "";
                                try {
                                    img = elem.select("img").attr("src");
                                } catch (Exception ignored) {
                                }
                                try {
                                    if (!TextUtils.isEmpty(img)) {
                                        arrayHrefImage.add(changeUrl(img));
                                    } else arrayHrefImage.add("");
                                } catch (Exception ignored) {
                                    arrayHrefImage.add("");
                                }


                                try {
                                    // The first link inside the last matching block gives the
                                    // razdel1 text and href. The catch keeps both lists aligned
                                    // when the block is missing.
                                    Element razdel = elem.select("div._680f12").last().select("a").first();
                                    arrayHrefRazdel1.add(changeUrl(razdel.attr("href")));
                                    arrayRazdel1.add(razdel.text());
                                } catch (Exception ignored) {
                                    arrayHrefRazdel1.add("");
                                    arrayRazdel1.add("");
                                }

                                try {
//выбираем все тэги а для авторов рассказчиков и разделов
                                    Elements avtors = elem.select("div._eeab32 > a");
                                    if ((avtors != null) && (!avtors.isEmpty())) {
                                        String autor2 = "";
                                        String detclamator = "";
                                        String hrefAutor = "";
                                        String hrefAutor2 = "";
                                        String razdels = "";
                                        String hrefRazdel = "";
                                        // Links are sorted by substrings of their href: "seri"
                                        // fills the razdel values, "auth" the author values and
                                        // "read" the deklamator values. A later match overwrites
                                        // an earlier one, and links matching none of these are
                                        // skipped.
                                        for (Element aut : avtors) {
                                            String hrefAut = "";
                                            try {
                                                hrefAut = aut.attr("href");
                                            } catch (Exception ignored) {
                                            }
                                            if (!TextUtils.isEmpty(hrefAut) && (hrefAut.contains("seri"))) {
                                                hrefRazdel = changeUrl(hrefAut);
                                                razdels = aut.text();
                                            } else if (!TextUtils.isEmpty(hrefAut) && (hrefAut.contains("auth"))) {
                                                hrefAutor2 = changeUrl(hrefAut);
                                                autor2 = aut.text();
                                            } else if (!TextUtils.isEmpty(hrefAut) && (hrefAut.contains("read"))) {
                                                hrefAutor = changeUrl(hrefAut);
                                                detclamator = aut.text();
                                            }
                                        }
                                        // The "auth" link goes into arrayAutor; arrayAutor2 and
                                        // both second-deklamator lists always get "" in this
                                        // parser.
                                        arrayAutor.add(autor2);
                                        arrayAutorHref.add(hrefAutor2);
                                        arrayAutor2.add("");
                                        arrayAutor2Href.add("");
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                        arrayDeklamator.add(detclamator);
                                        arrayDeklamatorHref.add(hrefAutor);
                                        arrayHrefRazdel.add(hrefRazdel);
                                        arrayRazdel.add(razdels);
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
                                String durations = "";
                                try {
                                    durations = elem.select("span._08dd3a").first().text();
                                    // длительность вида "6 ч. 53 мин."
                                    if ((TextUtils.isEmpty(durations))) {
                                        arrayTime.add("");
                                        durations = "";//продолжаем выполнение блока
                                    }
                                } catch (Exception ignored) {
                                    arrayTime.add("");
                                    durations = "";//продолжаем выполнение блока
                                }
                                // Example: "6 ч. 53 мин." loses its spaces to give "6ч.53мин.";
                                // "ч." becomes ":" and "мин." is dropped, giving "6:53"; appending
                                // ":00" then gives "6:53:00".
                                if (!TextUtils.isEmpty(durations)) {
                                    try {
                                        durations = durations.replace("(", "").replace(")", "");
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        durations = durations.replace(" ", "").replace("ч.", ":").replace("мин.", "");
                                    } catch (Exception ignored) {
                                    }
                                    try {
                                        if ((TextUtils.isEmpty(durations))) {
                                            arrayTime.add("");
                                        } else {
                                            try {
                                                durations = durations.trim();
                                            } catch (Exception ignored) {
                                            }
                                            arrayTime.add(durations + ":00");
                                        }
                                    } catch (Exception ignored) {
                                        arrayTime.add("");
                                    }
                                }

                                // The description is the text of the div whose id is the book id
                                // plus "_desc" inside this card; with no id, or no such div, "" is
                                // added.
                                try {
                                    if (TextUtils.isEmpty(id)) {
                                        arrayOpis.add("");
                                    } else {
                                        Element desc = null;
                                        try {
                                            desc = elem.selectFirst("div#" + id + "_desc");
                                        } catch (Exception ignored) {
                                        }
                                        if (desc != null) {
                                            if (desc.hasText()) arrayOpis.add(desc.text());
                                            else arrayOpis.add("");
                                        } else arrayOpis.add("");
                                    }
                                } catch (Exception ignored) {
                                    arrayOpis.add("");
                                }
                                String plus = "";
                                try {
                                    Element likes = elem.selectFirst("[data-type=likes]");
                                    if ((likes != null) && (likes.hasText())) plus = likes.text();
                                } catch (Exception ignored) {
                                }
                                try {
                                    // A missing count or "0" is stored as "", so zero likes and no
                                    // likes are treated the same.
                                    if ((TextUtils.isEmpty(plus)) || (!TextUtils.isEmpty(plus) && plus.equals("0"))) {
                                        plus = "";
                                    }
                                    arrayPlus.add(plus);
                                } catch (Exception ignored) {
                                }

                                String minus = "";
                                try {
                                    Element disLikes = elem.selectFirst("[data-type=dislikes]");
                                    if ((disLikes != null) && (disLikes.hasText())) minus = disLikes.text();
                                } catch (Exception ignored) {
                                }
                                try {
                                    // Same rule for dislikes: missing or "0" becomes "".
                                    if ((TextUtils.isEmpty(minus)) || (!TextUtils.isEmpty(minus) && minus.equals("0"))) {
                                        minus = "";
                                    }
                                    arrayMinus.add(minus);
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            // Reached when Jsoup failed to parse the response.
                            error = content.getResources().getString(R.string.error_inte);
                        }
                    } catch (
                            Exception ignored) {
                        // Any exception while reading the cards, including a missing list
                        // container, is reported as no new books.
                        error = content.getResources().getString(R.string.no_new_book);
                    }
                } else error = content.getResources().getString(R.string.error_inte);
            } catch (SocketTimeoutException | HttpStatusException |
                     UnknownHostException | ConnectException | ConnectionShutdownException
                            ignored) {
                // Timeouts, HTTP error statuses, unknown hosts, refused connections and OkHttp
                // connection shutdowns all map to the connection error.
                error = content.getResources().getString(R.string.error_inte);
            } catch (Exception ignored) {
                // Any other failure gets the generic failure text.
                error = content.getResources().getString(R.string.error_crach);
            }
            return arrayHrefImage;
        }

        @SuppressLint("ShowToast")
        @Override
        public void onPostExecute(ArrayList<String> maps) {
            // The refresh spinner and the progress views are cleared whatever the outcome.
            if (swipeRefreshLayout != null) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }
            }
            if (gifImageView != null) {// убираем анимацию бар если были
                if (gifImageView.getVisibility() == View.VISIBLE)
                    gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar != null) {//убираем анимацию бар
                if (numberProgressBar.getVisibility() == View.VISIBLE)
                    numberProgressBar.setVisibility(View.GONE);
            }
            // An error is shown as a centred toast with white text on red. On newer Android,
            // toast.getView() can return null for text toasts; the catch then absorbs the failure
            // and the toast still appears with default styling.
            if ((error != null) && (!error.isEmpty())) {// если ошибка
                Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View toast_View = toast.getView();// белый текст на красном фоне
                    if ((v != null) && (toast_View != null)) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ignored) {
                        }
                        toast_View.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();
            }
            // A later page with results: the last row is the null loading cell added by load-more,
            // so it is removed before the new rows are appended.
            if (currentPage > 1 && arrayTitle.size() > 0) {// убираем пустую ячейку загрузки в конце списка
                if (listItems.size() > 0) {
                    listItems.remove(listItems.size() - 1);
                }
                for (int i = 0; i < arrayTitle.size(); i++) {// заполняем листе итемс данными парсинга
                    // If any list is shorter than arrayTitle, the exception skips that book
                    // instead of aborting the whole page.
                    try {
                        RecyclerItem recyclerItem = new RecyclerItem(
                                arrayRazdel1.get(i),
                                arrayHrefRazdel1.get(i),
                                arrayPlus.get(i),
                                arrayMinus.get(i),
                                arrayTime.get(i),
                                arrayAutorHref.get(i),
                                arrayAutor2Href.get(i),
                                arrayDeklamatorHref.get(i),
                                arrayDeklamator2Href.get(i),
                                arrayId.get(i),
                                arrayRazdel.get(i),
                                arrayHrefRazdel.get(i),
                                arrayAutor.get(i),
                                arrayAutor2.get(i),
                                arrayOpis.get(i),
                                arrayDeklamator.get(i),
                                arrayDeklamator2.get(i),
                                arrayHrefImage.get(i),
                                arrayHrev.get(i),
                                arrayTitle.get(i)
                        );
                        listItems.add(recyclerItem);
                    } catch (Exception ignored) {
                    }
                }
                // setLoaded is called once per finished fetch, here and in the failure path below,
                // before the next load-more can start.
                mAdapter2.setLoaded();
                try {
                    mAdapter2.setChange(change);
                } catch (Exception ignored) {
                }
                try {
                    mAdapter2.setSample(listItems);// заполняем каталог результатами парсинга единовременно а не в цикле
                } catch (Exception ignored) {
                }
            } else {
                // Page 1 with results: rows are appended to listItems, which pull-to-refresh has
                // already cleared, or which is empty on first creation.
                if (arrayTitle.size() > 0) {
                    mAdapter2.setLoaded();
                    for (int i = 0; i < arrayTitle.size(); i++) {// заполняем листе итемс данными парсинга
                        try {
                            RecyclerItem recyclerItem = new RecyclerItem(
                                    arrayRazdel1.get(i),
                                    arrayHrefRazdel1.get(i),
                                    arrayPlus.get(i),
                                    arrayMinus.get(i),
                                    arrayTime.get(i),
                                    arrayAutorHref.get(i),
                                    arrayAutor2Href.get(i),
                                    arrayDeklamatorHref.get(i),
                                    arrayDeklamator2Href.get(i),
                                    arrayId.get(i),
                                    arrayRazdel.get(i),
                                    arrayHrefRazdel.get(i),
                                    arrayAutor.get(i),
                                    arrayAutor2.get(i),
                                    arrayOpis.get(i),
                                    arrayDeklamator.get(i),
                                    arrayDeklamator2.get(i),
                                    arrayHrefImage.get(i),
                                    arrayHrev.get(i),
                                    arrayTitle.get(i)
                            );
                            listItems.add(recyclerItem);
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        mAdapter2.setChange(change);
                    } catch (Exception ignored) {
                    }
                    mAdapter2.setSample(listItems);// заполняем каталог результатами парсинга единовременно а не в цикле
                } else {
                    boolean shown = (error != null) && (!error.isEmpty());// the error toast was already shown above
                    if (currentPage > 1) {// drop the loading cell and allow the same page to be requested again
                        // The last row is removed only if it really is the loading cell, so real
                        // rows are never dropped.
                        if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                            listItems.remove(listItems.size() - 1);
                        }
                        // For example, if fetching page 4 brings no cards, currentPage goes back
                        // to 3, and the next scroll to the end asks for page 4 again.
                        currentPage--;
                        mAdapter2.setSample(listItems);
                        mAdapter2.setLoaded();
                    }
                    // An empty page without a recorded error still gets the connection error text.
                    // When an error toast was already shown above, this second toast is built but
                    // not shown.
                    if (content != null && !shown) {
                        error = content.getResources().getString(R.string.error_inte);
                    }
                    Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View toast_View = toast.getView();// белый текст на красном фоне
                        if ((v != null) && (toast_View != null)) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) {
                            }
                            toast_View.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    if (!shown) toast.show();

                }
            }
        }
    }

    /**
     * Makes site-relative links absolute by prefixing the site host, and protocol-relative links
     * ("//...") by prefixing the scheme. Anything that already starts
     * with "http", or that does not start with "/", is returned only trimmed.
     */
    private String changeUrl(String url) {
        // Trimmed first so that leading spaces in attributes do not defeat the prefix checks;
        // callers wrap every call in a try block.
        String tempurl = url.trim();
        if (!tempurl.startsWith("http")) {
            if (tempurl.startsWith("//")) {
                tempurl = "https:" + tempurl;
            } else if (tempurl.startsWith("/")) {
                tempurl = "https://pda.izib.uk" + tempurl;
            }
        }
        return tempurl;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (content != null) {
            try {
                content.setTitle(title);
            }catch (Exception ignored){
            }
        }
        // The cast requires this fragment to be hosted by MainActivity; setColorToBars then
        // recolours the activity's top and bottom bars.
        MainActivity activity = (MainActivity) getActivity();// что бы изменить цвет шапки и низа
        if (activity != null) {
            activity.setColorToBars();
        }
        // если изменилась настройка тёмной темы то рестартим
        if(pm!=null) {
            // If the "dark_theme" preference no longer matches the theme MainActivity recorded,
            // the app restarts so that the new theme is applied.
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false))
                Util.getInstance().restartApp(getActivity());
        }
    }
}
