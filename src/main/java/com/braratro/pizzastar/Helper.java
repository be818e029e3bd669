/*
 * Static conversions shared by the app, each using its arguments, Math.random for hex, or the
 * Context for getDP. They turn server text into prices, flags, day masks and opening hours, and
 * format hundredths and epoch times as text. They also measure great-circle distance and test
 * whether a point lies inside a polygon. Smaller helpers make random hex strings, scale values by
 * display density and check email syntax.
 */
package com.braratro.pizzastar;

import android.content.Context;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public final class Helper 
{
	private static final String TAG = "Helper";
	public static final String siteurl = "https://order.shop.example";
	/**
	 * Uses the default time zone and locale, so the same millisecond value can print differently
	 * on different devices; the pattern follows SimpleDateFormat syntax.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
    {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
    }
	/**
	 * Strips every double quote and square bracket, then splits on commas without trimming:
	 * "[\"4\", \"12\"]" gives {"4"," 12"}. Returns null for null, "null" or any text containing
	 * "Array".
	 */
	public static String[] cleanList(String in)
	{
		if(in==null || in.equals("null") || in.contains("Array")) return null;
		StringBuilder sb = new StringBuilder(in);
		for(int i=0;i<sb.length();i++)
		{
			if(sb.charAt(i)=='"' || sb.charAt(i)=='[' || sb.charAt(i)==']')
			{
				sb.deleteCharAt(i);
				// Step back so the character shifted into index i is checked too.
				i--;
			}
		}
		String[] ss = sb.toString().split(",");
		return ss;
	}
	/**
	 * Converts a decimal string into hundredths: "12.5" gives 1250 because a one-digit fraction is
	 * scaled by ten, "12.05" gives 1205, "12" gives 1200 and ".5" gives 50. Null, "null", "" and "
	 * " give 0.
	 */
	public static int getPrice(String in)
	{
		if(in==null || in.equals("null") || in.equals("") || in.equals(" ")) return 0;
		// With one dot the parts are parsed outside any try, so a non-numeric part throws; only
		// the dotless branch below catches and yields 0. Two or more dots also yield 0, while "5."
		// splits to one part and gives 500.
		String[] number = in.split("\\.");
		if(number.length==2)
		{
			if(number[0].equals(""))number[0]="0";
			if(number[1].equals(""))number[1]="0";
			int n1 = Integer.parseInt(number[0]);
			int n2 = Integer.parseInt(number[1]);
			if(number[1].length()<2)n2*=10;
			return (n1*100)+n2;
		}
		else if(number.length==1)
		{
			if(number[0].equals(""))number[0]="0";
			try
			{
				int n1 = Integer.parseInt(number[0]);
				return (n1*100);
			}
			catch(Exception e){;}
		}
		return 0;
	}
	/**
	 * Only the exact text "t" counts as true; "true", "T" or "1" give false.
	 */
	public static boolean getBoolean(String in)
	{
		if(in.equals("t")) return true;
		return false;
	}

	/**
	 * Builds an eight-slot mask: each entry "1" to "8" sets slot n-1 and "0" sets every slot, so
	 * "[\"1\",\"3\"]" marks slots 0 and 2. Other entries are ignored.
	 */
	public static boolean[] getDays(String in)
	{
		String[] days = Helper.cleanList(in);
		boolean[] out = {false,false,false,false,false,false,false,false};
		for (String d : days) 
		{
			if(d.equals("0")) 
				for(int i=0;i<out.length;i++)	
				{
					out[i] = true;
				}
			if(d.equals("1")) out[0] = true;
			if(d.equals("2")) out[1] = true;
			if(d.equals("3")) out[2] = true;
			if(d.equals("4")) out[3] = true;
			if(d.equals("5")) out[4] = true;
			if(d.equals("6")) out[5] = true;
			if(d.equals("7")) out[6] = true;
			if(d.equals("8")) out[7] = true;
		}
		return out;
	}

	/**
	 * Splits on double quotes and requires exactly 21 pieces; the integers at pieces 5, 9, 15 and
	 * 19 become {{p5,p9},{p15,p19}}. Any other count or a non-integer piece returns null.
	 */
	public static int[][] getTimes(String in)
	{
		String[] h = in.split("\"");
		if(h.length!=21) return null;
		int[][] out = null;
		try
		{
			out = new int[][] {
					{
						Integer.parseInt(h[5]),
						Integer.parseInt(h[9])
					},
					{
						Integer.parseInt(h[15]),
						Integer.parseInt(h[19])
					}
			};
		}
		catch(NumberFormatException nfe)
		{
			return null;
		}
		return out;
	}

	/**
	 * Hands getDays the text after the first '[' and before the first ']', so "x[\"2\",\"5\"]y"
	 * marks slots 1 and 4; the input must contain a '[' before its first ']'.
	 */
	public static boolean[] getDayWithoutTime(String in)
	{
		return getDays(in.split("\\]")[0].split("\\[")[1]);
	}

	/**
	 * Reads the object under "sdays", which must hold keys "1" to "8", each with "opens" and
	 * "closes" objects carrying integer "hour" and "minute". Slot k-1 of the result is
	 * {{openHour,openMinute},{closeHour,closeMinute}} for key k. Null or empty input gives null,
	 * and a missing key or malformed JSON prints the stack trace and gives null.
	 */
	public static int[][][] getDayTime(String in)
	{
		if(in==null || in.equals("")) return null;
		try 
		{
			JSONObject time = new JSONObject(in);
			JSONObject all = time.getJSONObject("sdays");

			JSONObject done = all.getJSONObject("1");	
			JSONObject opensone = done.getJSONObject("opens");
			int opensoneh = opensone.getInt("hour");
			int opensonem = opensone.getInt("minute");
			JSONObject closesone = done.getJSONObject("closes");
			int closesoneh = closesone.getInt("hour");
			int closesonem = closesone.getInt("minute");

			JSONObject dtwo = all.getJSONObject("2");	
			JSONObject openstwo = dtwo.getJSONObject("opens");
			int openstwoh = openstwo.getInt("hour");
			int openstwom = openstwo.getInt("minute");
			JSONObject closestwo = dtwo.getJSONObject("closes");
			int closestwoh = closestwo.getInt("hour");
			int closestwom = closestwo.getInt("minute");

			JSONObject dthree = all.getJSONObject("3");	
			JSONObject opensthree = dthree.getJSONObject("opens");
			int opensthreeh = opensthree.getInt("hour");
			int opensthreem = opensthree.getInt("minute");
			JSONObject closesthree = dthree.getJSONObject("closes");
			int closesthreeh = closesthree.getInt("hour");
			int closesthreem = closesthree.getInt("minute");

			JSONObject dfour = all.getJSONObject("4");	
			JSONObject opensfour = dfour.getJSONObject("opens");
			int opensfourh = opensfour.getInt("hour");
			int opensfourm = opensfour.getInt("minute");
			JSONObject closesfour = dfour.getJSONObject("closes");
			int closesfourh = closesfour.getInt("hour");
			int closesfourm = closesfour.getInt("minute");

			JSONObject dfive = all.getJSONObject("5");	
			JSONObject opensfive = dfive.getJSONObject("opens");
			int opensfiveh = opensfive.getInt("hour");
			int opensfivem = opensfive.getInt("minute");
			JSONObject closesfive = dfive.getJSONObject("closes");
			int closesfiveh = closesfive.getInt("hour");
			int closesfivem = closesfive.getInt("minute");

			JSONObject dsix = all.getJSONObject("6");	
			JSONObject openssix = dsix.getJSONObject("opens");
			int openssixh = openssix.getInt("hour");
			int openssixm = openssix.getInt("minute");
			JSONObject closessix = dsix.getJSONObject("closes");
			int closessixh = closessix.getInt("hour");
			int closessixm = closessix.getInt("minute");

			JSONObject dseven = all.getJSONObject("7");	
			JSONObject opensseven = dseven.getJSONObject("opens");
			int openssevenh = opensseven.getInt("hour");
			int openssevenm = opensseven.getInt("minute");
			JSONObject closesseven = dseven.getJSONObject("closes");
			int closessevenh = closesseven.getInt("hour");
			int closessevenm = closesseven.getInt("minute");

			JSONObject dho = all.getJSONObject("8");	
			JSONObject opensho = dho.getJSONObject("opens");
			int openshoh = opensho.getInt("hour");
			int openshom = opensho.getInt("minute");
			JSONObject closesho = dho.getJSONObject("closes");
			int closeshoh = closesho.getInt("hour");
			int closeshom = closesho.getInt("minute");

			return new int[][][]
					{
						{
						{opensoneh,opensonem},
						{closesoneh,closesonem}
						},
						{
						{openstwoh,openstwom},
						{closestwoh,closestwom}
						},{
						{opensthreeh,opensthreem},
						{closesthreeh,closesthreem}
						},
						{
						{opensfourh,opensfourm},
						{closesfourh,closesfourm}
						},
						{
						{opensfiveh,opensfivem},
						{closesfiveh,closesfivem}
						},
						{
						{openssixh,openssixm},
						{closessixh,closessixm}
						},
						{
						{openssevenh,openssevenm},
						{closessevenh,closessevenm}
						},
						{
						{openshoh,openshom},
						{closeshoh,closeshom}
						}
					};		
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Any text Integer.parseInt rejects, null included, yields 0.
	 */
	public static int getInt(String in)
	{
		int i=0;
		try
		{
			i=Integer.parseInt(in);
		}
		catch(Exception e){;}
		return i;
	}

	/**
	 * 0 is Montag and 6 is Sonntag; any other weekday gives "". A trailing space is added whenever
	 * hoursDay, the day whose hours are used, differs from weekday.
	 */
	public static String getDay(int hoursDay,int weekday)
	{
		String out = "";
		if(weekday==0) out = "Montag";
		else if(weekday==1) out = "Dienstag";
		else if(weekday==2)out = "Mittwoch";
		else if(weekday==3)out = "Donnerstag";
		else if(weekday==4)out = "Freitag";
		else if(weekday==5)out = "Samstag";
		else if(weekday==6)out = "Sonntag";
		if(hoursDay!=weekday) out+=" ";
		return out;
	}

	/**
	 * Inverse of getDay(int,int) for names without the trailing space; any other text, including
	 * "Montag " with a space, maps to 7.
	 */
	public static int getDay(String in)
	{
		return (in.equals("Montag"))?0:
			(in.equals("Dienstag"))?1:
				(in.equals("Mittwoch"))?2:
					(in.equals("Donnerstag"))?3:
						(in.equals("Freitag"))?4:
							(in.equals("Samstag"))?5:
								(in.equals("Sonntag"))?6:7;
	}

	/**
	 * Drops only consecutive repeats, in place, and returns the same list: [a,a,b,a] becomes
	 * [a,b,a]. Because lastE starts as "", leading empty strings are removed as well.
	 */
	public static ArrayList<String> removeDuplicates(ArrayList<String> in)
	{
		String lastE = "";
		for(int i=0;i<in.size();i++)
		{
			if(in.get(i).equals(lastE))
			{
				in.remove(i);
				i--;
			}
			else
			{
				lastE = in.get(i);
			}
		}
		return in;
	}

	/**
	 * Groups consecutive "key:value" strings by key into lists that start with the key followed by
	 * each value, so ["Mo:9","Mo:14","Di:10"] gives [[Mo,9,14],[Di,10]]. Strings without a colon
	 * are skipped, and only the text between the first and second colon is kept as the value.
	 */
	public static ArrayList<ArrayList<String>> orderedOpenings(ArrayList<String> in)
	{
		String lastH = "";
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
		ArrayList<String> h = new ArrayList<String>();
		for (String s : in) 
		{
			String[] sH = s.split(":");
			if(sH!=null && sH.length>1)
			{
				if(sH[0].equals(lastH))
				{
					h.add(sH[1]);
				}
				else
				{
					// A started group always holds at least a key and a value, so this only keeps
					// out the empty list that exists before the first entry.
					if(h.size()>1)
					{
						out.add(h);
					}
					h = new ArrayList<String>();
					h.add(sH[0]);
					h.add(sH[1]);
					lastH = sH[0];
				}
			}
		}
		if(h.size()>0) out.add(h);
		return out;
	}

	public static ArrayList<String> getNamesList(ArrayList<Category> cat)
	{
		ArrayList<String> out = new ArrayList<String>();
		// Null input gives an empty list rather than null.
		if(cat!=null)
			for (Category c : cat) 
			{
				out.add(c.name);
			}
		return out;
	}
	/**
	 * Formats hundredths with a comma and euro sign, padding the fraction to two digits: 1205
	 * gives "12,05€" and 1250 gives "12,50€".
	 */
	public static String getPriceS(int in)
	{
		String se = "";
		if(in%100<10) se="0"+(in%100);
		else se=""+(in%100);
		return in/100+","+se+"€";
	}
	/**
	 * Same split as getPriceS but with a dot and no currency, e.g. 1205 gives "12.05".
	 */
	public static String getPriceD(int in)
	{
		String se = "";
		if(in%100<10) se="0"+(in%100);
		else se=""+(in%100);
		return in/100+"."+se;
	}

	/**
	 * Scales by display density and truncates: 10 at density 2.75 gives 27.
	 */
	public static int getDP(int in,Context c)
	{
		float d = c.getResources().getDisplayMetrics().density;
		return (int)(in*d);
	}
	/**
	 * Spherical law of cosines: the central angle in degrees times 60 times 1.1515 gives statute
	 * miles. 'K' converts to kilometres, 'N' to nautical miles and any other unit keeps miles. The
	 * result is multiplied by 1000 and truncated, so one degree of latitude with 'K' gives about
	 * 111189.
	 */
	public static int distance(double lat1, double lon1, double lat2, double lon2, char unit) 
	{
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		if (unit == 'K') 
		{
			dist = dist * 1.609344;
		} 
		else if (unit == 'N') 
		{
			dist = dist * 0.8684;
		}
		return (int)(dist*1000);
	}
	private static double deg2rad(double deg) 
	{
		return (deg * Math.PI / 180.0);
	}
	private static double rad2deg(double rad) 
	{
		return (rad * 180 / Math.PI);
	}
	/**
	 * Reuses getPrice's hundredths and multiplies by ten, scaling the decimal value by 1000: "1.5"
	 * gives 1500 and "2" gives 2000.
	 */
	public static int getMeters(String in)
	{
		return getPrice(in)*10;
	}

	/**
	 * Ray-casting point-in-polygon test with latitude as x and longitude as y. The two lists are
	 * parallel vertex coordinates, and longitudes needs at least as many entries as latitudes.
	 * Each edge the ray crosses flips result, so an odd count means inside; an empty polygon gives
	 * false.
	 */
	public static boolean contains(double latitude, double longitude, ArrayList<Double> latitudes, ArrayList<Double> longitudes)
	{
		PointC point =new PointC();
		point.x = latitude;
		point.y = longitude;
		ArrayList<PointC> points = new ArrayList<PointC>();
		for(int k=0;k<latitudes.size();k++)
		{
			PointC h = new PointC();
			h.x = latitudes.get(k);
			h.y = longitudes.get(k);
			points.add(h);
		}
		boolean result = false;
		// j trails i, starting at the last vertex, so the closing edge from the last vertex back
		// to the first is tested too.
		int j = points.size() - 1;
		for (int i = 0; i < points.size(); i++) {
			if ((points.get(i).y > point.y) != (points.get(j).y > point.y)) {
				// This division runs only when the two y values lie on opposite sides of point.y,
				// so they differ and the divisor is never zero.
				if (point.x < (points.get(j).x - points.get(i).x) * (point.y - points.get(i).y)
						/ (points.get(j).y - points.get(i).y) + points.get(i).x) {
					result = !result;
				}
			}
			j = i;
		}
		return result;
	}
	/**
	 * Returns four random lowercase hex digits; Math.random()*16 stays below 16, so every draw
	 * lands on a case from 0 to 15.
	 */
	public static String hex()
	{
		String out = "";
		for (int i = 0; i < 4; i++) 
		{
			int a = (int)(Math.random()*16);
			switch (a) 
			{
			case 0:
				out+="0";
				break;
			case 1:
				out+="1";
				break;
			case 2:
				out+="2";
				break;
			case 3:
				out+="3";
				break;
			case 4:
				out+="4";
				break;
			case 5:
				out+="5";
				break;
			case 6:
				out+="6";
				break;
			case 7:
				out+="7";
				break;
			case 8:
				out+="8";
				break;
			case 9:
				out+="9";
				break;
			case 10:
				out+="a";
				break;
			case 11:
				out+="b";
				break;
			case 12:
				out+="c";
				break;
			case 13:
				out+="d";
				break;
			case 14:
				out+="e";
				break;
			case 15:
				out+="f";
				break;
			default:
				break;
			}
		}
		return out;
	}

	public static int adjustTimezone(int in)
	{
		return in;
	}

	  public static boolean isValidEmail(CharSequence target) {
	        if (target == null) {
	            return false;
	        } else {
	            // matches() requires the whole sequence to fit Android's EMAIL_ADDRESS pattern,
	            // not just a substring of it.
	            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	        }
	    }
}
