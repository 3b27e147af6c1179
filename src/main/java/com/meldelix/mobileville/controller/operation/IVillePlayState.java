/*
 * Read-only view of a play state: its mode, visual data and neighbor-visit details.
 */
package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public interface IVillePlayState
{
    public int getState();
    public VisualData getVisualData();

    public boolean isVisiting();
    public long getVisitingUserId();
}
