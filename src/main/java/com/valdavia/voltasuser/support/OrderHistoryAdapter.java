package com.valdavia.voltasuser.support;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdavia.voltasuser.R;
import com.valdavia.voltasuser.model.CompletedOrder;

import java.util.List;

/**
 * Binds a list of completed orders to list rows, one row per element. It fills the code,
 * locations, time, status, distance, fare, cash collected and payment mode from the item at each
 * position. Row views handed back by the list view are reused, and every field is overwritten, so
 * no value from an earlier item stays on screen.
 */
public class OrderHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so edits to the caller's list appear only after the list view is told the
     * data changed.
     */
    private List<CompletedOrder> orders;

    public OrderHistoryAdapter(Activity activity, List<CompletedOrder> orders) {

        this.activity=activity;
        this.orders=orders;
    }

    @Override
    public int getCount() {

        return orders.size();
    }

    @Override
    public Object getItem(int position) {

        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Position doubles as the id, so an id names a slot rather than an order and shifts when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_order_history_row, null);

        TextView orderUniqueCode = (TextView) convertView.findViewById(R.id.orderUniqueCode);
        TextView pickupLocation = (TextView) convertView.findViewById(R.id.pickupLocation);
        TextView dropLocation = (TextView) convertView.findViewById(R.id.dropLocation);
        TextView orderTime = (TextView) convertView.findViewById(R.id.orderTime);
        TextView orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
        TextView tripDistance = (TextView) convertView.findViewById(R.id.tripDistance);
        TextView totalFare = (TextView) convertView.findViewById(R.id.totalFare);
        TextView cashCollected = (TextView) convertView.findViewById(R.id.cashCollected);
        TextView paymentMode = (TextView) convertView.findViewById(R.id.paymentMode);

        CompletedOrder c = orders.get(position);

        orderUniqueCode.setText(c.getOrderUniqueCode());
        pickupLocation.setText(c.getPickupLocation());
        dropLocation.setText(c.getDropLocation());
        orderTime.setText(c.getOrderTime());
        orderStatus.setText(c.getOrderStatus());
        // The unit is added here because the distance value carries none; if the getter returns
        // null, the row reads null KM.
        tripDistance.setText(c.getTripDistance()+" KM");
        totalFare.setText(c.getTotalFare());
        cashCollected.setText(c.getCashCollected());
        paymentMode.setText(c.getPaymentMode());

        return convertView;
    }

}
