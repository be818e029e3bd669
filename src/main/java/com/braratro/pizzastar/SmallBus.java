/*
 * Plain holder of a name, id, address, string coordinates and a distance.
 */
package com.braratro.pizzastar;

public class SmallBus {
	String name;
	String id;
	String address;
	String latitude;
	String longitude;
	double distance = 0;
}
