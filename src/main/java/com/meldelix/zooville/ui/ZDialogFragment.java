/*
 * Base class for the game's dialog fragments, covering background snapshot loading, quest-effect
 * highlighting and view teardown. Subclasses queue snapshot requests with queueSnapshot and start
 * them with getSnapshotsAsync. A cancellable task turns each queued entity into an image through
 * prepareForSnapshot, then puts the images into their views on the main thread, or releases them
 * if the dialog is gone by then. A back-stack listener tracks whether this dialog is the top
 * entry, and only while it is does it keep a quest-effect listener registered to draw or remove an
 * FTUEArrow over a named child view. Dismissal and destruction cancel tasks, recycle queued
 * bitmaps, unregister listeners and detach drawable callbacks across the view tree.
 */
package com.meldelix.zooville.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.ui.AbstractBaseActivity;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.quest.QuestEffectData;
import com.meldelix.mobileville.quest.QuestEffectListener;
import com.meldelix.zooville.activities.BaseZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.ftue.FTUEArrow;
import com.meldelix.zooville.visual.animal.ZooAnimalSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ZDialogFragment extends DialogFragment {
  public final static String TAG = ZDialogFragment.class.getSimpleName();
  private final static boolean DEBUG_LOGGING = false;
  
  /**
   * Set by the first global layout pass, after which quest-effect registration no longer needs to
   * wait for layout.
   */
  protected boolean layoutCompleted = false;
  /**
   * Holds only tasks started with autoCancel true; created lazily and cancelled together on
   * dismissal.
   */
  protected ArrayList<ZAsyncTask<?,?,?>> _tasks;
  /**
   * Starts true and turns false on the first dismiss or onDismiss; background callbacks check it
   * before touching views.
   */
  protected AtomicBoolean _dialogAlive = new AtomicBoolean(true);
  protected ZooVilleController _controller;
  protected View _view;
  /**
   * Each entry is an Object[6] of entity, image view, genetics, cache, silhouette and
   * cache-file-mandatory flags; slot 0 is later replaced by the prepared image.
   */
  protected ArrayList<Object> _snapshots;
  protected FTUEArrow _ftueArrow;
  
  /**
   * Registers the quest-effect listener once, after the first layout pass, and then unregisters
   * itself so later layouts cost nothing.
   */
  ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (!layoutCompleted) {
        layoutCompleted = true;
        setupQuestEffectListener();
        _view.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);
      }
    }
  };
  
  public boolean isDialogAlive() {
    return _dialogAlive.get();
  }
  
  protected AbstractBaseActivity getBaseActivity() {
    return (getActivity() != null) ? (AbstractBaseActivity) getActivity() : null;
  }
  
  /**
   * Tasks with autoCancel false still run but are never cancelled by cancelTasks; a null task is
   * ignored.
   */
  protected <Params> void executeTask(ZAsyncTask<Params, ?, ?> task, boolean autoCancel, Params... params) {
    if (task != null) {
      if (_tasks == null)
        _tasks = new ArrayList<ZAsyncTask<?,?,?>>(2);
      if (autoCancel)
        _tasks.add(task);
      // _controller is only assigned in onCreate when the application is a DreamZooApplication, so
      // this call relies on that having happened.
      _controller.executeOnWorkerThread(task, params);
    }
  }
  
  protected void cancelTasks() {
    if (_tasks != null && _tasks.size() != 0) {
      // Cancels with interruption but leaves the tasks in the list.
      for (int i = _tasks.size()-1; i >= 0; i--) {
        _tasks.get(i).cancel(true);
      }
    }
  }
  
  /**
   * Returns without starting a task when nothing has been queued, so queueSnapshot must be called
   * first.
   */
  protected void getSnapshotsAsync() {
    int count = getSnapshotCount();
    if (count == 0)
      return;
    
    executeTask(new ZAsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        // Runs off the main thread and stops early between entries once the task is cancelled.
        buildSnapshots(this);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Cancellation or dismissal while building means nobody will show the images, so they are
        // recycled instead of set.
        if (isCancelled() || ! isDialogAlive()) {
          // should do cleanup (user broke away or dialog dismissed)
          cleanUpSnapshots();
        } else {
          // user still in dialog, apply views
          setSnapshotsOnViews();
        }
      }
    }, true);
  }
  
  /**
   * Runs on the main thread after buildSnapshots; slot 0 of each entry decides the path, either a
   * ready Bitmap or a ZooAnimalSprite that still has to be rendered through the snapshot manager.
   */
  protected void setSnapshotsOnViews() {
    int count = getSnapshotCount();
    
    for (int i = 0; i < count; i++) {
      Object[] info = getSnapshotInfo(i);
      if (info != null) {
        ImageView view = (ImageView)info[1];
        if (info[0] instanceof Bitmap) {
          setSnapshotOnView(view, (Bitmap)info[0]);
        } else if (info[0] instanceof ZooAnimalSprite) {
          // Any throwable is swallowed here so the loop still reaches the remaining entries.
          try {
            // build the snapshot on the main thread (async might jack ui)
            constructSnapshot((ZooAnimalSprite)info[0], (Boolean)info[3], (Boolean)info[4], (Boolean)info[5],
                    new SnapShotListener(view));
          } catch (Throwable t) {
          }
        } else {
          Log.e(TAG, "improper use of snapshot framework - did you forget to override prepareForSnapshot?");
        }
      }
    }
  }
  
  protected void setSnapshotOnView(ImageView view, Bitmap snapshot) {
    view.setImageBitmap(snapshot);
  }
  
  /**
   * Synchronized with the other snapshot accessors because buildSnapshots reads the list from the
   * background task; null entities are logged and not queued.
   */
  protected synchronized void queueSnapshot(ProtoEntity entity, ImageView view, Genetics genetics, boolean cache, boolean silhouette, boolean pCacheFileMandatory) {
    if (entity == null) {
      Log.w(TAG, "cannot queue snapshot for null entity");
    } else {
      if (_snapshots == null)
        _snapshots = new ArrayList<Object>(2);
      
      // entity, view, genetics, cache, silhouette, pCacheFileMandatory
      _snapshots.add(new Object[] { entity, view, genetics, cache, silhouette, pCacheFileMandatory });
    }
  }
  
  /**
   * Works from copies returned by getSnapshotInfo, so only updateSnapshotInfo changes shared
   * state; the base prepareForSnapshot returns null, which leaves slot 0 null and makes
   * setSnapshotsOnViews log an error.
   */
  protected void buildSnapshots(ZAsyncTask<Void, Void, Void> task) {
    try {
      int count = getSnapshotCount();
      
      for (int i = 0; i < count && ! task.isCancelled(); i++) {
        Object[] info = getSnapshotInfo(i);
        if (info != null) {
          // Passes slot 4, the silhouette flag; the cache flags are used only later by
          // constructSnapshot.
          Object bitmap = prepareForSnapshot((ProtoEntity)info[0], (Genetics)info[2], (Boolean)info[4]);
          updateSnapshotInfo(i, bitmap);
        }
      }
    } catch (Throwable t) {
    }
  }
  
  /**
   * Returns the number of snapshots which have been queued.
   */
  protected synchronized int getSnapshotCount() {
    return (_snapshots == null) ? 0 : _snapshots.size();
  }
  
  /**
   * Stores a snapshot object (bitmap).
   */
  protected synchronized void updateSnapshotInfo(int i, Object bitmap) {
    boolean updated = false;
    // The entry can be missing if cleanUpSnapshots ran mid-build, for example after a dismissal
    // that nulled the list while index 2 was being prepared.
    if (_snapshots != null && i < _snapshots.size()) {
      Object[] info = (Object[])_snapshots.get(i);
      if (info != null) {
        info[0] = bitmap;
        updated = true;
      }
    }
    
    // A bitmap that found no entry is recycled at once, since nothing else holds a reference to
    // it.
    if (! updated) {
      if (bitmap != null && bitmap instanceof Bitmap)
        ((Bitmap)bitmap).recycle();
    }
  }
  
  /**
   * Returns a copy of the snapshot info as an array, or null if there is no entry at the index.
   * @param i index of the queued snapshot
   * @return <code>Object[]</code> detailing the snapshot information (entity, image view, genetics, cache, silhouette, cache file mandatory)
   */
  protected synchronized Object[] getSnapshotInfo(int i) {
    Object[] out = null;
    
    if (_snapshots != null && i < _snapshots.size()) {
      Object[] internal = (Object[])_snapshots.get(i);
      // Copies the six slots so callers can read them without holding the lock while the stored
      // array keeps changing.
      out = new Object[] { internal[0], internal[1], internal[2], internal[3], internal[4], internal[5] };
    }
    
    return out;
  }
  
  protected synchronized void cleanUpSnapshots() {
    if (_snapshots != null && _snapshots.size() != 0) {
      // Walks backwards so removals do not shift the entries still to be visited.
      for (int i = _snapshots.size()-1; i >= 0; i--) {
        if (_snapshots.get(i) instanceof Object[]) {
          Object[] snapshotData = (Object[])_snapshots.get(i);
          if (snapshotData.length > 0) {
            // Only Bitmaps are recycled; a sprite or entity left in slot 0 is just dropped.
            if (snapshotData[0] instanceof Bitmap)
              ((Bitmap)snapshotData[0]).recycle();
            snapshotData[0] = null;
          }
          if (snapshotData.length > 1)
            snapshotData[1] = null;
        }
        
        _snapshots.remove(i); // should be cleaned up now
      }
      // Nulling the list makes getSnapshotCount return 0 until new snapshots are queued.
      _snapshots = null;
    }
  }
  
  /**
   * Returns an object to be used as a <b>Bitmap</b>.
   * @throws IOException if unable to setup snapshot
   */
  protected Object prepareForSnapshot(ProtoEntity entity, Genetics genetics, boolean silhouette) throws IOException {
    // Default yields no image; subclasses that queue snapshots are expected to return a Bitmap or
    // ZooAnimalSprite.
    return null;
  }
	
	/**
	 * Returns null unless the context is a BaseZooVilleGameActivity whose manager exists and is
	 * not destroyed.
	 */
	public static SnapshotManager getSnapshotManager(Context context) {
	  SnapshotManager manager = null;
	  if (context instanceof BaseZooVilleGameActivity) {    
	    manager = ((BaseZooVilleGameActivity)context).getSnapshotManager();
	    if (manager != null && manager.isDestroyed())
	      manager = null; // the manager has been closed
	  }   
	  return manager;
	}
	
	protected SnapshotManager getSnapshotManager() {
	  return getSnapshotManager(getActivity());
	}
	
	/**
	 * Requests a snapshot of the animal from the snapshot manager, if one is available.
	 * @param pAnimal
	 * @param cache
	 * @param silhouette
	 * @param pCacheFileMandatory
	 * @param listener
	 * @throws IOException On error grabbing snapshot 
	 */
	protected void constructSnapshot(ZooAnimalSprite pAnimal, boolean cache, boolean silhouette, boolean pCacheFileMandatory, SnapshotManager.ISnapshotCallback listener) throws IOException {
      // With no usable manager the request is dropped and the listener is never called.
      SnapshotManager manager = getSnapshotManager();
		  if (manager != null) {
		    manager.getSnapshot(pAnimal, silhouette, cache, pCacheFileMandatory, listener);
		  }   
	}
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Leaves _controller null for any other application type.
    if (getActivity().getApplication() instanceof DreamZooApplication)
      _controller = ((DreamZooApplication)getActivity().getApplication()).getController();
  }
  
  public void dismiss() {
    // ignore repeated dismiss() calls for a dialog already dismissed
    if (_dialogAlive.compareAndSet(true, false)) {
      super.dismiss();
    }
  }
  
  public void onDismiss(DialogInterface dialog) {
    // Also clears the flag when the dialog closes without going through dismiss, such as by back
    // press.
    _dialogAlive.getAndSet(false);
    // Tasks are cancelled before the snapshots are freed, so a task finishing late takes the
    // cleanup path in onPostExecute.
    cancelTasks();
    cleanUpSnapshots();
    super.onDismiss(dialog);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Overrides onSearchRequested on the dialog to return false.
    Dialog dialog = new ZDialog(getActivity(), this.getTheme()) {
      public boolean onSearchRequested() {
        // disable search overlay display
        return false;
      }
    };
    return dialog;
  }
  
	protected ShieldedOnClickListener onCloseButtonClickedListener = new ShieldedOnClickListener() {
		public void onClickImpl(View v) {
			// Plays the tab sound, then pops the whole back stack through DialogFragmentUtil.
			_controller.playSound("tab");
			DialogFragmentUtil.popBackFullStack(ZDialogFragment.this.getFragmentManager());
		}
	};

  private FragmentManager.OnBackStackChangedListener mOnBackStackChangeListener;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    _view = view;

    // Treats this dialog as visible only when the top back-stack entry's name equals this class's
    // simple name, ignoring case; an empty stack or any other top entry counts as hidden.
    mOnBackStackChangeListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
          FragmentManager fragmentManager = getActivity() != null ? getActivity().getSupportFragmentManager() : null;
          if (getActivity() != null && fragmentManager != null ) {
            int size = fragmentManager.getBackStackEntryCount();
            FragmentManager.BackStackEntry bse = size > 0 ? fragmentManager.getBackStackEntryAt(size - 1) : null;
            if (bse != null && bse.getName() != null && bse.getName().equalsIgnoreCase(ZDialogFragment.this.getClass().getSimpleName())) {
              onBecameVisiblePrivate();
            } else {
              onBecameHiddenPrivate();
            }
          }
        }
    };

    getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangeListener);
  }

  @Override
  public void onDestroyView() {
    // Breaks drawable-to-view callback links across the whole tree before the view is released.
    unbindDrawables(_view);

    // request collection of the released drawables
    System.gc();

    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Unregisters the quest listener and removes any arrow before the back-stack listener is
    // detached.
    onBecameHiddenPrivate();

    // Assumes the fragment is still attached, since getActivity is used without a null check.
    getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangeListener);

    if (_controller.getQuestEffectManager() != null) {
      _controller.getQuestEffectManager().removeListener(_questEffectListener);
    }

    super.onDestroy();
  }

  /**
   * Recurses depth-first, clearing callbacks on backgrounds, image drawables and compound
   * drawables, and delegates to TTFButton for its own drawables.
   */
  protected void unbindDrawables(View view) {
    if (view != null) {
      if (view.getBackground() != null) {
        clearDrawableCallback(view.getBackground());
      }

      if (view instanceof ImageView) {
        clearDrawableCallback(((ImageView) view).getDrawable());
      }

      if (view instanceof TextView) {
        Drawable[] sideDrawables = ((TextView) view).getCompoundDrawables();

        for (Drawable drawable : sideDrawables) {
          clearDrawableCallback(drawable);
        }
      }

      if (view instanceof TTFButton) {
        ((TTFButton) view).unbindDrawables();
      }

      if (view instanceof ViewGroup) {
        int childCount = ((ViewGroup) view).getChildCount();

        for (int i = 0; i < childCount; i++) {
          unbindDrawables(((ViewGroup) view).getChildAt(i));
        }

        // AdapterView rejects removeAllViews with UnsupportedOperationException, so that case is
        // caught and its children stay attached.
        try {
          ((ViewGroup) view).removeAllViews();
        } catch (UnsupportedOperationException e) { }
      }

      if (view instanceof AdapterView) {
        AdapterView<?> adapterView = (AdapterView<?>) view;
        for (int i = 0; i < adapterView.getChildCount(); i++) {
          View childView = adapterView.getChildAt(i);
          unbindDrawables(childView);
        }
      }
    }
  }

  private void clearDrawableCallback(Drawable drawable) {
    if (drawable != null) {
      drawable.setCallback(null);
    }
  }

  /**
   * Receives snapshot manager results and puts the captured bitmap into one image view.
   */
  protected class SnapShotListener implements SnapshotManager.ISnapshotCallback {
      private ImageView _imageView;
      
      public SnapShotListener(ImageView v){
          _imageView = v;
      }
      
      /**
       * Returns true only when the bitmap was posted to the UI thread; the runnable checks
       * isDialogAlive again because dismissal can happen between posting and running.
       */
      public boolean onSnapshotCaptured(final Bitmap pBitmap) {
        final boolean success;
        if (isDialogAlive() && _controller != null && _controller.getZooVilleGameActivity() != null) {
          _controller.getZooVilleGameActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // user could have dismissed dialog and this would still execute
                if (isDialogAlive())
                  setSnapshotOnView(_imageView, pBitmap);
              }
            }
          );
          success = true;
        } else {
          success = false;
        }
        return success;
      }

      public void onSnapshotCaptureFailed(Throwable pThrowable) {
    	  
      }

      public void onSnapshotCacheFailed(Throwable pThrowable) {
          
      }

      public void onSnapshotCached(ZMAssetsManager pAssetsManager, String pFilename) {
      }
      
  }
  
  /**
   * Adds the listener and then calls notifyListenerOfEnactedEffects with it, so effects already
   * enacted reach this dialog too.
   */
  protected void setupQuestEffectListener() {
    if (_controller.getQuestEffectManager() != null) {
      _controller.getQuestEffectManager().addListener(_questEffectListener);
      _controller.getQuestEffectManager().notifyListenerOfEnactedEffects(_questEffectListener);
    }
  }

  /**
   * Moves each callback onto the UI thread, runs the subclass hook, and then handles the
   * HIGHLIGHT_UI_IN_VIEW_CONTROLLER subtype itself.
   */
  private QuestEffectListener _questEffectListener = new QuestEffectListener() {
      @Override
      public void beginQuestEffect(final QuestEffectData pQuestEffectData) {
        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ZDialogFragment.this.beginQuestEffect(pQuestEffectData);

                switch (pQuestEffectData._subType) {
                  case HIGHLIGHT_UI_IN_VIEW_CONTROLLER:
                    highlightUIInViewController(pQuestEffectData);
                    break;
                }
              }
            });
        }
      }

      @Override
      public void endQuestEffect(final QuestEffectData pQuestEffectData) {
        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ZDialogFragment.this.endQuestEffect(pQuestEffectData);

              switch (pQuestEffectData._subType) {
                case HIGHLIGHT_UI_IN_VIEW_CONTROLLER:
                  unhighlightUIInViewController(pQuestEffectData);
                  break;
              }
            }
          });
        }
      }
    };

  /**
   * Before the first layout the registration is deferred to _globalLayoutListener, so a quest
   * effect is not handled before the dialog's views are laid out.
   */
  private void onBecameVisiblePrivate() {
    if (layoutCompleted) {
      setupQuestEffectListener();
    } else {
      _view.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    onBecameVisible();
  }

  protected void onBecameVisible() {

  }

  /**
   * Always unregisters, and removes any arrow through the null-effect path, which skips the
   * layout-name check.
   */
  protected void onBecameHiddenPrivate() {
    if (_controller.getQuestEffectManager() != null) {
      _controller.getQuestEffectManager().removeListener(_questEffectListener);
    }

    if (_ftueArrow != null) {
      unhighlightUIInViewController(null);
    }

    onBecameHidden();
  }

  protected void onBecameHidden() {

  }

  /**
   * Hook that lets subclasses block highlights; the default allows all.
   */
  protected boolean shouldShowEffect(QuestEffectData effectData) {
    return true;
  }

  protected void highlightUIInViewController(final QuestEffectData effectData) {
    // The effect targets this dialog only if _arrowTargetLayout equals the class simple name,
    // ignoring case; an effect for another dialog is ignored.
    if (getActivity() != null && shouldShowEffect(effectData) && effectData._arrowTargetLayout.equalsIgnoreCase(this.getClass().getSimpleName())) {
      // Looks up the view id by resource name in the app package; 0 means no such id exists, so
      // nothing is drawn.
      final int id = getResources().getIdentifier(effectData._arrowTargetId, "id", getActivity().getPackageName());
      if (id != 0) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (getView() != null) {
              View target = getView().findViewById(id);
              if (target != null) {
                // One arrow is created and added to the root view only if the root is a ViewGroup,
                // then reused; later effects only call setupArrow again.
                if (_ftueArrow == null) {
                  _ftueArrow = new FTUEArrow(getActivity());

                  if (getView() instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) getView();
                    group.addView(_ftueArrow);
                  }
                }
                _ftueArrow.setupArrow(effectData, id);
              }
            }
          }
        });
      }
    }
  }

  protected void unhighlightUIInViewController(final QuestEffectData effectData) {
    // A null effect removes the arrow unconditionally; otherwise only an effect aimed at this
    // class does.
    if (effectData == null || effectData._arrowTargetLayout.equalsIgnoreCase(this.getClass().getSimpleName())) {
      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ViewGroup group = (ViewGroup) getView();
            if (group != null && _ftueArrow != null) {
              // The arrow may already be gone (never created, or removed by an earlier post).
              _ftueArrow.removeAllViews();
              group.removeView(_ftueArrow);
              _ftueArrow = null;
            }
          }
        });
      }
    }
  }


  protected void beginQuestEffect(QuestEffectData questEffectData) {
    //optional override
  }

  protected void endQuestEffect(QuestEffectData questEffectData) {
    //optional override
  }
  
  /**
   * Forwards to the game activity's completeFocusOperation when the controller and activity are
   * both present, and otherwise does nothing.
   */
  protected void completeFocusOperation() {
    if (_controller != null &&
        _controller.getZooVilleGameActivity() != null) {
      _controller.getZooVilleGameActivity().completeFocusOperation();
    }
  }
}
