package com.valdavia.voltasuser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.karumi.dexter.Dexter;
import com.valdavia.voltasuser.standin.Backend;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.PrefManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: the app runs under Robolectric against the backend stand-in, with a fresh
 * request queue and stand-in state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        Field instance = AppController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The last test's queue is stopped, so none of its requests goes out during this one; one
        // already on the wire lands before the stand-in is reset.
        AppController last = (AppController) instance.get(null);
        if (last != null) {
            last.getRequestQueue().stop();
            Field dispatchers = RequestQueue.class.getDeclaredField("mDispatchers");
            dispatchers.setAccessible(true);
            for (Thread dispatcher : (Thread[]) dispatchers.get(last.getRequestQueue())) dispatcher.join(5000);
        }
        backend.reset();
        instance.set(null, null);
        HomeActivity.imageLoader = null; // it was built on that queue
        // Dexter keeps one request per process: a Home of an earlier test whose DexterActivity
        // never ran would leave it "ongoing".
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
    }

    /** Runs the main looper until the condition holds, so that the stand-in's answers arrive. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text that a screen's TextView shows. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A session as signupVerificationActivity leaves it for a seeded customer. */
    protected static PrefManager loggedIn(String customerId, String contact, String wallet) {
        PrefManager session = new PrefManager(RuntimeEnvironment.getApplication());
        session.setLoginStatus("true");
        session.setCustomerId(customerId);
        session.setContactNo(contact);
        session.setWalletBalance(wallet);
        return session;
    }
}
