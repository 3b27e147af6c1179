// Stand-in for the AndEngine 2D engine (org.andengine.*): textured geometry tinted by one colour uniform.
// Singleton; link() keeps the standard uniform locations in static fields.
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;

public class PositionTextureCoordinatesUniformColorShaderProgram extends ShaderProgram {
	private static PositionTextureCoordinatesUniformColorShaderProgram INSTANCE;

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
			+ "uniform vec4 " + UNIFORM_COLOR + ";\n"
			+ "uniform sampler2D " + UNIFORM_TEXTURE_0 + ";\n"
			+ "varying mediump vec2 " + VARYING_TEXTURECOORDINATES + ";\n"
			+ "void main() {\n"
			+ "\tgl_FragColor = " + UNIFORM_COLOR + " * texture2D(" + UNIFORM_TEXTURE_0 + ", " + VARYING_TEXTURECOORDINATES + ");\n"
			+ "}";

	public static int sUniformModelViewPositionMatrixLocation = ShaderProgramConstants.LOCATION_INVALID;
	public static int sUniformTexture0Location = ShaderProgramConstants.LOCATION_INVALID;
	public static int sUniformColorLocation = ShaderProgramConstants.LOCATION_INVALID;

	protected PositionTextureCoordinatesUniformColorShaderProgram() {
		super(PositionTextureCoordinatesUniformColorShaderProgram.VERTEXSHADER, PositionTextureCoordinatesUniformColorShaderProgram.FRAGMENTSHADER);
	}

	public static PositionTextureCoordinatesUniformColorShaderProgram getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new PositionTextureCoordinatesUniformColorShaderProgram();
		}
		return INSTANCE;
	}

	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		super.link(pGLState);
		// Only the locations are stored here, while AndEngine's bind also uploads the
		// model-view-projection matrix and sets the sampler to texture unit 0.
		PositionTextureCoordinatesUniformColorShaderProgram.sUniformModelViewPositionMatrixLocation = this.getUniformLocation(UNIFORM_MODELVIEWPROJECTIONMATRIX);
		PositionTextureCoordinatesUniformColorShaderProgram.sUniformTexture0Location = this.getUniformLocation(UNIFORM_TEXTURE_0);
		PositionTextureCoordinatesUniformColorShaderProgram.sUniformColorLocation = this.getUniformLocation(UNIFORM_COLOR);
	}
}
