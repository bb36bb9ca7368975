/*
 * Measures how long the config fetch took. start() records the elapsed-realtime clock, and stop()
 * logs the milliseconds since then with the package name.
 */
package resto.reelec.tricity.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Times the splash's config round trip, from start() to stop(), and logs it.
 */
public class LaunchTracker
{
    private final Context context;
    /**
     * Zero until start() runs, so stop() without start() logs the time since boot.
     */
    private long startedAt;

    public LaunchTracker(Context context)
    {
        this.context = context;
    }

    public void start()
    {
        // elapsedRealtime keeps counting through deep sleep and is not moved by changes to the
        // wall clock.
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop()
    {
        Log.i("LaunchTracker", context.getPackageName() + " config fetched in " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
