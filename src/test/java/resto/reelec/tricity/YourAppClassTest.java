package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.onesignal.GcmBroadcastReceiver;
import com.onesignal.NotificationOpenedReceiver;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YourAppClassTest extends AppTest {

    /** A notification's custom part as the SDK reads it: a new id, additional data, a launch URL. */
    private static String custom(String id, JSONObject data) throws Exception {
        return new JSONObject().put("i", id).put("a", data).put("u", "https://example.com/launch").toString();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignalExample")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void aReceivedNotificationIsLogged() throws Exception {
        String id = UUID.randomUUID().toString();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmBroadcastReceiver.class)
                .putExtra("alert", "New task").putExtra("title", "Tasks")
                .putExtra("custom", custom(id, new JSONObject().put("customkey", "bonus")));
        app.sendBroadcast(push);
        until(() -> logged("NotificationID received: " + id));

        assertTrue(logged("NotificationID received: " + id));
        assertTrue(logged("customkey set with value: bonus"));
    }

    @Test
    public void anOpenedNotificationOpensItsUrlThroughMain() throws Exception {
        String id = UUID.randomUUID().toString();
        JSONObject payload = new JSONObject().put("alert", "New task").put("title", "Tasks")
                .put("custom", custom(id, new JSONObject().put("openURL", "https://example.com/offer")));
        Intent opened = new Intent(app, NotificationOpenedReceiver.class)
                .putExtra("onesignalData", payload.toString()).putExtra("androidNotificationId", 7);
        app.sendBroadcast(opened);

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://example.com/offer", main.getStringExtra("openURL"));
        start(main);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/offer", view.getDataString());
    }
}
