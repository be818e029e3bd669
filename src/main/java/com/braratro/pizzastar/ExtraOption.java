/*
 * Holds one row of an add-on group: a choice within an option, its price in hundredths, selection
 * limits and, through withRespectTo, an optional parent choice. Extra.orderOptions fills dependent
 * with the options hung under this choice. compareTo sorts rows by their numeric id.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

public class ExtraOption implements Comparable<ExtraOption>, Serializable
{
	private static String TAG = "ExtraOption";
	public String id;
	public int price;
	public String setId;
	public String optionId;
	public String optionName; 
	public String choiceName;
	public String choiceId;
	/**
	 * Parsed by Helper.cleanList, e.g. ["4","12"] becomes {"4","12"}; null when the text is null,
	 * "null" or contains "Array".
	 */
	public String[] withRespectTo;
	public String copy;
	public String rank;
	public boolean conditional;
	public String textToEndUser;
	public int minSelect;
	public int maxSelect;
	public boolean ingredient;
	public boolean issize=false;
	public ArrayList<Option> dependent;
	int iId;

	public ExtraOption(String idO, String p, String pSet, String oid, String on, String cn, String cid, String wr, String cp, String r, String otext, String con, String max, String mins, String in, String issize)
	{
		id = idO;

		// Throws NumberFormatException unless the id is a plain integer; the parsed value lets
		// compareTo order "9" before "10".
		iId = Integer.parseInt(id);

		price = Helper.getPrice(p);
			setId = pSet;
			optionId = oid;
			optionName = on;
			choiceName = cn;
			choiceId = cid;
			withRespectTo = Helper.cleanList(wr);
			copy = cp;
			rank = r;
			conditional = Helper.getBoolean(con);
			textToEndUser = otext;
			// The max argument comes before mins in the parameter list; either becomes 0 when it
			// is not an integer.
			minSelect = Helper.getInt(mins);
			maxSelect = Helper.getInt(max);
			ingredient = Helper.getBoolean(in);
			this.issize=Helper.getBoolean(issize);
			dependent = new ArrayList<Option>(); 
	}

	public void showStructure()
	{
		if(dependent!=null)
		for (Option eg : dependent) 
		{
			eg.showStructure();
		}
	}

	@Override
	public int compareTo(ExtraOption o2) {
		return ((Integer)iId).compareTo(o2.iId);
	}
}
