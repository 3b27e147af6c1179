// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked shader error.
package org.andengine.opengl.shader.exception;

public class ShaderProgramException extends org.andengine.util.exception.AndEngineRuntimeException {
	private static final long serialVersionUID = 1L;

	public ShaderProgramException() {
		super();
	}

	public ShaderProgramException(final String pMessage) {
		super(pMessage);
	}
}
