/*
 * Robolectric tests that drive the app against a local stub news server. Before each test a
 * NotifyServer on a free loopback port serves stubs/news.txt, NotificationUtil.baseUrl is pointed
 * at it, and the AsyncTask executor is replaced so that each finished background poll releases the
 * polls semaphore. poll() waits on that semaphore, idles the main looper so the post-execute step
 * can post, then collects the active news notifications. The service keeps its timer, context,
 * options, id and interval in static fields that outlive a test, so the teardown resets them by
 * reflection and assignment and then stops the server.
 */
package com.news.tinthethao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.news.tinthethao.notifications.NotificationIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import stubs.NotifyServer;
import unnamed.NotificationUtil;

/** Each job started the way the app starts it: launcher Play, boot broadcast, the alarm, the service's own timer. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Preferences file the app writes to; the tests read its saved "Options" and "LastUniqueID"
     * from here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("thethao247_str", Context.MODE_PRIVATE);
    /**
     * Starts at zero, so tryAcquire blocks until a poll has finished its background part and
     * released a permit.
     */
    private final Semaphore polls = new Semaphore(0);
    private HttpServer server;

    @Before
    public void startNewsServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address
        // for baseUrl.
        server = NotifyServer.start(0, Paths.get("stubs/news.txt"));
        NotificationUtil.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // a poll's background part runs on the timer's thread; the test waits for it, then idles the main looper
        ShadowPausedAsyncTask.overrideExecutor(poll -> {
            // The permit is released only after run returns, so a test that acquires it sees the
            // poll's background work already done.
            poll.run();
            polls.release();
        });
    }

    @After
    public void stopTimerAndServer() throws Exception {
        // timer is a private static field, reachable only through reflection; it is cancelled and
        // nulled so that no timer from this test keeps running into the next one.
        Field timer = NotificationIntentService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        if (timer.get(null) != null) ((Timer) timer.get(null)).cancel();
        timer.set(null, null);
        // These statics survive between tests, so they are set to empty strings and a 600 * 1000
        // ms (10-minute) interval, giving each test the same starting state.
        NotificationIntentService.context = null;
        NotificationIntentService.options = "";
        NotificationIntentService.uniqueId = "";
        NotificationIntentService.interval = 600 * 1000;
        // stop(0) closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void bootStartsServiceAndSetsTwoHourAlarm() {
        // The boot broadcast must start NotificationIntentService, which boot() returns as the
        // next started service intent.
        assertEquals(NotificationIntentService.class.getName(), boot().getComponent().getClassName());
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Exactly one alarm, of the wall-clock waking type, repeating every 2 hours.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarms.get(0).getIntervalMs());
    }

    @Test
    public void playSavesOptionsAndSchedulesByStatus() throws Exception {
        // Shows that the interval option counts minutes: "5" becomes 5 * 60 * 1000 = 300000 ms,
        // and status=1 keeps one alarm scheduled.
        launchPlay("status=1&interval=5");
        assertEquals("status=1&interval=5", prefs.getString("Options", null));
        assertEquals(5 * 60 * 1000, NotificationIntentService.interval);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // With a trailing letter ("5m") the interval still reads 300000 ms.
        launchPlay("status=1&interval=5m");
        assertEquals(5 * 60 * 1000, NotificationIntentService.interval);

        // status=0 clears every scheduled alarm.
        launchPlay("status=0");
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        // If a poll ran, the overridden executor would release a permit, so a one-second wait that
        // gets none shows the service created no polling timer.
        Robolectric.buildService(NotificationIntentService.class).create(); // nor does a first service start its timer
        assertFalse(polls.tryAcquire(1, TimeUnit.SECONDS));
    }

    @Test
    public void alarmStartsServiceWithWakeLock() throws Exception {
        boot();
        // The alarm's PendingIntent starts the service with action ACTION_START and takes a wake
        // lock that is still held afterwards.
        fireAlarm();
        assertEquals("ACTION_START", shadowOf(app).peekNextStartedService().getAction());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void startedServiceRunsInForegroundAndPolls() throws Exception {
        // startCommand(0, 1) delivers the boot intent with flags 0 and start id 1.
        NotificationIntentService service =
                Robolectric.buildService(NotificationIntentService.class, boot()).create().startCommand(0, 1).get();
        Notification running = shadowOf(service).getLastForegroundNotification();
        // The running notice uses id 1, which is the id poll() leaves out.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Thể thao 247 Is Running", text(running, Notification.EXTRA_TITLE));
        assertEquals("Ứng dụng sẽ hiện thị tin tức mới nhất", text(running, Notification.EXTRA_TEXT));
        // The started service must complete a poll within 10 seconds.
        assertTrue(polls.tryAcquire(10, TimeUnit.SECONDS));
    }

    @Test
    public void pollPostsEachNewItemOnce() throws Exception {
        // The controller is kept so later alarm intents reach this same service instance as new
        // start commands.
        ServiceController<NotificationIntentService> service =
                Robolectric.buildService(NotificationIntentService.class, boot()).create().startCommand(0, 1);
        // With no stored id the request counts as uid 0, so the stub answers its first item, whose
        // number 1 is then saved as LastUniqueID.
        List<Notification> posted = poll();
        assertEquals(1, posted.size());
        Notification first = posted.get(0);
        assertEquals("com.news.thethao247.Play", first.getChannelId());
        assertEquals("MU thắng 3-0 trước Arsenal", text(first, Notification.EXTRA_TEXT));
        assertEquals("Hai bàn trong hiệp một, một bàn phút cuối.", text(first, Notification.EXTRA_BIG_TEXT));
        // Tapping opens Play with the item's options, and Play's onCreate schedules from them
        // again.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(Play.class.getName(), tap.getComponent().getClassName());
        assertEquals("status=1&interval=30", tap.getStringExtra("Options"));
        assertEquals("1", prefs.getString("LastUniqueID", null));
        print(first);

        // Sending the deleteIntent, as dismissing the notification would, starts the service with
        // action ACTION_DELETE once the looper runs.
        first.deleteIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals("ACTION_DELETE", shadowOf(app).getNextStartedService().getAction());

        // The alarm's start intent is delivered as start id 2; this poll asks for items newer than
        // id 1 and gets the next one.
        fireAlarm();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        posted = poll();
        // Two notifications are active, so the second item is posted beside the first rather than
        // replacing it.
        assertEquals(2, posted.size());
        // The order of active notifications is not fixed, so the second item is whichever entry is
        // not the first.
        Notification second = posted.get(posted.get(0) == first ? 1 : 0);
        assertEquals("Lịch thi đấu V-League vòng 5", text(second, Notification.EXTRA_TEXT));
        // No big text is set for this item.
        assertNull(second.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        print(second);
        // After the second post, the first notification's tap intent still carries its own
        // options.
        assertEquals("status=1&interval=30", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("Options"));

        fireAlarm();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertEquals(2, poll().size()); // no newer item: an empty answer
    }

    @Test
    public void answerWithoutNumberPostsNothing() throws Exception {
        // The stub is swapped for a server whose second answer line, "abc", is not a number.
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "Tin mới\nabc\nstatus=1".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        NotificationUtil.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // create alone is enough here to bring a poll, since poll() waits for one to finish.
        Robolectric.buildService(NotificationIntentService.class, boot()).create();
        assertTrue(poll().isEmpty());
        // A failed answer posts nothing and saves no id.
        assertNull(prefs.getString("LastUniqueID", null));
    }

    @Test
    public void packageCheck() {
        // The test app's own package is found; an unknown package name is not.
        assertTrue(NotificationUtil.isPackageInstalled(app.getPackageName(), app.getPackageManager()));
        assertFalse(NotificationUtil.isPackageInstalled("com.news.not.installed", app.getPackageManager()));
    }

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the looper lets the boot receiver run before the started service is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private void launchPlay(String options) {
        // setup() takes the activity through create, start and resume, so onCreate schedules from
        // the given options.
        Robolectric.buildActivity(Play.class, new Intent(app, Play.class).putExtra("Options", options)).setup();
    }

    private void fireAlarm() throws Exception {
        // Sends the first scheduled alarm's PendingIntent, then runs on the main looper whatever
        // it posted.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the service's poll, lets onPostExecute run and gives the news posted so far (not the running notice, id 1). */
    private List<Notification> poll() throws InterruptedException {
        // The test fails if no poll finishes within 10 seconds.
        assertTrue(polls.tryAcquire(10, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
        List<Notification> posted = new ArrayList<>();
        for (StatusBarNotification n : shadowOf(manager).getActiveNotifications()) {
            if (n.getId() != 1) posted.add(n.getNotification());
        }
        return posted;
    }

    private static void print(Notification n) {
        System.out.println("posted: " + text(n, Notification.EXTRA_TITLE) + " | " + text(n, Notification.EXTRA_TEXT) + " | "
                + text(n, Notification.EXTRA_BIG_TEXT) + " | " + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Options"));
    }

    private static String text(Notification notification, String extra) {
        CharSequence text = notification.extras.getCharSequence(extra);
        // Gives null when the extra is missing, otherwise its text as a String.
        return text == null ? null : text.toString();
    }
}
