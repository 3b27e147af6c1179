/*
 * Holds the player's zoo code in two forms, a number sent to the server and a display string
 * derived from it, and turns typed codes into neighbor requests. setZooCodeForServer keeps both
 * forms in step, and the base-class conversion helpers do the work in both directions. The
 * confirmed and pending neighbor lists start empty. They answer lookup by code and are returned as
 * arrays.
 */
package com.meldelix.zooville.social;

import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.transport.NeighborTransaction;
import com.meldelix.zooville.controller.ZooVilleController;

import java.util.ArrayList;

public class ZooVilleZooCodeManager extends ZooCodeManager
{
  private static final String TAG = ZooVilleZooCodeManager.class.getSimpleName();
  
  /**
   * Stays null until setZooCodeForServer is first called.
   */
  private String _zooCodeForDisplay = null;
  private long   _zooCodeForServer;
  
  private ZooVilleController _zooController;
  
  private ArrayList<VilleSocialNeighbor> _neighbors;
  private ArrayList<VilleSocialNeighbor> _pendingNeighbors;
  
  public ZooVilleZooCodeManager(ZooVilleController zooController)
  {
    super();
    
    _zooController = zooController;
    
    _neighbors = new ArrayList<VilleSocialNeighbor>();
    _pendingNeighbors = new ArrayList<VilleSocialNeighbor>();
  }
  
  public String getZooCodeForDisplay()
  {
    return _zooCodeForDisplay;
  }
  
  public void setZooCodeForServer(long zooCodeForServer)
  {
    _zooCodeForServer = zooCodeForServer;
    
    // The display form is recomputed on every set, so the two forms never disagree.
    _zooCodeForDisplay = getZooCodeForDisplay(getZooCodeForServer());
  }
  
  public long getZooCodeForServer()
  {
    return _zooCodeForServer;
  }
  
  /**
   * Converts a typed code without storing it; the stored server code is unchanged.
   */
  public long getZooCodeForServer(String zooCodeAlpha)
  {
    return convertZooCodeToBase10(zooCodeAlpha);
  }
  
  public boolean isNeighbor(String zooCodeAlpha)
  {
    return isIdInList(zooCodeAlpha, _neighbors);
  }
  
  public boolean isPendingNeighbor(String zooCodeAlpha)
  {
    return isIdInList(zooCodeAlpha, _pendingNeighbors);
  }
 
  public boolean addNeighborByZooCode(String zooCodeAlpha, ZMTransactionListener neighborListener)
  {
    boolean success = false;
    
    // Null or empty codes return false without any conversion.
    if(zooCodeAlpha != null && zooCodeAlpha.length() != 0)
    {
      long zooCodeNumeric = convertZooCodeToBase10(zooCodeAlpha);
      
      // A converted value of 0 is treated as invalid, and no transaction is queued for it.
      if(zooCodeNumeric != 0)
      {
        // True means only that the request was queued; whether the server accepts it reaches the
        // listener passed in.
        success = true;
        
        // Kick-off a neighbor add transaction.
        NeighborTransaction trans = new NeighborTransaction(null, neighborListener);
        trans.addAnonymousNeighborRequest(zooCodeNumeric);
        
        _zooController.getTransactionManager().addTransaction(trans, false);
      }
    }
    
    return success;
  }
  
  public VilleSocialNeighbor[] getConfirmedNeighbors()
  {
    return listToArray(_neighbors);
  }
  
  public VilleSocialNeighbor[] getPendingNeighbors()
  {
    return listToArray(_pendingNeighbors);
  }
}
