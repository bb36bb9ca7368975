/*
 * Sets up OneSignal push notifications when the application process starts, before any activity,
 * and routes opened notifications to MainActivity. The receive handler only logs the notification
 * id and any customkey. The open handler reads optional customkey and openURL values from the
 * payload's additional data and logs any notification button that was pressed. It then brings
 * MainActivity forward with openURL as an extra.
 */
package resto.reelec.tricity;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class YourAppClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Notifications still appear as system notifications while the app is in the foreground,
        // and the device is unsubscribed when the user disables notifications.
        OneSignal.startInit(this).setNotificationReceivedHandler(new NotificationReceivedHandler())
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    // This fires when a notification is opened by tapping on it.
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String customKey;
            // Starts as null, so the extra passed to MainActivity is null when the payload has no
            // additional data.
            String openURL = null;

            if (data != null) {
                // optString with a null fallback gives null for a missing key, which is what the
                // null checks below depend on.
                customKey = data.optString("customkey", null);
                openURL = data.optString("openURL", null);

                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

                if (openURL != null)
                    Log.i("OneSignalExample", "openURL to webview with URL value: " + openURL);
            }

            // ActionTaken means a button on the notification was tapped rather than its body.
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

                if (result.action.actionID.equals("id1")) {
                    Log.i("OneSignalExample", "button id called: " + result.action.actionID);
                } else
                    Log.i("OneSignalExample", "button id called: " + result.action.actionID);
            }
            // Open MainActivity, passing the URL along.
              Intent intent = new Intent(getApplicationContext(), MainActivity.class);
              // NEW_TASK is needed because the start comes from the application context, not from
              // an activity. REORDER_TO_FRONT brings an existing MainActivity instance forward
              // instead of stacking a new one.
              intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
              // openURL may be null here. MainActivity then receives the key with a null value.
              intent.putExtra("openURL", openURL);
              Log.i("OneSignalExample", "openURL = " + openURL);
              startActivity(intent);

        }

    }

    // This fires when a notification is received.
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification result) {
            // additionalData may be null. String concatenation then logs it as "-null".
            JSONObject data = result.payload.additionalData;
            Log.e("json","-"+data);

            String customKey;
           String id= result.payload.notificationID;


            Log.i("OneSignalExample", "NotificationID received: " + id);

            // Only customkey is read on receipt. openURL is handled when the notification is
            // opened.
            if (data != null) {
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }
}
