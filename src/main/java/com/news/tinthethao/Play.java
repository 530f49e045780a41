/*
 * Launcher activity that, on create, gives NotificationIntentService this activity as its static
 * context and then schedules notifications from the intent's "Options" extra, or from an empty
 * string when the extra is missing.
 */
package com.news.tinthethao;

import android.app.Activity;
import android.os.Bundle;

import com.news.tinthethao.broadcast_receivers.NotificationEventReceiver;
import com.news.tinthethao.notifications.NotificationIntentService;

public class Play extends Activity {
    public static String appId = "tinthethao";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationIntentService.context = this;
        String options = getIntent().getStringExtra("Options");
        NotificationEventReceiver.schedule(this, options == null ? "" : options);
    }
}
