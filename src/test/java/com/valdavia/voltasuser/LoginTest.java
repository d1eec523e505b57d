/*
 * Covers the login and verification screens. A number typed on LoginActivity leads to
 * signupVerificationActivity, whose code check against the backend logs the session in and opens
 * Home. The helpers build the verification screen for a customer id and submit a code, returning
 * the activity the screen started next. The tests also check that empty input is refused locally,
 * that the resend countdown works and that a saved session skips past login.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavia.voltasuser.support.PrefManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static signupVerificationActivity verification(String customerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), signupVerificationActivity.class);
        // The screen reads the customer id from the "customerID" extra.
        return Robolectric.buildActivity(signupVerificationActivity.class, intent.putExtra("customerID", customerId)).setup().get();
    }

    private static Intent verify(signupVerificationActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.forgotPassEditText)).setText(code);
        screen.findViewById(R.id.verifyButton).performClick();
        // When read right after the click, this is null while a server reply is still pending;
        // callers that expect a new screen wait and read again.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void newUserReachesHomeWithTheCodeSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.contactEditText)).setText("923331112222");
        login.findViewById(R.id.loginButton).performClick();
        // Login sends a request, so the test waits for the next screen to start.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(signupVerificationActivity.class.getName(), next.getComponent().getClassName());

        signupVerificationActivity screen = Robolectric.buildActivity(signupVerificationActivity.class, next).setup().get();
        // The code submitted is the one the backend recorded for this number.
        verify(screen, backend.lastCode("923331112222"));
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        PrefManager session = new PrefManager(screen);
        assertEquals("true", session.getLoginStatus());
        // The session keeps the customer id that the login screen passed along, the phone number
        // and a wallet of 0.00.
        assertEquals(next.getStringExtra("customerID"), session.getCustomerId());
        assertEquals("923331112222", PrefManager.getContactNo());
        assertEquals("0.00", session.getWalletBalance());
        // Nothing logged under the "Pref Handler" tag may contain the phone number.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pref Handler")) assertFalse(item.msg.contains("923331112222"));
    }

    @Test
    public void emptyNumberOrCodeIsRefusedAndAWrongCodeToasts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With an empty number the field gets an error, and no CustomerLogin request is ever sent.
        login.findViewById(R.id.loginButton).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.contactEditText)).getError());

        signupVerificationActivity screen = verification("1");
        // An empty code sets a field error without a request, so only the "0000" attempt reaches
        // CustomerVerification.
        verify(screen, "");
        assertNotNull(((EditText) screen.findViewById(R.id.forgotPassEditText)).getError());
        verify(screen, "0000");
        await(() -> "Invalid Verification Code. Please Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, backend.received("CustomerVerification").size());
        assertTrue(backend.received("CustomerLogin").isEmpty());
        // A wrong code leaves the session logged out.
        assertEquals("false", new PrefManager(screen).getLoginStatus());
    }

    @Test
    public void resendUnlocksAfterTheCountdownAndRestartsIt() {
        signupVerificationActivity screen = verification("1");
        TextView resend = screen.findViewById(R.id.resendCodeButton), countdown = screen.findViewById(R.id.countdownTimer);
        // The lock lasts 60 s: resend is still off at 59 s, and at 60 s it turns on and the timer
        // reads 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());
        assertEquals("00:00", countdown.getText().toString());

        // Resending posts customer id 1, has the backend record a new code for that customer's
        // number and starts the same 60 s lock again.
        resend.performClick();
        await(() -> !resend.isEnabled());
        assertEquals("1", backend.received("ResendVerificationCode").get(0).get("Customer_Id"));
        assertNotNull(backend.lastCode("923001234567"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());
    }

    @Test
    public void loggedInSessionSkipsToHome() {
        // With a saved logged-in session, LoginActivity starts Home and finishes itself.
        loggedIn("1", "923001234567", "45.50");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
