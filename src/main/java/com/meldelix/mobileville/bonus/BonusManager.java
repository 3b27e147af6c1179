package com.meldelix.mobileville.bonus;

import android.util.Log;
import android.util.SparseArray;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.obstruction.IObstructionData;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.rewards.RewardManager;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.mobileville.util.ThreadChecker;

import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.util.IMatcher;
import org.andengine.util.adt.spatial.bounds.util.IntBoundsUtils;

/**
 * <p>
 * Manages bonus chains and decoration bonuses.
 * 
 * <p>
 * Definitions
 * <ul>
 * <li><code>recipient</code> any entity at the end-points of the bonus chain that receive the rewards bonuses.
 * <li><code>carrier</code> any entity that passes on bonuses to other neighboring entities.
 * <li><code>source</code> any entity at the end-points of the bonus chain that provides bonuses.
 * </ul>
 * 
 * <p>
 * When a bonus chain is built around the placement entity, the entity and its neighboring chain
 * entities are highlighted and all recipients show the bonuses the chain contributed.
 * 
 */
public class BonusManager {

    /** BonusManager TAG. */
    private static final String TAG = BonusManager.class.getSimpleName();

    protected SparseArray<BaseEntity> _entities; // Master list of entities.
    protected ObstructionManager _obstructionManager;
    protected RewardManager _rewardManager;

    protected ArrayList<BaseEntity> _bonusRecipients; // Bonus chain recipients.
    protected ArrayList<BaseEntity> _bonusCarriers; // Bonus chain carriers.
    protected ArrayList<BaseEntity> _bonusSources; // Bonus chain sources.

    /** Cached adjacent same-type neighbours. */
    private HashMap<BaseEntity, ArrayList<BaseEntity>> _bonusAdjacentSameTypeNeighbours = new HashMap<BaseEntity, ArrayList<BaseEntity>>();

    /**
     * Cached non adjacent non same-type neighbours.
     */
    private HashMap<BaseEntity, ArrayList<BaseEntity>> _bonusNonAdjacentNonSameTypeNeighbours = new HashMap<BaseEntity, ArrayList<BaseEntity>>();

    private BaseEntity _placementEntity; // Last placement entity

    // Key: entity ID, value: bonus
    protected SparseArray<Float> _entityBonuses;

    public BonusManager(SparseArray<BaseEntity> entities, ObstructionManager obstructionManager,
            RewardManager rewardManager) {
        _entities = entities;
        _obstructionManager = obstructionManager;
        _rewardManager = rewardManager;
        _bonusRecipients = new ArrayList<BaseEntity>();
        _bonusCarriers = new ArrayList<BaseEntity>();
        _bonusSources = new ArrayList<BaseEntity>();
        _entityBonuses = new SparseArray<Float>();
    }

    /**
     * Notify bonus manager of edit mode start.
     * 
     * This invalidates the neighbor lists, forgets the placement entity and recalculates the
     * decoration bonuses.
     */
    public void onEditModeStarted() {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();
        clearNeighborCaches();
        _placementEntity = null;

        // Caches were cleared just above, so false avoids clearing them twice.
        recalculateDecorationBonuses(false);
    }

    /**
     * Notify bonus manager of edit mode ended.
     * 
     * This destroys any bonus display, recalculates the decoration bonuses, forgets the placement
     * entity and invalidates the neighbor lists.
     */
    public void onEditModeEnded() {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasEngineLock();
        // Displays are cleared before the recalculation, which rewrites the chain lists. Clearing
        // afterwards would miss entities that were highlighted.
        clearBonusDisplay();
        // The placement entity is forgotten before the recalculation, so an entity still outside
        // the master list is not counted. Caches are cleared before and after it.
        _placementEntity = null;
        recalculateDecorationBonuses(true);
    }

    /**
     * Rebuilds the bonus chain around the given entity and shows its bonus display.
     * 
     * @param baseEntity
     *            the placement entity; must be invoked on the worker thread with the engine lock.
     */
    public void onEntityPlayStateChanged(BaseEntity baseEntity) {
        long start = System.currentTimeMillis();
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasEngineLock();

        if (baseEntity != null) {
            // The caches depend on where the placement entity is, so they are cleared before any
            // neighbor query runs.
            clearNeighborCaches();
            clearBonusDisplay();
            _placementEntity = baseEntity;

            // An obstructed placement gets no recalculation and no display, but its caches and old
            // display are still cleared above.
            if (!_obstructionManager.isObstructed(baseEntity)) {
                // Bonuses are recalculated before the chain is built because buildBonusChain runs
                // inside the recalculation for every decoration and overwrites the lists. The
                // final chain must be built afterwards around the placement entity.
                recalculateDecorationBonuses(baseEntity);

                // Rebuild lists based on entity.
                buildBonusChain(baseEntity);
                showBonusDisplay(baseEntity.getDecorationBonusPercent());
            }

            Log.i(TAG, "onEntityPlayStateChanged took " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /**
     * Rebuild bonus chain lists based on entity type returned.
     * 
     * @param baseEntity
     *            - entity to handle
     */
    private void buildBonusChain(BaseEntity baseEntity) {
        if (baseEntity != null) {
            resetBonusChain();

            // Rebuild based on entity type.
            if (isBonusRecipient(baseEntity)) {
                // Add recipient and build base on it.
                buildBonusChainForRecipient(baseEntity);
            } else if (isBonusCarrier(baseEntity)) {
                // Add carrier and build based on it.
                buildBonusChainForCarrier(baseEntity);
            } else if (isBonusSource(baseEntity)) {
                // A source non-recipient, add and build based on it.
                buildBonusChainForSource(baseEntity);
            }
        }
    }

    private void buildBonusChainForRecipient(BaseEntity baseEntity) {
        if (!isInBonusRecipientList(baseEntity)) {
            addBonusRecipient(baseEntity);
        }

        ArrayList<BaseEntity> neighbors = findNeighbors(baseEntity, true, true);

        // Carriers, all ranges.
        appendCarriers(neighbors);

        // Sources, append from carriers.
        appendSources(_bonusCarriers);

        // Sources, append from recipient.
        appendSources(_bonusRecipients);
    }

    private void buildBonusChainForCarrier(BaseEntity baseEntity) {
        if (!isInBonusCarrierList(baseEntity)) {
            addBonusCarrier(baseEntity);
        }

        appendBonuses(findNeighbors(baseEntity, true, true));

        // Sources, append from carriers.
        appendSources(_bonusCarriers);

        // Sources, append from recipient.
        appendSources(_bonusRecipients);
    }

    private void buildBonusChainForSource(BaseEntity baseEntity) {
        if (!isInBonusSourceList(baseEntity)) {
            addBonusSource(baseEntity);
        }

        // A source looks at neighbors of any type and at any distance, not only adjacent ones, so
        // it can reach carriers and recipients that are not touching it.
        appendBonuses(findNeighbors(baseEntity, false, false));
    }

    private void resetBonusChain() {
        _bonusRecipients.clear();
        _bonusCarriers.clear();
        _bonusSources.clear();
    }

    /**
     * Remove entity from any bonus chain lists that it may be included in.
     * 
     * @param entity
     *            - entity to remove.
     */
    public void removeEntityFromBonusChain(BaseEntity entity) {
        ThreadChecker.assertOnWorkerThread();
        // Removal leaves cached neighbor lists and stored bonuses unchanged.
        _bonusRecipients.remove(entity);
        _bonusCarriers.remove(entity);
        _bonusSources.remove(entity);
    }

    private void showBonusDisplay(int decorationBonusPercent) {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasEngineLock();
        // Shows bonus highlight and reward/bonus display for bonus recipients. Also shows bonus
        // highlight for bonus
        // source/carrier.
        if (_bonusRecipients.size() != 0) {

            // Show bonus highlight.
            highlightBonusChain();

            BaseEntity entity;

            int extraAmount;
            int bonusAmount;
            int bonusRecipientCount = _bonusRecipients.size();

            Rewards baseRewards;

            for (int i = 0; i < bonusRecipientCount; i++) {
                entity = _bonusRecipients.get(i);

                // Entries are checked again because canInheritBonuses may have changed since the
                // chain was built.
                if (isBonusRecipient(entity)) {

                    baseRewards = _rewardManager.determineBaseEntityRewards(entity);
                    // extraAmount is the gold this placement adds, rounded up. For example, 15
                    // percent of 21 gold is 3.15, which becomes 4.
                    extraAmount = (int) Math.ceil(baseRewards.getTotalGold() * (decorationBonusPercent * 0.01f));
                    // bonusAmount is the total gold including all accumulated decoration bonuses.
                    // It is passed in the bonusPercent parameter.
                    bonusAmount = Math.round(baseRewards.getTotalGold()
                            * (1 + getDecorationBonus(entity.getEntityId()) * 0.01f));

                    ((BonusRecipient) entity).showBonusDisplay(extraAmount, bonusAmount, false);
                }
            }

            // Show placement entity reward/bonus display
            if (!isBonusRecipient(_placementEntity)) {
                _placementEntity.showBonusDisplay(0, _placementEntity.getDecorationBonusPercent(), true);
            }
        }
    }

    private void highlightBonusChain() {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasEngineLock();
        showBonusHighlight(_bonusRecipients);
        showBonusHighlight(_bonusCarriers);
        showBonusHighlight(_bonusSources);
    }

    private void showBonusHighlight(ArrayList<BaseEntity> entities) {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasEngineLock();

        if (entities != null) {
            BaseEntity entity;
            int entityCount = entities.size();

            for (int i = 0; i < entityCount; i++) {
                entity = entities.get(i);
                entity.showBonusHighlight();
            }
        }
    }

    public void clearBonusDisplay() {
        ThreadChecker.assertHasEngineLock();
        clearBonusDisplay(_bonusRecipients);
        clearBonusDisplay(_bonusCarriers);
        clearBonusDisplay(_bonusSources);

        // The placement entity may lie outside every list, so its display and highlight are
        // cleared directly.
        if (_placementEntity != null) {
            _placementEntity.clearBonusDisplay();
            _placementEntity.hideBonusHighlight();
        }
    }

    private void clearBonusDisplay(ArrayList<BaseEntity> entities) {
        ThreadChecker.assertHasEngineLock();

        if (entities != null) {

            int entityCount = entities.size();
            BaseEntity entity;

            for (int i = 0; i < entityCount; i++) {
                entity = entities.get(i);

                // Only recipients that can currently inherit bonuses have their display cleared.
                // Highlights are hidden for any bonus entity.
                if (isBonusRecipient(entity)) {
                    ((BonusRecipient) entity).clearBonusDisplay();
                }

                if (isBonusEntity(entity)) {
                    entity.hideBonusHighlight();
                }
            }
        }
    }

    private boolean isBonusCarrier(BaseEntity entity) {
        return (entity instanceof BonusCarrier);
    }

    private boolean isBonusRecipient(BaseEntity entity) {
        // A recipient that cannot inherit bonuses is treated as a non-recipient everywhere,
        // including when the chain type is chosen.
        return entity instanceof BonusRecipient && ((BonusRecipient) entity).canInheritBonuses();
    }

    private boolean isBonusSource(BaseEntity entity) {
        // A source giving 0 percent or less is ignored entirely.
        return entity instanceof BonusSource && entity.getDecorationBonusPercent() > 0;
    }

    private boolean isBonusEntity(BaseEntity entity) {
        return entity instanceof BonusEntity;
    }

    private boolean isBonusDecoration(BaseEntity entity) {
        return entity instanceof BonusDecoration && entity.getDecorationBonusPercent() > 0;
    }

    private void addBonusCarrier(BaseEntity entity) {
        _bonusCarriers.add(entity);
    }

    private boolean isInBonusCarrierList(BaseEntity entity) {
        return _bonusCarriers.contains(entity);
    }

    private void addBonusRecipient(BaseEntity entity) {
        _bonusRecipients.add(entity);
    }

    private boolean isInBonusRecipientList(BaseEntity entity) {
        return _bonusRecipients.contains(entity);
    }

    private void addBonusSource(BaseEntity entity) {
        _bonusSources.add(entity);
    }

    private boolean isInBonusSourceList(BaseEntity entity) {
        return _bonusSources.contains(entity);
    }

    /**
     * Get the recipient bonus amount from a single source distributed evenly to all recipients.
     */

    private float getRecipientBonus(int decorationBonusPercent) {
        int numRecipients = _bonusRecipients.size();
        // Integer division, so any remainder is dropped: 10 percent over 3 recipients gives 3
        // each, and 10 over 11 recipients gives 0.
        return numRecipients > 0 ? decorationBonusPercent / numRecipients : 0;
    }

    /**
     * Find and append all carriers to recipient.
     * 
     * @param neighbors
     */
    private void appendCarriers(ArrayList<? extends BaseEntity> neighbors) {
        if (neighbors != null) {
            BaseEntity neighbor;
            int neighborCount = neighbors.size();

            for (int i = 0; i < neighborCount; i++) {
                neighbor = neighbors.get(i);

                if (isBonusCarrier(neighbor) && !isInBonusCarrierList(neighbor)) {
                    addBonusCarrier(neighbor);

                    // Recursively append further neighboring carriers.
                    appendCarriers(findNeighbors(neighbor, true, true));
                }
            }
        }
    }

    /**
     * Find and return neighbors, optionally restricted to those that are adjacent and of the same
     * entity type.
     */
    private ArrayList<BaseEntity> findNeighbors(BaseEntity entity, boolean adjacent, boolean sameType) {

        ArrayList<BaseEntity> neighbors = null;

        // Check to see if if we already have a cached list of neighbours for this entity
        if (adjacent && sameType) {
            neighbors = _bonusAdjacentSameTypeNeighbours.get(entity);
        } else if (adjacent == false && sameType == false) {
            neighbors = _bonusNonAdjacentNonSameTypeNeighbours.get(entity);
        }

        // Found something in the cache
        if (neighbors != null) {
            return neighbors;
        }

        neighbors = _obstructionManager.getNeighborsToEntity(entity, buildMatcher(entity, adjacent, sameType));

        // The placement entity may occupy a new grid location, so if this entity is among the
        // placement entity's neighbours, the placement entity is added to this entity's neighbours.

        if (_placementEntity != null && entity != _placementEntity) {
            // The placement entity may sit at a grid location the obstruction manager does not yet
            // report from this entity's side. Its neighbors are therefore queried, and it is added
            // when this entity is among them.
            ArrayList<BaseEntity> placementEntityNeighbors = _obstructionManager.getNeighborsToEntity(_placementEntity, buildMatcher(_placementEntity, adjacent,
                    sameType));

            for (int i = 0; i < placementEntityNeighbors.size(); i++) {
                BaseEntity placementEntityNeighbor = placementEntityNeighbors.get(i);

                if (placementEntityNeighbor == entity) {
                    // Our placement entity is actually a neighbour of this entity
                    // so lets add it to the list of neighbours
                    neighbors.add(_placementEntity);
                    break;
                }
            }
        }

        // Cache this query.
        if (adjacent && sameType) {
            _bonusAdjacentSameTypeNeighbours.put(entity, neighbors);
        } else if (adjacent == false && sameType == false) {
            _bonusNonAdjacentNonSameTypeNeighbours.put(entity, neighbors);
        }

        return neighbors;
    }

    private IMatcher<IObstructionData> buildMatcher(final BaseEntity entity, final boolean adjacent,
            final boolean sameType) {
        return new IMatcher<IObstructionData>() {

            @Override
            public boolean matches(IObstructionData obstructionDataToMatch) {
                boolean canPassMatch = false;
                if (obstructionDataToMatch != entity && isBonusEntity((BaseEntity) obstructionDataToMatch)) {
                    BaseEntity baseEntityToMatch = (BaseEntity) obstructionDataToMatch;
                    // A false adjacent flag or a false sameType flag lifts that condition. The
                    // entity itself and non-bonus entities never match.
                    canPassMatch = ((!adjacent || IntBoundsUtils.adjacent(entity, baseEntityToMatch))
                            && (!sameType || !isBonusEntity(entity) || !isBonusEntity(baseEntityToMatch) ||
                                    entity.isSameType(baseEntityToMatch)));
                }
                return canPassMatch;
            }
        };
    }

    /**
     * Find and append all sources neighboring the given entities.
     * 
     * @param entities
     */
    private void appendSources(ArrayList<BaseEntity> entities) {
        if (entities != null) {
            int entityCount = entities.size();
            BaseEntity entity;
            for (int i = 0; i < entityCount; i++) {
                entity = entities.get(i);

                // Find neighbors of any type, adjacent or not.
                ArrayList<BaseEntity> neighbors = findNeighbors(entity, false, false);
                if (neighbors != null) {
                    BaseEntity neighbor;
                    int neighborCount = neighbors.size();

                    for (int y = 0; y < neighborCount; y++) {
                        neighbor = neighbors.get(y);

                        if (isBonusSource(neighbor) && !isInBonusSourceList(neighbor)) {
                            addBonusSource(neighbor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Add carriers and recipients on list.
     * 
     * @param neighbors
     */
    private void appendBonuses(ArrayList<? extends BaseEntity> neighbors) {
        if (neighbors != null) {
            BaseEntity neighbor;
            int neighborCount = neighbors.size();

            for (int i = 0; i < neighborCount; i++) {
                neighbor = neighbors.get(i);

                if (isBonusCarrier(neighbor) && !isInBonusCarrierList(neighbor)) {

                    addBonusCarrier(neighbor);

                    // Recursively append further neighboring carriers/recipients.
                    appendBonuses(findNeighbors(neighbor, true, true));
                }

                if (isBonusRecipient(neighbor) && !isInBonusRecipientList(neighbor)) {
                    addBonusRecipient(neighbor);
                }
            }
        }
    }

    private void clearNeighborCaches() {
        _bonusAdjacentSameTypeNeighbours.clear();

        _bonusNonAdjacentNonSameTypeNeighbours.clear();
    }

    /**
     * Go through all entities with bonuses and recalculate bonuses to entities.
     * 
     * @param baseEntity
     *            - optional entity considered part of the totals and not yet a part of a map.
     */
    private void recalculateDecorationBonuses(BaseEntity baseEntity) {
        resetDecorationBonuses();

        // Recalculate based on existing entities.
        for (int i = _entities.size() - 1; i >= 0; i--) {
            BaseEntity entity = _entities.valueAt(i);
            processBonusDecoration(entity);
        }

        // The placement entity is counted as well while it is not yet in the master list. The ID
        // lookup keeps it from being counted twice once it has been added.
        if (baseEntity != null && _entities.get(baseEntity.getEntityId()) == null) {
            processBonusDecoration(baseEntity);
        }
    }

    private void processBonusDecoration(BaseEntity entity) {
        // If a decoration. Bonus percent greater than 0.
        if (isBonusDecoration(entity)) {
            // Rebuild chain around this decoration.
            buildBonusChain(entity);

            // Add bonus amount to all recipients in chain.
            float bonusPerRecipient = getRecipientBonus(((BonusDecoration) entity).getDecorationBonusPercent());

            int bonusRecipientCount = _bonusRecipients.size();
            BaseEntity bonusRecipient;
            Rewards baseRewards;
            // new = base + (base * bonus%)
            int roundedBonusGold; // Need to round like it would really happen for the display value
            float bonusToAdd;
            for (int i = 0; i < bonusRecipientCount; i++) {
                bonusRecipient = _bonusRecipients.get(i);

                baseRewards = _rewardManager.determineBaseEntityRewards(bonusRecipient);
                // We first need to compute how much new gold will get (this will be rounded)
                // then we need to compute the percentage total bonus from the base gold to support
                // decorations which give multiple 'sets' of bonuses
                roundedBonusGold = (int) Math.ceil(baseRewards.getTotalGold() * (1 + (bonusPerRecipient / 100)));
                // We need to convert that back to a percentage based on the base gold amount
                bonusToAdd = (((float) roundedBonusGold / (float) baseRewards.getTotalGold()) - 1) * 100;

                // Bonuses accumulate, so a recipient reached by several decorations sums every
                // share it is given.
                addDecorationBonus(bonusRecipient.getEntityId(), bonusToAdd);
            }
        }
    }

    private void recalculateDecorationBonuses(boolean clearCaches) {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();
        // Caches are cleared both before and after. Before, so stale positions are not used;
        // after, so the neighbor lists built during the recalculation are not kept.
        if (clearCaches) {
            clearNeighborCaches();
        }

        recalculateDecorationBonuses(null);

        if (clearCaches) {
            clearNeighborCaches();
        }
    }

    public void recalculateDecorationBonuses() {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();
        // Defaults to not considering a selected entity.
        recalculateDecorationBonuses(true);
    }

    public float getDecorationBonus(int entityId) {
        float decorationBonus = 0;

        Float bonus = _entityBonuses.get(entityId);

        // If bonus is null then no bonus exists, return 0 value.
        if (bonus == null) {
            // A missing ID is recorded with a 0 bonus, so this read also adds an entry.
            addDecorationBonus(entityId, 0);
        } else {
            decorationBonus = bonus;
        }

        return decorationBonus;
    }

    private void addDecorationBonus(int entityId, float bonus) {
        float newBonus = bonus;

        Float currentBonus = _entityBonuses.get(entityId);

        // If bonus is null then no bonus exists yet, otherwise add to the existing bonus.
        if (currentBonus != null) {
            newBonus += currentBonus;
        }

        _entityBonuses.put(entityId, newBonus);
    }

    private void resetDecorationBonuses() {
        for (int i = _entityBonuses.size() - 1; i >= 0; i--) {
            // Entries are set to zero, not removed, so every ID seen before stays in the array.
            _entityBonuses.put(_entityBonuses.keyAt(i), 0f);
        }
    }

}
