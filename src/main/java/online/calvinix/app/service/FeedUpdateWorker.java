/*
 * A WorkManager task that runs GFile.runSyncSend on the application context with false. It reports
 * success if that call returns and retry if it throws, so WorkManager runs it again later under
 * its backoff policy.
 */
package online.calvinix.app.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import online.calvinix.app.utils.GFile;

public class FeedUpdateWorker extends Worker {


    public FeedUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);


    }
    @NonNull
    @Override
    public Result doWork() {

        try {
            GFile.runSyncSend(getApplicationContext(), false);
        } catch (Exception e) {
            return Result.retry();
        }

        return Result.success();
    }
}
