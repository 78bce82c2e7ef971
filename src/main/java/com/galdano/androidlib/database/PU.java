/*
 * Maps rows of the pu table, which stores an id, remote address, port, an integer SSL flag and a
 * password, and offers insert, delete-all and first-row query. Each database method builds its own
 * helper and connection, releases them in a finally block, and prints exceptions instead of
 * throwing them. Inserts append, and queryPU returns only the first row read. So one stored entry
 * is kept only if deleteAll runs before addToDataBase.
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
 * P端，包括：网关，机顶盒，(未来的手机),
 * 串口服务器，转换器等延长P端的设备
 *
 */
public class PU {
	
	public static final String TAG="pu";
	
	public static final String TBL_NAME = "pu";
	
	/**
	 * Column-name constants for the pu table; BaseColumns contributes _ID, which the table defines
	 * as its autoincrement key.
	 */
	public static final class PUColumn implements BaseColumns{
		private PUColumn(){}
		public static final String puId = "puId";
		public static final String remoteIp = "remoteIp";
		public static final String remotePort = "remotePort";
		public static final String withssl = "withssl";
		public static final String password = "password";
	}
	
	private String puId;//网关编号
	private String remoteIp;//云端网关ip
	private int remotePort;//云端网关端口
	private int withssl;//是否使用ssl
	private String password;//管理密码
	
	public PU(){
		
	}
	
	/**
	 * Copies only puId. Address, port, SSL flag and password stay null or 0 in the copy.
	 */
	public PU(PU pu){
		setPuId(pu.getPuId());
	}
	
	private ContentValues toContentValues(){
		ContentValues content = new ContentValues();
		content.put(PUColumn.puId, puId);
		content.put(PUColumn.remoteIp, remoteIp );
		// remotePort and withssl are boxed to Integer and stored in the INTEGER columns created
		// for them.
		content.put(PUColumn.remotePort, remotePort);
		content.put(PUColumn.withssl, withssl);
		content.put(PUColumn.password, password);
		return content;
	}
	
	public void addToDataBase(Context context){
		Log.i(TAG,"add to db, controllerId=" + puId);
		DatebaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try{
			dbHelper = new DatebaseHelper(context);
			db = dbHelper.getWritableDatabase();
			// The finally block below closes db and helper even when insert throws, as
			// Enterprise's does and Msg's does not.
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
		DatebaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try{
			dbHelper = new DatebaseHelper(context);
			db = dbHelper.getWritableDatabase();
			// An empty where clause removes every row; the finally below closes the connection
			// even if this throws.
			db.delete(TBL_NAME, "", null);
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
	
	/*****
	 * 查询一个控制器实体
	 * @return
	 */
	public PU queryPU(Context context){
		DatebaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<PU> pulist = null;
		try{
			dbHelper = new DatebaseHelper(context);
			db = dbHelper.getWritableDatabase();
			if(db==null){
				return null;
			}
			// An empty projection selects all columns and 1=1 matches every row, in no specified
			// order.
			String[] fieldname = {};
			String whereclause = " 1=1 ";
			String [] whereargs = {};
			cursor = db.query(TBL_NAME, 
					fieldname, 
					whereclause, 
					whereargs, null, null, null);
			if (cursor.moveToFirst()) {
				pulist = new ArrayList<PU>();
				for(int i=0;i<cursor.getCount();i++){
					cursor.moveToPosition(i);
					String puId = cursor.getString(cursor.getColumnIndex(PUColumn.puId));
					String remoteIp = cursor.getString(cursor.getColumnIndex(PUColumn.remoteIp));
					int remotePort = cursor.getInt(cursor.getColumnIndex(PUColumn.remotePort));
					int withssl = cursor.getInt(cursor.getColumnIndex(PUColumn.withssl));
					String password = cursor.getString(cursor.getColumnIndex(PUColumn.password));
					PU pu1 = new PU();
					pu1.setPuId(puId);
					pu1.setRemoteIp(remoteIp);
					pu1.setRemotePort(remotePort);
					pu1.setWithssl(withssl);
					pu1.setPassword(password);
					pulist.add(pu1);
				}
			}
			// Returns null when the table is empty. Otherwise it returns the first cursor row; any
			// further rows are built and then dropped.
			if(pulist!=null){
				return pulist.get(0);
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
			// Returns from both the try and this catch still pass through finally, so nothing
			// stays open on either path.
			return null;
		}finally{
			// Cursor, connection and helper are each null-checked because an exception can come
			// before they are assigned.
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
	}
	
	public String getPuId() {
		return puId;
	}

	public void setPuId(String puId) {
		this.puId = puId;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public int getWithssl() {
		return withssl;
	}

	public void setWithssl(int withssl) {
		this.withssl = withssl;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
