package com.braratro.pizzastar;

import java.io.Serializable;

/**
 * Holding postal codes that deliver a certain area at a certain price.
 */
public class DeliveryZipcode implements Serializable {
	public String zipcode;
	public int price;
	public boolean enabled;
	public String id;
	public int minCost;
    public int freepurchase;
	
	
	/**
	 * All values are stored as given; a pfree of 0 or less is not replaced here.
	 */
	public DeliveryZipcode(String zip, int p, boolean en, String i, int min, int pfree){
		zipcode = zip;
		price = p;
		enabled = en;
		id = i;
		minCost = min;
        freepurchase = pfree;
	}

}
