/*
 * Hosts the main screen. It keeps a drawer, a toolbar, one fragment container (fragment_first) and
 * a mini-player bar at the bottom. The container's content is swapped by drawer items, menu items,
 * search intents, the launch intent's action and the saved start-page preference. The mini bar
 * follows the shared PlaylistManager through 'MainPlayer' broadcasts and through refreshes in
 * onResume and setShowPlayer. The back stack depth decides whether the toolbar shows the drawer
 * toggle or a back arrow. Sign-in, update checks, storage and battery permissions,
 * download-service start and feed-update scheduling also begin here, and their results come back
 * through onActivityResult and onRequestPermissionsResult.
 */
package online.calvinix.app;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.ListNewBooks;
import online.calvinix.app.fragment.PreferencesFragment;
import online.calvinix.app.fragment.detailFragment;
import online.calvinix.app.fragment.listBook;
import online.calvinix.app.fragment.listdownload;
import online.calvinix.app.fragment.mainFragment;
import online.calvinix.app.fragment.searchFragment;
import online.calvinix.app.fragment.spisok_autor;
import online.calvinix.app.fragment.spisok_declam;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.helper.ThemeColors;
import online.calvinix.app.helper.Util;
import online.calvinix.app.manager.PlaylistManager;
import online.calvinix.app.model.book;
import online.calvinix.app.service.BookDownloadService;
import online.calvinix.app.service.FeedUpdateWorker;
import online.calvinix.app.service.PlayerServiceUtil;
import online.calvinix.app.utils.Apps;
import online.calvinix.app.utils.AutoUpdateManager;
import online.calvinix.app.utils.GFile;
import online.calvinix.app.viewmodel.MainActivityViewModel;

import org.jetbrains.annotations.NotNull;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Implements the navigation listener for drawer items and the back-stack listener that keeps the
 * toolbar icon matched to the fragment depth. onCreate registers both, and onDestroy removes the
 * back-stack listener again.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Request code passed to requestPermissions when storage access is missing.
     * onRequestPermissionsResult does not compare it, so every permission result that reaches this
     * activity goes through the same counting.
     */
    public static final int PERM_REQUEST_STORAGE_CODE = 77;
    /**
     * Request code for the FirebaseUI sign-in activity that startSignIn and startSignIn1 launch.
     * onActivityResult matches it to route the IdpResponse to the sign-in branch.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Theme palette built by ThemeColors from the preferences. It is static, so every instance
     * sees the latest read. setColorToBars uses index 0 for the action and navigation bars and
     * index 4 for the status bar, so the array needs at least five entries.
     */
    public static int[] colors;
    /**
     * Dark-theme value that onCreate applied before the views were inflated. onResume compares it
     * with the stored preference and restarts the app on a mismatch, because the views already
     * carry the old theme.
     */
    public static boolean darkTheme;
    public Toolbar toolbar;
    public DrawerLayout drawer;
    /**
     * True while the full player fragment is on screen: setHidelayer sets it and setShowPlayer
     * clears it. The receiver's play and pause branches check it so broadcasts do not reopen the
     * mini bar over the full player.
     */
    public boolean currentplay = false;
    /**
     * The support fragment manager, stored in onCreate. Every screen change in this class goes
     * through it into the fragment_first container.
     */
    public FragmentManager fragmentManager;
    /**
     * Default shared preferences, read first in onCreate because the theme choice depends on them.
     * Most methods still check it for null before use.
     */
    public SharedPreferences pm;
    /**
     * View model obtained in onCreate. Its isSigningIn flag outlives configuration changes and
     * stops the sign-in chooser from being shown twice while a FirebaseUI flow is open.
     */
    public MainActivityViewModel mViewModel;
    public ActionBarDrawerToggle toggle;
    /**
     * Book handed to the full player. A Realm lookup fills it on a background thread, and
     * selectHref reads it in the transaction's success callback. The mini-bar click resets it to
     * null first, so a failed lookup cannot open the previous book.
     */
    public RecyclerItem temp = null;
    /**
     * Search back-stack counter. At 0 the next search pushes a 'search' entry and raises it. Any
     * other value makes the search replace the screen in place.
     */
    public int search = 0;
    // UI references.
    public RelativeLayout relativeLayout;
    /**
     * Mini-bar title line, filled from the current item's title whenever that title is non-empty.
     */
    public TextView textView;
    /**
     * Mini-bar second line. It shows the audio API's getTit() text when that is non-empty,
     * otherwise the current item's album. When both are empty it keeps its previous text.
     */
    public TextView textViewGlava;
    /**
     * Mini-bar cover image, loaded through Glide from the current item's artwork URL.
     */
    public ImageView imageViewStation;
    /**
     * Play/pause button on the mini bar. Its icon and content description are switched together so
     * both always show the same state.
     */
    public ImageButton imageButton;
    /**
     * Artwork URL last handed to Glide. Every refresh compares the current item's URL with it, so
     * the cover is reloaded only when the URL actually changes, not on every broadcast.
     */
    public String urlimag = "";
    /**
     * Search action view captured in onCreateOptionsMenu. onNewIntent collapses and clears it
     * after a search. It stays null until the menu has been built.
     */
    public SearchView searchView;
    /**
     * Shared PlaylistManager from MainApp. onCreate fetches it, and onResume fetches it again if
     * it is still null. All mini-bar updates read its current item, its audio API and its media
     * list.
     */
    public PlaylistManager playlistManager;
    /**
     * Open dialogs, kept so their own buttons can dismiss them. d and e dismiss rateDialog,
     * sendEmail's buttons dismiss emailDialog, and SignInDialog's buttons dismiss signInDialog.
     */
    public AlertDialog rateDialog = null, emailDialog = null, signInDialog = null;
    /**
     * Support action bar as last fetched by setColorToBars, which paints its background with
     * colors[0].
     */
    public ActionBar mActBar;

    // Broadcast receiver triggered when a book is playing, paused or stopped
    public final BroadcastReceiver broadCastNewMessage = new BroadcastReceiver() {
        // Updates the mini bar from the 'status' extra of a 'MainPlayer' broadcast. Values other
        // than play, pause and stop match no case and change nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            // A broadcast without a status extra is ignored before the switch, which would
            // otherwise throw on a null string.
            if (status == null) return;
            switch (status) {
                case "play":
                    // The bar is looked up in onCreate, so a broadcast handled before it exists
                    // changes nothing.
                    if (relativeLayout != null) {
                        // 'play' shows the bar only when the audio API confirms it is playing.
                        // Otherwise the bar is hidden, so a late play event after playback has
                        // already ended does not leave a stale bar.
                        if (playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                            // The title is only replaced when the current item has a non-empty
                            // one, so an item without a title keeps the previous text.
                            if (playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getTitle())) {
                                try {
                                    textView.setText(playlistManager.getCurrentItem().getTitle());
                                } catch (Exception ignore) {
                                }
                            }
                            // Each getter is wrapped on its own, so a failure in one source, such
                            // as the album, still lets the other source fill the second line.
                            String al = "";
                            if (playlistManager.getCurrentItem() != null) {
                                try {
                                    al = playlistManager.getCurrentItem().getAlbum();
                                } catch (Exception ignore) {
                                }
                            }
                            String tt = "";
                            if (playlistManager.getAudioApi() != null) {
                                try {
                                    tt = playlistManager.getAudioApi().getTit();
                                } catch (Exception ignore) {
                                }
                            }
                            // getTit() takes precedence over the album. Example: getTit() "Chapter
                            // 3" and album "Book" shows "Chapter 3"; an empty getTit() shows
                            // "Book".
                            if (!TextUtils.isEmpty(tt)) {
                                try {
                                    textViewGlava.setText(tt);
                                } catch (Exception ignore) {
                                }
                            } else if (!TextUtils.isEmpty(al)) {
                                try {
                                    textViewGlava.setText(al);
                                } catch (Exception ignore) {
                                }
                            }
                            // Artwork, first case: urlimag is still empty, so any non-empty
                            // artwork URL is taken and loaded. An empty artwork URL leaves the
                            // placeholder or old image untouched.
                            if (TextUtils.isEmpty(urlimag)) {
                                String artworkUrl = "";
                                if (playlistManager.getCurrentItem() != null) {
                                    try {
                                        artworkUrl = playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception ignore) {
                                    }
                                }
                                if (!TextUtils.isEmpty(artworkUrl)) {
                                    urlimag = artworkUrl;
                                    try {
                                        // Glide is bound to this activity, so the request is
                                        // cleared with it. The image is decoded as a bitmap of 132
                                        // by 132 pixels with a cross-fade and the automatic disk
                                        // cache, and default_album_art is shown if loading fails.
                                        Glide.with(MainActivity.this)
                                                .asBitmap()
                                                .load(urlimag)
                                                .transition(BitmapTransitionOptions.withCrossFade())
                                                .apply(new RequestOptions()
                                                        .override(132, 132)
                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                        .error(R.drawable.default_album_art))
                                                .into(imageViewStation);
                                    } catch (Exception ignore) {
                                    }
                                }
                            } else {
                                // Artwork, second case: a URL was loaded before, and a reload
                                // happens only for a non-empty URL that differs from it. Example:
                                // urlimag "a.jpg" with current "a.jpg" does nothing, while "b.jpg"
                                // loads and becomes urlimag.
                                String url = "";
                                if (playlistManager.getCurrentItem() != null) {
                                    try {
                                        url = playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception ignore) {
                                    }
                                }
                                if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, urlimag)) {
                                    urlimag = url;
                                    try {
                                        Glide.with(MainActivity.this)
                                                .asBitmap()
                                                .load(urlimag)
                                                .transition(BitmapTransitionOptions.withCrossFade())
                                                .apply(new RequestOptions()
                                                        .override(132, 132)
                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                        .error(R.drawable.default_album_art))
                                                .into(imageViewStation);
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            // Playing state: the button shows the pause icon and pause
                            // description. The bar appears unless currentplay says the full player
                            // is open.
                            imageButton.setContentDescription("Пауза");
                            imageButton.setImageResource(R.drawable.ic_pause_circle_outline_white);
                            if (!currentplay) relativeLayout.setVisibility(View.VISIBLE);
                        } else relativeLayout.setVisibility(View.GONE);
                    }
                    break;
                // 'pause' repeats the text and artwork refresh of 'play' but does not require
                // isPlaying, and it switches the button to the play icon. The bar is hidden here
                // only when there is no PlaylistManager.
                case "pause":
                    if (relativeLayout != null) {
                        if (playlistManager != null) {
                            if (playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getTitle())) {
                                try {
                                    textView.setText(playlistManager.getCurrentItem().getTitle());
                                } catch (Exception ignore) {
                                }
                            }
                            String al = "";
                            if (playlistManager.getCurrentItem() != null) {
                                try {
                                    al = playlistManager.getCurrentItem().getAlbum();
                                } catch (Exception ignore) {
                                }
                            }
                            String tt = "";
                            if (playlistManager.getAudioApi() != null) {
                                try {
                                    tt = playlistManager.getAudioApi().getTit();
                                } catch (Exception ignore) {
                                }
                            }
                            if (!TextUtils.isEmpty(tt)) {
                                try {
                                    textViewGlava.setText(tt);
                                } catch (Exception ignore) {
                                }
                            } else if (!TextUtils.isEmpty(al)) {
                                try {
                                    textViewGlava.setText(al);
                                } catch (Exception ignore) {
                                }
                            }
                            if (TextUtils.isEmpty(urlimag)) {
                                String artworkUrl = "";
                                if (playlistManager.getCurrentItem() != null) {
                                    try {
                                        artworkUrl = playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception ignore) {
                                    }
                                }
                                if (!TextUtils.isEmpty(artworkUrl)) {
                                    urlimag = artworkUrl;
                                    try {
                                        Glide.with(MainActivity.this)
                                                .asBitmap()
                                                .load(urlimag)
                                                .transition(BitmapTransitionOptions.withCrossFade())
                                                .apply(new RequestOptions()
                                                        .override(132, 132)
                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                        .error(R.drawable.default_album_art))
                                                .into(imageViewStation);
                                    } catch (Exception ignore) {
                                    }
                                }
                            } else {
                                String url = "";
                                if (playlistManager.getCurrentItem() != null) {
                                    try {
                                        url = playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception ignore) {
                                    }
                                }
                                if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, urlimag)) {
                                    urlimag = url;
                                    try {
                                        Glide.with(MainActivity.this)
                                                .asBitmap()
                                                .load(urlimag)
                                                .transition(BitmapTransitionOptions.withCrossFade())
                                                .apply(new RequestOptions()
                                                        .override(132, 132)
                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                        .error(R.drawable.default_album_art))
                                                .into(imageViewStation);
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            // Visibility is set before the icon here, the reverse of the play
                            // branch. The result is the same because both calls happen in the same
                            // pass.
                            if (!currentplay) relativeLayout.setVisibility(View.VISIBLE);
                            imageButton.setContentDescription("Плей");
                            imageButton.setImageResource(R.drawable.ic_play_circle_outline_24px_white);
                        } else relativeLayout.setVisibility(View.GONE);
                    }
                    break;
                // 'stop' hides the bar regardless of currentplay. The next play broadcast,
                // onResume or setShowPlayer brings it back.
                case "stop":
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    // Show alert asking for confirmation to kill the app
    @Override
    public void onBackPressed() {
        // Order matters here. An open drawer is closed first. Then an empty back stack asks for
        // confirmation before leaving. Only otherwise is the top fragment popped.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if ((drawer != null) && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Confirmation dialog. Close shuts down the player service and then finishes. Hide
            // sends the user home and leaves the activity and playback running.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.titleCloseapp))
                    .setMessage(getResources().getString(R.string.closeapp))
                    .setPositiveButton(getResources().getString(R.string.close), (dialog, which) -> {
                        try {
                            // The service shutdown is attempted before finish. A failure is
                            // swallowed so the activity still closes.
                            PlayerServiceUtil.shutdownService();
                        } catch (Exception ignore) {
                        }
                        finish();
                    }).setNegativeButton(getResources().getString(R.string.hide), (dialog, which) -> {
                try {
                    // A MAIN intent with the HOME category goes to the launcher, which has the
                    // same effect as pressing Home. NEW_TASK is needed to start it from here.
                    Intent i = new Intent(Intent.ACTION_MAIN, null);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(i);
                } catch (Exception ignore) {
                }
            }).show();
        } else {
            // As the toolbar's pop does, so that the next search pushes its own entry again.
            search = 0;
            // The base class pops the top back-stack entry, which fires onBackStackChanged and so
            // re-syncs the toolbar icon.
            super.onBackPressed();
        }
    }

    // Method to inflate main activity menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, and again whenever the menu is rebuilt. menuItemChange is kept so
        // onResume can change its visibility later without the Menu.
        getMenuInflater().inflate(R.menu.main, menu);
        try {
            menuItemChange = menu.findItem(R.id.button_change);
        } catch (Exception ignore) {
        }
        // Initialize search manager to be used in creating search view
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item's action view is the support SearchView. setSearchableInfo makes
        // submitted queries arrive as ACTION_SEARCH intents for this activity's searchable
        // configuration, which onNewIntent handles.
        searchView = (SearchView) searchItem.getActionView();
        if (null != searchManager && null != searchView) {
            searchView.setContentDescription("Поиск");
            searchView.setQueryHint("Поиск");
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        try {
            // isIgnoringBatteryOptimizations needs API 23, so the battery item is only considered
            // from that level on. This code only ever makes it visible. It never hides it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (isIgnoringBatteryOptimizations()) {
                    // The item is shown when isIgnoringBatteryOptimizations returns true, which it
                    // does while the app is still under battery optimisation.
                    MenuItem settingsMenuItem = menu.findItem(R.id.baterry);
                    if (settingsMenuItem != null)
                        settingsMenuItem.setVisible(true);
                }
            }
        } catch (Exception ignore) {}
        try {
            // The rotation item follows 'button_orientation' only when that key has been stored.
            // Otherwise the visibility from the menu resource stays.
            if (menuItemChange != null && pm != null && pm.contains("button_orientation")) {
                menuItemChange.setVisible(pm.getBoolean("button_orientation", false));
            }
        } catch (Exception ignore) {}
        // Returning true makes the menu show.
        return true;
    }

    // Handles search intents
    @Override
    public void onNewIntent(Intent intent) {
        // Only ACTION_SEARCH intents with a non-empty query change the screen. Any other intent is
        // passed to super and has no further effect here.
        super.onNewIntent(intent);
        // drop intents without extras
        if (intent.getExtras() == null) {
            return;
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                try {
                    // Records the query in the recent-suggestion provider under its authority.
                    // Mode 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES and has to
                    // match the mode the provider was set up with. A failure only loses the
                    // suggestion.
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                            "online.calvinix.app.utils.MySuggestionProvider", 1);
                    suggestions.saveRecentQuery(query, null);
                } catch (Exception ignore) {
                }
                try {
                    // The new searchFragment gets the built search link under 'href' and the
                    // untouched query under 'title'.
                    Fragment fragment_new = new searchFragment();
                    final Bundle argument1 = new Bundle();
                    if (!TextUtils.isEmpty(query)) {
                        // Spaces become '+'; '%', '+', '&' and '#' are escaped so they stay in q; other
                        // characters go into the link as typed.
                        // Example: " war and peace " becomes q=war+and+peace.
                        argument1.putString("href", "https://pda.izib.uk/search?q=" + query.trim().replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("#", "%23").replaceAll(" ", "+"));
                        argument1.putString("title", query);
                        fragment_new.setArguments(argument1);
                        // The first search pushes one back stack entry named "search". Later
                        // searches replace it in place with no new entry, so a single Back leaves
                        // the whole chain of searches. Popping through the toolbar or Back resets
                        // search to 0.
                        if (search == 0) {
                            // commitAllowingStateLoss lets the transaction go through even after
                            // the state has been saved, at the risk of losing it on restore.
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment_new).addToBackStack("search").commitAllowingStateLoss();
                            search++;
                        } else
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment_new).commitNow();
                        if (searchView != null) {
                            // Collapsing and clearing the box means the next search starts from an
                            // empty field, and clearFocus takes the input focus away from it.
                            searchView.onActionViewCollapsed();
                            searchView.setQuery("", false);
                            searchView.clearFocus();
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    // Method to handle menu items
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Every case falls through to super, so the return value always comes from the base class,
        // never from the cases handled here.
        switch (item.getItemId()) {
            case R.id.report:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.google_play_title));
                builder.setMessage(getResources().getString(R.string.google_play_message));
                // Rating dialog. OK opens this package's page in the store app, and No just closes
                // the dialog.
                builder.setPositiveButton(getResources().getText(R.string.ok), (dialog, which) -> {
                    // The market scheme targets the store app. If no activity handles it, the web
                    // store page is opened instead. NO_HISTORY keeps the store out of the task
                    // history, and MULTIPLE_TASK with NEW_DOCUMENT (or CLEAR_WHEN_TASK_RESET
                    // before Lollipop) opens it separately from this task.
                    Uri uri2 = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, uri2);
                    int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                    } else {
                        //noinspection deprecation
                        flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                    }
                    intent3.addFlags(flags);
                    try {
                        startActivity(intent3);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dialog.dismiss();
                });

                builder.setNegativeButton(getResources().getText(R.string.no), (dialog, which) -> dialog.dismiss());

                builder.show();
                break;

            // Despite the menu id, this opens the battery-saving explanation dialog, not the
            // rating dialog.
            case R.id.baterry:
                showRateDialog();
                break;

            case R.id.action_settings:
                // Settings are pushed with the tag 'settings' so onActivityResult can find the
                // PreferencesFragment and turn its Drive sync switch off when sign-in fails.
                PreferencesFragment audioPlayerFragment = new PreferencesFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_first, audioPlayerFragment, "settings").addToBackStack("setting").commitAllowingStateLoss();
                break;
            case R.id.button_change:
                // Rotation can only be toggled while a current item and an audio API exist.
                // Otherwise a hint toast asks to start playback and enable is left unchanged.
                if (playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null) {
                    // enable holds only the state last requested through this menu. It is never
                    // read back from the PlaylistManager and starts false in each new instance.
                    enable = !enable;
                    try {
                        if (enable) {
                            playlistManager.enableRotation();
                        } else {
                            playlistManager.disableRotation();
                        }
                    } catch (Exception ignore) {
                    }
                    try {
                        if (enable) {
                            // Green toast for on, red for off, blue for the hint below. getView is
                            // used to restyle the text and background. If it returns null, the
                            // exception is caught and the toast still shows with default styling.
                            Toast toast = Toast.makeText(this, "Включено", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View vt = toast.getView();
                                if (v != null && vt != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        // setTextAlignment needs API 17, hence the version check.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    } catch (Exception ignore) {
                                    }
                                    vt.setBackgroundColor(Color.parseColor("#388E3C"));
                                }
                            } catch (Exception ignore) {
                            }
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(this, "Выключено", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View vt = toast.getView();
                                if (v != null && vt != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    } catch (Exception ignore) {
                                    }
                                    vt.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ignore) {
                            }
                            toast.show();
                        }
                    } catch (Exception ignore) {
                    }
                } else {
                    try {
                        // Hint toast shown when there is nothing playing to rotate.
                        Toast toast = Toast.makeText(this, "Необходимо запустить проигрывание!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View vt = toast.getView();
                            if (v != null && vt != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignore) {
                                }
                                vt.setBackgroundColor(Color.parseColor("#3F51B5"));
                            }
                        } catch (Exception ignore) {
                        }
                        toast.show();
                    } catch (Exception ignore) {
                    }
                }
                break;
            case R.id.feedbook:
                // Feedback opens the e-mail form dialog built by sendEmail.
                sendEmail();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rotation toggle menu item. It is null until onCreateOptionsMenu runs, and both that method
     * and onResume set its visibility from 'button_orientation'.
     */
    public MenuItem menuItemChange = null;
    /**
     * Rotation state last requested through the menu. It flips on every valid tap and resets to
     * off with each new instance.
     */
    public boolean enable = false;
    // Show alert offering to disable battery optimization
    private void showRateDialog() {
        AlertDialog.Builder builderx = new AlertDialog.Builder(this);
        final String appName = getResources().getString(R.string.battery_saving);
        String title = getResources().getString(R.string.battery_saving);
        builderx.setTitle(title);
        builderx.setMessage(appName).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                    // Opens the system exemption settings first; cancel then only closes this
                    // dialog.
                    ShowPermissionDialog();
                    dialog.cancel();
                })
                .setNegativeButton(getResources().getString(R.string.cancel_label), (dialog, id) -> dialog.cancel())
                .setNeutralButton(getResources().getString(R.string.manual), (dialog, id) -> {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://app-docs.example/manual/"));
                    // NEW_TASK lets the browser open in its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(i);
                    } catch (Exception ignore) {
                    }
                    dialog.cancel();
                });

        // The dialog is not stored in a field, so only its own buttons close it.
        AlertDialog alert11ss = builderx.create();
        alert11ss.show();
    }

    // Navigate through fragments using navigation view
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final Bundle argument = new Bundle();
        // Each list entry replaces fragment_first and pushes a named back-stack entry, so Back
        // returns to the previous screen. The main page is replaced without an entry. The drawer
        // is closed after any item, and returning true marks the item as selected.
        switch (item.getItemId()) {
            case R.id.nav_gallery:
                Fragment fragment = new listBook();
                // listBook shows the list picked by its 'razdel' argument: favorit_list here, with
                // play_list and read_list used below.
                argument.putString("razdel", "favorit_list");
                fragment.setArguments(argument);
                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment).addToBackStack("list_favorite").commitAllowingStateLoss();
                break;

            case R.id.radio:
                // Store link to another app, with the same market-then-web fallback as the rating
                // flow. This one catches any exception, not only ActivityNotFoundException.
                Uri uri2 = Uri.parse("market://details?id=org.radio.app");
                Intent intent3 = new Intent(Intent.ACTION_VIEW, uri2);
                int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                } else {
                    //noinspection deprecation
                    flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                }
                intent3.addFlags(flags);
                try {
                    startActivity(intent3);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.radio.app")));
                }
                break;

            case R.id.enapp:
                // Same store-link pattern for a second app package.
                Uri uri = Uri.parse("market://details?id=" + "com.audiobooks.play");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                int flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    flag |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                } else {
                    //noinspection deprecation
                    flag |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                }
                intent1.addFlags(flag);
                try {
                    startActivity(intent1);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.audiobooks.play")));
                }
                break;

            case R.id.nevversion:
                // Shows the what's-new dialog for the installed version again on demand.
                newApp();
                break;

            case R.id.another:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                // Opens the developer's page on the store site in whatever app handles the link.
                intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;

            case R.id.main_anime:
                // Returning to the main page replaces the container without a back-stack entry, so
                // earlier entries stay on the stack beneath it.
                Fragment booksFragment = new mainFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_first, booksFragment).commitAllowingStateLoss();
                break;

            case R.id.faq:
                Intent i = new Intent(Intent.ACTION_VIEW);
                // FAQ page opened in a browser task. A missing browser is ignored.
                i.setData(Uri.parse("https://app-docs.example/faq/"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i);
                } catch (Exception ignore) {
                }
                break;

            case R.id.new_book:
                Fragment booksFragment216 = new ListNewBooks();
                // New-books list, pushed as 'list_new_books'. Startup uses the same name when
                // Book_count is positive.
                fragmentManager.beginTransaction().replace(R.id.fragment_first, booksFragment216).addToBackStack("list_new_books").commitAllowingStateLoss();
                break;

            case R.id.play_book:
                Fragment fragment1 = new listBook();
                argument.putString("razdel", "play_list");
                fragment1.setArguments(argument);
                // The play_list variant of listBook, pushed as 'list_play', the same entry name
                // the startup fallbacks use.
                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment1).addToBackStack("list_play").commitAllowingStateLoss();
                break;

            case R.id.all_download:
                Fragment fragment3 = new listdownload();
                // Downloads list, pushed as 'spisok_download'.
                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment3).addToBackStack("spisok_download").commitAllowingStateLoss();
                break;

            case R.id.all_declam:
                spisok_declam fragment7 = new spisok_declam();
                // spisok_declam and spisok_autor screens take no arguments and are pushed under
                // their own entry names.
                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment7).addToBackStack("spisok_declamator").commitAllowingStateLoss();
                break;

            case R.id.all_autor:
                spisok_autor fragment8 = new spisok_autor();
                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment8).addToBackStack("spisok_autor").commitAllowingStateLoss();
                break;

            case R.id.confid:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Privacy policy page opened in a browser task.
                intent.setData(Uri.parse("https://app-docs.example/privacy-policy-14"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception ignore) {
                }
                break;
            case R.id.read_book:
                Fragment fragment205 = new listBook();
                // The read_list variant of listBook, pushed as 'list_read'.
                argument.putString("razdel", "read_list");
                fragment205.setArguments(argument);
                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_read").commitAllowingStateLoss();
                break;
            default:
                break;
        }
        // Closes the drawer after every choice, including the ones that leave the app.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    // Intent that open google market to rate
    public void d(View view) {
        // Has the View-parameter signature of a click handler. Opens this app's store page with
        // the same flags and web fallback as the report item, then dismisses rateDialog if one is
        // open.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        try {
            if (rateDialog != null)
                rateDialog.dismiss();
        } catch (Exception ignore) {
        }
    }

    public void e(View view) {
        // Same signature as d. It only dismisses rateDialog, and does nothing when none was
        // created.
        if (rateDialog != null)
            rateDialog.dismiss();
    }

    // Refreshes theme, mini player and user id when the activity comes back
    @Override
    public void onResume() {
        // Runs after onCreate and on every return to the foreground. It re-applies the colours,
        // refreshes the mini bar, registers the player receiver, makes sure a user id exists and
        // saves the view flag.
        super.onResume();
        if (pm != null) {
            // Handle dark theme switching
            if (darkTheme != pm.getBoolean("dark_theme", false)) {
                Util.getInstance().restartApp(this);
            }
            colors = ThemeColors.getColors(pm);
            // Repaints the action, navigation and status bars with the palette just read.
            setColorToBars();
        }

        try {
            // Re-applies the rotation item's visibility in case 'button_orientation' changed while
            // another screen was open. Before the menu exists, menuItemChange is null and this is
            // skipped.
            if (menuItemChange != null && pm != null && pm.contains("button_orientation")) {
                menuItemChange.setVisible(pm.getBoolean("button_orientation", false));
            }
        } catch (Exception ignore) {
        }
        setTitle(getResources().getString(R.string.app_name));
        // Load playing books
        if (playlistManager == null) {
            // Fallback for when onCreate could not get the manager from MainApp.
            playlistManager = ((MainApp) getApplication()).getPlaylistManager();
        }
        // Register player action broadcast
        try {
            // Listens for 'MainPlayer' broadcasts from the player. A failed registration is
            // swallowed, and the bar then updates only through the calls in this class.
            registerReceiver(broadCastNewMessage, new IntentFilter("MainPlayer"));
        } catch (Exception ignore) {
        }
        try {
            // With no manager, no current item or no audio API there is nothing to show, so the
            // bar is hidden. The larger check below ends in the same hiding branch.
            if (playlistManager == null || playlistManager.getCurrentItem() == null || playlistManager.getAudioApi() == null) {
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignore) {
        }
        // Same text and artwork refresh as the receiver, but here the button icon follows
        // isPlaying, so it matches whichever state playback is in on return.
        if (relativeLayout != null && playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null) {
            if (!TextUtils.isEmpty(playlistManager.getCurrentItem().getTitle())) {
                try {
                    textView.setText(playlistManager.getCurrentItem().getTitle());
                } catch (Exception ignore) {
                }

            }
            String al = "";
            try {
                // The album and getTit() reads are guarded separately so one failing source does
                // not blank the other.
                al = playlistManager.getCurrentItem().getAlbum();
            } catch (Exception ignore) {
            }
            String tt = "";
            try {
                tt = playlistManager.getAudioApi().getTit();
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(tt)) {
                try {
                    textViewGlava.setText(tt);
                } catch (Exception ignore) {
                }
            } else if (!TextUtils.isEmpty(al)) {
                try {
                    textViewGlava.setText(al);
                } catch (Exception ignore) {
                }
            }
            // Artwork follows the same two cases as in the receiver: the first non-empty URL
            // loads, and later only a changed URL reloads.
            if (TextUtils.isEmpty(urlimag)) {
                String artworkUrl = "";
                try {
                    artworkUrl = playlistManager.getCurrentItem().getArtworkUrl();
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(artworkUrl)) {
                    urlimag = artworkUrl;
                    try {
                        Glide.with(this).asBitmap().load(urlimag)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.default_album_art)).into(imageViewStation);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                String url = "";
                try {
                    url = playlistManager.getCurrentItem().getArtworkUrl();
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, urlimag)) {
                    urlimag = url;
                    try {
                        Glide.with(this)
                                .asBitmap()
                                .load(urlimag)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.default_album_art)).into(imageViewStation);
                    } catch (Exception ignore) {
                    }
                }
            }
            // The icon shows the action the tap will perform: pause while playing, play otherwise.
            if (playlistManager.getAudioApi().isPlaying()) {
                imageButton.setContentDescription("Пауза");
                imageButton.setImageResource(R.drawable.ic_pause_circle_outline_white);
            } else {
                imageButton.setContentDescription("Плей");
                imageButton.setImageResource(R.drawable.ic_play_circle_outline_24px_white);
            }
            // The bar is made visible only when the 'playerbook' fragment is absent or not
            // visible, so it never covers the full player.
            try {
                if (fragmentManager != null) {
                    AudioPlayerTestNew miniPlayerFragment = null;
                    try {
                        miniPlayerFragment = (AudioPlayerTestNew) fragmentManager.findFragmentByTag("playerbook");
                    } catch (Exception ignore) {
                    }
                    if (miniPlayerFragment == null || !miniPlayerFragment.isVisible())
                        relativeLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignore) {
            }
        } else if (relativeLayout != null) relativeLayout.setVisibility(View.GONE);
        try {
            // User id. If Apps.USERID is empty and an id is stored, the stored id is used. If no
            // id is stored at all, a random UUID is created, saved and used when USERID is still
            // empty. An id already in USERID is kept even if it differs from the stored one.
            if (TextUtils.isEmpty(Apps.USERID) && pm != null && pm.contains("uniqueID")) {
                Apps.USERID = pm.getString("uniqueID", "");
            } else if (pm != null && !pm.contains("uniqueID")) {
                String uniq = "";
                try {
                    uniq = UUID.randomUUID().toString();
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(uniq)) {
                    try {
                        pm.edit().putString("uniqueID", uniq).apply();
                    } catch (Exception ignore) {
                    }
                    if (TextUtils.isEmpty(Apps.USERID)) {
                        Apps.USERID = uniq;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        try {
            if (fragmentManager != null) {
                AudioPlayerTestNew miniPlayerFragment = null;
                try {
                    miniPlayerFragment = (AudioPlayerTestNew) fragmentManager.findFragmentByTag("playerbook");
                } catch (Exception ignore) {
                }
                // Second visibility pass keyed on the full player. A visible player hides the bar
                // and sets currentplay. A player that is present but hidden shows the bar again
                // only when the playlist has items. With no 'playerbook' fragment, nothing here
                // changes the bar.
                if (miniPlayerFragment != null && miniPlayerFragment.isVisible()) setHidelayer();
                else if (miniPlayerFragment != null) {
                    if (playlistManager != null && playlistManager.getCurrentItem() != null && playlistManager.getMediaItems() != null && !playlistManager.getMediaItems().isEmpty()) {
                        setShowPlayer();
                    } else {
                        setHidelayer();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        if (pm != null) {
            try {
                // Saves Apps.change under 'changeview' so onCreate can restore it into the static
                // on the next start.
                pm.edit().putBoolean("changeview", Apps.change).apply();
            } catch (Exception ignore) {
            }
        }
    }
    // Releases the player binding and the receiver
    @Override
    public void onDestroy() {
        // Each cleanup step has its own try, so a failure in one does not skip the rest.
        // super.onDestroy runs last.
        try {
            GFile.timeout = 0;
        } catch (Exception ignore) {
        }
        try {
            // Drops the binding to the player service. Unlike Close in onBackPressed, this does
            // not call shutdownService.
            PlayerServiceUtil.unBind(this);
        } catch (Exception ignore) {
        }
        try {
            // Matches the addOnBackStackChangedListener call in onCreate, so the manager no longer
            // calls into this finished activity.
            getSupportFragmentManager().removeOnBackStackChangedListener(this);
        } catch (Exception ignore) {
        }
        try {
            // Matches the registration in onResume. Unregistering a receiver that is not
            // registered throws IllegalArgumentException, which is caught.
            unregisterReceiver(broadCastNewMessage);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    // Handles hardware key presses
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key Code 82 is for Menu key in the phone
        if (keyCode == 82) {
            // The menu key toggles the drawer: it opens when closed and closes when open.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if ((drawer != null) && !drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else if (drawer != null) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
        // Volume keys send a 'PlayOrPause' broadcast with status 'changevolume'. They still fall
        // through to super, so the system volume changes as usual.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                sendBroadcast(new Intent()
                        .setAction("PlayOrPause")
                        .putExtra("status", "changevolume"));
            } catch (Exception ignore) {
            }
        }
        // The base class decides whether the key is consumed, including for the menu key after the
        // drawer has been toggled.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the full player for the book in temp. temp must be non-null, and both callers check
     * it. The book's fields are copied into named arguments with 'bookseria' false, and the
     * fragment is tagged 'playerbook', the tag onResume and onActivityResult use to find it.
     */
    private void selectHref() {
        final Bundle argument1 = new Bundle();
        argument1.putBoolean("bookseria", false);
        argument1.putString("id", temp.getId());
        argument1.putString("href", temp.getUrl());
        argument1.putString("title", temp.getTitle());
        argument1.putString("razdel", temp.getRazdel1());
        argument1.putString("urlrazdel", temp.getUrlrazdel1());
        argument1.putString("cikle", temp.getRazdel());
        argument1.putString("urlcikle", temp.getUrlrazdel());
        argument1.putString("deklamator", temp.getDeklamator1());
        argument1.putString("deklamator2", temp.getDeklamator2());
        argument1.putString("kratkoe", temp.getKratkoe());
        argument1.putString("autor", temp.getAutor1());
        argument1.putString("autor2", temp.getAutor2());
        argument1.putString("urlimage", temp.getUrlImage());
        argument1.putString("time", temp.getTime());
        argument1.putString("plus", temp.getPlus());
        argument1.putString("minus", temp.getMinus());
        argument1.putString("deklamator1Url", temp.getDeklamator1Href());
        argument1.putString("deklamator2Url", temp.getDeklamator2Href());
        argument1.putString("autor1Url", temp.getAutor1Href());
        argument1.putString("autor2Url", temp.getAutor2Href());
        Fragment fragment = new AudioPlayerTestNew();
        fragment.setArguments(argument1);
        // Pushed as 'booksPlayer_new', so Back leaves the player and returns to the screen
        // underneath.
        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment, "playerbook").addToBackStack("booksPlayer_new").commitAllowingStateLoss();
    }

    private void newApp() {
        // Fills the installed version name into new_version_text. OK only closes the dialog, and
        // nothing is stored here. The callers write the 'version' key themselves.
        new AlertDialog.Builder(this)
                .setTitle(R.string.m_news)
                .setMessage(getString(R.string.new_version_text, Apps.getVersionName(this)))
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    private void requestNewInterstitial() {
    }

    // Shows a sign-in error with a retry option
    private void showSignInErrorDialog(String  message) {
        // Retry restarts the provider stored in sig: 1 for e-mail, 2 for Google. Any other value,
        // such as 0 after the chooser was shown without a button press, makes Retry do nothing.
        // The dialog cannot be cancelled, so the user has to choose Retry or Exit.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sign_in_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.option_retry,
                        (dialog, which) -> {
                            switch (sig) {
                                case 1:
                                    try {
                                        startSignIn();
                                    } catch (Exception ignore) {
                                    }
                                    break;
                                case 2:
                                    try {
                                        startSignIn1();
                                    } catch (Exception ignore) {
                                    }
                            }
                        })
                .setNegativeButton(
                        R.string.option_exit,
                        (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    // Shows a sign-in error with a retry option
    private void showSignInErrorDialog(int message) {
        // Same dialog as the String overload, with the message given as a string resource id.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sign_in_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.option_retry,
                        (dialog, which) -> {
                            switch (sig) {
                                case 1:
                                    try {
                                        startSignIn();
                                    } catch (Exception ignore) {
                                    }
                                    break;
                                case 2:
                                    try {
                                        startSignIn1();
                                    } catch (Exception ignore) {
                                    }
                            }
                        })
                .setNegativeButton(
                        R.string.option_exit,
                        (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Launches the FirebaseUI sign-in activity with only the e-mail provider and Smart Lock off.
     * The result returns to onActivityResult under RC_SIGN_IN. If the launch throws, a toast is
     * shown instead. isSigningIn is set in both cases and cleared when the RC_SIGN_IN result
     * arrives, which keeps shouldStartSignIn false in the meantime.
     */
    private void startSignIn() {
        // Set up the sign in intent
        Intent signInIntent =
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(
                                new AuthUI.IdpConfig.EmailBuilder().build()))
                        .setIsSmartLockEnabled(false)
                        .build();
        // Start sign in/sign up activity
        try {
        startActivityForResult(signInIntent, RC_SIGN_IN);}
        catch (Exception e){
            try {
                // Blue toast telling the user the sign-in screen could not open.
                Toast toast = Toast.makeText(this, R.string.noopendialog, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View vt = toast.getView();
                    if (v != null && vt != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception ignore) {
                        }
                        vt.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                } catch (Exception ignore) {
                }
                toast.show();
            }catch (Exception ignore){}
        }
        // Set the value in mViewModel to avoid restarting sign in flow.
        if (mViewModel != null) mViewModel.setIsSigningIn(true);
    }

    /**
     * Same flow as startSignIn with the Google provider. Retry in the error dialog picks this one
     * when sig is 2.
     */
    private void startSignIn1() {
        // Set up the sign in intent
        Intent signInIntent =
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(
                                new AuthUI.IdpConfig.GoogleBuilder().build()))
                        .setIsSmartLockEnabled(false)
                        .build();
        // Start sign in/sign up activity
        try {
        startActivityForResult(signInIntent, RC_SIGN_IN);}
        catch (Exception e){
            try {
                Toast toast = Toast.makeText(this, R.string.noopendialog, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View vt = toast.getView();
                    if (v != null && vt != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception ignore) {
                        }
                        vt.setBackgroundColor(Color.parseColor("#3F51B5"));
                    }
                } catch (Exception ignore) {
                }
                toast.show();
            }catch (Exception ignore){}
        }
        // Set the value in mViewModel to avoid restarting sign in flow.
        if (mViewModel != null) mViewModel.setIsSigningIn(true);
    }

    /**
     * Called on every back-stack change and whenever the drawer closes. With no entries the drawer
     * indicator is shown. With entries it gives way to the toggle_back icon set in onCreate.
     */
    private void syncActionBarArrowState() {
        final int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        toggle.setDrawerIndicatorEnabled(backStackEntryCount == 0);
        // The listener captures the entry count at this moment, so it has to be reinstalled on
        // every change, which the two callers do. A positive count pops one entry and resets
        // search. Zero toggles the drawer.
        toolbar.setNavigationOnClickListener(v -> {
            if (backStackEntryCount > 0) {
                try {
                    // popBackStack is asynchronous. Calling it after the state has been saved
                    // throws IllegalStateException, which is ignored here.
                    fragmentManager.popBackStack();
                    search = 0;
                } catch (IllegalStateException ignored) {
                }
            } else {
                if ((drawer != null) && !drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                } else if (drawer != null) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }

        });
    }

    // Chosen sign-in provider: 0 none, 1 e-mail, 2 Google
    public int sig = -1;

    /**
     * Shows the provider chooser built from singin_dialog_layout. sig is set to 0 here, then to 1
     * or 2 by the e-mail and Google buttons before their flow starts, so a later Retry knows which
     * provider to restart. Each provider button dismisses the chooser after starting its flow, and
     * the close button only dismisses it.
     */
    private void SignInDialog() {
        sig = 0;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (inflater != null) {
                // Inflated with a null parent because the dialog supplies the container through
                // setView.
                v = inflater.inflate(R.layout.singin_dialog_layout, null);
                final Button button_300 = v.findViewById(R.id.mailclose);
                Button loginButton = v.findViewById(R.id.button300);
                try {
                    loginButton.setOnClickListener(view -> {
                        sig = 1;
                        try {
                            startSignIn();
                        } catch (Exception ignore) {
                        }
                        try {
                            if (signInDialog != null)
                                signInDialog.dismiss();
                        } catch (Exception ignore) {
                        }
                    });

                } catch (Exception ignore) {
                }
                Button loginButton1 = v.findViewById(R.id.button500);
                try {
                    loginButton1.setOnClickListener(view -> {
                        sig = 2;
                        try {
                            startSignIn1();
                        } catch (Exception ignore) {
                        }
                        try {
                            if (signInDialog != null)
                                signInDialog.dismiss();
                        } catch (Exception ignore) {
                        }
                    });

                } catch (Exception ignore) {
                }
                try {
                    button_300.setOnClickListener(view -> {
                        if (signInDialog != null)
                            signInDialog.dismiss();
                    });
                } catch (Exception ignore) {
                }
                builder.setView(v);
                // Stored in signInDialog before it is shown, so the button listeners above can
                // dismiss it.
                signInDialog = builder.create();
                signInDialog.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Decides whether to show the chooser. It returns true only when the view model exists, no
     * sign-in is in progress and FirebaseAuth has no current user.
     */
    private boolean shouldStartSignIn() {
        FirebaseAuth auth = null;
        try {
            // getInstance throws IllegalStateException when the default FirebaseApp is not
            // initialised. In that case the app is initialised here and asked again. If that fails
            // too, auth stays null and the answer is false.
            auth = FirebaseAuth.getInstance();
        } catch (IllegalStateException e) {
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception ignore) {
            }
            try {
                auth = FirebaseAuth.getInstance();
            } catch (Exception ignore) {
            }
        } catch (Exception ignore) {
        }
        return (mViewModel != null && !mViewModel.getIsSigningIn() && auth != null && auth.getCurrentUser() == null);
    }

    /**
     * Entry point for code that needs a signed-in user. It returns true to go ahead, and false
     * after showing the chooser or on an unexpected error. Because it returns true whenever
     * shouldStartSignIn is false, it also returns true when the view model or FirebaseAuth is
     * unavailable or a sign-in is still in progress.
     */
    public boolean SignIn() {
        boolean bool;
        try {
            bool = shouldStartSignIn();
        } catch (Exception ignore) {
            return false;
        }
        // Start sign in if necessary
        if (bool) {
            try {
                SignInDialog();
            } catch (Exception ignore) {
            }
            // The caller gets false while the chooser is open. It has to call again after sign-in
            // to get true.
            return false;
        } else return true;
    }

    // Shows a feedback dialog that sends the entered message by e-mail
    private void sendEmail() {
        // The inflated form has an address field (editText2) and a message field (editText). Both
        // must be non-empty before Apps.onCrashEmail is called with the message, the address and
        // an empty third argument. The dialog closes only after a send. Otherwise a toast asks to
        // fill in everything and the dialog stays open.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (inflater != null) {
                v = inflater.inflate(R.layout.sendemail_dialog_layout, null);
                final EditText mail;
                mail = v.findViewById(R.id.editText2);
                final EditText text;
                text = v.findViewById(R.id.editText);
                Button button_300 = v.findViewById(R.id.mailsend);
                try {
                    button_300.setOnClickListener(view -> {
                        String mailcclient = "";
                        try {
                            mailcclient = mail.getText().toString();
                        } catch (Exception ignore) {
                        }
                        String message1 = "";
                        try {
                            message1 = text.getText().toString();
                        } catch (Exception ignore) {
                        }
                        if (!TextUtils.isEmpty(mailcclient) && !TextUtils.isEmpty(message1)) {
                            // Sending is handed entirely to Apps.onCrashEmail; nothing is checked
                            // here about whether it went through.
                            Apps.onCrashEmail(this, message1, mailcclient, "");
                            try {
                                if (emailDialog != null) {
                                    emailDialog.dismiss();
                                }
                            } catch (Exception ignore) {
                            }
                        } else {
                            try {
                                Toast toast = Toast.makeText(this, "Не все данные заполнены!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v1 = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v1 != null && vt != null) {
                                        v1.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.parseColor("#3F51B5"));
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        }
                    });
                } catch (Exception ignore) {
                }
                Button bit = v.findViewById(R.id.mailclose);
                try {
                    bit.setOnClickListener(view -> {
                        if (emailDialog != null)
                            emailDialog.dismiss();
                    });
                } catch (Exception ignore) {
                }
                builder.setView(v);
                // Stored in emailDialog before it is shown, so both buttons can dismiss it.
                emailDialog = builder.create();
                emailDialog.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Opens the system battery optimization settings,
     * or the manual when those settings are unavailable.
     */
    public void ShowPermissionDialog() {
        String packageName = getPackageName();
        Intent intent5 = new Intent();
        // This local pm is the PowerManager and hides the SharedPreferences field of the same name
        // for the rest of the method.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            // isIgnoringBatteryOptimizations needs API 23. The path here starts from the battery
            // item, which onCreateOptionsMenu only shows on API 23 and above. If the app is
            // already exempt, nothing happens.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent5.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity checks that some activity handles the exemption settings action
                // before it is started. When none does, the manual page opens instead.
                if (intent5.resolveActivity(getPackageManager()) != null) {
                    try {
                        startActivity(intent5);
                        // The red hint toast is shown right after the settings activity is
                        // started.
                        Toast toast = Toast.makeText(this, R.string.bat_optimization_ignore_hint, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View vt = toast.getView();
                            if (v != null && vt != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignore) {
                                }
                                vt.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignore) {
                        }
                        toast.show();
                    } catch (Exception e) {
                        // On failure the toast shows the most specific text available: the cause's
                        // localised message, then the exception's localised message, then its
                        // plain message. If all three are empty, no toast appears.
                        if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getLocalizedMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, e.getCause().getLocalizedMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        } else if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        } else if (!TextUtils.isEmpty(e.getMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://app-docs.example/manual/"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(i);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    // Fires when user rejects or confirms storage permissions
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each denied permission gets its own red toast. count reaches 2 only when both READ_ and
        // WRITE_EXTERNAL_STORAGE are in the result and granted. An interrupted request delivers
        // empty arrays, so the loop does nothing.
        int count = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                try {
                    Toast toast = Toast.makeText(this, "Permission " + permissions[i] + " DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View vt = toast.getView();
                        if (v != null && vt != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignore) {
                            }
                            vt.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignore) {
                    }
                    toast.show();
                } catch (Exception ignore) {
                }
            }
            // compareTo returning 0 means the names are equal. Each storage permission adds at
            // most one to count, since it appears once per request.
            if (permissions[i].compareTo(Manifest.permission.READ_EXTERNAL_STORAGE) == 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                count++;
            }
            if (permissions[i].compareTo(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }
        // With both granted, API 23 and above offers a restart through an indefinite Snackbar
        // whose Ok calls restartApp2. If the Snackbar cannot be built, a green toast asks for the
        // restart instead. Below API 23 a short confirmation toast is shown.
        if (2 == count) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Snackbar.make(findViewById(android.R.id.content), R.string.pleaserestartapp, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction("Ok", view -> Util.getInstance().restartApp2(this)).show();
                } catch (Exception ignore) {
                    try {
                        Toast toast = Toast.makeText(this, R.string.pleaserestartapp, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View vt = toast.getView();
                            if (v != null && vt != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignore2) {
                                }
                                vt.setBackgroundColor(Color.parseColor("#388E3C"));
                            }
                        } catch (Exception ignore1) {
                        }
                        toast.show();
                    } catch (Exception ignore1) {
                    }
                }
            } else {
                try {
                    Toast toast = Toast.makeText(this, "Разрешение дано!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View vt = toast.getView();
                        if (v != null && vt != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignore) {
                            }
                            vt.setBackgroundColor(Color.parseColor("#388E3C"));
                        }
                    } catch (Exception ignore) {
                    }
                    toast.show();
                } catch (Exception ignore) {
                }
            }
        }
        // The base class still gets the result, so fragments that made their own requests receive
        // it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles folder selection, Firebase sign-in and Google Drive sign-in results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled: 1 for the folder picker, RC_SIGN_IN for FirebaseUI, and
        // 1110 for the Google account used by Drive sync. The folder branch needs RESULT_OK, while
        // the other two read the outcome themselves.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The picker returns the path in 'selected_dir'. When it is missing, the app's
            // external files directory is checked instead.
            String selected_dir = data.getStringExtra("selected_dir");
            File selected;
            if (selected_dir != null) {
                selected = new File(selected_dir);
            } else {
                selected = getExternalFilesDir(null);
            }
            Context context = getApplicationContext();
            String errorMessage = null;
            // Checks run in order (exists, readable, writable), and the first failure becomes the
            // message. A null directory skips all checks and counts as success.
            if (selected != null) {
                // ensure selected folder exists and we can write on it
                if (!selected.exists()) {
                    errorMessage = String.format(context.getString(R.string.folder_does_not_exist_error), selected_dir);
                } else if (!selected.canRead()) {
                    errorMessage = String.format(context.getString(R.string.folder_not_readable_error), selected_dir);
                } else if (!selected.canWrite()) {
                    errorMessage = String.format(context.getString(R.string.folder_not_writable_error), selected_dir);
                }
            }
            if (errorMessage == null) {
                if (pm != null) {
                    // Stores the chosen path under 'directorio', then offers a restart through the
                    // same Snackbar-or-toast pattern as the permission result.
                    pm.edit().putString("directorio", selected_dir).apply();
                }
                try {
                    Snackbar.make(findViewById(android.R.id.content), R.string.pleaserestartapp, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction("Ok", view -> Util.getInstance().restartApp2(this)).show();
                } catch (Exception ignore) {
                    try {
                        Toast toast = Toast.makeText(this, R.string.pleaserestartapp, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View vt = toast.getView();
                            if (v != null && vt != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignore1) {
                                }
                                vt.setBackgroundColor(Color.parseColor("#388E3C"));
                            }
                        } catch (Exception ignore1) {
                        }
                        toast.show();
                    } catch (Exception ignore1) {
                    }
                }
            } else {
                // A failed check only shows its message. The stored directory is left as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // fromResultIntent gives null when the user left the sign-in screen with Back. The
            // first error branch maps that to the no-registration message.
            final IdpResponse response = IdpResponse.fromResultIntent(data);
            // Clears the in-progress flag whatever the outcome, so SignIn can offer the chooser
            // again.
            if (mViewModel != null)
                mViewModel.setIsSigningIn(false);
            // Error message order: the no-network code first, then the cause's localised message,
            // the error's localised message, its plain message, and finally the generic unknown
            // text.
            if (resultCode != RESULT_OK) {
                if (response == null) {
                    // User pressed back button
                    showSignInErrorDialog(R.string.no_register);
                } else if (response.getError() != null
                        && response.getError()
                        .getErrorCode() == ErrorCodes.NO_NETWORK) {
                    showSignInErrorDialog(R.string.error_inte);
                } else if (response.getError() != null && response.getError() != null && response.getError().getCause() != null && !TextUtils.isEmpty(response.getError().getCause().getLocalizedMessage())) {
                    showSignInErrorDialog(response.getError().getCause().getLocalizedMessage());
                } else if (response.getError() != null && response.getError() != null && !TextUtils.isEmpty(response.getError().getLocalizedMessage())) {
                    showSignInErrorDialog(response.getError().getLocalizedMessage());
                } else if (response.getError() != null && response.getError() != null && !TextUtils.isEmpty(response.getError().getMessage())) {
                    showSignInErrorDialog(response.getError().getMessage());
                } else {
                    showSignInErrorDialog(R.string.message_unknown);
                }
            } else {
                // After a successful sign-in, openOtziv(true) is called on the visible
                // 'playerbook' player if there is one, otherwise on the visible 'detailnew'
                // fragment. If neither is visible, nothing opens.
                if (fragmentManager != null && response != null) {
                    AudioPlayerTestNew miniPlayerFragment = null;
                    try {
                        miniPlayerFragment = (AudioPlayerTestNew) fragmentManager.findFragmentByTag("playerbook");
                    } catch (Exception ignore) {
                    }
                    if (miniPlayerFragment != null && miniPlayerFragment.isVisible()) {
                        miniPlayerFragment.openOtziv(true);
                    } else {
                        detailFragment detailSheet = null;
                        try {
                            detailSheet = (detailFragment) fragmentManager.findFragmentByTag("detailnew");
                        } catch (Exception ignore) {
                        }
                        if (detailSheet != null && detailSheet.isVisible()) {
                            detailSheet.openOtziv(true);
                        }
                    }
                }
            }
        } else if (requestCode == 1110) {
            // Result of the Google account sign-in used for Drive sync. Success turns
            // 'sync_enable' on, shows a green toast, and then asks GFile.getDisplayInfo about the
            // account. An empty answer turns sync off again and unticks the switch in a visible
            // settings screen.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(data1 -> {
                        if (pm != null)
                            pm.edit().putBoolean("sync_enable", true).apply();
                        try {
                            Toast toast = Toast.makeText(this, R.string.succesautirze, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View vt = toast.getView();
                                if (v != null && vt != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    } catch (Exception ignore) {
                                    }
                                    vt.setBackgroundColor(Color.parseColor("#388E3C"));
                                }
                            } catch (Exception ignore) {
                            }
                            toast.show();
                        } catch (Exception ignore) {
                        }
                        String logg = "";
                        try {
                            logg = GFile.getDisplayInfo(this);
                        } catch (Exception ignore) {
                        }
                        if (TextUtils.isEmpty(logg)) {
                            if (pm != null)
                                pm.edit().putBoolean("sync_enable", false).apply();
                            if (null != fragmentManager) {
                                PreferencesFragment settingsSheet = (PreferencesFragment) fragmentManager.findFragmentByTag("settings");
                                if (settingsSheet != null && settingsSheet.isVisible()) {
                                    settingsSheet.setSyncGooleDrive(false);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(e -> {
                        // Failure turns sync off and shows the most specific message after a fixed
                        // error label: the cause's localised message, the cause's plain message,
                        // the exception's localised message, its plain message, or the generic
                        // sign-in error.
                        if (pm != null)
                            pm.edit().putBoolean("sync_enable", false).apply();
                        if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getLocalizedMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, "Ошибка при авторизации: " + e.getCause().getLocalizedMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        } else if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, "Ошибка при авторизации: " + e.getCause().getMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        } else if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, "Ошибка при авторизации: " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        } else if (!TextUtils.isEmpty(e.getMessage())) {
                            try {
                                Toast toast = Toast.makeText(this, "Ошибка при авторизации: " + e.getMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        } else {
                            try {
                                Toast toast = Toast.makeText(this, R.string.title_sign_in_error, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View vt = toast.getView();
                                    if (v != null && vt != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        } catch (Exception ignore) {
                                        }
                                        vt.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignore) {
                                }
                                toast.show();
                            } catch (Exception ignore) {
                            }
                        }
                        // Unticks the Drive switch in the settings screen so it matches the stored
                        // 'sync_enable' false. A hidden settings screen is left alone.
                        if (null != fragmentManager) {
                            PreferencesFragment settingsSheet = (PreferencesFragment) fragmentManager.findFragmentByTag("settings");
                            if (settingsSheet != null && settingsSheet.isVisible()) {
                                settingsSheet.setSyncGooleDrive(false);
                            }
                        }
                    });
        }
    }

    // Fragment backward and method to display back arrow on toolbar
    @Override
    public void onBackStackChanged() {
        // If back stack has more than on fragment then enable back arrow otherwise
        // disable it and display Toggle
        syncActionBarArrowState();
    }

    // Converts a dotted version string into a comparable number, two decimal digits per part
    private long value(String version) {
        // Recurses from the right. The part after the last dot becomes the low two digits, and
        // everything before it is multiplied by 100. Example: "1.2.3" gives value("1.2") * 100 + 3
        // = (1 * 100 + 2) * 100 + 3 = 10203. Parts after the first stay comparable only while
        // below 100.
        String trimmed = version.trim();
        if (trimmed.contains(".")) {
            int lastDot = trimmed.lastIndexOf(".");
            return value(trimmed.substring(0, lastDot)) * 100L + value(trimmed.substring(lastDot + 1));
        }
        // A part with no dot is parsed directly. A non-numeric or empty part makes Long.valueOf
        // throw NumberFormatException.
        return Long.valueOf(trimmed);
    }

    /**
     * Fires when Activity first opens to display correct fragment
     * like if coming from notifications or widgets
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the private ViewConfiguration.sHasPermanentMenuKey to false through reflection, so
        // hasPermanentMenuKey reports no hardware menu key and the toolbar keeps its overflow
        // button. Where the field does not exist, the exception is swallowed.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception ignore) {
        }
        // Preferences come first because the theme chosen below depends on them.
        pm = PreferenceManager.getDefaultSharedPreferences(this);
        if (pm != null)
            darkTheme = pm.getBoolean("dark_theme", false);
        // setTheme must run before super.onCreate and setContentView so the views are inflated
        // with it. darkTheme keeps the choice for onResume's comparison.
        setTheme(darkTheme ? R.style.AppTheme_Dark_NoActionbar : R.style.AppTheme_Light_NoActionbar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getResources().getString(R.string.app_name));
        requestNewInterstitial();
        // restore settings kept in the temporary preferences
        try {
            // Values stashed in the private TEMPPREF file are copied into the default preferences,
            // and the file is then cleared, so the copy does not repeat on the next start. Empty
            // strings are not copied for the directory or the sync date, and the interval falls
            // back to "1" when read.
            SharedPreferences defaultValueSp = this.getSharedPreferences("TEMPPREF",
                    Context.MODE_PRIVATE);
            if (defaultValueSp != null && pm != null) {
                if (defaultValueSp.contains("directorio") && !defaultValueSp.getString("directorio", "").isEmpty())
                    pm.edit().putString("directorio", defaultValueSp.getString("directorio", "")).apply();
                if (defaultValueSp.contains("sync_get_date") && !defaultValueSp.getString("sync_get_date", "").isEmpty())
                    pm.edit().putString("sync_get_date", defaultValueSp.getString("sync_get_date", "")).apply();
                if (defaultValueSp.contains("sync_auto"))
                    pm.edit().putBoolean("sync_auto", defaultValueSp.getBoolean("sync_auto", false)).apply();
                if (defaultValueSp.contains("sync_auto_wifi"))
                    pm.edit().putBoolean("sync_auto_wifi", defaultValueSp.getBoolean("sync_auto_wifi", false)).apply();
                if (defaultValueSp.contains("sync_auto_interval"))
                    pm.edit().putString("sync_auto_interval", defaultValueSp.getString("sync_auto_interval", "1")).apply();
                defaultValueSp.edit().clear().apply();
            }
        } catch (Exception ignore) {
        }
        // 'disable_sleep' keeps the screen on while this window is visible.
        if (pm != null && pm.contains("disable_sleep") && pm.getBoolean("disable_sleep", false)) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception ignore) {
            }
        }
        if (pm != null && pm.contains("changeview"))
            try {
                // Restores Apps.change from the value onResume saved under 'changeview'.
                Apps.change = pm.getBoolean("changeview", false);
            } catch (Exception ignore) {
            }
        // On the first start a random uniqueID is created and stored, and onResume then copies it
        // into Apps.USERID. On later starts the stored id goes straight into Apps.USERID.
        if (pm != null && !pm.contains("uniqueID")) {
            String uniq = "";
            try {
                uniq = UUID.randomUUID().toString();
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(uniq)) {
                try {
                    pm.edit().putString("uniqueID", uniq).apply();
                } catch (Exception ignore) {
                }
            }
        } else {
            if (pm != null && pm.contains("uniqueID")) {
                try {
                    Apps.USERID = pm.getString("uniqueID", "");
                } catch (Exception ignore) {
                }
            }
        }
        try {
            // enable hardware acceleration for the window
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (Exception ignore) {
        }
        // the update check on start is switched off
        if (pm != null && pm.contains("updateapp") && false) {
            if (pm.getBoolean("updateapp", true) && false)
                web_update(false);
        }
        // the branch for a saved last book is switched off
        if (pm != null && pm.contains("lastreadingbookfolder") && false) {
            if (!pm.contains("newapp")) {
                pm.edit().putBoolean("newapp", true).apply();
                String newversion = "";
                try {
                    newversion = Apps.getVersionName(this);
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(newversion)) {
                    if (pm.contains("version")) {
                        String version = pm.getString("version", "");
                        if (!TextUtils.isEmpty(version) && (value(version) < value(newversion))) {
                            pm.edit().putString("version", newversion).apply();
                            newApp();
                        }
                    } else {
                        pm.edit().putString("version", newversion).apply();
                        newApp();
                    }
                }
            } else if (pm.getBoolean("newapp", true)) {
                String newversion = "";
                try {
                    newversion = Apps.getVersionName(this);
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(newversion)) {
                    if (pm.contains("version")) {
                        String version = pm.getString("version", "");
                        if (!TextUtils.isEmpty(version) && (value(version) < value(newversion))) {
                            pm.edit().putString("version", newversion).apply();
                            newApp();
                        }
                    } else {
                        pm.edit().putString("version", newversion).apply();
                        newApp();
                    }
                }
            }
        } else if (pm != null && !pm.contains("newapp")) {
            // With no 'newapp' key this counts as the first run: the flag is set, the installed
            // version is stored when known, and the what's-new dialog is shown.
            pm.edit().putBoolean("newapp", true).apply();
            String newversion = "";
            try {
                newversion = Apps.getVersionName(this);
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(newversion))
                pm.edit().putString("version", newversion).apply();
            newApp();
        } else if (pm != null && pm.contains("newapp") && pm.getBoolean("newapp", true)) {
            // On later starts with 'newapp' true, the dialog appears once per upgrade. The version
            // is updated and the dialog shown only when the stored version compares lower than the
            // installed one, or when none is stored. Example: stored 1.2.3 (10203) and installed
            // 1.3.0 (10300) shows it once and stores 1.3.0.
            String newversion = "";
            try {
                newversion = Apps.getVersionName(this);
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(newversion)) {
                if (pm.contains("version")) {
                    String version = pm.getString("version", "");
                    if (!TextUtils.isEmpty(version) && (value(version) < value(newversion))) {
                        pm.edit().putString("version", newversion).apply();
                        newApp();
                    }
                } else {
                    pm.edit().putString("version", newversion).apply();
                    newApp();
                }
            }
        }
        // Mini player opens the currently playing book
        relativeLayout = findViewById(R.id.RelativeLayout1);
        // Tapping the bar reopens the playing book. Its book folder is looked up as a book id in
        // the read_list_news Realm and, if found, turned into a RecyclerItem in temp and opened
        // through selectHref.
        relativeLayout.setOnClickListener(view -> {
            if (playlistManager != null && playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getBookFolder())) {
                String idbook = playlistManager.getCurrentItem().getBookFolder();
                // Cleared first so that a lookup which finds nothing leaves temp null, and no
                // earlier book is opened.
                temp = null;
                RealmConfiguration realmConfig = null;
                try {
                    // Building the configuration throws when Realm.init has not been called in
                    // this process. Realm is then initialised and the build retried, and a second
                    // failure leaves the tap without effect.
                    realmConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception ignore) {
                    try {
                        Realm.init(this);
                        realmConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception ignore1) {
                    }
                }
                if (realmConfig != null) {
                    Realm realm = null;
                    try {
                        // executeTransactionAsync runs the lookup on a background thread and calls
                        // the success or error callback on this thread's looper. The instance
                        // opened here is closed in whichever callback runs, or in the catch if the
                        // call itself throws.
                        realm = Realm.getInstance(realmConfig);
                        try {
                            Realm finalRealm = realm;
                            realm.executeTransactionAsync(realm1 -> {
                                        // An empty database is skipped. The id matches either
                                        // exactly or trimmed with a newline appended, so records
                                        // stored with a trailing line break are also found.
                                        // Example: folder "123 " matches id "123 " or "123"
                                        // followed by a newline.
                                        if (!realm1.isEmpty()) {
                                            String indx = "";
                                            if (!TextUtils.isEmpty(idbook) && TextUtils.isEmpty(indx))
                                                indx = idbook.trim() + "\n";
                                            book book11 = realm1.where(book.class).equalTo("id", idbook).or().equalTo("id", indx)
                                                    .findFirst();
                                            if (book11 != null) {
                                                try {
                                                    // The Realm object is valid only inside this
                                                    // transaction, so its fields are copied into a plain
                                                    // RecyclerItem that can be read after it ends.
                                                    temp = new RecyclerItem(book11.getCategoryBook(),
                                                            book11.getUrlCategoryBook(), "", book11.getCountPlus(),
                                                            book11.getCountMinus(),
                                                            book11.getTime(), book11.getAutor1Href(), book11.getAutor2Href(),
                                                            book11.getDeklamator1Href(), book11.getDeklamator2Href(),
                                                            book11.getId(), book11.getCikle(),
                                                            book11.getUrlCikle(), book11.getAutor1(),
                                                            book11.getAutor2(), book11.getKratkoeOpisanie(),
                                                            book11.getDeklamator1(),
                                                            book11.getDeklamator2(), book11.getUrlImage(),
                                                            book11.getUrlBook(), book11.getTitleBook());
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                    }
                                    , () -> {
                                        // Runs after the background transaction has finished, so
                                        // temp is already set by then when a book was found.
                                        if (temp != null) {
                                            try {
                                                selectHref();
                                            } catch (Exception ignore) {
                                            }
                                        }
                                        if (!finalRealm.isClosed()) {
                                            finalRealm.close();
                                        }
                                    }, error -> {
                                        // if an error occurs while executing our transaction
                                        if (!finalRealm.isClosed()) {
                                            finalRealm.close();
                                        }
                                    });
                        } catch (Exception ignore) {
                            if (!realm.isClosed()) {
                                realm.close();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        });
        textView = findViewById(R.id.detail_station_name_value);
        textViewGlava = findViewById(R.id.glava_station_name_value);
        imageViewStation = findViewById(R.id.imageViewStation);
        imageButton = findViewById(R.id.buttonPause);
        // The button toggles through invokePausePlay and flips its icon immediately instead of
        // waiting for the broadcast. With no audio API the tap does nothing.
        imageButton.setOnClickListener(view -> {
            if (playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getAudioApi().isPlaying()) {
                try {
                    playlistManager.invokePausePlay();
                } catch (Exception ignore) {
                }
                imageButton.setContentDescription("Плей");
                imageButton.setImageResource(R.drawable.ic_play_circle_outline_24px_white);
            } else {
                if (playlistManager != null && playlistManager.getAudioApi() != null) {
                    try {
                        playlistManager.invokePausePlay();
                    } catch (Exception ignore) {
                    }
                    imageButton.setContentDescription("Пауза");
                    imageButton.setImageResource(R.drawable.ic_pause_circle_outline_white);
                }
            }
        });
        try {
            // Fetched from the application object so the bar and button handlers above find the
            // manager when tapped. They check it at tap time, not now.
            playlistManager = ((MainApp) getApplication()).getPlaylistManager();
        } catch (Exception ignore) {
        }
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        // Stored before any fragment transaction below, all of which go through this field.
        fragmentManager = getSupportFragmentManager();
        // Registers the back-stack listener that keeps the toolbar icon in sync. onDestroy removes
        // it again.
        fragmentManager.addOnBackStackChangedListener(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ignore) {
        }
        // The drawer toggle re-syncs the arrow state when the drawer closes, and forces the drawer
        // indicator while the drawer is open.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                syncActionBarArrowState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                toggle.setDrawerIndicatorEnabled(true);
            }
        };
        // toggle_back is the icon shown when the drawer indicator is disabled, that is, while
        // back-stack entries exist.
        toggle.setHomeAsUpIndicator(R.drawable.toggle_back);
        drawer.addDrawerListener(toggle);
        // syncState matches the indicator to the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        try {
            // The view model is scoped to this activity and survives configuration changes, so
            // isSigningIn persists across rotation.
            mViewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        } catch (Exception ignore) {
        }
        // A fragment already in the container means the activity was recreated from saved state,
        // so no start screen is added. Only a fresh start picks one.
        Fragment fragmentById = fragmentManager.findFragmentById(R.id.fragment_first);
        final Bundle argument = new Bundle();
        if (fragmentById == null) {
            fragmentById = new mainFragment();
            // mainFragment is the base in this branch. Any start screen chosen below is pushed
            // over it with a back-stack entry, so Back returns to the main page.
            fragmentManager.beginTransaction().add(R.id.fragment_first, fragmentById).commitAllowingStateLoss();
            // A launch action other than MAIN picks the screen: 'reads' opens play_list, 'favors'
            // opens favorit_list and 'news' opens the new-books list. Any other action falls back
            // to the start-page rules.
            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getAction()) && !getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                String extra = getIntent().getAction();
                switch (extra) {
                    case "online.calvinix.app.reads":
                        Fragment fragment209 = new listBook();
                        argument.putString("razdel", "play_list");
                        fragment209.setArguments(argument);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment209).addToBackStack("list_play").commitAllowingStateLoss();
                        break;
                    case "online.calvinix.app.favors":
                        Fragment fragment210 = new listBook();
                        argument.putString("razdel", "favorit_list");
                        fragment210.setArguments(argument);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment210).addToBackStack("list_favorite").commitAllowingStateLoss();
                        break;
                    case "online.calvinix.app.news":
                        Fragment fragment216 = new ListNewBooks();
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment216).addToBackStack("list_new_books").commitAllowingStateLoss();
                        break;

                    default:
                        // Same start-page rules as the branch used without a launch action,
                        // further down.
                        if (pm != null && pm.contains("startpage") && !pm.getString("startpage", "0").equals("0")) {
                            if (pm.contains("Book_count")) {
                                try {
                                    pm.edit().remove("Book_count").apply();
                                } catch (Exception ignore) {
                                }
                            }
                            if (pm.contains("NewBooks")) {
                                try {
                                    pm.edit().remove("NewBooks").apply();
                                } catch (Exception ignore) {
                                }
                            }
                            // startpage values: 1 keeps the main page, 2 new books, 3 play_list, 4
                            // favorit_list, 5 spisok_autor, 6 spisok_declam, 7 read_list, 8 the
                            // book stored under lastreadingbookfolder. Any other value uses the
                            // Book_count fallback.
                            String openwindow = pm.getString("startpage", "0");
                            switch (openwindow) {
                                case "1":
                                    break;
                                case "2":
                                    ListNewBooks fragments07 = new ListNewBooks();
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments07).addToBackStack("list_new_books").commitAllowingStateLoss();
                                    break;
                                case "3":
                                    Fragment fragment207 = new listBook();
                                    argument.putString("razdel", "play_list");
                                    fragment207.setArguments(argument);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment207).addToBackStack("list_play").commitAllowingStateLoss();
                                    break;
                                case "4":
                                    Fragment fragments05 = new listBook();
                                    argument.putString("razdel", "favorit_list");
                                    fragments05.setArguments(argument);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments05).addToBackStack("list_favorite").commitAllowingStateLoss();
                                    break;
                                case "5":
                                    spisok_autor fragments09 = new spisok_autor();
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments09).addToBackStack("spisok_autor").commitAllowingStateLoss();
                                    break;
                                case "6":
                                    spisok_declam fragments08 = new spisok_declam();
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments08).addToBackStack("spisok_declamator").commitAllowingStateLoss();
                                    break;
                                case "7":
                                    Fragment fragments06 = new listBook();
                                    argument.putString("razdel", "read_list");
                                    fragments06.setArguments(argument);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments06).addToBackStack("list_read").commitAllowingStateLoss();
                                    break;
                                case "8":
                                    // Case 8 looks up lastreadingbookfolder in Realm the same way
                                    // the mini-bar click does. A missing or empty key, or a book
                                    // that is not found, opens play_list instead.
                                    if (pm.contains("lastreadingbookfolder")) {
                                        String idbookl = pm.getString("lastreadingbookfolder", null);
                                        if (!TextUtils.isEmpty(idbookl)) {
                                            RealmConfiguration realmConfig = null;
                                            try {
                                                realmConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception ignore) {
                                                try {
                                                    Realm.init(this);
                                                    realmConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                                } catch (Exception ignore1) {
                                                }
                                            }
                                            if (realmConfig != null) {
                                                Realm realm = null;
                                                try {
                                                    realm = Realm.getInstance(realmConfig);
                                                    try {
                                                        Realm finalRealm1 = realm;
                                                        realm.executeTransactionAsync(realm1 -> {
                                                                    if (!realm1.isEmpty()) {
                                                                        String indx = "";
                                                                        if (TextUtils.isEmpty(indx))
                                                                            indx = idbookl.trim() + "\n";
                                                                        book book11 = realm1.where(book.class).equalTo("id", idbookl).or().equalTo("id", indx)
                                                                                .findFirst();
                                                                        if (book11 != null) {
                                                                            try {
                                                                                temp = new RecyclerItem(book11.getCategoryBook(),
                                                                                        book11.getUrlCategoryBook(), "", book11.getCountPlus(),
                                                                                        book11.getCountMinus(),
                                                                                        book11.getTime(), book11.getAutor1Href(), book11.getAutor2Href(),
                                                                                        book11.getDeklamator1Href(), book11.getDeklamator2Href(),
                                                                                        book11.getId(), book11.getCikle(),
                                                                                        book11.getUrlCikle(), book11.getAutor1(),
                                                                                        book11.getAutor2(), book11.getKratkoeOpisanie(),
                                                                                        book11.getDeklamator1(),
                                                                                        book11.getDeklamator2(), book11.getUrlImage(),
                                                                                        book11.getUrlBook(), book11.getTitleBook());
                                                                            } catch (Exception ignore) {
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                , () -> {
                                                                    // temp is still null from the field default on a
                                                                    // fresh start, so it is set only when this lookup
                                                                    // found the book.
                                                                    try {
                                                                        if (temp != null) {
                                                                            selectHref();
                                                                        } else {
                                                                            Fragment fragment208 = new listBook();
                                                                            Bundle argument2 = new Bundle();
                                                                            argument2.putString("razdel", "play_list");
                                                                            fragment208.setArguments(argument2);
                                                                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment208).addToBackStack("list_play").commitAllowingStateLoss();
                                                                        }
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                    if (!finalRealm1.isClosed()) {
                                                                        finalRealm1.close();
                                                                    }
                                                                }, error -> {
                                                                    // if an error occurs while executing our transaction
                                                                    if (!finalRealm1.isClosed()) {
                                                                        finalRealm1.close();
                                                                    }
                                                                }
                                                        );
                                                    } catch (Exception ignore) {
                                                        if (!realm.isClosed()) {
                                                            realm.close();
                                                        }
                                                    }
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        } else {
                                            Fragment fragment205 = new listBook();
                                            argument.putString("razdel", "play_list");
                                            fragment205.setArguments(argument);
                                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                                        }
                                    } else {
                                        Fragment fragment205 = new listBook();
                                        argument.putString("razdel", "play_list");
                                        fragment205.setArguments(argument);
                                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                                    }
                                    break;
                                default:
                                    // Both keys were removed just before this switch, so this test
                                    // fails here and only the last-reading check can open
                                    // play_list.
                                    if (pm != null && pm.contains("Book_count") && pm.contains("NewBooks")) {
                                        if (pm.getInt("Book_count", 0) > 0) {
                                            Fragment fragment20 = new ListNewBooks();
                                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment20).addToBackStack("list_new_books").commitAllowingStateLoss();
                                        } else if (pm.contains("lastreadingtitle") && pm.contains("lastreadinghttp")) {
                                            String lastreadinghttp = pm.getString("lastreadinghttp", null);
                                            String lastreadingtitle = pm.getString("lastreadingtitle", null);
                                            if (lastreadinghttp != null && lastreadingtitle != null) {
                                                Fragment fragment205 = new listBook();
                                                argument.putString("razdel", "play_list");
                                                fragment205.setArguments(argument);
                                                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                                            }
                                        }
                                    } else if (pm != null && pm.contains("lastreadingtitle") && pm.contains("lastreadinghttp")) {
                                        String lastreadinghttp = pm.getString("lastreadinghttp", null);
                                        String lastreadingtitle = pm.getString("lastreadingtitle", null);
                                        if (lastreadinghttp != null && lastreadingtitle != null) {
                                            Fragment fragment205 = new listBook();
                                            argument.putString("razdel", "play_list");
                                            fragment205.setArguments(argument);
                                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                                        }
                                    }
                                    break;
                            }
                        } else {
                            // With no start page set: a positive Book_count (stored together with
                            // NewBooks) opens the new-books list. Otherwise, if both
                            // lastreadingtitle and lastreadinghttp are stored, play_list opens.
                            // With neither, the main page stays.
                            if (pm != null && pm.contains("Book_count") && pm.contains("NewBooks")) {
                                if (pm.getInt("Book_count", 0) > 0) {
                                    Fragment fragment20 = new ListNewBooks();
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment20).addToBackStack("list_new_books").commitAllowingStateLoss();
                                } else if (pm.contains("lastreadingtitle") && pm.contains("lastreadinghttp")) {
                                    String lastreadinghttp = pm.getString("lastreadinghttp", null);
                                    String lastreadingtitle = pm.getString("lastreadingtitle", null);
                                    if (lastreadinghttp != null && lastreadingtitle != null) {
                                        Fragment fragment205 = new listBook();
                                        argument.putString("razdel", "play_list");
                                        fragment205.setArguments(argument);
                                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                                    }
                                }
                            } else if (pm != null && pm.contains("lastreadingtitle") && pm.contains("lastreadinghttp")) {
                                String lastreadinghttp = pm.getString("lastreadinghttp", null);
                                String lastreadingtitle = pm.getString("lastreadingtitle", null);
                                if (lastreadinghttp != null && lastreadingtitle != null) {
                                    Fragment fragment205 = new listBook();
                                    argument.putString("razdel", "play_list");
                                    fragment205.setArguments(argument);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                                }
                            }
                        }
                        break;
                }

            } else if (pm != null && pm.contains("startpage") && !pm.getString("startpage", "0").equals("0")) {
                // A chosen start page overrides the new-books fallback, so the stored Book_count
                // and NewBooks keys are removed first.
                if (pm.contains("Book_count")) {
                    try {
                        pm.edit().remove("Book_count").apply();
                    } catch (Exception ignore) {
                    }
                }
                if (pm.contains("NewBooks")) {
                    try {
                        pm.edit().remove("NewBooks").apply();
                    } catch (Exception ignore) {
                    }
                }
                // Same mapping of startpage values as in the launch-action default case above.
                String openwindow = pm.getString("startpage", "0");
                switch (openwindow) {
                    case "1":
                        break;
                    case "2":
                        ListNewBooks fragments07 = new ListNewBooks();
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments07).addToBackStack("list_new_books").commitAllowingStateLoss();
                        break;
                    case "3":
                        Fragment fragment207 = new listBook();
                        argument.putString("razdel", "play_list");
                        fragment207.setArguments(argument);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment207).addToBackStack("list_play").commitAllowingStateLoss();
                        break;
                    case "4":
                        Fragment fragments05 = new listBook();
                        argument.putString("razdel", "favorit_list");
                        fragments05.setArguments(argument);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments05).addToBackStack("list_favorite").commitAllowingStateLoss();
                        break;
                    case "5":
                        spisok_autor fragments09 = new spisok_autor();
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments09).addToBackStack("spisok_autor").commitAllowingStateLoss();
                        break;
                    case "6":
                        spisok_declam fragments08 = new spisok_declam();
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments08).addToBackStack("spisok_declamator").commitAllowingStateLoss();
                        break;
                    case "7":
                        Fragment fragments06 = new listBook();
                        argument.putString("razdel", "read_list");
                        fragments06.setArguments(argument);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragments06).addToBackStack("list_read").commitAllowingStateLoss();
                        break;
                    case "8":
                        if (pm.contains("lastreadingbookfolder")) {
                            String idbookl = pm.getString("lastreadingbookfolder", null);
                            if (!TextUtils.isEmpty(idbookl)) {
                                RealmConfiguration realmConfig = null;
                                try {
                                    realmConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                } catch (Exception ignore) {
                                    try {
                                        Realm.init(this);
                                        realmConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                    } catch (Exception ignore1) {
                                    }
                                }
                                if (realmConfig != null) {
                                    Realm realm = null;
                                    try {
                                        realm = Realm.getInstance(realmConfig);
                                        try {
                                            Realm finalRealm1 = realm;
                                            realm.executeTransactionAsync(realm1 -> {
                                                        if (!realm1.isEmpty()) {
                                                            String indx = "";
                                                            if (TextUtils.isEmpty(indx))
                                                                indx = idbookl.trim() + "\n";
                                                            book book11 = realm1.where(book.class).equalTo("id", idbookl).or().equalTo("id", indx)
                                                                    .findFirst();
                                                            if (book11 != null) {
                                                                try {
                                                                    temp = new RecyclerItem(book11.getCategoryBook(),
                                                                            book11.getUrlCategoryBook(), "", book11.getCountPlus(),
                                                                            book11.getCountMinus(),
                                                                            book11.getTime(), book11.getAutor1Href(), book11.getAutor2Href(),
                                                                            book11.getDeklamator1Href(), book11.getDeklamator2Href(),
                                                                            book11.getId(), book11.getCikle(),
                                                                            book11.getUrlCikle(), book11.getAutor1(),
                                                                            book11.getAutor2(), book11.getKratkoeOpisanie(),
                                                                            book11.getDeklamator1(),
                                                                            book11.getDeklamator2(), book11.getUrlImage(),
                                                                            book11.getUrlBook(), book11.getTitleBook());
                                                                } catch (Exception ignore) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                    , () -> {
                                                        try {
                                                            if (temp != null) {
                                                                selectHref();
                                                            } else {
                                                                Fragment fragment208 = new listBook();
                                                                Bundle argument2 = new Bundle();
                                                                argument2.putString("razdel", "play_list");
                                                                fragment208.setArguments(argument2);
                                                                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment208).addToBackStack("list_play").commitAllowingStateLoss();
                                                            }
                                                        } catch (Exception ignore) {
                                                        }
                                                        if (!finalRealm1.isClosed()) {
                                                            finalRealm1.close();
                                                        }
                                                    }, error -> {
                                                        // if an error occurs while executing our transaction
                                                        if (!finalRealm1.isClosed()) {
                                                            finalRealm1.close();
                                                        }
                                                    }
                                            );
                                        } catch (Exception ignore) {
                                            if (!realm.isClosed()) {
                                                realm.close();
                                            }
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }
                            } else {
                                Fragment fragment205 = new listBook();
                                argument.putString("razdel", "play_list");
                                fragment205.setArguments(argument);
                                fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                            }
                        } else {
                            Fragment fragment205 = new listBook();
                            argument.putString("razdel", "play_list");
                            fragment205.setArguments(argument);
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment205).addToBackStack("list_play").commitAllowingStateLoss();
                        }
                        break;
                }
            } else {
                // Same Book_count and last-reading fallback as in the launch-action branch, for a
                // start without a start page.
                if (pm != null && pm.contains("Book_count") && pm.contains("NewBooks")) {
                    if (pm.getInt("Book_count", 0) > 0) {
                        Fragment fragment20 = new ListNewBooks();
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment20).addToBackStack("list_new_books").commitAllowingStateLoss();
                    } else if (pm.contains("lastreadingtitle") && pm.contains("lastreadinghttp")) {
                        String lastreadinghttp = pm.getString("lastreadinghttp", null);
                        String lastreadingtitle = pm.getString("lastreadingtitle", null);
                        if (lastreadinghttp != null && lastreadingtitle != null) {
                            Fragment fragment20 = new listBook();
                            argument.putString("razdel", "play_list");
                            fragment20.setArguments(argument);
                            fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment20).addToBackStack("list_play").commitAllowingStateLoss();
                        }
                    }
                } else if (pm != null && pm.contains("lastreadingtitle") && pm.contains("lastreadinghttp")) {
                    String lastreadinghttp = pm.getString("lastreadinghttp", null);
                    String lastreadingtitle = pm.getString("lastreadingtitle", null);
                    if (lastreadinghttp != null && lastreadingtitle != null) {
                        Fragment fragment20 = new listBook();
                        argument.putString("razdel", "play_list");
                        fragment20.setArguments(argument);
                        fragmentManager.beginTransaction().replace(R.id.fragment_first, fragment20).addToBackStack("list_play").commitAllowingStateLoss();
                    }
                }
            }
        }

        try {
            // Starts the ExoPlayer DownloadService subclass that handles book downloads. A plain
            // start throws IllegalStateException when background service starts are not allowed,
            // so it is retried as a foreground start.
            DownloadService.start(this, BookDownloadService.class);
        } catch (IllegalStateException e) {
            try {
                DownloadService.startForeground(this, BookDownloadService.class);
            } catch (Exception ignore) {
            }
        } catch (Exception ignore) {
        }
    }

    public void setColorToBars() {
        // Without preferences there is no palette, and the bars keep their theme colours.
        if (pm != null) {
            colors = ThemeColors.getColors(pm);
            mActBar = getSupportActionBar();
            if (mActBar != null) {
                mActBar.setBackgroundDrawable(new ColorDrawable(colors[0]));
            }
            // Navigation and status bar colours can only be set from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setNavigationBarColor(colors[0]);
                window.setStatusBarColor(colors[4]);
            }
        }
    }

    /**
     * Called when the full player takes over. It sets currentplay so broadcasts stop showing the
     * bar, and it hides the bar.
     */
    public void setHidelayer() {
        currentplay = true;
        if (relativeLayout != null) relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Counterpart of setHidelayer. It clears currentplay and shows the bar only when there is an
     * audio API, a current item and a non-empty playlist, refreshing the title, second line,
     * artwork and button icon as onResume does. Otherwise the bar is hidden.
     */
    public void setShowPlayer() {
        currentplay = false;
        if (relativeLayout != null && playlistManager != null && playlistManager.getAudioApi() != null && playlistManager.getCurrentItem() != null && playlistManager.getMediaItems() != null && !playlistManager.getMediaItems().isEmpty()) {
            relativeLayout.setVisibility(View.VISIBLE);
            if (playlistManager.getCurrentItem() != null && !TextUtils.isEmpty(playlistManager.getCurrentItem().getTitle())) {
                try {
                    textView.setText(playlistManager.getCurrentItem().getTitle());
                } catch (Exception ignore) {
                }

            }
            String al = "";
            // Here the album is read only when non-empty, which leads to the same fallback as
            // elsewhere.
            if (!TextUtils.isEmpty(playlistManager.getCurrentItem().getAlbum())) {
                try {
                    al = playlistManager.getCurrentItem().getAlbum();
                } catch (Exception ignore) {
                }
            }
            String tt = "";
            try {
                tt = playlistManager.getAudioApi().getTit();
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(tt)) {
                try {
                    textViewGlava.setText(tt);
                } catch (Exception ignore) {
                }
            } else if (!TextUtils.isEmpty(al)) {
                try {
                    textViewGlava.setText(al);
                } catch (Exception ignore) {
                }
            }
            // Same two artwork cases as the receiver: the first URL loads, and later only a
            // changed URL reloads.
            if (TextUtils.isEmpty(urlimag)) {
                String artworkUrl = "";
                try {
                    artworkUrl = playlistManager.getCurrentItem().getArtworkUrl();
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(artworkUrl)) {
                    urlimag = artworkUrl;
                    try {
                        Glide.with(this).asBitmap().load(urlimag)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.default_album_art)).into(imageViewStation);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                String url = "";
                try {
                    url = playlistManager.getCurrentItem().getArtworkUrl();
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, urlimag)) {
                    urlimag = url;
                    try {
                        Glide.with(this)
                                .asBitmap()
                                .load(urlimag)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.default_album_art)).into(imageViewStation);
                    } catch (Exception ignore) {
                    }
                }
            }
            if (playlistManager.getAudioApi().isPlaying()) {
                imageButton.setContentDescription("Пауза");
                imageButton.setImageResource(R.drawable.ic_pause_circle_outline_white);
            } else {
                imageButton.setContentDescription("Плей");
                imageButton.setImageResource(R.drawable.ic_play_circle_outline_24px_white);
            }
        } else if (relativeLayout != null) relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Checks a remote page for a newer version on a background AsyncTask. With show true, a
     * spinner is shown, and when no update is found its message changes instead of a new dialog
     * appearing. When an update exists, a dialog offers the store page or two direct APK
     * downloads.
     */
    public void web_update(boolean show) {
        new AsyncTask<Void, Void, Boolean>() {

            // Navigator fetches the page text. Its get call runs in doInBackground, off the main
            // thread.
            final Navigator nav = Navigator.getInstance(MainActivity.this);
            Element document = null;
            ProgressDialog progressDialog = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The installed versionName is both the value being compared and the fallback
                    // for a missing release version.
                    PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
                    String version = pInfo.versionName;
                    String version_last = version;
                    String version_last_test = "";
                    String url = "";
                    try {
                        // Any fetch failure or empty page counts as no update.
                        url = nav.get("https://updates.example/audiobook.html");
                    } catch (Exception ignore) {
                        return false;
                    }

                    if (!TextUtils.isEmpty(url)) {
                        try {
                            document = Jsoup.parse(url);
                        } catch (Exception ignore) {
                        }
                    } else return false;
                    try {
                        if (document != null) {
                            Element element = null;
                            try {
                                // The release version comes from the own text of the anchor with
                                // id relese, and the beta from id beta. Text of two characters or
                                // fewer counts as absent: the release then falls back to the
                                // installed version, and the beta to empty.
                                element = document.selectFirst("a#relese");
                            } catch (Exception ignore) {
                            }
                            if (element != null) {
                                version_last = element.ownText();
                            }
                            if (TextUtils.isEmpty(version_last) || version_last.length() <= 2) {
                                version_last = version;
                            }
                            Element element1 = null;
                            try {
                                element1 = document.selectFirst("a#beta");
                            } catch (Exception ignore) {
                            }
                            if (element1 != null) {
                                version_last_test = element1.ownText();
                            }
                            if (TextUtils.isEmpty(version_last_test) || version_last_test.length() <= 2) {
                                version_last_test = "";
                            }
                        } else return false;
                    } catch (Exception e) {
                        return false;
                    }

                    try {
                        // && binds tighter than ?:, so the beta is consulted only when it exists
                        // and the installed version is already newer than the release. An update
                        // is then reported when installed < beta, otherwise when installed <
                        // release. Example: installed 1.2.5 (10205), release 1.2.4, beta 1.2.6
                        // gives true. With no beta and release 1.2.4, installed 1.2.3 (10203 <
                        // 10204) gives true.
                        return !TextUtils.isEmpty(version_last_test) && (value(version) > value(version_last)) ? !(value(version) >= value(version_last_test)) : !(value(version) >= value(version_last));
                    } catch (Exception ignore) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
                // The spinner appears only for a manual check. It can be cancelled so the user is
                // not stuck while the page loads.
                if (show)
                    try {
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setTitle("Проверка");
                        progressDialog.setMessage("Проверяю наличие обновления...");
                        progressDialog.setCancelable(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                    } catch (Exception ignore) {
                    }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // With an update, the spinner is dismissed before the choice dialog appears.
                if (result) {
                    if (progressDialog != null && show)
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignore) {
                        }
                    try {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Новая версия приложения")
                                .setMessage("Доступна новая версия приложения! Установить из?")
                                .setCancelable(true)
                                .setPositiveButton(R.string.goole, (dialog, which) -> {
                                    try {
                                        Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                                        } else {
                                            //noinspection deprecation
                                            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                                        }
                                        intent.addFlags(flags);
                                        try {
                                            MainActivity.this.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                                        }
                                    } catch (Exception ignore) {
                                    }
                                })
                                .setNegativeButton(R.string.google_dis, (dialog, which) -> {
                                    // Both download buttons need storage permission. Without it
                                    // they only request it and download nothing on this tap.
                                    if (isStoragePermissionGiven()) {
                                        String path = "";
                                        try {
                                            // The target is the public Downloads directory. An
                                            // earlier app-release_audibook.apk there is deleted
                                            // first, so the new download does not meet an existing
                                            // file of the same name.
                                            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                                        } catch (Exception ignore) {
                                        }
                                        Uri uri = null;
                                        if (!TextUtils.isEmpty(path)) {
                                            uri = Uri.parse("file://" + path);
                                            File file = new File(path + "app-release_audibook.apk");
                                            if (file.exists()) {
                                                try {
                                                    file.delete();
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                        // The request sets the file name as title, marks the file
                                        // as an APK and keeps a notification after completion. The
                                        // Downloads directory is then set as the destination URI.
                                        DownloadManager.Request request = null;
                                        try {
                                            request = new DownloadManager.Request(Uri.parse("https://drive.google.com/uc?authuser=0&id=DRIVE_FILE_ID&export=download"))
                                                    .setTitle("app-release_audibook.apk")
                                                    .setMimeType("application/vnd.android.package-archive")// MIME type
                                                    .setDescription("Новой версии приложения!")
                                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        } catch (Exception ignore) {
                                        }
                                        if (request != null && uri != null)
                                            try {
                                                request.setDestinationUri(uri);
                                            } catch (Exception ignore) {
                                            }
                                        DownloadManager dManager = null;
                                        try {
                                            dManager = (DownloadManager) MainActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                                        } catch (Exception ignore) {
                                        }
                                        // The toast and enqueue run only when the manager, the
                                        // request and the destination all exist. Otherwise the tap
                                        // does nothing.
                                        if (dManager != null && request != null && uri != null) {
                                            try {
                                                Toast toast = Toast.makeText(MainActivity.this, "Загрузка начата после окончания загрузки получите уведомление!", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                                try {
                                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                                    View vt = toast.getView();
                                                    if (v != null && vt != null) {
                                                        v.setTextColor(Color.WHITE);
                                                        try {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                        } catch (Exception ignore) {
                                                        }
                                                        vt.setBackgroundColor(Color.parseColor("#3F51B5"));
                                                    }
                                                } catch (Exception ignore) {
                                                }
                                                toast.show();
                                            } catch (Exception ignore) {
                                            }
                                            try {
                                                // Once enqueued, DownloadManager performs the
                                                // download outside this app.
                                                dManager.enqueue(request);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    } else {
                                        requestStoragePermissions();
                                    }
                                })
                                .setNeutralButton(R.string.alter, (dialog, which) -> {
                                    // Same download steps as the negative button, from the second
                                    // source.
                                    if (isStoragePermissionGiven()) {
                                        String path = "";
                                        try {
                                            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                                        } catch (Exception ignore) {
                                        }
                                        Uri uri = null;
                                        if (!TextUtils.isEmpty(path)) {
                                            uri = Uri.parse("file://" + path);
                                            File file = new File(path + "app-release_audibook.apk");
                                            if (file.exists()) {
                                                try {
                                                    file.delete();
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                        DownloadManager.Request request = null;
                                        try {
                                            request = new DownloadManager.Request(Uri.parse("https://updates.example/app-release_audibook.apk"))
                                                    .setTitle("app-release_audibook.apk")
                                                    .setMimeType("application/vnd.android.package-archive")// MIME type
                                                    .setDescription("Новой версии приложения!")
                                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        } catch (Exception ignore) {
                                        }
                                        if (request != null && uri != null) {
                                            try {
                                                request.setDestinationUri(uri);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                        DownloadManager dManager = null;
                                        try {
                                            dManager = (DownloadManager) MainActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                                        } catch (Exception ignore) {
                                        }
                                        if (dManager != null && request != null && uri != null) {
                                            try {
                                                Toast toast = Toast.makeText(MainActivity.this, "Загрузка начата после окончания загрузки получите уведомление!", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                                try {
                                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                                    View vt = toast.getView();
                                                    if (v != null && vt != null) {
                                                        v.setTextColor(Color.WHITE);
                                                        try {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                        } catch (Exception ignore) {
                                                        }
                                                        vt.setBackgroundColor(Color.parseColor("#3F51B5"));
                                                    }
                                                } catch (Exception ignore) {
                                                }
                                                toast.show();
                                            } catch (Exception ignore) {
                                            }
                                            try {
                                                dManager.enqueue(request);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    } else {
                                        requestStoragePermissions();
                                    }
                                }).create().show();
                    } catch (Exception ignore) {
                    }

                } else if (progressDialog != null && show)
                    try {
                        // No update: the spinner stays open with the result message until the user
                        // cancels it. With show false, nothing is shown at all.
                        progressDialog.setMessage("Нет необходимости в обновлении!");
                    } catch (Exception ignore) {
                    }
            }
        }.execute();
    }

    // Check whether we may read and write external storage
    public boolean isStoragePermissionGiven() {
        // True only when both WRITE_ and READ_EXTERNAL_STORAGE are granted. Checked against the
        // application context.
        int read_permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int write_permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return read_permission == PackageManager.PERMISSION_GRANTED
                && write_permission == PackageManager.PERMISSION_GRANTED;
    }

    // Explicitly ask for storage permissions (read/write storage)
    public void requestStoragePermissions() {
        // Below API 23, permissions are granted at install, so nothing is requested. From API 23
        // on, only the missing ones are requested under PERM_REQUEST_STORAGE_CODE, after a toast
        // with storage_permission_denied. The answer arrives in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int read_permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int write_permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<>();
            if (write_permission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (read_permission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!permissions.isEmpty()) {
                // A zero-length array lets toArray allocate one of the right size and type.
                String[] params = new String[0];
                try {
                    Util.getInstance().toast(this, getResources().getString(R.string.storage_permission_denied));
                } catch (Exception ignore) {
                }
                requestPermissions(permissions.toArray(params),
                        PERM_REQUEST_STORAGE_CODE);
            }
        }
    }

    /**
     * Returns the negation of PowerManager.isIgnoringBatteryOptimizations. It is true while the
     * app is still under battery optimisation, and false when the app is exempt or no PowerManager
     * is available. onCreateOptionsMenu shows the battery item on true. Needs API 23.
     */
    public boolean isIgnoringBatteryOptimizations() {
        String packageName = getPackageName();
        boolean isIgnoring = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            isIgnoring = !pm.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoring;
    }

    /**
     * Schedules FeedUpdateWorker every given number of milliseconds under the network constraints
     * from AutoUpdateManager. allow_mobile decides whether mobile data counts.
     */
    public void restartUpdateAlarm(final long milliseconds, boolean allow_mobile) {
        // starting schedule feed update every X milliseconds
        PeriodicWorkRequest periodicSync = null;
        try {
            // The flex window is the interval minus one minute, so each run may happen anywhere
            // after the first minute of its period. Example: 3600000 ms gives a one-hour period
            // with a 59-minute window. WorkManager raises periods under 15 minutes and flex under
            // 5 minutes to those minimums. The initial delay of one full interval keeps the first
            // run from starting immediately.
            periodicSync = new PeriodicWorkRequest.Builder(FeedUpdateWorker.class, milliseconds,
                    TimeUnit.MILLISECONDS, milliseconds - 60000L, TimeUnit.MILLISECONDS)
                    // network condition
                    .setConstraints(AutoUpdateManager.getConstraints(allow_mobile))
                    .setInitialDelay(milliseconds, TimeUnit.MILLISECONDS)
                    .build();
        } catch (Exception ignore) {
        }
        // Now enqueue and pass our configured WorkRequest to WorkManager
        if (periodicSync != null) {
            try {
                // The fixed unique name with REPLACE means every call cancels the existing
                // schedule and starts a new one with the given interval. Repeated calls never
                // stack.
                WorkManager.getInstance(this).enqueueUniquePeriodicWork("online.calvinix.app.service.FeedUpdateWorker",
                        ExistingPeriodicWorkPolicy.REPLACE, periodicSync);
            } catch (Exception ignore) {
            }
        }
    }
}
