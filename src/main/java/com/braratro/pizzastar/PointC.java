/*
 * Plain pair of double coordinates, x and y.
 */
package com.braratro.pizzastar;

public class PointC {
	public double x;
	public double y;
}
