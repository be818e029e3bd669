package com.braratro.pizzastar;

import static org.junit.Assert.fail;

import android.app.AlertDialog;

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
}
