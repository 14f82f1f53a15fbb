package com.TelriLia.utils;

import android.content.Context;

import com.TelriLia.models.PhoneBookUserEntity;

import java.util.Vector;

/**
 * Shared keys and settings.
 */
public class General {

	// default preference keys
	public static final String pref_UserId = "pref_UserId";
	public static final String pref_security_token = "pref_security_token";
	public static final String pref_name = "pref_name";
	public static final String pref_Email = "pref_Email";
	public static final String PREFS_MD5Password = "PREFS_MD5Password";
	public static final String pref_language_export = "pref_language_export";
	public static final String IsSync = "IsSync";

	/**
	 * Thread of the chat now open, "" while none is.
	 */
	public static String ThrId = "";

	/**
	 * Prefix of the media file names the server returns.
	 */
	public static String ImageUrl = "https://chat-server.example/uploads/";

	/**
	 * The XMPP server: its host, port and domain.
	 */
	public static String XMPP_HOST = "127.0.0.1";
	public static int XMPP_PORT = 5222;
	public static String XMPP_DOMAIN = "localhost";

	/**
	 * Filled by BaseActivity.GetAllContact and read by VerificationActivity.GetAllContact; nothing
	 * starts either.
	 */
	public static Vector<PhoneBookUserEntity> contacts = new Vector<PhoneBookUserEntity>();

	public static boolean isOnline(Context context) {
		return Utils.isOnline(context);
	}
}
