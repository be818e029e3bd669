package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

//Holds the Catalogs of a Business
public class BusinessSave implements Serializable {
	/**
	 * Serialized with this object, so each Catalog must itself be Serializable.
	 */
	ArrayList<Catalog> catalogs;
}
