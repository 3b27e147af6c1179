// Stand-in for the AndEngine 2D engine (org.andengine.*): a plain colour background (kept, not drawn).
package org.andengine.entity.scene.background;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public class Background implements IBackground {
	private Color mColor = new Color(0, 0, 0, 1);
	private boolean mColorEnabled = true;

	public Background() {
	}

	public Background(final float pRed, final float pGreen, final float pBlue) { this.setColor(pRed, pGreen, pBlue); }
	public Background(final Color pColor) { this.setColor(pColor); }
	@Override public void setColor(final float pRed, final float pGreen, final float pBlue) { this.setColor(pRed, pGreen, pBlue, this.mColor.getAlpha()); }

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) { this.mColor = new Color(pRed, pGreen, pBlue, pAlpha); }
	@Override public void setColor(final Color pColor) { this.setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha()); }
	@Override public Color getColor() { return this.mColor; }
	@Override public boolean isColorEnabled() { return this.mColorEnabled; }
	@Override public void setColorEnabled(final boolean pColorEnabled) { this.mColorEnabled = pColorEnabled; }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}

	/**
	 * Draws nothing here; AndEngine's Background clears the screen to its colour on draw when the
	 * colour is enabled.
	 */
	@Override
	public void onDraw(final GLState pGLState, final Camera pCamera) {
	}
}
