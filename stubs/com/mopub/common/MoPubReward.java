// Stand-in for the MoPub ad SDK's reward of a completed rewarded video.
package com.mopub.common;

public class MoPubReward {
}
