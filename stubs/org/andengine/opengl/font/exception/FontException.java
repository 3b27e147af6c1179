// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked font error.
package org.andengine.opengl.font.exception;

public class FontException extends org.andengine.util.exception.AndEngineRuntimeException {
	private static final long serialVersionUID = 1L;

	public FontException() {
		super();
	}

	public FontException(final String pMessage) {
		super(pMessage);
	}
}
