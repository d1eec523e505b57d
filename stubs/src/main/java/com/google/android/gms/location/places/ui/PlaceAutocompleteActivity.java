// Stand-in for the services library's place picker screen: the user types the address,
// latitude and longitude (views tagged "address", "latitude", "longitude"), then OK (tag "ok").
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PlaceAutocompleteActivity extends Activity {
    static final String ADDRESS = "address", LATITUDE = "latitude", LONGITUDE = "longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        final EditText address = field(layout, ADDRESS, "Address", InputType.TYPE_CLASS_TEXT);
        final EditText latitude = field(layout, LATITUDE, "Latitude", number);
        final EditText longitude = field(layout, LONGITUDE, "Longitude", number);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setTag("ok");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only these three extras go back, for PlaceAutocomplete.getPlace to read;
                    // unlike the library, no search is made and no error result is ever returned.
                    setResult(RESULT_OK, new Intent()
                            .putExtra(ADDRESS, address.getText().toString())
                            .putExtra(LATITUDE, Double.parseDouble(latitude.getText().toString()))
                            .putExtra(LONGITUDE, Double.parseDouble(longitude.getText().toString())));
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(PlaceAutocompleteActivity.this, "Enter the latitude and longitude as numbers", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }
}
