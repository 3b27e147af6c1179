/*
 * Fills a fixed grid of six stork delivery cells from the inventory's stork slot list. Each cell
 * gets a numeric state chosen from its slot's state and from how many slots are available. Cells
 * whose delivery is en route show two parent thumbnails, which come from a bitmap cache shared
 * across rebinds. On a cache miss, a snapshot is requested on a worker thread and posted back to
 * the main thread, where it is cached and set on the cell's image view.
 */
package com.meldelix.zooville.ui.breeding;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlotState;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.breeding.StorkDeliveryCellView;
import com.meldelix.zooville.views.breeding.StorkDeliveryView;

import java.io.IOException;
import java.util.List;

import org.andengine.util.debug.Debug;

/**
 * BaseAdapter for the (6) StorkDeliveryCellViews
 */
public class StorkAdapter extends BaseAdapter {

    /**
     * The grid shows this many cells whatever the slot list's size, since getCount returns it.
     */
    private static final byte UI_MAX_STORK_SLOTS = 6;
    private static final String TAG = StorkAdapter.class.getSimpleName();

    private Context _context;
    /**
     * Read once in the constructor and not reloaded, while the available-slot count is queried
     * fresh on every bind.
     */
    private List<StorkSlot> _storkSlots;

    private final ZooVilleController _zooController;
    /**
     * Keyed by grid position times two for the first parent and plus one for the second, so
     * position 2 uses keys 4 and 5; entries are added only on the main thread when a snapshot
     * arrives.
     */
    private final SparseArray<Bitmap> _snapshotCache;
    private StorkDeliveryView _storkView;

    public StorkAdapter(Context pContext, ZooVilleController pZooController, StorkDeliveryView pView) {
        _context = pContext;
        _zooController = pZooController;
        _storkSlots = _zooController.getInventoryManager().getStorkSlotStatus();
        _storkView = pView;

        // There are 6 storks on the UI. Each one has 2 parent thumbnails...
        // therefore we need 12 bitmap cached at any given time
        _snapshotCache = new SparseArray<Bitmap>(UI_MAX_STORK_SLOTS * 2);
    }

    @Override
    public int getCount() {
        return UI_MAX_STORK_SLOTS;    //Up to six storks
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are offered; each cell's content is built in getView from
        // its position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        StorkDeliveryCellView storkCell = null;

        // A recycled cell of this type is reused; anything else, including null, gets a fresh
        // cell.
        if (pConvertView instanceof StorkDeliveryCellView) {
            storkCell = (StorkDeliveryCellView) pConvertView;
        } else {
            storkCell = new StorkDeliveryCellView(_context, _zooController, _storkView);
        }

        // Remember position in gridview
        int previousPosition = storkCell.getPositionInGrid();
        // The old position is read before this overwrite so the en-route branch can tell a cell
        // rebound in place from a recycled cell moved to a new position.
        storkCell.setPositionInGrid(pPosition);

        // Positions below this count show their slot's state, the position equal to it offers the
        // next slot, and later positions get state 5; with 3 available, positions 0 to 2 use slot
        // states, 3 is the offer and 4 and 5 are state 5.
        int numOfAvailableStorks = _zooController.getInventoryManager().getNumberOfAvailableSlots();

        // Set the slot data
        StorkSlot slot = null;
        // Positions outside the list leave the slot null, which within the available range shows
        // the empty state 0.
        if (_storkSlots != null && pPosition >= 0 && pPosition < _storkSlots.size()) {
            slot = _storkSlots.get(pPosition);
        }

        // Show the stork based on current stork slot state
        if (pPosition < numOfAvailableStorks) {

            if (slot != null) {
                if (slot._state == StorkSlotState.WITHERED) {
                    storkCell.setStorkState(3, slot);
                } else if (slot._state == StorkSlotState.DELIVERY_EN_ROUTE) {
                    // Skipping when the cell is already in state 1 for this position avoids
                    // restarting snapshot work on every rebind of the same en-route cell.
                    if (storkCell.getStorkState() != 1 || previousPosition != pPosition) {
                        // snapshot generate
                        int index = pPosition * 2;
                        // Cached bitmaps, possibly null, are handed to the cell at once so a
                        // rebind shows known thumbnails without waiting.
                        Bitmap snapshot1 = _snapshotCache.get(index, null);
                        Bitmap snapshot2 = _snapshotCache.get(index + 1, null);

                        storkCell.setStorkState(1, slot, snapshot1, snapshot2);

                        if (snapshot1 == null) {
                            // The parent entity and image view are read from the cell only after
                            // setStorkState has received this slot; only a missing thumbnail is
                            // requested.
                            generateSnapshotForParent(storkCell._parentEntity1, index, storkCell._snapshot1);
                        }
                        if (snapshot2 == null) {
                            generateSnapshotForParent(storkCell._parentEntity2, index + 1, storkCell._snapshot2);
                        }
                    }
                } else if (slot._state == StorkSlotState.DELIVERY_READY) {
                    storkCell.setStorkState(2, slot);
                } else if (slot._state == StorkSlotState.EMPTY) {
                    storkCell.setStorkState(0, slot);
                } else if (slot._state == StorkSlotState.UNAVAILABLE) {
                    storkCell.setStorkState(4, slot);
                }
            } else {
                storkCell.setStorkState(0, null);
            }
        } else if (pPosition == numOfAvailableStorks) {
            // Special case: Show next available slot + bucks. Pass it whether market is locked so that disabled signpost can be shown if necessary.
            storkCell.setStorkState(
                    4,
                    slot,
                    _zooController.getQuestEffectManager() != null && _zooController.getQuestEffectManager().isMarketLocked());
        } else {
            storkCell.setStorkState(5, null);
        }

        return storkCell;
    }

    @SuppressWarnings("unused")
    public void clearSnapshotCache() {
        // Emptying the cache makes the next en-route bind of each position request its parents'
        // snapshots again.
        _snapshotCache.clear();
    }

    private void generateSnapshotForParent(final ZooAnimalEntity parent, final int snapshotIndex, final ImageView imageView) {
        if (parent == null || imageView == null) {
            return;
        }

        // Check for the image in cache
        Bitmap snapshot = _snapshotCache.get(snapshotIndex, null);
        // A hit is shown at once; on a miss the image view keeps whatever setStorkState gave it
        // until the snapshot arrives.
        if (snapshot != null) {
            imageView.setImageBitmap(snapshot);
        } else {
            // The snapshot manager lookup and request run off the main thread, while the cache and
            // view are touched only back on the main thread.
            _zooController.runOnWorkerThread(new Runnable() {

                @Override
                public void run() {
                    SnapshotManager snapshotManager;
                    try {
                        snapshotManager = ZDialogFragment.getSnapshotManager(_zooController.getZooVilleGameActivity());
                        if (snapshotManager != null) {

                            snapshotManager.getSnapshot(parent.getProtoEntity(), parent.getGenetics(), false, true, false, new SnapshotManager.ISnapshotCallback() {

                                @Override
                                public boolean onSnapshotCaptured(final Bitmap pBitmap) {
                                    _zooController.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Check the view once more
                                            if (imageView != null) {
                                                // Caching before display lets later binds of this
                                                // position reuse the bitmap without another request.
                                                _snapshotCache.put(snapshotIndex, pBitmap);
                                                imageView.setImageBitmap(pBitmap);
                                            }

                                        }
                                    });
                                    return true;
                                }

                                @Override
                                public void onSnapshotCacheFailed(Throwable pThrowable) {
                                }

                                @Override
                                public void onSnapshotCached(ZMAssetsManager pAssetsManager, String pName) {
                                }

                                @Override
                                public void onSnapshotCaptureFailed(Throwable pThrowable) {
                                    // Capture failures are only logged, and this index stays
                                    // uncached.
                                    Debug.e(pThrowable);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // An IOException from obtaining the snapshot manager is logged and the
                        // thumbnail stays unset.
                        Debug.e(e);
                    }
                }
            });
        }
    }
}
