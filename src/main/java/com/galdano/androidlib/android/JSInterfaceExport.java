/*
 * Methods exposed to the page's JavaScript: start-up progress reports, controller search, saving
 * login and controller identity, and reading stored messages. Progress and exit codes go as
 * Message.what to the Handler set by setStartupProgressHandler, which must be set before any
 * progress method runs. The save methods use the shared Context from GaldanoSDKRuntime, set the
 * JPush alias, set the runtime's user mode and keep one stored record. Results go back to
 * JavaScript as JSON strings.
 */
package com.galdano.androidlib.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.database.Enterprise;
import com.galdano.androidlib.database.Msg;
import com.galdano.androidlib.database.PU;
import com.galdano.androidlib.jsexport.controller.ControllerManage;
import com.galdano.androidlib.receiver.JPushReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class JSInterfaceExport{

	private String controllerId="";

	private Handler startupProgressHandler;
	public void setStartupProgressHandler(Handler h){
		startupProgressHandler=h;
	}
	
	/**
	 * Reports a progress value with empty progress text and message.
	 */
	public void startupProgress(int progress){
		startupProgress(progress,"","");
	}
	/**
	 * Sends progress as Message.what and the two strings in a Bundle under the keys progress and
	 * message.
	 */
	public void startupProgress(int progress, String progressInfo, String msg){
		Message message=new Message();
		message.what=progress;
		Bundle b=new Bundle();
		b.putString("progress", progressInfo);
		b.putString("message", msg);
		message.setData(b);
		startupProgressHandler.sendMessage(message);
	}
	
	/**
	 * Reports completion as progress 100, the same code that exitApp(0) sends.
	 */
	public void initFinished(){
		startupProgress(100);
	}
	
	/**
	 * Reports progress 1, then returns ControllerManage's search result; any Throwable, errors
	 * included, is logged and turned into the innerError JSON.
	 */
	public String searchController(){
		String result=null;
		try{
			startupProgress(1);
			ControllerManage controllerManage=new ControllerManage();
			result=controllerManage.searchController();		
			Log.i("searchController result",result);
		}catch(Throwable e){
			Log.e("searchController","Excetipn",e);
			result=this.innerError();
		}
		return result;
	}
	
	/**
	 * Skips everything when any argument is an empty string; null arguments pass this check.
	 */
	public void saveServerUserInfo(String eId,String serverIP,String userLoginName,String userPassword){
		if("".equals(eId) || "".equals(serverIP)|| "".equals(userLoginName)|| "".equals(userPassword)){
			return;
		}
		Enterprise enterprise=new Enterprise();
		Enterprise existenter=enterprise.queryEnterprise(GaldanoSDKRuntime.getInstance().getContext());
		String existeid="";
		if(existenter!=null && existenter.getEid()!=null){
			existeid=existenter.getEid();
		}
		// The alias joins the enterprise id and login name, so E1 and alice give E1_alice, and
		// this joined value is what is compared with and stored as the eid.
		eId=eId+"_"+userLoginName;
		JPushInterface.setAliasAndTags(GaldanoSDKRuntime.getInstance().getContext().getApplicationContext(), eId, null);
		// User mode 1 is set on every call that gets past the empty check, whether or not the
		// record changes.
		GaldanoSDKRuntime.getInstance().setUsermode("1");
		if(!"".equals(existeid) && existeid.equals(eId)){
			// already stored, nothing to do
		}else{			
			// Deletes the stored enterprise rows before adding the new one so only the latest
			// login is kept.
			Enterprise enterp=new Enterprise();
			enterp.deleteAll(GaldanoSDKRuntime.getInstance().getContext());
			enterp.setEid(eId);
			enterp.setServerip(serverIP);
			enterp.setUserloginname(userLoginName);
			enterp.setUserpassword(userPassword);
			enterp.addToDataBase(GaldanoSDKRuntime.getInstance().getContext());
			Log.i("", "jpush message: i add to db ");
		}
		
	}
	
	/**
	 * Stores the controller id in the runtime, sets it as the JPush alias with user mode 0, and
	 * replaces the stored PU when its id differs.
	 */
	public void saveControllerId(String controllerid){
		if("".equals(controllerid)){
			return;//如果没有保存puid，则直接跳过
		}
		
		GaldanoSDKRuntime.getInstance().setCurrentControllerId(controllerid);
		Log.i("", "jpush message: CONTROLLERID ="+controllerid);
		
		
		PU savePu=new PU();
		PU existpu=savePu.queryPU(GaldanoSDKRuntime.getInstance().getContext());
		
		String existPUId="";
		if(existpu!=null && existpu.getPuId()!=null){
			existPUId=existpu.getPuId();
		}
		Log.i("", "jpush message: existPUId="+existPUId+", newPUId="+controllerid);
		if(!"".equals(controllerid)){
			
			//--设置jpush用户名别名与tags
			JPushInterface.setAliasAndTags(GaldanoSDKRuntime.getInstance().getContext().getApplicationContext(), controllerid, null);
			GaldanoSDKRuntime.getInstance().setUsermode("0");
		}
		// Rewrites the PU table only when nothing is stored or the stored id differs; an equal id
		// leaves it untouched.
		if("".equals(existPUId)||!existPUId.equals(controllerid)){
			PU pu=new PU();
			pu.deleteAll(GaldanoSDKRuntime.getInstance().getContext());
			pu.setPuId(controllerid);
			pu.addToDataBase(GaldanoSDKRuntime.getInstance().getContext());
			Log.i("", "jpush message: i add to db ");
		}
		
	}
	
	/**
	 * Passes the JavaScript function name to JPushReceiver; failures are only logged.
	 */
	public void registMessageReportListener(String methodName){
		try{
			JPushReceiver.setCallbackMethod(methodName);
		}catch(Throwable e){
			Log.e("registMessageReportListener","Excetipn",e);
		}
	}
	
	/**
	 * Clears the receiver's callback whatever name is passed.
	 */
	public void removeMessageReportListener(String methodName){
		try{
			JPushReceiver.setCallbackMethod(null);
		}catch(Throwable e){
			Log.e("removeMessageReportListener","Excetipn",e);
		}
	}
	
	/**
	 * Returns JSON with result 0 and msgList holding the controller's messages sorted by report
	 * time, or result 1 and an empty msgList when none are found.
	 */
	public String getMsgList(String controlId){
		JSONObject  resultJson=new JSONObject ();
		int resultValue=1;
		Msg msg=new Msg();
		msg.setControllerId(controlId);
		List<Msg> list=msg.queryMessageList(GaldanoSDKRuntime.getInstance().getContext());
		if (list != null && list.size()>0) {
			Collections.sort(list, new Comparator<Msg>() {
				// The formatter belongs to this comparator instance, which is created on each
				// call, so it is not shared across threads.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Returns null for a missing message, a missing time or text that does not match
				// the pattern.
				private Date getReportTime(Msg m) {
					if(m == null || m.getReporttime() == null) {
						return null;
					}
					try {
						return sdf.parse(m.getReporttime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return null;
				}

				// Sorts oldest first; messages whose time is null or unparseable go after all
				// dated ones, and two such messages compare equal.
				@Override
				public int compare(Msg msg1, Msg msg2) {
					Date t1 = getReportTime(msg1);
					Date t2 = getReportTime(msg2);
					if(t1 == null && t2 == null) {
						return 0;
					}
					if(t1 == null) {
						return 1;
					}
					if(t2 == null) {
						return -1;
					}
					return t1.compareTo(t2);
				}
			});
		}
		JSONArray json=new JSONArray(); 
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				Msg m=list.get(i);
				JSONObject modelJson = new JSONObject(); 
				modelJson.put("id", m.getID());
				modelJson.put("type", m.getType());
				modelJson.put("content", m.getContent());
				// Every entry carries the fixed icon id 3000 and an empty description.
				modelJson.put("iconid", 3000);
				modelJson.put("description", "");
				modelJson.put("time", m.getReporttime());
				json.add(modelJson);
			}
			resultValue=0;
			resultJson.put("result", resultValue);
			resultJson.put("msgList", json);
			
		}else{
			resultValue=1;
			resultJson.put("result", resultValue);
			resultJson.put("msgList", json);
		}
		Log.i("", "get MsgList resultJson:"+resultJson.toString());
		return resultJson.toString();
	}
	
	/**
	 * Reports 100 plus retval as progress, so exitApp(2) sends 102.
	 */
	public void exitApp(int retval){
		startupProgress(100+retval);
	}
	
	/**
	 * Fixed JSON error body returned to JavaScript when searchController throws.
	 */
	private String innerError() {
		return "{\"result\":10005}";
	}
}
