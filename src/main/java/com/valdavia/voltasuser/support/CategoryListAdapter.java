package com.valdavia.voltasuser.support;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valdavia.voltasuser.R;
import com.valdavia.voltasuser.model.CategoryItem;

import java.util.List;

/**
 * Binds a list of categories to list rows, one row per element, setting the image, name,
 * description and fare text from the item at each position. Row views handed back by the list view
 * are refilled rather than inflated again. Images load through the app-wide Volley image loader
 * and its bitmap cache.
 */
public class CategoryListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Held by reference, so edits to the caller's list appear only after the list view is told the
     * data changed.
     */
    private List<CategoryItem> categories;

    public CategoryListAdapter(Activity activity, List<CategoryItem> categories) {

        this.activity=activity;
        this.categories=categories;
    }

    @Override
    public int getCount() {

        return categories.size();
    }

    @Override
    public Object getItem(int position) {

        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_categories_row, null);

        // Fetched once from the singleton, which keeps the first caller's application context, so
        // every row shares one request queue and one bitmap cache.
        if (imageLoader == null)
            imageLoader = AppController.getInstance(activity).getImageLoader();

        // These lookups run on every bind, both for new rows and for reused ones, and assume the
        // row layout defines all four ids with these view types.
        NetworkImageView categoryImage = (NetworkImageView) convertView.findViewById(R.id.categoryImage);
        TextView categoryName = (TextView) convertView.findViewById(R.id.categoryName);
        TextView categoryDesc = (TextView) convertView.findViewById(R.id.categoryDesc);
        TextView categoryBasePrice = (TextView) convertView.findViewById(R.id.categoryPrice);

        CategoryItem c = categories.get(position);

        categoryImage.setImageUrl(c.getCategoryImage(),imageLoader);
        categoryName.setText(c.getCategoryName());
        categoryDesc.setText(c.getCategoryDescription());
        categoryBasePrice.setText(c.getFareEstimate());

        return convertView;
    }

}
