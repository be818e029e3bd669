/*
 * Runs MainActivity through AppDriver against ShopServer and checks what the start shows. The
 * happy path waits for the start screen and reads its texts, colour, offer button and title. The
 * failure tests first set a ShopServer switch as a system property, then start the app and check
 * the dialog's text and that mainF was never set. The last test loads once with the server up,
 * then starts again with it down.
 */
package com.braratro.pizzastar;

import static com.braratro.pizzastar.AppDriver.dialog;
import static com.braratro.pizzastar.AppDriver.shopAt;
import static com.braratro.pizzastar.AppDriver.start;
import static com.braratro.pizzastar.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.braratro.athenagrill.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServer;

/** The app's start: it loads the shop from its server and shows the start screen, or tells why not. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void shop() {
		// Every test begins from the same shop time, so text that depends on the shop's clock
		// comes out the same on every run.
		shopAt("2026-12-15T12:30");
	}

	@Test
	public void startScreenShowsTheShopsTimesAndColours() {
		MainActivity a = started();
		assertEquals("Dienstag bis Freitag 11:00 - 22:00 Uhr\nSamstag, Sonntag und Feiertage 12:00 - 22:00 Uhr\nMontag Ruhetag",
				((TextView) a.findViewById(R.id.textView4)).getText().toString());
		assertEquals("Dienstag bis Freitag 11:30 - 22:00 Uhr\nSamstag, Sonntag und Feiertage 12:00 - 22:00 Uhr\nMittagstisch nur zur Abholung",
				((TextView) a.findViewById(R.id.textView6)).getText().toString());
		// Color.parseColor reads the #AARRGGBB form, so the background must match the alpha byte
		// as well as the colour.
		assertEquals(Color.parseColor("#EEB3261E"), ((ColorDrawable) a.findViewById(R.id.linearLayout).getBackground()).getColor());
		assertEquals("the shop has an offer", View.VISIBLE, a.findViewById(R.id.button2).getVisibility());
		assertEquals("Start", a.getTitle());
	}

	@Test
	public void switchedOffShopShowsTheDisabledMessage() {
		// The switch is set before start(), so the app's very first load already meets it.
		System.setProperty(ShopServer.OFF, "true");
		MainActivity a = start();
		assertEquals("Die Online-Bestellung ist zurzeit leider nicht möglich.", dialog());
		assertNull(a.mainF);
	}

	@Test
	public void closedShopShowsItsText() {
		System.setProperty(ShopServer.DISTEXT, "Wir machen Betriebsferien bis zum 7. Januar.");
		MainActivity a = start();
		assertEquals("Wir machen Betriebsferien bis zum 7. Januar.", dialog());
		assertNull(a.mainF);
	}

	@Test
	public void unreachableServerShowsTheFailure() {
		System.setProperty(ShopServer.DOWN, "true");
		MainActivity a = start();
		assertEquals("Die Daten konnten nicht geladen werden. Bitte prüfen Sie Ihre Internetverbindung.", dialog());
		assertNull(a.mainF);
	}

	@Test
	public void withoutTheServerTheLastLoadIsShown() {
		// This first start only has to load successfully; with the server down, the second start
		// can show the name and the same opening times only from what that load left behind.
		started();
		System.setProperty(ShopServer.DOWN, "true");
		MainActivity a = started();
		assertEquals("Pizzeria Da Marco", a.c.business.name);
		assertEquals("Dienstag bis Freitag 11:00 - 22:00 Uhr\nSamstag, Sonntag und Feiertage 12:00 - 22:00 Uhr\nMontag Ruhetag",
				((TextView) a.findViewById(R.id.textView4)).getText().toString());
	}
}
