/*
 * Wraps the default SharedPreferences of the Activity given to onCreate in static has, get, set
 * and delete calls; onCreate must run first, since every other call reads the field it sets.
 */
package com.ralvidor.magic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static key-value store over the game's default SharedPreferences, set up by onCreate.
 */
public class PlayerPrefs {
	private static SharedPreferences _prefs;

	public static void onCreate(Activity mainActivity) {
		_prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
	}

	public static boolean HasKey(String key) {
		return _prefs.contains(key);
	}

	public static void DeleteKey(String key) {
		// apply writes to disk in the background, but the change is visible to the next read at
		// once.
		_prefs.edit().remove(key).apply();
	}

	public static String GetString(String key) {
		// A missing key reads as the empty string, the same as a stored empty value; HasKey tells
		// the two apart.
		return _prefs.getString(key, "");
	}

	public static void SetString(String key, String value) {
		_prefs.edit().putString(key, value).apply();
	}

	public static boolean GetBoolean(String key) {
		// A missing key reads as false.
		return _prefs.getBoolean(key, false);
	}

	public static void SetBoolean(String key, boolean value) {
		_prefs.edit().putBoolean(key, value).apply();
	}

	/**
	 * No instances; all use is static.
	 */
	private PlayerPrefs() {}
}
