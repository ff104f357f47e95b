// Stands in for the app's backend server, which can't be had: the JSON API the app reaches through
// Retrofit (api/AparcarApi.java): EV clusters, points and charging stays under /api/ev/, plus
// /ws/towns_v2. The token comes as the api_token query parameter; errors use real HTTP status
// codes with a {"message": ...} body.
package backend;

import backend.BackendServer.Req;
import backend.Store.EvStay;
import backend.Store.Fail;
import backend.Store.Stay;
import backend.Store.User;
import backend.Store.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Json.dbl;
import static backend.Json.moneyNum;
import static backend.Json.num;
import static backend.Json.o;
import static backend.Json.str;
import static backend.Store.fmt;

final class EvApi {

    static final String EV_DATE = "dd/MM/yyyy HH:mm:ss";

    /** An HTTP answer: status plus JSON body. */
    static final class Resp {
        final int status;
        final JsonElement body;
        Resp(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    private final Store st;
    private final WsApi ws;

    EvApi(Store st, WsApi ws) {
        this.st = st;
        this.ws = ws;
    }

    Resp handle(Req r) {
        String path = r.path;
        try {
            st.expireStays();
            if (path.equals("/ws/towns_v2")) return new Resp(200, ws.townList());     // public, token may be ""
            User u = st.auth(r.token());
            if (path.equals("/api/ev/ev_clusters")) return new Resp(200, clusters(r));
            if (path.startsWith("/api/ev/ev_point/")) return new Resp(200, point(segment(path, "/api/ev/ev_point/")));
            if (path.equals("/api/ev/start")) return new Resp(200, start(u, r));
            if (path.startsWith("/api/ev/get/")) return new Resp(200, evStayJson(st, ws, own(u, segment(path, "/api/ev/get/")), true));
            if (path.startsWith("/api/ev/end/")) return new Resp(200, end(u, own(u, segment(path, "/api/ev/end/"))));
            throw new Fail(404, "Recurso no encontrado");
        } catch (Fail f) {
            int status = f.code == 2 ? 401 : f.code == 9 ? 403 : f.code >= 400 ? f.code : 400;
            return new Resp(status, o("message", f.getMessage()));
        }
    }

    private static String segment(String path, String prefix) {
        String s = path.substring(prefix.length());
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ JSON shapes

    static JsonObject pointJson(Store st, int pointId) {
        JsonObject p = st.points.get(pointId);
        return o("id", pointId, "name", str(p, "name", ""), "type", str(p, "type", ""), "location", str(p, "location", ""),
                "city_name", st.townName(st.townOfPoint(pointId)), "information", str(p, "information", ""),
                "status", st.pointStatus(pointId), "lat", dbl(p, "lat", 0), "lng", dbl(p, "lng", 0), "qr", str(p, "qr", ""));
    }

    /** EVStay as api/models/EVStay.java reads it; dates in dd/MM/yyyy HH:mm:ss, end_date null while active. */
    static JsonObject evStayJson(Store st, WsApi ws, EvStay e, boolean withZaStay) {
        Vehicle v = st.vehicles.get(e.vehicleId);
        double kwh = e.end == null ? Store.kwh(st.points.get(e.pointId), e.start, st.now()) : e.kwh;
        double cost = e.end == null ? moneyNum(Json.money(kwh * dbl(st.points.get(e.pointId), "precio_kwh", 0))) : moneyNum(e.cost);
        JsonObject veh = o("id", e.vehicleId, "plate", v == null ? "" : v.matricula, "electric", v != null && v.electrico ? 1 : 0,
                "parking", v != null && v.parking ? 1 : 0, "brand_name", ws.brandOf(v), "model_name", ws.modelOf(v),
                "name", v == null ? "" : v.descripcion);
        Stay za = st.stays.get(e.zaStayId);
        JsonObject zaJson = null;
        if (withZaStay && za != null) {
            zaJson = ws.stayJson(za);
            zaJson.remove("ev_stay");        // this EV stay itself
        }
        return o("id", e.id, "start_date", fmt(e.start, EV_DATE), "end_date", e.end == null ? null : fmt(e.end, EV_DATE),
                "cost", cost, "energy_consumed", kwh, "pending", e.end != null && !e.cobrado ? 1 : 0, "vehicle", veh, "ev_point", pointJson(st, e.pointId),
                "za_stay", zaJson);
    }

    // ------------------------------------------------------------------ endpoints

    private JsonArray clusters(Req r) {
        double lat = r.doubleParam("lat", 0), lng = r.doubleParam("lng", 0);
        int city = r.intParam("city_id", 0);
        boolean located = lat != 0 || lng != 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.clusters.values()) {
            if (city > 0 && num(c, "id_ciudad", 0) != city) continue;
            JsonArray pts = new JsonArray();
            for (JsonElement p : c.getAsJsonArray("ev_points")) pts.add(pointJson(st, num(p.getAsJsonObject(), "id", 0)));
            list.add(o("id", num(c, "id", 0), "name", str(c, "name", ""), "type", str(c, "type", ""),
                    "location_name", str(c, "location_name", ""), "city_name", st.townName(num(c, "id_ciudad", 0)),
                    "description", str(c, "description", ""),
                    "distance", located ? Store.distanceMeters(lat, lng, dbl(c, "lat", 0), dbl(c, "lng", 0)) : 0,
                    "lat", dbl(c, "lat", 0), "lng", dbl(c, "lng", 0), "email", str(c, "email", ""), "phone", str(c, "phone", ""),
                    "ev_points", pts));
        }
        if (located) list.sort(Comparator.comparingInt(j -> num(j, "distance", 0)));
        return Json.arr(list);
    }

    private JsonObject point(String qr) {
        JsonObject p = st.pointByQr(qr);
        if (p == null) throw new Fail(404, "El c\u00f3digo le\u00eddo no corresponde a ning\u00fan punto de recarga");
        return pointJson(st, num(p, "id", 0));
    }

    private EvStay own(User u, String idText) {
        EvStay e;
        try {
            e = st.evStays.get(Integer.parseInt(idText));
        } catch (NumberFormatException ex) {
            e = null;
        }
        if (e == null || e.userId != u.id) throw new Fail(404, "Recarga no encontrada");
        return e;
    }

    private JsonObject start(User u, Req r) {
        if (st.activeEvStay(u.id) != null) throw new Fail(409, "Ya tiene una recarga en curso");
        Stay active = st.activeStay(u.id);
        if (active != null && active.electric) throw new Fail(409, "Ya tiene una recarga en curso");
        Vehicle v = st.vehicleOf(u, r.intParam("vehicle_id", 0));
        if (v == null) throw new Fail(404, "Veh\u00edculo no encontrado");
        if (!v.electrico) throw new Fail(422, "El veh\u00edculo seleccionado no es el\u00e9ctrico");
        JsonObject p = st.pointByQr(r.param("qr"));
        if (p == null) throw new Fail(404, "Punto de recarga no encontrado");
        int pointId = num(p, "id", 0);
        int status = st.pointStatus(pointId);
        if (status == 2) throw new Fail(409, "El punto de recarga est\u00e1 fuera de servicio");
        if (status == 1) throw new Fail(409, "El punto de recarga est\u00e1 ocupado");
        if (!st.canPay(u)) throw new Fail(402, "Necesita una tarjeta activa o saldo para recargar");

        EvStay e = new EvStay();
        e.id = st.id();
        e.userId = u.id;
        e.vehicleId = v.id;
        e.pointId = pointId;
        e.start = st.now();
        st.evStays.put(e.id, e);

        // A point on a blue-zone street also needs a blue-zone stay: start one, or link the running
        // stay of the same vehicle.
        int street = num(p, "id_calle", 0);
        if (str(p, "type", "").equals("Calle") && street > 0 && st.streets.containsKey(street)) {
            Stay za = active != null ? active : st.startBlueZoneStay(u.id, v.id, street, e.start);
            if (za.blueZone && za.evStayId == 0 && za.vehicleId == v.id) {
                za.evStayId = e.id;
                e.zaStayId = za.id;
            }
        }
        return evStayJson(st, ws, e, true);
    }

    private JsonObject end(User u, EvStay e) {
        if (e.end != null) throw new Fail(409, "La recarga ya ha finalizado");
        st.closeEvStay(e, st.now());
        if (u.recibirTicket) {
            st.mail(u, "Ticket de recarga " + e.id, "Energ\u00eda: " + e.kwh + " kWh\nImporte: " + Json.moneyText(e.cost) + " \u20ac");
        }
        return evStayJson(st, ws, e, true);
    }
}
