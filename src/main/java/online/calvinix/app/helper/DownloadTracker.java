package online.calvinix.app.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import online.calvinix.app.service.BookDownloadService;

/**
 * Tracks the downloads of the DownloadManager by media URI. The map is filled from the download
 * index once and then kept current from the manager's events; starting and removing go through
 * BookDownloadService. The request data of every download is its title as UTF-8 bytes.
 *
 * isDownloaded answers with a code: 1 not downloaded (or being removed), 2 completed, 3 failed,
 * 4 queued, downloading, stopped or restarting.
 */
public class DownloadTracker {

    /**
     * Listens for changes in the tracked downloads.
     */
    public interface Listener {
        /**
         * Called on the manager's thread when a download changed or was removed.
         */
        void onDownloadsChanged(Download download);
    }

    private static final String TAG = "DownloadTracker";

    public final Context context;
    public final CopyOnWriteArraySet<Listener> listeners;
    /**
     * Read from the download tasks' worker threads as well as the main thread.
     */
    public final Map<Uri, Download> downloads;
    public final DownloadIndex downloadIndex;

    /**
     * dataSourceFactory is what media would be prepared with before building a request; the
     * requests built here (whole files) need no preparation, so it is not kept.
     */
    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        listeners = new CopyOnWriteArraySet<>();
        downloads = new ConcurrentHashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        downloadManager.addListener(new DownloadManagerListener());
        loadDownloads();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * 1 unknown or being removed, 2 completed, 3 failed, 4 in progress (queued, downloading,
     * stopped, restarting).
     */
    public int isDownloaded(Uri uri) {
        Download download = uri == null ? null : downloads.get(uri);
        if (download == null) {
            return 1;
        }
        switch (download.state) {
            case Download.STATE_COMPLETED:
                return 2;
            case Download.STATE_FAILED:
                return 3;
            case Download.STATE_QUEUED:
            case Download.STATE_DOWNLOADING:
            case Download.STATE_STOPPED:
            case Download.STATE_RESTARTING:
                return 4;
            case Download.STATE_REMOVING:
            default:
                return 1;
        }
    }

    public Download getDownload(Uri uri) {
        return uri == null ? null : downloads.get(uri);
    }

    /**
     * The request to play from the download cache, or null when the URI has no download or its
     * download failed.
     */
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = getDownload(uri);
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    public Map<Uri, Download> getTrackedDownloadStates() {
        return downloads;
    }

    /**
     * Removes the download of the URI when there is one (whatever its state), otherwise starts it
     * with name as its title. The extension helps to tell the stream type. all marks calls made
     * for a whole list, which may run while the app is in the background, so the service is
     * started in the foreground then.
     */
    public void toggleDownload(boolean all, String name, Uri uri, String extension) {
        Download download = getDownload(uri);
        if (download != null) {
            DownloadService.sendRemoveDownload(context, BookDownloadService.class, download.request.id, all);
        } else {
            startDownload(buildDownloadRequest(name, uri, extension), all);
        }
    }

    /**
     * Replaces the failed download of uri with a download of uri2 under the same title.
     */
    public void toggleDownload2(Uri uri, Uri uri2) {
        Download failed = getDownload(uri);
        String name = "";
        if (failed != null) {
            byte[] data = failed.request.data;
            if (data != null && data.length > 0) {
                name = Util.fromUtf8Bytes(data);
            }
            DownloadService.sendRemoveDownload(context, BookDownloadService.class, failed.request.id, false);
        }
        if (getDownload(uri2) == null) {
            startDownload(buildDownloadRequest(name, uri2, null), false);
        }
    }

    private DownloadRequest buildDownloadRequest(String name, Uri uri, String extension) {
        String mimeType = null;
        switch (Util.inferContentType(uri, extension)) {
            case C.TYPE_DASH:
                mimeType = MimeTypes.APPLICATION_MPD;
                break;
            case C.TYPE_HLS:
                mimeType = MimeTypes.APPLICATION_M3U8;
                break;
            case C.TYPE_SS:
                mimeType = MimeTypes.APPLICATION_SS;
                break;
            default:
                break;
        }
        return new DownloadRequest.Builder(uri.toString(), uri)
                .setMimeType(mimeType)
                .setData(Util.getUtf8Bytes(name == null ? "" : name))
                .build();
    }

    private void startDownload(DownloadRequest downloadRequest, boolean foreground) {
        DownloadService.sendAddDownload(context, BookDownloadService.class, downloadRequest, foreground);
    }

    private void loadDownloads() {
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    private class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            downloads.put(download.request.uri, download);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged(download);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            downloads.remove(download.request.uri);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged(download);
            }
        }
    }
}
