/*
 * Keeps two SQLite tables in one database. HISTORY holds routes, with start and end addresses and
 * coordinates stored as text. history2 holds named entries with a time string. After a successful
 * insert, each table is trimmed: history2 loses its lowest _id once it has more than 60 rows, and
 * HISTORY loses its first returned row once it has more than 15. The read methods build lists from
 * cursors, newest first. HelperDatabase creates both tables, and on a version change it drops and
 * recreates them, so all stored rows are lost.
 */
package com.briberex.compass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.compass.HistoryItem;
import app.compass.CompassState;

import java.util.ArrayList;

public class DBAdapter {

	/**
	 * Every method gets its database from this helper on each call, not from a stored handle.
	 */
	private HelperDatabase helper;

	public DBAdapter(Context context) {
		helper = new HelperDatabase(context);
	}

	public class HelperDatabase extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 4;
		private static final String DATABASE_NAME = "location_history";
		private static final String TABLE_NAME = "HISTORY";
		private final String DROP_TABLE = "DROP TABLE IF EXISTS HISTORY";
		private final String DROP_TABLE2 = "DROP TABLE IF EXISTS history2";
		private Context context;

		// Khởi tạo column
		private static final String ID = "_id";                         // column id
		private static final String START_ADDRESS = "START_ADDRESS";    // start address column
		private static final String END_ADDRESS = "END_ADDRESS";        // end address column
		private static final String START_LATITUDE = "START_LATITUDE";   // start latitude column
		private static final String START_LONGITUDE = "START_LONGITUDE"; // start longitude column
		private static final String END_LATITUDE = "END_LATITUDE";     // end latitude column
		private static final String END_LONGITUDE = "END_LONGITUDE";  // end longitude column

		// CREATE table sql query
		private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + START_ADDRESS + " text," + END_ADDRESS + " text," + START_LATITUDE + " varchar(100)"
				+ " not null," + START_LONGITUDE + " varchar(100)" + " not null," + END_LATITUDE + " varchar(100)"
				+
				" not null," + END_LONGITUDE + " varchar(100)" + " not null)";
		/**
		 * The name and time columns have no constraints, so null values are accepted.
		 */
		private static final String CREATE_TABLE2 = "CREATE TABLE history2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,time TEXT)";

		public HelperDatabase(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Any exception is caught and ignored, so onCreate never throws. history2 is created
			// first.
			try {
				db.execSQL(CREATE_TABLE2);
				db.execSQL(CREATE_TABLE);
			} catch (Exception e) {

			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.execSQL(DROP_TABLE);
				db.execSQL(DROP_TABLE2);
			} catch (Exception e) {
			}
			// Runs for any old version, so an upgrade always deletes both tables and their rows
			// before recreating them.
			onCreate(db);
		}
	}

	// insert New History (name, time)
	public long addItem(String name, String time) {
		// Returns the new row id, or -1 if the insert failed. The cap is checked only after a
		// successful insert.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("time", time);
		long rowId = db.insert("history2", null, contentValues);
		if (rowId > -1) {
			// With 61 rows, one oldest row is deleted, leaving 60. countHistoryEntries closes the
			// database, so deleteId opens it again through the helper.
			if (countHistoryEntries() > 60)
				deleteId();
		}
		return rowId;
	}

	/**
	 * Counts HISTORY by fetching all its rows. Returns 0 if an exception is thrown.
	 */
	private int countItemHistories() {
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT *FROM HISTORY;", null);
			int count = c != null ? c.getCount() : 0;
			if (c != null) c.close();
			return count;
		} catch (Exception e) {

		}
		return 0;
	}


	// delete ALl History
	public int deleteAll() {
		// Clears history2 only. Returns the number of rows removed, or -1 if an exception is
		// thrown.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.delete("history2", null, null);
		} catch (Exception e) {

		}
		return -1;
	}

	// delete First
	public int deleteFirst() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The query has no ORDER BY, so "first" means whichever row the cursor returns first.
		// Returns the number of rows deleted, or -1 when the table is empty.
		Cursor c = db.query("HISTORY", null, null, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				return db.delete(HelperDatabase.TABLE_NAME, "_id=?", new String[]{c.getString(c.getColumnIndex(HelperDatabase.ID))});
			}
		} finally {
			c.close();
		}
		return -1;
	}

	/**
	 * Returns the number of HISTORY rows removed, which is 0 when no _id matches.
	 */
	public int deleteHistoryID(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("HISTORY", "_id=?", new String[]{id});
	}

	// delete ID
	public void deleteId() {
		SQLiteDatabase db1 = helper.getReadableDatabase();
		String id;
		// Ascending order with LIMIT 1 selects the lowest _id, so the loop deletes at most one
		// row.
		Cursor c = db1.rawQuery("SELECT * FROM history2 ORDER BY _id ASC LIMIT " + "1", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			while (c.moveToNext()) {
				id = String.valueOf(c.getString(c.getColumnIndex("_id")));
				db.delete("history2", HelperDatabase.ID + " = ?", new String[]{id});
			}
		} catch (Exception e) {

		}
		// The cursor is closed even if a deletion throws, because that exception is swallowed
		// above.
		c.close();
	}

	public ArrayList<CompassState> getHistory() {
		ArrayList<CompassState> list = new ArrayList<>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Highest _id first, so the newest routes come first.
			String query = "SELECT * FROM " + HelperDatabase.TABLE_NAME + " ORDER BY " + HelperDatabase.ID + " DESC";
			Cursor c = db.rawQuery(query, null);

			while (c.moveToNext()) {
				CompassState history = new CompassState();
				String index = c.getString(c.getColumnIndex(HelperDatabase.ID));
				String sAddr = c.getString(c.getColumnIndex(HelperDatabase.START_ADDRESS));
				String eAddr = c.getString(c.getColumnIndex(HelperDatabase.END_ADDRESS));
				String sLat = c.getString(c.getColumnIndex(HelperDatabase.START_LATITUDE));
				String sLong = c.getString(c.getColumnIndex(HelperDatabase.START_LONGITUDE));
				String eLat = c.getString(c.getColumnIndex(HelperDatabase.END_LATITUDE));
				String eLong = c.getString(c.getColumnIndex(HelperDatabase.END_LONGITUDE));
				// A null or non-numeric coordinate makes Double.valueOf throw. The catch below
				// then returns only the routes read before that row.
				double Lat1 = Double.valueOf(sLat);
				double Long1 = Double.valueOf(sLong);
				double Lat2 = Double.valueOf(eLat);
				double Long2 = Double.valueOf(eLong);
				history.id = index;
				history.startAddress = sAddr;
				history.endAddress = eAddr;
				history.startLatitude = Lat1;
				history.startLongitude = Long1;
				history.endLatitude = Lat2;
				history.endLongitude = Long2;
				list.add(history);
			}
			c.close();
		} catch (Exception e) {

		}
		return list;
	}

	public ArrayList<HistoryItem> getListHistory() {
		ArrayList<HistoryItem> list = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Unlike getHistory, there is no exception handling here, so a failing query reaches the
		// caller.
		String query = "SELECT * FROM history2 ORDER BY _id DESC";
		Cursor c = db.rawQuery(query, null);
		if (c != null) {
			while (c.moveToNext()) {
				int index = c.getColumnIndex("_id");
				int name = c.getColumnIndex("name");
				int time = c.getColumnIndex("time");
				String Id = c.getString(index);
				String itemName = c.getString(name);
				String itemTime = c.getString(time);
				list.add(new HistoryItem(Id, itemName, itemTime));

			}
			c.close();
		}
		return list;
	}

	public ArrayList<HistoryItem> getListLimitHistory() {
		ArrayList<HistoryItem> list = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// LIMIT 7 after the descending sort keeps the seven most recent entries.
		String query = "SELECT * FROM history2 ORDER BY _id DESC LIMIT 7";
		Cursor c = db.rawQuery(query, null);
		if (c != null) {
			while (c.moveToNext()) {
				int index = c.getColumnIndex("_id");
				int name = c.getColumnIndex("name");
				int time = c.getColumnIndex("time");
				String Id = c.getString(index);
				String itemName = c.getString(name);
				String itemTime = c.getString(time);
				list.add(new HistoryItem(Id, itemName, itemTime));

			}
			c.close();
		}
		return list;
	}

	public ArrayList<HistoryItem> getObjectIdHistory(String id) {
		ArrayList<HistoryItem> list = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * FROM history2 where _id = ?";
		// The id is bound as a parameter, and _id is the primary key, so the list has at most one
		// item.
		Cursor c = db.rawQuery(query, new String[]{id});
		if (c != null) {
			while (c.moveToNext()) {
				int index = c.getColumnIndex("_id");
				int name = c.getColumnIndex("name");
				int time = c.getColumnIndex("time");
				String Id = c.getString(index);
				String itemName = c.getString(name);
				String itemTime = c.getString(time);
				list.add(new HistoryItem(Id, itemName, itemTime));

			}
			c.close();
		}
		return list;
	}

	/**
	 * All four coordinate columns are NOT NULL, so a null coordinate makes insert return -1 and no
	 * trimming happens.
	 */
	public long insertHistory(String startAddress, String endAddress, String sLat, String sLong, String eLat, String eLong) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(HelperDatabase.START_ADDRESS, startAddress);
		cv.put(HelperDatabase.END_ADDRESS, endAddress);
		cv.put(HelperDatabase.START_LATITUDE, sLat);
		cv.put(HelperDatabase.START_LONGITUDE, sLong);
		cv.put(HelperDatabase.END_LATITUDE, eLat);
		cv.put(HelperDatabase.END_LONGITUDE, eLong);
		long row = db.insert(HelperDatabase.TABLE_NAME, null, cv);
		if (row > -1) {
			// For example, a 16th row triggers deleteFirst, bringing the table back to 15.
			if (countItemHistories() > 15) {
				deleteFirst();
			}
		}
		return row;
	}

	/**
	 * Counts the history2 entries that addItem caps. The database is closed after counting.
	 */
	public long countHistoryEntries() {
		SQLiteDatabase db = helper.getReadableDatabase();
		long count = DatabaseUtils.queryNumEntries(db, "history2");
		db.close();
		return count;
	}
}
