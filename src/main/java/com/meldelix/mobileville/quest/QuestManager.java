/*
 * Tracks the player's quest progress against static quest definitions from a proto database. State
 * is a two-level map of per-quest condition progress, plus one set of completed quest ids and one
 * of semi-completed ids. Server results enter through initializeQuests, which clears everything
 * first, or through updateQuests, which merges. Each pass refills the id sets, rebuilds progress,
 * prunes semi-completed ids and promotes quests whose conditions are all met. Game events reach
 * updateCountForSubType, and starting, semi-completing or completing a quest sends a transaction
 * and notifies the controller.
 */
package com.meldelix.mobileville.quest;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.QuestDataType;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.transport.KingdomsTransaction;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.toybox.utils.AlphaNumericParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestManager {
    private static final boolean DEBUG_LOGGING = false;
    private static final String TAG = QuestManager.class.getSimpleName();

    /**
     * Set only by initializeQuests. Until it is set, the public updateQuests refuses to merge, so
     * an incremental result can never be applied before a full load.
     */
    private boolean _initialized = false;
    protected VilleController _controller;
    private ProtoDatabase _protoDatabase;

    // Map of questId to another map of questDataIds to QuestData
    protected SparseArray<SparseArray<QuestData>> _questsDatas;

    /**
     * Ids of fully completed quests. completeQuest removes their progress, and buildQuestDataMap
     * refuses to attach new data to them, so a completed id never returns to _questsDatas through
     * those paths.
     */
    protected HashSet<Integer> _completedQuests;
    /**
     * Ids of quests that are semi-completed but not yet completed. updateQuests, startQuest and
     * completeQuest each strip completed ids from this set, keeping it apart from
     * _completedQuests.
     */
    protected HashSet<Integer> _semiCompletedQuests;

    /**
     * Caches the controller's proto database once; every definition lookup in this class goes
     * through that reference. All three containers start empty, so queries work before
     * initializeQuests runs.
     */
    public QuestManager(VilleController controller) {
        _controller = controller;
        _protoDatabase = controller.getProtoDatabase();

        _questsDatas = new SparseArray<SparseArray<QuestData>>();
        _completedQuests = new HashSet<Integer>();
        _semiCompletedQuests = new HashSet<Integer>();
    }

    /**
     * Full load: marks the manager initialized and applies the result with clear set, so all
     * earlier progress and both id sets are discarded first.
     */
    public void initializeQuests(final JSONObject result) {
        _initialized = true;
        updateQuests(result, true);
    }

    /**
     * Incremental merge from a server result. It must run on the worker thread, and the result is
     * dropped with a warning until initializeQuests has been called once.
     */
    public void updateQuests(final JSONObject result) {
        ThreadChecker.assertOnWorkerThread();

        if (_initialized) {
            updateQuests(result, false);
        } else {
            Log.w(TAG, "Cannot update quests until they have been initialized");
        }
    }

    /**
     * Shared pipeline for both entry points. The order is fixed: optional clear, refill the id
     * sets, rebuild progress, prune semi-completed ids, check for turn-ins, then notify the
     * controller once.
     */
    protected void updateQuests(final JSONObject result, boolean clear) {
        if (clear) {
            Log.w(TAG, "Clearing quests history");
            // Without clear, nothing is ever removed from the id sets by a server result; ids only
            // accumulate across updates.
            reset();
        }

        // The completed set is refilled before quest data is built, so the completed filter inside
        // buildQuestDataMap sees the ids from this result as well.
        fillQuestIdSet(result, "completedQuestIds", _completedQuests);
        fillQuestIdSet(result, "semiCompletedQuestIds", _semiCompletedQuests);

        buildQuestDataMap(result);

        // Pruning after both sets are filled means a quest listed in both arrays counts only as
        // completed.
        _semiCompletedQuests.removeAll(_completedQuests);

        // Semi-completed ids with no definition in the proto database are dropped here, so later
        // lookups on this set only meet known quests.
        Iterator<Integer> itr = _semiCompletedQuests.iterator();

        while (itr.hasNext()) {
            int id = itr.next();
            ProtoQuest proto = _protoDatabase.getProtoQuest(id);
            if (proto == null) {
                itr.remove();
            }
        }

        // Runs after the map is rebuilt, so a quest whose conditions arrive already met is
        // promoted in the same pass.
        checkForQuestsReadyToTurnIn();

        _controller.onAllQuestsUpdated();
    }

    /**
     * Promotes every quest that has a progress entry, is not yet semi-completed and has all its
     * conditions met. Achievement-style ends are semi-completed with listeners notified. Quiet
     * ends are semi-completed silently and completed straight away. Any other proto state gets a
     * logged warning and falls back to a notified semi-complete.
     */
    protected void checkForQuestsReadyToTurnIn() {
        // Grab the ids of the quests that have quest data
        HashSet<Integer> keys = new HashSet<Integer>();
        // The keys go into a set because getProtoQuests is handed a set of ids.
        for (int i = _questsDatas.size() - 1; i >= 0; i--) {
            keys.add(_questsDatas.keyAt(i));
        }

        // Get the list of Quests based on the QuestDatas
        ArrayList<ProtoQuest> protos = _protoDatabase.getProtoQuests(keys);

        int count = protos.size();
        for (int i = 0; i < count; ++i) {
            ProtoQuest proto = protos.get(i);
            if (proto != null
                    // only want to check for quests that haven't already been semi-completed
                    && !_semiCompletedQuests.contains(proto._objectId)) {
                // isQuestReadyToTurnIn is false for an empty progress map, so a started quest with
                // no recorded conditions is never promoted here.
                if (isQuestReadyToTurnIn(proto._objectId)) {
                    if (proto._achievementStyleEnd) {
                        semiCompleteQuest(proto, true);
                    } else if (proto._quietEnd) {
                        // Without listeners, semiCompleteQuest applies the XP rewards directly.
                        // completeQuest then pays the non-XP rewards and removes the quest's data,
                        // so later scans skip it.
                        semiCompleteQuest(proto, false);
                        completeQuest(proto);
                    } else {
                        Log.w(TAG, "unhandled quest proto state " + proto._objectId);

                        semiCompleteQuest(proto, true);
                    }
                }
            }
        }
    }

    /**
     * Each "questDatas" entry carries count, protoQuestId and protoQuestDataId. An entry is
     * skipped when either definition is unknown, the quest is disabled or the quest is completed.
     * A malformed entry is logged and skipped without aborting the rest of the array. Data
     * attaches only to quests that are already started, except quiet-start quests, which are
     * started on the spot.
     */
    private void buildQuestDataMap(final JSONObject result) {
        final JSONArray array = result == null ? null
                : result.optJSONArray("questDatas");
        if (array != null) {
            final int size = array.length();
            for (int i = 0; i < size; ++i) {
                try {
                    final JSONObject jsonObj = array.getJSONObject(i);
                    int newCount = jsonObj.getInt("count");
                    int newProtoQuestId = jsonObj.getInt("protoQuestId");
                    int newProtoQuestDataId = jsonObj.getInt("protoQuestDataId");

                    ProtoQuest protoQuest = _protoDatabase.getProtoQuest(newProtoQuestId);
                    ProtoQuestData proto = _protoDatabase.getProtoQuestData(newProtoQuestDataId);

                    if (protoQuest != null
                            && proto != null
                            && protoQuest._enabled
                            && !_completedQuests.contains(newProtoQuestId) // quest is not previously completed
                    ) {
                        SparseArray<QuestData> questMap = _questsDatas.get(newProtoQuestId);
                        if (questMap == null) {
                            // if we get quest data for a quiet quest that hasn't been explicitly started yet, start it
                            if (protoQuest._quietStart) {
                                // A failed start, for example when the config disables quests,
                                // skips this entry entirely.
                                boolean started = startQuest(protoQuest, null);
                                if (started) {
                                    // startQuest normally inserts the inner array itself. The
                                    // re-fetch plus the fallback put guarantee a non-null map
                                    // before it is written below.
                                    questMap = _questsDatas.get(newProtoQuestId);
                                    if (questMap == null) {
                                        questMap = new SparseArray<QuestData>();
                                        _questsDatas.put(newProtoQuestId, questMap);
                                    }
                                } else {
                                    Log.w(TAG, "Unable to start quiet quest: " + protoQuest._objectId);
                                    continue;
                                }
                            } else {
                                // only quests that have already been started get quest data
                                continue;
                            }
                        }

                        // Fires for every accepted entry, including entries whose stored data is
                        // kept unchanged below.
                        _controller.getQuestEffectManager().onQuestUpdated(_protoDatabase, protoQuest._objectId);

                        QuestData oldQuestData = questMap.get(newProtoQuestDataId);

                        // Local data wins when it is already met, is further along than the
                        // server's count, or belongs to a client-side condition; otherwise the
                        // JSON replaces it. Example: with a stored count of 4, a server count of 3
                        // keeps the stored data, while a server count of 5 replaces it.
                        if (oldQuestData != null
                            && (oldQuestData._isMet || oldQuestData._count > newCount
                                || proto.isClientCondition())) {
                            // keep the client data when it is already ahead of the server
                            questMap.put(newProtoQuestDataId, oldQuestData);
                        } else if (!_completedQuests.contains(newProtoQuestId)) {
                            questMap.put(newProtoQuestDataId, new QuestData(jsonObj));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "could not parse quest data", e);
                }
            }
        }
    }

    /**
     * Adds every integer in the named array to the set without clearing the set first. A null
     * result or a missing array leaves the set unchanged, and an element that is not an integer is
     * logged and skipped.
     */
    private void fillQuestIdSet(final JSONObject result, final String arrayName, final HashSet<Integer> set) {
        final JSONArray array = result == null ? null
                : result.optJSONArray(arrayName);
        if (array != null) {
            for (int i = array.length() - 1; i >= 0; --i) {
                try {
                    set.add(array.getInt(i));
                } catch (JSONException e) {
                    Log.e(TAG, "could not parse quest id", e);
                }
            }
        }
    }

    /**
     * Clears only the two id sets and leaves progress data in place; reset pairs it with clearing
     * quest data.
     */
    public void resetQuestState() {
        if (_completedQuests != null) {
            _completedQuests.clear();
        }

        if (_semiCompletedQuests != null) {
            _semiCompletedQuests.clear();
        }
    }

    private void clearAllQuestData() {
        if (_questsDatas != null) {
            _questsDatas.clear();
        }
    }

    /**
     * Empties all three containers. _initialized stays set, so updateQuests still merges
     * afterwards.
     */
    public void reset() {
        clearAllQuestData();
        resetQuestState();
    }

    /**
     * Returns the stored QuestData for the pair, inserting empty outer and inner entries as
     * needed. The caller can therefore set fields on the returned object and have them kept in the
     * map.
     */
    private QuestData findOrCreateQuestData(int questId, int questDataId) {
        SparseArray<QuestData> existingQuests = _questsDatas.get(questId);
        if (existingQuests == null) {
            existingQuests = new SparseArray<QuestData>();
            _questsDatas.put(questId, existingQuests);
        }

        QuestData existing = existingQuests.get(questDataId);
        if (existing == null) {
            existing = new QuestData();
            existingQuests.put(questDataId, existing);
        }

        return existing;
    }

    /**
     * Returns whether the quest is now in progress. The checks run in order: null, global disable
     * flag, FTUE restriction, already completed (false), already started (true, with no side
     * effects). Only a quest not yet started reaches the code below.
     */
    public boolean startQuest(ProtoQuest protoQuest, final BaseEntity entity) {
        if (protoQuest == null) {
            Log.w(TAG, "Cannot start null quest");
            return false;
        }

        if (_controller.getConfig().getBoolean("DisableQuests")) {
            return false;
        }

        // While DisableNonFTUEQuests is set, only quests that start quietly, end quietly and are
        // not achievement-style may start. Example: a quest with a quiet start but a non-quiet end
        // is refused.
        if (_controller.getConfig().getBoolean("DisableNonFTUEQuests")
                && (protoQuest._achievementStyleEnd || !protoQuest._quietStart || !protoQuest._quietEnd)
        ) {
            // during FTUE, block any non-FTUE quests
            return false;
        }

        // Before reporting failure for a completed quest, completed ids are stripped from the
        // semi-completed set.
        if (_completedQuests.contains(protoQuest._objectId)) {
            _semiCompletedQuests.removeAll(_completedQuests);
            return false;
        } else if (_questsDatas.indexOfKey(protoQuest._objectId) >= 0) {
            return true;
        }

        int entityId = 0;

        // Only non-quiet starts tell the server. The triggering entity's id goes with the
        // transaction, or 0 when no entity was given.
        if (!protoQuest._quietStart) {
            if (entity != null) {
                entityId = entity.getEntityId();
            }

            _controller.getTransactionManager().addTransaction(new KingdomsTransaction().startQuest(entityId, protoQuest._objectId), false);
        }

        // Registered before the quiet-start return, so every successful start leaves an entry,
        // initially empty. buildQuestDataMap and completeQuest attach data to that entry.
        _questsDatas.put(protoQuest._objectId, new SparseArray<QuestData>());

        if (protoQuest._quietStart) return true;

        // Only the first entry of the returned list is used. It is stored under this quest with
        // count 0 but already met and previewable, so the turn-in check below can promote a quest
        // whose only recorded condition is this one.
        List<ProtoQuestData> list = _protoDatabase.getProtoQuestData(0, QuestDataSubType.STARTED_FROM_CIVILIAN);
        if (list != null && list.size() >= 1) {
            ProtoQuestData data = list.get(0);
            QuestData questData = findOrCreateQuestData(protoQuest._objectId, data.getObjectId());

            questData._count = 0;
            questData._protoQuestId = protoQuest._objectId;
            questData._protoQuestDataId = data.getObjectId();
            questData._isMet = true;
            questData._isPreviewable = true;
            checkForQuestsReadyToTurnIn();
        }

        return true;
    }

    /**
     * Ignores null and quests already semi-completed or completed, so repeated calls do nothing.
     * The id is recorded only when the quest is known to the proto database. The semi-complete
     * transaction is sent either way. Rewards are summed only from END_EFFECT data flagged as XP
     * rewards.
     */
    protected void semiCompleteQuest(ProtoQuest protoQuest, boolean notifyListeners) {
        if (protoQuest == null
                || _semiCompletedQuests.contains(protoQuest._objectId)
                || _completedQuests.contains(protoQuest._objectId)
        ) {
            return;
        }

        if (_protoDatabase.getProtoQuest(protoQuest._objectId) != null) {
            _semiCompletedQuests.add(protoQuest._objectId);
        }

        _controller.sendTransaction(new KingdomsTransaction().semiCompleteQuest(protoQuest._objectId));

        List<ProtoQuestData> list = _protoDatabase.getProtoQuestData(protoQuest._objectId, QuestDataType.END_EFFECT);
        HashMap<RewardType, Integer> rewards = new HashMap<RewardType, Integer>();
        // Example: two CHANGE_RESOURCE end effects of 50 and 30 that map to XP produce a rewards
        // map with XP 80.
        for (ProtoQuestData data : list) {
            if (data.isThisAXpReward()) {
                addRewards(executeEndEffects(data), rewards);
            }
        }
        // With listeners, the controller receives the reward map, which may be empty, to present.
        // Without listeners, only the XP total is applied, directly through addXP.
        if (notifyListeners) {
            _controller.onQuestSemiComplete(protoQuest, rewards);
        } else if (rewards.containsKey(RewardType.XP)) {
            _controller.addXP(rewards.get(RewardType.XP));
        }
    }

    /**
     * Worker thread only; a null quest does nothing. XP rewards belong to semiCompleteQuest, so
     * only the other END_EFFECT rewards are summed here. The quest then moves out of progress and
     * out of the semi-completed set into the completed set before the transaction and callbacks,
     * so listeners see the final state. Finally, COMPLETED_QUEST conditions are refreshed and
     * dependent quests are started.
     */
    public void completeQuest(ProtoQuest protoQuest) {
        ThreadChecker.assertOnWorkerThread();

        if (protoQuest != null) {
            HashMap<RewardType, Integer> rewards = new HashMap<RewardType, Integer>();

            List<ProtoQuestData> list = _protoDatabase.getProtoQuestData(protoQuest._objectId, QuestDataType.END_EFFECT);
            for (ProtoQuestData data : list) {
                if (!data.isThisAXpReward()) {
                    addRewards(executeEndEffects(data), rewards);
                }
            }

            // Once the progress data is removed, buildQuestDataMap will not restore it, because
            // the id is in _completedQuests from here on.
            _questsDatas.remove(protoQuest._objectId);

            _semiCompletedQuests.remove(protoQuest._objectId);

            _completedQuests.add(protoQuest._objectId);

            KingdomsTransaction transaction = new KingdomsTransaction().completeQuest(0, protoQuest._objectId);
            _controller.sendTransaction(transaction);

            _controller.getQuestEffectManager().onQuestCompleted(_protoDatabase, protoQuest._objectId);

            _controller.onQuestComplete(protoQuest, rewards);

            // check for quests that unlock on this quest completing
            updateCountForSubType(QuestDataSubType.COMPLETED_QUEST, -1, null, true);

            // Each dependent quest starts only when all its PREREQUISITE entries are met. A
            // COMPLETED_QUEST prerequisite can pass now that this id is in _completedQuests.
            ArrayList<ProtoQuest> dependentQuests = _protoDatabase.getProtoQuestsDependantOnPrerequisite(protoQuest);
            for (int i = dependentQuests.size() - 1; i >= 0; i--) {
                ProtoQuest dependantQuest = dependentQuests.get(i);
                if (areQuestPrerequitesMet(dependantQuest._objectId)) {
                    if (startQuest(dependantQuest, null)) {
                        _controller.getQuestEffectManager().onQuestUpdated(_protoDatabase, dependantQuest._objectId);

                        SparseArray<QuestData> dependantQuestDatas = _questsDatas.get(dependantQuest._objectId);
                        // A quest that startQuest has just added has an empty map, so it is seeded
                        // with one QuestData per CONDITION entry, keyed by condition id. A quest
                        // that already had data keeps it. A non-quiet dependent that received the
                        // STARTED_FROM_CIVILIAN record already has one entry and is not seeded.
                        if (dependantQuestDatas.size() == 0) {
                            ArrayList<ProtoQuestData> conditions = _protoDatabase.getProtoQuestData(dependantQuest._objectId, QuestDataType.CONDITION);
                            for (int j = conditions.size() - 1; j >= 0; j--) {
                                ProtoQuestData condition = conditions.get(j);
                                QuestData dependantQuestData = new QuestData(condition);
                                dependantQuestDatas.put(condition._objectId, dependantQuestData);
                            }
                        }
                    }
                }
            }

            _controller.isFtueComplete();
        }
    }

    /**
     * True only when the quest has at least one QuestData and every entry is met. A missing or
     * empty map gives false. Example: flags true and false give false as soon as the unmet entry
     * is reached.
     */
    protected boolean isQuestReadyToTurnIn(int protoQuestId) {
        boolean result = true;

        SparseArray<QuestData> questData = _questsDatas.get(protoQuestId);
        if (questData != null && questData.size() != 0) {
            for (int i = questData.size() - 1; i >= 0; i--) {
                if (!questData.valueAt(i)._isMet) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Checks the definition's CONDITION list rather than stored progress. The result is true when
     * every condition passes its preview threshold, so a quest with no conditions counts as ready
     * to expose.
     */
    protected boolean isQuestReadyToExpose(int protoQuestId) {
        boolean result = true;
        System.currentTimeMillis();

        ArrayList<ProtoQuestData> protoQuestDatas = _protoDatabase.getProtoQuestData(protoQuestId, QuestDataType.CONDITION);

        for (ProtoQuestData data : protoQuestDatas) {
            if (!isPreviewable(data)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Same pattern over PREREQUISITE entries, tested against the full amount through isMet; a
     * quest with no prerequisites passes.
     */
    protected boolean areQuestPrerequitesMet(int protoQuestId) {
        boolean result = true;

        ArrayList<ProtoQuestData> protoQuestDatas = _protoDatabase.getProtoQuestData(protoQuestId, QuestDataType.PREREQUISITE);
        for (ProtoQuestData data : protoQuestDatas) {
            if (!isMet(data)) {
                result = false;
                break;
            }
        }

        return result;
    }

    public boolean hasCompletedQuest(int protoQuestId) {
        return _completedQuests.contains(protoQuestId);
    }

    public boolean hasSemiCompletedQuest(int protoQuestId) {
        return _semiCompletedQuests.contains(protoQuestId);
    }

    /**
     * Event entry point. Every stored QuestData whose definition has this subtype gets its count
     * and met and previewable flags recomputed, and a turn-in check runs at the end. When absolute
     * is false the count rises by one per call. When it is true the count is replaced by getCount,
     * and a negative result keeps the old count. A positive entityId enables the data1 and data2
     * filter below; zero or less skips it, as in completeQuest's call with -1.
     */
    public void updateCountForSubType(QuestDataSubType subType, int entityId, String secondIdCheck, boolean absolute) {
        int cachedEntityId = entityId;

        for (int i = _questsDatas.size() - 1; i >= 0; i--) {
            int questId = _questsDatas.keyAt(i);
            SparseArray<QuestData> dataByQuest = _questsDatas.get(questId);
            if (dataByQuest == null) {
                Log.w(TAG, "empty dataByQuest for " + questId);
                continue;
            }
            for (int j = dataByQuest.size() - 1; j >= 0; j--) {
                int protoQuestDataId = dataByQuest.keyAt(j);
                QuestData questData = dataByQuest.get(protoQuestDataId);
                // The definition is looked up through the QuestData's own _protoQuestDataId, not
                // through the map key.
                ProtoQuestData protoQuestData = _protoDatabase.getProtoQuestData(questData._protoQuestDataId);
                if (protoQuestData == null) continue;

                if (protoQuestData.getSubType() == subType) {
                    if (entityId > 0) {
                        ArrayList<Integer> data1ids = AlphaNumericParser.getIntListFromString(protoQuestData.getData1());
                        ArrayList<String> data2ids = AlphaNumericParser.getStringListFromString(protoQuestData.getData2());

                        // An empty or null data1 or data2 acts as a wildcard. Otherwise the entity
                        // id must appear in the parsed data1 list, and secondIdCheck must appear
                        // in the parsed data2 list.
                        if ((protoQuestData.getData1() == null
                                || protoQuestData.getData1().length() == 0
                                || data1ids.contains(cachedEntityId)
                        )
                                && (protoQuestData.getData2() == null
                                || protoQuestData.getData2().length() == 0
                                || data2ids.contains(secondIdCheck)
                        )
                        ) {
                            // Example: amount 5, stored count 4, absolute false gives min(5, 5) =
                            // 5. A further call gives min(6, 5) = 5, so the count never exceeds
                            // the amount.
                            int dynCount = !absolute ? questData._count + 1
                                : getCount(protoQuestData);
                            if (dynCount < 0) {
                                dynCount = questData._count;
                            }

                            int previousCount = questData._count;

                            questData._count = Math.min(dynCount, protoQuestData.getAmount());

                            questData._isMet = isMet(protoQuestData);
                            questData._isPreviewable = isPreviewable(protoQuestData);

                            notifyQuestUpdated(questId);
                        }
                    } else {
                        // Same update without the id filter; every matching entry changes.
                        int dynCount = !absolute ? questData._count + 1 : getCount(protoQuestData);
                        if (dynCount < 0) {
                            dynCount = questData._count;
                        }

                        questData._count = Math.min(dynCount, protoQuestData.getAmount());
                        questData._isMet = isMet(protoQuestData);
                        questData._isPreviewable = isPreviewable(protoQuestData);

                        notifyQuestUpdated(questId);
                    }
                }
            }
        }

        // These aren't interacted with directly, so tell anyone interested if there is something
        // to turn in!
        checkForQuestsReadyToTurnIn();
    }

    /**
     * Only achievement-style quests that are not yet semi-completed produce an update callback,
     * and only once every condition passes its preview threshold. A partly progressed hidden
     * achievement stays silent.
     */
    protected void notifyQuestUpdated(int questId) {
        ProtoQuest protoQuest = _protoDatabase.getProtoQuest(questId);
        if (protoQuest != null) {
            if (!_semiCompletedQuests.contains(protoQuest._objectId) && protoQuest._achievementStyleEnd) {
                if (isQuestReadyToExpose(questId)) {
                    _controller.onQuestUpdated(protoQuest);
                }
            }
        }
    }

    /**
     * Reads the current value from game state for the subtypes it supports: player level, number
     * of matching entities, neighbor counts, or 1 or 0 for Facebook login state. Any other subtype
     * returns -1. Callers treat -1 as a value that cannot be computed: updateCountForSubType keeps
     * the stored count, and isMet falls back to stored progress or fails.
     */
    protected int getCount(ProtoQuestData protoQuestData) {
        int count = 1;
        String data1 = protoQuestData.getData1();
        String data2 = protoQuestData.getData2();
        boolean hasData1 = !TextUtils.isEmpty(data1);

        List<Integer> data1Ids = AlphaNumericParser.getIntListFromString(data1);
        AlphaNumericParser.getStringListFromString(data2);

        switch (protoQuestData.getSubType()) {
            case LEVEL:
                count = _controller.getLevel();
                break;
            // Counts only entities that are not client-only and have a nonzero id. When data1 is
            // non-empty, the entity's proto id must also appear in the data1 list. Example: data1
            // empty and three such entities give 3.
            case ENTITY:
                count = 0;
                EntityList list = _controller.getEntities();
                for (int index = list.size() - 1; index >= 0; --index) {
                    BaseEntity entity = list.get(index);
                    if ((!hasData1 || data1Ids.contains(entity.getProtoEntityId()))
                            && !entity.isClientEntity()
                            && entity.getEntityId() != 0
                    ) {
                        ++count;
                    }
                }
                break;
            case NEIGHBOR_COUNT:
                // data1 picks the neighbor pool. Each recognised value breaks out on its own, so
                // only an unrecognised value reaches the next case.
                if ("fb".equals(protoQuestData.getData1())) {
                    count = _controller.getSocialManager().getCountOfFbNeighbors();
                    break;
                } else if ("community".equals(protoQuestData.getData1())) {
                    count = _controller.getSocialManager().getCountOfNonFbNeighbors();
                    break;
                }
                // any other neighbor type falls through to the connection check
            case IS_FB_CONNECTED:
                count = _controller.getSocialManager().getFacebookManager().isLoggedIn() ? 1
                        : 0;
                break;
            case IS_FB_NOT_CONNECTED:
                count = !_controller.getSocialManager().getFacebookManager().isLoggedIn() ? 1
                        : 0;
                break;
            default:
                count = -1;
                break;
        }
        return count;
    }

    /**
     * COMPLETED_QUEST is met when the quest id in data1 is completed or semi-completed. LEVEL is
     * met when the player's level is strictly above data1; at level 5 with data1 5 it is not met,
     * at level 6 it is. For these two subtypes data1 must hold an integer, or parseInt throws. All
     * other subtypes compare a count against checkAmount.
     */
    private boolean isMet(ProtoQuestData questData, int checkAmount) {
        boolean result = true;

        int questId = questData._protoQuestId;
        int questDataId = questData._objectId;

        if (questData.getSubType() == QuestDataSubType.COMPLETED_QUEST) {
            result = _completedQuests.contains(Integer.parseInt(questData.getData1()))
                    || _semiCompletedQuests.contains(Integer.parseInt(questData.getData1()));
        } else if (questData.getSubType() == QuestDataSubType.LEVEL) {
            result = !(_controller.getLevel() <= Integer.parseInt(questData.getData1()));
        } else {
            SparseArray<QuestData> questDataMap = _questsDatas.get(questId);
            QuestData kingdomQuestData = questDataMap == null ? null
                    : questDataMap.get(questDataId);

            System.currentTimeMillis();
            int checkCount;
            // Prefers the live getCount value when it is positive; otherwise it uses the stored
            // count. Example: amount 10, live value -1 and stored count 7 give 7, which is not
            // met; a stored count of 10 is met.
            if (kingdomQuestData != null) {
                ProtoQuestData protoQuestObj = _protoDatabase.getProtoQuestData(kingdomQuestData._protoQuestDataId);
                checkCount = getCount(protoQuestObj);
                if (checkCount <= 0) {
                    checkCount = kingdomQuestData._count;
                }
            } else {
                checkCount = getCount(questData);
            }

            // -1 fails outright, so a condition that cannot be counted and has no stored progress
            // is never met.
            if (checkCount == -1 || checkCount < checkAmount) {
                result = false;
            }
        }

        return result;
    }

    /**
     * The threshold is the proto amount, or _data1Int when the amount is zero or less. Example:
     * amount 0 and _data1Int 3 require a count of 3.
     */
    private boolean isMet(ProtoQuestData questData) {
        return isMet(questData, questData._amount > 0 ? questData._amount
                : questData._data1Int);
    }

    /**
     * Same check against _previewThreshold when it is positive, else _data1Int. This lets a quest
     * become visible before it is fully met.
     */
    private boolean isPreviewable(ProtoQuestData questData) {
        return isMet(questData, questData._previewThreshold > 0 ? questData._previewThreshold
                : questData._data1Int);
    }

    /**
     * Merges per-type totals from dataMap into rewards. Example: rewards with XP 20 plus a map
     * with XP 30 gives XP 50. An existing value of zero or less is replaced rather than added to.
     */
    private void addRewards(HashMap<RewardType, Integer> dataMap, HashMap<RewardType, Integer> rewards) {
        Set<RewardType> keys = dataMap.keySet();
        for (RewardType key : keys) {
            int existing = 0;
            if (rewards.containsKey(key)) {
                existing = rewards.get(key);
            }
            int newVal = dataMap.get(key);
            if (existing > 0) {
                rewards.put(key, (existing + newVal));
            } else {
                rewards.put(key, newVal);
            }
        }
    }

    /**
     * Yields at most one entry: the reward type named by data1, mapped to the amount. Any other
     * subtype yields an empty map.
     */
    private HashMap<RewardType, Integer> executeEndEffects(ProtoQuestData protoQuestData) {
        // only positive resource changes are turned into rewards
        HashMap<RewardType, Integer> rewards = new HashMap<>();

        if (protoQuestData.getSubType() == QuestDataSubType.CHANGE_RESOURCE
                && protoQuestData.getAmount() > 0) {
            rewards.put(RewardType.getRewardTypeByKey(protoQuestData.getData1()),
                    protoQuestData.getAmount());
        }

        return rewards;
    }

    /**
     * Sums progress over the quest's CONDITION entries. For a completed quest each entry
     * contributes its full amount; otherwise each contributes its stored count, and entries
     * without stored data add nothing. Example: amounts 5 and 3 with a stored count of 2 on the
     * first only give 2; once completed they give 8.
     */
    public int getCompletedCountByQuest(int questId) {
        int result = 0;

        final ArrayList<ProtoQuestData> possibleQuestDatas = _protoDatabase.getProtoQuestData(questId, QuestDataType.CONDITION);

        int count = possibleQuestDatas == null ? 0
                : possibleQuestDatas.size();
        for (int i = count - 1; i >= 0; --i) {
            ProtoQuestData questData = possibleQuestDatas.get(i);

            if (hasCompletedQuest(questId)) {
                result += questData.getAmount();
            } else {
                SparseArray<QuestData> questMap = _questsDatas.get(questData.getProtoQuestId());
                QuestData quest = questMap.get(questData.getObjectId());
                if (quest != null) {
                    result += quest._count;
                }
            }
        }

        return result;
    }

    /**
     * Total of every CONDITION amount; 0 when the quest has none.
     */
    public int getRequiredCountByQuest(int questId) {
        int result = 0;

        final ArrayList<ProtoQuestData> possibleQuestDatas = _protoDatabase.getProtoQuestData(questId, QuestDataType.CONDITION);

        int count = possibleQuestDatas == null ? 0
                : possibleQuestDatas.size();
        for (int i = count - 1; i >= 0; --i) {
            ProtoQuestData questData = possibleQuestDatas.get(i);
            result += questData.getAmount();
        }

        return result;
    }


    /**
     * One pass that computes both totals. Index 0 holds the completed count and index 1 the
     * required count. Example: amounts 5 and 3 with stored counts 2 and 3 give {5, 8}.
     */
    public int[] getCompletedAndRequiredCountByQuest(int questId) {
        int completedResult = 0;
        int requiredResult = 0;

        final ArrayList<ProtoQuestData> possibleQuestDatas = _protoDatabase.getProtoQuestData(questId, QuestDataType.CONDITION);

        int count = possibleQuestDatas == null ? 0
                : possibleQuestDatas.size();
        for (int i = count - 1; i >= 0; --i) {
            ProtoQuestData questData = possibleQuestDatas.get(i);

            requiredResult += questData.getAmount();

            if (hasCompletedQuest(questId)) {
                completedResult += questData.getAmount();
            } else {
                SparseArray<QuestData> questMap = _questsDatas.get(questData.getProtoQuestId());
                QuestData quest = questMap.get(questData.getObjectId());
                if (quest != null) {
                    completedResult += quest._count;
                }
            }
        }

        int[] result = new int[]{completedResult, requiredResult};
        return result;
    }

    /**
     * Returns the first non-empty description found scanning the CONDITION list from its end, or
     * null when no entry has one.
     */
    public String getAchievementDescriptionByQuest(int questId) {
        final ArrayList<ProtoQuestData> possibleQuestDatas = _protoDatabase.getProtoQuestData(questId, QuestDataType.CONDITION);

        int count = possibleQuestDatas == null ? 0
                : possibleQuestDatas.size();
        for (int i = count - 1; i >= 0; --i) {
            ProtoQuestData questData = possibleQuestDatas.get(i);
            if (!TextUtils.isEmpty(questData.getDescription())) {
                return questData.getDescription();
            }
        }

        return null;
    }

    public int getCompletedCount() {
        return _completedQuests.size();
    }

    public int getSemiAndCompletedCount() {
        return _semiCompletedQuests.size() + _completedQuests.size();
    }

    public int getSemiCompletedCount() {
        return _semiCompletedQuests.size();
    }

    /**
     * Returns a new set, so callers can change it without touching the manager's state.
     */
    public HashSet<Integer> getCompletedOrSemiCompletedQuestIds() {
        HashSet<Integer> result = new HashSet<Integer>();
        result.addAll(_semiCompletedQuests);
        result.addAll(_completedQuests);
        return result;
    }

    /**
     * Builds the list of quests to show, in this order. First come semi-completed
     * achievement-style quests. Next come up to numOfBucketQuestsToInclude bucket quests, at most
     * one per bucket, ordered by bucket number. Last come achievement-style quests that are in
     * progress and ready to expose. A turn-in check runs first, so newly met quests land in the
     * semi-completed group.
     */
    public ArrayList<ProtoQuest> getExistingQuests(int numOfBucketQuestsToInclude) {
        // need to check for any newly-complete quests before providing this list
        checkForQuestsReadyToTurnIn();

        ArrayList<ProtoQuest> existingQuests = new ArrayList<ProtoQuest>();
        HashMap<Integer, ProtoQuest> bucketQuest = new HashMap<Integer, ProtoQuest>();

        HashSet<Integer> keys = new HashSet<Integer>();
        for (int i = _questsDatas.size() - 1; i >= 0; i--) {
            int cachedQuestId = _questsDatas.keyAt(i);
            if (_completedQuests.contains(cachedQuestId)) continue;
            keys.add(cachedQuestId);
        }

        // Semi-completed ids missing from the map are restarted here and added to the keys, so
        // they are listed like the others.
        Iterator<Integer> itr = _semiCompletedQuests.iterator();

        while (itr.hasNext()) {
            int id = itr.next();
            if (!keys.contains(id)) {
                ProtoQuest newProtoQuest = _protoDatabase.getProtoQuest(id);
                if (newProtoQuest != null) {
                    // semi-completed quests without quest data get it rebuilt from their
                    // condition data, with every condition marked as met
                    if (!startQuest(newProtoQuest, null)) {
                        continue;
                    }

                    List<ProtoQuestData> conditionQuestData = newProtoQuest.getConditionQuestData();
                    if (conditionQuestData != null) {
                        int listSize = conditionQuestData.size();

                        // startQuest has just inserted an entry for this id, so questMap is
                        // non-null here.
                        SparseArray<QuestData> questMap = _questsDatas.get(id);
                        for (int i = 0; i < listSize; i++) {
                            QuestData quest = new QuestData(conditionQuestData.get(i));
                            // _amount takes whatever count the constructor set, and _isMet is
                            // forced true, so every rebuilt condition reads as done.
                            quest._amount = quest._count;
                            quest._isMet = true;
                            questMap.put(conditionQuestData.get(i).getObjectId(), quest);
                        }
                    }

                    keys.add(id);
                }
            }
        }

        final ArrayList<ProtoQuest> questDatasProtos = _protoDatabase.getProtoQuests(keys);
        int questCount = questDatasProtos == null ? 0
                : questDatasProtos.size();

        for (int i = 0; i <= questCount - 1; i++) {
            final ProtoQuest protoQuest = questDatasProtos.get(i);

            Integer cachedQuestId = protoQuest._objectId;
            Integer cachedBucketId = protoQuest._bucket;

            boolean questIsSemiCompleted = _semiCompletedQuests.contains(cachedQuestId);
            // Semi-completed achievement-style quests go first; these are the ones ready to turn
            // in.
            if (protoQuest._achievementStyleEnd && questIsSemiCompleted) {
                existingQuests.add(protoQuest);
            }

            // Bucket 0 means no bucket. Each bucket keeps the lowest-order candidate among
            // in-progress quests that are neither completed, semi-completed nor ready to expose.
            // Example: candidates with orders 3 and 1 in bucket 2 keep the order-1 quest.
            if (protoQuest._bucket != 0 && !hasCompletedQuest(protoQuest._objectId) && !questIsSemiCompleted) {
                ProtoQuest currentBucketQuest = bucketQuest.get(cachedBucketId);
                if ((currentBucketQuest == null || currentBucketQuest._order > protoQuest._order) && !isQuestReadyToExpose(protoQuest._objectId)) {
                    bucketQuest.put(cachedBucketId, protoQuest);
                }
            }
        }

        final ArrayList<ProtoQuest> completedProtoQuests = _protoDatabase.getProtoQuests(_completedQuests);
        int completedProtoCount = completedProtoQuests == null ? 0
                : completedProtoQuests.size();

        // A completed quest with a higher order than the bucket's candidate drops that bucket
        // entirely. Example: candidate order 1 and completed order 4 remove the bucket.
        for (int i = completedProtoCount - 1; i >= 0; i--) {
            final ProtoQuest protoQuest = completedProtoQuests.get(i);
            Integer cachedBucketId = protoQuest._bucket;
            if (protoQuest._bucket != 0) {
                ProtoQuest currentBucketQuest = bucketQuest.get(cachedBucketId);
                if (currentBucketQuest != null && protoQuest._order > currentBucketQuest._order) {
                    bucketQuest.remove(cachedBucketId);
                }
            }
        }

        ArrayList<ProtoQuest> bucketList = new ArrayList<ProtoQuest>(bucketQuest.values());

        // Sorts the buckets in ascending bucket number, so lower buckets are taken first by the
        // limit below.
        Collections.sort(bucketList, new Comparator<ProtoQuest>() {
            @Override
            public int compare(ProtoQuest lhs, ProtoQuest rhs) {
                return lhs._bucket - rhs._bucket;
            }
        });

        int bucketCount = bucketList.size();
        int bucketsAdded = 0;

        // Stops once numOfBucketQuestsToInclude quests are added, so zero or less adds none. A
        // quest already in the list is skipped and does not count toward the limit.
        for (int i = 0; i < bucketCount && bucketsAdded < numOfBucketQuestsToInclude; i++) {
            if (!existingQuests.contains(bucketList.get(i))) {
                existingQuests.add(bucketList.get(i));
                bucketsAdded++;
            }
        }

        // Built from the list so far, so the final pass can skip already-listed quests by id.
        HashSet<Integer> existingQuestIds = new HashSet<Integer>(existingQuests.size());
        for (int i = existingQuests.size() - 1; i >= 0; i--) {
            existingQuestIds.add(existingQuests.get(i)._objectId);
        }

        questCount = questDatasProtos == null ? 0
                : questDatasProtos.size();
        for (int i = 0; i <= questCount - 1; i++) {
            final ProtoQuest protoQuest = questDatasProtos.get(i);

            Integer cachedQuestId = protoQuest._objectId;

            // In-progress achievement-style quests that are neither completed nor semi-completed
            // and whose conditions all pass the preview threshold are appended last.
            if (protoQuest._achievementStyleEnd &&
                    !_completedQuests.contains(cachedQuestId) &&
                    !_semiCompletedQuests.contains(cachedQuestId) &&
                    !existingQuestIds.contains(cachedQuestId) &&
                    isQuestReadyToExpose(protoQuest._objectId)) {
                existingQuests.add(protoQuest);
            }
        }

        return existingQuests;
    }
}
