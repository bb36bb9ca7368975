package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import resto.reelec.tricity.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class TouchACtivityTest extends AppTest {

    @Test
    public void aTaskAddsItsPointsToTheBalanceAndDoneCloses() throws Exception {
        MainActivity main = mainScreen();
        TouchACtivity touch = clickTask(main);
        assertEquals("DONE...!", ShadowToast.getTextOfLatestToast());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.findViewById(R.id.done).performClick();
        assertTrue(touch.isFinishing());
        assertFalse(done.isShowing());
        TextView text = (TextView) touch.findViewById(R.id.tv);
        int shown = text.getVisibility();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a finished screen blinks no more", shown, text.getVisibility());

        assertBalance("6", main);
    }

    @Test
    public void backWhileTheTaskIsSentShowsNoDialog() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.click_task).performClick();
        TouchACtivity touch = (TouchACtivity) start(nextStarted());
        ((AdView) ((ViewGroup) touch.findViewById(R.id.clickadli)).getChildAt(0)).getAdListener().onAdOpened();
        until(() -> "DONE...!".equals(ShadowToast.getTextOfLatestToast()));
        touch.onBackPressed();
        assertTrue(touch.isFinishing());

        assertBalance("6", main);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedTaskShowsItsMsgThenTheDialog() throws Exception {
        MainActivity main = mainScreen();
        new AppPreferences(app).setUserToken("forged");
        clickTask(main);
        assertEquals("Invalid task request", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
