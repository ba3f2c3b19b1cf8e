/*
 * Lists the calls Unity makes on the game activity. Most mirror SpilSdk methods with fewer
 * arguments: startDFP carries no targeting, startFyber no parameters and showChartboost no
 * parental-gate flag.
 */
package com.ixdanix.spilsdk.interfaces;

import java.util.HashMap;

/**
 * What a Spil game activity offers Unity.
 */
public interface ISpilActivityAdvanced {

	void trackEvent(String eventName, HashMap<String, String> customData);

	void enableNotifications();

	void disableNotification();

	void registerDevice(String projectID);

	String getConfigAll();

	String getConfigValue(String key);

	void requestPackages();

	String getAllPackages();

	String getPackage(String id);

	String getPromotion(String id);

	void startDFP(String adUnitID);

	void startFyber(String appID, String token);

	void startChartboost(String appID, String appSignature);

	void showDFP(String type);

	void showFyber(String type);

	void showChartboost(String type);

	String getSpilUID();
}
