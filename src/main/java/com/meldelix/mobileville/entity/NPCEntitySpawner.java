/*
 * Creates villager NPCs from a randomly chosen VILLAGER prototype, adds them to the controller and
 * keeps them in a list in spawn order. The positioned overload then moves the new NPC to the
 * closest grid cell the obstruction manager allows. Removal destroys the entity in the controller
 * and drops it from the list.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

import java.util.ArrayList;

import org.andengine.util.adt.list.ListUtils;

public class NPCEntitySpawner {
    private static final int SPAWN_GRIDOFFSET_X = 4;
    private static final int SPAWN_GRIDOFFSET_Y = 4;

    private final VilleController mVilleController;
    private final ArrayList<NPCEntity> mSpawnedNPCEntities = new ArrayList<>();

    public NPCEntitySpawner(final VilleController pVilleController) {
        super();

        mVilleController = pVilleController;
    }

    /**
     * Returns the live list, so changes made by the caller affect this spawner's tracking
     * directly.
     */
    public ArrayList<NPCEntity> getSpawnedNPCEntities() {
        return this.mSpawnedNPCEntities;
    }

    public int getSpawnedNPCEntityCount() {
        return this.mSpawnedNPCEntities.size();
    }

    public ProtoEntity getNextNPCProtoEntity() {
        return this.getRandomProtoEntityByType(EntityType.VILLAGER);
    }

    public NPCEntity spawnNPCEntity() {
        final NPCEntity npcEntity = this.createNextNPCEntity();
        this.mSpawnedNPCEntities.add(npcEntity);
        return npcEntity;
    }

    public NPCEntity spawnNPCEntity(final int pGridX, final int pGridY) {
        final NPCEntity npcEntity = this.createNextNPCEntity();
        this.mSpawnedNPCEntities.add(npcEntity);
        // The request can land on a different cell from the one asked for; the new entity first
        // exists at grid 0,0 until this call moves it.
        this.mVilleController.getObstructionManager().positionAtClosestPossibleGridPosition(pGridX, pGridY, npcEntity, false, 1000, SPAWN_GRIDOFFSET_X, SPAWN_GRIDOFFSET_Y);
        return npcEntity;
    }

    public void removeNPCEntity(final NPCEntity pNPCEntity) {
        this.mVilleController.destroyEntity(pNPCEntity);

        this.mSpawnedNPCEntities.remove(pNPCEntity);
    }

    public NPCEntity removeLastNPCEntity() {
        // Removes the most recently spawned NPC. On an empty list, index -1 makes ArrayList throw
        // IndexOutOfBoundsException before anything is destroyed.
        final NPCEntity npcEntity = this.mSpawnedNPCEntities.remove(this.mSpawnedNPCEntities.size() - 1);
        this.mVilleController.destroyEntity(npcEntity);
        return npcEntity;
    }

    private NPCEntity createNextNPCEntity() {
        // Each villager is created with entity id 0, at grid 0,0, facing front.
        final NPCEntity npcEntity = (NPCEntity) this.mVilleController.getVilleEntityFactory().createEntity(0, this.getNextNPCProtoEntity(), 0, 0, VisualOrientation.FRONT);
        this.mVilleController.addEntity(npcEntity);

        return npcEntity;
    }

    private ProtoEntity getRandomProtoEntityByType(final EntityType pEntityType) {
        // Picks one prototype at random from all prototypes of the given type in the proto
        // database.
        return ListUtils.random(this.mVilleController.getProtoDatabase().getProtoEntitiesByEntityType(pEntityType));
    }
}
