package online.calvinix.app;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.fragment.PreferencesFragment;
import online.calvinix.app.utils.AutoUpdateManager;
import online.calvinix.app.utils.GFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Drive sync (utils.GFile) from the settings screen: Google sign-in through the real
 * play-services classes (this host plays the Play services account chooser and token source),
 * send and get against the stand-in Drive API, and the automatic sync WorkManager runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DriveSyncTest.PlayServices.class, DriveSyncTest.AuthTokens.class})
public class DriveSyncTest {

    /** The device has current Google Play services (the account chooser they show is played in chooseAccount). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return 0;
        }
    }

    /** The device's account service hands out an OAuth token per signed-in account; the stand-in Drive keys its drives by it. */
    @Implements(GoogleAuthUtil.class)
    public static class AuthTokens {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return "token-" + accountName;
        }
    }

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        AppHost.prepare();
        Context app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = AppHost.launch().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AppHost.settle(() -> false, 300);
    }

    @After
    public void signOut() {
        try {
            GFile.logout(RuntimeEnvironment.getApplication());
        } catch (Exception ignored) {
        }
        WorkManagerImpl.setDelegate(null);
    }

    /** Settings: turning on Drive sync signs in (a cancelled chooser turns it off again); send, then get restores and restarts. */
    @Test
    public void signInSendAndGetBack() throws Exception {
        PreferencesFragment settings = SettingsTest.openSettings(activity);
        settings.findPreference("sync_enable").performClick();
        chooseAccount(null);
        assertFalse(prefs.getBoolean("sync_enable", true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка при авторизации"));

        signIn(settings, "reader@example.com");
        assertEquals(activity.getString(R.string.succesautirze), ShadowToast.getTextOfLatestToast());

        prefs.edit().putBoolean("pref_headset", true).commit();
        settings.findPreference("sync_send").performClick();
        AppHost.settle(() -> !GFile.progressDialog.isShowing(), 20000);
        String prefsName = activity.getPackageName() + "_preferences.xml";
        assertEquals(List.of(prefsName, "read_list_news.realm"), syncFolder("reader@example.com"));

        prefs.edit().putBoolean("pref_headset", false).commit();
        settings.findPreference("sync_get").performClick();
        assertTrue("no restart", AppHost.settle(() -> ShadowProcess.wasKilled(Process.myPid()), 20000));
        java.io.File prefsFile = new java.io.File(activity.getApplicationInfo().dataDir + "/shared_prefs/" + prefsName);
        assertTrue(Files.readString(prefsFile.toPath()).contains("<boolean name=\"pref_headset\" value=\"true\" />"));
        assertTrue(activity.getSharedPreferences("TEMPPREF", 0).contains("sync_get_date"));
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Automatic sync: every hour (flex 59 min, first run after an hour), on any network, or only an
     * unmetered one with "Wi-Fi only"; run by the system, FeedUpdateWorker sends; switching it off cancels it.
     */
    @Test
    public void autoSyncEveryHourOnWifiOnly() throws Exception {
        PreferencesFragment settings = SettingsTest.openSettings(activity);
        signIn(settings, "auto@example.com");
        settings.findPreference("sync_auto").performClick();
        WorkSpec spec = scheduled();
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        settings.findPreference("sync_auto_wifi").performClick();
        spec = scheduled();
        assertEquals(NetworkType.UNMETERED, spec.constraints.getRequiredNetworkType());
        assertEquals(AlarmManager.INTERVAL_HOUR, spec.intervalDuration);
        assertEquals(AlarmManager.INTERVAL_HOUR - 60000, spec.flexDuration);
        assertEquals(AlarmManager.INTERVAL_HOUR, spec.initialDelay);

        // JobScheduler starts the work once its time has come on such a network
        WorkManagerImpl.getInstance(activity).startWork(spec.id);
        assertTrue(AppHost.settle(() -> syncFolder("auto@example.com").size() == 2, 60000));

        // By hand, "Wi-Fi only" holds the send back on mobile data too.
        ShadowToast.reset();
        settings.findPreference("sync_send").performClick();
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals("Подключение по WIFI не доступно!", ShadowToast.getTextOfLatestToast());

        settings.findPreference("sync_auto").performClick();
        assertTrue(WorkManager.getInstance(activity).getWorkInfosForUniqueWork(AutoUpdateManager.WORK_NAME).get()
                .stream().allMatch(w -> w.getState() == WorkInfo.State.CANCELLED));
    }

    /** Which copy is newer: a size difference sends and gets; otherwise the Drive time against the time recorded for the local file. */
    @Test
    public void newerCopyBySizeThenRecordedTime() throws Exception {
        GFile.sp = activity.getSharedPreferences(GFile.LASTMODIFIED, 0);
        java.io.File local = new java.io.File(activity.getFilesDir(), "copy.xml");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("12345".getBytes(StandardCharsets.UTF_8));
        }
        long localTime = local.lastModified();
        File drive = new File().setSize(6L).setModifiedTime(new DateTime(localTime - 1000));
        assertTrue(GFile.compareBySizeModifiedTime(drive, local) < 0);   // send uploads
        assertTrue(GFile.compareBySizeModifiedTime1(drive, local) > 0);  // get downloads
        drive.setSize(5L);
        assertTrue(GFile.compareBySizeModifiedTime1(drive, local) < 0);  // local is newer: get keeps it
        drive.setModifiedTime(new DateTime(localTime + 60000));
        assertTrue(GFile.compareBySizeModifiedTime1(drive, local) > 0);  // Drive is newer: get takes it
        assertTrue(GFile.compareBySizeModifiedTime(drive, local) > 0);   // ... and send leaves it
        GFile.setLastModifiedTime(local, localTime + 60000);             // as after that download
        assertEquals(0, GFile.compareBySizeModifiedTime1(drive, local));
        assertEquals(0, GFile.compareBySizeModifiedTime(drive, local));
    }

    private void signIn(PreferencesFragment settings, String email) throws Exception {
        settings.findPreference("sync_enable").performClick();
        chooseAccount(email);
        assertTrue(prefs.getBoolean("sync_enable", false));
    }

    /**
     * Plays Google Play services' account chooser, which the real SignInHubActivity starts: the user
     * picks the account with this e-mail, or cancels (null). The hub's answer goes back to the app.
     */
    private void chooseAccount(String email) throws Exception {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", signIn);
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(hub).getNextStartedActivityForResult();
        if (email == null) {
            shadowOf(hub).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        } else {
            GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(new Account(email, "com.google"),
                    new Scope(GFile.MY_SCOPE));
            Constructor<SignInAccount> picked = SignInAccount.class.getDeclaredConstructor(String.class,
                    GoogleSignInAccount.class, String.class);
            picked.setAccessible(true);
            shadowOf(hub).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putExtra("signInAccount", picked.newInstance(email, account, "id-" + email)));
        }
        AppHost.settle(hub::isFinishing, 8000);
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppHost.settle(() -> false, 300);
    }

    /** The enqueued periodic sync. */
    private WorkSpec scheduled() throws Exception {
        for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosForUniqueWork(AutoUpdateManager.WORK_NAME).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                return WorkManagerImpl.getInstance(activity).getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString());
            }
        }
        throw new AssertionError("no sync scheduled");
    }

    /** Names in the account's AudioBookNewSync folder on Drive, read as another device would. */
    private static List<String> syncFolder(String email) {
        List<String> names = new ArrayList<>();
        try {
            Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                    r -> r.getHeaders().setAuthorization("Bearer token-" + email)).setApplicationName("other device").build();
            for (File folder : drive.files().list().setQ("name = 'AudioBookNewSync' and trashed = false").execute().getFiles()) {
                for (File f : drive.files().list().setQ("'" + folder.getId() + "' in parents").execute().getFiles()) {
                    names.add(f.getName());
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        names.sort(null);
        return names;
    }
}
