package com.galdano.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdano.androidlib.android.WebkitProxy;
import com.galdano.androidlib.database.DatebaseHelper;
import com.galdano.androidlib.database.PU;
import com.galdano.androidlib.util.PatternUtils;

import java.util.ArrayList;
import java.util.List;

import org.xlightweb.BadMessageException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void webkitProxyCallJsHandsAnEscapedCallToTheHandler() {
		final List<Message> sent = new ArrayList<Message>();
		WebkitProxy.getInstance().setCurrentWebkit(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(Message.obtain(msg));
			}
		}, null);
		WebkitProxy.getInstance().callJs("onData", "{\"a\":\"it's\"}");
		WebkitProxy.getInstance().callJs("send_command_callback", "x");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onData('{\\u0022a\\u0022:\\u0022it\\u0027s\\u0022}')", sent.get(0).obj);
		assertEquals(0, sent.get(0).what);
		assertEquals(101, sent.get(1).what);
	}

	@Test
	public void execSqlRunsAStatement() {
		DatebaseHelper.execSql(RuntimeEnvironment.getApplication(), "INSERT INTO pu (puId) VALUES ('C9')");
		assertEquals("C9", new PU().queryPU(RuntimeEnvironment.getApplication()).getPuId());
	}

	@Test
	public void isNumericOf8WantsExactlyEightDigits() {
		assertTrue(PatternUtils.isNumericOf8("20261212"));
		assertFalse(PatternUtils.isNumericOf8("2026121"));
		assertFalse(PatternUtils.isNumericOf8("2026121a"));
	}

	@Test
	public void badMessageExceptionCarriesStatusAndReason() {
		BadMessageException e = new BadMessageException(404);
		assertEquals(404, e.getStatus());
		assertEquals("Not found", e.getMessage());
		assertEquals(400, new BadMessageException("bad header").getStatus());
	}
}
