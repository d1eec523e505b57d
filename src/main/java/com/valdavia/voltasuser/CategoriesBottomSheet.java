/*
 * Shows a bottom sheet of ride categories parsed from the category JSON stored in the session,
 * each with a fare estimate once a drop-off is set. Tapping a row saves that category's id, name,
 * image and fares in PrefManager. It then asks the server for the nearest driver's ETA and, when a
 * drop-off is set, asks the Distance Matrix service for trip distance and time to price the trip.
 * Every result is written straight into static views and fields on HomeActivity, so that activity
 * must have set them up before the sheet opens. The trip kilometres and minutes saved by
 * fetchDistanceEta are read back here the next time the sheet builds its list.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdavia.voltasuser.model.CategoryItem;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.CategoryListAdapter;
import com.valdavia.voltasuser.support.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesBottomSheet extends BottomSheetDialogFragment
{
    private ListView categoryList;
    /**
     * Static, so every instance shares it; onCreate replaces it with the session's category data
     * before onCreateView parses it.
     */
    static String catData ="";
    PrefManager session;

    /**
     * Bound to the adapter once; onCreateView empties and refills this same list object rather
     * than replacing it.
     */
    private List<CategoryItem> categories = new ArrayList<CategoryItem>();

    private CategoryListAdapter categoryAdapter;
    /**
     * The argument is kept under the key "string"; the list itself is built from catData, which
     * onCreate reads from the session.
     */
    static CategoriesBottomSheet newInstance(String filePath){
        CategoriesBottomSheet f = new CategoriesBottomSheet();
        Bundle args = new Bundle();
        args.putString("string",filePath);
        f.setArguments(args);
        catData  = args.getString("catData");
        return f;
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        session = new PrefManager(getContext());
        // Expected to be a JSON object whose "data" array holds one entry per category.
        catData = session.getSelectedCategoryData();
        Log.e("isDropDefined",HomeActivity.dropSelected+"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.categoriesbottommodalsheet, container, false);

        categoryList = (ListView) v.findViewById(R.id.list);
        categoryAdapter = new CategoryListAdapter(getActivity(), categories);
        categoryList.setAdapter(categoryAdapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);

                    // Session values must be written before fetchEta and fetchDistanceEta run.
                    // fetchEta posts getSelectedCategoryId, and fetchDistanceEta prices the trip
                    // with the base, per-km and per-minute fares it reads back from the session.
                    session.setSelectedCategoryId(item.getCategoryId());
                    session.setSelectedCategoryName(item.getCategoryName());
                    session.setSelectedCategoryImage(item.getCategoryImage());
                    session.setBaseFare(item.getBaseFare());
                    session.setPerKmFare(item.getPerKm());
                    session.setPerMinFare(item.getPerMinute());
                    session.setCanOrderLater(item.getCanOrderLater());

                    fetchEta();
                    // Pricing needs the drop-off coordinates from the session, so it runs only
                    // once a drop-off has been chosen.
                    if(HomeActivity.dropSelected){
                        fetchDistanceEta();
                    }
                    // HomeActivity shows the new choice at once, before either request has
                    // answered.
                    HomeActivity.catNameText.setText(item.getCategoryName());
                    HomeActivity.categoryImage.setImageUrl(item.getCategoryImage(), HomeActivity.imageLoader);
                    // Both requests are already queued, and their replies still update
                    // HomeActivity after the sheet is gone.
                    CategoriesBottomSheet.this.dismiss();
            }
        });

        // These stay 0 for every entry when no drop-off is set, since they are assigned only in
        // that branch.
        int distanceVal = 0,duration = 0;
            // Emptied first so building the view again does not append a second copy of each
            // category.
            categories.clear();

        // Invalid JSON or a missing "data" array leaves the list empty; the inner try skips only a
        // malformed entry and keeps the rest.
        try {
            JSONObject obj = new JSONObject(catData);
            JSONArray result = obj.getJSONArray("data");
            for (int i=0; i<result.length(); i++){
                try{
                    JSONObject tempObj = result.getJSONObject(i);
                    CategoryItem item = new CategoryItem();
                    item.setCategoryId(tempObj.getString("cat_id"));
                    item.setCategoryName(tempObj.getString("cat_name"));
                    item.setCategoryImage(tempObj.getString("cat_image"));
                    item.setCategoryDescription(tempObj.getString("cat_desc"));
                    item.setBaseFare(tempObj.getString("Base_Fare"));
                    item.setPerKm(tempObj.getString("Per_Km"));
                    item.setPerMinute(tempObj.getString("Per_Minute"));
                    item.setCanOrderLater(tempObj.getString("CanOrderLater"));

                    if(HomeActivity.dropSelected){
                        distanceVal = HomeActivity.tripDistanceKm;
                        duration = HomeActivity.tripDurationMin;

                        // These fields are overwritten for each entry, so after the loop they hold
                        // the last category's fares.
                        baseFare = Double.valueOf(tempObj.getString("Base_Fare"));
                        perKm = Double.valueOf(tempObj.getString("Per_Km"));
                        perMinute = Double.valueOf(tempObj.getString("Per_Minute"));

                        // Only the sum is truncated, as in fetchDistanceEta. Example: base 40.5,
                        // perKm 12.9, 5 km, perMinute 2, 10 min gives 40.5 + 64.5 + 20 + 5 = 130.
                        // Both counts come from the last distance lookup, so they are 0 until one
                        // has completed.
                        int value = (int) (baseFare + perKm*distanceVal + perMinute*duration + 5);
                        // Shown as the session currency code, a space and the rounded-down amount;
                        // without a drop-off the estimate is an empty string.
                        item.setFareEstimate( session.getCurrencyCode()+" " +value);
                    }else {item.setFareEstimate("");}

                    categories.add(item);

                }catch (JSONException e){e.printStackTrace();}
            }

            // A single refresh once the whole array has been read.
            categoryAdapter.notifyDataSetChanged();

        }catch (JSONException e){e.printStackTrace();}

        return v;
    }

    double baseFare=0 ,perKm=0 ,perMinute=0;

    /**
     * Two steps: the server finds drivers for the pickup, city and category, then the Distance
     * Matrix service times the route between the pickup and the first driver returned. The outcome
     * goes into HomeActivity's title and enables or disables its set-pickup button.
     */
    protected void fetchEta(){
        // Kept for the replies: the sheet dismisses itself right after this call, and a detached
        // fragment has no context.
        final Context context = getContext();
        // Stays on screen after a network error or parse failure, which only show a toast.
        HomeActivity.detailTitleText.setText("Loading...");
        StringRequest etaRequest = new StringRequest(Request.Method.POST, "https://api.rides.example/API/restapi/RiderAPI/ETADispatch", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
				try{
					Log.e("ETA Response", response);
					JSONObject mainResponse = new JSONObject(response);
					// Compared as text, ignoring case; any other status is treated as no service
					// at this pickup.
					if(mainResponse.getString("status").equalsIgnoreCase("true")){
                        JSONArray resultArray = mainResponse.getJSONArray("result");
                        // An empty result means service but no driver; with several drivers only
                        // the first position is used.
                        if(resultArray.length() > 0){

                            String url = "https://maps.googleapis.com/maps/api/distancematrix/json?units=metric&origins="
                                    +session.getPickupLat()+","+session.getPickupLong()
                                    +"&destinations=" + resultArray.getJSONObject(0).getString("CurrentLatitude")+","
                                    +resultArray.getJSONObject(0).getString("CurrentLongitude")
                                    +"&key=YOUR_GOOGLE_MAPS_API_KEY";

                            StringRequest etaRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("ETA Response", response);

                                    try {
                                        JSONObject mainObj = new JSONObject(response);
                                        JSONArray rows = mainObj.getJSONArray("rows");
                                        // The human-readable duration text, stored as it is.
                                        String duration = rows.getJSONObject(0).getJSONArray("elements").getJSONObject(0)
                                                .getJSONObject("duration").getString("text");

                                        HomeActivity.etaText = duration;


                                        HomeActivity.detailTitleText.setText("ETA: "+ HomeActivity.etaText);
                                        // The pickup button is enabled only here; the no-driver
                                        // and no-service branches disable it and dim it to half
                                        // opacity.
                                        HomeActivity.setPickupButton.setEnabled(true);
                                        HomeActivity.setPickupButton.setAlpha(1);

                                        if(HomeActivity.dropSelected){
                                            HomeActivity.catEtaText.setText(HomeActivity.etaText);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "Unknown Error Occured! Please Try Again...",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(context, "Unknown Error Occured! Please Try Again...",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                            // This lookup keeps Volley's default retry policy, unlike the dispatch
                            // request.
                            AppController.getInstance(context).addToRequestQueue(etaRequest);

                        }else{
                            HomeActivity.detailTitleText.setText("No Driver Available");

                            HomeActivity.setPickupButton.setEnabled(false);
                            HomeActivity.setPickupButton.setAlpha(0.5f);

                            HomeActivity.catEtaText.setText("");

                        }

					}else{
                        HomeActivity.detailTitleText.setText("Rideway Not Available Here");

                        HomeActivity.setPickupButton.setEnabled(false);
                        HomeActivity.setPickupButton.setAlpha(0.5f);

                        HomeActivity.catEtaText.setText("");

					}
				}catch (Exception ex){
                    // Any missing field or bad JSON ends here, with the title left at
                    // "Loading...".
                    ex.printStackTrace();
					Toast.makeText(context, "Unknown Error Occured! Please Try Again...",
							Toast.LENGTH_SHORT).show();
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "Unknown Error Occured! Please Try Again...",
                        Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                // Volley calls this while encoding the POST body, so it sends whatever the session
                // holds at send time.
                params.put("cityName", session.getCity());
                params.put("PickupLatLong",
                        session.getPickupLat()+","+session.getPickupLong());
                params.put("Category_Id", session.getSelectedCategoryId());
                Log.e("Status Params", params.toString());
                return params;
            }
        };
        // A 15-second timeout with zero retries and no backoff: the dispatch is tried once.
        etaRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                0.0F
        ));
        AppController.getInstance(context).addToRequestQueue(etaRequest);
    }

    /**
     * Prices the pickup-to-drop-off trip from the session fares and publishes the fare range, the
     * rounded distance and minutes, and a cleared promo to HomeActivity.
     */
    protected void fetchDistanceEta(){
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?units=metric&origins="
                +session.getPickupLat()+","+session.getPickupLong()+"&destinations="
                +session.getDropoffLat()+","+session.getDropoffLong()
                +"&key=YOUR_GOOGLE_MAPS_API_KEY";

        StringRequest etaRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ETA Response", response);

                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONArray rows = mainObj.getJSONArray("rows");
                    // The "value" fields are metres and seconds, unlike the display text that
                    // fetchEta reads.
                    String distance = rows.getJSONObject(0).getJSONArray("elements").getJSONObject(0)
                            .getJSONObject("distance").getString("value");
                    String duration = rows.getJSONObject(0).getJSONArray("elements").getJSONObject(0)
                            .getJSONObject("duration").getString("value");


                    // Integer division rounds down: 5400 m gives 5 km, and 630 s gives 10 minutes.
                    int distanceVal = (Integer.valueOf(distance)/1000);
                    int durationVal = (Integer.valueOf(duration)/60);
                    // Fares are read back from the session as strings, so this uses the category
                    // saved by the click handler.
                    double totalFare = Double.valueOf(session.getBaseFare()) +
                            (distanceVal * Double.valueOf(session.getPerKmFare())) +
                            (durationVal * Double.valueOf(session.getPerMinFare())) +
                            5;

                    // Kept for the next time the sheet opens, when onCreateView prices every
                    // category with them.
                    HomeActivity.tripDistanceKm = distanceVal;
                    HomeActivity.tripDurationMin = durationVal;
                    // A new fare drops any applied promo: code empty, id and discount "0", and the
                    // label reset.
                    session.setPromoCode("");
                    session.setPromoCodeId("0");
                    session.setPromoDiscount("0");
                    HomeActivity.promoCodeText.setText("Promo Code");
                    // The range runs from the truncated total to that plus half of it in integer
                    // math: 130.7 gives "130 - 195".
                    HomeActivity.fareEstimateText.setText(session.getCurrencyCode()+" "
                            +(int)totalFare+" - "+((int)totalFare+((int)totalFare * 50/100)));
                    // Only the lower bound is kept as the fare amount.
                    HomeActivity.fareAmount = String.valueOf((int)totalFare);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // No distance for this trip, so no fare of an earlier one stays in its place.
                    HomeActivity.fareEstimateText.setText("Fare Estimate");
                    HomeActivity.fareAmount = "";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure resets the label and amount in the same way as a parse
                // failure.
                HomeActivity.fareEstimateText.setText("Fare Estimate");
                HomeActivity.fareAmount = "";
            }
        });
        // Uses getContext directly; the click handler calls this before it dismisses the sheet.
        AppController.getInstance(getContext()).addToRequestQueue(etaRequest);
    }
}
