/*
 * Gets the expected code and the new number as intent extras from the screen before it, and
 * compares the entered code with that code on the device; no request is made here. A match writes
 * the new number into the session and closes the screen. A mismatch shows a toast and keeps both
 * the old number and the screen.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valdavia.voltasuser.support.PrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Second step of a contact change: the code sent to newContactNo, which came with the intent,
 * must be entered before the new number is kept.
 */
public class UpdateContactSMSVerificationActivity extends AppCompatActivity {

    EditText codeEditText;
    private AwesomeValidation validator;
    PrefManager session;
    /**
     * Replaced by the intent extras in onCreate; getStringExtra gives null for a missing extra.
     */
    String verificationCode = "", newContactNo = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_contact_sms_verification);
        setTitle("Verify Contact No.");
        session = new PrefManager(this);
        Intent intent = getIntent();
        verificationCode = intent.getStringExtra("verificationCode");
        newContactNo = intent.getStringExtra("newContactNo");

        codeEditText = (EditText) findViewById(R.id.codeEditText);
        validator = new AwesomeValidation(ValidationStyle.BASIC);
        // Requires one or more word characters, so an empty field fails with the emptyerror
        // message and no comparison is made.
        validator.addValidation(this, R.id.codeEditText, "^(\\w+)$", R.string.emptyerror);

        Button verifyButton = (Button) findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validator.validate()) {
                    // An exact match is needed: with "4321" expected, entering "1234" gives the
                    // invalid-code toast.
                    if (codeEditText.getText().toString().equals(verificationCode)) {
                        session.setContactNo(newContactNo);
                        Toast.makeText(UpdateContactSMSVerificationActivity.this, "Contact No. Updated Successfully.", Toast.LENGTH_SHORT).show();
                        // Finishing returns to the previous screen, which shows the new number
                        // when it resumes.
                        finish();
                    } else {
                        Toast.makeText(UpdateContactSMSVerificationActivity.this, "Invalid Verification Code. Please Try Again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
