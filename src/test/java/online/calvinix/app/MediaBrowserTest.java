package online.calvinix.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.service.MediaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MediaService as a media browser, as a car or watch client reaches it (MediaBrowserCompat
 * bound to the service), voice search, and pause on noisy / headset events.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {

    private MediaService service;
    private MediaBrowserCompat browser;

    /** Starts the app from the launcher, then binds a media browser client to MediaService. */
    private void connect() throws Exception {
        AppHost.prepare();
        AppHost.launch();
        Application app = (Application) AppHost.context();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        service = Robolectric.buildService(MediaService.class, bind).create().get();
        ComponentName name = new ComponentName(app, MediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(bind));
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), app.getPackageName());
        boolean[] connected = {false};
        browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        }, null);
        browser.connect();
        assertTrue(AppHost.settle(() -> connected[0], 5000));
    }

    private List<MediaBrowserCompat.MediaItem> children(String parent) throws Exception {
        List<MediaBrowserCompat.MediaItem> got = new ArrayList<>();
        boolean[] done = {false};
        browser.subscribe(parent, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                got.addAll(items);
                done[0] = true;
            }
        });
        assertTrue("no answer for " + parent, AppHost.settle(() -> done[0], 15000));
        browser.unsubscribe(parent);
        return got;
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    @Test
    public void browsePlaySearchAndPauseOnNoise() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit()
                .putBoolean("pref_headset", true).putBoolean("pref_headset_disconnect", true).apply();
        connect();
        List<String> root = titles(children(browser.getRoot()));
        assertEquals(Arrays.asList("Избранное", "Читаемые", "Новые аудиокниги", "Фантастика, фэнтези"), root.subList(0, 4));

        // Genre 1 has six books: page 1 shows five (newest first) and a next-page item.
        List<MediaBrowserCompat.MediaItem> genre = children("https://pda.izib.uk/genre1");
        assertEquals(Arrays.asList("Назад", "Сердце дракона", "Звёздный маршрут. Предел", "Игрок поневоле",
                "Звёздный маршрут. Возвращение", "Звёздный маршрут", "Следующая 2"), titles(genre));
        // The last page is reachable too.
        assertEquals(Arrays.asList("Назад", "Вторая жизнь сотника"), titles(children(genre.get(6).getMediaId())));

        // Opening the book lists its chapters and starts playing it.
        List<MediaBrowserCompat.MediaItem> tracks = children("book0");
        assertEquals(Arrays.asList("Назад", "Часть 1", "Часть 2", "Часть 3"), titles(tracks));
        assertTrue(tracks.get(1).isPlayable());
        PlaylistManager manager = service.getPlaylistManager();
        assertEquals("Вторая жизнь сотника", manager.getCurrentItem().getTitle());
        assertTrue(manager.getAudioApi().isPlaying());

        // Voice search ("play часть 3"): the media session hands the query to search(), which
        // picks the chapter (Robolectric's media sessions don't carry controller calls).
        service.search("часть 3");
        assertEquals(2, manager.getCurrentPosition());
        assertTrue(manager.getAudioApi().isPlaying());

        // Headphones pulled out: the audio-becoming-noisy broadcast pauses; so does unplugging a headset.
        AppHost.context().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(AppHost.settle(() -> !manager.getAudioApi().isPlaying(), 2000));
        manager.invokePausePlay();
        assertTrue(manager.getAudioApi().isPlaying());
        AppHost.context().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(AppHost.settle(() -> !manager.getAudioApi().isPlaying(), 2000));
    }

    /** On a new phone the saved lists are empty, and an entry of an empty list answers with nothing. */
    @Test
    public void emptyListsAndTheirEntriesAnswerEmpty() throws Exception {
        connect();
        assertTrue(children("Избранное").isEmpty());
        assertTrue(children("Читаемые").isEmpty());
        assertTrue(children("read0").isEmpty());
        assertTrue(children("favor0").isEmpty());
        assertTrue(children("book0").isEmpty());
    }

    /**
     * The reading list holds the books played (the last one pinned first), favourites only the
     * favourites: the pinned book of one list must not leak into the other.
     */
    @Test
    public void readingListAndFavourites() throws Exception {
        connect();
        PlaylistManager manager = service.getPlaylistManager();
        children("https://pda.izib.uk/genre1");
        children("book4");
        assertEquals("Звёздный маршрут", manager.getCurrentItem().getTitle());
        // Marked as a favourite in the app's player.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putInt("book101_favorite", 1).apply();
        children(MediaService.MEDIA_ID_MUSICS_PREW_PAGE);
        children("https://pda.izib.uk/genre1");
        children("book0");
        assertEquals("Сердце дракона", manager.getCurrentItem().getTitle());
        manager.invokePausePlay();
        assertTrue(AppHost.settle(() -> !manager.getAudioApi().isPlaying(), 2000));
        children(MediaService.MEDIA_ID_MUSICS_PREW_PAGE);

        List<MediaBrowserCompat.MediaItem> reading = children("Читаемые");
        assertEquals(Arrays.asList("Сердце дракона", "Звёздный маршрут"), titles(reading));
        assertEquals("Фантастика, фэнтези", service.listItemsRealmRead.get(0).getRazdel1());
        assertEquals(Arrays.asList("Звёздный маршрут"), titles(children("Избранное")));
        // A book from the reading list plays from there.
        children(reading.get(1).getMediaId());
        assertEquals("Звёздный маршрут", manager.getCurrentItem().getTitle());
    }
}
