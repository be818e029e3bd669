/*
 * Groups dishes under one menu section with a name, id, image, rank and description. Dishes are
 * added through addDish, sorted by their natural order in sortDishes, and read back as parallel
 * string arrays in list order by the getters.
 */
package com.braratro.pizzastar;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Category implements Serializable {
	private static String TAG = "Category";
	public String name;
	public String id;
	public int image;
	public Bitmap imageB;
	public int rank;
	public boolean enabled;
	public String description;
	public ArrayList<Dish> dishes;
	public Category(String pName, String pId, int img, String en, int rank, String des) {
		this.rank = rank;
		name = pName;
		id = pId;
		enabled = Helper.getBoolean(en);
		image = img;
		description = des;
		dishes = new ArrayList<Dish>();
	}
	/**
	 * The copy shares the same dishes list object, so adding a dish to either one changes both;
	 * rank and imageB are not copied and keep their defaults.
	 */
	public Category(Category in) {
		name = in.name;
		id = in.id;
		enabled = in.enabled;
		image = in.image;

		dishes = in.dishes;
		description = in.description;
	}
	public void addDish(Dish d) {
		// Null dishes are ignored, so the list and the arrays built from it contain no null
		// entries.
		if(d != null)
			dishes.add(d);
	}
	public void sortDishes() {
		Collections.sort(dishes);
	}
	public void showStructure() {
		
		for(Dish d : dishes) {
			d.showStructure();
		}
	}
	public String[] getNames() {
		String[] out = null;
		out = new String[dishes.size()];
		int i = 0;
		for(Dish d : dishes) {
			out[i] = d.name;
			i ++;
		}
		return out;
	}
	public String[] getDescriptions() {
		String[] out = null;
		out = new String[dishes.size()];
		int i = 0;
		for(Dish d : dishes) {
			out[i] = d.description;
			i ++;
		}
		return out;
	}
	public String[] getIngredients() {
		String[] out = null;
		out = new String[dishes.size()];
		int i = 0;
		for(Dish d : dishes) {
			out[i] = d.ingredients;
			i ++;
		}
		return out;
	}
	/**
	 * Entry i matches entry i of getNames, because both walk the same list in the same order.
	 */
	public String[] getPrices() {
		String[] out = null;
		out = new String[dishes.size()];
		int i = 0;
		for(Dish d : dishes) {
			out[i] = Helper.getPriceS(d.price);
			i ++;
		}
		return out;
	}
	
}
