/*
 * Draws a bonus indicator as a background sprite carrying up to two amount texts, each with an
 * optional coin icon. The constructor loads the background and the coin sprites. setBonuses, or
 * updateBonuses, which reads the pending values from the BonusIndicator data, rebuilds the texts,
 * widens the background to fit and lays the children out. Width, height and hit tests all come
 * from the background, and drawing the background draws its attached children.
 */
package com.meldelix.mobileville.visual.bonus;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;

public class BonusIndicatorVisual extends Visual<BonusIndicator> {

    private Sprite _bgSprite;
    private Sprite _extraAmountCoinSprite;
    private Sprite _bonusAmountCoinSprite;
    private Text _extraAmountText;
    private Text _bonusAmountText;
    private IFont _font;

    /**
     * Background width from its texture, used as the lower bound when sizing the background.
     */
    private float _minBackgroundWidth;
    /**
     * Measured widths of the extra and bonus lines, including the coin when one is shown; the
     * wider one sizes the background.
     */
    private float _extraAmountWidth;
    private float _bonusAmountWidth;


    public BonusIndicatorVisual(final VilleScene scene, final BonusIndicator bonusIndicator, final IFont font, final SpritesheetManager pSpritesheetManager, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(bonusIndicator, scene.getWorldLayout(), pVertexBufferObjectManager, OverlayPositionManager.POSITION_MANAGER);

        _font = font;

        _bgSprite = new Sprite(0, 0, pSpritesheetManager.getTextureRegion("bonusBg.png"), pVertexBufferObjectManager);
        _bgSprite.setVisible(true);
        _minBackgroundWidth = _bgSprite.getWidth();

        // This needs _bgSprite already set, since getWidth and getHeight read it. It shifts the
        // indicator left by half its width and up by twice its height, so a 100 by 40 background
        // gets (-50, -80).
        setInternalOffset(-(this.getWidth() * 0.5f), -(this.getHeight() * 2f));

        // Both coin sprites share one texture region and are created once; setBonuses reattaches
        // them instead of making new ones.
        ITextureRegion coinsTextureRegion = pSpritesheetManager.getTextureRegion("mar_frame_icon_coins.png");
        _extraAmountCoinSprite = new Sprite(0, 0, coinsTextureRegion ,pVertexBufferObjectManager);
        _bonusAmountCoinSprite = new Sprite(0, 0, coinsTextureRegion ,pVertexBufferObjectManager);
    }


    /**
     * Clears the dirty flag first, then rebuilds from the data's stored amounts.
     */
    public void updateBonuses(){
        _data._drity = false;
        setBonuses(_data._extraAomount, _data._bonusAomount, _data._asPercentage);
    }

    public void setBonuses(final int extraAmount, final int bonusAmount, final boolean asPercentage){

        // Detaching removes the old texts and both coins at once; only the texts are disposed,
        // since the coins are reused.
        _bgSprite.detachChildren();

        if (_extraAmountText != null) {
            try {_extraAmountText.dispose();} catch(IDisposable.AlreadyDisposedException e) {}
        }

        if (_bonusAmountText != null) {
            try {_bonusAmountText.dispose();} catch(IDisposable.AlreadyDisposedException e) {}
        }

        _extraAmountText = null;
        _bonusAmountText = null;

        // A zero or negative amount leaves its text null and its coin detached.
        if (extraAmount > 0) {
            _extraAmountText = new Text(0, 0, _font, String.format("+%d", extraAmount), _vertexBufferObjectManager);
            _extraAmountText.setColor(0f, 1f, 0f);
            _extraAmountText.setScale(0.8f);
            _bgSprite.attachChild(_extraAmountText);
            _bgSprite.attachChild(_extraAmountCoinSprite);
            _extraAmountWidth = _extraAmountText.getWidth() + _extraAmountCoinSprite.getWidth();
        }

        if (bonusAmount > 0) {
            // Percent bonuses show a % sign and get no coin; plain bonuses add a coin and its
            // width.
            if (asPercentage) {
                _bonusAmountText = new Text(0, 0, _font, String.format("%d%%", bonusAmount), _vertexBufferObjectManager);
                _bonusAmountWidth = _bonusAmountText.getWidth();
            } else {
                _bonusAmountText = new Text(0, 0, _font, String.format("%d", bonusAmount), _vertexBufferObjectManager);
                _bgSprite.attachChild(_bonusAmountCoinSprite);
                _bonusAmountWidth = _bonusAmountText.getWidth() + _bonusAmountCoinSprite.getWidth();
            }
            _bonusAmountText.setColor(0f, 1f, 1f);
            _bonusAmountText.setScale(0.8f);
            _bgSprite.attachChild(_bonusAmountText);
        }

        float indicatorWidth = (_extraAmountWidth > _bonusAmountWidth) ? _extraAmountWidth : _bonusAmountWidth;

        if (indicatorWidth < _minBackgroundWidth) {
            indicatorWidth = _minBackgroundWidth;
        }

        indicatorWidth = indicatorWidth + indicatorWidth * 0.1f;
        _bgSprite.setWidth(indicatorWidth);

        final float coinRightSidePadding = 10.0f;
        final float heightPadding = 5f;
        // These read the background after setWidth, so the layout uses the new width.
        final float height = this.getHeight();
        final float width = this.getWidth();

        if (extraAmount > 0 && bonusAmount > 0) {

            final float textHeight1 = _extraAmountText.getHeight();
            final float textHeight2 = _bonusAmountText.getHeight();

            // The height left after both texts is split into three equal gaps. A height of 60 and
            // two texts 15 high give 10, placing the extra text at 15 and the bonus text at 35.
            final float spacing = (height - textHeight1 - textHeight2) / 3;

            // center the extra amount text
            _extraAmountText.setPosition(((width - _extraAmountText.getWidth()) *0.5f) - coinRightSidePadding, spacing + heightPadding);

            // center the bonus amount text
            _bonusAmountText.setPosition(((width - _bonusAmountText.getWidth()) *0.5f) - coinRightSidePadding, spacing * 2 + textHeight1);

            // Each text is centered, then moved 10 left to leave room for its coin, which sits 10
            // in from the right edge and 5 below the text's top. On a 110 wide background, a 40
            // wide text lands at x 25 and a 20 wide coin at x 80.
            _extraAmountCoinSprite.setPosition(width - _extraAmountCoinSprite.getWidth() - coinRightSidePadding, _extraAmountText.getY() + heightPadding);

            if (!asPercentage) {
                _bonusAmountCoinSprite.setPosition(width -_bonusAmountCoinSprite.getWidth() - coinRightSidePadding, _bonusAmountText.getY() + heightPadding);
            }

        } else if (extraAmount > 0 && bonusAmount == 0){
            final float textHeight = _extraAmountText.getHeight();
            // A single line is centered vertically, with no height padding.
            final float spacing = (height - textHeight) / 2;

            // center the extra amount text
            _extraAmountText.setPosition(((width - _extraAmountText.getWidth()) *0.5f) - coinRightSidePadding, spacing);

            _extraAmountCoinSprite.setPosition(width - _extraAmountCoinSprite.getWidth() - coinRightSidePadding, _extraAmountText.getY() + heightPadding);
        } else if (extraAmount == 0 && bonusAmount > 0){
            final float textHeight = _bonusAmountText.getHeight();
            final float spacing = (height - textHeight) / 2;

            // center the bonus amount text
            if (!asPercentage) {
                _bonusAmountText.setPosition(((width - _bonusAmountText.getWidth()) *0.5f) - coinRightSidePadding, spacing);
                _bonusAmountCoinSprite.setPosition(width - _bonusAmountCoinSprite.getWidth() - coinRightSidePadding, _bonusAmountText.getY() + heightPadding);
            } else {
                // A percent bonus has no coin, so it is centered without the shift of 10.
                _bonusAmountText.setPosition(((width - _bonusAmountText.getWidth()) *0.5f), spacing);
            }
        }
    }

    @Override
    public float getWidth() {
        return _bgSprite.getWidthScaled();
    }

    @Override
    public float getHeight() {
        return _bgSprite.getHeightScaled();
    }

    /**
     * Hit tests use only the background's bounds; the grid cell arguments are ignored.
     */
    @Override
    public boolean containsCoordinates(final float pX, final float pY, final int gridX, final int gridY) {
        return _bgSprite.contains(pX, pY);
    }

    @Override
    protected void updateInternalPositions() {
        // Places the background at the offset set in the constructor; its attached texts and coins
        // move with it.
        _bgSprite.setPosition(_internalOffsetX, _internalOffsetY);
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        // Only the background is drawn directly; the texts and coins draw as its children.
        this.draw(_bgSprite, pGLState, pCamera);
    }

    /**
     * Disposes the base, the background and both coins, then any current texts, ignoring ones
     * already disposed.
     */
    @Override
    public void dispose() {
        super.dispose();

        try {_bgSprite.dispose();} catch(IDisposable.AlreadyDisposedException e) {}
        try {_extraAmountCoinSprite.dispose();} catch(IDisposable.AlreadyDisposedException e) {}
        try {_bonusAmountCoinSprite.dispose();} catch(IDisposable.AlreadyDisposedException e) {}

        if (_extraAmountText != null) {
            try {_extraAmountText.dispose();} catch(IDisposable.AlreadyDisposedException e) {}
        }

        if (_bonusAmountText != null) {
            try {_bonusAmountText.dispose();} catch(IDisposable.AlreadyDisposedException e) {}
        }

    }
}
