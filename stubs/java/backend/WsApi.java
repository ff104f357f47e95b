// Stands in for the app's backend server, which can't be had: the legacy form endpoints under
// /ws/ that the app's connections/Cnn*.java classes call through HttpPostAux. Every answer is a
// JSON object with an integer retCode; the codes follow what each calling screen does with them.
package backend;

import backend.BackendServer.Req;
import backend.Store.Card;
import backend.Store.EvStay;
import backend.Store.Fail;
import backend.Store.Fine;
import backend.Store.Notification;
import backend.Store.ParkingStay;
import backend.Store.Saldo;
import backend.Store.Stay;
import backend.Store.User;
import backend.Store.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.dbl;
import static backend.Json.flag;
import static backend.Json.money;
import static backend.Json.moneyNum;
import static backend.Json.moneyText;
import static backend.Json.num;
import static backend.Json.o;
import static backend.Json.str;
import static backend.Store.fmt;

final class WsApi {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern FINE_CODE = Pattern.compile("^0(\\d+)-(.+)$");

    private final Store st;

    WsApi(Store st) {
        this.st = st;
    }

    /** Runs one /ws/ endpoint; name is the path after "/ws/". */
    JsonObject handle(String name, Req r) {
        try {
            st.expireStays();
            switch (name) {
                // users, login, registration, devices
                case "login": return login(r);
                case "login-facebook": return loginSocial(r, false);
                case "login-google": return loginSocial(r, true);
                case "crear_usuario_login": return register(r);
                case "register-facebook": return registerSocial(r, false);
                case "register-google": return registerSocial(r, true);
                case "recuperar_password": return recoverPassword(r);
                case "enviar_correo_validacion": return sendValidationMail(r);
                case "validar_correo": return validateMail(r);
                case "get_usuario_activo": return st.auth(r.token()).validado ? ok() : o("retCode", 1);
                case "moveUser": return moveUser(r);
                case "set_sender_id": return setDevice(r);
                case "del_dispositivo": return delDevice(r);
                // profile
                case "get_perfil_usuario": return ok("perfil_usuario", profile(st.auth(r.token())));
                case "modificar_usuario": return setProfile(r);
                // vehicles
                case "get_vehiculos": return getVehicles(r);
                case "set_vehiculo": return setVehicle(r);
                case "del_vehiculo": return delVehicle(r);
                case "set_vehicle_parking_enabled": return setParkingEnabled(r);
                case "get_brands": st.auth(r.token()); return ok("brands", st.list("brands"));
                case "get_models": return getModels(r);
                case "request_new_model": return requestModel(r);
                // card, balance, consumption
                case "encrypt_data": return encryptData(r);
                case "get_tarjeta_estado": return cardState(r);
                case "del_tarjetas": return delCard(r);
                case "pay_off_debt": return payOffDebt(r);
                case "get_saldos": return getSaldos(r);
                case "get_consumo_saldo": return consumption(r);
                // blue zone
                case "get_calles_tarifas": return streetsNear(r);
                case "get_calles_tarifas_manual": return streetsOfTown(r);
                case "set_zona_azul_inicio_estacionamiento": return startStay(r);
                case "get_estacionamiento_activo": return activeStay(r, true);
                case "get_zona_azul_estacionamiento": return activeStay(r, false);
                case "set_zona_azul_fin_estacionamiento": return endStay(r);
                case "get_estancias": return history(st.auth(r.token()));
                case "send_ticket": return sendTicket(r);
                case "send_tickets": return sendTickets(r);
                // fines
                case "get_multa": return getFine(r);
                case "set_multa": return payFine(r);
                // car parks and QR
                case "get_parkings": return getParkings(r);
                case "validar_qr": return validateQr(r);
                // legacy EV charging
                case "get_station_state": return stationState(r);
                case "start_recharge": return startRecharge(r);
                case "end_recharge": return endRecharge(r);
                // notifications, texts, misc
                case "get_notificaciones": return getNotifications(r);
                case "set_notificacion_leida": return markNotification(r);
                case "get_textos_legales": return legalTexts(r);
                case "get_soportes": st.auth(r.token()); return ok("soportes", st.section("supports"));
                default: return error(404, "Servicio desconocido: " + name);
            }
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok(Object... kv) {
        return Json.with(o("retCode", 0), kv);
    }

    /** Error answer carrying the text under every key the various callers read it from. */
    static JsonObject error(int code, String msg) {
        return o("retCode", code, "descripcion_error", msg, "descripcion", msg, "message", msg, "finish", false);
    }

    private static boolean blank(String s) {
        return s.trim().isEmpty();
    }

    private static String plate(String s) {
        return s.replaceAll("\\s|-", "").toUpperCase();
    }

    JsonArray townList() {
        JsonArray a = new JsonArray();
        for (JsonObject t : st.towns.values()) a.add(o("id", num(t, "id", 0), "nombre", str(t, "nombre", "")));
        return a;
    }

    private int timeDiff(Req r) {
        String t = r.param("time");
        if (blank(t)) return 0;
        try {
            return (int) (st.now() / 1000 - (long) Double.parseDouble(t));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String brandName(int id) {
        for (JsonElement e : st.list("brands")) if (num(e.getAsJsonObject(), "id", -1) == id) return str(e.getAsJsonObject(), "name", "");
        return "";
    }

    private String modelName(int id) {
        for (JsonElement e : st.list("models")) if (num(e.getAsJsonObject(), "id", -1) == id) return str(e.getAsJsonObject(), "name", "");
        return "";
    }

    String brandOf(Vehicle v) { return v == null ? "" : brandName(v.idBrand); }

    String modelOf(Vehicle v) { return v == null ? "" : modelName(v.idModel); }

    // ------------------------------------------------------------------ A. users and devices

    private JsonObject login(Req r) {
        User u = st.byEmail(r.param("email"));
        String pw = r.param("password");
        if (u == null || pw.isEmpty() || !(pw.equals(u.password) || pw.equals(u.tempPassword))) {
            return o("retCode", 1, "token", "", "descripcion", "Correo o contrase\u00f1a incorrectos");
        }
        return loginResult(u);
    }

    private JsonObject loginResult(User u) {
        if (u.bloqueado) return o("retCode", 9, "token", "", "descripcion", "Usuario bloqueado");
        if (st.validationOverdue(u)) return o("retCode", 2, "token", "", "descripcion", "Debe validar su correo electr\u00f3nico");
        return ok("token", u.token);
    }

    private JsonObject loginSocial(Req r, boolean google) {
        String account = r.param("id_account");
        User u = null;
        if (!blank(account)) {
            for (User x : st.users.values()) if (account.equals(google ? x.googleId : x.facebookId)) u = x;
        }
        if (u == null && !blank(r.param("email"))) {
            // An existing e-mail account is linked to the social account the first time.
            u = st.byEmail(r.param("email"));
            if (u != null && !blank(account)) {
                if (google && u.googleId.isEmpty()) u.googleId = account;
                if (!google && u.facebookId.isEmpty()) u.facebookId = account;
            }
        }
        if (u == null) return o("retCode", 1, "token", "", "descripcion", "No est\u00e1 registrado");
        return loginResult(u);
    }

    private User newUser(Req r) {
        User u = new User();
        u.id = st.id();
        u.email = r.param("email").trim();
        u.nombre = r.param("nombre").trim();
        u.idioma = blank(r.param("idioma")) ? "es" : r.param("idioma");
        u.notificaciones = !r.param("notificaciones").equals("0");
        u.recibirTicket = !r.param("recibir_ticket").equals("0");
        u.minutosAviso = r.intParam("minutos_aviso_zona_azul", 10);
        u.createdAt = st.now();
        u.token = st.newToken();
        st.users.put(u.id, u);
        st.tokens.put(u.token, u.id);
        if (!blank(r.param("matricula"))) {
            Vehicle v = new Vehicle();
            v.id = st.id();
            v.userId = u.id;
            v.matricula = plate(r.param("matricula"));
            v.descripcion = blank(r.param("descripcion_vehiculo")) ? v.matricula : r.param("descripcion_vehiculo");
            v.defecto = true;
            v.qr = st.newVehicleQr(v.matricula);
            st.vehicles.put(v.id, v);
        }
        st.notify(u.id, "Bienvenido", "Su cuenta se ha creado correctamente. Ya puede aparcar en zona azul desde la app.");
        return u;
    }

    private JsonObject register(Req r) {
        if (blank(r.param("nombre")) || blank(r.param("email")) || blank(r.param("matricula")) || blank(r.param("password"))) {
            return error(1, "Faltan campos obligatorios");
        }
        if (!EMAIL.matcher(r.param("email").trim()).matches()) return error(1, "El correo electr\u00f3nico no es v\u00e1lido");
        if (st.byEmail(r.param("email")) != null) return error(3, "El correo electr\u00f3nico ya est\u00e1 registrado");
        User u = newUser(r);
        u.password = r.param("password");
        mailValidation(u);
        return ok();
    }

    private JsonObject registerSocial(Req r, boolean google) {
        String account = r.param("id_account");
        if (blank(r.param("email")) || blank(account)) return error(1, "Faltan campos obligatorios");
        for (User x : st.users.values()) {
            if (account.equals(google ? x.googleId : x.facebookId)) return error(3, "La cuenta ya est\u00e1 registrada");
        }
        if (st.byEmail(r.param("email")) != null) return error(3, "El correo electr\u00f3nico ya est\u00e1 registrado");
        User u = newUser(r);
        if (blank(u.nombre)) u.nombre = u.email;
        if (google) u.googleId = account; else u.facebookId = account;
        u.validado = true;            // the provider has verified the e-mail
        return ok();
    }

    private void mailValidation(User u) {
        String code = st.randomCode(12);
        st.validationCodes.put(code, u.id);
        st.mail(u, "Valide su correo electr\u00f3nico",
                "Pulse el enlace para validar su cuenta: /ws/validar_correo?codigo=" + code);
    }

    private JsonObject sendValidationMail(Req r) {
        User u = st.auth(r.token());
        if (!u.validado) mailValidation(u);
        return ok();
    }

    /** The link in the validation e-mail. */
    private JsonObject validateMail(Req r) {
        Integer id = st.validationCodes.remove(r.param("codigo"));
        if (id == null) return error(1, "El enlace de validaci\u00f3n no es v\u00e1lido o ya se ha usado");
        User u = st.users.get(id);
        u.validado = true;
        st.notify(u.id, "Cuenta validada", "Su correo electr\u00f3nico se ha validado correctamente.");
        return ok("descripcion", "Correo validado");
    }

    private JsonObject recoverPassword(Req r) {
        if (blank(r.param("email"))) return error(1, "Falta el correo electr\u00f3nico");
        User u = st.byEmail(r.param("email"));
        if (u == null) return error(3, "No hay ninguna cuenta con ese correo electr\u00f3nico");
        if (u.bloqueado) return error(9, "Usuario bloqueado");
        u.tempPassword = st.randomCode(8).toLowerCase();
        st.mail(u, "Recuperar contrase\u00f1a",
                "Su contrase\u00f1a temporal es " + u.tempPassword + ". C\u00e1mbiela desde Mi perfil.");
        return ok();
    }

    private JsonObject moveUser(Req r) {
        User u = st.byEmail(r.param("identifier"));
        if (u == null) return error(1, "Usuario no encontrado");
        if (u.bloqueado) return error(9, "Usuario bloqueado");
        return ok("api_token", u.token);
    }

    private JsonObject setDevice(Req r) {
        User u = st.auth(r.token());
        Store.Device d = st.devices.computeIfAbsent(r.param("imei"), k -> new Store.Device());
        d.userId = u.id;
        if (!blank(r.param("sender_id"))) d.senderId = r.param("sender_id");
        return ok();
    }

    private JsonObject delDevice(Req r) {
        User u = st.auth(r.token());
        Store.Device d = st.devices.get(r.param("imei"));
        if (d == null || d.userId != u.id) return error(3, "El dispositivo no existe");
        st.devices.remove(r.param("imei"));
        return ok();
    }

    // ------------------------------------------------------------------ B. profile

    private JsonObject profile(User u) {
        return o("nombre", u.nombre, "apellido_1", u.apellido1, "apellido_2", u.apellido2,
                "id_tipo_documento", String.valueOf(u.tipoDocumento), "nif", u.nif, "email", u.email, "telefono", u.telefono,
                "notificaciones", u.notificaciones ? 1 : 0, "recibir_ticket", u.recibirTicket ? 1 : 0,
                "confirmar_estancia", u.confirmarEstancia ? 1 : 0, "idioma", u.idioma,
                "minutos_aviso_zona_azul", String.valueOf(u.minutosAviso), "validado", u.validado ? 1 : 0,
                "notificaciones_pendientes", String.valueOf(st.unread(u.id)), "is_tester", u.tester ? 1 : 0);
    }

    private JsonObject setProfile(Req r) {
        User u = st.auth(r.token());
        String email = r.param("email").trim();
        if (blank(r.param("nombre")) || blank(email)) return error(1, "Faltan campos obligatorios");
        if (!EMAIL.matcher(email).matches()) return error(1, "El correo electr\u00f3nico no es v\u00e1lido");
        User other = st.byEmail(email);
        if (other != null && other != u) return error(3, "El correo electr\u00f3nico ya est\u00e1 registrado");
        u.nombre = r.param("nombre").trim();
        u.apellido1 = r.param("apellido_1");
        u.apellido2 = r.param("apellido_2");
        u.tipoDocumento = r.intParam("id_tipo_documento", u.tipoDocumento);
        u.nif = r.param("nif");
        u.telefono = r.param("telefono");
        u.notificaciones = !r.param("notificaciones").equals("0");
        u.recibirTicket = !r.param("recibir_ticket").equals("0");
        u.confirmarEstancia = !r.param("confirmar_estancia").equals("0");
        if (!blank(r.param("idioma"))) u.idioma = r.param("idioma");
        u.minutosAviso = r.intParam("minutos_aviso_zona_azul", u.minutosAviso);
        if (!email.equalsIgnoreCase(u.email)) {
            u.email = email;
            u.validado = false;
            u.createdAt = st.now();          // a new confirmation period for the new address
            mailValidation(u);
        }
        return ok();
    }

    // ------------------------------------------------------------------ C. vehicles

    JsonObject vehicleJson(Vehicle v) {
        return o("id", v.id, "descripcion_vehiculo", v.descripcion, "matricula_vehiculo", v.matricula, "id_pais", v.idPais,
                "defecto", v.defecto ? 1 : 0, "electrico", v.electrico ? 1 : 0, "parking", v.parking ? 1 : 0,
                "id_brand", v.idBrand, "id_model", v.idModel, "brand", brandOf(v), "model", modelOf(v),
                "color", v.color, "label", v.label, "resident", v.resident, "qr", v.qr);
    }

    private JsonObject getVehicles(Req r) {
        User u = st.auth(r.token());
        JsonArray a = new JsonArray();
        for (Vehicle v : st.vehiclesOf(u.id)) a.add(vehicleJson(v));
        return ok("vehiculos", a);
    }

    private JsonObject setVehicle(Req r) {
        User u = st.auth(r.token());
        String matricula = plate(r.param("matricula"));
        if (matricula.isEmpty()) return error(1, "La matr\u00edcula es obligatoria");
        int id = r.intParam("id", 0);
        Vehicle v = id > 0 ? st.vehicleOf(u, id) : null;
        if (id > 0 && v == null && st.vehicles.containsKey(id)) return error(2, "Veh\u00edculo no v\u00e1lido");
        for (Vehicle x : st.vehiclesOf(u.id)) {
            if (x != v && x.matricula.equals(matricula)) return error(3, "Ya tiene un veh\u00edculo con la matr\u00edcula " + matricula);
        }
        boolean created = v == null;
        if (created) {
            v = new Vehicle();
            v.id = st.id();
            v.userId = u.id;
            v.qr = st.newVehicleQr(matricula);
            st.vehicles.put(v.id, v);
        }
        v.matricula = matricula;
        v.descripcion = blank(r.param("descripcion")) ? matricula : r.param("descripcion");
        v.idPais = r.intParam("id_pais", 1);
        v.electrico = r.param("electrico").equals("1");
        v.parking = r.param("parking").equals("1");
        v.idBrand = r.intParam("id_brand", 0);
        v.idModel = r.intParam("id_model", 0);
        v.color = r.param("color");
        boolean hasDefault = false;
        for (Vehicle x : st.vehiclesOf(u.id)) if (x != v && x.defecto) hasDefault = true;
        v.defecto = r.param("defecto").equals("1") || !hasDefault;
        if (v.defecto) for (Vehicle x : st.vehiclesOf(u.id)) if (x != v) x.defecto = false;
        return ok("message", created ? "Veh\u00edculo a\u00f1adido correctamente" : "Veh\u00edculo modificado correctamente", "id", v.id);
    }

    private JsonObject delVehicle(Req r) {
        User u = st.auth(r.token());
        Vehicle v = st.vehicleOf(u, r.intParam("id", 0));
        if (v == null) return error(3, "El veh\u00edculo no existe");
        Stay s = st.activeStay(u.id);
        EvStay e = st.activeEvStay(u.id);
        boolean inPark = false;
        for (ParkingStay p : st.parkingStays.values()) if (p.vehicleId == v.id && p.salida == null) inPark = true;
        if ((s != null && s.vehicleId == v.id) || (e != null && e.vehicleId == v.id) || inPark) {
            return error(4, "El veh\u00edculo tiene una estancia en curso");
        }
        st.vehicles.remove(v.id);
        if (v.defecto) {
            List<Vehicle> rest = st.vehiclesOf(u.id);
            if (!rest.isEmpty()) rest.get(0).defecto = true;
        }
        return ok();
    }

    private JsonObject setParkingEnabled(Req r) {
        User u = st.auth(r.token());
        String p = plate(r.param("plate"));
        for (Vehicle v : st.vehiclesOf(u.id)) {
            if (v.matricula.equals(p)) {
                v.parking = r.param("enable").equalsIgnoreCase("true") || r.param("enable").equals("1");
                return ok("descripcion", v.parking ? "Veh\u00edculo habilitado para parkings" : "Veh\u00edculo deshabilitado para parkings");
            }
        }
        return error(3, "No se encuentra el veh\u00edculo " + p);
    }

    private JsonObject getModels(Req r) {
        st.auth(r.token());
        int brand = r.intParam("id_brand", 0);
        JsonArray a = new JsonArray();
        for (JsonElement e : st.list("models")) if (brand == 0 || num(e.getAsJsonObject(), "id_brand", 0) == brand) a.add(e);
        return ok("models", a);
    }

    private JsonObject requestModel(Req r) {
        st.auth(r.token());
        if (blank(r.param("model"))) return error(1, "Indique el modelo");
        return ok();
    }

    // ------------------------------------------------------------------ D. card and balance

    /** Signed card-gateway request: base64 merchant parameters plus an HMAC-SHA256 signature. */
    private JsonObject encryptData(Req r) {
        User u = st.auth(r.token());
        String order = String.valueOf(st.now() % 1_000_000_000L) + st.randomCode(3);
        JsonObject p = o("DS_MERCHANT_ORDER", order, "DS_MERCHANT_AMOUNT", "0", "DS_MERCHANT_CURRENCY", "978",
                "DS_MERCHANT_TRANSACTIONTYPE", "0", "DS_MERCHANT_IDENTIFIER", "REQUIRED", "DS_MERCHANT_MERCHANTDATA", u.email,
                "DS_MERCHANT_URLOK", r.baseUrl() + "/pasarela/ok", "DS_MERCHANT_URLKO", r.baseUrl() + "/pasarela/ko");
        String params = Base64.getEncoder().encodeToString(Json.write(p).getBytes(StandardCharsets.UTF_8));
        st.gatewayOrders.put(order, u.id);
        String url = r.baseUrl() + "/pasarela/tarjeta";
        return ok("encryptData", Json.arr(List.of(o("params", params, "signature", Gateway.sign(st, params), "url", url))));
    }

    private JsonObject cardState(Req r) {
        User u = st.auth(r.token());
        Card c = u.card;
        return ok("estado", st.cardState(u), "caducidad", c == null ? "" : c.caducidad, "deuda", Store.debtText(u));
    }

    private JsonObject delCard(Req r) {
        User u = st.auth(r.token());
        if (u.card == null) return error(3, "No tiene ninguna tarjeta registrada");
        u.card = null;
        st.notify(u.id, "Tarjeta eliminada", "Se ha eliminado su tarjeta de pago.");
        return ok();
    }

    private JsonObject payOffDebt(Req r) {
        User u = st.auth(r.token());
        if (u.deuda.signum() <= 0) return o("retCode", 504, "message", "No tiene ninguna deuda pendiente");
        if (u.card == null || st.cardState(u) == 1) return o("retCode", 1, "message", "Necesita una tarjeta v\u00e1lida para saldar la deuda");
        BigDecimal paid = new BigDecimal(Store.debtText(u));        // the amount the app announced
        u.deuda = BigDecimal.ZERO;
        for (Stay s : st.stays.values()) if (s.userId == u.id && s.salida != null) s.cobrado = true;
        for (ParkingStay p : st.parkingStays.values()) if (p.userId == u.id && p.salida != null) p.cobrado = true;
        for (EvStay e : st.evStays.values()) if (e.userId == u.id && e.end != null) e.cobrado = true;
        return ok("message", "Se ha saldado la deuda de " + moneyText(paid) + " \u20ac");
    }

    private JsonObject getSaldos(Req r) {
        User u = st.auth(r.token());
        JsonArray a = new JsonArray();
        for (Saldo s : u.saldos) {
            JsonObject j = o("id", s.id, "id_usuario", u.id, "id_ciudad", s.idCiudad, "puntos", moneyNum(s.puntos),
                    "saldo", moneyNum(s.saldo), "fecha_caducidad", fmt(s.caducidad), "fecha_creacion", fmt(s.creacion, "yyyy-MM-dd"),
                    "descripcion", s.descripcion, "descripcion_ciudad", s.idCiudad == 0 ? "Todas" : st.townName(s.idCiudad));
            if (s.idEstancia > 0) j.addProperty("id_estancia", s.idEstancia);
            a.add(j);
        }
        return ok("saldos", a);
    }

    private JsonObject consumption(Req r) {
        User u = st.auth(r.token());
        LocalDate today = st.today();
        Saldo last = u.saldos.isEmpty() ? null : u.saldos.get(u.saldos.size() - 1);
        return ok("total_consumo", moneyText(st.monthTotal(u.id, today)), "total_saldo", moneyText(st.totalSaldo(u)),
                "mes_actual", String.valueOf(today.getMonthValue()), "ano_actual", String.valueOf(today.getYear()),
                "reg_saldo", last == null ? "0.00" : moneyText(last.saldo),
                "reg_fecha_caducidad", last == null ? today.toString() : fmt(last.caducidad, "yyyy-MM-dd"));
    }

    // ------------------------------------------------------------------ E. blue zone

    private JsonObject streetJson(JsonObject s, double lat, double lng) {
        JsonObject zone = st.zones.get(num(s, "id_zona", 0));
        int town = num(zone, "id_ciudad", 0);
        JsonObject j = o("id", num(s, "id", 0), "descripcion", str(s, "descripcion", ""), "descripcion_app", str(s, "descripcion_app", ""),
                "area", str(s, "area", "0"), "latitud", dbl(s, "lat", 0), "longitud", dbl(s, "lng", 0),
                "id_ciudad", town, "ciudad_nombre", st.townName(town), "zona_id", num(zone, "id", 0),
                "zona_descripcion", str(zone, "descripcion", ""), "zona_info", str(zone, "info", ""), "zona_color", str(zone, "color", ""));
        if (lat != 0 || lng != 0) j.addProperty("distancia", Store.distanceMeters(lat, lng, dbl(s, "lat", 0), dbl(s, "lng", 0)));
        return j;
    }

    /** Billed time as the app shows it (AppAmersam.tiempoTranscurrido): "HH:mm". */
    static String hhmm(long minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static String duration(int minutes) {
        if (minutes < 60) return minutes + " min";
        return minutes % 60 == 0 ? (minutes / 60) + " h" : (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    /** One tariff per zone found and per vehicle of the user (the app matches town, zone and plate). */
    private JsonArray tariffs(User u, List<JsonObject> streets) {
        JsonArray a = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonObject s : streets) {
            int zoneId = num(s, "id_zona", 0);
            if (seen.contains(zoneId)) continue;
            seen.add(zoneId);
            JsonObject zone = st.zones.get(zoneId);
            int town = num(zone, "id_ciudad", 0);
            for (Vehicle v : st.vehiclesOf(u.id)) {
                boolean resident = st.isResident(v, town);
                a.add(o("matricula", v.matricula, "zona", str(zone, "descripcion", ""), "ciudad", st.townName(town),
                        "tarifa", resident ? "Residente" : str(zone, "tarifa", ""),
                        "tiempo_maximo", duration(num(zone, "tiempo_maximo", 0)),
                        "precio_hora", st.hourlyRate(zone, v), "resident", resident));
            }
        }
        return a;
    }

    private JsonObject streetsNear(Req r) {
        User u = st.auth(r.token());
        double lat = r.doubleParam("latitud", 0), lng = r.doubleParam("longitud", 0);
        int radius = r.intParam("radio", num(st.section("settings"), "radio_calles_metros", 500));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : st.streets.values()) {
            if (Store.distanceMeters(lat, lng, dbl(s, "lat", 0), dbl(s, "lng", 0)) <= radius) found.add(s);
        }
        if (found.isEmpty()) return o("retCode", 1, "descripcion", "No hay ninguna calle de zona regulada cerca de su ubicaci\u00f3n");
        found.sort(Comparator.comparingInt(s -> Store.distanceMeters(lat, lng, dbl(s, "lat", 0), dbl(s, "lng", 0))));
        JsonArray calles = new JsonArray();
        for (JsonObject s : found) calles.add(streetJson(s, lat, lng));
        return ok("calles", calles, "tarifas", tariffs(u, found));
    }

    private JsonObject streetsOfTown(Req r) {
        User u = st.auth(r.token());
        int town = r.intParam("id_ciudad", 0);
        if (!st.towns.containsKey(town)) return o("retCode", 1, "descripcion", "La ciudad no tiene zona regulada");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : st.streets.values()) if (num(st.zones.get(num(s, "id_zona", 0)), "id_ciudad", 0) == town) found.add(s);
        found.sort(Comparator.comparing(s -> str(s, "descripcion", "")));
        JsonArray calles = new JsonArray();
        for (JsonObject s : found) calles.add(streetJson(s, 0, 0));
        return ok("calles", calles, "tarifas", tariffs(u, found));
    }

    private JsonObject startStay(Req r) {
        User u = st.auth(r.token());
        if (st.activeStay(u.id) != null) return error(3, "Ya tiene una estancia activa");
        Vehicle v = st.vehicleOf(u, r.intParam("id_vehiculo", 0));
        if (v == null) return error(4, "Seleccione un veh\u00edculo v\u00e1lido");
        JsonObject street = st.streets.get(r.intParam("id_calle", 0));
        if (street == null) return error(5, "Seleccione una calle de la zona regulada");
        if (!st.canPay(u)) return error(6, "Necesita una tarjeta activa o saldo para iniciar una estancia");
        JsonObject zone = st.zoneOfStreet(num(street, "id", 0));
        Stay s = st.startBlueZoneStay(u.id, v.id, num(street, "id", 0), st.now());
        int station = r.intParam("id_estacion", 0);
        if (r.param("electrico").equals("1") && station > 0 && st.points.containsKey(station) && st.pointStatus(station) == 0) {
            s.electric = true;
            s.stationId = station;
        }
        double rate = st.hourlyRate(zone, v);
        return ok("estacionamiento", o("id", s.id, "fecha_hora_entrada", fmt(s.entrada), "fecha_hora_limite", fmt(s.limite),
                "precio_hora", rate, "tiempo_maximo", num(zone, "tiempo_maximo", 0),
                "importe_maximo", moneyText(money(rate * num(zone, "tiempo_maximo", 0) / 60.0))));
    }

    /** The active stay in the keys both the form client and the Retrofit (Gson) model read. */
    JsonObject stayJson(Stay s) {
        Vehicle v = st.vehicles.get(s.vehicleId);
        JsonObject j = o("id", s.id, "id_vehiculo", s.vehicleId, "vehiculo_descripcion", v == null ? "" : v.descripcion,
                "brand", brandOf(v), "model", modelOf(v), "matricula", v == null ? "" : v.matricula,
                "fecha_hora_entrada", fmt(s.entrada), "fecha_hora_limite", fmt(s.limite));
        // A blue-zone stay is placed at its street and zone; a legacy charge (no street, no zone) at its point.
        JsonObject place = s.blueZone ? st.streets.get(s.streetId) : st.points.get(s.stationId);
        JsonObject zone = s.blueZone ? st.zoneOfStreet(s.streetId) : null;
        int town = s.blueZone ? num(zone, "id_ciudad", 0) : st.townOfPoint(s.stationId);
        Json.with(j, "id_calle", s.streetId,
                "calle_descripcion", s.blueZone ? str(place, "descripcion", "") : st.stationName(s.stationId),
                "id_ciudad", town, "ciudad_nombre", st.townName(town), "latitud", dbl(place, "lat", 0), "longitud", dbl(place, "lng", 0),
                "color", str(zone, "color", ""), "zona_info", str(zone, "info", ""),
                "electrico", s.electric ? "1" : "0", "id_estacion", s.electric ? s.stationId : 0);
        EvStay ev = st.evStays.get(s.evStayId);
        if (ev != null) Json.put(j, "ev_stay", EvApi.evStayJson(st, this, ev, false));
        return j;
    }

    private JsonObject activeStay(Req r, boolean polling) {
        User u = st.auth(r.token());
        Stay s = st.activeStay(u.id);
        JsonObject res = s != null ? ok("estacionamiento", stayJson(s)) : polling ? o("retCode", 1) : ok();
        if (polling) res.addProperty("time_diff", timeDiff(r));
        return res;
    }

    /** The closed stay as the end-of-stay screen reads it. */
    JsonObject endedStayJson(Stay s) {
        Vehicle v = st.vehicles.get(s.vehicleId);
        String street = s.blueZone ? str(st.streets.get(s.streetId), "descripcion", "") : st.stationName(s.stationId);
        int town = s.blueZone ? num(st.zoneOfStreet(s.streetId), "id_ciudad", 0) : st.townOfPoint(s.stationId);
        JsonObject j = o("id", s.id, "id_vehiculo", s.vehicleId, "vehiculo", v == null ? "" : v.descripcion,
                "marca", brandOf(v), "modelo", modelOf(v), "minutos", hhmm(s.minutos), "matricula", v == null ? "" : v.matricula,
                "fecha_hora_entrada", fmt(s.entrada), "fecha_hora_salida", fmt(s.salida),
                "total", moneyText(s.total), "total_euros", moneyText(s.total), "total_puntos", "0.00",
                "total_electrico", moneyText(s.totalElectrico), "id_calle", s.streetId, "calle_descripcion", street,
                "ciudad_nombre", st.townName(town), "electrico", s.electric ? "1" : "0",
                "consumo_electrico", String.valueOf(s.kwh), "tiempo_recarga", String.valueOf(s.chargeSeconds),
                "cobrado", s.cobrado ? 1 : 0);
        if (s.zoneDiscount != null) j.add("zone_discount", s.zoneDiscount);
        return j;
    }

    private JsonObject endStay(Req r) {
        User u = st.auth(r.token());
        Stay s = st.activeStay(u.id);
        if (s == null) return error(3, "La estancia ya ha finalizado");
        st.closeStay(s, st.now());
        mailTicketIfWanted(u, "Ticket de estancia " + s.id, ticketText(endedStayJson(s)));
        return ok("estancia", endedStayJson(s));
    }

    private void mailTicketIfWanted(User u, String subject, String body) {
        if (u.recibirTicket) st.mail(u, subject, body);
    }

    private static String ticketText(JsonObject j) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : j.entrySet()) {
            if (e.getValue().isJsonPrimitive()) b.append(e.getKey()).append(": ").append(e.getValue().getAsString()).append('\n');
        }
        return b.toString();
    }

    // history rows ------------------------------------------------------

    private JsonObject zoneRow(Stay s) {
        Vehicle v = st.vehicles.get(s.vehicleId);
        JsonObject zone = st.zoneOfStreet(s.streetId);
        int town = num(zone, "id_ciudad", 0);
        return o("id", s.id, "id_vehiculo", String.valueOf(s.vehicleId), "matricula", v == null ? "" : v.matricula,
                "fecha_hora_entrada", fmt(s.entrada), "fecha_hora_salida", fmt(s.salida), "id_calle", String.valueOf(s.streetId),
                "descripcion_calle", str(st.streets.get(s.streetId), "descripcion", ""), "ciudad_nombre", st.townName(town),
                "total", moneyNum(s.total), "total_euros", moneyNum(s.total), "total_puntos", 0.0,
                "total_electrico", moneyNum(s.totalElectrico), "electrico", s.electric ? "1" : "0",
                "consumo", String.valueOf(s.kwh), "tiempo_recarga", String.valueOf(s.chargeSeconds),
                "vehiculo", v == null ? "" : v.descripcion, "marca", brandOf(v), "modelo", modelOf(v),
                "minutos", hhmm(s.minutos), "cobrado", s.cobrado ? 1 : 0,
                "zona_color", str(zone, "color", ""), "zona_info", str(zone, "info", ""), "zone_discount", s.zoneDiscount);
    }

    private JsonObject electricRow(int id, int vehicleId, int pointId, long from, long to, BigDecimal total, double kwh, boolean cobrado) {
        Vehicle v = st.vehicles.get(vehicleId);
        int town = st.townOfPoint(pointId);
        long seconds = Math.max(0, to - from) / 1000;
        return o("id", id, "id_vehiculo", String.valueOf(vehicleId), "matricula", v == null ? "" : v.matricula,
                "fecha_hora_entrada", fmt(from), "fecha_hora_salida", fmt(to), "id_calle", "0",
                "station_name", st.stationName(pointId), "id_ciudad", town, "ciudad_nombre", st.townName(town),
                "total", moneyNum(total), "total_euros", moneyNum(total), "total_puntos", 0.0, "electrico", "1",
                "consumo", String.valueOf(kwh), "tiempo_recarga", String.valueOf(seconds),
                "vehiculo", v == null ? "" : v.descripcion, "marca", brandOf(v), "modelo", modelOf(v),
                "minutos", hhmm((seconds + 59) / 60), "cobrado", cobrado ? 1 : 0);
    }

    private JsonObject parkingRow(ParkingStay p) {
        Vehicle v = st.vehicles.get(p.vehicleId);
        JsonObject park = st.parkings.get(p.parkingId);
        int town = num(park, "id_ciudad", 0);
        return o("id", p.id, "id_vehiculo", p.vehicleId, "matricula", p.plate, "id_calle", "0",
                "descripcion_calle", str(park, "descripcion", ""), "ciudad_nombre", st.townName(town),
                "fecha_hora_entrada", fmt(p.entrada), "fecha_hora_salida", fmt(p.salida),
                "precio", moneyNum(p.precio), "total", moneyNum(p.total), "descuento", moneyNum(p.descuento), "electrico", 0,
                "consumo", "0", "tiempo_recarga", "0", "vehiculo", v == null ? "" : v.descripcion, "marca", brandOf(v),
                "modelo", modelOf(v), "minutos", hhmm(p.minutos), "cobrado", p.cobrado ? 1 : 0,
                "zona_color", "", "zona_info", str(park, "direccion", ""));
    }

    private JsonObject fineRow(Fine f) {
        JsonObject d = f.d;
        return o("codigo_ean", f.ean(), "matricula", str(d, "matricula", ""), "calle_descripcion", str(d, "calle_descripcion", ""),
                "calle_numero", str(d, "calle_numero", ""), "ciudad_id", f.townId, "ciudad_nombre", st.townName(f.townId),
                "descripcion", str(d, "descripcion", ""), "fecha_hora", fmt(f.fecha), "vigilante", num(d, "vigilante", 0),
                "hora_limite", fmt(f.fecha + 120 * Store.MINUTE, "HH:mm"), "vehiculo_marca", str(d, "vehiculo_marca", ""),
                "vehiculo_color", str(d, "vehiculo_color", ""), "fecha_hora_anulacion", fmt(f.anulada ? f.pagadaAt : f.fecha),
                "anulada", f.anulada ? "1" : "0", "anulable", isCancellable(f) ? "1" : "0",
                "importe", dbl(d, "importe", 0), "cobrado", f.cobrado ? 1 : 0);
    }

    private boolean isCancellable(Fine f) {
        return flag(f.d, "anulable");
    }

    /** Fines the user paid and fines on the user's plates. */
    private List<Fine> finesOf(User u) {
        List<String> plates = new ArrayList<>();
        for (Vehicle v : st.vehiclesOf(u.id)) plates.add(v.matricula);
        List<Fine> l = new ArrayList<>();
        for (Fine f : st.fines.values()) {
            if (f.paidBy == u.id || plates.contains(plate(str(f.d, "matricula", "")))) l.add(f);
        }
        return l;
    }

    private JsonObject history(User u) {
        List<Stay> zone = new ArrayList<>(), legacyEv = new ArrayList<>();
        for (Stay s : st.stays.values()) {
            if (s.userId != u.id || s.salida == null) continue;
            if (s.blueZone) zone.add(s); else legacyEv.add(s);
        }
        zone.sort(Comparator.comparingLong((Stay s) -> s.salida).reversed());
        JsonArray za = new JsonArray();
        for (Stay s : zone) za.add(zoneRow(s));

        List<JsonObject> ev = new ArrayList<>();
        for (Stay s : legacyEv) ev.add(electricRow(s.id, s.vehicleId, s.stationId, s.entrada, s.salida, s.total, s.kwh, s.cobrado));
        for (EvStay e : st.evStays.values()) {
            if (e.userId == u.id && e.end != null) ev.add(electricRow(e.id, e.vehicleId, e.pointId, e.start, e.end, e.cost, e.kwh, e.cobrado));
        }
        ev.sort(Comparator.comparing((JsonObject j) -> str(j, "fecha_hora_salida", "")).reversed());

        List<ParkingStay> parks = new ArrayList<>();
        for (ParkingStay p : st.parkingStays.values()) if (p.userId == u.id && p.salida != null) parks.add(p);
        parks.sort(Comparator.comparingLong((ParkingStay p) -> p.salida).reversed());
        JsonArray pa = new JsonArray();
        for (ParkingStay p : parks) pa.add(parkingRow(p));

        JsonArray fa = new JsonArray();
        for (Fine f : finesOf(u)) fa.add(fineRow(f));
        return ok("parking_estancias", pa, "electric_estancias", Json.arr(ev), "zona_azul_estancias", za, "multas", fa);
    }

    /** Ticket rows by type: 1 parking, 2 blue zone, 3 charging, 4 fines (0 all). */
    private List<JsonObject> ticketRows(User u, int tipo) {
        JsonObject h = history(u);
        List<JsonObject> rows = new ArrayList<>();
        String[] keys = {"", "parking_estancias", "zona_azul_estancias", "electric_estancias", "multas"};
        for (int t = 1; t <= 4; t++) {
            if (tipo != 0 && tipo != t) continue;
            for (JsonElement e : h.getAsJsonArray(keys[t])) {
                JsonObject row = e.getAsJsonObject();
                row.addProperty("tipo", t);
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject sendTicket(Req r) {
        User u = st.auth(r.token());
        int tipo = r.intParam("tipo", 0);
        String codigo = r.param("codigo").trim();
        for (JsonObject row : ticketRows(u, tipo)) {
            String key = tipo == 4 ? str(row, "codigo_ean", "") : str(row, "id", "");
            if (!codigo.isEmpty() && (key.equals(codigo) || (tipo == 4 && key.endsWith("-" + codigo)))) {
                st.mail(u, "Su ticket", ticketText(row));
                return ok();
            }
        }
        return error(3, "No se encuentra el ticket");
    }

    private JsonObject sendTickets(Req r) {
        User u = st.auth(r.token());
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.param("inicio"));
            to = LocalDate.parse(r.param("fin"));
        } catch (Exception e) {
            return error(1, "Fechas no v\u00e1lidas");
        }
        if (from.isAfter(to)) return error(1, "La fecha inicial es posterior a la final");
        StringBuilder body = new StringBuilder();
        int n = 0;
        for (JsonObject row : ticketRows(u, r.intParam("tipo", 0))) {
            String end = row.has("fecha_hora_salida") ? str(row, "fecha_hora_salida", "") : str(row, "fecha_hora", "");
            LocalDate d = LocalDate.parse(end.substring(0, 10));
            if (d.isBefore(from) || d.isAfter(to)) continue;
            body.append(ticketText(row)).append("----\n");
            n++;
        }
        if (n == 0) return error(5, "No hay ning\u00fan ticket en esas fechas");
        st.mail(u, n + " tickets del " + from + " al " + to, body.toString());
        return ok();
    }

    // ------------------------------------------------------------------ F. fines

    /**
     * The app sends "0<town>-<code>" (typed codes always; scanned codes for towns 3 and up) or the
     * bare scanned code (towns 1 and 2), plus town_id (0 from one overload).
     */
    Fine findFine(String complaint, int townId) {
        String code = complaint.trim();
        Matcher m = FINE_CODE.matcher(code);
        if (m.matches()) {
            Fine f = st.fines.get("0" + Integer.parseInt(m.group(1)) + "-" + m.group(2));
            if (f != null) return f;
        }
        for (Fine f : st.fines.values()) {
            if (f.codigo.equals(code) && (townId <= 0 || f.townId == townId)) return f;
        }
        return null;
    }

    private JsonObject getFine(Req r) {
        st.auth(r.token());
        Fine f = findFine(r.param("complaint_code"), r.intParam("town_id", 0));
        if (f == null) return error(1, "No se ha encontrado ninguna denuncia con ese c\u00f3digo");
        // The history row, with the fine screen's own keys and its numbers as text.
        JsonObject c = Json.with(fineRow(f), "ciudad_id", String.valueOf(f.townId), "error_descripcion", str(f.d, "error_descripcion", ""),
                "fecha_hora_introduccion", fmt(f.fecha, "yyyy-MM-dd HH:mm"), "vigilante", String.valueOf(num(f.d, "vigilante", 0)),
                "fecha_hora_cobrado", fmt(f.anulada ? f.pagadaAt : f.fecha),
                "importe", moneyText(money(dbl(f.d, "importe", 0))), "cobrado", f.cobrado ? "1" : "0");
        return ok("complaint", c);
    }

    private JsonObject payFine(Req r) {
        User u = st.auth(r.token());
        Fine f = findFine(r.param("codigo_ean"), r.intParam("codiciutat", 0));
        if (f == null) return error(1, "No se ha encontrado ninguna denuncia con ese c\u00f3digo");
        if (f.anulada) return error(3, "La sanci\u00f3n ya ha sido abonada anteriormente");
        if (!isCancellable(f)) return error(5, str(f.d, "error_descripcion", "Esta denuncia no se puede anular"));
        if (st.cardState(u) != 2) return error(4, "Necesita una tarjeta activa para pagar la sanci\u00f3n");
        BigDecimal amount = money(dbl(f.d, "importe", 0));
        f.anulada = f.cobrado = true;
        f.pagadaAt = st.now();
        f.paidBy = u.id;
        mailTicketIfWanted(u, "Justificante de anulaci\u00f3n " + f.ean(), ticketText(fineRow(f)));
        return ok("descripcion", "Denuncia " + f.ean() + " anulada. Importe cobrado: " + moneyText(amount) + " \u20ac");
    }

    // ------------------------------------------------------------------ G. car parks and QR stays

    private JsonObject getParkings(Req r) {
        st.auth(r.token());
        JsonArray a = new JsonArray();
        for (JsonObject p : st.parkings.values()) {
            a.add(o("id", num(p, "id", 0), "descripcion", str(p, "descripcion", ""), "direccion", str(p, "direccion", ""),
                    "telefono", str(p, "telefono", ""), "email", str(p, "email", ""),
                    "latitud", String.valueOf(dbl(p, "lat", 0)), "longitud", String.valueOf(dbl(p, "lng", 0)),
                    "plazas_totales", num(p, "plazas_totales", 0), "plazas_disponibles", st.freePlaces(p), "id_ciudad", num(p, "id_ciudad", 0)));
        }
        return ok("parkings", a);
    }

    /**
     * The car-park barrier reading a vehicle's QR: it opens a stay on entry, or closes the open
     * stay of that QR on exit.
     */
    JsonObject validateQr(Req r) {
        return barrier(r.param("qr"), r.intParam("parking_id", 0));
    }

    JsonObject barrier(String code, int parkingId) {
        if (blank(code)) return error(1, "QR no v\u00e1lido");
        code = code.trim();
        ParkingStay open = st.openParkingStay(code);
        if (open != null) {
            st.closeParkingStay(open, st.now());
            mailTicketIfWanted(st.users.get(open.userId), "Ticket de parking " + open.id, ticketText(parkingRow(open)));
            return ok("accion", "salida", "id", open.id, "importe", moneyText(open.total));
        }
        Vehicle vehicle = null;
        for (Vehicle v : st.vehicles.values()) if (v.qr.equals(code)) vehicle = v;
        if (vehicle == null) return error(1, "QR no v\u00e1lido");
        if (!vehicle.parking) return error(3, "El veh\u00edculo no est\u00e1 habilitado para entrar en parkings");
        User u = st.users.get(vehicle.userId);
        if (u.bloqueado) return error(9, "Usuario bloqueado");
        JsonObject park = st.parkings.get(parkingId);
        if (park == null) return error(5, "Parking desconocido");
        if (st.freePlaces(park) <= 0) return error(4, "Parking completo");
        ParkingStay p = new ParkingStay();
        p.id = st.id();
        p.userId = u.id;
        p.vehicleId = vehicle.id;
        p.plate = vehicle.matricula;
        p.qr = code;
        p.parkingId = parkingId;
        p.entrada = st.now();
        st.parkingStays.put(p.id, p);
        return ok("accion", "entrada", "id", p.id, "parking", str(park, "descripcion", ""));
    }

    // ------------------------------------------------------------------ H. legacy EV charging

    private Stay chargeAt(int pointId) {
        for (Stay s : st.stays.values()) if (s.salida == null && s.electric && s.stationId == pointId) return s;
        return null;
    }

    /** Live state of a charging point (the "stationState" object). */
    private JsonObject liveState(int pointId) {
        JsonObject p = st.points.get(pointId);
        int status = st.pointStatus(pointId);
        Stay s = chargeAt(pointId);
        EvStay e = null;
        for (EvStay x : st.evStays.values()) if (x.end == null && x.pointId == pointId) e = x;
        long since = s != null ? s.entrada : e != null ? e.start : 0;
        double kwh = since > 0 ? Store.kwh(p, since, st.now()) : 0;
        long seconds = since > 0 ? (st.now() - since) / 1000 : 0;
        int town = st.townOfPoint(pointId);
        int street = num(p, "id_calle", 0);
        return o("id_estat", status, "estat", status == 1 ? "Cargando" : status == 2 ? "Fuera de servicio" : "Disponible",
                "temps_recarrega", String.valueOf(seconds), "consum", String.valueOf(kwh),
                "bateria", String.valueOf(since > 0 ? Math.min(100, 20 + (int) Math.round(kwh * 1.6)) : 0),
                "ultrarapid", num(p, "ultrarapid", 0), "zonablava", street > 0 ? 1 : 0, "id_carrer_zb", street > 0 ? String.valueOf(street) : "",
                "nom", st.stationName(pointId), "longitud", dbl(p, "lng", 0), "latitud", dbl(p, "lat", 0),
                "nom_ciutat", st.townName(town), "id_ciutat", town);
    }

    private JsonObject stationState(Req r) {
        st.auth(r.token());
        int id = r.intParam("idequip", 0);
        if (!st.points.containsKey(id)) return error(1, "Estaci\u00f3n desconocida");
        return ok("id", id, "stationState", liveState(id));
    }

    private JsonObject startRecharge(Req r) {
        User u = st.auth(r.token());
        int pointId = r.intParam("idequip", 0);
        if (st.activeStay(u.id) != null || st.activeEvStay(u.id) != null) return error(3, "Ya tiene una estancia activa");
        Vehicle v = null;
        for (Vehicle x : st.vehiclesOf(u.id)) if (x.matricula.equals(plate(r.param("matricula")))) v = x;
        if (v == null || !v.electrico) return error(4, "Seleccione un veh\u00edculo el\u00e9ctrico");
        if (!st.points.containsKey(pointId)) return error(5, "Estaci\u00f3n desconocida");
        if (st.pointStatus(pointId) != 0) return error(7, "La estaci\u00f3n no est\u00e1 disponible");
        if (!st.canPay(u)) return error(6, "Necesita una tarjeta activa o saldo para recargar");
        Stay s = new Stay();
        s.id = st.id();
        s.userId = u.id;
        s.vehicleId = v.id;
        s.electric = true;
        s.stationId = pointId;
        s.entrada = st.now();
        s.limite = s.entrada;                         // entry == limit: a charge without blue zone
        st.stays.put(s.id, s);
        return ok("stationState", liveState(pointId));
    }

    private JsonObject endRecharge(Req r) {
        User u = st.auth(r.token());
        Stay s = st.stays.get(r.intParam("id_estancia", 0));
        if (s == null || s.userId != u.id || !s.electric) {
            s = null;
            Stay act = st.activeStay(u.id);
            if (act != null && act.electric && act.stationId == r.intParam("idequip", 0)) s = act;
        }
        if (s == null || s.salida != null) {
            return o("retCode", 3, "finish", true, "descripcion_error", "La recarga ya ha finalizado");
        }
        st.closeStay(s, st.now());
        Vehicle v = st.vehicles.get(s.vehicleId);
        JsonObject veh = vehicleJson(v);
        veh.addProperty("descripcion", v.descripcion);
        veh.addProperty("matricula", v.matricula);
        veh.addProperty("eco_label", v.label);
        JsonObject state = o("from", fmt(s.entrada), "to", fmt(s.salida), "consume", String.valueOf(s.kwh),
                "charge_time", hhmm((s.chargeSeconds + 59) / 60), "stay_time", duration(s.minutos),
                "price", moneyNum(s.total), "city_name", st.townName(st.townOfPoint(s.stationId)),
                "electric_point_name", st.stationName(s.stationId), "vehicle", veh);
        mailTicketIfWanted(u, "Ticket de recarga " + s.id, ticketText(state));
        return ok("stationState", state);
    }

    // ------------------------------------------------------------------ I. notifications, texts

    private JsonObject getNotifications(Req r) {
        User u = st.auth(r.token());
        List<Notification> l = new ArrayList<>();
        for (Notification n : st.notifications.values()) if (n.userId == u.id) l.add(n);
        l.sort(Comparator.comparingLong((Notification n) -> n.created).reversed());
        JsonArray a = new JsonArray();
        for (Notification n : l) {
            a.add(o("id", n.id, "titulo", n.titulo, "descripcion", n.descripcion, "leido", n.leido ? 1 : 0, "created_at", fmt(n.created)));
        }
        return ok("notificaciones", a);
    }

    private JsonObject markNotification(Req r) {
        User u = st.auth(r.token());
        Notification n = st.notifications.get(r.intParam("id_notificacion", 0));
        if (n == null || n.userId != u.id) return error(3, "La notificaci\u00f3n no existe");
        n.leido = !r.param("leido").equals("0");
        return ok();
    }

    private JsonObject legalTexts(Req r) {
        if (!r.token().isEmpty()) st.auth(r.token());       // the register screen sends no token
        JsonObject all = st.section("legal_texts");
        String lang = r.param("lang");
        JsonObject t = all.has(lang) ? all.getAsJsonObject(lang) : all.getAsJsonObject("es");
        return ok("textos_legales", Json.arr(List.of(t)));
    }
}
