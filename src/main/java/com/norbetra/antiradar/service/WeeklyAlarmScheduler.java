/*
 * Sets or removes an alarm that wakes the device and broadcasts to PurchasePremiumReceiver once a
 * week. The first trigger is Sunday 20:10 in the current calendar week. Both methods return
 * quietly for a null context or a missing alarm service.
 */
package com.norbetra.antiradar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public abstract class WeeklyAlarmScheduler {
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms.
     */
    private static final long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000L;

    public static void scheduleWeeklyReminder(Context context)
    {
        if (context == null) return;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Calendar calendar = Calendar.getInstance();
        // Sunday within the calendar's current week can already be past; AlarmManager then fires
        // at once and repeats weekly from that time.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), ONE_WEEK_MILLIS,
                createReminderIntent(context));
    }

    public static void cancelWeeklyReminder(Context context) {
        if (context == null) return;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        alarmManager.cancel(createReminderIntent(context));
    }

    /**
     * Scheduling and cancelling build this PendingIntent with the same receiver and request code
     * 111, which lets cancel match the alarm that was set.
     */
    private static PendingIntent createReminderIntent(Context context){
        Intent intent = new Intent(context, PurchasePremiumReceiver.class);
        return PendingIntent.getBroadcast(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
