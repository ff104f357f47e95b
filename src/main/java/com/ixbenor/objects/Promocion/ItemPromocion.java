/*
 * Holds one promotion record as a plain mutable bean. The constructor takes all ten values in a
 * fixed order, and each getter and setter pair reads or replaces one field, with no validation,
 * defaults or derived values.
 */
package com.ixbenor.objects.Promocion;

import java.math.BigDecimal;
import java.util.Date;

public class ItemPromocion {
	//members
	protected int mintId;
	protected String mstrDescripcion;
	protected Date mdatFechaInicial;
	protected Date mdatFechaFinal;
	protected int mintPeriodo;
	protected int mintCantidad;
	protected int mintTipoPromocion;
	protected BigDecimal mdecValor;
	protected int mintTipoImporte;
	protected BigDecimal mdecImporte;
	
	//constructor
	public ItemPromocion(int id, String descripcion, Date fechaInicial, Date fechaFinal, int periodo, int cantidad, int tipoPromocion, BigDecimal valor, int tipoImporte, BigDecimal importe)
	{
		// Each argument is stored as given, and nulls are accepted for the Date, String and
		// BigDecimal values. The two dates are never compared, so keeping them in order is up to
		// the caller.
		mintId = id;
		mstrDescripcion = descripcion;
		mdatFechaInicial = fechaInicial;
		mdatFechaFinal = fechaFinal;
		mintPeriodo = periodo;
		mintCantidad = cantidad;
		mintTipoPromocion = tipoPromocion;
		mdecValor = valor;
		mintTipoImporte = tipoImporte;
		mdecImporte = importe;
	}
	
	//getters and setters
	public int getId() { return mintId; }
	public void setId(int value) { mintId = value; }

	public String getDescripcion() { return mstrDescripcion; }
	public void setDescripcion(String value) { mstrDescripcion = value; }
	
	/**
	 * The Date getters return the stored object itself rather than a copy, so mutating the
	 * returned Date changes this record too.
	 */
	public Date getFechaInicial() { return mdatFechaInicial; }
	public void setFechaInicial(Date value) { mdatFechaInicial = value; }
	
	public Date getFechaFinal() { return mdatFechaFinal; }
	public void setFechaFinal(Date value) { mdatFechaFinal = value; }
	
	public int getPeriodo() { return mintPeriodo; }
	public void setPeriodo(int value) { mintPeriodo = value; } 
	
	public int getCantidad() { return mintCantidad; }
	public void setCantidad(int value) { mintCantidad = value; }
	
	public int getTipoPromocion() { return mintTipoPromocion; }
	public void setTipoPromocion(int value) { mintTipoPromocion = value; }
	
	public BigDecimal getValor() { return mdecValor; }
	public void setValor(BigDecimal value) { mdecValor = value; }
	
	public int getTipoImporte() { return mintTipoImporte; }
	public void setTipoImporte(int value) { mintTipoImporte = value; }
		
	public BigDecimal getImporte() { return mdecImporte; }
	public void setImporte(BigDecimal value) { mdecImporte = value; }
}
