/*
 * Draws a fruit drop at half scale and, when asked to animate, makes it fall and then bounce. The
 * constructor derives a drop height and sets it as the starting altitude. It then builds a
 * sequence modifier: a linear fall to altitude 0, followed by a one-second bounce shaped by a
 * custom ease. onManagedUpdate advances that modifier each frame and drops it once it reports
 * finished. dispose clears the modifier so no further animation runs.
 */
package com.meldelix.zooville.visual.fruitdrop;

import android.util.FloatMath;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AltitudeModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class FruitDropVisual extends SpriteVisual<FruitDrop>
{
    private static final float FRUIT_SCALE = 0.5f;
    
    private static final float INITIAL_DROP_RATE = 750f;
    private static final float BOUNCE_DURATION = 1f;
    
    /**
     * One scale per bounce segment, so it always holds one more entry than BOUNCE_TIMES; later
     * bounces are lower.
     */
    private static final float[] BOUNCE_SCALES = new float[] { 1f, 0.65f, 0.35f };
    /**
     * Segment boundaries as fractions of BOUNCE_DURATION: [0, 0.5), [0.5, 0.825) and [0.825, 1].
     */
    private static final float[] BOUNCE_TIMES = new float[] { 0.5f, 0.825f };
    private static final float BOUNCE_HEIGHT = 75f;
    
    private static final IEaseFunction BounceEaseFunction = new IEaseFunction()
    {
        @Override
        public float getPercentage(float secondsElapsed, float duration)
        {
            return this.getValue(secondsElapsed / duration);
        }
        
        public float getValue(float percentageDuration)
        {
            // Defaults to the last segment, with bounceEnd 1, for fractions at or past 0.825.
            int bounceNum = BOUNCE_TIMES.length;
            float bounceStart = 0, bounceEnd = 1;
            
            for (int i = 0; i < BOUNCE_TIMES.length; i++)
            {
                if (percentageDuration < BOUNCE_TIMES[i])
                {
                    // this is the current bounce
                    
                    bounceNum = i;
                    bounceEnd = BOUNCE_TIMES[i];
                    break;
                }
                else
                    bounceStart = BOUNCE_TIMES[i];
            }
            
            // Runs a half sine over the segment, so each segment starts and ends at 1 and dips to
            // 1 minus its scale at its midpoint. At 0.25 the result is 1 - 1*sin(pi/2) = 0; at
            // 0.6625 it is 0.35; at 0.9125 it is 0.65.
            return 1f - BOUNCE_SCALES[bounceNum] * FloatMath.sin((percentageDuration - bounceStart) / (bounceEnd - bounceStart) * (float) Math.PI);
        }
    };
    
    private IModifier<Visual<?>> _dropModifier;
    
    public FruitDropVisual(VilleScene villeScene, FruitDrop fruitDrop, SpritesheetManager spritesheetManager, String headerTag, boolean animate, VertexBufferObjectManager vertexBufferObjectManager)
    {
        super(fruitDrop, villeScene.getWorldLayout(), spritesheetManager, vertexBufferObjectManager, WorldLayoutPositionManager.POSITION_MANAGER, headerTag + ".png");
        
        setScale(FRUIT_SCALE);
        
        _touchUpscaleEnabled = true;
        // These fields are set only when touch upscaling is enabled.
        _touchUpscale = 100f;
        _touchUpscaleMax = 1.5f;
        
        if (animate)
        {
            IWorldLayout worldLayout = villeScene.getWorldLayout();
            IWorldBounds worldBounds = worldLayout.getWorldBounds();
            
            this.onUpdatePosition();
            // The reference line lies above the world's top scene edge by the top margin plus the
            // sprite height. With _positionY 400, getSceneYMin 0, margin 50 and height 40, the
            // drop height is 400 - (-90) = 490.
            float dropHeight = _positionY - (worldBounds.getSceneYMin(worldLayout) - worldLayout.getMarginTop() - this.getHeight());
            
            // A non-positive height leaves the visual at its position, with no modifier.
            if (dropHeight > 0)
            {
                this.setAltitude(dropHeight);
                _dropModifier = getDropModifier(dropHeight);
            }
        }
        
        // Uses the sprite's own width and height, giving an offset of minus half the width and
        // minus the full height.
        this.setInternalOffset(-0.5f * _sprite.getWidth(), -_sprite.getHeight());
    }
    
    @Override
    protected void onManagedUpdate(float sceneTimeElapsedSinceLastFrameSeconds)
    {
        super.onManagedUpdate(sceneTimeElapsedSinceLastFrameSeconds);
        
        // Read into a local so the null check and the update use the same instance.
        IModifier<Visual<?>> dropModifier = _dropModifier;
        
        if (dropModifier != null)
        {
            dropModifier.onUpdate(sceneTimeElapsedSinceLastFrameSeconds, this);
            
            if (dropModifier.isFinished())
                _dropModifier = null;
        }
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        
        _dropModifier = null;
    }
    
    private static IModifier<Visual<?>> getDropModifier(float dropHeight)
    {
        // The fall lasts height / 750 seconds (490 gives about 0.65 s). The bounce then runs from
        // altitude 75 to 0 over BOUNCE_DURATION, with BounceEaseFunction supplying the percentage.
        return new SequenceVisualModifier(new AltitudeModifier(Math.abs(dropHeight) / INITIAL_DROP_RATE, dropHeight, 0f),
                                          new AltitudeModifier(BOUNCE_DURATION, BOUNCE_HEIGHT, 0f, BounceEaseFunction));
    }
}
