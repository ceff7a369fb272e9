/*
 * Drives MainActivity under Robolectric from the genre menu into the AudioPlayerTestNew screen and
 * through real playback, using helpers that share one pattern: tap a view, then wait through
 * AppHost.settle for the next screen or state. startInGenre launches and taps a genre row, open
 * scrolls the book list to a titled card and taps its cover, and fromSeries taps a row of the
 * series list. startMediaService builds MediaService from the intent the player asked Android to
 * start, and keeps it in the static field that the @After method destroys. Progress is checked
 * through the shared PlaylistManager, its AudioApi and preferences keyed by book folder.
 */
package online.calvinix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicLong;

import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.helper.AudioApi;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.service.MediaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player as a new user reaches it: a book from a genre list, its chapters and series
 * from the book page, playback through MediaService and ExoPlayer from the site's MP3s, pause,
 * next chapter, resume at the saved place after another book, and the next book offered at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** The player service a test started; destroyed after it, so no player runs on into the next test. */
    static ServiceController<MediaService> service;

    @After
    public void stopMediaService() {
        // The field stays null when a test never reached startMediaService, for example after an
        // earlier failed assertion. Resetting it keeps a later test in this class from destroying
        // the same controller twice.
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    @Test
    public void playsBookResumesItAndOffersTheNextOne() throws Exception {
        AppHost.prepare();
        AtomicLong audioBytes = new AtomicLong();
        // Counts bytes written to any AudioTrack. A rising position alone would not show that
        // decoded audio reached the output, so the wait below requires both a position and bytes.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));
        MainActivity activity = startInGenre(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // open returns only after the player's songList is non-empty, so the spinner and series
        // list checked next are already filled.
        AudioPlayerTestNew player = open(activity, "Звёздный маршрут");
        assertEquals(3, player.SpinnerPlaylist.getAdapter().getCount());
        // Index 1 is the second chapter; its label carries the chapter's duration in brackets.
        assertEquals("Глава 2. Станция (00:03)", player.SpinnerPlaylist.getAdapter().getItem(1));
        assertTrue(player.subtitleTextView.getText().toString().startsWith("Глава 1. Сигнал"));
        assertEquals(View.VISIBLE, player.listSeria.getVisibility());
        assertTrue(player.arrayHrev.contains("https://pda.izib.uk/book/102"));

        // The click only asks Android to start MediaService, and Robolectric does not run that
        // request. startMediaService has to come after the click, because before it there is no
        // started intent and it throws.
        player.playPauseButton.performClick();
        startMediaService(activity);
        PlaylistManager manager = player.playlistManager;
        AudioApi api = manager.getAudioApi();
        assertTrue(AppHost.settle(() -> api.getCurrentPosition() > 100 && audioBytes.get() > 0, 15000));
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());
        // Playlist positions count from 0 and file numbers from 1: at position 0 the expected name
        // is "getfile1010" with "1" appended, giving "getfile10101.mp3".
        assertEquals("https://izib.uk/getfile1010" + (manager.getCurrentPosition() + 1) + ".mp3", api.copleteUrl.toString());

        player.nextButton.performClick();
        assertEquals(1, manager.getCurrentPosition());
        // Playing past 400 before pausing makes the saved position large enough for the "> 300"
        // check on the stored value below.
        assertTrue(AppHost.settle(() -> api.getCurrentPosition() > 400, 5000));
        player.playPauseButton.performClick();
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        // Pausing stores the chapter index and position under keys built from the book folder,
        // here "book101".
        assertEquals(1, prefs.getInt("book101_songList", -1));
        assertTrue(prefs.getInt("book101_songPosit", 0) > 300);

        // Another book takes the player; the first one is then opened again from the list.
        activity.onBackPressed();
        AudioPlayerTestNew other = open(activity, "Сердце дракона");
        other.playPauseButton.performClick();
        // The manager taken from the first player is checked here, so it has to be the same object
        // that now plays the other book, folder "book106".
        assertTrue(AppHost.settle(() -> "book106".equals(manager.getCurrentItem().getBookFolder()) && api.getCurrentPosition() > 100, 10000));
        other.playPauseButton.performClick();
        // Read after the other book played, so this is the position that resuming the first book
        // has to reach again.
        int saved = prefs.getInt("book101_songPosit", 0);
        activity.onBackPressed();
        AudioPlayerTestNew again = open(activity, "Звёздный маршрут");
        // Before any play, the reopened player already shows the saved chapter 2 as its subtitle.
        assertTrue(AppHost.settle(() -> again.subtitleTextView.getText().toString().startsWith("Глава 2. Станция"), 3000));
        again.playPauseButton.performClick();
        assertTrue(AppHost.settle(() -> manager.getCurrentPlaybackState() == PlaybackState.PLAYING, 5000));
        assertEquals("book101", manager.getCurrentItem().getBookFolder());
        assertEquals(1, manager.getCurrentPosition());
        // Allows resuming up to 100 before the saved place: with saved = 450, any position above
        // 350 passes. The message shows both values when it fails.
        assertTrue(api.getCurrentPosition() + " from " + saved, api.getCurrentPosition() > saved - 100);
        // A chapter picked in the playlist plays from its start.
        again.subtitleTextView.performClick();
        // Clicking the subtitle opens the playlist; selection 0 picks chapter 1.
        again.SpinnerPlaylist.setSelection(0);
        assertTrue(AppHost.settle(() -> manager.getCurrentPosition() == 0 && manager.getCurrentPlaybackState() == PlaybackState.PLAYING, 5000));

        // The book plays to its end; the player offers part two of the series and opens it.
        assertTrue(AppHost.settle(() -> manager.getCurrentPlaybackState() == PlaybackState.FINISH, 15000));
        // The latest dialog is the one shown on FINISH; its positive button opens part two of the
        // series.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a new player screen, not the one just left, whose playlist has exactly two
        // chapters.
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) != again && ((AudioPlayerTestNew) AppHost.screen(activity)).songList != null
                && ((AudioPlayerTestNew) AppHost.screen(activity)).songList.size() == 2, 15000));
        assertEquals("https://pda.izib.uk/book/102", ((AudioPlayerTestNew) AppHost.screen(activity)).http);
    }

    /** A part opened again from the series list comes from its saved record; a chapter picked in its playlist plays. */
    @Test
    public void seriesPartOpenedAgainPlaysThePickedChapter() throws Exception {
        AppHost.prepare();
        MainActivity activity = startInGenre(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AudioPlayerTestNew second = fromSeries(activity, open(activity, "Звёздный маршрут"), "book/102");
        assertTrue(AppHost.settle(() -> prefs.contains("102_reading"), 5000));
        AudioPlayerTestNew again = fromSeries(activity, fromSeries(activity, second, "book/101"), "book/102");
        again.playPauseButton.performClick();
        startMediaService(activity);
        PlaylistManager manager = again.playlistManager;
        assertTrue(AppHost.settle(() -> manager.getCurrentPlaybackState() == PlaybackState.PLAYING, 10000));
        again.playPauseButton.performClick();
        again.subtitleTextView.performClick();
        again.SpinnerPlaylist.setSelection(1);
        assertTrue(AppHost.settle(() -> manager.getCurrentPosition() == 1 && manager.getCurrentPlaybackState() == PlaybackState.PLAYING, 5000));
    }

    /** Taps the row of the player's series list that links to this book and waits for its player. */
    private static AudioPlayerTestNew fromSeries(MainActivity activity, AudioPlayerTestNew player, String link) throws Exception {
        // Scans arrayHrev for the first link containing the text and uses that index as the row of
        // listSeria, so the two are taken to be in the same order.
        int row = 0;
        while (!player.arrayHrev.get(row).contains(link)) {
            row++;
        }
        // Builds a fresh row view from the adapter and clicks its title, which runs the click
        // handler the adapter set without needing the list laid out on screen.
        player.listSeria.getAdapter().getView(row, null, player.listSeria).findViewById(R.id.seria_title).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) != player && ((AudioPlayerTestNew) AppHost.screen(activity)).songList != null
                && !((AudioPlayerTestNew) AppHost.screen(activity)).songList.isEmpty(), 15000));
        return (AudioPlayerTestNew) AppHost.screen(activity);
    }

    /** MainActivity from the launcher intent, with the genre at this row of the start menu opened. */
    static MainActivity startInGenre(int row) throws Exception {
        MainActivity activity = AppHost.launch().get();
        // The result is ignored. If the menu never gets enough rows, getChildAt returns null and
        // the click throws.
        AppHost.settle(() -> list(activity) != null && list(activity).getChildCount() > row, 5000);
        list(activity).getChildAt(row).findViewById(R.id.razdleliner).performClick();
        return activity;
    }

    /** Taps the cover of the book card with this title and waits for the player to load its chapters. */
    static AudioPlayerTestNew open(MainActivity activity, String title) throws Exception {
        // A first row with R.id.titleBokk tells the book list apart from the genre menu that is
        // shown before it.
        AppHost.settle(() -> list(activity) != null && list(activity).getChildCount() > 1
                && list(activity).getChildAt(0).findViewById(R.id.titleBokk) != null, 15000);
        RecyclerView books = list(activity);
        View card = null;
        // Rows off screen have no ViewHolder, so each adapter position is scrolled to and waited
        // for before its title is read. The loop stops at the first match.
        for (int i = 0; i < books.getAdapter().getItemCount() && card == null; i++) {
            int position = i;
            books.scrollToPosition(position);
            AppHost.settle(() -> books.findViewHolderForAdapterPosition(position) != null, 2000);
            RecyclerView.ViewHolder row = books.findViewHolderForAdapterPosition(position);
            TextView name = row == null ? null : row.itemView.findViewById(R.id.titleBokk);
            if (name != null && title.contentEquals(name.getText())) {
                card = row.itemView;
            }
        }
        // The title is the failure message, so a missing card names the book.
        assertNotNull(title, card);
        card.findViewById(R.id.imageBook).performClick();
        AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 5000);
        AudioPlayerTestNew player = (AudioPlayerTestNew) AppHost.screen(activity);
        // Waits until the chapters are loaded, which every caller needs before touching the
        // spinner or playback.
        assertTrue(AppHost.settle(() -> player.songList != null && !player.songList.isEmpty(), 15000));
        return player;
    }

    /** What Android does with the player's start request: MediaService created from that intent. */
    static void startMediaService(MainActivity activity) {
        Intent started;
        // getNextStartedService removes each intent it returns, so intents for other services are
        // used up and skipped until MediaService's intent is found.
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MediaService.class.getName())) {
                // Runs create and then onStartCommand with flags 0 and start id 1, as Android does
                // for a started service.
                service = Robolectric.buildService(MediaService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("MediaService was not started");
    }

    /**
     * Returns the first visible RecyclerView in the current screen fragment's view, or null while
     * there is no fragment or its view is not built yet.
     */
    static RecyclerView list(MainActivity activity) {
        Fragment f = AppHost.screen(activity);
        return f == null || f.getView() == null ? null : find(f.getView(), RecyclerView.class);
    }

    /**
     * Depth-first search in child order. Only the view itself is checked for visibility, so a
     * hidden matching ViewGroup is skipped but its visible children are still searched.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
