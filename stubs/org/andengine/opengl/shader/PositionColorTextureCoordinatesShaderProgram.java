// Stand-in for the AndEngine 2D engine (org.andengine.*): the default program of sprites and text (position, colour, texture coordinates).
// Singleton; link() keeps the standard uniform locations in static fields.
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;

public class PositionColorTextureCoordinatesShaderProgram extends ShaderProgram {
	private static PositionColorTextureCoordinatesShaderProgram INSTANCE;

	public static final String VERTEXSHADER =
			"uniform mat4 " + UNIFORM_MODELVIEWPROJECTIONMATRIX + ";\n"
			+ "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
			+ "attribute vec4 " + ATTRIBUTE_COLOR + ";\n"
			+ "attribute vec2 " + ATTRIBUTE_TEXTURECOORDINATES + ";\n"
			+ "varying vec4 " + VARYING_COLOR + ";\n"
			+ "varying vec2 " + VARYING_TEXTURECOORDINATES + ";\n"
			+ "void main() {\n"
			+ "\t" + VARYING_COLOR + " = " + ATTRIBUTE_COLOR + ";\n"
			+ "\t" + VARYING_TEXTURECOORDINATES + " = " + ATTRIBUTE_TEXTURECOORDINATES + ";\n"
			+ "\tgl_Position = " + UNIFORM_MODELVIEWPROJECTIONMATRIX + " * " + ATTRIBUTE_POSITION + ";\n"
			+ "}";

	public static final String FRAGMENTSHADER =
			"precision lowp float;\n"
			+ "uniform sampler2D " + UNIFORM_TEXTURE_0 + ";\n"
			+ "varying lowp vec4 " + VARYING_COLOR + ";\n"
			+ "varying mediump vec2 " + VARYING_TEXTURECOORDINATES + ";\n"
			+ "void main() {\n"
			+ "\tgl_FragColor = " + VARYING_COLOR + " * texture2D(" + UNIFORM_TEXTURE_0 + ", " + VARYING_TEXTURECOORDINATES + ");\n"
			+ "}";

	public static int sUniformModelViewPositionMatrixLocation = ShaderProgramConstants.LOCATION_INVALID;
	public static int sUniformTexture0Location = ShaderProgramConstants.LOCATION_INVALID;

	protected PositionColorTextureCoordinatesShaderProgram() {
		super(PositionColorTextureCoordinatesShaderProgram.VERTEXSHADER, PositionColorTextureCoordinatesShaderProgram.FRAGMENTSHADER);
	}

	public static PositionColorTextureCoordinatesShaderProgram getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new PositionColorTextureCoordinatesShaderProgram();
		}
		return INSTANCE;
	}

	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		super.link(pGLState);
		// Only the locations are stored here, while AndEngine's link first binds the position,
		// colour and texture-coordinate attribute locations, and its bind uploads the
		// model-view-projection matrix and sets this sampler to texture unit 0.
		PositionColorTextureCoordinatesShaderProgram.sUniformModelViewPositionMatrixLocation = this.getUniformLocation(UNIFORM_MODELVIEWPROJECTIONMATRIX);
		PositionColorTextureCoordinatesShaderProgram.sUniformTexture0Location = this.getUniformLocation(UNIFORM_TEXTURE_0);
	}
}
