/*
 * Base class for prototypes read from a database cursor row or a JSON object; it holds the numeric
 * id and an optional ProtoDatabase. Its static readers fetch typed values by column name or index.
 * A name that resolves to index -1 (absent) or a SQL NULL gives the caller's default. The JSON
 * readers parse a text column and log and fall back to the default on bad data. Equality and
 * hashing use the concrete class and the id.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.mobileville.proto.database.ProtoDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtoBase {
    protected static final String           TAG                 = ProtoBase.class.getSimpleName();
    public static final String              FIELD_ID            = "id";
    /**
     * The same shared instances are returned as defaults by getJSONObject and getJSONArray, so a
     * caller that mutates a returned default changes it for every later caller.
     */
    public static final JSONObject          _emptyJsonObject    = new JSONObject();
    public static final JSONArray           _emptyJsonArray     = new JSONArray();
	/**
	 * The only value used by equals and hashCode.
	 */
	public int _objectId;
	protected ProtoDatabase _protoDatabase;
    /**
     * Static, so each setupColumnMap call replaces the map for every subclass.
     */
    private static Map<String, Integer>     COLUMN_MAP;		// Column name -> column index

	// The id is read from the first column
	public ProtoBase(final Cursor cursor) {
		// Reads column 0 whatever its name, so every table read this way must put its id first;
		// the cursor must already sit on a row, and a NULL id becomes 0.
		_objectId 	  = getInt(cursor, 0);
	}
	
	public ProtoBase(final Cursor cursor, final ProtoDatabase pDb) {
		this(cursor);
		_protoDatabase = pDb;
	}

    public ProtoBase(final JSONObject pJson) {
        // optInt gives 0 when "id" is absent or not numeric.
        _objectId 	  = pJson.optInt(FIELD_ID);
    }
    
    public ProtoBase(final JSONObject pJson, final ProtoDatabase pDb) {
        this(pJson);
        _protoDatabase = pDb;
    }
	
	public static boolean getBoolean(final Cursor cur, final String field) {
		return getBoolean(cur, field, false);
	}
	
	public static boolean getBoolean(final Cursor cur, final int columnIndex) {
		return getBoolean(cur, columnIndex, false);
	}
	
	/**
	 * Only the exact lowercase strings "t" and "f" match; anything else goes through getInt, so
	 * "1" gives true and "0" gives false. An absent or NULL column makes getInt return 1 or 0 from
	 * the default, which reproduces defalutValue.
	 */
	public static boolean getBoolean(final Cursor cur,final String field, final boolean defalutValue ) {
		boolean bool = false;
		final String value = getString(cur, field);
		if ("t".equals(value))
			bool = true;
		else if ("f".equals(value))
			bool = false;
		else 
			bool = (getInt(cur, field, defalutValue ? 1 : 0) > 0 );
		return bool;
	}

	/**
	 * Unlike the by-name overload, this one lowercases and checks only the first letter, so
	 * "True", "T" and "FALSE" are recognized.
	 */
	public static boolean getBoolean(final Cursor cur,final int columnIndex, final boolean defalutValue ) {
		boolean bool = false;
		final String value = getString(cur, columnIndex);
		if ( value != null && (value.toLowerCase().startsWith("t")))
			bool = true;
		else if ( value != null && (value.toLowerCase().startsWith("f")))
			bool = false;
		else 
			bool = (getInt(cur, columnIndex, defalutValue ? 1 : 0) > 0 );
		return bool;
	}
	
	public static double getDouble(final Cursor cur, final String field) {
		return getDouble(cur, field, 0);
	}
	
	public static double getDouble(final Cursor cur, final int column) {
		return getDouble(cur, column, 0);
	}
	
	public static double getDouble(final Cursor cur,final String field, final double defaultValue ) {
		final int column = cur.getColumnIndex(field);
		return getDouble(cur, column, defaultValue);
	}
	
	/**
	 * A column of -1 means the name passed to the by-name overload was not found, so absent and
	 * NULL columns are handled alike.
	 */
	public static double getDouble(final Cursor cur,final int column, final double defaultValue ) {
		double value;
		if (column == -1 || cur.isNull(column))
			value = defaultValue;
		else
			value = cur.getDouble(column);
		return value;
	}
	
    /**
     * Maps each column name to its index in the cursor's column order, e.g. columns {"id","type"}
     * give id->0 and type->1.
     */
    public static void setupColumnMap(final Cursor cur) {
        final String[] columns = cur.getColumnNames();
        COLUMN_MAP             = new HashMap<String, Integer>(columns.length);
        for(int i = 0; i < columns.length; i++) {
            COLUMN_MAP.put(columns[i], i);
        }
    }
    
	
	public static float getFloat(final Cursor cur, final String field) {
		return getFloat(cur, field, 0);
	}
	
	public static float getFloat(final Cursor cur, final int column) {
		return getFloat(cur, column, 0);
	}
	
	public static float getFloat(final Cursor cur,final String field, final float defaultValue ) {
		final int column = cur.getColumnIndex(field);
		return getFloat(cur, column, defaultValue);
	}
	
	public static float getFloat(final Cursor cur,final int column, final float defaultValue ) {
		float value;
		if (column == -1 || cur.isNull(column))
			value = defaultValue;
		else
			value = cur.getFloat(column);
		return value;
	}

	public static int getInt(final Cursor cur, final String field) {
		return getInt(cur, field, 0);
	}
	
	public static int getInt(final Cursor cur,final String field, final int defaultValue ) {
		final int column = cur.getColumnIndex(field);
		return getInt(cur, column, defaultValue);
	}
	
	public static int getInt(final Cursor cur, final int column) {
		return getInt(cur, column, 0);
	}
	
	public static int getInt(final Cursor cur,final int column, final int defaultValue ) {
		int value;
		if (column == -1 || cur.isNull(column))
			value = defaultValue;
		else
			value = cur.getInt(column);
		return value;
	}
	
	
    public static JSONArray getJSONArray(final Cursor cur,final String field) {
        return getJSONArray(cur, field, _emptyJsonArray);
    }
    
    public static JSONArray getJSONArray(final Cursor cur,final int columnIndex) {
        return getJSONArray(cur, columnIndex, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(final Cursor cur,final String field, final JSONArray defaultValue ) {
        return getJSONArray(cur, cur.getColumnIndex(field), defaultValue);
    }

    /**
     * A null default is passed to getString, so data is null for an absent or NULL column;
     * TextUtils.isEmpty covers both null and "". The log call runs only when data is non-empty, so
     * columnIndex is a real column there.
     */
    public static JSONArray getJSONArray(final Cursor cur,final int columnIndex, final JSONArray defaultValue ) {
        JSONArray value = defaultValue;
        final String data = getString(cur, columnIndex, null);
        if (!TextUtils.isEmpty(data)) {
            try {
                value = new JSONArray(data);
            } catch (final JSONException e) {
                Log.e(TAG, "Bad JSONArray Data for " + cur.getColumnName(columnIndex)+ ": " + data);
            }
        }
        return value;
    }

    public static JSONObject getJSONObject(final Cursor cur,final String field) {
        return getJSONObject(cur, field, _emptyJsonObject);
    }
    
    public static JSONObject getJSONObject(final Cursor cur,final int columnIndex) {
        return getJSONObject(cur, columnIndex, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(final Cursor cur,final String field, final JSONObject defaultValue ) {
        return getJSONObject(cur, cur.getColumnIndex(field), defaultValue);
    }

    /**
     * Same flow as the JSONArray reader: absent, NULL, empty or unparsable text all return
     * defaultValue, and only unparsable text is logged.
     */
    public static JSONObject getJSONObject(final Cursor cur,final int columnIndex, final JSONObject defaultValue ) {
        JSONObject value = defaultValue;
        final String data = getString(cur, columnIndex, null);
        if (!TextUtils.isEmpty(data)) {
            try {
                value = new JSONObject(data);
            } catch (final JSONException e) {
                Log.e(TAG, "Bad JSONObject Data for " + cur.getColumnName(columnIndex) + ": " + data);
            }
        }
        return value;
    }

    
	public static String getString(final Cursor cur, final String field) {
		return getString(cur, field, null);
	}
	
	public static String getString(final Cursor cur, final int columnIndex) {
		return getString(cur, columnIndex, null);
	}
	
	public static String getString(final Cursor cur,final String field, final String defaultValue ) {
		final int column = cur.getColumnIndex(field);
		return getString(cur, column, defaultValue);
	}

	/**
	 * All by-name and by-index string readers end here; the other typed readers repeat the same -1
	 * or isNull test.
	 */
	public static String getString(final Cursor cur,final int columnIndex, final String defaultValue ) {
		String value;
		if (columnIndex == -1 || cur.isNull(columnIndex))
			value = defaultValue;
		else
			value = cur.getString(columnIndex);
		return value;
	}

	public static boolean notNull(final Cursor cur,final String field ) {
		return !isNull(cur, field);
	}
	
	public static boolean notNull(final Cursor cur,final int columnIndex ) {
		return !isNull(cur, columnIndex);
	}
	
	public static boolean isNull(final Cursor cur,final String field ) {
		final int column = cur.getColumnIndex(field);
		return isNull(cur, column);
	}
	/**
	 * Returns true both for a column missing from the cursor and for a SQL NULL, so notNull cannot
	 * tell the two apart.
	 */
	public static boolean isNull(final Cursor cur,final int columnIndex ) {
		boolean value;
		if (columnIndex == -1 || cur.isNull(columnIndex))
			value = true;
		else
			value = false;
		return value;
	}
	
    protected static void logUnimplementedMethod(final String sClass, final String sMethod) {
    	Log.e(TAG, String.format("Unimplemented Proto Method: %s.%s", sClass, sMethod));
    }
    
    @Override
    public boolean equals(final Object other)
    {
        // Requires the same concrete class, so two different subclasses with the same id are not
        // equal.
        return other.getClass().equals(this.getClass()) && ((ProtoBase)other)._objectId == _objectId;
    }

    @Override
    public int hashCode() {
     // Matches equals, since equal objects share their id.
     return _objectId;
    }
    
}
