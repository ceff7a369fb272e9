/*
 * Checks which fragment MainActivity first puts on screen and with which razdel argument, for the
 * launcher intent, the drawer items, each value of the startpage preference, the automatic start
 * page and the app's own launch actions. Each case relaunches the activity through launch() after
 * preferences are written with commit(), so the values are in place before start-up reads them.
 * assertScreen compares the fragment class and, when one is given, the razdel argument.
 */
package online.calvinix.app;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.ListNewBooks;
import online.calvinix.app.fragment.listBook;
import online.calvinix.app.fragment.listdownload;
import online.calvinix.app.fragment.mainFragment;
import online.calvinix.app.fragment.spisok_autor;
import online.calvinix.app.fragment.spisok_declam;
import online.calvinix.app.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first screen MainActivity shows, chosen by the start-page setting or the launch action. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private ActivityController<MainActivity> controller;
    private SharedPreferences pm;

    @Before
    public void prepare() throws Exception {
        AppHost.prepare();
        pm = PreferenceManager.getDefaultSharedPreferences(AppHost.context());
        // changeview is set to false before every test, so each starts from the same view setting.
        pm.edit().putBoolean("changeview", false).commit();
    }

    private Fragment launch(String action) throws InterruptedException {
        // The launcher action goes through AppHost.launch; any other action builds MainActivity
        // from an explicit intent carrying that action.
        controller = Intent.ACTION_MAIN.equals(action) ? AppHost.launch()
                : Robolectric.buildActivity(MainActivity.class, new Intent(action).setClass(AppHost.context(), MainActivity.class)).setup();
        AppHost.settle(() -> false, 300);
        return AppHost.screen(controller.get());
    }

    private static String razdel(Fragment f) {
        // Screens opened without arguments give null here rather than throwing.
        return f.getArguments() == null ? null : f.getArguments().getString("razdel");
    }

    private static void assertScreen(String what, Class<?> type, String razdel, Fragment f) {
        assertEquals(what, type, f.getClass());
        // A null expected value skips the razdel check, for screens that take no such argument.
        if (razdel != null) assertEquals(what, razdel, razdel(f));
    }

    @Test
    public void launcherShowsGenreMenuAndDrawerOpensEachScreen() throws Exception {
        Fragment first = launch(Intent.ACTION_MAIN);
        assertTrue(first instanceof mainFragment);
        RecyclerView genres = controller.get().findViewById(R.id.new_razdel);
        // The genre menu is expected to hold 29 entries on the launcher screen.
        assertEquals(29, genres.getAdapter().getItemCount());
        assertEquals("Фантастика, фэнтези", ((mainFragment) first).listItems.get(0).getTitle());
        assertEquals(controller.get().getString(R.string.app_name), controller.get().getTitle().toString());

        NavigationView drawer = controller.get().findViewById(R.id.nav_view);
        // Each row holds a drawer item id, the screen class it must open and the expected razdel,
        // null where none is checked; the drawer item's title is used as the failure message.
        Object[][] entries = {
                {R.id.new_book, ListNewBooks.class, null}, {R.id.nav_gallery, listBook.class, "favorit_list"},
                {R.id.play_book, listBook.class, "play_list"}, {R.id.read_book, listBook.class, "read_list"},
                {R.id.all_autor, spisok_autor.class, null}, {R.id.all_declam, spisok_declam.class, null},
                {R.id.all_download, listdownload.class, null}, {R.id.main_anime, mainFragment.class, null}};
        for (Object[] entry : entries) {
            drawer.getMenu().performIdentifierAction((Integer) entry[0], 0);
            AppHost.settle(() -> false, 300);
            assertScreen(drawer.getMenu().findItem((Integer) entry[0]).getTitle().toString(), (Class<?>) entry[1], (String) entry[2], AppHost.screen(controller.get()));
        }
    }

    @Test
    public void startPageSettingChoosesFirstScreen() throws Exception {
        Object[][] pages = {
                {"1", mainFragment.class, null}, {"2", ListNewBooks.class, null}, {"3", listBook.class, "play_list"},
                {"4", listBook.class, "favorit_list"}, {"5", spisok_autor.class, null}, {"6", spisok_declam.class, null},
                {"7", listBook.class, "read_list"}, {"8", listBook.class, "play_list"}};
        // Pages 3 and 8 both land on the play list; for page 8 that is what happens when no last
        // book is stored.
        for (Object[] page : pages) {
            // A chosen start page also drops the new-books notice that the automatic choice follows.
            pm.edit().putString("startpage", (String) page[0]).putInt("Book_count", 2).putString("NewBooks", "A\nB").commit();
            assertScreen("startpage " + page[0], (Class<?>) page[1], (String) page[2], launch(Intent.ACTION_MAIN));
            // Both keys must be gone after each launch, whichever page was chosen.
            assertFalse(pm.contains("Book_count") || pm.contains("NewBooks"));
        }
        // An action the app does not know follows the start page too.
        pm.edit().putString("startpage", "5").commit();
        assertScreen("VIEW action", spisok_autor.class, null, launch(Intent.ACTION_VIEW));
    }

    @Test
    public void launchActionsOpenTheirLists() throws Exception {
        pm.edit().putString("startpage", "5").commit();
        // startpage is 5 here, which would give the author list, so each of these lists can only
        // come from its launch action.
        assertScreen("reads", listBook.class, "play_list", launch("online.calvinix.app.reads"));
        assertScreen("favors", listBook.class, "favorit_list", launch("online.calvinix.app.favors"));
        assertScreen("news", ListNewBooks.class, null, launch("online.calvinix.app.news"));
    }

    @Test
    public void automaticStartPageFollowsNewBooksThenLastBook() throws Exception {
        // startpage 0 picks the screen by itself: the genre menu when nothing is stored, the play
        // list once a last book is stored, and the new-books list when Book_count is above zero.
        pm.edit().putString("startpage", "0").commit();
        assertScreen("nothing stored", mainFragment.class, null, launch(Intent.ACTION_MAIN));
        pm.edit().putString("lastreadingtitle", "Звёздный маршрут").putString("lastreadinghttp", "https://pda.izib.uk/book/101").commit();
        assertScreen("last book", listBook.class, "play_list", launch(Intent.ACTION_MAIN));
        pm.edit().putInt("Book_count", 0).putString("NewBooks", "").commit();
        // A count of 0 with empty NewBooks does not count as new books, so the last book still
        // wins.
        assertScreen("no new books", listBook.class, "play_list", launch(Intent.ACTION_MAIN));
        pm.edit().putInt("Book_count", 3).putString("NewBooks", "A\nB\nC").commit();
        assertScreen("new books", ListNewBooks.class, null, launch(Intent.ACTION_MAIN));
    }

    @Test
    public void lastBookStartPageReopensThePlayer() throws Exception {
        // The last book heard, as the player leaves it: its id in the preferences, its card in the read-list realm.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("read_list_news.realm").build());
        AtomicBoolean saved = new AtomicBoolean();
        realm.executeTransactionAsync(r -> {
            book b = r.createObject(book.class);
            b.setId("book101");
            b.setTitleBook("Звёздный маршрут");
            b.setUrlBook("https://pda.izib.uk/book/101");
        }, () -> saved.set(true), null);
        assertTrue(AppHost.settle(saved::get, 5000));
        // Page 8 looks up lastreadingbookfolder among the ids in the realm; book101 matches the
        // record just stored.
        pm.edit().putString("startpage", "8").putString("lastreadingbookfolder", "book101").commit();

        Fragment player = launch(Intent.ACTION_MAIN);
        // The player may appear only after the first screen, so the screen is read again after
        // waiting for it.
        AppHost.settle(() -> AppHost.screen(controller.get()) instanceof AudioPlayerTestNew, 5000);
        player = AppHost.screen(controller.get());
        assertEquals(AudioPlayerTestNew.class, player.getClass());
        assertEquals("https://pda.izib.uk/book/101", player.getArguments().getString("href"));
        assertEquals("Звёздный маршрут", player.getArguments().getString("title"));

        // An id with no record in the realm makes the start fall back to the play list.
        pm.edit().putString("lastreadingbookfolder", "book999").commit();
        launch(Intent.ACTION_MAIN);
        AppHost.settle(() -> AppHost.screen(controller.get()) instanceof listBook, 5000);
        assertScreen("unknown last book", listBook.class, "play_list", AppHost.screen(controller.get()));
    }
}
