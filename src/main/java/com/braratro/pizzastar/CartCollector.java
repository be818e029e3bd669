/*
 * Keeps the cart's items and derives the running total and a German summary line from them.
 * calcOut formats sum, so calcSum has to run before it; addItem and clear call both in that order.
 * Changes made directly to cItems need the same two calls.
 */
package com.braratro.pizzastar;

import java.util.ArrayList;

public class CartCollector {
	public int sum = 0, currentDeliveryCost = 0;
	public Business business;
	public boolean delivery = true;
	public ArrayList<CartItem> cItems = new ArrayList<CartItem>();
	public String outPut = "keine Artikel";
	public String comment = "";
	
	public CartCollector(Business business) {
		this.business = business;
	}
	public void addItem(CartItem in) {
		cItems.add(in);
		calcSum();
		calcOut();
	}
	public void calcSum() {
		sum = 0;
		for(CartItem in: cItems) {
			sum+=in.sum;
		}
	}
	
	public void calcOut() {
		if(cItems == null || cItems.size() < 1 || cItems.get(0).dish == null)
			outPut = "  keine Artikel    ";
		else {
			int si = 0;
			for(CartItem c: cItems) {
				si = si + c.quantity;
			}
			outPut = si + " Artikel: " + Helper.getPriceS(sum);
		}
	}
	
	public void clear() {
		cItems = new ArrayList<CartItem>();
		outPut = "keine Artikel";
		comment = "";
		calcSum();
		calcOut();
	}

}
