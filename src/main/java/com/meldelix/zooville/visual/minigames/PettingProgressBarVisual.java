/*
 * Draws the petting minigame's progress bar plus a countdown number shown before play starts.
 * startCountdown only builds a timed modifier, and onManagedUpdate steps it each frame against the
 * counter text. Each step updates the number and plays timer sounds; when the count reaches zero
 * it hides the text and calls the given callback. A bonus tap makes a splash pop in, and failure
 * sends every bonus icon spinning and fading away while markers fade and splashes hide.
 * loadSprites must run before any of this, since every step uses the counter text or the bonus
 * arrays.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class PettingProgressBarVisual extends AnimalInteractionProgressBarVisual<AnimalInteractionProgressBar> {

    public static final String TUTORIAL_TEXTURE_KEY = "PettingTutorialTexture";
    public static final String TUTORIAL_FRAME_1 = "mg_tap_anim_1.png";
    public static final String TUTORIAL_FRAME_2 = "mg_tap_anim_2.png";
    public static final String LOC_KEY_TUTORIAL_TARGET = "MinigameWhen";
    public static final String LOC_KEY_TUTORIAL_INSTRUCTION = "PettingInstruction";

    public static final String COUNTER_FONT = "PettingCounterFont";

    public static final float COUNTER_PADDING = 10.0f;

    /**
     * The counter text is drawn and updated by hand in onManagedDraw and onManagedUpdate.
     */
    private Text _counterText;

    // Modifiers that control actions
    private DelayModifier _counterTextModifier;

    private Callback<Void> _countdownCompleteCallback;

    public PettingProgressBarVisual(VilleScene villeScene, AnimalInteractionProgressBar data,
                                    SpritesheetManager spritesheetManager,
                                    ITextureRegion iconTexture, VilleFontManager villeFontManager,
                                    VertexBufferObjectManager pVertexBufferObjectManager) {
        super(villeScene, data, spritesheetManager, villeFontManager, iconTexture, pVertexBufferObjectManager);
    }

    /**
     * Starts the minigame countdown. Note: finishCallback will be called when the counter hits 0.
     * The clicking and actual progress is the responsibility of the animal interaction progress bar.
     * @param countdownStart The value of the number to count down from.
     * @param finishCallback A Callback that receives no parameters that will be executed when the
     *                       countdown has been completed.
     */
    public void startCountdown(final int countdownStart, final Callback<Void> finishCallback) {
        // Stored so finishCountdown can call it. A later call to startCountdown replaces both the
        // callback and the modifier.
        _countdownCompleteCallback = finishCallback;

        // The modifier lasts one second longer than the count, but finishCountdown drops it as
        // soon as the count reaches zero.
        _counterTextModifier = new DelayModifier(countdownStart + 1.0f) {
            @Override
            protected void onModifierStarted(IEntity pItem) {
                super.onModifierStarted(pItem);
                // The first tick sound plays here because, when countdownStart matches the initial
                // text, the change check below does not fire for the starting number.
                VilleGameActivity activity = getData()._controller.getVilleGameActivity();
                if(activity != null) {
                    activity.getSoundLibrary().playSound("mini_timer_b");
                }
            }

            @Override
            protected void onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
                // Elapsed time is truncated to whole seconds. Starting at 3: from 0 to under 1
                // second the count shows 3, from 1 to under 2 it shows 2, from 2 to under 3 it
                // shows 1, and at 3 seconds it reaches 0.
                int countDown = countdownStart - (int)getSecondsElapsed();

                VilleGameActivity activity = getData()._controller.getVilleGameActivity();
                // If We are at zero we want to fire the given callback
                if (countDown <= 0) {
                    if (activity != null) {
                        activity.getSoundLibrary().playSound("mini_timer_a");
                    }
                    finishCountdown();
                } else {
                    String newCounterText = Integer.toString(countDown);
                    // The text is reset and the tick plays only when the number changes, not on
                    // every frame.
                    if (!_counterText.getText().equals(newCounterText)) {
                        _counterText.setText(Integer.toString(countDown));
                        if(activity != null) {
                            activity.getSoundLibrary().playSound("mini_timer_b");
                        }
                    }
                }
            }
        };
    }

    private void finishCountdown() {
        // The modifier is cleared before the callback runs, so onManagedUpdate stops stepping it
        // and finishCountdown is not reached again.
        _counterTextModifier = null;
        _counterText.setVisible(false);
        _countdownCompleteCallback.onCallback(null);
    }

    @Override
    public void animateMinigameFailed() {
        // Each bonus icon gets its own copy of the rotation and fade, and its own move modifier
        // because it starts from its own position.
        RotationByModifier rotationMod = new RotationByModifier(1.5f, 720);
        FadeOutModifier fadeMod = new FadeOutModifier(1.5f);

        // Animate all visible bonuses
        for (int i = _bonusIcons.length-1; i >= 0; i--) {
            // The loop covers every index of _bonusIcons and uses the same index into
            // _bonusMarkers and _bonusSplashSprites, so those arrays must be at least as long.
            MoveModifier moveMod = new MoveModifier(1.5f, _bonusIcons[i].getX(), _bonusIcons[i].getX() + 100,
                    _bonusIcons[i].getY(), _bonusIcons[i].getY() + 200, EaseQuadOut.getInstance());
            _bonusIcons[i].registerEntityModifier(rotationMod.deepCopy());
            _bonusIcons[i].registerEntityModifier(fadeMod.deepCopy());
            _bonusIcons[i].registerEntityModifier(moveMod);

            // Stop/Hide the bonus markers
            _bonusMarkers[i].animateFade();
            _bonusSplashSprites[i].setVisible(false);
        }

    }

    @Override
    public void tapBonusSprite(int markerIndex) {
        Sprite bonus = _bonusSplashSprites[markerIndex];
        bonus.setVisible(true);

        _bonusMarkers[markerIndex].animateFade();

        // The splash grows from a tenth of its size to full size over 0.7 seconds with an elastic
        // overshoot.
        bonus.registerEntityModifier(new ScaleModifier(0.7f, 0.1f, 1.0f, EaseElasticOut.getInstance()));
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
        // The counter is drawn after the base bar so it sits on top.
        draw(_counterText, pGLState, pCamera);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        if (_counterTextModifier != null &&
                !_counterTextModifier.isFinished()) {
            _counterTextModifier.onUpdate(pSecondsElapsed, _counterText);
        }
        // This runs every frame so that modifiers registered directly on the text also advance.
        _counterText.onUpdate(pSecondsElapsed);
    }

    @Override
    protected void loadSprites(float viewWidth, AnimalInteractionProgressBar data, SpritesheetManager sm, VilleFontManager fm) {
        // The text is created at x equal to viewWidth and holds the start number, so its size is
        // known before it is positioned. It is created before super.loadSprites.
        _counterText = new Text(viewWidth, 0f, fm.getFont(COUNTER_FONT),
                Integer.toString(PettingProgressBar.COUNTDOWN_START),
                _vertexBufferObjectManager);

        super.loadSprites(viewWidth, data, sm, fm);

        // Positioned after super.loadSprites because it needs the first bonus marker's height. It
        // is right-aligned with 10 units of padding, so with viewWidth 400 and a 30-wide text, x
        // is 360. Its y is half the difference between the marker height and the text height.
        _counterText.setPosition(viewWidth - _counterText.getWidth() - COUNTER_PADDING,
                (_bonusMarkers[0].getHeight() - _counterText.getHeight()) / 2);
    }

    @Override
    protected ITiledTextureRegion getTutorialAnimationFrames(SpritesheetManager sm) {
        // The region stored under this key must be tiled, or the cast fails.
        return (ITiledTextureRegion)sm.getTextureRegion(TUTORIAL_TEXTURE_KEY);
    }

    @Override
    protected String getTutorialTargetString() {
        return LOC_KEY_TUTORIAL_TARGET;
    }

    @Override
    protected String getTutorialInstruction() {
        return LOC_KEY_TUTORIAL_INSTRUCTION;
    }

    @Override
    public void dispose() {
        super.dispose();
        // A counter text that is already disposed does not cause an error here, because that
        // exception is swallowed.
        try {
            _counterText.dispose();
        } catch (IDisposable.AlreadyDisposedException e) {
            // Do nothing
        }
    }
}
