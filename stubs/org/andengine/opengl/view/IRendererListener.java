// Stand-in for the AndEngine 2D engine (org.andengine.opengl.view.*): told when the render surface exists
// and when its size is known or changes.
package org.andengine.opengl.view;

import org.andengine.opengl.util.GLState;

public interface IRendererListener {
	public void onSurfaceCreated(final GLState pGLState);
	public void onSurfaceChanged(final GLState pGLState, final int pWidth, final int pHeight);
}
