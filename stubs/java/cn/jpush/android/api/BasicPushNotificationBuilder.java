/*
 * Stand-in for the JPush SDK's notification style (see JPushInterface): the icon and the defaults
 * (sound, vibration) of the notifications that a push shows.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
