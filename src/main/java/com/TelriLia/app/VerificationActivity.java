/*
 * Runs the code-entry step of phone registration. The user types the received code, and a
 * background task sends it to the server with the user id and security token stored in
 * preferences. On success the task marks the user as logged in and moves on to the nickname
 * screen; on failure it shows a toast. While this screen is open the preference flag
 * "TelriLia_isNum" is true, and both the Back handler and the hardware back key reset it to false.
 * prefs, mProgressDialog and contactHandler are inherited from BaseActivity. GetAllContact stores
 * General.contacts through contactHandler and then starts the verification itself.
 */
package com.TelriLia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TelriLia.models.UserDetail;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.ParsedResponse;
import com.TelriLia.utils.Soap;
import com.TelriLia.utils.Utils;

import org.json.JSONObject;

public class VerificationActivity extends BaseActivity {
	Button btn_next_veri;
	private TextView txtTitle, txt_code_caption;
	private Typeface tfRegular;
	private EditText edtcode;
	private String UserId, security_token, Auth_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);

		SharedPreferences.Editor editor = prefs.edit();
		// commit() writes synchronously, so the flag is on disk before the screen finishes setting
		// up.
		editor.putBoolean("TelriLia_isNum", true);
		editor.commit();

		edtcode = (EditText) findViewById(R.id.edt_code);
		txt_code_caption = (TextView) findViewById(R.id.txt_code_caption);

		// Read once here; if either value was never stored, an empty string is sent to the server.
		UserId = prefs.getString(General.pref_UserId, "");
		security_token = prefs.getString(General.pref_security_token, "");

		// At this point the field still holds only its layout text; the value actually sent is
		// re-read in onPreExecute.
		Auth_code = edtcode.getText().toString();
		txtTitle = (TextView) findViewById(R.id.txt_title_veri);
		tfRegular = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");
		txtTitle.setTypeface(tfRegular);


		btn_next_veri = (Button) findViewById(R.id.btn_next_veri);
		edtcode.setTypeface(tfRegular);
		txt_code_caption.setTypeface(tfRegular);
		btn_next_veri.setTypeface(tfRegular);

		// Must run after edtcode is assigned, because it may set that field's hint.
		getLanguageExportForBox();

	}

	public void Confirm(View v) {
		Utils.hideSoftKeyboard(this);
		// Trims only for this length check, and needs at least four characters: "1234" passes,
		// while "123" or " 12 " shows the toast. The untrimmed text is what gets sent.
		if (edtcode.getText().toString().trim().length() > 3) {
		new ApiVerification().execute();
		} else {
			Toast.makeText(this, "please enter verification code",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * finish() followed by overridePendingTransition(0, 0) closes the screen with no exit
	 * animation.
	 */
	@Override
	public void Back(View v) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("TelriLia_isNum", false);
		editor.commit();
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * A new instance is created per attempt because an AsyncTask can be executed only once. Its
	 * fields carry the outcome from the worker thread to onPostExecute.
	 */
	public class ApiVerification extends AsyncTask<String, Void, Void> {
		private ParsedResponse p;
		private UserDetail ud;
		private String message = "";
		private Boolean error = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the EditText can be read here; doInBackground
			// must not touch views.
			Auth_code = edtcode.getText().toString();
			try {
				// Wrapped so that a failure to show the dialog does not stop the request.
				mProgressDialog.show();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (General.isOnline(VerificationActivity.this)) {
					p = Soap.apiVerification(UserId, security_token, Auth_code);

					// On success the payload p.o is cast to UserDetail. A wrong type throws, and
					// the catch below then reports an invalid code.
					if(!p.error) {
					ud = (UserDetail) p.o;
						error = false;
					} else {
						error = true;
						message = getResources().getString(R.string.entervalidcode);
					}
				} else {
					error = true;
					message = getResources().getString(R.string.error_no_internet_connection_message);
				}
			} catch (Exception e) {
				// Any exception, including a null response, ends up as the invalid-code message
				// rather than a crash.
				HandleException.catchException(e, true);
				message = getResources().getString(R.string.entervalidcode);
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
            // Runs on the UI thread after doInBackground, using the error and message values it
            // set.
            if (!error) {
            	SharedPreferences.Editor editor = prefs.edit();
				// Set only on a successful verification; failures leave the flag unchanged.
				editor.putBoolean("TelriLia_isLogedIn", true);
				editor.commit();
				// go to nickname screen
                Intent i = new Intent(VerificationActivity.this, NicknameActivity.class);
                // CLEAR_TOP plus finish() removes this screen from the back stack, so pressing
                // back on the nickname screen does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
				finish();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
		}
	}

	public class GetAllContact extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressDialog.setMessage("Sync contacts");
					mProgressDialog.show();
				}
			});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Adds contacts by index. An exception stops the loop, but contacts added before
				// the failure stay added.
				for (int i = 0; i < General.contacts.size(); i++) {
					contactHandler.addContact(General.contacts.get(i));
				}
			} catch (Exception e) {
				HandleException.catchException(e, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Chains the verification after the sync, which shows the progress dialog
					// again with its message still set to "Sync contacts".
					new ApiVerification().execute();
				}
			});
		}

	}

	private void getLanguageExportForBox() {
		String language_export = prefs.getString(
				General.pref_language_export, "");
		// An empty preference skips parsing entirely and leaves the layout's hint in place.
		if (!language_export.equals("")) {
			try {
				JSONObject objResult = new JSONObject(language_export);
				if (objResult.isNull("sucess") == false) {
					JSONObject objSuccess = objResult
							.getJSONObject("sucess");
					if (objSuccess.isNull("key_verification") == false) {
					}
					if (objSuccess.isNull("key_confirm") == false) {
					}
					if (objSuccess.isNull("Code") == false) {
						// Only the "Code" entry under the object keyed "sucess" affects the
						// screen, by replacing the input hint. Malformed JSON is logged, and the
						// hint stays as it was.
						edtcode.setHint(objSuccess
								.getString("Code"));
					}
					if (objSuccess.isNull("verify_note") == false) {
					}

				}
			} catch (Exception e) {
				Log.e("error", e.toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val = true;
		// The back key does the same as Back, and returning true consumes the event. All other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("TelriLia_isNum", false);
			editor.commit();
			finish();
			overridePendingTransition(0, 0);
		}else{
			val = super.onKeyDown(keyCode, event);
		}
		return val;
	}

}
