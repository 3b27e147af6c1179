package com.meldelix.toybox.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a logged-in facebook user.  In addition to their basic
 * FB user information, this class also caches their friend list
 * and app-specific friends.
 *
 */
public class FacebookUser
{
    private boolean mInfoLoaded = false;
    
    private long mId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mGender;
    private String mBirthday;
    
    private List<FacebookFriend> mFacebookFriends;
    private List<FacebookFriend> mAppFriends;
    
    public String getDisplayName()
    {
        // Fields that are null print as "null", for example after clearInfo.
        return String.format( "%s %s", mFirstName, mLastName );
    }
    
    public String getShortDisplayName()
    {
        // Returns the first name followed by the last name's initial
        if ( mLastName != null && mLastName.length() > 0 )
        {
            // Example: "Ann" and "Lee" give "Ann L."; an empty or null last name falls back to the
            // full display name.
            return String.format( "%s %s.", mFirstName, mLastName.substring( 0, 1 ) );
        }
        else
        {
            return getDisplayName();
        }
    }
    
    public long getId()
    {
        return mId;
    }
    
    public String getEmail()
    {
        return mEmail;
    }
    
    public String getFirstName()
    {
        return mFirstName;
    }
    
    public String getLastName()
    {
        return mLastName;
    }
    
    public String getGender()
    {
        return mGender;
    }
    
    public String getBirthday()
    {
        return mBirthday;
    }
    
    /**
     * Returns the Facebook app-specific friends for this user.  If the friends have not been
     * loaded, this method will return null. 
     * 
     * This method is thread-safe.
     *
     * @return List of app friends.
     */
    public synchronized List<FacebookFriend> getAppFriends()
    {
        return mAppFriends;
    }
    
    /**
     * Always returns a new list, empty when app friends are not loaded, so callers can change it
     * without touching this user's state.
     */
    public synchronized List<Long> getAppFriendIds()
    {
        List<Long> friendIds;
        if(mAppFriends == null)
        {
            friendIds = new ArrayList<Long>();
        }
        else
        {
            friendIds = new ArrayList<Long>(mAppFriends.size());
            for (FacebookFriend fbFriend : mAppFriends)
            {
                friendIds.add(fbFriend.getFacebookId());
            }
        }
        return friendIds;
    }
    
    /**
     * Sets the user information for this facebook user.
     *
     * @param firstName The user's first name.
     * @param lastName The user's last name.
     */
    public void setInfo(long id, String firstName, String lastName, 
            String email, String gender, String birthday)
    {
        mFirstName = firstName;
        mLastName = lastName;
        mId = id;
        
        mEmail = email;
        mGender = gender;
        mBirthday = birthday;
        
        mInfoLoaded = true;
    }
    
    /**
     * Returns if the user's info has been loaded.
     *
     * @return Whether the info is loaded.
     */
    public boolean isInfoLoaded()
    {
        return mInfoLoaded;
    }
    
    /**
     * Clears the user's info.
     */
    public synchronized void clearInfo()
    {
        // setInfo always sets the flag, so it is reset afterwards.
        setInfo(0, null, null, null, null, null);
        mInfoLoaded = false;
        mFacebookFriends = null;
        mAppFriends = null;
    }
    
    /**
     * This method is thread-safe.
     * 
     * @param friends The list of Facebook friends.  This can be null to signify that the friends have not been loaded.
     */
    public synchronized void setFacebookFriends(List<FacebookFriend> friends)
    {
        // The list is stored as given, not copied, so later changes by the caller show up here.
        mFacebookFriends = friends;
    }
    
    /**
     * This method is thread-safe.
     * 
     * @param friends The list of app-specific Facebook friends.  This can be null to signify that the app-specific
     *        friends have not yet been loaded.
     */
    public synchronized void setAppFriends(List<FacebookFriend> friends)
    {
        mAppFriends = friends;
    }
    
	/**
	 * Returns whether the Facebook friends for this user have been loaded.
	 * 
	 * This method is thread-safe
	 * 
	 * @return True after setFacebookFriends has been called with a non-null value.
	 */
    public synchronized boolean areFacebookFriendsLoaded()
    {
        return (mFacebookFriends != null);
    }
    
    /**
     * Returns whether the app-specific Facebook friends for this user have been loaded.
     * 
     * This method is thread-safe
     *
     * @return True after setAppFriends has been called with a non-null value.
     */
    public synchronized boolean areAppFriendsLoaded()
    {
        return (mAppFriends != null);
    }
    
    /**
     * Returns the facebook friends list.  This method will return null until setFacebookFriends has been called.
     * 
     * This method is thread-safe.
     *
     * @return List of Facebook friends.
     */
    public synchronized List<FacebookFriend> getFacebookFriends()
    {
        return mFacebookFriends;
    }
    
    /**
     * Determines whether the supplied Facebook ID corresponds to one of this user's facebook friends.
     * 
     * This method is thread-safe.
     * 
     * @param id Facebook ID to test.
     *
     * @return True if the supplied Facebook ID is in this user's friends list.
     */
    public synchronized boolean isFacebookFriend(long id)
    {
        // By default, return that the user is not a facebook friend if we have not loaded their facebook friends.
        boolean isFriend = false;
        
        if (mFacebookFriends != null)
        {
            // Otherwise, make sure the facebook id corresponds to a facebook id in the list of facebook friends.
            for (FacebookFriend friend : mFacebookFriends)
            {
                if (id == friend.getFacebookId())
                {
                    isFriend = true;
                    break;
                }
            }
        }
        
        return isFriend;
    }
    
    /**
     * Determines whether the supplied Facebook ID corresponds to one of this user's app-specific facebook friends.
     * 
     * This method is thread-safe
     * 
     * @param id Facebook ID to test.
     *
     * @return True if the supplied Facebook ID is in the app-specific friends list of this user.  If the app-specific
     *		   friends have not been loaded for this user, returns false.
     */
    public synchronized boolean isAppFriend(long id)
    {
        // By default, return that the user is not an app friend if we have not loaded their app friends.
        boolean isFriend = false;
        
        if (mAppFriends != null)
        {
            // Otherwise, make sure the facebook id corresponds to a facebook id in the list of app friends.
            for (FacebookFriend friend : mAppFriends)
            {
                if (id == friend.getFacebookId())
                {
                    isFriend = true;
                    break;
                }
            }
        }
        
        return isFriend;
    }
    
    /**
     * Returns the number of Facebook friends this user has.
     *
     * This method is thread-safe.  Returns 0 if the friends arent loaded.
     *
     * @return The number of facebook friends.
     */
    public synchronized int getFacebookFriendCount()
    {
        // Both methods hold the same lock, so the list cannot be set to null between the check and
        // size().
        return areFacebookFriendsLoaded() ? mFacebookFriends.size() : 0;
    }
    
    /**
     * Returns the number of app-specific Facebook friends the user has.
     * 
     * This method is thread-safe.  Returns 0 if the app friends arent loaded.
     *
     * @return The number of app-specific facebook friends.
     */
    public synchronized int getAppFriendCount()
    {
        return areAppFriendsLoaded() ? mAppFriends.size() : 0;
    }
    
    /**
     * Returns the FacebookFriend with the specified id, or null if that id does not match any of
     * the users facebook friends.
     * 
     * This method is thread-safe.
     * 
     * @param id Facebook ID of the user to retrieve.
     * @return The FacebookFriend object for that ID, or null.
     */
    public synchronized FacebookFriend getFacebookFriendById(long id)
    {
        // A linear scan by id: if an id appears twice, the first match is returned.
        if (mFacebookFriends != null)
        {
            for (FacebookFriend friend : mFacebookFriends)
            {
                if (id == friend.getFacebookId())
                {
                    return friend;
                }
            }
            return null;
        }
        return null;
    }
    
    @Override 
    public String toString()
    {
        return String.format("<%s: %d - '%s %s' (%s)>", getClass().getName(), mId, mFirstName, mLastName, mEmail);
    }
}
