package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelriLia.Env;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatContactInfoActivityTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		Env.contacts();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static ChatContactInfoActivity open(String json) {
		// Passes the JSON under "jsonString", the extra the chat screen sends.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatContactInfoActivity.class).putExtra("jsonString", json);
		return Robolectric.buildActivity(ChatContactInfoActivity.class, i).setup().get();
	}

	/**
	 * Counts the rows behind a URI; the cursor is assumed non-null.
	 */
	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void showsSharedContactAddsItOnceAndOpensDialerAndMail() {
		ChatContactInfoActivity a = open("{\"name\":\"Anna Berg\",\"phones\":[\"+49 170 555\"],\"emails\":[\"anna@example.org\"]}");
		assertEquals("Anna Berg", ((TextView) a.findViewById(R.id.textName)).getText().toString());
		LinearLayout rows = a.findViewById(R.id.llContacts);
		// One phone and one email give two rows, with the phone first.
		assertEquals(2, rows.getChildCount());
		assertEquals("Call", ((TextView) rows.getChildAt(0).findViewById(R.id.textType)).getText().toString());
		assertEquals("anna@example.org", ((TextView) rows.getChildAt(1).findViewById(R.id.textAddress)).getText().toString());

		a.findViewById(R.id.btnAddToContacts).performClick();
		assertEquals("Contact added to your address book", ShadowToast.getTextOfLatestToast());
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Anna Berg", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		c.close();
		// The email filter URI finds the contact by address, which shows the email data row was
		// written too.
		assertEquals(1, count(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, "anna@example.org")));

		// The second add detects the existing contact, and the contact count stays 1.
		a.findViewById(R.id.btnAddToContacts).performClick();
		assertEquals("This contact is already in your address book", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI));

		rows.getChildAt(0).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The tel: URI keeps the number exactly as given, spaces included.
		assertEquals("tel:+49 170 555", dial.getData().toString());
		rows.getChildAt(1).performClick();
		// The mail intent is wrapped in a chooser, so it is read from the started intent's
		// EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("anna@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void contactWithoutPhonesIsMatchedByEmail() {
		// phones is an empty string rather than an array, which leaves only the email row, and the
		// duplicate check must then match by email.
		ChatContactInfoActivity a = open("{\"name\":\"Bo\",\"phones\":\"\",\"emails\":[\"bo@example.org\"]}");
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.llContacts)).getChildCount());
		a.findViewById(R.id.btnAddToContacts).performClick();
		assertEquals("Contact added to your address book", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btnAddToContacts).performClick();
		assertEquals("This contact is already in your address book", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badJsonClosesWithToast() {
		// A payload that does not parse shows a toast and finishes the screen.
		ChatContactInfoActivity a = open("not json");
		assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
