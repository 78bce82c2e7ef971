/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry here serves; only the
 * members that the app calls. No push server can be reached: it keeps what the app gives it (the
 * alias, the tags and the default notification builder) in its log, under the tag "JPush". A push
 * reaches the app as the broadcast that a run or test sends with the ACTION_ and EXTRA_ names below,
 * as the push service would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";

	/**
	 * Only logs here; the JPush SDK's init starts its push service and registers the device with
	 * the push server.
	 */
	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		Log.i(TAG, "alias=" + alias + " tags=" + tags);
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		Log.i(TAG, "default builder: statusBarDrawable=0x" + Integer.toHexString(builder.statusBarDrawable)
				+ " notificationDefaults=" + builder.notificationDefaults);
	}
}
