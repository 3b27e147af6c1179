/*
 * Abstract base for social network integrations that holds the current user id, a server time, a
 * logged-in-at-least-once flag and a map of app friends keyed by id. Subclasses must supply
 * loginWithCallbackTarget and promptUserForSNLogin. Most other methods have empty bodies or return
 * fixed values for subclasses to override. Friends are read back as lists built from the map's
 * values, so their order follows the HashMap, not insertion.
 */
package com.meldelix.mobile.social;

import android.app.AlertDialog;

import com.meldelix.mobile.transport.ZMTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public abstract class ZMSocialNetwork {
	
	private Object _loginCallbackTarget;
	private Object _updateCallbackTarget;
	
	private int _serverTime;
	private Date _snLastUpdated;
	
	private Long _currentZLiveUserID;
	private Map<Long, ZMSocialNetworkUser> _appFriendsById = new HashMap<Long, ZMSocialNetworkUser>();
	private boolean _loggedInAtLeastOnce = false;
	
	
	
	public void didLogin(){
		
	}
	
	public void didNotLogin(){
		
	}
	
	public void didLogout(){
		
	}
	
	public abstract void loginWithCallbackTarget(Object target);

	public void SNUserClass() {
		
	}
	
	public void SNUpdateUserTransactionClass(){
		
	}
	
	public Object createSNUserWithZID(String firstName, String lastName, String picURL, String largePicURL, Map<?, ?> dictionary){
		return new Object();
	}
	
	public void addAppFriend(ZMSocialNetworkUser aUser){
		
	}
	
	public void removeAppFriend(){
		
	}
	
	public void removeAllAppFriends(){
		
	}
	
	public ZMSocialNetworkUser friendForFriendId(){
		return null;
	}
	
	public void updateSNData(boolean forceUpdate){
		
	}
	
	public void updateSNDataWithDelegate(Object callbackTarget, boolean shouldLogin, boolean shouldBlockUi){
		
	}
	
	public void resetSNUpdateInterval(){
		
	}
	
	public void getAppFriendsFromSN(){
		
	}
	
	/**
	 * Builds a new list on each call, so changes to the returned list leave the map untouched.
	 */
	public List<ZMSocialNetworkUser> getAppFriends() {
		return new ArrayList<ZMSocialNetworkUser>(_appFriendsById.values());
	}
	
	public Long getCurrentZLiveUserID() {
		return _currentZLiveUserID;
	}
	
	public int getServerTime() {
		return _serverTime;
	}
	
	/**
	 * Note the casing: this public setter stores the value, while the protected
	 * setCurrentZLiveUserID() takes no argument and does nothing.
	 */
	public void setcurrentZLiveUserID(Long currentZLiveUserID) {
		this._currentZLiveUserID = currentZLiveUserID;
	}
	
	public boolean getLoggedInAtLeastOnce() {
		return _loggedInAtLeastOnce;
	}
	
	/**
	 * Stores the field read by getLoggedInAtLeastOnce; the protected
	 * setLoggedInAtLeastOnce(boolean) has an empty body, and loggedInAtLeastOnce() returns false
	 * whatever the field holds.
	 */
	public void setloggedInAtLeastOnce(boolean loggedInAtLeastOnce) {
		this._loggedInAtLeastOnce = loggedInAtLeastOnce;
	}
	
	public void setserverTime(int serverTime) {
		this._serverTime = serverTime;
	}
	
	protected boolean loggedInAtLeastOnce() {
		return false;
	}
	
	protected void loadAppFriends(List<?> users){
		
	}
	
	protected List<ZMSocialNetworkUser> appFriends(){
		return new ArrayList<ZMSocialNetworkUser>(_appFriendsById.values());
	}
	
	protected void setCurrentZLiveUserID(){
		
	}
	
	protected void setLoggedInAtLeastOnce(boolean loggedInAtLeastOnce){
		
	}
	
	protected void succeededWithResult(Map<?, ?> result, ZMTransaction transaction){
		
	}
	
	protected void failedWithResult(Map<?, ?> result, ZMTransaction transaction){
		
	}
	
	public abstract AlertDialog promptUserForSNLogin(Map<?,?> dict);

}
