package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for Google Mobile Ads: a DFP ad request; no ad server here reads its targeting.
 */
public class PublisherAdRequest {

	/** Builds a request. */
	public static class Builder {

		/**
		 * Targeting is dropped, unlike the real builder.
		 */
		public Builder addCustomTargeting(String key, String value) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
