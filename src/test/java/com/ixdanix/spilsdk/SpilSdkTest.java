/*
 * Drives each SDK path through the game activities under Robolectric, against a BackendServer
 * started once and read back through BackendServer.events as "name body" strings. Setup makes
 * AsyncTasks run their background work inline, so a request has reached the backend when the call
 * returns. onPostExecute still goes through the main looper, hence the idle() calls after requests
 * made once the activity is up. The helpers body, provider and unityGot read what the backend and
 * Unity received, and stub reads the JSON files the backend serves. Every test starts from cleared
 * events and null singletons.
 */
package com.ixdanix.spilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.fyber.Fyber;
import com.ixdanix.spilsdk.ads.chartboost.ChartboostActivity;
import com.ixdanix.spilsdk.ads.chartboost.ChartboostUtil;
import com.ixdanix.spilsdk.backend.BackendServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each call as Unity makes it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpilSdkTest {

	/**
	 * Static, so only the first test starts the backend and the rest reuse it.
	 */
	private static boolean backendStarted = false;

	@Before
	public void setUp() throws Exception {
		if (!backendStarted) {
			// On the port of the manifest's server
			BackendServer.main(new String[] { "8080", "stubs/config.json", "stubs/packages.json" });
			backendStarted = true;
		}
		// Otherwise events from earlier tests would satisfy body() lookups.
		BackendServer.events.clear();
		// Runs doInBackground inline on the calling thread, so the HTTP request is done before the
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The singletons outlive Robolectric's application between tests
		for (Field field : Arrays.asList(SpilSdk.class.getDeclaredField("mInstance"),
				ChartboostUtil.class.getDeclaredField("mInstance"), Chartboost.class.getDeclaredField("appId"))) {
			// setAccessible reaches the private statics; clearing Chartboost's appId leaves it
			// unstarted, so a show fails until startChartboost.
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The body of the last event with that name that the backend received. */
	private static JSONObject body(String name) throws Exception {
		String found = null;
		for (String event : BackendServer.events.toArray(new String[0])) {
			// The scan runs to the end, so the last match wins; the space keeps a name from
			// matching a longer one. For example, "registerDevice {…}" yields the JSON after the
			// space.
			if (event.startsWith(name + " ")) {
				found = event.substring(name.length() + 1);
			}
		}
		// Null when nothing matched, so callers that chain getJSONObject fail with a
		// NullPointerException instead of an assertion.
		return found == null ? null : new JSONObject(found);
	}

	private static String provider(String event) throws Exception {
		// Reads data.provider, which sendAdEvent sets to DFP, Fyber or Chartboost.
		return body(event).getJSONObject("data").getString("provider");
	}

	private static boolean unityGot(String fragment) {
		// Matches by substring against every message logged under the Unity tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.contains(fragment)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject stub(String file) throws Exception {
		// Reads from the stubs folder relative to the working directory, the same files given to
		// the backend.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", file)), "UTF-8"));
	}

	private static SpilUnityActivityWithAN start() {
		return Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup().get();
	}

	/** Has the game show a Chartboost ad, then runs the ad activity that it starts. */
	private static ChartboostActivity showChartboost(SpilUnityActivityWithAN game, String type) {
		game.showChartboost(type);
		// The ad runs in its own ChartboostActivity, and the started intent carries the ad type as
		// adType.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type, intent.getStringExtra("adType"));
		return Robolectric.buildActivity(ChartboostActivity.class, intent).setup().get();
	}

	@Test
	public void bothActivitiesStartTheSdkAndTrackTheSession() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(SpilUnityActivityWithAN.class, SpilUnityActivityWithPrime.class)) {
			BackendServer.events.clear();
			ActivityController<? extends Activity> game = Robolectric.buildActivity(type).setup();
			SpilSdk sdk = SpilSdk.getInstance(game.get());
			// Setting up the activity sends both requestGameConfig and sessionStart with the same
			// uid.
			assertEquals(sdk.getSpilUID(), body("requestGameConfig").getString("uid"));
			assertEquals(sdk.getSpilUID(), body("sessionStart").getString("uid"));

			// Destroying the activity must clear the singleton, so getInstance with the
			// application then builds a new one.
			game.pause().stop().destroy();
			assertEquals(sdk.getSpilUID(), body("sessionStop").getString("uid"));
			assertNotSame(sdk, SpilSdk.getInstance(RuntimeEnvironment.getApplication()));
		}
	}

	@Test
	public void configIsWhatTheBackendSent() throws Exception {
		SpilUnityActivityWithAN game = start();
		// The stored config equals config.json, which the backend returns under data.
		assertEquals(stub("config.json").toString(), game.getConfigAll());
		// Unity also gets the raw config answer.
		assertTrue(unityGot("\"name\":\"requestGameConfig\",\"type\":\"config\""));
		assertEquals("Welcome back!", game.getConfigValue("welcomeText"));
		// A nested value comes back as its JSON text.
		assertEquals("{\"coins\":50}", game.getConfigValue("dailyBonus"));
		assertNull(game.getConfigValue("absent"));
	}

	@Test
	public void notificationOpenIsTrackedRewardedAndOpensTheStore() throws Exception {
		Intent intent = new Intent().putExtra("uniqueNotificationID", "n42").putExtra("notificationData", "{\"coins\":5}")
				.putExtra("destination", "com.example.game");
		SpilUnityActivityWithAN game = Robolectric.buildActivity(SpilUnityActivityWithAN.class, intent).setup().get();
		// Opening from a notification reports notificationOpened with the notification's id.
		assertEquals("n42", body("notificationOpened").getJSONObject("data").getString("uniqueNotificationID"));
		// notificationData becomes the eventData of a notificationReward message.
		assertTrue(unityGot("{\"name\":\"reward\",\"type\":\"notificationReward\",\"action\":\"receive\",\"data\":{\"eventData\":{\"coins\":5}}}"));
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.game", store.getDataString());
		// After starting the store, the activity finishes.
		assertTrue(game.isFinishing());

		// Data that is not JSON still gives a reward message, with empty data.
		Robolectric.buildActivity(SpilUnityActivityWithAN.class, new Intent().putExtra("notificationData", "not json")).setup();
		assertTrue(unityGot("{\"name\":\"reward\",\"type\":\"notificationReward\",\"action\":\"receive\",\"data\":{}}"));
	}

	@Test
	public void trackEventReachesTheBackend() throws Exception {
		start().trackEvent("levelComplete", new HashMap<String, String>(Map.of("level", "3")));
		assertEquals("3", body("levelComplete").getJSONObject("data").getString("level"));
	}

	@Test
	public void updateGameDataReachesTheBackend() throws Exception {
		start().updateGameData(new HashMap<String, String>(Map.of("coins", "120")));
		assertEquals("120", body("updateGameData").getJSONObject("data").getString("coins"));
	}

	@Test
	public void spilUidStaysTheSameAfterARestart() {
		ActivityController<SpilUnityActivityWithAN> game = Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup();
		String uid = game.get().getSpilUID();
		assertEquals(uid, game.get().getSpilUID());
		game.pause().stop().destroy();
		// The uid lives in the preferences, so it outlives the destroyed activity and its SDK.
		assertEquals(uid, start().getSpilUID());
	}

	@Test
	public void packagesAndPromotionsAreKeptAcrossARestart() throws Exception {
		ActivityController<SpilUnityActivityWithAN> game = Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup();
		game.get().requestPackages();
		// The packages answer arrives through the main looper; idle stores the lists before the
		// activity is destroyed.
		shadowOf(getMainLooper()).idle();
		assertTrue(unityGot("\"name\":\"requestPackages\",\"type\":\"packages\""));
		game.pause().stop().destroy();

		SpilUnityActivityWithAN restarted = start();
		JSONArray packages = stub("packages.json").getJSONArray("packages");
		assertEquals(packages.toString(), restarted.getAllPackages());
		// Lookups go by packageId; per packages.json, coins_small has a promotion and coins_large
		// none.
		assertEquals(packages.getJSONObject(0).toString(), restarted.getPackage("coins_small"));
		assertEquals(packages.getJSONObject(1).toString(), restarted.getPackage("coins_large"));
		assertEquals(stub("packages.json").getJSONArray("promotions").getJSONObject(0).toString(), restarted.getPromotion("coins_small"));
		assertNull(restarted.getPromotion("coins_large"));
		assertNull(restarted.getPackage("unknown"));
	}

	@Test
	public void registerDeviceSendsTheRegistrationId() throws Exception {
		start().registerDevice("123456");
		// Registration's onPostExecute sends the event, so the looper must run before the backend
		// has it.
		shadowOf(getMainLooper()).idle();
		JSONObject data = body("registerDevice").getJSONObject("data");
		assertEquals("123456", data.getString("projectID"));
		assertTrue(data.getString("registrationId").length() > 0);
	}

	@Test
	public void notificationChoiceReachesTheBackend() {
		SpilUnityActivityWithAN game = start();
		game.disableNotification();
		game.enableNotifications();
		int size = BackendServer.events.size();
		// Order is checked by position: the last two events must be disable and then enable, which
		// holds because each request completes inline.
		assertTrue(BackendServer.events.get(size - 2).startsWith("disableNotifications "));
		assertTrue(BackendServer.events.get(size - 1).startsWith("enableNotifications "));
	}

	@Test
	public void chartboostInterstitialShowsAndCloses() throws Exception {
		SpilUnityActivityWithAN game = start();
		// Before startChartboost, the ad activity finishes at once and Unity hears
		// didFailToLoadInterstitial.
		assertTrue(showChartboost(game, "interstitial").isFinishing());
		assertTrue(unityGot("{\"type\":\"didFailToLoadInterstitial\""));

		game.startChartboost("app", "sig");
		// Once started, the ad stays up until back is pressed; that closes it and finishes the
		// activity.
		ChartboostActivity ad = showChartboost(game, "interstitial");
		assertTrue(unityGot("{\"type\":\"didLoadInterstitial\""));
		assertEquals("Chartboost", provider("didLoadInterstitial"));
		assertFalse(ad.isFinishing());
		ad.onBackPressed();
		assertTrue(unityGot("{\"type\":\"didCloseInterstitial\""));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void chartboostRewardedVideoRewardsWhenClosed() {
		SpilUnityActivityWithAN game = start();
		game.startChartboost("app", "sig");
		showChartboost(game, "rewardVideo").onBackPressed();
		assertTrue(unityGot("{\"type\":\"didDisplayRewardedVideo\""));
		// Back on a rewarded video both completes it, for Chartboost.REWARD, and closes it;
		// Chartboost gives no currency name or id, so both are empty.
		assertTrue(unityGot("\"type\":\"reward\",\"action\":\"receive\",\"data\":{\"eventData\":{\"currencyName\":\"\",\"currencyId\":\"\",\"reward\":\"" + Chartboost.REWARD));
		assertTrue(unityGot("{\"type\":\"didCloseRewardedVideo\""));
	}

	@Test
	public void chartboostMoreAppsShowsAndCloses() {
		ActivityController<SpilUnityActivityWithAN> game = Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup();
		game.get().startChartboost("app", "sig");
		// Starting again from the recreated activity must point ChartboostUtil at that activity,
		// which the next line checks through its context field.
		game.recreate().get().startChartboost("app", "sig");
		// Passing null works here because the instance already exists.
		assertEquals(game.get(), ChartboostUtil.getInstance(null).context);
		ChartboostActivity ad = showChartboost(game.get(), "moreApps");
		assertFalse(ad.isFinishing());
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void dfpInterstitialOpensAndCloses() throws Exception {
		SpilUnityActivityWithAN game = start();
		game.showDFP("interstitial");
		assertEquals("DFP", provider("didFailToLoadInterstitial"));
		game.startDFP("/6499/example/interstitial");
		// Cleared so that the next check sees only the banner's failure.
		BackendServer.events.clear();
		game.showDFP("banner");
		assertEquals("DFP", provider("didFailToLoadInterstitial"));

		game.showDFP("interstitial");
		// One show must produce both the open, reported as didLoadInterstitial, and the close.
		assertEquals("DFP", provider("didLoadInterstitial"));
		assertEquals("DFP", provider("didCloseInterstitial"));
		assertTrue(unityGot("{\"type\":\"didCloseInterstitial\""));
	}

	@Test
	public void fyberRewardedVideoRewards() throws Exception {
		SpilUnityActivityWithAN game = start();
		game.showFyber("rewardVideo");
		assertEquals("Fyber", provider("didFailToLoadRewardVideo"));
		game.startFyber("app", "token");
		BackendServer.events.clear();
		game.showFyber("offerWall");
		assertEquals("Fyber", provider("didFailToLoadRewardVideo"));

		game.showFyber("rewardVideo");
		assertEquals("Fyber", provider("didDisplayRewardedVideo"));
		// The reward reaches Unity with the currency name before the id, as sendRewardsToUnity
		// orders them.
		assertTrue(unityGot("\"type\":\"reward\",\"action\":\"receive\",\"data\":{\"eventData\":{\"currencyName\":\"Coins\",\"currencyId\":\"coins\",\"reward\":\"" + Fyber.REWARD));
	}
}
