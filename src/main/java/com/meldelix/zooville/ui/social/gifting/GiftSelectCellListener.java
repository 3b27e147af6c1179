/*
 * Callback that reports which gift's Send button in the gift list was tapped.
 */
package com.meldelix.zooville.ui.social.gifting;

import com.meldelix.mobileville.proto.ProtoInventoryItem;

public interface GiftSelectCellListener
{
    public void sendGiftTapped (ProtoInventoryItem gift);
}
