/*
 * Exercises ChatHandler and ContactHandler on the app's database under Robolectric; each test
 * inserts rows through the handlers and reads them back. msg() and ph() build message and
 * phone-book rows with fixed defaults. The assertions pin down the query rules: which rows count
 * as unread, offline or pending, how threads and pages are selected, and what the deletes and the
 * upgrade remove. They also show how the chat list, block flags and hour counters are keyed by
 * thread and user.
 */
package com.TelriLia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.TelriLia.app.NoNameApplication;
import com.TelriLia.models.Block;
import com.TelriLia.models.ChatCount;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ChatHandler chats = new ChatHandler(ctx);
	private final ContactHandler contacts = new ContactHandler(ctx);

	/**
	 * Saves a message row with the given flags and userId "1". Only packet ids starting with "f"
	 * get a local path, "/sdcard/" plus the id. Returns the id from addGroupChat, which DeleteByID
	 * uses later.
	 */
	private long msg(String packet, String from, String to, String thr, int read, int sent, int offline) {
		SingleChat c = new SingleChat();
		c.packetId = packet; c.from_id = from; c.to_id = to; c.userId = "1"; c.thread_id = thr;
		c.message = "m" + packet; c.is_read = read; c.is_sent = sent; c.is_offline = offline;
		c.localpath = packet.startsWith("f") ? "/sdcard/" + packet : "";
		return chats.addGroupChat(c);
	}

	/**
	 * Every phone-book row starts with thread "0", isBlock "1" and isBlockme "0", so the tests can
	 * check those fields survive a round trip.
	 */
	private PhoneBookUserEntity ph(String id, String name, String no, String member) {
		PhoneBookUserEntity p = new PhoneBookUserEntity();
		p.setId(id); p.setPhoneBookName(name); p.setPhoneNumber(no); p.setIsMember(member);
		p.setThreadId("0"); p.setIsBlock("1"); p.setIsBlockme("0");
		return p;
	}

	@Test
	public void readingAThreadMarksItReadAndPagesOldestFirst() {
		msg("p1", "1", "2", "12", 1, 1, 0);
		msg("p2", "2", "1", "12", 0, 1, 0);
		msg("p3", "2", "1", "12", 0, 1, 0);
		msg("p4", "2", "1", "99", 0, 1, 0);
		// Unread counts are per thread and sender: thread 12 from user 2 has p2 and p3, and the
		// total of 3 also takes p4 from thread 99; p1 is already read.
		assertEquals(2, (int) chats.getAllUnreadChatingCount("12", "2"));
		assertEquals(3, chats.getAllUnreadMessageCount());
		ArrayList<SingleChat> unread = chats.getAllUnreadChatingMessage("12", "2");
		assertEquals("p2", unread.get(0).packetId);
		assertEquals("p3", unread.get(1).packetId);
		// Fetching the unread messages marks them read, so the second call finds none.
		assertEquals(0, chats.getAllUnreadChatingMessage("12", "2").size());
		// Offsets page through the thread oldest first: offset 0 gives all three rows starting
		// with p1, and offset 2 gives one. getLastChatid returns the newest packet id, or "0" when
		// the pair has none.
		ArrayList<SingleChat> page = chats.getAllChatingMessage("12", "2", 0);
		assertEquals(3, page.size());
		assertEquals("mp1", page.get(0).message);
		assertEquals(1, chats.getAllChatingMessage("12", "2", 2).size());
		assertEquals("p3", chats.getLastChatid("12", "2"));
		assertEquals("0", chats.getLastChatid("12", "7"));
	}

	@Test
	public void offlineMessagesAreFoundUntilMarkedSent() {
		msg("p1", "1", "2", "12", 1, 0, 1);
		msg("p2", "1", "3", "13", 1, 1, 0);
		// p1 is offline and unsent, p2 is neither; GelAllPendigChat is queried with the recipient
		// "2" and getAllOfflineMessage with "1".
		assertEquals(1, chats.getAllOfflineMessage("1").size());
		assertEquals(1, chats.GelAllPendigChat("2").size());
		SingleChat c = chats.getAllOfflineMessage("1").get(0);
		// Clearing is_offline through updateChatMessage still leaves the row in the offline list;
		// it drops out only after UpdateChatStatus marks thread 12 for user 2 as sent.
		c.is_offline = 0;
		assertEquals(1, chats.updateChatMessage(c));
		assertEquals(1, chats.getAllOfflineMessage("1").size());
		chats.UpdateChatStatus("12", "2");
		assertEquals(0, chats.getAllOfflineMessage("1").size());
		assertEquals(0, chats.GelAllPendigChat("2").size());
		c = chats.getChatbyPacketID("p1");
		assertEquals(1, c.is_sent);
		c.message = "edited";
		assertEquals(1, chats.updateChatMessageUsingPacketId(c));
		assertEquals("edited", chats.getChatbyPacketID("p1").message);
		// A missing packet id yields a SingleChat with a null packetId, and ChatExists answers 1
		// or 0.
		assertNull(chats.getChatbyPacketID("none").packetId);
		assertEquals(1, chats.ChatExists("p1"));
		assertEquals(0, chats.ChatExists("none"));
	}

	@Test
	public void deletesAndLocalFiles() {
		long id = msg("f1", "1", "2", "12", 1, 1, 0);
		msg("f2", "2", "1", "12", 1, 1, 0);
		msg("p3", "2", "1", "12", 1, 1, 0);
		msg("p4", "3", "1", "13", 1, 1, 0);
		msg("p5", "3", "1", "13", 1, 1, 0);
		ArrayList<String> files = chats.getAllLocalFiles("12", "2");
		assertEquals(2, files.size());
		assertEquals("/sdcard/f2", files.get(0));
		// DeleteByID takes the row id as a string, so the long from addGroupChat is turned into
		// one.
		chats.DeleteByID("" + id);
		chats.DeleteByPacketID("p4");
		assertEquals(0, chats.ChatExists("f1"));
		assertEquals(0, chats.ChatExists("p4"));
		// Removes every row of thread 12 whatever the second argument, while p5 in thread 13
		// survives.
		chats.DeleteByUSerID("12", "ignored");
		assertEquals(0, chats.ChatExists("f2") + chats.ChatExists("p3"));
		assertEquals(1, chats.ChatExists("p5"));
	}

	@Test
	public void deleteAllEmptiesTheChatsAndUpgradeRecreatesEveryTable() {
		msg("p1", "1", "2", "12", 1, 1, 0);
		contacts.addContact(ph("5", "Ann", "111", "1"));
		// DeleteAll empties the chats but leaves the contact count at 1, whereas onUpgrade from 5
		// to 6 recreates every table and so empties the contacts too.
		new SQLiteHelper(ctx).DeleteAll();
		assertEquals(0, chats.ChatExists("p1"));
		assertEquals(1, contacts.getContactsCount());
		msg("p1", "1", "2", "12", 1, 1, 0);
		new SQLiteHelper(ctx).onUpgrade(NoNameApplication.getWritableDatabase(), 5, 6);
		assertEquals(0, chats.ChatExists("p1"));
		assertEquals(0, contacts.getContactsCount());
	}

	@Test
	public void phoneBookRowsKeepNamesAndMembership() {
		// Rows with an empty id are non-members: PhoneNumExist finds any stored number, but
		// UserExists finds only Ann's member row.
		contacts.addContact(ph("", "Bob", "222", "0"));
		contacts.addContact(ph("5", "Ann", "111", "1"));
		contacts.addContact(ph("", "Cy", "+44333", "0"));
		assertTrue(contacts.PhoneNumExist("222"));
		assertFalse(contacts.UserExists("222"));
		assertTrue(contacts.UserExists("111"));
		assertEquals(3, contacts.getContactsCount());
		assertEquals(1, contacts.getAppContactsCount());
		assertEquals("Ann", contacts.getAllContact().get(0).getPhoneBookName());
		assertEquals("Cy", contacts.getAllContactSync().get(2).getPhoneBookName());
		assertEquals("1", contacts.getAllContact().get(0).getIsBlock());
		assertEquals("0", contacts.getAllContact().get(0).getIsBlockme());
		// updateContact matches by number and sets Bob's name and id; updateContactFromServer then
		// leaves the name "Bobby" in place of the incoming one, and the uid is 9.
		contacts.updateContact(ph("9", "Bobby", "222", "1"));
		assertEquals("Bobby", contacts.getUserDetailUsingNumber("222").firstName);
		contacts.updateContactFromServer(ph("9", "ignored", "222", "1"));
		UserList bob = contacts.getUserDetailUsingNumber("222");
		assertEquals("9", bob.uid);
		assertEquals("Bobby", bob.firstName);
		// With Bob now a member there are two app contacts and Cy is the only non-member; the like
		// lookup finds Cy's "+44333" from "333".
		assertEquals(2, contacts.getappContactList().size());
		assertEquals(1, contacts.getAllNoUserContacts().size());
		assertEquals("Cy", contacts.getNonAppContacts().get(0).getPhoneBookName());
		assertEquals("Cy", contacts.getUserDetailUsingNumberLike("333").firstName);
		// Thread and both block flags are written by user id 9 and read back through the number
		// lookup.
		contacts.UpdateThreadToContact("19", "9");
		contacts.UpdateUserBlock("19", "0");
		contacts.UpdateUserBlockMe("19", "1");
		bob = contacts.getUserDetailUsingNumber("222");
		assertEquals("19", bob.threadId);
		assertEquals("0", bob.isBlock);
		assertEquals("1", bob.isBlockMe);
		// An unknown number yields a UserList whose uid is null.
		assertNull(contacts.getUserDetailUsingNumber("000").uid);
		contacts.DeleteAll();
		assertEquals(0, contacts.getContactsCount());
	}

	@Test
	public void chatListHidesRestoresAndTakesThreads() {
		// Chat-list rows: Ann with thread "0", and an unnamed user 6 with thread 16 that the list
		// returns first.
		contacts.add_User_to_list("Ann", "111", "5", "0", "0", "0");
		contacts.add_User_to_list("", "", "6", "16", "0", "0");
		assertEquals(1, contacts.is_user_inlist("0", "5"));
		assertEquals("6", contacts.Get_user_chat_list().get(0).uid);
		// Only the first thread update takes effect: once user 5's thread is 15, the call with 99
		// leaves it. getThreadId returns "0" when the name does not match.
		contacts.UpdateThreadToChatContact("15", "5");
		contacts.UpdateThreadToChatContact("99", "5");
		assertEquals("15", contacts.getThreadId("5", "Ann"));
		assertEquals("0", contacts.getThreadId("5", "Bob"));
		// delete_user_from_list hides the row rather than dropping it, since UpdateUserStatus
		// brings the list back to two.
		contacts.delete_user_from_list("5", "15");
		assertEquals(1, contacts.Get_user_chat_list().size());
		contacts.UpdateUserStatus("5", "15");
		assertEquals(2, contacts.Get_user_chat_list().size());
		contacts.UpdateUserBlockList("5", "15", "1");
		contacts.UpdateUserBlockListMe("15", "1");
		UserList ann = contacts.GetuserDetail("15", "5");
		assertEquals("Ann", ann.firstName);
		assertEquals("1", ann.isBlock);
		assertEquals("1", ann.isBlockMe);
		// The nickname shows up for user 6, while user 5 keeps the name Ann.
		contacts.UpdateUserNickName("Nick", "6");
		contacts.UpdateUserNickName("Nick", "5");
		assertEquals("Nick", contacts.GetuserDetail("16", "6").firstName);
		assertEquals("Ann", contacts.GetuserDetail("15", "5").firstName);
	}

	@Test
	public void blockFlagsPerThread() {
		// addBlockThread stores only isBlock for a new thread, leaving isBlockMe null until
		// UpdateBlockThreadMe; addBlockThreadMe does the reverse. An unknown thread yields a Block
		// with a null thrId.
		Block b = new Block();
		b.thrId = "15"; b.isBlock = "1"; b.isBlockMe = "1";
		assertFalse(contacts.BlockThreadExists("15"));
		contacts.addBlockThread(b);
		assertTrue(contacts.BlockThreadExists("15"));
		assertNull(contacts.GetBlockThread("15").isBlockMe);
		contacts.UpdateBlockThreadMe(b);
		b.isBlock = "0";
		contacts.UpdateBlockThread(b);
		Block got = contacts.GetBlockThread("15");
		assertEquals("0", got.isBlock);
		assertEquals("1", got.isBlockMe);
		b.thrId = "16";
		contacts.addBlockThreadMe(b);
		assertNull(contacts.GetBlockThread("16").isBlock);
		assertNull(contacts.GetBlockThread("17").thrId);
	}

	@Test
	public void chatHourCounters() {
		ChatCount c = new ChatCount();
		c.toId = "5"; c.FromId = "1"; c.UserId = "1"; c.threadId = "0"; c.count = "1"; c.hours = "10";
		// The counter is stored under thread "0", so lookups under 15 find nothing until
		// UpdateThreadToTimer moves user 5's row there. getThreadIdForTimer gives "0" for another
		// sender.
		contacts.addHoursTime(c);
		assertNull(contacts.getContiChatCount("15", "5"));
		contacts.UpdateThreadToTimer("15", "5");
		assertEquals("15", contacts.getThreadIdForTimer("5", "1"));
		assertEquals("0", contacts.getThreadIdForTimer("5", "2"));
		assertEquals(1, contacts.IssetHour("15", "5"));
		// Count and hours are kept as strings and updated per thread and user.
		contacts.UpdateCountStatus("15", "5", "3");
		contacts.UpdateHoursStatus("15", "5", "11");
		ChatCount got = contacts.getContiChatCount("15", "5");
		assertEquals("3", got.count);
		assertEquals("11", got.hours);
		c.threadId = "20"; c.count = "0";
		// UpdateHoursTime rewrites the row with the object's thread 20 and count "0", so thread 15
		// no longer has an hour entry.
		contacts.UpdateHoursTime(c);
		assertEquals(0, contacts.IssetHour("15", "5"));
		assertEquals("0", contacts.getContiChatCount("20", "5").count);
	}
}
