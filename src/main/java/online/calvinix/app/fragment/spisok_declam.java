/*
 * Shows a list of readers scraped from HTML pages in a RecyclerView that loads more rows as the
 * user scrolls, plus a search box that switches to a second, separately paged result set. Two
 * AsyncTask inner classes fetch a page through Navigator and parse it with Jsoup into title, link
 * and count triples. They then either replace listItems or append to it on the main thread. The
 * tasks share the fragment's fields: page, currentPage and onepage for the full list; pages,
 * currentPages and onepages for search; plus error, listItems and the two addresses. The load-more
 * listener, the search submit and the all-list button choose which task to run from those
 * counters.
 */
package online.calvinix.app.fragment;

import android.annotation.SuppressLint;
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
import android.view.MenuItem;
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class spisok_declam extends Fragment {

    /**
     * Also used to jump back to the first row after a fresh first page replaces the list.
     */
    public LinearLayoutManager mLayoutManager;
    public RecyclerAdapterAutors mAdapter2;
    public SearchView searchView;
    public RelativeLayout gifImageView;
    /**
     * page and currentPage hold the full list's total and last loaded page number, and pages and
     * currentPages do the same for search results. Each pair starts at 1, and a run where both are
     * 1 reads the total from the page's pagination block.
     */
    public int pages=1,currentPages=1,page=1,currentPage=1;
    /**
     * True when no page total could be read, which stops further paging. These are Boolean objects
     * and stay null until a search submit, the all-list button or a first-page parse assigns them.
     */
    public Boolean onepage,onepages;
    /**
     * Backing list shared with the adapter; while a next page is being fetched, a null entry sits
     * at its end as a placeholder that onPostExecute removes.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * error is cleared at the start of each background run and read in onPostExecute, where empty
     * means success. http is the full-list address; https is the search address, taken from
     * arguments or built on submit.
     */
    public String error = "",http="https://pda.izib.uk/readers",https="";
    public FragmentActivity content;
    /**
     * While true, the load-more listener does nothing; the all-list button sets it back to false.
     */
    public Boolean search = false;
    public SharedPreferences pm;
    public TextView listAll;

    /**
     * Absolute links are returned trimmed and otherwise unchanged. A root-relative link gets the
     * site's scheme and host in front, so "/r/5" becomes the host followed by "/r/5", and a
     * protocol-relative "//host/r/5" gets "https:". Any other text is returned trimmed as is.
     */
    private String changeUrl(String text){
        text = text.trim();
        if(! text.startsWith("http")){
            if(text.startsWith("//")){
                text = "https:" + text;
            } else if(text.startsWith("/")){
                text = "https://pda.izib.uk" + text;
            }
        }
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment and can switch items on or off
        // for this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu .findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        MenuItem item = menu.findItem(R.id.feedbook);
        item.setVisible(true);
        MenuItem item2 = menu.findItem(R.id.bagbook);
        item2.setVisible(false);
        MenuItem item3 = menu.findItem(R.id.change_view);
        item3.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public spisok_declam() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_spisok_autor, container, false);
        content = getActivity();
        // Fallback bar colour used when preferences are unavailable; otherwise the second entry of
        // the theme colour array is passed to the adapter.
        int colors = -14210504;
        if(content !=null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            content.setTitle(content.getString(R.string.spisDecala));
        }
        if(pm != null){
            colors = ThemeColors.getColors(pm)[1];
        }
        // Arguments may carry a ready search address under "https" and a flag under "enable"; when
        // the flag is set, the first load below runs the search task with that address.
        Bundle intent = getArguments();
        if(intent != null){
            try {
                https = intent.getString("https");
            } catch (Exception e) {
            }
            try {
                search = intent.getBoolean("enable");
            } catch (Exception e) {
            }
        }
        listAll = root.findViewById(R.id.buttonAllList);
        searchView = root.findViewById(R.id.search_list);
        searchView.setQueryHint("Имя чтеца");
        searchView.setOnClickListener(v -> searchView.setIconified(false));
        gifImageView = root.findViewById(R.id.animeSpisok);
        mLayoutManager = new LinearLayoutManager(content);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerviewspisok);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        FragmentManager fragmentManager = content.getSupportFragmentManager();
        mAdapter2 = new RecyclerAdapterAutors(recyclerView,fragmentManager,colors);
        // Full-list paging is tried before search paging. Each finished load resets the other
        // mode's counters to 1, so only one branch can fire. Example: page=3 and currentPage=1
        // make currentPage 2, append a null placeholder and fetch "?p=2". Once currentPage reaches
        // 3, the search branch is checked instead, but pages is 1 after a list load, so nothing
        // runs.
        mAdapter2.setOnLoadMoreListener(() -> {
            if(!search) {
                if (listItems.size() > 0) {
                    if (currentPage < page && page > 1 && !onepage) {
                        currentPage += 1;
                        listItems.add(null);
                        mAdapter2.setSample(listItems);
                        new AsyncTaskHelper().execute();
                    } else if (currentPages < pages && pages > 1 && !onepages) {
                        currentPages += 1;
                        listItems.add(null);
                        mAdapter2.setSample(listItems);
                        new AsyncTaskSearch().execute();
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter2);
        // Resets full-list paging and reloads page 1. The task's first-page branch then replaces
        // whatever search results are shown.
        listAll.setOnClickListener(v -> {
            page = 1;
            currentPage =1;
            search = false;
            onepage = false;
            new AsyncTaskHelper().execute();
        });

        searchView.clearFocus();
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than two characters after trimming only get a centred warning
                // toast. The styling steps are wrapped so that a failure to reach the toast's view
                // still lets it show.
                if(query ==null || query.trim().isEmpty() || query.trim().length()<2){
                    Toast toast = Toast.makeText(content, "Необходимо минимум две буквы для поиска.",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    try {
                        TextView messageText = toast.getView().findViewById(android.R.id.message);
                        View toast_layout = toast.getView();
                        if (messageText != null && toast_layout != null) {
                            messageText.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e) {
                            }
                            toast_layout.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e) {
                    }
                    toast.show();
                } else {
                    // Spaces become '+' for the query string, so "john smith" is sent as
                    // "john+smith"; '%', '+', '&' and '#' are escaped so they stay in q.
                    query = query.trim().replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("#", "%23").replaceAll(" ", "+");
                    https = "https://pda.izib.uk/readers?q=" + query;
                    if(gifImageView.getVisibility()== View.GONE) gifImageView.setVisibility(View.VISIBLE);
                    currentPages = 1;
                    pages = 1;
                    onepages = false;
                    new AsyncTaskSearch().execute();
                    // Collapses and empties the search box once the request has started, so the
                    // next query begins blank.
                    searchView.onActionViewCollapsed();
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // An empty list with search off loads the full list, and an empty list with search on runs
        // the search task with the address from the arguments. listItems is a field, so when only
        // the view is recreated it still holds rows, and those are shown again without a fetch.
        if(listItems.size()==0 && (!search)){
            new AsyncTaskHelper().execute();
        } else if(listItems.size()==0){
            currentPages = 1;
            pages = 1;
            onepages = false;
            new AsyncTaskSearch().execute();
        } else {
            content.setTitle(content.getString(R.string.spisDecala));
    if(gifImageView!=null && gifImageView.getVisibility()== View.VISIBLE) gifImageView.setVisibility(View.GONE);
            if(mAdapter2 != null) mAdapter2.setSample(listItems);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(content != null) content.setTitle(content.getResources().getString(R.string.spisDecala));
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setColorToBars();
        }
        // If the dark theme preference no longer matches the activity's static flag, the app is
        // restarted to apply it.
        if(pm !=null && MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
            Util.getInstance().restartApp(getActivity());
        }
    }

    @SuppressLint({"StaticFieldLeak", "CommitPrefEdits"})
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList<String>> {
        public final Navigator nav = Navigator.getInstance(content);
        public final ArrayList<String> arrayHrev = new ArrayList<>();
        public final ArrayList<String> arrayTitle = new ArrayList<>();
        public final ArrayList<String> arrayCount = new ArrayList<>();
        public Element link =null;

        private AsyncTaskHelper() {
        }

        @SuppressLint("WrongThread")
        @Override
        public ArrayList<String> doInBackground(String... params) {
            error = "";
            String str;
            try {
                // A root-relative base address is made absolute before use.
                if(http.startsWith("/")){
                    http = "https://pda.izib.uk" + http;
                }
                String https = http.trim();
                String path = "";
                // The page parameter is added only past page 1; for example, currentPage 2 of 5
                // requests the base address plus "?p=2", while page 1 uses the bare address.
                if(currentPage>1 && page>1 && currentPage <= page ) {
                    path = "?p=" + currentPage;
                }
                https = https + path;
                str = nav.get(https);

                if (str == null || str.isEmpty()) {
                    error = content.getResources().getString(R.string.error_inte);
                    return null;
                }
            } catch (HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException ignore) {
                error = content.getResources().getString(R.string.error_inte);
                return null;
            } catch (Exception e) {
                error = content.getResources().getString(R.string.error_crach);
                return null;
            }
            try {
                Document doc = Jsoup.parse(str);
                link = doc.body();
            } catch (Exception e) {
            }
            try {
                if (link == null) {
                    error = content.getResources().getString(R.string.error_inte);
                    return null;
                }
                // The total is read only on a first-page load. The last link's text in the
                // pagination block is parsed, so a last link of "7" gives page=7. A missing block
                // or link, empty text or non-numeric text marks the list as one page.
                if (currentPage == 1 && page == 1) {
                    try {
                        Element div_pagination = link.select("div#authors_list__pn").first();
                        Element div_body = div_pagination.select("div._8a09a3").first();
                        Element link_ = div_body.select("a").last();
                        if (link_ != null) {
                            // This local content shadows the fragment's content field only inside
                            // this block.
                            String content = link_.text();
                            if (content != null && !content.isEmpty()) {
                                onepage = false;
                                content = content.trim();
                                page = Integer.parseInt(content);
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
                // Each anchor in the list container yields one row: the link goes through
                // changeUrl, and the title and count come from two spans. A row missing any of the
                // three, or whose count text contains "нет", is skipped. A missing container
                // throws and is reported as an internet error.
                Element div_site = link.select("div#authors_list").first();
                Elements linkListSearch = div_site.select("a");
                if (linkListSearch != null && !linkListSearch.isEmpty()) {
                    for (Element el : linkListSearch) {
                        String https = "";
                        try {
                            https = el.attr("href");
                            https = changeUrl(https);
                        } catch (Exception e) {
                        }
                        String title = "";
                        try {
                            title = el.select("span._afaa49").first().text();
                        } catch (Exception e) {
                        }
                        String count = "";
                        try {
                            count = el.select("span._21e241").first().text();
                        } catch (Exception e) {
                        }
                        if (https != null && !https.isEmpty() && title != null && !title.isEmpty() && !TextUtils.isEmpty(count) && ! count.contains("нет")) {
                            arrayTitle.add(title);
                            arrayHrev.add(https);
                            arrayCount.add(count);
                        }
                    }
                } else {
                    error = content.getResources().getString(R.string.error_inte);
                }
            } catch (Exception e) {
                error = content.getResources().getString(R.string.error_inte);
            }
            return null;
        }
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onPostExecute(ArrayList<String> item) {
            // The error toast fires only while the list is empty, so a failed later page does not
            // interrupt rows already shown.
            if(gifImageView!=null && gifImageView.getVisibility()== View.VISIBLE) gifImageView.setVisibility(View.GONE);
            if(!error.isEmpty() && listItems.size()==0) {
                Toast toast = Toast.makeText(content, error ,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                try {
                    TextView messageText = toast.getView().findViewById(android.R.id.message);
                    View toast_layout = toast.getView();
                    if (messageText != null && toast_layout != null) {
                        messageText.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        toast_layout.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }
                toast.show();
            }
            // A later page came back with rows. The search counters are reset so the load-more
            // listener keeps paging the full list. The last entry, the null placeholder, is
            // removed before the new rows are appended one notification at a time.
            if(currentPage>1 && arrayTitle.size()>0) {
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
                    } catch (Exception e) {
                    }
                }
                listAll.setVisibility(View.GONE);
                mAdapter2.setLoaded();
            } else if(arrayTitle.size()>0) {
                pages = 1;
                currentPages = 1;
                onepages = false;
                if (listItems.size() > 0) {
                    try {
                        listItems.clear();
                    } catch (Exception e) {
                    }
                    try {
                        mAdapter2.setSample(listItems);
                    } catch (Exception e) {
                    }
                }
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size());
                    } catch (Exception e) {
                    }
                }
                listAll.setVisibility(View.GONE);
                mAdapter2.setLoaded();
                try {
                    mAdapter2.setSample(listItems);
                } catch (Exception e) {
                }
                try {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                } catch (Exception e) {
                }
            } else if (currentPage > 1) {
                if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                    listItems.remove(listItems.size() - 1);
                    mAdapter2.notifyItemRemoved(listItems.size());
                }
                currentPage--;
                mAdapter2.setLoaded();
            } else {
                error = content.getResources().getString(R.string.error_inte);
                Toast toast = Toast.makeText(content, error,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                try {
                    TextView messageText = toast.getView().findViewById(android.R.id.message);
                    View toast_layout = toast.getView();
                    if (messageText != null && toast_layout != null) {
                        messageText.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        toast_layout.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }
                toast.show();
            }
        }
    }
    @SuppressLint("StaticFieldLeak")
    public class AsyncTaskSearch extends AsyncTask<String, Void, ArrayList<String>> {
        public final Navigator nav = Navigator.getInstance(content);
        public final ArrayList<String> arrayHrev = new ArrayList<>();
        public final ArrayList<String> arrayTitle = new ArrayList<>();
        public final ArrayList<String> arrayCount = new ArrayList<>();
        public Element link = null;

        private AsyncTaskSearch() {
        }

        @SuppressLint("WrongThread")
        @Override
        public ArrayList<String> doInBackground(String... params) {
            error = "";
            String str;
            try {
                String https_ = https.trim();
                // The search address already holds the q parameter, so later pages are added with
                // "&page="; page 2 of a search for "john" requests "?q=john&page=2".
                if(currentPages>1 && pages>1 && currentPages <= pages ) https_ = https_ + "&page=" + currentPages;
                str = nav.get(https_);
                if (str == null || str.isEmpty()) {
                    error = content.getResources().getString(R.string.no_new_book);
                    return null;
                }
            } catch (HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException ignore) {
                error = content.getResources().getString(R.string.no_new_book);
                return null;
            } catch (Exception e) {
                error = content.getResources().getString(R.string.no_new_book);
                return null;
            }
            try {
                Document doc = Jsoup.parse(str);
                link = doc.body();
            } catch (Exception e) {
            }
            try {
                if (link == null) {
                    error = content.getResources().getString(R.string.no_new_book);
                    return null;
                }
                // Same first-page total parsing as the full list, but it writes pages and
                // onepages.
                if (currentPages == 1 && pages == 1) {
                    try {
                        Element div_pagination = link.select("div#authors_list__pn").first();
                        Element div_body = div_pagination.select("div._8a09a3").first();
                        Element link_ = div_body.select("a").last();
                        if (link_ != null) {
                            String content = link_.text();
                            if (content != null && !content.isEmpty()) {
                                onepages = false;
                                content = content.trim();
                                pages = Integer.parseInt(content);
                            } else {
                                onepages = true;
                                pages = 1;
                            }
                        } else {
                            onepages = true;
                            pages = 1;
                        }
                    } catch (Exception e) {
                        onepages = true;
                        pages = 1;
                    }
                }
                Element div_site = link.select("div#authors_list").first();
                Elements linkListSearch = div_site.select("a");
                if (linkListSearch != null && !linkListSearch.isEmpty()) {
                    for (Element el : linkListSearch) {
                        String https = "";
                        try {
                            https = el.attr("href");
                            https = changeUrl(https);
                        } catch (Exception e) {
                        }
                        String title = "";
                        try {
                            title = el.select("span._afaa49").first().text();
                        } catch (Exception e) {
                        }
                        String count = "";
                        try {
                            count = el.select("span._21e241").first().text();
                        } catch (Exception e) {
                        }
                        if (https != null && !https.isEmpty() && title != null && !title.isEmpty() && !TextUtils.isEmpty(count) && ! count.contains("нет")) {
                            arrayTitle.add(title);
                            arrayHrev.add(https);
                            arrayCount.add(count);
                        }
                    }
                } else {
                    error = content.getResources().getString(R.string.no_new_book);
                }
            } catch (Exception e) {
                error = content.getResources().getString(R.string.no_new_book);
            }
            return null;
        }
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onPostExecute(ArrayList<String> item) {
            if(gifImageView!=null && gifImageView.getVisibility()== View.VISIBLE) gifImageView.setVisibility(View.GONE);
            if(!error.isEmpty() && listItems.size()==0) {
                Toast toast = Toast.makeText(content, error ,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                try {
                    TextView messageText = toast.getView().findViewById(android.R.id.message);
                    View toast_layout = toast.getView();
                    if (messageText != null && toast_layout != null) {
                        messageText.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        toast_layout.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }
                toast.show();
            }
            // Appends a later search page after removing the placeholder. The all-list button
            // stays visible so the user can return to the full list.
            if(currentPages>1 && arrayTitle.size()>0) {
                if (listItems.size() > 0) {
                    listItems.remove(listItems.size() - 1);
                }
                mAdapter2.notifyItemRemoved(listItems.size());
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size() - 1);
                    } catch (Exception e) {
                    }
                }
                listAll.setVisibility(View.VISIBLE);
                mAdapter2.setLoaded();
            } else if(arrayTitle.size()>0) {
                // A fresh first search page resets the full-list counters, so that load-more from
                // then on pages only through search results.
                currentPage = 1;
                page = 1;
                onepage = false;
                if (listItems.size() > 0) {
                    try {
                        listItems.clear();
                    } catch (Exception e) {
                    }
                    try {
                        mAdapter2.setSample(listItems);
                    } catch (Exception e) {
                    }
                }
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        listItems.add(new RecyclerItem(arrayTitle.get(i), arrayHrev.get(i), arrayCount.get(i), ""));
                        mAdapter2.notifyItemInserted(listItems.size());
                    } catch (Exception e) {
                    }
                }
                listAll.setVisibility(View.VISIBLE);
                mAdapter2.setLoaded();
                mAdapter2.setSample(listItems);
                try {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                } catch (Exception e) {
                }
            } else if (currentPages > 1) {
                if (listItems.size() > 0 && listItems.get(listItems.size() - 1) == null) {
                    listItems.remove(listItems.size() - 1);
                    mAdapter2.notifyItemRemoved(listItems.size());
                }
                currentPages--;
                mAdapter2.setLoaded();
            } else if (error.isEmpty() || listItems.size() > 0) {
                error = content.getResources().getString(R.string.no_new_book);
                Toast toast = Toast.makeText(content, error,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                try {
                    TextView messageText = toast.getView().findViewById(android.R.id.message);
                    View toast_layout = toast.getView();
                    if (messageText != null && toast_layout != null) {
                        messageText.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception e) {
                        }
                        toast_layout.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }
                toast.show();
            }
        }
    }
}
