/*
 * Runs the app's XMPP code against a real local server, with a second Smack connection acting as
 * the peer. Each test writes sign-in preferences, then starts ChatService, sends a connectivity
 * broadcast or delivers a GCM message. It then polls with await() until the shared
 * XMPPUtils.INSTANCE connection is authenticated or database rows change. The assertions cover
 * offline rows being sent and flagged, incoming messages being stored once under the user's own
 * thread id, and the chat list and unread count that follow. The @After method drops the singleton
 * connection so each test starts without one.
 */
package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;
import com.TelriLia.utils.XMPPUtils;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** XMPP against the prosody on 127.0.0.1 (stubs/prosody/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A fresh uid per test gives a fresh account; the app logs in as "nn_" plus this uid, as the
	 * assertions check.
	 */
	private final String uid = String.valueOf(System.nanoTime());
	private final ChatHandler ch = new ChatHandler(app);
	private XMPPTCPConnection peer;

	/**
	 * The connection sits in a static singleton that outlives the test, so it is closed and nulled
	 * here; otherwise the signed-out test would find a leftover connection.
	 */
	@After
	public void disconnect() {
		if (XMPPUtils.INSTANCE.connection != null) {
			XMPPUtils.INSTANCE.connection.disconnect();
		}
		XMPPUtils.INSTANCE.connection = null;
		if (peer != null) {
			peer.disconnect();
		}
	}

	@Test
	public void chatServiceSignedInLogsInAndRunsOfflineAndReconnectLoops() throws Exception {
		signIn(true);
		// An offline row from the user with packet id "q" plus uid, which the service is expected
		// to send and flag with is_sent.
		ch.addGroupChat(chat(uid, "0", "q" + uid));
		Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
		await(() -> XMPPUtils.INSTANCE.isXMPPAuthenticated());
		assertEquals("nn_" + uid, XMPPUtils.INSTANCE.connection.getUser().getLocalpart().toString());

		// Advancing the main looper clock 30 s lets the service's scheduled offline loop run.
		// Disconnecting and advancing 10 s more then checks that the reconnect loop logs in again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		await(() -> ch.getChatbyPacketID("q" + uid).is_sent == 1);
		XMPPUtils.INSTANCE.connection.disconnect();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> XMPPUtils.INSTANCE.isXMPPAuthenticated());
	}

	@Test
	public void chatServiceSignedOutDoesNothing() throws Exception {
		signIn(false);
		Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
		// Advances past the same delays as the signed-in case and adds a short real sleep, so any
		// background login would have had time to set the connection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		Thread.sleep(500);
		assertNull(XMPPUtils.INSTANCE.connection);
	}

	@Test
	public void connectivityBackLogsInSendsOwnOfflineMessagesAndStoresIncomingOnce() throws Exception {
		signIn(true);
		XMPPUtils.INSTANCE.mContext = null; // no screen, no ChatService: the broadcast alone
		String peerId = String.valueOf(System.nanoTime()), own = uid + peerId;
		PhoneBookUserEntity ph = new PhoneBookUserEntity();
		ph.setId(peerId);
		ph.setPhoneBookName("Peer");
		ph.setPhoneNumber("555");
		new ContactHandler(app).addContact(ph);
		// The peer account is named the way the app names users, "nn_" plus id, so the app's
		// outgoing message reaches it.
		peer = peer("nn_" + peerId);
		BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		peer.addSyncStanzaListener(s -> got.add((Message) s), MessageTypeFilter.CHAT);
		ch.addGroupChat(chat(uid, peerId, "o" + uid));
		ch.addGroupChat(chat(peerId, uid, "m" + uid)); // an unread marker, not this user's to send

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 15 s on the peer's queue for the sent message: the body is "text " plus the
		// packet id, the thread is "t" plus uid from chat(), and the packet id is reused as the
		// stanza id.
		Message m = got.poll(15, TimeUnit.SECONDS);
		assertEquals("text o" + uid, m.getBody());
		assertEquals("t" + uid, m.getThread());
		assertEquals("o" + uid, m.getStanzaId());
		await(() -> ch.getChatbyPacketID("o" + uid).is_sent == 1 && ch.getChatbyPacketID("o" + uid).is_offline == 0);
		assertEquals(0, ch.getChatbyPacketID("m" + uid).is_sent);

		// The other app names the thread peer uid + user uid; it is stored under the user's own.
		Message reply = reply("hi back", peerId + uid), next = reply("next", peerId + uid);
		// The same stanza, with one stanza id, is sent twice to check it is stored once. Waiting
		// for the later "next" message makes sure both copies were handled before counting.
		peer.sendStanza(reply);
		peer.sendStanza(reply);
		peer.sendStanza(next);
		await(() -> ch.ChatExists(next.getStanzaId()) == 1);
		assertEquals(1, ch.ChatExists(reply.getStanzaId()));
		SingleChat in = ch.getChatbyPacketID(reply.getStanzaId());
		assertEquals(peerId, in.from_id);
		assertEquals(uid, in.to_id);
		assertEquals("hi back", in.message);
		// The stored thread id is uid + peerId, not the peerId + uid the peer sent.
		assertEquals(own, in.thread_id);
		assertEquals("text", in.msg_type);
		// The receive date is stored in yyyy.MM.dd HH:mm form.
		assertTrue(in.date.matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		assertEquals(0, in.is_read);
		assertEquals(1, new ContactHandler(app).is_user_inlist(own, peerId));
		UserList home = new ContactHandler(app).Get_user_chat_list().get(0);
		assertEquals("Peer", home.firstName);
		assertEquals("555", home.phoneNo);
		// Two unread messages in the thread: the single stored reply plus "next", so the duplicate
		// added none.
		assertEquals(2, (int) ch.getAllUnreadChatingCount(own, peerId));
		Intent b = null, count = null;
		// Keeps the last broadcast of each action; the receive broadcast must carry the sender and
		// the user's own thread id.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.teranor.br.TASK_MESSAGE_RECEIVE".equals(i.getAction())) {
				b = i;
			} else if ("com.teranor.TelriLia.TASK_CHAT_COUNT".equals(i.getAction())) {
				count = i;
			}
		}
		assertNotNull(count);
		assertEquals(peerId, b.getStringExtra("FromId"));
		assertEquals(own, b.getStringExtra("thrId"));
	}

	@Test
	public void gcmType3WhileChatServiceRunsLogsIn() throws Exception {
		signIn(true);
		// Reports ChatService as running through the shadow ActivityManager, so that the GCM
		// handler, given the NT extra "3", logs in.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ChatService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Robolectric.buildService(GCMIntentService.class).create().get().onMessage(app, new Intent().putExtra("NT", "3"));
		await(() -> XMPPUtils.INSTANCE.isXMPPAuthenticated());
		assertEquals("nn_" + uid, XMPPUtils.INSTANCE.connection.getUser().getLocalpart().toString());
	}

	/**
	 * The user id, stored password and profile values differ per uid; only the logged-in flag
	 * changes between tests.
	 */
	private void signIn(boolean signedIn) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TelriLia_isLogedIn", signedIn)
				.putString(General.pref_UserId, uid).putString(General.PREFS_MD5Password, "pw" + uid)
				.putString(General.pref_name, "Ann").putString(General.pref_Email, "ann@example.com").commit();
	}

	/**
	 * Every row built here shares thread "t" plus uid and is marked offline; the text embeds the
	 * packet id so a received body can be matched to its row.
	 */
	private SingleChat chat(String from, String to, String packetId) {
		SingleChat c = new SingleChat();
		c.from_id = from;
		c.to_id = to;
		c.userId = uid;
		c.packetId = packetId;
		c.thread_id = "t" + uid;
		c.message = "text " + packetId;
		c.is_offline = 1;
		return c;
	}

	private Message reply(String body, String thread) throws Exception {
		// Addressed to the app's account at the configured domain; the test looks rows up by each
		// built stanza's id.
		return peer.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("nn_" + uid + "@" + General.XMPP_DOMAIN))
				.ofType(Message.Type.chat).setBody(body).setThread(thread).build();
	}

	/**
	 * Connects without TLS, so account creation must be allowed over an insecure connection before
	 * registering and logging in with password "pw".
	 */
	private static XMPPTCPConnection peer(String user) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(General.XMPP_DOMAIN).setHost(General.XMPP_HOST).setPort(General.XMPP_PORT)
				.setSecurityMode(SecurityMode.disabled).build());
		c.connect();
		AccountManager am = AccountManager.getInstance(c);
		am.sensitiveOperationOverInsecureConnection(true);
		am.createAccount(Localpart.from(user), "pw");
		c.login(user, "pw");
		return c;
	}

	/**
	 * Polls up to 150 times, 100 ms apart (about 15 s), idling the main looper each round so
	 * posted work runs, then asserts the condition once more so a timeout fails.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}
}
