/*
 * Visual for an NPC entity that shows a caller-supplied mesh sprite anchored at its bottom centre
 * in the world layout. Each frame it runs an optional animation modifier, set through
 * setAnimationHandler, until that modifier finishes. It also copies the entity's horizontal flip
 * onto the sprite.
 */
package com.meldelix.mobileville.visual;

import com.meldelix.mobileville.entity.NPCEntity;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.mesh.MeshEntityVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import java.io.IOException;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class NPCVisual<D extends NPCEntity> extends MeshEntityVisual<D> {
    // Mesh Entity Animation handler
	private IModifier<Visual<?>> _animationHandler;

    public NPCVisual(final D npcEntity, NPCSprite npcSprite, IWorldLayout worldLayout, final VertexBufferObjectManager vertexBufferObjectManager)
            throws IOException {
        super(npcEntity, worldLayout,
              vertexBufferObjectManager,
              WorldLayoutPositionManager.POSITION_MANAGER);

        // Sprite init
        _sprite = npcSprite;
        // Places the sprite at the horizontal centre and bottom of the visual; for example, width
        // 64 and height 96 give position (32, 96).
        _sprite.setPosition(getWidth() * 0.5f, getHeight());
        // Called only after the sprite is assigned and placed, so the offsets are computed with it
        // in place.
        updateInternalOffset();
    }

    @Override
    public NPCSprite getSprite() {
        return (NPCSprite) super.getSprite();
    }

    public void setAnimationHandler(IModifier<Visual<?>> animationHandler) {
        _animationHandler = animationHandler;
    }

    @Override
    public void onManagedUpdate(float secondsElapsed) {
        super.onManagedUpdate(secondsElapsed);

        // Works on a local copy so the field is cleared only if it still holds the finished
        // handler; a handler set during onUpdate survives.
        final IModifier<Visual<?>> animationHandler = _animationHandler;
        if (animationHandler != null) {
            animationHandler.onUpdate(secondsElapsed, this);

            if (animationHandler.isFinished()) {
                if (_animationHandler == animationHandler) {
                    _animationHandler = null;
                }
            }
        }

        if (_sprite != null && _sprite.getMeshAnimationData() != null) {
            // The flip is copied only when it differs, and only once the sprite has mesh animation
            // data.
            if (_sprite.isFlippedHorizontal() != _data.isFlippedHorizontal()) {
                _sprite.setFlippedHorizontal(_data.isFlippedHorizontal());
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        _animationHandler = null;
    }
}
