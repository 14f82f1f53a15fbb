/*
 * Shows and sends the messages of one thread. open() settles the peer and the thread id from the
 * intent, then loadMessages rebuilds the shared messages list from ChatHandler and refreshes the
 * adapter. sendMessage stores the new message as a pending row and reloads. SendMessages then
 * pushes pending rows through XMPPUtils in the background and reloads again. While the screen is
 * resumed, a receiver reloads on incoming-message, sent and block broadcasts, and General.ThrId
 * holds this thread until onPause.
 */
package com.TelriLia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;
import com.TelriLia.utils.XMPPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The conversation with one contact. The peer comes from "object" (a UserList), from "from_id" and
 * "thrId" (a chat notification) or from "user_id" and "phoneNo" (a type 99 notification).
 */
public class ChatActivity extends BaseActivity {

	private UserList user;
	private String thrId, uid;
	private ChatHandler chatHandler;
	private EditText edt_message;
	/**
	 * The adapter wraps this same list, so it is refilled in place and never replaced.
	 */
	private ArrayList<SingleChat> messages = new ArrayList<SingleChat>();
	private ArrayAdapter<SingleChat> adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A sent notice marks the message sent in the store. A block notice updates the peer's
			// flag only when it names this thread. Every action, an incoming message included,
			// ends in a reload.
			if ("com.teranor.br.CHAT_SENT".equals(intent.getAction())) {
				chatHandler.UpdateChatStatus(intent.getStringExtra("thrId"), intent.getStringExtra("toId"));
			} else if ("com.teranor.TelriLia.Block".equals(intent.getAction())) {
				if (thrId.equals(intent.getStringExtra("thrId"))) {
					user.isBlockMe = intent.getStringExtra("block_me");
				}
			}
			loadMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatHandler = new ChatHandler(this);
		// An empty uid, when no user is stored, still feeds both the own-message test and the
		// derived thread id.
		uid = prefs.getString(General.pref_UserId, "");

		edt_message = (EditText) findViewById(R.id.edt_message);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		adapter = new ArrayAdapter<SingleChat>(this, R.layout.chat_message_item, R.id.txt_message, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter inflates or recycles the row and fills txt_message from
				// toString; the text is overwritten below.
				View v = super.getView(position, convertView, parent);
				SingleChat m = getItem(position);
				// Own messages sit on the right and carry their state: is_sent 1 appends "  sent",
				// 0 appends "  sending". The peer's messages show only the date.
				boolean mine = uid.equals(m.from_id);
				TextView txt_message = (TextView) v.findViewById(R.id.txt_message);
				TextView txt_date = (TextView) v.findViewById(R.id.txt_date);
				txt_message.setText(m.message);
				txt_message.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
				txt_date.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
				txt_date.setText((m.date == null ? "" : m.date) + (mine ? (m.is_sent == 1 ? "  sent" : "  sending") : ""));
				return v;
			}
		};
		ListView lv_chat = (ListView) findViewById(R.id.lv_chat);
		lv_chat.setAdapter(adapter);
		// A message holding a contact as JSON opens the contact.
		lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String message = messages.get(position).message;
				try {
					// Used only as a test: text that is not a JSON object throws, and the click is
					// ignored.
					new JSONObject(message);
				} catch (Exception e) {
					return;
				}
				Intent i = new Intent(ChatActivity.this, ChatContactInfoActivity.class);
				i.putExtra("jsonString", message);
				startActivity(i);
			}
		});
		open(getIntent());
	}

	/** A chat notification tapped while a chat is open hands its intent to this screen. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so a later getIntent returns this notification rather than the first one.
		setIntent(intent);
		open(intent);
	}

	/** Shows the conversation the intent names. */
	private void open(Intent in) {
		if (in.hasExtra("object")) {
			user = (UserList) in.getSerializableExtra("object");
		} else if (in.hasExtra("from_id")) {
			user = contactHandler.GetuserDetail(in.getStringExtra("thrId"), in.getStringExtra("from_id"));
			// A result without a uid takes the peer and thread ids from the notification's extras.
			if (user.uid == null) {
				user.uid = in.getStringExtra("from_id");
				user.threadId = in.getStringExtra("thrId");
			}
		} else {
			user = contactHandler.getUserDetailUsingNumber(in.getStringExtra("phoneNo"));
			if (user.uid == null) {
				user.uid = in.getStringExtra("user_id");
				user.phoneNo = in.getStringExtra("phoneNo");
			}
		}
		// A contact without a thread yet gets the id the sync adapter gives: own uid + its uid.
		thrId = user.threadId;
		// Example: own uid "12" and peer uid "34" give thread "1234". XMPPUtils.receive files
		// incoming messages under the same id.
		if (thrId == null || thrId.equals("") || thrId.equals("0")) {
			thrId = uid + user.uid;
		}

		((TextView) findViewById(R.id.txt_title)).setText(user.firstName != null ? user.firstName : user.phoneNo);
		if (in.getStringExtra("txt") != null) {
			edt_message.setText(in.getStringExtra("txt"));
		}
		loadMessages();
	}

	/**
	 * Shows the thread's read messages, then the unread ones, which this marks read.
	 */
	private void loadMessages() {
		// Emptied first so that repeated reloads do not duplicate rows.
		messages.clear();
		ArrayList<SingleChat> page;
		// Pages of 20 come newest first; each older one goes before those already shown.
		for (int start = 0; !(page = chatHandler.getAllChatingMessage(thrId, user.uid, start)).isEmpty(); start += 20) {
			// Example: 45 read messages load as pages at start 0, 20 and 40, with each page
			// inserted at the front. The page at 60 is empty and stops the loop.
			messages.addAll(0, page);
		}
		// Unread messages go after the read ones, at the bottom of the list.
		messages.addAll(chatHandler.getAllUnreadChatingMessage(thrId, user.uid));
		// Rows without text (a push's unread marker) are read above but not shown.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).message == null) {
				messages.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void sendMessage() {
		String text = edt_message.getText().toString().trim();
		// The text is trimmed, so input made only of whitespace is rejected too.
		if (text.length() == 0) {
			Toast.makeText(this, "Please enter a message", Toast.LENGTH_SHORT).show();
			return;
		}
		SingleChat chat = new SingleChat();
		// The random id becomes the XMPP stanza id, and XMPPUtils.receive skips a stanza whose id
		// is already stored.
		chat.packetId = UUID.randomUUID().toString();
		chat.userId = uid;
		chat.from_id = uid;
		chat.to_id = user.uid;
		chat.thread_id = thrId;
		chat.message = text;
		chat.msg_type = "text";
		chat.date = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
		// is_sent 0 and is_offline 1 mark the row pending; sendOfflineMessges switches both after
		// it sends the message.
		chat.is_sent = 0;
		chat.is_offline = 1;
		chat.is_read = 1;
		chat.is_delete = 0;
		chatHandler.addGroupChat(chat);
		// The first message to someone not in the local chat list adds them, so the chat appears
		// on the home screen.
		if (contactHandler.is_user_inlist(thrId, user.uid) == 0) {
			contactHandler.add_User_to_list(user.firstName, user.phoneNo, user.uid, thrId, user.isBlock, user.isBlockMe);
		}
		edt_message.setText("");
		loadMessages();
		// The message is stored before sending, so it shows as "sending" even offline. When XMPP
		// is not authenticated, the send returns at once and the row stays pending.
		new SendMessages().execute();
	}

	/**
	 * Sends the stored unsent messages over XMPP, then shows their new state.
	 */
	private class SendMessages extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			XMPPUtils.INSTANCE.sendOfflineMessges(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadMessages();
		}
	}

	@Override
	protected void onResume() {
		// Holds this thread only while the screen is in the foreground; onPause resets it to "".
		General.ThrId = thrId;
		IntentFilter filter = new IntentFilter("com.teranor.br.TASK_MESSAGE_RECEIVE");
		filter.addAction("com.teranor.br.CHAT_SENT");
		filter.addAction("com.teranor.TelriLia.Block");
		// Registered here and unregistered in onPause, so each registration has exactly one
		// matching removal.
		registerReceiver(receiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		General.ThrId = "";
		unregisterReceiver(receiver);
		super.onPause();
	}
}
