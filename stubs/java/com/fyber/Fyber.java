/*
 * with ignores the app id and activity, unlike Fyber, which sets up its SDK for that app.
 */
package com.fyber;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Fyber SDK: once started, a rewarded video is available; after it plays, the virtual
 * currency answer tells what it earned.
 */
public class Fyber {

	/** The coins that a watched rewarded video earns. */
	public static final int REWARD = 40;

	private static boolean started = false;

	/** Follows a rewarded video. */
	public interface RewardedVideoCallback {
		void onAdAvailable();

		void onAdNotAvailable();

		void onVirtualCurrency(String currencyId, String currencyName, int deltaOfCoins);
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber();
	}

	public Fyber withSecurityToken(String token) {
		return this;
	}

	public Fyber withParameters(Map<String, String> parameters) {
		return this;
	}

	public void start() {
		started = true;
	}

	/** Plays a rewarded video, when one is available. */
	public static void showRewardedVideo(RewardedVideoCallback callback) {
		if (!started) {
			callback.onAdNotAvailable();
			return;
		}
		callback.onAdAvailable();
		callback.onVirtualCurrency("coins", "Coins", REWARD);
	}
}
