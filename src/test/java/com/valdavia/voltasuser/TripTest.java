/*
 * Robolectric tests of an order's life from the driver search to the end of the trip. placeOrder
 * posts an order straight to the test backend and returns its id. finding builds
 * findingDriverActivity for that id. accept waits for the backend to record one Orderassigned
 * request, checks the countdown, and returns the intent that starts TrackDriveActivity. The
 * tracking screen then polls order state through the static pollTimer, updating status, ETA, map
 * and the cancel menu item until a closing dialog leads Home. Map markers, polylines and activity
 * fields are read by reflection through field().
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends AppTest {

    /**
     * pollTimer is static, so a timer left from one test could keep polling into the next unless
     * it is cancelled here.
     */
    @After
    public void stopPolling() {
        if (TrackDriveActivity.pollTimer != null) TrackDriveActivity.pollTimer.cancel();
    }

    @Test
    public void acceptedOrderIsTrackedToTheRatingAndHome() throws Exception {
        // Fine location is granted here;
        // trackingNeedsNoLocationPermissionAndRotationLeavesOnePoller checks the screen without
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent accepted = accept("1");
        // driverData is a JSON string of the accepting driver's fields, passed on as an intent
        // extra.
        JSONObject driver = new JSONObject(accepted.getStringExtra("driverData"));
        assertEquals("Imran Qureshi", driver.getString("RiderName"));
        assertEquals("24.8603", accepted.getStringExtra("pickupLat"));
        assertEquals("RD00102", accepted.getStringExtra("orderUniqueCode"));

        TrackDriveActivity track = Robolectric.buildActivity(TrackDriveActivity.class, accepted).setup().get();
        assertEquals("Imran Qureshi", text(track, R.id.driverName));
        assertEquals("White Compact Hatchback KHI-4521",
                text(track, R.id.carColor) + " " + text(track, R.id.carModel) + " " + text(track, R.id.carPlateNo));
        GoogleMap map = map(track);
        // The map holds two markers. Index 1 is the driver's, whose position is checked at the end
        // of this test.
        assertEquals(2, this.<List<?>>field(map, "markers").size());
        assertEquals(24.865, map.getCameraPosition().target.latitude, 1e-9);
        // The route polyline arrives after an asynchronous request, so the test waits for it. It
        // must use colorPrimary and have exactly two points.
        await(() -> !this.<List<?>>field(map, "polylines").isEmpty());
        Object route = this.<List<?>>field(map, "polylines").get(0);
        assertEquals(ContextCompat.getColor(track, R.color.colorPrimary), (int) field(route, "color"));
        assertEquals(2, this.<List<?>>field(route, "points").size());

        track.findViewById(R.id.callDriverButton).performClick();
        // Without CALL_PHONE the call button starts nothing. After the grant it dials a tel: URI
        // with the driver's number.
        assertNull(shadowOf(track).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        track.findViewById(R.id.callDriverButton).performClick();
        assertEquals("tel:923211112222", shadowOf(track).getNextStartedActivity().getDataString());
        // The view with id cancelButton starts a share chooser. Its text ends with a live tracking
        // link carrying the order code RD00102.
        track.findViewById(R.id.cancelButton).performClick();
        Intent share = shadowOf(track).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("liveordertracking.php?Id=RD00102"));

        // cancelMenuItem is hidden at first. The first poll reporting the driver on the way shows
        // it, and it is hidden again once the trip starts.
        MenuItem cancel = field(track, "cancelMenuItem");
        assertFalse(cancel.isVisible());
        // Successive polls move the status through on the way (ETA "1 min"), reached pickup (ETA
        // hidden) and trip started.
        await(() -> "1 min".equals(text(track, R.id.currentOrderETA)));
        assertEquals("Driver Is On The Way To PickUp Location", text(track, R.id.currentOrderStatus));
        assertTrue(cancel.isVisible());
        assertEquals(24.86265, map.getCameraPosition().target.latitude, 1e-9);
        await(() -> text(track, R.id.currentOrderStatus).equals("Driver Has Reached Pickup Location"));
        assertEquals(View.INVISIBLE, track.findViewById(R.id.currentOrderETA).getVisibility());
        await(() -> text(track, R.id.currentOrderStatus).equals("Your Trip Has Started"));
        assertFalse(cancel.isVisible());
        // The trip's end shows a support-library AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, which
        // proves polling stopped when the trip ended.
        assertThrows(IllegalStateException.class, () -> TrackDriveActivity.pollTimer.schedule(new TimerTask() {
            public void run() {}
        }, 0));
        // After two more seconds, the driver marker and the camera sit at latitude 24.8476. That
        // is the drop latitude that placeOrder sent in DropLatLong.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Object driverMarker = this.<List<?>>field(map, "markers").get(1);
        assertEquals(24.8476, this.<LatLng>field(driverMarker, "position").latitude, 1e-4);
        assertEquals(24.8476, map.getCameraPosition().target.latitude, 1e-9);

        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button must start Home and finish the tracking screen.
        assertHome(track);
        assertTrue(track.isFinishing());
    }

    @Test
    public void tripCancelledFromTheMenuShowsReasonsThenHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackDriveActivity track = Robolectric.buildActivity(TrackDriveActivity.class, accept("1")).setup().get();
        // Cancelling is offered only once cancelMenuItem becomes visible, so the test waits for
        // that before selecting it.
        await(() -> this.<MenuItem>field(track, "cancelMenuItem").isVisible());
        // A RoboMenuItem with id mybutton is fed straight to onOptionsItemSelected, as a toolbar
        // tap would.
        track.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDisplay) != null);
        // The cancel request sends the numeric Id "102", while the screen's order code is RD00102.
        assertEquals("102", backend.received("Customercancelledorder").get(0).get("Id"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDisplay).performClick();
        assertHome(track);
        assertTrue(track.isFinishing());
    }

    @Test
    public void trackingNeedsNoLocationPermissionAndRotationLeavesOnePoller() throws Exception {
        // No location permission is granted in this test, yet both markers must still appear.
        ActivityController<TrackDriveActivity> track = Robolectric.buildActivity(TrackDriveActivity.class, accept("1")).setup();
        assertEquals(2, this.<List<?>>field(map(track.get()), "markers").size());
        Timer first = TrackDriveActivity.pollTimer;
        // recreate destroys the first activity, whose timer must then be cancelled, and builds a
        // new one. The new activity must reach the on-the-way status through its own poller.
        track.recreate();
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {}
        }, 0));
        await(() -> text(track.get(), R.id.currentOrderStatus).equals("Driver Is On The Way To PickUp Location"));
    }

    @Test
    public void aRotatedSearchStopsItsOldTimers() throws Exception {
        // A category "3" order is expected to find no driver, so the search keeps counting down.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), findingDriverActivity.class).putExtra("OrderID", placeOrder("3"));
        ActivityController<findingDriverActivity> search = Robolectric.buildActivity(findingDriverActivity.class, intent).setup();
        findingDriverActivity old = search.get();
        search.recreate();
        String left = text(old, R.id.textView5);
        // The destroyed activity's countdown must not move during five seconds, showing that its
        // timers stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, text(old, R.id.textView5));
    }

    @Test
    public void searchCancelIsConfirmedAndRefusedOrdersToast() throws Exception {
        // "99" is not a placed order, so the cancel is expected to be refused with a toast. The
        // screen stays open.
        findingDriverActivity refused = finding("99");
        confirmCancel(refused);
        await(() -> "This Order Cannot Be Cancelled Now...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());

        findingDriverActivity search = finding(placeOrder("1"));
        confirmCancel(search);
        await(search::isFinishing);
        assertHome(search);
    }

    @Test
    public void noDriverWithinAMinuteLeadsBackHome() throws Exception {
        findingDriverActivity search = finding(placeOrder("3"));
        // Category "3" finds no driver, so after sixty seconds the search shows a dialog whose
        // button leads Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sorry! We Could not find a driver"));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertHome(search);
    }

    /** Places an order in Karachi (Empress Market to Frere Hall) as HomeActivity.placeOrder sends it. */
    private String placeOrder(String categoryId) throws Exception {
        // Place names are URL-encoded, OrderNote is left empty, and the category id is appended
        // last.
        String body = "CustomerID=1&PickupLocationName=" + URLEncoder.encode("Empress Market - Saddar", "UTF-8")
                + "&PickupLatLong=24.8603,67.0304&DropLocationName=" + URLEncoder.encode("Frere Hall - Civil Lines", "UTF-8")
                + "&DropLatLong=24.8476,67.0330&OrderNote=&PaymentModeId=1&orderType=1&Promo_Id=0&cityName=Karachi&CategoryId="
                + categoryId;
        // setDoOutput(true) makes HttpURLConnection send a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl()
                + "/API/restapi/CustomerAPI/Orderplacedbycustomer").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply must be JSON of the form {"result":{"OrderId":...}}; any other shape throws
        // JSONException and fails the test.
        return new JSONObject(answer).getJSONObject("result").getString("OrderId");
    }

    private findingDriverActivity finding(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), findingDriverActivity.class).putExtra("OrderID", orderId);
        return Robolectric.buildActivity(findingDriverActivity.class, intent).setup().get();
    }

    /** Waits in findingDriverActivity until a driver accepts; returns the intent for TrackDriveActivity. */
    private Intent accept(String categoryId) throws Exception {
        findingDriverActivity search = finding(placeOrder(categoryId));
        await(() -> backend.received("Orderassigned").size() == 1);
        // textView5 holds a countdown in seconds. Five seconds of idling must lower it by exactly
        // five, for example from 57 to 52.
        int left = Integer.parseInt(text(search, R.id.textView5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left - 5, Integer.parseInt(text(search, R.id.textView5)));
        // peekNextStartedActivity checks for an intent without consuming it, so
        // getNextStartedActivity can still take it after the wait.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(TrackDriveActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void confirmCancel(findingDriverActivity search) {
        search.findViewById(R.id.cancelOrder).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private static void assertHome(android.app.Activity from) {
        // Runs pending main-thread work first, so the start of Home has happened before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static GoogleMap map(TrackDriveActivity track) {
        // The one-cell array lets the callback lambda store the map. It stays null if getMapAsync
        // has not called back by the time the looper is idle.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
