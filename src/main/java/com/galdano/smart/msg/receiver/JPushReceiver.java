/*
 * Handles JPush broadcasts. Registration and plain-message intents are only logged. A received
 * notification is stored in the database and reported to the JavaScript side, and an opened
 * security notification fetches the controller's camera list and shows the alarm overlay.
 * getMessage first copies the alert text, the title and the known extra fields into a flat Bundle
 * that both notification branches read. The JavaScript callback name is static state set through
 * setCallbackMethod and read by the storing thread; database and network work runs on new threads,
 * and the overlay is built back on the main looper.
 */
package com.galdano.smart.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.android.GaldanoSDKRuntime;
import com.galdano.androidlib.database.Msg;
import com.galdano.androidlib.database.PU;
import com.galdano.androidlib.util.DateUtil;

import java.util.Date;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    /**
     * Static, so it outlives each receiver instance; null or empty means no report is sent to
     * JavaScript.
     */
    private static String callbackMethod;
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        // Parsed once; both notification branches read only this flattened copy, not the raw
        // extras.
        final Bundle message = getMessage(bundle);
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "Registration Id : " + regId);
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "UnRegistration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "receive a message:"+bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	Log.i(TAG, "onReceive in receive gogoogo");
        	// The database write and callback run on a worker thread, so onReceive returns before
        	// they finish.
        	new Thread(new Runnable() {
        		  @Override
        		  public void run() {
        	    	// Missing or empty fields get defaults: empty strings, type "0", and for
        	    	// reporttime the current time formatted by DateUtil.
        	    	String nuid = message.getString("nuid");
            		if(nuid == null || nuid.length() == 0)
            			nuid = "";
            		String iconid = message.getString("iconid");
            		if(iconid == null || iconid.length() == 0)
            			iconid = "";
            		String type = message.getString("type");
            		if(type == null || type.length() == 0)
            			type = "0";
            		String time = message.getString("reporttime");
            		if(time == null || time.length()==0)
            			time = DateUtil.dateToString(new Date());
            		String title = message.getString("title");
            		if(title == null || title.length()==0)
            			title = "";
            		String content = message.getString("content");
            		if(content == null || content.length()==0)
            			content = "";
            		
        			Msg msg = new Msg();
        			PU pu = new PU();
        			PU rPU = pu.queryPU(context); 
        			Log.i(TAG, "onReceive - i wannt to ");
        			// Without a registered PU id the notification is dropped and not stored.
        			if(rPU == null || rPU.getPuId()==null){
        				return; //wrong state
        			}else{
        				Log.i(TAG, "onReceive - not go in here ");
        				msg.setControllerId(rPU.getPuId());
        				msg.setNuid(nuid);
        				msg.setReporttime(time);
        				msg.setType(type);
        				msg.setTitle(title);
        				msg.setContent(content);
        				// The row id returned by the insert becomes the report id sent to
        				// JavaScript.
        				int newId = msg.addToDataBase(context);
        				//send to js by callback
        				JSONObject reportJson=new JSONObject(); 
	    		    	try {
							reportJson.put("id",newId);
							reportJson.put("type",type);
							reportJson.put("content", content);
							int iconidint;
							// Messages without an icon id, of any type, fall back to 3000; a
							// non-numeric iconid makes parseInt throw NumberFormatException,
							// which the JSONException catch does not handle.
							if("".equals(iconid)){
								iconidint = 3000;
							}else{
								iconidint = Integer.parseInt(iconid);
							}
							reportJson.put("iconid", iconidint);
							reportJson.put("description", "");
							reportJson.put("time", time);
							
							// The payload has the shape
							// {"reportType":"MessageReport","nuId":...,"report":{"id","type","content","iconid","description","time"}}.
							JSONObject reponseJson=new JSONObject(); 
							reponseJson.put("reportType", "MessageReport");
							reponseJson.put("nuId", nuid);
							reponseJson.put("report", reportJson);
							Log.i("","auto onReport callbackMethod:"+callbackMethod);	
							Log.i("","auto onReport :"+reponseJson.toString());			
							// Sent only when a non-null, non-empty callback name has been set.
							if(!"".equals(callbackMethod) && callbackMethod!=null)
								GaldanoSDKRuntime.getInstance().callJs(callbackMethod, reponseJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
        		    }
        		  }
        	}).start();
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
    		String type = message.getString("type");	
    		if(type == null || type.length() == 0)
    			type = "0";
    		String content = message.getString("content");	
    		if(content == null || content.length() == 0)
    			content = "";
    		String title = message.getString("title");	
    		if(title == null || title.length() == 0)
    			title = "";
    		// Only notifications of type "security" open the overlay; tapping any other type does
    		// nothing here.
    		if("security".equals(type)){
    			//必须先注册 puid 信息，才能使用 pu 的相关接口
    	    	PU pu = new PU();
    			PU rPU = pu.queryPU(context); 
    			//must have one
    			if(rPU == null || rPU.getPuId()==null){
    				return; //wrong state
    			}else{
					final String controllerId = rPU.getPuId();
					String nuid = message.getString("nuid");
					int securityid = 0;
					// securityid stays 0 when it is absent; a non-numeric value makes parseInt
					// throw on the broadcast thread.
					String securyidstr = message.getString("securityid");
					if(securyidstr!=null && securyidstr.length()>0){
						securityid = Integer.parseInt(securyidstr);
					}
					// An empty controller id or nuid, or a zero security id, stops here before any
					// request is made.
					if("".equals(controllerId)||"".equals(nuid)||securityid==0)
						return;
					//more info
					String reporttime = message.getString("reporttime");
					// Builds "controllerId;reporttime, content", the form that alertmsg splits at
					// the first ';'. Example: "C1;12:00, Door open" shows "12:00, Door open" for
					// controller C1.
					final String tipmsg = controllerId + ";" + reporttime + ", " + content;
					final int alarmid = securityid;
					final String alarmtitle = title;
					// The controller is asked off the UI thread; the box is built back on it.
					new Thread(new Runnable() {
						public void run() {
							//再新获取一次摄像头的列表 
							JSONObject camerajson = findIPCameraList(context,alarmid,controllerId);
							JSONArray cameralist = new JSONArray();
							String securitytype = "";
							if(camerajson.containsKey("cameralist")){
								cameralist = camerajson.getJSONArray("cameralist");
							}
							if(camerajson.containsKey("securitytype")){
								securitytype = camerajson.getString("securitytype");
							}
							final JSONArray cameras = cameralist;
							final String alarmtype = securitytype;
							// Posted to the main looper because alertmsg creates views and adds a
							// window.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									//创建一个信息box。
									CameraReceiverService rs = new CameraReceiverService(); 
									rs.alertmsg(context,alarmid,alarmtype, alarmtitle, tipmsg, cameras);
								}
							});
						}
					}).start();
    			}
    		}
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
    
    /**
     * Must be called before notifications arrive for their reports to reach JavaScript; the last
     * call wins.
     */
    public static void setCallbackMethod(String callbackMethod) {
		JPushReceiver.callbackMethod = callbackMethod;
	}
    
	//print all the intent.
    private static String printBundle(Bundle bundle) {
        // Builds one "key:..., value:..." line per extra for the log.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is read with getInt; every other extra is read as a string.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    /*
     * get摄像头的列表。
     * 连接服务器-->登陆服务器-->获取信息
     */
    private JSONObject findIPCameraList(Context context,int securityid,String controllerId){
    	// Uses the same connect and login steps as the unalarm request, then requests the camera
    	// list for this controller and security id. The object starts empty, so any failed step
    	// returns {}.
    	JSONObject json = new JSONObject();
		//请求报警接口
		RequestServer requestServer = new RequestServer();
		//connect
		String url = requestServer.groupConnectUrl(context);
		String userid = requestServer.connectServer(url);
		if(!"".equals(userid)){
			//login
			url = requestServer.groupLoginUrl(userid);
			boolean loginsuccess = requestServer.loginServerSuccess(url);
			if(loginsuccess){
				System.out.println("-------------notice login success------------");
				//call to get ipcamera
				url = requestServer.groupGetCameraListUrl(userid, controllerId, securityid);
				System.out.println("notice request url="+url);
				json = requestServer.getIpcameraList(url);
   			}
			else{
				System.out.println("-------------notice login fail------------");
			}
		}
    	return json;
     }
    
    private Bundle getMessage(Bundle bundle){
    	// Copies only known fields and leaves absent ones out, which the null checks in onReceive
    	// rely on.
    	Bundle message = new Bundle();
    	//自己新增的内容放在 extras 字段中
		//消息正文的内容 JPushInterface.EXTRA_ALERT;
		//消息正文通知的主题
		//get content
		String key = JPushInterface.EXTRA_ALERT;
		try {
			String content = bundle.getString(key);
			if(content != null)
				message.putString("content", content);
		} catch (Exception e) {
			Log.d(TAG, "title is null");
		}
		//get title
		key = JPushInterface.EXTRA_NOTIFICATION_TITLE;
		try {
			String title = bundle.getString(key);
			if(title != null)
				message.putString("title", title);
		} catch (Exception e) {
			Log.d(TAG, "content is null");
		}
		//get others in extra;
		key = JPushInterface.EXTRA_EXTRA;
		// EXTRA_EXTRA holds a JSON object string; each field is read on its own, so one bad field
		// does not lose the others.
		String extras = bundle.getString(key);
		if (extras != null) {
			try {
					// Text that is not a JSON object throws JSONException here, and then only
					// content and title are kept.
					JSONObject data = JSONObject.parseObject(extras);
					try {
						String time = data.getString("reporttime");
						if(time != null)
							message.putString("reporttime", time);
					} catch (Exception e) {
						Log.d(TAG, "time is null");
					}
					try {
						String type = data.getString("type");
						if(type != null)
							message.putString("type", type);
					} catch (Exception e) {
						Log.d(TAG, "type is null");
					}
					try {
						String nuid = data.getString("nuid");
						if(nuid != null)
							message.putString("nuid", nuid);
					} catch (Exception e) {
						Log.d(TAG, "nuid is null");
					}
					try {
						// fastjson's getString turns a number such as 3000 into "3000", so numeric
						// and string ids both work.
						String iconid = data.getString("iconid");
						if(iconid != null)
							message.putString("iconid", iconid);
					} catch (Exception e) {
						Log.d(TAG, "iconid is null");
					}
					try {
						String securityid = data.getString("securityid");
						if(securityid != null)
							message.putString("securityid", securityid);
					} catch (Exception e) {
						Log.d(TAG, "securityid is null");
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
    }
}
