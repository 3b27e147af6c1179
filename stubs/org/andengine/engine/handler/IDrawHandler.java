// Stand-in for the AndEngine 2D engine (org.andengine.engine.handler.*): something called once per drawn frame.
package org.andengine.engine.handler;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

public interface IDrawHandler {
	public void onDraw(final GLState pGLState, final Camera pCamera);
}
