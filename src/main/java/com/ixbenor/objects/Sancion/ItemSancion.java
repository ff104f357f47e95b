/*
 * Holds one sanction record as a mutable bean of eighteen fields, all set together by a single
 * constructor whose parameter order matches the field order. Each accessor pair reads or replaces
 * one field with no validation, so the record is only as consistent as the caller makes it. Most
 * accessors use the get prefix, while cobrado uses is and is the only field without the m prefix.
 */
package com.ixbenor.objects.Sancion;

import java.math.BigDecimal;
import java.util.Date;

public class ItemSancion {
	//members
	protected String mstrCodigo;
	protected String mstrMatricula;
	protected String mstrCalle;
	protected String mstrNumCalle;
	/**
	 * The city is held twice, as an int code and as a String, and this class does not keep them in
	 * step: setting one leaves the other unchanged.
	 */
	protected int mintCodiCiudad;
	protected String mstrCiudad;
	protected String mstrDescripcion;
	protected String mstrDescripcionError;
	protected Date mdtmFechaHora;
	protected int mintVigilante;
	/**
	 * The limit time is a String rather than a Date, so its format is whatever the caller supplies
	 * and it is never compared with mdtmFechaHora here.
	 */
	protected String mstrHoraLimite;
	protected String mstrMarca;
	protected String mstrColor;
	protected Date mdtmFechaHoraAnulacion;
	/**
	 * setAnulada does not touch mdtmFechaHoraAnulacion or mblnAnulable, so these three fields can
	 * hold any combination of values.
	 */
	protected boolean mblnAnulada;
	protected boolean mblnAnulable;
	protected BigDecimal mdecImporte;
	protected boolean cobrado;


	
	//public constructor
	public ItemSancion(String codigo,
			String matricula,
			String calle,
			String numCalle,
			int codiCiudad,
			String ciudad,
			String descripcion,
			String descripcionError,
			Date fechaHora,
			int vigilante,
			String horaLimite,
			String marca,
			String color,
			Date fechaHoraAnulacion,
			boolean anulada,
			boolean anulable,
			BigDecimal importe,
			boolean cobrado)
	{
		mstrCodigo = codigo;
		mstrMatricula = matricula;
		mstrCalle = calle;
		mstrNumCalle = numCalle;
		mintCodiCiudad = codiCiudad;
		mstrCiudad = ciudad;
		mstrDescripcion = descripcion;
		mstrDescripcionError = descripcionError;
		mdtmFechaHora = fechaHora;
		mintVigilante = vigilante;
		mstrHoraLimite = horaLimite;
		mstrMarca = marca;
		mstrColor = color;
		mdtmFechaHoraAnulacion = fechaHoraAnulacion;
		mblnAnulada = anulada;
		mblnAnulable = anulable;
		mdecImporte = importe;
		// The this. prefix is needed because the parameter shadows the field of the same name; a
		// bare cobrado = cobrado would leave the field at its default of false.
		this.cobrado=cobrado;
	}
	
	//getters and setters
	public String getCodigo() { return mstrCodigo; }
	public void setCodigo(String value) { mstrCodigo = value; }

	public String getMatricula() { return mstrMatricula; }
	public void setMatricula(String value) { mstrMatricula = value; }
	
	public String getCalle() { return mstrCalle; }
	public void setCalle(String value) { mstrCalle = value; }
	
	public String getNumCalle() { return mstrNumCalle; }
	public void setNumCalle(String value) { mstrNumCalle = value; }
	
	public String getCiudad() { return mstrCiudad; }
	public void setCiudad(String value) { mstrCiudad = value; }
	
	public int getCodiCiudad() { return mintCodiCiudad; }
	public void setCodiCiudad(int value) { mintCodiCiudad = value; }
	
	public String getDescripcion() { return mstrDescripcion; }
	public void setDescripcion(String value) { mstrDescripcion = value; }
	
	public String getDescripcionError() { return mstrDescripcionError; }
	public void setDescripcionError(String value) { mstrDescripcionError = value; }
	
	public Date getFechaHora() { return mdtmFechaHora; }
	public void setFechaHora(Date value) { mdtmFechaHora = value; }
		
	public int getVigilante() { return mintVigilante; }
	public void setVigilante(int value) { mintVigilante = value; }
	
	public String getHoraLimite() { return mstrHoraLimite; }
	public void setHoraLimite(String value) { mstrHoraLimite = value; }
	
	public String getMarca() { return mstrMarca; }
	public void setMarca(String value) { mstrMarca = value; }
	
	public String getColor() { return mstrColor; }
	public void setColor(String value) { mstrColor = value; }
	
	public Date getFechaHoraAnulacion() { return mdtmFechaHoraAnulacion; }
	public void setFechaHoraAnulacion(Date value) { mdtmFechaHoraAnulacion = value; }
	
	public boolean getAnulada() { return mblnAnulada; }
	public void setAnulada(boolean value) { mblnAnulada = value; }
	
	public boolean getAnulable() { return mblnAnulable; }
	public void setAnulable(boolean value) {mblnAnulable = value; }
			
	public BigDecimal getImporte() { return mdecImporte; }
	public void setImporte(BigDecimal value) { mdecImporte = value; }

	public boolean isCobrado() {
		return cobrado;
	}

	public void setCobrado(boolean cobrado) {
		this.cobrado = cobrado;
	}
}
