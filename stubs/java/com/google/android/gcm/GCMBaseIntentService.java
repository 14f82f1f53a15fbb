/*
 * Routes RECEIVE intents to onMessage and REGISTRATION intents to onRegistered, onUnregistered or
 * onError, according to their extras.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCM client library, which is not served: dispatches the intents of the push
 * stand-in (GCMRegistrar, GCMBroadcastReceiver) to the app's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * Ignores senderIds, which Google's library keeps.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (id != null) {
				onRegistered(context, id);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		}
	}
}
