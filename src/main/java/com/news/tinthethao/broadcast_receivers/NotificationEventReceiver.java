/*
 * Schedules and cancels a repeating alarm that broadcasts back to this receiver, and turns each
 * received broadcast into a wakeful start of NotificationIntentService. schedule first hands the
 * options string to NotificationIntentService.applyOptions, then either cancels or re-arms the
 * alarm depending on the "status" option. Start and delete broadcasts share one PendingIntent
 * request code and are told apart only by their action string, which onReceive maps to the
 * service's matching start or delete intent.
 */
package com.news.tinthethao.broadcast_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.modules.Adv;
import com.news.tinthethao.notifications.NotificationIntentService;

import java.util.Calendar;
import java.util.Date;

public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    /**
     * When Adv.getOption returns "0" for "status", the alarm is cancelled; any other value arms a
     * wakeup alarm that fires immediately and then every two hours.
     */
    public static void schedule(Context pContext, String options) {
        NotificationIntentService.applyOptions(options);

        if(Adv.getOption("status", options).equals("0")){
            cancelAlarm(pContext);
        }
        else{
            final AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);

            //Cấu hình thời gian Alarm Manager nhận broadcast
            PendingIntent operation =  createStartIntent(pContext);
            Date date = new Date();
            // RTC_WAKEUP wakes the device; because the PendingIntent matches the one already
            // scheduled, a new setRepeating call replaces the existing alarm instead of adding a
            // second one.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, toMillis(date),
                    2 * AlarmManager.INTERVAL_HOUR, operation);
        }
    }

    /**
     * Cancelling works because createStartIntent rebuilds a PendingIntent equal to the scheduled
     * one: same component, action and request code 0.
     */
    public static void cancelAlarm(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent operation =  createStartIntent(context);

        // Cancel the repeating alarm.
        alarmManager.cancel(operation);
    }

    /**
     * Goes through Calendar, but the result is the same epoch milliseconds as date.getTime().
     */
    private static long toMillis(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    private static PendingIntent createStartIntent(Context context) {
        final Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction("ACTION_START_NOTIFICATION_SERVICE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Used as the notification delete intent, so dismissing a notification broadcasts
     * ACTION_DELETE_NOTIFICATION to this receiver.
     */
    public static PendingIntent createDeleteIntent(Context context) {
        final Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction("ACTION_DELETE_NOTIFICATION");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            final String action = intent.getAction();
            Intent serviceIntent = null;
            if ("ACTION_START_NOTIFICATION_SERVICE".equals(action)) {
                Log.i(getClass().getSimpleName(), "onReceive from alarm, starting notification service");
                serviceIntent = NotificationIntentService.createStartIntent(context);
            }
            else if ("ACTION_DELETE_NOTIFICATION".equals(action)) {
                Log.i(getClass().getSimpleName(), "onReceive delete notification action, starting notification service to handle delete");
                serviceIntent = NotificationIntentService.createDeleteIntent(context);
            }

            if (serviceIntent != null) {
                // startWakefulService holds a wake lock until the service calls
                // completeWakefulIntent, which NotificationIntentService.onHandleIntent does in
                // its finally block.
                startWakefulService(context, serviceIntent);
            }
        }
        catch(Exception ex){
            // Actions other than the two above start nothing, and exceptions are printed and
            // swallowed so the broadcast does not crash the app.
            ex.printStackTrace();
        }
    }

}
