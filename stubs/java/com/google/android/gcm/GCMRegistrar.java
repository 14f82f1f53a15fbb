package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library, which is not served. register plays the push service:
 * it makes up a registration id and hands it to the app in a REGISTRATION intent.
 */
public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", "gcm-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	/** Records whether the app told its server about the registration. */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences("push-stand-in", Context.MODE_PRIVATE).edit()
				.putBoolean("registeredOnServer", flag).commit();
	}
}
