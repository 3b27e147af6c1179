/*
 * Renders a zoo animal entity as a mesh sprite, with optional dirty-flies and scrubbing-bubbles
 * overlays. The constructor builds the sprite and seeds its eye texture offset from the entity's
 * eye handler. It creates the flies if the entity already shows them, and applies the shadow
 * offset. Each frame, onManagedUpdate advances the wander and bounce modifiers and creates or
 * drops the flies as the entity's flag changes. It then ticks both overlays and copies the eye
 * frame and horizontal flip from the entity. onManagedDraw draws the overlays after the base
 * visual, and updateInternalPositions keeps them placed against the animal's local bounds.
 */
package com.meldelix.zooville.visual.animal;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.mesh.MeshEntityVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooAnimalEyeUpdateHandler;
import com.meldelix.zooville.visual.dirtflies.DirtyFliesSpriteGroup;
import com.meldelix.zooville.visual.minigames.scrubbingbubbles.ScrubbingBubblesEntity;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class ZooAnimalVisual extends MeshEntityVisual<ZooAnimalEntity>
{
    /**
     * Movement modifiers supplied from outside; each is ticked once per frame in onManagedUpdate
     * and cleared once it reports finished.
     */
    private IModifier<Visual<?>>           _wanderModifier;
    private IModifier<Visual<?>>           _bounceModifier;

    private SpritesheetManager             _spritesheetManager;

    private ScrubbingBubblesEntity         _bubbles;
    private DirtyFliesSpriteGroup          _flies;

    public ZooAnimalVisual(ZooAnimalEntity pZooAnimalEntity, IWorldLayout worldLayout, SpritesheetManager spritesheetManager,
            TextureManager pTextureManager, ZMAssetsManager pZMAssetManager,
            MeshAnimationCache pMeshAnimationCache, ProtoVisual pProtoVisual, Genetics pGenetics, VertexBufferObjectManager pVertexBufferObjectManager) throws IOException
    {
        super(pZooAnimalEntity, worldLayout, pVertexBufferObjectManager,
                WorldLayoutPositionManager.POSITION_MANAGER);

        _spritesheetManager = spritesheetManager;

        _sprite = new ZooAnimalSprite(0, 0, pProtoVisual, pGenetics, pTextureManager, pZMAssetManager, pMeshAnimationCache, pVertexBufferObjectManager);
        // Seeding the eye frame here lets the first draw use the entity's current eyes instead of
        // waiting for the first update.
        _sprite.getMeshAnimationData().setMeshAnimationDataTextureCoordinatesOffset(pZooAnimalEntity.getEyeUpdateHandler().getEyeFrame());

        _sprite.setPosition(getWidth() * 0.5f, this.getHeight());

        if (_data.isShowDirtyFlies())
        {
            // Built here only if the entity is already dirty; later changes to the flag are
            // handled in onManagedUpdate.
            _flies = new DirtyFliesSpriteGroup(_spritesheetManager, 5, -90, -90, 90, 90, _vertexBufferObjectManager);
        }

        // A shadow value of zero means no shadow, so the proto's offsets are applied only when it
        // is nonzero.
        if (pProtoVisual.getShadow() != 0)
        {
            super.setShadowOffset(pProtoVisual.mShadowOffsetX, pProtoVisual.mShadowOffsetY);
        }

        // Runs after the sprite and shadow offset are set, so it works from the final sprite
        // setup.
        this.updateInternalOffset();
    }

    public void setWanderModifier(IModifier<Visual<?>> pWanderModifier)
    {
        _wanderModifier = pWanderModifier;
    }

    public void setBounceModifier(IModifier<Visual<?>> pBounceModifier)
    {
        _bounceModifier = pBounceModifier;
    }

    public ScrubbingBubblesEntity getScrubbingBubbles()
    {
        return _bubbles;
    }

    public void setScrubbingBubbles(ScrubbingBubblesEntity bubbles)
    {
        _bubbles = bubbles;
        // Layout is redone only when bubbles are attached; a null value needs no placement because
        // update and draw skip it.
        if (_bubbles != null)
        {
            this.updateInternalPositions();
        }
    }

    @Override
    protected void updateInternalPositions()
    {
        super.updateInternalPositions();

        float animalBoundsLocalMinX = this.getBoundsLocalLeft();
        float animalBoundsLocalMinY = this.getBoundsLocalTop();
        float height = this.getHeight();

        if (_bubbles != null)
        {
            _bubbles.setPosition(animalBoundsLocalMinX, animalBoundsLocalMinY);
        }

        if (_flies != null)
        {
            // The x value centres the flies' scaled width on local x 0; for example, width 180 at
            // scale 1 gives x = -90. The y value is the top bound plus a quarter of the animal's
            // height.
            _flies.setPosition(_flies.getWidth() * _flies.getScaleX() * -0.5f, animalBoundsLocalMinY + height * 0.25f);
        }
    }

    @Override
    public ZooAnimalSprite getSprite()
    {
        return (ZooAnimalSprite) super.getSprite();
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);

        // The local copy makes the identity check below clear the field only if it still holds the
        // modifier that just finished, so a replacement set during onUpdate is kept.
        IModifier<Visual<?>> wander = _wanderModifier;
        if (wander != null)
        {
            wander.onUpdate(pSecondsElapsed, this);
            if (wander.isFinished() && _wanderModifier == wander)
            {
                _wanderModifier = null;
            }
        }

        // Same pattern as the wander modifier: the field is cleared only if no new bounce was set
        // while this one ran.
        IModifier<Visual<?>> bounce = _bounceModifier;
        if (bounce != null)
        {
            bounce.onUpdate(pSecondsElapsed, this);
            if (bounce.isFinished() && _bounceModifier == bounce)
            {
                _bounceModifier = null;
            }
        }

        // Flies follow the entity's flag: they are created and positioned the first frame it is
        // on, and dropped as soon as it turns off.
        if (_flies == null && _data.isShowDirtyFlies())
        {
            _flies = new DirtyFliesSpriteGroup(_spritesheetManager, 5, -90, -90, 90, 90, _vertexBufferObjectManager);
            this.updateInternalPositions();
        }
        else if (!_data.isShowDirtyFlies())
        {
            _flies = null;
        }

        if (_flies != null)
        {
            _flies.onUpdate(pSecondsElapsed);
        }

        if (_bubbles != null)
        {
            _bubbles.onUpdate(pSecondsElapsed);
        }

        if (_sprite != null && _sprite.getMeshAnimationData() != null)
        {
            ZooAnimalEyeUpdateHandler.EyeFrame eyeFrame = _data.getEyeUpdateHandler().getEyeFrame();
            // This is a reference comparison, so the mesh data is written only when the handler
            // returns a different frame object.
            if (eyeFrame != _sprite.getMeshAnimationData().getMeshAnimationDataTextureCoordinatesOffset())
            {
                _sprite.getMeshAnimationData().setMeshAnimationDataTextureCoordinatesOffset(eyeFrame);
            }

            if (_sprite.isFlippedHorizontal() != _data.isFlippedHorizontal())
            {
                _sprite.setFlippedHorizontal(_data.isFlippedHorizontal());
            }
        }
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera)
    {
        super.onManagedDraw(pGLState, pCamera);

        // Overlays are drawn after super, so they render over the animal.
        draw(_flies, pGLState, pCamera);
        draw(_bubbles, pGLState, pCamera);
    }

    @Override
    public void dispose()
    {
        super.dispose();

        _wanderModifier = null;
        _bounceModifier = null;
    }
}
