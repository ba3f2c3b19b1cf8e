package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads: a DFP interstitial loads when it has an ad unit id; shown, it opens and
 * the player closes it.
 */
public class PublisherInterstitialAd {

	private String adUnitId = null;
	private AdListener listener = null;
	private boolean loaded = false;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(PublisherAdRequest request) {
		// Loads at once with no network whenever an id is set; the real ad loads asynchronously.
		loaded = adUnitId != null;
		if (loaded) {
			listener.onAdLoaded();
		} else {
			listener.onAdFailedToLoad(0);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
