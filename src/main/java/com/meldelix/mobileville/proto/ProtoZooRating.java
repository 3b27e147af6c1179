/*
 * Loads a rating category from column 0 of a row, together with its list of top grades held as a
 * JSON array in column 1.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class ProtoZooRating extends ProtoBase
{
	// Table Name
	public static final String TABLE_NAME = "protoZooRatings";

	// Table Column Names
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_TOP_GRADES = "topGrades";

	public String _category = null;
	public int[] _topGrades = null;

	public ProtoZooRating(Cursor pCursor)
	{
		super(pCursor);

		_category = getString(pCursor, 0);
		JSONArray jTopGrades = getJSONArray(pCursor, 1);
		// The array is used without a null check, so column 1 must hold a JSON array. An element
		// that cannot be read as an int aborts construction with IllegalStateException.
		_topGrades = new int[jTopGrades.length()];
		try
		{
			int lArraySize = _topGrades.length;
			for (int i = lArraySize - 1; i >= 0; --i)
			{
				_topGrades[i] = jTopGrades.getInt(i);
			}
		}
		// Bad data is fatal rather than silently ignored.
		catch (JSONException e)
		{
			Log.d(TAG, "Bad JSON Array data for category " + _category, e);
			throw new IllegalStateException("Invalid DB Data", e);
		}
	}
}
