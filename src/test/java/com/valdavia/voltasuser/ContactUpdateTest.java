/*
 * Drives a contact change end to end under Robolectric. The profile opens the contact screen, a
 * location fix sets the country, and the number is cut to that country's length and posted to the
 * test backend. The code the backend records is then entered on the verification screen, and the
 * profile is checked again. Other cases pick countries by hand, refuse an empty number, show the
 * offline dialog instead of sending, and keep the old number for an empty or wrong code.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdavia.voltasuser.support.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactUpdateTest extends AppTest {

    /** The contact screen (opened by the given intent, else a plain one) with location permission and, if given, a last fix. */
    private static updateContactActivity contactScreen(Intent intent, double... at) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so the contact screen may read the
        // seeded fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is set as the GPS provider's last known location; with no coordinates the screen
        // gets permission but no fix.
        if (at.length > 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        // setup runs create, start and resume, so the screen is fully shown when returned.
        return Robolectric.buildActivity(updateContactActivity.class, intent).setup().get();
    }

    /**
     * Builds the verification screen from the given intent, then types the code and taps verify,
     * so each call makes a new screen.
     */
    private static UpdateContactSMSVerificationActivity codeScreen(Intent intent, String code) {
        UpdateContactSMSVerificationActivity screen = Robolectric.buildActivity(UpdateContactSMSVerificationActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.codeEditText)).setText(code);
        screen.findViewById(R.id.verifyButton).performClick();
        return screen;
    }

    @Test
    public void newNumberGoesThroughTheCodeToTheProfile() {
        loggedIn("1", "923001234567", "45.50");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        assertEquals("923001234567", text(profile.get(), R.id.contactNoView));
        profile.get().findViewById(R.id.updateContactButton).performClick();
        // The profile's click left its intent as the next started activity; it opens the contact
        // screen with a fix at 24.8476, 67.0330, for which the test awaits the country code "+92".
        updateContactActivity contact = contactScreen(shadowOf(profile.get()).getNextStartedActivity(), 24.8476, 67.0330);
        await(() -> text(contact, R.id.countryCode).equals("+92"));
        assertNotNull(((ImageView) contact.findViewById(R.id.countryFlag)).getDrawable());
        EditText phone = contact.findViewById(R.id.contactNoEditText);
        assertEquals("123 4567890", phone.getHint().toString());
        // Twelve digits are typed and ten remain: "300111223344" becomes "3001112233".
        phone.setText("300111223344");
        assertEquals("3001112233", phone.getText().toString());

        contact.findViewById(R.id.loginButton).performClick();
        await(() -> shadowOf(contact).peekNextStartedActivity() != null);
        Intent next = shadowOf(contact).getNextStartedActivity();
        // The new number is the dial code without "+" followed by the kept digits: "92" +
        // "3001112233".
        assertEquals("923001112233", next.getStringExtra("newContactNo"));
        assertEquals("1", backend.received("UpdateCustomerContact").get(0).get("customer_Id"));
        // The code the backend recorded for the new number is entered, so verification succeeds.
        UpdateContactSMSVerificationActivity sms = codeScreen(next, backend.lastCode("923001112233"));
        assertTrue(sms.isFinishing());
        assertEquals("Contact No. Updated Successfully.", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming runs onResume, which reads the number again from the session.
        profile.pause().resume();
        assertEquals("923001112233", text(profile.get(), R.id.contactNoView));
    }

    @Test
    public void pickingAnotherCountryChangesDialCodeAndLength() {
        // without location permission the country is picked by hand
        updateContactActivity contact = Robolectric.buildActivity(updateContactActivity.class).setup().get();
        // Tapping the flag opens the country list; its rows are found by their two-letter tags.
        contact.findViewById(R.id.countryFlag).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag("US").performClick();
        assertEquals("+1", text(contact, R.id.countryCode));
        EditText phone = contact.findViewById(R.id.contactNoEditText);
        assertEquals("123 456 7890", phone.getHint().toString());
        // With "+1", a twelve-digit entry is cut to ten.
        phone.setText("212555010199");
        assertEquals("2125550101", phone.getText().toString());

        // The code text opens the same country list as the flag.
        contact.findViewById(R.id.countryCode).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag("AE").performClick();
        assertEquals("+971", text(contact, R.id.countryCode));
        // With "+971" the limit is nine, so "5012345678" loses its last digit.
        phone.setText("5012345678");
        assertEquals("501234567", phone.getText().toString());
    }

    @Test
    public void emptyNumberIsRefusedAndOfflineShowsTheDialog() {
        loggedIn("1", "923001234567", "45.50");
        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        updateContactActivity contact = contactScreen(null);
        EditText phone = contact.findViewById(R.id.contactNoEditText);
        // With the field empty, the tap only sets a field error and no offline dialog appears, so
        // validation runs before the network check.
        contact.findViewById(R.id.loginButton).performClick();
        assertNotNull(phone.getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        phone.setText("3001112233");
        contact.findViewById(R.id.loginButton).performClick();
        assertEquals("No Internet Connection. Check Your Internet Connection & Try Again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The offline path stops before sending, so the backend has no contact-update request.
        assertTrue(backend.received("UpdateCustomerContact").isEmpty());
    }

    @Test
    public void emptyOrWrongCodeKeepsTheOldNumber() {
        PrefManager session = loggedIn("1", "923001234567", "45.50");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateContactSMSVerificationActivity.class)
                .putExtra("verificationCode", "4321").putExtra("newContactNo", "923001112233");
        // An empty code fails the field's pattern, so no comparison runs and no toast is shown.
        UpdateContactSMSVerificationActivity sms = codeScreen(intent, "");
        assertNotNull(((EditText) sms.findViewById(R.id.codeEditText)).getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A fresh screen with the wrong code "1234" against the expected "4321" shows the
        // invalid-code toast and stays open.
        sms = codeScreen(intent, "1234");
        assertEquals("Invalid Verification Code. Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        // The session still holds the number set by loggedIn.
        assertEquals("923001234567", PrefManager.getContactNo());
    }
}
