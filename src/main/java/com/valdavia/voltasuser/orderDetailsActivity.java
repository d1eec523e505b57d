/*
 * Shows the booking summary for a chosen car category and sends the booking to the server.
 * onCreate reads the map image URL, category and ETA from the launching intent, resets the
 * session's payment mode and promo, and wires the views: the payment sheet, the driver notes
 * dialog, the promo dialog and the drop-location screen. The payment mode, promo id, pickup,
 * drop-off, city and category are shared through PrefManager session fields; the driver note lives
 * only in driverNotesView's text. placeOrder reads all of these back when it builds the POST body
 * and, on success, hands the new order id and a map image URL to findingDriverActivity. Each
 * server call is a Volley StringRequest whose progress dialog is shown before queueing and
 * dismissed in both listeners.
 */
package com.valdavia.voltasuser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class orderDetailsActivity extends AppCompatActivity {

    LinearLayout driverNotesLayout;
    private AwesomeValidation validator;

    Button orderButton;

    /**
     * All three endpoints receive form-encoded POST parameters from the request's getParams and
     * answer with a JSON object whose "status" string chooses the branch taken.
     */
    public final String promoUrl = "https://api.example/API/restapi/CustomerAPI/Promovalidation";
    public final String orderUrl = "https://api.example/API/restapi/CustomerAPI/Orderplacedbycustomer";
    public final String cardCheckUrl = "https://api.example/API/restapi/CustomerAPI/CheckCustomerCard";

    public static NetworkImageView staticMapView;

    /**
     * fareAmount is the base that validatePromo parses with Integer.valueOf and discounts. It is
     * not assigned in this class, so it must hold whole-number text by the time a promo is
     * accepted.
     */
    public static String staticImageUrl = "", fareAmount = "";

    String categoryName = "";

    BottomSheetDialog paymentSheet;
    TextView driverNotesView, promoCodeView, pickupNameView, pickupDetailsView, dropNameView, dropDetailsView, paymentModeView;

    TextView etaView, fareEstimateView;
    ImageView paymentModeImage;

    /**
     * Chooses which map URL placeOrder forwards: true passes on the URL received in the intent,
     * false builds a fresh one from the session's pickup coordinates. It is static and is not set
     * in this class.
     */
    public static boolean useSavedMapUrl;
    AlertDialog.Builder dialogBuilder;

    PrefManager session;
    ProgressDialog progressDialog;
    String etaValue = "";
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Intent intent = getIntent();
        session = new PrefManager(this);
        // If any of these extras is absent, getStringExtra returns null, and the string
        // concatenations below show it as the text "null", e.g. "Book null" or "ETA: null".
        staticImageUrl = intent.getStringExtra("staticImageURL");
        categoryName = intent.getStringExtra("categoryName");
        etaValue = intent.getStringExtra("ETAValue");
        setTitle("Book " + categoryName);
        validator = new AwesomeValidation(ValidationStyle.BASIC);

        paymentModeImage = (ImageView) findViewById(R.id.paymentModeImageView);
        orderButton = (Button) findViewById(R.id.orderCar);

        // The payment mode is reset to Cash (id 1) and the promo id to none ("0") each time the
        // screen is created, so a choice made in an earlier booking does not carry over.
        session.setPaymentMode("Cash");
        session.setPaymentModeId("1");
        session.setPromoCodeId("0");

        // The sheet is built once and reused on every open. Its three rows are the only places in
        // this class that change the payment mode after the reset above.
        paymentSheet = new BottomSheetDialog(orderDetailsActivity.this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.payment_modes, null);
        paymentSheet.setContentView(sheetView);

        LinearLayout cashOption = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_cash);
        LinearLayout walletOption = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_wallet);
        LinearLayout cardOption = (LinearLayout) sheetView.findViewById(R.id.fragment_history_bottom_sheet_card);

        TextView walletBalanceView = (TextView) sheetView.findViewById(R.id.WalletBalance);
        // The balance label is filled once from the session, when the sheet is built, so it does
        // not change while this screen stays open.
        walletBalanceView.setText(session.getCurrencyCode() + " " + session.getWalletBalance());
        // Each row sets the mode name, its id and the icon together, so the session value that
        // placeOrder sends as PaymentModeId always matches the visible label: Cash is 1, Wallet 2,
        // Credit Card 3.
        cashOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setPaymentMode("Cash");
                session.setPaymentModeId("1");
                paymentModeImage.setImageResource(R.drawable.cashmultiple);
                paymentModeView.setText("Cash");
                paymentSheet.dismiss();
            }
        });
        walletOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setPaymentMode("Wallet");
                session.setPaymentModeId("2");
                paymentModeImage.setImageResource(R.drawable.wallet);
                paymentModeView.setText("Wallet");
                paymentSheet.dismiss();
            }
        });
        // Credit Card is selected only after the server confirms a card on file for this customer;
        // until then the previous mode stays in the session and on screen.
        cardOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setMessage("Please Wait...");
                progressDialog.setTitle("Checking Credit Card...");
                progressDialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, cardCheckUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject obj = new JSONObject(response);

                            String result = obj.getString("status");
                            // Case is ignored, so "success" also selects the card. Any other
                            // status closes the sheet and keeps the old mode. A body that is not
                            // JSON, or lacks "status", ends in the catch, which only logs, leaving
                            // the sheet open.
                            if(result.equalsIgnoreCase("SUCCESS"))
                            {
                                session.setPaymentMode("Credit Card");
                                session.setPaymentModeId("3");
                                paymentModeImage.setImageResource(R.drawable.creditcard);
                                paymentModeView.setText("Credit Card");
                                paymentSheet.dismiss();
                            }
                            else
                            {
                                paymentSheet.dismiss();
                                Toast.makeText(orderDetailsActivity.this, "No Credit Card Found In Your Account, Please Add A Credit Card First...", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception exp) {
                            exp.printStackTrace();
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

                        params.put("Customer_Id", session.getCustomerId());

                        Log.e("params: ",""+params.toString());
                        return params;
                    }
                };
                // A 10 s timeout with one retry; with a backoff multiplier of 1.0 Volley adds the
                // current timeout to itself, so the retry waits 20 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                AppController.getInstance(orderDetailsActivity.this).addToRequestQueue(stringRequest);
            }
        });
        dialogBuilder= new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        staticMapView = (NetworkImageView) findViewById(R.id.staticMapView);
        // The map image is fetched through HomeActivity's shared imageLoader from the URL that
        // arrived in the intent.
        staticMapView.setImageUrl(staticImageUrl, HomeActivity.imageLoader);

        pickupNameView = (TextView) findViewById(R.id.pickupLocationName);
        pickupDetailsView = (TextView) findViewById(R.id.pickupLocationDetails);

        dropNameView = (TextView) findViewById(R.id.dropLocationName);
        dropDetailsView = (TextView) findViewById(R.id.dropLocationDetails);
        paymentModeView = (TextView) findViewById(R.id.paymentMode);
        etaView = (TextView) findViewById(R.id.orderETA);
        fareEstimateView = (TextView) findViewById(R.id.fareEstimate);
        promoCodeView = (TextView) findViewById(R.id.promoCode);
        driverNotesView = (TextView) findViewById(R.id.driverNotes);

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder();
            }
        });
        driverNotesLayout = (LinearLayout) findViewById(R.id.driverNotesLayout);
        driverNotesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDriverNotesDialog();
            }
        });
        etaView.setText("ETA: " + etaValue);
        // Pickup name and details are read from the session once, when the screen is created.
        pickupNameView.setText(session.getPickupName());
        pickupDetailsView.setText(session.getPickupDetails());

        paymentModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentSheet.show();
            }
        });
        paymentModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentSheet.show();
            }
        });
        promoCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromoDialog();
            }
        });
        dropNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both drop views open DropLocationActivity. placeOrder later reads the drop-off
                // name, details and coordinates from the session, not from these views.
                Intent intent = new Intent(orderDetailsActivity.this, DropLocationActivity.class);
                startActivity(intent);
            }
        });
        dropDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(orderDetailsActivity.this, DropLocationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new dialog on each call. OK copies the typed text into driverNotesView, the only
     * store of the note, which placeOrder sends as OrderNote; confirming an empty field clears the
     * note. Cancel leaves the earlier note as it was.
     */
    protected void showDriverNotesDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.driver_notes_layout);
        dialog.setTitle("Driver Notes");

        final EditText driverNotesEditText = (EditText) dialog.findViewById(R.id.driverNotesEditText);
        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderDetailsActivity.this.driverNotesView.setText(driverNotesEditText.getText().toString());
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds a new dialog on each call. OK passes a non-empty code, together with the dialog, to
     * validatePromo, which closes the dialog only on a "Success" status, so after a rejection the
     * user can correct the code and try again.
     */
    protected void showPromoDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.promo_code_dialog);
        dialog.setTitle("Promo Code");

        // A one-element array lets the anonymous click listener assign the code, which a plain
        // captured local would not allow.
        final String[] promoCode = {""};

        final EditText promoCodeEditText = (EditText) dialog.findViewById(R.id.promoCodeEditText);
        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

        validator.addValidation(this, R.id.promoCodeEditText, "^(\\w+)$", R.string.emptyerror);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoCode[0] = promoCodeEditText.getText().toString();
                // Only the exact empty string is refused; a code made of spaces is sent to the
                // server as typed.
                if(!promoCode[0].equalsIgnoreCase(""))
                validatePromo(promoCode[0], dialog);
                else
                    Toast.makeText(orderDetailsActivity.this, "Please Enter A Valid Promo Code Before Proceeding...", Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    /**
     * Posts the booking, built from the session, the driver note, the chosen payment mode and the
     * accepted promo, and on a "true" status starts findingDriverActivity with the returned
     * OrderId and a map image URL. The progress dialog stays up until one of the two listeners
     * runs.
     */
    protected void  placeOrder()
    {

        progressDialog.setMessage("Please Wait...");
        progressDialog.setTitle("Ordering a car for you....");

        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, orderUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    Log.e("order Response", response);
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("status");

                    // The status is compared as a string, and case is ignored. Any other status
                    // means no order was placed, and says so.
                    if (result.equalsIgnoreCase("true")) {
                        // A success body without "result" or "OrderId" throws JSONException, which
                        // the catch turns into the error toast, so no new screen starts.
                        JSONObject resultObj = obj.getJSONObject("result");

                        String orderId = resultObj.getString("OrderId");

                        Intent intent = new Intent(orderDetailsActivity.this,findingDriverActivity.class);
                        // Both branches put the same OrderID; only the map URL they pass differs.
                        if(useSavedMapUrl)
                        {
                            intent.putExtra("OrderID", orderId);
                            intent.putExtra("staticImageURL", staticImageUrl);
                        }
                        else
                        {
                            intent.putExtra("OrderID", orderId);
                            // The built URL asks for a road map at zoom 17, centred on the
                            // session's pickup latitude and longitude, with a marker image at that
                            // point.
                            intent.putExtra("staticImageURL", "https://maps.googleapis.com/maps/api/staticmap?&zoom=17&size=1920x1080&scale=2&maptype=roadmap&markers=icon:http://api.example/images/bluemarker.png|"+session.getPickupLat()+","+session.getPickupLong()+"&key=YOUR_API_KEY");
                        }
                        startActivity(intent);

                    } else {
                        Toast.makeText(orderDetailsActivity.this, "Unknown Error Occured! Please Try Again...", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception exp) {
                    // A body that fails to parse gets the same message as a non-true status.
                    exp.printStackTrace();
                    Toast.makeText(orderDetailsActivity.this, "Unknown Error Occured! Please Try Again...", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(orderDetailsActivity.this, "Unknown Error Occured! Please Try Again...", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("CustomerID", session.getCustomerId());
                // Names are sent as "name - details" and positions as "lat,long", e.g. a pickup at
                // 12.97 and 77.59 becomes "12.97,77.59".
                params.put("PickupLocationName", session.getPickupName()+" - "+session.getPickupDetails());
                params.put("PickupLatLong", session.getPickupLat()+","+session.getPickupLong());
                params.put("DropLocationName", session.getDropoffName()+" - "+session.getDropoffDetails());
                params.put("DropLatLong", session.getDropoffLat()+","+session.getDropoffLong());
                // The note is whatever driverNotesView shows when the request body is built.
                params.put("OrderNote", driverNotesView.getText().toString());
                params.put("PaymentModeId", session.getPaymentModeId());
                params.put("orderType", "1");
                // Promo_Id comes from the session: the promo accepted on this visit, else "0".
                params.put("Promo_Id", session.getPromoCodeId());
                params.put("cityName", session.getCity());
                params.put("CategoryId", session.getSelectedCategoryId());
                Log.e("promo Params",params.toString());

                return params;
            }
        };

        // Timeout is 60 s with no retries: a slow server may already have the order, and a resend
        // would place it twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,1f));

        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Sends the code with the city, customer and car category. On "Success" it stores the code and
     * the server's Promo_Id in the session, so placeOrder sends that id, shows the code,
     * recomputes the fare range and closes the dialog. "Already Used" and "Wrong Promo Code" only
     * show a toast; any other status does nothing beyond closing the progress dialog.
     */
    protected void validatePromo(final String promoCode, final Dialog dialog) {

        progressDialog.setMessage("Please Wait...");
        progressDialog.setTitle("Validating Promo Code");

        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, promoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    Log.e("Promo Response", response);
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("status");

                    if (result.equalsIgnoreCase("Success")) {
                        // The code and id are stored before the fare is parsed. If fareAmount or
                        // promoDiscount is not whole-number text, Integer.valueOf throws, the
                        // catch shows the error toast and the dialog stays open, while the stored
                        // promo stays in the session.
                        session.setPromoCode(promoCode);
                        session.setPromoCodeId(obj.getString("Promo_Id"));
                        promoCodeView.setText(promoCode);

                         String promoType = obj.getString("PromoType");
                         String promoDiscount = obj.getString("promoDiscount");

                        //promo_type==1 ==> fixed discount
                        //promo_type==2 ==> percentage discount

                        if(promoType.equalsIgnoreCase("1"))
                        {
                            // Fixed discount: a fare of 200 less 30 gives 170. The upper bound
                            // adds half of that with integer division, so the text reads "170 -
                            // 255".
                            int discountedFare = Integer.valueOf(fareAmount) - Integer.valueOf(promoDiscount);

                            fareEstimateView.setText(discountedFare+" - "+(discountedFare + (discountedFare*50/100)));
                        }
                        // A PromoType other than 1 or 2 leaves the fare text as it was, yet the
                        // promo still counts as added.
                        if(promoType.equalsIgnoreCase("2"))
                        {
                            // Percentage: a fare of 200 at 10 gives 2000, and 2000/100 is 20 off,
                            // so 180 and "180 - 270". Multiplying before dividing keeps small
                            // rates from truncating to zero, e.g. 5% of 30 gives 1 rather than 0.
                            int temp =  Integer.valueOf(fareAmount) * Integer.valueOf(promoDiscount);

                            int discount = temp/100;

                            int discountedFare = Integer.valueOf(fareAmount) - discount;

                            fareEstimateView.setText(discountedFare+" - "+(discountedFare  + (discountedFare*50/100)));
                        }

                        Toast.makeText(orderDetailsActivity.this, "Promo Code Added Successfully!", Toast.LENGTH_LONG).show();

                        dialog.dismiss();
                    }

                    if (result.equalsIgnoreCase("Already Used")) {
                        Toast.makeText(orderDetailsActivity.this, "You have already availed this promo code!", Toast.LENGTH_LONG).show();

                    }
                    if (result.equalsIgnoreCase("Wrong Promo Code")) {
                        Toast.makeText(orderDetailsActivity.this, "Invalid Promo Code. Please check if there is some spelling mistake...", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception exp) {
                    exp.printStackTrace();
                    Toast.makeText(orderDetailsActivity.this, "Unknown Error Occured! Please Try Again...", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(orderDetailsActivity.this, "Unknown Error Occured! Please Try Again...", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("cityName", session.getCity());
                params.put("PromoCode", promoCode);
                params.put("Customer_Id", session.getCustomerId());
                params.put("CarCat_Id", session.getSelectedCategoryId());
                Log.e("promo Params",params.toString());

                return params;
            }
        };

        // A 15 s timeout with no retry, so a slow validation is reported once instead of being
        // sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,0,0f));

        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }
}
