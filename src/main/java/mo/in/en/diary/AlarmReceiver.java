/*
 * Turns each received broadcast into a high-priority reminder notification that opens TopActivity
 * when tapped and disappears once tapped.
 */
package mo.in.en.diary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String appName = context.getString(R.string.app_name);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, TopActivity.class);
        // If TopActivity is already in the task, the screens above it are closed and that instance
        // gets the intent instead of a new one being created.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The current time in milliseconds, cast to int, serves as both request code and
        // notification id. Alarms in different milliseconds therefore post separate notifications
        // rather than replacing one another.
        long NID = System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)NID, resultIntent, 0);
        int id = (int) NID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentText(context.getResources().getString(R.string.write_time));
        builder.setContentTitle(appName);

        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        // The expanded style lets the full reminder text show when the notification is pulled
        // open.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.bigText(context.getResources().getString(R.string.write_time));
        style.setBigContentTitle(appName);

        nm.notify(id, style.build());

    }

}
