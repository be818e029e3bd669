package com.braratro.pizzastar;

import static com.braratro.pizzastar.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import de.evlabex.paymentsdk.EvlabexClientBuilder;
import de.evlabex.paymentsdk.SdkDriver;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PaymentServer;
import standin.ShopServer;

/**
 * The payment jobs, PayPal, Sofortüberweisung and credit card, run from MainActivity against the
 * shop stand-in (its payment pages) and the payment gateway stand-in, on a Tuesday at 12:30.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class PaymentTest {

	static final String FAILED = "Fehler: Bezahlung konnte nicht abgeschlossen werden";

	@Before
	public void shop() {
		shopAt("2026-12-15T12:30");
		PaymentServer.start();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void unpaid() throws Exception {
		paid(false);
		SdkDriver.approve(false);
		TimeZone.setDefault(null);
	}

	/** Switches the shop stand-in's payment pages to paid, or back to unpaid, on the copy that serves. */
	static void paid(boolean paid) {
		SdkDriver.standIn("standin.ShopServer", "paid", paid);
	}

	/** A cart of 18,40 € to the HOME address, answered without the shop's tablet. */
	static MainActivity ordering() {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		a.c.business.usesTablet = false;
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		return a;
	}

	/** Chooses the payment method in the cart's footer and taps the order bar. */
	static void orderBy(MainActivity a, String method) {
		Spinner pay = a.cartF.sItems;
		for (int i = 0; i < pay.getCount(); i++)
			if (method.equals(pay.getItemAtPosition(i)))
				pay.setSelection(i);
		order(a);
	}

	/**
	 * The payment page the cart started for a result, and the browser's part on it: fetches the
	 * page, posts its form as "Bezahlen" does and hands the address the shop leads to to the web
	 * view's client; the page's result goes back to MainActivity. Tells the page.
	 */
	static String payOnPage(MainActivity a, Class<? extends PaymentActivity> type) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode & 0xffff);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(lastOrder(), started.intent.getStringExtra("id"));
		PaymentActivity p = Robolectric.buildActivity(type, started.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		String page = new String(fetch(shadowOf(web).getLastLoadedUrl(), null).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher form = Pattern.compile("action=\"([^\"]*)\"><input type=\"hidden\" name=\"id\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(page, form.find());
		HttpURLConnection paid = fetch(form.group(1), "id=" + form.group(2));
		assertEquals(303, paid.getResponseCode());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paid.getHeaderField("Location")));
		assertTrue(p.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return page;
	}

	/** GET, or POST of a form when given one, not following a redirect. */
	static HttpURLConnection fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	static String payment(String field) {
		return ShopServer.orders().get(lastOrder()).get(field);
	}

	@Test
	public void payPalIsPaidOnTheShopsPageOrTheCartTellsItFailed() throws Exception {
		MainActivity a = ordering();
		orderBy(a, "PayPal");
		assertEquals("Sie werden nun zu Paypal weitergeleitet. Sie können den Warenkorb nachträglich nicht mehr bearbeiten. Möchten Sie mit dem Bezahlvorgang fortfahren?", answer());
		String page = payOnPage(a, PaymentActivity.class);
		assertTrue(page, page.contains("<h1>PayPal</h1><p>Bestellung " + lastOrder() + ": 18,40 €</p>"));
		assertEquals(FAILED, answer());
		assertEquals("1 unpaid", payment("ispp") + " " + payment("payment"));
		assertEquals(2, a.cartC.cItems.size());

		paid(true);
		orderBy(a, "PayPal");
		answer();
		payOnPage(a, PaymentActivity.class);
		assertEquals("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet " + lastOrder() + ". \nGeschätzte Lieferzeit: 45 Minuten", answer());
		assertEquals("1 paid", payment("ispp") + " " + payment("payment"));
		waitFor(() -> a.openPosition == 0);
		assertEquals(0, a.cartC.cItems.size());
	}

	@Test
	public void sofortUnpaidOnTheShopsPageTellsItFailed() throws Exception {
		MainActivity a = ordering();
		orderBy(a, "Sofortüberweisung");
		answer();
		assertTrue(payOnPage(a, PaymentActivityS.class).contains("<h1>Sofortüberweisung</h1>"));
		assertEquals(FAILED, answer());
		assertEquals("3 unpaid", payment("ispp") + " " + payment("payment"));
		assertEquals(2, a.cartC.cItems.size());
	}

	/** The SDK's card screen that the cart's payment starts, filled with a Mastercard and paid. */
	static de.evlabex.paymentsdk.ui.activity.PaymentActivity payByCard() {
		de.evlabex.paymentsdk.ui.activity.PaymentActivity screen = SdkDriver.started(de.evlabex.paymentsdk.ui.activity.PaymentActivity.class, null);
		int[] ids = { de.evlabex.paymentsdk.R.id.paymentsdk_card_holder, de.evlabex.paymentsdk.R.id.paymentsdk_card_number,
				de.evlabex.paymentsdk.R.id.paymentsdk_card_year, de.evlabex.paymentsdk.R.id.paymentsdk_card_sc };
		String[] card = { "maria rossi", "5555 5555 5555 4444", "12/2030", "123" };
		for (int i = 0; i < ids.length; i++)
			((TextView) screen.findViewById(ids[i])).setText(card[i]);
		screen.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_pay).performClick();
		return screen;
	}

	@Test
	public void cardPaymentThroughTheTestGatewayFailsItsCertificatePin() {
		MainActivity a = ordering();
		int orders = ShopServer.orders().size();
		orderBy(a, "Kreditkarte");
		payByCard();
		assertEquals(FAILED, answer());
		assertEquals(orders + 1, ShopServer.orders().size());
		assertEquals("2", payment("ispp"));
		String log = ShadowLog.getLogsForTag("de.evlabex.paymentsdk").toString();
		assertTrue(log, log.contains("Certificate pinning failure"));
	}

	/** The cart's card order, by a client for the payment stand-in's QA gateway, with 3-D Secure. */
	static void cardOrder(MainActivity a) throws Exception {
		java.lang.reflect.Field client = cart.class.getDeclaredField("evlabexClient");
		client.setAccessible(true);
		client.set(a.cartF, EvlabexClientBuilder.newInstance(a, "QA").build());
		orderBy(a, "Kreditkarte");
	}

	static void threeDSecure(Activity screen) throws Exception {
		ACSWebViewActivity acs = SdkDriver.started(ACSWebViewActivity.class, screen);
		SdkDriver.browse(acs);
		SdkDriver.returnTo(screen, acs);
	}

	/**
	 * The thanks for the order, and over it the offer to keep the card; answers the offer (Ja or
	 * Nein), then the thanks, and waits for the start screen.
	 */
	static String thankedAndAsked(MainActivity a, boolean keep) {
		java.util.List<AlertDialog> shown = new java.util.ArrayList<AlertDialog>();
		waitFor(() -> {
			shown.clear();
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && !(d instanceof android.app.ProgressDialog))
					shown.add((AlertDialog) d);
			return shown.size() == 2;
		});
		assertEquals("Möchten Sie Ihre Kreditkartendaten hinterlegen?", shadowOf(shown.get(1)).getMessage().toString());
		shown.get(1).getButton(keep ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shown.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.openPosition == 0 && a.mainF.getView() != null);
		return shadowOf(shown.get(0)).getMessage().toString();
	}

	@Test
	public void approvedCardPaymentIsThankedAndTheCardKeptOnlyWhenWanted() throws Exception {
		SdkDriver.approve(true);
		MainActivity a = ordering();
		cardOrder(a);
		threeDSecure(payByCard());
		assertEquals("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet " + lastOrder() + ". \nGeschätzte Lieferzeit: 45 Minuten", thankedAndAsked(a, false));
		assertEquals("2 555555******4444", payment("ispp") + " " + a.c.lastToken.getMaskedAccountNumber());
		assertTrue(a.c.transId != null);
		assertEquals(0, a.cartC.cItems.size());

		// "Nein": the next card order asks for the card anew.
		cart(a, "Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		cardOrder(a);
		threeDSecure(payByCard());
		thankedAndAsked(a, true);

		// "Ja": the next card order offers the card kept; the SDK's screen then asks its security code alone.
		cart(a, "Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		cardOrder(a);
		assertEquals("Möchten Sie Ihre Kreditkartendaten laden?", answer());
		Activity screen = SdkDriver.started(de.evlabex.paymentsdk.ui.activity.PaymentActivity.class, null);
		assertEquals("555555******4444", ((TextView) screen.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_card_number)).getText().toString());
	}
}
