// Stand-in for the app's backend (CustomerAPI, RiderAPI) and Google's web APIs (geocode, distance
// matrix, directions, static map): a local HTTP server answering from state seeded by seed.json.
package com.valdavia.voltasuser.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Backend {

    static final String SEARCHING = "Searching For Driver", ONWAY = "Driver Is On The Way To PickUp Location",
            REACHED = "Driver Has Reached Pickup Location", STARTED = "Your Trip Has Started",
            COMPLETED = "Your Trip Has Completed", CANCELLED = "Cancelled By Customer";
    static final String[] STEPS = {ONWAY, REACHED, STARTED, COMPLETED};
    static final String[] ORDER_KEYS = {"Order_Id", "OrderUniqueCode", "PickUpLocationName", "DropLocationName",
            "OrderTime", "OrderStatus", "PickUpLatLong", "DropLatLong", "PaymentMode", "TotalRideTime", "cat_name",
            "DistanceCovered", "RiderName", "journeyTotalFare", "RiderCashCollected"};
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYsGQdAAOqAeMAb3cMAAAAAElFTkSuQmCC");
    static final double CITY_KMH = 30;

    private static Backend running;

    private HttpServer server;
    private JSONArray cities, places, drivers, customers, promos, orders;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Random random = new Random();

    public static synchronized Backend start() {
        try {
            if (running == null) {
                Backend backend = new Backend();
                backend.reset();
                backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                backend.server.createContext("/", backend::handle);
                backend.server.start();
                running = backend;
            }
            System.setProperty(LocalHosts.PROPERTY, running.baseUrl());
            LocalHosts.install();
            return running;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            cities = seed.getJSONArray("cities");
            places = seed.getJSONArray("places");
            drivers = seed.getJSONArray("drivers");
            customers = seed.getJSONArray("customers");
            promos = seed.getJSONArray("promos");
            orders = seed.getJSONArray("orders");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
        received.clear();
    }

    public synchronized String lastCode(String contact) {
        return codes.get(contact);
    }

    public synchronized List<Map<String, String>> received(String endpointName) {
        return new ArrayList<>(received.getOrDefault(endpointName, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/maps/api/") ? path.split("/")[3] : path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        int code = 200;
        byte[] body;
        synchronized (this) {
            received.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
            try {
                // Static map requests and any path ending in .png get the same fixed PNG bytes
                // whatever center, zoom, size or markers are asked for, unlike the Static Maps
                // API, which draws the requested map.
                if (name.equals("staticmap") || name.endsWith(".png")) {
                    body = PNG;
                } else {
                    JSONObject answer = answer(name, params);
                    if (answer == null) {
                        code = 404;
                        answer = obj("status", "false", "message", "No such endpoint");
                    }
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                code = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", body == PNG ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "CustomerLogin": return login(p.get("Contact"));
            case "CustomerVerification": return verify(p.get("Customer_Id"), p.get("VerificationCode"));
            case "ResendVerificationCode": return resend(p.get("Customer_Id"));
            case "UpdatePlayerID": return updatePlayerId(p.get("userId"), p.get("player_Id"));
            case "GetAllCategoriesNew": return categories(p.get("cityName"));
            case "ETADispatch": return etaDispatch(p.get("cityName"), p.get("PickupLatLong"), p.get("Category_Id"));
            case "Promovalidation": return promo(p.get("PromoCode"), p.get("Customer_Id"));
            case "CheckCustomerCard": return checkCard(p.get("Customer_Id"));
            case "Orderplacedbycustomer": return placeOrder(p);
            case "Orderassigned": return orderAssigned(p.get("Order_Id"));
            case "Activeriderlatlong": return riderPosition(p.get("Order_Id"));
            case "Customercancelledorder": return cancel(p.get("Id"));
            case "UpdateCustomerContact": return updateContact(p.get("CustomerNewContact"), p.get("customer_Id"));
            case "CustomerOrders": return customerOrders(p.get("Customer_Id"));
            case "geocode": return geocode(p.get("latlng"));
            // Origins and destinations must be lat,lng pairs split by |; a place name or address,
            // which the Google APIs accept, makes latLng throw, and handle turns that into a 500
            // carrying the exception text.
            case "distancematrix": return distanceMatrix(p.get("origins"), p.get("destinations"));
            case "directions": return directions(p.get("origin"), p.get("destination"));
            default: return null;
        }
    }

    private JSONObject login(String contact) throws Exception {
        if (contact == null || contact.trim().isEmpty()) return obj("status", "false", "message", "Contact is required");
        JSONObject customer = find(customers, "Contact", contact);
        if (customer == null) {
            customer = obj("Customer_Id", nextId(customers, "Customer_Id"), "Contact", contact, "WalletBalance", "0.00", "HasCard", false);
            customers.put(customer);
        }
        customer.put("VerificationCode", sendCode(contact));
        return obj("status", "true", "Customer_Id", customer.getString("Customer_Id"));
    }

    private JSONObject verify(String customerId, String code) throws Exception {
        JSONObject c = find(customers, "Customer_Id", customerId);
        String expected = c == null ? "" : c.optString("VerificationCode");
        if (expected.isEmpty() || !expected.equals(code)) return obj("status", "Invalid Verification Code");
        return obj("status", "Verified", "result", obj("Customer_Id", c.getString("Customer_Id"),
                "Contact", c.getString("Contact"), "WalletBalance", c.getString("WalletBalance")));
    }

    private JSONObject resend(String customerId) throws Exception {
        JSONObject c = find(customers, "Customer_Id", customerId);
        if (c == null) return obj("status", "false");
        c.put("VerificationCode", sendCode(c.getString("Contact")));
        return obj("status", "true");
    }

    private JSONObject updatePlayerId(String customerId, String playerId) throws Exception {
        JSONObject c = find(customers, "Customer_Id", customerId);
        if (c == null) return obj("status", "false");
        c.put("PlayerId", playerId);
        return obj("status", "true");
    }

    private JSONObject categories(String cityName) throws Exception {
        JSONObject city = find(cities, "name", cityName);
        return city == null ? obj("status", "false", "message", "Service Not Available")
                : obj("status", "true", "data", city.getJSONArray("categories"));
    }

    private JSONObject etaDispatch(String cityName, String pickup, String categoryId) throws Exception {
        JSONObject city = find(cities, "name", cityName);
        if (city == null) return obj("status", "false", "message", "Service Not Available");
        return obj("status", "true", "result", new JSONArray(freeDrivers(cityName, categoryId, latLng(pickup))));
    }

    private JSONObject promo(String code, String customerId) throws Exception {
        JSONObject promo = find(promos, "PromoCode", code);
        if (promo == null) return obj("status", "Wrong Promo Code");
        for (JSONObject o : list(orders)) {
            if (o.getString("CustomerID").equals(customerId) && o.getString("Promo_Id").equals(promo.getString("Promo_Id")))
                return obj("status", "Already Used");
        }
        return obj("status", "Success", "Promo_Id", promo.getString("Promo_Id"),
                "PromoType", promo.getString("PromoType"), "promoDiscount", promo.getString("promoDiscount"));
    }

    private JSONObject checkCard(String customerId) throws Exception {
        JSONObject c = find(customers, "Customer_Id", customerId);
        return obj("status", c != null && c.getBoolean("HasCard") ? "SUCCESS" : "No Card Found");
    }

    private JSONObject placeOrder(Map<String, String> p) throws Exception {
        JSONObject c = find(customers, "Customer_Id", p.get("CustomerID"));
        if (c == null) return obj("status", "false", "message", "Unknown customer");
        String mode = p.get("PaymentModeId");
        if ("2".equals(mode) && Double.parseDouble(c.getString("WalletBalance")) < 20) return obj("status", "Blocked");
        JSONObject category = category(p.get("CategoryId"));
        String id = nextId(orders, "Order_Id");
        orders.put(obj("Order_Id", id, "OrderUniqueCode", String.format(Locale.US, "RD%05d", Integer.parseInt(id)),
                "CustomerID", c.getString("Customer_Id"), "PickUpLocationName", p.get("PickupLocationName"),
                "PickUpLatLong", p.get("PickupLatLong"), "DropLocationName", p.get("DropLocationName"),
                "DropLatLong", p.get("DropLatLong"), "OrderNote", p.get("OrderNote"), "PaymentModeId", mode,
                "PaymentMode", "2".equals(mode) ? "WALLET" : "3".equals(mode) ? "CREDIT CARD" : "CASH",
                "Promo_Id", p.get("Promo_Id"), "cityName", p.get("cityName"), "CategoryId", p.get("CategoryId"),
                "cat_name", category == null ? null : category.getString("cat_name"),
                "OrderTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "OrderStatus", SEARCHING, "Rider_Id", null, "RiderName", null, "TotalRideTime", null,
                "DistanceCovered", null, "journeyTotalFare", null, "RiderCashCollected", null));
        return obj("status", "true", "result", obj("OrderId", id));
    }

    private JSONObject orderAssigned(String orderId) throws Exception {
        JSONObject o = find(orders, "Order_Id", orderId);
        if (o == null || o.getString("OrderStatus").equals(CANCELLED)) return obj("status", "false");
        if (o.getString("OrderStatus").equals(SEARCHING)) {
            int polls = o.optInt("polls") + 1;
            o.put("polls", polls);
            List<JSONObject> free = polls < 2 ? new ArrayList<>()
                    : freeDrivers(o.getString("cityName"), o.getString("CategoryId"), latLng(o.getString("PickUpLatLong")));
            if (free.isEmpty()) return obj("status", "false");
            o.put("Rider_Id", free.get(0).getString("Rider_Id")).put("RiderName", free.get(0).getString("RiderName"))
                    .put("OrderStatus", ONWAY);
        }
        JSONObject d = find(drivers, "Rider_Id", o.getString("Rider_Id"));
        String[] pickup = o.getString("PickUpLatLong").split(",");
        JSONObject result = new JSONObject();
        for (String key : new String[]{"RiderName", "VehicleColor", "VehicleMake", "VehicleUniqueCode",
                "CurrentLatitude", "CurrentLongitude", "ProfileImage", "Contact"}) result.put(key, d.get(key));
        return obj("status", "true", "result", result, "pickuplat", pickup[0], "pickuplong", pickup[1],
                "OrderUniqueCode", o.getString("OrderUniqueCode"));
    }

    private JSONObject riderPosition(String orderId) throws Exception {
        JSONObject o = find(orders, "Order_Id", orderId);
        if (o == null || o.isNull("Rider_Id") || o.getString("OrderStatus").equals(CANCELLED)) return obj("status", "false");
        JSONObject d = find(drivers, "Rider_Id", o.getString("Rider_Id"));
        if (!o.getString("OrderStatus").equals(COMPLETED)) {
            int step = o.optInt("moves") + 1;
            if (step == 1) o.put("StartLatLong", d.getString("CurrentLatitude") + "," + d.getString("CurrentLongitude"));
            double[] pickup = latLng(o.getString("PickUpLatLong")), drop = dropOf(o);
            double[] from = step <= 2 ? latLng(o.getString("StartLatLong")) : pickup, to = step <= 2 ? pickup : drop;
            double t = step % 2 == 1 ? 0.5 : 1;
            d.put("CurrentLatitude", fmt("%.6f", from[0] + (to[0] - from[0]) * t))
                    .put("CurrentLongitude", fmt("%.6f", from[1] + (to[1] - from[1]) * t));
            o.put("moves", step).put("OrderStatus", STEPS[step - 1]);
            if (step == 4) complete(o, pickup, drop);
        }
        return obj("status", "true", "result", obj("CurrentLatitude", d.getString("CurrentLatitude"),
                "CurrentLongitude", d.getString("CurrentLongitude"), "OrderStatus", o.getString("OrderStatus")));
    }

    private void complete(JSONObject o, double[] pickup, double[] drop) throws Exception {
        JSONObject category = category(o.getString("CategoryId"));
        double km = Math.round(distance(pickup, drop) / 100) / 10.0;
        long minutes = Math.max(1, Math.round(km / CITY_KMH * 60));
        String fare = fmt("%.2f", Double.parseDouble(category.getString("Base_Fare"))
                + km * Double.parseDouble(category.getString("Per_Km"))
                + minutes * Double.parseDouble(category.getString("Per_Minute")));
        o.put("TotalRideTime", String.valueOf(minutes)).put("DistanceCovered", fmt("%.1f", km))
                .put("journeyTotalFare", fare).put("RiderCashCollected", o.getString("PaymentMode").equals("CASH") ? fare : "0");
    }

    private JSONObject cancel(String orderId) throws Exception {
        JSONObject o = find(orders, "Order_Id", orderId);
        String status = o == null ? "" : o.getString("OrderStatus");
        if (!status.equals(SEARCHING) && !status.equals(ONWAY) && !status.equals(REACHED)) return obj("status", "Not Allowed");
        o.put("OrderStatus", CANCELLED).put("DistanceCovered", "0").put("journeyTotalFare", "0").put("RiderCashCollected", "0");
        return obj("status", "success");
    }

    private JSONObject updateContact(String contact, String customerId) throws Exception {
        JSONObject c = find(customers, "Customer_Id", customerId);
        if (c == null || contact == null || contact.isEmpty()) return obj("status", "false");
        c.put("Contact", contact);
        return obj("status", "true", "verificationCode", sendCode(contact));
    }

    private JSONObject customerOrders(String customerId) throws Exception {
        JSONArray inProcess = new JSONArray(), completed = new JSONArray();
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (!o.getString("CustomerID").equals(customerId)) continue;
            JSONObject row = new JSONObject();
            for (String key : ORDER_KEYS) row.put(key, o.get(key));
            boolean finished = o.getString("OrderStatus").equals(COMPLETED) || o.getString("OrderStatus").equals(CANCELLED);
            (finished ? completed : inProcess).put(row);
        }
        return obj("status", "true", "result", obj("InProcess", inProcess, "Completed", completed));
    }

    /**
     * Reverse geocoding here only picks the seeded place nearest to latlng by great-circle
     * distance and answers with that one result and status OK, while the Geocoding API looks up
     * the real address, can return several results or ZERO_RESULTS, and rejects requests without a
     * valid key, a parameter this stub never reads.
     */
    private JSONObject geocode(String latlng) throws Exception {
        double[] at = latLng(latlng);
        JSONObject place = null;
        for (JSONObject candidate : list(places)) {
            if (place == null || distance(at, point(candidate)) < distance(at, point(place))) place = candidate;
        }
        JSONArray components = new JSONArray()
                .put(component(place.getString("name"), place.getString("name"), "point_of_interest", "establishment"))
                .put(component(place.getString("area"), place.getString("area"), "sublocality", "political"))
                .put(component(place.getString("city"), place.getString("city"), "locality", "political"))
                .put(component(place.getString("region"), place.getString("region"), "administrative_area_level_1", "political"))
                .put(component(place.getString("country"), place.getString("iso"), "country", "political"));
        String address = place.getString("name") + ", " + place.getString("area") + ", " + place.getString("city")
                + ", " + place.getString("country");
        return obj("status", "OK", "results", new JSONArray().put(obj("address_components", components, "formatted_address", address)));
    }

    /**
     * Distances here are straight great-circle lines and durations assume a flat 30 km/h, so 3000
     * m gives 3000 / (30 / 3.6) = 360 s, shown as 6 mins, and every element is OK. The Distance
     * Matrix API instead measures road routes, can mark elements NOT_FOUND or ZERO_RESULTS, and
     * also returns origin_addresses and destination_addresses, which this stub leaves out.
     */
    private JSONObject distanceMatrix(String origins, String destinations) throws Exception {
        JSONArray rows = new JSONArray();
        for (String origin : origins.split("\\|")) {
            JSONArray elements = new JSONArray();
            for (String destination : destinations.split("\\|"))
                elements.put(leg(latLng(origin), latLng(destination)).put("status", "OK"));
            rows.put(obj("elements", elements));
        }
        return obj("status", "OK", "rows", rows);
    }

    /**
     * The route here is one leg with one step, and its polyline encodes just the two end points,
     * so a map drawn from it shows a straight line. The Directions API returns a road route whose
     * steps and overview polyline follow the streets, with legs that also carry start and end
     * addresses.
     */
    private JSONObject directions(String origin, String destination) throws Exception {
        double[] a = latLng(origin), b = latLng(destination);
        String line = polyline(a, b);
        JSONObject leg = leg(a, b).put("steps", new JSONArray().put(leg(a, b).put("polyline", obj("points", line))));
        return obj("status", "OK", "routes", new JSONArray().put(obj("legs", new JSONArray().put(leg),
                "overview_polyline", obj("points", line))));
    }

    private List<JSONObject> freeDrivers(String cityName, String categoryId, double[] near) throws Exception {
        List<JSONObject> free = new ArrayList<>();
        for (JSONObject d : list(drivers)) {
            if (!d.getString("city").equalsIgnoreCase(cityName) || !d.getString("cat_id").equals(categoryId)) continue;
            boolean busy = false;
            for (JSONObject o : list(orders)) {
                String status = o.getString("OrderStatus");
                busy |= o.optString("Rider_Id").equals(d.getString("Rider_Id"))
                        && (status.equals(ONWAY) || status.equals(REACHED) || status.equals(STARTED));
            }
            if (!busy) free.add(d);
        }
        free.sort(Comparator.comparingDouble(d -> distance(near, latLng(d.optString("CurrentLatitude") + "," + d.optString("CurrentLongitude")))));
        return free;
    }

    private JSONObject category(String id) throws Exception {
        for (JSONObject city : list(cities)) {
            JSONObject found = find(city.getJSONArray("categories"), "cat_id", id);
            if (found != null) return found;
        }
        return null;
    }

    private String sendCode(String contact) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(contact, code);
        System.out.println("SMS to " + contact + ": " + code);
        return code;
    }

    private static JSONObject leg(double[] a, double[] b) throws Exception {
        long metres = Math.round(distance(a, b));
        long seconds = Math.round(metres / (CITY_KMH / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return obj("distance", obj("text", fmt("%.1f km", metres / 1000.0), "value", metres),
                "duration", obj("text", minutes + (minutes == 1 ? " min" : " mins"), "value", seconds));
    }

    private static JSONObject component(String longName, String shortName, String... types) throws Exception {
        return obj("long_name", longName, "short_name", shortName, "types", new JSONArray(Arrays.asList(types)));
    }

    static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(out, lat - lastLat);
            encode(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(StringBuilder out, long value) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static double[] point(JSONObject place) throws Exception {
        return new double[]{place.getDouble("lat"), place.getDouble("lng")};
    }

    private static double[] dropOf(JSONObject order) throws Exception {
        double[] drop = latLng(order.getString("DropLatLong"));
        return drop[0] == 0 && drop[1] == 0 ? latLng(order.getString("PickUpLatLong")) : drop;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (JSONObject item : list(array)) if (item.optString(key).equalsIgnoreCase(value)) return item;
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    private static String nextId(JSONArray array, String key) throws Exception {
        int max = 0;
        for (JSONObject item : list(array)) max = Math.max(max, Integer.parseInt(item.getString(key)));
        return String.valueOf(max + 1);
    }

    private static String fmt(String format, double value) {
        return String.format(Locale.US, format, value);
    }

    private static JSONObject obj(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        return o;
    }
}
