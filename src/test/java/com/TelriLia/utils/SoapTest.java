/*
 * Runs the Soap API calls under Robolectric against the in-memory ApiServer from Env.server(),
 * checking each parsed ParsedResponse and the side effects the server records (codes, files,
 * pushes, reports, invitations, settings). Each test registers its own users through register with
 * phone numbers built from the nanosecond clock, so results from one test don't feed into another.
 * The last test points Soap.BASE_URL at a port where nothing listens and restores it to
 * server.url() in a finally block, because the other tests depend on it.
 */
package com.TelriLia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.TelriLia.Env;
import com.TelriLia.models.BlockList;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserDetail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SoapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final ApiServer server = Env.server();

	/**
	 * Builds "9" followed by the nanosecond clock modulo 10^9: a nanoTime of 5123456789012 gives
	 * "9456789012". Calls made at different nanoseconds give different numbers.
	 */
	private static String phone() {
		return "9" + System.nanoTime() % 1000000000L;
	}

	/**
	 * Country id 98 and a device id of "device-" plus the phone, which the push test later
	 * matches. Asserts success and returns the parsed UserDetail, whose uid and security_token
	 * later calls need.
	 */
	private UserDetail register(String phone, String name) throws Exception {
		ParsedResponse p = Soap.apiRegister(phone, "98", "device-" + phone, name);
		assertFalse(p.error);
		return (UserDetail) p.o;
	}

	/**
	 * Writes text as UTF-8 into a new file in the temporary folder, which is removed after each
	 * test. newFile throws if the name already exists, so each test uses each name once.
	 */
	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void registerThenVerifyWithTheCodeSentBySms() throws Exception {
		String phone = phone();
		UserDetail ud = register(phone, "Ann");
		// ApiServer stores the last code sent per phone number in codes; the test reads it there
		// in place of an SMS.
		String code = server.codes.get(phone);
		assertEquals(4, code.length());
		// Gives a code that always differs from the real one: add one modulo 10000 and pad to four
		// digits, so 0042 becomes 0043 and 9999 becomes 0000.
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		assertTrue(Soap.apiVerification(ud.uid, ud.security_token, wrong).error);
		ParsedResponse p = Soap.apiVerification(ud.uid, ud.security_token, code);
		assertFalse(p.error);
		UserDetail verified = (UserDetail) p.o;
		assertEquals(ud.uid, verified.uid);
		assertEquals(phone, verified.phoneNo);
		assertEquals("Ann", verified.firstName);
		assertEquals(ud.security_token, verified.security_token);
		// Status becomes "1" only after a correct code. Fields the server's answer doesn't carry
		// (userName, email, password) are expected to stay null.
		assertEquals("1", verified.status);
		assertNull(verified.userName);
		assertNull(verified.email);
		assertNull(verified.password);
	}

	@Test
	public void syncContactTellsMembersFromOthers() throws Exception {
		UserDetail me = register(phone(), "Ann");
		String memberPhone = phone(), otherPhone = phone();
		UserDetail member = register(memberPhone, "Bob");
		// One registered number, then one unregistered number. The asserts read the result by
		// index, so they expect the book's order to be kept.
		Vector<PhoneBookUserEntity> book = new Vector<PhoneBookUserEntity>();
		for (String no : new String[] { memberPhone, otherPhone }) {
			PhoneBookUserEntity ph = new PhoneBookUserEntity();
			ph.setPhoneNumber(no);
			book.add(ph);
		}
		ParsedResponse p = Soap.apiSyncContact(me.uid, "0", book);
		assertFalse(p.error);
		@SuppressWarnings("unchecked")
		Vector<PhoneBookUserEntity> synced = (Vector<PhoneBookUserEntity>) p.o;
		assertEquals(2, synced.size());
		assertEquals(memberPhone, synced.get(0).getPhoneNumber());
		// A member gets "1" with its uid and display name; the unregistered number gets "0".
		assertEquals("1", synced.get(0).getIsMember());
		assertEquals(member.uid, synced.get(0).getId());
		assertEquals("Bob", synced.get(0).getPhoneBookName());
		assertEquals(otherPhone, synced.get(1).getPhoneNumber());
		assertEquals("0", synced.get(1).getIsMember());
	}

	@Test
	public void nicknameUpdateIsReadBack() throws Exception {
		UserDetail me = register(phone(), "Ann");
		ParsedResponse p = Soap.apiNicknameUpdate(me.uid, "Annie");
		assertFalse(p.error);
		assertEquals("Update Successfully", p.o);
		assertEquals("Annie", Soap.apiGetNickName(me.uid).o);
	}

	@Test
	public void messagesPostedInAThreadAreReadFromTheOtherSide() throws Exception {
		UserDetail a = register(phone(), "Ann"), b = register(phone(), "Bob");
		// An empty thread id makes the server open a new thread. The answer is an array of the
		// message id followed by the thread id.
		ParsedResponse first = Soap.apiPostGroupChat(a.uid, a.security_token, "hello", "0", "", "2024-01-01 10:00", b.uid, "");
		assertFalse(first.error);
		String[] ids = { (String) ((Object[]) first.o)[0], (String) ((Object[]) first.o)[1] };
		// The trailing CRLF in the content checks that only the delimiter's CRLF is stripped from
		// an uploaded part, not the file's own.
		File photo = file("photo.jpg", "jpeg bytes\r\n");
		// Reusing ids[1] keeps the photo in the same thread; message type "1" with a path sends
		// the file along.
		ParsedResponse second = Soap.apiPostGroupChat(a.uid, a.security_token, "a photo", "1", photo.getPath(), "2024-01-01 10:01", b.uid, ids[1]);
		assertFalse(second.error);
		assertEquals(ids[1], ((Object[]) second.o)[1]);

		@SuppressWarnings("unchecked")
		ArrayList<SingleChat> chats = (ArrayList<SingleChat>) Soap.apiGetGroupChat(b.uid, b.security_token, a.uid, "0", ids[1]).o;
		assertEquals(2, chats.size());
		assertEquals("hello", chats.get(0).message);
		assertEquals(a.uid, chats.get(0).from_id);
		assertEquals(b.uid, chats.get(0).to_id);
		assertEquals("Ann", chats.get(0).user_name);
		assertEquals("2024-01-01 10:00", chats.get(0).date);
		String media = chats.get(1).media_file;
		assertTrue(media.startsWith(General.ImageUrl) && media.endsWith("photo.jpg"));
		// The media URL is General.ImageUrl plus the stored name, and the server keys files by
		// that name, so the bytes received must match the bytes written.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.files.get(media.substring(General.ImageUrl.length())));
		@SuppressWarnings("unchecked")
		ArrayList<SingleChat> newer = (ArrayList<SingleChat>) Soap.apiGetGroupChat(b.uid, b.security_token, a.uid, ids[0], ids[1]).o;
		assertEquals(1, newer.size());
		assertEquals("a photo", newer.get(0).message);
		// The same read with a wrong security token must fail.
		assertTrue(Soap.apiGetGroupChat(b.uid, "not the token", a.uid, "0", ids[1]).error);
	}

	@Test
	public void chatNotificationAsksForAPushToTheOtherDevice() throws Exception {
		String bPhone = phone();
		UserDetail a = register(phone(), "Ann"), b = register(bPhone, "Bob");
		String answer = Soap.apiChatNotification(a.security_token, a.uid, b.uid, "5", "hi", "0", "packet-1", a.uid);
		assertTrue(new JSONObject(answer).has("success"));
		// Takes the latest push. Its deviceId must be b's registered device, which shows the push
		// was addressed to the recipient and not to the sender.
		Map<String, String> push = server.pushes.get(server.pushes.size() - 1);
		assertEquals("device-" + bPhone, push.get("deviceId"));
		assertEquals("hi", push.get("message"));
		assertEquals("packet-1", push.get("packetid"));
	}

	@Test
	public void uploadedFileIsKeptThenRemoved() throws Exception {
		UserDetail me = register(phone(), "Ann");
		File f = file("voice.3gp", "sound");
		// The upload answer is raw JSON; success.media_file is the name the server stored the file
		// under.
		String name = new JSONObject(Soap.apiUploadMedia(f.getPath(), "audio", me.uid, me.security_token))
				.getJSONObject("success").getString("media_file");
		assertEquals("sound", new String(server.files.get(name), "UTF-8"));
		// The delete takes the full URL; the server keeps only what follows the last '/'.
		assertTrue(new JSONObject(Soap.apiDeleteDownloadedImage(General.ImageUrl + name)).has("success"));
		assertFalse(server.files.containsKey(name));
		// Deleting the same file again finds nothing, so the answer carries no success key.
		assertFalse(new JSONObject(Soap.apiDeleteDownloadedImage(General.ImageUrl + name)).has("success"));
	}

	@Test
	public void blockIsListedOnBothSidesUntilUnblocked() throws Exception {
		UserDetail a = register(phone(), "Ann"), b = register(phone(), "Bob");
		// "1" blocks; "7" is the thread id kept with the block.
		assertTrue(new JSONObject(Soap.apiBlockUnblockUser(a.uid, b.uid, "1", "7")).has("success"));
		// The block must appear once in the lists of both the blocker and the blocked user, always
		// as a to b.
		for (UserDetail side : new UserDetail[] { a, b }) {
			@SuppressWarnings("unchecked")
			ArrayList<BlockList> list = (ArrayList<BlockList>) Soap.apiGetBlockList(side.uid).o;
			assertEquals(1, list.size());
			assertEquals(a.uid, list.get(0).fromId);
			assertEquals(b.uid, list.get(0).toId);
			assertEquals("7", list.get(0).threadId);
		}
		// "0" unblocks, which removes the pair's entry; only b's side is checked afterwards.
		Soap.apiBlockUnblockUser(a.uid, b.uid, "0", "7");
		assertEquals(0, ((ArrayList<?>) Soap.apiGetBlockList(b.uid).o).size());
	}

	@Test
	public void reportReachesTheAdminWithItsImage() throws Exception {
		UserDetail me = register(phone(), "Ann");
		ParsedResponse p = Soap.apiReport(me.uid, "Annie", "abuse", "7", file("shot.png", "png").getPath());
		assertFalse(p.error);
		Map<String, String> report = server.reports.get(server.reports.size() - 1);
		assertEquals("abuse", report.get("user_msg"));
		assertEquals("7", report.get("thread_id"));
		// user_img holds the stored file name, which leads to the uploaded bytes.
		assertEquals("png", new String(server.files.get(report.get("user_img")), "UTF-8"));
	}

	@Test
	public void settingsAreTheServers() throws Exception {
		assertEquals(server.settings.get("hours"), new JSONObject(Soap.apiGetTimer()).getJSONObject("success").getString("hours"));
	}

	@Test
	public void invitationsGoToEachNumber() throws Exception {
		UserDetail me = register(phone(), "Ann");
		String x = phone(), y = phone();
		assertFalse(Soap.apiSendMessageOtherUsers(me.uid, x + "," + y).error);
		// Reads the last two invitations, one per comma-separated number and in the order given.
		// This assumes nothing else was added in between.
		int n = server.invitations.size();
		assertEquals(x, server.invitations.get(n - 2).get("phoneNo"));
		assertEquals(y, server.invitations.get(n - 1).get("phoneNo"));
		assertEquals(me.uid, server.invitations.get(n - 1).get("userid"));
	}

	@Test
	public void errorAnswersAndNoAnswerGiveError() throws Exception {
		// An empty phone number, and then unknown user ids, must each come back as an error answer
		// rather than an exception.
		assertTrue(Soap.apiRegister("", "98", "d", "Ann").error);
		assertTrue(Soap.apiNicknameUpdate("no-such-user", "x").error);
		assertTrue(Soap.apiSendMessageOtherUsers("no-such-user", "1").error);
		// Port 0 picks a free port. Closing the socket right away leaves a port where nothing
		// listens, so a failed connection must also give error.
		ServerSocket closed = new ServerSocket(0);
		Soap.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
		closed.close();
		try {
			assertTrue(Soap.apiRegister(phone(), "98", "d", "Ann").error);
			assertTrue(Soap.apiSyncContact("1", "0", new Vector<PhoneBookUserEntity>()).error);
			assertTrue(Soap.apiGetNickName("1").error);
		} finally {
			Soap.BASE_URL = server.url();
		}
	}
}
