/*
 * Draws many textured quads in one GL call, each either a full axis-aligned rectangle or a diamond
 * cut from the midpoints of its edges, with blending turned off so each quad replaces what lies
 * under it. Callers add quads through draw or drawDiamond, which forward to the inner vertex
 * buffer object. That object writes six vertices of x, y, u, v floats at its current offset and
 * then advances the offset, while the outer batch bumps mIndex to keep its quad count in step. The
 * layer code adds all its quads and then calls the base submit, and the number of quads added must
 * stay within the capacity given to the constructor.
 */
package com.meldelix.mobileville.renderer.entity.background;

import java.nio.FloatBuffer;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.shader.PositionTextureCoordinatesShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;

public class VilleBackgroundSpriteBatch extends SpriteBatch {

    /**
     * Float offsets of each attribute within one vertex: position comes first, then texture
     * coordinates, matching the attribute order built below.
     */
    public static final int VERTEX_INDEX_X = 0;
    public static final int VERTEX_INDEX_Y = 1;
    public static final int TEXTURECOORDINATES_INDEX_U = 2;
    public static final int TEXTURECOORDINATES_INDEX_V = 3;

    /**
     * Floats per vertex are two for position and two for texture. Each quad is two triangles of
     * three vertices with no index buffer, so 6 * 4 = 24 floats for each quad written.
     */
    public static final int VERTEX_SIZE = 2 + 2;
    public static final int VERTICES_PER_SPRITE = 6;
    public static final int SPRITE_SIZE = VERTICES_PER_SPRITE * VERTEX_SIZE;

    /**
     * Two attributes of two floats each, with no color attribute, which matches both VERTEX_SIZE
     * and the position-and-texture-coordinates shader set in the constructor. A layout that added
     * color would no longer line up with the offsets used in add and addDiamond.
     */
    public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT =
        (new VertexBufferObjectAttributesBuilder(2))
            .add(ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION,
                ShaderProgramConstants.ATTRIBUTE_POSITION, 2,
                GLES20.GL_FLOAT, false)
            .add(ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION,
                ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES, 2,
                GLES20.GL_FLOAT, false).build();

    /**
     * The same object the base class holds as mSpriteBatchVertexBufferObject, kept under its own
     * type so that add and addDiamond can be called without casting each time.
     */
    private final VilleBackgroundSpriteBatchVertexBufferObject mDiamondSpriteBatchVertexBufferObject;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    public VilleBackgroundSpriteBatch(final ITexture pTexture, final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final VertexBufferObject.DrawType pDrawType, final boolean pManaged) {
        // The buffer is sized in floats, pCapacity quads times 24; for example, a capacity of 10
        // gives 240 floats.
        super(pTexture, pCapacity,
        	new VilleBackgroundSpriteBatchVertexBufferObject(pVertexBufferObjectManager, pCapacity * SPRITE_SIZE, pDrawType, pManaged, VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT));

        // With a source factor of one and a destination factor of zero, a fragment fully replaces
        // the pixel under it; draw also turns blending off entirely.
        this.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
        this.setShaderProgram(PositionTextureCoordinatesShaderProgram.getInstance());

        // The cast holds because the object passed to super above is of this type.
        mDiamondSpriteBatchVertexBufferObject = (VilleBackgroundSpriteBatchVertexBufferObject)mSpriteBatchVertexBufferObject;
    }

    /**
     * Blending is enabled again after drawing, so the shared GL state is left with blending on for
     * entities drawn afterwards.
     */
    @Override
    protected void draw(final GLState pGLState, final Camera pCamera) {
        // Draw this entity with blending disabled
        pGLState.disableBlend();
        super.draw(pGLState, pCamera);
        pGLState.enableBlend();
    }

    /**
     * Writes one diamond into the buffer and counts it in mIndex. The two must move together: the
     * buffer offset says where the next quad goes, and mIndex says how many quads the base class
     * treats as written.
     */
    public void drawDiamond(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight) {
        mDiamondSpriteBatchVertexBufferObject.addDiamond(pTextureRegion, pX, pY, pWidth, pHeight);
        mIndex++;
    }

    /**
     * Same as drawDiamond but writes the full rectangle, taking only position, size and region,
     * with no rotation, scale or color.
     */
    public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight) {
        mDiamondSpriteBatchVertexBufferObject.add(pTextureRegion, pX, pY, pWidth, pHeight);
        mIndex++;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public static class VilleBackgroundSpriteBatchVertexBufferObject extends SpriteBatch.LowMemorySpriteBatchVertexBufferObject {

    	/**
    	 * Grows each side of a quad by this amount; at 0.0 the quad corners equal the given
    	 * rectangle exactly.
    	 */
    	public static final float OUTSET = 0.0f;

    	public VilleBackgroundSpriteBatchVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final VertexBufferObject.DrawType pDrawType, final boolean pManaged, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
            super(pVertexBufferObjectManager, pCapacity, pDrawType, pManaged, pVertexBufferObjectAttributes);
        }

        /**
         * Writes an axis-aligned rectangle as the triangles (x1,y1),(x1,y2),(x2,y1) and
         * (x2,y1),(x1,y2),(x2,y2), which share the diagonal between (x2,y1) and (x1,y2). Absolute
         * puts leave the buffer position untouched, so only mBufferDataOffset tracks where the
         * next quad goes.
         */
        public void add(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight) {
            final float x1 = pX - OUTSET;
            final float y1 = pY - OUTSET;
            final float x2 = pX + pWidth + OUTSET;
            final float y2 = pY + pHeight + OUTSET;

            final float u = pTextureRegion.getU();
            final float v = pTextureRegion.getV();
            final float u2 = pTextureRegion.getU2();
            final float v2 = pTextureRegion.getV2();

            final FloatBuffer bufferData = this.getFloatBuffer();
            int bufferDataOffset = this.mBufferDataOffset;

            // A rotated region is stored turned in its texture, so the texture corners shift one
            // step: (x1,y1) takes (u2,v), (x1,y2) takes (u,v), (x2,y1) takes (u2,v2) and (x2,y2)
            // takes (u,v2).
            if(pTextureRegion.isRotated()) {
                /* TriangleA. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 0 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 0 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 0 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 0 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 1 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 1 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 1 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 1 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 2 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 2 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 2 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 2 * VERTEX_SIZE, v2);

                /* TriangleB. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 3 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 3 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 3 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 3 * VERTEX_SIZE, v2);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 4 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 4 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 4 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 4 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 5 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 5 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 5 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 5 * VERTEX_SIZE, v2);
            } else {
                /* TriangleA. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 0 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 0 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 0 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 0 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 1 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 1 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 1 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 1 * VERTEX_SIZE, v2);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 2 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 2 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 2 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 2 * VERTEX_SIZE, v);

                /* TriangleB. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 3 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 3 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 3 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 3 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 4 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 4 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 4 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 4 * VERTEX_SIZE, v2);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 5 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 5 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 5 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 5 * VERTEX_SIZE, v2);
            }
            // Advancing after both triangles puts the next quad's 24 floats right after this one;
            // for example, the third quad added starts at float 48.
            this.mBufferDataOffset += SPRITE_SIZE;
        }

        /**
         * Writes a diamond whose corners are the midpoints of the rectangle's edges, as two
         * triangles: left, lower-middle, upper-middle, and then upper-middle, lower-middle, right.
         * For pX 0, pY 0, width 64 and height 32, the corners are (0,16), (32,32), (32,0) and
         * (64,16). The texture coordinates are edge midpoints too, so the diamond inscribed in the
         * region maps onto it and the region's corners are never sampled.
         */
        public void addDiamond(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight) {
    		final float x1 = pX - OUTSET;
            final float y1 = pY - OUTSET;
            final float x2 = pX + pWidth + OUTSET;
            final float y2 = pY + pHeight + OUTSET;

            // Center of the rectangle, which places the diamond's four corners on the edge
            // midpoints.
            final float xc = (x1 + x2) * 0.5f;
            final float yc = (y1 + y2) * 0.5f;

            final float u = pTextureRegion.getU();
            final float v = pTextureRegion.getV();
            final float u2 = pTextureRegion.getU2();
            final float v2 = pTextureRegion.getV2();

            // Center of the region in texture space; for example, u 0.25 and u2 0.75 give uc 0.5.
            final float uc = (u + u2) * 0.5f;
            final float vc = (v + v2) * 0.5f;

            final FloatBuffer bufferData = this.getFloatBuffer();
            int bufferDataOffset = this.mBufferDataOffset;

            // For a rotated region, each diamond corner takes the texture midpoint one quarter
            // turn along: left takes (uc,v), lower-middle (u,vc), upper-middle (u2,vc) and right
            // (uc,v2).
            if(pTextureRegion.isRotated()) {
                /* TriangleA. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 0 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 0 * VERTEX_SIZE, yc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 0 * VERTEX_SIZE, uc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 0 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 1 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 1 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 1 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 1 * VERTEX_SIZE, vc);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 2 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 2 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 2 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 2 * VERTEX_SIZE, vc);

                /* TriangleB. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 3 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 3 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 3 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 3 * VERTEX_SIZE, vc);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 4 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 4 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 4 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 4 * VERTEX_SIZE, vc);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 5 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 5 * VERTEX_SIZE, yc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 5 * VERTEX_SIZE, uc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 5 * VERTEX_SIZE, v2);
            } else {
                /* TriangleA. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 0 * VERTEX_SIZE, x1);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 0 * VERTEX_SIZE, yc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 0 * VERTEX_SIZE, u);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 0 * VERTEX_SIZE, vc);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 1 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 1 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 1 * VERTEX_SIZE, uc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 1 * VERTEX_SIZE, v2);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 2 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 2 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 2 * VERTEX_SIZE, uc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 2 * VERTEX_SIZE, v);

                /* TriangleB. */
                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 3 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 3 * VERTEX_SIZE, y1);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 3 * VERTEX_SIZE, uc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 3 * VERTEX_SIZE, v);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 4 * VERTEX_SIZE, xc);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 4 * VERTEX_SIZE, y2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 4 * VERTEX_SIZE, uc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 4 * VERTEX_SIZE, v2);

                bufferData.put(bufferDataOffset + VERTEX_INDEX_X                + 5 * VERTEX_SIZE, x2);
                bufferData.put(bufferDataOffset + VERTEX_INDEX_Y                + 5 * VERTEX_SIZE, yc);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_U    + 5 * VERTEX_SIZE, u2);
                bufferData.put(bufferDataOffset + TEXTURECOORDINATES_INDEX_V    + 5 * VERTEX_SIZE, vc);
            }
            // A diamond uses the same 24 floats as a rectangle, so both kinds can mix in one batch
            // and count alike against its capacity.
            this.mBufferDataOffset += SPRITE_SIZE;
        }
    }
}
