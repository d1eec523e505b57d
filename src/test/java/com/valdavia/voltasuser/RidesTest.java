/*
 * Robolectric tests of the rides screens, which load a logged-in customer's orders from the test
 * backend. rides() logs in, fires Home's side-menu item, and builds MyRidesActivity from the
 * intent Home started. It then waits for the history list to fill. details(position) builds on
 * that: it clicks a history row and builds tripDetailsActivity from the resulting intent, so each
 * details test also repeats the whole list flow. Tests check row and detail text, the payment
 * icon's resource id, and requests that backend recorded. networkErrorToasts changes a
 * process-wide property, so it restores it in finally.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavia.voltasuser.standin.LocalHosts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * loggedIn, await, text and backend are not declared here and come from AppTest.
 */
public class RidesTest extends AppTest {

    /** Rides opened from Home's side menu by the seeded customer 2 (1 order in progress, 2 finished). */
    private MyRidesActivity rides() {
        // The fare assertions below expect the AED prefix, so the session's currency is set before
        // Home is built.
        loggedIn("2", "971501234567", "10.00").setCurrencyCode("AED");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rides, 0);
        // Firing the rides item by id runs Home's menu handler as a tap would. The intent Home
        // started is popped here and reused at build time, so the rides screen gets whatever
        // extras Home put in it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyRidesActivity.class.getName(), next.getComponent().getClassName());
        MyRidesActivity rides = Robolectric.buildActivity(MyRidesActivity.class, next).setup().get();
        // The lists fill only after the backend replies, so reading counts before this wait could
        // see empty adapters.
        await(() -> list(rides, R.id.historyList).getCount() > 0);
        return rides;
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row straight from the adapter with no recycled view, so it does not depend on
        // the ListView having laid out its children. The view found at id must be a TextView, or
        // the cast throws.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private tripDetailsActivity details(int position) {
        MyRidesActivity rides = rides();
        // Clicks the history row at position, which must make the rides screen start trip details
        // and nothing else.
        shadowOf(list(rides, R.id.historyList)).performItemClick(position);
        Intent next = shadowOf(rides).getNextStartedActivity();
        assertEquals(tripDetailsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(tripDetailsActivity.class, next).setup().get();
    }

    private static int icon(Activity a) {
        // Reads back the drawable resource id the payment ImageView was loaded from, so tests
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.paymentModeImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ordersInProgressAndFinishedFillTheTwoLists() {
        MyRidesActivity rides = rides();
        // The first CustomerOrders request carried Customer_Id 2, the customer that rides() logged
        // in.
        assertEquals("2", backend.received("CustomerOrders").get(0).get("Customer_Id"));
        ListView inProcess = list(rides, R.id.inProcessList), history = list(rides, R.id.historyList);
        assertEquals(1, inProcess.getCount());
        assertEquals("RD00101", row(inProcess, 0, R.id.orderUniqueCode));
        assertEquals("Driver Is On The Way To PickUp Location", row(inProcess, 0, R.id.orderStatus));
        assertEquals(3, history.getCount());
        assertEquals("RD00100", row(history, 0, R.id.orderUniqueCode));
        assertEquals("4.0 KM", row(history, 0, R.id.tripDistance));
        assertEquals("CASH", row(history, 0, R.id.paymentMode));
        assertEquals("RD00099", row(history, 1, R.id.orderUniqueCode));
    }

    @Test
    public void completedCashTripShowsItsDetailsAndMap() {
        // Row 0 of history is RD00100, the cash trip of 4.0 KM checked in the list test.
        tripDetailsActivity trip = details(0);
        assertEquals("Al Fahidi Fort - Bur Dubai, Dubai", text(trip, R.id.pickupLocationName));
        assertEquals("Creek Park - Umm Hurair, Dubai", text(trip, R.id.dropLocationName));
        assertEquals("Economy", text(trip, R.id.categorySelected));
        assertEquals("Rashid Khan", text(trip, R.id.driverName));
        assertEquals("8 Mins", text(trip, R.id.rideDuration));
        assertEquals("4.0 KMs", text(trip, R.id.distanceCovered));
        assertEquals("Fare Paid: AED 23.28", text(trip, R.id.farePaid));
        assertEquals("Completed", text(trip, R.id.journeyStatus));
        assertEquals(R.drawable.cashmultiple, icon(trip));
        // The static map is requested asynchronously after the details show, so the test waits for
        // that request before reading its markers parameter.
        await(() -> !backend.received("staticmap").isEmpty());
        assertTrue(backend.received("staticmap").get(0).get("markers").endsWith("|25.2397,55.3275|"));
    }

    @Test
    public void cancelledWalletTripWithoutRideTimeOrFare() {
        // Row 1 has no ride time or fare, and the screen is expected to show "0 Mins" and "AED 0"
        // rather than blanks.
        tripDetailsActivity trip = details(1);
        assertEquals("0 Mins", text(trip, R.id.rideDuration));
        assertEquals("Fare Paid: AED 0", text(trip, R.id.farePaid));
        assertEquals("Cancelled By Customer", text(trip, R.id.journeyStatus));
        assertEquals(R.drawable.wallet, icon(trip));
    }

    @Test
    public void walletTripShowsTheWholeFareAsPaid() {
        // Row 2 is paid by wallet, and its whole fare, 21.65, appears as paid.
        tripDetailsActivity trip = details(2);
        assertEquals("Fare Paid: AED 21.65", text(trip, R.id.farePaid));
        assertEquals(R.drawable.wallet, icon(trip));
    }

    @Test
    public void networkErrorToasts() {
        // Points the backend URL property at a local port where the test expects nothing to
        // answer, so the orders request fails. The activity is built without an intent because
        // only the error path is checked.
        System.setProperty(LocalHosts.PROPERTY, "http://127.0.0.1:1");
        try {
            Robolectric.buildActivity(MyRidesActivity.class).setup();
            // The toast comes from the failed request's callback, so the test waits for any toast
            // before checking its text.
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Please Check Your Internet Connection...", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally because the property is process-wide, and later tests need it to
            // reach backend.
            System.setProperty(LocalHosts.PROPERTY, backend.baseUrl());
        }
    }
}
