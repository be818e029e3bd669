/*
 * Serializable set of colour strings, which MainFragment passes to Color.parseColor, plus the
 * opening-time and delivery-time texts, all with defaults.
 */
package com.braratro.pizzastar;

import java.io.Serializable;

public class MakeUpInfo implements Serializable{

	
	public String mainColorSolid="#FF266333";
	
	public String mainTextColorSolid="#FFF7F8e0";
	public String mainColor="#EE266333";
	public String mainColorPressed="#FF07660F";
	public String mainTextColor="#FFF7F8e0";
	public String openTimesStr = "";
	public String deliveryTimesStr ="";
	
}
