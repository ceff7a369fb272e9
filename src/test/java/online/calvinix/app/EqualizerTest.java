/*
 * Robolectric tests drive the equalizer dialog opened from the audio player and check that its
 * controls reach the playing book's AudioApi effects and the default shared preferences. The
 * helpers walk the start screen (first genre, a book, the player), press play and start
 * MediaService by hand, then wait on AppHost.settle for each step. Two shadows give Equalizer and
 * BassBoost a device's parameter answers, both built through answer(), which reads the parameter
 * id and its argument from the query key. One test sets the system property "standin.unreachable",
 * and it is cleared after every test.
 */
package online.calvinix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.EqualizerFragment;
import online.calvinix.app.fragment.PreferencesFragment;
import online.calvinix.app.helper.AudioApi;
import online.calvinix.app.service.MediaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer dialog from the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.HostEqualizer.class, EqualizerTest.HostBassBoost.class})
public class EqualizerTest {

    // Set afresh for each test in start(); prefs are the default preferences the dialog writes to.
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        AppHost.prepare();
        activity = AppHost.launch().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void siteBack() {
        // Cleared here so a value set by one test does not carry into the next.
        System.clearProperty("standin.unreachable");
    }

    // Returns null when no fragment tagged "dialogNote" shows up within 3 seconds, which
    // equalizerWaitsForTheBooksAudio relies on.
    private EqualizerFragment openEqualizer(AudioPlayerTestNew player) throws Exception {
        player.getView().findViewById(R.id.imageButtonEquliser).performClick();
        AppHost.settle(() -> activity.getSupportFragmentManager().findFragmentByTag("dialogNote") != null, 3000);
        return (EqualizerFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogNote");
    }

    /** Presets, bands, bass and volume boost reach the playing book's audio effects. */
    @Test
    public void equalizerFromPlayer() throws Exception {
        AudioPlayerTestNew player = startPlaying(activity);
        AudioApi api = player.playlistManager.getAudioApi();
        EqualizerFragment dialog = openEqualizer(player);
        View view = dialog.getView();
        Spinner presets = view.findViewById(R.id.preset2);
        // Three entries, matching HostEqualizer's PRESETS.
        assertEquals(3, presets.getCount());

        ((CheckBox) view.findViewById(R.id.enabled)).setChecked(true);
        assertTrue(api.getmEqualizer().getEnabled());
        presets.setSelection(2);
        // The short settle lets the spinner's selection callback run before the preset is checked.
        AppHost.settle(() -> false, 200);
        assertEquals(2, api.getmEqualizer().getCurrentPreset());
        assertEquals(2, prefs.getInt("position_present", -1));

        // With HostEqualizer's level range of -1500 to 1500, three quarters of the slider is -1500
        // + 0.75 * 3000 = 750; moving a band also drops the stored preset back to 0.
        SettingsTest.drag(view.findViewById(R.id.slider_1), 0.75f);
        assertEquals(750, api.getmEqualizer().getBandLevel((short) 0));
        assertEquals("750", ((TextView) view.findViewById(R.id.slider_label_1)).getText().toString());
        assertEquals(0, prefs.getInt("position_present", -1));
        assertEquals(750, prefs.getInt("seek_0", 0));
        // The fifth of the device's five bands has its slider too.
        SettingsTest.drag(view.findViewById(R.id.slider_5), 0.75f);
        // Band index 4 is the fifth band, so a slider exists for every band the shadow reports.
        assertEquals(750, api.getmEqualizer().getBandLevel((short) 4));

        SeekBar bass = view.findViewById(R.id.bass_boost);
        // Half of the bass bar is expected to enable the boost, with its strength and "bass_eq"
        // both equal to the bar's progress.
        SettingsTest.drag(bass, 0.5f);
        assertTrue(api.getBb().getEnabled());
        assertEquals(bass.getProgress(), api.getBb().getRoundedStrength());
        assertEquals(bass.getProgress(), prefs.getInt("bass_eq", 0));

        ((CheckBox) view.findViewById(R.id.cheakView3Boos)).setChecked(true);
        // The volume boost checkbox must be on first; half of its bar is expected to give about
        // 450 mB (within 20), shown as "4.5 dB" once a decimal comma is turned into a point.
        SettingsTest.drag(view.findViewById(R.id.seekBar), 0.5f);
        assertTrue(api.getLoudnessEnhancer().getEnabled());
        assertEquals(450, api.getLoudnessEnhancer().getTargetGain(), 20);
        assertEquals("4.5 dB", ((TextView) view.findViewById(R.id.currentValue)).getText().toString().replace(',', '.'));
    }

    /**
     * With "Equalizer for each book" on, the book's settings are kept under its folder and put on
     * the new effects when the book's audio gets a new session; skip silence is kept per book too.
     */
    @Test
    public void perBookSettingsComeBackWithTheBook() throws Exception {
        // Turns on the "saveeq" preference through the settings screen, then goes back before
        // playing.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        AppHost.settle(() -> AppHost.screen(activity) instanceof PreferencesFragment, 5000);
        ((PreferencesFragment) AppHost.screen(activity)).findPreference("saveeq").performClick();
        activity.onBackPressed();
        AudioPlayerTestNew player = startPlaying(activity);
        AudioApi api = player.playlistManager.getAudioApi();
        View view = openEqualizer(player).getView();
        ((CheckBox) view.findViewById(R.id.enabled)).setChecked(true);
        // A quarter of the slider is -1500 + 0.25 * 3000 = -750, stored under the book's folder
        // prefix and not under the plain "seek_1" key.
        SettingsTest.drag(view.findViewById(R.id.slider_2), 0.25f);
        ((CheckBox) view.findViewById(R.id.checkBoxSilence)).setChecked(true);
        String book = player.bookFolder;
        assertEquals(-750, prefs.getInt(book + "_seek_1", 0));
        assertFalse(prefs.contains("seek_1"));
        assertTrue(prefs.getBoolean(book + "_silence", false));
        assertTrue(api.audioPlayer.getSkipSilenceEnabled());
        ((CheckBox) view.findViewById(R.id.checkBoxSilence)).setChecked(false);
        assertFalse(prefs.getBoolean(book + "_silence", true));
        assertFalse(api.audioPlayer.getSkipSilenceEnabled());

        // The book's audio gets a new session, as when a new player takes it up.
        Equalizer before = api.getmEqualizer();
        // After the session id is set, AudioApi is expected to have built new effects carrying the
        // book's stored band level.
        api.audioPlayer.setAudioSessionId(C.AUDIO_SESSION_ID_UNSET);
        assertNotSame(before, api.getmEqualizer());
        // The old session's effects are released: using one fails.
        assertThrows(IllegalStateException.class, before::getEnabled);
        assertTrue(api.getmEqualizer().getEnabled());
        assertEquals(-750, api.getmEqualizer().getBandLevel((short) 1));
    }

    /** While the book's audio has not started, the button asks to wait instead of opening an empty dialog. */
    @Test
    public void equalizerWaitsForTheBooksAudio() throws Exception {
        // Set before play, so the book's audio never gets a session while isPlaying already
        // reports true.
        System.setProperty("standin.unreachable", "/getfile10101.mp3");
        AudioPlayerTestNew player = play("Звёздный маршрут");
        assertTrue(AppHost.settle(() -> player.playlistManager.getAudioApi().isPlaying(), 5000));
        // Null means the dialog did not open; only the waiting toast was shown.
        assertNull(openEqualizer(player));
        assertTrue(ShadowToast.showedToast("Нажмите плей и дождитесь загрузки аудиосессии!"));
    }

    /** With "Equalizer for each book" on, a book without settings of its own plays with the defaults, not the last book's. */
    @Test
    public void nextBookPlaysWithItsOwnSettings() throws Exception {
        // Sets "saveeq" straight in the preferences instead of through the settings screen.
        prefs.edit().putBoolean("saveeq", true).apply();
        AudioPlayerTestNew player = play("Звёздный маршрут");
        AudioApi api = player.playlistManager.getAudioApi();
        // Waits for the position to pass 100 so the audio has a session before the dialog is
        // opened.
        assertTrue(AppHost.settle(() -> api.getCurrentPosition() > 100, 15000));
        EqualizerFragment dialog = openEqualizer(player);
        ((CheckBox) dialog.getView().findViewById(R.id.enabled)).setChecked(true);
        SettingsTest.drag(dialog.getView().findViewById(R.id.slider_2), 0.25f);
        SettingsTest.drag(dialog.getView().findViewById(R.id.bass_boost), 0.5f);
        ((CheckBox) dialog.getView().findViewById(R.id.checkBoxSilence)).setChecked(true);
        assertEquals(-750, api.getmEqualizer().getBandLevel((short) 1));
        dialog.dismiss();

        activity.onBackPressed();
        // Opening another book from the player and playing it switches the shared AudioApi to that
        // book.
        AudioPlayerTestNew other = PlayerTest.open(activity, "Сердце дракона");
        other.playPauseButton.performClick();
        // The same api object is checked, so the new book's settings must replace the first book's
        // on the running effects.
        assertTrue(AppHost.settle(() -> "book106".equals(api.playlistManager.getCurrentItem().getBookFolder()) && api.getCurrentPosition() > 100, 15000));
        assertEquals(1500, api.getmEqualizer().getBandLevel((short) 1));
        assertEquals(0, api.getBb().getRoundedStrength());
        assertFalse(api.audioPlayer.getSkipSilenceEnabled());
        assertEquals(100, ((SeekBar) openEqualizer(other).getView().findViewById(R.id.slider_2)).getProgress());
    }

    /** From the start screen: the first genre, the book with this title, play. */
    private AudioPlayerTestNew play(String title) throws Exception {
        // Waits for the genre list before clicking the first genre's row.
        AppHost.settle(() -> list(activity) != null && list(activity).getChildCount() > 0, 5000);
        list(activity).getChildAt(0).findViewById(R.id.razdleliner).performClick();
        AudioPlayerTestNew player = PlayerTest.open(activity, title);
        player.playPauseButton.performClick();
        startMediaService(activity);
        return player;
    }

    /** From the start screen: the first genre, its first book, the player, play, the media service. */
    static AudioPlayerTestNew startPlaying(MainActivity activity) throws Exception {
        AppHost.settle(() -> list(activity) != null && list(activity).getChildCount() > 0, 5000);
        list(activity).getChildAt(0).findViewById(R.id.razdleliner).performClick();
        // The screen must leave mainFragment and show more than one row before the first book is
        // clicked.
        AppHost.settle(() -> !(AppHost.screen(activity) instanceof online.calvinix.app.fragment.mainFragment)
                && list(activity) != null && list(activity).getChildCount() > 1, 15000);
        list(activity).getChildAt(0).findViewById(R.id.imageBook).performClick();
        AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew, 5000);
        AudioPlayerTestNew player = (AudioPlayerTestNew) AppHost.screen(activity);
        // Play is pressed only once the player has its song list.
        AppHost.settle(() -> player.songList != null && !player.songList.isEmpty(), 15000);
        player.playPauseButton.performClick();
        startMediaService(activity);
        AppHost.settle(() -> player.playlistManager.getAudioApi() != null
                && player.playlistManager.getAudioApi().isPlaying(), 15000);
        return player;
    }

    /** Starts the media service the app asked for (Robolectric leaves that to the test). */
    static void startMediaService(MainActivity activity) {
        // Drains every service start the application recorded; only MediaService intents get a
        // created service and onStartCommand with flags 0 and start id 1, the rest are dropped.
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (MediaService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MediaService.class, started).create().startCommand(0, 1);
            }
        }
    }

    // Null when there is no current screen or it has no view yet, so callers can poll it inside
    // settle.
    private static RecyclerView list(MainActivity a) {
        Fragment f = AppHost.screen(a);
        return f == null || f.getView() == null ? null : find(f.getView());
    }

    // Depth-first, children in order, returning the first visible RecyclerView; a hidden one is
    // still searched through as a ViewGroup.
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A device's parameter answer: the parameter id, its argument (band or preset) and the value. */
    private static Optional<ByteBuffer> answer(ByteBuffer key, java.util.function.BiConsumer<int[], ByteBuffer> values) {
        // A duplicate keeps the key's position untouched; the id is the int at offset 0 and the
        // argument the int at offset 4, or 0 when the key holds fewer than 8 bytes.
        ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
        // 32 bytes holds the longest answer, a preset name plus its ending zero byte.
        ByteBuffer v = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
        values.accept(new int[]{k.getInt(0), k.remaining() >= 8 ? k.getInt(4) : 0}, v);
        v.flip();
        // Nothing written means no answer, so unlisted parameters fall back to the base shadow's
        // handling.
        return v.hasRemaining() ? Optional.of(v) : Optional.empty();
    }

    /** A device's equalizer: five bands of ±15 dB and three presets (Robolectric's has neither range nor presets). */
    @Implements(Equalizer.class)
    public static class HostEqualizer extends ShadowAudioEffect {
        /**
         * Band b spans FROM[b + 1] to FROM[b + 2] in millihertz, so band 0 covers 60000 to 230000
         * and band 4 ends at 14000000; FROM[0] is never read.
         */
        static final int[] FROM = {30000, 60000, 230000, 910000, 3600000, 14000000, 20000000};
        static final String[] PRESETS = {"Normal", "Classical", "Voice"};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            return answer(key, (p, v) -> {
                switch (p[0]) {
                    case Equalizer.PARAM_NUM_BANDS: v.putShort((short) 5); break;
                    // Millibels, so -1500 to 1500 is the ±15 dB of the class comment.
                    case Equalizer.PARAM_LEVEL_RANGE: v.putShort((short) -1500).putShort((short) 1500); break;
                    // Every band and the current preset start at 0 until the app sets them.
                    case Equalizer.PARAM_BAND_LEVEL: case Equalizer.PARAM_CURRENT_PRESET: v.putShort((short) 0); break;
                    case Equalizer.PARAM_BAND_FREQ_RANGE: v.putInt(FROM[p[1] + 1]).putInt(FROM[p[1] + 2]); break;
                    case Equalizer.PARAM_GET_NUM_OF_PRESETS: v.putShort((short) PRESETS.length); break;
                    // The preset name goes back as ISO-8859-1 bytes followed by a zero byte ending
                    // the string.
                    case Equalizer.PARAM_GET_PRESET_NAME: v.put(PRESETS[p[1]].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0); break;
                    default: break;
                }
            });
        }
    }

    /** A device's bass boost, which supports setting its strength. */
    @Implements(BassBoost.class)
    public static class HostBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            return answer(key, (p, v) -> {
                // Strength support is answered as an int 1, while the starting strength is a short
                // 0.
                if (p[0] == BassBoost.PARAM_STRENGTH_SUPPORTED) v.putInt(1);
                else if (p[0] == BassBoost.PARAM_STRENGTH) v.putShort((short) 0);
            });
        }
    }
}
