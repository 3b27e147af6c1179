/*
 * Draws the cleaning minigame's progress bar and adds a sponge icon that the bar's progress moves
 * along the track. loadSprites must run first, because it builds the sponge from the icon texture
 * and every other override uses that sprite. When setProgress is asked to animate, it builds a
 * horizontal move that onManagedUpdate steps by hand each frame until stopAllAnimations clears it.
 * onManagedDraw paints the sponge after the base bar, so the sponge sits on top. On failure the
 * sponge spins, fades and drops away through modifiers registered on the sprite itself, and its
 * own onUpdate call advances them.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class CleaningProgressBarVisual extends AnimalInteractionProgressBarVisual<AnimalInteractionProgressBar> {

    public static final String TUTORIAL_TEXTURE_KEY = "CleaningTutorialTexture";
    public static final String TUTORIAL_FRAME_1 = "mg_scrub_anim_1.png";
    public static final String TUTORIAL_FRAME_2 = "mg_scrub_anim_2.png";
    public static final String LOC_KEY_TUTORIAL_TARGET = "MinigameUntilInside";
    public static final String LOC_KEY_TUTORIAL_INSTRUCTION = "CleaningInstruction";

    private Sprite _movingSpongeIcon;
    private MoveXModifier _movingSpongeModifier;

    public CleaningProgressBarVisual(VilleScene villeScene, AnimalInteractionProgressBar data,
                                     SpritesheetManager spritesheetManager, VilleFontManager villeFontManager,
                                     ITextureRegion iconTexture,
                                     VertexBufferObjectManager pVertexBufferObjectManager) {
        super(villeScene, data, spritesheetManager, villeFontManager, iconTexture, pVertexBufferObjectManager);
    }

    @Override
    public void animateMinigameFailed() {
        // Over 1.5 seconds the sponge turns two full circles, fades out and drifts 100 units right
        // and 200 down with an ease-out. All three run at once because each one is registered
        // separately on the same sprite.
        RotationByModifier rotationMod = new RotationByModifier(1.5f, 720);
        FadeOutModifier fadeMod = new FadeOutModifier(1.5f);
        MoveModifier moveMod = new MoveModifier(1.5f, _movingSpongeIcon.getX(),
                _movingSpongeIcon.getX() + 100, _movingSpongeIcon.getY(),
                _movingSpongeIcon.getY() + 200, EaseQuadOut.getInstance());

        _movingSpongeIcon.registerEntityModifier(rotationMod);
        _movingSpongeIcon.registerEntityModifier(fadeMod);
        _movingSpongeIcon.registerEntityModifier(moveMod);
    }

    @Override
    public void stopAllAnimations() {
        super.stopAllAnimations();
        // Dropping this reference is what halts the sponge, because onManagedUpdate only steps the
        // modifier while it is non-null.
        _movingSpongeModifier = null;
    }

    @Override
    public void setProgress(float progressAmt, boolean animate) {
        super.setProgress(progressAmt, animate);
        if (animate) {
            _movingSpongeIcon.setVisible(true);
            // The duration is Float.MAX_VALUE, so the move never ends on time and the ease
            // function decides where the sponge sits. It starts at the x of _rightSprites[1] and
            // aims at the point on _centerSprites[1] that matches progressAmt as a percent. With
            // that sprite at x 40 and width 200, progress 50 aims at 140.
            _movingSpongeModifier = new MoveXModifier(Float.MAX_VALUE,
                    _rightSprites[1].getX(),
                    (_centerSprites[1].getX() + _centerSprites[1].getWidth() * (progressAmt / 100)),
                    _accelerationEaseFunc);
        }
    }

    @Override
    public void tapBonusSprite(int markerIndex) {
        // Cleaning only hides the tapped bonus icon; it shows no splash and fades no marker.
        _bonusIcons[markerIndex].setVisible(false);
    }

    @Override
    protected ITiledTextureRegion getTutorialAnimationFrames(SpritesheetManager sm) {
        // The region stored under this key must be a tiled region, or the cast throws
        // ClassCastException.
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
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
        draw(_movingSpongeIcon, pGLState, pCamera);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        if (_movingSpongeModifier != null &&
                !_movingSpongeModifier.isFinished()) {
            _movingSpongeModifier.onUpdate(pSecondsElapsed, _movingSpongeIcon);
        }
        // This runs every frame, not just while the move is active, so modifiers registered on the
        // sponge, such as those from animateMinigameFailed, keep advancing.
        _movingSpongeIcon.onUpdate(pSecondsElapsed);
    }

    @Override
    protected void loadSprites(float viewWidth, AnimalInteractionProgressBar data, SpritesheetManager sm, VilleFontManager fm) {
        super.loadSprites(viewWidth, data, sm, fm);

        // The sponge is offset left by half the icon width from the x of _centerSprites[1] and
        // takes the y of _rightSprites[1]. Both sprites must exist, so this comes after
        // super.loadSprites.
        float movingSpritePosX = _centerSprites[1].getX() - (_iconTexture.getWidth() / 2);
        float movingSpritePosY = _rightSprites[1].getY();

        _movingSpongeIcon = new Sprite(movingSpritePosX, movingSpritePosY, _iconTexture, _vertexBufferObjectManager);

        // The first bonus icon starts at half opacity.
        _bonusIcons[0].setAlpha(.5f);
    }

    @Override
    public void dispose() {
        super.dispose();
        // A sponge that is already disposed does not cause an error here, because that exception
        // is swallowed.
        try {
            _movingSpongeIcon.dispose();
        } catch (IDisposable.AlreadyDisposedException e) {
            // Do nothing
        }
    }
}
