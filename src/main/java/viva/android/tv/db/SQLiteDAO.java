/*
 * Stores download records and one user record in a local SQLite database opened through
 * SQLiteOpenHelper. A single static database handle is shared by all instances: the constructor
 * opens it, each operation that uses it reopens it if an earlier call closed it, and the
 * operations close it again before returning, so callers need no open or close calls. Failures are
 * mostly caught and printed: getDownloadItem and getUser then return null, the list reads return
 * what they have, insert, update and single delete return false, and saveUser just returns.
 */
package viva.android.tv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import viva.android.tv.download.DownloadItem;
import viva.android.tv.item.UserInfo;
import viva.tools.android.Log;

public class SQLiteDAO implements DAO {

	public static final String TAG = SQLiteDAO.class.getName();
	private static final String DB_NAME = "VMAGDB";
	/**
	 * Raising this number makes the helper run onUpgrade the next time an existing database file
	 * is opened.
	 */
	private static final int DATABASE_VERSION=1;
	private static final String DOWNLOAD_TABLE = "Download";
	SQLiteOpenHelper sqlHelper;
	/**
	 * Static, so every SQLiteDAO shares this handle; whichever instance closes it makes the next
	 * call on any instance reopen it.
	 */
	private static SQLiteDatabase db = null;

	/**
	 * Builds the schema the first time the database file is created; the column names in these
	 * statements, including downloadlenght, must match the strings used in the queries and
	 * ContentValues below.
	 */
	class MyDbOpenHelper extends SQLiteOpenHelper {

		/**
		 * 创建数据表的SQL
		 */
		final private static String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS Download "
			+ "('url' TEXT,'imageurl' TEXT,'length' LONG,'vmagid' TEXT,'finishedpercent' INTEGER,"
			+ "'status' INTEGER,'downloadlenght' LONG)";
		/**
		 * 创建数据表的SQL
		 */
		final private static String SQL_CREATE_TABLE_SETTING = "CREATE TABLE IF NOT EXISTS Setting ('storgelimit' INTEGER, 'pushmessage' INTEGER, "
				+ "'autoupdate' INTEGER, 'textsize' INTEGER, 'network' INTEGER)";
		/**
		 * 创建用户信息表的SQL
		 */
		final private static String SQL_CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS User ('id' TEXT, 'imei' TEXT," +
				"'sessionid' TEXT)";
		/**
		 * 创建账户信息表的SQL
		 */
		final private static String SQL_CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS Account ('spname' TEXT, 'username' TEXT," +
				"'userpwd' TEXT,'sptype' INTEGER,'status' INTEGER)";
		/** 删除数据表的SQL */
		final private static String SQL_DROP_TABLE_DOWNLOAD = "DROP TABLE IF EXISTS Download";
		/** 删除数据表的SQL */
		final private static String SQL_DROP_TABLE_SETTING = "DROP TABLE IF EXISTS Setting";

		MyDbOpenHelper(Context context) {

			super(context, SQLiteDAO.DB_NAME, null, SQLiteDAO.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each statement uses IF NOT EXISTS, so running onCreate over a database that still
			// holds some tables leaves those tables and their rows as they are.
			db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
			db.execSQL(SQL_CREATE_TABLE_SETTING);
			db.execSQL(SQL_CREATE_TABLE_USER);
			db.execSQL(SQL_CREATE_TABLE_ACCOUNT);
			android.util.Log.i("onCreate datebase", "onDatebase create");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only Download and Setting are dropped, so after an upgrade User and Account keep
			// their rows, since the onCreate call below skips tables that still exist.
			db.execSQL(SQL_DROP_TABLE_DOWNLOAD);
			db.execSQL(SQL_DROP_TABLE_SETTING);
			Log.d("onUpgrade", "onUpgrade");
			onCreate(db);
		}

	}

	/**
	 * 构造函数
	 * @param context
	 */
	SQLiteDAO(Context context) {
		// sqlHelper is an instance field and starts out null, so each new SQLiteDAO builds its own
		// helper over the same database file.
		if (sqlHelper == null)
			sqlHelper = new MyDbOpenHelper(context);

		// Opening writable here creates or upgrades the schema right away instead of on the first
		// query.
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();

	}

	@Override
	public DownloadItem getDownloadItem(String vmagid) {

		// Every earlier operation closes the shared handle, so it is reopened here on demand.
		if (db == null || !db.isOpen())
			db = sqlHelper.getReadableDatabase();

		Cursor c = null;
		DownloadItem di = null;
		try {
			// The vmagid is bound as an argument rather than pasted into the SQL text.
			c = db.query(DOWNLOAD_TABLE, null, "vmagid=?",
					new String[] { vmagid }, null, null, null);
			// With no matching row di stays null; if several rows share the vmagid, each pass
			// overwrites di and the last row read is returned.
			while (c.moveToNext()) {
				di = new DownloadItem();
				di.setVmagid(c.getString(c.getColumnIndex("vmagid")));
				di.setUrl(c.getString(c.getColumnIndex("url")));
				di.setDownloadedLength(c.getInt(c
						.getColumnIndex("downloadlenght")));
				di.setStatus(c.getInt(c.getColumnIndex("status")));
				di.setImageUrl(c.getString(c.getColumnIndex("imageurl")));
				di.setLength(c.getLong(c.getColumnIndex("length")));
				di.setFinishPercent(c.getInt(c.getColumnIndex("finishedpercent")));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
		return di;
	}

	@Override
	public ArrayList<DownloadItem> getAllDownloadItem(byte type) {

		if (db == null || !db.isOpen())
			db = sqlHelper.getReadableDatabase();

		Cursor c = null;
		// The list exists before the query, so a failure returns the rows read so far, possibly an
		// empty list, and never null.
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		try {
			// No selection and no ordering are passed, so every row in Download comes back in the
			// order SQLite yields it.
			c = db.query(DOWNLOAD_TABLE, null, null, null, null, null, null);
			DownloadItem di;
			while (c.moveToNext()) {
				di = new DownloadItem();
				di.setVmagid(c.getString(c.getColumnIndex("vmagid")));
				di.setDownloadedLength(c.getInt(c
						.getColumnIndex("downloadlenght")));
				di.setFinishPercent(c.getInt(c
						.getColumnIndex("finishedpercent")));
				di.setLength(c.getLong(c.getColumnIndex("length")));
				di.setUrl(c.getString(c.getColumnIndex("url")));
				di.setStatus(c.getInt(c.getColumnIndex("status")));
				di.setImageUrl(c.getString(c.getColumnIndex("imageurl")));
				Log.d(TAG, "获取DownloadItem[" + di.toString() + "]");
				list.add(di);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
		return list;
	}

	@Override
	public ArrayList<DownloadItem> getDownloadingItem() {

		if (db == null || !db.isOpen())
			db = sqlHelper.getReadableDatabase();

		Cursor c = null;
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		try {
			// Keeps every row whose status is not 3; for example rows with status 0 or 1 are
			// returned and a row with status 3 is left out.
			c = db.query(DOWNLOAD_TABLE, null, "status<>3", null, null, null,
					null);
			DownloadItem di;
			while (c.moveToNext()) {
				di = new DownloadItem();
				di.setVmagid(c.getString(c.getColumnIndex("vmagid")));
				di.setDownloadedLength(c.getInt(c
						.getColumnIndex("downloadlenght")));
				di.setFinishPercent(c.getInt(c
						.getColumnIndex("finishedpercent")));
				di.setLength(c.getLong(c.getColumnIndex("length")));
				di.setUrl(c.getString(c.getColumnIndex("url")));
				di.setStatus(c.getInt(c.getColumnIndex("status")));
				di.setImageUrl(c.getString(c.getColumnIndex("imageurl")));
				Log.d(TAG, "获取DownloadItem[" + di.toString() + "]");
				list.add(di);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
		return list;
	}

	@Override
	public boolean insertDownloadItem(DownloadItem item) {

		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			values.put("url", item.getUrl());
			values.put("length", item.getLength());
			values.put("vmagid", item.getVmagid());
			values.put("finishedpercent", item.getFinishPercent());
			values.put("status", item.getStatus());
			values.put("downloadlenght", item.getDownloadedLength());
			values.put("imageurl", item.getImageUrl());

			// SQLiteDatabase.insert signals a failed insert by returning -1 rather than throwing,
			// so true here only means no exception was raised; nothing prevents a second row with
			// the same vmagid.
			db.insert(SQLiteDAO.DOWNLOAD_TABLE, null, values);

			values.clear();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}

		return true;
	}

	@Override
	public boolean updateDownloadItem(DownloadItem item) {

		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			values.put("url", item.getUrl());
			values.put("length", item.getLength());
			values.put("vmagid", item.getVmagid());
			values.put("finishedpercent", item.getFinishPercent());
			values.put("status", item.getStatus());
			values.put("downloadlenght", item.getDownloadedLength());
			values.put("imageurl", item.getImageUrl());

			// Rewrites every row with this vmagid, the vmagid column included with its own value;
			// when no row matches, nothing changes and true is still returned.
			db.update(SQLiteDAO.DOWNLOAD_TABLE, values, "vmagid=?",
					new String[] { item.getVmagid() });

			values.clear();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}

		return true;
	}

	@Override
	public boolean deleteAllDownloadItem(byte type) {

		if (db == null || !db.isOpen())
			db = sqlHelper.getReadableDatabase();

		// This method has no try block, so an exception from delete reaches the caller instead of
		// turning into false; the deleted count is only logged.
		int count = db.delete(DOWNLOAD_TABLE, null, null);
		Log.d(TAG, "删除在线阅读downloaditem[" + count + "]个");
		db.close();
		return true;
	}

	@Override
	public boolean deleteDownloadItem(DownloadItem item) {

		try {
			if (db == null || !db.isOpen())
				db = sqlHelper.getReadableDatabase();

			// Removes every row with this vmagid; a vmagid with no rows deletes nothing and still
			// returns true.
			db.delete(DOWNLOAD_TABLE, "vmagid=?",
					new String[] { item.getVmagid() });

			// The close sits inside the try, so it is skipped when delete throws, and the next
			// call then finds the handle still open and uses it.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void saveUser(UserInfo info) {
		if (db == null || !db.isOpen())
			db = sqlHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("imei", info.getImei());
			values.put("id", info.getUserId());
			values.put("sessionid", info.getSessionId());
			// The new user replaces any saved one, so getUser reads the latest.
			db.delete("User", null, null);
			// The delete and insert do not run in one transaction, so if the insert throws after
			// the delete, the table is left empty and getUser returns null.
			db.insert("User", null, values);
			values.clear();

		} catch (Exception e) {
			e.printStackTrace();
			// Failure is only printed; the method has no return value, so the caller cannot tell
			// whether the user was stored.
			return;
		} finally {
			db.close();
		}
	}
	
	@Override
	public UserInfo getUser() {
		if (db == null || !db.isOpen())
			db = sqlHelper.getReadableDatabase();
		UserInfo user = null;
		Cursor c = null;
		try {
			// Only the first row is read, which is enough because saveUser leaves at most one row
			// in User.
			c = db.query("User", new String[] {"imei", "id", "sessionid"},
					null, null, null, null, null);
			if (c == null || !c.moveToNext())
			{
				// Returning from inside the try still runs the finally block, so the cursor and
				// the handle are closed on this path too.
				return null;
			}
			user = new UserInfo();
			user.setImei(c.getString(c.getColumnIndex("imei")));
			user.setSessionId(c.getString(c.getColumnIndex("sessionid")));
			user.setUserId(c.getString(c.getColumnIndex("id")));
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
		// Reached only after an exception was caught and printed.
		return null;
	}
	
	@Override
	public boolean updateUser(UserInfo info) {
		
		return false;
	}
}
