/*
 * Names and numbers shared between the Java side and the GLSL source of the shader programs:
 * attribute locations, attribute, varying and uniform identifiers, numeric constants and a set of
 * AndEngine shader-source criteria. Shader sources are built by concatenating these strings, and
 * the same strings are used to bind attributes and look up uniforms, so a name changed here
 * changes both sides together. The criteria array combines an Android version check, two substring
 * checks on the GL renderer string and a logical-or of case-insensitive build-model comparisons.
 */
package com.meldelix.zooville.shader.util.constants;

import org.andengine.opengl.shader.source.criteria.AndroidVersionCodeShaderSourceCriteria;
import org.andengine.opengl.shader.source.criteria.BuildModelShaderSourceCriteria;
import org.andengine.opengl.shader.source.criteria.GLRendererShaderSourceCriteria;
import org.andengine.opengl.shader.source.criteria.IShaderSourceCriteria;
import org.andengine.opengl.shader.source.criteria.LogicalOrShaderSourceCriteria;
import org.andengine.util.adt.data.operator.IntOperator;
import org.andengine.util.adt.data.operator.StringOperator;

/**
 * The parent is fully qualified because it has the same simple name as this interface, which an
 * import cannot bring in; implementors see the constants of both interfaces.
 */
public interface ShaderProgramConstants extends com.meldelix.mobileville.renderer.shader.constants.ShaderProgramConstants {

	// ===========================================================
	// Constants
	// ===========================================================

	// Attribute location(s)
	public static final int ATTRIBUTE_TEXTURECOORDINATES_HABITAT_LOCATION = 6;
	/**
	 * These must equal the literals 6 and 7 passed to glBindAttribLocation in
	 * HabitatShaderProgram.link, since bind and unbind toggle the arrays through these constants.
	 */
	public static final int ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK_LOCATION = 7;

	// Attribute(s)
	public static final String ATTRIBUTE_TEXTURECOORDINATES_HABITAT = "a_textureCoordinates_habitat";
	/**
	 * Each name is spliced into both vertex shader sources and passed to glBindAttribLocation, so
	 * the GLSL declaration and the binding agree.
	 */
	public static final String ATTRIBUTE_TEXTURECOORDINATES_HABITAT_ALPHAMASK = "a_textureCoordinates_alphaMask";

	// Varying(s)
	public static final String VARYING_TEXTURECOORDINATES_HABITAT = "v_textureCoordinates_habitat";
	/**
	 * Declared in both the vertex and fragment shaders; linking pairs a vertex output with a
	 * fragment input by this name.
	 */
	public static final String VARYING_TEXTURECOORDINATES_HABITAT_ALPHAMASK = "v_textureCoordinates_alphaMask";

	// Uniform(s)
	public static final String UNIFORM_TEXTURE_ANIMAL = "u_texture_animal";
	/**
	 * Interface fields are implicitly public, static and final, so the explicit modifiers change
	 * nothing.
	 */
	public static final String UNIFORM_TEXTURE_DECAL = "u_texture_decal";
	/**
	 * Sampler uniforms whose locations link looks up and bind sets to texture units 0 and 1.
	 */
	public static final String UNIFORM_TEXTURE_HABITAT = "u_habitat";
	public static final String UNIFORM_TEXTURE_HABITAT_ALPHAMASK = "u_habitat_alphaMask";
	public static final String UNIFORM_TEXTURE_PALETTE = "u_texture_palette";
	public static final String UNIFORM_TEXTURE_PATTERN = "u_texture_pattern";

	public static final String UNIFORM_COLOR_1_TEXTURECOORDINATES = "u_color_1_textureCoordinates";
	public static final String UNIFORM_COLOR_2_TEXTURECOORDINATES = "u_color_2_textureCoordinates";
	public static final String UNIFORM_COLOR_3_TEXTURECOORDINATES = "u_color_3_textureCoordinates";

	public static final String UNIFORM_PATTERN_COLOR_1_TEXTURECOORDINATES = "u_patternColor_1_textureCoordinates";
	public static final String UNIFORM_PATTERN_COLOR_2_TEXTURECOORDINATES = "u_patternColor_2_textureCoordinates";
	public static final String UNIFORM_PATTERN_COLOR_3_TEXTURECOORDINATES = "u_patternColor_3_textureCoordinates";

	public static final String UNIFORM_PATTERN_CHANNEL = "u_pattern_channel";
	public static final String UNIFORM_DECAL_CHANNEL = "u_decal_channel";

	public static final String UNIFORM_PATTERN_ALPHA = "u_pattern_alpha";
	public static final String UNIFORM_DECAL_ALPHA = "u_decal_alpha";

	public static final String UNIFORM_PATTERN_SCALE = "u_pattern_scale";
	public static final String UNIFORM_DECAL_SCALE = "u_decal_scale";

	public static final String UNIFORM_DECAL_OFFSET = "u_decal_offset";

	/**
	 * A vec4 in both fragment shaders: rgb scales the habitat colour and a scales the mask's red
	 * channel to give the fragment alpha.
	 */
	public static final String UNIFORM_HABITAT_ALPHA = "u_habitat_alpha";

	// Constant(s)
	public static final float CONSTANT_COLOR_WIDTH = 16f;
	/**
	 * Equals 1/8, a power of two, so the float value is exact.
	 */
	public static final float CONSTANT_COLOR_MARGIN = 0.125f;

	public static final float CONSTANT_PALETTE_WIDTH = 255f;
	/**
	 * Equals 2 to the power of -8, so the float value is exact.
	 */
	public static final float CONSTANT_COLOR_OFFSET = 0.00390625f;
	public static final float CONSTANT_COLORS_PER_ROW = 16f;
	/**
	 * A compile-time constant expression: 1f / 16f gives exactly 0.0625f, and it follows any
	 * change to CONSTANT_COLORS_PER_ROW.
	 */
	public static final float CONSTANT_WIDTH_PER_COLOR = 1f / CONSTANT_COLORS_PER_ROW;

	public static final int CONSTANT_PATTERNCHANNEL_MULTICOLOR = -1;

	// Matches API level 8 or lower, an "SGX" "540" renderer and one of the listed build models
	public static final IShaderSourceCriteria[] SHADER_SOURCE_CRITERIA_SAMSUNG_GALAXY_S = new IShaderSourceCriteria[]{
			new AndroidVersionCodeShaderSourceCriteria(IntOperator.LESS_OR_EQUAL_THAN, 8),
			new GLRendererShaderSourceCriteria(StringOperator.CONTAINS, "SGX"),
			new GLRendererShaderSourceCriteria(StringOperator.CONTAINS, "540"),
			new LogicalOrShaderSourceCriteria(
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-T959"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-T959V"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-I897"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SPH-D700"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SCH-I405"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SCH-I500"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SCH-I400"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SPH-M820"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SCH-R910"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9000"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-I896"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-I997"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9000M"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-T959D"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9000T"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9000B"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9000L"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SHW-M110S"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SHW-M130L"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SHW-M130K"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SCH-I909"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9008"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-I9088"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SC-02B"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-9000"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-9003"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-P1000"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-P1000R"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-P1000L"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "GT-P1010"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-T849"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SGH-I987"),
					new BuildModelShaderSourceCriteria(StringOperator.EQUALS_IGNORE_CASE, "SPH-P100")
			) };

}
