/*
 * Holds one product definition read from a database cursor by column position, with getters for
 * its rewards, durations, product type and icon name. The asset-version flag is not loaded from
 * the row; it is kept only through setMinAssetVersionMet and read through isMinAssetVersionMet.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobileville.enums.ProductType;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

public class ProtoProduct extends ProtoBase {

	public static final String TABLE_NAME              = "protoProducts";
	public static final String FIELD_PRODUCING_PROTO_ENTITY_ID = "producingProtoEntityId";

	public int _bonusFormulaId;
	public int _producingProtoEntityId;
	public double _bonusDuration;
	public int _decorationBonusPercent;
	public int _goldCost;
	public int _goldReward;
	public String _iconPng;
	public double _produceDuration;
	public ProductType _productType;
	public int _xpReward;

	public boolean mMinAssetVersionMet;

	public ProtoBase mProtoEntity;
	/**
	 * Neither mProtoEntity nor _harvestDuration is read from the cursor, so getHarvestDuration
	 * returns 0 unless the field is assigned from outside.
	 */
	public double _harvestDuration;

	public ProtoProduct(Cursor pCursor, ProtoDatabase pDb) {
		super(pCursor, pDb);
		// Columns are read by position starting at index 1, so the query must return its columns
		// in exactly this order. Adding or reordering a column shifts every later read, including
		// the two skipped ones.
		int col = 1;
		_bonusFormulaId =  pCursor.getInt(col++);
		_producingProtoEntityId =  pCursor.getInt(col++);
		_bonusDuration = pCursor.getDouble(col++);
		_decorationBonusPercent = pCursor.getInt(col++);
		_goldCost = pCursor.getInt(col++);
		_goldReward = pCursor.getInt(col++);
		// skip unused column
		col++;
		_iconPng = pCursor.getString(col++);
		// skip unused column
		col++;
		_produceDuration = pCursor.getDouble(col++);
		_productType = ProductType.getProductTypeForKey(pCursor.getString(col++));
		_xpReward = pCursor.getInt(col++);
	}

	/**
	 * Returns 1 for any argument, so this method never ranks one product differently from another.
	 */
	public int compareQuality(Object pObj) {
		return 1;
	}

	public int getGoldReward() {
		return _goldReward;
	}

	public double getHarvestDuration() {
		return _harvestDuration;
	}

	public String getIconPngUrl() {
		return _iconPng;
	}

	public double getProduceDuration() {
		return _produceDuration;
	}

	public ProductType getProductType() {
		return _productType;
	}

	public int getXpReward() {
		return _xpReward;
	}

	/**
	 * Because the name is empty, the localization token below carries no identifying parts either.
	 */
	public String getProtoName() {
		// No name for this one.
		return "";
	}

	protected ZMLocalizationObjectToken zlocObjectToken() {
		return new ZMLocalizationObjectToken(null, null, null, null, null);
	}

	public boolean isMinAssetVersionMet() {
		return mMinAssetVersionMet;
	}

	public void setMinAssetVersionMet(boolean pMinAssetVersionMet) {
		mMinAssetVersionMet = pMinAssetVersionMet;
	}
	
	public int getDecorationBonusPercent() {
		return _decorationBonusPercent;
	}
}
