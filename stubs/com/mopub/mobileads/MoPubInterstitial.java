// Stand-in for the MoPub ad SDK's interstitial. The stand-in network always fills: load() answers
// onInterstitialLoaded at once. A run plays failures, clicks and dismissals through the listener.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener mListener;
	private boolean mLoaded;

	public MoPubInterstitial(Activity activity, String adUnitId) {}

	public void setInterstitialAdListener(InterstitialAdListener listener) { mListener = listener; }

	public InterstitialAdListener getInterstitialAdListener() { return mListener; }

	public void load() {
		mLoaded = true;
		if (mListener != null) { mListener.onInterstitialLoaded(this); }
	}

	public boolean show() {
		if (!mLoaded) {
			return false;
		}
		mLoaded = false;
		if (mListener != null) { mListener.onInterstitialShown(this); }
		return true;
	}

	public void destroy() { mListener = null; }
}
