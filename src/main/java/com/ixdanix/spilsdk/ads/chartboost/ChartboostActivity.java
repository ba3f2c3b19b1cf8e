/*
 * Shows one Chartboost ad in a full-screen activity whose only view is a centred spinner while the
 * ad loads. ChartboostUtil.showChartboost supplies the ad type and parental-gate flag as intent
 * extras. onCreate installs a delegate for that type and asks Chartboost to show the "Default"
 * location. The delegate callbacks report outcomes to SpilSdk as ad events, hide the spinner,
 * recache the consumed ad type and finish, so the activity lasts only as long as one ad. Every
 * lifecycle callback is mirrored to Chartboost.
 */
package com.ixdanix.spilsdk.ads.chartboost;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ixdanix.spilsdk.SpilSdk;

public class ChartboostActivity extends Activity {

	String TAG = "SpilSDK-Chartboost";
	/**
	 * Holds the reward from the last completed rewarded video. It is 0 until
	 * didCompleteRewardedVideo sets it, and sendRewardsToUnity reads it.
	 */
	int deltaOfCoins = 0;
	/**
	 * Visible from creation until a delegate reports a display, failure or close.
	 */
	ProgressBar progressBar;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Registers this activity with Chartboost before anything is cached or shown.
		// Interstitial, rewarded video and More Apps are then all cached for "Default".
		Chartboost.onCreate(this);
		ChartboostUtil.getInstance(this).cacheChartboostItems();

		final Activity activity = ChartboostActivity.this;

		RelativeLayout parentLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentParams.setMargins(0, 0, 0, 0);

		// The large built-in style with setIndeterminate(true) gives a spinning indicator. The
		// CENTER_IN_PARENT rule keeps it mid-screen.
		progressBar = new ProgressBar(ChartboostActivity.this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);

		parentLayout.addView(progressBar);

		setContentView(parentLayout, parentParams);
		
		// Without extras no ad is requested, and the activity stays open showing only the spinner.
		if (getIntent().getExtras() != null) {
			String adType = getIntent().getExtras().getString("adType", null);
			final boolean parentalGate = getIntent().getExtras().getBoolean("parentalGate", false);

			// An adType matching no case sets no delegate and shows nothing.
			switch (adType) {
			case "interstitial":

				// Every interstitial outcome except display finishes the activity. Display only
				// hides the spinner, because the ad is then on screen.
				ChartboostDelegate delegateInterstitial = new ChartboostDelegate() {

					@Override
					public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
						Log.d(TAG, "Something went wrong with the request: " + error);
						progressBar.setVisibility(View.GONE);
						sendEvent("didFailToLoadInterstitial");
						activity.finish();

					}

					@Override
					public void didCloseInterstitial(String location) {
						sendEvent("didCloseInterstitial");
						ChartboostUtil.getInstance(activity.getApplicationContext()).cacheInterstitial();
						progressBar.setVisibility(View.GONE);
						activity.finish();
					}

					@Override
					public void didClickInterstitial(String location) {
						// A click is reported as didOpenInterstitial and ends the activity the
						// same way a close does, recaching first.
						sendEvent("didOpenInterstitial");
						ChartboostUtil.getInstance(activity.getApplicationContext()).cacheInterstitial();
						progressBar.setVisibility(View.GONE);
						activity.finish();
					}

					@Override
					public void didDisplayInterstitial(String location) {
						// Display is reported to SpilSdk under the name didLoadInterstitial.
						sendEvent("didLoadInterstitial");
						progressBar.setVisibility(View.GONE);
					}

				};

				// The delegate is set before the show call so this show's callbacks reach it.
				// parentalGate is false when the extra is absent.
				Chartboost.setDelegate(delegateInterstitial);
				Chartboost.setShouldPauseClickForConfirmation(parentalGate);
				Chartboost.showInterstitial("Default");

				break;

			case "rewardVideo":

				ChartboostDelegate delegateReward = new ChartboostDelegate() {

					@Override
					public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
						Log.d(TAG, "Something went wrong with the request: " + error);
						sendEvent("didFailToLoadRewardVideo");
						progressBar.setVisibility(View.GONE);
						activity.finish();
					}

					@Override
					public void didDismissRewardedVideo(String location) {
						sendEvent("didDismissRewardedVideo");
						progressBar.setVisibility(View.GONE);
						activity.finish();
					}

					@Override
					public void didCloseRewardedVideo(String location) {
						sendEvent("didCloseRewardedVideo");
						progressBar.setVisibility(View.GONE);
						ChartboostUtil.getInstance(activity.getApplicationContext()).cacheRewardVideo();
						activity.finish();
					}

					@Override
					public void didCompleteRewardedVideo(String location, int reward) {
						// The reward is stored before sendRewardsToUnity reads it. This outcome
						// sends no ad event and does not hide the spinner before finishing.
						deltaOfCoins = reward;
						sendRewardsToUnity();
						ChartboostUtil.getInstance(activity.getApplicationContext()).cacheRewardVideo();
						activity.finish();
					}

					@Override
					public void didDisplayRewardedVideo(String location) {
						Log.d(TAG, "Ad is available");
						sendEvent("didDisplayRewardedVideo");
						progressBar.setVisibility(View.GONE);
					}
				};

				Chartboost.setDelegate(delegateReward);
				Chartboost.setShouldPauseClickForConfirmation(parentalGate);
				Chartboost.showRewardedVideo("Default");

				break;

			case "moreApps":

				// More Apps sends no ad events. Click and display do nothing, failure just
				// finishes, and dismiss or close recache before finishing.
				ChartboostDelegate delegateMoreApps = new ChartboostDelegate() {

					@Override
					public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
						activity.finish();
					}

					@Override
					public void didDismissMoreApps(String location) {
						ChartboostUtil.getInstance(activity.getApplicationContext()).cacheMoreApps();
						activity.finish();
					}

					@Override
					public void didCloseMoreApps(String location) {
						ChartboostUtil.getInstance(activity.getApplicationContext()).cacheMoreApps();
						activity.finish();
					}

					@Override
					public void didClickMoreApps(String location) {

					}

					@Override
					public void didDisplayMoreApps(String location) {
					}
				};
				Chartboost.setDelegate(delegateMoreApps);
				Chartboost.setShouldPauseClickForConfirmation(parentalGate);
				Chartboost.showMoreApps("Default");

				break;
			}

		}

	}

	@Override
	protected void onStart() {

		super.onStart();

		// Each lifecycle override calls the superclass first, then the matching Chartboost method
		// with this activity.
		Chartboost.onStart(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		Chartboost.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		Chartboost.onPause(this);
	}

	@Override
	protected void onStop() {

		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Chartboost.onDestroy(this);
	}

	/**
	 * When Chartboost consumes the press, the activity stays open and the default handling is
	 * skipped.
	 */
	@Override
	public void onBackPressed() {
		// Let Chartboost handle the back press first
		if (Chartboost.onBackPressed())
			return;
		else
			super.onBackPressed();
	}

	private void sendEvent(String name) {
		// Tags every ad event from this activity with the network name "Chartboost".
		SpilSdk.getInstance(this).sendAdEvent(name, "Chartboost");
	}

	/**
	 * Sends the rewarded video reward over to the Unity layer.
	 * 
	 */
	private void sendRewardsToUnity() {
		// Send the reward for that event
		Log.d(TAG, "Currency received! Value:" + deltaOfCoins);
		// Empty strings go in the first two arguments, so only the amount comes from the ad
		// callback.
		SpilSdk.getInstance(getApplicationContext()).sendRewardsToUnity("", "", deltaOfCoins);
	}

}
