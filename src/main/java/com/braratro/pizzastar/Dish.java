/*
 * Represents a menu item built from raw strings. The constructor cleans the ingredients text,
 * converts price and flags through Helper, and parses JSON variants only when some are given.
 * extras starts empty and is filled later through addExtra. Dishes sort by rank. getCheapestSize
 * reads prices from extras, and getCheapestSizeNew reads them from variants.
 */
package com.braratro.pizzastar;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Dish implements Comparable<Dish>, Serializable{
	public String name;
	public String description;
	public String ingredients;
    public int rank;
	public int price;
	public String businessId;
	public String categoryId;
	public String id;
	public String[] extraId;
	public boolean enabled;
    public ArrayList<Variant> variants;
	public boolean featured;
    public ArrayList<Extra> extras;
    public int number;
    public int image1;
    public int image2;
    public int image3;
    public transient Bitmap image; //not serialized with the dish.
	private static String TAG = "Dish";
	
	/**
	 * Creates a dish with given parameters.
	 * @param pName
	 * @param pDescription
	 * @param pCategory
	 * @param pBusiness
	 * @param pId
	 */
	public Dish(String pName, String pDescription, String pCategory, String pBusiness, String pId, String in, String extra, String p, String en, String ft, int img1, int img2, int img3, int pRank, String pVariant){


	    name = pName;
        rank = pRank;
		description = pDescription;
		categoryId = pCategory;
		businessId = pBusiness;
		// Strips quotes and brackets, then collapses double commas. For example ["a","b"] becomes
		// [a,b] and then a,b.
		ingredients = in.replace("\"", "").replace("[", "").replace("]", "").replace(",,", ",");
		extraId = Helper.cleanList(extra);
		price = Helper.getPrice(p);
		enabled = Helper.getBoolean(en);
		featured = Helper.getBoolean(ft);
		image1 = img1;
        image2 = img2;
        image3 = img3;
        extras = new ArrayList<Extra>();
		id = pId;
        // When the input is null, empty or "NULL", variants stays null.
        if(pVariant != null && !pVariant.equals("") && !pVariant.equals("NULL")) {
            parseVar(pVariant);
        }
	}

    /**
     * Parses the JSON list of variants into the variants array.
     * @param in
     */
    private void parseVar(String in) {
        // Each variant keeps its price as a string and starts with an empty extras list. Any
        // JSONException sets variants to null, which also discards the entries already parsed.
        variants = new ArrayList<Variant>();
        JSONArray jsonA = null; //name , price , preselect , extras
        try {
            jsonA = new JSONArray(in);
            for (int i = 0; i < jsonA.length(); i++) {
                Variant v = new Variant();
                v.name = jsonA.getJSONObject(i).getString("name");
                v.price = jsonA.getJSONObject(i).getString("price");
                v.preselect = jsonA.getJSONObject(i).getBoolean("preselect");
                v.extraS = Helper.cleanList(jsonA.getJSONObject(i).getString("extras"));
                v.extras = new ArrayList<>();
                variants.add(v);
            }
        } catch (JSONException e) {
            variants = null;
            e.printStackTrace();
        }
    }
	
	/**
	 * Creates a new empty dish which must be filled with information.
	 */
	public Dish(){
	
	}
	
	@Override
	public Dish clone(){
        // The copy is shallow. extras, variants and extraId are shared with the original, so
        // adding an extra to the copy also changes the original. Scalar fields such as price can
        // change on the copy alone.
        Dish d = new Dish();
        d.name = name;
        d.number = number;
        d.description = description;
        d.ingredients = ingredients;
        d.extraId = extraId;
        d.categoryId = categoryId;
        d.businessId = businessId;
        d.extras = extras;
        d.price = price;
        d.id = id;
        d.enabled = enabled;
        d.featured = featured;
        d.image = image;
        d.image1 = image1;
        d.image2 = image2;
        d.image3 = image3;
        d.rank = rank;

        d.variants = variants;
		return d;
	}
	
	/**
	 * Compares the rank of two dishes, lower rank first.
	 */
	@Override
	public int compareTo(Dish o) {
		// Sorts in ascending rank, and equal ranks compare as 0.
		if(rank > o.rank){
            return 1;
        }else if(rank < o.rank){
            return -1;
        }
        return 0;
	}
	
	public void addExtra(Extra e){
		// Dishes made with the empty constructor have null extras, so calls on them add nothing.
		if(extras != null){
			extras.add(e);	
		}
	}
	
	public void showStructure(){
	}

    /**
     * Only the first extra with hassize is examined, and the method returns straight after it. The
     * result is the lowest price among that extra's size options, for example 650 for options
     * priced 800 and 650. It is -1 when there is no size extra or that extra has no size options.
     */
    public int getCheapestSize() {
        int price = -1;
        for(Extra e : extras){
            if(e.hassize){
                for (ExtraOption o : e.options) {
                    if (o.issize) {
                        if (price == -1) {
                            price = o.price;
                        } else {
                            if (o.price < price) {
                                price = o.price;
                            }
                        }
                    }
                }
                return price;
            }
        }
        return price;
    }

    /**
     * A single variant gives its formatted price with no prefix. Several variants give the lowest
     * one with an "ab " prefix, for example "ab " plus getPriceS(650) for variants parsing to 650
     * and 800. The minimum starts at 9999, so an empty variants list shows 9999.
     */
    public String getCheapestSizeNew() {
        int price = 9999;
        String priceS = "";
        if(variants.size() == 1){
            priceS = Helper.getPriceS(Helper.getPrice(variants.get(0).price));
        } else {
            for (Variant e : variants) {
                if (Helper.getPrice(e.price) < price) {
                    price = Helper.getPrice(e.price);
                }
            }
            priceS = "ab " + Helper.getPriceS(price);
        }
        return priceS;
    }

}
