package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.Env;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.UserDetail;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;
import com.TelriLia.utils.Soap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class AssignPeopleActivityTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own numbers.
	 */
	private final long n = System.nanoTime() % 1000000000L;
	private ContentResolver resolver;

	/**
	 * Package-private and static so ContactServiceTest can register users the same way.
	 */
	static String register(String phone, String name) throws Exception {
		return ((UserDetail) Soap.apiRegister(phone, "", "device", name).o).uid;
	}

	@Before
	public void signIn() throws Exception {
		Env.server();
		Env.contacts();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(General.pref_UserId, register("1" + n, "Me")).commit();
	}

	/**
	 * The cast assumes every adapter item, letter headers included, is a PhoneBookUserEntity.
	 */
	private static PhoneBookUserEntity row(ListView lv, int position) {
		return (PhoneBookUserEntity) lv.getAdapter().getItem(position);
	}

	/** Idles the main looper until the list gets an adapter other than the given one. */
	static ListView awaitList(AssignPeopleActivity a, ListAdapter old) throws Exception {
		ListView lv = a.findViewById(R.id.lv_contact);
		// Waits for an adapter other than old because a reload replaces the adapter; passing null
		// waits for the first one. The limit is 200 rounds of 50 ms.
		for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter() == old); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lv;
	}

	@Test
	public void firstOpenImportsAndSyncsThenTabsSearchAndTaps() throws Exception {
		String memberUid = register("7" + n, "Anna");
		ContactsProvider.addContact(resolver, "Anna", "+7 " + n);
		ContactsProvider.addContact(resolver, "bob", "(8) " + n);
		// Dora has no number, and the two numbers carry "+", spaces and brackets that the list
		// must strip, for example "(8) " + n becomes "8" + n.
		ContactsProvider.addContact(resolver, "Dora");
		AssignPeopleActivity a = Robolectric.buildActivity(AssignPeopleActivity.class).setup().get();
		ListView lv = awaitList(a, null);

		// The 4 rows are header A, Anna, header B and bob; Dora, who has no number, is left out,
		// and lower-case "bob" still files under B.
		assertEquals(4, lv.getCount());
		assertTrue(row(lv, 0).isHeader());
		assertEquals("A", row(lv, 0).getPhoneBookName());
		assertFalse(lv.getAdapter().isEnabled(0));
		assertEquals("1", row(lv, 1).getIsMember());
		assertEquals("B", row(lv, 2).getPhoneBookName());
		assertEquals("8" + n, row(lv, 3).getPhoneNumber());
		assertEquals("0", row(lv, 3).getIsMember());
		// The totals count contacts, not header rows: 2 contacts, of which 1 is an app member.
		assertEquals("2", ((TextView) a.findViewById(R.id.txt_count_all)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.txt_count_app)).getText().toString());
		View member = lv.getAdapter().getView(1, null, lv);
		assertEquals("Anna", ((TextView) member.findViewById(R.id.txt_name)).getText().toString());
		assertEquals(View.VISIBLE, member.findViewById(R.id.txt_member).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.txt_member).getVisibility());

		// Tapping the member row opens ChatActivity with a UserList carrying her uid and the
		// cleaned number.
		lv.performItemClick(null, 1, 1);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		UserList ul = (UserList) chat.getSerializableExtra("object");
		assertEquals(memberUid, ul.uid);
		assertEquals("7" + n, ul.phoneNo);

		// Tapping the non-member row opens the SMS composer addressed to his number.
		lv.performItemClick(null, 3, 3);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("8" + n, sms.getStringExtra("address"));

		((EditText) a.findViewById(R.id.edt_search)).setText("OB");
		// The search runs as the text changes and matches case-insensitively ("OB" finds "bob");
		// header rows drop out of the result.
		assertEquals(1, lv.getCount());
		assertEquals("bob", row(lv, 0).getPhoneBookName());

		// The app tab shows Anna although she does not match "OB", so switching tabs does not keep
		// the search filter; the all tab then shows all 4 rows again.
		a.findViewById(R.id.btn_app).performClick();
		assertEquals(1, lv.getCount());
		assertEquals(memberUid, row(lv, 0).getId());
		a.findViewById(R.id.btn_all).performClick();
		assertEquals(4, lv.getCount());
	}

	@Test
	public void inviteModeHidesTabsAndSideIndexScrollsToLetterAfterUpdate() throws Exception {
		// Twelve contacts A to L, each number "5" + char code + n, for example 'A' gives "565" +
		// n, so all numbers differ.
		for (char c = 'A'; c <= 'L'; c++)
			ContactsProvider.addContact(resolver, c + "name", "5" + (int) c + n);
		Intent invite = new Intent(RuntimeEnvironment.getApplication(), AssignPeopleActivity.class).putExtra("invite", "invite");
		AssignPeopleActivity a = Robolectric.buildActivity(AssignPeopleActivity.class, invite).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.contact_tab).getVisibility());
		assertEquals("Invite Contact", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		ListView lv = awaitList(a, null);
		// Refresh reloads the list, so the test waits for a new adapter.
		a.findViewById(R.id.btn_refresh).performClick();
		lv = awaitList(a, lv.getAdapter());
		// 24 rows are 12 letter headers plus 12 contacts.
		assertEquals(24, lv.getCount());

		View index = a.findViewById(R.id.sideIndex);
		// The index height is split into 26 letter slots; 4.5 slots down is the middle of the
		// fifth, E.
		float y = index.getHeight() * 4.5f / 26; // the letter E
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A layout pass applies the pending scroll so that getFirstVisiblePosition reflects it.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		assertTrue(row(lv, lv.getFirstVisiblePosition()).getPhoneBookName().startsWith("E"));
	}
}
