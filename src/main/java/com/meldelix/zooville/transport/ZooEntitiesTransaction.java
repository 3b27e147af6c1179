/*
 * Builds zoo-specific entity requests on top of EntitiesTransaction. The creation methods assemble
 * an entityData object and an additionalData object and pass them to the inherited create.
 * updateAnimalState passes its data to the inherited updateEntity. Breeding, baby collection and
 * instant delivery set _functionName and fill _parameters directly. A JSON error is logged or
 * printed, and the method goes on with whatever fields were already set.
 */
package com.meldelix.zooville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.transport.EntitiesTransaction;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZooEntitiesTransaction: Zoo implementation of EntitiesTransaction.
 */
public class ZooEntitiesTransaction extends EntitiesTransaction
{
	private static final String TAG = ZooEntitiesTransaction.class.getSimpleName();

	// ----------------------------------------------------------------------------------------------------
	public ZooEntitiesTransaction(JSONObject parameters)
	{
		super(parameters);
	}

	public ZooEntitiesTransaction(JSONObject parameters, ZMTransactionListener listener)
	{
		super(parameters, listener);
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Zoo implementation of create resident.
	 */
	public void createResident(ZooResidentEntity entity, int locationX, int locationY, boolean createResidence, boolean shouldPay)
	{
		// Passing 0 for both residence ids means no parent entity; e.g. createResident(e, 4, 7,
		// false, true) sends parentEntityId 0 and parentProtoId 0 at location (4, 7).
		createResident(entity, 0, 0, locationX, locationY, createResidence, shouldPay);
	}

	/**
	 * Zoo implementation of create resident.
	 */
	public void createResident(ZooResidentEntity entity, int residenceEntityId, int residenceProtoId, int locationX, int locationY, boolean createResidence, boolean shouldPay)
	{
		// trySlot -1 and loveCost 0 are fixed for creation; only startBreeding sends caller-chosen
		// values for these keys.
		JSONObject entityData = new JSONObject();
		try
		{
			entityData.put("protoEntityId", entity.getProtoEntity()._objectId);
			entityData.put("locationX", locationX);
			entityData.put("locationY", locationY);
			entityData.put("parentEntityId", residenceEntityId);
			entityData.put("parentProtoId", residenceProtoId);
			entityData.put("visualOrientation", 0);
			entityData.put("residenceEntityId", entity.getResidence().getEntityId());
			// Booleans are sent as 1 or 0, not as JSON true or false.
			entityData.put("createResidence", createResidence ? 1 : 0);
			// The stage is sent as its enum ordinal, so reordering the EntityStage constants
			// changes the number sent.
			entityData.put("stage", entity.getStage().ordinal());
			entityData.put("trySlot", -1);
			entityData.put("loveCost", 0);
		}
		catch (JSONException e)
		{
			Log.w(TAG, "Could not create entityData", e);
		}

		// Animals send their serialized genetics as additionalData; other residents start from an
		// empty object.
		JSONObject additionalData = new JSONObject();
		if (entity instanceof ZooAnimalEntity)
		{
			additionalData = ((ZooAnimalEntity) entity).getGenetics().getSerializedObject();
		}

		// The pay key is added, with value 0, only when payment is skipped; when shouldPay is true
		// the key is absent.
		if (!shouldPay)
		{
			try
			{
				additionalData.put("pay", 0);
			}
			catch (JSONException e)
			{
				Log.w(TAG, "Could not add key to additionalData", e);
			}
		}

		create(entityData, additionalData);
	}

	/**
	 * Zoo implementation of create baby with nest.
	 */
	public void createAnimalAndNest(ZooAnimalEntity entity, int locationX, int locationY)
	{
		// Same fields as a parentless createResident without residence creation and without a
		// visualOrientation key; the nest details travel in additionalData instead.
		JSONObject entityData = new JSONObject();
		try
		{
			entityData.put("protoEntityId", entity.getProtoEntity()._objectId);
			entityData.put("locationX", locationX);
			entityData.put("locationY", locationY);
			entityData.put("parentEntityId", 0);
			entityData.put("parentProtoId", 0);
			entityData.put("residenceEntityId", entity.getResidence().getEntityId());
			entityData.put("createResidence", 0);
			entityData.put("stage", entity.getStage().ordinal());
			entityData.put("trySlot", -1);
			entityData.put("loveCost", 0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		JSONObject additionalData = entity.getGenetics().getSerializedObject();

		if (additionalData == null)
		{
			// send an empty object rather than nothing
			additionalData = new JSONObject();
		}

		try
		{
			// The nest is placed at the habitat prototype's nest point and tied to the animal's
			// residence, so the animal must already have a residence.
			ZooHabitatEntity habitatEntity = entity.getResidence();
			additionalData.put("createNest", 1);
			additionalData.put("nestProtoEntityId", entity.getProtoEntity()._nestProtoEntityId);
			additionalData.put("nestLocationX", habitatEntity.getProtoEntity()._nestPoint.x);
			additionalData.put("nestLocationY", habitatEntity.getProtoEntity()._nestPoint.y);
			additionalData.put("nestVisualOrientation", VisualOrientation.FRONT.ordinal());
			additionalData.put("nestResidenceEntityId", habitatEntity.getEntityId());
			// Unlike the entity's own stage, the nest stage is sent through getValue rather than
			// ordinal.
			additionalData.put("nestStage", EntityStage.NEST.getValue());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		create(entityData, additionalData);
	}

	/**
	 * Zoo implementation of create tileEntity.
	 */
	public void createTileEntity(GridTile gridTile)
	{
		// Tile entities send only prototype, grid position, no parent and the default stage, with
		// no residence keys and an empty additionalData object.
		JSONObject entityData = new JSONObject();

		try
		{
			entityData.put("protoEntityId", gridTile.getProtoEntity()._objectId);
			entityData.put("locationX", gridTile.getGridX());
			entityData.put("locationY", gridTile.getGridY());
			entityData.put("parentEntityId", 0);
			entityData.put("parentProtoId", 0);
			entityData.put("stage", EntityStage.getDefault().ordinal());
			entityData.put("trySlot", -1);
			entityData.put("loveCost", 0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		create(entityData, new JSONObject());
	}

	/**
	 * Zoo implementation of start breeding.
	 */
	public void startBreeding(int residenceEntityId, int babyProtoId, int parentProtoId, int trySlot, int loveCost)
	{
		// These fields are nested under entityParams by the private overload rather than sent
		// through create.
		JSONObject entityData = new JSONObject();

		try
		{
			entityData.put("residenceEntityId", residenceEntityId);
			entityData.put("babyProtoEntityId", babyProtoId);
			entityData.put("parentProtoEntityId", parentProtoId);
			entityData.put("trySlot", trySlot);
			entityData.put("loveCost", loveCost);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		startBreeding(entityData);

	}

	public void getBaby(int entityObjectId, boolean bypassTimer)
	{
		// bypassTimer is sent as pay 1 or 0, so getBaby(12, true) sends entityObjectId 12 and pay
		// 1.
		_functionName = "getBaby";

		try
		{
			_parameters.put("entityObjectId", entityObjectId);
			_parameters.put("pay", bypassTimer ? 1 : 0 );
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	public void deliverInstantly(int entityObjectId)
	{
		_functionName = "deliverInstantly";

		try
		{
			_parameters.put("entityObjectId", entityObjectId);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void updateAnimalState(int entityId, int state, boolean decrementLove, boolean ignoreResponse)
	{
		// Only the state key is sent; decrementLove and ignoreResponse go unchanged to the
		// inherited updateEntity.
		JSONObject entityJson = new JSONObject();

		try
		{
			entityJson.put("state", state);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}

		updateEntity(entityId, entityJson, decrementLove, ignoreResponse);

	}

	/**
	 * Private implementation of start breeding for Zoo.
	 *
	 * @param entityData is json data representing the breeding parameters.
	 */
	private void startBreeding(JSONObject entityData)
	{
		// Reached only from the public startBreeding, which has already filled entityData.
		_functionName = "startBreeding";

		try
		{
			_parameters.put("entityParams", entityData);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

}
