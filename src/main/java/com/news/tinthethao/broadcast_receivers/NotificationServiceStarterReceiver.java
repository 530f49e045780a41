/*
 * Starts NotificationIntentService on whatever broadcast this receiver is registered for, as a
 * foreground service on Android O and later, and then re-arms the two-hour alarm through
 * NotificationEventReceiver.schedule. The static context is set first because the service
 * constructor reads it to load saved options.
 */
package com.news.tinthethao.broadcast_receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.news.tinthethao.notifications.NotificationIntentService;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationIntentService.context = context;
        final Intent pushIntent = new Intent(context, NotificationIntentService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(context, pushIntent);
        }
        else {
            context.startService(pushIntent);
        }
        Log.i("Autostart", "started");
        // An empty options string leaves the saved options untouched, because applyOptions ignores
        // empty input.
        NotificationEventReceiver.schedule(context, "");

    }
    /**
     * On O and later a service started this way must call startForeground soon after starting,
     * which NotificationIntentService.onStartCommand does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void startForegroundService(Context context, Intent pushIntent) {
        // call on start foreground service
        NotificationIntentService.context = context;
        context.startForegroundService(pushIntent);
    }
}
