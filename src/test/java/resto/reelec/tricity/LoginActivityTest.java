/*
 * Tests LoginActivity against the local ApiServer: a good login stores the user's values and opens
 * the main screen, while an empty field or a wrong password keeps the login screen open with a
 * toast.
 */
package resto.reelec.tricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import resto.reelec.tricity.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void aLoginSavesTheUsersValuesAndOpensMain() throws Exception {
        LoginActivity login = logIn("9876543210", "secret");

        // nextStarted waits for the intent that LoginTask sends after a successful reply.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        AppPreferences prefs = new AppPreferences(app);
        assertTrue(prefs.isLoggedIn());
        // The server answers this first user with id "1"; the other values are checked only for
        // presence.
        assertEquals("1", prefs.getUserId());
        assertNotNull(prefs.getUserToken());
        assertNotNull(prefs.getAccountId());
        assertNotNull(prefs.getReferenceId());
        assertNotNull(prefs.getTransactionToken());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
        // Logs in once so that the splash and the saved config are in place, then takes the main
        // screen intent so it is not mistaken for a later one.
        logIn("9876543210", "secret");
        nextStarted();
        LoginActivity login = (LoginActivity) start(new Intent(app, LoginActivity.class));

        type(login, R.id.mobile, "9876543210");
        // The password is still empty, so the toast comes at once, before any request.
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter mobile number and password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // "Wrong password" is the server's Message field, which onPostExecute toasts.
        until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No screen was started after the refused login.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
