/*
 * Builds and posts a rate-the-app notification when the inherited alarm handling delivers alarm id
 * 0, and ignores every other id. On Android O and later it first registers a low-importance
 * channel. Both branches then build the same auto-cancelling notification from a custom layout. A
 * one-shot intent that opens this package's store page is attached, and the notification is posted
 * under the alarm id.
 */
package telmenix.cornoraroundcorners.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.design.scheduled_alarms.utils.ScheduledAlarmsFactory;

import telmenix.cornoraroundcorners.R;

public class CustomScheduledAlarmsFactory extends ScheduledAlarmsFactory {
    /**
     * Also used as the notification id in notify, so a repeat rate alarm replaces the earlier rate
     * notification instead of stacking.
     */
    public static final int ALARM_ID_RATE = 0;
    /**
     * Same string as MainNotificationHelper's channel id, so both notifications go through one
     * shared channel.
     */
    public final static String NOTIFICATION_CHANNEL_ID = "4565";

    @Override
    public void onAlarmReceived(Context context, int alarmId) {
        switch (alarmId) {
            case ALARM_ID_RATE: {
                NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
                NotificationCompat.Builder mNotifyBuilder;
                // Channels exist only from API 26, and on those versions a builder must name a
                // channel id or its notifications are not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel
                            (NOTIFICATION_CHANNEL_ID, "Cornora Notification", NotificationManager.IMPORTANCE_LOW);
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(true);
                    // Android reads this array as alternating off and on durations in
                    // milliseconds, starting with a 100 ms wait before the first 200 ms buzz.
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);

                    // On O and later the channel's low importance decides how this is shown;
                    // setPriority only affects older versions.
                    mNotifyBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.all_corners_setting)
                            .setContent(new RemoteViews(context.getPackageName(), R.layout.notification_rate))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH);
                } else
                    mNotifyBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.all_corners_setting)
                            .setContent(new RemoteViews(context.getPackageName(), R.layout.notification_rate))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH);
                // FLAG_ONE_SHOT lets this intent be sent once, so a second tap on the same posted
                // notification does nothing.
                PendingIntent ratePendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())), PendingIntent.FLAG_ONE_SHOT);
                mNotifyBuilder.setContentIntent(ratePendingIntent);
                mNotificationManager.notify(ALARM_ID_RATE, mNotifyBuilder.build());
            }
        }
    }
}
