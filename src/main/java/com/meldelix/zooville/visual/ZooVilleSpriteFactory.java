package com.meldelix.zooville.visual;

import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Helper class to create sprites from textures
 *
 */
public class ZooVilleSpriteFactory
{
    /**
     * create the shadow for an entity
     *
     * @param spritesheetManager
     * @param shadowSize
     * @param pVertexBufferObjectManager
     * @return a half-scale shadow sprite
     */
    public static Sprite createShadow(SpritesheetManager spritesheetManager, int shadowSize, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        // The size is part of the texture name, so only sizes with a matching shadow texture in
        // the spritesheet can be used.
        String shadowTextureName = "SPR_shadow_" + shadowSize + ".png";
        ITextureRegion shadowRegion = spritesheetManager.getTextureRegion(shadowTextureName);

        Sprite shadow = new Sprite(0, 0, shadowRegion, pVertexBufferObjectManager);
        // Drawn at half the texture's size.
        shadow.setScale(0.5f);
        return shadow;
    }

    /**
     * Create a sprite that sparkles like a star or a gem
     *
     * @param pSpritesheetManager
     * @param pX
     * @param pY
     * @param pDelay Time in seconds
     * @param pVertexBufferObjectManager
     * @return a sparkle sprite centered on the given position
     */
    public static Sprite createSparkle(SpritesheetManager pSpritesheetManager, int pX, int pY, float pDelay, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        ITextureRegion textureRegion = getSparkleTextureRegion(pSpritesheetManager);
        // Offsets by half the texture size so the given point is the sparkle's center.
        Sprite sparkle = new Sprite(pX - (textureRegion.getWidth() * 0.5f), pY - (textureRegion.getHeight() * 0.5f), textureRegion, pVertexBufferObjectManager);
        sparkle.registerEntityModifier(
                new LoopEntityModifier(
                        new SequenceEntityModifier(
                                new DelayModifier(pDelay),
                                new ScaleModifier(0.01f, 1f, 0.9f),
                                new ScaleModifier(0.6f, 1f, 0.0f),
                                new DelayModifier(1.2f - pDelay))));
        return sparkle;
    }

    /**
     * @param pSpritesheetManager
     * @return the texture region used for sparkles
     */
    public static ITextureRegion getSparkleTextureRegion(SpritesheetManager pSpritesheetManager)
    {
        return pSpritesheetManager.getTextureRegion("sparkle.png");
    }
}
