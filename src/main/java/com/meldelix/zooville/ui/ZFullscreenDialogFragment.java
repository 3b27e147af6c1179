package com.meldelix.zooville.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldelix.zooville.activities.ZooVilleGameActivity;

public abstract class ZFullscreenDialogFragment extends ZDialogFragment {

  @Override
  public void onResume() {
    super.onResume();
    if( _controller!=null && _controller.getZooVilleGameActivity()!=null ) {
      _controller.getZooVilleGameActivity().hideHud();
    }
  }
  
  /**
   * Keeps the HUD hidden while any other fullscreen dialog is still on the back stack.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    // will not return hud if there's a fullscreen dialog in the fragment backstack
    // the assumption here is that the backstack for all fragments should be empty when returning to game world
    if (getFragmentManager() != null) {
      for (int i = getFragmentManager().getBackStackEntryCount()-1; i >= 0; i--) {
        FragmentManager.BackStackEntry bsEntry = getFragmentManager().getBackStackEntryAt(i);
        // Back stack entry names are used as fragment tags, so fragments must be added with
        // matching name and tag.
        Fragment fragment = getFragmentManager().findFragmentByTag(bsEntry.getName());
        if (fragment != null && fragment instanceof ZFullscreenDialogFragment && fragment != this) {
          super.onDismiss(dialog);
          return; // abort
        }
      }
    }
    
    // no fragment dialogs in backstack, show the hud
    if( getActivity() != null && getActivity() instanceof ZooVilleGameActivity) {
      ((ZooVilleGameActivity)getActivity()).showHud();
    }

    super.onDismiss(dialog);
  }
}
