/*
 * Opens the app's SQLite file and, on first creation, builds the six tables it uses; the msg, pu
 * and enterprise tables back the Msg, PU and Enterprise classes, which each construct a fresh
 * helper for every call. A static method also runs arbitrary SQL against the same file.
 */
package com.galdano.androidlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*****
 * 本地SQLITE数据库操作
 *
 */
public class DatebaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "smarthome.db";
	private static final int DB_VERSION = 1;
	private final String TAG = "smarthome.db";
	
	public DatebaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "first create db.");
		
		//创建表格
		db.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,controllerId TEXT,nuid TEXT,type TEXT,reporttime TEXT,title TEXT,content TEXT);");
		
		db.execSQL("CREATE TABLE pu (_id INTEGER PRIMARY KEY AUTOINCREMENT,puId TEXT,remoteIp TEXT,remotePort INTEGER,withssl INTEGER,password TEXT);");
		
		db.execSQL("CREATE TABLE enterprise (_id INTEGER PRIMARY KEY AUTOINCREMENT,eid TEXT,serverip TEXT,userloginname TEXT,userpassword TEXT);");
		
		// Only this statement and the two after it use IF NOT EXISTS. The first three would fail
		// if their table already existed, but onCreate runs only when the file is first created.
		db.execSQL("CREATE TABLE IF NOT EXISTS ControllerFileCache " +
				"(Id  INTEGER PRIMARY KEY AUTOINCREMENT, ControllerId TEXT " +
				", FileName TEXT" +
				", FileContent TEXT" +
				", UpdateTime TEXT) ;");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS LogicIdMap " +
				"(Id  INTEGER PRIMARY KEY AUTOINCREMENT, ControllerId TEXT " +
				", Key TEXT " +
				", Value INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS EndPointMap " +
				"(Id  INTEGER PRIMARY KEY AUTOINCREMENT, ControllerId TEXT " +
				", Key TEXT " +
				", Value INTEGER);");		
	}

	
	/*****
	 * 手动执行SQL
	 * @param context
	 * @param sql
	 */
	public static void execSql(Context context,String sql){
		Log.i("execSql",sql);
		// Each call builds its own helper and connection. The finally closes both even when the
		// SQL throws, and the exception still reaches the caller.
		DatebaseHelper dbHelper = new DatebaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			db.execSQL(sql);
		}finally{
			db.close();
			dbHelper.close();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No tables are altered here, so raising DB_VERSION leaves existing files with the schema
		// onCreate first made.
		Log.i(TAG, "update db.");
	}

}
