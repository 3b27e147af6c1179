/*
 * Keeps visitor avatars, one per visitor ZID from the visit manager, in step with recorded visits,
 * and moves NPCs off obstructed tiles. updateNPCVisitorAvatarEntitiesAndNPCEntities first drops
 * destroyed avatars from both the ZID map and the spawner's list. It then spawns new avatars up to
 * a cap derived from roads, level and config. A new avatar starts on a random road cell, or, when
 * there are no roads, on an owned expansion's cell found by positionOffRoad. The reposition
 * methods collect spawned NPCs on obstructed cells and move each one to the nearest free cell,
 * falling back to its old cell or to an off-road cell.
 */
package com.meldelix.zooville.npc;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.NPCEntity;
import com.meldelix.mobileville.entity.NPCEntitySpawner;
import com.meldelix.mobileville.entity.NPCVisitorAvatarEntity;
import com.meldelix.mobileville.entity.NPCVisitorAvatarEntitySpawner;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.obstruction.ZooObstructionManager;
import com.meldelix.zooville.visit.ZooVisitActionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.andengine.util.adt.list.ListUtils;

public class ZooNPCManager {
	
	/**
	 * Source of the level, road entities, config, obstruction manager, world bounds and game scene
	 * used throughout.
	 */
	private final ZooVilleController mZooVilleController;
	
	private final NPCEntitySpawner mNPCEntitySpawner;
	private final NPCVisitorAvatarEntitySpawner mNPCVisitorAvatarEntitySpawner;
	
	/**
	 * Holds one avatar per visitor ZID. The spawner keeps its own list of the same avatars, so
	 * removals must touch both.
	 */
	private final HashMap<Long, NPCVisitorAvatarEntity> mCurrentNPCVisitorAvatarEntities = new HashMap<Long, NPCVisitorAvatarEntity>();
	
	private static final boolean _npcDisabled = true;

	public ZooNPCManager(final ZooVilleController pZooVilleController) {
		mZooVilleController = pZooVilleController;
		mNPCEntitySpawner = new NPCEntitySpawner(pZooVilleController);
		mNPCVisitorAvatarEntitySpawner = new NPCVisitorAvatarEntitySpawner(pZooVilleController);
	}
	
	/**
	 * 	Desired villager count from roads and level, capped by MaxVillagers, the user level and the road count.
	 */

	private int getNPCCountMaximum() {
		final int level = mZooVilleController.getLevel();
		final int roadCount = mZooVilleController.getEntityCountByEntityType(EntityType.ROAD);
		final BaseConfig config = mZooVilleController.getConfig();
		// Both terms use integer division, and a zero RoadsPerVillager or LevelsPerVillager throws
		// ArithmeticException. Example: 20 roads, level 10 and ratios 5 and 2 give 4 + 5 = 9
		// desired.
		final int npcCountDesired = roadCount / config.getInt("RoadsPerVillager") + level / config.getInt("LevelsPerVillager");

		final int npcCountLimitedByLevel = Math.min(Math.min(config.getInt("MaxVillagers"), level), npcCountDesired);
		final int npcCountLimitedByRoads = Math.min(roadCount, npcCountDesired);

		// Continuing the example with MaxVillagers 8: the level limit is min(min(8, 10), 9) = 8
		// and the road limit is min(20, 9) = 9, so 8 is returned. With no roads the road limit,
		// and so the result, is 0.
		final int npcCountMaximum = Math.min(npcCountLimitedByRoads, npcCountLimitedByLevel);

		return npcCountMaximum;
	}
	
	/**
	 * Spawns the avatar on a random road. If there are no roads, it is placed off road and starts wandering.
	 */
	
	private NPCVisitorAvatarEntity spawnNPCVisitorAvatarEntityWithZID(final long pZID) {
		final NPCVisitorAvatarEntity npcVisitorAvatarEntity;
		final ArrayList<BaseEntity> roads = mZooVilleController.getEntitiesByEntityType(EntityType.ROAD);
		// With no roads the avatar is spawned without coordinates and then moved by
		// positionOffRoad. That call may find no cell and leave the avatar where it spawned. The
		// avatar is then set wandering.
		if(roads.isEmpty()){
			npcVisitorAvatarEntity = this.mNPCVisitorAvatarEntitySpawner.spawnNPCVisitorAvatarEntity();
			this.positionOffRoad(npcVisitorAvatarEntity);
			npcVisitorAvatarEntity.startWander();
		} else {
			// With roads, the avatar starts on the grid cell of one road chosen at random.
			final BaseEntity randomRoad = ListUtils.random(roads);
			npcVisitorAvatarEntity = this.mNPCVisitorAvatarEntitySpawner.spawnNPCVisitorAvatarEntity(randomRoad.getGridX(), randomRoad.getGridY());
		}
		return npcVisitorAvatarEntity;
	}
	
	/**
	 * Spawns one visitor avatar, places it in the game scene and tracks it by the visitor's ZID.
	 */
	private void spawnNPCVisitorAvatarEntity(final long pVisitorZID) {
		final NPCVisitorAvatarEntity npcVisitorAvatarEntity = this.spawnNPCVisitorAvatarEntityWithZID(pVisitorZID);
		// The avatar is placed in the scene before it is tracked. The only caller checks
		// containsKey first, so put never replaces a live avatar here.
		this.mZooVilleController.getZooVilleGameActivity().placeEntityInGameScene(npcVisitorAvatarEntity);
		this.mCurrentNPCVisitorAvatarEntities.put(pVisitorZID, npcVisitorAvatarEntity);
	}
	
	public void updateNPCVisitorAvatarEntitiesAndNPCEntities() {
		// the avatars of a zoo that was left went with its entities: let them go, so that they walk here again
		for (final Iterator<NPCVisitorAvatarEntity> iterator = this.mCurrentNPCVisitorAvatarEntities.values().iterator(); iterator.hasNext();) {
			final NPCVisitorAvatarEntity npcVisitorAvatarEntity = iterator.next();
			if (npcVisitorAvatarEntity.isDestroyed()) {
				iterator.remove();
				this.mNPCVisitorAvatarEntitySpawner.getSpawnedNPCVisitorAvatarEntities().remove(npcVisitorAvatarEntity);
			}
		}
		// Spawning runs after pruning, so freed slots count against the cap.
		this.spawnNPCVisitorAvatarEntities();
	}

	public void repositionDisplacedNPCVisitorAvatarEntities() {
		this.repositionDisplacedNPCEntities(this.getDisplacedNPCVisitorAvatarEntities(this.mNPCVisitorAvatarEntitySpawner));
	}

	public void repositionDisplacedNPCEntities() {
		this.repositionDisplacedNPCEntities(this.getDisplacedNPCEntities(this.mNPCEntitySpawner));
	}
	
	private ArrayList<NPCEntity> getDisplacedNPCEntities(final NPCEntitySpawner pNPCEntitySpawner){
		final ArrayList<NPCEntity> displacedNPCEntities = new ArrayList<NPCEntity>();
		final ZooObstructionManager obstructionManager = this.mZooVilleController.getObstructionManager();
		
		final ArrayList<NPCEntity> spawnedNPCEntities = pNPCEntitySpawner.getSpawnedNPCEntities();
		// Collects each spawned NPC whose cell is obstructed under flag value 8. The same flag is
		// checked again after repositioning.
		for(int index = spawnedNPCEntities.size() - 1; index >= 0; index--){
			final NPCEntity spawnedNPCEntity = spawnedNPCEntities.get(index);
			final boolean obstructed = obstructionManager.isObstructed(spawnedNPCEntity.getGridX(), spawnedNPCEntity.getGridY(), 8);
			if (obstructed){
				displacedNPCEntities.add(spawnedNPCEntity);
			}
		}
		
		return displacedNPCEntities;
	}
	
	private ArrayList<NPCVisitorAvatarEntity> getDisplacedNPCVisitorAvatarEntities(final NPCVisitorAvatarEntitySpawner pNPCVisitorAvatarEntitySpawner){
		final ArrayList<NPCVisitorAvatarEntity> displacedNPCVisitorAvatarEntities = new ArrayList<NPCVisitorAvatarEntity>();
		final ZooObstructionManager obstructionManager = this.mZooVilleController.getObstructionManager();
		
		final ArrayList<NPCVisitorAvatarEntity> spawnedNPCVisitorAvatarEntities = pNPCVisitorAvatarEntitySpawner.getSpawnedNPCVisitorAvatarEntities();
		// Same scan as getDisplacedNPCEntities, run over the given spawner's visitor avatars.
		for(int index = spawnedNPCVisitorAvatarEntities.size() - 1; index >= 0; index--){
			final NPCVisitorAvatarEntity spawnedNPCVisitorAvatarEntity = spawnedNPCVisitorAvatarEntities.get(index);
			final boolean obstructed = obstructionManager.isObstructed(spawnedNPCVisitorAvatarEntity.getGridX(), spawnedNPCVisitorAvatarEntity.getGridY(), 8);
			if (obstructed){
				displacedNPCVisitorAvatarEntities.add(spawnedNPCVisitorAvatarEntity);
			}
		}
		
		return displacedNPCVisitorAvatarEntities;
	}
	
	/**
	 * Moves each NPC to the closest possible grid position and starts it wandering.
	 */
	private void repositionDisplacedNPCEntities(final ArrayList<? extends NPCEntity> pDisplacedNPCEntities){
		final ArrayList<BaseEntity> roads = this.mZooVilleController.getEntitiesByEntityType(EntityType.ROAD);
		final int roadCount = roads.size();
		
		for (int index = pDisplacedNPCEntities.size() - 1; index >= 0; index--){
			final NPCEntity displacedNPCEntity = pDisplacedNPCEntities.get(index);
			final int displacedNPCEntityOriginalGridX = displacedNPCEntity.getGridX();
			final int displacedNPCEntityOriginalGridY = displacedNPCEntity.getGridY();
			// Tries to move the entity to the nearest acceptable cell. The original cell was saved
			// first so the fallback below can restore it.
			this.mZooVilleController.getObstructionManager().repositionAtClosestPossibleGridPosition(displacedNPCEntity, false, 1000);
			
			//In the case that we haven't successfully found somewhere to place the person, put them back at the original position, or off road if there are no roads
			if (this.mZooVilleController.getObstructionManager().isObstructed(displacedNPCEntity.getGridX(), displacedNPCEntity.getGridY(), 8)){
				if (roadCount > 0){
					displacedNPCEntity.setGridPosition(displacedNPCEntityOriginalGridX, displacedNPCEntityOriginalGridY);	
				} else {
					this.positionOffRoad(displacedNPCEntity);
				}
			}
			// Every entity passed in starts wandering, whether it was moved, restored or placed
			// off road.
			displacedNPCEntity.startWander();
		}
	}
	
	private void repositionDisplacedNPCEntitiesFromSpawner(final NPCEntitySpawner pNPCEntitySpawner){
		// Passes the spawner's whole list, not just the obstructed entities, to the repositioning
		// loop.
		this.repositionDisplacedNPCEntities(pNPCEntitySpawner.getSpawnedNPCEntities());
	}
	
	private void repositionDisplacedNPCEntitiesFromSpawner(final NPCVisitorAvatarEntitySpawner pNPCVisitorAvatarEntitySpawner){
		this.repositionDisplacedNPCEntities(pNPCVisitorAvatarEntitySpawner.getSpawnedNPCVisitorAvatarEntities());
	}
	
	private void spawnNPCVisitorAvatarEntities() {
		
		
		// Nothing spawns unless isCurrentUser() is true, and nothing spawns when there are no
		// visitor visits.
		if (this.mZooVilleController.isCurrentUser()) {
			final ZooVisitActionManager visitActionManager = this.mZooVilleController.getVisitActionManager();
			final HashMap<Long, ZooVisitActionManager.Visit> visitorVisits = visitActionManager.getVisitorVisits();
			final HashMap<Long, ZooVisitActionManager.Visit> visits = visitActionManager.getVisits();
			
			if (!visitorVisits.isEmpty()) {
				// The cap is the larger of the villager maximum and MaxVisitorAvatarsDisplayed, so
				// 8 and 5 give 8.
				final int maxNPCVisitorAvatars = Math.max(this.getNPCCountMaximum(), this.mZooVilleController.getConfig().getInt("MaxVisitorAvatarsDisplayed"));
		
				int newAvatarCount = 0;
				for (final Map.Entry<Long, ZooVisitActionManager.Visit> visitorVisitEntry : visitorVisits.entrySet()) {
					final long visitorZID = visitorVisitEntry.getKey();
					// The cap counts avatars from earlier calls too. Once the map reaches the cap
					// the method returns and skips the remaining visitors.
					if (this.mCurrentNPCVisitorAvatarEntities.size() < maxNPCVisitorAvatars) {
						if (!this.mCurrentNPCVisitorAvatarEntities.containsKey(visitorZID)) {					
							// A visitor with no entry in visits gets an avatar without further
							// checks.
							if (!visits.containsKey(visitorZID)) {
								this.spawnNPCVisitorAvatarEntity(visitorZID);
								newAvatarCount++;
							} else {								
								final ZooVisitActionManager.Visit visitorVisit = visitorVisitEntry.getValue();
								final ZooVisitActionManager.Visit visitedVisit = visits.get(visitorZID);
								
								final int numberOfActionsPerformed = visitActionManager.getNumberOfVisitorActionsPerformed(visitorZID);
								final int numberOfVisitorActionsAllowed = visitActionManager.getNumberOfActionsAllowed(visitorZID);
								// Converts the expiry to seconds: a VisitorAvatarExpiredDays of 3
								// gives 3 × 86400 = 259200.
								final float avatarExpiredTime = this.mZooVilleController.getConfig().getFloat("VisitorAvatarExpiredDays") * 86400.0f;
								final float nowInSeconds = System.currentTimeMillis()/1000L;
								// Spawns only if three things hold: the visitor acted after the
								// last action in the matching visits entry, the visitor's action
								// is younger than the expiry window, and the visitor has actions
								// left. For example, visitor at 1000, visited at 900, now 100000,
								// window 259200 and 2 of 5 actions used all pass.
								if (visitedVisit.getLastActionTime() < visitorVisit.getLastActionTime()&&
									visitorVisit.getLastActionTime() + avatarExpiredTime > nowInSeconds &&
									numberOfActionsPerformed < numberOfVisitorActionsAllowed) {
									this.spawnNPCVisitorAvatarEntity(visitorZID);
									newAvatarCount++;
								}
							}	
						}
					} else {
						return;
					}
				}
			}
		}
	}
	
	public void spawnNPCEntities(){
	}
	
	/**
	 * Tries each owned expansion in index order and takes the grid cell derived from that
	 * expansion's coordinates. It uses the first cell that is not obstructed under flag 16 or 4
	 * and not occupied by a spawned visitor avatar. If no cell passes, the entity's position is
	 * left unchanged.
	 */
	private void positionOffRoad(final NPCEntity pNPCEntity){
		final boolean[] ownedExpansionIndices = this.mZooVilleController.getExpansionOwnedStatesByIndex();
		final IWorldBounds worldBounds = this.mZooVilleController.getWorldBounds();
		final ZooObstructionManager zooObstructionManager = this.mZooVilleController.getObstructionManager();
		
		//Various sanity checks for positioning to ensure that it is valid
		final ArrayList<NPCVisitorAvatarEntity> spawnedNPCVisitorAvatarEntities = this.mNPCVisitorAvatarEntitySpawner.getSpawnedNPCVisitorAvatarEntities();
		// Example: owned states {false, true, true} skip expansion 0 and try 1, then try 2 only if
		// 1 fails.
		for(int expansionIndex = 0; expansionIndex < ownedExpansionIndices.length; expansionIndex++){
			if (ownedExpansionIndices[expansionIndex]){
				final int expansionX = worldBounds.getExpansionXFromExpansionIndex(expansionIndex);
				final int expansionY = worldBounds.getExpansionYFromExpansionIndex(expansionIndex);
				final int gridX = worldBounds.getGridXFromExpansionX(expansionX);
				final int gridY = worldBounds.getGridYFromExpansionY(expansionY);
				boolean failed = false;
				
				//May not spawn on a tile obstructed by either of these flags
				if (zooObstructionManager.isObstructed(gridX, gridY, 16) || 
					zooObstructionManager.isObstructed(gridX, gridY, 4)){
					failed = true;
				}
				
				if (!failed){
					//Ensure that the current position isn't already taken up by another NPC Entity
					boolean foundValidPosition = true;
					for(int index = spawnedNPCVisitorAvatarEntities.size() - 1; index >= 0; index--){
						final NPCVisitorAvatarEntity spawnedNPCVisitorAvatarEntity = spawnedNPCVisitorAvatarEntities.get(index);
						if (gridX == spawnedNPCVisitorAvatarEntity.getGridX() &&
						    gridY == spawnedNPCVisitorAvatarEntity.getGridY()){
							foundValidPosition = false;
							break;
						}
					}
					
					if (foundValidPosition){
						pNPCEntity.setGridPosition(gridX, gridY);
						return;
					}
				}
			}
		}
	}
}
