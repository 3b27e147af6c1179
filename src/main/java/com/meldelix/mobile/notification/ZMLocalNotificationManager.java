/*
 * Base for local notification scheduling. scheduleAllNotifications wipes the current schedule
 * through NotificationUtility, takes the list from the buildAllNotifications hook, optionally runs
 * the filters in a fixed order, and passes the result to
 * NotificationUtility.scheduleNotificationAlarm. That call sets an alarm for the first entry only
 * and chains the rest as each one fires. The default hooks do nothing and buildAllNotifications
 * returns null, so nothing is scheduled until a subclass supplies notifications.
 */
package com.meldelix.mobile.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ZMLocalNotificationManager implements Comparator<ZMNotification> {
	
	//local globals
	protected Context _context;
	/**
	 * Default activity class name, copied into notifications that lack one. NotificationUtility
	 * loads it with Class.forName when the notification fires.
	 */
	protected String _activity;
	
	private static final String TAG = ZMLocalNotificationManager.class.getSimpleName();
	private static final boolean DEBUG_LOGGING = false;
	
	public ZMLocalNotificationManager(Context context, String activity) {
		_context = context;
		_activity = activity;
        // Only the constructor catches SecurityException here. scheduleAllNotifications calls the
        // same cleanup without a catch.
        try {
            NotificationUtility.cleanUpNotifications(_context);
        } catch (SecurityException ex) {
            Log.e(TAG, "Error", ex);
        }
    }
	
	public void cancelAllNotifications()
	{
		cancelAllNotifications(null);
	}
	
	public void cancelAllNotifications(Intent cancelable)
	{
		trackCancelIntent(cancelable);
		trackAndCancelNotificationsRemaining();
	}
	
	public void scheduleAllNotifications() {
	    scheduleAllNotifications(false, false);
	}
	
	public void scheduleAllNotifications(boolean skipFiltering, boolean busyScheduling)
	{
		// Deletes the persisted lists, cancels shown notifications and cancels any pending alarm
		// before the rebuild.
		NotificationUtility.cleanUpNotifications(_context);
		
		ArrayList<ZMNotification> notifications = buildAllNotifications();
		
		if(!skipFiltering)
		{
			// Expired entries are dropped before sorting, and sorting by fire time must come
			// before scheduling, because only the first entry gets an alarm. The default _activity
			// is filled in only by removeExpiredNotifications, so with skipFiltering it is set
			// only if busyScheduling is true.
			removeInvalidNotifications(notifications);
			enforceDoNotDisturb(notifications);
			removeExpiredNotifications(notifications);		
			sortNotifications(notifications);
			enforceRateLimits(notifications);
		}
		
		if(notifications != null && notifications.size() != 0)
		{
		    if (busyScheduling) {
		        // Runs after filtering and overwrites every fire time, so the original times
		        // matter only to the filters.
		        scheduleNow(notifications);
		    }
			NotificationUtility.scheduleNotificationAlarm(_context, notifications);
		}
	}
	
	protected void scheduleNow(ArrayList<ZMNotification> list) {
	    if (list != null && list.size() != 0)
	    {
	        long now = getCurrentTime() / 1000;
	        for(int i = list.size() - 1; i >= 0; i--)
	        {
	        	ZMNotification notification = list.get(i);
	            // With now = 1000 and three entries, the fire times become 1005, 1006 and 1007 in
	            // list order.
	            notification._fireWhenSeconds = now + 5 + i; // set to no earlier than 5 seconds from now, spaced 1 apart
	            if (notification._activity == null){
	                notification._activity = _activity;
	            }
	        }
	    }
	}
	
	protected void trackCancelIntent(Intent cancelable)
	{
		//override me
	}
	
	protected void trackAndCancelNotificationsRemaining()
	{
		//override me
	}
	
	protected ArrayList<ZMNotification> buildAllNotifications()
	{
		//override me
		return null;
	}
	
	protected void removeInvalidNotifications(ArrayList<ZMNotification> notifications)
	{
		//override me
	}
	
	protected void enforceDoNotDisturb(ArrayList<ZMNotification> notifications)
	{
		//override me
	}
	
	protected void enforceRateLimits(ArrayList<ZMNotification> notifications)
	{
		//override me
	}
	
	protected void removeExpiredNotifications(ArrayList<ZMNotification> list)
	{
		if(list != null && list.size() != 0)
		{
			long now = getCurrentTime() / 1000;
			// The loop walks backward so that remove(i) does not shift entries still to be
			// visited.
			for(int i = list.size() - 1; i >= 0; i--)
			{
				ZMNotification notif = list.get(i);
				
				if(notif._fireWhenSeconds <= now)
				{
					list.remove(i);
				}
				else if (notif._activity == null) 
				{
					notif._activity = _activity;
				}
			}
		}
	}
	
	protected Notification createLocalNotification(int icon, String tickerText, String title, String content, PendingIntent intent, long scheduledTime) {
        Notification notification = new Notification(icon, tickerText, scheduledTime);
        notification.setLatestEventInfo(_context, title, content, intent);
        // Plain assignment replaces any flags set before this line with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        return notification;
    }
	
	/**
	 * Clock in milliseconds for scheduleNow and removeExpiredNotifications. Subclasses can
	 * override it to shift both.
	 */
	protected long getCurrentTime()
	{
		return System.currentTimeMillis();
	}
	
	protected void sortNotifications(ArrayList<ZMNotification> list)
	{
		if(list != null && list.size() != 0)
		{
			Collections.sort(list, this);
		}
	}

	@Override
	public int compare(ZMNotification lhs, ZMNotification rhs) {
		// The difference in seconds is cast to int, so the earlier fire time sorts first.
		return (int)(lhs._fireWhenSeconds - rhs._fireWhenSeconds);
	}
}
