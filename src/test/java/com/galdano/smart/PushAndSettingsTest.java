/*
 * Drives the page-facing JSInterfaceExport of a freshly launched MainActivity and checks what it
 * leaves in the app's SQLite tables, in the push library's log and in the page's last loaded URL.
 * Push notifications are simulated by broadcasting the push library's received intent, or by
 * calling a given receiver directly. A report reaches the page as a javascript: URL, which
 * pushAndReport waits for and decodes back into JSON. The @Before method launches a new activity
 * for each test; stored settings are read back through PU, Enterprise and Msg, and push
 * registration is seen through the JPush log tag.
 */
package com.galdano.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.android.GaldanoSDKRuntime;
import com.galdano.androidlib.database.DatebaseHelper;
import com.galdano.androidlib.database.Enterprise;
import com.galdano.androidlib.database.Msg;
import com.galdano.androidlib.database.PU;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushAndSettingsTest {
	MainActivity app;
	JSInterfaceExport controller;

	@Before
	public void launch() {
		app = MainActivityTest.launch();
		controller = app.jsi;
	}

	/**
	 * Collects the messages logged under the JPush tag, in order; the tests compare them to see
	 * which init and alias calls the app made.
	 */
	List<String> pushLog() {
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			log.add(item.msg);
		}
		return log;
	}

	/**
	 * Throws if nothing was logged under the tag, since get(-1) is out of range.
	 */
	String lastPushLog() {
		List<String> log = pushLog();
		return log.get(log.size() - 1);
	}

	/**
	 * Counts rows through a separate helper and closes its database after; used to check that a
	 * save replaces the row rather than adding one.
	 */
	long rows(String table) {
		SQLiteDatabase db = new DatebaseHelper(app).getReadableDatabase();
		long n = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return n;
	}

	/** A push notification as the push service delivers it, to the app's receiver or else to the one given. */
	void push(String alert, String extras, BroadcastReceiver... receiver) {
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(JPushInterface.EXTRA_ALERT, alert);
		received.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "title");
		received.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		// With no receiver given, the intent goes out through sendBroadcast to whichever receiver
		// is registered for it; with one given, only that receiver's onReceive runs, called
		// directly.
		if (receiver.length > 0) {
			receiver[0].onReceive(app, received);
		} else {
			app.sendBroadcast(received);
		}
		// Idling the main looper lets a broadcast sent with sendBroadcast be delivered before push
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pushes, then waits for the page to be called with the report; gives the report. */
	JSONObject pushAndReport(String alert, String extras, BroadcastReceiver... receiver) throws Exception {
		// The URL is recorded before the push because the wait ends only once the page's last
		// loaded URL differs from this one.
		final String before = shadowOf(MainActivityTest.page()).getLastLoadedUrl();
		push(alert, extras, receiver);
		MainActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(shadowOf(MainActivityTest.page()).getLastLoadedUrl());
			}
		});
		String url = shadowOf(MainActivityTest.page()).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:onReport('") && url.endsWith("')"));
		Matcher escaped = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url.substring(21, url.length() - 2));
		StringBuffer json = new StringBuffer();
		while (escaped.find()) {
			escaped.appendReplacement(json, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escaped.group(1), 16))));
		}
		return JSONObject.parseObject(escaped.appendTail(json).toString());
	}

	JSONArray msgList(String controllerId) {
		return JSONObject.parseObject(controller.getMsgList(controllerId)).getJSONArray("msgList");
	}

	/**
	 * Stores a message row directly, without going through a push, so that list order and clearing
	 * can be tested with chosen times.
	 */
	void store(String controllerId, String content, String time) {
		Msg msg = new Msg();
		msg.setControllerId(controllerId);
		msg.setContent(content);
		msg.setReporttime(time);
		msg.addToDataBase(app);
	}

	@Test
	public void saveControllerKeepsOneRowAndSetsTheAlias() {
		// Saving a controller fills the single PU row, sets the push alias to the controller id
		// with no tags and sets user mode "0"; withssl is read back as stored, 0 after true here
		// and 1 after false in the second save.
		controller.saveControllerId("C1", "127.0.0.1", 18080, true, "pw");
		PU pu = new PU().queryPU(app);
		assertEquals("C1 127.0.0.1 18080 0 pw", pu.getPuId() + " " + pu.getRemoteIp() + " " + pu.getRemotePort() + " "
				+ pu.getWithssl() + " " + pu.getPassword());
		assertEquals("alias=C1 tags=null", lastPushLog());
		assertEquals("0", GaldanoSDKRuntime.getInstance().getUsermode());
		// A second save with another id replaces the row instead of adding one.
		controller.saveControllerId("C2", "127.0.0.1", 18090, false, "pw");
		assertEquals(1, rows("pu"));
		assertEquals("C2 1", new PU().queryPU(app).getPuId() + " " + new PU().queryPU(app).getWithssl());
	}

	@Test
	public void saveServerLoginKeepsOneRowAndSetsTheAlias() {
		// The eid is the server id, an underscore and the login name, so S1 and bob give S1_bob,
		// which is also the push alias; user mode becomes "1".
		controller.saveServerUserInfo("S1", "127.0.0.1", "bob", "pw");
		Enterprise e = new Enterprise().queryEnterprise(app);
		assertEquals("S1_bob 127.0.0.1 bob pw", e.getEid() + " " + e.getServerip() + " " + e.getUserloginname() + " "
				+ e.getUserpassword());
		assertEquals("alias=S1_bob tags=null", lastPushLog());
		assertEquals("1", GaldanoSDKRuntime.getInstance().getUsermode());
		// Another login on the same server still leaves one row, now keyed S1_ann, and a later
		// save with that same key updates the address and password.
		controller.saveServerUserInfo("S1", "127.0.0.1", "ann", "pw");
		assertEquals(1, rows("enterprise"));
		assertEquals("S1_ann", new Enterprise().queryEnterprise(app).getEid());
		// the same login with another address and password
		controller.saveServerUserInfo("S1", "127.0.0.2", "ann", "pw2");
		Enterprise changed = new Enterprise().queryEnterprise(app);
		assertEquals("127.0.0.2 pw2", changed.getServerip() + " " + changed.getUserpassword());
	}

	@Test
	public void emptyArgumentsChangeNothing() {
		controller.saveControllerId("C1", "127.0.0.1", 18080, false, "pw");
		controller.saveServerUserInfo("S1", "127.0.0.1", "bob", "pw");
		int logged = pushLog().size();
		// Each of these calls has one empty argument, and none of them may change a stored row or
		// log a new push call.
		controller.saveControllerId("", "127.0.0.1", 18090, false, "pw");
		controller.saveServerUserInfo("", "127.0.0.1", "ann", "pw");
		controller.saveServerUserInfo("S2", "", "ann", "pw");
		controller.saveServerUserInfo("S2", "127.0.0.1", "", "pw");
		controller.saveServerUserInfo("S2", "127.0.0.1", "ann", "");
		assertEquals("C1", new PU().queryPU(app).getPuId());
		assertEquals("S1_bob", new Enterprise().queryEnterprise(app).getEid());
		assertEquals(logged, pushLog().size());
	}

	@Test
	public void pushIsStoredAndReportedToThePage() throws Exception {
		controller.saveControllerId("C1", "127.0.0.1", 18080, false, "pw");
		// Names the page function that reports are passed to; pushAndReport expects that name at
		// the start of the URL.
		controller.registMessageReportListener("onReport");
		JSONObject report = pushAndReport("door open", "{\"reporttime\":\"2026-12-12 08:00:00\",\"type\":\"door\",\"nuid\":\"n1\",\"iconid\":\"12\"}");
		assertEquals("MessageReport", report.getString("reportType"));
		assertEquals("n1", report.getString("nuId"));
		JSONObject r = report.getJSONObject("report");
		// The type, iconid and time come from the extras and the content from the alert; the
		// description is empty, which gives the double space.
		assertEquals("door door open 12  2026-12-12 08:00:00", r.getString("type") + " " + r.getString("content") + " "
				+ r.getIntValue("iconid") + " " + r.getString("description") + " " + r.getString("time"));
		assertEquals("door open", msgList("C1").getJSONObject(0).getString("content"));

		// With the listener removed, the push is still stored, so the wait is on the message count
		// reaching two, and the page's last URL must stay the earlier report.
		controller.removeMessageReportListener("onReport");
		String reported = shadowOf(MainActivityTest.page()).getLastLoadedUrl();
		push("door closed", "{\"type\":\"door\",\"iconid\":\"12\"}");
		MainActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return msgList("C1").size() == 2;
			}
		});
		// One more idle after the store is seen lets any report still posted to the UI thread show
		// before the URL is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reported, shadowOf(MainActivityTest.page()).getLastLoadedUrl());
	}

	@Test
	public void missingPushFieldsTakeTheirDefaults() throws Exception {
		controller.saveControllerId("C1", "127.0.0.1", 18080, false, "pw");
		controller.registMessageReportListener("onReport");
		// With no type in the extras the report type is "0", and with no reporttime the time is
		// generated in the yyyy-MM-dd HH:mm:ss pattern.
		JSONObject r = pushAndReport("smoke", "{\"iconid\":\"5\"}").getJSONObject("report");
		assertEquals("0", r.getString("type"));
		assertTrue(r.getString("time"), r.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Without an iconid, both the security type and the door type report 3000.
		assertEquals(3000, pushAndReport("intruder", "{\"type\":\"security\"}").getJSONObject("report").getIntValue("iconid"));
		assertEquals(3000, pushAndReport("door open", "{\"type\":\"door\"}").getJSONObject("report").getIntValue("iconid"));
		// the library's receiver takes the same defaults
		com.galdano.androidlib.receiver.JPushReceiver.setCallbackMethod("onReport");
		// setCallbackMethod names the page function for the library's receiver, which is then
		// called directly through the optional receiver argument of push.
		assertEquals(3000, pushAndReport("door open", "{\"type\":\"door\"}", new com.galdano.androidlib.receiver.JPushReceiver())
				.getJSONObject("report").getIntValue("iconid"));
	}

	@Test
	public void msgListIsOldestFirstWithUnparsableTimesLast() {
		// With no stored messages the result is 1 and the list is empty; with messages it is 0.
		assertEquals(JSONObject.parseObject("{\"result\":1,\"msgList\":[]}"), JSONObject.parseObject(controller.getMsgList("C1")));
		// Stored out of order on purpose: the list comes back by time, eight before nine, with the
		// unparsable "soon" after both.
		store("C1", "nine", "2026-12-12 09:00:00");
		store("C1", "never", "soon");
		store("C1", "eight", "2026-12-12 08:00:00");
		JSONObject rst = JSONObject.parseObject(controller.getMsgList("C1"));
		assertEquals(0, rst.getIntValue("result"));
		JSONArray list = rst.getJSONArray("msgList");
		assertEquals("eight nine never", list.getJSONObject(0).getString("content") + " "
				+ list.getJSONObject(1).getString("content") + " " + list.getJSONObject(2).getString("content"));
	}

	@Test
	public void clearMsgListClearsOnlyThatController() {
		store("C1", "one", "2026-12-12 08:00:00");
		store("C2", "two", "2026-12-12 08:00:00");
		// Clearing answers result 0 and deletes only the rows of the named controller.
		assertEquals("{\"result\":0}", controller.clearMsgList("C1"));
		assertEquals(0, msgList("C1").size());
		assertEquals(1, msgList("C2").size());
	}

	@Test
	public void bootInitsPushAndWithAControllerSetsAliasAndStyle() {
		// With no saved controller, a boot broadcast only initialises push; once a controller is
		// saved, boot also sets its alias and a default notification builder.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("init com.galdano.smart", lastPushLog());
		controller.saveControllerId("C1", "127.0.0.1", 18080, false, "pw");
		// Clearing the log makes the second boot's entries the whole log, so their order can be
		// compared as one string.
		ShadowLog.clear();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[init com.galdano.smart, alias=C1 tags=null, default builder: statusBarDrawable=0x7f020000 notificationDefaults=1]",
				pushLog().toString());
	}
}
