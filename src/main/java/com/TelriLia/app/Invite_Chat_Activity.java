/*
 * The home screen lists chat partners from contactHandler, each with a count of unread messages.
 * loadChatList rebuilds the list and sets a fresh adapter on every resume and on every
 * TASK_CHAT_COUNT broadcast. The receiver for that broadcast lives from onCreate to onDestroy. A
 * tap passes the chosen UserList to ChatActivity. onCreate also starts ContactService and sets up
 * and refreshes the sync account.
 */
package com.TelriLia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.accountoauth.NoNameSyncUtils;
import com.TelriLia.db.ChatHandler;
import com.TelriLia.models.UserList;

import java.util.ArrayList;

/**
 * The home screen: the chats in the local list, each with its unread count, and the ways to start
 * a new chat, invite someone or change the nickname.
 */
public class Invite_Chat_Activity extends BaseActivity {
	private ListView lv_chat;
	/**
	 * Replaced on each reload; the click handler reads this field, so positions match the adapter
	 * set last.
	 */
	private ArrayList<UserList> chatList = new ArrayList<UserList>();
	private ChatHandler chatHandler;

	// GCMIntentService sends this when a message arrives.
	private BroadcastReceiver chatCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadChatList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_chat);
		chatHandler = new ChatHandler(this);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		((TextView) findViewById(R.id.txt_title_chat)).setTypeface(Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF"));
		lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(Invite_Chat_Activity.this, ChatActivity.class);
				i.putExtra("object", chatList.get(position));
				startActivity(i);
			}
		});
		// Paired with the unregister in onDestroy, so counts keep updating while another screen is
		// on top.
		registerReceiver(chatCountReceiver, new IntentFilter("com.teranor.TelriLia.TASK_CHAT_COUNT"));
		// The contacts watcher and the sync account run from the first time home is shown.
		startService(new Intent(this, ContactService.class));
		NoNameSyncUtils.CreateSyncAccount(this);
		NoNameSyncUtils.TriggerRefresh();
	}

	@Override
	protected void onResume() {
		loadChatList();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(chatCountReceiver);
		super.onDestroy();
	}

	private void loadChatList() {
		// A new list and a new adapter each time; the old adapter is dropped rather than notified.
		chatList = contactHandler.Get_user_chat_list();
		lv_chat.setAdapter(new ArrayAdapter<UserList>(this, R.layout.invite_chat_list_item, chatList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.invite_chat_list_item, parent, false);
				}
				UserList ul = getItem(position);
				// One database query for each row drawn, repeated whenever a row is redrawn.
				int count = chatHandler.getAllUnreadChatingCount(ul.threadId, ul.uid);
				((TextView) convertView.findViewById(R.id.txt_chat_name)).setText(ul.firstName);
				TextView txtCount = (TextView) convertView.findViewById(R.id.txt_chat_count);
				txtCount.setText("" + count);
				// A count of zero hides the badge.
				txtCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		});
	}

	public void NewChat(View v) {
		startActivity(new Intent(this, AssignPeopleActivity.class));
	}

	public void Invite(View v) {
		Intent i = new Intent(this, AssignPeopleActivity.class);
		// Opens the same chooser as NewChat; only this boolean extra tells the two apart.
		i.putExtra("invite", true);
		startActivity(i);
	}

	public void Nickname(View v) {
		startActivity(new Intent(this, NicknameActivity.class));
	}
}
