/*
 * Lets the user set a nickname, then reads it back from the server and stores it before going on
 * to the chat invite screen. Confirm starts ApiNickname, which sends the text with the user id. A
 * reply of exactly "Update Successfully" chains to ApiGetNickName. That task saves the returned
 * nickname and a flag to preferences, then opens Invite_Chat_Activity with the back stack cleared.
 * Both tasks share the activity's progress dialog and preferences, and each shows a Toast on
 * error.
 */
package com.TelriLia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TelriLia.models.UserDetail;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.ParsedResponse;
import com.TelriLia.utils.Soap;
import com.TelriLia.utils.Utils;

public class NicknameActivity extends BaseActivity {
	private Button btn_cancel;
	private EditText edt_nickname;
	private String nickname,UserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		// The user id is read once here and sent by both tasks; it defaults to an empty string if
		// none is stored.
		UserId = prefs.getString(General.pref_UserId, "");
		// A nickname that is already saved is shown for editing, and Cancel appears only in that
		// case.
		if (!prefs.getString("nickname of user", "").equals("")) {
			edt_nickname.setText(prefs.getString("nickname of user", ""));
			btn_cancel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fetches the nickname the server now holds and, on success, stores it locally as the user's
	 * nickname.
	 */
	public class ApiGetNickName extends AsyncTask<String, Void, Void> {
		private ParsedResponse p;
		private String message = "";
		private Boolean error = false;
		private UserDetail ud;
		private String id, name,nicknameid;
		private int Position;

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (General.isOnline(NicknameActivity.this)) {
					p = Soap.apiGetNickName(UserId);
					if (!p.error) {
						// The server's reply is used directly as the nickname.
						message = (String) p.o;
						error = false;
							Log.d("name", message);
					} else {
						error = true;
						// Both server errors and exceptions in this task show the internal
						// connection error message.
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
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (!error) {
				SharedPreferences.Editor editor = prefs.edit();
				// The flag and nickname are saved before the next screen opens, so that screen can
				// read them.
				editor.putBoolean("TelriLia_isNickname", true);
				editor.putString("nickname of user", message);
				editor.commit();
				Intent i = new Intent(NicknameActivity.this, Invite_Chat_Activity.class);
				// CLEAR_TOP together with finish() leaves this screen out of the back stack.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
	

	/**
	 * Sends the typed nickname to the server; only the exact reply "Update Successfully" counts as
	 * success.
	 */
	public class ApiNickname extends AsyncTask<String, Void, Void> {
		private ParsedResponse p;
		private String message = "";
		private String success = "";
		private Boolean error = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The EditText is read here on the UI thread, and doInBackground uses the copy kept in
			// the outer field.
			nickname = edt_nickname.getText().toString();
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (General.isOnline(NicknameActivity.this)) {
					p = Soap.apiNicknameUpdate(UserId, nickname);
					if (!p.error) {
						success = (String) p.o;
						Log.d("success",""+success);
						if (success.equals("Update Successfully")) {
							error = false;
						} else {
							error = true;
							// Any other reply text from the server is shown to the user as is.
							message = success;
						}
					} else {
						error = true;
						// A server error or an exception shows the entervalidcode message, not a
						// connection error.
						message = getResources().getString(R.string.entervalidcode);
					}
				} else {
					error = true;
					message = getResources().getString(R.string.error_no_internet_connection_message);
				}
			} catch (Exception e) {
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
			if (!error) {
				// On success the dialog is dismissed and then shown again by ApiGetNickName's
				// onPreExecute.
				new ApiGetNickName().execute();
			} else {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void Cancel(View v) {
		Utils.hideSoftKeyboard(this);
		finish();
	}
	
	public void Confirm(View v) {
		Utils.hideSoftKeyboard(this);
		// Whitespace-only input is rejected before any request is made.
		if (edt_nickname.getText().toString().trim().length() > 0) {
			new ApiNickname().execute();
		} else {
			Toast.makeText(NicknameActivity.this, "please enter Nickname", Toast.LENGTH_LONG).show();

		}

	}
}
