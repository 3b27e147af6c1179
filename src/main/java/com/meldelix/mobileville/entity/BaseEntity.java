/*
 * Models a placed game object on top of VisualData, holding its id and prototype, a production
 * finish time, a per-visitor action log, mutual neighbor links, attached prop visuals and a bonus
 * indicator. Every constructor chains to the six-argument one, which sets the grid position and
 * then calls postDataInitialized to assign or reconcile ids against a counter shared by all
 * instances. Add and remove calls on neighbors mirror themselves onto the other entity with
 * recursion off and report through the onNeighborsChanged hook. Bonus display calls only flip
 * indicator state; onUpdate turns that state into a created, refreshed or destroyed visual.
 */
package com.meldelix.mobileville.entity;

import android.util.Log;

import com.meldelix.mobileville.bonus.BonusEntity;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.interfaces.IEntityChangeListener;
import com.meldelix.mobileville.enums.AnimationType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.obstruction.IObstructionData;
import com.meldelix.mobileville.proto.ProtoBase;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;
import com.meldelix.mobileville.visual.bonus.BonusIndicator;
import com.meldelix.mobileville.visual.bonus.BonusIndicatorVisual;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity extends VisualData implements IObstructionData, BonusEntity {
	private static final String TAG = BaseEntity.class.getSimpleName();
	public final static Date DISTANT_FUTURE = new Date(Long.MAX_VALUE);
	public static final int CLIENT_ENTITY_ID_MASK = 0x80000000;
	
	/**
	 * Next automatic id, shared by every entity in the process; postDataInitialized draws from it
	 * for id 0 and pushes it past any larger explicit id.
	 */
	private static int _autoIncrementEntityId = 0;
	protected int _entityId;
	/**
	 * Maps a neighbor id to the time of that neighbor's last recorded action; stays null until
	 * parseWhoDidArray or setWhoDidArray creates it, and canVisitorInteract treats null as no
	 * history.
	 */
	protected Map<Long, Long> _whoDidArray;
	protected long _workFinishedAtInterval = Long.MAX_VALUE;
	/**
	 * This initializer runs after the one above, so it starts as the Date at Long.MAX_VALUE
	 * milliseconds, the same instant as DISTANT_FUTURE; the setters below keep both fields in
	 * step.
	 */
	protected Date _workFinishedAt = new Date(_workFinishedAtInterval);
	protected NPC[] _workers;
	public ProtoProduct _currentProduct;
	protected ProtoEntity _protoEntity;
    protected int _parentEntityId;
    protected int _parentProtoEntityId;
    private boolean _bonusHighlighted;
    
    public String _name;
    
    private boolean _ignoreOnNeighborsChanged;
	/**
	 * Null until the first accepted neighbor and set back to null by destroy; setNeighbors clears
	 * it but keeps the list object.
	 */
	protected ArrayList<BaseEntity> _neighbors;
    protected IEntityChangeListener _listener;
	protected boolean _transactionInProgress;

    protected boolean _destroyed = false;
    
    /**
     * Owned by this entity: props are destroyed when replaced or on destroyVisual, and their
     * obstruction bits are merged into this entity's.
     */
    protected VisualData[] _props;

    protected final BonusIndicator _bonusIndicator = new BonusIndicator();

	/**
	 * postDataInitialized is overridable and runs here, inside the superclass constructor, so a
	 * subclass override executes before that subclass's own field initializers and constructor
	 * body.
	 */
	public BaseEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY,
			VisualOrientation pVisualOrientation, ObstructionType pObstructionType) {
		super(pObstructionType);
		_entityId = pEntityID;
		_protoEntity = pProtoEntity;
		setGridPosition(pGridX, pGridY);
		postDataInitialized();
	}

	public BaseEntity(int pEntityID, ProtoEntity pProtoEntity) {
		this(pEntityID, pProtoEntity, ObstructionType.NONE);
	}

	public BaseEntity(int pEntityID, ProtoEntity pProtoEntity, ObstructionType pObstructionType) {
		this(pEntityID, pProtoEntity, VisualOrientation.UNSPECIFIED, pObstructionType);
	}

	public BaseEntity(int pEntityID, ProtoEntity pProtoEntity, VisualOrientation pVisualOrientation) {
		this(pEntityID, pProtoEntity, pVisualOrientation, ObstructionType.NONE);
	}

	public BaseEntity(int pEntityID, ProtoEntity pProtoEntity, VisualOrientation pVisualOrientation,
			ObstructionType pObstructionType) {
		this(pEntityID, pProtoEntity, 0, 0, pVisualOrientation, pObstructionType);
	}

	public BaseEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY,
			VisualOrientation pVisualOrientation) {
		this(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation, ObstructionType.NONE);
	}
	
	/**
	 * Trace with the counter at 5: id 0 becomes 5 and the counter 6; an explicit id 12 with a
	 * typed prototype raises the counter to 13. Returns true only for a non-null prototype whose
	 * type is not UNSPECIFIED; otherwise an explicit id leaves the counter alone, though id 0 has
	 * already consumed a value.
	 */
	protected boolean postDataInitialized() {
		if (_entityId == 0) {
			_entityId = BaseEntity.nextAutoIncrementEntityId();
		}

		boolean isInitialized = false;
		if (_protoEntity != null) {
			if (_protoEntity.isMinAssetVersionMet()) {
			}
		}
		
		if (_protoEntity != null && _protoEntity._type != EntityType.UNSPECIFIED) {
			if (_protoEntity.isMinAssetVersionMet()) {
				postDataUpdated();
			}
			if (_entityId >= _autoIncrementEntityId) {
				setAutoIncrementEntityId(_entityId + 1);
			}
			isInitialized = true;
		}
			
		return isInitialized;
	}
	
	public int getEntityId() {
		return _entityId;
	}
	
	public ProtoEntity getProtoEntity() {
		return _protoEntity;
	}
	
	public int getProtoEntityId() {
		return getProtoEntity()._objectId;
	}
	
	public int getParentProtoEntityId() {
		return _parentProtoEntityId;
	}
	
	public int getParentEntityId() {
		return _parentEntityId;
	}

	public void setEntityId(int entityId) {
		_entityId = entityId;
	}

	public void setParentProtoEntityId(int parentProtoId) {
		_parentProtoEntityId = parentProtoId;
	}
	
	public void setParentEntityId(int parentEntityId) {
		_parentEntityId = parentEntityId;
	}
	
	/**
	 * Overwrites the shared counter with no check, so the next automatic id will be exactly this
	 * value even if that id is already in use.
	 */
	public static void setAutoIncrementEntityId(int entityId) {
		_autoIncrementEntityId = entityId;
	}
	
	public static int nextAutoIncrementEntityId() {
		return _autoIncrementEntityId++;
	}
	
	public static int reduceAutoIncrementEntityId() {
		// Post-decrement: with the counter at 8 this returns 8 and leaves 7, so the value returned
		// is not the one the counter now holds.
		return _autoIncrementEntityId--;
	}
	
    public void setIgnoreOnNeighborsChanged(boolean pIgnoreOnNeighborsChanged)
    {
    	_ignoreOnNeighborsChanged = pIgnoreOnNeighborsChanged;
    }
	
	public void setWorkers(NPC[] workers) {
		_workers = workers;
	}
	
	protected boolean shouldStartProducing(ProtoBase newProtoEntity) {
		return getProtoEntity().getProducingProduct() != null;
	}
	
	public void doPostCreateWork(boolean initialPlacement) {
	}
	
	@Override
	public void destroyVisual() {
		// Order is own visual, then the bonus indicator's visual, then the props, on which
		// destroy() is called rather than only tearing down their visuals.
		super.destroyVisual();


        _bonusIndicator.destroyVisual();
        
        destroyProps();
	}

    public void setProps(VisualData[] props)
    {
        // Old props are destroyed before the field is replaced; the new ones become owned by this
        // entity.
        destroyProps();

        _props = props;

        // do after setting _props
        addProps();
    }

    private void addProps()
    {
        if (_props != null)
        {
            for (VisualData prop : _props)
            {
                if (prop != null)
                {
                    getVisual().attachChase(prop.getVisual());
                }
            }
        }
    }

    private void destroyProps()
    {
        if (_props != null)
        {
            for (VisualData prop : _props)
            {
                if (prop != null)
                {
                    prop.destroy();
                }
            }
        }
    }

	@Override
	public void destroy() {
	    super.destroy();

        if (_neighbors != null)
        {
            // Walks backwards because neighbor.removeNeighbor(this) mirrors into
            // this.removeNeighbor(neighbor, true, false), which deletes index i from this same
            // list; going downwards leaves the unvisited lower indices in place. Both sides fire
            // onNeighborsChanged unless suppressed.
            for (int i = _neighbors.size() - 1; i >= 0; i--)
            {
                BaseEntity neighbor = _neighbors.get(i);
                neighbor.removeNeighbor(this);
            }
            _neighbors.clear();
            _neighbors = null;
        }

        _destroyed = true;
	}
	
	public void playAnimation(AnimationType pAnimationType,
			boolean pLoopAnimation) {
		
	}

	public boolean isClientEntity() {
		return false;
	}

	public void incrementVisualOrientation(){
		
	}
	
	public boolean hasObstruction() {
		return false;
	}
	
	/** Invoked after the entity's data has been initialized or has changed.
	 */
	public void postDataUpdated() {
		
	}
	
	public void setCurrentProduct(ProtoProduct protoProduct) {
		_currentProduct = protoProduct;
	}

    public boolean isDestroyed()
    {
        return _destroyed;
    }
	
	public Date getWorkFinishedAt() {
		if(_workFinishedAt == null) {
			_workFinishedAt = new Date(_workFinishedAtInterval * 1000);
		}
		
		return _workFinishedAt;
	}
	
	public long getWorkFinishedAtInterval() {
		return _workFinishedAtInterval;
	}
	
	public void setWorkFinishedAt(Date finishedAt) {
		_workFinishedAt = finishedAt;
		// Integer division truncates: a Date at 1,500,999 ms stores 1500 seconds, while the cached
		// Date keeps the full 1,500,999.
		_workFinishedAtInterval = finishedAt.getTime() / 1000;
	}
	
	public void setWorkFinishedAtInterval(long finishedAtInterval) {
		_workFinishedAt = new Date(finishedAtInterval * 1000);
		_workFinishedAtInterval = finishedAtInterval;
	}
	
	/**
	 * Set the BaseEntity to start producing its automatic product, if it has automatic production
	 * If it does not then nothing will happen
	 * @see ProtoEntity.isAutoProducing()
	 * @see BaseEntity.produce(ProtoProduct product)
	 */
	public void autoProduce()
	{
		if ( getProtoEntity().isAutoProducing() )
		{
			ProtoProduct currentProduct = getProtoEntity()._autoProducingProduct;
			produce(currentProduct);
		}
	}
	
	/**
	 * Attach the product to this entity.  This will start the product timer, and 
	 * assign currentProduct to this Base Entity class.
	 * @see BaseEntity.autoProduce()
	 */
	public void produce(ProtoProduct product)
	{
		ProtoProduct currentProduct = product;
		// The duration comes from the prototype's producing product, not from the product
		// argument, and that producing product must be non-null; a fractional duration is
		// truncated toward zero by the cast.
		long productionTime = (long)getProtoEntity().getProducingProduct().getProduceDuration();
		
		if ( productionTime > 0 ) {
			// Finish time in epoch seconds: at 1,000,000 s with a 3600 s duration it becomes
			// 1,003,600.
			setWorkFinishedAtInterval(System.currentTimeMillis() / 1000 + productionTime);
			setCurrentProduct(currentProduct);
		}
		// Runs even when the duration was not positive, in which case neither the timer nor the
		// current product changed.
		postDataUpdated();
	}	

	public String getZTrackDebugString() {
		return "eid: " + Integer.toString(getEntityId()) + " pid: " + Integer.toString(_protoEntity._objectId) + " type: " + _protoEntity._type.getKey();
	}
	
	/**
	 * Gets the string used for tracking to identify this kind of entity.
	 * @return the call name, empty by default
	 */
	public String getZtrackCallName() {
		return "";
	}
	
	public void setTransactionInProgress(boolean transactionInProgress){
		_transactionInProgress = transactionInProgress;
	}
	
	public void parseWhoDidArray(JSONObject json) {
		if (json != null) {
			// Each non-null call starts a fresh map and discards earlier entries; a null argument
			// leaves the existing map untouched.
			_whoDidArray = createWhoDidArray();

			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String neighborZid = iter.next();
				try {
					// value is an array like  [0, 1302149453];
			    	JSONArray value = json.getJSONArray(neighborZid);
			    	// Only two-element arrays are kept, with the second element as the time: key
			    	// "123" with [0, 5000] stores 123 -> 5000, and other lengths are skipped
			    	// silently. A key that is not a decimal long throws NumberFormatException,
			    	// which the catch below does not handle.
			    	if(value.length() == 2) {
			    		_whoDidArray.put(Long.valueOf(neighborZid).longValue(),value.getLong(1));
			    	}

			    } catch (JSONException e) {
			        Log.e(TAG, "Could not get whoDidArray element for " + neighborZid);
			    }
			
			}
		}
	}
	
	public Map<Long, Long> getWhoDidArray() {
		return _whoDidArray;
	}
	
	public void setWhoDidArray(long neighborZid, int visitorActionId, long currentTime) {
			if(_whoDidArray == null){
				_whoDidArray = createWhoDidArray();	
			}
			
			// Overwrites any earlier time for this neighbor, so only the latest action counts
			// toward the one-day wait.
			_whoDidArray.put(neighborZid, currentTime);	
	}	
	
	private Map<Long, Long> createWhoDidArray (){
		return new HashMap<Long, Long>();
	}
	
	
	/** Can the current player interact with the item based on the action?
	 * 
	 * @return true if visitor can interact, false otherwise
	 */
	public boolean canVisitorInteract(long neighborZid, int visitorActionId, long currentTime) {
		// No map or no entry lets the visitor act. Otherwise the gap must exceed 86,400, a day in
		// seconds: recorded 10,000 and current 96,400 gives exactly 86,400 and returns false,
		// while 96,401 returns true.
		if (_whoDidArray != null) {
			// See if the visitor did an action in the last 24 hours
			if (_whoDidArray.containsKey(neighborZid)) 
			{
				long time = _whoDidArray.get(neighborZid);
				long timeDiff = currentTime - time; 
				return timeDiff > 86400L;
			}
		}
		
		return true;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public void onUpdate(VilleController pVC, float pTimeElapsed){
	    if(pVC != null) {
	        // The indicator shows only while the entity has a visual, is not gone, and the
	        // indicator is not marked gone; showBonusDisplay and clearBonusDisplay toggle that
	        // last flag. If creation attaches no visual, the next frame asks again.
	        if(_visual != null && !_gone && !_bonusIndicator.isGone()) {
	            if(_bonusIndicator.getVisual() == null) {
	                VilleGameActivity activity = pVC.getVilleGameActivity();
	                if(activity != null) {
	                    activity.createBonusIndicator(this);
	                }
	            }
	            else if(_bonusIndicator.isDirty()) {
	                ((BonusIndicatorVisual)_bonusIndicator.getVisual()).updateBonuses();
	            }
	        }
	        else if(_bonusIndicator.getVisual() != null) {
	            // Any other state tears down an existing indicator visual, so clearing the bonus
	            // removes it on the next update.
	            _bonusIndicator.destroyVisual();
	        }
	    }
	}

	public void setListener(IEntityChangeListener listener) {
		_listener = listener;
	}

    /**
     * Decoration bonus percent of the producing product.
     * 
     * @return Percent bonus, zero when nothing is being produced
     */
	public int getDecorationBonusPercent() {
		// Reads the prototype's producing product, not _currentProduct, so the result does not
		// depend on whether produce has run.
		return getProtoEntity().getProducingProduct() == null ? 0 : getProtoEntity().getProducingProduct().getDecorationBonusPercent();
	}
	
    public void setNeighbors(ArrayList<BaseEntity> pNeighbors)
    {

        if (_neighbors != null)
        {
            // Don't change _neighbors local field until loop is complete
            // so that getNeighbors() functions properly from within callbacks
            for (int i = _neighbors.size() - 1; i >= 0; i--)
            {
                BaseEntity neighbor = _neighbors.get(i);
                neighbor.removeNeighbor(this, true, false);
            }
            _neighbors.clear();
        }

        if (pNeighbors != null)
        {
            // New links are added with this side's callback suppressed and the back-link's
            // enabled, then one onNeighborsChanged fires below. Walking backwards stores them
            // reversed: [A, B, C] becomes [C, B, A]. A neighbor in both the old and new lists gets
            // two callbacks.
            for (int i = pNeighbors.size() - 1; i >= 0; i--)
            {
                BaseEntity neighbor = pNeighbors.get(i);
                addNeighbor(neighbor, false, true);
            }
        }

        if (!_ignoreOnNeighborsChanged)
        {
            onNeighborsChanged();
        }
    }

    public void addNeighbor(BaseEntity pNeighbor)
    {
        addNeighbor(pNeighbor, true, true);
    }

    private void addNeighbor(BaseEntity pNeighbor, boolean pCallOnNeigborsChanged, boolean pRecursive)
    {
        // In this class isValidNeighbor always returns false, so neighbors are only added in
        // subclasses that override it.
        if (!isValidNeighbor(pNeighbor))
        {
            return;
        }

        if (_neighbors == null)
        {
            _neighbors = new ArrayList<BaseEntity>();
        }
        else if (_neighbors.contains(pNeighbor))
        {
            return;
        }
        
        if (this == pNeighbor)
        {
        	// An entity cannot be its own neighbor
        	throw new IllegalArgumentException("Cannot be its own neighbor.");
        }

        _neighbors.add(pNeighbor);
        
        if (pRecursive)
        {
            // The back-link fires the neighbor's callback with recursion off, so the two entities
            // don't call each other forever. It passes through the neighbor's own isValidNeighbor,
            // so if that rejects this entity the link exists only on this side.
            pNeighbor.addNeighbor(this, true, false);
        }

        if (pCallOnNeigborsChanged && !_ignoreOnNeighborsChanged)
        {
            onNeighborsChanged();
        }
    }

    public boolean removeNeighbor(BaseEntity pNeighbor)
    {
        return removeNeighbor(pNeighbor, true, true);
    }

    public boolean removeNeighbor(BaseEntity pNeighbor, boolean pCallOnNeigborsChanged, boolean pRecursive)
    {
        boolean result = false;
        
        if (_neighbors == null)
        {
            return false;
        }

        // Returns false when the list is null or the entity was absent; mirroring and the callback
        // happen only after a real removal.
        result = _neighbors.remove(pNeighbor);
        if (result)
        {
            if (pRecursive)
            {
                pNeighbor.removeNeighbor(this, true, false);
            }
            
            if (pCallOnNeigborsChanged && !_ignoreOnNeighborsChanged)
            {
                onNeighborsChanged();
            }
        }
        return result;
    }

    public void onNeighborsChanged()
    {
    }
    
    protected boolean isValidNeighbor(BaseEntity pNeighbor)
    {
        return false;
    }
    
    public ArrayList<BaseEntity> getNeighbors()
    {
        return _neighbors;
    }

    public <T extends BaseEntity, S extends List<T>> S getNeighborsByEntityType(EntityType pEntityType, S pResult)
    {

        // Requires a non-null neighbor list, so it throws NullPointerException before the first
        // add or after destroy. Matches are appended, in reverse list order, to pResult, which is
        // not cleared.
        ArrayList<BaseEntity> neighbors = _neighbors;
        for (int i = neighbors.size() - 1; i >= 0; i--)
        {
            BaseEntity neighbor = neighbors.get(i);
            if (neighbor.getProtoEntity()._type == pEntityType)
            {
                // The cast is unchecked at runtime, so a neighbor of the right EntityType that is
                // not a T only fails when the caller reads it as T.
                @SuppressWarnings("unchecked")
                T typedNeighbor = (T)neighbor;
                pResult.add(typedNeighbor);
            }
        }
        return pResult;
    }

    @Override
    public boolean isSameType(BonusEntity bonusEntity)
    {
    	return false;
    }

	public boolean isReadyToHarvest() {
		return false;
	}
	
	/**
	 * @return delivery cash cost of the proto entity
	 */
	public int deliveryCashCost() {
		return _protoEntity.getDeliveryCashCost();
	}
	
	/**
	 * @return time it takes to wither
	 */
	public int witherTime() {
		return _protoEntity.getWitheredTime();
	}

	public void stopAnimations(boolean setAsIdle) {
	}

	/**
	 * @return delivery time of the proto entity
	 */
	public int deliveryTime() {
		return _protoEntity.getDeliveryTime();
	}


	/**
	 * Used to determine whether or not to record stats for a given building.
	 * @return false by default
	 */
	public boolean isTemporary() {
		return false;
	}

    @Override
    public int getObstructionBitsAtLocal(int pLocalGridX, int pLocalGridY)
    {
        return _props == null ? super.getObstructionBitsAtLocal(pLocalGridX, pLocalGridY) :
            applyPropsObstructionBitsAtLocal(pLocalGridX, pLocalGridY, super.getObstructionBitsAtLocal(pLocalGridX, pLocalGridY));
    }

    protected int applyPropsObstructionBitsAtLocal(int pLocalGridX, int pLocalGridY, int pObstructionBits)
    {
        if (_props != null)
        {
            int propsObstructionBits = 0;
            for (int i = _props.length - 1; i >= 0; i--)
            {
                // Each prop is asked at this entity's local coordinates, and entries are
                // dereferenced without a null check, so every entry must be non-null. Bits only
                // accumulate: own 0b0001 with props giving 0b0100 and 0b0010 yields 0b0111.
                propsObstructionBits |= _props[i].getObstructionBitsAt(pLocalGridX, pLocalGridY);
            }
            pObstructionBits |= propsObstructionBits;
        }
        return pObstructionBits;
    }

    public BonusIndicator getBonusIndicator() {
        return _bonusIndicator;
    }



    /**
     * Tells the Entity to show the bonus indicator for positive integer amounts.
     * @param coins
     * @param exp
     * @param showAsPercentage percentage or amount
     */
    @Override
    public void showBonusDisplay(int coins, int exp, boolean showAsPercentage)
    {
        // With both values zero or negative the call is ignored and any previous display stays;
        // coins 0 and exp 5 still shows. Clearing the gone flag lets the next onUpdate create or
        // refresh the visual.
        if( coins > 0 || exp > 0 )
        {
            _bonusIndicator.setBonuses(coins, exp, showAsPercentage);
            _bonusIndicator.setGone(false);
        }
    }
    @Override
    public void clearBonusDisplay()
    {
        _bonusIndicator.setGone(true);
    }

    @Override
    public void showBonusHighlight()
    {
        setBonusHighlighted(true);
    }

    @Override
    public void hideBonusHighlight()
    {
        setBonusHighlighted(false);
    }

    public boolean isBonusHighlighted()
    {
        return _bonusHighlighted;
    }

    public void setBonusHighlighted(boolean selected)
    {
        _bonusHighlighted = selected;
    }

}
