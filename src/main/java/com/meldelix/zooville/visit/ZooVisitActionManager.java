package com.meldelix.zooville.visit;

import android.util.SparseArray;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobile.transport.ZAuthenticationMethod;
import com.meldelix.mobile.transport.ZMTransactionManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.proto.ProtoVisitorAction;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.zooville.cooldown.ZooVilleCooldownManager;
import com.meldelix.zooville.social.CommunityRelationshipManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.util.adt.array.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class ZooVisitActionManager - Responsible for managing and keeping track of a visitor's actions on a neighbor.
 */
public class ZooVisitActionManager
{   
    //////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////
 
    // Debug tag, for easy searching in Android Log
    private static final String TAG                                     = ZooVisitActionManager.class.getSimpleName();

    //////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////
    
    private ProtoDatabase _protoDatabase                                = null;
    private ZMTransactionManager _transactionManager                    = null;
    private BaseConfig _baseConfig                                      = null;
    private ZooVilleCooldownManager _cooldownManager                    = null;
    private long _sendNeighborRequestZid;
    
    /**
     * Visits this user made to neighbors, keyed by the neighbor's zid.
     */
    private HashMap<Long, Visit> _visits                                = new HashMap<Long, Visit>();
    /**
     * Visits neighbors made to this user, keyed by the visitor's zid.
     */
    private HashMap<Long, Visit> _visitorVisits                         = new HashMap<Long, Visit>();
    private SparseArray<BaseEntity> _entities;
    private CommunityRelationshipManager _communityRelationshipManager;
    
    //////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////
    public ZooVisitActionManager(SparseArray<BaseEntity> entities, ProtoDatabase protoDatabase,
            ZMTransactionManager pTransactionManager, BaseConfig pBaseConfig, ZooVilleCooldownManager pCooldownManager)
    {    
        _entities                        = entities;
        _protoDatabase                   = protoDatabase;
        _transactionManager              = pTransactionManager;
        _baseConfig                      = pBaseConfig;
        _cooldownManager                 = pCooldownManager;
    }
    
    //////////////////////////////////////////////////////
    // Getters and Setters
    //////////////////////////////////////////////////////
    /**
     * Give a class that keeps track of a visitor's relationship to their neighbors.
     * @param communityRelationshipManager
     */
    public void setCommunityRelationshipManager(CommunityRelationshipManager communityRelationshipManager) {
        _communityRelationshipManager = communityRelationshipManager;
    }
    
    /**
     * 
     * @return A class that keeps track of a visitor's relationship to their neighbors.
     */
    public CommunityRelationshipManager getCommunityRelationshipManager() {
        return _communityRelationshipManager;
    }
    
    /**
     * Set the zid of the neighbor a neighbor request should be sent to
     * @param zid
     */
    public void setSendNeighborRequestZid(long zid) {
        _sendNeighborRequestZid = zid;
    }
    
    /**
     * 
     * @return A list of the neighbors that have visited the user, and the visitor actions they've done.
     */
    public HashMap<Long, Visit> getVisitorVisits() {
        return _visitorVisits;
    }

    /**
     * Set the list of neighbors that have visited the user plus the visitor actions they've done
     *
     * @param visitorVisits
     */
    public void setVisitorVisits(JSONObject visitorVisits)
    {
        parseVisitJson(visitorVisits,_visitorVisits);
    }
    
    /**
     * 
     * @return A list of the user's neighbors and the number of times they've been visited.
     */
    public HashMap<Long, Visit> getVisits() {
        return _visits;
    }
    
    /**
     * Set the list of neighbors the user has visited plus the times that visit has occurred
     *
     * @param visits
     */
    public void setVisits(JSONObject visits)
    {
        parseVisitJson(visits, _visits);
    }

    /**
     * Parses a json visit object and loads results into a list of visits
     *
     * @param visitJson
     * @param visitList
     */
    private void parseVisitJson(JSONObject visitJson, HashMap<Long, Visit> visitList){
        visitList.clear();
        // A null or empty object leaves the map cleared, so a refresh with no data drops every
        // earlier entry.
        if(visitJson == null || visitJson.length() == 0){
            return;
        }

        // Each key is a zid as a decimal string; Long.parseLong throws on any other key and leaves
        // the map partly filled.
        JSONArray visitArray = visitJson.names();
        for (int i = 0; i < visitArray.length(); i++)
        {
        	String id = visitArray.optString(i);
        	// A key whose value is not an array gives null here and the next line throws a
        	// NullPointerException.
        	JSONArray vd = visitJson.optJSONArray(id);
        	// Array order is status, last action time, actions performed, visits; missing slots
        	// become "" or 0 through the opt getters.
        	Visit visit = new Visit(vd.optString(0), vd.optInt(1), vd.optInt(2), vd.optInt(3));
            visitList.put(Long.parseLong(id), visit);
        }
    }
    
    //////////////////////////////////////////////////////
    // Utility functions
    //////////////////////////////////////////////////////
    
    /**
     * Get the id's of the visitor actions that are allowed to be performed on the given entity
     * @param entityId
     * @return An array of id's that can be performed on the given entity id
     */
    private int[] getProtoVisitorActionIdsForEntity(int entityId)
    {
    	BaseEntity entity = _entities.get(entityId);
        ArrayList<Integer> visitorActionIds = new ArrayList<Integer>();
        
        // An unknown entity id yields an empty array, so no action matches it.
        if(entity == null)
        {
            return ArrayUtils.toIntArray(visitorActionIds);
        }
        
        // Allowed actions depend only on the entity's proto type, not on the individual entity.
        ArrayList<ProtoVisitorAction> protoVisitorActions = _protoDatabase.getProtoVisitorActionsAllowedForEntityType(entity.getProtoEntity()._type);
        
        for(int i = 0; i < protoVisitorActions.size(); i++)
        {
            ProtoVisitorAction protoVisitorAction = protoVisitorActions.get(i);
            
            int visitorActionId = protoVisitorAction._objectId;
            
            visitorActionIds.add(visitorActionId);
        }
        
        return ArrayUtils.toIntArray(visitorActionIds);
    }
    
    //////////////////////////////////////////////////////
    // Public functions
    //////////////////////////////////////////////////////
    
    /**
     * <p>checks to see if a user can visit another user.</p>
     * <p>this will check the cool down timer for the neighbor and also checks to see
     * if we have any actions left on them.</p>
     *  
     * @param zid of the user to check on
     * @return true if can visit otherwise false
     */
    public boolean canVisit(long zid) 
    {
        // Cooldown is checked first, so the relationship lookup in the action count runs only once
        // the cooldown is over.
        return isNeighborVisitCooldownOver(zid) && !allAllowedActionsUsedUp(zid);
    }
    
    /**
     * Checks whether the given visitor action may be performed on the given entity of the visited user.
     *
     * @param visitedUserZid
     * @param visitorActionId
     * @param entityId
     * @return true if the entity exists, actions remain and the action is allowed for the entity
     */
    public boolean canUserPerformActionOnVisitedUser(long visitedUserZid, int visitorActionId, int entityId)
    {
    	boolean result = false;
    	
    	BaseEntity entity = _entities.get(entityId);
        // Zero or a negative remaining count blocks here; a negative count occurs when performed
        // exceeds allowed.
        if(entity == null || this.getNumberOfActionsRemaining(visitedUserZid) <= 0)
        {
            return result;
        }
        
        int[] visitorActionIds = this.getProtoVisitorActionIdsForEntity(entityId);
        boolean actionAllowedForEntity = ArrayUtils.contains(visitorActionIds, visitorActionId);
        
        if(actionAllowedForEntity)
        {
            // These two flags do not affect the result; the outcome rests only on the entity,
            // remaining count and allowed-action check.
            boolean isUserPlaying = _transactionManager.getAuthenticationMethod() != ZAuthenticationMethod.None;
            boolean isUserPlayingFromTheirNHs = !isUserPlaying;       
            result =  true;
        }
        
        return result;
    }
    
    /**
     * Increments the number of visits to the neighbor, creating a visit record if there is none yet.
     * 
     */
    public void incrementNumberOfVisits(long visitedUserZid, String visitorStatus) {
        if(_visits.get(visitedUserZid) != null) {
            _visits.get(visitedUserZid).incrementVisits();
        }
        else {
            // A new record starts at one visit with zero actions and zero last action time,
            // counting the visit that caused it.
            _visits.put(visitedUserZid, new Visit(visitorStatus, 0, 0, 1));
        }        
    }
    
    /**
     * Set the current number of visitor actions that have been performed on the visited user, if a visit to
     * that user is tracked.
     * 
     * @param visitedUserZid The zid of the user that is being visited
     * @param numberOfActionsPerformed The current number of visitor actions the visitor has performed on the visited user.
     * 
     */
    public void setNumberOfActionsPerformedOnVisitor(long visitedUserZid, int numberOfActionsPerformed)
    {
        // Without a visit record the count is dropped, so incrementNumberOfVisits must run first
        // for the value to stick.
        if(_visits.containsKey(visitedUserZid)) 
        {
            _visits.get(visitedUserZid).setNumberOfActionsPerformed(numberOfActionsPerformed);
        }
    }
    
    /**
     * Get how many actions the user has done to the given neighbor.
     * 
     * @param visitedUserZid
     * @return Returns the number of actions a visitor has done on the visited user
     */
    public int getNumberOfVisitorActionsPerformed(long visitedUserZid) {
        int numberOfActionsPerformed = 0;
        
        // A neighbor with no record counts as zero actions performed.
        if(_visits.get(visitedUserZid) != null) {
            numberOfActionsPerformed = _visits.get(visitedUserZid).getNumberOfActionsPerformed();
        }
        
        return numberOfActionsPerformed;
    }
    
    /**
     * Gets the number of allowed actions based on the relationship to the neighbor; neighbors that are
     * neither "FB" nor "C" only get half of the configured amount.
     * 
     * @param visitedUserZid
     * @return The number of actions allowed on this user.
     */
    public int getNumberOfActionsAllowed(long visitedUserZid) {
        // Needs setCommunityRelationshipManager to have been called, and the relationship string
        // must be non-null, or this throws.
        String visitorStatus = _communityRelationshipManager.getMemberRelationship(visitedUserZid);
        
        int result;
        if(!(visitorStatus.equals("FB") || visitorStatus.equals("C")))
        {
            // Integer division rounds down: a configured 5 gives 2 for other relationships.
            result = _baseConfig.getInt("NumberOfVisitorActionsAllowed") / 2;
        }
        else
        {
            result = _baseConfig.getInt("NumberOfVisitorActionsAllowed");
        }
        
        return result;
    }
    
    /**
     * Asks how many actions can be performed on a neighbor given the number of visitor actions performed
     * against them.
     * 
     * @param visitedUserZid
     * @return The number of allowed actions minus the actions already performed
     */
    public int getNumberOfActionsRemaining(long visitedUserZid) {
        // Can go negative when the performed count exceeds the allowed amount, as after the
        // relationship changes to a lower allowance.
        return getNumberOfActionsAllowed(visitedUserZid) - getNumberOfVisitorActionsPerformed(visitedUserZid);
    }
    
    /**
     * Lets you know that no more actions can be performed on the neighbor.
     *
     * @param zid
     * @return true if all actions have been used up
     */
    public boolean allAllowedActionsUsedUp(long zid) {
        // A negative remaining count also reads as used up.
        return getNumberOfActionsRemaining(zid) <= 0;
    }
    
    /**
     * Check to see if the neighbor visit cooldown has passed.
     * 
     * @param zid
     * @return true if cooldown is finished otherwise false
     */
    public boolean isNeighborVisitCooldownOver(long zid)
    {
        return _cooldownManager.isNeighborVisitCooldownOver(zid);
    }
    
    /**
     * Start the neighbor visit cooldown for the given neighbor.
     * 
     * @param zid
     */
    public void startNeighborVisitCooldownOver(long zid)
    {
    	_cooldownManager.startNeighborVisitCooldown(zid);
    }
    
    /////////////////////////
    /////////////////////////
    /////////////////////////  Helper classes
    /////////////////////////
    
    /**
     * keeps track of the visit state for a single user
     */
    public static class Visit
    {
        private String _visitorStatus;
        /**
         * Stored as an int exactly as read from the visit data; new local records start it at
         * zero.
         */
        private int _lastActionTime;
        private int _numberOfActionsPerformed;
        private int _visits;
        
        /**
         * @param visitorStatus
         * @param lastActionTime
         * @param numberOfActions
         * @param visits
         */
        public Visit(String visitorStatus, int lastActionTime, int numberOfActions, int visits)
        {
            _visitorStatus = visitorStatus;
            _lastActionTime = lastActionTime;
            _numberOfActionsPerformed = numberOfActions;
            _visits = visits;
        }
        
        /**
         * get the status that should be used when sending these actions
         *
         * @return the relationship status
         */
        public String getVisitorStatus()
        {
            return _visitorStatus;
        }

        /**
         * Set the status that should be used when sending the action
         *
         * @param pVisitorStatus
         */
        public void setVisitorStatus(String pVisitorStatus)
        {
            _visitorStatus = pVisitorStatus;
        }

        public int getLastActionTime()
        {
            return _lastActionTime;
        }

        public void setLastActionTime(int lastActionTime)
        {
            _lastActionTime = lastActionTime;
        }

        public int getNumberOfActionsPerformed()
        {
            return _numberOfActionsPerformed;
        }

        public void setNumberOfActionsPerformed(int numberOfActions)
        {
            _numberOfActionsPerformed = numberOfActions;
        }
        
        public int getVisits() {
            return _visits;
        }
        
        public void setVisits(int visits) {
            _visits = visits;
        }        
        
        public void incrementVisits() {
            _visits++;
        }
        
        @Override
        public String toString()
        {
            return String.format("visitorStatus: %s, lastActionTime: %d, numberOfActionsPerformed: %d, visits: %d", _visitorStatus, _lastActionTime, _numberOfActionsPerformed, _visits);
        }
    }
}
