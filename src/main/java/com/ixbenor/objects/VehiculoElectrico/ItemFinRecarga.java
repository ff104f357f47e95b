/*
 * Builds the summary of a finished charge from a JSON response: start and end times, consumption,
 * charge and stay time, price, city, point name and the vehicle used. The constructor reads the
 * keys in a fixed order inside one try block. The first missing or mistyped key throws a
 * JSONException, which is printed, and that field and every later one stay null.
 */
package com.ixbenor.objects.VehiculoElectrico;

import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemFinRecarga {

    int id;
    Date to;
    Date from;
    String chargingConsume;
    String chargingTime;
    String stayTime;
    BigDecimal amountToPay;
    String cityName;
    String electricPointName;
    ItemVehiculo vehicle;

    public ItemFinRecarga(JSONObject response) {
        try {
            // Dates go through stringToDate, so a malformed date becomes null instead of throwing,
            // and reading continues.
            this.from = stringToDate(response.getString("from"));
            this.to = stringToDate(response.getString("to"));
            this.chargingConsume = response.getString("consume");
            this.chargingTime = response.getString("charge_time");
            this.stayTime = response.getString("stay_time");
            // BigDecimal.valueOf uses the double's shortest decimal text, so a price of 0.1
            // becomes exactly 0.1 and not its long binary expansion.
            this.amountToPay = BigDecimal.valueOf(response.getDouble("price"));
            this.cityName = response.getString("city_name");
            this.electricPointName = response.getString("electric_point_name");

            JSONObject vehicleObject = response.getJSONObject("vehicle");

            // A missing or non-object "vehicle" throws before this check, which leaves vehicle
            // null through the catch.
            if (vehicleObject != null) {
                 // Integer flags become true for any non-zero value, and the resident field is
                 // always set to the text "false" rather than read from the JSON.
                 this.vehicle = new ItemVehiculo(
                        vehicleObject.getInt("id"),
                        vehicleObject.getString("descripcion"),
                        vehicleObject.getString("matricula"),
                        vehicleObject.getInt("id_pais"),
                        vehicleObject.getInt("defecto") != 0,
                        vehicleObject.getInt("electrico") != 0,
                        vehicleObject.getInt("parking") != 0,
                        vehicleObject.getInt("id_brand"),
                        vehicleObject.getInt("id_model"),
                        vehicleObject.getString("brand"),
                        vehicleObject.getString("model"),
                        vehicleObject.getString("color"),
                        vehicleObject.getString("eco_label"),
                        "false",
                        vehicleObject.getString("qr"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Date stringToDate(String strDate) {
        try {
            // A new formatter is made on each call and parses in the default time zone. Null input
            // or any parse failure returns null.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.parse(strDate);
        } catch (Exception ex) {
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public Date getTo() {
        return to;
    }

    public Date getFrom() {
        return from;
    }

    public String getChargingConsume() {
        return chargingConsume;
    }

    public String getChargingTime() {
        return chargingTime;
    }

    public ItemVehiculo getVehicle() {
        return vehicle;
    }

    public BigDecimal getAmountToPay() {
        return amountToPay;
    }

    public String getCityName() {
        return cityName;
    }

    public String getElectricPointName() {
        return electricPointName;
    }
}
