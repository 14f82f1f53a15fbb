package com.TelriLia.utils;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.SingleChat;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.sasl.SASLError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The one XMPP session of the app: the login "nn_" + user id on General.XMPP_HOST, created in-band
 * on first login. Incoming chat messages are stored and announced like a push for an open chat.
 */
public enum XMPPUtils {
	INSTANCE;

	public Context mContext;
	public XMPPTCPConnection connection;
	private String name, email, username, password;

	public void setLoginDetails(String name, String email, String username, String password) {
		this.name = name;
		this.email = email;
		this.username = username;
		this.password = password;
	}

	/**
	 * Connects and logs in; a login refused as not-authorized means the account does not exist
	 * yet, so it is registered with the name and e-mail on a fresh connection. On any other error
	 * it is printed and the connection dropped, so callers see it as not connected.
	 */
	public synchronized void Connect() {
		if (isXMPPAuthenticated()) {
			return;
		}
		try {
			try {
				login(false);
			} catch (SASLErrorException e) {
				if (e.getSASLFailure().getSASLError() != SASLError.not_authorized) {
					throw e;
				}
				login(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void login(boolean register) throws Exception {
		if (connection != null) {
			connection.disconnect();
		}
		connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(General.XMPP_DOMAIN).setHost(General.XMPP_HOST)
				.setPort(General.XMPP_PORT).setSecurityMode(SecurityMode.disabled).build());
		connection.addSyncStanzaListener(this::receive, MessageTypeFilter.CHAT);
		connection.connect();
		if (register) {
			AccountManager am = AccountManager.getInstance(connection);
			am.sensitiveOperationOverInsecureConnection(true);
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("name", name);
			attributes.put("email", email);
			am.createAccount(Localpart.from(username), password, attributes);
		}
		connection.login(username, password);
	}

	public boolean isXMPPConnected() {
		return connection != null && connection.isConnected();
	}

	public boolean isXMPPAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	public void setPresence(Presence presence) {
		try {
			if (isXMPPAuthenticated()) {
				connection.sendStanza(presence);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends this user's stored messages that are offline or not sent yet, and marks each sent.
	 */
	public synchronized void sendOfflineMessges(Context context) {
		if (!isXMPPAuthenticated()) {
			return;
		}
		String uid = PreferenceManager.getDefaultSharedPreferences(context).getString(General.pref_UserId, "");
		ChatHandler ch = new ChatHandler(context);
		for (SingleChat c : ch.getAllOfflineMessage(uid)) {
			if (!uid.equals(c.from_id)) {
				continue;
			}
			try {
				connection.sendStanza(StanzaBuilder.buildMessage(c.packetId)
						.to(JidCreate.entityBareFrom("nn_" + c.to_id + "@" + General.XMPP_DOMAIN))
						.ofType(Message.Type.chat).setBody(c.message).setThread(c.thread_id).build());
				c.is_sent = 1;
				c.is_offline = 0;
				ch.updateChatMessage(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores an incoming chat message once per packet id, unread, under this user's own thread
	 * (own uid + sender uid), lists a new sender on the home screen and tells the open screens.
	 */
	private void receive(Stanza stanza) {
		Message m = (Message) stanza;
		Context context = mContext;
		if (m.getBody() == null || m.getFrom() == null || context == null) {
			return;
		}
		ChatHandler ch = new ChatHandler(context);
		if (ch.ChatExists(m.getStanzaId()) > 0) {
			return;
		}
		SingleChat c = new SingleChat();
		c.packetId = m.getStanzaId();
		c.userId = c.to_id = PreferenceManager.getDefaultSharedPreferences(context).getString(General.pref_UserId, "");
		c.from_id = String.valueOf(m.getFrom().getLocalpartOrNull()).replaceFirst("^nn_", "");
		c.thread_id = c.to_id + c.from_id;
		c.message = m.getBody();
		c.msg_type = "text";
		c.date = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
		c.is_sent = 1;
		ch.addGroupChat(c);
		ContactHandler contacts = new ContactHandler(context);
		if (contacts.is_user_inlist(c.thread_id, c.from_id) == 0) {
			PhoneBookUserEntity sender = new PhoneBookUserEntity();
			for (PhoneBookUserEntity ph : contacts.getAllContact()) {
				if (c.from_id.equals(ph.getId())) {
					sender = ph;
				}
			}
			contacts.add_User_to_list(sender.getPhoneBookName(), sender.getPhoneNumber(), c.from_id, c.thread_id, sender.getIsBlock(), sender.getIsBlockme());
		}
		context.sendBroadcast(new Intent("com.teranor.TelriLia.TASK_CHAT_COUNT"));
		Intent i = new Intent("com.teranor.br.TASK_MESSAGE_RECEIVE");
		i.putExtra("FromId", c.from_id);
		i.putExtra("thrId", c.thread_id);
		context.sendBroadcast(i);
	}
}
