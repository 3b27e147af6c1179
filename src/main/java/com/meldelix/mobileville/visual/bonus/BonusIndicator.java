/*
 * Holds the pending extra and bonus amounts for a bonus indicator, plus a dirty flag; it starts
 * marked gone.
 */
package com.meldelix.mobileville.visual.bonus;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public class BonusIndicator extends VisualData {

    protected int _bonusAomount;
    protected int _extraAomount;
    protected boolean _asPercentage;

    protected boolean _drity;

    public BonusIndicator() {
        setGone(true);
    }

    public boolean isDirty() {
        return _drity;
    }

    /**
     * Stores the amounts and raises the dirty flag, which BonusIndicatorVisual.updateBonuses
     * clears when it redraws.
     */
    public void setBonuses(final int extraAmount, final int bonusAmount, final boolean asPercentage){
        _extraAomount = extraAmount;
        _bonusAomount = bonusAmount;
        _asPercentage = asPercentage;
        _drity = true;
    }
}
