/*
 * Tracks the UI and gameplay effects that active quests impose, such as locks, hints, highlights
 * and camera targets. onQuestUpdated looks up a quest's persistent-effect rows and hands each one
 * to beginEffect. beginEffect records a QuestEffectData keyed by the row's object id, raises
 * reference counters or per-entity maps, and notifies listeners. onQuestCompleted and reset go
 * through endEffect, which undoes those changes and notifies listeners again. The enacted array
 * and the ended-id set together let each effect begin at most once and end at most once until
 * reset clears them.
 */
package com.meldelix.mobileville.quest;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.meldelix.mobileville.enums.QuestDataType;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.util.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

public class QuestEffectManager
{
	private static final String TAG = "QuestEffectManager";
	private static final boolean DEBUG_LOGGING = false;

	/**
	 * Tip type values matched against a HINT row's _data1; each one selects one of the three tip
	 * slots below.
	 */
	private static final String GENERAL_TIP = "";
	private static final String NEIGHBOR_TIP = "neighbor";
	public static final String EDIT_TIP = "edit";


	protected boolean _showNameYourTown = false;
	protected boolean _scrollToTopOfFriendsList = false;
	protected boolean _alreadyNamed = false;
	/**
	 * The lock counters here and below are reference counts: each active effect of the matching
	 * subtype adds one, and its end subtracts one without going below zero, so two quests locking
	 * the market give 2 and the market stays locked until both end.
	 */
	protected int _marketLocked = 0;

	protected int _animalLocked = 0;
	protected int _stateChangeLocked = 0;
	protected int _sellButtonLocked = 0;
	protected int _notNowButtonLocked = 0;
	protected int _neighborTopBarLocked = 0;
	protected int _sparkleAddMateSign = 0;
	protected int _entityTimeWarp = 0;
	protected int _namingAnimalsLocked = 0;
	
	/**
	 * Set by the most recent SHOW_CONNECT_PROMPT effect; ending any such effect clears both
	 * fields.
	 */
	private boolean _shouldShowConnectFB;
	private int _connectFBQuestId;

	// HINT system
	protected QuestEffectData _tipData = null;
	/**
	 * Each slot holds the last HINT effect begun with that tip type and is cleared only when that
	 * same object ends.
	 */
	protected QuestEffectData _neighborTipData = null;
	protected QuestEffectData _editTipData = null;
	public boolean _showEditModeButton = false;

	/**
	 * Counts keyed by proto entity id; a count above zero means at least one active effect lists
	 * the id. For LOCK_BUILD_ALLOWED the two lock maps hold ids exempt from the blanket animal
	 * lock, for normal building and for add-mate respectively.
	 */
	protected final SparseIntArray _animalLockMapNormal = new SparseIntArray();
	protected final SparseIntArray _animalLockMapAddMate = new SparseIntArray();
	protected final SparseIntArray _animalInstantHappyMap = new SparseIntArray();
	protected final SparseIntArray _entityTimeWarpMap = new SparseIntArray();

	/**
	 * Effects begun and not yet ended, keyed by the proto quest data object id. endEffect moves
	 * ids from here into the ended set, and beginEffect ignores an id found in either.
	 */
	protected final SparseArray<QuestEffectData> _persistentEffectsAlreadyEnacted = new SparseArray<QuestEffectData>();
	protected final SparseBooleanArray _persistentEffectsAlreadyRedacted = new SparseBooleanArray();

	/**
	 * addListener and removeListener replace this list as a whole instead of modifying it, so the
	 * notify methods can iterate a snapshot they read once.
	 */
	protected ArrayList<QuestEffectListener> _listeners = new ArrayList<QuestEffectListener>(0);

	public QuestEffectManager()
	{		
	}

	/**
	 * Ends every active effect so listeners get an end callback and the counters and maps unwind,
	 * then clears both tracking sets so the same effects can begin again. It must run on the
	 * worker thread when any effect is active, because endEffect asserts that. The town-named flag
	 * and the listeners are kept.
	 */
	public void reset()
	{	
		// end any effects
		final int iLen = _persistentEffectsAlreadyEnacted.size();
		// Walks from the last index because endEffect deletes each entry from the array being
		// walked.
		for (int i = iLen - 1; i >= 0; i--)
		{
			endEffect(_persistentEffectsAlreadyEnacted.keyAt(i));
		}
		
		_persistentEffectsAlreadyEnacted.clear();
		_persistentEffectsAlreadyRedacted.clear();
		
		_animalLockMapNormal.clear();
		_animalLockMapAddMate.clear();
		_animalInstantHappyMap.clear();
		_entityTimeWarpMap.clear();

		_tipData = null;
		_neighborTipData = null;
		_editTipData = null;
	}

	/**
	 * Ignores null and listeners already present. Builds a new list from the current entries plus
	 * the listener and swaps the reference, leaving any list a notify loop is walking untouched.
	 */
	public synchronized void addListener(QuestEffectListener listener)
	{
		if (listener != null && !_listeners.contains(listener))
		{
			final ArrayList<QuestEffectListener> listenersCopy = new ArrayList<QuestEffectListener>(_listeners.size() + 1);
			for (int i = _listeners.size() - 1; i >= 0; i--)
			{
				listenersCopy.add(_listeners.get(i));
			}

			listenersCopy.add(listener);

			_listeners = listenersCopy;
		}
	}

	/**
	 * Notifies a newly added listener of persistent effects already enacted
	 */
	public void notifyListenerOfEnactedEffects(QuestEffectListener listener)
	{
		// Sends beginQuestEffect for each stored effect so a late listener can catch up; it does
		// not register the listener.
		for (int i = _persistentEffectsAlreadyEnacted.size() - 1; i >= 0; --i)
		{
			listener.beginQuestEffect(_persistentEffectsAlreadyEnacted.valueAt(i));
		}
	}

	/**
	 * Copies every entry not equal to the listener into a new list and swaps it in, so duplicates
	 * equal to it are dropped together.
	 */
	public synchronized void removeListener(QuestEffectListener listener)
	{
		if (listener != null && _listeners.contains(listener))
		{
			final ArrayList<QuestEffectListener> listenersCopy = new ArrayList<QuestEffectListener>(_listeners.size() - 1);
			for (int i = _listeners.size() - 1; i >= 0; i--)
			{
				if (!_listeners.get(i).equals(listener))
					listenersCopy.add(_listeners.get(i));
			}

			_listeners = listenersCopy;
		}
	}

	/**
	 * Repeated calls for the same quest do nothing for rows already begun or already ended,
	 * because beginEffect checks both sets.
	 */
	public void onQuestUpdated(final ProtoDatabase protoDb, final int protoQuestId)
	{
		List<ProtoQuestData> persistentEffects = protoDb.getProtoQuestData(protoQuestId, QuestDataType.PERSISTENT_EFFECT);
		int i = persistentEffects.size() - 1;

		for(;i >= 0; i--)
		{
			beginEffect(persistentEffects.get(i));
		}
	}

	protected void beginEffect(ProtoQuestData protoQuestData)
	{
		// Skip rows that are already active or that have ended since the last reset.
		if ( _persistentEffectsAlreadyEnacted.indexOfKey(protoQuestData._objectId) < 0 && !_persistentEffectsAlreadyRedacted.get(protoQuestData._objectId, false) )
		{
			final QuestEffectData data = new QuestEffectData();
			// Registered before the switch, so the entry exists even for subtypes with no extra
			// handling.
			_persistentEffectsAlreadyEnacted.put(protoQuestData._objectId, data);

			// defaults
			data._id = protoQuestData._objectId;
			data._protoQuestId = protoQuestData._protoQuestId;
			data._subType = protoQuestData.getSubType();
			data._iconPng = protoQuestData.getIconPng();
			data._description = protoQuestData.getDescription();

			// Each subtype adjusts counters or parses its _data1/_data2 strings into data fields;
			// subtypes not listed keep only the defaults above.
			switch (data._subType)
			{
				case LOCK_MARKET:
				{
					_marketLocked++;
					break;
				}
				case LOCK_NEIGHBOR_TOP_BAR:
				{
					_neighborTopBarLocked++;
					break;
				}
				case HINT:
				{
					// An unrecognised tip type keeps the data enacted and notified but fills no
					// slot.
					data._tipType = protoQuestData._data1;
					if (GENERAL_TIP.equals(data._tipType))
					{
						_tipData = data;
					}
					else if (NEIGHBOR_TIP.equals(data._tipType))
					{
						_neighborTipData = data;
					}
					else if (EDIT_TIP.equals(data._tipType))
						 _editTipData = data;
					break;
				}
				case LOCK_BUILD_ALLOWED:
				{
					// Both lists empty means a blanket animal lock; otherwise each listed id
					// counts as an exemption in its map. Example: _data1 "3,5" with an empty
					// _data2 leaves _animalLocked unchanged and raises the normal-map counts for 5
					// and 3 by one.
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);
					data._protoEntityIds2 = getIntegerArrayFromString(protoQuestData._data2);
					if (data._protoEntityIds.length == 0 && data._protoEntityIds2.length == 0)
					{
						_animalLocked++;
					}

					for (int i = data._protoEntityIds.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds[i];
						_animalLockMapNormal.put(value, _animalLockMapNormal.get(value, 0) + 1);
					}

					for (int i = data._protoEntityIds2.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds2[i];
						_animalLockMapAddMate.put(value, _animalLockMapAddMate.get(value, 0) + 1);
					}

					break;
				}

				case INSTANT_HAPPY:
				{
					// "*" marks all entities and gives an empty id array from
					// getIntegerArrayFromString.
					data._allProtoEntityIds = "*".equals(protoQuestData._data1);
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);

					for (int i = data._protoEntityIds.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds[i];
						_animalInstantHappyMap.put(value, _animalInstantHappyMap.get(value, 0) + 1);
					}
					break;
				}
				case ENTITY_TIME_WARP:
				{
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);
					// An empty id list warps every entity through the global counter; otherwise
					// only the listed ids are counted.
					if (data._protoEntityIds.length == 0)
					{
						_entityTimeWarp++;
					}

					for (int i = data._protoEntityIds.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds[i];
						_entityTimeWarpMap.put(value, _entityTimeWarpMap.get(value, 0) + 1);
					}
					break;
				}
				case INSTANT_DIRTY:
				{
					data._allProtoEntityIds = "*".equals(protoQuestData._data1);
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);
					break;
				}
				case INSTANT_NORMAL:
				{
					data._allProtoEntityIds = "*".equals(protoQuestData._data1);
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);
					break;
				}
				case NAME_TOWN:
				{
					_showNameYourTown = true;
					break;
				}
				case SCROLL_ON_FRIEND_LIST_VIEW_CONTROLLER:
				{
					_scrollToTopOfFriendsList = true;
					break;
				}
				case HIGHLIGHT_UI_IN_VIEW_CONTROLLER:
				{
					// Deliberate fall-through: the switch enters at the field count and fills that
					// field and every earlier one. Example: "layout,id" has length 2, so the arrow
					// target id and layout are set but not the key; three or more fields go
					// through default and also read index 2.
					String[] details = protoQuestData._data1.split(",");
					switch (details.length)
					{
						case 0:
							break;
						default:
							data._arrowTargetKey = details[2];
						case 2:
							data._arrowTargetId = details[1];
						case 1:
							data._arrowTargetLayout = details[0];
					}

					// Same fall-through on the style fields: "img,left,10" sets distance, side and
					// image name, and five or more fields set all five while extra fields are
					// ignored.
					details = protoQuestData._data2.split(",");
					switch (details.length)
					{
						case 0:
							break;
						default:
							data._yChangeAmount = getFloatFromString(details[4]);
						case 4:
							data._xChangeAmount = getFloatFromString(details[3]);
						case 3:
							data._arrowDistance = getFloatFromString(details[2]);
						case 2:
							data._arrowSide = QuestArrowSide.getQuestArrowSideForKey(details[1]);
						case 1:
							data._imageName = details[0];
					}
					break;
				}

				case HIGHLIGHT_PROTO_ENTITY:
				{
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);

					// Position fields come as x and y first, then image name and the two change
					// amounts, filled by fall-through from the field count.
					String[] details = protoQuestData._data2.split(",");
					switch (details.length)
					{
						case 0:
							break;
						default:
							data._yChangeAmount = getFloatFromString(details[4]);
						case 4:
							data._xChangeAmount = getFloatFromString(details[3]);
						case 3:
							data._imageName = details[2];
						case 2:
							data._y = getIntFromString(details[1]);
						case 1:
							data._x = getIntFromString(details[0]);
					}

					data._amount = protoQuestData._amount;
					break;
				}
				case LOCK_STATE_CHANGES:
				{
					_stateChangeLocked++;
					break;
				}
				case LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN:
				{
					_notNowButtonLocked++;
					break;
				}
				case LOCK_SELL_BUTTON:
				{
					_sellButtonLocked++;
					break;
				}
				case LOCK_NAMING_ANIMALS:
				{
					_namingAnimalsLocked++;
					break;
				}
				case HIGHLIGHT_NEIGHBORS_ANIMALS_THAT_NEED_ATTENTION:
				case HIGHLIGHT_PROTO_ENTITY_READY_TO_HARVEST:
				{
					// Both highlight subtypes parse the same five-field layout from _data2 and
					// ignore _data1.
					String[] details = protoQuestData._data2.split(",");
					switch (details.length)
					{
						case 0:
							break;
						default:
							data._yChangeAmount = getFloatFromString(details[4]);
						case 4:
							data._xChangeAmount = getFloatFromString(details[3]);
						case 3:
							data._imageName = details[2];
						case 2:
							data._y = getIntFromString(details[1]);
						case 1:
							data._x = getIntFromString(details[0]);
					}
					break;
				}
				case CAMERA_ZOOM_ON_PROTO_ENTITY:
				{
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);
					if (protoQuestData._data2 != null)
					{
						// This switch has no default case, so a list of more than four fields sets
						// none of these values.
						String[] details = protoQuestData._data2.split(",");
						switch (details.length)
						{
							case 4:
								data._yChangeAmount = getFloatFromString(details[3]);
							case 3:
								data._xChangeAmount = getFloatFromString(details[2]);
							case 2:
								data._y = getIntFromString(details[1]);

							case 1:
								data._x = getIntFromString(details[0]);
						}
					}
					break;
				}
				case CAMERA_ZOOM_ON_PROTO_ENTITY_READY_HARVEST:
				{
					if (protoQuestData._data2 != null)
					{
						String[] details = protoQuestData._data2.split(",");
						switch (details.length)
						{
							case 2:
								data._y = getIntFromString(details[1]);

							case 1:
								data._x = getIntFromString(details[0]);
						}
					}
					break;
				}

				case ZOOM_ON_COIN_BLOCK:
				{
					data._protoEntityIds = getIntegerArrayFromString(protoQuestData._data1);
					break;
				}
				case SPARKLE_ADD_MATE_SIGN:
				{
					_sparkleAddMateSign++;
					break;
				}
				case SHOW_CONNECT_PROMPT:
				{			
					_shouldShowConnectFB = true;
					_connectFBQuestId = protoQuestData.getProtoQuestId();
					break;
				}
				default:
				{
					break;
				}
			}

			// Listeners hear about every newly begun effect, including subtypes that only take the
			// default branch.
			didBeginEffect(data);
		}
	}

	/**
	 * Rows whose effect never began have no stored data, so endEffect ignores them.
	 */
	public void onQuestCompleted(ProtoDatabase protoDb, final int protoQuestId)
	{
		List<ProtoQuestData> persistentEffects = protoDb.getProtoQuestData(protoQuestId, QuestDataType.PERSISTENT_EFFECT);
		for(int i = persistentEffects.size() - 1;i >=0; i--)
		{
			endEffect(persistentEffects.get(i));
		}
	}

	protected void endEffect(ProtoQuestData protoQuestData)
	{
		endEffect(protoQuestData._objectId);
	}

	protected void endEffect(final int protoQuestDataId)
	{
		// Callers must be on the worker thread; ThreadChecker asserts it.
		ThreadChecker.assertOnWorkerThread();
		final QuestEffectData data = _persistentEffectsAlreadyEnacted.get(protoQuestDataId, null);

		// make sure to call didEndEffect so listeners will know
		if (!_persistentEffectsAlreadyRedacted.get(protoQuestDataId, false) && data != null)
		{
			// Moving the id from the active array into the ended set means a later onQuestUpdated
			// for the same quest will not start it again until reset.
			_persistentEffectsAlreadyEnacted.delete(protoQuestDataId);
			_persistentEffectsAlreadyRedacted.put(protoQuestDataId, true);

			switch(data._subType)
			{
				case LOCK_MARKET:
				{
					if (_marketLocked > 0)
					{
						_marketLocked--;
					}
					break;
				}
				case LOCK_NEIGHBOR_TOP_BAR:
				{
					if (_neighborTopBarLocked > 0)
					{
						_neighborTopBarLocked--;
					}
					break;
				}
				case HINT:
				{
					// Clear a slot only if it still holds this object, since a later hint of the
					// same type may have replaced it.
					if (GENERAL_TIP.equals(data._tipType) && _tipData == data)
					{
						_tipData = null;
					}
					else if (NEIGHBOR_TIP.equals(data._tipType) && _neighborTipData == data)
					{
						_neighborTipData = null;
					}
					else if (EDIT_TIP.equals(data._tipType) && _editTipData == data)
					{
						_editTipData = null;
					}
					break;
				}
				case LOCK_BUILD_ALLOWED:
				{
					// Mirrors beginEffect: the blanket lock count and each listed id's count drop
					// by one, clamped at zero.
					if (data._protoEntityIds.length == 0 && data._protoEntityIds2.length == 0)
					{
						if (_animalLocked > 0)
						{
							_animalLocked--;
						}
					}
					for (int i = data._protoEntityIds.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds[i];
						_animalLockMapNormal.put(value, Math.max(_animalLockMapNormal.get(value, 0) -1, 0));
					}

					for (int i = data._protoEntityIds2.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds2[i];
						_animalLockMapAddMate.put(value, Math.max(0, _animalLockMapAddMate.get(value, 0) -1));
					}

					break;
				}
				case ENTITY_TIME_WARP:
				{
					if (data._protoEntityIds.length == 0)
					{
						if (_entityTimeWarp > 0)
						{
							_entityTimeWarp--;
						}
					}

					for (int i = data._protoEntityIds.length - 1; i >= 0; i--)
					{
						int value = data._protoEntityIds[i];
						_entityTimeWarpMap.put(value, Math.max(0, _entityTimeWarpMap.get(value, 0) - 1));
					}
					break;
				}
				case NAME_TOWN:
				{
					_showNameYourTown = false;
					break;
				}
				case SCROLL_ON_FRIEND_LIST_VIEW_CONTROLLER:
				{
					_scrollToTopOfFriendsList = false;
					break;
				}
				case LOCK_STATE_CHANGES:
				{
					if (_stateChangeLocked > 0)
					{
						_stateChangeLocked--;
					}
					break;
				}
				case LOCK_SELL_BUTTON:
				{
					if (_sellButtonLocked > 0)
					{
						_sellButtonLocked--;
					}
					break;
				}
				case LOCK_NAMING_ANIMALS:
				{
					if (_namingAnimalsLocked > 0)
					{
						_namingAnimalsLocked--;
					}
					break;
				}
				case LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN:
				{
					if (_notNowButtonLocked > 0)
					{
						_notNowButtonLocked--;
					}
					break;
				}
				case SPARKLE_ADD_MATE_SIGN:
				{
					if (_sparkleAddMateSign > 0)
					{
						_sparkleAddMateSign--;
					}
					break;
				}
				case SHOW_CONNECT_PROMPT:
				{
					_shouldShowConnectFB = false;
					_connectFBQuestId = 0;
					break;
				}
				default:
				{
					break;
				}
			}

			didEndEffect(data);
		}
		else if (data != null)
		{
			Integer.toString(data._protoQuestId);
		}
	}

	public boolean isNotNowButtonLocked()
	{
		return _notNowButtonLocked > 0;
	}

	public boolean isStateChangeLocked()
	{
		return _stateChangeLocked > 0;
	}
	
	public boolean isNeighborTopBarLocked()
	{
		return _neighborTopBarLocked > 0;
	}

	public boolean sparkleAddMateSigns()
	{
		return _sparkleAddMateSign > 0;
	}
	
	public boolean isShowNameYourTown()
	{
		return _showNameYourTown;
	}

	public boolean isTownAlreadyNamed()
	{
		return _alreadyNamed;
	}

	public boolean isScrollToTopOfFriendsList()
	{
		return _scrollToTopOfFriendsList;
	}

	public boolean isMarketLocked()
	{
		return _marketLocked > 0;
	}

	public boolean isAnimalLocked()
	{
		return _animalLocked > 0;
	}

	/**
	 * A market lock blocks cash animals outright. Otherwise nothing is locked unless a blanket
	 * LOCK_BUILD_ALLOWED is active; then the id is locked unless an active effect lists it in the
	 * map for the requested mode.
	 */
	public boolean isAnimalLocked(final int protoEntityId, final boolean addMate, boolean cashAnimal)
	{
		if (isMarketLocked() && cashAnimal)
			return true;

		// check for locked animals
		if (!isAnimalLocked())
			return false;

		if (addMate)
		{
			return isAnimalAddMateLocked(protoEntityId);
		}
		else return isAnimalLocked(protoEntityId);
	}

	/**
	 * True while a blanket lock is active and no active effect exempts this id for normal
	 * building.
	 */
	public boolean isAnimalLocked(final int protoEntityId)
	{
		return _animalLocked > 0 && _animalLockMapNormal.get(protoEntityId, 0) == 0;
	}

	public boolean isAnimalAddMateLocked(final int protoEntityId)
	{
		// Checks only the add-mate exemption map and not the blanket counter; the three-argument
		// overload checks the counter first.
		return _animalLockMapAddMate.get(protoEntityId, 0) == 0;
	}

	public boolean isNamingAnimalsLocked()
	{
		return _namingAnimalsLocked > 0;
	}

	public boolean isEntityTimeWarp(final int protoEntityId)
	{
		// A blanket time warp applies to every id; otherwise the id needs its own positive count.
		return _entityTimeWarp > 0 || _entityTimeWarpMap.get(protoEntityId, 0) > 0;
	}

	public boolean isSellButtonLocked()
	{
		return _sellButtonLocked > 0;
	}

	public boolean isShowHint()
	{
		return _tipData != null;
	}

	public QuestEffectData getTipData()
	{
		return _tipData;

	}
	public boolean isShowEditTip()
	{
		return _editTipData != null;
	}

	public QuestEffectData getEditTipData()
	{
		return _editTipData;
	}

	public boolean isShowNeighborTip()
	{
		return _neighborTipData != null;
	}

	public QuestEffectData getNeighborTipData()
	{
		return _neighborTipData;
	}

	public void setTownAlreadyNamed(boolean named)
	{
		_alreadyNamed = named;
	}

	/**
	 * Returns the live internal array rather than a copy, so changes made through it alter which
	 * effects count as active.
	 */
	public SparseArray<QuestEffectData> getPersistentEffectsAlreadyEnacted()
	{
		return _persistentEffectsAlreadyEnacted;
	}

	/**
	 * Returns 0 and logs a warning when the text is not an integer.
	 */
	protected int getIntFromString(final String intStr)
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(intStr);
		}
		catch (NumberFormatException e)
		{
			Log.w(TAG, "Unable to parse int " + intStr + " from string", e);
		}

		return value;
	}


	/**
	 * Returns 0 and logs a warning when the text is not a number.
	 */
	protected float getFloatFromString(final String floatStr)
	{
		float value = 0;
		try
		{
			value = Float.parseFloat(floatStr);
		}
		catch (NumberFormatException e)
		{
			Log.w(TAG, "Unable to parse float " + floatStr + " from string", e);
		}

		return value;
	}


	/**
	 * Returns an empty array for null, empty or "*". Otherwise it splits on commas, walks the
	 * pieces from last to first so the result is reversed, skips empty pieces, and trims the array
	 * to the filled length. Example: "3,,5" splits into three pieces; 5 fills slot 0, the empty
	 * piece is skipped, 3 fills slot 1, and the result is trimmed to [5, 3].
	 */
	protected int[] getIntegerArrayFromString(final String data)
	{
		int[] values;
		if (data != null && data.length() != 0 && !"*".equals(data))
		{
			final String[] valueStrings = data.split(",");
			values = new int[valueStrings.length];

			final int iLen = valueStrings.length;
			int index = 0;
			for (int i = iLen - 1; i >= 0; i--)
			{
				final String element = valueStrings[i];
				if (element != null && element.length() > 0)
				{
					try
					{
						values[index++] = Integer.parseInt(element);
					}
					catch (NumberFormatException e)
					{
						Log.w(TAG, "Unable to parse integer " + element + " from list " + data, e);
					}
				}
			}

			if (index < values.length)
			{
				final int[] valuesCopy = new int[index];
				System.arraycopy(values, 0, valuesCopy, 0, index);
				values = valuesCopy;
			}
		}
		else
		{
			values = new int[0];
		}

		return values;
	}

	public boolean shouldShowConnectFB() {
		return _shouldShowConnectFB;
	}
		
	public int getConnectFBQuestId() {
		return _connectFBQuestId;
	}

	protected void didBeginEffect(final QuestEffectData data)
	{
		// Reads the list reference once; a concurrent add or remove swaps in a new list and leaves
		// this one unchanged.
		final ArrayList<QuestEffectListener> listenersCopy = _listeners;
		for (int i = listenersCopy.size() - 1; i >= 0; i--)
		{
			listenersCopy.get(i).beginQuestEffect(data);
		}
	}

	protected void didEndEffect(final QuestEffectData data)
	{
		final ArrayList<QuestEffectListener> listenersCopy = _listeners;
		for (int i = listenersCopy.size() - 1; i >= 0; i--)
		{
			listenersCopy.get(i).endQuestEffect(data);
		}
	}
}
