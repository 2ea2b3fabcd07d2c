// Part of the backend stand-in (stands in for the app's servers): one request as a route handler
// sees it - path parameters, query parameters and the body, whether JSON (Volley) or
// form-urlencoded (Retrofit).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

    public final String method;
    /** The path with repeated slashes collapsed and without the query, e.g. /api/servicesapi/Login. */
    public final String path;
    /** The raw query string (text after '?'), or null. */
    public final String rawQuery;
    public final String body;
    private final String contentType;
    private final Map<String, String> pathParams;
    private JsonElement json;

    Req(String method, String path, String rawQuery, String body, String contentType, Map<String, String> pathParams) {
        this.method = method;
        this.path = path;
        this.rawQuery = rawQuery;
        this.body = body;
        this.contentType = contentType == null ? "" : contentType;
        this.pathParams = pathParams;
    }

    /** A {name} segment of the route's pattern. */
    public String path(String name) {
        return pathParams.get(name);
    }

    /** A query parameter, decoded; null when absent. */
    public String query(String name) {
        return decode(rawQuery).get(name);
    }

    /** The body parsed as JSON (an object, an array, or JsonNull when empty or not JSON). */
    public JsonElement json() {
        if (json == null) {
            try {
                json = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            } catch (RuntimeException e) {
                json = JsonNull.INSTANCE;
            }
        }
        return json;
    }

    /** A field of the body: a form field, or a member of a JSON object body; null when absent. */
    public String field(String name) {
        if (contentType.startsWith("application/x-www-form-urlencoded")) return decode(body).get(name);
        JsonElement j = json();
        if (!j.isJsonObject()) return null;
        JsonElement v = ((JsonObject) j).get(name);
        if (v == null || v.isJsonNull()) return null;
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
