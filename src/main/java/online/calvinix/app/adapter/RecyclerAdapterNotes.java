/*
 * Shows a list of saved notes; each row has the note's title, its time as formatted by formatMs,
 * and a 1-based list number. The delete button cuts the note's entry out of the string stored
 * under bookfolder + "_newnotes" and removes the row. A tap on the row moves the PlaylistManager
 * to the note's list position and plays from its stored time. The formatter and its buffer are
 * static and shared by every instance.
 */
package online.calvinix.app.adapter;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import online.calvinix.app.R;
import online.calvinix.app.manager.PlaylistManager;

public class RecyclerAdapterNotes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<RecyclerItemNote> listItems;
    public final PlaylistManager playlistManager;
    public String bookfolder;
    public SharedPreferences sharedPreferences;
    /**
     * Shared by all instances; formatMs clears it before each use, so calls must not overlap
     * across threads.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public RecyclerAdapterNotes(PlaylistManager playlistManager, List<RecyclerItemNote> items, String bookfolder, SharedPreferences sharedPreferences) {
        this.listItems = items;
        this.playlistManager = playlistManager;
        this.bookfolder = bookfolder;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;

            RecyclerItemNote item;
            try {
                item = listItems.get(position);
                String title = item.getTitle();
                userViewHolder.txtTitle.setText(title);

                // A null position is passed as -1 and shows as "--:--".
                userViewHolder.txtNumberPosition.setText(formatMs(item.getPosition() != null ? item.getPosition() : -1L));
                try {
                    // List positions are 0-based, so position 0 shows as "1".
                    userViewHolder.txtListNumber.setText(Long.toString(item.getListposition() + 1).trim());
                } catch (Exception ignored) {

                }
                // The preference is one string of concatenated entries, each title + "_****_" +
                // position + "_*****_" + listposition. This note's exact text is cut out, and the
                // key is removed once only whitespace is left. Example: "Intro", 5000 and 2 remove
                // "Intro_****_5000_*****_2".
                userViewHolder.imageButton.setOnClickListener(v -> {
                    if (sharedPreferences != null && bookfolder != null && !bookfolder.isEmpty()) {
                        if (sharedPreferences.contains(bookfolder + "_newnotes")) {
                            String newnotes = sharedPreferences.getString(bookfolder + "_newnotes", "");
                            if (newnotes != null && !newnotes.isEmpty()) {
                                newnotes = newnotes.replace(title + "_****_" + item.getPosition() + "_*****_" + item.getListposition(), "");
                                if (TextUtils.isEmpty(newnotes) || newnotes.trim().isEmpty()) {
                                    sharedPreferences.edit().remove(bookfolder + "_newnotes").apply();
                                } else {
                                    sharedPreferences.edit().putString(bookfolder + "_newnotes", newnotes).apply();
                                }
                            }
                        }
                    }
                    try {
                        // listItems must be a mutable list; if removal throws, the preference
                        // change stays but the row remains.
                        listItems.remove(position);
                    } catch (Exception ignored) {

                    }
                    try {
                        notifyItemRemoved(position);
                    } catch (Exception ignored) {

                    }
                    try {
                        // Rebinding the rows from here onward refreshes the positions their click
                        // handlers captured.
                        notifyItemRangeChanged(position, listItems.size());
                    } catch (Exception ignored) {

                    }


                });
                userViewHolder.clicliner.setOnClickListener(v -> {
                    // Ignored unless a playlist item is current and the note has a time.
                    if (playlistManager != null && playlistManager.getCurrentItem() != null && item.getPosition() != null) {
                        try {
                            playlistManager.setCurrentPosition(item.getListposition());
                        } catch (Exception ignored) {

                        }
                        // Each call is guarded on its own, so play still runs if setting the list
                        // position throws.
                        try {
                            playlistManager.play(item.getPosition(), false);
                        } catch (Exception ignored) {

                        }

                    }
                });


            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.note_item, parent, false);
        return new UserViewHolder(view);

    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public final TextView txtTitle;
        public final TextView txtNumberPosition;
        public final TextView txtListNumber;
        public final ImageButton imageButton;
        public final LinearLayout clicliner;

        public UserViewHolder(View v) {
            super(v);
            imageButton = v.findViewById(R.id.imageButton3);
            txtTitle = v.findViewById(R.id.note_item_title);
            txtNumberPosition = v.findViewById(R.id.time_number_item);
            txtListNumber = v.findViewById(R.id.listposit_number_item);
            clicliner = v.findViewById(R.id.linernoteplayer);

        }

    }


    /**
     * The modulo drops whole days. Example: 3,725,000 ms gives 1 h, 2 min, 5 s, shown as
     * "1:02:05"; 65,000 ms gives "01:05"; 90,000,000 ms (25 h) shows as "1:00:00".
     */
    public static String formatMs(long milliseconds) {
        if (milliseconds < 0) {
            return "--:--";
        }
        long seconds = (milliseconds % 60000L) / 1000L;
        long minutes = (milliseconds % 3600000L) / 60000L;
        long hours = (milliseconds % 86400000L) / 3600000L;
        try {
            formatBuilder.setLength(0);
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            }
        } catch (Exception ignored) {
        }
        // Reached when hours is 0; the builder was already cleared above, so the result holds only
        // this text.
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

}
