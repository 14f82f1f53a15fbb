package com.TelriLia.utils;

import android.content.Context;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The one XMPP session of the app.
 */
public enum XMPPUtils {
	INSTANCE;

	public Context mContext;
	public XMPPTCPConnection connection;

	public void setLoginDetails(String name, String email, String username, String password) {
	}

	public void Connect() {
	}

	public boolean isXMPPConnected() {
		return connection != null && connection.isConnected();
	}

	public boolean isXMPPAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	public void setPresence(Presence presence) {
	}

	public void sendOfflineMessges(Context context) {
	}
}
