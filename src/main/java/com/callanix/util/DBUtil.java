/*
 * Wraps one SQLite database file and runs SQL written with #name# placeholders. Callers pass a SQL
 * string plus a HashMap or JSONObject of values; the public overloads send it through makeSQL,
 * which replaces each #key# with the value quoted as a SQL string literal, and then either execute
 * it or run it as a query. Query results come back as maps from column name to String, so callers
 * see every column as text. getInstance keeps one shared instance in a static field, built on
 * first use.
 */
package com.callanix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil extends SQLiteOpenHelper {

	/**
	 * Schema version passed to SQLiteOpenHelper; onUpgrade has an empty body, so raising this
	 * number runs no schema change.
	 */
	private static final int CLOCK_DB_VERSION = 1;
	/**
	 * Shared instance handed out by getInstance; stays null until the first call.
	 */
	private static DBUtil dbUtil = null;

	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Opening the writable database creates the file when absent, and onCreate is then run
		// again here; since every statement uses IF NOT EXISTS, running it on an existing database
		// leaves tables and rows as they are.
		this.onCreate(getWritableDatabase());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// H 알람
		db.execSQL(
				  " CREATE TABLE IF NOT EXISTS ALARM (" 
				+ " A_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " A_ENABLED text," 
				+ " A_HOUR text," 
				+ " A_MINUTE text," 
				+ " A_REPEAT text," 
				+ " A_REPEAT_VALUE text,"
				+ " A_TIME text," 
				+ " A_AUTO_OFF text," 
				+ " A_SNOOZE text," 
				+ " A_RING_URI text," 
				+ " A_VOLUME text,"
				+ " A_VIBRATE text," 
				+ " A_MEMO text," 
				+ " A_SMS_ENABLED text," 
				+ " A_SMS_PHONE_NO text," 
				+ " A_SMS_CONTENTS text)");

		// H MUSIC
		db.execSQL(
				  " CREATE TABLE IF NOT EXISTS MUSIC (" 
				+ " M_ID INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ " M_ARTIST text," 
				+ " M_TITLE text,"
				+ " M_URI text,"
				+ " M_DURATION text)");

		// Key/value table used by SharedDB; KEY has no unique constraint, so one row per key
		// depends on callers checking before they insert.
		db.execSQL(
				  " CREATE TABLE IF NOT EXISTS SHARED_DB (" 
				+ " KEY text," 
				+ " VALUE text)");
	}
	
	/**
	 * All six insert/update/delete overloads behave the same: substitute placeholders once and
	 * execute one statement. The method name does not restrict what the SQL does.
	 */
	public void insert(String sql, HashMap<String, String> params) {
		sql = makeSQL(sql, params);
		Dlog.d("SQL : " + sql);
		this.execSQL(sql);
	}

	public void update(String sql, HashMap<String, String> params) {
		sql = makeSQL(sql, params);

		this.execSQL(sql);
	}

	public void delete(String sql, HashMap<String, String> params) {
		sql = makeSQL(sql, params);
		this.execSQL(sql);
	}

	public void insert(String sql, JSONObject params) {
		sql = makeSQL(sql, params);
		this.execSQL(sql);
	}

	public void update(String sql, JSONObject params) {
		sql = makeSQL(sql, params);
		this.execSQL(sql);
	}

	public void delete(String sql, JSONObject params) {
		sql = makeSQL(sql, params);
		this.execSQL(sql);
	}

	@SuppressLint("NewApi")
	public HashMap<String, String> queryForObject(String sql, HashMap<String, String> params) {
		return queryForObject(makeSQL(sql, params));
	}

	@SuppressLint("NewApi")
	public HashMap<String, String> queryForObject(String sql, JSONObject params) {
		return queryForObject(makeSQL(sql, params));
	}

	@SuppressLint("NewApi")
	private HashMap<String, String> queryForObject(String sql) {
		// Stays null when the query returns no rows, which callers treat as not found.
		HashMap<String, String> result = null;

		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		// Only the first row is read; any further rows are ignored.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new HashMap<String, String>();

			String[] columnName = cursor.getColumnNames();

			for (int i = 0; i < columnName.length; i++) {
				int columnIndex = cursor.getColumnIndex(columnName[i]);
				// NULL
				if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_NULL) {
					// SQL NULL becomes an empty string, so a NULL and an empty text look the same
					// to callers.
					result.put(columnName[i], "");
				}
				// INT
				if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
					result.put(columnName[i], cursor.getInt(columnIndex) + "");
				}
				// FLOAT
				if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_FLOAT) {
					// The float is printed by Java, so 1.5 becomes "1.5" and a stored REAL 2
					// becomes "2.0".
					result.put(columnName[i], cursor.getFloat(columnIndex) + "");
				}
				// STRING
				if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
					result.put(columnName[i], cursor.getString(columnIndex) + "");
				}
				// BLOB
				if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_BLOB) {
					result.put(columnName[i], cursor.getString(columnIndex) + "");
				}
			}
		}
		cursor.close();
		return result;
	}

	@SuppressLint("NewApi")
	public List<HashMap<String, String>> queryForList(String sql, HashMap<String, String> params) {
		return queryForList(makeSQL(sql, params));
	}

	@SuppressLint("NewApi")
	public List<HashMap<String, String>> queryForList(String sql, JSONObject params) {
		return queryForList(makeSQL(sql, params));
	}

	@SuppressLint("NewApi")
	private List<HashMap<String, String>> queryForList(String sql) {
		// Starts empty and is returned as is when no rows match, so callers get an empty list
		// rather than null.
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap;

		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() >= 0) {
			// Walks every row; on an empty cursor moveToFirst fails and isAfterLast is already
			// true, so the body never runs.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				hashMap = new HashMap<String, String>();

				String[] columnName = cursor.getColumnNames();

				for (int i = 0; i < columnName.length; i++) {
					int columnIndex = cursor.getColumnIndex(columnName[i]);
					// NULL
					if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_NULL) {
						hashMap.put(columnName[i], "");
					}
					// INT
					if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
						hashMap.put(columnName[i], cursor.getInt(columnIndex) + "");
					}
					// FLOAT
					if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_FLOAT) {
						hashMap.put(columnName[i], cursor.getFloat(columnIndex) + "");
					}
					// STRING
					if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
						hashMap.put(columnName[i], cursor.getString(columnIndex) + "");
					}
					// BLOB
					if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_BLOB) {
						hashMap.put(columnName[i], cursor.getString(columnIndex) + "");
					}
				}
				result.add(hashMap);
			}
		}
		cursor.close();
		return result;
	}

	public void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}

	public void execSQL(String sql, HashMap<String, String> params) {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(makeSQL(sql, params));
	}

	public void execSQL(String sql, JSONObject params) {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(makeSQL(sql, params));
	}

	// #[ATTRIBUTE_NAME]# 을 실제 데이터로 치환해 만들어 버리기
	private String makeSQL(String rawSQL, HashMap<String, String> params) {
		// With null params the SQL is returned unchanged, so any #key# placeholders stay in the
		// text.
		String result = rawSQL;
		if (params == null) {
			return result;
		}

		String value = "";

		String key;
		for (Map.Entry<String, String> entry : params.entrySet()) {

			key = entry.getKey();
			
			// A null value becomes an empty string, so its placeholder turns into ''.
			value = params.get(key) == null ? "" : params.get(key);
			// Doubling single quotes keeps a quote inside the literal: O'Neil becomes 'O''Neil'.
			value = value.replace("'", "''");
			key = "#" + key + "#";
			
			// Replaces every occurrence; e.g. key "key" with value abc turns WHERE KEY = #key#
			// into WHERE KEY = 'abc'. Placeholders with no matching entry stay in the SQL.
			result = result.replace(key, "'" + value + "'");
		}
		Dlog.d("H makeSQL : " + result);
		return result;
	}

	private String makeSQL(String rawSQL, JSONObject params) {
		String result = rawSQL;
		if (params == null) {
			return rawSQL;
		}

		Iterator<String> iterator = params.keys();
		String key = "";
		String value = "";

		try {
			while (iterator.hasNext()) {
				key = iterator.next();
				// Values go through toString, so a number 5 becomes '5' and a boolean true becomes
				// 'true'.
				value = params.get(key) == null ? "" : params.get(key).toString();
				value = value.replaceAll("'", "''");
				key = "#" + key + "#";
				result = result.replace(key, "'" + value + "'");
			}
		} catch (JSONException e) {
			// If reading a value fails, substitution stops at that key and the partly substituted
			// SQL is still returned below.
			e.printStackTrace();
		}
		Dlog.d("J makeSQL : " + result);
		return result;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void clear() {

	}

	/**
	 * The Context from the first call is the one used to build the instance; later calls reuse it
	 * whatever context they pass.
	 */
	public static DBUtil getInstance(Context context) {
		if(dbUtil == null) {
			dbUtil = new DBUtil(context, "clock.db", null, CLOCK_DB_VERSION);
		}
		return dbUtil;
	}

}
