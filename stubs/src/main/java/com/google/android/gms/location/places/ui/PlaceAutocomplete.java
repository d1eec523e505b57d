// Stand-in for the services library's PlaceAutocomplete: opens PlaceAutocompleteActivity, reads its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;

    private PlaceAutocomplete() {}

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(PlaceAutocompleteActivity.ADDRESS), new LatLng(
                data.getDoubleExtra(PlaceAutocompleteActivity.LATITUDE, 0),
                data.getDoubleExtra(PlaceAutocompleteActivity.LONGITUDE, 0)));
    }

    // The typed-in picker offers no suggestions, so the mode and the filter change nothing.
    public static class IntentBuilder {
        public IntentBuilder(int mode) {}

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
