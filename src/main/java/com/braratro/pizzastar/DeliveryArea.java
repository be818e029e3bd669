/*
 * Serializable value for one row of list 11 of the firm reply: a zip code, its cost, minimum cost,
 * free-purchase amount, enabled flag, id, name and type.
 */
package com.braratro.pizzastar;

import java.io.Serializable;

public class DeliveryArea implements Serializable {

	public String zipcode;
	public int price;
	public int minCost;
	public boolean enabled;
	public int freepurchase;
	public String id;
	public String lng_name;
	public String type;
	
	public DeliveryArea(String zip,int price,boolean enabled,String id,int minCost,int pfree,String lng_name,String type){
		zipcode=zip;
		this.price=price;
		this.enabled=enabled;	
		this.id=id;
		this.minCost=minCost;
		freepurchase=pfree;
		this.lng_name=lng_name;
		this.type=type;
		}
	
}
