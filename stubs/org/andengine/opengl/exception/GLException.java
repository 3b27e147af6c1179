// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked GL error.
package org.andengine.opengl.exception;

public class GLException extends org.andengine.util.exception.AndEngineRuntimeException {
	private static final long serialVersionUID = 1L;

	public GLException() {
		super();
	}

	public GLException(final String pMessage) {
		super(pMessage);
	}
}
