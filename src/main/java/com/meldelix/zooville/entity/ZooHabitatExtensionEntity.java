/*
 * Habitat extension that carries bonuses but never inherits them, and takes its decoration bonus
 * percent from its prototype's producing product. Both constructors pass null for the habitat's
 * two extra constructor arguments.
 */
package com.meldelix.zooville.entity;

import com.meldelix.mobileville.bonus.BonusCarrier;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class ZooHabitatExtensionEntity extends ZooHabitatEntity implements BonusCarrier {

	public ZooHabitatExtensionEntity(int pEntityID, ProtoEntity pProtoEntity) {
		super(pEntityID, pProtoEntity, null, null);
	}

	public ZooHabitatExtensionEntity(final int pEntityID, final ProtoEntity pProtoEntity, final int pGridX, final int pGridY, final VisualOrientation pVisualOrientation) {
		super(pEntityID, pProtoEntity, null, null, pGridX, pGridY, pVisualOrientation);
	}
	
	@Override
	public boolean canInheritBonuses() {
		return false;
	}

	@Override
	public int getDecorationBonusPercent() {
		// Yields 0 when there is no prototype or no producing product.
		if (_protoEntity != null && _protoEntity.getProducingProduct() != null)
		{
			return _protoEntity._producingProduct.getDecorationBonusPercent();
		}
		return 0;
	}
	
	@Override
	public boolean isTemporary() {
		return _isTemporary;
	}
	
}
