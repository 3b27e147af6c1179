/*
 * Builds the game scene from a VilleSceneOptions bundle, sets its HUD on the camera, and keeps
 * integer-tagged layers in a sparse array. Each frame runs in this order: the touch handler
 * updates, then two pooled queues of reparent requests run, then the normal entity update, then
 * the queues run again with zero elapsed time. Touch hit-testing walks the layers and their
 * visuals from last to first, keeping the touchable visual with the highest priority that contains
 * the point. empty() clears content and keeps the layers for reuse; dispose() also releases the
 * layers, the HUD contents, the touch handler and the activity reference.
 */
package com.meldelix.mobileville.renderer.entity.scene;

import android.util.SparseArray;

import com.meldelix.mobileville.renderer.entity.scene.options.VilleSceneOptions;
import com.meldelix.mobileville.renderer.entity.visual.VilleLayer;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.util.UpdateParentRunnablePoolUpdateHandler;
import com.meldelix.mobileville.renderer.entity.visual.util.UpdateVirtualParentRunnablePoolUpdateHandler;
import com.meldelix.mobileville.renderer.touch.IVilleTouchHandler;
import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class VilleScene extends Scene
{
	// ==================================== 
	//	CONSTANTS
	// ==================================== 
	
	public static final int NO_LAYER = 0;
	/**
	 * Both queues start with 25 pooled items, grow one item at a time, and are capped at 25.
	 */
	private static final int UPDATE_RUNNABLE_POOL_INITCOUNT = 25;
	private static final int UPDATE_RUNNABLE_POOL_GROWTH = 1;
	private static final int UPDATE_RUNNABLE_POOL_MAX_SIZE = 25;

	// ==================================== 
	//	VARIABLES 
	// ====================================
	
	public final IWorldLayout			 _worldLayout;
	/**
	 * Holds a back-reference to this scene while it is set; setTouchHandler keeps both sides in
	 * step.
	 */
	protected IVilleTouchHandler 		 _touchHandler;

	// Layers
	protected SparseArray<VilleLayer>	 _layers 			  = new SparseArray<VilleLayer>();
	public VilleGameActivity	 		 _gameActivity;
	/**
	 * Pooled runnables that move a visual onto a new layer; they are filled by queueUpdateParent
	 * and run from onManagedUpdate.
	 */
	protected UpdateParentRunnablePoolUpdateHandler _updateParentRunnablePool
						  = new UpdateParentRunnablePoolUpdateHandler(UPDATE_RUNNABLE_POOL_INITCOUNT
								  , UPDATE_RUNNABLE_POOL_GROWTH
								  , UPDATE_RUNNABLE_POOL_MAX_SIZE);
	/**
	 * Same pooling for virtual-parent changes, filled by queueUpdateChaseParent.
	 */
	protected UpdateVirtualParentRunnablePoolUpdateHandler _updateChaseParentRunnablePool
			  = new UpdateVirtualParentRunnablePoolUpdateHandler(UPDATE_RUNNABLE_POOL_INITCOUNT
					  , UPDATE_RUNNABLE_POOL_GROWTH, UPDATE_RUNNABLE_POOL_MAX_SIZE);
	public final VilleCamera			 _camera;
	public final VilleHUD		 	 	 _hud;

	// ==================================== 
	//	CONSTRUCTORS 
	// ====================================

	public VilleScene(final VilleSceneOptions sceneOptions)
	{
		super();
		
		// Fields are copied straight from the options; the camera must be non-null because setHUD
		// is called on it below.
		_gameActivity 	= sceneOptions._gameActivity;
		_worldLayout 	= sceneOptions._worldLayout;
		_camera 		= sceneOptions._camera;
		_hud			= sceneOptions._hud;

		// Attaching the HUD to the camera is what gets layers flagged as HUD layers drawn at all.
		_camera.setHUD(_hud);
		// Goes through the setter rather than assigning the field, so the handler receives this
		// scene through setScene.
		setTouchHandler(sceneOptions._touchHandler);
	}

	// ===========================================================
	// Getters
	// ===========================================================

	public VilleGameActivity getVilleGameActivity()
	{	
		return _gameActivity;
	}

	public IWorldLayout getWorldLayout()
	{
		return _worldLayout;
	}

	public VilleCamera getVilleCamera()
	{
		return _camera;
	}

	public VilleHUD getVilleHUD()
	{
		return _hud;
	}

	/**
	 * Returns null when no layer was registered under this tag.
	 */
	public VilleLayer getLayer(int layerTag)
	{
		return _layers.get(layerTag);
	}

	public boolean hasLayer(int layer)
	{
		return _layers.get(layer) != null;
	}

	public IVilleTouchHandler getTouchHandler()
	{
		return _touchHandler;
	}

	// ===========================================================
	// Setters
	// ===========================================================
	public void setTouchHandler(final IVilleTouchHandler touchHandler)
	{
		// An identity check, so passing the current handler again does nothing; the old handler is
		// unlinked with setScene(null) before the new one is linked, and null simply detaches.
		if(_touchHandler != touchHandler)
		{
			if (_touchHandler != null)
			{
				_touchHandler.setScene(null);
			}

			_touchHandler = touchHandler;

			if (_touchHandler != null)
			{
				_touchHandler.setScene(this);
			}
		}
	}

	public void enableAutoScrolling()
	{
		_camera.setAutoScrolling(true);
	}
	public void disableAutoScrolling()
	{
		_camera.setAutoScrolling(false);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed)
	{
		// call TouchHandler update
		_touchHandler.onUpdate(pSecondsElapsed);

		// execute message queue BEFORE we do the normal update
		_updateParentRunnablePool.onUpdate(pSecondsElapsed);
		// Running the queues here means reparent requests posted since the last frame take effect
		// before any entity updates in this frame.
		_updateChaseParentRunnablePool.onUpdate(pSecondsElapsed);

		// now do normal update
		super.onManagedUpdate(pSecondsElapsed);

		// execute message queue AFTER we do the normal update
		_updateParentRunnablePool.onUpdate(0);
		// Zero seconds are passed so that requests posted during the normal update run within this
		// same frame without counting the elapsed time twice.
		_updateChaseParentRunnablePool.onUpdate(0);
	}

	@Override
	public boolean onSceneTouchEvent(final TouchEvent sceneTouchEvent)
	{
		// The controller is notified only on an action-down, so once per gesture rather than once
		// for every move event.
		if (_gameActivity != null && sceneTouchEvent.isActionDown())
		{
			_gameActivity.getController().onWorldTouched();
		}
		// Returns false when no handler is set, which leaves the event unconsumed.
		return _touchHandler != null ? _touchHandler.onSceneTouchEvent(this, sceneTouchEvent) : false;
	}

	/**
	 * Collects the best hit for a single touch point: the grid cell is computed once, then match()
	 * is fed every candidate visual and keeps the winner.
	 */
	protected class TouchResult
	{
		protected Visual<?> _visual;
		/**
		 * Starts at the lowest int so that the first touchable visual is never rejected on
		 * priority.
		 */
		protected int _priority = Integer.MIN_VALUE;
		/**
		 * True when the current winner contains the point without padding; such a winner can only
		 * be displaced by a higher priority.
		 */
		protected boolean _matchedUnpaddedContains = false;

		protected float _sceneX;
		protected float _sceneY;
		protected int _gridX;
		protected int _gridY;

		public TouchResult(float sceneX, float sceneY)
		{
			_sceneX = sceneX;
			_sceneY = sceneY;
			// Computed once per hit test rather than once for each candidate visual.
			_gridX = _worldLayout.getGridXFromSceneCoordinates(sceneX, sceneY);
			_gridY = _worldLayout.getGridYFromSceneCoordinates(sceneX, sceneY);
		}

		/**
		 * Example: the winner has priority 5 and is precise; a candidate with 5 is rejected, while
		 * one with 7 is tested. If the winner has 5 but was padded only, a precise candidate with
		 * 5 takes over, and a padded-only one with 5 does not.
		 */
		public void match(final Visual<?> visual)
		{
			if (visual.isTouchable())
			{
				int priority = visual.getData().getTouchPriority();

				// have to have either a larger priority OR priority equal to current and not a "preciseMatch"
				if (_priority > priority || (_priority == priority && _matchedUnpaddedContains))
				{
					return;
				}

				// check a valid match
				if (visual.containsCoordinates(VilleScene.this, _sceneX, _sceneY, _gridX, _gridY, false))
				{
					// preciseMatch == true
					_visual = visual;
					_priority = priority;
					_matchedUnpaddedContains = true;
				}
				// only look for secondary matches if:
				else
				if((_visual == null || _priority < priority) && visual.containsCoordinates(VilleScene.this, _sceneX, _sceneY, _gridX, _gridY, true)) // preciseMatch = false
				{
					_visual = visual;
					_priority = priority;
					_matchedUnpaddedContains = false;
				}
			}
		}
	}

	/**
	 * Example: a touch that maps to a cell outside the world bounds leaves the camera where it is.
	 */
	public void autoScroll(float sceneX, float sceneY)
	{
		// only scroll when the touched grid cell lies within the world bounds
		int gridX = _worldLayout.getGridXFromSceneCoordinates(sceneX, sceneY);
		int gridY = _worldLayout.getGridYFromSceneCoordinates(sceneX, sceneY);

		if (_worldLayout.getWorldBounds().isInBounds(gridX, gridY))
		{
			_camera.autoScroll(sceneX, sceneY);
		}
	}

	/**
	 * The reparent is not applied here; a pooled item is filled and posted, then runs in the next
	 * queue pass of onManagedUpdate.
	 */
	public void queueUpdateParent(Visual<?> visual, VilleLayer parent)
	{
		UpdateParentRunnablePoolUpdateHandler.UpdateParentRunnablePoolItem updateParentRunnable = _updateParentRunnablePool.obtainPoolItem();
		updateParentRunnable.setVisual(visual);
		updateParentRunnable.setParent(parent);
		_updateParentRunnablePool.postPoolItem(updateParentRunnable);
	}

	public void queueUpdateChaseParent(Visual<?> visual, Visual<?> virtualParent)
	{
		UpdateVirtualParentRunnablePoolUpdateHandler.UpdateVirtualParentRunnablePoolItem updateParentRunnable = _updateChaseParentRunnablePool.obtainPoolItem();
		updateParentRunnable.setVisual(visual);
		updateParentRunnable.setVirtualParent(virtualParent);
		_updateChaseParentRunnablePool.postPoolItem(updateParentRunnable);
	}

	// return visual at specified part of our scene
	public Visual<?> getVisualForSceneCoordinates(float sceneX, float sceneY)
	{
		// Returns null when no touchable visual contains the point.
		TouchResult result = new TouchResult(sceneX, sceneY);

		// iterate through layers, backwards
		for (int i = _layers.size() - 1; i >= 0; --i)
		{
			// A SparseArray stores its values in ascending key order, so the highest tag is
			// visited first, and it wins ties in priority because earlier hits keep a tie.
			getVisualForTouch(_layers.valueAt(i), result);
		}

		return result._visual;
	}

	private void getVisualForTouch(VilleLayer layer, TouchResult result)
	{
		// Invisible layers are skipped entirely; the only check on each individual visual is
		// isTouchable inside match().
		if (layer.isVisible())
		{
			// Visuals are walked from the last index down, so on equal priority the visual with
			// the highest index in the layer wins.
			for (int i = layer.getVisualCount() - 1; i >= 0; --i)
			{
				Visual<?> visual = layer.getVisual(i);
				result.match(visual);
			}
		}
	}

	// -------------------- Game Management calls ----------------------

	public void empty()
	{
		// empty any layers but don't delete them from us - we want to keep them around for reuse
		for (int i = _layers.size() - 1; i >= 0; --i)
		{
			// The layers stay registered, so getLayer and addLayer callers can keep using the same
			// instances.
			_layers.valueAt(i).empty();
		}

		// clear the message queue
		_updateParentRunnablePool.reset();
		_updateChaseParentRunnablePool.reset();

		// clear touchhandler
		_touchHandler.reset();

		// clear ourselves
		clearEntityModifiers();
		clearUpdateHandlers();
	}

	@Override
	public void dispose()
	{
		// The super dispose is guarded, but the cleanup below runs on every call; the touch
		// handler is only touched while it is still set.
		if (!isDisposed())
		{
			super.dispose();
		}

		// Every registered layer is disposed and then the map is cleared, so getLayer returns null
		// after this point.
		for (int i = _layers.size() - 1; i >= 0; --i)
		{
			_layers.valueAt(i).dispose();
		}
		_layers.clear();

		detachChildren();
		// The HUD is stripped as well, because HUD layers were attached to it rather than to the
		// scene.
		_hud.destroy();

		_updateParentRunnablePool.reset();
		_updateChaseParentRunnablePool.reset();

		if (_touchHandler != null)
		{
			_touchHandler.setScene(null);
			_touchHandler.reset();
			_touchHandler = null;
		}

		// onSceneTouchEvent checks this reference for null, so touches after dispose skip the
		// controller call.
		_gameActivity = null;

		clearEntityModifiers();
		clearUpdateHandlers();
	}

	// -------------------- Add/remove scenes ----------------------

	public void addLayer(IEntity layerEntity)
	{
		// This overload attaches the entity without registering it in the layer map, so hit tests
		// and empty() never see it.
		attachChild(layerEntity);
		sortChildren();
	}

	public void addLayer(final VilleLayer layer, final int tag)
	{
		// HUD layers are registered in the map like the others, so hit tests and empty() include
		// them.
		_layers.put(tag, layer);
		if (layer.isHudLayer())
		{
			_hud.attachChild(layer);
			_hud.sortChildren();
		}
		else
		{
			attachChild(layer);
			sortChildren();
		}
	}

	// -------------------- Various helpers ----------------------

	public boolean attachToLayer(final Visual<?> visual, final int layer)
	{
		// An unknown tag yields a null layer, which detaches the visual from its current layer and
		// returns false.
		return attachToLayer(visual, getLayer(layer));
	}

	/**
	 * Returns true when the visual ends up on layerEntity. Example: a visual on layer A moved to B
	 * is detached from A, attached to B, and true is returned. A visual on A moved to null is
	 * detached and false is returned. An unattached visual moved to null returns false.
	 */
	public boolean attachToLayer(final Visual<?> visual, VilleLayer layerEntity)
	{
		boolean attached = true;
		final VilleLayer oldParent = visual.getParent();
		if(oldParent == layerEntity)
		{
			// no change
			if (oldParent == null)
			{
				// both null...
				attached = false;
			}
		}
		else
		{
			// new parent - detach from old
			if (oldParent != null)
			{
				oldParent.detachVisual(visual);
			}

			if (layerEntity != null)
			{
				layerEntity.attachVisual(visual);
				// The layer's children are re-sorted so that the newly attached visual takes its
				// z-order place.
				layerEntity.sortChildren();
			}
			else
			{
				attached = false;
			}
		}

		return attached;
	}
}
