package com.braratro.pizzastar;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.widget.ListView;

import com.braratro.athenagrill.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.ShopServer;

/** Runs the app under Robolectric against the shop stand-in, as a user would. */
final class AppDriver {

	/** Starts the stand-in (once per JVM) with its clock at the given shop time and no other setting. */
	static void shopAt(String clock) {
		ShopServer.start();
		System.setProperty(ShopServer.CLOCK, clock);
		System.clearProperty(ShopServer.OFF);
		System.clearProperty(ShopServer.DISTEXT);
		System.clearProperty(ShopServer.DOWN);
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, while the network works on its own threads. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	/** Waits for the start screen after a start against the stand-in. */
	static MainActivity started() {
		MainActivity a = start();
		waitFor(() -> a.mainF != null && a.mainF.getView() != null);
		return a;
	}

	/** The message of the dialog shown last, once one shows. */
	static String dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
	}

	/** The start screen's menu button: the categories. */
	static void openCategories(MainActivity a) {
		a.findViewById(R.id.button).performClick();
		waitFor(() -> a.categoryF != null && a.categoryF.getView() != null);
	}

	/** Taps the row of the list whose item is the text (a header row is counted as the list does). */
	static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (text.equals(item)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		fail("no row " + text);
	}

	/** From the categories, the dishes of the category with that name. */
	static void openDishes(MainActivity a, String category) {
		tap((ListView) a.categoryF.getView().findViewById(R.id.listView), category);
		waitFor(() -> a.dishF != null && a.dishF.getView() != null);
	}

	/** Taps the dish with that name in the dish list: into the cart, or to its options. */
	static void tapDish(MainActivity a, String dish) {
		tap((ListView) a.dishF.getView().findViewById(R.id.listView), dish);
		ShadowLooper.idleMainLooper();
	}

	/** The cart bar of the dish list or the options: the cart. */
	static void openCart(MainActivity a, android.support.v4.app.Fragment from) {
		from.getView().findViewById(R.id.linlay).performClick();
		waitFor(() -> a.cartF != null && a.cartF.getView() != null);
	}

	/** Taps the shown choice (a check box) with that text on the options screen. */
	static void choose(MainActivity a, String text) {
		if (!click(a.extraF.getView(), text))
			fail("no choice " + text);
		ShadowLooper.idleMainLooper();
	}

	private static boolean click(android.view.View v, String text) {
		if (v instanceof android.widget.CheckBox && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (click(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Whether a text view showing exactly that text is shown in the view. */
	static boolean shows(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString()))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The options screen's add button: the item goes into the cart and the dish list shows again. */
	static void addToCart(MainActivity a) {
		ExtraFragment extra = a.extraF;
		extra.getView().findViewById(R.id.button1).performClick();
		waitFor(() -> a.dishF.getView() != null && extra.getView() == null);
	}

	/** The action bar's home button: the side menu opens or closes. */
	static void menuButton(MainActivity a) {
		org.robolectric.Shadows.shadowOf(a).clickMenuItem(android.R.id.home);
		ShadowLooper.idleMainLooper();
	}

	/** Waits until what is read equals what is expected, and asserts it. */
	static void await(Object expected, java.util.function.Supplier<Object> actual) {
		try {
			waitFor(() -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			org.junit.Assert.assertEquals(expected, actual.get());
		}
	}

	/** Waits for a dialog to show and tells its message; closes it with its OK, or else dismisses it. */
	static String answer() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = (d instanceof android.app.ProgressDialog ? org.robolectric.Shadows.shadowOf((android.app.ProgressDialog) d).getMessage()
				: ((android.widget.TextView) d.findViewById(android.R.id.message)).getText()).toString();
		if (d.getButton(AlertDialog.BUTTON_POSITIVE) != null)
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else
			d.dismiss();
		ShadowLooper.idleMainLooper();
		return message;
	}

	/** The cart's order bar text. */
	static String bar(MainActivity a) {
		return a.cartF.besT.getText().toString();
	}

	/** The view of the cart's footer (the comment, code, costs and payment rows) with that id. */
	static android.view.View footer(MainActivity a, int id) {
		ListView list = (ListView) a.cartF.getView().findViewById(R.id.listCart);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id);
	}

	/** The text of a cart footer's row. */
	static String footerText(MainActivity a, int id) {
		return ((android.widget.TextView) footer(a, id)).getText().toString();
	}

	/** The cart's contact row: the contact form. */
	static void openContact(MainActivity a) {
		a.cartF.header.findViewById(R.id.delivery).performClick();
		waitFor(() -> a.openPosition == 8 && a.userF.getView() != null);
	}

	/**
	 * Fills the contact form (name, e-mail, phone, then zip, city, street, number for delivery) and
	 * saves it.
	 */
	static void saveContact(MainActivity a, String... fields) {
		int[] ids = { R.id.editText, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText6, R.id.editText5, R.id.editText7 };
		for (int i = 0; i < fields.length; i++)
			((android.widget.EditText) a.userF.getView().findViewById(ids[i])).setText(fields[i]);
		a.userF.getView().findViewById(R.id.buttonS).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the cart that the contact form opens once the data is taken. */
	static void contactTaken(MainActivity a) {
		waitFor(() -> a.openPosition == 2 && a.cartF.getView() != null);
	}

	/** Taps the order bar once it is the order button (a check under way leaves it waiting). */
	static void order(MainActivity a) {
		waitFor(() -> bar(a).equals("Zahlungspflichtig Bestellen"));
		a.cartF.besBar.performClick();
	}

	/** Lets the clock run 5 s at a time (the cart's status polls) until the condition holds. */
	static void tick(BooleanSupplier condition) {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
			return condition.getAsBoolean();
		});
	}

	/** Opens the options menu's "Vorbestellen" and tells the times it offers. */
	static java.util.List<CharSequence> preorderTimes(MainActivity a) {
		org.robolectric.Shadows.shadowOf(a).getOptionsMenu().performIdentifierAction(MainActivity.PREORDER, 0);
		ShadowLooper.idleMainLooper();
		return java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	/** Chooses that time from the preorder list. */
	static void preorderAt(MainActivity a, String time) {
		int i = preorderTimes(a).indexOf(time);
		org.junit.Assert.assertTrue("no time " + time, i >= 0);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	/** A delivery address the shop serves (zip 12345: delivery 1,00 €, minimum 10,00 €, free from 20,00 €). */
	static final String[] HOME = { "Maria Rossi", "maria@example.org", "0170 1234567", "12345", "Musterstadt", "Hauptstraße", "12" };

	/** From the start screen, puts the dishes of a category into the cart, which then shows. */
	static MainActivity cart(MainActivity a, String category, String... dishes) {
		openCategories(a);
		openDishes(a, category);
		for (String dish : dishes)
			tapDish(a, dish);
		openCart(a, a.dishF);
		return a;
	}

	/** Starts the app, fills the cart and gives the contact data with the HOME address. */
	static MainActivity ready(String category, String... dishes) {
		MainActivity a = cart(started(), category, dishes);
		contact(a);
		return a;
	}

	/** From the cart, gives the contact data with the HOME address and waits for the cart again. */
	static void contact(MainActivity a) {
		openContact(a);
		saveContact(a, HOME);
		answer();
		contactTaken(a);
	}

	/** Enters a discount code in the cart's code dialog; tells the answer. */
	static String code(MainActivity a, String code) {
		footer(a, R.id.codebutton).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) d.findViewById(R.id.editText1)).setText(code);
		d.findViewById(R.id.dialogButtonOK).performClick();
		return answer();
	}

	/** The number of the order the shop stand-in received last. */
	static String lastOrder() {
		String number = null;
		for (String n : ShopServer.orders().keySet())
			number = n;
		return number;
	}

	/** A field of the last order's data, by its path (e.g. "buyer", "deliverydate"). */
	static String orderField(String... path) throws org.json.JSONException {
		org.json.JSONObject o = new org.json.JSONObject(ShopServer.orders().get(lastOrder()).get("data"));
		for (int i = 0; i < path.length - 1; i++)
			o = o.getJSONObject(path[i]);
		return o.getString(path[path.length - 1]);
	}
}
