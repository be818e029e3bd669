/*
 * Serializable holder for one variant's name, price text, preselection flag and extras.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

public class Variant implements Serializable{
	private static String TAG = "Business";
	
	public String name;
	public String price;
	public boolean preselect;
	public String[] extraS;
	public ArrayList<Extra> extras;
}
