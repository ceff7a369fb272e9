/*
 * Sends OneSignal pushes through the same path Firebase Cloud Messaging uses and checks the
 * notification the app shows for each kind. Each push goes through push(): OneSignal's receiver
 * starts CalvinixOnlineNotificationService, the test builds that service from the started intent,
 * then waits until it stops itself. Each notification is read under id 117 by inflating its
 * RemoteViews into a FrameLayout and reading the TextViews. The preference "notificationnew" turns
 * new-book notices on, and "Book_count" keeps the digest's count.
 */
package online.calvinix.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.onesignal.GcmBroadcastReceiver;
import com.onesignal.NotificationOpenedActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import online.calvinix.app.service.CalvinixOnlineNotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OneSignal pushes reaching CalvinixOnlineNotificationService, and the notification each kind gives. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context context;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void start() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Robolectric's NotificationManager shadow records posted notifications, which both tests
        // count and read back.
        notifications = context.getSystemService(NotificationManager.class);
    }

    /** The users' notice shows even with new-book notices off, and a tap opens its link; a book-block notice shows nothing. */
    @Test
    public void usersNoticeOpensItsLinkAndBookBlockShowsNothing() throws Exception {
        // The "блоккниг" kind carries book ids in its body and posts no notification.
        push("блоккниг", "101,102", "https://pda.izib.uk/");
        assertEquals(0, shadowOf(notifications).size());

        // This test never sets "notificationnew", yet the users' notice still posts under id 117.
        push("ДляпользователейНовые!", "Сайт переехал", "https://pda.izib.uk/news/1");
        Notification n = shadowOf(notifications).getNotification(117);
        // contentView is a RemoteViews; applying it inflates the custom layout so its texts can be
        // read.
        View shown = n.contentView.apply(context, new FrameLayout(context));
        assertEquals("Важно!", text(shown, R.id.status_bar_title));
        assertEquals("Сайт переехал", text(shown, R.id.status_bar_opisanie));
        assertEquals(R.drawable.ic_stat_music, n.getSmallIcon().getResId());
        // a tap goes to OneSignal's open handler, which opens the notice's link
        Activity tapped = Robolectric.buildActivity(NotificationOpenedActivity.class, shadowOf(n.contentIntent).getSavedIntent())
                .create().get();
        // With the condition false, settle just lets the full limit pass so the open handler can
        // start the link; its result is ignored.
        AppHost.settle(() -> false, 300);
        Intent link = shadowOf(tapped).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://pda.izib.uk/news/1", link.getDataString());
    }

    /** New-book notices only with "notificationnew": one book shows itself; later ones add up in one digest with the count. */
    @Test
    public void newBooksAddUpInOneDigest() throws Exception {
        push("Звёздный маршрут", "Новая книга", "https://pda.izib.uk/book/101");
        assertEquals(0, shadowOf(notifications).size());
        // With notices off, the service also stores no count.
        assertFalse(prefs.contains("Book_count"));

        // commit writes at once, so the service reads the new value on the next push.
        prefs.edit().putBoolean("notificationnew", true).commit();
        push("Звёздный маршрут", "Новая книга", "https://pda.izib.uk/book/101");
        View shown = shadowOf(notifications).getNotification(117).contentView.apply(context, new FrameLayout(context));
        assertEquals("Звёздный маршрут", text(shown, R.id.status_bar_title));
        assertEquals("Новая книга", text(shown, R.id.status_bar_opisanie));
        assertEquals("1", text(shown, R.id.count_book));

        push("Сердце дракона", "Новая книга", "https://pda.izib.uk/book/106");
        Notification digest = shadowOf(notifications).getNotification(117);
        shown = digest.contentView.apply(context, new FrameLayout(context));
        // A second book turns the notice into a digest: title from R.string.book_new plus the
        // count, and a body listing titles newest first, one per line.
        assertEquals(context.getString(R.string.book_new) + " 2", text(shown, R.id.status_bar_title));
        assertEquals("Сердце дракона\nЗвёздный маршрут", text(shown, R.id.status_bar_opisanie));
        assertEquals("2", text(shown, R.id.count_book));
        assertEquals(2, prefs.getInt("Book_count", 0));
        // The digest uses a different small icon from the users' notice.
        assertEquals(R.drawable.ic_stat_notifica, digest.getSmallIcon().getResId());
    }

    /**
     * A OneSignal push as Firebase Cloud Messaging delivers it to OneSignal's receiver (high
     * priority, so OneSignal starts the extender service itself); Android then runs that service
     * until it stops.
     */
    private void push(String title, String body, String url) throws Exception {
        // "i" gets a fresh id for each push, so no two pushes share one; "u" is the link a tap
        // opens.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("u", url);
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("custom", custom.toString())
                .putExtra("title", title)
                .putExtra("alert", body)
                .putExtra("pri", "10");
        new GcmBroadcastReceiver().onReceive(context, fcm);
        // If no service was started, started is null and the next line throws rather than failing
        // the assertion.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CalvinixOnlineNotificationService.class.getName(), started.getComponent().getClassName());
        Service service = Robolectric.buildService(CalvinixOnlineNotificationService.class, started).create().startCommand(0, 1).get();
        // Returns only once the service has called stopSelf, so its notification is posted before
        // the caller reads it.
        assertTrue(AppHost.settle(() -> shadowOf(service).isStoppedBySelf(), 10000));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
