/*
 * Exercises MainActivity's browsing screens under Robolectric: genre lists with paging, a
 * subcategory and sort spinner, new and popular books with paging, pull-to-refresh and the view
 * toggle, a page load that fails, toolbar search with recent-query suggestions, and the notices
 * for a missing section or an empty result. Before each test, start launches the app with
 * "changeview" set to false, so every list opens as a grid, and waits for the genre menu
 * (mainFragment). The helpers await, listOf and ids all read the listItems of whatever fragment is
 * current, and books are compared by id without the "book" prefix. The DeviceSearchManager shadow
 * gives the toolbar SearchView the searchable configuration it needs to start searches and to
 * offer suggestions.
 */
package online.calvinix.app;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.Menu;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.fragment.ListNewBooks;
import online.calvinix.app.fragment.ListPopularBooks;
import online.calvinix.app.fragment.ListPopularCategoryBooks;
import online.calvinix.app.fragment.detailFragment;
import online.calvinix.app.fragment.mainFragment;
import online.calvinix.app.fragment.searchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Genre lists, new and popular books, search with recent-query suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseTest.DeviceSearchManager.class)
public class BrowseTest {
    /**
     * Kept so that tests can hand search intents to the running activity with newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * A device's search manager reads the activity's searchable meta-data (Robolectric's answers
     * null, which leaves the toolbar SearchView without its search activity and suggestions).
     */
    @Implements(SearchManager.class)
    public static class DeviceSearchManager extends ShadowSearchManager {
        /**
         * Loads the activity's "android.app.searchable" XML meta-data and parses it through
         * SearchableInfo's hidden static getActivityMetaData, called by reflection.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) {
            try {
                PackageManager pm = AppHost.context().getPackageManager();
                ActivityInfo info = pm.getActivityInfo(name, PackageManager.GET_META_DATA);
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, AppHost.context()),
                        ClassParameter.from(XmlPullParser.class, info.loadXmlMetaData(pm, "android.app.searchable")),
                        ClassParameter.from(ComponentName.class, name));
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown component gives null, the same answer Robolectric's own shadow gives.
                return null;
            }
        }
    }

    @Before
    public void start() throws Exception {
        AppHost.prepare();
        // commit returns only after the write, so the launch that follows reads false and the
        // lists start as grids.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("changeview", false).commit();
        controller = AppHost.launch();
        activity = controller.get();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof mainFragment, 3000));
    }

    /** Waits for a screen of that type whose list holds at least count books and no loading row. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T await(Class<T> type, int count) throws InterruptedException {
        // Gives null while a screen of another type is showing, so the wait keeps going through
        // fragment transitions.
        Supplier<List<RecyclerItem>> items = () -> type.isInstance(AppHost.screen(activity)) ? listOf(AppHost.screen(activity)) : null;
        // A null entry in the list is the loading row. Requiring it to be gone means the count
        // covers loaded books only: 5 books plus a loading row does not pass for 6.
        assertTrue(type.getSimpleName() + " with " + count + " books",
                AppHost.settle(() -> items.get() != null && items.get().size() >= count && !items.get().contains(null), 10000));
        return (T) AppHost.screen(activity);
    }

    /**
     * Any fragment that is not one of the first four types is cast to searchFragment, so any other
     * screen throws ClassCastException here.
     */
    private static List<RecyclerItem> listOf(Fragment f) {
        if (f instanceof detailFragment) return ((detailFragment) f).listItems;
        if (f instanceof ListNewBooks) return ((ListNewBooks) f).listItems;
        if (f instanceof ListPopularBooks) return ((ListPopularBooks) f).listItems;
        if (f instanceof ListPopularCategoryBooks) return ((ListPopularCategoryBooks) f).listItems;
        return ((searchFragment) f).listItems;
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Turns "book106" into "106".
        for (RecyclerItem item : listOf(AppHost.screen(activity))) ids.add(item.getId().replace("book", ""));
        return ids;
    }

    private RecyclerView list(int id) {
        return AppHost.screen(activity).getView().findViewById(id);
    }

    /**
     * Waits for the genre menu's view and for the holder at that position before clicking its
     * razdleliner view; if the wait fails, the lookup below throws.
     */
    private void tapGenre(int position) throws InterruptedException {
        AppHost.settle(() -> AppHost.screen(activity) instanceof mainFragment && AppHost.screen(activity).getView() != null
                && ((RecyclerView) activity.findViewById(R.id.new_razdel)).findViewHolderForAdapterPosition(position) != null, 3000);
        RecyclerView genres = activity.findViewById(R.id.new_razdel);
        genres.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.razdleliner).performClick();
    }

    /**
     * Selecting an entry in the list_raiting_change spinner is what makes the current screen
     * switch to another list.
     */
    private void choose(int position) {
        ((Spinner) AppHost.screen(activity).getView().findViewById(R.id.list_raiting_change)).setSelection(position);
    }

    @Test
    public void genreMenuOpensGenreListWithPagesSubcategoriesAndSort() throws Exception {
        // Genre 0's first page is five books. A 5000 px scroll loads page two, whose first book,
        // 105, lands at index 5.
        tapGenre(0);
        detailFragment fantasy = await(detailFragment.class, 5);
        assertEquals("Фантастика, фэнтези", activity.getTitle().toString());
        assertEquals(List.of("106", "103", "104", "102", "101"), ids());
        RecyclerItem first = fantasy.listItems.get(0);
        assertEquals("https://pda.izib.uk/book/106", first.getUrl());
        assertEquals("Анна Берестова", first.getAutor1());
        assertEquals("7:35:00", first.getTime());
        list(R.id.detail_razdel).scrollBy(0, 5000);
        await(detailFragment.class, 6);
        assertEquals("105", ids().get(5));

        // The spinner holds nine entries. Entry 3 opens subcategory 2 as a new detailFragment: the
        // test waits for a different fragment first, then for at least one book.
        assertEquals(9, ((Spinner) AppHost.screen(activity).getView().findViewById(R.id.list_raiting_change)).getCount());
        choose(3);
        AppHost.settle(() -> AppHost.screen(activity) != fantasy, 3000);
        await(detailFragment.class, 1);
        assertEquals("https://pda.izib.uk/genre1?subcategory=2", ((detailFragment) AppHost.screen(activity)).http);
        assertEquals(List.of("104"), ids());

        // Back returns to the genre menu. Genre 1 lists 109, 108, 107. Entry 1 switches to the
        // popular order (107, 108, 109), and entry 1 chosen again on that screen returns to the
        // genre list.
        activity.getSupportFragmentManager().popBackStackImmediate();
        tapGenre(1);
        await(detailFragment.class, 3);
        assertEquals(List.of("109", "108", "107"), ids());
        choose(1);
        await(ListPopularCategoryBooks.class, 3);
        assertEquals(List.of("107", "108", "109"), ids());
        choose(1);
        await(detailFragment.class, 3);
        assertEquals("https://pda.izib.uk/genre4", ((detailFragment) AppHost.screen(activity)).http);
    }

    @Test
    public void newBooksScrollRefreshToggleAndPopular() throws Exception {
        // Runs the drawer item's action without opening the drawer.
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.new_book, 0);
        ListNewBooks news = await(ListNewBooks.class, 5);
        assertEquals("Новинки", activity.getTitle().toString());
        assertEquals(List.of("112", "110", "106", "103", "109"), ids());
        // Pages hold five books: two scrolls give 5, then 10, then 12, so the third page holds
        // only two books.
        list(R.id.detail_razdel_new).scrollBy(0, 5000);
        await(ListNewBooks.class, 10);
        list(R.id.detail_razdel_new).scrollBy(0, 5000);
        await(ListNewBooks.class, 12);
        assertEquals(List.of("107", "111"), ids().subList(10, 12));

        // Switching to one column must keep all 12 loaded items; the second click returns to the
        // grid.
        shadowOf(activity).clickMenuItem(R.id.change_view);
        assertTrue(AppHost.settle(() -> !(list(R.id.detail_razdel_new).getLayoutManager() instanceof GridLayoutManager), 3000));
        assertEquals(12, list(R.id.detail_razdel_new).getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.change_view);
        assertTrue(AppHost.settle(() -> list(R.id.detail_razdel_new).getLayoutManager() instanceof GridLayoutManager, 3000));

        // Pull to refresh after the last page: the first page again, and scrolling loads more again.
        list(R.id.detail_razdel_new).scrollBy(0, 5000);
        SwipeRefreshLayout swipe = AppHost.screen(activity).getView().findViewById(R.id.swiperefresh);
        // The private mListener field is the listener a swipe would call. The wait then requires
        // page 1, five books and the spinner gone.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppHost.settle(() -> news.listItems.size() == 5 && news.currentPage == 1 && !swipe.isRefreshing(), 10000);
        assertEquals(List.of("112", "110", "106", "103", "109"), ids());
        list(R.id.detail_razdel_new).scrollBy(0, 5000);
        await(ListNewBooks.class, 10);

        // Entry 1 on the new-books screen switches to the popular list, and entry 1 there switches
        // back.
        choose(1);
        await(ListPopularBooks.class, 5);
        assertEquals("Популярные", activity.getTitle().toString());
        assertEquals(List.of("110", "106", "104", "101", "105"), ids());
        list(R.id.detail_razdel_new).scrollBy(0, 5000);
        await(ListPopularBooks.class, 10);
        assertEquals(List.of("107", "102", "112", "103", "108"), ids().subList(5, 10));
        choose(1);
        await(ListNewBooks.class, 5);
    }

    /** A later page that fails leaves no loading row behind: the same page comes on the next scroll. */
    @Test
    public void newBooksPageThatFailsComesOnTheNextScroll() throws Exception {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.new_book, 0);
        ListNewBooks news = await(ListNewBooks.class, 5);
        ShadowToast.reset();
        // While this property is set the scroll's page request fails, and the test waits for the
        // toast that follows. The finally block clears it even when the wait fails.
        System.setProperty("standin.unreachable", "/");
        try {
            list(R.id.detail_razdel_new).scrollBy(0, 5000);
            assertTrue(AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        } finally {
            System.clearProperty("standin.unreachable");
        }
        // The loading row must be gone before the next scroll, or that scroll would not start a
        // new load.
        AppHost.settle(() -> !news.listItems.contains(null), 5000);
        list(R.id.detail_razdel_new).scrollBy(0, 5000);
        await(ListNewBooks.class, 10);
        // The retry brings the same second page: 108, 104, 102, 101, 105 at indexes 5 to 9.
        assertEquals(List.of("108", "104", "102", "101", "105"), ids().subList(5, 10));
    }

    @Test
    public void toolbarSearchShowsResultsAndRemembersQuery() throws Exception {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.menu_search).expandActionView();
        // Submitting starts an ACTION_SEARCH activity, which Robolectric records instead of
        // delivering; newIntent then hands it back to the running activity as the system would.
        activity.searchView.setQuery(" тень невой ", true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        controller.newIntent(search);
        searchFragment found = await(searchFragment.class, 3);
        // The URL has the query trimmed with + between words, while the title keeps the raw query
        // with its spaces.
        assertEquals("https://pda.izib.uk/search?q=тень+невой", found.http);
        assertEquals("Поиск:  тень невой ", activity.getTitle().toString());
        assertEquals(List.of("109", "108", "107"), ids());

        // A second search takes the first one's place: one Back returns to the genre menu, and so
        // it does after a search made after that.
        for (int i = 0; i < 2; i++) {
            // Each pass searches again from whatever screen is showing and checks that one Back is
            // enough.
            activity.searchView.setQuery("маршрут", true);
            controller.newIntent(shadowOf(activity).getNextStartedActivity());
            await(searchFragment.class, 3);
            assertEquals(List.of("103", "102", "101"), ids());
            activity.onBackPressed();
            AppHost.settle(() -> false, 200);
            assertTrue(AppHost.screen(activity) instanceof mainFragment);
        }

        // Typing again offers both queries as recent suggestions. The SearchView asks only from a
        // shown window, which Robolectric leaves marked hidden: shown here as a device would.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ClassParameter.from(boolean.class, true));
        // Lets the visibility change reach the views before the search item is expanded again.
        AppHost.settle(() -> false, 200);
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.menu_search).expandActionView();
        SearchView view = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Runs the suggestions query directly. "ень" is a substring of only the first query, while
        // an empty filter returns both remembered queries.
        Cursor suggestions = view.getSuggestionsAdapter().runQueryOnBackgroundThread("ень");
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals(" тень невой ", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        assertEquals(2, view.getSuggestionsAdapter().runQueryOnBackgroundThread("").getCount());
    }

    @Test
    public void missingPagesAndEmptySearchSayWhatHappened() throws Exception {
        // "Аудиоспектакли" is a section the site does not have (404): the list stays empty with the network notice.
        tapGenre(2);
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Нет соединения с сервером", ShadowToast.getTextOfLatestToast());
        assertTrue(((detailFragment) AppHost.screen(activity)).listItems.isEmpty());

        ShadowToast.reset();
        // The intent is built by hand, so this search goes straight to the activity without the
        // SearchView.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "нет такой книги");
        controller.newIntent(search);
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Ничего не найдено", ShadowToast.getTextOfLatestToast());
        assertTrue(((searchFragment) AppHost.screen(activity)).listItems.isEmpty());

        // '&' stays in the query: no book is called "тень & невой", though "тень" alone finds three.
        ShadowToast.reset();
        // A failing search must still end with the "Ничего не найдено" toast and an empty list.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "тень & невой"));
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Ничего не найдено", ShadowToast.getTextOfLatestToast());
        assertTrue(((searchFragment) AppHost.screen(activity)).listItems.isEmpty());
    }
}
