// Stand-in for the country picker library: told which country was chosen.
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
