/*
 * Holds one configurable add-on group of a business: its price in hundredths, flags parsed from
 * text, and the flat list of ExtraOption rows appended through addOption. orderOptions groups
 * those rows into Option objects by option id. It then splits them into top-level direct options
 * and options hung under a parent choice. showStructure walks that tree afterwards.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;

public class Extra implements Serializable
{
	private static String TAG = "Extra";

	public String name; 
	public String description;
	public String id;
	/**
	 * Hundredths as produced by Helper.getPrice, e.g. "2.5" becomes 250.
	 */
	public int price;
	public String businessId;
	public boolean enabled;
	public String set;
	public String textToEndUser;
	public ArrayList<ExtraOption> options;
	/**
	 * Assigned only by orderOptions, and only when options is non-empty; until then it is null, so
	 * showStructure must not run before it.
	 */
	public ArrayList<Option> directOptions;
	public boolean hassize=false;

	public Extra(String pName, String pDescription, String pPrice, String pId, String pBusiness, String pEnabled, String pSet, String pText, String hassize)
	{
		name = pName;
		description = pDescription;
		id = pId;
		price = Helper.getPrice(pPrice);
		businessId = pBusiness;
		enabled = Helper.getBoolean(pEnabled);
		set = pSet;
		textToEndUser = pText;
		options = new ArrayList<ExtraOption>();
		this.hassize=Helper.getBoolean(hassize);
	}

	public void addOption(ExtraOption e)
	{
		options.add(e);
	}

	public void orderOptions()
	{
		if(options!=null && options.size()>0)
		{
			// Each distinct optionId gets one Option holding its rows in encounter order; the
			// lookup is a linear scan, so rows with the same id need not be adjacent.
			ArrayList<Option> activeOptions = new ArrayList<Option>();
			for (ExtraOption ex : options) 
			{
				boolean found = false;
				for (Option o : activeOptions) 
				{
					if(o.id.equals(ex.optionId))
					{
						found=true;
						o.extras.add(ex);
						break;
					}
				}
				if(!found)
				{
					Option om = new Option(ex.optionId);
					om.extras.add(ex);
					activeOptions.add(om);
				}
			}
			directOptions = new ArrayList<Option>();

			for (int i=0;i<activeOptions.size();i++) 
			{
				if(activeOptions.get(i).extras!=null && activeOptions.get(i).extras.size()>0)
				{
					// Only the first row of a group decides its placement: fewer than two
					// withRespectTo entries means no parent choice. The i-- keeps the index on the
					// element shifted into the removed slot.
					if(activeOptions.get(i).extras.get(0).withRespectTo==null || activeOptions.get(i).extras.get(0).withRespectTo.length<2)
					{
						directOptions.add(activeOptions.get(i));
						activeOptions.remove(i);
						i--;
					}
				}
			}
			for (int i=0;i<activeOptions.size();i++) 
			{
				Option aO = activeOptions.get(i);
				if(aO.extras!=null && aO.extras.size()>0)
				{
					// withRespectTo[0] names the parent option id and withRespectTo[1] the choice
					// id inside it, so {"4","12"} hangs this option under choice 12 of direct
					// option 4. Only direct options are searched, so nesting is one level deep,
					// and an option whose parent is not found ends up in neither list.
					if(aO.extras.get(0).withRespectTo!=null && aO.extras.get(0).withRespectTo.length>1)
					{
						// the direct option that holds the parent choice
						for (Option o : directOptions) 
						{
							if(o.id.equals(aO.extras.get(0).withRespectTo[0]))
							{
								for (ExtraOption exO : o.extras) 
								{
									if(aO.extras!=null && aO.extras.size()>0)
									{
										if(exO.choiceId.equals(aO.extras.get(0).withRespectTo[1]))
										{
											boolean found = false;
											for (Option dep : exO.dependent) 
											{
												// Compared by identity, so the same Option object is
												// not attached twice to one choice.
												if(dep==aO) found=true;
											}
											if(!found)
											{
												exO.dependent.add(aO);
											}
											// Only the first row carrying the matching choiceId
											// receives the option.
											break;
										}
									}
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	public void showStructure()
	{
		for (Option o : directOptions) 
		{
			o.showStructure();
		}
	}
}
