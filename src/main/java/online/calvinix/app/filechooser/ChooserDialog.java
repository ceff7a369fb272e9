package online.calvinix.app.filechooser;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File and folder chooser dialog. The title shows the current folder; the list holds ".." (up)
 * and the folder's entries, folders first. Tapping a folder opens it. In folder-only mode the
 * Choose button picks the current folder; otherwise tapping a file picks that file. With options
 * enabled a button creates a new folder inside the current one.
 *
 * <pre>
 * new ChooserDialog().with(activity).withFilter(true, false).withStartFile(path)
 *         .withChosenListener((path, file) -> ...).build().show();
 * </pre>
 */
public class ChooserDialog {

    /**
     * Receives the chosen path and its File.
     */
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private boolean enableOptions;
    private File current;
    private Result result;

    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * @param dirOnly     list folders only and choose a folder
     * @param allowHidden also list entries whose names start with a dot
     */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    /**
     * The folder the dialog opens in; a file opens its folder.
     */
    public ChooserDialog withStartFile(String startFile) {
        File file = new File(startFile);
        this.current = file.isDirectory() ? file : file.getParentFile();
        return this;
    }

    /**
     * Adds a button that creates a new folder in the current one.
     */
    public ChooserDialog enableOptions(boolean enable) {
        this.enableOptions = enable;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.result = listener;
        return this;
    }

    public ChooserDialog build() {
        if (current == null) {
            current = context.getFilesDir();
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                current = file;
                refresh();
            } else {
                choose(file);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(current.getAbsolutePath())
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (dirOnly) {
            builder.setPositiveButton("Выбрать", (d, which) -> choose(current));
        }
        if (enableOptions) {
            // Its click handler is replaced after show() so the dialog stays open.
            builder.setNeutralButton("Новая папка", null);
        }
        dialog = builder.create();
        if (enableOptions) {
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setOnClickListener(this::askNewFolder));
        }
        refresh();
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private void choose(File file) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result != null) {
            result.onChoosePath(file.getAbsolutePath(), file);
        }
    }

    private void askNewFolder(View button) {
        final EditText name = new EditText(context);
        name.setSingleLine(true);
        new AlertDialog.Builder(context)
                .setTitle("Новая папка")
                .setView(name)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String text = name.getText().toString().trim();
                    if (!text.isEmpty() && new File(current, text).mkdir()) {
                        current = new File(current, text);
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Reloads the list for the current folder. An unreadable folder shows only "..".
     */
    private void refresh() {
        entries.clear();
        List<String> names = new ArrayList<>();
        File parent = current.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }
        File[] files = current.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            });
            for (File file : files) {
                if (dirOnly && !file.isDirectory()) continue;
                if (!allowHidden && file.getName().startsWith(".")) continue;
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(current.getAbsolutePath());
    }
}
