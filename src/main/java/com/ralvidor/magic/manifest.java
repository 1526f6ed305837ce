/*
 * Holds a key/value manifest in memory as nested maps, restores it at start from a cached file
 * plus a hash kept in preferences, and asks a metadata server for a newer one. Initialize loads
 * the saved copy, then sends a completion event to its own handler, which picks the server URL and
 * update interval from that manifest. It then starts one check and a 100 ms scheduler loop that
 * starts further checks once the interval has passed. Each check posts device and game identifiers
 * with the held hash from a new thread. When the server flags a new manifest, the check swaps it
 * in, saves it and notifies every registered delegate. Callers read values through getValue with a
 * path of keys.
 */
package com.ralvidor.magic;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * core Manifest class, keeps the local manifest and checks the metadata server for updates
 */
public class manifest  implements ManifestDelegate, IInitializable {

	/**
	 * Name of the cache file that holds the manifest JSON; its hash is stored apart from it, under
	 * MANIFEST_HASH_PREFS_KEY, and loadManifest needs both.
	 */
	private static final String MANIFEST_SAVEFILE = "magic_manifest.dat";
	private static final Charset MANIFEST_FILE_CHARSET = Charset.forName("UTF-8");
	private static final Charset POST_CHARSET = Charset.forName("US-ASCII");

	/**
	 * MutableBoolean and MutableString serve as out-parameters, so getResponseData and
	 * handleResponse can report an error flag, a message and the new-manifest flag back to
	 * updateRoutine.
	 */
	private class MutableBoolean {
		public boolean boolValue;
		public MutableBoolean(boolean initialValue) {
			boolValue = initialValue;
		}
	}

	private class MutableString {
		public String stringValue;
		public MutableString(String initialValue) {
			stringValue = initialValue;
		}
	}

	/**
	 * Both URLs can be overridden through system properties; CheckCompletedEventHandler accepts no
	 * manifest URL other than these two.
	 */
	private final String DEFAULT_QA_MANIFEST_URL		= System.getProperty("magic.manifest.qa.url", "https://qa.gameserver.example/v4/manifests");
	private final String DEFAULT_PROD_MANIFEST_URL		= System.getProperty("magic.manifest.prod.url", "https://gameserver.example/v4/manifests");
	/**
	 * A zero interval makes update() start no timed checks, so checks then come only from
	 * Initialize, from resuming or from direct calls.
	 */
	private final int DEFAULT_UPDATE_INTERVAL			= 0;

	/**
	 * Period in milliseconds of the scheduler loop that calls update().
	 */
	private final int UPDATE_LOOP_TIME					= 100;

	/**
	 *	the keys of the manifest response from the metadata server
	 */
	private final String MANIFEST_RESPONSE_KEY_SUCCESS = "success";
	private final String MANIFEST_RESPONSE_KEY_ERROR_CODE = "http_error_code";
	private final String MANIFEST_RESPONSE_KEY_ERROR = "error";
	private final String MANIFEST_RESPONSE_KEY_MESSAGE = "message";


	private final String TIMESTAMP_MF_KEY			= "timestamp";
	private final String NEW_MANIFEST_MF_KEY		= "new_manifest";
	private final String MANIFEST_MF_KEY			= "manifest";
	private final String MANIFEST_HASH_MF_KEY		= "manifest_hash";
	/**
	 * The mid key is sent in the request rather than read from the response.
	 */
	private final String MID_MF_KEY					= "mid";
	private final String PID_MF_KEY					= "pid";
	
	/**
	 * The presence of this preference is what lets loadManifest try to read the saved file at all.
	 */
	private final String MANIFEST_HASH_PREFS_KEY = "Ralvidor.Libraries.Magic.Manifest.Hash";

	/**
	 * The scheduler is static, so a repeated Initialize can shut down the loop that an earlier
	 * call started.
	 */
	private static manifest _instance = null;
	private static ScheduledExecutorService scheduler = null;
	private String _manifestURL;
	private String _localManifestHash;
	private int _updateInterval = 0;
	private boolean updatesEnabled = true;
	private Set<ManifestDelegate> _delegates;
	/**
	 * Volatile because the flag is set inside the synchronized checkForUpdate but cleared without
	 * the lock, at the end of the background thread.
	 */
	private volatile boolean _checkingForUpdate;
	/**
	 * Wall-clock time in milliseconds; it moves only while _updateInterval is positive.
	 */
	private long _timeOfNextUpdate;
	/**
	 * Starts as an empty map so getValue and hasManifest work before any load; it is later
	 * replaced by a loaded or downloaded manifest, or merged into by externallySetManifest.
	 */
	private Map<String, Object> _localManifest = JSONHelper.MakeMap(Object.class, new JSONObject());
	private boolean _initialized;

	protected manifest() {
		_delegates = new HashSet<ManifestDelegate>();
	}

	public static manifest getInstance() {
		if (_instance == null) {
			// Created lazily on first access and handed to Magic once, at creation.
			_instance = new manifest();
			Magic.setManifest(_instance);
		}

		return _instance;
	}

	@Override
	public boolean IsInitialized() {
		return _initialized;
	}

	/**
	 * Check to see if this session has a manifest
	 * @return true if the session has a manifest
	 */
	public boolean hasManifest() {
		return _localManifest != null && !_localManifest.isEmpty();
	}

	@Override
	public void Initialize() {
		// Order matters here: the cached manifest loads first, and the self-notification then sets
		// _manifestURL from it. Without that step, the first checkForUpdate would build its URL
		// from null, throw inside updateRoutine, and be reported as an error.
		loadManifest();

		// send local manifest notification
		CheckCompletedEventHandler(this, false, "", false);
		// Registering itself means each later completed check also re-reads the URL and the
		// interval.
		addDelegate(this);
		updateTimeOfNextUpdate();

		// start mmf check and schedule
		checkForUpdate();

		// Set only after the first check has started; update() and onApplicationPause do nothing
		// before this point.
		_initialized = true;

		//start update loop (Runs every UPDATE_LOOP_TIME and calls update())
		Runnable updateLoop = new Runnable() {
			@Override
			public void run() {
				update();
			}
		};
		// A repeated Initialize stops the previous loop so that two loops never poll at once.
		if (scheduler != null) {
			scheduler.shutdown();
		}
		scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleAtFixedRate(updateLoop, UPDATE_LOOP_TIME, UPDATE_LOOP_TIME, TimeUnit.MILLISECONDS);
	}

	/**
	 * Marks the instance as initialized but turns updates off. No manifest is loaded and no loop
	 * starts, so checkForUpdate only logs that it was skipped. The isBridged value is not read.
	 */
	public void Initialize(boolean isBridged) {
		updatesEnabled = false;
		_initialized = true;
	}

	public void update() {
		if (_initialized && _updateInterval > 0) {
			long now = System.currentTimeMillis();
			// Example: with an interval of 300 set at time T, _timeOfNextUpdate is T+300000, and
			// the first 100 ms tick after that starts a check.
			if (now > _timeOfNextUpdate) {
				checkForUpdate();
			}
		}
	}

	@Override
	public void onPause() {
		onApplicationPause(true);
	}

	@Override
	public void onResume() {
		onApplicationPause(false);
	}

	public void onApplicationPause(boolean pause) {
		// Checks again only on resume, when pause is false, and only after initialization.
		if (_initialized && !pause) {
			checkForUpdate();
		}
	}

	/**
	 * Attempt to get a manifest value from a series of manifest identifying keys.
	 * @param T clazz -  the .class of the object to be returned
	 * @param defaultValue T
	 * @param String ... keys
	 * @return the manifest node's value
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(Class<T> clazz, T defaultValue, String ... keys) {
		T convertedObject;
		try {

			// Every key except the last selects a nested map. For ("Manifest","update_interval"),
			// tier becomes _localManifest["Manifest"], and the last key is read from it. A missing
			// middle level makes tier null, and a non-map value fails the cast; both throw, and
			// the catch returns defaultValue.
			Map<String, Object> tier = _localManifest;
			// With no keys at all, the loop is skipped and keys[-1] throws, which also ends in
			// defaultValue.
			for (int i = 0; i < keys.length - 1; i++) {
				tier = (Map<String, Object>)tier.get(keys[i]);
			}

			if (clazz.equals(JSONObject.class)) {
				convertedObject = (T) JSONHelper.DumpJSON(tier.get(keys[keys.length - 1]));
			}
			else if (clazz.equals(String.class)) {
				// String.valueOf turns a missing leaf into the text "null" rather than a null
				// reference, so the default is not used for missing strings.
				convertedObject = (T) String.valueOf(tier.get(keys[keys.length - 1]));
			}
			else if ((clazz.equals(Boolean.class) ||
					 clazz.equals(Short.class) ||
					 clazz.equals(Integer.class) ||
					 clazz.equals(Long.class) ||
					 clazz.equals(Float.class) ||
					 clazz.equals(Double.class) ||
					 clazz.equals(Byte.class) )||
					 clazz.isEnum()) {
				// A text leaf is converted through the type's static valueOf(String); for example,
				// "30" read as Integer becomes 30. Text that cannot be parsed throws, and
				// defaultValue is returned.
				if (tier.get(keys[keys.length - 1]) != null &&
							 tier.get(keys[keys.length - 1]).getClass().equals(String.class)) {
					// converting from a string will allow for conversion of numbers and booleans
					convertedObject = (T) clazz.getDeclaredMethod("valueOf", String.class).invoke(null, tier.get(keys[keys.length - 1]));
				}
				else {
					// A non-text leaf must already be an instance of clazz, or the cast throws and
					// defaultValue is returned.
					convertedObject = clazz.cast(tier.get(keys[keys.length - 1]));
				}
			}
			else {
				convertedObject = clazz.cast(tier.get(keys[keys.length - 1]));
			}
		} catch (Exception e) {
			convertedObject = defaultValue;
		}

		// Covers leaves that exist but hold null. With a null default the result stays null; the
		// exception path has already put the default in place without logging.
		if (convertedObject == null) {
			if (defaultValue != null) {
				Magic.Log(Log.INFO, "Manifest.getValue", "did not find manifest node returning default.", null);
				convertedObject = defaultValue;
			}
		}


		return convertedObject;
	}

	/**
	 * check the Ralvidor metadata server for a manifest update
	 */
	public synchronized void checkForUpdate() {
		Magic.Log(Log.DEBUG, "Manifest.checkForUpdate", "", null);
		// At most one check runs at a time. Even a skipped call falls through to
		// updateTimeOfNextUpdate, so the next timed check waits a full interval.
		if (_checkingForUpdate) {
			Magic.Log(Log.DEBUG, "Manifest.checkForUpdate - skipped as we're already in the process of checking for an update.", "", null);
		}
		else if (!updatesEnabled) {
			Magic.Log(Log.DEBUG, "Manifest.checkForUpdate - skipped as updates are currently disabled.", "", null);
		}
		else {
			Magic.Log(Log.DEBUG, "Manifest.checkForUpdate - started.", "", null);
			_checkingForUpdate = true;
			// The initiated event runs on the calling thread, before the background thread starts.
			notifyListenersCheckInitiatedEventHandler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateRoutine();
				}
			}).start();
		}
		updateTimeOfNextUpdate();
	}

	/**
	 * Add a new delegate to be called when the Manifest.checkForUpdate method is called.
	 * @param delegate
	 */
	public void addDelegate(ManifestDelegate delegate) {
		// A HashSet is used, so adding the same delegate twice has no effect, and notifications
		// follow no set order.
		_delegates.add(delegate);
	}

	/**
	 * Remove a previously added manifest check delegate
	 * @param delegate
	 */
	public void removeDelegate(ManifestDelegate delegate) {
		_delegates.remove(delegate);
	}

	private void updateTimeOfNextUpdate() {
		Magic.Log(Log.DEBUG, "Manifest.updateTimeOfNextUpdate", "", null);
		if (_updateInterval > 0) {
			// The interval is in seconds; for example, 60 puts the next check at now plus 60000
			// ms.
			_timeOfNextUpdate = System.currentTimeMillis() + (_updateInterval * 1000);
		}
	}

	/**
	 * called when an update check is determined. (on a background thread)
	 */
	private void updateRoutine() {
		Magic.Log(Log.DEBUG, "Manifest.updateRoutine", "", null);

		//send POST request
		String postDataString = JSONHelper.Dump(constructRequestData(), false, true);
		byte[] postData = postDataString.getBytes(POST_CHARSET);

		// Outcome flags filled in by the helpers and reported to the delegates at the end.
		MutableBoolean newManifest = new MutableBoolean(false);
		MutableBoolean error = new MutableBoolean(false);
		MutableString errorMessage = new MutableString("");
		try {
			URL urlObj = new URL(_manifestURL);
			HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json");

			con.setRequestProperty("Content-Length", Integer.toString(postData.length));
			con.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();

			// Blocks this background thread until the server answers.
			int responseCode = con.getResponseCode();
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
			{
				// On HTTP 200, a failure while reading the body sets error, and parsing is
				// skipped.
				String response = getResponseData(con, con.getInputStream(), error, errorMessage);

				if (!error.boolValue) {
					handleResponse(response, error, errorMessage, newManifest);

					// The file is saved only after a clean parse of a response flagged as new; by
					// then handleResponse has already swapped the in-memory manifest and hash.
					if (!error.boolValue && newManifest.boolValue) {
						//write local manifest data
						saveManifest();
					}
				}

				if (error.boolValue) {
					Magic.Log(Log.ERROR, "Manifest.updateRoutine", "Unable to handle response - error message: " + errorMessage.stringValue, null);
				}
				break;
			}
			default:
			{
				//server returned an error code.
				String response = getResponseData(con, con.getErrorStream(), error, errorMessage);

				handleResponse(response, error, errorMessage, newManifest);

				error.boolValue = true;
				Magic.Log(Log.ERROR, "Manifest.updateRoutine - error - " + "\n code:" + responseCode + "\n message:" + errorMessage.stringValue, "", null);
				break;
			}
			}
		} catch (Exception e) {
			error.boolValue = true;
			errorMessage.stringValue = e.toString();
			Magic.Log(Log.ERROR, "Manifest.updateRoutine - error - " + errorMessage.stringValue, "", null);
			e.printStackTrace();
		}

		// Delegates are called on this background thread, not on the thread that started the
		// check.
		notifyListenersCheckCompletedEventHandler(error.boolValue, errorMessage.stringValue, newManifest.boolValue);

		// Cleared only after notifying, so a checkForUpdate called from inside a delegate's
		// completion handler is skipped.
		_checkingForUpdate = false;
	}

	/**
	 * extract the data from a connection object
	 * @param connection the http connection
	 * @param inputStream the generated input stream
	 * @param error an error flag
	 * @param errorMessage an error string
	 * @return the read in string
	 */
	private String getResponseData(HttpURLConnection connection, InputStream inputStream, MutableBoolean error, MutableString errorMessage) {

		String result = "";
		//get response data
		try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
			String inputLine;
			StringBuffer responseBuffer = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				responseBuffer.append(inputLine);
			}

			result = responseBuffer.toString().trim();

		}
		catch (Exception e) {
			error.boolValue = true;
			errorMessage.stringValue = e.toString();
			Magic.Log(Log.ERROR, "Manifest.updateRoutine::getResponseData - error - " + errorMessage.stringValue, "", null);
			e.printStackTrace();
		}


		return result;
	}

	/**
	 * parse the JSON response and determine what actions, if any, should take place.
	 * @param response
	 * @param outError
	 * @param errorMessage
	 * @param newManifest
	 */
	@SuppressWarnings("unchecked")
	private void handleResponse(String response, MutableBoolean outError, MutableString errorMessage, MutableBoolean newManifest) {
		Magic.Log(Log.DEBUG, "Manifest.handleResponse", "", null);

		// Resets all three outputs. On the error-code path, updateRoutine sets error again after
		// this call.
		newManifest.boolValue = false;
		outError.boolValue = false;
		errorMessage.stringValue = "";

		Map<String, Object> responseJson = null;
		// A null or empty body yields no map, no error and no new manifest, so an empty 200 reply
		// counts as a success that changes nothing.
		if (response != null && !response.isEmpty()) {
			try {
				responseJson = JSONHelper.MakeMap(Object.class, new JSONObject(response));
			} catch (JSONException e) {
				outError.boolValue = true;
				errorMessage.stringValue = "Unable to JSON parse the response.";
				Magic.Log(Log.ERROR, "Manifest", errorMessage.stringValue + "\n" + response, null);
			}
		}

		if (responseJson != null) {
			//check for new manifest
			newManifest.boolValue = responseJson.containsKey(NEW_MANIFEST_MF_KEY)?  (boolean)responseJson.get(NEW_MANIFEST_MF_KEY) : false;

			// check for error
			if( responseJson.containsKey(MANIFEST_RESPONSE_KEY_ERROR)){
				outError.boolValue = true;

				if (responseJson.containsKey(MANIFEST_RESPONSE_KEY_ERROR)) {

					Map<String, Object> errorNode = (Map<String, Object>)responseJson.get(MANIFEST_RESPONSE_KEY_ERROR);

					if(errorNode.containsKey(MANIFEST_RESPONSE_KEY_MESSAGE)){
						errorMessage.stringValue = (String) errorNode.get(MANIFEST_RESPONSE_KEY_MESSAGE);
					}
					else{
						errorMessage.stringValue = "Unknown error, message missing from error response.";
					}
				}
				else{
					errorMessage.stringValue = "Unknown error, missing error response.";
				}

		    }
			else {

				//ensure response content
				if (newManifest.boolValue && (!responseJson.containsKey(MANIFEST_MF_KEY) || !responseJson.containsKey(MANIFEST_HASH_MF_KEY))) {
					errorMessage.stringValue = "New manifest was missing either a manifest or a manifest hash.";
					Magic.Log(Log.ERROR, "Manifest.handleResponse", errorMessage.stringValue, null);
					outError.boolValue = true;
				}
				else if (!responseJson.containsKey(TIMESTAMP_MF_KEY)) {
					errorMessage.stringValue = "Response is missing a manifest timestamp.";
					Magic.Log(Log.ERROR, "Manifest.handleResponse", errorMessage.stringValue, null);
					outError.boolValue = true;
				}
				else {
					if (newManifest.boolValue) {
						// Hash and manifest are replaced together, so the next request's
						// saved_hash matches the manifest now held.
						_localManifestHash = (String)responseJson.get(MANIFEST_HASH_MF_KEY);
						_localManifest = (Map<String, Object>)responseJson.get(MANIFEST_MF_KEY);
					}

					//update platform id
					if(responseJson.containsKey(PID_MF_KEY)){
						String platformID =  (String)responseJson.get(PID_MF_KEY);
						if (platformID != null && !platformID.isEmpty()) {
							Magic.setPlatformID(platformID);
						}
					}
				}
			}
		}
	}

	/**
	 * construct the post data of an outgoing manifest request.
	 * @return the populated data map
	 */
	private Map<String, Object> constructRequestData() {
		Map<String, Object> requestData = new HashMap<String, Object>();

		// Values stored in preferences take precedence over Magic's token and game version.
		if (PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_GAME_TOKEN)) {
			requestData.put("token", PlayerPrefs.GetString(Magic.PREFSKEY_MANIFEST_GAME_TOKEN));
			Magic.Log(Log.DEBUG, "Manifest.constructRequestData using prefs token", "", null);
		}
		else {
			requestData.put("token", Magic.getGameToken());
		}

		if (PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_GAME_VERSION)) {
			requestData.put("ver", PlayerPrefs.GetString(Magic.PREFSKEY_MANIFEST_GAME_VERSION));
			Magic.Log(Log.DEBUG, "Manifest.constructRequestData using prefs game version:" + PlayerPrefs.GetString(Magic.PREFSKEY_MANIFEST_GAME_VERSION), "", null);
		}
		else {
			requestData.put("ver", Magic.getGameVersion());
		}

		requestData.put("did", Magic.getDeviceID());
		requestData.put(MID_MF_KEY, Magic.getRalvidorID());
		requestData.put("api", Magic.CURRENT_MAGIC_API_VERSION);
		// Null until a hash is loaded or received, and an empty string after
		// externallySetManifest.
		requestData.put("saved_hash", _localManifestHash);

		return requestData;
	}

	/**
	 * load the last known manifest, if it exists.
	 */
	private void loadManifest() {
		Magic.Log(Log.DEBUG, "Manifest.loadManifest", "", null);
		//load manifest json
		String localHash = null;
		Map<String, Object> localManifest = null;
		// If the file is missing or cannot be parsed, localManifest stays null, and neither the
		// hash nor a manifest is adopted.
		if (PlayerPrefs.HasKey(MANIFEST_HASH_PREFS_KEY)) {
			localHash = PlayerPrefs.GetString(MANIFEST_HASH_PREFS_KEY);

			JSONObject savedJson = null;
			Magic.Log(Log.DEBUG, "Manifest.loadManifest", " attempting to load previously saved manifest file.", null);

			byte[] data = AndroidFileUtilities.getBytesFromCacheFile(MANIFEST_SAVEFILE);
			if(data != null){

				try{
					//build the json of the manifest.
					Magic.Log(Log.DEBUG, "Manifest.loadManifest", " building manifest json string.", null);
					String jsonString = new String(data, MANIFEST_FILE_CHARSET);
					savedJson = new JSONObject(jsonString);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else{
				Magic.Log(Log.INFO, "Manifest.loadManifest", "No locally saved manifest.", null);
			}

			if(savedJson != null){
				//rebuild a map from the json
				Magic.Log(Log.DEBUG, "Manifest.loadManifest", " building manifest hashmap.", null);
				localManifest = JSONHelper.MakeMap(Object.class, savedJson);
			}

		}

		if (localManifest != null) {
			_localManifestHash = localHash;
			_localManifest = localManifest;
		}

	}

	/**
	 * save the last known valid manifest
	 */
	private void saveManifest() {
		Magic.Log(Log.DEBUG, "Manifest.saveManifest", "", null);
		// The hash is written even when the file write is skipped or fails; a later load then
		// finds no readable file and adopts nothing.
		PlayerPrefs.SetString(MANIFEST_HASH_PREFS_KEY, _localManifestHash);
		if (_localManifest != null && AndroidFileUtilities.isExternalStorageWritable()) {
			//write manifest to disk
			String jsonManifest = JSONHelper.Dump(_localManifest);

			byte[] byteData = jsonManifest.getBytes(MANIFEST_FILE_CHARSET);

			if(byteData != null){
				Magic.Log(Log.DEBUG, "Manifest.saveManifest", " attempting manifest file write.", null);

				boolean success = AndroidFileUtilities.writeBytesToCacheFile(MANIFEST_SAVEFILE, byteData);

				if(!success)
					Magic.Log(Log.WARN, "Manifest.saveManifest", "Failed to save to Manifest file.", null);
			}

		}
	}

	/**
	 * Cause the manifest to "do over" on its next check and load.
	 */
	public void invalidateManifest() {
		Magic.Log(Log.WARN, "Manifest.invalidateManifest", "", null);
		//delete saved file and prefs
		AndroidFileUtilities.deleteCacheFile(MANIFEST_SAVEFILE);
		PlayerPrefs.DeleteKey(MANIFEST_HASH_PREFS_KEY);
	}

	/**
	 * notify manifest delegates that the manifest check was initiated immediately
	 */
	private void notifyListenersCheckInitiatedEventHandler() {
		Magic.Log(Log.DEBUG, "Manifest.notifyListenersCheckInitiatedEventHandler", "", null);
		// After Initialize, this set includes the instance itself.
		for (ManifestDelegate delegate : _delegates) {
			delegate.CheckInitiatedEventHandler(this);
		}
	}

	/**
	 * notify manifest delegates that the manifest check is complete and the results can be used
	 * @param errorOccured is any error discovered
	 * @param errorReason is the reason for the error
	 * @param isNew determines whether the manifest data changed or not
	 */
	private void notifyListenersCheckCompletedEventHandler(boolean errorOccured, String errorReason, boolean isNew) {
		Magic.Log(Log.DEBUG, "Manifest.notifyListenersCheckCompletedEventHandler", "", null);
		for (ManifestDelegate delegate : _delegates) {
			delegate.CheckCompletedEventHandler(this, errorOccured, errorReason, isNew);
		}
	}

	@Override
	public void CheckInitiatedEventHandler(manifest sender) {
		Magic.Log(Log.DEBUG, "Manifest.CheckInitiatedEventHandler:", "", null);
	}

	@Override
	public void CheckCompletedEventHandler(manifest sender, boolean errorOccured, String errorReason, boolean isNew) {
		Magic.Log(Log.DEBUG, "Manifest.CheckCompletedEventHandler:", "", null);
		// On an error, the current URL and interval are kept unchanged.
		if (errorOccured) {

				Magic.Log(Log.ERROR, "Manifest.CheckCompletedEventHandler: ERROR - " + errorReason, "", null);

		}
		else if (sender == null) {

				Magic.Log(Log.ERROR, "Manifest.CheckCompletedEventHandler: ERROR - manifest is null.", "", null);

		}
		else {

			// A stored production flag picks between the two defaults directly, ignoring the
			// manifest.
			if (PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_PRODUCTION_URL)) {
				//get manifest URL
				_manifestURL = PlayerPrefs.GetBoolean(Magic.PREFSKEY_MANIFEST_PRODUCTION_URL) ? DEFAULT_PROD_MANIFEST_URL : DEFAULT_QA_MANIFEST_URL;
			}
			else {
				String fallback = Magic.isDebugBuild() ? DEFAULT_QA_MANIFEST_URL : DEFAULT_PROD_MANIFEST_URL;
				_manifestURL = sender.getValue(String.class, fallback, "Manifest", "url");
				if (!_manifestURL.equals(DEFAULT_QA_MANIFEST_URL) &&
					!_manifestURL.equals(DEFAULT_PROD_MANIFEST_URL)) {
					Magic.Log(Log.WARN, "Manifest", "Failed to set manifest URL to: " + _manifestURL, null);
					_manifestURL = Magic.isDebugBuild() ? DEFAULT_QA_MANIFEST_URL : DEFAULT_PROD_MANIFEST_URL;
				}
			}
			//get update interval
			_updateInterval = sender.getValue(Integer.class, DEFAULT_UPDATE_INTERVAL, "Manifest","update_interval");
			updateTimeOfNextUpdate();
		}

	}

	/**
	 * external method to set the manifest.
	 * @param theManifest JSON string representation of a Map<String,Object>
	 */
	public void externallySetManifest(String theManifest){

		Magic.Log(Log.DEBUG, "Manifest.externallySetManifest adding - ", theManifest, null);

		//turn string to JSON
		JSONObject externalJson = null;
		boolean error = false;
		String errorMessage = "";

		try {
			Magic.Log(Log.DEBUG, "Manifest.externallySetManifest", " create json file from string.", null);
			externalJson = new JSONObject(theManifest);
		} catch (Exception e) {
			error = true;
			errorMessage = e.getMessage();
			Magic.Log(Log.ERROR, "Manifest.externallySetManifest", "error : " + errorMessage, null);
			e.printStackTrace();
		}

		// Top-level keys are merged into the current manifest: {"A":1,"B":2} plus {"B":3} gives
		// {"A":1,"B":3}. Nested maps are replaced whole, not merged, and the result is not saved
		// to disk.
		if(externalJson != null){
			_localManifestHash = "";
			try {
				_localManifest.putAll(JSONHelper.MakeMap(Object.class, externalJson));
			} catch (Exception e) {
				error = true;
				errorMessage = e.getMessage();
				Magic.Log(Log.ERROR, "Manifest.externallySetManifest", "error : " + errorMessage, null);
				e.printStackTrace();
			}
		}

		// Always reported as a new manifest, even on error. Without an error, this instance's own
		// handler then re-reads the URL and interval from the merged data.
		notifyListenersCheckCompletedEventHandler(error, errorMessage, true);
	}
}
