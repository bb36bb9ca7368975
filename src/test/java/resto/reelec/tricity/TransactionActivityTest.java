package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest extends AppTest {

    private void recharge(TransactionActivity wallet, String amount, String reply) throws Exception {
        type(wallet, R.id.reqrecharge, amount);
        wallet.findViewById(R.id.reqsubmit).performClick();
        until(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reply, ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) wallet.findViewById(R.id.reqrecharge)).getText().toString());
    }

    @Test
    public void aRechargeLowersTheBalanceAndOneItDoesNotCoverIsRefused() throws Exception {
        MainActivity main = mainScreen();
        clickTask(main);
        TransactionActivity wallet = assertBalance("6", main);
        TextView balance = (TextView) wallet.findViewById(R.id.totalamnt);

        recharge(wallet, "4", "Recharge of 4 requested");
        until(() -> "2".contentEquals(balance.getText()));
        assertEquals("2", balance.getText().toString());

        recharge(wallet, "5", "Insufficient balance");
        assertEquals("2", balance.getText().toString());
    }

    @Test
    public void aReplyWithoutItsMsgIsToldAndTheBalanceRefreshed() throws Exception {
        TransactionActivity wallet = assertBalance("0", mainScreen());
        TextView balance = (TextView) wallet.findViewById(R.id.totalamnt);
        wallet.baseUrl += "/api/balance?"; // the recharge is answered by the balance reply, which has no Msg
        balance.setText("");
        type(wallet, R.id.reqrecharge, "1");
        wallet.findViewById(R.id.reqsubmit).performClick();
        until(() -> "0".contentEquals(balance.getText()));
        assertEquals("0", balance.getText().toString());
        assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyAmountIsNotSent() throws Exception {
        TransactionActivity wallet = assertBalance("0", mainScreen());
        wallet.findViewById(R.id.reqsubmit).performClick();
        assertEquals("Enter Valid Amount", ShadowToast.getTextOfLatestToast());
    }
}
