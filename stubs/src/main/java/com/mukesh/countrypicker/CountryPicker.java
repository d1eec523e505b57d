// Stand-in for the country picker library: a dialog listing a few countries; a tap on a row
// (tagged with the country's ISO code) tells the listener and closes the dialog.
package com.mukesh.countrypicker;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CountryPicker {
    /**
     * Only ten countries, each given the same placeholder flag, where the library lists every
     * country with its own flag.
     */
    private static final String[][] COUNTRIES = {
            {"FR", "France", "+33"}, {"DE", "Germany", "+49"}, {"IT", "Italy", "+39"},
            {"PK", "Pakistan", "+92"}, {"RU", "Russia", "+7"}, {"SA", "Saudi Arabia", "+966"},
            {"SG", "Singapore", "+65"}, {"AE", "United Arab Emirates", "+971"},
            {"GB", "United Kingdom", "+44"}, {"US", "United States", "+1"}};

    private final Context context;
    private final OnCountryPickerListener listener;

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    // The dialog is a plain one shown at once, so the fragment manager is not needed.
    public void showDialog(FragmentManager fragmentManager) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Select Country").setView(scroll).create();
        for (String[] c : COUNTRIES) {
            final Country country = new Country(c[0], c[1], c[2], R.drawable.flag_placeholder);
            LinearLayout row = new LinearLayout(context);
            row.setTag(country.code);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView flag = new ImageView(context);
            flag.setImageResource(country.getFlag());
            row.addView(flag);
            TextView name = new TextView(context);
            name.setText(country.getName() + "  " + country.getDialCode());
            name.setPadding(pad, 0, 0, 0);
            row.addView(name);
            row.setOnClickListener(v -> {
                listener.onSelectCountry(country);
                dialog.dismiss();
            });
            list.addView(row);
        }
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
