package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.TelriLia.Env;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.utils.General;

import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {

	@Test
	public void contactsChangeRescansStoresAndSyncsAfterTwoSeconds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Env.server();
		Env.contacts();
		long n = System.nanoTime() % 1000000000L;
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(General.pref_UserId, AssignPeopleActivityTest.register("2" + n, "Me")).commit();
		String uid = AssignPeopleActivityTest.register("3" + n, "Eva");
		// A second start command replaces the first one's observer; destroy releases it.
		ServiceController<ContactService> service = Robolectric.buildService(ContactService.class).create().startCommand(0, 1).startCommand(0, 2);
		// After two start commands only one observer remains registered on the contacts URI.
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
		final boolean[] updated = { false };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updated[0] = true;
			}
		}, new IntentFilter("com.teranor.NoName.UPDATE_CONTACT"));

		// Eva's formatted number "+3 " + n must be stored as "3" + n and matched to the registered
		// Eva.
		ContactsProvider.addContact(app.getContentResolver(), "Eva", "+3 " + n);
		ContactsProvider.addContact(app.getContentResolver(), "Finn", "4" + n);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// idleFor moves the looper's virtual clock; at 1.9 s nothing is stored yet.
		main.idleFor(Duration.ofMillis(1900));
		ContactHandler contacts = new ContactHandler(app);
		assertEquals(0, contacts.getContactsCount());
		main.idleFor(Duration.ofMillis(200));
		// Past 2 s the rescan runs off the main thread, so the loop polls with real sleeps for up
		// to about 10 s.
		for (int i = 0; i < 200 && !updated[0]; i++) {
			Thread.sleep(50);
			main.idle();
		}
		assertTrue(updated[0]);
		// Both phone contacts are stored, but only Eva is a member.
		assertEquals(2, contacts.getContactsCount());
		Vector<PhoneBookUserEntity> members = contacts.getappContactList();
		assertEquals(1, members.size());
		assertEquals(uid, members.get(0).getId());
		assertEquals("3" + n, members.get(0).getPhoneNumber());
		service.destroy();
		assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
	}
}
