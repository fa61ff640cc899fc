/*
 * Stores single values under string keys in the SHARED_DB table through DBUtil. setValue turns any
 * value into text and writes it with an update or an insert; the typed getters read the text back
 * and parse it, returning the caller's default when the key has no row or any exception is thrown,
 * parse errors included.
 */
package com.callanix.util;

import android.content.Context;

import java.util.HashMap;

public class SharedDB {

	public static void setValue(Context context, String key, Object value) {
		// null is stored as an empty string; other values use their toString, so 3 is stored as
		// "3" and true as "true".
		String value_ = value == null ? "" : "" + value;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("value", value_);
		try {
			// A null result means no row has this key, so one is inserted; otherwise the existing
			// row is updated, passed through insert, which runs whatever statement it is given.
			if (DBUtil.getInstance(context).queryForObject("SELECT VALUE FROM SHARED_DB WHERE KEY = #key#", params) == null) {
				DBUtil.getInstance(context).insert("INSERT INTO SHARED_DB (KEY,VALUE) VALUES (#key#,#value#)", params);
			} else {
				DBUtil.getInstance(context).insert("UPDATE SHARED_DB SET VALUE = #value# WHERE KEY = #key#", params);
			}
		} catch (Exception e) {

		}
	}

	public static String getString(Context context, String key, String defValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		String result = defValue;
		try {
			HashMap<String, String> map = DBUtil.getInstance(context).queryForObject("SELECT VALUE FROM SHARED_DB WHERE KEY = #key#", params);

			if (map != null && !map.equals("")) {
				// If the row exists but VALUE is SQL NULL, queryForObject maps it to "", so "" is
				// returned rather than defValue.
				result = map.get("VALUE");
			}
		} catch (Exception e) {

		}
		return result;
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		boolean result = defValue;
		try {
			HashMap<String, String> map = DBUtil.getInstance(context).queryForObject("SELECT VALUE FROM SHARED_DB WHERE KEY = #key#", params);
			if (map != null && !map.equals("")) {
				// parseBoolean never throws: only "true", in any letter case, gives true, and any
				// other stored text gives false even when defValue is true.
				result = Boolean.parseBoolean(map.get("VALUE"));
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	public static int getInt(Context context, String key, int defValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		int result = defValue;
		try {
			HashMap<String, String> map = DBUtil.getInstance(context).queryForObject("SELECT VALUE FROM SHARED_DB WHERE KEY = #key#", params);
			if (map != null && !map.equals("")) {
				// A stored value that is not a whole int, such as "" or "1.5", makes parseInt
				// throw; the catch then leaves defValue as the result.
				result = Integer.parseInt(map.get("VALUE"));
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	public static long getLong(Context context, String key, long defValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		long result = defValue;
		try {
			HashMap<String, String> map = DBUtil.getInstance(context).queryForObject("SELECT VALUE FROM SHARED_DB WHERE KEY = #key#", params);
			if (map != null && !map.equals("")) {
				result = Long.parseLong(map.get("VALUE"));
			}
		} catch (Exception e) {
			
		}
		return result;
	}

}
