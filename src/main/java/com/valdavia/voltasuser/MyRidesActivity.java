/*
 * Loads the customer's orders once, in onCreate, with one POST carrying Customer_Id from the
 * session. The response's result object holds an InProcess and a Completed array; each entry
 * becomes a row object added to the list that its adapter already wraps, and both adapters are
 * notified afterwards. The raw Completed array is kept as well, so a tap on history row n sends
 * entry n as JSON to tripDetailsActivity.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdavia.voltasuser.model.CompletedOrder;
import com.valdavia.voltasuser.model.InProcessOrder;
import com.valdavia.voltasuser.support.AppController;
import com.valdavia.voltasuser.support.InProcessOrdersAdapter;
import com.valdavia.voltasuser.support.OrderHistoryAdapter;
import com.valdavia.voltasuser.support.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The customer's orders: those in progress in one list, finished ones in the other. A finished
 * order opens tripDetailsActivity with its JSON.
 */
public class MyRidesActivity extends AppCompatActivity {

    public final String ordersUrl = "https://api.example/API/restapi/CustomerAPI/CustomerOrders";

    PrefManager session;
    /**
     * The adapters wrap these same list objects, so rows are added to them in place rather than
     * replacing them.
     */
    List<InProcessOrder> inProcessOrders = new ArrayList<InProcessOrder>();
    List<CompletedOrder> completedOrders = new ArrayList<CompletedOrder>();
    /**
     * Starts empty and is replaced by the Completed array; its order matches completedOrders
     * because both come from the same loop, so list positions index it directly.
     */
    JSONArray completedData = new JSONArray();
    InProcessOrdersAdapter inProcessAdapter;
    OrderHistoryAdapter historyAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rides);
        setTitle("My Rides");
        session = new PrefManager(this);

        inProcessAdapter = new InProcessOrdersAdapter(this, inProcessOrders);
        ((ListView) findViewById(R.id.inProcessList)).setAdapter(inProcessAdapter);
        historyAdapter = new OrderHistoryAdapter(this, completedOrders);
        ListView historyList = (ListView) findViewById(R.id.historyList);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyRidesActivity.this, tripDetailsActivity.class);
                // Position n maps to Completed entry n, e.g. the third history row sends the third
                // object of the response.
                intent.putExtra("tripData", completedData.optJSONObject(position).toString());
                startActivity(intent);
            }
        });

        StringRequest ordersRequest = new StringRequest(Request.Method.POST, ordersUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    JSONArray inProcess = result.getJSONArray("InProcess");
                    // A missing key in any entry throws and ends parsing; rows added before that
                    // stay in the lists.
                    for (int i = 0; i < inProcess.length(); i++) {
                        inProcessOrders.add(fill(new InProcessOrder(), inProcess.getJSONObject(i)));
                    }
                    // Kept as the raw array for the click handler; the loop below builds the shown
                    // rows from it.
                    completedData = result.getJSONArray("Completed");
                    for (int i = 0; i < completedData.length(); i++) {
                        JSONObject o = completedData.getJSONObject(i);
                        // fill sets the shared fields first, then the four finished-trip fields
                        // are read from their own keys.
                        CompletedOrder order = fill(new CompletedOrder(), o);
                        order.setTripDistance(o.getString("DistanceCovered"));
                        order.setTotalFare(o.getString("journeyTotalFare"));
                        order.setCashCollected(o.getString("RiderCashCollected"));
                        order.setPaymentMode(o.getString("PaymentMode"));
                        completedOrders.add(order);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Notified outside the try, so whatever was parsed before a failure still shows.
                inProcessAdapter.notifyDataSetChanged();
                historyAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast: both lists stay empty and nothing is retried from this screen.
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Customer_Id", session.getCustomerId());
                Log.e("params: ", params.toString());
                return params;
            }
        };
        // Same policy as the login request: 10 s and one retry.
        ordersRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance(this).addToRequestQueue(ordersRequest);
    }

    /** The fields that every order row shows, whether in progress or finished. */
    private static <T extends InProcessOrder> T fill(T order, JSONObject o) throws JSONException {
        // Being generic over InProcessOrder, this fills a CompletedOrder too and returns it with
        // its own type, so the caller can go on to set the finished-trip fields.
        order.setOrderUniqueCode(o.getString("OrderUniqueCode"));
        order.setPickupLocation(o.getString("PickUpLocationName"));
        order.setDropLocation(o.getString("DropLocationName"));
        order.setOrderTime(o.getString("OrderTime"));
        order.setOrderStatus(o.getString("OrderStatus"));
        return order;
    }
}
