/*
 * Keeps a local contact table and a server in step with the phone's address book while the service
 * runs. A content observer on the contacts URIs debounces change events through a Handler, which
 * after two quiet seconds starts GetAllContact. That task reads every phone number, reduces it to
 * digits, inserts or updates it through ContactHandler and sends the numbers to the server in
 * batches through LoadContacts. The server's reply is written back through ContactHandler, an
 * UPDATE_CONTACT broadcast tells listeners to refresh, and the task finally records the date of
 * the scan.
 */
package com.TelriLia.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.ParsedResponse;
import com.TelriLia.utils.Soap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class ContactService extends Service {

	/**
	 * Set in onStartCommand before the observer is registered, so every scan the observer triggers
	 * finds it set.
	 */
	private ContactHandler contactHandler;
	private MyContentObserver contentObserver;
	/**
	 * Holds every number added during the latest scan; GetAllContact clears it when a scan begins.
	 */
	private Vector<PhoneBookUserEntity> contactList = new Vector<PhoneBookUserEntity>();
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command replaces the observer of the previous one with a new one. Both the
		// current and the legacy contacts URIs are watched, with descendants included, so edits
		// under any sub-path also fire.
		if (contentObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
		}
		contentObserver = new MyContentObserver();
		 contactHandler = new ContactHandler(this);
		    Log.i("START","SERVICE START");
		    getApplicationContext()
		        .getContentResolver()
		        .registerContentObserver(
		            ContactsContract.Contacts.CONTENT_URI, true,
		            contentObserver);
		    getApplicationContext().getContentResolver().registerContentObserver(
		            Contacts.People.CONTENT_URI, true, contentObserver);
		 // START_STICKY asks the system to recreate the service after it is killed, which runs
		 // onStartCommand again and registers a new observer.
		 return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the resolver would keep calling the observer of a destroyed service.
		if (contentObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
		}
		super.onDestroy();
	}

	public ContactService() {

	}


	/**
	 * Sends one batch to the server and, on success, stores each entry the server returns. The
	 * vector passed in is the caller's batch object, so the clear below also empties it before the
	 * local name is pointed at the reply. When offline or on any failure, the local table keeps
	 * what the scan wrote.
	 */
	private void LoadContacts(Vector<PhoneBookUserEntity> contact) {
		Vector<PhoneBookUserEntity> contacts = contact;
		Boolean error = false;
			try {
				if (General.isOnline(this)) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					// A missing user id is sent as an empty string.
					ParsedResponse p = Soap.apiSyncContact(prefs.getString(General.pref_UserId, ""), "0", contacts);
					if (p.error == false) {
						contacts.clear();
						contacts = (Vector<PhoneBookUserEntity>) p.o;
						for (int i = 0; i < contacts.size(); i++) {
							PhoneBookUserEntity ph = contacts.get(i);
							// A failure on one entry is swallowed so the remaining entries are
							// still stored.
							try {
								contactHandler.updateContactFromServer(ph);
							} catch (Exception e) {

							}
						}
						// Sent once per successful batch, so a scan of 1203 numbers broadcasts up
						// to three times.
						Intent int_update = new Intent("com.teranor.NoName.UPDATE_CONTACT");
						getApplicationContext().sendBroadcast(int_update);
						error = false;
					} else {
						error = true;
					}
				} else {
					error = true;
					// Called from the scan's worker thread, so the toast is shown from the main thread.
					contactSyncHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(ContactService.this, "no internet connection", Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (Exception e) {
				HandleException.catchException(e, true);
				error = true;
			}

	}

	
	/**
	 * Runs one full address-book scan off the main thread. Each debounced change starts a new
	 * instance, so count starts at 0 and the batch starts empty.
	 */
	public class GetAllContact extends AsyncTask<String, Void, Void> {

		private String Projectname;
		private String uid;
		private String message = "";
		private Boolean error = false;
		private ParsedResponse p;
		/**
		 * Numbers added since the last batch was sent; set back to 0 when it reaches 500.
		 */
		private int count;
		/**
		 * The batch waiting to be sent; LoadContacts empties it once sent.
		 */
		private Vector<PhoneBookUserEntity> contacts = new Vector<PhoneBookUserEntity>();
		
		@Override
		protected Void doInBackground(String... params) {
			
			// Starts contactList afresh so it reflects only this scan.
			contactList.clear();
			try {
				
				Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
				String _ID = ContactsContract.Contacts._ID;
				String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
				Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
				String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
				String NAME = ContactsContract.Contacts.DISPLAY_NAME;
				
				ContentResolver contentResolver = getContentResolver();
				// One row per aggregated contact; its phone numbers come from a second query per
				// contact.
				Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
				 
				// Loop for every contact in the phone
				if (cursor.getCount() > 0) {
				 
				    while (cursor.moveToNext()) {
				 
				        String contact_id = cursor.getString(cursor.getColumnIndex( _ID ));
				 
				        // HAS_PHONE_NUMBER holds "1" when the contact has at least one number and
				        // "0" otherwise; only the former gets the second query.
				        int hasPhoneNumber = Integer.parseInt(cursor.getString( cursor.getColumnIndex( HAS_PHONE_NUMBER )));
				 
				        // get display name of the contact
				        String contact_name = cursor.getString(cursor.getColumnIndex( NAME ));
				     
				        if (hasPhoneNumber > 0) {			
				            // Selects only the phone rows of this contact, binding its id as the
				            // single argument.
				            Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI,null,Phone_CONTACT_ID +" = ?",new String[]{contact_id},null);
							 
				 
				            // Read every number from the contact
				            while (phoneCursor.moveToNext()) {
				            	
				   				String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex( NUMBER ));
				   				if (phoneNumber == null) {
				   					continue;
				   				}
				   				// Keeps digits only, e.g. "+1 (555) 010-2000" becomes
				   				// "15550102000"; a value with no digits becomes empty and is
				   				// skipped below.
				   				phoneNumber = phoneNumber.replaceAll( "[^\\d]", "" );
				   				if ( !(phoneNumber == null || phoneNumber.trim().equals("")) ) {
				   					PhoneBookUserEntity contact = new PhoneBookUserEntity();
									contact.setPhoneBookName(contact_name);
									contact.setPhoneNumber(phoneNumber);
									contact.setIsMember("0");
									// Each number goes into both the batch and contactList; a
									// contact with two numbers yields two entities with the same
									// name.
									contacts.add(contact);
									contactList.add(contact);
									count=count + 1;
				   					// A row that already exists for this number is updated rather
				   					// than duplicated.
				   					if(contactHandler.PhoneNumExist(phoneNumber)){
				   						contactHandler.updateContact(contact);
				   					}
				   					else{
				   						contactHandler.addContact(contact);
				   					}
				   					// sync with the server in batches of 500 numbers
				   					if(count>=500){
				   						// Reset before the send, so the next 500 numbers start a
				   						// new batch.
				   						count=0;
				   						LoadContacts(contacts);
				   						contacts.clear();
				   					}
				   				}
				   	
				 
				            }
				            phoneCursor.close();
				            
				        }
				        
				    }
				    // Sends what remains after the loop, e.g. 203 numbers when 1203 were read;
				    // when the total is a multiple of 500 the batch is already empty here.
				    if(count>=0){
				    	LoadContacts(contacts);
   						contacts.clear();
				    }
				}
				cursor.close();
				 
			} catch (Exception e) {
				HandleException.catchException(e, true);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the main thread after the scan, whether or not the scan or its uploads
			// succeeded, and stores today's date in yyyy.MM.dd form under "key" in the DATE_PREFS
			// file.
			SharedPreferences settings=getSharedPreferences("DATE_PREFS",Context.MODE_PRIVATE);
			String date=new SimpleDateFormat("yyyy.MM.dd").format(new Date());
			SharedPreferences.Editor editor= settings.edit();
			editor.putString("key", date);
			editor.commit();
			
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Receives change events for both contact URIs. With a null Handler the resolver may call
	 * onChange on any thread, so the work is handed to contactSyncHandler.
	 */
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			super(null);
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Forwards to the two-argument form so both entry points share one debounce.
			onChange(selfChange, null);
		}

		@SuppressLint("Override")
		@SuppressWarnings("deprecation")
		@Override
		public void onChange(boolean selfChange, Uri uri) {

			// Removing the pending run before posting a new one restarts the two-second wait, so
			// edits 500 ms apart produce a single scan 2000 ms after the last one.
			contactSyncHandler.removeCallbacks(contactSyncRunnable);
			contactSyncHandler.postDelayed(contactSyncRunnable, 2000);
			return;
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Also reacts to contact changes made by this app itself.
			return true;
		}
	}

	/**
	 * Created with the service on the thread that builds it, so posted work runs on that thread
	 * rather than on the observer's.
	 */
	public Handler contactSyncHandler = new Handler();
	/**
	 * Posted to the handler as a Runnable; the handler calls run directly instead of starting a
	 * new thread, and each run starts a new GetAllContact.
	 */
	public Thread contactSyncRunnable = new Thread() {

		public void run() {

			new GetAllContact().execute();

			return;
		};

	};
	
	/**
	 * Sends a given batch to the server off the main thread, then on the main thread stores the
	 * server's reply and broadcasts UPDATE_CONTACT. On any failure only message and error are set,
	 * and onPostExecute writes nothing.
	 */
	public class GetTaskSyncContact extends AsyncTask<String, Void, Void> {

		private String Projectname;
		private String uid;
		private String message = "";
		private Boolean error = false;
		private ParsedResponse p;
		private Vector<PhoneBookUserEntity> contacts;

		/**
		 * The vector is kept by reference and is cleared when the server accepts it.
		 */
		public GetTaskSyncContact(Vector<PhoneBookUserEntity> contact) {

			this.contacts = contact;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (General.isOnline(ContactService.this)) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContactService.this);
					p = Soap.apiSyncContact(prefs.getString(General.pref_UserId, ""), "0", contacts);
					if (p.error == false) {
						contacts.clear();
						// The reply replaces the field, so onPostExecute iterates the server's
						// list rather than the batch that was sent.
						contacts = (Vector<PhoneBookUserEntity>) p.o;
						error=false;
					} else {
						error=true;
						message = getResources().getString(R.string.connection_error_internal);
					}
				}
				else {
					error = true;
					message = getResources().getString(
							R.string.error_no_internet_connection_message);
				}
			} catch (Exception e) {
				HandleException.catchException(e, true);
				message = getResources().getString(
						R.string.connection_error_internal);
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The writes happen here on the main thread, whereas LoadContacts writes from the
			// scan's worker thread.
			if (error == false) {
			
				for (int i = 0; i < contacts.size(); i++) {
					PhoneBookUserEntity ph = contacts.get(i);
					try {
						contactHandler.updateContactFromServer(ph);
					} catch (Exception e) {

					}
				}
				Intent int_update = new Intent("com.teranor.NoName.UPDATE_CONTACT");
				getApplicationContext().sendBroadcast(int_update);
				
			} 
			super.onPostExecute(result);

		}

	}
	
}
