// Stand-in for the cab service the cab card calls (devapi.olacabs.com): fare estimates by
// category and distance, the signed-in user's favourite places, and the OAuth authorize page
// that hands a token back through the redirect; plus the plain booking/home pages.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CabRoutes implements StubServer.Route {

    static final String APP_TOKEN = "YOUR_OLA_APP_TOKEN";
    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /** Longest ride served; beyond it the estimate is 0-0. */
    static final double MAX_KM = 60;
    /** Tokens handed out by the authorize page. */
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    // category, display name, base fare, per km, eta minutes
    static final String[][] CATEGORIES = {
            {"micro", "Micro", "30", "8", "3"},
            {"mini", "Mini", "40", "10", "4"},
            {"prime", "Prime Sedan", "60", "14", "6"},
    };

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (host.endsWith("olacabs.com") && !"devapi.olacabs.com".equals(host)) {
            StubServer.send(ex, 200, "text/html", "<html><head><title>Cabs</title></head><body><h1>Book a cab</h1><p>"
                    + host + path + "</p></body></html>");
            return true;
        }
        if (!"devapi.olacabs.com".equals(host)) {
            return false;
        }
        Map<String, String> q = StubServer.query(ex);
        if ("/oauth2/authorize".equals(path)) {
            if (!"token".equals(q.get("response_type")) || !CLIENT_ID.equals(q.get("client_id"))
                    || q.get("redirect_uri") == null) {
                StubServer.send(ex, 400, "text/html", "<html><body>invalid_request</body></html>");
                return true;
            }
            // A token is issued at once to any request with the right response type and client id
            // and any redirect URI. An OAuth 2 authorization server would first sign the user in
            // and check the redirect URI against the one registered for the client.
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            String back = q.get("redirect_uri") + "/#access_token=" + token + "&state=" + q.get("state")
                    + "&token_type=bearer";
            StubServer.send(ex, 200, "text/html", "<html><body><h1>Sign in</h1><a id=\"allow\" href=\"" + back
                    + "\">Allow</a></body></html>");
            return true;
        }
        if (!APP_TOKEN.equals(ex.getRequestHeaders().getFirst("X-APP-TOKEN"))) {
            StubServer.send(ex, 401, "application/json", "{\"code\":\"INVALID_APP_TOKEN\"}");
            return true;
        }
        if ("/v1/user/favourites".equals(path)) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !TOKENS.contains(auth.substring(7))) {
                StubServer.send(ex, 401, "application/json", "{\"code\":\"INVALID_TOKEN\"}");
                return true;
            }
            StubServer.send(ex, 200, "application/json", "["
                    + favourite("Home", MapsRoutes.PLACES[1]) + ","
                    + favourite("Work", MapsRoutes.PLACES[2]) + ","
                    + favourite("Gym", MapsRoutes.PLACES[0]) + "]");
            return true;
        }
        if ("/v1/products".equals(path)) {
            double[] from = MapsRoutes.latLng(q.get("pickup_lat") + "," + q.get("pickup_lng"));
            double[] to = MapsRoutes.latLng(q.get("drop_lat") + "," + q.get("drop_lng"));
            String[] category = null;
            for (String[] c : CATEGORIES) {
                if (c[0].equals(q.get("category"))) {
                    category = c;
                }
            }
            if (from == null || to == null || category == null) {
                StubServer.send(ex, 400, "application/json", "{\"code\":\"INVALID_PARAMS\"}");
                return true;
            }
            double km = MapsRoutes.distanceKm(from, to) * 1.3;
            int min = 0;
            int max = 0;
            if (km <= MAX_KM) {
                min = (int) Math.round(Integer.parseInt(category[2]) + km * Integer.parseInt(category[3]));
                max = (int) Math.round(min * 1.2);
            }
            StubServer.send(ex, 200, "application/json", "{\"categories\":[{\"id\":\"" + category[0]
                    + "\",\"display_name\":\"" + category[1] + "\",\"image\":\"\",\"currency\":\"INR\","
                    + "\"distance\":\"" + String.format(Locale.US, "%.1f", km) + "\",\"distance_unit\":\"kilometre\","
                    + "\"time_unit\":\"minute\",\"eta\":" + category[4] + ",\"ride_later_enabled\":\"true\","
                    + "\"cancellation_policy\":{\"cancellation_charge\":50,\"currency\":\"INR\","
                    + "\"cancellation_charge_applies_after_time\":5,\"time_unit\":\"minute\"},\"fare_breakup\":[]}],"
                    + "\"ride_estimate\":[{\"category\":\"" + category[0] + "\",\"distance\":"
                    + String.format(Locale.US, "%.1f", km) + ",\"travel_time_in_minutes\":"
                    + Math.round(km / 25 * 60) + ",\"amount_min\":" + min + ",\"amount_max\":" + max + "}]}");
            return true;
        }
        return false;
    }

    private static String favourite(String name, String[] place) {
        return "{\"name\":\"" + name + "\",\"address_line1\":\"" + place[1] + ", " + place[2] + "\",\"lat\":"
                + place[3] + ",\"lng\":" + place[4] + "}";
    }
}
