/*
 * Stores string key/value pairs in a private SharedPreferences file and can tell a cloud backup
 * wrapper after each write. save and clear commit the change first, then call dataChanged only
 * when pUseBackup is true. restore reads with null as the default for a missing key. Whether the
 * wrapper works is probed once and kept in a static field shared by every call.
 */
package com.meldelix.mobile.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class ZBackupManager {
	public static final String BACKUP_PERFERENCES_FILE_NAME = "persisting_preferences";
	private static final String TAG = "ZBackupManager";
	/**
	 * Null means not yet probed; dataChanged sets it once to true or false and never resets it, so
	 * a failed probe turns backup off for the rest of the process.
	 */
	private static Boolean mCloudBackupAvailable = null;
	
	public static void save(String key, String value, Context pContext, boolean pUseBackup) {
		SharedPreferences settings = pContext.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor edtr = settings.edit();
		edtr.putString(key, value);
		// commit writes synchronously, so the backup notification below always follows a value
		// that has been stored.
		edtr.commit();
		if(pUseBackup) {
			dataChanged(pContext);
		}
	}
	
	public static String restore(String key, Context pContext) {
		SharedPreferences settings = pContext.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// Null for an absent key; ZUuidManager depends on this null to fall back to its file
		// store.
		return settings.getString(key, null);
	}
	
	public static void clear(Context pContext, boolean pUseBackup) {
		SharedPreferences settings = pContext.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor edtr = settings.edit();
		edtr.clear();
		edtr.commit();
		if(pUseBackup) {
			dataChanged(pContext);
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	// Backup
	////////////////////////////////////////////////////////////////////////
	
	private static void dataChanged(Context pContext) {
		if (mCloudBackupAvailable == null) {
			try {
				// Catching Throwable rather than Exception means errors such as a class that can't
				// be loaded also mark backup unavailable.
				ZBackupWrapper.checkAvailable();
				mCloudBackupAvailable = true;
			} catch (Throwable t) {
				mCloudBackupAvailable = false;
			}
		}
		
		if (mCloudBackupAvailable != null && mCloudBackupAvailable) {
			ZBackupWrapper backupWrapper = new ZBackupWrapper(pContext);
			backupWrapper.dataChanged();
			Log.v(TAG, "backing data up to google cloud");
		} else {
			Log.e(TAG, "google cloud backup not available.");
		}
	}
}
