package online.calvinix.app.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.RequestManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import java.util.ArrayList;
import online.calvinix.app.R;
import online.calvinix.app.adapter.SongAdapter;
import online.calvinix.app.adapter.SpinAdapter;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.Feed;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Serial;
import online.calvinix.app.model.Song;
import online.calvinix.app.model.book;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import online.calvinix.app.service.BackupAgent;

/**
 * Player screen for one book. It fills the playlist spinner, series list and book details, and it
 * receives playback progress and playlist events.
 */
public class AudioPlayerTestNew extends Fragment
    implements ProgressListener, PlaylistListener<MediaItem> {


    public AppCompatSpinner listSeria, SpinnerPlaylist;
    public RealmConfiguration myConfig;
    public Boolean donthrefcycly;
    public SharedPreferences sPref;
    public ImageButton opisani;
    public RequestManager glide;
    public TextView numberProgressBar;
    public TextView bookDeklam1,
        bookAutor1, boookRazdel, timefull;
    public FragmentManager fragmentManager;
    public RelativeLayout gifImageView;
    public FragmentActivity content;
    public Boolean bookSeria;
    public TextView subtitleTextView;
    public AlertDialog.Builder dialogBuilder;
    public PlaylistManager playlistManager;
    public AlertDialog b;
    public ImageView artworkView;
    public ArrayList<String> arrayHrev, arrayTitle;
    public RealmList<Serial> serials;
    public RealmList<Playsong> playsongs;
    public RealmList<Feed> feeds;
    public String bookFolder, newTitle, oldTitle, bookFolderTemp, error, http, title, autor, autor2, deklamator, deklamator2,
        autorUrl, deklamatorUrl, kratkoe, cikle, auto2rUrl, deklamator2Url, urlCikle, urlImage, razdel, urlRazdel, size, id, plus, fulltextimetplay, minus;
    public boolean clikplayelist;
    public int selectedPosition;
    public ArrayList<Song> songList;

    /**
     * Task whose result step updates the player screen. It reads and writes the fragment's fields
     * directly, so the fields must be filled before it runs.
     */
    public class AsyncTaskHe extends AsyncTask<Void, Void, String> {

        /**
         * Message shown when no songs are present. When it is empty, the generic "playlist not
         * loaded" toast is shown instead.
         */
        public String delebook = "";


        @Override
        public void onPostExecute(final String strFromDoInBg) {
            // A non-empty error suppresses the no-mp3 toast below, but the rest of the screen is
            // still filled in.
            if (!TextUtils.isEmpty(error)) {
                Toast toast = Toast.makeText(content,
                    error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    // getView can return null on newer Android versions. The surrounding catch
                    // then lets the toast show without the red styling.
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View ve = toast.getView();
                    if (v != null && ve != null) {
                        v.setTextColor(Color.WHITE);
                        // setTextAlignment is only available from API 17.
                        if (Build.VERSION.SDK_INT >= 17) {
                            try {
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                        }
                        ve.setBackgroundColor(Color.RED);
                    }
                } catch (Exception exc) {
                }
                toast.show();
            } else {
                try {
                    if (playsongs == null || playsongs.size() == 0) {
                        if (content != null) {
                            // This overwrites the error field. A later run of this method on the
                            // same fragment therefore takes the first branch and shows this text
                            // as an error.
                            error = content.getResources().getString(R.string.no_mp3);
                        }
                        Toast toast = Toast.makeText(content,
                            error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View ve = toast.getView();
                            if (v != null && ve != null) {
                                v.setTextColor(Color.WHITE);
                                if (Build.VERSION.SDK_INT >= 17) {
                                    try {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    } catch (Exception ignored) {
                                    }
                                }
                                ve.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception exc) {
                        }
                        toast.show();
                    }
                } catch (Exception ignored) {
                }
            }

            // Everything up to the backup request needs a live activity. Only the loading views
            // are hidden when content is null.
            if (content != null) {
                if (id != null && !id.isEmpty()) {
                    // A non-empty id wins as the folder key. Otherwise the last path segment of
                    // http is used, for example "a/b/kniga" gives "kniga". If http ends with "/",
                    // the segment is empty and the whole http string is used.
                    bookFolder = id;

                } else {
                    if (http != null && !http.isEmpty()) {
                        String title22 = http;
                        String nameFls = "";
                        if (title22 != null) {
                            try {
                                nameFls = title22.substring(title22.lastIndexOf("/") + 1);
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(nameFls)) {
                                bookFolder = nameFls.trim();
                            } else if (!TextUtils.isEmpty(title22)) {
                                bookFolder = title22;
                            }
                        }
                    }
                }


                try {
                    if (songList != null && songList.size() > 0) {
                        try {
                            // selectedPosition here is still the value from before the restore
                            // from preferences further down.
                            subtitleTextView.setText(songList.get(0).getTitle()
                                + " (" + selectedPosition
                                + " из " + songList.size() + ")");
                        } catch (Exception ignored) {
                        }
                        final ArrayList<String> songs = new ArrayList<>();

                        for (Song song : songList) {

                            // A zero or negative duration means the length is unknown, so only the
                            // title is listed.
                            if (song.getDuration() > 0) {


                                StringBuilder songName = new StringBuilder(song.getTitle());
                                String mediaDuration = "";
                                try {
                                    // Duration is treated as seconds and formatMs takes
                                    // milliseconds, so 125 becomes 125000. A formatting failure
                                    // leaves the title without a time.
                                    mediaDuration = formatMs(song.getDuration() * 1000);
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(mediaDuration)) {
                                    songName.append(" (")
                                        .append(mediaDuration)
                                        .append(")");
                                }
                                songs.add(songName.toString());
                            } else {
                                songs.add(song.getTitle());
                            }

                        }
                        // The playlist spinner is only set up when there is at least one entry.
                        if (songs.size() > 0) {
                            final SpinAdapter spinAdapter = new SpinAdapter(content, songs);

                            SpinnerPlaylist.setAdapter(spinAdapter);
                            try {
                                SpinnerPlaylist.setPrompt("Плейлист: " + title);
                            } catch (Exception ignored) {
                            }
                            // устанавливаем слушатель, вызываемый при выборе значения в списке
                            SpinnerPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view,
                                                           int position,
                                                           long rowId) {

                                    try {
                                        // Only a selection made while clikplayelist is set starts
                                        // playback. The flag is cleared after every selection, so
                                        // selections made from code, like the restore below, only
                                        // record the position.
                                        if (clikplayelist) {
                                            if (selectedPosition != position) {
                                                if (playlistManager != null) {
                                                    // получаем выбранный объект
                                                    try {
                                                        selectedPosition = position;
                                                        // Playback only starts when oldTitle matches
                                                        // newTitle. Otherwise the new position is just
                                                        // stored. A null oldTitle throws, and the inner
                                                        // catch skips playback.
                                                        if (oldTitle.equals(newTitle)) {
                                                            if (playlistManager.getCurrentItem() != null) {
                                                                // A current item already exists, so playback starts
                                                                // again at the chosen position.
                                                                startPlayback(true);
                                                            } else {
                                                                playlistManager.getCurrentItem();
                                                                if (songList.size() > 0) {
                                                                    // No current item yet, so the manager is set up from
                                                                    // songList first. Its result is passed to
                                                                    // startPlayback.
                                                                    boolean zastavka = setupPlaylistManager();
                                                                    startPlayback(zastavka);
                                                                } else {
                                                                    Toast toast = Toast.makeText(content,
                                                                        "Плейлист не загружен!", Toast.LENGTH_LONG);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    try {
                                                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                                                        View ve = toast.getView();
                                                                        if (v != null && ve != null) {
                                                                            v.setTextColor(Color.WHITE);
                                                                            if (Build.VERSION.SDK_INT >= 17) {
                                                                                try {
                                                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                                                } catch (Exception ignored) {
                                                                                }
                                                                            }
                                                                            ve.setBackgroundColor(Color.RED);
                                                                        }
                                                                    } catch (Exception exc) {
                                                                    }
                                                                    toast.show();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception ignored) {
                                                    }


                                                }
                                            }
                                        }

                                    } catch (Exception ignored) {
                                    }
                                    // Runs on every selection, including ignored ones, so the next
                                    // programmatic selection does not trigger playback.
                                    clikplayelist = false;
                                    selectedPosition = position;


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
                // The series list appears only when both titles and links are present and
                // donthrefcycly is true. Unboxing a null donthrefcycly would throw here, outside
                // any catch.
                if (arrayTitle.size() > 0 && arrayHrev.size() > 0) {
                    if (donthrefcycly) {
                        if (listSeria.getVisibility() == View.GONE) {
                            listSeria.setVisibility(View.VISIBLE);
                        }

                        SongAdapter songAdapter = new SongAdapter
                            (http, fragmentManager, content, arrayTitle, arrayHrev);
                        listSeria.setAdapter(songAdapter);
                    }
                }
                if (content != null) {
                    if (!TextUtils.isEmpty(bookFolder)) {
                        if (TextUtils.isEmpty(bookFolderTemp)) {
                            // bookFolderTemp is the trimmed folder plus a trailing newline. It is
                            // used as a second form of the key for preferences and the reading
                            // list. It is only set while empty, so the first value stays.
                            bookFolderTemp = bookFolder.trim() + "\n";
                        }
                    }
                    // The saved track index is looked up under bookFolder + "_songList", then
                    // under bookFolderTemp + "_songList", and falls back to 0.
                    if (sPref != null && sPref.contains(bookFolder + "_songList")) {
                        selectedPosition = sPref.getInt(bookFolder + "_songList", 0);
                    } else {
                        if (sPref != null && sPref.contains(bookFolderTemp + "_songList")) {
                            selectedPosition = sPref.getInt(bookFolderTemp + "_songList", 0);
                        } else {
                            selectedPosition = 0;
                        }
                    }


                    if (SpinnerPlaylist != null && !songList.isEmpty()) {
                        try {
                            // Setting the selection fires onItemSelected. Whether this starts
                            // playback depends on clikplayelist at that moment.
                            SpinnerPlaylist.setSelection(selectedPosition);
                        } catch (Exception ignored) {
                        }
                    }

                    // Author, narrator and cover are only filled in when bookSeria is true.
                    // Unboxing a null value throws here.
                    if (bookSeria) {

                        if (deklamator != null && !deklamator.isEmpty() && deklamatorUrl != null && !deklamatorUrl.isEmpty()) {
                            bookDeklam1.setVisibility(View.VISIBLE);
                            bookDeklam1.setText(deklamator);
                            // A new detailFragment and Bundle are built on every tap.
                            bookDeklam1.setOnClickListener(v -> {
                                Fragment detailnews = new detailFragment();
                                Bundle args = new Bundle();
                                args.putString("href", deklamatorUrl);
                                args.putString("title", deklamator);
                                args.putString("razdel", razdel);
                                detailnews.setArguments(args);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_first, detailnews, "detailnew")
                                    .addToBackStack("detail")
                                    .commitAllowingStateLoss();
                            });
                        } else {
                            bookDeklam1.setVisibility(View.GONE);
                        }
                        if (autor != null && !autor.isEmpty() && autorUrl != null && !autorUrl.isEmpty()) {
                            // Unlike the narrator handler, one detailFragment and one Bundle are
                            // created here and reused for every tap on the author. The
                            // single-element arrays let the lambda reach them.
                            final Fragment[] detailnews = {new detailFragment()};
                            final Bundle[] args = {new Bundle()};
                            bookAutor1.setVisibility(View.VISIBLE);
                            bookAutor1.setText(autor);
                            bookAutor1.setOnClickListener(v -> {
                                args[0].putString("href", autorUrl);
                                args[0].putString("title", autor);
                                args[0].putString("razdel", razdel);
                                detailnews[0].setArguments(args[0]);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_first, detailnews[0], "detailnew")
                                    .addToBackStack("detail")
                                    .commitAllowingStateLoss();
                            });
                        } else {
                            bookAutor1.setVisibility(View.GONE);
                        }
                        if (urlImage != null && !urlImage.isEmpty()) {
                            try {
                                // If the cover fails to load, default_album_art is shown instead.
                                glide
                                    .load(urlImage)
                                    .error(R.drawable.default_album_art)
                                    .into(artworkView);

                            } catch (Exception anEx) {
                            }

                        }
                    }

                    //boookRazdel

                    if (!TextUtils.isEmpty(razdel)) {
                        // A category containing "#" is not shown and gets no click handler.
                        if (!razdel.contains("#")) {
                            boookRazdel.setText(razdel);
                            if (!TextUtils.isEmpty(urlRazdel)) {
                                boookRazdel.setOnClickListener(v -> {
                                    if (!razdel.isEmpty()) {
                                        Fragment detailnews = new detailFragment();
                                        Bundle args = new Bundle();
                                        args.putString("href", urlRazdel);
                                        args.putString("title", razdel);
                                        args.putString("razdel", razdel);
                                        detailnews.setArguments(args);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_first, detailnews, "detailnew")
                                            .addToBackStack("detail")
                                            .commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    }
                    // timefull keeps its previous text when the play time is empty.
                    if (fulltextimetplay != null && !fulltextimetplay.isEmpty()) {
                        timefull.setText(fulltextimetplay);
                    }

                    if (!TextUtils.isEmpty(bookFolder)) {
                        if (TextUtils.isEmpty(bookFolderTemp)) {
                            bookFolderTemp = bookFolder.trim() + "\n";
                        }
                    }
                    try {
                        // The reading-list save is skipped when there are no songs or no
                        // preferences, or when either "_reading" key already exists, meaning the
                        // book was saved before. A toast is shown only for the no-songs case.
                        if (playsongs == null || playsongs.size() <= 0
                            || sPref == null
                            || sPref.contains(bookFolder + "_reading")
                            || sPref.contains(bookFolderTemp + "_reading")) {
                            if (playsongs == null || playsongs.isEmpty()) {
                                if (!TextUtils.isEmpty(delebook)) {
                                    Toast toast = Toast.makeText(content,
                                        delebook, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                        View ve = toast.getView();
                                        if (v != null && ve != null) {
                                            v.setTextColor(Color.WHITE);
                                            if (Build.VERSION.SDK_INT >= 17) {
                                                try {
                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            ve.setBackgroundColor(Color.RED);
                                        }
                                    } catch (Exception exc) {
                                    }
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(content,
                                        "Плейлист не загружен!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                        View ve = toast.getView();
                                        if (v != null && ve != null) {
                                            v.setTextColor(Color.WHITE);
                                            if (Build.VERSION.SDK_INT >= 17) {
                                                try {
                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            ve.setBackgroundColor(Color.RED);
                                        }
                                    } catch (Exception exc) {
                                    }
                                    toast.show();
                                }
                            }
                        } else {
                            // Stores the book in the reading list unless it is already there
                            try {
                                // Building the configuration can fail before Realm has been
                                // initialised. In that case Realm.init is called with content and
                                // the build is tried once more.
                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            }
                            catch (Exception e){
                                try{
                                    Realm.init(content);
                                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                }
                                catch (Exception ignored){}
                            }
                            try {
                                Realm realm = Realm.getInstance(myConfig);
                                // The write runs asynchronously. The success callback marks the
                                // book as read-listed, and the error callback removes the mark so
                                // a later run tries again.
                                realm.executeTransactionAsync(realm1 -> {
                                    // isEmpty is true only when the database holds no objects at
                                    // all. Then no duplicate can exist and the book is created
                                    // without a lookup.
                                    if (!realm1.isEmpty()) {
                                        // Without an id, the trimmed folder is stored as the
                                        // book's id.
                                        if(TextUtils.isEmpty(id)){
                                            id=bookFolder.trim();
                                        }
                                        if(!TextUtils.isEmpty(bookFolder)){
                                            if (TextUtils.isEmpty(bookFolderTemp)) {
                                                    bookFolderTemp = bookFolder.trim() + "\n";
                                            }
                                        }
                                        // Matches either key form, so a book saved under the
                                        // newline-suffixed key is not added a second time.
                                        RealmResults<book> testPlaylist = realm1.where(book.class).equalTo("id", id).or().equalTo("id", bookFolderTemp).findAll();
                                        // A new book is created only when neither form of the id
                                        // is found.
                                        if(testPlaylist.size()==0){
                                            book booklist = realm1.createObject(book.class);
                                            booklist.setId(id);
                                            booklist.getSerilas().addAll(serials);
                                            booklist.getRealmList().addAll(playsongs);
                                            booklist.getFeeds().addAll(feeds);
                                            booklist.setTitleBook(title);
                                            booklist.setCategoryBook(razdel);
                                            booklist.setCountMinus(minus);
                                            booklist.setCikle(cikle);
                                            booklist.setUrlCikle(urlCikle);
                                            booklist.setUrlCategoryBook(urlRazdel);
                                            booklist.setCountPlus(plus);
                                            booklist.setTime(fulltextimetplay);
                                            booklist.setAutor1Href(autorUrl);
                                            booklist.setAutor2Href(auto2rUrl);
                                            booklist.setDeklamator1Href(deklamatorUrl);
                                            booklist.setDeklamator2Href(deklamator2Url);
                                            booklist.setUrlBook(http);
                                            booklist.setUrlImage(urlImage);
                                            booklist.setAutor1(autor);
                                            booklist.setAutor2(autor2);
                                            booklist.setDeklamator1(deklamator);
                                            booklist.setDeklamator2(deklamator2);
                                            booklist.setKratkoeOpisanie(kratkoe);
                                            booklist.setSize(size);

                                        }
                                     }
                                     else
                                     {
                                        book booklist = realm1.createObject(book.class);
                                        booklist.setId(id);
                                        booklist.getSerilas().addAll(serials);
                                        booklist.getRealmList().addAll(playsongs);
                                        booklist.getFeeds().addAll(feeds);
                                        booklist.setTitleBook(title);
                                        booklist.setCategoryBook(razdel);
                                        booklist.setCountMinus(minus);
                                        booklist.setCikle(cikle);
                                        booklist.setUrlCikle(urlCikle);
                                        booklist.setUrlCategoryBook(urlRazdel);
                                        booklist.setCountPlus(plus);
                                        booklist.setTime(fulltextimetplay);
                                        booklist.setAutor1Href(autorUrl);
                                        booklist.setAutor2Href(auto2rUrl);
                                        booklist.setDeklamator1Href(deklamatorUrl);
                                        booklist.setDeklamator2Href(deklamator2Url);
                                        booklist.setUrlBook(http);
                                        booklist.setUrlImage(urlImage);
                                        booklist.setAutor1(autor);
                                        booklist.setAutor2(autor2);
                                        booklist.setDeklamator1(deklamator);
                                        booklist.setDeklamator2(deklamator2);
                                        booklist.setKratkoeOpisanie(kratkoe);
                                        booklist.setSize(size);
                                    }
                                }, () -> {
                                    try{
                                        // The mark is written under bookFolder only. The check
                                        // above also accepts the bookFolderTemp form.
                                        sPref.edit().putInt(bookFolder+"_reading", 1).apply();
                                    }
                                    catch (Exception ignored){}
                                }, error -> {
                                    try{
                                        sPref.edit().remove(bookFolder+"_reading").apply();
                                    }
                                    catch (Exception ignored){}
                                });
                                // This close happens right after the transaction is queued, not
                                // after it finishes.
                                if (!realm.isClosed()) {
                                    realm.close();
                                }
                            } catch (Exception e) {
                                // If queuing the transaction throws, the mark is removed so a
                                // later run retries the save.
                                try {
                                    sPref.edit().remove(bookFolder + "_reading").apply();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }


                // The description button only gets a handler when there is a short description.
                // Otherwise a tap does nothing here.
                if (kratkoe != null && !kratkoe.isEmpty()) {
                    try {
                        opisani.setOnClickListener(v -> {
                            dialogBuilder = new AlertDialog.Builder(content);
                            LayoutInflater inflater = (LayoutInflater) content.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            if (inflater != null) {
                                View dialogView = inflater.inflate(R.layout.opisanie_dialog_spisok, null);
                                TextView simpleview = dialogView.findViewById(R.id.textViewopisa_new);
                                simpleview.setText(kratkoe);
                                dialogBuilder.setView(dialogView);
                                b = dialogBuilder.create();
                                b.show();
                                // Tapping the description text closes the dialog.
                                simpleview.setOnClickListener(v1 -> {
                                    if (b != null) {
                                        b.dismiss();
                                    }
                                });
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }

                try {
                    // A backup is requested after the reading-list save has been queued. Any
                    // failure is ignored.
                    BackupAgent.requestBackup(content);
                } catch (Exception ignored) {
                }
            }
            // The loading views are hidden on every run, even when content is null.
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }

        }
    }

}
