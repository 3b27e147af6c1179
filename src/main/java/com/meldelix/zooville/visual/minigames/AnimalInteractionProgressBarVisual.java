/*
 * Draws the horizontal progress bar of an animal interaction minigame, with its bonus markers, a
 * feedback caption and an optional tutorial overlay, all built from the interaction's proto data.
 * The bar has four layers, a background and three colours, and each layer has a left cap, a
 * stretchable center and a right cap. Progress is shown by scaling the center from its left edge
 * and moving the right cap to the new end. Animated progress uses modifiers held in arrays and
 * advanced by hand in onManagedUpdate; the orange layer's modifier passes each step back to the
 * data through onAnimateUpdate. Subclasses supply the tutorial strings and frames, the failure
 * animation and bonus taps.
 */
package com.meldelix.zooville.visual.minigames;

import android.util.Log;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.proto.BonusMarker;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.visual.moodbubble.MoodBubble;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.IDisposable;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Indexes 0 to 3 of the sprite arrays are the colour constants below, and every owned entity is
 * drawn and updated explicitly by this visual's own onManagedDraw and onManagedUpdate.
 */
public abstract class AnimalInteractionProgressBarVisual<D extends AnimalInteractionProgressBar> extends Visual<D>
{
    /**
     * Font key used both for the bonus feedback caption and for every tutorial label.
     */
    public static final String BONUS_FEEDBACK_FONT = "BonusFeedbackFont";
    /**
     * Localization key, in the "Main" table, of the tutorial frame's title.
     */
    public static final String LOC_KEY_TUTORIAL_TITLE = "MinigameTutorialTitle";
    
    // The background of the progress bar and it's foreground colors, by definition in the progress bar sprite sheet in Zooville.
    public static final int BACKGROUND = 0;
    public static final int ORANGE_BAR = 1;
    public static final int GREEN_BAR = 2;
    public static final int RED_BAR = 3;

    /**
     * getHeight always returns this fixed height, whatever the textures measure, so vertical
     * layout that uses getHeight() depends on it.
     */
    protected static final float DEFAULT_BAR_HEIGHT = 80f;

    /**
     * loadSprites looks these names up in left, center, right triples, one triple per colour
     * index.
     */
    public static final String TEXTURE_BACKGROUND_LEFT = "BackgroundBarLeft";
    public static final String TEXTURE_BACKGROUND_CENTER = "BackgroundBarCenter";
    public static final String TEXTURE_BACKGROUND_RIGHT = "BackgroundBarRight";

    public static final String TEXTURE_ORANGE_LEFT = "OrangeBarLeft";
    public static final String TEXTURE_ORANGE_CENTER = "OrangeBarCenter";
    public static final String TEXTURE_ORANGE_RIGHT = "OrangeBarRight";

    public static final String TEXTURE_GREEN_LEFT = "GreenBarLeft";
    public static final String TEXTURE_GREEN_CENTER = "GreenBarCenter";
    public static final String TEXTURE_GREEN_RIGHT = "GreenBarRight";

    public static final String TEXTURE_RED_LEFT = "RedBarLeft";
    public static final String TEXTURE_RED_CENTER = "RedBarCenter";
    public static final String TEXTURE_RED_RIGHT = "RedBarRight";
    
    public static final String TEXTURE_BONUS_SPLASH = "mg_bonus_splash.png";

    public static final String TEXTURE_TUTORIAL_BACKGROUND = "mg_intro_frame.png";
    public static final String TEXTURE_TUTORIAL_TARGET = "mg_bonus.png";

    public static final float PROGRESS_BAR_SIZE_FACTOR = .8f;
    
    /**
     * Colour whose center scale onAnimateUpdate reads as the current progress; only
     * showProgressBar changes it.
     */
    protected int _progressBarColor;
    protected VilleScene _scene;
    protected ITextureRegion _iconTexture;
    /**
     * Ease function for animated setProgress calls, built from the proto's bar length, velocity
     * and acceleration; each animated modifier shares this one instance.
     */
    protected IEaseFunction _accelerationEaseFunc;
    /**
     * One entry per bonus marker in the proto, in proto order, so a bonus marker id is an index
     * into this array and into _bonusIcons and _bonusSplashSprites.
     */
    protected BonusMarkerEntity[] _bonusMarkers;
    protected Sprite[] _bonusIcons;
    protected Sprite[] _bonusSplashSprites;
    protected Text _feedbackText;
    protected Rectangle _feedbackBackground;
    protected IFont _feedbackFont;
    
    // Animation effect.
    protected Sprite[] _leftSprites = new Sprite[4];
    /**
     * Each center is created with the bar length as its width, so a scaleX of 1 means a full bar
     * and its scaleX times 100 is the progress percentage.
     */
    protected Sprite[] _centerSprites = new Sprite[4]; // Centers are used as the scale factor.
    protected Sprite[] _rightSprites = new Sprite[4];
    /**
     * Three slots for the three colour layers: slot i animates colour i + 1, and the background
     * has no slot. A null slot means no running animation.
     */
    private ScaleAtModifier[] _centerScaleModifiers = new ScaleAtModifier[3];
    /**
     * Uses the same slot mapping as _centerScaleModifiers, so slot i moves the right cap of colour
     * i + 1.
     */
    private MoveXModifier[] _rightMoveModifiers = new MoveXModifier[3];
    
    // Tutorial elements.
    protected Sprite _background;
    protected AnimatedSprite _tutorialAnimation;
    protected Text _titleLabel;
    protected Text _insideLabel;
    protected Sprite _target;
    protected Sprite _targetDetail;
    protected Text _instructionLabel;
    /**
     * Controls whether the tutorial entities are drawn and updated; it is set by
     * addTutorialAnimation and cleared by endTutorialAnimation.
     */
    private boolean _tutorialAdded;
    
    /**
     * Builds every sprite at once. The tutorial elements wait for addTutorialAnimation, and the
     * bar starts with only the background visible.
     */
    public AnimalInteractionProgressBarVisual(VilleScene scene, D data, SpritesheetManager textureManager, VilleFontManager fontManager, ITextureRegion iconTexture, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        // Placement is handled by the overlay position manager in the scene's world layout, not by
        // coordinates set here.
        super(data, scene.getWorldLayout(), pVertexBufferObjectManager, OverlayPositionManager.POSITION_MANAGER);
 
        _scene = scene;
        
        // Default color is background.
        _progressBarColor = BACKGROUND;
        // Must be set before loadSprites runs, because loadSprites places the bonus icons with
        // this texture, or with a default icon when it is null.
        _iconTexture = iconTexture;
        
        this.loadSprites(0.0f, data, textureManager, fontManager);

        ProtoAnimalInteraction proto = this.getAnimalData()._proto;
        // Created after loadSprites but before any animated setProgress call, which is the only
        // code that reads it.
        _accelerationEaseFunc = new AccelerationEaseFunction(proto.getProgressBarLength(), proto.getProgressBarVelocity(), proto.getProgressBarAcceleration(), 0.0f);
        
        // Tutorial elements get drawn on demand.
        _tutorialAdded = false;
    }
    
    /**
     * Localization key for the text shown inside the tutorial frame, translated from the "Main"
     * table.
     */
    protected abstract String getTutorialTargetString();
    
    /**
     * Localization key for the instruction line along the bottom of the tutorial frame.
     */
    protected abstract String getTutorialInstruction();
    
    /**
     * Frames for the animated demonstration on the left side of the tutorial frame.
     */
    protected abstract ITiledTextureRegion getTutorialAnimationFrames(SpritesheetManager textureManager);
    
    /**
     * Lays out the tutorial overlay relative to a frame centered horizontally over the bar, 100
     * pixels down. Calling it again builds a new set of entities and leaves the previous ones
     * undisposed.
     */
    public void addTutorialAnimation(SpritesheetManager textureManager, VilleFontManager fontManager)
    {
        _tutorialAdded = true;
        
        ZMLocalization localizationMgr = this._data._controller.getLocalizationManager();

        ITextureRegion backgroundTexture = textureManager.getTextureRegion(TEXTURE_TUTORIAL_BACKGROUND);
        // Centered horizontally: for a bar 340 wide and a frame 300 wide, the frame's x is (340 -
        // 300) / 2 = 20.
        _background = new Sprite((this.getWidth() - backgroundTexture.getWidth())/2, 100, backgroundTexture, _vertexBufferObjectManager);
        
        ITiledTextureRegion animation = this.getTutorialAnimationFrames(textureManager);
        // Centers the first frame on a point 77 pixels into the tutorial frame and centers it
        // vertically as well.
        _tutorialAnimation = new AnimatedSprite(_background.getX() + (77 - animation.getWidth(0)/2), _background.getY() + (_background.getHeight() - animation.getHeight(0))/2, animation, _vertexBufferObjectManager);
        // AndEngine takes this as the duration of each frame in milliseconds.
        _tutorialAnimation.animate(300);
        
        IFont tutorialFont = fontManager.getFont(BONUS_FEEDBACK_FONT);
        String titleText = localizationMgr.translate("Main", LOC_KEY_TUTORIAL_TITLE);
        // Centered horizontally from the font's measured text width and placed 3 pixels below the
        // frame's top.
        _titleLabel = new Text(_background.getX() + (_background.getWidth() - FontUtils.measureText(tutorialFont, titleText))/2, _background.getY() + 3, tutorialFont, titleText, _vertexBufferObjectManager);

        // Starts 180 pixels into the frame and is centered vertically on one line height.
        _insideLabel = new Text(_background.getX() + 180, _background.getY() + (_background.getHeight() - tutorialFont.getLineHeight())/2, tutorialFont, localizationMgr.translate("Main", this.getTutorialTargetString()), _vertexBufferObjectManager);
        
        ITextureRegion targetTexture = textureManager.getTextureRegion(TEXTURE_TUTORIAL_TARGET);
        // Right-aligned with a 10 pixel margin from the frame's right edge and centered
        // vertically.
        _target = new Sprite(_background.getX() + _background.getWidth() - targetTexture.getWidth() - 10, _background.getY() + (_background.getHeight() - targetTexture.getHeight())/2, targetTexture, _vertexBufferObjectManager);
        
        // Puts the minigame's icon at the center of the target sprite.
        _targetDetail = new Sprite(_target.getX() + (_target.getWidth() - _iconTexture.getWidth())/2, _target.getY() + (_target.getHeight() - _iconTexture.getHeight())/2, _iconTexture, _vertexBufferObjectManager);
        
        String instructionText = localizationMgr.translate("Main", this.getTutorialInstruction());
        // Centered horizontally, with its line bottom 6 pixels above the frame's bottom edge.
        _instructionLabel = new Text(_background.getX() + (_background.getWidth() - FontUtils.measureText(tutorialFont, instructionText))/2, _background.getY() + _background.getHeight() - tutorialFont.getLineHeight() - 6, tutorialFont, instructionText, _vertexBufferObjectManager);
    }
    
    /**
     * Clears the flag before disposing, so draw and update stop touching the tutorial entities. A
     * second call is a no-op until addTutorialAnimation runs again.
     */
    public void endTutorialAnimation()
    {
        if (_tutorialAdded)
        {
            _tutorialAdded = false;
            
            _background.dispose();
            _tutorialAnimation.dispose();
            _titleLabel.dispose();
            _insideLabel.dispose();
            _target.dispose();
            _targetDetail.dispose();
            _instructionLabel.dispose();
        }
    }
    
    public abstract void animateMinigameFailed();
    
    public AnimalInteractionProgressBar getAnimalData()
    {
        // The data is already typed D, which extends AnimalInteractionProgressBar, so this cast
        // only narrows the return type for callers.
        return (AnimalInteractionProgressBar) this.getData();
    }

    public int getProgressBarColor()
    {
        return _progressBarColor;
    }
    
    /**
     * Called by the orange layer's modifier on each step and turns its scale into a percentage: a
     * scale of 0.75 gives 75. If the value goes past 100, the animations are dropped and the bar
     * is snapped to exactly 100 without animation.
     */
    public void onAnimateUpdate()
    {
        // Reads the layer chosen by showProgressBar, not the orange layer whose modifier makes
        // this call. All colour layers animate to the same target, so any colour layer gives the
        // same value.
        float percentageReached = _centerSprites[_progressBarColor].getScaleX() * 100.0f;
        this.getAnimalData().updateProgress(percentageReached);
        
        if (percentageReached > 100.0f)
        {
            this.stopAllAnimations();
            this.setProgress(100.0f, false);
        }
    }
    
    /**
     * Only nulls the slots; onManagedUpdate skips null slots, so the sprites stay at their current
     * scale and position.
     */
    public void stopAllAnimations()
    {
        for (int color = 0; color < _centerScaleModifiers.length; color++)
        {
            _centerScaleModifiers[color] = null;
            _rightMoveModifiers[color] = null;
        }
    }

    /**
     * Records the colour for onAnimateUpdate and getProgressBarColor, then shows that colour layer
     * alone over the background.
     */
    public void showProgressBar(int color)
    {
        _progressBarColor = color;
        
        this.showProgressBarInternal(color);
    }
    
    /**
     * Any failure, such as an id outside the marker array, is logged through Debug.e and
     * swallowed, so the caller never sees an exception.
     */
    public void setBonusMarkerColor(int bonusMarkerId, int color)
    {
        try
        {
            _bonusMarkers[bonusMarkerId].setBonusMarkerColor(color);
        } 
        catch (Throwable t)
        {
            Debug.e(t);
        }
    }
    
    /**
     * Starts at 1, so the background layer stays visible. Passing BACKGROUND (0) matches none of
     * the colour layers and hides all three.
     */
    private void showProgressBarInternal(int color)
    {
        for (int progressBarColor = 1; progressBarColor < _centerSprites.length; progressBarColor++)
        {
            boolean visible = (progressBarColor == color);
            _leftSprites[progressBarColor].setVisible(visible);
            _centerSprites[progressBarColor].setVisible(visible);
            _rightSprites[progressBarColor].setVisible(visible);    
        }
    }

    /**
     * The first call, or a message longer than the current text can hold, creates the text. Later
     * calls re-center it horizontally and keep its y position.
     */
    public void setBonusFeedbackText(String bonusFeeback)
    {
        // Shown before the text is placed, so the background appears even if the text is created
        // on this call.
        _feedbackBackground.setVisible(true);
        
        float textWidth = FontUtils.measureText(_feedbackFont, bonusFeeback);
        
        // The text's capacity is the length of the message it was created with. After "Great!" (6
        // characters), "Perfect!" (8) replaces the Text object, while "Nice!" (5) reuses it.
        if (_feedbackText == null || bonusFeeback.length() > _feedbackText.getCharactersMaximum())
        {
            if (_feedbackText != null)
            {
                _feedbackText.dispose();
            }
            // With the default height of 80, new text sits at y = 50, 10 pixels below the top of
            // the feedback background.
            _feedbackText = new Text(_feedbackBackground.getX() + (_feedbackBackground.getWidth() - textWidth)/2, this.getHeight()/2 + 10, _feedbackFont, bonusFeeback, bonusFeeback.length(), new Text.TextOptions(HorizontalAlign.CENTER), _vertexBufferObjectManager, VertexBufferObject.DrawType.STATIC);            
        } else
        {
            _feedbackText.setPosition(_feedbackBackground.getX() + (_feedbackBackground.getWidth() - textWidth)/2, _feedbackText.getY());
            _feedbackText.setText(bonusFeeback);
        }        
    }    
    
    /**
     * Puts every colour layer at the given percentage: the center's scaleX becomes percentage /
     * 100 and the right cap moves to the scaled end. Values outside 0 to 100 are rejected with
     * IllegalArgumentException before anything changes.
     */
    public void setProgress(float percentageComplete, boolean animate)
    {
        if (percentageComplete < 0.0f || percentageComplete > 100.0f)
        {
            throw new IllegalArgumentException("Progress amount must be between 0 and 100 inclusive.");
        }    
        
        if (percentageComplete == 0.0f)
        {
            // Zero hides every colour layer but leaves _progressBarColor unchanged, so a later
            // showProgressBar is needed to show a colour again.
            this.showProgressBarInternal(BACKGROUND);
        }
        
        for (int color = 1; color < _centerSprites.length; color++)
        {        
            if (animate)
            {
                // Center is expected to be a zero anchor and is scaled to hit the desired width.
                if (color == 1)
                {
                    // The duration is Float.MAX_VALUE, so time alone never ends the modifier; the
                    // ease function decides how far toward the target scale each elapsed time
                    // gets. The pivot at (0, 0) keeps the left edge fixed.
                    _centerScaleModifiers[color - 1] = new ScaleAtModifier(Float.MAX_VALUE, _centerSprites[color].getScaleX(), percentageComplete/100.0f, _centerSprites[color].getScaleY(), _centerSprites[color].getScaleY(), 0.0f, 0.0f, _accelerationEaseFunc)
                    {
                        @Override
                        protected void onSetValues(IEntity itemEntity, float percentageDone, float from, float to)
                        {
                            // Steps with an eased fraction above 1 are ignored, so the bar never
                            // passes its target. onAnimateUpdate still runs on every step, which
                            // keeps the data's progress updated.
                            if (percentageDone <= 1.0f)
                            {
                                super.onSetValues(itemEntity, percentageDone, from, to);
                            }
                            
                            // Only the orange layer reports progress; the green and red modifiers
                            // below move their sprites without calling back.
                            AnimalInteractionProgressBarVisual.this.onAnimateUpdate();
                        }                        
                    };                  
                } else
                {
                    // Same animation as the orange layer, so a colour switch during the animation
                    // shows a bar of the same length.
                    _centerScaleModifiers[color - 1] = new ScaleAtModifier(Float.MAX_VALUE, _centerSprites[color].getScaleX(), percentageComplete/100.0f, _centerSprites[color].getScaleY(), _centerSprites[color].getScaleY(), 0.0f, 0.0f, _accelerationEaseFunc)
                    {
                        @Override
                        protected void onSetValues(IEntity itemEntity, float percentageDone, float from, float to)
                        {
                            if (percentageDone <= 1.0f)
                            {
                                super.onSetValues(itemEntity, percentageDone, from, to);
                            }
                        }                        
                    };                    
                }
                // Moves the right cap to the center's left x plus the unscaled width times the
                // fraction: with the center at x 20 and width 300, a target of 40% gives 20 + 300
                // * 0.4 = 140.
                _rightMoveModifiers[color - 1] = new MoveXModifier(Float.MAX_VALUE, _rightSprites[color].getX(), _centerSprites[color].getX() + _centerSprites[color].getWidth() * (percentageComplete / 100.0f), _accelerationEaseFunc)
                {
                    @Override
                    protected void onSetValue(IEntity itemEntity, float percentageDone, float x)
                    {
                        if (percentageDone <= 1.0f)
                        {
                            super.onSetValue(itemEntity, percentageDone, x);
                        }
                    }                    
                };
            } else
            {
                // Scales from the left edge so the bar grows to the right and does not grow around
                // its middle.
                _centerSprites[color].setScaleCenter(0.0f, 0.0f);
                _centerSprites[color].setScaleX(percentageComplete/100.0f);
                // getWidthScaled already includes the new scale, so the cap sits exactly at the
                // bar's visible end.
                _rightSprites[color].setPosition(_centerSprites[color].getX() + _centerSprites[color].getWidthScaled(), _rightSprites[color].getY()); 
            }         
        }
        
    }

    /**
     * Convenience overload that always jumps to the value without animating.
     */
    public void setProgress(float percentageComplete)
    {
        this.setProgress(percentageComplete, false);
    }
    
    /**
     * Replaces any running animation with one that runs every colour layer to full length. It
     * starts from the current orange scale and uses the finishing velocity the data computes.
     */
    public void setProgressFinish()
    {
        float velocity = this.getAnimalData().calculateFinishingVelocity();
        
        this.stopAllAnimations();
        for (int color = 1; color < _centerSprites.length; color++)
        {
            if (color == 1)
            {
                // The eased fraction is clamped to 1 in the override below, so once the bar
                // reaches full length it stays there and the modifier keeps running in place.
                _centerScaleModifiers[color - 1] = new ScaleAtModifier(Float.MAX_VALUE, _centerSprites[color].getScaleX(), 1.0f, _centerSprites[color].getScaleY(), _centerSprites[color].getScaleY(), 0.0f, 0.0f, new VelocityEaseFunction(_centerSprites[color].getScaleX(), velocity))
                {
                    @Override
                    protected void onSetValues(IEntity itemEntity, float percentageDone, float from, float to)
                    {
                        // onAnimateUpdate still runs after the clamp, so the data keeps receiving
                        // the 100% value.
                        super.onSetValues(itemEntity, Math.min(1.0f, percentageDone), from, to);
                        AnimalInteractionProgressBarVisual.this.onAnimateUpdate();
                    }
                        
                };             
            } else
            {
                _centerScaleModifiers[color - 1] = new ScaleAtModifier(Float.MAX_VALUE, _centerSprites[color].getScaleX(), 1.0f, _centerSprites[color].getScaleY(), _centerSprites[color].getScaleY(), 0.0f, 0.0f, new VelocityEaseFunction(_centerSprites[color].getScaleX(), velocity))
                {
                    @Override
                    protected void onSetValues(IEntity itemEntity, float percentageDone, float from, float to)
                    {
                        super.onSetValues(itemEntity, Math.min(1.0f, percentageDone), from, to);
                    }                    
                };
            }  
            
            // The target is the center's x plus its full unscaled width, which is where the right
            // cap sits at 100%.
            _rightMoveModifiers[color - 1] = new MoveXModifier(Float.MAX_VALUE, _rightSprites[color].getX(), _centerSprites[color].getX() + _centerSprites[color].getWidth(), new VelocityEaseFunction(_centerSprites[color].getScaleX(), velocity))
            {
                @Override
                protected void onSetValue(IEntity itemEntity, float percentageDone, float x)
                {
                    super.onSetValue(itemEntity, Math.min(1.0f, percentageDone), x);
                }                
            };   
        }    
    }
    
    // Does progress intersect a bonus marker? Must be zero based.
    public boolean progressIntersectsBonusMarker(int bonusMarkerIndex)
    {
        // A marker index outside the array throws ArrayIndexOutOfBoundsException.
        BonusMarkerEntity bonusMarker = _bonusMarkers[bonusMarkerIndex];             
        // The orange layer's right cap marks the progress point, because every colour layer moves
        // to the same x.
        float currentPosition = _rightSprites[1].getX(); 
        // The range includes both ends: a marker at x 100 and 40 wide matches cap positions from
        // 100 to 140, so 120 is inside and 141 is not.
        if (currentPosition >= bonusMarker.getX() && currentPosition <= bonusMarker.getX() + bonusMarker.getWidth())
        {
            return true;
        }
        
        return false;
    }

    /**
     * Fades every bar layer, bonus sprite and the feedback caption over half a second. Only the
     * feedback background's fade has a listener, so it is the one that triggers teardown.
     */
    public void animateProgressBarHidden(final Callback<Void> callback)
    {
        // Fades the background layer too, so the whole bar disappears, not just the colour that is
        // showing.
        for (int spritesIndex = _centerSprites.length - 1; spritesIndex >= 0; spritesIndex--)
        {
            _leftSprites[spritesIndex].registerEntityModifier(new FadeOutModifier(0.5F));
            _centerSprites[spritesIndex].registerEntityModifier(new FadeOutModifier(0.5F));
            _rightSprites[spritesIndex].registerEntityModifier(new FadeOutModifier(0.5F));
        }

        for (int iconIndex = this._bonusIcons.length - 1; iconIndex >= 0; iconIndex--)
        {
            _bonusIcons[iconIndex].registerEntityModifier(new FadeOutModifier(0.5f));
            _bonusSplashSprites[iconIndex].registerEntityModifier(new FadeOutModifier(0.5f));
        }        
        if (_feedbackText != null)
        {
            _feedbackText.registerEntityModifier(new FadeOutModifier(0.5f));
        }
        
        FadeOutModifier backgroundFade = new FadeOutModifier(0.5f);
        backgroundFade.addModifierListener(new IModifier.IModifierListener<IEntity>()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

                // NO-OP
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem)
            {
                 // The data is destroyed later on the controller's worker thread. The callback
                 // below runs right away on this thread and does not wait for that destruction.
                 AnimalInteractionProgressBarVisual.this._data._controller.runOnWorkerThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        // Lock since we're probably interacting with the entities in the minigame.
                        LockManager lock = AnimalInteractionProgressBarVisual.this._data._controller.getLockManager();
                        // The write lock keeps other users of the lock from seeing the data
                        // halfway through destruction; finally releases it even if destroy throws.
                        lock.acquireWriteLock();
                        try
                        {
                            // Destroy the data
                            AnimalInteractionProgressBarVisual.this._data.destroy();
                        } finally
                        {
                            lock.releaseWriteLock();
                        }
                    }
                });
                
                // Runs once the half-second fade of the feedback background has finished.
                callback.onCallback(null);
            }
            
        });
        _feedbackBackground.registerEntityModifier(backgroundFade);
    }

    /**
     * Hit-tests only the three background pieces. They always span the full bar, so a tap counts
     * whatever the current progress.
     */
    @Override
    public boolean containsCoordinates(float x, float y, int prevTouchDir, int prevTouchOffset)
    {
        if (_leftSprites[0].contains(x, y) || _centerSprites[0].contains(x, y) || _rightSprites[0].contains(x, y))
        {
            return true;
        }
        
        return false;
    }

    @Override
    public float getWidth()
    {
        // The background center is created with the bar length as its width, so the result is left
        // cap + length + right cap, for example 20 + 300 + 20 = 340.
        return _leftSprites[0].getWidth() + _centerSprites[0].getWidth() + _rightSprites[0].getWidth();
    }
    
    public float getWidthScaled()
    {
        // Applies only this visual's own scaleX; the width from getWidth is unscaled.
        return this.getWidth() * this.getScaleX();
    }

    @Override
    public float getHeight()
    {
        return DEFAULT_BAR_HEIGHT;
    }

    @Override
    protected void updateInternalPositions()
    {
        // Places every layer's three pieces side by side from the internal offsets. It uses the
        // unscaled center width, so each right cap is put at the full-length end.
        for (int color = 0; color < _centerSprites.length; color++)
        {
            _leftSprites[color].setPosition(_internalOffsetX, _internalOffsetY);
            _centerSprites[color].setPosition(_internalOffsetX + _leftSprites[color].getWidth(), _internalOffsetY);
            _rightSprites[color].setPosition(_internalOffsetX + _centerSprites[color].getWidth() + _leftSprites[color].getWidth(), _internalOffsetY);
        }
    }

    /**
     * The drawing order sets the layering, as later draws appear on top: background, bonus
     * markers, colour bars, splashes, icons, then the feedback background and text.
     */
    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera)
    {
        this.drawBarBackground(pGLState, pCamera);
        
        // Drawn between the background and the colour bars, so a filled bar covers the markers it
        // passes while the icons above it stay visible.
        this.draw(_bonusMarkers, pGLState, pCamera);

        this.drawBarSprites(pGLState, pCamera);
        this.draw(_bonusSplashSprites, pGLState, pCamera);
        this.draw(_bonusIcons, pGLState, pCamera);
        
        this.draw(_feedbackBackground, pGLState, pCamera);
        this.draw(_feedbackText, pGLState, pCamera);            
        
        // Expected to overlay on all other progress bar elements.
        if (_tutorialAdded)
        {
            this.draw(_background, pGLState, pCamera);
            this.draw(_tutorialAnimation, pGLState, pCamera);
            this.draw(_titleLabel, pGLState, pCamera);
            this.draw(_insideLabel, pGLState, pCamera);
            this.draw(_target, pGLState, pCamera);
            this.draw(_targetDetail, pGLState, pCamera);
            this.draw(_instructionLabel, pGLState, pCamera);
        }
    }
    
    /**
     * Draws only index 0 of each piece array, the background layer, so it always sits under the
     * markers.
     */
    protected void drawBarBackground(GLState pGLState, Camera pCamera)
    {
        IDrawHandler[] leftSprites = _leftSprites;
        IDrawHandler[] rightSprites = _rightSprites;
        IDrawHandler[] centerSprites = _centerSprites;
        
        if (leftSprites != null && leftSprites.length > 0)
        {
            this.draw(leftSprites[0], pGLState, pCamera);
        }
        
        if (centerSprites != null && centerSprites.length > 0)
        {
            this.draw(centerSprites[0], pGLState, pCamera);
        }
        
        if (rightSprites != null && rightSprites.length > 0)
        {
            this.draw(rightSprites[0], pGLState, pCamera);
        }          
    }
    
    /**
     * Draws colour indexes 1 to 3. Hidden layers are passed to draw as well, and their visibility
     * decides whether they appear.
     */
    protected void drawBarSprites(GLState pGLState, Camera pCamera)
    {
        IDrawHandler[] leftSprites = _leftSprites;
        IDrawHandler[] rightSprites = _rightSprites;
        IDrawHandler[] centerSprites = _centerSprites;
        
        if (leftSprites != null)
        {
            for (int spritesIndex = 1; spritesIndex < leftSprites.length; spritesIndex++)
            {
                this.draw(leftSprites[spritesIndex], pGLState, pCamera);
            }        
        }
        
        if (centerSprites != null) 
        {                
            for (int spritesIndex = 1; spritesIndex < centerSprites.length; spritesIndex++)
            {
                this.draw(centerSprites[spritesIndex], pGLState, pCamera);
            }
        }
        
        if (rightSprites != null)
        {
            for (int spritesIndex = 1; spritesIndex < rightSprites.length; spritesIndex++)
            {
                this.draw(rightSprites[spritesIndex], pGLState, pCamera);
            }
        }    
    }

    @Override
    protected void onManagedUpdate(float secondsElapsed)
    {
        // Runs the base update before the manual updates that follow.
        super.onManagedUpdate(secondsElapsed);
         
        // Only run for color bars -- not the background.
        for (int spritesIndex = _centerScaleModifiers.length - 1; spritesIndex >= 0 ; spritesIndex--)
        {
            // The modifiers are not registered on the sprites. They only advance here, by the
            // frame time, which is how setProgress and setProgressFinish animations move at all.
            if (_centerScaleModifiers[spritesIndex] != null && !_centerScaleModifiers[spritesIndex].isFinished())
            {
                // Slot spritesIndex drives colour spritesIndex + 1, because the background has no
                // slot.
                _centerScaleModifiers[spritesIndex].onUpdate(secondsElapsed, _centerSprites[spritesIndex + 1]);
            }
            
            if (_rightMoveModifiers[spritesIndex] != null && !_rightMoveModifiers[spritesIndex].isFinished())
            {
                _rightMoveModifiers[spritesIndex].onUpdate(secondsElapsed, _rightSprites[spritesIndex + 1]);
            }
        }
        
        // Updates the sprites themselves, which also advances entity modifiers registered on them,
        // such as the fades in animateProgressBarHidden.
        for (int spritesIndex = _centerSprites.length - 1; spritesIndex >= 0; spritesIndex--)
        {
            _leftSprites[spritesIndex].onUpdate(secondsElapsed);
            _centerSprites[spritesIndex].onUpdate(secondsElapsed);
            _rightSprites[spritesIndex].onUpdate(secondsElapsed);            
        }
        
        // The three bonus arrays have the same length, one entry per marker, so one index serves
        // all three.
        for (int iconIndex = this._bonusMarkers.length - 1; iconIndex >= 0; iconIndex--)
        {
            this._bonusMarkers[iconIndex].onUpdate(secondsElapsed);
            this._bonusSplashSprites[iconIndex].onUpdate(secondsElapsed);
            this._bonusIcons[iconIndex].onUpdate(secondsElapsed);
        }        
        
        this._feedbackBackground.onUpdate(secondsElapsed);
        if (_feedbackText != null)
        {
            this._feedbackText.onUpdate(secondsElapsed);
        }
        
        // Keeps the tutorial animation running frame by frame only while the overlay is shown.
        if (_tutorialAdded)
        {
            _background.onUpdate(secondsElapsed);
            _tutorialAnimation.onUpdate(secondsElapsed);            
            _titleLabel.onUpdate(secondsElapsed);
            _insideLabel.onUpdate(secondsElapsed);
            _target.onUpdate(secondsElapsed);
            _targetDetail.onUpdate(secondsElapsed);
            _instructionLabel.onUpdate(secondsElapsed);
        }
    }

    /**
     * Subclasses decide what tapping the bonus marker with this id does.
     */
    public abstract void tapBonusSprite(int bonusMarkerId);
    
    /**
     * Builds the bonus sprites, the four bar layers and the feedback background, in that order.
     * The proto must list at least one bonus marker, because the bar's vertical placement reads
     * the first marker's height.
     */
    protected void loadSprites(float xOffset, AnimalInteractionProgressBar visualData, SpritesheetManager textureManager, VilleFontManager fontManager)
    {
        int progressBarLength = visualData._proto.getProgressBarLength();
        
        // Three names per colour in the order left, center, right, so colour c uses indexes c * 3
        // to c * 3 + 2: green (2) uses 6, 7 and 8.
        String[] textureNames = new String[] {TEXTURE_BACKGROUND_LEFT, TEXTURE_BACKGROUND_CENTER, TEXTURE_BACKGROUND_RIGHT,
                                              TEXTURE_ORANGE_LEFT, TEXTURE_ORANGE_CENTER, TEXTURE_ORANGE_RIGHT,
                                              TEXTURE_GREEN_LEFT, TEXTURE_GREEN_CENTER, TEXTURE_GREEN_RIGHT,
                                              TEXTURE_RED_LEFT, TEXTURE_RED_CENTER, TEXTURE_RED_RIGHT};
        
        ArrayList<BonusMarker> bonusMarkerData = visualData._proto.getBonusMarkers();
        int bonusMarkerDataSize = bonusMarkerData.size();
        
        _bonusMarkers = new BonusMarkerEntity[bonusMarkerDataSize];
        _bonusIcons = new Sprite[bonusMarkerDataSize];
        _bonusSplashSprites = new Sprite[bonusMarkerDataSize];
        
        if (_iconTexture == null)
        {
            // The fallback is the first hungry mood icon, and a warning is logged so its use shows
            // up in logs.
            _iconTexture = textureManager.getTextureRegion(MoodBubble.HUNGRY_ICONS[0]);
            Log.w("AnimalInteractions", "Using default feeding icon.");
        }
        
        ITextureRegion splashTexture = textureManager.getTextureRegion(TEXTURE_BONUS_SPLASH);
        
        for (int bonusMarkerIndex = 0; bonusMarkerIndex < bonusMarkerDataSize; bonusMarkerIndex++)
        {
            BonusMarker bonusData = bonusMarkerData.get(bonusMarkerIndex);
            
            Log.d("AnimalInteractionProgressBarVisual", String.format("Bonus marker start: %d, end: %d", bonusData.getStart(), bonusData.getEnd()));
            
            BonusMarkerEntity bonusMarkerVisual = new BonusMarkerEntity(bonusData, textureManager, progressBarLength, fontManager, this._vertexBufferObjectManager);
            _bonusMarkers[bonusMarkerIndex] = bonusMarkerVisual;
            // The marker's left edge is at the marker's start converted to pixels for this bar
            // length, shifted by xOffset; its top is at y 0.
            bonusMarkerVisual.setPosition(bonusData.getStartAsPixels(progressBarLength) + xOffset, 0);

            // Centered horizontally on its marker: with a start of 120, a marker 40 wide and an
            // icon 24 wide, x = 120 + 20 - 12 = 128. It is also centered vertically on the marker.
            Sprite bonusIcon = new Sprite(bonusData.getStartAsPixels(progressBarLength) + xOffset + bonusMarkerVisual.getWidth()/2 - _iconTexture.getWidth()/2, (bonusMarkerVisual.getHeight() - _iconTexture.getHeight())/2, _iconTexture, this._vertexBufferObjectManager);
            _bonusIcons[bonusMarkerIndex] = bonusIcon;
            
            // Centered on the marker the same way as the icon and hidden until something makes it
            // visible.
            Sprite bonusSplashSprite = new Sprite(bonusData.getStartAsPixels(progressBarLength) + xOffset + bonusMarkerVisual.getWidth()/2 - splashTexture.getWidth()/2, (bonusMarkerVisual.getHeight() - splashTexture.getHeight())/2, splashTexture, this._vertexBufferObjectManager);
            _bonusSplashSprites[bonusMarkerIndex] = bonusSplashSprite;
            bonusSplashSprite.setVisible(false);
            
        }        
        
        // Use the first bonus marker entity as a reference for placement.
        float yOffset = this._bonusMarkers[0].getHeight()/2f;

        // Build the left, center and right sprites of each color, vertically centered on the bonus markers.
        for (int color = 0; color < _centerSprites.length; color++)
        {
            // Every piece of a layer is aligned on the center texture's height, so caps of other
            // heights share the center's top edge.
            ITextureRegion centerTexture = textureManager.getTextureRegion(textureNames[color * 3 + 1]);
     
            _leftSprites[color] = new Sprite(xOffset, yOffset - centerTexture.getHeight()/2f, textureManager.getTextureRegion(textureNames[color * 3]), _vertexBufferObjectManager);
            // The center sprite is stretched to exactly progressBarLength pixels, whatever its
            // texture width, and that width is what scale 1 means for progress.
            _centerSprites[color] = new Sprite(_leftSprites[color].getWidth() + xOffset, yOffset - centerTexture.getHeight()/2f, progressBarLength, centerTexture.getHeight(), centerTexture, _vertexBufferObjectManager);
            // The right cap starts right after the full-length center, which is the same place
            // updateInternalPositions later puts it.
            _rightSprites[color] = new Sprite(_leftSprites[color].getWidth() + xOffset + progressBarLength, yOffset - centerTexture.getHeight()/2f, textureManager.getTextureRegion(textureNames[color * 3 + 2]), _vertexBufferObjectManager);

            // Only the background is visible by default.
            _leftSprites[color].setVisible(color == 0);
            _centerSprites[color].setVisible(color == 0);
            _rightSprites[color].setVisible(color == 0);
        }
        
        // This has to run after the layer loop, because getWidth reads the background sprites. The
        // caption band is two thirds of the bar width and centered: a bar 340 wide gives a band
        // about 226.7 wide, starting about 56.7 in.
        float feedbackWidth = this.getWidth()*2f/3f;
        float feedbackXOffset = (this.getWidth() - feedbackWidth)/2f + xOffset;
        // The band is 36 pixels tall and starts halfway down the fixed height, at y 40 for the
        // default 80.
        _feedbackBackground = new Rectangle(feedbackXOffset, this.getHeight()/2, feedbackWidth, 36, _vertexBufferObjectManager);
        _feedbackBackground.setColor(Color.BLACK);
        _feedbackBackground.setAlpha(.5882352941f);
        // Stays hidden until setBonusFeedbackText first runs.
        _feedbackBackground.setVisible(false);
        
        _feedbackFont = fontManager.getFont(BONUS_FEEDBACK_FONT);         
    }
    
    @Override
    public void dispose()
    {
        // Disposes the base visual first, then each owned entity.
        super.dispose();

        _iconTexture = null;
        
        // The feedback text exists only after setBonusFeedbackText has run.
        if (_feedbackText != null)
        {
            // AlreadyDisposedException is swallowed here and for the other sprites below, so
            // entities that were disposed earlier do not stop the loop partway through.
            try
            {
                _feedbackText.dispose();
            } catch (IDisposable.AlreadyDisposedException ade)
            {

            }
        }

        try
        {
            _feedbackBackground.dispose();
        } catch (IDisposable.AlreadyDisposedException ade)
        {

        }
        
        int bonusMarkerSize = this._bonusMarkers.length;
        
        for (int bonusMarkerIndex = 0; bonusMarkerIndex < bonusMarkerSize; bonusMarkerIndex++)
        {
            // Unlike the sprites around it, this dispose has no try block, so an exception here
            // ends the whole dispose.
            this._bonusMarkers[bonusMarkerIndex].dispose();

            try
            {
                this._bonusIcons[bonusMarkerIndex].dispose();
            } catch (IDisposable.AlreadyDisposedException ade)
            {
            }
            
            try
            {
                this._bonusSplashSprites[bonusMarkerIndex].dispose();
            } catch (IDisposable.AlreadyDisposedException ade)
            {
            }            
        }
        
        // Covers all four layers, background included, through the matching left, center and right
        // arrays.
        for (int spritesIndex = 0; spritesIndex < this._leftSprites.length; spritesIndex++)
        {
            try
            {
                _leftSprites[spritesIndex].dispose();
            } catch (IDisposable.AlreadyDisposedException ade)
            {
                
            }
            
            try
            {
                _centerSprites[spritesIndex].dispose();
            } catch (IDisposable.AlreadyDisposedException ade)
            {
                
            }
            
            try
            {
                _rightSprites[spritesIndex].dispose();
            } catch (IDisposable.AlreadyDisposedException ade)
            {
                
            }
        }
    }

}
