/*
 * Decides at launch between Home and signup: a stored login status of "true" forwards to Home and
 * closes this screen before any layout is set. Otherwise the number is checked against a pattern
 * and posted to the login endpoint behind a blocking progress dialog. On a "true" status the
 * returned customer id is passed to signupVerificationActivity, which asks for the code; failures
 * end in a toast, and this screen stays open beneath the next one.
 */
package com.valdavia.voltasuser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher and first signup step: a logged-in session goes straight to Home, otherwise the
 * phone number is sent and the code sent to it is asked for on signupVerificationActivity.
 */
public class LoginActivity extends AppCompatActivity {

    public final String loginUrl = "https://api.example/API/restapi/CustomerAPI/CustomerLogin";

    EditText contactEditText;
    Button loginButton;
    private AwesomeValidation validator;
    PrefManager session;
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new PrefManager(this);
        // The status is stored as a string, so only the exact text "true" counts as logged in.
        if (session.getLoginStatus().equals("true")) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            // Returning here keeps the rest of onCreate from inflating a layout on a finishing
            // activity.
            return;
        }
        setContentView(R.layout.activity_login);

        progressDialog = new ProgressDialog(this);
        contactEditText = (EditText) findViewById(R.id.contactEditText);
        validator = new AwesomeValidation(ValidationStyle.BASIC);
        // Accepts an optional leading "+" followed by one or more digits, so "+923001234567"
        // passes while an empty field, spaces or dashes fail with the emptyerror message.
        validator.addValidation(this, R.id.contactEditText, "^\\+?\\d+$", R.string.emptyerror);

        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validator.validate()) {
                    progressDialog.setMessage("Sending Verification Code, Please Wait...");
                    progressDialog.setTitle("Customer Login");
                    // Not cancelable, so the dialog stays until the response or error listener
                    // dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissed before parsing, so a body that fails to parse still
                                // closes the dialog; such a failure is only printed and no message
                                // is shown.
                                progressDialog.dismiss();
                                JSONObject obj = new JSONObject(response);
                                // Compared ignoring case, so "True" also counts as success.
                                if (obj.getString("status").equalsIgnoreCase("true")) {
                                    Intent intent = new Intent(LoginActivity.this, signupVerificationActivity.class);
                                    // The next screen gets the id under the extra key
                                    // "customerID".
                                    intent.putExtra("customerID", obj.getString("Customer_Id"));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(LoginActivity.this, "Login Failed. Please Try Again.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            // getParams runs when Volley sends the request, so it takes the
                            // field's text at that moment, e.g. Contact=+923001234567.
                            params.put("Contact", contactEditText.getText().toString());
                            Log.e("params: ", params.toString());
                            return params;
                        }
                    };
                    // Ten-second timeout with one retry; with a multiplier of 1.0, Volley doubles
                    // the timeout to 20 s for that retry.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                    // The process-wide queue from AppController sends it, and Volley delivers both
                    // listeners on the main thread.
                    AppController.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
                }
            }
        });
    }
}
