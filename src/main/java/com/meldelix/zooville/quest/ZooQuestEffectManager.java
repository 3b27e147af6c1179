/*
 * Zoo quest effect manager that inherits all of its behavior from QuestEffectManager unchanged.
 */
package com.meldelix.zooville.quest;

import com.meldelix.mobileville.quest.QuestEffectManager;

public class ZooQuestEffectManager extends QuestEffectManager {

}
