package resto.reelec.tricity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import resto.reelec.tricity.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends AppTest {

    @Test
    public void launcherHidesItsActionBarAndAsksForPermissions() {
        SplashScreenActivity splash = launch();

        assertFalse(splash.getSupportActionBar().isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }

    @Test
    public void aDenialThatCannotBeAskedAgainGoesOnAndAnUnreadableDeviceIdDoesNotCrash() throws Exception {
        serve("1.0");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreenActivity splash = launch();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).clearNextStartedActivities();
        splash.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        splash = launch();
        shadowOf(app).clearNextStartedActivities();
        grant();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        splash.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void configIsSavedAndALoggedOutUserGoesToLogin() throws Exception {
        serve("1.0");
        grant();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        launch();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppPreferences prefs = new AppPreferences(app);
        assertEquals("356938035643809", prefs.getDeviceId());
        assertEquals("http://127.0.0.1:" + server.port(), prefs.getBaseUrl());
        assertEquals("ca-app-pub-3940256099942544/6300978111", prefs.getBannerAdCode());
        assertEquals("5", prefs.getViewCount());
        assertEquals("10", prefs.getViewClick());
    }

    @Test
    public void aLoggedInUserGoesToMain() throws Exception {
        serve("1.0");
        grant();
        new AppPreferences(app).setLoggedIn(true);
        SplashScreenActivity splash = launch();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anotherServerVersionOffersTheUpdate() throws Exception {
        serve("2.0");
        grant();
        launch();
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=resto.reelec.tricity", store.getDataString());

        SplashScreenActivity splash = launch();
        until(() -> ShadowDialog.getLatestDialog() != offer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(splash::isFinishing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noServerOrNoNetworkIsToasted() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        grant();
        launch();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("network is not available", ShadowToast.getTextOfLatestToast());
    }
}
