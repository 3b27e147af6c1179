/*
 * Draws a MoodBubble as a thought-cloud sprite with at most one icon child per mood. On each
 * managed update it compares the data's mood with its cached copy; on a change it hides the old
 * icon and, for HUNGRY, rebuilds the icon sprite from the data's icon name. While the data's fade
 * flag is set, it steps a delay-then-alpha sequence by hand each frame, and when that sequence
 * ends it clears the flag, hides the bubble and restores alpha. Drawing, size, hit tests and
 * placement all go through the background sprite.
 */
package com.meldelix.zooville.visual.moodbubble;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.IAlphaVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AlphaVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DelayVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.modifier.IModifier;

public class MoodBubbleVisual extends Visual<MoodBubble> implements IAlphaVisual {
    /**** Private Static Constants                                                     ****/
    /****************************************************************************/
    private static final float ICON_SCALE = 0.7f;
    private static final float BG_SCALE = 0.9f;
    //TODO make configurable
    private static final float CENTER_OFFSET_X = 0.5f;
    /**
     * Applied both to the cloud's scale centre and to the icon position, so the icon stays aligned
     * with the point the cloud scales around.
     */
    private static final float CENTER_OFFSET_Y = -2.5f;


    /****************************************************************************/

    /**** Private Member Variables                                                     ****/
    /****************************************************************************/
    private Sprite _bgSprite;
    /**
     * One slot per Mood, indexed by ordinal; only the HUNGRY slot is ever filled here.
     */
    private Sprite[] _moodSprites; // emote sprites
    /**
     * Null until the first update, so any non-null data mood triggers the first build.
     */
    private MoodBubble.Mood _mood;
    private int _currentMoodIdx;
    private SpritesheetManager _spritesheetManager;
    /**
     * True while a fade is in progress, so the finished sequence is reset only once, at the start
     * of a new fade.
     */
    private boolean _fadeStarted;
    /**
     * Shared across fades and reused through reset rather than rebuilt.
     */
    private SequenceVisualModifier _fadeModifier;



    /****************************************************************************/

    /**** Constructor                                                                  ****/
    /****************************************************************************/
    public MoodBubbleVisual(VilleScene pVilleScene, MoodBubble pMoodBubble,
            SpritesheetManager pSpritesheetManager,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pMoodBubble, pVilleScene.getWorldLayout(), pVertexBufferObjectManager,
            OverlayPositionManager.POSITION_MANAGER);
        _spritesheetManager = pSpritesheetManager;
        _bgSprite = new Sprite(0, 0, pSpritesheetManager.getTextureRegion("thought_cloud.png"), pVertexBufferObjectManager);
        // Scales around a point just off the texture centre, shifted by the same offsets as the
        // icon.
        _bgSprite.setScaleCenter(_bgSprite.getWidth() * 0.5f + CENTER_OFFSET_X, _bgSprite.getHeight() * 0.5f + CENTER_OFFSET_Y);
        _bgSprite.setScale(BG_SCALE);
        // A bubble already flagged to fade when its visual is created is hidden at once and the
        // flag is cleared, without running the fade.
        if (_data._fadeOut) {
            _data.hideMood();
            _data._fadeOut = false;
            _bgSprite.setAlpha(1.0f);
        }
        _moodSprites = new Sprite[MoodBubble.Mood.values().length];
        // Starts on the UNNAMED slot, which is never filled, so nothing shows before the first
        // mood change.
        _currentMoodIdx = MoodBubble.Mood.UNNAMED.ordinal();
        //_mood is not set so keep the sprite hidden
        _bgSprite.setVisible(false);
        // Uses the scaled size, so the cloud sits centred horizontally and entirely above the
        // overlay's anchor point.
        setInternalOffset(-getWidth()*0.5f, -getHeight());

        // Waits two seconds, then fades alpha from 1 to 0 over one second through setAlpha.
        _fadeModifier = new SequenceVisualModifier(new DelayVisualModifier(2.0f),
                new AlphaVisualModifier(1.0f, 1.0f, 0.0f, new IModifier.IModifierListener<Visual<?>>() {
                    @Override
                    public void onModifierStarted(IModifier<Visual<?>> pModifier, Visual<?> pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<Visual<?>> pModifier, Visual<?> pItem) {
                        //We set fadeOut to false otherwise we won't see updated mood values
                        _data._fadeOut = false;
                        // Lets the next fade reset the finished sequence.
                        _fadeStarted = false;
                        // Hides the bubble before alpha is restored, so the reset does not flash
                        // it back on.
                        _data.hideMood();
                        ((IAlphaVisual)pItem).setAlpha(1.0f);
                    }
                }
        ));

    }

    /****************************************************************************/

    /**** Managed Update/Draw                                                          ****/
    /****************************************************************************/
    @Override
    public void onManagedUpdate(float secondsElapsed) {
        super.onManagedUpdate(secondsElapsed);
        //The mood sprite is created here instead of in the constructor,
        //only once a spritesheet manager is available
        if (_spritesheetManager != null && _data._mood != null &&
                (_mood != _data._mood || _data._fadeOut)) {
            //The mood changed, so swap the mood sprite
            if (_data._mood != _mood) {
                //Hide the existing mood
                if (_moodSprites[_currentMoodIdx] != null) {
                    // Stops any animation on the old icon so it cannot keep changing while hidden.
                    _moodSprites[_currentMoodIdx].clearEntityModifiers();
                    _moodSprites[_currentMoodIdx].setVisible(false);
                }

                //Set the new Mood for the Visual data
                _mood = _data._mood;
                // Each mood keeps its own sprite slot, looked up by this index.
                _currentMoodIdx = _mood.ordinal();

                switch (_mood) {
                    case HUNGRY:
                        // Any previous hungry icon is detached and disposed first, so a newly
                        // picked icon name takes effect.
                        if (_moodSprites[_currentMoodIdx] != null) {
                            _bgSprite.detachChild(_moodSprites[_currentMoodIdx]);
                            _moodSprites[_currentMoodIdx].dispose();
                            _moodSprites[_currentMoodIdx] = null;
                        }

                        // The name is set by MoodBubble.setMood when the mood becomes HUNGRY.
                        ITextureRegion region = _spritesheetManager.getTextureRegion(getData().getHungryIconImageName());
                        Sprite s = new Sprite(0, 0, region, _vertexBufferObjectManager);
                        s.setScale(ICON_SCALE);
                        // Centres the unscaled icon in the unscaled cloud, plus the offsets: a
                        // cloud 100 wide and an icon 40 wide give x = 30 + 0.5 = 30.5.
                        s.setPosition(
                                (_bgSprite.getWidth() - s.getWidth()) / 2.0f + CENTER_OFFSET_X,
                                (_bgSprite.getHeight() - s.getHeight()) / 2.0f + CENTER_OFFSET_Y);
                        _moodSprites[_currentMoodIdx] = s;
                        _bgSprite.attachChild(s);
                        break;
                    // Other moods have no icon, so only the cloud's visibility changes.
                    default:
                        break;
                }
            }
            //The thought cloud sprite should be shown only if there is any mood other than HAPPY
            _bgSprite.setVisible(_currentMoodIdx != MoodBubble.Mood.HAPPY.ordinal());
            // Runs every frame during a fade, since the fade flag keeps this block active; the
            // sequence then sets the alpha again when stepped below.
            _bgSprite.setAlpha(1.0f);

            //If this MoodBubble has the fadeOut flag the bubble should hide
            if (_data._fadeOut) {
                // A finished fade is reset to run again when a new fade begins; it is stepped every frame.
                if (!_fadeStarted && _fadeModifier != null && _fadeModifier.isFinished()) {
                    // A finished sequence would do nothing when stepped, so it is rewound before a
                    // new fade.
                    _fadeModifier.reset();
                }
                _fadeStarted = true;
                if (_fadeModifier != null) {
                    // Stepped by hand with this visual as target; its alpha step reaches the cloud
                    // through setAlpha.
                    _fadeModifier.onUpdate(secondsElapsed, this);
                }
            }

            if (_moodSprites[_currentMoodIdx] != null) {
                // Re-shown on every pass, which undoes the hiding done when switching moods.
                _moodSprites[_currentMoodIdx].setVisible(true);
            }

        }
    }

    @Override
    protected void onManagedDraw(GLState state, Camera camera) {
        // Draws only the cloud; the icon is drawn as its child.
        draw(_bgSprite, state, camera);
    }

    /****************************************************************************/

    /**** Public Getters/Setters                                                       ****/
    /****************************************************************************/
    @Override
    public void setAlpha(float alpha) {
        // Changes only the cloud sprite's alpha; it is the target of the fade sequence.
        _bgSprite.setAlpha(alpha);
    }

    public ITextureRegion getHungryIcon() {
        // Null until a HUNGRY mood has been built on an update.
        return _moodSprites[MoodBubble.Mood.HUNGRY.ordinal()] == null ? null : _moodSprites[MoodBubble.Mood.HUNGRY.ordinal()].getTextureRegion();
    }

    public String getHungryIconImageName() {
        return getData().getHungryIconImageName();
    }

    public Sprite getBackgroundSprite() {
        return _bgSprite;
    }

    /****************************************************************************/

    /**** Public Methods                                                               ****/
    /****************************************************************************/
    @Override
    public float getWidth() {
        // Scaled size, so the cloud's texture width times 0.9.
        return _bgSprite.getWidthScaled();
    }

    @Override
    public float getHeight() {
        return _bgSprite.getHeightScaled();
    }

    @Override
    public boolean containsCoordinates(float pX, float pY, int gridX, int gridY) {
        // Hit testing uses only the cloud sprite and ignores the grid coordinates.
        return _bgSprite.contains(pX, pY);
    }
    /****************************************************************************/

    /**** Handlers                                                                     ****/
    /****************************************************************************/
    @Override
    protected void updateInternalPositions() {
        // The internal offset set in the constructor places the cloud above and centred on the
        // anchor.
        _bgSprite.setPosition(_internalOffsetX, _internalOffsetY);
    }

    /****************************************************************************/

    /**** Garbage Collection                                                           ****/
    /****************************************************************************/
    @Override
    public void dispose() {
        super.dispose();
        try{
            // A sprite that has already been disposed throws, which is ignored here and in the
            // loop below.
            _bgSprite.dispose();
        } catch (IDisposable.AlreadyDisposedException e) {
            // Do nothing
        }
        // Disposes every icon slot that is filled; in practice that is at most the HUNGRY icon.
        for (int i = _moodSprites.length - 1; i >= 0; --i) {
            if (_moodSprites[i] != null) {
                //The mood sprite may already have been disposed
                try {
                    _moodSprites[i].dispose();
                } catch (IDisposable.AlreadyDisposedException e) {
                    // Do nothing
                }
            }
        }
    }

    /****************************************************************************/


}
