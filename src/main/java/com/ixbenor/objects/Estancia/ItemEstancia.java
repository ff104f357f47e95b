/*
 * Holds one stay record with its vehicle, parking location, entry and exit times and three
 * separate totals, plus getters and setters and two formatters that render a total as text. Three
 * fields carry Gson SerializedName keys, so the JSON keys id, id_vehiculo and matricula fill them;
 * the other fields match JSON by their own field names. The only constructor takes all 23 values
 * by position and stores them unchanged. Nothing ties the totals, the dates or the minutos string
 * to each other.
 */
package com.ixbenor.objects.Estancia;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class ItemEstancia
{
    @SerializedName("id")
    private int mintId;
    @SerializedName("id_vehiculo")
    private int mintVehiculoId;
    @SerializedName("matricula")
    private String mstrMatricula;
    /**
     * Unannotated fields like this one are matched by Gson to a JSON key spelled exactly as the
     * field name, such as mintParkingId.
     */
    private int mintParkingId;
    private String mstrParkingDescripcion;
    private String mstrCiudad;
    private double mdblParkingLatitud;
    private double mdblParkingLongitud;
    /**
     * Date objects are mutable and the getters return the stored instance, so changing a returned
     * Date changes this record.
     */
    private Date mdatFechaHoraEntrada;
    private Date mdatFechaHoraSalida;
    /**
     * Three independent amounts: no code here derives one from another or checks that they agree.
     */
    private BigDecimal mdecTotal;
    private BigDecimal mdecTotalEuros;
    private BigDecimal mdecTotalPuntos;
    private boolean mblnElectrico;

    private String mstrConsumo;
    private String mstrTiempoRecarga;
    private String vehiculoDescripcion;
    private String vehiculoBrand;
    private String vehiculoModel;
    /**
     * The duration is held as text, so no arithmetic or range check applies to it here.
     */
    private String minutos;
    private boolean cobrado;
    private String color;
    private String info;

    /**
     * Arguments map to fields strictly by position, and many neighbouring parameters share a type,
     * so swapping the two Date values or two Strings still compiles.
     */
    public ItemEstancia(int mintId, int mintVehiculoId, String mstrMatricula, int mintParkingId, String mstrParkingDescripcion, String mstrCiudad, double mdblParkingLatitud, double mdblParkingLongitud, Date mdatFechaHoraEntrada, Date mdatFechaHoraSalida, BigDecimal mdecTotal, BigDecimal mdecTotalEuros, BigDecimal mdecTotalPuntos, boolean mblnElectrico, String mstrConsumo, String mstrTiempoRecarga, String vehiculoDescripcion, String vehiculoBrand, String vehiculoModel, String minutos, boolean cobrado, String color, String info) {
        this.mintId = mintId;
        this.mintVehiculoId = mintVehiculoId;
        this.mstrMatricula = mstrMatricula;
        this.mintParkingId = mintParkingId;
        this.mstrParkingDescripcion = mstrParkingDescripcion;
        this.mstrCiudad = mstrCiudad;
        this.mdblParkingLatitud = mdblParkingLatitud;
        this.mdblParkingLongitud = mdblParkingLongitud;
        this.mdatFechaHoraEntrada = mdatFechaHoraEntrada;
        this.mdatFechaHoraSalida = mdatFechaHoraSalida;
        this.mdecTotal = mdecTotal;
        this.mdecTotalEuros = mdecTotalEuros;
        this.mdecTotalPuntos = mdecTotalPuntos;
        this.mblnElectrico = mblnElectrico;
        this.mstrConsumo = mstrConsumo;
        this.mstrTiempoRecarga = mstrTiempoRecarga;
        this.vehiculoDescripcion = vehiculoDescripcion;
        this.vehiculoBrand = vehiculoBrand;
        this.vehiculoModel = vehiculoModel;
        this.minutos = minutos;
        this.cobrado = cobrado;
        this.color = color;
        this.info = info;
    }

    /**
     * getId and setId read and write mintId, the field Gson fills from the JSON key id.
     */
    public int getId() { return mintId; }

    public void setId(int mintId) { this.mintId = mintId; }

    public int getVehiculoId() { return mintVehiculoId; }

    public void setVehiculoId(int mintVehiculoId) { this.mintVehiculoId = mintVehiculoId; }

    public String getMatricula() { return mstrMatricula; }

    public void setMatricula(String mstrMatricula) { this.mstrMatricula = mstrMatricula; }

    public String getCiudad() { return mstrCiudad; }

    public void setCiudad(String mstrCiudad) { this.mstrCiudad = mstrCiudad; }

    public int getParkingId() { return mintParkingId; }

    public void setParkingId(int mintParkingId) { this.mintParkingId = mintParkingId; }

    public String getParkingDescripcion() { return mstrParkingDescripcion; }

    public void setParkingDescripcion(String mstrParkingDescripcion) { this.mstrParkingDescripcion = mstrParkingDescripcion; }

    public double getParkingLatitud() { return mdblParkingLatitud; }

    public void setParkingLatitud(double mdblParkingLatitud) { this.mdblParkingLatitud = mdblParkingLatitud; }

    public double getParkingLongitud() { return mdblParkingLongitud; }

    public void setParkingLongitud(double mdblParkingLongitud) { this.mdblParkingLongitud = mdblParkingLongitud; }

    public Date getFechaHoraEntrada() { return mdatFechaHoraEntrada; }

    public void setFechaHoraEntrada(Date mdatFechaHoraEntrada) { this.mdatFechaHoraEntrada = mdatFechaHoraEntrada; }

    public Date getFechaHoraSalida() { return mdatFechaHoraSalida; }

    public void setFechaHoraSalida(Date mdatFechaHoraSalida) { this.mdatFechaHoraSalida = mdatFechaHoraSalida; }

    public BigDecimal getTotal() { return mdecTotal; }

    /**
     * Formats with two decimals in the default locale, rounding half up, then appends a space and
     * the euro sign. A total of 3.455 gives "3.46 €" under an English locale and "3,46 €" under a
     * Spanish one, and a null total gives "null €".
     */
    public String getTotalWithCurrency() { return String.format(Locale.getDefault(), "%.2f", mdecTotal) + " €"; }

    public void setTotal(BigDecimal mdecTotal) { this.mdecTotal = mdecTotal; }

    public BigDecimal getTotalPuntos() { return mdecTotalPuntos; }

    public void setTotalPuntos(BigDecimal mdecTotalPuntos) { this.mdecTotalPuntos = mdecTotalPuntos; }

    /**
     * Uses the same two-decimal, default-locale format and euro suffix as getTotalWithCurrency,
     * applied to mdecTotalPuntos instead of mdecTotal.
     */
    public String getTotalPuntosWithCurrency() { return String.format(Locale.getDefault(), "%.2f", mdecTotalPuntos) + " €"; }

    public BigDecimal getTotalEuros() { return mdecTotalEuros; }

    public void setTotalEuros(BigDecimal mdecTotalEuros) { this.mdecTotalEuros = mdecTotalEuros; }

    public boolean isElectrico() { return mblnElectrico; }

    public void setElectrico(boolean mblnElectrico) { this.mblnElectrico = mblnElectrico; }

    /**
     * Consumption and charge time are kept as text, like minutos, so their units and format depend
     * on whoever set them.
     */
    public String getConsumo() { return mstrConsumo; }

    public void setConsumo(String mstrConsumo) { this.mstrConsumo = mstrConsumo; }

    public String getTiempoRecarga() { return mstrTiempoRecarga; }

    public void setTiempoRecarga(String mstrTiempoRecarga) { this.mstrTiempoRecarga = mstrTiempoRecarga; }

    public String getVehiculoDescripcion() { return vehiculoDescripcion; }

    public void setVehiculoDescripcion(String vehiculoDescripcion) { this.vehiculoDescripcion = vehiculoDescripcion; }

    public String getVehiculoBrand() {
        return vehiculoBrand;
    }

    public void setVehiculoBrand(String vehiculoBrand) {
        this.vehiculoBrand = vehiculoBrand;
    }

    public String getVehiculoModel() {
        return vehiculoModel;
    }

    public void setVehiculoModel(String vehiculoModel) {
        this.vehiculoModel = vehiculoModel;
    }

    public String getMinutos() {
        return minutos;
    }

    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    public boolean isCobrado() {
        return cobrado;
    }

    public void setCobrado(boolean cobrado) {
        this.cobrado = cobrado;
    }

    /**
     * The colour is stored as free text, and no format for its value is enforced here.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Overwrites the value without validation, and accepts null and empty strings.
     */
    public void setInfo(String info) {
        this.info = info;
    }
}
