/*
 * Holds the list of recommended community members and asks the server for a fresh list through a
 * user transaction delivered to the caller's listener. setCommunityMembers replaces the held list
 * and moves a mock user to the front. Zoo-code conversion helpers are inherited from
 * ZooCodeManager.
 */
package com.meldelix.zooville.social;

import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.transport.UserTransaction;
import com.meldelix.zooville.controller.ZooVilleController;

import java.util.ArrayList;

/**
 * Requests and holds the recommended community members.
 *
 */
public class ZooVilleCommunityMemberManager extends ZooCodeManager {
    private static final String TAG = ZooVilleCommunityMemberManager.class.getSimpleName();

    private ZooVilleController _zooController;

    private String _zooCodeBase26;
    private long _zooCodeBase10;

    private ArrayList<VilleSocialNeighbor> _communityMembers;

    public ZooVilleCommunityMemberManager(ZooVilleController zooController) {
        super();
        _zooController = zooController;
        _communityMembers = new ArrayList<VilleSocialNeighbor>();

    }

    /**
     * Only queues the request; the response goes to the given listener, and this method does not
     * change the stored list.
     */
    public void updateCommunityMembers(ZMTransactionListener listener) {
        UserTransaction trans = new UserTransaction(null, listener);
        trans.getRecommendedCommunityMembers();
        trans.setRequiresResponse(true);
        _zooController.getTransactionManager().addTransaction(trans, false);
    }

    /**
     * Returns the held list itself, not a copy, so changes by callers alter the manager's state.
     */
    public ArrayList<VilleSocialNeighbor> getCommunityNeighbors() {
        return _communityMembers;
    }

    /**
     * Null input gives an empty list. Otherwise the scan runs from the end, and the first mock
     * user found, which is the last one in input order, is moved to the front. That user is also
     * removed from the caller's list, so the argument is changed. For example, input [A, M, B]
     * gives [M, A, B] and leaves the input as [A, B].
     */
    public void setCommunityMembers(ArrayList<VilleSocialNeighbor> communityMembers) {
        if (communityMembers != null) {
            VilleSocialNeighbor neighbor;
            _communityMembers = new ArrayList<VilleSocialNeighbor>(communityMembers.size());

            // move the mock user to the front of the list
            for (int i = communityMembers.size() - 1; i >= 0; i--) {
                neighbor = communityMembers.get(i);
                if (neighbor.isMockUser()) {
                    _communityMembers.add(0, neighbor);
                    communityMembers.remove(neighbor);
                    break;
                }
            }

            _communityMembers.addAll(communityMembers);
        } else {
            _communityMembers = new ArrayList<VilleSocialNeighbor>();
        }
    }
}
