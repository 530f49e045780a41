/*
 * Keeps a Timer that periodically launches a NotificationTask to fetch and show news
 * notifications, with its period and on/off status taken from an options string. Options,
 * interval, timer and the shared Context are static, so the receivers and every instance see one
 * copy. The constructor loads the saved options and starts the timer, and each ACTION_START intent
 * restarts it. onStartCommand promotes the service to the foreground before passing the intent on
 * to IntentService.
 */
package com.news.tinthethao.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.modules.Adv;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.NotificationHelper;
import unnamed.NotificationTask;
import unnamed.NotificationUtil;

public class NotificationIntentService extends IntentService {

	private Handler handler = new Handler();
	/**
	 * Default period of 600000 ms (10 minutes); applyOptions overwrites it from the "interval"
	 * option.
	 */
	public static long interval = 600 * 1000; //ms 10'
	public static String options = "";
	public static String uniqueId = "";
	/**
	 * Static so that a later service instance can cancel the timer left by an earlier one.
	 */
	private static Timer timer = null;
	private static PeriodicTask task = null;

    /**
     * Set by the receivers and the create*Intent factories before the service starts; the helpers
     * use it for preferences, notifications and network calls.
     */
    public static Context context = null;

    public static boolean running = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            NotificationHelper noti = new NotificationHelper(context);
            Notification.Builder notificationBuilder = noti.buildNotification(NotificationUtil.appTitle + " Is Running", "Ứng dụng sẽ hiện thị tin tức mới nhất", "", "");
            // Uses foreground notification id 1; failures are swallowed so the intent still
            // reaches IntentService.
            startForeground(1, notificationBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public NotificationIntentService() {
		super(NotificationIntentService.class.getSimpleName());

        // Runs before the service's own base context is attached, so it depends on the static
        // context; if that is still null, loadString returns "" and applyOptions keeps the current
        // values.
        options = NotificationUtil.loadString("Options", context, options);
        applyOptions(options);

        startTimer();
	}
	
	/**
	 * Empty input means no change. Otherwise the string is saved under "Options", and a numeric
	 * "interval" is read as minutes: "15" gives 15 * 60 * 1000 = 900000 ms. Missing or non-numeric
	 * values keep the previous interval, and a new interval only takes effect at the next
	 * startTimer.
	 */
	public static void applyOptions(String newOptions) {
		// option changed
        if(!newOptions.equals("")){
            options = newOptions;
            NotificationUtil.saveString("Options", newOptions, context);

            String oInterval = Adv.getOption("interval", newOptions);
            if(!oInterval.equals(""))
                if(NotificationUtil.isNumeric(oInterval))
                    interval = Integer.parseInt(oInterval) * 60 * 1000;
        }
	}

    /**
     * Cancels any existing timer before deciding whether to start a new one, so a "status" of "0"
     * leaves no timer running.
     */
    public void startTimer() {
        if(timer != null){
            try {
                running = false;
                timer.cancel();

                if(context == null)
                    context = this.getBaseContext();
            }
            catch (Exception ef){

            }
        }
        if(Adv.getOption("status", options).equals("0")) return;

        task= new PeriodicTask(this);
        timer = new Timer();
        // An initial delay of 0 runs a fetch at once, then again every interval ms at a fixed
        // rate.
        timer.scheduleAtFixedRate(task, 0, interval);

        running = true;
    }


    /**
     * Each tick starts a fresh NotificationTask, because an AsyncTask instance can only be
     * executed once.
     */
    class PeriodicTask extends TimerTask {
        NotificationIntentService service = null;
        public boolean started = false;
        public PeriodicTask(NotificationIntentService service) {
            this.service = service;
        }
        @Override
        public void run() {
            started = true;
            new NotificationTask().execute(service);
            running = true;
        }
    }
	
	public static Intent createStartIntent(Context context) {
        NotificationIntentService.context = context;
        final Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("ACTION_START");
        return intent;
    }
	
	public static Intent createDeleteIntent(Context context) {
        NotificationIntentService.context = context;
        final Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction("ACTION_DELETE");
        return intent;
    }
	
	/**
	 * Only ACTION_START restarts the timer; ACTION_DELETE does nothing here beyond releasing the
	 * wake lock.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
        Log.i(getClass().getSimpleName(), "onHandleIntent, started handling a notification event");
        try {
            String action = intent.getAction();
            
            if ("ACTION_START".equals(action)) {
                startTimer();
            }
        } finally {
            // Releases the wake lock taken by startWakefulService, and sits in finally so the
            // release happens even if startTimer throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

}
