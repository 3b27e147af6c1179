/*
 * Routes taps in normal play to the tapped object by its type. Visitor avatars get camera focus,
 * animals start an AnimalFocusOperation, fruit drops are picked up and collection signs harvest a
 * habitat. Contextual signs open mate or upgrade views, nests handle stork deliveries, and
 * expansions open or speed up land expansion. Many branches behave differently while the player is
 * visiting a neighbour, where actions are limited by the visit action manager. Game-state work is
 * handed to the controller's worker thread and views to its main thread, and
 * indicateCollectionIsNecessary blocks animal and nest taps while a harvest is waiting.
 */
package com.meldelix.zooville.activities.touch;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.PointingArrow;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.zooville.ZooVilleCamera;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.controller.operation.AnimalFocusOperation;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.harvest.ZooHarvestManager;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlotState;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.ExpandNowDialog;
import com.meldelix.zooville.visual.collectionsign.CollectionSign;
import com.meldelix.zooville.visual.contextualsign.ContextualSign;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;
import com.meldelix.zooville.visual.npc.ZooNPCEntity;
import com.meldelix.zooville.visual.npc.ZooNPCVisitorAvatarEntity;

import java.util.ArrayList;
import java.util.List;

public class NormalTouchListener extends BaseVilleTouchListener {
    /**
     * Passed to the engine's vibrate call, in milliseconds.
     */
    private static final long COLLECTION_NECESSARY_VIBRATION_DURATION = 50;
    
    public NormalTouchListener(VilleController controller) {
        super(controller);
    }
    
    public void onClicked(VisualData pVisualData, VilleScene villeScene, final float pSceneX, final float pSceneY, final int pPointerID) {
        final ZooVilleGameActivity gameActivity = (ZooVilleGameActivity)getVilleGameActivity();
        // With no game activity the tap is dropped entirely.
        if (gameActivity != null) {
            final ZooVilleController controller = (ZooVilleController)getController();
            // Read once per tap; every branch below uses this value to choose between visiting and
            // home behaviour.
            final boolean isVisiting = controller.getPlayState().isVisiting();
            // Null and ZooNPCEntity visuals are ignored. The rest go to the first matching
            // instanceof branch in order, and a type matching none does nothing.
            if (pVisualData != null && !(pVisualData instanceof ZooNPCEntity)) {
                if (pVisualData instanceof ZooNPCVisitorAvatarEntity) {
                    ZooVilleCamera camera = gameActivity.getCamera();
                    camera.focusEntity((ZooNPCVisitorAvatarEntity)pVisualData);
                } else if (pVisualData instanceof ZooAnimalEntity) {
                    ZooAnimalEntity zooAnimal = (ZooAnimalEntity) pVisualData;
                    ZooHabitatEntity zooHabitat = zooAnimal.getResidence();
    
                    if (isVisiting) {
                        // Id of the visited neighbour, used to ask whether visit actions remain.
                        final long neighbourZid = controller.getPlayState().getVisitingUserId();
    
                        // While visiting, only hungry or dirty animals can be focused, and only while actions remain.
                        if (controller.getVisitActionManager().allAllowedActionsUsedUp(neighbourZid)
                            || (zooAnimal.getState() != AnimalState.DIRTY
                                && zooAnimal.getState() != AnimalState.HUNGRY)) {
                            // Instead of focusing the animal, its name is drawn 20 units above its
                            // offset position.
                            gameActivity.displayText(zooAnimal, zooAnimal.getName(), zooAnimal.getOffsetX(),
                                                     zooAnimal.getOffsetY() - 20);
    
                            // Checked again so the toast shows only when actions are used up, not
                            // when the animal is merely neither dirty nor hungry.
                            if (controller.getVisitActionManager().allAllowedActionsUsedUp(neighbourZid)) {
                                controller.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gameActivity._visitingHUDLayout.showGiftsSentToast();
                                    }
                                });
                            }
                            return;
                        }
                    } else {
                        // At home, any animal can be focused unless its habitat has a collectable
                        // sign. The check also vibrates the device as a side effect.
                        if (indicateCollectionIsNecessary(gameActivity, zooHabitat)) {
                            // The habitat has an uncollected harvest, so point at it instead of selecting the animal.
                            return;
                        }
                    }
                    // Reached by a visiting tap on a dirty or hungry animal with actions left, or
                    // by a home tap with nothing to collect.
                    AnimalFocusOperation operation = new AnimalFocusOperation(zooAnimal);
                    controller.getOperationStack().beginOperation(operation);
                } else if (pVisualData instanceof FruitDrop) {
                    // Fruit is ignored while the market is locked. Otherwise pickup goes to the
                    // worker thread, both at home and while visiting.
                    if (!controller.getQuestEffectManager().isMarketLocked()) {
                        final FruitDrop fruitDrop = (FruitDrop) pVisualData;
                        controller.runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                controller.pickUpFruit(fruitDrop);
                            }
                        });
                    }
                } else if (pVisualData instanceof CollectionSign) {
                    // Signs can be collected only at home; taps on them while visiting do nothing.
                    if (!isVisiting) {
                        final CollectionSign collectionSign = (CollectionSign)pVisualData;
                        controller.runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                ZooHarvestManager harvestManager = controller.getHarvestManager();
                                final ZooHabitatEntity habitat = collectionSign.getZooHabitatEntity();
                                ArrayList<ZooResidentEntity> residentEntities = habitat.getResidentEntities();
                                // The resident list and count are read before the harvest and
                                // reused by both branches.
                                int residentEntityCount = residentEntities.size();
                                // Readiness is checked when the Runnable runs, not at tap time.
                                if (harvestManager.isHabitatReadyForHarvest(habitat)) {
                                    controller.playSound("success_01");
                                    // Rewards appear at the sign's position in world grid terms. A
                                    // sign at offset (1, 2) in a habitat at (10, 20) shows them at
                                    // (11, 22).
                                    final int x = collectionSign.getGridX() + habitat.getGridX();
                                    final int y = collectionSign.getGridY() + habitat.getGridY();
                                    // The sign is collected before the harvest is taken, and the
                                    // returned rewards are then added and displayed.
                                    collectionSign.collect();
                                    final Rewards rewards = harvestManager.harvestHabitatSignPost(habitat);
                                    controller.addAndDisplayRewards(x, y, rewards, false);
                                    // Only animal residents are refreshed, so their animation and
                                    // mood bubble reflect the harvest; other resident types are
                                    // skipped.
                                    for (int z = 0; z < residentEntityCount; z++) {
                                        ZooResidentEntity zooResident = residentEntities.get(z);
                                        if (zooResident instanceof ZooAnimalEntity) {
                                            ZooAnimalEntity zooAnimal = (ZooAnimalEntity)zooResident;
                                            zooAnimal.updateAnimation();
                                            zooAnimal.updateMoodBubble();
                                        }
                                    }
                                    // The contextual sign and the HARVEST_RESIDENCE quest progress
                                    // for the habitat's proto id are updated last.
                                    habitat.getContextualSign().update();
                                    controller.updateQuest(QuestDataSubType.HARVEST_RESIDENCE, habitat.getProtoEntityId(), null);
                                } else {
                                    // Not ready yet: animal residents are sent home and the
                                    // harvest manager's collection text is shown at the sign.
                                    String collectIn = harvestManager.getHabitatHarvestCollectionText(habitat);
                                    for (int z = 0; z < residentEntityCount; z++) {
                                        ZooResidentEntity zooResident = residentEntities.get(z);
                                        if (zooResident instanceof ZooAnimalEntity) {
                                            ZooAnimalEntity zooAnimal = (ZooAnimalEntity)zooResident;
                                            //send animal back to home
                                            zooAnimal.sendAnimalHome();
                                        }
                                    }
                                    if (gameActivity != null) gameActivity.addAndDisplayCollectInText(collectionSign, collectIn);
                                }
                            }
                        });
                    }
                } else if (pVisualData instanceof ContextualSign) {
                    if (!isVisiting) {
                        // Things that you can do on a non-visiting basis.
                        ContextualSign contextualSign = (ContextualSign) pVisualData;
                        final ZooHabitatEntity habitat = contextualSign.getZooHabitatEntity();
                        // Only the ADD_MATE and UPGRADE states act; every other state does
                        // nothing.
                        switch (contextualSign._state) {
                            case ADD_MATE:
                                // An adult resident is required; without one no view opens and no
                                // sound plays. The sound plays at tap time, while the view waits
                                // for the main thread.
                                final ZooAnimalEntity zooAnimal = habitat.getAnAdultResident();
                                if (zooAnimal != null) {
                                    controller.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The activity is fetched again inside the Runnable
                                            // and null-checked, so the view opens only if an
                                            // activity exists when the Runnable runs.
                                            ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                            if (gameActivity != null) {
                                                gameActivity.showAnimalSelectionView(zooAnimal);
                                            }
                                        }
                                    });
                                    controller.playSound("menu_subtle");
                                }
                                break;
                            case UPGRADE:
                                controller.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                        if (gameActivity != null) {
                                            gameActivity.showHabitatUpgradeView(habitat);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                } else if (pVisualData instanceof ZooNestEntity) {
                    // While visiting, a nest can only have its delivery accelerated, and only once
                    // its delivery has started.
                    if (isVisiting) {
                        ZooNestEntity nest = (ZooNestEntity) pVisualData;
    
                        if (nest.hasDeliveryStarted(isVisiting)) {
                            final long neighbourId = controller.getPlayState().getVisitingUserId();
                            final ZooNestEntity zooNest = (ZooNestEntity) pVisualData;
    
                            // All conditions are checked again when the Runnable runs. A change
                            // between the tap and the run prevents both the acceleration and its
                            // logged earning.
                            controller.runOnWorkerThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Check to make sure that we can still act in this neighbor's visit.
                                    // Also check to make sure the nest can be processed.
                                    if (!controller.getVisitActionManager().allAllowedActionsUsedUp(neighbourId)
                                        && zooNest.getCurrentVisualStage() == EntityStage.NEST
                                        && controller.canAccelerateVisitedNest(zooNest)) {
                                        // zTrack
                                        controller.economy("hearts", "earnings", "visit", "accelerate_delivery",
                                                           controller.convertEntityAnimalTypeToZTrackString(zooNest._speciesProtoEntity),
                                                           controller.convertEntityRarityTypeToZTrackString(zooNest._speciesProtoEntity), "1");
                                        controller.accelerateBaby(zooNest);
                                    }
                                }
                            });
                        }
                    } else {
                        ZooNestEntity zooNest = (ZooNestEntity) pVisualData;
                        final ZooHabitatEntity zooHabitat = zooNest.getResidence();
                        
                        // A nest without a residence does nothing. One whose habitat has a
                        // collectable sign only gets the pointing arrow.
                        if (zooHabitat != null) {
                            if (!indicateCollectionIsNecessary(gameActivity, zooHabitat)) {
                                // In order to deliver an animal, there needs to be
                                // 1) A slot that its assigned to
                                // 2) A stork in that slot (meaning it's not empty)
                                // 3) There is an adult living in the residence, ie you have parents for this animal.
    
                                // Check to see if a stork is assigned
                                int slotNum = zooNest.getStorkSlot();
                                List<StorkSlot> slots = controller.getInventoryManager().getStorkSlotStatus();
                                
                                // A null list, a slot number outside 0 to size-1, or an EMPTY slot
                                // goes to the else branch. For example, with 3 slots, slot 3 or -1
                                // is treated like an empty slot.
                                if (slots != null && slotNum >= 0 && slotNum < slots.size() && slots.get(slotNum).getState() != StorkSlotState.EMPTY) {
                                    // Check to see if it's delivering or withered
                                    StorkSlot slot = slots.get(slotNum);
                                    
                                    if (slot != null) {
                                        // The species name comes from the slot's own nest and is
                                        // used lowercased for tracking, or as an empty string when
                                        // null.
                                        String animalType = slot.getZooNest()._speciesProtoEntity._protoSubTypeName;
    
                                        // Each handled state logs a count and then queues its
                                        // view. En route shows the waiting dialog, ready processes
                                        // this nest's delivery and withered shows the missing
                                        // dialog; any other state does nothing.
                                        if (slot.getState() == StorkSlotState.DELIVERY_EN_ROUTE) {
                                            // zTrack
                                            controller.count("habitat", "bassinet", animalType != null ? animalType.toLowerCase() : "", "in_progress", null, null, "1");
                                            controller.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                                    if (gameActivity != null) {
                                                        gameActivity.showBabyOnItsWayDialog(slot);
                                                    }
                                                }
                                            });
                                        } else if (slot.getState() == StorkSlotState.DELIVERY_READY) {
                                            // zTrack
                                            controller.count("habitat", "bassinet", animalType != null ? animalType.toLowerCase() : "", "ready", null, null, "1");
                                            controller.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                                    if (gameActivity != null) {
                                                        gameActivity.processBabyDelivery(zooNest, false);
                                                    }
                                                }
                                            });
                                        } else if(slot.getState() == StorkSlotState.WITHERED) {
                                            // zTrack - total wandered count
                                            controller.count("habitat", "bassinet", animalType != null ? animalType.toLowerCase() : "", "wandered", null, null, "1");

                                            controller.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                                    if (gameActivity != null) {
                                                        gameActivity.showBabyMissingDialog(slot, "nest");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // See if the habitat has any resident in it
                                    if (zooNest.getResidence() != null && zooNest.getResidence().getResidentCount() >= 1) {
                                        final ZooAnimalEntity adultResident = zooHabitat.getAnAdultResident();
                                        if (adultResident != null) {
                                            // zTrack
                                            controller.count("habitat", "bassinet", adultResident.getProtoEntity().getSubAnimalType().getKey().toLowerCase(), "add_baby", null, null, "1");
                                            controller.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                                    if (gameActivity != null) {
                                                        gameActivity.showStorkDeliveryView(adultResident);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (pVisualData instanceof Expansion) {
                    final Expansion expansion = (Expansion) pVisualData;
    
                    // Expansion taps act only while some land expansion cooldown is active;
                    // otherwise nothing happens.
                    if (controller.getCooldownManager().getFirstActiveLandExpansionCooldown() != null) {
                        if (isVisiting) {
                            final long neighbourId = controller.getPlayState().getVisitingUserId();
    
                            // While visiting, the expansion is accelerated only if the neighbour
                            // still has actions left when the Runnable runs. A hearts earning is
                            // logged first.
                            controller.runOnWorkerThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!controller.getVisitActionManager().allAllowedActionsUsedUp(neighbourId)) {
                                        // zTrack earnings record
                                        controller.economy("hearts", "earnings", "visit", "expedite_expansion", null, null, "1");
    
                                        controller.accelerateExpansion(expansion);
                                    }
                                }
                            });
                        } else {
                            // zTrack viewing the dialog
                            controller.count("land_expansion", "in_progress", "viewed", null, null, null, "1");
                            // At home, the view is counted at tap time and an ExpandNowDialog for
                            // the expansion's proto is spawned on the main thread.
                            controller.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ZooVilleGameActivity gameActivity = controller.getVilleGameActivity();
                                    if (gameActivity != null) {
                                        ExpandNowDialog expandNowDialog = new ExpandNowDialog(expansion.getProto(), null);
                                        DialogFragmentUtil.spawnDialogFragment(expandNowDialog, gameActivity.getSupportFragmentManager());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    // Points at the habitat's collection sign when it has an uncollected harvest.
    private boolean indicateCollectionIsNecessary(ZooVilleGameActivity gameActivity, ZooHabitatEntity zooHabitat) {
        // Returns true only for a non-null habitat with a collectable sign, after vibrating and
        // attaching a downward default pointing arrow to the sign. In that case gameActivity must
        // be non-null. Otherwise it returns false with no side effects.
        boolean uncollected = true;
        CollectionSign collectionSign = zooHabitat != null ? zooHabitat.getCollectionSign() : null;
        if (zooHabitat != null && collectionSign != null && collectionSign.isCollectable()) {
            gameActivity.getEngine().vibrate(COLLECTION_NECESSARY_VIBRATION_DURATION);
            gameActivity.attachPointingArrow(collectionSign, PointingArrow.TEXTUREREGIONNAME_DEFAULT, 0, 0, 0, -20, PointingArrow.PointingArrowDirection.DOWN.getRotation(), true, true);
        } else {
            uncollected = false;
        }
        return uncollected;
    }

}
