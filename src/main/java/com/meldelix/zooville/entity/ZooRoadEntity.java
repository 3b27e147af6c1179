package com.meldelix.zooville.entity;

import com.meldelix.mobileville.entity.RoadEntity;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.zooville.visual.road.ZooRoadVisual;

public class ZooRoadEntity extends RoadEntity
{

	public ZooRoadEntity(int pEntityID, ProtoEntity pProtoEntity)
	{
		super(pEntityID, pProtoEntity);
	}
	
	/**
	 * @param pEntityID The unique ID for this entity.
	 * @param pGridX The starting X grid index for this in the global grid.  Used for loading build mode entity data.
	 * @param pGridY The starting Y grid index for this in the global grid.  Used for loading build mode entity data.
	 * @param pVisualOrientation The visual orientation for this entities visual.
	 */
	public ZooRoadEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY, VisualOrientation pVisualOrientation)
	{
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}

	@Override
	public ZooRoadVisual getVisual()
	{
		// The cast fails if a visual of another type was set.
		return (ZooRoadVisual)super.getVisual();
	}

	/**
	 * <p>Sets the props for the entity.  Each prop is marked as a build obstruction and props at the
	 * road edges get a sub-grid offset.</p>
	 */
	@Override
	public void setProps(VisualData[] pProps)
	{
		if(pProps != null && pProps.length > 0)
		{
			final float AMT_DISTANCE_FROM_ROAD = -0.95f;
			final float AMT_POS_ALONG_ROAD = -0.2f;
			final float EAST_WEST_ADJUST = -0.35f;
			
			// Walking the props backwards matches the top-first order used for obstruction
			// lookups.
			for(int propIndex = pProps.length -1; propIndex >= 0; --propIndex)
			{
				final VisualData prop = pProps[propIndex];
				prop.setObstructionType(ObstructionType.BUILD);
				
				// Props in columns 0 and 4 are pushed off the road along one axis, and props in
				// columns 7 and -1 along the other. With an east-west adjust of -0.35, for
				// example, the first case gives (0.15, -1.3).
				if(prop.getGridX() == 0 || prop.getGridX() == 4)
				{
					prop.setGridSubPosition(AMT_POS_ALONG_ROAD - EAST_WEST_ADJUST, AMT_DISTANCE_FROM_ROAD + EAST_WEST_ADJUST);
				}
				else if(prop.getGridX() == 7 || prop.getGridX() == -1)
				{
					prop.setGridSubPosition(AMT_DISTANCE_FROM_ROAD - EAST_WEST_ADJUST, AMT_POS_ALONG_ROAD + EAST_WEST_ADJUST);
				}
			}
		}

		super.setProps(pProps);
	}

	/**
	 * <p>Applies any obstruction values that come from props placed on top of this road entity.</p>
	 * @return The given obstruction bits combined with those of the topmost obstructing prop.
	 */
	@Override
	protected int applyPropsObstructionBitsAtLocal(int pLocalGridX, int pLocalGridY, int pObstructionBits)
	{
		final int obstructionType;
		if(_props != null)
		{
			int propsObstructionBits = 0;
			boolean unwalkable = false;

			for(int propIndex = _props.length - 1; propIndex >= 0; --propIndex)
			{
				final int propBits = _props[propIndex].getObstructionBitsAt(pLocalGridX, pLocalGridY);
				// Only the topmost prop that obstructs at this cell counts; the props below it are
				// ignored.
				if(propBits != 0) // Once we hit a prop that obstructs in any way, we just use that.
				{
					propsObstructionBits |= propBits;
					if((propBits & 1) == 0) // Lowest bit clear on the prop clears it in the result
					{
						unwalkable = true;
					}
					break;
				}
			}
			
			final int combinedObstructionBits = propsObstructionBits | pObstructionBits;
			// If that prop has bit 0 clear, bit 0 is also cleared from the combined result. For
			// example, prop 0b10 with base 0b01 gives 0b10.
			obstructionType = unwalkable?(combinedObstructionBits & ~1):combinedObstructionBits;
		}
		else
		{
			obstructionType = pObstructionBits; // No change
		}
		
		return obstructionType;
	}

	@Override
	public void setBonusHighlighted(boolean isHighlighted)
	{
		super.setBonusHighlighted(isHighlighted);
		
		if(getVisual() != null)
		{
			getVisual().onHighlightUpdated(isHighlighted);
		}
	}

}
