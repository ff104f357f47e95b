// Stands in for the app's backend server, which can't be had: small JSON helpers shared by the
// stand-in server's classes (building objects, reading data-file values, writing ASCII-only JSON).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

final class Json {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {}

    /** Builds an object from key/value pairs: o("retCode", 0, "token", "abc"). */
    static JsonObject o(Object... kv) {
        return with(new JsonObject(), kv);
    }

    /** Adds key/value pairs to an object, replacing the keys it already has. */
    static JsonObject with(JsonObject j, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(j, (String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static JsonObject put(JsonObject j, String key, Object v) {
        if (v == null) j.add(key, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) j.add(key, (JsonElement) v);
        else if (v instanceof Number) j.addProperty(key, (Number) v);
        else if (v instanceof Boolean) j.addProperty(key, (Boolean) v);
        else j.addProperty(key, v.toString());
        return j;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    // ---- reading values from the data file (missing or null keys give the default) ----

    static String str(JsonObject j, String key, String def) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static int num(JsonObject j, String key, int def) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static double dbl(JsonObject j, String key, double def) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsDouble();
    }

    static boolean flag(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        if (e == null || e.isJsonNull()) return false;
        String s = e.getAsString();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    // ---- money ----

    static BigDecimal money(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP);
    }

    /** Plain decimal text such as "1.50", never exponent form (the app runs it through new BigDecimal). */
    static String moneyText(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Money as a JSON number (for fields the app reads with getDouble). */
    static double moneyNum(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- output ----

    /**
     * Serialises and escapes every non-ASCII character as a backslash-u sequence. The app's form
     * client reads bodies as ISO-8859-1, so raw UTF-8 would arrive garbled; escaped text survives
     * any charset.
     */
    static String write(JsonElement e) {
        return ascii(GSON.toJson(e));
    }

    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }
}
