/*
 * Represents one map expansion as a visual item: a grid rectangle, the upgrade prototype it
 * belongs to and a placed flag. The constructor stores the grid position and size in the inherited
 * VisualData state. Calling place() marks it placed, and complete() hands off to the inherited
 * destroy().
 */
package com.meldelix.mobileville.model;

import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;

/**
 * Purpose:
 * Expansion
 */
public class Expansion extends VisualData {
	/**
	 * Starts from the constructor argument; place() can set it true, but nothing in this class
	 * sets it back to false.
	 */
	protected boolean _placed;
	protected ProtoUpgrade _proto;

	public Expansion(boolean placed, ProtoUpgrade proto, int gridX,
			int gridY, int expansionGridWidth, int expansionGridHeight) {
		_placed = placed;
		_proto = proto;

		// Position and size go into the inherited VisualData state rather than into fields of this
		// class, both measured in grid cells.
		setGridPosition(gridX, gridY);
		setGridSize(expansionGridWidth, expansionGridHeight);
	}

	// ***********************************************************************
	// Accessors
	// ***********************************************************************
	public ProtoUpgrade getProto() {
		return _proto;
	}

	// ***********************************************************************
	// Placement
	// ***********************************************************************

	public void place() {
		// One-way switch: calling it again leaves the flag true.
		_placed = true;
	}
	
	// Getters and Setters
	
    public boolean isPlaced() {
        return _placed;
    }

	// ***********************************************************************
	// Construction
	// ***********************************************************************
	public void complete() {
		// We destroy ourselves.
		destroy();
	}
}
