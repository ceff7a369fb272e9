package online.calvinix.app;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.listBook;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved lists (play list, favourites, read list) of read_list_news.realm, opened from
 * the drawer, with the sort spinner, the last book pinned first, and the card menu and
 * multi-select that delete from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {

    private static final String STAR = "Звёздный маршрут", DRAGON = "Сердце дракона", HEDGEHOG = "Ёжик и туманный лес";

    private MainActivity activity;
    private SharedPreferences prefs;

    /**
     * What earlier listening left behind, as the player stores it: three books in the realm (oldest
     * first), resume keys for two of them (the dragon book listened to last and to its end), two
     * favourites.
     */
    private void start(boolean selectAdapter) throws Exception {
        AppHost.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.context());
        prefs.edit().putBoolean("selectadapter", selectAdapter)
                .putInt("book106_songPosit", 1000).putInt("book106_songList", 1)
                .putInt("book101_songPosit", 2000).putInt("book101_songList", 0)
                .putInt("book101_favorite", 1).putInt("book110_favorite", 1)
                .putString("lastreadinghttp", "https://pda.izib.uk/book/106").apply();
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("read_list_news.realm").build());
        boolean[] stored = {false};
        realm.executeTransactionAsync(r -> {
            store(r, 106, DRAGON, "45 мин.", 2);
            store(r, 101, STAR, "10 ч. 12 мин.", 3);
            store(r, 110, HEDGEHOG, "38 мин.", 2);
        }, () -> stored[0] = true, null);
        assertTrue(AppHost.settle(() -> stored[0], 3000));
        realm.close();
        activity = AppHost.launch().get();
    }

    private static void store(Realm r, int id, String title, String time, int tracks) {
        book b = r.createObject(book.class);
        b.setId("book" + id);
        b.setTitleBook(title);
        b.setUrlBook("https://pda.izib.uk/book/" + id);
        b.setUrlImage("https://pda.izib.uk/covers/" + id + ".png");
        b.setTime(time);
        b.setAutor1("Автор " + id);
        b.setAutor2("");
        b.setDeklamator1("Чтец " + id);
        b.setDeklamator2("");
        for (int i = 0; i < tracks; i++) {
            b.getRealmList().add(new Playsong(2, i, i + 1, "https://audiobooks.example/books/" + id + "/0" + (i + 1) + ".mp3",
                    "Глава " + (i + 1), "Чтец " + id, "", "/0" + (i + 1) + ".mp3", id * 100 + i + 1));
        }
    }

    /** Opens a list from the drawer and waits for its cards. */
    private listBook open(int drawerItem, int count) throws Exception {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(drawerItem, 0);
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof listBook && titles().size() == count, 5000));
        return (listBook) AppHost.screen(activity);
    }

    private RecyclerView list() {
        return AppHost.screen(activity).getView().findViewById(R.id.list_book_read);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        if (AppHost.screen(activity) instanceof listBook && AppHost.screen(activity).getView() != null) {
            RecyclerView list = list();
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleBokk)).getText().toString());
            }
        }
        return titles;
    }

    private View card(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void playListFavouritesAndReadList() throws Exception {
        start(false);
        listBook playList = open(R.id.play_book, 2);
        assertEquals("Слушаю", activity.getTitle().toString());
        // Only books with a resume point; the last one listened to is pinned first.
        assertEquals(Arrays.asList(DRAGON, STAR), titles());
        assertEquals("100 %", ((TextView) card(0).findViewById(R.id.textViewLoading)).getText().toString());
        assertEquals("33 %", ((TextView) card(1).findViewById(R.id.textViewLoading)).getText().toString());

        // Sort by name, by length (longest first), then back to the order of listening.
        playList.spinner.setSelection(1);
        assertTrue(AppHost.settle(() -> titles().equals(Arrays.asList(STAR, DRAGON)), 2000));
        playList.spinner.setSelection(0);
        assertTrue(AppHost.settle(() -> titles().equals(Arrays.asList(DRAGON, STAR)), 2000));
        playList.spinner.setSelection(3);
        assertTrue(AppHost.settle(() -> titles().equals(Arrays.asList(STAR, DRAGON)), 2000));

        open(R.id.nav_gallery, 2);
        assertEquals(Arrays.asList(HEDGEHOG, STAR), titles());
        open(R.id.read_book, 3);
        assertEquals(Arrays.asList(HEDGEHOG, STAR, DRAGON), titles());

        // A card opens the player for its book.
        card(2).findViewById(R.id.imageBook).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 3000));
        assertEquals("https://pda.izib.uk/book/106", AppHost.screen(activity).getArguments().getString("href"));
        assertEquals("book106", AppHost.screen(activity).getArguments().getString("id"));
    }

    @Test
    public void multiSelectHideAndCardMenuDelete() throws Exception {
        start(true);
        listBook playList = open(R.id.play_book, 2);

        // Long press starts the selection; taps then toggle cards in and out of it.
        card(0).findViewById(R.id.imageBook).performLongClick();
        card(1).findViewById(R.id.imageBook).performClick();
        assertEquals("2", playList.actionMode.getTitle().toString());
        card(1).findViewById(R.id.imageBook).performClick();
        assertEquals("1", playList.actionMode.getTitle().toString());
        // "Hide" takes the selected book off the play list only.
        playList.actionModeCallback.onActionItemClicked(playList.actionMode, playList.actionMode.getMenu().findItem(R.id.delete));
        assertTrue(AppHost.settle(() -> titles().equals(Arrays.asList(STAR)), 2000));
        assertTrue(prefs.contains("book106_delete"));
        assertTrue(prefs.contains("book106_songPosit"));

        // The card menu's "delete" removes the book from the realm with its stored keys.
        card(0).findViewById(R.id.imageButtonMore).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        assertEquals(R.id.delete_basa, ((MenuItem) items.getAdapter().getItem(0)).getItemId());
        items.performItemClick(null, 0, 0);
        assertTrue(AppHost.settle(() -> titles().isEmpty(), 3000));
        assertFalse(prefs.contains("book101_songPosit"));
        assertFalse(prefs.contains("book101_favorite"));

        open(R.id.read_book, 2);
        assertEquals(Arrays.asList(HEDGEHOG, DRAGON), titles());
        open(R.id.play_book, 0);
        AppHost.settle(() -> false, 500);
        assertTrue(titles().isEmpty());
    }
}
