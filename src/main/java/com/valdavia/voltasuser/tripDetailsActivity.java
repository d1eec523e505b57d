/*
 * Shows the details of one trip, read from a JSON string that the launching intent carries under
 * "tripData". onCreate binds every view first, then parses that JSON once. It builds a static map
 * image URL from the pickup and drop coordinates and fills each label from one field. When the
 * server sends "null" for ride time or fare, the label shows zero instead. A malformed record or a
 * missing key throws JSONException, which is only printed, so labels filled before that point keep
 * their text and the rest keep their layout defaults.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valdavia.voltasuser.support.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class tripDetailsActivity extends AppCompatActivity {

    ImageView paymentModeImageView;
    /**
     * Used only to read the currency code for the fare label.
     */
    PrefManager session;
    String mapUrl = "";
    TextView pickupLocationView, dropLocationView, paymentModeView, rideDurationView, categoryView, distanceView, driverNameView, fareView, statusView;
    NetworkImageView staticMapView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to the
        // views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        setTitle("RideOn Journey Details");
        Intent intent = getIntent();
        session = new PrefManager(tripDetailsActivity.this);
        pickupLocationView = (TextView) findViewById(R.id.pickupLocationName);
        dropLocationView = (TextView) findViewById(R.id.dropLocationName);
        paymentModeView = (TextView) findViewById(R.id.paymentMode);
        rideDurationView = (TextView) findViewById(R.id.rideDuration);
        categoryView = (TextView) findViewById(R.id.categorySelected);
        distanceView = (TextView) findViewById(R.id.distanceCovered);
        driverNameView = (TextView) findViewById(R.id.driverName);
        fareView = (TextView) findViewById(R.id.farePaid);
        statusView = (TextView) findViewById(R.id.journeyStatus);
        paymentModeImageView = (ImageView) findViewById(R.id.paymentModeImageView);
        staticMapView = (NetworkImageView) findViewById(R.id.staticMapView);
        try {
            // The extra holds the whole trip record as JSON text; every field below is read from
            // this one object.
            JSONObject jsonObject = new JSONObject(intent.getStringExtra("tripData"));
            // Each coordinate pair is one "lat,lng" string, so element 0 is the latitude and
            // element 1 the longitude; for example "12.9,77.6" gives "12.9" and "77.6".
            String pickupLat = jsonObject.getString("PickUpLatLong").split(",")[0];
            String pickupLng = jsonObject.getString("PickUpLatLong").split(",")[1];
            String dropLat = jsonObject.getString("DropLatLong").split(",")[0];
            String dropLng = jsonObject.getString("DropLatLong").split(",")[1];
            // A drop point of exactly "0.0,0.0" is taken as no drop point, and only the pickup
            // marker is drawn. This is a text comparison, so "0" or "0.00" does not match.
            if(dropLat.equalsIgnoreCase("0.0") && dropLng.equalsIgnoreCase("0.0")) {
                mapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                        "&scale=" +
                        1 +
                        "&size=" +
                        1600 +
                        "x" +
                        500 +
                        "&maptype=roadmap" +
                        "&markers=icon:" + "http://rideon.example/images/bluemarker.png" + "|" + pickupLat + "," + pickupLng + "%7C" +
                        "&key=YOUR_STATIC_MAPS_API_KEY";
            } else {
                // Two markers are drawn: blue for pickup, orange for drop.
                mapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                        "&scale=" +
                        1 +
                        "&size=" +
                        1600 +
                        "x" +
                        500 +
                        "&maptype=roadmap" +
                        "&markers=icon:" + "http://rideon.example/images/bluemarker.png" + "|" + pickupLat + "," + pickupLng +
                        "&markers=icon:" + "http://rideon.example/images/orangemarker.png" + "|" + dropLat + "," + dropLng + "%7C" +
                        "&key=YOUR_STATIC_MAPS_API_KEY";
            }
            // The image loads through the loader that HomeActivity holds in a static field.
            staticMapView.setImageUrl(mapUrl, HomeActivity.imageLoader);
            pickupLocationView.setText(jsonObject.getString("PickUpLocationName"));
            dropLocationView.setText(jsonObject.getString("DropLocationName"));
            paymentModeView.setText(jsonObject.getString("PaymentMode"));
            // With Android's org.json, a JSON null and the text "null" both come back from
            // getString as "null", so this one check covers both cases.
            if(jsonObject.getString("TotalRideTime").equalsIgnoreCase("null")) {
                rideDurationView.setText("0 Mins");
            } else {
                rideDurationView.setText(jsonObject.getString("TotalRideTime")+ " Mins");
            }
            categoryView.setText(jsonObject.getString("cat_name"));
            distanceView.setText(jsonObject.getString("DistanceCovered") + " KMs");
            driverNameView.setText(jsonObject.getString("RiderName"));
            if(jsonObject.getString("journeyTotalFare").equalsIgnoreCase("null")) {
                // For example, a stored code "USD" gives "Fare Paid: USD 0".
                fareView.setText("Fare Paid: " + session.getCurrencyCode() + " 0");
            } else {
                fareView.setText("Fare Paid: " + session.getCurrencyCode() + " " + jsonObject.getString("journeyTotalFare"));
            }
            // The server's completion sentence is shortened to "Completed"; any other status is
            // shown as sent.
            if(jsonObject.getString("OrderStatus").equalsIgnoreCase("Your Trip Has Completed")) {
                statusView.setText("Completed");
            } else {
                statusView.setText(jsonObject.getString("OrderStatus"));
            }

            // The three checks are separate and ignore case. A payment mode that matches none of
            // them leaves the icon from the layout.
            if(jsonObject.getString("PaymentMode").equalsIgnoreCase("CASH")) {
                paymentModeImageView.setImageResource(R.drawable.cashmultiple);
            }

            if(jsonObject.getString("PaymentMode").equalsIgnoreCase("WALLET")) {
                paymentModeImageView.setImageResource(R.drawable.wallet);
            }

            if(jsonObject.getString("PaymentMode").equalsIgnoreCase("CREDIT CARD")) {
                paymentModeImageView.setImageResource(R.drawable.creditcard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
