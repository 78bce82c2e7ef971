package com.galdano.smart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: Robolectric, as the app's host, launches MainActivity from the manifest on a
 * phone-size and a pad-size screen, prints what the first screen holds and draws it into
 * target/first-screen-phone.png and target/first-screen-pad.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * GraphicsMode NATIVE makes Robolectric render real pixels, so the pictures show what was
	 * drawn.
	 */
	@Test
	public void phone() throws Exception {
		show("phone");
	}

	/**
	 * This is a 1280 by 800 dp landscape screen at mdpi, which starts the pad layout.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void pad() throws Exception {
		show("pad");
	}

	private void show(String screen) throws Exception {
		MainActivity activity = MainActivityTest.launch();
		ViewGroup root = MainActivityTest.root(activity);
		System.out.println("First screen (" + screen + "), page " + shadowOf(MainActivityTest.page()).getLastLoadedUrl());
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			System.out.println("  " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight()
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		}
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero size, so the decor view must be laid out by the
		// time this runs.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The path is relative to the working directory, so target must already exist there.
		String file = "target/first-screen-" + screen + ".png";
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  picture: " + file);
	}
}
