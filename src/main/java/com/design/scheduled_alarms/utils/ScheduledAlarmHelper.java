/*
 * A lazily created singleton turns an AlarmInfo into a broadcast PendingIntent that carries the
 * alarm id, and registers it as a repeating or one-shot RTC_WAKEUP alarm. When the alarm fires,
 * AlarmReceiver reaches the factory through the same singleton. So setScheduledAlarmsFactory must
 * have run in the receiving process before any alarm arrives; the app does this in its
 * Application.onCreate.
 */
package com.design.scheduled_alarms.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.design.scheduled_alarms.model.AlarmInfo;

/**
 * Sets alarms through AlarmManager. A fired alarm reaches AlarmReceiver, which hands its id to
 * the ScheduledAlarmsFactory that the app has set.
 */
public class ScheduledAlarmHelper {
    private static final String ALARM_ID_KEY = "ALARM_ID_KEY";
    private static ScheduledAlarmHelper instance;
    private ScheduledAlarmsFactory scheduledAlarmsFactory;

    public static ScheduledAlarmHelper getInstance() {
        if (instance == null) {
            instance = new ScheduledAlarmHelper();
        }
        return instance;
    }

    public void setScheduledAlarmsFactory(ScheduledAlarmsFactory scheduledAlarmsFactory) {
        this.scheduledAlarmsFactory = scheduledAlarmsFactory;
    }

    public void scheduleAlarm(Context context, AlarmInfo alarmInfo) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm id is the request code, so alarms with other ids don't replace each other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmInfo.alarmId,
                new Intent(context, AlarmReceiver.class).putExtra(ALARM_ID_KEY, alarmInfo.alarmId), 0);
        // Only a positive interval repeats; -1 or 0 goes to the one-shot set.
        if (alarmInfo.intervalMillis > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmInfo.triggerAtMillis, alarmInfo.intervalMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmInfo.triggerAtMillis, pendingIntent);
        }
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1. The factory is read from the singleton, so it must already
            // be set in this process when the broadcast comes in.
            getInstance().scheduledAlarmsFactory.onAlarmReceived(context, intent.getIntExtra(ALARM_ID_KEY, -1));
        }
    }
}
