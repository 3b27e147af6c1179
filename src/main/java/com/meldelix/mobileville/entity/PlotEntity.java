/*
 * Grid tile for a crop plot: both constructors pass straight to GridTile, and the only override
 * makes getZtrackCallName return "crop".
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class PlotEntity extends GridTile
{
	public PlotEntity(final int pEntityId, final ProtoEntity pProtoEntity)
	{
		super(pEntityId, pProtoEntity);
	}

	public PlotEntity(final int pEntityId, final ProtoEntity pProtoEntity, final int pGridX, final int pGridY, final VisualOrientation pVisualOrientation)
	{
		super(pEntityId, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}

	@Override
	public String getZtrackCallName()
	{
		return "crop";
	}
}
