/*
 * Declares the lookup contract for the game's prototype data: levels, upgrades, zoo ratings,
 * consumables, expeditions, visitor actions, animal interactions and schemas, quests, entities,
 * inventory items, products, visuals, sounds, love tables and feeds. Lookups take ids, category
 * strings, enum types, levels or stages, and return single proto objects or lists and maps of
 * them. ProtoDatabaseFactory builds the instance callers receive from an SQLiteDatabase, normally
 * wrapping a ProtoDatabaseImpl in a ProtoDatabaseCacheProxy. Callers therefore depend only on this
 * interface, whichever layers sit behind it. clearCaches is the only method declared void.
 */
package com.meldelix.mobileville.proto.database;

import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.QuestDataType;
import com.meldelix.mobileville.proto.AnimalInteractionType;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.mobileville.proto.ProtoAnimalSchema;
import com.meldelix.mobileville.proto.ProtoBase;
import com.meldelix.mobileville.proto.ProtoConsumable;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.mobileville.proto.ProtoFeed;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoLoveTable;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.mobileville.proto.ProtoSound;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.proto.ProtoVisitorAction;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.proto.ProtoZooRating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public interface ProtoDatabase {

    /**
     * Takes no key, so the answer is a single level chosen entirely by the implementation;
     * getProtoLevelsOrdered gives the whole sequence when more than the last level is needed.
     */
    public abstract ProtoLevel getProtoLevelMaxLevel();

    /*
     * Coins/ Upgrades
     */
    public abstract ProtoUpgrade getProtoUpgradeById(int entityId);
    
    /**
     * Takes no argument, unlike getProtoUpgradeById, so which upgrade counts as the coin expansion
     * is fixed by the implementation.
     */
    public abstract ProtoUpgrade getProtoUpgradeForCoinExpansion(); 
    
    public abstract ArrayList<ProtoUpgrade> getProtoUpgradesByCategory(String category);
    
    /*
     * ZooRatings
     */
    public abstract ProtoZooRating getProtoZooRatingsByCategory(String category);
    
    /*
     * Consumables
     */
    public abstract ArrayList<ProtoConsumable> getProtoConsumablesByCategory(String category);

	/**
	 * The first expedition lookup is unfiltered; the second narrows the list by a base level
	 * together with a category string.
	 */
	public ArrayList<ProtoExpedition> getProtoExpeditions();
	public ArrayList<ProtoExpedition> getProtoExpeditionsByHabitatType(int baseLevel, String _category);


    /*
     * VisitorActions
     */
	public abstract ArrayList<ProtoVisitorAction> getProtoVisitorActions();

    /**
     * Returns one action for an action-type string, where getProtoVisitorActions returns the full
     * list.
     */
    public abstract ProtoVisitorAction getProtoVisitorActionByActionType(String action);
    
    /**
     * Filters by the EntityType enum rather than by a category string.
     */
    public ArrayList<ProtoVisitorAction> getProtoVisitorActionsAllowedForEntityType(EntityType forEntity);

    /*
     * ProtoAnimalInteraction
     */
    public abstract ArrayList<HashMap<String, String>> getAllAnimalSounds();
    
    /**
     * Fetches one interaction by id; getRandomAnimalInteraction instead picks one for a habitat
     * kind, bounded by a minimum prerequisite value.
     */
    public abstract ProtoAnimalInteraction getAnimalInteraction(int InteractionId);
    
    public abstract ProtoAnimalInteraction getRandomAnimalInteraction(AnimalInteractionType forHabitat, int minPrereq);

    public abstract ProtoAnimalSchema getProtoAnimalSchemaById(int id);

    /*
     * ProtoQuest
     */
    public abstract ProtoQuestData getProtoQuestData(int questDataId);

    /**
     * This overload and the next differ only in the enum type of the second argument. A call such
     * as getProtoQuestData(id, null) is therefore ambiguous and will not compile without a cast.
     */
    public abstract ArrayList<ProtoQuestData> getProtoQuestData(int questId, QuestDataType questDataType);

    public abstract ArrayList<ProtoQuestData> getProtoQuestData(int questId, QuestDataSubType questSubType);
    
	/**
	 * Takes a whole ProtoQuest rather than an id and returns the quests that list it as a
	 * prerequisite.
	 */
	public ArrayList<ProtoQuest> getProtoQuestsDependantOnPrerequisite(ProtoQuest prereqQuest);

	public abstract ProtoQuest getProtoQuest(int subTypeId);
    
	/**
	 * As with getProtoQuestData, passing a bare null here is ambiguous between the ArrayList and
	 * HashSet overloads. With the HashSet form, the ids themselves cannot repeat.
	 */
	public abstract ArrayList<ProtoQuest> getProtoQuests(ArrayList<Integer> protoQuestIds);
	
    public abstract ArrayList<ProtoQuest> getProtoQuests(HashSet<Integer> protoQuestIds);

    /**
     * Narrows by both enum types at once; the two-argument overloads filter on only one of them.
     */
    public abstract ArrayList<ProtoQuestData> getProtoQuestData(int questId, QuestDataType questType, 
            QuestDataSubType questSubType);
	
	/*
	 * ProtoLevels
	 */
	
	public abstract ProtoLevel getProtoLevelByLevel(int level);
	
	/**
	 * The Collection return type promises no order; use getProtoLevelsOrdered when sequence
	 * matters.
	 */
	public abstract Collection<ProtoLevel> getProtoLevels();
	
	public abstract ArrayList<ProtoLevel> getProtoLevelsOrdered();


    /*
     * Entities
     */
    public ArrayList<ProtoEntity> getAllHabitats();
    
    public abstract ArrayList<String> getProtoBannedWords();
    
    public abstract ArrayList<ProtoEntity> getChildProtoEntitiesByParentId(int protoEntityId);

    public abstract ProtoEntity getProtoEntityById(int id);

    /**
     * Returns ProtoBase rather than ProtoEntity. Callers that need entity members must check the
     * type and cast; the flag selects game items instead of entities.
     */
    public abstract ProtoBase getProtoEntityById(int id, boolean isGameItem);
    

    
    /**
     * The second overload takes ids alone, without the sub-animal filter.
     */
    public abstract ArrayList<ProtoEntity> getProtoEntities(ArrayList<Integer> itemIds,
            EntitySubAnimalType entitySubAnimalType);
    
    public abstract ArrayList<ProtoEntity> getProtoEntities(ArrayList<Integer> ids);

    /**
     * Same inputs as the filtered getProtoEntities, but the result is keyed by Integer.
     */
    public abstract HashMap<Integer, ProtoEntity> getProtoEntityMap(ArrayList<Integer> itemIds,
            EntitySubAnimalType entitySubAnimalType);

    /**
     * Works on a list the caller already holds rather than on ids, producing the same map shape as
     * getProtoEntityMap.
     */
    public abstract HashMap<Integer, ProtoEntity> protoEntityListToMap(ArrayList<ProtoEntity> protoEntities);
    

    public abstract ArrayList<ProtoEntity> getProtoEntitiesOfSubType(EntitySubAnimalType entitySubAnimalType);
    
    /**
     * Takes raw ints for both the sub type and the entity type, unlike the enum-based lookups
     * around it.
     */
    public abstract ProtoEntity getProtoEntityBySubType(int animalSubType, int entityType);
    
    /**
     * Resolves the entity related to the given child entity; getChildProtoEntitiesByParentId goes
     * the other way, from a parent id to a list.
     */
    public abstract ProtoEntity getProtoEntityOfChild(ProtoEntity child);
        
    /*
     * Inventory
     */
    public abstract ProtoInventoryItem getProtoInventoryItemById(int protoInventoryItemId);
    
    public int getHighestProtoEntityUnlockableLevel();

	public abstract ProtoEntity getHabitatForAnimal(EntitySubAnimalType animal);

	public abstract ProtoProduct getProtoProductById(int product_id);


	public abstract ProtoEntity getNestProtoEntity();
    
    public abstract ArrayList<ProtoEntity> getProtoEntitiesByEntityType(EntityType animall);
    
    public abstract ArrayList<ProtoEntity> getProtoEntitiesByTypeAndResidenceProtoEntityId(
            EntityType entityType, int residenceProtoEntityId);
    
    /**
     * Returns all of the store items that unlock at the level provided. 
     * @param level
     */
    public abstract ArrayList<ProtoEntity> getAllMarketItemsUnlockedAtLevel(int level);
    
    public abstract ArrayList<ProtoEntity> getAllCommonAnimalsUnlockedAtLevel(int requiredLevel);
    
    public abstract ArrayList<ProtoSound> getAllProtoSounds();
    
    
    /**
     * Returns all protoEntity objects that are habitats and unlock between the level specified
     */
    public ArrayList<ProtoEntity> getAllHabitatsInLevelRangeInclusive(int firstLevel, int lastLevel);
    
    /**
     * Returns all protoEntity objects that are animals and unlock between the level specified
     */
    public ArrayList<ProtoEntity> getAllAnimalsInLevelRangeInclusive(int firstLevel, int lastLevel);

	/**
	 * Returns all of the inventoryitems loveTable information
	 * @param protoLoveTableId
	 * @return protoLoveTable
	 */
	public abstract ProtoLoveTable getProtoLoveTableById(int protoLoveTableId);
	/**
	 * Takes no arguments and returns nothing, so callers use it only for its effect on what the
	 * implementation holds.
	 */
	public abstract void clearCaches();

	/**
	 * Returns the lighter ProtoEntityLight type rather than full ProtoEntity objects.
	 */
	public abstract ArrayList<ProtoEntityLight> getProtoAnimalsForHabitatSortedRequiredLevel(
	        int protoHabitatId);
	
	/**
	 * Returns the ProtoVisual of the given proto entity at the given stage.
	 */
	public abstract ProtoVisual getProtoVisualByProtoEntityIdAndStage(int protoEntityId, EntityStage stage);

	public abstract ProtoProduct getProtoProductForEntity(int entityId);
	

	public abstract ArrayList<ProtoInventoryItem> getAllGiftableItems();
    
    /**
     * Residence ids arrive here as strings, while other lookups use int ids.
     */
    public abstract ArrayList<ProtoEntity> getProtoEntitiesByResidenceProtoEntityIds(ArrayList<String> residenceProtoEntityIds);
	
	/**
	 * Takes a primitive int array and returns a map keyed by the boxed ids.
	 */
	public HashMap<Integer, ProtoProduct> getProtoProductsForProtoEntities(int[] protoEntities);

	/**
	 * HashMap keys are unique, so the result holds at most one ProtoEntityLight per
	 * EntitySubAnimalType.
	 */
	public HashMap<EntitySubAnimalType, ProtoEntityLight> getAnimalsByLowestRarity();

	public abstract ArrayList<String> getLockedStoreCategories(int userLevel);

	public abstract ArrayList<ProtoEntityLight> getProtoAnimalsByRequiredLevel(int userLevel);


    public abstract ArrayList<ProtoInventoryItem> getAllStorks();
	
	/**
	 * Returns an array of ProtoInventoryItem objects that are love packages. 
	 */
	public abstract ArrayList<ProtoInventoryItem> getProtoLovePackages();

	public abstract ArrayList<ProtoEntityLight> getProtoEntityLightsByCategory(String category);

	public abstract ArrayList<ProtoEntityLight> getNewProtoEntityLights();

	public abstract ArrayList<ProtoExpedition> getProtoExpeditionsByAnimalId(int level, String _category);


	/**
	 * Needs both the child and the parent prototype to produce the cost.
	 */
	public abstract int getLoveCostForChild(ProtoEntity childProto, ProtoEntity parentProto);
	
	public ProtoVisual getProtoVisualById(int protoVisualId);
	
	public ArrayList<ProtoVisual> getProtoVisualByProtoEntityId(int protoVisualId);

    public abstract ProtoVisual getPrimaryProtoVisualByProtoEntityId(int protoEntityId);
	
	public abstract ProtoFeed getProtoFeedByKey(String key);

	/**
	 * Tests an entity against a category string and returns only a yes or no.
	 */
	public abstract boolean isProtoEntityAnAnimalOfType(ProtoEntity entity, String category);
}
