/*
 * Spawns short-lived translucent bubble sprites at random points inside a fixed width-by-height
 * area. Each addBubble call rolls a configured percentage chance, picks a random scale and
 * attaches a sprite that drifts, then fades, then is detached and disposed. The animation sequence
 * is registered on this entity, but its onUpdate passes the bubble sprite as the target, so this
 * entity's update loop drives every live bubble.
 */
package com.meldelix.zooville.visual.minigames.scrubbingbubbles;

import com.meldelix.mobile.config.BaseConfig;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

/**
 * Visual controller for the scrubbing bubbles of the cleaning minigame.
 */
public class ScrubbingBubblesEntity extends Entity {
    public static final String BUBBLE_TEXTURE = "cleaning_cleaning_bubble.png";

    private float _width;
    private float _height;
    private VertexBufferObjectManager _vertexBufferObjectManager;
    private ITextureRegion _bubbleRegion;
    private float _bubbleScaleFactor;
    private int _bubbleSpawnRate;
    private int _minBubbleScale;

    public ScrubbingBubblesEntity(float width, float height, float animalScaleFactor, ITextureRegion bubbleRegion,
                                 VertexBufferObjectManager pVertexBufferObjectManager, BaseConfig config) {
        super();
        _vertexBufferObjectManager = pVertexBufferObjectManager;
        _bubbleRegion = bubbleRegion;
        _width = width;
        _height = height;
        // Bubbles scale inversely to the animal: an animal scale of 2 gives bubbles half size, and
        // zero or negative falls back to 1 so there is no division by zero.
        _bubbleScaleFactor = animalScaleFactor > 0 ? 1.0f/animalScaleFactor : 1.0f;
        // Read as a percent chance per addBubble call: 30 spawns on rolls 0 to 29, 0 never spawns
        // and 100 or more always spawns.
        _bubbleSpawnRate = config.getInt("CleaningSoapBubblesSpawnRate");
        // Minimum scale in percent; it must stay below 100, because nextInt needs a positive
        // bound.
        _minBubbleScale = config.getInt("CleaningSoapBubblesScaleMin");
    }

    public void addBubble() {
        if (MathUtils.RANDOM.nextInt(100) < _bubbleSpawnRate) {
            // The scale percent falls in [min, 99], is multiplied by the inverse animal scale,
            // then divided by 100: with min 40, roll 20 and factor 0.5, (20+40)*0.5/100 = 0.3.
            final float scale = (float)(MathUtils.RANDOM.nextInt(100 - _minBubbleScale) + _minBubbleScale) * _bubbleScaleFactor / 100.0f;
            // Width and height are truncated to int and must be at least 1, or nextInt throws.
            float bubbleX = MathUtils.RANDOM.nextInt((int)_width);
            float bubbleY = MathUtils.RANDOM.nextInt((int)_height);
            // Shifts by half the unscaled region size so the random point lands at the sprite's
            // centre.
            bubbleX -= _bubbleRegion.getWidth() * 0.5f;
            bubbleY -= _bubbleRegion.getHeight() * 0.5f;

            final Sprite bubbleSprite = new Sprite(bubbleX, bubbleY, _bubbleRegion, _vertexBufferObjectManager);
            bubbleSprite.setAlpha(0.5f);
            bubbleSprite.setScale(scale);
            // nextFloat returns a value in [0,1), which %10 leaves unchanged, so each bubble
            // drifts less than one unit per axis over one second.
            MoveByModifier moveModifier = new MoveByModifier(1, MathUtils.RANDOM.nextFloat()%10, MathUtils.RANDOM.nextFloat()%10);
            // After the move, alpha goes from 0.5 to 0 in half a second, matching the alpha set
            // above.
            AlphaModifier fadeModifier = new AlphaModifier(0.5f, 0.5f, 0.0f);
            this.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    // nothing to do
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    // The bubble's animation is done, so remove and clean it up.
                    bubbleSprite.detachSelf();
                    try {
                        // A sprite that has already been disposed throws, and that case is
                        // ignored.
                        bubbleSprite.dispose();
                    } catch(IDisposable.AlreadyDisposedException e) {
                        // Nothing to do here.
                    }
                }
            },  moveModifier, fadeModifier) {

                // override onUpdate so the modifiers act on the bubble instead of this entity
                @Override
                public float onUpdate(float pSecondsElapsed, IEntity pItem) {
                    // Substitutes the bubble for this entity, so the move and fade change the
                    // bubble's position and alpha.
                    return super.onUpdate(pSecondsElapsed, bubbleSprite);
                }
            });

            // The bubble is a child, so its random position is relative to this entity.
            this.attachChild(bubbleSprite);
        }
    }

    /**
     * Reports the spawn area size given at construction, not the extent of the bubbles.
     */
    public float getWidth() {
        return _width;
    }

    public float getHeight() {
        return _height;
    }
}
