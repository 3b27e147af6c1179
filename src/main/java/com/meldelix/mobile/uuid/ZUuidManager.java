/*
 * Keeps a user key and a device id in static fields and persists them in two places:
 * ZBackupManager's preferences and an encrypted file on external storage. The getters look in
 * memory, then in preferences, then in the file. getUuid also generates and saves a new id when
 * all three are empty. The setters update memory and, when asked, write both stores. The file
 * always gets both values together as "userKey,deviceId", encrypted with AES/CBC and then
 * Base64-encoded.
 */
package com.meldelix.mobile.uuid;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.meldelix.toybox.utils.Base64;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.toybox.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ZUuidManager {
	private static final String ZUKEY_KEY								= "zukey";
	private static final String ZUUID_KEY								= "zuuid";
	
	private static final String PUBLIC_STORAGE_PATH						= "data/com.meldelix";	
	private static final String PUBLIC_STORAGE_FILENAME					= "meldelix.properties";
	
 	private static final String TAG										= ZUuidManager.class.getSimpleName();
 	
 	// Hard coded key values for encrypting data
	private static final SecretKey AES_KEY = new SecretKeySpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, "AES");

	/**
	 * Null means not loaded yet; once set, it is returned without reading storage again.
	 */
	private static String DEVICE_ID										= null;
	private static String USER_KEY										= null;
	/**
	 * Computed from the first salt passed in and reused for every later call, whatever salt that
	 * call passes.
	 */
	private static byte[] INIT_VECTOR									= null;
	/**
	 * Controls whether ZBackupManager.save notifies cloud backup; it affects only setter calls
	 * made after it changes.
	 */
	private static boolean _cloudStorage								= true;
	
	public static void setEnableCloudStorage(boolean pEnableCloudStorage) {
		_cloudStorage = pEnableCloudStorage;
	}
	
	public static String getUserKey(Context pContext) {
		// fetch user key from shared preferences
		if (USER_KEY == null) {
			USER_KEY = ZBackupManager.restore(ZUKEY_KEY, pContext);
		}
		
		// fetch user key from public storage
		if (USER_KEY == null) {
			// Also fills DEVICE_ID if that is still null. Values found only in the file stay in
			// memory and are not copied into preferences.
			restoreValuesFromPublicStorage();
		}
		
		// Can still be null when neither store has a key; unlike getUuid, no value is generated.
		return USER_KEY;
	}
	
	public static void setUserKey(Context pContext, String pUserKey, boolean pPersist) {
		// Set user key to provided value
		if (!StringUtils.equals(pUserKey, USER_KEY)) {
			Log.i(TAG, "setting user key = " + pUserKey);
			USER_KEY = pUserKey;
			if (pPersist) {
				ZBackupManager.save(ZUKEY_KEY, USER_KEY, pContext, _cloudStorage);
				// The file is rebuilt from both static fields, so a device id not yet loaded is
				// written as empty: USER_KEY "abc" with DEVICE_ID null gives "abc,".
				saveValuesToPublicStorage();
			}
		}
	}
	
	public static String getUuid(Context pContext) {
		// fetch unique identifier from shared preferences
		if (DEVICE_ID == null) {
			DEVICE_ID = ZBackupManager.restore(ZUUID_KEY, pContext);
		}
		
		// fetch unique identifier from public storage
		if (DEVICE_ID == null) {
			restoreValuesFromPublicStorage();
		}
		
		// generate unique identifier
		if (DEVICE_ID == null) {
			// Persisting the new id writes it to preferences and the file, so the next process
			// finds it at the first lookup.
			setUuid(pContext, generateNewUuid(), true);
		}
		
		return DEVICE_ID;
	}
	
	public static void setUuid(Context pContext, String pUuid, boolean pPersist) {
		// Set Device ID to provided value
		if (!StringUtils.equals(pUuid, DEVICE_ID)) {
			Log.i(TAG, "setting device id = " + pUuid);
			DEVICE_ID = pUuid;
			if (pPersist) {
				ZBackupManager.save(ZUUID_KEY, DEVICE_ID, pContext, _cloudStorage);
				saveValuesToPublicStorage();
			}
		}
	}
	
	private static String generateNewUuid() {
		String newGuid = UUID.randomUUID().toString();
		newGuid = newGuid.toLowerCase();
		// Example: "0a1b2c3d-0000-4000-8000-00000000000e" becomes the 32-character
		// "0a1b2c3d00004000800000000000000e".
		return newGuid.replace("-", "");
	}
	
	private static void restoreValuesFromPublicStorage() {
		// only FROYO and above use public storage
		if(CurrentDevice.isFroyoOrHigher()) {
			File localPublicStorageFolderFile = new File(Environment.getExternalStorageDirectory(), PUBLIC_STORAGE_PATH);
			File localPublicStorageFile = new File(localPublicStorageFolderFile, PUBLIC_STORAGE_FILENAME);
			
			if (!localPublicStorageFile.exists()) {
				Log.d(TAG, "could not restore values from local public storage (file doesn't exist)");
				return;
			}
			
			// get length of stored data
			int intSize = (int) localPublicStorageFile.length();
			if (intSize == 0) {
				Log.d(TAG, "could not restore values from local public storage (file is empty)");
				return;
			}

			InputStream is = null;
			try {
				is = new FileInputStream(localPublicStorageFile);
				
				// read file into buffer
				byte[] data = new byte[intSize];
				is.read(data);

				// decrypt bytes into string
				String dataString = new String(data, "UTF-8");
				// decryptString returns null on any failure, which leaves index at -1 and both
				// fields untouched.
				dataString = decryptString(PUBLIC_STORAGE_FILENAME, dataString);
				
				// data is stored in format: USER_KEY,DEVICE_ID
				int index = -1;
				if (dataString != null) {
					// Splits at the first comma. "k1,abc123" gives user key "k1" and device id
					// "abc123"; ",abc123" sets only the device id, because an empty part is
					// skipped.
					index = dataString.indexOf(",");
				}
				if (index >= 0) {
					String userKey = dataString.substring(0, index);
					if (userKey != null && userKey.length() > 0) {
						// File values only fill fields that are still null; they never replace a
						// value already loaded or set.
						if (USER_KEY == null) {
							USER_KEY = userKey;
						}
					}
					String deviceId = dataString.substring(index + 1);
					if (deviceId != null && deviceId.length() > 0) {
						if (DEVICE_ID == null) {
							DEVICE_ID = deviceId;
						}
					}
				}
			} catch (Throwable t) {
				// Any failure is logged and swallowed, leaving the fields as they were.
				Log.e(TAG, "could not restore values from local public storage", t);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	private static void saveValuesToPublicStorage() {
		// only FROYO and above use public storage
		if(CurrentDevice.isFroyoOrHigher()) {
			File localPublicStorageFolderFile = new File(Environment.getExternalStorageDirectory(), PUBLIC_STORAGE_PATH);
			OutputStream os = null;
			try {
				// Create directory if it doesn't exist
				if (!localPublicStorageFolderFile.exists()) {
					// If the folder is missing and can't be created, the save ends with only a
					// debug log.
					if (!localPublicStorageFolderFile.mkdirs()) {
						Log.d(TAG, "could not create dirs in local public storage");
						return;
					}
				}
				
				File localPublicStorageFile = new File(localPublicStorageFolderFile, PUBLIC_STORAGE_FILENAME);
				// Opening the stream empties an existing file, so if encryption then fails the
				// file stays empty, and restore later reports it as empty.
				os = new FileOutputStream(localPublicStorageFile);
				
				// Data is stored in format: USER_KEY,DEVICE_ID
				StringBuilder dataBuilder = new StringBuilder();
				if (USER_KEY != null) {
					dataBuilder.append(USER_KEY);
				}
				// The comma is always written, so both values null gives ",", which restore splits
				// into two empty parts and ignores.
				dataBuilder.append(",");
				if (DEVICE_ID != null) {
					dataBuilder.append(DEVICE_ID);
				}

				// encrypt string and convert to bytes
				String str = encryptString(PUBLIC_STORAGE_FILENAME, dataBuilder.toString());
				if (str != null) {
					os.write(str.getBytes("UTF-8"));
				}
			} catch (Throwable t) {
				Log.e(TAG, "could not save values to local public storage", t);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Throwable t) {
					}
				}
			}
		}
	}
	
	////////////////////////////////////////////////////
	// Encryption / Decryption
	////////////////////////////////////////////////////
	private static String encryptString(String salt, String str) {
		// Null or empty input is returned unchanged and is not encrypted.
		if (str != null && str.length() != 0) {
			try {
				AlgorithmParameterSpec algorithmParamSpec = new IvParameterSpec(getInitializationVector(salt));
				Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
				c.init(Cipher.ENCRYPT_MODE, AES_KEY, algorithmParamSpec);
				byte[] src = c.doFinal(str.getBytes("UTF-8"));
				// Base64 keeps the cipher bytes intact through the UTF-8 string conversion that
				// both file methods use.
				str = Base64.encodeBytes(src);
			} catch (Throwable t) {
				Log.e(TAG, "could not encrypt string", t);
				// Null on any failure; saveValuesToPublicStorage then writes nothing.
				str = null;
			}
		}
		return str;
	}
	
	private static String decryptString(String salt, String str) {
		if (str != null && str.length() != 0) {
			try {
				AlgorithmParameterSpec algorithmParamSpec = new IvParameterSpec(getInitializationVector(salt));
				Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
				c.init(Cipher.DECRYPT_MODE, AES_KEY, algorithmParamSpec);
				// Reverses encodeBytes from encryptString; the key and IV must match those used
				// there or doFinal throws, and the method returns null.
				byte[] src = Base64.decode(str);
				byte[] doFinal = c.doFinal(src);
				str = new String(doFinal, "UTF-8");
			} catch (Throwable t) {
				Log.e(TAG, "could not decrypt string", t);
				str = null;
			}
		}
		return str;
	}

	/**
	 * Repeats the salt until it has at least 16 characters, then takes the first 16 bytes in the
	 * default charset. "meldelix.properties" is 19 characters, so it is used as is and gives the
	 * bytes of "meldelix.propert".
	 */
	private static byte[] getInitializationVector(String pSalt) {
		byte[] iv;
		if(INIT_VECTOR != null) {
			iv = INIT_VECTOR;
		} else {
			StringBuilder sb = new StringBuilder(pSalt);
			while (sb.length() < 16) {
				sb.append(pSalt);
			}
			
			byte[] full = sb.toString().getBytes();
			iv = new byte[16];
			for (int i = 0; i < iv.length; i++) {
				iv[i] = full[i];
			}
			
			INIT_VECTOR = iv;
		}
		
		return iv;
	}
}
