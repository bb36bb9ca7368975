package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

    /** Opens the click task from the main screen, opens its top ad and waits for the done dialog. */
    private TouchACtivity runTask(MainActivity main) throws Exception {
        main.findViewById(R.id.click_task).performClick();
        TouchACtivity touch = (TouchACtivity) start(nextStarted());
        AdView top = (AdView) ((ViewGroup) touch.findViewById(R.id.clickadli)).getChildAt(0);
        assertTrue(((ViewGroup) touch.findViewById(R.id.clickadliup)).getChildAt(0) instanceof AdView);
        TextView text = (TextView) touch.findViewById(R.id.tv);
        until(() -> text.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, text.getVisibility());

        assertNull(ShadowDialog.getLatestDialog());
        top.getAdListener().onAdOpened();
        until(() -> ShadowDialog.getLatestDialog() != null);
        return touch;
    }

    @Test
    public void aTaskAddsItsPointsToTheBalanceAndDoneCloses() throws Exception {
        MainActivity main = mainScreen();
        TouchACtivity touch = runTask(main);
        assertEquals("DONE...!", ShadowToast.getTextOfLatestToast());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.findViewById(R.id.done).performClick();
        assertTrue(touch.isFinishing());
        assertFalse(done.isShowing());

        main.findViewById(R.id.wallet).performClick();
        TransactionActivity wallet = (TransactionActivity) start(nextStarted());
        TextView balance = (TextView) wallet.findViewById(R.id.totalamnt);
        until(() -> "6".contentEquals(balance.getText()));
        assertEquals("6", balance.getText().toString());
    }

    @Test
    public void aRefusedTaskShowsItsMsgThenTheDialog() throws Exception {
        MainActivity main = mainScreen();
        new AppPreferences(app).setUserToken("forged");
        runTask(main);
        assertEquals("Invalid task request", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
