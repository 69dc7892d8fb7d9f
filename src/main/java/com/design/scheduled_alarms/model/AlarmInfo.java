/*
 * Plain holder read by ScheduledAlarmHelper.scheduleAlarm; any interval not above zero fires once.
 */
package com.design.scheduled_alarms.model;

/**
 * One alarm: its id, when it first fires, and its interval (-1 for an alarm that fires once).
 */
public class AlarmInfo {
    public int alarmId;
    public long triggerAtMillis;
    public long intervalMillis;
}
