// Stands in for the app's backend server, which can't be had: the stand-in server's in-memory
// state (users, tokens, vehicles, stays, fines, notifications...) loaded from backend-data.json,
// and the rules shared by the endpoints (authentication, prices, payments, time).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Json.dbl;
import static backend.Json.flag;
import static backend.Json.money;
import static backend.Json.num;
import static backend.Json.str;

final class Store {

    static final String DT = "yyyy-MM-dd HH:mm:ss";
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    /** A request the server refuses: a retCode for the form endpoints, an HTTP status for the API. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    // ------------------------------------------------------------------ entities

    static final class User {
        int id;
        String email = "", password = "", token = "";
        String tempPassword;                     // set by password recovery, also accepted at login
        String nombre = "", apellido1 = "", apellido2 = "", nif = "", telefono = "", idioma = "es";
        int tipoDocumento = 1, minutosAviso = 10;
        boolean notificaciones = true, recibirTicket = true, confirmarEstancia, validado, bloqueado, tester;
        String googleId = "", facebookId = "";
        long createdAt;
        Card card;                               // null: no card registered
        BigDecimal deuda = BigDecimal.ZERO;      // unpaid charges
        final List<Saldo> saldos = new ArrayList<>();
    }

    static final class Card { String caducidad; }                      // yyyy-MM-dd

    static final class Saldo {
        int id, idCiudad, idEstancia = -1;
        BigDecimal saldo, puntos;
        long creacion, caducidad;
        String descripcion;
    }

    static final class Vehicle {
        int id, userId, idPais = 1, idBrand, idModel;
        String descripcion = "", matricula = "", color = "", label = "", resident = "", qr = "";
        boolean defecto, electrico, parking;
    }

    /** A blue-zone stay, a legacy (/ws) charge, or both (a charge at a blue-zone street point). */
    static final class Stay {
        int id, userId, vehicleId, streetId, stationId, evStayId;
        boolean blueZone, electric;
        long entrada, limite;
        Long salida;                              // null while active
        int minutos;
        BigDecimal total = BigDecimal.ZERO, totalElectrico = BigDecimal.ZERO;
        double kwh;
        long chargeSeconds;
        boolean cobrado;
        JsonObject zoneDiscount;                  // set when a zone discount applied
    }

    static final class ParkingStay {
        int id, userId, vehicleId, parkingId;
        String qr = "", plate = "";
        long entrada;
        Long salida;
        int minutos;
        BigDecimal precio = BigDecimal.ZERO, descuento = BigDecimal.ZERO, total = BigDecimal.ZERO;
        boolean cobrado;
    }

    /** A charge started through the Retrofit EV API. */
    static final class EvStay {
        int id, userId, vehicleId, pointId, zaStayId;
        long start;
        Long end;
        double kwh;
        BigDecimal cost = BigDecimal.ZERO;
        boolean cobrado;
    }

    static final class Fine {
        String codigo;           // code without the town prefix
        int townId;
        JsonObject d;            // the data-file entry
        long fecha;
        boolean anulada, cobrado;
        long pagadaAt;
        int paidBy;              // user id, 0 if paid elsewhere
        String ean() { return "0" + townId + "-" + codigo; }
    }

    static final class Notification { int id, userId; String titulo, descripcion; boolean leido; long created; }

    static final class Device { String senderId = ""; int userId; }


    // ------------------------------------------------------------------ state

    final JsonObject data;
    final long startedAt;
    long clockOffset;

    final Map<Integer, JsonObject> towns = new LinkedHashMap<>();
    final Map<Integer, JsonObject> zones = new LinkedHashMap<>();
    final Map<Integer, JsonObject> streets = new LinkedHashMap<>();
    final Map<Integer, JsonObject> parkings = new LinkedHashMap<>();
    final Map<Integer, JsonObject> clusters = new LinkedHashMap<>();
    final Map<Integer, JsonObject> points = new LinkedHashMap<>();
    final Map<Integer, Integer> pointCluster = new HashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();          // live token -> user id
    final Set<String> expiredTokens = new HashSet<>();
    final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<Integer, Stay> stays = new LinkedHashMap<>();
    final Map<Integer, ParkingStay> parkingStays = new LinkedHashMap<>();
    final Map<Integer, EvStay> evStays = new LinkedHashMap<>();
    final Map<String, Fine> fines = new LinkedHashMap<>();        // key: ean "0<town>-<code>"
    final Map<Integer, Notification> notifications = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();    // imei -> device
    final Map<String, Integer> validationCodes = new HashMap<>(); // e-mail validation code -> user id
    final Map<String, Integer> gatewayOrders = new HashMap<>();   // card gateway order -> user id
    final List<String> outbox = new ArrayList<>();

    private int nextId = 1000;        // stays, notifications, vehicles... share one counter
    private final SecureRandom random = new SecureRandom();

    static Store load(Path file) throws IOException {
        return new Store(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    Store(JsonObject data) {
        this.data = data;
        this.startedAt = System.currentTimeMillis() / 1000 * 1000;
        for (JsonElement e : list("towns")) towns.put(num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        for (JsonElement e : list("zones")) zones.put(num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        for (JsonElement e : list("streets")) streets.put(num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        for (JsonElement e : list("parkings")) parkings.put(num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        for (JsonElement e : list("ev_clusters")) {
            JsonObject c = e.getAsJsonObject();
            clusters.put(num(c, "id", 0), c);
            for (JsonElement p : c.getAsJsonArray("ev_points")) {
                points.put(num(p.getAsJsonObject(), "id", 0), p.getAsJsonObject());
                pointCluster.put(num(p.getAsJsonObject(), "id", 0), num(c, "id", 0));
            }
        }
        for (JsonElement e : list("fines")) {
            JsonObject d = e.getAsJsonObject();
            Fine f = new Fine();
            f.codigo = str(d, "codigo", "");
            f.townId = num(d, "id_ciudad", 0);
            f.d = d;
            f.fecha = startedAt - num(d, "hace_minutos", 60) * MINUTE;
            if (d.has("pagada_hace_minutos")) {
                f.anulada = f.cobrado = true;
                f.pagadaAt = startedAt - num(d, "pagada_hace_minutos", 0) * MINUTE;
            }
            fines.put(f.ean(), f);
        }
        for (JsonElement e : list("users")) loadUser(e.getAsJsonObject());
    }

    JsonArray list(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject section(String key) {
        return data.has(key) ? data.getAsJsonObject(key) : new JsonObject();
    }

    private void loadUser(JsonObject d) {
        User u = new User();
        u.id = id();
        u.email = str(d, "email", "");
        u.password = str(d, "password", "");
        u.nombre = str(d, "nombre", "");
        u.apellido1 = str(d, "apellido_1", "");
        u.apellido2 = str(d, "apellido_2", "");
        u.tipoDocumento = num(d, "id_tipo_documento", 1);
        u.nif = str(d, "nif", "");
        u.telefono = str(d, "telefono", "");
        u.idioma = str(d, "idioma", "es");
        u.notificaciones = !d.has("notificaciones") || flag(d, "notificaciones");
        u.recibirTicket = !d.has("recibir_ticket") || flag(d, "recibir_ticket");
        u.confirmarEstancia = flag(d, "confirmar_estancia");
        u.minutosAviso = num(d, "minutos_aviso_zona_azul", 10);
        u.validado = flag(d, "validado");
        u.bloqueado = flag(d, "bloqueado");
        u.tester = flag(d, "is_tester");
        u.googleId = str(d, "google_id", "");
        u.facebookId = str(d, "facebook_id", "");
        u.createdAt = startedAt - num(d, "hace_dias_registro", 100) * DAY;
        u.token = str(d, "token", newToken());
        if (d.has("tarjeta")) {
            JsonObject t = d.getAsJsonObject("tarjeta");
            u.card = new Card();
            u.card.caducidad = str(t, "caducidad", "2030-12-31");
        }
        u.deuda = money(dbl(d, "deuda", 0));
        users.put(u.id, u);
        tokens.put(u.token, u.id);
        if (d.has("vehiculos")) {
            for (JsonElement e : d.getAsJsonArray("vehiculos")) {
                JsonObject v = e.getAsJsonObject();
                Vehicle veh = new Vehicle();
                veh.id = id();
                veh.userId = u.id;
                veh.descripcion = str(v, "descripcion", "");
                veh.matricula = str(v, "matricula", "").toUpperCase();
                veh.idPais = num(v, "id_pais", 1);
                veh.defecto = flag(v, "defecto");
                veh.electrico = flag(v, "electrico");
                veh.parking = flag(v, "parking");
                veh.idBrand = num(v, "id_brand", 0);
                veh.idModel = num(v, "id_model", 0);
                veh.color = str(v, "color", "");
                veh.label = str(v, "label", "");
                veh.resident = str(v, "resident", "");
                veh.qr = str(v, "qr", newVehicleQr(veh.matricula));
                vehicles.put(veh.id, veh);
            }
        }
        if (d.has("saldos")) {
            for (JsonElement e : d.getAsJsonArray("saldos")) {
                JsonObject s = e.getAsJsonObject();
                Saldo sal = new Saldo();
                sal.id = id();
                sal.idCiudad = num(s, "id_ciudad", 0);
                sal.saldo = money(dbl(s, "saldo", 0));
                sal.puntos = money(dbl(s, "puntos", 0));
                sal.creacion = startedAt - num(s, "hace_dias", 0) * DAY;
                sal.caducidad = sal.creacion + num(s, "dias_validez", 365) * DAY;
                sal.descripcion = str(s, "descripcion", "");
                u.saldos.add(sal);
            }
        }
        if (d.has("mensajes")) {            // the user's notification inbox
            for (JsonElement e : d.getAsJsonArray("mensajes")) {
                JsonObject n = e.getAsJsonObject();
                Notification not = notify(u.id, str(n, "titulo", ""), str(n, "descripcion", ""));
                not.leido = flag(n, "leido");
                not.created = startedAt - num(n, "hace_minutos", 0) * MINUTE;
            }
        }
    }

    // ------------------------------------------------------------------ ids, tokens, time

    int id() { return nextId++; }

    String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String newVehicleQr(String plate) {
        return "VQR-" + plate.replaceAll("[^A-Za-z0-9]", "") + "-" + newToken().substring(0, 4).toUpperCase();
    }

    String randomCode(int len) {
        return newToken().substring(0, len).toUpperCase();
    }

    /** Server time in whole seconds (stays are stamped and billed from these values). */
    long now() { return (System.currentTimeMillis() + clockOffset) / 1000 * 1000; }

    static String fmt(long ms) { return fmt(ms, DT); }

    static String fmt(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(ms));
    }

    LocalDate today() { return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate(); }

    static LocalDate dateOf(long ms) { return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(); }

    // ------------------------------------------------------------------ users

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** The user behind a token: 2 for a missing or unknown token, 401 for an expired one, 9 if blocked. */
    User auth(String token) {
        if (token == null || token.isEmpty()) throw new Fail(2, "Usuario no válido");
        Integer id = tokens.get(token);
        if (id == null) {
            if (expiredTokens.contains(token)) throw new Fail(401, "La sesión ha caducado");
            throw new Fail(2, "Usuario no válido");
        }
        User u = users.get(id);
        if (u.bloqueado) throw new Fail(9, "Usuario bloqueado");
        return u;
    }

    int confirmationDays() {
        return num(section("settings"), "dias_confirmacion_email", 7);
    }

    /** Unvalidated users may log in during the confirmation period only. */
    boolean validationOverdue(User u) {
        return !u.validado && now() > u.createdAt + confirmationDays() * DAY;
    }

    void expireToken(User u) {
        tokens.remove(u.token);
        expiredTokens.add(u.token);
        u.token = newToken();
        tokens.put(u.token, u.id);
    }

    List<Vehicle> vehiclesOf(int userId) {
        List<Vehicle> l = new ArrayList<>();
        for (Vehicle v : vehicles.values()) if (v.userId == userId) l.add(v);
        return l;
    }

    Vehicle vehicleOf(User u, int id) {
        Vehicle v = vehicles.get(id);
        return v != null && v.userId == u.id ? v : null;
    }

    Notification notify(int userId, String titulo, String descripcion) {
        Notification n = new Notification();
        n.id = id();
        n.userId = userId;
        n.titulo = titulo;
        n.descripcion = descripcion;
        n.created = now();
        notifications.put(n.id, n);
        return n;
    }

    int unread(int userId) {
        int c = 0;
        for (Notification n : notifications.values()) if (n.userId == userId && !n.leido) c++;
        return c;
    }

    void mail(User u, String subject, String body) {
        outbox.add("To: " + u.email + "\nSubject: " + subject + "\n\n" + body);
    }

    // ------------------------------------------------------------------ card, balance, payments

    /** 0 no card, 1 expired, 2 active, 3 blocked by debt (the app's meanings). */
    int cardState(User u) {
        if (u.card == null) return 0;
        if (LocalDate.parse(u.card.caducidad).isBefore(today())) return 1;
        if (u.deuda.signum() > 0) return 3;
        return 2;
    }

    BigDecimal totalSaldo(User u) {
        BigDecimal t = BigDecimal.ZERO;
        for (Saldo s : u.saldos) if (s.caducidad > now()) t = t.add(s.saldo);
        return t;
    }

    boolean canPay(User u) {
        return cardState(u) == 2 || totalSaldo(u).signum() > 0;
    }

    /**
     * Takes an amount from the user's balance for that town (or any-town balance) first and charges
     * the rest to the card. Returns false when part could not be charged; that part becomes debt.
     */
    boolean charge(User u, int townId, BigDecimal amount, int stayId) {
        BigDecimal rest = amount;
        for (Saldo s : u.saldos) {
            if (rest.signum() <= 0) break;
            if (s.caducidad <= now() || s.saldo.signum() <= 0) continue;
            if (s.idCiudad != 0 && s.idCiudad != townId) continue;
            BigDecimal take = s.saldo.min(rest);
            s.saldo = s.saldo.subtract(take);
            s.idEstancia = stayId;
            rest = rest.subtract(take);
        }
        if (rest.signum() <= 0) return true;
        if (cardState(u) == 2) return true;
        u.deuda = u.deuda.add(rest);
        return false;
    }

    /** Registers (or replaces) the user's card, as the card gateway does after a successful tokenisation. */
    void activateCard(User u, String last4, String caducidad) {
        u.card = new Card();
        u.card.caducidad = caducidad;
        notify(u.id, "Tarjeta a\u00f1adida", "Su tarjeta acabada en " + last4 + " se ha registrado correctamente.");
    }

    /** The debt as the app wants it: an integer string (rounded up to whole euros). */
    static String debtText(User u) {
        return u.deuda.setScale(0, RoundingMode.CEILING).toPlainString();
    }

    // ------------------------------------------------------------------ catalog

    JsonObject zoneOfStreet(int streetId) {
        JsonObject s = streets.get(streetId);
        return s == null ? null : zones.get(num(s, "id_zona", 0));
    }

    String townName(int id) { return str(towns.get(id), "nombre", ""); }

    JsonObject pointByQr(String qr) {
        String q = qr.trim();
        for (JsonObject p : points.values()) {
            if (str(p, "qr", "").equalsIgnoreCase(q)) return p;
        }
        return null;
    }

    JsonObject clusterOf(int pointId) { return clusters.get(pointCluster.getOrDefault(pointId, 0)); }

    int townOfPoint(int pointId) { return num(clusterOf(pointId), "id_ciudad", 0); }

    /** Legacy station name: the cluster name plus the point number ("Plaça del Mercadal 2"). */
    String stationName(int pointId) {
        JsonObject c = clusterOf(pointId);
        int n = 1;
        for (JsonElement p : c.getAsJsonArray("ev_points")) {
            if (num(p.getAsJsonObject(), "id", 0) == pointId) break;
            n++;
        }
        return str(c, "name", "") + " " + n;
    }

    /** 0 available, 1 in use, 2 out of order. */
    int pointStatus(int pointId) {
        JsonObject p = points.get(pointId);
        if (num(p, "status", 0) == 2) return 2;
        for (Stay s : stays.values()) if (s.salida == null && s.electric && s.stationId == pointId) return 1;
        for (EvStay e : evStays.values()) if (e.end == null && e.pointId == pointId) return 1;
        return num(p, "status", 0);
    }

    int freePlaces(JsonObject parking) {
        int id = num(parking, "id", 0);
        int open = 0;
        for (ParkingStay p : parkingStays.values()) if (p.salida == null && p.parkingId == id) open++;
        return Math.max(0, num(parking, "plazas_totales", 0) - num(parking, "plazas_ocupadas", 0) - open);
    }

    static int distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    // ------------------------------------------------------------------ stays

    Stay activeStay(int userId) {
        for (Stay s : stays.values()) if (s.userId == userId && s.salida == null) return s;
        return null;
    }

    EvStay activeEvStay(int userId) {
        for (EvStay e : evStays.values()) if (e.userId == userId && e.end == null) return e;
        return null;
    }

    ParkingStay openParkingStay(String qr) {
        for (ParkingStay p : parkingStays.values()) if (p.salida == null && p.qr.equals(qr)) return p;
        return null;
    }

    /** A vehicle counts as resident in a town when its "resident" field holds that town's id or name. */
    boolean isResident(Vehicle v, int townId) {
        if (v == null || v.resident.isEmpty()) return false;
        return v.resident.equals(String.valueOf(townId)) || v.resident.equalsIgnoreCase(townName(townId));
    }

    double hourlyRate(JsonObject zone, Vehicle v) {
        return isResident(v, num(zone, "id_ciudad", 0)) ? dbl(zone, "precio_hora_residente", dbl(zone, "precio_hora", 0))
                : dbl(zone, "precio_hora", 0);
    }

    /** Energy delivered by a point between two instants: its power times the hours, capped at 80 kWh. */
    static double kwh(JsonObject point, long from, long to) {
        double hours = Math.max(0, to - from) / 3_600_000.0;
        double e = Math.min(80.0, dbl(point, "potencia_kw", 7.4) * hours);
        return Math.round(e * 100) / 100.0;
    }

    /** Starts a blue-zone stay of a vehicle in a street, limited to the zone's maximum time. */
    Stay startBlueZoneStay(int userId, int vehicleId, int streetId, long start) {
        Stay s = new Stay();
        s.id = id();
        s.userId = userId;
        s.vehicleId = vehicleId;
        s.streetId = streetId;
        s.blueZone = true;
        s.entrada = start;
        s.limite = start + num(zoneOfStreet(streetId), "tiempo_maximo", 120) * MINUTE;
        stays.put(s.id, s);
        return s;
    }

    /** Closes a blue-zone stay and/or legacy charge: minutes, price (zone tariff + energy), payment, history. */
    void closeStay(Stay s, long end) {
        s.salida = end;
        User u = users.get(s.userId);
        Vehicle v = vehicles.get(s.vehicleId);
        long elapsedMin = (long) Math.ceil(Math.max(0, end - s.entrada) / (double) MINUTE);
        s.minutos = (int) elapsedMin;
        BigDecimal parking = BigDecimal.ZERO;
        int town = 0;
        if (s.blueZone) {
            JsonObject zone = zoneOfStreet(s.streetId);
            town = num(zone, "id_ciudad", 0);
            int billed = (int) Math.max(elapsedMin, num(zone, "minimo_minutos", 0));
            billed = Math.min(billed, num(zone, "tiempo_maximo", billed));
            s.minutos = billed;
            parking = money(hourlyRate(zone, v) * billed / 60.0);
            JsonObject disc = zone.has("descuento_electricos") ? zone.getAsJsonObject("descuento_electricos") : null;
            if (disc != null && v != null && v.electrico && parking.signum() > 0) {
                BigDecimal descuento = parking.multiply(BigDecimal.valueOf(dbl(disc, "percent", 0)))
                        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                parking = parking.subtract(descuento);
                s.zoneDiscount = Json.o("description", str(disc, "description", ""), "name", str(disc, "name", ""),
                        "discounted_amount", Json.moneyNum(descuento), "discounted_value", num(disc, "percent", 0) + "%");
            }
        }
        if (s.electric && s.stationId > 0) {
            JsonObject p = points.get(s.stationId);
            s.kwh = kwh(p, s.entrada, end);
            s.chargeSeconds = Math.max(0, end - s.entrada) / 1000;
            s.totalElectrico = money(s.kwh * dbl(p, "precio_kwh", 0));
            if (town == 0) town = townOfPoint(s.stationId);
        }
        s.total = parking.add(s.totalElectrico);
        s.cobrado = charge(u, town, s.total, s.id);
    }

    void closeParkingStay(ParkingStay p, long end) {
        p.salida = end;
        JsonObject parking = parkings.get(p.parkingId);
        p.minutos = (int) Math.ceil(Math.max(0, end - p.entrada) / (double) MINUTE);
        p.precio = money(dbl(parking, "precio_hora", 0) * p.minutos / 60.0);
        p.descuento = p.precio.multiply(BigDecimal.valueOf(dbl(parking, "descuento_pct", 0)))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        p.total = p.precio.subtract(p.descuento);
        p.cobrado = charge(users.get(p.userId), num(parking, "id_ciudad", 0), p.total, p.id);
    }

    void closeEvStay(EvStay e, long end) {
        e.end = end;
        JsonObject p = points.get(e.pointId);
        e.kwh = kwh(p, e.start, end);
        e.cost = money(e.kwh * dbl(p, "precio_kwh", 0));
        e.cobrado = charge(users.get(e.userId), townOfPoint(e.pointId), e.cost, e.id);
        Stay za = stays.get(e.zaStayId);
        if (za != null && za.salida == null) closeStay(za, end);
    }

    /**
     * The server ends blue-zone stays that reach their time limit (the real one would then push
     * "stay ended" to the phone; here the app sees it through its polling).
     */
    void expireStays() {
        long now = now();
        for (Stay s : stays.values()) {
            if (s.salida == null && s.blueZone && now >= s.limite) {
                closeStay(s, s.limite);
                notify(s.userId, "Estancia finalizada",
                        "Su estancia en " + str(streets.get(s.streetId), "descripcion", "") + " ha llegado al tiempo máximo y se ha finalizado.");
            }
        }
    }

    /** Money the user paid or owes for things that ended in the given month. */
    BigDecimal monthTotal(int userId, LocalDate month) {
        BigDecimal t = BigDecimal.ZERO;
        for (Stay s : stays.values()) if (s.userId == userId && s.salida != null && sameMonth(s.salida, month)) t = t.add(s.total);
        for (ParkingStay p : parkingStays.values()) if (p.userId == userId && p.salida != null && sameMonth(p.salida, month)) t = t.add(p.total);
        for (EvStay e : evStays.values()) if (e.userId == userId && e.end != null && sameMonth(e.end, month)) t = t.add(e.cost);
        for (Fine f : fines.values()) if (f.paidBy == userId && f.cobrado && sameMonth(f.pagadaAt, month)) t = t.add(money(dbl(f.d, "importe", 0)));
        return t;
    }

    static boolean sameMonth(long ms, LocalDate month) {
        LocalDate d = dateOf(ms);
        return d.getYear() == month.getYear() && d.getMonthValue() == month.getMonthValue();
    }
}
