/*
 * Gives the account framework a stub authenticator so the app can hold one account of a
 * caller-chosen type with the fixed name ACCOUNT_NAME. onCreate builds the authenticator once, and
 * onBind hands out its binder, so every bind reaches the same instance. In the authenticator,
 * addAccount and confirmCredentials return null. The other four operations throw
 * UnsupportedOperationException.
 */
package com.TelriLia.accountoauth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Service through which the framework reaches the authenticator of the app's sync account. The
 * account carries no credentials of its own, so every request is answered with nothing.
 */
public class NoNameAccountService extends Service {
	public static final String ACCOUNT_NAME = "TelriLia";

	private Authenticator mAuthenticator;

	/**
	 * The app's one account of the given type.
	 */
	public static Account GetAccount(String accountType) {
		// Account equality goes by name and type, so every call with the same type yields an equal
		// account.
		return new Account(ACCOUNT_NAME, accountType);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built here and not per bind, so every client that binds shares one authenticator.
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder comes from AbstractAccountAuthenticator and is what the account framework
		// calls into; onCreate must already have run, which the service lifecycle ensures.
		return mAuthenticator.getIBinder();
	}

	public static class Authenticator extends AbstractAccountAuthenticator {

		public Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			// The account has no editable properties, so the request fails instead of returning a
			// bundle.
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) throws NetworkErrorException {
			// Creates nothing and returns no result bundle.
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
				throws NetworkErrorException {
			// Nothing is checked, because the account has no credentials to confirm.
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			// No tokens exist for this account, so the request fails.
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
				throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}
	}
}
