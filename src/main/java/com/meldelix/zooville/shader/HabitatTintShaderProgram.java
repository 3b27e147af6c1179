/*
 * A variant of the habitat program that changes only the fragment shader's colour formula,
 * averaging the tint uniform's colour with the tinted habitat colour; alpha is computed as in the
 * parent and the vertex shader is the same. It inherits link, bind and unbind, so it binds
 * attributes 6 and 7 and writes the parent's static uniform-location fields. It keeps its own
 * lazily created instance.
 */
package com.meldelix.zooville.shader;

import org.andengine.opengl.shader.exception.ShaderProgramException;

public class HabitatTintShaderProgram extends HabitatShaderProgram {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String VERTEXSHADER_DEFAULT =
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
	 * Example: with u_habitat_alpha rgb (1, 0.5, 0.5) and a habitat sample of (0.4, 0.6, 1.0), the
	 * product is (0.4, 0.3, 0.5) and mix at 0.5 gives (0.7, 0.4, 0.5).
	 */
	private static final String FRAGMENTSHADER_DEFAULT =
			"precision mediump float;\n" +

			"uniform sampler2D " + UNIFORM_TEXTURE_HABITAT + ";\n" +
			"uniform sampler2D " + UNIFORM_TEXTURE_HABITAT_ALPHAMASK + ";\n" +

			"uniform vec4 " + UNIFORM_HABITAT_ALPHA + ";\n" +

			"varying vec2 " + VARYING_TEXTURECOORDINATES_HABITAT + ";\n" +
			"varying vec2 " + VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ";\n" +

			"void main() {\n" +
				"\t" + "vec4 habitatSample = texture2D(" + UNIFORM_TEXTURE_HABITAT + ", " + VARYING_TEXTURECOORDINATES_HABITAT + ");\n" +
				"\t" + "vec4 habitatAlphaMaskSample = texture2D(" + UNIFORM_TEXTURE_HABITAT_ALPHAMASK + ", " + VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK + ");\n" +

				"\t" + "gl_FragColor" + " = vec4(mix(" + UNIFORM_HABITAT_ALPHA + ".rgb, " + UNIFORM_HABITAT_ALPHA + ".rgb * habitatSample.rgb, 0.5)," + UNIFORM_HABITAT_ALPHA + ".a * habitatAlphaMaskSample.r);\n" +
			"}";

	// ===========================================================
	// Fields
	// ===========================================================

	private static HabitatTintShaderProgram INSTANCE;

	// ===========================================================
	// Constructors
	// ===========================================================

	private HabitatTintShaderProgram() throws ShaderProgramException {
		// The parent's no-argument constructor is private, so the protected String one is used;
		// the qualified names select this class's private constants, which hide the parent's
		// fields of the same name.
		super(HabitatTintShaderProgram.VERTEXSHADER_DEFAULT, HabitatTintShaderProgram.FRAGMENTSHADER_DEFAULT);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static HabitatTintShaderProgram getInstance() {
		// This static method hides the parent's getInstance rather than overriding it, and
		// INSTANCE is a separate field, so the two getInstance methods return two distinct
		// programs.
		if (HabitatTintShaderProgram.INSTANCE == null) {
			HabitatTintShaderProgram.INSTANCE = new HabitatTintShaderProgram();
		}
		return HabitatTintShaderProgram.INSTANCE;
	}

}
