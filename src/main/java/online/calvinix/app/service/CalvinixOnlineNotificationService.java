/*
 * Handles incoming OneSignal pushes by drawing the app's own notification with custom collapsed
 * and expanded layouts, or by saving data to preferences without showing anything.
 * onNotificationProcessing copies the payload's title, body and launch URL into fields, which the
 * builder extender lambda reads later when displayNotification runs. The title picks the path: one
 * fixed title gives a link notification, another stores the body under "blockbook", and any other
 * title adds to a running list of new books and a badge count kept in default SharedPreferences.
 * The method always returns true, so only notifications sent through displayNotification appear.
 */
package online.calvinix.app.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.shortcutbadger.ShortcutBadger;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;

public class CalvinixOnlineNotificationService extends NotificationExtenderService{
    /**
     * Collapsed layout; it is rebuilt on every call, so updates from an earlier push never carry
     * over.
     */
    public  RemoteViews views ;
    /**
     * Expanded layout, filled in step with views so both sizes show the same content.
     */
    public  RemoteViews bigViews;
    @Override
    public boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        Context context = getApplicationContext();
        views = new RemoteViews(getPackageName(), R.layout.bar_service);
        bigViews = new RemoteViews(getPackageName(), R.layout.bar_service_expanded);
        // The fields are set on each call before the extender is built, because the lambda reads
        // them instead of capturing locals.
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        OSNotificationPayload payload = notification.payload;
        title = payload.title;
        opisanie = payload.body;
        url = payload.launchURL;
        // Если вы хотите отклонить уведомление, возвращаем значение "true"
        // Если вы хотите, чтобы OneSignal показал уведомление, возвращаем значение "false"
        NotificationExtenderService.OverrideSettings overrideSettings = new OverrideSettings();
        // Each displayed push reuses this one id, so a new notification replaces the old one
        // rather than stacking; this is why the default branch builds a combined list of titles.
        overrideSettings.androidNotificationId = 117;
        // Runs only from displayNotification and returns the builder it was given, whether or not
        // it was changed.
        overrideSettings.extender = builder -> {
            try{
                // If the URL, title or body is null, no case runs and the builder goes back
                // unchanged; this holds for the default branch as well, even though it never uses
                // the URL.
                if (url != null) {
                    if (title != null) {
                        if (opisanie != null) {
                            switch (title) {
                                case "ДляпользователейНовые!": {
                                    // Opens the payload's launch URL in any app that handles
                                    // ACTION_VIEW; NEW_TASK is set because the activity is started
                                    // from outside an activity context.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
                                    // The counter is hidden here because this notice is not part
                                    // of the book count.
                                    views.setViewVisibility(R.id.count_book, View.GONE);
                                    bigViews.setViewVisibility(R.id.count_book, View.GONE);
                                    views.setImageViewResource(R.id.status_bar_book_art, R.drawable.ic_action_notification_new);
                                    bigViews.setImageViewResource(R.id.status_bar_book_art, R.drawable.ic_action_notification_new);
                                    views.setTextViewText(R.id.status_bar_title, "Важно!");
                                    bigViews.setTextViewText(R.id.status_bar_title, "Важно!");
                                    views.setTextViewText(R.id.status_bar_opisanie, opisanie);
                                    bigViews.setTextViewText(R.id.status_bar_opisanie, opisanie);
                                    builder.setContentIntent(pIntent)
                                            .setSmallIcon(R.drawable.ic_stat_music)
                                            .setCustomContentView(views)
                                            .setCustomBigContentView(bigViews)
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setContentTitle(title)
                                            .setContentText(opisanie)
                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                            .setAutoCancel(true);
                                }
                                break;
                                case "блоккниг": {
                                    if(mSettings!=null)
                                        mSettings.edit().putString("blockbook", opisanie).apply();
                                }
                                break;
                                default: {
                                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to
                                    // the front rather than stacking a new copy.
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
                                    String expandedText;
                                    // Both keys must exist to append; otherwise the list and
                                    // counter start over from this title.
                                    if (mSettings != null && mSettings.contains("Book_count") && mSettings.contains("NewBooks")) {
                                        String previousStringBooks = mSettings.getString("NewBooks", "");
                                        count = mSettings.getInt("Book_count", 0);
                                        // Newest title goes first; for example, stored "A" with
                                        // count 2 and a new title "B" gives "B\nA" and count 3,
                                        // which is saved and set as the badge.
                                        expandedText = title + "\n" + previousStringBooks;
                                        mSettings.edit().putString("NewBooks", expandedText).apply();
                                        count++;
                                        mSettings.edit().putInt("Book_count", count).apply();
                                        if (ShortcutBadger.isBadgeCounterSupported(context)) {
                                            ShortcutBadger.applyCount(context, count);
                                        }
                                    } else {
                                        // On a fresh start the count field's current value is
                                        // saved, which is 1 on a newly created service.
                                        expandedText = title;
                                        if (mSettings != null) {
                                            mSettings.edit().putInt("Book_count", count).apply();
                                            mSettings.edit().putString("NewBooks", expandedText).apply();
                                        }
                                        if (ShortcutBadger.isBadgeCounterSupported(context)) {
                                            ShortcutBadger.applyCount(context, count);
                                        }
                                    }
                                    // Hides the art only in the collapsed layout; the image
                                    // resource set below still applies to both layouts.
                                    views.setViewVisibility(R.id.status_bar_book_art, View.GONE);
                                    views.setTextViewText(R.id.count_book, Integer.toString(count));
                                    bigViews.setTextViewText(R.id.count_book, Integer.toString(count));
                                    // With more than one book the title shows the book_new string
                                    // followed by the count, and the body shows the whole list; a
                                    // single book shows its own title and body instead.
                                    if (count > 1) {
                                        views.setImageViewResource(R.id.status_bar_book_art, R.drawable.books);
                                        bigViews.setImageViewResource(R.id.status_bar_book_art, R.drawable.books);
                                        views.setTextViewText(R.id.status_bar_title, getString(R.string.book_new) + " " + count);
                                        bigViews.setTextViewText(R.id.status_bar_title, getString(R.string.book_new) + " " + count);
                                        views.setTextViewText(R.id.status_bar_opisanie, expandedText);
                                        bigViews.setTextViewText(R.id.status_bar_opisanie, expandedText);
                                    } else {
                                        views.setImageViewResource(R.id.status_bar_book_art, R.drawable.book);
                                        bigViews.setImageViewResource(R.id.status_bar_book_art, R.drawable.book);
                                        views.setTextViewText(R.id.status_bar_title, expandedText);
                                        bigViews.setTextViewText(R.id.status_bar_title, expandedText);
                                        views.setTextViewText(R.id.status_bar_opisanie, opisanie);
                                        bigViews.setTextViewText(R.id.status_bar_opisanie, opisanie);
                                    }
                                    builder.setContentIntent(activity)
                                            .setSmallIcon(R.drawable.ic_stat_notifica)
                                            .setCustomContentView(views)
                                            .setCustomBigContentView(bigViews)
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setContentTitle(title)
                                            .setContentText(opisanie)
                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                            .setAutoCancel(true);
                                }
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Adds a fixed key and value to the crash report; the exception is logged and the
                // builder is still returned, so a failure leaves the notification only partly set
                // up.
                Crashlytics.setString("HGHHGJ", "NOTIFICATIONONESIGNAL");
                Crashlytics.logException(e);
            }
            return builder;
        };
        // Вызываем displayNotification, чтобы показать наше уведомление.
        if((mSettings!=null&&mSettings.getBoolean("notificationnew", false)) || (title!=null&&!title.isEmpty()&&title.equals("ДляпользователейНовые!"))) {
            // Titles equal to "блоккниг" are never displayed, so their body is saved by the check
            // below instead of inside the extender.
            if(title!=null&&!title.equals("блоккниг"))
                displayNotification(overrideSettings);
        }
        if(title!=null&&title.equals("блоккниг")&&opisanie!=null&&mSettings!=null)
            mSettings.edit().putString("blockbook", opisanie).apply();
        // True stops OneSignal from also showing its own notification for this payload.
        return  true;
    }

    //region variables
    public String opisanie;
    public SharedPreferences mSettings;
    /**
     * Starts at 1 and is replaced by the stored count plus one when a saved list exists.
     */
    public int count=1;
    public String title;
    /**
     * Payload launch URL; it must be non-null for any layout to be applied.
     */
    public String url;
    //endregion
}
