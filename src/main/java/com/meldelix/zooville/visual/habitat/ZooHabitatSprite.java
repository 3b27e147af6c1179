/*
 * Draws a habitat as a diamond-shaped isometric ground patch: a grid of alpha-mask tiles, each
 * covering four by four grid cells and drawn as two triangles, with a repeating habitat texture
 * blended through an alpha mask texture by the habitat shader. The constructor loads both
 * textures, sizes the tile grid from the entity footprint and the world layout's cell size, then
 * fills one vertex buffer in three passes: tile kinds, then positions with habitat coordinates,
 * then mask coordinates chosen from each tile's kind. Later, updateTextureCoordinates shifts the
 * habitat texture, and setHabitatAlphaMask followed by an update call changes a tile's edge shape.
 * Both only rewrite texture coordinates in the shared buffer and mark it for re-upload. Drawing
 * binds that buffer, both textures and the entity color, and culls against a precomputed bounding
 * box.
 */
package com.meldelix.zooville.visual.habitat;

import android.opengl.GLES20;
import android.util.Log;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.sprite.AssetInputStreamOpener;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.zooville.shader.HabitatShaderProgram;
import com.meldelix.zooville.shader.util.constants.ShaderProgramConstants;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.HighPerformanceVertexBufferObject;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;

public class ZooHabitatSprite extends Shape implements ShaderProgramConstants {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = ZooHabitatSprite.class.getSimpleName();

	/**
	 * Folder prefix used both for the existence checks and for loading the habitat and alpha mask
	 * textures.
	 */
	private static final String DIRECTORY_HABITATS = "gfx/habitats/";
	/**
	 * One alpha-mask tile spans this many grid cells along each axis, so a footprint of 8 by 12
	 * cells gives 2 by 3 tiles.
	 */
	public static final int GRIDCELLS_PER_HABITAT_ALPHAMASK = 4;
	private static final int HABITAT_ALPHAMASKS_PER_HABITAT = 4;

	// ===========================================================
	// Fields
	// ===========================================================
	private ITexture mHabitatTexture;
	/**
	 * Shared mask sheet, looked up by a fixed file name, that holds every tile shape; it is
	 * sampled on texture unit 1 while the habitat texture uses unit 0.
	 */
	private ITexture mHabitatAlphaMaskTexture;

	/**
	 * Pixel size of one grid cell, taken from the scene's world layout; every position and texture
	 * repeat length is scaled by these values.
	 */
	private int mGridCellWidth;
	private int mGridCellHeight;
	
	/**
	 * Footprint size in pixels (cell count times cell size), returned by getWidth and getHeight;
	 * this differs from the diamond extent used for culling.
	 */
	private float mWidth;
	private float mHeight;
	
	/**
	 * Tile counts per axis, from integer division of the footprint by four, so a remainder is
	 * dropped: 10 cells give 2 tiles.
	 */
	private int mHabitatAlphaMasksX;
	private int mHabitatAlphaMasksY;
	
	/**
	 * Tile kinds indexed [y][x], in the same row-major order as the vertex buffer;
	 * updateHabitatAlphaMask reads an entry to pick its mask coordinates.
	 */
	private final HabitatAlphaMask[][] mHabitatAlphaMasks;

	/**
	 * Six vertices per tile, so a 2 by 3 grid draws 36 vertices; the buffer holds this many
	 * vertices of VERTEX_SIZE floats each.
	 */
	private int mVertexCount;
	private HighPerformanceVertexBufferObject mVertexBufferObject;
	/**
	 * Bounding box of all diamond vertices in local coordinates, computed once in the constructor
	 * and tested in isCulled.
	 */
	private final float mCullingX;
	private final float mCullingY;
	private final float mCullingWidth;
	private final float mCullingHeight;
	

	// ===========================================================
	// Constructors
	// ===========================================================

	public ZooHabitatSprite(final int pX, final int pY,
			final VertexBufferObjectManager pVertexBufferObjectManager,
			ProtoVisual pProtoVisual, TextureManager pTextureManager,
			ZMAssetsManager pAssetsManager, VilleScene pScene, ProtoEntity pProtoEntity)  throws IOException {

		// Render with the habitat shader
		super(pX, pY, HabitatShaderProgram.getInstance());

		// One opener serves both texture loads, reading through the assets manager from assets or
		// cache.
		TextureManager.IAssetInputStreamOpener streamOpener = new AssetInputStreamOpener(pAssetsManager);

		// Grab the requested habitat, or fallback to missing texture if the habitat requested isn't found
		String habitatTextureName = pProtoVisual._habitatTextureName;

		// Make sure the habitat exists
		if (!pAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_HABITATS + habitatTextureName)) {
			// A missing habitat texture is only logged and replaced, so construction continues
			// with the fallback image.
			Log.e(TAG, "Using default missing habitat texture: could not find " + habitatTextureName);
			habitatTextureName = MISSING_HABITAT_TEXTURENAME;
		}

		// Repeating wrap is needed because the habitat coordinates written later run negative and
		// can pass 1, and they must tile instead of clamping.
		this.mHabitatTexture = pTextureManager.getTexture(
			habitatTextureName,				// name of file
			streamOpener,					// inputStreamOpener
			DIRECTORY_HABITATS + habitatTextureName,// relativePath
			TextureOptions.REPEATING_BILINEAR		// textureOptions
		);

		// Verify that the habitat alpha mask exists
		if (!pAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_HABITATS + HABITAT_ALPHAMASK_TEXTURENAME)) {
			// Unlike the habitat texture, a missing alpha mask has no fallback and aborts
			// construction with an exception.
			throw new FileNotFoundException("Invalid texture for habitat " + DIRECTORY_HABITATS + habitatTextureName);
		}

		this.mHabitatAlphaMaskTexture = pTextureManager.getTexture(
			HABITAT_ALPHAMASK_TEXTURENAME,	// name of file
			streamOpener,					// inputStreamOpener
			DIRECTORY_HABITATS + HABITAT_ALPHAMASK_TEXTURENAME// relativePath
		);

		// Blending must be on because the shader output takes its transparency from the alpha
		// mask, which cuts the diamond edges.
		this.setBlendingEnabled(true);

		// Habitat size in grid cells
		final int gridCellWidth = pProtoEntity.getObstructionWidth();
		final int gridCellHeight = pProtoEntity.getObstructionHeight();

		// Calculate the habitat size in pixels along each axis
		final IWorldLayout worldLayout = pScene.getWorldLayout();
		this.mGridCellWidth = worldLayout.getGridCellWidth();
		this.mGridCellHeight = worldLayout.getGridCellHeight();
		
		// Plain cell count times cell size: a footprint of 8 by 12 cells at 64 by 32 pixels gives
		// 512 by 384.
		this.mWidth = this.mGridCellWidth * gridCellWidth;
		this.mHeight = this.mGridCellHeight * gridCellHeight;
		
		// Fewer than four footprint cells on an axis gives zero tiles, which leaves an empty grid,
		// a zero vertex count and nothing drawn.
		this.mHabitatAlphaMasksX = gridCellWidth / GRIDCELLS_PER_HABITAT_ALPHAMASK;
		this.mHabitatAlphaMasksY = gridCellHeight / GRIDCELLS_PER_HABITAT_ALPHAMASK;
		
		this.mHabitatAlphaMasks = new HabitatAlphaMask[this.mHabitatAlphaMasksY][this.mHabitatAlphaMasksX];

		// Two triangles (six vertices) per habitat alphamask
		this.mVertexCount = this.mHabitatAlphaMasksX * this.mHabitatAlphaMasksY * VERTICES_PER_HABITAT_ALPHAMASK;
		// The buffer holds mVertexCount * 6 floats, is marked static, and is owned by this sprite,
		// which binds it around each draw.
		this.mVertexBufferObject = new HighPerformanceVertexBufferObject(
			pVertexBufferObjectManager,
			this.mVertexCount * VERTEX_SIZE,
			VertexBufferObject.DrawType.STATIC,
			true,
			VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT
		);

		// Order matters: the tile kinds must be filled before updateHabitatAlphaMasks reads them,
		// and initVertices writes only float slots 0 to 3 while the mask pass writes slots 4 and
		// 5, so the passes do not overwrite each other.
		this.initHabitatAlphaMasks();
		this.initVertices();

		// Now update the habitats texture coordinates based on the current Habitat alphamasks
		this.updateHabitatAlphaMasks();
		
		// The culling rectangle matches the drawn diamond's extent. It runs from the west point to
		// the east point on x and lies entirely at negative y, because every vertex y is zero or below.
		final float maskStepXHalf = this.mGridCellWidth * GRIDCELLS_PER_HABITAT_ALPHAMASK * 0.5f;
		// Example with 64 by 32 pixel cells and 2 by 3 tiles: half steps 128 and 64, diagonal 5,
		// so x runs from -384 over a width of 640 and y from -320 over a height of 320, matching
		// the extreme vertices.
		final float maskStepYHalf = this.mGridCellHeight * GRIDCELLS_PER_HABITAT_ALPHAMASK * 0.5f;
		final int maskDiagonal = this.mHabitatAlphaMasksX + this.mHabitatAlphaMasksY;
		this.mCullingX = -this.mHabitatAlphaMasksY * maskStepXHalf;
		this.mCullingY = -maskDiagonal * maskStepYHalf;
		this.mCullingWidth = maskDiagonal * maskStepXHalf;
		this.mCullingHeight = maskDiagonal * maskStepYHalf;

	}

	/**
	 * Returns the footprint rectangle size, not the drawn diamond's extent.
	 */
	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject() {
		return this.mVertexBufferObject;
	}

	/**
	 * The buffer is bound here, after the superclass setup, so that draw can issue the triangle
	 * call; postDraw unbinds it in reverse order.
	 */
	@Override
	protected void preDraw(final GLState pGLState, final Camera pCamera) {
		super.preDraw(pGLState, pCamera);

		this.mVertexBufferObject.bind(pGLState, this.mShaderProgram);
	}
	
	/**
	 * Sends the entity color to the shader through the habitat alpha uniform, points each sampler
	 * uniform at the texture unit its texture was bound to, and then draws every tile as plain
	 * triangles.
	 */
	@Override
	protected void draw(GLState pGLState, Camera pCamera) {
		// Pass the entity's color to the shader
		GLES20.glUniform4f(
			HabitatShaderProgram.sUniformHabitatAlphaLocation,
			this.mColor.getRed(),
			this.mColor.getGreen(),
			this.mColor.getBlue(),
			this.mColor.getAlpha()
		);

		// The sampler uniform value 1 must match the GL_TEXTURE1 unit used in this bind, just as 0
		// matches GL_TEXTURE0 for the habitat texture.
		this.mHabitatAlphaMaskTexture.bind(pGLState, GLES20.GL_TEXTURE1);
		GLES20.glUniform1i(HabitatShaderProgram.sUniformTextureHabitatAlphaMaskLocation, 1);
		
		// Bind the habitat texture
		this.mHabitatTexture.bind(pGLState, GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(HabitatShaderProgram.sUniformTextureHabitatLocation, 0);

		this.mVertexBufferObject.draw(GLES20.GL_TRIANGLES, this.mVertexCount);
	}

	@Override
	protected void postDraw(final GLState pGLState, final Camera pCamera) {
		this.mVertexBufferObject.unbind(pGLState, this.mShaderProgram);

		super.postDraw(pGLState, pCamera);
	}

	/**
	 * All vertex data is written directly by initVertices and the update methods, so the shape's
	 * vertex update hook has nothing to rebuild.
	 */
	@Override
	protected void onUpdateVertices() {
		// Empty on purpose
	}

	/**
	 * The culling box is passed with the local-to-scene transform, so the camera tests it where
	 * the sprite currently sits; true means it lies fully off screen.
	 */
	@Override
	public boolean isCulled(Camera pCamera) {
		return !pCamera.isRectangularShapeVisible(this.mCullingX, this.mCullingY, this.mCullingWidth, this.mCullingHeight, this.getLocalToSceneTransformation());
	}

	/**
	 * Always false, so point hit tests and shape collision tests never report this sprite.
	 */
	@Override
	public boolean contains(final float pX, final float pY) {
		return false;
	}

	@Override
	public boolean collidesWith(IShape pOtherShape) {
		return false;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Index of each alphamask within the alphamask texture, laid out in rows of four:
	 * ( CORNER_SOUTH, INNER_NORTH, SIDE_SOUTH_EAST, INNER_EAST,
	 *   INNER_SOUTH, CENTER, CORNER_EAST, SIDE_NORTH_WEST,
	 *   CORNER_NORTH, SIDE_SOUTH_WEST, INNER_WEST, CORNER_WEST,
	 *   SIDE_NORTH_EAST, InNs_SOUTH_EAST, InWs_SOUTH_EAST, InSs_NORTH_WEST,
	 *   InEs_NORTH_WEST, InNs_SOUTH_WEST, InEs_SOUTH_WEST, InSs_NORTH_EAST,
	 *   InWs_NORTH_EAST )
	 */
	public static enum HabitatAlphaMask {
		/** Quad 0 ((0,0) coordinates)**/
		CORNER_SOUTH(0),
		INNER_NORTH(1),
		SIDE_SOUTH_EAST(2),
		INNER_EAST(3),
		INNER_SOUTH(4),
		CENTER(5),
		CORNER_EAST(6),
		SIDE_NORTH_WEST(7),
		CORNER_NORTH(8),
		SIDE_SOUTH_WEST(9),
		INNER_WEST(10),
		CORNER_WEST(11),
		SIDE_NORTH_EAST(12),
		InNs_SOUTH_EAST(13),
		InWs_SOUTH_EAST(14),
		InSs_NORTH_WEST(15),
		InEs_NORTH_WEST(16),
		InNs_SOUTH_WEST(17),
		InEs_SOUTH_WEST(18),
		InSs_NORTH_EAST(19),
		InWs_NORTH_EAST(20);

		// ===========================================================
		// Fields
		// ===========================================================

		private int mRow;
		private int mColumn;

		// ===========================================================
		// Constructors
		// ===========================================================
		HabitatAlphaMask(final int pItemIndex) {
			// Splits the sheet index into a cell of the four-column mask sheet: CENTER(5) lands in
			// row 1, column 1, and the last value, 20, lands in row 5, column 0, which fills the
			// sheet's six rows.
			this.mRow = pItemIndex / HABITAT_ALPHAMASK_ALPHATEXTURE_COLUMNS;
			this.mColumn = pItemIndex % HABITAT_ALPHAMASK_ALPHATEXTURE_COLUMNS;
		}

		// ===========================================================
		// Getter & Setter
		// ===========================================================
		public int getRow() {
			return this.mRow;
		}

		public int getColumn() {
			return this.mColumn;
		}
	}

	// Constants
	public static final int VERTEX_INDEX_X = 0;
	/**
	 * Each vertex takes six floats: position x and y, habitat u and v, then alpha mask u and v;
	 * the three two-float buffer attributes built below read them in this order.
	 */
	public static final int VERTEX_INDEX_Y = 1;
	public static final int TEXTURECOORDINATES_HABITAT_INDEX_U = 2;
	public static final int TEXTURECOORDINATES_HABITAT_INDEX_V = 3;

	public static final int TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U = 4;
	public static final int TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V = 5;

	private static final String HABITAT_ALPHAMASK_TEXTURENAME = "habitat_alphamask.png";
	private static final String MISSING_HABITAT_TEXTURENAME = "bandaid.png";

	// Amount of grid cells for the repeating texture (texture * cellsize)
	private static final int HABITATS_PER_TEXTURE_WIDTH = 1;
	private static final int HABITATS_PER_TEXTURE_HEIGHT = 2;

	/**
	 * The habitat texture repeats every 16 cells across and 32 cells down;
	 * updateTextureCoordinates multiplies these by the cell size to get the repeat length in
	 * pixels.
	 */
	private static final int GRIDCELLS_PER_TEXTURE_WIDTH = 16	* HABITATS_PER_TEXTURE_WIDTH;
	private static final int GRIDCELLS_PER_TEXTURE_HEIGHT = 16 * HABITATS_PER_TEXTURE_HEIGHT;
	
	/**
	 * Habitat texture step per tile: a tile spans 4 of the 16 repeating cells across (0.25) and 4
	 * of the 32 down (0.125), so texture coordinates stay proportional to pixel positions.
	 */
	private static final float HABITAT_ALPHAMASK_TEXTURE_WIDTH = 16 / 64.0f;
	private static final float HABITAT_ALPHAMASK_TEXTURE_WIDTH_HALF = HABITAT_ALPHAMASK_TEXTURE_WIDTH * 0.5f;
	private static final float HABITAT_ALPHAMASK_TEXTURE_HEIGHT = 16 / 128.0f;
	private static final float HABITAT_ALPHAMASK_TEXTURE_HEIGHT_HALF = HABITAT_ALPHAMASK_TEXTURE_HEIGHT * 0.5f;
	
	/**
	 * Size of one cell of the mask sheet, which has four columns and six rows.
	 */
	private static final float HABITAT_ALPHAMASK_ALPHATEXTURE_HEIGHT = 1.0f / 6;
	private static final float HABITAT_ALPHAMASK_ALPHATEXTURE_HEIGHT_HALF = HABITAT_ALPHAMASK_ALPHATEXTURE_HEIGHT * 0.5f;
	private static final float HABITAT_ALPHAMASK_ALPHATEXTURE_WIDTH = 1 / 4.0f;
	private static final float HABITAT_ALPHAMASK_ALPHATEXTURE_WIDTH_HALF = HABITAT_ALPHAMASK_ALPHATEXTURE_WIDTH * 0.5f;
	private static final int HABITAT_ALPHAMASK_ALPHATEXTURE_COLUMNS = 4;

	// Vertex consists of 2 positional, 2 habitat and 2 habitat alphamask texturecoordinates
	public static final int VERTEX_SIZE = 6;
	private static final int HABITAT_ALPHAMASK_ROWS = 6;
	private static final int VERTICES_PER_HABITAT_ALPHAMASK = 6;

	// Vertex Buffer Object Attributes
	public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = new VertexBufferObjectAttributesBuilder(3)
		.add(0, "a_position", 2, GLES20.GL_FLOAT, false)
		.add(6, "a_textureCoordinates_habitat", 2, GLES20.GL_FLOAT, false)
		.add(7, "a_textureCoordinates_alphaMask", 2, GLES20.GL_FLOAT, false)
		.build();

	/**
	 * Writes positions and habitat texture coordinates for each tile, leaving the mask coordinates
	 * to updateHabitatAlphaMask. Raising sx moves a tile right and up; raising sy moves it left
	 * and up. Example with 64 by 32 pixel cells, tile (1,0): center 128, left 0, right 256, bottom
	 * -64, middle -128, top -192. The habitat u values are 0, 0.125 and 0.25, and v is -0.0625 at
	 * the bottom, which is the pixel position divided by the 1024-pixel repeat.
	 */
	private void initVertices() {
		final int alphaMaskStepXHalf = (int)(this.mGridCellWidth * GRIDCELLS_PER_HABITAT_ALPHAMASK * 0.5f);
		final int alphaMaskStepYHalf = (int)(this.mGridCellHeight * GRIDCELLS_PER_HABITAT_ALPHAMASK * 0.5f);
		
		// The full tile height in pixels; the top point lies this far in negative y from the
		// bottom point.
		final int alphaMaskStepY = alphaMaskStepYHalf * 2;
		
		final HighPerformanceVertexBufferObject hpvbo = this.mVertexBufferObject;
		final float[] bufferData = hpvbo.getBufferData();
		
		int right;
		int center;
		int left;
		
		int bottom;
		int middle;
		int top;
		
		float uRight, uCenter, uLeft;
		float vBottom, vMiddle, vTop;

		int vertexIndex = 0;
		
		for (int sy = 0; sy < this.mHabitatAlphaMasksY; sy++) {
			for (int sx = 0; sx < this.mHabitatAlphaMasksX; sx++) {
				// Isometric placement: x depends on the difference of the tile indices and y on
				// their sum, so tile (0,0) has its bottom point at the origin and every other
				// vertex has y at or below zero.
				center = (sx - sy) * alphaMaskStepXHalf;
				left = center - alphaMaskStepXHalf;
				right = center + alphaMaskStepXHalf;
				
				bottom = -(sx + sy) * alphaMaskStepYHalf;
				middle = bottom - alphaMaskStepYHalf;
				top = bottom - alphaMaskStepY;
				
				// Same formulas as the positions but in texture units, so the habitat texture
				// follows the pixel layout without stretching.
				uCenter = (sx - sy) * HABITAT_ALPHAMASK_TEXTURE_WIDTH_HALF; 
				uLeft = uCenter - HABITAT_ALPHAMASK_TEXTURE_WIDTH_HALF; 
				uRight = uLeft + HABITAT_ALPHAMASK_TEXTURE_WIDTH;
				
				vBottom = -(sx + sy) * HABITAT_ALPHAMASK_TEXTURE_HEIGHT_HALF;
				vMiddle = vBottom - HABITAT_ALPHAMASK_TEXTURE_HEIGHT_HALF;
				vTop = vBottom - HABITAT_ALPHAMASK_TEXTURE_HEIGHT;
				
				// v1: left point, middle y
				bufferData[vertexIndex + VERTEX_INDEX_X] = left;
				// The first triangle is the left half of the diamond: the left point, the bottom
				// center and the top center.
				bufferData[vertexIndex + VERTEX_INDEX_Y] = middle;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uLeft;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vMiddle;
				
				vertexIndex += VERTEX_SIZE;
				
				// v2: center point, bottom y
				bufferData[vertexIndex + VERTEX_INDEX_X] = center;
				bufferData[vertexIndex + VERTEX_INDEX_Y] = bottom;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vBottom;
				
				vertexIndex += VERTEX_SIZE;
				
				// v3: center point, top y
				bufferData[vertexIndex + VERTEX_INDEX_X] = center;
				bufferData[vertexIndex + VERTEX_INDEX_Y] = top;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vTop;
				
				vertexIndex += VERTEX_SIZE;
				
				// v4: center point, top y
				bufferData[vertexIndex + VERTEX_INDEX_X] = center;
				bufferData[vertexIndex + VERTEX_INDEX_Y] = top;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vTop;
				
				vertexIndex += VERTEX_SIZE;
				
				// v5: center point, bottom y
				bufferData[vertexIndex + VERTEX_INDEX_X] = center;
				bufferData[vertexIndex + VERTEX_INDEX_Y] = bottom;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vBottom;
				
				vertexIndex += VERTEX_SIZE;
				
				// v6: right point, middle y
				bufferData[vertexIndex + VERTEX_INDEX_X] = right;
				bufferData[vertexIndex + VERTEX_INDEX_Y] = middle;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uRight;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vMiddle;
				
				vertexIndex += VERTEX_SIZE;
			}
		}
		
		// Only the CPU copy was written, so the buffer is flagged to be uploaded again before its
		// next draw.
		hpvbo.setDirtyOnHardware();
	}
	
	/**
	 * Shifts the habitat texture by a grid offset, leaving positions and mask coordinates
	 * untouched. The offset goes through the same projection as the vertices, so the texture
	 * appears placed by where the habitat sits on the grid. Every tile's habitat coordinates are
	 * rewritten in the same order that initVertices uses.
	 */
	public void updateTextureCoordinates(final float pGridXRequestOffset, final float pGridYRequestOffset) {
		final HighPerformanceVertexBufferObject hpvbo = this.mVertexBufferObject;
		final float[] bufferData = hpvbo.getBufferData();
		
		final float repeatWidth = this.mGridCellWidth * GRIDCELLS_PER_TEXTURE_WIDTH;
		final float repeatHeight = this.mGridCellHeight * GRIDCELLS_PER_TEXTURE_HEIGHT;
		
		float uCenter, uRight, uLeft;
		float vBottom, vMiddle, vTop;
		
		// The offset in pixels is reduced modulo the repeat length and then divided by it, giving
		// a value between -1 and 1. Dropping whole repeats has no visible effect because the
		// texture wraps. Example: 64-pixel cells, offset (20, 4): 16 * 32 = 512, 512 % 1024 = 512,
		// so u shifts by 0.5.
		float textureU = (pGridXRequestOffset - pGridYRequestOffset) * this.mGridCellWidth * 0.5f % repeatWidth / repeatWidth;
		// Java's float remainder keeps the sign of the dividend, so this stays in (-1, 0].
		// Example: 32-pixel cells, offset (20, 4): -(24 * 16) = -384, giving -0.375.
		float textureV = -(pGridXRequestOffset + pGridYRequestOffset) * this.mGridCellHeight * 0.5f % repeatHeight / repeatHeight;
		
		int vertexIndex = 0;
		
		for (int sy = 0; sy < this.mHabitatAlphaMasksY; sy++) {
			for (int sx = 0; sx < this.mHabitatAlphaMasksX; sx++) {
				// Adds the offset to the same per-tile pattern that initVertices wrote, so the
				// spacing between vertices is unchanged.
				uCenter = textureU + (sx - sy) * HABITAT_ALPHAMASK_TEXTURE_WIDTH_HALF;
				uLeft = uCenter - HABITAT_ALPHAMASK_TEXTURE_WIDTH_HALF; 
				uRight = uLeft + HABITAT_ALPHAMASK_TEXTURE_WIDTH;
				
				vBottom = textureV + -(sx + sy) * HABITAT_ALPHAMASK_TEXTURE_HEIGHT_HALF;
				vMiddle = vBottom - HABITAT_ALPHAMASK_TEXTURE_HEIGHT_HALF;
				vTop = vBottom - HABITAT_ALPHAMASK_TEXTURE_HEIGHT;
				
				// v1: left point
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uLeft;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vMiddle;
				
				vertexIndex += VERTEX_SIZE;
				
				// v2: bottom point
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vBottom;
				
				vertexIndex += VERTEX_SIZE;
				
				// v3: top point
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vTop;
				
				vertexIndex += VERTEX_SIZE;
				
				// v4: top point
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vTop;
				
				vertexIndex += VERTEX_SIZE;
				
				// v5: bottom point
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uCenter;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vBottom;
				
				vertexIndex += VERTEX_SIZE;
				
				// v6: right point
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_U] = uRight;
				bufferData[vertexIndex + TEXTURECOORDINATES_HABITAT_INDEX_V] = vMiddle;
				
				vertexIndex += VERTEX_SIZE;
			}
		}
		
		// Flags the buffer for upload again so that the shifted coordinates take effect on the
		// next draw.
		hpvbo.setDirtyOnHardware();
	}
	
	/**
	 * Sets the default tile kinds: the four extreme tiles get corner shapes, the remaining edge
	 * tiles get side shapes, and the interior gets CENTER. The vertex buffer is not touched here;
	 * updateHabitatAlphaMasks writes the matching coordinates afterwards.
	 */
	private void initHabitatAlphaMasks() {
		// With zero tiles on an axis the loops do nothing. With a single tile on an axis, maxX or
		// maxY is 0, so edge tests coincide and the earlier branches win.
		final int maxX = this.mHabitatAlphaMasksX - 1;
		final int maxY = this.mHabitatAlphaMasksY - 1;
		
		for (int y = 0; y <= maxY; y++) {
			for (int x = 0; x <= maxX; x++) {
				// Branch order decides overlapping cases: a 1 by 1 grid gets CORNER_SOUTH. In a
				// single-column grid the middle tiles take SIDE_SOUTH_WEST, because the x == 0
				// test comes before x == maxX.
				if (x == 0 && y == 0) {
					// South corner
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.CORNER_SOUTH;
				} else if (x == 0 && y == maxY) {
					// West corner
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.CORNER_WEST;
				} else if (x == maxX && y == 0) {
					// East corner
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.CORNER_EAST;
				} else if (x == maxX
						&& y == maxY) {
					// North corner
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.CORNER_NORTH;
				} else if (x == 0) {
					// South-west side
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.SIDE_SOUTH_WEST;
				} else if (x == maxX) {
					// North-east side
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.SIDE_NORTH_EAST;
				} else if (y == 0) {
					// South-east side
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.SIDE_SOUTH_EAST;
				} else if (y == maxY) {
					// North-west side
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.SIDE_NORTH_WEST;
				} else {
					// Center
					this.mHabitatAlphaMasks[y][x] = HabitatAlphaMask.CENTER;
				}
			}
		}
	}

	/**
	 * Too-large indices are logged and answered with CENTER instead of failing, so a caller asking
	 * past the grid gets an interior shape.
	 */
	public HabitatAlphaMask getHabitatAlphaMask(final int pHabitatAlphaMaskX, final int pHabitatAlphaMaskY) {
		if (pHabitatAlphaMaskY < this.mHabitatAlphaMasks.length && pHabitatAlphaMaskX < this.mHabitatAlphaMasks[pHabitatAlphaMaskY].length) {
			return this.mHabitatAlphaMasks[pHabitatAlphaMaskY][pHabitatAlphaMaskX];
		}

		Log.e("HabitatAlphaMask", "GetMask X,Y requested: " + pHabitatAlphaMaskX + "," + pHabitatAlphaMaskY + " compared to size " + this.mHabitatAlphaMasks[0].length + "," + this.mHabitatAlphaMasks.length);
		return HabitatAlphaMask.CENTER;
	}

	/**
	 * Only changes the stored kind; the new shape appears after updateHabitatAlphaMask for that
	 * tile or updateHabitatAlphaMasks is called. Indices past the grid are logged and ignored.
	 */
	public void setHabitatAlphaMask(final int pHabitatAlphaMaskX, final int pHabitatAlphaMaskY, final HabitatAlphaMask pHabitatAlphaMask) {
		if (pHabitatAlphaMaskY < this.mHabitatAlphaMasks.length && pHabitatAlphaMaskX < this.mHabitatAlphaMasks[pHabitatAlphaMaskY].length) {
			this.mHabitatAlphaMasks[pHabitatAlphaMaskY][pHabitatAlphaMaskX] = pHabitatAlphaMask;
		} else {
			Log.e("HabitatAlphaMask", "SetMask X,Y requested: " + pHabitatAlphaMaskX + "," + pHabitatAlphaMaskY + " compared to size " + this.mHabitatAlphaMasks[0].length + "," + this.mHabitatAlphaMasks.length);
		}
	}

	/**
	 * Rewrites the mask coordinates of every tile from the stored kinds, row by row, and re-flags
	 * the buffer after each tile.
	 */
	public void updateHabitatAlphaMasks() {
		for (int habitatAlphaMaskY = 0; habitatAlphaMaskY < this.mHabitatAlphaMasksY; habitatAlphaMaskY++) {
			for (int habitatAlphaMaskX = 0; habitatAlphaMaskX < this.mHabitatAlphaMasksX; habitatAlphaMaskX++) {
				this.updateHabitatAlphaMask(habitatAlphaMaskX, habitatAlphaMaskY);
			}
		}
	}
	
	/**
	 * Copies one tile's mask sheet cell into the mask coordinate slots of that tile's six
	 * vertices. The vertex order must match initVertices, or the mask would be applied to the
	 * wrong corners.
	 */
	public void updateHabitatAlphaMask(final int pHabitatAlphaMaskX, final int pHabitatAlphaMaskY) {
		final HabitatAlphaMask habitatAlphaMask = this.getHabitatAlphaMask(pHabitatAlphaMaskX, pHabitatAlphaMaskY);
		final int row = habitatAlphaMask.getRow();
		final int column = habitatAlphaMask.getColumn();

		// Maps the diamond onto its sheet cell: the left and right points touch the cell's side
		// edges, and the bottom and top points touch its lower and upper edges. Example for CENTER
		// (row 1, column 1): u is 0.25, 0.375 and 0.5, and v is 1/6, 1/4 and 1/3.
		final float uLeft = column * HABITAT_ALPHAMASK_ALPHATEXTURE_WIDTH;
		final float uCenter = uLeft + HABITAT_ALPHAMASK_ALPHATEXTURE_WIDTH_HALF; 
		final float uRight = uCenter + HABITAT_ALPHAMASK_ALPHATEXTURE_WIDTH_HALF;

		final float vBottom = row * HABITAT_ALPHAMASK_ALPHATEXTURE_HEIGHT;
		final float vTop = vBottom + HABITAT_ALPHAMASK_ALPHATEXTURE_HEIGHT;
		final float vMiddle = vBottom + HABITAT_ALPHAMASK_ALPHATEXTURE_HEIGHT_HALF;
		
		final HighPerformanceVertexBufferObject hpvbo = this.mVertexBufferObject;
		final float[] bufferData = hpvbo.getBufferData();
		// Row-major tile index times 36 floats per tile; with 2 tiles per row, tile (1,1) starts
		// at (1 * 2 + 1) * 36 = 108, the same place initVertices wrote that tile.
		int vertexIndex = (pHabitatAlphaMaskY * this.mHabitatAlphaMasksX + pHabitatAlphaMaskX) * ZooHabitatSprite.VERTICES_PER_HABITAT_ALPHAMASK * ZooHabitatSprite.VERTEX_SIZE;
		
		// Left point, y_middle
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U] = uLeft;
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V] = vMiddle;
		
		vertexIndex += ZooHabitatSprite.VERTEX_SIZE;
		
		// Center point, y_bottom
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U] = uCenter;
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V] = vBottom;
		
		vertexIndex += ZooHabitatSprite.VERTEX_SIZE;
		
		// Center point, y_top
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U] = uCenter;
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V] = vTop;
		
		vertexIndex += ZooHabitatSprite.VERTEX_SIZE;
		
		// Center point, y_top
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U] = uCenter;
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V] = vTop;
		
		vertexIndex += ZooHabitatSprite.VERTEX_SIZE;
		
		// Center point, y_bottom
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U] = uCenter;
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V] = vBottom;
		
		vertexIndex += ZooHabitatSprite.VERTEX_SIZE;
		
		// Right point, y_middle
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_U] = uRight;
		bufferData[vertexIndex + ZooHabitatSprite.TEXTURECOORDINATES_HABITAT_ALPHAMASK_INDEX_V] = vMiddle;
		
		// Flags the buffer for upload again so that the changed mask appears on the next draw.
		hpvbo.setDirtyOnHardware();
	}

}
