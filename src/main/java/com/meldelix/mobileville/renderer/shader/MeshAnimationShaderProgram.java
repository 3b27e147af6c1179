/*
 * Shader program, held as a lazily created singleton, for animated meshes. The vertex shader
 * blends three position attributes with two mix factors, scales and flips the result, offsets the
 * texture coordinates and passes on a height fraction. The fragment shader draws from texture unit
 * 1, from texture 0, or from texture 0 tinted by a vertical gradient plus a dirt texture. link
 * fixes the attribute locations and publishes the uniform locations in static fields. bind swaps
 * the engine's default attribute arrays for the three position arrays and sets only the matrix and
 * sampler units; unbind reverses this.
 */
package com.meldelix.mobileville.renderer.shader;

import android.opengl.GLES20;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class MeshAnimationShaderProgram extends ShaderProgram
{
	// ===========================================================
	// Constants
	// ===========================================================

	public static final String VERTEXSHADER =
			"uniform mat4 u_modelViewProjectionMatrix;\n" +
			"uniform float u_scale;\n" +
			"uniform float u_flip_x;\n" +
			"uniform float u_flip_y;\n" +
			"uniform vec2 u_textureCoordinates_offset;\n" +
			"uniform float u_position_interpolation_mix_0;\n" +
			"uniform float u_position_interpolation_mix_1;\n" +
			"uniform float u_height;\n" +
			"attribute vec4 a_position_0;\n" +
			"attribute vec4 a_position_1;\n" +
			"attribute vec4 a_position_2;\n" +
			"attribute vec2 a_textureCoordinates;\n" +
			"varying vec2 v_textureCoordinates;\n" +
			"varying float v_y_percent;\n" +
			"void main() {\n" +
			"	vec4 position = vec4(0.0, 0.0, 0.0, 1.0);\n" +
			"	position.xy = mix(a_position_0.xy ,a_position_1.xy ,u_position_interpolation_mix_0);\n" +
			"	position.xy = mix(position.xy ,a_position_2.xy ,u_position_interpolation_mix_1);\n" +
			"	position.xy = u_scale * vec2(u_flip_x * position.x, u_flip_y * position.y);\n" +
			"	v_textureCoordinates = a_textureCoordinates + u_textureCoordinates_offset;\n" +
			"	gl_Position = u_modelViewProjectionMatrix * position;\n" +
			"	v_y_percent = clamp(-position.y / u_height, 0.0, 1.0);\n" +
			"}";

	/**
	 * With u_textureselect_texture_0 false, texture 1 is drawn whatever the dirt flag says. In the
	 * dirt path the gradient is ((p-0.5)*2)^2, which is 0 at mid-height and 1 at the ends; p=0.25
	 * gives 0.25. Adding dirt red*0.6-0.1 and clamping picks how far white moves toward the tint's
	 * rgb. Every path multiplies all four channels by the tint's alpha.
	 */
	public static final String FRAGMENTSHADER =
			"precision mediump float;\n" +
			"uniform sampler2D u_texture_0;\n" +
			"uniform sampler2D u_texture_1;\n" +
			"uniform sampler2D u_texture_dirt;\n" +
			"uniform bool u_textureselect_texture_0;\n" +
			"uniform bool u_textureselect_texture_dirt;\n" +
			"uniform vec4 u_tint;\n" +
			"varying float v_y_percent;\n" +
			"varying vec2 v_textureCoordinates;\n" +
			"void main() {\n" +
			"	if(!u_textureselect_texture_0) {\n" + //Not texture 0:
			"		gl_FragColor = texture2D(u_texture_1, v_textureCoordinates) * u_tint.a;\n" +
			"	} else if(u_textureselect_texture_dirt) {\n" + //Texture 0 - dirt:
			"		vec4 color = texture2D(u_texture_0, v_textureCoordinates);\n" +
			"		float dirtSample = texture2D(u_texture_dirt, v_textureCoordinates * 1.1).r;\n" +
			"		float gradientTmp = (v_y_percent - 0.5) * 2.0;\n" + //[0..1.0] => [-1.0..1.0]
			"		float gradient = gradientTmp * gradientTmp;\n" + //Enhance contrast
			"		float gradientDirt = clamp(gradient + dirtSample * 0.6 - 0.1, 0.0, 1.0);\n" +
			"		vec3 gradientTint = mix(vec3(1.0), u_tint.rgb, gradientDirt);\n" +
			"		color.rgb = color.rgb * gradientTint;\n" +
			"		gl_FragColor = color * u_tint.a;\n" +
			"	} else {\n" + //Texture 0 - no dirt:
			"		gl_FragColor = texture2D(u_texture_0, v_textureCoordinates) * u_tint.a;\n" +
			"	}\n" +
			"}";;
			
	// ===========================================================
	// Fields
	// ===========================================================

	private static MeshAnimationShaderProgram INSTANCE;

	/**
	 * Each stays -1 until link runs, and every link overwrites all of them.
	 */
	public static int sUniformModelViewPositionMatrixLocation = -1;
	public static int sUniformScale = -1;
	public static int sUniformFlipX = -1;
	public static int sUniformFlipY = -1;
	public static int sUniformTextureCoordinatesOffset = -1;
	public static int sUniformTexture0Location = -1;
	public static int sUniformTexture1Location = -1;
	public static int sUniformTextureDirtLocation = -1;
	public static int sUniformTextureSelectTexture0Location = -1;
	public static int sUniformTextureSelectTextureDirtLocation = -1;
	public static int sUniformPositionInterpolationMix0Location = -1;
	public static int sUniformPositionInterpolationMix1Location = -1;
	public static int sUniformHeightLocation = -1;
	public static int sUniformTintLocation = -1;

	// ===========================================================
	// Constructors
	// ===========================================================

	private MeshAnimationShaderProgram() {
		super(VERTEXSHADER, FRAGMENTSHADER);
	}

	public static MeshAnimationShaderProgram getInstance() {
		// The instance is created on first request and the same object is returned afterward.
		if (INSTANCE == null) INSTANCE = new MeshAnimationShaderProgram();		
		return INSTANCE;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException 
	{
		// glBindAttribLocation only takes effect at the next link, so these calls must come before
		// super.link.
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_POSITION_0_LOCATION, "a_position_0");
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_POSITION_1_LOCATION, "a_position_1");
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_POSITION_2_LOCATION, "a_position_2");
		GLES20.glBindAttribLocation(this.mProgramID, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, "a_textureCoordinates");

		super.link(pGLState);
		
		// Uniform locations exist only after linking, so they are queried after super.link.
		sUniformModelViewPositionMatrixLocation = getUniformLocationOptional("u_modelViewProjectionMatrix");
		sUniformScale = getUniformLocationOptional("u_scale");
		sUniformFlipX = getUniformLocationOptional("u_flip_x");
		sUniformFlipY = getUniformLocationOptional("u_flip_y");
		sUniformTextureCoordinatesOffset = getUniformLocationOptional("u_textureCoordinates_offset");
		sUniformTexture0Location = getUniformLocationOptional("u_texture_0");
		sUniformTexture1Location = getUniformLocationOptional("u_texture_1");
		sUniformTextureDirtLocation = getUniformLocationOptional("u_texture_dirt");
		sUniformTextureSelectTexture0Location = getUniformLocationOptional("u_textureselect_texture_0");
		sUniformTextureSelectTextureDirtLocation = getUniformLocationOptional("u_textureselect_texture_dirt");
		sUniformPositionInterpolationMix0Location = getUniformLocationOptional("u_position_interpolation_mix_0");
		sUniformPositionInterpolationMix1Location = getUniformLocationOptional("u_position_interpolation_mix_1");
		sUniformHeightLocation = getUniformLocationOptional("u_height");
		sUniformTintLocation = getUniformLocationOptional("u_tint");
	}

	@Override
	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) 
	{
		// This shader has no color or single-position attribute, so those arrays are disabled and
		// the three blend arrays enabled.
		GLES20.glDisableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION);
		GLES20.glDisableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION);
		GLES20.glEnableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_0_LOCATION);
		GLES20.glEnableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_1_LOCATION);
		GLES20.glEnableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_2_LOCATION);
		
		super.bind(pGLState, pVertexBufferObjectAttributes);
		
		// glUniform calls apply to the program in use, so they follow super.bind. Scale, flips,
		// mixes, height, tint and the selectors are not set here.
		GLES20.glUniformMatrix4fv(sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
		
		// The sampler uniforms hold texture unit indices, so the textures must be bound to units
		// 0, 1 and 2 respectively.
		GLES20.glUniform1i(sUniformTexture0Location, 0);
		GLES20.glUniform1i(sUniformTexture1Location, 1);
		GLES20.glUniform1i(sUniformTextureDirtLocation, 2);
	}

	@Override
	public void unbind(final GLState pGLState) 
	{
		// Restores the attribute array state that bind changed before delegating to the base
		// unbind.
		GLES20.glEnableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION);
		GLES20.glEnableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION);
		GLES20.glDisableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_0_LOCATION);
		GLES20.glDisableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_1_LOCATION);
		GLES20.glDisableVertexAttribArray(ShaderProgramConstants.ATTRIBUTE_POSITION_2_LOCATION);
		
		super.unbind(pGLState);
	}
}
