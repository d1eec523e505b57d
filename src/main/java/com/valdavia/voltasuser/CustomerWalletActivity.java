/*
 * Reads the currency code and balance from the session once in onCreate and joins them with a
 * space into one text view, e.g. the code followed by "45.50"; nothing refreshes it while the
 * screen stays open.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.valdavia.voltasuser.support.PrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the wallet balance kept in the session, in the customer's currency.
 */
public class CustomerWalletActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_wallet);
        setTitle("My Wallet");
        PrefManager session = new PrefManager(this);
        TextView balanceView = (TextView) findViewById(R.id.walletBalance);
        balanceView.setText(session.getCurrencyCode() + " " + session.getWalletBalance());
    }
}
