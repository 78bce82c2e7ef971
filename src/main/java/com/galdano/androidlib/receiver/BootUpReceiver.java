/*
 * Runs when this receiver gets a broadcast, and starts JPush every time. If a stored PU record has
 * a non-empty id, that id becomes this device's push alias with no tags. The default notification
 * style is then set to the library launcher icon and the default sound, so later pushes show with
 * that look.
 */
package com.galdano.androidlib.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.galdano.androidlib.R;
import com.galdano.androidlib.database.PU;

/**
 * 启动广播
 */
public class BootUpReceiver extends BroadcastReceiver {

    private static final String TAG = "RootReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        JPushInterface.init(context);

        PU pu = new PU();
        final PU rPU = pu.queryPU(context);
        // With no stored PU, a null id or an empty id, only the JPush start runs; no alias or
        // notification style is set.
        if (rPU != null && rPU.getPuId() != null) {

            String controllerId = rPU.getPuId();
            if (controllerId.length() != 0) {
                JPushInterface.setAliasAndTags(context, controllerId, null);

                BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
                builder.statusBarDrawable = R.drawable.androidlib_ic_launcher;
                builder.notificationDefaults = Notification.DEFAULT_SOUND;// 设置默认声音

                JPushInterface.setDefaultPushNotificationBuilder(builder);
            }
        }

    }

}
