/*
 * Builds the on-screen visual for each kind of zoo world object and wires it into the scene and
 * into the object's game state. The main createVisual reads the entity's proto type and hands off
 * to a per-type builder. Each builder constructs the visual, attaches it to a numbered scene
 * layer, and links dependent visuals such as bonus indicators, signs and bubbles to it with
 * attachChase. It then sets up related entity state such as props, animation update handlers and
 * harvest or nest state. The asset manager and proto database are shared by all builders, and the
 * controller is optional: every use of it is null-checked, so without one the manager setup and
 * handler installation are skipped.
 */
package com.meldelix.zooville.visual;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.NPCEntityAnimationUpdateHandler;
import com.meldelix.mobileville.entity.RoadBuildingEntity;
import com.meldelix.mobileville.enums.AnimationType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.mobileville.visual.bonus.BonusIndicatorVisual;
import com.meldelix.sdk.util.Log;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalAnimationUpdateHandler;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooPropEntity;
import com.meldelix.zooville.entity.ZooRoadBuildingEntity;
import com.meldelix.zooville.entity.ZooRoadEntity;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.visual.animal.ZooAnimalVisual;
import com.meldelix.zooville.visual.buildup.BuildupVisual;
import com.meldelix.zooville.visual.collectionsign.CollectionSignVisual;
import com.meldelix.zooville.visual.contextualsign.ContextualSignVisual;
import com.meldelix.zooville.visual.expansion.ExpansionVisual;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;
import com.meldelix.zooville.visual.fruitdrop.FruitDropVisual;
import com.meldelix.zooville.visual.habitat.ZooHabitatVisual;
import com.meldelix.zooville.visual.moodbubble.MoodBubbleVisual;
import com.meldelix.zooville.visual.nest.ZooNestVisual;
import com.meldelix.zooville.visual.npc.ZooNPCEntity;
import com.meldelix.zooville.visual.npc.ZooNPCVisitorAvatarEntity;
import com.meldelix.zooville.visual.npc.ZooNPCVisitorAvatarVisual;
import com.meldelix.zooville.visual.npc.ZooNPCVisual;
import com.meldelix.zooville.visual.prop.ZooProp;
import com.meldelix.zooville.visual.prop.ZooPropEffectVisual;
import com.meldelix.zooville.visual.prop.ZooPropSpriteVisual;
import com.meldelix.zooville.visual.road.ZooRoadBuildingVisual;
import com.meldelix.zooville.visual.road.ZooRoadVisual;
import com.meldelix.zooville.visual.statusbubble.ZooNestStatusBubble;
import com.meldelix.zooville.visual.statusbubble.ZooNestStatusBubbleVisual;

import java.io.IOException;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooVilleVisualFactory
{
    /**
     * Log tag for the warning and error lines written when an animal visual cannot be built.
     */
    private static final String TAG = ZooVilleVisualFactory.class.getSimpleName();

    /**
     * Passed to the builders whose visuals load their own assets: habitats, animals, effect props
     * and both NPC kinds.
     */
    ZMAssetsManager _assetManager;
    /**
     * Used to look up fruit inventory items, nest visuals by stage, and the proto entities of
     * props.
     */
    final ProtoDatabase _protoDatabase;

    /**
     * Stays null when the protected constructor is used. Every use below checks for null first, so
     * without a controller no harvest, nest or animation handler setup happens.
     */
    private ZooVilleController _zooVilleController;

    /**
     * The proto database is read from the controller, so the controller must be non-null here.
     */
    public ZooVilleVisualFactory(ZMAssetsManager assetManager, ZooVilleController zooVilleController)
    {
        _assetManager = assetManager;
        _zooVilleController = zooVilleController;
        _protoDatabase = zooVilleController.getProtoDatabase();
    }

    /**
     * Leaves the controller null. Objects built this way still get visuals, props and signs, but
     * none of the controller-driven setup.
     */
    protected ZooVilleVisualFactory(ZMAssetsManager assetsManager, ProtoDatabase protoDatabase)
    {
        _assetManager = assetsManager;
        _protoDatabase = protoDatabase;
    }

    /**
     * Dispatches on the proto entity's type and casts the entity to the matching concrete class,
     * so an entity whose class does not fit its proto type fails with a ClassCastException.
     * Habitats and habitat extensions share one builder. The snapshot manager is only used for
     * habitats, and the mesh animation cache only for animals, props and NPCs. Some builders can
     * return null; see the animal builder.
     */
    public Visual<?> createVisual(final BaseEntity pBaseEntity, final VilleScene pVilleScene,
            final VertexBufferObjectManager pVertexBufferObjectManager, final SpritesheetManager pSpritesheetManager,
            final VilleFontManager pFontManager, final MeshAnimationCache pMeshAnimationCache,
            SnapshotManager snapshotManager)
        throws Exception
    {
        final ProtoEntity protoEntity = pBaseEntity.getProtoEntity();

        switch (protoEntity._type) {
            case ZOO_HABITAT:
            case ZOO_HABITAT_EXTENSION:
                return createZooHabitatVisual((ZooHabitatEntity) pBaseEntity, pVilleScene,
                    pSpritesheetManager, pFontManager, protoEntity, _protoDatabase, pVertexBufferObjectManager, snapshotManager);
            case ZOO_ANIMAL:
                return createZooAnimalVisual((ZooAnimalEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                    pMeshAnimationCache, protoEntity, pVertexBufferObjectManager);
            case ZOO_NEST:
                return createZooNestVisual((ZooNestEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                        pFontManager, protoEntity, _protoDatabase, pVertexBufferObjectManager);
            case ROAD:
                return createZooRoadVisual((ZooRoadEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                        pFontManager, protoEntity, _protoDatabase, pVertexBufferObjectManager);
            case ROAD_BUILDING:
                return createZooRoadBuildingVisual((ZooRoadBuildingEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                        pFontManager, protoEntity, _protoDatabase, pVertexBufferObjectManager);
            case PROP:
                return createZooPropVisual((ZooPropEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                    pMeshAnimationCache, protoEntity, pVertexBufferObjectManager);
            case VILLAGER:
                return createZooNPCVisual((ZooNPCEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                    pMeshAnimationCache, protoEntity, pVertexBufferObjectManager);
            case VISITOR_AVATAR:
                return createZooNPCVisitorAvatarVisual((ZooNPCVisitorAvatarEntity) pBaseEntity, pVilleScene, pSpritesheetManager,
                    pMeshAnimationCache, protoEntity, pVertexBufferObjectManager);
            default:
                // Types without a builder here, including any added to EntityType later, end in an
                // exception that names the type and the proto object id.
                throw new IllegalArgumentException("Could not create Visual for ProtoEntity-Type: '" + protoEntity._type + "' entity id " + protoEntity._objectId);
        }

    }

    public Visual<?> createVisual(final FruitDrop pFruitDrop, final VilleScene pScene,
            final SpritesheetManager pSpritesheetManger, final boolean pAnimate,
            final VertexBufferObjectManager pVertexBufferObjectManager)
        throws IllegalArgumentException
    {
        // The fruit id must resolve to an inventory item, whose header tag selects the drop's
        // artwork. If it does not, the method throws before anything is created or attached.
        final ProtoInventoryItem inventoryItem = _protoDatabase.getProtoInventoryItemById(pFruitDrop._fruitId);
        if (inventoryItem == null)
        {
            throw new IllegalArgumentException("No "+ProtoInventoryItem.class.getSimpleName()+" returned for "+
                    FruitDrop.class.getSimpleName()+"("+pFruitDrop._fruitId+")");
        }

        FruitDropVisual visual = new FruitDropVisual(pScene, pFruitDrop, pSpritesheetManger,
                inventoryItem._headerTag, pAnimate, pVertexBufferObjectManager);

        // The shadow is scaled so its width matches the drop's width. For example, a drop 40 wide
        // and a shadow 20 wide give a scale of 40 * 1 / 20 = 2.
        Sprite shadowSprite = ZooVilleSpriteFactory.createShadow(pSpritesheetManger, 2,
            pVertexBufferObjectManager);
        float scale = 1;
        // The width check keeps a zero-width shadow from causing a division by zero. A null shadow
        // is still passed to setShadowSprite.
        if (shadowSprite != null && shadowSprite.getWidth() > 0)
        {
            scale = visual.getWidth() * scale / shadowSprite.getWidth();
            shadowSprite.setScale(scale);
        }
        visual.setShadowSprite(shadowSprite);

        // we attach the dropped fruit to the layer
        pScene.attachToLayer(visual, 5);

        return visual;
    }

    public Visual<?> createVisual(final Expansion pExpansion, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager,
            final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        // Expansion tiles go to layer 2, the same layer used for habitats, roads and road
        // buildings.
        ExpansionVisual visual = new ExpansionVisual(pVilleScene, pExpansion, pSpritesheetManager, pVertexBufferObjectManager);

        // we attach the expansion tile to the layer
        pVilleScene.attachToLayer(visual, 2);

        return visual;
    }

    /**
     * Builds a habitat or habitat extension. If the proto's minimum asset version is not met, only
     * the bare habitat visual is created and attached, with no props, indicators, signs or harvest
     * setup. Otherwise the full setup below runs. Both branches construct the visual the same way.
     */
    protected Visual<?> createZooHabitatVisual(final ZooHabitatEntity pZooHabitatEntity,
            final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager, final VilleFontManager pFontManager,
            final ProtoEntity pProtoEntity,
            final ProtoDatabase pProtoDatabase, final VertexBufferObjectManager pVertexBufferObjectManager, SnapshotManager snapshotManager)
        throws IOException
    {
        final Visual<?> visual;
        if (!pProtoEntity.isMinAssetVersionMet())
        {
            visual = new ZooHabitatVisual(pVilleScene, pZooHabitatEntity, pSpritesheetManager.getTextureManager(),
                    _assetManager, pZooHabitatEntity.getProtoEntity(), VisualOrientation.FRONT, pVertexBufferObjectManager);
            pVilleScene.attachToLayer(visual, 2);
        }
        else
        {
            ZooHabitatVisual habitatVisual = new ZooHabitatVisual(pVilleScene, pZooHabitatEntity,
                pSpritesheetManager.getTextureManager(), _assetManager, pZooHabitatEntity.getProtoEntity(),
                VisualOrientation.FRONT, pVertexBufferObjectManager);
            visual = habitatVisual;
            pVilleScene.attachToLayer(visual, 2);

            // Stores the habitat's prop data, built from the proto's prop list. This is null when
            // the proto lists no props.
            pZooHabitatEntity.setProps(createProps(pZooHabitatEntity.getProtoEntity(),
                    pVilleScene, pSpritesheetManager, pProtoDatabase, pVertexBufferObjectManager));


            // The font is fetched even when the indicator turns out to be gone and no indicator
            // visual is made.
            final IFont font = pFontManager.getFont("flyoff");
            BonusIndicatorVisual bonusIndicatorVisual;
            // A bonus indicator visual is only made while the indicator is not gone. Chasing the
            // habitat visual keeps the indicator with it, and updateBonuses runs after the
            // indicator is attached to layer 6.
            if (!pZooHabitatEntity.getBonusIndicator().isGone())
            {
                bonusIndicatorVisual = new BonusIndicatorVisual(pVilleScene,
                        pZooHabitatEntity.getBonusIndicator(), font, pSpritesheetManager, pVertexBufferObjectManager);
                habitatVisual.attachChase(bonusIndicatorVisual);
                pVilleScene.attachToLayer(bonusIndicatorVisual, 6);
                bonusIndicatorVisual.updateBonuses();
            }

            // habitat extensions don't get the following visuals
            if (pProtoEntity._type == EntityType.ZOO_HABITAT)
            {
                // The collection sign's visual is built before updateResidentRarity runs on the
                // sign data, so the rarity update happens while the visual already exists.
                CollectionSignVisual collectionSignVisual = new CollectionSignVisual(pVilleScene,
                        pZooHabitatEntity.getCollectionSign(), pSpritesheetManager, pVertexBufferObjectManager, snapshotManager);
                pZooHabitatEntity.getCollectionSign().updateResidentRarity();
                habitatVisual.attachChase(collectionSignVisual);
                pVilleScene.attachToLayer(collectionSignVisual, 5);

                ContextualSignVisual contextualSignVisual = new ContextualSignVisual(pVilleScene,
                        pZooHabitatEntity.getContextualSign(), pSpritesheetManager, pVertexBufferObjectManager);
                pZooHabitatEntity.getContextualSign().update();
                habitatVisual.attachChase(contextualSignVisual);
                pVilleScene.attachToLayer(contextualSignVisual, 5);

                // Initial harvest state is set up only for the player's own zoo, never while
                // visiting, and only when a controller is present.
                if (_zooVilleController != null && !_zooVilleController.getPlayState().isVisiting())
                {
                    _zooVilleController.getHarvestManager().setupInitialHabitatHarvestState(pZooHabitatEntity);
                }

                // This second update of the contextual sign runs after the harvest setup, so the
                // sign last reads the habitat state as that setup left it.
                pZooHabitatEntity.getContextualSign().update();
            }
        }

        return visual;
    }

    /**
     * Builds a nest and its status bubble. The nest's artwork comes from the proto visual for its
     * current visual stage. The status bubble data object is created here and handed to the
     * entity, and its visual is chased to the nest visual so the pair move together. With a
     * controller, the nest manager sets the initial state, told whether the player is visiting.
     */
    private Visual<?> createZooNestVisual(final ZooNestEntity pZooNestEntity,
            final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager, final VilleFontManager pFontManager,
            final ProtoEntity pProtoEntity,
            final ProtoDatabase pProtoDatabase, final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        // The stage comes from the entity, so a nest at a different stage gets a different proto
        // visual from the same proto entity.
        final ProtoVisual protoVisual = pProtoDatabase.getProtoVisualByProtoEntityIdAndStage(pProtoEntity._objectId,
                pZooNestEntity.getCurrentVisualStage());

        // create visual
        ZooNestVisual visual = new ZooNestVisual(pVilleScene, pZooNestEntity,
                pSpritesheetManager, protoVisual, pVertexBufferObjectManager);
        // Chases the nest to its residence's visual. That visual must already exist, so a
        // residence has to be built before its nests.
        pZooNestEntity.getResidence().getVisual().attachChase(visual);
        // we attach the nest to the layer
        pVilleScene.attachToLayer(visual, 5);

        // create status bubble visual
        final IFont font = pFontManager.getFont("StatusBubbleCaptionFont");
        // data
        ZooNestStatusBubble statusBubble = new ZooNestStatusBubble();
        // visual
        ZooNestStatusBubbleVisual statusBubbleVisual = new ZooNestStatusBubbleVisual(pVilleScene,
                statusBubble, pSpritesheetManager, pVertexBufferObjectManager);
        // The caption font is the one fetched above, with 16 as the second argument.
        statusBubbleVisual.setCaptionFont(font,16);
        // attach data to entity
        pZooNestEntity.setStatusBubble(statusBubble);
        // attach visual to nest visual
        visual.attachChase(statusBubbleVisual);
        // attach visual to the scene
        pVilleScene.attachToLayer(statusBubbleVisual, 6);

        if (_zooVilleController != null)
        {
            // Runs after the nest and bubble visuals are attached, so the nest manager sees the
            // complete set of visuals.
            _zooVilleController.getNestManager().setupInitialStates(pZooNestEntity, _zooVilleController.getPlayState().isVisiting());
        }

        return visual;
    }

    /**
     * Builds an animal. Returns null in two cases: when the proto entity or its front visual fails
     * the minimum asset version check (logged as a warning), and when the visual constructor
     * throws (logged as an error). Callers must handle a null result. On success the visual is
     * chased to its residence's visual and attached to layer 5.
     */
    private Visual<?> createZooAnimalVisual(final ZooAnimalEntity pZooAnimalEntity,
            final VilleScene pVilleScene, final SpritesheetManager pSpritesheetManager,
            final MeshAnimationCache pMeshAnimationCache,
            final ProtoEntity pProtoEntity, final VertexBufferObjectManager pVertexBufferObjectManager) throws IOException
    {
        final ProtoVisual protoVisual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        ZooAnimalVisual visual = null;
        if (pProtoEntity.isMinAssetVersionMet() && protoVisual.isMinAssetVersionMet())
        {
            try
            {
                 visual = new ZooAnimalVisual(pZooAnimalEntity, pVilleScene.getWorldLayout(), pSpritesheetManager,
                    pSpritesheetManager.getTextureManager(), _assetManager, pMeshAnimationCache,
                    protoVisual, pZooAnimalEntity.getGenetics(), pVertexBufferObjectManager);
            }
            catch (Exception e)
            {
                // A failing constructor is logged with the entity and proto ids and turned into a
                // null result instead of an exception.
                Log.e(TAG, "Unable to create visual for entity "+pZooAnimalEntity.getEntityId()+" proto "+pZooAnimalEntity.getProtoEntityId() , e);
                return null;
            }

            pZooAnimalEntity.getResidence().getVisual().attachChase(visual);
            pVilleScene.attachToLayer(visual, 5);

            // A shadow value of 0 means no shadow sprite is created. Any other value is passed to
            // the sprite factory unchanged.
            if (protoVisual.getShadow() != 0)
            {
                visual.setShadowSprite(ZooVilleSpriteFactory.createShadow(pSpritesheetManager,
                        protoVisual.getShadow(), pVertexBufferObjectManager));
            }

            // Mood bubble, dirty flies and tint are refreshed after the visual exists, so these
            // entity updates have a visual to apply to.
            pZooAnimalEntity.updateMoodBubble();
            // make sure correct num of flies are attached
            pZooAnimalEntity.updateDirtyFlies();
            pZooAnimalEntity.updateTint();

            // The mood bubble offset uses the top of the animal visual's bounds, so it must be set
            // after the visual is built. The bubble visual chases the animal visual.
            if (!pZooAnimalEntity.getMoodBubble().isGone())
            {
                MoodBubbleVisual moodBubbleVisual = new MoodBubbleVisual(pVilleScene,
                        pZooAnimalEntity.getMoodBubble(), pSpritesheetManager, pVertexBufferObjectManager);
                pZooAnimalEntity.getMoodBubble().setOffset(0f, visual.getBoundsParentTop());
                visual.attachChase(moodBubbleVisual);

                pVilleScene.attachToLayer(moodBubbleVisual, 5);
            }

            // A handler is installed only when the entity has none and a controller is present, so
            // building the visual again keeps the existing handler.
            if (!pZooAnimalEntity.hasAnimalAnimationUpdateHandler() && _zooVilleController != null)
            {
                final ZooAnimalAnimationUpdateHandler zooAnimalUpdateHandler = new ZooAnimalAnimationUpdateHandler(pZooAnimalEntity, _zooVilleController);
                pZooAnimalEntity.setAnimalAnimationUpdateHandler(zooAnimalUpdateHandler);
            }

            // The idle animation starts last, after the handler is set up.
            pZooAnimalEntity.playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true);
        }
        else
        {
            Log.w(TAG, "Unable to create visual for entity "+pZooAnimalEntity.getEntityId()+" proto "+pZooAnimalEntity.getProtoEntityId() + " due to minAssetVersion");
        }

        return visual;
    }

    /**
     * Builds a road. If the proto entity or its front visual fails the minimum asset version
     * check, a BuildupVisual takes the road's place on layer 2 and no props or bonus indicator are
     * created.
     */
    private Visual<?> createZooRoadVisual(final ZooRoadEntity pRoadEntity, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager, VilleFontManager pFontManager,
            final ProtoEntity pProtoEntity,
            final ProtoDatabase pProtoDatabase, final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        final ProtoVisual protoVisual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        final Visual visual;
        if (pProtoEntity.isMinAssetVersionMet() && protoVisual.isMinAssetVersionMet())
        {
            // This anonymous subclass extends updateVisual so that switching the road to another
            // proto entity also rebuilds its props from that proto's prop list.
            visual = new ZooRoadVisual(pVilleScene, pRoadEntity, pSpritesheetManager, pVertexBufferObjectManager, protoVisual)
            {
                @Override
                public void updateVisual(int pProtoEntityID, ProtoVisual pProtoVisual)
                {
                    // The caller must hold the write lock. The prop rebuild below attaches new
                    // visuals to the scene.
                    ThreadChecker.assertHasWriteLock();
                    //replace the road texture
                    super.updateVisual(pProtoEntityID, pProtoVisual);
                    // rebuild the props for the new proto entity
                    pRoadEntity.setProps(createProps(pProtoEntityID, pVilleScene, pSpritesheetManager,
                            pProtoDatabase, pVertexBufferObjectManager));
                }
            };
            // attach to scene
            pVilleScene.attachToLayer(visual, 2);

            final IFont font = pFontManager.getFont("flyoff");
            BonusIndicatorVisual bonusIndicatorVisual;
            // The bonus indicator follows the same rule as for habitats: only while not gone,
            // chased to the road, on layer 6, updated after attaching.
            if (!pRoadEntity.getBonusIndicator().isGone())
            {
                bonusIndicatorVisual = new BonusIndicatorVisual(pVilleScene, pRoadEntity.getBonusIndicator(),
                        font, pSpritesheetManager, pVertexBufferObjectManager);
                visual.attachChase(bonusIndicatorVisual);
                pVilleScene.attachToLayer(bonusIndicatorVisual, 6);
                bonusIndicatorVisual.updateBonuses();
            }

            // The road's own props are built from the proto it was created with; later proto
            // changes go through updateVisual above.
            pRoadEntity.setProps(createProps(pRoadEntity.getProtoEntity(),
                    pVilleScene, pSpritesheetManager, pProtoDatabase, pVertexBufferObjectManager));
        }
        else
        {
            visual = new BuildupVisual(pVilleScene, pRoadEntity, pVertexBufferObjectManager, pSpritesheetManager);
            pVilleScene.attachToLayer(visual, 2);
        }
        return visual;
    }

    private VisualData[] createProps(int pProtoEntityID, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager,
            final ProtoDatabase pProtoDatabase, final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        // Resolves the id through the proto database and forwards to the main overload.
        return createProps(pProtoDatabase.getProtoEntityById(pProtoEntityID),
                pVilleScene, pSpritesheetManager, pProtoDatabase, pVertexBufferObjectManager);
    }

    /**
     * Creates the props of the given proto entity and attaches the sprite
     * visuals of those with a header tag to the scene.
     */
    protected VisualData[] createProps(ProtoEntity pProtoEntity, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager, final ProtoDatabase pProtoDatabase,
            final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        // Returns null when the proto lists no props. Otherwise the result array lines up index
        // for index with the proto's prop list, and each entry sits at that prop's x and y.
        ProtoEntity.ProtoProp[] propIDs = pProtoEntity.getProps();
        VisualData[] props = null;

        if (propIDs == null)
        {
            return null;
        }

        props = new VisualData[propIDs.length];
        for (int i = 0, n=propIDs.length; i < n; i++)
        {
            final ProtoEntity.ProtoProp prop = propIDs[i];
            final ProtoEntity propProtoEntity = pProtoDatabase.getProtoEntityById(prop._protoEntityId);

            final ZooProp zooProp = new ZooProp(prop._x, prop._y, propProtoEntity);
            props[i] = zooProp;

            // An unknown prop id ends the whole call with an exception. Sprite visuals already
            // attached for earlier props in this loop stay attached to the scene.
            if (propProtoEntity == null)
            {
                throw new IllegalArgumentException("No ProtoEntity found for ID: '" + prop._protoEntityId + "'.");
            }

            final ProtoVisual propProtoVisual = propProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);

            // A prop whose front visual has no header tag keeps its data entry but gets no sprite
            // visual.
            if (propProtoVisual._headerTag != null)
            {
                final ZooPropSpriteVisual propAdapter = new ZooPropSpriteVisual(zooProp, pVilleScene.getWorldLayout(),
                        pSpritesheetManager, pVertexBufferObjectManager, propProtoVisual);

                if (propAdapter != null)
                {
                    // Background props go to layer 3. All others go to layer 5 with the other
                    // world objects.
                    if (propProtoVisual.mDrawInBackground)
                    {
                        pVilleScene.attachToLayer(propAdapter, 3);
                    }
                    else
                    {
                        pVilleScene.attachToLayer(propAdapter, 5);
                    }
                }
            }
        }

        return props;
    }

    /**
     * Builds a road building. It uses the same asset-version gate and BuildupVisual fallback as
     * roads, but its props are built before the bonus indicator and its visual has no updateVisual
     * override, so props are not rebuilt on a proto change.
     */
    private Visual<?> createZooRoadBuildingVisual(final RoadBuildingEntity pRoadEntity, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager, VilleFontManager pFontManager,
            final ProtoEntity pProtoEntity,
            final ProtoDatabase pProtoDatabase, final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        final Visual visual;
        final ProtoVisual protoVisual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        if (pProtoEntity.isMinAssetVersionMet() && protoVisual.isMinAssetVersionMet())
        {
            visual = new ZooRoadBuildingVisual(pVilleScene, pRoadEntity, pSpritesheetManager, pVertexBufferObjectManager, protoVisual);
            // attach to scene
            pVilleScene.attachToLayer(visual, 2);

            pRoadEntity.setProps(createProps(pRoadEntity.getProtoEntity(),
                    pVilleScene, pSpritesheetManager, pProtoDatabase, pVertexBufferObjectManager));


            final IFont font = pFontManager.getFont("flyoff");
            BonusIndicatorVisual bonusIndicatorVisual;
            if (!pRoadEntity.getBonusIndicator().isGone())
            {
                bonusIndicatorVisual = new BonusIndicatorVisual(pVilleScene, pRoadEntity.getBonusIndicator(),
                        font, pSpritesheetManager, pVertexBufferObjectManager);
                visual.attachChase(bonusIndicatorVisual);
                pVilleScene.attachToLayer(bonusIndicatorVisual, 6);
                bonusIndicatorVisual.updateBonuses();
            }
        }
        else
        {
            visual = new BuildupVisual(pVilleScene, pRoadEntity, pVertexBufferObjectManager, pSpritesheetManager);
            pVilleScene.attachToLayer(visual, 2);
        }
        return visual;
    }

    /**
     * Builds a standalone prop without checking the asset version. A plain sprite visual is used
     * only when the proto visual has neither mesh names nor a sprite class name; otherwise the
     * effect visual loads meshes through the asset manager and animation cache.
     */
    private Visual<?> createZooPropVisual(final ZooPropEntity pZooPropEntity, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager,
            final MeshAnimationCache pMeshAnimationCache,
            final ProtoEntity pProtoEntity, final VertexBufferObjectManager pVertexBufferObjectManager)
            throws IOException
    {
        final ProtoVisual protoVisual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        Visual<?> prop = null;
        if (!protoVisual.hasMeshNames() && !protoVisual.hasSpriteClassName())
        {
            prop = new ZooPropSpriteVisual(pZooPropEntity, pVilleScene.getWorldLayout(), pSpritesheetManager,
                    pVertexBufferObjectManager, protoVisual);
        }
        else
        {
            prop = new ZooPropEffectVisual(pVilleScene, pZooPropEntity, pSpritesheetManager.getTextureManager(),
                _assetManager, pMeshAnimationCache, protoVisual, pVertexBufferObjectManager);
        }

        // Uses the same background rule as props built inside createProps: layer 3 for background,
        // layer 5 otherwise.
        if (protoVisual.mDrawInBackground)
        {
            pVilleScene.attachToLayer(prop, 3);
        }
        else
        {
            pVilleScene.attachToLayer(prop, 5);
        }

        return prop;
    }

    /**
     * Builds a villager NPC on layer 5. With a controller, and only if the entity has no handler
     * yet, it installs an animation update handler that uses the game activity's NPC path manager.
     * Wandering starts afterwards, so a handler installed here is in place before it begins.
     */
    private Visual<?> createZooNPCVisual(final ZooNPCEntity pZooNPCEntity, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager,
            final MeshAnimationCache pMeshAnimationCache,
            final ProtoEntity pProtoEntity, final VertexBufferObjectManager pVertexBufferObjectManager) throws IOException
    {
        final ProtoVisual protoVisual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        ZooNPCVisual npc = new ZooNPCVisual(pVilleScene, pZooNPCEntity,
                pSpritesheetManager.getTextureManager(), _assetManager,
                pMeshAnimationCache, protoVisual, pVertexBufferObjectManager);

        pVilleScene.attachToLayer(npc, 5);

        if (!pZooNPCEntity.hasNPCEntityAnimationUpdateHandler() && _zooVilleController != null )
        {
            final NPCEntityAnimationUpdateHandler<ZooNPCEntity> zooNPCEntityAnimationUpdateHandler = new NPCEntityAnimationUpdateHandler<ZooNPCEntity>(pZooNPCEntity, _zooVilleController,
                _zooVilleController.getZooVilleGameActivity().getNpcPathManager());
            pZooNPCEntity.setNPCEntityAnimationUpdateHandler(zooNPCEntityAnimationUpdateHandler);
        }
        pZooNPCEntity.startWander();

        return npc;
    }

    /**
     * Builds a visiting avatar the same way as a villager: layer 5, the same one-time handler
     * installation with the activity's path manager, then startWander.
     */
    private Visual<?> createZooNPCVisitorAvatarVisual(final ZooNPCVisitorAvatarEntity pZooNPCVisitorAvatarEntity, final VilleScene pVilleScene,
            final SpritesheetManager pSpritesheetManager,
            final MeshAnimationCache pMeshAnimationCache,
            final ProtoEntity pProtoEntity, final VertexBufferObjectManager pVertexBufferObjectManager) throws IOException
    {
        final ProtoVisual protoVisual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        ZooNPCVisitorAvatarVisual zooNPCVisitorAvatarVisual = new ZooNPCVisitorAvatarVisual(pVilleScene, pZooNPCVisitorAvatarEntity,
                pSpritesheetManager.getTextureManager(), _assetManager,
                pMeshAnimationCache, protoVisual, pVertexBufferObjectManager);

        pVilleScene.attachToLayer(zooNPCVisitorAvatarVisual, 5);

        if (!pZooNPCVisitorAvatarEntity.hasNPCEntityAnimationUpdateHandler() && _zooVilleController != null )
        {
            final NPCEntityAnimationUpdateHandler<ZooNPCVisitorAvatarEntity> zooNPCVisitorAvatarUpdateHandler = new NPCEntityAnimationUpdateHandler<ZooNPCVisitorAvatarEntity>(pZooNPCVisitorAvatarEntity, _zooVilleController,
                _zooVilleController.getZooVilleGameActivity().getNpcPathManager());
            pZooNPCVisitorAvatarEntity.setNPCEntityAnimationUpdateHandler(zooNPCVisitorAvatarUpdateHandler);
        }
        pZooNPCVisitorAvatarEntity.startWander();

        return zooNPCVisitorAvatarVisual;
    }
}
