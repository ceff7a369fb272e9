/*
 * Groups the app's shared helpers behind one lazily created instance: coloured toasts and
 * snackbars, recursive file copy and delete, a grid column count from screen width, a Play
 * Services check and two ways to restart the app. Every toast path styles the message the same
 * way: centred, white text on a red background. Styling errors are swallowed so the toast still
 * shows. Snackbars take their background from the shared MainActivity.colors array when it has
 * been set. The file methods pass copy errors on to the caller, while delete failures are ignored.
 */
package online.calvinix.app.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import online.calvinix.app.MainActivity;

import org.jetbrains.annotations.NotNull;

public class Util {


    private Util() {
    }

    /**
     * Returns the one instance held by LazyHolder, which is built when that holder class is first
     * initialised.
     */
    public static Util getInstance() {
        return LazyHolder.utilInstance;
    }

    /**
     * Works only from Lollipop on; below that nothing changes. Any exception, such as an unknown
     * colour id, is swallowed.
     */
    public static void setSystemBarColor(Activity act, int colorID) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = act.getWindow();
                // Drawing the system bar backgrounds has to be enabled, and translucent status
                // cleared, for setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(act.getResources().getColor(colorID));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With an anchor view, a short Snackbar is shown and no toast. Without one, a centred short
     * toast is shown if ctx is non-null; with both null nothing happens.
     */
    private void showTimeSnackBar(String str, View anchorView, Context ctx) {
         if (anchorView != null) {
             Snackbar snackbar = Snackbar.make(anchorView, str, Snackbar.LENGTH_SHORT);
             // colors is shared state on MainActivity; until it is filled the snackbar keeps its
             // default background.
             if (MainActivity.colors != null) {
                 snackbar.getView().setBackgroundColor(MainActivity.colors[0]);
             }
             snackbar.show();
         } else {
             if (ctx != null) {
                 try{
                     Toast toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
                     toast.setGravity(Gravity.CENTER, 0, 0);
                     try {
                         // If getView returns null, this throws; the inner catch skips the styling
                         // and the toast still shows plain.
                         TextView v = toast.getView().findViewById(android.R.id.message);
                         View toastView = toast.getView();
                         if (v != null && toastView != null) {
                             v.setTextColor(Color.WHITE);
                             try {
                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                     v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                             } catch (Exception ignored) {
                             }
                             toastView.setBackgroundColor(Color.RED);
                         }
                     } catch (Exception ignored) {
                     }
                     toast.show();
                 }catch (Exception ignored){

                 }
             }
         }
    }

    /**
     * Throwing here stops a second Util from being made by cloning the singleton.
     */
    @Override
    @NotNull
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Copies a directory tree or a single file from src to dest. Failures are passed on to the
     * caller.
     */
    public void copy(android.content.Context ctx, File src, File dest) throws Exception {
        if (src.isDirectory()) {
            //Копируем каталог
            copyDirectory(ctx, src, dest);
        } else {
            //Копируем файл
            copyFile(ctx, src, dest);
        }
    }

    /**
     * Copies src to dest byte for byte, replacing dest. If the error message contains "No space",
     * a long red toast says storage is full. Every error is then passed on to the caller.
     */
    public void copyFile(android.content.Context ctx, File src, File dest) throws Exception {
        // Try-with-resources closes both streams on success and on failure. Opening the output
        // truncates an existing dest.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. For a 2500-byte file the
            // chunks are 1024, 1024, 452, then -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            // The storage-full toast depends only on the message text; other errors are rethrown
            // with no toast.
            if(e != null && ctx != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space")){
                try {
                    Toast toast = Toast.makeText(ctx, "Недостаточно места для записи!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (v != null && toastView != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                } catch (Exception e2) { }
            }
            // Rethrown after any toast, so callers of copy see the failure.
            throw e;
        }
    }

    /**
     * The destination directory is made before its children are copied. In the recursion the
     * parent is always made first, so mkdir, which creates one level only, is enough below the
     * top. The top dest's parent must already exist.
     */
    private void copyDirectory(android.content.Context ctx, File src, File dest) throws Exception {
        //Создаем каталог назначения, если его не существует
        try {
            if (!dest.exists()) {
                // A failed mkdir is ignored here; the first child copy into the missing directory
                // then fails and throws.
                dest.mkdir();
            }
        } catch (Exception e) { }
        //Скапируем все файлы и папки и поддиректории из текущей дирекории
        // list returns null if src cannot be read. The exception that follows is passed on to the
        // caller.
        for (String f : src.list()) {
            // Goes back through copy so each entry is sent to copyDirectory or copyFile by its own
            // type.
            copy(ctx, new File(src, f), new File(dest, f));
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. Null input does
     * nothing, and failed deletes are silently ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                // listFiles can return null for an unreadable directory; the checks skip the loop
                // in that case.
                if (fileOrDirectory.listFiles() != null && fileOrDirectory.listFiles().length > 0)
                    for (File child : fileOrDirectory.listFiles())
                        deleteRecursive(child);
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Allows one column per 150 dp of screen width, kept between 2 and 6.
     */
    public int getGridColumnSizeFromWidth(Activity ctx) {
        int columns;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts pixels to dp. For example, 1080 px at density 2.625 gives about 411 dp, which
        // is 2 columns. 1600 px at density 1.0 gives 10, which is clamped to 6.
        float dpWidth = displayMetrics.widthPixels / ctx.getResources().getDisplayMetrics().density;
        columns = (int) (dpWidth / 150);
        if (columns < 2) {
            columns = 2;
        } else if (columns > 6) {
            columns = 6;
        }
        return columns;
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Other statuses, such as an update being required, and
     * any thrown exception give false.
     */
    public boolean isGPServicesAvailable(Context c) {
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(c);
            return status == ConnectionResult.SUCCESS;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Relaunches the same activity in the same process by finishing it and starting its own intent
     * again.
     */
    public void restartApp(Activity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /**
     * Schedules the current intent to launch one second from now, then kills this process so the
     * app comes back fresh. With a null activity nothing happens.
     */
    public void restartApp2(Activity activity) {
        if (activity != null) {
            try{
                AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // RTC uses wall-clock time and does not wake the device. FLAG_CANCEL_CURRENT
                    // replaces any earlier pending intent with request code 0.
                    mgr.set(AlarmManager.RTC,
                            System.currentTimeMillis() + 1000,
                            PendingIntent.getActivity(activity.getBaseContext(), 0,
                                    new Intent(activity.getIntent()),
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                // This is reached even when the AlarmManager is null; in that case the process
                // dies with no relaunch scheduled.
                Process.killProcess(Process.myPid());
            }catch (Exception ignored){

            }
        }
    }

    public void showFastSnackBar(String message, View anchorView, Context ctx) {
        showTimeSnackBar(message, anchorView, ctx);
    }

    /**
     * Posting to the main looper lets callers on background threads show a toast. The null check
     * runs later, on the main thread.
     */
    public void toast(Context c, final String message) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> {
            if (c != null) {
                try{
                    Toast toast = Toast.makeText(c, message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (v != null && toastView != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                }catch (Exception ignored){

                }
            }
        });
    }

    /**
     * Same as the one above, but the caller picks the duration; length is passed straight to
     * Toast.makeText.
     */
    public void toast(Context c, final String message, final int length) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> {
            if (c != null) {
                try {
                    Toast toast = Toast.makeText(c, message, length);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (v != null && toastView != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception ignored) {
                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * The JVM initialises this holder class only on first use, so the Util is created then and
     * only once.
     */
    public static class LazyHolder {
        public static final Util utilInstance = new Util();
    }
}
