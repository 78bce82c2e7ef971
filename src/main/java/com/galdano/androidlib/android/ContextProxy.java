/*
 * Holds one process-wide Android Context in a singleton; setCurrentContext replaces it, and
 * getContext returns the last one set, or null before any.
 */
package com.galdano.androidlib.android;

import android.content.Context;

public class ContextProxy {

	private Context context;
	private static ContextProxy instance = new ContextProxy();
	public static ContextProxy getInstance(){
		return instance;
	}
	public synchronized void setCurrentContext(Context context){
		this.context=context;
	}
	public Context getContext(){
		return context;
	}
}
