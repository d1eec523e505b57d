/*
 * Reads and writes, as strings in one private preferences file, the customer's account data and
 * the current booking choices, such as category fares, promo, payment mode, and pickup and
 * drop-off places. The file handle and its editor are static: the Context constructor sets them,
 * and every instance and the static getter share them. One such construction must therefore come
 * before any read or write. Each getter returns a fixed default when its key is absent, and each
 * setter puts one value, applies and commits it, then logs.
 */
package com.valdavia.voltasuser.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefManager {


    /**
     * Replaced on every Context construction; because the file name and mode are fixed, each
     * replacement refers to the same stored data.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Leaves the static handle as it is, so it is usable only after a PrefManager(Context) has run
     * somewhere in the process; otherwise any call throws a NullPointerException.
     */
    public PrefManager(){

    }

    public PrefManager(Context context){

        prefs = context.getSharedPreferences("voltasUser", Context.MODE_PRIVATE);
        // Every setter reuses this one editor, so puts from different callers pass through it and
        // are saved by whichever apply or commit comes next.
        editor=prefs.edit();
    }

    //customer_conatct_no
    public static String getContactNo(){

        // Static, unlike the other getters, so it can be called without an instance, but it still
        // needs the static handle to be set.
        return prefs.getString("customer_conatct_no","");
    }
    public  void setContactNo(String contactNo){

        // Uses the same key string as getContactNo; the two must change together.
        editor.putString("customer_conatct_no",contactNo);
        // apply updates the in-memory values at once and schedules the disk write. commit then
        // writes synchronously on the calling thread and its boolean result is dropped, so each
        // setter returns only after the disk write.
        editor.apply();
        editor.commit();
        // Each stored value is logged at error level, except account data (contact number, login
        // data, ids), of which only the key is.
        Log.e("Pref Handler","Set customer_conatct_no");
    }

    //current_selected_category_can_order_later
    public  void setCanOrderLater(String canOrderLater){

        // Stored as text, not as a boolean, so a reader must compare strings.
        editor.putString("current_selected_category_can_order_later",canOrderLater);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+canOrderLater);
    }
    //customer_currency_code
    public  String getCurrencyCode(){

        // No default currency: an unset code reads as empty text.
        return prefs.getString("customer_currency_code","");
    }
    public  void setCurrencyCode(String currencyCode){

        editor.putString("customer_currency_code",currencyCode);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+currencyCode);
    }

    //customer_country_name
    public  String getCountryName(){

        return prefs.getString("customer_country_name","");
    }
    public  void setCountryName(String countryName){

        editor.putString("customer_country_name",countryName);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+countryName);
    }

    //customer_player_id
    public  String getPlayerId(){

        return prefs.getString("customer_player_id","");
    }
    public  void setPlayerId(String playerId){

        editor.putString("customer_player_id",playerId);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set customer_player_id");
    }

    //customer_login_status
    public  String getLoginStatus(){

        // The default is the string false, not a boolean; callers that compare text see false
        // until a status is stored.
        return prefs.getString("customer_login_status","false");
    }
    public  void setLoginStatus(String loginStatus){

        editor.putString("customer_login_status",loginStatus);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+loginStatus);
    }

    //customer_wallet_balance
    public  String getWalletBalance(){

        // Amounts are stored as text; the default 0 is a string that parses as zero.
        return prefs.getString("customer_wallet_balance","0");
    }
    public  void setWalletBalance(String walletBalance){

        editor.putString("customer_wallet_balance",walletBalance);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+walletBalance);
    }

    //customer_login_data
    public  String getLoginData(){

        // The default is an empty JSON object, so code that parses this as an object gets no
        // fields, not a parse error, when nothing is stored.
        return prefs.getString("customer_login_data","{}");
    }
    public  void setLoginData(String loginData){

        editor.putString("customer_login_data",loginData);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set customer_login_data");
    }

    //customer_id
    public  String getCustomerId(){

        // Returns "0" until an id is stored, so callers cannot tell a stored "0" from no value.
        return prefs.getString("customer_id","0");
    }
    public  void setCustomerId(String customerId){

        editor.putString("customer_id",customerId);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set customer_id");
    }

    //current_selected_category_perkm_fare
    public  String getPerKmFare(){

        // Fares stay text, so a caller doing arithmetic must parse them; the "0" default parses to
        // zero, so an unset fare adds nothing.
        return prefs.getString("current_selected_category_perkm_fare","0");
    }
    public  void setPerKmFare(String perKmFare){

        editor.putString("current_selected_category_perkm_fare",perKmFare);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+perKmFare);
    }

    //current_selected_category_permin_fare
    public  String getPerMinFare(){

        return prefs.getString("current_selected_category_permin_fare","0");
    }
    public  void setPerMinFare(String perMinFare){

        editor.putString("current_selected_category_permin_fare",perMinFare);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+perMinFare);
    }

    //current_selected_category_base_fare
    public  String getBaseFare(){

        return prefs.getString("current_selected_category_base_fare","0");
    }
    public  void setBaseFare(String baseFare){

        editor.putString("current_selected_category_base_fare",baseFare);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+baseFare);
    }

    //current_promo_code_id
    public  String getPromoCodeId(){

        // Like the category and payment ids, this falls back to "0" when no promo id is stored.
        return prefs.getString("current_promo_code_id","0");
    }
    public  void setPromoCodeId(String promoCodeId){

        editor.putString("current_promo_code_id",promoCodeId);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+promoCodeId);
    }

    //current_promo_code
    public  void setPromoCode(String promoCode){

        // Promo code, discount and id are separate keys written by separate calls and saved one at
        // a time, so a reader between calls can see a mix of old and new values.
        editor.putString("current_promo_code",promoCode);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+promoCode);
    }

    //current_promo_discount
    public  void setPromoDiscount(String promoDiscount){

        editor.putString("current_promo_discount",promoDiscount);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+promoDiscount);
    }

    //current_payment_mode_id
    public  String getPaymentModeId(){

        return prefs.getString("current_payment_mode_id","0");
    }
    public  void setPaymentModeId(String paymentModeId){

        editor.putString("current_payment_mode_id",paymentModeId);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+paymentModeId);
    }

    //current_payment_mode
    public  void setPaymentMode(String paymentMode){

        // The mode text and the id from setPaymentModeId are separate keys, and this class does
        // not keep them in step.
        editor.putString("current_payment_mode",paymentMode);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+paymentMode);
    }

    //current_dropoff_location_details
    public  String getDropoffDetails(){

        return prefs.getString("current_dropoff_location_details","");
    }
    public  void setDropoffDetails(String dropoffDetails){

        editor.putString("current_dropoff_location_details",dropoffDetails);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+dropoffDetails);
    }

    //current_dropoff_location_name
    public  String getDropoffName(){

        return prefs.getString("current_dropoff_location_name","");
    }
    public  void setDropoffName(String dropoffName){

        editor.putString("current_dropoff_location_name",dropoffName);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+dropoffName);
    }

    //current_dropoff_long
    public  String getDropoffLong(){

        // Drop-off coordinates default to "0.0", which parses as a number. The pickup coordinates
        // below default to empty text, which Double.parseDouble rejects with a
        // NumberFormatException.
        return prefs.getString("current_dropoff_long","0.0");
    }
    public  void setDropoffLong(String dropoffLong){

        editor.putString("current_dropoff_long",dropoffLong);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+dropoffLong);
    }

    //current_dropoff_lat
    public  String getDropoffLat(){

        return prefs.getString("current_dropoff_lat","0.0");
    }
    public  void setDropoffLat(String dropoffLat){

        editor.putString("current_dropoff_lat",dropoffLat);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+dropoffLat);
    }

    //current_pickup_location_details
    public  String getPickupDetails(){

        return prefs.getString("current_pickup_location_details","");
    }
    public  void setPickupDetails(String pickupDetails){

        editor.putString("current_pickup_location_details",pickupDetails);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+pickupDetails);
    }

    //current_pickup_location_name
    public  String getPickupName(){

        return prefs.getString("current_pickup_location_name","");
    }
    public  void setPickupName(String pickupName){

        editor.putString("current_pickup_location_name",pickupName);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+pickupName);
    }

    //current_pickup_long
    public  String getPickupLong(){

        // Empty by default; parse it only after a pickup has been stored, or guard against the
        // empty case.
        return prefs.getString("current_pickup_long","");
    }
    public  void setPickupLong(String pickupLong){

        editor.putString("current_pickup_long",pickupLong);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+pickupLong);
    }

    //current_pickup_lat
    public  String getPickupLat(){

        return prefs.getString("current_pickup_lat","");
    }
    public  void setPickupLat(String pickupLat){

        editor.putString("current_pickup_lat",pickupLat);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+pickupLat);
    }

    //customer_country
    public  String getCountry(){

        return prefs.getString("customer_country","");
    }
    public  void setCountry(String country){

        editor.putString("customer_country",country);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+country);
    }

    //customer_city
    public  String getCity(){

        return prefs.getString("customer_city","");
    }
    public  void setCity(String city){

        editor.putString("customer_city",city);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+city);
    }

    //current_selected_category_data
    public  String getSelectedCategoryData(){

        // Stored and returned as one whole string; this class does not parse it.
        return prefs.getString("current_selected_category_data","");
    }
    public  void setSelectedCategoryData(String selectedCategoryData){

        editor.putString("current_selected_category_data",selectedCategoryData);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+selectedCategoryData);
    }

    //current_selected_category_nmae
    public  void setSelectedCategoryName(String selectedCategoryName){

        // Any code that reads this value must use exactly this key string.
        editor.putString("current_selected_category_nmae",selectedCategoryName);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+selectedCategoryName);
    }

    //current_selected_category_image
    public  void setSelectedCategoryImage(String selectedCategoryImage){

        editor.putString("current_selected_category_image",selectedCategoryImage);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+selectedCategoryImage);
    }

    //current_selected_category_id
    public  String getSelectedCategoryId(){

        // Returns "0" when no category has been stored.
        return prefs.getString("current_selected_category_id","0");
    }
    public  void setSelectedCategoryId(String selectedCategoryId){

        editor.putString("current_selected_category_id",selectedCategoryId);
        editor.apply();
        editor.commit();
        Log.e("Pref Handler","Set "+selectedCategoryId);
    }


}
