/*
 * Stores download records in one SQLite table of an Android app database, implementing DAO. A
 * nested SQLiteOpenHelper creates the table on first open, and the constructor opens a writable
 * handle that every method shares. Writes map Download getters to ContentValues, and reads map
 * each cursor row back through setters. Status codes pick which rows a query or delete touches,
 * with 103 marking finished items. Every method catches its own exceptions and prints them,
 * reporting failure through its boolean, a null item or a shorter list instead of throwing.
 */
package viva.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import viva.util.download.Download;

public class SQLiteHelper implements DAO {
	/**
	 * Database file name the open helper passes to SQLiteOpenHelper; changing it opens a
	 * different, empty database.
	 */
	public static final String DB_NAME = "VMAGDATABASE";
	public static final String TAG = SQLiteHelper.class.getName();
	SQLiteOpenHelper sqlHelper;
	/**
	 * Writable handle shared by every method; each method reopens it through sqlHelper if it is
	 * null.
	 */
	private SQLiteDatabase db;
	private static final String TABLE_DOWNLOAD = "Download";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the table and all stored
	 * rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both fields are still null when the constructor runs, so it always builds a new open helper
	 * and opens the database; getWritableDatabase runs onCreate to make the table the first time
	 * the file is created.
	 */
	public SQLiteHelper(Context context) {
		if (sqlHelper == null) {
			sqlHelper = new DBOpenHelper(context);
		}
		if(db == null){
			db = sqlHelper.getWritableDatabase();
		}
	}

	@Override
	public boolean addDownloadItem(Download item) {
		if(db==null){
			db = sqlHelper.getWritableDatabase();
		}
		
		// result becomes true only when every put and the insert return without throwing; the row
		// id that insert returns is not checked.
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			// The table has no key or unique constraint on id, so adding an id that is already
			// stored adds a second row.
			values.put("id", item.getId());
			values.put("url", item.getUrl());
			values.put("destUri", item.getDestUri());
			values.put("fileSize", item.getFilesize());
			values.put("status", item.getStatus());
			values.put("title", item.getTitle());
			values.put("brandId", item.getBrandId());
			values.put("brandName", item.getBrandName());
			values.put("coverUri", item.getCoverUri());
			values.put("coverUrl", item.getCoverUrl());
			values.put("desc", item.getDesc());
			values.put("downloadTime", item.getDownloadTime());
			values.put("lastReadTime", item.getLastReadTime());
			values.put("period", item.getPeriod());
		
			db.insert(TABLE_DOWNLOAD, null, values);
			result = true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean deleteDownloadItem(String vmagid) {
		boolean result = true;
		if(db == null){
			db = sqlHelper.getWritableDatabase();
		}
		try {
			db.delete(TABLE_DOWNLOAD, "id=?",
					new String[] { vmagid });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean deleteAllDownloadItem(){
		boolean result = true;
		if(db == null){
			db = sqlHelper.getWritableDatabase();
		}
		// Any status other than finished is deleted, paused ones included. status is declared
		// byte, which SQLite gives NUMERIC affinity, so the string argument "103" is compared as
		// the number 103.
		try {
			// 103: 已完成
			db.delete(TABLE_DOWNLOAD, "status!=?",
					new String[] {String.valueOf(103) });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean deleteAllFinishItem(){
		boolean result = true;
		if(db == null){
			db = sqlHelper.getWritableDatabase();
		}
		try {
			// The opposite filter to deleteAllDownloadItem: only rows whose status is 103 go, so
			// calling both clears the table.
			db.delete(TABLE_DOWNLOAD, "status=?",
					new String[] {String.valueOf(103) });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public Download getDownloadItem(String vmagid) {
		if (db == null) {
			db = sqlHelper.getWritableDatabase();
		}
		Download download = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_DOWNLOAD, null, "id=?",
					new String[] { vmagid }, null, null, null);
			while (cursor.moveToNext()) {
				download = new Download();

				download.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				download.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				download.setFilesize(cursor.getLong(cursor
						.getColumnIndex("fileSize")));
				download.setDestUri(cursor.getString(cursor
						.getColumnIndex("destUri")));

				// Reads the column by the lowercase name used in the CREATE statement.
				download.setBrandId(cursor.getString(cursor
						.getColumnIndex("brandid")));
				download.setBrandName(cursor.getString(cursor
						.getColumnIndex("brandName")));
				download.setCoverUri(cursor.getString(cursor
						.getColumnIndex("coverUri")));
				download.setCoverUrl(cursor.getString(cursor
						.getColumnIndex("coverUrl")));
				download.setDesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				download.setDownloadTime(cursor.getLong(cursor
						.getColumnIndex("downloadTime")));
				download.setLastReadTime(cursor.getLong(cursor
						.getColumnIndex("lastReadTime")));
				download.setPeriod(cursor.getString(cursor
						.getColumnIndex("period")));
				download.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				// status is read as an int and narrowed to byte; 100, 102 and 103 all fit in the
				// byte range.
				download.setStatus((byte) cursor.getInt(cursor
						.getColumnIndex("status")));
			}
		} catch (Exception e) {
		
			e.printStackTrace();
		} finally {
			if (cursor!=null)
				cursor.close();
		}
		return download;
	}

	@Override
	public ArrayList<Download> getAllDownload() {
		if (db == null) {
			db = sqlHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		ArrayList<Download> downloadList = new ArrayList<Download>();
		try {
			cursor = db.query(TABLE_DOWNLOAD, null, "status!=?",
					new String[] { String.valueOf(103)}, null, null, null);
			while (cursor.moveToNext()) {
				Download download = new Download();

				download.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				download.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				download.setFilesize(cursor.getLong(cursor
						.getColumnIndex("fileSize")));
				download.setDestUri(cursor.getString(cursor
						.getColumnIndex("destUri")));

				download.setBrandId(cursor.getString(cursor
						.getColumnIndex("brandid")));
				download.setBrandName(cursor.getString(cursor
						.getColumnIndex("brandName")));
				download.setCoverUri(cursor.getString(cursor
						.getColumnIndex("coverUri")));
				download.setCoverUrl(cursor.getString(cursor
						.getColumnIndex("coverUrl")));
				download.setDesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				download.setDownloadTime(cursor.getLong(cursor
						.getColumnIndex("downloadTime")));
				download.setLastReadTime(cursor.getLong(cursor
						.getColumnIndex("lastReadTime")));
				download.setPeriod(cursor.getString(cursor
						.getColumnIndex("period")));
				download.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				download.setStatus((byte) cursor.getInt(cursor
						.getColumnIndex("status")));

				downloadList.add(download);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloadList;
	}

	@Override
	public boolean updateDownloadItem(Download item) {
		boolean result = true;
		if(db == null){
			db = sqlHelper.getWritableDatabase();
		}
		try{
		    ContentValues values = new ContentValues();
		    values.put("id", item.getId());
		    values.put("status", item.getStatus());
		    values.put("fileSize", item.getFilesize());
		    values.put("lastReadTime", item.getLastReadTime());
		    db.update(TABLE_DOWNLOAD, values, "id=?", new String[]{item.getId()});
		}catch(Exception e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean stopAllDownloadItem(){
		boolean result = true;
		if(db == null){
			db = sqlHelper.getWritableDatabase();
		}
		try{
		    ContentValues values = new ContentValues();
		    // 100: 下载中, 102: 暂停
		    values.put("status", (byte) 102);
		    db.update(TABLE_DOWNLOAD, values, "status=?" + " or " + "status=?"
		    		, new String[]{	String.valueOf(100)
		    						, String.valueOf(102)});
		    values.clear();
		}catch(Exception e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public ArrayList<Download> getAllDownloadByTime() {
		if (db == null) {
			db = sqlHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		ArrayList<Download> downloadList = new ArrayList<Download>();
		try {
			cursor = db.query(TABLE_DOWNLOAD, null, "status!=?",
					new String[] { String.valueOf(103)}, null, null, "downloadTime");
			while (cursor.moveToNext()) {
				Download download = new Download();

				download.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				download.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				download.setFilesize(cursor.getLong(cursor
						.getColumnIndex("fileSize")));
				download.setDestUri(cursor.getString(cursor
						.getColumnIndex("destUri")));

				download.setBrandId(cursor.getString(cursor
						.getColumnIndex("brandid")));
				download.setBrandName(cursor.getString(cursor
						.getColumnIndex("brandName")));
				download.setCoverUri(cursor.getString(cursor
						.getColumnIndex("coverUri")));
				download.setCoverUrl(cursor.getString(cursor
						.getColumnIndex("coverUrl")));
				download.setDesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				download.setDownloadTime(cursor.getLong(cursor
						.getColumnIndex("downloadTime")));
				download.setLastReadTime(cursor.getLong(cursor
						.getColumnIndex("lastReadTime")));
				download.setPeriod(cursor.getString(cursor
						.getColumnIndex("period")));
				download.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				download.setStatus((byte) cursor.getInt(cursor
						.getColumnIndex("status")));

				downloadList.add(download);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloadList;
	}

	/**
	 * Creates the Download table on first open and rebuilds it when DATABASE_VERSION rises. This
	 * non-static inner class may declare static String fields because they are compile-time
	 * constants.
	 */
	class DBOpenHelper extends SQLiteOpenHelper {
		/**
		 * Column names are single-quoted, which SQLite accepts as identifiers here. No column has
		 * a key or unique constraint, so id is not kept unique.
		 */
		private static final String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE Download "
				+ "("
				+ "'id' TEXT, "
				+ "'url' TEXT,"
				+ "'destUri' TEXT,"
				+ "'fileSize' LONG,"
				+ "'title' TEXT,"
				+ "'brandName' TEXT," 
				+ "'brandid' TEXT," 
				+ "'period' TEXT,"
				+ "'desc' TEXT," 
				+ "'coverUrl' TEXT,"
				+ "'downloadTime' LONG,"
				+ "'lastReadTime' LONG,"
				+ "'coverUri' TEXT,"
				+ "'status' byte" 
				+ ")";
		
		private static final String SQL_DROP_TABLE_DOWNLOAD = "DROP TABLE IF EXISTS "
				+ TABLE_DOWNLOAD;
	
		
		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping before onCreate throws away every stored download instead of carrying rows
			// over.
			db.execSQL(SQL_DROP_TABLE_DOWNLOAD);
			onCreate(db);
		}
	}

	@Override
	public boolean insertDownloadListToDataBase(ArrayList<Download> downloadList) {

		if (db == null) {
			db = sqlHelper.getWritableDatabase();
		}
		
		try{
			for(Download item:downloadList){
				ContentValues values = new ContentValues();
				values.put("id", item.getId());
				values.put("url", item.getUrl());
				values.put("destUri", item.getDestUri());
				values.put("fileSize", item.getFilesize());
				values.put("status", item.getStatus());
				values.put("title", item.getTitle());
				values.put("brandId", item.getBrandId());
				values.put("brandName", item.getBrandName());
				values.put("coverUri", item.getCoverUri());
				values.put("coverUrl", item.getCoverUrl());
				values.put("desc", item.getDesc());
				values.put("downloadTime", item.getDownloadTime());
				values.put("lastReadTime", item.getLastReadTime());
				values.put("period", item.getPeriod());
				db.insert(TABLE_DOWNLOAD, null, values);
			}
			
		}catch(Exception e){
		    e.printStackTrace();
		    return false;
		}
		
		return true;
		
	}

	@Override
	public ArrayList<Download> getDownloadListByStatus(byte status) {
		if (db == null) {
			db = sqlHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		ArrayList<Download> downloadList = new ArrayList<Download>();
		try {
			cursor = db.query(TABLE_DOWNLOAD, null, "status=?",
					new String[] { String.valueOf(status)}, null, null, null);
			while (cursor.moveToNext()) {
				Download download = new Download();

				download.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				download.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				download.setFilesize(cursor.getLong(cursor
						.getColumnIndex("fileSize")));
				download.setDestUri(cursor.getString(cursor
						.getColumnIndex("destUri")));

				download.setBrandId(cursor.getString(cursor
						.getColumnIndex("brandid")));
				download.setBrandName(cursor.getString(cursor
						.getColumnIndex("brandName")));
				download.setCoverUri(cursor.getString(cursor
						.getColumnIndex("coverUri")));
				download.setCoverUrl(cursor.getString(cursor
						.getColumnIndex("coverUrl")));
				download.setDesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				download.setDownloadTime(cursor.getLong(cursor
						.getColumnIndex("downloadTime")));
				download.setLastReadTime(cursor.getLong(cursor
						.getColumnIndex("lastReadTime")));
				download.setPeriod(cursor.getString(cursor
						.getColumnIndex("period")));
				download.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				download.setStatus((byte) cursor.getInt(cursor
						.getColumnIndex("status")));

				downloadList.add(download);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloadList;
	}
}
