/*
 * Drives the settings screen through real clicks, dialogs and touch events and then checks where
 * each setting lands: in the default shared preferences, in the toolbar colour, in the grid span
 * of a book list, in files moved on disk, in a backup copy of the preferences file, or in a
 * process kill and relaunch. Each test starts from a freshly launched MainActivity made in
 * start(), opens settings through openSettings(), and drives any dialog that appears through
 * latestDialog() and the find() helpers. Waits go through AppHost.settle with a time limit, so an
 * expected change that never comes makes the test fail instead of hanging.
 */
package online.calvinix.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.fragment.ListNewBooks;
import online.calvinix.app.fragment.PreferencesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen from the toolbar, each preference with the effect the app gives it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        // The host is prepared before launch, so each test gets a new MainActivity; the 300 ms
        // wait lets work queued at start run before the test touches the screen.
        AppHost.prepare();
        activity = AppHost.launch().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AppHost.settle(() -> false, 300);
    }

    /** The settings screen, opened from the toolbar menu (DriveSyncTest opens it so too). */
    static PreferencesFragment openSettings(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The wait result is not asserted here; if settings never opens, the cast below fails with
        // a ClassCastException instead.
        AppHost.settle(() -> AppHost.screen(activity) instanceof PreferencesFragment, 5000);
        return (PreferencesFragment) AppHost.screen(activity);
    }

    private static AlertDialog latestDialog() throws Exception {
        // Waits for a dialog that is actually showing, because the latest one may be an older,
        // dismissed dialog; the cast assumes that dialog is an AlertDialog.
        AppHost.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first and pre-order: a view is added before its children, so index 0 is the first
     * match in layout order, which the tests rely on when they take get(0).
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Searches the whole window of the dialog, title and buttons included, starting from its decor
     * view.
     */
    private static <T extends View> List<T> find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type, new ArrayList<>());
    }

    /** A finger put down on the bar at the given share of its width and lifted there. */
    static void drag(SeekBar bar, float share) {
        // The touch point is measured inside the padded track, so share 0 lands on the left end
        // and share 1 on the right end. For example, width 100 with 10 px padding on each side and
        // share 1/3 gives x = 10 + 80/3 ≈ 36.7.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Only a down and an up event at the same point are sent, 50 ms apart, with no move in
        // between, so the bar must take its value from where the press lands.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Settings from the toolbar: the primary colour picked in the colour picker tints the bars. */
    @Test
    public void primaryColourFromPickerTintsBars() throws Exception {
        PreferencesFragment settings = openSettings(activity);
        assertEquals(activity.getString(R.string.configuraciones), activity.getTitle().toString());

        // A third of the hue bar should give a hue near 120 degrees on the 0 to 360 scale of
        // Color.colorToHSV; the check below allows 3 degrees either way.
        settings.findPreference("primario").performClick();
        AlertDialog picker = latestDialog();
        SeekBar hue = find(picker, SeekBar.class).get(0);
        drag(hue, 1 / 3f);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(() -> false, 200);

        int picked = prefs.getInt("primario", 0);
        float[] hsv = new float[3];
        Color.colorToHSV(picked, hsv);
        assertEquals(120, hsv[0], 3);
        // The toolbar is expected to carry exactly the stored int colour as a plain ColorDrawable,
        // so any other background type breaks this cast.
        assertEquals(picked, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
    }

    /** Grid columns set by hand are what the book lists use; the rewind setting is what the player reads. */
    @Test
    public void seekBarSettingsReachListsAndPlayer() throws Exception {
        PreferencesFragment settings = openSettings(activity);
        // The manual column count only shows once automatic detection is switched off by the click
        // below.
        assertFalse(settings.findPreference("grid_columns").isVisible());
        settings.findPreference("grid_columns_automatic_detection").performClick();
        assertTrue(settings.findPreference("grid_columns").isVisible());
        settings.findPreference("grid_columns").performClick();
        // Dragging to the right end is expected to store the highest column count, 6, and it is
        // stored as a String rather than an int.
        drag(find(latestDialog(), SeekBar.class).get(0), 1f);
        assertEquals("6", prefs.getString("grid_columns", ""));

        assertFalse(settings.findPreference("playback_columns").isVisible());
        settings.findPreference("playback").performClick();
        assertTrue(settings.findPreference("playback_columns").isVisible());
        settings.findPreference("playback_columns").performClick();
        // The rewind seconds are stored as an int; the middle of the bar must land strictly
        // between 25 and 35, which leaves room for rounding in the bar's scale.
        drag(find(latestDialog(), SeekBar.class).get(0), 0.5f);
        int back = prefs.getInt("backsec", 0);
        assertTrue("backsec " + back, back > 25 && back < 35);

        activity.onNavigationItemSelected(navItem(R.id.new_book));
        AppHost.settle(() -> AppHost.screen(activity) instanceof ListNewBooks, 5000);
        RecyclerView list = AppHost.screen(activity).getView().findViewById(R.id.detail_razdel_new);
        // The new-books screen is opened after the change, so its grid must read the stored column
        // count when it builds its layout.
        assertEquals(6, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    /** Download folder: the file chooser makes and picks a folder, and the downloads move there when asked. */
    @Test
    public void downloadFolderFromChooserMovesDownloads() throws Exception {
        File base = activity.getExternalFilesDir(null);
        File old = new File(base, "downloads/book1/01.mp3");
        old.getParentFile().mkdirs();
        // A three-byte file is enough; the test checks only where the file ends up, not what it
        // holds.
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        PreferencesFragment settings = openSettings(activity);
        // The dialog already on screen is kept so that the next step can show that no new dialog
        // opened.
        android.app.Dialog whatsNew = ShadowDialog.getLatestDialog(); // shown at the first start

        settings.findPreference("directorio").performClick();
        // Without storage permission the click only asks for it: a permission request is recorded
        // and the latest dialog stays the same.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertSame(whatsNew, ShadowDialog.getLatestDialog());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // perenos is switched before the folder is chosen; with it the new choice is followed by
        // moving the downloads folder under the new one.
        settings.findPreference("perenos").performClick();
        settings.findPreference("directorio").performClick();
        AlertDialog chooser = latestDialog();
        // The neutral button of the chooser opens a name prompt that makes a new folder, here
        // base/books; the positive button then picks it.
        chooser.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AlertDialog name = latestDialog();
        find(name, EditText.class).get(0).setText("books");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File moved = new File(base, "books/downloads/book1/01.mp3");
        // The tree keeps its relative path: base/downloads/book1/01.mp3 becomes
        // base/books/downloads/book1/01.mp3, and the old copy must be gone.
        assertTrue(AppHost.settle(() -> moved.exists() && !old.exists(), 5000));
        assertEquals(new File(base, "books").getAbsolutePath(), prefs.getString("directorio", ""));
        assertTrue(settings.findPreference("directorio").getSummary().toString().contains(base + "/books"));

        // Back to the first folder, as the chooser stores it: the downloads move back with it.
        prefs.edit().putString("directorio", base.getAbsolutePath()).apply();
        // Here the preference is written directly, not through the chooser, so the move back shows
        // that the app reacts to a change in the stored value itself.
        assertTrue(AppHost.settle(() -> old.exists() && !moved.exists(), 5000));
    }

    /**
     * Download folder on another storage: the folder list leads to DirectoryChooserActivity, whose
     * answer the activity stores; a folder that does not exist is refused.
     */
    @Test
    public void otherFolderFromDirectoryChooser() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File base = activity.getExternalFilesDir(null);
        new File(base, "audio").mkdirs();
        PreferencesFragment settings = openSettings(activity);
        // change_folder makes the folder preference open a list of places instead of the file
        // chooser; its last entry leads to another activity.
        settings.findPreference("change_folder").performClick();
        settings.findPreference("directorio").performClick();
        AlertDialog folders = latestDialog();
        ListView list = folders.getListView();
        list.performItemClick(null, list.getCount() - 1, 0);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser activity runs on its own here, built from the very intent the settings
        // screen started, and its result is handed back by hand below.
        Activity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, pick).setup().get();
        ListView dirs = find(chooser.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        dirs.performItemClick(null, 1, 0);
        for (Button b : find(chooser.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            // The pick is made by finding the button by its label, since the test has no id for
            // it.
            if (b.getText().toString().equals("Выбрать")) b.performClick();
        }
        assertTrue(chooser.isFinishing());
        // The recorded result code and intent of the chooser are passed to MainActivity, which is
        // expected to store the folder path.
        shadowOf(activity).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(new File(base, "audio").getAbsolutePath(), prefs.getString("directorio", ""));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selected_dir", new File(base, "gone").getAbsolutePath()));
        assertTrue(latestDialog().isShowing());
        assertEquals(new File(base, "audio").getAbsolutePath(), prefs.getString("directorio", ""));
    }

    /** Backup writes the settings to a file; restore without one keeps them, with one brings them back and restarts. */
    @Test
    public void settingsBackupAndRestore() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String file = activity.getPackageName() + "_preferences.xml";
        // The live preferences file is the one Android writes for the default preferences, named
        // after the package inside shared_prefs.
        File live = new File(activity.getApplicationInfo().dataDir, "shared_prefs/" + file);
        PreferencesFragment settings = openSettings(activity);

        prefs.edit().putBoolean("savespeed", true).commit();
        // Restore is tried before any backup exists: confirming it must leave savespeed in the
        // live file and must not kill the process.
        settings.findPreference("restore_settings").performClick();
        clickSnackbarAction();
        assertTrue(read(live).contains("savespeed"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        settings.findPreference("backup_settings").performClick();
        // The backup copy goes under the external storage root, in
        // calviNixNew/shared_prefs_backup, with the same file name as the live file.
        File copy = new File(Environment.getExternalStorageDirectory(), "calviNixNew/shared_prefs_backup/" + file);
        assertTrue(read(copy).contains("name=\"savespeed\" value=\"true\""));

        prefs.edit().putBoolean("savespeed", false).commit();
        // savespeed is set to false first, so finding true in the live file afterwards proves the
        // restore copied the backup over it; a restore that succeeds also kills the process.
        settings.findPreference("restore_settings").performClick();
        clickSnackbarAction();
        assertTrue(read(live).contains("name=\"savespeed\" value=\"true\""));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Dark theme takes effect by restarting the activity on the way back; the restart item restarts the app. */
    @Test
    public void darkThemeAndRestart() throws Exception {
        PreferencesFragment settings = openSettings(activity);
        settings.findPreference("dark_theme").performClick();
        // Going back from settings after the theme change must finish this activity and start a
        // new MainActivity, which is then built from that intent.
        activity.onBackPressed();
        assertTrue(AppHost.settle(() -> activity.isFinishing(), 3000));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        // darkTheme is a static field, so the new activity is checked through it rather than
        // through its views.
        assertTrue(MainActivity.darkTheme);

        openSettings(activity).findPreference("restart").performClick();
        // The restart item kills the process and schedules an alarm, so the app can come back
        // after the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        android.app.AlarmManager alarms = activity.getSystemService(android.app.AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    private void clickSnackbarAction() throws Exception {
        // The restore runs only after the action on its snackbar is clicked; the short wait after
        // the click lets the restore finish.
        AppHost.settle(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null, 2000);
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        AppHost.settle(() -> false, 300);
    }

    private static String read(File file) throws Exception {
        // A missing file reads as an empty string, so the contains() checks fail cleanly instead
        // of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Nav items are taken from the drawer menu so that the activity's own selection handler can be
     * called directly.
     */
    private android.view.MenuItem navItem(int id) {
        return ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }
}
