/*
 * Runs the full ordering flow through MainActivity, with the shop clock and the phone's time zone
 * fixed before each test and the zone reset after it. Tests fill the cart with ready or cart,
 * enter contact data, pick delivery or pickup, a code or a preorder time, and then order. They
 * read back both the dialogs and the fields of the orders held by ShopServer. waitFor and await
 * cover the requests the app makes in the background. ShopServer.CLOCK moves the shop's time
 * within a test, and ShopServer.tablet answers an order for the tablet.
 */
package com.braratro.pizzastar;

import static com.braratro.pizzastar.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braratro.athenagrill.R;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShopServer;

/** The ordering jobs, run from MainActivity against the shop stand-in on a Tuesday at 12:30. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void shop() {
		shopAt("2026-12-15T12:30");
		// The phone's clock shows the shop's time.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void zone() {
		// Passing null makes the JVM fall back to its default zone, so later tests do not inherit
		// the Berlin zone.
		TimeZone.setDefault(null);
	}

	@Test
	public void contactDataIsCheckedSavedAndReadBackAtTheNextStart() {
		MainActivity a = cart(started(), "Pasta", "Spaghetti Bolognese");
		// With no contact data yet, the order bar asks for it.
		assertEquals("Bitte Daten vervollständigen", bar(a));
		openContact(a);
		saveContact(a, "Maria Rossi", "maria@example", "0170 1234567", "12345", "Musterstadt", "Hauptstraße", "12");
		// An e-mail address without a domain ending is refused, and so is an empty street; HOME
		// passes, and the notice about a changed address appears.
		assertEquals("Bitte geben Sie eine korrekte eMail-Adresse an", answer());
		saveContact(a, "Maria Rossi", "maria@example.org", "0170 1234567", "12345", "Musterstadt", "", "12");
		assertEquals("Bitte füllen Sie alle Felder aus", answer());
		saveContact(a, HOME);
		assertEquals("Ihre Adresse wurde geändert. Bitte beachten Sie ggf. Änderungen bei den Lieferkosten.", answer());
		contactTaken(a);
		assertEquals("Maria Rossi\nmaria@example.org\n0170 1234567\nMusterstadt\n12345\nHauptstraße 12",
				((TextView) a.cartF.header.findViewById(R.id.address2)).getText().toString());

		// A second activity reads the saved contact data back, then waits until its address has
		// been checked again.
		MainActivity b = started();
		assertEquals("Hauptstraße", b.c.contactInfo.straßeI);
		waitFor(() -> b.c.contactInfo.valid);

		// Pickup asks for name, e-mail and phone only. (The address check the cart asks for goes to
		// the screen shown when it answers, so it is awaited first.)
		org.json.JSONObject started = b.c.adr;
		cart(b, "Pasta", "Spaghetti Bolognese");
		waitFor(() -> b.c.adr != started);
		b.cartF.header.findViewById(R.id.buttonP).performClick();
		openContact(b);
		assertEquals(View.GONE, b.userF.getView().findViewById(R.id.addinfo).getVisibility());
		// Pickup hides the address part, so the form takes three values, and an empty phone number
		// is still refused.
		saveContact(b, "Luca Rossi", "luca@example.org", "");
		assertEquals("Bitte füllen Sie alle Felder aus", answer());
		saveContact(b, "Luca Rossi", "luca@example.org", "0170 7654321");
		contactTaken(b);
		assertEquals("Luca Rossi\nluca@example.org\n0170 7654321", ((TextView) b.cartF.header.findViewById(R.id.address2)).getText().toString());
	}

	@Test
	public void addressCheckAppliesTheShopsTermsOrTellsWhyNot() {
		MainActivity a = cart(started(), "Pasta", "Spaghetti Bolognese");
		openContact(a);
		saveContact(a, "Maria Rossi", "maria@example.org", "0170 1234567", "12345", "Musterstadt", "Gartenweg", "3");
		// An address that cannot be found and one outside the delivery area get different replies;
		// after a refusal the data stays invalid and the contact screen stays open at openPosition
		// 8.
		assertEquals("Ihre Adresse konnte nicht gefunden werden. Bitte überprüfen Sie Ihre Angaben.", answer());
		saveContact(a, "Maria Rossi", "maria@example.org", "0170 1234567", "12360", "Fernhausen", "Dorfstraße", "5");
		assertEquals("Zu dieser Adresse wird nicht geliefert. Überprüfen Sie ggf. Ihre Angaben.", answer());
		assertFalse(a.c.contactInfo.valid);
		assertEquals(8, a.openPosition);
		saveContact(a, "Maria Rossi", "maria@example.org", "0170 1234567", "12347", "Musterstadt", "Müllerstraße", "3");
		answer();
		contactTaken(a);
		assertTrue(a.c.contactInfo.valid);
		Business b = a.c.business;
		// The terms are in cents: 1,50€ delivery, a 12,00€ minimum and free delivery from 25,00€.
		// One Spaghetti Bolognese at 8,90€ stays below the minimum.
		assertEquals("150 1200 2500 true true true", b.activeDeliveryCost + " " + b.activeMinPurchase + " " + b.activeFreePurchase + " "
				+ b.openNow + " " + b.deliveryAllowed + " " + b.pickupAllowed);
		await("1,50€ 12,00€", () -> footerText(a, R.id.driving) + " " + footerText(a, R.id.minvalue));
		assertEquals("Mindestbestellwert nicht erreicht", bar(a));
	}

	@Test
	public void deliveryOrPickupSetsTheCostsTheMinimumAndTheTotal() {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese");
		// The 8,90€ dish plus 1,00€ delivery makes 9,90€, which is under the 10,00€ minimum, so
		// ordering is blocked.
		assertEquals("1,00€ 10,00€ 9,90€", footerText(a, R.id.driving) + " " + footerText(a, R.id.minvalue) + " " + footerText(a, R.id.sum));
		assertEquals("Mindestbestellwert nicht erreicht", bar(a));
		// Pickup hides the delivery cost, drops it from the sum and lets the order go ahead;
		// switching back to delivery restores the cost and the block.
		a.cartF.header.findViewById(R.id.buttonP).performClick();
		assertEquals(View.GONE, footer(a, R.id.delivercost).getVisibility());
		assertEquals("8,90€", footerText(a, R.id.sum));
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		a.cartF.header.findViewById(R.id.buttonL).performClick();
		assertEquals(View.VISIBLE, footer(a, R.id.delivercost).getVisibility());
		assertEquals("9,90€", footerText(a, R.id.sum));
		await("Mindestbestellwert nicht erreicht", () -> bar(a));

		// At 11:15 only the lunch menu is on, for pickup only.
		System.setProperty(ShopServer.CLOCK, "2026-12-15T11:15");
		// A new activity at that hour starts in pickup mode, and the delivery button is refused
		// with a dialog.
		MainActivity b = cart(started(), "Mittagsangebote", "Pasta des Tages");
		waitFor(() -> b.c.business.openNow);
		assertFalse(b.cartC.delivery);
		b.cartF.header.findViewById(R.id.buttonL).performClick();
		assertEquals("Zu dieser Zeit ist leider keine Lieferung möglich", answer());
		assertFalse(b.cartC.delivery);
	}

	@Test
	public void discountCodeIsCheckedAndTakenOff() {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		// An empty code and an already used code are both refused, and the lower-case "pizza10" is
		// accepted. 10% of 18,40€ is 1,84€, which leaves 16,56€, and the code button is then
		// hidden.
		assertEquals("Dieser Gutschein ist leider nicht gültig", code(a, ""));
		assertEquals("Dieser Gutschein kann leider nur einmal genutzt werden", code(a, "FRUEHLING3"));
		assertEquals("Ihr Gutschein wurde akzeptiert. Sie erhalten einen 10,0% Rabatt bei einem Mindestbestellwert von 15,00€!", code(a, "pizza10"));
		assertEquals("1,84€ 16,56€", footerText(a, R.id.discountvalue) + " " + footerText(a, R.id.sum));
		assertEquals(View.GONE, footer(a, R.id.codebutton).getVisibility());
	}

	@Test
	public void cashOrderIsPostedThankedAndTheCartEmptied() throws Exception {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		// Without the tablet, the thanks give the estimated delivery time straight away, and the
		// stored order has ispp "0".
		a.c.business.usesTablet = false;
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		String thanks = answer();
		assertEquals("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet " + lastOrder() + ". \nGeschätzte Lieferzeit: 45 Minuten", thanks);
		assertEquals("0", ShopServer.orders().get(lastOrder()).get("ispp"));
		assertEquals("delivery So schnell wie möglich 18.40", orderField("buyer", "deliveryType") + " " + orderField("buyer", "deliverydate") + " " + orderField("total"));
		// Once the order is thanked, the app returns to Start with the cart emptied.
		waitFor(() -> a.openPosition == 0 && a.mainF.getView() != null);
		assertEquals(0, a.cartC.cItems.size());
	}

	@Test
	public void tabletAcceptsTheOrderWithItsTime() {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		String thanks = answer();
		assertEquals("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet " + lastOrder()
				+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...", thanks);
		// The tablet accepts with 40 minutes, so 12:30 + 40 gives 13:10 in the reply, followed by
		// the tablet's comment.
		ShopServer.tablet(lastOrder(), 1, 40, "Mit extra Käse");
		tick(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Voraussichtliche Lieferung um 13:10 Uhr \n\nKommentar: Mit extra Käse", answer());
		waitFor(() -> a.openPosition == 0);
	}

	@Test
	public void menuTimeIsCheckedAgainAndAChangedMenuEmptiesTheCart() {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		// With the clock moved on, switching to pickup makes the app check the menu time again.
		// await on curM waits for the new minute, and the cart is kept because the menu is
		// unchanged.
		System.setProperty(ShopServer.CLOCK, "2026-12-15T12:45");
		a.cartF.header.findViewById(R.id.buttonP).performClick();
		await(45, () -> a.c.curM);
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		assertEquals(2, a.cartC.cItems.size());
		// The lunch menu ends at 14:30.
		System.setProperty(ShopServer.CLOCK, "2026-12-15T14:31");
		// After the lunch menu has ended, the check finds a changed menu, empties the cart and
		// returns to Start at openPosition 0.
		a.cartF.header.findViewById(R.id.buttonL).performClick();
		assertEquals("Die Speisekarte hat sich geändert. Bitte fügen Sie Ihre Gerichte erneut dem Warenkorb hinzu.", answer());
		assertEquals(0, a.openPosition);
		assertEquals(0, a.cartC.cItems.size());
	}

	@Test
	public void preorderCarriesTheChosenDayAndTime() throws Exception {
		MainActivity a = ready("Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		// Today's times are offered in 15-minute steps after the current time.
		assertEquals("[Heute 12:45 Uhr, Heute 13:00 Uhr]", preorderTimes(a).subList(0, 2).toString());
		preorderAt(a, "Mittwoch 18:00 Uhr");
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		String thanks = answer();
		assertEquals("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet " + lastOrder() + ".", thanks);
		assertEquals("true 2026-12-16 18 0", orderField("preorder") + " " + orderField("buyer", "deliverydate") + " "
				+ orderField("preordertimehh") + " " + orderField("preordertimemm"));
		// preorderDate holds the epoch milliseconds of the chosen day and time in the shop's zone,
		// UTC+1 at that date.
		assertEquals(java.time.ZonedDateTime.parse("2026-12-16T18:00+01:00").toInstant().toEpochMilli(), Long.parseLong(orderField("preorderDate")));
		waitFor(() -> a.openPosition == 0);
		// The preorder flag is cleared once the order is done.
		assertFalse("the next order is no preorder", a.preorder);
	}

	/** While the shop is closed, a preorder opens the order for its time, and the cart opened after it can order. */
	@Test
	public void preorderWhileClosedOrdersForTheNextOpening() throws Exception {
		// The shop time here falls on the day before, while the shop is closed; a preorder for
		// Tuesday 18:00 dates the order to the next day.
		shopAt("2026-12-14T12:30");
		MainActivity a = started();
		preorderAt(a, "Dienstag 18:00 Uhr");
		cart(a, "Pasta", "Spaghetti Bolognese", "Penne all'Arrabbiata");
		contact(a);
		await("Zahlungspflichtig Bestellen", () -> bar(a));
		order(a);
		String thanks = answer();
		assertEquals("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet " + lastOrder() + ".", thanks);
		assertEquals("2026-12-15 18", orderField("buyer", "deliverydate") + " " + orderField("preordertimehh"));
	}
}
