/*
 * Eight compass directions in clockwise order from north, plus NONE.
 */
package com.meldelix.mobileville.enums;

public enum Facing
{
	NORTH,
	NORTH_EAST,
	EAST,
	SOUTH_EAST,
	SOUTH,
	SOUTH_WEST,
	WEST,
	NORTH_WEST,
	NONE,
}
