package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for Google's GCM client library, which is not served.
 */
public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
	}
}
