/*
 * Only NO_AD_FOUND exists here; Chartboost defines many more.
 */
package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's errors.
 */
public class CBError {

	/** Why an ad could not be shown. */
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
