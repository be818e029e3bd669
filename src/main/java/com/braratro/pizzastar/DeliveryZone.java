/*
 * Describes a delivery area as coordinate points, together with its delivery price, minimum
 * purchase, free-delivery threshold and opening and closing hour and minute. The constructor
 * copies each element of the JSON array into longPoints and latPoints, so index i of both lists is
 * one point. A JSONException ends the copy and keeps the points already read, so a missing
 * "latitud" leaves longPoints one entry longer.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//TODO: Do not save the points in arraylist double, but something actually made for points.

public class DeliveryZone implements Serializable {
    public int freepurchase;
    public String name;
	public String address;
	public ArrayList<Double> longPoints;
	public ArrayList<Double> latPoints;
	public String id;
	public int minpurchase;
	public int deliveryprice;
	int startH;
	int startM;
	int endH;
	int endM;
			
	public DeliveryZone(String n, JSONArray oll, int delprice, String a, int min, String start, String end, String i, int pfree, int oH, int oM, int cH, int cM){

        freepurchase = pfree;
		name = n;
		address = a;
		id = i;
		minpurchase = min;
		deliveryprice = delprice;
		longPoints = new ArrayList<Double>();
		latPoints = new ArrayList<Double>();
		startH = oH;
		startM = oM;
		endH = cH;
		endM = cM;
					
		try {
			for(int i1 = 0; i1 < oll.length(); i1++) {
				JSONObject look = oll.getJSONObject(i1);
				longPoints.add(look.getDouble("longitud"));
				latPoints.add(look.getDouble("latitud"));
			}
		} catch (JSONException e) {
		}
	}
}
