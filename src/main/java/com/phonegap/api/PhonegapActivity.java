package com.phonegap.api;

import android.app.Activity;

/**
 * The activity that runs the PhoneGap page and hands itself to its plug-ins (IPlugin.setContext).
 */
public abstract class PhonegapActivity extends Activity {
}
