/*
 * Resolves a folder for app data. With no base directory stored under the "directorio" preference,
 * it uses the app's external files directory. Otherwise it returns a path below the stored
 * directory, creating missing directories along the way. Returns null when a directory it tries to
 * create cannot be made.
 */
package online.calvinix.app.helper;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.File;

public class UserPreferences {

    public static File getDataFolder(String folderName, Context context) {
        String audiobookDataFolder = PreferenceManager.getDefaultSharedPreferences(context).getString("directorio", null);
        String dest = folderName;
        File ret = null;
        if (audiobookDataFolder == null) {
            ret = context.getExternalFilesDir(folderName);
        } else {
            File baseDir = new File(audiobookDataFolder);
            // mkdir creates only the last level, so a stored path whose parent is missing makes
            // the method return null.
            if (!baseDir.exists()) {
                if (!baseDir.mkdir()) {
                    return null;
                }
            }
            if (dest == null) {
                ret = baseDir;
            } else {
                File parentDir = baseDir;
                // Each leading segment is resolved below the previous one. For "a/b/c", "a" is a
                // base child, "b" is made in base/a and "c" is made in base/a/b.
                String[] dirs = dest.split("/");
                int index = 0;
                for (String dir : dirs) {
                    index++;
                    if (dirs.length > 0) {
                        if (index < dirs.length) {
                            File nextDir = new File(parentDir, dir);
                            // Creation is skipped when the parent is not writable. The walk then
                            // continues into the missing directory, so the returned File may not
                            // exist.
                            if (!nextDir.exists() && parentDir.canWrite() && !nextDir.mkdir()) return null;
                            parentDir = nextDir;
                        } else {
                            dest = dir;
                        }
                    }
                }
                ret = new File(parentDir, dest);
                if (!ret.exists()) {
                    if (parentDir.canWrite()) {
                        if (!ret.mkdir()) {
                            return null;
                        }
                    }
                }
            }
        }
        return ret;
    }
}
