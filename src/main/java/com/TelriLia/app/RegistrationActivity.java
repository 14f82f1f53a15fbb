package com.TelriLia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TelriLia.models.UserDetail;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.ParsedResponse;
import com.TelriLia.utils.Soap;
import com.TelriLia.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The launcher. A signed-in user goes on to the home screen (or the nickname screen while no
 * nickname is set), a user waiting for the SMS code to verification. Anyone else registers a
 * phone number with the server and goes on to verification.
 */
public class RegistrationActivity extends BaseActivity {
	private EditText edt_country_code, edt_phone, edt_name;
	private String countrycode, phone, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a new user, or one who left verification with Back, sees the form.
		Intent next = null;
		if (prefs.getBoolean("TelriLia_isLogedIn", false)) {
			next = new Intent(this, prefs.getBoolean("TelriLia_isNickname", false) ? Invite_Chat_Activity.class : NicknameActivity.class);
		} else if (prefs.getBoolean("TelriLia_isNum", false)) {
			next = new Intent(this, VerificationActivity.class);
		}
		if (next != null) {
			startActivity(next);
			finish();
			return;
		}
		setContentView(R.layout.activity_registration);
		edt_country_code = (EditText) findViewById(R.id.edt_country_code);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_name = (EditText) findViewById(R.id.edt_name);
		Typeface tfRegular = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");
		((TextView) findViewById(R.id.txt_title_reg)).setTypeface(tfRegular);
		// The registration id comes back through GCMIntentService.onRegistered, which stores it in
		// the default preferences, while the user fills in the form.
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}

	public void Confirm(View v) {
		Utils.hideSoftKeyboard(this);
		countrycode = edt_country_code.getText().toString().trim();
		phone = edt_phone.getText().toString().trim();
		name = edt_name.getText().toString().trim();
		if (phone.length() > 0) {
			new ApiRegister().execute();
		} else {
			Toast.makeText(this, "please enter phone number", Toast.LENGTH_LONG).show();
		}
	}

	public void TermsOfUse(View v) {
		startActivity(new Intent(this, TermsofUseActivity.class));
	}

	public void PrivacyPolicy(View v) {
		startActivity(new Intent(this, PrivacyPolicyActivity.class));
	}

	public class ApiRegister extends AsyncTask<String, Void, Void> {
		private ParsedResponse p;
		private UserDetail ud;
		private String message = "", password;
		private Boolean error = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (General.isOnline(RegistrationActivity.this)) {
					p = Soap.apiRegister(phone, countrycode, prefs.getString("_user_gcm_registration_id", ""), name);
					if (!p.error) {
						ud = (UserDetail) p.o;
						// The XMPP password is the MD5 of the phone number, in hex.
						password = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(phone.getBytes("UTF-8"))));
					} else {
						error = true;
						message = getResources().getString(R.string.connection_error_internal);
					}
				} else {
					error = true;
					message = getResources().getString(R.string.error_no_internet_connection_message);
				}
			} catch (Exception e) {
				HandleException.catchException(e, true);
				message = getResources().getString(R.string.connection_error_internal);
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (!error) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(General.pref_UserId, ud.uid);
				editor.putString(General.pref_security_token, ud.security_token);
				editor.putString(General.pref_name, name);
				editor.putString(General.PREFS_MD5Password, password);
				editor.commit();
				startActivity(new Intent(RegistrationActivity.this, VerificationActivity.class));
				finish();
			} else {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
