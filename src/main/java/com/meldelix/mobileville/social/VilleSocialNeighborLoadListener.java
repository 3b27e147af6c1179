/*
 * Callbacks the social manager runs once a requested neighbor load finishes.
 */
package com.meldelix.mobileville.social;

public interface VilleSocialNeighborLoadListener {
	public void onSocialNeighborsLoaded();
	public void onFacebookFriendsLoaded();
	public void onCommunityNeighborsLoaded();
}
