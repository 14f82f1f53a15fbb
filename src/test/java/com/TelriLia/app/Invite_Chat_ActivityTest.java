/*
 * Checks the home chat list screen under Robolectric. A signed-in user id in preferences, one
 * listed contact and stored incoming messages make the screen show one row with the contact's name
 * and an unread count, and a count broadcast refreshes that row. Starting the screen also starts
 * ContactService and leaves exactly one account of the sync account type. Clicking the row opens
 * ChatActivity for that peer, and the three buttons open the invite, new-chat and nickname
 * screens.
 */
package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.accountoauth.NoNameSyncUtils;
import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Invite_Chat_ActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ids come from System.nanoTime(), so each instance gets distinct ids: peer is me with "1"
	 * appended, and the thread is me prefixed with "t".
	 */
	private final String me = "" + System.nanoTime(), peer = me + "1", thread = "t" + me;

	/**
	 * Stores one message from peer to me in the shared thread; the test counts each call as one
	 * more unread message.
	 */
	private void unread() {
		SingleChat c = new SingleChat();
		c.thread_id = thread;
		c.from_id = peer;
		c.to_id = me;
		c.message = "hi";
		new ChatHandler(app).addGroupChat(c);
	}

	/**
	 * Builds the first row afresh from the adapter and reads its count label, so the value
	 * reflects the adapter's current data rather than a view already on screen.
	 */
	private String count(ListView lv) {
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_chat_count)).getText().toString();
	}

	@Test
	public void homeListsChatsWithUnreadCountsAndOpensThem() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(General.pref_UserId, me).commit();
		new ContactHandler(app).add_User_to_list("Peer", "555", peer, thread, "0", "0");
		unread();
		Invite_Chat_Activity a = Robolectric.buildActivity(Invite_Chat_Activity.class).setup().get();
		assertEquals(ContactService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, AccountManager.get(app).getAccountsByType(NoNameSyncUtils.ACCOUNT_TYPE).length);

		ListView lv = a.findViewById(R.id.lv_chat);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Peer", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_chat_name)).getText().toString());
		assertEquals("1", count(lv));
		unread();
		// The count changes only after the broadcast receiver runs on the main looper, so the
		// looper is idled before the row is read again.
		app.sendBroadcast(new Intent("com.teranor.TelriLia.TASK_CHAT_COUNT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", count(lv));

		shadowOf(lv).performItemClick(0);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer, ((UserList) chat.getSerializableExtra("object")).uid);
		a.findViewById(R.id.btn_invite).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().hasExtra("invite"));
		a.findViewById(R.id.btn_new_chat).performClick();
		assertEquals(AssignPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_nickname).performClick();
		assertEquals(NicknameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
