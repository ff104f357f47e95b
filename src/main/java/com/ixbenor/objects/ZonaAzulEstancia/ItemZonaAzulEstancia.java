/*
 * Plain holder for one finished stay: vehicle, plate, entry and exit times, street, city, several
 * money totals, electric charging data, a charged flag and an optional StayZoneDiscount. It has no
 * parsing, formatting or Parcel logic of its own; callers build it either with the long
 * constructor or with the empty one followed by setters. The discount is the only part never set
 * by the long constructor, and the charged flag is the only field without a setter.
 */
package com.ixbenor.objects.ZonaAzulEstancia;

import java.math.BigDecimal;
import java.util.Date;

public class ItemZonaAzulEstancia {
    private int mintId;
    private int mintVehiculoId;
    private String mstrMatricula;
    private Date mdatFechaHoraEntrada;
    private Date mdatFechaHoraSalida;
    private int mintCalleId;
    private String mstrCalleDescripcion;
    private String mstrCiudad;
    /**
     * Three totals are stored side by side as BigDecimal for exact decimal amounts; nothing here
     * derives one from another or checks that they agree.
     */
    private BigDecimal mdecTotal;
    private BigDecimal mdecTotalEuros;
    private BigDecimal mdecTotalPuntos;
    private boolean mblnElectrico;
    /**
     * Consumption and recharge time are kept as text, so any unit or number format comes from
     * whoever sets them.
     */
    private String mstrConsumo;
    private String mstrTiempoRecarga;

    private String vehiculoDescripcion;
    private String vehiculoBrand;
    private String vehiculoModel;
    /**
     * Held as a String, not a number; no parsing or arithmetic happens in this class.
     */
    private String minutos;
    /**
     * Only the long constructor can set this flag, since no setter exists; with the empty
     * constructor it stays false.
     */
    private boolean cobrado;
    private String color;
    private String info;
    /**
     * Extra total for electric charging, passed to the constructor right after decTotalPuntos even
     * though it is declared last.
     */
    private BigDecimal totalCargaElectrica;

    /**
     * Not a constructor argument; stays null until setZoneDiscount is called, so readers of
     * getZoneDiscount must handle null.
     */
    private StayZoneDiscount stayZoneDiscount;

    /**
     * Leaves every reference field null, both booleans false and both ids 0 until setters run.
     */
    public ItemZonaAzulEstancia() {
    }

    /**
     * Twenty-two positional arguments with runs of adjacent BigDecimals and Strings, so a swapped
     * pair still compiles; note the fourth BigDecimal, totalCargaElectrica, sits between
     * decTotalPuntos and blnElectrico.
     */
    public ItemZonaAzulEstancia(int intId, int intVehiculoId, String strMatricula,
                                Date datFechaHoraEntrada, Date datFechaHoraSalida, int intCalleId,
                                String strCalleDescripcion, String strCiudad, BigDecimal decTotal,
                                BigDecimal decTotalEuros, BigDecimal decTotalPuntos,BigDecimal totalCargaElectrica, boolean blnElectrico,
                                String strConsumo,String strTiempoRecarga, String vehiculoDescripcion,
                                String vehiculoBrand, String vehiculoModel, String minutos,boolean cobrado,String color,String info) {
        mintId = intId;
        mintVehiculoId = intVehiculoId;
        mstrMatricula = strMatricula;
        mdatFechaHoraEntrada = datFechaHoraEntrada;
        mdatFechaHoraSalida = datFechaHoraSalida;
        mintCalleId = intCalleId;
        mstrCalleDescripcion = strCalleDescripcion;
        mstrCiudad = strCiudad;
        mdecTotal = decTotal;
        mdecTotalEuros = decTotalEuros;
        mdecTotalPuntos = decTotalPuntos;
        mblnElectrico = blnElectrico;
        mstrConsumo = strConsumo;
        mstrTiempoRecarga = strTiempoRecarga;
        this.vehiculoDescripcion = vehiculoDescripcion;
        this.vehiculoBrand = vehiculoBrand;
        this.vehiculoModel = vehiculoModel;
        this.minutos = minutos;
        this.cobrado = cobrado;
        this.color = color;
        this.info = info;
        this.totalCargaElectrica = totalCargaElectrica;
    }

    public int getId() {
        return mintId;
    }

    public void setId(int intId) {
        mintId = intId;
    }

    public int getVehiculoId() {
        return mintVehiculoId;
    }

    public void setVehiculoId(int intVehiculoId) {
        mintVehiculoId = intVehiculoId;
    }

    public String getMatricula() {
        return mstrMatricula;
    }

    public void setMatricula(String strMatricula) {
        this.mstrMatricula = strMatricula;
    }

    public String getCiudad() {
        return mstrCiudad;
    }

    public void setCiudad(String mstrCiudad) {
        this.mstrCiudad = mstrCiudad;
    }

    public Date getFechaHoraEntrada() {
        return mdatFechaHoraEntrada;
    }

    public void setFechaHoraEntrada(Date datFechaHora) {
        mdatFechaHoraEntrada = datFechaHora;
    }

    public Date getFechaHoraSalida() {
        return mdatFechaHoraSalida;
    }

    public void setFechaHoraSalida(Date datFechaHora) {
        mdatFechaHoraSalida = datFechaHora;
    }

    public int getCalleId() {
        return mintCalleId;
    }

    public void setCalleId(int intCalleId) {
        mintCalleId = intCalleId;
    }

    public String getCalleDescripcion() {
        return mstrCalleDescripcion;
    }

    public void setCalleDescripcion(String strCalleDescripcion) {
        mstrCalleDescripcion = strCalleDescripcion;
    }

    public BigDecimal getTotal() {
        return mdecTotal;
    }

    public void setTotal(BigDecimal decTotal) {
        mdecTotal = decTotal;
    }

    public BigDecimal getTotalPuntos() {
        return mdecTotalPuntos;
    }

    public void setTotalPuntos(BigDecimal decTotalPuntos) {
        mdecTotalPuntos = decTotalPuntos;
    }

    public BigDecimal getTotalEuros() {
        return mdecTotalEuros;
    }

    public void setTotalEuros(BigDecimal decTotalEuros) {
        mdecTotalEuros = decTotalEuros;
    }

    public boolean isElectrico() {
        return mblnElectrico;
    }

    public void setElectrico(boolean mblnElectrico) {
        this.mblnElectrico = mblnElectrico;
    }

    public String getConsumo() {
        return mstrConsumo;
    }

    public void setConsumo(String mstrConsumo) {
        this.mstrConsumo = mstrConsumo;
    }

    public String getTiempoRecarga() {
        return mstrTiempoRecarga;
    }

    public void setTiempoRecarga(String mstrTiempoRecarga) {
        this.mstrTiempoRecarga = mstrTiempoRecarga;
    }

    public String getVehiculoDescripcion() {
        return vehiculoDescripcion;
    }

    public void setVehiculoDescripcion(String vehiculoDescripcion) {
        this.vehiculoDescripcion = vehiculoDescripcion;
    }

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

    /**
     * Read-only from outside; the value comes only from the constructor.
     */
    public boolean isCobrado() {
        return cobrado;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public BigDecimal getTotalCargaElectrica() {
        return totalCargaElectrica;
    }

    public void setTotalCargaElectrica(BigDecimal totalCargaElectrica) {
        this.totalCargaElectrica = totalCargaElectrica;
    }

    /**
     * The only way to attach a discount; the value is stored as given, null included.
     */
    public void setZoneDiscount(StayZoneDiscount stayZoneDiscount) {
        this.stayZoneDiscount = stayZoneDiscount;
    }

    public StayZoneDiscount getZoneDiscount() {
        return stayZoneDiscount;
    }

}
