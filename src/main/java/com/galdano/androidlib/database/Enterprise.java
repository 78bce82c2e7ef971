/*
 * Maps rows of the enterprise table: an in-memory record of id, server address and login
 * credentials that can copy itself, insert itself as a new row, wipe the table, or load the first
 * stored row. Each database method opens its own helper and connection and prints exceptions
 * instead of throwing them. Inserts append without replacing, and queryEnterprise returns only the
 * first row the cursor yields. So one record is kept only if deleteAll runs before each
 * addToDataBase.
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
 * 本地用户
 *
 */
public class Enterprise {
	
	public static final String TAG="enterprise";
	
	public static final String TBL_NAME = "enterprise";
	
	/**
	 * Column-name constants matching the enterprise table in DatebaseHelper; BaseColumns adds _ID,
	 * which that table also has.
	 */
	public static final class EnterpriseColumn implements BaseColumns{
		private EnterpriseColumn(){}
		public static final String eid 		= "eid";
		public static final String serverip = "serverip";
		public static final String userloginname= "userloginname";
		public static final String userpassword = "userpassword";
	}
	
	private String eid;
	private String serverip;
	private String userloginname;
	private String userpassword;
	
	public Enterprise(){
		
	}
	
	/**
	 * Copies all four fields, so enterpriseInfo must not be null.
	 */
	public Enterprise(Enterprise enterpriseInfo){
		setEid(enterpriseInfo.getEid());
		setServerip(enterpriseInfo.getServerip());
		setUserloginname(enterpriseInfo.getUserloginname());
		setUserpassword(enterpriseInfo.getUserpassword());
	}
	
	/**
	 * Keys are the column names, so a null field is stored as SQL NULL.
	 */
	private ContentValues toContentValues(){
		ContentValues content = new ContentValues();
		content.put(EnterpriseColumn.eid, eid);
		content.put(EnterpriseColumn.serverip, serverip );
		content.put(EnterpriseColumn.userloginname, userloginname);
		content.put(EnterpriseColumn.userpassword, userpassword);
		return content;
	}
	
	public void addToDataBase(Context context){
		Log.i(TAG,"add to db, eid=" + eid);
		DatebaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try{
			dbHelper = new DatebaseHelper(context);
			db = dbHelper.getWritableDatabase();
			// The returned row id, or -1 on failure, is discarded, so this method gives no signal
			// of whether the insert happened.
			db.insert(TBL_NAME, null, toContentValues());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
			if(dbHelper!=null){
				dbHelper.close();
			}
		}
	}
	
	public void deleteAll(Context context){
		try{
			DatebaseHelper dbHelper = new DatebaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// An empty where clause deletes every row of the table.
			db.delete(TBL_NAME, "", null);
			db.close();
			dbHelper.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*****
	 * 查询第一条企业记录
	 * @return
	 */
	public Enterprise queryEnterprise(Context context){
		Enterprise enterprise = null;
		List<Enterprise> enterpriseList = null;
		try{
			DatebaseHelper dbHelper = new DatebaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// An empty projection selects all columns and 1=1 matches every row; no ordering is
			// given.
			String[] fieldname = {};
			String whereclause = " 1=1 ";
			String [] whereargs = {};
			Cursor cursor = db.query(TBL_NAME, 
					fieldname, 
					whereclause, 
					whereargs, null, null, null);
			// On an empty table moveToFirst is false, the list stays null, and the method returns
			// null.
			if (cursor.moveToFirst()) {
				enterpriseList = new ArrayList<Enterprise>();
				// Every row is read into the list even though only index 0 is returned.
				for(int i=0;i<cursor.getCount();i++){
					cursor.moveToPosition(i);
					String eid = cursor.getString(cursor.getColumnIndex(EnterpriseColumn.eid));
					String serverip = cursor.getString(cursor.getColumnIndex(EnterpriseColumn.serverip));
					String userloginname = cursor.getString(cursor.getColumnIndex(EnterpriseColumn.userloginname));
					String userpassword = cursor.getString(cursor.getColumnIndex(EnterpriseColumn.userpassword));
					Enterprise e1 = new Enterprise();
					e1.setEid(eid);
					e1.setServerip(serverip);
					e1.setUserloginname(userloginname);
					e1.setUserpassword(userpassword);
					enterpriseList.add(e1);
				}
			}
			cursor.close();
			db.close();
			dbHelper.close();
			if(enterpriseList!=null){
				enterprise = enterpriseList.get(0);
			}
		}catch(Exception e){
			// Any exception while opening or reading yields null, the same result as an empty
			// table.
			e.printStackTrace();
			enterprise = null;
		}
		return enterprise;
	}
	
	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getUserloginname() {
		return userloginname;
	}

	public void setUserloginname(String userloginname) {
		this.userloginname = userloginname;
	}

	public String getUserpassword() {
		return userpassword;
	}

	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}
}
