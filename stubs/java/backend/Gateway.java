// Stands in for the app's backend server, which can't be had: a tiny card-payment gateway page.
// /ws/encrypt_data hands the app signed merchant parameters (params + signature, and the url of
// this page); posting them here shows an empty card form, and posting the card registers it for
// the user, so /ws/get_tarjeta_estado then reports the card as active (estado 2). Either way the
// page then sends the browser to the return address in the parameters (DS_MERCHANT_URLOK/URLKO).
package backend;

import backend.BackendServer.Req;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Base64;

import static backend.Json.str;

final class Gateway {

    private Gateway() {}

    /** Base64 HMAC-SHA256 of the parameters with the server's gateway key. */
    static String sign(Store st, String params) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = str(st.section("settings"), "clave_pasarela", "clave").getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(params.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers GET/POST /pasarela/tarjeta with an HTML page. */
    static String page(Store st, Req r) {
        String params = r.param("params");
        String signature = r.param("signature");
        if (params.isEmpty() || !sign(st, params).equals(signature)) return html("Error", "<p>Firma no v&aacute;lida.</p>");
        JsonObject p;
        try {
            p = JsonParser.parseString(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return html("Error", "<p>Par&aacute;metros no v&aacute;lidos.</p>");
        }
        String order = str(p, "DS_MERCHANT_ORDER", "");
        Integer userId = st.gatewayOrders.get(order);
        if (userId == null) return html("Error", "<p>El pedido " + order + " no existe o ya se ha usado.</p>");

        String pan = r.param("pan").replaceAll("[\\s-]", "");
        String exp = r.param("caducidad").trim();
        if (pan.isEmpty()) return form(params, signature);
        st.gatewayOrders.remove(order);
        YearMonth expiry;
        try {
            String[] mmyy = exp.split("/");
            expiry = YearMonth.of(2000 + Integer.parseInt(mmyy[1].trim()) % 100, Integer.parseInt(mmyy[0].trim()));
        } catch (Exception e) {
            return back(str(p, "DS_MERCHANT_URLKO", ""), order, "La fecha de caducidad debe tener el formato MM/AA.");
        }
        if (!pan.matches("\\d{13,19}") || !luhn(pan)) return back(str(p, "DS_MERCHANT_URLKO", ""), order, "El n&uacute;mero de tarjeta no es v&aacute;lido.");
        if (expiry.isBefore(YearMonth.from(st.today()))) return back(str(p, "DS_MERCHANT_URLKO", ""), order, "La tarjeta est&aacute; caducada.");

        st.activateCard(st.users.get(userId), pan.substring(pan.length() - 4), expiry.atEndOfMonth().toString());
        return back(str(p, "DS_MERCHANT_URLOK", ""), order, "Tarjeta registrada correctamente.");
    }

    /** The result page, which sends the browser on to the merchant's return address at once. */
    private static String back(String url, String order, String message) {
        String to = url + "?Ds_Order=" + order;
        return html(message, "<meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"><p><a href=\"" + to + "\">Volver al comercio</a></p>");
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    private static String form(String params, String signature) {
        return html("Datos de la tarjeta",
                "<form method=\"post\" action=\"/pasarela/tarjeta\">"
                        + "<input type=\"hidden\" name=\"params\" value=\"" + params + "\">"
                        + "<input type=\"hidden\" name=\"signature\" value=\"" + signature + "\">"
                        + "<p>N&uacute;mero de tarjeta<br><input name=\"pan\" inputmode=\"numeric\"></p>"
                        + "<p>Caducidad (MM/AA)<br><input name=\"caducidad\"></p>"
                        + "<p>CVV<br><input name=\"cvv\"></p>"
                        + "<p><button type=\"submit\">Registrar tarjeta</button></p></form>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif\"><h2>" + title + "</h2>" + body + "</body></html>";
    }
}
