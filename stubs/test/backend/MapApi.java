// Part of the backend stand-in (stands in for the app's servers): the map of points of sale -
// servicesapi/addusermapapi (a center sends its place) and servicesapi/listusermapapi (the
// places of other centers near a position). Places start from stubs/backend.json.
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MapApi {

    /** How far from the asker a place counts as near, in kilometres. */
    static final double NEAR_KM = 10;

    static void register(Backend b) {
        b.post("/api/servicesapi/addusermapapi", MapApi::addPlace);
        b.post("/api/servicesapi/listusermapapi", MapApi::nearPlaces);
    }

    /** Keeps the center's place (lang longitude, lut latitude), replacing the one it sent before. */
    static Object addPlace(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("userid"), req.field("tooken"));
        if (a == null) return AccountApi.TOKEN_NOT_FOUND;
        Data.Place place = d.place(a.centerId);
        if (place == null) {
            place = new Data.Place();
            place.centerId = a.centerId;
            d.places.add(place);
        }
        place.lut = Data.number(req.field("lut"));
        place.lang = Data.number(req.field("lang"));
        return obj("status", "Done");
    }

    /** The body is an array holding one object; the reply lists the other centers' places near it as {p: {lut, lang}}. */
    static Object nearPlaces(Req req) {
        JsonObject ask = req.json().getAsJsonArray().get(0).getAsJsonObject();
        JsonArray out = new JsonArray();
        Data d = Backend.data();
        Data.Account a = d.withKey(ask.get("userid").getAsString(), ask.get("tooken").getAsString());
        if (a == null) {
            out.add("tookeen not found");
            return out;
        }
        double lut = ask.get("lut").getAsDouble();
        double lang = ask.get("lang").getAsDouble();
        for (Data.Place p : d.places) {
            if (p.centerId.equals(a.centerId) || km(lut, lang, p.lut, p.lang) > NEAR_KM) continue;
            out.add(obj("p", obj("lut", String.valueOf(p.lut), "lang", String.valueOf(p.lang))));
        }
        return out;
    }

    /** Great-circle distance between two positions. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
