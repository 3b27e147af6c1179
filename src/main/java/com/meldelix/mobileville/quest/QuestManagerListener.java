/*
 * Callback contract for quest outcomes: full completion with parsed rewards, and semi-completion.
 */
package com.meldelix.mobileville.quest;

import com.meldelix.mobileville.proto.ProtoQuest;

import java.util.HashMap;

public interface QuestManagerListener
{
	void onQuestComplete(ProtoQuest protoQuest, HashMap<String, Integer> parsedRewards);
	void onQuestSemiComplete(ProtoQuest protoQuest);
}
