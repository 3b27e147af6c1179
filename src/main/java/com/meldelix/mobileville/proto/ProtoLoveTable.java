/*
 * Parses one love-table row whose data column packs quoted, comma-separated entries. Each entry is
 * a tag followed by numValue integers. The result is a map from tag to cost array.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.proto.database.ProtoDatabase;

import java.util.HashMap;
import java.util.Map;

public class ProtoLoveTable extends ProtoBase {

	public static final String TABLE_NAME = "protoLoveTables";

	private static final String FIELD_NUM_VALUE = "numValue";

	private static final String FIELD_DATA = "data";
	
	public Map<String,int[]> _loveMap = new HashMap<String,int[]>();

	public ProtoLoveTable(final Cursor pCursor, final ProtoDatabase pDb) {

		super(pCursor, pDb);
		
		int numValues = getInt(pCursor, FIELD_NUM_VALUE);

		String data = getString(pCursor, FIELD_DATA);
		// Splitting on quote-comma-quote separates the entries: ["a,1,2","b,3,4"] gives ["a,1,2
		// and b,3,4"].
		String[] loveValues = data.split("\",\"");
		
		for (int i=0; i < loveValues.length; i++) {
			// Stripping quotes and brackets leaves "a,1,2", which splits into the tag a and the
			// values 1 and 2.
			String[] entryValues = loveValues[i].replaceAll("[\"\\[\\]]", "").split(",");
			int[] costs = new int[numValues];
			
			// An entry with fewer than numValues numbers after its tag throws
			// ArrayIndexOutOfBoundsException, and a value that is not a number throws
			// NumberFormatException.
			for (int j=0; j < numValues; j++) {
				costs[j] = Integer.valueOf(entryValues[j + 1]); // skip the first index because it is the tag
			}
			
			// A repeated tag overwrites the earlier entry's costs.
			_loveMap.put(entryValues[0], costs);
		}
		
	}

}
