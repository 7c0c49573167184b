// Stand-in for the OpenWeatherMap API 2.5 (api.openweathermap.org, a server that can't be reached here):
// a small HTTP server on this machine. It serves /data/2.5/weather, /forecast/daily and
// /station/find, computing every value from the request (lat, lon, cnt, units) and the time by a plain
// rule: warmer towards the equator and in the afternoon of local solar time, clouds, humidity, pressure
// and wind from the coordinates. Any APPID is accepted; a missing or bad lat/lon gets an OWM-style error.
// useAsProxy() points the JVM's HTTP client at it, so the app's own URLs reach it unchanged.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OwmServer {
    private static final String[][] SKY = {
            {"01", "800", "Clear", "clear sky"}, {"02", "801", "Clouds", "few clouds"},
            {"03", "802", "Clouds", "scattered clouds"}, {"04", "803", "Clouds", "broken clouds"},
            {"10", "500", "Rain", "light rain"}};

    private final HttpServer server;

    /** Starts on 127.0.0.1:port; port 0 takes a free one. */
    public OwmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The JVM's HTTP client sends http requests, api.openweathermap.org's among them, here. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath().replaceFirst("^/data/2\\.5/", "");
            double lat = number(q.get("lat")), lon = number(q.get("lon"));
            int cnt = q.containsKey("cnt") ? (int) number(q.get("cnt")) : -1;
            String units = q.containsKey("units") ? q.get("units") : "standard";
            long now = System.currentTimeMillis() / 1000;
            // Only lat and lon locate a place here, so requests by city name (q) or by city id get
            // this error, which the real API would answer.
            if (!(lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180)) {
                status = 400;
                body = error("400", "wrong latitude or longitude");
            } else if (path.equals("weather")) {
                body = current(lat, lon, units, now).toString();
            } else if (path.equals("forecast/daily")) {
                body = daily(lat, lon, units, now, cnt < 1 ? 7 : Math.min(cnt, 16)).toString();
            } else if (path.equals("station/find")) {
                body = stations(lat, lon, units, now, cnt < 1 ? 10 : Math.min(cnt, 50)).toString();
            } else {
                status = 404;
                body = error("404", "Internal error");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = error("400", String.valueOf(e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String error(String cod, String message) {
        return "{\"cod\":\"" + cod + "\",\"message\":" + JSONObject.quote(message) + "}";
    }

    // ---- the rule ----

    /** Local solar hour at that longitude and time. */
    private static double hour(double lon, long t) {
        return Math.floorMod((long) Math.floor(t / 36.0 + lon * 100 / 15), 2400) / 100.0;
    }

    /** Celsius: 28 at the equator, 0.45 less a degree of latitude, +-5 over the day (warmest at 15h). */
    static double celsius(double lat, double lon, long t) {
        return 28 - 0.45 * Math.abs(lat) + 2 * Math.cos(Math.toRadians(lon))
                + 5 * Math.sin(2 * Math.PI * (hour(lon, t) - 9) / 24) + 1.5 * Math.sin(t / 86400.0);
    }

    private static double temp(double celsius, String units) {
        double v = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(v * 100) / 100.0;
    }

    private static int clouds(double lat, double lon, long t) {
        return Math.floorMod(Math.round(lat * 5 + lon * 2) + t / 86400 * 17, 101);
    }

    private static int humidity(double lat, double lon, long t) {
        return 35 + Math.floorMod(Math.round(Math.abs(lat) * 7 + Math.abs(lon) * 3) + t / 86400, 60);
    }

    private static int pressure(double lat, double lon) {
        return 1000 + Math.floorMod(Math.round(lat * 3 - lon), 30);
    }

    private static String[] sky(int clouds) {
        return SKY[clouds < 20 ? 0 : clouds < 45 ? 1 : clouds < 70 ? 2 : clouds < 85 ? 3 : 4];
    }

    private static JSONArray weather(int clouds, double lon, long t) throws JSONException {
        String[] s = sky(clouds);
        double h = hour(lon, t);
        return new JSONArray().put(new JSONObject().put("id", Integer.parseInt(s[1])).put("main", s[2])
                .put("description", s[3]).put("icon", s[0] + (h >= 6 && h < 18 ? "d" : "n")));
    }

    private static JSONObject wind(double lat, double lon) throws JSONException {
        return new JSONObject().put("speed", 1 + Math.floorMod(Math.round(Math.abs(lat + lon)), 8))
                .put("deg", Math.floorMod(Math.round(lat * 10 + lon * 10), 360));
    }

    private static JSONObject coord(double lat, double lon) throws JSONException {
        return new JSONObject().put("lat", lat).put("lon", lon);
    }

    private static String name(double lat, double lon) {
        return String.format(Locale.US, "Point %.2f,%.2f", lat, lon);
    }

    private static long id(double lat, double lon) {
        return Math.abs(Math.round(lat * 1000) * 360000L + Math.round(lon * 1000));
    }

    /** Start of the local solar day (seconds) that holds t. */
    private static long localMidnight(double lon, long t) {
        return t - Math.round(hour(lon, t) * 3600);
    }

    JSONObject current(double lat, double lon, String units, long t) throws JSONException {
        double c = celsius(lat, lon, t);
        int cl = clouds(lat, lon, t);
        long midnight = localMidnight(lon, t);
        // Unlike the real API, name is a formatted coordinate rather than a place, country is
        // always ZZ, and sunrise and sunset fall at 6 and 18 hours local solar time whatever the
        // latitude or season.
        JSONObject j = new JSONObject()
                .put("coord", coord(lat, lon))
                .put("weather", weather(cl, lon, t))
                .put("base", "stand-in")
                .put("main", new JSONObject().put("temp", temp(c, units)).put("pressure", pressure(lat, lon))
                        .put("humidity", humidity(lat, lon, t)).put("temp_min", temp(c - 1, units)).put("temp_max", temp(c + 1, units)))
                .put("wind", wind(lat, lon))
                .put("clouds", new JSONObject().put("all", cl))
                .put("dt", t)
                .put("sys", new JSONObject().put("country", "ZZ").put("sunrise", midnight + 6 * 3600).put("sunset", midnight + 18 * 3600))
                .put("id", id(lat, lon))
                .put("name", name(lat, lon))
                .put("cod", 200);
        if (sky(cl)[0].equals("10")) j.put("rain", new JSONObject().put("3h", cl / 50.0));
        return j;
    }

    private static JSONObject city(double lat, double lon) throws JSONException {
        return new JSONObject().put("id", id(lat, lon)).put("name", name(lat, lon)).put("coord", coord(lat, lon))
                .put("country", "ZZ").put("population", 0);
    }

    JSONObject daily(double lat, double lon, String units, long t, int cnt) throws JSONException {
        JSONArray list = new JSONArray();
        long midnight = localMidnight(lon, t);
        for (int i = 0; i < cnt; i++) {
            long day = midnight + i * 86400L;
            double morn = celsius(lat, lon, day + 6 * 3600), noon = celsius(lat, lon, day + 15 * 3600),
                    eve = celsius(lat, lon, day + 18 * 3600), night = celsius(lat, lon, day);
            int cl = clouds(lat, lon, day);
            JSONObject w = wind(lat, lon);
            list.put(new JSONObject().put("dt", day + 12 * 3600)
                    .put("temp", new JSONObject().put("day", temp(noon, units)).put("min", temp(Math.min(night, morn) - 1, units))
                            .put("max", temp(noon + 1, units)).put("night", temp(night, units)).put("eve", temp(eve, units))
                            .put("morn", temp(morn, units)))
                    .put("pressure", pressure(lat, lon)).put("humidity", humidity(lat, lon, day))
                    .put("weather", weather(cl, lon, day + 12 * 3600))
                    .put("speed", w.get("speed")).put("deg", w.get("deg")).put("clouds", cl));
        }
        return new JSONObject().put("city", city(lat, lon)).put("cod", "200").put("message", 0).put("cnt", cnt).put("list", list);
    }

    /** cnt stations on a spiral around the point, nearest first. */
    JSONArray stations(double lat, double lon, String units, long t, int cnt) throws JSONException {
        JSONArray list = new JSONArray();
        for (int k = 0; k < cnt; k++) {
            double sLat = lat + 0.03 * (k + 1) * Math.cos(k * 2.4), sLon = lon + 0.03 * (k + 1) * Math.sin(k * 2.4);
            double dLat = Math.toRadians(sLat - lat), dLon = Math.toRadians(sLon - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(sLat)) * Math.pow(Math.sin(dLon / 2), 2);
            double km = Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000) / 1000.0;
            list.put(new JSONObject()
                    .put("station", new JSONObject().put("name", String.format(Locale.US, "Station %d", id(sLat, sLon) % 100000))
                            .put("type", 1).put("status", 20).put("id", id(sLat, sLon) % 100000).put("coord", coord(sLat, sLon)))
                    .put("distance", km)
                    .put("last", new JSONObject()
                            .put("main", new JSONObject().put("temp", temp(celsius(sLat, sLon, t), units))
                                    .put("humidity", humidity(sLat, sLon, t)).put("pressure", pressure(sLat, sLon)))
                            .put("wind", wind(sLat, sLon))
                            .put("clouds", new JSONArray().put(new JSONObject().put("condition", sky(clouds(sLat, sLon, t))[3])))
                            .put("dt", t)));
        }
        return list;
    }
}
