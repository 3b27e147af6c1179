/*
 * Shows a full-screen dialog with a grid of giftable items, and sends a chosen gift to chosen
 * neighbours or a mystery gift to all of them. onCreateView builds the grid and buttons, then
 * calls refreshData, which loads the giftable neighbours into _giftableNeighbours. sendGiftTapped
 * reads that list and either shows an NPC speech bubble or opens GiftNeighboursSelectionDialog
 * with this dialog as its listener. Both send paths clear the fragment back stack, then ask the
 * game activity to send and keep its boolean result in _wasGiftSent, which onDismiss turns into
 * the analytics label.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.zooville.cooldown.ZooVilleCooldownManager;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.message.NPCSpeechBubble;

import java.util.ArrayList;
import java.util.List;

import org.andengine.R;

public class GiftSelectDialog extends ZDialogFragment implements GiftSelectCellListener, GiftNeighboursSelectionDialog.GiftNeighboursSelectionListener
{
  /**
   * Giftable neighbours as of the last refreshData. It is null until onCreateView has run, so
   * sendGiftTapped depends on the view having been built.
   */
  private ArrayList<VilleSocialNeighbor> _giftableNeighbours;
  private TextView _infoText;
  private TTFButton _sendMysteryToAllButton;
  /**
   * Holds the activity's send result; onDismiss logs "zoo" when true and "back" otherwise.
   */
  private boolean _wasGiftSent;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.gift_select_layout, container, false);
   
    ImageButton imageButton = (ImageButton)rootView.findViewById(R.id.cancel_button);
    imageButton.setOnClickListener(new ShieldedOnClickListener()
    {
      @Override
      public void onClickImpl(View v)
      {
        dismiss();
      }
    });
    
    TextView text = (TextView)rootView.findViewById(R.id.title_text);
    text.setText(_controller.getLocalizationManager().translate("Main", "FreeGifts"));
    
    _infoText = (TextView) rootView.findViewById(R.id.gift_select_info_text);
    _sendMysteryToAllButton = (TTFButton) rootView.findViewById(R.id.gift_select_send_to_all);
    _sendMysteryToAllButton.setText(_controller.getLocalizationManager().translate("Main", "SendMysteryGiftToAll"));   
    _sendMysteryToAllButton.setOnClickListener(new ShieldedOnClickListener()
    {
      @Override
      public void onClickImpl(View v)
      {
        sendGiftToAllNeighbours(ZooVilleSocialManager.MYSTERY_GIFT_ITEM_ID);
      }
    });
    
    // The button is disabled up front when no neighbour can take a gift. getInfoText may also
    // disable it later, and nothing here enables it again.
    if (!_controller.getSocialManager().hasGiftableNeighbors())
    {
      _sendMysteryToAllButton.setEnabled(false);
    }
    
    GridView grid = (GridView) rootView.findViewById(R.id.gift_select_grid);
    List<ProtoInventoryItem> gifts = _controller.getProtoDatabase().getAllGiftableItems();
    GiftSelectAdapter giftAdapter = new GiftSelectAdapter(gifts, _controller.getLocalizationManager(), this);
    grid.setAdapter(giftAdapter);
    
    // This must come after _infoText and the send-to-all button are assigned, because getInfoText
    // writes to both.
    refreshData();
    
    return rootView;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
    
    if (_wasGiftSent)
    {
      _controller.count("social", "gift", "navigated", "zoo", null, null, null);
    }
    else
    {
      _controller.count("social", "gift", "navigated", "back", null, null, null);
    }
  }

  private void spawnAllGiftsSentDialog()
  {
    ZMSimpleMessage message = new ZMSimpleMessage();
    message._title = _controller.getLocalizationManager().translate("Main", "NoMoreGiftsToSendTitle");
    message._body = _controller.getLocalizationManager().translate("Main", "AllTheMailICanSend");
    NPCSpeechBubble.spawnNPCSpeechBubble(getActivity(), null, message);
  }
  
  /**
   * Chooses the message by whether any neighbour is giftable. An empty list also disables the
   * send-to-all button as a side effect: zero neighbours gives "AllTheMailICanSend" and a
   * greyed-out button.
   */
  private String getInfoText()
  {
    String localizationKey;
    if (_giftableNeighbours.size() == 0)
    {
      localizationKey = "AllTheMailICanSend";
      _sendMysteryToAllButton.setEnabled(false);
    }
    else
    {
      localizationKey = "FriendsHaveBeenBusy";
    }
    return _controller.getLocalizationManager().translate("Main", localizationKey);
  }
  
  public void refreshData()
  {
    _giftableNeighbours = _controller.getSocialManager().getGiftableNeighbors();
    _infoText.setText(getInfoText());
  }
  
  /**
   * Returns the friends whose cooldown has expired, in input order, and an empty list for an empty
   * array. The single cooldown object is reused: its _recipientId is overwritten with each
   * friend's zid before the check, so afterwards it still holds the last friend's id.
   */
  public ArrayList<VilleSocialNeighbor> getNeighborsEligibleForCooldown(VilleSocialNeighbor[] friends, BaseCooldown cooldown)
  {
    ArrayList<VilleSocialNeighbor> eligibleFriends = new ArrayList<VilleSocialNeighbor>();
    ZooVilleCooldownManager coolMan = _controller.getCooldownManager();
    for (VilleSocialNeighbor friend : friends)
    {
      cooldown._recipientId = Long.toString(friend.getZid());
      if (coolMan.isCooldownExpired(cooldown))
      {
        eligibleFriends.add(friend);
      }  
    }
    return eligibleFriends;
  }

  @Override
  public void sendGiftTapped(ProtoInventoryItem gift)
  {
    // With no giftable neighbours the tap only shows the speech bubble, even when gift is null.
    if (_giftableNeighbours.size() == 0)
    {
      spawnAllGiftsSentDialog();
    }
    else
    {
      // A null gift with neighbours available does nothing.
      if (gift != null)
      {
        _controller.count("social", "mfs", "viewed", null, null, null, null);
        // The selection dialog is handed _giftableNeighbours as it stood at the last refreshData.
        GiftNeighboursSelectionDialog  giftSelectorDialog = new GiftNeighboursSelectionDialog(gift, _giftableNeighbours);
        giftSelectorDialog.setGiftNeighboursSelectionListener(this);
        DialogFragmentUtil.spawnDialogFragment(giftSelectorDialog, getActivity().getSupportFragmentManager());
      }      
    }
  }
  
  /**
   * Called by the send-to-all button with the mystery gift id. Unlike onNeighboursSelected, it
   * does not pick recipients and leaves that to the activity.
   */
  private void sendGiftToAllNeighbours(int giftId)
  {
    //Get rid of all open dialogs.
    DialogFragmentUtil.popBackFullStack(getActivity().getSupportFragmentManager());
    //Tell the normal Zooville activity to send giftId to all neighbours.
    _wasGiftSent = _controller.getZooVilleGameActivity().sendGiftToAllFriends(giftId);
  }

  /**
   * Callback from GiftNeighboursSelectionDialog once recipients are chosen. It follows the same
   * order as sendGiftToAllNeighbours, but sends the given gift only to the friends in the list.
   */
  @Override
  public void onNeighboursSelected(ArrayList<VilleSocialNeighbor> friends, ProtoInventoryItem gift)
  {
    //Get rid of all open dialogs.
    DialogFragmentUtil.popBackFullStack(getActivity().getSupportFragmentManager());
    //Tell the normal Zooville activity to send a gift (gift) to all neighbours in `friends`.
    _wasGiftSent = _controller.getZooVilleGameActivity().sendGiftsToFriends(gift, friends);
  }
  
}
