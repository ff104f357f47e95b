/*
 * Holds one record's values (ids, entry and exit dates, BigDecimal amounts and several
 * preformatted text fields), all set at once by the constructor and then read or replaced through
 * accessors. getTotalWithCurrency is the only method that derives a value: it formats the
 * BigDecimal total for display. Two separate totals are kept: a BigDecimal one behind getTotal and
 * setTotal(BigDecimal), and a text one written only by the constructor and setTotal(String). The
 * charged flag and the stay-zone discount have getters but no setters, so they keep whatever the
 * constructor gave them. Nothing is validated, so any field may be null.
 */
package com.ixbenor.objects.Consumo;

import com.ixbenor.objects.ZonaAzulEstancia.StayZoneDiscount;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

/**
 * Objeto que almacena los datos de un consumo.
 *
 */
public class ItemConsumo {

    private int mintId;
    private String mstrCodigo;
    private int mintTipo;
    private String mstrParkingId;
    private String mstrParkingDescripcion;
    /**
     * Date is mutable and is stored by reference, both here and in the setters, so changing the
     * Date a caller passed in or got back also changes this item.
     */
    private Date mdatFechaHoraEntrada;
    private Date mdatFechaHoraSalida;
    /**
     * Numeric total, separate from the text field total further down; setTotal(BigDecimal) and the
     * display formatter work on this one.
     */
    private BigDecimal mdecTotal;
    private BigDecimal mdecTotalEuros;
    private BigDecimal mdecTotalPuntos;
    private String mstrCiudad;
    private String mstrMatricula;
    private boolean mblnElectrico;
    /**
     * Kept as text exactly as received; nothing here parses it or checks its unit.
     */
    private String mstrConsumo;
    private String mstrTiempoRecarga;
    private String mstrVehiculoDescripcion;
    private String mstrVehiculoBrand;
    private String mstrVehiculoModel;
    /**
     * The fields from here down hold display-ready strings, except the flag and the discount
     * object, and are never converted to numbers.
     */
    private String minutos;
    /**
     * Has no setter, so it keeps the value given to the constructor.
     */
    private boolean cobrado;
    private String color;
    private String precio;
    private String total;
    private String descuento;
    /**
     * Has no setter; getStayZoneDiscount returns the same reference the constructor received.
     */
    private StayZoneDiscount stayZoneDiscount;

    /**
     * Constructor parametrizado
     *
     * @param id
     * @param codigo
     * @param tipo
     * @param parkingId
     * @param parking
     * @param entrada
     * @param salida
     * @param total
     * @param totalEuros
     * @param totalPuntos
     * @param ciudad
     * @param matricula
     * @param electrico
     */
    public ItemConsumo(int id, String codigo, int tipo, String parkingId, String parking,
                       Date entrada, Date salida, BigDecimal total, BigDecimal totalEuros,
                       BigDecimal totalPuntos, String ciudad, String matricula, boolean electrico, String consumo, String tiempoRecarga,
                       String vehiculoDescripcion, String vehiculoBrand, String vehiculoModel,
                       String minutos, boolean cobrado, String color, String precio, String total2, String descuento, StayZoneDiscount stayZoneDiscount) {
        // Each argument goes to exactly one field in declaration order; the BigDecimal total goes
        // to mdecTotal, while total2 goes to the String field total.
        mintId = id;
        mstrCodigo = codigo;
        mintTipo = tipo;
        mstrParkingId = parkingId;
        mstrParkingDescripcion = parking;
        mdatFechaHoraEntrada = entrada;
        mdatFechaHoraSalida = salida;
        mdecTotal = total;
        mdecTotalEuros = totalEuros;
        mdecTotalPuntos = totalPuntos;
        mstrCiudad = ciudad;
        mstrMatricula = matricula;
        mblnElectrico = electrico;
        mstrConsumo = consumo;
        mstrTiempoRecarga = tiempoRecarga;
        mstrVehiculoDescripcion = vehiculoDescripcion;
        mstrVehiculoBrand = vehiculoBrand;
        mstrVehiculoModel = vehiculoModel;
        this.minutos = minutos;
        this.cobrado = cobrado;
        this.color = color;
        this.precio = precio;
        // total2 fills the text total, which is kept apart from the BigDecimal mdecTotal set
        // above.
        this.total = total2;
        this.descuento = descuento;
        this.stayZoneDiscount = stayZoneDiscount;
    }

    /**
     * Get id
     *
     * @return id
     */
    public int getId() {
        return mintId;
    }

    /**
     * Set id
     *
     * @param id
     */
    public void setId(int id) {
        this.mintId = id;
    }

    /**
     * Get tipo
     *
     * @return tipo
     */
    public int getTipo() {
        return mintTipo;
    }

    /**
     * Set tipo
     *
     * @param orderType
     */
    public void setTipo(int orderType) {
        this.mintTipo = orderType;
    }

    /**
     * Get ciudad
     *
     * @return
     */
    public String getCiudad() {
        return mstrCiudad;
    }

    /**
     * Set ciudad
     *
     * @param City
     */
    public void setCiudad(String City) {
        this.mstrCiudad = City;
    }

    /**
     * get Matricula
     *
     * @return matricula
     */
    public String getMatricula() {
        return mstrMatricula;
    }

    /**
     * Set Matricula
     *
     * @param Matricula
     */
    public void setMatricula(String Matricula) {
        this.mstrMatricula = Matricula;
    }

    /**
     * get parking id
     *
     * @return parking id
     */
    public String getParkingId() {
        return mstrParkingId;
    }

    /**
     * set parking id
     *
     * @param parkingId
     */
    public void setParkingId(String parkingId) {
        mstrParkingId = parkingId;
    }

    /**
     * Get parking description
     *
     * @return parking description
     */
    public String getParkingDescripcion() {
        return mstrParkingDescripcion;
    }

    /**
     * set parking description
     *
     * @param parkingDescripcion
     */
    public void setParkingDescripcion(String parkingDescripcion) {
        mstrParkingDescripcion = parkingDescripcion;
    }

    /**
     * Get entry date
     *
     * @return
     */
    public Date getFechaHoraEntrada() {
        return mdatFechaHoraEntrada;
    }

    /**
     * Set entry date
     *
     * @param entryDate
     */
    public void setFechaHoraEntrada(Date entryDate) {
        this.mdatFechaHoraEntrada = entryDate;
    }

    /**
     * Get departure date
     *
     * @return
     */
    public Date getFechaHoraSalida() {
        return mdatFechaHoraSalida;
    }

    /**
     * Set departure date
     *
     * @param departureDate
     */
    public void setFechaHoraSalida(Date departureDate) {
        this.mdatFechaHoraSalida = departureDate;
    }

    /**
     * get total
     *
     * @return
     */
    public BigDecimal getTotal() {
        return mdecTotal;
    }

    public String getTotalWithCurrency() {
        // Formats with the device's default locale and two decimals, rounding half up as Formatter
        // does for BigDecimal: 3.456 becomes "3,46 €" under a Spanish locale and "3.46 €" under a
        // US one. If mdecTotal is null, Formatter prints "null", giving "null €".
        return String.format(Locale.getDefault(), "%.2f", mdecTotal) + " €";
    }

    /**
     * Set Total
     *
     * @param total
     */
    public void setTotal(BigDecimal total) {
        // Replaces only the numeric total; the text total set by setTotal(String) stays as it was.
        this.mdecTotal = total;
    }

    /**
     * Get total euros
     *
     * @return
     */
    public BigDecimal getTotalEuros() {
        return mdecTotalEuros;
    }

    /**
     * Set total euros
     *
     * @param totalEuros
     */
    public void setTotalEuros(BigDecimal totalEuros) {
        this.mdecTotalEuros = totalEuros;
    }

    /**
     * Get total points
     *
     * @return
     */
    public BigDecimal getTotalPuntos() {
        return mdecTotalPuntos;
    }

    /**
     * Set total points
     *
     * @param totalPoints
     */
    public void setTotalPuntos(BigDecimal totalPoints) {
        this.mdecTotalPuntos = totalPoints;
    }

    /**
     * Is Electric
     *
     * @return
     */
    public boolean isElectrico() {
        return mblnElectrico;
    }

    /**
     * Set Electric
     *
     * @param electric
     */
    public void setElectrico(boolean electric) {
        this.mblnElectrico = electric;
    }

    /**
     * Get consumption
     *
     * @return
     */
    public String getConsumo() {
        return mstrConsumo;
    }

    /**
     * Set consumption
     *
     * @param consumedKw
     */
    public void setConsumo(String consumedKw) {
        this.mstrConsumo = consumedKw;
    }

    /**
     * Get re-charge time
     *
     * @return
     */
    public String getTiempoRecarga() {
        return mstrTiempoRecarga;
    }

    /**
     * Set recharge time
     *
     * @param rechargeTime
     */
    public void setTiempoRecarga(String rechargeTime) {
        this.mstrTiempoRecarga = rechargeTime;
    }

    /**
     * Accessor pair for the code field, named after the field itself rather than following the
     * naming of the other accessors.
     */
    public String getMstrCodigo() {
        return mstrCodigo;
    }

    public void setMstrCodigo(String mstrCodigo) {
        this.mstrCodigo = mstrCodigo;
    }

    public String getVehiculoDescripcion() {
        return mstrVehiculoDescripcion;
    }

    public void setVehiculoDescripcion(String mstrVehiculoDescripcion) {
        this.mstrVehiculoDescripcion = mstrVehiculoDescripcion;
    }

    public String getVehiculoBrand() {
        return mstrVehiculoBrand;
    }

    public void setVehiculoBrand(String mstrVehiculoBrand) {
        this.mstrVehiculoBrand = mstrVehiculoBrand;
    }

    public void setVehiculoModel(String mstrVehiculoModel) {
        this.mstrVehiculoModel = mstrVehiculoModel;
    }

    public String getVehiculoModel() {
        return mstrVehiculoModel;
    }

    public String getMinutos() {
        return minutos;
    }

    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    /**
     * Reflects only the constructor argument, since no method changes it.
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

    /**
     * Price as preformatted text; it is not derived from mdecTotal or any other amount.
     */
    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    /**
     * This overload takes a String and writes the text total, not mdecTotal; a call with a
     * BigDecimal resolves to the other setTotal instead.
     */
    public void setTotal(String total2) {
        this.total = total2;
    }

    /**
     * Discount as text, independent of the StayZoneDiscount object held below.
     */
    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    /**
     * May be null if the constructor was given null; callers must check before use.
     */
    public StayZoneDiscount getStayZoneDiscount() {
        return stayZoneDiscount;
    }
}
