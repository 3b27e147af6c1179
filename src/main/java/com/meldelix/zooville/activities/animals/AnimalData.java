package com.meldelix.zooville.activities.animals;

import android.graphics.Bitmap;

import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.proto.ProtoEntity;

import java.util.Comparator;

public class AnimalData
{
    public ProtoEntity _protoEntity;
    public String _geneticsString;
    public Genetics _geneticsDictionary;
    public boolean _isWarehouseAnimal;
    public boolean _isCashAnimal;
    public Bitmap _snapshot;

    public AnimalData(ProtoEntity entity, String geneticsString, boolean isCashAnimal, boolean isWarehouseAnimal)
    {
        super();
        this._protoEntity = entity;
        this._geneticsString = geneticsString;
        this._isCashAnimal = isCashAnimal;
        this._isWarehouseAnimal = isWarehouseAnimal;
    }

    /**
     * Comparator for AnimalData classes based on rarity.
     * Rarity user provided will take precedence in any case. Picking between two equal rarities defers to comparing
     * highest ordinal rarities.
     */
    public static class AnimalDataRarityComparator implements Comparator<AnimalData>
    {
        private EntityRarityType _specificRarity;

        public AnimalDataRarityComparator()
        {
            _specificRarity = EntityRarityType.UNSPECIFIED;
        }

        public AnimalDataRarityComparator(EntityRarityType rarity)
        {
            _specificRarity = rarity;
        }

        /**
         * Orders entries that have the chosen rarity first, then sorts by descending rarity
         * ordinal. With the default UNSPECIFIED, only the descending ordinal order applies.
         */
        @Override
        public int compare(AnimalData object1, AnimalData object2)
        {
            // Compares ordinals, so any non-UNSPECIFIED value turns on the preference step.
            if (_specificRarity.ordinal() != EntityRarityType.UNSPECIFIED.ordinal())
            {
                boolean object1IsRarity = (object1._protoEntity.getRarity().ordinal() == _specificRarity.ordinal());
                boolean object2IsRarity = (object2._protoEntity.getRarity().ordinal() == _specificRarity.ordinal());

                if (object1IsRarity && object2IsRarity)
                {
                    return 0;
                }
                else if (object1IsRarity)
                {
                    return -1;
                }
                else if (object2IsRarity)
                {
                    return 1;
                }

                // Otherwise, neither has the specific rarity. In this case, we just adopt
                // the check based on ordinals.
            }

            // Big to Small comparison.

            return Double.compare(object2._protoEntity.getRarity().ordinal(), object1._protoEntity.getRarity().ordinal());
        }
    }

}
