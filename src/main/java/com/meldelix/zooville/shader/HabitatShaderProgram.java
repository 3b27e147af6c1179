/*
 * Builds and drives an AndEngine shader program that draws a habitat texture through a second
 * alpha-mask texture. The vertex shader transforms a_position by the model-view-projection matrix
 * and passes two separate texture-coordinate attributes to the fragment shader. The fragment
 * shader tints the habitat colour by a vec4 uniform and takes alpha from that uniform's alpha
 * times the mask's red channel. link fixes attribute locations before linking and stores uniform
 * locations in static fields afterwards. bind swaps the enabled vertex attribute arrays and
 * uploads the matrix and sampler units, and unbind swaps the arrays back.
 */
package com.meldelix.zooville.shader;

import android.opengl.GLES20;

import com.meldelix.zooville.shader.util.constants.ShaderProgramConstants;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.shader.source.IShaderSource;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * Implementing ShaderProgramConstants lets the attribute, varying and uniform names and the
 * locations 6 and 7 be used here without qualification.
 */
public class HabitatShaderProgram extends ShaderProgram implements ShaderProgramConstants {

	// ===========================================================
	// Constants
	// ===========================================================

	public static int sUniformModelViewPositionMatrixLocation = -1;
	/**
	 * All four location fields start at -1, a location that OpenGL ES 2.0 glUniform calls silently
	 * ignore, and link overwrites them; being static, they are shared with
	 * HabitatTintShaderProgram, whose inherited link writes them too.
	 */
	public static int sUniformTextureHabitatLocation = -1;
	public static int sUniformTextureHabitatAlphaMaskLocation = -1;
	public static int sUniformHabitatAlphaLocation = -1;

	/**
	 * The position and matrix identifiers are written as literals here and again in link, so
	 * renaming one means changing both places.
	 */
	protected static final String VERTEXSHADER_DEFAULT =
			"uniform mat4 " + "u_modelViewProjectionMatrix" + ";\n" +
			"attribute vec4 " + "a_position" + ";\n" +

			"attribute vec2 " + ATTRIBUTE_TEXTURECOORDINATES_HABITAT + ";\n" +
			"attribute vec2 " + ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ";\n" +

			"varying vec2 " + VARYING_TEXTURECOORDINATES_HABITAT + ";\n" +
			"varying vec2 " + VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ";\n" +

			"void main() {\n" +
				"\t" + VARYING_TEXTURECOORDINATES_HABITAT + " = "+ ATTRIBUTE_TEXTURECOORDINATES_HABITAT +";\n" +
				"\t" + VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK + " = " + ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ";\n" +
				"\t" + "gl_Position = " + "u_modelViewProjectionMatrix" + " * " + "a_position" + ";\n" +
			"}";

	/**
	 * Example: with u_habitat_alpha (1, 0.5, 0.5, 0.8), a habitat sample rgb of (0.4, 0.6, 1.0)
	 * and a mask red of 0.5, the fragment is (0.4, 0.3, 0.5, 0.4); the mask's green, blue and
	 * alpha are ignored.
	 */
	protected static final String FRAGMENTSHADER_DEFAULT =
			"precision mediump float;\n" +

			"uniform sampler2D " + UNIFORM_TEXTURE_HABITAT + ";\n" +
			"uniform sampler2D " + UNIFORM_TEXTURE_HABITAT_ALPHAMASK + ";\n" +

			"uniform vec4 " + UNIFORM_HABITAT_ALPHA + ";\n" +

			"varying vec2 " + VARYING_TEXTURECOORDINATES_HABITAT + ";\n" +
			"varying vec2 " + VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ";\n" +

			"void main() {\n" +
				"\t" + "vec4 habitatSample = texture2D(" + UNIFORM_TEXTURE_HABITAT + ", " + VARYING_TEXTURECOORDINATES_HABITAT + ");\n" +
				"\t" + "vec4 habitatAlphaMaskSample = texture2D(" + UNIFORM_TEXTURE_HABITAT_ALPHAMASK + ", " + VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ");\n" +

				"\t" + "gl_FragColor" + " = vec4(" + UNIFORM_HABITAT_ALPHA + ".rgb * habitatSample.rgb, " + UNIFORM_HABITAT_ALPHA + ".a * habitatAlphaMaskSample.r);\n" +
			"}";

	// ===========================================================
	// Fields
	// ===========================================================

	private static HabitatShaderProgram INSTANCE;

	// ===========================================================
	// Constructors
	// ===========================================================

	private HabitatShaderProgram() throws ShaderProgramException {
		// Private, so only getInstance builds the default program; subclasses pass their own
		// source through the protected constructors below.
		super(HabitatShaderProgram.VERTEXSHADER_DEFAULT, HabitatShaderProgram.FRAGMENTSHADER_DEFAULT);
	}

	/**
	 * Subclasses may give source as Strings or as IShaderSource; HabitatTintShaderProgram uses the
	 * String form.
	 */
	protected HabitatShaderProgram(String pVertexShaderSource, String pFragmentShaderSource) {
		super(pVertexShaderSource, pFragmentShaderSource);
	}

	protected HabitatShaderProgram(IShaderSource pVertexShaderSource, IShaderSource pFragmentShaderSource) {
		super(pVertexShaderSource, pFragmentShaderSource);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static HabitatShaderProgram getInstance() {
		// Created on the first call and the same object returned on every later call.
		if (HabitatShaderProgram.INSTANCE == null) {
			HabitatShaderProgram.INSTANCE = new HabitatShaderProgram();
		}
		return HabitatShaderProgram.INSTANCE;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		// Attribute bindings only take effect at the next program link, so they must precede
		// super.link; 6 and 7 equal the location constants that bind and unbind toggle, and the
		// two must stay in step.
		GLES20.glBindAttribLocation(mProgramID, 0, "a_position");
		GLES20.glBindAttribLocation(mProgramID, 6, ATTRIBUTE_TEXTURECOORDINATES_HABITAT);
		GLES20.glBindAttribLocation(mProgramID, 7, ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK);

		super.link(pGLState);

		// Uniform locations only exist once the program is linked, which is why these lookups
		// follow super.link.
		sUniformModelViewPositionMatrixLocation = this.getUniformLocationOptional("u_modelViewProjectionMatrix");
		sUniformTextureHabitatLocation = this.getUniformLocationOptional(UNIFORM_TEXTURE_HABITAT);
		sUniformTextureHabitatAlphaMaskLocation = this.getUniformLocationOptional(UNIFORM_TEXTURE_HABITAT_ALPHAMASK);

		sUniformHabitatAlphaLocation = this.getUniformLocationOptional(UNIFORM_HABITAT_ALPHA);
	}

	/**
	 * Enables the habitat arrays, then lets super.bind make the program current before uploading
	 * uniforms, because glUniform calls act on the program in use.
	 */
	@Override
	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		// Swap the default attribute arrays 1 and 3 for the habitat texture coordinate arrays
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(3);

		// Enabled through the constants, which must match the literals bound in link.
		GLES20.glEnableVertexAttribArray(ATTRIBUTE_TEXTURECOORDINATES_HABITAT_LOCATION);
		GLES20.glEnableVertexAttribArray(ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK_LOCATION);

		super.bind(pGLState, pVertexBufferObjectAttributes);

		// OpenGL ES 2.0 requires transpose to be false; one 4x4 matrix is read from offset 0 of
		// the array GLState returns.
		GLES20.glUniformMatrix4fv(HabitatShaderProgram.sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
		// Samplers hold texture unit indexes: the habitat is read from unit 0 and the mask from
		// unit 1, so the textures have to be bound to those units.
		GLES20.glUniform1i(HabitatShaderProgram.sUniformTextureHabitatLocation, 0);
		GLES20.glUniform1i(HabitatShaderProgram.sUniformTextureHabitatAlphaMaskLocation, 1);
	}

	/**
	 * Undoes the array changes made in bind, re-enabling 1 and 3 and disabling 6 and 7, before
	 * handing over to super.unbind.
	 */
	@Override
	public void unbind(final GLState pGLState) throws ShaderProgramException {
		// Restore the default attribute arrays 1 and 3
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(3);

		GLES20.glDisableVertexAttribArray(ATTRIBUTE_TEXTURECOORDINATES_HABITAT_LOCATION);
		GLES20.glDisableVertexAttribArray(ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK_LOCATION);

		super.unbind(pGLState);
	}

}
