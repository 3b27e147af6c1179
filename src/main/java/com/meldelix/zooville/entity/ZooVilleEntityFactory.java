/*
 * Builds zoo entities from saved kingdom JSON and from prototype records, picking a concrete
 * entity class by the prototype's type and handing any other type to the parent factory. A kingdom
 * load runs in phases. Config values are first pushed into static fields of the entity classes.
 * Every entity is then created and registered with the controller, and only after that are
 * cross-entity references such as habitat residents and nest species resolved against the
 * controller. Finally grid tiles become obstructions and each entity gets one neighbor-changed
 * notification.
 */
package com.meldelix.zooville.entity;

import android.util.Log;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.entity.VilleEntityFactory;
import com.meldelix.mobileville.entity.interfaces.IEntityChangeListener;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.visual.ZooVilleVisualFactory;
import com.meldelix.zooville.visual.collectionsign.CollectionSign;
import com.meldelix.zooville.visual.contextualsign.ContextualSign;
import com.meldelix.zooville.visual.npc.ZooNPCEntity;
import com.meldelix.zooville.visual.npc.ZooNPCVisitorAvatarEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZooVilleEntityFactory extends VilleEntityFactory
{
    private static final String TAG = ZooVilleEntityFactory.class.getSimpleName();
    /**
     * Created on the first getVisualFactory call and reused after that; it stays null until then.
     */
    protected ZooVilleVisualFactory _visualFactory;

    public ZooVilleEntityFactory(ZMAssetsManager assetManager, ZooVilleController villeController)
    {
        super(assetManager, villeController);
    }

    protected ZooVilleEntityFactory(ZMAssetsManager assetsManager, ProtoDatabase database)
    {
        super(assetsManager, database);
    }

    /**
     * Throws JSONException if the "entities" array is missing or an element has no
     * "protoEntityId". Reference wiring, obstructions and notifications cover every entity the
     * controller holds, including ones added before this call.
     */
    public void parseAndCreateKingdomEntities(JSONObject kingdomObject, IEntityChangeListener listener) throws JSONException
    {
        // Sets static values on the entity classes from the controller config, so they are in
        // place before any entity is built below.
        initializeEntityConfigValues();

        JSONArray jsonEntityArray = kingdomObject.getJSONArray("entities");
        ZooVilleController controller = getZooVilleController();

        //used to create and wire up neighbors after all the tiles have been created
        HashMap<Integer, JSONObject> jsonMap = new HashMap<Integer, JSONObject>();

        int entityCount = jsonEntityArray.length();

        JSONObject jsonEntity;
        ArrayList<Integer> protoEntityIds = new ArrayList<Integer>();
        // The first pass only gathers prototype ids so that all prototypes can be fetched in a
        // single batch lookup. Duplicate ids are added as they appear.
        for ( int i = entityCount-1; i >= 0; --i )
        {
            jsonEntity = jsonEntityArray.getJSONObject(i);
            if ( jsonEntity != null )
            {
                int protoEntityId = jsonEntity.getInt("protoEntityId");
                protoEntityIds.add(protoEntityId);
            }
        }
        // The result is keyed by prototype id; the lookup in the next loop reads from it instead
        // of querying the database for each entity.
        HashMap<Integer, ProtoEntity> protoEntityMap = _protoDatabase.getProtoEntityMap(protoEntityIds, null);
        for ( int i = entityCount-1; i >= 0; --i )
        {
            jsonEntity = jsonEntityArray.getJSONObject(i);
            if ( jsonEntity != null )
            {
                //get the protoEntity for this object
                int protoEntityId = jsonEntity.getInt("protoEntityId");

                // When a prototype is missing, the entity is logged and skipped, so it never
                // reaches the controller or jsonMap.
                ProtoEntity protoEntity = protoEntityMap.get(protoEntityId);
                if ( protoEntity == null )
                {
                    Log.e(TAG, "could not find a protoEntity with id " + jsonEntity.getInt("protoEntityId"));
                }
                else
                {
                    //create the entity
                    BaseEntity baseEntity = createEntity(protoEntity, jsonEntity, listener);

                    //add the entity to the ville controller
                    controller.addEntity(baseEntity);

                    //set next entity id for controller
                    if(baseEntity.getEntityId() >= controller.getNextEntityId())
                    {
                        // This keeps the next id one past the highest loaded id. Example: the next
                        // id is 7 and ids 5 and 12 are loaded; 5 leaves it at 7, and 12 raises it
                        // to 13.
                        controller.setNextEntityId(baseEntity.getEntityId() + 1);
                    }

                    // When two entries share an entity id, the later put wins. Because the loop
                    // runs backwards, that is the entry with the lower array index.
                    jsonMap.put(baseEntity.getEntityId(), jsonEntity);
                }
            }
        }

        //iterate through all of the new tiles and hook up neighbors refs
        //NOTE: we do this in a different loop so that we can be sure that all of the tiles
        //are created and added to the ville controller before we setup references to neigbors
        EntityList entities = controller.getEntities();
        // If removal shifts later entries down, walking from the end keeps entries not yet visited
        // at their original indices.
        int totalEntityCount = entities.size();
        for ( int i = totalEntityCount-1; i >= 0; --i )
        {
            BaseEntity current = entities.get(i);
            // Neighbor notifications stay suppressed while references are wired, and the last loop
            // turns them back on. This keeps entities from reacting to neighbors that are only
            // partly linked.
            current.setIgnoreOnNeighborsChanged(true);
            // Entities not loaded by this call have no jsonMap entry and pass null. The override
            // returns true for null, so those entities are kept.
            if (!parseEntityReferencesFromJson(jsonMap.get(current.getEntityId()), current))
            {
                Log.d(TAG, "Base entity found to be in bad state: " + current.toString());
                controller.removeEntity(current);
            }
        }

        //add all obstructions
        totalEntityCount = entities.size();
        // The size is read again because entities that failed reference parsing were removed.
        for ( int i = totalEntityCount-1; i >= 0; --i )
        {
            BaseEntity current = entities.get(i);
            if ( current instanceof GridTile )
            {
                // Only GridTile instances become obstructions; other entity kinds are left out of
                // the obstruction manager.
                controller.getObstructionManager().addObstruction(current);
            }
        }

        for ( int i = totalEntityCount-1; i >= 0; --i )
        {
            BaseEntity current = entities.get(i);

            current.setIgnoreOnNeighborsChanged(false);
            // Each remaining entity gets exactly one notification here, after all references and
            // obstructions are in place.
            current.onNeighborsChanged();
        }

        // The logged count is the controller's total after removals, not the number of JSON
        // entries.
        Log.d(TAG, "created and wired-up " + totalEntityCount + " kingdom entities");
    }

    /**
     * Entity creation without a grid position. Each habitat gets its own new CollectionSign and
     * ContextualSign. The listener is set on every result, including entities built by the parent.
     */
    @Override
    public BaseEntity createEntity(int entityId, ProtoEntity protoEntity, IEntityChangeListener entityListener)
    {
        BaseEntity entity;

        switch (protoEntity._type)
        {
            case ZOO_ANIMAL:
                entity = new ZooAnimalEntity(entityId, protoEntity);
                break;
            case ZOO_HABITAT:
                entity = new ZooHabitatEntity(entityId, protoEntity, new CollectionSign(), new ContextualSign());
                break;
            case ZOO_HABITAT_EXTENSION:
                entity = new ZooHabitatExtensionEntity(entityId, protoEntity);
                break;
            case ZOO_NEST:
                entity = new ZooNestEntity(entityId, protoEntity);
                break;
            case PROP:
                entity = new ZooPropEntity(entityId, protoEntity);
                break;
            case ROAD:
                entity = new ZooRoadEntity(entityId, protoEntity);
                break;
            case ROAD_BUILDING:
                entity = new ZooRoadBuildingEntity(entityId, protoEntity);
                break;
            case VILLAGER:
                entity = new ZooNPCEntity(entityId, protoEntity);
                break;
            case VISITOR_AVATAR:
                entity = new ZooNPCVisitorAvatarEntity(entityId, protoEntity);
                break;
            default:
                entity = super.createEntity(entityId, protoEntity, entityListener);
                break;
        };

        entity.setListener(entityListener);
        return entity;
    }

    /**
     * Positioned creation has no ZOO_ANIMAL case, so animals go to the parent here. The default
     * branch returns the parent's entity right away and skips the setListener below, relying on
     * the listener already passed to the parent.
     */
    @Override
    public BaseEntity createEntity(int entityId, ProtoEntity protoEntity, int gridX, int gridY, VisualOrientation visualOrientation, IEntityChangeListener entityListener)
    {
        BaseEntity entity;

        switch (protoEntity._type)
        {
            case ZOO_HABITAT:
                entity = new ZooHabitatEntity(entityId, protoEntity, new CollectionSign(), new ContextualSign(), gridX, gridY, visualOrientation);
                break;
            case ZOO_HABITAT_EXTENSION:
                entity = new ZooHabitatExtensionEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            case ZOO_NEST:
                entity = new ZooNestEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            case PROP:
                entity = new ZooPropEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            case ROAD:
                entity = new ZooRoadEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            case ROAD_BUILDING:
                entity = new ZooRoadBuildingEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            case VILLAGER:
                entity = new ZooNPCEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            case VISITOR_AVATAR:
                entity = new ZooNPCVisitorAvatarEntity(entityId, protoEntity, gridX, gridY, visualOrientation);
                break;
            default:
                entity = super.createEntity(entityId, protoEntity, gridX, gridY, visualOrientation, entityListener);
                return entity;
        };

        entity.setListener(entityListener);
        return entity;
    }

    /**
     * Lazy creation without synchronization: the first caller builds the factory from the asset
     * manager and the controller.
     */
    public ZooVilleVisualFactory getVisualFactory()
    {
        if(_visualFactory == null)
        {
            _visualFactory = new ZooVilleVisualFactory(_assetManager, getZooVilleController());
        }

        return _visualFactory;
    }

    /**
     * A null object returns the entity unchanged. Base fields are parsed first. The type checks
     * are separate ifs rather than else-ifs, so an entity matching several types gets each
     * matching parser, in the order habitat, resident, animal, nest.
     */
    @Override
    protected BaseEntity parseEntityDataFromJson(JSONObject object, BaseEntity entity)
    {
        if(object != null)
        {
            /* populate the basics */
            entity = super.parseEntityDataFromJson(object, entity);

            /* populate the zooville object types */
            if(entity instanceof ZooHabitatEntity)
                entity = parseEntityDataForZooHabitatTypes(object, (ZooHabitatEntity)entity);

            if(entity instanceof ZooResidentEntity)
                entity = parseEntityDataForZooResidentTypes(object, (ZooResidentEntity)entity);

            if(entity instanceof ZooAnimalEntity)
                entity = parseEntityDataForZooAnimalTypes(object, (ZooAnimalEntity)entity);


            if(entity instanceof ZooNestEntity)
                entity = parseEntityDataForZooNestTypes(object, (ZooNestEntity)entity);
        }
        return entity;
    }

    /**
     * A null object counts as success, so the entity is kept. Because of the && chain, once one
     * step fails the later type-specific reference parsers are not run.
     */
    @Override
    protected boolean parseEntityReferencesFromJson(JSONObject object, BaseEntity entity)
    {
        boolean wasSuccessful = true;

        if ( object != null )
        {
            wasSuccessful = super.parseEntityReferencesFromJson(object, entity);

            if ( entity instanceof ZooHabitatEntity )
            {
                wasSuccessful = wasSuccessful && parseEntityReferencesForZooHabitatTypes(object, (ZooHabitatEntity)entity);
            }

            if ( entity instanceof ZooResidentEntity )
            {
                wasSuccessful = wasSuccessful && parseEntityReferencesForZooResidentTypes(object, (ZooResidentEntity)entity);
            }

            if ( entity instanceof ZooNestEntity )
            {
                wasSuccessful = wasSuccessful && parseEntityReferencesForZooNestTypes(object, (ZooNestEntity)entity);
            }
        }

        return wasSuccessful;
    }

    private BaseEntity parseEntityDataForZooResidentTypes(JSONObject object, ZooResidentEntity entity)
    {
        // A missing "stage" defaults to 0 before it is mapped to an EntityStage.
        entity.setStage(EntityStage.getEntityStageByValue(object.optInt("stage", 0)));
        return entity;
    }

    /**
     * Residents have no references of their own to resolve, so this always succeeds.
     */
    protected boolean parseEntityReferencesForZooResidentTypes(JSONObject object, ZooResidentEntity entity )
    {
        return true;
    }

    /**
     * Resolves "babyProtoEntityId" to the species prototype and copies its rarity onto the nest. A
     * missing or zero id only logs a warning, with the nest id and the prototype id of an adult
     * resident of its residence (-1 if there is none). This method always returns true, so it
     * never causes a nest to be removed.
     */
    protected boolean parseEntityReferencesForZooNestTypes(JSONObject object, ZooNestEntity entity )
    {
        int babyProtoEntityId = object.optInt("babyProtoEntityId", 0);
        if( babyProtoEntityId != 0 )
        {
            entity._speciesProtoEntity = _protoDatabase.getProtoEntityById(babyProtoEntityId);
            if ( entity._speciesProtoEntity != null )
            {
                entity._rarity = entity._speciesProtoEntity.getRarity();
            }
            else
            {
                Log.e(TAG, "could not find a protoEntity with id " + babyProtoEntityId);
            }
        }
        else
        {
            int debugResidentId = -1;
            if ( entity != null
                            && entity._residence != null
                            && entity._residence.getAnAdultResident() != null )
            {
                debugResidentId = entity._residence.getAnAdultResident().getProtoEntityId();
            }

            Log.w(TAG, "No babyProtoEntityId for nest " + ( entity == null ? "null" : entity.getEntityId() ) + " " + debugResidentId );
        }

        return true;
    }

    protected ZooAnimalEntity parseEntityDataForZooAnimalTypes(JSONObject object, ZooAnimalEntity entity)
    {
        // A missing "state" becomes ordinal 0. Genetics are built from the whole entity JSON
        // together with the prototype's rarity.
        entity.setState(AnimalState.getEntityStateByOrdinal(object.optInt("state", 0)));
        entity.setGenetics(new Genetics(object, entity.getProtoEntity().getRarity()));
        return entity;
    }

    protected ZooHabitatEntity parseEntityDataForZooHabitatTypes(JSONObject object, ZooHabitatEntity entity)
    {
        // Defaults to 0 when the key is absent.
        entity.setResidentProduceDuration(object.optInt("residentProduceDuration", 0));
        return entity;
    }

    /**
     * Resident ids are looked up in the controller, which only works because every entity was
     * added before references are parsed. When "residentIds" is absent or empty, the habitat's
     * resident list is left untouched and the result is true.
     */
    protected boolean parseEntityReferencesForZooHabitatTypes(JSONObject object, ZooHabitatEntity entity )
    {
        JSONArray jsonResidents = object.optJSONArray("residentIds");

        if(jsonResidents != null)
        {
            int residentCount = jsonResidents.length();
            if(residentCount != 0)
            {
                ZooVilleController zooVilleController = getZooVilleController();
                ArrayList<ZooResidentEntity> residentArray = new ArrayList<ZooResidentEntity>(residentCount);

                BaseEntity entityTemp;
                //a missing or non-resident entity means it was never added; report it and fail
                for(int i = 0; i < residentCount; i++)
                {
                    // optInt yields 0 for an element that is not a number, and the controller
                    // lookup then uses id 0.
                    entityTemp = zooVilleController.getEntity(jsonResidents.optInt(i));
                    if( entityTemp instanceof ZooResidentEntity )
                    {
                        ZooResidentEntity temp = (ZooResidentEntity)entityTemp;
                        residentArray.add(temp);
                        // The residence is set as soon as each resident is found. Residents
                        // resolved before a failing id therefore already point at this habitat,
                        // even though the habitat's own list is never set in that case.
                        temp.setResidence(entity);
                    }
                    else
                    {
                        
                        ZooVilleController c = getZooVilleController();
                        // Sends the current zid and the debug strings of the habitat and the
                        // offending entity to countDebug. Returning false makes
                        // parseAndCreateKingdomEntities remove the habitat.
                        c.countDebug("blob", "VILAND-1949_parsing", Long.toString(c.getCurrentZid()), entity == null ? "null" : entity.getZTrackDebugString(), entityTemp == null ? "null" : entityTemp.getZTrackDebugString());
                        return false;
                        
                    }
                }

                // The habitat's list is replaced only after every id has resolved to a resident.
                entity.setResidentEntities(residentArray);
            }
        }

        return true;
    }

    private BaseEntity parseEntityDataForZooNestTypes(JSONObject object, ZooNestEntity entity)
    {
        // Both timestamps default to 0 when absent.
        entity.setDeliveredAt(object.optLong("deliveredAt", 0));
        entity.setWitheredAt(object.optLong("witheredAt", 0));
        return entity;
    }

    /**
     * These are static fields shared by all instances, and they are rewritten on every kingdom
     * load.
     */
    private void initializeEntityConfigValues()
    {
        /* grab the config and initialize static variables. */
        BaseConfig config = getZooVilleController().getConfig();

        initializeZooAnimalEntityConfigValues(config);
        initializeZooHabitatEntityConfigValues(config);
        initializeZooNestEntityConfigValues(config);
    }

    private void initializeZooAnimalEntityConfigValues(BaseConfig config)
    {
        ZooAnimalEntity._configRarityScaleCommon = config.getFloat("RarityScaleCommon");
        ZooAnimalEntity._configRarityScaleUncommon = config.getFloat("RarityScaleUncommon");
        ZooAnimalEntity._configRarityScaleRare = config.getFloat("RarityScaleRare");
        ZooAnimalEntity._configRarityScaleChampion = config.getFloat("RarityScaleChampion");
        ZooAnimalEntity._configBabyScale = config.getFloat("BabyScale");
    }

    private void initializeZooHabitatEntityConfigValues(BaseConfig config)
    {
        ZooHabitatEntity._configAnimalSnapToHabitatVelocity = config.getFloat("AnimalSnapToHabitatVelocity");
        // The cast keeps only the low 8 bits, so values from 0 to 100 pass through unchanged,
        // while 200, for example, would become -56.
        ZooHabitatEntity._configBabyHarvestPercent = (byte)config.getInt("BabyHarvestPercent");
        ZooHabitatEntity._configFlyoffAdditionalOffset = config.getFloat("FlyoffAdditionalOffset");
    }

    private void initializeZooNestEntityConfigValues(BaseConfig config)
    {
    }

    /**
     * Throws ClassCastException if the controller held by the parent is not a ZooVilleController.
     */
    private ZooVilleController getZooVilleController()
    {
        return (ZooVilleController)_villeController;
    }

}
