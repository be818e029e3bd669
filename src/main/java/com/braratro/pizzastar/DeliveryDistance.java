/*
 * Holds one business's delivery pricing by distance, in five tiers. The constructor fills
 * freepurchase from its five int arguments, always adding five entries in tier order. It fills the
 * parallel from, to and price lists from the JSON objects delivery1 to delivery5, where index i of
 * each list describes tier i+1. Parsing stops at the first JSONException, which is swallowed, so
 * from, to and price may end up with fewer than five entries while freepurchase still has five.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryDistance implements Serializable {
	public String name;
	public String id;
    public int maxallow;
	public ArrayList<Integer> from;
	public ArrayList<Integer> to;
	public ArrayList<Integer> price;
	/*
	#1-#5 minimum for free purchase.
	A value of 0 or less is stored as 999999 to effectively not give free delivery.
	 */
    public ArrayList<Integer> freepurchase;
	boolean enabled;
	
	public DeliveryDistance(String pId, String pName, JSONObject o, int mAllow, boolean pEnabled, int pfreepurchase1, int pfreepurchase2, int pfreepurchase3, int pfreepurchase4, int pfreepurchase5){
		name = pName;
		id = pId;
		maxallow = mAllow;
		enabled = pEnabled;
		from = new ArrayList<Integer>();
		to = new ArrayList<Integer>();
		price = new ArrayList<Integer>();
		freepurchase = new ArrayList<Integer>();

		// Each threshold is checked on its own, so position k of freepurchase always matches
		// argument k, whatever the other arguments are.
		if(pfreepurchase1 <= 0){
			freepurchase.add(999999);
		} else {
			freepurchase.add(pfreepurchase1);
		}
		if(pfreepurchase2 <= 0){
			freepurchase.add(999999);
		} else {
			freepurchase.add(pfreepurchase2);
		}
		if(pfreepurchase3 <= 0){
			freepurchase.add(999999);
		} else {
			freepurchase.add(pfreepurchase3);
		}
		if(pfreepurchase4 <= 0){
			freepurchase.add(999999);
		} else {
			freepurchase.add(pfreepurchase4);
		}
		if(pfreepurchase5 <= 0){
			freepurchase.add(999999);
		} else {
			freepurchase.add(pfreepurchase5);
		}
        for(Integer i : freepurchase){

        }
		// Each tier's "area" value is itself a JSON string and is parsed a second time. The lists
		// are filled in the order from, to, price, so a missing "to" key leaves from one entry
		// longer than to and price. Tiers after a failing one are never read.
		try {
			String my = o.getJSONObject("delivery1").getString("area");
			JSONObject temp = new JSONObject(my);
			from.add(Helper.getMeters(temp.getString("from")));
			to.add(Helper.getMeters(temp.getString("to")));
			price.add(Helper.getPrice(temp.getString("price")));
			my = o.getJSONObject("delivery2").getString("area");
			temp = new JSONObject(my);
			from.add(Helper.getMeters(temp.getString("from")));
			to.add(Helper.getMeters(temp.getString("to")));
			price.add(Helper.getPrice(temp.getString("price")));
			my = o.getJSONObject("delivery3").getString("area");
			temp = new JSONObject(my);
			from.add(Helper.getMeters(temp.getString("from")));
			to.add(Helper.getMeters(temp.getString("to")));
			price.add(Helper.getPrice(temp.getString("price")));
			my = o.getJSONObject("delivery4").getString("area");
			temp = new JSONObject(my);
			from.add(Helper.getMeters(temp.getString("from")));
			to.add(Helper.getMeters(temp.getString("to")));
			price.add(Helper.getPrice(temp.getString("price")));
			my = o.getJSONObject("delivery5").getString("area");
			temp = new JSONObject(my);
			from.add(Helper.getMeters(temp.getString("from")));
			to.add(Helper.getMeters(temp.getString("to")));
			price.add(Helper.getPrice(temp.getString("price")));
		} catch (JSONException e) {
		}

	}
	
}
