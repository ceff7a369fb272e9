/*
 * Loads book records from a local Realm database for one of three sections named by the "razdel"
 * argument, filters them by flags kept in shared preferences, and shows them in a RecyclerView
 * laid out as a grid or as a vertical list. onCreateView builds the layout, picks one of two
 * adapters and starts an asynchronous Realm transaction. That transaction fills listItems on a
 * background thread, and its success callback hands the list to the adapter on the UI thread and
 * hides the loading views. The grid/list choice lives in the static Apps.change, which view
 * creation, configuration changes and the options menu all read. For the play list, a spinner
 * re-sorts listItems in place through sortChange, and when the selectable adapter is used, clicks
 * drive an ActionMode that can select and delete entries.
 */
package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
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

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.adapter.RecyclerAdapterBooks;
import online.calvinix.app.adapter.RecyclerAdapterBooksSelect;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.helper.Util;
import online.calvinix.app.model.book;
import online.calvinix.app.utils.Apps;

import org.jetbrains.annotations.NotNull;

/**
 * State is held in fields of the fragment instance, not of its view, so listItems, arrayListSort
 * and posi survive a view rebuild while the fragment lives; a second onCreateView therefore finds
 * listItems filled and skips the database read.
 */
public class listBook extends Fragment {//фрагмент для закладок

    /**
     * Section key from the "razdel" argument: "favorit_list", "read_list" or "play_list"; null or
     * empty is rewritten to "read_list" in onCreateView, and the background transaction switches
     * on this value.
     */
    public String razdel;
    public FragmentActivity content;//получаем наш активити из главной
    public RecyclerView listRazdel;//наш список
    /**
     * Only one of the two adapters is created per view: mAdapter when the "selectadapter"
     * preference is true, otherwise mAdapter2; later code checks mAdapter2 first and falls back to
     * mAdapter.
     */
    public RecyclerAdapterBooks mAdapter2;
    public RecyclerAdapterBooksSelect mAdapter;
    public TextView numberProgressBar;
    public RelativeLayout gifImageView;
    public AppCompatSpinner spinner;
    /**
     * Spinner labels; their order fixes the indexes sortChange handles (0 date, 1 name, 2
     * progress, 3 duration, 4 author, 5 reader, 6 reverse), so labels and switch cases must change
     * together.
     */
    public ArrayList<String> arrayListSort = new ArrayList<>();
    /**
     * Rows currently shown; written by the background transaction and re-sorted in place by
     * sortChange, and its size decides whether onCreateView queries the database again.
     */
    public List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Copy of listItems in load order, taken once loading succeeds, so sort option 0 can bring
     * back the original order after other sorts have reordered listItems.
     */
    public List<RecyclerItem> listItemsTemp = new ArrayList<>();
    /**
     * Every section opens the same database file; the sections differ only in which stored books
     * pass the preference filters.
     */
    public RealmConfiguration myConfig;//путь к базе realm
    /**
     * Section code passed as the second argument to both adapter constructors: 9 for read_list
     * (the default), 10 for favorit_list, 14 for play_list.
     */
    public int main = 9;
    public SharedPreferences pm;//предпочтения
    /**
     * Last spinner position that was applied; starts at 0 so the initial selection of index 0
     * causes no sort.
     */
    public int posi = 0;
    /**
     * true means a vertical LinearLayoutManager, false a GridLayoutManager; mirrored into
     * Apps.change whenever the user toggles it.
     */
    public boolean change = false;//тип отображения списком или сеткой
    /**
     * The change_view menu entry, kept so its icon can be swapped after a toggle without searching
     * the menu again.
     */
    public MenuItem menuItem = null;//кнопка
    /**
     * The book whose URL equals the "lastreadinghttp" preference; it is kept out of the loop and
     * inserted at the top of listItems afterwards.
     */
    public RecyclerItem temp = null;
    public ActionMode actionMode;//для кнопочной пачки
    /**
     * Created only when the selectable adapter is in use, since only that adapter's listeners
     * start an action mode.
     */
    public ActionModeCallback actionModeCallback;//вызов кнопочной
    /**
     * Section title set by onCreateView and re-applied to the activity in onResume.
     */
    public String titleList = "";//заголовок

    /**
     * Only grid mode needs work here, because the column count depends on the current screen
     * width; list mode keeps its LinearLayoutManager. With "grid_columns" = "3" and automatic
     * detection off, the grid gets 3 columns; with detection on (its default) or the stored
     * default "-1", the count comes from Util's width calculation. If neither preferences nor an
     * activity are available, the count stays 2.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        //попали с ориентация планшета или телефона
        try {
            // Re-reads the shared flag so the layout follows the latest grid/list choice rather
            // than the value cached when the view was built.
            change = Apps.change;
        } catch (Exception ignored) {

        }
        if (!change) {
            int count = 2;
            if (pm != null && getActivity() != null) {
                count = Integer.parseInt(Objects.requireNonNull(pm.getString("grid_columns", "-1")));
                if (count == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    count = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                // Without preferences the width-based count is used directly; without an activity
                // the default of 2 remains.
                if (getActivity() != null) {
                    count = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            }
            try {
                // A new layout manager is needed because the column count of an existing one is
                // not changed here; if the view does not exist yet, listRazdel is null and the
                // exception is swallowed.
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), count));
            } catch (Exception ignored) {

            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Starts the contextual action bar only once; while actionMode is non-null, later calls just
     * toggle the item. onDestroyActionMode sets actionMode back to null, so the next long press
     * starts a fresh one.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            try {
                actionMode = content.startActionMode(actionModeCallback);
            } catch (Exception ignored) {

            }
        }
        toggleSelection(position);
    }

    /**
     * The selection count drives the action mode: reaching 0 finishes it, which in turn clears the
     * adapter's selections, while any other count becomes the title, e.g. three selected books
     * show "3". invalidate re-runs onPrepareActionMode. With the plain adapter nothing happens,
     * because only mAdapter supports selection.
     */
    private void toggleSelection(int position) {
        if (mAdapter != null) {
            mAdapter.toggleSelection(position);
            int count = mAdapter.getSelectedItemCount();

            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // The entries are looked up in the menu passed in, not inflated here, so this only adjusts
        // their visibility for this screen.
        menu.findItem(R.id.report).setVisible(true);//жалоба
        menu.findItem(R.id.share).setVisible(false);//поделится
        menu.findItem(R.id.reload).setVisible(false);//перезагрузить
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(true);//отображение
        try {
            // Kept in a field so onOptionsItemSelected can update the icon after a toggle.
            menuItem = menu.findItem(R.id.change_view);
        } catch (Exception ignored) {

        }
        if (menuItem != null) {
            try {
                // In list mode the icon is ic_grid, in grid mode ic_list; the toggle handler below
                // uses the same mapping.
                if (change) {
                    menuItem.setIcon(R.drawable.ic_grid);
                } else {
                    menuItem.setIcon(R.drawable.ic_list);
                }
            } catch (Exception ignored) {

            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only change_view is handled; every item, handled or not, still goes to the superclass,
        // whose result is returned.
        if (item.getItemId() == (R.id.change_view)) {
            //отображение
            try {
                // Starts from the shared flag, not the local copy, so the toggle flips the state
                // that every screen reads.
                change = Apps.change;
            } catch (Exception ignored) {

            }
            // Grid to list: a vertical LinearLayoutManager replaces the grid.
            if (!change) {
                change = true;
                try {
                    // Written back before the layout change so the next onCreateView or
                    // onConfigurationChanged picks the new mode.
                    Apps.change = change;
                } catch (Exception ignored) {

                }
                try {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(content);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    listRazdel.setLayoutManager(linearLayoutManager);
                    listRazdel.setHasFixedSize(true);
                    // The adapter is told the new mode as well, since the layout manager alone
                    // does not change how items are drawn by the adapter.
                    if (mAdapter2 != null) {
                        mAdapter2.setChange(change);
                    } else if (mAdapter != null) {
                        mAdapter.setChange(change);
                    }
                } catch (Exception ignored) {

                }
            } else {
                // List to grid: the column count follows the same preference rule as
                // onConfigurationChanged, defaulting to 2 when nothing else applies.
                change = false;
                try {
                    Apps.change = change;
                } catch (Exception ignored) {

                }
                int count = 2;
                if (pm != null && getActivity() != null) {
                    count = Integer.parseInt(Objects.requireNonNull(pm.getString("grid_columns", "-1")));
                    if (count == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                        count = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                } else {
                    if (getActivity() != null) {
                        count = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                }
                try {
                    listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), count));
                    listRazdel.setHasFixedSize(true);
                    if (mAdapter2 != null) {
                        mAdapter2.setChange(change);
                    } else if (mAdapter != null) {
                        mAdapter.setChange(change);
                    }
                } catch (Exception ignored) {

                }
            }
            // Updated after the toggle so the icon matches the mode now in effect.
            if (menuItem != null) {
                try {
                    if (change) {
                        menuItem.setIcon(R.drawable.ic_grid);
                    } else {
                        menuItem.setIcon(R.drawable.ic_list);
                    }
                } catch (Exception ignored) {

                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order of steps matters: myConfig must be set before Realm.getInstance, and an adapter
     * must be attached before the asynchronous load ends, because its success callback only sets
     * data on an existing adapter or creates a plain one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // content serves as the Context for preferences, Realm.init, titles and adapters, and is
        // null if the fragment is not attached.
        content = getActivity();//получим нашу activiti
        Bundle bun = getArguments();
        if (bun != null) {
            razdel = bun.getString("razdel");
        }
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
        }
        View rootView = inflater.inflate(R.layout.fragment_list_book, container, false);
        listRazdel = rootView.findViewById(R.id.list_book_read);
        try {
            // The starting layout comes from the shared flag, so a newly created list opens in the
            // mode last chosen anywhere in the app.
            change = Apps.change;
        } catch (Exception ignored) {

        }
        if (!change) {
            int count = 2;
            if (pm != null) {
                // Same column rule as onConfigurationChanged: "grid_columns" is parsed as an
                // integer, and "-1" or enabled automatic detection switch to the width-based
                // count.
                count = Integer.parseInt(Objects.requireNonNull(pm.getString("grid_columns", "-1")));
                if (count == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    count = Util.getInstance().getGridColumnSizeFromWidth(content);
                }
            } else {
                count = Util.getInstance().getGridColumnSizeFromWidth(content);
            }
            listRazdel.setLayoutManager(new GridLayoutManager(content, count));
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(content);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(linearLayoutManager);
        }
        listRazdel.setHasFixedSize(true);
        // The sort spinner applies only to the play list; other sections hide it.
        spinner = rootView.findViewById(R.id.list_raiting_change);
        if (!TextUtils.isEmpty(razdel) && razdel.equals("play_list")) {
            spinner.setVisibility(View.VISIBLE);
            // Labels are added only once per fragment instance; when the view is rebuilt the
            // filled list is reused, so the entries are not duplicated.
            if (arrayListSort.size() > 0) {
                if (content != null) {
                    spinner.setAdapter(new ArrayAdapter<>(content, R.layout.spinner_item_speed, arrayListSort));
                }
            } else {
                arrayListSort.add("По дате");
                arrayListSort.add("По имени");
                arrayListSort.add("По прогрессу");
                arrayListSort.add("По продолжительности");
                arrayListSort.add("По автору");
                arrayListSort.add("По чтецу");
                arrayListSort.add("Реверс (Поменять местами)");
                if (content != null) {
                    spinner.setAdapter(new ArrayAdapter<>(content, R.layout.spinner_item_speed, arrayListSort));
                }
            }
            try {
                // Selection is set before the listener is attached, and posi starts at 0, so index
                // 0 causes no sort.
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A sort runs only when the position differs from the last applied one;
                        // the one exception is index 6, which reverses the current order again on
                        // each report, so choosing it twice restores the previous order.
                        if (posi != position) {
                            posi = position;
                            try {
                                sortChange(posi);
                            } catch (Exception ignored) {

                            }
                        } else {
                            if (position == 6) {
                                try {
                                    sortChange(posi);
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } catch (Exception ignored) {

            }
        } else {
            spinner.setVisibility(View.GONE);
        }
        // Both loading views are hidden once loading ends, whether by success, error, exception or
        // reuse of an already filled list.
        numberProgressBar = rootView.findViewById(R.id.progressBarSave);
        gifImageView = rootView.findViewById(R.id.animeSave);
        // Only the three keys below set myConfig and a title; empty or null razdel falls to the
        // else branch and becomes read_list.
        if (razdel != null && !razdel.isEmpty()) {
            switch (razdel) {
                case "favorit_list":
                    // Code 10 is passed to the adapters for the favorites section.
                    main = 10;
                    try {
                        // RealmConfiguration.Builder needs Realm.init to have run, so on failure
                        // Realm is initialised with the activity and the build is retried; if that
                        // also fails myConfig stays null and the later Realm.getInstance call
                        // lands in the outer catch, which hides the loading views.
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception er) {
                        try {
                            Realm.init(content);
                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception ignored) {

                        }
                    }
                    if (content != null) {
                        // Stored in titleList so onResume can set the title again after another
                        // screen changed it.
                        titleList = content.getResources().getString(R.string.favorite_list);
                        try {
                            content.setTitle(titleList);
                        } catch (Exception ignored) {

                        }
                    }
                    break;
                // The read list keeps main at its default 9.
                case "read_list":
                    try {
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception er) {
                        try {
                            Realm.init(content);
                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception ignored) {

                        }
                    }
                    if (content != null) {
                        titleList = content.getResources().getString(R.string.read_list);
                        try {
                            content.setTitle(titleList);
                        } catch (Exception ignored) {

                        }
                    }
                    break;
                case "play_list":
                    // Code 14 marks the play list for the adapters.
                    main = 14;
                    try {
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception er) {
                        try {
                            Realm.init(content);
                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception ignored) {

                        }
                    }
                    if (content != null) {
                        titleList = content.getResources().getString(R.string.play_list);
                        try {
                            content.setTitle(titleList);
                        } catch (Exception ignored) {

                        }
                    }
                    break;
            }
        } else {
            // Rewriting razdel matters because the background transaction switches on it, and
            // "read_list" falls into its default branch that lists every stored book.
            razdel = "read_list";
            try {
                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
            } catch (Exception er) {
                try {
                    Realm.init(content);
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception ignored) {

                }
            }
            if (content != null) {
                titleList = content.getResources().getString(R.string.read_list);
                try {
                    content.setTitle(titleList);
                } catch (Exception ignored) {

                }
            }
        }
        // Both checks must pass: the key must exist and hold true. Otherwise the plain adapter is
        // used, and no selection listeners or ActionModeCallback are set up further down.
        if (pm != null && pm.contains("selectadapter") && pm.getBoolean("selectadapter", false)) {
            mAdapter = new RecyclerAdapterBooksSelect(listRazdel, main, Objects.requireNonNull(content), ((FragmentActivity) content).getSupportFragmentManager());
            try {
                mAdapter.setChange(change);
            } catch (Exception ignored) {

            }
            listRazdel.setAdapter(mAdapter);
        } else {
            mAdapter2 = new RecyclerAdapterBooks(listRazdel, main, Objects.requireNonNull(content), ((FragmentActivity) content).getSupportFragmentManager());
            try {
                mAdapter2.setChange(change);
            } catch (Exception ignored) {

            }
            listRazdel.setAdapter(mAdapter2);
        }
        // A filled list means this fragment instance already loaded once, for example when its
        // view is rebuilt, so the database is not read again and the existing rows are rebound
        // below.
        if (listItems.size() == 0) {
            //наполним адаптер, если еще пуст
            try {
                // This instance is closed by whichever callback or catch block ends the load, not
                // right after the transaction starts.
                Realm realm = Realm.getInstance(myConfig);
                try {

                    // The first lambda runs on a background thread with its own Realm instance
                    // realm1; the success and error lambdas run afterwards on the thread that
                    // started the transaction. listItems and temp are therefore written off the UI
                    // thread and read only in the success callback.
                    realm.executeTransactionAsync(realm1 -> {
                        // An empty database adds nothing, so the success callback sees an empty
                        // list and hides the spinner.
                        if (realm1.isEmpty()) {
                            //пустая база
                        } else {
                            //в базе что то есть
                            RealmResults<book> results = realm1.where(book.class).findAll();
                            int sizerealm = results.size();
                            // Reads the results from last to first: y = 1 reads index size - 1 and
                            // y = size reads index 0. This reversed query order is what
                            // listItemsTemp keeps and what sort option 0 brings back.
                            for (int y = 1; y <= sizerealm; y++) {
                                book recyclerasomeItem = results.get((sizerealm - y));
                                if (recyclerasomeItem != null) {
                                    // The stored duration is turned into "hh:mm:ss" where its text
                                    // allows; otherwise it stays in the whitespace-free form made
                                    // below.
                                    String time = recyclerasomeItem.getTime();
                                    if (!TextUtils.isEmpty(time)) {
                                        try {
                                            // Spaces are removed first so the index searches below
                                            // work on compact text, e.g. "2 ч. 5 мин." becomes
                                            // "2ч.5мин.".
                                            time = time.replaceAll("\\s+", "");
                                        } catch (Exception ignored) {

                                        }
                                    }
                                    if (!TextUtils.isEmpty(time)) {
                                        // Hours branch: "2ч.5мин." gives hours "2", padded to
                                        // "02".
                                        if (time.contains("ч")) {
                                            String hours = "";
                                            try {
                                                hours = time.substring(0, time.indexOf("ч"));
                                            } catch (Exception ignored) {

                                            }
                                            if (!TextUtils.isEmpty(hours)) {
                                                try {
                                                    hours = hours.trim();
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(hours)) {
                                                try {
                                                    hours = hours.replaceAll("\\s+", "");
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(hours) && hours.length() == 1)
                                                hours = "0" + hours;
                                            String min = "";
                                            if (time.contains("м")) {
                                                try {
                                                    // Minutes are the text between "ч." and the last
                                                    // "мин": in "2ч.5мин." indexOf("ч.") is 1, so the
                                                    // start is 3 and the end is 4, giving "5", padded to
                                                    // "05".
                                                    min = time.substring(time.indexOf("ч.") + 2, time.lastIndexOf("мин"));
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(min)) {
                                                try {
                                                    min = min.trim();
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(min)) {
                                                try {
                                                    min = min.replaceAll("\\s+", "");
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(min) && min.length() == 1)
                                                min = "0" + min;
                                            // Only when both parts were found does the value
                                            // become "02:05:00"; with no minutes, e.g. "2ч.", time
                                            // keeps its compact form.
                                            if (!TextUtils.isEmpty(hours) && !TextUtils.isEmpty(min)) {
                                                time = hours + ":" + min + ":00";
                                            }
                                        } else if (time.contains("м")) {
                                            String min = "";
                                            try {
                                                min = time.substring(0, time.lastIndexOf("м"));
                                            } catch (Exception ignored) {

                                            }
                                            if (!TextUtils.isEmpty(min)) {
                                                try {
                                                    min = min.trim();
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(min)) {
                                                try {
                                                    min = min.replaceAll("\\s+", "");
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            if (!TextUtils.isEmpty(min) && min.length() == 1)
                                                min = "0" + min;
                                            if (!TextUtils.isEmpty(min)) {
                                                time = "00:" + min + ":00";
                                            }
                                        }
                                    }
                                    switch (razdel) {
                                        case "play_list":

                                            // The preference key for a book is its trimmed id;
                                            // without an id, the text after the last "/" of its
                                            // URL (a URL ending in "/123" gives "123"); without
                                            // that, the whole URL; otherwise "".
                                            String keyDown = recyclerasomeItem.getId();
                                            String link = recyclerasomeItem.getUrlBook();
                                            if (keyDown != null && !keyDown.isEmpty()) {
                                                //получим id
                                                keyDown = keyDown.trim();
                                            } else {
                                                if (link != null && !link.isEmpty()) {
                                                    String keyDown2 = "";
                                                    try {
                                                        keyDown2 = link.substring(link.lastIndexOf("/") + 1);
                                                    } catch (Exception ignored) {

                                                    }
                                                    if (!TextUtils.isEmpty(keyDown2)) {
                                                        keyDown = keyDown2.trim();
                                                    } else {
                                                        if (!TextUtils.isEmpty(link)) {
                                                            keyDown = link;
                                                        } else
                                                            keyDown = "";
                                                    }
                                                } else {
                                                    keyDown = "";
                                                }
                                            }
                                            // Since keyDown2 was just set to "", the check always
                                            // passes, so keyDown2 is always the key followed by a
                                            // newline; it serves as a second spelling of the key
                                            // in the else-if branch below.
                                            String keyDown2 = "";
                                            if (TextUtils.isEmpty(keyDown2)) {

                                                keyDown2 = keyDown.trim() + "\n";
                                            }
                                            // Falls back to the raw stored value when the
                                            // normalised text is empty.
                                            if (TextUtils.isEmpty(time)) {
                                                time = recyclerasomeItem.getTime();
                                            }
                                            // A play list book is shown when a "<key>_songPosit"
                                            // preference exists and no "<key>_delete" preference
                                            // does; a non-empty key is required so a blank id and
                                            // URL cannot match the bare suffix.
                                            if (!keyDown.isEmpty() && pm != null && pm.contains(keyDown + "_songPosit") && !TextUtils.isEmpty(keyDown) && !pm.contains(keyDown + "_delete")) {
                                                float siz = 0;
                                                String nowload = "";
                                                // Progress uses the saved "<key>_songList" value
                                                // plus one against the size of the book's RealmList.
                                                // A saved 4 gives 5 of 20 entries, so (5 / 20) * 100
                                                // rounds to "25"; 20 of 20 gives "100"; a count
                                                // above the list size, or no saved value, leaves an
                                                // empty string.
                                                if (pm.contains(keyDown + "_songList")) {
                                                    try {
                                                        siz = Float.valueOf(pm.getInt(keyDown + "_songList", 0) + 1);
                                                    } catch (Exception ignored) {

                                                    }
                                                    float all = 0;
                                                    try {
                                                        all = recyclerasomeItem.getRealmList().size();
                                                    } catch (Exception ignored) {

                                                    }
                                                    if (siz >= 1 && all > 0) {
                                                        if (siz == all) {
                                                            //максимум
                                                            nowload = "100";
                                                        } else if (all > siz) {
                                                            float delte = (siz / all) * 100;
                                                            try {
                                                                // Math.round on a float returns an int, so the text
                                                                // has no decimal part, e.g. 33.33 becomes "33".
                                                                nowload = Math.round(delte) + "";
                                                            } catch (Exception ignored) {

                                                            }
                                                        }
                                                    }
                                                }
                                                if (TextUtils.isEmpty(nowload)) {
                                                    nowload = "";
                                                }
                                                try {
                                                    // The book whose URL equals the "lastreadinghttp"
                                                    // preference is held in temp instead of being added,
                                                    // so it can go to the top later; if several books
                                                    // match, the last one processed replaces the others.
                                                    if (pm.contains("lastreadinghttp") && Objects.requireNonNull(pm.getString("lastreadinghttp", "")).equals(link)) {
                                                        temp = new RecyclerItem(recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlCategoryBook(),
                                                                nowload,
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        );
                                                    } else {
                                                        listItems.add(new RecyclerItem(
                                                                recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlCategoryBook(),
                                                                nowload,
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        ));
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                            } else if (!keyDown2.isEmpty() && pm != null && pm.contains(keyDown2 + "_songPosit") && !TextUtils.isEmpty(keyDown) && !pm.contains(keyDown + "_delete")) {
                                                float siz = 0;
                                                String nowload = "";
                                                if (pm.contains(keyDown2 + "_songList")) {
                                                    try {
                                                        siz = Float.valueOf(pm.getInt(keyDown2 + "_songList", 0) + 1);
                                                    } catch (Exception ignored) {

                                                    }
                                                    float all = 0;
                                                    try {
                                                        all = recyclerasomeItem.getRealmList().size();
                                                    } catch (Exception ignored) {

                                                    }
                                                    if (siz >= 1 && all > 0) {
                                                        if (siz == all) {
                                                            //максимум
                                                            nowload = "100";
                                                        } else if (all > siz) {
                                                            float delte = (siz / all) * 100;
                                                            try {
                                                                nowload = Math.round(delte) + "";
                                                            } catch (Exception ignored) {

                                                            }
                                                        }
                                                    }
                                                }
                                                if (TextUtils.isEmpty(nowload)) {
                                                    nowload = "";
                                                }
                                                // Same fallback as above: an empty normalised time
                                                // is replaced by the stored value.
                                                if (TextUtils.isEmpty(time)) {
                                                    time = recyclerasomeItem.getTime();
                                                }
                                                try {
                                                    if (pm.contains("lastreadinghttp") && Objects.requireNonNull(pm.getString("lastreadinghttp", "")).equals(link)) {
                                                        temp = new RecyclerItem(recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlCategoryBook(),
                                                                nowload,
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        );
                                                    } else {
                                                        listItems.add(new RecyclerItem(recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlCategoryBook(),
                                                                nowload,
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        ));
                                                    }
                                                } catch (Exception ignored) {

                                                }

                                            }
                                            break;
                                        case "favorit_list":
                                            // Favorites use the same key derivation as the play
                                            // list, but the filter is a "<key>_favorite"
                                            // preference and no progress is computed.
                                            String keyDonew2 = recyclerasomeItem.getId();
                                            String linknew2 = recyclerasomeItem.getUrlBook();
                                            if (keyDonew2 != null && !keyDonew2.isEmpty()) {
                                                //получим id
                                                keyDonew2 = keyDonew2.trim();
                                            } else {
                                                if (linknew2 != null && !linknew2.isEmpty()) {
                                                    String keyDonew4 = "";
                                                    try {
                                                        keyDonew4 = linknew2.substring(linknew2.lastIndexOf("/") + 1);
                                                    } catch (Exception ignored) {

                                                    }
                                                    if (!TextUtils.isEmpty(keyDonew4)) {
                                                        keyDonew2 = keyDonew4.trim();
                                                    } else {
                                                        if (!TextUtils.isEmpty(linknew2)) {
                                                            keyDonew2 = linknew2;
                                                        } else
                                                            keyDonew2 = "";
                                                    }
                                                } else {
                                                    keyDonew2 = "";
                                                }
                                            }
                                            // As with keyDown2, this always ends up as the key
                                            // plus a newline and is only checked when the plain
                                            // key has no "_favorite" entry.
                                            String keyDown3 = "";
                                            if (TextUtils.isEmpty(keyDown3)) {

                                                keyDown3 = keyDonew2.trim() + "\n";
                                            }
                                            if (TextUtils.isEmpty(time)) {
                                                time = recyclerasomeItem.getTime();
                                            }
                                            if (!keyDonew2.isEmpty() && pm != null && pm.contains(keyDonew2 + "_favorite")) {
                                                try {
                                                    if (pm.contains("lastreadinghttp") && Objects.requireNonNull(pm.getString("lastreadinghttp", "")).equals(linknew2)) {
                                                        // The favorites rows use the 20-argument
                                                        // RecyclerItem constructor, without a progress value
                                                        // and with the book URL in the second position,
                                                        // unlike the 21-argument form used for the play
                                                        // list.
                                                        temp = new RecyclerItem(recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        );
                                                    } else {
                                                        listItems.add(new RecyclerItem(
                                                                recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        ));
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                            } else if (!keyDown3.isEmpty() && pm != null && pm.contains(keyDown3 + "_favorite")) {
                                                try {
                                                    if (pm.contains("lastreadinghttp") && Objects.requireNonNull(pm.getString("lastreadinghttp", "")).equals(linknew2)) {
                                                        temp = new RecyclerItem(recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        );
                                                    } else {
                                                        listItems.add(new RecyclerItem(
                                                                recyclerasomeItem.getCategoryBook(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getCountPlus(),
                                                                recyclerasomeItem.getCountMinus(),
                                                                time,//время
                                                                recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                                recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                                recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                                recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                                recyclerasomeItem.getId(),
                                                                recyclerasomeItem.getCikle(),
                                                                recyclerasomeItem.getUrlCikle(),
                                                                recyclerasomeItem.getAutor1(),
                                                                recyclerasomeItem.getAutor2(),
                                                                recyclerasomeItem.getKratkoeOpisanie(),
                                                                recyclerasomeItem.getDeklamator1(),
                                                                recyclerasomeItem.getDeklamator2(),
                                                                recyclerasomeItem.getUrlImage(),
                                                                recyclerasomeItem.getUrlBook(),
                                                                recyclerasomeItem.getTitleBook()
                                                        ));
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            break;
                                        // The read list applies no filter and no top-of-list rule:
                                        // every stored book is added in loop order.
                                        default:
                                            //остальные разделы: все книги из базы
                                            if (TextUtils.isEmpty(time)) {
                                                time = recyclerasomeItem.getTime();
                                            }
                                            try {
                                                listItems.add(new RecyclerItem(
                                                        recyclerasomeItem.getCategoryBook(),
                                                        recyclerasomeItem.getUrlBook(),
                                                        recyclerasomeItem.getCountPlus(),
                                                        recyclerasomeItem.getCountMinus(),
                                                        time,//время
                                                        recyclerasomeItem.getAutor1Href(),//главный автор ссылка
                                                        recyclerasomeItem.getAutor2Href(),//другой автор ссылка
                                                        recyclerasomeItem.getDeklamator1Href(),//главный чтец ссылка
                                                        recyclerasomeItem.getDeklamator2Href(),//другой чтец ссылка
                                                        recyclerasomeItem.getId(),
                                                        recyclerasomeItem.getCikle(),
                                                        recyclerasomeItem.getUrlCikle(),
                                                        recyclerasomeItem.getAutor1(),
                                                        recyclerasomeItem.getAutor2(),
                                                        recyclerasomeItem.getKratkoeOpisanie(),
                                                        recyclerasomeItem.getDeklamator1(),
                                                        recyclerasomeItem.getDeklamator2(),
                                                        recyclerasomeItem.getUrlImage(),
                                                        recyclerasomeItem.getUrlBook(),
                                                        recyclerasomeItem.getTitleBook()
                                                ));
                                            } catch (Exception ignored) {

                                            }
                                            break;

                                    }
                                }
                            }
                            // After the loop, the book matching "lastreadinghttp" is inserted at
                            // index 0, so it stays first in the list and in the listItemsTemp
                            // snapshot.
                            if (temp != null) {
                                //добавим выбранную
                                try {
                                    listItems.add(0, temp);
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }, () -> {
                        // Success callback, run on the starting thread, so views and adapters can
                        // be touched here.
                        if (listItems.size() > 0) {
                            if (!TextUtils.isEmpty(razdel) && razdel.equals("play_list")) {
                                if (spinner != null) {
                                    spinner.setVisibility(View.VISIBLE);
                                }
                            }
                            try {
                                // A separate copy, so later in-place sorts of listItems leave the
                                // load order intact for sort option 0.
                                listItemsTemp = new ArrayList<>(listItems);
                            } catch (Exception ignored) {

                            }
                            if (mAdapter2 != null) {
                                mAdapter2.setSample(listItems);
                            } else if (mAdapter != null) {
                                mAdapter.setSample(listItems);
                            } else {
                                // Covers the case where neither adapter exists: a plain adapter is
                                // created, attached and given the current layout mode before
                                // receiving the rows.
                                mAdapter2 = new RecyclerAdapterBooks(listRazdel, main, Objects.requireNonNull(content), ((FragmentActivity) content).getSupportFragmentManager());
                                listRazdel.setAdapter(mAdapter2);
                                try {
                                    mAdapter2.setChange(change);
                                } catch (Exception ignored) {

                                }
                                mAdapter2.setSample(listItems);
                            }
                        } else {
                            // With no rows there is nothing to sort, so the spinner is hidden even
                            // for the play list.
                            if (spinner != null) {
                                spinner.setVisibility(View.GONE);
                            }
                        }
                        if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                            gifImageView.setVisibility(View.GONE);
                        }
                        if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                            numberProgressBar.setVisibility(View.GONE);
                        // The instance opened before the transaction is closed here once loading
                        // has ended; the error callback and catch blocks do the same.
                        if (!realm.isClosed()) {
                            realm.close();
                        }
                    }, error -> {
                        if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                            gifImageView.setVisibility(View.GONE);
                        }

                        if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                            numberProgressBar.setVisibility(View.GONE);
                        if (!realm.isClosed()) {
                            realm.close();
                        }
                    });
                } catch (Exception exc) {
                    if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                        gifImageView.setVisibility(View.GONE);
                    }

                    if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                        numberProgressBar.setVisibility(View.GONE);
                    if (!realm.isClosed()) {
                        realm.close();
                    }
                }
            } catch (Exception error) {
                if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                    gifImageView.setVisibility(View.GONE);
                }

                if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                    numberProgressBar.setVisibility(View.GONE);
            }
        } else {
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }
            // The reuse path binds the existing rows to the newly created adapter with the same
            // fallback as the success callback.
            if (mAdapter2 != null) {
                mAdapter2.setSample(listItems);
            } else if (mAdapter != null) {
                mAdapter.setSample(listItems);
            } else {
                mAdapter2 = new RecyclerAdapterBooks(listRazdel, main, Objects.requireNonNull(content), ((FragmentActivity) content).getSupportFragmentManager());
                listRazdel.setAdapter(mAdapter2);
                try {
                    mAdapter2.setChange(change);
                } catch (Exception ignored) {

                }
                mAdapter2.setSample(listItems);
            }
        }
        // Listeners and the callback exist only for the selectable adapter. A plain tap only
        // extends a selection that already exists; a long press starts selection mode.
        if (mAdapter != null) {
            mAdapter.setOnClickListener(new RecyclerAdapterBooksSelect.OnClickListener() {
                @Override
                public void onItemClick(View view, RecyclerItem obj, int position) {
                    if (mAdapter.getSelectedItemCount() > 0) {
                        enableActionMode(position);
                    }
                }

                @Override
                public void onItemLongClick(View view, RecyclerItem obj, int pos) {
                    try {
                        enableActionMode(pos);
                    } catch (Exception ignored) {

                    }
                }
            });
            // Created after the listener is set but before any click can arrive, so
            // enableActionMode always finds a callback.
            actionModeCallback = new ActionModeCallback();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing here keeps the action mode from outliving the list; its onDestroyActionMode
        // clears the selections and resets actionMode.
        if (actionMode != null) {
            try {
                actionMode.finish();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Handles the contextual bar shown while books are selected in the selectable adapter.
     */
    public class ActionModeCallback implements ActionMode.Callback {

        /**
         * Private, so code outside listBook cannot create it; the fragment makes one in
         * onCreateView.
         */
        private ActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The system bar turns dark blue while selecting and is set back to colorPrimary in
            // onDestroyActionMode.
            Util.setSystemBarColor(content, R.color.colorDarkBlue2);
            mode.getMenuInflater().inflate(R.menu.menu_item_new, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, since the entries stay
            // the same for any selection.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Both delete entries pass a mode number, 1 or 2, through deleteInboxes to the adapter
            // unchanged, then finish the action mode, which clears the remaining selections.
            switch (item.getItemId()) {
                case R.id.delete:
                    deleteInboxes(1);
                    mode.finish();
                    return true;
                case R.id.delete_basa:
                    deleteInboxes(2);
                    mode.finish();
                    return true;
                // Select-all keeps the mode open and shows the new count as the title, just as
                // toggleSelection does.
                case R.id.allselect:
                    if (mAdapter != null) {
                        mAdapter.allSelections();
                        int count = mAdapter.getSelectedItemCount();
                        actionMode.setTitle(String.valueOf(count));
                        actionMode.invalidate();
                    }
                    return true;
                default:
                    // Unknown items return false so the framework can handle them elsewhere.
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //закрыть кнопку
            if (mAdapter != null) {
                // Clearing selections and nulling actionMode here, whether the mode ended by
                // finish() or by the back key, lets the next long press start a new mode.
                mAdapter.clearSelections();
                actionMode = null;
                Util.setSystemBarColor(content, R.color.colorPrimary);
            }
        }
    }

    // deleting the book from recycler view
    private void deleteInboxes(int mode) {
        // When every row is selected, a single removeAll call replaces per-row removal, and the
        // spinner is hidden because nothing is left to sort.
        if (mAdapter != null) {
            if (mAdapter.getItemCount() == mAdapter.getSelectedItems().size()) {
                mAdapter.removeAll(mode);
                if (spinner != null)
                    spinner.setVisibility(View.GONE);
            } else {
                List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
                // Walks the selected positions from last to first; with ascending positions such
                // as [1, 4], removing 4 before 1 keeps position 1 pointing at the same book,
                // whereas removing 1 first would shift that book from 4 to 3.
                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                    try {
                        mAdapter.removeData(mode, selectedItemPositions.get(i));
                    } catch (Exception ignored) {

                    }
                }
                try {
                    // One full refresh after the batch, instead of one per removed row.
                    mAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {

                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The activity title is shared by every screen, so it is set again from titleList each
        // time this fragment becomes visible.
        content.setTitle(titleList);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setColorToBars();
        }
        if (pm != null) {
            // MainActivity.darkTheme holds the theme currently in use; if the "dark_theme"
            // preference now differs, the app is restarted through Util so the new theme takes
            // effect.
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
                Util.getInstance().restartApp(getActivity());
            }
        }
        if (!TextUtils.isEmpty(razdel) && razdel.equals("play_list")) {
            if (spinner != null) {
                try {
                    // Resets the spinner to "by date"; if posi was non-zero when the spinner
                    // reports position 0, onItemSelected calls sortChange(0) and the load order
                    // comes back.
                    spinner.setSelection(0);
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Each sort reorders listItems in place starting from its current order, not the load order,
     * and then gives it to whichever adapter exists; only case 0 restores from listItemsTemp.
     * Collections.sort is stable, so rows with equal keys keep their previous relative order.
     */
    private void sortChange(int sortPosition) {
        switch (sortPosition) {
            case 0:
                //"По дате"
                if (listItemsTemp != null && !listItemsTemp.isEmpty()) {
                    try {
                        // A fresh copy is taken so later in-place sorts do not alter the snapshot;
                        // nothing happens if loading produced no snapshot.
                        listItems = new ArrayList<>(listItemsTemp);
                    } catch (Exception ignored) {

                    }
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                }
                break;
            case 1:
                try {
                    // Ascending by lowercased title; a null title throws, the exception is
                    // swallowed and the adapter is not updated.
                    Collections.sort(listItems, (recyclerItem1, recyclerItem2) ->
                            recyclerItem1.getTitle().toLowerCase().compareTo(recyclerItem2.getTitle().toLowerCase()));
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                } catch (Exception ignored) {

                }
                break;
            case 2:
                try {
                    // Descending by progress: values that fail to parse as integers, including "",
                    // count as 0, so "100" comes before "25", which comes before an empty value.
                    Collections.sort(listItems, (recyclerItem1, recyclerItem2) -> {
                        int firstpr = 0;
                        try {
                            firstpr = Integer.parseInt(recyclerItem1.getLoadprocent());
                        } catch (Exception ignored) {

                        }
                        int secondpr = 0;
                        try {
                            secondpr = Integer.parseInt(recyclerItem2.getLoadprocent());
                        } catch (Exception ignored) {

                        }
                        if (secondpr == firstpr) {
                            return 0;
                        } else if (secondpr < firstpr) {
                            return -1;
                        } else
                            return 1;
                    });
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                } catch (Exception ignored) {

                }
                break;
            case 3:
                try {
                    // Descending by duration text: zero-padded "hh:mm:ss" strings compare in time
                    // order, so "02:05:00" sorts before "00:45:00", while any duration left in its
                    // compact form is compared character by character.
                    Collections.sort(listItems, (recyclerItem1, recyclerItem2) ->
                            recyclerItem2.getTime().toLowerCase().compareTo(recyclerItem1.getTime().toLowerCase()));
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                } catch (Exception ignored) {

                }
                break;
            case 4:
                try {
                    // Ascending by lowercased main author; a null author throws and leaves the
                    // adapter unchanged.
                    Collections.sort(listItems, (recyclerItem1, recyclerItem2) ->
                            recyclerItem1.getAutor1().toLowerCase().compareTo(recyclerItem2.getAutor1().toLowerCase()));
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                } catch (Exception ignored) {

                }
                break;
            case 5:
                try {
                    // Ascending by lowercased main reader, with the same null behaviour as the
                    // author sort.
                    Collections.sort(listItems, (recyclerItem1, recyclerItem2) ->
                            recyclerItem1.getDeklamator1().toLowerCase().compareTo(recyclerItem2.getDeklamator1().toLowerCase()));
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                } catch (Exception ignored) {

                }
                break;
            case 6:
                //переверс
                try {
                    // Reverses whatever order is current, so applying it twice in a row restores
                    // the earlier order.
                    Collections.reverse(listItems);
                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                } catch (Exception ignored) {

                }
                break;
        }
    }
}
