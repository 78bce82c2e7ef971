/*
 * On each broadcast it starts the JPush client, reads the stored PU record and, when that record
 * has a non-empty id, sets the id as the push alias and installs a default notification builder
 * with the launcher icon and sound.
 */
package com.galdano.smart.msg.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.galdano.androidlib.database.PU;
import com.galdano.smart.R;

public class BootUpReceiver extends BroadcastReceiver {
	
    private static final String TAG = "RootReceiver";
    
	/**
     * 开机广播的配置以及生效后的操作
     */
    @Override
	public void onReceive(Context context, Intent intent) {
    	//init
    	JPushInterface.init(context);
    	//get the pu id from database
    	PU pu = new PU();
    	PU rPU = pu.queryPU(context);
    	// Without a stored record or id the receiver stops after init, so no alias or builder is
    	// set.
    	if (rPU == null || rPU.getPuId() == null) {
    		return;
    	}
        
        String controllerId = rPU.getPuId();
		// An empty id is skipped as well, so the empty string never becomes the alias.
		if (controllerId.length() != 0) {
			JPushInterface.setAliasAndTags(context, controllerId, null);
			
			final BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
			builder.statusBarDrawable = R.drawable.androidlib_ic_launcher;
			builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为铃声（ Notification.DEFAULT_SOUND）或者震动（ Notification.DEFAULT_VIBRATE）
			JPushInterface.setDefaultPushNotificationBuilder(builder);
		}
    }
}
