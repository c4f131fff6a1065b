/*
 * Sends a broadcast to AlarmReceiver, lets the looper run, and checks the posted notification
 * through the shadowed NotificationManager.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

/** The alarm broadcast posts the "write time" notification, which opens the top screen. */
public class AlarmReceiverTest extends DiaryTestBase {

    @Test
    public void broadcastPostsWriteTimeNotificationOpeningTop() {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle(100);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a duplicate post would fail here.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.write_time), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow hands back the intent saved in the PendingIntent, which names the screen that
        // the notification opens.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TopActivity.class.getName(), open.getComponent().getClassName());
    }
}
