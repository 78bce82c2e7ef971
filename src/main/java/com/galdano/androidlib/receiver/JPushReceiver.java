/*
 * Receives JPush broadcasts and acts only on a received notification; the other actions are just
 * logged. getMessage copies the alert, title and the reporttime, type, nuid and iconid fields of
 * the JSON extra into a plain Bundle. A background thread fills in defaults, saves the message as
 * a Msg tied to the stored PU id, and wraps it in a MessageReport JSON. That JSON goes to the JS
 * method named by the static callbackMethod, which setCallbackMethod sets. If no PU id is stored,
 * nothing is saved or reported.
 */
package com.galdano.androidlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galdano.androidlib.android.GaldanoSDKRuntime;
import com.galdano.androidlib.database.Msg;
import com.galdano.androidlib.database.PU;
import com.galdano.androidlib.util.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush 推送广播接收器，收到通知后存库并回调 JS
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";
	/**
	 * Static, so one value serves every receiver instance Android creates; while it is null or
	 * empty, messages are still saved but no JS call is made.
	 */
	private static String callbackMethod;

	@Override
	public void onReceive(
					final Context context,
					Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		// Parsed for every action, before the action is checked, though only the notification
		// branch reads it.
		final Bundle message = getMessage(bundle);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "Registration Id : " + regId);
		}
		else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "UnRegistration Id : " + regId);
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "receive a message:" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.i(TAG, "onReceive in receive gogoogo");

			// The database write and the JS call run off the broadcast thread; the thread reads
			// only the final message Bundle and the context.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// A missing or empty field becomes "", except type, which becomes "0", and
					// reporttime, which becomes the current time as formatted by DateUtil.
					String nuid = message.getString("nuid");
					if (nuid == null || nuid.length() == 0) {
						nuid = "";
					}

					String iconid = message.getString("iconid");
					if (iconid == null || iconid.length() == 0) {
						iconid = "";
					}

					String type = message.getString("type");
					if (type == null || type.length() == 0) {
						type = "0";
					}

					String time = message.getString("reporttime");
					if (time == null || time.length() == 0) {
						time = DateUtil.dateToString(new Date());
					}

					String title = message.getString("title");
					if (title == null || title.length() == 0) {
						title = "";
					}

					String content = message.getString("content");
					if (content == null || content.length() == 0) {
						content = "";
					}
					Msg msg = new Msg();

					PU pu = new PU();
					final PU rPU = pu.queryPU(context);
					Log.i(TAG, "onReceive - " + "i wannt to ");
					// Without a stored PU id, the whole notification is dropped here: no row, no
					// report.
					if (rPU != null && rPU.getPuId() != null) {
						Log.i(TAG, "onReceive - " + "not go in here ");
						msg.setControllerId(rPU.getPuId());
						msg.setNuid(nuid);
						msg.setReporttime(time);
						msg.setType(type);
						msg.setTitle(title);
						msg.setContent(content);

						// The id returned for the new row is sent to JS as the report's id, so JS
						// can refer to the stored message.
						int newId = msg.addToDataBase(context);

						JSONObject reportJson = new JSONObject();

						try {

							reportJson.put("id", newId);
							reportJson.put("type", type);
							reportJson.put("content", content);
							int iconidint;

							// An empty iconid, of any type, maps to icon 3000. Any other iconid
							// must parse as an integer.
							if ("".equals(iconid)) {
								iconidint = 3000;
							} else {
								iconidint = Integer.parseInt(iconid);
							}

							reportJson.put("iconid", iconidint);
							reportJson.put("description", "");
							reportJson.put("time", time);

							// The sent shape is
							// {"reportType":"MessageReport","nuId":nuid,"report":{"id","type","content","iconid","description":"","time"}}.
							JSONObject reponseJson = new JSONObject();

							reponseJson.put("reportType", "MessageReport");
							reponseJson.put("nuId", nuid);
							reponseJson.put("report", reportJson);

							Log.i("", "auto onReport callbackMethod:" + callbackMethod);
							Log.i("", "auto onReport :" + reponseJson.toString());
							// The JS call runs only when a method name has been set and is not
							// empty.
							if (!"".equals(callbackMethod) && callbackMethod != null) {

								GaldanoSDKRuntime.getInstance().callJs(callbackMethod, reponseJson.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}).start();

		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 点击通知不做处理
		}
		else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}

	}

	/**
	 * Takes effect for notifications received after the call; earlier ones were saved without a JS
	 * call.
	 */
	public static void setCallbackMethod(String callbackMethod) {
		JPushReceiver.callbackMethod = callbackMethod;
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 从jpush的bundle中解析出report信息 <br>
	 */
	private Bundle getMessage(Bundle bundle) {
		// org.json getString throws JSONException for a missing key, so each extra field has its
		// own try block: one missing field does not lose the others. Non-string values come back
		// as text, so an extra of {"type":1} stores type "1". If the extra is not valid JSON, only
		// content and title are kept; keys absent from the result read back as null in the caller.
		Bundle message = new Bundle();

		String key = JPushInterface.EXTRA_ALERT;
		try {
			String content = bundle.getString(key);
			if (content != null) {
				message.putString("content", content);
			}
		} catch (Exception e) {
			Log.d(TAG, "title is null");
		}

		key = JPushInterface.EXTRA_NOTIFICATION_TITLE;
		try {
			String title = bundle.getString(key);
			if (title != null) {
				message.putString("title", title);
			}
		} catch (Exception e) {
			Log.d(TAG, "content is null");
		}

		String extraData = null;
		key = JPushInterface.EXTRA_EXTRA;
		extraData = bundle.getString(key);
		if (extraData != null) {
			try {
				JSONObject mJsonObject = new JSONObject(extraData);

				try {
					String reportTime = mJsonObject.getString("reporttime");
					if (reportTime != null) {
						message.putString("reporttime", reportTime);
					}
				} catch (Exception e) {
					Log.d(TAG, "time is null");
				}

				try {
					String type = mJsonObject.getString("type");
					if (type != null) {
						message.putString("type", type);
					}
				} catch (Exception e) {
					Log.d(TAG, "type is null");
				}

				try {
					String nuid = mJsonObject.getString("nuid");
					if (nuid != null) {
						message.putString("nuid", nuid);
					}
				} catch (Exception e) {
					Log.d(TAG, "nuid is null");
				}

				try {
					String iconId = mJsonObject.getString("iconid");
					if (iconId != null) {
						message.putString("iconid", iconId);
					}
				} catch (Exception e) {
					Log.d(TAG, "iconid is null");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;

	}

}
