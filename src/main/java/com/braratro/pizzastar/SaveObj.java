/*
 * Serializable record of a location, a distance, address and contact fields, and the valid and
 * geoset flags, which both start false.
 */
package com.braratro.pizzastar;

import java.io.Serializable;

public class SaveObj implements Serializable{
	private static final long serialVersionUID = 1L;
	public float lat;
	public float lng;
	public double distance;
	public String nameI;
	public String straßeI;
	public String nummerI;
	public String zusatzI;
	public String plzI;
	public String ortI;
	public String emailI;
	public String telefonI;
	boolean valid = false;
	public boolean geoset=false;
}
