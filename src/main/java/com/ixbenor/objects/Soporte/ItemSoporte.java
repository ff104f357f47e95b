/*
 * Holds one support contact record as a mutable bean. The constructor sets all six fields, and
 * each accessor pair reads or replaces one field without checks.
 */
package com.ixbenor.objects.Soporte;

public class ItemSoporte {
	//members
	protected int mintId;
	protected String mstrCiudad;
	protected String mstrDescripcion;
	protected String mstrTelefono;
	protected String mstrEmail;
	protected String mstrHorario;

	//constructor
	public ItemSoporte(int id, String ciudad, String descripcion, String telefono, String email, String horario)
	{
		mintId = id;
		mstrCiudad = ciudad;
		mstrDescripcion = descripcion;
		mstrTelefono = telefono;
		mstrEmail = email;
		mstrHorario = horario;
	}
		
	//getters and setters
	public int getId() { return mintId; }
	public void setId(int value) { mintId = value; }
	
	public String getDescripcion() { return mstrDescripcion; }
	public void setDescripcion(String value) { mstrDescripcion = value; }
	
	public String getCiudad() { return mstrCiudad; }
	public void setCiudad(String value) { mstrCiudad = value; }
	
	public String getTelefono() { return mstrTelefono; }
	public void setTelefono(String value) { mstrTelefono = value; }
	
	/**
	 * The getter is spelled getEMail but the setter is setEmail, so bean tools that match
	 * properties by name see two separate properties, one read-only and one write-only.
	 */
	public String getEMail() { return mstrEmail; }
	public void setEmail(String value) { mstrEmail = value; }
	
	public String getHorario() { return mstrHorario; }
	public void setHorario(String value) { mstrHorario = value; }	
	
}
