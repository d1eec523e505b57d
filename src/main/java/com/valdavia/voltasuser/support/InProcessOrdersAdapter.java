package com.valdavia.voltasuser.support;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdavia.voltasuser.R;
import com.valdavia.voltasuser.model.InProcessOrder;

import java.util.List;

/**
 * Binds a list of in-process orders to list rows, filling the code, pickup, drop-off, time and
 * status text from the item at each position. Row views handed back by the list view are refilled
 * rather than inflated again, and every field is overwritten on each bind.
 */
public class InProcessOrdersAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference; after changing the list, callers must tell the list view that the data
     * changed, or getCount and the rows on screen disagree.
     */
    private List<InProcessOrder> orders;

    public InProcessOrdersAdapter(Activity activity, List<InProcessOrder> orders) {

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

        // Ids are positions, so an id names a slot rather than an order and shifts when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_inprocess_orders_row, null);

        TextView orderUniqueCode = (TextView) convertView.findViewById(R.id.orderUniqueCode);
        TextView pickupLocation = (TextView) convertView.findViewById(R.id.pickupLocation);
        TextView dropLocation = (TextView) convertView.findViewById(R.id.dropLocation);
        TextView orderTime = (TextView) convertView.findViewById(R.id.orderTime);
        TextView orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);

        InProcessOrder c = orders.get(position);

        orderUniqueCode.setText(c.getOrderUniqueCode());
        pickupLocation.setText(c.getPickupLocation());
        dropLocation.setText(c.getDropLocation());
        orderTime.setText(c.getOrderTime());
        orderStatus.setText(c.getOrderStatus());

        return convertView;
    }
}
