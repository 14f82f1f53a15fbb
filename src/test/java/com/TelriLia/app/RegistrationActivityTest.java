/*
 * Drives the sign-up flow through real screens: registration, code verification against the stub
 * API server, nickname entry, then the home screen and the contact chooser that imports the phone
 * book. The static helpers do the plumbing: open() builds whichever activity an intent names, and
 * next() and toast() poll the main looper with real sleeps while background work finishes. The
 * other tests check that bad input is refused, that the registration launcher forwards to the
 * screen the stored preferences select, and that the contact task collects every number of a
 * contact.
 */
package com.TelriLia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.Env;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.ApiServer;
import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	private final ApiServer server = Env.server();
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** The screen the intent names, as the manifest starts it. */
	static Activity open(Intent i) throws Exception {
		// Builds the class named in the intent and passes the intent itself, so the screen sees
		// the starter's extras; setup() takes it through create, start and resume.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Waits up to 10 s for the app to start a screen; null if none. */
	static Intent next() throws Exception {
		Intent i = null;
		// Idling before each check lets results posted from background threads reach the main
		// thread. Each found intent is taken off the shadow's queue, so a later call returns the
		// next started screen.
		for (int k = 0; k < 100 && i == null; k++) {
			shadowOf(Looper.getMainLooper()).idle();
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i == null) {
				Thread.sleep(100);
			}
		}
		return i;
	}

	/** Waits up to 10 s for a toast. */
	static String toast() throws Exception {
		// A toast already shown earlier in the test ends this wait at once; otherwise it sleeps
		// and then idles, so a toast posted late by a worker thread is still picked up.
		for (int k = 0; k < 100 && ShadowToast.getTextOfLatestToast() == null; k++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newUserSignsUpVerifiesSetsNicknameAndIsRoutedHomeNextTime() throws Exception {
		Env.contacts();
		// Bob's number is registered with the server beforehand, and the later assertions show he
		// is marked as a member while Zoe is not.
		String bob = AssignPeopleActivityTest.register("5550111", "Bob");
		ContactsProvider.addContact(app.getContentResolver(), "Zoe", "0 555-1234");
		ContactsProvider.addContact(app.getContentResolver(), "Bob", "555-0111");
		// Uses the package manager's launch intent, so the screen the manifest marks as the entry
		// point is tested; the same intent is reused at the end for a second launch.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = open(launch);
		a.findViewById(R.id.txt_terms_of_use).performClick();
		assertEquals(TermsofUseActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.txt_privacy_policy).performClick();
		assertEquals(PrivacyPolicyActivity.class.getName(), next().getComponent().getClassName());

		type(a, R.id.edt_country_code, "1");
		type(a, R.id.edt_phone, "5550100");
		type(a, R.id.edt_name, "Ann");
		a.findViewById(R.id.btn_register).performClick();
		// The verification screen starts only after the registration call returns, so next() waits
		// for it.
		a = open(next());
		assertTrue(a instanceof VerificationActivity);
		assertEquals("Ann", prefs.getString(General.pref_name, ""));
		assertEquals("6c3d9834b8625cad846e5fe663b29bc0", prefs.getString(General.PREFS_MD5Password, ""));

		String code = server.codes.get("5550100");
		// Picks a wrong code that always differs from the issued one: if the server issued "0000"
		// the test types "1111", otherwise "0000".
		type(a, R.id.edt_code, code.equals("0000") ? "1111" : "0000");
		a.findViewById(R.id.btn_next_veri).performClick();
		assertEquals(a.getString(R.string.entervalidcode), toast());
		// A wrong code must neither open the next screen nor set the logged-in flag.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(prefs.getBoolean("TelriLia_isLogedIn", false));
		type(a, R.id.edt_code, code);
		a.findViewById(R.id.btn_next_veri).performClick();
		a = open(next());
		assertTrue(a instanceof NicknameActivity);
		assertTrue(prefs.getBoolean("TelriLia_isLogedIn", false));

		type(a, R.id.edt_nickname, "Annie");
		a.findViewById(R.id.btn_confirm).performClick();
		a = open(next());
		assertTrue(a instanceof Invite_Chat_Activity);
		assertEquals("Annie", prefs.getString("nickname of user", ""));

		// New chat: the chooser's first open imports the phone book and marks the member.
		a.findViewById(R.id.btn_new_chat).performClick();
		a = open(next());
		ListView lv = AssignPeopleActivityTest.awaitList((AssignPeopleActivity) a, null);
		assertEquals(4, lv.getCount());
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), ((TextView) a.findViewById(R.id.txtdate)).getText().toString());
		PhoneBookUserEntity member = (PhoneBookUserEntity) lv.getItemAtPosition(1), other = (PhoneBookUserEntity) lv.getItemAtPosition(3);
		assertEquals("Bob", member.getPhoneBookName());
		assertEquals("1", member.getIsMember());
		assertEquals("Zoe", other.getPhoneBookName());
		assertEquals("0", other.getIsMember());
		// Clicking the member opens a chat carrying his server uid. Clicking the non-member starts
		// an intent whose address extra is the number with its space and dash removed: "0
		// 555-1234" becomes "05551234".
		lv.performItemClick(null, 1, 1);
		assertEquals(bob, ((UserList) next().getSerializableExtra("object")).uid);
		lv.performItemClick(null, 3, 3);
		assertEquals("05551234", next().getStringExtra("address"));

		// On a second launch, once the nickname is set, the launcher finishes at once and forwards
		// straight to the home screen.
		a = open(launch);
		assertTrue(a.isFinishing());
		assertEquals(Invite_Chat_Activity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void emptyPhoneShortOrWrongCodeAndBlankNicknameAreRefused() throws Exception {
		// Each screen is built directly, without the earlier steps. An empty phone, a
		// three-character code and a whitespace-only nickname each produce a refusal toast, and
		// the first two show no dialog.
		Activity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("please enter phone number", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		a = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		type(a, R.id.edt_code, "123");
		a.findViewById(R.id.btn_next_veri).performClick();
		assertEquals("please enter verification code", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		a = Robolectric.buildActivity(NicknameActivity.class).setup().get();
		type(a, R.id.edt_nickname, "  ");
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("please enter Nickname", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screensFollowTheStoredState() throws Exception {
		// With the number flag set, the launcher finishes and forwards to verification. The code
		// field's hint there comes from the "Code" entry of the stored language export, so it
		// reads "Kod".
		prefs.edit().putBoolean("TelriLia_isNum", true)
				.putString(General.pref_language_export, "{\"sucess\":{\"Code\":\"Kod\"}}").commit();
		assertEquals(VerificationActivity.class.getName(), next(Robolectric.buildActivity(RegistrationActivity.class).setup().get()));
		Activity a = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		assertEquals("Kod", ((EditText) a.findViewById(R.id.edt_code)).getHint().toString());
		((VerificationActivity) a).Back(null);
		// Calling Back on the verification screen clears the flag that sent the launcher there.
		assertFalse(prefs.getBoolean("TelriLia_isNum", true));

		// When logged in with a stored nickname, the launcher forwards to the nickname screen,
		// which pre-fills the nickname and shows a cancel button that closes it.
		prefs.edit().putBoolean("TelriLia_isLogedIn", true).putString("nickname of user", "Annie").commit();
		assertEquals(NicknameActivity.class.getName(), next(Robolectric.buildActivity(RegistrationActivity.class).setup().get()));
		a = Robolectric.buildActivity(NicknameActivity.class).setup().get();
		assertEquals("Annie", ((EditText) a.findViewById(R.id.edt_nickname)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_cancel).getVisibility());
		a.findViewById(R.id.btn_cancel).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void contactTaskCollectsEveryNumberForVerification() throws Exception {
		Env.contacts();
		ContactsProvider.addContact(app.getContentResolver(), "Zoe", "0 555-1234", "+44 20");
		// The list is static and outlives a single test, so it is emptied first and the size check
		// counts only this contact's numbers.
		General.contacts.clear();
		BaseActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		// doInBackground() runs directly on the calling thread, so the result is ready at once.
		// Each number becomes its own entry with non-digits stripped: "0 555-1234" gives "5551234"
		// and "+44 20" gives "4420".
		a.new GetAllContact().doInBackground();
		assertEquals(2, General.contacts.size());
		assertEquals("Zoe", General.contacts.get(0).getPhoneBookName());
		assertEquals("5551234", General.contacts.get(0).getPhoneNumber());
		assertEquals("4420", General.contacts.get(1).getPhoneNumber());
	}

	/**
	 * Asserts the launcher closed itself, then returns the class name of the screen it started.
	 */
	private static String next(Activity launcher) throws Exception {
		assertTrue(launcher.isFinishing());
		return next().getComponent().getClassName();
	}
}
