/*
 * Each time this receiver gets a broadcast, it schedules a daily repeating, inexact alarm. The
 * alarm broadcasts to CheckUpdateReceiver, starting at 11:00 AM of the current day.
 */
package com.sysabex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(getClass().getSimpleName(), "Received alarm for update hub");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, CheckUpdateReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Check each day (24 hours) on 11:00 AM
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so AM_PM is also set; seconds and milliseconds keep
        // their current values. If 11:00 has already passed, start is in the past and the first
        // alarm fires soon.
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        
        long start = calendar.getTimeInMillis();
        long alarmInterval = AlarmManager.INTERVAL_DAY;

        // Cancelling first replaces any earlier schedule for this same intent, so repeated
        // broadcasts leave one alarm; RTC does not wake a sleeping device.
        am.cancel(pi);
        am.setInexactRepeating(AlarmManager.RTC, start, alarmInterval, pi);
    }
}
