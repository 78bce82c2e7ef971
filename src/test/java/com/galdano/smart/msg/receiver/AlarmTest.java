/*
 * Tests the security alarm flow against standin's Controller, which listens on a local port, holds
 * alarm 7 as fire and answers the app's login, camera and dismissal requests. Opening a security
 * push notification makes the app reach the controller and then show an overlay window that holds
 * R.id.unalarm; overlay and awaitOverlay find that window among Robolectric's window-manager views
 * and run the UI thread until it appears or goes. Pressing unalarm sends the dismissal and ends in
 * a toast, and the controller's alarms map shows whether the alarm was removed. Other tests cover
 * the ReceiverService dialog, a server that answers only when the test lets it, and the URLs
 * RequestServer builds.
 */
package com.galdano.smart.msg.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.galdano.smart.MainActivity;
import com.galdano.smart.MainActivityTest;
import com.galdano.smart.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ControllerStandIn.Controller;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Extras of an opened security notification: securityid 7 matches the alarm the controller
	 * holds, and the reporttime begins the tip text in the overlay.
	 */
	static final String EXTRAS = "{\"type\":\"security\",\"nuid\":\"n1\",\"securityid\":\"7\",\"reporttime\":\"2026-12-12 08:00:00\"}";
	Controller controller = new Controller("C1", 18100, "pw");
	MainActivity app;

	@Before
	public void startController() throws Exception {
		// Each test starts the controller with alarm 7 set to fire before the launch, and the
		// @After method stops it so the port is free for the next test.
		controller.alarms.put(7, "fire");
		controller.start();
		app = MainActivityTest.launch();
	}

	@After
	public void stopController() {
		controller.stop();
	}

	/** The overlay window, or null. */
	View overlay() {
		// The overlay is added through the window manager, not the activity's layout, so it is
		// found by searching each window view for the unalarm button.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.unalarm) != null) {
				return v;
			}
		}
		return null;
	}

	/** Runs the UI thread until the overlay is shown, or gone when shown is false; gives the overlay. */
	View awaitOverlay(final boolean shown) throws Exception {
		// With shown false the wait lasts until no window holds the button, and the method then
		// returns null.
		MainActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (overlay() != null) == shown;
			}
		});
		return overlay();
	}

	/** Opens the pushed notification. */
	void sendOpened(String extras) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_ALERT, "gas");
		opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "alarm");
		opened.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(opened);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the controller as the page does, then opens the pushed notification and waits for the overlay. */
	View open(boolean withssl, String password, String extras) throws Exception {
		// Saving the controller first gives the notification handler the address, port, ssl flag
		// and password it uses to reach the controller.
		app.jsi.saveControllerId("C1", "127.0.0.1", 18100, withssl, password);
		sendOpened(extras);
		return awaitOverlay(true);
	}

	String clickUnalarm(View overlay) throws Exception {
		// The overlay closes only once the controller has answered; the toast text then tells
		// success or failure.
		overlay.findViewById(R.id.unalarm).performClick();
		awaitOverlay(false);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void openedAlarmShowsOverlayWithCameras() throws Exception {
		controller.cameras.add(JSONObject.parseObject("{\"name\":\"door\",\"localIp\":\"127.0.0.1\"}"));
		View overlay = open(false, "pw", EXTRAS);
		assertEquals("安全警报", ((TextView) overlay.findViewById(R.id.title)).getText().toString());
		// The tip is the pushed reporttime, a comma and a space, then the alert text.
		assertEquals("2026-12-12 08:00:00, gas", ((TextView) overlay.findViewById(R.id.tipcontent)).getText().toString());
		WebView wv = (WebView) overlay.findViewById(R.id.wv);
		assertEquals("file:///android_asset/mobile/ipcamera.html", shadowOf(wv).getLastLoadedUrl());
		// the camera page has finished loading
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		// Once the page has loaded, the controller's camera list is handed to it as a JSON string
		// in a javascript: call.
		assertEquals("javascript:sendSecurityIPCameraList('[{\"name\":\"door\",\"localIp\":\"127.0.0.1\"}]')",
				shadowOf(wv).getLastLoadedUrl());
		// Cancel closes the overlay at once, with no request and no toast checked.
		overlay.findViewById(R.id.cancel).performClick();
		assertNull(overlay());
	}

	@Test
	public void alarmWithoutCamerasShowsThePictureOfItsType() throws Exception {
		WebView wv = (WebView) open(false, "pw", EXTRAS).findViewById(R.id.wv);
		// With no cameras the web view gets a fixed 460 by 345 size and, as background, the
		// picture for the alarm's securitytype, fire here.
		assertEquals(460, wv.getLayoutParams().width);
		assertEquals(345, wv.getLayoutParams().height);
		assertEquals(R.drawable.fire_mobile, shadowOf(((BitmapDrawable) wv.getBackground()).getBitmap()).getCreatedFromResId());
	}

	@Test
	public void unalarmOverHttpDismissesTheAlarm() throws Exception {
		// The success toast and the emptied alarms map show that the controller accepted the
		// dismissal with the right password.
		assertEquals("警报已解除", clickUnalarm(open(false, "pw", EXTRAS)));
		assertTrue(controller.alarms.isEmpty());
	}

	@Test
	public void unalarmOverHttpsDismissesTheAlarm() throws Exception {
		// Same dismissal with withssl true, so the saved controller is reached by https.
		assertEquals("警报已解除", clickUnalarm(open(true, "pw", EXTRAS)));
		assertTrue(controller.alarms.isEmpty());
	}

	@Test
	public void unalarmWithWrongPasswordFails() throws Exception {
		// A wrong password gives the failure toast and leaves alarm 7 held.
		assertEquals("解除警报失败", clickUnalarm(open(false, "wrong", EXTRAS)));
		assertFalse(controller.alarms.isEmpty());
	}

	@Test
	public void onlySecurityNotificationsWithSecurityIdOpenTheOverlay() {
		app.jsi.saveControllerId("C1", "127.0.0.1", 18100, false, "pw");
		// replace changes every occurrence, so this push has type info and its securityid key
		// becomes infoid; the next one keeps the type but loses the id, and neither opens an
		// overlay.
		sendOpened(EXTRAS.replace("security", "info"));
		sendOpened(EXTRAS.replace("\"securityid\":\"7\",", ""));
		assertNull(overlay());
	}

	@Test
	public void theUiThreadNeverWaitsForTheController() throws Exception {
		// a controller that answers each request, with a page that is no JSON, only when let
		final Semaphore answers = new Semaphore(0);
		// Each request blocks on the semaphore until the test releases a permit, and the answer is
		// HTML rather than JSON, so the test controls when each call ends and how it fails.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 18200), 0);
		slow.createContext("/", exchange -> {
			answers.acquireUninterruptibly();
			byte[] page = "<html></html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		slow.start();
		try {
			app.jsi.saveControllerId("C1", "127.0.0.1", 18200, false, "pw");
			sendOpened(EXTRAS);
			// sendOpened has already idled the UI thread while the first answer is held, so the
			// request runs elsewhere and the overlay waits for it.
			assertNull(overlay());
			answers.release();
			View overlay = awaitOverlay(true);
			// After the click the overlay stays up while the request waits; releasing one non-JSON
			// answer closes it with the failure toast.
			overlay.findViewById(R.id.unalarm).performClick();
			assertEquals(overlay, overlay());
			answers.release();
			awaitOverlay(false);
			assertEquals("解除警报失败", ShadowToast.getTextOfLatestToast());

			// alertmsg takes the alarm id and a text of controller id, semicolon, tip; this
			// dialog's unalarm must not block the UI thread either.
			new ReceiverService().alertmsg(app, 7, "C1;gas");
			View dialog = overlay();
			dialog.findViewById(R.id.unalarm).performClick();
			assertEquals(dialog, overlay());
			answers.release();
			awaitOverlay(false);
			assertEquals("解除警报失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Releases spare permits so that any handler still blocked can finish once the server
			// is stopped.
			answers.release(10);
			slow.stop(0);
		}
	}

	@Test
	public void olderDialogDismissesTheAlarm() throws Exception {
		app.jsi.saveControllerId("C1", "127.0.0.1", 18100, false, "pw");
		// Only the text after the semicolon becomes the tip, and this dialog has no web view.
		new ReceiverService().alertmsg(app, 7, "C1;2026-12-12 08:00:00, gas");
		View dialog = overlay();
		assertNull(dialog.findViewById(R.id.wv));
		assertEquals("2026-12-12 08:00:00, gas", ((TextView) dialog.findViewById(R.id.tipcontent)).getText().toString());
		assertEquals("警报已解除", clickUnalarm(dialog));
		assertTrue(controller.alarms.isEmpty());
	}

	@Test
	public void requestServerRules() {
		RequestServer server = new RequestServer();
		app.jsi.saveControllerId("C1", "127.0.0.1", 18100, false, "pw");
		// Over http the URL uses the saved address and port; connectServer answers the userid that
		// each later URL carries.
		assertEquals("http://127.0.0.1:18100/socket.io?action=connect", server.groupConnectUrl(app));
		String userid = server.connectServer(server.groupConnectUrl(app));
		assertEquals("http://127.0.0.1:18100/ssl/login?userid=" + userid + "&password=pw", server.groupLoginUrl(userid));
		assertTrue(server.loginServerSuccess(server.groupLoginUrl(userid)));
		assertEquals("http://127.0.0.1:18100/ssl/security/?controllerId=C1&userid=" + userid
				+ "&password=pw&action=unalarm&securityid=7", server.groupDisalarmUrl(userid, "C1", 7));
		// For alarm 7 the controller answers an empty cameralist with securitytype fire.
		JSONObject cameras = server.getIpcameraList(server.groupGetCameraListUrl(userid, "C1", 7));
		assertEquals(JSONObject.parseObject("{\"cameralist\":[],\"securitytype\":\"fire\"}"), cameras);
		// an alarm that the controller does not hold gives nothing
		assertEquals("{}", server.getIpcameraList(server.groupGetCameraListUrl(userid, "C1", 8)).toString());

		app.jsi.saveControllerId("C1", "127.0.0.1", 18100, true, "pw");
		// With ssl the scheme becomes https and the port is no longer the saved one.
		assertEquals("https://127.0.0.1:18543/socket.io?action=connect", new RequestServer().groupConnectUrl(app));
		// no password, port or address: no address at all
		app.jsi.saveControllerId("C1", "127.0.0.1", 18100, false, "");
		assertEquals("", new RequestServer().groupConnectUrl(app));
		app.jsi.saveControllerId("C1", "127.0.0.1", 0, false, "pw");
		assertEquals("", new RequestServer().groupConnectUrl(app));
		// A new RequestServer after an empty address is saved: the connect and login builders
		// return empty, and so does connectServer given an empty URL.
		server = new RequestServer();
		app.jsi.saveControllerId("C1", "", 18100, false, "pw");
		assertEquals("", server.groupConnectUrl(app));
		assertEquals("", server.groupLoginUrl("u1"));
		assertEquals("", server.connectServer(""));
	}
}
