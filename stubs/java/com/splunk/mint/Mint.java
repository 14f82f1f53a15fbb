package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for the Mint crash-reporting library, which is not served: it starts no session and
 * reports nothing.
 */
public class Mint {

	public static void initAndStartSession(Context context, String apiKey) {
	}
}
