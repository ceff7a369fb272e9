/*
 * Walks MainActivity from the genre list to a playing book and checks the mini player bar along
 * the way. The test taps the first genre row and then the first book row, presses play, and starts
 * MediaService by hand from the intents the app queued, because Robolectric does not run started
 * services on its own. list() and find() locate the visible RecyclerView of whichever fragment
 * AppHost reports as the current screen, so the same helper serves the genre list and the book
 * list.
 */
package online.calvinix.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.mainFragment;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.service.MediaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mini player bar of MainActivity. A book started in the player keeps playing when the
 * user goes back; the bar, fed by the "MainPlayer" broadcast, shows its title, chapter and cover,
 * pauses it, and reopens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    /**
     * Set at the start of the test; list() reads its current screen.
     */
    private MainActivity activity;

    @Test
    public void barShowsPausesAndReopensThePlayer() throws Exception {
        AppHost.prepare();
        activity = AppHost.launch().get();
        View bar = activity.findViewById(R.id.RelativeLayout1);
        // The bar starts hidden because nothing has played yet.
        assertEquals(View.GONE, bar.getVisibility());

        // First genre, first book, play.
        assertTrue(AppHost.settle(() -> list() != null && list().getChildCount() > 0, 5000));
        list().getChildAt(0).findViewById(R.id.razdleliner).performClick();
        // The wait requires the screen to have left mainFragment and the new list to have rows, so
        // the next tap lands on a book rather than on the old genre list.
        assertTrue(AppHost.settle(() -> !(AppHost.screen(activity) instanceof mainFragment) && list() != null && list().getChildCount() > 0, 10000));
        list().getChildAt(0).findViewById(R.id.imageBook).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 3000));
        AudioPlayerTestNew player = (AudioPlayerTestNew) AppHost.screen(activity);
        assertTrue(AppHost.settle(() -> player.songList != null && !player.songList.isEmpty(), 10000));
        player.playPauseButton.performClick();
        Intent started;
        // Drains every queued service start. Only MediaService intents are created and given a
        // start command; any other intent is taken and dropped.
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (MediaService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MediaService.class, started).create().startCommand(0, 1);
            }
        }
        PlaylistManager manager = activity.playlistManager;
        assertTrue(AppHost.settle(() -> manager.getAudioApi() != null && manager.getAudioApi().isPlaying(), 10000));
        // While the player fragment is on screen, the bar stays hidden even though audio is
        // playing.
        assertEquals(View.GONE, bar.getVisibility());

        // Back to the list: the bar shows the book.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppHost.settle(() -> !(AppHost.screen(activity) instanceof AudioPlayerTestNew) && bar.getVisibility() == View.VISIBLE, 3000));
        assertEquals("Сердце дракона", ((TextView) activity.findViewById(R.id.detail_station_name_value)).getText().toString());
        assertEquals("Глава 1", ((TextView) activity.findViewById(R.id.glava_station_name_value)).getText().toString());
        assertTrue(activity.urlimag.endsWith("/covers/106.png"));
        assertTrue(AppHost.settle(() -> activity.imageViewStation.getDrawable() != null, 3000));

        // Its button pauses.
        activity.findViewById(R.id.buttonPause).performClick();
        assertTrue(AppHost.settle(() -> !manager.getAudioApi().isPlaying(), 2000));
        // After the pause, the bar's button switches to the play state, which shows in its content
        // description.
        assertEquals("Плей", activity.imageButton.getContentDescription().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Tapping the bar reopens the player for the book, and the bar gives way to it.
        bar.performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 3000));
        assertEquals("Сердце дракона", AppHost.screen(activity).getArguments().getString("title"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("playerbook"));
        // A player is found under the "playerbook" tag, and the bar hides again while it is on
        // screen.
        assertEquals(View.GONE, bar.getVisibility());
    }

    private RecyclerView list() {
        Fragment f = AppHost.screen(activity);
        // Returns null while there is no fragment or no view yet, so settle polls simply try
        // again.
        return f == null || f.getView() == null ? null : find(f.getView());
    }

    /**
     * Depth-first search that returns the first visible RecyclerView. A hidden RecyclerView is not
     * returned, but as a ViewGroup its children are still searched.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
