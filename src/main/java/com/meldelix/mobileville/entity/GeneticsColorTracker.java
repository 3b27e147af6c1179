package com.meldelix.mobileville.entity;

import android.util.SparseIntArray;

import com.meldelix.mobileville.enums.EntityRarityType;

/**
 * Counts how often each colour or pattern index is in use, per rarity and slot, so the least used
 * indices can be offered.
 */
public class GeneticsColorTracker {
    public enum GeneticsIndexType {
        COLOR1, COLOR2, COLOR3, PATTERN1, PATTERN2, PATTERN3
    }

    protected static final EntityRarityType []_rarityTypes = EntityRarityType.getTypes();
    /**
     * Indexed as [rarity ordinal - 1][slot ordinal]. This table is static, so constructing any
     * tracker replaces it for all trackers.
     */
    protected static SparseIntArray _geneticsColorMap[][];

    //Constructor//
    public GeneticsColorTracker() {
        // allocate the 2 dimensional array of sparse int arrays
        _geneticsColorMap = new SparseIntArray[_rarityTypes.length][GeneticsIndexType.values().length];

        for(int i = 0; i < _rarityTypes.length; i++) {
            _geneticsColorMap[i][GeneticsIndexType.COLOR1.ordinal()] = new SparseIntArray();
            _geneticsColorMap[i][GeneticsIndexType.COLOR2.ordinal()] = new SparseIntArray();
            _geneticsColorMap[i][GeneticsIndexType.COLOR3.ordinal()] = new SparseIntArray();
            _geneticsColorMap[i][GeneticsIndexType.PATTERN1.ordinal()] = new SparseIntArray();
            _geneticsColorMap[i][GeneticsIndexType.PATTERN2.ordinal()] = new SparseIntArray();
            _geneticsColorMap[i][GeneticsIndexType.PATTERN3.ordinal()] = new SparseIntArray();
        }
    }

    //Public methods//

    public void addColorIndex(EntityRarityType rarity, GeneticsIndexType type, int colorIndex){
        // A count of 0 creates an entry for a new index without any usage, which makes it a
        // candidate for getAvailableColors.
        addColorUsage(rarity, type, colorIndex, 0);
    }

    public void addColorUsage(EntityRarityType rarity, GeneticsIndexType type, int colorIndex){
        addColorUsage(rarity, type, colorIndex,1);
    }

    public void removeColorUsage(EntityRarityType rarity, GeneticsIndexType type, int colorIndex){
        // Counts are not clamped, so removing more usages than were added leaves a negative count.
        addColorUsage(rarity, type, colorIndex, -1);
    }

    /**
     * Returns every index whose usage count equals the lowest count in that slot. For example,
     * counts {3:2, 5:1, 7:1} give [5, 7]. Returns null for UNSPECIFIED or when the slot has no
     * entries.
     */
    public int[] getAvailableColors(EntityRarityType rarity, GeneticsIndexType type) {
        SparseIntArray colorUsage;
        int existingColorIndex = 0;
        int curIntValue = 0;
        int []colorIndexArray = null;
        int arrayIndex = 0;

        if(rarity == EntityRarityType.UNSPECIFIED) {
            return null;
        }


        colorUsage = _geneticsColorMap[rarity.ordinal() - 1][type.ordinal()];

        if(colorUsage.size() != 0) {
            int leastFound = colorUsage.valueAt(existingColorIndex);

            // find the least used color in the array
            for(existingColorIndex = 0; existingColorIndex < colorUsage.size(); existingColorIndex++) {
                curIntValue = colorUsage.valueAt(existingColorIndex);

                if(leastFound > curIntValue) {
                    // we have found a new lower number so reset the array count
                    leastFound = curIntValue;
                    arrayIndex = 1;
                } else if(leastFound == curIntValue) {
                    // we found another value that's equal to what we are looking for so inc for next allocation of array
                    arrayIndex++;
                }
            }

            // we now have the minimum number of entries, so lets allocate the return array
            colorIndexArray = new int[arrayIndex];
            arrayIndex = 0;

            // now find equal values of the lowest number in the sparse array and put them in the return array
            for(existingColorIndex = 0; arrayIndex < colorIndexArray.length && existingColorIndex < colorUsage.size(); existingColorIndex++) {
                if(leastFound == colorUsage.valueAt(existingColorIndex)) {
                    // we have found a match
                    colorIndexArray[arrayIndex++] = colorUsage.keyAt(existingColorIndex);
                }
            }
        }

        return colorIndexArray;
    }

    private void addColorUsage(EntityRarityType rarity, GeneticsIndexType type, int colorIndex, int usageCount){
        SparseIntArray colorUsage;
        int existingColorIndex = 0;

        // color 0 is a valid index, but we don't care about keeping track of it
        if(rarity != null && rarity != EntityRarityType.UNSPECIFIED && colorIndex != 0) {
            colorUsage = _geneticsColorMap[rarity.ordinal() - 1][type.ordinal()];

            existingColorIndex = colorUsage.get(colorIndex);
            existingColorIndex += usageCount;
            colorUsage.put(colorIndex, existingColorIndex);
        }
    }
}
