package com.TelriLia.accountoauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.utils.General;

import java.util.Vector;

public class NoNameSyncUtils {
	// Content provider authority
	private static final String CONTENT_AUTHORITY = "com.android.contacts";
	// Account type
	public static final String ACCOUNT_TYPE = "com.noname.app.account.myaccount";
	private static final String PREF_SETUP_COMPLETE = "JustChatSync_setup_complete";
	// Sync interval in seconds (1 hour)
	private static final long SYNC_FREQUENCY = 60 * 60;

	private Vector<PhoneBookUserEntity> contactList = new Vector<PhoneBookUserEntity>();

	/**
	 * Create a new dummy account for the sync adapter
	 * 
	 * @param context
	 *            The application context
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean CreateSyncAccount(Context context) {
		// Create account, if it's missing. (Either first run, or user has
		// deleted account.)
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean newAccount = false;
		boolean setupComplete = prefs.getBoolean(PREF_SETUP_COMPLETE, false);

		// Get an instance of the Android account manager
		Account account = NoNameAccountService.GetAccount(ACCOUNT_TYPE);
		AccountManager accountManager = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account already exists, so sync settings are
		// applied only to a newly created account. The password defaults to "" when none is
		// stored.
		if (accountManager.addAccountExplicitly(account,
				prefs.getString(General.PREFS_MD5Password, ""), null)) {

			// Marks the account as syncable for the contacts authority and enables automatic sync
			// for it.
			ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);// make
																			// contacts
																			// sync
			ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY,
					true);

			//
			// Recommend a schedule for automatic synchronization. The system
			// may modify this based on other scheduled syncs and network
			// utilization.
			//
			ContentResolver
					.addPeriodicSync(account, CONTENT_AUTHORITY,
							new Bundle(), SYNC_FREQUENCY);
			newAccount = true;
		}

		// Mark the setup as complete
		if (newAccount || !setupComplete) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean(PREF_SETUP_COMPLETE, true).commit();
		}

		return newAccount;
	}

	/**
	 * Manual force the sync adapter
	 */
	public static void TriggerRefresh() {
		Bundle b = new Bundle();
		
		// MANUAL makes the request run even when automatic sync is off, and EXPEDITED moves it to
		// the front of the queue.
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(
				NoNameAccountService
						.GetAccount(NoNameSyncUtils.ACCOUNT_TYPE),
				NoNameSyncUtils.CONTENT_AUTHORITY, b);
	}

}
