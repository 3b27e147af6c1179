/*
 * Extends the diamond background layer with two solid rectangles that fill the space around the
 * world. One strip runs across the top over the full width, including margins and overscroll. The
 * other runs down the right side, from past the right border sprite out to the overscroll edge.
 * Both get z-index -1 and the children are re-sorted, so they draw behind the layer's other
 * children. The constructor only passes its arguments through.
 */
package com.meldelix.zooville.activities.scene;

import com.meldelix.mobileville.controller.IExpansionOwnageProvider;
import com.meldelix.mobileville.renderer.entity.background.VilleDiamondBackgroundLayer;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooVilleDiamondBackgroundLayer extends VilleDiamondBackgroundLayer
{
    public ZooVilleDiamondBackgroundLayer(IExpansionOwnageProvider pExpansionOwnageProvider, VilleScene pVilleScene,
                                          ITextureRegion pExpansionOwnedTextureRegion, ITextureRegion pExpansionNotOwnedTextureRegion,
                                          ITextureRegion pBorderTopTextureRegion, ITextureRegion pBorderTopRightTextureRegion,
                                          ITextureRegion pBorderRightTextureRegion, float pBorderOffsetX, float pBorderTopOffsetX,
                                          int pZIndex, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(pExpansionOwnageProvider, pVilleScene, pExpansionOwnedTextureRegion, pExpansionNotOwnedTextureRegion,
                pBorderTopTextureRegion, pBorderTopRightTextureRegion, pBorderRightTextureRegion, pBorderOffsetX,
                pBorderTopOffsetX, pZIndex, pVertexBufferObjectManager);
    }

    @Override
    protected void initSpriteBatch(IExpansionOwnageProvider pExpansionOwnageProvider, IWorldLayout pWorldLayout,
                                   ITextureRegion pExpansionOwnedTextureRegion, ITextureRegion pExpansionNotOwnedTextureRegion,
                                   ITextureRegion pBorderTopTextureRegion, ITextureRegion pBorderTopRightTextureRegion,
                                   ITextureRegion pBorderRightTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super.initSpriteBatch(pExpansionOwnageProvider, pWorldLayout, pExpansionOwnedTextureRegion,
                pExpansionNotOwnedTextureRegion, pBorderTopTextureRegion, pBorderTopRightTextureRegion,
                pBorderRightTextureRegion, pVertexBufferObjectManager);

        // The top strip ends one grid tile above the world top and reaches up through the top
        // margin and overscroll. For example, worldTop 0, tile height 40, margin 100 and
        // overscroll 50 give y = -190 and height 150, ending at -40.
        int backgroundStripeTopX = pWorldLayout.getWorldLeft() - pWorldLayout.getMarginLeft() - pWorldLayout.getOverScrollLeft();
        int backgroundStripeTopY = pWorldLayout.getWorldTop() - pWorldLayout.getGridTileHeight() - pWorldLayout.getMarginTop() - pWorldLayout.getOverScrollTop();
        // The width spans both overscrolls, both margins and the world, so the strip also covers
        // the top-left and top-right corners.
        float backgroundStripeTopWidth = pWorldLayout.getOverScrollLeft() + pWorldLayout.getMarginLeft() +
                pWorldLayout.getWorldWidth() + pWorldLayout.getMarginRight() + pWorldLayout.getOverScrollRight();
        int backgroundStripeTopHeight = pWorldLayout.getMarginTop() + pWorldLayout.getOverScrollTop();
        final Rectangle backgroundStripeTop = new Rectangle(backgroundStripeTopX, backgroundStripeTopY,
                backgroundStripeTopWidth, backgroundStripeTopHeight, pVertexBufferObjectManager);

        // Color channels are given as 0-255 values divided by 255, because AndEngine takes colors
        // in the 0..1 range.
        backgroundStripeTop.setColor((float)65/255, (float)206/255, 1f);
        backgroundStripeTop.setZIndex(-1);
        attachChild(backgroundStripeTop);

        // The right strip starts past the right border sprite plus the border offset. Its width
        // subtracts that offset again, so the far edge lands at worldRight + border width + right
        // margin + overscroll. For example, 1000 + 60 + 120 = 1180 start, width 100 + 50 - 120 =
        // 30, ending at 1210.
        float backgroundStripeRightX = pWorldLayout.getWorldRight() + pBorderRightTextureRegion.getWidth() + mBorderOffsetX;
        // This matches the top strip's bottom edge, so the two strips meet without a gap.
        float backgroundStripeRightY = pWorldLayout.getWorldTop() - pWorldLayout.getGridTileHeight();
        float backgroundStripeRightWidth = pWorldLayout.getMarginRight() + pWorldLayout.getOverScrollRight() - mBorderOffsetX;
        float backgroundStripeHeight = pWorldLayout.getWorldHeight() + pWorldLayout.getMarginBottom() + pWorldLayout.getOverScrollBottom();
        final Rectangle backgroundStripeRight = new Rectangle(backgroundStripeRightX, backgroundStripeRightY,
                backgroundStripeRightWidth, backgroundStripeHeight, pVertexBufferObjectManager);

        backgroundStripeRight.setColor(0f, (float)152/255, (float)201/255);
        backgroundStripeRight.setZIndex(-1);
        attachChild(backgroundStripeRight);
        // Setting a z-index does not reorder children by itself; without this sort the strips
        // would draw in attach order, after the sprite batch.
        this.sortChildren();
    }
}
