/*
 * Builds one sound definition from a protoSounds query row, after the base class has read its own
 * part of the cursor. Every field is final, so the values cannot change after construction.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

public class ProtoSound extends ProtoBase
{
	// Table Name
	public static final String TABLE_NAME = "protoSounds";

	// Table Column Names
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ASSET = "asset";
	public static final String FIELD_PITCH = "pitch";
	public static final String FIELD_GAIN = "gain";
	public static final String FIELD_LOOPED = "looped";
	public static final String FIELD_MUSIC = "music";
	public static final String FIELD_DECAY = "decay";

	public final String _asset;
	public final int _attack;
	public final int _decay;
	public final float _gain;
	public final String _name;
	public final boolean _looped;
	public final boolean _music;

	public ProtoSound(Cursor pCursor)
	{
		super(pCursor);

		// Values are read by column position, not by the FIELD_ names, so the query must return
		// asset at 0, attack 1, decay 2, gain 3, looped 4, music 5 and name 6.
		_asset = getString(pCursor, 0);
		_attack = getInt(pCursor, 1);
		_decay = getInt(pCursor, 2);
		_gain = getFloat(pCursor, 3);
		_name = getString(pCursor, 6);
		_looped = getBoolean(pCursor, 4);
		_music = getBoolean(pCursor, 5);
	}
}
