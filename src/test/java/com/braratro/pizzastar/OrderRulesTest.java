package com.braratro.pizzastar;

import static com.braratro.pizzastar.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.braratro.athenagrill.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShopServer;

/** The rules the ordering jobs rest on: delivery terms, the order's data, the shop's replies, times and dates. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	@Test
	public void addressAnswerSetsTheTermsAndTheDataValidOnlyWhenComplete() throws Exception {
		shopAt("2026-12-15T12:30");
		MainActivity a = started();
		a.c.contactInfo = new SaveObj();
		a.c.adr = new JSONObject("{'error':'none','delivercost':'2.00','mincost':'15.00','freepurchase':'30.00','opennow':true,'deliveryallowed':false,'pickupallowed':'true'}");
		a.receiveAdr();
		Business b = a.c.business;
		assertTrue(a.c.contactInfo.valid);
		assertEquals("200 1500 3000 true false true", b.activeDeliveryCost + " " + b.activeMinPurchase + " " + b.activeFreePurchase + " "
				+ b.openNow + " " + b.deliveryAllowed + " " + b.pickupAllowed);
		a.c.adr = new JSONObject("{'error':'none','delivercost':'1.00','mincost':'10.00','freepurchase':'20.00','opennow':'t'}");
		a.receiveAdr();
		assertFalse(a.c.contactInfo.valid);
		a.c.adr = new JSONObject("{'error':'notfound'}");
		a.receiveAdr();
		assertFalse(a.c.contactInfo.valid);
		assertEquals(100, b.activeDeliveryCost);
	}

	/** cart.order() put one object, holding the last id, for every extra set of a dish (cart.java). */
	@Test
	public void orderDataCarriesTheTotalsTheCodeAndEachExtraSet() throws Exception {
		shopAt("2026-12-15T12:30");
		MainActivity a = started();
		Dish pizza = null;
		for (Dish d : a.c.business.allDishes)
			if (d.name.equals("Pizza Margherita"))
				pizza = d;
		ArrayList<ExtraOption> options = new ArrayList<ExtraOption>();
		for (ExtraOption o : a.c.business.allExtraOptions)
			if (o.setId.equals("20") && o.choiceName.equals("Käserand") || o.setId.equals("22") && o.choiceName.equals("Joghurt"))
				options.add(o);
		a.cartC.addItem(new CartItem(pizza, options));
		cart(a, "Pasta", "Spaghetti Bolognese");
		contact(a);
		code(a, "PIZZA10");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		answer();
		JSONObject data = new JSONObject(ShopServer.orders().get(lastOrder()).get("data"));
		JSONObject dish = data.getJSONArray("business").getJSONObject(0).getJSONArray("dishes").getJSONObject(0);
		assertEquals("Pizza Margherita 9.50 201b,221a [20, 22]", dish.getString("name") + " " + dish.getString("total") + " "
				+ dish.getString("optionChoiceId") + " [" + dish.getJSONArray("extras").getJSONObject(0).getString("id") + ", "
				+ dish.getJSONArray("extras").getJSONObject(1).getString("id") + "]");
		assertEquals("Rand: :Käserand,Ihr Dressing: :Joghurt,", dish.getString("optionsOnlytext"));
		assertEquals("1.00 1.94 discountcode PIZZA10 1.14 17.46", data.getJSONArray("business").getJSONObject(0).getString("shipping") + " "
				+ data.getString("discountprice") + " " + data.getString("discountcategory") + " " + data.getString("discountcode") + " "
				+ data.getString("tax") + " " + data.getString("grandtotal"));
	}

	@Test
	public void shopsErrorOrNoReplyToTheOrderIsShown() {
		shopAt("2026-12-15T12:30");
		MainActivity a = cart(started(), "Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		openContact(a);
		String[] nameless = HOME.clone();
		nameless[0] = " ";
		saveContact(a, nameless);
		answer();
		contactTaken(a);
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		assertEquals("Der Name des Bestellers fehlt.", answer());
		System.setProperty(ShopServer.DOWN, "true");
		order(a);
		assertEquals("Fehler: Bestellung konnte nicht aufgegeben werden", answer());
		assertEquals(2, a.cartC.cItems.size());
	}

	@Test
	public void tabletRefusalOrSilenceEndsTheWait() {
		shopAt("2026-12-15T12:30");
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		a.cartF.header.findViewById(R.id.buttonP).performClick();
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		answer();
		ShopServer.tablet(lastOrder(), 2, 0, "Heute leider ohne Pasta");
		tick(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Leider mussten wir Ihre Bestellung ablehnen.\n\n Kommentar: Heute leider ohne Pasta", answer());
		cart(a, "Pasta", "Spaghetti Bolognese");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		answer();
		tick(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Geschätzte Abholzeit 20 Minuten", answer());
	}

	/** A failed time request was read before its null check (Collector.java). */
	@Test
	public void failedTimeRequestKeepsTheOrderWaitingUntilTheServerAnswers() {
		shopAt("2026-12-15T12:30");
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		System.setProperty(ShopServer.DOWN, "true");
		a.cartF.header.findViewById(R.id.buttonP).performClick();
		waitFor(() -> a.cartF.pBar.getVisibility() == View.VISIBLE);
		System.clearProperty(ShopServer.DOWN);
		await("Zahlungspflichtig Bestellen", () -> bar(a));
	}

	/** A status poll that failed ended the polling and left the waiting dialog up for good (cart.java). */
	@Test
	public void failedStatusPollKeepsAskingUntilTheTabletAnswers() throws Exception {
		shopAt("2026-12-15T12:30");
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		answer();
		System.setProperty(ShopServer.DOWN, "true");
		for (int i = 0; i < 10; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
			Thread.sleep(100);
		}
		System.clearProperty(ShopServer.DOWN);
		ShopServer.tablet(lastOrder(), 1, 40, "");
		tick(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(answer().startsWith("Voraussichtliche Lieferung um "));
	}

	/** The preorder date was shifted one day short across the week's end and not rolled into the next month (Business.java). */
	@Test
	public void preorderDateCrossesTheWeeksAndTheMonthsEnd() {
		shopAt("2027-01-30T12:30");
		MainActivity a = started();
		preorderAt(a, "Dienstag 11:00 Uhr");
		assertEquals("2027-2-2", a.c.business.preorderDate);
	}

	/**
	 * On a holiday the start took the catalogs of the weekday and the time check those of the
	 * holiday, so the menu "changed" (Business.java); a preorder on a holiday kept the
	 * holiday's date (Business.java).
	 */
	@Test
	public void onAHolidayTheMenuStaysAndAPreorderTakesTheChosenDate() {
		shopAt("2026-12-25T12:30");
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		System.setProperty(ShopServer.CLOCK, "2026-12-25T12:45");
		a.cartF.header.findViewById(R.id.buttonP).performClick();
		await(45, () -> a.c.curM);
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		assertEquals(2, a.cartC.cItems.size());
		preorderAt(a, "Samstag 12:00 Uhr");
		assertEquals("2026-12-26", a.c.business.preorderDate);
	}

	/** On a holiday a preorder for the next day took the holiday's hours, so its 11:00 was closed (Business.java). */
	@Test
	public void onAHolidayAPreorderForTheNextDayTakesThatDaysHours() {
		shopAt("2026-04-06T12:30");
		MainActivity a = started();
		preorderAt(a, "Dienstag 11:00 Uhr");
		assertFalse(a.c.business.onlyShowItems);
	}

	/** After closing on a holiday the next days were named from the holiday's index (Business.java). */
	@Test
	public void afterClosingOnAHolidayTheNextOpeningDaysAreNamed() {
		shopAt("2026-12-25T22:30");
		List<CharSequence> times = preorderTimes(started());
		assertEquals("Samstag 12:00 Uhr", times.get(0));
		assertEquals("Sonntag 22:00 Uhr", times.get(times.size() - 1));
	}

	/** After 23:45 the next day's times were offered as today's, dated today (Business.java). */
	@Test
	public void lateAtNightTheNextDayIsNotOfferedAsToday() {
		shopAt("2026-12-16T23:50");
		List<CharSequence> times = preorderTimes(started());
		assertEquals("Donnerstag 11:00 Uhr", times.get(0));
	}

	/** makeOrder read the payment method from the spinner's row, which a long cart has not laid out yet. */
	@Test
	public void longCartIsOrderedWithoutScrollingDown() {
		shopAt("2026-12-15T12:30");
		String water = "Mineralwasser 0,5 l";
		MainActivity a = ready("Getränke", water, water, water, water, water, water, water);
		int orders = ShopServer.orders().size();
		order(a);
		answer();
		assertEquals(orders + 1, ShopServer.orders().size());
	}
}
