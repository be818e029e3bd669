/*
 * Describes a menu: its dishes, the weekdays it is open, one opening and one closing time, and
 * pickup, delivery and enabled flags, all parsed through Helper in the constructor. After
 * allDishes is filled, calcCategories groups the dishes into rank-sorted categories. isActive
 * checks whether a given time falls inside the opening hours, and opensAfter lists the 15-minute
 * order slots left on a day. Times are compared as integers of the form hour×100+minute, so 9:30
 * is 930.
 */
package com.braratro.pizzastar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Catalog implements Serializable {
	private static String TAG = "Catalog";
	public String name;
	public boolean delivery, pickup;
	public String comment;
	public int opens[];
	public int closes[];
	public boolean daysOpen[];
	public String id;
	public String[] dishId;
	public boolean enabled;
	public ArrayList<Category> categories;
	public ArrayList<Dish> allDishes;
	public Catalog(String pName, String pDishes, String pId, String days, String sch, String p, String del ,String com1,String en) {
		name = pName;
		id = pId;
		dishId = Helper.cleanList(pDishes);
		daysOpen = Helper.getDays(days);
		int[][] times = Helper.getTimes(sch);
		// opens and closes are set only when Helper.getTimes returns a schedule, and the time
		// methods below read them without a check.
		if(times != null) {
			opens = times[0];
			closes = times[1];
		}
		allDishes = new ArrayList<Dish>();
		categories = new ArrayList<Category>();
		pickup = Helper.getBoolean(p);
		delivery = Helper.getBoolean(del);
		enabled = Helper.getBoolean(en);
		
		comment = com1;
	}
	public Category getCategory(String pId) {
		
		if(categories != null) {
			for(Category c: categories) {
				if(c.id.equals(pId)) {
					return c;
				}
			}
			return null;
		}else
			return null;
		
	}
	/**
	 * Rebuilds categories from allDishes: the first dish of a category copies that category from
	 * pC (marked enabled with "t"), and later dishes find the copy through getCategory. Dishes
	 * whose categoryId matches nothing in pC are dropped. Categories are then sorted by rank, and
	 * the dishes inside each by their natural order.
	 */
	public void calcCategories(ArrayList<Category> pC) {
		categories = new ArrayList<Category>();
		if(allDishes != null) {
			for(Dish d: allDishes) {
				Category cat = getCategory(d.categoryId);
				if(cat == null) {
					if(pC != null) {
						for(Category c: pC) {
							if( c.id.equals(d.categoryId) ) {
								Category buff = new Category(c.name,c.id,c.image,"t",c.rank,c.description);
								categories.add(buff);
								buff.addDish(d);
							}
						}
					}
				}else
					cat.addDish(d);
			}
		}
		orderCategories();
		for(Category ca : categories) {
			ca.sortDishes();
		}
	}
	public void orderCategories() {
		Collections.sort(categories, new Comparator<Category>() {
			@Override
			public int compare(Category first, Category second) {
	 
				// Ascending rank, so lower ranks come first.
				return first.rank - second.rank;
			}
		});
	}
	public void showStructure() {
		if(categories != null) {
			for(Category c: categories) {
				c.showStructure();
			}
		}
	}
	public boolean isActive(int h, int m, int d) {
		
		// A schedule of 00:00–00:00 counts as closed, which is the same case in which isShow
		// returns true.
		if(opens[0]*100 + opens[1] == 0 && closes[0]*100 + closes[1] == 0) {
			return false;
		}
		if(daysOpen[d]) {
			int timeH = h*100 + m;
			int timeHO = opens[0]*100 + opens[1];
			int timeHC = closes[0]*100 + closes[1];
			// Both ends are inclusive, e.g. with hours 1100–2200 a time of 22:00 (2200) is still
			// active.
			if(timeH >= timeHO && timeH <= timeHC) {
				return true;
			}
		}
		return false;
	}
	public boolean isShow() {
		return (opens[0]*100 + opens[1] == 0 && closes[0]*100 + closes[1] == 0);
	}
	/**
	 * Returns a day label from Helper.getDay, followed by "HH:MM" slots from the given time up to
	 * closing, each no earlier than both the menu's opening time and busTimeHO. If the time is
	 * already past either closing limit, or d is not an open day, the result is empty.
	 */
	public ArrayList<String> opensAfter(int h, int m, int d, int busTimeHO, int busTimeHC, int origD) {
		ArrayList<String> out = new ArrayList<String>();
		if(daysOpen[d]) {
			int timeH = h*100 + m;
			int timeHO = opens[0]*100 + opens[1];
			int timeHC = closes[0]*100 + closes[1];
			if(timeH <= timeHC && timeH <= busTimeHC) {
				out.add(Helper.getDay(d,origD));
				for(int i = timeH; i <= timeHC; i+= 15) {
					// Rounds up to the next quarter hour: 10:07 (1007) has remainder 7, so 8 is
					// added and the slot is 10:15. Minutes above 45 go to the next full hour, e.g.
					// 1050 becomes 1100.
					int mod = ((i%100)%15);
					if(mod != 0)
						mod = 15 - mod;
					if(i%100 > 45 ) {
						i += 100 - i%100;	
					}else {
						i += mod;
					}
					if(i >= timeHO && i >= busTimeHO) {
						if(i%100>= 60) {
							i += 100 - i%100;	
							if(i <= timeHC) {
								String first = "" ;
								if(i/100 < 10) {
									first ="0"+ i/100;
								}else {
									first = "" + i/100;
								}
								String second = "" ;
								if(i%100 < 10) {
									second ="0"+ i%100;
								}else {
									second = "" + i%100;
								}
								out.add(first + ":" + second);
							}
						}else if(i <= timeHC) {
							String first = "" ;
							if(i/100 < 10) {
								first ="0"+ i/100;
							}else {
								first = "" + i/100;
							}
							String second = "" ;
							if(i%100 < 10) {
								second ="0"+ i%100;
							}else {
								second = "" + i%100;
							}
							out.add(first + ":" + second);
						}
						
					}
				}
			}
		}
		return out;	
	}
	
}
