/*
 * Keeps a process-wide ChartboostUtil that starts Chartboost, caches ads for the "Default"
 * location and opens ChartboostActivity to show one. The instance stores the context last supplied
 * by an Activity, and startChartboost depends on that context.
 */
package com.ixdanix.spilsdk.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

public class ChartboostUtil {

	private static ChartboostUtil mInstance = null;
	public Context context = null;

	public ChartboostUtil(Context context) {
		this.context = context;
	}

	/**
	 * Get a singleton
	 * 
	 * @param context
	 *            the context to use
	 * @return the ChartboostUtil instance
	 */
	public static ChartboostUtil getInstance(Context context) {

		// Passing an Activity always replaces the instance, so the stored context is the most
		// recent Activity. A non-Activity context only creates the first instance and otherwise
		// reuses the existing one.
		if (mInstance == null || context instanceof Activity) {
			mInstance = new ChartboostUtil(context);
		}

		return mInstance;
	}

	/**
	 * Start Chartboost with the given app id and signature
	 *
	 * @param chartBoostAppId
	 * @param chartBoostAppSignature
	 */
	public void startChartboost(String chartBoostAppId, String chartBoostAppSignature) {
		// The stored context must be an Activity, because it is cast before being passed to
		// Chartboost.
		Chartboost.startWithAppId((Activity) context, chartBoostAppId, chartBoostAppSignature);
	}

	// --------------------- CACHING THE CHARTBOOST ADS ---------------------

	/**
	 * Caching chartboost items
	 * 
	 */
	public void cacheChartboostItems() {
		// Cache Full Screen ads
		Chartboost.cacheInterstitial("Default");
		// Cache Reward Video
		Chartboost.cacheRewardedVideo("Default");
		// Cache More Apps Page
		Chartboost.cacheMoreApps("Default");
	}

	/**
	 * Cache the interstitial screens
	 * 
	 */
	public void cacheInterstitial() {
		Chartboost.cacheInterstitial("Default");
	}

	/**
	 * Cache the rewarded video
	 * 
	 */
	public void cacheRewardVideo() {
		Chartboost.cacheRewardedVideo("Default");
	}

	/**
	 * Cache the MoreApps screen
	 * 
	 */
	public void cacheMoreApps() {
		Chartboost.cacheMoreApps("Default");
	}

	// --------------------- SHOWING THE CHARTBOOST ADS ---------------------

	/**
	 * Show a Chartboost ad of the given type
	 */
	public void showChartboost(String type, boolean parentalGate) {
		Log.d("SpilSDK", "Show Chartboost");
		// The application context plus FLAG_ACTIVITY_NEW_TASK allows a launch from any context.
		// ChartboostActivity.onCreate reads the adType and parentalGate extras.
		Intent chartboost = new Intent(context.getApplicationContext(), ChartboostActivity.class);
		chartboost.putExtra("adType", type);
		chartboost.putExtra("parentalGate", parentalGate);
		chartboost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(chartboost);
	}

}
