/*
 * Holds a habitat's contextual sign state and decides whether the sign shows. update reads the
 * linked habitat, picks UPGRADE, ADD_MATE or IDLE, and hides the sign unless UPGRADE or ADD_MATE
 * was chosen, then tells the visual to refresh its tile. The visual polls the sparkle flag on its
 * own frame updates.
 */
package com.meldelix.zooville.visual.contextualsign;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.zooville.entity.ZooHabitatEntity;

public class ContextualSign extends VisualData
{
	
	public static enum HabitatContextualState
	{
		IDLE,
		ADD_MATE,
		UPGRADE,
	}

	private static final int GRID_X = 12;
	private static final int GRID_Y = 9;
	
	/**
	 * Public so ContextualSignVisual can read it when picking a tile frame.
	 */
	public HabitatContextualState _state = HabitatContextualState.IDLE;
	private ZooHabitatEntity _habitat;
	private boolean _isDetailMode = true;
	private boolean _sparkling = false;

	public ContextualSign()
	{
		this.setTouchable(true);
		this.setGridPosition(GRID_X, GRID_Y);
	}

	@Override
	public ContextualSignVisual getVisual()
	{
		return (ContextualSignVisual)super.getVisual();
	}

	public ZooHabitatEntity getZooHabitatEntity()
	{
		return this._habitat;
	}

	public void setZooHabitatEntity(ZooHabitatEntity habitat)
	{
		this._habitat = habitat;
	}
	
	public void setDetailMode(boolean pDetailMode)
	{
		_isDetailMode = pDetailMode;
		update();
	}
	
	public void update()
	{
		ZooHabitatEntity zooHabitat = this.getZooHabitatEntity();
		if(zooHabitat != null)
		{
			boolean showVisual = false;
			ContextualSignVisual visual = this.getVisual();
			if(visual != null)
			{
				// Outside detail mode, or while the collection sign is collectable, showVisual
				// stays false, so the sign is hidden and _state keeps its last value. Upgrading
				// takes priority over finding a mate.
				if(_isDetailMode)
				{
					if (!zooHabitat.getCollectionSign().isCollectable())
					{
						if (zooHabitat.canUpgrade())
						{
							showVisual = true;
							_state = HabitatContextualState.UPGRADE;
						}
						else if (zooHabitat.canFindMate())
						{
							showVisual = true;
							_state = HabitatContextualState.ADD_MATE;
						}
						else
						{
							_state = HabitatContextualState.IDLE;
						}
					}
				}
				
				this.setGone(!showVisual);
				visual.update();
			}
		}
	}
	
	public void showSparkles(boolean makeSparkle)
	{
		_sparkling = makeSparkle;
	}
	
	public boolean isSparkling()
	{
		return _sparkling;
	}
}
