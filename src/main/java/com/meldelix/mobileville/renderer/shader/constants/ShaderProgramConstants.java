/*
 * Adds the uniform and varying names used by custom shaders to the engine's shader constant
 * interface, so the Java code that binds values and the shader source look them up by the same
 * strings.
 */
package com.meldelix.mobileville.renderer.shader.constants;

public interface ShaderProgramConstants extends org.andengine.opengl.shader.constants.ShaderProgramConstants {
	static final String UNIFORM_TEXTURE_DIRT = "u_texture_dirt";
	static final String UNIFORM_TEXTURESELECT_TEXTURE_DIRT = "u_textureselect_texture_dirt";
	static final String UNIFORM_HEIGHT = "u_height";
	static final String UNIFORM_TINT = "u_tint";
	static final String UNIFORM_SCALE = "u_scale";
	static final String UNIFORM_FLIP_Y = "u_flip_y";
	static final String UNIFORM_FLIP_X = "u_flip_x";
	static final String UNIFORM_TEXTURECOORDINATES_OFFSET = "u_textureCoordinates_offset";
	static final String VARYING_Y_PERCENT = "v_y_percent";
}
