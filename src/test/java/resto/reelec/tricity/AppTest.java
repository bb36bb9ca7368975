package resto.reelec.tricity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.ApiServer;

/** What the tests share: the app, and its screens started as the program starts them. */
abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    ApiServer server;

    /** Starts the API server stand-in on loopback and points the app at it. */
    void serve(String version) throws IOException {
        server = new ApiServer(0, version);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("api.base.url");
    }

    /** The launcher, started from the intent that the manifest declares for it. */
    SplashScreenActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (SplashScreenActivity) start(intent);
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that the app starts, waiting for it. */
    Intent nextStarted() throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds, while background tasks finish. */
    void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
