/*
 * Shows the stored contact number and opens updateContactActivity on the button. The number is
 * read in onResume rather than in onCreate, so after the change flow closes, the new number
 * appears on return.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdavia.voltasuser.support.PrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the customer's contact number and leads to updateContactActivity to change it.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Kept as a field so onResume can refresh it each time the screen comes back.
     */
    TextView contactNoView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTitle("My Profile");
        new PrefManager(this);
        contactNoView = (TextView) findViewById(R.id.contactNoView);
        Button updateContactButton = (Button) findViewById(R.id.updateContactButton);
        updateContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras or a result request; the changed number reaches this
                // screen only through the session.
                startActivity(new Intent(UserProfileActivity.this, updateContactActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a contact changed meanwhile shows.
        contactNoView.setText(PrefManager.getContactNo());
    }
}
