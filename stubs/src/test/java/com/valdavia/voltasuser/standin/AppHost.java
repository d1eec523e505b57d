package com.valdavia.voltasuser.standin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavia.voltasuser.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric stands in for the phone. With the backend stand-in running and the
 * app's hosts pointed at it, the launcher activity is started and what its screen shows is
 * printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        Backend backend = Backend.start();
        System.out.println("Backend stand-in at " + backend.baseUrl());
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
