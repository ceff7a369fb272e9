/*
 * Robolectric tests that launch MainActivity through AppHost, open the author or reader directory
 * from the navigation drawer, and poll with AppHost.settle until the shown fragment's list reaches
 * an expected size. Each test then searches through the fragment's SearchView, pages by scrolling,
 * or taps a row to open detailFragment. After opening detailFragment, it checks the activity title
 * and that every listed book belongs to the chosen person. The activity field is set by start and
 * read by drawer and the screen lookups, so start runs first in every test.
 */
package online.calvinix.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.fragment.detailFragment;
import online.calvinix.app.fragment.spisok_autor;
import online.calvinix.app.fragment.spisok_declam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The author and reader directories from the drawer, their paging and name search, and one person's books. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Set by start; drawer and every AppHost.screen lookup read it.
     */
    private MainActivity activity;

    /**
     * The last settle has a condition that never holds, so it simply runs queued work for one
     * second before the test touches the UI.
     */
    private MainActivity start() throws Exception {
        AppHost.prepare();
        activity = AppHost.launch().get();
        AppHost.settle(() -> false, 1000);
        return activity;
    }

    /**
     * Calls the activity's drawer handler directly with the menu item for that id, without opening
     * the drawer.
     */
    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    /**
     * Null items stay null, so a list still holding a null loading row maps without throwing.
     */
    private static List<String> titles(List<RecyclerItem> items) {
        return items.stream().map(i -> i == null ? null : i.getTitle()).collect(Collectors.toList());
    }

    /**
     * Scrolling first lets the row get bound; findViewHolderForAdapterPosition returns null until
     * then, so settle waits up to 3 s for it. The click goes to R.id.razdleliner inside the row;
     * if the row never binds, the last line throws NullPointerException.
     */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        AppHost.settle(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.razdleliner).performClick();
    }

    @Test
    public void authorsPageSearchAndOpenOne() throws Exception {
        start();
        drawer(R.id.all_autor);
        // Four names a page on the site: the second page comes by scrolling to the end.
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof spisok_autor && ((spisok_autor) AppHost.screen(activity)).listItems.size() == 8, 15000));
        spisok_autor authors = (spisok_autor) AppHost.screen(activity);
        // The first row's title and its book count, in the site's order.
        assertEquals("Алексей Орлов", authors.listItems.get(0).getTitle());
        assertEquals("3 книги", authors.listItems.get(0).getPlus());

        // "ов" names six authors, on two result pages; the second one must follow on scrolling.
        authors.searchView.setQuery("ов", true);
        // Requiring no null as well as six items means the second result page has replaced its
        // loading row.
        assertTrue(AppHost.settle(() -> authors.listItems.size() == 6 && !authors.listItems.contains(null), 15000));
        assertTrue(titles(authors.listItems).stream().allMatch(t -> t.contains("ов")));
        assertEquals(View.VISIBLE, authors.listAll.getVisibility());

        // One letter is refused with a hint and no request.
        authors.searchView.setQuery("О", true);
        // Nothing to poll for, so it just runs half a second to let the toast post.
        AppHost.settle(() -> false, 500);
        assertEquals("Необходимо минимум две буквы для поиска.", ShadowToast.getTextOfLatestToast());
        // Still 6, so the refused query left the earlier results in place.
        assertEquals(6, authors.listItems.size());

        RecyclerView list = authors.getView().findViewById(R.id.recyclerviewspisok);
        tap(list, 0);
        // Waits both for the fragment switch and for its first books to arrive.
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof detailFragment && !((detailFragment) AppHost.screen(activity)).listItems.isEmpty(), 15000));
        detailFragment books = (detailFragment) AppHost.screen(activity);
        assertEquals("Алексей Орлов", activity.getTitle().toString());
        assertEquals(List.of("Звёздный маршрут. Предел", "Звёздный маршрут. Возвращение", "Звёздный маршрут"), titles(books.listItems));
        assertTrue(books.listItems.stream().allMatch(i -> "Алексей Орлов".equals(i.getAutor1())));
    }

    /** The second page of authors fails once: its loading row goes, and the next scroll to the end brings that page. */
    @Test
    @Config(qualifiers = "h200dp")
    public void authorsPageThatFailsComesOnTheNextScroll() throws Exception {
        start();
        drawer(R.id.all_autor);
        activity.getSupportFragmentManager().executePendingTransactions();
        spisok_autor authors = (spisok_autor) AppHost.screen(activity);
        RecyclerView list = authors.getView().findViewById(R.id.recyclerviewspisok);
        assertTrue(AppHost.settle(() -> authors.listItems.size() == 4, 15000));
        // While set, the /authors path cannot be reached, so the next page request fails; finally
        // clears it even if an assertion throws.
        System.setProperty("standin.unreachable", "/authors");
        try {
            // With the 200dp-tall screen from @Config, 5000 px reaches past the four rows and
            // starts loading page 2.
            list.scrollBy(0, 5000);
            assertTrue(AppHost.settle(() -> authors.currentPage == 2, 3000));
            // The failure puts currentPage back to 1 and takes the loading row away, leaving the
            // first four.
            assertTrue(AppHost.settle(() -> authors.currentPage == 1 && !authors.listItems.contains(null), 10000));
            assertEquals(4, authors.listItems.size());
        } finally {
            System.clearProperty("standin.unreachable");
        }
        // Scrolling up and down again reaches the end anew; a second downward scroll at the bottom
        // would not move the list.
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        assertTrue(AppHost.settle(() -> authors.listItems.size() == 8 && !authors.listItems.contains(null), 15000));
    }

    @Test
    public void readersSearchAndOpenOne() throws Exception {
        start();
        drawer(R.id.all_declam);
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof spisok_declam && ((spisok_declam) AppHost.screen(activity)).listItems.size() == 5, 15000));
        spisok_declam readers = (spisok_declam) AppHost.screen(activity);

        readers.searchView.setQuery("Никого", true);
        // The expected text comes from the no_new_book string resource.
        String none = AppHost.context().getString(R.string.no_new_book);
        assertTrue(AppHost.settle(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A search with no result keeps the five readers shown.
        assertEquals(5, readers.listItems.size());

        readers.searchView.setQuery("Рябова", true);
        assertTrue(AppHost.settle(() -> readers.listItems.size() == 1, 15000));
        // listAll returns to the full list; at least 4 is asked for, so row 3 exists for the tap.
        readers.listAll.performClick();
        assertTrue(AppHost.settle(() -> readers.listItems.size() >= 4, 15000));

        tap(readers.getView().findViewById(R.id.recyclerviewspisok), 3);
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof detailFragment && !((detailFragment) AppHost.screen(activity)).listItems.isEmpty(), 15000));
        detailFragment books = (detailFragment) AppHost.screen(activity);
        assertEquals(readers.listItems.get(3).getTitle(), activity.getTitle().toString());
        // Each book's reader must equal the tapped reader's title.
        assertTrue(books.listItems.stream().allMatch(i -> readers.listItems.get(3).getTitle().equals(i.getDeklamator1())));
    }
}
