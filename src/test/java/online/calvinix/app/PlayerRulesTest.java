/*
 * Exercises the player's timing and per-book storage rules under Robolectric. It covers AudioApi's
 * sleep and pause timers, driven by advancing the main looper's clock; the end-of-chapter timer,
 * driven through the player screen; the preference keys for favourite, speed and notes; and
 * resuming a book loaded by MediaService. The sleep-timer test drives AudioApi directly with no
 * running service, so its pause shows up as a started-service intent that pauseRequest() reads.
 * The screen-driven tests reuse PlayerTest's helpers to open books and start the service, and
 * PlayerTest also stops the service after every test.
 */
package online.calvinix.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import online.calvinix.app.data.MediaItem;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.helper.AudioApi;
import online.calvinix.app.helper.DialoNote;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.playlistcore.data.PlaybackState;
import online.calvinix.app.playlistcore.listener.MediaStatusListener;
import online.calvinix.app.playlistcore.service.BasePlaylistService;
import online.calvinix.app.service.MediaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the player rests on: the sleep timer (run out, fade, shake, end of chapter), the keys a
 * book's own settings are kept under, and the resume key of a book played from the media browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    @After
    public void stopMediaService() {
        // Goes through PlayerTest so that a service created here and stored in PlayerTest.service
        // is stopped after each test.
        new PlayerTest().stopMediaService();
    }

    /** AudioApi's sleep timer asks the player service to pause; fading and a shake change its end. */
    @Test
    public void sleepTimerPausesFadesOutAndAShakeRestartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        List<String> events = new ArrayList<>();
        PlaylistManager manager = ((MainApp) app).getPlaylistManager();
        // AudioApi is built against the application's PlaylistManager and registered with it. The
        // recorder listener notes each callback by name.
        AudioApi api = new AudioApi(app, app, manager);
        manager.addAudioApi(api);
        api.setMediaStatusListener(recorder(events));
        api.play();

        // Ten-minute timer: after 9 minutes nothing has been requested, and 61 s more passes the
        // 600 s mark. At that point a pause request, the onFinsh callback and a cleared
        // countDownTimer are all expected.
        api.changeTimer(600_000L);
        idle(Duration.ofMinutes(9));
        assertNull(pauseRequest());
        idle(Duration.ofSeconds(61));
        assertTrue(pauseRequest() != null && events.contains("onFinsh") && api.countDownTimer == null);

        // With timershok on, a shake restarts the timer. Shaken at minute 8 of 10, there is still
        // no request at minute 16, and one arrives by 18:01, 10 minutes after the shake.
        prefs.edit().putBoolean("timershok", true).apply();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        api.changeTimer(600_000L);
        idle(Duration.ofMinutes(8));
        // A single reading of x = 30, far above the 9.8 of gravity on z, is what the test uses as
        // the shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 9.8f}).setTimestamp(1).build());
        idle(Duration.ofMinutes(8));
        assertNull(pauseRequest());
        idle(Duration.ofSeconds(121));
        assertTrue(pauseRequest() != null);

        // Fading on a 60 s timer: at 66 s the volume is already below half but there is no pause
        // yet. By 72 s the pause has been requested and the volume is back at 1.
        prefs.edit().putBoolean("timershok", false).putBoolean("timervolume", true).apply();
        api.changeTimer(60_000L);
        idle(Duration.ofSeconds(66));
        assertTrue(api.audioPlayer.getVolume() < 0.5f);
        assertNull(pauseRequest());
        idle(Duration.ofSeconds(6));
        assertTrue(pauseRequest() != null);
        assertEquals(1f, api.audioPlayer.getVolume(), 0f);

        // A long pause (minutes in "backsecpause") is timed, so resuming can step back.
        events.clear();
        // events was cleared first, so index 0 is the first callback after pause(). onFinshPause
        // with argument 1 must come first, and onFinshPause with argument 0 must follow at some
        // point.
        prefs.edit().putBoolean("playback", true).putString("playback_pause", "2").putInt("backsecpause", 2).apply();
        api.pause();
        idle(Duration.ofMinutes(2));
        assertEquals("onFinshPause1", events.get(0));
        assertTrue(events.contains("onFinshPause0"));
    }

    /** "To the end of the chapter" lets the chapter end, then stops on the next one. */
    @Test
    public void endOfChapterTimerStopsOnTheNextChapter() throws Exception {
        AppHost.prepare();
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("alttimer", true).apply();
        MainActivity activity = PlayerTest.startInGenre(0);
        AudioPlayerTestNew player = PlayerTest.open(activity, "Звёздный маршрут");
        player.playPauseButton.performClick();
        // Pressing play queues MediaService, and PlayerTest starts it by hand so that playback can
        // run.
        PlayerTest.startMediaService(activity);
        PlaylistManager manager = player.playlistManager;
        assertTrue(AppHost.settle(() -> manager.getCurrentPlaybackState() == PlaybackState.PLAYING, 10000));

        player.getView().findViewById(R.id.BookPlayerTimerZzzButton_new).performClick();
        AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) timer.findViewById(R.id.spinnerTime)).setSelection(9);
        AppHost.settle(() -> false, 200);
        timer.findViewById(R.id.start_timer_button).performClick();
        assertEquals("До конца главы", player.TextTimer.getText().toString());
        // Started again from its dialog, it stays the chapter-end timer.
        player.getView().findViewById(R.id.BookPlayerTimerZzzButton_new).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_timer_button).performClick();
        assertEquals("До конца главы", player.TextTimer.getText().toString());

        // Chapter 0 is allowed to finish, and the timer then pauses on chapter 1. The extra 4 s
        // that follow check that it stays paused there and does not move on.
        assertTrue(AppHost.settle(() -> manager.getCurrentPosition() == 1 && manager.getCurrentPlaybackState() == PlaybackState.PAUSED, 10000));
        AppHost.settle(() -> false, 4000);
        assertEquals(1, manager.getCurrentPosition());
        assertFalse(manager.getAudioApi().isPlaying());
        // Pressing play resumes chapter 1 and its audio position advances; the playlist does not
        // jump to another chapter.
        player.playPauseButton.performClick();
        assertTrue(AppHost.settle(() -> manager.getCurrentPlaybackState() == PlaybackState.PLAYING && manager.getAudioApi().getCurrentPosition() > 0, 5000));
        assertEquals(1, manager.getCurrentPosition());
    }

    /** Favourite, speed and notes are kept under the book's folder key and come back with the book. */
    @Test
    public void favouriteSpeedAndNotesAreKeptPerBook() throws Exception {
        AppHost.prepare();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.context());
        // 1.25, set in the speed dialog, is not on the speed list; opening the book keeps it.
        prefs.edit().putBoolean("savespeed", true).putFloat("book106_speed", 1.25f).apply();
        MainActivity activity = PlayerTest.startInGenre(0);
        AudioPlayerTestNew player = PlayerTest.open(activity, "Сердце дракона");
        AppHost.settle(() -> false, 200);
        assertEquals(1.25f, prefs.getFloat("book106_speed", 0), 0f);
        player.forward.performClick();
        player.forward.performClick();
        assertFalse(prefs.contains("book106_favorite"));
        player.forward.performClick();
        // The favourite key appears only after the third forward click; after two clicks it is
        // still absent.
        assertTrue(prefs.contains("book106_favorite"));

        player.playPauseButton.performClick();
        PlayerTest.startMediaService(activity);
        PlaylistManager manager = player.playlistManager;
        AudioApi api = manager.getAudioApi();
        // Waiting for more than 100 ms of audio gives the note a nonzero time.
        assertTrue(AppHost.settle(() -> api.getCurrentPosition() > 100, 10000));
        player.playPauseButton.performClick();
        player.getView().findViewById(R.id.imageButtonOpneNote).performClick();
        AppHost.settle(() -> false, 200);
        DialoNote notes = (DialoNote) activity.getSupportFragmentManager().findFragmentByTag("dialogNote");
        // The first Button in the note dialog adds a note at the paused position.
        PlayerTest.find(notes.getView(), Button.class).performClick();
        String note = prefs.getString("book106_newnotes", "");
        // The note's time sits between the _****_ and _*****_ markers, and the note ends with
        // _*****_0. For example, text holding _****_2300_*****_0 gives 2300 here.
        long at = Long.parseLong(note.substring(note.indexOf("_****_") + 6, note.indexOf("_*****_")));
        assertTrue(note, note.endsWith("_*****_0") && at > 0);
        RecyclerView list = PlayerTest.find(notes.getView(), RecyclerView.class);
        AppHost.settle(() -> list.getChildCount() == 1, 2000);
        // Tapping the note resumes chapter 0 at or after a point 100 ms before the saved time.
        list.getChildAt(0).findViewById(R.id.linernoteplayer).performClick();
        assertTrue(AppHost.settle(() -> manager.getCurrentPlaybackState() == PlaybackState.PLAYING, 5000));
        assertEquals(0, manager.getCurrentPosition());
        assertTrue(api.getCurrentPosition() >= at - 100);
        list.getChildAt(0).findViewById(R.id.imageButton3).performClick();
        // Deleting the only note removes the whole key rather than leaving an empty value.
        assertFalse(prefs.contains("book106_newnotes"));
        notes.dismiss();

        player.getView().findViewById(R.id.bookPlayerSpeedButton_new).performClick();
        // Spinner index 14 gives 1.5x, which is applied to the player and saved under
        // book106_speed.
        player.Spinerspeed.setSelection(14);
        AppHost.settle(() -> false, 200);
        assertEquals(1.5f, api.audioPlayer.getPlaybackParameters().speed, 0f);
        assertEquals(1.5f, prefs.getFloat("book106_speed", 0), 0f);

        activity.onBackPressed();
        AudioPlayerTestNew again = PlayerTest.open(activity, "Сердце дракона");
        // On reopening, the favourite shows as the "YES" tag on the forward button and the saved
        // speed shows in the speed label.
        assertEquals("YES", again.forward.getTag());
        assertEquals("x 1.5", again.textSpeed.getText().toString());
    }

    /** A book opened from the media browser resumes under the folder its items are saved under. */
    @Test
    public void mediaBrowserBookResumesUnderItsFolder() throws Exception {
        AppHost.prepare();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.context());
        // Resume state is stored under the bare folder "102": chapter 1 at 1500 ms.
        prefs.edit().putInt("102_songList", 1).putInt("102_songPosit", 1500).apply();
        PlayerTest.service = Robolectric.buildService(MediaService.class).create();
        MediaService service = PlayerTest.service.get();
        // retrieveMediaAsyncBook is private, so it is called by reflection with a callback, the
        // book's URL and its folder.
        Method load = MediaService.class.getDeclaredMethod("retrieveMediaAsyncBook", MediaService.Callback.class, String.class, String.class);
        load.setAccessible(true);
        AtomicBoolean loaded = new AtomicBoolean();
        load.invoke(service, (MediaService.Callback) loaded::set, "https://pda.izib.uk/book/102", "102");
        PlaylistManager manager = service.getPlaylistManager();
        assertTrue(AppHost.settle(() -> loaded.get() && manager.getAudioApi().getCurrentPosition() > 0, 15000));
        assertEquals("102", manager.getCurrentItem().getBookFolder());
        assertEquals(1, manager.getCurrentPosition());
        // A position of at least 1400 ms shows playback resumed near the saved 1500 ms rather than
        // from zero.
        assertTrue(manager.getAudioApi().getCurrentPosition() >= 1400);
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task due in between, so
        // timer ticks fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The playlist service command AudioApi sent while no service runs, or null. */
    private static String pauseRequest() {
        // Each call takes the next recorded service start. If that start is not a play/pause
        // command, it is still used up and null is returned.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent != null && BasePlaylistService.ACTION_PLAY_PAUSE.equals(intent.getAction()) ? intent.getAction() : null;
    }

    /** A status listener noting the calls it gets (a pause-timer call with its status appended). */
    @SuppressWarnings("unchecked")
    private static MediaStatusListener<MediaItem> recorder(List<String> events) {
        // A dynamic proxy implements the listener interface without a concrete class, and every
        // call returns null.
        return (MediaStatusListener<MediaItem>) Proxy.newProxyInstance(MediaStatusListener.class.getClassLoader(),
                new Class<?>[]{MediaStatusListener.class}, (proxy, method, args) -> {
                    // onResetTime calls are not recorded. An onFinshPause call has its first
                    // argument appended, so onFinshPause(1) is recorded as onFinshPause1.
                    if (!method.getName().equals("onResetTime")) {
                        events.add(method.getName() + (method.getName().equals("onFinshPause") ? args[0] : ""));
                    }
                    return null;
                });
    }
}
