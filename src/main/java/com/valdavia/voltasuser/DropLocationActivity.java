/*
 * Has no layout of its own: onCreate opens the place autocomplete overlay at once, and
 * onActivityResult writes the chosen place into the session's drop fields, redraws Home's map and
 * panel through HomeActivity's static views, and starts the fare lookup. Home's static views and
 * map are used directly, so Home must have been created before this screen. The screen finishes
 * itself on every path.
 */
package com.valdavia.voltasuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valdavia.voltasuser.support.PrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Picks the drop location with the place picker, stores it in the session and shows the trip on
 * Home, priced for the selected category: the mirror of Home's remove-drop reset. A cancelled pick
 * leaves the drop as it was.
 */
public class DropLocationActivity extends AppCompatActivity {

    PrefManager session;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new PrefManager(this);
        // If the picker intent cannot be built, the error is logged and the screen closes, so the
        // user lands back on Home with nothing changed.
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("DropLocationActivity", e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the call in onCreate; a cancelled pick gives another result code
        // and goes straight to finish.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(this, data);
            // Split on "-" as applyPickupAddress does for the pickup.
            String[] addressParts = place.getAddress().toString().split("-");
            // For "12 Main Road - Block 5" the long part is "12 Main Road " and the short part "
            // Block 5", spaces kept; without a "-" the short part is empty, and with "A-B-C" the
            // piece "C" is dropped.
            String longAddress = addressParts[0];
            String shortAddress = addressParts.length > 1 ? addressParts[1] : "";

            // Coordinates are stored as strings, which is why the pickup marker below parses them
            // back with Double.valueOf.
            session.setDropoffLat(String.valueOf(place.getLatLng().latitude));
            session.setDropoffLong(String.valueOf(place.getLatLng().longitude));
            session.setDropoffName(longAddress);
            session.setDropoffDetails(shortAddress);

            HomeActivity.dropSelected = true;
            HomeActivity.addressDropLongText.setText(longAddress);
            HomeActivity.addressDropShortText.setText(shortAddress);
            HomeActivity.removeDropView.setVisibility(View.VISIBLE);
            HomeActivity.detailTitleText.setVisibility(View.INVISIBLE);
            HomeActivity.fullScreenAdView.setVisibility(View.INVISIBLE);
            // Clearing first removes earlier markers, so a second pick leaves only the pickup and
            // the new drop.
            HomeActivity.googleMap.clear();
            HomeActivity.googleMap.addMarker(new MarkerOptions().title(session.getPickupName()).position(
                    new LatLng(Double.valueOf(session.getPickupLat()), Double.valueOf(session.getPickupLong()))));
            HomeActivity.googleMap.addMarker(new MarkerOptions().title(longAddress).position(place.getLatLng()));
            // With the trip shown, the fare estimate is disabled and the map cannot be moved,
            // zoomed or rotated, so both markers stay in view as drawn.
            HomeActivity.fareEstimateText.setEnabled(false);
            HomeActivity.googleMap.getUiSettings().setScrollGesturesEnabled(false);
            HomeActivity.googleMap.getUiSettings().setZoomGesturesEnabled(false);
            HomeActivity.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            HomeActivity.catEtaText.setText(HomeActivity.detailTitleText.getText());

            // The category sheet's pricing fills the fare range, fareAmount, tripDistanceKm and
            // tripDurationMin for this trip; Home's request queue already exists.
            CategoriesBottomSheet pricing = new CategoriesBottomSheet();
            // The session must be set before fetchDistanceEta, because this sheet is only
            // constructed here and never shown.
            pricing.session = session;
            pricing.fetchDistanceEta();
        }
        finish();
    }
}
