/*
 * Overlay visual that draws one arrow sprite and animates it toward a target point. The texture,
 * rotation, travel distance and target all come from the PointingArrow data. With fading on, the
 * arrow bounces in once while fading out, then passes the chased visual's data to an optional
 * callback. Otherwise it bounces in and slides back out, repeated by a loop modifier. The shorter
 * constructors default to no callback and no extra vertical offset, and the arrow never reports a
 * hit.
 */
package com.meldelix.mobileville.visual;

import android.util.FloatMath;

import com.meldelix.mobileville.entity.PointingArrow;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AlphaVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DelayVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.LoopVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.MoveVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.ParallelVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.call.Callback;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;
import org.andengine.util.modifier.ease.EaseLinear;

public class PointingArrowVisual<D extends PointingArrow> extends Visual<D> {
    public static final String[] ARROW_SPRITES = {"ftue_arrow_down.png"};

    /**
     * Seconds for each bounce-in move; the return move in looping mode takes twice as long.
     */
    private static final float FLYOFF_TIME = 1f;
    /**
     * Used both as the delay before the fade and as the fade's length, so a fading arrow reaches
     * alpha 0 after 1 second, the same moment its move ends.
     */
    private static final float DURATION_UNTIL_FADE = 0.5f;

    private Sprite _arrowSprite;
    /**
     * The current animation, cleared by onManagedUpdate once it reports finished.
     */
    private IModifier _modifier;

    public PointingArrowVisual(final VilleScene villeScene, final D data,
                               final SpritesheetManager spritesheetManager, final VertexBufferObjectManager vertexBufferObjectManager) {
        this(villeScene, data, spritesheetManager, vertexBufferObjectManager, false);
    }

    public PointingArrowVisual(final VilleScene villeScene, final D data,
                               final SpritesheetManager spritesheetManager, final VertexBufferObjectManager vertexBufferObjectManager,
                               final boolean offsetSelfY) {
        this(villeScene, data, spritesheetManager, vertexBufferObjectManager, null, offsetSelfY);
    }

    public PointingArrowVisual(final VilleScene villeScene, final D data,
                               final SpritesheetManager spritesheetManager, final VertexBufferObjectManager vertexBufferObjectManager,
                               final Callback<VisualData> callback) {
        this(villeScene, data, spritesheetManager, vertexBufferObjectManager, callback, false);
    }

    public PointingArrowVisual(final VilleScene villeScene, final D data,
                               final SpritesheetManager spritesheetManager, final VertexBufferObjectManager vertexBufferObjectManager,
                               final Callback<VisualData> callback, final boolean offsetSelfY) {
        super(data, villeScene.getWorldLayout(), vertexBufferObjectManager, OverlayPositionManager.POSITION_MANAGER);

        _arrowSprite = new Sprite(0, 0, spritesheetManager.getTextureRegion(data._textureRegionName), vertexBufferObjectManager);
        _arrowSprite.setRotation(data._rotation);

        // The rotation pivots on the sprite's bottom edge (Y equal to its height) instead of its
        // centre.
        _arrowSprite.setRotationCenterY(_arrowSprite.getHeight());

        // getWidth and getHeight read the arrow sprite, so it must be created first. The offset
        // centres the arrow, and offsetSelfY lifts it by one more height. For example, a 40x60
        // arrow gives (-20, -30), or (-20, -90) with offsetSelfY.
        final float offsetX = -getWidth() * 0.5f;
        final float offsetY = -(getHeight() * 0.5f + (offsetSelfY ? getHeight() : 0));
        setInternalOffset(offsetX, offsetY);

        final float height = data._changeY;
        final float width = data._changeX;
        // The 90-degree shift means a rotation of 0 gives cos 0 and sin 1, so changeX is 0 and the
        // start point sits _changeY along +Y from the target.
        final float rotationInRadians = MathUtils.degToRad(data._rotation + 90);
        final float changeX = width * FloatMath.cos(rotationInRadians);
        final float changeY = height * FloatMath.sin(rotationInRadians);
        final float toX = data._deltaX;
        // The arrow starts displaced by (changeX, changeY) and moves to (_deltaX, _deltaY).
        final float fromX = toX + changeX;
        final float toY = data._deltaY;
        final float fromY = toY + changeY;

        if (data._fade) {
            // The move and the delay-then-fade run side by side; both take 1 second, after which
            // the listener fires.
            _modifier = new ParallelVisualModifier(
                    new IModifier.IModifierListener<Visual<?>>() {
                        @Override
                        public void onModifierStarted(final IModifier<Visual<?>> pModifier, final Visual<?> pEntity) {
                        }

                        @Override
                        public void onModifierFinished(final IModifier<Visual<?>> pModifier, Visual<?> pEntity) {
                            // The callback is skipped when none was given or when nothing is being
                            // chased.
                            if (callback != null && getChaseVisual() != null) {
                                callback.onCallback(getChaseVisual().getData());
                            }
                        }
                    },
                    new MoveVisualModifier(FLYOFF_TIME, fromX, toX, fromY, toY, EaseBounceOut.getInstance()),
                    new SequenceVisualModifier(new DelayVisualModifier(DURATION_UNTIL_FADE), new AlphaVisualModifier(DURATION_UNTIL_FADE, 1f, 0f))
            );
        } else {
            // Bounces in over 1 second, then returns linearly to the start over 2 seconds, and the
            // loop repeats this pair.
            _modifier = new LoopVisualModifier(new SequenceVisualModifier(new MoveVisualModifier(FLYOFF_TIME, fromX, toX, fromY, toY, EaseBounceOut.getInstance()),
                    new MoveVisualModifier(FLYOFF_TIME * 2f, toX, fromX, toY, fromY, EaseLinear.getInstance())));
        }
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        draw(_arrowSprite, pGLState, pCamera);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // The sprite is updated and drawn by hand from this visual rather than as an attached
        // child.
        _arrowSprite.onUpdate(pSecondsElapsed);

        // A local copy ensures the same modifier that was updated is the one checked. Once it
        // finishes the field is cleared, leaving the arrow at its last position and alpha.
        final IModifier modifier = _modifier;
        if (modifier != null) {
            modifier.onUpdate(pSecondsElapsed, this);

            if (modifier.isFinished()) {
                _modifier = null;
            }
        }
    }

    @Override
    public boolean containsCoordinates(final float sceneX, final float sceneY, final int gridX, final int gridY) {
        // Always false, so the arrow never counts as hit.
        return false;
    }

    @Override
    public float getWidth() {
        return _arrowSprite.getWidth();
    }

    @Override
    public float getHeight() {
        return _arrowSprite.getHeight();
    }

    @Override
    protected void updateInternalPositions() {
        // Keeps the sprite at the internal offset set in the constructor, relative to this visual.
        _arrowSprite.setPosition(_internalOffsetX, _internalOffsetY);
    }

    @Override
    public void dispose() {
        super.dispose();
        // An already-disposed error from the sprite is swallowed, so disposal still completes.
        try {
            _arrowSprite.dispose();
        } catch (IDisposable.AlreadyDisposedException ex) {
            // Do nothing
        }
    }
}
