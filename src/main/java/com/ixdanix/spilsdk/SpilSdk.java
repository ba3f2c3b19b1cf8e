/*
 * Wraps the game's exchange with one backend. Each public call builds an Event by name, and
 * trackEvent posts it with the install's uid from a background AsyncTask. Back on the main thread,
 * the answer text, when there is one, goes first to an optional listener and then to Unity's
 * SpilSDK object. Answers to requestGameConfig and requestPackages are kept in SharedPreferences,
 * so the getters work offline and after a restart. Ad results go through sendAdEvent, which
 * messages Unity and tracks an event. The instance is a static singleton tied to the first context
 * given, until onDestroy clears it.
 */
package com.ixdanix.spilsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fyber.Fyber;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixdanix.spilsdk.ads.chartboost.ChartboostUtil;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Spil SDK: sends events to the backend, keeps what it answers and passes every answer to Unity.
 */
public class SpilSdk {

	private static final String TAG = "SpilSDK";

	/**
	 * Filled by getInstance and cleared by onDestroy; until it is cleared, every caller shares
	 * this instance.
	 */
	private static SpilSdk mInstance = null;
	/**
	 * The first context given; it reaches the preferences, the package manager, GCM and the ad
	 * SDKs, and startFyber casts it to Activity.
	 */
	private Context context;
	/**
	 * The private file SpilSdk, holding the keys uid, config, packages and promotions.
	 */
	private SharedPreferences preferences;
	private PublisherInterstitialAd interstitial = null;

	/**
	 * Receives the backend's answer to an event.
	 */
	public interface OnResponseListener {
		void onResponse(JSONObject response) throws JSONException;
	}

	private SpilSdk(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("SpilSdk", Context.MODE_PRIVATE);
	}

	/**
	 * Get a singleton
	 *
	 * @param context
	 *            the context to keep, when the SDK starts
	 * @return the SpilSdk instance
	 */
	public static SpilSdk getInstance(Context context) {
		// The context counts only on the first call; later calls return the existing instance
		// whatever context they pass.
		if (mInstance == null) {
			mInstance = new SpilSdk(context);
		}
		return mInstance;
	}

	/**
	 * Asks the backend for the game config and keeps it.
	 */
	public void onCreate() {
		trackEvent(createEvent("requestGameConfig"), new OnResponseListener() {

			@Override
			public void onResponse(JSONObject response) throws JSONException {
				// The whole config is replaced by the answer's data object. Without data,
				// getJSONObject throws, trackEvent logs it and the old config stays, while Unity
				// still gets the answer.
				preferences.edit().putString("config", response.getJSONObject("data").toString()).apply();
			}
		});
	}

	public void onResume() {
		trackEvent(createEvent("sessionStart"), null);
	}

	public void onPause() {
		trackEvent(createEvent("sessionStop"), null);
	}

	/**
	 * Lets the SDK go, so that it holds the activity no longer.
	 */
	public void onDestroy() {
		// Only the static reference goes; tasks already started keep this instance and still
		// deliver their answers.
		mInstance = null;
	}

	/**
	 * Sends the event to the backend in the background; its answer, if any, goes to the listener (or null) and to Unity.
	 */
	public void trackEvent(final Event event, final OnResponseListener listener) {
		// Read, and made on first use, on the caller's thread before the task starts.
		final String uid = getSpilUID();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					// The base address is the manifest's application meta-data
					// com.ixdanix.spilsdk.server, and the event name is appended as it is, e.g.
					// base …/events/ and levelComplete give …/events/levelComplete. Without that
					// meta-data, metaData is null and the NullPointerException lands in the catch
					// below.
					String server = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
							.getString("com.ixdanix.spilsdk.server");
					// The body is {"uid": …, "data": custom data}, e.g.
					// {"uid":"…","data":{"level":"3"}} for levelComplete with level 3.
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("data", event.getCustomData());

					HttpURLConnection connection = (HttpURLConnection) new URL(server + event.getName()).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
					// The \\A delimiter makes the whole answer one token; an empty answer gives
					// null, which is handled like a failure.
					try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
						return scanner.hasNext() ? scanner.next() : null;
					}
				} catch (Exception e) {
					Log.e(TAG, "Could not send the event " + event.getName(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String response) {
				// This runs on the main thread; a null answer reaches neither the listener nor
				// Unity.
				if (response == null) {
					return;
				}
				if (listener != null) {
					try {
						listener.onResponse(new JSONObject(response));
					} catch (JSONException e) {
						// A listener's JSON error is only logged, so Unity below still gets the
						// raw text.
						Log.e(TAG, "Unexpected answer to " + event.getName() + ": " + response, e);
					}
				}
				sendDataToUnity(response);
			}
		}.execute();
	}

	public void trackSpecialEvent(String eventName, HashMap<String, String> customData) {
		Event event = createEvent(eventName);
		// Values are sent as strings; a null map sends an empty data object.
		if (customData != null) {
			for (Map.Entry<String, String> entry : customData.entrySet()) {
				event.addCustomData(entry.getKey(), entry.getValue());
			}
		}
		trackEvent(event, null);
	}

	public void sendNotificationEvent(String uniqueNotificationID, String eventName) {
		Event event = createEvent(eventName);
		event.addCustomData("uniqueNotificationID", uniqueNotificationID);
		trackEvent(event, null);
	}

	public void updateGameData(HashMap<String, String> gameData) {
		trackSpecialEvent("updateGameData", gameData);
	}

	public void enableNotifications() {
		trackEvent(createEvent("enableNotifications"), null);
	}

	public void disableNotifications() {
		trackEvent(createEvent("disableNotifications"), null);
	}

	/**
	 * Registers this device with the push service in the background, then sends its registration id to the backend.
	 *
	 * @param projectID
	 *            the push service's sender id
	 */
	public void registerDevice(final String projectID) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					// register blocks on the network, hence the background task; a failure is only
					// logged and sends nothing to the backend.
					return GoogleCloudMessaging.getInstance(context).register(projectID);
				} catch (IOException e) {
					Log.e(TAG, "Could not register the device", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String registrationId) {
				if (registrationId != null) {
					Event event = createEvent("registerDevice");
					event.addCustomData("projectID", projectID);
					event.addCustomData("registrationId", registrationId);
					trackEvent(event, null);
				}
			}
		}.execute();
	}

	/**
	 * @return the game config that the backend sent, as JSON text, or null before any
	 */
	public String getConfigAll() {
		return preferences.getString("config", null);
	}

	/**
	 * @return the config value of the key as text, or null when absent
	 */
	public String getConfigValue(String key) {
		try {
			// Without a stored config every key reads as absent; nested objects come back as JSON
			// text, e.g. dailyBonus gives {"coins":50}.
			Object value = new JSONObject(preferences.getString("config", "{}")).opt(key);
			return value == null ? null : value.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Asks the backend for the packages and promotions and keeps them.
	 */
	public void requestPackages() {
		trackEvent(createEvent("requestPackages"), new OnResponseListener() {

			@Override
			public void onResponse(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				// Both arrays must be in data: if either is missing, getJSONArray throws before
				// apply, so neither list is replaced.
				preferences.edit().putString("packages", data.getJSONArray("packages").toString())
						.putString("promotions", data.getJSONArray("promotions").toString()).apply();
			}
		});
	}

	/**
	 * @return the packages as a JSON array text, or null before any
	 */
	public String getAllPackages() {
		return preferences.getString("packages", null);
	}

	public String getPackage(String id) {
		return find("packages", id);
	}

	public String getPromotion(String id) {
		// Promotions are matched on their packageId too, so a promotion is found by the id of its
		// package.
		return find("promotions", id);
	}

	/**
	 * Loads a DFP interstitial.
	 *
	 * @param customTargeting
	 *            DFP custom targeting, or null
	 */
	public void startDFP(String adUnitID, final HashMap<String, String> customTargeting) {
		// Each call makes a new ad and listener; the targeting map stays with the listener and is
		// used again for every reload after a close.
		interstitial = new PublisherInterstitialAd(context);
		interstitial.setAdUnitId(adUnitID);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdOpened() {
				sendAdEvent("didLoadInterstitial", "DFP");
			}

			@Override
			public void onAdClosed() {
				sendAdEvent("didCloseInterstitial", "DFP");
				// Loading again right after a close lets a later showDFP find an ad ready.
				loadDFP(customTargeting);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				sendAdEvent("didFailToLoadInterstitial", "DFP");
			}
		});
		loadDFP(customTargeting);
	}

	private void loadDFP(HashMap<String, String> customTargeting) {
		PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
		if (customTargeting != null) {
			for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
				request.addCustomTargeting(entry.getKey(), entry.getValue());
			}
		}
		interstitial.loadAd(request.build());
	}

	public void showDFP(String type) {
		// Any other type, no startDFP yet, or an ad still loading all report
		// didFailToLoadInterstitial instead.
		if (type.equals("interstitial") && interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else {
			sendAdEvent("didFailToLoadInterstitial", "DFP");
		}
	}

	/**
	 * @param customParameters
	 *            Fyber custom parameters, or null
	 */
	public void startFyber(String appID, String token, HashMap<String, String> customParameters) {
		// The cast throws ClassCastException when the SDK was first made with a context that is
		// not an Activity.
		Fyber fyber = Fyber.with(appID, (Activity) context).withSecurityToken(token);
		if (customParameters != null) {
			fyber.withParameters(customParameters);
		}
		fyber.start();
	}

	public void showFyber(String type) {
		Fyber.RewardedVideoCallback callback = new Fyber.RewardedVideoCallback() {

			@Override
			public void onAdAvailable() {
				sendAdEvent("didDisplayRewardedVideo", "Fyber");
			}

			@Override
			public void onAdNotAvailable() {
				sendAdEvent("didFailToLoadRewardVideo", "Fyber");
			}

			@Override
			public void onVirtualCurrency(String currencyId, String currencyName, int deltaOfCoins) {
				// Fyber gives the id and then the name, while sendRewardsToUnity takes the name
				// first, hence the swapped order.
				sendRewardsToUnity(currencyName, currencyId, deltaOfCoins);
			}
		};
		if (type.equals("rewardVideo")) {
			Fyber.showRewardedVideo(callback);
		} else {
			// Other types go straight to the not-available path and report
			// didFailToLoadRewardVideo.
			callback.onAdNotAvailable();
		}
	}

	public void startChartboost(String appID, String appSignature) {
		ChartboostUtil.getInstance(context).startChartboost(appID, appSignature);
	}

	public void showChartboost(String type, boolean parentalGate) {
		ChartboostUtil.getInstance(context).showChartboost(type, parentalGate);
	}

	/**
	 * @return this install's id, made once
	 */
	public String getSpilUID() {
		// Stored on first use, so it stays the same across restarts and onDestroy until the
		// preferences are cleared.
		String uid = preferences.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			preferences.edit().putString("uid", uid).apply();
		}
		return uid;
	}

	/**
	 * Passes a message to the game's SpilSDK object in Unity.
	 */
	public void sendDataToUnity(String data) {
		// UnitySendMessage addresses the GameObject SpilSDK and calls its method
		// OnResponseReceived with the one string.
		UnityPlayer.UnitySendMessage("SpilSDK", "OnResponseReceived", data);
	}

	/**
	 * @return the kept item of the list whose packageId is the id, as JSON text, or null when none
	 */
	private String find(String list, String id) {
		try {
			// A missing list reads as [] and gives null; an item without packageId compares as the
			// empty string.
			JSONArray items = new JSONArray(preferences.getString(list, "[]"));
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).optString("packageId").equals(id)) {
					return items.getJSONObject(i).toString();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Could not read the " + list, e);
		}
		return null;
	}

	/**
	 * Tells Unity and the backend what an ad of the provider did.
	 */
	public void sendAdEvent(String name, String provider) {
		ResponseEvent responseEvent = new ResponseEvent();
		responseEvent.setType(name);
		// Unity hears first; with only type set, the message reads e.g.
		// {"type":"didCloseInterstitial","data":{}}.
		sendDataToUnity(responseEvent.toJSONString());

		Event adEvent = createEvent(name);
		adEvent.addCustomData("provider", provider);
		trackEvent(adEvent, null);
	}

	/**
	 * Sends a rewarded video's reward over to the Unity layer.
	 */
	public void sendRewardsToUnity(String currencyName, String currencyId, int deltaOfCoins) {
		ResponseEvent event = new ResponseEvent();
		event.setName("reward");
		event.setType("reward");
		event.setAction("receive");

		JSONObject data = new JSONObject();
		try {
			data.put("currencyName", currencyName);
			data.put("currencyId", currencyId);
			data.put("reward", String.valueOf(deltaOfCoins));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		event.addData("eventData", data);
		// For a Fyber reward of 40, the message is
		// {"name":"reward","type":"reward","action":"receive","data":{"eventData":{"currencyName":"Coins","currencyId":"coins","reward":"40"}}}.
		sendDataToUnity(event.toJSONString());
	}

	private Event createEvent(String name) {
		Event event = new Event();
		event.setName(name);
		return event;
	}
}
