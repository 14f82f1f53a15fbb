/*
 * Base for the app's activities. On create it loads the default preferences, prepares a progress
 * dialog that cannot be cancelled, starts a Mint session and opens a ContactHandler. On resume,
 * for a logged-in user, it either asks AlarmManager to start ChatService at once or, when the
 * service is already running, loads the stored login into the XMPPUtils singleton, connects on a
 * background thread and sets presence to available. onStop hides the dialog if it is showing. The
 * inner GetAllContact task copies every device phone number into General.contacts.
 */
package com.TelriLia.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;

import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.Utils;
import com.TelriLia.utils.XMPPUtils;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.jivesoftware.smack.packet.Presence;

public class BaseActivity extends Activity {

    public SharedPreferences prefs;

    /**
     * Static, so these values are shared by every activity built on this class and last as long as
     * the process does.
     */
    public static int peoplecount = 0;
    public static String assigneduid;
    public ProgressDialog mProgressDialog;
    public static ArrayList<String> assignUserspid = new ArrayList<>();

    /**
     * Matches day/month/year with optional leading zeros and years 1900 to 2099: "5/3/2021" and
     * "05/03/2021" match, while "32/1/2020" and "1/1/1899" do not.
     */
    public static final String DATE_PATTERN = "(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((19|20)\\d\\d)";
    public static final int GPS_INTENT_CODE = 11118;
    /**
     * Counts connection tries made by doLogin. It is reset to 0 before each login run and again
     * when the retry chain ends.
     */
    private int ConnectionAttempt = 0;
    public ContactHandler contactHandler;

    public static final int RESULT_LOAD_LOCATION = 11116;
    public static final int RESULT_LOAD_CONTACT = 11117;

    /**
     * Distinct request codes, so a result handler can tell which picker or capture request a
     * result belongs to.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final int REQUEST_CODE_VIDEO = 0x4;
    public static final int REQUEST_CODE_AUDIO = 0x5;
    public static final int SELECT_FILE = 0x6;

    public Handler contactSyncHandler = new Handler();
    public Thread contactSyncRunnable = new Thread() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Built once per activity and reused. Since it is not cancelable and ignores outside
        // touches, only code can dismiss it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(false);
        // The shared XMPP singleton keeps the application context, not this activity, so a
        // finished activity is not held. ChatService overwrites it each time it starts.
        XMPPUtils.INSTANCE.mContext = getApplicationContext();
        // Each subclass's onCreate passes through here, so a session start is requested every time
        // any activity is created.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        contactHandler = new ContactHandler(this);

    }

    @Override
    protected void onResume() {
        // Only a logged-in user triggers the service or a connection; otherwise resume does
        // nothing extra.
        if (this.prefs.getBoolean("TelriLia_isLogedIn", false) == true) {

            if (Utils.isServiceRunning(BaseActivity.this, ChatService.class) == false) {
                Intent myIntent = new Intent(BaseActivity.this, ChatService.class);
                // The alarm is set to the current time, so the service starts as soon as the alarm
                // fires. RTC_WAKEUP wakes the device if it is asleep.
                PendingIntent pendingIntent = PendingIntent.getService(
                        BaseActivity.this, 0, myIntent, 0);
                AlarmManager alarmManager = (AlarmManager) BaseActivity.this
                        .getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), pendingIntent);
            } else {
                // The XMPP username is the "nn_" prefix plus the stored user id, for example
                // "nn_42" for id "42". The password is whatever is stored under PREFS_MD5Password.
                String username = "nn_" + this.prefs.getString(General.pref_UserId, ""),
                password = this.prefs.getString(General.PREFS_MD5Password, "");
                XMPPUtils.INSTANCE.setLoginDetails(this.prefs.getString(General.pref_name, ""), this.prefs.getString(General.pref_Email, ""), username, password);
                // Gives this resume a fresh retry budget, so earlier failures do not shorten it.
                this.ConnectionAttempt = 0;
                doLogin();
                XMPPUtils.INSTANCE.setPresence(new Presence(Presence.Type.available));
            }
        }

        super.onResume();
    }

    /**
     * The View parameter matches the signature that android:onClick handlers need.
     */
    public void Back(View v) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides a showing dialog when the activity stops, so it is not left open over a screen
        // that is no longer visible.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        }
    }

    // Retries the XMPP connection on a background thread, up to five attempts
    private void doLogin() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!XMPPUtils.INSTANCE.isXMPPAuthenticated()) {
                        XMPPUtils.INSTANCE.Connect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The count is raised after each try. A try restarts the chain while not connected
                // and the count is at most 5, so with a server that keeps failing the counts run 1
                // to 6 and Connect runs up to six times. After that the count is reset to 0.
                ConnectionAttempt++;
                if (!XMPPUtils.INSTANCE.isXMPPConnected() && ConnectionAttempt <= 5) {
                    // Each retry runs on a new thread that starts at once, with no delay between
                    // tries.
                    doLogin();
                } else {
                    ConnectionAttempt = 0;
                }
            }
        }).start();

    }

    /**
     * Walks every device contact that has a phone number and adds one entry per number, each
     * marked as not a member, to General.contacts.
     */
    public class GetAllContact extends AsyncTask<String, Void, Void> {
        /**
         * On failure, message holds the localized connection error text and error becomes true.
         */
        private String message = "";
        private Boolean error = false;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(String... params) {

            try {
                Vector<String> phoneNumbers = new Vector<>();
                final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
                final String _ID = ContactsContract.Contacts._ID;
                final String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
                final Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                final String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
                final String NUMBER = ContactsContract.CommonDataKinds.Phone.DATA;
                final String NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
                String id, name, phoneNumber;
                ContentResolver contentResolver = getContentResolver();
                // Queries the whole Contacts table with no projection. Names and the has-number
                // flag are read from this cursor, and numbers from a second query.
                Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
                // Iterate every contact in the phone
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        id = cursor.getString(cursor.getColumnIndex(_ID));
                        name = cursor.getString(cursor.getColumnIndex(NAME));
                        // HAS_PHONE_NUMBER comes back as a numeric string ("0" or "1"). Contacts
                        // with no number are skipped without a second query.
                        int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
                        if (hasPhoneNumber > 0) {
                            //Query and loop for every phone number of the contact
                            Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{id}, null);
                            while (phoneCursor.moveToNext()) {
                                phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                                if (phoneNumber == null) {
                                    continue;
                                }
                                // A single leading 0 is dropped only when there is no leading
                                // plus, and then every non-digit is removed. "0123 456" becomes
                                // "123456", and "+44 20-7" becomes "44207".
                                if (!phoneNumber.startsWith("+")) {
                                    if (phoneNumber.startsWith("0")) {
                                        phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                                    }
                                }
                                phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
                                // A number that has no digits, such as "()-", ends up empty and is
                                // skipped.
                                if (phoneNumber != null && !phoneNumber.startsWith("*") && !phoneNumber.trim().equals("")) {
                                    PhoneBookUserEntity contact = new PhoneBookUserEntity();
                                    contact.setId(id);
                                    contact.setPhoneBookName(name);
                                    contact.setPhoneNumber(phoneNumber);
                                    contact.setIsMember("0");
                                    // Every number becomes its own entry with the same id and
                                    // name. Nothing here clears or deduplicates General.contacts,
                                    // so running the task again appends the entries again.
                                    General.contacts.add(contact);
                                }
                            }
                            phoneCursor.close();
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                // Any exception ends the whole scan. Entries already added stay in
                // General.contacts.
                HandleException.catchException(e, true);
                this.message = getResources().getString(R.string.connection_error_internal);
                this.error = true;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }
}
