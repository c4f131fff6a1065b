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
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        long NID = System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)NID, resultIntent, 0);
        int id = (int) NID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.a(pendingIntent);
        builder.c(Notification.PRIORITY_HIGH);
        builder.a(R.drawable.icon);
        builder.b(context.getResources().getString(R.string.write_time));
        builder.a(appName);

        builder.setWhen(System.currentTimeMillis());
        builder.b(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.a(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.b(context.getResources().getString(R.string.write_time));
        style.a(appName);

        nm.notify(id, style.a());

    }

}
