/*
 * Loads one visitor action row by column index: its type, an int _allowed, JSON cost and yield
 * objects, and the entity types the action applies to. The JSON array of entity type keys is
 * mapped to EntityType values, and isAllowed searches that array linearly.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.util.Log;

import com.meldelix.mobileville.enums.EntityType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtoVisitorAction extends ProtoBase
{
	public static final String TABLE_NAME = "protoVisitorActions";

	public String _actionType;
	public int _allowed;
	public EntityType[] _entityTypeAllowed;
	public JSONObject _cost;
	public JSONObject _yield;

	public ProtoVisitorAction(Cursor pCursor)
	{
		super(pCursor);
		_actionType = getString(pCursor, 1);
		_allowed = getInt(pCursor, 2);
		_cost = getJSONObject(pCursor, 3);

		JSONArray jEntityTypes = getJSONArray(pCursor, 4);
		if (jEntityTypes != null)
		{
			_entityTypeAllowed = new EntityType[jEntityTypes.length()];
			// If reading an element fails, the array keeps its full length. Because filling runs
			// from the last index down, the lower slots that were not yet reached stay null.
			try
			{
				for (int i = jEntityTypes.length() - 1; i >= 0; --i)
				{
					_entityTypeAllowed[i] = EntityType.getEntityTypeByKey(jEntityTypes.getString(i));
				}
			}
			catch (JSONException e)
			{
				Log.e(TAG, "Unable to get entityType from db", e);
			}
		}
		_yield = getJSONObject(pCursor, 5);
	}

	public boolean isAllowed(EntityType pEntityType)
	{
		boolean lAllowed = false;
		// With no array loaded, every entity type is reported as not allowed.
		if (_entityTypeAllowed != null)
		{
			for (int i = _entityTypeAllowed.length - 1; i >= 0; --i)
			{
				if (_entityTypeAllowed[i] == pEntityType)
				{
					lAllowed = true;
					break;
				}
			}
		}

		return (lAllowed);
	}
}
