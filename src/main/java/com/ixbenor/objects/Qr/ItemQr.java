/*
 * Holds one QR record as a mutable bean. The constructor sets all seven fields at once, and each
 * accessor pair reads or replaces a single field without checks.
 */
package com.ixbenor.objects.Qr;

import java.util.Date;

public class ItemQr {
	//members
	protected int mintId;
	protected String mstrQrId;
	protected Date mdatFechaHoraGeneracion;
	protected boolean mblnEntrada;
	protected Date mdatFechaHoraEntrada;
	protected String mstrParkingDescripcion;
	protected int mintIdParking;

	
	//public constructor
	public ItemQr(int id, String qrid, Date fechaHoraGeneracion, boolean entrada, Date fechaHoraEntrada, String parkingDescripcion, int idParking)
	{
		// Values are kept as passed. The boolean entry flag and the entry timestamp are stored
		// independently, so a false flag can sit beside a non-null timestamp and the reverse.
		mintId = id;
		mstrQrId = qrid;
		mdatFechaHoraGeneracion = fechaHoraGeneracion;
		mblnEntrada = entrada;
		mdatFechaHoraEntrada = fechaHoraEntrada;
		mstrParkingDescripcion = parkingDescripcion;
		mintIdParking = idParking;
	}
	
	//getters and setters
	public int getId() { return mintId; }
	public void setId(int value) { mintId = value; }

	public String getQrId() { return mstrQrId; }
	public void setQrId(String value) { mstrQrId = value; }
	
	public Date getFechaHoraGeneracion() { return mdatFechaHoraGeneracion; }
	public void setFechaHoraGeneracion(Date value) { mdatFechaHoraGeneracion = value; }
	
	/**
	 * This boolean accessor uses the get prefix rather than is.
	 */
	public boolean getEntrada() { return mblnEntrada; }
	public void setEntrada(boolean value) { mblnEntrada = value; }
	
	public Date getFechaHoraEntrada() { return mdatFechaHoraEntrada; }
	public void setFechaHoraEntrada(Date value) { mdatFechaHoraEntrada = value; }
	
	public String getParkingDescripcion() { return mstrParkingDescripcion; }
	public void setParkingDescripcion(String value) { mstrParkingDescripcion = value; }
	
	public int getIdParking() { return mintIdParking; }
	public void setIdParking(int value) { mintIdParking = value; }
		
}
