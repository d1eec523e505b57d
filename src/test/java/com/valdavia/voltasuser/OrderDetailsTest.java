/*
 * Exercises orderDetailsActivity, the booking screen, with a session primed as if Home had located
 * a Karachi pickup in category Mini. It covers promo entry, the drop row, driver notes, the
 * payment sheet and placing the order, which opens findingDriverActivity with the server's order
 * id. The screen takes its fare and map-URL choice from static fields, and its title, ETA and map
 * URL from intent extras, so open sets all of these before building it. Customers 1 and 2 get
 * different backend answers for promos, cards and orders.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavia.voltasuser.support.PrefManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailsTest extends AppTest {

    /**
     * Static map centred on the pickup and passed in as an extra; it is handed on unchanged when
     * the saved URL is used.
     */
    private static final String MAP = "https://maps.googleapis.com/maps/api/staticmap?center=24.8603,67.0304";
    private PrefManager session;
    /**
     * Set by open, which every test calls first.
     */
    private orderDetailsActivity screen;

    /** The booking screen as it is opened over Home for a Karachi pickup in category Mini, fare 200. */
    private void open(String customerId, boolean useSavedMapUrl) {
        session = loggedIn(customerId, "923001234567", "45.50");
        session.setCity("Karachi");
        session.setCurrencyCode("PKR");
        session.setSelectedCategoryId("1");
        session.setPickupName("Empress Market");
        session.setPickupDetails("Saddar, Karachi");
        session.setPickupLat("24.8603");
        session.setPickupLong("67.0304");
        session.setPromoCodeId("3"); // left by an earlier booking
        // Home comes first in the app; the booking screen loads its map through Home's image loader
        shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).clearNextStartedActivities();
        // These are static fields, so each call to open overwrites whatever an earlier test left
        // in them.
        orderDetailsActivity.fareAmount = "200";
        orderDetailsActivity.useSavedMapUrl = useSavedMapUrl;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), orderDetailsActivity.class)
                .putExtra("staticImageURL", MAP)
                .putExtra("categoryName", "Mini").putExtra("ETAValue", "3 mins");
        screen = Robolectric.buildActivity(orderDetailsActivity.class, intent).setup().get();
    }

    /** Types text into the latest dialog's EditText and presses its OK button. */
    private Dialog enter(int clicked, int field, String text) {
        // Clicks the row that opens the dialog; the dialog is returned so a test can type into it
        // again while it stays open.
        screen.findViewById(clicked).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
        return dialog;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void booksWithPromoAndNotesAndOpensFindingDriver() {
        open("1", false);
        // The title and ETA come from the categoryName and ETAValue extras.
        assertEquals("Book Mini", screen.getTitle().toString());
        assertEquals("ETA: 3 mins", text(R.id.orderETA));
        assertEquals("Empress Market", text(R.id.pickupLocationName));
        Dialog promo = enter(R.id.promoCode, R.id.promoCodeEditText, "FLAT50");
        // A valid code closes the dialog: FLAT50 takes 50 off 200, giving 150, with an upper end
        // of 150 × 1.5 = 225.
        await(() -> !promo.isShowing());
        assertEquals("150 - 225", text(R.id.fareEstimate));
        // Tapping the drop row only starts DropLocationActivity, and no result is fed back here.
        screen.findViewById(R.id.dropLocationName).performClick();
        assertEquals(DropLocationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        enter(R.id.driverNotesLayout, R.id.driverNotesEditText, "Gate 2");
        screen.findViewById(R.id.orderCar).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(findingDriverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("OrderID"));
        // Without the saved URL, the map URL passed on is rebuilt and carries the pickup
        // coordinates between "|" and "&".
        assertTrue(next.getStringExtra("staticImageURL").contains("|24.8603,67.0304&"));
        Map<String, String> order = backend.received("Orderplacedbycustomer").get(0);
        // FLAT50 is sent as promo 1; the old id 3 that open stored is not sent.
        assertEquals("1", order.get("Promo_Id"));
        assertEquals("Gate 2", order.get("OrderNote"));
        assertEquals("1", order.get("CategoryId"));
        assertEquals("Karachi", order.get("cityName"));
    }

    @Test
    public void promoStatuses() {
        open("2", false);
        Dialog dialog = enter(R.id.promoCode, R.id.promoCodeEditText, "");
        assertEquals("Please Enter A Valid Promo Code Before Proceeding...", ShadowToast.getTextOfLatestToast());
        // The empty code is refused locally, before any Promovalidation request is sent.
        assertTrue(backend.received("Promovalidation").isEmpty());
        ((EditText) dialog.findViewById(R.id.promoCodeEditText)).setText("NOPE");
        dialog.findViewById(R.id.okButton).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Invalid Promo Code"));
        ((EditText) dialog.findViewById(R.id.promoCodeEditText)).setText("FLAT50");
        dialog.findViewById(R.id.okButton).performClick();
        // Customer 2 has already used FLAT50, so the code is refused and the dialog stays open for
        // another try.
        await(() -> ShadowToast.getTextOfLatestToast().equals("You have already availed this promo code!"));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.promoCodeEditText)).setText("SAVE10");
        dialog.findViewById(R.id.okButton).performClick();
        await(() -> !dialog.isShowing());
        // SAVE10 takes 10% off 200, giving 180, with an upper end of 180 × 1.5 = 270, and its
        // promo id 2 is saved.
        assertEquals("180 - 270", text(R.id.fareEstimate));
        assertEquals("2", session.getPromoCodeId());
    }

    @Test
    public void paymentSheetTakesTheCardOnlyWhenTheServerHasOne() {
        open("2", false);
        screen.findViewById(R.id.paymentMode).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet shows the session's wallet balance after the currency code.
        assertEquals("PKR 45.50", ((TextView) sheet.findViewById(R.id.WalletBalance)).getText().toString());
        sheet.findViewById(R.id.fragment_history_bottom_sheet_wallet).performClick();
        assertEquals("Wallet", text(R.id.paymentMode));
        assertEquals("2", session.getPaymentModeId());
        // The card is taken only when the server reports one: customer 2 has none and stays on
        // wallet, while customer 1 has one and gets mode 3.
        sheet.findViewById(R.id.fragment_history_bottom_sheet_card).performClick();
        await(() -> "No Credit Card Found In Your Account, Please Add A Credit Card First...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", session.getPaymentModeId());
        session.setCustomerId("1");
        sheet.findViewById(R.id.fragment_history_bottom_sheet_card).performClick();
        await(() -> "3".equals(session.getPaymentModeId()));
        assertEquals("Credit Card", text(R.id.paymentMode));
    }

    @Test
    public void theSavedMapUrlIsHandedOnWhenAsked() {
        open("1", true);
        screen.findViewById(R.id.orderCar).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // With useSavedMapUrl set, the extra is passed on unchanged. With no promo entered,
        // Promo_Id is 0 despite the stored 3.
        assertEquals(MAP, shadowOf(screen).getNextStartedActivity().getStringExtra("staticImageURL"));
        assertEquals("0", backend.received("Orderplacedbycustomer").get(0).get("Promo_Id"));
    }

    @Test
    public void aRefusedOrderSaysSo() {
        open("2", false); // wallet below 20
        screen.findViewById(R.id.paymentMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_history_bottom_sheet_wallet).performClick();
        // The backend refuses customer 2's wallet order, so the screen shows the generic error
        // toast and starts nothing.
        screen.findViewById(R.id.orderCar).performClick();
        await(() -> "Unknown Error Occured! Please Try Again...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
