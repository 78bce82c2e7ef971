/*
 * Process-wide singleton that holds the Android Context, WebView, a Handler, the current
 * controller id and a user mode string, and sends JavaScript calls to the page through that
 * Handler. Other classes set these fields and read them back through getInstance, and callJs needs
 * setMessageHandler to have run first.
 */
package com.galdano.androidlib.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

public class GaldanoSDKRuntime {
	private Context context;
	private WebView webkit;
	private Handler messageHandler;
	private String currentControllerId;
	private String usermode;
	private static GaldanoSDKRuntime instance = new GaldanoSDKRuntime();
	public static GaldanoSDKRuntime getInstance(){
		return instance;
	}
	/**
	 * Builds a javascript: URL that calls callbackMethod with params as one single-quoted string,
	 * and posts it as the Message obj; the Handler set earlier must not be null.
	 */
	public synchronized void callJs(String callbackMethod, String params){
		Message msg = new Message();
		msg.obj = String.format("javascript:%s('%s')", callbackMethod, escapeJsString(params));
		Log.i("call javascript", (String)msg.obj);
		messageHandler.sendMessage(msg);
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
	public Handler getMessageHandler() {
		return messageHandler;
	}
	public void setMessageHandler(Handler messageHandler) {
		this.messageHandler = messageHandler;
	}
	public WebView getWebkit() {
		return webkit;
	}
	public void setWebkit(WebView webkit) {
		this.webkit = webkit;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getCurrentControllerId() {
		return currentControllerId;
	}
	public void setCurrentControllerId(String currentControllerId) {
		this.currentControllerId = currentControllerId;
	}
	public String getUsermode() {
		return usermode;
	}
	public void setUsermode(String usermode) {
		this.usermode = usermode;
	}
}
