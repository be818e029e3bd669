/*
 * Stand-in for the shop's server (not the app's code). The app talks to it at
 * https://order.shop.example/app/ and https://shop.example/ (Collector and AsyncJSON, cart.java,
 * Business's image loading); that server can't be had, so this one answers on 127.0.0.2:443, where
 * stubs/hosts points both names, with the certificate of stubs/server.p12 (see Https). Every answer
 * is computed from one pizza shop's data, stubs/shop.json (id 89), and the request. Both host names
 * are served alike; GET and POST are answered alike.
 *
 * Start: ShopServer.start() (once per JVM; a second call does nothing), or main for a manual run
 * (as root, from the project's root; see README.md).
 *
 * Settings, system properties read at every request:
 *   standin.shop.clock    the shop's local date and time, "yyyy-MM-ddTHH:mm" (e.g. 2026-05-12T12:30);
 *                         unset: the real time in Europe/Berlin. uhrn, date, adr, the business date
 *                         and the time of an accepted order come from it.
 *   standin.shop.off      "true": androidcheckb sends the business with androidenabled "f".
 *   standin.shop.distext  a text: androidcheckb answers [[{"distext":"<text>"}]] (shop closed).
 *   standin.shop.down     "true": every request is dropped unanswered, as by a server out of reach.
 *
 * Public members: start(), main(String[]), orders() (the orders kept, by number: a map of the
 * fields data, recentdata, buyer, owner, ispp, code, status, comment, timeleft, and payment once
 * its payment page was paid), tablet(number, status, minutes, comment) (the shop's tablet answering
 * an order), paid, and the setting names CLOCK, OFF, DISTEXT, DOWN. Robolectric loads this class
 * anew in each sandbox; the server and the orders stay with one copy, the one on the system class
 * path when there is one, and the others call it.
 *
 * It is a billing stand-in for the PayPal and Sofortüberweisung pages: every payment there is
 * recorded unpaid. Only a test may switch it to paid, by setting paid on the copy that serves (the
 * one on the system class path); no start, setting or method of its own does.
 *
 * Wire formats. Replies that AsyncJSON parses are UTF-8 JSON (application/json; charset=UTF-8):
 *   /app/androidcheckb.php?id=<id>  a JSON array of 12 JSON arrays of objects, list i being
 *       Collector's result.get(i): [[business], [catalogs], [distance tiers], [zones: none],
 *       [zip codes], [dishes], [categories], [extras], [extra options], [the data's discounts],
 *       [{"date":"yyyy-MM-dd"}], [areas: none]]. Every value is a JSON string; a field holding
 *       structured data (schedule, location, holidays, dishes, days, servearea, ingredients,
 *       variants, with_respect_to) holds it as JSON text inside the string, as Collector reads it
 *       with getString. With standin.shop.distext: [[{"distext":"<text>"}]]. Another id: [].
 *       AsyncJSON makes the ArrayList<ArrayList<JSONObject>> element by element.
 *   /app/getmakeup.php?id=<id>  {"mainColorSolid":"#AARRGGBB", "mainTextColorSolid", "mainColor",
 *       "mainColorPressed", "mainTextColor", "openTimesStr", "deliveryTimesStr"}: MakeUpInfo's
 *       field names. Another id: {}.
 *   /app/uhrn.php  [hour, minute, weekday], JSON numbers, weekday 0 Sunday, 1..6 Monday..Saturday:
 *       the int[3] as it is.
 *   /app/date.php  {"date":"yyyy-MM-dd"}.
 *   /app/adr.php?id=&zip=&loc=&street=&num=  {"error":"none", "delivercost":"x.yy",
 *       "mincost":"x.yy", "freepurchase":"x.yy", "opennow":b, "deliveryallowed":b,
 *       "pickupallowed":b} (b a JSON boolean); {"error":"noaddress"} for an address not in the
 *       street list (zip, loc and street compared without case, umlauts spelled out, only letters
 *       and digits; num up to the street's last number); {"error":"notfound"} outside the
 *       delivery area; {"error":"nobusiness"} for another id. The zip code list goes first, then
 *       the distance tiers by the street's distance from the shop, whose mincost is the business
 *       minimum; a free-delivery threshold of 0 (none) is answered as 9999.99.
 *   /app/checkcode.php?code=&bus=  a JSON array of numbers, the float[] of cart.orderResult:
 *       [type, minimum, value] (type 1 percent, 2 euros), [-1] unknown, [-2] already used (a
 *       one-time code once an order has carried it).
 * Replies that cart reads through Apache HttpClient are ISO-8859-1 text:
 *   /app/sendorderpost.php  form fields data, recentdata, buyer, owner, ispp (read in the form's
 *       charset, ISO-8859-1 when none is given). Keeps the order and answers its number, counting up
 *       from firstOrder; for ispp 2: <number><--->{"merchant_id", "signature", "timestamp"
 *       (yyyyMMddHHmmss UTC), "request_id" (new UUID), "amount" (grandtotal, two decimals),
 *       "currency":"EUR", "redirect_url"}, signature = lowercase hex SHA-256 of the UTF-8 text
 *       timestamp + request_id + merchant_id + amount + currency + the data's payment secret.
 *       An order without dishes or without the buyer's name: "-ERROR-: <why>" (cart shows the
 *       text from index 9).
 *   /app/checkstatus.php?id=<number>  {"status":"0","comment":""} waiting; {"status":"1",
 *       "comment":"..","data":"{\"timeleft\":\"<epoch ms>\"}"} accepted; {"status":"2",
 *       "comment":".."} refused; {"status":"-1","comment":".."} for an unknown number.
 * Payment pages (HTML, UTF-8), which the app's PaymentActivity (PayPal) and PaymentActivityS show:
 *   /app/paypal.php?id=<number>, /app/sofort.php?id=<number>  the page of an order posted with ispp
 *       1 or 3 (404 otherwise): its grandtotal, a form posting id to https://shop.example/app/pay.php
 *       ("Bezahlen") and a link to the return address with status=cancel ("Abbrechen").
 *   POST /app/pay.php  form id: records the order's payment "paid" (only when a test set paid) or
 *       "unpaid" and answers 303 to the return address,
 *       https://shop.example/app/return.php?id=<number>&status=success|failure (not served: the
 *       app finishes there).
 * Images: /panel/images/dishes/<id>/1/original.jpg and /panel/images/categories/<id>/1/original.jpg
 * answer stubs/placeholder.png (image/png) for a dish or category whose data says "image": true,
 * 404 otherwise. Any other path: 404.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class ShopServer {

	public static final String CLOCK = "standin.shop.clock";
	public static final String OFF = "standin.shop.off";
	public static final String DISTEXT = "standin.shop.distext";
	public static final String DOWN = "standin.shop.down";

	/** False (unpaid) unless a test sets it. */
	public static volatile boolean paid;

	static final String RETURN = "https://shop.example/app/return.php";
	static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
	static final String PNG = "stubs/placeholder.png";
	static JsonObject shop;
	static HttpsServer server;
	static final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

	public static void main(String[] args) {
		start();
		System.out.println("Shop stand-in on https://order.shop.example/ and https://shop.example/ (127.0.0.2:443)");
	}

	public static void start() {
		if (Https.home(ShopServer.class) != ShopServer.class) {
			Https.atHome(ShopServer.class, "start");
			return;
		}
		synchronized (ShopServer.class) {
			if (server != null)
				return;
			try {
				shop = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/shop.json")), StandardCharsets.UTF_8)).getAsJsonObject();
				server = Https.server("127.0.0.2", 443);
			} catch (Exception e) {
				throw new IllegalStateException("shop stand-in: " + e, e);
			}
			server.createContext("/", ShopServer::handle);
			server.start();
		}
	}

	/** The orders kept, by order number, oldest first. */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> orders() {
		return Https.home(ShopServer.class) != ShopServer.class ? (Map<String, Map<String, String>>) Https.atHome(ShopServer.class, "orders") : orders;
	}

	/**
	 * The shop's tablet answers an order: status 0 waiting, 1 accepted (ready or delivered in
	 * minutes from the shop's clock), 2 refused; comment goes with it. False for an unknown number.
	 */
	public static boolean tablet(String number, int status, int minutes, String comment) {
		if (Https.home(ShopServer.class) != ShopServer.class)
			return (Boolean) Https.atHome(ShopServer.class, "tablet", number, status, minutes, comment);
		Map<String, String> o = orders.get(number);
		if (o == null)
			return false;
		o.put("status", "" + status);
		o.put("comment", comment == null ? "" : comment);
		o.put("timeleft", "" + now().plusMinutes(minutes).atZone(BERLIN).toInstant().toEpochMilli());
		return true;
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			if (Boolean.getBoolean(DOWN))
				return;
			String path = x.getRequestURI().getPath();
			Map<String, String> q = Https.form(x.getRequestURI().getRawQuery(), "UTF-8");
			if (path.startsWith("/panel/images/")) {
				image(x, path.split("/"));
			} else if (path.equals("/app/androidcheckb.php")) {
				json(x, firm(q.get("id")));
			} else if (path.equals("/app/getmakeup.php")) {
				json(x, shop.get("id").getAsString().equals(q.get("id")) ? shop.get("makeup") : new JsonObject());
			} else if (path.equals("/app/uhrn.php")) {
				LocalDateTime t = now();
				JsonArray a = new JsonArray();
				a.add(t.getHour());
				a.add(t.getMinute());
				a.add(t.getDayOfWeek().getValue() % 7);
				json(x, a);
			} else if (path.equals("/app/date.php")) {
				json(x, date());
			} else if (path.equals("/app/adr.php")) {
				json(x, adr(q));
			} else if (path.equals("/app/checkcode.php")) {
				json(x, code(q.get("code"), q.get("bus")));
			} else if (path.equals("/app/sendorderpost.php")) {
				String type = x.getRequestHeaders().getFirst("Content-Type");
				String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
				text(x, order(Https.form(new String(Https.read(x.getRequestBody()), "ISO-8859-1"), charset)));
			} else if (path.equals("/app/paypal.php") || path.equals("/app/sofort.php")) {
				payPage(x, q.get("id"), path.equals("/app/paypal.php") ? "1" : "3");
			} else if (path.equals("/app/pay.php")) {
				pay(x, Https.form(new String(Https.read(x.getRequestBody()), "ISO-8859-1"), "UTF-8").get("id"));
			} else if (path.equals("/app/checkstatus.php")) {
				text(x, status(q.get("id")).toString());
			} else {
				Https.send(x, 404, "text/plain", "Not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Https.send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	/** The shop's local time: the clock setting, else now in Berlin. */
	static LocalDateTime now() {
		String clock = System.getProperty(CLOCK);
		return clock == null || clock.isEmpty() ? LocalDateTime.now(BERLIN) : LocalDateTime.parse(clock);
	}

	static JsonObject date() {
		JsonObject o = new JsonObject();
		o.addProperty("date", now().toLocalDate().toString());
		return o;
	}

	static JsonArray firm(String id) {
		JsonArray r = new JsonArray();
		if (!shop.get("id").getAsString().equals(id))
			return r;
		String distext = System.getProperty(DISTEXT);
		if (distext != null) {
			JsonObject o = new JsonObject();
			o.addProperty("distext", distext);
			r.add(list(o));
			return r;
		}
		JsonObject b = shop.getAsJsonObject("business").deepCopy();
		b.addProperty("id", id);
		b.addProperty("androidenabled", Boolean.getBoolean(OFF) ? "f" : "t");
		b.addProperty("location", shop.get("location").toString());
		b.addProperty("holidays", shop.get("holidays").toString());
		JsonObject schedule = new JsonObject();
		schedule.add("days", shop.get("days"));
		JsonObject sdays = new JsonObject();
		for (Map.Entry<String, JsonElement> e : shop.getAsJsonObject("hours").entrySet())
			sdays.add(e.getKey(), span(e.getValue().getAsJsonArray()));
		schedule.add("sdays", sdays);
		b.addProperty("schedule", schedule.toString());
		r.add(list(b));

		JsonArray catalogs = new JsonArray();
		for (JsonElement e : shop.getAsJsonArray("catalogs")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject o = pick(c, "id", "name", "pickup", "delivery", "comments");
			o.addProperty("dishes", c.get("dishes").toString());
			o.addProperty("days", c.get("days").toString());
			o.addProperty("schedule", span(c.getAsJsonArray("hours")).toString());
			o.addProperty("enabled", "t");
			catalogs.add(o);
		}
		r.add(catalogs);

		JsonObject distance = shop.getAsJsonObject("distance");
		JsonObject d = pick(distance, "id", "name", "maxallow");
		d.addProperty("enabled", "t");
		JsonObject servearea = new JsonObject();
		JsonArray tiers = distance.getAsJsonArray("tiers");
		for (int i = 0; i < 5; i++) {
			String free = "0";
			if (i < tiers.size()) {
				JsonObject area = new JsonObject();
				area.addProperty("area", pick(tiers.get(i).getAsJsonObject(), "from", "to", "price").toString());
				servearea.add("delivery" + (i + 1), area);
				free = tiers.get(i).getAsJsonObject().get("free").getAsString();
			}
			d.addProperty("freepurchase" + "abcde".charAt(i), free);
		}
		d.addProperty("servearea", servearea.toString());
		r.add(list(d));
		r.add(new JsonArray());
		r.add(shop.getAsJsonArray("zipcodes"));

		JsonArray dishes = new JsonArray();
		for (JsonElement e : shop.getAsJsonArray("dishes")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject o = pick(s, "id", "name", "description", "category");
			o.addProperty("business", id);
			o.addProperty("ingredients", s.get("ingredients").toString());
			o.addProperty("extras", "null");
			o.addProperty("price", s.getAsJsonArray("variants").get(0).getAsJsonObject().get("price").getAsString());
			o.addProperty("enabled", "t");
			o.addProperty("feature", "f");
			o.addProperty("isimg", s.get("image").getAsBoolean() ? "1" : "0");
			o.addProperty("isimg2", "0");
			o.addProperty("isimg3", "0");
			o.addProperty("rank_cat", s.get("rank").getAsString());
			o.addProperty("variants", s.get("variants").toString());
			dishes.add(o);
		}
		r.add(dishes);

		JsonArray categories = new JsonArray();
		for (JsonElement e : shop.getAsJsonArray("categories")) {
			JsonObject o = pick(e.getAsJsonObject(), "id", "name", "rank", "description");
			o.addProperty("isimg", e.getAsJsonObject().get("image").getAsBoolean() ? "1" : "0");
			o.addProperty("enabled", "t");
			categories.add(o);
		}
		r.add(categories);

		JsonArray extras = new JsonArray();
		JsonArray options = new JsonArray();
		for (JsonElement e : shop.getAsJsonArray("extras")) {
			JsonObject s = e.getAsJsonObject();
			String extraId = s.get("id").getAsString();
			JsonObject o = pick(s, "id", "name");
			o.addProperty("enabled", "t");
			o.addProperty("price", "0.00");
			o.addProperty("description", "");
			o.addProperty("set", extraId);
			o.addProperty("business", id);
			o.addProperty("text_to_end_user", s.get("text").getAsString());
			o.addProperty("hassize", "f");
			extras.add(o);
			int n = 0;
			for (JsonElement g : s.getAsJsonArray("groups")) {
				JsonObject group = g.getAsJsonObject();
				for (JsonElement c : group.getAsJsonArray("choices")) {
					JsonArray choice = c.getAsJsonArray();
					JsonObject opt = new JsonObject();
					opt.addProperty("id", extraId + String.format("%02d", ++n));
					opt.addProperty("price", choice.get(2).getAsString());
					opt.addProperty("set_id", extraId);
					opt.addProperty("option_id", group.get("id").getAsString());
					opt.addProperty("option_name", group.get("name").getAsString());
					opt.addProperty("choice_name", choice.get(1).getAsString());
					opt.addProperty("choice_id", choice.get(0).getAsString());
					opt.addProperty("with_respect_to", group.has("under") ? group.get("under").toString() : "null");
					opt.addProperty("copy", "");
					opt.addProperty("rank", group.get("rank").getAsString());
					opt.addProperty("option_text_to_end_user", group.get("text").getAsString());
					opt.addProperty("conditional", "f");
					opt.addProperty("max_sel", group.get("max").getAsString());
					opt.addProperty("min_sel", group.get("min").getAsString());
					opt.addProperty("ingredients", "f");
					opt.addProperty("issize", "f");
					options.add(opt);
				}
			}
		}
		r.add(extras);
		r.add(options);
		r.add(shop.getAsJsonArray("discounts"));
		r.add(list(date()));
		r.add(new JsonArray());
		return r;
	}

	/** ["11:30","22:00"] as {"opens":{"hour":"11","minute":"30"},"closes":{"hour":"22","minute":"00"}}. */
	static JsonObject span(JsonArray hours) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < 2; i++) {
			String[] hm = hours.get(i).getAsString().split(":");
			JsonObject t = new JsonObject();
			t.addProperty("hour", hm[0]);
			t.addProperty("minute", hm[1]);
			o.add(i == 0 ? "opens" : "closes", t);
		}
		return o;
	}

	static JsonArray list(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, from.get(k).getAsString());
		return o;
	}

	static JsonObject adr(Map<String, String> q) {
		JsonObject r = new JsonObject();
		if (!shop.get("id").getAsString().equals(q.get("id"))) {
			r.addProperty("error", "nobusiness");
			return r;
		}
		String num = q.containsKey("num") ? q.get("num").replaceAll("\\D.*", "") : "";
		JsonObject street = null;
		for (JsonElement e : shop.getAsJsonArray("streets")) {
			JsonObject s = e.getAsJsonObject();
			if (plain(s.get("zip")).equals(plain(q.get("zip"))) && plain(s.get("loc")).equals(plain(q.get("loc")))
					&& plain(s.get("street")).equals(plain(q.get("street"))) && !num.isEmpty()
					&& Integer.parseInt(num) >= 1 && Integer.parseInt(num) <= s.get("numbers").getAsInt())
				street = s;
		}
		if (street == null) {
			r.addProperty("error", "noaddress");
			return r;
		}
		String cost = null, min = null, free = null;
		for (JsonElement e : shop.getAsJsonArray("zipcodes")) {
			JsonObject z = e.getAsJsonObject();
			if (z.get("zipcode").getAsString().equals(street.get("zip").getAsString()) && z.get("enabled").getAsString().equals("t")) {
				cost = z.get("cost").getAsString();
				min = z.get("mincost").getAsString();
				free = z.get("freepurchase").getAsString();
			}
		}
		if (cost == null) {
			JsonObject loc = shop.getAsJsonObject("location");
			double km = km(loc.get("latitud").getAsDouble(), loc.get("longitud").getAsDouble(), street.get("lat").getAsDouble(), street.get("lng").getAsDouble());
			for (JsonElement e : shop.getAsJsonObject("distance").getAsJsonArray("tiers")) {
				JsonObject t = e.getAsJsonObject();
				if (cost == null && km >= t.get("from").getAsDouble() && km < t.get("to").getAsDouble()) {
					cost = t.get("price").getAsString();
					min = shop.getAsJsonObject("business").get("minimum").getAsString();
					free = t.get("free").getAsString();
				}
			}
		}
		if (cost == null) {
			r.addProperty("error", "notfound");
			return r;
		}
		LocalDateTime t = now();
		boolean open = open(shop.getAsJsonArray("days"), shop.getAsJsonObject("hours").getAsJsonArray(day(t)), t);
		boolean delivery = false, pickup = false, catalog = false;
		for (JsonElement e : shop.getAsJsonArray("catalogs")) {
			JsonObject c = e.getAsJsonObject();
			if (open && open(c.getAsJsonArray("days"), c.getAsJsonArray("hours"), t)) {
				catalog = true;
				delivery |= c.get("delivery").getAsString().equals("t");
				pickup |= c.get("pickup").getAsString().equals("t");
			}
		}
		r.addProperty("error", "none");
		r.addProperty("delivercost", cost);
		r.addProperty("mincost", min);
		r.addProperty("freepurchase", new BigDecimal(free).signum() > 0 ? free : "9999.99");
		r.addProperty("opennow", catalog);
		r.addProperty("deliveryallowed", delivery);
		r.addProperty("pickupallowed", pickup);
		return r;
	}

	/** Lower case, umlauts and ß spelled out, letters and digits only: "Müllerstraße" gives "muellerstrasse". */
	static String plain(Object s) {
		String t = s == null ? "" : s instanceof JsonElement ? ((JsonElement) s).getAsString() : (String) s;
		return t.toLowerCase().replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss").replaceAll("[^a-z0-9]", "");
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	/** The schedule's day key: "1".."7" Monday..Sunday, "8" on a holiday. */
	static String day(LocalDateTime t) {
		for (JsonElement h : shop.getAsJsonArray("holidays"))
			if (h.getAsString().equals(t.toLocalDate().toString()))
				return "8";
		return "" + t.getDayOfWeek().getValue();
	}

	/** Open on the day ("0" all days) between the hours, both inclusive; 00:00-00:00 is never open. */
	static boolean open(JsonArray days, JsonArray hours, LocalDateTime t) {
		boolean day = false;
		for (JsonElement d : days)
			day |= d.getAsString().equals("0") || d.getAsString().equals(day(t));
		int now = t.getHour() * 100 + t.getMinute();
		int opens = Integer.parseInt(hours.get(0).getAsString().replace(":", ""));
		int closes = Integer.parseInt(hours.get(1).getAsString().replace(":", ""));
		return day && closes > 0 && now >= opens && now <= closes;
	}

	static JsonArray code(String code, String bus) {
		JsonArray r = new JsonArray();
		if (shop.get("id").getAsString().equals(bus))
			for (JsonElement e : shop.getAsJsonArray("codes")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("code").getAsString().equals(code)) {
					if (c.has("once") && (c.has("used") && c.get("used").getAsBoolean() || used(code))) {
						r.add(-2);
					} else {
						r.add(new BigDecimal(c.get("type").getAsString()));
						r.add(new BigDecimal(c.get("min").getAsString()));
						r.add(new BigDecimal(c.get("value").getAsString()));
					}
					return r;
				}
			}
		r.add(-1);
		return r;
	}

	static boolean used(String code) {
		synchronized (orders) {
			for (Map<String, String> o : orders.values())
				if (code.equals(o.get("code")))
					return true;
		}
		return false;
	}

	static String order(Map<String, String> f) throws Exception {
		JsonObject data;
		JsonArray dishes;
		String name;
		try {
			data = JsonParser.parseString(f.get("data")).getAsJsonObject();
			dishes = data.getAsJsonArray("business").get(0).getAsJsonObject().getAsJsonArray("dishes");
			name = data.getAsJsonObject("buyer").has("name") ? data.getAsJsonObject("buyer").get("name").getAsString().trim() : "";
		} catch (RuntimeException e) {
			return "-ERROR-: Die Bestelldaten sind unvollständig.";
		}
		if (dishes == null || dishes.size() == 0)
			return "-ERROR-: Die Bestellung enthält keine Gerichte.";
		if (name.isEmpty() || name.equals("null"))
			return "-ERROR-: Der Name des Bestellers fehlt.";
		Map<String, String> o = new HashMap<String, String>();
		for (String k : new String[] { "data", "recentdata", "buyer", "owner", "ispp" })
			o.put(k, f.get(k));
		if (data.has("discountcode") && data.get("discountcategory").getAsString().equals("discountcode"))
			o.put("code", data.get("discountcode").getAsString());
		o.put("status", "0");
		o.put("comment", "");
		o.put("timeleft", "");
		String number;
		synchronized (orders) {
			number = "" + (shop.get("firstOrder").getAsInt() + orders.size());
			orders.put(number, o);
		}
		if (!"2".equals(f.get("ispp")))
			return number;
		JsonObject payment = shop.getAsJsonObject("payment");
		JsonObject p = new JsonObject();
		String timestamp = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		String requestId = UUID.randomUUID().toString();
		String amount = new BigDecimal(data.get("grandtotal").getAsString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		String merchant = payment.get("merchant_id").getAsString();
		StringBuilder signature = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest((timestamp + requestId + merchant + amount + "EUR" + payment.get("secret").getAsString()).getBytes(StandardCharsets.UTF_8)))
			signature.append(String.format("%02x", b));
		p.addProperty("merchant_id", merchant);
		p.addProperty("signature", signature.toString());
		p.addProperty("timestamp", timestamp);
		p.addProperty("request_id", requestId);
		p.addProperty("amount", amount);
		p.addProperty("currency", "EUR");
		p.addProperty("redirect_url", "https://shop.example/panel/payment-gateway/evlabex/redirect.php?id=" + number);
		return number + "<--->" + p;
	}

	static JsonObject status(String number) {
		JsonObject r = new JsonObject();
		Map<String, String> o = number == null ? null : orders.get(number.trim());
		if (o == null) {
			r.addProperty("status", "-1");
			r.addProperty("comment", "Unbekannte Bestellung");
			return r;
		}
		r.addProperty("status", o.get("status"));
		r.addProperty("comment", o.get("comment"));
		if (o.get("status").equals("1")) {
			JsonObject d = new JsonObject();
			d.addProperty("timeleft", o.get("timeleft"));
			r.addProperty("data", d.toString());
		}
		return r;
	}

	/** The payment page of an order posted with that ispp (1 PayPal, 3 Sofortüberweisung). */
	static void payPage(HttpExchange x, String number, String ispp) throws IOException {
		Map<String, String> o = number == null ? null : orders.get(number);
		if (o == null || !ispp.equals(o.get("ispp"))) {
			Https.send(x, 404, "text/plain", "Not found".getBytes());
			return;
		}
		String total = JsonParser.parseString(o.get("data")).getAsJsonObject().get("grandtotal").getAsString().replace('.', ',');
		String page = "<html><body><h1>" + (ispp.equals("1") ? "PayPal" : "Sofortüberweisung") + "</h1><p>Bestellung " + number + ": " + total + " €</p>"
				+ "<form method=\"post\" action=\"https://shop.example/app/pay.php\"><input type=\"hidden\" name=\"id\" value=\"" + number + "\">"
				+ "<button type=\"submit\">Bezahlen</button></form><a href=\"" + RETURN + "?id=" + number + "&amp;status=cancel\">Abbrechen</a></body></html>";
		Https.send(x, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Pays an order on its payment page: paid only when a test set paid, else unpaid; then to the return address. */
	static void pay(HttpExchange x, String number) throws IOException {
		Map<String, String> o = number == null ? null : orders.get(number);
		if (o == null || !("1".equals(o.get("ispp")) || "3".equals(o.get("ispp")))) {
			Https.send(x, 404, "text/plain", "Not found".getBytes());
			return;
		}
		o.put("payment", paid ? "paid" : "unpaid");
		String to = RETURN + "?id=" + number + "&status=" + (paid ? "success" : "failure");
		x.getResponseHeaders().set("Location", to);
		Https.send(x, 303, "text/plain", to.getBytes());
	}

	static void image(HttpExchange x, String[] path) throws IOException {
		// /panel/images/<dishes|categories>/<id>/1/original.jpg
		if (path.length == 7 && path[5].equals("1") && path[6].equals("original.jpg"))
			for (JsonElement e : shop.getAsJsonArray(path[3]))
				if (e.getAsJsonObject().get("id").getAsString().equals(path[4]) && e.getAsJsonObject().get("image").getAsBoolean()) {
					Https.send(x, 200, "image/png", Files.readAllBytes(Paths.get(PNG)));
					return;
				}
		Https.send(x, 404, "text/plain", "Not found".getBytes());
	}

	static void json(HttpExchange x, JsonElement body) throws IOException {
		Https.send(x, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void text(HttpExchange x, String body) throws IOException {
		Https.send(x, 200, "text/plain; charset=ISO-8859-1", body.getBytes(StandardCharsets.ISO_8859_1));
	}
}
