/*
 * Base class for the app's Robolectric tests, which drive the screens the way the program starts
 * them. serve starts a local ApiServer and sets the base URL property; stopServer undoes both
 * after each test. Screens are started from the intents the app itself sends, taken one at a time
 * by nextStarted. until advances the main looper and gives background AsyncTasks real time to
 * finish. logIn, mainScreen and open build on each other, so a test starts at whichever screen it
 * needs.
 */
package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import server.ApiServer;

/** What the tests share: the app, and its screens started as the program starts them. */
abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until serve runs; stopServer checks for null, so tests without a server also tear down.
     */
    ApiServer server;

    /** Starts the API server stand-in on loopback and points the app at it. */
    void serve(String version) throws IOException {
        // Port 0 lets the server pick any free port, which port() then reports.
        server = new ApiServer(0, version);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Cleared so that the next test's app does not point at this stopped server.
        System.clearProperty("api.base.url");
    }

    /** The launcher, started from the intent that the manifest declares for it. */
    SplashScreenActivity launch() {
        // Taken from the package manager, so the test fails if the manifest declares no launcher
        // activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (SplashScreenActivity) start(intent);
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create and resume, so the screen's onCreate work,
            // such as starting a task, has begun on return.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    void grant() {
        // Granted before launch, so the splash finds these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the splash, with its permissions granted, to the login screen, and logs in there. */
    LoginActivity logIn(String mobile, String password) throws Exception {
        // Reuses a server that the test has already started, so a test can choose the version
        // first.
        if (server == null) serve("1.0");
        grant();
        launch();
        // The splash's next started intent is expected to be the login screen; the cast fails
        // otherwise.
        LoginActivity login = (LoginActivity) start(nextStarted());
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        // The click starts LoginTask; the caller waits for its result through nextStarted or
        // until.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** A new user logged in; the main screen that the login opens. */
    MainActivity mainScreen() throws Exception {
        logIn("9876543210", "secret");
        return (MainActivity) start(nextStarted());
    }

    /** The screen that a button of the main screen opens. */
    Activity open(int buttonId) throws Exception {
        // Each call logs in again and builds a new main screen.
        mainScreen().findViewById(buttonId).performClick();
        return start(nextStarted());
    }

    /** Opens the click task from the main screen, opens its top ad and waits for the done dialog. */
    TouchACtivity clickTask(MainActivity main) throws Exception {
        main.findViewById(R.id.click_task).performClick();
        TouchACtivity touch = (TouchACtivity) start(nextStarted());
        // The top ad is the first child of the clickadli container.
        AdView top = (AdView) ((ViewGroup) touch.findViewById(R.id.clickadli)).getChildAt(0);
        assertTrue(((ViewGroup) touch.findViewById(R.id.clickadliup)).getChildAt(0) instanceof AdView);
        TextView text = (TextView) touch.findViewById(R.id.tv);
        // The screen's text turns invisible before the ad is opened; no dialog may appear until
        // then.
        until(() -> text.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, text.getVisibility());

        assertNull(ShadowDialog.getLatestDialog());
        // Calling the listener directly acts as the user opening the ad.
        top.getAdListener().onAdOpened();
        until(() -> ShadowDialog.getLatestDialog() != null);
        return touch;
    }

    /** Opens the wallet from the main screen and waits until it shows the balance. */
    TransactionActivity assertBalance(String expected, MainActivity main) throws Exception {
        main.findViewById(R.id.wallet).performClick();
        TransactionActivity wallet = (TransactionActivity) start(nextStarted());
        TextView balance = (TextView) wallet.findViewById(R.id.totalamnt);
        until(() -> expected.contentEquals(balance.getText()));
        assertEquals(expected, balance.getText().toString());
        return wallet;
    }

    static void type(Activity screen, int fieldId, String text) {
        ((TextView) screen.findViewById(fieldId)).setText(text);
    }

    /** The next activity that the app starts, waiting for it. */
    Intent nextStarted() throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so each started screen is taken
        // only once.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds, while background tasks finish. */
    void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 1000 steps of 100 ms each, which is 100 s of looper time. It does not fail when
        // time runs out; callers assert afterwards.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The real sleep lets AsyncTask threads and the local server run between looper steps.
            Thread.sleep(5);
        }
    }
}
