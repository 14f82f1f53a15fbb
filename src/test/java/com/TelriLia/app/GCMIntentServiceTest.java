/*
 * Feeds push messages to the app the way the push service delivers them, then checks
 * notifications, broadcasts, the chat and contact stores and the chat screen. setUp signs in a
 * fresh user u with peer p and thread t = u + p, and clears General.ThrId, which holds the open
 * chat's thread. push builds a RECEIVE broadcast from key/value pairs and handOn runs the started
 * GCMIntentService until it stops itself. The tests cover pushes of type 1 (chat), 2 (sent), 4 and
 * 5 (block), 14, 15 and 97 (task) and 99 (invite), and registration.
 */
package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.SingleChat;
import com.TelriLia.utils.General;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private Application app;
	private ShadowNotificationManager notes;
	private ChatHandler chats;
	private ContactHandler contacts;
	/**
	 * For example u "100" gives p "1001" and t "1001001".
	 */
	private final String u = "" + System.nanoTime(), p = u + "1", t = u + p;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// ThrId is static and outlives a test, so it is reset and no chat counts as open at the
		// start.
		General.ThrId = "";
		notes = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
		chats = new ChatHandler(app);
		contacts = new ContactHandler(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(General.pref_UserId, u)
				.putBoolean("TelriLia_isLogedIn", true).commit();
	}

	/** Hands an intent to the app as the push service does: broadcast, receiver, GCMIntentService. */
	static void handOn(Application app) throws Exception {
		// Idling delivers the broadcast to the receiver, which starts the service whose intent is
		// picked up next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		// Waits up to 500 rounds of 20 ms for the service to stop itself, then idles again to run
		// work it posted.
		for (int i = 0; i < 500 && !shadowOf(s).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Extras alternate key and value, for example push("NT", "1") puts NT=1; an odd count throws.
	 */
	private void push(String... extras) throws Exception {
		// The category is the app's package name.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.TelriLia.app");
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		app.sendBroadcast(i);
		handOn(app);
	}

	private Intent lastBroadcast() {
		java.util.List<Intent> all = shadowOf(app).getBroadcastIntents();
		return all.get(all.size() - 1);
	}

	@Test
	public void chatPushNotifiesForAClosedChatAndBroadcastsToTheOpenOne() throws Exception {
		contacts.add_User_to_list("Peer", "555", p, t, "0", "0");
		// Adding and then deleting leaves the chat list without p; the push must add him back.
		contacts.delete_user_from_list(p, t);
		SingleChat old = new SingleChat();
		old.thread_id = t;
		old.from_id = p;
		old.to_id = u;
		old.message = "hello";
		old.is_read = 1;
		chats.addGroupChat(old);

		// Two senders' messages: each notification opens its own sender's chat.
		push("NT", "1", "thread_id", u + "9", "from_id", "9", "to_id", u, "msg_id", "6");
		// Notifications are keyed by msg_id; the first push comes from sender "9" in thread u +
		// "9".
		push("NT", "1", "thread_id", t, "from_id", p, "to_id", u, "msg_id", "7");
		assertEquals("9", shadowOf(notes.getNotification(6).contentIntent).getSavedIntent().getStringExtra("from_id"));
		Notification n = notes.getNotification(7);
		// Only the pushed message is unread, because the stored one has is_read 1.
		assertEquals(1, (int) chats.getAllUnreadChatingCount(t, p));
		assertEquals(p, contacts.Get_user_chat_list().get(0).uid);
		// While no chat is open, a chat push ends with the TASK_CHAT_COUNT broadcast.
		assertEquals("com.teranor.TelriLia.TASK_CHAT_COUNT", lastBroadcast().getAction());

		// The notification opens the chat: the stored message shown, the unread marker read.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup();
		ChatActivity a = c.get();
		assertEquals("Peer", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_chat)).getAdapter().getCount());
		assertEquals(0, (int) chats.getAllUnreadChatingCount(t, p));
		// An open chat publishes its thread in ThrId, which later pushes check.
		assertEquals(t, General.ThrId);

		// While it is open a type 1 push is only broadcast, and type 2 marks own messages sent.
		SingleChat mine = new SingleChat();
		mine.thread_id = t;
		mine.from_id = u;
		mine.to_id = p;
		mine.packetId = "pk" + u;
		mine.is_read = 1;
		// This own message with a packet id is what the type 2 push marks as sent.
		chats.addGroupChat(mine);
		push("NT", "1", "thread_id", t, "from_id", p, "to_id", u, "msg_id", "8");
		// While chat t is open, no notification is posted for it.
		assertNull(notes.getNotification(8));
		assertEquals("com.teranor.br.TASK_MESSAGE_RECEIVE", lastBroadcast().getAction());
		assertEquals(t, lastBroadcast().getStringExtra("thrId"));
		push("NT", "2", "thread_id", t, "to_id", p);
		assertEquals(1, chats.getChatbyPacketID("pk" + u).is_sent);

		// The other sender's notification tapped now switches the open chat to it (Android pauses
		// the running screen, hands it the intent and resumes it).
		c.pause().newIntent(shadowOf(notes.getNotification(6).contentIntent).getSavedIntent()).resume();
		assertEquals(u + "9", General.ThrId);
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_chat)).getAdapter().getCount());
		assertEquals(0, (int) chats.getAllUnreadChatingCount(u + "9", "9"));
		c.pause();
		// Pausing clears ThrId, so later pushes notify again.
		assertEquals("", General.ThrId);
	}

	@Test
	public void blockPushesStoreFlagsAndTaskPushesShowTheirText() throws Exception {
		contacts.add_User_to_list("Peer", "555", p, t, "0", "0");
		PhoneBookUserEntity ph = new PhoneBookUserEntity();
		ph.setId(p);
		ph.setPhoneNumber("555");
		ph.setThreadId(t);
		contacts.addContact(ph);
		for (String flag : new String[] { "1", "0" }) {
			// Flag "1" is sent as type 4 and "0" as type 5, and each must reach both the chat list
			// and the stored contact.
			push("NT", flag.equals("1") ? "4" : "5", "thread_id", t, "to_id", p);
			assertEquals(flag, contacts.GetuserDetail(t, p).isBlockMe);
			assertEquals(flag, contacts.getUserDetailUsingNumber("555").isBlockMe);
			assertEquals("com.teranor.TelriLia.Block", lastBroadcast().getAction());
			assertEquals(flag, lastBroadcast().getStringExtra("block_me"));
		}
		for (String type : new String[] { "14", "15", "97" }) {
			// Three task types share the same payload.
			push("NT", type, "task_id", "3", "name", "Ann", "message", "m", "msg_id", "9", "status", "1");
		}
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (Notification task : notes.getAllNotifications()) {
			texts.add(task.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(RegistrationActivity.class.getName(), shadowOf(task.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		java.util.Collections.sort(texts);
		// After sorting, one notification shows the name and two show the message.
		assertEquals("[Ann, m, m]", texts.toString());
	}

	@Test
	public void invitePushOpensChatByNumberAndRegistrationStoresTheId() throws Exception {
		PhoneBookUserEntity ph = new PhoneBookUserEntity();
		ph.setId(p);
		ph.setPhoneBookName("Bob");
		ph.setPhoneNumber("555");
		ph.setThreadId(t);
		contacts.addContact(ph);
		// An invite from the user's own uid posts no notification.
		push("NT", "99", "from_id", u, "phoneNo", "555", "message", "join me");
		assertEquals(0, notes.size());
		push("NT", "99", "from_id", "9", "phoneNo", "556", "message", "join me");
		// Only the invite whose number is a stored contact should open that contact's chat, under
		// notification id 153.
		push("NT", "99", "from_id", p, "phoneNo", "555", "message", "join me");
		Intent open = shadowOf(notes.getNotification(153).contentIntent).getSavedIntent();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("Bob", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(t, General.ThrId);

		// Registration comes back through the same broadcast path, and the service stores the id
		// in preferences.
		GCMRegistrar.register(app, "sender");
		handOn(app);
		String id = PreferenceManager.getDefaultSharedPreferences(app).getString("_user_gcm_registration_id", "");
		assertFalse(id.isEmpty());
	}
}
