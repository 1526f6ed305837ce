// Stand-in for the MoPub ad SDK's error codes: the ten that MoreFunAdAPI retries at once, and one
// that it retries after a delay.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	CANCELLED,
	NETWORK_NO_FILL,
	NO_FILL,
	VIDEO_NOT_AVAILABLE,
	NETWORK_INVALID_STATE,
	MRAID_LOAD_ERROR,
	ADAPTER_NOT_FOUND,
	ADAPTER_CONFIGURATION_ERROR,
	VIDEO_DOWNLOAD_ERROR,
	VIDEO_PLAYBACK_ERROR,
	SERVER_ERROR
}
