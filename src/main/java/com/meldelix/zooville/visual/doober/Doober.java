/*
 * Carries a reward's type, amount and grid position for its doober visual, plus a one-shot flag
 * that marks whether the reward has been granted.
 */
package com.meldelix.zooville.visual.doober;

import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;

import java.util.concurrent.atomic.AtomicBoolean;

public class Doober extends VisualData
{
	public final AtomicBoolean _granted = new AtomicBoolean(false);
	public final RewardType _rewardType;
	public final int _amount;
	
	public Doober(RewardType rewardType, int amount, int pGridX, int pGridY)
	{
		setGridPosition(pGridX, pGridY);
		_rewardType = rewardType;
		_amount = amount;
	}
	
	/**
	 * Returns false on the first call and true on every later call.
	 */
	public boolean alreadyGrandReward()
	{
		return _granted.getAndSet(true);
	}
}
