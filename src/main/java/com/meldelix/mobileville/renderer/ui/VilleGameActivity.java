/*
 * Declares the callbacks a concrete game activity must supply for expansion unlocks, entity moves
 * and bonus indicators, and narrows getController to return a VilleController.
 */
package com.meldelix.mobileville.renderer.ui;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public abstract class VilleGameActivity extends LayoutGameActivity {

	public abstract void onExpansionUnlocked();

	public abstract void onEntityMoved(final VisualData pVisualData);

	@Override
	public abstract VilleController getController();

	public abstract void createBonusIndicator(BaseEntity pBase);
}
