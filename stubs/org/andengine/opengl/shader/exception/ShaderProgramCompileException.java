// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked shader compile error.
package org.andengine.opengl.shader.exception;

public class ShaderProgramCompileException extends ShaderProgramException {
	private static final long serialVersionUID = 1L;

	public ShaderProgramCompileException() {
		super();
	}

	public ShaderProgramCompileException(final String pMessage) {
		super(pMessage);
	}
}
