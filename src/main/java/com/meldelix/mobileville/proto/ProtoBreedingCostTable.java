/*
 * Breeding cost table prototype read from a cursor row; the only value it keeps is the id that
 * ProtoBase takes from the first column. The baby-rarity multiplier is a constant that ignores all
 * three rarity arguments.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.EntityRarityType;

/* helper class to handle AnimalBreeding cost table calculations */
public class ProtoBreedingCostTable extends ProtoBase {
	public static final String TABLE_NAME = "protoBreedingCostTables";

	public ProtoBreedingCostTable(Cursor cur) {
		super(cur);
	}

	public float[] getBreedingCostMultiplierTableByType(final EntityRarityType iRarityType1, final EntityRarityType iRarityType2) {
		return null;
	}

	public float getBreedingCostMultiplierForBabyRarity(final EntityRarityType iBabyRarityType, final EntityRarityType iParentRarity1,
			final EntityRarityType iParentRarity2) {
		return 1.7f; // 70% more expensive
	}
}
