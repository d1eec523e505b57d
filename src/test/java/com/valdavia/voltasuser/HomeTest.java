/*
 * Drives HomeActivity under Robolectric against the recording backend. Each test logs a session
 * in, launches Home on a GPS fix, and clicks through the pickup, drop, category, payment, promo
 * and notes controls. It then asserts on the static views HomeActivity exposes, on PrefManager and
 * on the requests the backend received. Many answers arrive later, so tests wait for a visible
 * change before they assert. Screens that Home opens, such as the drop screen, the place picker
 * and the permission screen, are built from the intent Home started, and their results are fed
 * back by hand.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.karumi.dexter.DexterActivity;
import com.valdavia.voltasuser.standin.LocalHosts;
import com.valdavia.voltasuser.support.PrefManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Karachi fix used by most tests; startsAndLocatesThePickup shows that it leaves city Karachi,
     * country PK and currency PKR in the session.
     */
    static final double KHI_LAT = 24.8603, KHI_LNG = 67.0304;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lets tests seed the last known fix, push live fixes and switch providers off.
     */
    final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Its shadow swaps the active network to null and back, so a test can go offline and come back
     * online.
     */
    final ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * HomeActivity keeps this state in static fields, which outlive each activity. Without this
     * reset a test would inherit the previous test's drop, fare or category-load flag.
     */
    @Before
    public void freshHome() throws Exception {
        HomeActivity.firstCategoryLoad = true;
        HomeActivity.dropSelected = false;
        HomeActivity.tripDurationMin = HomeActivity.tripDistanceKm = 0;
        HomeActivity.fareAmount = "";
    }

    @Test
    public void startsAndLocatesThePickup() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Empress Market", text(HomeActivity.addressLongText));
        assertEquals("Saddar, Karachi", text(HomeActivity.addressShortText));
        assertEquals(View.VISIBLE, home.findViewById(R.id.topCardView).getVisibility());
        PrefManager session = new PrefManager(home);
        // The located fix, not the login, is what leaves city, country and currency in the
        // session.
        assertEquals("Karachi PK PKR", session.getCity() + " " + session.getCountry() + " " + session.getCurrencyCode());
        assertEquals("Mini", text(HomeActivity.catNameText));
        // On a first load Mini is chosen and its per-km fare of 22.5 is stored.
        assertEquals("22.5", session.getPerKmFare());
        // This is the ETA request sent after the live fix, which carries the category; located
        // explains why the first request does not.
        assertEquals("1", last("ETADispatch").get("Category_Id"));
        // Only the shape is fixed: the regex accepts both "ETA: 1 min" and "ETA: 12 mins".
        assertTrue(text(HomeActivity.detailTitleText).matches("ETA: \\d+ mins?"));
        assertTrue(HomeActivity.setPickupButton.isEnabled());
        // Home also sends UpdatePlayerID with the logged-in customer as userId.
        assertEquals("1", backend.received("UpdatePlayerID").get(0).get("userId"));
    }

    @Test
    public void etaWithoutDriverOrOutsideServedCities() {
        // a returning user whose chosen category has no driver in Karachi
        loggedIn("1", "923001234567", "45.50").setSelectedCategoryId("3");
        // This is not a first load, so Home keeps the saved category 3 and does not choose the
        // first one.
        HomeActivity.firstCategoryLoad = false;
        launch(KHI_LAT, KHI_LNG);
        await(() -> text(HomeActivity.detailTitleText).equals("No Driver Available"));
        assertFalse(HomeActivity.setPickupButton.isEnabled());

        // A second launch on a Lahore fix stores Lahore as the city, marks it unserved and clears
        // the saved category data.
        launch(31.5880, 74.3105);
        await(() -> text(HomeActivity.detailTitleText).equals("Movano Not Available Here")
                && new PrefManager(app).getSelectedCategoryData().isEmpty());
        assertEquals("Lahore", new PrefManager(app).getCity());
        assertFalse(HomeActivity.setPickupButton.isEnabled());
    }

    @Test
    public void searchedPickupFillsTheAddress() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        // Tapping the pickup address opens the place picker, which pick then answers.
        HomeActivity.addressLongText.performClick();
        pick(home, "Frere Hall - Civil Lines", 24.8476, 67.0330);
        // The picked address is split at the hyphen and each half keeps its space, giving "Frere
        // Hall " and " Civil Lines".
        assertEquals("Frere Hall ", text(HomeActivity.addressLongText));
        assertEquals(" Civil Lines", text(HomeActivity.addressShortText));
        assertEquals("24.8476", new PrefManager(app).getPickupLat());
        assertEquals(24.8476, HomeActivity.googleMap.getCameraPosition().target.latitude, 0);
        // The geocode request carries the coordinates as text; 67.0330 prints as 67.033 through
        // the double's string form.
        await(() -> last("geocode").get("latlng").equals("24.8476,67.033"));
    }

    @Test
    public void dropIsPickedAndRemoved() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        // drop opens the drop screen and picks Frere Hall; that screen finishes once it has handed
        // the place back.
        Activity dropScreen = drop(home);
        assertTrue(dropScreen.isFinishing());
        assertTrue(HomeActivity.dropSelected);
        assertEquals("Frere Hall ", text(HomeActivity.addressDropLongText));
        assertEquals(" Civil Lines", text(HomeActivity.addressDropShortText));
        assertEquals(View.VISIBLE, HomeActivity.removeDropView.getVisibility());
        PrefManager session = new PrefManager(app);
        assertEquals("24.8476,67.033", session.getDropoffLat() + "," + session.getDropoffLong());
        // priced for Mini: 1 km and 2 min
        assertEquals("PKR 115 - 172", text(HomeActivity.fareEstimateText));
        assertFalse(HomeActivity.fareEstimateText.isEnabled());
        // With a drop set, the category row's ETA mirrors the title ETA.
        assertEquals(text(HomeActivity.detailTitleText), text(HomeActivity.catEtaText));
        drop(home, "Clifton Beach - Clifton Block 2", 24.8135, 67.0310);
        // A farther drop is repriced at 235 for 5 km and 10 min, with an upper end of 235 × 1.5 =
        // 352.5 shown as 352. The static fields keep the numbers behind this range.
        assertEquals("PKR 235 - 352", text(HomeActivity.fareEstimateText));
        assertEquals("235 5 10", HomeActivity.fareAmount + " " + HomeActivity.tripDistanceKm + " " + HomeActivity.tripDurationMin);

        // Reopening the drop screen from the marker and cancelling its picker finishes that screen
        // without touching the stored drop.
        HomeActivity.dropMarkerView.performClick();
        Activity cancelled = Robolectric.buildActivity(DropLocationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals("Clifton Beach ", session.getDropoffName());

        // Removing the drop resets the session to "Not Available" at 0.0 and turns the fare button
        // back on.
        HomeActivity.removeDropView.performClick();
        assertFalse(HomeActivity.dropSelected);
        assertEquals("Not Available 0.0", session.getDropoffName() + " " + session.getDropoffLat());
        assertEquals("Where to?", text(HomeActivity.addressDropLongText));
        assertEquals(View.INVISIBLE, HomeActivity.removeDropView.getVisibility());
        assertEquals("Fare Estimate", text(HomeActivity.fareEstimateText));
        assertTrue(HomeActivity.fareEstimateText.isEnabled());
    }

    @Test
    public void categorySheetPricesTheDrop() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        drop(home);
        // Position 1 in the sheet is Go, which prices the same drop at 165 (upper 165 × 1.5 =
        // 247.5, shown as 247) and stores a per-km fare of 30.
        choose(home, 1);
        assertEquals("PKR 165 - 247", text(HomeActivity.fareEstimateText));
        assertEquals("Go", text(HomeActivity.catNameText));
        assertEquals("30", new PrefManager(app).getPerKmFare());
        // Choosing a category also asks for the ETA again with the new category id.
        await(() -> last("ETADispatch").get("Category_Id").equals("2"));
        // Mini's fares are fractional: its estimate is the lower end of the range choosing it gives
        ListView list = sheet(home);
        assertEquals("Mini PKR 115", row(list, 0, R.id.categoryName) + " " + row(list, 0, R.id.categoryPrice));
        assertEquals("PKR 165", row(list, 1, R.id.categoryPrice));
        // Clicking Mini's row brings the range back to Mini's 115 - 172.
        list.performItemClick(null, 0, 0);
        await(() -> text(HomeActivity.fareEstimateText).equals("PKR 115 - 172"));
    }

    @Test
    public void categoryChosenOfflineToastsAndDropsTheFare() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        drop(home);
        // This points the app's requests at an address where the lookups fail. The finally block
        // restores the backend's own URL so that later requests reach it again.
        System.setProperty(LocalHosts.PROPERTY, "http://127.0.0.1:1");
        try {
            sheet(home).performItemClick(null, 1, 1); // the sheet closes before the lookups fail
            await(() -> text(HomeActivity.fareEstimateText).equals("Fare Estimate"));
            // A failed lookup clears the stored fare amount as well as the button text.
            assertEquals("", HomeActivity.fareAmount);
            await(() -> "Unknown Error Occured! Please Try Again...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty(LocalHosts.PROPERTY, backend.baseUrl());
        }
    }

    @Test
    public void paymentModes() {
        PrefManager session = loggedIn("1", "923001234567", "45.50");
        HomeActivity home = launch(KHI_LAT, KHI_LNG);
        // Wallet is taken at once as mode 2. Card waits on a server check, so the test waits for
        // its text. Cash is mode 1.
        paymentSheet(home).findViewById(R.id.fragment_history_bottom_sheet_wallet).performClick();
        assertEquals("Wallet 2", text(HomeActivity.paymentModeText) + " " + session.getPaymentModeId());
        paymentSheet(home).findViewById(R.id.fragment_history_bottom_sheet_card).performClick();
        await(() -> text(HomeActivity.paymentModeText).equals("Credit Card"));
        assertEquals("3", session.getPaymentModeId());
        paymentSheet(home).findViewById(R.id.fragment_history_bottom_sheet_cash).performClick();
        assertEquals("Cash 1", text(HomeActivity.paymentModeText) + " " + session.getPaymentModeId());

        session.setCustomerId("2"); // no card on file
        paymentSheet(home).findViewById(R.id.fragment_history_bottom_sheet_card).performClick();
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // the answer, not the wait
        yes(ShadowAlertDialog.getLatestAlertDialog());
        // Accepting the no-card dialog opens AddNewCreditCard and leaves the mode on cash.
        assertEquals(AddNewCreditCard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Cash 1", text(HomeActivity.paymentModeText) + " " + session.getPaymentModeId());
    }

    @Test
    public void promoCodes() {
        PrefManager session = loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        drop(home);
        assertEquals("PKR 115 - 172", text(HomeActivity.fareEstimateText));

        // An empty code is refused with a toast before any Promovalidation request is sent.
        promo(home, "");
        assertEquals("Please Enter A Valid Promo Code Before Proceeding...", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received("Promovalidation").isEmpty());
        promo(home, "NOPE");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Invalid Promo Code"));
        // FLAT50 takes 50 off Mini's 115, giving 65, with an upper end of 65 × 1.5 = 97.5 shown as
        // 97.
        promo(home, "FLAT50");
        await(() -> text(HomeActivity.fareEstimateText).equals("65 - 97"));
        assertEquals("FLAT50", text(HomeActivity.promoCodeText));
        // SAVE10 replaces FLAT50 and does not stack with it: 10% off 115 is 103.5, shown as 104
        // with an upper end of 156, and its promo id 2 is saved.
        promo(home, "SAVE10");
        await(() -> text(HomeActivity.fareEstimateText).equals("104 - 156"));
        assertEquals("2", session.getPromoCodeId());

        session.setCustomerId("2"); // has ridden with FLAT50
        promo(home, "FLAT50");
        await(() -> "You have already availed this promo code!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void driverNotesGoOutWithTheOrder() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        // The notes dialog's OK button copies its text to the notes line, and placing the order
        // sends that text as OrderNote.
        home.findViewById(R.id.driverNotesLayout).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.driverNotesEditText)).setText("Gate 2");
        notes.findViewById(R.id.okButton).performClick();
        assertEquals("Gate 2", text(HomeActivity.driverNotesText));
        HomeActivity.setPickupButton.performClick();
        await(() -> !backend.received("Orderplacedbycustomer").isEmpty());
        assertEquals("Gate 2", last("Orderplacedbycustomer").get("OrderNote"));
    }

    @Test
    public void setPickupPlacesTheOrder() {
        loggedIn("1", "923001234567", "45.50");
        HomeActivity home = located(KHI_LAT, KHI_LNG);
        drop(home);
        HomeActivity.setPickupButton.performClick();
        // The order reply arrives later; Home then starts findingDriverActivity with the server's
        // order id of 102.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(findingDriverActivity.class.getName(), next.getComponent().getClassName());
        Map<String, String> order = last("Orderplacedbycustomer");
        assertEquals("102", next.getStringExtra("OrderID"));
        // The drop name is the two stored halves joined by " - ", so the halves' own spaces put
        // double spaces around the hyphen.
        assertEquals("Frere Hall  -  Civil Lines 24.8476,67.033 1 1 Karachi", order.get("DropLocationName") + " "
                + order.get("DropLatLong") + " " + order.get("PaymentModeId") + " " + order.get("CategoryId") + " " + order.get("cityName"));
        // Placing the order clears the drop, both the static flag and the stored name.
        assertFalse(HomeActivity.dropSelected);
        assertEquals("Not Available", new PrefManager(app).getDropoffName());
    }

    @Test
    public void offlineOrderRetriesAndBlockedWalletToasts() {
        // Customer 2 has a balance of 10.00, which is below the 20 that the refusal toast names.
        loggedIn("2", "971501234567", "10.00");
        HomeActivity home = located(25.2397, 55.3275);
        paymentSheet(home).findViewById(R.id.fragment_history_bottom_sheet_wallet).performClick();
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the pickup button shows the offline dialog and does not send the
        // order.
        shadowOf(network).setActiveNetworkInfo(null);
        HomeActivity.setPickupButton.performClick();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection. Check Your Internet Connection & Try Again.", shadowOf(offline).getMessage().toString());
        // The network is restored before the positive button is pressed, because that button
        // retries the order; the retried order goes out with wallet mode 2 and is refused.
        shadowOf(network).setActiveNetworkInfo(online);
        yes(offline);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your Wallet Balance Is Less Than 20"));
        assertEquals("2", last("Orderplacedbycustomer").get("PaymentModeId"));
    }

    @Test
    public void cashIsRefusedInTheUS() {
        loggedIn("1", "923001234567", "45.50");
        // With cash as the payment mode, a New York fix gets the cash refusal dialog.
        located(40.7829, -73.9654);
        HomeActivity.setPickupButton.performClick();
        // placeOrder would show its progress dialog on top
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Oops. Cash Payment Mode Is Not Available"));
    }

    @Test
    public void permanentlyDeniedPermissionsLeadToSettings() {
        loggedIn("1", "923001234567", "45.50");
        // Unlike launch, this grants no permissions, so Home starts DexterActivity to ask for
        // them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, given once for each requested permission; Home
        // answers with its "Need Permissions" dialog.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1}); // all denied, no rationale
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permissions", shadowOf(dialog).getTitle().toString());
        shadowOf(dexter).getNextStartedActivity(); // the system prompt
        yes(dialog);
        // The dialog's positive button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineAndLocationOffStartUpDialogs() {
        loggedIn("1", "923001234567", "45.50");
        NetworkInfo online = network.getActiveNetworkInfo();
        // When offline at launch, Home shows the no-internet dialog, yet the map still sends one
        // geocode request on its own.
        shadowOf(network).setActiveNetworkInfo(null);
        launch(KHI_LAT, KHI_LNG);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection. Check Your Internet Connection & Try Again.", shadowOf(offline).getMessage().toString());
        await(() -> backend.received("geocode").size() == 1); // the map's own settle
        // Pressing the retry once back online sends a second geocode request for the launch fix.
        shadowOf(network).setActiveNetworkInfo(online);
        yes(offline);
        await(() -> backend.received("geocode").size() == 2);
        assertEquals("24.8603,67.0304", last("geocode").get("latlng"));

        // With both providers off, the next launch asks for location instead, and its positive
        // button opens location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = launch(KHI_LAT, KHI_LNG);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Location Isn't Turned On. Please Turn On Your Location To Continue.", shadowOf(dialog).getMessage().toString());
        yes(dialog);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    private HomeActivity launch(double lat, double lng) {
        // Granting all three permissions keeps Home from starting Dexter. setup() then brings the
        // activity to its resumed, visible state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        // This fix is the last known location Home starts from; located later pushes the live fix.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Launched on the last known fix, then the first live fix, as a phone gives them. The first round's
     * ETA request goes out before the categories answer, so with no category yet; the live fix repeats
     * the chain with the first category chosen.
     */
    private HomeActivity located(double lat, double lng) {
        HomeActivity home = launch(lat, lng);
        // The first round ends once category loading is done and the title has moved on from
        // "Loading...".
        await(() -> !HomeActivity.firstCategoryLoad && !text(HomeActivity.detailTitleText).equals("Loading..."));
        // The live fix runs the chain again with the first category, and the pickup button is
        // enabled once that finishes.
        shadowOf(locations).simulateLocation(fix(lat, lng));
        await(() -> HomeActivity.setPickupButton.isEnabled());
        return home;
    }

    private static void yes(AlertDialog dialog) {
        // Idling the main looper runs whatever the click posted before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Answers the place picker that {@code from} has just opened, and hands its result back. */
    private static void pick(Activity from, String address, double lat, double lng) {
        // The intent that started the picker for a result is reused to deliver that result,
        // because receiveResult matches the request by its intent.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // The picker built here has fields tagged address, latitude and longitude and an ok
        // button, and filling them sets its result.
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, intent).setup().get();
        View screen = picker.getWindow().getDecorView();
        ((EditText) screen.findViewWithTag("address")).setText(address);
        ((EditText) screen.findViewWithTag("latitude")).setText(String.valueOf(lat));
        ((EditText) screen.findViewWithTag("longitude")).setText(String.valueOf(lng));
        screen.findViewWithTag("ok").performClick();
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(from).clearNextStartedActivities(); // the picker's start is no longer news
    }

    private static Activity drop(HomeActivity home) {
        // The default drop used by most tests is Frere Hall at 24.8476, 67.0330.
        return drop(home, "Frere Hall - Civil Lines", 24.8476, 67.0330);
    }

    /** Picks a drop and waits for its fare range. */
    private static Activity drop(HomeActivity home, String address, double lat, double lng) {
        // The fare text from before the pick lets the wait end on any change. A drop priced the
        // same as the previous one would never show the change this waits for.
        String before = text(HomeActivity.fareEstimateText);
        HomeActivity.addressDropLongText.performClick();
        // Home opens DropLocationActivity, which in turn opens the place picker that pick answers.
        Activity dropScreen = Robolectric.buildActivity(DropLocationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        pick(dropScreen, address, lat, lng);
        await(() -> !text(HomeActivity.fareEstimateText).equals(before));
        return dropScreen;
    }

    private static ListView sheet(HomeActivity home) {
        // Tapping the category name opens the category sheet as a dialog, and idling lets it show
        // before its list is looked up.
        HomeActivity.catNameText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    private static void choose(HomeActivity home, int category) {
        String before = text(HomeActivity.fareEstimateText);
        // Position and id are both the category's index in the sheet.
        sheet(home).performItemClick(null, category, category);
        await(() -> !text(HomeActivity.fareEstimateText).equals(before));
    }

    private static String row(ListView list, int position, int view) {
        // This asks the adapter for a fresh row rather than a child already laid out, so rows can
        // be read without the list being measured or scrolled.
        return text((TextView) list.getAdapter().getView(position, null, list).findViewById(view));
    }

    private static Dialog paymentSheet(HomeActivity home) {
        // Opens the payment sheet; callers then click one of its mode rows.
        home.findViewById(R.id.paymentModeLayout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void promo(HomeActivity home, String code) {
        // Opens the promo dialog, types the code and presses OK. Validation answers arrive later,
        // so callers wait on a toast or on the fare text.
        home.findViewById(R.id.promoCodeLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promoCodeEditText)).setText(code);
        dialog.findViewById(R.id.okButton).performClick();
    }

    private Map<String, String> last(String endpoint) {
        // Returns the newest request to the endpoint, and throws IndexOutOfBoundsException if none
        // was recorded.
        List<Map<String, String>> all = backend.received(endpoint);
        return all.get(all.size() - 1);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
