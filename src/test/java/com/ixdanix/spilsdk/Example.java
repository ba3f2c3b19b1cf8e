/*
 * Starts the game activity under Robolectric, sends a levelComplete event and a package request,
 * then prints the uid, one config value, one package and every message logged under the Unity tag.
 * It starts no backend itself, so one must already be listening.
 */
package com.ixdanix.spilsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part with the game activity, against the backend stand-in on localhost:8080.
 * Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		SpilUnityActivityWithAN game = Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup().get();
		game.trackEvent("levelComplete", new HashMap<String, String>(Map.of("level", "3")));
		game.requestPackages();

		// The SDK talks to the backend in the background: give it a moment, then take its answers
		for (int i = 0; i < 20; i++) {
			// Twenty rounds of 100 ms give the background requests up to two seconds; each idle
			// runs the answers queued on the paused main looper.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("getSpilUID: " + game.getSpilUID());
		System.out.println("getConfigValue(\"welcomeText\"): " + game.getConfigValue("welcomeText"));
		System.out.println("getPackage(\"coins_small\"): " + game.getPackage("coins_small"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity received: " + item.msg);
		}
	}
}
