package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library, which is not served. register plays the push service:
 * it makes up a registration id and hands it to the app in a REGISTRATION intent.
 */
public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", "gcm-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}
}
