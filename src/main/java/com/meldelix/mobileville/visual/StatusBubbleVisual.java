/*
 * Draws a status bubble as a tiled sprite whose tile follows the bubble's type, with an optional
 * icon centered on it and an optional caption plus shadow above it. Subclasses supply the icon
 * names and the current icon index, and may override the bubble and icon scales. The constructor
 * builds the sprite, a looping pulse and the icon, then calls update. setCaptionFont adds the
 * caption texts later. update copies the bubble's type, caption and icon state onto these
 * children, and onManagedUpdate steps the pulse each frame.
 */
package com.meldelix.mobileville.visual;

import android.util.Log;

import com.meldelix.mobileville.entity.StatusBubble;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.LoopVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.ScaleVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.font.util.TextEntityBuilder;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.modifier.IModifier;

public abstract class StatusBubbleVisual<D extends StatusBubble> extends SpriteVisual<D> {
    private static final String TAG = StatusBubbleVisual.class.getSimpleName();

    public static final String CAPTION_FONT = "StatusBubbleCaptionFont";
    public static final int CAPTION_FONT_SIZE_POINTS = 8;

    private static final int CAPTION_COLOR = -1;
    private static final int CAPTION_SHADOW_COLOR = -16777216;

    private static final int TILEINDEX_BUBBLE_GUITAR_PICK = 0;
    private static final int TILEINDEX_BUBBLE_CLICKABLE = 1;

    /**
     * Stays null when the subclass returns no icon names; every later use checks for that.
     */
    private TiledSprite _iconSprites;

    /**
     * Pulse animation stepped in onManagedUpdate; it is set to null once finished or on dispose.
     */
    private IModifier<Visual<?>> _animationModifier;

    private IFont _captionFont;
    /**
     * Both caption texts stay null until setCaptionFont runs, so update skips the caption until
     * then.
     */
    private Text _captionText;
    private Text _captionShadowText;

    public StatusBubbleVisual(final D pStatusBubble, final IWorldLayout worldLayout,
                              final SpritesheetManager pSpritesheetManager,
                              final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pStatusBubble, worldLayout, pSpritesheetManager, pVertexBufferObjectManager, OverlayPositionManager.POSITION_MANAGER,
                "status_bubble_frame.png", "que_bubble_empty.png");

        // The bubble scale both sizes the sprite and anchors the pulse, so an override of
        // getBubbleScale changes both.
        final float bubbleScale = this.getBubbleScale();
        this.getSprite().setScale(bubbleScale);

        // The pulse shrinks the sprite to 95% of its scale over a duration of 2 and grows it back
        // over another 2. With scale 1 it goes from 1 to 0.95 and back, repeated by the loop.
        this._animationModifier = new LoopVisualModifier(
                new SequenceVisualModifier(
                        new ScaleVisualModifier(2, bubbleScale, 0.95f * bubbleScale),
                        new ScaleVisualModifier(2, 0.95f * bubbleScale, bubbleScale)
                )
        );

        final String[] iconNames = this.getIconNames();
        // Icons are built only for a non-empty name list; a null or empty list leaves _iconSprites
        // null.
        if ((iconNames != null) && (iconNames.length > 0)) {
            // All names go into one tiled region, so the icon index chosen in update selects a
            // tile of it.
            final ITiledTextureRegion iconRegion = pSpritesheetManager.getTextureRegion(iconNames);
            this._iconSprites = new TiledSprite(0, 0, iconRegion, pVertexBufferObjectManager);
            // The icon scale is set only here, from the index at construction; update switches
            // tiles without rescaling.
            this._iconSprites.setScale(this.getIconScale(this.getCurrentIconIndex()));
            this.getSprite().attachChild(this._iconSprites);
        }

        // Shifts the visual left by half its width and up by its full height, so its bottom center
        // sits on the anchor; a 40 by 50 bubble gets an offset of (-20, -50).
        this.setInternalOffset(-(this.getWidth() * 0.5f), -(this.getHeight()));

        // set the visuals to match the data
        this.update();
    }

    /**
     * The cast throws ClassCastException unless the base sprite is a TiledSprite; update relies on
     * it to set tile indices.
     */
    @Override
    public TiledSprite getSprite() {
        return (TiledSprite) super.getSprite();
    }

    /**
     * Builds a caption and a shadow text, each with room for maxChars characters, and attaches
     * both to the sprite; passing the font already in use does nothing.
     */
    public void setCaptionFont(final IFont font, final int maxChars) {
        if (this._captionFont != font) {
            final StatusBubble bubble = this.getData();

            this._captionFont = font;

            String caption = bubble.getCaptionText();
            if (caption == null) {
                caption = "";
            }

            this._captionText = new TextEntityBuilder(this._vertexBufferObjectManager).setFont(this._captionFont).setText(caption).setColor(CAPTION_COLOR).buildChangeable(maxChars);
            this.getSprite().attachChild(this._captionText);

            this._captionShadowText = new TextEntityBuilder(this._vertexBufferObjectManager).setFont(this._captionFont).setText(caption).setColor(CAPTION_SHADOW_COLOR).buildChangeable(maxChars);
            this.getSprite().attachChild(this._captionShadowText);
            // draw the shadow behind the caption
            this._captionShadowText.setZIndex(-2);

            // Re-sorting applies the shadow's -2 z-index; without it the children draw in attach
            // order and the shadow would cover the caption.
            this.getSprite().sortChildren();

            // Positions the new texts and sets their visibility from the data.
            this.update();
        }
    }

    public float getBubbleScale() {
        return 1.0f;
    }

    public float getIconScale(final int currentIconIndex) {
        return 1.0f;
    }

    public abstract String[] getIconNames();
    public abstract int getCurrentIconIndex();

    @Override
    public void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        final IModifier<Visual<?>> animationModifier = this._animationModifier;
        if (animationModifier != null) {
            animationModifier.onUpdate(pSecondsElapsed, this);
            if (animationModifier.isFinished() == true) {
                this._animationModifier = null;
            }
        }
    }

    /**
     * An unsupported bubble type logs an error and returns before the caption and icon are
     * touched.
     */
    public void update() {
        final StatusBubble bubble = this._data;

        final int bubbleTileIndex; // chooses the guitar pick or clickable background
        switch (bubble.getType()) {
            case GUITAR_PICK:
                bubbleTileIndex = TILEINDEX_BUBBLE_GUITAR_PICK;
                break;
            case CLICKABLE:
                bubbleTileIndex = TILEINDEX_BUBBLE_CLICKABLE;
                break;
            default:
                Log.e(TAG, "StatusBubble does not support bubble type " + bubble.getType());
                return;
        }

        if (this.getSprite().getCurrentTileIndex() != bubbleTileIndex) {
            this.getSprite().setCurrentTileIndex(bubbleTileIndex);
        }

        if ((this._captionText != null) && (this._captionShadowText != null)) {
            // Text and position are refreshed only while the caption is visible; a hidden caption
            // keeps its previous text until it is shown again.
            if (bubble.isCaptionVisible() == true) {
                this._captionText.setText(bubble.getCaptionText());
                this._captionShadowText.setText(bubble.getCaptionText());

                // center the caption above the bubble; the shadow is offset by the caption's scale
                final float captionTextX = -(this._captionText.getWidth() - this.getSprite().getWidth()) * 0.5f;
                // Example: a caption 60 wide on a 40 wide bubble gives x = -10, and y = minus the
                // caption height puts its bottom on the bubble's top edge.
                final float captionTextY = -(this._captionText.getHeight());
                this._captionText.setPosition(captionTextX, captionTextY);
                // At scale 1 the shadow sits one unit right of and below the caption.
                this._captionShadowText.setPosition(this._captionText.getX() + this._captionText.getScaleX(), this._captionText.getY() + this._captionText.getScaleY());
            }

            this._captionText.setVisible(bubble.isCaptionVisible());
            this._captionShadowText.setVisible(bubble.isCaptionVisible());
        }

        if (this._iconSprites != null) {
            // Visibility is applied on every call, but the tile and position only while the icon
            // is visible.
            this._iconSprites.setVisible(bubble.isIconVisible());
        }
        if ((this._iconSprites != null) && (bubble.isIconVisible() == true)) {
            this._iconSprites.setCurrentTileIndex(this.getCurrentIconIndex());

            // Example: a 32 by 32 icon on a 64 by 64 bubble is placed at (16, 16).
            final float width = this.getSprite().getWidth();
            final float height = this.getSprite().getHeight();

            final float localWidth = this._iconSprites.getWidth();
            final float localHeight = this._iconSprites.getHeight();

            final float localX = (width - localWidth) * 0.5f; // center the icon on the bubble
            final float localY = (height - localHeight) * 0.5f;

            this._iconSprites.setPosition(localX, localY);
        }
    }

    /**
     * Disposes the base first, then drops the pulse and disposes the caption texts and icon,
     * ignoring any that were already disposed.
     */
    @Override
    public void dispose() {
        super.dispose();

        this._animationModifier = null;

        if (this._captionText != null) { try{ this._captionText.dispose(); }catch(final IDisposable.AlreadyDisposedException e){ /* nothing */ } }
        if (this._captionShadowText != null) { try{ this._captionShadowText.dispose(); }catch(final IDisposable.AlreadyDisposedException e){ /* nothing */ } }
        if (this._iconSprites != null) { try{ this._iconSprites.dispose(); }catch(final IDisposable.AlreadyDisposedException e){ /* nothing */ } }
    }
}
