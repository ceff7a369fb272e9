/*
 * Declares what Android's key/value backup saves for the app: the default shared preferences file
 * under key "prefs" and the realm file "read_list_news.realm" under key "realm". requestBackup is
 * the static entry point other code calls after changing data so the system schedules a backup
 * pass.
 */
package online.calvinix.app.service;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

public class BackupAgent extends BackupAgentHelper {

    public static void requestBackup(Context context) {
        try {
            // dataChanged only tells the system that a backup is due; the backup itself runs
            // later, and any exception is swallowed so callers never fail because of it.
            BackupManager b = new BackupManager(context);
            b.dataChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {

        SharedPreferencesBackupHelper helper;

        // android N(24) or greater provides the default preferences file name directly,
        // otherwise it is built from the package name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            helper = new SharedPreferencesBackupHelper(this, PreferenceManager.getDefaultSharedPreferencesName(this));
            addHelper("prefs", helper);

        } else {
            helper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
            addHelper("prefs", helper);
        }

        try {
            // FileBackupHelper resolves this name against the app's files directory, so the realm
            // file must live there to be included.
            FileBackupHelper helper2 = new FileBackupHelper(this, "read_list_news.realm");
            addHelper("realm", helper2);
        } catch (Exception ignored) {
        }
    }
}
