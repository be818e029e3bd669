/*
 * Stand-in for the payment gateway (not the SDK's code). The payment SDK (de.evlabex.paymentsdk)
 * talks to the gateway host of its environment (api.Environment); that gateway, its card issuers'
 * 3-D Secure page (ACS) and PayPal's page can't be had, so this one serves them all on 127.0.0.3,
 * where stubs/hosts points every payment host: https on 443 with the certificate of
 * stubs/server.p12 (see Https) and plain http on 80. Every host name is served alike.
 *
 * It is a billing stand-in: every payment it answers is failed (unpaid). Only a test may switch it
 * to approve, by setting approve on the copy that serves (the one on the system class path); no
 * start, setting or method of its own does.
 *
 * Start: PaymentServer.start() (once per JVM; a second call does nothing), or main for a manual run
 * (as root, from the project's root; see README.md). Robolectric loads this class anew in each
 * sandbox; the servers and the transactions stay with one copy, the one on the system class path
 * when there is one, and the others call it.
 *
 * Wire formats (the SDK's: Javadoc of ResponseHelper and of api.models.*):
 *   POST /engine/rest/mobile/payments  the XML <payment> the SDK writes. Checked: merchant-account-id,
 *       request-id (new for the merchant), requested-amount with a currency, payment-method name and
 *       transaction-type are required; creditcard needs a card number (digits, Luhn) with an expiry
 *       month and year (2 or 4 digits) not past, or a card-token it issued, or a cryptogram;
 *       sepadirectdebit needs an IBAN with valid check digits; paypal nothing more. A bad request is
 *       answered 400 with an error body {"payment":{"transaction-state":"failed","statuses":
 *       {"status":[{"code":"400.xxxx","description":"<why>"}]}}}. Otherwise it keeps the transaction
 *       and answers 200 {"payment":{...}}: transaction-id (new), request-id, transaction-type,
 *       transaction-state ("failed", or "success" when approving), statuses, payment-methods
 *       {"payment-method":[{"name":<the request's>}]}, and for a card its card-token {token-id,
 *       masked-account-number} (one token per card number). Two kinds are answered "in-progress":
 *       a card payment with <three-d attempt-three-d="true"/> gets three-d {acs-url: <host>/acs,
 *       pareq}, notifications {notification:[{url: <host>/term}]} (the TermUrl) and custom-fields
 *       {custom-field:[{field-name:"transaction-id", field-value:<id>}]}; a PayPal payment gets
 *       payment-method url <host>/paypal?id=<transaction-id>.
 *   GET /engine/rest/mobile/merchants/<merchant>/requests/<request-id>  {"payment":{...}}, the
 *       transaction as it stands; 404 with an error body for an unknown one.
 *   POST /acs  form PaReq, TermUrl, MD: the card issuer's page, HTML whose form posts PaRes and MD
 *       to the TermUrl at once (a PaReq is good once; else 400).
 *   POST /term  form PaRes, MD: ends the 3-D Secure payment and answers the result page.
 *   GET /paypal?id=<transaction-id>  PayPal's page: ends the PayPal payment and answers the result
 *       page (404 for an unknown or ended one).
 *   An ended transaction no longer carries three-d, notifications, custom-fields or the PayPal url.
 *   The result page's script passes the payment, {"payment":{...}} as JSON text, to the SDK's
 *   bridge: var result = {...}; window.mobileTransactionHandler.onTransactionChange(JSON.stringify(result));
 * Any other path: 404.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentServer {

	/** False (unpaid) unless a test sets it. */
	public static volatile boolean approve;

	static final String PAYMENTS = "/engine/rest/mobile/payments";
	static final String REQUESTS = "/engine/rest/mobile/merchants/";
	static HttpServer http, https;
	/** Transactions by merchant/request-id; their keys by transaction id, and by PaReq or PaRes; card tokens. */
	static final Map<String, JsonObject> payments = new HashMap<String, JsonObject>();
	static final Map<String, String> keys = new HashMap<String, String>();
	static final Map<String, String> secrets = new HashMap<String, String>();
	static final Map<String, String> tokens = new HashMap<String, String>();
	static final Map<String, String> masked = new HashMap<String, String>();

	public static void main(String[] args) {
		start();
		System.out.println("Payment gateway stand-in on the payment hosts (127.0.0.3, https 443, http 80)");
	}

	public static void start() {
		if (Https.home(PaymentServer.class) != PaymentServer.class) {
			Https.atHome(PaymentServer.class, "start");
			return;
		}
		synchronized (PaymentServer.class) {
			if (https != null)
				return;
			try {
				https = Https.server("127.0.0.3", 443);
				http = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
			} catch (Exception e) {
				throw new IllegalStateException("payment stand-in: " + e, e);
			}
			for (HttpServer s : new HttpServer[] { https, http }) {
				s.createContext("/", PaymentServer::handle);
				s.start();
			}
		}
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String site = (x instanceof HttpsExchange ? "https://" : "http://") + x.getRequestHeaders().getFirst("Host");
			String body = new String(Https.read(x.getRequestBody()), StandardCharsets.UTF_8);
			String[] answer;
			synchronized (PaymentServer.class) {
				if (path.equals(PAYMENTS) && x.getRequestMethod().equals("POST"))
					answer = pay(body, site);
				else if (path.startsWith(REQUESTS) && path.split("/").length == 8 && path.split("/")[6].equals("requests"))
					answer = lookup(path.split("/")[5] + "/" + path.split("/")[7]);
				else if (path.equals("/acs"))
					answer = acs(Https.form(body, "UTF-8"));
				else if (path.equals("/term"))
					answer = term(Https.form(body, "UTF-8"));
				else if (path.equals("/paypal"))
					answer = payPal(Https.form(x.getRequestURI().getRawQuery(), "UTF-8").get("id"));
				else
					answer = new String[] { "404", "text/plain", "Not found" };
			}
			Https.send(x, Integer.parseInt(answer[0]), answer[1] + "; charset=UTF-8", answer[2].getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			Https.send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	static String[] pay(String xml, String site) {
		Element p;
		try {
			p = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return error("400", "400.1000", "The request is no payment XML: " + e.getMessage());
		}
		String merchant = text(p, "merchant-account-id"), request = text(p, "request-id");
		String method = attribute(p, "payment-methods/payment-method", "name"), type = text(p, "transaction-type");
		String amount = text(p, "requested-amount"), currency = attribute(p, "requested-amount", "currency");
		String number = text(p, "card/account-number"), token = text(p, "card-token/token-id");
		String why = merchant == null ? "merchant-account-id is missing"
				: request == null ? "request-id is missing"
				: payments.containsKey(merchant + "/" + request) ? "request-id " + request + " was used already"
				: amount == null || !amount.matches("\\d+(\\.\\d+)?") || currency == null ? "requested-amount with its currency is missing"
				: method == null ? "payment-method is missing"
				: type == null ? "transaction-type is missing"
				: method.equals("creditcard") ? card(p, number, token)
				: method.equals("sepadirectdebit") ? iban(text(p, "bank-account/iban"))
				: method.equals("paypal") ? null : "payment method " + method + " is not offered";
		if (why != null)
			return error("400", "400.1001", why);
		JsonObject t = new JsonObject();
		String id = UUID.randomUUID().toString();
		t.addProperty("transaction-id", id);
		t.addProperty("request-id", request);
		t.addProperty("transaction-type", type);
		JsonObject m = new JsonObject();
		m.addProperty("name", method);
		t.add("payment-methods", one("payment-method", m));
		keys.put(id, merchant + "/" + request);
		payments.put(merchant + "/" + request, t);
		if (method.equals("creditcard") && (number != null || token != null)) {
			if (number != null && !tokens.containsKey(number)) {
				String issued = String.format("%016d", new BigInteger(64, new Random()).mod(BigInteger.TEN.pow(16)));
				tokens.put(number, issued);
				masked.put(issued, number.substring(0, 6) + number.substring(6, number.length() - 4).replaceAll(".", "*") + number.substring(number.length() - 4));
			}
			JsonObject c = new JsonObject();
			c.addProperty("token-id", number != null ? tokens.get(number) : token);
			c.addProperty("masked-account-number", masked.get(c.get("token-id").getAsString()));
			t.add("card-token", c);
		}
		if (method.equals("creditcard") && "true".equals(attribute(p, "three-d", "attempt-three-d")) && text(p, "cryptogram/cryptogram-value") == null) {
			String pareq = UUID.randomUUID().toString();
			secrets.put(pareq, merchant + "/" + request);
			JsonObject threeD = new JsonObject();
			threeD.addProperty("acs-url", site + "/acs");
			threeD.addProperty("pareq", pareq);
			t.add("three-d", threeD);
			JsonObject n = new JsonObject();
			n.addProperty("url", site + "/term");
			t.add("notifications", one("notification", n));
			JsonObject f = new JsonObject();
			f.addProperty("field-name", "transaction-id");
			f.addProperty("field-value", id);
			t.add("custom-fields", one("custom-field", f));
			state(t, "in-progress", "201.0000", "3-D Secure is needed: the card holder is sent to the ACS");
		} else if (method.equals("paypal")) {
			m.addProperty("url", site + "/paypal?id=" + id);
			state(t, "in-progress", "201.0000", "The payer is sent to PayPal");
		} else {
			end(t);
		}
		return reply(t);
	}

	static String card(Element p, String number, String token) {
		if (number != null) {
			int sum = 0;
			for (int i = 0; number.matches("\\d{12,19}") && i < number.length(); i++) {
				int d = (number.charAt(number.length() - 1 - i) - '0') * (i % 2 + 1);
				sum += d > 9 ? d - 9 : d;
			}
			String month = text(p, "card/expiration-month"), year = text(p, "card/expiration-year");
			if (!number.matches("\\d{12,19}") || sum % 10 != 0)
				return "card number " + number + " is invalid";
			if (month == null || year == null || !month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d\\d(\\d\\d)?"))
				return "card expiry month and year are missing or invalid";
			if (YearMonth.of(Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0), Integer.parseInt(month)).isBefore(YearMonth.now()))
				return "the card has expired";
			return null;
		}
		if (token != null)
			return masked.containsKey(token) ? null : "card-token " + token + " is unknown";
		return text(p, "cryptogram/cryptogram-value") != null ? null : "card data is missing";
	}

	static String iban(String iban) {
		if (iban == null || !iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}"))
			return "IBAN is missing or malformed";
		String digits = "";
		for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray())
			digits += Character.getNumericValue(c);
		return new BigInteger(digits).mod(BigInteger.valueOf(97)).intValue() == 1 ? null : "IBAN " + iban + " has wrong check digits";
	}

	static String[] lookup(String key) {
		JsonObject t = payments.get(key);
		return t == null ? error("404", "404.1002", "No transaction for " + key) : reply(t);
	}

	static String[] acs(Map<String, String> f) {
		String key = secrets.remove("" + f.get("PaReq"));
		if (key == null || f.get("TermUrl") == null)
			return new String[] { "400", "text/html", "<html><body><p>The ACS knows no such PaReq.</p></body></html>" };
		String pares = UUID.randomUUID().toString();
		secrets.put(pares, key);
		return new String[] { "200", "text/html", "<html><body><p>Card issuer's check (stand-in)</p>"
				+ "<form method=\"post\" action=\"" + html(f.get("TermUrl")) + "\">"
				+ "<input type=\"hidden\" name=\"PaRes\" value=\"" + pares + "\">"
				+ "<input type=\"hidden\" name=\"MD\" value=\"" + html("" + f.get("MD")) + "\">"
				+ "<button type=\"submit\">Continue</button></form>"
				+ "<script>document.forms[0].submit();</script></body></html>" };
	}

	static String[] term(Map<String, String> f) {
		String key = secrets.remove("" + f.get("PaRes"));
		JsonObject t = key == null ? null : payments.get(key);
		if (t == null || !("" + f.get("MD")).contains("transaction-id=" + t.get("transaction-id").getAsString()))
			return new String[] { "400", "text/html", "<html><body><p>Unknown PaRes or MD.</p></body></html>" };
		return page(end(t));
	}

	static String[] payPal(String id) {
		JsonObject t = id == null || keys.get(id) == null ? null : payments.get(keys.get(id));
		if (t == null || !t.get("transaction-state").getAsString().equals("in-progress") || t.has("three-d"))
			return new String[] { "404", "text/html", "<html><body><p>No PayPal payment waits here.</p></body></html>" };
		return page(end(t));
	}

	/**
	 * Ends a transaction: failed (unpaid), or success when a test switched the stand-in to approve.
	 * What sent the payer on (3-D Secure's parts, PayPal's url) is dropped, so a status check ends too.
	 */
	static JsonObject end(JsonObject t) {
		t.remove("three-d");
		t.remove("notifications");
		t.remove("custom-fields");
		t.getAsJsonObject("payment-methods").getAsJsonArray("payment-method").get(0).getAsJsonObject().remove("url");
		if (approve)
			state(t, "success", "201.0000", "The payment was approved (stand-in switched to approve by a test)");
		else
			state(t, "failed", "500.1051", "The payment was not approved: the billing stand-in answers unpaid");
		return t;
	}

	static void state(JsonObject t, String state, String code, String description) {
		t.addProperty("transaction-state", state);
		JsonObject s = new JsonObject();
		s.addProperty("code", code);
		s.addProperty("description", description);
		t.add("statuses", one("status", s));
	}

	static String[] page(JsonObject t) {
		return new String[] { "200", "text/html", "<html><body><script>var result = " + wrap(t).toString().replace("</", "<\\/")
				+ ";\nwindow.mobileTransactionHandler.onTransactionChange(JSON.stringify(result));</script></body></html>" };
	}

	static String[] error(String http, String code, String description) {
		JsonObject t = new JsonObject();
		state(t, "failed", code, description);
		return new String[] { http, "application/json", wrap(t).toString() };
	}

	static String[] reply(JsonObject t) {
		return new String[] { "200", "application/json", wrap(t).toString() };
	}

	static JsonObject wrap(JsonObject t) {
		JsonObject w = new JsonObject();
		w.add("payment", t);
		return w;
	}

	static JsonObject one(String name, JsonObject element) {
		JsonArray a = new JsonArray();
		a.add(element);
		JsonObject o = new JsonObject();
		o.add(name, a);
		return o;
	}

	static String text(Element e, String path) {
		Element found = element(e, path);
		return found == null || found.getTextContent().trim().isEmpty() ? null : found.getTextContent().trim();
	}

	static String attribute(Element e, String path, String name) {
		Element found = element(e, path);
		return found == null || !found.hasAttribute(name) ? null : found.getAttribute(name);
	}

	static Element element(Element e, String path) {
		for (String name : path.split("/")) {
			NodeList children = e.getChildNodes();
			Element next = null;
			for (int i = 0; i < children.getLength() && next == null; i++)
				if (children.item(i) instanceof Element && ((Element) children.item(i)).getTagName().equals(name))
					next = (Element) children.item(i);
			if (next == null)
				return null;
			e = next;
		}
		return e;
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
