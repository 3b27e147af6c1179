/*
 * Classifies another user's id by their relationship to the current player, using the social
 * manager's confirmed neighbors and the current Facebook user's friend list. It also maps the
 * resulting short code to a stats label.
 */
package com.meldelix.zooville.social;

import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;

import java.util.ArrayList;

public class CommunityRelationshipManager {
    private ZooVilleSocialManager _socialManager;

    /**
     * Relationship codes returned by getMemberRelationship; getMemberRelationshipAsStatsString
     * maps each to a stats label.
     */
    public static final String FACEBOOK_NON_NEIGHBOR_MEMBER = "FBN";
    public static final String FACEBOOK_NEIGHBOR_MEMBER = "FB";
    public static final String COMMUNITY_NEIGHBOR_MEMBER = "C";
    public static final String COMMUNITY_NON_NEIGHBOR_MEMBER = "CN";

    public CommunityRelationshipManager(ZooVilleSocialManager socialManager) {
        _socialManager = socialManager;
    }

    /**
     * Scans confirmed neighbors from the end, and the first one whose zid matches decides the
     * code: "FB" for a Facebook-type neighbor, "C" otherwise. With no match, a Facebook friend
     * gets "FBN" and anyone else "CN". A null neighbor list gives "" without checking Facebook.
     */
    public String getMemberRelationship(long zid) {
        String memberRelationship = COMMUNITY_NON_NEIGHBOR_MEMBER;

        ArrayList<VilleSocialNeighbor> neighbors;
        VilleSocialNeighbor neighbor;
        neighbors = _socialManager.getConfirmedNeighbors();
        if (neighbors != null) {
            boolean isNeighbor = false;
            for (int i = neighbors.size() - 1; i >= 0; i--) {
                neighbor = neighbors.get(i);
                if (neighbor != null && neighbor.getZid() == zid) {
                    if (neighbor.getType() == VilleSocialManager.SocialType.FACEBOOK) {
                        memberRelationship = FACEBOOK_NEIGHBOR_MEMBER;
                    } else {
                        memberRelationship = COMMUNITY_NEIGHBOR_MEMBER;
                    }
                    isNeighbor = true;
                    break;
                }
            }

            // The friend check runs only for non-neighbors and only when a current Facebook user
            // exists, which is looked up twice.
            if (!isNeighbor &&
                _socialManager.getFacebookManager().getCurrentFacebookUser() != null &&
                _socialManager.getFacebookManager().getCurrentFacebookUser().isFacebookFriend(zid))
                memberRelationship = FACEBOOK_NON_NEIGHBOR_MEMBER;

            return memberRelationship;
        }

        // Empty string, not "CN", when the neighbor list is null.
        return "";
    }

    /**
     * For example "FB" becomes "fb_neighbor", and "CN" becomes "community_member". The empty code
     * from a null neighbor list becomes "undefined".
     */
    public String getMemberRelationshipAsStatsString(long zid) {
        String memberRelationship = getMemberRelationship(zid);
        return memberRelationship.equals(FACEBOOK_NEIGHBOR_MEMBER) ? "fb_neighbor" :
                memberRelationship.equals(FACEBOOK_NON_NEIGHBOR_MEMBER) ? "fb_non_neighbor" :
                        memberRelationship.equals(COMMUNITY_NEIGHBOR_MEMBER) ? "community_neighbor" :
                                memberRelationship.equals(COMMUNITY_NON_NEIGHBOR_MEMBER) ? "community_member" : "undefined";
    }

}
