/*
 * Defines the string keys that quest effects use to name an arrow target, and maps them to the
 * layout view ids that FTUEArrow searches for. getViewIdForFTUEKey compares the effect's
 * _arrowTargetId against the keys in order and returns the first matching id. A result of 0 means
 * "no view to find"; FTUEArrow then skips the lookup because it only searches for ids greater than
 * 0.
 */
package com.meldelix.zooville.views.ftue;

import android.util.Log;

import com.meldelix.mobileville.quest.QuestEffectData;

import org.andengine.R;

public class FTUEKeys
{
  private static final String TAG = FTUEKeys.class.getSimpleName();
  
  //keys for views associated with various FTUE objects
  //NOTE: these need to be unique
  public static final String HOME_BUTTON = "HomeButton";
  public static final String ANIMALS_BUTTON = "AnimalsButton";
  public static final String FRIENDS_BUTTON = "FriendsButton";
  public static final String GOALS_BUTTON = "GoalsButton";
  public static final String MENU_BUTTON = "MenuButton";
  public static final String ANIMAL_SELECTION_ACTIVITY = "AnimalSelectionActivity";
  public static final String UPGRADE_BUTTON = "UpgradeButton";
  public static final String UPGRADE_VIEW = "UpgradeView";
  public static final String FEED_BUTTON = "FeedButton";
  public static final String BREED_BUTTON = "BreedButton";
  public static final String BREEDING_VIEW = "BreedingView";
  public static final String BABY_ON_WAY_VIEW = "BabyOnTheWayView";
  public static final String STORK_BUTTON = "StorkButton";
  public static final String STORK_DELIVERY_VIEW = "StorkDeliveryView";
  public static final String FRIENDS_VIEW = "FriendsView";
  public static final String MENU_OPTIONS = "MenuOptions";
  public static final String NORMAL_HUD = "NormalHUD";
  public static final String VISITING_HUD = "VisitingHUD";
  public static final String EDIT_MODE_HUD = "EditModeHUD";
  public static final String CONTEXT_MENU = "ContextMenu";
  public static final String ANIMALS_ACTIVITY = "AnimalsActivity";
  public static final String ACCEPT_BUTTON = "AcceptButton";
  public static final String WILD_COMMON_BUTTON = "WildCommonButton";
  public static final String COMMON_GIRAFFE_BUTTON = "CommonGiraffeButton";
  public static final String GIRAFFE_BUTTON = "GiraffeButton";
  public static final String WASH_BUTTON = "WashButton";
  public static final String ADD_MATE_BUTTON = "AddMateButton";
  public static final String SPEED_UP_BUTTON = "SpeedUpButton";
  public static final String MOVE_BUTTON = "MoveButton";
  public static final String FTUE_FRIEND_BUTTON = "FTUEFriendButton";

  //extract the ViewId for the target of the arrow from an effect
  public static int getViewIdForFTUEKey(QuestEffectData effectData)
  {
    int viewId = 0;
    
    // The constant is the receiver of equals, so a null _arrowTargetId matches nothing and reaches
    // the error log, which prints "null".
    if (MENU_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.hud_right_button;
    }
    else if (GOALS_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.hud_left_button;
    }
    else if (FRIENDS_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.hud_neighbors_button;
    }
    else if (ANIMALS_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.hud_animals_button;
    }
    else if (WASH_BUTTON.equals(effectData._arrowTargetId) || FEED_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.selected_animal_management_button;
    }
    else if (ADD_MATE_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.selected_animal_interact_button;
    }
    else if (MOVE_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.selected_animal_interact_button;
    }
    else if (ACCEPT_BUTTON.equals(effectData._arrowTargetId) ||
        HOME_BUTTON.equals(effectData._arrowTargetId) ||
        GIRAFFE_BUTTON.equals(effectData._arrowTargetId) ||
        COMMON_GIRAFFE_BUTTON.equals(effectData._arrowTargetId) ||
        WILD_COMMON_BUTTON.equals(effectData._arrowTargetId) || 
        STORK_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = 0; //no ViewId for these targets
    }
    else if (BREED_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = R.id.breeding_make_babies_button2;
    }
    else if (SPEED_UP_BUTTON.equals(effectData._arrowTargetId) ||
        UPGRADE_BUTTON.equals(effectData._arrowTargetId) ||
        FTUE_FRIEND_BUTTON.equals(effectData._arrowTargetId))
    {
      viewId = 0; //no ViewId for these targets
    }
    else
    {
      Log.e(TAG, "no FTUEKey for arrowTargetId: "+ effectData._arrowTargetId);
    }
    
    return viewId;
  }
}
