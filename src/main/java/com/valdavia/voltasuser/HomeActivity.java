/*
 * Runs the main booking screen of a ride app: a full-screen map whose centre is the pickup point,
 * plus a drawer menu, a category picker, payment, promo and driver-note controls, and a button
 * that places an immediate order. A device fix, from the last known location or a one-shot fused
 * update, moves the camera. Whenever the camera stops with no drop selected, onCameraIdle reverse
 * geocodes the centre, and that reply stores pickup, city and country, then loads the currency,
 * the city's categories and the nearest driver's ETA. Only a successful ETA enables the pickup
 * button, which checks the network and a US cash rule before placeOrder posts the booking. Most
 * choices go into the PrefManager session, which the request builders read back when a request is
 * sent. Several flags and views are static, so they keep their values across instances of the
 * screen, and onMapReady must run before any handler that moves the camera through googleMap.
 */
package com.valdavia.voltasuser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.LocationUtils;
import com.valdavia.voltasuser.support.PrefManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own listener for the drawer menu, the Play services connection, fused
 * location updates, map readiness and camera events, so all of those callbacks land on the methods
 * of this one instance.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener {


    /**
     * Preference store for pickup, drop, payment, promo, city and category choices. Request
     * builders read it inside getParams, so they see whatever it holds when Volley sends the
     * request.
     */
    PrefManager session;

    /**
     * Filled only by the geocode reply. countryCode drives the US cash rule and the place-picker
     * country filter, and countryName is matched against countries.json to pick the currency. None
     * of them is reset between replies, so a reply without a country or locality keeps the earlier
     * values.
     */
    String cityName = "", countryCode = "", countryName = "";
    /**
     * Latest device fix as decimal strings, which the offline dialog in checkNetworkAndLocate
     * geocodes once the network returns. categoryJson holds the full text of the last category
     * reply.
     */
    String pickupLatitude = "", pickupLongitude = "",categoryJson = "";

    SupportMapFragment mapFragment;
    View mapView;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    private GoogleApiClient googleApiClient,placesApiClient;
    /**
     * Assigned in onMapReady. Because it is static it keeps the map of an earlier instance until
     * the new map is ready, and it is null before the first map in the process.
     */
    public static GoogleMap googleMap;
    public Location lastLocation;
    /**
     * Whole-number fare held as text. validatePromoCode parses it with Integer.valueOf when a drop
     * is selected, so a value with a decimal point throws there and ends in that method's catch
     * toast.
     */
    public static String fareAmount = "";
    private AwesomeValidation awesomeValidation;
    ProgressDialog progressDialog;
    /**
     * Static, so the flags outlive this instance. dropSelected turns off pickup geocoding in
     * onCameraIdle and gates the promo fare recalculation and the category-row ETA text.
     * scheduleSelected becomes true when a schedule date is confirmed.
     */
    public static boolean dropSelected = false, scheduleSelected = false;
    /**
     * Static, so only the first category reply in the process picks and stores the default
     * category. Later replies, including those after the screen is rebuilt, leave the selected
     * category alone.
     */
    public static boolean firstCategoryLoad = true;

    public static int tripDurationMin = 0, tripDistanceKm = 0;
    /**
     * Starts at 1; confirming a date in the schedule picker sets it to 2.
     */
    public static int pickupMode = 1;
    /**
     * scheduledDate uses the day-month-year pattern with 24-hour time. scheduledDateDisplay holds
     * the same moment with an abbreviated month name, as shown on the detail title.
     */
    public static String scheduledDate = "", scheduledDateDisplay = "";
    /**
     * Drive-time text taken from the Distance Matrix reply in fetchEta.
     */
    public static String etaText = "";

    public static ImageView fullScreenAdView;

    //Views
    public static TextView addressLongText, addressShortText, catNameText, detailTitleText, addressDropLongText,
            addressDropShortText, fareEstimateText, paymentModeText, promoCodeText, driverNotesText, catEtaText;
    public static NetworkImageView categoryImage;

    LinearLayout paymentModeLayout, promoCodeLayout, driverNotesLayout, dropLocationLayout;
    ImageView paymentModeImage;
    public static ImageView removeDropView, dropMarkerView;
    CardView topCardView, bottomCardView;
    public static Button setPickupButton;

    /**
     * Static Volley image loader, fetched once per process from AppController and handed to every
     * NetworkImageView setImageUrl call here.
     */
    public static ImageLoader imageLoader;

    //PaymentMode Selector
    BottomSheetDialog paymentModeSheet, walletSheet;

    //url(s)
    public final String promoValidationUrl = "https://backend.example/API/restapi/CustomerAPI/Promovalidation";
    /**
     * Target of placeOrder, which always sends orderType 1.
     */
    public final String orderPlacedUrl = "https://backend.example/API/restapi/CustomerAPI/Orderplacedbycustomer";
    public final String orderLaterUrl = "https://backend.example/API/restapi/CustomerAPI/Orderlaterplacedbycustomer";
    /**
     * Asked before Credit Card can be chosen as the payment mode.
     */
    public final String checkCardUrl = "https://backend.example/API/restapi/CustomerAPI/CheckCustomerCard";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy swaps fonts while views are inflated, so the context has to be wrapped here,
        // before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Hides the status bar for this window, giving the map the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Select Pickup Location");

        // Asks for both location permissions and phone calls in one batch. The outcome only
        // matters when a permission is permanently denied, which leads to the settings dialog.
        // onSameThread delivers the callbacks on the thread that calls check.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CALL_PHONE
                ).withListener(new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {

                }

                if (report.isAnyPermissionPermanentlyDenied()) {
                    showPermissionsDialog();
                }
            }
            // Lets the system prompt go ahead without first showing any explanation.
            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();

            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Any Dexter error sends the user to the same settings prompt as a permanent
                // denial.
                showPermissionsDialog();
            }
        }).onSameThread().check();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar icon to match whether the drawer is open right now.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        //Check if GPS is On
        checkLocationServices();
        // Both checks only show dialogs when something is off; with location and network on, they
        // return at once and the pickup waits for a fix.
        checkNetworkAndLocate();

        lastLocation = new Location("DummyProvider");

        // The session has to exist before the payment reset below and before any location callback
        // writes pickup data into it.
        session = new PrefManager(this);
        progressDialog = new ProgressDialog(this);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);


        // Every creation of this screen resets the payment mode to Cash (id "1") and drops the
        // promo of an earlier booking, whatever was chosen before.
        session.setPaymentMode("Cash");
        session.setPaymentModeId("1");
        session.setPromoCodeId("0");

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapView = mapFragment.getView();
        // onMapReady runs later. Until then googleMap is null or, being static, still holds a
        // previous instance's map.
        mapFragment.getMapAsync(this);

        // Initialize the FusedLocationClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Either location permission is enough to read the last known fix. With neither granted,
        // nothing is read here and no camera move comes from this path.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        Log.e("Location Changed", location.toString());
                        session.setPickupLat(String.valueOf(location.getLatitude()));
                        session.setPickupLong(String.valueOf(location.getLongitude()));

                        // Move the camera to the location with a zoom of 17.
                        CameraUpdate deviceLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0f);
                        pickupLatitude = String.valueOf(location.getLatitude());
                        pickupLongitude = String.valueOf(location.getLongitude());

                        // Before onMapReady there is no map to move; the live fix in
                        // onLocationChanged moves it later.
                        if (googleMap != null)
                            googleMap.animateCamera(deviceLocation);

                    }
                }
            });
        }

        //PaymentMode Setup
        paymentModeSheet = new BottomSheetDialog(this);
        View paymentModesView = getLayoutInflater().inflate(R.layout.payment_modes, null);

        paymentModeSheet.setContentView(paymentModesView);

        walletSheet = new BottomSheetDialog(this);

        LinearLayout cashPayment = paymentModesView.findViewById(R.id.fragment_history_bottom_sheet_cash);
        LinearLayout walletPayment = paymentModesView.findViewById(R.id.fragment_history_bottom_sheet_wallet);
        LinearLayout cardPayment = paymentModesView.findViewById(R.id.fragment_history_bottom_sheet_card);

        TextView walletBalanceText = paymentModesView.findViewById(R.id.WalletBalance);

        // The balance is read once, when the screen is created. The label is a local reference, so
        // a balance that changes later only shows after the screen is rebuilt.
        walletBalanceText.setText(session.getCurrencyCode() + " "+session.getWalletBalance());

        cashPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cash (id 1) and Wallet (id 2) are chosen locally with no server check. The id is
                // what placeOrder sends as PaymentModeId, and the mode text is only for display.
                session.setPaymentMode("Cash");
                session.setPaymentModeId("1");

                paymentModeImage.setImageResource(R.drawable.cashmultiple);
                paymentModeText.setText("Cash");

                paymentModeSheet.dismiss();

            }
        });

        walletPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                session.setPaymentMode("Wallet");
                session.setPaymentModeId("2");

                paymentModeImage.setImageResource(R.drawable.wallet);
                paymentModeText.setText("Wallet");
                paymentModeSheet.dismiss();

            }
        });

        cardPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Credit Card (id 3) is set only after the server confirms a stored card for this
                // customer. Any other status closes the sheet and offers to open the add-card
                // screen instead.
                progressDialog.setMessage("Please Wait...");
                progressDialog.setTitle("Checking Credit Card...");
                progressDialog.show();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, checkCardUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Dismissed before parsing so the spinner also closes when the reply
                            // isn't JSON. In that case the catch only logs, the sheet stays open
                            // and the payment mode is unchanged.
                            progressDialog.dismiss();

                            JSONObject jsonResponse = new JSONObject(response);

                            String status = jsonResponse.getString("status");

                            // The status is compared case-insensitively, so both SUCCESS and
                            // Success select the card.
                            if (status.equalsIgnoreCase("SUCCESS"))
                            {


                                session.setPaymentMode("Credit Card");
                                session.setPaymentModeId("3");

                                paymentModeImage.setImageResource(R.drawable.creditcard);
                                paymentModeText.setText("Credit Card");
                                paymentModeSheet.dismiss();
                            }


                            else
                            {

                                paymentModeSheet.dismiss();

                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HomeActivity.this);
                                alertBuilder.setTitle("Add Credit Card");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setMessage("No Credit Card Found In Your Account, Would you like to add credit card now?");

                                alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        startActivity(new Intent(HomeActivity.this, AddNewCreditCard.class));

                                    }
                                });

                                alertBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                });

                                alertBuilder.show();


                            }



                        }
                        catch (Exception je)
                        {
                            je.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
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

                        // Only the customer id is posted; the server decides from it whether a
                        // card is on file.
                        params.put("Customer_Id", session.getCustomerId());

                        Log.e("params: ", ""+params.toString());
                        return params;
                    }
                };

                // Volley's default is one retry, and with the default backoff multiplier of 1 the
                // timeout doubles per retry: 10 s for the first attempt, then 20 s for the retry.
                int socketTimeout = 10000;//10 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequest.setRetryPolicy(policy);
                AppController.getInstance(HomeActivity.this).addToRequestQueue(stringRequest);

            }
        });

        navigationView.setNavigationItemSelectedListener(this);

        final CategoriesBottomSheet categoryBottomSheetDialog = CategoriesBottomSheet.newInstance("Modal Bottom Sheet");

        // The bundle is filled once, when the screen is created. categoryJson is assigned only in
        // the category reply, and that reply also stores the same JSON in the session under the
        // selected category data.
        Bundle bundle = new Bundle();
        bundle.putString("catData",categoryJson);
        categoryBottomSheetDialog.setArguments(bundle);


        // Static view fields are reassigned by each onCreate, so they always point at the views of
        // the newest instance.
        addressLongText = (TextView) findViewById(R.id.AddressLong);
        addressShortText = (TextView) findViewById(R.id.AddressShort);

        catNameText = (TextView) findViewById(R.id.catName);
        detailTitleText = (TextView) findViewById(R.id.detailTitle);
        categoryImage = (NetworkImageView) findViewById(R.id.catImage);

        addressDropLongText = (TextView) findViewById(R.id.AddressDropLong);
        addressDropShortText = (TextView) findViewById(R.id.AddressDropShort);

        fareEstimateText = (TextView) findViewById(R.id.fareEstimate);

        paymentModeText = (TextView) findViewById(R.id.paymentMode);
        promoCodeText = (TextView) findViewById(R.id.promoCode);
        driverNotesText = (TextView) findViewById(R.id.driverNotes);

        catEtaText = (TextView) findViewById(R.id.catETA);

        paymentModeImage = (ImageView) findViewById(R.id.paymentModeImageView);

        fullScreenAdView = (ImageView) findViewById(R.id.ivFullScreenAd);

        //Drop mode
        dropMarkerView = (ImageView) findViewById(R.id.dropMarkerView);
        removeDropView = (ImageView) findViewById(R.id.removeDrop);
        // Hidden until a drop is chosen; the remove tap below hides it again.
        removeDropView.setVisibility(View.INVISIBLE);

        removeDropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Puts the drop back to its empty values: 0.0 coordinates and the name Not
                // Available. After this, placeOrder sends DropLatLong as 0.0,0.0 and the drop name
                // as Not Available followed by the joining dash.
                session.setDropoffLat("0.0");
                session.setDropoffLong("0.0");
                session.setDropoffName("Not Available");
                session.setDropoffDetails("");
                addressDropLongText.setText("Where to?");
                addressDropShortText.setText("");
                dropSelected = false;
                detailTitleText.setVisibility(View.VISIBLE);
                fullScreenAdView.setVisibility(View.VISIBLE);
                // Removes every marker and line from the map. googleMap must already be set by
                // onMapReady before this tap runs.
                googleMap.clear();

                fareEstimateText.setText("Fare Estimate");
                fareEstimateText.setEnabled(true);
                // Turns scroll, zoom and rotate gestures back on so the user can drag the map to
                // move the pickup again.
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                catEtaText.setText("");

                removeDropView.setVisibility(View.INVISIBLE);

                // Center the camera on the pickup location
                LatLng location = new LatLng(Double.valueOf(session.getPickupLat()), Double.valueOf(session.getPickupLong()));

                CameraPosition mCameraPosition = new CameraPosition.Builder().target(location)
                        .zoom(16f).bearing(90f).tilt(30f)
                        .build();

                // The camera move ends in onCameraIdle. With dropSelected now false, that reverse
                // geocodes the pickup again and refetches categories and the ETA.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

            }
        });

        dropMarkerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drop marker, both drop labels and the fare estimate text all open the same
                // drop-location screen.
                startActivity(new Intent(HomeActivity.this, DropLocationActivity.class));
            }
        });

        addressDropLongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(HomeActivity.this, DropLocationActivity.class));
            }
        });

        addressDropShortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(HomeActivity.this, DropLocationActivity.class));
            }
        });


        paymentModeLayout = (LinearLayout) findViewById(R.id.paymentModeLayout);
        promoCodeLayout = (LinearLayout) findViewById(R.id.promoCodeLayout);
        driverNotesLayout = (LinearLayout) findViewById(R.id.driverNotesLayout);
        dropLocationLayout = (LinearLayout) findViewById(R.id.dropLocationLayout);

        paymentModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the sheet built in onCreate, whose rows set the payment mode and dismiss
                // it.
                paymentModeSheet.show();
            }
        });

        fareEstimateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(HomeActivity.this, DropLocationActivity.class));

            }
        });

        promoCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPromoCodeDialog();

            }
        });

        driverNotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDriverNotesDialog();

            }
        });



        topCardView = (CardView) findViewById(R.id.topCardView);
        // The top card stays hidden until the first geocode reply fills the pickup labels. The
        // bottom card stays hidden and disabled until a category reply arrives.
        topCardView.setVisibility(View.INVISIBLE);

        bottomCardView = (CardView) findViewById(R.id.bottomCardView);
        bottomCardView.setVisibility(View.INVISIBLE);
        bottomCardView.setEnabled(false);


        // One Calendar serves all three picker bounds, so the order matters: the minimum and
        // default are read from it before add moves it 28 days ahead for the maximum.
        Calendar currentDate = Calendar.getInstance();

        final SwitchDateTimeDialogFragment mDateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                "Set Pickup Date & Time",
                "OK",
                "Cancel"
        );

        final SimpleDateFormat scheduledDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        // Both formats follow the device's default locale, which affects the month name in the
        // display text.
        final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());


        mDateTimeDialogFragment.startAtCalendarView();
        mDateTimeDialogFragment.set24HoursMode(true);
        // Only year, month and day are passed, so the minimum is midnight at the start of today.
        mDateTimeDialogFragment.setMinimumDateTime(new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).getTime());
        // The default is the current moment to the minute; seconds are dropped.
        mDateTimeDialogFragment.setDefaultDateTime(new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE)).getTime());
        currentDate.add(Calendar.DATE, 28);
        // The maximum is this moment plus 28 days, keeping the current hour and minute.
        mDateTimeDialogFragment.setMaximumDateTime(currentDate.getTime());
        mDateTimeDialogFragment.setHighlightAMPMSelection(false);

        mDateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                Log.e("Selected DateTime", scheduledDateFormat.format(date));
                Log.e("Selected DateTime2", displayDateFormat.format(date));

                // Keeps the compact format for requests and the readable format for the detail
                // title. It also sets pickupMode from its initial 1 to 2 and marks a schedule as
                // chosen.
                scheduledDate = scheduledDateFormat.format(date);
                detailTitleText.setText(displayDateFormat.format(date));
                scheduledDateDisplay = displayDateFormat.format(date);
                pickupMode = 2;
                scheduleSelected = true;
            }

            @Override
            public void onNegativeButtonClick(Date date) {

            }

            @Override
            public void onNeutralButtonClick(Date date) {

            }

        });

        //SetPickupButton
        setPickupButton = (Button) findViewById(R.id.setPickup);

        // Starts disabled and faded; only a successful Distance Matrix reply in fetchEta enables
        // it.
        setPickupButton.setEnabled(false);
        setPickupButton.setAlpha(0.6f);

        setPickupButton.setOnClickListener(new View.OnClickListener() {

            @Override


            public void onClick(View v) {

                // Offline: pressing OK checks the network again. If it is back, the same cash
                // check and order as the online branch run; if it is still offline, the dialog
                // only closes.
                if (!isNetworkConnected())
                {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

                    alertDialog.setMessage("No Internet Connection. Check Your Internet Connection & Try Again.");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();

                            if (isNetworkConnected())
                            {

                                // Cash (id 1) is refused when the geocoded country code is US,
                                // compared case-insensitively. Any other mode, or any other
                                // country, goes on to placeOrder.
                                if (countryCode.equalsIgnoreCase("US") && session.getPaymentModeId().equalsIgnoreCase("1"))
                                {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

                                    alertDialog.setMessage("Oops. Cash Payment Mode Is Not Available In This City Yet. Please Select A Different Payment Mode & Try Again.");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();

                                        }
                                    });


                                    alertDialog.create().show();
                                }

                                else
                                {
                                    placeOrder();

                                }

                            }

                        }
                    });


                    alertDialog.create().show();


                }



                else  {


                    //CASH Check
                    if (countryCode.equalsIgnoreCase("US") && session.getPaymentModeId().equalsIgnoreCase("1"))
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

                        alertDialog.setMessage("Oops. Cash Payment Mode Is Not Available In This City Yet. Please Select A Different Payment Mode & Try Again.");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();

                            }
                        });
                        alertDialog.create().show();

                    }

                    else
                    {
                        placeOrder();

                    }


                }







            }
        });


        //Open CategoryBottomSheet
        catNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The category name and the category image both open the bottom sheet created
                // earlier in onCreate.
                categoryBottomSheetDialog.show(getSupportFragmentManager(), categoryBottomSheetDialog.getTag());


            }
        });

        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                categoryBottomSheetDialog.show(getSupportFragmentManager(), categoryBottomSheetDialog.getTag());


            }
        });

        addressLongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping either pickup label opens the place search, whose result comes back
                // through onActivityResult.
                launchPlacePicker();

            }
        });

        addressShortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                launchPlacePicker();

            }
        });

        // Fetched once per process; later instances reuse the static loader.
        if (imageLoader == null)
            imageLoader = AppController.getInstance(getApplicationContext()).getImageLoader();

        placesApiClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Google location client
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            if (!googleApiClient.isConnected() || !googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }


        }

        // Posts the stored player id with the customer id each time the screen is created.
        updatePlayerId();


    }




    private void showPermissionsDialog()
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Need Permissions");
        // Not cancelable, and the only button leads to app settings, so the dialog can't be closed
        // with back.
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage("This app needs permissions to use it's feature. You can grant them in app settings.");

        alertBuilder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });

        alertBuilder.show();

    }


    // navigating user to app settings
    private void openAppSettings() {
        // Opens this app's details page in system settings, where permissions can be granted by
        // hand.
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        mIntent.setData(uri);
        startActivityForResult(mIntent, 101);
    }

    protected void showPromoCodeDialog() {


        final Dialog promoCodeDialog = new Dialog(this);
        promoCodeDialog.setContentView(R.layout.promo_code_dialog);
        promoCodeDialog.setTitle("Promo Code");

        // A one-element array so the click listener below can write to it while the reference
        // itself stays final.
        final String[] promoCode = {""};

        final EditText promoCodeEdt = (EditText) promoCodeDialog.findViewById(R.id.promoCodeEditText);
        Button okBtn = (Button) promoCodeDialog.findViewById(R.id.okButton);
        Button cancelBtn = (Button) promoCodeDialog.findViewById(R.id.cancelButton);

        //Add Validations
        awesomeValidation.addValidation(HomeActivity.this, R.id.promoCodeEditText, "^(\\w+)$", R.string.emptyerror);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                promoCode[0] = promoCodeEdt.getText().toString();

                //Validate Promo Code

                if (!promoCode[0].equalsIgnoreCase(""))
                    validatePromoCode(promoCode[0], promoCodeDialog);

                else
                    Toast.makeText(HomeActivity.this, "Please Enter A Valid Promo Code Before Proceeding...", Toast.LENGTH_SHORT).show();



            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoCodeDialog.dismiss();
            }
        });

        promoCodeDialog.show();


    }

    protected void showDriverNotesDialog() {


        final Dialog driverNotesDialog = new Dialog(this);
        driverNotesDialog.setContentView(R.layout.driver_notes_layout);
        driverNotesDialog.setTitle("Driver Notes");

        final EditText driverNotesEdt = (EditText) driverNotesDialog.findViewById(R.id.driverNotesEditText);
        Button okBtn = (Button) driverNotesDialog.findViewById(R.id.okButton);
        Button cancelBtn = (Button) driverNotesDialog.findViewById(R.id.cancelButton);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label is the only store of the note: placeOrder sends OrderNote from
                // driverNotesText's text, and Cancel leaves the earlier note in place.
                driverNotesText.setText(driverNotesEdt.getText().toString());

                driverNotesDialog.dismiss();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverNotesDialog.dismiss();
            }
        });

        driverNotesDialog.show();


    }


    /**
     * Posts the code with city, customer and selected category. On success it stores the code and
     * its server id, which placeOrder sends as Promo_Id, and shows a discounted fare range when a
     * drop is selected.
     */
    protected void validatePromoCode(final String promoCode, final Dialog promoCodeDialog)
    {
        progressDialog.setMessage("Please Wait...");
        progressDialog.setTitle("Validating Promo Code");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, promoValidationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed first so the spinner closes whatever the reply holds.
                progressDialog.dismiss();

                try {

                    Log.e("Promo Response", response);

                    JSONObject mainJsonResponse = new JSONObject(response);

                    if (mainJsonResponse.getString("status").equalsIgnoreCase("Success"))
                    {
                        // The code and id are stored before the fare arithmetic, so a fare that
                        // fails to parse still leaves the promo applied in the session and on the
                        // label.
                        session.setPromoCode(promoCode);

                        session.setPromoCodeId(mainJsonResponse.getString("Promo_Id"));

                        promoCodeText.setText(promoCode);

                        String promoType = mainJsonResponse.getString("PromoType");

                        String promoDiscount = mainJsonResponse.getString("promoDiscount");

                        //Flat Discount Type

                        if (promoType.equalsIgnoreCase("1") && dropSelected)
                        {

                            int fareAmountInt = Integer.valueOf(fareAmount);

                            int newFareAmount = fareAmountInt - Integer.valueOf(promoDiscount);

                            fareEstimateText.setText(newFareAmount + " - " + (newFareAmount + ((newFareAmount * 50) / 100)));

                        }

                        //Percentage Discount Type

                        if (promoType.equalsIgnoreCase("2") && dropSelected)
                        {

                            int fareAmountInt = Integer.valueOf(fareAmount);

                            int promoDiscountInt = promoDiscount.isEmpty() ? 0 : Integer.valueOf(promoDiscount);

                            // Integer division rounds down, so a 199 fare at 15 percent takes 29
                            // off rather than 29.85.
                            int discountAmount = ((fareAmountInt * promoDiscountInt) / 100);

                            int newFareAmount = fareAmountInt - discountAmount;

                            fareEstimateText.setText(newFareAmount + " - " + (newFareAmount + ((newFareAmount * 50) / 100)));

                        }


                        Toast.makeText(HomeActivity.this, "Promo Code Added Successfully!", Toast.LENGTH_LONG).show();

                        promoCodeDialog.dismiss();


                    }

                    // The three statuses are checked one after another and independently. Already
                    // Used and Wrong Promo Code only toast and leave the dialog open; any other
                    // status does nothing visible.
                    if (mainJsonResponse.getString("status").equalsIgnoreCase("Already Used"))
                    {
                        Toast.makeText(HomeActivity.this, "You have already availed this promo code!", Toast.LENGTH_LONG).show();
                    }

                    if (mainJsonResponse.getString("status").equalsIgnoreCase("Wrong Promo Code"))
                    {
                        Toast.makeText(HomeActivity.this, "Invalid Promo Code. Please check if there is some spelling mistake...", Toast.LENGTH_SHORT).show();
                    }





                }
                catch (Exception je)
                {
                    // Also reached when the fare or discount isn't a whole number. In that case
                    // the promo is already stored and only the fare label keeps its old text.
                    progressDialog.dismiss();
                    je.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();


                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Read when Volley sends the request, so the city and category are whatever the
                // session holds at that moment.
                params.put("cityName", session.getCity());
                params.put("PromoCode", promoCode);
                params.put("Customer_Id", session.getCustomerId());
                params.put("CarCat_Id", session.getSelectedCategoryId());

                Log.e("promo Params",params.toString());

                return params;
            }
        };

        // 15 s with no retries, so a slow reply fails once, after 15 s, into the network-error
        // toast.
        int socketTimeout = 15000;//15 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    protected void updatePlayerId()
    {
        String url = "https://backend.example/API/restapi/CustomerAPI/UpdatePlayerID";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Log.e("PlayerID Response", response);

                    // Only checks that the reply parses as JSON; nothing in it is used.
                    new JSONObject(response);

                }
                catch (Exception je)
                {
                    je.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();


                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("userId", session.getCustomerId());
                params.put("player_Id", session.getPlayerId());

                Log.e("promo Params",params.toString());

                return params;
            }
        };

        // Three retries with backoff multiplier 1 double the timeout each time: 10, 20, 40 and 80
        // s, so a silent server can hold the request for up to 150 s.
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }


    @Override
    public void onConnected(Bundle bundle) {

        locationRequest = LocationRequest.create();
        // Asks for high-accuracy fixes about once a second. onLocationChanged stops the updates
        // after the first fix that the map can show.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1 * 1000); // 1 second, in milliseconds
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Can we access the user's current location?
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            // With neither location permission granted, it returns without asking for updates, so
            // no fused fix arrives on this connection.
            return;
        }

        // Fixes go to onLocationChanged on this activity.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Starts Play services' own resolution flow when one exists; a failure without a
        // resolution is left alone.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this,9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {
            Log.e("Location Changed", location.toString());

            // Each non-null fix overwrites the session pickup, including fixes that arrive before
            // the map is ready and don't stop the updates.
            session.setPickupLat(String.valueOf(location.getLatitude()));
            session.setPickupLong(String.valueOf(location.getLongitude()));

            pickupLatitude = String.valueOf(location.getLatitude());
            pickupLongitude = String.valueOf(location.getLongitude());

            // Move the camera to the location with a zoom of 17.
            CameraUpdate deviceLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0f);

            // Updates stop after the first non-null reading that the map can show, so this acts
            // as a one-shot locate. The camera move that follows ends in onCameraIdle, which
            // reverse geocodes the point.
            if (googleMap != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

                googleMap.animateCamera(deviceLocation);
            }


        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // With the drawer closed, back ends the whole process instead of finishing this
            // activity.
            System.exit(0);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;

        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // The idle listener is what turns camera stops into pickup lookups.
        googleMap.setOnCameraIdleListener(this);

        googleMap.setOnCameraMoveStartedListener(this);

        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.

        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));

        // Without location permission the style and listeners are still set, but the location
        // layer and its button stay off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(true);

        // Get the button view
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and place it at the bottom right
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // setMargins takes pixels, so the 30 right and 450 bottom margins change in physical
            // size with screen density.
            layoutParams.setMargins(0, 0, 30, 450);

        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home does nothing beyond closing the drawer below.
        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_wallet) {

            startActivity(new Intent(HomeActivity.this, CustomerWalletActivity.class));

        } else if (id == R.id.nav_addPayment) {

            startActivity(new Intent(HomeActivity.this, AddPaymentActivity.class));

        } else if (id == R.id.nav_tellFriend) {

            // Shares plain text through the system chooser, so any app that accepts text can
            // receive it.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Invite friends to join Movano");
            share.putExtra(Intent.EXTRA_TEXT, "play.google.com/store/apps/details?id=com.valdavia.voltasuser");

            startActivity(Intent.createChooser(share, "Share via"));

        } else if (id == R.id.nav_appRate) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example/help.html"));
            startActivity(browserIntent);

        }


        else if (id == R.id.nav_userProfile) {

            startActivity(new Intent(HomeActivity.this, UserProfileActivity.class));
        }


        else if (id == R.id.nav_logout) {

            // Only the login flag is changed, to the string false, before the login screen opens;
            // this activity is left on the back stack.
            session.setLoginStatus("false");

            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
        }

        else if (id == R.id.nav_rides) {

            startActivity(new Intent(HomeActivity.this, MyRidesActivity.class));
        }

        else if (id == R.id.nav_contactUs) {

            showContactDialog();
        }

        // Every item, including those that start another screen, closes the drawer, and returning
        // true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Looks up countryName in the bundled countries list and stores the code of that country's
     * first currency in the session.
     */
    protected void loadCurrencyCode()
    {

        try {
            JSONArray jsonArray = new JSONArray(readCountriesJson());

            // No break: when several entries share the name, the last one's first currency wins.
            // With no match, the session keeps its earlier currency code.
            for (int i=0;i<jsonArray.length();i++)
            {

                if (jsonArray.getJSONObject(i).getString("name").equalsIgnoreCase(countryName))
                {


                    JSONObject currencyObject = jsonArray.getJSONObject(i).getJSONArray("currencies").getJSONObject(0);
                    Log.e("Currency: ", currencyObject.getString("code"));

                    session.setCurrencyCode(currencyObject.getString("code"));

                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    public String readCountriesJson() {


        try {
            // Reads the whole countries.json asset into one buffer sized by available() and
            // decodes it as UTF-8. Returns null when the asset can't be opened or read.
            InputStream is = getApplicationContext().getAssets().open("countries.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            return json;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }



    }

    protected void showContactDialog() {


        final Dialog contactDialog = new Dialog(this);
        contactDialog.setContentView(R.layout.contact_us_dialog);
        contactDialog.setTitle("");

        Button callBtn = (Button) contactDialog.findViewById(R.id.callButton);
        Button emailBtn = (Button) contactDialog.findViewById(R.id.emailButton);

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: +10000000000"));

                // Calls only while CALL_PHONE is granted; otherwise the tap does nothing and shows
                // no prompt.
                if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    startActivity(intent);
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"info@website.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Movano Passenger Enquiry");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // The message/rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent,
                        "Choose an Email client :"));
            }
        });

        contactDialog.show();


    }




    /**
     * Asks the backend for the vehicle categories of a city, stores the whole reply in the field
     * and the session, and on the first load of the process selects the first category with its
     * fares.
     */
    protected void fetchCategories(final String cityName)
    {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/API/restapi/CustomerAPI/GetAllCategoriesNew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Shown on any reply, before parsing, so the card appears even when the reply
                // holds no categories.
                bottomCardView.setVisibility(View.VISIBLE);

                try {

                    Log.e("Category Response", response);

                    JSONObject jsonResponse = new JSONObject(response);

                    if (jsonResponse.has("data")) {

                        JSONArray categoryArray = jsonResponse.getJSONArray("data");

                        categoryJson = response;

                        session.setSelectedCategoryData(response);

                        if (firstCategoryLoad)
                        {

                            // An empty data array throws here, after the reply has already been
                            // stored; the catch then toasts and no default category is set.
                            session.setSelectedCategoryId(categoryArray.getJSONObject(0).getString("cat_id"));
                            session.setSelectedCategoryName(categoryArray.getJSONObject(0).getString("cat_name"));
                            session.setSelectedCategoryImage(categoryArray.getJSONObject(0).getString("cat_image"));
                            session.setBaseFare(categoryArray.getJSONObject(0).getString("Base_Fare"));
                            session.setPerKmFare(categoryArray.getJSONObject(0).getString("Per_Km"));
                            session.setPerMinFare(categoryArray.getJSONObject(0).getString("Per_Minute"));
                            session.setCanOrderLater(categoryArray.getJSONObject(0).getString("CanOrderLater"));

                            catNameText.setText(categoryArray.getJSONObject(0).getString("cat_name"));
                            categoryImage.setImageUrl(categoryArray.getJSONObject(0).getString("cat_image"), imageLoader);
                            bottomCardView.setClickable(true);
                            firstCategoryLoad = false;

                        }

                    }

                    else
                    {

                        // A reply without data clears the image and the stored category data, and
                        // makes the card unclickable.
                        categoryImage.setImageUrl("", imageLoader);
                        bottomCardView.setClickable(false);

                        session.setSelectedCategoryData("");


                    }

                }
                catch (Exception je)
                {
                    je.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();


                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Sends the city passed in, which geocodeLatLng takes from its own reply.
                params.put("cityName", cityName);

                Log.e("Status Params", params.toString());

                return params;
            }
        };

        // 15 s and no retries, the same policy as the promo and ETA requests.
        int socketTimeout = 15000;//15 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the doubles into strings and hands them to geocodeLatLng. The try only covers queuing
     * the request, because the reply is handled later in its own callbacks.
     */
    protected void fetchAddressFromLocation(double latitude, double longitude)
    {

        try {

            geocodeLatLng(String.valueOf(latitude), String.valueOf(longitude));


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Two chained requests: the backend lists available riders for the pickup, city and category,
     * then Distance Matrix times the drive between the pickup and the first rider. The outcome
     * sets the detail title and whether the pickup button is enabled.
     */
    protected void fetchEta() {

        detailTitleText.setText("Loading...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/API/restapi/RiderAPI/ETADispatch", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Log.e("ETA Response", response);


                    JSONObject jsonResponse = new JSONObject(response);


                    String status = jsonResponse.getString("status");

                    // The status must be the string true. Any other value means no service in this
                    // city: the title says so and both the card and the booking button are
                    // disabled.
                    if (status.equalsIgnoreCase("true")) {



                        JSONArray riderArray = jsonResponse.getJSONArray("result");



                        if (riderArray.length() > 0) {

                            // The origin is the pickup and the destination is the first rider as
                            // the backend listed them, so the ETA is the drive time from the
                            // pickup to that rider's reported position.
                            String url = "https://maps.googleapis.com/maps/api/distancematrix/json?units=metric&origins=" + session.getPickupLat() + "," + session.getPickupLong()
                                    + "&destinations=" + riderArray.getJSONObject(0).getString("CurrentLatitude") + "," + riderArray.getJSONObject(0).getString("CurrentLongitude")
                                    + "&key=YOUR_DISTANCE_MATRIX_API_KEY";

                            // No retry policy is set on this request, so Volley's defaults apply.
                            StringRequest distanceRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.e("ETA Response", response);


                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);

                                        // Reads rows[0].elements[0].duration.text. An element
                                        // without a duration, as Distance Matrix returns when no
                                        // route exists, throws JSONException and ends in the
                                        // toast.
                                        etaText = jsonResponse.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration").getString("text");
                                        detailTitleText.setText("ETA: " + etaText);

                                        bottomCardView.setClickable(true);

                                        // Only this path enables ordering. A failed Distance
                                        // Matrix request, or a reply without rows, leaves
                                        // "Loading..." and the previous button state, and toasts.
                                        setPickupButton.setEnabled(true);
                                        setPickupButton.setAlpha(1f);

                                        if (dropSelected)
                                            catEtaText.setText("ETA: " + etaText);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();

                                }
                            });

                            AppController.getInstance(getApplicationContext()).addToRequestQueue(distanceRequest);
                        } else {
                            // No riders: ordering stays disabled and faded, at alpha 0.5 here
                            // against 0.6 at start.
                            detailTitleText.setText("No Driver Available");
                            setPickupButton.setEnabled(false);
                            setPickupButton.setAlpha(0.5f);

                            if (dropSelected)
                                catEtaText.setText("No Driver Available");
                        }


                    } else {
                        detailTitleText.setText("Movano Not Available Here");
                        bottomCardView.setClickable(false);
                        setPickupButton.setEnabled(false);
                        setPickupButton.setAlpha(0.5f);

                        if (dropSelected)
                            catEtaText.setText("Service Not Available");
                    }

                } catch (Exception je) {
                    je.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();


                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // cityName is the field set by the latest geocode reply, and the pickup point is
                // read from the session when the request is sent.
                params.put("cityName", cityName);
                params.put("PickupLatLong", session.getPickupLat() + "," + session.getPickupLong());
                params.put("Category_Id", session.getSelectedCategoryId());

                Log.e("Status Params", params.toString());

                return params;
            }
        };

        int socketTimeout = 15000;//15 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from launchPlacePicker. Cancelled or failed searches return another
        // result code and are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Place place = PlaceAutocomplete.getPlace(this, data);
            Log.e("Places Auto", place.toString());
            // The place's full address text is passed on, and applyPickupAddress splits it on
            // hyphens.
            applyPickupAddress(place.getLatLng().latitude, place.getLatLng().longitude, place.getAddress().toString());
        }
    }

    protected void launchPlacePicker()
    {

        try {
            // Suggestions are limited to establishments in the country from the last geocode
            // reply.
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry(countryCode)
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
                    .build();



            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(
                            PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(this);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Any failure while building the intent, such as Play services being missing or out of
            // date, is only logged and no search opens.
            Log.e("HomeActivity", e.getStackTrace().toString());
        }




    }

    protected void applyPickupAddress(double latitude, double longitude, String pickupAddress)
    {
        // Splits on every hyphen but keeps only the first two parts, spaces included: North Gate -
        // Main Road - East gives the long label North Gate with a trailing space and the short
        // label Main Road with a leading space; the third part is dropped.
        String[] addressParts = pickupAddress.split("-");
        String longAddress = addressParts[0];
        String shortAddress = addressParts.length > 1 ? addressParts[1] : "";



        addressLongText.setText(longAddress);
        addressShortText.setText(shortAddress);

        // Center the camera on the picked location
        LatLng mCenterLatLong = new LatLng(latitude, longitude);

        CameraPosition mCameraPosition = new CameraPosition.Builder().target(mCenterLatLong)
                .zoom(17f).bearing(90f).tilt(30f)
                .build();

        // Needs googleMap to be set by onMapReady.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));


        // When no drop is selected, the camera move above ends in onCameraIdle, and that geocode
        // reply later replaces these labels and session values with the geocoded ones.
        session.setPickupLat(String.valueOf(latitude));
        session.setPickupLong(String.valueOf(longitude));
        session.setPickupName(longAddress);
        session.setPickupDetails(shortAddress);

    }

    @Override
    public void onCameraIdle()
    {

        // Runs after every camera stop, including moves this class starts with animateCamera. With
        // no drop selected, each stop starts a geocode and, through it, a category and ETA fetch.
        Log.e("Location Idle", googleMap.getCameraPosition().toString());

        if (!dropSelected)
            fetchAddressFromLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
    }



    /**
     * Reverse geocodes a point with the Geocoding API. The reply fills the pickup labels, the city
     * and country, the currency, the categories and the ETA, in that order.
     */
    protected void geocodeLatLng(final String lat, final String lng) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + lat + "," + lng + "&key=YOUR_GEOCODING_API_KEY";

        StringRequest geocodeRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    JSONArray results = json.getJSONArray("results");

                    // results[0] must have at least three address components. With fewer, or with
                    // empty results (as a quota error gives), getJSONObject throws and the catch
                    // toasts. The labels, city, categories and ETA then all stay as they were.
                    String shortAddress = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(0).getString("short_name");
                    String longAddress = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(1).getString("short_name")
                            + ", " + json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components").getJSONObject(2).getString("short_name");

                    // The names are crossed over: the first component goes to the long label and
                    // the next two, joined, to the short label. Components 12, Main St and
                    // Springfield show 12 above Main St, Springfield.
                    addressLongText.setText(shortAddress);
                    addressShortText.setText(longAddress);



                    topCardView.setVisibility(View.VISIBLE);


                    // Scans every component of every result, matching only the first entry of each
                    // types array. A later match overwrites an earlier one, so the last country
                    // and locality found win.
                    for (int i = 0; i < results.length(); i++) {
                        JSONArray addressComponents = results.getJSONObject(i).getJSONArray("address_components");

                        for (int j = 0; j < addressComponents.length(); j++) {


                            if (addressComponents.getJSONObject(j).getJSONArray("types").get(0).toString().equalsIgnoreCase("country")) {

                                countryCode = addressComponents.getJSONObject(j).getString("short_name");
                                countryName = addressComponents.getJSONObject(j).getString("long_name");

                            }

                            if (addressComponents.getJSONObject(j).getJSONArray("types").get(0).toString().equalsIgnoreCase("locality")) {

                                cityName = addressComponents.getJSONObject(j).getString("long_name");

                            }

                        }
                    }

                    // Stored after the scan, so a reply without a locality saves the previous
                    // cityName again.
                    session.setCity(cityName);
                    session.setCountry(countryCode);
                    session.setCountryName(countryName);

                    //Set Currency Code
                    loadCurrencyCode();


                    //Fetch Categories, ETA on City Basis
                    fetchCategories(cityName);


                    // The pickup is stored after the category request is queued but before
                    // fetchEta, whose parameters read it from the session.
                    session.setPickupLat(lat);
                    session.setPickupLong(lng);
                    session.setPickupName(shortAddress);
                    session.setPickupDetails(longAddress);

                    fetchEta();


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();

            }
        });

        AppController.getInstance(getApplicationContext()).addToRequestQueue(geocodeRequest);

    }


    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, so returning from the location settings checks again.
        checkLocationServices();

    }

    @Override
    protected void onDestroy() {
        // Updates still on when the screen goes before a first fix are stopped with the client.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    private void checkLocationServices() {

        if (!LocationUtils.isLocationEnabled(getApplicationContext()))
        {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

            alertDialog.setMessage("Your Location Isn't Turned On. Please Turn On Your Location To Continue.");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // The settings screen opens only when the allowed-providers setting is empty;
                    // otherwise OK just closes the dialog.
                    if(Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equals("")) {
                        // open the location settings
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }
            });


            alertDialog.create().show();

        }


    }

    /**
     * Posts an immediate order built from the session and the driver-note label. On success it
     * clears the drop and opens the finding-driver screen with the new order id.
     */
    protected void placeOrder()
    {


        progressDialog.setMessage("Please Wait...");
        progressDialog.setTitle("Ordering a car for you....");
        // Not cancelable, so the user can't dismiss the spinner while the order is in flight.
        progressDialog.setCancelable(false);
        progressDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, orderPlacedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {

                    Log.e("order Response", response);

                    JSONObject mainObject = new JSONObject(response);


                    // Only the string true counts as success; the order id comes from
                    // result.OrderId.
                    if(mainObject.getString("status").equalsIgnoreCase("true"))
                    {

                        String orderId = mainObject.getJSONObject("result").getString("OrderId");


                        // Runs the remove-drop handler, which resets the drop session, labels, map
                        // and gestures, so returning from the next screen starts without a drop.
                        removeDropView.callOnClick();


                        Intent findingDriverIntent = new Intent(HomeActivity.this,findingDriverActivity.class);
                        findingDriverIntent.putExtra("OrderID",orderId);
                        startActivity(findingDriverIntent);



                    }

                    // Blocked only toasts; any status other than true or Blocked closes the
                    // spinner and does nothing more.
                    if (mainObject.getString("status").equalsIgnoreCase("Blocked"))

                    {
                        Toast.makeText(HomeActivity.this, "Your Wallet Balance Is Less Than 20, Please Topup Your Wallet OR Contact our helpline...", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception je) {

                    je.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Internal Server Occured, Request Timed out...", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();

                error.printStackTrace();
                Toast.makeText(HomeActivity.this, "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                //PaymentModeId (1 - Cash, 2 - Wallet, 3 - Card), orderType (order now - 1)

                params.put("CustomerID", session.getCustomerId());
                // Name and details are joined with a dash; latitude and longitude are joined with
                // a comma.
                params.put("PickupLocationName", session.getPickupName() + " - " + session.getPickupDetails());
                params.put("PickupLatLong", session.getPickupLat() + "," + session.getPickupLong());
                params.put("DropLocationName", session.getDropoffName() + " - " + session.getDropoffDetails());
                params.put("DropLatLong", session.getDropoffLat() + "," + session.getDropoffLong());
                params.put("OrderNote", driverNotesText.getText().toString());
                params.put("PaymentModeId", session.getPaymentModeId());
                params.put("orderType", "1");
                params.put("Promo_Id", session.getPromoCodeId());
                params.put("cityName", session.getCity());
                params.put("CategoryId", session.getSelectedCategoryId());

                Log.e("promo Params",params.toString());

                return params;
            }
        };

        int socketTimeout = 20000;//20 seconds
        // One attempt only: a timed-out order may already have reached the server, and sending it
        // again would place a second order.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Shows a blocking dialog while offline. Each OK either geocodes the last device fix, if a
     * network now exists, or shows the same dialog again.
     */
    private void checkNetworkAndLocate() {

        if (!isNetworkConnected())
        {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

            alertDialog.setMessage("No Internet Connection. Check Your Internet Connection & Try Again.");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();



                    if (isNetworkConnected())
                        geocodeLatLng(pickupLatitude, pickupLongitude);
                    else
                        checkNetworkAndLocate();

                }
            });


            alertDialog.create().show();


        }


    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Looks only at the active network; getActiveNetworkInfo returns null when there is none.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Registered in onMapReady but empty; all camera handling happens in onCameraIdle.
     */
    @Override
    public void onCameraMoveStarted(int i) {

    }

}
