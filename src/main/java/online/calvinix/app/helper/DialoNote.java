package online.calvinix.app.helper;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.MainApp;
import online.calvinix.app.adapter.RecyclerAdapterNotes;
import online.calvinix.app.adapter.RecyclerItemNote;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;

/**
 * The player's notes (bookmarks) of the book that is playing. A note is a name, a chapter index
 * and a position in the chapter; "Добавить" stores one at the current playback position. The list
 * (RecyclerAdapterNotes) plays a note on tap and deletes it with its button.
 *
 * All notes of a book are one preference string under "bookfolder_newnotes", one note a line:
 * title + "_****_" + position ms + "_*****_" + chapter index (the form RecyclerAdapterNotes cuts
 * out when deleting). Books whose notes were saved under the folder name with a trailing newline
 * are read from there, as the player's note icon does.
 */
public class DialoNote extends DialogFragment {

    public static final String SEPARATOR_POSITION = "_****_";
    public static final String SEPARATOR_LIST = "_*****_";

    public PlaylistManager playlistManager;
    public SharedPreferences sPref;
    public String bookfolder;
    public final List<RecyclerItemNote> notes = new ArrayList<>();
    public RecyclerAdapterNotes adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        sPref = PreferenceManager.getDefaultSharedPreferences(activity);
        playlistManager = ((MainApp) activity.getApplication()).getPlaylistManager();

        MediaItem current = playlistManager == null ? null : playlistManager.getCurrentItem();
        bookfolder = current == null ? null : current.getBookFolder();
        if (!TextUtils.isEmpty(bookfolder) && !sPref.contains(bookfolder + "_newnotes")
                && sPref.contains(bookfolder.trim() + "\n" + "_newnotes")) {
            bookfolder = bookfolder.trim() + "\n";
        }
        loadNotes();

        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView header = new TextView(activity);
        header.setText("Заметки");
        header.setTextSize(20);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(header);

        final EditText name = new EditText(activity);
        name.setSingleLine(true);
        name.setHint("Название заметки");
        if (current != null && !TextUtils.isEmpty(current.getTitle())) {
            name.setText(current.getTitle());
        }
        root.addView(name, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button add = new Button(activity);
        add.setText("Добавить");
        add.setOnClickListener(v -> addNote(name.getText().toString()));
        root.addView(add, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecyclerAdapterNotes(playlistManager, notes, bookfolder, sPref);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button close = new Button(activity);
        close.setText("Закрыть");
        close.setOnClickListener(v -> dismiss());
        root.addView(close, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Reads the stored notes of the book; lines that aren't a note (e.g. left blank by a
     * deletion) are skipped.
     */
    private void loadNotes() {
        notes.clear();
        if (TextUtils.isEmpty(bookfolder)) {
            return;
        }
        String stored = sPref.getString(bookfolder + "_newnotes", "");
        if (TextUtils.isEmpty(stored)) {
            return;
        }
        for (String line : stored.split("\n")) {
            int p = line.indexOf(SEPARATOR_POSITION);
            int l = line.lastIndexOf(SEPARATOR_LIST);
            if (p < 0 || l < p + SEPARATOR_POSITION.length()) {
                continue;
            }
            try {
                long position = Long.parseLong(line.substring(p + SEPARATOR_POSITION.length(), l));
                int listposition = Integer.parseInt(line.substring(l + SEPARATOR_LIST.length()));
                notes.add(new RecyclerItemNote(line.substring(0, p), position, listposition));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Stores a note at the current chapter and playback position. An empty name becomes the
     * chapter title; line breaks are removed since they separate the notes.
     */
    private void addNote(String title) {
        MediaItem current = playlistManager == null ? null : playlistManager.getCurrentItem();
        if (current == null || playlistManager.getAudioApi() == null || TextUtils.isEmpty(bookfolder)) {
            Toast.makeText(getActivity(), "Сначала необходимо нажать плей!", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(title) || title.trim().isEmpty()) {
            title = current.getTitle() == null ? "" : current.getTitle();
        }
        title = title.replace("\n", " ").replace("\r", " ");
        long position = playlistManager.getAudioApi().getCurrentPosition();
        int listposition = playlistManager.getCurrentPosition();

        String note = title + SEPARATOR_POSITION + position + SEPARATOR_LIST + listposition;
        String stored = sPref.getString(bookfolder + "_newnotes", "");
        if (TextUtils.isEmpty(stored) || stored.trim().isEmpty()) {
            stored = note;
        } else {
            stored = stored + "\n" + note;
        }
        sPref.edit().putString(bookfolder + "_newnotes", stored).apply();

        notes.add(new RecyclerItemNote(title, position, listposition));
        if (adapter != null) {
            adapter.notifyItemInserted(notes.size() - 1);
        }
    }
}
