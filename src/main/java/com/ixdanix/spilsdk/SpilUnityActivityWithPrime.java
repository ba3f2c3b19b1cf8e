/*
 * Plays the same part as the Android Native host activity, but extends the Prime31 Unity player
 * activity. Lifecycle events and all ISpilActivityAdvanced calls are forwarded one-to-one to the
 * SpilSdk singleton. In onCreate it handles notification extras on the launching intent: it tracks
 * the open, sends reward data to Unity, and redirects to a store page. The ad methods also log
 * that manual use is intended for debug builds.
 */
package com.ixdanix.spilsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.prime31.UnityPlayerNativeActivity;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.interfaces.ISpilActivityAdvanced;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Unity activity to be used when Prime31 is used in an Unity project.
 *
 */
public class SpilUnityActivityWithPrime extends UnityPlayerNativeActivity implements ISpilActivityAdvanced {

	/**
	 * SpilSdk is initialised only after super.onCreate. Notification handling comes last, and the
	 * store redirect comes after tracking and reward forwarding.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the Spil SDK
		SpilSdk.getInstance(this).onCreate();

		// AN support
		try {
			// Loads AsyncTask on the current thread. Failures of any kind are ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		// With no extras, none of the three notification keys is read. When extras are present,
		// missing keys give null and their branch is skipped.
		if (getIntent().getExtras() != null) {

			String uniqueNotificationID = getIntent().getExtras().getString("uniqueNotificationID", null);
			String destination = getIntent().getExtras().getString("destination", null);
			String notificationData = getIntent().getExtras().getString("notificationData", null);

			if (uniqueNotificationID != null) {
				// If onCreate() is called from a notification, track the open notification
				SpilSdk.getInstance(this).sendNotificationEvent(uniqueNotificationID, "notificationOpened");
			}

			if (notificationData != null) {
				// If data is passed get it and send it to unity so that the rewards can be received
				sendNotificationRewardsToUnity(notificationData);
			}

			if (destination != null) {
				// If an activity needs to be started, start it here
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + destination));
				startActivity(intent);
				// Close this activity
				finish();
			}
		}
	}

	/**
	 * Each lifecycle override runs the superclass step before the matching SpilSdk step.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		SpilSdk.getInstance(this).onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		SpilSdk.getInstance(this).onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		SpilSdk.getInstance(this).onResume();
	}

	@Override
	public void trackEvent(String eventName, HashMap<String, String> customData) {
		// Call Spil SDK
		SpilSdk.getInstance(this).trackSpecialEvent(eventName, customData);
	}

	public void updateGameData(HashMap<String, String> gameData) {
		// Call Spil SDK
		if (gameData != null) {
			SpilSdk.getInstance(this).updateGameData(gameData);
		}
	}

	@Override
	public void enableNotifications() {
		SpilSdk.getInstance(this).enableNotifications();
	}

	@Override
	public void disableNotification() {
		SpilSdk.getInstance(this).disableNotifications();
	}

	/**
	 * In order to receive notification rewards they need to be sent over to the Unity layer.
	 * 
	 * @param notificationData
	 */
	private void sendNotificationRewardsToUnity(String notificationData) {
		// Builds a fixed reward event. Its payload is the parsed notificationData under the key
		// eventData.
		ResponseEvent event = new ResponseEvent();
		event.setName("reward");
		event.setType("notificationReward");
		event.setAction("receive");

		JSONObject data = null;
		try {
			// Malformed JSON leaves data null after the stack trace is printed, so the event goes
			// out without a payload.
			data = new JSONObject(notificationData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (data != null) {
			event.addData("eventData", data);
		}
		// Uses the application context for the SDK lookup, then logs the same JSON string that was
		// sent.
		SpilSdk.getInstance(getApplicationContext()).sendDataToUnity(event.toJSONString());
		Log.d("SpilSDK", event.toJSONString());
	}

	@Override
	public void registerDevice(String projectID) {
		SpilSdk.getInstance(this).registerDevice(projectID);

	}

	/**
	 * Getters pass through the SDK's string results without change.
	 */
	@Override
	public String getConfigAll() {
		return SpilSdk.getInstance(this).getConfigAll();
	}

	@Override
	public String getConfigValue(String key) {
		return SpilSdk.getInstance(this).getConfigValue(key);
	}

	@Override
	public void requestPackages() {
		SpilSdk.getInstance(this).requestPackages();

	}

	@Override
	public String getAllPackages() {
		return SpilSdk.getInstance(this).getAllPackages();
	}

	@Override
	public String getPackage(String id) {
		return SpilSdk.getInstance(this).getPackage(id);
	}

	@Override
	public String getPromotion(String id) {
		return SpilSdk.getInstance(this).getPromotion(id);
	}

	@Override
	public void startDFP(String adUnitID) {
		// startDFP and startFyber pass null for their last SDK argument. Each manual start or show
		// also logs a debug-only warning.
		SpilSdk.getInstance(this).startDFP(adUnitID, null);
		Log.d("SpilSDK", "Manually starting DFP should only be done in DEBUG Mode!!!");

	}

	@Override
	public void startFyber(String appID, String token) {
		SpilSdk.getInstance(this).startFyber(appID, token, null);
		Log.d("SpilSDK", "Manually starting Fyber should only be done in DEBUG Mode!!!");
	}

	@Override
	public void startChartboost(String appID, String appSignature) {
		SpilSdk.getInstance(this).startChartboost(appID, appSignature);
		Log.d("SpilSDK", "Manually starting Chartboost should only be done in DEBUG Mode!!!");
	}

	@Override
	public void showDFP(String type) {
		SpilSdk.getInstance(this).showDFP(type);
		Log.d("SpilSDK", "Manually showing DFP Ads should only be done in DEBUG Mode!!!");
	}

	@Override
	public void showFyber(String type) {
		SpilSdk.getInstance(this).showFyber(type);
		Log.d("SpilSDK", "Manually showing Fyber Ads should only be done in DEBUG Mode!!!");
	}

	@Override
	public void showChartboost(String type) {
		// The hard-coded false lands in the position where ChartboostUtil.showChartboost expects
		// its parentalGate flag.
		SpilSdk.getInstance(this).showChartboost(type, false);
		Log.d("SpilSDK", "Manually showing Chartboost Ads should only be done in DEBUG Mode!!!");
	}

	@Override
	public String getSpilUID() {
		return SpilSdk.getInstance(this).getSpilUID();
	}

}
