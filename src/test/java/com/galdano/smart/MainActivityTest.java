/*
 * Launches MainActivity through Robolectric with the launcher intent from the manifest and checks
 * its first screen, its startup progress, the back key and the exit dialog. The static helpers
 * launch, root, waitFor and page are shared with the other test classes, which start the app the
 * same way and reach the page's WebView through them. Tests run on the default phone-size screen
 * and on a pad qualifier of 1280 by 800 landscape, which picks a different page and orientation.
 */
package com.galdano.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.galdano.androidlib.android.GaldanoSDKRuntime;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app as its launcher starts it, from the manifest. */
	public static MainActivity launch() {
		// getLaunchIntentForPackage resolves the activity declared as the launcher entry, so the
		// app starts from the same intent the home screen sends; setup then runs create, start,
		// resume and makes the activity visible.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galdano.smart");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	public static ViewGroup root(MainActivity activity) {
		// android.R.id.content holds whatever the activity passed to setContentView; its first
		// child is that layout, which holds the splash views and the page.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the UI thread until done, as it does while other threads work. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks the condition before the first sleep, so a condition that is already true returns
		// at once; otherwise it polls at most 500 times, 20 ms apart, for about ten seconds, and
		// idles the main looper each round so that UI work posted by worker threads runs.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static WebView page() {
		// The WebView registered with the runtime singleton; the phone test checks that it is the
		// last child of the root.
		return GaldanoSDKRuntime.getInstance().getWebkit();
	}

	@Test
	public void phoneStartShowsSplashOverMobilePage() {
		MainActivity activity = launch();
		ViewGroup root = root(activity);
		// Child order is drawing order: index 0, the background picture, is drawn first, then the
		// startup message, and the page at index 2 is drawn over both.
		assertSame(activity.backgroundpic, root.getChildAt(0));
		assertTrue(activity.backgroundpic.getBackground() != null);
		assertSame(activity.startupMessage, root.getChildAt(1));
		assertEquals("正在启动…", activity.startupMessage.getText().toString());
		assertSame(page(), root.getChildAt(2));
		assertEquals("file:///android_asset/mobile/index.html", shadowOf(page()).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(shadowOf(page()).getJavascriptInterface("controller") instanceof JSInterfaceExport);
		assertSame(activity, GaldanoSDKRuntime.getInstance().getContext());
		assertTrue(GaldanoSDKRuntime.getInstance().getMessageHandler() != null);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void padStartShowsGifAndPadPage() {
		MainActivity activity = launch();
		ViewGroup root = root(activity);
		// On the pad screen a GifView sits at index 1, between the background and the message, and
		// it must have been measured to a nonzero width.
		assertTrue(root.getChildAt(1) instanceof GifView);
		assertTrue(root.getChildAt(1).getMeasuredWidth() > 0);
		assertSame(activity.startupMessage, root.getChildAt(2));
		assertEquals("file:///android_asset/pad/index.html", shadowOf(page()).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void startupProgressThenInitFinishedRemovesSplash() {
		MainActivity activity = launch();
		JSInterfaceExport controller = activity.jsi;
		TextView message = activity.startupMessage;
		// The main looper is idled after each call so that any change posted to the UI thread has
		// run before the text is read.
		controller.startupProgress(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在搜索控制器…", message.getText().toString());
		controller.startupProgress(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在连接控制器…", message.getText().toString());
		controller.initFinished();
		shadowOf(Looper.getMainLooper()).idle();
		// After initFinished the background field is cleared and the page is left as the only
		// child of the root.
		assertNull(activity.backgroundpic);
		assertEquals(1, root(activity).getChildCount());
		assertSame(page(), root(activity).getChildAt(0));
	}

	@Test
	public void backKeyAsksThePageAndExitAppOpensExitDialog() {
		MainActivity activity = launch();
		// The back key goes to the page as a javascript: call, which shows up as the page's last
		// loaded URL.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:GaldaNoSDK.onKeyBack();", shadowOf(page()).getLastLoadedUrl());
		// Idling lets any UI-thread work started by exitApp(2) run before the latest dialog is
		// read and checked.
		activity.jsi.exitApp(2);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你确定退出吗?", shadowOf(dialog).getMessage().toString());
	}
}
