/*
 * Builds Facebook wall posts for two game events, a newly born baby animal and a level-up, on top
 * of the shared Facebook manager. Each post method fills a map of named tokens for the feed text,
 * sends one tracking event describing the share, and then hands the tokens to
 * postFeedMessageToWall. The one-argument overloads pass a null dialog listener. For level-ups,
 * the species text is first translated through the localization table and then placed into the
 * outer post's tokens.
 */
package com.meldelix.zooville.social;

import com.meldelix.mobileville.enums.PostFeedType;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.social.VilleFacebookManager;
import com.meldelix.toybox.facebook.listeners.BaseFacebookDialogListener;
import com.meldelix.zooville.controller.ZooVilleController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZooVilleFacebookManager extends VilleFacebookManager
{
  /**
   * Pairs a feed post type with the numeric feed id stored in its constant; getProtoFeedId returns
   * that id unchanged.
   */
  public static enum ZooVilleFeedPostType 
  {
    ZOO_VILLE_FEED_POST_TYPE_LEVELED_UP(5);
    
    private int _protoFeedId;
    private ZooVilleFeedPostType(int protoFeedId)
    {
      _protoFeedId = protoFeedId;
    }

    public int getProtoFeedId()
    {
      return _protoFeedId;
    }
  }

  public ZooVilleFacebookManager(ZooVilleController zooController, String fbAppId)
  {
    super(zooController, fbAppId);
  }

  
  public void postFacebookMessageNewBaby(String babyName, String color, String pattern, String species)
  {
    postFacebookMessageNewBaby(babyName, color, pattern, species, null);
  }
  
  public void postFacebookMessageNewBaby(String babyName, String color, String pattern, String species, BaseFacebookDialogListener callbackListener)
  {
    // Token keys must match the placeholders in the NEW_BABY feed text; "Name" uses the short
    // display name, unlike the level-up post, which uses the first name.
    Map<String,String> arguments = new HashMap<String,String>();
    arguments.put("babyname", babyName);
    arguments.put("Name", this.getCurrentFacebookUser().getShortDisplayName());
    arguments.put("color", color);
    arguments.put("pattern", pattern);
    arguments.put("species", species);

    // Tracks the share before posting, under the lowercased species, or null when species is null,
    // so a null species does not throw here.
    _villeController.ztrackMessageFromTo(String.valueOf(this.getCurrentFacebookUser().getId()),
                                         "feed",
                                         "new_baby_share",
                                         (species != null) ? species.toLowerCase() : null,
                                         null,
                                         null,
                                         null, 
                                         "ok",
                                         null);
    this.postFeedMessageToWall(PostFeedType.NEW_BABY, null, arguments, callbackListener);
  }
  
  public void postFacebookMessageLevelUp(int level)
  {
    postFacebookMessageLevelUp(level, null);
  }
  
  @Override
  public void postFacebookMessageLevelUp(int level, BaseFacebookDialogListener callbackListener)
  {
    // Facebook Feed Post: "user" leveled up to level# and gained 1, 2 or 3 new species!
    ArrayList<ProtoEntityLight> unlockedAnimals = _villeController.getProtoDatabase().getProtoAnimalsByRequiredLevel(level);
    Map<String,String> unlockedAnimalArgs = new HashMap<String,String>();
    int numAnimals = unlockedAnimals.size();
    // Fills at most three tokens, keyed "species", "species2" and "species3"; with five unlocked
    // animals, only the first three in list order are named.
    for (int i = 0; i < numAnimals && i < 3; ++i)
    {
      // create a token version of each of the three animal proto names
      unlockedAnimalArgs.put("species" + ((i == 0) ? "" : Integer.toString(i+1)), unlockedAnimals.get(i).getProtoName());
    }
    // Handle plural formation by grabbing the correct facebook post line out of the localization string table
    String levelUpString = "LevelUp" + Math.min(numAnimals, 3) + "Animal";
    if (numAnimals > 1)
    {
      levelUpString += "s";
    }
    String unlockedAnimalsString = _villeController.getLocalizationManager().translate("Main", levelUpString, unlockedAnimalArgs);
    
    Map<String,String> arguments = new HashMap<String,String>();
    arguments.put("level", Integer.toString(level));
    // The already translated species sentence goes in as a single token of the outer post.
    arguments.put("species", unlockedAnimalsString);
    arguments.put("Name", this.getCurrentFacebookUser().getFirstName());
    _villeController.ztrackMessageFromTo(String.valueOf(this.getCurrentFacebookUser().getId()),
                                         "feed",
                                         "level_up",
                                         String.valueOf(level),
                                         null,
                                         null,
                                         null, 
                                         "ok",
                                         null);
    // Extra parameters are appended as a query fragment; level 7 gives "&level=7&from_id="
    // followed by the current user's id.
    this.postFeedMessageToWall(PostFeedType.LEVEL_UP, "&level=" + level + "&from_id=" + this.getCurrentFacebookUser().getId(), arguments, callbackListener);
  }
}
