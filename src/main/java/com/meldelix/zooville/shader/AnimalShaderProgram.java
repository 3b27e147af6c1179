/*
 * Renders recolored animals with an AndEngine shader program kept as a single shared instance. It
 * maps each animal texel through a palette texture and can overlay a tiled pattern and a decal.
 * Red picks a position inside a palette cell, green blends three palette colors, blue masks the
 * pattern, and alpha is remapped to opacity. link() binds attribute slots and stores each uniform
 * location in static fields that callers use to set textures, palette coordinates and pattern or
 * decal settings. bind() uploads the projection matrix and disables vertex array 1 until unbind()
 * enables it again.
 */
package com.meldelix.zooville.shader;

import android.opengl.GLES20;

import com.meldelix.zooville.shader.util.constants.ShaderProgramConstants;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.shader.source.CriteriaShaderSource;
import org.andengine.opengl.shader.source.StringShaderSource;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class AnimalShaderProgram extends ShaderProgram implements ShaderProgramConstants{

	/**
	 * Locations are static so drawing code can set uniforms without an instance; each starts at -1
	 * and is overwritten by every link(), so the fields reflect the most recent link.
	 */
	public static int sUniformTextureAnimalLocation = -1;
	public static int sUniformTexturePaletteLocation = -1;
	public static int sUniformTextureDecalLocation = -1;
	public static int sUniformTexturePatternLocation = -1;

	public static int sUniformModelViewPositionMatrixLocation = -1;
	/**
	 * These six palette-coordinate locations have no initializer and read 0 until link() assigns
	 * them.
	 */
	public static int sUniformPrimaryColorPaletteTextureCoordinatesLocation;
	public static int sUniformSecondaryColorPaletteTextureCoordinatesLocation;
	public static int sUniformTertiaryColorPaletteTextureCoordinatesLocation;
	public static int sUniformPrimaryPatternColorPaletteTextureCoordinatesLocation;
	public static int sUniformSecondaryPatternColorPaletteTextureCoordinatesLocation;
	public static int sUniformTertiaryPatternColorPaletteTextureCoordinatesLocation;
	public static int sUniformPatternChannelLocation = -1;
	public static int sUniformPatternScaleLocation = -1;
	public static int sUniformPatternAlphaLocation = -1;
	public static int sUniformDecalChannelLocation = -1;
	public static int sUniformDecalScaleLocation = -1;
	public static int sUniformDecalAlphaLocation = -1;
	public static int sUniformDecalOffsetLocation = -1;

	/**
	 * Holds the lazily created shared program returned by getInstance().
	 */
	private static AnimalShaderProgram INSTANCE;

	/**
	 * Passes texture coordinates through unchanged and transforms each vertex by the matrix that
	 * bind() uploads.
	 */
	private static final String VERTEXSHADER =
            "uniform mat4 u_modelViewProjectionMatrix;\n"
			+ "attribute vec4 a_position;\n"
			+ "attribute vec2 a_textureCoordinates;\n"
			+ "varying vec2 v_textureCoordinates;\n"

			+ "void main() {\n"
			+ "\tv_textureCoordinates = a_textureCoordinates;\n"
			+ "\tgl_Position = u_modelViewProjectionMatrix * a_position;\n"
			+ "}";

    //@formatter:off
	private static final String FRAGMENTSHADER_COMMON_START =
            "precision mediump float;\n"
			+ "const float PALETTE_WIDTH = " + Float.toString(255.0f) + ";\n"
			+ "const float COLORS_PER_ROW = " + Float.toString(16.0f) + ";\n"
			+ "const float WIDTH_PER_COLOR = " + Float.toString(0.0625f) + ";\n"
			+ "const float COLOR_WIDTH = " + Float.toString(16.0f) + ";\n"
			+ "const float COLOR_MARGIN = " + Float.toString(0.125f) + ";\n"
			+ "const float COLOR_OFFSET = " + Float.toString(0.00390625f) + ";\n"

			+ "uniform sampler2D u_texture_animal;\n"
			+ "uniform sampler2D u_texture_pattern;\n"
			+ "uniform sampler2D u_texture_palette;\n"
			+ "uniform sampler2D u_texture_decal;\n"

			+ "uniform vec2 u_color_1_textureCoordinates;\n"
			+ "uniform vec2 u_color_2_textureCoordinates;\n"
			+ "uniform vec2 u_color_3_textureCoordinates;\n"
			+ "uniform vec2 u_patternColor_1_textureCoordinates;\n"
			+ "uniform vec2 u_patternColor_2_textureCoordinates;\n"
			+ "uniform vec2 u_patternColor_3_textureCoordinates;\n"

			+ "uniform int u_pattern_channel;\n"
			+ "uniform float u_pattern_scale;\n"
			+ "uniform float u_pattern_alpha;\n"

			+ "uniform int u_decal_channel;\n"
			+ "uniform float u_decal_alpha;\n"
			+ "uniform float u_decal_scale;\n"
			+ "uniform vec2 u_decal_offset;\n"

			+ "varying vec2 v_textureCoordinates;\n"

			+ "void main() {\n"
			// separate color from transparency
			+ "\tvec4 animalSample = texture2D(u_texture_animal, v_textureCoordinates);\n"
			+ "\tvec4 adjusted;\n"
			+ "\tadjusted.a = (clamp(animalSample.a, 0.5, 1.0) - 0.5) * 2.0;\n"
			+ "\tadjusted.rgb = vec3(animalSample.rgb / animalSample.a);\n"

			// palette offset corresponding to the indexed red value
			+ "\tfloat lum = WIDTH_PER_COLOR * (1.0 - COLOR_MARGIN) * adjusted.r + COLOR_OFFSET;\n"

			+ "\tvec3 color1 = texture2D(u_texture_palette, vec2(u_color_1_textureCoordinates.x + lum, u_color_1_textureCoordinates.y)).rgb;\n"
			+ "\tvec3 color2 = texture2D(u_texture_palette, vec2(u_color_2_textureCoordinates.x + lum, u_color_2_textureCoordinates.y)).rgb;\n"
			+ "\tvec3 color3 = texture2D(u_texture_palette, vec2(u_color_3_textureCoordinates.x + lum, u_color_3_textureCoordinates.y)).rgb;\n"

			// palette mixing
			+ "\tfloat lowBound = float(adjusted.g <= 0.5); \n"
			+ "\tfloat highBound = float(adjusted.g >= 0.5); \n"

			+ "\tvec3 colorSelect;\n"
			+ "\tcolorSelect.x = 1.0 - abs(adjusted.g - 0.5) * 2.0;\n"
			+ "\tcolorSelect.y = ((1.0 - adjusted.g) - 0.5) * 2.0 * lowBound;\n"
			+ "\tcolorSelect.z = (adjusted.g - 0.5) * 2.0 * highBound;\n"

			+ "\tvec3 endColor = color1;\n"
			+ "\tendColor = mix(endColor, color2, colorSelect.y);\n"
			+ "\tendColor = mix(endColor, color3, colorSelect.z);\n";

	/**
	 * The default fragment stage starts from the shared code, which un-premultiplies the animal
	 * texel and remaps alpha 0.5..1 to 0..1 (0.75 gives 0.5; below 0.5 is transparent). Red
	 * becomes lum, an offset inside each palette cell from 0.0039 at r=0 to 0.0586 at r=1. Green
	 * blends the base colors: g=0 gives color2, g=0.5 color1, g=1 color3, and g=0.25 lies halfway
	 * from color1 to color2. Blue times u_pattern_alpha masks the pattern, and the decal is
	 * sampled at (uv - offset) / scale, then scaled by red times 1.75.
	 */
	private static final String FRAGMENTSHADER_DEFAULT = FRAGMENTSHADER_COMMON_START
            + "\tfloat patternMask = u_pattern_alpha * adjusted.b;\n"
			+ "\tvec4 pattern = texture2D(u_texture_pattern, v_textureCoordinates / u_pattern_scale) * patternMask;\n"

			//pattern colors
			+ "\tvec3 patternColor1 = texture2D(u_texture_palette, vec2(u_patternColor_1_textureCoordinates.x + lum, u_patternColor_1_textureCoordinates.y)).rgb;\n"
			+ "\tvec3 patternColor2 = texture2D(u_texture_palette, vec2(u_patternColor_2_textureCoordinates.x + lum, u_patternColor_2_textureCoordinates.y)).rgb;\n"
			+ "\tvec3 patternColor3 = texture2D(u_texture_palette, vec2(u_patternColor_3_textureCoordinates.x + lum, u_patternColor_3_textureCoordinates.y)).rgb;\n"

			+ "\tif (u_pattern_channel == -1) {\n"
			+ "\t\tendColor = mix(endColor, patternColor1, pattern.r);\n"
			+ "\t\tendColor = mix(endColor, patternColor2, pattern.g);\n"
			+ "\t\tendColor = mix(endColor, patternColor3, pattern.b);\n"
			+ "\t} else if (u_pattern_channel == 0) {\n"
			+ "\t\tendColor = mix(endColor, patternColor1, pattern.r);\n"
			+ "\t} else if (u_pattern_channel == 1) {\n"
			+ "\t\tendColor = mix(endColor, patternColor1, pattern.g);\n"
			+ "\t} else if (u_pattern_channel == 2) {\n"
			+ "\t\tendColor = mix(endColor, patternColor1, pattern.b);\n"
			+ "\t} else if (u_pattern_channel == 3) {\n"
			+ "\t\tendColor = mix(endColor, patternColor1, pattern.a);\n"
			+ "\t}\n"

			// decals
			+ "\tvec4 decalColor = texture2D(u_texture_decal, (v_textureCoordinates - u_decal_offset) / u_decal_scale) * adjusted.r * 1.75;\n"

			+ "\tif(u_decal_channel == 0) {\n"
			+ "\t\tendColor = mix(endColor, decalColor.rgb, colorSelect.r * decalColor.a * u_decal_alpha);\n"
			+ "\t} else if(u_decal_channel == 1) {\n"
			+ "\t\tendColor = mix(endColor, decalColor.rgb, colorSelect.g * decalColor.a * u_decal_alpha);\n"
			+ "\t} else if(u_decal_channel == 2) {\n"
			+ "\t\tendColor = mix(endColor, decalColor.rgb, colorSelect.b * decalColor.a * u_decal_alpha);\n"
			+ "\t} else if(u_decal_channel == 3) {\n"
			+ "\t\tendColor = mix(endColor, decalColor.rgb, adjusted.b * decalColor.a * u_decal_alpha);\n"
			+ "\t}\n"
			// mix result with transparency
			+ "\tgl_FragColor = vec4(endColor, adjusted.a);\n"
			+ "}\n";

	/**
	 * The reduced variant shares the base coloring and pattern mask, but mixes only patternColor1
	 * by one pattern channel 0..3 and has no decal pass. The default also accepts channel -1,
	 * mixing all three pattern colors by the pattern's r, g and b. It then blends the decal
	 * weighted by colorSelect x, y or z for channels 0..2, or by blue for channel 3. In both
	 * sources any other channel value leaves the color unpatterned.
	 */
	private static final String FRAGMENTSHADER_SAMSUNG_GALAXY_S = FRAGMENTSHADER_COMMON_START
            + "\tfloat patternMask = u_pattern_alpha * adjusted.b;\n"
		+ "\tvec4 pattern = texture2D(u_texture_pattern, v_textureCoordinates / u_pattern_scale) * patternMask;\n"

		//pattern colors
		+ "\tvec3 patternColor1 = texture2D(u_texture_palette, vec2(u_patternColor_1_textureCoordinates.x + lum, u_patternColor_1_textureCoordinates.y)).rgb;\n"

		+ "\tif (u_pattern_channel == 0) {\n"
		+ "\t\tendColor = mix(endColor, patternColor1, pattern.r);\n"
		+ "\t} else if (u_pattern_channel == 1) {\n"
		+ "\t\tendColor = mix(endColor, patternColor1, pattern.g);\n"
		+ "\t} else if (u_pattern_channel == 2) {\n"
		+ "\t\tendColor = mix(endColor, patternColor1, pattern.b);\n"
		+ "\t} else if (u_pattern_channel == 3) {\n"
		+ "\t\tendColor = mix(endColor, patternColor1, pattern.a);\n"
		+ "\t}\n"

		// mix result with transparency
		+ "\tgl_FragColor = vec4(endColor, adjusted.a);\n"
		+ "}\n";
    //@formatter:on

	private AnimalShaderProgram() throws ShaderProgramException {
        // CriteriaShaderSource uses the first entry whose criteria match the device, so the
        // reduced source must come first; the default entry has no criteria and serves as the
        // fallback.
        super(new StringShaderSource(VERTEXSHADER), new CriteriaShaderSource(new CriteriaShaderSource.CriteriaShaderSourceEntry(FRAGMENTSHADER_SAMSUNG_GALAXY_S,
                ShaderProgramConstants.SHADER_SOURCE_CRITERIA_SAMSUNG_GALAXY_S), new CriteriaShaderSource.CriteriaShaderSourceEntry(FRAGMENTSHADER_DEFAULT)));
	}

	/**
	 * Creates the program on the first request and returns that same object on every later call.
	 */
	public static AnimalShaderProgram getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AnimalShaderProgram();
		}
		return INSTANCE;
	}

	@Override
    protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		// Attribute bindings take effect only when the program links, so they must precede
		// super.link. Slots 0 and 3 must match the vertex buffer's layout for position and texture
		// coordinates.
		GLES20.glBindAttribLocation(this.mProgramID, 0, "a_position");
		GLES20.glBindAttribLocation(this.mProgramID, 1, "a_color");
		GLES20.glBindAttribLocation(this.mProgramID, 3, "a_textureCoordinates");

		super.link(pGLState);

		// Locations exist only after super.link. Each is looked up by its exact GLSL name, so
		// renaming a uniform in the shader strings needs the same change here. The optional lookup
		// tolerates names the chosen source lacks, such as the decal uniforms in the reduced
		// variant.
		sUniformModelViewPositionMatrixLocation = this.getUniformLocationOptional("u_modelViewProjectionMatrix");

		sUniformTextureAnimalLocation = this.getUniformLocationOptional("u_texture_animal");
		sUniformTexturePaletteLocation = this.getUniformLocationOptional("u_texture_palette");
		sUniformTexturePatternLocation = this.getUniformLocationOptional("u_texture_pattern");
		sUniformTextureDecalLocation = this.getUniformLocationOptional("u_texture_decal");

		// These coordinates choose the palette cell for each base and pattern color; the shader
		// adds lum to their x before sampling.
		sUniformPrimaryColorPaletteTextureCoordinatesLocation = this.getUniformLocationOptional("u_color_1_textureCoordinates");
		sUniformSecondaryColorPaletteTextureCoordinatesLocation = this.getUniformLocationOptional("u_color_2_textureCoordinates");
		sUniformTertiaryColorPaletteTextureCoordinatesLocation = this.getUniformLocationOptional("u_color_3_textureCoordinates");
		sUniformPrimaryPatternColorPaletteTextureCoordinatesLocation = this.getUniformLocationOptional("u_patternColor_1_textureCoordinates");
		sUniformSecondaryPatternColorPaletteTextureCoordinatesLocation = this.getUniformLocationOptional("u_patternColor_2_textureCoordinates");
		sUniformTertiaryPatternColorPaletteTextureCoordinatesLocation = this.getUniformLocationOptional("u_patternColor_3_textureCoordinates");

		// The pattern scale divides texture coordinates, so a scale of 2 samples half the texture
		// range and draws the pattern twice as large.
		sUniformPatternChannelLocation = this.getUniformLocationOptional("u_pattern_channel");
		sUniformPatternScaleLocation = this.getUniformLocationOptional("u_pattern_scale");
		sUniformPatternAlphaLocation = this.getUniformLocationOptional("u_pattern_alpha");

		// The offset is subtracted before dividing by the scale: with offset (0.25, 0.25) and
		// scale 0.5, the fragment at uv (0.5, 0.5) reads decal coordinate (0.5, 0.5).
		sUniformDecalChannelLocation = this.getUniformLocationOptional("u_decal_channel");
		sUniformDecalScaleLocation = this.getUniformLocationOptional("u_decal_scale");
		sUniformDecalAlphaLocation = this.getUniformLocationOptional("u_decal_alpha");
		sUniformDecalOffsetLocation = this.getUniformLocationOptional("u_decal_offset");
	}

	@Override
    public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		// the color attribute is not used by this shader
		GLES20.glDisableVertexAttribArray(1);

		// The disable happens before the base bind; unbind() re-enables array 1 so programs bound
		// afterwards find it enabled again.
		super.bind(pGLState, pVertexBufferObjectAttributes);
		// The matrix is uploaded on every bind, so drawing uses the projection in effect at bind
		// time, through the location stored by link().
		GLES20.glUniformMatrix4fv(sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
	}

	@Override
    public void unbind(final GLState pGLState) throws ShaderProgramException {
		// This pairs with the disable in bind(), restoring array 1 before the base unbind runs.
		GLES20.glEnableVertexAttribArray(1);

		super.unbind(pGLState);

	}
}
