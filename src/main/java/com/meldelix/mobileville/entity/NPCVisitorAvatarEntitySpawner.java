/*
 * Spawns visitor avatar NPCs from a randomly chosen VISITOR_AVATAR prototype and tracks them in a
 * list in spawn order. Unlike villagers, each avatar gets a new id from the controller's counter.
 * The positioned overload moves the avatar to the closest allowed grid cell near the requested
 * one. Removal destroys the entity in the controller and drops it from the list.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

import java.util.ArrayList;

import org.andengine.util.adt.list.ListUtils;

public class NPCVisitorAvatarEntitySpawner {
    private static final int SPAWN_GRIDOFFSET_X = 4;
    private static final int SPAWN_GRIDOFFSET_Y = 4;

    private final VilleController mVilleController;
    private final ArrayList<NPCVisitorAvatarEntity> mSpawnedNPCVisitorAvatarEntities = new ArrayList<>();

    public NPCVisitorAvatarEntitySpawner(final VilleController pVilleController) {
        super();

        this.mVilleController = pVilleController;
    }

    /**
     * Returns the live list instead of a copy, so callers that change it also change which avatars
     * removeLastNPCVisitorAvatarEntity sees.
     */
    public ArrayList<NPCVisitorAvatarEntity> getSpawnedNPCVisitorAvatarEntities() {
        return this.mSpawnedNPCVisitorAvatarEntities;
    }

    public int getSpawnedNPCVisitorAvatarEntityCount() {
        return this.mSpawnedNPCVisitorAvatarEntities.size();
    }

    public ProtoEntity getNextNPCVisitorAvatarProtoEntity() {
        return this.getRandomProtoEntityByType(EntityType.VISITOR_AVATAR);
    }

    public NPCVisitorAvatarEntity spawnNPCVisitorAvatarEntity() {
        final NPCVisitorAvatarEntity npcAvatarEntity = this.createNextNPCVisitorAvatarEntity();
        this.mSpawnedNPCVisitorAvatarEntities.add(npcAvatarEntity);
        return npcAvatarEntity;
    }

    public NPCVisitorAvatarEntity spawnNPCVisitorAvatarEntity(final int pGridX, final int pGridY) {
    	final NPCVisitorAvatarEntity npcAvatarEntity = this.createNextNPCVisitorAvatarEntity();
        this.mSpawnedNPCVisitorAvatarEntities.add(npcAvatarEntity);
        // Until this call the avatar sits at grid 0,0, where createNextNPCVisitorAvatarEntity put
        // it; the cell it ends on may differ from the one requested.
        this.mVilleController.getObstructionManager().positionAtClosestPossibleGridPosition(pGridX, pGridY, npcAvatarEntity, false, 1000, SPAWN_GRIDOFFSET_X, SPAWN_GRIDOFFSET_Y);
        return npcAvatarEntity;
    }

    public void removeNPCVisitorAvatarEntity(final NPCVisitorAvatarEntity pNPCAvatarEntity) {
        this.mVilleController.destroyEntity(pNPCAvatarEntity);

        this.mSpawnedNPCVisitorAvatarEntities.remove(pNPCAvatarEntity);
    }

    public NPCVisitorAvatarEntity removeLastNPCVisitorAvatarEntity() {
    	// Removes the last avatar spawned. On an empty list, ArrayList throws
    	// IndexOutOfBoundsException for index -1, and nothing is destroyed.
    	final NPCVisitorAvatarEntity npcAvatarEntity = this.mSpawnedNPCVisitorAvatarEntities.remove(this.mSpawnedNPCVisitorAvatarEntities.size() - 1);
        this.mVilleController.destroyEntity(npcAvatarEntity);
        return npcAvatarEntity;
    }

    private NPCVisitorAvatarEntity createNextNPCVisitorAvatarEntity() {
        // getAndIncrementNextEntityId gives each call a new id, so two spawns in a row get
        // different ids. The cast throws ClassCastException if the factory returns another entity
        // type for this prototype.
        final NPCVisitorAvatarEntity npcAvatarEntity = (NPCVisitorAvatarEntity) this.mVilleController.getVilleEntityFactory().createEntity(this.mVilleController.getAndIncrementNextEntityId(), this.getNextNPCVisitorAvatarProtoEntity(), 0, 0, VisualOrientation.FRONT);
        this.mVilleController.addEntity(npcAvatarEntity);
        return npcAvatarEntity;
    }

    private ProtoEntity getRandomProtoEntityByType(final EntityType pEntityType) {
        // Chooses one VISITOR_AVATAR prototype at random from the proto database.
        return ListUtils.random(this.mVilleController.getProtoDatabase().getProtoEntitiesByEntityType(pEntityType));
    }
}
