/*
 * An entity that obstructs like an avatar and hands its per-frame behavior to an optional
 * animation handler. Installing a handler deactivates the previous one and at once puts the new
 * one in WANDER. startWander and stopWander switch its state, onUpdate forwards the elapsed time,
 * and destroyVisual detaches and deactivates it.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class NPCEntity extends BaseEntity {
    private int mNPCID;
    private NPCEntityAnimationUpdateHandler mNPCEntityAnimationUpdateHandler;

    //Constructor//

    public NPCEntity(int pEntityID, ProtoEntity pProtoEntity) {
      super(pEntityID, pProtoEntity, ObstructionType.AVATAR);
    }

    public NPCEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY,
                     VisualOrientation pOrientation) {
        super(pEntityID, pProtoEntity, pGridX, pGridY, pOrientation, ObstructionType.AVATAR);
    }

    //Public methods//
    public int getNPCID() {
        return this.mNPCID;
    }

    public void setNPCID(int pNPCID) {
      this.mNPCID = pNPCID;
    }

    public boolean hasNPCEntityAnimationUpdateHandler() {
        return mNPCEntityAnimationUpdateHandler != null;
    }

    public NPCEntityAnimationUpdateHandler getNPCEntityAnimationUpdateHandler() {
        return mNPCEntityAnimationUpdateHandler;
    }

    public void setNPCEntityAnimationUpdateHandler(NPCEntityAnimationUpdateHandler pNPCEntityAnimationUpdateHandler) {
        if (this.mNPCEntityAnimationUpdateHandler != null) {
            this.mNPCEntityAnimationUpdateHandler.deactivate();
        }
        this.mNPCEntityAnimationUpdateHandler = pNPCEntityAnimationUpdateHandler;
        // Starting to wander is part of installing a handler. Passing null clears the handler, and
        // the wander call then does nothing.
        this.startWander();
    }

    //Overriden methods//
    @Override
    public void destroyVisual() {
        super.destroyVisual();

        if (this.mNPCEntityAnimationUpdateHandler != null) {
            // The handler's animation modifier is cleared before deactivation and the reference is
            // dropped, so later onUpdate or wander calls do nothing.
            this.mNPCEntityAnimationUpdateHandler.mAnimationModifier = null;
            this.mNPCEntityAnimationUpdateHandler.deactivate();
            this.mNPCEntityAnimationUpdateHandler = null;
        }
    }

    public void startWander() {
      if (this.mNPCEntityAnimationUpdateHandler != null) {
        this.mNPCEntityAnimationUpdateHandler.setNPCEntityState(NPCEntityState.WANDER);
      }
    }

    public void stopWander() {
      if (this.mNPCEntityAnimationUpdateHandler != null) {
        this.mNPCEntityAnimationUpdateHandler.setNPCEntityState(NPCEntityState.INACTIVE);
      }
    }
    @Override
    public void onUpdate(VilleController controller, float pSecondsElapsed) {
        if (this.mNPCEntityAnimationUpdateHandler != null) {
        	// The entity passes itself so the handler can act on it; with no handler the frame is
        	// skipped.
        	this.mNPCEntityAnimationUpdateHandler.onUpdate(pSecondsElapsed, this);
        }
    }

    /**
     * The states the handler is switched between: stopWander sets INACTIVE and startWander sets
     * WANDER, while nothing in this class sets WANDER_IDLE.
     */
    public static enum NPCEntityState {
      INACTIVE, WANDER, WANDER_IDLE
    }
}
