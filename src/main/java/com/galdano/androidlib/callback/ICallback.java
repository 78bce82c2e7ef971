/*
 * Receiver for a JSONObject result, with a separate timeout notification.
 */
package com.galdano.androidlib.callback;

import com.alibaba.fastjson.JSONObject;

public interface ICallback {
	public void callback(JSONObject data);
	public void timeout();
}
