/*
 * Static facade that holds process-wide state: the activity, game id, both tokens, the debug flag,
 * the log level and three pluggable modules (manifest, analytics tracker, ad module). onCreate
 * must run first. It stores that state, sets up PlayerPrefs and NativeUtilities with the activity,
 * initializes whichever modules are not yet initialized, and only then marks the facade
 * initialized. A setter called after that initializes its module at once, while one called before
 * leaves that to onCreate. onPause and onResume forward to each non-null module, and the shared id
 * is resolved lazily from prefs or the local record file and then cached.
 */
package com.ralvidor.magic;

import android.app.Activity;
import android.util.Log;

public class Magic {
	private static final String MAGIC_LOG_TAG = "Magic.native.";

	public static final String CURRENT_MAGIC_API_VERSION = "1.3.1";

	public static final String PREFSKEY_MAGMICID                    = "Ralvidor.Libraries.Magic.Analytics.RalvidorID";
	public static final String PREFSKEY_MANIFEST_PRODUCTION_URL     = "Ralvidor.Libraries.Magic.Manifest.ProductionURL";
	public static final String PREFSKEY_MANIFEST_GAME_TOKEN         = "Ralvidor.Libraries.Magic.Manifest.GameToken";
	public static final String PREFSKEY_MANIFEST_GAME_VERSION       = "Ralvidor.Libraries.Magic.Manifest.GameVersion";



	/**
	 * Starts at VERBOSE, so every message logged before onCreate is emitted; onCreate then raises
	 * it to DEBUG or ERROR.
	 */
	private static int _logLevel = Log.VERBOSE;

	// builtin mods
	private static IAnalyticsTracker _analytics;
	private static IInitializable _morefunadapi;

	private static Activity _mainActivity;
	private static String _gameID;
	private static String _ralvidorID = null;
	private static String _devToken;
	private static String _prodToken;
	private static String _deviceID = null;
	private static String _platformID;

	/**
	 * Becomes true only at the very end of onCreate; the setters read it to decide whether to
	 * initialize a module immediately.
	 */
	private static boolean _initialized;
	private static boolean _isDebugBuild;

	private static manifest _manifest;

	/**
	 * Makes the prefs/file lookup in getRalvidorID run at most once per process, so a missing id is
	 * not looked up again.
	 */
	private static boolean _checkedCachedMID = false;

	public static boolean isInitialized() { return _initialized; }
	public static boolean isDebugBuild() { return _isDebugBuild; }

	public static IAnalyticsTracker getAnalytics() { return _analytics; }
	/**
	 * Before onCreate the tracker is only stored and onCreate initializes it; afterwards it is
	 * initialized here, so the argument must be non-null once initialized.
	 */
	public static void setAnalytics(IAnalyticsTracker analytics) {
        Log(Log.DEBUG, "setAnalytics", "", null);
		_analytics = analytics;

		if(_initialized) {
			_analytics.Initialize();
		}
	}

	public static void setMoreFunAdAPI(IInitializable adapi) {
        Log(Log.DEBUG, "setMoreFunAdAPI", "", null);
		_morefunadapi = adapi;

		if(_initialized) {
			_morefunadapi.Initialize();
		}
	}

	public static Activity getActivity() { return _mainActivity; }


	public static manifest getManifest() { return _manifest; }
	public static void setManifest(manifest mani) {
        Log(Log.DEBUG, "setManifest", "", null);
		_manifest = mani;

		if(_initialized) {
            _manifest.Initialize();
        }
	}

	/**
	 * Stores three override values under the PREFSKEY_MANIFEST_* keys; clearDebugManifestInfo
	 * removes them again.
	 */
	public static void setDebugManifestInfo(boolean bProduction, String strToken, String strVersion)
	{
		PlayerPrefs.SetBoolean(PREFSKEY_MANIFEST_PRODUCTION_URL, bProduction);
		PlayerPrefs.SetString(PREFSKEY_MANIFEST_GAME_TOKEN, strToken);
		PlayerPrefs.SetString(PREFSKEY_MANIFEST_GAME_VERSION, strVersion);
	}

	public static void clearDebugManifestInfo()
	{
		if(PlayerPrefs.HasKey(PREFSKEY_MANIFEST_PRODUCTION_URL)) {
			PlayerPrefs.DeleteKey(PREFSKEY_MANIFEST_PRODUCTION_URL);
		}
		if(PlayerPrefs.HasKey(PREFSKEY_MANIFEST_GAME_TOKEN)) {
			PlayerPrefs.DeleteKey(PREFSKEY_MANIFEST_GAME_TOKEN);
		}
		if(PlayerPrefs.HasKey(PREFSKEY_MANIFEST_GAME_VERSION)) {
			PlayerPrefs.DeleteKey(PREFSKEY_MANIFEST_GAME_VERSION);
		}
	}

	/**
	 * Resolves the id in order: cached field, then (once per process) prefs, then the
	 * NativeUtilities local record. An empty prefs value becomes null and the record is not
	 * consulted; a prefs miss takes the record's value, which may be null, and persists it through
	 * setRalvidorID.
	 */
	public static String getRalvidorID() {
		if(NativeUtilities.isNullOrEmpty(_ralvidorID) && !_checkedCachedMID) {
			_checkedCachedMID = true;

			if (PlayerPrefs.HasKey(PREFSKEY_MAGMICID)) {
				_ralvidorID = PlayerPrefs.GetString(PREFSKEY_MAGMICID);
				if (NativeUtilities.isNullOrEmpty(_ralvidorID)) {
					_ralvidorID = null;
				}
			} else {
				setRalvidorID(NativeUtilities.getRalvidorID());
			}
		}

		return _ralvidorID;
	}

	/**
	 * Updates the cache, the local record file and prefs in that order; the file write can be
	 * skipped by saveRalvidorID when the stored record has a newer version, but prefs are still
	 * written.
	 */
	public static void setRalvidorID(String newId) {
		_ralvidorID = newId;

		// persist the id to the shared local record file as well as to prefs
		NativeUtilities.saveRalvidorID(_ralvidorID);

		PlayerPrefs.SetString(PREFSKEY_MAGMICID, _ralvidorID);
	}

	/**
	 * Cached only once non-empty; before NativeUtilities.onCreate the helper returns "", so early
	 * calls keep retrying.
	 */
	public static String getDeviceID() {
		if(NativeUtilities.isNullOrEmpty(_deviceID)) {
			_deviceID = NativeUtilities.getDeviceID();
		}

		return _deviceID;
	}

	public static String getGameVersion() {
		return NativeUtilities.getGameVersion();
	}

	public static String getPlatformID() { return _platformID; }
	public static void setPlatformID(String platID) { _platformID = platID; }

	public static String getGameID() { return _gameID; }
	public static void setGameID(String gmID) { _gameID = gmID; }

	/**
	 * Picks the dev token in debug builds and the prod token otherwise, so it depends on onCreate
	 * having stored both.
	 */
	public static String getGameToken() {
		return _isDebugBuild ? _devToken : _prodToken;
	}


    public static void onCreate(Activity mainActivity, String gameID, String devToken,  String prodToken, boolean isDebugBuild)
    {
        Log(Log.DEBUG, "onCreate", "", null);

		_mainActivity = mainActivity;
		_gameID = gameID;
		_devToken = devToken;
		_prodToken = prodToken;
		_isDebugBuild = isDebugBuild;
		// Release builds keep only ERROR and ASSERT messages; debug builds drop only VERBOSE.
		_logLevel = isDebugBuild ? Log.DEBUG : Log.ERROR;

		PlayerPrefs.onCreate(mainActivity);
		NativeUtilities.onCreate(mainActivity);

		// When no manifest is stored, the instance returned by manifest.getInstance() is the one
		// initialized.
		if(_manifest == null || !_manifest.IsInitialized()) {
			manifest.getInstance().Initialize();
		}

		if(_analytics != null && !_analytics.IsInitialized()) {
			_analytics.Initialize();
		}

		if(_morefunadapi != null && !_morefunadapi.IsInitialized()) {
			_morefunadapi.Initialize();
		}

		_initialized = true;
	}

    /**
     * Identical to the overload above except that isBridged is passed on to the manifest's
     * Initialize.
     */
    public static void onCreate(Activity mainActivity, String gameID, String devToken,  String prodToken, boolean isDebugBuild,
								boolean isBridged)
	{
        Log(Log.DEBUG, "onCreate", "", null);

		_mainActivity = mainActivity;
		_gameID = gameID;
		_devToken = devToken;
		_prodToken = prodToken;
		_isDebugBuild = isDebugBuild;
		_logLevel = isDebugBuild ? Log.DEBUG : Log.ERROR;

		PlayerPrefs.onCreate(mainActivity);
		NativeUtilities.onCreate(mainActivity);

		if(_manifest == null || !_manifest.IsInitialized()) {
			manifest.getInstance().Initialize(isBridged);
		}

		if(_analytics != null && !_analytics.IsInitialized()) {
			_analytics.Initialize();
		}

		if(_morefunadapi != null && !_morefunadapi.IsInitialized()) {
			_morefunadapi.Initialize();
		}

		_initialized = true;
	}

	/**
	 * Forwards in the order manifest, analytics, ad module; missing modules are skipped, so this
	 * is harmless before onCreate.
	 */
	public static void onPause() {
		if(_manifest != null) {
			_manifest.onPause();
		}

	    if(_analytics != null) {
		    _analytics.onPause();
	    }

		if(_morefunadapi != null) {
			_morefunadapi.onPause();
		}
    }

	public static void onResume() {
		if(_manifest != null) {
			_manifest.onResume();
		}

	    if(_analytics != null) {
		    _analytics.onResume();
	    }

		if(_morefunadapi != null) {
			_morefunadapi.onResume();
		}
    }

	/**
	 * All members are static; the private constructor prevents instances.
	 */
	private Magic() {}


	/**
	 * Tag is prefixed, e.g. tag "onCreate" logs as "Magic.native.onCreate". Level 0 is treated as
	 * VERBOSE and ASSERT as ERROR; any other value logs a fixed error line and drops msg and tr.
	 * Levels below the one onCreate sets (DEBUG in a debug build, else ERROR) are not logged.
	 */
	public static void Log(int logLevel, String tag, String msg, Throwable tr)
	{
		if ((logLevel == 0 ? Log.VERBOSE : logLevel) < _logLevel) {
			return;
		}
		switch(logLevel) {
			case 0:
			case Log.VERBOSE:
				Log.v(MAGIC_LOG_TAG + tag, msg, tr);
				break;
			case Log.DEBUG:
				Log.d(MAGIC_LOG_TAG + tag, msg, tr);
				break;
			case Log.INFO:
				Log.i(MAGIC_LOG_TAG + tag, msg, tr);
				break;
			case Log.WARN:
				Log.w(MAGIC_LOG_TAG + tag, msg, tr);
				break;
			case Log.ERROR:
			case Log.ASSERT:
				Log.e(MAGIC_LOG_TAG + tag, msg, tr);
				break;
			// Negative levels and 1 are below VERBOSE (2) and were already filtered out, so only
			// values such as 9 reach this branch.
			default:
				Log.e(MAGIC_LOG_TAG + "Log", "Error - unsupported log level.");
		}
	}
}
