/*
 * Confirms a new customer's signup with a code and lets the user ask for a fresh code. onCreate
 * takes the customer id from the launching intent, starts a countdown that keeps the resend button
 * disabled and dimmed until it finishes, and wires both buttons to Volley POST requests that share
 * one progress dialog. A "Verified" response fills the PrefManager session from the returned
 * profile and starts HomeActivity. A successful resend disables the button again and stores a new
 * countdown in the same static field that onDestroy cancels.
 */
package com.valdavia.voltasuser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.CountdownTimer;
import com.valdavia.voltasuser.support.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class signupVerificationActivity extends AppCompatActivity {

    EditText codeEditText;

    Button verifyButton, resendButton;

    /**
     * Each successful resend replaces the timer held here, and onDestroy cancels whichever one it
     * holds last.
     */
    public static CountdownTimer resendTimer;

    private AwesomeValidation validator;

    public final String verifyUrl = "https://api.example/API/restapi/CustomerAPI/CustomerVerification";

    public final String resendUrl = "https://api.example/API/restapi/CustomerAPI/ResendVerificationCode";

    TextView countdownView;
    PrefManager session;
    /**
     * Taken from the "customerID" extra and sent by both requests as Customer_Id; it is null if
     * the extra is absent.
     */
    String customerId = "";
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup_verification);

        Intent intent = getIntent();
        customerId = intent.getStringExtra("customerID");
        countdownView = (TextView) findViewById(R.id.countdownTimer);
        validator = new AwesomeValidation(ValidationStyle.BASIC);
        progressDialog = new ProgressDialog(this);
        codeEditText = (EditText) findViewById(R.id.forgotPassEditText);

        // The code must be one or more letters, digits or underscores and nothing else: "A1b2"
        // passes, while "" or "12 34" fails and shows the emptyerror string.
        validator.addValidation(this, R.id.forgotPassEditText, "^(\\w+)$", R.string.emptyerror);

        session = new PrefManager(this);

        resendTimer = new CountdownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are cut to whole seconds and padded below 10, so 9500
                // ms shows "00:09" and 45000 ms shows "00:45".
                long val = millisUntilFinished / 1000;
                if(val <10)
                countdownView.setText("00:0" + (val));
                else
                countdownView.setText("00:" + (val));
            }

            @Override
            public void onFinish() {
                // Only when the countdown ends does the resend button become usable, at full
                // opacity.
                countdownView.setText("00:00");
                resendButton.setEnabled(true);
                resendButton.setAlpha(1);
            }

        }.start();
        verifyButton = (Button) findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate checks the single rule added above and, on failure, marks the field, so
                // no request is sent.
                if (validator.validate()) {
                    progressDialog.setMessage("Verifying, Please Wait...");
                    progressDialog.setTitle("Customer Verification");
                    // The dialog object is shared, so once this is set it also stays
                    // non-cancelable while a later resend request runs.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, verifyUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                JSONObject obj = new JSONObject(response);

                                String result = obj.getString("status");
                                // Case is ignored; any other status is reported as a wrong code,
                                // and the user stays on this screen.
                                if(result.equalsIgnoreCase("Verified"))
                                {
                                    JSONObject profile = obj.getJSONObject("result");
                                    // The session is filled before HomeActivity starts, so that
                                    // screen finds the user logged in with wallet, id and contact
                                    // set. If a field is missing, the exception stops this before
                                    // the login status is stored and startActivity runs.
                                    session.setLoginData(profile.toString());

                                    session.setWalletBalance(profile.getString("WalletBalance"));
                                    session.setCustomerId(profile.getString("Customer_Id"));
                                    session.setContactNo(profile.getString("Contact"));
                                    session.setLoginStatus("true");
                                    Toast.makeText(signupVerificationActivity.this,"Verification Successful.", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(signupVerificationActivity.this, HomeActivity.class);
                                    startActivity(intent);

                                }
                                else
                                {
                                    Toast.makeText(signupVerificationActivity.this,"Invalid Verification Code. Please Try Again.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                // Reached when the body is not JSON, lacks "status" or a profile
                                // field, or a session write throws; the progress dialog has
                                // already been dismissed at the top of the try.
                                Toast.makeText(getApplicationContext(), "An Unexpected Error Occurred...", Toast.LENGTH_SHORT).show();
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

                            params.put("Customer_Id", customerId);
                            params.put("VerificationCode", codeEditText.getText().toString());

                            // the verification code is kept out of the log
                            Log.e("params: ","Customer_Id="+customerId);
                            return params;
                        }
                    };
                    // A 10 s timeout with one retry; with a multiplier of 1.0 Volley doubles the
                    // timeout, so the retry waits 20 s.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                    AppController.getInstance(signupVerificationActivity.this).addToRequestQueue(stringRequest);

                }
            }
        });

        resendButton = (Button) findViewById(R.id.resendCodeButton);
        // Starts disabled and dimmed; only the countdown's onFinish enables it.
        resendButton.setEnabled(false);
        resendButton.setAlpha(0.5f);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                progressDialog.setMessage("Requesting new verification code, Please Wait...");
                progressDialog.setTitle("Customer Verification");
                progressDialog.show();

                // Any successful response counts as a code sent, whatever its body: the button is
                // disabled again and a new countdown starts with the same 60000 and 1000
                // arguments.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, resendUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            resendButton.setEnabled(false);
                            resendButton.setAlpha(0.5f);
                            resendTimer = new CountdownTimer(60000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long val = millisUntilFinished / 1000;
                                    if(val <10)
                                    countdownView.setText("00:0" + (val));
                                    else
                                    countdownView.setText("00:" + (val));
                                }

                                @Override
                                public void onFinish() {
                                    countdownView.setText("00:00");
                                    resendButton.setEnabled(true);
                                    resendButton.setAlpha(1);
                                }

                            }.start();

                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    // On failure the button is left enabled, so the user can request again at once
                    // without waiting for a countdown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "An Unexpected Error Occurred...", Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        // Only the customer id is sent with this request.
                        params.put("Customer_Id", customerId);

                        Log.e("params: ",""+params.toString());
                        return params;
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                AppController.getInstance(signupVerificationActivity.this).addToRequestQueue(stringRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The static countdown would otherwise run on, holding this screen.
        resendTimer.cancel();
        super.onDestroy();
    }
}
