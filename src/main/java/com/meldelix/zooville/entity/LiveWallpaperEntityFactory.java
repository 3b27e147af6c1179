/*
 * Rebuilds a sparse map of kingdom entities from a JSON array in four passes: create each entity
 * from its proto and keep its JSON by entity id, wire cross-references, register GridTile
 * obstructions, then fire onNeighborsChanged on every entity. The habitat and resident overrides
 * resolve ids through _destination, so they only work after the first pass has filled it. The
 * visual factory is created lazily and reused.
 */
package com.meldelix.zooville.entity;

import android.util.Log;
import android.util.SparseArray;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.entity.interfaces.IEntityChangeListener;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.zooville.obstruction.ZooObstructionManager;
import com.meldelix.zooville.visual.LiveWallpaperVisualFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveWallpaperEntityFactory extends ZooVilleEntityFactory
{
	private static String TAG = LiveWallpaperEntityFactory.class.getSimpleName();

	private LiveWallpaperVisualFactory _visualFactory;
	
	/**
	 * Set on every parse call and read by the reference overrides, which look up ids in it.
	 */
	private SparseArray<BaseEntity>			_destination;
	private ZooObstructionManager _obstructionManager;

	public LiveWallpaperEntityFactory(ZMAssetsManager assetsManager, ProtoDatabase protoDatabase, ZooObstructionManager obstructionManager)
	{
		super(assetsManager, protoDatabase);
		_obstructionManager = obstructionManager;
	}

	public void parseAndCreateKingdomEntities(JSONArray jsonEntityArray, 
			IEntityChangeListener entityChangeListener, SparseArray<BaseEntity> destination) throws JSONException
	{
		_destination = destination;
		final HashMap<Integer,JSONObject> jsonMap = new HashMap<Integer,JSONObject>();
		int len = jsonEntityArray.length();
		JSONObject jsonEntity;
		ProtoEntity protoEntity;
		BaseEntity kingdomEntity;

		// Cleared first so entities from an earlier parse do not remain mixed with the new ones.
		destination.clear();

		// create the entities and store the associated JSON for later..
		for(int i = len - 1; i >= 0; i--)
		{
			jsonEntity = jsonEntityArray.getJSONObject(i);
			if(jsonEntity != null)
			{
				// getInt throws JSONException when protoEntityId is missing, which aborts the
				// parse with destination only partly filled.
				protoEntity = _protoDatabase.getProtoEntityById(jsonEntity.getInt("protoEntityId"));
				if(protoEntity == null)
				{
					// An unknown proto id is logged and that item is skipped, so later passes
					// never see it.
					Log.e(TAG, "could not find a protoEntity with id " + jsonEntity.getInt("protoEntityId"));
				}
				else
				{
					kingdomEntity = this.createEntity(protoEntity, jsonEntity, entityChangeListener);
					destination.put(kingdomEntity.getEntityId(), kingdomEntity);
					jsonMap.put(kingdomEntity.getEntityId(), jsonEntity);
				}
			}
		}

		// walk both the entity and json collections, wiring-up their references ...
		len = destination.size();
		for(int i = len - 1; i >= 0; i--)
		{
			kingdomEntity = destination.valueAt(i);
			// The flag is set on every entity before any references are wired and is cleared again
			// only in the final pass.
			kingdomEntity.setIgnoreOnNeighborsChanged(true);
			parseEntityReferencesFromJson(jsonMap.get(Integer.valueOf(kingdomEntity.getEntityId())), kingdomEntity);
		}

		//add obstructions prior to calling neighbor changed
		for(int i = len - 1; i >= 0; i--)
		{
			kingdomEntity = destination.valueAt(i);
			if( kingdomEntity instanceof GridTile)
			{
				_obstructionManager.addObstruction(kingdomEntity);
			}
		}

		//call neighbor changed after all the entities have been paired with their references
		for(int i = len - 1; i >= 0; i--)
		{
			kingdomEntity = destination.valueAt(i);

			kingdomEntity.setIgnoreOnNeighborsChanged(false);
			kingdomEntity.onNeighborsChanged();
		}
		
		// The logged count is the number of entities created, not the number of JSON items read.
		Log.d(TAG, "created and wired-up " + len + " kingdom entities");
	}

	@Override
	public LiveWallpaperVisualFactory getVisualFactory()
	{
		if(_visualFactory == null)
		{
			_visualFactory = new LiveWallpaperVisualFactory(_assetManager, _protoDatabase);
		}

		return _visualFactory;
	}

	@Override
	protected boolean parseEntityReferencesForZooHabitatTypes(JSONObject json,
			ZooHabitatEntity zooHabitat) {
		// A missing or empty residentIds array leaves the habitat's residents untouched. Each id
		// is looked up in _destination, so an id with no entity adds a null, and an id naming a
		// non-resident entity throws ClassCastException.
		JSONArray jsonResidents = json.optJSONArray("residentIds");
		if(jsonResidents != null)
		{
			int length = jsonResidents.length();
			if(length != 0)
			{
				final ArrayList<ZooResidentEntity> entities = new ArrayList<ZooResidentEntity>(length);

				for(int i = 0; i < length; ++i)
				{
					int residentId = jsonResidents.optInt(i);
					entities.add((ZooResidentEntity)_destination.get(residentId));
				}
				zooHabitat.setResidentEntities(entities);
			}
		}

		return true;
	}

	@Override
	protected boolean parseEntityReferencesForZooResidentTypes(
			JSONObject json, ZooResidentEntity zooResident) {
		// A missing residenceId defaults to 0, and an id with no matching entity sets the
		// residence to null.
		zooResident.setResidence((ZooHabitatEntity)_destination.get(json.optInt("residenceId", 0)));
		
		return true;
	}
}
