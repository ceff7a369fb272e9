package online.calvinix.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import online.calvinix.app.R;

/**
 * App-wide state and small helpers: the user id, the shared list/grid mode, the feedback e-mail,
 * the network checks and the version name.
 */
public class Apps {

    /**
     * The address feedback and bug reports are sent to.
     */
    public static final String FEEDBACK_EMAIL = "support@developer.example";

    /**
     * The user's id ("uniqueID" in the preferences); MainActivity fills it at start.
     */
    public static String USERID = "";
    /**
     * The book lists' view mode shared by every screen: true a single-column list, false a grid.
     * Saved as "changeview".
     */
    public static boolean change = false;

    /**
     * Opens the user's mail app with a feedback letter to FEEDBACK_EMAIL: the message, the
     * sender's reply address and the app, Android and device details. An empty subject becomes
     * the app name and version.
     */
    public static void onCrashEmail(Context context, String message, String email, String subject) {
        String version = getVersionName(context);
        if (TextUtils.isEmpty(subject)) {
            subject = context.getString(R.string.app_name) + " " + version;
        }
        String body = message
                + "\n\n-----\n"
                + "Обратный адрес: " + email + "\n"
                + "Версия приложения: " + version + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Устройство: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "ID: " + USERID;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, "Отправить письмо");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Не найдено приложение для отправки почты", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True while the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True while there is a connected network of any kind.
     */
    public static boolean networkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The installed version name, e.g. "1.2.3", or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
