/*
 * Loads one shop's data from the order server and keeps the state that the screens of MainActivity
 * read. Each request goes through AsyncJSON with a tag string, and every reply comes back to
 * resultReceived, which branches on that tag. A "firm" reply builds the Business from twelve
 * indexed lists; if the business is enabled, it then starts the "uhr" and "date" requests. Those
 * replies set the server time (curH, curM, curD) on that Business, so they need a Business from an
 * earlier firm reply. Contacts and the make-up are stored with Java serialization in the app's
 * files directory.
 */
package com.braratro.pizzastar;

import android.os.Handler;
import android.view.View;

import de.evlabex.paymentsdk.api.models.json.helpers.CardToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collector {
 
    /**
     * Receives every outcome (fail, disabled, ready, saveBus, receiveMake, receiveAdr) and
     * provides the files directory used for the serialized files.
     */
    public MainActivity parent;
    public static final String VERSION_NR = "*1.13   ";
    public static final String OS_ID = "Android";
    /**
     * Server time as hour, minute and weekday index. curD is time[2] - 1, or 6 when time[2] is 0
     * or less, and the "uhrcart" branch sets it to 7 on a holiday.
     */
    public int curH, curM, curD;
    /**
     * Replaced by the constructor argument; used in the URLs of run and in the name of the
     * contacts file.
     */
    public String BUSINESS_ID = "89";
    final String TAG = "Collector";
    public Business business;
    /**
     * curDate comes from the "date" reply. curDateBU comes from list 10 of the firm reply, is
     * parsed as yyyy-MM-dd and is compared against the business holidays.
     */
    public String curDate,curDateBU;
    public boolean multibus = false;
    public JSONArray geoObj;
    public JSONObject adr; // The resulted address, loaded from web
    public CardToken lastToken = null;
    public String transId = null;

    /**
     * Read once in the constructor and null when the file is missing or unreadable; getAdr sends
     * nothing while it is null.
     */
    SaveObj contactInfo;
    /**
     * Set by a "make" reply or by readMakeup.
     */
    MakeUpInfo makeUp;
    

    public String fileVer;

    public Collector(MainActivity m, String id) {
        curH = 0;
        curM = 0;
        curD = 0;
        BUSINESS_ID = id;
        // parent must be set before the next line, because readFromFile reads
        // parent.getFilesDir().
        parent = m;
        // The contacts file name includes the business id, so each business keeps its own saved
        // contact data.
        contactInfo = readFromFile("contacts" + BUSINESS_ID + ".ser");
    }

    /**
     * Starts the firm request and the make-up request one after the other without waiting; this
     * method does not order their replies, and each one arrives at resultReceived under its own
     * tag.
     */
    public void run() {
        new AsyncJSON(Collector.this)
                .execute(new String[] {
                        "https://order.shop.example/app/androidcheckb.php?id="
                                + BUSINESS_ID, "firm" });
        new AsyncJSON(Collector.this)
                .execute(new String[] {
                        "https://order.shop.example/app/getmakeup.php?id="
                                + BUSINESS_ID, "make" });
    }

    public void sendOrder() {

    }



    /**
     * Needs business to be set, since the URL uses business.id; in the code shown it is called
     * only from the firm branch, after the Business has been built.
     */
    public void getAdr() {

        // Street, zip and town must all be present, or no request is made; nummerI is not part of
        // this check.
        if (contactInfo != null && contactInfo.straßeI != null
                && contactInfo.plzI != null && contactInfo.ortI != null) {
            // Umlauts and ß become ASCII pairs, spaces become "+", and every other character
            // except letters, digits and dots is removed. For example, "Am Großen Tor" becomes "Am
            // Grossen Tor" and then "Am+Grossen+Tor".
            String street = contactInfo.straßeI.replace("ä", "ae")
                    .replace("ö", "oe").replace("ü", "ue")
                    .replace("Ä", "Ae").replace("Ö", "Oe")
                    .replace("Ü", "Ue").replace("ß", "ss").replace(" ", "+")
                    .replaceAll("[^a-zA-Z0-9.+]+", "");
            // The zip gets no umlaut mapping, so any non-ASCII letter is simply removed, and "12
            // 345" becomes "12345".
            String plz = contactInfo.plzI.replaceAll("[^a-zA-Z0-9.]+", "");
            // Spaces in the town are not turned into "+" before the strip, so they are removed:
            // "Bad Tölz" becomes "BadToelz".
            String ort = contactInfo.ortI.replace("ä", "ae").replace("ö", "oe")
                    .replace("ü", "ue").replace("Ä", "Ae").replace("Ö", "Oe")
                    .replace("Ü", "Ue").replace("ß", "ss")
                    .replaceAll("[^a-zA-Z0-9.]+", "");
            String nummer = contactInfo.nummerI
                    .replaceAll("[^a-zA-Z0-9.]+", "");

            // Tagged "adr"; the reply stores the resolved address in adr and calls
            // parent.receiveAdr.
            new AsyncJSON(Collector.this)
                    .execute(new String[] {
                            "https://order.shop.example/app/adr.php?id="
                                    + business.id + "&zip=" + plz + "&loc="
                                    + ort + "&street=" + street + "&num="
                                    + nummer, "adr" });
        }
    }

    /**
     * Uses the same time endpoint as "uhr", but the "uhrcart" tag sends the reply to the cart
     * re-check branch instead of setting the time and calling ready.
     */
    public void getCartUhr() {
        new AsyncJSON(Collector.this).execute(new String[] {
                "https://order.shop.example/app/uhrn.php", "uhrcart" });
    }

    /**
     * The single callback for every AsyncJSON request. Each branch reads only its own arguments:
     * "firm" reads result, "uhr" and "uhrcart" read time and date, "make" reads make, "date" reads
     * date, and "adr" reads adrRes. addId, geo, distance and geoobj are not read here, and a tag
     * that matches no branch does nothing.
     */
    public void resultReceived(ArrayList<ArrayList<JSONObject>> result,
            int[] time, String id, String addId, MakeUpInfo make, float[] geo,
            double distance, String date, JSONArray geoobj, JSONObject adrRes) {
        
        if (id.equals("firm")) {
            // Without firm data and without a business of an earlier load there is nothing to show.
            if (result == null && business == null)
            {
            	parent.fail();
            }
            // With no firm data, time and date are still requested for the business of the last load.
            else if (result == null)
            {
            	new AsyncJSON(Collector.this).execute(new String[] {
                    "https://order.shop.example/app/uhrn.php", "uhr" });
            	new AsyncJSON(Collector.this).execute(new String[] {
                        "https://order.shop.example/app/date.php", "date" });
            }
            else if (result.size() ==0)
            {
            	// An empty list of lists means the shop is switched off, and no message is shown.
            	parent.disabled();	
            }
            else if (result.size() ==1 && result.get(0).size() ==1 && result.get(0).get(0).has("distext"))
            {
            	try {
					parent.disabled(result.get(0).get(0).getString("distext"));
				} catch (Exception e) {
					parent.disabled();
				}
            }
            else {
                // Every getString or getInt below throws when its key is missing. The exception
                // goes to the catch at the end, so one missing key makes the whole load call
                // parent.fail.
                try {
                    // 0==firm
                    JSONObject firm = result.get(0).get(0);
                    String name = firm.getString("name");
                    String street = firm.getString("street");
                    String colony = firm.getString("colony");
                    String plz = firm.getString("cp");
                    String tel = firm.getString("tel");
                    String email = firm.getString("email");
                    String ppemail = firm.getString("paypal");
                    String schedule = firm.getString("schedule");
                    String city = firm.getString("city");
                    String provider = firm.getString("provider");
                    String enabled = firm.getString("androidenabled");
                    String cc = firm.getString("acceptcard");
                    String cash = firm.getString("acceptcash");
                    String pp = firm.getString("acceptpaypal");
                    String min = firm.getString("minimum");
                    String offer = firm.getString("mkeywords");
                    String contents = firm.getString("mdescription");
                    String imp = firm.getString("pdesc");
                    String firmId = firm.getString("id");
                    String location = firm.getString("location");
                    // The location is sent as JSON text inside the firm object and has to be
                    // parsed a second time.
                    JSONObject loc = new JSONObject(location);
                    String braintree = firm.getString("acceptbraintree");
                    String authorize = firm.getString("acceptauthorize");
                    String ppadaptive = firm.getString("acceptpaypaladaptive");
                    String twiliophone = firm.getString("twiliophone");
                    String twilioen = firm.getString("twilioenabled");
                    String customslug = firm.getString("customslug");
                    String delivertime = firm.getString("delivertime");
                    String pickuptime = firm.getString("pickuptime");
                    String version = firm.getString("version");
                    String disabledText = "test";
                    String wccc = "";
                    String wcso= "";
                    String wcistest ="";                
                    String agbs="";
                    // These four keys are optional and default to empty. They share one try, so if
                    // wccreditcard is missing the later three are skipped as well and stay empty.
                    try{
                             wccc = firm.getString("wccreditcard");
                             wcso = firm.getString("wcsofort");
                             wcistest = firm.getString("wcistest");                
                             agbs = firm.getString("agbs");
                    }
                    catch(Exception e)
                    {
                        
                    }
                    // Quotes and brackets are removed and the rest is split on commas, so
                    // '["a","b"]' becomes {"a", "b"}. Any spaces after the commas stay in the
                    // entries, and each entry must match curDateBU exactly to count as a holiday.
                    String[] holidays = firm.getString("holidays")
                            .replace("\"", "").replace("[", "").replace("]", "")
                            .split(",");
                    boolean usesTab = Helper.getBoolean(firm.getString("usestablet"));
                    boolean new_extras = Helper.getBoolean(firm.getString("new_extras"));
                    
                    // The Business is built before the lists are read, so list 9 can set its
                    // discount fields directly.
                    business = new Business(name, street, colony, tel, firmId, plz, email,
                            ppemail, schedule, city, provider, enabled, cc, cash,
                            pp, min, offer, contents, imp, braintree, authorize,
                            ppadaptive, twiliophone, twilioen, customslug, loc,
                            delivertime, pickuptime, parent, version,usesTab,holidays,Helper.getBoolean(wccc),Helper.getBoolean(wcso),Helper.getBoolean(wcistest),agbs,new_extras,disabledText); 
                    
                    // 1==catalogs

                    ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
                    // Lists 1 to 8 are taken by fixed index. A reply with fewer lists throws
                    // IndexOutOfBoundsException into the outer catch. A null list or a null entry
                    // is skipped without failing.
                    ArrayList<JSONObject> objects = result.get(1);
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String n = jObj.getString("name");
                                String d = jObj.getString("dishes");
                                String days = jObj.getString("days");
                                String sch = jObj.getString("schedule");
                                String p = jObj.getString("pickup");
                                String del = jObj.getString("delivery");
                                String com1 = jObj.getString("comments");
                                String en = jObj.getString("enabled");
                                String idO = jObj.getString("id");
                                catalogs.add(new Catalog(n, d, idO, days, sch, p,
                                        del, com1, en));
                            }
                        }
                    }

                    // 2==serving areas
                    ArrayList<DeliveryDistance> distances = new ArrayList<DeliveryDistance>();
                    objects = result.get(2);
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String n = jObj.getString("name");
                                String ma = jObj.getString("maxallow");
                                String en = jObj.getString("enabled");
                                String idO = jObj.getString("id");
                                String jsona = jObj.getString("servearea");
                                String f1 = jObj.getString("freepurchasea");
                                String f2 = jObj.getString("freepurchaseb");
                                String f3 = jObj.getString("freepurchasec");
                                String f4 = jObj.getString("freepurchased");
                                String f5 = jObj.getString("freepurchasee");
                                // servearea is JSON text nested in the row and is parsed into an
                                // object for DeliveryDistance.
                                JSONObject serve = new JSONObject(jsona);
                                distances.add(new DeliveryDistance(idO, n, serve,
                                        Helper.getPrice(ma), Helper.getBoolean(en), Helper.getPrice(f1), Helper.getPrice(f2),
                                        Helper.getPrice(f3), Helper.getPrice(f4), Helper.getPrice(f5)));
                            }
                        }
                    }

                    // 3==serving zones
                    ArrayList<DeliveryZone> zones = new ArrayList<DeliveryZone>();
                    objects = result.get(3);
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String n = jObj.getString("zonename");
                                String locn = jObj.getString("location");
                                // The zone location is JSON array text, parsed for DeliveryZone.
                                JSONArray locna = new JSONArray(locn);
                                String p = jObj.getString("deliveryprice");
                                String add = jObj.getString("address");
                                String minp = jObj.getString("minpurchase");
                                String sch = jObj.getString("schedule");
                                String days = jObj.getString("days");
                                String idO = jObj.getString("id");

                                String ff = jObj.getString("freepurchase");
                                // The schedule is read twice: the raw text goes into the zone as
                                // sch, and a parsed copy supplies the opening and closing hour and
                                // minute.
                                String jobsS = jObj.getString("schedule");
                                JSONObject jobs = new JSONObject(jobsS);
                                int oH = 0;
                                int oM = 0;
                                int cH = 24;
                                int cM = 0;
                                if (jobs != null) {
                                    // getJSONObject throws when opens or closes is missing, so a
                                    // zone without both fails the whole load through the outer
                                    // catch.
                                    JSONObject opens = jobs
                                            .getJSONObject("opens");
                                    JSONObject closes = jobs
                                            .getJSONObject("closes");
                                    if (opens != null && closes != null) {
                                        oH = opens.getInt("hour");
                                        oM = opens.getInt("minute");
                                        cH = closes.getInt("hour");
                                        cM = closes.getInt("minute");
                                    }
                                }

                                zones.add(new DeliveryZone(n, locna, Helper.getPrice(p),
                                        add, Helper.getPrice(minp), sch, days, idO,
                                        Helper.getPrice(ff), oH, oM, cH, cM));
                            }
                        }
                    }

                    // 4==zip codes
                    ArrayList<DeliveryZipcode> zipcodes = new ArrayList<DeliveryZipcode>();
                    objects = result.get(4);
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String zip = jObj.getString("zipcode");
                                String p = jObj.getString("cost");
                                String en = jObj.getString("enabled");
                                String idO = jObj.getString("id");
                                String mmmin = jObj.getString("mincost");
                                String ff = jObj.getString("freepurchase");
                                zipcodes.add(new DeliveryZipcode(zip, Helper.getPrice(p),
                                        Helper.getBoolean(en), idO, Helper.getPrice(mmmin),Helper.getPrice(ff)));
                            }
                        }
                    }

                    // 5==dishes
                    objects = result.get(5);
                    ArrayList<Dish> dishes = new ArrayList<Dish>();
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String n = jObj.getString("name");
                                String d = jObj.getString("description");
                                String c = jObj.getString("category");
                                String bu = jObj.getString("business");
                                String in = jObj.getString("ingredients");
                                String ex = jObj.getString("extras");
                                String p = jObj.getString("price");
                                String en = jObj.getString("enabled");
                                String ft = jObj.getString("feature");
                                // The three image flags are read as ints, unlike most fields,
                                // which pass through as strings.
                                int img1 = jObj.getInt("isimg");
                                int img2 = jObj.getInt("isimg2");
                                int img3 = jObj.getInt("isimg3");
                                String idO = jObj.getString("id");
                                int rank = jObj.getInt("rank_cat");
                                String var = jObj.getString("variants");
                                dishes.add(new Dish(n, d, c, bu, idO, in, ex, p, en,
                                        ft, img1, img2, img3,rank,var));
                            }
                        }
                    }

                    // 6==categories
                    objects = result.get(6);
                    ArrayList<Category> categories = new ArrayList<Category>();
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String n = jObj.getString("name");
                                String idO = jObj.getString("id");
                                int img = jObj.getInt("isimg");
                                String en = jObj.getString("enabled");

                                String descr = jObj.getString("description");
                                int r = 0;
                                try {
                                    // The rank is parsed on its own with a fallback of 0, so a
                                    // missing or non-numeric rank is the one key here that does
                                    // not fail the load.
                                    r = Integer.parseInt(jObj.getString("rank"));
                                } catch (Exception e) {
                                }
                                categories.add(new Category(n, idO, img, en,r,descr));
                            }
                        }
                    }

                    // 7==extras
                    objects = result.get(7);
                    ArrayList<Extra> extras = new ArrayList<Extra>();
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String n = jObj.getString("name");
                                String idO = jObj.getString("id");
                                String en = jObj.getString("enabled");
                                String p = jObj.getString("price");
                                String de = jObj.getString("description");
                                String set = jObj.getString("set");
                                String bu = jObj.getString("business");
                                String t = jObj.getString("text_to_end_user");
                                String hassize = jObj.getString("hassize");
                                extras.add(new Extra(n, de, p, idO, bu, en, set, t,hassize));
                            }
                        }
                    }

                    // 8==extra options
                    objects = result.get(8);
                    ArrayList<ExtraOption> extraOptions = new ArrayList<ExtraOption>();
                    if (objects != null) {
                        for (JSONObject jObj : objects) {
                            if (jObj != null) {
                                String idO = jObj.getString("id");
                                String p = jObj.getString("price");
                                String set = jObj.getString("set_id");
                                String oid = jObj.getString("option_id");
                                String on = jObj.getString("option_name");
                                String cn = jObj.getString("choice_name");
                                String cid = jObj.getString("choice_id");
                                String wr = jObj.getString("with_respect_to");
                                String cp = jObj.getString("copy");
                                String r = jObj.getString("rank");
                                String otext = jObj.getString("option_text_to_end_user");
                                String con = jObj.getString("conditional");
                                String max = jObj.getString("max_sel");
                                String mins = jObj.getString("min_sel");
                                String in = jObj.getString("ingredients");
                                String issize = jObj.getString("issize");
                                extraOptions.add(new ExtraOption(idO, p, set, oid, on, cn, cid, wr, cp, r, otext,con,max,mins,in,issize));
                            }
                        } 
                    }
                    
                   // Each non-null discount row overwrites the previous one, so the last row wins.
                   // An empty or null list leaves the discount fields as the Business constructor
                   // set them.
                   objects=result.get(9);
                   if (objects != null) {
                       for (JSONObject jObj : objects) {
                           if (jObj != null) {
                               business.discount=true;
                               business.discountType=jObj.getInt("discountype");
                               business.discountMin=(float)jObj.getDouble("minshop");
                               business.discountValue=(float)jObj.getDouble("rate");
                               
                           }
                       }
                       
                   }
                   
                   
                   objects=result.get(10);
                   // List 10 must hold at least one object with "date". This value is the business
                   // date used by the holiday check and the weekday computation below.
                   curDateBU=objects.get(0).getString("date");
                      
                   //Query for differen delivery costs depending on area 
                   ArrayList<DeliveryArea> areas = new ArrayList<DeliveryArea>();
                   objects = result.get(11);
                   if (objects != null) {
                       for (JSONObject jObj : objects) {
                           if (jObj != null) {
                               String zip = jObj.getString("zipcode");
                               String p = jObj.getString("cost");
                               String en = jObj.getString("enabled");
                               String idO = jObj.getString("id");
                               String mmmin = jObj.getString("mincost");
                               String ff = jObj.getString("freepurchase");
                               String fff = jObj.getString("lng_name");
                               String ffff = jObj.getString("type");
                               areas.add(new DeliveryArea(zip, Helper.getPrice(p),
                                       Helper.getBoolean(en), idO, Helper.getPrice(mmmin),Helper.getPrice(ff),fff,ffff));
                           }
                       }
                   }
                   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                   Calendar c = Calendar.getInstance();
                   c.setTime(sdf.parse(curDateBU));
                   // Calendar counts Sunday as 1 through Saturday as 7, so subtracting 2 makes
                   // Monday 0. For example, a Tuesday gives 3 - 2 = 1, and a Sunday gives -1 + 7 =
                   // 6. A date that does not parse throws into the outer catch.
                   parent.firstDay = c.get(Calendar.DAY_OF_WEEK) - 2;
                   if(parent.firstDay < 0) parent.firstDay += 7;
                   
               
                    // Only an enabled business is combined with its lists, saved, sent for address
                    // lookup and given follow-up time and date requests. Otherwise the disabled
                    // screen is shown, even though business has already been replaced.
                    if (business.enabled) {
                        getAdr();
                        business.combine(catalogs, dishes, categories,
                                extras, extraOptions, distances, zones, zipcodes,areas);
                        parent.saveBus(business);
                        new AsyncJSON(Collector.this).execute(new String[] {
                                "https://order.shop.example/app/uhrn.php",
                                "uhr" });
                        new AsyncJSON(Collector.this).execute(new String[] {
                                "https://order.shop.example/app/date.php",
                                "date" });
                    } else {
                        parent.disabled();
                    }

                } catch (Exception e) {
                    // The business field keeps the object built above even when a later step
                    // throws.
                    e.printStackTrace();
                    parent.fail();
                }
            }
        }
        else if (id.equals("uhr")) {

            // A time array that is null or not exactly three long is ignored, and the previous
            // time is kept. For example, time[2] = 3 gives curD 2, and time[2] = 0 gives curD 6.
            if (time != null && time.length==3) {
                curH = time[0];
                curM = time[1];
                if (time[2] > 0)
                    curD = time[2] - 1;
                else
                    curD = 6;
            }
            business.setTime(curH, curM, curD, curH, curM, curD, date);
            parent.ready();

           
        } else if (id.equals("uhrcart")) {
            // When the server hour and minute equal the stored ones, the catalogs are not
            // re-evaluated and the cart only gets checkSimple. The weekday is not compared.
            if (time != null && time.length==3 && curH == time[0] && time[1] == curM) {
            	if(parent.cartF!=null){
            		parent.cartF.checkSimple();
            	}
            } 
            
            else {
                if (time != null && time.length==3) {
                    curH = time[0];
                    curM = time[1];
                    if (time[2] > 0)
                        curD = time[2] - 1;
                    else
                        curD = 6;
                }
                
                // curDateBU comes from the last firm reply and is not refreshed here. On a holiday
                // curD becomes 7, which is outside the weekday range 0 to 6 produced above.
                for (String hol:business.holidays){
                	if(curDateBU.equals(hol))
                	{
                		curD=7;
                	}
                }
                
                boolean isSame = true;
                // The copy is taken before setTime, so the catalog list as it stood can be
                // compared with business.activeCatalogs after the call.
                ArrayList<Catalog> oldActive = new ArrayList<Catalog>(
                        business.activeCatalogs);
                business.setTime(curH, curM, curD, curH, curM, curD, date);
                // Both lists are sorted by id so that they can be compared position by position.
                // The sort also reorders business.activeCatalogs in place.
                Collections.sort(oldActive, new Comparator<Catalog>() {
                    public int compare(Catalog o1, Catalog o2) {
                        return (o1.id).compareTo(o2.id);
                    }
                });
                Collections.sort(business.activeCatalogs,
                        new Comparator<Catalog>() {
                            public int compare(Catalog o1, Catalog o2) {
                                return (o1.id).compareTo(o2.id);
                            }
                        });


                if (business.activeCatalogs.size() == oldActive.size()) {

                    for (int i = 0; i < business.activeCatalogs.size(); i++) {
                        // The comparison uses object references, not ids: a different Catalog
                        // object in the same position counts as a change even when its id is
                        // equal.
                        if (oldActive.get(i) != business.activeCatalogs.get(i)) {
                            isSame = false;
                            break;
                        }
                    }
                } else {
                    isSame = false;
                }
                // While only items are shown, any active catalog that is open at the current time
                // clears the flag and forces the changed path.
                if (business.onlyShowItems) {
                    for (Catalog cc : business.activeCatalogs) {
                        if (cc.isActive(curH, curM, curD)) {
                            isSame = false;
                            business.onlyShowItems = false;
                        }
                    }
                }

                // If nothing changed, the cart gets a full check. Otherwise the cart is replaced
                // by a new CartCollector, the user is asked to add the dishes again, and ready is
                // called.
                if (isSame) {
				
					if(parent.cartF != null)
						parent.cartF.check();
				} else {
					parent.cartC = new CartCollector(business);
					parent.simpleDialog("Die Speisekarte hat sich geändert. Bitte fügen Sie Ihre Gerichte erneut dem Warenkorb hinzu.");
					parent.ready();
				}
			}

        }
        

        else if (id.equals("make"))
        {
            // makeup.ser has a fixed name that does not include the business id, unlike the
            // contacts file; readMakeup can load it later.
            makeUp = make;
            writeToFile(makeUp, "makeup.ser");
            parent.receiveMake();
        }
        
        else if (id.equals("date"))
        {
            // Sets the time again with the newly received date, reusing the curH, curM and curD
            // already stored.
            business.setTime(curH, curM, curD, curH, curM, curD, date);
            curDate = date;
            
            if (parent.bussesRef != null) {
                parent.bussesRef.activityInd.setVisibility(View.GONE);
                // The no-argument Handler is bound to the calling thread's Looper. isWorking is
                // cleared 1000 ms after the indicator is hidden, not at once.
                final Handler mHandler = new Handler();
                Runnable mUpdateTimeTask = new Runnable() {
                    public void run() {
                        parent.bussesRef.isWorking = false;
                    }
                };
                mHandler.postDelayed(mUpdateTimeTask, 1000);
            }
        }
        else if (id.equals("adr"))
        {
            // A null address reply keeps the previous adr and does not notify parent.
            if (adrRes != null)
            {
                adr = adrRes;
                parent.receiveAdr();

            }
        }

    }


    /**
     * Writes the contacts, the make-up or the business that MainActivity keeps. Any IO error is
     * only printed. The stream is not closed on that path, and the file may be left partly written.
     */
    public void writeToFile(Serializable data, String filename) {
		ObjectOutput out;
		try {
			// new File(dir, "") gives the directory path itself, and the file name is appended to
			// it. An existing file of that name is overwritten with one serialized object.
			out = new ObjectOutputStream(new FileOutputStream(new File(
					parent.getFilesDir(), "")
					+ File.separator + filename));
			out.writeObject(data);
			out.close();
		

		} catch (FileNotFoundException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();

		}

	}

    /**
     * Returns null on any of the caught failures. For example, on a first start with no contacts
     * file, the FileNotFoundException is printed and null is returned.
     */
    private SaveObj readFromFile(String filename) {
		SaveObj res = null;
		ObjectInputStream input;
		try {
			input = new ObjectInputStream(new FileInputStream(new File(
					new File(parent.getFilesDir(), "")
							+ File.separator
									+ filename)));
			res = (SaveObj) input.readObject();
			input.close();

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

    /**
     * On any caught failure makeUp keeps its previous value.
     */
    public void readMakeup(String filename) {
        ObjectInputStream input;
        try {
            input = new ObjectInputStream(new FileInputStream(new File(
                    new File(parent.getFilesDir(), "")
                            + File.separator
                            + filename)));
            makeUp = (MakeUpInfo) input.readObject();
            input.close();

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a directions request from origin to destination, using the default string form of
     * each double, under the tag "geodis".
     */
    public void getDistance(double lat1, double lng1, double lat2, double lng2) {
        new AsyncJSON(Collector.this).execute(new String[] {
                "https://maps.googleapis.com/maps/api/directions/json?origin="
                        + lat1 + "," + lng1 + "&destination=" + lat2 + ","
                        + lng2, "geodis" });
    }
    
    /**
     * The same request as getDistance, but tagged "geodisbus" so its reply can be told apart from
     * the other one.
     */
    public void getDistanceBus(double lat1, double lng1, double lat2, double lng2) {
        new AsyncJSON(Collector.this).execute(new String[] {
                "https://maps.googleapis.com/maps/api/directions/json?origin="
                        + lat1 + "," + lng1 + "&destination=" + lat2 + ","
                        + lng2, "geodisbus" });
    }

}
