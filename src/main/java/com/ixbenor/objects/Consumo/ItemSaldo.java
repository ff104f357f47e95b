package com.ixbenor.objects.Consumo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Objeto que almacena los datos de un Saldo.
 *
 */
public class ItemSaldo {

    /**
     * Holds one balance entry with its user, city and stay ids, points, money balance, and
     * creation and expiry dates.
     */
    private int mintId;
    private int mintIdUsuario;
    private int mintIdCiudad;
    private int mintIdEstancia;
    /**
     * Points and balance are BigDecimal, so comparisons should use compareTo. equals also compares
     * scale, so 5.0 and 5.00 are not equal.
     */
    private BigDecimal mdecPuntos;
    private BigDecimal mdecSaldo;
    /**
     * Nothing here checks that expiry is after creation, or that either date is non-null. Ordering
     * is up to the data source.
     */
    private Date mdatFechaCaducidad;
    private Date mdatFechaCreacion;
    private String mstrDescripcion;
    private String mstrDescripcionCiudad;

    /**
     * Constructor parametrizado
     *
     * @param id
     * @param idUsuario
     * @param idCiudad
     * @param idEstancia
     * @param puntos
     * @param saldo
     * @param fechaCaducidad
     * @param fechaCreacion
     */
    public ItemSaldo(int id, int idUsuario, int idCiudad, int idEstancia, BigDecimal puntos,
                     BigDecimal saldo, Date fechaCaducidad, Date fechaCreacion, String descripcion, String descripcionCiudad) {
        // The argument order matters because four ints come first: id, user, city, stay. Swapping
        // any two still compiles and silently mislabels the entry.
        mintId = id;
        mintIdUsuario = idUsuario;
        mintIdCiudad = idCiudad;
        mintIdEstancia = idEstancia;
        // puntos and saldo are both BigDecimal and adjacent, so the compiler cannot catch them
        // being passed in the wrong order.
        mdecPuntos = puntos;
        mdecSaldo = saldo;
        mdatFechaCaducidad = fechaCaducidad;
        mdatFechaCreacion = fechaCreacion;
        // descripcion is the entry's own text, and descripcionCiudad is the city name that goes
        // with mintIdCiudad.
        mstrDescripcion = descripcion;
        mstrDescripcionCiudad = descripcionCiudad;
    }

    /**
     * Get id
     *
     * @return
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
        mintId = id;
    }

    /**
     * Get user id
     *
     * @return
     */
    public int getIdUsuario() {
        return mintIdUsuario;
    }

    /**
     * Set user id
     *
     * @param idUser
     */
    public void setIdUsuario(int idUser) {
        mintIdUsuario = idUser;
    }

    /**
     * Get city id
     *
     * @return
     */
    public int getIdCiudad() {
        return mintIdCiudad;
    }

    /**
     * Set city id
     *
     * @param idCity
     */
    public void setIdCiudad(int idCity) {
        mintIdCiudad = idCity;
    }

    /**
     * Get stay id
     *
     * @return
     */
    public int getIdEstancia() {
        return mintIdEstancia;
    }

    /**
     * Set stay id
     *
     * @param idStay
     */
    public void setIdEstancia(int idStay) {
        mintIdEstancia = idStay;
    }

    /**
     * get points
     *
     * @return
     */
    public BigDecimal getPuntos() {
        return mdecPuntos;
    }

    /**
     * set points
     *
     * @param points
     */
    public void setPuntos(BigDecimal points) {
        mdecPuntos = points;
    }

    /**
     * get balance
     *
     * @return
     */
    public BigDecimal getSaldo() {
        return mdecSaldo;
    }

    /**
     * set balance
     *
     * @param balance
     */
    public void setSaldo(BigDecimal balance) {
        mdecSaldo = balance;
    }

    /**
     * get expiration date
     *
     * @return
     */
    public Date getFechaCaducidad() {
        return mdatFechaCaducidad;
    }

    /**
     * set expiration date
     *
     * @param expirationDate
     */
    public void setFechaCaducidad(Date expirationDate) {
        mdatFechaCaducidad = expirationDate;
    }

    /**
     * get creation date
     *
     * @return
     */
    public Date getFechaCreacion() {
        return mdatFechaCreacion;
    }

    /**
     * set creation date
     *
     * @param creationDate
     */
    public void setFechaCreacion(Date creationDate) {
        mdatFechaCreacion = creationDate;
    }

    /**
     * get description
     *
     * @return
     */
    public String getDescripcion() {
        return mstrDescripcion;
    }

    /**
     * set description
     *
     * @param descripcion
     */
    public void setDescripcion(String descripcion) {
        mstrDescripcion = descripcion;
    }

    /**
     * get City description
     *
     * @return
     */
    public String getDescripcionCiudad() {
        return mstrDescripcionCiudad;
    }

    /**
     * set City description
     *
     * @param descripcionCity
     */
    public void setDescripcionCiudad(String descripcionCity) {
        mstrDescripcionCiudad = descripcionCity;
    }
}
