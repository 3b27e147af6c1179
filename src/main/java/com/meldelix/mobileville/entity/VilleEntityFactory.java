/*
 * Turns a prototype's type into the matching BaseEntity subclass and fills entities from saved
 * JSON records. Each positioned or id-only createEntity overload runs a switch on the prototype's
 * _type, picks a subclass (or a plain BaseEntity for any type without a case), then attaches the
 * listener. The JSON overload builds the entity from the record's id and then copies its stored
 * fields. References to NPCs, such as workers and moved-in residents, are resolved in a separate
 * pass, parseEntityReferencesFromJson, which looks them up through the controller and so sets
 * neither list when the factory was built from a bare ProtoDatabase.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.interfaces.IEntityChangeListener;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VilleEntityFactory {

    protected static final String TAG = VilleEntityFactory.class.getSimpleName();

    /**
     * Supplies product prototypes when a record's currentProductId is resolved during parsing.
     */
    protected ProtoDatabase _protoDatabase;
    protected ZMAssetsManager _assetManager;
    /**
     * Null when the ProtoDatabase constructor is used; both reference passes check it before
     * looking up any NPC.
     */
    protected VilleController _villeController;

    public VilleEntityFactory(ZMAssetsManager assetManager, VilleController villeContoller) {
        _assetManager = assetManager;
        _villeController = villeContoller;
        // The database comes from the controller, so a null controller throws here.
        _protoDatabase = villeContoller.getProtoDatabase();
    }

    /**
     * Leaves _villeController null, so entities loaded through a factory made this way never get
     * workers or moved-in NPCs from the reference pass.
     */
    protected VilleEntityFactory(ZMAssetsManager assetManager, ProtoDatabase protoDb) {
        _assetManager = assetManager;
        _protoDatabase = protoDb;
    }

    /**
     * Builds an entity from a saved record: the record's "id" (0 if absent) becomes the id, the
     * prototype picks the subclass, then every stored field is copied in. The listener is set only
     * after parsing, so while fields are copied the entity still holds the null listener from the
     * switch. References are not resolved here; parseEntityReferencesFromJson does that in a
     * separate call.
     */
    protected BaseEntity createEntity(ProtoEntity protoEntity, JSONObject daoObject,
            IEntityChangeListener listener) {
        BaseEntity entity = createEntity(daoObject.optInt("id", 0), protoEntity, null);
        parseEntityDataFromJson(daoObject, entity);

        entity.setListener(listener);
        return entity;
    }

    /**
     * Shortcut that leaves the listener null.
     */
    public BaseEntity createEntity(int entityId, ProtoEntity protoEntity) {
        return createEntity(entityId, protoEntity, null);
    }

    /**
     * Maps each prototype type to its entity class, and any type without a case becomes a plain
     * BaseEntity. When a type gets its own class, this switch and the positioned one below both
     * need the new case.
     */
    public BaseEntity createEntity(int entityId, ProtoEntity protoEntity, IEntityChangeListener listener) {

        BaseEntity entity;
        switch (protoEntity._type) {
            case RESIDENCE:
                entity = new ResidenceBuildingEntity(entityId, protoEntity);
                break;
            case BUSINESS:
                entity = new BusinessBuildingEntity(entityId, protoEntity);
                break;
            case STORAGE:
                entity = new StorageBuildingEntity(entityId, protoEntity);
                break;
            case BUILDING:
                entity = new BuildingEntity(entityId, protoEntity);
                break;
            case DEBRIS:
                entity = new DebrisEntity(entityId, protoEntity);
                break;
            case PLOT:
                entity = new PlotEntity(entityId, protoEntity);
                break;
            case ROAD_BUILDING:
                entity = new RoadBuildingEntity(entityId, protoEntity);
                break;
            case ROAD:
                entity = new RoadEntity(entityId, protoEntity);
                break;
            case DECORATION:
                entity = new DecorationEntity(entityId, protoEntity);
                break;
            case WORLD_EDGE:
                entity = new WorldEdgeEntity(entityId, protoEntity);
                break;
            case VILLAGER:
                entity = new NPCEntity(entityId, protoEntity);
                break;
            case VISITOR_AVATAR:
                entity = new NPCVisitorAvatarEntity(entityId, protoEntity);
                break;
            default:
                entity = new BaseEntity(entityId, protoEntity);
                break;
        }

        entity.setListener(listener);
        return entity;
    }

    public BaseEntity createEntity(int entityId, ProtoEntity protoEntity, int gridPositionX, int gridPositionY,
            VisualOrientation entityDirection) {
        return createEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection, null);
    }

    /**
     * Types without a case fall back to a plain BaseEntity, as in the id-only overload.
     */
    public BaseEntity createEntity(int entityId, ProtoEntity protoEntity, int gridPositionX, int gridPositionY,
            VisualOrientation entityDirection, IEntityChangeListener listener) {

        BaseEntity entity;
        // Same mapping as the id-only switch, but each entity is also given its grid cell and
        // facing.
        switch (protoEntity._type) {
            case RESIDENCE:
                entity = new ResidenceBuildingEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case BUSINESS:
                entity = new BusinessBuildingEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case STORAGE:
                entity = new StorageBuildingEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case BUILDING:
                entity = new BuildingEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case DEBRIS:
                entity = new DebrisEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case PLOT:
                entity = new PlotEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case ROAD_BUILDING:
                entity = new RoadBuildingEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case ROAD:
                entity = new RoadEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case DECORATION:
                entity = new DecorationEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case WORLD_EDGE:
                // WorldEdgeEntity takes no direction, so entityDirection is dropped for world
                // edges.
                entity = new WorldEdgeEntity(entityId, protoEntity, gridPositionX, gridPositionY);
                break;
            case VILLAGER:
                entity = new NPCEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            case VISITOR_AVATAR:
                entity = new NPCVisitorAvatarEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
            default:
                entity = new BaseEntity(entityId, protoEntity, gridPositionX, gridPositionY, entityDirection);
                break;
        }

        entity.setListener(listener);
        return entity;
    }

    /**
     * Copies a record into an existing entity and returns that same entity; a null record leaves
     * it untouched. Generic fields go first, then building-only fields for anything that is a
     * BuildingEntity.
     */
    protected BaseEntity parseEntityDataFromJson(JSONObject daoObject, BaseEntity entity) {
        if (daoObject == null) {
            return entity;
        }

        parseGenericEntityDataFromJson(daoObject, entity);

        if (entity instanceof BuildingEntity) {
            parseEntityDataForBuildingTypes(daoObject, (BuildingEntity)entity);
        }

        return entity;
    }

    /**
     * Second pass that links the entity to NPCs named by id in the record. It returns true on
     * every path, including a null record.
     */
    protected boolean parseEntityReferencesFromJson(JSONObject daoObject, BaseEntity entity) {
        if (daoObject == null) {
            return true;
        }

        parseGenericEntityReferencesFromJson(daoObject, entity);

        if (entity instanceof ResidenceBuildingEntity) {
            parseEntityReferencesForResidenceTypes(daoObject, (ResidenceBuildingEntity)entity);
        }
        return true;
    }

    /**
     * Every field is overwritten, with fallbacks for missing keys: the id and both parent ids
     * become 0, the location becomes cell (0, 0) and the work timestamp becomes 0.
     */
    private void parseGenericEntityDataFromJson(JSONObject daoObject, BaseEntity entity) {
        entity.setEntityId(daoObject.optInt("id"));
        entity.setParentProtoEntityId(daoObject.optInt("parentProtoId"));
        entity.setParentEntityId(daoObject.optInt("parentEntityId"));
        entity.setName(daoObject.optString("name"));

        int positionX = daoObject.optInt("locationX", 0);
        int positionY = daoObject.optInt("locationY", 0);
        entity.setGridPosition(positionX, positionY);

        entity.setWorkFinishedAtInterval(daoObject.optLong("workFinishedAtInt", 0));
        // A missing currentProductId is passed on as -1; what the database returns for that id
        // decides the entity's product.
        entity.setCurrentProduct(_protoDatabase.getProtoProductById(daoObject.optInt("currentProductId", -1)));

        // Each parse clears the transaction flag, whatever the entity held before.
        entity.setTransactionInProgress(false);
        // optJSONObject yields null when the key is missing or not an object, and that null is
        // handed on to parseWhoDidArray as is.
        entity.parseWhoDidArray(daoObject.optJSONObject("whoDidArray"));
    }

    private void parseGenericEntityReferencesFromJson(JSONObject daoObject, BaseEntity entity) {
        JSONArray workerIdsArray = daoObject.optJSONArray("workerIdentifiers");
        // Only a non-empty array with a controller present replaces the worker list; otherwise the
        // entity keeps whatever workers it already had.
        if (workerIdsArray != null && workerIdsArray.length() != 0 && _villeController != null) {
            // One slot per listed id, in record order; an id with no NPC, or a non-integer entry
            // read as -1, leaves its slot null instead of shifting later workers down. For ids [4,
            // 9] where 9 is unknown, the result is [npc 4, null].
            NPC[] workers = new NPC[workerIdsArray.length()];

            for (int index = 0; index < workerIdsArray.length(); index++) {
                NPC worker = _villeController.getNpcById(workerIdsArray.optInt(index, -1));
                if (worker != null) {
                    workers[index] = worker;
                }
            }

            entity.setWorkers(workers);
        }
    }

    private void parseEntityDataForBuildingTypes(JSONObject daoObject, BuildingEntity buildingEntity) {
        JSONObject metaData = daoObject.optJSONObject("metaData");
        if (metaData != null && metaData.length() == 0) {
            // No metadata fields are parsed.
        }
    }

    /**
     * Same rules as the worker pass, applied to "npcIds": it needs a non-empty array and a
     * controller, and an unknown id leaves a null at its position.
     */
    private void parseEntityReferencesForResidenceTypes(JSONObject daoObject, ResidenceBuildingEntity residenceEntity) {
        JSONArray npcIdsArray = daoObject.optJSONArray("npcIds");
        if (npcIdsArray != null && npcIdsArray.length() != 0 && _villeController != null) {
            NPC[] movedInNpcs = new NPC[npcIdsArray.length()];

            for (int index = 0; index < npcIdsArray.length(); index++) {
                NPC movedInNpc = _villeController.getNpcById(npcIdsArray.optInt(index, -1));
                if (movedInNpc != null) {
                    movedInNpcs[index] = movedInNpc;
                }
            }

            residenceEntity.setMovedInNpcs(movedInNpcs);
        }
    }
}
