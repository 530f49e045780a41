/*
 * Holds the static helpers behind notification polling: string persistence in a private
 * SharedPreferences file, plain HTTP GET and POST that return the body and headers in a Hashtable,
 * and the fetch-and-show pair used by NotificationTask. fetchNotifyInfo builds a query from the
 * app id, the last unique id, a device identifier and the encoded options. It accepts the response
 * only if its second line is numeric, and stores that line as the new unique id. showNotification
 * posts the lines through NotificationHelper on Android O and later, or through NotificationCompat
 * before that.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.news.tinthethao.Play;
import com.news.tinthethao.R;
import com.news.tinthethao.broadcast_receivers.NotificationEventReceiver;
import com.news.tinthethao.notifications.NotificationIntentService;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Random;

public class NotificationUtil {
	/**
	 * Base address of the Notify.aspx endpoint used by fetchNotifyInfo.
	 */
	public static String baseUrl = "https://app-server.example";
	public static String appTitle = "Thể thao 247";
	
	/**
	 * Does nothing without a context; commit writes synchronously, and any exception is swallowed.
	 */
	public static void saveString(String name, String value, Context context){
		if(context != null){
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("thethao247_str", Context.MODE_PRIVATE).edit();
                editor.putString(name, value);
                editor.commit();
            }
            catch (Exception ex){

            }
        }
	}
	
	/**
	 * Returns "" rather than defVal when context is null or reading fails; otherwise returns the
	 * stored value, or defVal if the key is missing.
	 */
	public static String loadString(String name, Context context, String defVal) {
        String result = "";
        try {
            result = context == null ? "" : context.getSharedPreferences("thethao247_str", Context.MODE_PRIVATE).getString(name, defVal);
        }
        catch (Exception ex){

        }

        return result;
	}
	
	/**
	 * Returns an empty table unless the response code is 200, in which case "HTML" holds the body
	 * and "HEADERS" the header map.
	 */
	public static Hashtable<String, Object> httpGet(String url, String headers) {
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		HttpConnection connection = null;
		try {
			// An http or https URL yields an HttpConnection; other URLs give null or another
			// Connection type, and the resulting exception is caught below.
			connection = (HttpConnection) ConnectionFactory.fromUrlWithPort(url, 1);

			// change header
			if (!headers.equals("")) {
				// The headers string is pipe-separated "Key:Value" pairs, and the value is
				// everything after the first colon: "Accept:text/html|X-A:b:c" sets Accept to
				// "text/html" and X-A to "b:c".
				String[] headerArr = headers.split("\\|");
				for (int i = 0; i < headerArr.length; i++) {
					String[] headerKeyValue = headerArr[i].split(":");
					String key = headerKeyValue[0];
					String value = headerArr[i].substring(key.length() + 1);
					connection.setHeader(key, value);
				}
			}

			// getResponseCode sends the request; the body is then read byte by byte into memory.
			if (connection.getResponseCode() == 200) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				InputStream in = connection.openInputStream();
				while (true) {
					int ch = in.read();
					if (ch == -1)
						break;
					baos.write(ch);
				}
				byte[] httpData = baos.toByteArray();
				// Decodes with the platform default charset, which is UTF-8 on Android.
				String html = new String(httpData);
				hashtable.put("HTML", html);
				hashtable.put("HEADERS", connection.getHeaders());

				baos.close();
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs in finally so the connection is released after success, a non-200 status or an
			// error alike.
			try {
				if (connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return hashtable;
	}
	
	/**
	 * Uses the same header parsing and result table as httpGet, but first writes data as a UTF-8
	 * request body.
	 */
	public static Hashtable<String, Object> httpPost(final String url,final String data,final String headers) {
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) ConnectionFactory.fromUrlWithPort(url, 1);

            // change header
            if (!headers.equals("")) {
                String[] headerArr = headers.split("\\|");
                for (int i = 0; i < headerArr.length; i++) {
                    String[] headerKeyValue = headerArr[i].split(":");
                    String key = headerKeyValue[0];
                    String value = headerArr[i].substring(key.length() + 1);
                    connection.setHeader(key, value);
                }
            }

            connection.useGetMethod("POST");
            // Content-Length counts data.getBytes() in the default charset, which on Android
            // matches the UTF-8 writer below.
            connection.setHeader( "Content-Length", ""+data.getBytes().length );
            connection.setUseCaches( false );
            // HttpURLConnection only accepts a request body after setDoOutput(true), so this must
            // come before openOutputStream.
            connection.setDoOutput( true );
            OutputStream out = connection.openOutputStream( );
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(out, "UTF-8") );
            writer.write( data );
            writer.flush( );
            writer.close( );
            out.close( );

            if (connection.getResponseCode() == 200) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream in = connection.openInputStream();
                while (true) {
                    int ch = in.read();
                    if (ch == -1)
                        break;
                    baos.write(ch);
                }
                byte[] httpData = baos.toByteArray();
                String html = new String(httpData);
                hashtable.put("HTML", html);
                hashtable.put("HEADERS", connection.getHeaders());

                baos.close();
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return hashtable;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which maps to false.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * result[0] is the notification text, result[2] the options handed to Play, and a fourth
     * element, when present, the expanded summary.
     */
    public static void showNotification(String[] result, NotificationHelper notificationHelper, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String summary = result.length==4 ? result[3] : "";
            Notification.Builder nb = notificationHelper.buildNotification(appTitle, result[0], summary, result[2]);
            // A random id keeps each notification on O and later separate from earlier ones
            // instead of replacing them.
            notificationHelper.getNotificationManager().notify(new Random().nextInt(), nb.build());
        }
        else{
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            Notification notification;
            mBuilder.setContentTitle(appTitle)
                    .setAutoCancel(true)
                    .setContentText(result[0])
                    .setSmallIcon(R.drawable.icon);

            if (result.length==4) {
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(result[3]);

                mBuilder.setStyle(bigText);
            }

            Intent intent = new Intent(context, Play.class);
            intent.putExtra("Options", result[2]);

            // Before O the request code is always 1, so with FLAG_UPDATE_CURRENT the newest
            // options replace the extras of earlier pending taps.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    1,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);

            mBuilder.setDeleteIntent(NotificationEventReceiver.createDeleteIntent(context));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // notificationId allows you to update the notification later on.
            notification = mBuilder.build();

            // A fixed id of 1 means each pre-O notification replaces the previous one.
            notificationManager.notify(1, notification);
        }

    }

    /**
     * Synchronized on the class so overlapping fetches do not interleave reading and saving
     * LastUniqueID. The saved id is loaded first, so the request carries the last accepted id even
     * after a restart.
     */
    static synchronized public String[] fetchNotifyInfo(Context context) {
        String[] array = null;
        NotificationIntentService.uniqueId = loadString("LastUniqueID", context, NotificationIntentService.uniqueId);
        try {
            String imei = "";
            try{
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // If this throws, for example without phone-state permission, ANDROID_ID is used
                // instead, and "" if that also fails.
                imei = tm.getDeviceId();
            }catch(Exception ex){
                try {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception exception) {
                    imei ="";
                }
            }

            // Only options is URL-encoded; the other parts are appended as they are.
            String url = baseUrl + "/Notify.aspx?app=" + Play.appId + "&fl=android&uid="+NotificationIntentService.uniqueId + "&imei=" + imei + "&options=" + URLEncoder.encode(NotificationIntentService.options);

            String browserInfo = "User-Agent:Mozilla/5.0 (Linux; Android 4.2.2; en-us; SAMSUNG SGH-M919 Build/JDQ39) AppleWebKit/535.19 (KHTML, like Gecko) Version/1.0 Chrome/18.0.1025.308 Mobile Safari/535.19";
            Hashtable<String, Object> hashtable = NotificationUtil.httpGet(url, browserInfo);

            // The table is non-empty only after a 200 response.
            if (hashtable.size() > 0) {
                String html = (String) hashtable.get("HTML");
                if (!html.equals("")) {
                    // Splits the body on newlines. For "Goal!\n42\nopts", "42" is numeric, so it
                    // is saved as the unique id and all three lines are returned. A non-numeric
                    // second line returns null, and a one-line body throws on lines[1], which is
                    // caught and also yields null.
                    String[] lines = html.split("\n");
                    if (NotificationUtil.isNumeric(lines[1])) {
                        NotificationIntentService.uniqueId = lines[1];
                        saveString("LastUniqueID", NotificationIntentService.uniqueId, context);
                    }
                    else lines = null;
                    array = lines;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }
	
	/**
	 * True only for a non-empty string of digits, so "-5" and "1.0" are false; Character.isDigit
	 * also accepts non-ASCII digits.
	 */
	public static boolean isNumeric(String s) {
	    if(s==null || s.equals("")) return false;
		for(int i=0; i<s.length(); i++){
			if(!Character.isDigit(s.charAt(i))) return false;
		}
		return true;
	}
}
