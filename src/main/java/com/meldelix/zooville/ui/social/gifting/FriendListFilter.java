/*
 * Defines how a neighbour list is narrowed: it takes the full list and returns the subset to show.
 */
package com.meldelix.zooville.ui.social.gifting;

import com.meldelix.mobileville.social.VilleSocialNeighbor;

import java.util.ArrayList;

public interface FriendListFilter
{
    ArrayList<VilleSocialNeighbor> filterList(ArrayList<VilleSocialNeighbor> vilSocNeighArray);
}
