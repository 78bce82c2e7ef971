/*
 * Exposes methods that page scripts call to report startup progress, find or save a controller or
 * server login, and read or clear stored push messages. Progress calls become Handler messages
 * whose what field holds a stage code. setStartupProgressHandler must run first, because
 * startupProgress sends to that handler without a null check. Both save methods follow one
 * pattern: set the push alias and user mode, read the stored record, and rewrite it only when a
 * field differs. The message methods query Msg records by controller id and return JSON strings.
 */
package com.galdano.smart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.android.GaldanoSDKRuntime;
import com.galdano.androidlib.database.Enterprise;
import com.galdano.androidlib.database.Msg;
import com.galdano.androidlib.database.PU;
import com.galdano.androidlib.jsexport.controller.ControllerManage;
import com.galdano.smart.msg.receiver.JPushReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class JSInterfaceExport {
	/**
	 * Receives every progress message; it is null until setStartupProgressHandler is called.
	 */
	private Handler startupProgressHandler;
	
	public void setStartupProgressHandler(Handler startupProgressHandler) {
		this.startupProgressHandler = startupProgressHandler;
	}

	public void startupProgress(int what) {
		startupProgress(what,"","");
	}

	/**
	 * The handler acts on msg.what: 1 is search, 2 is connect, 100 is finished and 102 is exit;
	 * the bundle strings are extra detail.
	 */
	public void startupProgress(int what, String process, String message) {
		Message msg = new Message();
		msg.what = what;
		
		Bundle data = new Bundle();
        data.putString("progress", process);
        data.putString("message", message);
        msg.setData(data);
        this.startupProgressHandler.sendMessage(msg);
	}
	
	public void initFinished() {
		this.startupProgress(100);
	}
	
	private String controllerId = "";

	/**
	 * Reports stage 1 before searching. Any Throwable is logged and replaced by the innerError
	 * JSON, so the caller still receives a string.
	 */
	public String searchController() {
		String result = "";
		try {
			startupProgress(1);
			ControllerManage manage = new ControllerManage();
			result = manage.searchController();
			Log.i("searchController result", result);
		} catch (Throwable e) {
			Log.e("searchController", "Excetipn", e);
			result = this.innerError();
		}
		return result;
	}
	
	/**
	 * 保存服务器用户信息，并设置推送别名
	 */
	public void saveServerUserInfo(String serverid,String serverip,String userloginname,String userpassword) {
		// All four values must be non-empty; otherwise no alias is set and nothing is stored.
		if(!"".equals(serverid) && !"".equals(serverip) && !"".equals(userloginname) && !"".equals(userpassword)){
			Enterprise enterprise = new Enterprise();
			Enterprise e =  enterprise.queryEnterprise(GaldanoSDKRuntime.getInstance().getContext());
			String existeid = "";
			if(e!=null && e.getEid()!=null){
				existeid = e.getEid();
			}
			// For example, serverid "s1" and login "bob" give alias "s1_bob", which is also stored
			// as the record's eid.
			String alias = serverid+"_"+userloginname;
			
			// The alias and user mode "1" are set on every valid call, even when the stored record
			// is left unchanged.
			JPushInterface.setAliasAndTags(GaldanoSDKRuntime.getInstance().getContext().getApplicationContext(), alias, null);
			GaldanoSDKRuntime.getInstance().setUsermode("1");
			
			// When no record or eid exists, existeid is empty, so the first test is true and e is
			// never dereferenced. Otherwise the record is rewritten only when the alias, IP or
			// password changed.
			if("".equals(existeid) || !existeid.equals(alias) || !serverip.equals(e.getServerip()) || !userpassword.equals(e.getUserpassword())){
				Enterprise enterp = new Enterprise();
				enterp.deleteAll(GaldanoSDKRuntime.getInstance().getContext());
				enterp.setEid(alias);
				enterp.setServerip(serverip);
				enterp.setUserloginname(userloginname);
				enterp.setUserpassword(userpassword);
				enterp.addToDataBase(GaldanoSDKRuntime.getInstance().getContext());
				Log.i("", "jpush message: i add to db ");
			}
		}
	}
	
	/**
	 * 保存控制器信息，并设置推送别名
	 */
	public void saveControllerId(String controllerid,String remoteip,int remoteport,boolean withssl,String password) {
		// An empty id makes the whole call a no-op.
		if(!"".equals(controllerid)) {
			GaldanoSDKRuntime.getInstance().setCurrentControllerId(controllerid);
			Log.i("", "jpush message: CONTROLLERID =" + controllerid);
			
			PU pu = new PU();
			PU rPU =  pu.queryPU(GaldanoSDKRuntime.getInstance().getContext());
			String existId = "";
			String existRemoteIp = "";
			int existRemotePort = 0;
			int existWithssl = 0;
			String existPassword = "";
			// The SSL flag is stored inverted: true becomes 0 and false becomes 1.
			int withsslp = 1;
			if(withssl){
				withsslp = 0;
			}
			// Missing fields fall back to "" or 0, so a missing record always differs from a
			// non-empty id.
			if(rPU!=null && rPU.getPuId()!=null){
				existId = rPU.getPuId();
			}
			if(rPU!=null && rPU.getRemoteIp()!=null){
				existRemoteIp = rPU.getRemoteIp();
			}
			if(rPU!=null && rPU.getRemotePort()!=0){
				existRemotePort = rPU.getRemotePort();
			}
			if(rPU!=null && rPU.getWithssl()!=0){
				existWithssl = rPU.getWithssl();
			}
			if(rPU!=null && rPU.getPassword()!=null){
				existPassword = rPU.getPassword();
			}
			Log.i("", "jpush message: existPUId="+existId+", newPUId="+controllerid);
			if(!"".equals(controllerid)){
				// In this mode the alias is the bare controller id, and user mode "0" marks
				// controller mode.
				JPushInterface.setAliasAndTags(GaldanoSDKRuntime.getInstance().getContext().getApplicationContext(), controllerid, null) ;
				GaldanoSDKRuntime.getInstance().setUsermode("0");
				// withsslp is compared in its inverted form: for withssl=true, a stored 0 counts
				// as a match.
				if("".equals(existId) || !existId.equals(controllerid) || !existRemoteIp.equals(remoteip) || existRemotePort!=remoteport || existWithssl!=withsslp || !existPassword.equals(password)){
					PU save = new PU();
					save.deleteAll(GaldanoSDKRuntime.getInstance().getContext());
					save.setPuId(controllerid);
					save.setRemoteIp(remoteip);
					save.setRemotePort(remoteport);
					save.setWithssl(withsslp);
					save.setPassword(password);
					save.addToDataBase(GaldanoSDKRuntime.getInstance().getContext());
					Log.i("", "jpush message: i add to db ");
				}
			}
		}
	}
	
	/**
	 * The callback name is held statically in JPushReceiver; removeMessageReportListener ignores
	 * its argument and clears it to null.
	 */
	public void registMessageReportListener(String callbackMethod){
		try{
			JPushReceiver.setCallbackMethod(callbackMethod);
		}catch (Throwable e){
			Log.e("registMessageReportListener", "Excetipn", e);
		}
	}
	
	public void removeMessageReportListener(String callbackMethod){
		try{
			JPushReceiver.setCallbackMethod(null);
		}catch (Throwable e){
			Log.e("removeMessageReportListener", "Excetipn", e);
		}
	}
	
	public String getMsgList(String controllerId){
		JSONObject result = new JSONObject();
		// The result stays 1 unless at least one message exists, so an empty list reports failure
		// with an empty array.
		int resultValue = 1;//默认为1，失败
		Msg msg = new Msg();
		msg.setControllerId(controllerId);
		List<Msg> msgList = msg.queryMessageList(GaldanoSDKRuntime.getInstance().getContext());
		//按报告时间升序排列，无法解析的时间排在最后
		if(msgList != null && msgList.size()>0){
			Collections.sort(msgList, new Comparator<Msg>(){
				// Each sort creates its own formatter, and every comparison parses both times
				// again.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				private Date getReportTime(Msg m) {
					Date d = null;
					if(m != null && m.getReporttime() != null) {
						try {
							d = sdf.parse(m.getReporttime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					return d;
				}
				
				@Override
				public int compare(Msg o1, Msg o2) {
					Date d1 = getReportTime(o1);
					Date d2 = getReportTime(o2);
					// If o1 has a time and o2 has none, the result is -1, so dated messages come
					// first. Equal-null pairs keep their order because the sort is stable.
					if(d1 == null && d2 == null) {
						return 0;
					}
					if (d1 == null) {
						return 1;
					}
					if(d2 == null) {
						return -1;
					}
					return d1.compareTo(d2);
				}
			});
		}
		JSONArray  array = new JSONArray();
		if(msgList != null && msgList.size()>0){
			for(int i=0;i<msgList.size();i++){
				Msg message = msgList.get(i);
				JSONObject obj = new JSONObject();
				obj.put("id", message.getID());
				obj.put("type", message.getType());
				obj.put("content", message.getContent());
				obj.put("iconid", 3000);//iconid测试先返回3000
				obj.put("description", "");//description测试先返回空字符串
				// The original time string is returned as stored, even when it could not be
				// parsed.
				obj.put("time", message.getReporttime());
				array.add(obj);
			}
			resultValue = 0;
			result.put("result", resultValue);//返回值问序号，0成功，1失败
			result.put("msgList", array);
		}else{
			result.put("result", resultValue);//返回值问序号，0成功，1失败
			result.put("msgList", array);
		}
		
		Log.i("", "get MsgList resultJson:" + result.toString());
		return result.toString();//返回json字符串
	}
	
	/**
	 * 清除消息
	 */
	public String clearMsgList(String controllerId){
		JSONObject result = new JSONObject();
		Msg msg = new Msg();
		// The result is always 0; the delete's outcome is not checked.
		msg.deleteByControllerid(GaldanoSDKRuntime.getInstance().getContext(), controllerId);
		result.put("result", 0);
		return result.toString();
	}

	public void exitApp(int index)
	{
		// Adds 100 to the index: index 2 gives 102, which opens the exit dialog, while index 0
		// gives 100, which removes the splash.
		this.startupProgress(index+100);
	}
	
	private String innerError() {
		// Fixed error payload with code 10005.
		return "{\"result\":10005}";
	}
}
