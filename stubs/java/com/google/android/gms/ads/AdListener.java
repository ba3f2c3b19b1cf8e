package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: an ad's callbacks, each doing nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
