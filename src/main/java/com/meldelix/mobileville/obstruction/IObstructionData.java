/*
 * Describes an object that covers a rectangle of grid cells, can sit in a spatial index, and
 * reports obstruction bits for each cell.
 */
package com.meldelix.mobileville.obstruction;

import org.andengine.util.adt.bounds.IIntBounds;
import org.andengine.util.adt.spatial.ISpatialItem;

public interface IObstructionData extends ISpatialItem<IIntBounds>, IIntBounds {

    public int getGridX();

    public int getGridY();

    public int getGridWidth();

    public int getGridHeight();

    public void setGridPosition(int pGridX, int pGridY);

    /**
     * Each query comes in a world-grid form and a form taking coordinates local to the object's
     * own rectangle.
     */
    public int getObstructionBitsAt(int pGridX, int pGridY);

    public int getObstructionBitsAtLocal(int pLocalGridX, int pLocalGridY);

    public boolean isObstructingAt(int pGridX, int pGridY, int pObstruction);

    public boolean isObstructingAtLocal(int pLocalGridX, int pLocalGridY, int pObstruction);
}
