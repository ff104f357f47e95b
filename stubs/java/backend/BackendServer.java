// Stands in for the app's backend server, which can't be had. This is a small local replacement,
// written from what the app's own code sends and parses (connections/*.java, api/*.java): an
// HTTP server on 127.0.0.1 that keeps its state in memory, loaded at start from a JSON data file
// (stubs/backend-data.json by default, or the file named by the system property backend.data).
package backend;

import backend.Store.EvStay;
import backend.Store.Stay;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves:
 * <ul>
 *   <li>/ws/&lt;name&gt; form endpoints (HttpPostAux): always HTTP 200 with an integer retCode;</li>
 *   <li>/api/ev/*, /ws/towns_v2 (Retrofit): real HTTP statuses;</li>
 *   <li>/webapp/index.php: the help page the app shows in a WebView;</li>
 *   <li>/pasarela/tarjeta: a stand-in card gateway page (see {@link Gateway}).</li>
 * </ul>
 * Repeated slashes in paths are collapsed. Parameters are read from the query string and from the
 * body (form-encoded or JSON). Tests can cause server-side events through the public methods.
 */
public final class BackendServer {

    /** One request: normalised path and all parameters (query + body). */
    static final class Req {
        final String path, baseUrl;
        final Map<String, String> params;

        Req(String path, Map<String, String> params, String baseUrl) {
            this.path = path;
            this.params = params;
            this.baseUrl = baseUrl;
        }

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String token() { return param("api_token"); }

        int intParam(String key, int def) {
            try {
                return (int) Double.parseDouble(param(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double doubleParam(String key, double def) {
            try {
                return Double.parseDouble(param(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String baseUrl() { return baseUrl; }
    }

    private final Store store;
    private final WsApi ws;
    private final EvApi ev;
    private final HttpServer http;
    private final ExecutorService executor;
    private final boolean verbose;

    private BackendServer(Store store, int port, boolean verbose) throws IOException {
        this.store = store;
        this.ws = new WsApi(store);
        this.ev = new EvApi(store, ws);
        this.verbose = verbose;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the data file, and returns it. */
    public static BackendServer start(int port) {
        return start(port, false);
    }

    private static BackendServer start(int port, boolean verbose) {
        Path data = Path.of(System.getProperty("backend.data", "stubs/backend-data.json"));
        try {
            return new BackendServer(Store.load(data), port, verbose);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the backend server with " + data.toAbsolutePath(), e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server on the port in args[0] (default 8080) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, true);
        System.out.println("Backend server on http://127.0.0.1:" + s.getPort());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ test hooks (server-side events)

    private User user(String email) {
        User u = store.byEmail(email);
        if (u == null) throw new IllegalArgumentException("No user " + email);
        return u;
    }

    /** The current api token of a user (lets a test act as a logged-in user without logging in). */
    public String tokenOf(String email) {
        synchronized (store) {
            return user(email).token;
        }
    }

    /** A charge failed: the user owes this many euros, so the card shows as blocked (estado 3). */
    public void setCardDebt(String email, int euros) {
        synchronized (store) {
            user(email).deuda = BigDecimal.valueOf(euros).setScale(2);
        }
    }

    /** The user followed the link in the validation e-mail. */
    public void validateUser(String email) {
        synchronized (store) {
            user(email).validado = true;
        }
    }

    /** The operator blocks the user: every request with the user's token now gets retCode 9. */
    public void blockUser(String email) {
        synchronized (store) {
            user(email).bloqueado = true;
        }
    }

    /** The user's session expires: the old token now gets retCode / HTTP 401; login gives a new one. */
    public void expireToken(String email) {
        synchronized (store) {
            store.expireToken(user(email));
        }
    }

    /** The server ends the user's active blue-zone stay (or legacy charge) now. Returns its id, or -1. */
    public int endActiveStay(String email) {
        synchronized (store) {
            User u = user(email);
            store.expireStays();
            Stay s = store.activeStay(u.id);
            if (s == null) return -1;
            store.closeStay(s, store.now());
            store.notify(u.id, "Estancia finalizada", "Su estancia se ha finalizado.");
            return s.id;
        }
    }

    /** The user starts a blue-zone stay elsewhere (e.g. another phone) with a vehicle and a street. Returns the retCode. */
    public int startStay(String email, String plate, int streetId) {
        synchronized (store) {
            User u = user(email);
            int vehicleId = 0;
            for (Store.Vehicle v : store.vehiclesOf(u.id)) if (v.matricula.equals(plate)) vehicleId = v.id;
            Map<String, String> p = new LinkedHashMap<>();
            p.put("api_token", u.token);
            p.put("id_vehiculo", String.valueOf(vehicleId));
            p.put("id_calle", String.valueOf(streetId));
            return ws.handle("set_zona_azul_inicio_estacionamiento", new Req("", p, "")).get("retCode").getAsInt();
        }
    }

    /** The push token (sender_id) the server holds for a device, or null if the device never registered. */
    public String senderIdOf(String imei) {
        synchronized (store) {
            Store.Device d = store.devices.get(imei);
            return d == null ? null : d.senderId;
        }
    }

    /** The charging point reports the end of the user's EV charge. Returns the EV stay id, or -1. */
    public int endActiveEvStay(String email) {
        synchronized (store) {
            EvStay e = store.activeEvStay(user(email).id);
            if (e == null) return -1;
            store.closeEvStay(e, store.now());
            return e.id;
        }
    }

    /** A car-park barrier reads a QR (entry if it has no open stay, exit otherwise). Returns the retCode. */
    public int readQrAtBarrier(String qr, int parkingId) {
        synchronized (store) {
            return ws.barrier(qr, parkingId).get("retCode").getAsInt();
        }
    }

    /** Moves the server clock forward (stays then last longer; limits are enforced). */
    public void advanceClock(long seconds) {
        synchronized (store) {
            store.clockOffset += seconds * 1000;
            store.expireStays();
        }
    }

    /** Every e-mail the server has "sent" (validation links, password recovery, tickets), oldest first. */
    public List<String> sentMails() {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(store.outbox));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        String body;
        String path = "";
        try {
            path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (contentType.contains("json") || text.trim().startsWith("{")) parseJson(text, params);
            else parseForm(text, params);
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(path, params, "http://" + (host != null ? host : "127.0.0.1:" + getPort()));

            synchronized (store) {
                if (path.startsWith("/webapp")) {
                    type = "text/html; charset=UTF-8";
                    body = helpPage(r.param("idioma"));
                } else if (path.startsWith("/pasarela")) {
                    type = "text/html; charset=UTF-8";
                    body = Gateway.page(store, r);
                } else if (path.startsWith("/api/") || path.equals("/ws/towns_v2")) {
                    EvApi.Resp resp = ev.handle(r);
                    status = resp.status;
                    body = Json.write(resp.body);
                } else if (path.endsWith("/validar_qr")) {                 // <folder_ws>/validar_qr
                    body = Json.write(ws.handle("validar_qr", r));
                } else if (path.startsWith("/ws/")) {
                    body = Json.write(ws.handle(path.substring(4), r));
                } else {
                    status = 404;
                    body = Json.write(Json.o("retCode", 404, "message", "Not found"));
                }
            }
        } catch (Exception e) {
            status = 500;
            body = Json.write(Json.o("retCode", 500, "message", String.valueOf(e)));
            e.printStackTrace();
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " " + abbreviate(body));
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseJson(String text, Map<String, String> into) {
        try {
            JsonObject j = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : j.entrySet()) {
                if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException ignored) {
            // not a JSON object: no body parameters
        }
    }

    private static String helpPage(String idioma) {
        String title, text;
        switch (idioma) {
            case "en":
                title = "Help";
                text = "<p>Start a stay from the home screen: choose the vehicle and the street, check the price per hour "
                        + "and the maximum time, and press Start. End it from the stay screen; you only pay the minutes used "
                        + "(with the zone's minimum).</p><p>Fines can be cancelled from the Fines menu by scanning or typing "
                        + "their code.</p>";
                break;
            case "ca":
                title = "Ajuda";
                text = "<p>Inicieu una estada des de la pantalla d'inici: trieu el vehicle i el carrer, comproveu el preu per "
                        + "hora i el temps m&agrave;xim i premeu Iniciar. Nom&eacute;s pagueu els minuts utilitzats.</p>";
                break;
            default:
                title = "Ayuda";
                text = "<p>Inicie una estancia desde la pantalla de inicio: elija el veh&iacute;culo y la calle, compruebe el "
                        + "precio por hora y el tiempo m&aacute;ximo y pulse Iniciar. Final&iacute;cela desde la pantalla de la "
                        + "estancia: solo paga los minutos utilizados (con el m&iacute;nimo de la zona).</p>"
                        + "<p>Las denuncias se pueden anular desde el men&uacute; Sanciones escaneando o escribiendo su "
                        + "c&oacute;digo.</p><p>Para recargar su veh&iacute;culo el&eacute;ctrico escanee el QR del punto de "
                        + "recarga.</p>";
        }
        return Gateway.html(title, text);
    }
}
