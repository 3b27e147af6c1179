/*
 * Builds the game scene. Ground sprites are chosen from the options, with default sprite names
 * when they are null, and the border sprites are fixed. These feed a diamond background layer,
 * followed by five plain layers, and the scene background color is set. reinitBackgroundLayer
 * repeats the same sprite choice with the stored options and rebuilds the existing background
 * layer's sprite batch, so its lookups must stay in step with the constructor's.
 */
package com.meldelix.zooville.activities.scene;

import com.meldelix.mobileville.controller.IExpansionOwnageProvider;
import com.meldelix.mobileville.renderer.entity.background.VilleDiamondBackgroundLayer;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VilleLayer;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooVilleScene extends VilleScene
{
    // Layer index constants
    public final static int BACKGROUND = 1;
    public final static int TILE = 2;
    public final static int BACKGROUND_PROP = 3;
    public final static int WORLD = 5;
    public final static int OVERLAY = 6;
    public final static int HUD = 10;
    /**
     * Kept so reinitBackgroundLayer can rebuild the same layer instead of adding another.
     */
    private VilleDiamondBackgroundLayer _backgroundLayer;

    /**
     * Stored because reinitBackgroundLayer must rebuild sprites with the same manager the
     * constructor used.
     */
    private final VertexBufferObjectManager _vertexBufferObjectManager;

    /**
     * Passed to the background layer as its border X offsets.
     */
    private static final float BORDER_OFFSET_X = 120;
    private static final float BORDER_TOP_OFFSET_X = -170;
    /**
     * Kept so a rebuild picks the same ground sprites as construction.
     */
    private ZooVilleSceneOptions _options;

    public ZooVilleScene(IExpansionOwnageProvider pExpansionOwnageProvider, SpritesheetManager spriteSheetManager,
                         ZooVilleSceneOptions options, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(options);
        _options = options;
        _vertexBufferObjectManager = pVertexBufferObjectManager;
        ITextureRegion expansionOwnedTextureRegion;
        // A null sprite name in the options falls back to the default ground sprite.
        if (options._expansionOwnedSpriteName != null)
        {
            expansionOwnedTextureRegion = spriteSheetManager.getTextureRegion(options._expansionOwnedSpriteName);
        }
        else
        {
            expansionOwnedTextureRegion = spriteSheetManager.getTextureRegion("ter_ground_claimed.png");
        }
        ITextureRegion expansionNotOwnedTextureRegion;
        if (options._expansionNotOwnedSpriteName != null)
        {
            expansionNotOwnedTextureRegion = spriteSheetManager.getTextureRegion(options._expansionNotOwnedSpriteName);
        }
        else
        {
            expansionNotOwnedTextureRegion = spriteSheetManager.getTextureRegion("ter_ground_unclaimed.png");
        }
        ITextureRegion borderTopTextureRegion = spriteSheetManager.getTextureRegion("ter_border_top.png");
        ITextureRegion borderTopRightTextureRegion = spriteSheetManager.getTextureRegion("ter_border_corner.png");
        ITextureRegion borderRightTextureRegion = spriteSheetManager.getTextureRegion("ter_border_side.png");

        // BACKGROUND is passed as the layer's z-index, and the layer is added without an explicit
        // key.
        _backgroundLayer = new ZooVilleDiamondBackgroundLayer(pExpansionOwnageProvider, this, expansionOwnedTextureRegion, expansionNotOwnedTextureRegion,
                borderTopTextureRegion, borderTopRightTextureRegion, borderRightTextureRegion, BORDER_OFFSET_X, BORDER_TOP_OFFSET_X, BACKGROUND, pVertexBufferObjectManager);
        addLayer(_backgroundLayer);
        addLayer(new VilleLayer(TILE), TILE);
        addLayer(new VilleLayer(BACKGROUND_PROP), BACKGROUND_PROP);
        addLayer(new VilleLayer(WORLD), WORLD);
        addLayer(new VilleLayer(OVERLAY), OVERLAY);
        addLayer(new VilleLayer(HUD, true), HUD);

        // Components are in the 0..1 range, so each 0-255 value is divided by 255.
        getBackground().setColor(0, (float)171/255, 0);
    }

    /**
     * Takes a new ownage provider and sprite sheet but keeps the options given at construction.
     */
    public void reinitBackgroundLayer(IExpansionOwnageProvider pExpansionOwnageProvider, SpritesheetManager spriteSheetManager)
    {
        ITextureRegion expansionOwnedTextureRegion;
        if (_options._expansionOwnedSpriteName != null)
        {
            expansionOwnedTextureRegion = spriteSheetManager.getTextureRegion(_options._expansionOwnedSpriteName);
        }
        else
        {
            expansionOwnedTextureRegion = spriteSheetManager.getTextureRegion("ter_ground_claimed.png");
        }
        ITextureRegion expansionNotOwnedTextureRegion;
        if (_options._expansionNotOwnedSpriteName != null)
        {
            expansionNotOwnedTextureRegion = spriteSheetManager.getTextureRegion(_options._expansionNotOwnedSpriteName);
        }
        else
        {
            expansionNotOwnedTextureRegion = spriteSheetManager.getTextureRegion("ter_ground_unclaimed.png");
        }
        ITextureRegion borderTopTextureRegion = spriteSheetManager.getTextureRegion("ter_border_top.png");
        ITextureRegion borderTopRightTextureRegion = spriteSheetManager.getTextureRegion("ter_border_corner.png");
        ITextureRegion borderRightTextureRegion = spriteSheetManager.getTextureRegion("ter_border_side.png");
        // The existing layer is rebuilt with the scene's current world layout, so it stays in
        // place in the scene.
        _backgroundLayer.reinitSpriteBatch(pExpansionOwnageProvider, this.getWorldLayout(), expansionOwnedTextureRegion,
                expansionNotOwnedTextureRegion, borderTopTextureRegion, borderTopRightTextureRegion, borderRightTextureRegion,
                _vertexBufferObjectManager);
    }
}
