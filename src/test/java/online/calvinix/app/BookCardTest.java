/*
 * Drives MainActivity under Robolectric against the book site that AppHost.prepare starts, and
 * checks what book cards do: the info dialog and its play button, the read-list selection card,
 * the status icon chosen from saved preferences, the series link, and the card layout in both view
 * modes. Each test starts from the launcher, either through newBooks or through
 * PlayerTest.startInGenre, and keeps the activity in a field that the helpers and the wait
 * conditions read. The card helper scrolls a RecyclerView and waits until the holder at a position
 * is bound. Every wait goes through AppHost.settle, which runs the main looper while pages load in
 * the background, so assertions run only once the data has arrived.
 */
package online.calvinix.app;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import online.calvinix.app.adapter.RecyclerAdapterBooksSelect;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.ListNewBooks;
import online.calvinix.app.fragment.listBook;
import online.calvinix.app.fragment.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book cards (info dialog, player, status icons) and the series list from a card's "Цикл" link. */
@RunWith(RobolectricTestRunner.class)
public class BookCardTest {

    /**
     * Set by newBooks or by the test itself; the settle lambdas read the current screen through
     * it, so it must be assigned before any wait.
     */
    private MainActivity activity;

    /** The launcher start, then the new-books list from the drawer: 112, 110, 106, 103, 109 on its first page. */
    private ListNewBooks newBooks() throws Exception {
        AppHost.prepare();
        activity = AppHost.launch().get();
        // A condition that never holds makes settle run the looper for the whole second, so the
        // start screen finishes loading before the drawer item is chosen.
        AppHost.settle(() -> false, 1000);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.new_book));
        // Waits both for the fragment swap and for five loaded items, because the list fills only
        // after the page download.
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof ListNewBooks && ((ListNewBooks) AppHost.screen(activity)).listItems.size() >= 5, 15000));
        return (ListNewBooks) AppHost.screen(activity);
    }

    /**
     * scrollToPosition alone does not bind the holder, so the helper waits for layout to produce
     * it. If the wait times out, the final lookup returns null and reading itemView throws, which
     * fails the test at this point.
     */
    private static View card(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        AppHost.settle(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Robolectric's shadow reports the resource id the drawable was created from, so icons can be
     * compared with R.drawable ids.
     */
    private static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.imageButtonMore)).getDrawable()).getCreatedFromResId();
    }

    /** In a genre's grid column and in the one-column list, a card's title takes the card's width, clear of its button. */
    @Test
    public void cardTextsReadInTheGridAndInTheList() throws Exception {
        AppHost.prepare();
        activity = PlayerTest.startInGenre(0);
        // The first pass expects the grid. The change_view click at the end of each pass flips the
        // mode, so the second pass waits for a non-grid layout manager and a first child that has
        // been laid out with a width.
        for (boolean grid : new boolean[]{true, false}) {
            assertTrue(AppHost.settle(() -> PlayerTest.list(activity) != null && PlayerTest.list(activity).getLayoutManager() instanceof GridLayoutManager == grid
                    && PlayerTest.list(activity).getChildCount() > 0 && PlayerTest.list(activity).getChildAt(0).getWidth() > 0, 15000));
            View card = PlayerTest.list(activity).getChildAt(0);
            View title = card.findViewById(R.id.titleBokk);
            // The title must be wider than 80% of the card: a 400 px card needs a title over 320
            // px. On failure the message shows both widths.
            assertTrue(title.getWidth() + " of " + card.getWidth(), title.getWidth() > card.getWidth() * 0.8);
            assertFalse(overlap(title, card.findViewById(R.id.imageButtonMore)));
            shadowOf(activity).clickMenuItem(R.id.change_view);
        }
    }

    /**
     * An intersection test in window coordinates. A hidden button never counts as overlapping. The
     * rectangles overlap when each starts before the other ends on both axes: a at x 0..100 and b
     * at x 100..140 do not, because 100 < 100 fails.
     */
    private static boolean overlap(View a, View b) {
        int[] p = new int[2], q = new int[2];
        a.getLocationInWindow(p);
        b.getLocationInWindow(q);
        return b.isShown() && p[0] < q[0] + b.getWidth() && q[0] < p[0] + a.getWidth() && p[1] < q[1] + b.getHeight() && q[1] < p[1] + a.getHeight();
    }

    /**
     * Card 0 of the new-books list is book 112. Its more button opens the info dialog, and the
     * dialog's play button must close the dialog and open the player for that book.
     */
    @Test
    public void infoDialogOpensThePlayerForThatBook() throws Exception {
        ListNewBooks books = newBooks();
        View card = card(books.listRazdel, 0);
        assertEquals("Усадьба у реки", ((TextView) card.findViewById(R.id.titleBokk)).getText().toString());

        card.findViewById(R.id.imageButtonMore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Усадьба у реки", ((TextView) dialog.findViewById(R.id.textView3Title)).getText().toString());
        // The expected description is taken from the loaded RecyclerItem, so the dialog must show
        // the item's own text.
        assertEquals(books.listItems.get(0).getKratkoe(), ((TextView) dialog.findViewById(R.id.textViewopisa)).getText().toString());

        dialog.findViewById(R.id.button3play).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 5000));
        assertTrue(!dialog.isShowing());
        AudioPlayerTestNew player = (AudioPlayerTestNew) AppHost.screen(activity);
        assertEquals("https://pda.izib.uk/book/112", player.http);
        // songList fills only after the book page loads, hence the long wait for its two tracks.
        assertTrue(AppHost.settle(() -> player.songList != null && player.songList.size() == 2, 20000));
    }

    /**
     * The preference is set before newBooks launches the activity, so the saved lists are built
     * with selection cards from the start.
     */
    @Test
    public void readListCardReopensThePlayer() throws Exception {
        // The selection cards of the saved lists (settings: "selectadapter").
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("selectadapter", true).apply();
        ListNewBooks books = newBooks();
        // Position 3 of the new-books order (112, 110, 106, 103, 109) is book 103.
        card(books.listRazdel, 3).findViewById(R.id.imageBook).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew
                && ((AudioPlayerTestNew) AppHost.screen(activity)).songList != null && ((AudioPlayerTestNew) AppHost.screen(activity)).songList.size() == 2, 20000));
        // The player saves the book to the read list in the background and then marks it.
        assertTrue(AppHost.settle(() -> PreferenceManager.getDefaultSharedPreferences(AppHost.context()).contains("book103_reading"), 10000));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.read_book));
        // (a player of an earlier test may still be saving its book to the list)
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof listBook && ((listBook) AppHost.screen(activity)).listItems.stream()
                .anyMatch(i -> i.getTitle().equals("Звёздный маршрут. Предел")), 10000));
        listBook saved = (listBook) AppHost.screen(activity);
        // The position is looked up by title because the read list can hold books that earlier
        // tests saved.
        int at = saved.listItems.stream().map(RecyclerItem::getTitle).collect(Collectors.toList()).indexOf("Звёздный маршрут. Предел");
        View card = card(saved.listRazdel, at);
        assertTrue(saved.listRazdel.getAdapter() instanceof RecyclerAdapterBooksSelect);
        assertEquals("Звёздный маршрут. Предел", ((TextView) card.findViewById(R.id.titleBokk)).getText().toString());
        card.findViewById(R.id.imageBook).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 5000));
        assertEquals("https://pda.izib.uk/book/103", ((AudioPlayerTestNew) AppHost.screen(activity)).http);
    }

    /**
     * The preferences are applied before launch, so the first bind of each card reads them. In
     * list order: 112 is finished and favourite, 110 is favourite under the newline key, 106 has a
     * song position, 103 is viewed, and 109 has no state, which gives ic_info_news.
     */
    @Test
    public void statusIconsFollowTheSavedState() throws Exception {
        // Finished wins over favourite; the keys also come in the "id\n" form.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit()
                .putString("book112_finish", "ok").putInt("book112_favorite", 1)
                .putInt("book110\n_favorite", 1).putInt("book106_songPosit", 5).putString("book103_view", "1").apply();
        ListNewBooks books = newBooks();
        RecyclerView list = books.listRazdel;
        assertEquals(R.drawable.ic_book_fin, icon(card(list, 0)));
        assertEquals(R.drawable.ic_favor, icon(card(list, 1)));
        assertEquals(R.drawable.ic_head_new, icon(card(list, 2)));
        assertEquals(R.drawable.ic_view_new, icon(card(list, 3)));
        assertEquals(R.drawable.ic_info_news, icon(card(list, 4)));
    }

    /**
     * Card 3 (book 103) belongs to a series. Clicking its link opens the series screen, which must
     * list that series' three books with title, reader, author link, duration and series name.
     */
    @Test
    public void seriesLinkListsTheSeries() throws Exception {
        ListNewBooks books = newBooks();
        View card = card(books.listRazdel, 3);
        TextView link = card.findViewById(R.id.textViewrazedel);
        assertEquals("Цикл: Звёздный маршрут", link.getText().toString());

        link.performClick();
        // Three items is the full series, so the wait also rules out a list that is still partly
        // loaded.
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof series && ((series) AppHost.screen(activity)).listItems.size() == 3, 15000));
        series s = (series) AppHost.screen(activity);
        assertEquals("Звёздный маршрут", activity.getTitle().toString());
        List<RecyclerItem> items = s.listItems;
        assertEquals(List.of("Звёздный маршрут", "Звёздный маршрут. Возвращение", "Звёздный маршрут. Предел"),
                items.stream().map(RecyclerItem::getTitle).collect(Collectors.toList()));
        assertEquals(List.of("Сергей Ковалёв", "Сергей Ковалёв", "Наталья Рябова"),
                items.stream().map(RecyclerItem::getDeklamator1).collect(Collectors.toList()));
        assertEquals("Алексей Орлов", items.get(0).getAutor1());
        assertEquals("https://pda.izib.uk/author/1", items.get(0).getAutor1Href());
        assertEquals("10:12:00", items.get(0).getTime());
        assertEquals("Звёздный маршрут", items.get(2).getRazdel());

        // A card of the series opens its book in the player.
        card(s.listRazdel, 1).findViewById(R.id.imageBook).performClick();
        // Position 1 of the series list is its second book, 102.
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 5000));
        assertTrue(((AudioPlayerTestNew) AppHost.screen(activity)).http.endsWith("/book/102"));
    }
}
