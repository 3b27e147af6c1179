/*
 * Contract for turning a prototype into a BaseEntity, either with explicit grid position, owner,
 * id and orientation, from the prototype alone, or from a JSON object of entity data.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoBase;

import org.json.JSONObject;

public interface EntityFactory {
	public BaseEntity createEntity(ProtoBase pProtoEntity, int pGridX, int pGridY, int pOwnerID, int pEntityID, VisualOrientation pVisualOrientation);
	public BaseEntity createEntity(ProtoBase pProtoEntity);
	public BaseEntity createEntity(ProtoBase pProtoEntity, JSONObject pEntityData);
}
