package com.meldelix.mobileville.social;

import android.content.Context;
import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.transport.GameGetNeighborsTransaction;
import com.meldelix.mobileville.transport.GameGetPotentialNeighborsTransaction;
import com.meldelix.mobileville.transport.NeighborTransaction;
import com.meldelix.mobileville.util.ThreadChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class holds all the data associated with neighbor data, including list of confirmed neighbors, 
 * pending neighbors.
 * 
 */

public class VilleSocialManager implements ZMTransactionListener {
	private static final String TAG = VilleSocialManager.class.getSimpleName();
	private static final boolean DEBUG_LOGGING = false;
	public static final int MS_IN_1_HOUR = 3600 * 1000;

	public enum SocialType {
		UNKNOWN,
		FACEBOOK,
		ZOOCODE,
		COMMUNITY
	};
	
	protected VilleController _controller;

    protected Context _context;

    
	/**
	 * The neighbor who's home is being shown on the screen OR neighbor that user has just attempted to visit,
     * but the visit has not happened yet (the server has not confirmed it)
	 */
	protected VilleSocialNeighbor _currentNeighbor;			// neighbor who's home is currently shown
	protected VilleSocialNeighbor _loadingNeighbor;
    
    protected ArrayList<VilleSocialNeighborLoadListener> _socialNeighborLoadListeners;
    protected ArrayList<VilleSocialNeighborLoadListener> _socialNeighborLoadPendingListeners;
    protected ArrayList<VilleSocialNeighborLoadListener> _facebookFriendLoadListeners;

    protected boolean _isSocialNeighborUpdateInProgress;
    protected long _lastFacebookFriendsDataLoad;

	protected boolean _facebookFriendsAreDirty;
	protected boolean _socialNeighborsAreDirty;

	protected ArrayList<VilleSocialNeighbor> _confirmedNeighbors;
	protected ArrayList<VilleSocialNeighbor> _pendingNeighbors;
	protected ArrayList<VilleSocialNeighbor> _invitedFBUsers;

	protected VilleFacebookManager _facebookManager;
	
	public VilleSocialManager(Context context, VilleController controller, VilleFacebookManager facebookManager) {
		_controller = controller;
		_context = context;
		_facebookManager = facebookManager;
		
		_currentNeighbor = null;
		_loadingNeighbor = null;

        _socialNeighborLoadListeners = new ArrayList<VilleSocialNeighborLoadListener>();
        _socialNeighborLoadPendingListeners = new ArrayList<VilleSocialNeighborLoadListener>();
        _facebookFriendLoadListeners = new ArrayList<VilleSocialNeighborLoadListener>();

		_isSocialNeighborUpdateInProgress = false;
        _lastFacebookFriendsDataLoad = 0;
        _facebookFriendsAreDirty = true;

		_socialNeighborsAreDirty = true;

        _confirmedNeighbors = new ArrayList<VilleSocialNeighbor>();
		_pendingNeighbors = new ArrayList<VilleSocialNeighbor>();
		_invitedFBUsers = new ArrayList<VilleSocialNeighbor>();
    }

    public VilleFacebookManager getFacebookManager() {
    	return (_facebookManager);
    }

    /*
     * sets the neighbor whose visit has been requested but not yet confirmed by the server
     */
    public void setLoadingNeighbor(VilleSocialNeighbor neighbor){
    	_loadingNeighbor = neighbor;
    }
    
    /**
     * returns the current neighbor
     */
    public VilleSocialNeighbor getCurrentNeighbor(){
    	return _currentNeighbor;
    }
    
    /**
     * Revert back to base state when visit request fails 
     */
    
    public void revertCurrentNeighborChange(){
    	_loadingNeighbor = null;
    }
    
	/**
	 * Clears both the shown and the loading neighbor, unlike revertCurrentNeighborChange, which
	 * keeps the shown one.
	 */
	public void resetCurrentNeighbor() {
		_currentNeighbor = null;
		_loadingNeighbor = null;
	}
	
	/**
	 * Moves the loading neighbor into place; it is not cleared, and this is null when no visit was
	 * started.
	 */
	public void visitSuccessfull() {
		_currentNeighbor = _loadingNeighbor ;
	}
	
	
    /*
     * get the updated neighbors from the server
     * - if this is called twice in quick succession, the server may get 2 calls and the game will get 2 callbacks
     * - note that the callback isnt guaranteed, so a repeated call resends the request
     */
    public void updateSocialNeighbors(VilleSocialNeighborLoadListener listener) {
        ThreadChecker.assertOnWorkerThread();

    	// When data is clean, the listener is notified at once and no request is sent; a null
    	// listener is simply ignored here.
    	if (!_socialNeighborsAreDirty) {
    		// no need for update
    		if (listener != null) {
    			_socialNeighborLoadListeners.add(listener);
    			notifySocialNeighborListeners();
    		}
    	} else {
            // While a request is in flight, new listeners go to the pending list and another
            // request is sent anyway, because the callback for the first one may never arrive.
            if (_isSocialNeighborUpdateInProgress) {
            	// already in progress, add listener and "retry" by sending a request
            	if (!_socialNeighborLoadPendingListeners.contains(listener)) {
                	_socialNeighborLoadPendingListeners.add(listener);
                }
            	sendUpdateSocialNeighborTransaction();
            } else {
            	// send immediately
            	_isSocialNeighborUpdateInProgress = true;
                // A null listener can be added here, but it is skipped when listeners are
                // notified.
                if (!_socialNeighborLoadListeners.contains(listener)) {
                	_socialNeighborLoadListeners.add(listener);
                }
                sendUpdateSocialNeighborTransaction();
            }
        }
    }
    
    private void sendUpdateSocialNeighborTransaction() {
        GameGetNeighborsTransaction neighborsTrans = new GameGetNeighborsTransaction(null, this);
        neighborsTrans.setRequiresResponse(true);
        _controller.getTransactionManager().addTransaction(neighborsTrans, false);
    }
    
    public void refreshSocialNeighbors()
    {
	    _controller.runOnWorkerThread(
    		new Runnable() {

				@Override
				public void run() {
		    		_socialNeighborsAreDirty = true;
		    		_facebookFriendsAreDirty = true;
		    		_lastFacebookFriendsDataLoad = 0;	// we need to force a reload

		            updateFacebookFriends(null);
		            updateSocialNeighbors(null);
				}
    		});
    }

    public void updateFacebookFriends(VilleSocialNeighborLoadListener listener) {
        ThreadChecker.assertOnWorkerThread();

    	if (getFacebookManager().isSessionValid()) {
	        if (!_facebookFriendLoadListeners.contains(listener)) {
	    		_facebookFriendLoadListeners.add(listener);
	        }

	        // Reload when the list is marked dirty or the last load is at least an hour old; with
	        // _lastFacebookFriendsDataLoad at 0 the elapsed time is always at least MS_IN_1_HOUR,
	        // so a reset to 0 forces a reload.
	        if (_facebookFriendsAreDirty || ((System.currentTimeMillis() - _lastFacebookFriendsDataLoad) >= MS_IN_1_HOUR)) {
		        // reload from server
		        sendUpdateFacebookFriendsRequest();
	        } else {
	        	// instantly notify caller
	        	notifyFbFriendListeners();
	        }
    	}
    }

	public ArrayList<VilleSocialNeighbor> getConfirmedNeighbors() {
        return (_confirmedNeighbors);
    }

	public int getCountOfFbNeighbors() {
		int count;
		if (_confirmedNeighbors == null) {
			count = 0;
		} else {
			count = 0;
			for (int i = _confirmedNeighbors.size() - 1; i >= 0; --i) {
				if (_confirmedNeighbors.get(i).getType() == SocialType.FACEBOOK) {
					++count;
				}
			}
		}

		return (count);
}

	public int getCountOfNonFbNeighbors() {
		// Counts every confirmed neighbor whose type is not FACEBOOK, including UNKNOWN.
		return (_confirmedNeighbors == null ? 0 : _confirmedNeighbors.size() - getCountOfFbNeighbors());
	}

	/**
	 * Returns a new list each time, with invited FB users first and pending neighbors after them.
	 */
	public ArrayList<VilleSocialNeighbor> getPendingNeighbors() {
		// invited FB users followed by pending neighbors
		ArrayList<VilleSocialNeighbor> allPendingNeighbors = new ArrayList<VilleSocialNeighbor>(_invitedFBUsers);
		allPendingNeighbors.addAll(_pendingNeighbors);
		
		return (allPendingNeighbors);
    }

	/**
	 * 
	 * @return a list of neighbors that can be visited
	 */
	public ArrayList<VilleSocialNeighbor> getVisitableNeighbors() {
		// currently the same as the confirmed neighbors
		return (_confirmedNeighbors);
	}
	
	/**
	 * Accepts the key's value either as an array or as an object whose keys are zids. For an
	 * object such as {"123": {...}}, the key 123 becomes originalZid; if the entry has no "zid",
	 * originalZid is used for zid too. Entries with neither id are dropped, and missing or
	 * unreadable data gives an empty list.
	 */
	public ArrayList<VilleSocialNeighbor> parseNeighborData(JSONObject result, String transactionKey) {
		ArrayList<VilleSocialNeighbor> neighbors;
		
		if (result == null) {
			neighbors = new ArrayList<VilleSocialNeighbor>();
		} else {
			JSONArray neighborsArray;
			JSONArray neighborNames = null;
			neighborsArray = result.optJSONArray(transactionKey);
	
			if (neighborsArray == null) {
				JSONObject neighborsData;
				neighborsData = result.optJSONObject(transactionKey);
				
				if (neighborsData == null) {
					neighbors = new ArrayList<VilleSocialNeighbor>();
					return (neighbors);
				}

				neighborNames = neighborsData.names();
				try {
					neighborsArray = neighborsData.toJSONArray(neighborNames);
					if (neighborsArray == null) {
						neighbors = new ArrayList<VilleSocialNeighbor>();
						return (neighbors);
					}
				} catch (JSONException e) {
					neighbors = new ArrayList<VilleSocialNeighbor>();
					return (neighbors);
				}
			}
	
			int numNeighbors = neighborsArray.length();
			neighbors = new ArrayList<VilleSocialNeighbor>(numNeighbors);
			for (int i = 0; i < numNeighbors; ++i) {
				JSONObject neighborData = neighborsArray.optJSONObject(i);
				if (neighborData != null) {
					long originalZid=0;
					// neighborNames is set only in the object form, so originalZid is 0 for arrays
					// unless it is copied from zid below.
					if (neighborNames!=null && neighborNames.length()>i){
						originalZid=neighborNames.optLong(i,0);
					}
						
						long zid=neighborData.optLong("zid", 0);
						if(zid!=0 || originalZid!=0){
							if (zid==0)
								zid=originalZid;
							else if (originalZid == 0)
								originalZid=zid;
							neighbors.add(new VilleSocialNeighbor(_context, originalZid, zid, neighborData, transactionKey));
						}
					
				}
			}
		}
		return (neighbors);
	}

    @Override
	public void succeededWithResult(JSONObject result, ZMTransaction transaction) {
        ThreadChecker.assertOnWorkerThread();

        if (transaction instanceof GameGetPotentialNeighborsTransaction) {
            ArrayList<VilleSocialNeighbor> facebookFriends = parseNeighborData(result, "potentialNeighbors");

            boolean loggedIntoFacebook = _facebookManager.isSessionValid();
            // When the session is no longer valid, the friends list is cleared instead of storing
            // the received data.
            _facebookManager.setFacebookFriends(loggedIntoFacebook ? facebookFriends : new ArrayList<VilleSocialNeighbor>());

            // stays dirty unless logged into FB and some friends were received
            _facebookFriendsAreDirty = (!loggedIntoFacebook || facebookFriends == null || facebookFriends.size() == 0);
            _lastFacebookFriendsDataLoad = System.currentTimeMillis();
    		markFacebookFriendsForConfirmedNeighbours();
        }

        // The three lists are swapped out as whole new objects, so a caller still holding an older
        // list returned by a getter keeps that old list.
        if (transaction instanceof GameGetNeighborsTransaction) {
        	_confirmedNeighbors = parseNeighborData(result, "neighbors");
        	_pendingNeighbors = parseNeighborData(result, "pendingNeighbors");
        	_invitedFBUsers = parseNeighborData(result, "invitedFBUsers");

    		// Neighbour types are marked again after every load, because parsing builds new
    		// neighbour objects with their types taken only from the raw data.
    		markFacebookFriendsForConfirmedNeighbours();
        }
        
        if (transaction instanceof NeighborTransaction) {
        }

        reactToCompletedUpdate(transaction);
    }

	@Override
	public void failedWithResult(JSONObject result, ZMTransaction transaction) {
        reactToCompletedUpdate(transaction);
        if (transaction instanceof GameGetNeighborsTransaction) {
        	_socialNeighborsAreDirty = true;
        }
	}

	@Override
	public void maxRetriesReached(ZMTransaction transaction) {
        reactToCompletedUpdate(transaction);
        if (transaction instanceof GameGetNeighborsTransaction) {
        	_socialNeighborsAreDirty = true;
        }
	}

    /**
     * Success, failure and hitting the retry limit all end here, so listeners are released and the
     * in-progress state is settled whatever the outcome.
     */
    private void reactToCompletedUpdate(ZMTransaction transaction) {
        ThreadChecker.assertOnWorkerThread();

        if (transaction instanceof GameGetNeighborsTransaction) {
            notifySocialNeighborListeners();
            determineNextSocialNeighborUpdate();
        }

        if (transaction instanceof GameGetPotentialNeighborsTransaction) {
            notifyFbFriendListeners();
        }
    }

    private void determineNextSocialNeighborUpdate() {
        ThreadChecker.assertOnWorkerThread();
        // Pending listeners are moved to the active list and served by one more request; only when
        // nothing is pending does the update end and the data count as clean (a failed request
        // marks it dirty again afterwards), so a later call is answered from the cached lists.
        if (_socialNeighborLoadPendingListeners.size() != 0) {
        	// requests pending
        	// note that we might trigger a call again before the previous one returns so we get double 
        	// request, but this is a fallback mechanism to request pending stuff
        	_socialNeighborLoadListeners.addAll(_socialNeighborLoadPendingListeners);
        	_socialNeighborLoadPendingListeners.clear();
        	sendUpdateSocialNeighborTransaction();
        } else {
        	_isSocialNeighborUpdateInProgress = false;
        	_socialNeighborsAreDirty = false;
        }
    }

    private void sendUpdateFacebookFriendsRequest() {
        if (_facebookManager.isSessionValid()) {
            _facebookManager.updateFacebookFriends(this);
        } else {
            // no connection with FB, just fake completion
            reactToCompletedUpdate(new GameGetPotentialNeighborsTransaction(null, null));
        }
    }

    protected void notifySocialNeighborListeners() {
        ThreadChecker.assertOnWorkerThread();
        // Listeners are not called straight away but queued to run on the worker thread, after
        // this method has cleared the list.
        for (int i = _socialNeighborLoadListeners.size() - 1; i >= 0; --i) {
            final VilleSocialNeighborLoadListener listener = _socialNeighborLoadListeners.get(i);
            if (listener != null) {
                _controller.runOnWorkerThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.onSocialNeighborsLoaded();
                        }
                    }
                );
            }
        }
        _socialNeighborLoadListeners.clear();
    }

    protected void notifyFbFriendListeners() {
        ThreadChecker.assertOnWorkerThread();
        if (_facebookFriendLoadListeners != null) {
            for (int i = _facebookFriendLoadListeners.size() - 1; i >= 0; --i) {
                final VilleSocialNeighborLoadListener listener = _facebookFriendLoadListeners.get(i);
                if (listener != null) {
                   	// Unlike social-neighbor listeners, these are called right away on the current
                   	// thread.
                   	listener.onFacebookFriendsLoaded();
                }
            }

            _facebookFriendLoadListeners.clear();
        }
    }
    
    public void socialConnectionChanged() {
    	// retrieve updated FB friend data
    	_lastFacebookFriendsDataLoad = 0;
    	_facebookFriendsAreDirty = true;
    	
    	_facebookManager.setFacebookFriends(new ArrayList<VilleSocialNeighbor>());

    	if (_facebookManager.isSessionValid()) {
            // Auth parameters are updated before the friend reload is queued, so that reload uses
            // the new token.
            _controller.getTransactionManager().updateAuthParameters(_facebookManager.getAccessToken(), Long.toString(_facebookManager.getCurrentFacebookUser().getId()), _facebookManager.getAccessExpires());

        	_controller.runOnWorkerThread(
        		new Runnable() {
					@Override
					public void run() {
						_controller.getSocialManager().updateFacebookFriends(null);
					}
        		});
    	} else {
    		_controller.getTransactionManager().logout();
    	}
    }
    
    public void cleanAndRefreshOfNeighborData()
    {
	    _controller.runOnWorkerThread(
			new Runnable() {
				@Override
				public void run() {
					_facebookManager.setFacebookFriends(new ArrayList<VilleSocialNeighbor>());
					_confirmedNeighbors=new ArrayList<VilleSocialNeighbor>();
					_pendingNeighbors = new ArrayList<VilleSocialNeighbor>();
					_invitedFBUsers = new ArrayList<VilleSocialNeighbor>();
					refreshSocialNeighbors();
				}
			});
    }
    
    protected void markFacebookFriendsForConfirmedNeighbours() {
        ThreadChecker.assertOnWorkerThread();

    	// marks every confirmed or pending neighbour that is also a FB friend playing the game as a FB neighbour
    	final ArrayList<VilleSocialNeighbor> fbFriends = _facebookManager.getFriendsPlayingGame();

    	ArrayList<VilleSocialNeighbor> confirmedAndPendingNeighbours = new ArrayList<VilleSocialNeighbor>();
    	if (_confirmedNeighbors != null) {
    		confirmedAndPendingNeighbours.addAll(_confirmedNeighbors);
    	}
    	if (_pendingNeighbors != null) {
    		confirmedAndPendingNeighbours.addAll(_pendingNeighbors);
    	}

    	if (fbFriends != null) {
    		int confirmedAndPendingNeighboursCount = confirmedAndPendingNeighbours.size();
    		int fbFriendsCount = fbFriends.size();
    		
    		for (int i = 0; i < confirmedAndPendingNeighboursCount; i++) {
    			for (int j = 0; j < fbFriendsCount; j++) {
    				VilleSocialNeighbor neighbour = confirmedAndPendingNeighbours.get(i);
    				
    				// A match on either zid or original zid marks the neighbour as FACEBOOK; the
    				// type is never changed back here.
    				if(neighbour.getZid()==fbFriends.get(j).getZid()|| neighbour.getOriginalZid()==fbFriends.get(j).getZid())//comparing against the original zid as well
    				 {
    					Log.i(TAG,"found fb friend "+neighbour.getZid());
    					neighbour.setType(SocialType.FACEBOOK);
    				}
    			}
    		}
    	}
	}

	/**
	 * Check if the given friend's zid belongs to a pending neighbour
	 */
	public boolean isPendingNeighbor(VilleSocialNeighbor friend)
	{
		// Matches on zid only, not on the original zid.
		for (int i = _pendingNeighbors.size() - 1 ; i >= 0; --i) {
			if (_pendingNeighbors.get(i).getZid() == friend.getZid())
			{
				return true;
			}
		}
		
		return false;
	}
}
