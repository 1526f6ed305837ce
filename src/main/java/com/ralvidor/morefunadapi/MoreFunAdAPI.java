/*
 * Wraps the MoPub interstitial and rewarded-video SDK behind static calls, reading ad unit IDs,
 * flags and placement rules from the "morefunadapi" section of a shared manifest. Initialize runs
 * directly or after a manifest check completes. It creates a two-thread scheduler, sets up both ad
 * types, connects Tapjoy if that network is enabled, builds Placements and starts polling load
 * checks. Each ad type keeps a static state (Init, Loading, Failed, Ready) that SDK listener
 * callbacks and one-second polling checks both change, the checks being posted to the UI thread.
 * Failed loads retry at once for retryable error codes up to a cap, then wait thirty seconds.
 * Placement-tagged show calls ask Placements whether to show or to skip, and events are forwarded
 * to one app-supplied listener.
 */
package com.ralvidor.morefunadapi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvidor.magic.IInitializable;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.ManifestDelegate;
import com.ralvidor.magic.manifest;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MediabrixShared;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All working state is static, and the single instance exists so Magic can drive Initialize and
 * deliver manifest events through the two implemented interfaces.
 */
public class MoreFunAdAPI implements IInitializable, ManifestDelegate{
	static private final String LOG_TAG = "DarkMatter";
	private static final String SDK_VERSION = "3.3.0";
    /**
     * Root of every manifest lookup here; per-network values sit at morefunadapi / networks /
     * network key / id or flag key.
     */
    static private final String MANIFEST_KEY = "morefunadapi";
	static private final String VERBOSE_KEY = "verbose";
	static private final String ENABLED_KEY = "enabled";
	static private final String DEBUG_ENABLED_KEY = "debug";
	static private final String STORE_NAME = "storename";
	static private final String NETWORKS_KEY = "networks";
	static private final String PLACEMENTS_KEY = "placements";
	
	/**
	 * Serves both as the polling period of the load checks and as the minimum delay used by
	 * hasInitializationTimeElapsed, which converts it to milliseconds.
	 */
	private static final long LOAD_CHECK_TIME = 1 ; //time in seconds
	/**
	 * Wait used once immediate retries are exhausted or the error code is not retryable.
	 */
	private static final int FAIL_RECHECK_DELAY = 30; // time in seconds
	
	// public enum (Public) (Exposed)
	public enum LogLevel {
		/**
		 * Debug is printed only when sVerbose is on, Public is always printed at debug priority,
		 * and Error is printed at error priority.
		 */
		Debug,
		Public,
		Error
	}	
	
	public enum MoreFunAdAPISkipReason {
		MoreFunAdAPISkipReasonImpressionsControl
	}
	
	// enum: Ad Network
	public enum AdNetwork {
		MoPub("mopub"),
		AdColony("adcolony"),
		AppLovin("applovin"),
		Chartboost("chartboost"),
		Mediabrix("mediabrix"),
		Vungle("vungle"),
		UnityAds("unityads"),
		Tapjoy("tapjoy"),
		Facebook("facebook"),
		Aol("aol"),
		HyprMX("hyprmx");
		
		private final String key;
		
		String getKey() { return this.key; }
		
		AdNetwork(String key) { this.key = key; }
	}
	
    // enum: Id Type
	public enum IdType {
		/**
		 * Keys are leaf names looked up inside one network's manifest entry by getAdId and
		 * getZoneIds.
		 */
		AdUnitId("adunitid"),
		VideoAdUnitId("videoadunitid"),
		AppId("appid"),
		AppSdkId("appsdkkey"),
		AppSig("appsig"),
		ZoneId("zoneid"),
		RewardZoneId("rewardzoneid"),
		ZoneIds("zoneids"),
		SDKKey("sdkkey"),
		GameId("gameid"),
		UnityRewardVideoAds("rewardVideoZoneId"),
		PlacementId("placementid"),
		RewardedPlacementId("rewardplacementid"),
		AdType("adtype"),
		RewardAdType("rewardadtype"),
		SiteId("siteid"),
		Url("url"),
		DistId("distid"),
		PropId("propid");
		
		private final String key;
		
		String getKey() { return this.key; }
		
		IdType(String key) { this.key = key; }
	}
	
	/// enum: Ad Log
	public enum AdLogType {
		/**
		 * Keys become the middle segment of messages from the four-argument MFLog.
		 */
		System("system"),
		Interstitial("interstitial"),
		RewardVideo("rewardVideo");
		
		private final String key;
		
		String getKey() { return this.key; }
		
		AdLogType(String key) { this.key = key; }
	}
	
	// Private Variables
	private static boolean sIsDebug = true;
	/**
	 * Starts false and is only read from the manifest late in Initialize, so Debug messages logged
	 * before that point are dropped.
	 */
	private static boolean sVerbose = false;
	/**
	 * Counts consecutive interstitial load failures; reset to 0 on a successful load and when a
	 * delayed retry is scheduled.
	 */
	private static int sLoadRetryCheckCount_Interstitial = 0;
	private static int sLoadRetryCheckCount_RewardVideo = 0;
	/**
	 * With a cap of 3, the first and second failures retry at once and the third (count 3, not
	 * below 3) falls back to the thirty-second delay.
	 */
	private static int MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_INTERSTITIAL = 3;
	private static int MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_REWARDVIDEO = 2;
	private static Activity mMainActivity = null;
	private static manifest mManifest = null;
	private static Placements mPlacements = null;	
	private static MoPubInterstitial mMoPubInterstitial = null;
	private static MoreFunAdAPIListener mMoreFunAdListener = null;
	/**
	 * Interstitial state; Init and Failed both mean the polling check may start a new load, while
	 * Loading and Ready stop it from doing so.
	 */
	private static MFAdState sAdState = MFAdState.Init;
	private static MFAdState sVideoAdState = MFAdState.Init;
	/**
	 * Null means no check is pending; the scheduled runnable tests this first, so nulling the
	 * field also stops a check already queued on the UI thread.
	 */
	private static ScheduledFuture<?> sNextLoadCheck = null; // Interstitial load check
	private static ScheduledFuture<?> sNextRewardedLoadCheck = null; // Rewarded video load check
	/**
	 * Created only inside Initialize; scheduling before then throws inside the try blocks of the
	 * schedule methods and is only logged.
	 */
	private static ScheduledThreadPoolExecutor sScheduledThreadPoolExecutor = null;
	/**
	 * Zero means Initialize has not yet finished its main pass.
	 */
	private static long sInitializationTimestampMilliseconds = 0;
	private static String sStoreName = "";
    /**
     * Set by initializeMoPubRewardVideo; every rewarded show and readiness call checks it for null
     * or empty before use.
     */
    private static String videoAdUnitId = null;

	private enum MFAdState {
		Init,
		Loading,
		Failed,
		Ready
	}
	
	
	
	
//	==================================
//	MARK: Public Interface
//	==================================
	
	public static String getVersionName()
	{
		// Calling Instance ensures the singleton exists and is registered with Magic even when the
		// caller only wants the version.
		Instance();
		return SDK_VERSION;
	}
	
	// MARK: Public Placement Evaluation
	
	public static boolean hasInitializationTimeElapsed() {
		boolean hasElapsed = false;
		if (sInitializationTimestampMilliseconds > 0) {
			// For example, if Initialize finished at 10000 ms, this becomes true from 11000 ms on,
			// given the one-second LOAD_CHECK_TIME.
			hasElapsed = (System.currentTimeMillis() - sInitializationTimestampMilliseconds) >= (LOAD_CHECK_TIME * 1000);
		} else {
			MFLog(LogLevel.Debug, "hasInitializationTimeElapsed - MoreFunAdAPI hasn't initialized yet.");
		}
		return hasElapsed;
	}
	
	public static int remainingAttempts(String placement) {
		// Returns -1 until Initialize has built the placements; after that the count comes from
		// Placements.
		return (mPlacements != null) ? mPlacements.remainingAttempts(placement) : -1;
	}
	
	// MARK: Helper functions
	public static String getStoreName() {
		Instance();
		return sStoreName;
	}
	
	public static String[] getZoneIds(MoreFunAdAPI.AdNetwork adNet) {
		String[] zoneIds = null;
		if (mManifest != null) {
			// Reads the list at morefunadapi / networks / network key / zoneids; returns null
			// without logging when the manifest itself is missing.
			List<String> zoneList = mManifest.getValue(List.class, null, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), IdType.ZoneIds.getKey());
			if (zoneList != null) {
				zoneIds = new String[zoneList.size()];
				zoneIds = zoneList.toArray(zoneIds);
			}
			// An empty list is treated the same as a missing one, so callers only ever get null or
			// a non-empty array.
			if ((zoneIds == null) || (zoneIds != null && zoneIds.length == 0)) {
				zoneIds = null;
				MFLog(LogLevel.Error, "getZoneIds: Failed to find Zone Ids for " + adNet.toString());
			}
		}
		return zoneIds;
	}
	
	public static boolean getEnabled(MoreFunAdAPI.AdNetwork adNet) {
		Boolean enabled = false;
		// MoPub is always enabled; for other networks a stored preference set by
		// setAdNetworkEnabled wins over the manifest flag, which defaults to true.
		if (adNet == AdNetwork.MoPub) {
			enabled = true;
		} else if (mMainActivity != null && PreferenceManager.getDefaultSharedPreferences(mMainActivity).contains(adNet.getKey())) {
			enabled = PreferenceManager.getDefaultSharedPreferences(mMainActivity).getBoolean(adNet.getKey(), false);
		} else {
			if (mManifest != null) { enabled = mManifest.getValue(Boolean.class, true, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), ENABLED_KEY); }
			if (enabled == null) {
				enabled = true;
			}
		}
		
		MFLog(LogLevel.Debug, "getEnabled - " + adNet.getKey() + " = " + enabled);
		
		return enabled;
	}
	
	public static boolean setAdNetworkEnabled(String adNetworkKey, boolean enabled) {
		// Writes the override that getEnabled consults first; apply saves asynchronously, and the
		// method returns true regardless.
		PreferenceManager.getDefaultSharedPreferences(mMainActivity).edit().putBoolean(adNetworkKey, enabled).apply();
		return true;
	}
	
	public static boolean getDebugEnabled(MoreFunAdAPI.AdNetwork adNet) {
		Instance();
		Boolean enabled = false;
		// Reads networks / network key / debug from the manifest, falling back to false when the
		// flag or manifest is absent.
		if (mManifest != null) { enabled = mManifest.getValue(Boolean.class, false, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), DEBUG_ENABLED_KEY); }
		if (enabled == null) {
			MFLog(LogLevel.Debug, "getDebugEnabled() - default to false - " + adNet.toString());
			enabled = false;
		}
		return enabled;
	}
	
	public static String getAdId(MoreFunAdAPI.AdNetwork adNet, MoreFunAdAPI.IdType keyType) {
		Instance();
		// Result is "" when there is no manifest; otherwise whatever the lookup returns, so
		// callers check for both null and empty.
		String adId = "";
		if (mManifest != null) {
			adId = mManifest.getValue(String.class, null, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), keyType.getKey());
			if ((adId == null) || (adId.isEmpty())) {
                if (adNet != null && keyType != null) MFLog(LogLevel.Error, "getAdId: Failed to find Id for: " + adNet.toString() + " of type: " + keyType.toString());
                else MFLog(LogLevel.Error, "getAdId: No AdNetwork or IdType entered");
			}
		}
		return adId;
	}
	
	public static Map<String,Boolean> getNetworksList() {
		Map<String,Boolean> networks = new HashMap<String,Boolean>();
		if (mManifest != null) {
			// Each network's enabled flag is read straight from the manifest JSON here, so
			// preference overrides and the forced MoPub value of getEnabled are not reflected.
			JSONObject networkObj = mManifest.getValue(JSONObject.class, null, MANIFEST_KEY, NETWORKS_KEY);
            if (networkObj != null) {
                Iterator<String> networkKeys = networkObj.keys();
                while (networkKeys.hasNext()){
                    String key = networkKeys.next();
                    JSONObject adNetworkObj = new JSONObject();
                    boolean isEnabled = false;
                    try {
                        adNetworkObj = (JSONObject) networkObj.get(key);
                        // A missing or non-boolean enabled field throws JSONException, which is
                        // logged and leaves that network listed as false.
                        isEnabled = adNetworkObj.getBoolean("enabled");
                    } catch (JSONException e) {
                        MFLog(LogLevel.Error, "getNetworksList: Failed to get enabled status of " + key + ".");
                    }
                    networks.put(key, isEnabled);
                }
            }
			// No entries at all yields null rather than an empty map.
			if ((networks == null) || (networks.size() == 0)) {
				networks = null;
				MFLog(LogLevel.Error, "getNetworksList: Failed to get list of networks.");
			}
		}
		return networks;
	}
	
	// MARK: Listener
    
	public interface MoreFunAdAPIListener
	{
		void onAdLoaded();
		void onAdFailed();
		void onAdShown();
		void onAdClicked();
		void onAdDismissed();
        void onAdSkipped(MoreFunAdAPISkipReason skipReason);
        
        void onRewardedVideoAdLoaded();
        void onRewardedVideoAdFailedToLoad();
        void onRewardedVideoAdFailedToPlay();
        void onRewardedVideoAdClicked();
        void onRewardedVideoAdDismissed();
        void onRewardedVideoAdSkipped(MoreFunAdAPISkipReason skipReason);
        void onRewardedVideoAdShown();
        void onRewardedVideoAdShouldReward();
        void onRewardedVideoAdWillLeaveApplication();
	}
	
	
	
	
//	==================================
//	MARK: Instantiation
//	==================================
	private static MoreFunAdAPI _instance = null;
	/**
	 * Set after the first pass that finds manifest data, even if that pass threw, so the main
	 * setup in Initialize runs at most once.
	 */
	public boolean _initialized = false;
	
	/**
	 * Lazily creates the singleton and hands it to Magic on first use; later calls return the same
	 * object.
	 */
	public static MoreFunAdAPI Instance()
	{
		if ( _instance==null ) {
			MFLog(LogLevel.Public, "Instance()");
			_instance = new MoreFunAdAPI();
			Magic.setMoreFunAdAPI(_instance);
		}
		return _instance;
	}
	
	@Override
	public boolean IsInitialized() { return _initialized; }
	
	@Override
	public void Initialize() {
		MFLog(LogLevel.Public, "Initialize()");
		// Without an activity nothing can load, so this returns with _initialized still false and
		// a later call can try again.
		Activity mainActivity = Magic.getActivity();
		if (mainActivity != null) {
			mMainActivity = mainActivity;
		} else {
			MFLog(LogLevel.Error, "Initialize - Failed to start: (null) Activity");
			return;
		}
		
		// The manifest is fetched and this object registered as its delegate only once, so
		// CheckCompletedEventHandler re-enters Initialize when manifest data arrives.
		if (mManifest == null) {
			mManifest = Magic.getManifest();
			if (mManifest != null) {
				mManifest.addDelegate(this);
			}
		} else {
			MFLog(LogLevel.Public, "Initialize - manifest is null.");
		}
		
		// If the manifest has no data yet, the body is skipped and the later manifest completion
		// callback calls Initialize again.
		if (mManifest != null && mManifest.hasManifest() && !_initialized) {
			MFLog("version : " + SDK_VERSION);
			try {
				sStoreName = mManifest.getValue(String.class, null, MANIFEST_KEY, STORE_NAME);

				// start up the thread pool executor
				sScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);

				// init mopub's
				initializeMoPubInterstitial();
				// Because _initialized is still false here, initializeMoPubRewardVideo also sets
				// up MoPub rewarded videos during this pass.
				initializeMoPubRewardVideo();

				// init adnetworks
				MFLog(LogLevel.Public, "Initialize - initializeAdNetworks.");

				// tapjoy
				if (MoreFunAdAPI.getEnabled(MoreFunAdAPI.AdNetwork.Tapjoy)) {
					MFLog(LogLevel.Debug, "Initialize - Tapjoy.");
					String tapjoyId = MoreFunAdAPI.getAdId(AdNetwork.Tapjoy, IdType.AppSdkId);
					Tapjoy.setDebugEnabled(getDebugEnabled(MoreFunAdAPI.AdNetwork.Tapjoy));
					Tapjoy.connect(mainActivity, tapjoyId, null, new TJConnectListener() {
						@Override
						public void onConnectSuccess() {
							MFLog(LogLevel.Debug, AdNetwork.Tapjoy, AdLogType.System, "Connected");
						}

						@Override
						public void onConnectFailure() {
							MFLog(LogLevel.Debug, AdNetwork.Tapjoy, AdLogType.System, "Failed to connect");
						}
					});
				}

				// mediabrix
				MediabrixShared.Instance().initMedaibrix(mainActivity);

				// create the Placements class
				mPlacements = Placements.CreatePlacementFromJSONObject(mManifest.getValue(JSONObject.class, null, MANIFEST_KEY, PLACEMENTS_KEY));

				// scheduleLoadCheck cancels any pending check first, so this leaves exactly one
				// interstitial check pending.
				scheduleLoadCheck();

				// Verbose is read only now, so on the first run Debug messages from earlier in
				// this method are not printed.
				sVerbose = mManifest.getValue(Boolean.class, false, MANIFEST_KEY, VERBOSE_KEY);

				sInitializationTimestampMilliseconds = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
				MFLog(LogLevel.Error, "onCreate: Failed to initialize");
			}
			// Set outside the try, so an exception above still marks the object initialized and
			// the setup is not repeated.
			_initialized = true;
		}
		
	}

	/**
	 * Needs MoPub enabled and a non-empty adunitid; otherwise only logs.
	 */
	public void initializeMoPubInterstitial() {
		if (getEnabled(AdNetwork.MoPub)) {
			String adUnitId = getAdId(AdNetwork.MoPub, IdType.AdUnitId);
			if (adUnitId != null && !adUnitId.isEmpty()){
				MFLog(LogLevel.Public, "MoPub initializeMoPubInterstitial.");

				Activity mainActivity = Magic.getActivity();

				// Destroying any previous interstitial keeps a single live instance and resets its
				// state.
				uninitializeMoPubIntersitial(); // de-initialize if already active
				mMoPubInterstitial = new MoPubInterstitial(mainActivity, adUnitId);
				mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener());
				// Resetting to Init lets loadInterstitial pass its not-Loading guard for the new
				// object.
				sAdState = MFAdState.Init;
				loadInterstitial();
			} else { MFLog(LogLevel.Public, "initializeMoPubInterstitial - MoPub adunitid is null or empty."); }
		} else { MFLog(LogLevel.Public, "initializeMoPubInterstitial - MoPub disabled."); }
	}

	public void uninitializeMoPubIntersitial() {
		if (mMoPubInterstitial != null) {
			mMoPubInterstitial.destroy();
			mMoPubInterstitial = null;
			sAdState = MFAdState.Init;
		}
	}

	public void initializeMoPubRewardVideo() {
		if (getEnabled(AdNetwork.MoPub)) {
			videoAdUnitId = getAdId(AdNetwork.MoPub, IdType.VideoAdUnitId);
			if (videoAdUnitId != null && !videoAdUnitId.isEmpty()) {
				MFLog(LogLevel.Public, "MoPub initializeMoPubRewardVideo.");

				if (!MoreFunAdAPI.Instance()._initialized) {	// only set up rewarded videos before the first full initialization
					Activity mainActivity = Magic.getActivity();
					MoPubRewardedVideos.initializeRewardedVideo(mainActivity);
				}
				MoPubRewardedVideoListener rewardedVideoListener = new MoreFunRewardedVideoListener();
				// The listener is replaced on every call, so repeated setup does not stack
				// listeners.
				MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
				sVideoAdState = MFAdState.Init;
				// State Init means the first polling check, about one second later, starts the
				// rewarded load.
				scheduleRewardedLoadCheck();
			} else { MFLog(LogLevel.Public, "initializeMoPubRewardVideo - videoadunitid is null or empty."); }
		} else { MFLog(LogLevel.Public, "initializeMoPubRewardVideo - MoPub disabled."); }
	}
	
	

//	==================================
//	MARK: MoreFunAdAPI Set Listener
//	==================================
	
	public static void setListener(MoreFunAdAPIListener listener) {
		MFLog(LogLevel.Debug, "setListener");
		Instance();
		// Only one listener is kept; a later call replaces the earlier one.
		mMoreFunAdListener = listener;
	}
	
	
	
	
//	==================================
//	MARK: MoreFunAdAPI Works
//	==================================
	public static boolean isReady() {
		Instance();
		if (sAdState == MFAdState.Ready) { MFLog(LogLevel.Debug, "isReady - true"); return true; }
		else { MFLog(LogLevel.Debug, "isReady - false - state:" + sAdState.toString()); return false; }
	}
	
	public static boolean isRewardedReady() {

		// Both this class's state and the SDK must agree, so a Ready state with no video held by
		// the SDK still reports false.
		if (videoAdUnitId != null && !videoAdUnitId.isEmpty() && sVideoAdState == MFAdState.Ready)
			return MoPub.hasRewardedVideo(videoAdUnitId);
		else
			return false;
	}
	
	public static void show() {
		MFLog(LogLevel.Debug, "show");
		Instance();
		if (sAdState == MFAdState.Ready) {
			if (mMoPubInterstitial != null) {
				// Moving to Init before showing makes isReady false, so a second show cannot reuse
				// the displayed ad; the next load starts when it is dismissed.
				sAdState = MFAdState.Init;
				mMoPubInterstitial.show();
			} else {
				MFLog(LogLevel.Error, "show - fail - mMoPubInterstitial == null");
			}
		} else { MFLog(LogLevel.Debug, "show - ad not ready - sAdState:" + sAdState.toString()); }
	}
	
	public static void show(String placementTag) {
		MFLog(LogLevel.Debug, "show - " + placementTag);
		Instance();
		if (mPlacements != null) {
			// When the interstitial is not ready, nothing is recorded with Placements and no skip
			// is reported.
			if (isReady()) {
				if (mPlacements.canShow(placementTag)) {
					show();
					// The true flag records this request as shown after the ad has been displayed.
					mPlacements.show(placementTag, true);
				} else {
					MFLog(LogLevel.Public, "show - " + placementTag + " skipped due to impression interval.");
					// impression interval failed: report the skip
					// register to list as ad skipped
					if (mMoreFunAdListener != null) {
						mMoreFunAdListener.onAdSkipped(MoreFunAdAPISkipReason.MoreFunAdAPISkipReasonImpressionsControl);
					}
					// The single-argument overload records the request that was skipped by the
					// impression rules.
					mPlacements.show(placementTag);
				}
			} else {
				MFLog(LogLevel.Debug, "show - ad not ready - adState:" + sAdState.toString());
			}
		} else {
			MFLog(LogLevel.Error, "show - mPlacements == null");
		}
	}
	
	public static void showRewarded() {
		MFLog(LogLevel.Debug, "showRewarded");

		if(videoAdUnitId!=null && !videoAdUnitId.isEmpty()) {
			// State returns to Init so isRewardedReady reports false until the next load succeeds.
			sVideoAdState = MFAdState.Init;
			MoPubRewardedVideos.showRewardedVideo(videoAdUnitId);
		}
	}
	
	public static void showRewarded(String placementTag) {
		MFLog(LogLevel.Debug, "showRewarded; placementTag = "+placementTag);
        Instance();
        if (mPlacements != null) {
			// Any failing condition, not ready or blocked by placement rules, is recorded as a
			// skip without any listener callback; with no placements nothing happens.
			if (isRewardedReady() && mPlacements.canShow(placementTag)) {
				showRewarded();
				mPlacements.show(placementTag, true);
			} else {
				// register to list as ad skipped
				mPlacements.show(placementTag);
			}
        }
	}	
	
	// MoPub interstitial listener
	 private class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
		@Override
		public void onInterstitialLoaded(MoPubInterstitial interstitial) { 
			MFLog(LogLevel.Debug, "onInterstitialLoaded");			
			sAdState = MFAdState.Ready;			
			if (mMoreFunAdListener != null) { mMoreFunAdListener.onAdLoaded(); }
			// A successful load resets the failure count and stops polling, since an ad is now
			// held.
			sLoadRetryCheckCount_Interstitial = 0;
			cancelLoadCheck();
		}
		 
		 @Override
		 public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
			 MFLog(LogLevel.Debug, "onInterstitialFailed - errorCode : " + errorCode.toString());
			 sAdState = MFAdState.Failed;
			 if (mMoreFunAdListener != null) { mMoreFunAdListener.onAdFailed(); }

			 // For example, with the interstitial cap of 3, retryable failures 1 and 2 reload at
			 // once, and failure 3 waits thirty seconds.
			 sLoadRetryCheckCount_Interstitial++;

			 if (ShouldRetryBasedOnErrorCode(errorCode) && sLoadRetryCheckCount_Interstitial < MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_INTERSTITIAL) {
				 MFLog(LogLevel.Debug, "onInterstitialFailed - retrying loadInterstitial");
				 loadInterstitial();
			 } else {
				 MFLog(LogLevel.Debug, "onInterstitialFailed - delaying loadInterstitial - retryFailCount:" + sLoadRetryCheckCount_Interstitial + " retry delayed for " + FAIL_RECHECK_DELAY + " seconds.");
				 // The delayed path cancels polling and resets the counter, so the next round of
				 // failures again gets immediate retries.
				 scheduleRetryInterstitialLoad();
			 }
		 }

		@Override
		public void onInterstitialShown(MoPubInterstitial interstitial) {
			 MFLog(LogLevel.Debug, "onInterstitialShown");
			 if (mMoreFunAdListener != null) { mMoreFunAdListener.onAdShown(); }
		}

		@Override
		public void onInterstitialClicked(MoPubInterstitial interstitial) {
			 MFLog(LogLevel.Debug, "onInterstitialClicked");
			 if (mMoreFunAdListener != null) { mMoreFunAdListener.onAdClicked(); }
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			 MFLog(LogLevel.Debug, "onInterstitialDismissed");
			 if (mMoreFunAdListener != null) { mMoreFunAdListener.onAdDismissed(); }
			 // Loading right after dismissal prepares the next interstitial; show had already set
			 // the state to Init.
			 loadInterstitial();			 
		}		
	}

    private class MoreFunRewardedVideoListener implements MoPubRewardedVideoListener {
		@Override
		public void onRewardedVideoLoadSuccess(String adUnitId) {
            MFLog(LogLevel.Debug, "onRewardedVideoLoadSuccess - " + adUnitId);
			sVideoAdState = MFAdState.Ready;
			// Success clears the failure count and stops rewarded polling.
			sLoadRetryCheckCount_RewardVideo = 0;
            if (mMoreFunAdListener != null) { mMoreFunAdListener.onRewardedVideoAdLoaded(); }
			cancelRewardedLoadCheck();
		}

		@Override
		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            MFLog(LogLevel.Debug, "onRewardedVideoLoadFailure - unitID:" + adUnitId + " err:" + errorCode.toString());
			sVideoAdState = MFAdState.Failed;
            if (mMoreFunAdListener != null) { mMoreFunAdListener.onRewardedVideoAdFailedToLoad(); }

			// With the rewarded cap of 2, the first retryable failure reloads at once and the
			// second (count 2, not below 2) waits thirty seconds.
			sLoadRetryCheckCount_RewardVideo++;

			if (ShouldRetryBasedOnErrorCode(errorCode) && sLoadRetryCheckCount_RewardVideo < MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_REWARDVIDEO) {
				MFLog(LogLevel.Debug, "onRewardedVideoLoadFailure - retrying rewardVideoLoad for adUnitId:" + adUnitId);
				loadRewardedVideo();
			} else {
				MFLog(LogLevel.Debug, "onRewardedVideoLoadFailure - delaying rewardVideoLoad fetch for adUnitId:" + adUnitId + " retryFailCount:" + sLoadRetryCheckCount_RewardVideo + " retry delayed for " + FAIL_RECHECK_DELAY + " seconds.");
				scheduleRetryRewardedLoad();
			}
		}

		@Override
		public void onRewardedVideoStarted(String adUnitId) {
            MFLog(LogLevel.Debug, "onRewardedVideoStarted - " + adUnitId);
            if (mMoreFunAdListener != null) { mMoreFunAdListener.onRewardedVideoAdShown(); }
		}

		@Override
		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            MFLog(LogLevel.Debug, "onRewardedVideoPlaybackError - " + adUnitId + " : " + errorCode.toString());
            if (mMoreFunAdListener != null) { mMoreFunAdListener.onRewardedVideoAdFailedToPlay(); }
		}

		@Override
		public void onRewardedVideoClosed(String adUnitId) {
            MFLog(LogLevel.Debug, "onRewardedVideoClosed - " + adUnitId);
            if (mMoreFunAdListener != null) { mMoreFunAdListener.onRewardedVideoAdDismissed(); }

            // The next rewarded video starts loading as soon as the current one closes.
            loadRewardedVideo();
		}

		@Override
		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            MFLog(LogLevel.Debug, "onRewardedVideoCompleted");
            if (mMoreFunAdListener != null) { mMoreFunAdListener.onRewardedVideoAdShouldReward(); }
		}

    }

	private static void loadInterstitial()
	{
		MFLog(LogLevel.Debug, "loadInterstitial");
		// The not-Loading guard prevents a second load request while one is running.
		if (mMainActivity != null && mMoPubInterstitial != null && isNetworkConnected(mMainActivity) && sAdState != MFAdState.Loading) {
			sAdState = MFAdState.Loading;
			mMoPubInterstitial.load();
		} else {
			MFLog(LogLevel.Error, "loadInterstitial - failed");
		}

		// Polling is restarted whatever the outcome, so a load skipped for lack of network or
		// activity is retried about one second later.
		scheduleLoadCheck();
	}	

	/**
	 * Forms a self-rescheduling loop every LOAD_CHECK_TIME seconds that ends only when a cancel
	 * nulls sNextLoadCheck, as on load success, delayed retry or onDestroy.
	 */
	private static void scheduleLoadCheck() {
		MFLog(LogLevel.Public, "scheduleLoadCheck - Load Check: Start schedule");

		Runnable runnable = new Runnable() {
			public void run() {
				if (sNextLoadCheck == null) { return; } // cancelled while it waited for the UI thread
				MFLog("scheduleLoadCheck - Load Check: Run Load Check from schedule");
				if (sAdState != MFAdState.Ready && sAdState != MFAdState.Loading) { // Check whether or not the ad state is already ready or loading
					if (mMainActivity != null && mMoPubInterstitial != null && isNetworkConnected(mMainActivity)) {
						sAdState = MFAdState.Loading;
						mMoPubInterstitial.load();
						MFLog("Load Check: Reload");
					} else {
						MFLog(LogLevel.Error, "scheduleLoadCheck - Load Check: Reload from schedule failed: No Internet Connection");
					}
				}
				// Rescheduling from inside the run keeps the loop going even when no load was
				// started.
				scheduleLoadCheck();
			}
		};
		// Cancelling first keeps at most one interstitial check pending.
		cancelLoadCheck();
		try {
			sNextLoadCheck = sScheduledThreadPoolExecutor.schedule(onUiThread(runnable), LOAD_CHECK_TIME, TimeUnit.SECONDS);
		} catch (Exception e) {
			MFLog(LogLevel.Error, "Load Check: Failed to schedule");
		}
	}
	
	/**
	 * Runs a scheduled check or retry on the UI thread, where the ad callbacks change the same state
	 * and where the ads are loaded.
	 */
	private static Runnable onUiThread(final Runnable runnable) {
		// The wrapper runs on an executor thread, and mMainActivity must be set by then because it
		// is used to reach the UI thread.
		return new Runnable() {
			public void run() {
				mMainActivity.runOnUiThread(runnable);
			}
		};
	}

	private static void cancelLoadCheck() {
		if (sNextLoadCheck != null) {
			MFLog(LogLevel.Debug, "Load Check: Cancel schedule");
			// cancel(false) does not interrupt a task already started; clearing the field is what
			// makes a queued UI-thread run return early.
			sNextLoadCheck.cancel(false);
			sNextLoadCheck = null;
		}
	}

	private static void loadRewardedVideo() {
		MFLog(LogLevel.Debug, "loadRewardedVideo()");
		// Unlike loadInterstitial, this has no Loading guard and does not check videoAdUnitId.
		if (mMainActivity != null && isNetworkConnected(mMainActivity)) {
			sVideoAdState = MFAdState.Loading;
			MoPubRewardedVideos.loadRewardedVideo(videoAdUnitId);
		} else {
			MFLog(LogLevel.Debug, "loadRewardedVideo() - fail - either the MainActivity is null or there is no network connection.");
		}

		// As with interstitials, polling restarts so a load that could not start is tried again
		// within about a second.
		scheduleRewardedLoadCheck();
	}

	private static void scheduleRewardedLoadCheck() {
		MFLog(LogLevel.Debug, "Rewarded Video Check: Start schedule");

		Runnable runnable = new Runnable() {
			public void run() {
				if (sNextRewardedLoadCheck == null) { return; } // cancelled while it waited for the UI thread
				MFLog(LogLevel.Debug, "Rewarded Load Check: Run Load Check from schedule - network.");
				// Only Init and Failed trigger a reload; a null activity and a missing network are
				// logged separately.
				if (sVideoAdState != MFAdState.Ready && sVideoAdState != MFAdState.Loading) {
					if (mMainActivity == null) {
						MFLog(LogLevel.Error, "scheduleRewardedLoadCheck: Failed - Main Activity is null.");
					} else if (!isNetworkConnected(mMainActivity)) {
						MFLog(LogLevel.Debug, "scheduleRewardedLoadCheck: Failed - No Internet Connection");
					} else {
						sVideoAdState = MFAdState.Loading;
						MoPubRewardedVideos.loadRewardedVideo(videoAdUnitId);
						MFLog("scheduleRewardedLoadCheck: Reloading");
					}
				}
				scheduleRewardedLoadCheck();
			}
		};

		// Cancelling first keeps at most one rewarded check pending.
		cancelRewardedLoadCheck();
		try {
			sNextRewardedLoadCheck = sScheduledThreadPoolExecutor.schedule(onUiThread(runnable), LOAD_CHECK_TIME, TimeUnit.SECONDS);
		} catch (Exception e) {
			MFLog(LogLevel.Error, "Rewarded Video Check: Failed to schedule");
		}
	}

	private static void cancelRewardedLoadCheck() {
		if (sNextRewardedLoadCheck != null) {
			MFLog(LogLevel.Debug, "Rewarded Video Check: Cancel schedule");
			sNextRewardedLoadCheck.cancel(false);
			sNextRewardedLoadCheck = null;
		}
	}

	private static void scheduleRetryRewardedLoad() {
		MFLog(LogLevel.Debug, "scheduleRetryRewardedLoad()");

		Runnable runnable = new Runnable () {
			public void run() {
				MFLog(LogLevel.Debug, "scheduleRetryRewardedLoad() - runnable triggered.");
				loadRewardedVideo();
			}
		};
		try {
			// Polling stops during the thirty-second wait; loadRewardedVideo restarts it when the
			// delayed task runs.
			cancelRewardedLoadCheck();
			sLoadRetryCheckCount_RewardVideo = 0;
			// This future is not stored, so cancelRewardedLoadCheck does not affect the pending
			// delayed retry.
			sScheduledThreadPoolExecutor.schedule(onUiThread(runnable), FAIL_RECHECK_DELAY, TimeUnit.SECONDS);
		} catch (Exception e) {
			MFLog(LogLevel.Error, "scheduleRetryRewardedLoad - failed - err:" + e.getMessage());
		}
	}

	private static void cancelInterstitialLoadCheck() {
		if (sNextLoadCheck != null) {
			MFLog(LogLevel.Debug, "Interstitial Load Check: Cancel schedule");
			sNextLoadCheck.cancel(false);
			sNextLoadCheck = null;
		}
	}

	private static void scheduleRetryInterstitialLoad() {
		MFLog(LogLevel.Debug, "scheduleRetryInterstitialLoad()");

		Runnable runnable = new Runnable () {
			public void run() {
				MFLog(LogLevel.Debug, "scheduleRetryInterstitialLoad() - runnable triggered.");
				loadInterstitial();
			}
		};
		try {
			// Mirrors the rewarded retry: polling is stopped, the failure count cleared, and
			// loadInterstitial restarts polling when the delay ends.
			cancelInterstitialLoadCheck();
			sLoadRetryCheckCount_Interstitial = 0;
			sScheduledThreadPoolExecutor.schedule(onUiThread(runnable), FAIL_RECHECK_DELAY, TimeUnit.SECONDS);
		} catch (Exception e) {
			MFLog(LogLevel.Error, "scheduleRetryInterstitialLoad - failed - err:" + e.getMessage());
		}
	}

	
	
	
	
//	==================================
//	MARK: Activity Overrides
//	==================================
	public static void onStart(Activity act) { MoPub.onStart(act); }
	public static void onRestart(Activity act) { MoPub.onRestart(act); }
	public static void onStop(Activity act) { MoPub.onStop(act); }
	public static void onBackPressed(Activity act) { MoPub.onBackPressed(act); }
	
	
	
	/**
	 * The instance interface hooks do nothing; lifecycle work happens in the static methods that
	 * take an Activity.
	 */
	@Override
	public void onPause() {}
	@Override
	public void onResume() {}

	/**
	 * The loads and checks these setups start proceed only after Initialize has set mMainActivity
	 * and the scheduler; before that they are logged as failures.
	 */
	public static void onCreate(Activity act)
	{
		MFLog(LogLevel.Debug, "onCreate");
		MoPub.onCreate(act);
        Instance().initializeMoPubInterstitial();
        Instance().initializeMoPubRewardVideo();
	}
	
	public static void onPause(Activity act) {
		MFLog(LogLevel.Debug, "onPause");

		MediabrixShared.Instance().onPause(act);
		MoPub.onPause(act);
	}
	public static void onResume(Activity act)
	{
		MFLog(LogLevel.Debug, "onResume");

		MediabrixShared.Instance().onResume(act);
		MoPub.onResume(act);
	}
	public static void onDestroy(Activity act) 
	{
		MFLog(LogLevel.Debug, "onDestroy");

		MediabrixShared.Instance().onDestroy(act);
        // The interstitial is destroyed and both polling loops cancelled before the SDK itself
        // receives onDestroy.
        Instance().uninitializeMoPubIntersitial();
		cancelLoadCheck();
		cancelRewardedLoadCheck();
		MoPub.onDestroy(act);
	}
	
	
	
	
//	==================================
//	MARK: Manifest Delegate
//	==================================	
	@Override
	public void CheckInitiatedEventHandler(manifest manifest) {}

	@Override
	public void CheckCompletedEventHandler(manifest manifest, boolean error, String errorReason,boolean manifestChanged)
	{		
		// Every later lookup uses this updated manifest, even though Initialize's main setup runs
		// only once.
		mManifest = manifest;

		MFLog(LogLevel.Debug, "CheckCompletedEventHandler - complete");

		// Initialize runs on the UI thread, and only if an earlier Initialize call captured an
		// activity.
		if (mMainActivity != null) {
			mMainActivity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							Initialize();
						}
					}
			);
		}
	}


	
	
//	==================================
//	MARK: Event Handlers
//	==================================	
	
	public boolean ShouldRetryBasedOnErrorCode( MoPubErrorCode errorCode )
	{
		// No-fill, cancellation and adapter, MRAID and video errors are treated as worth an
		// immediate retry; any other code goes straight to the thirty-second delay.
		switch ( errorCode )
		{
			case CANCELLED:
			case NETWORK_NO_FILL:
			case NO_FILL:
			case VIDEO_NOT_AVAILABLE:
			case NETWORK_INVALID_STATE:
			case MRAID_LOAD_ERROR:
			case ADAPTER_NOT_FOUND:
			case ADAPTER_CONFIGURATION_ERROR:
			case VIDEO_DOWNLOAD_ERROR:
			case VIDEO_PLAYBACK_ERROR:
				return true;
			default:
				return false;
		}
	}

	
	
//	==================================
//	MARK: Helper Methods (Private)
//	==================================
	
	private static boolean isNetworkConnected(Context context)
	{
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission; a null result means no
		// active network and counts as disconnected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	
	
//	==================================
//	MARK: Logging
//	==================================
	
	// Public: with AdNetwork
	public static void MFLog(LogLevel level, AdNetwork adNet, AdLogType adType, String message) {
		// For example, Tapjoy with System and "Connected" is logged as
		// "tapjoy::system::Connected".
		MFLog(level, adNet.getKey() + "::" + adType.getKey() + "::" + message);
	}
	
	// Public: Just a message.
	public static void MFLog(LogLevel level, String message) {
		switch(level) {
		case Debug:
			if (sVerbose) {
				Log.d(LOG_TAG, message);
			}
			break;
		case Public:
			Log.d(LOG_TAG, message);			
			break;
		case Error:
			Log.e(LOG_TAG, message);
			break;
		}
	}
	
	// Private
	private static void MFLog(String message) { MFLog(LogLevel.Public, message); }
	
}
