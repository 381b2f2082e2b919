// Part of the replacement of the Minetro app's backend, which can't be had: a stand-in for the Google
// web services the app calls (reverse geocode, directions, place autocomplete and details), answered
// over the small place list that ships with this server (places.tsv, read as the resource /places.tsv).
package com.minetro.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.minetro.server.MinetroServer.m;

final class Geo {
    static final class Place {
        final String id, name, address;
        final double lat, lng;

        Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }

        String fullAddress() {
            return address + ", Phnom Penh, Cambodia";
        }
    }

    static final double CITY_SPEED_KMH = 24;
    final List<Place> places = new ArrayList<>();

    Geo() {
        try (InputStream in = open()) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                places.add(new Place(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
            }
        } catch (Exception e) {
            throw new IllegalStateException("place list /places.tsv not readable", e);
        }
    }

    private static InputStream open() throws Exception {
        InputStream in = Geo.class.getResourceAsStream("/places.tsv");
        if (in != null) {
            return in;
        }
        for (String p : new String[] {"stubs/server/places.tsv", "places.tsv"}) {
            if (Files.exists(Path.of(p))) {
                return Files.newInputStream(Path.of(p));
            }
        }
        throw new IllegalStateException("no /places.tsv on the class path");
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2)
                        * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if (best == null || distance(lat, lng, p.lat, p.lng) < distance(lat, lng, best.lat, best.lng)) {
                best = p;
            }
        }
        return best;
    }

    Place byId(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Points of the simple route: the straight line, or (detour) first along the latitude then the longitude. */
    static List<double[]> route(double lat1, double lng1, double lat2, double lng2, boolean detour) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[] {lat1, lng1});
        if (detour) {
            densify(pts, lat1, lng2);
        }
        densify(pts, lat2, lng2);
        return pts;
    }

    private static void densify(List<double[]> pts, double lat, double lng) {
        double[] from = pts.get(pts.size() - 1);
        int steps = Math.max(1, (int) Math.ceil(distance(from[0], from[1], lat, lng) / 250));
        for (int i = 1; i <= steps; i++) {
            pts.add(new double[] {from[0] + (lat - from[0]) * i / steps, from[1] + (lng - from[1]) * i / steps});
        }
    }

    static double length(List<double[]> pts) {
        double d = 0;
        for (int i = 1; i < pts.size(); i++) {
            d += distance(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
        }
        return d;
    }

    /** Road distance in metres that the fare estimates use: the length of the first (straight) route. */
    static double routeMetres(double lat1, double lng1, double lat2, double lng2) {
        return length(route(lat1, lng1, lat2, lng2, false));
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - pLat, sb);
            encodeValue(lng - pLng, sb);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- web service answers

    Map<String, Object> handle(String path, Map<String, String> q) {
        // Paths are matched by their ending only, and only in their JSON forms; Google's services
        // also answer the /xml forms, which get INVALID_REQUEST here.
        if (path.endsWith("/geocode/json")) {
            return geocode(q.getOrDefault("latlng", ""));
        } else if (path.endsWith("/directions/json")) {
            return directions(q.getOrDefault("origin", ""), q.getOrDefault("destination", ""),
                    "true".equalsIgnoreCase(q.get("alternatives")));
        } else if (path.endsWith("/place/autocomplete/json")) {
            return autocomplete(q.getOrDefault("input", ""));
        } else if (path.endsWith("/place/details/json")) {
            return details(q.getOrDefault("placeid", q.getOrDefault("place_id", "")));
        }
        return m("status", "INVALID_REQUEST", "error_message", "unknown service " + path);
    }

    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * At most one result comes back, the nearest listed place within 60 km, and its location is
     * the queried point itself; Google's reverse geocoding can return several results, each
     * located at its own address.
     */
    Map<String, Object> geocode(String latlng) {
        double[] at = latLng(latlng);
        if (at == null) {
            return m("status", "INVALID_REQUEST", "results", List.of());
        }
        Place p = nearest(at[0], at[1]);
        double d = p == null ? Double.MAX_VALUE : distance(at[0], at[1], p.lat, p.lng);
        if (d > 60000) {
            return m("status", "ZERO_RESULTS", "results", List.of());
        }
        String[] parts = p.address.split(", ");
        List<Object> comps = new ArrayList<>();
        comps.add(m("long_name", p.name, "short_name", p.name, "types", List.of("point_of_interest", "establishment")));
        comps.add(m("long_name", parts[0], "short_name", parts[0], "types", List.of("route")));
        for (int i = 1; i < parts.length; i++) {
            comps.add(m("long_name", parts[i], "short_name", parts[i],
                    "types", List.of(i == 1 ? "sublocality_level_2" : "sublocality_level_1", "sublocality",
                            "political")));
        }
        comps.add(m("long_name", "Phnom Penh", "short_name", "Phnom Penh", "types", List.of("locality", "political")));
        comps.add(m("long_name", "Phnom Penh", "short_name", "Phnom Penh",
                "types", List.of("administrative_area_level_1", "political")));
        comps.add(m("long_name", "Cambodia", "short_name", "KH", "types", List.of("country", "political")));
        String formatted = (d > 200 ? "Near " : "") + p.name + ", " + p.fullAddress();
        return m("status", "OK", "results", List.of(m(
                "place_id", p.id,
                "formatted_address", formatted,
                "address_components", comps,
                "geometry", m("location", m("lat", at[0], "lng", at[1]), "location_type", "APPROXIMATE"),
                "types", List.of("point_of_interest"))));
    }

    /**
     * Only "lat,lng" pairs are understood here; an address or a place id as origin or destination,
     * which Google's Directions API accepts, gives INVALID_REQUEST.
     */
    Map<String, Object> directions(String origin, String destination, boolean alternatives) {
        double[] a = latLng(origin), b = latLng(destination);
        if (a == null || b == null) {
            return m("status", "INVALID_REQUEST", "routes", List.of());
        }
        List<Object> routes = new ArrayList<>();
        routes.add(routeJson(a, b, false));
        if (alternatives && Math.abs(a[0] - b[0]) > 1e-4 && Math.abs(a[1] - b[1]) > 1e-4) {
            routes.add(routeJson(a, b, true));
        }
        return m("status", "OK", "geocoded_waypoints", List.of(), "routes", routes);
    }

    private Map<String, Object> routeJson(double[] a, double[] b, boolean detour) {
        List<double[]> pts = route(a[0], a[1], b[0], b[1], detour);
        long metres = Math.round(length(pts));
        // Travel time is the route length at a fixed 24 km/h, not road or traffic data as in
        // Google's answers: 6000 m gives 900 s, shown as 15 mins.
        long seconds = Math.round(metres / (CITY_SPEED_KMH * 1000 / 3600.0));
        long mins = Math.max(1, Math.round(seconds / 60.0));
        Place from = nearest(a[0], a[1]), to = nearest(b[0], b[1]);
        Map<String, Object> leg = m(
                "distance", m("text", String.format(Locale.US, "%.1f km", metres / 1000.0), "value", metres),
                "duration", m("text", mins + (mins == 1 ? " min" : " mins"), "value", seconds),
                "start_address", from == null ? "" : from.fullAddress(),
                "end_address", to == null ? "" : to.fullAddress(),
                "start_location", m("lat", a[0], "lng", a[1]), "end_location", m("lat", b[0], "lng", b[1]));
        return m("summary", detour ? "via side streets" : "direct", "legs", List.of(leg),
                "overview_polyline", m("points", encode(pts)));
    }

    Map<String, Object> autocomplete(String input) {
        String q = input.trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        // Every matching place is returned, with no cap like the five predictions that Google's
        // autocomplete gives at most.
        if (!q.isEmpty()) {
            for (Place p : places) {
                if (p.name.toLowerCase(Locale.ROOT).contains(q)
                        || p.fullAddress().toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(m("place_id", p.id, "description", p.name + ", " + p.fullAddress(),
                            "structured_formatting", m("main_text", p.name, "secondary_text", p.fullAddress()),
                            "types", List.of("point_of_interest")));
                }
            }
        }
        return m("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", out.isEmpty()
                ? Collections.emptyList() : out);
    }

    Map<String, Object> details(String id) {
        Place p = byId(id);
        // A missing id also gives NOT_FOUND here, where Google's Place Details answers
        // INVALID_REQUEST.
        if (p == null) {
            return m("status", "NOT_FOUND");
        }
        return m("status", "OK", "result", m("place_id", p.id, "name", p.name, "formatted_address", p.fullAddress(),
                "geometry", m("location", m("lat", p.lat, "lng", p.lng))));
    }
}
