/*
 * Holds app-wide download and playback services and builds them lazily on first use.
 * getDownloadManager and getDownloadTracker run initDownloadManager, which opens one ExoPlayer
 * database provider and one SimpleCache under the download directory. It then merges legacy action
 * files into the download index and creates the DownloadManager and DownloadTracker over that
 * cache. onCreate sets userAgentDownload from a WebView, so HTTP factories built afterwards send
 * the device's browser user agent, and it creates the PlaylistManager.
 */
package online.calvinix.app;

import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import online.calvinix.app.helper.DownloadTracker;
import online.calvinix.app.manager.PlaylistManager;

public class MainApp extends MultiDexApplication implements Configuration.Provider {
    /**
     * Folder inside the download directory that holds the SimpleCache content.
     */
    public static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    /**
     * Names of legacy action files in the download directory; upgradeActionFile merges each one
     * into the download index and deletes it.
     */
    public static final String DOWNLOAD_ACTION_FILE = "actions";
    public static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

    /**
     * Fallback user agent, which onCreate replaces with the WebView's own string;
     * buildHttpDataSourceFactory reads the field at call time, so a factory built before onCreate
     * keeps this value.
     */
    public String userAgentDownload = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
    /**
     * Reads come from the cache through FileDataSource and fall back to upstreamFactory; with no
     * write-sink factory nothing fetched upstream is stored, and FLAG_IGNORE_CACHE_ON_ERROR sends
     * reads upstream after a cache read error.
     */
    public static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache, upstreamFactory, new FileDataSource.Factory(), /* cacheWriteDataSinkFactory= */ null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, /* eventListener= */ null);
    }
    public DownloadManager downloadManager;
    public DownloadTracker downloadTracker;
    public File downloadDirectory;
    public Cache downloadCache;
    public SharedPreferences prefs;
    public PlaylistManager playlistManager;
    public DatabaseProvider databaseProvider;
    /**
     * The cache and the download index share one provider; this method has no lock, but both shown
     * callers are synchronized on this instance.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }
    /**
     * Synchronized so only one SimpleCache opens the folder, since ExoPlayer allows a single
     * SimpleCache instance per directory; NoOpCacheEvictor keeps downloaded content whatever its
     * size.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }
    /**
     * Runs once, guarded by the null check and the lock; the legacy action files must be merged
     * into the index before DownloadManager is built on it, so its first download list includes
     * them.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
            upgradeActionFile(
                    DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
            // Entries from the tracker's file are added as completed, while those from the plain
            // action file above are added as queued, still to download.
            upgradeActionFile(
                    DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ true);
            // Downloads write into the download cache and fetch through an HTTP factory using the
            // current userAgentDownload; Runnable::run makes the downloader factory run submitted
            // work inline on the submitting thread.
            CacheDataSource.Factory downloaderConstructorHelper = new CacheDataSource.Factory()
                    .setCache(getDownloadCache()).setUpstreamDataSourceFactory(buildHttpDataSourceFactory());
            downloadManager =
                    new DownloadManager(this, downloadIndex, new DefaultDownloaderFactory(downloaderConstructorHelper, Runnable::run));
            downloadTracker = new DownloadTracker(/* context= */ this, buildDataSourceFactory(), downloadManager);
        }
    }
    /**
     * An IOException from the merge is swallowed so startup goes on; with deleteOnFailure set, the
     * library deletes an action file it fails to merge.
     */
    private void upgradeActionFile(
            String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null,
                    downloadIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {

        }
    }
    /**
     * Playback-side chain: cached bytes first, then DefaultDataSourceFactory, which serves local
     * URIs itself and passes http ones to the HTTP factory.
     */
    public DataSource.Factory buildDataSourceFactory() {
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgentDownload);
    }
    /**
     * Resolved once per instance and then cached in the field. Storage falls back from external
     * app files (null when external storage is unavailable) to internal files to the data dir. The
     * "directorio" preference wins if it names an existing directory and is created from the
     * computed path if absent. Example: a saved path whose folder was deleted fails isDirectory,
     * so the computed path is used and the preference stays unchanged.
     */
    public File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
            if (downloadDirectory == null) {
                downloadDirectory = new File(getApplicationInfo().dataDir);
            }
            // prefs is still null when this runs before onCreate assigns it; the else branch then
            // loads the default preferences itself.
            if (prefs != null) {
                if (!prefs.contains("directorio")) {
                    prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                }
                //Если префы уже установлены то проверка существования файла и запись местоположение в файл
                if (prefs != null) {
                    // apply() updates the in-memory preferences at once, so a key stored just
                    // above is found here and read back as the same path.
                    if (!prefs.contains("directorio")) {
                        prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                    } else {
                        File prefsfile = new File(prefs.getString("directorio", downloadDirectory.getAbsolutePath()));
                        // The saved path is adopted only if it exists as a directory; otherwise
                        // the computed one is kept.
                        if (prefsfile.isDirectory() && prefsfile.exists()) {
                            downloadDirectory = prefsfile;
                        }
                    }
                    if (prefs == null) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        if (prefs != null) {
                            if (!prefs.contains("directorio")) {
                                prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                            } else {
                                File prefsfile = new File(prefs.getString("directorio", downloadDirectory.getAbsolutePath()));
                                if (prefsfile.isDirectory() && prefsfile.exists()) {
                                    downloadDirectory = prefsfile;
                                }
                            }
                        }
                    }
                }

            } else {
                //prefs == null and downloadDirectory != null

                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                //проверка на существование файла звуковой папки в префах и содание если нет
                if (prefs != null) {
                    if (!prefs.contains("directorio")) {
                        prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                    }
                }
                //Если префы уже установлены то проверка существования файла и запись местоположение в файл
                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if (prefs != null) {
                        if (!prefs.contains("directorio")) {
                            prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                        } else {
                            File prefsfile = new File(prefs.getString("directorio", downloadDirectory.getAbsolutePath()));
                            if (prefsfile.exists() && prefsfile.isDirectory()) {
                                downloadDirectory = prefsfile;
                            }
                        }
                    }
                } else {
                    if (!prefs.contains("directorio")) {
                        prefs.edit().putString("directorio", downloadDirectory.getAbsolutePath()).apply();
                    } else {
                        File prefsfile = new File(prefs.getString("directorio", downloadDirectory.getAbsolutePath()));
                        if (prefsfile.exists() && prefsfile.isDirectory()) {
                            downloadDirectory = prefsfile;
                        }
                    }
                }
            }


        }

        return downloadDirectory;
    }
    /**
     * Either getter may be called first: both trigger the same one-time build and return objects
     * made together.
     */
    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }
    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }
    /**
     * WorkManager's settings. Without the library's startup provider WorkManager.getInstance asks
     * the Application for them.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The screens rebuild their view with detach().attach() in one transaction; fragment 1.3's
        // new state manager merges that into nothing, the earlier one (as in fragment 1.2) runs both.
        androidx.fragment.app.FragmentManager.enableNewStateManager(false);
        // Failures here and in Realm.init below are swallowed, so onCreate still reaches the
        // preference and playlist setup.
        try {
            MultiDex.install(this);
        } catch (Exception ig) {
        }
        try {
            Realm.init(this);
        } catch (Exception ig) {
        }


        try {
            // onCreate runs on the main thread, which WebView construction needs; the constructor
            // can throw, for instance when no system WebView is available, and the catch then
            // restores the fixed default.
            WebView webView = new WebView(this);
            userAgentDownload = webView.getSettings().getUserAgentString();
        } catch (Exception e) {
            userAgentDownload = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Create the playlist manager
        playlistManager = new PlaylistManager(this);
    }
}
