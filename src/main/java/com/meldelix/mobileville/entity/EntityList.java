package com.meldelix.mobileville.entity;

import android.util.SparseArray;

/**
 * Wraps a SparseArray keyed by entity id. get() takes a position, while getById() takes an id.
 */
public class EntityList {
	private SparseArray<BaseEntity> _entities;
	
	public EntityList(SparseArray<BaseEntity> pEntities) {
		_entities = pEntities;
	}
	
	public int size() {
		return _entities.size();
	}
	
	public BaseEntity get(int pIndex) {
		return _entities.valueAt(pIndex);
	}
	
	public BaseEntity getById(int pID) {
		return _entities.get(pID);
	}

	public int indexWithProtoId(int pObjectID, int pStartIndex) {
		return indexOfEntityWithProtoId(pObjectID, pStartIndex);
	}

	public int indexOfEntityWithProtoId(int pObjectID) {
		return indexOfEntityWithProtoId(pObjectID, 0);
	}

	/**
	 * Use this to quickly scan through entities by their proto ID
	 * @param pObjectID Proto ID you are looking for
	 * @param pStartIndex The index to start searching from
	 * @return The index of the requested entity or -1 if not found.
	 */
	public int indexOfEntityWithProtoId(int pObjectID, int pStartIndex) {
		int count = size();
		if (pStartIndex < 0 || pStartIndex >= count) {
			return -1;
		}
		int index = pStartIndex;
		for (int i = index; i < count; i++) {
			BaseEntity entity = get(i);
			if (entity.getProtoEntityId() == pObjectID) {
				return i;
			}
		}
		return -1;
	}
}
