/*
 * Adds gifting and a community neighbor list to the shared social manager. Callers register a load
 * listener through updateSocialNeighbors. The community member manager is then asked to refresh,
 * and the transaction callbacks notify and then drop every registered listener. Gifting takes the
 * confirmed neighbors and removes anyone with an unexpired send-gift cooldown. It then queues one
 * GiftTransaction for the remaining zids and starts a fresh cooldown for each of them. The
 * listener list is guarded by this object's monitor, and several entry points assert they run on
 * the worker thread.
 */
package com.meldelix.zooville.social;

import android.content.Context;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.social.VilleFacebookManager;
import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.social.VilleSocialNeighborLoadListener;
import com.meldelix.mobileville.transport.GiftTransaction;
import com.meldelix.mobileville.transport.UserTransaction;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.cooldown.SendGiftCooldown;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZooVilleSocialManager extends VilleSocialManager
{
  private static final boolean DEBUG_LOGGING = false;
  private static final String TAG = ZooVilleSocialManager.class.getSimpleName();

  public static final int MYSTERY_GIFT_ITEM_ID = 2000;

  protected ZooVilleController         _zooController;
  /**
   * Not assigned anywhere in this class.
   */
  protected CommunityRelationshipManager _relationshipManager;
  protected ZooVilleZooCodeManager     _zooCodeManager;
  protected ZooVilleCommunityMemberManager _zooCommunityManager;
  /**
   * Listeners waiting for the next community update; entries are unique and the list is emptied
   * after each notification.
   */
  protected ArrayList<VilleSocialNeighborLoadListener> _communityNeighborLoadListeners;
  /**
   * Set true only when a UserTransaction succeeds, and reset by cleanAndRefreshOfNeighborData; it
   * decides whether a new caller is told about the current community list right away.
   */
  protected boolean                    _hasCompletedASuccessfulUpdate = false;
  /**
   * Set true when a community update starts and false when listeners are notified.
   */
  protected boolean                    _isCommunityNeighborUpdateInProgress;

  public ZooVilleSocialManager(Context context, ZooVilleController zooController, VilleFacebookManager facebookManager)
  {
    super(context, zooController, facebookManager);

    _zooController = zooController;
    _zooCodeManager = new ZooVilleZooCodeManager(zooController);
    _zooCommunityManager = new ZooVilleCommunityMemberManager(zooController);
    _communityNeighborLoadListeners = new ArrayList<VilleSocialNeighborLoadListener>();
    _hasCompletedASuccessfulUpdate = false;
    _isCommunityNeighborUpdateInProgress = false;
  }

  @Override
  public ZooVilleFacebookManager getFacebookManager()
  {
    // The cast assumes the Facebook manager given to the constructor is a ZooVilleFacebookManager;
    // any other type throws ClassCastException here.
    return (ZooVilleFacebookManager)_facebookManager;
  }

  public ZooVilleZooCodeManager getZooCodeManager()
  {
    return _zooCodeManager;
  }
  
  public ZooVilleCommunityMemberManager getZooCommunityManager() {
    return _zooCommunityManager;
  }

  @Override
  public void updateSocialNeighbors(VilleSocialNeighborLoadListener loadListener)
  {
    ThreadChecker.assertOnWorkerThread();

    super.updateSocialNeighbors(loadListener);

    // If we have already completed an update then notify the listener with the
    // current Community list right away, then continue updating it.
    if (_hasCompletedASuccessfulUpdate)
    {
      // Gives the caller the existing community list straight away instead of making it wait for
      // the refresh below; the callback itself is posted to the worker thread.
      updateCommunityListener(loadListener);
    }

    synchronized(this)
    {
      // Registering the same listener twice before a notification still yields only one callback
      // from notifyCommunityNeighborListeners.
      if (!_communityNeighborLoadListeners.contains(loadListener))
      {
        _communityNeighborLoadListeners.add(loadListener);
      }
    }

    _isCommunityNeighborUpdateInProgress = true;
    // Passes this manager along, so the refresh runs with it attached.
    _zooCommunityManager.updateCommunityMembers(this);
  }

  public ArrayList<VilleSocialNeighbor> getCommunityNeighbors()
  {
    // Returns a new list, so callers can add or remove entries without changing the member
    // manager's list.
    return new ArrayList<VilleSocialNeighbor>(_zooCommunityManager.getCommunityNeighbors());
  }
  
  @Override
  public ArrayList<VilleSocialNeighbor> getVisitableNeighbors()
  {
    // Grab out the non-pending neighbors
    ArrayList<VilleSocialNeighbor> allVisitableNeighbors = new ArrayList<VilleSocialNeighbor>(super.getVisitableNeighbors());

    // Add all of our pending (pseudo-) neighbors
    allVisitableNeighbors.addAll(getPendingNeighbors());

    // Add all of our community neighbors
    allVisitableNeighbors.addAll(this.getCommunityNeighbors());

    return allVisitableNeighbors;
  }

  public boolean didNeighborRecentlyVisit(VilleSocialNeighbor neighbor)
  {
    return neighbor.didVisitRecently();
  }

  public boolean sendGiftsToAllFriends(int giftId)
  {
    ArrayList<VilleSocialNeighbor> neighborZids = getGiftableNeighbors();

    if (neighborZids == null || neighborZids.size() == 0)
    {
      return false;
    }
    
    // The mystery gift gets its own count; every gift, including this one, still goes through the
    // cooldown filter and sendGiftTransaction.
    if(giftId == MYSTERY_GIFT_ITEM_ID)
    {
      _controller.count("social", "gift", "send_gift_all", "mystery_gift", null, null, null);
    }

    return sendGiftTransaction(giftId, neighborZids);
  }

  public boolean sendGiftsToFriends(ProtoInventoryItem protoInventoryItem, ArrayList<VilleSocialNeighbor> neighbors)
  {
    if (neighbors == null || neighbors.size() == 0)
    {
      return false;
    }

    ArrayList<VilleSocialNeighbor> giftableNeighbors = getGiftableNeighbors();
    int numGiftable = 0;

    // numGiftable is assigned inside the condition so the empty check and the count come from one
    // size call.
    if (giftableNeighbors == null || (numGiftable = giftableNeighbors.size()) == 0)
    {
      return false;
    }

    // remove any friends from the proposed list of neighbors to be sent a gift that are not in the intersection set of neighbors to be sent gifts AND proposed neighbors list
    for (int i = numGiftable - 1; i >= 0; --i)
    {
      VilleSocialNeighbor giftTargetNeighbor = giftableNeighbors.get(i);

      if (giftTargetNeighbor == null)
      {
        continue;
      }

      boolean validNeighbor = false;

      for (int j = neighbors.size() - 1; j >= 0; --j)
      {
        if (giftTargetNeighbor.getZid() == neighbors.get(j).getZid())
        {
          validNeighbor = true;
          break;
        }
      }

      if (validNeighbor == false)
      {
        giftableNeighbors.remove(i);
        numGiftable--;
      }
    }

    // The count is recorded even when nothing survives the filter; in that case
    // sendGiftTransaction returns false and sends nothing.
    _controller.count("social", "gift", "send_gift", protoInventoryItem._protoName, null, null, null);
    return sendGiftTransaction(protoInventoryItem._objectId, giftableNeighbors);
  }

  public boolean hasGiftableNeighbors()
  {
    ArrayList<VilleSocialNeighbor> neighbors = getGiftableNeighbors();
    return neighbors != null && neighbors.size() > 0;
  }
  
  public ArrayList<VilleSocialNeighbor> getGiftableNeighbors() 
  {
    ArrayList<VilleSocialNeighbor> potentialGiftableNeighbors = new ArrayList<VilleSocialNeighbor>();
    // Starts from a copy of the confirmed neighbors, so the removals below never touch
    // _confirmedNeighbors.
    potentialGiftableNeighbors.addAll(_confirmedNeighbors);

    // Remove all the users that can't be gifted to due too gifted too recently
    ArrayList<BaseCooldown> unexpiredSendGiftCooldowns = this._zooController.getCooldownManager().getUnexpiredSendGiftCooldowns();

    if (unexpiredSendGiftCooldowns != null)
    {
      for (int i = unexpiredSendGiftCooldowns.size() - 1; i >= 0; --i)
      {
        BaseCooldown cooldown = unexpiredSendGiftCooldowns.get(i);

        if (cooldown == null)
        {
          continue;
        }

        // A neighbor is blocked when its default key, built from the SendGiftCooldown class name
        // and its zid, equals the cooldown's key; the break removes at most one neighbor per
        // cooldown.
        for (int j = potentialGiftableNeighbors.size() - 1; j >= 0; --j)
        {
          VilleSocialNeighbor neighbor = potentialGiftableNeighbors.get(j);

          if (neighbor == null)
          {
            continue;
          }

          String neighborCooldownKey = BaseCooldown.getDefaultKey(SendGiftCooldown.class.getSimpleName(), Long.toString(neighbor.getZid()));

          // remove neighbors that have unexpired cooldowns from the list of neighbors to be gifted
          if (neighborCooldownKey.equals(cooldown.getKey()))
          {
            potentialGiftableNeighbors.remove(j);
            break;
          }
        }
      }
    }
    
    return potentialGiftableNeighbors;
  }

  @Override
  public void succeededWithResult(JSONObject jsonResponse, ZMTransaction transaction)
  {
    if (transaction instanceof UserTransaction)
    {
      // Community members are replaced from the "recommendedCommunityMembers" field of a user
      // response before the base class handles the same response.
      _zooCommunityManager.setCommunityMembers(this.parseNeighborData(jsonResponse, "recommendedCommunityMembers"));
      
      _hasCompletedASuccessfulUpdate = true;
      notifyCommunityNeighborListeners(true);
    }

    super.succeededWithResult(jsonResponse, transaction);
  }

  @Override
  public void failedWithResult(JSONObject jsonResponse, ZMTransaction transaction)
  {
    super.failedWithResult(jsonResponse, transaction);
    
    // Failure still notifies and empties the listener list, so a waiting caller is not left
    // without a callback.
    notifyCommunityNeighborListeners(false);
  }

  @Override
  public void maxRetriesReached(ZMTransaction transaction)
  {
    super.maxRetriesReached(transaction);
    
    notifyCommunityNeighborListeners(false);
  }

  protected void notifyCommunityNeighborListeners(boolean clearListeners)
  {
    synchronized(this)
    {
      // Notify all the listeners registered for community neighbor updates.
      for (int i = _communityNeighborLoadListeners.size() - 1; i >= 0; --i)
      {
        updateCommunityListener(_communityNeighborLoadListeners.get(i));
      }

      // Both branches empty the list and reset the in-progress flag, so a listener must register
      // again to hear about the next update.
      if (clearListeners)
      {
        _communityNeighborLoadListeners.clear();
        _isCommunityNeighborUpdateInProgress = false; 
      }
      else
      {
        _communityNeighborLoadListeners.clear();
        _isCommunityNeighborUpdateInProgress = false;
      }
    }
  }
  
  private void updateCommunityListener(final VilleSocialNeighborLoadListener loadListener)
  {
    // Null listeners are skipped, so updateSocialNeighbors(null) only triggers the refresh.
    if (loadListener != null)
    {
      _controller.runOnWorkerThread(new Runnable()
      {
        @Override
        public void run()
        {
          loadListener.onCommunityNeighborsLoaded();
        }
      });
    }    
  }

  @Override
  public void cleanAndRefreshOfNeighborData()
  {
    ThreadChecker.assertOnWorkerThread();

    // since we will be updating the neighbors
    // and trying to pick up the community manager again
    // for their list always false here
    _hasCompletedASuccessfulUpdate = false;

    // clear out our community manager persisted list
    _zooCommunityManager.setCommunityMembers(new ArrayList<VilleSocialNeighbor>());

    super.cleanAndRefreshOfNeighborData();
  }

  private boolean sendGiftTransaction(int objectId, ArrayList<VilleSocialNeighbor> neighbors)
  {
    boolean success = false;

    if (neighbors != null && neighbors.size() != 0)
    {
      int numNeighbors = neighbors.size();
      // zids[i] matches neighbors.get(i), so the transaction and the cooldowns cover exactly the
      // same neighbors.
      long zids[] = new long[numNeighbors];
      VilleSocialNeighbor neighbor = null;
      for (int i = numNeighbors-1; i >= 0; --i)
      {
        neighbor = neighbors.get(i);
        zids[i] = neighbor.getZid();
      }

      GiftTransaction trans = new GiftTransaction(null, this);
      // The cooldown class name given to the transaction is the same one getGiftableNeighbors uses
      // to build keys.
      trans.sendGift(objectId, zids, SendGiftCooldown.class.getSimpleName());

      _zooController.getTransactionManager().addTransaction(trans, false);
      success = true;

      // Cooldowns start as soon as the gift is queued, not when the server answers, so these
      // neighbors drop out of getGiftableNeighbors immediately.
      _zooController.getCooldownManager().startNewSendGiftCooldowns(zids);
    }

    return success;
  }
}
