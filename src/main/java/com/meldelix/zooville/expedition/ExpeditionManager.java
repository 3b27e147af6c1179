/*
 * Coordinates an expedition from purchase to payout: sendExpedition pays the cost or consumes a
 * free-spin ticket and asks the server for an expedition, rollRewards and
 * inflateFlatTireWithCurrency request per-camp results, and applyExpeditionAwards or
 * giveUpOnFlatTireAtCampNumber grant the rewards and confirm them to the server. Every result
 * lands in the shared _tempExpeditionResult, which sendExpedition replaces and
 * handleSendExpeditionResponse empties, so a send must come before any roll, inflate, lookup or
 * award. Server replies are parsed on the callback thread, then handed to the main thread, where
 * the registered ExpeditionRewardsListener is told what happened. The getSlotMachineObjects*
 * methods turn the stored reward data into display objects for the slot-machine tumblers.
 */
package com.meldelix.zooville.expedition;

import android.util.Log;

import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.proto.ProtoAnimalSchema;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.mobileville.transport.ExpeditionTransaction;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpeditionManager {

    /**
     * Number of tumblers in one camp; it sizes CampData._slotData and bounds the loops that read
     * the slot objects, keyed "0", "1" and "2" in the server reply, and that award them.
     */
    private static final int						SLOTS_PER_CAMP				= 3;

    // keys of the map returned by getAnimalsForHabitat
    public static final String ANIMAL_STATE_AVAILABLE = "available";
    /**
     * Under this key are the database's zoo animal entities whose residence is the habitat,
     * whether or not the player owns them.
     */
    public static final String ANIMAL_STATE_POSSIBLE = "possible";
    /**
     * Under this key are the protos of the animals currently living in the placed habitat entity.
     */
    public static final String ANIMAL_STATE_SEARCH = "search";

    // keys of the server json
    private static final String FLAT_TIRE                           = "flatTire";
    /**
     * A positive value selects the per-camp reply format in parseExpeditionData; zero or absence
     * selects the flat format that fills ExpeditionData._slotData and _ftData.
     */
    private static final String VERSION                             = "version";
    private static final String CAMP_NUM                            = "campNum";
    private static final String RESOURCE_REWARDS                    = "resourceRewards";
    private static final String ANIMALS_FOUND                       = "animalsFound";
    private static final String ADDITIONAL_ITEMS                    = "additionalItems";
    private static final String EXPEDITION_ID                       = "expeditionId";
    private static final String ROLLS_REMAINING                     = "rollsRemaining";
    private static final String XP                                  = "xp";
    private static final String GOLD                                = "gold";
    private static final String LOVE                                = "love";
    private static final String CASH                                = "cash";
    /**
     * The ft-prefixed keys hold the flat-tire reward parts; the extract helpers pick them instead
     * of the plain keys when isFlatTireData is true.
     */
    private static final String FT_RESOURCE_REWARDS                = "ftResourceRewards";
    private static final String FT_ANIMALS_FOUND                   = "ftAnimalsFound";
    private static final String FT_ADDITIONAL_ITEMS                = "ftAdditionalItems";

    // constants for the class
    private static final String TAG                                 = ExpeditionManager.class.getSimpleName();

    /**
     * Must be set before sendExpedition, inflateFlatTireWithCurrency or
     * refundExpeditionFromTimeout, all of which read its costs.
     */
    public ProtoExpedition _expedition;
    /**
     * A ticket with a positive _objectId is consumed in place of payment; null or an _objectId of
     * 0 means the expedition cost is paid in currency.
     */
    public ProtoInventoryItem _freeSpinTicket;
    public ProtoEntity _habitatEntity;
    public EntitySubAnimalType _animalType;
    /**
     * Sent with the purchase request as its enum value; null is sent as
     * EntityRarityType.UNSPECIFIED.
     */
    public EntityRarityType _rarityType;
    public int _numCamps;
    public int _numCampsVisited;
    public boolean _walkedHome;

    public boolean _isWaitingForResults;
    /**
     * Set true when sendExpedition starts, before any server reply, and false again when rewards
     * are accepted in either award task.
     */
    public boolean _hasSentExpedition;
    public boolean _isFinished;
    public boolean _isStoppedByFlatTire;

    public List<ExpeditionSlotMachineObject> _currentRewardList;
    public int _currentSlotMachineRewardIndexWithFlatTire;

    ZooVilleController _controller;
    ExpeditionRewardsListener _rewardsListener;
    /**
     * Replaced by a fresh ExpeditionData on every sendExpedition and null until the first one;
     * parsing, reward lookups and award tasks all read it.
     */
    ExpeditionData _tempExpeditionResult;

    /**
     * Set true once a reroll request is queued and cleared in expeditionRewardDataRecieved.
     */
    boolean _isWaitingForExpeditionReward;
    /**
     * The camp and tumbler of the last inflate request, kept so flatTireReplacementDataReceived,
     * which runs later on the main thread, knows which tumbler to rebuild.
     */
    int _campWithFlatTire;
    int _tumblerWithFlatTire;
    /**
     * Running totals of currency spent on inflating flat tires; sendExpedition zeroes them, each
     * inflate adds to them and a timeout refund returns them.
     */
    private int _coinsSpentOnFlatTire;
    private int _cashSpentOnFlatTires;
    private int _loveSpentOnFlatTires;
    int _version;

    /**
     * No listener is set here, so until setRewardsCallbackListener is called the server results
     * are still stored but nobody is notified; every callback checks for null.
     */
    public ExpeditionManager(ZooVilleController controller) {
        _controller = controller;
        _isWaitingForExpeditionReward = false;
    }

    public void setRewardsCallbackListener(ExpeditionRewardsListener rewardsListener) {
        _rewardsListener = rewardsListener;
    }

    public void removeRewardsCallbackListener() {
        _rewardsListener = null;
    }

    /**
     * Gets the animals that can be used for expedition from the inventory and the habitat
     *
     * @param habitatProtoId
     * @param controller
     *******************************************************************************/
    public static Map<String, List<ProtoEntity>> getAnimalsForHabitat(int habitatProtoId, ZooVilleController controller) {
        // The "available" list comes from the database lookup for every proto entity id held in
        // the warehouse, so it does not depend on habitatProtoId.
        ProtoDatabase protoDB = controller.getProtoDatabase();
        List<ProtoEntity> inventoryAnimals;
        List<ProtoEntity> searchAnimals = new ArrayList<ProtoEntity>();

        ArrayList<String> allItems = controller.getWarehouseManager().getAllProtoEntityIds();
        inventoryAnimals = protoDB.getProtoEntitiesByResidenceProtoEntityIds(allItems);

        // The id is used to look up a placed entity; if it is not a ZooHabitatEntity the "search"
        // list stays empty.
        BaseEntity tempEntity = controller.getEntity(habitatProtoId);
        if (tempEntity != null && (tempEntity instanceof ZooHabitatEntity)) {
            ZooHabitatEntity habitat = (ZooHabitatEntity) tempEntity;
            for (ZooResidentEntity animal : habitat.getResidentEntities()) {
                if (animal instanceof ZooAnimalEntity) {
                    ProtoEntity protoAnimal = animal.getProtoEntity();
                    // Only residents whose proto names this same habitat as their residence are
                    // listed.
                    if (protoAnimal._residenceProtoEntityId == habitatProtoId) {
                        searchAnimals.add(animal.getProtoEntity());
                    }
                }
            }
        }
        // Capacity 3 matches the three state keys put below.
        Map<String, List<ProtoEntity>> animalMap = new HashMap<String, List<ProtoEntity>>(3);
        animalMap.put(ANIMAL_STATE_AVAILABLE, inventoryAnimals);
        animalMap.put(ANIMAL_STATE_SEARCH, searchAnimals);
        animalMap.put(ANIMAL_STATE_POSSIBLE, controller.getProtoDatabase().getProtoEntitiesByTypeAndResidenceProtoEntityId(EntityType.ZOO_ANIMAL,
                habitatProtoId));

        return animalMap;
    }



    /**
     * Returns null, not an empty map, when there is no proto database or it holds no habitats;
     * otherwise each habitat proto maps to the three-list result of getAnimalsForHabitat for its
     * _objectId.
     */
    public static Map<ProtoEntity, Map<String, List<ProtoEntity>>> getAnimalsForHabitats(ZooVilleController controller) {
        Map<ProtoEntity, Map<String, List<ProtoEntity>>> animalMap = null;

        ProtoDatabase protoDB = controller.getProtoDatabase();
        if (protoDB != null) {
            List<ProtoEntity> protoHabitats = protoDB.getAllHabitats();
            if (protoHabitats != null && protoHabitats.size() != 0) {
                animalMap = new HashMap<ProtoEntity, Map<String, List<ProtoEntity>>>();

                for (ProtoEntity protoEntity : protoHabitats) {
                    animalMap.put(protoEntity, getAnimalsForHabitat(protoEntity._objectId, controller));
                }

            }
        }

        return animalMap;
    }

    public static List<ProtoExpedition> getExpeditionsForHabitatType(int habitatTypeProtoEntityId, ZooVilleController controller) {

        // Filtering and order of the result are left entirely to the database query, which
        // receives the habitat type id and "cheapnessTuner".
        return controller.getProtoDatabase().getProtoExpeditionsByHabitatType(habitatTypeProtoEntityId, "cheapnessTuner");
    }

    public static List<ProtoExpedition> getExpeditionsForAnimalSubtype(EntitySubAnimalType animalSubtype, ZooVilleController controller) {
        // The list from the database is sorted itself, ascending by _cheapnessTuner, so the
        // filtered result keeps that cheapest-first order.
        ArrayList<ProtoExpedition> expeditions = controller.getProtoDatabase().getProtoExpeditions();

        int count = expeditions == null ? 0 : expeditions.size();
        if (count > 1) {
            Collections.sort(expeditions, new ProtoExpeditionCheapnessComparator());
        }

        List<ProtoExpedition> animalExpeditions = new ArrayList<ProtoExpedition>(count);

        for (int i = 0; i < count; i++) {
            ProtoExpedition expedition = expeditions.get(i);
            // An expedition is kept only when its _animalType resolves to a database entity with
            // the requested sub animal type; unresolved types are dropped.
            ProtoEntity animal = controller.getProtoDatabase().getProtoEntityById(expedition._animalType);
            if (animal != null && animal.getSubAnimalType() == animalSubtype) {
                animalExpeditions.add(expedition);
            }
        }

        return animalExpeditions;
    }


    /**
     * Must run on a worker thread. Known resource keys are summed into one Rewards and added in a
     * single call; other keys, such as the ",record" arrays, are ignored, and a key whose value is
     * not an int is logged and skipped while the rest still count.
     */
    private void applyAward(ItemData data) {
        ThreadChecker.assertOnWorkerThread();

        JSONObject resourceRewards = data._resourceRewards;
        List<Animals> animalsFound = data._animalsFound;
        int[] additionalItems = data._additionalItems;

        if (resourceRewards != null) {
            Iterator<String> iterator = resourceRewards.keys();
            Rewards ret = new Rewards();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if (XP.equals(key)) {
                        ret.addXp(resourceRewards.getInt(key));
                    } else if (GOLD.equals(key)) {
                        ret.addGold(resourceRewards.getInt(key));
                    } else if (LOVE.equals(key)) {
                        ret.addLove(resourceRewards.getInt(key));
                    } else if (CASH.equals(key)) {
                        ret.addCash(resourceRewards.getInt(key));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "ResourceRewards apply award json exception ", e);
                    continue;
                }
            }

            // Resources are added only when the resource object exists; animals and items below
            // are handled independently of it.
            _controller.addRewards(ret);
        }
        if (animalsFound != null) {
            for (Animals animal : animalsFound) {

                // Each counted animal is added to the warehouse separately with the raw genetics
                // string, so a count of 3 makes three addItem calls.
                int count = animal.numOfAnimals;
                for (int j = 0; j < count; j++) {
                    _controller.getWarehouseManager().addItem(animal.animalProtoEntityId, animal.geneticsInfo);
                }
            }
        }


        if (additionalItems != null) {
            // Each id adds one inventory item, so an id listed twice grants two.
            for (int itemId : additionalItems) {
                _controller.getInventoryManager().addInventoryItemToInventory(_controller.getProtoDatabase().getProtoInventoryItemById(itemId), 1);
            }
        }

    }

    /**
     * On a worker thread, awards every non-null tumbler of camps 1 through currentCampSelected
     * inclusive, then confirms with acceptExpeditionResults; for currentCampSelected 2 that is up
     * to six slot rewards. Missing camps are skipped, and camp flat-tire rewards are not granted
     * here.
     */
    public void applyExpeditionAwards(final int currentCampSelected) {
        ZAsyncTask<Void, Void, Void> applyAwardsTask = new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ExpeditionData expeditionData = _tempExpeditionResult;

                // go from camp one and award the items won from each camp.

                for (int currentCamp = 1; currentCamp <= currentCampSelected; currentCamp++) {
                    // Camps are keyed by their 1-based number as stored by parseExpeditionData.
                    CampData campData = expeditionData.campDataMap.get(currentCamp);
                    if (campData != null) {
                        for (int i = 0; i < SLOTS_PER_CAMP; i++) {
                            if (campData._slotData[i] != null) {
                                applyAward(campData._slotData[i]);
                            }
                        }

                    }
                }
                _hasSentExpedition = false;
                ExpeditionTransaction trans = new ExpeditionTransaction(null);

                trans.acceptExpeditionResults(currentCampSelected);
                _controller.getTransactionManager().addTransaction(trans, true);

                return null;
            }
        };
        _controller.executeOnWorkerThread(applyAwardsTask);
    }

    /**
     * On a worker thread, grants only the flat-tire reward of one camp, if it was parsed, and
     * confirms it to the server with acceptExpeditionFTReward.
     */
    private void applyExpeditionFTReward(final int campNum) {
        ZAsyncTask<Void, Void, Void> applyAwardsTask = new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ExpeditionData expeditionData = _tempExpeditionResult;

                CampData campData = expeditionData.campDataMap.get(campNum);

                if (campData != null && campData._ftData != null) {
                    applyAward(campData._ftData);
                }

                _hasSentExpedition = false;
                ExpeditionTransaction trans = new ExpeditionTransaction(null);

                trans.acceptExpeditionFTReward(campNum);
                _controller.getTransactionManager().addTransaction(trans, true);

                return null;
            }
        };
        _controller.executeOnWorkerThread(applyAwardsTask);
    }

    /**
     * Picks a camp uniformly from 1 to campNumber inclusive; for campNumber 3, nextInt returns 0
     * to 2 and the +1 gives 1 to 3. campNumber must be positive, since Random.nextInt throws for
     * bounds of zero or less.
     */
    public ExpeditionSlotMachineObject giveUpOnFlatTireAtCampNumber(int campNumber) {
        Random r = new Random();
        int randomCampToAcceptRewardFor = r.nextInt(campNumber) + 1;


        // The grant runs asynchronously, while the display object below is built at once from the
        // same camp's flat-tire data; only its first object is returned, or null when that camp
        // has none.
        applyExpeditionFTReward(randomCampToAcceptRewardFor);
        List<ExpeditionSlotMachineObject> rewards = getGiveUpFlatTireRewardByCampNum(randomCampToAcceptRewardFor);
        return (rewards != null && rewards.size() > 0) ? rewards.get(0) : null;
    }


    public void refundExpeditionFromTimeout() {
        ZAsyncTask<Void, Void, Void> refundTask = new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Refunds the base cost, when no ticket paid for it, in the currency the
                // expedition was priced in, then everything spent on flat tires, then the ticket
                // if one was used.
                if (_freeSpinTicket == null || _freeSpinTicket._objectId == 0) {
                    // Only the cost in the currency reported by getResourceType is returned; any
                    // other resource type refunds no base cost.
                    switch (_expedition.getResourceType()) {
                    case GOLD: {
                        _controller.addGold(_expedition._goldCost);
                        break;
                    }
                    case CASH:
                        _controller.addCash(_expedition._cashCost);
                        break;
                    case HEART:
                        _controller.addLove(_expedition._loveCost);
                        break;
                    default:
                        break;
                    }
                }
                // Inflate totals are returned in full even when zero; they cover every inflate
                // since the last sendExpedition.
                _controller.addGold(_coinsSpentOnFlatTire);
                _controller.addCash(_cashSpentOnFlatTires);
                _controller.addLove(_loveSpentOnFlatTires);

                if (_freeSpinTicket != null) {
                    _controller.getInventoryManager().addInventoryItemToInventory(_freeSpinTicket, 1);
                }
                ExpeditionTransaction trans = new ExpeditionTransaction(null);
                trans.refundFromTimeout();
                _controller.getTransactionManager().addTransaction(trans, false);
                return null;

            }
        };
        _controller.executeOnWorkerThread(refundTask);
    }

    /**
     * Send Expedition
     *******************************************************************************/
    public void sendExpedition() {

        ZAsyncTask<Void, Void, Void> sendExpeditionTask = new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _cashSpentOnFlatTires = 0;
                _coinsSpentOnFlatTire = 0;
                _loveSpentOnFlatTires = 0;
                _hasSentExpedition = true;
                // A ticket with id 0 is treated as no ticket, so it is neither removed here nor
                // prevents payment below.
                if (_freeSpinTicket != null && _freeSpinTicket._objectId > 0) {
                    _controller.getInventoryManager().removeItemFromInventory(_freeSpinTicket._objectId, 1);
                }

                if ((_freeSpinTicket == null || _freeSpinTicket._objectId == 0) && _expedition != null) {
                    // Every positive cost is charged, so an expedition priced in two currencies
                    // takes both.
                    if (_expedition._goldCost > 0) {
                        _controller.processPayment(_expedition._goldCost, CurrencyType.CURRENCY_TYPE_GOLD);
                    }

                    if (_expedition._cashCost > 0) {
                        _controller.processPayment(_expedition._cashCost, CurrencyType.CURRENCY_TYPE_CASH);
                    }

                    if (_expedition._loveCost > 0) {
                        _controller.processPayment(_expedition._loveCost, CurrencyType.CURRENCY_TYPE_LOVE);
                    }
                }

                // A new result with version 0 and an empty camp map, so nothing from a previous
                // expedition can be read until the server answers.
                _tempExpeditionResult = new ExpeditionData();
                _tempExpeditionResult._version = 0;

                ExpeditionTransaction sendExpeditionTranscation = new ExpeditionTransaction(new ZMTransactionListener() {

                    @Override
                    public void succeededWithResult(final JSONObject result, ZMTransaction transaction) {
                        // Transport callbacks are forwarded to the main thread, where the handlers
                        // assert they run.
                        _controller.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSendExpeditionResponse(result);
                            }
                        });
                    }

                    @Override
                    public void maxRetriesReached(ZMTransaction transaction) {
                        _controller.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSendExpeditionFailed(null);
                            }
                        });
                    }

                    @Override
                    public void failedWithResult(final JSONObject result, ZMTransaction transaction) {
                        _controller.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSendExpeditionFailed(result);
                            }
                        });
                    }
                });

                sendExpeditionTranscation.setRequiresResponse(true);

                // The ticket id is sent even when it is 0, while the rarity falls back to
                // UNSPECIFIED when none was chosen.
                sendExpeditionTranscation.buyExpeditionWithFreeSpin(_expedition._objectId,
                        (_freeSpinTicket != null ? _freeSpinTicket._objectId : 0),
                        (_rarityType == null ? EntityRarityType.UNSPECIFIED.getValue() : _rarityType.getValue()));

                _controller.getTransactionManager().addTransaction(sendExpeditionTranscation, true);

                return null;
            }
        };
        _controller.executeOnWorkerThread(sendExpeditionTask);
    }

    /**
     * Requests a reroll of the rewards for the given camp.
     *
     * @param currentCampSelected
     */
    public void rollRewards(int currentCampSelected) {

        ExpeditionTransaction rerollTranscation = new ExpeditionTransaction(new ZMTransactionListener() {

            @Override
            public void succeededWithResult(final JSONObject result, ZMTransaction transaction) {
                // A reply that fails to parse goes down the same failure path as a transport
                // failure.
                if (parseExpeditionData(result)) {
                    _controller.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            expeditionRewardDataRecieved();
                        }
                    });
                } else {
                    _controller.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            rollRewardsFailed();
                        }
                    });
                }
            }

            @Override
            public void maxRetriesReached(ZMTransaction transaction) {
                _controller.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rollRewardsFailed();
                    }
                });
            }

            @Override
            public void failedWithResult(final JSONObject result, ZMTransaction transaction) {
                _controller.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rollRewardsFailed();
                    }
                });
            }
        });

        rerollTranscation.setRequiresResponse(true);
        rerollTranscation.reRollExpedition(currentCampSelected);
        _controller.getTransactionManager().addTransaction(rerollTranscation, true);

        // Marked as waiting only after the request has been queued.
        _isWaitingForExpeditionReward = true;
    }

    /**
     * The inflate cost is added to the refund totals before the request is sent; two gold inflates
     * with _inflateGoldCost 5 leave _coinsSpentOnFlatTire at 10. Other resource types add nothing
     * but still send the request.
     */
    public void inflateFlatTireWithCurrency(ResourceType currencyType, int campNum, int tumblerNum) {
        switch (currencyType) {
        case GOLD:
            _coinsSpentOnFlatTire += _expedition._inflateGoldCost;
            break;
        case CASH:
            _cashSpentOnFlatTires += _expedition._inflateCashCost;
            break;
        case HEART:
            _loveSpentOnFlatTires += _expedition._inflateLoveCost;
            break;
        default:
            break;
        }
        // Stored for flatTireReplacementDataReceived, because the request itself carries only the
        // camp number.
        _campWithFlatTire = campNum;
        _tumblerWithFlatTire = tumblerNum;
        ExpeditionTransaction rerollTranscation = new ExpeditionTransaction(new ZMTransactionListener() {

            @Override
            public void succeededWithResult(final JSONObject result, ZMTransaction transaction) {
                if (parseExpeditionData(result)) {
                    _controller.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            flatTireReplacementDataReceived();
                        }
                    });
                } else {
                    _controller.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            flatTireReplacementFailed();
                        }
                    });
                }
            }

            @Override
            public void maxRetriesReached(ZMTransaction transaction) {
                _controller.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        flatTireReplacementFailed();
                    }
                });
            }

            @Override
            public void failedWithResult(final JSONObject result, ZMTransaction transaction) {
                _controller.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        flatTireReplacementFailed();
                    }
                });
            }
        });

        rerollTranscation.setRequiresResponse(true);
        // A successful reply is parsed into a new CampData that replaces the one stored for that
        // camp.
        rerollTranscation.inflateFlatTire(currencyType, campNum);
        _controller.getTransactionManager().addTransaction(rerollTranscation, true);
    }

    /**
     * Runs on the main thread after a reroll reply was parsed into the stored results.
     */
    public void expeditionRewardDataRecieved() {
        ThreadChecker.assertOnMainThread();
        _isWaitingForExpeditionReward = false;
        if (_rewardsListener != null) {
            _rewardsListener.populateRewardsCallbackSelector();
        }
    }

    /**
     * Rebuilds the objects for the remembered camp and tumbler from the freshly parsed data and
     * passes only the first one to the listener; nothing is sent when the slot has no objects.
     */
    public void flatTireReplacementDataReceived() {
        ThreadChecker.assertOnMainThread();

        List<ExpeditionSlotMachineObject> newRewards = getSlotMachineObjectsByCampNum(_campWithFlatTire, _tumblerWithFlatTire);

        if (newRewards != null && newRewards.size() > 0) {
            ExpeditionSlotMachineObject rewardObject = newRewards.get(0);

            if (_rewardsListener != null) {
                _rewardsListener.setRewardForFlatTireInflate(rewardObject);
            }
        }
    }

    /**
     * Returns the display objects for a camp's flat-tire reward, without a flat-tire marker, or
     * null when there is no result, camp or reward.
     */
    private List<ExpeditionSlotMachineObject> getGiveUpFlatTireRewardByCampNum(int campNum) {
        ExpeditionData data = _tempExpeditionResult;
        if (data != null) {
            CampData campData = data.campDataMap.get(campNum);
            if (campData != null) {
                ItemData ftData = campData._ftData;

                if (ftData != null) {
                    return getOneSetOfSlotMachineObjects(ftData, false);
                }
            }
        }

        return null;
    }

    /**
     * Helper method to create the list of rewards for a given tumbler
     * 
     * @param data
     * @param isFlatTireItem
     *******************************************************************************/
    private List<ExpeditionSlotMachineObject> getOneSetOfSlotMachineObjects(ItemData data, boolean isFlatTireItem) {
        JSONObject resourceRewards = data._resourceRewards;
        List<Animals> animalsFound = data._animalsFound;
        int[] additionalItems = data._additionalItems;

        List<ExpeditionSlotMachineObject> objects = new ArrayList<ExpeditionSlotMachineObject>();
        if (resourceRewards != null) {
            Iterator<String> iterator = resourceRewards.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values that are not ints, such as the "gold,record" arrays, read as -1 and are
                // skipped here; they are used only through the key+",record" lookup. A genuine
                // value of -1 is skipped too.
                int value = resourceRewards.optInt(key, -1);
                if (value != -1) {
                    ExpeditionSlotMachineObject slotItem = getResourceSlotMachineObject(key, value);
                    objects.add(slotItem);

                    // also add one entry per value recorded for this resource
                    JSONArray rewardList = resourceRewards.optJSONArray(key + ",record");
                    // For {"gold":50,"gold,record":[10,20]} this yields a 50 gold object followed
                    // by two more built from 10 and 20.
                    if (rewardList != null && rewardList.length() > 0) {
                        objects.addAll(getSlotMachineObjectsFromRecord(slotItem, rewardList));
                    }
                }
            }
        }

        if (animalsFound != null) {

            for (Animals animal : animalsFound) {
                ProtoDatabase pdb = _controller.getProtoDatabase();

                // One object per counted animal, so a count of 2 yields two tumbler entries for
                // the same entity.
                for (int i = 0; i < animal.numOfAnimals; i++) {
                    ExpeditionSlotMachineObject slotItem = new ExpeditionSlotMachineObject(pdb.getProtoEntityById(animal.animalProtoEntityId).getProtoName(), pdb
                            .getProtoEntityById(animal.animalProtoEntityId)._objectId);
                    ProtoEntity protoEntity = pdb.getProtoEntityById(animal.animalProtoEntityId);
                    Genetics genetics;
                    // "RANDOM" makes the schema generate new genetics on every call, so repeated
                    // calls give different genetics, and animal.genetics holds only the last one
                    // generated.
                    if ("RANDOM".equals(animal.geneticsInfo)) {
                        ProtoAnimalSchema schema = _controller.getProtoDatabase().getProtoAnimalSchemaById(protoEntity._animalSchemaId);
                        genetics = schema.generateRandomGeneticsWithProtoEntity(protoEntity);
                    } else {
                       genetics = new Genetics(animal.geneticsInfo, protoEntity._rarity);
                    }
                    if (genetics != null) {
                        animal.genetics = genetics;
                        slotItem._animalGenetics = genetics;
                    }

                    slotItem._itemTypeForObject = pdb.getProtoEntityById(animal.animalProtoEntityId);
                    objects.add(slotItem);
                }
            }
        }

        if (additionalItems != null) {
            ProtoDatabase pdb = _controller.getProtoDatabase();
            for (int itemId : additionalItems) {
                ProtoInventoryItem pii = pdb.getProtoInventoryItemById(itemId);
                ExpeditionSlotMachineObject slotItem = new ExpeditionSlotMachineObject(pii._protoName, pii._objectId);
                StringBuilder _iconNameBuffer = new StringBuilder();

                // Cuts the store image name at the first ".png" to get the icon name, so
                // "icon_item.png" gives "icon_item"; a name without it is used whole.
                int extensionIndex = pii._storeImageUrl.indexOf(".png");
                if (extensionIndex >= 0) {
                    _iconNameBuffer.append(pii._storeImageUrl.substring(0, extensionIndex));
                } else {
                    _iconNameBuffer.append(pii._storeImageUrl);
                }

                slotItem._imageName = _iconNameBuffer.toString();
                // set the protoEntityId so that the item knows what it is.
                slotItem._itemTypeForObject = pdb.getProtoEntityById(itemId);
                objects.add(slotItem);
            }
        }

        if (isFlatTireItem) {

            // The marker object has id -1, a localized label and _isFlatTire set, which sets it
            // apart from reward objects.
            ExpeditionSlotMachineObject flatTireObject = new ExpeditionSlotMachineObject(_controller.getLocalizationManager()
                    .translate("Main", "ExpeditionSlotMachineObjectFlatTire"), -1);
            flatTireObject._imageName = "icon_exped_flattire";
            flatTireObject._isFlatTire = true;
            objects.add(flatTireObject);
        }

        return objects;
    }

    /**
     * Builds the object with id 1 and the key as its provisional name. XP, gold and love get an
     * image and a localized name such as the count-formatted text for 50 coins; cash gets only an
     * image, and an unknown key gets neither, so its name stays the key.
     */
    private ExpeditionSlotMachineObject getResourceSlotMachineObject(String key, int value) {
        ExpeditionSlotMachineObject obj = new ExpeditionSlotMachineObject(key, 1);
        ZMLocalizationObjectToken token = null;

        if (XP.equals(key)) {
            obj._imageName = "expedition_expedition_slot_xp";
            // The XP token is translated with a count of 1, while coins and potions use the actual
            // value for their plural form.
            token = _controller.getLocalizationManager().translateToken("Main", "XP", 1);
        } else if (GOLD.equals(key)) {
            obj._imageName = "expedition_expedition_slot_gold";
            token = _controller.getLocalizationManager().translateToken("Main", "Coin", value);
        } else if (LOVE.equals(key)) {
            obj._imageName = "expedition_expedition_slot_heart";
            token = _controller.getLocalizationManager().translateToken("Main", "LovePotion", value);

        } else if (CASH.equals(key)) {
            obj._imageName = "expedition_expedition_slot_cash";
        }

        if (token != null) {
            obj._itemName = _controller.getLocalizationManager().translate("Main", "ExpeditionRewardResourceCount", "numResources", value, "resource", token);
        }
        return obj;
    }

    /**
     * tumblerNum must be 0 to SLOTS_PER_CAMP - 1 or the array access throws; returns null when no
     * result, camp or slot exists, and appends the flat-tire marker when the slot is flagged.
     */
    public List<ExpeditionSlotMachineObject> getSlotMachineObjectsByCampNum(int campNum, int tumblerNum) {
        ExpeditionData data = _tempExpeditionResult;
        if (data != null) {
            CampData campData = data.campDataMap.get(campNum);
            if (campData != null) {
                SlotData slotData = campData._slotData[tumblerNum];
                if (slotData != null) {
                    return getOneSetOfSlotMachineObjects(slotData, slotData._flatTire);
                }
            }
        }

        return null;
    }

    /**
     * Returns null for a null or empty array; each int entry becomes a resource object built with
     * the example's _itemName as its key, and entries that are not ints are logged and skipped.
     */
    public List<ExpeditionSlotMachineObject> getSlotMachineObjectsFromRecord(ExpeditionSlotMachineObject example, JSONArray rewardList) {
        List<ExpeditionSlotMachineObject> ret = null;
        if (rewardList != null && rewardList.length() > 0) {
            ret = new ArrayList<ExpeditionSlotMachineObject>();

            for (int i = 0; i < rewardList.length(); i++) {
                try {
                    ExpeditionSlotMachineObject newItem = getResourceSlotMachineObject(example._itemName, rewardList.getInt(i));
                    ret.add(newItem);

                } catch (JSONException e) {
                    Log.e(TAG, " error creating slot machineobject from the array");
                }
            }
        }

        return ret;
    }

    /**
     * Reads the flat-format _slotData, so _tempExpeditionResult and its _slotData must both be
     * non-null.
     */
    public List<ExpeditionSlotMachineObject> getSlotMachineObjects() {

        return getOneSetOfSlotMachineObjects(_tempExpeditionResult._slotData, _tempExpeditionResult._slotData._flatTire);
    }

    protected List<ExpeditionSlotMachineObject> getSlotMachineObjectsFromRecord(ExpeditionSlotMachineObject example, List<String> rewardList) {
        List<ExpeditionSlotMachineObject> ret = new ArrayList<ExpeditionSlotMachineObject>();
        for (String str : rewardList) {
            
        }
        return ret;
    }

    /**
     * Must run on a worker thread. Returns false for an empty reply, a camp reply without campNum,
     * or a flat reply when the flat slot and flat-tire objects are missing; otherwise stores what
     * it parsed and returns true.
     */
    private boolean parseExpeditionData(JSONObject response) {
        ThreadChecker.assertOnWorkerThread();
        boolean parseSuccessful = true;

        if (response != null && response.length() != 0) {
            Log.d(TAG, "expedition response: " + response);

            ExpeditionData data = _tempExpeditionResult;
            int version = response.optInt(VERSION, 0);
            data._version = version;

            // Per-camp format: up to three slot objects under "0", "1" and "2" plus an optional
            // "ftReward" object, built into a new CampData.
            if (version > 0) {

                // now parse out the camp data.
                int campNo = 0;
                try {
                    campNo = response.getInt(CAMP_NUM);
                } catch (JSONException e) {
                    Log.e(TAG, " Response should have had valid camp number! ", e);
                    parseSuccessful = false;
                    return parseSuccessful;
                }
                CampData campData = new CampData();
                campData._slotData = new SlotData[SLOTS_PER_CAMP];
                for (int i = 0; i < SLOTS_PER_CAMP; i++) {
                    JSONObject obj = response.optJSONObject(Integer.toString(i));

                    // A missing or empty slot object leaves that tumbler null, which the award and
                    // lookup methods skip.
                    if (obj != null && obj.length() > 0) {
                        SlotData slotData = new SlotData();
                        // TODO: refactor to make this more DRY. There is no reason this
                        // logic should be duplicated twice in this function.
                        slotData._resourceRewards = (obj.optJSONObject(RESOURCE_REWARDS) != null) ? obj.optJSONObject(RESOURCE_REWARDS) : null;
                        slotData._animalsFound = extractAnimalsFound(obj, false);
                        slotData._additionalItems = extractAdditionalItems(obj, false);
                        // Absent ids and roll counts become -1; the flat-tire flag is true for any
                        // nonzero int and false when absent.
                        slotData._expeditionId = obj.optInt(EXPEDITION_ID, -1);
                        slotData._rollsRemaining = obj.optInt(ROLLS_REMAINING, -1);
                        slotData._flatTire = obj.optInt(FLAT_TIRE) != 0;
                        campData._slotData[i] = slotData;
                    }
                }

                JSONObject ftReward = response.optJSONObject("ftReward");
                if (ftReward != null && ftReward.length() > 0) {
                    // The flat-tire reward reads the ft-prefixed keys inside "ftReward" and keeps
                    // no roll count or flat-tire flag.
                    campData._ftData = new ItemData();

                    campData._ftData._resourceRewards = (ftReward.optJSONObject(FT_RESOURCE_REWARDS) != null) ? ftReward.optJSONObject(FT_RESOURCE_REWARDS) : null;
                    campData._ftData._animalsFound = extractAnimalsFound(ftReward, true);
                    campData._ftData._additionalItems = extractAdditionalItems(ftReward, true);
                    campData._ftData._expeditionId = ftReward.optInt(EXPEDITION_ID, -1);
                }

                // A camp number of 0 or less is parsed but not stored, yet the method still
                // reports success.
                if (campNo > 0) {
                    data.campDataMap.put(campNo, campData);
                }

            } else {
                // Flat format: the fields are written into the existing _slotData and _ftData
                // objects, which must already be present.
                boolean hasInitialData = data._slotData != null && data._ftData != null;
                if (!hasInitialData) {
                    Log.e(TAG, "Bad expedition result from server.");
                    parseSuccessful = false;
                    return parseSuccessful;
                }
                data._slotData._resourceRewards = (response.optJSONObject(RESOURCE_REWARDS) != null) ? response.optJSONObject(RESOURCE_REWARDS) : null;
                data._slotData._animalsFound = extractAnimalsFound(response, false);
                data._slotData._additionalItems = extractAdditionalItems(response, false);
                data._slotData._expeditionId = response.optInt(EXPEDITION_ID, -1);
                data._slotData._rollsRemaining = response.optInt(ROLLS_REMAINING, -1);
                data._slotData._flatTire = response.optInt(FLAT_TIRE) != 0;

                data._ftData._resourceRewards = (response.optJSONObject(FT_RESOURCE_REWARDS) != null) ? response.optJSONObject(FT_RESOURCE_REWARDS) : null;
                data._ftData._animalsFound = extractAnimalsFound(response, true);
                data._ftData._additionalItems = extractAdditionalItems(response, true);

            }
        } else { // END if response != null
            Log.e(TAG, " Empty json for expedition data - might need debugging on the server");
            parseSuccessful = false;
        }

        return parseSuccessful;
    }

    /**
     * Reads {"<protoId>": {"<geneticsInfo>": count, ...}, ...} into one Animals entry per genetics
     * key; {"12":{"RANDOM":2,"g1":1}} gives (12,"RANDOM",2) and (12,"g1",1). Returns null when the
     * key is absent or empty. Animal ids must be decimal strings, since Integer.parseInt throws
     * otherwise.
     */
    private List<Animals> extractAnimalsFound(JSONObject objectHavingAnimalsData, boolean isFlatTireData) {
        List<Animals> retList = null;
        JSONObject rewardObject = null;

        if (isFlatTireData) {
            if (objectHavingAnimalsData.has(FT_ANIMALS_FOUND)) {
                rewardObject = objectHavingAnimalsData.optJSONObject(FT_ANIMALS_FOUND);
            }
        } else if (objectHavingAnimalsData.has(ANIMALS_FOUND)) {
            rewardObject = objectHavingAnimalsData.optJSONObject(ANIMALS_FOUND);
        }

        if (rewardObject != null && rewardObject.length() > 0) {

            retList = new ArrayList<Animals>();
            Iterator<String> keyIterator = rewardObject.keys();
            while (keyIterator.hasNext()) {
                Animals animal = new Animals();
                String animalId = keyIterator.next();
                try {
                    JSONObject animalInformation = rewardObject.getJSONObject(animalId);

                    Iterator<String> genetics = animalInformation.keys();
                    // each key is the genetics info, its value the number of animals
                    while (genetics.hasNext()) {
                        String key = genetics.next();
                        // An entry is added only once the next genetics key arrives; the last one
                        // is added after the loop.
                        if (animal.geneticsInfo != null) {
                            animal.animalProtoEntityId = Integer.parseInt(animalId);
                            retList.add(animal);
                            animal = new Animals();
                        }
                        animal.geneticsInfo = key;
                        animal.numOfAnimals = animalInformation.getInt(key);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, " Exception while extracting animal info: ", e);
                }

                // Always adds the pending entry, so an animal with an empty genetics object still
                // yields one entry with a null genetics string and a count of 0.
                animal.animalProtoEntityId = Integer.parseInt(animalId);
                retList.add(animal);
            }

        }
        return retList;
    }

    /**
     * Returns null when the array is absent or empty; an entry that is not an int is logged and
     * leaves 0 at its index, so [101,"x",103] gives [101,0,103].
     */
    private int[] extractAdditionalItems(JSONObject objectHavingAdditionalItems, boolean isFlatTireData) {
        int[] ret = null;
        JSONArray itemRewards;
        if (isFlatTireData) {
            itemRewards = objectHavingAdditionalItems.optJSONArray(FT_ADDITIONAL_ITEMS);
        } else {
            itemRewards = objectHavingAdditionalItems.optJSONArray(ADDITIONAL_ITEMS);
        }

        if (itemRewards != null && itemRewards.length() > 0) {
            int rewardCount = itemRewards.length();

            ret = new int[rewardCount];
            for (int itemCount = 0; itemCount < rewardCount; itemCount++) {
                try {
                    ret[itemCount] = itemRewards.getInt(itemCount);
                } catch (Exception e) {
                    Log.e(TAG, " Error getting addtionalItems from server response", e);
                }
            }

        }
        return ret;
    }

    /**
     * Runs on the main thread: records the version, empties the camp results so only camps parsed
     * later can be awarded, and notifies the listener. An empty reply is only logged, so the
     * listener hears neither success nor failure.
     */
    public void handleSendExpeditionResponse(JSONObject response) {
        if (response != null && response.length() != 0) {
            Log.d(TAG, "response object: " + response);
            ExpeditionData data = _tempExpeditionResult;
            int version = response.optInt(VERSION, 0);
            data._version = version;

            // The map is created if missing, otherwise cleared, so the same map object is kept.
            if (data.campDataMap == null) {
                data.campDataMap = new HashMap<Integer, CampData>();
            } else {
                data.campDataMap.clear();
            }
            ThreadChecker.assertOnMainThread();
            if (_rewardsListener != null)
                _rewardsListener.sendExpeditionCompleted();

        } else {
            Log.e(TAG, " Empty json for expedition data - might need debugging on the server");
        }
    }

    public void handleSendExpeditionFailed(JSONObject response) {
        ThreadChecker.assertOnMainThread();
        if (_rewardsListener != null) {
            _rewardsListener.sendExpeditionFailed();
        }
    }

    public void rollRewardsFailed() {
        ThreadChecker.assertOnMainThread();
        if (_rewardsListener != null) {
            _rewardsListener.rollRewardsFailed();
        }
    }

    public void flatTireReplacementFailed() {
        ThreadChecker.assertOnMainThread();
        if (_rewardsListener != null) {
            _rewardsListener.flatTireReplacementFailed();
        }
    }

    /**
     * Holds one expedition's server results: camps keyed by 1-based camp number for the per-camp
     * format, and the flat _slotData and _ftData for the version-0 format.
     */
    public static class ExpeditionData {
        HashMap<Integer, CampData> campDataMap;

        SlotData _slotData;
        ItemData _ftData;
        int _version;

        public ExpeditionData() {
            campDataMap = new HashMap<Integer, ExpeditionManager.CampData>();
        }
    }

    /**
     * One camp's tumblers, with null entries for tumblers the server omitted, and the reward
     * granted when the player gives up on a flat tire here.
     */
    public static class CampData {
        SlotData[] _slotData;

        ItemData _ftData;

        public CampData() {

        }
    }

    /**
     * A tumbler's reward plus whether it shows a flat tire and how many rolls remain, -1 when
     * unknown.
     */
    public static class SlotData extends ItemData {
        boolean _flatTire;
        int _rollsRemaining;
    }

    /**
     * Any of the three reward parts may be null when the server omitted it; every consumer checks
     * each part separately.
     */
    public static class ItemData {

        JSONObject _resourceRewards = null;

        List<Animals> _animalsFound = null;

        int[] _additionalItems = null;
        int _expeditionId;

        public ItemData() {
        }
    }

    /**
     * geneticsInfo is the raw server string used when awarding; genetics is filled only when
     * display objects are built.
     */
    public static class Animals {
        int animalProtoEntityId;
        int numOfAnimals;
        Genetics genetics;
        String geneticsInfo;
    }

    /**
     * Orders protos by ascending required level.
     */
    public static class ProtoEntityRequiredLevelComparator implements Comparator<ProtoEntity> {

        @Override
        public int compare(ProtoEntity object1, ProtoEntity object2) {
            return Double.compare(object1.getRequiredLevel(), object2.getRequiredLevel());
        }
    }

    /**
     * Orders protos by the ordinal of their rarity enum, so the declaration order of the enum
     * decides the ranking.
     */
    public static class ProtoEntityRarityTypeComparator implements Comparator<ProtoEntity> {

        @Override
        public int compare(ProtoEntity object1, ProtoEntity object2) {
            return Double.compare(object1.getRarity().ordinal(), object2.getRarity().ordinal());
        }
    }

    /**
     * Orders expeditions by ascending _cheapnessTuner; getExpeditionsForAnimalSubtype uses it to
     * list the cheapest first.
     */
    public static class ProtoExpeditionCheapnessComparator implements Comparator<ProtoExpedition> {

        @Override
        public int compare(ProtoExpedition object1, ProtoExpedition object2) {
            return Double.compare(object1._cheapnessTuner, object2._cheapnessTuner);
        }

    }
}
