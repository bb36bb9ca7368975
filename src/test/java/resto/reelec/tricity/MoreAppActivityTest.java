/*
 * Checks the more-apps screen. The local server's three apps must fill a grid of three spans in
 * the server's order. A tap on a cell must send a view intent with that app's link, and with no
 * activity to receive the intent, a toast must appear instead.
 */
package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest extends AppTest {

    @Test
    public void theServersOtherAppsFillTheGridAndATapOpensOnesLink() throws Exception {
        RecyclerView grid = (RecyclerView) open(R.id.more_apps).findViewById(R.id.morec);
        // The list arrives from a background request, so the test waits until three cells are laid
        // out.
        until(() -> grid.getChildCount() == 3);

        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] names = {"Daily Quiz", "Step Counter", "Note Pad"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.appname)).getText().toString());
        }

        // The second cell is the Step Counter app, whose link the intent must carry.
        tap(grid.getChildAt(1));
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/apps/steps", link.getDataString());

        // With this set, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the screen must answer with the toast checked below.
        shadowOf(app).checkActivities(true);
        tap(grid.getChildAt(1));
        assertEquals("no app can open this link", ShadowToast.getTextOfLatestToast());
    }

    private static void tap(View cell) {
        RecyclerView grid = (RecyclerView) cell.getParent();
        // The tap lands at the cell's centre, in the grid's coordinates, so findChildViewUnder
        // finds that cell.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point form the single tap that
        // RecyclerTouchListener's GestureDetector reports.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
