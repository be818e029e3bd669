/*
 * Serializable option that holds its ExtraOption choices; options sort in ascending order of the
 * rank parsed from their first choice.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

public class Option implements Comparable<Option>,Serializable{

	public String id;
	public ArrayList<ExtraOption> extras;
	
	public Option(String pId) {
		id = pId;
		extras = new ArrayList<ExtraOption>();
	}
	
	public void showStructure() {
		for (ExtraOption o : extras) {
			o.showStructure();
		}
		
	}

	/**
	 * Returns 99 when there are no choices, so such options sort after any option ranked below 99;
	 * a non-numeric rank throws NumberFormatException.
	 */
	public int getRank() {
		if (extras==null||extras.size()<=0) {
			return 99;
		}
		return Integer.parseInt(extras.get(0).rank);
	}
	
	
	@Override
	public int compareTo(Option o) {
		if (this.getRank()>o.getRank()) {
			return 1;
		}
		else if (this.getRank()<o.getRank()) {
			return -1;
		}
		else {
			return 0;
		}
	}
	   
}
