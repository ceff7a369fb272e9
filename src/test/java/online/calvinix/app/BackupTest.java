package online.calvinix.app;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.service.BackupAgent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Android backup of the settings and the read list (service.BackupAgent), run as the backup host runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.NativeFileBackup.class)
public class BackupTest {

    /**
     * The native half of Android's FileBackupHelperBase (its file helpers), which Robolectric lacks:
     * a backup without earlier state writes each existing file as one entity under its key; a
     * restore writes the entity's bytes to the file.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase")
    public static class NativeFileBackup {
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (file.exists()) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    data.writeEntityHeader(keys[i], bytes.length);
                    data.writeEntityData(bytes, bytes.length);
                }
            }
        }

        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) throws IOException {
            byte[] bytes = new byte[in.size()];
            int n = 0;
            for (int r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0; ) {
                n += r;
            }
            Files.write(file.toPath(), bytes);
            return true;
        }
    }

    /** Opening a book puts it on the read list and asks for a backup; the backup restores settings and read list on a new phone. */
    @Test
    public void readListAndSettingsComeBackOnANewPhone() throws Exception {
        AppHost.prepare();
        MainActivity activity = PlayerTest.startInGenre(0);
        PlayerTest.open(activity, "Звёздный маршрут");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(AppHost.settle(() -> prefs.contains("book101_reading"), 5000));
        assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());

        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        Robolectric.setupBackupAgent(BackupAgent.class).onBackup(null, data, state(activity.getCacheDir()));
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(data)).getEntities();
        List<String> keys = new ArrayList<>();
        entities.forEach(e -> keys.add(e.key()));
        String prefsName = activity.getPackageName() + "_preferences";
        assertEquals(List.of("prefs:" + prefsName, "realm:read_list_news.realm"), keys);

        File prefsFile = activity.getSharedPreferencesPath(prefsName);
        File readList = new File(activity.getFilesDir(), "read_list_news.realm");
        byte[] savedList = Files.readAllBytes(readList.toPath());
        assertTrue(new String(savedList, StandardCharsets.UTF_8).contains("Звёздный маршрут"));
        assertTrue(prefsFile.delete() && readList.delete());

        BackupDataInputBuilder restore = BackupDataInputBuilder.newBuilder();
        entities.forEach(restore::addEntity);
        Robolectric.setupBackupAgent(BackupAgent.class).onRestore(restore.build(), 1, state(activity.getCacheDir()));
        assertArrayEquals(savedList, Files.readAllBytes(readList.toPath()));
        assertTrue(Files.readString(prefsFile.toPath()).contains("name=\"book101_reading\" value=\"1\""));
    }

    /** The state file the backup host hands the agent (left open: closing one under Robolectric needs java.io opened). */
    private static ParcelFileDescriptor state(File dir) throws IOException {
        return ParcelFileDescriptor.open(File.createTempFile("backup", ".state", dir),
                ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
