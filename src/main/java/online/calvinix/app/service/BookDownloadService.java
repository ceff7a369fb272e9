/*
 * Runs media downloads as a foreground ExoPlayer DownloadService, using the single DownloadManager
 * held by MainApp. While downloads run, it shows a progress notification titled with the number of
 * active downloads. On each state change it posts a separate finished or failed notification,
 * using the request's data bytes decoded as UTF-8 as the text. Every notification opens
 * MainActivity. onCreate must run before either notification method is called because both use
 * notificationHelper.
 */
package online.calvinix.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import online.calvinix.app.MainActivity;
import online.calvinix.app.MainApp;
import online.calvinix.app.R;

public class BookDownloadService extends DownloadService {

    /**
     * JOB_ID serves twice: as the request code of the PendingIntents that open MainActivity and as
     * the job id given to PlatformScheduler.
     */
    public static final int JOB_ID = 1;
    /**
     * The progress notification uses 675; finished downloads post under 674 and failed ones under
     * 676, so neither replaces the ongoing progress notification.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 675;
    public static final String CHANNEL_ID = "download_channel";


    public DownloadNotificationHelper notificationHelper;

    /**
     * Passes the notification id, update interval, channel id and the channel's name and
     * description strings to the base service.
     */
    public BookDownloadService() {
        super(
                FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                CHANNEL_ID,
                R.string.exo_download_notification_channel_name,
                R.string.exo_download_description);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
    }

    @Override
    public DownloadManager getDownloadManager() {
        // The cast requires the app's Application class to be MainApp; sharing its manager keeps
        // the service and the rest of the app on one download queue.
        return ((MainApp) getApplication()).getDownloadManager();
    }

    @Override
    public Notification getForegroundNotification(List<Download> downloads) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same request code and FLAG_UPDATE_CURRENT mean repeated calls reuse one
        // PendingIntent and only refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, JOB_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return notificationHelper.buildProgressNotification(this,
                R.drawable.ic_stat_downloaded,
                pendingIntent,
                "Загружаю файлов " + downloads.size(), downloads);
    }


    @Override
    public void onDownloadChanged(Download download) {



        Notification notification;

        int notificationId;

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, JOB_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A null or empty data array leaves the title as "", which the failed branch then replaces
        // with a fixed message.
        byte[] b =  download.request.data;
        String title = "";
        if(b!=null && b.length> 0) {
            title = Util.fromUtf8Bytes(b);
        }

        switch (download.state) {
            case Download.STATE_COMPLETED:
                notification =
                        notificationHelper.buildDownloadCompletedNotification(this,
                                R.drawable.ic_download_done,
                                pendingIntent, title);
                // The id is fixed, so with two finished downloads the second notification replaces
                // the first rather than adding a new one.
                notificationId = FOREGROUND_NOTIFICATION_ID - 1;
                break;

            case Download.STATE_FAILED:
                if(title.isEmpty()) {
                    title = "Ошибка при загрузке!";
                }
                notification =
                        notificationHelper.buildDownloadFailedNotification(this,
                                R.drawable.ic_stat_downerr,
                                pendingIntent,
                                title);
                // Failures share the single id 676, so only the latest failure stays visible.
                notificationId = FOREGROUND_NOTIFICATION_ID + 1;
                break;

            default:
                // Queued, downloading, removing and other states post nothing here; their progress
                // is shown by getForegroundNotification.
                return;

        }

        if (notification != null) {
            NotificationUtil.setNotification(this, notificationId, notification);
        }

    }



    @Override
    public PlatformScheduler getScheduler() {
        // Below API 21 this returns null, so no scheduler restarts the service when download
        // requirements are met again.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    }
