package com.ixbenor.objects.ElectricEstancia;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Holds one electric-stay record: vehicle, street, city, money and points totals, and charging
 * data.
 */
public class ItemElectricEstancia {

    private int mintId;
    private int mintVehiculoId;
    private String mstrMatricula;
    private Date mdatFechaHoraEntrada;
    private Date mdatFechaHoraSalida;
    private int mintCalleId;
    private String mstrCalleDescripcion;
    /**
     * Numeric city id, kept apart from the city name in mstrCuidad. getCiudad() returns the name
     * and getIdCiudad() returns this id.
     */
    private int idCiudad;
    private String mstrCuidad;
    /**
     * Three amounts are stored side by side. None is computed from the others, so the caller keeps
     * them consistent.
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
    private String minutos;
    /**
     * Only the constructors set this, because there is no setter. After the no-argument
     * constructor it stays false.
     */
    private boolean cobrado;
    private String color;
    private String info;

    /**
     * Constructor for ElectricEstancia
     */
    public ItemElectricEstancia() {
    }

    /**
     * Constructor parametrizado
     *
     * @param mintId
     * @param mintVehiculoId
     * @param mstrMatricula
     * @param mdatFechaHoraEntrada
     * @param mdatFechaHoraSalida
     * @param mintCalleId
     * @param mstrCalleDescripcion
     * @param idCity
     * @param mstrCuidad
     * @param mdecTotal
     * @param mdecTotalEuros
     * @param mdecTotalPuntos
     * @param mblnElectrico
     * @param mstrConsumo
     * @param mstrTiempoRecarga
     */
    public ItemElectricEstancia(int mintId, int mintVehiculoId, String mstrMatricula, Date mdatFechaHoraEntrada, Date mdatFechaHoraSalida, int mintCalleId, String mstrCalleDescripcion, int idCity, String mstrCuidad, BigDecimal mdecTotal, BigDecimal mdecTotalEuros, BigDecimal mdecTotalPuntos, boolean mblnElectrico, String mstrConsumo, String mstrTiempoRecarga, String vehiculoDescripcion, String vehiculoBrand, String vehiculoModel, String minutos, boolean cobrado, String color, String info) {
        // Every field is copied as given. Dates and BigDecimals keep the caller's references, so a
        // later change to a passed Date shows up here.
        this.mintId = mintId;
        this.mintVehiculoId = mintVehiculoId;
        this.mstrMatricula = mstrMatricula;
        this.mdatFechaHoraEntrada = mdatFechaHoraEntrada;
        this.mdatFechaHoraSalida = mdatFechaHoraSalida;
        this.mintCalleId = mintCalleId;
        this.mstrCalleDescripcion = mstrCalleDescripcion;
        // The parameter idCity fills the field idCiudad. The next argument, mstrCuidad, is the
        // city name, not the id.
        this.idCiudad = idCity;
        this.mstrCuidad = mstrCuidad;
        this.mdecTotal = mdecTotal;
        this.mdecTotalEuros = mdecTotalEuros;
        this.mdecTotalPuntos = mdecTotalPuntos;
        this.mblnElectrico = mblnElectrico;
        this.mstrConsumo = mstrConsumo;
        // Consumption and recharge time are kept as text exactly as supplied. Nothing here parses
        // or validates them.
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
     * get id
     *
     * @return mintId
     */
    public int getId() {
        return mintId;
    }

    /**
     * set id
     *
     * @param mintId
     */
    public void setId(int mintId) {
        this.mintId = mintId;
    }

    /**
     * get vehicle id
     *
     * @return
     */
    public int getVehiculoId() {
        return mintVehiculoId;
    }

    /**
     * set vehicle id
     *
     * @param mintVehiculoId
     */
    public void setVehiculoId(int mintVehiculoId) {
        this.mintVehiculoId = mintVehiculoId;
    }

    /**
     * get Matricula
     *
     * @return
     */
    public String getMatricula() {
        return mstrMatricula;
    }

    /**
     * set Matricula
     *
     * @param mstrMatricula
     */
    public void setMatricula(String mstrMatricula) {
        this.mstrMatricula = mstrMatricula;
    }

    /**
     * get ciudad
     *
     * @return mstrCuidad
     */
    public String getCiudad() {
        // Returns the city name, not the id. Use getIdCiudad() for the number.
        return mstrCuidad;
    }

    /**
     * set ciudad
     *
     * @param mstrCuidad
     */
    public void setCiudad(String mstrCuidad) {
        this.mstrCuidad = mstrCuidad;
    }

    /**
     * get FechaHoraEntrada
     *
     * @return
     */
    public Date getFechaHoraEntrada() {
        return mdatFechaHoraEntrada;
    }

    /**
     * set FechaHoraEntrada
     *
     * @param mdatFechaHoraEntrada
     */
    public void setFechaHoraEntrada(Date mdatFechaHoraEntrada) {
        this.mdatFechaHoraEntrada = mdatFechaHoraEntrada;
    }

    /**
     * get fecha hora salida
     *
     * @return
     */
    public Date getFechaHoraSalida() {
        return mdatFechaHoraSalida;
    }

    /**
     * set fecha hora salida
     *
     * @param mdatFechaHoraSalida
     */
    public void setFechaHoraSalida(Date mdatFechaHoraSalida) {
        this.mdatFechaHoraSalida = mdatFechaHoraSalida;
    }

    /**
     * get calle id
     *
     * @return
     */
    public int getCalleId() {
        return mintCalleId;
    }

    /**
     * set calle id
     *
     * @param mintCalleId
     */
    public void setCalleId(int mintCalleId) {
        this.mintCalleId = mintCalleId;
    }

    /**
     * get CalleDescripcion
     *
     * @return
     */
    public String getCalleDescripcion() {
        return mstrCalleDescripcion;
    }

    /**
     * set CalleDescripcion
     *
     * @param mstrCalleDescripcion
     */
    public void setCalleDescripcion(String mstrCalleDescripcion) {
        this.mstrCalleDescripcion = mstrCalleDescripcion;
    }

    /**
     * get total
     *
     * @return mdecTotal
     */
    public BigDecimal getTotal() {
        // May be null after the no-argument constructor until setTotal is called.
        return mdecTotal;
    }

    /**
     * set total
     *
     * @param mdecTotal
     */
    public void setTotal(BigDecimal mdecTotal) {
        this.mdecTotal = mdecTotal;
    }

    /**
     * get total puntos
     *
     * @return
     */
    public BigDecimal getTotalPuntos() {
        return mdecTotalPuntos;
    }

    /**
     * set total puntos
     *
     * @param mdecTotalPuntos
     */
    public void setTotalPuntos(BigDecimal mdecTotalPuntos) {
        this.mdecTotalPuntos = mdecTotalPuntos;
    }

    /**
     * get total euros
     *
     * @return
     */
    public BigDecimal getTotalEuros() {
        return mdecTotalEuros;
    }

    /**
     * set total euros
     *
     * @param mdecTotalEuros
     */
    public void setTotalEuros(BigDecimal mdecTotalEuros) {
        this.mdecTotalEuros = mdecTotalEuros;
    }

    /**
     * Get electric
     *
     * @return
     */
    public boolean isElectrico() {
        // False after the no-argument constructor until it is set.
        return mblnElectrico;
    }

    /**
     * Set electric
     *
     * @param mblnElectrico
     */
    public void setElectrico(boolean mblnElectrico) {
        this.mblnElectrico = mblnElectrico;
    }

    /**
     * get consumo
     *
     * @return
     */
    public String getConsumo() {
        return mstrConsumo;
    }

    /**
     * set consumo
     *
     * @param mstrConsumo
     */
    public void setConsumo(String mstrConsumo) {
        this.mstrConsumo = mstrConsumo;
    }

    /**
     * get tiempo recarga
     *
     * @return
     */
    public String getTiempoRecarga() {
        return mstrTiempoRecarga;
    }

    /**
     * set tiempo recarga
     *
     * @param mstrTiempoRecarga String
     */
    public void setTiempoRecarga(String mstrTiempoRecarga) {
        this.mstrTiempoRecarga = mstrTiempoRecarga;
    }

    /**
     * @return vehiculoDescripcion
     */
    public String getVehiculoDescripcion() {
        return vehiculoDescripcion;
    }

    /**
     * @param vehiculoDescripcion
     */
    public void setVehiculoDescripcion(String vehiculoDescripcion) {
        this.vehiculoDescripcion = vehiculoDescripcion;
    }

    /**
     * @return vehiculoBrand
     */
    public String getVehiculoBrand() {
        return vehiculoBrand;
    }

    /**
     * @param vehiculoBrand
     */
    public void setVehiculoBrand(String vehiculoBrand) {
        this.vehiculoBrand = vehiculoBrand;
    }

    /**
     * @return vehiculoModel
     */
    public String getVehiculoModel() {
        return vehiculoModel;
    }

    /**
     * @param vehiculoModel
     */
    public void setVehiculoModel(String vehiculoModel) {
        this.vehiculoModel = vehiculoModel;
    }

    /**
     * @return minutos
     */
    public String getMinutos() {
        return minutos;
    }

    /**
     * @param minutos
     */
    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    /**
     * @return cobrado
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
        // Free text passed through unchanged. It is null unless set by the full constructor or
        // setInfo.
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getIdCiudad() {
        // Returns 0 after the no-argument constructor. Callers cannot tell that apart from a real
        // id of 0.
        return idCiudad;
    }

    public void setIdCiudad(int idCiudad) {
        this.idCiudad = idCiudad;
    }
}
