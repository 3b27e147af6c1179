package com.meldelix.mobileville.quest;

/*
 * Listener notified when a quest effect begins and ends.
 */

public interface QuestEffectListener {

    // tell the viewer to initiate this quest effect.
    public void beginQuestEffect(QuestEffectData qed);

    // the view has reported that the quest effect is complete.
    public void endQuestEffect(QuestEffectData qed);

}
