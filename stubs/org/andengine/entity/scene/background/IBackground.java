// Stand-in for the AndEngine 2D engine (org.andengine.*): what a scene draws behind its children.
package org.andengine.entity.scene.background;

import org.andengine.engine.handler.IDrawHandler;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.util.color.Color;

public interface IBackground extends IDrawHandler, IUpdateHandler {
	public void setColor(final float pRed, final float pGreen, final float pBlue);

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha);

	public void setColor(final Color pColor);

	public Color getColor();

	public boolean isColorEnabled();

	public void setColorEnabled(final boolean pColorEnabled);
}
