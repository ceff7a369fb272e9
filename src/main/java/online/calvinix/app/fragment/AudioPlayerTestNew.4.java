package online.calvinix.app.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import online.calvinix.app.utils.Apps;

/**
 * Player screen that forwards control presses to playlistManager. Most handlers act on the loaded
 * playlist only when oldTitle equals newTitle, so oldTitle must be non-null before any of them is
 * clicked, or the click throws.
 */
public class AudioPlayerTestNew extends Fragment implements  ProgressListener, PlaylistListener<MediaItem> {

    public String oldUrl;

    public boolean clikimage;

    public String newTitle;

    public String title;

    public String oldTitle;

    public Boolean clickbutton;

    public SeekBar seekBar;

    public TextView durationView;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public ImageButton playPauseButton;

    public Boolean timerOpen;
    public ImageView artworkView;

    public long currentduration;
    public int onsaveProg;


    public SharedPreferences sPref;

    public int onnsaveList;

    public String bookFolder;

    public String bookFolderTemp;

    public AlertDialog b2;

    public FragmentActivity content;

    public ImageButton button30secprew;

    public ImageButton button30secnexn;

    public ArrayList<Song> songList;

    public PlaylistManager playlistManager;

    // Notifies the book page that playback was requested
    public class send extends AsyncTask<Void, Void, Void> {

        /**
         * Resolved once for each task from content, so content must be assigned before a send is
         * created. A fresh send is needed for every request because an AsyncTask can be executed
         * only once.
         */
        public final online.calvinix.app.helper.Navigator nav;

        {
            nav = Navigator.getInstance(content);
        }

        private send() {}

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // A null http throws here, and the empty catch drops the request silently. Any
                // failure of the call itself is ignored the same way.
                AudioPlayerTestNew.this.http = AudioPlayerTestNew.this.http.trim();
                // A site-relative path such as /book/12 gets the site host prefixed, and
                // /play.ajax is then appended. An absolute http is used as given, apart from
                // trimming.
                if (AudioPlayerTestNew.this.http.startsWith("/"))
                 AudioPlayerTestNew.this.http = "https://pda.izib.uk" + AudioPlayerTestNew.this.http;

                String url =  AudioPlayerTestNew.this.http+ "/play.ajax";
                this.nav.get(url);
            } catch (Exception ex) {

            }
            return null;
        }
    }
    /**
     * Builds and shows the bug-report dialog, and does nothing when content is null. The created
     * dialog is kept in b2 so the send and close buttons can dismiss it.
     */
    private void sendEmail(){
        if (content != null) {
            try {
                AlertDialog.Builder mailbuilder = new AlertDialog.Builder(content);
                Context context = content;
                LayoutInflater mailinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (mailinflater != null) {
                    View mailview = mailinflater.inflate(R.layout.sendemail_bag_dialog_layout, null);
                    final EditText editText2 = (EditText) mailview.findViewById(R.id.editText2);



                    // If the prefix string cannot be read, the heading falls back to the bare
                    // title.
                    String subj = title;

                    final TextView textTitle = (TextView) mailview.findViewById(R.id.textViewMailTitle);
                    try {
                        String txt = content.getResources().getString(R.string.mail_bag_title);
                        subj = txt + " " + title;
                    } catch (Exception ex) {

                    }
                    try {
                        textTitle.setText(subj);
                    } catch (Exception ex) {

                    }

                    final EditText editText = (EditText) mailview.findViewById(R.id.editText);

                    Button mailsend = (Button) mailview.findViewById(R.id.mailsend);
                    try {
                        mailsend.setOnClickListener((View v) -> {

                            String mes = "";
                            try {
                                mes = editText2.getText().toString();
                            } catch (Exception ex) {

                            }

                            String em = "";
                            try {
                                em = editText.getText().toString();
                            } catch (Exception ex) {

                            }
                            // Both the message and the reply address must be non-empty. Otherwise
                            // the dialog stays open and a centered notice is shown.
                            if (!TextUtils.isEmpty(mes) && !TextUtils.isEmpty(em)) {

                                String windtitle = "";

                                String tit = windtitle;


                                try {
                                    // The report subject carries bookFolder so the book can be
                                    // identified.
                                    tit = title + "  айди книги: " + bookFolder;
                                } catch (Exception ex) {

                                }

                                Apps.onCrashEmail(content, em, mes, tit);

                                try {
                                    if (b2 != null) b2.dismiss();
                                } catch (Exception ex) {

                                }
                            } else {
                                try {
                                    Toast toast = Toast.makeText(content,
                                            "Не все данные заполнены!",
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        // getView() can be null for text toasts on newer Android,
                                        // which makes this line throw. The catch keeps show()
                                        // below reachable, so the notice still appears, just
                                        // unstyled.
                                        TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                                        View toastView = toast.getView();
                                        if (toastMessage != null && toastView != null) {
                                            toastMessage.setTextColor(Color.WHITE);
                                            try {
                                                // setTextAlignment exists only from API 17.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                    toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                }
                                            } catch (Exception ex) {

                                            }
                                            toastView.setBackgroundColor(Color.parseColor("#3F51B5"));
                                        }
                                    } catch (Exception ex) {

                                    }
                                    toast.show();
                                } catch (Exception ex) {

                                }
                            }
                        });
                    } catch (Exception ex) {

                    }
                    Button mailclose = (Button) mailview.findViewById(R.id.mailclose);
                    try {
                        mailclose.setOnClickListener((View v) -> {
                            if (b2 != null) b2.dismiss();
                        });
                    } catch (Exception ex) {

                    }

                    mailbuilder.setView(mailview);
                    b2 = mailbuilder.create();
                    b2.show();
                }
            } catch (Exception ex) {

            }
        }
    }
    /**
     * The bar maximum is the duration cast to int, so it holds at most Integer.MAX_VALUE ms, about
     * 24.8 days. currentduration keeps the full long value.
     */
    private void setDuration(long d){
        seekBar.setMax((int) d);
        currentduration = d;
        durationView.setText(formatMs(d));
    }

    /**
     * Wires every player control. The artwork and play/pause handlers run the same sequence, so a
     * change to one must be repeated in the other.
     */
    private void setupListeners(){
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());

        previousButton.setOnClickListener(v -> {
            // Acts only when oldTitle equals newTitle and an item is loaded. Otherwise the press
            // does nothing.
            if (oldTitle.equals(newTitle)) {
                if (playlistManager!= null && playlistManager.getCurrentItem()!= null)
                    playlistManager.invokePrevious();
            }});

        // The artwork acts as a second play button only if clikimage was already true when this
        // method ran. Changing it later has no effect.
        if (clikimage) artworkView.setOnClickListener(v -> {

            // bookFolderTemp is filled once, from the trimmed folder plus a trailing newline.
            // Later presses leave it unchanged while it is non-empty.
            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp))
                bookFolderTemp = bookFolder.trim() + "\n";

            // Only the presence of the _click key is checked, so the play notification goes out at
            // most once per book while the preference survives. The stored false value is not read
            // here.
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_click")) {

                try {
                    new send().execute();
                } catch (Exception ex) {}
                try {
                    sPref.edit().putBoolean(bookFolder + "_click", false).apply();
                } catch (Exception ex) {

                }
            }
            // Seeds the song position with 1 only when none is stored, so a saved position is
            // never overwritten.
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_songPosit")){
                sPref.edit().putInt(bookFolder + "_songPosit", 1).apply();
            }
            // Any _delete entry for this book is removed when it is played.
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && sPref.contains(bookFolder + "_delete")) {
                try {
                    sPref.edit().remove(bookFolder + "_delete").apply();

                } catch (Exception ex) {

                }
            }


            // Set on every press that gets this far, even when the playlist then turns out to be
            // empty.
            clickbutton = true;
                if (songList!= null && songList.size()>0) {
                    if (sPref != null) {
                        // The last-played title and page address are stored on each press. The
                        // folder is stored only when non-empty, so an empty one never replaces the
                        // previous value.
                        sPref.edit().putString("lastreadingtitle", title).apply();
                        sPref.edit().putString("lastreadinghttp", oldUrl).apply();
                        if (bookFolder!= null && !bookFolder.isEmpty()) sPref.edit().putString("lastreadingbookfolder", bookFolder).apply();
                    }

                    if (playlistManager!= null) {
                        // With no current item, the saved list index and progress are reset to 0
                        // before a new playlist is built.
                        if (playlistManager.getCurrentItem()== null) {
                            onnsaveList = 0;
                            onsaveProg = 0;
                            if (songList.size() > 0) startPlayback(setupPlaylistManager());
                            else {
                                Toast toast = Toast.makeText(content,
                                        "Плейлист не загружен!",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                                    View toastView = toast.getView();
                                    if (toastMessage != null && toastView != null) {
                                        toastMessage.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception ex){

                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ex){

                                }
                                toast.show();
                            }
                        }
                        else
                        {
                            // timerOpen is a Boolean unboxed here, so it must be non-null once an
                            // item is loaded. The timer is paused before playback changes.
                            if (timerOpen) TimerPause();
                            // Same title with an item loaded: playback only toggles between pause
                            // and play, and the handler returns without rebuilding the playlist.
                            if (oldTitle.equals(newTitle)) {
                                if (playlistManager!= null && playlistManager.getCurrentItem()!= null) {
                                    playlistManager.invokePausePlay();
                                    return;
                                }
                            }
                            // A different title replaces the current playlist with one built from
                            // songList.
                            if (songList.size() > 0) startPlayback(setupPlaylistManager());
                            else {
                                Toast toast = Toast.makeText(content,
                                        "Плейлист не загружен!",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                                    View toastView = toast.getView();
                                    if (toastMessage != null && toastView != null) {
                                        toastMessage.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception ex){

                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ex){

                                }
                                toast.show();
                            }
                        }
                    }
                    else
                    {
                        // Unlike the no-current-item path, the saved index and progress are not
                        // reset here.
                        if (songList.size() > 0) startPlayback(setupPlaylistManager());
                        else {
                            Toast toast = Toast.makeText(content,
                                    "Плейлист не загружен!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (toastMessage != null && toastView != null) {
                                    toastMessage.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ex){

                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ex){

                            }
                            toast.show();
                        }
                    }

                }
                else {

                    // Also reached when songList is null.
                    Toast toast = Toast.makeText(content,
                            "Плейлист не загружен!",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (toastMessage != null && toastView != null) {
                            toastMessage.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ex){

                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ex){

                    }
                    toast.show();

                }

        });
        // Same sequence as the artwork handler above. Keep the two identical.
        playPauseButton.setOnClickListener(v ->
        {

            if (!TextUtils.isEmpty(bookFolder) && TextUtils.isEmpty(bookFolderTemp))
                bookFolderTemp = bookFolder.trim() + "\n";

            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_click")) {

                try {
                    new send().execute();
                } catch (Exception ex) {}
                try {
                    sPref.edit().putBoolean(bookFolder + "_click", false).apply();
                } catch (Exception ex) {

                }
            }
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && !sPref.contains(bookFolder + "_songPosit")){
                sPref.edit().putInt(bookFolder + "_songPosit", 1).apply();
            }
            if (!TextUtils.isEmpty(bookFolder) && sPref != null && sPref.contains(bookFolder + "_delete")) {
                try {
                    sPref.edit().remove(bookFolder + "_delete").apply();

                } catch (Exception ex) {

                }
            }
             clickbutton = true;

            if (songList!= null && songList.size()>0) {

                if (sPref != null) {
                    sPref.edit().putString("lastreadingtitle", title).apply();
                    sPref.edit().putString("lastreadinghttp", oldUrl).apply();
                    if (bookFolder!= null && !bookFolder.isEmpty()) sPref.edit().putString("lastreadingbookfolder", bookFolder).apply();
                }

                if (playlistManager!= null) {
                    if (playlistManager.getCurrentItem()== null) {
                        onnsaveList = 0;
                        onsaveProg = 0;
                        if (songList.size() > 0) startPlayback(setupPlaylistManager());
                        else {
                            Toast toast = Toast.makeText(content,
                                    "Плейлист не загружен!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (toastMessage != null && toastView != null) {
                                    toastMessage.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ex){

                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ex){

                            }
                            toast.show();
                        }
                    }
                    else
                    {
                        if (timerOpen) TimerPause();
                        if (oldTitle.equals(newTitle)) {
                            if (playlistManager!= null && playlistManager.getCurrentItem()!= null) {
                                playlistManager.invokePausePlay();
                                return;
                            }
                        }
                        if (songList.size() > 0) startPlayback(setupPlaylistManager());
                        else {
                            Toast toast = Toast.makeText(content,
                                    "Плейлист не загружен!",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();
                                if (toastMessage != null && toastView != null) {
                                    toastMessage.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ex){

                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ex){

                            }
                            toast.show();
                        }
                    }
                }
                else
                {
                    if (songList.size() > 0) startPlayback(setupPlaylistManager());
                    else {
                        Toast toast = Toast.makeText(content,
                                "Плейлист не загружен!",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (toastMessage != null && toastView != null) {
                                toastMessage.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ex){

                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ex){

                        }
                        toast.show();
                    }
                }

            }
            else {

                Toast toast = Toast.makeText(content,
                        "Плейлист не загружен!",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                    View toastView = toast.getView();
                    if (toastMessage != null && toastView != null) {
                        toastMessage.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        } catch (Exception ex){

                        }
                        toastView.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ex){

                }
                toast.show();

            }

        });

        try {
            // Wrapped because a null button30secprew makes this call throw. The catch lets setup
            // go on to the remaining buttons.
            button30secprew.setOnClickListener(v -> {
                // Seeks only while oldTitle equals newTitle and audio is actually playing, so
                // presses while paused are ignored.
                if (oldTitle.equals(newTitle)) {
                    if (playlistManager != null && playlistManager.getCurrentItem() != null
                            && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying())
                        playlistManager.prev30Sec();
                }
            });
        } catch (Exception e){}

        try {
            // Same conditions as the 30-second back button.
            button30secnexn.setOnClickListener(v -> {
                if (oldTitle.equals(newTitle)) {
                    if (playlistManager != null && playlistManager.getCurrentItem() != null
                            && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying())
                        playlistManager.next30Sec();
                }
            });
        } catch (Exception e){}

        // Same title rule as the previous button. It is not wrapped in a try, so a null nextButton
        // aborts setup here.
        nextButton.setOnClickListener(v -> {
            if (oldTitle.equals(newTitle)) {
                if (playlistManager!= null && playlistManager.getCurrentItem()!= null)
                    playlistManager.invokeNext();
            }});

    }


}
