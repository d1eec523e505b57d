// Stand-in for the card billing screen: billing is not rebuilt here, so this screen only says so.
package com.valdavia.voltasuser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AddNewCreditCard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add Credit Card");
        TextView text = new TextView(this);
        text.setText("Card billing is not available in this build.");
        setContentView(text);
    }
}
