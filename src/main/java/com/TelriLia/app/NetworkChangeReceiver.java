/*
 * Reconnects the chat session whenever a connectivity broadcast reports an active, connected
 * network. On each such broadcast it hands the context to the shared XMPPUtils instance and starts
 * a background thread. That thread drops the old connection and, if the user is marked logged in,
 * reloads credentials from default preferences and retries the login. It then publishes an
 * available presence and sends stored offline messages. No disconnected broadcast does anything
 * beyond logging.
 */
package com.TelriLia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.TelriLia.utils.General;
import com.TelriLia.utils.XMPPUtils;

import org.jivesoftware.smack.packet.Presence;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Counts login attempts for the current retry run; it is set to 0 before each run and again
	 * when the run ends.
	 */
	int ConnectionAttempt = 0;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Treated as connected only when an active network exists and reports itself connected, so
		// an absent network counts as offline.
		final boolean isConnected = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
		Log.d(context.getString(R.string.app_name), "Internet connected: " + isConnected);
		PowerManager mPM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The screen state is only logged and does not affect whether a reconnect is started.
		Log.d(context.getString(R.string.app_name), "isScreen On: " + mPM.isScreenOn());

		if (isConnected) {
			// Messages arriving on the connection opened here are stored through this context.
			XMPPUtils.INSTANCE.mContext = context;

			Log.e("NetworkChangeReceiver", "Internet connected: " + isConnected);
			// The network work runs off the main thread, because onReceive runs on the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
						try 
						{
							// Any failure while dropping the old connection is printed and
							// ignored, so the reconnect still goes ahead.
							XMPPUtils.INSTANCE.connection.disconnect();
						} catch (Exception ex) 
						{
							ex.printStackTrace();
						}
						if (prefs.getBoolean("TelriLia_isLogedIn", false)) {
							String name,email,username,password;
							name = prefs.getString(General.pref_name, "");
							email = prefs.getString(General.pref_Email, "");
							// The chat username is the stored user id with the "nn_" prefix; for
							// id 42 it is "nn_42".
							username = "nn_"+prefs.getString(General.pref_UserId, "");
							password = prefs.getString(General.PREFS_MD5Password, "");
							XMPPUtils.INSTANCE.setLoginDetails(name, email, username, password);
							ConnectionAttempt = 0;
							doLogin(prefs);
							
						}
						// Presence and offline messages are sent whether or not the login branch
						// ran.
						XMPPUtils.INSTANCE.setPresence(new Presence(Presence.Type.available));						
						XMPPUtils.INSTANCE.sendOfflineMessges(context);
				}
			}).start();

		}

	}

	/**
	 * Retries by recursion: Connect runs only while unauthenticated, and the counter goes up after
	 * every try. Trace with constant failure: the count reaches 1 through 6, a retry follows while
	 * it is still at most 5, so Connect runs six times before the count resets.
	 */
	private void doLogin(SharedPreferences prefs) {
		
			try 
			{
				if(!XMPPUtils.INSTANCE.isXMPPAuthenticated())
				{
					XMPPUtils.INSTANCE.Connect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ConnectionAttempt++;
			if (!XMPPUtils.INSTANCE.isXMPPAuthenticated() && ConnectionAttempt <= 5) {
				doLogin(prefs);
			} else {
				ConnectionAttempt = 0;
			}
	}

}
