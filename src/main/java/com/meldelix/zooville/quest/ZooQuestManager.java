/*
 * Counts quest progress for the zoo controller. For the adult-entity subtype, it tallies the
 * controller's placed animals that are at the adult stage. The count can be narrowed to prototype
 * ids parsed from the quest's first data field. Every other subtype is delegated to the base
 * QuestManager count.
 */
package com.meldelix.zooville.quest;

import android.text.TextUtils;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.mobileville.quest.QuestManager;
import com.meldelix.sdk.util.Log;
import com.meldelix.toybox.utils.AlphaNumericParser;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;

import java.util.List;

public class ZooQuestManager extends QuestManager {
    private static final String TAG = ZooQuestManager.class.getSimpleName();

    public ZooQuestManager(ZooVilleController controller) {
        super(controller);
    }

    @Override
    protected int getCount(ProtoQuestData data) {
        int count = 0;

        String type = data.getData1();
        String subType = data.getData2();
        boolean hasType = !TextUtils.isEmpty(type);
        boolean hasSubType = !TextUtils.isEmpty(subType);
        // With an empty type field hasType is false, so no id filter applies and every qualifying
        // adult animal counts.
        List<Integer> typeIds = AlphaNumericParser.getIntListFromString(type);
        List<String> subTypes = AlphaNumericParser.getStringListFromString(subType);

        switch (data.getSubType()) {
            case ADULT_ENTITY:
                Log.d(TAG, " adult entity while getting count");
                count = 0;
                EntityList entities = _controller.getEntities();
                // Walks the entity list from the end; the order has no effect on the tally.
                for (int i = entities.size() - 1; i >= 0; --i) {
                    BaseEntity entity = entities.get(i);
                    // Skips an entity if it is client-side, has entity id 0, or is not a
                    // ZooAnimalEntity. It is also skipped if a type filter exists and its
                    // prototype id is not listed; e.g. with type "3" only prototype-3 animals
                    // remain. The instanceof test guards the cast below.
                    if ((hasType && !typeIds.contains(entity.getProtoEntityId())) ||
                            entity.isClientEntity() ||
                            entity.getEntityId() == 0 ||
                            !(entity instanceof ZooAnimalEntity)) {
                        continue;
                    }
                    ZooAnimalEntity animal = (ZooAnimalEntity) entity;
                    if (animal.atAdultStage()) {
                        count++;
                    }
                }
                break;
            default:
                // All other quest subtypes keep the base-class counting rules.
                count = super.getCount(data);
                break;
        }

        return count;
    }
}
