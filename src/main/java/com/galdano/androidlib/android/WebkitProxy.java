/*
 * Singleton that holds a Handler and a WebView and sends JavaScript calls to the page as
 * javascript: URL strings through the Handler. setCurrentWebkit must run before callJs.
 */
package com.galdano.androidlib.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

public class WebkitProxy {

	private Handler myHandler;
	private WebView webkit;

	private static WebkitProxy instance = new WebkitProxy();

	public static WebkitProxy getInstance() {
		return instance;
	}

	/**
	 * Sets the handler and WebView together under the instance lock.
	 */
	public synchronized void setCurrentWebkit(Handler h, WebView webkit) {
		this.myHandler = h;
		this.webkit = webkit;
	}

	public WebView getWebkit() {
		return this.webkit;
	}

	// -------------------------------------------------------------
	public synchronized void callJs(String callbackMethod, String params) {
		// Escapes params once and uses the same string both for the log and for the javascript:
		// URL in Message.obj; myHandler must be set first.
		String escaped = escapeJsString(params);
		Log.i("call reposne111111", "javascript:" + callbackMethod + "('" + escaped + "')");
		Message msg = new Message();
		msg.obj = "javascript:" + callbackMethod + "('" + escaped + "')";

		// Callbacks named send_command_callback are tagged with what 101, while all others keep
		// the default 0, so the handler can tell them apart.
		if ("send_command_callback".equals(callbackMethod)) {
			msg.what = 101;
		}

		myHandler.sendMessage(msg);
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
