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

        OneSignal.b(this).setNotificationReceivedHandler(new NotificationReceivedHandler())
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .a(true)
                .a();
    }

    // This fires when a notification is opened by tapping on it.
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.b.a;
            JSONObject data = result.a.d.f;
            String customKey;
            String openURL = null;
            String id= result.a.d.k;

            if (data != null) {
                customKey = data.optString("customkey", null);
                openURL = data.optString("openURL", null);

                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

                if (openURL != null)
                    Log.i("OneSignalExample", "openURL to webview with URL value: " + openURL);
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.b.b);

                if (result.b.b.equals("id1")) {
                    Log.i("OneSignalExample", "button id called: " + result.b.b);
                } else
                    Log.i("OneSignalExample", "button id called: " + result.b.b);
            }
            // Open MainActivity, passing the URL along.
              Intent intent = new Intent(getApplicationContext(), MainActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("openURL", openURL);
              Log.i("OneSignalExample", "openURL = " + openURL);
              startActivity(intent);

        }

    }

    // This fires when a notification is received.
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification result) {
            JSONObject data = result.d.f;
            Log.e("json","-"+data);

            String customKey;
           String id= result.d.a;
         String message= result.d.d;
          String id1= result.d.e;
           String id2= result.d.g;
            String lock= result.d.h;
            String large= result.d.i;
            String big= result.d.j;
            String typ= result.d.l;
           String tit= result.d.m;
            int tme= result.d.n;
            String pic= result.d.o;
            String text= result.d.p;
            String tex2= result.d.r;
            String tex3= result.d.v;


            Log.i("OneSignalExample", "NotificationID received: " + id);

            if (data != null) {
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }
}
