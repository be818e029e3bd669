/*
 * Holds one cart line: a dish, its chosen extras, a quantity starting at 1, a running price total
 * and a comment. The total is (dish price + sum of extra prices) × quantity.
 */
package com.braratro.pizzastar;

import java.util.ArrayList;

public class CartItem {
	public Dish dish;
	public int quantity;
	public ArrayList<ExtraOption> options;
	public int sum;
	public String comment;
	public CartItem(Dish d, ArrayList<ExtraOption> o) {
		dish = d;
		quantity = 1;
		options = o;
		if(d != null) {
			sum =  dish.price + 0;
		}
		if(options != null && options.size() > 0) {
			for(ExtraOption op : options) {
				sum += op.price;
			}
		}
		comment = "Kommentar hinzufügen";
	}
	public void add() {
		quantity ++;
		// Recomputed from scratch, e.g. dish 500 with one 100 extra at quantity 2 gives 1200.
		sum = dish.price * quantity;

		if(options != null && options.size() > 0) {
			for(ExtraOption op : options) {
				sum += op.price * quantity;
			}
		}
	}
	public void sub() {
		quantity --;
		sum = dish.price * quantity;
		if(options != null && options.size() > 0) {
			for(ExtraOption op : options) {
				sum += op.price * quantity;
			}
		}
	}
	/**
	 * True once sub has brought the quantity below one.
	 */
	public boolean check() {
		return quantity<1;
	}
}
