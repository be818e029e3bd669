package com.braratro.pizzastar;

import static com.braratro.pizzastar.AppDriver.*;
import static com.braratro.pizzastar.MenuCartTest.answer;
import static com.braratro.pizzastar.MenuCartTest.row;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.braratro.athenagrill.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart's rules: what the order bar asks for, delivery cost and minimum, discounts and the VAT. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

	@Before
	public void shop() {
		// A Tuesday at lunch time; the first test later moves the clock to the day before, a
		// Monday, which it expects closed.
		shopAt("2026-12-15T12:30");
	}

	/** An address the shop delivers to: 1,00 € delivery, 10,00 € minimum, free from 20,00 €. */
	static SaveObj address() {
		SaveObj s = new SaveObj();
		s.nameI = "Erika Muster";
		s.emailI = "erika@example.org";
		s.telefonI = "0123 45678";
		s.ortI = "Musterstadt";
		s.plzI = "12345";
		s.straßeI = "Hauptstraße";
		s.nummerI = "5";
		return s;
	}

	/** Puts a bottle of water into the cart with the contact data given and opens the cart. */
	static MainActivity waterInCart(MainActivity a, SaveObj contact) {
		// Set before the cart opens, so the cart works with this contact data; with null the bar
		// asks for the data, as the first test expects.
		a.c.contactInfo = contact;
		return cart(a, "Getränke", "Mineralwasser 0,5 l");
	}

	/** Taps the first item's up or down button as often as given. */
	static void count(MainActivity a, int button, int times) {
		View item = row((ListView) a.cartF.getView().findViewById(R.id.listCart), 1);
		for (int i = 0; i < times; i++)
			item.findViewById(button).performClick();
	}

	@Test
	public void orderBarTellsWhatIsMissingUntilTheOrderCanGo() {
		MainActivity a = waterInCart(started(), null);
		assertEquals("Bitte Daten vervollständigen", bar(a));
		a.onBackPressed();
		waitFor(() -> a.dishF.getView() != null && a.openPosition == 6);
		a.c.contactInfo = address();
		openCart(a, a.dishF);
		// The bar may not show this as soon as the cart opens, so the test waits for it instead of
		// asserting at once.
		waitFor(() -> "Mindestbestellwert nicht erreicht".equals(bar(a)));
		assertEquals("1,00€", footerText(a, R.id.driving));
		assertEquals("10,00€", footerText(a, R.id.minvalue));
		// Five taps make six bottles at 1,80 € each. That is 10,80 €, which meets the 10,00 €
		// minimum, and with 1,00 € delivery the sum is 11,80 €.
		count(a, R.id.up, 5);
		assertEquals("Zahlungspflichtig Bestellen", bar(a));
		assertEquals("11,80€", footerText(a, R.id.sum));
		// Six taps down from six bottles empty the item. The dialog that shows is answered with
		// its positive button, and the bar then asks for a product.
		count(a, R.id.down, 6);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bitte wählen Sie ein Produkt", bar(a));
		// With nothing in the cart, the bar leads back to the categories (openPosition 1).
		a.cartF.getView().findViewById(R.id.besbar).performClick();
		waitFor(() -> a.categoryF.getView() != null && a.openPosition == 1);

		// Only activities started after this see the new clock; on the Monday the bar reads closed
		// even with a valid address.
		shopAt("2026-12-14T12:30");
		MainActivity monday = waterInCart(started(), address());
		assertEquals("Zurzeit geschlossen", bar(monday));
	}

	@Test
	public void discountsByPercentOrAmountFromTheirMinimumLowerTheTotalAndItsVat() {
		MainActivity a = waterInCart(started(), address());
		waitFor(() -> a.c.contactInfo.valid);
		count(a, R.id.up, 8);
		assertEquals("Dieser Gutschein ist leider nicht gültig", code(a, "FALSCH"));
		assertEquals("Ihr Gutschein wurde akzeptiert. Sie erhalten einen 10,0% Rabatt bei einem Mindestbestellwert von 15,00€!", code(a, "pizza10"));
		// Nine bottles make 16,20 €. Ten percent of 16,20 + 1,00 delivery is 1,72, which leaves
		// 15,48 €.
		assertEquals("of 16,20 and 1,00 delivery", "1,72€", footerText(a, R.id.discountvalue));
		assertEquals("15,48€", footerText(a, R.id.sum));
		assertEquals("1,01€", footerText(a, R.id.tax));
		count(a, R.id.down, 1);
		// Eight bottles make 14,40 €, below the code's 15,00 € minimum, so the discount row hides
		// and the sum is 14,40 + 1,00 = 15,40 €.
		assertEquals("below 15,00", View.GONE, footer(a, R.id.discount).getVisibility());
		assertEquals("15,40€", footerText(a, R.id.sum));

		MainActivity b = waterInCart(started(), address());
		waitFor(() -> b.c.contactInfo.valid);
		count(b, R.id.up, 11);
		assertEquals("Ihr Gutschein wurde akzeptiert. Sie erhalten einen Rabatt in Höhe von 5,00€ bei einem Mindestbestellwert von 20,00€!", code(b, "WILLKOMMEN5"));
		// Twelve bottles make 21,60 €, so delivery is free from 20,00 €, and the code's 5,00 €
		// leave 16,60 €.
		assertEquals("free from 20,00", "0,00€", footerText(b, R.id.driving));
		assertEquals("5,00€", footerText(b, R.id.discountvalue));
		assertEquals("16,60€", footerText(b, R.id.sum));
		assertEquals("1,08€", footerText(b, R.id.tax));
	}
}
