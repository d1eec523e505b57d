/*
 * Shows a booked trip on a map and tracks the assigned driver by polling the server, with options
 * to call the driver, share a tracking link, cancel the trip and finally rate it. onCreate reads
 * the order and driver details from the launching intent and fills the driver card. When the map
 * is ready, onMapReady places the driver and pickup markers, fetches a driving route through two
 * chained background tasks, and starts the repeating poll. Each poll response overwrites the
 * shared currentLat and currentLng strings, updates the status text, the cancel menu item and the
 * ETA, then redraws the markers with a one-second slide. A completed status stops the static timer
 * and opens the rating dialog; a successful cancellation stops it and shows the reasons dialog.
 */
package com.valdavia.voltasuser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.DirectionsParser;
import com.valdavia.voltasuser.support.PrefManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Besides the lifecycle and click handlers, the interface callbacks below are this screen's entry
 * points: Play services connection results, map readiness and the rating dialog's buttons.
 */
public class TrackDriveActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, RatingDialogListener {

    //order cancel request
    public final String cancelOrderUrl = "https://rideway.example/API/restapi/CustomerAPI/Customercancelledorder";
    /**
     * Both endpoints take form POST parameters built in getParams: the cancel call sends orderId
     * under "Id", and the position call sends it under "Order_Id".
     */
    public final String activeRiderLatLongUrl = "https://rideway.example/API/restapi/CustomerAPI/Activeriderlatlong";
    /**
     * Its image is loaded through the shared static imageLoader, using the ProfileImage URL from
     * driverData.
     */
    NetworkImageView driverImageView;
    /**
     * Static, so every instance shares one timer. onCreate cancels and replaces it, and each
     * cancel() stops the timer held at that moment. A java.util.Timer cannot be scheduled again
     * after cancel().
     */
    public static Timer pollTimer;
    SupportMapFragment mapFragment;
    TextView driverNameView;
    TextView orderStatusView;
    TextView carColorView;
    TextView carModelView;
    TextView carPlateView;
    TextView etaText;

    //shared pref manager
    PrefManager prefManager;
    ProgressDialog progressDialog;

    /**
     * Used only as the Id query value in the shared tracking link.
     */
    String orderUniqueCode = "";

    /**
     * Sent as the order key to both server endpoints.
     */
    String orderId = "";
    /**
     * A JSON object string whose RiderName, vehicle, position, ProfileImage and Contact keys are
     * read once in onCreate.
     */
    String driverData = "";
    /**
     * Kept as text and parsed with Double.valueOf wherever the pickup marker is drawn; also
     * inserted verbatim into the ETA URL.
     */
    String pickupLat = "";
    String pickupLong = "";
    /**
     * Hold the driver's latest position as text. driverData seeds them, each successful poll
     * overwrites them, and onMapReady, fetchEta and refreshDriverLocation read them.
     */
    String currentLat = "";
    String currentLng = "";
    /**
     * Appended to "tel:" to form the number callDriver dials.
     */
    String driverContact = "";
    private GoogleApiClient placesApiClient;
    private GoogleMap googleMap;

    /**
     * Filled by drawRoutes with the points of the route it processed last.
     */
    ArrayList<LatLng> routePoints;
    /**
     * Points at whichever marker was added most recently; after each redraw that is the pickup
     * marker.
     */
    Marker markerRef = null;
    boolean routeLoaded = false;

    double speedFactor = 1.0;

    //cancel menu item
    private MenuItem cancelMenuItem;

    private GoogleApiClient locationClient;
    private LocationRequest locationRequest;

    /**
     * Starts true. The first polled status other than on-the-way sets it false, and nothing here
     * sets it back, so ETA requests stop for the rest of this screen's life.
     */
    boolean showEta = true;
    /**
     * Static and fetched only while null, so every later instance reuses the first loader.
     */
    public static ImageLoader imageLoader;

    Button callButton;
    Button shareButton;

    /**
     * Used as both the initial delay and the period, so the first poll fires 6 s after onMapReady
     * and then every 6 s.
     */
    int pollIntervalMs = 6000;
    boolean markerAnimating = true;
    /**
     * One builder is reused: each showCancelDialog call sets the message and both buttons again
     * before creating a new dialog.
     */
    AlertDialog.Builder cancelDialogBuilder;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Skips the super call, so no view or fragment state is written to the bundle; the annotation
     * only silences the lint warning about the missing super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Start point of the next marker slide. onMapReady seeds it with the driver's first position,
     * and each refreshDriverLocation moves it to the newly polled one.
     */
    LatLng lastDriverLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_drive);

        setTitle("YOUR TRIP");

        prefManager = new PrefManager(this);
        progressDialog = new ProgressDialog(this);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady later parses currentLat, currentLng and the pickup extras, which are filled
        // further down in this method.
        mapFragment.getMapAsync(this);

        if(imageLoader == null)
            imageLoader = AppController.getInstance(getApplicationContext()).getImageLoader();

        // Stops the timer an earlier instance may still be running, so that instance's scheduled
        // polls end before this screen schedules its own on the new timer.
        if(pollTimer != null)
            pollTimer.cancel();
        pollTimer = new Timer();

        //get data from previous intent
        Intent dataBundle = getIntent();
        // getStringExtra returns null for any extra the launching intent did not supply.
        orderId = dataBundle.getStringExtra("orderId");
        driverData = dataBundle.getStringExtra("driverData");
        pickupLat = dataBundle.getStringExtra("pickupLat");
        pickupLong = dataBundle.getStringExtra("pickupLong");
        orderUniqueCode = dataBundle.getStringExtra("orderUniqueCode");

        driverNameView = (TextView) findViewById(R.id.driverName);
        orderStatusView = (TextView) findViewById(R.id.currentOrderStatus);
        carColorView = (TextView) findViewById(R.id.carColor);
        carModelView = (TextView) findViewById(R.id.carModel);
        carPlateView = (TextView) findViewById(R.id.carPlateNo);
        etaText = (TextView) findViewById(R.id.currentOrderETA);
        driverImageView = (NetworkImageView) findViewById(R.id.driverImage);

        //Alert dialog initialization for order cancellation
        cancelDialogBuilder = new AlertDialog.Builder(this);

        callButton = (Button) findViewById(R.id.callDriverButton);
        // callDriver's boolean result is ignored here.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDriver();
            }
        });

        // The button with the cancelButton id opens a share chooser; cancellation goes through the
        // options menu item instead.
        shareButton = (Button) findViewById(R.id.cancelButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The link ends with orderUniqueCode, so anyone it is sent to sees this order.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I Just Booked Rideway. To Track Me, Visit The Link Below: \nhttps://rideway.example/liveordertracking.php?Id="+orderUniqueCode);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        // getString throws on the first missing key and the rest go unread. For example, a missing
        // VehicleColor leaves the model, plate, position, photo and contact at their defaults.
        try {
            JSONObject driverJson = new JSONObject(driverData);

            driverNameView.setText(driverJson.getString("RiderName"));
            carColorView.setText(driverJson.getString("VehicleColor"));
            carModelView.setText(driverJson.getString("VehicleMake"));
            carPlateView.setText(driverJson.getString("VehicleUniqueCode"));

            currentLat = driverJson.getString("CurrentLatitude");
            currentLng = driverJson.getString("CurrentLongitude");
            driverImageView.setImageUrl(driverJson.getString("ProfileImage"), imageLoader);

            driverContact = driverJson.getString("Contact");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        placesApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API).build();

        //If the google play services are installed
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If services are unavailable, no location client is created and onConnected never runs.
        if(errorCode == ConnectionResult.SUCCESS){

            // This client reports back through onConnected or onConnectionFailed, which this
            // activity implements.
            locationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            /* Connect the client. */
            if (!(locationClient.isConnected() && locationClient.isConnecting())) {
                // A freshly built client is neither connected nor connecting, so the condition
                // above is true and connect runs.
                locationClient.connect();
            }

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);

        // Hidden at first; a poll reporting the driver on the way or at pickup makes it visible.
        cancelMenuItem = menu.findItem(R.id.mybutton);
        cancelMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cancel item opens the confirmation; every item still falls through to the
        // superclass result.
        if (item.getItemId() == R.id.mybutton) {
            showCancelDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Yes dismisses the dialog and calls cancelOrder, No only dismisses it. Because the builder is
     * shared, each call installs fresh listeners.
     */
    protected void showCancelDialog(){
        cancelDialogBuilder.setMessage("Are you sure you want to cancel your trip?");
        // With cancelable false, the back key and outside taps do not close the dialog, so the
        // user must choose one of the two buttons.
        cancelDialogBuilder.setCancelable(false);

        cancelDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //cancel current order
                cancelOrder();
            }
        });

        cancelDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = cancelDialogBuilder.create();
        alert.show();

        // AlertDialog.getButton returns the buttons only after show(), so the styling has to come
        // after it.
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setBackground(getResources().getDrawable(R.drawable.button_yes));
        pbutton.setTextColor(Color.WHITE);

        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.WHITE);
        nbutton.setBackground(getResources().getDrawable(R.drawable.button_yes));


    }

    @Override
    public void onConnected(Bundle bundle) {
        // Create the LocationRequest object
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000L);        // 1 second interval
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //Ensure that the permission is granted first
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only failures that carry a resolution open the system resolution screen, with request
        // code 9000; any other failure does nothing.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opened only after a successful cancellation. Because the dialog cannot be cancelled, its
     * close button is the only way out, and it ends this screen and opens HomeActivity.
     */
    protected void showReasonsDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.cancellation_reasons_layout);

        dialog.setTitle("Cancellation Reasons");

        dialog.setCancelable(false);

        Button closeButton = (Button) dialog.findViewById(R.id.btnDisplay);

        // if button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(TrackDriveActivity.this, HomeActivity.class));
            }
        });

        dialog.show();

    }

    /**
     * The blocking progress dialog stays up until one of the two Volley listeners dismisses it.
     */
    protected void cancelOrder(){

        progressDialog.setMessage("Please Wait....");
        progressDialog.setTitle("Order Cancel");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, cancelOrderUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {

                            JSONObject orderResponseJson = new JSONObject(response);
                            // Success is the literal "success", compared case-insensitively.
                            // Cancelling the timer stops further polls, and purge drops its
                            // cancelled tasks. Any other status shows a toast, and malformed JSON
                            // is only logged, with the progress dialog already closed.
                            if(orderResponseJson.getString("status").equalsIgnoreCase("success")){

                                pollTimer.cancel();
                                pollTimer.purge();

                                showReasonsDialog();

                            }else{

                                Toast.makeText(TrackDriveActivity.this, "This Order Cannot Be Cancelled Now...", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again.", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Id", orderId);

                Log.e("params: ", "" + params.toString());
                return params;
            }

        };

        // Allows 45 s per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(45000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Called once, from onMapReady. The TimerTask runs on the Timer's own thread and only queues a
     * Volley request; all map, view and menu work happens in the response listener.
     */
    protected void startLocationPolling(){
        Log.e("Track Driver", "Started Fetching Location");

        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //get lat n lng of driver from server

                StringRequest stringRequest = new StringRequest(Request.Method.POST, activeRiderLatLongUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    Log.e("activeLatLong", response);
                                    JSONObject jsonResponse = new JSONObject(response);

                                    // The position endpoint signals success with the string
                                    // "true". Any other value leaves the map, text and menu
                                    // unchanged for this tick.
                                    if(jsonResponse.getString("status").equalsIgnoreCase("true")){

                                        JSONObject resultJsonDataActiveLatLong = jsonResponse.getJSONObject("result");

                                        currentLat = resultJsonDataActiveLatLong.getString("CurrentLatitude");
                                        currentLng = resultJsonDataActiveLatLong.getString("CurrentLongitude");
                                        orderStatusView.setText(resultJsonDataActiveLatLong.getString("OrderStatus"));


                                        // A non-numeric coordinate throws here. The catch below
                                        // then skips the camera move, the status rules and the
                                        // redraw for this tick, while currentLat and currentLng
                                        // keep the text already stored.
                                        LatLng ll = new LatLng(Double.valueOf(currentLat), Double.valueOf(currentLng));

                                        // Uses the same zoom, bearing and tilt as onMapReady, so
                                        // the view follows the driver without changing angle.
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(ll)
                                                .zoom(16)
                                                .bearing(90)
                                                .tilt(30)
                                                .build();
                                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));



                                        // Statuses are matched as exact phrases, ignoring case.
                                        // Any status other than on-the-way hides the ETA
                                        // permanently; on-the-way or reached-pickup shows the
                                        // cancel item; trip-started hides it; any other status
                                        // leaves the item's visibility as it was.
                                        if(!resultJsonDataActiveLatLong.getString("OrderStatus").equalsIgnoreCase("Driver Is On The Way To PickUp Location")){

                                            showEta = false;

                                            etaText.setVisibility(View.INVISIBLE);
                                        }

                                        if(resultJsonDataActiveLatLong.getString("OrderStatus").equalsIgnoreCase("Driver Is On The Way To PickUp Location")
                                                || resultJsonDataActiveLatLong.getString("OrderStatus").equalsIgnoreCase("Driver Has Reached Pickup Location")){

                                            cancelMenuItem.setVisible(true);
                                        }

                                        if(resultJsonDataActiveLatLong.getString("OrderStatus").equalsIgnoreCase("Your Trip Has Started")){
                                            cancelMenuItem.setVisible(false);
                                        }


                                        // Each on-the-way tick sends one distance matrix request,
                                        // so the ETA refreshes every 6 s.
                                        if(showEta){
                                            //function to get ETA
                                            fetchEta();

                                        }

                                        //stop polling if journey is completed
                                        if(resultJsonDataActiveLatLong.getString("OrderStatus").equalsIgnoreCase("Your Trip Has Completed")){
                                            // Cancelling stops future ticks, but this response
                                            // still runs to the end, so the redraw below happens
                                            // once more.
                                            pollTimer.cancel();
                                            pollTimer.purge();

                                            //create rating dialog
                                            showRatingDialog();
                                        }

                                        // Runs after the status handling, so it also runs on the
                                        // final completed tick.
                                        refreshDriverLocation();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Order_Id", orderId);

                        Log.e("params: ", "" + params.toString());
                        return params;
                    }

                };

                // A 4 s timeout with no retries means each poll succeeds or fails before the next
                // 6 s tick.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 0f));
                AppController.getInstance(TrackDriveActivity.this).addToRequestQueue(stringRequest);

            }

        }, pollIntervalMs, pollIntervalMs);


    }

    //fetch updated eta
    protected void fetchEta(){

        // Origins is the pickup point and destinations is the driver's latest polled position,
        // both inserted as the raw strings held in the fields.
        String directionUrlRequest = "https://maps.googleapis.com/maps/api/distancematrix/json?units=metric&origins="+pickupLat+","+pickupLong+"&destinations="+currentLat+","+currentLng+"&key=YOUR_API_KEY";

        StringRequest directionRequest = new StringRequest(Request.Method.GET, directionUrlRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ETA Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Reads the duration text of the first element in the first row. If that
                    // element has no duration, getJSONObject throws, the exception is logged, and
                    // the previous ETA text stays.
                    JSONArray rowsArray = jsonObject.getJSONArray("rows");
                    JSONObject rowsArrayJSONObject = rowsArray.getJSONObject(0);
                    JSONArray elements = rowsArrayJSONObject.getJSONArray("elements");
                    JSONObject elementsJSONObject = elements.getJSONObject(0);
                    JSONObject duration = elementsJSONObject.getJSONObject("duration");

                    etaText.setText(duration.getString("text"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the last ETA shown stays on screen.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppController.getInstance(getApplicationContext()).addToRequestQueue(directionRequest);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Polling starts only at the end of this method, so the poll handlers and
        // refreshDriverLocation always find googleMap set.
        googleMap = map;

        // turn off map UI settings
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);

        //Only the my-location layer needs the permission; the tracking below does not
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest
                .permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));

        // Double.valueOf throws NumberFormatException for non-numeric coordinate text, and nothing
        // in this method catches it, so the markers, polling and route below all depend on valid
        // driver and pickup coordinates.
        final LatLng driverLatLng = new LatLng(Double.valueOf(currentLat), Double.valueOf(currentLng));
        final LatLng pickUpLatLng = new LatLng(Double.valueOf(pickupLat), Double.valueOf(pickupLong));

        //instantiate last driver location to current location
        lastDriverLatLng = new LatLng(driverLatLng.latitude, driverLatLng.longitude);

        //driver current location marker
        BitmapDescriptor driverMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.drivertrackicon);

        //set driver location marker
        markerRef = map.addMarker(new MarkerOptions()
                .position(driverLatLng)
                .title("Current Driver Location")
                .icon(driverMarkerIcon));

        //pickup location marker
        BitmapDescriptor pickupMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.bluemarker);

        // markerRef is reassigned, so it ends up pointing at the pickup marker rather than the
        // driver's.
        markerRef = map.addMarker(new MarkerOptions()
                .position(pickUpLatLng)
                .title("Your Pickup Location")
                .icon(pickupMarkerIcon)
        );

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(driverLatLng)
                .zoom(16)
                .bearing(90)
                .tilt(30)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        //start update polling task to fetch driver latest location
        startLocationPolling();

        //network call for route
        String directionsUrl = buildDirectionsUrl(driverLatLng, pickUpLatLng);

        // The route comes from two tasks: DirectionsFetchTask downloads the JSON off the UI
        // thread, then RouteParseTask parses it off the UI thread and draws the line in
        // onPostExecute.
        DirectionsFetchTask directionTask = new DirectionsFetchTask();
        directionTask.execute(new String[]{directionsUrl});

    }

    /**
     * Returns true without calling when the CALL_PHONE permission is missing, and false after
     * starting the call. ACTION_CALL places the call directly instead of opening the dialer.
     */
    protected boolean callDriver(){
        // Define the URI to dial to
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+driverContact));
        // Check if the app has permission to make the call
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
           return true;
        }
        // Make the call
        startActivity(intent);
        return false;
    }

    /**
     * Raw AsyncTask: params[0] is the directions URL. A failed download comes back as an empty
     * string, which the parse task then turns into a null route list.
     */
    private class DirectionsFetchTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The cast holds because doInBackground always returns a String.
            String directionsJson = (String) o;

            try {
                RouteParseTask routeParseTask = new RouteParseTask();
                routeParseTask.execute(new String[]{directionsJson});
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            String directionsJsonPullResponse = "";
            try {

                // Any failure, including IOException thrown from downloadUrl's cleanup, is
                // swallowed and leaves the empty string as the result.
                directionsJsonPullResponse = downloadUrl((String) params[0]);

            } catch (Exception e) {
            }

            return directionsJsonPullResponse;
        }

    }

    /**
     * Raw AsyncTask that turns the directions JSON into point lists on a worker thread and draws
     * the polyline on the UI thread.
     */
    private class RouteParseTask extends AsyncTask {

        // Parsing the data in non-ui thread
        @Override
        protected Object doInBackground(Object[] jsonData) {

            // execute received a String[] as its varargs array, so the cast to String[] holds.
            return parseRoutes((String[]) jsonData);
        }

        @Override
        protected void onPostExecute(Object result) {
            drawRoutes((List<List<HashMap<String, String>>>) result);
        }

        /**
         * Returns null if the JSON or the DirectionsParser call throws; an empty body from a
         * failed download does this.
         */
        protected List<List<HashMap<String, String>>> parseRoutes(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;
            JSONObject jObject;

            try {
                jObject = new JSONObject(jsonData[0]);

                DirectionsParser parser = new DirectionsParser(TrackDriveActivity.this);

                // Starts parsing data
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Each route becomes a list of LatLng built from the "lat" and "lng" strings of its
         * points. polyLineOptions is replaced for every route, so only the last route's line
         * reaches the map. A null route list throws on size(), the exception is caught, the
         * options stay null, and only "Error" is logged.
         */
        protected void drawRoutes(List<List<HashMap<String, String>>> routes) {

            PolylineOptions polyLineOptions = null;

            try {
                for (int i = 0; i < routes.size(); i++) {

                    // routePoints and routeLoaded are set per route, so after the loop they
                    // describe the last route.
                    routePoints = new ArrayList<LatLng>();
                    routeLoaded = true;
                    polyLineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = routes.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        routePoints.add(position);
                    }

                    // For example, a single route of three points gives one 10-pixel line in
                    // colorPrimary through those three points.
                    polyLineOptions.addAll(routePoints);
                    polyLineOptions.width(10.0F);
                    polyLineOptions.color(ContextCompat.getColor(TrackDriveActivity.this, R.color.colorPrimary));

                    Log.e("polylines", routePoints.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            if (polyLineOptions != null) {
                googleMap.addPolyline(polyLineOptions);
            } else {
                Log.e("lineOptions", "Error");
            }

        }
    }

    private String buildDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=true";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    /**
     * data is assigned only after the whole body has been read, so any exception during the
     * request returns an empty string rather than a partial body. Only failures while closing the
     * stream in finally can propagate as IOException.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";

        InputStream iStream = null;

        HttpURLConnection urlConnection = null;

        try{
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";

            // Lines are appended without separators; JSON parsing does not depend on the line
            // breaks.
            while( ( line = br.readLine()) != null){

                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch(Exception e)
        {

        } finally {

            if(iStream != null)
                iStream.close();

            if(urlConnection != null)
                urlConnection.disconnect();
        }

        return data;
    }

    /**
     * clear() removes every marker and polyline, including the route line. The pickup marker is
     * then re-added, and animateMarker creates a new driver marker. The old position must be
     * copied before lastDriverLatLng is overwritten, because it is the slide's starting point.
     */
    protected void refreshDriverLocation(){

        googleMap.clear();

        LatLng oldLatLng = new LatLng(lastDriverLatLng.latitude, lastDriverLatLng.longitude);

        //set last location as things have changed now
        lastDriverLatLng = new LatLng(Double.valueOf(currentLat), Double.valueOf(currentLng));

        LatLng pickUpLatLng = new LatLng(Double.valueOf(pickupLat), Double.valueOf(pickupLong));

        //pickup location marker
        BitmapDescriptor pickupMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.bluemarker);

        MarkerOptions pickUpMarker = new MarkerOptions()
            .position(pickUpLatLng)
            .title("Your Pickup Location")
            .icon(pickupMarkerIcon);

        markerRef = googleMap.addMarker(pickUpMarker);

        // hideMarker is false here, so the new driver marker stays visible at the polled position.
        animateMarker(oldLatLng, lastDriverLatLng, false);

    }

    /**
     * Adds a fresh marker at "from" and slides it to "to" over 1000 ms. Frames are posted on a
     * Handler bound to the calling thread's looper, which is the UI thread for both callers here.
     */
    public void animateMarker(final LatLng from, final LatLng to, final boolean hideMarker) {

        final Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(from)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.drivertrackicon)));

        final Handler handler = new Handler();

        final long start = SystemClock.uptimeMillis(); // Start/current time initial calculation
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Calculate progress using interpolator
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed time over 1000 ms, at most 1. For example, 500 ms elapsed gives
                // t = 0.5, placing the marker halfway between the two points.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / 1000));
                // For example, with t = 0.25 and longitudes going from 20.0 to 20.4, lng = 0.25 ×
                // 20.4 + 0.75 × 20.0 = 20.1, and latitude is interpolated the same way.
                double lng = t * to.longitude + (1 - t) * from.longitude;
                double lat = t * to.latitude + (1 - t) * from.latitude;

                marker.setPosition(new LatLng(lat, lng));

                // Frames repeat until t reaches 1. The last frame then leaves the marker at "to".
                if (t < 1.0) {
                    // A 16 ms delay gives about 60 frames per second, roughly 63 frames for the
                    // full second.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }

                }

            }

        });

    }

    /**
     * Finishes directly without calling super, then cancels the static timer so no further polls
     * are queued.
     */
    @Override
    public void onBackPressed() {
        finish();

        pollTimer.cancel();
        pollTimer.purge();
    }

    /**
     * Five note descriptions, one per star, match the five stars, and the dialog opens with 2
     * stars selected. An IllegalStateException while showing it is only logged, so in that case no
     * dialog appears.
     */
    private void showRatingDialog() {

        try {
            new AppRatingDialog.Builder()
                    .setPositiveButtonText("Submit")
                    .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"))
                    .setDefaultRating(2)
                    .setTitle("Rate Your Driver")
                    .setDescription("Please Rate Your Driver and Give Your Feedback")
                    .setDefaultComment("Excellent Experience!")
                    .setNumberOfStars(5)
                    .setStarColor(R.color.starColor)
                    .setNoteDescriptionTextColor(R.color.noteDescriptionTextColor)
                    .setTitleTextColor(R.color.titleTextColor)
                    .setDescriptionTextColor(R.color.contentTextColor)
                    .setHint( "Please write your comment here ..." )
                    .setHintTextColor(R.color.hintTextColor)
                    .setCommentTextColor(R.color.commentTextColor)
                    .setCommentBackgroundColor(R.color.white)
                    .setWindowAnimation(R.style.MyDialogFadeAnimation)
                    .create(this)
                    .show();
        } catch (IllegalStateException ex) {
            Log.d("Dialog Exception", "Exception", ex);
        }


    }

    /**
     * A suspended connection is ignored; nothing here reconnects.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The rating and comment are only logged, not sent. This screen then finishes and opens
     * HomeActivity.
     */
    @Override
    public void onPositiveButtonClicked(int rating, String comment) {
        Log.e("Rating", rating + "");
        Log.e("Comment", comment);

        finish();
        startActivity(new Intent(TrackDriveActivity.this, HomeActivity.class));
    }

    /**
     * Nothing is done here, so this screen stays open after a negative choice.
     */
    @Override
    public void onNegativeButtonClicked() {

    }

    /**
     * Nothing is done here either, so this screen also stays open after a neutral choice.
     */
    @Override
    public void onNeutralButtonClicked() {

    }
}
