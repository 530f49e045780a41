/*
 * Runs one notification fetch off the main thread and then shows the result. doInBackground calls
 * NotificationUtil.fetchNotifyInfo with the service's static context, and onPostExecute passes the
 * returned lines to NotificationUtil.showNotification. The helper is created in the background
 * step and reused for showing, so both steps depend on that static context being set.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.news.tinthethao.notifications.NotificationIntentService;

public class NotificationTask extends AsyncTask<NotificationIntentService, Void, String[]> {
	NotificationHelper notificationHelper = null;
	  
    @Override
    protected String[] doInBackground(NotificationIntentService... params) {
        return fetchInfo(params);
    }
 
    @Override
    protected void onPostExecute(String[] result) {
        showResult(result);
    }
    
    protected String[] fetchInfo(NotificationIntentService... params) {
    	// Without a context nothing is fetched, and any exception also yields null, which
    	// showResult then ignores.
    	if(NotificationIntentService.context != null){
            try{
                if (notificationHelper == null)
                    notificationHelper = new NotificationHelper(NotificationIntentService.context);
                return NotificationUtil.fetchNotifyInfo(NotificationIntentService.context);
            }catch(Exception ex){

            }

        }
        return null;
    }
    
    protected void showResult(String[] result) {
    	// Logs a stack trace on every completion for debugging; nothing is thrown.
    	Log.d(this.getClass().getSimpleName(), "endTimer:" + Log.getStackTraceString(new Exception("Trace")));

        // At least three lines are needed, because showNotification reads result[0] as the text
        // and result[2] as the tap options; result[3] is an optional summary.
        if (result!=null && result.length >= 3) {
            try{
                NotificationUtil.showNotification(result, notificationHelper, NotificationIntentService.context);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
