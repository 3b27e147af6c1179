/*
 * A ZMSocialNetwork subclass that only stores and returns the map passed to
 * setCurrentUserMeGraphResponse. Its login, logout and transaction callbacks have empty bodies,
 * and promptUserForSNLogin returns null.
 */
package com.meldelix.mobile.social;

import android.app.AlertDialog;

import com.meldelix.mobile.transport.ZMTransaction;

import java.util.Map;

@Deprecated
public class ZMFacebookSocialNetwork extends ZMSocialNetwork {

	private Map<?, ?> _currentUserMeGraphResponse;

	public Map<?, ?> getCurrentUserMeGraphResponse() {
		return _currentUserMeGraphResponse;
	}

	public void setCurrentUserMeGraphResponse(Map<?, ?> currentUserMeGraphResponse) {
		this._currentUserMeGraphResponse = currentUserMeGraphResponse;
	}


	@Override
	public void loginWithCallbackTarget(Object loginCallbackTarget) {

	}

	public void logout() {

	}

	protected void fbDidLogin() {
		
	}

	protected void fbDidNotLogin(boolean cancelled) {
		
	}

	protected void fbDidLogout() {
		
	}

	@Override
	protected void succeededWithResult(Map<?, ?> hashmap, ZMTransaction transaction) {
		
	}

	@Override
	protected void failedWithResult(Map<?, ?> hashmap, ZMTransaction transaction) {
		
	}

	/**
	 * Callers receive no dialog from this class and must handle null.
	 */
	@Override
	public AlertDialog promptUserForSNLogin(Map<?, ?> dict) {
		return null;
	}
}
