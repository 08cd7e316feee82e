// Stand-in for the Google Maps web services the cab card's address search and ETA use
// (maps.googleapis.com): directions, place autocomplete and geocode by place id, as JSON that
// google-maps-services parses, answered from a small list of places.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Answers directions, autocomplete and place-id geocode requests only from the seven fixed entries
 * in PLACES, whose coordinates CabRoutes also uses for fares and favourites. The real web services
 * draw on full map data, but here any place outside the list gives no prediction or geocode
 * result.
 */
public class MapsRoutes implements StubServer.Route {

    // place id, name, area, lat, lng
    static final String[][] PLACES = {
            {"ChIJ_mg_road", "MG Road", "Bengaluru, Karnataka, India", "12.9756", "77.6050"},
            {"ChIJ_koramangala", "Koramangala", "Bengaluru, Karnataka, India", "12.9352", "77.6245"},
            {"ChIJ_whitefield", "Whitefield", "Bengaluru, Karnataka, India", "12.9698", "77.7500"},
            {"ChIJ_electronic_city", "Electronic City", "Bengaluru, Karnataka, India", "12.8452", "77.6602"},
            {"ChIJ_connaught_place", "Connaught Place", "New Delhi, Delhi, India", "28.6315", "77.2167"},
            {"ChIJ_cyber_city", "Cyber City", "Gurugram, Haryana, India", "28.4950", "77.0890"},
            {"ChIJ_bandra", "Bandra West", "Mumbai, Maharashtra, India", "19.0596", "72.8295"},
    };

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (!"maps.googleapis.com".equals(host)) {
            return false;
        }
        Map<String, String> q = StubServer.query(ex);
        String key = q.get("key");
        // Any key that starts with AIza is accepted, while the real service checks the key against
        // its project.
        if (key == null || !key.startsWith("AIza")) {
            json(ex, "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"The provided API key is invalid.\"}");
            return true;
        }
        switch (path) {
            case "/maps/api/directions/json": {
                double[] from = latLng(q.get("origin"));
                double[] to = latLng(q.get("destination"));
                if (from == null || to == null) {
                    json(ex, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
                    return true;
                }
                // Road distance taken as 1.3 x the straight line, at 30 km/h.
                long meters = Math.round(distanceKm(from, to) * 1300);
                long seconds = Math.round(meters / (30 / 3.6));
                String leg = "{\"distance\":{\"value\":" + meters + ",\"text\":\""
                        + String.format(Locale.US, "%.1f km", meters / 1000.0) + "\"},\"duration\":{\"value\":"
                        + seconds + ",\"text\":\"" + Math.max(1, seconds / 60) + " mins\"},"
                        + "\"start_location\":{\"lat\":" + from[0] + ",\"lng\":" + from[1] + "},"
                        + "\"end_location\":{\"lat\":" + to[0] + ",\"lng\":" + to[1] + "},\"steps\":[]}";
                // The leg has an empty steps list and the route has no polyline, unlike the real
                // service, which lists each turn.
                json(ex, "{\"status\":\"OK\",\"geocoded_waypoints\":[],\"routes\":[{\"summary\":\"Main Rd\","
                        + "\"legs\":[" + leg + "],\"warnings\":[],\"waypoint_order\":[]}]}");
                return true;
            }
            // Matches the input as a case-insensitive substring of a listed place's name and area,
            // where the real service predicts places from its whole map.
            case "/maps/api/place/autocomplete/json": {
                String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.US);
                StringBuilder sb = new StringBuilder();
                for (String[] p : PLACES) {
                    if (!input.isEmpty() && (p[1] + ", " + p[2]).toLowerCase(Locale.US).contains(input)) {
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"description\":\"").append(p[1])
                                .append(", ").append(p[2]).append("\",\"place_id\":\"").append(p[0])
                                .append("\",\"types\":[\"geocode\"],\"structured_formatting\":{\"main_text\":\"")
                                .append(p[1]).append("\",\"secondary_text\":\"").append(p[2]).append("\"}}");
                    }
                }
                json(ex, "{\"status\":\"" + (sb.length() == 0 ? "ZERO_RESULTS" : "OK") + "\",\"predictions\":["
                        + sb + "]}");
                return true;
            }
            case "/maps/api/geocode/json": {
                String id = q.get("place_id");
                for (String[] p : PLACES) {
                    if (p[0].equals(id)) {
                        json(ex, "{\"status\":\"OK\",\"results\":[{\"place_id\":\"" + p[0]
                                + "\",\"formatted_address\":\"" + p[1] + ", " + p[2]
                                + "\",\"geometry\":{\"location\":{\"lat\":" + p[3] + ",\"lng\":" + p[4]
                                + "},\"location_type\":\"APPROXIMATE\"},\"types\":[\"locality\"]}]}");
                        return true;
                    }
                }
                json(ex, "{\"status\":\"" + (id == null ? "INVALID_REQUEST" : "ZERO_RESULTS") + "\",\"results\":[]}");
                return true;
            }
            default:
                return false;
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=UTF-8", body);
    }

    static double[] latLng(String value) {
        try {
            String[] parts = value.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
