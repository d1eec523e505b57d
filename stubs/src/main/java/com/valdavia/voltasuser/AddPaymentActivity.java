// Stand-in for the add-payment screen: billing is not rebuilt here, so this screen only says so.
package com.valdavia.voltasuser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AddPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add Payment");
        TextView text = new TextView(this);
        text.setText("Payment methods can not be added in this build.");
        setContentView(text);
    }
}
