package com.TelriLia;

import com.TelriLia.utils.Soap;

import org.robolectric.Robolectric;

import stubs.ApiServer;
import stubs.ContactsProvider;

/**
 * What the tests share: one server stand-in per test run, with Soap pointed at it, and the
 * contacts provider stand-in.
 */
public final class Env {
	private static ApiServer server;

	public static synchronized ApiServer server() {
		try {
			if (server == null) {
				server = ApiServer.start(0);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Soap.BASE_URL = server.url();
		return server;
	}

	/** Registers the contacts provider stand-in for the current Robolectric test. */
	public static ContactsProvider contacts() {
		return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}
}
