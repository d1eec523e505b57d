/*
 * Turns a directions JSON response into drawable paths. For each route it walks every leg and
 * step, decodes each step's encoded polyline into coordinates, and appends them to that route's
 * point list as string maps keyed lat and lng. It also records the distance and duration text of
 * the first leg, overwriting them for each route, so after parsing they hold the last route's
 * values. Parsing stops at the first malformed element and returns the routes completed before it.
 */
package com.valdavia.voltasuser.support;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsParser {

    private Context context;
    PrefManager prefManager;
    /**
     * Null until parseRoutes reads a route; they stay null when the response has no routes or
     * fails before the first leg is read.
     */
    public String distanceText,durationText;

    public DirectionsParser(Context context){

        this.context=context;
        prefManager=new PrefManager(context);

        distanceText=null;
        durationText=null;
    }

    /**
     * Receives a JSONObject and returns a list
     */
    public List<List<HashMap<String,String>>> parseRoutes(JSONObject jObject){

       List<List<HashMap<String,String>>> routes = new ArrayList<List<HashMap<String,String>>>() ;
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;

        try {
            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                // Only the first leg supplies the text. A route with an empty legs array throws
                // here, which ends parsing for that route and all later ones.
                JSONObject jResponseObj = jLegs.getJSONObject(0);
                JSONObject distObj = jResponseObj.getJSONObject("distance");
                JSONObject durObj = jResponseObj.getJSONObject("duration");
                distanceText=distObj.getString("text");
                durationText=durObj.getString("text");

                /** Traversing all legs */
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for(int k=0;k<jSteps.length();k++){
                        String polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);

                        /** Traversing all points */
                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString((list.get(l)).latitude) );
                            hm.put("lng", Double.toString((list.get(l)).longitude) );
                            path.add(hm);
                        }
                    }
                }
                // One entry per route, holding the points of all its legs.
                routes.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return routes;
    }

    /**
     * Method to decode polyline points
     * */
    private List<LatLng> decodePolyline(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            // Each value is a run of characters. Subtracting 63 from each character gives five
            // data bits plus a 0x20 continuation flag, and the groups come least significant
            // first. Latitude and longitude deltas alternate.
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign: a result of 4 gives +2, and a result of 3 gives ~1 =
            // -2. Deltas accumulate, so each point is relative to the one before it.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            // Coordinates are integers scaled by 100,000, so 3,812,345 becomes 38.12345 degrees.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }
}
