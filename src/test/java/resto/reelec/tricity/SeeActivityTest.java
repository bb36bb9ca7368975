/*
 * Tests the view task screen. A view is counted only when the screen's countdown ends, not when
 * the screen is left before it ends, and a view the server refuses shows the server's message
 * before the screen closes.
 */
package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import resto.reelec.tricity.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SeeActivityTest extends AppTest {

    @Test
    public void aViewIsCountedWhenTheCountdownEndsAndNotWhenLeftBefore() throws Exception {
        mainScreen().findViewById(R.id.view_task).performClick();
        Intent intent = nextStarted();
        // A first instance is paused and stopped right after setup, before its countdown can end.
        ActivityController<SeeActivity> left = Robolectric.buildActivity(SeeActivity.class, intent).setup();
        left.pause().stop();

        // A second instance from the same intent stays in front until it finishes by itself.
        SeeActivity see = (SeeActivity) start(intent);
        assertTrue(((ViewGroup) see.findViewById(R.id.viewupads)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) see.findViewById(R.id.adli)).getChildAt(0) instanceof AdView);
        until(see::isFinishing);
        assertTrue(see.isFinishing());
        // total_cnt is read straight from the "app_prefs" file; "1" means only the second instance
        // was counted.
        assertEquals("1", app.getSharedPreferences("app_prefs", 0).getString("total_cnt", null));
        // The instance that was left before its countdown ended did not finish.
        assertFalse(left.get().isFinishing());
    }

    @Test
    public void aRefusedViewShowsItsMsgAndCloses() throws Exception {
        MainActivity main = mainScreen();
        // Replaces the saved token after login, so the view request goes out with a token the
        // server refuses.
        new AppPreferences(app).setUserToken("forged");
        main.findViewById(R.id.view_task).performClick();
        SeeActivity see = (SeeActivity) start(nextStarted());

        until(see::isFinishing);
        // The toast text is the server's message for the refused request.
        assertEquals("Invalid view request", ShadowToast.getTextOfLatestToast());
        assertTrue(see.isFinishing());
    }
}
