/*
 * Runs one NPC's wander cycle as a continuous modifier. The cycle is: count down an idle time, ask
 * the path manager for a route, walk that route as a chain of one-cell moves on the NPC's visual,
 * then go back to idle. onUpdate moves the state forward each tick. setNPCEntityState runs the
 * entry side effects for a state unless setStateOnly is true, in which case it only records the
 * state. The path manager answers through setWanderPath, which installs the walk modifier; that
 * modifier's finish callback returns the NPC to WANDER_IDLE, which clears both the modifier and
 * the pending request.
 */
package com.meldelix.mobileville.entity;

import android.util.Log;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.NPCEntity.NPCEntityState;
import com.meldelix.mobileville.entity.modifier.ContinuousVilleModifer;
import com.meldelix.mobileville.enums.AnimationType;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DoubleValueSpanVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.visual.NPCSprite;
import com.meldelix.mobileville.visual.NPCVisual;

import org.andengine.util.algorithm.path.Direction;
import org.andengine.util.algorithm.path.Path;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class NPCEntityAnimationUpdateHandler<D extends NPCEntity> extends ContinuousVilleModifer {

    /**
     * Bounds in seconds for the random idle pause, read from the config keys WanderIdleTimeMin and
     * WanderIdleTimeMax.
     */
    private final float mWanderIdleTimeMin;
    private final float mWanderIdleTimeMax;

    protected NPCEntityState mNPCEntityState = NPCEntityState.WANDER_IDLE;
    protected final NPCEntity mNPCEntity;
    protected final ObstructionManager mObstructionManager;
    /**
     * Stays non-null from the moment a path is requested until stopWander clears it through
     * resetPathRequest, including while the returned path is being walked.
     */
    private NpcPathManager _pathManager = null;
    private NpcPathManager.CalculateNpcPathRequest _pathRequest = null;

    /**
     * Starts at 0, so the first onUpdate in WANDER_IDLE starts wandering at once: 0 minus an
     * elapsed 0.016 gives -0.016, which is below 0.
     */
    private float mWanderIdleTime;

    /**
     * The walk sequence currently attached to the visual; it is null whenever the NPC is not
     * walking a path.
     */
    protected IModifier<Visual<?>> mAnimationModifier;


    public NPCEntityAnimationUpdateHandler(final NPCEntity pNPCEntity, final VilleController pVilleController, NpcPathManager pathManager) {
        this.mNPCEntity = pNPCEntity;
        this.mObstructionManager = pVilleController.getObstructionManager();
        this._pathManager = pathManager;

        final BaseConfig config = pVilleController.getConfig();

        this.mWanderIdleTimeMin = config.getFloat("WanderIdleTimeMin");
        this.mWanderIdleTimeMax = config.getFloat("WanderIdleTimeMax");
    }

    public NPCEntityState getNPCEntityState() {
        return this.mNPCEntityState;
    }

    public void setNPCEntityState(final NPCEntityState pNPCEntityState) {
        this.setNPCEntityState(pNPCEntityState, false);
    }

    public void setNPCEntityState(final NPCEntityState pNPCEntityState, boolean setStateOnly) {
        if (!setStateOnly)
        {
            final NPCEntityState oldEntityState = this.mNPCEntityState;

            if(oldEntityState == pNPCEntityState) {
                return;
            }

            switch(pNPCEntityState) {
                case WANDER_IDLE:

                    this.resetWanderIdleTime();
                    this.stopWander();
                    this.startAmbient();
                    break;
                case INACTIVE:
                    this.startAmbient();
                    this.stopWander();
                    break;
                case WANDER:
                    this.startWander();
                    break;
            }
        }
        this.mNPCEntityState = pNPCEntityState;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, final BaseEntity pBaseEntity) {
        switch(this.mNPCEntityState) {
            case WANDER_IDLE:
                this.mWanderIdleTime -= pSecondsElapsed;
                if(this.mWanderIdleTime < 0) {
                    this.setNPCEntityState(NPCEntityState.WANDER);
                }
                break;

            case INACTIVE:
            case WANDER:
                if (this.mAnimationModifier == null && _pathRequest == null) {
                    this.setNPCEntityState(NPCEntityState.WANDER_IDLE);
                }
                break;
            default:
                throw new IllegalArgumentException("Unexpected " + NPCEntityState.class.getSimpleName() + ": '" + this.mNPCEntityState + "'.");
        }
        return pSecondsElapsed;
    }

    @Override
    public void activate() {
        this.setNPCEntityState(NPCEntityState.WANDER);
    }

    @Override
    public synchronized void deactivate() {
        this.setNPCEntityState(NPCEntityState.INACTIVE);
        if (_pathManager != null) {
            _pathManager.stopCalculatingPath(_pathRequest);
        }
    }

    @Override
    public void reset() {
    }


    public void startAmbient() {
        // The NPC may have no visual yet; in that case the animation change is skipped.
        NPCVisual<?> npcVisual = (NPCVisual) this.mNPCEntity.getVisual();
        if(npcVisual != null)
        {
            NPCSprite entitySprite = npcVisual.getSprite();
            entitySprite.clearNextMeshAnimation();
            npcVisual.setAnimation("ambient", true, false);
        }

    }

    public void resetWanderIdleTime() {
        // Picks a fresh pause that is uniformly random between the configured bounds, for example
        // 2 to 5 seconds.
        this.mWanderIdleTime = MathUtils.random(this.mWanderIdleTimeMin, this.mWanderIdleTimeMax);
    }

    protected void startWander() {
        // Without a path manager, the nested INACTIVE is overwritten with WANDER by the caller.
        // The next onUpdate then finds no modifier and no request and returns to WANDER_IDLE.
        if (_pathManager == null) {
            this.setNPCEntityState(NPCEntityState.INACTIVE);
            return;
        }

        // Only one path request may be pending at a time.
        if (_pathRequest == null) {
            // Records INACTIVE without entry actions before the request goes out, because
            // calculatePath may call setWanderPath back before it returns.
            this.setNPCEntityState(NPCEntityState.INACTIVE, true);
            _pathRequest = _pathManager.calculatePath(mNPCEntity, this);

            Log.d("1891", "request sent, request set to: " + _pathRequest);
        }
    }

    public void setWanderPath(Path path) {
        Log.d("1891", "setting wander path: " + path + "(" + (path != null ? path.getLength() : 0) + ")");

        // A path needs at least two cells to give one step; a null, empty or one-cell path ends in
        // INACTIVE, which clears the request so the next update can idle again.
        if (path != null && path.getLength() > 1) {

           final NPCVisual<?> npcVisual = (NPCVisual)this.mNPCEntity.getVisual();
           final IModifier<Visual<?>> moveModifier = this.createPathModifier(path, npcVisual);

           if(moveModifier != null && npcVisual != null) {
                // Only relabels the state so that no entry action runs and tears down the request
                // that produced this path.
                this.setNPCEntityState(NPCEntityState.WANDER, true);

                Log.d("1891", "setting wander modifier: " + moveModifier);

                this.mAnimationModifier = moveModifier;
                npcVisual.setAnimationHandler(mAnimationModifier);

                this.resetWanderIdleTime();
                return;
            }
        }

        // A full transition from WANDER runs startAmbient and stopWander.
        this.setNPCEntityState(NPCEntityState.INACTIVE);
    }

    private void resetPathRequest() {
        Log.d("1891", "resetting path request...");

        if (_pathManager != null) {
            _pathManager.stopCalculatingPath(_pathRequest);
        }

        _pathRequest = null;
    }

    /*
    Builds a sequence of one-step move modifiers that walks the entity along the path.
     */
    private synchronized IModifier<Visual<?>> createPathModifier(final Path path, final NPCVisual pNpcVisual) {
        if(pNpcVisual == null) {
            return null;
        }
        final NPCSprite npcSprite = pNpcVisual.getSprite();
        if(path == null || npcSprite == null) {
            return null;
        }

        // Number of steps, which is one less than the number of cells. For example, a 4-cell path
        // gives 3 steps of 0.5 s each, so the walk takes 1.5 s.
        final int pathLength = path.getLength() - 1;
        final DoubleValueSpanVisualModifier[] moveModifiers = new DoubleValueSpanVisualModifier[pathLength];

        for(int i = 0; i < pathLength; i++) {
            final int fromGridX = path.getX(i);
            final int fromGridY = path.getY(i);
            final int toGridX = path.getX(i + 1);
            final int toGridY = path.getY(i + 1);
            final float duration = 0.5f;
            // The move is relative to the start cell: going from (2,3) to (3,3) animates the
            // sub-position from (0,0) to (1,0).
            final float offsetX = toGridX - fromGridX;
            final float offsetY = toGridY - fromGridY;

            final int waypointIndex = i;

            moveModifiers[i] = new DoubleValueSpanVisualModifier(duration, 0f, offsetX, 0f, offsetY, new IModifier.IModifierListener<Visual<?>>() {

                @Override
                public void onModifierStarted(final IModifier<Visual<?>> modifier, final Visual<?> pVisual) {
                    Log.d("1891", "modifier started..." + waypointIndex);
                    // Snaps the entity onto the step's start cell with zero offset, so each step
                    // starts exactly on the cell where the previous one ended.
                    NPCEntityAnimationUpdateHandler.this.mNPCEntity.setGridSubPosition(0, 0);
                    NPCEntityAnimationUpdateHandler.this.mNPCEntity.setGridPosition(fromGridX, fromGridY);

                    Direction dir = path.getDirectionToNextStep(waypointIndex);

                    // UP, RIGHT and UP_RIGHT face unflipped, while DOWN, LEFT and DOWN_LEFT face
                    // flipped. Other directions leave the current flip as it is.
                    switch (dir) {
                        case UP:
                        case RIGHT:
                        case UP_RIGHT:
                            NPCEntityAnimationUpdateHandler.this.mNPCEntity.setFlippedHorizontal(false);
                            break;

                        case DOWN:
                        case LEFT:
                        case DOWN_LEFT:
                            NPCEntityAnimationUpdateHandler.this.mNPCEntity.setFlippedHorizontal(true);
                            break;
                    }
                }

                @Override
                public void onModifierFinished(final IModifier<Visual<?>> modifier, final Visual<?> pVisual) {
                    Log.d("1891", "modifier finished...");
                    // Commits the destination cell and zeroes the offset, so a step ends on a
                    // whole cell instead of at sub-position (1,0).
                    NPCEntityAnimationUpdateHandler.this.mNPCEntity.setGridPosition(toGridX, toGridY);
                    NPCEntityAnimationUpdateHandler.this.mNPCEntity.setGridSubPosition(0, 0);
                    // Each finished step only relabels the state as WANDER, without side effects,
                    // so the rest of the sequence keeps running.
                    NPCEntityAnimationUpdateHandler.this.setNPCEntityState(NPCEntityState.WANDER, true);
                }
            }) {

                @Override
                protected void onSetInitialValues(final Visual<?> pItem, final float pValueA, final float pValueB) {
                }

                @Override
                protected void onSetValues(final Visual<?> pItem, final float pPercentageDone, final float pValueA, final float pValueB) {
                    // Drives the visible motion by writing the interpolated cell offset on every
                    // frame of the step.
                    NPCEntityAnimationUpdateHandler.this.mNPCEntity.setGridSubPosition(pValueA, pValueB);
                }

                @Override
                public DoubleValueSpanVisualModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
                    throw new IModifier.DeepCopyNotSupportedException();
                }
            };
        }

        final SequenceVisualModifier sequenceMoveModifier = new SequenceVisualModifier(new IModifier.IModifierListener<Visual<?>>() {

            @Override
            public void onModifierStarted(final IModifier<Visual<?>> modifier, final Visual<?> pVisual) {
                // Clears any queued mesh animation before the looped walk animation starts for the
                // whole sequence.
                npcSprite.clearNextMeshAnimation();
                pNpcVisual.setAnimation("walk", true, false);
            }

            @Override
            public void onModifierFinished(final IModifier<Visual<?>> modifier, final Visual<?> pVisual) {
                NPCEntityAnimationUpdateHandler.this.mNPCEntity.playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true);
                // The full transition runs stopWander, which detaches this sequence and clears the
                // path request, and then restarts the idle countdown.
                NPCEntityAnimationUpdateHandler.this.setNPCEntityState(NPCEntityState.WANDER_IDLE);
            }
        }, moveModifiers);
        sequenceMoveModifier.setAutoUnregisterWhenFinished(false);

        return sequenceMoveModifier;
    }

    protected void stopWander() {
        Log.d("1891", "stop wandering");
        if (this.mAnimationModifier != null) {
            NPCVisual<?> npcVisual = (NPCVisual) this.mNPCEntity.getVisual();
            // Detaches the walk sequence from the visual, so motion stops partway through a step.
            npcVisual.setAnimationHandler(null);
            this.mAnimationModifier = null;
        }
        this.resetPathRequest();
    }
}
