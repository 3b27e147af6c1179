// Stand-in for the AndEngine 2D engine (org.andengine.*): the default program of untextured shapes (position, colour).
// Singleton; link() keeps the standard uniform locations in static fields.
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;

public class PositionColorShaderProgram extends ShaderProgram {
	private static PositionColorShaderProgram INSTANCE;

	public static final String VERTEXSHADER =
			"uniform mat4 " + UNIFORM_MODELVIEWPROJECTIONMATRIX + ";\n"
			+ "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
			+ "attribute vec4 " + ATTRIBUTE_COLOR + ";\n"
			+ "varying vec4 " + VARYING_COLOR + ";\n"
			+ "void main() {\n"
			+ "\t" + VARYING_COLOR + " = " + ATTRIBUTE_COLOR + ";\n"
			+ "\tgl_Position = " + UNIFORM_MODELVIEWPROJECTIONMATRIX + " * " + ATTRIBUTE_POSITION + ";\n"
			+ "}";

	public static final String FRAGMENTSHADER =
			"precision lowp float;\n"
			+ "varying vec4 " + VARYING_COLOR + ";\n"
			+ "void main() {\n"
			+ "\tgl_FragColor = " + VARYING_COLOR + ";\n"
			+ "}";

	public static int sUniformModelViewPositionMatrixLocation = ShaderProgramConstants.LOCATION_INVALID;

	protected PositionColorShaderProgram() {
		super(PositionColorShaderProgram.VERTEXSHADER, PositionColorShaderProgram.FRAGMENTSHADER);
	}

	public static PositionColorShaderProgram getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new PositionColorShaderProgram();
		}
		return INSTANCE;
	}

	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		super.link(pGLState);
		// Only the location is stored here, while AndEngine's link first binds the position and
		// colour attribute locations, and its bind uploads the model-view-projection matrix to
		// this uniform.
		PositionColorShaderProgram.sUniformModelViewPositionMatrixLocation = this.getUniformLocation(UNIFORM_MODELVIEWPROJECTIONMATRIX);
	}
}
