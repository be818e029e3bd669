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
}
