/*
 * Callback that AlarmReceiver invokes with the fired alarm's id, or -1 when the intent carries
 * none.
 */
package com.design.scheduled_alarms.utils;

import android.content.Context;

/**
 * Does the work of a fired alarm. The app hands its own to ScheduledAlarmHelper.
 */
public abstract class ScheduledAlarmsFactory {
    public abstract void onAlarmReceived(Context context, int alarmId);
}
