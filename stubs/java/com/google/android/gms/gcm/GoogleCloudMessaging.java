package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, the push service: registers this device for a sender id.
 */
public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * @return a new registration id for the sender id
	 */
	public String register(String senderId) throws IOException {
		// Made locally, unlike the real call, which asks the GCM servers.
		return senderId + ":" + UUID.randomUUID();
	}
}
