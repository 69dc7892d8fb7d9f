/*
 * Schedules an inexact, device-waking alarm that broadcasts to ServiceRestartBroadcastReceiver
 * every half hour, and can cancel it. A lazily created singleton holds the application context and
 * AlarmManager. Scheduling and cancelling each rebuild an equivalent PendingIntent with the same
 * request code, component and flags. AlarmManager matches on those, so both calls act on one
 * alarm.
 */
package telmenix.cornoraroundcorners.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import telmenix.cornoraroundcorners.broadcast_receivers.ServiceRestartBroadcastReceiver;

public class ServiceRestartHelper {
    private final static int SERVICE_RESTART_REQUEST_CODE = 0;
    private static ServiceRestartHelper instance;
    private Context context;
    private AlarmManager alarmManager;

    private ServiceRestartHelper(Context context) {
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static ServiceRestartHelper getInstance(Context context) {
        if (instance == null)
            instance = new ServiceRestartHelper(context);
        return instance;
    }

    public void scheduleServiceRestart() {
        PendingIntent pendingIntent = createPendingIntent();
        // Clears any earlier alarm for this intent first, so repeated scheduling leaves exactly
        // one alarm running.
        cancelTimedNotificationFromPendingIntent(pendingIntent);
        setTimedNotificationFromPendingIntent(pendingIntent);
    }

    public void cancelScheduleRestart() {
        cancelTimedNotificationFromPendingIntent(createPendingIntent());
    }

    private PendingIntent createPendingIntent() {
        return PendingIntent.getBroadcast(
                context,
                SERVICE_RESTART_REQUEST_CODE,
                new Intent(
                        context,
                        ServiceRestartBroadcastReceiver.class),
                0);
    }

    private void setTimedNotificationFromPendingIntent(PendingIntent pendingIntent) {
        // The first broadcast comes about thirty minutes from now and then roughly every thirty
        // minutes. Inexact timing lets the system batch it with other alarms.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);
    }

    private void cancelTimedNotificationFromPendingIntent(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }
}
