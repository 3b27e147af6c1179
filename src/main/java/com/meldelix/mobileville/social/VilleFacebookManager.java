/*
 * Wraps the shared DefaultFacebookManager for the game: logs in and out, caches the current user,
 * sorts friends into players and non-players, and publishes feed posts. Login and logout pass
 * wrapper listeners to the library; these tell the social manager that the connection changed
 * before calling the caller's listener, and a successful login then starts the transaction manager
 * and creates a user session. Friend loading and invites are queued as transactions on the
 * controller's transaction manager, while the friend lists arrive separately through
 * setFacebookFriends. Feed posts look up a ProtoFeed, rewrite its links to the configured server
 * host, build localized texts from keys derived from the post type, and hand everything to the
 * library.
 */
package com.meldelix.mobileville.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.PostFeedType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.proto.ProtoFeed;
import com.meldelix.mobileville.transport.GameGetPotentialNeighborsTransaction;
import com.meldelix.mobileville.transport.NeighborTransaction;
import com.meldelix.mobileville.transport.UserTransaction;
import com.meldelix.toybox.facebook.DefaultFacebookManager;
import com.meldelix.toybox.facebook.listeners.BaseFacebookDialogListener;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.toybox.facebook.listeners.SimpleFacebookListener;
import com.meldelix.toybox.utils.CurrentDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VilleFacebookManager {

    private static final String TAG = VilleFacebookManager.class.getSimpleName();

    private boolean _isLoadingFriends = false;
    /**
     * Set only in the login success callback and never cleared here, so it stays true after a
     * later logout.
     */
    public boolean _hasLoggedInAtLeastOnce = false;
    /**
     * Set on login success and not reset by logout.
     */
    public boolean _stateOfLoggingIntoFacebook = false;
    protected VilleController _villeController;
    /**
     * Obtained through the library's getInstance when this object is built, so it is shared with
     * any other user of that call.
     */
    protected DefaultFacebookManager _defaultFacebookManager = DefaultFacebookManager.getInstance();
    /**
     * Filled lazily by getCurrentFacebookUser and cleared on successful logout.
     */
    protected VilleFacebookUser _currentUser;
    /**
     * Null until setFacebookFriends is first called.
     */
    protected ArrayList<VilleSocialNeighbor> _friendsPlayingGame;
    protected ArrayList<VilleSocialNeighbor> _friendsNotPlayingGame;

    public static final int MAX_UNLOCKED_ANIMALS_FOR_LEVEL_MESSAGE = 3;

    // Proto feed links starting with this host are rewritten to point at the configured game server host.
    private static final String HACK_COREY_CONSTANT = "http://feed-dev.example/";


    //========================================================================================== 
    // Constructor
    //========================================================================================== 

    public VilleFacebookManager(VilleController villeController, String appId) {
        _villeController = villeController;

        // Facebook Connect initialization...
        _defaultFacebookManager.init(_villeController.getVilleGameActivity(), appId);
        // Called right after init so the library is set to dialog-based auth before any login is
        // attempted.
        setForceDialogBasedAuth(true);
    }    


    //========================================================================================== 
    // Public accessors
    //========================================================================================== 
   
    public void login(final FacebookLoginListener appListener) {

        // Every outcome except a dismissed dialog first tells the social manager that the
        // connection changed, so social state is refreshed before the caller reacts.
        FacebookLoginListener loginListener = new FacebookLoginListener(){
            @Override
            public void onCancel() {
                _villeController.getSocialManager().socialConnectionChanged();
                appListener.onCancel();
            }
            @Override
            public void onInitialConnect() {
                _villeController.getSocialManager().socialConnectionChanged();
                appListener.onInitialConnect();
            }
            @Override
            public void onSuccess() {
                // The flags are set first so that code run by the listeners below already sees a
                // logged-in state.
                _hasLoggedInAtLeastOnce = true;
                _stateOfLoggingIntoFacebook = true;

                _villeController.getSocialManager().socialConnectionChanged();
                appListener.onSuccess();

                // After the caller is told, the transaction manager is started, the stored push
                // token is cleared, a new user session is created and the Facebook-connected quest
                // condition is updated, in that order.
                _villeController.getTransactionManager().start();
                _villeController.getPushNotificationManager().clearPushNotificationToken();
                _villeController.createUserSession(true, true);
                _villeController.updateQuest(QuestDataSubType.IS_FB_CONNECTED, -1, null, true);

                // Track a startup event
                _villeController.associate("device_start", _villeController.getUserSettings()!=null ? _villeController.getUserSettings().getDeviceId() : null, CurrentDevice.getPackageVersionName(_villeController.getVilleGameActivity()), CurrentDevice.getOperatingSystem(), CurrentDevice.getModel() + "_" + CurrentDevice.getOSVersion(), null, null);
            }
            @Override
            public void onError() {
                _villeController.getSocialManager().socialConnectionChanged();
                appListener.onError();
            }
            @Override
            public void onDialogDismissed() {
                appListener.onDialogDismissed();
            }
        };

        _defaultFacebookManager.login(_villeController.getVilleGameActivity(), loginListener);
    }


   
    public void logout(final SimpleFacebookListener appListener) {
        // record user manually having logged out from facebook explicitly on device
        final UserTransaction userTasks = new UserTransaction(null, null);
        // The logout record is queued before the library logout starts, so it is queued whether or
        // not the logout then succeeds.
        userTasks.logoutFromFB();
        _villeController.getTransactionManager().addTransaction(userTasks, true);

        SimpleFacebookListener logoutListener = new SimpleFacebookListener(){
            @Override
            public void onSuccess() {
                _villeController.getSocialManager().socialConnectionChanged();
                // Dropping the cached user makes the next getCurrentFacebookUser rebuild it from
                // whatever session exists then.
                _currentUser = null;
                appListener.onSuccess();

                _villeController.updateQuest(QuestDataSubType.IS_FB_NOT_CONNECTED, -1, null, true);
            }
            @Override
            public void onError() {
                Log.e(TAG, "facebook logout failed!");
                _villeController.getSocialManager().socialConnectionChanged();
                appListener.onError();
            }
        };

        _defaultFacebookManager.logout(_villeController.getVilleGameActivity(), logoutListener);
    }


    public boolean isSessionValid() {
        return _defaultFacebookManager.isSessionValid();
    }


    /**
     * Same check as isSessionValid; both ask the library whether its session is valid.
     */
    public boolean isLoggedIn() {
        return _defaultFacebookManager.isSessionValid();
    }


    public void setForceDialogBasedAuth(boolean bForceDialogAuth) {
        _defaultFacebookManager.setForceDialogBasedAuth(bForceDialogAuth);
    }


    public long getCurrentFacebookUserId() {
        VilleFacebookUser fbUser = getCurrentFacebookUser();

        // -1 means there is no valid session and so no user.
        long userId = -1;
        if ( fbUser != null ) {
            userId = fbUser.getId();
        }

        return userId;
    }


    public VilleFacebookUser getCurrentFacebookUser() {
        VilleFacebookUser user = null;
        // Returns null whenever the session is invalid but leaves any cached user in place; the
        // cache is built once from the library's user and reused until logout succeeds.
        if ( isSessionValid() ) {
            if (_currentUser == null) {
                _currentUser = VilleFacebookUser.createFromFacebookUser(_defaultFacebookManager.getCurrentFacebookUser());
            }
            user = _currentUser;
        }
        return user;
    }


    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        _defaultFacebookManager.authorizeCallback(requestCode, resultCode, data);
    }

    public String getAccessToken() {
        // Without a valid session the token is null and the expiry 0, so callers need not check
        // the session first.
        return(!_defaultFacebookManager.isSessionValid()) ? null : _defaultFacebookManager.getAccessToken();
    }
    
    public long getAccessExpires() {
        return(!_defaultFacebookManager.isSessionValid()) ? 0 : _defaultFacebookManager.getAccessExpires();
    }


    public void updateFacebookFriends(ZMTransactionListener listener) {
        Log.d(TAG,"Updating facebook friends");
        // The listener is handed to the transaction; the friend lists here change only when
        // setFacebookFriends is called.
        GameGetPotentialNeighborsTransaction getPotentialNeighborsTransaction = new GameGetPotentialNeighborsTransaction(null, listener);
        getPotentialNeighborsTransaction.setRequiresResponse(true);
        _villeController.getTransactionManager().addTransaction(getPotentialNeighborsTransaction, false);
    }


    public void setFacebookFriends(ArrayList<VilleSocialNeighbor> friends) {
        // Both lists are replaced on each call, so earlier friends are discarded; null input
        // leaves two empty lists, and null entries are skipped.
        _friendsPlayingGame = new ArrayList<VilleSocialNeighbor>();
        _friendsNotPlayingGame = new ArrayList<VilleSocialNeighbor>();
        if (friends != null) {
            int count = friends.size();
            for (int i = 0 ; i < count ; i++) {
                VilleSocialNeighbor friend = friends.get(i);
                if (friend != null) {
                    // isPlaying picks the list: five friends with two playing give lists of two
                    // and three.
                    if (friend.isPlaying())
                        _friendsPlayingGame.add(friend);
                    else
                        _friendsNotPlayingGame.add(friend);
                }
            }
        }
    }

    public ArrayList<VilleSocialNeighbor> getFriendsPlayingGame() {
        return _friendsPlayingGame;
    }

    public ArrayList<VilleSocialNeighbor> getFriendsNotPlayingGame() {
        return _friendsNotPlayingGame;
    }

    public void inviteFacebookFriends(long[] zids) {
        Log.d(TAG,"inviteFacebookFriends: " + zids.toString());
        // All ids go out in one NeighborTransaction, built with the social manager passed to it.
        NeighborTransaction trans = new NeighborTransaction(null, _villeController.getSocialManager());
        trans.addNeighborRequest(zids);
        _villeController.getTransactionManager().addTransaction(trans, false);
    }


    private ArrayList<VilleSocialNeighborLoadListener> _neighborLoadListeners;


    //========================================================================================== 
    // Facebook Resource Caching
    //========================================================================================== 


    public Bitmap getFBImage(Context context, long id, boolean forceDownloadFromFacebook, boolean noDownload, FacebookFriendImageListener listener) {
        return _defaultFacebookManager.getFBImage(context, id, forceDownloadFromFacebook, noDownload, listener);
    }

    public Bitmap getCurrentUserFBImage(Context context, long id, boolean forceDownloadFromFacebook, boolean noDownload, FacebookFriendImageListener listener) {
        return _defaultFacebookManager.getCurrentUserFBImage(context, id, forceDownloadFromFacebook, noDownload, listener);
    }

    
    //========================================================================================== 
    // Dialog Methods
    //========================================================================================== 

    public enum VilleFeedPostType {
        /**
         * Each constant stores the integer given in parentheses, read back through getProtoFeedId.
         */
        VILLE_FEED_POST_TYPE_LEVELED_UP(0),
        VILLE_FEED_POST_TYPE_NEW_VILLE(1),
        VILLE_FEED_POST_TYPE_NEIGHBOR_VISIT(2),
        VILLE_FEED_POST_TYPE_NEIGHBOR_INVITE(3),
        VILLE_FEED_POST_TYPE_REPUTATION_UP(4);

        private int _protoFeedId;

        VilleFeedPostType(int protoFeedID) {
            _protoFeedId = protoFeedID;
        }

        public int getProtoFeedId() {
            return _protoFeedId;
        }
    }

    public void postFacebookMessageLevelUp(int playerLevel, BaseFacebookDialogListener listener) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("level", Integer.toString(playerLevel));

        // Appended to the feed's main link: level 7 for user 123 gives "&level=7&from_id=123".
        // This line needs a valid session, because getCurrentFacebookUser returns null without
        // one.
        String ztrackString = "&level=" + playerLevel + "&from_id=" + getCurrentFacebookUser().getId();
        postFeedMessageToWall(PostFeedType.LEVEL_UP, ztrackString, arguments, listener);
    }


    public void postFacebookMessageReputationLevelUp(int playerLevel, BaseFacebookDialogListener listener) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("level", Integer.toString(playerLevel));
        // The reputation post also supplies the short display name under "Name" for the localized
        // texts.
        arguments.put("Name", getCurrentFacebookUser().getShortDisplayName());

        String ztrackString = "&level=" + playerLevel + "&from_id=" + getCurrentFacebookUser().getId();
        postFeedMessageToWall(PostFeedType.REPUTATION_UP, ztrackString, arguments, listener);
    }


    public void postFacebookMessageNewVille(BaseFacebookDialogListener listener) {
        // A null addon and null arguments leave the main link as stored and pass no arguments to
        // the translation.
        postFeedMessageToWall(PostFeedType.NEW_CITY, null, null, listener);
    }

    public void postFacebookMessageVisitedNeighbor(long neighborZid, BaseFacebookDialogListener listener) {
        postFeedMessageToFriendsWall(neighborZid, PostFeedType.NEIGHBOR_VISIT, null, null, listener);
    }
    
    public void postFacebookMessageFriendInvite(long neighborZid, BaseFacebookDialogListener listener) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("Name", getCurrentFacebookUser().getDisplayName());
        
        // Unlike the level posts this addon begins with "?", and it carries the channel, category,
        // recipient id and sender id.
        String ztrackString = "?channel=wall_to_wall&category=invite&to_id=" + neighborZid + "&from_id=" + getCurrentFacebookUser().getId();
        // The invite is reported to tracking before the dialog opens, so it is recorded even if
        // the user then cancels the post.
        _villeController.ztrackMessageFromTo(String.valueOf(neighborZid), "wall_to_wall", "invite", null, null, null, null, "ok", null);
        postFeedMessageToFriendsWall(neighborZid, PostFeedType.NEIGHBOR_INVITE, ztrackString, arguments, listener);
    }


    //========================================================================================== 
    // Protected methods
    //========================================================================================== 

    protected ProtoFeed hackUpProtoFeedEntity(ProtoFeed feed) {
        Log.w(TAG, "proto feed entity hacked-up!!!");

        // The feed object is changed in place and returned; with no controller its links stay as
        // they were.
        if ( _villeController != null ) {
            String hostname = _villeController.getConfig().getString("ZGameServerHostname");
            feed.setActionLink(hackProtoFeedLink(feed.getActionLink(), hostname));
            feed.setImageUrl(hackProtoFeedLink(feed.getImageUrl(), hostname));
            feed.setMainLink(hackProtoFeedLink(feed.getMainLink(), hostname));
        }

        return feed;
    }


    protected String hackProtoFeedLink(String link, String hostname) {
        String retMe = link;

        // proceed with the transform-hack
        if ( link != null && link.length() != 0 ) {
            // Only links starting with HACK_COREY_CONSTANT are rewritten, by swapping that prefix
            // for the hostname plus "/": with hostname "H", the prefix followed by "img/a.png"
            // becomes "H/img/a.png"; null, empty and other links come back as given.
            if ( link.startsWith(HACK_COREY_CONSTANT) ) {
                retMe = hostname + "/" + link.substring(HACK_COREY_CONSTANT.length());
            }
        }

        return retMe;
    }


    protected void postFeedMessageToFriendsWall(long friendId, PostFeedType postType, String mainLinkAddon, Map<String, String> arguments, BaseFacebookDialogListener listener) {

        // hack-up the proto feed object prior to publishing...
        ProtoFeed feed = hackUpProtoFeedEntity(_villeController.getProtoDatabase().getProtoFeedByKey(postType._key));

        // Localization keys use the PostFeedType ordinal, so a type at ordinal 2 reads
        // "2_headerText", "2_bodyText" and "2_action" from "proto_feeds"; reordering that enum
        // changes which texts are used.
        String headerText = _villeController.getLocalizationManager().translate("proto_feeds", postType.ordinal() + "_headerText", arguments);
        String bodyText = _villeController.getLocalizationManager().translate("proto_feeds", postType.ordinal() + "_bodyText", arguments);
        String action = _villeController.getLocalizationManager().translate("proto_feeds", postType.ordinal() + "_action", arguments);

        String mainLink = null;
        if (mainLinkAddon == null) {
            mainLink = feed.getMainLink();
        } else {
            // The addon is appended after link rewriting, so tracking parameters follow the
            // rewritten host.
            mainLink = feed.getMainLink() + mainLinkAddon;
        }

        if ( listener == null ) {
            // A default listener stands in for null, so the library always receives one.
            listener = new BaseFacebookDialogListener();
        }

        _defaultFacebookManager.postFeedMessageToFriendsWall(_villeController.getVilleGameActivity(), friendId, headerText, bodyText, mainLink, action, feed.getActionLink(), feed.getImageUrl(), arguments, listener);
    }


    /**
     * Same steps as postFeedMessageToFriendsWall, but it posts to the user's own wall and takes no
     * friend id.
     */
    protected void postFeedMessageToWall(PostFeedType postType, String mainLinkAddon, Map<String, String> arguments, BaseFacebookDialogListener listener) {

        // hack-up the proto feed object prior to publishing...
        ProtoFeed feed = hackUpProtoFeedEntity(_villeController.getProtoDatabase().getProtoFeedByKey(postType._key));

        String headerText = _villeController.getLocalizationManager().translate("proto_feeds", postType.ordinal() + "_headerText", arguments);
        String bodyText = _villeController.getLocalizationManager().translate("proto_feeds", postType.ordinal() + "_bodyText", arguments);
        String action = _villeController.getLocalizationManager().translate("proto_feeds", postType.ordinal() + "_action", arguments);

        String mainLink = null;
        if (mainLinkAddon == null) {
            mainLink = feed.getMainLink();
        } else {
            mainLink = feed.getMainLink() + mainLinkAddon;
        }

        if ( listener == null ) {
            listener = new BaseFacebookDialogListener();
        }
        
        _defaultFacebookManager.postFeedMessageToWall(_villeController.getVilleGameActivity(), headerText, bodyText, mainLink, action, feed.getActionLink(), feed.getImageUrl(), arguments, listener);
    }
}
