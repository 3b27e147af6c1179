// Stand-in for the AndEngine 2D engine (org.andengine.*): program of uncoloured textured geometry (position, texture coordinates).
// Singleton; link() keeps the standard uniform locations in static fields.
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;

public class PositionTextureCoordinatesShaderProgram extends ShaderProgram {
	private static PositionTextureCoordinatesShaderProgram INSTANCE;

	public static final String VERTEXSHADER =
			"uniform mat4 " + UNIFORM_MODELVIEWPROJECTIONMATRIX + ";\n"
			+ "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
			+ "attribute vec2 " + ATTRIBUTE_TEXTURECOORDINATES + ";\n"
			+ "varying vec2 " + VARYING_TEXTURECOORDINATES + ";\n"
			+ "void main() {\n"
			+ "\t" + VARYING_TEXTURECOORDINATES + " = " + ATTRIBUTE_TEXTURECOORDINATES + ";\n"
			+ "\tgl_Position = " + UNIFORM_MODELVIEWPROJECTIONMATRIX + " * " + ATTRIBUTE_POSITION + ";\n"
			+ "}";

	public static final String FRAGMENTSHADER =
			"precision lowp float;\n"
			+ "uniform sampler2D " + UNIFORM_TEXTURE_0 + ";\n"
			+ "varying mediump vec2 " + VARYING_TEXTURECOORDINATES + ";\n"
			+ "void main() {\n"
			+ "\tgl_FragColor = texture2D(" + UNIFORM_TEXTURE_0 + ", " + VARYING_TEXTURECOORDINATES + ");\n"
			+ "}";

	public static int sUniformModelViewPositionMatrixLocation = ShaderProgramConstants.LOCATION_INVALID;
	public static int sUniformTexture0Location = ShaderProgramConstants.LOCATION_INVALID;

	protected PositionTextureCoordinatesShaderProgram() {
		super(PositionTextureCoordinatesShaderProgram.VERTEXSHADER, PositionTextureCoordinatesShaderProgram.FRAGMENTSHADER);
	}

	public static PositionTextureCoordinatesShaderProgram getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new PositionTextureCoordinatesShaderProgram();
		}
		return INSTANCE;
	}

	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		super.link(pGLState);
		// Only the locations are stored here, while in AndEngine bind also disables the colour
		// attribute array, uploads the model-view-projection matrix and sets the sampler to
		// texture unit 0.
		PositionTextureCoordinatesShaderProgram.sUniformModelViewPositionMatrixLocation = this.getUniformLocation(UNIFORM_MODELVIEWPROJECTIONMATRIX);
		PositionTextureCoordinatesShaderProgram.sUniformTexture0Location = this.getUniformLocation(UNIFORM_TEXTURE_0);
	}
}
