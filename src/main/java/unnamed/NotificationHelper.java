/*
 * Wraps a Context to build app notifications and, on Android O and later, registers the channel
 * they post to. buildNotification picks the icon by API level and sets the title, text and an
 * optional expanded summary. It also attaches a tap intent that opens Play with the given options,
 * plus a delete intent routed to NotificationEventReceiver. getNotificationManager caches the
 * system service for reuse.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.news.tinthethao.Play;
import com.news.tinthethao.R;
import com.news.tinthethao.broadcast_receivers.NotificationEventReceiver;

public class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        // Recreating a channel with an existing id updates it instead of adding another, so
        // building many helpers still leaves one channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {

        // This channel id must match the one given to Notification.Builder in buildNotification,
        // or notifications on O and later have no channel to post to.
        NotificationChannel notificationChannel = new NotificationChannel("com.news.thethao247.Play", "Sport247 Channel", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(notificationChannel);

    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String message, String summary, String options) {
        Notification.Builder builder = null;

        int iconResId = R.drawable.icon;
        // API 28 and later use the logo drawable, and earlier versions use the icon drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            iconResId = R.drawable.logo;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new Notification.Builder(getBaseContext(), "com.news.thethao247.Play");
        }
        else{
            builder = new Notification.Builder(getBaseContext());
        }

        builder.setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message)
                .setSmallIcon(iconResId);

        // A summary that is blank after trimming means no expanded style; summary must not be
        // null.
        if(!summary.trim().equals("")){
            builder.setStyle(new Notification.BigTextStyle().bigText(summary));
        }

        Intent intent = new Intent(getBaseContext(), Play.class);
        intent.putExtra("Options", options);

        // The request code is options.hashCode(), so notifications with different options get
        // separate PendingIntents and keep their own extras, while equal options share and update
        // one; "" hashes to 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(),
                options.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(NotificationEventReceiver.createDeleteIntent(getBaseContext()));

        return builder;
    }
}
