package com.TelriLia.accountoauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.TelriLia.Env;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.UserDetail;
import com.TelriLia.utils.General;
import com.TelriLia.utils.Soap;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class NoNameSyncServiceTest {
	private final Account account = NoNameAccountService.GetAccount(NoNameSyncUtils.ACCOUNT_TYPE);
	/**
	 * The ACCOUNT_NAME and ACCOUNT_TYPE query parameters restrict the raw contacts query to rows
	 * of this one account.
	 */
	private final Uri accountRows = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
			.appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();

	private static String register(String phone) throws Exception {
		return ((UserDetail) Soap.apiRegister(phone, "", "device", "User").o).uid;
	}

	/** Sync2 (the user id) of each raw contact under the app's account, after idling up to 10 s for count of them. */
	private ArrayList<String> awaitAccountRows(ContentResolver resolver, int count) throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		// Up to 200 rounds of 50 ms, about 10 s; it stops once count rows are seen, otherwise it
		// returns whatever the last query found.
		for (int i = 0; i < 200 && ids.size() < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// The list is rebuilt each round, so a row is never counted twice.
			ids.clear();
			Cursor c = resolver.query(accountRows, new String[] { RawContacts.SYNC2 }, null, null, null);
			while (c.moveToNext())
				ids.add(c.getString(0));
			c.close();
		}
		return ids;
	}

	@Test
	public void firstSyncWritesStoredContactsLaterSyncScansSyncsAndLoadsBlocks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Env.server();
		Env.contacts();
		ContentResolver resolver = app.getContentResolver();
		// Up to nine digits from the clock, each prefixed by a different digit, so the three phone
		// numbers differ from each other within a run.
		long n = System.nanoTime() % 1000000000L;
		String me = register("5" + n), anna = register("6" + n), bob = register("7" + n);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit writes synchronously, so the uid is in place before the sync reads it.
		prefs.edit().putString(General.pref_UserId, me).commit();
		ContactHandler contacts = new ContactHandler(app);
		PhoneBookUserEntity stored = new PhoneBookUserEntity();
		stored.setId(anna);
		stored.setPhoneBookName("Anna");
		stored.setPhoneNumber("6" + n);
		stored.setIsMember("1");
		contacts.addContact(stored);
		// Records a block for thread "thr" + n on the server with flag "1"; the second sync must
		// load it (checked at the end).
		Soap.apiBlockUnblockUser(bob, me, "1", "thr" + n);

		// Makes the binder call appear to come from the system uid, as the platform's sync calls
		// do.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(NoNameSyncService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter")));
		adapter.startSync(null, ContactsContract.AUTHORITY, account, new Bundle());
		// The first sync writes only the stored member, whose SYNC2 column holds her uid.
		assertEquals(anna, awaitAccountRows(resolver, 1).get(0));
		assertTrue(prefs.getBoolean(General.IsSync, false));
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Anna", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		c.close();

		// Bob exists only in the phone book, so the second sync must find him there and match his
		// number on the server.
		stubs.ContactsProvider.addContact(resolver, "Bob", "7" + n);
		final boolean[] writtenOnMain = { false };
		// A null handler delivers onChange on the thread that made the change, so isCurrentThread
		// shows whether any contacts write happened on the main looper.
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				writtenOnMain[0] |= Looper.getMainLooper().isCurrentThread();
			}
		});
		adapter.startSync(null, ContactsContract.AUTHORITY, account, new Bundle());
		// get(1) relies on Bob's row coming after Anna's in query order.
		assertEquals(bob, awaitAccountRows(resolver, 2).get(1));
		assertFalse(writtenOnMain[0]);
		// The block thread is stored separately from the raw contact rows, so it is polled for up
		// to about 10 s more.
		for (int i = 0; i < 200 && !contacts.BlockThreadExists("thr" + n); i++)
			Thread.sleep(50);
		assertEquals("1", contacts.GetBlockThread("thr" + n).isBlockMe);
		PhoneBookUserEntity synced = contacts.getappContactList().get(1);
		assertEquals(bob, synced.getId());
		// The thread id is my uid followed by Bob's, for example "12" and "34" give "1234".
		assertEquals(me + bob, synced.getThreadId());
	}
}
