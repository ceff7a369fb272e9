package online.calvinix.app.utils;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

/**
 * The automatic Google Drive sync: MainActivity.restartUpdateAlarm schedules
 * service.FeedUpdateWorker as unique periodic work under WORK_NAME with these constraints, and the
 * settings switch it off here.
 */
public class AutoUpdateManager {

    /**
     * The unique work name MainActivity.restartUpdateAlarm enqueues under.
     */
    public static final String WORK_NAME = "online.calvinix.app.service.FeedUpdateWorker";

    /**
     * Any connected network when allow_mobile, otherwise only an unmetered one (Wi-Fi).
     */
    public static Constraints getConstraints(boolean allow_mobile) {
        return new Constraints.Builder()
                .setRequiredNetworkType(allow_mobile ? NetworkType.CONNECTED : NetworkType.UNMETERED)
                .build();
    }

    /**
     * Cancels the scheduled sync.
     */
    public static void disableAutoUpdate(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }
}
