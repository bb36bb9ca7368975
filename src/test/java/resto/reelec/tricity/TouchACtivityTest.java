package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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

        assertBalance("6", main);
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
