/*
 * Interface for views that slide right, slide back left, or toggle between the two.
 */
package com.braratro.pizzastar;

public interface Moveable {
	public void moveLeft();
	public void moveRight();
	public void move();
}
