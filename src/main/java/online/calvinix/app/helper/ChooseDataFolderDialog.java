package online.calvinix.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.DirectoryChooserActivity;
import online.calvinix.app.R;

/**
 * The download-folder choice: the app's own folder on every storage volume (internal memory and
 * memory cards, which need no storage permission from Android 4.4 on), the internal app memory,
 * and "another folder", which opens DirectoryChooserActivity (its answer arrives in the activity's
 * onActivityResult under request code 1). Each entry shows its path and free space; the folder in
 * use ("directorio") is checked.
 */
public class ChooseDataFolderDialog {

    /**
     * The request code DirectoryChooserActivity is started with.
     */
    public static final int REQUEST_CHOOSE_DIRECTORY = 1;

    /**
     * Receives the absolute path of the chosen folder.
     */
    public interface RunnableWithString {
        void run(String newFolder);
    }

    public static void showDialog(final Activity activity, final RunnableWithString onChosen) {
        final List<File> folders = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        File[] externalDirs = ContextCompat.getExternalFilesDirs(activity, null);
        for (int i = 0; i < externalDirs.length; i++) {
            File dir = externalDirs[i];
            if (dir == null) {
                continue;
            }
            folders.add(dir);
            labels.add(label(activity, i == 0 ? "Внутренняя память" : "Карта памяти " + i, dir));
        }
        File filesDir = activity.getFilesDir();
        folders.add(filesDir);
        labels.add(label(activity, "Память приложения", filesDir));
        labels.add("Другая папка…");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String current = prefs.getString("directorio", "");
        int checked = -1;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getAbsolutePath().equals(current)) {
                checked = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle("Папка для загрузок")
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == folders.size()) {
                        activity.startActivityForResult(new Intent(activity, DirectoryChooserActivity.class),
                                REQUEST_CHOOSE_DIRECTORY);
                        return;
                    }
                    File folder = folders.get(which);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    if (folder.isDirectory() && folder.canWrite()) {
                        onChosen.run(folder.getAbsolutePath());
                        Toast.makeText(activity, R.string.pleaserestartapp, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, R.string.onlyread, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * "name\npath\nfree: 1.2 GB"; the free space is left out when it can't be read.
     */
    private static String label(Activity activity, String name, File dir) {
        String text = name + "\n" + dir.getAbsolutePath();
        try {
            text += "\nСвободно: " + Formatter.formatFileSize(activity, StorageUtils.getFreeSpaceAvailable(dir.getAbsolutePath()));
        } catch (Exception ignored) {
        }
        return text;
    }
}
