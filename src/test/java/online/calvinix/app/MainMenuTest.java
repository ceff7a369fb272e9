/*
 * Drives MainActivity under Robolectric through its toolbar menu, navigation drawer, dialogs and
 * hardware keys, and checks the intents, toasts and dialogs that each one produces. Every test
 * starts from a freshly launched activity built in start(). Small helpers wait for the latest
 * dialog, press its buttons, look up toolbar items and take the next started activity from the
 * shadow. Dialog clicks and menu rebuilds reach the app through the main looper, so the helpers
 * let it run briefly before the test reads any result. Each started intent can be taken only once,
 * so the order of the checks matters.
 */
package online.calvinix.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.PreferencesFragment;
import online.calvinix.app.helper.BillingManager;
import online.calvinix.app.playlistcore.data.PlaybackState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The activity's own menu, drawer links, dialogs and keys. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The activity under test, replaced for every test by start().
     */
    private MainActivity activity;

    /**
     * Startup work posted during launch, such as the first-start dialog, is given 300 ms to run
     * through a settle whose condition never holds, so each test begins from a settled screen.
     */
    @Before
    public void start() throws Exception {
        AppHost.prepare();
        activity = AppHost.launch().get();
        AppHost.settle(() -> false, 300);
    }

    /**
     * Waits up to 3 s for a dialog that is showing, then casts it. If the latest dialog is not an
     * AppCompat AlertDialog (a ProgressDialog, for example), the cast throws, so use this only
     * where an AlertDialog is expected.
     */
    private static AlertDialog latestDialog() throws Exception {
        AppHost.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; its click reaches the listener through the looper. */
    private static void press(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        // The button's listener takes effect through the looper, so the looper runs for 200 ms
        // before the caller reads the outcome.
        AppHost.settle(() -> false, 200);
    }

    private MenuItem menuItem(int id) throws Exception {
        // The toolbar menu is built or rebuilt on the looper, for example after
        // invalidateOptionsMenu, so the looper runs first and the item's visibility is then
        // current.
        AppHost.settle(() -> false, 200);
        return activity.toolbar.getMenu().findItem(id);
    }

    /**
     * Takes the oldest activity start the shadow has recorded and removes it, or returns null when
     * none is left, so successive calls walk through the starts in order.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Update check from the settings: the stand-in's page names release 1.0, so 1.0 needs nothing
     * and 0.9 is offered the store.
     */
    @Test
    public void updateCheckAgainstUpdatePage() throws Exception {
        // Opening the settings swaps fragments asynchronously, hence the wait of up to 5 s for
        // PreferencesFragment to become the screen.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        AppHost.settle(() -> AppHost.screen(activity) instanceof PreferencesFragment, 5000);
        PreferencesFragment settings = (PreferencesFragment) AppHost.screen(activity);
        settings.findPreference("update").performClick();
        // The progress dialog is grabbed straight after the click, and its message is then polled
        // until the asynchronous check replaces it with the no-update text.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.settle(() -> "Нет необходимости в обновлении!".contentEquals(shadowOf(progress).getMessage()), 10000));

        // Lowering the installed versionName below the released one makes the same preference
        // offer an update in an AlertDialog instead of a message.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "0.9";
        settings.findPreference("update").performClick();
        assertTrue(AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        // The positive button sends the user to the store entry of the app's own package.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=online.calvinix.app"), nextStarted().getData());
    }

    /** Feedback from the menu: both fields are needed, then the mail app gets a letter to the developer. */
    @Test
    public void feedbackEmail() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.feedbook);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Не играет глава 3");
        // Only the message field is filled, so sending is refused with a toast, no activity is
        // started and the dialog stays open.
        dialog.findViewById(R.id.mailsend).performClick();
        assertEquals("Не все данные заполнены!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editText2)).setText("reader@mail.example");
        // With both fields filled, the dialog closes and a wrapper intent is started. The mail
        // intent itself is carried in that wrapper's EXTRA_INTENT, which is why it is unpacked
        // here.
        dialog.findViewById(R.id.mailsend).performClick();
        assertFalse(dialog.isShowing());
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain both what the user typed and the reply address. The recipient list
        // is fixed by the app and does not depend on the input.
        assertTrue(text, text.contains("Не играет глава 3") && text.contains("reader@mail.example"));
    }

    /** The rate dialog and the drawer's links open the store and the docs pages. */
    @Test
    public void rateDialogAndDrawerLinks() throws Exception {
        // The report item opens the rating dialog, and its positive button leads to the app's own
        // store page.
        shadowOf(activity).clickMenuItem(R.id.report);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=online.calvinix.app"), nextStarted().getData());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        String[] expected = {"https://app-docs.example/faq/", "https://app-docs.example/privacy-policy-14",
                "market://details?id=org.radio.app", "market://details?id=com.audiobooks.play",
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"};
        // The expected links and the items are parallel arrays: item i must open link i, so a
        // change to one array needs the same change to the other.
        int[] items = {R.id.faq, R.id.confid, R.id.radio, R.id.enapp, R.id.another};
        for (int i = 0; i < items.length; i++) {
            // Calls the drawer's selection handler directly, so the drawer does not have to be
            // open for the link to fire.
            activity.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            // Each selection must start exactly one activity, and it is taken here. A missing
            // start gives null and fails the test, while an extra one would be read in the next
            // round as a wrong link.
            Intent link = nextStarted();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(expected[i], link.getDataString());
        }
    }

    /** "Что нового" in the drawer tells what the installed version brings. */
    @Test
    public void whatsNewNamesTheInstalledVersion() throws Exception {
        // The versionName is set before the item is selected, so the dialog text is built from
        // 2.3.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.3";
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nevversion));
        AlertDialog dialog = latestDialog();
        // The title is read from AppCompat's alertTitle view because the dialog uses the androidx
        // AlertDialog layout.
        assertEquals("Что нового", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("2.3"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    /**
     * The battery item shows while the app is not exempt from battery optimisation; its dialog
     * opens the system's list, or the manual page where the device has none.
     */
    @Test
    public void batteryOptimisationDialog() throws Exception {
        // On a fresh device the app is not exempt from battery optimisation, so the item starts
        // out visible.
        MenuItem battery = menuItem(R.id.baterry);
        assertTrue(battery.isVisible());
        // At first nothing resolves the system battery-optimisation settings, so the positive
        // button falls back to opening the manual page.
        shadowOf(activity).clickMenuItem(R.id.baterry);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://app-docs.example/manual/", nextStarted().getDataString());

        Intent settings = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "BatterySettings";
        // Registering a ResolveInfo for ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS makes the
        // package manager report a handler, which switches the same dialog to starting the system
        // list.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, info);
        shadowOf(activity).clickMenuItem(R.id.baterry);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().getAction());

        // Once PowerManager reports the package as exempt, the item is hidden. The menu is
        // invalidated and the looper runs so that the hidden state is what the test reads.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        activity.invalidateOptionsMenu();
        AppHost.settle(() -> false, 200);
        assertFalse(menuItem(R.id.baterry).isVisible());
    }

    /** Back at the start screen asks first: Hide goes home and keeps the app, Close ends it. */
    @Test
    public void exitDialogAndMenuKey() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        android.app.Dialog whatsNew = ShadowDialog.getLatestDialog(); // shown at the first start
        // The drawer slides as the screen is drawn, frame by frame.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // The menu key opens the drawer. Inside each poll below, the decor view is drawn into the
        // 1×1 canvas so the slide advances, until the drawer reports open or closed.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View window = activity.getWindow().getDecorView();
        assertTrue(AppHost.settle(() -> { window.draw(screen); return drawer.isDrawerOpen(GravityCompat.START); }, 3000));
        // While the drawer is open, back only closes it. No exit dialog appears, so the latest
        // dialog is still the one from the first start.
        activity.onBackPressed();
        assertTrue(AppHost.settle(() -> { window.draw(screen); return !drawer.isDrawerOpen(GravityCompat.START); }, 3000));
        assertSame(whatsNew, ShadowDialog.getLatestDialog());

        // On the start screen with the drawer closed, back shows the exit dialog. Its negative
        // button (Hide) starts the home screen and leaves the activity running.
        activity.onBackPressed();
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // Every back press shows the dialog again. The positive button (Close) finishes the
        // activity.
        activity.onBackPressed();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * While a book plays: the volume keys bring the player's volume bar to the system volume, and
     * the orientation button (shown by its setting where there is an accelerometer) makes laying
     * the phone face down pause the book and turning it up resume it.
     */
    @Test
    public void volumeKeysAndOrientationButtonWhilePlaying() throws Exception {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before the settings are opened, so the orientation
        // preference can be shown.
        shadowOf(sensors).addSensor(accelerometer);
        // Before anything plays, the button only shows a toast asking the user to start playback
        // first.
        shadowOf(activity).clickMenuItem(R.id.button_change);
        assertEquals("Необходимо запустить проигрывание!", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        AppHost.settle(() -> AppHost.screen(activity) instanceof PreferencesFragment, 5000);
        PreferencesFragment settings = (PreferencesFragment) AppHost.screen(activity);
        assertTrue(settings.findPreference("button_orientation").isVisible());
        // Clicking the preference turns it on, so the toolbar button is visible once the user is
        // back on the main screen.
        settings.findPreference("button_orientation").performClick();
        activity.onBackPressed();
        assertTrue(menuItem(R.id.button_change).isVisible());

        AudioPlayerTestNew player = EqualizerTest.startPlaying(activity);
        shadowOf(activity).clickMenuItem(R.id.button_change);
        assertEquals("Включено", ShadowToast.getTextOfLatestToast());
        // z = −9.8 is gravity with the screen facing down, which pauses the book; z = +9.8, face
        // up, resumes it. Each state change is awaited because it happens on the looper.
        flip(sensors, accelerometer, -9.8f);
        assertTrue(AppHost.settle(() -> player.playlistManager.getCurrentPlaybackState() == PlaybackState.PAUSED, 3000));
        flip(sensors, accelerometer, 9.8f);
        assertTrue(AppHost.settle(() -> player.playlistManager.getCurrentPlaybackState() == PlaybackState.PLAYING, 3000));
        // Turning the button off must also unregister the accelerometer listener, so no sensor
        // listener is left behind.
        shadowOf(activity).clickMenuItem(R.id.button_change);
        assertEquals("Выключено", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // The music stream is set to 3 before the key press. After the press, the bar is compared
        // with whatever the stream volume now is, not with a fixed number.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppHost.settle(() -> false, 300);
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), player.seekBarVolume.getProgress());
    }

    /** Donations through BillingManager (nothing in the app creates it yet): the billing service answers unpaid. */
    @Test
    public void billingReportsUnpaid() throws Exception {
        // The list collects every purchase list reported, and the one-element array lets the
        // anonymous listener raise a flag from inside it.
        List<List<Purchase>> updates = new ArrayList<>();
        boolean[] ready = {false};
        // Constructing the manager starts the billing connection. Any purchase, restore or error
        // callback fails the test, so only a ready signal and purchase lists are expected.
        BillingManager billing = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override public void onPurchasesUpdated(List<Purchase> purchases) { updates.add(purchases); }
            @Override public void onPremiumPurchaseCompleted(Purchase purchase) { fail(); }
            @Override public void onPremiumPurchaseRestored(Purchase purchase) { fail(); }
            @Override public void onBileOk() { ready[0] = true; }
            @Override public void onBiliError() { fail(); }
        });
        // By the time the first purchase list arrives, onBileOk must already have been called.
        // That list is empty because nothing was bought.
        assertTrue(AppHost.settle(() -> !updates.isEmpty(), 3000));
        assertTrue(ready[0]);
        assertTrue(updates.get(0).isEmpty());
        // With no purchase on record, restoring ends in the toast saying restore failed because
        // nothing was bought.
        billing.restorePurchases();
        assertEquals("Восстановление не удалось - не было покупки!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends one accelerometer reading, with only the z axis set and the current nanoTime as its
     * timestamp, straight to every registered listener.
     */
    private static void flip(SensorManager sensors, Sensor accelerometer, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(System.nanoTime()).build());
    }
}
