/*
 * Visual data for a prop that cannot be touched, placed at a given tile, with a grid footprint
 * taken from the proto entity's obstruction size.
 */
package com.meldelix.zooville.visual.prop;

import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public class ZooProp extends VisualData {

	public ZooProp(int tilePositionX, int tilePositionY,
			ProtoEntity propEntity) {
		setGridPosition(tilePositionX, tilePositionY);
		setGridSize(propEntity.getObstructionWidth(), propEntity.getObstructionHeight());
		setTouchable(false);
	}
	
}
