/*
 * Maps rows of the msg table and provides insert, delete-all, delete-by-controller and
 * per-controller query operations. Each database method builds its own helper and connection,
 * closes them before returning, and prints exceptions instead of throwing them. queryMessageList
 * filters on this object's controllerId field, so that field must be set on the Msg before
 * querying. The returned messages carry positional IDs, not the table's _id.
 */
package com.galdano.androidlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*****
 * 消息表
 *
 */
public class Msg {
	
	public static final String TAG="msg";
	
	public static final String TBL_NAME = "msg";
	
	public static final class MsgColumn implements BaseColumns{
		private MsgColumn(){}
		public static final String controllerId = "controllerId";
		public static final String nuid = "nuid";
		public static final String type = "type";
		public static final String reporttime = "reporttime";
		public static final String title = "title";
		public static final String content = "content";
	}
	
	/**
	 * Set only by queryMessageList, to the row's 1-based position in the result. The copy
	 * constructor and toContentValues both ignore it.
	 */
	private int ID; //消息id
	private String controllerId; //控制器id
	private String nuid; //控制器发送消息id nuid
	private String type; //消息类型
	private String reporttime; //上报时间
	private String title; //消息标题
	private String content; //消息内容
	
	public Msg(){
		
	}
	
	/**
	 * Copies every field except ID, so the copy's ID is 0.
	 */
	public Msg(Msg msg){
		setControllerId(msg.getControllerId());
		setNuid(msg.getNuid());
		setType(msg.getType());
		setReporttime(msg.getReporttime());
		setTitle(msg.getTitle());
		setContent(msg.getContent());
	}
	
	private ContentValues toContentValues(){
		ContentValues content = new ContentValues();
		content.put(MsgColumn.controllerId, controllerId);
		content.put(MsgColumn.nuid, nuid);
		content.put(MsgColumn.type, type);
		content.put(MsgColumn.reporttime, reporttime);
		content.put(MsgColumn.title, title);
		// this.content names the field, because the local ContentValues is also called content.
		content.put(MsgColumn.content, this.content);
		return content;
	}
	
	/**
	 * Returns the new row's _id cast to int. It returns -1 when insert fails or an exception is
	 * thrown, and an _id above Integer.MAX_VALUE would wrap on the cast.
	 */
	public int addToDataBase(Context context){
		Log.i(TAG,"add to db, controllerId=" + controllerId);
		long _id = -1;
		try{
			DatebaseHelper dbHelper = new DatebaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			_id = db.insert(TBL_NAME, null, toContentValues());
			db.close();
			dbHelper.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return (int) _id;
	}
	
	public void deleteAll(Context context){
		try{
			DatebaseHelper dbHelper = new DatebaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(TBL_NAME, "", null);
			db.close();
			dbHelper.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deleteByControllerid(Context context, String controllerId){
		try{
			DatebaseHelper dbHelper = new DatebaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// String.valueOf turns a null controllerId into the text "null". So that call deletes
			// rows whose controllerId is the string "null", not rows where it is NULL.
			String[] args = {String.valueOf(controllerId)};  
			db.delete(TBL_NAME, "controllerId=?", args);
			db.close();
			dbHelper.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
		
	/*****
	 * 获取该控制器的消息列表
	 * @param context
	 * @return
	 */
	public List<Msg> queryMessageList(Context context){
		List<Msg> msglist = null;
		DatebaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			dbHelper = new DatebaseHelper(context);
			db = dbHelper.getWritableDatabase();
			String[] fieldname = {
					MsgColumn.controllerId,
					MsgColumn.nuid,
					MsgColumn.type,
					MsgColumn.reporttime,
					MsgColumn.title,
					MsgColumn.content};
			// Matches on this object's controllerId field, not a parameter. The controllerId
			// declared inside the loop shadows it only there.
			String whereclause = MsgColumn.controllerId + " =? ";
			String [] whereargs = {controllerId};
			cursor = db.query(TBL_NAME, 
					fieldname, 
					whereclause, 
					whereargs, null, null, null);
			// No matching rows leaves msglist null, so callers get null rather than an empty list.
			if (cursor.moveToFirst()) {
				msglist = new ArrayList<Msg>();
				for(int i=0;i<cursor.getCount();i++){
					cursor.moveToPosition(i);
					String controllerId = cursor.getString(cursor.getColumnIndex(MsgColumn.controllerId));
					String nuid = cursor.getString(cursor.getColumnIndex(MsgColumn.nuid));
					String type = cursor.getString(cursor.getColumnIndex(MsgColumn.type));
					String reporttime = cursor.getString(cursor.getColumnIndex(MsgColumn.reporttime));
					String title = cursor.getString(cursor.getColumnIndex(MsgColumn.title));
					String content = cursor.getString(cursor.getColumnIndex(MsgColumn.content));
					Msg msg = new Msg();
					// IDs run 1..n by cursor position; for example, three matches get 1, 2 and 3
					// whatever their _id values are.
					msg.setID(i+1);
					msg.setControllerId(controllerId);
					msg.setNuid(nuid);
					msg.setType(type);
					msg.setReporttime(reporttime);
					msg.setTitle(title);
					msg.setContent(content);
					msglist.add(msg);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// A failure part-way through discards the rows already read and returns null.
			msglist = null;
		}finally{
			// Each resource is null-checked because the exception may come before it was assigned.
			// Closing here covers both success and failure.
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
			if(dbHelper!=null){
				dbHelper.close();
			}
		}
		return msglist;
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNuid() {
		return nuid;
	}

	public void setNuid(String nuid) {
		this.nuid = nuid;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getControllerId() {
		return controllerId;
	}

	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}
	
}
