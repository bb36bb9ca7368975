/*
 * Checks that each of the main screen's four buttons starts its own screen.
 */
package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        MainActivity main = mainScreen();
        // Parallel arrays: button i must start screen i.
        int[] buttons = {R.id.view_task, R.id.click_task, R.id.wallet, R.id.more_apps};
        Class<?>[] screens = {SeeActivity.class, TouchACtivity.class, TransactionActivity.class, MoreAppActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // nextStarted takes each intent as it is checked, so the next button's intent is the
            // next one seen.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
