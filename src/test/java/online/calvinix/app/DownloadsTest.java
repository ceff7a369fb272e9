/*
 * Robolectric tests of the download flow: the per-book download dialog, BookDownloadService over
 * MainApp's DownloadManager, playback of a downloaded chapter and the download list screen. Each
 * test prepares the device first: a fresh download index, optionally seeded with earlier
 * downloads, a network transport and storage permissions. It then launches, clicks, and polls with
 * a settle wrapper that hands every queued service start to a Robolectric-built
 * BookDownloadService or MediaService. State is read as DownloadTracker.isDownloaded codes keyed
 * by file URL, row icons by the drawable resource they came from, and notices from
 * NotificationManager. endProcess destroys the service and empties DownloadService's static map,
 * so the next test gets a new DownloadManager.
 */
package online.calvinix.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.DownloadFragment;
import online.calvinix.app.helper.DownloadTracker;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.service.BookDownloadService;
import online.calvinix.app.service.MediaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads: the per-book dialog from the player, BookDownloadService over the app's
 * DownloadManager, playback of a downloaded chapter, and the download manager screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static final String BOOK = "Звёздный маршрут";
    private static final String BOOK2 = "Звёздный маршрут. Возвращение";

    /**
     * Set in device; used for system services, preferences and MainApp's tracker, manager and
     * playlist.
     */
    private Application app;
    private MainActivity activity;
    /**
     * Kept so endProcess can destroy the service; null when no download service was started.
     */
    private ServiceController<BookDownloadService> downloads;
    /**
     * Built on the first delivered intent and reused, so later intents reach the same instance.
     */
    private BookDownloadService downloadService;
    private MediaService mediaService;
    /**
     * Incremented for each delivered intent across both services, so each onStartCommand gets its
     * own start id.
     */
    private int startId;

    @Test
    public void downloadBookInPlayerPlayItFromTheDeviceAndRemoveItInTheDownloadList() throws Exception {
        // Only the device here; PlayerTest.startInGenre does the launching.
        device(NetworkCapabilities.TRANSPORT_WIFI);
        activity = PlayerTest.startInGenre(0);
        AudioPlayerTestNew player = PlayerTest.open(activity, BOOK);
        DownloadTracker tracker = ((MainApp) app).getDownloadTracker();

        player.getView().findViewById(R.id.imageButtonDownload).performClick();
        // shown waits up to 2 s for the fragment tagged downloadDialog.
        DownloadFragment dialog = (DownloadFragment) shown("downloadDialog");
        dialog.getView().findViewById(R.id.buttonDownloadAll).performClick();
        // Code 2 is what the later checks pair with the remove icon; all three chapters of book
        // 101 must reach it.
        assertTrue(settle(() -> tracker.getTrackedDownloadStates().size() == 3 && codes(tracker, 2, 10101, 10102, 10103), 20000));
        // Once downloaded, a row's title carries its size.
        assertTrue(title(dialog.getView().findViewById(R.id.listBookDownload), 0).contains(" Размер: "));
        // the completion notice names the chapter by the title kept in the download request
        assertTrue(text(BookDownloadService.FOREGROUND_NOTIFICATION_ID - 1).matches(BOOK + "\\([123] из 3\\)"));
        dialog.dismiss();

        // chapter 1 plays from its download: the site no longer answers for that file
        System.setProperty("standin.unreachable", "/getfile10101.mp3");
        AtomicLong audioBytes = new AtomicLong();
        // Counts bytes written to the AudioTrack, so the check needs decoded audio to reach
        // output, not just a moving position.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));
        player.getView().findViewById(R.id.audio_player_play_pause).performClick();
        PlaylistManager playlist = ((MainApp) app).getPlaylistManager();
        assertTrue(settle(() -> playlist.getAudioApi() != null && playlist.getAudioApi().getCurrentPosition() > 500 && audioBytes.get() > 0, 15000));
        assertNull(playlist.getAudioApi().audioPlayer.getPlayerError());
        // The player still holds the site URL, and the tracker finds the download under that same
        // URL.
        assertEquals(Uri.parse("https://izib.uk/getfile10101.mp3"), playlist.getAudioApi().copleteUrl);
        assertNotNull(tracker.getDownloadRequest(playlist.getAudioApi().copleteUrl));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.all_download));
        AppHost.settle(() -> false, 500);
        RecyclerView files = AppHost.screen(activity).getView().findViewById(R.id.listdownload);
        // One row per downloaded chapter.
        assertEquals(3, files.getAdapter().getItemCount());
        files.getChildAt(0).findViewById(R.id.sample_title).performClick();
        AppHost.settle(() -> false, 300);
        assertTrue(AppHost.screen(activity) instanceof AudioPlayerTestNew);
        // Tapping a file's title opens the player with the book's page as its href argument.
        assertEquals("https://pda.izib.uk/book/101", AppHost.screen(activity).getArguments().getString("href"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        AppHost.settle(() -> false, 300);
        View screen = AppHost.screen(activity).getView();
        // buttonShowBook switches the list to one row per book, titled with its file count.
        screen.findViewById(R.id.buttonShowBook).performClick();
        RecyclerView books = screen.findViewById(R.id.listdownload);
        AppHost.settle(() -> false, 200);
        assertEquals(1, books.getAdapter().getItemCount());
        assertEquals(BOOK + "(3)", title(books, 0));
        books.getChildAt(0).findViewById(R.id.download_button).performClick();
        // The row goes from the adapter at once; the downloads themselves are removed
        // asynchronously, hence the settle after.
        assertEquals(0, books.getAdapter().getItemCount());
        assertTrue(settle(() -> tracker.getTrackedDownloadStates().isEmpty(), 15000));
        // With nothing left, the lintops bar is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.lintops).getVisibility());
    }

    @Test
    public void wifiOnlySettingHoldsDownloadsBackOnMobileData() throws Exception {
        // Mobile data as the active network.
        start(NetworkCapabilities.TRANSPORT_CELLULAR);
        // wifi_load on means downloads are only allowed over WiFi.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_load", true).apply();
        DownloadTracker tracker = ((MainApp) app).getDownloadTracker();
        DownloadFragment dialog = showDialog(chapter(10201, 1), chapter(10202, 2));
        RecyclerView rows = dialog.getView().findViewById(R.id.listBookDownload);
        String wifiOnly = "Вы в настройках включили загрузка только по WIFI!";
        // Both a single row and download-all are refused with the same toast; ShadowToast.reset
        // between them keeps the second check from passing on the first toast.
        rows.getChildAt(0).findViewById(R.id.download_button).performClick();
        assertEquals(wifiOnly, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        dialog.getView().findViewById(R.id.buttonDownloadAll).performClick();
        assertEquals(wifiOnly, ShadowToast.getTextOfLatestToast());
        // Half a second of delivering service starts, to show nothing was queued.
        settle(() -> false, 500);
        assertTrue(tracker.getTrackedDownloadStates().isEmpty());

        // The network changes without relaunching, so the check is made at click time.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        rows.getChildAt(0).findViewById(R.id.download_button).performClick();
        assertTrue(settle(() -> codes(tracker, 2, 10201), 10000));
        AppHost.settle(() -> false, 300);
        // Only the clicked row changed: remove icon on row 0, download icon still on row 1.
        assertEquals(R.drawable.ic_action_remove_list_new, icon(rows, 0));
        assertEquals(R.drawable.ic_download_new, icon(rows, 1));
        assertEquals(1, tracker.getTrackedDownloadStates().size());
    }

    @Test
    public void failedDownloadShowsItsErrorAndTitleAndIsClearedLikeTheRest() throws Exception {
        start(NetworkCapabilities.TRANSPORT_WIFI);
        // a device retries a failing download 5 times over some 10 s; here once is enough
        ((MainApp) app).getDownloadManager().setMinRetryCount(0);
        DownloadTracker tracker = ((MainApp) app).getDownloadTracker();
        // chapter 2's file is gone from the site (book 102 has no track 99)
        DownloadFragment dialog = showDialog(chapter(10201, 1), chapter(10299, 2));
        dialog.getView().findViewById(R.id.buttonDownloadAll).performClick();
        // Code 3 is the one the error icon goes with.
        assertTrue(settle(() -> codes(tracker, 2, 10201) && codes(tracker, 3, 10299), 15000));
        AppHost.settle(() -> false, 300);
        RecyclerView rows = dialog.getView().findViewById(R.id.listBookDownload);
        assertEquals(R.drawable.ic_action_remove_list_new, icon(rows, 0));
        assertEquals(R.drawable.ic_stat_downerr_new, icon(rows, 1));
        // Failure notices use the id after FOREGROUND_NOTIFICATION_ID and carry the title from the
        // request, book name and chapter position.
        assertEquals(BOOK2 + "(2 из 2)", text(BookDownloadService.FOREGROUND_NOTIFICATION_ID + 1));

        // The button on a failed row clears it: code 1 and the download icon again.
        rows.getChildAt(1).findViewById(R.id.download_button).performClick();
        assertTrue(settle(() -> codes(tracker, 1, 10299), 10000));
        AppHost.settle(() -> false, 300);
        assertEquals(R.drawable.ic_download_new, icon(rows, 1));

        dialog.getView().findViewById(R.id.buttonRemoveAll).performClick();
        assertTrue(settle(() -> tracker.getTrackedDownloadStates().isEmpty(), 10000));

        // a failed download whose request carries no title gets the service's own words
        downloadService.onDownloadChanged(new Download(new DownloadRequest.Builder("old", Uri.parse("https://izib.uk/getfile10202.mp3")).build(),
                Download.STATE_FAILED, 0, 0, -1, 0, Download.FAILURE_REASON_UNKNOWN));
        // The fallback lands in the same notification id as a titled failure.
        assertEquals("Ошибка при загрузке!", text(BookDownloadService.FOREGROUND_NOTIFICATION_ID + 1));
    }

    @Test
    public void downloadListShowsKeptDownloadsByFileAndBookWithoutFailedOnesAndRemovesAll() throws Exception {
        // downloads an earlier run of the app left in the download index
        start(NetworkCapabilities.TRANSPORT_WIFI,
                kept(10101, BOOK + "(1 из 3)", Download.STATE_COMPLETED),
                kept(10102, BOOK + "(2 из 3)", Download.STATE_STOPPED),
                kept(10201, BOOK2 + "(1 из 2)", Download.STATE_FAILED),
                kept(10202, BOOK2 + "(2 из 2)", Download.STATE_COMPLETED));
        DownloadTracker tracker = ((MainApp) app).getDownloadTracker();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.all_download));
        settle(() -> false, 500);
        View screen = AppHost.screen(activity).getView();
        RecyclerView rows = screen.findViewById(R.id.listdownload);
        // Four kept downloads but three rows: the failed one is left out.
        assertEquals(3, rows.getAdapter().getItemCount());
        // The kept completed file has 8255 bytes, shown as 8.3 kB; the pattern allows either
        // decimal mark and an optional space.
        assertTrue(title(rows, row(rows, 10101)).matches(BOOK + "\\(3\\) ?Размер: 8[.,]3 kB"));
        assertEquals(R.drawable.ic_action_remove_list_new, icon(rows, row(rows, 10101)));
        // A stopped download shows the loading icon.
        assertEquals(R.drawable.ic_action_loading, icon(rows, row(rows, 10102)));
        assertEquals(R.drawable.ic_action_remove_list_new, icon(rows, row(rows, 10202)));

        // Removing the stopped file takes its row out and sets its code to 1.
        rows.getChildAt(row(rows, 10102)).findViewById(R.id.download_button).performClick();
        assertTrue(settle(() -> codes(tracker, 1, 10102), 10000));
        assertEquals(2, rows.getAdapter().getItemCount());

        screen.findViewById(R.id.buttonShowBook).performClick();
        settle(() -> false, 200);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Compared as sets, since the order of the book rows is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(BOOK + "(3)", BOOK2 + "(2)")), new HashSet<>(Arrays.asList(title(rows, 0), title(rows, 1))));

        screen.findViewById(R.id.buttonRemoveAll2).performClick();
        // buttonRemoveAll2 asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(settle(() -> tracker.getTrackedDownloadStates().size() == 1, 15000));
        // The failed download is the one still tracked afterwards.
        assertTrue(codes(tracker, 3, 10201));
        assertEquals(View.GONE, screen.findViewById(R.id.lintops).getVisibility());
    }

    /**
     * Android ends the app's process between runs; here one JVM runs every test, and ExoPlayer's
     * DownloadService keeps the DownloadManager it first met in a static map. So the service ends
     * and that map is emptied (in start too), as a new process would have it.
     */
    @After
    public void endProcess() {
        // Cleared here too in case a test ended before clearing it.
        System.clearProperty("standin.unreachable");
        if (downloads != null) {
            downloads.destroy();
        }
        forgetDownloadManagers();
        // Releasing the manager stops its work before the next test builds a new one.
        if (app != null) {
            ((MainApp) app).getDownloadManager().release();
        }
    }

    /**
     * Reads the private static map by name through ReflectionHelpers and empties it, so the next
     * service instance does not reuse a DownloadManager from an earlier test.
     */
    private static void forgetDownloadManagers() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DownloadService.class, "downloadManagerHelpers")).clear();
    }

    /** The dialog as the player shows it, for the chapters of book 102. */
    private DownloadFragment showDialog(Song... songs) throws InterruptedException {
        DownloadFragment dialog = new DownloadFragment();
        // Book title, the size text shown, and the chapters, as the player passes them.
        dialog.setData(BOOK2, "20 kB", new ArrayList<>(Arrays.asList(songs)));
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.show(activity.getSupportFragmentManager(), "downloadDialog");
        // Lets the dialog's view get created before the caller looks it up.
        AppHost.settle(() -> false, 300);
        return dialog;
    }

    private static Song chapter(long id, int number) {
        // The tests then look the download up by this id as getfile<id>.mp3, not by the URL given
        // here.
        return new Song(3, id, number, "https://audiobooks.example/books/102/0" + number + ".mp3", "Глава " + number, "Сергей Ковалёв", "");
    }

    /**
     * Request id and URI are both the file URL, and the title goes in as UTF-8 data. Completed
     * gets contentLength 8255, the others -1; stopped gets stopReason 1; failed gets
     * FAILURE_REASON_UNKNOWN.
     */
    private static Download kept(long trackId, String title, int state) {
        DownloadRequest request = new DownloadRequest.Builder("https://izib.uk/getfile" + trackId + ".mp3", Uri.parse("https://izib.uk/getfile" + trackId + ".mp3"))
                .setData(Util.getUtf8Bytes(title)).build();
        return new Download(request, state, 0, 0, state == Download.STATE_COMPLETED ? 8255 : -1,
                state == Download.STATE_STOPPED ? 1 : 0, state == Download.STATE_FAILED ? Download.FAILURE_REASON_UNKNOWN : 0);
    }

    // ---- the host's part ----

    private void start(int transport, Download... kept) throws Exception {
        device(transport, kept);
        activity = AppHost.launch().get();
        AppHost.settle(() -> false, 500);
    }

    /** The device: the site, a network, storage permission given, and downloads kept from an earlier run. */
    private void device(int transport, Download... kept) throws Exception {
        // The static map is emptied before the index is written, and all this runs before the
        // activity launches, so the app's DownloadManager starts from these kept downloads.
        AppHost.prepare();
        forgetDownloadManagers();
        app = RuntimeEnvironment.getApplication();
        DefaultDownloadIndex index = new DefaultDownloadIndex(new ExoDatabaseProvider(app));
        for (Download download : kept) {
            index.putDownload(download);
        }
        network(transport);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's active network: connected, internet reached (validated), over the given transport. */
    private void network(int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Replaces the capabilities of the current active network, so it can be switched mid-test.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** AppHost.settle, starting the services the app asked for on the way, as Android would. */
    private boolean settle(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // Services are delivered on every poll, before the condition is read, so a download asked
        // for in one poll can progress by the next.
        return AppHost.settle(() -> {
            deliverStartedServices();
            return done.getAsBoolean();
        }, timeoutMillis);
    }

    private void deliverStartedServices() {
        // Drains every queued start, not just one, each time it runs.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(BookDownloadService.class.getName())) {
                if (downloadService == null) {
                    downloads = Robolectric.buildService(BookDownloadService.class, intent).create();
                    downloadService = downloads.get();
                }
                // A repeated start intent goes to the existing service with a new start id.
                downloadService.onStartCommand(intent, 0, ++startId);
            } else if (name.equals(MediaService.class.getName())) {
                if (mediaService == null) {
                    mediaService = Robolectric.buildService(MediaService.class, intent).create().get();
                }
                mediaService.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    // ---- what the screen shows ----

    private Fragment shown(String tag) throws InterruptedException {
        AppHost.settle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        // Null if the fragment never appeared within the 2 s.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String title(RecyclerView list, int row) {
        // By child index, which matches the adapter position only while the rows are laid out from
        // the top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.sample_title)).getText().toString();
    }

    /** The row of the file with that track id. */
    private static int row(RecyclerView list, long trackId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title view carries its Song as tag; a row is matched by its book URL.
            Song song = (Song) list.getChildAt(i).findViewById(R.id.sample_title).getTag();
            if (song.getUrlBook().equals("https://izib.uk/getfile" + trackId + ".mp3")) {
                return i;
            }
        }
        // Fails the test when no visible row has that file.
        throw new AssertionError("no row for track " + trackId);
    }

    private static int icon(RecyclerView list, int row) {
        // Robolectric's shadow tells which drawable resource the button's image was made from.
        return shadowOf(((ImageButton) list.getChildAt(row).findViewById(R.id.download_button)).getDrawable()).getCreatedFromResId();
    }

    private String text(int notificationId) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(notificationId);
        // Null when there is no notification with that id; the big text is the one compared.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    /**
     * True only when every given id reports that code; with no ids it is true.
     */
    private static boolean codes(DownloadTracker tracker, int code, long... trackIds) {
        for (long id : trackIds) {
            if (tracker.isDownloaded(Uri.parse("https://izib.uk/getfile" + id + ".mp3")) != code) {
                return false;
            }
        }
        return true;
    }
}
