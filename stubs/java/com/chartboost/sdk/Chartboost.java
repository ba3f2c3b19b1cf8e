/*
 * State lives in statics and outlives activities. startWithAppId ignores the activity and
 * signature and the lifecycle hooks are empty, whereas the Chartboost SDK works through both.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK: once started, cache*(location) makes an ad ready; show* of a ready
 * ad calls didDisplay*, else didFailToLoad*; onBackPressed() closes the shown ad.
 */
public class Chartboost {

	/** The coins that a completed rewarded video earns. */
	public static final int REWARD = 25;

	private static String appId = null;
	private static ChartboostDelegate delegate = new ChartboostDelegate();
	private static final Set<String> ready = new HashSet<String>();
	private static String shownType = null;
	private static String shownLocation = null;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Chartboost.appId = appId;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}

	public static void setShouldPauseClickForConfirmation(boolean pause) {
	}

	public static void cacheInterstitial(String location) {
		cache("interstitial", location);
	}

	public static void cacheRewardedVideo(String location) {
		cache("rewardedVideo", location);
	}

	public static void cacheMoreApps(String location) {
		cache("moreApps", location);
	}

	public static void showInterstitial(String location) {
		if (show("interstitial", location))
			delegate.didDisplayInterstitial(location);
		else
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
	}

	public static void showRewardedVideo(String location) {
		if (show("rewardedVideo", location))
			delegate.didDisplayRewardedVideo(location);
		else
			delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
	}

	public static void showMoreApps(String location) {
		if (show("moreApps", location))
			delegate.didDisplayMoreApps(location);
		else
			delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND);
	}

	/**
	 * Closes the ad on screen, if any.
	 *
	 * @return whether an ad was closed
	 */
	public static boolean onBackPressed() {
		String type = shownType;
		shownType = null;
		if (type == null) {
			return false;
		}
		if (type.equals("interstitial")) {
			delegate.didCloseInterstitial(shownLocation);
		} else if (type.equals("rewardedVideo")) {
			delegate.didCompleteRewardedVideo(shownLocation, REWARD);
			delegate.didCloseRewardedVideo(shownLocation);
		} else {
			delegate.didCloseMoreApps(shownLocation);
		}
		return true;
	}

	private static void cache(String type, String location) {
		if (appId != null) {
			ready.add(type + location);
		}
	}

	private static boolean show(String type, String location) {
		if (appId == null || !ready.remove(type + location)) {
			return false;
		}
		shownType = type;
		shownLocation = location;
		return true;
	}
}
