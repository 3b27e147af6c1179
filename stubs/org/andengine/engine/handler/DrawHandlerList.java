// Stand-in for the AndEngine 2D engine (org.andengine.engine.handler.*): a list of draw handlers drawn together.
package org.andengine.engine.handler;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

public class DrawHandlerList extends ArrayList<IDrawHandler> implements IDrawHandler {
	private static final long serialVersionUID = 1L;

	public DrawHandlerList() { super(); }
	public DrawHandlerList(final int pCapacity) { super(pCapacity); }

	@Override
	public void onDraw(final GLState pGLState, final Camera pCamera) {
		// Handlers run first to last here, whereas AndEngine's DrawHandlerList runs from the last
		// registered to the first.
		for(final IDrawHandler handler : this.toArray(new IDrawHandler[this.size()])) {
			handler.onDraw(pGLState, pCamera);
		}
	}
}
