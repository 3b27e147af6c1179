/*
 * Names four material kinds plus an unspecified placeholder; constants only.
 */
package com.meldelix.mobileville.enums;

public enum MaterialType 
{	
	MATERIAL_PAINT,
	MATERIAL_PARTS,
	MATERIAL_PLANS,
	MATERIAL_POWER,
	MATERIAL_UNSPECIFIED;
}
