/*
 * Drives MainActivity under Robolectric through the menu, the options screen, the cart and the
 * side menu, asserting titles, list contents, row texts and cart sums in cents. Each test starts
 * from the fixed shop time that shop() sets, starts the activity through the AppDriver helpers,
 * and waits with waitFor for background work before it reads views. The static helpers read list
 * fragments: items walks an adapter, and row forces a layout first so that real child views exist.
 * answer and comment confirm the dialogs that the cart opens.
 */
package com.braratro.pizzastar;

import static com.braratro.pizzastar.AppDriver.addToCart;
import static com.braratro.pizzastar.AppDriver.choose;
import static com.braratro.pizzastar.AppDriver.dialog;
import static com.braratro.pizzastar.AppDriver.menuButton;
import static com.braratro.pizzastar.AppDriver.openCart;
import static com.braratro.pizzastar.AppDriver.openCategories;
import static com.braratro.pizzastar.AppDriver.openDishes;
import static com.braratro.pizzastar.AppDriver.shopAt;
import static com.braratro.pizzastar.AppDriver.shows;
import static com.braratro.pizzastar.AppDriver.started;
import static com.braratro.pizzastar.AppDriver.tap;
import static com.braratro.pizzastar.AppDriver.tapDish;
import static com.braratro.pizzastar.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braratro.athenagrill.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The menu and cart jobs and the side menu, each through MainActivity against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuCartTest {

	/**
	 * Runs before each test, so what a test expects does not change with the real clock.
	 */
	@Before
	public void shop() {
		shopAt("2026-12-15T12:30");
	}

	static ListView list(android.support.v4.app.Fragment f, int id) {
		// The fragment must already have its view, which is why the tests first wait for it to
		// appear.
		return (ListView) f.getView().findViewById(id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<Object> items(ListView list) {
		// Copies the adapter's items in adapter order, so a whole list can be compared with one
		// List.of in a single assert.
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(list.getAdapter().getItem(i));
		return out;
	}

	/** The row the list shows at that position, after a layout. */
	static View row(ListView list, int position) {
		// Runs pending main-thread work first, so the adapter holds its latest data before the
		// list is laid out.
		ShadowLooper.idleMainLooper();
		// A ListView creates no child rows until it is measured and laid out; a height of 4000
		// pixels leaves room for every row these tests read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; in the cart test, position 0 is a row before the items, so the
		// first item is row 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void categoriesInRankOrderWithTheirImagesOpenTheDishes() {
		MainActivity a = started();
		openCategories(a);
		assertEquals("Speisekarte", a.getTitle());
		ListView list = list(a.categoryF, R.id.listView);
		assertEquals("each catalog's categories by rank", List.of("Pizza", "Pasta", "Salate", "Getränke", "Mittagsangebote"), items(list));
		// The pictures come from the cache that the business's download fills in the background.
		waitFor(() -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon)).getDrawable() != null);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.icon).getVisibility());
		// The third category, Salate, has no picture, and its icon is made INVISIBLE rather than
		// GONE.
		assertEquals("no image", View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.icon).getVisibility());
		openDishes(a, "Pasta");
		assertEquals("Gerichte", a.getTitle());
		// The app reports openPosition 6 while the dish list is open; the options test expects 6
		// again after an add, which shows that adding returns to this list.
		assertEquals(6, a.openPosition);
		assertEquals("Pasta", text(a.dishF.getView(), R.id.textView7));
	}

	@Test
	public void offerButtonShowsTheOffer() {
		MainActivity a = started();
		a.findViewById(R.id.button2).performClick();
		waitFor(() -> a.offerF != null && a.offerF.getView() != null);
		assertEquals("Angebot", a.getTitle());
		assertTrue(text(a.offerF.getView(), R.id.offerText).startsWith("Mittagstisch Dienstag bis Freitag von 11:00 bis 14:30 Uhr"));
	}

	@Test
	public void dishesShowTheirPricesAndGoIntoTheCartOrToTheirOptions() {
		MainActivity a = started();
		openCategories(a);
		openDishes(a, "Pizza");
		ListView list = list(a.dishF, R.id.listView);
		View margherita = list.getAdapter().getView(1, null, list);
		// The label joins the dish name and its ingredients with no space between them, and the
		// price of a dish with variants is prefixed with "ab".
		assertEquals("Pizza MargheritaTomatensauce,Mozzarella,Basilikum", text(margherita, R.id.label));
		assertEquals("Der Klassiker", text(margherita, R.id.labelDes));
		assertEquals("ab 7,50€", text(margherita, R.id.labelPr));
		// The dish's picture arrives from the business's download in the background.
		final ListView dishes = list;
		waitFor(() -> ((ImageView) dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.dimage)).getDrawable() != null);
		// Back from the dish list returns to the categories, reported as openPosition 1, before
		// another category is opened.
		a.onBackPressed();
		waitFor(() -> a.categoryF.getView() != null && a.openPosition == 1);
		openDishes(a, "Getränke");
		list = list(a.dishF, R.id.listView);
		View water = list.getAdapter().getView(2, null, list);
		assertEquals("1,80€", text(water, R.id.labelPr));
		// Water has no options, so a click on its row puts it straight into the cart, updates the
		// count line with the sum, and animates both the row and the cart icon.
		list.performItemClick(water, 2, 2);
		assertEquals("1 Artikel: 1,80€", text(a.dishF.getView(), R.id.textViewCat));
		assertEquals("Mineralwasser 0,5 l", a.cartC.cItems.get(0).dish.name);
		assertNotNull("the row moves", water.getAnimation());
		assertNotNull("the cart moves", a.dishF.getView().findViewById(R.id.imageViewCart).getAnimation());
		// Coca-Cola opens the options screen instead of being added, so the cart still holds only
		// the water.
		tapDish(a, "Coca-Cola");
		waitFor(() -> a.extraF != null && a.extraF.getView() != null);
		assertEquals("Ihre Auswahl", a.getTitle());
		assertEquals(1, a.cartC.cItems.size());
	}

	/** Starts the app and opens the options of a dish. */
	static MainActivity optionsOf(String category, String dish) {
		MainActivity a = started();
		openCategories(a);
		openDishes(a, category);
		tapDish(a, dish);
		// The options fragment and its view are created after the tap, so they are waited for
		// before any test reads them.
		waitFor(() -> a.extraF != null && a.extraF.getView() != null);
		return a;
	}

	@Test
	public void optionsFollowTheirRulesAndDependentChoicesGoIntoTheCart() {
		MainActivity a = optionsOf("Pizza", "Pizza Margherita");
		View extra = a.extraF.getView();
		// The first variant with its price, and a group's upper limit in its title, are shown as
		// soon as the screen opens.
		assertTrue(shows(extra, "Ø 26 cm") && shows(extra, "9,50€") && shows(extra, "Extra-Belag (bis zu 3)"));
		assertTrue("one of one is chosen", a.extraF.varCheck.get(0).isChecked() && shows(extra, "Normaler Rand"));
		// Choosing Käserand reveals a group that depends on it; choosing the other rim hides that
		// group, and choosing Käserand again brings it back so that Cheddar can be chosen.
		choose(a, "Käserand");
		assertTrue(shows(extra, "Käse für den Rand"));
		choose(a, "Normaler Rand");
		assertFalse("unchosen, its group goes", shows(extra, "Käse für den Rand"));
		choose(a, "Käserand");
		choose(a, "Cheddar");
		choose(a, "Salami");
		addToCart(a);
		// The cart item adds the chosen variant to the dish name; its sum is 750 for the 26 cm
		// pizza (shown as 7,50€ in the cart test) plus 200, 100 and 50, which gives 1100.
		CartItem pizza = a.cartC.cItems.get(0);
		assertEquals("Pizza Margherita, Ø 26 cm", pizza.dish.name);
		List<String> options = new ArrayList<String>();
		for (ExtraOption o : pizza.options)
			options.add(o.choiceName + " " + o.price);
		// Options are listed by group, not in the order they were chosen: Cheddar was picked
		// before Salami but comes after it.
		assertEquals(List.of("Käserand 200", "Salami 100", "Cheddar 50"), options);
		assertEquals(1100, pizza.sum);
		assertEquals(6, a.openPosition);
		assertEquals("1 Artikel: 11,00€", text(a.dishF.getView(), R.id.textViewCat));
	}

	@Test
	public void optionGroupLimitsStopTheAdd() {
		MainActivity a = optionsOf("Pizza", "Pizza nach Wahl");
		choose(a, "Salami");
		// Clicking the add button directly, rather than through addToCart, lets the test see the
		// refusal: the group needs at least 2 choices, so nothing reaches the cart and the screen
		// stays at openPosition 7.
		a.extraF.getView().findViewById(R.id.button1).performClick();
		assertEquals("Von der Option Zutaten müssen mindestens 2 ausgewählt werden", dialog());
		assertEquals(0, a.cartC.cItems.size());
		assertEquals(7, a.openPosition);
		// Salami plus the first three makes four; the fourth in this list is a fifth choice, so a
		// dialog names the maximum and the choice is not kept, leaving four options chosen.
		for (String s : new String[] {"Schinken", "Paprika", "Oliven", "Zwiebeln"})
			choose(a, s);
		assertEquals("Bitte wählen Sie maximal 4 Option/en", dialog());
		assertEquals(4, a.extraF.chkOptions.get(0).getOpt().size());
		addToCart(a);
		assertEquals(800, a.cartC.cItems.get(0).sum);
	}

	@Test
	public void aGroupUnderTheSecondGroupsChoiceShows() {
		MainActivity a = optionsOf("Pizza", "Pizza Margherita");
		// Oliven belongs to the pizza's second option group, and the group that depends on it
		// appears.
		choose(a, "Oliven");
		assertTrue(shows(a.extraF.getView(), "Ihre Oliven"));
	}

	@Test
	public void eachVariantShowsItsOwnOptions() {
		MainActivity a = optionsOf("Salate", "Insalata Mista");
		// Pizzabrot is not offered until the large variant is chosen, because each variant carries
		// its own options.
		assertFalse(shows(a.extraF.getView(), "Pizzabrot"));
		choose(a, "groß");
		assertTrue(shows(a.extraF.getView(), "Brot zum Salat"));
		choose(a, "Pizzabrot");
		addToCart(a);
		CartItem salad = a.cartC.cItems.get(0);
		assertEquals("Insalata Mista, groß", salad.dish.name);
		assertEquals(900, salad.sum);
	}

	@Test
	public void cartChangesCountsAndCommentsAndShowsTheSums() {
		MainActivity a = optionsOf("Pizza", "Pizza Margherita");
		choose(a, "Käserand");
		// After an add the app is back on the dish list, so one Back reaches the categories, where
		// the drinks are opened.
		addToCart(a);
		a.onBackPressed();
		waitFor(() -> a.categoryF.getView() != null);
		openDishes(a, "Getränke");
		tapDish(a, "Mineralwasser 0,5 l");
		openCart(a, a.dishF);
		assertEquals("Warenkorb", a.getTitle());
		ListView list = list(a.cartF, R.id.listCart);
		// The options column lists Käserand and Mozzarella, each ending in a newline; Mozzarella
		// costs 0,00€. labelPr holds the dish price alone, without its options.
		View pizza = row(list, 1);
		assertEquals("Pizza Margherita, Ø 26 cm", text(pizza, R.id.label));
		assertEquals("Käserand\nMozzarella\n", text(pizza, R.id.labelEx));
		assertEquals("2,00€\n0,00€\n", text(pizza, R.id.labelPrEx));
		assertEquals("7,50€", text(pizza, R.id.labelPr));
		// Up doubles the quantity: (7,50 + 2,00) × 2 = 19,00€ for the row, and with the water's
		// 1,80€ the footer sums to 20,80€.
		pizza.findViewById(R.id.up).performClick();
		assertEquals("x2", text(pizza, R.id.count));
		assertEquals("19,00€", text(pizza, R.id.labelPrSum));
		View footer = row(list, 3);
		assertEquals("20,80€", text(footer, R.id.sum));
		assertEquals("1,36€", text(footer, R.id.tax));
		// No contact data has been entered, so the order bar asks for it instead of offering to
		// order.
		assertEquals("Bitte Daten vervollständigen", text(a.cartF.getView(), R.id.best));

		View water = row(list, 2);
		// Down on a count of 1 asks before it removes the item: the negative button keeps it at
		// x1, and the positive button removes it, after which the footer moves up to row 2 and
		// sums the pizza alone at 19,00€.
		water.findViewById(R.id.down).performClick();
		assertEquals("Möchten Sie Mineralwasser 0,5 l wirklich aus dem Warenkorb löschen?", dialog());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("x1", text(water, R.id.count));
		water.findViewById(R.id.down).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, a.cartC.cItems.size());
		assertEquals("19,00€", text(row(list, 2), R.id.sum));

		// The row is read again, because removing the water laid the list out afresh.
		pizza = row(list, 1);
		comment(pizza, R.id.labelComm, "ohne Basilikum");
		assertEquals("ohne Basilikum", text(pizza, R.id.labelComm));
		// An empty item comment brings back the placeholder text, while an empty cart comment
		// leaves the earlier comment in place.
		comment(pizza, R.id.labelComm, "");
		assertEquals("an empty comment is none", "Kommentar hinzufügen", a.cartC.cItems.get(0).comment);
		View footer2 = row(list, 2);
		comment(footer2, R.id.commall, "Bitte klingeln");
		comment(footer2, R.id.commall, "");
		assertEquals("Bitte klingeln", a.cartC.comment);
		assertEquals("Bitte klingeln", text(footer2, R.id.commtext));
	}

	static void answer(int button) {
		// Clicks a button of the most recent alert dialog, then runs the main looper so that the
		// work the click posts is done before the next assert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the view that asks for a comment, enters the comment and confirms. */
	static void comment(View row, int id, String comment) {
		row.findViewById(id).performClick();
		// Takes the most recently shown dialog, which must be the one that the click just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(comment);
		d.findViewById(R.id.dialogButtonOK).performClick();
	}

	@Test
	public void sideMenuShowsTheSectionsBeneathTheScreenAndBackFollowsTheWay() {
		MainActivity a = started();
		// The container and the menu frame share this parent, and the child drawn last is on top
		// and gets the touches.
		ViewGroup root = (ViewGroup) a.findViewById(R.id.container).getParent();
		menuButton(a);
		// The menu button moves the current fragment aside and raises the menu frame above the
		// content.
		assertTrue(a.mainF.moved);
		assertSame("the menu takes the taps", a.findViewById(R.id.menuFrame), root.getChildAt(root.getChildCount() - 1));
		ListView menu = (ListView) a.findViewById(R.id.menu);
		assertEquals(List.of("Start", "Speisekarte", "Warenkorb", "Angebot"), items(menu));
		// Choosing a section opens it and puts the container back on top.
		tap(menu, "Warenkorb");
		waitFor(() -> a.cartF != null && a.cartF.getView() != null);
		assertEquals("Warenkorb", a.getTitle());
		assertEquals(2, a.openPosition);
		assertSame(a.findViewById(R.id.container), root.getChildAt(root.getChildCount() - 1));
		menuButton(a);
		assertTrue(a.cartF.moved);
		// While the menu is open, Back only closes it and keeps the cart screen.
		a.onBackPressed();
		assertFalse("Back closes the menu", a.cartF.moved);

		// With an empty offer, the menu drops its Angebot entry.
		a.c.business.offer = "";
		menuButton(a);
		assertEquals(List.of("Start", "Speisekarte", "Warenkorb"), items(menu));
		tap(menu, "Start");
		waitFor(() -> a.mainF.getView() != null && a.openPosition == 0);
		openCategories(a);
		openDishes(a, "Pizza");
		tapDish(a, "Pizza Margherita");
		waitFor(() -> a.extraF != null && a.extraF.getView() != null);
		addToCart(a);
		// Going back from the dish list after the add reaches the categories at position 1, then
		// Start at 0, and a last Back finishes the activity.
		a.onBackPressed();
		waitFor(() -> a.categoryF.getView() != null && a.openPosition == 1);
		assertEquals("Speisekarte", a.getTitle());
		a.onBackPressed();
		waitFor(() -> a.mainF.getView() != null && a.openPosition == 0);
		assertEquals("Start", a.getTitle());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
