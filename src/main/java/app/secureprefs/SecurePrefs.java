/*
 * Keeps string preferences in one encrypted SharedPreferences file, "secure_pref", whose master
 * key is obtained with MasterKeys.getOrCreate. The static methods share one instance created
 * lazily under a lock. If opening the file fails, prefs stays null for the life of that instance,
 * every read returns its default and every write is dropped, with only an error logged.
 */
package app.secureprefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import logging.Logger;

/**
 * String preferences kept in an encrypted SharedPreferences file.
 */
public class SecurePrefs {
	private static final String tag = "SecurePrefs";

	private SharedPreferences prefs = null;
	
	private static SecurePrefs instance;
	/**
	 * Guards the creation check in getInstance, so concurrent first calls build only one instance.
	 */
	private static Object lock = new Object();

    private SecurePrefs(Context context) {
		Context appContext = context.getApplicationContext();
		try {
			prefs = EncryptedSharedPreferences.create(
				"secure_pref",
				MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
				appContext,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
			);
		}
		catch (Throwable e) {
			// prefs stays null when the encrypted file cannot be opened
			Logger.error(tag, "init error");
		}
    }

    private static SecurePrefs getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SecurePrefs(context.getApplicationContext());
            }
            return instance;
        }
	}

    /**
     * Returns defaultValue both when the key is absent and when the encrypted file could not be
     * opened.
     */
    public static String getString(Context context, String key, final String defaultValue) {
		SharedPreferences prefs = getInstance(context).prefs;
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		} else {
			Logger.error(tag, "getString error key="+key);
			return defaultValue;
		}
	}

    public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = getInstance(context).prefs;
		if (prefs != null) {
			// apply() commits asynchronously and reports no result, so a failed write is not
			// visible to the caller.
			prefs.edit().putString(key, value).apply();
		} else {
			Logger.error(tag, "putString error key="+key);
		}
	}
}
