package helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP GET requests to the weather service.
 */
public class NETUtils {

    /**
     * The body of GET _url?_query: error replies give their body too. Null when the request
     * fails.
     */
    public static String getResponse(String _url, String _query) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(_url + "?" + _query).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * The JSON object of the reply, error replies included (they hold "message"); null when the
     * request fails or the reply is no JSON object.
     */
    public static JSONObject makeUrlConnectionRequestGET(String _url, String _query) {
        String body = getResponse(_url, _query);
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
