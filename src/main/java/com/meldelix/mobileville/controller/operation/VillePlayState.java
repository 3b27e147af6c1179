/*
 * Mutable play-state holder. Each on* method snapshots the current values with the subclass's
 * clone, resets the fields, applies the new mode and then compares against the snapshot. Only when
 * the two differ under equals is a second clone taken and the pair posted to the controller's
 * onPlayStateChanged through runOnMainThread. The modes are NORMAL, SELECTION, MOVE and
 * PLACE_EXPANSION. Visiting a neighbor is NORMAL plus the visiting flag and a neighbor id.
 */
package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public abstract class VillePlayState implements IVillePlayState
{
    //----------------------------------------------
    // CONSTANTS
    //----------------------------------------------

    public static final int NORMAL = 0;
    public static final int SELECTION = -1;
    public static final int MOVE = -2;
    public static final int PLACE_EXPANSION = -3;

    //----------------------------------------------
    // INSTANCE MEMBERS
    //----------------------------------------------

    protected final VilleController _controller;
    protected int _state;
    protected VisualData _visualData;
    protected boolean _visiting;
    /**
     * resetState does not clear this. equals only compares it while _visiting is true.
     */
    protected long _neighborId;

    //----------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------

    @Override
    public int getState()
    {
        return _state;
    }

    @Override
    public VisualData getVisualData()
    {
        return _visualData;
    }

    public void onNormal()
    {
        final VillePlayState oldState = changeState(VillePlayState.NORMAL);
        _visiting = false;
        onStateChange(oldState);
    }

    public void onVisit(long neighborId)
    {
        // Moving straight from one neighbor to another still counts as a change, because equals
        // compares neighbor ids while visiting.
        final VillePlayState oldState = changeState(VillePlayState.NORMAL);
        _visiting = true;
        _neighborId = neighborId;
        onStateChange(oldState);
    }

    public void onBeginSelect()
    {
        // changeState clears _visiting, so starting a selection while visiting also drops the
        // visiting flag.
        final VillePlayState oldState = changeState(VillePlayState.SELECTION);
        onStateChange(oldState);
    }

    public void onBeginMove(VisualData visualData)
    {
        final VillePlayState oldState = changeState(VillePlayState.MOVE);
        // Assigned after changeState, since resetState nulls it.
        _visualData = visualData;
        onStateChange(oldState);
    }

    public void onPlaceExpansion(VisualData visualData)
    {
        final VillePlayState oldState = changeState(VillePlayState.PLACE_EXPANSION);
        // Calling this again with different visual data while already in PLACE_EXPANSION sends no
        // notification, because equals ignores visual data outside MOVE.
        _visualData = visualData;
        onStateChange(oldState);
    }

    @Override
    public boolean isVisiting()
    {
        return _visiting;
    }

    @Override
    public long getVisitingUserId()
    {
        return _neighborId;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o != null && o instanceof VillePlayState)
        {

            VillePlayState test = (VillePlayState)o;
            // Example: two visiting states with neighbor ids 5 and 7 differ, while two
            // non-visiting states match whatever neighbor ids remain in them.
            if (test._state == _state &&
                test._visiting == _visiting &&
                (!_visiting || _neighborId == test.getVisitingUserId()))
            {
                switch (_state)
                {
                    case VillePlayState.MOVE:
                        // in MOVE we only care about equality if it's the same visual data instance as this one
                        result = (test._visualData == _visualData);
                        break;
                    default:
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    //----------------------------------------------
    // PROTECTED METHODS
    //----------------------------------------------

    public VillePlayState(VilleController controller)
    {
        _controller = controller;
    }

    public VillePlayState(VillePlayState playState)
    {
        // Field-by-field copy; the controller reference is shared with the source.
        _controller = playState._controller;
        _state = playState._state;
        _visualData = playState._visualData;
        _visiting = playState._visiting;
        _neighborId = playState._neighborId;
    }

    protected void resetState()
    {
        _state = VillePlayState.NORMAL;
        _visualData = null;
        _visiting = false;
    }

    protected VillePlayState changeState(int state)
    {
        // The snapshot must be taken before resetState, or the old values would be lost.
        VillePlayState oldState = this.clone();
        // Clears visual data and the visiting flag so each mode starts from the same base. Callers
        // then set what their mode needs.
        resetState();
        _state = state;
        return oldState;
    }

    protected void onStateChange(final VillePlayState oldState)
    {
        // A call that leaves the state equal, such as onBeginMove again with the same visual data,
        // notifies nobody.
        if (!this.equals(oldState))
        {
            // Taken now, so the value posted is a clone made right after this change rather than
            // this object itself.
            final VillePlayState newState = this.clone();

            // Notify the controller on the main thread
            _controller.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        _controller.onPlayStateChanged(oldState, newState);
                    }
                });
        }
    }

    //----------------------------------------------
    // ABSTRACT METHODS
    //----------------------------------------------

    @Override
    protected abstract VillePlayState clone();

}
