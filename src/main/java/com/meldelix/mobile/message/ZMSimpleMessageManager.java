/*
 * Keeps the messages parsed from the "messages" array of a JSON object, filtered against the
 * player's stored display history, the current time, the client version, the level and the
 * reputation, and ordered by priority through its own compare. initializeMessages replaces the
 * whole set. getNextMessage and hasBlockingMessage look only at the highest-priority entry.
 * markMessageDisplayed writes the timestamp and count settings that frequencySatisfied and
 * thresholdSatisfied read on the next build. The set is null after clearing or when no message
 * passes.
 */
package com.meldelix.mobile.message;

import android.util.Log;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.toybox.VersionUtil;

import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZMSimpleMessageManager implements Comparator<ZMSimpleMessage> {
	private static final String TAG = ZMSimpleMessageManager.class.getSimpleName();
	
	/**
	 * Ordered by compare, so two messages with equal _priority count as the same element, and only
	 * the first one added is kept.
	 */
	protected TreeSet<ZMSimpleMessage> _messages;
	
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	
	public void initializeMessages(JSONObject messagesList, BaseUserSettings playerSettings, String clientVersion, int reputation, int level)
	{
		// Clearing first means a null or missing list leaves no earlier messages behind.
		clearAllMessages();
		if(messagesList != null)
		{
			JSONArray messagesArray = messagesList.optJSONArray("messages");
			buildMessagesFromJSON(messagesArray, playerSettings, clientVersion, reputation, level);
		}
		
		Log.d(TAG, String.format("message manager initialized (%d messages)", getMessageCount()));
	}
	
	public void clearAllMessages()
	{
		if (_messages!=null)
			_messages.clear();
		_messages=null;
	}
	
	public int getMessageCount()
	{
		return (_messages == null || _messages.size() == 0) ? 0 : _messages.size();
	}
	
	public boolean hasBlockingMessage() {
		return getNextMessage(true) != null;
	}
	
	public ZMSimpleMessage getNextMessage(boolean wantBlocking)
	{
		ZMSimpleMessage nextMessage = null;
		
		if(_messages != null && _messages.size() != 0)
		{
			//we want the last message in the tree (highest priority)
			nextMessage = _messages.last();
			// Only the top entry is tested, and lower ones are never searched. With wantBlocking
			// true and a non-blocking top message, the result is null even if a blocking message
			// sits below it.
			if(!wantBlocking == nextMessage._blocking)
			{
				//the last message does not match the requested blocking state
				nextMessage = null;
			}
		}
		
		return nextMessage;
	}
	
	public void removeMessage(ZMSimpleMessage message)
	{
		_messages.remove(message);
	}
	
	public void addMessage(ZMSimpleMessage message)
	{
		if (_messages==null)
		{
			_messages = new TreeSet<ZMSimpleMessage>(this);
		}
		_messages.add(message);
	}
	
	public void markMessageDisplayed(ZMSimpleMessage message, BaseUserSettings playerSettings)
	{
		//timestamp setting
		String keyBuilder = message._id + "_TIMESTAMP_" + 0;
		// The key is the message id followed by "_TIMESTAMP_0". thresholdSatisfied reads the same
		// key.
		playerSettings.setLong(keyBuilder, System.currentTimeMillis());
		
		//display count setting
		keyBuilder = message._id + "_DISPLAY_COUNT_" + 0;
		// An absent count reads as -1, so the first display stores 0 and the stored value is
		// always one less than the number of displays.
		int count = playerSettings.getInt(keyBuilder, -1);
		playerSettings.setInt(keyBuilder, count+1);
	}
	
	protected void buildMessagesFromJSON(JSONArray messagesArray, BaseUserSettings playerSettings, String clientVersion, int reputation, int level)
	{
		_messages = buildList(messagesArray, playerSettings, clientVersion, reputation, level);
	}

	protected TreeSet<ZMSimpleMessage> buildList(JSONArray messagesArray, BaseUserSettings playerSettings, String clientVersion, int reputation, int level)
	{
		TreeSet<ZMSimpleMessage> list = null;
		
		// A null or empty array yields null rather than an empty set.
		if (messagesArray!=null && messagesArray.length()!=0)
		{
			list = new TreeSet<ZMSimpleMessage>(this);
			
			int size = messagesArray.length();
			for (int i=0; i<size; i++)
			{
				try 
				{
					ZMSimpleMessage message = new ZMSimpleMessage();
					// An element that is not a JSON object, or that throws JSONException while
					// initializing, is logged and skipped without stopping the loop.
					JSONObject jsonMessage = messagesArray.getJSONObject(i);
					message.initialize(jsonMessage);
					if(filterSatisfied(message, playerSettings, clientVersion, reputation, level))
					{
						list.add(message);
					}
				}
				catch (JSONException ex)
				{
					//object cannot be parsed
					//just skip this object
					Log.e(TAG, "could not parse message", ex);
				}
			}
		}
		
		return list;
	}

	@Override
	public int compare(ZMSimpleMessage lhs, ZMSimpleMessage rhs) {
		// A higher _priority sorts later, so last() returns the highest priority.
		return lhs._priority - rhs._priority;
	}
	
	protected boolean filterSatisfied(ZMSimpleMessage message, BaseUserSettings playerSettings, String clientVersion, int reputation, int level)
	{
		// Every check must pass. Evaluation stops at the first one that fails.
		return (frequencySatisfied(message, playerSettings) && thresholdSatisfied(message, playerSettings) && dateSatisfied(message, playerSettings) && appVersionSatisfied(message, clientVersion) && levelSatisfied(message, level) && reputationSatisfied(message, reputation));
	}
	
	protected boolean frequencySatisfied(ZMSimpleMessage message, BaseUserSettings playerSettings)
	{
		boolean satisfied = true;
		if(!message.isDaily())
		{
			int displayDesired = message.getFrequencyAsInt();
			
			//display count setting
			String keyBuilder = message._id + "_DISPLAY_COUNT_" + 0;
			int currentDisplayCount = playerSettings.getInt(keyBuilder, -1);
			// A daily message skips this count check and is limited only by the 24-hour threshold
			// below. For others, the stored count is one less than the number of displays, so with
			// frequency 3 the message is dropped once the stored count reaches 2.
			if(currentDisplayCount >= 0 && currentDisplayCount + 1 >= displayDesired)
			{
				satisfied = false;
			}
		}
		return satisfied;
	}
	
	protected boolean thresholdSatisfied(ZMSimpleMessage message, BaseUserSettings playerSettings)
	{
		String keyBuilder = message._id + "_TIMESTAMP_" + 0;
		long lastDisplayTimestamp = playerSettings.getLong(keyBuilder, -1);
		// This applies to daily and non-daily messages alike. The message passes if it was never
		// shown (default -1) or was last shown more than 24 hours ago.
		return (lastDisplayTimestamp < 0  || lastDisplayTimestamp < (System.currentTimeMillis() - DAY_MILLIS));
	}
	
	protected boolean dateSatisfied(ZMSimpleMessage message, BaseUserSettings playerSettings)
	{
		long now = System.currentTimeMillis();
		// A start or end date of zero or less means no bound on that side. Both bounds are
		// inclusive.
		return
				(
					(message._startDate <= 0 || message._startDate <= now) &&
					(message._endDate <= 0 || message._endDate >= now)
				);
	}
	
	protected boolean appVersionSatisfied(ZMSimpleMessage message, String clientVersion)
	{
		// Passes when _clientMinVer <= clientVersion <= _clientMaxVer as ordered by
		// VersionUtil.compareVersion.
		return (VersionUtil.compareVersion(message._clientMinVer, clientVersion) <= 0 && VersionUtil.compareVersion(message._clientMaxVer, clientVersion) >= 0);
	}
	
	protected boolean levelSatisfied(ZMSimpleMessage message, int level)
	{
		// The minimum is inclusive, and a maximum of zero or less means no upper limit. For
		// example, with min 5 and max 0, level 40 passes and level 3 fails.
		return (level >= message._minLevel && (message._maxLevel <= 0 || level <= message._maxLevel));
	}
	
	protected boolean reputationSatisfied(ZMSimpleMessage message, int reputation)
	{
		// Same rule as levelSatisfied: an inclusive minimum, and no cap when the maximum is zero
		// or less.
		return (reputation >= message._minReputation && (message._maxReputation <= 0 || reputation <= message._maxReputation));
	}
}
