package com.braratro.pizzastar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShopServer;

/**
 * The app's start under Robolectric, its host here: starts the shop stand-in, runs MainActivity
 * until it shows the start screen (or a message) and writes a picture of the screen to
 * target/start.png. Run
 * with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		MainActivity a = AppDriver.start();
		AppDriver.waitFor(() -> a.mainF != null && a.mainF.getView() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		View screen = a.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The screen shown: target/start.png");
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			System.out.println("Its message: " + AppDriver.dialog());
	}
}
