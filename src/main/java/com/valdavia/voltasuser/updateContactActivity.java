/*
 * Lets a customer enter a new phone number, with the country dial code pre-filled from the device
 * location. At start it asks the user to turn location on, reads the last known fix and starts a
 * Google API client that requests high-accuracy updates. A fix from either path goes to
 * reverseGeocode, which looks up the country through the Geocoding web service and sets the flag,
 * length limit, hint and dial code. The country picker sets the same fields by hand. Submit checks
 * that the field is not empty, joins dial code and number as digits only, and posts them with the
 * customer id; a "true" status opens the SMS verification screen with the returned code.
 */
package com.valdavia.voltasuser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.LocationUtils;
import com.valdavia.voltasuser.support.PrefManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class updateContactActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    ImageView countryFlagView;
    TextView countryCodeView;
    CountryPicker countryPicker;
    Button submitButton;
    ProgressDialog progressDialog;
    EditText phoneEditText;
    /**
     * Both the country picker and reverseGeocode write countryName, so whichever runs last decides
     * it. dialCode is set only by reverseGeocode.
     */
    String pendingValue = "", dialCode = "", pendingCode = "", phoneHint = "", countryName = "", countryIsoCode = "";
    /**
     * Stays 0 until a country is chosen, and no length filter is applied before then.
     */
    int maxPhoneLength = 0;
    PrefManager session;
    /**
     * Filled only by the last-known-location callback.
     */
    String latitude = "", longitude = "";
    /**
     * Endpoint that receives the new number as a form POST.
     */
    public final String updateUrl = "https://rideon.example/API/restapi/CustomerAPI/UpdateCustomerContact";
    private AwesomeValidation awesomeValidation;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_update_contact);
        setTitle("Update Contact Details");
        // Shows a dialog only when location is off. It does not block the rest of onCreate.
        showLocationDialog();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Only the last fix needs the permission; the rest of the screen is set up without it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Registering with the activity ties the callback to this screen's lifecycle, and it
            // runs on the main thread, so touching fields and views here is allowed.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Last known location may be null.
                    if (location != null) {
                        Log.e("Location Changed", location.toString());
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                        // This geocode can run as well as the one from onLocationChanged. When
                        // both responses arrive, the later one overwrites the country fields.
                        reverseGeocode(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    }
                }
            });
        }
        session = new PrefManager(updateContactActivity.this);
        phoneEditText = (EditText) findViewById(R.id.contactNoEditText);
        submitButton = (Button) findViewById(R.id.loginButton);
        countryFlagView = (ImageView) findViewById(R.id.countryFlag);
        // countryPicker is assigned further down in onCreate. Clicks can only arrive after
        // onCreate returns, so it is set by then.
        countryFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.showDialog(getSupportFragmentManager());
            }
        });

        countryCodeView = (TextView) findViewById(R.id.countryCode);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.showDialog(getSupportFragmentManager());
            }
        });

        // Manual choice: sets flag and dial code text from the library's Country and resets the
        // length limit and hint for that country.
        countryPicker = new CountryPicker.Builder().with(this).listener(new OnCountryPickerListener() {
            @Override
            public void onSelectCountry(Country country) {
                countryFlagView.setImageResource(country.getFlag());
                countryCodeView.setText(country.getDialCode());
                countryName = country.getName();
                // The default here is 11, while reverseGeocode uses 10. For example, choosing
                // Singapore gives 8 and "1234 5678", and a country not listed below keeps 11 and
                // "Mobile No.".
                maxPhoneLength = 11;
                phoneHint = "Mobile No.";
                // Names must match the picker library's country names, ignoring case. The checks
                // are separate ifs, but at most one can match a given name.
                if(countryName.equalsIgnoreCase("United Arab Emirates")) {
                    maxPhoneLength = 9;
                    phoneHint = "12 3456 789";
                }
                if(countryName.equalsIgnoreCase("Singapore")) {
                    maxPhoneLength = 8;
                    phoneHint = "1234 5678";
                }
                if(countryName.equalsIgnoreCase("United States")) {
                    maxPhoneLength = 10;
                    phoneHint = "123 456 7890";
                }
                if(countryName.equalsIgnoreCase("United Kingdom")) {
                    maxPhoneLength = 10;
                    phoneHint = "1234 567890";
                }
                if(countryName.equalsIgnoreCase("Pakistan")) {
                    maxPhoneLength = 10;
                    phoneHint = "123 4567890";
                }
                if(countryName.equalsIgnoreCase("France")) {
                    maxPhoneLength = 9;
                    phoneHint = "123 45 67 89";
                }
                if(countryName.equalsIgnoreCase("Italy")) {
                    maxPhoneLength = 10;
                    phoneHint = "123 4567890";
                }
                if(countryName.equalsIgnoreCase("Germany")) {
                    maxPhoneLength = 10;
                    phoneHint = "123 4567890";
                }
                if(countryName.equalsIgnoreCase("Russia")) {
                    maxPhoneLength = 9;
                    phoneHint = "911 123456";
                }
                if(countryName.equalsIgnoreCase("Saudi Arabia")) {
                    maxPhoneLength = 9;
                    phoneHint = "12 345 6789";
                }
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxPhoneLength);
                // setFilters replaces the whole filter array, so this length filter is the only
                // one left on the field.
                phoneEditText.setFilters(filterArray);
                phoneEditText.setHint(phoneHint);
            }
        }).build();

        progressDialog = new ProgressDialog(updateContactActivity.this);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern rejects only an empty or all-whitespace field. Length and digits are not
        // checked here.
        awesomeValidation.addValidation(this, R.id.contactNoEditText, "^(?!\\s*$).+", R.string.emptyerror);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awesomeValidation.validate()) {
                    // \D strips every non-digit, including the "+" of the dial code. For example,
                    // "+44" and "1234 567890" give "441234567890".
                    final String phone = (countryCodeView.getText().toString() + phoneEditText.getText().toString()).replaceAll("\\D", "");
                    // Checks connectivity only at the moment of submit; a later failure goes to
                    // the error listener.
                    if(isNetworkAvailable()) {
                        progressDialog.setMessage("Verifying your new contact no., Please Wait...");
                        progressDialog.setTitle("Update Contact No.");
                        progressDialog.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, updateUrl,
                                new Response.Listener<String>()
                                {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // The dialog is dismissed before parsing, so it closes
                                            // even when the response is bad.
                                            progressDialog.dismiss();
                                            JSONObject jsonObject = new JSONObject(response);
                                            // status is compared as text. Any value other than
                                            // "true" closes the dialog with no message.
                                            if(jsonObject.getString("status").equalsIgnoreCase("true")) {
                                                Toast.makeText(updateContactActivity.this, "A Verification Code Have Been Sent To You Via SMS. Please Enter that verification code to proceed.", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(updateContactActivity.this, UpdateContactSMSVerificationActivity.class);
                                                // The expected code and the normalized number are
                                                // passed on, so the next screen can compare the SMS
                                                // code and knows which number to save.
                                                intent.putExtra("verificationCode", jsonObject.getString("verificationCode"));
                                                intent.putExtra("newContactNo", phone);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Catches JSON errors and any other exception from
                                            // handling the response, and shows one generic
                                            // message.
                                            Toast.makeText(getApplicationContext(), "An Unexpected Error Occurred...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection & Try Again...", Toast.LENGTH_SHORT).show();
                                        error.printStackTrace();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("CustomerNewContact", phone);
                                // The customer id comes from the stored session.
                                params.put("customer_Id", session.getCustomerId());
                                Log.e("params: ", "" + params.toString());
                                return params;
                            }
                        };
                        // timeout 10s, 1 retry, backoff multiplier 1
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                10000,
                                1,
                                1.0f));
                        // With that policy the retry gets 10000 + 10000 × 1 = 20000 ms, so the
                        // error listener can fire up to about 30 s after submit. The queue is
                        // shared through the AppController singleton.
                        AppController.getInstance(updateContactActivity.this).addToRequestQueue(stringRequest);

                    } else {
                        // Offline case: the dialog only informs the user, and nothing is sent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(updateContactActivity.this);
                        builder.setMessage("No Internet Connection. Check Your Internet Connection & Try Again.");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        // When Play services is unavailable, googleApiClient stays null; only the
        // last-known-location path can set the country, and onDestroy skips the cleanup.
        int googlePlayServiceCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(updateContactActivity.this);

        if(googlePlayServiceCheck == ConnectionResult.SUCCESS) {
            //Init Google Client
            googleApiClient = new GoogleApiClient.Builder(updateContactActivity.this).addApi(LocationServices.API).addConnectionCallbacks(updateContactActivity.this).addOnConnectionFailedListener(updateContactActivity.this).build();

            //Connect Google Api Client
            if (!googleApiClient.isConnected() || !googleApiClient.isConnecting()) {
                // Connecting is asynchronous; the result arrives later in onConnected or
                // onConnectionFailed.
                googleApiClient.connect();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Updates still on when the screen goes before a first fix are stopped with the client.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            // Updates are removed before disconnecting, because removal goes through the client.
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle savedInstanceState) {
        // Asks for a fix every second at high accuracy. Only the first fix is used, because
        // onLocationChanged removes the updates.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // This class never requests the permission itself. Without it no updates are requested,
        // and only the picker can set the country.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, updateContactActivity.this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if(connectionResult.hasResolution()) {
            try {
                // Opens Play services' own screen for resolving the failure, with request code
                // 9000. A failure that has no resolution is ignored.
                connectionResult.startResolutionForResult(updateContactActivity.this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("Loc", location.toString());
        // Unlike the last-known-location path, this does not store latitude or longitude.
        reverseGeocode(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        // Removing the updates here makes this a one-shot fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, updateContactActivity.this);
    }

    private void showLocationDialog() {
        // The dialog appears only when LocationUtils reports location as off.
        if (!LocationUtils.isLocationEnabled(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(updateContactActivity.this);
            builder.setMessage("Your Location Isn't Turned On. Please Turn On Your Location To Continue.");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        // The settings screen opens only when the allowed-providers setting is
                        // empty. Otherwise OK just closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                            if (Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equals("")) {
                                // No location provider enabled
                                Intent gpsOptionsIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(gpsOptionsIntent);
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected; no active
        // network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Looks up the country for a coordinate pair, then updates the flag, length limit, hint and
     * dial code the same way the picker does, so the form is pre-filled without user input.
     */
    protected void reverseGeocode(String latitude, String longitude) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&key=YOUR_GEOCODING_API_KEY";
        StringRequest geocodeRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("geocode Response", response);
                        try {
                            JSONObject resObj = new JSONObject(response);
                            JSONArray resArray = resObj.getJSONArray("results");
                            // Scans every result and every component. Each country component it
                            // meets overwrites the ISO code and name, so the last one found wins.
                            for(int r = 0; r < resArray.length(); r++) {
                                JSONArray addressComponents = resArray.getJSONObject(r).getJSONArray("address_components");
                                for(int a = 0; a < addressComponents.length(); a++) {
                                    // Only the first type of each component is checked: types
                                    // ["country","political"] match, but ["political","country"]
                                    // would not.
                                    String compType = addressComponents.getJSONObject(a).getJSONArray("types").get(0).toString();
                                    if(compType.equalsIgnoreCase("country")) {
                                        countryIsoCode = addressComponents.getJSONObject(a).getString("short_name");
                                        countryName = addressComponents.getJSONObject(a).getString("long_name");
                                    }
                                }
                            }
                            AssetManager assetManager = getAssets();
                            InputStream istr;
                            Drawable d;
                            try {
                                // The flag file name is the lower-cased ISO code; for example,
                                // "GB" gives "flags/gb.png".
                                istr = assetManager.open("flags/" + countryIsoCode.toLowerCase() + ".png");
                                d = Drawable.createFromStream(istr, null);
                                istr.close();
                                countryFlagView.setImageDrawable(d);
                            }
                            catch (IOException e) {
                                // no flag for this country: the length, hint and dial code still follow
                                e.printStackTrace();
                            }

                            phoneHint = "Mobile No.";
                            // The default here is 10. The country checks below mirror the picker's
                            // list.
                            maxPhoneLength = 10;

                            if(countryName.equalsIgnoreCase("United Arab Emirates")) {
                                maxPhoneLength = 9;
                                phoneHint = "12 3456 789";
                            }
                            if(countryName.equalsIgnoreCase("Singapore")) {
                                maxPhoneLength = 8;
                                phoneHint = "1234 5678";
                            }
                            if(countryName.equalsIgnoreCase("United States")) {
                                maxPhoneLength = 10;
                                phoneHint = "123 456 7890";
                            }
                            if(countryName.equalsIgnoreCase("United Kingdom")) {
                                maxPhoneLength = 10;
                                phoneHint = "1234 567890";
                            }
                            if(countryName.equalsIgnoreCase("Pakistan")) {
                                maxPhoneLength = 10;
                                phoneHint = "123 4567890";
                            }
                            if(countryName.equalsIgnoreCase("France")) {
                                maxPhoneLength = 9;
                                phoneHint = "123 45 67 89";
                            }
                            if(countryName.equalsIgnoreCase("Italy")) {
                                maxPhoneLength = 10;
                                phoneHint = "123 4567890";
                            }
                            if(countryName.equalsIgnoreCase("Germany")) {
                                maxPhoneLength = 10;
                                phoneHint = "123 4567890";
                            }
                            if(countryName.equalsIgnoreCase("Russia")) {
                                maxPhoneLength = 9;
                                phoneHint = "911 123456";
                            }
                            if(countryName.equalsIgnoreCase("Saudi Arabia")) {
                                maxPhoneLength = 9;
                                phoneHint = "12 345 6789";
                            }
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(maxPhoneLength);
                            phoneEditText.setFilters(filterArray);
                            phoneEditText.setHint(phoneHint);
                            try {
                                // loadCountryCodesJson returns null when the asset cannot be read.
                                JSONArray jsonArray = new JSONArray(loadCountryCodesJson());
                                for(int countryCodeIndex = 0; countryCodeIndex < jsonArray.length(); countryCodeIndex++) {
                                    // Matches the geocoder's long country name against the asset's
                                    // "name", ignoring case. The last matching entry wins.
                                    if(jsonArray.getJSONObject(countryCodeIndex).getString("name").equalsIgnoreCase(countryName)) {
                                        countryCodeView.setText(jsonArray.getJSONObject(countryCodeIndex).getString("dial_code"));
                                        // Sets both the view and dialCode. A later picker choice
                                        // overwrites the view but not dialCode.
                                        dialCode = jsonArray.getJSONObject(countryCodeIndex).getString("dial_code");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Geocoding errors are ignored, and the country fields keep their previous values.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Uses the application context to get the shared request queue.
        AppController.getInstance(getApplicationContext()).addToRequestQueue(geocodeRequest);
    }

    /**
     * Reads the whole country code asset into one UTF-8 string. The buffer is sized from
     * available() and filled by a single read. On IOException it prints the error and returns
     * null.
     */
    public String loadCountryCodesJson() {
        String json = null;
        try {
            InputStream is = getApplicationContext().getAssets().open("countryCodes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
