/*
 * Waits up to a minute for a driver to accept the order named by the OrderID extra. Two static
 * timers run side by side: one shows the seconds left, and the other polls the order-assigned
 * endpoint on each tick. A reply whose status is not "false" opens TrackDriveActivity with the
 * driver and pickup data. If the polling timer finishes first, a dialog sends the rider back to
 * HomeActivity. Back is ignored, so leaving early goes through the cancel confirmation, which asks
 * the server to cancel and, on success, stops both timers and returns home.
 */
package com.valdavia.voltasuser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.CountdownTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class findingDriverActivity extends AppCompatActivity
{
    TextView countdownText;
    AlertDialog.Builder dialogBuilder;
    ProgressDialog progressDialog;

    /**
     * Static, so it is fetched from AppController once and reused by later instances.
     */
    public static  ImageLoader imageLoader;
    protected String staticImageUrl ="";
    Button cancelButton;
    String orderId = "";
    int pollDelay = 3000;
    /**
     * Created together in startOrderSearch and cancelled together on each way the search ends.
     */
    public static CountdownTimer acceptTimer, searchTimer;
    /**
     * Set once an acceptance is handled, so later poll replies cannot open a second tracking
     * screen.
     */
    boolean driverFound = false;
    public static Timer timer;
    String orderAssignedUrl = "https://api.rides.example/API/restapi/CustomerAPI/Orderassigned";
    public final String cancelOrderUrl = "https://api.rides.example/API/restapi/CustomerAPI/Customercancelledorder";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding_driver);
        Intent intent = getIntent();
        staticImageUrl = intent.getStringExtra("staticImageURL");
        // Sent by every poll and by the cancel request.
        orderId = intent.getStringExtra("OrderID");

        progressDialog = new ProgressDialog(findingDriverActivity.this);

        countdownText = (TextView) findViewById(R.id.textView5);

		// Cancelling goes through a confirmation dialog, not straight to the server.
		cancelButton = (Button) findViewById(R.id.cancelOrder);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
               showCancelConfirmation();
			}
		});

        timer = new Timer();

        if(imageLoader == null){
            imageLoader = AppController.getInstance(this.getApplicationContext()).getImageLoader();
        }

        dialogBuilder = new AlertDialog.Builder(this);
        // Countdown and polling start as soon as the screen is built.
        startOrderSearch();
    }

    @Override
    public void onBackPressed() { }

    /**
     * The user cannot dismiss the progress dialog, so it covers the screen until the reply or
     * error arrives.
     */
    protected void cancelOrder(){
        progressDialog.setMessage("Please Wait....");
        progressDialog.setTitle("Order Cancel");
        progressDialog.setCancelable(false);
        progressDialog.show();

		StringRequest cancelRequest = new StringRequest(Request.Method.POST , cancelOrderUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
                progressDialog.dismiss();
				try{
					JSONObject mainResponse = new JSONObject(response);
					// Only a "success" status, ignoring case, ends the search; any other status
					// shows a toast and leaves both timers running.
					if(mainResponse.getString("status").equalsIgnoreCase("success")){
                        // The timers stop before the screen closes, so no later tick polls for the
                        // cancelled order.
                        acceptTimer.cancel();
                        searchTimer.cancel();
                        findingDriverActivity.this.finish();
                        startActivity(new Intent(findingDriverActivity.this, HomeActivity.class));
					} else {
						Toast.makeText(findingDriverActivity.this,
								"This Order Cannot Be Cancelled Now...",Toast.LENGTH_SHORT).show();
					}
				}catch (Exception ex){ex.printStackTrace();}
			}
		}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(findingDriverActivity.this.getApplicationContext(),
                        "Please Check Your Internet Connection & Try Again.", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }
        ){
			@Override
			protected Map<String,String> getParams(){
				Map<String,String> params = new HashMap<>();
				params.put("Id",orderId); //orderID
				Log.e("params: ",""+params.toString());
				return params;
			}
		};
        // A 45-second timeout with Volley's default retry count and backoff.
        cancelRequest.setRetryPolicy(new DefaultRetryPolicy(
                45000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
		AppController.getInstance(this).addToRequestQueue(cancelRequest);

    }

    protected void showCancelConfirmation(){
        // The shared builder is given its message and both buttons again on each call.
        dialogBuilder.setMessage("Are you sure you want to cancel?");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelOrder();
            }
        });

        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'NO' Button
                dialog.dismiss();
            }
        });

        //Creating dialog box
        AlertDialog dialog  = dialogBuilder.create();
        dialog.show();

        // The buttons exist only after show(), so they are styled afterwards; both get the same
        // background with white text.
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackground(this.getResources().getDrawable(R.drawable.button_yes));
        btnPositive.setTextColor(Color.WHITE);

        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(Color.WHITE);
        btnNegative.setBackground(this.getResources().getDrawable(R.drawable.button_yes));

    }

    protected void startOrderSearch(){
        // The timers are static: those of an earlier screen, such as one rotated away, stop here.
        if (searchTimer != null) {
            searchTimer.cancel();
            acceptTimer.cancel();
        }
        // 1 MIN COUNTDOWN TILL ACCEPT TIMER IS ON
        searchTimer = new CountdownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 42500 ms shows 42.
                countdownText.setText(""+(millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {

            }
        }.start();

        //Run Ticks every 5 Seconds
        acceptTimer = new CountdownTimer(60000,5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("Order Accept","Tick");
                // A new request is queued on every tick, whether or not the previous one has
                // answered.
                StringRequest orderAcceptedRequest = new StringRequest(Request.Method.POST, orderAssignedUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mainResponse = new JSONObject(response);
                            // Only the text "false" means still waiting; any other status is
                            // handled as an acceptance. Overlapping polls, or replies that come
                            // after a cancel, are dropped once the search is over.
                            if(mainResponse.getString("status").equalsIgnoreCase("false")){
                                Log.e("order accept","order not accepted yet");
                            }else if(!driverFound && !isFinishing()){
                                //this is when driver accepts the order
                                Intent orderAccepted = new Intent(findingDriverActivity.this, TrackDriveActivity.class);
                                // NO_HISTORY keeps the tracking screen out of the back stack once
                                // the user leaves it, and setFlags replaces any other flags on the
                                // intent.
                                orderAccepted.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // The driver object is passed as JSON text; the pickup coordinates
                                // and unique code come from the top level of the reply.
                                orderAccepted.putExtra("driverData", mainResponse.getJSONObject("result").toString());
                                orderAccepted.putExtra("orderId", orderId);
                                orderAccepted.putExtra("pickupLat", mainResponse.getString("pickuplat"));
                                orderAccepted.putExtra("pickupLong", mainResponse.getString("pickuplong"));
                                orderAccepted.putExtra("orderUniqueCode", mainResponse.getString("OrderUniqueCode"));
                                // Timers stop once every field is read, so a reply that lacks one
                                // leaves the search running.
                                acceptTimer.cancel();
                                searchTimer.cancel();
                                driverFound = true;
                                startActivity(orderAccepted);
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed poll shows a toast, but the timer keeps polling, so a longer
                        // outage can raise one toast per tick.
                        Toast.makeText(findingDriverActivity.this.getApplicationContext(),
                                "Please Check Your Internet Connection & Try Again...",
                                Toast.LENGTH_SHORT).show();
                        error.printStackTrace();

                    }
                }
                ){
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String,String> params = new HashMap<>();
                        params.put("Order_Id", orderId); //orderID
                        Log.e("params: ",""+params.toString());
                        return params;
                    }
                };

                // A 10-second timeout with default retries and backoff for each poll.
                orderAcceptedRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));
                AppController.getInstance(findingDriverActivity.this).addToRequestQueue(orderAcceptedRequest);
            }

            @Override
            public void onFinish() {
                // no driver accepted the order within the minute; a fresh builder, as the cancel
                // confirmation left its No button on the shared one
                dialogBuilder = new AlertDialog.Builder(findingDriverActivity.this);
                dialogBuilder.setMessage("Sorry! We Could not find a driver for you at this time. Please try again later....");
                dialogBuilder.setCancelable(false);

                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The activity finishes before HomeActivity opens, so the rider cannot
                        // come back to this screen.
                        findingDriverActivity.this.finish();
                        startActivity(new Intent(findingDriverActivity.this, HomeActivity.class));
                    }
                });

                //Creating dialog box
                AlertDialog dialog  = dialogBuilder.create();
                dialog.show();

                // Both are cancelled so that neither keeps running behind the dialog.
                searchTimer.cancel();
                acceptTimer.cancel();
            }
        }.start();
    }

}
