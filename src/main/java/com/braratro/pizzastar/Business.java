/*
 * Holds one shop's settings, which the constructor reads from strings and a location JSON. combine
 * then links the separately loaded catalogs, dishes, categories, extras and delivery lists into
 * one object graph by matching ids. setTime decides from the weekly schedule, holidays and catalog
 * hours which catalogs and categories are active. combine is expected to run before setTime;
 * otherwise catalogs is the empty list from the constructor and nothing becomes active.
 * getNextOpenings reads the curH, curM and curD that setTime stored. Dish and category images are
 * read from serialized files in the app's files directory, or downloaded and written there when no
 * cached file decodes.
 */
package com.braratro.pizzastar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Business implements Serializable {

	/**
	 * Transient, so it is null after Java deserialization; the image methods, setTime,
	 * getNextOpenings and checkDeliveryN all reach through it and need it set again first.
	 */
	transient MainActivity parent;
	private static String TAG = "Business";

	public boolean braintree, authorize, ppAdaptive, twilioenabled, open, openNow, pickupAllowed, deliveryAllowed;

	public double latitude, longitude;

	public boolean newEx;
	boolean onlyShowItems;

	public String customslug, twiliophone;

	public String disabledText, version;

	public boolean enabled;
	public String id, name, street, AGBs;

	public String email, ppEmail, offer, impressum;
	/**
	 * Indexed as [day][0 = opening, 1 = closing][0 = hour, 1 = minute], with days 0 to 6 plus
	 * index 7 used on holidays.
	 */
	public int[][][] opening;
	/**
	 * Same day indexing as opening, including the holiday entry at index 7.
	 */
	public boolean[] daysOpen;
	public String contents;
	public String colony, plz;
	public String cityId;
	public boolean usesTablet;
	public boolean wCCreditCard, wCSofortUber;
	public boolean evlabexTest;
	public boolean creditcard, paypal, cash;
	public String providerId;
	public int minimum;
	public String[] holidays;

	/**
	 * Passed as BitmapFactory inSampleSize when decoding cached images; 1 decodes at full size.
	 */
	public int imgSize = 1;

	public String tel;

	public String pickupTime, deliverTime;

	/**
	 * Written by setTime; curD becomes 7 when the computed date is a holiday, and getNextOpenings
	 * starts from these values.
	 */
	public int curH = 0, curM = 0, curD = 0;

	public String deliveryTimesS = "Mo-Fr 11:30 -15:00 Uhr \nKüche 17:00 bis 22:00\nSa., Son. und Feiertage 17:00 bis 22:00";
	public String openingTimesS = "Täglich 11:00 -23:00 Uhr \nKüche 11:00 bis 23:00";

	public boolean discount;
	public int discountType;
	public float discountMin;
	public float discountValue;
	public String discountCode;
	public ArrayList<Catalog> catalogs, activeCatalogs;
	public ArrayList<Dish> allDishes;
	public ArrayList<Extra> allExtras;
	public ArrayList<ExtraOption> allExtraOptions;
	public ArrayList<Category> allCategories, activeCategories, mergedCategories;
	public ArrayList<DeliveryDistance> distances;
	public ArrayList<DeliveryZone> zones;
	public ArrayList<DeliveryZipcode> zipcodes;
	public ArrayList<DeliveryArea> areas;
	public String preorderDate;
	public String paypaldate;
	public int activeDeliveryCost, activeMinPurchase, activeFreePurchase;

	public int[] originalDates;



	public Business(String pName, String pStreet, String pColony, String pTel,
			String pId, String pPlz, String pEmail, String pPpemail,
			String sch, String city, String provider, String pEnabled, String cc,
			String pCash, String pp, String min, String offer, String contents, String imp, 
			String pBraintree, String pAuthorize, String pPpAdaptive, String pTwilio, String pTwilioEN, String slug, JSONObject location, String delivertime, String pickuptime
			, MainActivity parentM, String pVersion, boolean usesTab, String[] holidays, boolean wccc, boolean wcso, boolean wcistest
			, String agbs, boolean pNewEx, String disT) {
		parent = parentM;
		name = pName;
		newEx = pNewEx;
		street = pStreet;
		customslug = slug;
		twiliophone = pTwilio;
		version = pVersion;
		AGBs = agbs;
		disabledText = disT;
		twilioenabled = Helper.getBoolean(pTwilioEN);
		braintree = Helper.getBoolean(pBraintree);
		authorize = Helper.getBoolean(pAuthorize);
		ppAdaptive = Helper.getBoolean(pPpAdaptive);

		// If either key is missing or not numeric, the value not yet read stays at its default of
		// 0.0.
		try {
			latitude = location.getDouble("latitud");
			longitude = location.getDouble("longitud");
		} catch (JSONException e) {

		}

		this.holidays = holidays;
		this.usesTablet = usesTab;
		colony = pColony;
		tel = pTel;
		id = pId;
		plz = pPlz;
		email = pEmail;
		ppEmail = pPpemail;
		opening = Helper.getDayTime(sch);
		daysOpen = Helper.getDayWithoutTime(sch);

		this.cityId = city;
		this.providerId = provider;
		catalogs = new ArrayList<Catalog>();

		enabled = Helper.getBoolean(pEnabled);
		creditcard = Helper.getBoolean(cc);
		paypal = Helper.getBoolean(pp);
		cash = Helper.getBoolean(pCash);
		// Any exception while parsing the minimum leaves it at 0 rather than failing construction.
		try{
		    minimum = Helper.getPrice(min);
        }catch (Exception e) {
		    minimum = 0;
        }


		this.offer = offer;
		this.contents = contents;
		this.impressum = imp;

		deliverTime = delivertime;
		pickupTime = pickuptime;

		wCCreditCard = wccc;
		wCSofortUber = wcso;
		evlabexTest = wcistest;

	}

	/**
	 * Linear search over catalogs; returns null when no id matches or catalogs is null.
	 */
	public Catalog getCatalogById(String id) {
		if(catalogs != null) {
			for(Catalog c: catalogs) {
				if(c.id.equals(id))
					return c;
			}
		}
		return null;
	}

	/**
	 * Fills d.image for every dish whose image1 flag is 1. It first tries the cache file imgmap
	 * plus the dish id plus .ser, and any read or decode failure leaves b null and falls through
	 * to a download. The download completes through the listener, so d.image may only be set after
	 * combine has returned.
	 */
	private void getImages() {
		if(allDishes != null && allDishes.size() > 0) {
			for(final Dish d: allDishes) {
				if(d.image1 == 1) {
					Bitmap b=null;
					ObjectInputStream input;
					try {
						input = new ObjectInputStream(new FileInputStream(new File(new File(parent.getFilesDir(), "") + File.separator + "imgmap" +  d.id + ".ser")));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = imgSize;
						b = BitmapFactory.decodeStream(input, new Rect(), options);

						input.close();
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(b == null) {
						// Not cached yet: download the image and cache it
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(parent.getApplicationContext()).build();
						ImageLoader l = ImageLoader.getInstance();
						l.init(config);
										l.loadImage("https://shop.example/panel/images/dishes/" + d.id + "/1/original.jpg",new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {}
											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {              	
												// Every failure type is ignored, so nothing is
												// cached and the next call tries the download again.
												switch(failReason.getType()){
												case IO_ERROR:
													break;
												case DECODING_ERROR:
													break;
												case NETWORK_DENIED:
													break;
												case OUT_OF_MEMORY:
													break;
												case UNKNOWN:
													break;
												}
											}
											@Override
											 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												d.image = loadedImage;

											        try {
											            // Writes to the same file name that the read above
											            // uses, so later calls decode from the cache instead
											            // of downloading.
											            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(new File(parent.getFilesDir(), "") + File.separator + "imgmap" +  d.id + ".ser")));
											            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
											            out.close();
											        }  catch (FileNotFoundException e1) {
											            e1.printStackTrace();
											        } catch (IOException e1) {
											            e1.printStackTrace();
											        } 
							        			 
							         		 }
							         	});
					}else
						d.image = b;
				}
			}
		}
	}
	
	/**
	 * Only makes sure each active category's image is cached; no bitmap is kept on the category. A
	 * cached bitmap is decoded and recycled at once, and a downloaded one is written to imgmapc
	 * plus the id plus .ser and then recycled. loadSpecificCatImage later reads that file into
	 * imageB.
	 */
	public void loadCatImage() {
		if(activeCategories != null && activeCategories.size() > 0) {
			for(final Category c: activeCategories) {
				if(c.image == 1) {
					Bitmap b=null;
					ObjectInputStream input;
					try {
						input = new ObjectInputStream(new FileInputStream(new File(new File(parent.getFilesDir(), "") + File.separator + "imgmapc" +  c.id + ".ser")));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = imgSize;
						b = BitmapFactory.decodeStream(input, new Rect(), options);

						input.close();
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(b == null) {
						// Not cached yet: download the image and cache it
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(parent.getApplicationContext()).build();
						ImageLoader l = ImageLoader.getInstance();
						l.init(config);
							l.loadImage("https://shop.example/panel/images/categories/" + c.id + "/1/original.jpg",new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {              	
									switch(failReason.getType()){
									case IO_ERROR:
										break;
									case DECODING_ERROR:
										break;
									case NETWORK_DENIED:
										break;
									case OUT_OF_MEMORY:
										break;
									case UNKNOWN:
										break;
									}
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									try {
										ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(new File(parent.getFilesDir(), "") + File.separator + "imgmapc" +  c.id + ".ser")));
										loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.close();
									}  catch (FileNotFoundException e1) {
										e1.printStackTrace();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									loadedImage.recycle();

								}
							});	 		    
					}else
						b.recycle();
				}
			}
		}
	}
	
	/**
	 * Reads only the cache file written by loadCatImage and never downloads; imageB becomes null
	 * when the file is missing or does not decode.
	 */
	public void loadSpecificCatImage(Category c) {
		if(c.image == 1) {
			Bitmap b=null;
			ObjectInputStream input;
			try {
				input = new ObjectInputStream(new FileInputStream(new File(new File(parent.getFilesDir(), "") + File.separator + "imgmapc" +  c.id + ".ser")));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = imgSize;
				b = BitmapFactory.decodeStream(input, new Rect(), options);

				input.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			c.imageB = b;
		}
	}

	/**
	 * Replaces every list with the given ones, starts the dish image loading, then links objects
	 * by id with nested loops. Links are added by reference, so one Extra can sit on many dishes
	 * or variants, and a duplicated id in a reference list adds the same object twice.
	 */
	public void combine(ArrayList<Catalog> cat, ArrayList<Dish> dish, ArrayList<Category> cate, ArrayList<Extra> extra, ArrayList<ExtraOption> opt, ArrayList<DeliveryDistance> dis, ArrayList<DeliveryZone> z, ArrayList<DeliveryZipcode> zip, ArrayList<DeliveryArea> areas) {
		this.catalogs = cat;
		this.allDishes = dish;
		this.allCategories = cate;
		this.allExtras = extra;
		this.allExtraOptions = opt;
		distances = dis;
		zones = z;
		zipcodes = zip;
		this.areas = areas;

		getImages();

		if(allExtraOptions != null)
			for(ExtraOption eO: allExtraOptions) {
				if(allExtras != null)
					for(Extra e: allExtras) {
						// An option belongs to every extra whose id equals its setId; options are
						// attached before orderOptions sorts each extra's list below.
						if(eO.setId.equals(e.id))
							e.addOption(eO);
					}
			}

		if(allExtras != null)
			for(Extra e: allExtras) {
				e.orderOptions();
			}


		// With newEx, extras hang on each variant through var.extraS; otherwise they hang on the
		// dish through extraId.
		if(newEx) {
			if(allDishes != null)
				for(Dish d: allDishes) {
					if(d.variants != null)
						for(Variant var: d.variants) {
							if(var.extraS != null)
								for(String id: var.extraS) {
									if(allExtras != null)
										for(Extra e: allExtras) {
											if(id.equals(e.id))
												var.extras.add(e);
										}
								}
						}
				}
		}else {
			if(allDishes != null)
				for(Dish d: allDishes) {
					if(d.extraId != null)
						for(String id: d.extraId) {
							if(allExtras != null)
								for(Extra e: allExtras) {
									if(id.equals(e.id))
										d.addExtra(e);
								}
						}
				}

		}




		if(catalogs != null)
			for(Catalog c: catalogs) {
				if(c.dishId != null) {
					for(String idD: c.dishId) {
						if(allDishes != null)
							for(Dish d: allDishes) {
								if(idD.equals(d.id)) {
									c.allDishes.add(d);
								}
							}
					}
				}
				// Runs after the catalog's dishes have been added, and also for catalogs without
				// dish ids.
				c.calcCategories(allCategories);
			}

	}

	public void showStructure() {
		if(catalogs != null)
			for(Catalog c: catalogs) {
				c.showStructure();
			}
	}

	/**
	 * The shop's current date (curDateBU) moved on by days, as yyyy-MM-dd; unreadable gives
	 * fallback.
	 */
	private String dateAfter(int days, String fallback) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			// curDateBU must parse as yyyy-MM-dd; a null or other format ends in the catch.
			// Calendar.add rolls across month ends, so adding 3 days to the 30th of a 31-day month
			// gives the 2nd of the next month.
			c.setTime(sdf.parse(parent.c.curDateBU));
			c.add(Calendar.DATE, days);
			return sdf.format(c.getTime());
		}catch(Exception e) {
			return fallback;
		}
	}

	/**
	 * Trys to enable business
	 * @param od Day of the orig. 
	 * @param h  Current hour
	 * @param m  Current minute
	 * @param d  Current day
	 * @param pDate The preorder Date
	 * @return If the business is enabled at this time with this parameters or not
	 */
	public boolean setTime(int oh,int om, int od, int h, int m, int d, String pDate) {
		activeCatalogs = new ArrayList<Catalog>();
		ArrayList<Catalog> showCatalogs = new ArrayList<Catalog>();
		curH = h;
		curM = m;
		curD = d;
		
		// The date of day d, the current date moved on by the weekday distance. Listed in holidays,
		// it switches to the holiday entry at index 7 of opening and daysOpen.
		String date = dateAfter((d - od + 7) % 7, parent.c.curDateBU);
		// A holiday string must equal the yyyy-MM-dd text exactly; if dateAfter fails, the
		// unshifted curDateBU is compared instead.
		for(String holiday: holidays) {
			if(date != null && date.equals(holiday))
				curD = 7;
		}
		
		// Returns false with activeCatalogs already reset to an empty list, leaving open
		// unchanged.
		if(opening == null)
			return false;
		open = false;
		
		// Times are encoded as hour*100 + minute, so 11:30 becomes 1130 and 23:00 becomes 2300;
		// the ordering holds because minutes stay below 100.
		int timeH = h*100 + m;
		int timeHO = 1000;
		int timeHC = 1000;
		if(opening != null) {
			timeHO = opening[curD][0][0]*100 + opening[curD][0][1];
			timeHC = opening[curD][1][0]*100 + opening[curD][1][1];
		}
		// pDate needs at least three dash-separated parts; a non-numeric part throws
		// NumberFormatException out of setTime.
		if(pDate != null && !pDate.equals("") && pDate.split("-").length > 2) {
			String[] dp = pDate.split("-");
			int year = Integer.parseInt(dp[0]);
			int month = Integer.parseInt(dp[1]);
			int day = Integer.parseInt(dp[2]);
			// Shifts the preorder day by the weekday distance, e.g. od 2 and d 4 give day + 2.
			// When od > d, it adds 7 - od + d, e.g. od 5 and d 1 give + 3.
			if(od <= d) {
				day = day + (d-od);
			} else {
				day = day + (7-od+d);
			}
			// A day past the month's end rolls over into the next month.
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, day);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			// Neither date is zero-padded: month 3 and day 5 give year-3-5 and, for paypaldate,
			// the year followed directly by 35.
			preorderDate = year + "-" + month + "-" + day;
			paypaldate = "" + year + month + day;
			// On a holiday, both dates for that day keep the given pDate unchanged.
			if(curD == 7 && od == d) {
				if(pDate != null)
					preorderDate = pDate;
				paypaldate = pDate;
			}
				
		}
		
		// Both bounds are inclusive: with hours 11:00 to 23:00, a time of 23:00 is open and 23:01
		// is closed.
		if(daysOpen[curD] && timeH >= timeHO && timeH <= timeHC) {
			open = true;
		}

		// An open schedule counts only if at least one catalog is active at h:m on day curD (7 on a
		// holiday). Inactive catalogs marked for showing are collected for display.
		if(open) {
			open = false;
			if(catalogs != null)
				for(Catalog c: catalogs) {

					if(c.isActive(h, m, curD)) {
						activeCatalogs.add(c);
						open = true;
					}else {
						if(c.isShow()) {
							showCatalogs.add(c);
						}
					}
				}
		}else {

			if(catalogs != null)
				for(Catalog c: catalogs) {
					if(c.isShow()) {
						showCatalogs.add(c);
					}
				}

		}
		
		// getActiveCategories reads activeCatalogs, mergeCategories collapses its result, and
		// loadCatImage uses the merged list, so this order is required. When closed but some
		// catalogs are marked for showing, they become activeCatalogs and onlyShowItems is set,
		// yet the method still returns false.
		if(open) {
			getActiveCategories();
			mergeCategories();
			loadCatImage();
		}else {
			if(showCatalogs.size() > 0) {
				activeCatalogs = showCatalogs;
				onlyShowItems = true;
				getActiveCategories();
				mergeCategories();
				loadCatImage();
			}
		}


		return open;
	}
	
	/**
	 * Groups activeCategories by id in first-seen order, so it needs getActiveCategories to have
	 * run first. Each group becomes a copy of its first category holding the group's dishes with
	 * duplicate dish ids removed, keeping the first occurrence. For example, category 5 with
	 * dishes 1 and 2 in one catalog and dishes 2 and 3 in another becomes one category 5 with
	 * dishes 1, 2 and 3.
	 */
	public void mergeCategories() {
		mergedCategories = new ArrayList<Category>();
		boolean[] done = new boolean[activeCategories.size()];
		for(int i = 0; i < activeCategories.size(); i++) {
			if(!done[i]) {
				ArrayList<Category> sameIdCategories = new ArrayList<Category>();
				ArrayList<Dish> mergedDishes = new ArrayList<Dish>();
				Category c = activeCategories.get(i);
				String id = c.id;
				for(int j = 0; j < activeCategories.size(); j++) {
					Category c2 = activeCategories.get(j);
					if(id.equals(c2.id)) {
						sameIdCategories.add(c2);
						// Marks every member of the group, so a later index with the same id does
						// not start a second group.
						done[j] = true;
					}
				}
				if(sameIdCategories.size() > 0) {
					for(Category s: sameIdCategories) {
						for(Dish d: s.dishes) {
							mergedDishes.add(d);
						}
					}
					
					// Remove dishes that appear more than once
					for(int k=0 ;k<mergedDishes.size(); k++){

					    for(int l=k+1; l<mergedDishes.size();l++){

					        if((mergedDishes.get(k).id.equals(mergedDishes.get(l).id))){
					            mergedDishes.remove(l);
					            // Steps back after a removal so the element that shifted into
					            // position l is checked too.
					            l--;
					        }
					    }
					}
					
					Category newCat = new Category(sameIdCategories.get(0));
					// Only the copy gets the new list; the source categories' dish lists are left
					// unchanged.
					newCat.dishes = mergedDishes;
					mergedCategories.add(newCat);
				} else {
					mergedCategories.add(sameIdCategories.get(0));
				}
			}
			
		}
		activeCategories = mergedCategories;
	}

	/**
	 * Needs activeCatalogs from setTime; categories are added in catalog order, and duplicates
	 * across catalogs remain until mergeCategories runs.
	 */
	public void getActiveCategories() {
		activeCategories = new ArrayList<Category>();

		for(Catalog c: activeCatalogs) {
			for(Category cate: c.categories)
				activeCategories.add(cate);
		}
	}
	/**
	 * Collects the opening times of today and the next three days.
	 * The last entry holds the day names, dates and original day names.
	 */
	public ArrayList<ArrayList<ArrayList<String>>> getNextOpenings(int origDD) {
		ArrayList<ArrayList<ArrayList<String>>> out = new ArrayList<ArrayList<ArrayList<String>>>();

		ArrayList<String> nameL = new ArrayList<String>();
		ArrayList<String> nameOrig = new ArrayList<String>();
		ArrayList<String> nameDate = new ArrayList<String>();

		int curMH = curM; // current Minute
		int curDH = curD; // current Day
		int curHH = curH; // currentHour
		// Looks 15 minutes ahead. With curH 23 and curM 50 this gives 0:05 on the next day, and
		// weekday 6 wraps to 0; curDH then differs from curD, so the today section is skipped.
		curMH += 15; // Add 15 Minutes
		if(curMH > 59) { // If Minute-Value is overflowed, we have to increment the Hour
			curMH = curMH%60;
			curHH+=1;

			if(curHH > 23) { // If Hour-Value is overflowed, we have to increment the Day
				curHH = 0;
				curDH++; 
				if(curDH > 6) { // If Day-Value is overflowed, curD = 0
					curDH = 0;
				}
			}
		}
		// Check if the Restaurant is open at CurD = TodayDate, unless the 15 minutes reach the next day
		if(daysOpen[curDH] && curDH == curD) {
			// If yes, calculate Timevalues
			int timeH = curHH*100 + curMH;
			int timeHO = opening[curDH][0][0]*100 + opening[curDH][0][1];
			int timeHC = opening[curDH][1][0]*100 + opening[curDH][1][1];
			// Check if restaurant is still open at the calculated time
			if(timeH <= timeHC) {
				ArrayList<String> combine = new ArrayList<String>();
				String nameH = "";
				boolean found = false;
				String dateM = "";
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c = Calendar.getInstance();
					c.setTime(sdf.parse(parent.c.curDateBU));
					dateM = sdf.format(c.getTime());
				}catch(Exception e) {}
				// Index 0 of opensAfter's list is a name, and the remaining entries are times.
				// Today uses the fixed name instead, and only lists with at least one time count.
				for(Catalog c: catalogs) { // Check all catalogs, if there is one opening after (curH:curM)
					ArrayList<String> opens = c.opensAfter(curHH, curMH, curDH, timeHO, timeHC, curDH); // Input the Time, catalog.openAfter returns the next opening Times
					if(opens.size() > 1) {
						nameH = "Heute";
						for(int i = 1; i < opens.size(); i++) { // Add opening times
							combine.add(opens.get(i));
							found = true;
						}
					}
				}
				if(found) {
					nameL.add(nameH);
					nameOrig.add(nameH);
					nameDate.add(dateM);
					Collections.sort(combine); // Sort list
					ArrayList<ArrayList<String>> h = Helper.orderedOpenings(Helper.removeDuplicates(combine)); // Order the list
					out.add(h); // Add ArrayList with all opening Times to "out"
				}
			}
		}
		// The next three days count from origDD rather than curD, so a holiday index 7 in curD
		// does not shift them; origDD 5 with i 3 gives 8, which wraps to 1.
		curDH = origDD;
		for(int i = 1; i < 4; i++) {
			int day = curDH + i;
			String date = dateAfter(i, "no");

			if(day > 6)
				day = day - 7;
			int origD = day;
			for(String holidaym: holidays) {
				if(holidaym.equals(date))
					day = 7;
			}
			if(daysOpen[day]) {
				int timeH = 0;
				int timeHO = opening[day][0][0]*100 + opening[day][0][1];
				int timeHC = opening[day][1][0]*100 + opening[day][1][1];
				ArrayList<String> combine = new ArrayList<String>();
				String nameH = "";
				if(timeH <= timeHC) {
					for(Catalog c: catalogs) {
						// Starts from 0:00 and passes the real weekday origD along with day, which
						// may be the holiday index 7.
						ArrayList<String> opens = c.opensAfter(0, 0, day, timeHO, timeHC, origD);
						if(opens.size() > 0) {
							nameH = opens.get(0);
							for(int j = 1; j < opens.size(); j++)
								combine.add(opens.get(j));
						}
					}
					Collections.sort(combine);
					combine = Helper.removeDuplicates(combine);

					// Unlike today, a day is listed even when no catalog returned times, with an
					// empty name.
					nameL.add(nameH);
					nameOrig.add(Helper.getDay(day,origD));
					nameDate.add(date);
					out.add(Helper.orderedOpenings(combine));
				}
			}
			
		}

		ArrayList<ArrayList<String>> n = new ArrayList<ArrayList<String>>();
		n.add(nameL);
		n.add(nameDate);
		n.add(nameOrig);
		// The final entry holds three parallel lists in the order names, dates, original names;
		// each lines up with one earlier entry of out.
		out.add(n); // add List with corresponding names to Timing List 
		return out;
	}

	/**
	 * Copies the delivery cost, minimum purchase, free-purchase threshold and availability flags
	 * from the selected address JSON. It returns false when the address or contact info is
	 * missing. If a key is missing, the JSONException also gives false, but the fields assigned
	 * before that key keep their new values.
	 */
	public boolean checkDeliveryN() {
		try {
			if(parent.c.adr != null && parent.c.contactInfo != null) {
				activeDeliveryCost = Helper.getPrice(parent.c.adr.getString("delivercost"));
				activeMinPurchase = Helper.getPrice(parent.c.adr.getString("mincost"));
	            activeFreePurchase = Helper.getPrice(parent.c.adr.getString("freepurchase"));
                openNow = parent.c.adr.getBoolean("opennow");
	            deliveryAllowed = parent.c.adr.getBoolean("deliveryallowed");
	            pickupAllowed = parent.c.adr.getBoolean("pickupallowed");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


}
