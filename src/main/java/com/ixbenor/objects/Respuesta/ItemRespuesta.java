/*
 * Pairs an integer return code with a text description in a mutable holder; the constructor sets
 * both and the accessors read or replace each one.
 */
package com.ixbenor.objects.Respuesta;

public class ItemRespuesta {
	//members
	protected int mintRetCode;
	protected String mstrDescripcion;
	
	//constructor
	public ItemRespuesta(int retCode, String descripcion)
	{
		mintRetCode = retCode;
		mstrDescripcion = descripcion; 
	}
	
	//getters and setters
	public int getRetCode() { return mintRetCode; }
	public void setRetCode(int value) { mintRetCode = value; }
	
	public String getDescripcion() { return mstrDescripcion; }
	public void setDescripcion(String value) { mstrDescripcion = value; }

}
