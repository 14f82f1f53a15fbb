/*
 * Runs the chat screen against the XMPP server at General.XMPP_HOST, with a second connection
 * logged in as the peer. The peer account is created and logged in, and its chat messages are
 * collected in a queue. The app's XMPPUtils singleton gets fresh login details and connects.
 * Stored messages and a contact card are written through ChatHandler before the activity opens
 * with a prefilled text. The test checks the loaded list, the card tap, a block flag pushed before
 * the first send, sending, the empty-input toast and receiving a message under the peer's thread
 * id.
 */
package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;
import com.TelriLia.utils.XMPPUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Set once the activity is open; last and waitFor read it.
	 */
	private ListView list;

	private SingleChat last() throws Exception {
		// Last adapter row; the list must not be empty.
		return (SingleChat) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	/** Lets the screen run until the last row has this text and state, for up to 10 s. */
	private void waitFor(String message, int sent) throws Exception {
		// Idles the main looper each round so that work posted from the XMPP connection reaches
		// the list; the limit is 200 rounds of 50 ms.
		for (int i = 0; i < 200 && !(message.equals(last().message) && last().is_sent == sent); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(message, last().message);
		assertEquals(sent, last().is_sent);
	}

	@Test
	public void chatsWithAPeerOverXmpp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Peer id p = u + "2" and thread id t = u + p, for example u "100" gives p "1002" and t
		// "1001002".
		String u = "" + System.nanoTime(), p = u + "2", t = u + p;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(General.pref_UserId, u)
				.putString(General.PREFS_MD5Password, "pw").commit();
		XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(General.XMPP_DOMAIN).setHost(General.XMPP_HOST).setPort(General.XMPP_PORT)
				.setSecurityMode(SecurityMode.disabled).build());
		peer.connect();
		// Security is disabled, so account creation must be allowed over the plain connection.
		AccountManager.getInstance(peer).sensitiveOperationOverInsecureConnection(true);
		AccountManager.getInstance(peer).createAccount(Localpart.from("nn_" + p), "pw");
		peer.login("nn_" + p, "pw");
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		peer.addSyncStanzaListener(s -> got.add((Message) s), MessageTypeFilter.CHAT);
		// The singleton connection may remain from an earlier test, so it is closed before logging
		// in again.
		if (XMPPUtils.INSTANCE.connection != null) {
			XMPPUtils.INSTANCE.connection.disconnect();
		}
		XMPPUtils.INSTANCE.setLoginDetails("Me", "me@example.com", "nn_" + u, "pw");
		XMPPUtils.INSTANCE.Connect();

		// 24 stored messages and a contact message, more than one page of 20; the chat opens from
		// the contact with a text to send.
		ChatHandler chats = new ChatHandler(app);
		// The assertions below expect all 25 rows, starting with "m0", although this is more than
		// one page of 20.
		for (int i = 0; i < 24; i++) {
			SingleChat old = new SingleChat();
			old.thread_id = t;
			old.from_id = p;
			old.to_id = u;
			old.message = "m" + i;
			old.is_read = 1;
			chats.addGroupChat(old);
		}
		SingleChat card = new SingleChat();
		card.thread_id = t;
		card.from_id = p;
		card.to_id = u;
		card.message = "{\"name\":\"Ann\",\"phones\":[\"123\"]}";
		card.is_read = 1;
		chats.addGroupChat(card);
		UserList ul = new UserList();
		ul.uid = p;
		ul.firstName = "Peer";
		ul.phoneNo = "555";
		// threadId is left empty, yet the sent message must carry thread t, own uid then peer uid.
		ul.threadId = "";
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("object", ul).putExtra("txt", "hi there")).setup().get();
		list = (ListView) a.findViewById(R.id.lv_chat);
		EditText edit = (EditText) a.findViewById(R.id.edt_message);
		assertEquals("Peer", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("m0", ((SingleChat) list.getAdapter().getItem(0)).message);
		// Position 24 is the last row, the contact card, whose JSON is passed on unchanged.
		list.performItemClick(null, 24, 0);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatContactInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(card.message, info.getStringExtra("jsonString"));

		// The block flag pushed meanwhile goes into the chat list entry the first message adds.
		app.sendBroadcast(new Intent("com.teranor.TelriLia.Block").putExtra("thrId", t).putExtra("block_me", "1"));
		// Idling runs the block receiver before the first send creates the chat list entry.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_send).performClick();
		// Waits up to 10 s; poll returns null if nothing arrived.
		Message m = got.poll(10, TimeUnit.SECONDS);
		assertEquals("hi there", m.getBody());
		assertEquals(t, m.getThread());
		waitFor("hi there", 1);
		assertEquals("", edit.getText().toString());
		// The first message added the peer to the chat list for thread t.
		assertEquals(1, new ContactHandler(app).is_user_inlist(t, p));
		assertEquals("1", new ContactHandler(app).Get_user_chat_list().get(0).isBlockMe);

		// Whitespace-only text is rejected, so the row count stays 26 (25 stored plus the one
		// sent).
		edit.setText("  ");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
		assertEquals(26, list.getAdapter().getCount());

		// A message from the peer, in the thread as the peer's app names it (p + u), shows while
		// the chat is open, and is read.
		peer.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom("nn_" + u + "@" + General.XMPP_DOMAIN))
				.ofType(Message.Type.chat).setBody("hello back").setThread(p + u).build());
		// The peer's reply uses thread p + u, the reverse order, and is still expected in this
		// open chat.
		waitFor("hello back", 1);
		// With the chat open, the received message is already marked read.
		assertTrue(chats.getAllUnreadChatingMessage(t, p).isEmpty());
		peer.disconnect();
		XMPPUtils.INSTANCE.connection.disconnect();
	}
}
