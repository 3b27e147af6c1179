/*
 * Describes one weighted colour choice for an animal, read from JSON together with the rarity it
 * belongs to. DESC_WEIGHT_COMPARATOR orders a list of these choices heaviest first.
 */
package com.meldelix.mobileville.proto;

import com.meldelix.mobileville.enums.EntityRarityType;

import java.util.Comparator;

import org.json.JSONObject;

public class ProtoAnimalColor {
    private static final String JSON_INDEX = "index";
    private static final String JSON_MOD = "mod";
    private static final String JSON_WEIGHT = "weight";

    /**
     * Descending sort
     */
    public static final Comparator<ProtoAnimalColor> DESC_WEIGHT_COMPARATOR = new Comparator<ProtoAnimalColor>() {
        @Override
        public int compare(final ProtoAnimalColor pProto1, final ProtoAnimalColor pProto2) {
            // The arguments are swapped to reverse the natural order, so weights 0.2 and 0.5 sort
            // as 0.5, 0.2. A missing weight reads as NaN, which Double.compare ranks above every
            // number, so it sorts first.
            return Double.compare(pProto2.getWeight(), pProto1.getWeight());
        }
    };

    double mModChance;
    int mIndex;
    double mWeight;
    EntityRarityType mRarity;

    public ProtoAnimalColor(final JSONObject pJson, final EntityRarityType pRarityType) {
        mModChance = pJson.optDouble(JSON_MOD);
        mIndex = pJson.optInt(JSON_INDEX);
        mWeight = pJson.optDouble(JSON_WEIGHT);
        mRarity = pRarityType;
    }

    public int compareWeightDescending(final ProtoAnimalColor pCompare) {
        return Double.compare(mWeight, pCompare.getWeight());
    }

    public int getIndex() {
        return mIndex;
    }

    public double getModChance() {
        return mModChance;
    }

    public EntityRarityType getRarity() {
        return mRarity;
    }

    public double getWeight() {
        return mWeight;
    }
}
