/*
 * A single program instance whose fragment colour is the product of vertex colour, tint and texel.
 * link fixes the attribute locations before linking and stores the uniform locations in static
 * fields afterwards. bind then sets the matrix, sampler unit 0 and the current tint on every call.
 * Because the tint and the locations are static, every user of the program shares them.
 */
package com.meldelix.mobileville.renderer.shader;

import android.opengl.GLES20;

import com.meldelix.mobileville.renderer.shader.constants.ShaderProgramConstants;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * The engine's position/colour/texture-coordinates program with a tint colour (u_tint)
 * multiplied into the texel and vertex colour.
 */
public class PositionColorTextureCoordinatesColorTintShaderProgram extends ShaderProgram {
	private static final String UNIFORM_MVP = "u_modelViewProjectionMatrix";
	private static final String UNIFORM_TEXTURE_0 = "u_texture_0";
	private static final String ATTRIBUTE_COLOR = "a_color";
	private static final String VARYING_COLOR = "v_color";
	private static final String VARYING_TEXTURECOORDINATES = "v_textureCoordinates";

	/**
	 * Passes vertex colour and texture coordinates through unchanged and transforms the position
	 * by the model-view-projection matrix.
	 */
	public static final String VERTEXSHADER =
			"uniform mat4 " + UNIFORM_MVP + ";\n" +
			"attribute vec4 " + ShaderProgramConstants.ATTRIBUTE_POSITION + ";\n" +
			"attribute vec4 " + ATTRIBUTE_COLOR + ";\n" +
			"attribute vec2 " + ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES + ";\n" +
			"varying vec4 " + VARYING_COLOR + ";\n" +
			"varying vec2 " + VARYING_TEXTURECOORDINATES + ";\n" +
			"void main() {\n" +
			"	" + VARYING_COLOR + " = " + ATTRIBUTE_COLOR + ";\n" +
			"	" + VARYING_TEXTURECOORDINATES + " = " + ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES + ";\n" +
			"	gl_Position = " + UNIFORM_MVP + " * " + ShaderProgramConstants.ATTRIBUTE_POSITION + ";\n" +
			"}";

	/**
	 * Example: white vertex colour, tint (1, 0.5, 0.5, 1) and a white texel give (1, 0.5, 0.5, 1).
	 */
	public static final String FRAGMENTSHADER =
			"precision lowp float;\n" +
			"uniform sampler2D " + UNIFORM_TEXTURE_0 + ";\n" +
			"uniform vec4 " + ShaderProgramConstants.UNIFORM_TINT + ";\n" +
			"varying lowp vec4 " + VARYING_COLOR + ";\n" +
			"varying mediump vec2 " + VARYING_TEXTURECOORDINATES + ";\n" +
			"void main() {\n" +
			"	gl_FragColor = " + VARYING_COLOR + " * " + ShaderProgramConstants.UNIFORM_TINT + " * texture2D(" + UNIFORM_TEXTURE_0 + ", " + VARYING_TEXTURECOORDINATES + ");\n" +
			"}";

	/**
	 * Created on the first getInstance call.
	 */
	private static PositionColorTextureCoordinatesColorTintShaderProgram INSTANCE;

	/** -1 until linked; glUniform with -1 does nothing. */
	public static int sUniformModelViewPositionMatrixLocation = -1;
	public static int sUniformTexture0Location = -1;
	public static int sUniformTintLocation = -1;

	/** Tint uploaded on each bind, RGBA; white leaves the colours as they are. */
	private static final float[] sTint = {1, 1, 1, 1};

	private PositionColorTextureCoordinatesColorTintShaderProgram() {
		super(VERTEXSHADER, FRAGMENTSHADER);
	}

	public static PositionColorTextureCoordinatesColorTintShaderProgram getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PositionColorTextureCoordinatesColorTintShaderProgram();
		}
		return INSTANCE;
	}

	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		// Attribute bindings take effect only at the next link, so they must come before
		// super.link.
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION, ShaderProgramConstants.ATTRIBUTE_POSITION);
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION, ATTRIBUTE_COLOR);
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES);

		super.link(pGLState);

		// The locations can only be looked up after linking.
		sUniformModelViewPositionMatrixLocation = this.getUniformLocationOptional(UNIFORM_MVP);
		sUniformTexture0Location = this.getUniformLocationOptional(UNIFORM_TEXTURE_0);
		sUniformTintLocation = this.getUniformLocationOptional(ShaderProgramConstants.UNIFORM_TINT);
	}

	public static void setTint(float pRed, float pGreen, float pBlue, float pAlpha) {
		sTint[0] = pRed;
		sTint[1] = pGreen;
		sTint[2] = pBlue;
		sTint[3] = pAlpha;
	}

	public static float[] getTint() {
		// Returns a copy, so the stored tint changes only through setTint.
		return sTint.clone();
	}

	@Override
	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		// super.bind comes first so this program is current when the uniforms are written, because
		// glUniform calls act on the program in use.
		super.bind(pGLState, pVertexBufferObjectAttributes);

		GLES20.glUniformMatrix4fv(sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
		// The sampler reads texture unit 0.
		GLES20.glUniform1i(sUniformTexture0Location, 0);
		// Reads the tint at bind time, so a setTint call applies from the next bind onwards.
		GLES20.glUniform4f(sUniformTintLocation, sTint[0], sTint[1], sTint[2], sTint[3]);
	}
}
