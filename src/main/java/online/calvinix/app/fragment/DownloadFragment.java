/*
 * Shows a dialog that lists a set of songs. Each row shows that song's download state from the
 * application's DownloadTracker and toggles its download on click, and two buttons queue or remove
 * the whole list. setData supplies the title, size text and songs before the view is built;
 * onCreateView then gets the preferences and the tracker from the activity and fills the adapter.
 * While the fragment is started it is a tracker listener: each change redraws the rows and starts
 * a timer that keeps redrawing every three seconds. A song can be tracked under its book URL or
 * under a link built from its id, so every path checks both.
 */
package online.calvinix.app.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import online.calvinix.app.MainApp;
import online.calvinix.app.R;
import online.calvinix.app.helper.DownloadTracker;
import online.calvinix.app.model.Song;
import online.calvinix.app.utils.Apps;

/**
 * State is held in public fields that setData and onCreateView fill. The inner adapter and task
 * classes are non-static and read these fields from the enclosing fragment instance.
 */
public class DownloadFragment extends DialogFragment implements DownloadTracker.Listener{
    /**
     * Size text for the header, set from setData's duration argument. The header line is skipped
     * when it is null or empty.
     */
    public String size;
    /**
     * Book title used as the prefix of the labels that onSampleDownloadButtonClicked gives
     * downloads, e.g. the title followed by "(3 из 10)".
     */
    public String title;
    /**
     * A copy of the list given to setData. The adapter later holds this same list object, and both
     * bulk tasks iterate it.
     */
    public ArrayList<Song> songList;
    public RecylerAdapterDownload sampleAdapter;
    /**
     * Activity captured in onCreateView and used for Toasts, ProgressDialogs and the Wi-Fi check.
     * It is null if the fragment had no activity at that point.
     */
    public FragmentActivity content;
    public DownloadTracker downloadTracker;
    public SharedPreferences sPref;
    /**
     * Refresh timer started by onDownloadsChanged. A non-null value means one is running, so a
     * second one is not started.
     */
    public CountDownTimer countDownTimer = null;

    /**
     * Formats with powers of 1000, where exp is the floor of the log base 1000 and picks the
     * prefix letter. For 1500 bytes the log gives about 1.06, so exp is 1 and the result is "1.5
     * kB"; 2500000 gives exp 2 and "2.5 MB". Below 1000 the raw count is returned. String.format
     * uses the default locale, so the decimal separator may be a comma.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1000) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = ("kMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    /**
     * Starts or toggles one song's download. It prefers the id-based link when the id is positive
     * and falls back to the book URL otherwise. The label is the book title plus the song's number
     * and the list size. The all flag is passed unchanged to toggleDownload; it is true from the
     * bulk task and false from row clicks.
     */
    private void onSampleDownloadButtonClicked(Boolean all, Song song) {
        // A failure reading the URL or the id leaves the empty string or 0, so a song whose id
        // reads as 0 goes through the parsed book URL.
        String url = ""; try { url = song.getUrlBook();} catch (Exception ignored) {}
        Uri uri = Uri.parse(url);
        long id = 0; try { id = song.getId();} catch (Exception ignored) {}
        Uri uri2 = null; if(id > 0) uri2 = Uri.parse("https://izib.uk/getfile" + id + ".mp3");
        if (uri2 != null)
            downloadTracker.toggleDownload(all, title + "(" + song.getNumberBook() + " из " + songList.size() + ")", uri2, "mp3");
        else
            downloadTracker.toggleDownload(all, title + "(" + song.getNumberBook() + " из " + songList.size() + ")", uri, "mp3");
    }

    /**
     * Handles a row click when the row's bound state is not 1, and reads states fresh from the
     * tracker. Book URL in state 2 or 4 toggles that URL. State 3 calls toggleDownload2 with both
     * URIs when there is an id link, and otherwise toggles the book URL. In any other case the id
     * link is toggled unless it is in state 1. Example: a row bound to its id link in state 2 has
     * its book URL in state 1, so the last branch toggles the id link.
     */
    private void onSampleDownloadButtonClicked1(Song song) {
        if (downloadTracker != null) {
            String url = ""; try { url = song.getUrlBook();} catch (Exception ignored) {}
            Uri uri = Uri.parse(url);
            int state = downloadTracker.isDownloaded(uri);
            long id = 0; try { id = song.getId();} catch (Exception ignored) {}
            Uri uri2 = null; if(id > 0) uri2 = Uri.parse("https://izib.uk/getfile" + id + ".mp3");
            if (state == 2 || state == 4) {
                downloadTracker.toggleDownload(false, song.getTitle(), uri, "mp3");
            } else if (state == 3 && uri2 != null) {//error
                downloadTracker.toggleDownload2(uri, uri2);
            } else if (state == 3) {//error
                downloadTracker.toggleDownload(false, song.getTitle(), uri, "mp3");
            } else if (uri2 != null && downloadTracker.isDownloaded(uri2) != 1) {//download
                downloadTracker.toggleDownload(false, song.getTitle(), uri2, "mp3");
            }
        }
    }

    /**
     * Must run after setData for the rows and the header to show, since songList and size are read
     * only here. If the activity is null, sPref and downloadTracker stay null, and the button
     * handlers check both for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadialog, container, false);
        content = getActivity();
        if(content!=null) {
            sPref = PreferenceManager.getDefaultSharedPreferences(content);
            downloadTracker = ((MainApp) content.getApplication()).getDownloadTracker();
        }
        sampleAdapter = new RecylerAdapterDownload();
        RecyclerView recyclerViewUser = view.findViewById(R.id.listBookDownload);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewUser.setLayoutManager(layoutManager);
        recyclerViewUser.setHasFixedSize(true);
        recyclerViewUser.setAdapter(sampleAdapter);
        TextView duration = view.findViewById(R.id.titleDownload);

        if(!TextUtils.isEmpty(size)&&duration!=null)
            duration.setText("Список для загрузки (Размер " + size + "):");

        Button buttonDownloadCancel = view.findViewById(R.id.buttonDownloadCancel);
        buttonDownloadCancel.setOnClickListener(v -> {
            try{
            dismiss();} catch (Exception ignored){}
        });
        Button buttonDownloadAll = view.findViewById(R.id.buttonDownloadAll);
        // The wifi_load preference gates queueing. When it is absent or false, the task runs at
        // once. When it is true, the task runs only if Apps.isWifiEnabled reports true for the
        // activity; otherwise a centered long Toast is shown. An empty list or a missing tracker
        // does nothing.
        buttonDownloadAll.setOnClickListener(v -> {
            if(songList!=null && songList.size()>0 && downloadTracker!=null) {
                boolean wifi = false;
                if(sPref!=null&& sPref.contains("wifi_load")){
                    wifi = sPref.getBoolean("wifi_load", false);
                }
                if(content!=null && wifi && Apps.isWifiEnabled(content)){
                    new downloadAll().execute();
                }else if(!wifi) new downloadAll().execute();
                else{
                    try{
                        Toast toast = Toast.makeText(content,
                                "Вы в настройках включили загрузка только по WIFI!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();} catch (Exception ignored){}
                }
            }
        });
        Button buttonRemoveAll = view.findViewById(R.id.buttonRemoveAll);
        // Removal has no Wi-Fi check. It only needs a non-empty list and a tracker.
        buttonRemoveAll.setOnClickListener(v -> {
            if(songList!=null && songList.size()>0 && downloadTracker!=null) {
                new removedAll().execute();
            }
        });
        // The adapter gets the songList object itself rather than a copy, so the rows and the bulk
        // tasks work on the same list.
        if (songList!=null && !songList.isEmpty()) {
            sampleAdapter.setSampleGroups(songList);
        }
        return view;
    }

    /**
     * Stops the refresh timer so its ticks no longer reach the adapter after the view is gone.
     * Resetting the field to null lets a later change event start a new timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            try{
            countDownTimer.cancel();} catch (Exception ignored){}
            countDownTimer = null;
        }
    }

    /**
     * Called by the tracker between onStart and onStop. Each call redraws every row. The first
     * non-null download also starts a 30-minute timer that ticks every 3 seconds, so progress text
     * keeps updating between tracker events.
     */
    @Override
    public void onDownloadsChanged(Download download) {
        if (sampleAdapter != null) {
            try{
            sampleAdapter.notifyDataSetChanged();} catch (Exception ignored){}
        }
        if (download != null && countDownTimer == null) {
            try{
            countDownTimer = new CountDownTimer(30 * 60 * 1000, 3 * 1000) {
            public void onFinish() { countDownTimer = null; }
            public void onTick(long millisUntilFinished) {
                // A tick while the fragment is not visible cancels the timer and clears the field,
                // so the next change event can start a fresh one.
                if (sampleAdapter!=null && isVisible()) {
                    try{
                    sampleAdapter.notifyDataSetChanged();} catch (Exception ignored){}
                } else {
                    try {if (countDownTimer != null) countDownTimer.cancel();} catch (Exception ignored){}
                    countDownTimer = null;
                }
              }
            }.start();} catch (Exception ignored){}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widens the dialog window to the full width with its height fitted to the content.
        // requireNonNull throws if there is no dialog or no window at this point.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the removal in onStop, so change events arrive only while the fragment is
        // started.
        if (downloadTracker != null)
            downloadTracker.addListener(this);
    }

    @Override
    public void onStop() {
        // Besides unregistering, stopping also dismisses the dialog, so leaving the screen closes
        // the list. Dismissal allows state loss because onStop can come after the state has been
        // saved.
        super.onStop();
        if (downloadTracker != null)
            downloadTracker.removeListener(this);
        if (sampleAdapter != null) {
            try{
            sampleAdapter.notifyDataSetChanged();} catch (Exception ignored){}
        }
        try{
        dismissAllowingStateLoss();} catch (Exception ignored){}
    }

    /**
     * Copies the incoming list, so later changes to info do not reach this fragment; a null info
     * throws here. The duration argument becomes the header's size text.
     */
    public void setData(String title, String duration, ArrayList<Song> info){
        this.title = title;
        this.size = duration;
        this.songList = new ArrayList<>(info);
    }

    /**
     * Binds each song to a row whose text and icon show its download state. The click handlers
     * capture that state at bind time, so they depend on the redraws from onDownloadsChanged and
     * its timer to stay current.
     */
    public final class RecylerAdapterDownload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Song> listItems = new ArrayList<>();

        @Override
        public int getItemCount() {
            return listItems == null ? 0 : listItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sample_list_item, viewGroup, false);
            return new UserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The whole bind sits inside one catch, so a failure part way leaves the row with
            // whatever was set before it.
            if (viewHolder instanceof UserViewHolder) {
                try {
                    UserViewHolder viewHolderItem = (UserViewHolder) viewHolder;
                    Song song = listItems.get(position);
                    String title = song.getTitle();
                    viewHolderItem.txtTitle.setText(title);
                    viewHolderItem.txtTitle.setFocusable(false);
                    viewHolderItem.txtTitle.setTag(song);
                    viewHolderItem.downloadButton.setFocusable(false);
                    viewHolderItem.downloadButton.setTag(song);
                    Uri uri = null;
                    // State defaults to 1 when there is no tracker or the book URL is empty, which
                    // lets the id-based link decide the row.
                    int state = 1;
                    if(downloadTracker!=null) {
                        String url = "";
                        try {
                            url = song.getUrlBook();
                        } catch (Exception ignored) {
                        }
                        if (!TextUtils.isEmpty(url)) {
                            uri = Uri.parse(url);
                            state = downloadTracker.isDownloaded(uri);
                        }
                    }
                    long id = 0; try { id = song.getId();} catch (Exception ignored) {}
                    Uri uri2 = null; if(id > 0) uri2 = Uri.parse("https://izib.uk/getfile" + id + ".mp3");
                    // When the book URL is not downloaded, use the state of the id-based link
                    if (state == 1 && uri2 != null) {
                        uri = uri2;
                        state = downloadTracker.isDownloaded(uri);
                    }
                    // State 4 appends the percentage from getPercentDownloaded with two decimals,
                    // e.g. 42.5 becomes "42.50", or "42,50" in some locales. If the value still
                    // equals its 0.7F starting value, the plain title stays.
                    if (state == 4 && uri != null) {
                        String percentDownloaded = "";
                        Download download = null;
                        try {
                            download = downloadTracker.getDownload(uri);
                        } catch (Exception ignored) {
                        }
                        if (download != null) {
                            float percent = 0.7F;
                            try {percent = download.getPercentDownloaded();} catch (Exception ignored){}
                            if (percent != 0.7F) {
                                try{
                                percentDownloaded = String.format("%.02f", percent);} catch (Exception ignored){}
                                if (!TextUtils.isEmpty(percentDownloaded)) {
                                    String p = title + " Загружено: " + percentDownloaded + "%";
                                    viewHolderItem.txtTitle.setText(p);
                                }
                            }
                        }
                    } else if (state == 2) {
                        String size = "";
                        Download download = null;
                        try {
                            download = downloadTracker.getDownload(uri);
                        } catch (Exception ignored) {
                        }
                        if (download != null) {
                            long contentLength = 0;
                            try {contentLength = download.contentLength;} catch (Exception ignored){}
                            if (contentLength > 0) {
                                try {
                                    size = humanReadableByteCount(contentLength);
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(size)) {
                                    String p = title + " Размер: " + size;
                                    viewHolderItem.txtTitle.setText(p);
                                }
                            }
                        }
                    }
                    // Captured so both click handlers act on the state seen at bind time. Any
                    // state other than 1 goes to onSampleDownloadButtonClicked1. State 1 starts a
                    // download after the same Wi-Fi preference check as the download-all button.
                    final int stete_download = state;
                    viewHolderItem.txtTitle.setOnClickListener(v -> {
                        if(stete_download!=1) {
                            onSampleDownloadButtonClicked1((Song) v.getTag());
                        }else {
                            boolean wifi = false;
                            if (sPref != null && sPref.contains("wifi_load")) {
                                wifi = sPref.getBoolean("wifi_load", false);
                            }
                            if (content != null && wifi && Apps.isWifiEnabled(content)) {
                                onSampleDownloadButtonClicked(false, ((Song) v.getTag()));
                            } else if (!wifi) onSampleDownloadButtonClicked(false, ((Song) v.getTag()));
                            else {
                                try {
                                    Toast toast = Toast.makeText(content,
                                            "Вы в настройках включили загрузка только по WIFI!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } catch (Exception ignored) {}
                            }
                        }
                    });
                    // Same handling as the title click, so tapping the text or the button does the
                    // same thing.
                    viewHolderItem.downloadButton.setOnClickListener( v -> {
                        if(stete_download!=1) {
                            onSampleDownloadButtonClicked1((Song) v.getTag());
                        }else {
                            boolean wifi = false;
                            if (sPref != null && sPref.contains("wifi_load")) {
                                wifi = sPref.getBoolean("wifi_load", false);
                            }
                            if (content != null && wifi && Apps.isWifiEnabled(content)) {
                                onSampleDownloadButtonClicked(false, ((Song) v.getTag()));
                            } else if (!wifi) onSampleDownloadButtonClicked(false, ((Song) v.getTag()));
                            else {
                                try {
                                    Toast toast = Toast.makeText(content,
                                            "Вы в настройках включили загрузка только по WIFI!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } catch (Exception ignored) {}
                            }
                        }
                    });
                    // Icons follow the final state. State 1, and any state not listed, keeps the
                    // download icon.
                    int img = R.drawable.ic_download_new;
                    if (state == 2) img = R.drawable.ic_action_remove_list_new;
                    else if (state == 3) img = R.drawable.ic_stat_downerr_new;
                    else if (state == 4) img = R.drawable.ic_action_loading;
                    viewHolderItem.downloadButton.setImageResource(img);
                } catch (Exception ignored){}
            }
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            public final TextView txtTitle;
            public final ImageButton downloadButton;

            /**
             * Looks up the row's views once per holder, so later binds reuse them.
             */
            public UserViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                txtTitle = itemLayoutView.findViewById(R.id.sample_title);
                downloadButton = itemLayoutView.findViewById(R.id.download_button);
            }
        }

        /**
         * Stores the given list itself rather than a copy, then redraws every row.
         */
        public void setSampleGroups(ArrayList<Song> groups) {
            listItems = groups;
            try{
            notifyDataSetChanged();} catch (Exception ignored){}
        }
    }

    /**
     * Queues downloads for the whole list. A spinner dialog opens on the main thread, the loop
     * runs on a background thread and calls onSampleDownloadButtonClicked with all set to true,
     * and each progress update names the current song. The dialog closes in onPostExecute after
     * the loop ends.
     */
    public class downloadAll extends AsyncTask<Void, String, Void> {
        public ProgressDialog progressDialog = null;

        private downloadAll() {}

        @Override
        public void onPreExecute() {
            try{
            progressDialog = new ProgressDialog(content);
                progressDialog.setTitle("Загрузка");
                progressDialog.setMessage("Загружаю...");
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();} catch (Exception ignored){}
        }

        @Override
        public Void doInBackground(Void... params) {
            // Reads the shared songList and tracker from the enclosing fragment. Closing the
            // cancelable dialog does not stop this loop.
            for (Song song : songList){
                String url = ""; try { url = song.getUrlBook();} catch (Exception ignored) {}
                    Uri uri = Uri.parse(url);
                    int state = downloadTracker.isDownloaded(uri);
                    long id = 0; try { id = song.getId();} catch (Exception ignored) {}
                    Uri uri2 = null; if(id > 0) uri2 = Uri.parse("https://izib.uk/getfile" + id + ".mp3");
                    // Songs with an id are queued only when their id link is in state 1 and the
                    // book URL is not in state 2; songs without one only when the book URL is in
                    // state 1.
                    if (uri2 != null) {
                        int state2 = downloadTracker.isDownloaded(uri2);
                        // A song with an id waits one second whether or not it is then queued. A
                        // song without an id waits only when it is queued.
                        try {Thread.sleep(1000);} catch (Exception ignored){}
                        try{publishProgress(song.getTitle());} catch (Exception ignored){}
                        if (state2 == 1 && state != 2) {
                            onSampleDownloadButtonClicked(true, song);
                        }
                    } else if (state == 1) {
                        try {Thread.sleep(1000);} catch (Exception ignored){}
                        try{publishProgress(song.getTitle());} catch (Exception ignored){}
                        onSampleDownloadButtonClicked(true, song);
                    }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            if(progressDialog!=null) {
                try{
                // values holds the single title passed to publishProgress, and Arrays.toString
                // wraps it in brackets, so the message ends with something like "[Song A]".
                progressDialog.setMessage("Загружаю " + Arrays.toString(values));} catch (Exception ignored){}
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(progressDialog!=null) {
                try{
                progressDialog.dismiss();} catch (Exception ignored){}
            }
        }
    }

    /**
     * Removes downloads for the whole list, using the same dialog and threading pattern as
     * downloadAll. Each matching URI is toggled with all set to true.
     */
    public class removedAll extends AsyncTask<Void, String, Void> {
        public ProgressDialog progressDialog = null;

        private removedAll() {}

        @Override
        public void onPreExecute() {
            try{
                progressDialog = new ProgressDialog(content);
                progressDialog.setTitle("Удаление");
                progressDialog.setMessage("Удаляю...");
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();} catch (Exception ignored){}
        }

        @Override
        public Void doInBackground(Void... params) {
            for (Song song : songList) {
                try {
                    // An exception for one song skips only that song; the loop goes on with the rest.
                    if (downloadTracker!=null) {
                        String url = ""; try { url = song.getUrlBook();} catch (Exception ignored) {}
                            Uri uri = Uri.parse(url);
                            int state = downloadTracker.isDownloaded(uri);
                            // A book URL in state 2, 3 or 4 is toggled directly. The id link is
                            // checked only when the book URL is in state 1. A song that matches
                            // neither is passed over with no pause and no progress message.
                            if (state == 3 || state == 2 || state == 4) {
                                try{Thread.sleep(1000);} catch (Exception ignored){}
                                try{publishProgress(song.getTitle());} catch (Exception ignored){}
                                downloadTracker.toggleDownload(true, song.getTitle(), uri, "mp3");
                            } else if (state == 1) {
                                long id = 0; try { id = song.getId();} catch (Exception ignored) {}
                                Uri uri2 = null;
                                if(id > 0) uri2 = Uri.parse("https://izib.uk/getfile" + id + ".mp3");
                                if (uri2 != null) {
                                    int state2 = downloadTracker.isDownloaded(uri2);
                                    if (state2 == 3 || state2 == 2 || state2 == 4) {
                                        try{Thread.sleep(1000);} catch (Exception ignored){}
                                        try{publishProgress(song.getTitle());} catch (Exception ignored){}
                                        downloadTracker.toggleDownload(true, song.getTitle(), uri2, "mp3");
                                    }
                                }
                            }
                    }
                } catch (Exception ignored) {}
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            if(progressDialog!=null) {
                try{
                // As in downloadAll, the title arrives wrapped in brackets by Arrays.toString.
                progressDialog.setMessage("Удаляю " + Arrays.toString(values));} catch (Exception ignored){}
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // Ends the spinner once every song has been visited. A failure while dismissing, such
            // as an activity that is already gone, is swallowed.
            super.onPostExecute(result);
            if(progressDialog!=null) {
                try{
                progressDialog.dismiss();} catch (Exception ignored){}
            }
        }
    }
}
