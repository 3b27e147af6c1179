// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked frame buffer error.
package org.andengine.opengl.exception;

public class GLFrameBufferException extends GLException {
	private static final long serialVersionUID = 1L;

	public GLFrameBufferException() {
		super();
	}

	public GLFrameBufferException(final String pMessage) {
		super(pMessage);
	}
}
