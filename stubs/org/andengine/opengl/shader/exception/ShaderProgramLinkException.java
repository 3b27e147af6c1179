// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked shader link error.
package org.andengine.opengl.shader.exception;

public class ShaderProgramLinkException extends ShaderProgramException {
	private static final long serialVersionUID = 1L;

	public ShaderProgramLinkException() {
		super();
	}

	public ShaderProgramLinkException(final String pMessage) {
		super(pMessage);
	}
}
