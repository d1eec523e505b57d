/*
 * Robolectric tests of Home's side menu. Each test logs a customer in, opens the drawer and fires
 * an item by id. It then checks where the item leads: the started intent, a dialog, or session
 * state. pick() shares the home field across calls within one test. Only the first call opens
 * Home, and each later pick pops just the intent its own item started. settle() lets the drawer's
 * close slide finish, because each pick asserts that the drawer ended closed.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.valdavia.voltasuser.support.PrefManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SideMenuTest extends AppTest {

    /**
     * Stays null until open(). JUnit builds a new test object for each test method, so every test
     * gets its own Home.
     */
    private HomeActivity home;

    /** Home as a logged-in customer sees it, with the start-up permission screen set aside. */
    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops the intents Home started during setup, so the first pick's getNextStartedActivity
        // returns the menu item's intent and not one from start-up.
        shadowOf(home).clearNextStartedActivities();
    }

    /** Opens Home for a logged-in customer, opens the drawer, picks the item; the drawer closes. */
    private Intent pick(int item) {
        // Opening Home only once keeps one activity for a whole test, as in
        // menuItemsEndWhereTheCodeSays with its seven picks.
        if (home == null) open();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer counts as open at once and the assert
        // holds without settling.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Closing the drawer animates, and without settling, isDrawerOpen would still report true
        // here.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Returns null when the item starts no activity, as nav_home and nav_contactUs do.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Robolectric draws no frames: let the slide's time pass, then run the frame step that ends it. */
    private static void settle(DrawerLayout drawer) {
        // Idling one second runs main-thread work due in that time. computeScroll is the step a
        // drawn frame would call to apply the slide's end. The last idle runs anything that step
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void walletShowsTheSessionsCurrencyAndBalance() {
        // The wallet screen is expected to show the session's currency and balance joined by a
        // space, here "PKR" and "45.50" as "PKR 45.50".
        loggedIn("1", "923001234567", "45.50").setCurrencyCode("PKR");
        Intent wallet = pick(R.id.nav_wallet);
        assertEquals(CustomerWalletActivity.class.getName(), wallet.getComponent().getClassName());
        CustomerWalletActivity screen = Robolectric.buildActivity(CustomerWalletActivity.class, wallet).setup().get();
        assertEquals("PKR 45.50", ((TextView) screen.findViewById(R.id.walletBalance)).getText().toString());
    }

    @Test
    public void menuItemsEndWhereTheCodeSays() {
        loggedIn("1", "923001234567", "45.50");
        assertNull(pick(R.id.nav_home));
        assertEquals(AddPaymentActivity.class.getName(), pick(R.id.nav_addPayment).getComponent().getClassName());
        assertEquals(MyRidesActivity.class.getName(), pick(R.id.nav_rides).getComponent().getClassName());
        assertEquals(UserProfileActivity.class.getName(), pick(R.id.nav_userProfile).getComponent().getClassName());
        // Sharing goes through a chooser, and the ACTION_SEND it wraps must carry text naming the
        // app's package id.
        Intent share = pick(R.id.nav_tellFriend);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valdavia.voltasuser"));
        // The item with id nav_appRate opens a web page through ACTION_VIEW.
        Intent help = pick(R.id.nav_appRate);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://website.example/help.html", help.getDataString());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        PrefManager session = loggedIn("1", "923001234567", "45.50");
        assertEquals(LoginActivity.class.getName(), pick(R.id.nav_logout).getComponent().getClassName());
        // The session keeps login status as the string "false", not a boolean.
        assertEquals("false", session.getLoginStatus());
    }

    @Test
    public void contactUsCallsOnlyWithPermissionAndEmails() {
        loggedIn("1", "923001234567", "45.50");
        // Contact us starts no activity; it only shows a dialog, which is taken as the latest one.
        assertNull(pick(R.id.nav_contactUs));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.callButton).performClick();
        // Without CALL_PHONE granted, the call button starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The permission is granted on the application's shadow, and the same dialog's button is
        // clicked again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.callButton).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.emailButton).performClick();
        // Email also goes through a chooser; the wrapped intent's type is message/rfc822.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
    }

    @Test
    public void backWithTheDrawerOpenClosesIt() {
        loggedIn("1", "923001234567", "45.50");
        open();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close the drawer; the slide still needs settle() before
        // the state is checked.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
