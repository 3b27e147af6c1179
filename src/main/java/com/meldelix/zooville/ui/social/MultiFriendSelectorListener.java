/*
 * Callbacks MultiFriendSelector fires when a friend cell is selected or deselected.
 */
package com.meldelix.zooville.ui.social;

public interface MultiFriendSelectorListener
{
	public void onCellSelected(FacebookFriendGridCell cell);
	public void onCellDeselected(FacebookFriendGridCell cell);
}
