package com.meldelix.mobileville.renderer.touch;

import android.util.SparseArray;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.detector.DetectorType;
import com.meldelix.mobileville.renderer.touch.detector.DragDetector;
import com.meldelix.mobileville.renderer.touch.detector.VilleClickDetector;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.mobileville.renderer.touch.listener.VilleScrollListener;
import com.meldelix.mobileville.renderer.touch.options.VilleTouchOptions;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.BaseDetector;
import org.andengine.input.touch.detector.ClickDetector;
import org.andengine.input.touch.detector.ContinuousHoldDetector;
import org.andengine.input.touch.detector.HoldDetector;
import org.andengine.input.touch.detector.PinchZoomDetector;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;

/**
 * Routes the touch events of a {@link VilleScene} through a set of detectors and
 * forwards the resulting gestures to the touch and scroll listeners.
 */
public class VilleTouchHandler implements IVilleTouchHandler, ClickDetector.IClickDetectorListener, HoldDetector.IHoldDetectorListener, PinchZoomDetector.IPinchZoomDetectorListener, ScrollDetector.IScrollDetectorListener {

  /** Code Identifier */
  private static final String TAG = "VilleTouchHandler";

  /**
   * Null-tolerant accessor: listeners receive null data when no visual was under the touch.
   */
  protected static VisualData getData(Visual<?> visual) {
    return visual == null ? null : visual.getData();
  }

  /** Bindings of touch pointer IDs to Detectors */
  protected SparseArray<BaseDetector> _detectorBindings = new SparseArray<BaseDetector>();

  /** Binding of the universal pointer to a single detector */
  protected BaseDetector _universalDetector;

  /** The click detector */
  protected ClickDetector _clickDetector;
  
  /** Bindings of pointer IDs to touched visuals */
  protected SparseArray<Visual<?>> _touchBindings = new SparseArray<Visual<?>>();

  /** The hold <code>Detector</code> used by this <code>TouchHandler</code>. */
  protected ContinuousHoldDetector _holdDetector;

  /** The drag <code>Detector</code> used by this <code>TouchHandler</code>. */
  protected DragDetector _dragDetector;

  /** The <code>PinchZoomDetector</code> used by this <code>TouchHandler</code>. */
  protected PinchZoomDetector _pinchZoomDetector;

  /** Whether touches will trigger scrolling. Default enabled. */
  protected boolean _scrollEnabled = true;

  /** The scroll <code>Detector</code> used by this <code>TouchHandler</code>. */
  protected ScrollDetector _scrollDetector;

  /** Current touch listener */
  protected BaseVilleTouchListener _touchListener;

  /** Current scroll/zoom listener */
  protected VilleScrollListener _scrollListener;

  /** Detector IDs to use, in order */
  protected int[] _detectorTypes;

  /**
   * Constructor
   * @param options Configuration options for touch handling
   */
  public VilleTouchHandler(int[] detectorTypes, VilleTouchOptions options) {
    _detectorTypes = detectorTypes;

    // All detectors report back to this handler, which implements each detector's listener
    // interface.
    _holdDetector = new ContinuousHoldDetector(
      options.getHoldDetectorTriggerHoldMinimumMilliseconds(),
      options.getHoldDetectorTriggerHoldMaximumDistance(),
      options.getHoldDetectorTimeBetweenUpdates(), this);

    _dragDetector = new DragDetector(
      options.getDragDetectorTriggerHoldMinimumMilliseconds(),
      options.getDragDetectorTriggerHoldMinimumDistance(), this);

    _clickDetector = new VilleClickDetector(
      options.getClickDetectorTriggerClickMaximumMilliseconds(),
      options.getClickDetectorTriggerClickMaximumDistance(), this);

    _pinchZoomDetector = new PinchZoomDetector(this);

    _scrollDetector = new SurfaceScrollDetector(
      options.getScrollDetectorTriggerMinimumDistance(), this);
  }

  /**
   * Method that instantiates the various detectors used during interaction
   * @see {VilleTouchHandler} Constructor
   */
  public VilleTouchHandler(VilleTouchOptions options) {
    // Default order: pinch zoom first so two-finger gestures win, then drag before hold so a
    // draggable visual is dragged, and click last.
    this(new int[] { 
          DetectorType.PINCH_ZOOM.intValue(), 
          DetectorType.DRAG.intValue(),
          DetectorType.HOLD.intValue(),
          DetectorType.SCROLL.intValue(),
          DetectorType.CLICK.intValue()
        }, options);
  }

  /**
   * Method that instantiates the various detectors used during interaction, with default parameters.
   * @see {VilleTouchHandler} Constructor
   */
  public VilleTouchHandler() {
    this(new VilleTouchOptions());
  }

  /** 
   * Constructor
   * @param detectorTypes
   */
  public VilleTouchHandler(int[] detectorTypes) {
    this(detectorTypes, new VilleTouchOptions());
  }

  /**
   * @return The detector types supported by this ville touch handler, in the order they were passed to the constructor.
   */
  protected int[] getDetectorTypes() {
    return _detectorTypes;
  }

  /**
   * @return The detector object for a detector type.
   */
  protected BaseDetector getDetector(int type) {
    // Unknown type values give null, which callers skip.
    return type == DetectorType.PINCH_ZOOM.intValue() ? _pinchZoomDetector :
    type == DetectorType.SCROLL.intValue() ? _scrollDetector :
      type == DetectorType.HOLD.intValue() ? _holdDetector :
        type == DetectorType.CLICK.intValue() ? _clickDetector :
          type == DetectorType.DRAG.intValue() ? _dragDetector :
            null;
  }

  /**
   * @return true if a given detector has been created and is enabled.
   */
  protected boolean isDetectorEnabled(int type) {
    if (type == DetectorType.PINCH_ZOOM.intValue()) {
      // Pinch zoom and scroll can be switched off at run time; hold, click and drag only need to
      // exist.
      return _pinchZoomDetector != null && _zoomEnabled;
    } else if (type == DetectorType.SCROLL.intValue()) {
      return _scrollDetector != null && _scrollEnabled;
    } else if (type == DetectorType.HOLD.intValue()) {
      return _holdDetector != null;
    } else if (type == DetectorType.CLICK.intValue()) {
      return _clickDetector != null;
    } else if (type == DetectorType.DRAG.intValue()) {
      return _dragDetector != null;
    } else {
      return false;
    }
  }

  /**
   * @return The visual that was touched at the given pointer ID, or null if this is no longer valid.
   */
  protected Visual<?> getVisual(int pointerId) {
    Visual<?> visual = _touchBindings.get(pointerId);
    // A visual disposed while its pointer is down is dropped from the bindings and reported as
    // null.
    if (visual != null && visual.isDisposed()) {
      _touchBindings.remove(pointerId);
      visual = null;
    }
    return visual;
  }

  /**
   * Run all of the detectors for a touch event.
   */
  protected boolean runDetectors(TouchEvent sceneTouchEvent, Visual<?> visual) {
    final int pointerId = sceneTouchEvent.getPointerID();
    final BaseDetector boundDetector = getBoundDetector(pointerId);
    
    // If the detector is bound, let it handle the touch event, ignore other detectors.
    if (boundDetector != null) {
      // Only the bound detector sees the event, so others cannot start a competing gesture on a
      // pointer already claimed.
      boundDetector.onSceneTouchEvent(_scene, sceneTouchEvent);
    } else {
      // Otherwise, run through all of our detectors in the specified order
	    final int[] types = getDetectorTypes();      
	    // Order matters: earlier types get the event first, and once one of them binds the pointer
	    // the rest are skipped for this event.
	    for (int i = 0; i < types.length; i++) {
	      if (isDetectorEnabled(types[i])) {
	        final BaseDetector detector = getDetector(types[i]);
	        if (detector != null && detector.onSceneTouchEvent(_scene, sceneTouchEvent)) {
	
	          // A detector that consumed the event but did not bind lets later detectors still see
	          // it, so a click and a scroll can both track the same touch until one binds.
	          if (isBound(pointerId)) {
	            break;
	          }
	        }
	      }
	    }
    }
    // Always reports the event as handled, whether or not any detector bound or consumed it.
    return true;
  }

  protected void resetOtherDetectors(BaseDetector caller) {
    final int[] types = getDetectorTypes();
    for (int i = 0; i < types.length; i++) {
      final BaseDetector detector = getDetector(types[i]);
      if (detector != null && detector != caller) {
        detector.reset();
      }
    }
  }

  protected void bindUniversalDetector(BaseDetector detector) {
    if (detector == null) {
      throw new IllegalStateException("Cannot bind null universal detector");
    } else {
      // Resetting the others first stops a half-recognised hold, drag or scroll from firing
      // alongside the pinch; per-pointer bindings are dropped because the universal one covers all
      // pointers.
      resetOtherDetectors(detector);
      _detectorBindings.clear();
      _universalDetector = detector;
    }
  }

  protected void unbindUniversalDetector(BaseDetector detector) {
    // Clears only if the caller is the current universal detector.
    if (detector == _universalDetector) {
      _universalDetector = null;
    }
  }

  protected void bindDetector(int pointerId, BaseDetector detector) {
    if (detector == null) {
      throw new IllegalStateException("Cannot bind null detector");
    } else {
      // Claiming a pointer resets every other detector, including those tracking other pointers.
      resetOtherDetectors(detector);
      _detectorBindings.put(pointerId, detector);
    }
  }

  protected BaseDetector getBoundDetector(int pointerId) {
    // While a universal detector is set it owns every pointer and hides any per-pointer bindings.
    return _universalDetector != null ? _universalDetector : _detectorBindings.get(pointerId);
  }

  protected boolean isBound(int pointerId) {
    // Since the universal detector is bound to every pointerId, return true if it's set.
    return _universalDetector != null || _detectorBindings.get(pointerId) != null;
  }

  protected boolean isBound(int pointerId, BaseDetector detector) {
    // True when the universal detector is this detector, or when this detector is bound to the
    // pointer; a null detector also matches an unbound pointer.
    return (_universalDetector != null && _universalDetector == detector) || (detector == _detectorBindings.get(pointerId));
  }

  protected void unbindDetector(int pointerId, BaseDetector detector) {
    // Removes the binding only if this detector still owns it, so a late finish from a reset
    // detector cannot unbind another detector's claim.
    if (_detectorBindings.get(pointerId) == detector) {
      _detectorBindings.remove(pointerId);
    }
  }

  /**
   * @return <code>true</code> when scrolling for the {@link Scene} is enabled, <code>false</code> otherwise. 
   */
  public boolean isScrollEnabled() {
    return this._scrollEnabled;
  }

  /**
   * Enables or disables scrolling for the {@link Scene}.
   * 
   * @param pEnabled true to enable scrolling, false to disable it.
   */
  public void setScrollEnabled(final boolean pEnabled) {
    //If disabling scrolling, reset the scroll detector so it doesn't continue to have velocity.
    if (!pEnabled && _scrollDetector != null) {
      _scrollDetector.reset();
    }
    this._scrollEnabled = pEnabled;
  }

  /** Whether touches will trigger zooming. Default enabled. */
  protected boolean _zoomEnabled = true;

  /**
   * @return <code>true</code> when zooming for the {@link Scene} is enabled, <code>false</code> otherwise. 
   */
  public boolean isZoomEnabled() {
    return this._zoomEnabled;
  }

  /**
   * Enables or disables zooming for the {@link Scene}.
   * 
   * @param pEnabled true to enable zooming, false to disable it.
   */
  public void setZoomEnabled(final boolean pEnabled) {
    //If disabling zoom, reset the PinchZoomDetector so it doesn't continue to zoom.
    if (!pEnabled && _pinchZoomDetector != null) {
      _pinchZoomDetector.reset();
    }
    this._zoomEnabled = pEnabled;
  }

  /**
   * @return The current touch listener for this touch handler. 
   */
  public BaseVilleTouchListener getTouchListener() { 
    return this._touchListener;
  }

  /**
   * Sets the touch listener for this touch handler.
   * 
   * @param touchListener The new touch listener the parent Scene/Layer will use
   */
  public void setTouchListener(final BaseVilleTouchListener touchListener) { 
    this._touchListener = touchListener;
  }

  /**
   * @return The scroll listener for this touch handler.
   */
  public VilleScrollListener getScrollListener() { 
    return this._scrollListener;
  }

  /**
   * Sets the scroll listener for this touch handler.
   * 
   * @param scrollListener The scroll listener.
   */
  public void setScrollListener(final VilleScrollListener scrollListener) { 
    this._scrollListener = scrollListener;
  }

  /** The scene that this touch handler was created for. */
  protected VilleScene _scene;

  @Override
  public VilleScene getScene() {
    return _scene;
  }

  @Override
  public void setScene(VilleScene scene) {
    _scene = scene;
  }

  // =========================================================
  // Methods from SuperClass/Interfaces
  // =========================================================
  @Override
  public void onUpdate(float secondsElapsed) {
    // Only the hold detector is ticked here; the drag detector, though also a hold detector, is
    // not updated by this handler.
    _holdDetector.onUpdate(secondsElapsed);
  }

  @Override
  public void onHoldStarted(HoldDetector holdDetector, int pointerID, float holdX, float holdY) {
    // Drag and hold share the hold-detector callbacks; the detector instance tells them apart.
    if (holdDetector == getDetector(DetectorType.DRAG)) {
      dragStarted(holdDetector, pointerID, holdX, holdY);
    } else {
      holdStarted(holdDetector, pointerID, holdX, holdY);
    }
  }

  @Override
  public void onHold(HoldDetector holdDetector, long holdTimeMilliseconds, int pointerID, float holdX, float holdY) {
    if (holdDetector == getDetector(DetectorType.DRAG)) {
      drag(holdDetector, holdTimeMilliseconds, pointerID, holdX, holdY);
    } else {
      hold(holdDetector, holdTimeMilliseconds, pointerID, holdX, holdY);
    }
  }

  @Override
  public void onHoldFinished(HoldDetector holdDetector, long holdTimeMilliseconds, int pointerID, float holdX, float holdY) {
    if (holdDetector == getDetector(DetectorType.DRAG)) {
      dragFinished(holdDetector, holdTimeMilliseconds, pointerID, holdX, holdY);
    } else {
      holdFinished(holdDetector, holdTimeMilliseconds, pointerID, holdX, holdY);
    }
  }

  protected void holdStarted(HoldDetector holdDetector, int pointerID, float holdX, float holdY) {
    final Visual<?> visual = getVisual(pointerID);
    boolean accept = false;
    if(_touchListener != null) {
      accept = _touchListener.onHoldStarted(getData(visual), _scene, holdX, holdY, pointerID);
    }
    // Binding only on acceptance; a rejected hold resets the detector so it stops reporting for
    // this touch.
    if (accept) {
      bindDetector(pointerID, holdDetector);
    } else {
      // Runs when the above callback rejects binding to hold
      holdDetector.reset();
    }
  }

  protected void hold(HoldDetector holdDetector, long holdTimeMilliseconds, int pointerID, float holdX, float holdY) {
    // Callbacks from a detector that lost or never got the pointer binding are ignored.
    if (isBound(pointerID, holdDetector)) {
      final Visual<?> visual = getVisual(pointerID);
      boolean shouldContinue = false;
      if (_touchListener != null) {
        shouldContinue = _touchListener.onHold(getData(visual), _scene, holdTimeMilliseconds, holdX, holdY, pointerID);
      }
      // The listener must return true on each tick to keep the hold alive; a missing listener ends
      // it.
      if (!shouldContinue) {
        holdDetector.reset();
      }
    }
  }

  protected void holdFinished(HoldDetector holdDetector, long holdTimeMilliseconds, int pointerID, float holdX, float holdY) {
    if (isBound(pointerID, holdDetector)) {
      final Visual<?> visual = getVisual(pointerID);
      if (_touchListener != null) {
        _touchListener.onHoldFinished(getData(visual), _scene, holdTimeMilliseconds, holdX, holdY, pointerID);
      }
    }
    // Unbinding runs even when not bound, which is harmless because unbindDetector checks
    // ownership.
    unbindDetector(pointerID, holdDetector);
  }

  protected void dragStarted(HoldDetector holdDetector, int pointerID, float holdX, float holdY) {
    final Visual<?> visual = getVisual(pointerID);
    // A drag starts only on a visual present under the touch whose data allows dragging; otherwise
    // nothing is bound and the detector is not reset.
    if (visual != null && visual.getData().isDragEnabled()) {
      boolean accept = false;
      if (_touchListener != null) {
        accept = _touchListener.onDragStarted(visual.getData(), _scene, pointerID);
      }
      // Allow the drag only if a touch listener exists and accepts it.
      if (accept) {
        // Auto scrolling is switched on before binding and switched off in dragFinished.
        _scene.enableAutoScrolling();
        visual.getData().beginDrag();
        bindDetector(pointerID, holdDetector);
      } else {
        holdDetector.reset();
      }
    }
  }

  protected void drag(HoldDetector holdDetector, long holdTimeMilliseconds, int pointerID, float holdX, float holdY) {
    if (isBound(pointerID, holdDetector)) {
      final Visual<?> visual = getVisual(pointerID);
      boolean shouldContinue = false;
      // Ends the drag if the visual was disposed or stopped dragging, since shouldContinue stays
      // false.
      if (visual != null && visual.getData().isDragging()) {
        if (_touchListener != null) {
          shouldContinue = _touchListener.onDrag(visual.getData(), _scene, holdX, holdY, pointerID);
        }
      }
      if (!shouldContinue) {
        holdDetector.reset();
      } else {
        // Each accepted drag step lets the scene scroll toward the finger position.
        _scene.autoScroll(holdX, holdY);
      }
    }
  }

  protected void dragFinished(HoldDetector holdDetector, long holdTimeMilliseconds, int pointerID, float holdX, float holdY) {
    if (isBound(pointerID, holdDetector)) {
      final Visual<?> visual = getVisual(pointerID);
      if (visual != null && visual.getData().isDragging()) {
        if (_touchListener != null) {
          _touchListener.onDragFinished(visual.getData(), _scene, holdX, holdY, pointerID);
          // endDrag is called only when a listener exists, so without a listener the visual stays
          // marked as dragging.
          visual.getData().endDrag();
        }
      }
      // Auto scrolling is turned off whenever the bound drag finishes, even if the visual is gone.
      _scene.disableAutoScrolling();
    }
    unbindDetector(pointerID, holdDetector);
  }

  @Override
  public void onClick(ClickDetector clickDetector, final int pointerID, final float X, final float Y) {
    final Visual<?> visual = getVisual(pointerID);
    if (_touchListener != null) {
      // Clicks reach the listener with null data when no visual was touched, so taps on empty
      // ground are reported too.
      _touchListener.onClicked(getData(visual), _scene, X, Y, pointerID);
    }
  }

  @Override
  public void onScrollStarted(final ScrollDetector scollDetector, final int pointerID, final float distanceX, final float distanceY) {
    if (_scrollListener != null) {
      if (_scrollListener.onScrollStarted(_scene, pointerID, distanceX, distanceY)) {
        // Scroll binds only when the listener accepts; otherwise the detector keeps running
        // without owning the pointer.
        bindDetector(pointerID, scollDetector);
      }
    }
  }

  @Override
  public void onScroll(final ScrollDetector scollDetector, final int pointerID, final float distanceX, final float distanceY) {
    boolean shouldContinue = false;
    if (isBound(pointerID, scollDetector) && _scrollListener != null) {
      shouldContinue = _scrollListener.onScroll(_scene, pointerID, distanceX, distanceY);
    }
    // An unbound or listener-less scroll is reset so it stops generating events.
    if (!shouldContinue) {
      scollDetector.reset();
    }
  }

  @Override
  public void onScrollFinished(final ScrollDetector scollDetector, final int pointerID, final float distanceX, final float distanceY) {
    if (isBound(pointerID, scollDetector) && _scrollListener != null) {
      _scrollListener.onScrollFinished(_scene, pointerID, distanceX, distanceY);
    }
    unbindDetector(pointerID, scollDetector);
  }

  @Override
  public void onPinchZoomStarted(final PinchZoomDetector pinchZoomDetector, final TouchEvent sceneTouchEvent) {
    if (_scrollListener != null) {
      if (_scrollListener.onPinchZoomStarted(_scene, sceneTouchEvent)) {
        // Pinch zoom binds universally because it spans several pointers.
        bindUniversalDetector(pinchZoomDetector);
      }
    }
  }

  @Override
  public void onPinchZoom(final PinchZoomDetector pinchZoomDetector, final TouchEvent touchEvent, final float zoomFactor) {
    boolean shouldContinue = false;
    if (isBound(touchEvent.getPointerID(), pinchZoomDetector) && _scrollListener != null) {
      shouldContinue = _scrollListener.onPinchZoom(_scene, touchEvent, zoomFactor);
    }
    if (!shouldContinue) {
      // Resets the handler's own pinch detector field rather than the argument passed in.
      _pinchZoomDetector.reset();
    }
  }

  @Override
  public void onPinchZoomFinished(final PinchZoomDetector pinchZoomDetector, final TouchEvent touchEvent, final float zoomFactor) {
    // The finishing event can be null; the universal binding is still released.
    if (touchEvent != null) {
      if (isBound(touchEvent.getPointerID(), pinchZoomDetector) && _scrollListener != null) {
        _scrollListener.onPinchZoomFinished(_scene, touchEvent, zoomFactor);
      }
    }
    unbindUniversalDetector(pinchZoomDetector);
  }

  @Override
  public boolean onSceneTouchEvent(final Scene scene, final TouchEvent sceneTouchEvent) {
    // The handler is tied to one scene; events from any other scene are refused.
    if (_scene != scene) {
      throw new IllegalStateException("Cannot handle touch events for a different scene");
    }
    
    // Determine whether this is a new visual being touched, or use the existing binding.
    final int pointerId = sceneTouchEvent.getPointerID();
    Visual<?> visual;
    if (sceneTouchEvent.isActionDown()) {
      // The visual is chosen once on touch down and kept for the life of the pointer, so moving
      // off it still reports to the same visual.
      visual = _scene.getVisualForSceneCoordinates(sceneTouchEvent.getX(), sceneTouchEvent.getY());
      if (visual != null) {
        _touchBindings.put(pointerId, visual);
      }
    } else {
      visual = getVisual(pointerId);
    }

    // Then, run detectors on the touch event.
    boolean result = runDetectors(sceneTouchEvent, visual);

    // Finally, if the touch has ended, clear out the touch and detector binding to the pointer ID.
    if (sceneTouchEvent.isActionUp() || sceneTouchEvent.isActionCancel()) {
      _touchBindings.remove(pointerId);
      _detectorBindings.remove(pointerId);
    }
    return result;
  }

  @Override
  public void reset() {
    // Clears all bindings and resets every detector; each detector field must be non-null here.
    _detectorBindings.clear();
    _touchBindings.clear();
    _universalDetector = null;
    _dragDetector.reset();
    _holdDetector.reset();
    _clickDetector.reset();
    _scrollDetector.reset();
    _pinchZoomDetector.reset();
  }
}
