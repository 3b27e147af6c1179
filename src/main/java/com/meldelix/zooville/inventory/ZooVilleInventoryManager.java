/*
 * Keeps a list of stork slots on top of the base inventory manager, one per stork item from the
 * proto database. Each slot's state comes from its linked nest's stage and its delivery and wither
 * timestamps, measured against a server-adjusted clock. Parsing kingdom data rebuilds the slots,
 * lets processInventoryItem mark bought storks as empty, then links nests from "slotEntityIds",
 * which may be an object or an array. Purchased slots form a leading run of the list, and the
 * first unavailable slot is the next one to buy. The class also parses fruit drop counts and
 * records fruit pickups, queuing market and kingdom transactions with the controller's transaction
 * manager.
 */
package com.meldelix.zooville.inventory;

import android.util.Log;
import android.util.SparseIntArray;

import com.meldelix.mobile.ui.UiHelpers;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.inventory.VilleInventoryManager;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.transport.KingdomsTransaction;
import com.meldelix.mobileville.transport.MarketTransaction;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZooVilleInventoryManager extends VilleInventoryManager
{
    private static final String TAG = ZooVilleInventoryManager.class.getSimpleName();
    private static final boolean DEBUG_LOGGING = false;

    /**
     * One slot per stork in the order the proto database returns them. initStorkSlots replaces the
     * whole list, so a list reference taken before a reparse keeps the old slots.
     */
    private ArrayList<StorkSlot> _storkSlots;

    public static enum StorkSlotState {
        UNAVAILABLE,        // Stork has not been purchased.
        EMPTY,              // Stork was purchased, no nest is assigned.
        DELIVERY_EN_ROUTE,  // Delivery is in progress.
        DELIVERY_READY,     // Delivery time has been reached.
        WITHERED,           // Assigned nest has withered.
    }


    /**
     * Inner (non-static) class, so it can read the outer manager's clock and _villeController.
     */
    public class StorkSlot {

        public CurrencyType     _currency;
        public int              _cost;
        public int              _earlyDeliveryCashCost;
        public StorkSlotState   _state;
        public ProtoInventoryItem   _stork;
        protected ZooNestEntity  _zooNest;

        public StorkSlot(ProtoInventoryItem stork) {
            this(stork, StorkSlotState.UNAVAILABLE, null);
        }

        public StorkSlot(ProtoInventoryItem stork, StorkSlotState state, ZooNestEntity zooNest) {
            _stork = stork;
            // Cash is used when the stork has a positive cash cost, otherwise gold; _cost is
            // always the resource cost, whichever currency is chosen.
            _currency = _stork.getCashCost() > 0
                        ? CurrencyType.CURRENCY_TYPE_CASH
                        : CurrencyType.CURRENCY_TYPE_GOLD;
            _cost = _stork.getResourceCost();

            _state = state;
            setZooNest(zooNest);
        }

        public void setZooNest(ZooNestEntity zooNest) {
            _zooNest = zooNest;
            // Recomputed on every nest change, so clearing the nest with null drops the early
            // delivery cost back to 0.
            _earlyDeliveryCashCost = getUpdatedEarlyDeliveryCost();
        }

        public ZooNestEntity getZooNest() {
            return _zooNest;
        }

        /**
         * Refreshes the state first, then returns the next deadline in server seconds: delivery
         * time while en route, wither time once ready, and -1 for every other state or when no
         * nest is linked.
         */
        public long getExpiry() {
            long expiryTime = -1;

            if (_zooNest != null) {
                updateStorkState();

                if (_state == StorkSlotState.DELIVERY_EN_ROUTE) {
                    expiryTime = _zooNest.getDeliveredAt();
                } else if (_state == StorkSlotState.DELIVERY_READY) {
                    expiryTime = _zooNest.getWitheredAt();
                }
            }

            return expiryTime;
        }

        public StorkSlotState getState() {
            return _state;
        }

        public int getCost() {
            return _cost;
        }

        /**
         * UNAVAILABLE never changes here; only a purchase or processInventoryItem moves a slot out
         * of it. The withered check comes before the time check, so a withered nest reports
         * WITHERED even before its delivery time. With deliveredAt 1000, a time of 999 gives
         * DELIVERY_EN_ROUTE and 1000 gives DELIVERY_READY.
         */
        public void updateStorkState() {
            if (_state == StorkSlotState.UNAVAILABLE) {
                // Nothing to do.
                return;
            } else if (_zooNest == null) {
                _state = StorkSlotState.EMPTY;
            } else {
                long currentTime = ZooVilleInventoryManager.this.getServerAdjustedTime();
                if (_zooNest.getStage() == EntityStage.WITHERED) {
                    _state = StorkSlotState.WITHERED;
                } else if (currentTime < _zooNest.getDeliveredAt()) {
                    _state = StorkSlotState.DELIVERY_EN_ROUTE;
                } else {
                    _state = StorkSlotState.DELIVERY_READY;
                }
            }
        }

        public int getSecondsLeftToDelivery() {
            updateStorkState();

            int secondsLeft = 0;
            if ((_state == StorkSlotState.DELIVERY_EN_ROUTE) &&
                (_zooNest != null)) {
                    // The difference is clamped at zero before the cast to int, so a deadline
                    // already passed reads as 0 seconds.
                    secondsLeft = (int) Math.max(_zooNest.getDeliveredAt() - ZooVilleInventoryManager.this.getServerAdjustedTime(), 0);
            }

            return secondsLeft;
        }

        /**
         * Returns null unless time is left, which happens only while en route. Every placeholder
         * is passed whichever key is chosen, and minutes and seconds are zero-padded to two
         * digits.
         */
        public String getDeliveryText() {
            int secondsLeftToDelivery = getSecondsLeftToDelivery();
            String secondsString = null;
            if (secondsLeftToDelivery > 0) {
                String localizationKey = "BreedingSlotTimeRemainingTextMinutesSeconds";
                // The hours variant is used only when UiHelpers.getHours reports more than one
                // hour, so exactly one hour still uses the minutes-seconds text.
                if (UiHelpers.getHours(secondsLeftToDelivery) > 1) {
                    localizationKey = "BreedingSlotTimeRemainingTextHoursMinutesSeconds";
                }

               secondsString = ((ZooVilleController)(_villeController))
                       .getLocalizationManager()
                       .translate("Main",
                               localizationKey,
                               "days",
                               String.format(Locale.US, "%d", UiHelpers.getDays(secondsLeftToDelivery)),
                               "hours",
                               String.format(Locale.US, "%d", UiHelpers.getDisplayHours(secondsLeftToDelivery)),
                               "minutes",
                               String.format(Locale.US, "%02d", UiHelpers.getDisplayMinutes(secondsLeftToDelivery)),
                               "bighours",
                               String.format(Locale.US, "%d", UiHelpers.getHours(secondsLeftToDelivery)),
                               "bigminutes",
                               String.format(Locale.US, "%02d", UiHelpers.getMinutes(secondsLeftToDelivery)),
                               "seconds",
                               String.format(Locale.US, "%02d", UiHelpers.getDisplaySeconds(secondsLeftToDelivery)));
            }
            return secondsString;
        }

        private void resetDeliveryAndWitheredTimes() {
            if (_zooNest != null) {
                // witheredAt is built from the deliveredAt just set, so the order of these two
                // lines matters. With time 1000, deliveryTime 600 and witherTime 300, delivery
                // becomes 1600 and withering 1900.
                _zooNest.setDeliveredAt(ZooVilleInventoryManager.this.getServerAdjustedTime() + _zooNest.deliveryTime());
                _zooNest.setWitheredAt(_zooNest.getDeliveredAt() + _zooNest.witherTime());
            }
        }

        /**
         * Reads the delivery cash cost from the proto entity that getProtoEntityOfChild returns
         * for an adult resident of the nest's residence. The cost stays 0 when the nest, the
         * residence, the controller, the proto database, the resident or the proto entity is
         * missing.
         */
        private int getUpdatedEarlyDeliveryCost() {
            int earlyDeliveryCashCost = 0;
            if (_zooNest != null) {
                ZooHabitatEntity residence = _zooNest.getResidence();
                if ((residence != null) &&
                    (_villeController != null) &&
                    (_villeController.getProtoDatabase() != null)) {

                    ZooResidentEntity residentEntity = residence.getAnAdultResident();
                    if (residentEntity != null) {
                        ProtoEntity fromProtoEntity = _villeController.getProtoDatabase().getProtoEntityOfChild(residentEntity.getProtoEntity());
                        if (fromProtoEntity != null) {
                            earlyDeliveryCashCost = fromProtoEntity.getDeliveryCashCost();
                        }
                    }
                }
            }
            return earlyDeliveryCashCost;
        }
    }

    public ZooVilleInventoryManager(ZooVilleController controller) {
        // The base constructor must run first, because initStorkSlots reads the proto database
        // through the controller it stores.
        super(controller);
        initStorkSlots();
    }

    public ZooVilleController getZooVilleController() {
        return (ZooVilleController) _villeController;
    }

    @Override
    public void parseInventoryFromKingdomData(JSONObject kingdomData) {
        // Slots are rebuilt before the base parse so that nothing from earlier kingdom data
        // carries over, and nest links below apply to the fresh list.
        initStorkSlots();
        super.parseInventoryFromKingdomData(kingdomData);

        // The slot data may be stored as an object keyed by slot index.
        JSONObject slotEntityIds = kingdomData.optJSONObject("slotEntityIds");
        if (slotEntityIds != null) {
            parseStorkSlotData(slotEntityIds);
            // Returning here means the array form is read only when "slotEntityIds" is not an
            // object.
            return;
        }

        // Otherwise the slot data may be an array indexed by slot.
        JSONArray slotEntityArray = kingdomData.optJSONArray("slotEntityIds");
        if (slotEntityArray != null) {
            parseStorkSlotData(slotEntityArray);
        }
    }

    public ArrayList<StorkSlot> getStorkSlotStatus() {
        // Refreshes every slot against the current time, then returns the live list itself, so
        // callers see later changes to the slots.
        for (int i = _storkSlots.size() - 1; i >= 0; i--) {
            _storkSlots.get(i).updateStorkState();
        }
        return _storkSlots;
    }

    /**
     * Counts slots up to the first UNAVAILABLE one, so this count is also the index of the next
     * slot to buy. EMPTY, EN_ROUTE, UNAVAILABLE, EMPTY gives 2, and the last slot is not counted.
     */
    public int getNumberOfAvailableSlots() {
        int numDisplayedStorkSlots = 0;

        for (int i = 0; i < _storkSlots.size(); i++) {
            if (_storkSlots.get(i)._state == StorkSlotState.UNAVAILABLE) {
                break;
            } else {
                numDisplayedStorkSlots++;
            }
        }

        return numDisplayedStorkSlots;
    }

    public boolean canAffordNextStorkSlot() {
        boolean canAfford = false;

        int nextSlotIndex = getNumberOfAvailableSlots();
        // When every slot is already purchased, the index is past the end and the result stays
        // false.
        if(nextSlotIndex < _storkSlots.size()) {
            canAfford = canAffordStorkSlot(_storkSlots.get(nextSlotIndex));
        }

        return canAfford;
    }

    private boolean canAffordStorkSlot(StorkSlot storkSlot) {
        // Each clause checks only its own currency, so a slot is affordable when the controller
        // can cover _cost once in the slot's currency.
        return((storkSlot._currency != CurrencyType.CURRENCY_TYPE_CASH || getZooVilleController().canAffordWithCash(storkSlot._cost, 1)) &&
               (storkSlot._currency != CurrencyType.CURRENCY_TYPE_GOLD || getZooVilleController().canAffordWithGold(storkSlot._cost, 1)));
    }

    public CurrencyType getCurrencyTypeForNextStorkSlot() {
        int nextSlotIndex = getNumberOfAvailableSlots();

        // When no slot is left to buy, this falls back to cash, and the cost method below falls
        // back to 0.
        return nextSlotIndex >= _storkSlots.size() ? CurrencyType.CURRENCY_TYPE_CASH : _storkSlots.get(nextSlotIndex)._currency;
    }

    public int getCurrencyCostForNextStorkSlot() {
        int nextSlotIndex = getNumberOfAvailableSlots();

        return nextSlotIndex >= _storkSlots.size() ? 0 : _storkSlots.get(nextSlotIndex)._cost;
    }

    public boolean purchaseNextStorkSlot() {
        boolean storkSlotPurchased = false;

        // A purchase needs at least one slot already available and one still to buy. The count is
        // recomputed on each call, and the slot bought is the first unavailable one.
        if (getNumberOfAvailableSlots() != 0 && getNumberOfAvailableSlots() < _storkSlots.size()) {
            StorkSlot storkSlot = _storkSlots.get(getNumberOfAvailableSlots());
            ProtoInventoryItem stork = storkSlot._stork;
            if (canAffordStorkSlot(storkSlot)) {
                // The price is taken from local data before the market transaction is queued, and
                // the slot becomes EMPTY at once without waiting for the transaction.
                getZooVilleController().getVilleData().processPurchase(storkSlot._cost, storkSlot._currency == CurrencyType.CURRENCY_TYPE_CASH);

                // Buy the stork through the market.
                MarketTransaction transaction = new MarketTransaction(null, this);
                transaction.buyConsumable(stork._objectId, true);
                getZooVilleController().getTransactionManager().addTransaction(transaction, false);

                storkSlot._state = StorkSlotState.EMPTY;
                storkSlot.setZooNest(null);

                storkSlotPurchased = true;
            }
        }

        return storkSlotPurchased;
    }

    // Sets the stork for the slot specified as being in the process of delivering the egg to the nest.
    public void startNewDelivery(int slotIndex, ZooNestEntity zooNest) {
        // slotIndex must be inside the list; unlike clearStorkSlot(int) there is no range check
        // here. The early delivery cost is recomputed from the new nest.
        StorkSlot storkSlot = _storkSlots.get(slotIndex);
        storkSlot._state = StorkSlotState.DELIVERY_EN_ROUTE;

        storkSlot.setZooNest(zooNest);
    }

    // Marks the slot as empty.
    public void clearStorkSlot(int slotIndex) {
        // Indexes outside the list are ignored without error.
        if (slotIndex >= 0 && slotIndex < _storkSlots.size()) {
            StorkSlot storkSlot = _storkSlots.get(slotIndex);
            clearStorkSlot(storkSlot);
        }
    }
    // Marks the slot as empty.
    public void clearStorkSlot(StorkSlot storkSlot) {
        storkSlot._state = StorkSlotState.EMPTY;
        storkSlot.setZooNest(null);
    }

    // Marks the first slot holding the given nest, if any, as empty.
    // WARNING: If multiple nests are building at the same time, this WILL GIVE UNEXPECTED RESULTS!!
    public void clearStorkSlot(ZooNestEntity nestEntity) {

        int numSlots = _storkSlots.size();
        for (int i = 0; i < numSlots; i++) {
            ZooNestEntity zooNest = _storkSlots.get(i).getZooNest();
            // This clears the slot that holds the given nest and stops after the first match.
            if ((zooNest != null) && (zooNest.equals(nestEntity))) {
                clearStorkSlot(_storkSlots.get(i));
                break;
            }
        }
    }

    // Returns the first withered slot found, else NULL.
    public StorkSlot getAnyWitheredSlot() {
        // Reads each slot's stored state without refreshing it, so the result reflects the last
        // call to updateStorkState, for example through getStorkSlotStatus.
        int numSlots = _storkSlots.size();
        for (int i = 0; i < numSlots; i++) {
            StorkSlot storkSlot = _storkSlots.get(i);
            if (storkSlot._state == StorkSlotState.WITHERED) {
                return storkSlot;
            }
        }
        return null;
    }

    /**
     * Parse stork slot data given as an object mapping slot index to nest
     * entity id.
     */
    private void parseStorkSlotData(JSONObject storkSlotData) {
        if (storkSlotData != null) {
            Iterator<String> slotIterator = storkSlotData.keys();
            while (slotIterator.hasNext()) {
                String slotIndex = slotIterator.next();
                // A missing or non-integer value becomes -1. That id is still looked up, and
                // initStorkSlot skips it unless the lookup returns a nest.
                int entityId = storkSlotData.optInt(slotIndex, -1);
                // Integer.valueOf throws NumberFormatException for a non-numeric key, and nothing
                // here catches it.
                initStorkSlot(entityId, Integer.valueOf(slotIndex));
            }
        }
    }

    /**
     * Parse stork slot data given as an array of nest entity ids indexed by
     * slot.
     */
    private void parseStorkSlotData(JSONArray storkSlotData) {
        if (storkSlotData != null) {
            for(int i=0;i<storkSlotData.length();i++){
                int entityId = storkSlotData.optInt(i, -1);
                initStorkSlot(entityId, i);
            }
        }
    }

    /**
     * Links a parsed nest to its slot in both directions and refreshes the slot's state.
     * Out-of-range indexes and entities that are not nests leave the slot unchanged.
     */
    private void initStorkSlot(int entityId, int slotIndex) {
        // Ignore slot indexes outside the known slots.
        if (slotIndex >= 0 && slotIndex < _storkSlots.size()) {
            BaseEntity entity = getZooVilleController().getEntity(entityId);
            if (entity != null && entity instanceof ZooNestEntity) {
                ZooNestEntity nestEntity = (ZooNestEntity) entity;
                StorkSlot storkSlot = _storkSlots.get(slotIndex);
                if(storkSlot != null) {
                    storkSlot.setZooNest(nestEntity);
                    storkSlot.updateStorkState();
                    // Also ensure the bidirectionality of this link, so that any state changes
                    // can be propagated to the slot too.
                    nestEntity.setStorkSlot(slotIndex);
                }
            }
        }
    }

    @Override
    protected void processInventoryItem(ProtoInventoryItem protoItem, int quantity){

        // Stork items never reach the base inventory, and quantity is ignored. The loop does not
        // stop at the first match, so every unavailable slot with this stork's id becomes EMPTY.
        if(protoItem.isStork()) {
            // Special case - a stork item activates its matching unavailable slot.
            for (int i = 0; i < _storkSlots.size(); i++ ) {
                StorkSlot storkSlot = _storkSlots.get(i);
                if (protoItem._objectId == storkSlot._stork._objectId &&
                    storkSlot._state == StorkSlotState.UNAVAILABLE) {
                    storkSlot._state = StorkSlotState.EMPTY;
                }
            }
        } else {
            super.processInventoryItem(protoItem, quantity);
        }

    }

    protected long getServerAdjustedTime() {
        // Whole seconds since the epoch, plus the "server_time_offset" user setting, which
        // defaults to 0. For example, 12,345,678 ms with an offset of 30 gives 12,345 + 30 =
        // 12,375.
        long time = System.currentTimeMillis() / 1000 + getZooVilleController().getUserSettings().getInt("server_time_offset", 0);
        return time;
    }

    private void initStorkSlots() {
        List<ProtoInventoryItem> storks = getZooVilleController().getProtoDatabase().getAllStorks();
        // With no storks, the list is empty, so no slots count as available and nothing can be
        // bought.
        if(storks == null) {
            _storkSlots = new ArrayList<>();

        } else {
            _storkSlots = new ArrayList<>(storks.size());
            for (int i = 0; i < storks.size(); i++) {
                ProtoInventoryItem stork = storks.get(i);
                // Each slot starts UNAVAILABLE with no nest until a stork item or a purchase
                // activates it.
                _storkSlots.add(new StorkSlot(stork));
            }
        }
    }

    /**
     * Helper method responsible for parsing fruit drop data, mapping fruit id
     * to the number of fruit.
     * 
     * @return parsed fruit drop data as a SparseIntArray, or null if there is none
     */
    public SparseIntArray parseFruitDropData(JSONObject json) {
        SparseIntArray fruitDropData;

        // Null or empty input gives null rather than an empty array, so callers must check for
        // null.
        if(json == null || json.length() == 0) {
            fruitDropData = null;

        } else {

            fruitDropData = new SparseIntArray();

            Iterator<String> keyIterator = json.keys();
            while(keyIterator.hasNext()) {
                String key = keyIterator.next();
                try {
                    int fruitId = Integer.parseInt(key);
                    // optInt returns 0 for a missing or non-numeric value, and the check below
                    // drops those entries along with any explicit zero counts.
                    int numberOfFruit = json.optInt(key, 0);

                    if(numberOfFruit != 0) {
                        fruitDropData.put(fruitId, numberOfFruit);
                    }

                }
                catch(NumberFormatException numberFormatException) {
                    // A bad key is logged and skipped, and the remaining keys are still parsed.
                    Log.e(TAG, "Not a valid fruit id: " + key, numberFormatException);
                }
            }
        }

        return fruitDropData;
    }

    public void processFruitCollection(int fruitItemId) {
        ProtoInventoryItem protoInventoryItem =
                getZooVilleController().getProtoDatabase().getProtoInventoryItemById(fruitItemId);

        // The fruit is added to the local inventory before the pickup transaction is queued, one
        // item per collection.
        addInventoryItemToInventory(protoInventoryItem, 1);

        KingdomsTransaction transaction = new KingdomsTransaction(null, this);
        transaction.pickupFruit(fruitItemId);
        getZooVilleController().getTransactionManager().addTransaction(transaction, false);
    }
}
