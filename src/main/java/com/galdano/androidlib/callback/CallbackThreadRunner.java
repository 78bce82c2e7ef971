/*
 * Runs a named no-argument method of an object on a new thread and passes its result, as a
 * JSONObject, to an ICallback.
 */
package com.galdano.androidlib.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CallbackThreadRunner implements Runnable {
	private Object obj;
	private String method;
	private ICallback callback;
	
	/**
	 * Does nothing when the object, method name or callback is missing or the name is empty; each
	 * valid call starts its own thread.
	 */
	public static void start(Object o, String m, ICallback c) {
		if(o == null || m == null || m.length() == 0 || c == null) {
			return;
		}
		CallbackThreadRunner r = new CallbackThreadRunner();
		r.obj = o;
		r.method = m;
		r.callback = c;
		Thread t = new Thread(r);
		t.start();
	}
	
	public void run() {
		try {
			// getMethod finds only public methods, inherited ones included. Results that are not
			// already a JSONObject are converted with JSON.toJSON; if that gives anything else,
			// the cast fails and, like a missing method, is only printed.
			Object rst = obj.getClass().getMethod(method).invoke(obj);
			if(rst instanceof JSONObject) {
				callback.callback((JSONObject) rst);
			} else {
				callback.callback((JSONObject) JSON.toJSON(rst));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
